/* Stands in for the handset: MMAPI's control interface. */
package javax.microedition.media;

public interface Control {
}
