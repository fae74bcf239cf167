// Part of a small replacement for the Eneter messaging library, written for this project.
package eneter.messaging.nodes.broker;

public interface IDuplexBrokerFactory {
	IDuplexBrokerClient createBrokerClient() throws Exception;
}
