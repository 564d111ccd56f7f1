/*
 * Turns platform events from the default EventManager into named string notifications for one
 * application SystemEventListener. setSystemEventListener with a listener registers this object
 * for nine event codes, and with null it unregisters them, clearing the stored listener.
 * handleEvent then matches the event code, maps the integer value to a text value and forwards it
 * while a listener is set. Voicemail and SMS counts live in static fields shared by all instances,
 * so those notifications fire only when a count rises.
 */
package com.ibm.ive.midp.zenvario;

import com.ibm.ive.midp.ams.client.events.EventData;
import com.ibm.ive.midp.ams.client.events.EventManager;
import com.ibm.ive.midp.ams.client.events.IEventListener;
import com.zenvario.util.SystemEventListener;

/**
 * This class is responsible for receiving low-level platform events and forwarding them to 
 * <code> SystemEventListener </code> if so desired. The application uses the setSystemEventListener
 * method to set the application listener to receive system event notifications. 
 */
public class EventListener implements IEventListener
{
	/**
	 * (non-htmlJavadoc)
	 * @see IEventListener#getListener <code>IEventListener.getListener</code>
	 */
	public IEventListener getListener()
	{
		return this;
	}

    private EventManager gSysEventManager = EventManager.getDefault();
	private SystemEventListener gSEL = null;
	/**
	 * True only after every addListener call succeeded, so a null argument removes registrations
	 * only after a full registration; a second non-null call adds again without removing first.
	 */
	private boolean gRemovalNeeded = false;
	private static final String VOICEMAIL = "VOICEMAIL";
	/**
	 * Static, so the last-seen counts are shared by every instance and outlive listener changes.
	 */
	private static int prevVoicemailCount = 0;
	private static int prevSMSMsgCount = 0;
	
	/**
	 * Sets the application provided <code> SystemEventListener </code> for receiving
	 * low-level platform events. 
	 * @param sel <code>SystemEventListener</code> object
	 */
	public void setSystemEventListener(SystemEventListener sel)
	{
		if (sel == null)
		{
			try
			{
				if (gRemovalNeeded == true) {
					gSysEventManager.removeListener(-72, getListener());
					gSysEventManager.removeListener(-67, getListener());
					gSysEventManager.removeListener(-55, getListener());
					gSysEventManager.removeListener(-56, getListener());
					gSysEventManager.removeListener(-33, getListener());
					gSysEventManager.removeListener(-68, getListener());
					gSysEventManager.removeListener(-69, getListener());
					gSysEventManager.removeListener(-70, getListener());
					gSysEventManager.removeListener(-71, getListener());
					
					gRemovalNeeded = false;
				}
			}
			catch(Exception e)
			{
				// A failed removal is only printed; execution still reaches the assignment below
				// and clears the listener.
				System.out.println(e.getMessage());
			}
		}
		else
		{
			try
			{
				gSysEventManager.addListener(-72, getListener());	// sprint.device.network
				gSysEventManager.addListener(-67, getListener());	// sprint.device.headset
				gSysEventManager.addListener(-55, getListener());	// sprint.device.battery
				gSysEventManager.addListener(-56, getListener());	// sprint.device.formfactor
				gSysEventManager.addListener(-33, getListener());	// sprint.device.interrupt.endkey
				gSysEventManager.addListener(-68, getListener());	// sprint.device.interrupt.incomingcall
				gSysEventManager.addListener(-69, getListener());	// sprint.device.interrupt.voicemail
				gSysEventManager.addListener(-70, getListener());	// sprint.device.interrupt.sms
				gSysEventManager.addListener(-71, getListener());	// sprint.interrupt.ptt

				gRemovalNeeded = true;
			}
			catch(Exception e)
			{
				System.out.println(e.getMessage());
				// Returning here skips the assignment, so any previous listener stays in place and
				// the removal flag stays unchanged even if some codes were already added.
				return;
			}
		}

		// Reached on successful registration, or on any null argument, which stops forwarding even
		// when nothing was registered.
		gSEL = sel;
	}

	/**
	 * (non-htmlJavadoc)
	 * Handle all the events that apply to sprint sdk.
	 * @see IEventListener#handleEvent <code>IEventListener.handleEvent</code>
	 */	
	public void handleEvent(EventData ed)
	{
		String eventValue = null;
		// network
		if (ed.getEvent() == -72)
		{
			// Value 0 gives ROAMING, 3 gives EVDO, 2 gives IS2000, and any other value, such as 1,
			// gives UNKNOWN, so a value is always sent.
			if (ed.getValue() == 0)
			{
				eventValue = "ROAMING";
			}
			else if (ed.getValue() == 3)
			{
				eventValue = "EVDO";
			}
			else if (ed.getValue() == 2)
			{
				eventValue = "IS2000";
			}
			else
			{
				eventValue = "UNKNOWN";
			}

			if (gSEL != null && eventValue != null)
				gSEL.systemEvent("sprint.device.network", eventValue);
		}
		// headset
		else if (ed.getEvent() == -67)
		{
			if (ed.getValue() == 1)
			{
				eventValue = "IN";
			}
			else
			{
				eventValue = "OUT";
			}

			if (gSEL != null)
				gSEL.systemEvent("sprint.device.headset", eventValue);
		}
		// battery
		else if (ed.getEvent() == -55)
		{
			switch (ed.getValue())
			{
			// Values 2 and 3 both map to HALF; a value outside 1 to 5 leaves eventValue null, and
			// nothing is sent.
			case 1:
				eventValue = "FULL";
				break;
			case 2:
				eventValue = "HALF";
				break;
			case 3:
				eventValue = "HALF";
				break;
			case 4:
				eventValue = "LOW";
				break;
			case 5:
				eventValue = "WARNING";
				break;
			}

			if (gSEL != null && eventValue != null)
				gSEL.systemEvent("sprint.device.battery", eventValue);
		}
		// form factor
		else if (ed.getEvent() == -56)
		{		
			switch (ed.getValue())
			{
			case 0:
				eventValue = "CLOSED";
				break;
			case 1:
				eventValue = "OPEN";
				break;
			}
			if (gSEL != null && eventValue != null)
				gSEL.systemEvent("sprint.device.formfactor", eventValue);
		}
		// end-key pressed
		else if (ed.getEvent() == -33)
		{
			if (gSEL != null)
				gSEL.systemEvent("sprint.device.interrupt.endkey", "END_KEY");
		}
		// incoming call
		else if (ed.getEvent() == -68)
		{
			// Only value 1 is forwarded; other values are ignored.
			if (gSEL != null && ed.getValue() == 1)
				gSEL.systemEvent("sprint.device.interrupt.incomingcall", "INCOMING_CALL");
		}
		// voicemail
		else if (ed.getEvent() == -69)
		{
	
			// Fires only on an increase: counts 2 then 3 notify, 3 then 0 stays silent and resets,
			// and a following 1 notifies again.
			if (ed.getValue() > prevVoicemailCount)
			{
				if (gSEL != null)
					gSEL.systemEvent("sprint.device.interrupt.voicemail", VOICEMAIL);
			}
			// Updated even when no listener is set, so a later listener is not told about messages
			// that arrived earlier.
			prevVoicemailCount = ed.getValue();
		}
		// sms
		else if (ed.getEvent() == -70)
		{
			// Same rising-count rule as voicemail, tracked separately.
			if (ed.getValue() > prevSMSMsgCount)
			{
				if (gSEL != null)
					gSEL.systemEvent("sprint.device.interrupt.sms", "SMS_MSG");
			}
			prevSMSMsgCount = ed.getValue();
		}
		// ptt
		else if (ed.getEvent() == -71)
		{
			if (gSEL != null && ed.getValue() == 1)
				gSEL.systemEvent("sprint.interrupt.ptt", "PTT");
		}
	}
}
