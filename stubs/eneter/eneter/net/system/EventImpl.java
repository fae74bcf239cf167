// Part of a small replacement for the Eneter messaging library, written for this project.
package eneter.net.system;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventImpl<T> {

	private final List<EventHandler<T>> myHandlers = new CopyOnWriteArrayList<EventHandler<T>>();

	private final Event<T> myApi = new Event<T>() {
		@Override
		public void subscribe(EventHandler<T> handler) {
			myHandlers.add(handler);
		}

		@Override
		public void unsubscribe(EventHandler<T> handler) {
			myHandlers.remove(handler);
		}
	};

	public Event<T> getApi() {
		return myApi;
	}

	public void raise(Object sender, T e) {
		for (EventHandler<T> aHandler : myHandlers) {
			aHandler.onEvent(sender, e);
		}
	}
}
