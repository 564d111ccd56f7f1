package com.ibm.ive.midp.zenvario.file;

import com.ibm.ive.midp.MidletEntity;
import com.ibm.ive.midp.ams.data.MidletSuiteInfo;
import com.ibm.ive.midp.ams.server.MidletStorage;
import com.ibm.oti.lang.Entity;
import com.ibm.oti.vm.VM;

import java.io.IOException;

/** File connection that maps paths under "////memorycard/" to the
 * platform's external memory root, or to the directory of the
 * midlet's jar file when no external root is available.
 */
public class Connection extends com.ibm.oti.connection.file.Connection
{
	private native String getPlatformExternalMemoryRoot();

	static 
	{
		try 
		{
			// A load failure is ignored; the class still loads, but the native root lookup depends
			// on this library.
			VM.loadLibrary("j9sext21");	
		}
		catch (IOException e) 
		{
		}
	}

	public Connection() 
	{               
		super();                
	}
	
	public javax.microedition.io.Connection setParameters2(String path, int mode, boolean timeouts) throws IOException
	{
		// Update the path if necessary
		if (path.toLowerCase().startsWith("////memorycard/"))
		{
			// Find the external root path
			String externalRoot = getPlatformExternalMemoryRoot();
			
			// If there is an external root defined use that; otherwise
			// use the path of the midlet's jar file
			if (externalRoot != null && externalRoot.length() > 0)
			{
				// The prefix is 15 characters and substring(14) keeps its final '/'. For example,
				// "////memorycard/a.txt" with root "sd" becomes "///sd/a.txt".
				path = "///" + externalRoot + path.substring(14);
			}
			else
			{
				MidletSuiteInfo midletSuiteInfo;
				midletSuiteInfo = (MidletStorage.get(((MidletEntity)(Entity.getCurrentEntity())).getMidletManager().getSuiteName(), 
							((MidletEntity)(Entity.getCurrentEntity())).getMidletManager().getVendorName()));
			
				if (midletSuiteInfo != null)
				{
					String jarFile = midletSuiteInfo.getJarFile();
					if (jarFile != null)
					{
						// The jar directory is taken without its trailing '/', which the kept
						// suffix supplies. With no suite info, no jar or no '/', the path is
						// passed on unchanged.
						int index = midletSuiteInfo.getJarFile().lastIndexOf('/');
						if (index != -1)
							path = "///" + jarFile.substring(0, index) + path.substring(14);
					}
				}
			}
		}
		
		return super.setParameters2(path, mode, timeouts);
	}
}
