/* Stands in for the handset: the AMS request for a MIDlet's launch properties. */
package com.ibm.wctme.mjsp.communications;

public class GetMidletPropertiesRequest {

	private final String name;
	private final String vendor;
	private final String className;
	private int result = -1;
	private String[] properties = new String[0];

	public GetMidletPropertiesRequest(String name, String vendor, String className) {
		this.name = name;
		this.vendor = vendor;
		this.className = className;
	}

	public String getName() {
		return name;
	}

	public String getVendor() {
		return vendor;
	}

	public String getClassName() {
		return className;
	}

	/** Called by the dispatcher with the AMS's answer. */
	public void answer(int result, String[] properties) {
		this.result = result;
		this.properties = properties;
	}

	/** 0 when the AMS answered with the properties. */
	public int getResult() {
		return result;
	}

	/** Key, value pairs. */
	public String[] getProperties() {
		return properties;
	}
}
