package com.zenvario.util;

/**
 * Location service stub; every call is only logged to the console.
 */
public class Location {
	public Location () {
		java.lang.System.out.println("Location.Location()");
	}

	/**
	 * Logs the given location server address.
	 * 
	 * @param ipAddress
	 *          The IP address
	 */
	public void setServerIPAddress(String ipAddress) {
		// The address is only printed and never stored, so calling this has no other effect.
		java.lang.System.out.println("Location.setServerIPAddress(" + ipAddress + ")");
	}

	/**
	 * Logs the given location server port.
	 * 
	 * @param port
	 *          The port
	 */
	public void setServerIPPort(String port) {
		java.lang.System.out.println("Location.setServerIPPort(" + port + ")");
	}

	/**
	 * Gets the latitude of the current base station.
	 * 
	 * @return Always null
	 */
	public String getBSCLatitude() {
		// Nothing supplies a value, so callers must handle null for both coordinates.
		String result = null;
		java.lang.System.out.println("Location.getBSCLatitude() returning: " + result);

		return result;
	}

	/**
	 * Gets the longitude of the current base station.
	 * 
	 * @return Always null
	 */
	public String getBSCLongitude() {
		String result = null;
		java.lang.System.out.println("Location.getBSCLongitude() returning: " + result);

		return result;
	}
}
