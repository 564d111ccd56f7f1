/* Stands in for the handset: the AMS's store of installed suites, here the current one. */
package com.ibm.ive.midp.ams.server;

import com.ibm.ive.midp.MidletEntity;
import com.ibm.ive.midp.ams.data.MidletSuiteInfo;
import com.ibm.oti.lang.Entity;

import java.util.Objects;

public class MidletStorage {

	/** The installed suite of that name and vendor, or null. */
	public static MidletSuiteInfo get(String suiteName, String vendor) {
		MidletEntity suite = (MidletEntity) Entity.getCurrentEntity();
		if (suite == null || !Objects.equals(suiteName, suite.getMidletManager().getSuiteName())
				|| !Objects.equals(vendor, suite.getMidletManager().getVendorName()))
			return null;
		return new MidletSuiteInfo(suite.getAttribute("MIDlet-Jar-URL"));
	}
}
