package com.ibm.team.jfs.app.distributed.objectgrid.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.ibm.team.jfs.app.distributed.DistributedOperationException;
import com.ibm.team.jfs.app.distributed.IDistributedMap;
import com.ibm.team.jfs.app.distributed.LimitedTypeSerializer;

import java.io.Serializable;
import java.util.HashMap;

import org.junit.Test;

public class AgentSerializerHelperTest {

	@SuppressWarnings("unchecked")
	@Test
	public void serializerRebuiltFromItsDescriptorReadsTheValue() throws Exception {
		LimitedTypeSerializer serializer = new LimitedTypeSerializer();
		AgentSerializerHelper.SerializerDescriptor descriptor = AgentSerializerHelper.getSerializerDescriptor(serializer);
		IDistributedMap.Serializer<Serializable, byte[]> rebuilt = (IDistributedMap.Serializer<Serializable, byte[]>) AgentSerializerHelper
				.getSerializer(descriptor);
		HashMap<String, Long> value = new HashMap<String, Long>();
		value.put("count", Long.valueOf(3));
		assertEquals(value, rebuilt.deserialize(serializer.serialize(value)));
	}

	static class Application implements Serializable {
		private static final long serialVersionUID = 1L;
	}

	@Test
	public void valueOfAnApplicationClassIsRefused() {
		HashMap<String, Object> value = new HashMap<String, Object>();
		value.put("inner", new Application());
		try {
			new LimitedTypeSerializer().serialize(value);
			fail();
		} catch (DistributedOperationException e) {
			// expected: a grid container could not load the class
		}
	}
}
