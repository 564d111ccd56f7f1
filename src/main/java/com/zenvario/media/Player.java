/*
 * Plays short clips, tone sequences and a looping background clip through MMAPI players, one sound
 * at a time, all from static state. play and playBackground first check pause state and priority.
 * The play methods call checkStatus to save and stop or close whatever is playing, then start the
 * new player; if that start fails, startException reads checkStatusFlag and savedState to bring
 * the old sound back. PlayerListenerHandler is registered on each new player and turns MMAPI
 * events into the application's PlayerListener codes by reading currentState, previousState and
 * the flags; on the last endOfMedia it restarts a background that was waiting under a foreground
 * sound. Methods set the state fields before starting or stopping a player, because the handler
 * reads them when the resulting event arrives, and internal restarts raise listenerOff so their
 * events are dropped.
 */
package com.zenvario.media;

import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;

/**
 * Every field and method is static, so the class acts as one shared audio channel: at most one
 * foreground sound (clip or tone) plays at a time, and one background clip may sit stopped beneath
 * it, waiting to resume.
 */
public class Player{
    /**
     * The application listener last passed to addPlayerListener; events reach it through the
     * handler in plh, which holds its own reference.
     */
    private static PlayerListener listener;
    
    /**
     * State codes stored in currentState and previousState; the listener handler reads the pair of
     * them to decide which notification an MMAPI event becomes.
     */
    private static final int NONE_PLAYED        = 0;
    private static final int CLIP_PLAYING       = 1;
    private static final int CLIP_PAUSED        = 2;
    private static final int BACKGROUND_PLAYING = 4;
    private static final int BACKGROUND_PAUSED  = 5;
    private static final int TONE_PLAYING       = 6;
    
    /**
     * currentState is what plays now and previousState what played before the last transition;
     * pause, resume and the play methods set previousState before changing currentState, and the
     * handler relies on that pair.
     */
    private static int     currentState;
    private static int     previousState;
    /**
     * Priority of the foreground sound now playing; play ignores a clip or tone with a lower
     * priority. Background playback and most resets set it to 0, so any foreground sound with a
     * non-negative priority passes the test.
     */
    private static int     currentPriority;
    /**
     * The foreground MMAPI player, clip or tone, that most notifications report as their source;
     * the background player is kept apart in pBackground.
     */
    private static javax.microedition.media.Player currentPlayed;
    
    /**
     * Loop counts as given to setLoopCount: -1 for endless, otherwise the caller's repeat plus
     * one.
     */
    private static int     clipRepeat;
    private static int     toneRepeat;
    private static int     backgroundRepeat;
    
    /**
     * Number of endOfMedia events counted for the current sound; the handler ends playback when
     * this reaches the matching repeat count, which never happens for -1 because counts start at 0
     * and only grow.
     */
    private static int clipLoopcount;
    private static int toneLoopcount;
    private static int backgroundLoopcount;
    /**
     * Records which kind of sound checkStatus saved before the newest foreground start: 0 none, 1
     * a stopped background, 2 a closed tone, 3 a closed clip. startException reads it to pick how
     * to restore.
     */
    private static int checkStatusFlag;
    
    /**
     * Snapshot taken before a sound is displaced: [0] previousState, [1] currentState, [2] repeat,
     * [3] loop count, and for a clip or tone [4] the priority; only the first two are filled when
     * nothing needed saving.
     */
    private static int[] savedState;
    private static Clip clipGlobal;
    private static DualTone dtGlobal;
    private static Clip bgClipGlobal;
    
    /**
     * Set when a sound is started, so the first "started" event for it is reported as STARTED; the
     * handler clears them once reported.
     */
    private static boolean clipStarted;
    private static boolean toneStarted;
    private static boolean backgroundStarted;
    /**
     * Mark a stop() issued on a paused player, so the handler turns the "stopped" event into
     * STOPPED instead of PAUSED.
     */
    private static boolean backgroundPauseStop;
    private static boolean clipPauseStop;
    private static boolean savedStarted;
    /**
     * While true, the handler drops every MMAPI event, so internal stops and restarts produce no
     * notifications.
     */
    private static boolean listenerOff;
    
    private static javax.microedition.media.Player pGlobal;
    private static javax.microedition.media.Player pBackground;
    
    /**
     * Media time of the displaced sound, used to restart it where it left off.
     */
    private static long savedMediaTime;
    private static javax.microedition.media.Player tGlobal;
    private static javax.microedition.media.control.ToneControl tControl;
    /**
     * Sounds pushed out by a newer one, kept so the handler can name them as the source of a
     * PREEMPTED notification and so startException can bring them back.
     */
    private static DualTone preemptedTone;
    private static Clip preemptedClip;
    private static Clip preemptedBackgroundClip;
    /**
     * backgroundInterrupted makes the next "stopped" event report the background as PAUSED;
     * backgroundExceptionFlag says a replaced background can be restored if the new one fails to
     * start.
     */
    private static boolean backgroundInterrupted;
    private static boolean backgroundExceptionFlag;
    private static PlayerListenerHandler plh;
    /**
     * Marks a background stopped under a foreground sound; endOfMedia, resume's failure path and
     * stop use it to restart or close that background.
     */
    private static boolean backgroundWaiting;

    
	/**
	 * Starts clip c as the foreground sound, repeating it repeat more times or endlessly for -1.
	 * The call does nothing while anything is paused or when c.priority is below the current
	 * priority, so a clip of equal priority replaces the one playing.
	 */
	public static void play(Clip c, int repeat) throws IllegalArgumentException
	{
		if(repeat < -1){throw(new IllegalArgumentException());}
        // This empty branch means a clip never interrupts a paused sound; while only a background
        // plays, currentPriority is 0.
        if((currentState == Player.CLIP_PAUSED || currentState == Player.BACKGROUND_PAUSED) || c.priority < Player.currentPriority){}
        else{
           // Must run before the fields below change: checkStatus snapshots the current state into
           // savedState, and startException needs that snapshot if the start fails.
           Player.checkStatus();
	       currentPriority = c.priority;
		   try 
           {
           	    // State changes before start() so that the "started" event, which the handler
           	    // reads against these fields, sees the new pair.
           	    previousState = currentState;
           	    currentState = Player.CLIP_PLAYING;
		        clipGlobal = c;
		        pGlobal = clipGlobal.getPlayer();
		        clipRepeat = repeat;
                
		        // MMAPI's setLoopCount rejects 0, so a repeat count n becomes n+1 plays: repeat 0
		        // gives 1, repeat 2 gives 3, and -1 stays as endless looping.
		        if(clipRepeat > -1){clipRepeat++;}
                
		        pGlobal.setLoopCount(clipRepeat);// must translate the default values
		        
                // Without an application listener, the handler wraps the shared no-op listener, so
                // events are still translated but go nowhere.
                if(plh == null)
                {
                    plh = new PlayerListenerHandler(InternalPlayerListenerHandler.getInternalPlayerListenerHandler());
                }
                // The handler registers itself on each new player; players registered earlier keep
                // the handler they were given even if addPlayerListener later replaces plh.
                plh.addListener(pGlobal);
		        // Counting from 0 lets the endOfMedia handler compare the count against clipRepeat
		        // directly.
		        clipLoopcount = 0;
                clipStarted = true;
		        currentPlayed = pGlobal;
		        currentPlayed.start();
		        Vibrator.vibrate(clipGlobal.vibration);
                // checkStatus stopped the background with listenerOff set, so its real "stopped"
                // event was dropped; this synthetic event, seen with backgroundInterrupted true,
                // makes the handler report the background as PAUSED and clear the flag.
                if(backgroundInterrupted)
                {
                    if(plh != null)
                    {
                        plh.playerUpdate(pBackground,"stopped",pBackground);
                    }
                }
            } 
            catch (MediaException m) 
            {
            m.printStackTrace();
            // startException reports AUDIO_DEVICE_UNAVAILABLE and restores whatever checkStatus
            // saved.
            startException("clip");
            }
		 }
	   }
	
	public static void play(DualTone t, int repeat) throws IllegalArgumentException
	{
		if(repeat < -1){throw(new IllegalArgumentException());}
		
        if((currentState == Player.CLIP_PAUSED || currentState == Player.BACKGROUND_PAUSED) || t.priority < Player.currentPriority){}	    
        else{
            currentPriority = t.priority;
            Player.checkStatus();
            try 
            {
               dtGlobal = t;
               // The player is realized so getControl can return the ToneControl, and the sequence
               // is set before the player is prefetched or started, as ToneControl requires.
               tGlobal = Manager.createPlayer("device://tone");
               tGlobal.realize();
               tControl = ((javax.microedition.media.control.ToneControl)(tGlobal.getControl ("ToneControl")));
               tControl.setSequence(dtGlobal.toneSequence);
            
               toneRepeat = repeat;
            
               // Same translation as for clips: repeat 1 gives a loop count of 2.
               if(toneRepeat > -1){toneRepeat++;}
               tGlobal.setLoopCount(toneRepeat);
               
                if(plh == null)
                {
                    plh = new PlayerListenerHandler(InternalPlayerListenerHandler.getInternalPlayerListenerHandler());
                }
                plh.addListener(tGlobal);
 
               toneLoopcount = 0;
               currentPlayed = tGlobal;
               previousState = currentState;
               currentState = Player.TONE_PLAYING;
               toneStarted = true;
               currentPlayed.start();
               Vibrator.vibrate(t.vibration);
               
                if(backgroundInterrupted)
                {
                  if(plh != null)
                  {
                     plh.playerUpdate(pBackground,"stopped",pBackground);
                  } 
                }
            } 
            catch (IOException e) 
            { 
            e.printStackTrace();
            startException("tone");
            } 
            catch (MediaException m)
            {
            m.printStackTrace();
            startException("tone");
            
            } 
            catch (Exception e)
            {
                toneStarted = false;
                e.printStackTrace();
            }
        }
    }

	/**
	 * Starts clip c as the background sound; the call does nothing while a clip or tone plays or
	 * anything is paused. Its priority is not checked, and currentPriority drops to 0.
	 */
	public static void playBackground(Clip c, int repeat) throws IllegalArgumentException
	{
		if(repeat < -1){throw(new IllegalArgumentException());}
		
        if((currentState == Player.CLIP_PLAYING || currentState == Player.TONE_PLAYING)||(currentState == Player.CLIP_PAUSED|| currentState == Player.BACKGROUND_PAUSED)){}
		else
		{
     	  // Keeps previousState from before this call for the failure path when there is no older
     	  // background.
     	  int psCopy = 0;
          // A background replacing another: the old one's position and counts are saved and its
          // player closed. The handler later reports it as PREEMPTED through
          // preemptedBackgroundClip, when the new one's "started" event arrives with both states
          // BACKGROUND_PLAYING.
          if(currentState == Player.BACKGROUND_PLAYING)
          {
            savedState = new int[4];
            savedMediaTime = pBackground.getMediaTime();
            savedState[0] = previousState;
			savedState[1] = currentState;
        	savedState[2] = backgroundRepeat;
        	savedState[3] = backgroundLoopcount;
        	// Tells the failure path below that there is an older background to bring back.
        	backgroundExceptionFlag = true;
            savedStarted = clipStarted; 
            preemptedBackgroundClip = bgClipGlobal;
            pBackground.close();
          } 
            try {
                psCopy = previousState;
            	previousState = currentState;
            	currentState = Player.BACKGROUND_PLAYING;
            
            	bgClipGlobal = c;
            	pBackground = bgClipGlobal.getPlayer();
            	backgroundRepeat = repeat;
            	if(backgroundRepeat > -1){backgroundRepeat++;}
            
            	pBackground.setLoopCount(backgroundRepeat);
            	if(plh == null)
                {
                    plh = new PlayerListenerHandler(InternalPlayerListenerHandler.getInternalPlayerListenerHandler());
                }
                plh.addListener(pBackground);
             
            	// Background sounds carry no priority of their own.
            	currentPriority = 0;
            	backgroundLoopcount = 0;
            	backgroundStarted = true;
            	pBackground.start();
            	Vibrator.vibrate(bgClipGlobal.vibration);
            	
            } catch (MediaException e) {
            	e.printStackTrace();
                // Synthetic event; because currentState is already BACKGROUND_PLAYING, the handler
                // reports it as AUDIO_DEVICE_UNAVAILABLE with pBackground as source.
                if(plh != null)
                {
                    plh.playerUpdate(pBackground,"AUDIO_DEVICE_UNAVAILABLE",pBackground);
                }
            	// Brings back the replaced background from savedState, resuming at savedMediaTime
            	// with only the loops it had left.
            	if(backgroundExceptionFlag)
            	{
            		try 
            		{	backgroundExceptionFlag = false;
            			previousState = savedState[0];
        				currentState = savedState[1];
            			backgroundRepeat = savedState[2];
                        backgroundLoopcount = savedState[3];
            			backgroundStarted = savedStarted;
                        currentPriority = 0;
                        bgClipGlobal = preemptedBackgroundClip;
                        pBackground = bgClipGlobal.getPlayer();
                        if(plh != null)
                        {
                            plh.addListener(pBackground);
                        }
                      
                        // The player is realized first so that setMediaTime can be applied.
                        pBackground.realize();
                        pBackground.setMediaTime(savedMediaTime);
                        
                        if(backgroundRepeat == -1)
                        {
                            pBackground.setLoopCount(backgroundRepeat);
                        }
                        else
                        {
                            // Remaining loops: with backgroundRepeat 3 and backgroundLoopcount 1
                            // the restored player loops 2 more times, and since the count resumes
                            // from 1 the handler still ends it at 3.
                            pBackground.setLoopCount(backgroundRepeat - backgroundLoopcount);
                        }
                        // The listener is switched off before start, so this restart is not
                        // reported as a new STARTED or PREEMPTED.
                        listenerOff = true; 
                        pBackground.start();
                        // busy-wait so the listener ignores the events of this restart
                        for(int i = 0;i<1000000;i++);
                        listenerOff = false;
            			return;
            		}
            		catch (MediaException m){
            			m.printStackTrace();
                        if(plh != null)
                        {
                            plh.playerUpdate(pBackground,"AUDIO_DEVICE_UNAVAILABLE",pBackground);
                        }
                        // If the old background can't restart either, stop() resets every field to
                        // idle.
                        stop();
                    }
                }
                else{	
                    // No older background: roll back to the state from before the call.
                    previousState = psCopy;
                    currentState = Player.NONE_PLAYED;
            		bgClipGlobal = null;
            		pBackground = null;
                    backgroundRepeat = 0;
            		backgroundLoopcount = 0;
            	}
              }
            }
	}

	/**
	 * Pauses a playing clip or background by stopping its player; a tone and any other state are
	 * left alone. The paused state is written before stop() so that the "stopped" event finds
	 * X_PLAYING before and X_PAUSED now, the pair the handler reports as PAUSED.
	 */
	public static void pause() {
		if(currentState == Player.CLIP_PLAYING || currentState == Player.BACKGROUND_PLAYING){
			// Kept so a failed stop can put both state fields back as they were.
			int previousStatePrivate = previousState;
			previousState = currentState;
			if(currentState == Player.CLIP_PLAYING){
				currentState = Player.CLIP_PAUSED;
				try {	
					currentPlayed.stop();	    
				} catch (MediaException m) {
					m.printStackTrace();
					currentState = Player.CLIP_PLAYING;
					previousState = previousStatePrivate;
				}
			}
			else{
				currentState = Player.BACKGROUND_PAUSED;
				try {
					pBackground.stop();
				} catch (MediaException m) {
					m.printStackTrace();
					currentState = Player.BACKGROUND_PLAYING;
					previousState = previousStatePrivate;
				}
			}
		}
	}
	
	/**
	 * Restarts a paused clip or background. The loop body runs once, since every path ends in
	 * break. The new pair, X_PAUSED before and X_PLAYING now, is what the handler reports as
	 * RESUME.
	 */
	public static void resume()  {
        if((currentState == Player.CLIP_PAUSED || currentState == Player.BACKGROUND_PAUSED)) 
		while(true){
			previousState = currentState;
			if(currentState == Player.CLIP_PAUSED){
				currentState = Player.CLIP_PLAYING;
				currentPlayed = pGlobal;
                try {
					currentPlayed.start();
				} catch (MediaException e) {
					e.printStackTrace();
                    // The failure is reported while currentState still says CLIP_PLAYING, so the
                    // handler forwards it with the clip player as source. Then the clip is
                    // cleared, and a background waiting beneath it is restarted; its "started"
                    // event is reported as RESUME through backgroundWaiting.
                    if(plh != null && currentPlayed != null)
                    {
                        plh.playerUpdate(currentPlayed,"AUDIO_DEVICE_UNAVAILABLE",currentPlayed);
                    }
                
                    currentState = Player.NONE_PLAYED;
                    currentPriority = 0;
                    clipRepeat = 0;
                    clipLoopcount = 0;
                    clipGlobal = null;
                    pGlobal = null;
                    clipStarted = false;
                    currentPlayed = null;
                    if(backgroundWaiting)
                    {
                        currentState = Player.BACKGROUND_PLAYING;
                        try
                        {
                            pBackground.start();
                        }
                        catch (MediaException f)
                        {
                        
                            // If the background also fails to start, it is dropped and the state
                            // goes idle.
                            currentState = Player.NONE_PLAYED;
                            bgClipGlobal = null;
                            pBackground = null;
                            backgroundRepeat = 0;
                            currentPriority = 0;
                            backgroundStarted = false;
                            backgroundWaiting = false;
                            backgroundInterrupted = false;
                        }
                    }
               break;
				}
                      
               break;
			}
			else{
				// The paused sound is the background.
				currentState = Player.BACKGROUND_PLAYING;
				try {
					pBackground.start();
                    
				} catch (MediaException e) {
					e.printStackTrace();
                    if(plh != null)
                    {
                        plh.playerUpdate(pBackground,"AUDIO_DEVICE_UNAVAILABLE",pBackground);
                    }
                      
                    currentState = Player.NONE_PLAYED;
                    bgClipGlobal = null;
                    pBackground = null;
                    backgroundRepeat = 0;
                    currentPriority = 0;
                    backgroundStarted = false;
                    backgroundWaiting = false;
                    backgroundInterrupted = false;
						break;
					}
                  break;
              }
          }
	}
	
	/**
	 * Stops and closes whatever foreground and background players exist, then resets every field
	 * to idle. The call does nothing only when both currentState and previousState are
	 * NONE_PLAYED.
	 */
	public static void stop() {
        if((currentState == Player.NONE_PLAYED && previousState == Player.NONE_PLAYED)){}
		else{
            // A tone can't be paused, so the only paused foreground state is a clip's.
            if(currentState == Player.CLIP_PLAYING || currentState == Player.TONE_PLAYING || currentState == Player.CLIP_PAUSED)
            {
                try {	
                    // For a paused clip the handler gets a synthetic "stopped" with clipPauseStop
                    // set, which it reports as STOPPED instead of PAUSED.
                    if(currentState == Player.CLIP_PAUSED)
                    {
                        clipPauseStop = true;
                        if(plh != null)
                        {
                            if(currentPlayed != null)
                            {
                                plh.playerUpdate(currentPlayed,"stopped",currentPlayed);
                            }
                        }
                    }
                    currentPlayed.stop();	    
                    currentPlayed.close();	   	     
                } catch (MediaException m1) {
                    m1.printStackTrace();
                } catch(java.lang.IllegalArgumentException j){j.printStackTrace();}
            }
                
            // backgroundWaiting covers a background stopped under a foreground sound, which
            // currentState doesn't show.
            if((currentState == Player.BACKGROUND_PLAYING)||(currentState == Player.BACKGROUND_PAUSED)||backgroundWaiting){
                try {
                    pBackground.stop();
                    pBackground.close();
                    // Same for a paused background; the handler clears backgroundPauseStop after
                    // reporting STOPPED.
                    if(currentState == Player.BACKGROUND_PAUSED)
                    {
                        backgroundPauseStop = true;
                        if(plh != null)
                        {
                            plh.playerUpdate(pBackground,"stopped",pBackground);
                        }
                    }
                
                } catch (MediaException m2) {
                    m2.printStackTrace();    
                }
                catch(java.lang.IllegalArgumentException j2){j2.printStackTrace();}
            }
            
            // The reset runs even when a stop or close above threw.
            currentPlayed = null;
            pBackground = null;
            pGlobal = null;
            tGlobal = null;
            tControl = null;
            clipGlobal = null;
            dtGlobal = null;
            preemptedTone = null;
            preemptedClip = null;
            preemptedBackgroundClip = null;
            backgroundExceptionFlag = false;
            bgClipGlobal = null;
            backgroundInterrupted = false;
            clipStarted = false;
            toneStarted = false;
            backgroundStarted = false;
            backgroundPauseStop = false;
            clipPauseStop = false;
            savedStarted = false;
            listenerOff = false;
            savedMediaTime = 0;
            currentState = Player.NONE_PLAYED;
            previousState = 0;
            clipRepeat = 0;
            toneRepeat = 0;
            savedState = null;
            backgroundRepeat = 0;
            currentPriority = 0;
            clipLoopcount = 0;
            toneLoopcount = 0;
            backgroundLoopcount = 0;
            checkStatusFlag = 0;
            backgroundWaiting = false;
      }
	}
    
    /**
     * Called by both play methods before a new foreground sound takes over. A playing background
     * is only stopped, so it keeps its player and position, and it is marked to resume later. A
     * playing tone or clip is closed after its media time, counts and priority are recorded.
     * checkStatusFlag records which case applied, and savedState is assigned on every path.
     */
    private static void checkStatus()
    {
        if(currentState == Player.BACKGROUND_PLAYING || currentState == Player.CLIP_PLAYING || currentState == Player.TONE_PLAYING)
        {
            if(currentState == Player.BACKGROUND_PLAYING)
            {
                checkStatusFlag = 1;
                // backgroundInterrupted makes the play method's later synthetic "stopped" event
                // report this background as PAUSED.
                backgroundWaiting = true;
                backgroundInterrupted = true;
                savedState = new int[4];
                savedState[0] = previousState;
                savedState[1] = currentState;
                savedState[2] = backgroundRepeat;
                savedState[3] = backgroundLoopcount;
                savedStarted = backgroundStarted; 
                try{
                    listenerOff = true;   
			        pBackground.stop();
                    // busy-wait so the listener ignores the events of this stop
                    for(int i = 0;i<1000000;i++);
                    listenerOff = false;
                }catch (MediaException e) 
                {
                 // If stopping fails, the background is dropped rather than kept waiting.
                 e.printStackTrace();
                 pBackground = null;
                 backgroundWaiting = false;
                 backgroundInterrupted = false;
                 backgroundStarted = false;
                 bgClipGlobal = null;
                 pBackground = null;
                 backgroundRepeat = 0;
                 backgroundLoopcount = 0;
                }
            }
            else if(currentState == Player.TONE_PLAYING && currentPlayed != null)
            {
                checkStatusFlag = 2;
                savedState = new int[5];
			    // Media time is read before close, since a closed player can no longer be queried.
			    savedMediaTime = currentPlayed.getMediaTime();
                savedState[0] = previousState;
			    savedState[1] = currentState;
        	    savedState[2] = toneRepeat;
        	    savedState[3] = toneLoopcount;
        	    savedState[4] = currentPriority;
                savedStarted = toneStarted; 
			    // The tone player is closed rather than stopped, so startException has to build a
			    // new one to restore it.
			    currentPlayed.close();
                preemptedTone = dtGlobal;
                toneRepeat = 0;
                toneLoopcount = 0;
            }
            else if(currentState == Player.CLIP_PLAYING && currentPlayed != null)
            {   checkStatusFlag = 3;
                savedState = new int[5];
			    savedMediaTime = currentPlayed.getMediaTime();
                savedState[0] = previousState;
			    savedState[1] = currentState;
        	    savedState[2] = clipRepeat;
        	    savedState[3] = clipLoopcount;
        	    savedState[4] = currentPriority;
                savedStarted = clipStarted; 
			    currentPlayed.close();
                // Restoring goes through preemptedClip.getPlayer(), and the handler makes the same
                // call for the PREEMPTED source.
                preemptedClip = clipGlobal;
                clipRepeat = 0;
                clipLoopcount = 0;
            }
            else
            {
                // Reached when the state is a tone or clip but currentPlayed is null; only the two
                // state fields are kept.
                checkStatusFlag = 0;
                savedState = new int[2];
                savedState[0] = previousState;
			    savedState[1] = currentState;	
            }
        }
        else
        {
            // Nothing playing: flag 0, and startException will just put the two state fields back.
            checkStatusFlag = 0;
            savedState = new int[2];
            savedState[0] = previousState;
			savedState[1] = currentState;
        }
    }
    
    /**
     * Recovers from a failed clip or tone start. It reports AUDIO_DEVICE_UNAVAILABLE and clears
     * the fields of the kind that failed. Then it restores whatever checkStatus saved, as selected
     * by checkStatusFlag, so it relies on savedState from the checkStatus call made just before.
     */
    private static void startException(String kind)
    {
        if(plh != null && currentPlayed != null)
        {
            plh.playerUpdate(currentPlayed,"AUDIO_DEVICE_UNAVAILABLE",currentPlayed);
        }
        // == compares references; both callers pass the literal "clip" or "tone", and equal string
        // literals are the same interned object, so "clip" selects this branch.
        if(kind == "clip")
        {   clipRepeat = 0;
            clipLoopcount = 0;
            clipGlobal = null;
            pGlobal = null;
            clipStarted = false;
        }
        else
        {   toneRepeat = 0;
            toneLoopcount = 0;
            dtGlobal = null;
            tGlobal = null;
            toneStarted = false;
        }
        // Flag 0: nothing was displaced, so only the two state fields and the priority go back.
        if(checkStatusFlag == 0)
        {
            previousState = savedState[0];
			currentState = savedState[1];
            currentPriority = 0;
            currentPlayed = null;
        }
        else if(checkStatusFlag == 1)
        {
            // Flag 1: the background was only stopped, so the same player restarts from where it
            // stopped, with loop count backgroundRepeat, and is no longer waiting or interrupted.
            try
            {
                previousState = savedState[0];
			    currentState = savedState[1];
    		    backgroundRepeat = savedState[2];
                backgroundLoopcount = savedState[3];
            	backgroundStarted = savedStarted;
                currentPriority = 0;
                backgroundWaiting = false;
                backgroundInterrupted = false;
                pBackground.setLoopCount(backgroundRepeat);
                listenerOff = true;
                pBackground.start();
                // busy-wait so the listener ignores the events of this restart
                for(int i = 0;i<1000000;i++);
                listenerOff = false;
            }catch (MediaException e) 
            {
                e.printStackTrace();
                if(plh != null)
                {
                    plh.playerUpdate(pBackground,"AUDIO_DEVICE_UNAVAILABLE",pBackground);
                }
                  stop();
            }
        }
        else if(checkStatusFlag == 2)
        {
		    // Flag 2: the tone player was closed, so a new one is built with the displaced tone's
		    // sequence, moved to savedMediaTime and given the loops it had left. For example,
		    // toneRepeat 4 and toneLoopcount 1 give setLoopCount(3), and since the count resumes
		    // at 1 the fourth endOfMedia ends it.
		    try
		    {
			    previousState = savedState[0];
			    currentState = savedState[1];
            	toneRepeat = savedState[2];
        	    toneLoopcount = savedState[3];
        	    currentPriority = savedState[4];
                toneStarted = savedStarted; 
                dtGlobal = preemptedTone;
                tGlobal = Manager.createPlayer("device://tone");
                tGlobal.realize();
                tControl = ((javax.microedition.media.control.ToneControl)(tGlobal.getControl ("ToneControl")));
                tControl.setSequence(dtGlobal.toneSequence);
            
                currentPlayed = tGlobal;
                if(plh != null)
                {
                    plh.addListener(currentPlayed);
                }
                          
			    currentPlayed.realize();
			    currentPlayed.setMediaTime(savedMediaTime);
		        currentPlayed.setLoopCount(toneRepeat == -1 ? toneRepeat : toneRepeat - toneLoopcount);
                listenerOff = true;
			    currentPlayed.start();
                // busy-wait so the listener ignores the events of this restart
                for(int i = 0;i<1000000;i++);
                listenerOff = false;
		    }
            catch (MediaException e) 
            {
                e.printStackTrace();
                if(plh != null && currentPlayed != null)
                {
                    plh.playerUpdate(currentPlayed,"AUDIO_DEVICE_UNAVAILABLE",currentPlayed);
                }
                
                // When the restore fails there is nothing left to keep, so stop() resets
                // everything to idle.
                stop();
            }
            catch (IOException e) 
            {
             e.printStackTrace();
             if(plh != null && currentPlayed != null)
             {   
                 plh.playerUpdate(currentPlayed,"AUDIO_DEVICE_UNAVAILABLE",currentPlayed);
             }
          
        	 stop();
            }
		}
        else if(checkStatusFlag == 3)
        {
            // Flag 3: same as the tone case, but the clip player comes from
            // preemptedClip.getPlayer().
            try
            {
                previousState = savedState[0];
			    currentState = savedState[1];
                clipRepeat = savedState[2];
                clipLoopcount = savedState[3];
                currentPriority = savedState[4];
                clipStarted = savedStarted; 
                clipGlobal = preemptedClip;
			    pGlobal = clipGlobal.getPlayer();
                currentPlayed = pGlobal;
			    if(plh != null)
                {
                    plh.addListener(currentPlayed);
                }
                         
                currentPlayed.realize();
			    currentPlayed.setMediaTime(savedMediaTime);
		        currentPlayed.setLoopCount(clipRepeat == -1 ? clipRepeat : clipRepeat - clipLoopcount);
                listenerOff = true;
			    currentPlayed.start();
                // busy-wait so the listener ignores the events of this restart
                for(int i = 0;i<1000000;i++);
                listenerOff = false;
            }catch (MediaException e) 
            {
                e.printStackTrace();
                if(plh != null && currentPlayed != null)
                {
                    plh.playerUpdate(currentPlayed,"AUDIO_DEVICE_UNAVAILABLE",currentPlayed);
                }                    
                stop();
            }
        }
    }
    
    
   /**
    * Replaces plh with a new handler for the given listener. Only players registered after this
    * call deliver events to it; players started earlier keep sending to the old handler.
    */
   public static void addPlayerListener(PlayerListener listener)
    {
        Player.listener = listener;
        plh = new PlayerListenerHandler(Player.listener); 
    }
    
    
    /**
     * No-op listener kept as a single shared instance; the handler wraps it when no application
     * listener was registered, so translated notifications are discarded.
     */
    private static class InternalPlayerListenerHandler implements PlayerListener
    {
        private static InternalPlayerListenerHandler internalPlayerListenerHandler = null;
        
        public void playerUpdate(int state, Object source)
        { 
        }
        
        /**
         * Created on first use; later calls return the same instance.
         */
        public static InternalPlayerListenerHandler getInternalPlayerListenerHandler()
        {
        if(internalPlayerListenerHandler == null)
        {
          internalPlayerListenerHandler = new InternalPlayerListenerHandler();
        }
        return internalPlayerListenerHandler;
       }

       InternalPlayerListenerHandler(){}
       
  }
  /**
   * Receives MMAPI events from every registered player and translates them into the application's
   * PlayerListener codes, based on currentState, previousState and the flags. The class's own
   * methods also call playerUpdate directly with synthetic "stopped" and
   * "AUDIO_DEVICE_UNAVAILABLE" events, so failures and internal transitions reach the listener
   * through the same rules.
   */
  private static class PlayerListenerHandler implements javax.microedition.media.PlayerListener
  {
      private PlayerListener plistener;
      PlayerListenerHandler(PlayerListener plistener)
      {
          this.plistener = plistener;
      
      }
      private void addListener(javax.microedition.media.Player player)
      {
         player.addPlayerListener(this);
      }
      
      /**
       * Events are matched with equals against strings that equal MMAPI's event constants, and the
       * same test accepts the literals passed by synthetic calls. The source handed to the
       * listener comes from the state fields, not from the player argument.
       */
      public void playerUpdate(javax.microedition.media.Player player, String event, Object eventData) 
      { 
         if(!listenerOff)
         {
          if("stopped".equals(event))
          {
              // First rule: a stop caused by pause() (the paused pair, no stop-while-paused flag)
              // is reported as PAUSED.
              if((previousState == Player.CLIP_PLAYING && currentState == Player.CLIP_PAUSED && !clipPauseStop)||(previousState == Player.BACKGROUND_PLAYING && currentState == Player.BACKGROUND_PAUSED && !backgroundPauseStop))
              {
                  if(currentState == Player.CLIP_PAUSED)
                  {
                      plistener.playerUpdate(PlayerListener.PAUSED,currentPlayed);
                  }
                  else if(currentState == Player.BACKGROUND_PAUSED)
                  {
                      plistener.playerUpdate(PlayerListener.PAUSED,pBackground);
                  }
              }
              else if(backgroundInterrupted)
              {
                  plistener.playerUpdate(PlayerListener.PAUSED,pBackground);
                  backgroundInterrupted = false;
              }
              else if((currentState == Player.BACKGROUND_PLAYING)||(currentState == Player.BACKGROUND_PAUSED && backgroundPauseStop))
              {
                  backgroundPauseStop = false;
                  plistener.playerUpdate(PlayerListener.STOPPED,pBackground);
              }
              else if((currentState == Player.TONE_PLAYING||currentState == Player.CLIP_PLAYING)||(currentState == Player.CLIP_PAUSED && clipPauseStop))
              {
                  clipPauseStop = false;
                  plistener.playerUpdate(PlayerListener.STOPPED,currentPlayed);
              }
              else
              {
                  plistener.playerUpdate(PlayerListener.STOPPED,currentPlayed);
               }
              
            }
            else if("started".equals(event))
            {
                 // A transition made by resume(), X_PAUSED then X_PLAYING, is reported as RESUME.
                 if((previousState == Player.CLIP_PAUSED && currentState == Player.CLIP_PLAYING)||(previousState == Player.BACKGROUND_PAUSED && currentState == Player.BACKGROUND_PLAYING))
                   {
                      if(currentState == Player.CLIP_PLAYING)
                      {
                          plistener.playerUpdate(PlayerListener.RESUME,currentPlayed);
                      }
                      else if(currentState == Player.BACKGROUND_PLAYING)
                      {
                          plistener.playerUpdate(PlayerListener.RESUME,pBackground);
                      }
                  }
                 else if(!(((previousState == Player.CLIP_PLAYING || previousState == Player.TONE_PLAYING )&&(currentState == Player.CLIP_PLAYING || currentState == Player.TONE_PLAYING ))||(currentState == Player.BACKGROUND_PLAYING && previousState == Player.BACKGROUND_PLAYING)))
                 {
                    // A waiting background that restarts is reported as RESUME, not STARTED, and
                    // is no longer marked as waiting.
                    if(currentState == Player.BACKGROUND_PLAYING && backgroundWaiting)
                    {
                        backgroundWaiting = false;
                        plistener.playerUpdate(PlayerListener.RESUME,pBackground);
                    }
                    else if(currentState == Player.BACKGROUND_PLAYING && backgroundStarted)
                    {
                        backgroundStarted = false;
                        plistener.playerUpdate(PlayerListener.STARTED,pBackground);
                    }
                    else if((currentState == Player.TONE_PLAYING && toneStarted)||(currentState == Player.CLIP_PLAYING && clipStarted))
                    {
                        // Both foreground flags are cleared together, since only one foreground
                        // sound plays at a time.
                        toneStarted = false;
                        clipStarted = false;
                        plistener.playerUpdate(PlayerListener.STARTED,currentPlayed);
                     }
                 }
                 else if(previousState == Player.CLIP_PLAYING)
                 {
                  // A foreground sound replaced a clip: the displaced clip is reported as
                  // PREEMPTED, then the new sound as STARTED.
                  plistener.playerUpdate(PlayerListener.PREEMPTED,preemptedClip.getPlayer());
                  plistener.playerUpdate(PlayerListener.STARTED,currentPlayed);
                 }
                 else if(previousState == Player.TONE_PLAYING)
                 {
                 try
                 {
                 // checkStatus closed the displaced tone's player, so a new realized tone player
                 // loaded with its sequence is built and passed as the PREEMPTED source; if
                 // building it fails, only STARTED is sent.
                 javax.microedition.media.Player player1 = javax.microedition.media.Manager.createPlayer("device://tone");
                 player1.realize();
                 javax.microedition.media.control.ToneControl tControl1 =((javax.microedition.media.control.ToneControl)(player1.getControl ("ToneControl")));
                 tControl1.setSequence(preemptedTone.toneSequence);
                 plistener.playerUpdate(PlayerListener.PREEMPTED,player1);
                 }
                 catch (MediaException m) 
                 {
                    m.printStackTrace();
                 }
                 catch (IOException e) 
                 { e.printStackTrace(); } 
                  plistener.playerUpdate(PlayerListener.STARTED,currentPlayed);
                 }
                
                 else
                 {
                  // Background replaced background, from playBackground.
                  plistener.playerUpdate(PlayerListener.PREEMPTED,preemptedBackgroundClip.getPlayer());
                  plistener.playerUpdate(PlayerListener.STARTED,pBackground);
                 }
            } 
            else if("error".equals(event))
            {
                // Errors are forwarded as ERROR with the background or the foreground player as
                // source; in any other state they are dropped.
                if(currentState == Player.BACKGROUND_PLAYING)
                {
                    plistener.playerUpdate(PlayerListener.ERROR,pBackground);
                }
                else if(currentState == Player.TONE_PLAYING || currentState == Player.CLIP_PLAYING)
                {
                    plistener.playerUpdate(PlayerListener.ERROR,currentPlayed);
                }
		    } 
            else if("endOfMedia".equals(event))
            {
 			    // Each endOfMedia event adds one to the count for the current sound, and playback
 			    // ends when the count equals the stored repeat count. For repeat 1 the count is 2:
 			    // the first event gives 1 and nothing happens, the second gives 2 and END_OF_DATA
 			    // is sent.
 			    if(currentState == Player.CLIP_PLAYING)
                {
 				      clipLoopcount++;
				     if(clipLoopcount == clipRepeat)
				     {
   					     plistener.playerUpdate(PlayerListener.END_OF_DATA,currentPlayed);
						 currentPriority = 0;
						 clipRepeat = 0;
						 clipLoopcount = 0;

						 currentPlayed.close();	
						 previousState = currentState;
                              
                         // A background stopped under this clip is restarted; previousState is
                         // CLIP_PLAYING, so its "started" event reaches the backgroundWaiting rule
                         // and is reported as RESUME.
                         if(backgroundWaiting)
                         {
                             currentState = Player.BACKGROUND_PLAYING;
                              try
                              {
                                  pBackground.start();
                              }catch (MediaException e) 
                            {
                              e.printStackTrace();
                              if(plh != null)
                              {
                                  plh.playerUpdate(pBackground,"AUDIO_DEVICE_UNAVAILABLE",pBackground);
                              }
                             currentState = Player.NONE_PLAYED;
                             bgClipGlobal = null;
                             pBackground = null;
                             backgroundRepeat = 0;
                             currentPriority = 0;
                             backgroundStarted = false;
                             backgroundWaiting = false;
                             backgroundInterrupted = false;
                            }
                          }
                          else
                          {
                              currentState = Player.NONE_PLAYED;
                          }
                       }
                   }
                  else if(currentState == Player.BACKGROUND_PLAYING)
                  {
				      // A finished background goes idle, since nothing waits beneath a background.
				      backgroundLoopcount++;
				      if(backgroundLoopcount == backgroundRepeat)
				      {
    					  plistener.playerUpdate(PlayerListener.END_OF_DATA,pBackground);
						  currentPriority = 0;
						  backgroundRepeat = 0;
						  backgroundLoopcount = 0;

						  pBackground.close();	
						  previousState = currentState;
                          currentState = Player.NONE_PLAYED;
                     }
                }
                else if(currentState == Player.TONE_PLAYING)
                {
 				     // A tone follows the same rules as a clip, including restarting a waiting
 				     // background.
 				     toneLoopcount++;
				     if(toneLoopcount == toneRepeat)
				     {
					     plistener.playerUpdate(PlayerListener.END_OF_DATA,currentPlayed);
						 currentPriority = 0;
						 toneRepeat = 0;
						 toneLoopcount = 0;

						 currentPlayed.close();	
						 previousState = currentState;
                              
                         if(backgroundWaiting)
                         {
                             currentState = Player.BACKGROUND_PLAYING;
                              try
                              {
                                  pBackground.start();
                              }catch (MediaException e) 
                            {
                              e.printStackTrace();
                              if(plh != null)
                              {
                                  plh.playerUpdate(pBackground,"AUDIO_DEVICE_UNAVAILABLE",pBackground);
                              }
                             currentState = Player.NONE_PLAYED;
                             bgClipGlobal = null;
                             pBackground = null;
                             backgroundRepeat = 0;
                             currentPriority = 0;
                             backgroundStarted = false;
                             backgroundWaiting = false;
                             backgroundInterrupted = false;
                            }
                          }
                          else
                          {
                              currentState = Player.NONE_PLAYED;
                          }
                       }
                    }
                  }
                  else if("AUDIO_DEVICE_UNAVAILABLE".equals(event))
                  {
                    // The class's own failure paths send this event while currentState still names
                    // the sound that failed, so it is forwarded with that sound's player as
                    // source.
                    if(currentState == Player.BACKGROUND_PLAYING)
                    {
                        plistener.playerUpdate(PlayerListener.AUDIO_DEVICE_UNAVAILABLE,pBackground);
                    }
                    else if(currentState == Player.TONE_PLAYING || currentState == Player.CLIP_PLAYING)
                    {
                        plistener.playerUpdate(PlayerListener.AUDIO_DEVICE_UNAVAILABLE,currentPlayed);
                    }
                }
        }							
      }
    }
}
