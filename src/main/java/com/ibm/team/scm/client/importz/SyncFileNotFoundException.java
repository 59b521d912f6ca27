/*
 * A FileNotFoundException subtype, built with or without a detail message, that callers can catch
 * apart from other missing-file errors.
 */
package com.ibm.team.scm.client.importz;

import java.io.FileNotFoundException;

public class SyncFileNotFoundException extends FileNotFoundException {
    static final long serialVersionUID = -2508051007500852928L;

    public SyncFileNotFoundException() {
    }

    public SyncFileNotFoundException(String message) {
        super(message);
    }
}
