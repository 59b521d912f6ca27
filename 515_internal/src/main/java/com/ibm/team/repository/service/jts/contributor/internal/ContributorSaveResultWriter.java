/*
 * Serializes the outcome of contributor record saves as XML onto a caller's stream. The output is
 * either a batch wrapped in a contributorRecordUpdates root, or a single contributorRecordUpdate
 * document. Both public entry points open the document and the root, then pass the same writer to
 * addUriElementsToResponse, which emits the record, identity and details children with each
 * resource's uri and etag. Any SAXException from the writer is rethrown as
 * TeamRepositoryException, so callers handle one checked exception type.
 */
package com.ibm.team.repository.service.jts.contributor.internal;

import com.ibm.team.jfs.app.xml.util.XmlWriter;
import com.ibm.team.jfs.app.xml.util.XmlWriter.Attribute;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.jts.contributor.internal.ContributorRecordUpdateRestService.SaveResultStruct;
import com.ibm.team.repository.service.jts.contributor.internal.ContributorRecordUpdateRestService.URIAndETagStruct;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.SAXException;

/**
 * Utility class for writing the XML results of saving contributor records.
 */
public class ContributorSaveResultWriter {
	/**
	 * Each element is opened and closed with the same constant, so a renamed constant changes both
	 * tags together.
	 */
	private static final String RECORD_UPDATES_QNAME = "jfs:contributorRecordUpdates"; //$NON-NLS-1$
	private static final String RECORD_UPDATE_QNAME = "jfs:contributorRecordUpdate"; //$NON-NLS-1$
	private static final String RECORD_QNAME = "jfs:contributorRecord"; //$NON-NLS-1$
	private static final String IDENTITY_QNAME = "jfs:contributorIdentity"; //$NON-NLS-1$
	private static final String DETAILS_QNAME = "jfs:contributorDetails"; //$NON-NLS-1$
	
	/**
	 * Writes one contributorRecordUpdate per entry of saveResults, in list order, each tagged with
	 * that entry's identifierString as its identifier attribute. An empty list yields only the
	 * opening and closing root, and a null list throws NullPointerException in the loop.
	 */
	public void writeToStream(OutputStream stream, List<SaveResultStruct> saveResults) throws TeamRepositoryException {
		XmlWriter writer = new XmlWriter(stream);

		try {
			// Write the document header and the opening element.
			writer.startDocument();
			writer.startElement("http://galbenia.net/xmlns/foundation/1.0/", "contributorRecordUpdates", //$NON-NLS-1$ //$NON-NLS-2$
					RECORD_UPDATES_QNAME);
			
			for (SaveResultStruct saveResult : saveResults) {
				List<Attribute> identifierAttrib = new ArrayList<Attribute>(1);
				Attribute theId = new Attribute("identifier", saveResult.identifierString); //$NON-NLS-1$
				identifierAttrib.add(theId);				
											
				writer.startElement("http://galbenia.net/xmlns/foundation/1.0/", "contributorRecordUpdate", //$NON-NLS-1$ //$NON-NLS-2$
						  RECORD_UPDATE_QNAME, identifierAttrib);
				
				// The children are written while the update element is still open, so this call
				// must stay between its start and its end.
				addUriElementsToResponse(writer, saveResult.record, saveResult.identities, saveResult.details);
				
				writer.endElement(RECORD_UPDATE_QNAME);
			}


			// Finally, end the opening tag (also the document).
			writer.endElement(RECORD_UPDATES_QNAME);
			writer.endDocument();
		}
		catch ( SAXException e ) {
			throw new TeamRepositoryException(e);
		}
		
	}
	
	/**
	 * Single-save variant: the update element is itself the document root and carries no
	 * identifier attribute, unlike the batch form. A null recordInfo or identitiesInfo throws
	 * NullPointerException inside addUriElementsToResponse.
	 */
	public void writeToStream(OutputStream stream, URIAndETagStruct recordInfo, 
								List<URIAndETagStruct> identitiesInfo, URIAndETagStruct detailsInfo) throws TeamRepositoryException {
	
		XmlWriter writer = new XmlWriter(stream);

		try {
			// Write the document header and the opening element.
			writer.startDocument();
			writer.startElement("http://galbenia.net/xmlns/foundation/1.0/", "contributorRecordUpdate", //$NON-NLS-1$ //$NON-NLS-2$
							  RECORD_UPDATE_QNAME);
			addUriElementsToResponse(writer, recordInfo, identitiesInfo, detailsInfo);					  
						
			// Finally, end the opening tag (also the document).
			writer.endElement(RECORD_UPDATE_QNAME);
			writer.endDocument();
		}
		catch ( SAXException e ) {
			throw new TeamRepositoryException(e);
		}
	}
	
	/**
	 * Emits, in this fixed order, one empty contributorRecord element, one contributorIdentity per
	 * entry of identitiesInfo, and a contributorDetails element only when detailsInfo is not null.
	 * Each element carries uri and etag attributes taken directly from its struct. For example, a
	 * record with two identities and no details produces three children: record, identity,
	 * identity.
	 */
	private void addUriElementsToResponse(XmlWriter writer, URIAndETagStruct recordInfo, 
							List<URIAndETagStruct> identitiesInfo, URIAndETagStruct detailsInfo) throws SAXException {
		List<Attribute> recordAttribs = new ArrayList<Attribute>(2);
		Attribute recordUriAttribute = new Attribute("uri", recordInfo.uri); //$NON-NLS-1$
		recordAttribs.add(recordUriAttribute);
		Attribute recordEtagAttribute = new Attribute("etag", recordInfo.eTag); //$NON-NLS-1$
		recordAttribs.add(recordEtagAttribute);
		
		// The details attributes are built here but written last. They stay null when detailsInfo
		// is null, and the same null check at the end then skips the element entirely.
		List<Attribute> detailsAttribs = null;	
		if (detailsInfo != null) {
			detailsAttribs = new ArrayList<Attribute>(2);
			Attribute detailsUriAttribute = new Attribute("uri", detailsInfo.uri); //$NON-NLS-1$
			detailsAttribs.add(detailsUriAttribute);
			Attribute detailsEtagAttribute = new Attribute("etag", detailsInfo.eTag); //$NON-NLS-1$
			detailsAttribs.add(detailsEtagAttribute);
		}
		
		writer.startElement("http://galbenia.net/xmlns/foundation/1.0/", //$NON-NLS-1$
								"contributorRecord", //$NON-NLS-1$
								RECORD_QNAME, recordAttribs);
		writer.endElement(RECORD_QNAME);

		// An empty identity list writes no identity elements, but the record element before it is
		// still written.
		for (URIAndETagStruct identityInfo : identitiesInfo) {
			List<Attribute> identityAttribs = new ArrayList<Attribute>(2);
			Attribute identityUriAttribute = new Attribute("uri", identityInfo.uri); //$NON-NLS-1$
			identityAttribs.add(identityUriAttribute);
			Attribute identityEtagAttribute = new Attribute("etag", identityInfo.eTag); //$NON-NLS-1$
			identityAttribs.add(identityEtagAttribute);

			writer.startElement("http://galbenia.net/xmlns/foundation/1.0/", //$NON-NLS-1$
									"contributorIdentity", //$NON-NLS-1$
									IDENTITY_QNAME, identityAttribs);
			writer.endElement(IDENTITY_QNAME);
		}
		
		// This must match the earlier check, because detailsAttribs is only non-null when
		// detailsInfo is present.
		if (detailsInfo != null) {
			writer.startElement("http://galbenia.net/xmlns/foundation/1.0/", //$NON-NLS-1$
									"contributorDetails", //$NON-NLS-1$
									DETAILS_QNAME, detailsAttribs);
			writer.endElement(DETAILS_QNAME);
		}
	}
	
}
