/*
 * Stores pre-serialized bytes under a key with no condition, run as a grid agent. It returns
 * whatever ObjectMap.put returns and wraps grid failures in RuntimeException.
 */
package com.ibm.team.jfs.app.distributed.objectgrid.internal;

import com.ibm.websphere.objectgrid.ObjectGridException;
import com.ibm.websphere.objectgrid.ObjectMap;
import com.ibm.websphere.objectgrid.Session;
import com.ibm.websphere.objectgrid.datagrid.MapGridAgent;

import java.util.Map;

public class PutAgent implements MapGridAgent {
	public PutAgent(byte[] newEntryBytes) {
		this.newEntryBytes = newEntryBytes;
	}

	private static final long serialVersionUID = -6525622388065682807L;
	private final byte[] newEntryBytes;

	@Override
	public Map processAllEntries(Session session, ObjectMap map) {
		// Only single-key use is supported.
		throw new UnsupportedOperationException();
	}

	@Override
	public Object process(Session session, ObjectMap objectMap, Object key) {
		try {
			// The result is discarded; the read only obtains the entry for update before the
			// write.
			objectMap.getForUpdate(key);
			return objectMap.put(key, newEntryBytes);
		} catch (ObjectGridException e) {
			throw new RuntimeException(e);
		}
	}

}
