/*
 * A FileNotFoundException subtype adding no state, offering only the default and message
 * constructors.
 */
package com.ibm.team.scm.client.importz.internal;

import java.io.FileNotFoundException;

public class SyncFileNotFoundException extends FileNotFoundException {

	// Constants

	static final long serialVersionUID = -2508051007500852928L;

	// Constructors

	public SyncFileNotFoundException() {
		super();
	}

	public SyncFileNotFoundException(String message) {
		super(message);
	}

}
