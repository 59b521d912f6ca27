package com.ibm.team.jfs.app.util.urlmapping.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.team.jfs.app.util.jpimapping.URIPair;
import com.ibm.team.jfs.app.util.urlmapping.IURLMappingEvent;
import com.ibm.team.jfs.app.util.urlmapping.URLMappingException;

import java.util.List;

import org.junit.Test;

public class URLMappingServiceTest {

	private static final String FEED_START = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
			+ "<feed xmlns=\"http://www.w3.org/2005/Atom\" xmlns:jfs=\"http://galbenia.net/xmlns/foundation/1.0/\">"
			+ "<title>URL Mappings</title><id>urn:mappings</id><updated>2026-01-02T00:00:00Z</updated>";

	private static String entry(String id, String updated, String content) {
		return "<entry><title>URL Mapping Event " + id + "</title><id>" + id + "</id><updated>" + updated + "</updated>"
				+ "<content type=\"application/xml\"><jfs:RenameMappings>" + content + "</jfs:RenameMappings></content></entry>";
	}

	private static String mapping(String element, String source, String target) {
		return "<jfs:" + element + "><jfs:MappingSource>" + source + "</jfs:MappingSource><jfs:MappingTarget>" + target
				+ "</jfs:MappingTarget></jfs:" + element + ">";
	}

	@Test
	public void feedEventsComeLastEntryFirstWithTheirMappings() throws Exception {
		String feed = FEED_START
				+ entry("event1", "2026-01-01T10:00:00Z", "<jfs:RenameStatus>COMPLETED</jfs:RenameStatus>"
						+ mapping("Mapping", "https://old.example.com:9443/jts", "https://new.example.com:9443/jts")
						+ mapping("DerivedMapping", "https://old.example.com:9443/ccm", "https://new.example.com:9443/ccm"))
				+ entry("event2", "2026-01-02T10:00:00Z", "<jfs:RenameStatus>IN_PROGRESS</jfs:RenameStatus>"
						+ mapping("Mapping", "https://a.example.com/rs", "https://b.example.com/rs"))
				+ "</feed>";

		List<IURLMappingEvent> events = new URLMappingService(feed).getAllUrlMappingEvents();

		assertEquals(2, events.size());
		assertEquals("event2", events.get(0).getMappingEventId());
		assertEquals("event1", events.get(1).getMappingEventId());

		List<URIPair> pairs = events.get(1).getUrlMappings();
		assertEquals(2, pairs.size());
		assertEquals("https://old.example.com:9443/jts", pairs.get(0).sourceUri);
		assertEquals("https://new.example.com:9443/jts", pairs.get(0).targetUri);
		assertFalse(pairs.get(0).derived);
		assertEquals("https://old.example.com:9443/ccm", pairs.get(1).sourceUri);
		assertTrue(pairs.get(1).derived);

		assertEquals(IURLMappingEvent.RenameStatus.IN_PROGRESS, URLMappingService.getUrlMappingEventFeedStatus(feed));
	}

	@Test
	public void entryWithoutMappingsIsRefused() {
		String feed = FEED_START
				+ entry("event1", "2026-01-01T10:00:00Z", "<jfs:RenameStatus>COMPLETED</jfs:RenameStatus>")
				+ "</feed>";
		try {
			new URLMappingService(feed);
			fail("an entry without mappings was accepted");
		} catch (URLMappingException e) {
			assertEquals("Atom entry has no URL mappings", e.getMessage());
		}
	}
}
