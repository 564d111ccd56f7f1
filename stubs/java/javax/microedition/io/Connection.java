/* Stands in for the handset: the Generic Connection Framework's base interface. */
package javax.microedition.io;

import java.io.IOException;

public interface Connection {

	void close() throws IOException;
}
