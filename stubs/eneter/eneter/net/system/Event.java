// Part of a small replacement for the Eneter messaging library, written for this project.
package eneter.net.system;

public interface Event<T> {
	void subscribe(EventHandler<T> handler);

	void unsubscribe(EventHandler<T> handler);
}
