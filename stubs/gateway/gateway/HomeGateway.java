// Plain stand-in for the home gateway and the cloud service: the REST service (127.0.0.1:8084, on the
// gateway's path and the cloud's) and the broker (127.0.0.1:8843), with its state loaded from a JSON
// data file and kept in memory.
package gateway;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONArray;
import org.json.JSONObject;

public class HomeGateway {

	private static final String PATH = "/LocalGateWay/RestGateWay.asmx/";
	private static final String CLOUD_PATH = "/demoUI/RestAPI/RestGateWay.asmx/";

	private final JSONObject data;
	private final Map<String, List<String>> remotes = new HashMap<String, List<String>>();
	private int nextId = 100;
	private HttpServer http;
	private Broker broker;

	public HomeGateway(String dataFile) throws Exception {
		data = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
	}

	public void start() throws Exception {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 8084), 0);
		http.createContext(PATH, this::handle);
		http.createContext(CLOUD_PATH, this::handle);
		http.start();
		broker = new Broker();
		broker.setReuseAddr(true);
		broker.start();
		broker.started.await();
		if (broker.failure != null) {
			http.stop(0);
			throw broker.failure;
		}
	}

	public void stop() throws Exception {
		http.stop(0);
		broker.stop();
	}

	public synchronized JSONObject load(String boardId, String switchId) {
		return find(null, boardId, switchId);
	}

	/** The commands sent to a remote, in order, each as "Command UserId Payload". */
	public synchronized List<String> remoteCommands(String remoteId) {
		return new ArrayList<String>(remotes.getOrDefault(remoteId, new ArrayList<String>()));
	}

	public synchronized boolean isRegistered(String imei) {
		return data.optJSONObject("imeis").has(imei);
	}

	public void closeBrokerConnections() {
		for (WebSocket c : broker.getConnections())
			c.close();
	}

	public static void main(String[] args) throws Exception {
		new HomeGateway(args.length > 0 ? args[0] : "stubs/gateway/home.json").start();
	}

	private void handle(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getPath();
			String method = path.substring(path.lastIndexOf('/') + 1);
			String query = ex.getRequestURI().getRawQuery();
			String json = query == null ? "" : URLDecoder.decode(query.substring(query.indexOf('=') + 1), "UTF-8");
			System.out.println(path + " " + json);
			Object answer = answer(method, json.isEmpty() ? new JSONObject() : new JSONObject(json));
			if (answer == null) {
				ex.sendResponseHeaders(404, -1);
			} else {
				// Every answer but GetMappedSchedule is ("<J as a JSON string literal>"), as the app unwraps it.
				String body = method.equals("GetMappedSchedule") ? answer.toString() : "(" + JSONObject.quote(answer.toString()) + ")";
				byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
				ex.sendResponseHeaders(200, bytes.length);
				ex.getResponseBody().write(bytes);
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				ex.sendResponseHeaders(500, -1);
			} catch (Exception ignored) {
			}
		}
		ex.close();
	}

	private synchronized Object answer(String method, JSONObject req) throws Exception {
		JSONObject gw = gateway(req.optString("Guid"));
		switch (method) {
			case "IsImeiRegister":
				return login(req.getString("Imei"), "Device is registered");
			case "RegisterIMEI": {
				JSONObject user = null;
				for (JSONObject u : list(data.getJSONArray("users")))
					if (u.getString("name").equals(req.optString("Username")) && u.getString("password").equals(req.optString("Password")))
						user = u;
				if (user == null)
					return result("0", "Invalid user name or password").put("UserId", "");
				data.getJSONObject("imeis").put(req.getString("Imei"), user.getString("id"));
				return login(req.getString("Imei"), "Registered").put("GcmList", req.optString("GCMID"));
			}
			case "GetRoomListByIp": {
				JSONArray rooms = new JSONArray();
				for (JSONObject r : list(gw.getJSONArray("rooms")))
					rooms.put(new JSONObject().put("RoomId", r.getString("RoomId")).put("Name", r.getString("Name")).put("Description", r.getString("Description")));
				return rooms;
			}
			case "GetAllBordStatusByRoomId": {
				JSONArray rooms = new JSONArray();
				for (JSONObject r : list(gw.getJSONArray("rooms"))) {
					JSONArray boards = new JSONArray();
					for (JSONObject b : list(r.getJSONArray("boards"))) {
						Map<String, JSONArray> types = new LinkedHashMap<String, JSONArray>();
						for (JSONObject l : list(b.getJSONArray("loads")))
							types.computeIfAbsent(l.getString("AppTypeId"), k -> new JSONArray()).put(l);
						JSONArray appTypes = new JSONArray();
						for (Map.Entry<String, JSONArray> t : types.entrySet())
							appTypes.put(new JSONObject().put("AppTypeId", t.getKey()).put("LoadStatus", t.getValue()));
						boards.put(new JSONObject().put("BoardId", b.getString("BoardId")).put("AppTypeList", appTypes));
					}
					rooms.put(new JSONObject().put("RoomId", r.getString("RoomId")).put("BoardList", boards));
				}
				return new JSONObject().put("RoomList", rooms);
			}
			case "OperateDevice": {
				String command = req.getString("Command");
				JSONObject payload = new JSONObject(req.getString("Payload"));
				if (command.equals("CINDFP")) {
					JSONObject l = find(gw, req.getString("BoardId"), req.getString("DeviceId"));
					if (l == null)
						return result("0", "Device not found");
					if (payload.has("Status"))
						l.put("Status", payload.getString("Status"));
					if (payload.has("speed") || payload.has("Speed"))
						speed(l, payload.has("speed") ? payload.getInt("speed") : payload.getInt("Speed"));
					publish(gw, req.getString("BoardId"), req.getString("DeviceId"), l);
				} else if (payload.has("RemoteId")) {
					record(payload.getString("RemoteId"), command + " " + req.get("UserId") + " " + req.getString("Payload"));
				} else {
					return result("0", "Unknown command");
				}
				return result("1", "Command sent");
			}
			case "DoDevicePhysicalLock": {
				JSONObject l = find(gw, req.getString("BoardId"), req.getString("DeviceId"));
				if (l == null)
					return result("0", "Device not found");
				l.put("IsLock", new JSONObject(req.getString("Payload")).getString("ChildLockEnable"));
				publish(gw, req.getString("BoardId"), req.getString("DeviceId"), l);
				return result("1", "Lock updated");
			}
			case "BindDropDownschedular": {
				JSONArray themes = new JSONArray();
				for (JSONObject s : list(schedules(gw)))
					if (s.getBoolean("IsScene") == req.getBoolean("IsScene"))
						themes.put(new JSONObject().put("SchedularId", s.getString("SchedularId")).put("Name", s.getString("Name")));
				return themes;
			}
			case "Updatedatschedular": {
				if (schedule(gw, "Name", req.getString("Name")) != null)
					return result("0", "Name already exists");
				JSONObject s = new JSONObject().put("SchedularId", "" + nextId++).put("Commands", new JSONArray());
				for (String k : new String[] {"Name", "StartDate", "EndDate", "StartSlot", "EndSlot"})
					s.put(k, req.getString(k));
				s.put("IsScene", req.getBoolean("IsScene"));
				schedules(gw).put(s);
				return result("1", "Saved");
			}
			case "UpdateScheduleApplianceMapper": {
				JSONObject s = schedule(gw, "Name", req.getString("Name"));
				if (s == null)
					return result("0", "No such theme");
				JSONArray commands = new JSONArray();
				JSONArray sent = req.getJSONArray("CommandRequest");
				for (int i = 0; i < sent.length(); i++)
					commands.put(new JSONObject(sent.get(i).toString()).put("MapperId", "" + nextId++));
				s.put("Commands", commands);
				return result("1", "Saved");
			}
			case "GetMappedSchedule": {
				JSONArray mapped = new JSONArray();
				JSONObject s = schedule(gw, "SchedularId", req.getString("SchedularId"));
				for (JSONObject c : list(s == null ? new JSONArray() : s.getJSONArray("Commands"))) {
					JSONObject l = find(gw, c.getString("BoardId"), c.getString("DeviceId"));
					if (l == null)
						continue;
					JSONObject request = new JSONObject().put("BoardId", c.getInt("BoardId")).put("DeviceId", c.getInt("DeviceId"))
							.put("AppTypeId", l.getInt("AppTypeId")).put("DeviceName", l.getString("AppName"))
							.put("Command", c.getString("Command")).put("Payload", c.getString("Payload"));
					mapped.put(new JSONObject().put("SchedulApplianceMapperId", c.getString("MapperId")).put("Name", s.getString("Name"))
							.put("StartDate", s.getString("StartDate") + " " + time(s.getString("StartSlot")))
							.put("EndDate", s.getString("EndDate") + " " + time(s.getString("EndSlot")))
							.put("CommandRequest", request.toString()));
				}
				return mapped;
			}
			case "ApplyScene": {
				JSONObject s = schedule(gw, "SchedularId", req.getString("SchedularId"));
				if (s == null)
					return result("0", "Scene not found");
				// A scene keeps the chosen state in Payload (the start column), as ThemePreview saves it.
				for (JSONObject c : list(s.getJSONArray("Commands"))) {
					JSONObject l = find(gw, c.getString("BoardId"), c.getString("DeviceId"));
					if (l == null)
						continue;
					JSONObject payload = new JSONObject(c.getString("Payload"));
					if (l.has("RemoteId")) {
						record(l.getString("RemoteId"), "ACIRB " + req.get("UserId") + " " + c.getString("Payload"));
						continue;
					}
					if (payload.has("Status"))
						l.put("Status", payload.getString("Status"));
					else
						speed(l, payload.optInt("Speed"));
					publish(gw, c.getString("BoardId"), c.getString("DeviceId"), l);
				}
				return result("1", "Scene Apply successfully");
			}
			case "GetStickerNum":
				return "";
			default:
				return null;
		}
	}

	private JSONObject login(String imei, String message) throws Exception {
		String userId = data.getJSONObject("imeis").optString(imei, null);
		if (userId == null)
			return result("0", "Device is not registered").put("GUID", "");
		JSONObject user = null;
		for (JSONObject u : list(data.getJSONArray("users")))
			if (u.getString("id").equals(userId))
				user = u;
		JSONArray guids = user.getJSONArray("gateways");
		JSONArray guidList = new JSONArray();
		for (int i = 0; i < guids.length(); i++)
			guidList.put(new JSONObject().put("DomcomName", gateway(guids.getString(i)).getString("DomcomName")).put("GUID", guids.getString(i)));
		return result("1", message).put("GUID", guids.getString(0)).put("UserId", userId).put("GuidList", guidList);
	}

	private void record(String remoteId, String request) {
		remotes.computeIfAbsent(remoteId, k -> new ArrayList<String>()).add(request);
	}

	private static JSONObject result(String isSucces, String message) throws Exception {
		return new JSONObject().put("IsSucces", isSucces).put("Message", message);
	}

	private static List<JSONObject> list(JSONArray array) {
		List<JSONObject> objects = new ArrayList<JSONObject>();
		for (int i = 0; i < array.length(); i++)
			objects.add(array.optJSONObject(i));
		return objects;
	}

	private JSONObject gateway(String guid) throws Exception {
		for (JSONObject g : list(data.getJSONArray("gateways")))
			if (g.getString("GUID").equals(guid))
				return g;
		return null;
	}

	/** The load with that board and switch id, in one gateway or (gw null) in any. */
	private JSONObject find(JSONObject gw, String boardId, String switchId) {
		for (JSONObject g : list(data.optJSONArray("gateways")))
			if (gw == null || g == gw)
				for (JSONObject r : list(g.optJSONArray("rooms")))
					for (JSONObject b : list(r.optJSONArray("boards")))
						if (b.optString("BoardId").equals(boardId))
							for (JSONObject l : list(b.optJSONArray("loads")))
								if (l.optString("SwitchId").equals(switchId))
									return l;
		return null;
	}

	private static JSONArray schedules(JSONObject gw) throws Exception {
		if (!gw.has("schedules"))
			gw.put("schedules", new JSONArray());
		return gw.getJSONArray("schedules");
	}

	private static JSONObject schedule(JSONObject gw, String key, String value) throws Exception {
		for (JSONObject s : list(schedules(gw)))
			if (s.getString(key).equals(value))
				return s;
		return null;
	}

	private static void speed(JSONObject load, int speed) throws Exception {
		load.put("Speed", "" + speed).put("Status", speed > 0 ? "on" : "off");
	}

	/** "18-00" (theme slot) or "18:00" (scene slot) as "06:00 PM". */
	private static String time(String slot) {
		int hour = Integer.parseInt(slot.substring(0, 2));
		return String.format("%02d:%s %s", hour % 12 == 0 ? 12 : hour % 12, slot.substring(3, 5), hour < 12 ? "AM" : "PM");
	}

	private void publish(JSONObject gw, String boardId, String switchId, JSONObject load) throws Exception {
		JSONObject status = new JSONObject();
		if (load.has("Speed"))
			status.put("Speed", load.getInt("Speed"));
		status.put("Status", load.optString("Status")).put("IsLock", load.optString("IsLock"));
		JSONObject switchStatus = new JSONObject().put("SwitchId", switchId).put("LoadStatus", status);
		JSONObject board = new JSONObject().put("BoardId", boardId).put("LSList", new JSONArray().put(switchStatus));
		String frame = new JSONObject().put("TypeId", gw.getString("GUID"))
				.put("Message", new JSONObject().put("Data", new JSONArray().put(board)).toString()).toString();
		for (WebSocket c : broker.getConnections()) {
			Set<String> ids = c.getAttachment();
			if (c.isOpen() && ids != null && ids.contains(gw.getString("GUID")))
				c.send(frame);
		}
	}

	/** Frames: {"Subscribe":[ids]}, {"Unsubscribe":[ids]} (empty = all) in; {"TypeId":id,"Message":text} out. */
	private static class Broker extends WebSocketServer {

		final CountDownLatch started = new CountDownLatch(1);
		Exception failure;

		Broker() {
			super(new InetSocketAddress("127.0.0.1", 8843));
		}

		@Override
		public void onOpen(WebSocket conn, ClientHandshake handshake) {
			if (handshake.getResourceDescriptor().startsWith("/HWResponse"))
				conn.setAttachment(ConcurrentHashMap.<String>newKeySet());
			else
				conn.close();
		}

		@Override
		public void onMessage(WebSocket conn, String message) {
			System.out.println("Broker " + message);
			try {
				JSONObject request = new JSONObject(message);
				Set<String> ids = conn.getAttachment();
				boolean subscribe = request.has("Subscribe");
				JSONArray types = request.getJSONArray(subscribe ? "Subscribe" : "Unsubscribe");
				if (!subscribe && types.length() == 0)
					ids.clear();
				for (int i = 0; i < types.length(); i++)
					if (subscribe)
						ids.add(types.getString(i));
					else
						ids.remove(types.getString(i));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onClose(WebSocket conn, int code, String reason, boolean remote) {
		}

		@Override
		public void onError(WebSocket conn, Exception ex) {
			if (conn == null) {
				failure = ex;
				started.countDown();
			}
		}

		@Override
		public void onStart() {
			started.countDown();
		}
	}
}
