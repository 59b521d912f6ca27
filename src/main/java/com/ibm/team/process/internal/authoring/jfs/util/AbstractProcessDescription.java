/*
 * Models a process description as a practice collection that is parsed from XML and written back
 * as XML or JSON. If the parsed document names a dc:source, initialize loads that source through
 * the subclass factory newInstance; otherwise parsing is left to PracticeCollection. On output,
 * addToXML extends the superclass XML with the "shared" and "locked-by" tags and a labelled owner,
 * and toXML builds the "structure" presentation itself while passing "description" and "overview"
 * to the superclass. Subclasses supply newInstance and the project-area naming used for owner
 * labels.
 */
package com.ibm.team.process.internal.authoring.jfs.util;

import com.ibm.team.json.JSONObject;
import com.ibm.team.process.internal.authoring.app.util.ProcessAuthoringException;
import com.ibm.team.process.internal.authoring.app.util.StringUtils;
import com.ibm.team.process.internal.authoring.app.util.XmlUtil;
import com.ibm.team.process.internal.authoring.jfs.AbstractProcessAuthoringJfsClient;
import com.ibm.team.process.internal.authoring.jfs.model.AbstractElement;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.client.HttpResponseException;
import org.eclipse.emf.common.util.AbstractTreeIterator;
import org.eclipse.osgi.util.NLS;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class AbstractProcessDescription extends PracticeCollection {

	/**
	 * Model property tags written by addToXML and the structure branch of toXML; a stored value is
	 * either plain text, written as element text, or a URIString, written as an rdf:resource
	 * attribute.
	 */
	private final static Set<String> predefinedModelTags = new HashSet<String>(Arrays.asList("shared", "locked-by"));
	
	
	public AbstractProcessDescription(Document doc, AbstractProcessAuthoringJfsClient jfsClient) throws ProcessAuthoringException, HttpResponseException {
		super(doc, jfsClient);
	}

	public AbstractProcessDescription(String resourceId, AbstractProcessAuthoringJfsClient jfsClient, String lang) throws ProcessAuthoringException, HttpResponseException {
		super(resourceId, jfsClient, lang);
	}

	/**
	 * Subclass factory that loads the description with the given resource id in language lang;
	 * initialize calls it when the parsed document names a dc:source.
	 */
	abstract protected AbstractProcessDescription newInstance(String resourceId, AbstractProcessAuthoringJfsClient jfsClient, String lang) throws ProcessAuthoringException;

	/**
	 * A dc:source child of the root requires a non-empty rdf:resource (otherwise HTTP 400) and an
	 * xml:lang on the root (otherwise ProcessAuthoringException) before the source is loaded;
	 * without a dc:source the superclass does the whole parse.
	 */
	protected void initialize(Document doc, AbstractProcessAuthoringJfsClient processAuthoringJfsClient) throws ProcessAuthoringException, HttpResponseException {
		Element child = null;
		
		// Only direct children of the root are searched, matching local name "source" in the
		// Dublin Core terms namespace.
		child = XmlUtil.getElement(doc.getDocumentElement().getChildNodes(), "source", "http://purl.org/dc/terms/");
		if(child!=null){
			String uri = child.getAttributeNS("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "resource");
			if (StringUtils.isEmpty(uri)) {
				throw new HttpResponseException(400, Messages.getClientString("ProcessDescription.0")); //$NON-NLS-1$
			}
			// The full source URI is reduced to its resource id, which newInstance receives
			// together with the document's language.
			String sourceId = HttpHelper.getResourceId(uri);
			
			String language = doc.getDocumentElement().getAttribute("xml:lang");
			if (StringUtils.isEmpty(language)) {
				throw new ProcessAuthoringException(NLS.bind(Messages.getClientString("PracticeElement.0"), "xml:lang")); //$NON-NLS-1$ //$NON-NLS-2$
			}
			newInstance(sourceId, jfsClient,language);
			
		    NodeList propertiesNodeList = doc.getDocumentElement().getChildNodes();
		    int numPropertyNodes = propertiesNodeList.getLength();
		    List<URIString> excludedPractices = new ArrayList<URIString>();
		    for (int i = 0; i < numPropertyNodes; i++) {
		        Node propertyNode = propertiesNodeList.item(i);
		    		        
		        if (propertyNode instanceof Element) {
		            // Retrieve child element.
		            Element propertyElement = (Element) propertyNode;
		            String tagName = propertyElement.getNodeName();
                    if ((tagName.equals("exclude"))) {
                        String uriString = propertyElement.getAttributeNS("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "resource");
                    }
		        }
		    }
            
		}
		else {
			// No dc:source element, so the document is parsed as an ordinary practice collection.
			super.initialize(doc, processAuthoringJfsClient);
		}
	}


	protected Set<String> getPredefinedModelPropertyTags() {
		return predefinedModelTags;
	}

	/**
	 * Process descriptions use the client's process-description storage and front-side locations
	 * rather than the practice ones.
	 */
	@Override
	protected String getStorageAreaURL() {
		return jfsClient.getProcessDescriptionStorageURL();
	}

	@Override
	public  JSONObject toJSON(String type) {
		// Only the "overview" type has a JSON form; any other type returns null, which the caller
		// must handle.
		if (! ("overview".equals(type)))
			return null;
		
		JSONObject obj = new JSONObject();
		obj.put("languages", languages);
		obj.put("presentation-type", type);
		
		// The title key is always put, even when its value is null, while the description is added
		// only when present.
		String str = (String) contentPropertyMap.get("dc:title");
		obj.put("title", str);
		str = (String) contentPropertyMap.get("dc:description");
		if (str!=null) obj.put("description", str);
		
		return obj;
	}
	
	
	@Override
	protected void addToXML(Document doc) throws ProcessAuthoringException {
		// Superclass content is written first; the tags below are then appended to the root, which
		// is the document's first child.
		super.addToXML(doc);
		
		for(String aTag : getPredefinedModelPropertyTags()){
			// process
			Object aProp = this.modelPropertyMap.get(aTag);
			if(aProp == null){
				continue;
			}
			// Text values become element content; any other non-null value is cast to URIString,
			// so a value of another type raises ClassCastException.
			if(aProp instanceof String){
				
				Element e = doc.createElement(aTag);
				e.setTextContent((String)aProp);
				doc.getFirstChild().appendChild(e);
			}
			else{
			
					String uri= "";
					if (getModelPropertyMap().get(aTag)!=null){
						uri =((URIString)getModelPropertyMap().get(aTag)).getUri();
					}
					
					// Every URI value is converted to its front-side form here, whereas the
					// structure branch of toXML converts only URIs containing "practices".
					uri = jfsClient.getURIConverter().toFrontSideURI(uri);
					
					Element e = doc.createElement(aTag);
					e.setAttributeNS("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "rdf:resource", uri);
					doc.getFirstChild().appendChild(e);
				
				
			}
				
		}
		
		// The cast and getUri require an "owner" entry in the model map. A library owner URI is
		// converted with an empty label; a URI containing "/process/project-areas/" also gets its
		// label from getProcessAreaName before conversion; any other owner is written unchanged
		// with an empty label.
		String ownerUri = ((URIString)getModelPropertyMap().get("owner")).getUri();
		String ownerLabel = "";
		if(ownerUri.indexOf("practice.libraries")!= -1){
			ownerUri = jfsClient.getURIConverter().toFrontSideURI(ownerUri);
		}
		else if(ownerUri.indexOf("/process/project-areas/")!= -1){
			ownerLabel = getProcessAreaName(ownerUri);
			//convert owner back
			
			ownerUri = jfsClient.getURIConverter().toFrontSideURI(ownerUri);
		}
		
		
		
		Element e = doc.createElement("owner");
		e.setAttributeNS("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "rdf:resource", ownerUri);
		e.setAttribute("label", ownerLabel);
		doc.getFirstChild().appendChild(e);
	}

	/**
	 * Returns the display name of the project area named by the owner URI; addToXML writes it as
	 * the owner's label attribute.
	 */
	abstract protected String getProcessAreaName(String ownerUri) throws ProcessAuthoringException;

	@Override
	public String getDocumentRootTag() {
		return "ProcessDescription";
	}

	
	@Override
	protected String getFrontSideURL() {
		return jfsClient.getProcessDescriptionFrontSideURL();
	}
	
	/**
	 * Gathers URIs stored under the "practice" model key, whose value is a single URIString or a
	 * List of them; since map keys are unique, at most one entry matches, the result is empty when
	 * the key is absent, and values of other types are ignored.
	 */
	public Collection<? extends String> getPracticesURLs() {
		
		List<String> result = new ArrayList<String>();
		Iterator<String> aKeyItr = getModelPropertyMap().keySet().iterator();
		
		while(aKeyItr.hasNext()){
			String aKey = aKeyItr.next();
			if(aKey.equals("practice")){
				Object aPractice = this.modelPropertyMap.get(aKey);
				if(aPractice instanceof URIString){
					URIString practiceUri = ((URIString)aPractice);
					result.add(practiceUri.getUri());
				}
				else if(aPractice instanceof List){
					// Unchecked cast: each list member is assumed to be a URIString.
					List<URIString>practiceUris = ((List<URIString>) aPractice);
					for(URIString aPracticeUri: practiceUris){
						result.add(aPracticeUri.getUri());
					}
				}
			}
		}
		
		return result;
	}
	
	
	
	
	
	/**
	 * "description" and "overview" are delegated to the superclass, "structure" builds the whole
	 * document here, and any other type raises ProcessAuthoringException carrying the type id.
	 */
	@Override
	public String toXML(String presentationTypeId) throws ProcessAuthoringException {
	
		if (!("description".equals(presentationTypeId)) && 
				!("overview".equals(presentationTypeId))) {
			
			// structure presentation type
			
			if (("structure".equals(presentationTypeId))) {
					try {
						Document doc = XmlUtil.newDocument();
						Element root = doc.createElement(getDocumentRootTag()); //$NON-NLS-1$
						
						// Namespaces
						root.setAttribute("xmlns:rdf", "http://www.w3.org/1999/02/22-rdf-syntax-ns#");
						root.setAttribute("xmlns:dc", "http://purl.org/dc/terms/");
						root.setAttribute("xmlns", "http://galbenia.net/xmlns/prod/jazz/jtp/0.6/");
						
						// URL
						String url = jfsClient.getPracticeFrontSideURL() + '/' + this.resourceId;
						root.setAttributeNS("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "rdf:about", url);
						
						// Language
						root.setAttribute("xml:lang", this.language);
						doc.appendChild(root);
						
						for(String aTag : getPredefinedModelPropertyTags()){
							// process
							Element e = null;
							Object aProp = this.modelPropertyMap.get(aTag);
							if(aProp == null){
								continue;
							}
							if(aProp instanceof String){
								
								e = doc.createElement(aTag);
								e.setTextContent((String)aProp);
								root.appendChild(e);
							}
							else{
							
									String uri="";
									if (getModelPropertyMap().get(aTag)!=null){
										uri =((URIString)getModelPropertyMap().get(aTag)).getUri();
									}
									// Only URIs containing "practices" are converted to front-side
									// form; all others are written as stored.
									if(uri.indexOf("practices")!= -1){
										uri = jfsClient.getURIConverter().toFrontSideURI(uri);
									}
									
									e = doc.createElement(aTag);
									e.setAttributeNS("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "rdf:resource", uri);
									doc.getFirstChild().appendChild(e);
								
								
							}
								
						}
						
						// Languages
						Element languageElement = doc.createElement("languages");
						languageElement.setTextContent(languages);
						root.appendChild(languageElement);
						
						// Presentation type
						Element indicatorElement = doc.createElement("presentation-type");
						indicatorElement.setTextContent(presentationTypeId);
						root.appendChild(indicatorElement);
						
						//contentPropertyMap -> title and description
						
						String str = (String) contentPropertyMap.get("dc:title");
						Element titleElement = doc.createElement("dc:title");
						titleElement.setTextContent(str);
						root.appendChild(titleElement);
						str = (String) contentPropertyMap.get("dc:description");
						
						if (str!= null){
							Element descriptionElement = doc.createElement("dc:description");
							descriptionElement.setTextContent(str);
							root.appendChild(descriptionElement);
						}
						
						// Unlike addToXML, the structure output gives the owner only an
						// rdf:resource, converted unconditionally, with no label.
						str = ((URIString)modelPropertyMap.get("owner")).getUri();
						
						str =  jfsClient.getURIConverter().toFrontSideURI(str);
						
						Element e = doc.createElement("owner");
						root.appendChild(e);
						e.setAttributeNS("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "rdf:resource", str);
						
						
						/* Add the presentation of the given type, if there is one. */
						AbstractElement presentation = (AbstractElement) getTypeToPresentationMap().get(presentationTypeId);
						if (presentation != null) {
							
							// Walks every descendant of the presentation, excluding the
							// presentation itself, through getChildElements, to find all
							// rdf:resource references.
							AbstractTreeIterator<Object> allElementsIterator = new AbstractTreeIterator<Object>(presentation, false) {
								private static final long serialVersionUID = 1L;
								
								@Override
								protected Iterator<? extends Object> getChildren(Object object) {
									return ((AbstractElement)object).getChildElements().iterator();
								}
							};
							
							// Create a unique set of all referenced array elements.
							Collection<String> referencedElements = new HashSet<String>();
							while (allElementsIterator.hasNext()) {
								AbstractElement e1 = (AbstractElement) allElementsIterator.next();
								String referencedElement = e1.getAttribute("rdf:resource");
								if (referencedElement != null)
									referencedElements.add(referencedElement);						
							}
							
							// Create a map of <URI, title> for all referenced array elements. Labels of element references will be
							// set from the title attribute values.
							Map<String,String> uriToTitleMap = getUriToTitleMap(referencedElements, null);
							
							// Create the presentation element as an rdf literal holding the presentation's children
							Element presentationElement = doc.createElement("presentation");
							presentationElement.setAttributeNS("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "rdf:parseType", "Literal");	
							
							root.appendChild(presentationElement);
							
							Collection<Element> newElementsWithoutLabel = new ArrayList<Element>();
							// Only direct children of the presentation named "element", "practice"
							// or "grouping" produce output; children with any other name are
							// skipped.
							for (Object child : presentation.getChildElements()) {
								AbstractElement element = (AbstractElement) child;
								String name = element.getName();
								
								/* Create element for referenced child elements. */
								if (name.equals("element") || name.equals("practice")) {
									String imageURL = element.getAttribute("icon");
									Practice.addReference(name, element, presentationElement, uriToTitleMap, imageURL, jfsClient);
									
								/* Create element for groupings. */
								} else if (name.equals("grouping")) {
									String imageURL = element.getAttribute("icon");
									// addGrouping also receives the list that collects created
									// elements still lacking a label, which setDefaultLabels fills
									// in afterwards.
									Practice.addGrouping(element, presentationElement, uriToTitleMap, imageURL, newElementsWithoutLabel, jfsClient, getExternalizedStrings());
								}
							}
							
							/* Elements still without a label get default labels. */
							if (!newElementsWithoutLabel.isEmpty()) {
								setDefaultLabels(newElementsWithoutLabel);
							}
						}
											
						// The finished DOM is serialized to a string; IO and parser configuration
						// failures are rethrown as ProcessAuthoringException.
						String asString = XmlUtil.toXML(doc);
						return asString;
					} catch (IOException e) {
						throw new ProcessAuthoringException(e);
					} catch (ParserConfigurationException e) {
						throw new ProcessAuthoringException(e);
					}
			}
			else 
				throw new ProcessAuthoringException(NLS.bind(Messages.getClientString("Practice.0"), presentationTypeId)); //$NON-NLS-1$
		}
		
		return super.toXML(presentationTypeId);
	}
}
