package com.ibm.team.internal.repository.rcp.dbhm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PersistentDiskBackedHashMapTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void entriesOutliveTheMapAndRemovedOnesStayGone() throws Exception {
		File file = new File(folder.getRoot(), "map.heap");
		// a small table and cache, so the map grows and entries leave the cache
		PersistentDiskBackedHashMap<String, String> map = new PersistentDiskBackedHashMap<String, String>(17, 0.75, 8, file);
		for (int i = 0; i < 300; i++) {
			map.put("key" + i, "value" + i);
		}
		for (int i = 0; i < 300; i += 3) {
			assertEquals("value" + i, map.remove("key" + i));
		}
		map.put("key1", "changed");
		assertEquals("value2", map.get("key2"));
		map.close();

		map = new PersistentDiskBackedHashMap<String, String>(17, 0.75, 8, file);
		assertEquals(200, map.size());
		assertEquals("changed", map.get("key1"));
		assertEquals("value299", map.get("key299"));
		assertNull(map.get("key3"));
		assertFalse(map.containsKey("key0"));
		map.close();
	}
}
