// Part of a small replacement for the Eneter messaging library, written for this project.
package eneter.messaging.nodes.broker;

import eneter.messaging.messagingsystems.messagingsystembase.IDuplexOutputChannel;
import eneter.net.system.Event;

/**
 * Eneter's interface also declares sendMessage for publishing; this stub omits it.
 */
public interface IDuplexBrokerClient {
	Event<BrokerMessageReceivedEventArgs> brokerMessageReceived();

	void attachDuplexOutputChannel(IDuplexOutputChannel duplexOutputChannel) throws Exception;

	void detachDuplexOutputChannel();

	boolean isDuplexOutputChannelAttached();

	IDuplexOutputChannel getAttachedDuplexOutputChannel();

	void subscribe(String messageType) throws Exception;

	void subscribe(String[] messageTypes) throws Exception;

	void unsubscribe(String messageType) throws Exception;

	void unsubscribe() throws Exception;
}
