/* Stands in for the handset: a device event, its number and value. */
package com.ibm.ive.midp.ams.client.events;

public class EventData {

	private final int event;
	private final int value;

	public EventData(int event, int value) {
		this.event = event;
		this.value = value;
	}

	public int getEvent() {
		return event;
	}

	public int getValue() {
		return value;
	}
}
