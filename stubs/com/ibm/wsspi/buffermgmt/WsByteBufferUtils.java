// Stand-in for the application server's buffer management SPI com.ibm.wsspi.buffermgmt (no registry serves it).
package com.ibm.wsspi.buffermgmt;

import java.nio.ByteBuffer;

/**
 * Helpers for {@link WsByteBuffer}s.
 */
public final class WsByteBufferUtils {

	private WsByteBufferUtils() {
	}

	/** The remaining bytes of the buffers, one after the other; the buffers' positions do not change. */
	public static byte[] asByteArray(WsByteBuffer[] buffers) {
		if (buffers == null)
			return null;
		int n = 0;
		for (WsByteBuffer b : buffers)
			if (b != null)
				n += b.getWrappedByteBuffer().remaining();
		byte[] out = new byte[n];
		int pos = 0;
		for (WsByteBuffer b : buffers) {
			if (b == null)
				continue;
			ByteBuffer d = b.getWrappedByteBuffer().duplicate();
			int r = d.remaining();
			d.get(out, pos, r);
			pos += r;
		}
		return out;
	}
}
