/*
 * Turns per-resource preview data into ResourcePreview objects or CompactRenderingRepresentation
 * DTOs, starting from a JSON map keyed by resource URL, an RDF/XML compact rendering document, or
 * an existing representation. JSON entries come in either a flat layout or a nested OSLC layout
 * under "oslcCompact". Both layouts are reduced to the same fields: title, short title, icon, and
 * small and large preview locations with their sizes. Unit-bearing OSLC size strings go through
 * parseSizeInToPx. The JSON and XML readers each have twin methods that differ only in the type
 * they build. An entry that carries an OAuth marker or an error object is replaced by an
 * error-only result holding just the URI and a ResolutionError.
 */
package com.ibm.team.calm.foundation.common.preview;

import com.ibm.team.calm.foundation.common.IHttpClient;
import com.ibm.team.calm.foundation.common.Property;
import com.ibm.team.calm.foundation.common.SecureDocumentBuilderFactory;
import com.ibm.team.calm.foundation.common.Size;
import com.ibm.team.calm.foundation.common.internal.preview.CompactRenderingDocument;
import com.ibm.team.calm.foundation.common.internal.preview.ICompactRenderingRepresentation;
import com.ibm.team.calm.foundation.common.internal.preview.ResolutionError;
import com.ibm.team.calm.foundation.common.internal.rcp.dto.CompactRenderingRepresentation;
import com.ibm.team.calm.foundation.common.internal.rcp.dto.RcpFactory;
import com.ibm.team.calm.foundation.common.oslc.RDFIdentifiers;
import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.links.common.IURIReference;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.common.transport.HttpUtil;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Information used to render a preview of a resource from its compact
 * rendering. Includes small and large previews.
 */
public class ResourcePreview implements IResourcePreview {

	/**
	 * Key under which a per-URL JSON entry may nest its flat-layout rendering; when it is absent
	 * or null the entry map itself is read.
	 */
	public static final String COMPACT_RENDERING = "compactRendering"; //$NON-NLS-1$


	/**
	 * These names serve both as JSON keys and as the local names of child elements in the RDF/XML
	 * document.
	 */
	public static final String TITLE = "title"; //$NON-NLS-1$
	/**
	 * Read only as a fallback: in JSON when the shortTitle key is missing, in XML when no
	 * shortTitle element has been seen yet.
	 */
	public static final String ABBREVIATION = "abbreviation"; //$NON-NLS-1$
	public static final String SHORTTITLE = "shortTitle"; //$NON-NLS-1$

	public static final String ICON = "icon"; //$NON-NLS-1$

	/**
	 * Flat layout maps this key to a URI string, OSLC layout maps it to a nested map holding
	 * DOCUMENT and the hint keys, and XML uses it as an element whose resource attribute is the
	 * location.
	 */
	public static final String SMALL_PREVIEW = "smallPreview"; //$NON-NLS-1$
	/**
	 * Flat-layout width and height keys, whose values are cast straight to Long with no unit
	 * parsing.
	 */
	public static final String SMALL_WIDTH = "smallWidth"; //$NON-NLS-1$
	public static final String SMALL_HEIGHT = "smallHeight"; //$NON-NLS-1$

	public static final String LARGE_PREVIEW = "largePreview"; //$NON-NLS-1$
	public static final String LARGE_WIDTH = "largeWidth"; //$NON-NLS-1$
	public static final String LARGE_HEIGHT = "largeHeight"; //$NON-NLS-1$

	/**
	 * Key of an error object whose "message" entry becomes the ResolutionError message.
	 */
	public static final String ERROR = "_err"; //$NON-NLS-1$
	/**
	 * Any non-null value under this key marks the entry as needing authentication; it is checked
	 * before ERROR, so it wins when both are present.
	 */
	public static final String OAUTH_ERROR = "oauthRequired"; //$NON-NLS-1$
	/**
	 * The mere presence of this key, even with a null value, selects the OSLC nested layout.
	 */
	public static final String OSLC_COMPACT = "oslcCompact"; //$NON-NLS-1$
	public static final String DOCUMENT = "document"; //$NON-NLS-1$
	/**
	 * OSLC hint values are strings such as "300px" or "20em", converted by parseSizeInToPx.
	 */
	public static final String HINT_WIDTH = "hintWidth"; //$NON-NLS-1$
	public static final String HINT_HEIGHT = "hintHeight"; //$NON-NLS-1$
	/**
	 * Only the OSLC layout supplies initial heights; the flat JSON layout and both XML readers
	 * leave them null.
	 */
	public static final String INITIAL_HEIGHT = "initialHeight"; //$NON-NLS-1$

	// preferred size attributes used in the RDF/XML version of the compact rendering document
	private static final Property PREFERRED_WIDTH = new Property("http://galbenia.net/xmlns/prod/jazz/presentation/1.0/", "preferred_width"); //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Attributes are matched by namespace URI and local name in getAttributeValue, and their
	 * values must be plain digits because they go through Long.parseLong.
	 */
	private static final Property PREFERRED_HEIGHT = new Property("http://galbenia.net/xmlns/prod/jazz/presentation/1.0/", "preferred_height"); //$NON-NLS-1$ //$NON-NLS-2$

	/**
	 * The only final field; every constructor sets it, possibly to null.
	 */
	private final URI fResourceURI;
	private XMLString fTitle;
	private XMLString fAbbreviation;
	private URI fIconURI;
	private URI fSmallPreviewURI;
	/**
	 * Null in any size field means the size was not supplied.
	 */
	private Long fSmallPreviewWidth;
	private Long fSmallPreviewHeight;
	private Long fSmallPreviewInitialHeight;
	private URI fLargePreviewURI;
	private Long fLargePreviewWidth;
	private Long fLargePreviewHeight;
	private Long fLargePreviewInitialHeight;
	/**
	 * Null means the resource resolved; any non-null value makes hasErrors return true.
	 */
	private IResolutionError fError;

	/**
	 * Renderer URI is deprecated
	 */
	@Deprecated
	private URI fRendererUri;

	/**
	 * Error-only form: title, icon and both previews stay null, and createPreview and
	 * createPreviews use it whenever an error is found.
	 */
	public ResourcePreview(URI resourceURI, IResolutionError error) {
		this.fResourceURI = resourceURI;
		this.fError = error;
	}

	public ResourcePreview(IURIReference resource,
			XMLString abbreviation,
			URI iconURI,
			URI smallPreviewURI, Long smallWidth, Long smallHeight, 
			URI largePreviewURI, Long largeWidth, Long largeHeight) {
		// Title comes from the reference's comment treated as plain text; a null resource or
		// comment gives a null title, and a null resource also gives a null URI, with initial
		// heights left null by the delegate.
		this((resource == null || resource.getComment() == null) ? null : XMLString.createFromPlainText(resource.getComment()),
				resource != null ? resource.getURI() : null, abbreviation, iconURI, 
				smallPreviewURI, smallWidth, smallHeight, largePreviewURI, largeWidth, largeHeight);
	}

	public ResourcePreview(IURIReference resource,
			XMLString abbreviation,
			URI iconURI,
			URI smallPreviewURI, Long smallWidth, Long smallHeight,
			Long smallInitialHeight,
			URI largePreviewURI, Long largeWidth, Long largeHeight,
			Long largeInitialHeight) {
		// Same mapping as the constructor above, but forwards the two initial heights.
		this((resource == null || resource.getComment() == null) ? null : XMLString.createFromPlainText(resource.getComment()),
				resource == null ? null : resource.getURI(), abbreviation, iconURI, 
				smallPreviewURI, smallWidth, smallHeight, smallInitialHeight,
				largePreviewURI, largeWidth, largeHeight, largeInitialHeight);
	}

	public ResourcePreview(XMLString title,
			URI itemURI, XMLString abbreviation, URI iconURI,
			URI smallPreviewURI, Long smallWidth, Long smallHeight,
			URI largePreviewURI, Long largeWidth, Long largeHeight) {
		// Delegates to the full constructor with both initial heights set to null.
		this(title, itemURI, abbreviation, iconURI, smallPreviewURI, smallWidth,
				smallHeight, null, largePreviewURI, largeWidth, largeHeight,
				null);

	}

	public ResourcePreview(XMLString title,
			URI itemURI, XMLString abbreviation, URI iconURI,
			URI smallPreviewURI, Long smallWidth, Long smallHeight, 
			Long smallInitialHeight,
			URI largePreviewURI, Long largeWidth, Long largeHeight, 
			Long largeInitialHeight) {

		// Every argument is assigned as given with no checks, so any field may be null; fError
		// stays null on this path.
		this.fTitle = title;
		this.fResourceURI = itemURI;
		this.fAbbreviation = abbreviation;
		this.fIconURI = iconURI;
		this.fSmallPreviewURI = smallPreviewURI;
		this.fSmallPreviewWidth = smallWidth;
		this.fSmallPreviewHeight = smallHeight;
		this.fSmallPreviewInitialHeight = smallInitialHeight;
		this.fLargePreviewURI = largePreviewURI;
		this.fLargePreviewWidth = largeWidth;
		this.fLargePreviewHeight = largeHeight;
		this.fLargePreviewInitialHeight = largeInitialHeight;
	}

	public ResourcePreview(String title,
			String itemURI, String abbreviation, String iconURI,
			String smallPreviewURI, Long smallWidth, Long smallHeight, 
			Long smallInitialHeight,
			String largePreviewURI, Long largeWidth, Long largeHeight, 
			Long largeInitialHeight) {
		// Title and abbreviation are read as XML text, unlike the IURIReference forms which use
		// plain text; URI.create throws IllegalArgumentException on a malformed string, unlike
		// createUri, which returns null.
		this(title!=null ? XMLString.createFromXMLText(title) : null,
				itemURI!=null ? URI.create(itemURI) : null,
				abbreviation!=null ? XMLString.createFromXMLText(abbreviation) : null,
						iconURI!=null ? URI.create(iconURI) : null,
								smallPreviewURI!=null ? URI.create(smallPreviewURI) : null,
										smallWidth, smallHeight, smallInitialHeight,
										largePreviewURI!=null ? URI.create(largePreviewURI) : null,
												largeWidth, largeHeight, largeInitialHeight);
	}

	public URI getResourceURI() {
		return this.fResourceURI;
	}

	public XMLString getTitle() {
		return this.fTitle;
	}

	public XMLString getAbbreviation() {
		return this.fAbbreviation;
	}

	public URI getIconURI() {
		return this.fIconURI;
	}

	/**
	 * Sets the icon URI of this preview.
	 * @param resourceURI the icon URI
	 */
	public void setIconURI(URI resourceURI) {
		// Replaces only the icon; no other field is touched.
		this.fIconURI = resourceURI;
	}

	public URI getSmallPreviewURI() {
		return this.fSmallPreviewURI;
	}

	public Long getSmallPreviewWidth() {
		return this.fSmallPreviewWidth;
	}

	public Long getSmallPreviewHeight() {
		return this.fSmallPreviewHeight;
	}

	public Long getSmallPreviewInitialHeight() {
        return this.fSmallPreviewInitialHeight;
    }

	public URI getLargePreviewURI() {
		return this.fLargePreviewURI;
	}

	public Long getLargePreviewWidth() {
		return this.fLargePreviewWidth;
	}

	public Long getLargePreviewHeight() {
		return this.fLargePreviewHeight;
	}

	public Long getLargePreviewInitialHeight() {
        return this.fLargePreviewInitialHeight;
    }

	public void setRendererURI(URI rendererUri) {
		// No constructor or factory here sets the renderer URI; it only changes through this
		// setter.
		this.fRendererUri = rendererUri;
	}

	public URI getRendererURI() {
		return this.fRendererUri;
	}

	public IResolutionError getError() {
		return fError;
	}

	public void setError(IResolutionError error) {
		this.fError = error;
	}

	public boolean hasAuthenticationError(){
		// False when no error is stored; otherwise the stored error decides through
		// isAuthenticationError.
		if (getError()!=null) {
			if (getError().isAuthenticationError()) {
				return true;
			}
		}
		return false;
	}

	public boolean hasErrors() {
		// True for any stored error, authentication errors included.
		if (getError()!=null) {
			return true;
		}
		return false;
	}

	public boolean hasError(IResolutionError error) {
		// Compares with the stored error's equals, so the result depends on that type's notion of
		// equality; with no stored error it is false whatever is passed.
		if (getError()!=null) {
			if (getError().equals(error)) {
				return true;
			}
		}
		return false;
	}

	public static ResourcePreview createPreview(
			ICompactRenderingRepresentation compactRenderingRepresentation) {
		ResourcePreview preview = null;
		// The representation's error decides the shape: with none, all twelve fields including
		// initial heights are copied.
		if (compactRenderingRepresentation.getError() == null) {
			preview = new ResourcePreview(
					compactRenderingRepresentation.getTitle(),
					compactRenderingRepresentation.getAbout(),
					compactRenderingRepresentation.getShortTitle(),
					compactRenderingRepresentation.getIconLocation(),
					compactRenderingRepresentation.getSmallPreviewLocation(),
					compactRenderingRepresentation.getSmallPreviewWidth(),
					compactRenderingRepresentation.getSmallPreviewHeight(),
					compactRenderingRepresentation.getSmallPreviewInitialHeight(),
					compactRenderingRepresentation.getLargePreviewLocation(),
					compactRenderingRepresentation.getLargePreviewWidth(),
					compactRenderingRepresentation.getLargePreviewHeight(),
					compactRenderingRepresentation.getLargePreviewInitialHeight());
		} else {
			// URI.create throws if getAbout returns a malformed string, and throws
			// NullPointerException if it returns null.
			preview = new ResourcePreview(URI.create(compactRenderingRepresentation.getAbout()), compactRenderingRepresentation.getError());
		}
		return preview;
	}

	public static List<ICompactRenderingRepresentation> createCompactRenderingRepresentations(Map<String, Map<String, Object>> contents) {
		// A null map gives an empty, mutable list; otherwise there is one element per key, in the
		// map's key iteration order.
		List<ICompactRenderingRepresentation> result = new ArrayList<ICompactRenderingRepresentation>();
		if (contents != null) {
			for (String urlStr : contents.keySet()) {

				Map<String, Object> contentMap = contents.get(urlStr);
				String compactRendering = COMPACT_RENDERING;
				boolean isOslcV2 = false;
				// Example: an entry {"oslcCompact": {"title": "T", "smallPreview": {"document":
				// "d", "hintWidth": "20em"}}} takes the OSLC branch and yields title "T", small
				// location "d" and small width 240.
				if (contentMap.containsKey(OSLC_COMPACT)) {
				    compactRendering = OSLC_COMPACT;
				    isOslcV2 = true;
				}
				// The unwrap needs a non-null value; if the nested value is null, fields are read
				// from the outer entry map instead.
				if (contentMap.get(compactRendering) != null) {
				    contentMap = (Map<String, Object>) contentMap.get(compactRendering);
				}

				// Values are cast, so a non-String under any of these keys throws
				// ClassCastException and aborts the whole list.
				String title = (String) contentMap.get(TITLE);
				String abbreviation = (String) contentMap.get(SHORTTITLE);
				// fall back to abbreviation when shortTitle is absent
				if (!contentMap.containsKey(SHORTTITLE)) {
				    abbreviation = (String) contentMap.get(ABBREVIATION);
				}
				String iconUri = (String) contentMap.get(ICON);
				String smallPreviewUri = null;
				Long smallWigth = null;
				Long smallHeight = null;
				Long smallHeightInit = null;
				String largePreviewUri = null;
				Long largeWidth = null;
				Long largeHeight = null;
				Long largeHeightInit = null;
                if (isOslcV2) {
                    // A missing small or large map leaves that preview's four values null.
                    Map<String, Object> small = (Map<String, Object>) contentMap.get(SMALL_PREVIEW);
                    if (small != null) {
                        smallPreviewUri = (String) small.get(DOCUMENT);
                        smallWigth = parseSizeInToPx((String) small.get(HINT_WIDTH));
                        smallHeight = parseSizeInToPx((String) small.get(HINT_HEIGHT));
                        smallHeightInit = parseSizeInToPx((String) small.get(INITIAL_HEIGHT));
                    }
                    Map<String, Object> large = (Map<String, Object>) contentMap.get(LARGE_PREVIEW);
                    if (large != null) {
                        largePreviewUri = (String) large.get(DOCUMENT);
                        largeWidth = parseSizeInToPx((String) large.get(HINT_WIDTH));
                        largeHeight = parseSizeInToPx((String) large.get(HINT_HEIGHT));
                        largeHeightInit = parseSizeInToPx((String) large.get(INITIAL_HEIGHT));
                    }
                } else {
				    // Flat-layout sizes must already be Long objects, since another numeric type
				    // would fail the cast; initial heights are never read here.
				    smallPreviewUri = (String) contentMap.get(SMALL_PREVIEW);
	                smallWigth = (Long) contentMap.get(SMALL_WIDTH);
	                smallHeight = (Long) contentMap.get(SMALL_HEIGHT);
	                largePreviewUri = (String) contentMap.get(LARGE_PREVIEW);
	                largeWidth = (Long) contentMap.get(LARGE_WIDTH);
	                largeHeight = (Long) contentMap.get(LARGE_HEIGHT);
				}

				// The DTO is filled before the error check and is thrown away if an error turns
				// up.
				CompactRenderingRepresentation cur = RcpFactory.eINSTANCE.createCompactRenderingRepresentation();
				cur.setAbout(urlStr);
				cur.setTitle(title);
				cur.setShortTitle(abbreviation);
				cur.setIconLocation(iconUri);
				cur.setSmallPreviewLocation(smallPreviewUri);
				cur.setSmallPreviewWidth(smallWigth);
				cur.setSmallPreviewHeight(smallHeight);
				cur.setSmallPreviewInitialHeight(smallHeightInit);
				cur.setLargePreviewLocation(largePreviewUri);
				cur.setLargePreviewWidth(largeWidth);
				cur.setLargePreviewHeight(largeHeight);
				cur.setLargePreviewInitialHeight(largeHeightInit);

				// The OAuth marker builds the error directly; the "_err" object is read only when
				// no marker is present.
				ResolutionError error = contentMap.get(OAUTH_ERROR) != null ? new ResolutionError(0, null, true) : null;
				if (error == null) {
					Map<String, Object> errorObject = (Map<String, Object>) contentMap.get(ERROR);
					if (errorObject != null) {
						// A missing "message" entry gives an error with a null message.
						error = new ResolutionError((String)errorObject.get("message")); //$NON-NLS-1$
					}
				}
				if (error != null) {
					// The error representation replaces the filled one completely, so title, icon
					// and preview data are dropped for that URL.
					cur = CompactRenderingDocument.createRepresentationWithError(urlStr, error);
				}

				result.add(cur);
			}
			return result;
		} else {
			return result;
		}
	}


	public static List<ResourcePreview> createPreviews(Map<String, Map<String, Object>> contents) {
		// Same walk as createCompactRenderingRepresentations, but every URI goes through
		// createUri, so an empty or malformed string becomes null instead of throwing.
		List<ResourcePreview> result = new ArrayList<ResourcePreview>();
		if (contents != null) {
			for (String urlStr : contents.keySet()) {

				Map<String, Object> contentMap = contents.get(urlStr);
				String compactRendering = COMPACT_RENDERING;
				boolean isOslcV2 = false;
				if (contentMap.containsKey(OSLC_COMPACT)) {
				    compactRendering = OSLC_COMPACT;
				    isOslcV2 = true;
				}
				if (contentMap.get(compactRendering) != null) {
				    contentMap = (Map<String, Object>) contentMap.get(compactRendering);
				}

				// A key that is not a valid URI gives a null resource URI rather than skipping the
				// entry.
				URI resourceUri = createUri(urlStr);
				String title = (String) contentMap.get(TITLE);
				String abbreviation = (String) contentMap.get(SHORTTITLE);
				// fall back to abbreviation when shortTitle is absent
				if (!contentMap.containsKey(SHORTTITLE)) {
				    abbreviation = (String) contentMap.get(ABBREVIATION);
				}
				URI iconUri = createUri((String) contentMap.get(ICON));
                URI smallPreviewUri = null;
                Long smallWigth = null;
                Long smallHeight = null;
                Long smallHeightInit = null;
                URI largePreviewUri = null;
                Long largeWidth = null;
                Long largeHeight = null;
                Long largeHeightInit = null;
                if (isOslcV2) {
                    Map<String, Object> small = (Map<String, Object>) contentMap.get(SMALL_PREVIEW);
                    if (small != null) {
                        smallPreviewUri = createUri((String) small.get(DOCUMENT));
                        smallWigth = parseSizeInToPx((String) small.get(HINT_WIDTH));
                        smallHeight = parseSizeInToPx((String) small.get(HINT_HEIGHT));
                        smallHeightInit = parseSizeInToPx((String) small.get(INITIAL_HEIGHT));
                    }
                    Map<String, Object> large = (Map<String, Object>) contentMap.get(LARGE_PREVIEW);
                    if (large != null) {
                        largePreviewUri = createUri((String) large.get(DOCUMENT));
                        largeWidth = parseSizeInToPx((String) large.get(HINT_WIDTH));
                        largeHeight = parseSizeInToPx((String) large.get(HINT_HEIGHT));
                        largeHeightInit = parseSizeInToPx((String) large.get(INITIAL_HEIGHT));
                    }
                } else {
	                smallPreviewUri = createUri((String) contentMap.get(SMALL_PREVIEW));
	                smallWigth = (Long) contentMap.get(SMALL_WIDTH);
	                smallHeight = (Long) contentMap.get(SMALL_HEIGHT);
	                largePreviewUri = createUri((String) contentMap.get(LARGE_PREVIEW));
	                largeWidth = (Long) contentMap.get(LARGE_WIDTH);
	                largeHeight = (Long) contentMap.get(LARGE_HEIGHT);
				}
                
				// Title and abbreviation are treated as XML text, matching the string constructor.
				ResourcePreview cur = new ResourcePreview(title!=null ? XMLString.createFromXMLText(title) : null,
						resourceUri, 
						abbreviation!=null ? XMLString.createFromXMLText(abbreviation) : null,
								iconUri,
								smallPreviewUri,
								smallWigth,
								smallHeight,
								smallHeightInit,
								largePreviewUri, 
								largeWidth,
								largeHeight,
								largeHeightInit);

				// Same order as the DTO path: the OAuth marker is checked first, then the "_err"
				// object.
				ResolutionError error = (contentMap.get(OAUTH_ERROR) != null ? new ResolutionError(0, null, true) : null);
				if (error == null) {
					Map<String, Object> errorObject = (Map<String, Object>) contentMap.get(ERROR);
					if (errorObject != null) {
						error = new ResolutionError((String)errorObject.get("message")); //$NON-NLS-1$
					}
				}
				if (error != null) {
					// The error preview keeps the parsed resource URI and nothing else.
					cur = new ResourcePreview(resourceUri, error);
				}

				result.add(cur);
			}
			return result;
		} else {
			return result;
		}
	}

	/**
	 * Creates a ICompactRenderingRepresentation from an RDF/XML compact rendering document
	 *
	 * @param reader A reader from which to fetch the XML document
	 * @return the created ICompactRenderingRepresentation or <code>null</code> if the reader was <code>null</code>
	 * @throws IOException exception from the reader or from error parsing the content
	 */
	public static ICompactRenderingRepresentation createCompactRenderingRepresentationFromXML(Reader reader) throws IOException {
		// A null reader gives null rather than an exception; reader and parser failures surface as
		// IOException from parseXMLDocument.
		if (reader == null) {
			return null;
		}

		final Element root = parseXMLDocument(reader);

		// The resource URI is the about attribute of the root element, or null when it is absent.
		String resourceUri = getAttributeValue(RDFIdentifiers.ABOUT, root);

		// extract all the property values from the relevant child elements
		String title = null;
		String abbreviation = null;
		String iconUri = null;
		String smallPrevUri = null;
		String smallPrevWth = null;
		String smallPrevHgt = null;
		String largePrevUri = null;
		String largePrevWth = null;
		String largePrevHgt = null;

		// Only direct children of the root are examined; elements nested deeper are ignored, and a
		// repeated element overwrites the earlier value.
		if (root.hasChildNodes()) {
			final NodeList childNodes = root.getChildNodes();
			if (childNodes != null) {
				// Example: shortTitle "S" followed by abbreviation "A" keeps "S" because this flag
				// blocks the later abbreviation; abbreviation "A" followed by shortTitle "S" also
				// ends with "S", by overwriting.
				boolean foundShortTitle = false;
				int len = childNodes.getLength();
				for (int idx = 0; idx < len; idx++) {
					Node cur = childNodes.item(idx);
					if (cur instanceof Element) {
						if (TITLE.equals(cur.getLocalName())) {
							title = getElementValue(cur);
						} else if ((!foundShortTitle) && ABBREVIATION.equals(cur.getLocalName())) {
							abbreviation = getElementValue(cur);
						} else if (SHORTTITLE.equals(cur.getLocalName())) {
							// shortTitle takes precedence over abbreviation, whichever order they come in
							abbreviation = getElementValue(cur);
							foundShortTitle = true;
						} else if (ICON.equals(cur.getLocalName())) {
							// The icon location comes from the resource attribute, not from
							// element text.
							iconUri = getAttributeValue(RDFIdentifiers.RESOURCE, cur);
						} else if (SMALL_PREVIEW.equals(cur.getLocalName())) {
							// Small preview, figure out the width, height and resource location
							smallPrevUri = getAttributeValue(RDFIdentifiers.RESOURCE, cur);
							smallPrevWth = getAttributeValue(PREFERRED_WIDTH, cur);
							smallPrevHgt = getAttributeValue(PREFERRED_HEIGHT, cur);
						} else if (LARGE_PREVIEW.equals(cur.getLocalName())) {
							// Large preview, figure out the width, height and resource location
							largePrevUri = getAttributeValue(RDFIdentifiers.RESOURCE, cur);
							largePrevWth = getAttributeValue(PREFERRED_WIDTH, cur);
							largePrevHgt = getAttributeValue(PREFERRED_HEIGHT, cur);
						}
					}
				}
			}
		}

		// Sizes must be plain integers; a value such as "300px" raises NumberFormatException,
		// rethrown as IOException with only its message, and initial heights are left unset.
		try {
			CompactRenderingRepresentation cur = RcpFactory.eINSTANCE.createCompactRenderingRepresentation();
			cur.setAbout(resourceUri);
			cur.setTitle(title);
			cur.setShortTitle(abbreviation);
			cur.setIconLocation(iconUri);
			cur.setSmallPreviewLocation(smallPrevUri);
			cur.setSmallPreviewWidth(smallPrevWth != null ? Long.parseLong(smallPrevWth) : null);
			cur.setSmallPreviewHeight(smallPrevHgt != null ? Long.parseLong(smallPrevHgt) : null);
			cur.setLargePreviewLocation(largePrevUri);
			cur.setLargePreviewWidth(largePrevWth != null ? Long.parseLong(largePrevWth) : null);
			cur.setLargePreviewHeight(largePrevHgt != null ? Long.parseLong(largePrevHgt) : null);

			return cur;
		} catch (NumberFormatException ex) {
			throw new IOException(ex.getMessage());
		}

	}

	/**
	 * Creates a ResourcePreview from an RDF/XML compact rendering document
	 *
	 * @param reader A reader from which to fetch the XML document
	 * @return the created ResourcePreview or <code>null</code> if the reader was <code>null</code>
	 * @throws IOException exception from the reader or from error parsing the content
	 */
	public static ResourcePreview createPreviewFromXML(Reader reader) throws IOException {
		// Same extraction as createCompactRenderingRepresentationFromXML, but the result is a
		// ResourcePreview with real URI objects.
		if (reader == null) {
			return null;
		}

		final Element root = parseXMLDocument(reader);

		String resourceUri = getAttributeValue(RDFIdentifiers.ABOUT, root);

		// extract all the property values from the relevant child elements
		String title = null;
		String abbreviation = null;
		String iconUri = null;
		String smallPrevUri = null;
		String smallPrevWth = null;
		String smallPrevHgt = null;
		String largePrevUri = null;
		String largePrevWth = null;
		String largePrevHgt = null;

		if (root.hasChildNodes()) {
			final NodeList childNodes = root.getChildNodes();
			if (childNodes != null) {
				boolean foundShortTitle = false;
				int len = childNodes.getLength();
				for (int idx = 0; idx < len; idx++) {
					Node cur = childNodes.item(idx);
					if (cur instanceof Element) {
						if (TITLE.equals(cur.getLocalName())) {
							title = getElementValue(cur);
						} else if ((!foundShortTitle) && ABBREVIATION.equals(cur.getLocalName())) {
							abbreviation = getElementValue(cur);
						} else if (SHORTTITLE.equals(cur.getLocalName())) {
							// shortTitle takes precedence over abbreviation, whichever order they come in
							abbreviation = getElementValue(cur);
							foundShortTitle = true;
						} else if (ICON.equals(cur.getLocalName())) {
							iconUri = getAttributeValue(RDFIdentifiers.RESOURCE, cur);
						} else if (SMALL_PREVIEW.equals(cur.getLocalName())) {
							// Small preview, figure out the width, height and resource location
							smallPrevUri = getAttributeValue(RDFIdentifiers.RESOURCE, cur);
							smallPrevWth = getAttributeValue(PREFERRED_WIDTH, cur);
							smallPrevHgt = getAttributeValue(PREFERRED_HEIGHT, cur);
						} else if (LARGE_PREVIEW.equals(cur.getLocalName())) {
							// Large preview, figure out the width, height and resource location
							largePrevUri = getAttributeValue(RDFIdentifiers.RESOURCE, cur);
							largePrevWth = getAttributeValue(PREFERRED_WIDTH, cur);
							largePrevHgt = getAttributeValue(PREFERRED_HEIGHT, cur);
						}
					}
				}
			}
		}

		try {
			// Uses the ten-argument constructor, so initial heights are null; a bad URI or a
			// non-integer size aborts the whole preview with an IOException.
			return new ResourcePreview(title!=null ? XMLString.createFromXMLText(title) : null,
					resourceUri!=null ? new URI(resourceUri) : null,
							abbreviation!=null ? XMLString.createFromXMLText(abbreviation) : null,
									iconUri!=null ? new URI(iconUri) : null,
											smallPrevUri!=null ? new URI(smallPrevUri) : null,
													smallPrevWth!=null ? Long.parseLong(smallPrevWth) : null,
															smallPrevHgt!=null ? Long.parseLong(smallPrevHgt) : null,
																	largePrevUri!=null ? new URI(largePrevUri) : null,
																			largePrevWth!=null ? Long.parseLong(largePrevWth) : null,
																					largePrevHgt!=null ? Long.parseLong(largePrevHgt) : null);
		} catch (NumberFormatException ex) {
			throw new IOException(ex.getMessage());
		} catch (URISyntaxException ex) {
			throw new IOException(ex.getMessage());
		}
	}

	private static Element parseXMLDocument(Reader reader) throws IOException {
		// The input is read line by line and joined with no separators, so line breaks inside text
		// content are removed before parsing.
		BufferedReader input = new BufferedReader(reader);
		String line = input.readLine();

		StringBuffer xmlContent = new StringBuffer();
		while (line != null) {
			xmlContent.append(line);
			line = input.readLine();
		}

		final DocumentBuilderFactory factory = SecureDocumentBuilderFactory.newInstance();
		// Namespace awareness is needed: without it getLocalName and getNamespaceURI return null,
		// and no element or attribute comparison here would match.
		factory.setNamespaceAware(true);
		try {
			final DocumentBuilder documentBuilder = factory.newDocumentBuilder();
			// The joined text is encoded as UTF-8 bytes for the parser; configuration and SAX
			// failures become IOException carrying only the message.
			byte[] bytes = xmlContent.toString().getBytes(HttpUtil.CharsetEncoding.UTF8.toCharset().name());
			final Document document = documentBuilder.parse(new ByteArrayInputStream(bytes));
			return document.getDocumentElement();
		} catch (ParserConfigurationException ex) {
			throw new IOException(ex.getMessage());
		} catch (SAXException ex) {
			throw new IOException(ex.getMessage());
		}
	}

	private static String getElementValue(Node node) {
		// Returns the value of the first child only: text content when that child is a text node,
		// null when it is an element, and null for an empty element.
		if (node.hasChildNodes()) {
			final Node valueNode = node.getChildNodes().item(0);
			if (valueNode != null) {
				return valueNode.getNodeValue();
			}
		}
		return null;
	}

	private static String getAttributeValue(Property property, Node node) {
		// Returns the first attribute whose namespace URI and local name both match, or null when
		// the node has no attributes or none match.
		if (node.hasAttributes()) {
			final NamedNodeMap attributes = node.getAttributes();
			int len = attributes.getLength();
			for (int idx = 0; idx < len; idx++) {
				Node attrNode = attributes.item(idx);
				if (property.getNamespaceURI().equals(attrNode.getNamespaceURI()) &&
						property.getName().equals(attrNode.getLocalName())) {

					return attrNode.getNodeValue();
				}
			}
			return null;
		}
		return null;
	}

	private static URI createUri(String urlStr) {
		// Never throws: null, the empty string and unparsable strings all give null.
		if (urlStr != null && urlStr.length() > 0) {
			try {
				return new URI(urlStr);
			} catch (URISyntaxException e) {
				return null;
			}
		}
		return null;
	}

	/**
	 * Parses a size string value in pixel (px) or em (em) units. Defaults to
	 * px. One em is converted to 12 px.
	 *
	 * @param sizeString the string to attempt parsing, may be <code>null</code>
	 * @return the value in px or <code>null</code> if sizeString was
	 *         null or unparsable (see NumberFormatException)
	 */
	private static Long parseSizeInToPx(final String sizeString) {
		// Example: "20em" strips to "20" and returns 240; "300px" and "300" both return 300;
		// "1.5em" or "10pt" fail to parse and return null.
		if (sizeString != null) {
			try {
				String numberStr = null;
				if (sizeString.endsWith(Size.SizeUnit.em.toString())
						|| sizeString.endsWith(Size.SizeUnit.px.toString())) {
					// Removing exactly two characters depends on each accepted unit name being two
					// characters long.
					numberStr = sizeString.substring(0,
							sizeString.length() - 2); // assume unit size is 2
					// chars
				} else {
					// assume pxl and try to parse the number
					numberStr = sizeString;
				}
				Long number = Long.parseLong(numberStr);
				// The suffix is tested again because numberStr no longer shows which unit was
				// stripped.
				if (sizeString.endsWith(Size.SizeUnit.em.toString())) {
					return Long.valueOf(number.longValue() * 12);
				} else {
					// something else that is not em or px?  try px
					return number;
				}
			} catch (NumberFormatException e) {
				return null;
			}
		}
		return null;
	}

	/**
	 * Parse a JSON response of resource previews and transform the data into a list of ResourcePreview objects
	 *
	 * @param response The response document
	 * @return The list of ResourcePreview objects
	 * @throws TeamRepositoryException
	 */
	@Deprecated
	public static List<ResourcePreview> parsePreviewsJSON(IHttpClient.IResponse response) throws TeamRepositoryException {
		// Only a 200 response with non-empty content is parsed; a null response, another status or
		// an empty body gives an immutable empty list, unlike the mutable list createPreviews
		// returns.
		if (response != null && response.getStatusCode() == 200) {
			final String content = response.getContent();

			if (content != null && content.length() > 0) {
				try {
					return createPreviews(JSONObject.parse(new StringReader(content)));
				} catch (IOException ex) {
					// Parse failures are wrapped with the original exception kept as the cause.
					throw new TeamRepositoryException(ex.getMessage(), ex);
				}
			}
		}
		return Collections.emptyList();
	}

	/**
	 * Parse a JSON response of resource previews and transform the data into a list of ICompactRenderingRepresentation objects
	 *
	 * @param response The response document
	 * @return The list of ICompactRenderingRepresentation objects
	 * @throws TeamRepositoryException
	 */
	@Deprecated
	public static List<ICompactRenderingRepresentation> parseRepresentationsJSON(IHttpClient.IResponse response) throws TeamRepositoryException {
		// Same gate and error wrapping as parsePreviewsJSON, delegating to
		// createCompactRenderingRepresentations instead.
		if (response != null && response.getStatusCode() == 200) {
			final String content = response.getContent();

			if (content != null && content.length() > 0) {
				try {
					return createCompactRenderingRepresentations(JSONObject.parse(new StringReader(content)));
				} catch (IOException ex) {
					throw new TeamRepositoryException(ex.getMessage(), ex);
				}
			}
		}
		return Collections.emptyList();
	}

}
