/*
 * Loads a practice element in one of two ways: from storage over HTTP, as a model resource plus
 * one language-specific text-content resource, or from an inline XML document. Either way its
 * properties are split into a model map and a localized content map, alongside externalized label
 * strings and presentation elements. The loaded state can then be written back out: toXML builds
 * one client-facing document for a presentation type, and toRDFXMLResources builds the paired
 * model and text-content RDF/XML resources, linked by an owner reference. ETags and Last-Modified
 * values gathered while loading are exposed through getETag and getLastModified. Static helpers
 * merge nls entries into an existing document and set owner URLs, and subclasses change the root
 * tag, the URLs and the extra XML through overridable hooks.
 */
package com.ibm.team.process.internal.authoring.jfs.util;

import com.ibm.team.jfs.app.http.util.DateUtil;
import com.ibm.team.json.JSONObject;
import com.ibm.team.process.internal.authoring.app.util.LabelHelper;
import com.ibm.team.process.internal.authoring.app.util.ProcessAuthoringException;
import com.ibm.team.process.internal.authoring.app.util.StringUtils;
import com.ibm.team.process.internal.authoring.app.util.XMLHelper;
import com.ibm.team.process.internal.authoring.app.util.XmlUtil;
import com.ibm.team.process.internal.authoring.jfs.AbstractProcessAuthoringJfsClient;
import com.ibm.team.process.internal.authoring.jfs.model.AbstractElement;
import com.ibm.team.process.internal.authoring.jfs.model.ModelResourceModel;
import com.ibm.team.process.internal.authoring.jfs.model.PropertyElement;
import com.ibm.team.process.internal.authoring.jfs.model.TextContentResourceModel;
import com.ibm.team.process.internal.authoring.common.utils.ServiceLogger;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

import javax.xml.namespace.NamespaceContext;

import org.apache.commons.logging.LogFactory;
import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpResponseException;
import org.eclipse.emf.common.util.UniqueEList;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.osgi.util.NLS;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PracticeElement {

	protected static final ServiceLogger logger = new ServiceLogger(LogFactory.getLog(QueryHelper.class));

	protected static final String JSON_TITLE_TAG = "title";
	protected static final String JSON_DESCRIPTION_TAG = "description";

	public static final String JSON_NEW_GROUPINGS = "newGroupings"; //$NON-NLS-1$

	/**
	 * Tags that initialize routes into contentPropertyMap, the language-specific side, instead of
	 * modelPropertyMap when reading an inline document.
	 */
	private static final Set<String> predefinedTextContentTags = new HashSet<String>(Arrays.asList("dc:description", "dc:language", "dc:title", "default")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	/**
	 * Tags skipped entirely when reading an inline document; the language comes from the root's
	 * xml:lang attribute instead.
	 */
	private static final Set<String> readOnlyTextContentTags = new HashSet<String>(Arrays.asList("dc:language")); //$NON-NLS-1$

	/**
	 * The prefix and URI maps are kept as exact inverses of each other; they back
	 * namespaceContext, and addToMap uses the reverse lookup to name properties.
	 */
	private static final Map<String, String> prefixToNsURIMap = new HashMap<String, String>();
	private static final Map<String, String> nsURIToPrefixMap = new HashMap<String, String>();

	/**
	 * For each presentation type, the tag names whose nls keys updateNLS may delete; keys are
	 * matched by prefix, so the description entry covers keys beginning with section or field.
	 */
	private static final Map<String, Set<String>> presentationTypeToTagsWithLabelMap = new HashMap<String, Set<String>>();

	public static final String DEFAULT_LANGUAGE = "en"; //$NON-NLS-1$

	static {
		prefixToNsURIMap.put("dc", "http://purl.org/dc/terms/"); //$NON-NLS-1$ //$NON-NLS-2$
		prefixToNsURIMap.put("rdf", "http://www.w3.org/1999/02/22-rdf-syntax-ns#"); //$NON-NLS-1$ //$NON-NLS-2$
		prefixToNsURIMap.put("jtp", "http://galbenia.net/xmlns/prod/jazz/jtp/0.6/"); //$NON-NLS-1$ //$NON-NLS-2$
		prefixToNsURIMap.put("xml", "http://www.w3.org/XML/1998/namespace"); //$NON-NLS-1$ //$NON-NLS-2$
		prefixToNsURIMap.put("jd", "http://galbenia.net/xmlns/prod/jazz/discovery/1.0/"); //$NON-NLS-1$ //$NON-NLS-2$

		nsURIToPrefixMap.put("http://purl.org/dc/terms/", "dc"); //$NON-NLS-1$ //$NON-NLS-2$
		nsURIToPrefixMap.put("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "rdf"); //$NON-NLS-1$ //$NON-NLS-2$
		nsURIToPrefixMap.put("http://galbenia.net/xmlns/prod/jazz/jtp/0.6/", "jtp"); //$NON-NLS-1$ //$NON-NLS-2$
		nsURIToPrefixMap.put("http://www.w3.org/XML/1998/namespace", "xml"); //$NON-NLS-1$ //$NON-NLS-2$
		nsURIToPrefixMap.put("http://galbenia.net/xmlns/prod/jazz/discovery/1.0/", "jd"); //$NON-NLS-1$ //$NON-NLS-2$

		presentationTypeToTagsWithLabelMap.put("structure", new HashSet<String>(Arrays.asList("grouping"))); //$NON-NLS-1$ //$NON-NLS-2$
		presentationTypeToTagsWithLabelMap.put("description", new HashSet<String>(Arrays.asList("section", "field"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	
	/**
	 * Property name to value: a String, a URIString for rdf:resource references, or a list once a
	 * name repeats with different values (see the three-argument addToMap).
	 */
	protected Map<String, Object> modelPropertyMap;
	/**
	 * Same shape as modelPropertyMap, but for language-specific text content such as dc:title and
	 * localized fields.
	 */
	protected Map<String, Object> contentPropertyMap;
	protected Map<String, String> fieldIdToDescriptionMap = new HashMap<String, String>(); // for skill area
	/**
	 * Label key to localized label, read from the nls entries of the text content or filled by
	 * subclasses.
	 */
	protected Properties externalizedStrings;
	/**
	 * Filled only by initialize: presentation type to the inline presentation DOM element.
	 */
	private Map<String, Element> presentationElementMap;
	/**
	 * Filled only by the storage-loading constructor: presentation type to the presentation
	 * element parsed from the model resource.
	 */
	private Map<String, AbstractElement> typeToPresentationMap;
	protected String language;
	protected String defaultLanguage;
	protected AbstractProcessAuthoringJfsClient jfsClient;
	protected String resourceId;
	/**
	 * ETags in load order, the model resource's first and then the text content's; getETag joins
	 * them.
	 */
	protected List<String> fETags;
	private LabelHelper labelHelper;

	/**
	 * The newer of the model and content Last-Modified header values, kept as the header string.
	 */
	private String lastModified;
	/**
	 * Comma-separated language codes, with the default language placed first when one is marked.
	 */
	protected String languages;
	/**
	 * xml:lang to text-content resource URL; setDefaultLabels uses it to fetch labels from other
	 * languages.
	 */
	private Map<String, String> languageToUrlMap;

    /**
     * Namespace context over the fixed prefix maps; an unknown prefix or URI gives null, and
     * getPrefixes returns null rather than an empty iterator for an unknown URI.
     */
    public static final NamespaceContext namespaceContext = new NamespaceContext() {

    	public String getNamespaceURI(String prefix) {
    		return prefixToNsURIMap.get(prefix);
    	}

    	public String getPrefix(String namespaceURI) {
    		return nsURIToPrefixMap.get(namespaceURI);
    	}

    	@SuppressWarnings("rawtypes")
		public Iterator getPrefixes(String namespaceURI) {
    		String prefix = getPrefix(namespaceURI); // this can return null
    		if (prefix != null) {
    			return Collections.singleton(prefix).iterator();
    		} else {
    			return null;
    		}
    	}

    };

	/**
	 * Base URL of the model resources, overridable by subclasses; the constructor appends the
	 * resource id to it.
	 */
	protected String getStorageAreaURL() {
		return jfsClient.getPracticeElementStorageURL();
	}

	/**
	 * Loads the model resource at the storage URL plus resourceId, then the text content for lang,
	 * falling back to the default-language entry and then to the first text-content entry.
	 */
	public PracticeElement(String resourceId, AbstractProcessAuthoringJfsClient jfsClient, String lang) throws ProcessAuthoringException, HttpResponseException {
		this.jfsClient = jfsClient;
		
		String resourceUrl = getStorageAreaURL() + '/' + resourceId;
		// The license check runs before the read-access check and before any fetch, so either
		// failure stops loading before anything is read.
		if (QueryHelper.isLibraryOwned(resourceUrl, jfsClient)) {
	        jfsClient.getLicenseHelper().assertLicense("com.ibm.team.processauthoring.readShared"); //$NON-NLS-1$
		}
		this.resourceId = resourceId;
		jfsClient.checkReadAccess(resourceUrl);
		
		// modelURI
		fETags = new ArrayList<String>();
		Map<String, String> headers = new HashMap<String, String>();
		// getResource fills headers with the response's ETag and Last-Modified values.
		String xml = getResource(resourceUrl, headers);
		
		String eTag = headers.get("ETag");
		if (eTag != null) {
			fETags.add(eTag);
		}

		lastModified = headers.get("Last-Modified");

		// root
		ModelResourceModel model = new ModelResourceModel(getDocumentRootTag());

		// initialize returns a parse error instead of throwing it, so it is wrapped here.
		Exception ex = model.initialize(xml);
		if (ex != null) {
			throw new ProcessAuthoringException(ex);
		}
		
		language = lang;
		
		modelPropertyMap = new HashMap<String, Object>();
		contentPropertyMap = new HashMap<String, Object>();
		typeToPresentationMap = new HashMap<String, AbstractElement>();
		externalizedStrings = new Properties();
		languageToUrlMap = new HashMap<String, String>();
		
		StringBuilder languageList = new StringBuilder();
		AbstractElement defaultTextContentElement = null;
		AbstractElement textContentElement = null;
		AbstractElement firstTextContentElement = null;
		// Each root child is a text-content reference, the presentations block or an ordinary
		// property that goes to the model map.
		for (Object o : model.getRoot().getChildElements()) {
			AbstractElement element = (AbstractElement)o;
			String tagName = element.getName();
			if (tagName.equals("text-content")) { //$NON-NLS-1$
				String l = element.getAttribute("xml:lang"); //$NON-NLS-1$
				String url = element.getAttribute("rdf:resource"); //$NON-NLS-1$
				// A later text-content entry for the same language overwrites the earlier URL.
				languageToUrlMap.put(l, url);
				if (firstTextContentElement == null) {
					firstTextContentElement = element;
				}
				// Only the first entry matching the requested language is kept.
				if (textContentElement == null) {
					if (l.equals(language)) {
						textContentElement = element;
					}
				}
				String value = element.getAttribute("default"); //$NON-NLS-1$
				// Only the first entry with default=true becomes the default; it stays out of
				// languageList so it can be put in front later, while any later default entries
				// are listed like the rest.
				if (defaultTextContentElement == null && Boolean.parseBoolean(value)) {
					defaultTextContentElement = element;
					defaultLanguage = element.getAttribute("xml:lang"); //$NON-NLS-1$
				} else {
					languageList.append(',').append(l);
				}
			} else if (tagName.equals("presentations")) { //$NON-NLS-1$
				for (Object object : element.getChildElements()) {
					AbstractElement child = (AbstractElement)object;
					if (child.getName().equals("presentation")) { //$NON-NLS-1$
						String presentationType = child.getAttribute("type"); //$NON-NLS-1$
						// A repeated presentation type replaces the earlier element.
						typeToPresentationMap.put(presentationType, child);
					}
				}
			} else {
				addToMap(modelPropertyMap, element);
			}
		}

		// E.g. entries fr (default), en and de give languageList ",en,de" and languages
		// "fr,en,de"; with no default they give "en,de" after dropping the leading comma; with no
		// text-content entries languages stays null.
		if (defaultLanguage != null) {
			languages = languageList.insert(0, defaultLanguage).toString();
		} else if (languageList.length() > 0) {
			languages = languageList.substring(1); // first char is ','
		}

		// When the requested language has no text content, the default entry is used, then the
		// first entry, and language is switched to the chosen entry's language.
		if (textContentElement == null) {
			if (defaultTextContentElement != null) {
				textContentElement = defaultTextContentElement;
				language = defaultLanguage;
			} else {
				textContentElement = firstTextContentElement;
				language = firstTextContentElement.getAttribute("xml:lang"); //$NON-NLS-1$
			}
		}

		// read content
		if (textContentElement != null) {
			String contentUri = textContentElement.getAttribute("rdf:resource"); //$NON-NLS-1$
			// Clearing drops the model resource's header values so only the content's are read
			// below.
			headers.clear(); // reuse headers map
			String contentXml = getResource(contentUri, headers);
			fETags.add(headers.get("ETag"));
			String contentLastModified = headers.get("Last-Modified");
			// Both header values are parsed so the later one wins; e.g. a model at 10:00 and
			// content at 10:05 make lastModified the content's value.
			Timestamp modelTimestamp = DateUtil.parseTimeRFC2616(lastModified);
			Timestamp contentTimestamp = DateUtil.parseTimeRFC2616(contentLastModified);
			if (contentTimestamp.after(modelTimestamp)) {
				lastModified = contentLastModified;
			}

			TextContentResourceModel textContentResourceModel = new TextContentResourceModel();
			ex = textContentResourceModel.initialize(contentXml);
			if (ex != null) {
				throw new ProcessAuthoringException(ex);
			}
			
			for (Object object : textContentResourceModel.getRoot().getChildElements()) {
				AbstractElement element = (AbstractElement)object;
				String tagName = element.getName();
				if (tagName.equals("field-descriptions")) { //$NON-NLS-1$
					// field descriptions are not read here
				} else if (tagName.equals("nls")) { //$NON-NLS-1$
					for (Object o : element.getChildElements()) {
						AbstractElement child = (AbstractElement)o;
						if (child.getName().equals("entry")) { //$NON-NLS-1$
							PropertyElement entry = (PropertyElement)child;
							String key = entry.getAttribute("key"); //$NON-NLS-1$
							// Entries without a key are ignored; an entry with no text is stored
							// as an empty string so the key still exists.
							if (key != null) {
								String value = entry.getTextContent();
								if (value == null) {
									value = ""; //$NON-NLS-1$
								}
								externalizedStrings.setProperty(key, value);
							}
						}
					}
				} else {
					addToMap(contentPropertyMap, element);
				}
			}
		}
	}
	
	/**
	 * Fetches the URL through the client, lets checkResponse reject a failed response, records the
	 * ETag and Last-Modified headers into the caller's map, then returns the body as a string.
	 */
	private String getResource(String resourceUrl, Map<String, String> headers) throws ProcessAuthoringException, HttpResponseException {
		HttpResponse response = jfsClient.getResponse(resourceUrl);
		jfsClient.checkResponse(response);
		
		Header header;
		header = response.getFirstHeader("ETag"); //$NON-NLS-1$
		headers.put("ETag", header.getValue()); //$NON-NLS-1$
		
		header = response.getFirstHeader("Last-Modified"); //$NON-NLS-1$
		headers.put("Last-Modified", header.getValue()); //$NON-NLS-1$

		String xml = jfsClient.getResponseString(response);
		return xml;
	}

	/**
	 * Parses the XML text into a DOM and delegates to the Document constructor.
	 */
	public PracticeElement(String xml, AbstractProcessAuthoringJfsClient jfsClient) throws ProcessAuthoringException, HttpResponseException {
		this(XMLHelper.constructDocument(xml), jfsClient);
	}

	/**
	 * Builds an element from an inline document with no server fetch; resourceId stays null, so
	 * toXML writes an empty rdf:about.
	 */
	public PracticeElement(Document doc, AbstractProcessAuthoringJfsClient jfsClient) throws ProcessAuthoringException, HttpResponseException {
		initialize(doc, jfsClient);
	}

	/**
	 * Reads an inline document: root children go to the content map for predefined text-content
	 * tags and to the model map otherwise, etags text is split into fETags, and an inline
	 * presentation is handled last.
	 */
	protected void initialize(Document doc, AbstractProcessAuthoringJfsClient processAuthoringJfsClient) throws ProcessAuthoringException, HttpResponseException {
		jfsClient = processAuthoringJfsClient;
		try {
			Element root = doc.getDocumentElement();
			language = root.getAttribute("xml:lang"); //$NON-NLS-1$
			// DOM getAttribute gives an empty string for a missing attribute, so missing and empty
			// xml:lang are both rejected.
			if (StringUtils.isEmpty(language)) {
				throw new ProcessAuthoringException(NLS.bind(Messages.getClientString("PracticeElement.0"), "xml:lang")); //$NON-NLS-1$ //$NON-NLS-2$
			}
			// default language equals current language unless changed via setDefaultLanguage()
			defaultLanguage = language;

			NodeList list = root.getChildNodes();
			int size = list.getLength();

			modelPropertyMap = new HashMap<String, Object>();
			contentPropertyMap = new HashMap<String, Object>();
			presentationElementMap = new HashMap<String, Element>();
			externalizedStrings = new Properties();
			fETags = new ArrayList<String>();

			Element presentationElement = null;
			for (int i = 0; i < size; i++) {
				Node node = list.item(i);
				// Text, comment and other non-element nodes are skipped.
				if (!(node instanceof Element)) {
					continue;
				}
				Element element = (Element)node;
				String tagName = element.getNodeName();
				if (readOnlyTextContentTags.contains(tagName)) {
					continue;
				}
				if (tagName.equals("presentation")) { //$NON-NLS-1$
					// Remember in-line presentation but defer processing until
					// after all tags are read, in particular presentation-type
					presentationElement = element;
				} else if (tagName.equals("etags")) { //$NON-NLS-1$
					// Whitespace separates tags; e.g. text "tagA tagB" adds two ETags in that
					// order, matching the form getETag produces.
					StringTokenizer tokens = new StringTokenizer(element.getTextContent());
					while (tokens.hasMoreTokens()) {
						fETags.add(tokens.nextToken());
					}
				} else {
					Map<String, Object> map;
					if (predefinedTextContentTags.contains(tagName)) {
						map = contentPropertyMap;
					} else {
						map = modelPropertyMap;
					}
					addToMap(map, element);
				}
			}

			if (presentationElement != null) {
				addToMaps(presentationElement);
			} else {
				// if there is no inline presentation remove the presentation-type property
				modelPropertyMap.remove("presentation-type"); //$NON-NLS-1$
			}
		} catch (Exception e) {
			// Any other exception, including runtime ones and HttpResponseException, is wrapped so
			// callers receive a ProcessAuthoringException.
			throw e instanceof ProcessAuthoringException ? (ProcessAuthoringException)e : new ProcessAuthoringException(e);
		}
	}

    /**
     * Changes which language toRDFXMLResources marks as the default; initialize starts it equal to
     * the document language.
     */
    public void setDefaultLanguage(String language) {
		defaultLanguage = language;
	}

    /**
     * True only when the content map has a default property whose text parses as true, ignoring
     * case.
     */
    public boolean isDefaultContent() {
    	Object value = getContentPropertyMap().get("default"); //$NON-NLS-1$
    	if (value != null && Boolean.parseBoolean(value.toString())) {
    		return true;
    	}
		return false;
	}

	/**
	 * Built lazily on first call from the externalizedStrings and language in place at that
	 * moment, then reused.
	 */
	public LabelHelper getLabelHelper() {
		if (labelHelper == null) {
			labelHelper = new LabelHelper(externalizedStrings, language);
		}
		return labelHelper;
	}

	
	/**
	 * Registers the inline presentation under the trimmed presentation-type property and removes
	 * that property from the model map. For the description type, section and field labels are
	 * replaced by label keys, and each plain-text or rich-text field's text moves into the content
	 * map when localized is true or into the model map otherwise, leaving the field element empty.
	 */
	protected void addToMaps(Element presentationElement) throws ProcessAuthoringException {
		String presentationType = (String)modelPropertyMap.get("presentation-type"); //$NON-NLS-1$
		if (presentationType != null) {
			presentationType = presentationType.trim();
		}
		modelPropertyMap.remove("presentation-type"); //$NON-NLS-1$
		presentationElement.setAttribute("type", presentationType); //$NON-NLS-1$
		// remove rdf:parseType="Literal" if present
		presentationElement.removeAttribute("rdf:parseType"); //$NON-NLS-1$
		presentationElementMap.put(presentationType, presentationElement);
		if ("description".equals(presentationType)) { //$NON-NLS-1$
			// Called for its side effect: this.labelHelper is used directly below and must already
			// exist.
			getLabelHelper(); // initialize labelHelper
			NodeList children = presentationElement.getChildNodes();
			int size = children.getLength();
			for (int i = 0; i < size; i++) {
				Node node = children.item(i);
				if (node instanceof Element) {
					Element section = (Element)node;
					if ("section".equals(section.getTagName())) { //$NON-NLS-1$
						this.labelHelper.replaceLabelWithLabelKey(section);
						NodeList fields = section.getChildNodes();
						int max = fields.getLength();
						for (int j = 0; j < max; j++) {
							node = fields.item(j);
							if (node instanceof Element) {
								Element field = (Element)node;
								this.labelHelper.replaceLabelWithLabelKey(field);
								String type = field.getAttribute("type"); //$NON-NLS-1$
								if ("plain-text".equals(type) || "rich-text".equals(type)) { //$NON-NLS-1$ //$NON-NLS-2$
									String localizedAttr = field.getAttribute("localized"); //$NON-NLS-1$
									boolean localized = Boolean.parseBoolean(localizedAttr);
									String name = field.getAttribute("name"); //$NON-NLS-1$
									// A missing or blank field name fails the load, since the name
									// is the property key.
									if (name == null || name.trim().length() == 0) {
										throw new ProcessAuthoringException(Messages.getClientString("PracticeElement.1")); //$NON-NLS-1$
									}
									// localized is false when the attribute is absent, because
									// parseBoolean of an empty string is false.
									Map<String, Object> propertyMap = localized ? contentPropertyMap : modelPropertyMap;
									propertyMap.put(name, field.getTextContent());
									// remove description of field from section block
									field.setTextContent(null);
									field.removeAttribute("localized"); //$NON-NLS-1$
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Clears and drops every map and the label helper; afterwards the map getters return null, so
	 * call it only when the element is no longer used.
	 */
	public void dispose() {

		if (contentPropertyMap != null) {
			contentPropertyMap.clear();
			contentPropertyMap = null;
		}
		if (externalizedStrings != null) {
			externalizedStrings.clear();
			externalizedStrings = null;
		}
		if (fieldIdToDescriptionMap != null) {
			fieldIdToDescriptionMap.clear();
			fieldIdToDescriptionMap = null;
		}
		if (modelPropertyMap != null) {
			modelPropertyMap.clear();
			modelPropertyMap = null;
		}
		if (presentationElementMap != null) {
			presentationElementMap.clear();
			presentationElementMap = null;
		}
		if (typeToPresentationMap != null) {
			typeToPresentationMap.clear();
			typeToPresentationMap = null;
		}
		if (labelHelper != null) {
			labelHelper.dispose();
			labelHelper = null;
		}
	}
	
    /**
     * Names a property from a parsed element: an rdf:resource attribute gives a URIString value,
     * otherwise a PropertyElement's text is used, and any other element fails. The name is
     * prefixed with its namespace prefix except in the jtp namespace; e.g. title in the dc
     * namespace becomes dc:title, while practice in jtp stays practice. An unknown namespace
     * fails.
     */
    protected void addToMap(Map<String,Object> propertyMap, AbstractElement element) throws ProcessAuthoringException {
    	Object value;
    	String uri = element.getAttribute("rdf:resource"); //$NON-NLS-1$
    	if (uri != null) {
    		value = new URIString(uri);
    	} else if (element instanceof PropertyElement) {
    		value = ((PropertyElement)element).getTextContent();
    	} else {
    		throw new ProcessAuthoringException(NLS.bind(Messages.getClientString("PracticeElement.3"), element)); //$NON-NLS-1$
    	}
    	String prefix = namespaceContext.getPrefix(element.getNamespaceURI());
    	if (prefix == null) {
    		throw new ProcessAuthoringException(NLS.bind(Messages.getClientString("PracticeElement.3"), element)); //$NON-NLS-1$
    	}
		String name = element.getName();
		if (!prefix.equals("jtp")) { //$NON-NLS-1$
			name = prefix + ':' + name;
		}
		addToMap(propertyMap, name, value);
	}

	/**
	 * DOM variant: keeps the tag name as written, prefix included, so dc:title in the document
	 * stays dc:title.
	 */
	protected void addToMap(Map<String,Object> propertyMap, Element element) {
		// treat a tag with an rdf:resource attribute as a URI value
		Object value = element.hasAttribute("rdf:resource") ? new URIString(element.getAttribute("rdf:resource")) : element.getTextContent(); //$NON-NLS-1$ //$NON-NLS-2$
		String tagName = element.getTagName();
		addToMap(propertyMap, tagName, value);
	}

	/**
	 * First occurrence stores the value itself; a second, different value turns the entry into a
	 * UniqueEList holding both; later values go into that list. An equal repeat of a single value
	 * is dropped, and UniqueEList drops equal values too; e.g. a, a, b, a gives [a, b].
	 */
	private void addToMap(Map<String,Object> propertyMap, String tagName, Object value) {
		Object propValue = propertyMap.get(tagName);
		if (propValue != null) {
			if (propValue instanceof List) { // tag already has multiple values
				@SuppressWarnings("unchecked")
				List<Object> r = (List<Object>)propValue;
				r.add(value); // add to list directly
			} else if (! propValue.equals(value)) { // 2nd occurrence of tag
				List<Object> r = new UniqueEList<Object>();
				r.add(propValue); // add old value first
				r.add(value); // add new value
				propertyMap.put(tagName, r); // replace with list with 2 values
			}
		} else {
			propertyMap.put(tagName, value); // 1st occurrence of tag
		}
	}

	/**
	 * Returns the live map, so changes by callers affect later serialization.
	 */
	public Map<String, Object> getModelPropertyMap() {
		return modelPropertyMap;
	}

	public Map<String, Object> getContentPropertyMap() {
		return contentPropertyMap;
	}

	public Map<String, String> getFieldIdToDescriptionMap() {
		return fieldIdToDescriptionMap;
	}

	public Properties getExternalizedStrings() {
		return externalizedStrings;
	}

	// maps presentation type to presentation Element
	public Map<String, Element> getPresentationElementMap() {
		return presentationElementMap;
	}
	
	/**
	 * Populated only when loaded from storage; null after dispose.
	 */
	public Map<String, AbstractElement> getTypeToPresentationMap() {
		return typeToPresentationMap;
	}

	public String toXML() throws ProcessAuthoringException {
		return toXML("description"); //$NON-NLS-1$
	}

	/**
	 * Subclasses override to change the root tag both for parsing the model resource and for every
	 * document written here.
	 */
	public String getDocumentRootTag() {
		return "PracticeElement"; //$NON-NLS-1$
	}

	protected Set<String> getPredefinedModelPropertyTags() {
		return Collections.emptySet();
	}

	/**
	 * Builds the client-facing document for one presentation type; null means description, and
	 * only description and overview are accepted. The root carries rdf:about and xml:lang,
	 * followed by languages, presentation-type, dc:title, an optional dc:description and the
	 * presentation's sections with their fields filled from the property maps.
	 */
	public String toXML(String presentationType) throws ProcessAuthoringException {
		if (presentationType == null) {
			presentationType = "description"; //$NON-NLS-1$
		}
		if (!"description".equals(presentationType) && !"overview".equals(presentationType)) { //$NON-NLS-1$ //$NON-NLS-2$
			throw new ProcessAuthoringException(NLS.bind(Messages.getClientString("PracticeElement.2"), presentationType)); //$NON-NLS-1$
		}
		try {
			Document doc = XmlUtil.newDocument();
			Element root = doc.createElement(getDocumentRootTag());
			root.setAttribute("xmlns:rdf", "http://www.w3.org/1999/02/22-rdf-syntax-ns#"); //$NON-NLS-1$ //$NON-NLS-2$
			root.setAttribute("xmlns:dc", "http://purl.org/dc/terms/"); //$NON-NLS-1$ //$NON-NLS-2$
			root.setAttribute("xmlns", "http://galbenia.net/xmlns/prod/jazz/jtp/0.6/"); //$NON-NLS-1$ //$NON-NLS-2$
			// Without a resource id, as for inline documents, rdf:about is empty.
			root.setAttributeNS("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "rdf:about", resourceId != null ? getFrontSideURL() + '/' + resourceId : ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			root.setAttribute("xml:lang", language); //$NON-NLS-1$
			doc.appendChild(root);

			// languages
			Element element = doc.createElement("languages"); //$NON-NLS-1$
			element.setTextContent(languages);
			root.appendChild(element);
			
			// presentationType
			element = doc.createElement("presentation-type"); //$NON-NLS-1$
			element.setTextContent(presentationType);
			root.appendChild(element);

			// title
			String str = (String)contentPropertyMap.get("dc:title"); //$NON-NLS-1$
			element = doc.createElement("dc:title"); //$NON-NLS-1$
			// dc:title is always written, with empty text when the map has no title.
			element.setTextContent(str);
			root.appendChild(element);
			
			// description
			str = (String)contentPropertyMap.get("dc:description"); //$NON-NLS-1$
			if (str != null) {
				element = doc.createElement("dc:description"); //$NON-NLS-1$
				element.setTextContent(str);
				root.appendChild(element);
			}
			
			AbstractElement presentationElement = typeToPresentationMap.get(presentationType);
			if (presentationElement != null) {
				Element pElement = doc.createElement("presentation"); //$NON-NLS-1$
				root.appendChild(pElement);
				List<Element> newElements = new ArrayList<Element>();
				for (Object object : presentationElement.getChildElements()) {
					AbstractElement child = (AbstractElement)object;
					String tagName = child.getName();
					if (tagName.equals("section")) { //$NON-NLS-1$
						Element section = doc.createElement("section"); //$NON-NLS-1$
						String sectionLabelKey = child.getAttribute("label"); //$NON-NLS-1$
						// A section without a label attribute gets an empty label; otherwise the
						// key is looked up in the current language's strings.
						String sectionLabel = sectionLabelKey != null ? externalizedStrings.getProperty(sectionLabelKey) : ""; //$NON-NLS-1$
						if (sectionLabel == null) {
							sectionLabel = sectionLabelKey; // not a key in the file so keep the label
							section.setAttribute("label", sectionLabel); //$NON-NLS-1$
							// A section whose label did not resolve and that carries first-lang is
							// queued so setDefaultLabels can try that language.
							String firstLang = child.getAttribute("first-lang"); //$NON-NLS-1$
							if (firstLang != null) {
								section.setAttribute("first-lang", firstLang); //$NON-NLS-1$
								newElements.add(section);
							}
						} else {
							section.setAttribute("label", sectionLabel); //$NON-NLS-1$
						}
						String id = child.getAttribute("rdf:ID"); //$NON-NLS-1$
						section.setAttributeNS("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "rdf:ID", id); //$NON-NLS-1$ //$NON-NLS-2$
						pElement.appendChild(section);

						for (Object obj : child.getChildElements()) {
							AbstractElement childElement = (AbstractElement)obj;
							if (childElement.getName().equals("field")) { //$NON-NLS-1$
								// addFieldToXML copies first-lang only for unresolved labels, so
								// its presence marks the field for a second lookup.
								Element field = addFieldToXML(doc, section, childElement);
								if (field.hasAttribute("first-lang")) { //$NON-NLS-1$
									newElements.add(field);
								}
							}
						}
					}
				}
				// Queued elements are resolved together so each needed language's strings are
				// fetched once.
				if (!newElements.isEmpty()) {
					setDefaultLabels(newElements);
				}
			}

			// Overview output leaves out subclass-specific content added by addToXML.
			if (!presentationType.equals("overview")) { //$NON-NLS-1$
				addToXML(doc);
			}

			return XmlUtil.toXML(doc);
		} catch (Exception e) {
			// Every failure, including a ProcessAuthoringException, is rewrapped with its message
			// kept.
			throw new ProcessAuthoringException(e.getMessage(), e);
		}
	}

	/**
	 * Resolves labels left as raw keys by reading the strings of each element's first-lang text
	 * content. URLs are gathered in a set so each is fetched once. An element whose language has
	 * no known URL, no fetched strings or no entry for its key keeps the raw label and first-lang;
	 * e.g. a field with key field.1 and first-lang fr gets the fr label if that content defines
	 * field.1.
	 */
	protected void setDefaultLabels(Collection<Element> newElements) throws ProcessAuthoringException {
		Collection<String> textContentResourceURLs = new HashSet<String>();
		for (Element element : newElements) {
			String lang = element.getAttribute("first-lang"); //$NON-NLS-1$
			String url = languageToUrlMap.get(lang);
			if (url != null) {
				textContentResourceURLs.add(url);
			}
		}
		if (!textContentResourceURLs.isEmpty()) {
			Map<String, Properties> stringResources = QueryHelper.getStringResources(textContentResourceURLs, jfsClient);
			for (Element e : newElements) {
				String lang = e.getAttribute("first-lang"); //$NON-NLS-1$
				String url = languageToUrlMap.get(lang);
				Properties props = stringResources.get(url);
				if (props != null) {
					String labelKey = e.getAttribute("label"); //$NON-NLS-1$
					String label = props.getProperty(labelKey);
					if (label != null) {
						e.setAttribute("label", label); //$NON-NLS-1$
						e.removeAttribute("first-lang"); //$NON-NLS-1$
					}
				}
			}
		}
	}
	
	/**
	 * Builds one field element: the text comes from the model map when it has the field name and
	 * from the content map otherwise, and localized records which one. Non-string values such as
	 * lists or URIStrings give empty text. The label is resolved like a section label.
	 */
	private Element addFieldToXML(Document doc, Element section, AbstractElement childElement) {
		String fieldName = childElement.getAttribute("name"); //$NON-NLS-1$
		String fieldText = ""; //$NON-NLS-1$
		String prop = fieldName;
		// E.g. a field name absent from modelPropertyMap reads from contentPropertyMap and is
		// written with localized=true.
		boolean localized = !modelPropertyMap.containsKey(prop);
		Object value = localized ? contentPropertyMap.get(prop) : modelPropertyMap.get(prop);
		if (value instanceof String) {
			fieldText = (String)value; 
		}
		Element field = doc.createElement("field"); //$NON-NLS-1$
		field.setAttribute("name", fieldName); //$NON-NLS-1$
		field.setAttribute("type", childElement.getAttribute("type")); //$NON-NLS-1$ //$NON-NLS-2$
		String labelKey = childElement.getAttribute("label"); //$NON-NLS-1$
		String label = externalizedStrings.getProperty(labelKey);
		if (label == null) {
			label = labelKey; // not a key in the file so keep the label
			field.setAttribute("label", label); //$NON-NLS-1$
			String firstLang = childElement.getAttribute("first-lang"); //$NON-NLS-1$
			if (firstLang != null) {
				field.setAttribute("first-lang", firstLang); //$NON-NLS-1$
			}
		} else {
			field.setAttribute("label", label); //$NON-NLS-1$
		}
		String id = childElement.getAttribute("rdf:ID"); //$NON-NLS-1$
		field.setAttribute("localized", String.valueOf(localized)); //$NON-NLS-1$
		field.setAttributeNS("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "rdf:ID", id); //$NON-NLS-1$ //$NON-NLS-2$
		field.setTextContent(fieldText);
		section.appendChild(field);
		return field;
	}

	/**
	 * Hook for subclasses to append their own elements to the description document; does nothing
	 * here.
	 */
	protected void addToXML(Document doc) throws ProcessAuthoringException {
	}
	
	public JSONObject toJSON() {
		return toJSON("description"); //$NON-NLS-1$
	}

	/**
	 * Returns null here; subclasses provide the JSON form.
	 */
	public JSONObject toJSON(String presentationType) {
		return null;
	}
	
	public String getContentXML() {
		return null;
	}

	private String toStorageURL(String tagName, String frontSideURL) {
		return toStorageURL(tagName, frontSideURL, jfsClient);
	}

	
    /**
     * Only practice, element and owner properties are converted from front-side to storage URLs;
     * any other property's URL is returned unchanged.
     */
    public static String toStorageURL(String tagName, String frontSideURL, AbstractProcessAuthoringJfsClient jfsClient) {
		if ("practice".equals(tagName) || "element".equals(tagName) || "owner".equals(tagName)) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			return jfsClient.getURIConverter().toStorageURI(frontSideURL);
		}
		return frontSideURL;
	}
    
    
    /**
     * Builds two storage resources with fresh UUID-based URIs: the model, whose text-content
     * element points to the content URI, and the text content, whose owner element points back to
     * the model URI. Model properties and presentations go into the first; dc:language, the
     * default flag, content properties and nls entries into the second. The model resource comes
     * first in the list.
     */
    public List<RDFXMLResource> toRDFXMLResources() throws ProcessAuthoringException {
		try {
			// without a client, storage URLs are written as placeholders
			String storageAreaURL = jfsClient != null ? getStorageAreaURL() : "${storage-service-url}/com.ibm.team.process.practice.elements"; //$NON-NLS-1$  
			// A new UUID is generated on each call, so each call yields resources at new URIs.
			String modelURI = storageAreaURL + '/' + EcoreUtil.generateUUID();
		
			storageAreaURL = jfsClient != null ? jfsClient.getTextContentStorageURL() : "${storage-service-url}/com.ibm.team.process.textcontents"; //$NON-NLS-1$  
			String contentURI = storageAreaURL + '/' + EcoreUtil.generateUUID();
		
			Document doc = XmlUtil.newDocument();
			Element root = doc.createElement(getDocumentRootTag());
    		root.setAttribute("xmlns:rdf", "http://www.w3.org/1999/02/22-rdf-syntax-ns#"); //$NON-NLS-1$ //$NON-NLS-2$
    		root.setAttribute("xmlns:dc", "http://purl.org/dc/terms/"); //$NON-NLS-1$ //$NON-NLS-2$
    		root.setAttribute("xmlns", "http://galbenia.net/xmlns/prod/jazz/jtp/0.6/"); //$NON-NLS-1$ //$NON-NLS-2$
			root.setAttributeNS("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "rdf:about", modelURI); //$NON-NLS-1$ //$NON-NLS-2$
			doc.appendChild(root);

			Element element;
			// model properties; list values are URIs
			for (Map.Entry<String,Object> entry : this.modelPropertyMap.entrySet()) {
				if (entry.getValue() instanceof List<?>) {
					for (Object value : (List<?>)entry.getValue()) {
						// Each list item is cast to URIString, so a list of plain strings fails
						// here and surfaces as a ProcessAuthoringException.
						String uri = toStorageURL(entry.getKey(), ((URIString)value).getUri());
						element = doc.createElement(entry.getKey());
						element.setAttributeNS("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "rdf:resource", uri); //$NON-NLS-1$ //$NON-NLS-2$
						root.appendChild(element);
					}
				} else {
					Object value = entry.getValue();
					element = doc.createElement(entry.getKey());
					if (value instanceof URIString) {
						String uri = toStorageURL(entry.getKey(), ((URIString)value).getUri());
						element.setAttributeNS("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "rdf:resource", uri); //$NON-NLS-1$ //$NON-NLS-2$
					} else {
						// Any value that is not a URIString is cast to String for its text.
						element.setTextContent((String)value);
					}
					root.appendChild(element);
				}
			}
			
			// ref to text content 
			element = doc.createElement("text-content"); //$NON-NLS-1$
			element.setAttribute("xml:lang", language); //$NON-NLS-1$
			element.setAttributeNS("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "rdf:resource", contentURI); //$NON-NLS-1$ //$NON-NLS-2$
			// Marked default when the content's own default property says so or its language
			// equals defaultLanguage; for inline documents both start equal, so the content is
			// default unless setDefaultLanguage changed it.
			boolean isDefault = isDefaultContent() || language.equals(defaultLanguage);
			if (isDefault) {
				element.setAttribute("default", Boolean.TRUE.toString()); //$NON-NLS-1$
			}
			root.appendChild(element);

			// presentations
			element = doc.createElement("presentations"); //$NON-NLS-1$
			element.setAttributeNS("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "rdf:parseType", "Literal"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			root.appendChild(element);
			// Placeholder text is replaced after serialization with raw presentation XML, so
			// presentations are inserted as markup instead of escaped text.
			element.setTextContent("${presentations}"); //$NON-NLS-1$
			StringBuffer presentationBuffer = new StringBuffer();
			// Both maps are written when present: inline presentations through XmlUtil and stored
			// ones through AbstractElement.toXML.
			if (this.presentationElementMap != null && !this.presentationElementMap.isEmpty()) {
				for (Element presentation : this.presentationElementMap.values()) {
					presentationBuffer.append('\n').append(XmlUtil.toXML(presentation));
				}
			}
			if (this.typeToPresentationMap != null && !this.typeToPresentationMap.isEmpty()) {
				for (AbstractElement presentation : this.typeToPresentationMap.values()) {
					presentationBuffer.append('\n').append(presentation.toXML("", "\n")); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}

			String xml = XmlUtil.toXML(doc).replace("${presentations}", presentationBuffer.toString()); //$NON-NLS-1$
			ArrayList<RDFXMLResource> resources = new ArrayList<RDFXMLResource>();
			resources.add(new RDFXMLResource(modelURI, xml));

			// content
			doc = XmlUtil.newDocument();
			root = doc.createElement("TextContent"); //$NON-NLS-1$
    		root.setAttribute("xmlns:rdf", "http://www.w3.org/1999/02/22-rdf-syntax-ns#"); //$NON-NLS-1$ //$NON-NLS-2$
    		root.setAttribute("xmlns:dc", "http://purl.org/dc/terms/"); //$NON-NLS-1$ //$NON-NLS-2$
    		root.setAttribute("xmlns", "http://galbenia.net/xmlns/prod/jazz/jtp/0.6/"); //$NON-NLS-1$ //$NON-NLS-2$
			root.setAttributeNS("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "rdf:about", contentURI); //$NON-NLS-1$ //$NON-NLS-2$
			doc.appendChild(root);
			element = doc.createElement("dc:language"); //$NON-NLS-1$
			element.setTextContent(language);
			root.appendChild(element);
			// Avoids a second default element when the content map already holds one, since the
			// loop below writes every content property.
			if (isDefault && !contentPropertyMap.containsKey("default")) { //$NON-NLS-1$
				element = doc.createElement("default"); //$NON-NLS-1$
				element.setTextContent(Boolean.TRUE.toString());
				root.appendChild(element);
			}
			
			for (Map.Entry<String,Object> entry : contentPropertyMap.entrySet()) {
				element = doc.createElement(entry.getKey());
				// Content values are cast to String, so the content map must hold only strings at
				// this point.
				element.setTextContent((String)entry.getValue());
				root.appendChild(element);

			}
			
			element = doc.createElement("nls"); //$NON-NLS-1$
			element.setAttributeNS("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "rdf:parseType", "Literal"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			root.appendChild(element);
			
			// Entries follow Properties iteration order, which is unsorted.
			for (Map.Entry<?,?> entry : externalizedStrings.entrySet()) {
				Element ent = doc.createElement("entry"); //$NON-NLS-1$
				ent.setAttribute("key", (String)entry.getKey()); //$NON-NLS-1$
				ent.setTextContent((String)entry.getValue());
				element.appendChild(ent);
			}
			
			// modelURI is already a storage URL, so it is written without conversion.
			element = doc.createElement("owner"); //$NON-NLS-1$
			element.setAttributeNS("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "rdf:resource", modelURI); //$NON-NLS-1$ //$NON-NLS-2$
			root.appendChild(element);
			
			resources.add(new RDFXMLResource(contentURI, XmlUtil.toXML(doc)));
			
			return resources;
		} catch (Exception e) {
			throw new ProcessAuthoringException(e);
		}

	}

	/**
	 * Appends a new nls block with every externalized string to the document root, without
	 * checking for an existing block; updateNLS merges instead.
	 */
	public void addNLS(Document doc) {
		Element element = doc.createElement("nls"); //$NON-NLS-1$
		element.setAttributeNS("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "rdf:parseType", "Literal"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		doc.getDocumentElement().appendChild(element);
		
		for (Map.Entry<?,?> entry : externalizedStrings.entrySet()) {
			Element ent = doc.createElement("entry"); //$NON-NLS-1$
			ent.setAttribute("key", (String)entry.getKey()); //$NON-NLS-1$
			ent.setTextContent((String)entry.getValue());
			element.appendChild(ent);
		}
	}

	/**
	 * True when str begins with any of the prefixes; false for an empty collection.
	 */
	private static boolean startsWith(String str, Collection<String> prefixes) {
		for (String prefix : prefixes) {
			if (str.startsWith(prefix)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Merges externalizedStrings into the document's nls block in the jtp namespace, creating the
	 * block if absent; existing entries are updated in place and new keys appended. Stale entries
	 * are removed only when their key starts with a labelled tag of one of the given types; e.g.
	 * with [description], a stale key starting with section is removed while other stale keys
	 * stay.
	 */
	public static void updateNLS(Document doc, Properties externalizedStrings, Collection<String> presentationTypes) {
		Element element = XmlUtil.getElement(doc.getDocumentElement().getChildNodes(), "nls", "http://galbenia.net/xmlns/prod/jazz/jtp/0.6/"); //$NON-NLS-1$ //$NON-NLS-2$
		Map<String, Element> keyToEntryMap;
		if (element != null) {
			keyToEntryMap = new HashMap<String, Element>();
			int size = element.getChildNodes().getLength();
			for (int i = 0; i < size; i++) {
				Node node = element.getChildNodes().item(i);
				if (node instanceof Element) {
					Element ent = (Element)node;
					if (ent.getTagName().equals("entry")) { //$NON-NLS-1$
						// A repeated key keeps only its last entry element in the map.
						keyToEntryMap.put(ent.getAttribute("key"), ent); //$NON-NLS-1$
					}
				}
			}
		} else {
			element = doc.createElement("nls"); //$NON-NLS-1$
			element.setAttributeNS("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "rdf:parseType", "Literal"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			doc.getDocumentElement().appendChild(element);
			// A new block has nothing stale, so the removal pass below is skipped.
			keyToEntryMap = Collections.emptyMap();
		}
		
		// update existing and add new
		for (Map.Entry<?,?> entry : externalizedStrings.entrySet()) {
			Element ent = keyToEntryMap.get(entry.getKey());
			if (ent == null) {
				ent = doc.createElement("entry"); //$NON-NLS-1$
				ent.setAttribute("key", (String)entry.getKey()); //$NON-NLS-1$
				element.appendChild(ent);
			}
			ent.setTextContent((String)entry.getValue());
		}

		if (!keyToEntryMap.isEmpty()) {
			Set<String> tagsWithLabel = new HashSet<String>();
			for (String presentationType : presentationTypes) {
				 Set<String> tags = presentationTypeToTagsWithLabelMap.get(presentationType);
				 if (tags != null) {
					 tagsWithLabel.addAll(tags);
				 }
			}
			// remove the rest (those in map but not in externalizedStrings)
			for (Map.Entry<String,Element> entry : keyToEntryMap.entrySet()) {
				String key = entry.getKey();
				if (startsWith(key, tagsWithLabel)) {
					// remove nls entries only for matching tags
					if (!externalizedStrings.containsKey(key)) {
						// Removal runs after all updates, and only entries from the original block
						// can be removed.
						entry.getValue().getParentNode().removeChild(entry.getValue());
					}
				}
			}
		}
	}

	/**
	 * Fetches titles in the current language first, then fetches any still missing without a
	 * language into the same map. URIs already found are removed from uriCollection before the
	 * retry, so the caller's collection is modified and must allow removal; e.g. three URIs with
	 * two found first leave one for the retry.
	 */
	protected Map<String, String> getUriToTitleMap(Collection<String> uriCollection, String storageAreaURL) throws ProcessAuthoringException {
		Map<String, String> uriToTitleMap = new HashMap<String, String>();
		// Try current language first
		fetchTitles(uriCollection, storageAreaURL, language, uriToTitleMap);
		// Equal sizes are taken to mean every URI already has a title, so no retry is made.
		if (uriCollection.size() != uriToTitleMap.size()) {
			if (!uriToTitleMap.isEmpty()) {
				// Remove all titles that has been fetched for current language
				Set<String> uriSet = uriToTitleMap.keySet();
				Iterator<String> iter = uriCollection.iterator();
				while(iter.hasNext()) {
					String uri = iter.next();
					if (uriSet.contains(uri)) {
						iter.remove();
					}
				}
			}
			// Try again without a language
			fetchTitles(uriCollection, storageAreaURL, null, uriToTitleMap);
		}
		return uriToTitleMap;
	}

	
	
	private void fetchTitles(Collection<String> uriCollection, String storageAreaURL, String lang, Map<String, String> uriToTitleMap) throws ProcessAuthoringException {
		QueryHelper.fetchTitles(uriCollection, storageAreaURL, lang, uriToTitleMap, jfsClient);
	}

	/**
	 * Joins the collected ETags with single spaces, the form initialize splits from an etags
	 * element.
	 */
	public String getETag() {
		return toETag(fETags);
	}
	
	/**
	 * Needs at least one tag: for an empty list max is -1 and get(-1) throws. E.g. [a, b, c] gives
	 * "a b c".
	 */
	public static String toETag(List<String> eTags) {
		StringBuilder sb = new StringBuilder();
		int max = eTags.size() - 1;
		for (int i = 0; i < max; i++) {
			sb.append(eTags.get(i)).append(' ');
		}
		return sb.append(eTags.get(max)).toString();
	}

	/**
	 * Front-side base URL; toXML appends resourceId to it for rdf:about.
	 */
	protected String getFrontSideURL() {
		return jfsClient.getPracticeElementFrontSideURL();
	}

	public String getLanguage() {
		return language;
	}

	/**
	 * Sets rdf:resource on the root's owner element, creating and appending one when none is
	 * found.
	 */
	public static void setOwnerURL(Document doc, String ownerURL) {
		NodeList children = doc.getDocumentElement().getChildNodes();
		Element ownerElement = XmlUtil.getElement(children, "owner"); //$NON-NLS-1$
		if (ownerElement == null) {
			ownerElement = doc.createElement("owner"); //$NON-NLS-1$
			doc.getDocumentElement().appendChild(ownerElement);
		}
		ownerElement.setAttributeNS("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "rdf:resource", ownerURL); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public String getResourceId() {
		return resourceId;
	}

	/**
	 * Stays null for inline documents, since only the storage-loading constructor sets it.
	 */
	public String getLastModified() {
		return lastModified;
	}

	public AbstractProcessAuthoringJfsClient getJfsClient() {
		return jfsClient;
	}
	

}
