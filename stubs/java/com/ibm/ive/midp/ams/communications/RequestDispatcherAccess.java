/* Stands in for the handset: the AMS request dispatcher, answering for the current suite. */
package com.ibm.ive.midp.ams.communications;

import com.ibm.ive.midp.MidletEntity;
import com.ibm.ive.midp.MidletManager;
import com.ibm.oti.lang.Entity;
import com.ibm.wctme.mjsp.communications.GetMidletPropertiesRequest;

import java.util.Objects;

public class RequestDispatcherAccess {

	private static final Dispatcher dispatcher = new Dispatcher();

	public static Dispatcher getDispatcher() {
		return dispatcher;
	}

	public static class Dispatcher {

		/**
		 * Answers with result 0 and the suite's launch properties for a
		 * registered MIDlet of the current suite, else with result 1.
		 */
		public void sendSyncRequest(GetMidletPropertiesRequest request) {
			MidletEntity suite = (MidletEntity) Entity.getCurrentEntity();
			MidletManager manager = suite.getMidletManager();
			boolean ours = Objects.equals(request.getName(), manager.getSuiteName())
					&& Objects.equals(request.getVendor(), manager.getVendorName());
			for (int i = 1; ours && i <= manager.getRegisteredMidletCount(); i++) {
				if (manager.getMidletByRegistrationIndex(i).getClass().getName().equals(request.getClassName())) {
					request.answer(0, suite.getLaunchProperties());
					return;
				}
			}
			request.answer(1, new String[0]);
		}
	}
}
