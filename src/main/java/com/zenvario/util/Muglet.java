package com.zenvario.util;

import com.ibm.ive.midp.MidletEntity;
import com.ibm.ive.midp.ams.communications.RequestDispatcherAccess;
import com.ibm.oti.multimidlet.BaseEntity;
import com.ibm.wctme.mjsp.communications.GetMidletPropertiesRequest;

import javax.microedition.midlet.MIDlet;

/**
 * This class represents a Muglet. The class provides a static convenience
 * method for reading the Muglet properties of this application.
 */
public class Muglet {
  private static final String KEY_MUGLET_MEDIA_TYPE = "media"; //$NON-NLS-1$
  private static final String KEY_MUGLET_URI = "scheme"; //$NON-NLS-1$
  private static final String KEY_MUGLET_REFERRING_URI = "refurl"; //$NON-NLS-1$

  private static final String KEY_MIDLET_NAME = "MIDlet-Name";	  //$NON-NLS-1$
  private static final String KEY_MIDLET_VENDOR = "MIDlet-Vendor";	  //$NON-NLS-1$

  private String fMediaType = null;
  private String fUri = null;
  private String fReferringUri = null;

  /**
   * Utility method to return the muglet information for the given application
   * suite.
   * 
   * @return The muglet information for the application suite, or null if none
   *         is declared.
   */
  public static Muglet getMuglet() {
    Muglet muglet = null;
    String className = null;
    String vendor = null, midletname = null;
    MIDlet mmMidlet = null;
    
    try {
      // Any failure while looking up the MIDlet of the current display is swallowed, so the
      // registration scan below runs instead.
      mmMidlet = ((MidletEntity)BaseEntity.getCurrentBaseEntity()).getMidletManager().getMidlet(((MidletEntity)BaseEntity.getCurrentBaseEntity()).getCurrentDisplay());
    } catch ( Exception e ) {
    }
    
    if ( mmMidlet == null ) {
    	// no MIDlet for the current display: use the first registered one that can be read
    	   for ( int i = 0 ; i < ((MidletEntity)BaseEntity.getCurrentBaseEntity()).getMidletManager().getRegisteredMidletCount() ; i++ ) {
        	   // Registration indices start at 1. A MIDlet whose lookup throws is skipped, and the
        	   // first one read in full ends the scan.
        	   try {
        		   className = ((MidletEntity)BaseEntity.getCurrentBaseEntity()).getMidletManager().getMidletByRegistrationIndex(i+1).getClass().getName();
        		   vendor = ((MidletEntity)BaseEntity.getCurrentBaseEntity()).getMidletManager().getMidletByRegistrationIndex(i+1).getAppProperty(KEY_MIDLET_VENDOR);
        		   midletname = ((MidletEntity)BaseEntity.getCurrentBaseEntity()).getMidletManager().getMidletByRegistrationIndex(i+1).getAppProperty(KEY_MIDLET_NAME);
        		   break;
        	   } catch (Exception e) {
        	   }
       }
    } else {
    	className = mmMidlet.getClass().getName();
    	vendor = mmMidlet.getAppProperty(KEY_MIDLET_VENDOR);
    	midletname = mmMidlet.getAppProperty(KEY_MIDLET_NAME);
    }
    // Neither path found a MIDlet, so there is nothing to ask for properties and no Muglet.
    if (className == null)
      return null;
    
    GetMidletPropertiesRequest request = new GetMidletPropertiesRequest(midletname,vendor,className);	    
    RequestDispatcherAccess.getDispatcher().sendSyncRequest(request);
    String mediaType=null, uri=null, referringURI=null;
    // Only a zero result is read; any other result leaves all three values null.
    if (request.getResult() == 0) {

      // if the properties are good, pick out 
      // the properties of interest
      String[] properties = request.getProperties();
      // Properties come as key, value pairs in one flat array: an even index holds a key and the
      // next index holds its value. Any key starting with "media" matches, and a later match
      // overwrites an earlier one.
      for (int i = 0; i<properties.length; i = i+2) {
    		if (properties[i].equals(KEY_MUGLET_REFERRING_URI))
    			referringURI = properties[i+1];
    		else if (properties[i].equals(KEY_MUGLET_URI))
    			uri = properties[i+1];
    		else if (properties[i].startsWith(KEY_MUGLET_MEDIA_TYPE))
    			mediaType = properties[i+1];
      }
    }
    
    // A Muglet exists only when a scheme entry was found, and its media type and referring URI may
    // still be null.
    if (uri != null) {
      muglet = new Muglet();
      muglet.fMediaType = mediaType;
      muglet.fReferringUri = referringURI;
      muglet.fUri = uri;
    }
    return muglet;
  }

  /**
   * Returns the media type.
   * 
   * @return The media type for this Muglet.
   */
  public String getMediaType() {
    return fMediaType;
  }

  /**
   * Returns the URI.
   * 
   * @return The URI.
   */
  public String getURI() {
    return fUri;
  }

  /**
   * Returns the Referring URI.
   * 
   * @return The Referring URI.
   */
  public String getReferringURI() {
    return fReferringUri;
  }
}
