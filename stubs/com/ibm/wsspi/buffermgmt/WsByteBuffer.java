// Stand-in for the application server's buffer management SPI com.ibm.wsspi.buffermgmt (no registry serves it).
package com.ibm.wsspi.buffermgmt;

import java.nio.ByteBuffer;

/**
 * A buffer of bytes of the application server's buffer pool.
 */
public interface WsByteBuffer {

	/** The NIO buffer that holds the bytes. */
	ByteBuffer getWrappedByteBuffer();
}
