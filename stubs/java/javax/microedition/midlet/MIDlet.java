/* Stands in for the handset: MIDP's MIDlet, registered with the current suite. */
package javax.microedition.midlet;

import com.ibm.ive.midp.MidletEntity;
import com.ibm.oti.lang.Entity;

public abstract class MIDlet {

	private final MidletEntity suite = (MidletEntity) Entity.getCurrentEntity();

	protected MIDlet() {
		// Any code can construct a MIDlet here; MIDP throws SecurityException unless the AMS
		// creates it.
		suite.getMidletManager().register(this);
	}

	protected abstract void startApp();

	protected abstract void pauseApp();

	protected abstract void destroyApp(boolean unconditional);

	public final String getAppProperty(String key) {
		return suite.getAttribute(key);
	}
}
