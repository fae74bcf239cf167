// Part of a small replacement for the Eneter messaging library, written for this project.
package eneter.messaging.nodes.broker;

public class DuplexBrokerFactory implements IDuplexBrokerFactory {

	@Override
	public IDuplexBrokerClient createBrokerClient() throws Exception {
		return new DuplexBrokerClient();
	}
}
