/*
 * Serves the revision history of one stored dashboard as an Atom feed by fetching the feed from
 * the history service for the dashboard's storage URL and streaming it back rewritten. The request
 * path must be an integer id; it is appended to the storage area URL, and that URL is sent to the
 * history service as its url query parameter. The feed is copied event by event with StAX.
 * Alternate link hrefs and title text go through processHref, and each summary's text is replaced
 * with the entry's author, resolved to a contributor name where possible.
 */
package com.ibm.team.dashboard.service.internal;

import com.ibm.team.dashboard.service.internal.jfs.JfsClient;
import com.ibm.team.dashboard.service.internal.jfs.Resource;
import com.ibm.team.jfs.app.http.HttpMethodNotAllowedException;
import com.ibm.team.jfs.app.http.HttpNotAcceptableException;
import com.ibm.team.jfs.app.http.HttpNotFoundException;
import com.ibm.team.jfs.app.http.util.UriUtil;
import com.ibm.team.jfs.app.servlet.util.ServletRequestUtil;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.service.IContributorService;
import com.ibm.team.repository.service.IRepositoryItemService;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Writer;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.namespace.QName;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.stream.FactoryConfigurationError;
import javax.xml.stream.XMLEventFactory;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLEventWriter;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

import net.oauth.OAuthException;

import org.apache.http.HttpException;
import org.xml.sax.SAXException;

public class DashboardHistoryService extends DashboardServiceBase {
	public static final String PATH = "/dashboard-history";

	private static final String ALTERNATE = "alternate";
	private static final String ATTR_HREF = "href";
	private static final String ATTR_REL = "rel";
	private static final String ELEM_AUTHOR = "author";
	private static final String ELEM_ENTRY = "entry";
	private static final String ELEM_LINK = "link";
	private static final String ELEM_SUMMARY = "summary";
	private static final String ELEM_TITLE = "title";
	private static final String PARAM_REVISION = "revision";
	private static final String PARAM_URL = "url";

	@Override
	protected void doGet(String uri, HttpServletRequest request, HttpServletResponse response)
			throws HttpException, IOException, NoSuchAlgorithmException, OAuthException,
					ParserConfigurationException, SAXException, TeamRepositoryException, URISyntaxException {
		// Rejects the request before any remote call when the Accept header does not allow Atom.
		if (!ServletRequestUtil.isMimeTypeAcceptable(request, "application/atom+xml", null))
			throw new HttpNotAcceptableException("This service only serves application/atom+xml"
					+ ". This content type was not acceptable according to the Accept header.");
		if (uri.length() == 0)
			throw new HttpMethodNotAllowedException();

		// The parsed value is discarded; parsing only checks that the id is an int, so a signed id
		// such as "-3" also passes.
		try {
			Integer.parseInt(uri);
		} catch (NumberFormatException e) {
			throw new HttpNotFoundException();
		}

		JfsClient jfsClient = newJfsClient();
		// For id "42" the storage URL is the storage area main URL plus "/42", and the history URL
		// is the history service URL plus "?url=" and that storage URL encoded.
		String resourceUrl = getDashboardStorageUrl(uri);
		String historyUrl = getHistoryUrl(resourceUrl);
		String externalUrl = request.getParameter(PARAM_URL);
		Resource historyResource = jfsClient.getResource(historyUrl, "application/atom+xml", null,
				Resource.class);
		Reader in = null;
		Writer out = null;
		try {
			// Falls back to UTF-8 when the fetched feed declares no charset.
			String charset = historyResource.getCharset();
			if (charset == null) {
				charset = "UTF-8";
			}
			in = new InputStreamReader(historyResource.getEntity().getContent(), charset);
			// The content type and encoding are set before getWriter, because the servlet API
			// ignores setCharacterEncoding once the writer has been obtained.
			response.setStatus(200);
			response.setContentType("application/atom+xml");
			response.setCharacterEncoding("UTF-8");
			out = response.getWriter();
			processHistory(in, out, externalUrl);
		} catch (Exception e) {
			// Every failure while copying, including XML errors, reaches the caller as a
			// RuntimeException wrapping the cause.
			throw new RuntimeException(e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// ignore exception on close
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					// ignore exception on close
				}
			}
		}
	}

	private String getDashboardStorageUrl(String name) throws TeamRepositoryException {
		return new StringBuilder(String.valueOf(getStorageAreaMainUrl())).append('/').append(name).toString();
	}

	protected String getHistoryUrl(String resourceUrl) {
		return new StringBuilder(String.valueOf(getJtsRootServices().getHistoryService())).append("?url=").append(UriUtil.encode(resourceUrl)).toString();
	}

	private void processHistory(Reader in, Writer out, String externalUrl)
			throws XMLStreamException, FactoryConfigurationError {
		XMLEventReader reader = null;
		XMLEventWriter writer = null;
		try {
			XMLInputFactory inputFactory = XMLInputFactory.newInstance();
			// DTDs and external entities are turned off before the fetched feed is parsed, so the
			// input cannot pull in outside content.
			inputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
			inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
			reader = inputFactory.createXMLEventReader(in);
			writer = XMLOutputFactory.newInstance().createXMLEventWriter(out);
			processHistory(reader, writer, externalUrl);
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (XMLStreamException e) {
				// ignore exception on close
			}
			try {
				if (writer != null) {
					writer.close();
				}
			} catch (XMLStreamException e) {
				// ignore exception on close
			}
		}
	}

	/**
	 * Copies each event from reader to writer, replacing or dropping some of them. The flags
	 * record which of author, summary or title is open, so character events can be handled by
	 * their context.
	 */
	private void processHistory(XMLEventReader reader, XMLEventWriter writer, String externalUrl)
			throws XMLStreamException {
		IContributorService contributorService = (IContributorService) getService(IContributorService.class);
		IRepositoryItemService itemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
		XMLEventFactory eventFactory = XMLEventFactory.newInstance();
		boolean inAuthor = false;
		boolean inSummary = false;
		boolean inTitle = false;
		String author = null;
		while (reader.hasNext()) {
			XMLEvent event = reader.nextEvent();
			switch (event.getEventType()) {
				case XMLStreamConstants.START_ELEMENT: {
					StartElement elem = event.asStartElement();
					String elemName = elem.getName().getLocalPart();
					if (ELEM_AUTHOR.equals(elemName)) {
						inAuthor = true;
					} else if (ELEM_ENTRY.equals(elemName)) {
						// Clearing the author at each entry stops one entry's author from filling
						// a later entry's summary.
						author = null;
					} else if (ELEM_LINK.equals(elemName)) {
						Attribute attr = elem.getAttributeByName(new QName(ATTR_REL));
						// Only link elements whose rel is "alternate" are rebuilt. All their
						// attributes are kept in order, only href is passed through processHref,
						// and the namespaces are carried over.
						if (attr != null && ALTERNATE.equals(attr.getValue())) {
							List<Attribute> newAttributes = new ArrayList<Attribute>();
							Iterator iter = elem.getAttributes();
							while (iter.hasNext()) {
								attr = (Attribute) iter.next();
								QName attrName = attr.getName();
								if (ATTR_HREF.equals(attrName.getLocalPart())) {
									attr = eventFactory.createAttribute(attrName, processHref(attr.getValue(), externalUrl));
								}
								newAttributes.add(attr);
							}
							// The rebuilt element replaces the event that is written at the end of
							// the loop.
							event = eventFactory.createStartElement(elem.getName(), newAttributes.iterator(), elem.getNamespaces());
						}
					} else if (ELEM_SUMMARY.equals(elemName)) {
						inSummary = true;
					} else if (ELEM_TITLE.equals(elemName)) {
						inTitle = true;
					}
					break;
				}
				case XMLStreamConstants.END_ELEMENT: {
					String elemName = event.asEndElement().getName().getLocalPart();
					if (ELEM_AUTHOR.equals(elemName)) {
						inAuthor = false;
					}
					if (ELEM_SUMMARY.equals(elemName)) {
						inSummary = false;
						// If the entry had no author before its summary ends, the summary is left
						// empty.
						if (author != null) {
							try {
								IContributorHandle contributorHandle = contributorService.getContributorForURI(author);
								if (contributorHandle != null) {
									IContributor contributor = (IContributor) itemService.fetchItem(contributorHandle, IRepositoryItemService.COMPLETE);
									// A resolved contributor is written as its name, then its user
									// id in brackets, for example "Jane Doe (jdoe)". If no
									// contributor is found or the lookup fails, the raw author
									// text is written instead.
									author = new StringBuilder(String.valueOf(contributor.getName())).append(" (").append(contributor.getUserId()).append(")").toString();
								}
							} catch (TeamRepositoryException e) {
								// leave author as-is
							}
							// The author text is written before the summary end element, which is
							// added below, so it lands inside the summary.
							writer.add(eventFactory.createCharacters(author));
						}
					}
					if (ELEM_TITLE.equals(elemName)) {
						inTitle = false;
					}
					break;
				}
				case XMLStreamConstants.CHARACTERS: {
					if (inAuthor) {
						// Only the data of the last character event inside the author element is
						// kept. The event itself is still copied to the output.
						author = event.asCharacters().getData();
					} else if (inSummary) {
						// A null event is not written, so the summary's own text is dropped.
						event = null;
					} else if (inTitle) {
						event = eventFactory.createCharacters(processHref(event.asCharacters().getData(), externalUrl));
					}
					break;
				}
			}
			if (event != null) {
				writer.add(event);
			}
		}
	}

	/**
	 * Returns the link to publish for an href from the history feed. An href carrying a revision
	 * query parameter is mapped to the caller's external URL when one is given. Otherwise an href
	 * under the dashboard bundle path is moved under the frontside "/dashboards" path, and any
	 * other href is returned unchanged.
	 */
	private String processHref(String href, String externalUrl) {
		if (externalUrl != null) {
			try {
				URI uri = new URI(href);
				String query = uri.getQuery();
				if (query != null) {
					Map<String, String[]> params = UriUtil.parseQueryParameters(query);
					String[] revisions = params.get(PARAM_REVISION);
					if (revisions != null && revisions.length >= 1) {
						String revision = revisions[0];
						// The revision form is used only when the external URL contains '#';
						// otherwise processing falls through to the bundle path rewrite.
						int index = externalUrl.indexOf('#');
						if (index != -1) {
							// Only the first revision value is used. For an external URL "page#x"
							// and revision 5 the result is "page#x&revision=5".
							return new StringBuilder(externalUrl).append("&").append(PARAM_REVISION).append("=").append(revision).toString();
						}
					}
				}
			} catch (URISyntaxException e) {
				// treat it like a non-revision-specific resource below
			}
		}
		// For example, an href ending in "com.ibm.team.dashboard/abc" becomes the frontside URL
		// plus "/dashboards/abc", because the offset of 22 skips exactly the bundle name.
		int index = href.indexOf("com.ibm.team.dashboard/");
		if (index != -1) {
			// keep the '/' that follows the bundle name
			return new StringBuilder(String.valueOf(getJtsFrontsideUrl())).append("/dashboards").append(href.substring(index+22)).toString();
		}
		return href;
	}
	
}
