package com.zenvario.media;

import com.ibm.oti.vm.VM;

import java.io.IOException;

import javax.microedition.media.control.ToneControl;

/**
 * This class builds a tone sequence of tone pairs, where both tones of a pair
 * share the same duration.
 */
public class DualTone
{
	int priority;
	int vibration;
	byte[] toneSequence;
	
	private static final byte VERSION = 1;
	private static final byte TEMPO = 60;
	private static final byte RESOLUTION = 96;
	private static final double SEMITONE_CONST = 17.31234049066755;
	
	static 
	{
		try 
		{
			VM.loadLibrary("j9sext21");	
		} catch (IOException e) 
		{
		}
	}
	
	/**
     * Constructs the <code>DualTone</code> object from data in the arrays provided
     * @param freq1 values for frequencies of the first tone of each pair
     * @param freq2 values for frequencies of the second tone of each pair
	 * @param duration values for the duration of each pair
	 * @param priority specifies priority value for the ToneSequence
     * @param vibrator specifies the vibration value for the ToneSequence		
	 */
	public DualTone(int freq1[], int freq2[], int duration[], int priority, int vibrator)
	{
		this.priority = priority;
		this.vibration = vibrator;
		// The array has 6 header bytes plus 4 per pair. freq2 and duration must be at least as
		// long as freq1, or indexing throws.
		this.toneSequence = new byte[(6+(freq1.length*4))];

		toneSequence[0] = ToneControl.VERSION;
		toneSequence[1] = VERSION;
		toneSequence[2] = ToneControl.TEMPO;
		toneSequence[3] = TEMPO;
		toneSequence[4] = ToneControl.RESOLUTION;
		toneSequence[5] = RESOLUTION;
		
		for (int i=0; i < freq1.length; i++)
		{
			// Each pair is two notes played one after the other, both with the pair's duration.
			toneSequence[(6+(i*4))] = 		convertToMIDINote(freq1[i]);
			toneSequence[(6+((i*4)+1))] = 	getDuration(duration[i]);
			toneSequence[(6+((i*4)+2))] = 	convertToMIDINote(freq2[i]);
			toneSequence[(6+((i*4)+3))] = 	getDuration(duration[i]);
		}
	}
	
	/**
     * Constructs the <code>DualTone</code> object with the given values.
     * @param freq1 value of frequency for the first tone
     * @param freq2 value of frequency for the second tone
     * @param duration value of time for which it needs to be played
     * @param priority specifies priority value for the Tone
	 * @param vibration specifies a vibration value for the Tone object
	 */
	public DualTone(int freq1, int freq2, int duration, int priority, int vibration)
	{
		this.priority = priority;
		this.vibration = vibration;
		
		byte dur = getDuration(duration);
		
		toneSequence = new byte[10];
		
		toneSequence[0] = ToneControl.VERSION;
		toneSequence[1] = VERSION;
		toneSequence[2] = ToneControl.TEMPO;
		toneSequence[3] = TEMPO;
		toneSequence[4] = ToneControl.RESOLUTION;
		toneSequence[5] = RESOLUTION;
		toneSequence[6] = convertToMIDINote(freq1);
		toneSequence[7] = dur;
		toneSequence[8] = convertToMIDINote(freq2);
		toneSequence[9] = dur;
	}
	
	private static byte getDuration(int dur)
	{
		// dur is in milliseconds. 4*TEMPO gives 240 beats per minute, so the result is ms*0.096:
		// 1000 ms gives 96. It is capped at 127, which about 1323 ms and longer all reach.
		return (byte) Math.min(Byte.MAX_VALUE, (dur * 4 * (TEMPO) * RESOLUTION) / 240000);
	}
	
	private static byte convertToMIDINote(int freq)
	{
		// MIDI note = 12*log2(f/8.176) rounded. SEMITONE_CONST is 12/ln 2, so log is the natural
		// log. For example, 440 Hz gives 69.
		return (byte) (SEMITONE_CONST * log(freq/8.176) + 0.5);
	}
	
	/**
	 * Provided by the j9sext21 library loaded in the static block.
	 */
	private static native double log(double x);
}
