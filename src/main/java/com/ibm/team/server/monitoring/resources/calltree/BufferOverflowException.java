/*
 * Unchecked exception that ByteBuffer throws when a write needs more bytes than remain after its
 * cursor.
 */
package com.ibm.team.server.monitoring.resources.calltree;

public class BufferOverflowException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public BufferOverflowException() {
		super();
	}

	public BufferOverflowException(String arg0) {
		super(arg0);
	}

	public BufferOverflowException(Throwable arg0) {
		super(arg0);
	}

	public BufferOverflowException(String arg0, Throwable arg1) {
		super(arg0, arg1);
	}

}
