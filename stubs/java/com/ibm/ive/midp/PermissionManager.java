/* Stands in for the handset: checks permissions against the suite's MIDlet-Permissions. */
package com.ibm.ive.midp;

public class PermissionManager {

	private final MidletEntity suite;

	PermissionManager(MidletEntity suite) {
		this.suite = suite;
	}

	public void checkPermission(String name) {
		String granted = suite.getAttribute("MIDlet-Permissions");
		if (granted != null)
			for (String permission : granted.split(","))
				if (permission.trim().equals(name))
					return;
		throw new SecurityException("Permission denied: " + name);
	}
}
