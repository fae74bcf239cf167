// Part of a small replacement for the Eneter messaging library, written for this project.
package eneter.messaging.nodes.broker;

public class BrokerMessageReceivedEventArgs {

	private final String myMessageTypeId;
	private final Object myMessage;
	private final Exception myReceivingError;

	public BrokerMessageReceivedEventArgs(String messageTypeId, Object message, Exception receivingError) {
		myMessageTypeId = messageTypeId;
		myMessage = message;
		myReceivingError = receivingError;
	}

	public String getMessageTypeId() {
		return myMessageTypeId;
	}

	public Object getMessage() {
		return myMessage;
	}

	public Exception getReceivingError() {
		return myReceivingError;
	}
}
