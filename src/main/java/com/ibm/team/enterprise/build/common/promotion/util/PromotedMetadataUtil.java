/*
 * Builds the text of promotedMetadata.xml from a PromotedMetadata. getXmlString creates an empty
 * namespace-aware DOM document and gets its root from getPromotedMetadataElement. That root holds
 * one pm:components element carrying the source and target stream attributes, with one
 * pm:component per component metadata entry and a pm:volume child per volume. transform then
 * serializes the document with indentation into a buffer, which is decoded as a UTF-8 string.
 * getPromotedMetadataElement can also be used alone to build the tree for a document the caller
 * owns. Every member is static and no state is shared between calls.
 */
package com.ibm.team.enterprise.build.common.promotion.util;

import com.ibm.team.enterprise.build.common.promotion.IPromotedComponentMetadata;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Utility methods to create promotedMetadata.xml file content.
 *
 */
@SuppressWarnings("restriction")
public class PromotedMetadataUtil {
	/**
	 * Passed to every createElementNS and setAttributeNS call, paired with the "pm:" prefix, so
	 * elements and attributes serialize as pm:name.
	 */
	private static final String PROMOTED_METADATA_NS = "http://www.ibm.com/enterprise/promotion/promotedMetadata";
	public final static String PROMOTED_METADATA_FILE_NAME = "promotedMetadata.xml"; 
	private static final String PROMOTED_METADATA_PREFIX = "pm:";
	private static final String PROMOTED_METADATA_ELEMENT = "promotedMetadata"; 
	private static final String COMPONENTS_ELEMENT = "components"; 
	private static final String SOURCE_STREAM_ATTRIBUTE = "sourceStream";
	private static final String TARGET_STREAM_ATTRIBUTE = "targetStream";
	private static final String COMPONENT_ELEMENT = "component";
	private static final String NAME_ATTRIBUTE = "name";
	private static final String VOLUME_ELEMENT = "volume";
	private static final String REVISION_ATTRIBUTE = "revision";
	private static final String YES = "yes";
	/**
	 * A namespace-qualified output property that sets the indent width for a Xalan-based
	 * transformer; with THREE, each nesting level is indented by three spaces.
	 */
	private static final String INDENT_AMOUNT = "{http://xml.apache.org/xalan}indent-amount";
	private static final String THREE = "3";
	/**
	 * This is only the starting capacity; ByteArrayOutputStream grows past it for larger
	 * documents.
	 */
	private static final int DEFAULT_BUFFER_SIZE = 4096;
	/**
	 * Decodes the buffer using UTF-8, the default output encoding of the XML output method.
	 */
	private static final String UTF_8 = "UTF-8";
	
	/**
	 * Creates a promotedMetadata and returns it as a DOM element which can be added as a child to a DOM document.
	 * 
	 * @param promotedMetadata
	 * @param promotedMetadataDoc
	 * @return Element 
	 *
	 */
	public static Element getPromotedMetadataElement(PromotedMetadata promotedMetadata, Document promotedMetadataDoc){
		// The element is created but not attached to anything; the caller must append the returned
		// root itself.
		Element promotedMetadataElement = promotedMetadataDoc.createElementNS(PROMOTED_METADATA_NS, PROMOTED_METADATA_PREFIX+PROMOTED_METADATA_ELEMENT);
		// Components...
		Element promotableResourcesElement = promotedMetadataDoc.createElementNS(PROMOTED_METADATA_NS, PROMOTED_METADATA_PREFIX+COMPONENTS_ELEMENT);
		// Add source and target streams as attributes on the components element.
		promotableResourcesElement.setAttributeNS(PROMOTED_METADATA_NS, PROMOTED_METADATA_PREFIX+SOURCE_STREAM_ATTRIBUTE, promotedMetadata.getSourceStream());
		promotableResourcesElement.setAttributeNS(PROMOTED_METADATA_NS, PROMOTED_METADATA_PREFIX+TARGET_STREAM_ATTRIBUTE, promotedMetadata.getTargetStream());
		// The root gets this single child and nothing else; every component element is nested
		// under it.
		promotedMetadataElement.appendChild(promotableResourcesElement);
		// Each Component and its volumes & revisions...
		if(promotedMetadata.getPromotedComponentMetadata() != null){
			// Reached only for a non-null list; a null list leaves components with just its two
			// stream attributes, and an empty list does the same.
			Iterator<IPromotedComponentMetadata> iterator = promotedMetadata.getPromotedComponentMetadata().iterator();
			while(iterator.hasNext()){
				IPromotedComponentMetadata promotableComponentMetadata = iterator.next();
				Element componentElement  = promotedMetadataDoc.createElementNS(PROMOTED_METADATA_NS, PROMOTED_METADATA_PREFIX+COMPONENT_ELEMENT);
				// The component's name attribute holds the metadata's id.
				componentElement.setAttributeNS(PROMOTED_METADATA_NS, PROMOTED_METADATA_PREFIX+NAME_ATTRIBUTE, promotableComponentMetadata.getId());
				// Volumes and corresponding revisions...
				Iterator<Map.Entry<Integer,String>> volumeRevisionsIterator = promotableComponentMetadata.getVolumeRevisions().entrySet().iterator();
				// Volumes are written in the map's iteration order, so the output order depends on
				// the Map implementation returned by getVolumeRevisions.
				while(volumeRevisionsIterator.hasNext()){
					Map.Entry<Integer,String> volRevision = volumeRevisionsIterator.next(); 
					Element volumeElement  = promotedMetadataDoc.createElementNS(PROMOTED_METADATA_NS, PROMOTED_METADATA_PREFIX+VOLUME_ELEMENT);
					// The Integer key is written in decimal, so key 2 with revision "r5" yields a
					// volume element with pm:name="2" and pm:revision="r5".
					volumeElement.setAttributeNS(PROMOTED_METADATA_NS, PROMOTED_METADATA_PREFIX+NAME_ATTRIBUTE, volRevision.getKey().toString());
					volumeElement.setAttributeNS(PROMOTED_METADATA_NS, PROMOTED_METADATA_PREFIX+REVISION_ATTRIBUTE, volRevision.getValue());
					componentElement.appendChild(volumeElement);
				}
				promotableResourcesElement.appendChild(componentElement);
			}
		}
		// For example, component "A" with volume 1 at revision "r1" gives promotedMetadata >
		// components > component(name A) > volume(name 1, revision r1).
		return promotedMetadataElement;
	}
	
	/**
	 * Creates the promotedMetadata.xml file content as a string.
	 * @param promotedMetadata
	 * @return XML string
	 * @throws TransformerConfigurationException
	 * @throws TransformerFactoryConfigurationError
	 * @throws TransformerException
	 * @throws UnsupportedEncodingException
	 * @throws ParserConfigurationException 
	 */
	public static String getXmlString(PromotedMetadata promotedMetadata) throws TransformerConfigurationException, TransformerFactoryConfigurationError,
			TransformerException, UnsupportedEncodingException, ParserConfigurationException {
		
		DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
		// Set so the builder is namespace-aware, to match the createElementNS and setAttributeNS
		// calls used to build the tree.
		docFactory.setNamespaceAware(true);
		DocumentBuilder docBuilder = docFactory.newDocumentBuilder();

		Document promotedMetadataDoc = docBuilder.newDocument();
		// The built root becomes the document's only root element.
		promotedMetadataDoc.appendChild(getPromotedMetadataElement(promotedMetadata, promotedMetadataDoc));
		
		// Serialized through an indenting transformer, which controls line breaks and indentation.
		ByteArrayOutputStream baeos = new ByteArrayOutputStream(DEFAULT_BUFFER_SIZE);
		Result result = new StreamResult(baeos);
		// transform writes the serialized bytes into baeos, which must happen before the buffer is
		// decoded below.
		transform(result, promotedMetadataDoc);
		// The UnsupportedEncodingException declared here cannot occur at runtime, since Java
		// platforms are required to support UTF-8.
		return baeos.toString(UTF_8);
	}

	/**
	 * Writes the given document, indented, to the given {@link Result}
	 * 
	 * @param result
	 * @param document
	 * @throws TransformerConfigurationException
	 * @throws TransformerFactoryConfigurationError
	 * @throws TransformerException
	 */
	private static void transform(Result result, Document document)
			throws TransformerConfigurationException,
			TransformerFactoryConfigurationError, TransformerException {
		
		Source source = new DOMSource(document);
		// A new factory and transformer are created on each call; newTransformer() with no
		// stylesheet copies the DOM source to the result unchanged.
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		// Indentation adds a line break and indent before each nested element.
		transformer.setOutputProperty(OutputKeys.INDENT, YES);
		transformer.setOutputProperty(INDENT_AMOUNT, THREE);
		transformer.transform(source, result);
	}
}
