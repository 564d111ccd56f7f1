/* Stands in for the handset: MMAPI's media exception. */
package javax.microedition.media;

public class MediaException extends Exception {

	public MediaException(String reason) {
		super(reason);
	}
}
