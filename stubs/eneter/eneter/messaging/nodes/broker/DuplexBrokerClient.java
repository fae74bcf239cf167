// Part of a small replacement for the Eneter messaging library, written for this project.
package eneter.messaging.nodes.broker;

import eneter.messaging.messagingsystems.messagingsystembase.IDuplexOutputChannel;
import eneter.net.system.Event;
import eneter.net.system.EventHandler;
import eneter.net.system.EventImpl;

import org.json.JSONArray;
import org.json.JSONObject;

// Requests: {"Subscribe":[ids]} and {"Unsubscribe":[ids]} (empty = all). Messages: {"TypeId":id,"Message":text}.
class DuplexBrokerClient implements IDuplexBrokerClient {

	private final EventImpl<BrokerMessageReceivedEventArgs> myBrokerMessageReceived = new EventImpl<BrokerMessageReceivedEventArgs>();
	private volatile IDuplexOutputChannel myChannel;

	private final EventHandler<String> myOnResponseReceived = new EventHandler<String>() {
		@Override
		public void onEvent(Object sender, String frame) {
			BrokerMessageReceivedEventArgs anEvent;
			try {
				JSONObject aMessage = new JSONObject(frame);
				anEvent = new BrokerMessageReceivedEventArgs(aMessage.getString("TypeId"), aMessage.getString("Message"), null);
			} catch (Exception err) {
				anEvent = new BrokerMessageReceivedEventArgs(null, null, err);
			}
			myBrokerMessageReceived.raise(DuplexBrokerClient.this, anEvent);
		}
	};

	@Override
	public Event<BrokerMessageReceivedEventArgs> brokerMessageReceived() {
		return myBrokerMessageReceived.getApi();
	}

	@Override
	public void attachDuplexOutputChannel(IDuplexOutputChannel duplexOutputChannel) throws Exception {
		// Eneter throws IllegalStateException when a channel is already attached, but this stub
		// does not check and attaches the new channel anyway.
		duplexOutputChannel.responseMessageReceived().subscribe(myOnResponseReceived);
		try {
			duplexOutputChannel.openConnection();
		} catch (Exception err) {
			duplexOutputChannel.responseMessageReceived().unsubscribe(myOnResponseReceived);
			throw err;
		}
		myChannel = duplexOutputChannel;
	}

	@Override
	public void detachDuplexOutputChannel() {
		IDuplexOutputChannel aChannel = myChannel;
		myChannel = null;
		if (aChannel != null) {
			aChannel.responseMessageReceived().unsubscribe(myOnResponseReceived);
			aChannel.closeConnection();
		}
	}

	@Override
	public boolean isDuplexOutputChannelAttached() {
		return myChannel != null;
	}

	@Override
	public IDuplexOutputChannel getAttachedDuplexOutputChannel() {
		return myChannel;
	}

	@Override
	public void subscribe(String messageType) throws Exception {
		send("Subscribe", messageType);
	}

	@Override
	public void subscribe(String[] messageTypes) throws Exception {
		send("Subscribe", messageTypes);
	}

	@Override
	public void unsubscribe(String messageType) throws Exception {
		send("Unsubscribe", messageType);
	}

	@Override
	public void unsubscribe() throws Exception {
		send("Unsubscribe");
	}

	private void send(String request, String... messageTypes) throws Exception {
		IDuplexOutputChannel aChannel = myChannel;
		if (aChannel == null) {
			throw new IllegalStateException("No duplex output channel is attached.");
		}
		JSONArray anIds = new JSONArray();
		for (String anId : messageTypes) {
			anIds.put(anId);
		}
		aChannel.sendMessage(new JSONObject().put(request, anIds).toString());
	}
}
