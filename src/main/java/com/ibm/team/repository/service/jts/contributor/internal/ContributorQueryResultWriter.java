/*
 * Writes an XML feed of contributor record changes. The feed has a contributorRecords root stamped
 * with an updated time, then one d element per deleted record and one c element per changed
 * record. Each entry has a URI built from a public root plus the item's UUID. generateFeed opens
 * the document and the root, then hands off to generateFeedRemainder, which writes the entries and
 * closes both. generateFeedRemainder must therefore only be called on a writer whose
 * contributorRecords element is already open. SAX errors become TeamRepositoryException.
 */
package com.ibm.team.repository.service.jts.contributor.internal;

import com.ibm.team.jfs.app.xml.util.XmlWriter;
import com.ibm.team.jfs.app.xml.util.XmlWriter.Attribute;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.Item;

import java.io.OutputStream;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.SAXException;

public class ContributorQueryResultWriter {
	private final static String CONTRIBUTOR_RECORDS_ELEMENT_QNAME = "jfs:contributorRecords"; //$NON-NLS-1$
	private final static String CONTRIBUTOR_ELEMENT_QNAME = "jfs:c"; //$NON-NLS-1$
	private final static String DELETED_CONTRIBUTOR_ELEMENT_QNAME = "jfs:d"; //$NON-NLS-1$
	
	/**
	 * The updated attribute is nextUpdate in milliseconds since the epoch, as a decimal string. A
	 * null nextUpdate throws NullPointerException before anything is written.
	 */
	public void generateFeed(OutputStream target, IItemHandle[] deletedRecords, IItem[] updatedRecords, 
			String jtsPublicUriRoot, Timestamp nextUpdate) throws TeamRepositoryException {
		String updated = Long.toString(nextUpdate.getTime());

		Attribute updatedAttribute = new Attribute("updated", //$NON-NLS-1$
				updated);

		List<Attribute> attribs = new ArrayList<Attribute>(1);
		attribs.add(updatedAttribute);

		XmlWriter writer = new XmlWriter(target, false);

		try {
			// Write the document header and the opening element.
			writer.startDocument();
			writer.startElement("http://galbenia.net/xmlns/foundation/1.0/", "contributorRecords", //$NON-NLS-1$ //$NON-NLS-2$
					CONTRIBUTOR_RECORDS_ELEMENT_QNAME, attribs);
		}
		catch ( SAXException e ) {
			// If opening the root fails, this throws and the remainder is never written, so no
			// entries follow a broken header.
			throw new TeamRepositoryException(e);
		}
		
		generateFeedRemainder(writer, deletedRecords, updatedRecords, jtsPublicUriRoot);
	}
	
	/**
	 * All deleted entries are written before all updated ones, each group in array order. A null
	 * array throws NullPointerException in its loop.
	 */
	public void generateFeedRemainder(XmlWriter writer, IItemHandle[] deletedRecords, IItem[] updatedRecords, 
			String jtsPublicUriRoot) throws TeamRepositoryException {
		// The URI base is the root followed directly by "contributorRecords/", with no separator
		// added, so the root must end in a slash. For a root "/jts/" and an item UUID value U, the
		// entry URI is "/jts/contributorRecords/U". String.valueOf turns a null root into the text
		// "null".
		try {
			// Prepare the creation of the URIs. 
			String contribRecordUriBase = new StringBuilder(String.valueOf(jtsPublicUriRoot)).append("contributorRecords").append("/").toString(); //$NON-NLS-1$ //$NON-NLS-2$

			// Step 1: Handle the deleted records.
			for (IItemHandle deletedRecord : deletedRecords) {
				writeDeletedRecordToXmlWriter(deletedRecord, writer, contribRecordUriBase);
			}

			// Step 2: Handle the updated records. 
			for (IItem updatedRecord : updatedRecords) {
				writeRecordToXmlWriter(updatedRecord, writer, contribRecordUriBase);
			}

			// Finally, end the opening tag (also the document).
			writer.endElement(CONTRIBUTOR_RECORDS_ELEMENT_QNAME);
			writer.endDocument();
		}
		catch ( SAXException e ) {
			throw new TeamRepositoryException(e);
		}
	}

	/**
	 * Deleted entries carry only the u attribute; no state id or modification time is written for
	 * them.
	 */
	private void writeDeletedRecordToXmlWriter(IItemHandle deletedRecord, XmlWriter writer, String uriBase) throws SAXException {
		String uri = new StringBuilder(String.valueOf(uriBase)).append(deletedRecord.getItemId().getUuidValue()).toString();

		Attribute uriAttribute = new Attribute("u", uri); //$NON-NLS-1$

		List<Attribute> attribs = new ArrayList<Attribute>(1);
		attribs.add(uriAttribute);

		writer.startElement("http://galbenia.net/xmlns/foundation/1.0/", "d", //$NON-NLS-1$ //$NON-NLS-2$
				DELETED_CONTRIBUTOR_ELEMENT_QNAME, attribs);
		writer.endElement(DELETED_CONTRIBUTOR_ELEMENT_QNAME);
	}

	/**
	 * Changed entries carry three attributes: u, the URI; e, the item's state id UUID value used
	 * as an etag; and t, the modified time in epoch milliseconds. The cast to Item requires every
	 * updated record to be an Item, otherwise it throws ClassCastException.
	 */
	private void writeRecordToXmlWriter(IItem updatedRecord, XmlWriter writer, String uriBase) throws SAXException {
		String uri = new StringBuilder(String.valueOf(uriBase)).append(updatedRecord.getItemId().getUuidValue()).toString();
		String eTag = updatedRecord.getStateId().getUuidValue();
		Timestamp modified = ((Item)updatedRecord).getModified();
		String ts = Long.toString(modified.getTime());

		Attribute uriAttribute = new Attribute("u", uri); //$NON-NLS-1$
		Attribute etagAttribute = new Attribute("e", eTag); //$NON-NLS-1$
		Attribute tsAttribute = new Attribute("t", ts); //$NON-NLS-1$

		List<Attribute> attribs = new ArrayList<Attribute>(3);
		attribs.add(uriAttribute);
		attribs.add(etagAttribute);
		attribs.add(tsAttribute);

		writer.startElement("http://galbenia.net/xmlns/foundation/1.0/", "c", //$NON-NLS-1$ //$NON-NLS-2$
				CONTRIBUTOR_ELEMENT_QNAME, attribs);
		writer.endElement(CONTRIBUTOR_ELEMENT_QNAME);
	}
}
