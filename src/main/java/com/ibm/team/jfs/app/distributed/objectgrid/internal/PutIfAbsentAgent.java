/*
 * Inserts bytes under a key only if the key is absent, retrying until either a read or an insert
 * settles the outcome. It returns the existing stored bytes when the key is present. It returns
 * null after a successful insert.
 */
package com.ibm.team.jfs.app.distributed.objectgrid.internal;

import com.ibm.websphere.objectgrid.DuplicateKeyException;
import com.ibm.websphere.objectgrid.ObjectGridException;
import com.ibm.websphere.objectgrid.ObjectMap;
import com.ibm.websphere.objectgrid.Session;
import com.ibm.websphere.objectgrid.datagrid.MapGridAgent;
import com.ibm.websphere.objectgrid.plugins.OptimisticCollisionException;

import java.util.Map;

public class PutIfAbsentAgent implements MapGridAgent {
	public PutIfAbsentAgent(byte[] newEntryBytes) {
		this.newEntryBytes = newEntryBytes;
	}

	private static final long serialVersionUID = -6525622388065682807L;
	private final byte[] newEntryBytes;

	@Override
	public Map processAllEntries(Session session, ObjectMap map) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Object process(Session session, ObjectMap objectMap, Object key) {
		try {
			for (;;) {
				// Checking first avoids an insert exception in the common present-key case.
				if (objectMap.containsKey(key)) {
					Object oldValueBytes = objectMap.getForUpdate(key);
					if (oldValueBytes == null && !objectMap.containsKey(key)) {
						// the entry vanished between the check and the read, so try again
						continue;
					}
					// A key present with a null value also returns null, the same result as a
					// fresh insert.
					return oldValueBytes;
				} else {
					try {
						objectMap.insert(key, newEntryBytes);
						return null;
					} catch (DuplicateKeyException e) {
						continue;
					} catch (OptimisticCollisionException e) {
						// A concurrent change collided with this insert, so retry from the check.
						continue;
					}
				}
			}

		} catch (ObjectGridException e) {
			throw new RuntimeException(e);
		}
	}

}
