package com.ibm.team.jfs.app.util.jpimapping.algorithm;

import static org.junit.Assert.assertEquals;

import com.ibm.team.jfs.app.util.jpimapping.URIPair;

import java.util.Arrays;

import org.junit.Test;

public class MemoryJPIMappingServiceTest {

	@Test
	public void jpisAndUrlsMapByTheLongestPrefix() throws Exception {
		MemoryJPIMappingService service = new MemoryJPIMappingService(Arrays.asList(
				new URIPair("https://old.example.com/ccm", "https://new.example.com/ccm"),
				new URIPair("https://old.example.com/ccm/resource", "https://res.example.com/ccm/resource")));

		assertEquals("https://res.example.com/ccm/resource/itemOid/1",
				service.jpiToUrl("https://old.example.com/ccm/resource/itemOid/1"));
		assertEquals("https://new.example.com/ccm/web", service.jpiToUrl("https://old.example.com/ccm/web"));
		assertEquals("https://old.example.com/ccm/web", service.urlToJpi("https://new.example.com/ccm/web"));
		assertEquals("https://other.example.com/x", service.jpiToUrl("https://other.example.com/x"));
	}
}
