/*
 * Turns message content fetched from a fenced process into ingest documents for an IngestHandler.
 * A caller sets the fenced process, original URI and crawl-space id, then loops hasNext with
 * nextDocument or nextDocumentCache. hasNext pulls the next MessageContent for the original URI
 * into currentContent, and the next-document methods build a content document from it with one
 * part per attachment. Subclasses supply each URI and its field metadata through getMetadata, and
 * close releases the handler.
 */
package com.ibm.es.nuvo.dataio.handler;

import com.ibm.es.nuvo.common.Metadata;
import com.ibm.es.nuvo.dataio.ingest.IngestException;
import com.ibm.es.nuvo.dataio.ingest.IngestHandler;
import com.ibm.es.nuvo.dataio.ingest.IngestResult;
import com.ibm.es.nuvo.dataio.util.fenced.MessageContent;
import com.ibm.es.nuvo.dataio.util.fenced.ProcessConstants;
import com.ibm.es.nuvo.dataio.util.fenced.msg.MessageFencedTask;
import com.ibm.es.nuvo.documentqueue.BaseDocument;
import com.ibm.es.nuvo.documentqueue.DataBufferStreamDocument;
import com.ibm.es.nuvo.documentqueue.DocumentImpl;
import com.ibm.es.nuvo.documentqueue.DocumentStreamCreateException;
import com.ibm.es.nuvo.util.databuffer.DataBufferOutputStream;

import java.io.IOException;
import java.util.HashMap;

public abstract class FencedResult implements IngestResult, ProcessConstants {
	private static final String COPYRIGHT = "Examplesoft Confidential " + //$NON-NLS-1$
	"OCO Source Materials 5724-R21 " + //$NON-NLS-1$
	"\u00a9 Copyright Examplesoft Corp.  2006, 2007. " + //$NON-NLS-1$
	"  All Rights Reserved. " + //$NON-NLS-1$
	"The source code for this program is not published or otherwise " + //$NON-NLS-1$
	"divested of its trade secrets, irrespective of what has been " + //$NON-NLS-1$
	"deposited with the U.S. Copyright Office."; //$NON-NLS-1$

	private static final String FIELD_DATE = "Date"; //$NON-NLS-1$
    private static final String FIELD_TZ = "timezone"; //$NON-NLS-1$
  
    /**
     * Read only when documents are generated, so setDateValue and setTimeZone must be called
     * before nextDocument for their values to appear in its metadata.
     */
    private long dateValue;
    private String timeZone;
    
	protected static final String URL_ENCODING = "UTF-8"; //$NON-NLS-1$

	protected MessageFencedTask fencedProcess;
	protected IngestHandler ingestHandler;
	/**
	 * Message pulled by the last hasNext, or null when the fenced process had nothing more; both
	 * next-document methods read it, so they need a preceding hasNext that returned true.
	 */
	MessageContent currentContent;
	protected boolean isPushAPI;
	private String originalURI;
	private String originalCrawlSpaceId;
	
 	public FencedResult(IngestHandler handler) {
		ingestHandler = handler;
		setPushAPI(false);		// default = poll api
		// A new result starts in poll mode with no time zone, so no timezone key is written until
		// setTimeZone gets a non-null value.
		setTimeZone(null);
	}

 	public void close() throws IngestException {
		ingestHandler.release();
 	}
 	
 	public boolean hasNext() throws IngestException {
 		try {
	 		// Cleared first so that if getIngestResult throws, the previous message is not handed
	 		// out again by nextDocument.
	 		currentContent = null;
	 		MessageContent content = fencedProcess.getIngestResult(getOriginalURI());
	 		boolean hasNext;
	 		if (content == null) {
	 			hasNext = false;
	 		} else {
	 			hasNext = true;
	 			currentContent = content;
	 		}
	 		return hasNext;
 		} catch (Throwable t) {
 			throw IngestException.handleUnknownException(getOriginalURI(), t);
 		}
 	}
 	
 	public BaseDocument nextDocument() throws IngestException {
 		try {
	 		// first, 'always' return a content document (even if its empty!)
 			DataBufferStreamDocument document = generateContent(currentContent, true);
 			
 			// Attachments of 10000000 bytes or more are dropped, and one whose conversion throws
 			// for any reason is skipped so the rest are still added.
 			for (MessageContent aMsgContent : currentContent.getAttachments()) {
 				try {
 					if (aMsgContent.getBuffer().length < 10000000) {
 						DataBufferStreamDocument attachment = generateContent(aMsgContent, false);
 						document.addPart(attachment);
 					} 
 				} catch (Throwable t) {
 					// ignore this error
 				}
 			}
 			return document;
 		} catch (Throwable t) {
 			throw IngestException.handleUnknownException(getOriginalURI(), t);
 		}
 	}
 	
 	/**
 	 * Builds the same document as nextDocument, but with no size limit and no per-attachment
 	 * catch, so one failing attachment fails the whole call; the result is then copied into a
 	 * DocumentImpl with the content document's URI, stream and metadata.
 	 */
 	public DocumentImpl nextDocumentCache() throws IngestException {
 		try {
	 		// first, 'always' return a content document (even if its empty!)
 			DataBufferStreamDocument document = generateContent(currentContent, true);
 			
 			for (MessageContent aMsgContent : currentContent.getAttachments()) {
 				DataBufferStreamDocument attachment = generateContent(aMsgContent, false);
 				document.addPart(attachment);
 			}
	    	DocumentImpl documentImpl = new DocumentImpl(document.getUri(),  document.getInputStream());
	    	documentImpl.setMetadata(document.getMetadata());
	    	
	    	return documentImpl;
		} catch (Throwable t) {
 			throw IngestException.handleUnknownException(getOriginalURI(), t);
 		}
 	}
 	
	public IngestHandler getHandler() {
		return ingestHandler;
	}
	
 	/**
 	 * The subclass's getMetadata fills metadata from the message fields and returns the URI, and
 	 * the buffer, if any, is copied into a DataBufferOutputStream backing the document. The
 	 * crawl-space, date and time-zone keys are added afterwards. Only the main body, where
 	 * isContent is true, is tagged text/plain.
 	 */
 	private DataBufferStreamDocument generateContent(MessageContent msgContent, boolean isContent) throws IngestException  {
 		HashMap<String, String> fields = msgContent.getFields();
 		Metadata metadata = new Metadata();
 		
 		String uri;
		if (isContent) {
			metadata.set("ContentType", "text/plain"); //$NON-NLS-1$ //$NON-NLS-2$
			String msgId = getMetadata(fields, metadata, isContent);
			uri = msgId;
		} else {
			uri = getMetadata(fields, metadata, isContent);
		}

		DataBufferStreamDocument document = null;
 		// A message with no buffer still yields a document, built with a null stream, so a content
 		// document is returned even for an empty message.
 		if (msgContent.getBuffer() != null) {
 			try {
 				DataBufferOutputStream dataBuffer = new DataBufferOutputStream();
				dataBuffer.write(msgContent.getBuffer());
				dataBuffer.close();
				document = new DataBufferStreamDocument(uri, dataBuffer);

			} catch (DocumentStreamCreateException e) {
				throw IngestException.handleUnknownException(getOriginalURI(), e);
			} catch (IOException e) {
				throw IngestException.handleUnknownException(getOriginalURI(), e);
			}
 		} else {
 			try {
				document = new DataBufferStreamDocument(uri, null);
			} catch (DocumentStreamCreateException e) {
				throw IngestException.handleUnknownException(getOriginalURI(), e);
			}
 		}
 		
        metadata.set("CrawlSpaceID", getOriginalCrawlSpaceId()); //$NON-NLS-1$
        // The date is written as a decimal string; if setDateValue was never called this gives
        // "0".
        metadata.set(FIELD_DATE, Long.toString(getDateValue()));
        String tzstring = getTimeZone();
        if (tzstring != null) {
            metadata.set(FIELD_TZ, getTimeZone());
        }
 		
 		document.setMetadata(metadata);
 		return document;
 	}
 	
 	public void setFencedProcess(MessageFencedTask process) {
 		fencedProcess = process;
 	}
 	
 	protected abstract boolean isMsgId(String id);
 	/**
 	 * Must copy the wanted fields into metadata and return the URI of the document being built;
 	 * isContent tells whether that is the main message or an attachment.
 	 */
 	protected abstract String getMetadata(HashMap<String, String> fields, Metadata metadata, boolean isContent);
 	
 	public String getOriginalURI() {
 		return originalURI;
 	}
 	
 	public void setOriginalURI(String ouri) {
 		originalURI = ouri;
 	}

	protected long getDateValue() {
		return dateValue;
	}

	protected void setDateValue(long dateValue) {
		this.dateValue = dateValue;
	}

	protected String getTimeZone() {
		return timeZone;
	}

	protected void setTimeZone(String timeZone) {
		this.timeZone = timeZone;
	}

	public String getOriginalCrawlSpaceId() {
		return originalCrawlSpaceId;
	}

	public void setOriginalCrawlSpaceId(String originalCrawlSpaceId) {
		this.originalCrawlSpaceId = originalCrawlSpaceId;
	}

	public boolean isPushAPI() {
		return isPushAPI;
	}

	public void setPushAPI(boolean isPushAPI) {
		this.isPushAPI = isPushAPI;
	}
}
