/*
 * Wraps a heap dump file on disk as a managed item that is registered under a random per-instance
 * UUID and read back in chunks. JVMMonitor.forceDump creates it with the dump path and registers
 * it. Callers then use getDumpSize and repeated fetchDump calls with advancing offsets to pull the
 * file contents.
 */
package com.ibm.team.server.monitoring.jvm;

import com.ibm.team.server.monitoring.jmx.beans.JVMCoreDumpMBean;
import com.ibm.team.server.monitoring.management.AbstractManagedItem;
import com.ibm.team.server.monitoring.management.IRegistrationContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.UUID;

public class JVMCoreDump extends AbstractManagedItem implements JVMCoreDumpMBean {
	private static final long serialVersionUID = 1L;
	private UUID uuid = UUID.randomUUID();
	private final String parentType;
	private final String dumpFilename;

	public JVMCoreDump(String parentType, String dumpFilename) {
		this.parentType = parentType;
		this.dumpFilename = dumpFilename;
	}

	@Override
	public String computeRegistrationName(String context) {
		// Only the default context gets a name, built from the parent type, "CoreDump" and the
		// UUID, for example type=JVM,name=CoreDump,id=<uuid>; any other context yields null.
		if (context.equals(IRegistrationContext.DEFAULT))
			return String.format("type=%s,name=%s,id=%s", parentType, getType(), uuid.toString());

		return null;
	}

	public String getType() {
		return "CoreDump";
	}

	/**
	 * Opens the file afresh on each call, skips offset bytes and does a single read into a buffer
	 * of length bytes, closing the stream in finally even if skip or read throws. numRead can be
	 * less than length, or -1 at end of file, so callers must use numRead rather than
	 * buffer.length.
	 */
	public ReadResult fetchDump(int offset, int length) throws IOException {
		FileInputStream in = new FileInputStream(dumpFilename);
		ReadResult result = new ReadResult();
		byte buffer[] = new byte[length];
		result.buffer = buffer;
		try {
			in.skip(offset);
			result.numRead = in.read(buffer);
			return result;
		} finally {
			in.close();
		}
	}

	public String getId() {
		return uuid.toString();
	}

	public long getDumpSize() {
		return new File(dumpFilename).length();
	}
}
