// Part of a small replacement for the Eneter messaging library, written for this project.
package eneter.messaging.messagingsystems.websocketmessagingsystem;

import eneter.messaging.messagingsystems.messagingsystembase.DuplexChannelEventArgs;
import eneter.messaging.messagingsystems.messagingsystembase.IDuplexOutputChannel;
import eneter.net.system.Event;
import eneter.net.system.EventImpl;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;

class WebSocketDuplexOutputChannel implements IDuplexOutputChannel {

	private static final int CONNECT_TIMEOUT = 10000;

	private final URI myUri;
	private final EventImpl<DuplexChannelEventArgs> myConnectionOpened = new EventImpl<DuplexChannelEventArgs>();
	private final EventImpl<DuplexChannelEventArgs> myConnectionClosed = new EventImpl<DuplexChannelEventArgs>();
	private final EventImpl<String> myResponseReceived = new EventImpl<String>();

	// The open client; null while closed. Set in onOpen, so a failed connect never raises connectionClosed.
	private volatile WebSocketClient myClient;

	WebSocketDuplexOutputChannel(String url) throws Exception {
		myUri = new URI(url);
	}

	@Override
	public Event<DuplexChannelEventArgs> connectionOpened() {
		return myConnectionOpened.getApi();
	}

	@Override
	public Event<DuplexChannelEventArgs> connectionClosed() {
		return myConnectionClosed.getApi();
	}

	@Override
	public Event<String> responseMessageReceived() {
		return myResponseReceived.getApi();
	}

	@Override
	public void openConnection() throws Exception {
		// Eneter's openConnection throws IllegalStateException when the channel is already
		// connected, but this stub does not check and simply opens another client.
		WebSocketClient aClient = new WebSocketClient(myUri, new Draft_6455(), null, CONNECT_TIMEOUT) {
			@Override
			public void onOpen(ServerHandshake handshake) {
				myClient = this;
			}

			@Override
			public void onMessage(String message) {
				myResponseReceived.raise(WebSocketDuplexOutputChannel.this, message);
			}

			@Override
			public void onClose(int code, String reason, boolean remote) {
				// Raised only when an open connection drops, not after closeConnection().
				if (myClient == this) {
					myClient = null;
					myConnectionClosed.raise(WebSocketDuplexOutputChannel.this, new DuplexChannelEventArgs());
				}
			}

			@Override
			public void onError(Exception ex) {
			}
		};
		if (!aClient.connectBlocking()) {
			throw new IllegalStateException("Opening the connection to " + myUri + " failed.");
		}
		myConnectionOpened.raise(this, new DuplexChannelEventArgs());
	}

	@Override
	public void closeConnection() {
		WebSocketClient aClient = myClient;
		myClient = null;
		if (aClient != null) {
			aClient.close();
		}
	}

	@Override
	public boolean isConnected() {
		WebSocketClient aClient = myClient;
		return aClient != null && aClient.isOpen();
	}

	@Override
	public void sendMessage(String message) throws Exception {
		WebSocketClient aClient = myClient;
		if (aClient == null) {
			throw new IllegalStateException("The connection is not open.");
		}
		aClient.send(message);
	}
}
