/* Stands in for the handset: the J9 VM class of IBM's J9 MIDP. */
package com.ibm.oti.vm;

import java.io.IOException;

public final class VM {

	private VM() {
	}

	/** Loads a native library from java.library.path. */
	public static void loadLibrary(String name) throws IOException {
		try {
			java.lang.System.loadLibrary(name);
		} catch (UnsatisfiedLinkError e) {
			throw new IOException(e.getMessage());
		}
	}

	/**
	 * Whether the class that called the caller is on the boot class path. On the
	 * handset the platform and this library are, a MIDlet's classes are not.
	 */
	public static boolean callerIsBootstrap() {
		String caller = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE)
				.walk(frames -> frames.skip(2).findFirst()).map(f -> f.getDeclaringClass().getName()).orElse("");
		return caller.startsWith("com.ibm.") || caller.startsWith("com.zenvario.");
	}
}
