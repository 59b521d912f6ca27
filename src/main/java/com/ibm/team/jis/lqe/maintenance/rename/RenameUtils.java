package com.ibm.team.jis.lqe.maintenance.rename;

import com.ibm.team.jis.lqe.config.utils.LQEFileConfigurationBuilder;
import com.ibm.team.jis.lqe.nls.Messages;
import com.ibm.team.jis.lqe.util.DateUtil;
import com.ibm.team.jis.lqe.util.XmlUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.URI;
import java.net.URL;
import java.nio.charset.Charset;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Static methods related to the Server Rename feature
 */
public class RenameUtils {

	/**
	 * Only readMappingEventUrls takes this lock, and only around reading and checking the lines.
	 * Opening and closing the file happen outside it.
	 */
	private static final Log _logger = LogFactory.getLog(RenameUtils.class);
	private static Object lock = new Object();

	private static final String LQE_MAPPINGEVENT_FILENAME = ".mappingEvent";
	private static final String MAPPING_SOURCE = "MappingSource";
	private static final String MAPPING_TARGET = "MappingTarget";
	private static final String MAPPING_DERIVED = "DerivedMapping";
	private static final String MAPPING_RENAME_STATUS = "RenameStatus";
	private static final String MAPPING_RENAME_MAPPINGS = "RenameMappings";
	private static final String MAPPING_NAMESPACE = "http://galbenia.net/xmlns/foundation/1.0/";
	private static final String ATOM_NAMESPACE = "http://www.w3.org/2005/Atom";
	private static final String ATOM_ENTRY = "entry";

	private static final String ATOM_ID = "id";
	private static final String ATOM_UPDATED = "updated";
	
	public static final String MAPPINGFEEDURI = "mappingfeed";
	public static final String SERVERRENAMEURI = "serverrenamestatus";

	/**
	 * Find out if a server rename has happened. We look for a specific
	 * file in the location specified by the lqe.config.location system property. If
	 * the file exists, we know that a rename has happened.
	 * 
	 * @return true if the server rename mapping file exists.
	 * 
	 */
	public static boolean hasServerRenameHappened(String contextpath) {
		boolean doesMappingEventFileExist = false;

		// Get the persistance location of the last mapping event, if server
		// rename was invoked
		File mappingEventFile = getServerRenameMappingFile(contextpath);

		if (mappingEventFile != null && mappingEventFile.exists()) {
			// We also know that the feature is acive if the file exists
			doesMappingEventFileExist = true;
		}

		return doesMappingEventFileExist;
	}
	
	/**
	 * Get the persistence location for the last server rename operation,
	 * if one had occurred. The file name is determined by the 
	 * {@link #LQE_MAPPINGEVENT_FILENAME}
	 * 
	 * @param contextpath
	 * @return the mapping event file, or null if the config location is not set
	 */
	public static File getServerRenameMappingFile(String contextpath) {
		File location = null;
		String contextroot = contextpath;


		if (contextroot != null && contextroot.length() > 0
				&& contextroot.startsWith("/")) {
			contextroot = contextroot.substring(1);
		}

		// If the system property is unset or empty, no file is returned. The File returned
		// otherwise may not exist on disk.
		String lqeconfig = System.getProperty("lqe.config.location");

		if (lqeconfig != null && lqeconfig.length() > 0) {
			String locPath = LQEFileConfigurationBuilder
					.getFileFromPath(
									lqeconfig,
									contextpath,
									LQE_MAPPINGEVENT_FILENAME);

			if (locPath != null && locPath.length() > 0) {
				location = new File(locPath);
			}
		}

		return location;
	}
	
	/**
	 * Delete the server rename mapping file, if it exists
	 * 
	 * @param contextPath
	 * @return true if file was removed.
	 */
	public static boolean deleteServerRenameMappingFile(String contextPath) {
		boolean isDeleted = false;
		
		File mappingEventFile = getServerRenameMappingFile(contextPath);
		if (mappingEventFile != null && mappingEventFile.exists()) {
			isDeleted = mappingEventFile.delete();
		}
		
		return isDeleted;
	}
	
	/**
	 * Reads the persisted lqe mapping event file, from disk. The file contains
	 * two URLs'
	 * 
	 * @param contextPath
	 * @return a Map containining the URLS, keyed by  the public static constants: #MAPPINGFEEDURI and #SERVERRENAMEURI
	 * @throws Exception
	 */
	public static Map<String, URL> readMappingEventUrls(String contextPath) throws Exception {
		Map<String, URL> urls = new HashMap<String, URL>(2);
		
		File mappingEventFile = getServerRenameMappingFile(contextPath);
		FileInputStream fis = null;
		BufferedReader br = null;
		
		try {
		
			// Callers must make sure the config location is set. When getServerRenameMappingFile
			// gives null, the stream constructor throws NullPointerException here rather than the
			// invalid-file message.
			fis = new FileInputStream(mappingEventFile);
			br = new BufferedReader(new InputStreamReader(fis, Charset.forName("UTF-8")));
			
			synchronized (lock) {
				String line = null;
				// Line one is the mapping feed URL and line two is the rename status URL. Later
				// lines are ignored. A line that is not a valid URL throws MalformedURLException
				// before the check below.
				if ((line = br.readLine()) != null) {
					urls.put(MAPPINGFEEDURI, new URL(line));
				}
				
				if ((line = br.readLine()) != null) {
					urls.put(SERVERRENAMEURI, new URL(line));
				}
				
				// A file with fewer than two lines ends here with the localized invalid-file
				// exception.
				if (urls.get(MAPPINGFEEDURI) == null ||
						urls.get(MAPPINGFEEDURI).toString().length() == 0 ||
						urls.get(SERVERRENAMEURI) == null ||
						urls.get(SERVERRENAMEURI).toString().length() == 0) {
					_logger.debug("The server rename mapping event file was not valid; expected 2 uri entries on separate lines.");
					throw new Exception(Messages.getServerString("rename.invalid.mapping.event.file"));
				}
				
				_logger.info(MessageFormat.format(Messages.getServerString("rename.feed.servlet.uri"), urls.get(MAPPINGFEEDURI).toString()));
				_logger.info(MessageFormat.format(Messages.getServerString("rename.starus.uri"), urls.get(SERVERRENAMEURI).toString()));
			}
			
		} finally {
			
			// Closing the reader also closes the underlying stream, so the second close finds it
			// already closed.
			if (br != null) {
				br.close();
			}
			
			if (fis != null) {
				fis.close();
			}
		}
		
		return urls;
	}
	
	/**
	 * Given the URI to an Atom feed and an HttpClient, retrieves the content of the feed and
	 * parses out the {@link IURIMappingEvent url mapping events}
	 * 
	 * @param url
	 * @param httpClient
	 * @return the mapping events found in the feed
	 */
	public static List<IURIMappingEvent> readMappingFeed(URI url, HttpClient httpClient) throws ClientProtocolException, IOException, SAXException, ParserConfigurationException, DOMException, ParseException {
		
		if (url == null) {
			throw new IllegalArgumentException("Argument uri must not be null");
		}
		
		if (httpClient == null) {
			throw new IllegalArgumentException("Argument httpClient must not be null");
		}
		
		List<IURIMappingEvent> eventMappings = new ArrayList<IURIMappingEvent>();
		
		HttpGet get = new HttpGet(url);
		// Cache-Control max-age=0 asks any cache in between to revalidate, so an older copy of the
		// feed is not returned.
		get.setHeader("Accept", "application/atom+xml");
		get.addHeader ("Cache-Control", "max-age=0");

		ResponseHandler<String> handler = new BasicResponseHandler();
		// BasicResponseHandler throws HttpResponseException for a status of 300 or above and
		// returns the body as a string otherwise.
		String atom = httpClient.execute(get, handler);
		
		Document document = XmlUtil.parse(new StringReader(atom));
		// A body that XmlUtil cannot turn into a document yields an empty list, not an error.
		if (document == null) {
			return eventMappings;
		}
		
		String mappingEventId = null;
		Date modifiedDate = null;
		IURIMappingEvent.RenameStatus renameStatus = IURIMappingEvent.RenameStatus.COMPLETED;
		
		document.getDocumentElement().normalize();
        NodeList nListEntries = document.getElementsByTagNameNS(ATOM_NAMESPACE, ATOM_ENTRY );
        
        if (nListEntries != null) { 
	        for (int entryIndex = 0; entryIndex < nListEntries.getLength(); entryIndex++) {
	
	        	Node entryNode = nListEntries.item(entryIndex); 
				Node nMappings = null;
				if (entryNode != null && entryNode.getNodeType() == Node.ELEMENT_NODE) {
					Element entry = (Element) entryNode;
					
					try {
						// A missing id element or an empty one breaks this call chain with a
						// NullPointerException. It is reported to callers as a DOMException with
						// SYNTAX_ERR.
						mappingEventId  = entry.getElementsByTagNameNS(ATOM_NAMESPACE, ATOM_ID).item(0).getChildNodes().item(0).getNodeValue().trim();
					} catch (NullPointerException e) {
					    throw new DOMException(DOMException.SYNTAX_ERR, "The Server Rename feed contains an invalid Mapping Event Id");
					}
					
					try {
						// The updated text must be RFC 3339, or ParseException propagates to the
						// caller.
						modifiedDate = DateUtil.getRFC3339DateFormat().parse(entry.getElementsByTagNameNS(ATOM_NAMESPACE, ATOM_UPDATED).item(0).getChildNodes().item(0).getNodeValue().trim());
					} catch(NullPointerException e) {
						 throw new DOMException(DOMException.SYNTAX_ERR, "The Server Rename feed contains an invalid Mapping Event updated timestamp");
					}
					
					try {
						// An entry with no RenameMappings element gets null here, not an
						// exception. That entry is then skipped and produces no event.
						nMappings = entry.getElementsByTagNameNS(MAPPING_NAMESPACE, MAPPING_RENAME_MAPPINGS).item(0);
					} catch (NullPointerException e) {
						throw new DOMException(DOMException.SYNTAX_ERR, "The Server Rename feed contains an invalid Mapping Event");
					}
					
					if (nMappings != null && nMappings.getNodeType() == Node.ELEMENT_NODE) {
						Element mappingsElement = (Element) nMappings;
						try {
							// An unknown status name makes valueOf throw IllegalArgumentException.
							// That exception is not caught here and leaves the method.
							renameStatus = IURIMappingEvent.RenameStatus.valueOf(mappingsElement.getElementsByTagNameNS(MAPPING_NAMESPACE, MAPPING_RENAME_STATUS).item(0).getChildNodes().item(0).getNodeValue().trim());
						} catch (NullPointerException e) {
							 throw new DOMException(DOMException.SYNTAX_ERR, "The Server Rename feed contains an invalid Mapping Event Rename Status");
						}
						
						List<IURIPair> urlMappings = new ArrayList<IURIPair>();
						// The event keeps a reference to urlMappings, so the pairs added below
						// become part of this event after it is created.
						eventMappings.add(new URIMappingEvent(mappingEventId, urlMappings, modifiedDate.getTime(), renameStatus));
						
						NodeList nMappingNode = mappingsElement.getChildNodes();
						if (nMappingNode != null) {
							for (int urlMappingPairIndex = 0; urlMappingPairIndex < nMappingNode.getLength(); urlMappingPairIndex++) {
								Node urlMappingNode = nMappingNode.item(urlMappingPairIndex);
								// Every other child element is read as a source/target pair. Names
								// are matched by suffix, so a namespace prefix such as
								// "x:RenameStatus" still matches.
								if (urlMappingNode.getNodeType() == Node.ELEMENT_NODE && !urlMappingNode.getNodeName().endsWith(MAPPING_RENAME_STATUS)) {
									Element urlMapping = (Element) urlMappingNode;
									String sourceUrl = null;
									String targetUrl = null;
									
									try {
										sourceUrl = urlMapping.getElementsByTagNameNS(MAPPING_NAMESPACE, MAPPING_SOURCE).item(0).getChildNodes().item(0).getNodeValue().trim();
									} catch (NullPointerException e) {
										 throw new DOMException(DOMException.SYNTAX_ERR, "The Server Rename feed contains an invalid Mapping Event source url");
									}
									
									try {
										targetUrl = urlMapping.getElementsByTagNameNS(MAPPING_NAMESPACE, MAPPING_TARGET).item(0).getChildNodes().item(0).getNodeValue().trim();
									} catch (NullPointerException e) {
										 throw new DOMException(DOMException.SYNTAX_ERR, "The Server Rename feed contains an invalid Mapping Event target url");
									}
									
									// A pair is marked derived only when its element name ends
									// with DerivedMapping.
									urlMappings.add(new URIPair(sourceUrl, targetUrl, urlMapping.getNodeName().endsWith(MAPPING_DERIVED)));
								}
							}
							
						}
					}
				}
			}
        }
		
		return eventMappings;
	}

}
