/*
 * Practice models a practice resource and turns it into XML in one of three presentation types.
 * Description and overview go to the superclass; structure is built here. The structure path
 * writes the predefined model tags, languages, title, description and owner. It then walks the
 * stored presentation tree, collects every rdf:resource URI, resolves them all to titles in one
 * lookup, and rebuilds the presentation as grouping and element nodes with front-side URIs.
 * addToMaps does the reverse on incoming XML: it strips display labels and icons and turns URIs
 * back into storage form, so only references are kept.
 */
package com.ibm.team.process.internal.authoring.jfs.util;

import com.ibm.team.process.internal.authoring.app.util.LabelHelper;
import com.ibm.team.process.internal.authoring.app.util.ProcessAuthoringException;
import com.ibm.team.process.internal.authoring.app.util.XmlUtil;
import com.ibm.team.process.internal.authoring.jfs.AbstractProcessAuthoringJfsClient;
import com.ibm.team.process.internal.authoring.jfs.model.AbstractElement;
import com.ibm.team.process.internal.authoring.jfs.views.OwnedElementView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.client.HttpResponseException;
import org.eclipse.emf.common.util.AbstractTreeIterator;
import org.eclipse.osgi.util.NLS;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Practice extends PracticeElement {

	/*
	 * Model property tags that are written out explicitly in the structure XML.
	 */
	private static final Set<String> predefinedModelTags = new HashSet<String>(Arrays.asList("shared", "locked-by"));

	public Practice(String resourceId,
			AbstractProcessAuthoringJfsClient jfsClient, String lang) throws ProcessAuthoringException,
			HttpResponseException {
		super(resourceId, jfsClient, lang);
	}

	public Practice(String xml, AbstractProcessAuthoringJfsClient jfsClient)
			throws ProcessAuthoringException, HttpResponseException {
		super(xml, jfsClient);
	}

	public Practice(Document doc, AbstractProcessAuthoringJfsClient jfsClient)
			throws ProcessAuthoringException, HttpResponseException {
		super(doc, jfsClient);
	}

	/**
	 * Storage area for practices; PracticeLibrary overrides the same hook with its own area.
	 */
	protected String getStorageAreaURL() {
		return jfsClient.getPracticeStorageURL();
	}

	/**
	 * Structure is the presentation type used when none is given.
	 */
	public String toXML() throws ProcessAuthoringException {
		return toXML("structure");
	}

	public String getDocumentRootTag() {
		return "Practice";
	}

	/**
	 * Hook read by toXML when it writes the structure header; here it is the fixed set of shared
	 * and locked-by.
	 */
	protected Set<String> getPredefinedModelPropertyTags() {
		return predefinedModelTags;
	}

	/**
	 * Any presentation type other than description, overview or structure skips both branches and
	 * reaches the exception at the end.
	 */
	public String toXML(String presentationType)
			throws ProcessAuthoringException {
		if ("description".equals(presentationType) || "overview".equals(presentationType))
			return super.toXML(presentationType);
		else if ("structure".equals(presentationType)) { 
			try {
				Document doc = XmlUtil.newDocument();

				Element root = doc.createElement(getDocumentRootTag());
				root.setAttribute("xmlns:rdf", "http://www.w3.org/1999/02/22-rdf-syntax-ns#");
				root.setAttribute("xmlns:dc", "http://purl.org/dc/terms/");
				root.setAttribute("xmlns", "http://galbenia.net/xmlns/prod/jazz/jtp/0.6/");
				// rdf:about joins the front-side practice URL, a slash and the resource id, e.g.
				// base F and id abc give F/abc.
				root.setAttributeNS("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "rdf:about", jfsClient.getPracticeFrontSideURL() + '/' + resourceId);
				root.setAttribute("xml:lang", language);
				doc.appendChild(root);
				// Tags with no value in the model map are skipped; a String value becomes a text
				// element, and any other value is read as a URIString reference.
				for (String tagName : getPredefinedModelPropertyTags()) {
					Object value = modelPropertyMap.get(tagName);
					if (value == null) {
						continue;
					}
					if (value instanceof String) {
						Element element = doc.createElement(tagName);
						element.setTextContent((String) value);
						root.appendChild(element);
						continue;
					}

					String resourceURI = (String) "";
					
					if ((URIString) getModelPropertyMap().get(tagName) != null) {
						resourceURI = ((URIString) getModelPropertyMap().get(tagName)).getUri();
					}
					
					// Only URIs containing "practices" are turned into front-side form; other URIs
					// are written as stored.
					if (resourceURI.indexOf("practices") != -1) {
						resourceURI = jfsClient.getURIConverter().toFrontSideURI(resourceURI);
					}

					Element element = doc.createElement(tagName);
					element.setAttributeNS("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "rdf:resource", resourceURI);
					// doc.getFirstChild() is the root appended above, so this has the same effect
					// as root.appendChild.
					doc.getFirstChild().appendChild(element);
				}

				Element element = doc.createElement("languages");
				element.setTextContent(languages);
				root.appendChild(element);
				element = doc.createElement("presentation-type");
				element.setTextContent(presentationType);
				root.appendChild(element);

				// The title element is written even when the title is null, whereas description is
				// added only when present.
				String str = (String) contentPropertyMap.get("dc:title");
				element = doc.createElement("dc:title");
				element.setTextContent(str);
				root.appendChild(element);
				str = (String) contentPropertyMap.get("dc:description");
				if (str != null) {
					element = doc.createElement("dc:description");
					element.setTextContent(str);
					root.appendChild(element);
				}

				// Expects an owner URIString in the model map; its URI is converted to front-side
				// form and written as rdf:resource.
				str = ((URIString) modelPropertyMap.get("owner")).getUri();
				str = jfsClient.getURIConverter().toFrontSideURI(str);
				element = doc.createElement("owner");
				root.appendChild(element);
				element.setAttributeNS("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "rdf:resource", str);

				AbstractElement presentationElement = (AbstractElement) getTypeToPresentationMap()
						.get(presentationType);
				if (presentationElement != null) {
					// The false flag leaves the root out, so the walk visits every descendant of
					// the stored presentation but not the presentation itself.
					Iterator iterator = new AbstractTreeIterator<Object>(
							presentationElement, false) {
						private static final long serialVersionUID = 1L;

						protected Iterator<? extends Object> getChildren(
								Object object) {
							return ((AbstractElement) object).getChildElements()
									.iterator();
						}
					};
					// A set, so each URI is resolved once however many times the tree refers to
					// it.
					Collection<String> uriCollection = new HashSet<String>();
					while (iterator.hasNext()) {
						AbstractElement e = (AbstractElement) iterator.next();
						String uri = e.getAttribute("rdf:resource");
						if (uri != null)
							uriCollection.add(uri);
					}

					// One lookup maps every referenced URI to its title, and addElement and
					// addGrouping both read from this map.
					Map<String, String> uriToTitleMap = getUriToTitleMap(uriCollection,
									jfsClient.getPracticeElementStorageURL());
					
					Element pElement = doc.createElement("presentation");
					// parseType Literal tells RDF readers to keep the nested markup as an XML
					// literal.
					pElement.setAttributeNS("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "rdf:parseType","Literal");

					root.appendChild(pElement);
					
					// Filled by addGrouping with output groupings whose label key has no
					// externalized string.
					Collection<Element> newElementsWithoutLabel = new ArrayList<Element>();
					Iterator i = presentationElement.getChildElements().iterator();
					while (i.hasNext()) {
						AbstractElement childElement = (AbstractElement) i
								.next();
						String tagName = childElement.getName();
						// Only element and grouping children at the top level are copied; any
						// other tag is dropped from the output.
						if (tagName.equals("element")) {
							addElement(childElement, pElement, uriToTitleMap);
						}
						else if (tagName.equals("grouping")) {
							addGrouping(childElement, pElement, uriToTitleMap, newElementsWithoutLabel);
						}
					}
					
					// Default labels are applied only after the whole tree is built, so groupings
					// from every nesting level are handled together.
					if (!newElementsWithoutLabel.isEmpty())
						setDefaultLabels(newElementsWithoutLabel);
					
				}

				return XmlUtil.toXML(doc);
			} catch (IOException e) {
				throw new ProcessAuthoringException(e);
			} catch (ParserConfigurationException e) {
				throw new ProcessAuthoringException(e);
			}
		}
		throw new ProcessAuthoringException(NLS.bind(Messages.getClientString("Practice.0"), presentationType));
	}

	/**
	 * Entry point for a top-level grouping: it passes no icon and uses this practice's
	 * externalized strings.
	 */
	private void addGrouping(AbstractElement grouping, Element target,
			Map<String, String> uriToTitleMap, Collection<Element> newElementsWithoutLabel) {
		addGrouping(grouping, target, uriToTitleMap, null, newElementsWithoutLabel, jfsClient, getExternalizedStrings());
	}
	
	/**
	 * A grouping with rdf:resource takes its label from uriToTitleMap, falling back to a generic
	 * message and logging when no title is found. Otherwise its label attribute is a key into
	 * externalizedStrings, and a missing key gives an empty label.
	 */
	static void addGrouping(AbstractElement grouping, Element target,
			Map<String, String> uriToTitleMap, String iconUrl, Collection<Element> newElementsWithoutLabel,
			AbstractProcessAuthoringJfsClient jfsClient, Properties externalizedStrings) {
		String uri = grouping.getAttribute("rdf:resource");
		String label;
		Element newGrouping = target.getOwnerDocument().createElement("grouping");
		if (uri != null) {
			label = (String) uriToTitleMap.get(uri);
			if (label == null) {
				logger.error(NLS.bind(Messages.getClientString("Practice.1"), uri));
				label = Messages.getClientString("Practice.2");
			}
		} else {
			String labelKey = grouping.getAttribute("label");
			label = (labelKey != null) ? (String) externalizedStrings.getProperty(labelKey) : "";
			if (label == null) {
				// couldn't find it, so make default labels for all of these
				// groupings.
				String firstLang = grouping.getAttribute("first-lang");
				// Only groupings that carry first-lang are queued for default labels, and the
				// attribute is copied onto the new grouping for that step.
				if (firstLang != null) {
					newGrouping.setAttribute("first-lang", firstLang);
					newElementsWithoutLabel.add(newGrouping);
				}
				// use the key as the label temporarily
				label = labelKey;
			}
		}
		newGrouping.setAttributeNS("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "rdf:ID", grouping.getAttribute("rdf:ID"));
		newGrouping.setAttribute("label", label);
		if (uri != null) {
			newGrouping.setAttributeNS("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "rdf:resource", jfsClient.getURIConverter().toFrontSideURI(uri));
		}
		if (iconUrl != null) {
			newGrouping.setAttribute("icon", jfsClient.getURIConverter().toFrontSideURI(iconUrl));
		}
		target.appendChild(newGrouping);
		// Element and practice children become references and nested groupings recurse; each child
		// passes its own icon attribute, and other tags are ignored.
		for (Object o : grouping.getChildElements()) {
			AbstractElement element = (AbstractElement) o;
			String tagName = element.getName();
			if (tagName.equals("element") || tagName.equals("practice")) {
				iconUrl = element.getAttribute("icon");
				addReference(tagName, element, newGrouping, uriToTitleMap, iconUrl, jfsClient);
			}
			else if (tagName.equals("grouping")) {
				iconUrl = element.getAttribute("icon");
				addGrouping(element, newGrouping, uriToTitleMap, iconUrl, newElementsWithoutLabel, jfsClient, externalizedStrings);
			}
		}
	}

	/**
	 * Top-level elements are given no icon, so addReference writes an empty icon attribute for
	 * them.
	 */
	private void addElement(AbstractElement element, Element target,
			Map<String, String> uriToTitleMap) {
		addReference("element", element, target, uriToTitleMap, null, jfsClient);
	}

	/**
	 * A reference whose URI has no title in the map is logged and left out entirely. A null icon
	 * is written as an empty attribute; any other icon is converted to front-side form, like the
	 * resource URI.
	 */
	static void addReference(String type, AbstractElement element, Element target,
			Map<String, String> uriToTitleMap, String iconUrl, AbstractProcessAuthoringJfsClient jfsClient) {
		String uri = element.getAttribute("rdf:resource");
		String title = (String) uriToTitleMap.get(uri);
		if (title == null) {
			logger.error(NLS.bind(Messages.getClientString("Practice.3"), uri));
			return;
		}
		Document doc = target.getOwnerDocument();
		Element newElement = doc.createElement(type);
		newElement.setAttribute("label", title);
		if (iconUrl == null) {
			iconUrl = "";
		}
		else {
			iconUrl = jfsClient.getURIConverter().toFrontSideURI(iconUrl);
		}
		newElement.setAttribute("icon", iconUrl);
		newElement.setAttributeNS("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "rdf:resource", jfsClient.getURIConverter().toFrontSideURI(uri));
		target.appendChild(newElement);
	}


	/**
	 * The superclass records the presentation first. A structure presentation is then normalised
	 * in place, so that what was added for display by toXML is removed before storage.
	 */
	protected void addToMaps(Element presentationElement) throws ProcessAuthoringException {
		super.addToMaps(presentationElement);
		String presentationType = presentationElement.getAttribute("type");

		if ("structure".equals(presentationType)) {
			LabelHelper labelHelper = getLabelHelper();
			// walks all descendant elements of the presentation
			Iterator<Element> iter = new AbstractTreeIterator<Element>(presentationElement) {
				private static final long serialVersionUID = 1L;

				// Returns only Element children, so text and comment nodes never reach the loop
				// below.
				protected Iterator<? extends Element> getChildren(Object o) {
					ArrayList<Element> elements = new ArrayList<Element>();
					NodeList children = ((Node) o).getChildNodes();
					int len = children.getLength();
					for (int i = 0; i < len; i++) {
						Node node = children.item(i);
						if (node instanceof Element) {
							elements.add((Element) node);
						}
					}
					return elements.isEmpty() ? Collections.<Element>emptyList().iterator() : elements.iterator();
				}
			};
			
			while (iter.hasNext()) {
				Element element = (Element) iter.next();
				// Elements lose the label and icon that toXML added, get a storage URI, and are
				// passed to addToMap on modelPropertyMap, which getPracticeElementsURLs later
				// reads.
				if (element.getNodeName().equals("element")) {
					element.removeAttribute("label");
					element.removeAttribute("icon");
					String url = element.getAttribute("rdf:resource");
					element.setAttributeNS("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "rdf:resource", jfsClient.getURIConverter().toStorageURI(url));
					addToMap(modelPropertyMap, element);
				}
				else if (element.getNodeName().equals("grouping")) {
					// The grouping label is swapped back to its key through labelHelper; an
					// rdf:resource, if present, is turned into a storage URI.
					labelHelper.replaceLabelWithLabelKey(element);
					if (element.hasAttribute("rdf:resource")) {
						String url = element.getAttribute("rdf:resource");
						element.setAttributeNS("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "rdf:resource", jfsClient.getURIConverter().toStorageURI(url));
					}
				}
			}
		}
	}
	
	/**
	 * Uses the passed client and language, not this instance's fields, and wraps any
	 * ProcessAuthoringException from QueryHelper in a new one.
	 */
	public List<OwnedElementView> getPracticeElements(AbstractProcessAuthoringJfsClient jfsClient, String language, String modifiedSince, String practiceUri) throws ProcessAuthoringException
	{
		try {
			List<OwnedElementView> list = QueryHelper.getPracticeElementViews(language, jfsClient, modifiedSince, practiceUri);
			return list;
		} catch (ProcessAuthoringException e) {
			throw new ProcessAuthoringException(e);
		}
	}
	
	/**
	 * The element entry holds either one URIString or a List of them, as addToMaps builds it; an
	 * absent entry gives an empty list.
	 */
	public List<String> getPracticeElementsURLs() {
		List<String> urlList = new ArrayList<String>();
		Iterator<String> iterator = getModelPropertyMap().keySet().iterator();
		while(iterator.hasNext()) {
			String key = iterator.next();
			if (key.equals("element"))
			{
				Object object = modelPropertyMap.get(key);
				if (object instanceof URIString) {
					URIString uriString = (URIString) object;
					String practiceElementURI = uriString.getUri();
					urlList.add(practiceElementURI);
				}
				else if (object instanceof List) {
					List practiceElementURIs = (List) object;
					Iterator practiceElementURIStrings = practiceElementURIs.iterator();
					while(practiceElementURIStrings.hasNext()) {
						URIString uriString = (URIString) practiceElementURIStrings.next();
						String practiceElementURI = uriString.getUri();
						urlList.add(practiceElementURI);
					}
				}
			}
		}
		return urlList;
	}

}
