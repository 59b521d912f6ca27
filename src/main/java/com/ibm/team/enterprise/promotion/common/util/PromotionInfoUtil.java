/*
 * Converts a PromotionInfo (its build type, promotable resources with their member files,
 * temporary build map slugs and final build map labels and slugs) to namespaced XML text, and
 * parses that text back into a PromotionInfo. getXmlString creates an empty namespace-aware DOM,
 * adds a stylesheet processing instruction, attaches the root built by getPromotionInfoElement and
 * serializes it through transform. parsePromotionInfo reads back the same element and attribute
 * names, so the writer and the reader must stay in step. In both directions the build type chooses
 * between the sourcePDS/targetPDS and sourceResource/targetResource element names.
 * getPromotionInfoURIRoot separately derives a folder path from a repository location.
 */
package com.ibm.team.enterprise.promotion.common.util;

import com.ibm.team.enterprise.internal.promotion.common.PromotableFile;
import com.ibm.team.enterprise.internal.promotion.common.PromotableResource;
import com.ibm.team.enterprise.promotion.common.IPromotableFile;
import com.ibm.team.enterprise.promotion.common.IPromotableResource;
import com.ibm.team.enterprise.promotion.common.util.PromotionInfo.PromotionBuildType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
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
import org.w3c.dom.NodeList;

/**
 * The PromotionInfoUtil contains methods to build and parse PromotionInfo
 * objects into XML.
 */
public class PromotionInfoUtil {

	/**
	 * Every element and attribute is created in this namespace. The parser matches on this
	 * namespace plus the local name, so changing the namespace makes earlier XML unreadable, while
	 * changing the prefix does not.
	 */
	private static final String PROMOTION_INFO_NS = "http://www.ibm.com/enterprise/promotion/promotioninfo";
	public static final String PROMOTION_INFO_FILE_NAME = "promotionInfo.xml";
	/**
	 * Prepended to every element and attribute name when writing. The reader never uses it,
	 * because getAttributeNS and getElementsByTagNameNS take the bare local name.
	 */
	private static final String PROMOTION_INFO_PREFIX = "pi:"; //$NON-NLS-1$
	private final static String BUILDMAP_CONSTANT = "buildmap"; //$NON-NLS-1$
	
	// Elements
	private static final String BUILDMAPS_ELEMENT = "buildmaps"; 
	private static final String RESOURCES_ELEMENT = "resources";
	private static final String PROMOTION_INFO_ELEMENT = "promotioninfo";
	private static final String RESOURCE_ELEMENT = "resource";
	private static final String SOURCE_RESOURCE_ELEMENT = "sourceResource";
	private static final String TARGET_RESOURCE_ELEMENT = "targetResource";
	
	/**
	 * Used only when the build type is oldzos. Every other build type uses the sourceResource and
	 * targetResource names instead, both when writing and when reading.
	 */
	private static final String SOURCE_PDS_ELEMENT = "sourcePDS"; 
	private static final String TARGET_PDS_ELEMENT = "targetPDS";
	private static final String MEMBERS_ELEMENT = "members";
	private static final String SOURCE_MEMBER_ELEMENT = "sourceMember";
	
	// Attributes 
	private static final String NAME_ATTRIBUTE = "name"; 
	private static final String IS_DEPLOYABLE_ATTRIBUTE = "isDeployable"; 
	private static final String TIMESTAMP_ATTRIBUTE = "timestamp"; 
	private static final String TYPE_ATTRIBUTE = "type";
	private static final String SLUG_ATTRIBUTE = "slug";
	private static final String LABEL_ATTRIBUTE = "label";
	private static final String SCM_LOCATION_ATTRIBUTE = "scmLocation";
	private static final String FINAL_BUILDMAPS_ELEMENT = "finalbuildmaps";
	private static final String FINAL_BUILDMAP_CONSTANT = "finalbuildmap";
	private static final String BUILD_TYPE = "buildType";
	
	// XSLT stylesheet properties
	private static final String XML_STYLESHEET = "xml-stylesheet"; 
	/**
	 * Data of the xml-stylesheet processing instruction that getXmlString places before the root
	 * element.
	 */
	private static final String XSL_INSTRUCTION = "type=\"text/xsl\" href=\"promotionInfo.xsl\""; 
	private static final String YES = "yes"; 
	/**
	 * A processor-specific output key. Because it is namespace-qualified, a JAXP transformer that
	 * does not support it ignores it instead of throwing.
	 */
	private static final String INDENT_AMOUNT = "{http://xml.apache.org/xalan}indent-amount";
	private static final String THREE = "3";
	/**
	 * Only the initial capacity of the output buffer; the stream grows for larger documents.
	 */
	private static final int DEFAULT_BUFFER_SIZE = 4096; //4K
	private static final String UTF_8 = "UTF-8";
	
	// Constants
	public static final String EMTPY = "";
	public static final String DOUBLE_NEW_LINE = "\n\n"; 
	public static final String CONTAINER_TYPE_SEQUENTIAL = "Sequentials";
	
	/**
	 * Builds the root element in promotionInfoDoc but does not attach it; the caller must append
	 * it. The element holds a resources child with one resource per map entry (source element,
	 * members, target element), then a buildmaps child, then a finalbuildmaps child when there are
	 * final entries.
	 */
	public static Element getPromotionInfoElement(PromotionInfo promotionInfo,
			Document promotionInfoDoc) {
		Element rootElement;
		rootElement = promotionInfoDoc.createElementNS(PROMOTION_INFO_NS,
					PROMOTION_INFO_PREFIX + PROMOTION_INFO_ELEMENT);
			// The enum constant's name is written, and parsePromotionInfo maps it back with
			// valueOf, so renaming a PromotionBuildType constant breaks the reading of XML written
			// before the rename.
			rootElement.setAttributeNS(PROMOTION_INFO_NS, PROMOTION_INFO_PREFIX
					+ BUILD_TYPE, promotionInfo.getPromotionBuildType().name());	
			
			Element promotableResourcesElement = promotionInfoDoc.createElementNS(PROMOTION_INFO_NS,
					PROMOTION_INFO_PREFIX + RESOURCES_ELEMENT);
			rootElement.appendChild(promotableResourcesElement);
			// handling resources
			if (promotionInfo.getPromotableResources() != null) {

				// The map key, not a field of the resource, becomes the source name attribute.
				// Resource elements follow the map's own iteration order.
				for (Iterator<String> it = promotionInfo.getPromotableResources().keySet()
						.iterator(); it.hasNext();) {
					String sourcePDS = (String) it.next();
					IPromotableResource resource = promotionInfo
							.getPromotableResources().get(sourcePDS);
					// Resource element 
					Element promotableResourceElement = promotionInfoDoc
							.createElementNS(PROMOTION_INFO_NS, PROMOTION_INFO_PREFIX
									+ RESOURCE_ELEMENT);

					// Source Resource / PDS
					Element sourcePDSElement;
					if (promotionInfo.getPromotionBuildType() == PromotionBuildType.oldzos ) {
						sourcePDSElement = promotionInfoDoc
								.createElementNS(PROMOTION_INFO_NS, PROMOTION_INFO_PREFIX
										+ SOURCE_PDS_ELEMENT);
					}
					else {
						sourcePDSElement = promotionInfoDoc
								.createElementNS(PROMOTION_INFO_NS, PROMOTION_INFO_PREFIX
										+ SOURCE_RESOURCE_ELEMENT);						
					}
					sourcePDSElement.setAttributeNS(PROMOTION_INFO_NS, PROMOTION_INFO_PREFIX
							+ NAME_ATTRIBUTE, sourcePDS);
					String type = resource.getType();
					// The type is written only when it equals Sequentials, ignoring case; any
					// other type is dropped. On parsing, the missing attribute then comes back as
					// an empty string rather than null.
					if (type != null && type.equalsIgnoreCase(CONTAINER_TYPE_SEQUENTIAL)) {
						sourcePDSElement.setAttributeNS(PROMOTION_INFO_NS, PROMOTION_INFO_PREFIX
								+ TYPE_ATTRIBUTE, resource.getType());
					}
					promotableResourceElement.appendChild(sourcePDSElement);

					// Members
					Element membersElement = promotionInfoDoc.createElementNS(
							PROMOTION_INFO_NS, PROMOTION_INFO_PREFIX + MEMBERS_ELEMENT);
					// The members element is appended even when the resource has no files, because
					// the parser reads the first members element unconditionally.
					promotableResourceElement.appendChild(membersElement);

					if (resource.getFiles() != null) {
						for (IPromotableFile file : resource.getFiles()) {
							Element memberElement = promotionInfoDoc
									.createElementNS(PROMOTION_INFO_NS, PROMOTION_INFO_PREFIX
											+ SOURCE_MEMBER_ELEMENT);
							memberElement.setAttributeNS(PROMOTION_INFO_NS, PROMOTION_INFO_PREFIX
									+ NAME_ATTRIBUTE, file.getName());
							// Written as "true" or "false" and the timestamp as a decimal long;
							// the parser reverses these with Boolean.parseBoolean and
							// Long.parseLong.
							memberElement.setAttributeNS(PROMOTION_INFO_NS, PROMOTION_INFO_PREFIX
									+ IS_DEPLOYABLE_ATTRIBUTE, Boolean.toString(file
									.isDeployable()));
							memberElement.setAttributeNS(PROMOTION_INFO_NS, PROMOTION_INFO_PREFIX
									+ TIMESTAMP_ATTRIBUTE, Long.toString(file.getTimestamp()));
							// Type and SCM location are omitted when null, and getAttributeNS
							// returns them as empty strings when the file is read back.
							if (file.getType() != null) {
								memberElement.setAttributeNS(PROMOTION_INFO_NS, PROMOTION_INFO_PREFIX
										+ TYPE_ATTRIBUTE, file.getType());							
							}
							if (file.getScmLocation() != null) {
								memberElement.setAttributeNS(PROMOTION_INFO_NS, PROMOTION_INFO_PREFIX
										+ SCM_LOCATION_ATTRIBUTE, file.getScmLocation());
							}

							membersElement.appendChild(memberElement);

						}
					}

					// Target Resource / PDS
					Element targetPDSElement;
					if (promotionInfo.getPromotionBuildType() == PromotionBuildType.oldzos ) {
						targetPDSElement = promotionInfoDoc
								.createElementNS(PROMOTION_INFO_NS, PROMOTION_INFO_PREFIX
										+ TARGET_PDS_ELEMENT);
					}
					else {
						targetPDSElement = promotionInfoDoc
								.createElementNS(PROMOTION_INFO_NS, PROMOTION_INFO_PREFIX
										+ TARGET_RESOURCE_ELEMENT);						
					}
					targetPDSElement.setAttributeNS(PROMOTION_INFO_NS, PROMOTION_INFO_PREFIX
							+ NAME_ATTRIBUTE, resource.getTargetResource());

					promotableResourceElement.appendChild(targetPDSElement);

					promotableResourcesElement.appendChild(promotableResourceElement);
				}
			}

			Element buildMapsElement = promotionInfoDoc.createElementNS(
					PROMOTION_INFO_NS, PROMOTION_INFO_PREFIX + BUILDMAPS_ELEMENT);
			// Always written, even when the slug list is null, so a round trip yields an empty
			// list instead of null.
			rootElement.appendChild(buildMapsElement);

			if (promotionInfo.getTemporaryBuildMapSlugs() != null) {
				for (String slug : promotionInfo.getTemporaryBuildMapSlugs()) {
					Element buildMapElement = promotionInfoDoc.createElementNS(
							PROMOTION_INFO_NS, PROMOTION_INFO_PREFIX + BUILDMAP_CONSTANT);
					buildMapElement.setAttributeNS(PROMOTION_INFO_NS, PROMOTION_INFO_PREFIX
							+ SLUG_ATTRIBUTE, slug);
					buildMapsElement.appendChild(buildMapElement);
				}
			}
			
			// The finalbuildmaps element appears only for a non-empty map. The return inside this
			// block hands back the same root element as the final return.
			if (promotionInfo.getFinalBuildMapLabelsAndSlugs() != null && promotionInfo.getFinalBuildMapLabelsAndSlugs().size() > 0) {
				Element finalBuildMapsElement = promotionInfoDoc.createElementNS(
						PROMOTION_INFO_NS, PROMOTION_INFO_PREFIX + FINAL_BUILDMAPS_ELEMENT);
				rootElement.appendChild(finalBuildMapsElement);

				Map<String, String> finalBuildMapLabelsAndSlugs = promotionInfo.getFinalBuildMapLabelsAndSlugs();
				for (String label : finalBuildMapLabelsAndSlugs.keySet()) {
					Element buildMapElement = promotionInfoDoc.createElementNS(
							PROMOTION_INFO_NS, PROMOTION_INFO_PREFIX + FINAL_BUILDMAP_CONSTANT);
					buildMapElement.setAttributeNS(PROMOTION_INFO_NS, PROMOTION_INFO_PREFIX
							+ LABEL_ATTRIBUTE, label);
					buildMapElement.setAttributeNS(PROMOTION_INFO_NS, PROMOTION_INFO_PREFIX
							+ SLUG_ATTRIBUTE, finalBuildMapLabelsAndSlugs.get(label));
					finalBuildMapsElement.appendChild(buildMapElement);
				}
				
				return rootElement;
			}
		
		
		return rootElement;
		
	}
		

	/**
	 * Parses the promotion info XML string into PromotionInfo object.
	 * 
	 * @param xmlContent the promotion info XML string content
	 * @return the parsed promotion info object
	 * @throws Exception
	 */

	public static PromotionInfo parsePromotionInfo(String xmlContent)
			throws Exception {
		
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// this is to support QName
		factory.setNamespaceAware(true);
		// reject DOCTYPE declarations so no external entities are resolved
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		Document document = null;
		DocumentBuilder builder = factory.newDocumentBuilder();
		// The string is encoded as UTF-8 bytes for the parser. Malformed XML makes parse throw,
		// and that exception propagates to the caller.
		document = builder.parse(new ByteArrayInputStream(xmlContent.getBytes(UTF_8)));
		if( document == null) {
			return null;
		}
		NodeList promotionInfoElements = document.getElementsByTagNameNS(PROMOTION_INFO_NS, PROMOTION_INFO_ELEMENT);
		if( promotionInfoElements == null || promotionInfoElements.getLength() == 0) {
			return null;
		}

		// Only the first promotioninfo element supplies the build type, but the buildmap,
		// finalbuildmap and resource lookups below search the whole document.
		Element promotionInfoElement = (Element) promotionInfoElements.item(0);
		String promotionBuildTypeValue = promotionInfoElement.getAttributeNS(PROMOTION_INFO_NS, BUILD_TYPE);
		PromotionBuildType promotionBuildType;
		// An absent buildType attribute reads as an empty string, so valueOf throws
		// IllegalArgumentException both for that case and for an unknown name.
		promotionBuildType = PromotionBuildType.valueOf(promotionBuildTypeValue);
		
		// dealing with buildmaps and final buildmaps
		NodeList slugElements = document.getElementsByTagNameNS(PROMOTION_INFO_NS, BUILDMAP_CONSTANT);
		// The slugs keep the document order of the buildmap elements.
		List<String> slugs = new ArrayList<String>();
		if (slugElements !=null) {
			for (int i=0; i< slugElements.getLength(); i++) {
				Element slugElement = (Element) slugElements.item(i);
				String slug = slugElement.getAttributeNS(PROMOTION_INFO_NS,SLUG_ATTRIBUTE); //$NON-NLS-1$
				slugs.add(slug);
			}
		}
		
		NodeList finalSlugElements = document.getElementsByTagNameNS(PROMOTION_INFO_NS, FINAL_BUILDMAP_CONSTANT);
		Map<String, String> finalSlugs = new HashMap<String, String>();
		if (finalSlugElements !=null) {
			for (int i=0; i< finalSlugElements.getLength(); i++) {
				Element slugElement = (Element) finalSlugElements.item(i);				
				String slug = slugElement.getAttributeNS(PROMOTION_INFO_NS,SLUG_ATTRIBUTE); //$NON-NLS-1$
				String label = slugElement.getAttributeNS(PROMOTION_INFO_NS,LABEL_ATTRIBUTE); //$NON-NLS-1$
				// Keyed by label, so a repeated label keeps its last slug. The HashMap does not
				// preserve document order.
				finalSlugs.put(label, slug);
			}
		}
		
		// dealing with resources
		NodeList datasetElements = document.getElementsByTagNameNS(PROMOTION_INFO_NS, RESOURCE_ELEMENT);
		Map<String, IPromotableResource> promotableResources = new HashMap<String, IPromotableResource>();
		if (datasetElements != null) {
			for ( int i=0; i< datasetElements.getLength(); i++) {
				// The source, target and members elements are each taken with item(0). If one is
				// missing, that lookup yields null and the dereference below throws a
				// NullPointerException.
				Element datasetElement =  (Element) datasetElements.item(i);
				Element sourcePDSElement;
				Element targetPDSElement;
				if (promotionBuildType == PromotionBuildType.oldzos) {
					sourcePDSElement = (Element) datasetElement.getElementsByTagNameNS(PROMOTION_INFO_NS, SOURCE_PDS_ELEMENT).item(0);
					targetPDSElement = (Element) datasetElement.getElementsByTagNameNS(PROMOTION_INFO_NS, TARGET_PDS_ELEMENT).item(0);
				}
				else {
					sourcePDSElement = (Element) datasetElement.getElementsByTagNameNS(PROMOTION_INFO_NS, SOURCE_RESOURCE_ELEMENT).item(0);
					targetPDSElement = (Element) datasetElement.getElementsByTagNameNS(PROMOTION_INFO_NS, TARGET_RESOURCE_ELEMENT).item(0);					
				}
					
				
				String resourceType = sourcePDSElement.getAttributeNS(PROMOTION_INFO_NS, TYPE_ATTRIBUTE);
				String sourcePDS = sourcePDSElement.getAttributeNS(PROMOTION_INFO_NS, NAME_ATTRIBUTE);
				String targetPDS = targetPDSElement.getAttributeNS(PROMOTION_INFO_NS, NAME_ATTRIBUTE);
				Element membersElement = (Element) datasetElement.getElementsByTagNameNS(PROMOTION_INFO_NS, MEMBERS_ELEMENT).item(0);
				NodeList memberElements = membersElement.getElementsByTagNameNS(PROMOTION_INFO_NS, SOURCE_MEMBER_ELEMENT);
				List<IPromotableFile> files = new ArrayList<IPromotableFile>();
				if (memberElements !=null) {
					for (int j=0; j< memberElements.getLength(); j++) {
						Element memberElement = (Element) memberElements.item(j);
						String name = memberElement.getAttributeNS(PROMOTION_INFO_NS, NAME_ATTRIBUTE);
						String deployable = memberElement.getAttributeNS(PROMOTION_INFO_NS, IS_DEPLOYABLE_ATTRIBUTE);
						// Boolean.parseBoolean yields false for anything except "true" ignoring
						// case. A missing timestamp is an empty string, so Long.parseLong throws
						// NumberFormatException.
						String timestamp = memberElement.getAttributeNS(PROMOTION_INFO_NS, TIMESTAMP_ATTRIBUTE);
						String type = memberElement.getAttributeNS(PROMOTION_INFO_NS, TYPE_ATTRIBUTE);
						String scmLocation = memberElement.getAttributeNS(PROMOTION_INFO_NS, SCM_LOCATION_ATTRIBUTE);
						IPromotableFile file = new PromotableFile(name, Boolean.parseBoolean(deployable), Long.parseLong(timestamp), type, scmLocation);
						files.add(file);
					}
				}
				IPromotableResource promotableResource = new PromotableResource(files, sourcePDS, targetPDS, resourceType);
				// Resources are keyed by source name, so two resource elements with the same
				// source name keep only the later one.
				promotableResources.put(sourcePDS, promotableResource);
				
			}
		}
		
		PromotionInfo promotionInfo = new PromotionInfo(promotableResources, slugs, promotionBuildType);
		// Always set, to an empty map when there are no finalbuildmap elements.
		promotionInfo.setFinalBuildMapLabelsAndSlugs(finalSlugs);
		
		return promotionInfo;
	}

	/**
	 * Gets the XML string representation from the given promotion info object
	 * 
	 * @param promotionInfo
	 * @return XML string content
	 * @throws TransformerConfigurationException
	 * @throws TransformerFactoryConfigurationError
	 * @throws TransformerException
	 * @throws UnsupportedEncodingException
	 * @throws ParserConfigurationException
	 */
	public static String getXmlString(PromotionInfo promotionInfo) throws TransformerConfigurationException,
			TransformerFactoryConfigurationError, TransformerException,
			UnsupportedEncodingException, ParserConfigurationException {

		Result result;
		// output the DOM
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// make sure DOM is namespace aware
		factory.setNamespaceAware(true);
		// Namespace awareness is needed so the createElementNS calls and the prefixed names
		// serialize with a namespace declaration.
		Document promotionInfoDoc = factory.newDocumentBuilder().newDocument();
		// stylesheet
		promotionInfoDoc.appendChild(promotionInfoDoc.createProcessingInstruction(
				XML_STYLESHEET, XSL_INSTRUCTION));

		// The processing instruction was appended first, so it precedes the root element in the
		// output.
		promotionInfoDoc
				.appendChild(getPromotionInfoElement(promotionInfo, promotionInfoDoc));
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream(DEFAULT_BUFFER_SIZE);
		result = new StreamResult(outputStream);
		transform(result, promotionInfoDoc);

		// Decoded as UTF-8, which matches the default encoding of the XML output method because
		// transform sets no encoding.
		String xml = outputStream.toString(UTF_8);
		return xml;
	}

	private static void transform(Result result, Document document)
			throws TransformerConfigurationException,
			TransformerFactoryConfigurationError, TransformerException {
		Source source = new DOMSource(document);
		// A fresh transformer is created on every call, so no transformer is shared between calls.
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.INDENT, YES);
		transformer.setOutputProperty(INDENT_AMOUNT, THREE);
		transformer.transform(source, result);
	}
	
	/**
	 * Return the root folder path for promotion information files.
	 * 
	 * This path is formed by:
	 * <ul>
	 * <li>the given repository location
	 * <li>"/" if the location does not already end with one
	 * <li>"teamz_promote"
	 * <li>"/"
	 * </ul>
	 * 
	 * @param repositoryLocation The "Base URI" associated with the request build
	 * @return the built map URI. 
	 */
	public static String getPromotionInfoURIRoot(String repositoryLocation) {
		// Null input yields an empty string. Otherwise a separator is added only when missing, so
		// both "repo" and "repo/" give "repo/teamz_promote/".
		String TEAMZ_PROMOTE_FOLDER = "teamz_promote";
		StringBuffer buildMapURI = new StringBuffer();
		if (repositoryLocation != null) {
			buildMapURI.append(repositoryLocation);
			
			if (buildMapURI.charAt(buildMapURI.length() - 1) != '/') {
				buildMapURI.append('/');
			}

			buildMapURI.append(TEAMZ_PROMOTE_FOLDER);
			buildMapURI.append('/');

		}
		return buildMapURI.toString();
	}
}
