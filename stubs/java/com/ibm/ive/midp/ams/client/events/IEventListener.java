/* Stands in for the handset: a listener for AMS device events. */
package com.ibm.ive.midp.ams.client.events;

public interface IEventListener {

	IEventListener getListener();

	void handleEvent(EventData ed);
}
