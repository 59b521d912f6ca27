/*
 * Rewrites link values in a SAX event stream between URL and JPI form using the JPI mapping
 * service, in the direction set at construction. startElement rewrites href on a, src on img, and
 * the rdf about, resource, ID and datatype attributes before passing the element on. For a few
 * known elements, characters buffers the text and endElement converts it as a comma-separated
 * list. The fields processTextContent and textContent carry that buffering state across the three
 * callbacks, and rdfPrefix is set once an RDF element in the RDF namespace is seen.
 */
package com.ibm.rdm.fronting.server.internal.xhtmlstream.internal;

import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.google.common.collect.Lists;
import com.hp.hpl.jena.vocabulary.DC;
import com.ibm.rdm.fronting.server.common.ServiceManager;
import com.ibm.rdm.fronting.server.common.XmlNamespaces;
import com.ibm.rdm.fronting.server.common.jena.core.RRMReviews;
import com.ibm.rdm.fronting.server.common.jena.core.RRMType;
import com.ibm.rdm.fronting.server.internal.xhtmlstream.IDataTransformService;
import com.ibm.rdm.fronting.server.util.IConfig;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.mapping.IJPIMappingService;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.XMLFilterImpl;

public class JPIandURILinkFilter extends XMLFilterImpl {
	protected static final Log logger = LogFactory.getLog(JPIandURILinkFilter.class);
	
	/**
	 * Chooses the conversion in convertURI: JPI calls urlToJpi, URI calls jpiToUrl, and any other
	 * value leaves strings unchanged.
	 */
	protected IDataTransformService.URIStyle direction;
	private String rdfPrefix;
	private final IJPIMappingService jpiMappingService;
	/**
	 * PRESERVE and ABSOLUTE both convert every matched attribute; RELATIVE leaves values that
	 * already start with the front side URL.
	 */
	private final IDataTransformService.LinkStyle linkStyle;
	private final IConfig config;
	/**
	 * Set in startElement for a text-converted element and cleared by the next endElement; while
	 * set, text is withheld from the downstream handler.
	 */
	private boolean processTextContent;
	private StringBuffer textContent;
	private static final String EXPECTED_PROCESS_RELATIVE_PATH = "../process";
	private static final String RELATIVE_PATH = "..";
	
	public JPIandURILinkFilter(DataTransformService service, IDataTransformService.URIStyle direction, IDataTransformService.LinkStyle linkStyle) {
		super();
		this.direction = direction;
		this.linkStyle = linkStyle;
		// Both services are looked up from the given service. When the mapping service is null,
		// startElement forwards events untouched, so the buffering flag stays false and the other
		// callbacks pass through too.
		this.jpiMappingService= (IJPIMappingService) ServiceManager.getService(service, IJPIMappingService.class);
		this.config=(IConfig) ServiceManager.getService(service, IConfig.class);
	}		
	
	@Override
	public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {

		if (jpiMappingService == null) {
			// if the jpiMappingService is null then we should just completely skip this filter
			super.startElement(uri, localName, name, attributes);
			return;
		}
		
		// The prefix is fixed to the literal "rdf" whatever prefix the document itself uses, and
		// it stays set for later elements.
		if (localName.equalsIgnoreCase("RDF") && uri.equals("http://www.w3.org/1999/02/22-rdf-syntax-ns#")) {
			rdfPrefix = "rdf";
		}

		// Matching is case-insensitive, and both calls below run, but each acts only when its
		// element name matches, so a gets href rewritten and img gets src.
		if (localName.equalsIgnoreCase(XhtmlCodec.Element.A.getValue()) || localName.equalsIgnoreCase(XhtmlCodec.Element.IMG.getValue())) {
			// for <a> handle href, for <img> handle src
			AttributesImpl writeableAttributes = new AttributesImpl(attributes);
			processLinkElement(localName, writeableAttributes, XhtmlCodec.Element.A.getValue(), XhtmlCodec.Attribute.HREF.getValue());
			processLinkElement(localName, writeableAttributes, XhtmlCodec.Element.IMG.getValue(), XhtmlCodec.Attribute.SRC.getValue());
			super.startElement(uri, localName, name, writeableAttributes);
		}
		else if (attributes.getIndex(rdfPrefix+":about") >= 0 || attributes.getIndex(rdfPrefix+":resource") >= 0 || attributes.getIndex(rdfPrefix+":ID") >= 0 || attributes.getIndex(rdfPrefix+":datatype") >= 0) {
			// for all RDF*, handle several ways of identifying URIs
			AttributesImpl writeableAttributes = new AttributesImpl(attributes);
			processLinkElement("*", writeableAttributes, "*", rdfPrefix+":about");			
			// This is matched against the qualified name, not the local name. It returns false
			// when the element is not rm:processArea or lacks the attribute, and then the generic
			// rewrite runs instead.
			if (!processLinkElement(name, writeableAttributes, "rm:processArea", rdfPrefix+":resource")) {
				processLinkElement("*", writeableAttributes, "*", rdfPrefix+":resource");
			}
			processLinkElement("*", writeableAttributes, "*", rdfPrefix+":ID");			
			processLinkElement("*", writeableAttributes, "*", rdfPrefix+":datatype");
			super.startElement(uri, localName, name, writeableAttributes);
		}
		else {
			if (shouldProcessTextContent(uri, localName)) {
				textContent = new StringBuffer();
				processTextContent = true;
				super.startElement(uri, localName, name, attributes);
			}
			else {
				super.startElement(uri, localName, name, attributes);
			}
		}
	}
	
	// If mappings exist and URIs are not preserved, only process a subset of qnames we know to contain URIs that
	// need to be converted.
	protected boolean shouldProcessTextContent(String uri, String localName) {
		// hasMappings reports false when the check throws, so text content is then passed through
		// unconverted.
		if (hasMappings() && IDataTransformService.URIStyle.PRESERVE != direction) {
			if (uri.equals(XmlNamespaces.RRS30.getURL()) && localName.equals("attributeOrdering"))
				return true;
			else if (uri.equals(XmlNamespaces.RRMReviews.getURL()) && localName.equals(RRMReviews.artifactId.getLocalName()))
				return true;
			else if (uri.equals(XmlNamespaces.RRMReviews.getURL()) && localName.equals(RRMReviews.owner.getLocalName()))
				return true;
			else if (uri.equals(DC.getURI()) && localName.equals(DC.format.getLocalName()))
				return true;
			else if (uri.equals(XmlNamespaces.RRS30.getURL()) && localName.equals(RRMType.ofType.getLocalName()))
				return true;
			else
				return false;
		}
		else {
			return false;			
		}
	}
	
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		if (processTextContent) 
			textContent.append(ch, start, length);
		else
			super.characters(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if (processTextContent) {
			processTextContent = false;
			// Empty entries and whitespace around commas are dropped, for example " a , ,b" splits
			// into "a" and "b" and is re-emitted as "a,b" after conversion.
			Iterable<String> split = Splitter.on(',').omitEmptyStrings().trimResults().split(textContent.toString());
			List<String> pList = Lists.newArrayList();
			for (String splitUri : split) {
				pList.add(convertURI(splitUri));
			}
			char[] processed = Joiner.on(',').join(pList).toCharArray();
			super.characters(processed, 0, processed.length);
		}
		
		// The converted text is emitted first so that it lands inside the element before it
		// closes.
		super.endElement(uri, localName, qName);
	}

	/**
	 * Returns true whenever the named attribute exists on a matching element with a non-null
	 * value, even if conversion left it unchanged.
	 */
	protected boolean processLinkElement(String localName, Attributes attributes, String elementName, String attributeQName) {
		boolean changedValue = false;
		// Every caller in startElement passes an AttributesImpl, which this cast depends on.
		AttributesImpl writeableAttributes = (AttributesImpl)attributes; // this is cast since it is our instance that was passed in, 
                                                                    // our superclass just happens not to be smart about that
		if (localName.equalsIgnoreCase(elementName)) {
			
			int index = writeableAttributes.getIndex(attributeQName);
			if (index >= 0) {
				String attrValue = writeableAttributes.getValue(index);
				if(attrValue != null){
					changedValue = true;
					
					/*
					 * Handle PRESERVE and ABSOLUTE value the same
					 * Leave it as is if RELATIVE and the url starts with the Public URI
					 * */
					if (this.linkStyle == IDataTransformService.LinkStyle.PRESERVE) {
						attrValue = convertURI(attrValue);
					} else if (this.linkStyle == IDataTransformService.LinkStyle.ABSOLUTE) {
						attrValue = convertURI(attrValue);
					} else if (this.linkStyle == IDataTransformService.LinkStyle.RELATIVE) {
						String pubURI=config.getRDMFrontSideURL();
						if (!attrValue.startsWith(pubURI)) {
							attrValue = convertURI(attrValue);
						}
					}

					/*
					 * For process area references converted to URIs, rewrite the shared JFS server URL or
					 * the JTS path to the front side URL, unless the value is already a "../process" path.
					 **/
					if (elementName.equalsIgnoreCase("rm:processArea") && IDataTransformService.URIStyle.URI == this.direction && (!attrValue.startsWith(EXPECTED_PROCESS_RELATIVE_PATH))) {
						if (attrValue.startsWith(config.getSharedJFSServerURL())) {
							attrValue = attrValue.replace(config.getSharedJFSServerURL(), config.getRDMFrontSideURL());
						} else if(attrValue.startsWith(config.getJtsURI().path)){
							attrValue = attrValue.replace(config.getJtsURI().path, config.getRDMFrontSideURL());
						} else if(attrValue.startsWith(RELATIVE_PATH+config.getJtsURI().path)){
							attrValue = attrValue.replace(RELATIVE_PATH+config.getJtsURI().path, config.getRDMFrontSideURL());
						}
					}
				}
				writeableAttributes.setValue(index, attrValue);
			} 
		}
		return changedValue;
	}	
			
	private String convertURI(String original) {
		try {
			String converted;		
			// Only values beginning with "http" in any case are sent to the mapping service;
			// everything else is returned as given.
			if (original.toLowerCase().startsWith("http")) {
				if (IDataTransformService.URIStyle.JPI == this.direction) {
					converted = this.jpiMappingService.urlToJpi(original);
				} else if (IDataTransformService.URIStyle.URI == this.direction) {
					converted = this.jpiMappingService.jpiToUrl(original);
				} else {
					converted = original;				
				}
				
				// a result without an http scheme is thrown out and the original kept
				if (!converted.startsWith("http")) {
					logger.debug("XHTML parser was asked to parse URL with unsupported scheme likely because it was already converted: "+converted);
					converted = original;
				}
			}
			else {
				converted = original;				
			}
			return converted;
		}
		catch (TeamRepositoryException e) {
			// The SAX callbacks can only declare SAXException, so the checked exception is wrapped
			// as unchecked, which stops the parse.
			throw new RuntimeException("Fatal error while invoking JPI/URL conversion", e);
		}
	}
	
	private boolean hasMappings() {
		try {
			// This is called at the start of each element that is neither a link nor an
			// RDF-attributed element, so the service is queried once per such element.
			return this.jpiMappingService.hasMappings();
		} catch (TeamRepositoryException e) {
			// if the mappings cannot be checked, treat it as having none
			return false;
		}
	}
}
