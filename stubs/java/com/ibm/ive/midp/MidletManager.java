/* Stands in for the handset: the MIDlet manager of the current suite. */
package com.ibm.ive.midp;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.midlet.MIDlet;

public class MidletManager {

	private final MidletEntity suite;
	private final List<MIDlet> midlets = new ArrayList<>();
	private String exitURI;

	MidletManager(MidletEntity suite) {
		this.suite = suite;
	}

	public String getSuiteName() {
		return suite.getAttribute("MIDlet-Name");
	}

	public String getVendorName() {
		return suite.getAttribute("MIDlet-Vendor");
	}

	/** Called by a new MIDlet of the suite. */
	public synchronized void register(MIDlet midlet) {
		midlets.add(midlet);
	}

	public synchronized int getRegisteredMidletCount() {
		return midlets.size();
	}

	/** @param index 1 for the first registered MIDlet */
	public synchronized MIDlet getMidletByRegistrationIndex(int index) {
		return midlets.get(index - 1);
	}

	/** The MIDlet of a display token, or null. */
	public synchronized MIDlet getMidlet(Object display) {
		return midlets.contains(display) ? (MIDlet) display : null;
	}

	/** The name, from its MIDlet-n attribute, of the MIDlet holding the display. */
	public String getCurrentDisplayMidletName() {
		MIDlet midlet = getMidlet(suite.getCurrentDisplay());
		for (int n = 1; midlet != null && suite.getAttribute("MIDlet-" + n) != null; n++) {
			String[] fields = suite.getAttribute("MIDlet-" + n).split(",");
			if (fields.length == 3 && fields[2].trim().equals(midlet.getClass().getName()))
				return fields[0].trim();
		}
		return null;
	}

	public void setExitURI(String exitURI) {
		this.exitURI = exitURI;
	}

	/** What the suite hands over when it exits. */
	public String getExitURI() {
		return exitURI;
	}
}
