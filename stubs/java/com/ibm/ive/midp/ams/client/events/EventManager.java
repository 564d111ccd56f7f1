/* Stands in for the handset: the AMS event manager, with listeners per event number. */
package com.ibm.ive.midp.ams.client.events;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventManager {

	private static final EventManager defaultManager = new EventManager();
	private final Map<Integer, List<IEventListener>> listeners = new HashMap<>();

	public static EventManager getDefault() {
		return defaultManager;
	}

	public synchronized void addListener(int event, IEventListener listener) {
		List<IEventListener> list = listeners.computeIfAbsent(event, e -> new ArrayList<>());
		if (!list.contains(listener))
			list.add(listener);
	}

	public synchronized void removeListener(int event, IEventListener listener) {
		listeners.getOrDefault(event, new ArrayList<>()).remove(listener);
	}

	/** The handset raises a device event: its listeners get it at once. */
	public void raise(int event, int value) {
		List<IEventListener> list;
		synchronized (this) {
			list = new ArrayList<>(listeners.getOrDefault(event, new ArrayList<>()));
		}
		for (IEventListener listener : list)
			listener.handleEvent(new EventData(event, value));
	}
}
