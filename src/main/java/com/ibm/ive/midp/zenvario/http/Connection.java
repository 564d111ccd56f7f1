package com.ibm.ive.midp.zenvario.http;

import java.io.IOException;

/**
 * HTTP connection for the Sprint device stack that adds the WAP profile
 * and proxy authorization headers to each request.
 */
public class Connection extends com.ibm.oti.connection.http.Connection
{
	private String fWAPProfile = null;
	private String fNAI = null;

	/**
	 * Constructor:
	 * Add the WAP Profile value and the NAI based proxy authorization to each request.
	 */
	public Connection() 
	{               
        try
        {	
			// Both fields are null during construction, so each lookup always runs.
			if (fWAPProfile == null)
			{
				fWAPProfile = com.zenvario.util.System.getProtectedProperty("sprint.user.wap-profile");
			}

			if (fWAPProfile != null)
			{
				this.setRequestProperty("x-wap-profile", fWAPProfile);
			}

			if (fNAI == null)
			{
				fNAI = com.zenvario.util.System.getProtectedProperty("sprint.user.nai");
			}
			
			if (fNAI != null)
			{
				// The header carries Base64 of the NAI followed by a fixed password suffix.
				String loginNAI = fNAI + ":pcs";
				this.setRequestProperty("Proxy-Authorization", "Basic " + BASE64Encoder.encode(loginNAI));
			}
		}
		catch(IOException ioe)
		{
		}
	}
}
