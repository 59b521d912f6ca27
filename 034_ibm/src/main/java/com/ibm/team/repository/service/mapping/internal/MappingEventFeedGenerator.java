/*
 * Turns a list of URL mapping events into an Atom feed written to an output stream. The
 * constructor stores the event list, and generateFeed wraps each event in a private entry adapter
 * before handing the entries to AtomGenerator. Each adapter works out its id, update time and
 * status label when it is built. Its writeContent later emits the XML body: a rename status
 * element followed by one source/target pair per URL change.
 */
package com.ibm.team.repository.service.mapping.internal;

import com.ibm.team.jfs.app.http.util.DateFormatterUtil;
import com.ibm.team.jfs.app.http.util.DateUtil;
import com.ibm.team.jfs.app.xml.atom.AtomGenerator;
import com.ibm.team.jfs.app.xml.atom.Feed;
import com.ibm.team.jfs.app.xml.atom.IAtomEntryAdapter;
import com.ibm.team.jfs.app.xml.atom.SimpleAtomEntry;
import com.ibm.team.jfs.app.xml.util.XmlWriter;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.AppRenameStatus;
import com.ibm.team.repository.common.model.MappingEvent;
import com.ibm.team.repository.common.model.URLChangeEvent;
import com.ibm.team.repository.common.util.NLS;

import java.io.IOException;
import java.io.OutputStream;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xml.sax.SAXException;

public class MappingEventFeedGenerator {
	/**
	 * Namespace given only to the root and status elements; the per-mapping elements are started
	 * with a bare name.
	 */
	private final static String NS_URI = "http://galbenia.net/xmlns/foundation/1.0/"; //$NON-NLS-1$

	private final static String FEED_TITLE = "URL Mapping Events"; //$NON-NLS-1$
	private final static String AUTHOR = "System"; //$NON-NLS-1$
	private final static String SELF_URI = "/jts/mappings/prefixes"; //$NON-NLS-1$

	/**
	 * The {0} placeholder takes the event UUID, so an event with UUID "abc" gets the title "URL
	 * Mapping Event abc".
	 */
	private final static String ENTRY_TITLE = "URL Mapping Event {0}";

	private final static String CONTENT_TYPE_XML = "application/xml"; //$NON-NLS-1$

	private final static String MAPPINGS_RENAME = "jfs:RenameMappings";
	private final static String MAPPING_RENAME = "jfs:Mapping";
	private final static String MAPPING_DERIVED_RENAME = "jfs:DerivedMapping";
	private final static String MAPPING_SOURCE = "jfs:MappingSource";
	private final static String MAPPING_TARGET = "jfs:MappingTarget";
	private final static String MAPPINGS_RENAME_STATUS = "jfs:RenameStatus";

	/**
	 * Holds the caller's list reference as given, so changes the caller makes before generateFeed
	 * runs will appear in the feed.
	 */
	private List<MappingEvent> mappingEvents;

	/**
	 * Fixes the id, update string and status label in its constructor, so the getters only return
	 * stored values.
	 */
	private static class MappingEventAtomEntry extends SimpleAtomEntry {

		private final MappingEvent mappingEvent;
		private final String idString;
		private final String updateString;
		private final String renameStatus;

		public MappingEventAtomEntry(MappingEvent mappingEvent) {
			// Every entry gets the same self link, whatever the event.
			super(NLS.bind(ENTRY_TITLE, mappingEvent.getEventId().getUuidValue(), new Object[0]), SELF_URI, null);
			this.mappingEvent = mappingEvent;
			AppRenameStatus status = mappingEvent.getAppRenameStatus();
			// Map the numeric rename status to its label
			switch (status.getValue()) {
				case 0 :
					renameStatus = "NOT_STARTED";
					break;
				case 1 :
					renameStatus = "IN_PROGRESS";
					break;
				case 2 :
					renameStatus = "COMPLETED";
					break;
				case 3 :
					renameStatus = "ERROR";
					break;
				case 4 :
					renameStatus = "VALIDATION";
					break;
				case 5 :
					renameStatus = "READ_ONLY";
					break;
				// Any value outside 0 to 5 is labelled COMPLETED, so a status value of 7 is
				// written the same way as 2.
				default :
					renameStatus = "COMPLETED";
			}
			idString = mappingEvent.getEventId().getUuidValue();
			long lastModified = mappingEvent.getModified().getTime();
			// The modified time goes through epoch milliseconds into a java.sql.Date, which is
			// then formatted as an XSD time string.
			updateString = DateFormatterUtil.formatTimeXSD(new Date(lastModified));
		}

		@Override
		public void writeContent(XmlWriter writer) {
			// The list stays empty, so the root element is written with no attributes.
			List<XmlWriter.Attribute> attribs = new ArrayList<XmlWriter.Attribute>(2);
			try {
				writer.startElement(NS_URI, MAPPINGS_RENAME, MAPPINGS_RENAME, attribs);
				List<URLChangeEvent> changeEvents = mappingEvent.getURLChanges();
				// Write the overall rename status
				writer.startElement(NS_URI, MAPPINGS_RENAME_STATUS, MAPPINGS_RENAME_STATUS, null);
				writer.characters(renameStatus);
				writer.endElement(MAPPINGS_RENAME_STATUS);
				// Write each mapping 
				Iterator<URLChangeEvent> iter = changeEvents.iterator();
				while (iter.hasNext()) {
					URLChangeEvent changeEvent = iter.next();
					// The derived flag is read once and used again for the closing tag, so the
					// start and end element names always match.
					boolean isDerived = changeEvent.isDerived();
					if (isDerived) {
						writer.startElement(MAPPING_DERIVED_RENAME);
					} else {
						writer.startElement(MAPPING_RENAME);
					}
					writer.startElement(MAPPING_SOURCE);
					writer.characters(changeEvent.getOldURL());
					writer.endElement(MAPPING_SOURCE);
					writer.startElement(MAPPING_TARGET);
					writer.characters(changeEvent.getNewURL());
					writer.endElement(MAPPING_TARGET);
					if (isDerived) {
						writer.endElement(MAPPING_DERIVED_RENAME);
					} else {
						writer.endElement(MAPPING_RENAME);
					}
				}
				// End mappings and mapping rename document
				writer.endElement(MAPPINGS_RENAME);
			} catch (SAXException e) {
				// The exception is only printed and not passed on, so callers of writeContent see
				// no failure.
				e.printStackTrace();
			}
		}

		@Override
		public String getId() {
			return idString;
		}

		@Override
		public String getContentType() {
			return CONTENT_TYPE_XML;
		}
		
        public String getUpdated() {
        	return updateString;
        }
	}

	public MappingEventFeedGenerator(List<MappingEvent> mappingEvents) {
		this.mappingEvents = mappingEvents;
	}

	/*
	 * Generate the feed of URL mapping events
	 */
	public void generateFeed(OutputStream target, String uriBase, Timestamp nextUpdate) throws TeamRepositoryException {
		// One entry is made per event, in the list's own order.
		List<IAtomEntryAdapter> entries = new ArrayList<IAtomEntryAdapter>(mappingEvents.size());
		Iterator<MappingEvent> iter = mappingEvents.iterator();
		while (iter.hasNext()) {
			MappingEvent mappingEvent = iter.next();
			// A failure while building any single entry aborts the whole feed as a
			// TeamRepositoryException, so no partial feed is written.
			try {
				MappingEventAtomEntry entry = new MappingEventAtomEntry(mappingEvent);
				entries.add(entry);
			} catch (Exception e) {
				e.printStackTrace();
				throw new TeamRepositoryException(e);
			}
		}
		Feed feed = AtomGenerator.createFeed(FEED_TITLE, AUTHOR, entries);
		// The feed's updated value is the nextUpdate argument in ISO 8601 form, not the time of
		// the latest event.
		feed.setUpdated(DateUtil.formatTimeISO8601(nextUpdate));
		try {
			// I/O and XML writing failures are both wrapped in TeamRepositoryException.
			feed.write(target);
		} catch (IOException e) {
			throw new TeamRepositoryException(e);
		} catch (SAXException e) {
			throw new TeamRepositoryException(e);
		}
	}
}
