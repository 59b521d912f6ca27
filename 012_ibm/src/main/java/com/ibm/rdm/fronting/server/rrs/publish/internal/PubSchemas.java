/*
 * Builds the XML Schema documents that the publish service returns for its resource types.
 * getStaticSchema and loadSchema fetch a finished schema from the template library through
 * RMRestClientBridge and rewrite its server-URL token. getDynamicSchema maps the last path segment
 * to a PubType and either builds the attribute schema from scratch or fills in a template. The
 * attribute schema comes from a multi-fetch query of object types, and
 * generateSchema/_generateSchema add imports, namespaces, attribute refs, link-type sequences and
 * content models to the template DOM. Each method writes its result into the execution context's
 * response and holds no state between calls.
 */
package com.ibm.rdm.fronting.server.rrs.publish.internal;

import com.ibm.rdm.fronting.server.RMRestClientBridge;
import com.ibm.rdm.fronting.server.common.OSLCLinkType;
import com.ibm.rdm.fronting.server.common.jena.core.RRMType;
import com.ibm.rdm.fronting.server.common.util.StreamUtil;
import com.ibm.rdm.fronting.server.rrs.publish.PublishService;
import com.ibm.rdm.fronting.server.services.RRCConstants;
import com.ibm.rdm.fronting.server.util.Config;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class PubSchemas {

	/**
	 * Matches the request path's end against "/" plus each type's singular name, ignoring case,
	 * and serves the first match in enum declaration order. The leading slash in the suffix stops
	 * a name from matching only the tail of a longer last segment. If no type matches, nothing is
	 * written to the response.
	 */
	public static final void getStaticSchema(PubResourceContext pubResourceContext, String requestPath, String project) throws Exception {
			
		String requestPathLowerCase = requestPath.toLowerCase();
		
		for(PubType pubType : PubType.values()) {
			if (requestPathLowerCase.endsWith("/"+pubType.singular.toLowerCase())) {
				// getDynamicSchema also reaches this method for the link-type and RMREQPRO schemas
				// by passing a synthetic "/<singular>" path.
				loadSchema(pubResourceContext, pubType);
				break;										
			}			
		}
	}
		
	/**
	 * Builds the template-library URL as front-side URL + "/" + publish service name +
	 * "/templateLibrary/" + the type's fileName. It dispatches a GET through the bridge after
	 * passThru has been given the incoming request, then reads the whole body as a string.
	 */
	private static final void loadSchema(PubResourceContext pubResourceContext, PubType pubType) throws Exception {
		String content = null;
		

		HttpGet get = new HttpGet(Config.getInstance().getRDMFrontSideURL()+"/"+
				RRCConstants.Service.Publish.getName()+"/"+"templateLibrary"
				+"/"+pubType.fileName);	
		RMRestClientBridge.passThru(get, pubResourceContext.getExecutionContext().getRequest());
		HttpResponse response = RMRestClientBridge.dispatch(get, RMRestClientBridge.createEmptyResponse());
		// The body is read in full before any substitution, and an exception from reading or
		// dispatch propagates to the caller.
		content = StreamUtil.inputStreamToString(response.getEntity().getContent());		
		
		// Every occurrence of the server-URL token is replaced with the front-side URL plus
		// "/publish". This makes schema locations in the template resolve against this server; the
		// text is otherwise sent unchanged.
		PublishServiceUtil.setResponse(pubResourceContext.getExecutionContext().getResponse(),content.replaceAll("__FRONTSIDE_SERVER_URL__", Config.getInstance().getRDMFrontSideURL()+"/publish"));
		
	}

	/**
	 * The regex strips everything up to and including the last "/", so "x/schema/Foos" becomes
	 * "foos". The name is then compared case-insensitively against the PubType names.
	 */
	public static final void getDynamicSchema(PubResourceContext pubResourceContext, String requestPath, String projectUrl) throws Exception {
		String requestPathLowerCase = requestPath.toLowerCase().replaceAll(".*/","");
				
		// Attribute is matched by its singular name, while all other cases below use plural names.
		if (requestPathLowerCase.compareTo(PubType.ATTRIBUTE.singular.toLowerCase())==0)
			generateAttributeSchema(pubResourceContext, projectUrl);
		else if (requestPathLowerCase.compareTo(PubType.USECASECONTEXT.plural.toLowerCase())==0)
			generateSchema(pubResourceContext, PubType.USECASEDIAGRAM, projectUrl);
		else if (requestPathLowerCase.compareTo(PubType._USECASE.plural.toLowerCase())==0)
			generateSchema(pubResourceContext, PubType.USECASE, projectUrl);
		else if (requestPathLowerCase.compareTo(PubType.LINKTYPE.plural.toLowerCase())==0)
			getStaticSchema(pubResourceContext, "/"+PubType.LINKTYPE.singular, projectUrl);
		else if (requestPathLowerCase.compareTo(PubType.RMREQPRO.plural.toLowerCase())==0)
			getStaticSchema(pubResourceContext, "/"+PubType.RMREQPRO.singular, projectUrl);
		else for(PubType pubType : PubType.values()) {
			if (requestPathLowerCase.compareTo(pubType.plural.toLowerCase())==0) {
				generateSchema(pubResourceContext, pubType, projectUrl);					
				break;										
			}			
		}				
	}
	
	/**
	 * Builds a schema from scratch in the attribute target namespace. For each object type from a
	 * multi-fetch query it declares one xs:element named by the object type URI, labelled with its
	 * name, whose sequence lists its attributes. _generateSchema refers to these elements as
	 * "attribute:<uri>" and imports this schema through addResourceImports.
	 */
	private static void generateAttributeSchema(PubResourceContext pubResourceContext, String projectUrl) throws Exception {
		
		String queryString = "query=type=<http://www.ibm.com/xmlns/rdm/rdf/ObjectType>";

		Map<String, String> requestHeaderAttributes = new HashMap<String, String>();
		// The project URL is sent in the owning-context request header of the multi-fetch POST.
		requestHeaderAttributes.put("net.galbenia.jfs.owning-context", projectUrl);

		String queryUrl = Config.getInstance().getRDMFrontSideURL()+"/"+
				RRCConstants.Service.MultiFetch.getName();
		
		Map<String, PubResourceContext.PubObjectTypes> urisObjectTypes = 
				pubResourceContext.getPostResources(queryUrl, queryString, "Get Attribute Types", requestHeaderAttributes, true);
	
		// When the query yields null, no DOM is built and this method writes no response.
		if (urisObjectTypes!=null) {
			Document dom = PublishServiceUtil.loadDOMInputStream(null);
	
			// elementFormDefault "qualified" puts locally declared attribute elements in the
			// target namespace as well, not only the top-level object-type elements.
			Element xsSchema = PublishServiceUtil.createElement(dom, dom, null, "xs:schema", new String[] {
					"xmlns:tns", "http://galbenia.net/xmlns/alm/rm/attribute/v0.1",
					"attributeFormDefault", "unqualified",
					"elementFormDefault", "qualified",
					"targetNamespace", "http://galbenia.net/xmlns/alm/rm/attribute/v0.1",
					"xmlns:xs", "http://www.w3.org/2001/XMLSchema"
			});
			
			// Keyed by object type URI. This keeps one xs:element per URI even if several map
			// entries share that URI, and lets each entry track which attribute elements its
			// sequence already holds.
			Map<String, XsElementMapEntry> xsElementMap = new HashMap<String, XsElementMapEntry>();
			
			for (String objectTypeKey : urisObjectTypes.keySet()){
				
				PubResourceContext.PubObjectTypes objectType = urisObjectTypes.get(objectTypeKey);
	
				// A NullPointerException while handling one object type is logged and only that
				// type is skipped. Elements created before the failure stay in the DOM, and the
				// loop carries on with the remaining types.
				try {
					
					XsElementMapEntry xsElementMapEntry;
					String xsElementName = objectType.getUri();
	
					// Example: two entries with the same URI U. The first creates xs:element
					// name=U with its label and sequence; the second reuses that sequence, so both
					// attribute sets merge under one element.
					if (!xsElementMap.containsKey(xsElementName)) {
						
						Element xsElement = PublishServiceUtil.createElement(dom, xsSchema, null, "xs:element", "name", xsElementName);
	
						Element label = PublishServiceUtil.createElementAncestry(dom, xsElement, null, new String[] {
								"xs:annotation", "xs:appinfo", "label"
						});		
						label.setTextContent(objectType.getName());
						
						Element xsSequence = PublishServiceUtil.createElementAncestry(dom, xsElement, null, new String[] { 
								"xs:complexType", "xs:sequence"
						});
	
						xsElementMapEntry = new XsElementMapEntry(xsSequence);
						xsElementMap.put(xsElementName, xsElementMapEntry);
						
					} else 
						xsElementMapEntry = xsElementMap.get(xsElementName);
					
					// Passing "string" fixes every attribute's schema type to xs:string, so the
					// attribute's own declared type is not consulted on this path.
					getAttributeSchemaAddElementNodes(dom, xsElementMapEntry, "string", objectType.getAttributes());
					
				} catch (NullPointerException npe) {
					PublishService.logger.error(npe.getMessage(), npe);
				}
				
			}
			
			// The response is written once, after all object types have been added.
			PublishServiceUtil.setResponse(pubResourceContext.getExecutionContext().getResponse(),dom);
					
		}
		
	}
	
	/**
	 * Appends one optional xs:element per attribute URI not yet in the entry's sequence, each
	 * carrying an annotation/appinfo/label with the attribute's label. The first attribute array
	 * in the createElementAncestry call goes on the outer xs:element, and the call returns the
	 * innermost label element, which receives the text.
	 */
	private static void getAttributeSchemaAddElementNodes(Document targetDOM, XsElementMapEntry xsElementMapEntry, String type, Map<String, PubResourceContext.PubAttributeDefinition> attributes) {
		
		// nodeType keeps its value across loop iterations. With a fixed type it never changes;
		// otherwise it is reassigned from each attribute.
		String nodeType = type;
		
		for (String attribDefKey : attributes.keySet()){
			PubResourceContext.PubAttributeDefinition attribDef = attributes.get(attribDefKey);
				
			// Only when no type is given is the attribute's own type used, with "uri" mapped to
			// "anyURI". Example: a declared type "uri" yields "xs:anyURI", while "date" yields
			// "xs:date".
			if (type==null || type.length()==0) {
				nodeType = attribDef.getType();
				if (nodeType.compareTo("uri")==0)
					nodeType = "anyURI";
			}
			
			String xsElementName = attribDef.getUri();
			String xsElementType = "xs:"+nodeType;
			
			// The name set prevents a second element with the same name in one sequence when
			// merged object types share an attribute URI.
			if (!xsElementMapEntry.hasContainedXsElement(xsElementName)) {			
				xsElementMapEntry.addContainedXsElement(xsElementName);
				Element label = PublishServiceUtil.createElementAncestry(targetDOM, xsElementMapEntry.getXsSequence(), null, new String[] { 
								"xs:element", "xs:annotation","xs:appinfo", "label"
					}, new String[][] { 
						{ "minOccurs", "0", "name", xsElementName, "type", xsElementType}
				});		
				label.setTextContent(attribDef.getLabel());
				
			}
		}
		
	}

	/**
	 * Per generated object-type element, holds the xs:sequence that receives attribute elements
	 * and the attribute URIs already placed in it.
	 */
	private static class XsElementMapEntry {
		
		private Element xsSequence;
		private Set<String> containedXsElements;
		
		public XsElementMapEntry(Element xsSequence) {
			this.xsSequence = xsSequence;
			this.containedXsElements = new HashSet<String>();
		}
		
		public Element getXsSequence() {
			return(xsSequence);
		}
		
		public void addContainedXsElement(String name) {
			containedXsElements.add(name);
		}
		
		public boolean hasContainedXsElement(String name) {
			return(containedXsElements.contains(name));
		}
		
	}
	
	/**
	 * The VIEW type uses its own template file; every other type starts from the RESOURCE
	 * template. Element lookups use local-name(), so they match whatever namespace prefix the
	 * template uses. The first "element" in document order becomes the insertion point for
	 * imports. XML Schema requires xs:import to appear before top-level declarations, so imports
	 * must go ahead of it.
	 */
	private static void generateSchema(PubResourceContext pubResourceContext, PubType pubType, String projectUrl) throws Exception {

		Document dom = pubResourceContext.getResourceDocument(Config.getInstance().getRDMFrontSideURL()+"/"+
				RRCConstants.Service.Publish.getName()+"/"+"templateLibrary"+"/"+
				(pubType==PubType.VIEW ? PubType.VIEW.fileName : PubType.RESOURCE.fileName));
		
		// item(0) is null when the template has no schema element, and the (Element) cast in
		// _generateSchema then fails.
		Node xsSchema = PublishServiceUtil.xPathQuery(dom, "//*[local-name()='schema']").item(0);
		
		Node xsElement = PublishServiceUtil.xPathQuery(dom, "//*[local-name()='element']").item(0);

		_generateSchema(pubResourceContext, pubType, dom, xsSchema, xsElement, projectUrl);
		
	}
	
	/**
	 * Order matters. Namespaces and imports go in first, then the placeholders are removed,
	 * remembering their parents, and only then is the object-type query made. If the query returns
	 * null, the placeholders have already been removed but no response is written.
	 */
	private static void _generateSchema(PubResourceContext pubResourceContext, PubType pubType, Document dom, 
			Node xsSchema, Node xsElement, String projectUrl) throws Exception {
		
		/* Namespaces and imports are always generated */
		
		addResourceNamespaces((Element)xsSchema);
		addResourceImports(dom, xsSchema, xsElement);
		
		// Only the VIEW schema imports the field schema, inserted like the other imports before
		// the first element.
		if (pubType==PubType.VIEW) {
			PublishServiceUtil.createElement(dom, xsSchema, xsElement, "xs:import", new String[] { 
				"namespace", "http://www.ibm.com/xmlns/field/1.0/",
				"schemaLocation", Config.getInstance().getRDMFrontSideURL()+"/publish/schema/field"
			});
		}

		// The type's own prefix is declared, and its import is added unless addDataSourceImports
		// skips that name.
		addDataSourceNamespaces((Element)xsSchema, pubType.singular.toLowerCase());
		addDataSourceImports(dom, xsSchema, xsElement, pubType.singular.toLowerCase());
		
		// A UI sketch's content refers to screenflow:screenflow further down, so the screenflow
		// namespace and import are needed too.
		if (pubType==PubType.UISKETCH) {
			addDataSourceNamespaces((Element)xsSchema, PubType.SCREENFLOW.singular.toLowerCase());
			addDataSourceImports(dom, xsSchema, xsElement, PubType.SCREENFLOW.singular.toLowerCase());
		}
	
		/* If there are child types add their dependencies */
		
		PubType childPubType = pubType.childPubType;
				
		// Walks the childPubType chain to its end, declaring and importing each child's data
		// source. For REVIEW, each step adds the participant, artifact and comment data sources
		// instead of the child itself; with a one-link chain that is one set.
		while(childPubType!=null) {
			if (PubType.REVIEW == pubType) {
				addDataSourceNamespaces((Element)xsSchema, PubType.REVIEWPARTICIPANT.singular.toLowerCase());
				addDataSourceImports(dom, xsSchema, xsElement, PubType.REVIEWPARTICIPANT.singular.toLowerCase());

				addDataSourceNamespaces((Element)xsSchema, PubType.REVIEWARTIFACT.singular.toLowerCase());
				addDataSourceImports(dom, xsSchema, xsElement, PubType.REVIEWARTIFACT.singular.toLowerCase());
				
				addDataSourceNamespaces((Element)xsSchema, PubType.REVIEWCOMMENT.singular.toLowerCase());
				addDataSourceImports(dom, xsSchema, xsElement, PubType.REVIEWCOMMENT.singular.toLowerCase());

				childPubType = childPubType.childPubType;
				
			} else {
				addDataSourceNamespaces((Element)xsSchema, childPubType.singular.toLowerCase());
				addDataSourceImports(dom, xsSchema, xsElement, childPubType.singular.toLowerCase());	
				childPubType = childPubType.childPubType;
			}
		}
				
		// Obtain placeholder (with parent) used to contain references to all possible Publish attributes
		// The parent stays null if the template has no such placeholder.

		Node placeholder1 = PublishServiceUtil.xPathQuery(dom, "//*[local-name()='placeholder1']").item(0);
		// parent1 stays null without placeholder1, and the attribute-ref block below is then
		// skipped.
		Node parent1 = null;
		if (placeholder1!=null){
			parent1 = placeholder1.getParentNode();
			parent1.removeChild(placeholder1);
		}
			
		// Obtain placeholder parent to contain references to all link types.

		Node placeholder2 = PublishServiceUtil.xPathQuery(dom, "//*[local-name()='placeholder2']").item(0);
		// placeholder2 is required: unlike placeholders 1 and 3 there is no null check, so a
		// template without it makes getParentNode throw. Its parent receives the link-type
		// elements.
		Node incoming = placeholder2.getParentNode();
		incoming.removeChild(placeholder2);

		// These lookups find the first element named "content" and the first named
		// "aggregatedContent", which later steps extend depending on the type.
		Node content = PublishServiceUtil.xPathQuery(dom, "//*[local-name()='element'][@name='content']").item(0);

		Node aggregatedContent = PublishServiceUtil.xPathQuery(dom, "//*[local-name()='element'][@name='aggregatedContent']").item(0);
		
		// Obtain placeholder (with parent) containing contexts
		
		Node placeholder3 = PublishServiceUtil.xPathQuery(dom, "//*[local-name()='placeholder3']").item(0);
		// moduleContext is created only for MODULE, RESOURCE and TEXT when placeholder3 exists. It
		// is inserted before the placeholder so it takes its place in the sequence, and the
		// placeholder is removed for every type.
		Element moduleContext = null;
		
		if (placeholder3!=null) {
			Node parent = placeholder3.getParentNode();
			
			if (pubType==PubType.MODULE || pubType==PubType.RESOURCE || pubType==PubType.TEXT ) {
				moduleContext = dom.createElement("xs:element");
				moduleContext.setAttribute("name", "moduleContext");
				moduleContext.setAttribute("minOccurs", "0");
				moduleContext.setAttribute("maxOccurs", "1");	
				parent.insertBefore(moduleContext, placeholder3);
			}
			
			parent.removeChild(placeholder3);
		}
			
		// Generate schema addendum for Publish attributes

		String queryString = "query=type=<http://www.ibm.com/xmlns/rdm/rdf/ObjectType>";

		Map<String, String> requestHeaderAttributes = new HashMap<String, String>();
		requestHeaderAttributes.put("net.galbenia.jfs.owning-context", projectUrl);

		String queryUrl = Config.getInstance().getRDMFrontSideURL()+"/"+
				RRCConstants.Service.MultiFetch.getName();
		
		// This is the same object-type query as generateAttributeSchema, with false instead of
		// true as the last argument.
		Map<String, PubResourceContext.PubObjectTypes> urisObjectTypes = 
				pubResourceContext.getPostResources(queryUrl, queryString, "Get Attribute Types", requestHeaderAttributes, false);
		
		if (urisObjectTypes!=null){
	
			// Attribute refs are added only when the query found object types and the template
			// supplied placeholder1's parent.
			if (((urisObjectTypes.size()>0)) && (placeholder1!=null)) {

				Set<String> xsElementSet = new HashSet<String>();
				for (String urisObjectTypeKey : urisObjectTypes.keySet()){
					
					PubResourceContext.PubObjectTypes objectType = urisObjectTypes.get(urisObjectTypeKey);
		
					try {

						// The ref names the element that generateAttributeSchema declares for this
						// object type URI in the imported attribute schema. The set keeps one ref
						// per URI, mirroring that schema's merge of entries with equal URIs.
						String xsElementRef = "attribute:"+objectType.getUri();
					
						if (!xsElementSet.contains(xsElementRef)) {
							xsElementSet.add(xsElementRef);
							PublishServiceUtil.createElement(dom, parent1, null, "xs:element", new String[] { 
								"minOccurs", "0", 
								"ref", xsElementRef
							});
						}
						
					} catch (NullPointerException npe) {
						
						PublishService.logger.error(npe.getMessage(), npe);
					}
					
				}
				
			}
		
			// Generate schema addendum for RRM Links
		
			if (pubType!=PubType.VIEW) {
			
				for(RRMType.WellKnownLinkType wellKnownLinkType : RRMType.WellKnownLinkType.values())
					addXsSequences(dom, incoming, wellKnownLinkType.name());
			
				for(OSLCLinkType oslcLinkType : OSLCLinkType.values())
					addXsSequences(dom, incoming, oslcLinkType.name());
			
				addXsSequences(dom, incoming, "DerivedLink");
			}
	
			// Generate schema addendum for specific content
			
			if (pubType!=PubType.RESOURCE && pubType!=PubType.REVIEW && pubType!=PubType.UISKETCH &&
					pubType!=PubType.COLLECTION && pubType!=PubType.MODULE && pubType!=PubType.VIEW) {
		
				Element contentXsElementDescendant = PublishServiceUtil.createElementAncestry(dom, content, null, 
						new String[] { "xs:complexType", "xs:sequence", "xs:element"});
				contentXsElementDescendant.setAttribute("minOccurs", "0");
				contentXsElementDescendant.setAttribute("maxOccurs", "unbounded");
				
				if (pubType==PubType.USECASECONTEXT)
					contentXsElementDescendant.setAttribute("ref", PubType.USECASEDIAGRAM.singular.toLowerCase()+":"
							+PubType.USECASEDIAGRAM.singular.toLowerCase());
				else 
					contentXsElementDescendant.setAttribute("ref", pubType.singular.toLowerCase()+":"+pubType.singular.toLowerCase());
						
			} 
			
			// UI sketch content references screenflows, aggregated content references UI sketches.
			
			if (pubType==PubType.UISKETCH) {
				
				Element aggregatedContentXsElementDescendant = PublishServiceUtil.createElementAncestry(dom, aggregatedContent, null, 
						new String[] { "xs:complexType", "xs:sequence", "xs:element"});
				aggregatedContentXsElementDescendant.setAttribute("minOccurs", "0");
				aggregatedContentXsElementDescendant.setAttribute("ref", pubType.singular.toLowerCase()+":"+pubType.singular.toLowerCase());
				
				// The ref's parent is the new xs:sequence, so the entry becomes a sibling of the
				// uisketch ref inside aggregatedContent.
				Element aggregatedEntry = PublishServiceUtil.createElement(dom, aggregatedContentXsElementDescendant.getParentNode(), null, "xs:element");
				aggregatedEntry.setAttribute("minOccurs", "0");
				aggregatedEntry.setAttribute("maxOccurs", "unbounded");
				aggregatedEntry.setAttribute("name", "aggregatedContentEntry");
				
				Element xsSequence = PublishServiceUtil.createElementAncestry(dom, aggregatedEntry, null, new String[] { 
						"xs:complexType", "xs:sequence"
					});
				
				PublishServiceUtil.createElement(dom, xsSequence, null, "xs:element", new String[] { 
										"minOccurs", "0", "ref", "rrm:title"
				});

				PublishServiceUtil.createElement(dom, xsSequence, null, "xs:element", new String[] { 
										"minOccurs", "0", "ref", "rrm:description"
				});
				
				PublishServiceUtil.createElement(dom, xsSequence, null, "xs:element", new String[] { 
										"minOccurs", "0", "ref", "rrm:identifier"
				});
				
				PublishServiceUtil.createElement(dom, xsSequence, null, "xs:element", new String[] { 
										"minOccurs", "0", "ref", "rrm:about"
				});
				
				PublishServiceUtil.createElement(dom, xsSequence, null, "xs:element", new String[] { 
										"minOccurs", "0", "ref", "rrm:format"
				});
				Element contentElement = PublishServiceUtil.createElement(dom, xsSequence, null, "xs:element", new String[] { 
										"minOccurs", "0", "name", "content"
				});
				
				// The second attribute array makes the inner sequence optional; null leaves the
				// complexType without attributes.
				PublishServiceUtil.createElementAncestry(dom, contentElement, null, 
						new String[] { "xs:complexType", "xs:sequence" },
						new String[][] {
							null,
							{ "minOccurs", "0" }
						});
				
				Element screenflowXsElementDescendant = PublishServiceUtil.createElementAncestry(dom, content, null, 
						new String[] { "xs:complexType", "xs:sequence", "xs:element"});
				screenflowXsElementDescendant.setAttribute("maxOccurs", "unbounded");
				screenflowXsElementDescendant.setAttribute("minOccurs", "0");
				screenflowXsElementDescendant.setAttribute("ref", "screenflow:screenflow");
					
			} 
			
			// moduleContext is non-null only for these same three types, so this block fills the
			// element created at the placeholder3 step with an unbounded contextBinding ref.
			if (
					(PubType.MODULE == pubType || PubType.RESOURCE == pubType || pubType==PubType.TEXT) &&
					(moduleContext!=null)
				) {
				Element xsSequence = PublishServiceUtil.createElementAncestry(dom, moduleContext, null, new String[] { 
						"xs:complexType", "xs:sequence"
				});
						
				PublishServiceUtil.createElement(dom, xsSequence, null, "xs:element", new String[] {
						"ref", "rrm:contextBinding",
						"minOccurs", "0", 
						"maxOccurs", "unbounded",
				});
			}
	
			// Only types with children get an aggregatedContent model. REVIEW and RESOURCE get
			// fixed lists, and every other such type gets repeatable aggregatedContentEntry
			// elements with common rrm fields plus type-specific content.
			if (pubType.childPubType!=null) {
	
				// PubType.REVIEW and PubType.RESOURCE schemas are completely hard-coded 
				
				if (PubType.REVIEW == pubType) {
					Element xsSequence = PublishServiceUtil.createElementAncestry(dom, aggregatedContent, null,
							new String[] { "xs:complexType","xs:sequence" });

					PublishServiceUtil.createElement(dom, xsSequence, null, "xs:element",
							new String[] { "minOccurs", "0", "ref", "review:dueDate" });
					
					PublishServiceUtil.createElement(dom, xsSequence, null, "xs:element", new String[] { 
							"minOccurs", "0", "ref", "review:startDate"
					});

					PublishServiceUtil.createElement(dom, xsSequence, null, "xs:element", new String[] {
							"minOccurs", "0", "ref", "review:formal" 
					});

					PublishServiceUtil.createElement(dom, xsSequence, null, "xs:element", new String[] {
							"minOccurs", "0", "ref", "review:instructions"
					});
					
					PublishServiceUtil.createElement(dom, xsSequence, null, "xs:element", new String[] {
							"minOccurs", "0", "ref", "review:state" 
					});

					PublishServiceUtil.createElement(dom, xsSequence, null, "xs:element", new String[] {
							"minOccurs", "0", "ref", "review:reviewParticipants" 
					});

					PublishServiceUtil.createElement(dom, xsSequence, null, "xs:element", new String[] {
							"minOccurs", "0", "ref", "review:reviewArtifacts" 
					});

					PublishServiceUtil.createElement(dom, xsSequence, null, "xs:element", new String[] {
							"minOccurs", "0", "ref", "review:reviewComments" 
					});
					
				} else if (PubType.RESOURCE == pubType) {
					// The history prefix used here is the one addDataSourceNamespaces declares
					// when given the resource name.
					Element xsSequence = PublishServiceUtil.createElementAncestry(dom, aggregatedContent, null,
							new String[] { "xs:complexType","xs:sequence" });
					
				PublishServiceUtil.createElement(dom, xsSequence, null, "xs:element", new String[] { 
						"minOccurs", "0", "ref", "history:history"
				});

				} else {
				
					// The attribute arrays line up with the path: the complexType gets none, the
					// outer sequence minOccurs 0, and the xs:element becomes an unbounded
					// aggregatedContentEntry. The returned inner sequence receives the rrm refs.
					Element xsSequence = PublishServiceUtil.createElementAncestry(dom, aggregatedContent, null,
							new String[] { "xs:complexType","xs:sequence","xs:element","xs:complexType", "xs:sequence" },
							new String[][] { 
								null,
								{ "minOccurs", "0" },
								{ "minOccurs", "0", "maxOccurs", "unbounded", "name", "aggregatedContentEntry"},
							});
	
					PublishServiceUtil.createElement(dom, xsSequence, null, "xs:element", new String[] { 
							"minOccurs", "0", "ref", "rrm:title"
					});
	
					PublishServiceUtil.createElement(dom, xsSequence, null, "xs:element", new String[] { 
							"minOccurs", "0", "ref", "rrm:description"
					});
					
					PublishServiceUtil.createElement(dom, xsSequence, null, "xs:element", new String[] { 
							"minOccurs", "0", "ref", "rrm:identifier"
					});
					
					PublishServiceUtil.createElement(dom, xsSequence, null, "xs:element", new String[] { 
							"minOccurs", "0", "ref", "rrm:about"
					});
					
					PublishServiceUtil.createElement(dom, xsSequence, null, "xs:element", new String[] { 
							"minOccurs", "0", "ref", "rrm:format"
					});
	
					// Screenflow and storyboard entries carry content made of repeatable uisketch
					// refs.
					if (PubType.SCREENFLOW == pubType || PubType.STORYBOARD == pubType) {
						
						Element contentElement2 = PublishServiceUtil.createElement(dom, xsSequence, null, "xs:element", new String[] { 
								"minOccurs", "0", "name", "content"});
	
						Element xsElement2 = PublishServiceUtil.createElementAncestry(dom, contentElement2, null, 
							new String[] { "xs:complexType", "xs:sequence" },
							new String[][] {
								null,
								{ "minOccurs", "0" }
							});
						
						PublishServiceUtil.createElement(dom, xsElement2, null, "xs:element", new String[] { 
								"maxOccurs", "unbounded", "minOccurs", "0", 
								"ref", "uisketch:uisketch"
						});
					}
				
				
					// Use case entries carry content made of repeatable actor refs, nested in a
					// further complexType/sequence.
					if ((PubType._USECASE == pubType) || (PubType.USECASE == pubType)) {
						
						Element contentElement2 = PublishServiceUtil.createElement(dom, xsSequence, null, "xs:element", new String[] { 
								"minOccurs", "0", "name", "content"});
	
						PublishServiceUtil.createElementAncestry(dom, contentElement2, null, 
								new String[] { "xs:complexType", "xs:sequence","xs:element","xs:complexType", "xs:sequence" },
								new String[][] { 
									null,
									{ "minOccurs", "0" },
									{ "minOccurs", "0", "maxOccurs","unbounded","ref","actor:actor"},
								});
					} else if ((PubType.USECASECONTEXT == pubType) || (PubType.USECASEDIAGRAM == pubType)) { 
						
						Element contentElement2 = PublishServiceUtil.createElement(dom, xsSequence, null, "xs:element", new String[] { 
								"minOccurs", "0", "name", "content"});
	
						PublishServiceUtil.createElementAncestry(dom, contentElement2, null,
								new String[] { "xs:complexType", "xs:sequence","xs:element" },
								new String[][] { 
									null,
									{ "minOccurs", "0" },
									{ "minOccurs", "0", "maxOccurs","unbounded","ref","usecase:usecase"},
								});
						
						PublishServiceUtil.createElement(dom, xsSequence, null, "xs:element", new String[] { 
								"minOccurs", "0", "name", "aggregatedContent"});
	
					}
				}
			}
	
			// The response is written only when the object-type query returned a map.
			PublishServiceUtil.setResponse(pubResourceContext.getExecutionContext().getResponse(), dom);

		}
		
	}
	
	/**
	 * Declares the "h" prefix for XHTML, matching the XHTML schema imported by addResourceImports.
	 */
	private static void addResourceNamespaces(Element xsSchema) {
		xsSchema.setAttribute("xmlns:h", "http://www.w3.org/1999/xhtml");
	}

	/**
	 * Inserts the attribute, rrm and XHTML imports before refChild, in that order. Their schema
	 * locations are all under the front-side URL's /publish/schema path.
	 */
	private static void addResourceImports(Document dom, Node parent, Node refChild) {

		PublishServiceUtil.createElement(dom, parent, refChild, "xs:import", new String[] { 
			"namespace", "http://galbenia.net/xmlns/alm/rm/attribute/v0.1",
			"schemaLocation", Config.getInstance().getRDMFrontSideURL()+"/publish/schema/attribute"
		});
		
		PublishServiceUtil.createElement(dom, parent, refChild, "xs:import", new String[] { 
			"namespace", "http://www.ibm.com/xmlns/rrm/1.0/",
			"schemaLocation", Config.getInstance().getRDMFrontSideURL()+"/publish/schema/rrm"
		});
	

		PublishServiceUtil.createElement(dom, parent, refChild, "xs:import", new String[] { 
				"namespace", "http://www.w3.org/1999/xhtml",
				"schemaLocation", Config.getInstance().getRDMFrontSideURL()+"/publish/schema/xhtml"
		});

	}

	/**
	 * For a name such as "foo" this sets xmlns:foo to the rm namespace ending in "/foo/v0.1". The
	 * resource name maps to the history prefix instead. setAttribute replaces an existing
	 * declaration, so repeating a name leaves one declaration.
	 */
	private static void addDataSourceNamespaces(Element xsSchema, String dataSourceName) {
		String dataSourceNameLowerCase = dataSourceName.toLowerCase();
		if (dataSourceName.toLowerCase().compareTo(PubType.RESOURCE.singular.toLowerCase()) != 0) {
			xsSchema.setAttribute("xmlns:" + dataSourceNameLowerCase,
					"http://galbenia.net/xmlns/alm/rm/" + dataSourceNameLowerCase + "/v0.1");
		} else xsSchema.setAttribute("xmlns:history","http://galbenia.net/xmlns/alm/rm/history/v0.1");
	}

	/**
	 * No import is added for resource, collection, module or view. Any other name gets an import
	 * whose namespace matches addDataSourceNamespaces and whose location is
	 * /publish/schema/<name>.
	 */
	private static void addDataSourceImports(Document dom, Node parent, Node refChild, String dataSourceName) {
		String dataSourceNameLowerCase = dataSourceName.toLowerCase();
		if (
				(dataSourceNameLowerCase.compareTo(PubType.RESOURCE.singular.toLowerCase())!=0) &&
				(dataSourceNameLowerCase.compareTo(PubType.COLLECTION.singular.toLowerCase())!=0) &&
				(dataSourceNameLowerCase.compareTo(PubType.MODULE.singular.toLowerCase())!=0) &&
				(dataSourceNameLowerCase.compareTo(PubType.VIEW.singular.toLowerCase())!=0)
		) {
			PublishServiceUtil.createElement(dom, parent, refChild, "xs:import", new String[] { 
					"namespace", "http://galbenia.net/xmlns/alm/rm/"+dataSourceNameLowerCase+"/v0.1",
					"schemaLocation", Config.getInstance().getRDMFrontSideURL()+"/publish/schema/"+dataSourceName.toLowerCase()
			});
		}
	}
	
	/**
	 * Appends an unbounded element named after the link type, with spaces removed, whose
	 * complexType holds a sequence of link fields. That sequence contains a nested optional
	 * content element allowing title, identifier, format, description and artifactFormat in any
	 * order and number. An optional "type" attribute follows the sequence.
	 */
	private static final void addXsSequences(Document linkTypeDOM, Node parent, String xsSequenceName) {
		
		// createElementAncestry returns the innermost created element, so xsElement is the
		// complexType, and the sequence and attribute go inside it.
		Element xsElement = PublishServiceUtil.createElementAncestry(linkTypeDOM, parent, null, new String[] {
				"xs:element", "xs:complexType"
			}, 				new String[][] { 
				{ "minOccurs", "0", "maxOccurs", "unbounded", 
					"name", xsSequenceName.replaceAll(" ", "")},
		});

		
		Element xsSequence = PublishServiceUtil.createElement(linkTypeDOM, xsElement, null, "xs:sequence", null);

		// With no minOccurs, XML Schema's default of 1 makes rrm:title the one required child of
		// each link.
		PublishServiceUtil.createElement(linkTypeDOM, xsSequence, null, "xs:element", new String[] { 
								"ref", "rrm:title"
		});
		
		PublishServiceUtil.createElement(linkTypeDOM, xsSequence, null, "xs:element", new String[] { 
							"minOccurs", "0", "ref", "ds:linkType"
		});
		
		
		// Only the Decomposition and Link types carry the parent/child flags.
		if (RRMType.WellKnownLinkType.Decomposition.name().equals(xsSequenceName) ||
			RRMType.WellKnownLinkType.Link.name().equals(xsSequenceName)) {
			PublishServiceUtil.createElement(linkTypeDOM, xsSequence, null, "xs:element", new String[] { 
								"minOccurs", "0", "ref", "ds:isParentLink"
			});
			
			PublishServiceUtil.createElement(linkTypeDOM, xsSequence, null, "xs:element", new String[] { 
					"minOccurs", "0", "ref", "ds:isChildLink"
			});
		}

		PublishServiceUtil.createElement(linkTypeDOM, xsSequence, null, "xs:element", new String[] { 
							"minOccurs", "0", "ref", "rrm:relation"
		});

		// rrm:versionLabel is added only to Link elements, and only while the configuration shows
		// version labels.
		if (RRMType.WellKnownLinkType.Link.name().equals(xsSequenceName) && Config.getInstance().isShowingVersionLabel()) {
			PublishServiceUtil.createElement(linkTypeDOM, xsSequence, null, "xs:element", new String[] { 
							"minOccurs", "0", "ref", "rrm:versionLabel"
			});
		}

		PublishServiceUtil.createElement(linkTypeDOM, xsSequence, null, "xs:element", new String[] { 
							"minOccurs", "0", "ref", "rrm:alternative"
		});

		PublishServiceUtil.createElement(linkTypeDOM, xsSequence, null, "xs:element", new String[] { 
							"minOccurs", "0", "ref", "rrm:identifier"
		});

		Element xsLinkContent = PublishServiceUtil.createElementAncestry(linkTypeDOM, xsSequence, null, new String[] {
				"xs:element", "xs:complexType"
			}, 				new String[][] { 
				{ "minOccurs", "0", "name", "content"},
		});
		Element xsSequenceLinkContent = PublishServiceUtil.createElement(linkTypeDOM, xsLinkContent, null, "xs:sequence", null);

		// An unbounded xs:choice lets the listed children appear in any order and any number of
		// times inside content.
		Element xsChoiceLinkContent = PublishServiceUtil.createElement(linkTypeDOM, xsSequenceLinkContent, null, 
								"xs:choice", 
								new String[] {
									"maxOccurs", "unbounded"
		});


		PublishServiceUtil.createElement(linkTypeDOM, xsChoiceLinkContent, null, "xs:element", new String[] { 
								"minOccurs", "0", "ref", "rrm:title"
		});


		PublishServiceUtil.createElement(linkTypeDOM, xsChoiceLinkContent, null, "xs:element", new String[] { 
								"minOccurs", "0", "ref", "rrm:identifier"
		});

	
		PublishServiceUtil.createElement(linkTypeDOM, xsChoiceLinkContent, null, "xs:element", new String[] { 
								"minOccurs", "0", "ref", "rrm:format"
		});


		PublishServiceUtil.createElement(linkTypeDOM, xsChoiceLinkContent, null, "xs:element", new String[] { 
								"minOccurs", "0", "ref", "rrm:description"
		});


		PublishServiceUtil.createElement(linkTypeDOM, xsChoiceLinkContent, null, "xs:element", new String[] {
								"minOccurs", "0", 
								"name", "artifactFormat",
								"type", "xs:string"
		});

		// Placed after the sequence because XML Schema requires attribute declarations to follow a
		// complexType's content model.
		PublishServiceUtil.createElement(linkTypeDOM, xsElement, null, "xs:attribute", new String[] {
								"name", "type", "type", "xs:string", "use","optional"
		});		
	}

}
