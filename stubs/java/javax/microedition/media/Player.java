/* Stands in for the handset: MMAPI's player. */
package javax.microedition.media;

public interface Player {

	int UNREALIZED = 100;
	int REALIZED = 200;
	int PREFETCHED = 300;
	int STARTED = 400;
	int CLOSED = 0;

	void realize() throws MediaException;

	void start() throws MediaException;

	void stop() throws MediaException;

	void close();

	int getState();

	/** @param count how many times to play, -1 for ever; 0 and below -1 are refused */
	void setLoopCount(int count);

	/** In microseconds. */
	long getMediaTime();

	long setMediaTime(long now) throws MediaException;

	Control getControl(String controlType);

	void addPlayerListener(PlayerListener listener);
}
