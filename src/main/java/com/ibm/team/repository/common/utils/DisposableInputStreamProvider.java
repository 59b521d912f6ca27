package com.ibm.team.repository.common.utils;

import java.io.IOException;

/**
 * A stream provider that holds something (such as a temporary file) to be let go of when it is
 * no longer needed.
 */
public interface DisposableInputStreamProvider extends IInputStreamProvider {

	/**
	 * Lets go of what the provider holds; its streams cannot be had afterwards.
	 */
	void dispose() throws IOException;
}
