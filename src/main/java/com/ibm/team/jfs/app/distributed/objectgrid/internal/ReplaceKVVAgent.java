/*
 * Grid agent for a compare-and-replace: it writes new value bytes under a key only when the stored
 * value equals an expected value. Both values are carried in the agent as bytes, together with a
 * serializer descriptor. process reads the current entry with getForUpdate, deserializes the
 * current and expected values with the serializer resolved from the descriptor, and compares them
 * with equals. On a match it puts the new bytes as they are, without deserializing them. It
 * returns true when it writes and false otherwise, and wraps grid and serialization failures in
 * RuntimeException.
 */
package com.ibm.team.jfs.app.distributed.objectgrid.internal;

import com.ibm.team.jfs.app.distributed.DistributedOperationException;
import com.ibm.team.jfs.app.distributed.IDistributedMap;
import com.ibm.websphere.objectgrid.ObjectGridException;
import com.ibm.websphere.objectgrid.ObjectMap;
import com.ibm.websphere.objectgrid.Session;
import com.ibm.websphere.objectgrid.datagrid.MapGridAgent;

import java.util.Map;

public class ReplaceKVVAgent<V> implements MapGridAgent {
	private static final long serialVersionUID = 8491219941526905589L;
	private final byte[] oldValueBytes;
	private final byte[] newValueBytes;
	private final AgentSerializerHelper.SerializerDescriptor serializerCode;

	public ReplaceKVVAgent(byte[] oldValueBytes, byte[] newValueBytes, AgentSerializerHelper.SerializerDescriptor serializerCode) {
		this.oldValueBytes = oldValueBytes;
		this.newValueBytes = newValueBytes;
		this.serializerCode = serializerCode;
	}

	@SuppressWarnings("unchecked")
	public Object process(Session session, ObjectMap objectMap, Object key) {
		try {
			IDistributedMap.Serializer<V, byte[]> valueSerializer = getValueSerializer();

			byte[] bytes;
			bytes = (byte[]) objectMap.getForUpdate(key);
			V currentValue = bytes == null ? null : valueSerializer.deserialize(bytes);
			bytes = oldValueBytes;
			V oldValue = bytes == null ? null : valueSerializer.deserialize(bytes);
			if (currentValue == null) {
				if (oldValue == null) {
					// An absent key counts as a match for a null expected value, so this put
					// inserts a new entry rather than replacing one.
					objectMap.put(key, newValueBytes);
					return true;
				}
			} else if (currentValue.equals(oldValue)) {
				objectMap.put(key, newValueBytes);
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
