/*
 * Grid agent that removes a key only when its stored value equals an expected value, a
 * compare-and-remove run on the grid. The expected value travels with the agent as bytes, together
 * with a serializer descriptor. process reads the current bytes with getForUpdate, deserializes
 * them and the expected bytes with the serializer resolved from the descriptor, and compares the
 * two with equals. Grid and serialization failures are rethrown as RuntimeException.
 */
package com.ibm.team.jfs.app.distributed.objectgrid.internal;

import com.ibm.team.jfs.app.distributed.DistributedOperationException;
import com.ibm.team.jfs.app.distributed.IDistributedMap;
import com.ibm.websphere.objectgrid.ObjectGridException;
import com.ibm.websphere.objectgrid.ObjectMap;
import com.ibm.websphere.objectgrid.Session;
import com.ibm.websphere.objectgrid.datagrid.MapGridAgent;

import java.util.Map;

public class RemoveKVAgent<V> implements MapGridAgent {
	private static final long serialVersionUID = 8491219941526905589L;
	private final byte[] oldValueBytes;
	private final AgentSerializerHelper.SerializerDescriptor serializerCode;

	public RemoveKVAgent(byte[] oldValueBytes, AgentSerializerHelper.SerializerDescriptor serializerCode) {
		this.oldValueBytes = oldValueBytes;
		this.serializerCode = serializerCode;
	}

	@SuppressWarnings("unchecked")
	public Object process(Session session, ObjectMap objectMap, Object key) {
		try {
			IDistributedMap.Serializer<V, byte[]> valueSerializer = getValueSerializer();

			byte[] bytes;
			// Reading with getForUpdate rather than get marks the entry for update in this session
			// before it is compared and removed.
			bytes = (byte[]) objectMap.getForUpdate(key);
			V currentValue = bytes == null ? null : valueSerializer.deserialize(bytes);
			bytes = oldValueBytes;
			V oldValue = bytes == null ? null : valueSerializer.deserialize(bytes);
			// When both values are null, the key is absent and absence was expected, so the remove
			// still runs and reports true; a null current value with a non-null expected value
			// falls through to false.
			if (currentValue == null) {
				if (oldValue == null) {
					objectMap.remove(key);
					return true;
				}
			} else if (currentValue.equals(oldValue)) {
				objectMap.remove(key);
				return true;
			}
			return false;
		} catch (ObjectGridException e) {
			throw new RuntimeException(e);
		} catch (DistributedOperationException e) {
			throw new RuntimeException(e);
		}
	}

	@SuppressWarnings("unchecked")
	private IDistributedMap.Serializer<V, byte[]> getValueSerializer() {
		return (IDistributedMap.Serializer<V, byte[]>) AgentSerializerHelper.getSerializer(this.serializerCode);
	}

	@SuppressWarnings("rawtypes")
	public Map processAllEntries(Session session, ObjectMap map) {
		throw new UnsupportedOperationException();
	}

}
