package com.zenvario.media;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * This class provides a multimedia clip with a priority and a vibration value.
 * The underlying player is recreated when it is needed again after being closed.
 */

public class Clip
{
	private javax.microedition.media.Player mediaPlayer;
	private String gResource;
	private String type;
	private String url;
	private byte[] data;	
	protected int priority;
	protected int vibration;
	private InputStream is = null;

	/**
	 * Construct the <b>Clip</b> object
	 * @param data byte array of media data
	 * @param type binary mime type: audio/midi or audio/vnd.qcelp
	 * @param priority the priority for the media
	 * @param vibration the vibration value for the media
	 */
	public Clip(byte[] data, String type, int priority, int vibration)
		throws IOException
	{
		this.data = data;
		this.priority = priority;
		this.vibration = vibration;
		this.type = type;

		// Only MIDI and QCELP are accepted. The QCELP type is renamed to audio/qcp before the
		// player is created.
		if (!this.type.equalsIgnoreCase("audio/midi") && !this.type.equalsIgnoreCase("audio/vnd.qcelp"))
			throw new IOException();
		else if (this.type.equalsIgnoreCase("audio/vnd.qcelp"))
			this.type = "audio/qcp";

		// Both failure kinds are rethrown as a bare IOException, so the cause is lost.
		try 
		{
			is = new ByteArrayInputStream(this.data);
			mediaPlayer = javax.microedition.media.Manager.createPlayer(is, this.type);
		} 
		catch (javax.microedition.media.MediaException e)
		{
			throw new IOException();
		}
		catch (IOException e)
		{
			throw new IOException();
		}
	}

	/**
	 * Construct the <b>Clip</b> object
	 * @param url http: or resource: URL for the media reference
	 * @param type mime type: audio/midi or audio/mp3
	 * @param priority the priority for the media
	 * @param vibration the vibration value for the media
	 */
	public Clip(String url, String type, int priority, int vibration) 
		throws IOException
	{
		String extension = "";
		String scheme = "";

		this.url = url;
		this.priority = priority;
		this.vibration = vibration;
		this.type = type;

		if (this.url.length() >= 9) {
			if (this.url.substring(0, 9).equalsIgnoreCase("resource:")) {
				scheme = "resource";
				// "resource:a.mid" becomes the class resource path "/a.mid". A missing resource
				// leaves is null, which is rejected below.
				gResource = "/" + this.url.substring(9, this.url.length());
				is = this.getClass().getResourceAsStream(gResource);
			}
		} 
		
		// A URL already found to be a resource passes; anything that is neither resource: nor
		// http: throws.
		if (this.url.length() >= 5) {
			if (this.url.substring(0, 5).equalsIgnoreCase("http:"))
				scheme = "http";
			else
				if (scheme.equals(""))	
					throw new IOException("Invalid URL type, must be http: or resource:");
		}
		else
			if (scheme.equals(""))	
				throw new IOException("Invalid URL type, must be http: or resource:");

		// audio/midi requires MID or mid extension; audio/mp3 filename must end in mp3
		

		if (this.url.length() >= 3)
			extension = this.url.substring((this.url.length() - 3), this.url.length());

		// Rejects types other than MIDI or MP3, an extension that does not match the type, and a
		// resource that could not be opened.
		if ((this.type.equalsIgnoreCase("audio/midi") && !extension.equalsIgnoreCase("mid")) ||
			(this.type.equalsIgnoreCase("audio/mp3") && !extension.equalsIgnoreCase("mp3")) ||
			(!this.type.equalsIgnoreCase("audio/midi") && !this.type.equalsIgnoreCase("audio/mp3")) ||
			scheme.equals("resource") && is == null)
			throw new IOException("Invalid MIME type for given URL");

		try
		{
			// is stays null only for http: URLs, which are opened by URL; resources are played
			// from their stream.
			if (is == null)
				mediaPlayer = javax.microedition.media.Manager.createPlayer(this.url);
			else
				mediaPlayer = javax.microedition.media.Manager.createPlayer(is, this.type);
		}
		catch (IOException e)
		{
			throw new IOException();
		}
		catch (javax.microedition.media.MediaException e)
		{
			throw new IOException();
		}
	}
	
	javax.microedition.media.Player getPlayer()
	{
		// A player is rebuilt only when none exists or it is closed. Its stream was consumed, so
		// byte data gets a new stream and a resource is reopened.
		if (mediaPlayer == null || mediaPlayer.getState() == javax.microedition.media.Player.CLOSED)
		{
			try
			{
			if (data != null)
			{
				is = new ByteArrayInputStream(data);
				mediaPlayer = javax.microedition.media.Manager.createPlayer(is, type);
			}
			else
				if (is == null)
					mediaPlayer = javax.microedition.media.Manager.createPlayer(url);
				else
				{
					is = this.getClass().getResourceAsStream(gResource);
					mediaPlayer = javax.microedition.media.Manager.createPlayer(is, type);
				}
			}
			catch (javax.microedition.media.MediaException e)
			{
				// Failures are only printed; the caller gets the old closed player or null.
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}	

		return mediaPlayer;
	}
}
