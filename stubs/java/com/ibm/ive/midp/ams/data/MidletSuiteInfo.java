/* Stands in for the handset: what the AMS knows of an installed suite. */
package com.ibm.ive.midp.ams.data;

public class MidletSuiteInfo {

	private final String jarFile;

	public MidletSuiteInfo(String jarFile) {
		this.jarFile = jarFile;
	}

	/** The path of the suite's jar. */
	public String getJarFile() {
		return jarFile;
	}
}
