/* Stands in for the handset: J9's entity, one of which is current in the process. */
package com.ibm.oti.lang;

public class Entity {

	private static Entity current;

	/** A new entity becomes the current one. */
	protected Entity() {
		current = this;
	}

	public static Entity getCurrentEntity() {
		return current;
	}
}
