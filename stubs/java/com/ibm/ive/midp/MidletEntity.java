/*
 * Stands in for the handset: the entity of an installed MIDlet suite, made
 * from the suite's JAD attributes and the launch properties it was started with.
 */
package com.ibm.ive.midp;

import com.ibm.oti.multimidlet.BaseEntity;

import java.util.Map;

import javax.microedition.midlet.MIDlet;

public class MidletEntity extends BaseEntity {

	private final Map<String, String> attributes;
	private final String[] launchProperties;
	private final MidletManager midletManager = new MidletManager(this);
	private final PermissionManager permissionManager = new PermissionManager(this);
	private MIDlet currentDisplay;

	/**
	 * Makes the suite current.
	 *
	 * @param attributes the suite's JAD attributes
	 * @param launchProperties key, value pairs the suite was launched with
	 */
	public MidletEntity(Map<String, String> attributes, String[] launchProperties) {
		this.attributes = attributes;
		this.launchProperties = launchProperties;
	}

	public String getAttribute(String key) {
		return attributes.get(key);
	}

	public String[] getLaunchProperties() {
		return launchProperties;
	}

	public MidletManager getMidletManager() {
		return midletManager;
	}

	public PermissionManager getPermissionManager() {
		return permissionManager;
	}

	/** The display token of the MIDlet in front, or null. */
	public Object getCurrentDisplay() {
		return currentDisplay;
	}

	/** Brings a MIDlet to the front; null leaves no MIDlet holding the display. */
	public void setCurrentDisplay(MIDlet midlet) {
		currentDisplay = midlet;
	}
}
