// Part of a small replacement for the Eneter messaging library, written for this project.
package eneter.messaging.messagingsystems.messagingsystembase;

import eneter.net.system.Event;

public interface IDuplexOutputChannel {
	Event<DuplexChannelEventArgs> connectionOpened();

	Event<DuplexChannelEventArgs> connectionClosed();

	// Raised with the text of every frame the service sends.
	Event<String> responseMessageReceived();

	// Blocks until the connection is open; throws if it cannot connect.
	void openConnection() throws Exception;

	void closeConnection();

	boolean isConnected();

	void sendMessage(String message) throws Exception;
}
