/*
 * Loads URL mapping events from an Atom feed and reports the rename status a feed carries. The
 * feed is either fetched over HTTP from a mapping service URL or given as text. Either constructor
 * builds the feed with the syndication library's WireFeedInput. obtainMappingEvents then parses
 * each entry's XML content into one URLMappingEvent holding its id, modification time, rename
 * status and source/target URIPair list, and stores the list in reverse order for
 * getAllUrlMappingEvents. Fetching retries on 503 responses and I/O errors. The static
 * getUrlMappingEventFeedStatus methods build no events and only scan the feed for RenameStatus
 * text with XPath, using the same shared static JazzHttpClient.
 */
package com.ibm.team.jfs.app.util.urlmapping.internal;

import com.ibm.team.jfs.app.http.client.JazzHttpClient;
import com.ibm.team.jfs.app.http.util.HttpResponseUtil;
import com.ibm.team.jfs.app.util.jpimapping.URIPair;
import com.ibm.team.jfs.app.util.jpimapping.internal.TemporaryMappingException;
import com.ibm.team.jfs.app.util.nls.NLS;
import com.ibm.team.jfs.app.util.urlmapping.IURLMappingEvent;
import com.ibm.team.jfs.app.util.urlmapping.IURLMappingEvent.RenameStatus;
import com.ibm.team.jfs.app.util.urlmapping.IURLMappingService;
import com.ibm.team.jfs.app.util.urlmapping.URLMappingException;
import com.ibm.team.jfs.internal.app.util.nls.Messages;
import com.sun.syndication.feed.atom.Content;
import com.sun.syndication.feed.atom.Entry;
import com.sun.syndication.feed.atom.Feed;
import com.sun.syndication.io.FeedException;
import com.sun.syndication.io.WireFeedInput;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.namespace.NamespaceContext;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class URLMappingService implements IURLMappingService {

	/**
	 * Message keys, not texts; Messages.getServerString turns each into the localized text used in
	 * exceptions and log lines.
	 */
	private static final String ATOM_ENTRY_HAS_NO_ID = "URLMappingService.AtomEntryHasNoId"; //$NON-NLS-1$
	private static final String ATOM_ENTRY_HAS_NO_MODIFICATION_DATE = "URLMappingService.AtomEntryHasNoModificationDate"; //$NON-NLS-1$
	private static final String ATOM_ENTRY_MAPPING_HAS_NO_SOURCE = "URLMappingService.AtomEntryMappingHasNoSource"; //$NON-NLS-1$
	private static final String ATOM_ENTRY_MAPPING_HAS_NO_TARGET = "URLMappingService.AtomEntryMappingHasNoTarget"; //$NON-NLS-1$
	private static final String ATOM_ENTRY_HAS_NO_URL_MAPPINGS = "URLMappingService.AtomEntryHasNoUrlMappings"; //$NON-NLS-1$
	private static final String UNEXPECTED_RESPONSE_CONTENT_TYPE1 = "URLMappingService.UnexpectedResponseContentType1"; //$NON-NLS-1$
	private static final String UNEXPECTED_RESPONSE_CONTENT_TYPE2 = "URLMappingService.UnexpectedResponseContentType2"; //$NON-NLS-1$
	private static final String FEED_NOT_REACHABLE = "URLMappingService.FeedNotReachable"; //$NON-NLS-1$
	private static final String FEED_NOT_REACHABLE_YET = "URLMappingService.FeedNotReachableYet"; //$NON-NLS-1$

	/** 
	 * the http client used to access the URL mapping service
	 */
	private static final JazzHttpClient httpClient;
	static {
		// Created once when the class loads; every constructor call and both static status lookups
		// send their requests through this one client.
		httpClient = new JazzHttpClient();
	}

	/**
	 * Local names matched with endsWith against qualified node names, because the entry parser is
	 * not namespace aware and element names may carry a prefix such as "jfs:".
	 */
	private static final String MAPPING_SOURCE = "MappingSource"; //$NON-NLS-1$
	private static final String MAPPING_TARGET = "MappingTarget"; //$NON-NLS-1$

	private static final String MAPPING = "Mapping"; //$NON-NLS-1$
	private static final String MAPPING_DERIVED = "DerivedMapping"; //$NON-NLS-1$
	private static final String MAPPING_RENAME_STATUS = "RenameStatus"; //$NON-NLS-1$
	/**
	 * The element kinds a mapping may appear as. "DerivedMapping" also ends with "Mapping", so
	 * both kinds already match the first name; isDerivedMapping tells them apart.
	 */
	private static final String[] MAPPING_NAMES = {MAPPING, MAPPING_DERIVED};
	
	/**
	 * Set once by a constructor, in reverse feed order, and handed out unchanged by
	 * getAllUrlMappingEvents.
	 */
	private final List<IURLMappingEvent> urlMappingEvents;

	private static final Log log = LogFactory.getLog(URLMappingService.class);

	/**
	 * Compared with startsWith, so a header with parameters such as
	 * "application/atom+xml;charset=UTF-8" is accepted.
	 */
	public static final String ATOM_FEED_CONTENT_TYPE = "application/atom+xml"; //$NON-NLS-1$

	/**
	 * Construct the service from the Atom mapping feed served at the supplied URL.
	 * 
	 * @param absoluteUrlMappingServiceUrl
	 * @param mappingEvent
	 * @throws URLMappingException 
	 */
	public URLMappingService(URI absoluteUrlMappingServiceUrl, String mappingEvent) throws URLMappingException {
		// mappingEvent is sent as the If-Match value; null fetches without that header.
		// URLMappingException from fetching or parsing passes through unchanged, while XML and I/O
		// failures are wrapped in one.
		try {
			// load the url mappings from a mapping service located at absoluteUrlMappingServiceUrl
			Feed urlMappingFeed = obtainAtomFeedFromUrlMappingService(absoluteUrlMappingServiceUrl, mappingEvent);
			urlMappingEvents = obtainMappingEvents(urlMappingFeed);
		} catch (SAXException saxEx) {
			throw new URLMappingException(saxEx);
		} catch (IOException ioEx) {
			throw new URLMappingException(ioEx);
		} catch (ParserConfigurationException pcEx) {
			throw new URLMappingException(pcEx);
		}
	}

	/**
	 * Builds the same event list from feed text with no HTTP access; every parse failure,
	 * including IllegalArgumentException from the feed builder, is rethrown as
	 * URLMappingException.
	 */
	public URLMappingService(String atomFeedAsString) throws URLMappingException {
		StringReader stringReader = new StringReader(atomFeedAsString);
		try {
			WireFeedInput feedInput = new WireFeedInput();
			Feed urlMappingFeed = (Feed)feedInput.build(stringReader);
			urlMappingEvents = obtainMappingEvents(urlMappingFeed);
		} catch (IllegalArgumentException e) {
			throw new URLMappingException(e);
		} catch (FeedException e) {
			throw new URLMappingException(e);
		} catch (SAXException e) {
			throw new URLMappingException(e);
		} catch (IOException e) {
			throw new URLMappingException(e);
		} catch (ParserConfigurationException e) {
			throw new URLMappingException(e);
		}
	}

	private Element getFirstChildElement(Element element, String localName) {
		String[] localNames = {localName};
		return getFirstChildElement(element,localNames);
	}

	/**
	 * Looks only at direct children, in document order, skipping text and comment nodes, and
	 * returns the first element whose qualified name ends with any of localNames, or null. With
	 * MAPPING_NAMES a child "jfs:DerivedMapping" already matches on "Mapping".
	 */
	private Element getFirstChildElement(Element element, String[] localNames) {
		NodeList nodeList = element.getChildNodes();
		for (int j = 0; j < nodeList.getLength(); j++) {
			Node node = nodeList.item(j);
			if (node instanceof Element) {
				Element childElement = (Element) node;
				for (String localName : localNames) {
					if (childElement.getNodeName().endsWith(localName)) {
						return childElement;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Same suffix test, but walking forward through the later siblings of element; together with
	 * getFirstChildElement this visits every matching child in order, and null ends the caller's
	 * loop.
	 */
	private Element getNextSiblingElement(Element element, String[] localNames) {
		Node sibling = element.getNextSibling();
		while (sibling != null) {
			if (sibling instanceof Element) {
				for (String localName : localNames) {
					if (sibling.getNodeName().endsWith(localName)) {
						return (Element) sibling;
					}
				}
			}
			sibling = sibling.getNextSibling();
		}	
		return null;
	}

	/**
	 * Reads a Atom feed 
	 * 
	 * @return a list of URL mapping events, each holding its URL mappings as URIPair
	 * @throws URLMappingException 
	 */
	@SuppressWarnings("unchecked")
	private List<IURLMappingEvent> obtainMappingEvents(Feed feed) throws URLMappingException, SAXException, IOException, ParserConfigurationException {

		// Every entry must carry an id, a modification date, at least one content element and at
		// least one complete mapping, or the whole feed is rejected.
		List<Entry> entries = feed.getEntries();
		List<IURLMappingEvent> urlMappingEvents = new ArrayList<IURLMappingEvent>();

		// One builder is made per call and reused for every entry; it is not namespace aware, so
		// getNodeName returns prefixed names, which is why lookups match by suffix.
		DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
		// Features are set on the factory before newDocumentBuilder, since they only apply to
		// builders created afterward; external general entities in entry content are not loaded.
		documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
		documentBuilderFactory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
		DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
		
        for (Entry entry : entries) {
        	String mappingEventId = entry.getId();
        	// The Atom entry id becomes the event id.
        	if (mappingEventId == null) {
    			throw new URLMappingException(Messages.getServerString(ATOM_ENTRY_HAS_NO_ID));
        	}
        	Date modifiedDate = entry.getModified();
        	if (modifiedDate == null) {
        		throw new URLMappingException(Messages.getServerString(ATOM_ENTRY_HAS_NO_MODIFICATION_DATE));
        	}
           	// Only the first content element is read; its text is encoded as UTF-8 bytes and
           	// parsed as a separate XML document whose root holds the RenameStatus and mapping
           	// children.
           	Content content = (Content)entry.getContents().get(0);
           	InputStream contentAsIs = new ByteArrayInputStream(content.getValue().getBytes("UTF-8")); //$NON-NLS-1$
           	Document contentAsXml = documentBuilder.parse(contentAsIs);
           	Element documentElement = contentAsXml.getDocumentElement();
            Element renameStatusElement = getFirstChildElement(documentElement, MAPPING_RENAME_STATUS);
            IURLMappingEvent.RenameStatus renameStatus;
            // A missing RenameStatus element and an unrecognized value both give COMPLETED; the
            // text is trimmed and compared case-sensitively, so " ERROR " maps to ERROR but
            // "error" to COMPLETED.
            if (renameStatusElement == null) {
            	renameStatus = RenameStatus.COMPLETED;
            }
            else {
            	String renameStatusString = renameStatusElement.getTextContent().trim();
            	if ("COMPLETED".equals(renameStatusString)) { //$NON-NLS-1$
            		renameStatus = RenameStatus.COMPLETED;
            	} else if ("ERROR".equals(renameStatusString)) { //$NON-NLS-1$
            		renameStatus = RenameStatus.ERROR;
            	} else if ("IN_PROGRESS".equals(renameStatusString)) { //$NON-NLS-1$
            		renameStatus = RenameStatus.IN_PROGRESS;
            	} else if ("NOT_STARTED".equals(renameStatusString)) { //$NON-NLS-1$
            		renameStatus = RenameStatus.NOT_STARTED;
            	} else if ("VALIDATION".equals(renameStatusString)) { //$NON-NLS-1$
            		renameStatus = RenameStatus.VALIDATION;
            	} else if ("READ_ONLY".equals(renameStatusString)) { //$NON-NLS-1$
            		renameStatus = RenameStatus.READ_ONLY;
            	} else { // unknown status values are treated as completed
            		renameStatus = RenameStatus.COMPLETED;
            	}        	                	
            }
            List<URIPair> urlMappings = new ArrayList<URIPair>();
            // The event is created before its mappings are read; pairs are then appended to the
            // same list object passed to it here.
            urlMappingEvents.add(new URLMappingEvent(mappingEventId,urlMappings,modifiedDate.getTime(),renameStatus));
        	boolean isDerived = false;
        	// Walks the first mapping child and then each later sibling of either kind; a mapping
        	// missing its source or target child aborts the whole parse.
        	Element mapping = getFirstChildElement(documentElement, MAPPING_NAMES);
        	while (mapping != null) {
            	Element mappingSourceElement = getFirstChildElement(mapping, MAPPING_SOURCE);
            	if (mappingSourceElement == null) {
            		throw new URLMappingException(Messages.getServerString(ATOM_ENTRY_MAPPING_HAS_NO_SOURCE));
            	}
            	// Text is taken untrimmed, so any whitespace inside the element stays part of the
            	// URL string.
            	String sourceUrl = mappingSourceElement.getTextContent();
            	Element mappingTargetElement = getFirstChildElement(mapping,MAPPING_TARGET);
            	if (mappingTargetElement == null) {
            		throw new URLMappingException(Messages.getServerString(ATOM_ENTRY_MAPPING_HAS_NO_TARGET));
            	}
            	String targetUrl = mappingTargetElement.getTextContent();
        		isDerived = isDerivedMapping(mapping);
        		urlMappings.add(new URIPair(sourceUrl, targetUrl, isDerived));
        		mapping = getNextSiblingElement(mapping,MAPPING_NAMES);
        	}
        	// Rejects an entry with no mapping children, so each returned event holds at least one
        	// pair.
        	if (urlMappings.isEmpty()) {
        		throw new URLMappingException(Messages.getServerString(ATOM_ENTRY_HAS_NO_URL_MAPPINGS));
        	}
		}
        // Events end up opposite to feed order: entries A, B, C give C, B, A.
        Collections.reverse(urlMappingEvents);
		return urlMappingEvents;
	}

	/**
	 * True only for names ending in "DerivedMapping"; a plain "Mapping" element yields false.
	 */
	private boolean isDerivedMapping(Element mapping) {
		if (mapping.getNodeName().endsWith(MAPPING_DERIVED)) {
			return true;
		}
		return false;
	}

	/**
	 * Obtain the Atom mapping feed from the mapping service located at the supplied absolute mapping service URL.
	 * 
	 * @param absoluteUrlMappingServiceUrl the URL of the mapping service
	 * @param mappingEventId the mapping event id sent in the If-Match header, may be null
	 * @return Atom feed for all url mappings related to mapping event mappingEventId from the mapping service at absoluteUrlMappingServiceUrl
	 * @throws URLMappingException if there is a problem reading the data
	 */
	@SuppressWarnings("unchecked")
	private Feed obtainAtomFeedFromUrlMappingService(URI absoluteUrlMappingServiceUrl, String mappingEventId) throws URLMappingException {

		String prefixesUrl = absoluteUrlMappingServiceUrl.toString();
		Feed feed = null;
		boolean retry = true;
		// Up to 300 attempts with a 3 second pause after each 503 or I/O error, so waiting can
		// last about 15 minutes before giving up.
		int retryAttempts = 300;
		// Holds the status of the last response received; it stays 0 while no response has
		// arrived.
		int statusCode= 0;
		while (retry && retryAttempts > 0) {
			retry = false;
			retryAttempts--;
			HttpGet request = new HttpGet(prefixesUrl);
			if (mappingEventId != null) {
				// The id is wrapped in double quotes as an entity tag: id abc is sent as "abc".
				request.setHeader("If-Match", "\""+mappingEventId+"\"");
			}

			HttpResponse response = null;
			try{
				response = httpClient.execute(request);
				statusCode = response.getStatusLine().getStatusCode();
				// On 503 the attempt is logged, the thread pauses, and the loop continues; the
				// finally block still releases this response before the next request.
				if (statusCode == HttpStatus.SC_SERVICE_UNAVAILABLE) {
					log.info(Messages.getServerString(FEED_NOT_REACHABLE_YET,new Object[]{absoluteUrlMappingServiceUrl}));
					try { Thread.sleep(3000); } catch (InterruptedException e) {} // sleep 3 seconds
					retry = true;
					continue;
				}
				// 412 means the requested event id did not match; this ends the fetch at once,
				// with the true flag and no retry.
				if (statusCode == HttpStatus.SC_PRECONDITION_FAILED) {
					throw new URLMappingException(true,Messages.getServerString(FEED_NOT_REACHABLE, new Object[]{absoluteUrlMappingServiceUrl, mappingEventId, statusCode}));
				}
				// Any status other than 200, 412 or 503 leaves the loop with feed still null; the
				// check after the loop turns that into an exception.
				if (statusCode == HttpStatus.SC_OK) {
					Header contentTypeHeader = response.getFirstHeader("Content-Type");
					// A missing header and a wrong type produce different messages; the second
					// also reports the type received.
					if (contentTypeHeader == null || contentTypeHeader.getValue() == null || !contentTypeHeader.getValue().startsWith(ATOM_FEED_CONTENT_TYPE)) {
						if (contentTypeHeader == null || contentTypeHeader.getValue() == null) {
							throw new URLMappingException(NLS.bind(Messages.getServerString(UNEXPECTED_RESPONSE_CONTENT_TYPE1),prefixesUrl));							
						}
						throw new URLMappingException(NLS.bind(Messages.getServerString(UNEXPECTED_RESPONSE_CONTENT_TYPE2),prefixesUrl,contentTypeHeader.getValue()));							
					}
					InputStreamReader reader = new InputStreamReader(response.getEntity().getContent());
					WireFeedInput feedInput = new WireFeedInput();
					feed = (Feed)feedInput.build(reader);
				}
			} catch (IllegalStateException e) {
				// Runtime, feed and protocol failures abort without retry, reporting status 0 in
				// the message.
				throw new URLMappingException(Messages.getServerString(FEED_NOT_REACHABLE, new Object[]{absoluteUrlMappingServiceUrl, mappingEventId, 0}),e);
			} catch (IllegalArgumentException e) {
				throw new URLMappingException(Messages.getServerString(FEED_NOT_REACHABLE, new Object[]{absoluteUrlMappingServiceUrl, mappingEventId, 0}),e);
			} catch (FeedException e) {
				throw new URLMappingException(Messages.getServerString(FEED_NOT_REACHABLE, new Object[]{absoluteUrlMappingServiceUrl, mappingEventId, 0}),e);
			} catch (ClientProtocolException e) {
				throw new URLMappingException(Messages.getServerString(FEED_NOT_REACHABLE, new Object[]{absoluteUrlMappingServiceUrl, mappingEventId, 0}),e);
			} catch (IOException e) {
				// I/O errors retry like 503, except on the attempt that used up the counter, where
				// the failure is thrown with its cause.
				if (retryAttempts == 0) {
					throw new URLMappingException(Messages.getServerString(FEED_NOT_REACHABLE, new Object[]{absoluteUrlMappingServiceUrl, mappingEventId, 0}),e);
				}
				else {
					retry = true;
					log.info(Messages.getServerString(FEED_NOT_REACHABLE_YET,new Object[]{absoluteUrlMappingServiceUrl}));
					try { Thread.sleep(3000); } catch (InterruptedException intex) {} // sleep 3 seconds
				}
			} finally {
				// Runs on every path, including continue and exceptions, so each response is
				// released before another request is sent.
				HttpResponseUtil.finalize(response);
			}
		}
		
		// Reached when attempts ran out on 503, which is wrapped in TemporaryMappingException so
		// callers can tell a temporary outage apart; any other status, such as 404, gets the plain
		// exception.
		if (feed == null && statusCode != 0) {
			if (statusCode == HttpStatus.SC_SERVICE_UNAVAILABLE) {
				throw new URLMappingException(new TemporaryMappingException(Messages.getServerString(FEED_NOT_REACHABLE, new Object[]{absoluteUrlMappingServiceUrl, mappingEventId, statusCode})));
			}
			throw new URLMappingException(Messages.getServerString(FEED_NOT_REACHABLE, new Object[]{absoluteUrlMappingServiceUrl, mappingEventId, statusCode}));			
		}

		return feed;
	}

	/**
	 * Returns the stored list itself rather than a copy.
	 */
	public List<IURLMappingEvent> getAllUrlMappingEvents() throws URLMappingException {
		return urlMappingEvents;
	}

	/**
	 * Concatenates each event's own text with no separator between events.
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (IURLMappingEvent mappingEvent : urlMappingEvents) {
			sb.append(mappingEvent);
		}
		return sb.toString();
	}
	
	/**
	 * Fetches the feed without If-Match, for at most 10 attempts, retrying only on 503 after a 3
	 * second pause. A 412 throws the true-flag exception, any other non-200 throws with the reason
	 * phrase, and a 200 with an Atom content type is scanned by the stream overload. Every checked
	 * failure is wrapped in URLMappingException.
	 */
	public static IURLMappingEvent.RenameStatus getUrlMappingEventFeedStatus(URI absoluteUrlMappingServiceUrl) throws URLMappingException {
		IURLMappingEvent.RenameStatus renameStatus = RenameStatus.COMPLETED;
		String prefixesUrl = absoluteUrlMappingServiceUrl.toString();
		int retryAttempts = 10;
		boolean retry = true;
		while (retry && retryAttempts > 0) {
			retry = false;
			retryAttempts--;
			HttpGet request = new HttpGet(prefixesUrl);

			HttpResponse response = null;
			try{
				response = httpClient.execute(request);				
				int statusCode = response.getStatusLine().getStatusCode();
				if (statusCode == HttpStatus.SC_SERVICE_UNAVAILABLE) { // Wait and try again
					try { Thread.sleep(3000); } catch (InterruptedException e) {} // sleep 3 seconds
					retry = true;
					continue;
				}
				if (statusCode == HttpStatus.SC_PRECONDITION_FAILED) {
					throw new URLMappingException(true);
				}
				else if (statusCode != HttpStatus.SC_OK) {
					throw new URLMappingException(response.getStatusLine().getReasonPhrase());
				}
				else {
					Header contentTypeHeader = response.getFirstHeader("Content-Type");
					if (contentTypeHeader == null || contentTypeHeader.getValue() == null || !contentTypeHeader.getValue().startsWith(ATOM_FEED_CONTENT_TYPE)) {
						if (contentTypeHeader == null || contentTypeHeader.getValue() == null) {
							throw new URLMappingException(NLS.bind(Messages.getServerString(UNEXPECTED_RESPONSE_CONTENT_TYPE1),prefixesUrl));							
						}
						throw new URLMappingException(NLS.bind(Messages.getServerString(UNEXPECTED_RESPONSE_CONTENT_TYPE2),prefixesUrl,contentTypeHeader.getValue()));							
					}
					InputStream atomFeed = response.getEntity().getContent();
					renameStatus = getUrlMappingEventFeedStatus(atomFeed);
				}
			} catch (IllegalStateException e) {
				throw new URLMappingException(e);
			} catch (IllegalArgumentException e) {
				throw new URLMappingException(e);
			} catch (ClientProtocolException e) {
				throw new URLMappingException(e);
			} catch (IOException e) {
				throw new URLMappingException(e);
			} catch (SAXException e) {
				throw new URLMappingException(e);
			} catch (ParserConfigurationException e) {
				throw new URLMappingException(e);
			} catch (XPathExpressionException e) {
				throw new URLMappingException(e);
			} finally {
				HttpResponseUtil.finalize(response);
			}			
		}
		return renameStatus;
	}

	public static IURLMappingEvent.RenameStatus getUrlMappingEventFeedStatus(String atomFeed) throws URLMappingException, ParserConfigurationException, SAXException, IOException, XPathExpressionException  {
		// Encodes the text as UTF-8 so the stream overload parses the same bytes it would receive
		// over HTTP.
		InputStream is = new ByteArrayInputStream(atomFeed.getBytes("UTF-8")); //$NON-NLS-1$
		return getUrlMappingEventFeedStatus(is);
	}

	private static IURLMappingEvent.RenameStatus getUrlMappingEventFeedStatus(InputStream atomFeed) throws URLMappingException, ParserConfigurationException, SAXException, IOException, XPathExpressionException {
		DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
		// Namespace aware here, unlike the entry parser, because the XPath query resolves the jfs
		// prefix to a namespace URI and only matches namespaced elements.
		documentBuilderFactory.setNamespaceAware(true);
		documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
		documentBuilderFactory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
		DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
		Document document = documentBuilder.parse(atomFeed);
		XPathFactory xpathFactory = XPathFactory.newInstance(); 
		XPath xpath = xpathFactory.newXPath(); 
		// XPath evaluation only needs getNamespaceURI to resolve prefixes; the reverse lookups are
		// never required, and any prefix other than "jfs" resolves to null.
		xpath.setNamespaceContext(new NamespaceContext() { 

			   @Override
			   public Iterator getPrefixes(String namespaceURI) {
			    throw new UnsupportedOperationException();
			   }

			   @Override
			   public String getPrefix(String namespaceURI) {
			    throw new UnsupportedOperationException();
			   }

			   @Override
			   public String getNamespaceURI(String prefix) {
				   if ("jfs".equals(prefix)) { //$NON-NLS-1$
				       return "http://galbenia.net/xmlns/foundation/1.0/"; //$NON-NLS-1$
				   }
				   else {
				        return null;
				   }
			   }

			 });
		// Selects the text node of every jfs:RenameStatus element anywhere in the parsed document,
		// in document order.
		NodeList nodeList = (NodeList)xpath.evaluate("//jfs:RenameStatus/text()", document, XPathConstants.NODESET);   //$NON-NLS-1$
		IURLMappingEvent.RenameStatus renameStatus = RenameStatus.COMPLETED;
		// The first status other than COMPLETED wins, while COMPLETED and unknown values are
		// skipped: COMPLETED, ERROR, IN_PROGRESS gives ERROR. With no matching nodes the result is
		// COMPLETED.
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node statusNode = nodeList.item(i);
			String statusString = statusNode.getNodeValue();
			if ("NOT_STARTED".equals(statusString)) { //$NON-NLS-1$
				return RenameStatus.NOT_STARTED;
			}
			else if ("IN_PROGRESS".equals(statusString)) { //$NON-NLS-1$
				return RenameStatus.IN_PROGRESS;
			}
			else if ("VALIDATION".equals(statusString)) {
				return RenameStatus.VALIDATION;
			}
			else if ("READ_ONLY".equals(statusString)) {
				return RenameStatus.READ_ONLY;
			}
			else if ("ERROR".equals(statusString)) {
				return RenameStatus.ERROR;
			}
		}
		return renameStatus;
	}
}
