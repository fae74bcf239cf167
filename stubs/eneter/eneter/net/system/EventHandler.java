// Part of a small replacement for the Eneter messaging library, written for this project.
package eneter.net.system;

public interface EventHandler<T> {
	void onEvent(Object sender, T e);
}
