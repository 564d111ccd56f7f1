/* Stands in for the handset: MMAPI's tone sequence control. */
package javax.microedition.media.control;

import javax.microedition.media.Control;

public interface ToneControl extends Control {

	byte VERSION = -2;
	byte TEMPO = -3;
	byte RESOLUTION = -4;
	byte SILENCE = -1;

	void setSequence(byte[] sequence);
}
