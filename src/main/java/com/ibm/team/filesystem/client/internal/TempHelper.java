package com.ibm.team.filesystem.client.internal;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Lets code that may not throw checked exceptions pass a failure on.
 */
public class TempHelper {

	/**
	 * A monitor for short calls whose progress nobody watches: it reports nothing.
	 */
	public static final IProgressMonitor MONITOR = new NullProgressMonitor();

	private TempHelper() {
	}

	/**
	 * Throws the given failure, wrapped in an unchecked exception if it is a checked one. Declared
	 * to return the exception so that callers can write <code>throw TempHelper.throwEx(e)</code>
	 * where the compiler needs to see that the code does not go on.
	 * 
	 * @return never returns
	 */
	public static RuntimeException throwEx(Throwable e) {
		if (e instanceof RuntimeException)
			throw (RuntimeException) e;
		if (e instanceof Error)
			throw (Error) e;
		throw new RuntimeException(e.getMessage(), e);
	}
}
