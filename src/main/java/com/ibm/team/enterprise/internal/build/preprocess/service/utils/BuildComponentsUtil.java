/*
 * Converts a BuildComponents snapshot to and from namespaced XML, compares two snapshots, and
 * loads the snapshot saved with an earlier build result. The snapshot holds item ids, state ids
 * and names for language definitions, translators, resource definitions and search path
 * definitions, plus an optional buildable subset and a list of excluded component ids.
 * getBuildComponentsElement writes the XML and parseBuildComponents reads it back. Both use the
 * same namespace, element and attribute constants, so renaming one constant changes both the
 * writing and the reading side. fetchBuildComponentsFromBuildResult finds the buildComponents.xml
 * contribution on a build result, decodes its bytes and passes the text to parseBuildComponents.
 */
package com.ibm.team.enterprise.internal.build.preprocess.service.utils;

import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.build.internal.service.IInternalTeamBuildService;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IContentService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.ProcessingInstruction;

/**
 * Holds only constants and static methods, with no instance state, so the methods can be called
 * from any thread as long as each caller uses its own Document.
 */
public class BuildComponentsUtil {

	// Statics for the buildcomponents XML
	public static final String BUILD_COMPONENTS_PREFIX = "buildComponents";
	public static final String XML_EXTENSION = ".xml";
	/**
	 * Combines the prefix and extension into "buildComponents" + ".xml" = "buildComponents.xml".
	 * fetchBuildComponentsFromBuildResult compares a contribution's file name against this exact,
	 * case-sensitive string to find the snapshot.
	 */
	public static final String BUILD_COMPONENTS_FILE_NAME = BUILD_COMPONENTS_PREFIX+XML_EXTENSION;

	/**
	 * Every element and attribute written here is qualified with this URI, and the parser looks
	 * elements and attributes up by this URI plus local name. A file written with another URI
	 * therefore parses to empty maps.
	 */
	private static final String BUILDCOMPONENTS_NS = "http://www.ibm.com/team/enterprise/build/buildcomponents/1.0/";
	/**
	 * The colon is part of the constant. Prepending it to a local name gives the qualified name
	 * used when writing, for example "bc:" + "itemid" = "bc:itemid". Reading uses the bare local
	 * names, so the prefix text itself does not matter to the parser.
	 */
	private static final String BC_PREFIX                       = "bc:";
	private static final String LANGUAGE_DEFINITION_ELEMENT = "languageDefinition";
	private static final String TRANSLATOR_ELEMENT = "translator";
	private static final String RESOURCE_DEFINITION_ELEMENT = "resourceDefinition";
	private static final String SEARCH_PATH_DEFINITION_ELEMENT = "searchPathDefinition";
	private static final String EXCLUDED_COMPONENT_ELEMENT = "excludedComponent";
	private static final String VERSION_ATTRIBUTE = "version";
	/**
	 * Written as the bc:version attribute on the root element.
	 */
	private static final String VERSION_VALUE = "3.0.1";
	private static final String NAME_ATTRIBUTE = "name";
	private static final String ITEM_ID_ATTRIBUTE = "itemid";
	private static final String STATE_ID_ATTRIBUTE = "stateid";
	private static final String BUILDABLE_SUBSET_ELEMENT = "buildableSubset";
	private static final String REVISION_ATTRIBUTE = "revision";
	private static final String XML_STYLESHEET = "xml-stylesheet";
	/**
	 * Data for the xml-stylesheet processing instruction. It is attached to the document itself
	 * rather than to the root element.
	 */
	private static final String XSL_INSTRUCTION = "type=\"text/xsl\" href=\"buildComponents.xsl\"";

	/**
	 * Builds the bc:buildcomponents root and its children but does not attach the root; the caller
	 * must append the returned element to buildComponentDoc. The stylesheet instruction is
	 * appended to the document right away, so when the caller appends the root afterwards, the
	 * instruction comes before it. Each call adds another instruction to the same document.
	 */
	public static Element getBuildComponentsElement(BuildComponents buildComponents, Document buildComponentDoc){
		Element rootElement = buildComponentDoc.createElementNS(BUILDCOMPONENTS_NS, BC_PREFIX+"buildcomponents");
		rootElement.setAttributeNS(BUILDCOMPONENTS_NS, BC_PREFIX+VERSION_ATTRIBUTE, VERSION_VALUE);
		ProcessingInstruction pi = buildComponentDoc.createProcessingInstruction(XML_STYLESHEET, XSL_INSTRUCTION);
		buildComponentDoc.appendChild(pi);
		// The buildable subset element is written only when a name is set. The revision is copied
		// as it is, without its own check.
		if(buildComponents.getBuildableSubsetName() != null) {
			Element buildableSubsetElement = buildComponentDoc.createElementNS(BUILDCOMPONENTS_NS, BC_PREFIX+BUILDABLE_SUBSET_ELEMENT);
			buildableSubsetElement.setAttributeNS(BUILDCOMPONENTS_NS, BC_PREFIX+NAME_ATTRIBUTE, buildComponents.getBuildableSubsetName());
			buildableSubsetElement.setAttributeNS(BUILDCOMPONENTS_NS, BC_PREFIX+REVISION_ATTRIBUTE, buildComponents.getBuildableSubsetRevision());
			rootElement.appendChild(buildableSubsetElement);
		}
		// Each container element is always written, even when its map is empty, so an empty
		// snapshot still yields four empty definition containers and an empty excludedComponents
		// container.
		Element langDefsElement = buildComponentDoc.createElementNS(BUILDCOMPONENTS_NS, BC_PREFIX+"languageDefinitions");
		rootElement.appendChild(langDefsElement);
		// The loop is driven by the keys of the state-id map, and each name is looked up in the
		// names map under the same item id. An id present only in the names map is therefore never
		// written. Elements appear in the map's iteration order.
		Iterator it = buildComponents.getLangDefStateIDs().keySet().iterator();
		while(it.hasNext()) {
			String langDefUUID = (String)it.next();
			Element langDefElement = buildComponentDoc.createElementNS(BUILDCOMPONENTS_NS, BC_PREFIX+LANGUAGE_DEFINITION_ELEMENT);
			langDefElement.setAttributeNS(BUILDCOMPONENTS_NS, BC_PREFIX+NAME_ATTRIBUTE, (String)buildComponents.getLangDefNames().get(langDefUUID));
			langDefElement.setAttributeNS(BUILDCOMPONENTS_NS, BC_PREFIX+ITEM_ID_ATTRIBUTE, langDefUUID);
			langDefElement.setAttributeNS(BUILDCOMPONENTS_NS, BC_PREFIX+STATE_ID_ATTRIBUTE, (String)buildComponents.getLangDefStateIDs().get(langDefUUID));
			langDefsElement.appendChild(langDefElement);
		}

		Element translatorsElement = buildComponentDoc.createElementNS(BUILDCOMPONENTS_NS, BC_PREFIX+"translators");
		rootElement.appendChild(translatorsElement);
		// Same pattern as for language definitions: state-id keys drive the loop, and names come
		// from the parallel names map.
		it = buildComponents.getTranslatorStateIDs().keySet().iterator();
		while(it.hasNext()) {
			String translatorUUID = (String)it.next();
			Element translatorElement = buildComponentDoc.createElementNS(BUILDCOMPONENTS_NS, BC_PREFIX+TRANSLATOR_ELEMENT);
			translatorElement.setAttributeNS(BUILDCOMPONENTS_NS, BC_PREFIX+NAME_ATTRIBUTE, (String)buildComponents.getTranslatorNames().get(translatorUUID));
			translatorElement.setAttributeNS(BUILDCOMPONENTS_NS, BC_PREFIX+ITEM_ID_ATTRIBUTE, translatorUUID);
			translatorElement.setAttributeNS(BUILDCOMPONENTS_NS, BC_PREFIX+STATE_ID_ATTRIBUTE, (String)buildComponents.getTranslatorStateIDs().get(translatorUUID));
			translatorsElement.appendChild(translatorElement);
		}
		Element resourceDefsElement = buildComponentDoc.createElementNS(BUILDCOMPONENTS_NS, BC_PREFIX+"resourceDefinitions");
		rootElement.appendChild(resourceDefsElement);
		// Resource definitions follow the same keyed pattern, one element per state-id entry.
		it = buildComponents.getResourceDefStateIDs().keySet().iterator();
		while(it.hasNext()) {
			String resourceDefUUID = (String)it.next();
			Element resourceDefElement = buildComponentDoc.createElementNS(BUILDCOMPONENTS_NS, BC_PREFIX+RESOURCE_DEFINITION_ELEMENT);
			resourceDefElement.setAttributeNS(BUILDCOMPONENTS_NS, BC_PREFIX+NAME_ATTRIBUTE, (String)buildComponents.getResourceDefNames().get(resourceDefUUID));
			resourceDefElement.setAttributeNS(BUILDCOMPONENTS_NS, BC_PREFIX+ITEM_ID_ATTRIBUTE, resourceDefUUID);
			resourceDefElement.setAttributeNS(BUILDCOMPONENTS_NS, BC_PREFIX+STATE_ID_ATTRIBUTE, (String)buildComponents.getResourceDefStateIDs().get(resourceDefUUID));
			resourceDefsElement.appendChild(resourceDefElement);
		}

		Element searchPathDefsElement = buildComponentDoc.createElementNS(BUILDCOMPONENTS_NS, BC_PREFIX+"searchPathDefinitions");
		rootElement.appendChild(searchPathDefsElement);
		// Search path definitions follow the same keyed pattern, one element per state-id entry.
		it = buildComponents.getSearchPathDefStateIDs().keySet().iterator();
		while(it.hasNext()) {
			String searchPathDefUUID = (String)it.next();
			Element searchPathDefElement = buildComponentDoc.createElementNS(BUILDCOMPONENTS_NS, BC_PREFIX+SEARCH_PATH_DEFINITION_ELEMENT);
			searchPathDefElement.setAttributeNS(BUILDCOMPONENTS_NS, BC_PREFIX+NAME_ATTRIBUTE, (String)buildComponents.getSearchPathDefNames().get(searchPathDefUUID));
			searchPathDefElement.setAttributeNS(BUILDCOMPONENTS_NS, BC_PREFIX+ITEM_ID_ATTRIBUTE, searchPathDefUUID);
			searchPathDefElement.setAttributeNS(BUILDCOMPONENTS_NS, BC_PREFIX+STATE_ID_ATTRIBUTE, (String)buildComponents.getSearchPathDefStateIDs().get(searchPathDefUUID));
			searchPathDefsElement.appendChild(searchPathDefElement);
		}

		Element excludedComponentsElement = buildComponentDoc.createElementNS(BUILDCOMPONENTS_NS, BC_PREFIX+"excludedComponents");
		rootElement.appendChild(excludedComponentsElement);
		// Each excluded component becomes an element that carries only its item id, cast from the
		// collection's elements to String.
		Iterator excludedComponentIterator = buildComponents.getExcludedComponents().iterator();
		while (excludedComponentIterator.hasNext()) {
			Element excludedComponentElement = buildComponentDoc.createElementNS(BUILDCOMPONENTS_NS, BC_PREFIX + EXCLUDED_COMPONENT_ELEMENT);
			excludedComponentElement.setAttributeNS(BUILDCOMPONENTS_NS, BC_PREFIX + ITEM_ID_ATTRIBUTE, (String) excludedComponentIterator.next());
			excludedComponentsElement.appendChild(excludedComponentElement);
		}
		return rootElement;
	}

	/**
	 * Rebuilds a BuildComponents from text written by getBuildComponentsElement. Namespace
	 * awareness is required because every lookup uses getElementsByTagNameNS and getAttributeNS,
	 * which find nothing in a non-namespace-aware DOM. Malformed XML, or a document with a
	 * DOCTYPE, makes parse throw, and that exception propagates to the caller.
	 */
	public static BuildComponents parseBuildComponents(String xmlContent) throws Exception {
		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		dbFactory.setNamespaceAware(true);
		// no DOCTYPE or entity expansion in build components XML
		dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		dbFactory.setXIncludeAware(false);
		dbFactory.setExpandEntityReferences(false);
		Document document = null;
		DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
		// getBytes uses the platform default charset to turn the already decoded string back into
		// bytes for the parser.
		document = dBuilder.parse(new ByteArrayInputStream(xmlContent.getBytes()));
		if (document == null) {
			return null;
		}
		// parse the build components XML
		String buildableSubsetName = null;
		String buildableSubsetRevision = null;
		Element rootElement = document.getDocumentElement();
		String versionNSAttr = rootElement.getAttributeNS(BUILDCOMPONENTS_NS, VERSION_ATTRIBUTE); // UNUSED
		// Elements are searched across the whole document regardless of their container, and only
		// the first bc:buildableSubset is used. Under DOM rules getAttributeNS returns an empty
		// string, not null, for a missing attribute, so the name is non-null whenever the element
		// exists.
		NodeList buildableSubset = document.getElementsByTagNameNS(BUILDCOMPONENTS_NS, BUILDABLE_SUBSET_ELEMENT);
		if (buildableSubset != null) {
			Element buildableSubsetElement = (Element) buildableSubset.item(0);
			if (buildableSubsetElement != null) {
				buildableSubsetName = buildableSubsetElement.getAttributeNS(BUILDCOMPONENTS_NS, NAME_ATTRIBUTE);
				buildableSubsetRevision = buildableSubsetElement.getAttributeNS(BUILDCOMPONENTS_NS, REVISION_ATTRIBUTE);
			}
		}
		NodeList langDefs = document.getElementsByTagNameNS(BUILDCOMPONENTS_NS, LANGUAGE_DEFINITION_ELEMENT);
		Map<String, String> langDefStateIDs = new HashMap<>();
		Map<String, String> langDefNames = new HashMap<>();
		if (langDefs != null) {
			for (int i = 0; i < langDefs.getLength(); i++) {
				Element langDef = (Element) langDefs.item(i);
				String name = langDef.getAttributeNS(BUILDCOMPONENTS_NS, NAME_ATTRIBUTE);
				String itemid = langDef.getAttributeNS(BUILDCOMPONENTS_NS, ITEM_ID_ATTRIBUTE);
				String stateid = langDef.getAttributeNS(BUILDCOMPONENTS_NS, STATE_ID_ATTRIBUTE);
				// A later element with the same item id overwrites the earlier entry in both maps.
				// For example, two translators with itemid "T1" leave one entry holding the second
				// element's name and state. An element with no itemid attribute is stored under
				// the empty-string key.
				langDefNames.put(itemid, name);
				langDefStateIDs.put(itemid, stateid);
			}
		}

		NodeList translators = document.getElementsByTagNameNS(BUILDCOMPONENTS_NS, TRANSLATOR_ELEMENT);
		Map<String, String> translatorStateIDs = new HashMap<>();
		Map<String, String> translatorNames = new HashMap<>();
		if (translators != null) {
			for (int i = 0; i < translators.getLength(); i++) {
				Element translator = (Element) translators.item(i);
				String name = translator.getAttributeNS(BUILDCOMPONENTS_NS, NAME_ATTRIBUTE);
				String itemid = translator.getAttributeNS(BUILDCOMPONENTS_NS, ITEM_ID_ATTRIBUTE);
				String stateid = translator.getAttributeNS(BUILDCOMPONENTS_NS, STATE_ID_ATTRIBUTE);
				translatorNames.put(itemid, name);
				translatorStateIDs.put(itemid, stateid);
			}
		}

		NodeList resourcedefs = document.getElementsByTagNameNS(BUILDCOMPONENTS_NS, RESOURCE_DEFINITION_ELEMENT);
		Map<String, String> resourceStateIDs = new HashMap<>();
		Map<String, String> resourceNames = new HashMap<>();
		if (resourcedefs != null) {
			for (int i = 0; i < resourcedefs.getLength(); i++) {
				Element resourceDef = (Element) resourcedefs.item(i);
				String name = resourceDef.getAttributeNS(BUILDCOMPONENTS_NS, NAME_ATTRIBUTE);
				String itemid = resourceDef.getAttributeNS(BUILDCOMPONENTS_NS, ITEM_ID_ATTRIBUTE);
				String stateid = resourceDef.getAttributeNS(BUILDCOMPONENTS_NS, STATE_ID_ATTRIBUTE);
				resourceNames.put(itemid, name);
				resourceStateIDs.put(itemid, stateid);
			}
		}

		NodeList searchPathdefs = document.getElementsByTagNameNS(BUILDCOMPONENTS_NS, SEARCH_PATH_DEFINITION_ELEMENT);
		Map<String, String> searchPathStateIDs = new HashMap<>();
		Map<String, String> searchPathNames = new HashMap<>();
		if (searchPathdefs != null) {
			for (int i = 0; i < searchPathdefs.getLength(); i++) {
				Element searchPathDef = (Element) searchPathdefs.item(i);
				String name = searchPathDef.getAttributeNS(BUILDCOMPONENTS_NS, NAME_ATTRIBUTE);
				String itemid = searchPathDef.getAttributeNS(BUILDCOMPONENTS_NS, ITEM_ID_ATTRIBUTE);
				String stateid = searchPathDef.getAttributeNS(BUILDCOMPONENTS_NS, STATE_ID_ATTRIBUTE);
				searchPathNames.put(itemid, name);
				searchPathStateIDs.put(itemid, stateid);
			}
		}

		// The freshly built maps are handed to the snapshot's setters.
		BuildComponents bc = new BuildComponents();
		bc.setResourceDefNames(resourceNames);
		bc.setResourceDefStateIDs(resourceStateIDs);
		bc.setSearchPathDefNames(searchPathNames);
		bc.setSearchPathDefStateIDs(searchPathStateIDs);
		bc.setLangDefNames(langDefNames);
		bc.setLangDefStateIDs(langDefStateIDs);
		bc.setTranslatorNames(translatorNames);
		bc.setTranslatorStateIDs(translatorStateIDs);
		// The name is null only when no buildableSubset element exists, and in that case the
		// snapshot keeps whatever subset values its constructor sets.
		if(buildableSubsetName != null){
			bc.setBuildableSubsetName(buildableSubsetName);
			bc.setBuildableSubsetRevision(buildableSubsetRevision);
		}
		NodeList excludedComponentElements = document.getElementsByTagNameNS(BUILDCOMPONENTS_NS, EXCLUDED_COMPONENT_ELEMENT);
		if (excludedComponentElements != null) {
			for (int i = 0; i < excludedComponentElements.getLength(); i++) {
				Element excludedComponentElement = (Element) excludedComponentElements.item(i);
				String itemid = excludedComponentElement.getAttributeNS(BUILDCOMPONENTS_NS, ITEM_ID_ATTRIBUTE);
				// getAttributeNS does not return null, so an element without an itemid attribute
				// adds an empty string as its id.
				if (itemid != null) {
					bc.addExcludedComponent(itemid);
				}
			}
		}
		return bc;
	}
	
	/**
	 * Determines whether the new list of build components matches the old list.
	 * Checking for state changes of build components
	 * @param oldBuildComponents - previous list of build components
	 * @param buildComponents - new list of build components
	 * @return true if the new list and old list have matching states
	 * @deprecated
	 */
	@Deprecated
	public static boolean isMatch(BuildComponents oldBuildComponents, BuildComponents buildComponents) {
		// For each of the four definition kinds, the states match only if both maps have the same
		// size and every new key has an equal, non-null old state. With equal sizes this also
		// means the key sets are equal. Example: old {A:1, B:2} and new {A:1, C:2} have the same
		// size, but C has no old state, so the result is false. Excluded components are not
		// compared.
		Map oldLangDefStates = oldBuildComponents.getLangDefStateIDs();
		Map newLangDefStates = buildComponents.getLangDefStateIDs();
		if (oldLangDefStates.size() != newLangDefStates.size()) {
			return false;
		}
		Iterator it = newLangDefStates.keySet().iterator();
		while (it.hasNext()) {
			String uuid = (String) it.next();
			String newState = (String) newLangDefStates.get(uuid);
			String oldState = (String) oldLangDefStates.get(uuid);
			if (oldState != null && newState.equals(oldState)) {
				continue;
			} else {
				return false;
			}
		}
		Map oldTranslatorStates = oldBuildComponents.getTranslatorStateIDs();
		Map newTranslatorStates = buildComponents.getTranslatorStateIDs();
		if (oldTranslatorStates.size() != newTranslatorStates.size()) {
			return false;
		}
		it = newTranslatorStates.keySet().iterator();
		while (it.hasNext()) {
			String uuid = (String) it.next();
			String newState = (String) newTranslatorStates.get(uuid);
			String oldState = (String) oldTranslatorStates.get(uuid);
			if (oldState != null && newState.equals(oldState)) {
				continue;
			} else {
				return false;
			}
		}
		Map oldResourceStates = oldBuildComponents.getResourceDefStateIDs();
		Map newResourceStates = buildComponents.getResourceDefStateIDs();
		if (oldResourceStates.size() != newResourceStates.size()) {
			return false;
		}
		it = newResourceStates.keySet().iterator();
		while (it.hasNext()) {
			String uuid = (String) it.next();
			String newState = (String) newResourceStates.get(uuid);
			String oldState = (String) oldResourceStates.get(uuid);
			if (oldState != null && newState.equals(oldState)) {
				continue;
			} else {
				return false;
			}
		}	
		Map oldSearchPathStates = oldBuildComponents.getSearchPathDefStateIDs();
		Map newSearchPathStates = buildComponents.getSearchPathDefStateIDs();
		if (oldSearchPathStates.size() != newSearchPathStates.size()) {
			return false;
		}
		it = newSearchPathStates.keySet().iterator();
		while (it.hasNext()) {
			String uuid = (String) it.next();
			String newState = (String) newSearchPathStates.get(uuid);
			String oldState = (String) oldSearchPathStates.get(uuid);
			if (oldState != null && newState.equals(oldState)) {
				continue;
			} else {
				return false;
			}
		}

		String oldBuildableSubsetName = oldBuildComponents.getBuildableSubsetName();
		String newBuildableSubsetName = buildComponents.getBuildableSubsetName();
		String oldBuildableSubsetRevision = oldBuildComponents.getBuildableSubsetRevision();
		String newBuildableSubsetRevision = buildComponents.getBuildableSubsetRevision();
		// The subset counts as changed only when both sides have a value and the values differ. If
		// the old name is null and the new one is "X", the check passes and the result can still
		// be true. Name and revision are checked independently.
		if ((oldBuildableSubsetName != null && newBuildableSubsetName != null && !oldBuildableSubsetName.equals(newBuildableSubsetName)) ||
				(oldBuildableSubsetRevision != null && newBuildableSubsetRevision != null && !oldBuildableSubsetRevision.equals(newBuildableSubsetRevision)))
			return false;
		return true;
	}
	
	/**
	 * Returns null in each of these cases: buildResult is null, no matching contribution exists,
	 * the content is empty, the encoding is unsupported, or parsing fails. TeamRepositoryException
	 * from the build or content service is not caught and reaches the caller.
	 */
	public static BuildComponents fetchBuildComponentsFromBuildResult(
			IBuildResultHandle buildResult,
			IInternalTeamBuildService internalTeamBuildService,
			IContentService contentService, PrintWriter buildLog)
					throws IllegalArgumentException, TeamRepositoryException {
		if (buildResult == null)
			return null;
		// Only extended artifact contributions are requested, because that is where the file name
		// property and the stored data are read from.
		IBuildResultContribution previousContributions[] = internalTeamBuildService.getBuildResultContributions(
				buildResult,new String[] {IBuildResultContribution.ARTIFACT_EXTENDED_CONTRIBUTION_ID});
		// look for the buildComponents.xml data contribution and parse it if it exists
		if(previousContributions.length > 0) {
			for (IBuildResultContribution contribution : previousContributions) {
				String fileName = (String) contribution.getExtendedContributionProperty(IBuildResultContribution.PROPERTY_NAME_FILE_NAME);
				// The first contribution whose file name matches decides the result, because every
				// path inside this branch returns. Any later contributions with the same name are
				// never examined.
				if (BuildComponentsUtil.BUILD_COMPONENTS_FILE_NAME.equals(fileName)) {
					IContent buildComponentsContent = contribution.getExtendedContributionData();
					// 8 KiB is only the starting capacity, and the stream grows to fit larger
					// content.
					ByteArrayOutputStream baos = new ByteArrayOutputStream(8 * 1024);
					contentService.retrieveContent(buildComponentsContent, baos);
					String charEncoding = buildComponentsContent.getCharacterEncoding();
					// The content may carry no encoding, and UTF-8 is assumed in that case so that
					// toString receives a charset name.
					if (charEncoding == null) {
						charEncoding = "UTF-8"; //$NON-NLS-1$
					}
					String buildComponentXML = ""; //$NON-NLS-1$
					try {
						buildComponentXML = baos.toString(charEncoding);
						// Empty content returns null without calling the parser.
						if (buildComponentXML.equals(""))//$NON-NLS-1$
							return null;

						BuildComponents previousBuildComponents = null;
						try {
							previousBuildComponents = BuildComponentsUtil.parseBuildComponents(buildComponentXML);
							return previousBuildComponents;
						} catch (Exception e) {
							// Parse failures are reported to the build log and become a null
							// result, so the caller cannot tell a bad file from a missing one.
							buildLog.println("An exception occurred while parsing the buildComponents.xml file from a previous build. Details: "+e.getLocalizedMessage());
							return null;
						}
					} catch (UnsupportedEncodingException e) {
						buildLog.println("An exception occurred while processing the buildComponents.xml file from a previous build. Details: "+e.getLocalizedMessage());
						return null;
					}
				}
			}
		}
		return null;
	}
}
