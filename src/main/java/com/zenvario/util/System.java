package com.zenvario.util;

import com.ibm.ive.midp.MidletEntity;
import com.ibm.ive.midp.zenvario.EventListener;
import com.ibm.oti.multimidlet.BaseEntity;
import com.ibm.oti.vm.VM;

import java.io.IOException;

/**
 * This class represents functionality provided by the underlying operating
 * system.
 */
public class System {

	/**
	 * The listener which handles system events.
	 */
	private static EventListener gEL = new EventListener();
  /**
   * The list of system properties used in this class.
   */
  private static String gPropertiesList[] = null;
 
  // List of keys used in this class
  private final static String KEY_TEXT = "text=\"";

  /**
   * the default text to display
   */
  private final static String ALERT_TEXT = " is sending you an alert";  //$NON-NLS-1$

  // enums for S_USER
	private final static int S_NAI = 0;
	private final static int S_MDN = 1;
	private final static int S_MEID = 2;
	private final static int S_ESN = 3;
	private final static int S_WAP = 4;
	
	// enums for S_SYSTEM
  private final static int S_NETWORK = 0;
  private final static int S_HEADSET = 1;
  private final static int S_BATTERY = 2;
  private final static int S_FORMFACTOR = 3;
 
  // enums for S_SETTING 
  private final static int S_SILENCEALL = 4;
  /**
   * Setting codes continue from 4 after the state codes because getDeviceSystemState takes both
   * from one numbering. These values are passed to native code as they are.
   */
  private final static int S_LOCATION = 5;
  private final static int S_KEYTONEVOLUME = 6;   
	private final static int S_NETGUARD = 7;
	private final static int S_DATAROAMGUARD = 8;
	private final static int S_AIRPLANEMODE = 9;
	private final static int S_DATASERVICE = 10;
	private final static int S_VIBRATION = 11;
	private final static int S_BACKLIGHT_DISPLAY = 12;
	private final static int S_BACKLIGHT_KEYPAD = 13;
	private final static int S_KEYTONE = 14;
	private final static int S_PPPTEARDOWN = 15;
	private final static int S_DDTM = 16;

	private static synchronized native String getDeviceProtectedProperty(
			int name);

	private static native String getDeviceSystemState(int name);

	private static native void promptDeviceMasterVolume();

	private static native void setDeviceSystemSetting(int name, int value);	
	

  static {
	 // A failed load is only logged, so the class still initializes and the native methods fail
	 // when they are called instead.
	 try {
		VM.loadLibrary("j9sext21");
	} catch (IOException e) {		
		java.lang.System.out.println("IOException in VM.LoadLibrary "+e.toString());
	}
    gPropertiesList = new String[] { "sprint.user.nai" ,
    		"sprint.user.mdn" ,
    		"sprint.user.meid" ,
    		"sprint.device.esn" ,
			"sprint.device.network",
			"sprint.device.headset",
			"sprint.device.battery",
			"sprint.device.formfactor",
    		"sprint.device.setting.silenceall" ,
    		"sprint.device.setting.location" ,
    		"sprint.device.setting.keytonevolume" ,
    		"sprint.device.setting.netguard" ,
    		"sprint.device.setting.dataroamguard" ,
    		"sprint.device.setting.airplanemode" ,
    		"sprint.device.setting.dataservice" ,
    		"sprint.device.setting.silenceall" ,
    		"sprint.device.setting.vibration" ,    		    		
    		"sprint.device.setting.backlight.display" ,
    		"sprint.device.setting.backlight.keypad" ,
    		"sprint.device.setting.keytone" ,
    		"sprint.device.setting.pppteardown" ,
    		"sprint.device.setting.ddtm" };
  }
  
  /**
   * Sets the URI to be handed over when the current MIDlet suite exits. If the
   * URI carries no text="..." value, one naming the calling MIDlet and suite is
   * inserted.
   * 
   * @param exitUri
   *          The String representation of the URI to use when the suite exits.
   * 
   * @throws IllegalArgumentException
   *           thrown for strings exceeding 512 characters
   */
  public static void setExitURI(String exitUri)
      throws IllegalArgumentException {
    // validate the input string (512 characters)
    if (exitUri.length() > 512)
      throw new IllegalArgumentException(
          "Parameter string exceeds 512 characters."); //$NON-NLS-1$

    // A text value, even an empty one, leaves the URI unchanged. Only a URI with no text=" key
    // gets the alert text added. The 512 limit is checked before that insertion, so the stored URI
    // can be longer.
    String tmpText = parseValue(exitUri,KEY_TEXT);
    if (tmpText != null)
      ((MidletEntity)BaseEntity.getCurrentBaseEntity()).getMidletManager().setExitURI(exitUri);
    else 
      ((MidletEntity)BaseEntity.getCurrentBaseEntity()).getMidletManager().setExitURI( insertCallingSuiteInfo(exitUri, KEY_TEXT));
  }
  
  /**
   * Asks the device to show its master volume control.
   */
  public static void promptMasterVolume() {   
    promptDeviceMasterVolume();
  }

  /**
   * Gets protected properties.
   * 
   * @param property
   *          Name of property to check.
   * @return Value of property, or the given name if it is not a protected
   *         property.
   * 
   * @exception SecurityException
   *              Thrown if the calling MIDlet does not have permission to read
   *              protected properties.
   */
  public static String getProtectedProperty(String property)
			throws SecurityException {
		// Starting from the name means an unknown name, or a native call that throws, returns the
		// name itself.
		String propertyVal = property;

		// Bootstrap callers skip the permission check. Every other caller is checked before any
		// device value is read.
		if (!VM.callerIsBootstrap())
			((MidletEntity) BaseEntity.getCurrentBaseEntity())
					.getPermissionManager().checkPermission(System.class.getName());

		try {
			// Names match ignoring case, and a null name throws NullPointerException here.
			if (property.equalsIgnoreCase("sprint.user.nai")) {
				propertyVal = getDeviceProtectedProperty(S_NAI);
			} else if (property.equalsIgnoreCase("sprint.user.mdn")) {
				propertyVal = getDeviceProtectedProperty(S_MDN);
			} else if (property.equalsIgnoreCase("sprint.user.meid")) {
				propertyVal = getDeviceProtectedProperty(S_MEID);
			} else if (property.equalsIgnoreCase("sprint.device.esn")) {
				propertyVal = getDeviceProtectedProperty(S_ESN);
			} else if (property.equalsIgnoreCase("sprint.user.wap-profile")) {
				propertyVal = getDeviceProtectedProperty(S_WAP);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return propertyVal;
	}

  /**
   * Gets system state from device.
   * 
   * @param property
   *          Name of property to check.
   * 
   * @return Value of property, or null if the name is not known
   */
  public static String getSystemState(String property) {
		// Only these eleven names are answered. Any other name, including the remaining settings
		// in the list, returns null.
		String propertyVal = null;
		if (property.equalsIgnoreCase("sprint.device.network")) {
			propertyVal = getDeviceSystemState(S_NETWORK);
		} else if (property.equalsIgnoreCase("sprint.device.headset")) {
			propertyVal = getDeviceSystemState(S_HEADSET);
		} else if (property.equalsIgnoreCase("sprint.device.battery")) {
			propertyVal = getDeviceSystemState(S_BATTERY);
		} else if (property.equalsIgnoreCase("sprint.device.formfactor")) {
			propertyVal = getDeviceSystemState(S_FORMFACTOR);
		} else if (property.equalsIgnoreCase("sprint.device.setting.silenceall")) {
			propertyVal = getDeviceSystemState(S_SILENCEALL);
		} else if (property.equalsIgnoreCase("sprint.device.setting.location")) {
			propertyVal = getDeviceSystemState(S_LOCATION);
		} else if (property.equalsIgnoreCase( "sprint.device.setting.keytonevolume")) { 				
				propertyVal = getDeviceSystemState(S_KEYTONEVOLUME);
		} else if (property.equalsIgnoreCase("sprint.device.setting.netguard")) {
			propertyVal = getDeviceSystemState(S_NETGUARD);
		} else if (property.equalsIgnoreCase("sprint.device.setting.dataroamguard")) {
			propertyVal = getDeviceSystemState(S_DATAROAMGUARD);
		} else if (property.equalsIgnoreCase("sprint.device.setting.airplanemode")) {
			propertyVal = getDeviceSystemState(S_AIRPLANEMODE);
		} else if (property.equalsIgnoreCase("sprint.device.setting.dataservice")) {
			propertyVal = getDeviceSystemState(S_DATASERVICE);
		}

		return propertyVal;
	}

  /**
   * Set system settings.
   * 
   * @param property
   *          Name of property to check.
   * @param setting
   *          Value to set for property.
   * 
   * @exception SecurityException
   *              Thrown if the calling MIDlet does not have permission to set
   *              system settings.
   * @exception IllegalArgumentException
   *              Thrown if the system setting is not valid.
   * @exception NullPointerException
   *              Thrown if the value of either property or setting is null.
   */
	public static void setSystemSetting(String property, String setting)
			throws SecurityException, IllegalArgumentException,
			NullPointerException {
		int state = -1;

		// The permission check comes before the null check, so a caller without permission gets
		// SecurityException even for null arguments.
		if (!VM.callerIsBootstrap())
			((MidletEntity) BaseEntity.getCurrentBaseEntity())
					.getPermissionManager().checkPermission(System.class.getName());

		if ((property == null) || (setting == null)) {
			throw new NullPointerException();
		}

		// Generic mapping: off and yes give 0, on gives 1, dim gives 2, and anything else stays
		// -1. The branches below reject every value they do not accept, and the display backlight
		// computes its own value, so -1 and 2 never reach the device from here.
		if (setting.equalsIgnoreCase("off") || setting.equalsIgnoreCase("yes")) {
			state =0;
		}else if(setting.equalsIgnoreCase("on")) {
			state = 1;
		}else if( setting.equalsIgnoreCase("dim")) {
			 state = 2;
		}
		
		if (property.equalsIgnoreCase("sprint.device.setting.silenceall")) {
			if (setting.equalsIgnoreCase("on") || setting.equalsIgnoreCase("off"))
			{				
				setDeviceSystemSetting(S_SILENCEALL,state);
			} else
				throw new IllegalArgumentException();
		} else if (property.equalsIgnoreCase("sprint.device.setting.vibration")) {
			if (setting.equalsIgnoreCase("on") || setting.equalsIgnoreCase("off"))
				setDeviceSystemSetting(S_VIBRATION,state);
			else
				throw new IllegalArgumentException();
		} else if (property.equalsIgnoreCase("sprint.device.setting.location")) {
			if (setting.equalsIgnoreCase("on") || setting.equalsIgnoreCase("off"))
				setDeviceSystemSetting(S_LOCATION,state);
			else
				throw new IllegalArgumentException();
		} else if (property.equalsIgnoreCase("sprint.device.setting.backlight.display")) {
			if (setting.equalsIgnoreCase("on") || setting.equalsIgnoreCase("off") || setting.equalsIgnoreCase("dim"))
			{				
				 // The display backlight uses its own scale in place of the generic state: off is
				 // 0, dim is 5, on is 10.
				 state = 0;
				 if (setting.equalsIgnoreCase("off")){   
				  state = 0;}
				else if (setting.equalsIgnoreCase("on")) {
				  state = 10;}			 
				else {
				  state = 5;}				 
				setDeviceSystemSetting(S_BACKLIGHT_DISPLAY,state);				
			} else
				throw new IllegalArgumentException();
		} else if (property.equalsIgnoreCase("sprint.device.setting.backlight.keypad")) {
			if (setting.equalsIgnoreCase("on") || setting.equalsIgnoreCase("off")){
				setDeviceSystemSetting(S_BACKLIGHT_KEYPAD,state);
			}else
				throw new IllegalArgumentException();
		} else if (property.equalsIgnoreCase("sprint.device.setting.keytone")) {
			if (setting.equalsIgnoreCase("on") || setting.equalsIgnoreCase("off"))
				setDeviceSystemSetting(S_KEYTONE,state);
			else
				throw new IllegalArgumentException();
		} else if (property.equalsIgnoreCase("sprint.device.setting.pppteardown")) {
			// Only yes is accepted, and it is sent as 0.
			if( setting.equalsIgnoreCase("yes")) {
				setDeviceSystemSetting(S_PPPTEARDOWN,state);
			}else
				throw new IllegalArgumentException();
		} else if (property.equalsIgnoreCase("sprint.device.setting.ddtm")) {
			if((setting.equalsIgnoreCase("on") || setting.equalsIgnoreCase("off"))) {
				setDeviceSystemSetting(S_DDTM,state);
			}else
				throw new IllegalArgumentException();
		} else
			throw new IllegalArgumentException();
	}

  /**
   * Returns an array of Strings representing the list of properties supported.
   * More specifically, valid input values for getProtectedProperty,
   * getSystemState and setSystemSetting.
   * 
   * @return An array of Strings.
   */
  public static String[] getPropertiesList() {
    // The shared static array itself is returned, so a caller that changes it changes what later
    // callers get.
    return gPropertiesList;
  }

  /**
   * Registers a SystemEventListener to be notified of system events.
   * 
   * @param l
   *          SystemEventListener to handle the system event.
   */
  public static void addSystemListener(SystemEventListener l) {
		gEL.setSystemEventListener(l);
	}

  /**
   * Utility Method to parse out values where the format of the text is KEY
   * EQUAL_SIGN DOUBLE_QUOTE (true end value) DOUBLE_QUOTE
   * 
   * 
   * @param inText
   *          The text from which you are parsing a value
   * @param key
   *          The key which appears prior to the value
   * @return the parsed out value, or null if the key is not found
   */
	private static String parseValue(String inText, String key) {
		int start = -1, end = -1, startOffset = -1;

		// With key text=" and input a?text="hi"&b=1, start moves past the key to the h and end is
		// the next quote, giving hi.
		start = inText.indexOf(key);

		// not found.
		if (start == -1)
			return null;

		startOffset = key.length();

		start += startOffset;

		// With no closing quote the value runs to the end of the text. An empty value, text="",
		// gives an empty string, not null.
		end = inText.indexOf('\"', start);

		// not found.
		if (end == -1)
			end = inText.length(); // string terminator not contained

		// Grab the value.
		String value = inText.substring(start, end);

		// return the parsed out value
		return value;
	}
  
  /**
   * Utility Method to insert the calling suite name, and display name into the
   * inText.
   * 
   * The inserted value has the form: display name "/" suite name
   * " is sending you an alert".
   * 
   * @param inText
   *          The text to use to insert the calling suite, display name
   * @param key
   *          The key prior to where we want to put the calling suite
   * 
   * @return the new text with the calling suite information inserted
   */
	private static String insertCallingSuiteInfo(String inText, String key) {
		int start = -1;
		int end = -1;
		int startOffset = -1;

		// Without the key, ?text="" is appended, so the value found below is empty and the alert
		// text goes between the quotes. For example, app:x becomes app:x?text="Name/Suite is
		// sending you an alert".
		if (inText.indexOf(key) == -1)
			inText = inText + "?" + key + "\"";

		start = inText.indexOf(key);

		startOffset = key.length();

		start += startOffset;

		// When the key is present, everything between it and the next quote is replaced rather
		// than kept.
		end = inText.indexOf('\"', start);

		// not found.
		if (end == -1)
			end = inText.length(); // string terminator not contained

		// With no MIDlet name for the current display, the suite name fills both halves, giving
		// for example Suite/Suite is sending you an alert.
		String newText = null;

		// No current display MIDlet name: use the suite name in its place
		if (((MidletEntity)BaseEntity.getCurrentBaseEntity()).getMidletManager()
				.getCurrentDisplayMidletName() == null) {
			newText = inText.substring(0, start) + 
					((MidletEntity)BaseEntity.getCurrentBaseEntity()).getMidletManager()
					.getSuiteName()
					+ "/" + ((MidletEntity)BaseEntity.getCurrentBaseEntity()).getMidletManager()
					.getSuiteName() + ALERT_TEXT + inText.substring(end);
		} else {
			newText = inText.substring(0, start)
					+ ((MidletEntity)BaseEntity.getCurrentBaseEntity()).getMidletManager()
							.getCurrentDisplayMidletName()
					+ "/"
					+ ((MidletEntity)BaseEntity.getCurrentBaseEntity()).getMidletManager()
					.getSuiteName() + ALERT_TEXT + inText.substring(end);
		}

		// return the new string
		return newText;
  }
  
}
