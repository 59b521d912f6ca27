/*
 * Converts build maps between IBuildMap objects and RDF/XML text, in both directions. Readers
 * parse with a namespace-aware DOM parser that has external entities, DTDs and XInclude turned
 * off. They take the top rdf:Description of the first rdf:RDF element and fill the map's build
 * fields and its input, output, parser-output and log sets, with an IBuildMap.XmlType choosing
 * which sections to read. Writers build a DOM tree for one XmlType through createBuildMapDoc and
 * the add*Attributes and get*Element helpers, and transform serializes it as indented UTF-8. A
 * FULL document links its sections by rdf:nodeID, while a BUILD document points to separate
 * section documents by rdf:resource URIs.
 */
package com.ibm.team.enterprise.internal.buildmap.common.util;

import com.ibm.team.enterprise.internal.buildmap.common.IBuild;
import com.ibm.team.enterprise.internal.buildmap.common.IBuildArtifact;
import com.ibm.team.enterprise.internal.buildmap.common.IBuildFile;
import com.ibm.team.enterprise.internal.buildmap.common.IBuildMap;
import com.ibm.team.enterprise.internal.buildmap.common.IInput;
import com.ibm.team.enterprise.internal.buildmap.common.IOutput;
import com.ibm.team.enterprise.internal.buildmap.common.impl.BuildFile;
import com.ibm.team.enterprise.internal.buildmap.common.impl.BuildMap;
import com.ibm.team.enterprise.internal.buildmap.common.impl.Input;
import com.ibm.team.enterprise.internal.buildmap.common.impl.Output;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.XMLConstants;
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

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Holds only static members; the private constructor below keeps it from being instantiated, so
 * every method is called through the class name.
 */
public final class BuildMapUtil {
	/**
	 * Namespace URIs and prefixes for each section of a build map. Giving each section its own
	 * namespace lets the same local names, such as file, type or timestamp, appear in inputs,
	 * outputs, parser outputs and build logs without clashing. The readers select elements by
	 * namespace plus local name, so changing a URI here stops documents written with the old URI
	 * from being read.
	 */
	public static final Namespace BUILDMAP_NAMESPACE = new Namespace("http://www.ibm.com/team/enterprise/build/buildmap/1.0/", "buildmap");
	public static final Namespace INPUTS_NAMESPACE = new Namespace("http://www.ibm.com/team/enterprise/build/buildmap/inputs/1.0/", "inputs");
	public static final Namespace OUTPUTS_NAMESPACE = new Namespace("http://www.ibm.com/team/enterprise/build/buildmap/outputs/1.0/", "outputs");
	public static final Namespace PARSER_OUTPUTS_NAMESPACE = new Namespace("http://www.ibm.com/team/enterprise/build/buildmap/parserOutputs/1.0/", "parserOutputs");
	public static final Namespace BUILD_LOGS_NAMESPACE = new Namespace("http://www.ibm.com/team/enterprise/build/buildmap/buildLogs/1.0/", "buildLogs");
	/**
	 * The standard RDF syntax namespace, used for rdf:RDF, rdf:Description and the about, nodeID,
	 * resource and parseType attributes that structure every document.
	 */
	public static final Namespace RDF_NAMESPACE = new Namespace("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "rdf");

	/**
	 * Used as the nodeID key when readRDF looks for the top description, and as the value given to
	 * the parser's external-access properties.
	 */
	private static final String ZERO_LENGTH_STRING = ""; //$NON-NLS-1$
	/**
	 * Matches an identifier of 23 characters: an underscore, 21 word or hyphen characters, and a
	 * last character that must be one of A, Q, g or w. An identifier of any other shape makes
	 * URL_PATTERN fail, and parseUri then leaves the map untouched.
	 */
	private static final String UUID_PATTERN_STRING = "_[\\w-]{21}[AQgw]"; //$NON-NLS-1$
	/**
	 * Matches a whole map URI that holds the buildable file id followed directly by the build
	 * definition id, and captures them as groups 1 and 2. The leading and trailing wildcards allow
	 * a repository prefix before the slug and flag suffixes such as _personalBuild=true after it.
	 * For a URI ending in _buildableFileUUID=X_buildDefinitionUUID=Y, with X and Y shaped as
	 * above, group 1 is X and group 2 is Y.
	 */
	private static final String URL_PATTERN_STRING = ".*_buildableFileUUID=(" //$NON-NLS-1$
		+ UUID_PATTERN_STRING + ")_buildDefinitionUUID=(" + UUID_PATTERN_STRING //$NON-NLS-1$
		+ ").*"; //$NON-NLS-1$
	/**
	 * Compiled once and shared. Pattern is immutable, and parseUri creates a fresh Matcher for
	 * each call.
	 */
	private static final Pattern URL_PATTERN = Pattern.compile(URL_PATTERN_STRING);
	/**
	 * Processing-instruction target and data. createBuildMapDoc places them before the root of
	 * FULL documents only, pointing XML viewers at the buildmap2.xsl stylesheet.
	 */
	private static final String XML_STYLESHEET = "xml-stylesheet"; //$NON-NLS-1$
	private static final String TYPE_TEXT_XSL_HREF_BUILDMAP_XSL = "type=\"text/xsl\" href=\"buildmap2.xsl\""; //$NON-NLS-1$
	/**
	 * Appended by getBuildMapURIRoot when the repository location does not already end with it.
	 */
	private static final char SLASH_CHAR = '/';
	/**
	 * Joins the xmlns prefix to a section prefix when createBuildMapDoc builds qualified names
	 * such as xmlns:rdf.
	 */
	private static final String COLON = ":"; //$NON-NLS-1$	
	
	/**
	 * rdf:nodeID values used in FULL documents. A section reference element inside the top
	 * description and the separate rdf:Description that holds that section's files carry the same
	 * value, and this shared value is how getRDFDescription pairs them on reading.
	 */
	private static final String INPUTS_NODE = "inputs"; //$NON-NLS-1$
	private static final String OUTPUTS_NODE = "outputs"; //$NON-NLS-1$
	private static final String PARSER_OUTPUTS_NODE = "parserOutputs"; //$NON-NLS-1$
	private static final String BUILD_LOGS_NODE = "buildLogs"; //$NON-NLS-1$

	/**
	 * The reserved namespace for xmlns declarations. DOM requires it when namespace declaration
	 * attributes are created with createAttributeNS, and raises a namespace error for any other
	 * URI.
	 */
	private static final Namespace XMLNS_NAMESPACE = new Namespace("http://www.w3.org/2000/xmlns/", "xmlns"); //$NON-NLS-1$ //$NON-NLS-2$ 
	
	/**
	 * RDF element and attribute tags. RDF_NODEID_TAG links a section reference to its description
	 * inside a FULL document, while RDF_RESOURCE_TAG links a BUILD document to the split section
	 * documents by URI.
	 */
	private static final TagWithNS RDF_RDF_TAG = new TagWithNS(RDF_NAMESPACE, "RDF"); //$NON-NLS-1$
	private static final TagWithNS RDF_DESCRIPTION_TAG = new TagWithNS(RDF_NAMESPACE, "Description"); //$NON-NLS-1$
	private static final TagWithNS RDF_ABOUT_TAG = new TagWithNS(RDF_NAMESPACE, "about"); //$NON-NLS-1$
	private static final TagWithNS RDF_PARSETYPE_TAG = new TagWithNS(RDF_NAMESPACE, "parseType"); //$NON-NLS-1$
	private static final TagWithNS RDF_NODEID_TAG = new TagWithNS(RDF_NAMESPACE, "nodeID"); //$NON-NLS-1$
	private static final TagWithNS RDF_RESOURCE_TAG = new TagWithNS(RDF_NAMESPACE, "resource"); //$NON-NLS-1$
	
	/**
	 * Datatype URIs handed to getPropertyElementNS by every property writer; XSD_LONG_TYPE is
	 * passed only for timestamps.
	 */
	private static final String XSD_STRING_TYPE = "http://www.w3.org/2001/XMLSchema#string"; //$NON-NLS-1$
	private static final String XSD_LONG_TYPE = "http://www.w3.org/2001/XMLSchema#long"; //$NON-NLS-1$

	/**
	 * Value of rdf:parseType on file and workItems elements, marking their child elements as
	 * properties of one unnamed resource.
	 */
	private static final String RESOURCE = "Resource"; //$NON-NLS-1$
	
	/**
	 * Properties of the build itself, read by readBuild and written by addBuildAttributes. Some
	 * XML local names differ from the constant names: BUILDMAP_LOAD_DIRECTORY_TAG is
	 * fetchDestination and BUILDMAP_SOURCE_BUILD_MAP_SLUG_TAG is promotedSourceBuildMapSlug, and
	 * documents carry the string values. The inputs, outputs and parserOutputs tags mark section
	 * references, and the revision tags are written only in BUILD documents when a revision id is
	 * supplied.
	 */
	private static final TagWithNS BUILDMAP_BUILD_DEFINITION_UUID_TAG = new TagWithNS(BUILDMAP_NAMESPACE, "buildDefinitionUUID"); //$NON-NLS-1$
	private static final TagWithNS BUILDMAP_INPUTS_TAG = new TagWithNS(BUILDMAP_NAMESPACE, "inputs"); //$NON-NLS-1$
	private static final TagWithNS BUILDMAP_INPUTS_REVISION_TAG = new TagWithNS(BUILDMAP_NAMESPACE, "inputsRevision"); //$NON-NLS-1$
	private static final TagWithNS BUILDMAP_OUTPUTS_TAG = new TagWithNS(BUILDMAP_NAMESPACE, "outputs"); //$NON-NLS-1$
	private static final TagWithNS BUILDMAP_OUTPUTS_REVISION_TAG = new TagWithNS(BUILDMAP_NAMESPACE, "outputsRevision"); //$NON-NLS-1$
	private static final TagWithNS BUILDMAP_PARSER_OUTPUTS_TAG = new TagWithNS(BUILDMAP_NAMESPACE, PARSER_OUTPUTS_NODE); //$NON-NLS-1$
	private static final TagWithNS BUILDMAP_PARSER_OUTPUTS_REVISION_TAG = new TagWithNS(BUILDMAP_NAMESPACE, "parserOutputsRevision"); //$NON-NLS-1$
	private static final TagWithNS BUILDMAP_BUILD_LOGS_TAG = new TagWithNS(BUILDMAP_NAMESPACE, BUILD_LOGS_NODE); //$NON-NLS-1$
	private static final TagWithNS BUILDMAP_BUILD_RESULT_UUID_TAG = new TagWithNS(BUILDMAP_NAMESPACE, "buildResultUUID"); //$NON-NLS-1$
	private static final TagWithNS BUILDMAP_BUILD_LABEL_TAG = new TagWithNS(BUILDMAP_NAMESPACE, "buildLabel"); //$NON-NLS-1$
	private static final TagWithNS BUILDMAP_WORKSPACE_UUID_TAG = new TagWithNS(BUILDMAP_NAMESPACE, "workspaceUUID"); //$NON-NLS-1$
	private static final TagWithNS BUILDMAP_SNAPSHOT_TAG = new TagWithNS(BUILDMAP_NAMESPACE, "snapshot"); //$NON-NLS-1$
	private static final TagWithNS BUILDMAP_RESOURCE_PREFIX_TAG = new TagWithNS(BUILDMAP_NAMESPACE, "resourcePrefix"); //$NON-NLS-1$
	private static final TagWithNS BUILDMAP_DATASET_PREFIX_TAG = new TagWithNS(BUILDMAP_NAMESPACE, "datasetPrefix"); //$NON-NLS-1$
	private static final TagWithNS BUILDMAP_LOAD_DIRECTORY_TAG = new TagWithNS(BUILDMAP_NAMESPACE, "fetchDestination"); //$NON-NLS-1$
	private static final TagWithNS BUILDMAP_SOURCE_BUILD_MAP_SLUG_TAG = new TagWithNS(BUILDMAP_NAMESPACE, "promotedSourceBuildMapSlug"); //$NON-NLS-1$
	private static final TagWithNS BUILDMAP_PROMOTION_RESULT_UUID_TAG = new TagWithNS(BUILDMAP_NAMESPACE, "promotionResultUUID"); //$NON-NLS-1$
	private static final TagWithNS BUILDMAP_BUILDABLEFILE_UUID_TAG = new TagWithNS(BUILDMAP_NAMESPACE, "buildableFileUUID"); //$NON-NLS-1$
	private static final TagWithNS BUILDMAP_WORK_ITEMS_TAG = new TagWithNS(BUILDMAP_NAMESPACE, "workItems"); //$NON-NLS-1$
	private static final TagWithNS BUILDMAP_WORK_ITEM_TAG = new TagWithNS(BUILDMAP_NAMESPACE, "workItem"); //$NON-NLS-1$
	private static final TagWithNS BUILDMAP_LANGUAGE_DEFINITION_UUID_TAG = new TagWithNS(BUILDMAP_NAMESPACE, "languageDefinitionUuid"); //$NON-NLS-1$
	private static final TagWithNS BUILDMAP_LANGUAGE_DEFINITION_STATE_ID_TAG = new TagWithNS(BUILDMAP_NAMESPACE, "languageDefinitionStateId"); //$NON-NLS-1$
	private static final TagWithNS BUILDMAP_LANGUAGE_DEFINITION_NAME_TAG = new TagWithNS(BUILDMAP_NAMESPACE, "languageDefinitionName"); //$NON-NLS-1$
	
	/**
	 * Per-file property tags of the inputs section, read by readInputsFile and chosen by the
	 * get*Element helpers when the file type is INPUTS. INPUTS_FILE_CHANGED_TAG is written only by
	 * getFileChangeElement, and INPUTS_RESOLVED_TO_TAG exists only in this namespace.
	 */
	private static final TagWithNS INPUTS_FILE_TAG = new TagWithNS(INPUTS_NAMESPACE, "file"); //$NON-NLS-1$
	private static final TagWithNS INPUTS_FILE_CHANGED_TAG = new TagWithNS(INPUTS_NAMESPACE, "changed"); //$NON-NLS-1$
	private static final TagWithNS INPUTS_TYPE_TAG = new TagWithNS(INPUTS_NAMESPACE, "type"); //$NON-NLS-1$
	private static final TagWithNS INPUTS_MEMBER_NAME_TAG = new TagWithNS(INPUTS_NAMESPACE, "memberName"); //$NON-NLS-1$
	private static final TagWithNS INPUTS_MODULE_NAME_TAG = new TagWithNS(INPUTS_NAMESPACE, "module"); //$NON-NLS-1$
	private static final TagWithNS INPUTS_SERVICE_PROGRAM_NAME_TAG = new TagWithNS(INPUTS_NAMESPACE, "serviceProgram"); //$NON-NLS-1$
	private static final TagWithNS INPUTS_COMPONENT_NAME_TAG = new TagWithNS(INPUTS_NAMESPACE, "componentName"); //$NON-NLS-1$
	private static final TagWithNS INPUTS_COMPONENT_UUID_TAG = new TagWithNS(INPUTS_NAMESPACE, "componentUUID"); //$NON-NLS-1$
	private static final TagWithNS INPUTS_PROJECT_NAME_TAG = new TagWithNS(INPUTS_NAMESPACE, "projectName"); //$NON-NLS-1$
	private static final TagWithNS INPUTS_PATH_NAME_TAG = new TagWithNS(INPUTS_NAMESPACE, "pathName"); //$NON-NLS-1$
	private static final TagWithNS INPUTS_TIMESTAMP_TAG = new TagWithNS(INPUTS_NAMESPACE, "timestamp"); //$NON-NLS-1$
	private static final TagWithNS INPUTS_UUID_TAG = new TagWithNS(INPUTS_NAMESPACE, "uuid"); //$NON-NLS-1$
	private static final TagWithNS INPUTS_STATE_UUID_TAG = new TagWithNS(INPUTS_NAMESPACE, "stateUuid"); //$NON-NLS-1$
	private static final TagWithNS INPUTS_RESOURCE_DEFINITION_ID_TAG = new TagWithNS(INPUTS_NAMESPACE, "resourceDefinitionID"); //$NON-NLS-1$
	private static final TagWithNS INPUTS_RESOURCE_DEFINITION_STATE_ID_TAG = new TagWithNS(INPUTS_NAMESPACE, "resourceDefinitionStateID"); //$NON-NLS-1$
	private static final TagWithNS INPUTS_BUILD_FILE_TAG = new TagWithNS(INPUTS_NAMESPACE, "buildFile"); //$NON-NLS-1$
	private static final TagWithNS INPUTS_BUILD_PATH_TAG = new TagWithNS(INPUTS_NAMESPACE, "buildPath"); //$NON-NLS-1$
	private static final TagWithNS INPUTS_PROMOTION_BUILD_PATH_TAG = new TagWithNS(INPUTS_NAMESPACE, "promotionBuildPath"); //$NON-NLS-1$
	private static final TagWithNS INPUTS_INPUT_TYPE_TAG = new TagWithNS(INPUTS_NAMESPACE, "inputType"); //$NON-NLS-1$
	private static final TagWithNS INPUTS_SCM_LOCATION_TAG = new TagWithNS(INPUTS_NAMESPACE, "scmLocation"); //$NON-NLS-1$
	private static final TagWithNS INPUTS_OUTPUT_TYPE_TAG = new TagWithNS(INPUTS_NAMESPACE, "outputType"); //$NON-NLS-1$
	private static final TagWithNS INPUTS_SEQUENTIAL_TAG = new TagWithNS(INPUTS_NAMESPACE, "sequential"); //$NON-NLS-1$
	private static final TagWithNS INPUTS_DEPLOYTYPE_TAG = new TagWithNS(INPUTS_NAMESPACE, "deployType"); //$NON-NLS-1$
	private static final TagWithNS INPUTS_HFS_TAG = new TagWithNS(INPUTS_NAMESPACE, "hfs"); //$NON-NLS-1$
	private static final TagWithNS INPUTS_RESOLVED_TO_TAG = new TagWithNS(INPUTS_NAMESPACE, "resolvedTo"); //$NON-NLS-1$

	/**
	 * Per-file property tags of the outputs section. OUTPUTS_USEDASINPUT_TAG and OUTPUTS_HFS_TAG
	 * also serve other sections: getUsedAsInputElement falls back to the first for inputs and
	 * parser outputs, and getFileHFSElement uses the second for every type except INPUTS.
	 */
	private static final TagWithNS OUTPUTS_FILE_TAG = new TagWithNS(OUTPUTS_NAMESPACE, "file"); //$NON-NLS-1$
	private static final TagWithNS OUTPUTS_TYPE_TAG = new TagWithNS(OUTPUTS_NAMESPACE, "type"); //$NON-NLS-1$
	private static final TagWithNS OUTPUTS_MEMBER_NAME_TAG = new TagWithNS(OUTPUTS_NAMESPACE, "memberName"); //$NON-NLS-1$
	private static final TagWithNS OUTPUTS_MODULE_NAME_TAG = new TagWithNS(OUTPUTS_NAMESPACE, "module"); //$NON-NLS-1$
	private static final TagWithNS OUTPUTS_SERVICE_PROGRAM_NAME_TAG = new TagWithNS(OUTPUTS_NAMESPACE, "serviceProgram"); //$NON-NLS-1$
	private static final TagWithNS OUTPUTS_COMPONENT_NAME_TAG = new TagWithNS(OUTPUTS_NAMESPACE, "componentName"); //$NON-NLS-1$
	private static final TagWithNS OUTPUTS_COMPONENT_UUID_TAG = new TagWithNS(OUTPUTS_NAMESPACE, "componentUUID"); //$NON-NLS-1$
	private static final TagWithNS OUTPUTS_PROJECT_NAME_TAG = new TagWithNS(OUTPUTS_NAMESPACE, "projectName"); //$NON-NLS-1$
	private static final TagWithNS OUTPUTS_PATH_NAME_TAG = new TagWithNS(OUTPUTS_NAMESPACE, "pathName"); //$NON-NLS-1$
	private static final TagWithNS OUTPUTS_TIMESTAMP_TAG = new TagWithNS(OUTPUTS_NAMESPACE, "timestamp"); //$NON-NLS-1$
	private static final TagWithNS OUTPUTS_UUID_TAG = new TagWithNS(OUTPUTS_NAMESPACE, "uuid"); //$NON-NLS-1$
	private static final TagWithNS OUTPUTS_STATE_UUID_TAG = new TagWithNS(OUTPUTS_NAMESPACE, "stateUuid"); //$NON-NLS-1$
	private static final TagWithNS OUTPUTS_RESOURCE_DEFINITION_ID_TAG = new TagWithNS(OUTPUTS_NAMESPACE, "resourceDefinitionID"); //$NON-NLS-1$
	private static final TagWithNS OUTPUTS_RESOURCE_DEFINITION_STATE_ID_TAG = new TagWithNS(OUTPUTS_NAMESPACE, "resourceDefinitionStateID"); //$NON-NLS-1$
	private static final TagWithNS OUTPUTS_BUILD_FILE_TAG = new TagWithNS(OUTPUTS_NAMESPACE, "buildFile"); //$NON-NLS-1$
	private static final TagWithNS OUTPUTS_BUILD_PATH_TAG = new TagWithNS(OUTPUTS_NAMESPACE, "buildPath"); //$NON-NLS-1$
	private static final TagWithNS OUTPUTS_PROMOTION_BUILD_PATH_TAG = new TagWithNS(OUTPUTS_NAMESPACE, "promotionBuildPath"); //$NON-NLS-1$
	private static final TagWithNS OUTPUTS_OUTPUT_TYPE_TAG = new TagWithNS(OUTPUTS_NAMESPACE, "outputType"); //$NON-NLS-1$
	private static final TagWithNS OUTPUTS_SCM_LOCATION_TAG = new TagWithNS(OUTPUTS_NAMESPACE, "scmLocation"); //$NON-NLS-1$
	private static final TagWithNS OUTPUTS_INPUT_TYPE_TAG = new TagWithNS(OUTPUTS_NAMESPACE, "inputType"); //$NON-NLS-1$
	private static final TagWithNS OUTPUTS_SEQUENTIAL_TAG = new TagWithNS(OUTPUTS_NAMESPACE, "sequential"); //$NON-NLS-1$
	private static final TagWithNS OUTPUTS_DEPLOYTYPE_TAG = new TagWithNS(OUTPUTS_NAMESPACE, "deployType"); //$NON-NLS-1$
	private static final TagWithNS OUTPUTS_USEDASINPUT_TAG = new TagWithNS(OUTPUTS_NAMESPACE, "usedAsInput"); //$NON-NLS-1$
	private static final TagWithNS OUTPUTS_HFS_TAG = new TagWithNS(OUTPUTS_NAMESPACE, "hfs"); //$NON-NLS-1$

	/**
	 * Per-file property tags of the parser outputs section. The get*Element helpers use them in
	 * their default branch, so build log properties that have no log-specific tag, such as type or
	 * member name, are written with these tags.
	 */
	private static final TagWithNS PARSER_OUTPUTS_FILE_TAG = new TagWithNS(PARSER_OUTPUTS_NAMESPACE, "file"); //$NON-NLS-1$
	private static final TagWithNS PARSER_OUTPUTS_TYPE_TAG = new TagWithNS(PARSER_OUTPUTS_NAMESPACE, "type"); //$NON-NLS-1$
	private static final TagWithNS PARSER_OUTPUTS_RESOURCE_NAME_TAG = new TagWithNS(PARSER_OUTPUTS_NAMESPACE, "resourceName"); //$NON-NLS-1$
	private static final TagWithNS PARSER_OUTPUTS_MEMBER_NAME_TAG = new TagWithNS(PARSER_OUTPUTS_NAMESPACE, "memberName"); //$NON-NLS-1$
	private static final TagWithNS PARSER_OUTPUTS_MODULE_NAME_TAG = new TagWithNS(PARSER_OUTPUTS_NAMESPACE, "module"); //$NON-NLS-1$
	private static final TagWithNS PARSER_OUTPUTS_SERVICE_PROGRAM_NAME_TAG = new TagWithNS(PARSER_OUTPUTS_NAMESPACE, "serviceProgram"); //$NON-NLS-1$
	private static final TagWithNS PARSER_OUTPUTS_COMPONENT_NAME_TAG = new TagWithNS(PARSER_OUTPUTS_NAMESPACE, "componentName"); //$NON-NLS-1$
	private static final TagWithNS PARSER_OUTPUTS_COMPONENT_UUID_TAG = new TagWithNS(PARSER_OUTPUTS_NAMESPACE, "componentUUID"); //$NON-NLS-1$
	private static final TagWithNS PARSER_OUTPUTS_PROJECT_NAME_TAG = new TagWithNS(PARSER_OUTPUTS_NAMESPACE, "projectName"); //$NON-NLS-1$
	private static final TagWithNS PARSER_OUTPUTS_PATH_NAME_TAG = new TagWithNS(PARSER_OUTPUTS_NAMESPACE, "pathName"); //$NON-NLS-1$
	private static final TagWithNS PARSER_OUTPUTS_TIMESTAMP_TAG = new TagWithNS(PARSER_OUTPUTS_NAMESPACE, "timestamp"); //$NON-NLS-1$
	private static final TagWithNS PARSER_OUTPUTS_UUID_TAG = new TagWithNS(PARSER_OUTPUTS_NAMESPACE, "uuid"); //$NON-NLS-1$
	private static final TagWithNS PARSER_OUTPUTS_STATE_UUID_TAG = new TagWithNS(PARSER_OUTPUTS_NAMESPACE, "stateUuid"); //$NON-NLS-1$
	private static final TagWithNS PARSER_OUTPUTS_BUILD_FILE_TAG = new TagWithNS(PARSER_OUTPUTS_NAMESPACE, "buildFile"); //$NON-NLS-1$
	private static final TagWithNS PARSER_OUTPUTS_BUILD_PATH_TAG = new TagWithNS(PARSER_OUTPUTS_NAMESPACE, "buildPath"); //$NON-NLS-1$
	private static final TagWithNS PARSER_OUTPUTS_PROMOTION_BUILD_PATH_TAG = new TagWithNS(PARSER_OUTPUTS_NAMESPACE, "promotionBuildPath"); //$NON-NLS-1$
	private static final TagWithNS PARSER_OUTPUTS_RESOURCE_DEFINITION_ID_TAG = new TagWithNS(PARSER_OUTPUTS_NAMESPACE, "resourceDefinitionID"); //$NON-NLS-1$
	private static final TagWithNS PARSER_OUTPUTS_OUTPUT_TYPE_TAG = new TagWithNS(PARSER_OUTPUTS_NAMESPACE, "outputType"); //$NON-NLS-1$
	private static final TagWithNS PARSER_OUTPUTS_SCM_LOCATION_TAG = new TagWithNS(PARSER_OUTPUTS_NAMESPACE, "scmLocation"); //$NON-NLS-1$
	private static final TagWithNS PARSER_OUTPUTS_INPUT_TYPE_TAG = new TagWithNS(PARSER_OUTPUTS_NAMESPACE, "inputType"); //$NON-NLS-1$
	private static final TagWithNS PARSER_OUTPUTS_RESOURCE_DEFINITION_STATE_ID_TAG = new TagWithNS(PARSER_OUTPUTS_NAMESPACE, "resourceDefinitionStateID"); //$NON-NLS-1$
	private static final TagWithNS PARSER_OUTPUTS_SEQUENTIAL_TAG = new TagWithNS(PARSER_OUTPUTS_NAMESPACE, "sequential"); //$NON-NLS-1$
	private static final TagWithNS PARSER_OUTPUTS_DEPLOYTYPE_TAG = new TagWithNS(PARSER_OUTPUTS_NAMESPACE, "deployType"); //$NON-NLS-1$

	/**
	 * Build log tags, whose names differ from the IBuildFile fields they carry. logFile and
	 * logPath hold buildFile and buildPath, hostName holds resourceName, translatorID and
	 * translatorStateID hold the data set definition UUID and state UUID, ddIndex holds inputType,
	 * and compacted holds usedAsInput. readBuildLogsFile and the writers apply the same pairing,
	 * so both sides must change together.
	 */
	private static final TagWithNS BUILD_LOGS_FILE_TAG = new TagWithNS(BUILD_LOGS_NAMESPACE, "file"); //$NON-NLS-1$
	private static final TagWithNS BUILD_LOGS_LOG_FILE_TAG = new TagWithNS(BUILD_LOGS_NAMESPACE, "logFile"); //$NON-NLS-1$
	private static final TagWithNS BUILD_LOGS_LOG_PATH_TAG = new TagWithNS(BUILD_LOGS_NAMESPACE, "logPath"); //$NON-NLS-1$
	private static final TagWithNS BUILD_LOGS_HOST_NAME_TAG = new TagWithNS(BUILD_LOGS_NAMESPACE, "hostName"); //$NON-NLS-1$
	private static final TagWithNS BUILD_LOGS_OUTPUT_TYPE_TAG = new TagWithNS(BUILD_LOGS_NAMESPACE, "outputType"); //$NON-NLS-1$
	private static final TagWithNS BUILD_LOGS_RESOURCE_DEFINITION_ID_TAG = new TagWithNS(BUILD_LOGS_NAMESPACE, "resourceDefinitionID"); //$NON-NLS-1$
	private static final TagWithNS BUILD_LOGS_RESOURCE_DEFINITION_STATE_ID_TAG = new TagWithNS(BUILD_LOGS_NAMESPACE, "resourceDefinitionStateID"); //$NON-NLS-1$
	private static final TagWithNS BUILD_LOGS_TRANSLATOR_ID_TAG = new TagWithNS(BUILD_LOGS_NAMESPACE, "translatorID"); //$NON-NLS-1$
	private static final TagWithNS BUILD_LOGS_TRANSLATOR_STATE_ID_TAG = new TagWithNS(BUILD_LOGS_NAMESPACE, "translatorStateID"); //$NON-NLS-1$
	private static final TagWithNS BUILD_LOGS_DD_INDEX_TAG = new TagWithNS(BUILD_LOGS_NAMESPACE, "ddIndex"); //$NON-NLS-1$
	private static final TagWithNS BUILD_LOGS_TIMESTAMP_TAG = new TagWithNS(BUILD_LOGS_NAMESPACE, "timestamp"); //$NON-NLS-1$
	private static final TagWithNS BUILD_LOGS_COMPACTED_TAG = new TagWithNS(BUILD_LOGS_NAMESPACE, "compacted"); //$NON-NLS-1$
	private static final TagWithNS BUILD_LOGS_SEQUENTIAL_TAG = new TagWithNS(BUILD_LOGS_NAMESPACE, "sequential"); //$NON-NLS-1$
	
	/**
	 * Suffixes added to the map URI to form the rdf:about of a split section document and the
	 * rdf:resource a BUILD document uses to point at it; for a map URI U the inputs document is
	 * U_inputs.
	 */
	private static final String _INPUTS = "_inputs"; //$NON-NLS-1$
	private static final String _OUTPUTS = "_outputs"; //$NON-NLS-1$
	private static final String _PARSER_OUTPUTS = "_parserOutputs"; //$NON-NLS-1$
	private static final String _BUILD_LOGS = "_buildLogs"; //$NON-NLS-1$
	
	/**
	 * YES switches on transformer indentation; TRUE and FALSE are the texts written by
	 * getFileChangeElement.
	 */
	private static final String YES = "yes"; //$NON-NLS-1$
	private static final String TRUE = "true"; //$NON-NLS-1$
	private static final String FALSE = "false"; //$NON-NLS-1$

	/**
	 * Output property key that Xalan-based transformers read as the indent width, set here to
	 * THREE spaces. Because the key is namespace-qualified, JAXP lets a transformer that does not
	 * know it ignore it rather than reject it.
	 */
	private static final String INDENT_AMOUNT = "{http://xml.apache.org/xalan}indent-amount"; //$NON-NLS-1$
	private static final String THREE = "3"; //$NON-NLS-1$
	/**
	 * Marker searched for in revisionIDs values; the text after its last occurrence is taken as
	 * the revision id.
	 */
	private static final String REVISION_ID_PARAMETER = "?revision="; //$NON-NLS-1$
	
	/**
	 * Charset used to turn XML strings into parser input and to decode serializer output back into
	 * strings.
	 */
	private static final String UTF_8 = "UTF-8"; //$NON-NLS-1$
	/**
	 * Initial capacity of the serializer's output buffer; ByteArrayOutputStream grows beyond it as
	 * needed.
	 */
	private static final int DEFAULT_BUFFER_SIZE = 4096;
	
	/**
	 * Builds the slug that names a build map from its two identifiers, in the same form
	 * createBuildMapURI produces when no flag is set. For file id F and definition id D the result
	 * is _buildableFileUUID=F_buildDefinitionUUID=D; a null argument is appended as the text null.
	 * URL_PATTERN matches the result only when both ids have the UUID shape.
	 */
	public static String generateSlug(String buildableFileUuidValue, String buildDefinitionUuidValue) {

		StringBuffer slugBuffer = new StringBuffer("_buildableFileUUID="); //$NON-NLS-1$
		slugBuffer.append(buildableFileUuidValue) ;
		slugBuffer.append("_buildDefinitionUUID="); //$NON-NLS-1$
		slugBuffer.append(buildDefinitionUuidValue) ;
		return slugBuffer.toString();		
	}
	
	// Prevent instances
	private BuildMapUtil() {
	}

	/**
	 * Creates a DOM builder factory with external general and parameter entities, external DTD
	 * loading, external DTD and schema access, and XInclude processing all turned off. Each
	 * setting sits in its own try block, so a parser implementation that rejects one of them still
	 * receives the rest. Rejections are ignored, and the factory is returned with whatever
	 * settings it accepted. Callers then add secure processing and namespace awareness on top.
	 */
	private static DocumentBuilderFactory newParserFactory() {
		DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
		try {
			documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
		} catch (Exception ex) {
			// Do nothing
		}
		try {
			documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
		} catch (Exception ex) {
			// Do nothing
		}
		try {
			// This feature name belongs to the Apache Xerces parser and other parsers may reject
			// it, which is one reason each setting is tried separately.
			documentBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
		} catch (Exception ex) {
			// Do nothing
		}
		try {
			// These two are JAXP properties rather than features, so they go through setAttribute;
			// they restrict which protocols may fetch external DTDs and schemas.
			documentBuilderFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, ZERO_LENGTH_STRING);
		} catch (Exception ex) {
			// Do nothing
		}
		try {
			documentBuilderFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_SCHEMA, ZERO_LENGTH_STRING);
		} catch (Exception ex) {
			// Do nothing
		}
		try {
			// With XInclude off, xi:include elements stay ordinary elements instead of pulling
			// other documents into the tree.
			documentBuilderFactory.setXIncludeAware(false);
		} catch (Exception ex) {
			// Do nothing
		}
		return documentBuilderFactory;
	}

	/**
	 * Parses whatever document the URI names and reads it as a FULL build map.
	 */
	public static IBuildMap createBuildMapFromRDFXMLURI(String uri) throws SAXException, IOException, ParserConfigurationException {
		DocumentBuilderFactory documentBuilderFactory = newParserFactory();
		try {
		    // Secure processing is requested for each call on top of newParserFactory; as with the
		    // other settings, a parser that refuses it is used without it.
		    documentBuilderFactory.setFeature("http://javax.xml.XMLConstants/feature/secure-processing", true);
		}catch ( Exception ex ) {
			// Do nothing
		}
		// Namespace awareness is required because every lookup in this class uses
		// getElementsByTagNameNS. Without it, parsed elements would carry no namespace URI and
		// every lookup would find nothing.
		documentBuilderFactory.setNamespaceAware(true);
		Document document = documentBuilderFactory.newDocumentBuilder().parse(uri);
		IBuildMap buildMap = new BuildMap();
		if (buildMap.getBuildResultUUID() == null) return null;
		processDocument(buildMap, document, IBuildMap.XmlType.FULL);
		return buildMap;
	}
	
	/**
	 * Creates a BuildMap from an RDF/XML stream
	 * 
	 * @param xml - the xml stream 
	 * @return IBuildMap the buildmap
	 * @throws SAXException
	 * @throws IOException
	 * @throws ParserConfigurationException
	 */
	public static IBuildMap createBuildMapFromRDFXML(String xml) throws SAXException, IOException, ParserConfigurationException {
		// Same parser setup as the other readers. The string is encoded as UTF-8 bytes, which
		// matches the encoding getXmlString produces and declares, and the parser decodes the
		// bytes by the XML declaration.
		DocumentBuilderFactory documentBuilderFactory = newParserFactory();
		try {
		    documentBuilderFactory.setFeature("http://javax.xml.XMLConstants/feature/secure-processing", true);
		}catch ( Exception ex ) {
			// Do nothing
		}
		documentBuilderFactory.setNamespaceAware(true);
		Document document = documentBuilderFactory.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(UTF_8)));
		
		IBuildMap buildMap = new BuildMap();
		processDocument(buildMap, document, IBuildMap.XmlType.FULL);
		// After reading, null is returned instead of the map when it reports no build result UUID.
		if (buildMap.getBuildResultUUID() == null) return null;
		return buildMap;
	}

	/**
	 * Creates a BuildMap from an RDF/XML file
	 * 
	 * @param xml - the xml file
	 * @return IBuildMap the buildmap
	 * @throws IOException
	 * @throws SAXException
	 * @throws ParserConfigurationException
	 */
	public static IBuildMap createBuildMapFromRDFXML(File xml) throws IOException, SAXException, ParserConfigurationException {
		DocumentBuilderFactory documentBuilderFactory = newParserFactory();
		try {
		    documentBuilderFactory.setFeature("http://javax.xml.XMLConstants/feature/secure-processing", true);
		}catch ( Exception ex ) {
			// Do nothing
		}
		documentBuilderFactory.setNamespaceAware(true);
		// Parses the file directly; the parser takes the encoding from the file's XML declaration.
		Document document = documentBuilderFactory.newDocumentBuilder().parse(xml);
		IBuildMap buildMap = new BuildMap();
		processDocument(buildMap, document, IBuildMap.XmlType.FULL);
		if (buildMap.getBuildResultUUID() == null) return null;
		return buildMap;
	}
	
	/**
	 * Reads only the build properties of a BUILD document, such as one written by
	 * getBuildXmlString. Unlike the FULL readers, it returns the map even when no build result
	 * UUID was read. Section references in the document leave marker entries in the map through
	 * readBuild rather than real files.
	 */
	public static IBuildMap createBuildMapBuildFromRDFXML(String xml) throws SAXException, IOException, ParserConfigurationException {
		DocumentBuilderFactory documentBuilderFactory = newParserFactory();
		try {
		    documentBuilderFactory.setFeature("http://javax.xml.XMLConstants/feature/secure-processing", true);
		}catch ( Exception ex ) {
			// Do nothing
		}
		documentBuilderFactory.setNamespaceAware(true);
		// The same UTF-8 encoding step as the other string readers, so strings from the matching
		// writer parse byte for byte.
		Document document = documentBuilderFactory.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(UTF_8)));
		IBuildMap buildMap = new BuildMap();
		processDocument(buildMap, document, IBuildMap.XmlType.BUILD);
		return buildMap;
	}
	
	/**
	 * Reads an INPUTS document, such as one from getInputsXmlString, into a scratch map and
	 * returns that map's input set. The file elements are read straight from the top description,
	 * with no rdf:nodeID indirection.
	 */
	public static Set<IInput> createBuildMapInputsFromRDFXML(String xml) throws SAXException, IOException, ParserConfigurationException {
		DocumentBuilderFactory documentBuilderFactory = newParserFactory();
		try {
		    documentBuilderFactory.setFeature("http://javax.xml.XMLConstants/feature/secure-processing", true);
		}catch ( Exception ex ) {
			// Do nothing
		}
		documentBuilderFactory.setNamespaceAware(true);
		Document document = documentBuilderFactory.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(UTF_8)));
		IBuildMap buildMap = new BuildMap();
		processDocument(buildMap, document, IBuildMap.XmlType.INPUTS);
		return buildMap.getInputs();
	}
	
	/**
	 * Reads an OUTPUTS document into a scratch map and returns its output set, filled by
	 * readOutputs(Element, IBuildMap).
	 */
	public static Set<IOutput> createBuildMapOutputsFromRDFXML(String xml) throws SAXException, IOException, ParserConfigurationException {
		DocumentBuilderFactory documentBuilderFactory = newParserFactory();
		try {
		    documentBuilderFactory.setFeature("http://javax.xml.XMLConstants/feature/secure-processing", true);
		}catch ( Exception ex ) {
			// Do nothing
		}
		documentBuilderFactory.setNamespaceAware(true);
		Document document = documentBuilderFactory.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(UTF_8)));
		IBuildMap buildMap = new BuildMap();
		processDocument(buildMap, document, IBuildMap.XmlType.OUTPUTS);		
		return buildMap.getOutputs();
	}
	
	/**
	 * Reads a PARSER_OUTPUTS document and returns the map's parser outputs. This is the HashSet of
	 * build files made by readParserOutputs when at least one file element exists; otherwise it is
	 * whatever value a fresh map holds. The return type is Object because IBuildMap stores parser
	 * outputs that way.
	 */
	public static Object createBuildMapParserOutputsFromRDFXML(String xml) throws SAXException, IOException, ParserConfigurationException {
		DocumentBuilderFactory documentBuilderFactory = newParserFactory();
		try {
		    documentBuilderFactory.setFeature("http://javax.xml.XMLConstants/feature/secure-processing", true);
		}catch ( Exception ex ) {
			// Do nothing
		}
		documentBuilderFactory.setNamespaceAware(true);
		Document document = documentBuilderFactory.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(UTF_8)));
		IBuildMap buildMap = new BuildMap();
		processDocument(buildMap, document, IBuildMap.XmlType.PARSER_OUTPUTS);
		return buildMap.getParserOutputs();
	}
	
	/**
	 * Legacy method to build a buildmap URI
	 * 
	 * @param repositoryLocation    - not used
	 * @param buildableFileUUID	    - the buildable file uuid
	 * @param buildDefinitionUUID   - the build definition uuid
	 * @param personalBuild         - is this a personal build
	 * @param rebuild               - is this a rebuild
	 * @param temporaryForPromotion - is this a temporary build map for promotion
	 * 
	 * @return buildmap uri
	 * 
	 * @throws Exception
	 */
	public static String createBuildMapURI(String repositoryLocation, String buildableFileUUID, 
			String buildDefinitionUUID, boolean personalBuild, boolean rebuild, boolean temporaryForPromotion) throws Exception {
		// Ignores repositoryLocation and delegates to the five-argument form, so the result never
		// contains a repository prefix.
		return createBuildMapURI(buildableFileUUID, buildDefinitionUUID, personalBuild, rebuild, temporaryForPromotion);
	}
	
	/**
	 * Legacy method to build a buildmap URI
	 * 
	 * @return buildmap uri
	 * 
	 * @throws Exception
	 */
	public static String createBuildMapURI(String buildableFileUUID, 
			String buildDefinitionUUID, boolean personalBuild, boolean rebuild, boolean temporaryForPromotion) throws Exception {
		// Builds the map slug plus flag suffixes, appending each flag only when it is true. For
		// ids F and D with personalBuild true, rebuild false and temporaryForPromotion true, the
		// result is
		// _buildableFileUUID=F_buildDefinitionUUID=D_personalBuild=true_temporaryForPromotion=true.
		// parseUri later recovers the flags by looking for these suffix names.
		StringBuffer buildMapURI = new StringBuffer();
		
		// build the unique buildMapName 
		if (buildableFileUUID != null && buildDefinitionUUID != null) {
			buildMapURI.append("_buildableFileUUID=" + buildableFileUUID); //$NON-NLS-1$
			buildMapURI.append("_buildDefinitionUUID=" + buildDefinitionUUID); //$NON-NLS-1$
			if (personalBuild) {
				buildMapURI.append("_personalBuild=" + personalBuild); //$NON-NLS-1$
			}
			if (rebuild) {
				buildMapURI.append("_rebuild=" + rebuild); //$NON-NLS-1$
			}					
			if (temporaryForPromotion) {
				buildMapURI.append("_temporaryForPromotion=" + temporaryForPromotion); //$NON-NLS-1$
			}					
		}
		
		return buildMapURI.toString();	
	}

	/**
	 * Builds the base URI under which build maps are kept: the repository location, a slash if it
	 * does not already end with one, then enterprise_buildmap/. For repo the result is
	 * repo/enterprise_buildmap/, and repo/ gives the same. A null location gives an empty result.
	 */
	public static String getBuildMapURIRoot(String repositoryLocation) {
		StringBuffer buildMapURI = new StringBuffer();

		// build the root buildMapURI 
		if (repositoryLocation != null) {
			buildMapURI.append(repositoryLocation);
			if (buildMapURI.charAt(buildMapURI.length()-1) != SLASH_CHAR) {
				buildMapURI.append(SLASH_CHAR);
			}

			buildMapURI.append("enterprise_buildmap"); //$NON-NLS-1$
			buildMapURI.append(SLASH_CHAR);			
			
		}
		
		return buildMapURI.toString();	
	}

	/**
	 * Only the first rdf:RDF element in document order is read; a document without one leaves the
	 * map as it was.
	 */
	private static void processDocument(IBuildMap buildMap, Document document, IBuildMap.XmlType xmlType) {
		NodeList rdfElements = document.getElementsByTagNameNS(RDF_RDF_TAG.getNamespace(), RDF_RDF_TAG.getTagName());
		if (rdfElements.getLength() > 0) {
			readRDF(rdfElements.item(0), buildMap, xmlType);
		}
	}	
	
	/**
	 * Returns the first rdf:Description anywhere below parentElement, in document order, whose
	 * rdf:nodeID value equals nodeId, or null when none matches. Readers pass the whole rdf:RDF
	 * element, so a description is found wherever it sits, and a nodeId shared by two descriptions
	 * always resolves to the earlier one.
	 */
	private static Element getRDFDescription(Element parentElement, String nodeId) {
		NodeList rdfDescriptionElements = parentElement.getElementsByTagNameNS(RDF_DESCRIPTION_TAG.getNamespace(), RDF_DESCRIPTION_TAG.getTagName());
		int n = rdfDescriptionElements.getLength();
		for (int i = 0; i < n; i++) {
			Node rdfDescription = rdfDescriptionElements.item(i);
			if (rdfDescription instanceof Element) {
				Element element = (Element) rdfDescription;	
				String s = element.getAttributeNS(RDF_NODEID_TAG.getNamespace(), RDF_NODEID_TAG.getTagName());
				if (s.equals(nodeId)) {
					return element;					
				}
			}
		}
		return null;
	}
	
	private static void readRDF(Node node, IBuildMap buildMap, IBuildMap.XmlType xmlType) {
		if (node instanceof Element) {
			// The empty key selects the top description, which createBuildMapDoc writes with
			// rdf:about and no rdf:nodeID. The rdf:RDF element is passed on so that FULL reading
			// can look up section descriptions by nodeID.
			final Element rdfDescription = getRDFDescription((Element) node, ZERO_LENGTH_STRING);
			if (rdfDescription != null) {
				readRDFDescription(rdfDescription, buildMap, (Element) node, xmlType);
			}
			
		}
	}

	/**
	 * Recovers identifiers and flags from a map URI of the form createBuildMapURI produces. When
	 * URL_PATTERN matches, groups 1 and 2 become the buildable file UUID and the build definition
	 * UUID, and each flag is set by whether its name appears anywhere in the URI; the text after
	 * the equals sign is not examined. When the pattern does not match, nothing is set.
	 */
	private static void parseUri(String uriString, IBuildMap buildMap) {
		Matcher matcher = URL_PATTERN.matcher(uriString);
		if (matcher.matches()) {
			buildMap.setBuildableFile(matcher.group(1));
			buildMap.setBuildDefinitionUUID(matcher.group(2));
			buildMap.setPersonalBuild(uriString.contains("_personalBuild=")); //$NON-NLS-1$
			buildMap.setRebuild(uriString.contains("_rebuild=")); //$NON-NLS-1$
			buildMap.setTemporaryForPromotion(uriString.contains("_temporaryForPromotion=")); //$NON-NLS-1$
		}
	}

	/**
	 * Dispatches on xmlType. The split section types read file elements straight from the top
	 * description, since their documents hold one section there. BUILD and FULL first store
	 * rdf:about as the map URI and parse identifiers from it, then readBuild fills the build
	 * properties. FULL also follows each section reference to its own description through rdfRdf.
	 */
	private static void readRDFDescription(Node node, IBuildMap buildMap, Element rdfRdf, IBuildMap.XmlType xmlType) {
		if (node instanceof Element) {
			Element element = (Element) node;	
			switch (xmlType) {
			case INPUTS:
				readInputs(element, buildMap);
				break;
			case OUTPUTS:
				readOutputs(element, buildMap);
				break;
			case PARSER_OUTPUTS:
				readParserOutputs(element, buildMap);
				// fall through
			case BUILD_LOGS:
				readParserOutputs(element, buildMap);
				break;
			case BUILD:
				String uri = element.getAttributeNS(RDF_ABOUT_TAG.getNamespace(), RDF_ABOUT_TAG.getTagName());
				buildMap.setUri(uri);
				parseUri(uri, buildMap);
				readBuild(element, buildMap);
				break;
			case FULL:
				uri = element.getAttributeNS(RDF_ABOUT_TAG.getNamespace(), RDF_ABOUT_TAG.getTagName());
				buildMap.setUri(uri);
				parseUri(uri, buildMap);
				// readBuild must run before the section readers. It adds a marker entry whenever a
				// section reference exists, and readInputs and readOutputs then clear those sets
				// and refill them with real files when the referenced description is found.
				readBuild(element, buildMap);
				readInputs(element, buildMap, rdfRdf);
				readOutputs(element, buildMap, rdfRdf);
				readParserOutputs(element, buildMap, rdfRdf);
				readBuildLogs(element, buildMap, rdfRdf);
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Reads the buildmap build element contents into the build map.
	 * @param node the RDF description node to read from
	 * @param buildMap the build map receiving the data
	 */
	private static void readBuild(Node node, IBuildMap buildMap) {
		// build stays null for a non-element node, and the method then does nothing.
		IBuild build = null;
		if (node instanceof Element) {
			final Element element = (Element) node;
			// The build object comes from the map and is filled in place, so values read here show
			// through buildMap.getBuild() afterwards.
			build = buildMap.getBuild();
			// Each lookup searches all descendants of the top description, not only its direct
			// children, and takes the first match. An absent element leaves the field unchanged,
			// while an empty element sets it to an empty string.
			String attr = readAttributeFromChildElement(element, BUILDMAP_BUILDABLEFILE_UUID_TAG);
			if (attr != null) {
				// The buildable file id is kept on the map itself. parseUri may already have set
				// it from the URI; when both exist, this value wins because it is read later.
				buildMap.setBuildableFile(attr);
			}

			attr = readAttributeFromChildElement(element, BUILDMAP_BUILD_DEFINITION_UUID_TAG);
			if (attr != null) {
				build.setBuildDefinitionUUID(attr);
			}
			attr = readAttributeFromChildElement(element, BUILDMAP_BUILD_RESULT_UUID_TAG);
			if (attr != null) {
				build.setBuildResultUUID(attr);
			}
			attr = readAttributeFromChildElement(element, BUILDMAP_BUILD_LABEL_TAG);
			if (attr != null) {
				build.setBuildLabel(attr);
			}
			attr = readAttributeFromChildElement(element, BUILDMAP_WORKSPACE_UUID_TAG);
			if (attr != null) {
				build.setWorkspaceUUID(attr);
			}
			attr = readAttributeFromChildElement(element, BUILDMAP_SNAPSHOT_TAG);
			if (attr != null) {
				build.setSnapshot(attr);
			}
			attr = readAttributeFromChildElement(element, BUILDMAP_DATASET_PREFIX_TAG);
			if (attr != null) {
				build.setDatasetPrefix(attr);
			}
			attr = readAttributeFromChildElement(element, BUILDMAP_RESOURCE_PREFIX_TAG);
			if (attr != null) {
				build.setResourcePrefix(attr);
			}
			attr = readAttributeFromChildElement(element, BUILDMAP_LOAD_DIRECTORY_TAG);
			if (attr != null) {
				build.setLoadDirectory(attr);
			}
			attr = readAttributeFromChildElement(element, BUILDMAP_SOURCE_BUILD_MAP_SLUG_TAG);
			if (attr != null) {
				build.setSourceBuildMapSlug(attr);
			}
			attr = readAttributeFromChildElement(element, BUILDMAP_PROMOTION_RESULT_UUID_TAG);
			if (attr != null) {
				build.setPromotionResultUUID(attr);
			}
			attr = readAttributeFromChildElement(element, BUILDMAP_LANGUAGE_DEFINITION_UUID_TAG);
			if (attr != null) {
				build.setLanguageDefinitionUuid(attr);
			}
			attr = readAttributeFromChildElement(element, BUILDMAP_LANGUAGE_DEFINITION_NAME_TAG);
			if (attr != null) {
				build.setLanguageDefinitionName(attr);
			}
			attr = readAttributeFromChildElement(element, BUILDMAP_LANGUAGE_DEFINITION_STATE_ID_TAG);
			if (attr != null) {
				build.setLanguageDefinitionStateId(attr);
			}
			// readAttributesFromChildElement never returns null, so the work items are always
			// replaced, with an empty array when the document lists none.
			String[] attrs = readAttributesFromChildElement(element, BUILDMAP_WORK_ITEM_TAG);
			if (attrs != null) {
				build.setWorkItems(attrs);
			}
		
			// A buildmap:inputs reference yields non-null text, empty for a reference that only
			// carries an attribute. Its presence therefore adds an Input without an artifact as a
			// marker that inputs exist elsewhere. getBuildXmlString needs a non-empty input set to
			// write the reference again, and the marker is dropped when readInputs clears the set.
			attr = readAttributeFromChildElement(element, BUILDMAP_INPUTS_TAG);
			if (attr != null ) {
				buildMap.getInputs().add(new Input(null));
			}
			attr = readAttributeFromChildElement(element, BUILDMAP_OUTPUTS_TAG);
			if (attr != null ) {
				buildMap.getOutputs().add(new Output(null));
			}
			// Parser outputs are marked with a plain Object rather than a set; readParserOutputs
			// replaces it with a real set when file elements are found.
			attr = readAttributeFromChildElement(element, BUILDMAP_PARSER_OUTPUTS_TAG);
			if (attr != null ) {
				buildMap.setParserOutputs(new Object()); // there are parser outputs
			}

		}
	}

	/**
	 * FULL reading: each buildmap:inputs reference below the top description is followed through
	 * its rdf:nodeID to the description holding the input files. With several references, each one
	 * read replaces the previous inputs, so the last one resolved wins.
	 */
	private static void readInputs(Node node, IBuildMap buildMap, Element rdfRdf) {
		if (node instanceof Element) {
			Element element = (Element) node;	
			{
				NodeList buildMapInputNodes = element.getElementsByTagNameNS(BUILDMAP_INPUTS_TAG.getNamespace(), BUILDMAP_INPUTS_TAG.getTagName());
				int n = buildMapInputNodes.getLength();
				for (int i = 0; i < n; i++) {
					readBuildMapInput(buildMapInputNodes.item(i), buildMap, rdfRdf);
				}
				return;
			}
		}
	}

	/**
	 * Same as the FULL readInputs, for buildmap:outputs references, with the same replacement of
	 * the output set by each resolved reference.
	 */
	private static void readOutputs(Node node, IBuildMap buildMap, Element rdfRdf) {
		if (node instanceof Element) {
			Element element = (Element) node;	
			{
				NodeList buildMapOutputNodes = element.getElementsByTagNameNS(BUILDMAP_OUTPUTS_TAG.getNamespace(), BUILDMAP_OUTPUTS_TAG.getTagName());
				int n = buildMapOutputNodes.getLength();
				for (int i = 0; i < n; i++) {
					readBuildMapOutput(buildMapOutputNodes.item(i), buildMap, rdfRdf);
				}
				return;
			}
		}
	}
	
	/**
	 * Same pattern for buildmap:parserOutputs references; each resolved reference that holds file
	 * elements replaces the parser output value.
	 */
	private static void readParserOutputs(Node node, IBuildMap buildMap, Element rdfRdf) {
		if (node instanceof Element) {
			Element element = (Element) node;	
			{
				NodeList buildMapParserOutputNodes = element.getElementsByTagNameNS(BUILDMAP_PARSER_OUTPUTS_TAG.getNamespace(), BUILDMAP_PARSER_OUTPUTS_TAG.getTagName());
				int n = buildMapParserOutputNodes.getLength();
				for (int i = 0; i < n; i++) {
					readBuildMapParserOutput(buildMapParserOutputNodes.item(i), buildMap, rdfRdf);
				}
				return;
			}
		}
	}

	/**
	 * Same pattern for buildmap:buildLogs references, except that logs are appended rather than
	 * replaced, so several references add up.
	 */
	private static void readBuildLogs(Node node, IBuildMap buildMap, Element rdfRdf) {
		if (node instanceof Element) {
			Element element = (Element) node;	
			{
				NodeList buildMapBuildLogNodes = element.getElementsByTagNameNS(BUILDMAP_BUILD_LOGS_TAG.getNamespace(), BUILDMAP_BUILD_LOGS_TAG.getTagName());
				int n = buildMapBuildLogNodes.getLength();
				for (int i = 0; i < n; i++) {
					readBuildMapBuildLog(buildMapBuildLogNodes.item(i), buildMap, rdfRdf);
				}
				return;
			}
		}
	}
	
	/**
	 * Resolves one section reference: reads its rdf:nodeID and looks up the matching description
	 * anywhere under node, the rdf:RDF element. When no description matches, the reference is
	 * skipped and the input set keeps any marker readBuild added.
	 */
	private static void readBuildMapInput(Node inputs, IBuildMap buildMap, Node node) {
		if (inputs instanceof Element) {
			final String nodeId = ((Element) inputs).getAttributeNS(RDF_NODEID_TAG.getNamespace(), RDF_NODEID_TAG.getTagName());
			if (nodeId != null) {
				final Element element = getRDFDescription((Element) node, nodeId);
				if (element != null) {
					readInputs(element, buildMap);
				}
			}
		}
	}

	/**
	 * Replaces the input set with one Input per inputs:file element found below element. The set
	 * is cleared before the loop even when no file element exists, so an empty section removes
	 * readBuild's marker and leaves no inputs. Elements that are not build files yield null from
	 * readInputsFile and are skipped.
	 */
	private static void readInputs(Element element, IBuildMap buildMap) {
		final NodeList fileNodes = element.getElementsByTagNameNS(INPUTS_FILE_TAG.getNamespace(), INPUTS_FILE_TAG.getTagName());
		if (fileNodes != null) {
			final int length = fileNodes.getLength();
			buildMap.getInputs().clear();
			for (int i = 0; i < length; i++) {
				IBuildFile file = readInputsFile(fileNodes.item(i));
				if (file != null) {
					buildMap.getInputs().add(new Input(file));
				}
			}
		}
	}

	/**
	 * Resolves a buildmap:outputs reference to its description and reads the output files from it;
	 * an unmatched nodeID is skipped.
	 */
	private static void readBuildMapOutput(Node outputs, IBuildMap buildMap, Node node) {
		if (outputs instanceof Element) {
			final String nodeId = ((Element) outputs).getAttributeNS(RDF_NODEID_TAG.getNamespace(), RDF_NODEID_TAG.getTagName());
			if (nodeId != null) {
				final Element element = getRDFDescription((Element) node, nodeId);
				if (element != null) {
					readOutputs(element, buildMap);
				}
			}
		}
	}
	
	/**
	 * Replaces the output set with one Output per outputs:file element, clearing it first, so an
	 * empty section leaves no outputs and no marker.
	 */
	private static void readOutputs(Element element, IBuildMap buildMap) {
		final NodeList fileNodes = element.getElementsByTagNameNS(OUTPUTS_FILE_TAG.getNamespace(), OUTPUTS_FILE_TAG.getTagName());
		if (fileNodes != null) {
			final int length = fileNodes.getLength();
			buildMap.getOutputs().clear();
			for (int i = 0; i < length; i++) {
				IBuildFile file = readOutputsFile(fileNodes.item(i));
				if (file != null) {					
					buildMap.getOutputs().add(new Output(file));
				}
			}
		}
	}

	/**
	 * Resolves a buildmap:parserOutputs reference and reads parser output files from the matched
	 * description; an unmatched nodeID is skipped.
	 */
	private static void readBuildMapParserOutput(Node outputs, IBuildMap buildMap, Node node) {
		if (outputs instanceof Element) {
			final String nodeId = ((Element) outputs).getAttributeNS(RDF_NODEID_TAG.getNamespace(), RDF_NODEID_TAG.getTagName());
			if (nodeId != null) {
				final Element element = getRDFDescription((Element) node, nodeId);
				if (element != null) {
					readParserOutputs(element, buildMap);
				}
			}
		}
	}

	/**
	 * Resolves a buildmap:buildLogs reference and reads log files from the matched description; an
	 * unmatched nodeID is skipped.
	 */
	private static void readBuildMapBuildLog(Node buildLogs, IBuildMap buildMap, Node node) {
		if (buildLogs instanceof Element) {
			final String nodeId = ((Element) buildLogs).getAttributeNS(RDF_NODEID_TAG.getNamespace(), RDF_NODEID_TAG.getTagName());
			if (nodeId != null) {
				final Element element = getRDFDescription((Element) node, nodeId);
				if (element != null) {
					readBuildLogs(element, buildMap);
				}
			}
		}
	}
	
	/**
	 * Builds a new HashSet of parser output files and sets it as the map's parser outputs,
	 * replacing any marker or earlier set. With no parserOutputs:file element nothing is set, so a
	 * marker from readBuild survives. The set is sized to the element count before filling.
	 */
	private static void readParserOutputs(Element element, IBuildMap buildMap) {
		final NodeList fileNodes = element.getElementsByTagNameNS(PARSER_OUTPUTS_FILE_TAG.getNamespace(), PARSER_OUTPUTS_FILE_TAG.getTagName());
		if (fileNodes != null) {
			final int length = fileNodes.getLength();
			if (length > 0) {
				final HashSet<IBuildFile> set = new HashSet<IBuildFile>(length);
				for (int i = 0; i < length; i++) {
					IBuildFile file = readParserOutputsFile(fileNodes.item(i));
					if (file != null) {					
						set.add(file);
					}
				}
				buildMap.setParserOutputs(set);
			}
		}
	}

	/**
	 * Wraps each buildLogs:file element in an Output and adds it to the map's log set without
	 * clearing it first, so two passes, as with two references, accumulate both.
	 */
	private static void readBuildLogs(Element element, IBuildMap buildMap) {
		final NodeList fileNodes = element.getElementsByTagNameNS(BUILD_LOGS_FILE_TAG.getNamespace(), BUILD_LOGS_FILE_TAG.getTagName());
		if (fileNodes != null) {
			final int length = fileNodes.getLength();
			if (length > 0) {
				for (int i = 0; i < length; i++) {
					IBuildFile file = readBuildLogsFile(fileNodes.item(i));
					if (file != null) {					
						buildMap.getLogs().add(new Output(file));
					}
				}
			}
		}
	}

	/**
	 * Get an IBuildFile representing the buildmap build input file contents.
	 * @param node the XML file node to read from
	 * @return input with the stored data
	 */
	public static IBuildFile readInputsFile(Node node) {
		// Stays null for a node that is not an element; callers skip null results.
		IBuildFile file = null;
		
		if (node instanceof Element) {
			final Element element = (Element) node;
			// Each property below is copied only when its child element exists, so an absent
			// element leaves the new BuildFile's value in place.
			file = new BuildFile();
			String attr = readAttributeFromChildElement(element, INPUTS_TYPE_TAG); 
			if (attr != null) {
				file.setType(attr);
			}
			attr = readAttributeFromChildElement(element, INPUTS_MEMBER_NAME_TAG);
			if (attr != null) {
				file.setMemberName(attr);
			}
			attr = readAttributeFromChildElement(element, INPUTS_MODULE_NAME_TAG);
			if (attr != null) {
				file.setModule(attr);
			}
			attr = readAttributeFromChildElement(element, INPUTS_SERVICE_PROGRAM_NAME_TAG);
			if (attr != null) {
				file.setServiceProgram(attr);
			}
			attr = readAttributeFromChildElement(element, INPUTS_COMPONENT_NAME_TAG);
			if (attr != null) {
				file.setComponentName(attr);
			}
			attr = readAttributeFromChildElement(element, INPUTS_COMPONENT_UUID_TAG);
			if (attr != null) {
				file.setComponentUUID(attr);
			}
			attr = readAttributeFromChildElement(element, INPUTS_PROJECT_NAME_TAG);
			if (attr != null) {
				file.setProjectName(attr);
			}
			attr = readAttributeFromChildElement(element, INPUTS_PATH_NAME_TAG);
			if (attr != null) {
				file.setPathName(attr);
			}
			attr = readAttributeFromChildElement(element, INPUTS_TIMESTAMP_TAG);
			if (attr != null) {
				// Long.valueOf throws NumberFormatException for text that is not a decimal long,
				// such as an empty timestamp element, and that unchecked exception ends the whole
				// read. Text 42 sets timestamp 42.
				long timestamp = Long.valueOf(attr).longValue();
				file.setTimestamp(timestamp);
			}
			attr = readAttributeFromChildElement(element, INPUTS_UUID_TAG);
			if (attr != null) {
				file.setFileUUID(attr);
			}
			attr = readAttributeFromChildElement(element, INPUTS_STATE_UUID_TAG);
			if (attr != null) {
				file.setFileStateUUID(attr);
			}
			attr = readAttributeFromChildElement(element, INPUTS_RESOURCE_DEFINITION_ID_TAG);
			if (attr != null) {
				file.setResourceDefinitionID(attr);
			}
			attr = readAttributeFromChildElement(element, INPUTS_RESOURCE_DEFINITION_STATE_ID_TAG);
			if (attr != null) {
				file.setResourceDefinitionStateID(attr);
			}
			attr = readAttributeFromChildElement(element, INPUTS_BUILD_FILE_TAG);
			if (attr != null) {
				file.setBuildFile(attr);
			}
			attr = readAttributeFromChildElement(element, INPUTS_BUILD_PATH_TAG);
			if (attr != null) {
				file.setBuildPath(attr);
			}
			attr = readAttributeFromChildElement(element, INPUTS_PROMOTION_BUILD_PATH_TAG);
			if (attr != null) {
				file.setPromotionBuildPath(attr);
			}
			attr = readAttributeFromChildElement(element, INPUTS_INPUT_TYPE_TAG);
			if (attr != null) {
				file.setInputType(attr);
			}
			attr = readAttributeFromChildElement(element, INPUTS_SCM_LOCATION_TAG);
			if (attr != null) {
				file.setSCMLocation(attr);
			}			
			attr = readAttributeFromChildElement(element, INPUTS_HFS_TAG);
			if (attr != null) {
				// Boolean.parseBoolean gives true only for true in any letter case; any other
				// text, including yes or 1, gives false.
				file.setHFS(Boolean.parseBoolean(attr));
			}			
			attr = readAttributeFromChildElement(element, INPUTS_RESOLVED_TO_TAG);
			if (attr != null) {
				file.setResolvedTo(attr);
			} 
		}
		
		return file;
	}

	/**
	 * Get an IBuildFile representing the buildmap build output file contents.
	 * @param node the XML file node to read from
	 * @return output with the stored data
	 */
	public static IBuildFile readOutputsFile(Node node) {
		IBuildFile file = null;
		
		if (node instanceof Element) {
			final Element element = (Element) node;
			file = new BuildFile();
			// Reads the same kinds of properties as readInputsFile, but in the outputs namespace,
			// and adds outputType, sequential, deployType and usedAsInput.
			String attr = readAttributeFromChildElement(element, OUTPUTS_TYPE_TAG);
			if (attr != null) {
				file.setType(attr);
			}
			attr = readAttributeFromChildElement(element, OUTPUTS_MEMBER_NAME_TAG); 
			if (attr != null) {
				file.setMemberName(attr);
			}
			attr = readAttributeFromChildElement(element, OUTPUTS_MODULE_NAME_TAG);
			if (attr != null) {
				file.setModule(attr);
			}
			attr = readAttributeFromChildElement(element, OUTPUTS_SERVICE_PROGRAM_NAME_TAG);
			if (attr != null) {
				file.setServiceProgram(attr);
			}
			attr = readAttributeFromChildElement(element, OUTPUTS_COMPONENT_NAME_TAG);
			if (attr != null) {
				file.setComponentName(attr);
			}
			attr = readAttributeFromChildElement(element, OUTPUTS_COMPONENT_UUID_TAG);
			if (attr != null) {
				file.setComponentUUID(attr);
			}
			attr = readAttributeFromChildElement(element, OUTPUTS_PROJECT_NAME_TAG);
			if (attr != null) {
				file.setProjectName(attr);
			}
			attr = readAttributeFromChildElement(element, OUTPUTS_PATH_NAME_TAG);
			if (attr != null) {
				file.setPathName(attr);
			}
			attr = readAttributeFromChildElement(element, OUTPUTS_TIMESTAMP_TAG);
			if (attr != null) {
				long timestamp = Long.valueOf(attr).longValue();
				file.setTimestamp(timestamp);
			}
			attr = readAttributeFromChildElement(element, OUTPUTS_UUID_TAG);
			if (attr != null) {
				file.setFileUUID(attr);
			}
			attr = readAttributeFromChildElement(element, OUTPUTS_STATE_UUID_TAG);
			if (attr != null) {
				file.setFileStateUUID(attr);
			}
			attr = readAttributeFromChildElement(element, OUTPUTS_RESOURCE_DEFINITION_ID_TAG);
			if (attr != null) {
				file.setResourceDefinitionID(attr);
			}
			attr = readAttributeFromChildElement(element, OUTPUTS_RESOURCE_DEFINITION_STATE_ID_TAG);
			if (attr != null) {
				file.setResourceDefinitionStateID(attr);
			}
			attr = readAttributeFromChildElement(element, OUTPUTS_BUILD_FILE_TAG);
			if (attr != null) {
				file.setBuildFile(attr);
			}
			attr = readAttributeFromChildElement(element, OUTPUTS_BUILD_PATH_TAG);
			if (attr != null) {
				file.setBuildPath(attr);
			}
			attr = readAttributeFromChildElement(element, OUTPUTS_PROMOTION_BUILD_PATH_TAG);
			if (attr != null) {
				file.setPromotionBuildPath(attr);
			}
			attr = readAttributeFromChildElement(element, OUTPUTS_OUTPUT_TYPE_TAG);
			if (attr != null) {
				file.setOutputType(attr);
			}
			attr = readAttributeFromChildElement(element, OUTPUTS_SEQUENTIAL_TAG);
			if (attr != null) {
				file.setSequential(attr);
			}
			attr = readAttributeFromChildElement(element, OUTPUTS_HFS_TAG);
			if (attr != null) {
				file.setHFS(Boolean.parseBoolean(attr));
			}
			attr = readAttributeFromChildElement(element, OUTPUTS_DEPLOYTYPE_TAG);
			if (attr != null) {
				file.setDeployType(attr);
			}
			attr = readAttributeFromChildElement(element, OUTPUTS_USEDASINPUT_TAG);
			if (attr != null) {
				// Boolean.valueOf follows the same rule as parseBoolean: only true, in any letter
				// case, yields true.
				file.setUsedAsInput(Boolean.valueOf(attr).booleanValue());
			} 
		}
		
		return file;
	}

	/**
	 * Get an IBuildFile representing the buildmap build parser output file contents.
	 * @param node the XML file node to read from
	 * @return parserOutput with the stored data
	 */
	public static IBuildFile readParserOutputsFile(Node node) {
		IBuildFile file = null;
		
		if (node instanceof Element) {
			final Element element = (Element) node;
			// Reads the parser output properties, including resourceName, which inputs and outputs
			// do not carry.
			file = new BuildFile();
			String attr = readAttributeFromChildElement(element, PARSER_OUTPUTS_TYPE_TAG);
			if (attr != null) {
				file.setType(attr);
			}
			attr = readAttributeFromChildElement(element, PARSER_OUTPUTS_RESOURCE_NAME_TAG);
			if (attr != null) {
				file.setResourceName(attr);
			}
			attr = readAttributeFromChildElement(element, PARSER_OUTPUTS_MEMBER_NAME_TAG); 
			if (attr != null) {
				file.setMemberName(attr);
			}
			attr = readAttributeFromChildElement(element, PARSER_OUTPUTS_SERVICE_PROGRAM_NAME_TAG);
			if (attr != null) {
				file.setServiceProgram(attr);
			}
			attr = readAttributeFromChildElement(element, PARSER_OUTPUTS_COMPONENT_NAME_TAG);
			if (attr != null) {
				file.setComponentName(attr);
			}
			attr = readAttributeFromChildElement(element, PARSER_OUTPUTS_COMPONENT_UUID_TAG);
			if (attr != null) {
				file.setComponentUUID(attr);
			}
			attr = readAttributeFromChildElement(element, PARSER_OUTPUTS_PROJECT_NAME_TAG);
			if (attr != null) {
				file.setProjectName(attr);
			}
			attr = readAttributeFromChildElement(element, PARSER_OUTPUTS_PATH_NAME_TAG);
			if (attr != null) {
				file.setPathName(attr);
			}
			attr = readAttributeFromChildElement(element, PARSER_OUTPUTS_TIMESTAMP_TAG);
			if (attr != null) {
				long timestamp = Long.valueOf(attr).longValue();
				file.setTimestamp(timestamp);
			}
			attr = readAttributeFromChildElement(element, PARSER_OUTPUTS_UUID_TAG);
			if (attr != null) {
				file.setFileUUID(attr);
			}
			attr = readAttributeFromChildElement(element, PARSER_OUTPUTS_STATE_UUID_TAG);
			if (attr != null) {
				file.setFileStateUUID(attr);
			}
			attr = readAttributeFromChildElement(element, PARSER_OUTPUTS_RESOURCE_DEFINITION_ID_TAG);
			if (attr != null) {
				file.setResourceDefinitionID(attr);
			}
			attr = readAttributeFromChildElement(element, PARSER_OUTPUTS_BUILD_FILE_TAG);
			if (attr != null) {
				file.setBuildFile(attr);
			}
			attr = readAttributeFromChildElement(element, PARSER_OUTPUTS_BUILD_PATH_TAG);
			if (attr != null) {
				file.setBuildPath(attr);
			}
			attr = readAttributeFromChildElement(element, PARSER_OUTPUTS_PROMOTION_BUILD_PATH_TAG);
			if (attr != null) {
				file.setPromotionBuildPath(attr);
			}
			attr = readAttributeFromChildElement(element, PARSER_OUTPUTS_OUTPUT_TYPE_TAG);
			if (attr != null) {
				file.setOutputType(attr);
			}
			attr = readAttributeFromChildElement(element, PARSER_OUTPUTS_SEQUENTIAL_TAG);
			if (attr != null) {
				file.setSequential(attr);
			}
			attr = readAttributeFromChildElement(element, PARSER_OUTPUTS_DEPLOYTYPE_TAG);
			if (attr != null) {
				file.setDeployType(attr);
			} 
		}
		
		return file;
	}

	/**
	 * Get an IBuildFile representing the buildmap build log file contents.
	 * @param node the XML file node to read from
	 * @return buildLogs with the stored data
	 */
	public static IBuildFile readBuildLogsFile(Node node) {
		IBuildFile file = null;
		
		if (node instanceof Element) {
			final Element element = (Element) node;
			// Stores each log property in the IBuildFile field paired with it in the build log tag
			// list, so getFileElement writes it back under the same tag.
			file = new BuildFile();
			String attr = readAttributeFromChildElement(element, BUILD_LOGS_LOG_FILE_TAG);
			if (attr != null) {
				file.setBuildFile(attr);
			}
			attr = readAttributeFromChildElement(element, BUILD_LOGS_LOG_PATH_TAG);
			if (attr != null) {
				file.setBuildPath(attr);
			}
			attr = readAttributeFromChildElement(element, BUILD_LOGS_HOST_NAME_TAG);
			if (attr != null) {
				file.setResourceName(attr);
			}
			attr = readAttributeFromChildElement(element, BUILD_LOGS_TIMESTAMP_TAG);
			if (attr != null) {
				long timestamp = Long.valueOf(attr).longValue();
				file.setTimestamp(timestamp);
			}
			attr = readAttributeFromChildElement(element, BUILD_LOGS_RESOURCE_DEFINITION_ID_TAG);
			if (attr != null) {
				file.setResourceDefinitionID(attr);
			}
			attr = readAttributeFromChildElement(element, BUILD_LOGS_RESOURCE_DEFINITION_STATE_ID_TAG);
			if (attr != null) {
				file.setResourceDefinitionStateID(attr);
			}
			attr = readAttributeFromChildElement(element, BUILD_LOGS_TRANSLATOR_ID_TAG);
			if (attr != null) {
				// The translator ids are kept in the data set definition UUID fields, which
				// getTranslatorUUIDElement and getTranslatorStateUUIDElement write back.
				file.setDataSetDefinitionUUID(attr);
			}
			attr = readAttributeFromChildElement(element, BUILD_LOGS_TRANSLATOR_STATE_ID_TAG);
			if (attr != null) {
				file.setDataSetDefinitionStateUUID(attr);
			}
			attr = readAttributeFromChildElement(element, BUILD_LOGS_DD_INDEX_TAG);
			if (attr != null) {
				file.setInputType(attr);
			}			
			attr = readAttributeFromChildElement(element, BUILD_LOGS_OUTPUT_TYPE_TAG);
			if (attr != null) {
				file.setOutputType(attr);
			}
			attr = readAttributeFromChildElement(element, BUILD_LOGS_SEQUENTIAL_TAG);
			if (attr != null) {
				file.setSequential(attr);
			}
			attr = readAttributeFromChildElement(element, BUILD_LOGS_COMPACTED_TAG);
			if (attr != null) {
				// compacted is carried in the usedAsInput field; only true, in any letter case,
				// sets it.
				file.setUsedAsInput(Boolean.valueOf(attr).booleanValue());
			} 
		}
		
		return file;
	}

	/**
	 * Returns the text of the first descendant matching tag, or null when there is none.
	 * getTextContent joins all text below that element, so nested markup is flattened, and an
	 * empty element gives an empty string rather than null.
	 */
	private static String readAttributeFromChildElement(Element element, TagWithNS tag) {
		String attribute = null;
		NodeList nodeList = element.getElementsByTagNameNS(tag.getNamespace(), tag.getTagName());
		if (nodeList != null && nodeList.getLength() > 0) {
			// There should only be one but if there is more, get the first one
			attribute = nodeList.item(0).getTextContent();
			if (attribute != null) {
				// Interning lets equal values read from many files, such as repeated component
				// names and types, share one String instance.
				attribute = attribute.intern();
			}
		}
		return attribute;
	}
	
	/**
	 * Collects the text of every descendant matching tag into a HashSet, so duplicates are dropped
	 * and document order is lost; work items A, B, A yield A and B in hash order. An absent tag
	 * gives an empty array, never null.
	 */
	private static String[] readAttributesFromChildElement(Element element, TagWithNS tag) {
		Set<String> attributes = new HashSet<String>();	// Eliminate duplicates
		NodeList nodeList = element.getElementsByTagNameNS(tag.getNamespace(), tag.getTagName());
		if (nodeList != null && nodeList.getLength() > 0) {
			for (int i=0; i<nodeList.getLength(); i++) {
				String attribute = nodeList.item(i).getTextContent();
				if (attribute != null) {
					attribute = attribute.intern();
					attributes.add(attribute);
				}
			}
		}
		return attributes.toArray(new String[attributes.size()]);
	}

	/**
	 * Creates an empty namespace-aware document for writing. Nothing is parsed here, so the parser
	 * settings of newParserFactory have nothing to act on.
	 */
	private static Document newDocument() throws ParserConfigurationException {
		DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
		documentBuilderFactory.setNamespaceAware(true);
		final Document document = documentBuilderFactory.newDocumentBuilder().newDocument();
		return document;
	}

	/**
	 * Generate XML-string for the build map including all input and output files.
	 * 
	 * @return string representation of RDF/XML describing the build map.
	 * @throws ParserConfigurationException 
	 * @throws TransformerFactoryConfigurationError 
	 * @throws TransformerException 
	 * @throws UnsupportedEncodingException 
	 * @throws TransformerConfigurationException 
	 */
	public static String getXmlString(IBuildMap buildMap) throws TransformerConfigurationException, TransformerFactoryConfigurationError, TransformerException, UnsupportedEncodingException, ParserConfigurationException {
		// Serializes the FULL document, with every section, into memory, then decodes it as UTF-8.
		// UTF-8 is the default encoding of the XML output method, and the serializer declares it
		// in the XML header.
		final Document document = createBuildMapDoc(buildMap, IBuildMap.XmlType.FULL);
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream(DEFAULT_BUFFER_SIZE);
		Result result = new StreamResult(outputStream);
		transform(result, document);
		return outputStream.toString(UTF_8);
	}
	
	/**
	 * Generate XML-string for the build map without any input and output files.
	 * 
	 * @return string representation of RDF/XML describing the build map.
	 * @throws ParserConfigurationException 
	 * @throws TransformerFactoryConfigurationError 
	 * @throws TransformerException 
	 * @throws UnsupportedEncodingException 
	 * @throws TransformerConfigurationException 
	 */
	public static String getBuildXmlString(IBuildMap buildMap) throws TransformerConfigurationException, TransformerFactoryConfigurationError, TransformerException, UnsupportedEncodingException, ParserConfigurationException {
		// Same as the two-argument form with no revision map, so no revision elements are written.
		return getBuildXmlString(buildMap, null);
	}
	
	/**
	 * Generate XML-string for the build map without any input and output files.
	 * 
	 * @param buildMap a build map
	 * @param revisionIDs revision IDs for inputs and outputs to be stored in the build map 
	 * @return string representation of RDF/XML describing the build map.
	 * @throws ParserConfigurationException 
	 * @throws TransformerFactoryConfigurationError 
	 * @throws TransformerException 
	 * @throws UnsupportedEncodingException 
	 * @throws TransformerConfigurationException 
	 */
	public static String getBuildXmlString(IBuildMap buildMap, Map<String, String> revisionIDs) throws TransformerConfigurationException, TransformerFactoryConfigurationError, TransformerException, UnsupportedEncodingException, ParserConfigurationException {
		// revisionIDs maps section URIs, each the map URI plus a section suffix, to values
		// containing ?revision=; addBuildAttributes extracts the id from them.
		final Document document = createBuildMapDoc(buildMap, IBuildMap.XmlType.BUILD, revisionIDs);
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream(DEFAULT_BUFFER_SIZE);
		Result result = new StreamResult(outputStream);
		transform(result, document);
		return outputStream.toString(UTF_8);
	}

	/**
	 * Generate XML-string for the build map without any input and output files.
	 * 
	 * @return string representation of RDF/XML describing the build map.
	 * @throws ParserConfigurationException 
	 * @throws TransformerFactoryConfigurationError 
	 * @throws TransformerException 
	 * @throws UnsupportedEncodingException 
	 * @throws TransformerConfigurationException 
	 */
	public static String getBuildXmlString(com.ibm.team.enterprise.build.buildmap.common.model.IBuildMap buildmap) throws TransformerConfigurationException, TransformerFactoryConfigurationError, TransformerException, UnsupportedEncodingException, ParserConfigurationException {
		// Converts the other build map model with BuildMapConversionUtil and writes the result as
		// a BUILD document without revisions.
		IBuildMap bm = BuildMapConversionUtil.convert(buildmap);
		return getBuildXmlString(bm, null);
	}
	
	/**
	 * Generate XML-string for the build map including just the input files.
	 * 
	 * @return string representation of RDF/XML describing the build map inputs.
	 * @throws ParserConfigurationException 
	 * @throws TransformerFactoryConfigurationError 
	 * @throws TransformerException 
	 * @throws UnsupportedEncodingException 
	 * @throws TransformerConfigurationException 
	 */
	public static String getInputsXmlString(IBuildMap buildMap) throws TransformerConfigurationException, TransformerFactoryConfigurationError, TransformerException, UnsupportedEncodingException, ParserConfigurationException {
		// Writes only the input files, in an INPUTS document whose rdf:about is the map URI plus
		// _inputs; createBuildMapInputsFromRDFXML reads it back.
		final Document document = createBuildMapDoc(buildMap, IBuildMap.XmlType.INPUTS);
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream(DEFAULT_BUFFER_SIZE);
		Result result = new StreamResult(outputStream);
		transform(result, document);
		return outputStream.toString(UTF_8);
	}

	/**
	 * Generate XML-string for the build map including just the output files.
	 * 
	 * @return string representation of RDF/XML describing the build map outputs.
	 * @throws ParserConfigurationException 
	 * @throws TransformerFactoryConfigurationError 
	 * @throws TransformerException 
	 * @throws UnsupportedEncodingException 
	 * @throws TransformerConfigurationException 
	 */
	public static String getOutputsXmlString(IBuildMap buildMap) throws TransformerConfigurationException, TransformerFactoryConfigurationError, TransformerException, UnsupportedEncodingException, ParserConfigurationException {
		// Writes only the output files, under the map URI plus _outputs;
		// createBuildMapOutputsFromRDFXML reads it back.
		final Document document = createBuildMapDoc(buildMap, IBuildMap.XmlType.OUTPUTS);
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream(DEFAULT_BUFFER_SIZE);
		Result result = new StreamResult(outputStream);
		transform(result, document);
		return outputStream.toString(UTF_8);
	}

	/**
	 * Generate XML-string for the build map including just the parser output files.
	 * 
	 * @return string representation of RDF/XML describing the build map parser outputs.
	 * @throws ParserConfigurationException 
	 * @throws TransformerFactoryConfigurationError 
	 * @throws TransformerException 
	 * @throws UnsupportedEncodingException 
	 * @throws TransformerConfigurationException 
	 */
	public static String getParserOutputsXmlString(IBuildMap buildMap) throws TransformerConfigurationException, TransformerFactoryConfigurationError, TransformerException, UnsupportedEncodingException, ParserConfigurationException {
		// Writes only the parser output files, under the map URI plus _parserOutputs. A parser
		// output value that is not a Set produces a description with no files.
		final Document document = createBuildMapDoc(buildMap, IBuildMap.XmlType.PARSER_OUTPUTS);
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream(DEFAULT_BUFFER_SIZE);
		Result result = new StreamResult(outputStream);
		transform(result, document);
		return outputStream.toString(UTF_8);
	}

	/**
	 * Serializes the DOM tree to result with a default identity transformer, with indentation on
	 * and the indent width set to three spaces. A new TransformerFactory and Transformer are made
	 * for each call; Transformer instances are not meant for concurrent use, so calls from
	 * different threads never share one.
	 */
	private static void transform(Result result, Document document)
			throws TransformerConfigurationException,
			TransformerFactoryConfigurationError, TransformerException {
		Source source = new DOMSource(document);
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.INDENT, YES);
		transformer.setOutputProperty(INDENT_AMOUNT, THREE);
		transformer.transform(source, result);
	}

	/**
	 * Variant without revision ids; only BUILD documents use them.
	 */
	private static Document createBuildMapDoc(IBuildMap buildMap, IBuildMap.XmlType xmlType) throws ParserConfigurationException {
		return createBuildMapDoc(buildMap, xmlType, null);
	}
	
	/**
	 * Builds the whole DOM tree for one XmlType. It creates rdf:RDF as the root, adds the
	 * stylesheet instruction for FULL, and declares the rdf namespace and the namespaces of the
	 * sections to be written. It then creates the top rdf:Description with rdf:about set from the
	 * map URI and fills it with the add*Attributes methods chosen by xmlType. Each step is guarded
	 * by a DOM return value, so later steps run only while earlier ones behaved as expected.
	 */
	private static Document createBuildMapDoc(IBuildMap buildMap, IBuildMap.XmlType xmlType, Map<String, String> revisionIDs) throws ParserConfigurationException {
		Node node = null;
		final Document document = newDocument();
		final Element rdfRdf = document.createElementNS(RDF_RDF_TAG.getNamespace(), RDF_RDF_TAG.getTagName());
		rdfRdf.setPrefix(RDF_RDF_TAG.getPrefix());
		// node holds the appended root; it is checked before the top description is attached and
		// again at the end.
		node = document.appendChild(rdfRdf);
		switch (xmlType) {
		case FULL:
			// Reference the XSL stylesheet for the full build map
			final Node processingInstruction = document.createProcessingInstruction(XML_STYLESHEET, TYPE_TEXT_XSL_HREF_BUILDMAP_XSL);
			// The processing instruction must come before the root element, so it is inserted in
			// front of the root instead of appended.
			document.insertBefore(processingInstruction, node);
			break;
		default:
			break;
		}

		Attr attr = null; 

		// Add the namespace attributes to the rdf descriptor
		String xmlnsNamespace = XMLNS_NAMESPACE.getNamespace();
		String xmlnsPrefix = XMLNS_NAMESPACE.getPrefix();
		// Builds the qualified name xmlns:rdf and declares the RDF namespace on the root, so the
		// serializer writes the rdf prefix once at the top.
		Attr attrRdf = document.createAttributeNS(xmlnsNamespace,  new StringBuffer(xmlnsPrefix).append(COLON).append(RDF_NAMESPACE.getPrefix()).toString());
		attrRdf.setValue(RDF_NAMESPACE.getNamespace());
		// setAttributeNode returns the attribute it replaced, or null when it added a new one.
		// attr therefore stays null as long as every declaration is new, and the guards below
		// depend on that.
		attr = rdfRdf.setAttributeNode(attrRdf);
		switch (xmlType) {
		case INPUTS:
			// The split types and BUILD each declare just one more namespace, that of the section
			// they write; xmlns:rdf is already on the root.
			if (attr == null) {
				Attr attrBuildMap = document.createAttributeNS(xmlnsNamespace,  new StringBuffer(xmlnsPrefix).append(COLON).append(INPUTS_NAMESPACE.getPrefix()).toString());
				attrBuildMap.setValue(INPUTS_NAMESPACE.getNamespace());
				attr = rdfRdf.setAttributeNode(attrBuildMap);
			}
			break;
		case OUTPUTS:
			if (attr == null) {
				Attr attrBuildMap = document.createAttributeNS(xmlnsNamespace,  new StringBuffer(xmlnsPrefix).append(COLON).append(OUTPUTS_NAMESPACE.getPrefix()).toString());
				attrBuildMap.setValue(OUTPUTS_NAMESPACE.getNamespace());
				attr = rdfRdf.setAttributeNode(attrBuildMap);
			}
			break;
		case PARSER_OUTPUTS:
			if (attr == null) {
				Attr attrBuildMap = document.createAttributeNS(xmlnsNamespace,  new StringBuffer(xmlnsPrefix).append(COLON).append(PARSER_OUTPUTS_NAMESPACE.getPrefix()).toString());
				attrBuildMap.setValue(PARSER_OUTPUTS_NAMESPACE.getNamespace());
				attr = rdfRdf.setAttributeNode(attrBuildMap);
			}
			break;
		case BUILD_LOGS:
			if (attr == null) {
				Attr attrBuildMap = document.createAttributeNS(xmlnsNamespace,  new StringBuffer(xmlnsPrefix).append(COLON).append(BUILD_LOGS_NAMESPACE.getPrefix()).toString());
				attrBuildMap.setValue(BUILD_LOGS_NAMESPACE.getNamespace());
				attr = rdfRdf.setAttributeNode(attrBuildMap);
			}
			break;
		case BUILD:
			if (attr == null) {
				Attr attrBuildMap = document.createAttributeNS(xmlnsNamespace,  new StringBuffer(xmlnsPrefix).append(COLON).append(BUILDMAP_NAMESPACE.getPrefix()).toString());
				attrBuildMap.setValue(BUILDMAP_NAMESPACE.getNamespace());
				attr = rdfRdf.setAttributeNode(attrBuildMap);
			}
			break;
		// FULL declares five namespaces, buildmap, inputs, outputs, parserOutputs and buildLogs,
		// each only when the previous declaration was added fresh.
		case FULL:
			if (attr == null) {
				Attr attrBuildMap = document.createAttributeNS(xmlnsNamespace,  new StringBuffer(xmlnsPrefix).append(COLON).append(BUILDMAP_NAMESPACE.getPrefix()).toString());
				attrBuildMap.setValue(BUILDMAP_NAMESPACE.getNamespace());
				attr = rdfRdf.setAttributeNode(attrBuildMap);
			}
			if (attr == null) {
				Attr attrBuildMap = document.createAttributeNS(xmlnsNamespace,  new StringBuffer(xmlnsPrefix).append(COLON).append(INPUTS_NAMESPACE.getPrefix()).toString());
				attrBuildMap.setValue(INPUTS_NAMESPACE.getNamespace());
				attr = rdfRdf.setAttributeNode(attrBuildMap);
			}
			if (attr == null) {
				Attr attrBuildMap = document.createAttributeNS(xmlnsNamespace,  new StringBuffer(xmlnsPrefix).append(COLON).append(OUTPUTS_NAMESPACE.getPrefix()).toString());
				attrBuildMap.setValue(OUTPUTS_NAMESPACE.getNamespace());
				attr = rdfRdf.setAttributeNode(attrBuildMap);
			}
			if (attr == null) {
				Attr attrBuildMap = document.createAttributeNS(xmlnsNamespace,  new StringBuffer(xmlnsPrefix).append(COLON).append(PARSER_OUTPUTS_NAMESPACE.getPrefix()).toString());
				attrBuildMap.setValue(PARSER_OUTPUTS_NAMESPACE.getNamespace());
				attr = rdfRdf.setAttributeNode(attrBuildMap);
			}
			if (attr == null) {
				Attr attrBuildMap = document.createAttributeNS(xmlnsNamespace,  new StringBuffer(xmlnsPrefix).append(COLON).append(BUILD_LOGS_NAMESPACE.getPrefix()).toString());
				attrBuildMap.setValue(BUILD_LOGS_NAMESPACE.getNamespace());
				attr = rdfRdf.setAttributeNode(attrBuildMap);
			}
			break;
		default:
			break;
		}

		if (attr == null) {
			// Reached only when every namespace declaration was added as a new attribute.
			Element rdfDescription = document.createElementNS(RDF_DESCRIPTION_TAG.getNamespace(), RDF_DESCRIPTION_TAG.getTagName());
			rdfDescription.setPrefix(RDF_DESCRIPTION_TAG.getPrefix());
			// rdf:about is created in the RDF namespace and given the rdf prefix, so it is written
			// as rdf:about.
			attr = document.createAttributeNS(RDF_ABOUT_TAG.getNamespace(), RDF_ABOUT_TAG.getTagName());
			attr.setPrefix(RDF_ABOUT_TAG.getPrefix());
			String uri = buildMap.getUri();
			// For a map URI U, BUILD and FULL keep U, while the split types use U_inputs,
			// U_outputs, U_parserOutputs or U_buildLogs, the same URIs that BUILD documents write
			// as rdf:resource.
			switch (xmlType) {
			case INPUTS:
				uri = uri + _INPUTS;
				break;
			case OUTPUTS:
				uri = uri + _OUTPUTS;
				break;
			case PARSER_OUTPUTS:
				uri = uri + _PARSER_OUTPUTS;
				break;
			case BUILD_LOGS:
				uri = uri + _BUILD_LOGS;
				break;
			default:
				break;
			}
			attr.setValue(uri);
			// setAttributeNodeNS also returns the attribute it replaced, so null here confirms
			// rdf:about was added to the new element.
			attr = rdfDescription.setAttributeNodeNS(attr);  // Add the rdf:about URI
			
			if (attr == null) {
				if (node != null ) {
					// The top description is appended before the sections are filled. In FULL mode
					// the add methods then append the section descriptions to rdfRdf, so the top
					// description comes first in document order, followed by inputs, outputs,
					// parser outputs and build logs.
					node = rdfRdf.appendChild(rdfDescription);
				}
				// Split types write their files directly into the top description; BUILD writes
				// build properties and section references; FULL writes build properties and then
				// each section as a referenced description.
				switch (xmlType) {
				case INPUTS:
					addInputsAttributes(buildMap, document, rdfDescription, rdfRdf, xmlType);
					break;
				case OUTPUTS:
					addOutputsAttributes(buildMap, document, rdfDescription, rdfRdf, xmlType);
					break;
				case PARSER_OUTPUTS:
					addParserOutputsAttributes(buildMap, document, rdfDescription, rdfRdf, xmlType);
					break;
				case BUILD_LOGS:
					addBuildLogsAttributes(buildMap, document, rdfDescription, rdfRdf, xmlType);
					break;
				case BUILD:
					addBuildAttributes(buildMap, document, rdfDescription, xmlType, revisionIDs);
					break;
				case FULL:
					addBuildAttributes(buildMap, document, rdfDescription, xmlType);
					addInputsAttributes(buildMap, document, rdfDescription, rdfRdf, xmlType);
					addOutputsAttributes(buildMap, document, rdfDescription, rdfRdf, xmlType);
					addParserOutputsAttributes(buildMap, document, rdfDescription, rdfRdf, xmlType);
					addBuildLogsAttributes(buildMap, document, rdfDescription, rdfRdf, xmlType);
					break;
				default:
					break;
				}
				// appendChild returns the appended node, so node is null only if that append
				// returned null; a stack trace is then printed and the document is returned
				// anyway.
				if (node == null) {
					(new Throwable()).printStackTrace();
				}
			}
		}
		return document;
	}  

	/**
	 * Writes the map's buildable file id, which the map holds rather than the build object; a null
	 * value gives an empty element.
	 */
	private static Element getBuildableFileUUIDElement(IBuildMap buildMap, Document document) {
		Element element = document.createElementNS(BUILDMAP_BUILDABLEFILE_UUID_TAG.getNamespace(), BUILDMAP_BUILDABLEFILE_UUID_TAG.getTagName());
		element.setPrefix(BUILDMAP_BUILDABLEFILE_UUID_TAG.getPrefix());
		element.setTextContent(buildMap.getBuildableFile());
		return element;
	}

	/**
	 * Variant without revision ids, used for FULL documents.
	 */
	private static void addBuildAttributes(IBuildMap buildMap, Document document, Element element, IBuildMap.XmlType xmlType) {
		addBuildAttributes(buildMap, document, element, xmlType, null);
	}
	
	/**
	 * Appends the build properties to the top description in a fixed order: buildable file id,
	 * build definition, result, label, workspace, snapshot, dataset prefix, resource prefix, load
	 * directory, source slug, promotion result, the three language definition values, then work
	 * items. Each property is written even when its value is null, as an empty element, which
	 * readBuild then reads as an empty string. For BUILD documents it then adds rdf:resource
	 * references to the split section documents, each with an optional revision.
	 */
	private static void addBuildAttributes(IBuildMap buildMap, Document document, Element element, IBuildMap.XmlType xmlType, Map<String, String> revisionIDs) {
		IBuild build = buildMap.getBuild();
		Node node = null;
		// appendChild returns the node it appended, so each guard passes as long as the previous
		// append succeeded.
		node = element.appendChild(getBuildableFileUUIDElement(buildMap, document));
		if (node != null) {
			node = element.appendChild(getBuildDefinitionIdElement(build, document));
		}
		if (node != null) {	    					
			node = element.appendChild(getBuildResultUUIDElement(build, document));
		}
		if (node != null) {	    					
			node = element.appendChild(getBuildLabelElement(build, document));
		}
		if (node != null) {	    					
			node = element.appendChild(getWorkspaceUUIDElement(build, document));
		}
		if (node != null) {	    					
			node = element.appendChild(getSnapshotElement(build, document));
		}
		if (node != null) {	    					
			node = element.appendChild(getDatasetPrefixElement(build, document));
		}
		if (node != null) {	    					
			node = element.appendChild(getResourcePrefixElement(build, document));
		}
		if (node != null) {	    					
			node = element.appendChild(getLoadDirectoryElement(build, document));
		}
		if (node != null) {	    					
			node = element.appendChild(getSourceBuildMapSlugElement(build, document));
		}
		if (node != null) {	    					
			node = element.appendChild(getPromotionResultUUIDElement(build, document));
		}
		if (node != null) {	    					
			node = element.appendChild(getLanguageDefinitionUuid(build, document));
		}
		if (node != null) {	    					
			node = element.appendChild(getLanguageDefinitionName(build, document));
		}
		if (node != null) {	    					
			node = element.appendChild(getLanguageDefinitionStateId(build, document));
		}

		if (node != null) {	    					
			node = element.appendChild(getWorkItemsElement(build, document));
		}
		
		switch (xmlType) {
		case BUILD:
			// A reference is written only when the input set is non-empty. A marker Input from
			// readBuild counts, so reading and rewriting a BUILD document keeps the reference.
			if (!buildMap.getInputs().isEmpty()) {
				// String.valueOf turns a null map URI into the text null, so the reference then
				// becomes null_inputs.
				String inputsUri = new StringBuilder(String.valueOf(buildMap.getUri())).append(_INPUTS).toString();
				Element inputsElement = document.createElementNS(BUILDMAP_INPUTS_TAG.getNamespace(), BUILDMAP_INPUTS_TAG.getTagName());
				inputsElement.setPrefix(BUILDMAP_INPUTS_TAG.getPrefix());					
				Attr attr = document.createAttributeNS(RDF_RESOURCE_TAG.getNamespace(), RDF_RESOURCE_TAG.getTagName());
				attr.setPrefix(RDF_RESOURCE_TAG.getPrefix());
				attr.setValue(inputsUri);
				attr = inputsElement.setAttributeNodeNS(attr);  // Add the rdf:resource URI
				element.appendChild(inputsElement);
				// Revision lookup: the value stored for this URI is cut after its last ?revision=
				// and trimmed. For a value ending in ?revision=12 the buildmap:inputsRevision
				// element holds 12; a value without the marker, or with nothing after it, adds no
				// revision element.
				if (revisionIDs != null && revisionIDs.containsKey(inputsUri)) {
					String revision = revisionIDs.get(inputsUri);
					int idx = revision.lastIndexOf(REVISION_ID_PARAMETER);
					if (idx != -1) {
						revision = revision.substring(idx + REVISION_ID_PARAMETER.length()).trim();
						if (!revision.isEmpty()) {
							Element revisionElement = document.createElementNS(BUILDMAP_INPUTS_REVISION_TAG.getNamespace(), BUILDMAP_INPUTS_REVISION_TAG.getTagName());
							revisionElement.setPrefix(BUILDMAP_INPUTS_REVISION_TAG.getPrefix());
							revisionElement.setTextContent(revision);
							element.appendChild(revisionElement);
						}
					}
				}
			} 
			if (!buildMap.getOutputs().isEmpty()) {
				String outputsUri = new StringBuilder(String.valueOf(buildMap.getUri())).append(_OUTPUTS).toString();
				Element outputsElement = document.createElementNS(BUILDMAP_OUTPUTS_TAG.getNamespace(), BUILDMAP_OUTPUTS_TAG.getTagName());
				outputsElement.setPrefix(BUILDMAP_OUTPUTS_TAG.getPrefix());
				Attr attr = document.createAttributeNS(RDF_RESOURCE_TAG.getNamespace(), RDF_RESOURCE_TAG.getTagName());
				attr.setPrefix(RDF_RESOURCE_TAG.getPrefix());
				attr.setValue(outputsUri);
				attr = outputsElement.setAttributeNodeNS(attr);  // Add the rdf:resource URI
				element.appendChild(outputsElement);
				// Same revision handling for outputs, keyed by the map URI plus _outputs.
				if (revisionIDs != null && revisionIDs.containsKey(outputsUri)) {
					String revision = revisionIDs.get(outputsUri);
					int idx = revision.lastIndexOf(REVISION_ID_PARAMETER);
					if (idx != -1) {
						revision = revision.substring(idx + REVISION_ID_PARAMETER.length()).trim();
						if (!revision.isEmpty()) {
							Element revisionElement = document.createElementNS(BUILDMAP_OUTPUTS_REVISION_TAG.getNamespace(), BUILDMAP_OUTPUTS_REVISION_TAG.getTagName());
							revisionElement.setPrefix(BUILDMAP_OUTPUTS_REVISION_TAG.getPrefix());
							revisionElement.setTextContent(revision);
							element.appendChild(revisionElement);
						}
					}
				}
			}
			Object parserOutputs = buildMap.getParserOutputs();
			// Only a non-empty Set produces a reference. The plain Object marker set by readBuild
			// is not a Set, so it produces no reference here.
			if (parserOutputs != null && parserOutputs instanceof Set && !((Set)parserOutputs).isEmpty()) {
				String parserOutputsUri = new StringBuilder(String.valueOf(buildMap.getUri())).append(_PARSER_OUTPUTS).toString();
				Element parserOutputsElement = document.createElementNS(BUILDMAP_PARSER_OUTPUTS_TAG.getNamespace(), BUILDMAP_PARSER_OUTPUTS_TAG.getTagName());
				parserOutputsElement.setPrefix(BUILDMAP_PARSER_OUTPUTS_TAG.getPrefix());					
				Attr attr = document.createAttributeNS(RDF_RESOURCE_TAG.getNamespace(), RDF_RESOURCE_TAG.getTagName());
				attr.setPrefix(RDF_RESOURCE_TAG.getPrefix());
				attr.setValue(parserOutputsUri);
				attr = parserOutputsElement.setAttributeNodeNS(attr);  // Add the rdf:resource URI
				element.appendChild(parserOutputsElement);
				// Same revision handling for parser outputs, keyed by the map URI plus
				// _parserOutputs.
				if (revisionIDs != null && revisionIDs.containsKey(parserOutputsUri)) {
					String revision = revisionIDs.get(parserOutputsUri);
					int idx = revision.lastIndexOf(REVISION_ID_PARAMETER);
					if (idx != -1) {
						revision = revision.substring(idx + REVISION_ID_PARAMETER.length()).trim();
						if (!revision.isEmpty()) {
							Element revisionElement = document.createElementNS(BUILDMAP_PARSER_OUTPUTS_REVISION_TAG.getNamespace(), BUILDMAP_PARSER_OUTPUTS_REVISION_TAG.getTagName());
							revisionElement.setPrefix(BUILDMAP_PARSER_OUTPUTS_REVISION_TAG.getPrefix());
							revisionElement.setTextContent(revision);
							element.appendChild(revisionElement);
						}
					}
				}
			}
			break;
		default:
			break;
		}
		// Prints a stack trace when an append in the property chain returned null; the partly
		// filled element is kept.
		if (node == null) {
			(new Throwable()).printStackTrace();
		}
	}

	/**
	 * Creates an empty namespaced property element; the datatype is not written.
	 * @param tag the property tag
	 * @param datatype the XML schema datatype of the property
	 * @param document the owning document
	 * @return the new element
	 */
	private static Element getPropertyElementNS(TagWithNS tag, String datatype, Document document) {
		// Creating the element with its namespace and then setting the tag's prefix makes it
		// serialize with the prefix declared on rdf:RDF, such as inputs:file, instead of needing a
		// declaration of its own.
		Element element = document.createElementNS(tag.getNamespace(), tag.getTagName());
		element.setPrefix(tag.getPrefix());		
		return element;
	}

	/**
	 * Each of these build property writers puts one IBuild value into the element text. Setting
	 * null text leaves the element empty, which readBuild reads back as an empty string rather
	 * than null.
	 */
	private static Element getBuildDefinitionIdElement(IBuild build, Document document) {
		Element element = getPropertyElementNS(BUILDMAP_BUILD_DEFINITION_UUID_TAG, XSD_STRING_TYPE, document);
		element.setTextContent(build.getBuildDefinitionUUID());
		return element;
	}

	private static Element getBuildResultUUIDElement(IBuild build, Document document) {
		Element element = getPropertyElementNS(BUILDMAP_BUILD_RESULT_UUID_TAG, XSD_STRING_TYPE, document);
		element.setTextContent(build.getBuildResultUUID());
		return element;
	}

	private static Element getBuildLabelElement(IBuild build, Document document) {
		Element element = getPropertyElementNS(BUILDMAP_BUILD_LABEL_TAG, XSD_STRING_TYPE, document);
		element.setTextContent(build.getBuildLabel());
		return element;
	}

	private static Element getWorkspaceUUIDElement(IBuild build, Document document) {
		Element element = getPropertyElementNS(BUILDMAP_WORKSPACE_UUID_TAG, XSD_STRING_TYPE, document);
		element.setTextContent(build.getWorkspaceUUID());
		return element;
	}

	private static Element getSnapshotElement(IBuild build, Document document) {
		Element element = getPropertyElementNS(BUILDMAP_SNAPSHOT_TAG, XSD_STRING_TYPE, document);
		element.setTextContent(build.getSnapshot());
		return element;
	}

	private static Element getDatasetPrefixElement(IBuild build, Document document) {
		Element element = getPropertyElementNS(BUILDMAP_DATASET_PREFIX_TAG, XSD_STRING_TYPE, document);
		element.setTextContent(build.getDatasetPrefix());
		return element;
	}

	private static Element getResourcePrefixElement(IBuild build, Document document) {
		Element element = getPropertyElementNS(BUILDMAP_RESOURCE_PREFIX_TAG, XSD_STRING_TYPE, document);
		element.setTextContent(build.getResourcetPrefix());
		return element;
	}

	private static Element getLoadDirectoryElement(IBuild build, Document document) {
		Element element = getPropertyElementNS(BUILDMAP_LOAD_DIRECTORY_TAG, XSD_STRING_TYPE, document);
		element.setTextContent(build.getLoadDirectory());
		return element;
	}

	private static Element getSourceBuildMapSlugElement(IBuild build, Document document) {
		Element element = getPropertyElementNS(BUILDMAP_SOURCE_BUILD_MAP_SLUG_TAG, XSD_STRING_TYPE, document);
		element.setTextContent(build.getSourceBuildMapSlug());
		return element;
	}

	private static Element getPromotionResultUUIDElement(IBuild build, Document document) {
		Element element = getPropertyElementNS(BUILDMAP_PROMOTION_RESULT_UUID_TAG, XSD_STRING_TYPE, document);
		element.setTextContent(build.getPromotionResultUUID());
		return element;
	}
	
	private static Element getLanguageDefinitionStateId(IBuild build, Document document){
		Element element = getPropertyElementNS(BUILDMAP_LANGUAGE_DEFINITION_STATE_ID_TAG, XSD_STRING_TYPE, document);
		element.setTextContent(build.getLanguageDefinitionStateId());
		return element;
	}
	
	private static Element getLanguageDefinitionUuid(IBuild build, Document document){
		Element element = getPropertyElementNS(BUILDMAP_LANGUAGE_DEFINITION_UUID_TAG, XSD_STRING_TYPE, document);
		element.setTextContent(build.getLanguageDefinitionUuid());
		return element;
	}
	
	private static Element getLanguageDefinitionName(IBuild build, Document document){
		Element element = getPropertyElementNS(BUILDMAP_LANGUAGE_DEFINITION_NAME_TAG, XSD_STRING_TYPE, document);
		element.setTextContent(build.getLanguageDefinitionName());
		return element;
	}
	

	/**
	 * Writes workItems as an rdf:parseType Resource element with one workItem child per entry; a
	 * null array leaves it without children. readBuild collects the children back through
	 * readAttributesFromChildElement, which drops duplicates and does not keep this order.
	 */
	private static Element getWorkItemsElement(IBuild build, Document document) {
		Element element = getPropertyElementNS(BUILDMAP_WORK_ITEMS_TAG, XSD_STRING_TYPE, document);
		Attr attr = document.createAttributeNS(RDF_PARSETYPE_TAG.getNamespace(), RDF_PARSETYPE_TAG.getTagName());
		attr.setPrefix(RDF_PARSETYPE_TAG.getPrefix());
		attr.setValue(RESOURCE);
		attr = element.setAttributeNodeNS(attr);
		String[] wis = build.getWorkItems();
		if (wis != null) {
			for (String wi : wis) {
				Element wiElement = getPropertyElementNS(BUILDMAP_WORK_ITEM_TAG, XSD_STRING_TYPE, document);
				wiElement.setTextContent(wi);
				element.appendChild(wiElement);
			}
		}
		return element;
	}

	/**
	 * @param buildMap
	 * @param document
	 * @param element
	 * @param rdfRdf
	 * @param xmlType
	 * @return the given element
	 */
	private static Element addInputsAttributes(IBuildMap buildMap, Document document, Element element, Element rdfRdf, IBuildMap.XmlType xmlType) {

			// Chooses where the file elements go. For INPUTS the top description itself receives
			// them. For FULL a buildmap:inputs reference with rdf:nodeID inputs goes into the top
			// description, and a new rdf:Description with the same nodeID is appended to rdf:RDF
			// to hold the files; readBuildMapInput pairs the two on reading. Any other type also
			// writes into element.
			Element rdfDescription;
			switch (xmlType) {
			case INPUTS:
				rdfDescription = element;
				break;
			case FULL:
				Element inputsElement = document.createElementNS(BUILDMAP_INPUTS_TAG.getNamespace(), BUILDMAP_INPUTS_TAG.getTagName());
				inputsElement.setPrefix(BUILDMAP_INPUTS_TAG.getPrefix());
  		    
				Attr attr = document.createAttributeNS(RDF_NODEID_TAG.getNamespace(), RDF_NODEID_TAG.getTagName());
				attr.setPrefix(RDF_NODEID_TAG.getPrefix());
				attr.setValue(INPUTS_NODE);
				attr = inputsElement.setAttributeNodeNS(attr);  // Add the rdf:nodeID
				// The reference goes into the top description, while its target description
				// becomes a sibling under rdf:RDF; readers search the whole rdf:RDF for the
				// matching nodeID.
				element.appendChild(inputsElement);
				rdfDescription = document.createElementNS(RDF_DESCRIPTION_TAG.getNamespace(), RDF_DESCRIPTION_TAG.getTagName());
				rdfDescription.setPrefix(RDF_DESCRIPTION_TAG.getPrefix());
				attr = document.createAttributeNS(RDF_NODEID_TAG.getNamespace(), RDF_NODEID_TAG.getTagName());
				attr.setPrefix(RDF_NODEID_TAG.getPrefix());
				attr.setValue(INPUTS_NODE);
				attr = rdfDescription.setAttributeNodeNS(attr);  // Add the rdf:nodeID
				rdfRdf.appendChild(rdfDescription);
				break;
			default:
				rdfDescription = element;
				break;
			}

			// Only inputs whose artifact is a build file are written; entries with a null
			// artifact, such as readBuild's markers, are skipped.
			Set<IInput> inputSet = buildMap.getInputs();
			ArrayList<IBuildFile> buildFiles = new ArrayList<IBuildFile>();
			for (IInput input : inputSet ) {
				final IBuildArtifact artifact = input.getArtifact();
				if ((artifact != null) && (artifact instanceof IBuildFile)) {
					buildFiles.add((IBuildFile) artifact);
				}
			}
			if (!buildFiles.isEmpty()) {
				// Sorting with BuildFileComparator makes the element order follow that comparator
				// instead of the set's iteration order, so the same map gives the same document.
				Collections.sort(buildFiles, new BuildFileComparator());
				for (IBuildFile file : buildFiles) {
					rdfDescription.appendChild(getFileElement(file, document, IBuildMap.FileType.INPUTS));
				}					
			} 
		return element;
	}

	/**
	 * Counterpart of addInputsAttributes for outputs. Under FULL it adds a buildmap:outputs
	 * reference with nodeID outputs and a matching description; otherwise it writes into element.
	 * Output files with a build-file artifact are then sorted and appended.
	 */
	public static Element addOutputsAttributes(IBuildMap buildMap, Document document, Element element, Element rdfRdf, IBuildMap.XmlType xmlType) {

			Element rdfDescription;
			switch (xmlType) {
			case OUTPUTS:
				rdfDescription = element;
				break;
			case FULL:
				Element outputsElement = document.createElementNS(BUILDMAP_OUTPUTS_TAG.getNamespace(), BUILDMAP_OUTPUTS_TAG.getTagName());
				outputsElement.setPrefix(BUILDMAP_OUTPUTS_TAG.getPrefix());
  		    
				Attr attr = document.createAttributeNS(RDF_NODEID_TAG.getNamespace(), RDF_NODEID_TAG.getTagName());
				attr.setPrefix(RDF_NODEID_TAG.getPrefix());
				attr.setValue(OUTPUTS_NODE);
				attr = outputsElement.setAttributeNodeNS(attr);  // Add the rdf:nodeID
				element.appendChild(outputsElement);
				rdfDescription = document.createElementNS(RDF_DESCRIPTION_TAG.getNamespace(), RDF_DESCRIPTION_TAG.getTagName());
				rdfDescription.setPrefix(RDF_DESCRIPTION_TAG.getPrefix());
				attr = document.createAttributeNS(RDF_NODEID_TAG.getNamespace(), RDF_NODEID_TAG.getTagName());
				attr.setPrefix(RDF_NODEID_TAG.getPrefix());
				attr.setValue(OUTPUTS_NODE);
				attr = rdfDescription.setAttributeNodeNS(attr);  // Add the rdf:nodeID
				rdfRdf.appendChild(rdfDescription);
				break;
			default:
				rdfDescription = element;
				break;
			}

			Set<IOutput> outputSet = buildMap.getOutputs();
			ArrayList<IBuildFile> buildFiles = new ArrayList<IBuildFile>();
			for (IOutput output : outputSet ) {
				final IBuildArtifact artifact = output.getArtifact();
				if ((artifact != null) && (artifact instanceof IBuildFile)) {
					buildFiles.add((IBuildFile) artifact);
				}
			}
			if (!buildFiles.isEmpty()) {
				Collections.sort(buildFiles, new BuildFileComparator());
				for (IBuildFile file : buildFiles) {
					rdfDescription.appendChild(getFileElement(file, document, IBuildMap.FileType.OUTPUTS));
				}					
			} 
		return element;
	}

	/**
	 * Same structure for parser outputs, with nodeID parserOutputs and parserOutputs:file
	 * elements.
	 */
	private static Element addParserOutputsAttributes(IBuildMap buildMap, Document document, Element element, Element rdfRdf, IBuildMap.XmlType xmlType) {

			Element rdfDescription;
			switch (xmlType) {
			case PARSER_OUTPUTS:
				rdfDescription = element;
				break;
			case FULL:
				Element parserOutputsElement = document.createElementNS(BUILDMAP_PARSER_OUTPUTS_TAG.getNamespace(), BUILDMAP_PARSER_OUTPUTS_TAG.getTagName());
				parserOutputsElement.setPrefix(BUILDMAP_PARSER_OUTPUTS_TAG.getPrefix());
		
				Attr attr = document.createAttributeNS(RDF_NODEID_TAG.getNamespace(), RDF_NODEID_TAG.getTagName());
				attr.setPrefix(RDF_NODEID_TAG.getPrefix());
				attr.setValue(PARSER_OUTPUTS_NODE);
				attr = parserOutputsElement.setAttributeNodeNS(attr);  // Add the rdf:nodeID
				element.appendChild(parserOutputsElement);
				rdfDescription = document.createElementNS(RDF_DESCRIPTION_TAG.getNamespace(), RDF_DESCRIPTION_TAG.getTagName());
				rdfDescription.setPrefix(RDF_DESCRIPTION_TAG.getPrefix());
				attr = document.createAttributeNS(RDF_NODEID_TAG.getNamespace(), RDF_NODEID_TAG.getTagName());
				attr.setPrefix(RDF_NODEID_TAG.getPrefix());
				attr.setValue(PARSER_OUTPUTS_NODE);
				attr = rdfDescription.setAttributeNodeNS(attr);  // Add the rdf:nodeID
				rdfRdf.appendChild(rdfDescription);
				break;
			default:
				rdfDescription = element;
				break;
			}

			Object parserOutputs = buildMap.getParserOutputs();
			final ArrayList<IBuildFile> buildFiles = new ArrayList<IBuildFile>();
			// Parser outputs are stored as an Object; only a Set is read, and only its IBuildFile
			// members are written, so the Object marker or any other value writes no files.
			if (parserOutputs != null && parserOutputs instanceof Set) {
				for (Object o : (Set) parserOutputs) {
					if (o instanceof IBuildFile) {
						buildFiles.add((IBuildFile) o);
					}
				}
			}
			if (!buildFiles.isEmpty()) {
				Collections.sort(buildFiles, new BuildFileComparator());
				for (IBuildFile file : buildFiles) {
					rdfDescription.appendChild(getFileElement(file, document, IBuildMap.FileType.PARSER_OUTPUTS));
				}					
			}			
		return element;
	}

	/**
	 * Same structure for build logs, with nodeID buildLogs, taking files from the map's log set
	 * and writing buildLogs:file elements.
	 */
	private static Element addBuildLogsAttributes(IBuildMap buildMap, Document document, Element element, Element rdfRdf, IBuildMap.XmlType xmlType) {

			Element rdfDescription;
			switch (xmlType) {
			case BUILD_LOGS:
				rdfDescription = element;
				break;
			case FULL:
				Element buildLogsElement = document.createElementNS(BUILDMAP_BUILD_LOGS_TAG.getNamespace(), BUILDMAP_BUILD_LOGS_TAG.getTagName());
				buildLogsElement.setPrefix(BUILDMAP_BUILD_LOGS_TAG.getPrefix());
  		    
				Attr attr = document.createAttributeNS(RDF_NODEID_TAG.getNamespace(), RDF_NODEID_TAG.getTagName());
				attr.setPrefix(RDF_NODEID_TAG.getPrefix());
				attr.setValue(BUILD_LOGS_NODE);
				attr = buildLogsElement.setAttributeNodeNS(attr);  // Add the rdf:nodeID
				element.appendChild(buildLogsElement);
				rdfDescription = document.createElementNS(RDF_DESCRIPTION_TAG.getNamespace(), RDF_DESCRIPTION_TAG.getTagName());
				rdfDescription.setPrefix(RDF_DESCRIPTION_TAG.getPrefix());
				attr = document.createAttributeNS(RDF_NODEID_TAG.getNamespace(), RDF_NODEID_TAG.getTagName());
				attr.setPrefix(RDF_NODEID_TAG.getPrefix());
				attr.setValue(BUILD_LOGS_NODE);
				attr = rdfDescription.setAttributeNodeNS(attr);  // Add the rdf:nodeID
				rdfRdf.appendChild(rdfDescription);
				break;
			default:
				rdfDescription = element;
				break;
			}

			Set<IOutput> outputSet = buildMap.getLogs();
			ArrayList<IBuildFile> buildFiles = new ArrayList<IBuildFile>();
			for (IOutput output : outputSet ) {
				final IBuildArtifact artifact = output.getArtifact();
				if ((artifact != null) && (artifact instanceof IBuildFile)) {
					buildFiles.add((IBuildFile) artifact);
				}
			}
			if (!buildFiles.isEmpty()) {
				Collections.sort(buildFiles, new BuildFileComparator());
				for (IBuildFile file : buildFiles) {
					rdfDescription.appendChild(getFileElement(file, document, IBuildMap.FileType.BUILD_LOGS));
				}					
			} 
			
		return element;
	}

	/**
	 * Writes one file as a section-specific file element with rdf:parseType Resource and one child
	 * per property that has a value. Strings are written only when non-null and non-empty, the
	 * timestamp only when non-zero, and HFS only when true. Build logs skip promotionBuildPath,
	 * always write compacted and may add host and translator ids, while other types write
	 * usedAsInput only when it is false. Child order follows the order of the checks below.
	 */
	public static Element getFileElement(IBuildFile file, Document document, IBuildMap.FileType fileType) {
		Element element;
		switch (fileType) {
		case INPUTS:
			element = document.createElementNS(INPUTS_FILE_TAG.getNamespace(), INPUTS_FILE_TAG.getTagName());
			element.setPrefix(BuildMapUtil.INPUTS_FILE_TAG.getPrefix());
			break;
		case OUTPUTS:
			element = document.createElementNS(OUTPUTS_FILE_TAG.getNamespace(), OUTPUTS_FILE_TAG.getTagName());
			element.setPrefix(BuildMapUtil.OUTPUTS_FILE_TAG.getPrefix());
			break;
		case BUILD_LOGS:
			element = document.createElementNS(BUILD_LOGS_FILE_TAG.getNamespace(), BUILD_LOGS_FILE_TAG.getTagName());
			element.setPrefix(BUILD_LOGS_FILE_TAG.getPrefix());
			break;
		default:
			element = document.createElementNS(PARSER_OUTPUTS_FILE_TAG.getNamespace(), PARSER_OUTPUTS_FILE_TAG.getTagName());
			element.setPrefix(PARSER_OUTPUTS_FILE_TAG.getPrefix());
			break;
		}
  		    
		// rdf:parseType Resource marks the children as properties of an unnamed resource; the
		// readers ignore the attribute and read the children by tag.
		Attr attr = document.createAttributeNS(RDF_PARSETYPE_TAG.getNamespace(), RDF_PARSETYPE_TAG.getTagName());
		attr.setPrefix(RDF_PARSETYPE_TAG.getPrefix());
		attr.setValue(RESOURCE);
		attr = element.setAttributeNodeNS(attr);  // Add the rdf:parseType
	    // node starts as the file element, and each append replaces it with the appended child, so
	    // every guard passes while appends succeed.
	    Node node = element;                                                          
	    if (node != null && file.getType() != null && file.getType().length() > 0) {	    					
	    	node = element.appendChild(getTypeElement(file, document, fileType));
	    }
		if (node != null && file.getMemberName() != null && file.getMemberName().length() > 0) {
			node = element.appendChild(getMemberNameElement(file, document, fileType)); 
		}
		if (node != null && file.getModule() != null && file.getModule().length() > 0) {
			node = element.appendChild(getModuleNameElement(file, document, fileType));
		}
		if (node != null && file.getServiceProgram() != null && file.getServiceProgram().length() > 0) {
			node = element.appendChild(getServiceProgramNameElement(file, document, fileType));
		}
		if (node != null && file.getComponentName() != null && file.getComponentName().length() > 0) {
			node = element.appendChild(getComponentNameElement(file, document, fileType));
		}
		if (node != null && file.getComponentUUID() != null && file.getComponentUUID().length() > 0) {
			node = element.appendChild(getComponentUUIDElement(file, document, fileType));
		}
		if (node != null && file.getProjectName() != null && file.getProjectName().length() > 0) {
			node = element.appendChild(getProjectNameElement(file, document, fileType));
		} 
		if (node != null && file.getPathName() != null && file.getPathName().length() > 0) {					
			node = element.appendChild(getPathNameElement(file, document, fileType));
		}
		// A timestamp of 0 is not written, and the readers then leave the BuildFile's own value.
		if (node != null && file.getTimestamp() != 0L) {					
			node = element.appendChild(getTimestampElement(file, document, fileType));
		}
		if (node != null && file.getFileUUID() != null && file.getFileUUID().length() > 0) {					
			node = element.appendChild(getFileUUIDElement(file, document, fileType));
		}
		if (node != null && file.getFileStateUUID() != null && file.getFileStateUUID().length() > 0) {					
			node = element.appendChild(getFileStateUUIDElement(file, document, fileType));
		}
		if (node != null && file.getResourceDefinitionID() != null && file.getResourceDefinitionID().length() > 0) {					
			node = element.appendChild(getResourceDefinitionIDelement(file, document, fileType));
		}
		if (node != null && file.getResourceDefinitionStateID() != null && file.getResourceDefinitionStateID().length() > 0) {					
			node = element.appendChild(getResourceDefinitionStateIDElement(file, document, fileType));
		}
		if (node != null && file.getBuildFile() != null && file.getBuildFile().length() > 0) {					
			node = element.appendChild(getBuildFileElement(file, document, fileType));
		}
		if (node != null && file.getBuildPath() != null && file.getBuildPath().length() > 0) {					
			node = element.appendChild(getBuildPathElement(file, document, fileType));
		}
		// Build logs have no promotion build path tag, so this property is never written for them.
		if (node != null && fileType != IBuildMap.FileType.BUILD_LOGS && file.getPromotionBuildPath() != null && file.getPromotionBuildPath().length() > 0) {		
			node = element.appendChild(getPromotionBuildPathElement(file, document, fileType));
		}
		if (node != null && file.getInputType() != null && file.getInputType().length() > 0) {		
			node = element.appendChild(getInputTypeElement(file, document, fileType));
		}
		if (node != null && file.getOutputType() != null && file.getOutputType().length() > 0) {		
			node = element.appendChild(getOutputTypeElement(file, document, fileType));
		}
		if (node != null && file.getSCMLocation() != null && file.getSCMLocation().length() > 0) {		
			node = element.appendChild(getSCMLocationElement(file, document, fileType));
		}
		if (node != null && file.getSequential() != null && file.getSequential().length() > 0) {		
			node = element.appendChild(getFileSequentialElement(file, document, fileType));
		}
		
		// HFS is written only when true; a false value shows only as the element's absence, which
		// the readers leave at the BuildFile's own value.
		if (node != null && file.isHFS()) {		
			node = element.appendChild(getFileHFSElement(file, document, fileType));
		}
		
		if (node != null && file.getDeployType() != null && file.getDeployType().length() > 0) {		
			node = element.appendChild(getDeployTypeElement(file, document, fileType));
		}
		// For build logs the compacted flag, kept in usedAsInput, is always written. For other
		// types the element appears only when the file is not used as input, so its text is then
		// always false; a file used as input is written without it.
		if (node != null && (fileType == IBuildMap.FileType.BUILD_LOGS || !file.isUsedAsInput())) {		
			node = element.appendChild(getUsedAsInputElement(file, document, fileType));
		}
		// Host name and translator ids are log-only properties, held in resourceName and the data
		// set definition fields.
		if (node != null && fileType == IBuildMap.FileType.BUILD_LOGS && file.getResourceName() != null && file.getResourceName().length() > 0) {		
			node = element.appendChild(getHOSTElement(file, document));
		}
		if (node != null && fileType == IBuildMap.FileType.BUILD_LOGS && file.getDataSetDefinitionUUID() != null && file.getDataSetDefinitionUUID().length() > 0) {		
			node = element.appendChild(getTranslatorUUIDElement(file, document));
		}
		if (node != null && fileType == IBuildMap.FileType.BUILD_LOGS && file.getDataSetDefinitionStateUUID() != null && file.getDataSetDefinitionStateUUID().length() > 0) {		
			node = element.appendChild(getTranslatorStateUUIDElement(file, document));
		}
		if (node != null && file.getResolvedTo() != null && file.getResolvedTo().length() > 0) {
			node = element.appendChild(getResolvedToElement(file, document, fileType));
		}
		// Prints a stack trace if any append returned null; the element is still returned.
		if (node == null) {      
			(new Throwable()).printStackTrace();
		}
		return element;
	}

	/**
	 * Writes the translator state id, held in the file's data set definition state UUID field.
	 */
	private static Node getTranslatorStateUUIDElement(IBuildFile file, Document document) {
		Element element = getPropertyElementNS(BUILD_LOGS_TRANSLATOR_STATE_ID_TAG, "http://www.w3.org/2001/XMLSchema#string", document);
		element.setTextContent(file.getDataSetDefinitionStateUUID());
		return element;
	}

	/**
	 * Writes the translator id, held in the file's data set definition UUID field.
	 */
	private static Node getTranslatorUUIDElement(IBuildFile file, Document document) {
		Element element = getPropertyElementNS(BUILD_LOGS_TRANSLATOR_ID_TAG, "http://www.w3.org/2001/XMLSchema#string", document);
		element.setTextContent(file.getDataSetDefinitionUUID());
		return element;
	}

	/**
	 * Picks the buildFile tag of the file's section; for build logs the same field is written as
	 * logFile.
	 */
	private static Element getBuildFileElement(IBuildFile file, Document document, IBuildMap.FileType fileType) {
		Element element;
		switch (fileType) {
		case INPUTS:
			element = getPropertyElementNS(INPUTS_BUILD_FILE_TAG, XSD_STRING_TYPE, document);
			break;
		case OUTPUTS:
			element = getPropertyElementNS(OUTPUTS_BUILD_FILE_TAG, XSD_STRING_TYPE, document);
			break;
		case BUILD_LOGS:
			element = getPropertyElementNS(BUILD_LOGS_LOG_FILE_TAG, XSD_STRING_TYPE, document);
			break;
		default:
			element = getPropertyElementNS(PARSER_OUTPUTS_BUILD_FILE_TAG, XSD_STRING_TYPE, document);
			break;
		}
		element.setTextContent(file.getBuildFile());
		return element;
	}

	/**
	 * Picks the buildPath tag of the file's section; for build logs the field is written as
	 * logPath.
	 */
	private static Element getBuildPathElement(IBuildFile file, Document document, IBuildMap.FileType fileType) {
		Element element;
		switch (fileType) {
		case INPUTS:
			element = getPropertyElementNS(INPUTS_BUILD_PATH_TAG, XSD_STRING_TYPE, document);
			break;
		case OUTPUTS:
			element = getPropertyElementNS(OUTPUTS_BUILD_PATH_TAG, XSD_STRING_TYPE, document);
			break;
		case BUILD_LOGS:
			element = getPropertyElementNS(BUILD_LOGS_LOG_PATH_TAG, XSD_STRING_TYPE, document);
			break;
		default:
			element = getPropertyElementNS(PARSER_OUTPUTS_BUILD_PATH_TAG, XSD_STRING_TYPE, document);
			break;
		}
		element.setTextContent(file.getBuildPath());
		return element;
	}

	/**
	 * Has no build log branch; getFileElement never requests a promotion path for logs.
	 */
	private static Element getPromotionBuildPathElement(IBuildFile file, Document document, IBuildMap.FileType fileType) {
		Element element;
		switch (fileType) {
		case INPUTS:
			element = getPropertyElementNS(INPUTS_PROMOTION_BUILD_PATH_TAG, XSD_STRING_TYPE, document);
			break;
		case OUTPUTS:
			element = getPropertyElementNS(OUTPUTS_PROMOTION_BUILD_PATH_TAG, XSD_STRING_TYPE, document);
			break;
		default:
			element = getPropertyElementNS(PARSER_OUTPUTS_PROMOTION_BUILD_PATH_TAG, XSD_STRING_TYPE, document);
			break;
		}
		element.setTextContent(file.getPromotionBuildPath());
		return element;
	}

	/**
	 * For build logs the inputType field is written as ddIndex, matching readBuildLogsFile.
	 */
	private static Element getInputTypeElement(IBuildFile file, Document document, IBuildMap.FileType fileType)
	{
		Element element;
		switch (fileType) {
		case INPUTS:
			element = getPropertyElementNS(INPUTS_INPUT_TYPE_TAG, XSD_STRING_TYPE, document);
			break;
		case OUTPUTS:
			element = getPropertyElementNS(OUTPUTS_INPUT_TYPE_TAG, XSD_STRING_TYPE, document);
			break;
		case BUILD_LOGS:
			element = getPropertyElementNS(BUILD_LOGS_DD_INDEX_TAG, XSD_STRING_TYPE, document);
			break;
		default:
			element = getPropertyElementNS(PARSER_OUTPUTS_INPUT_TYPE_TAG, XSD_STRING_TYPE, document);
			break;
		}
		element.setTextContent(file.getInputType());
		return element;
	}
	
	/**
	 * Each section, build logs included, has its own outputType tag.
	 */
	private static Element getOutputTypeElement(IBuildFile file, Document document, IBuildMap.FileType fileType)
	{
		Element element;
		switch (fileType) {
		case INPUTS:
			element = getPropertyElementNS(INPUTS_OUTPUT_TYPE_TAG, XSD_STRING_TYPE, document);
			break;
		case OUTPUTS:
			element = getPropertyElementNS(OUTPUTS_OUTPUT_TYPE_TAG, XSD_STRING_TYPE, document);
			break;
		case BUILD_LOGS:
			element = getPropertyElementNS(BUILD_LOGS_OUTPUT_TYPE_TAG, XSD_STRING_TYPE, document);
			break;
		default:
			element = getPropertyElementNS(PARSER_OUTPUTS_OUTPUT_TYPE_TAG, XSD_STRING_TYPE, document);
			break;
		}
		element.setTextContent(file.getOutputType());
		return element;
	}
	
	/**
	 * Build logs and parser outputs share the default branch, so an SCM location on a log file is
	 * written with the parser outputs tag.
	 */
	private static Element getSCMLocationElement(IBuildFile file, Document document, IBuildMap.FileType fileType)
	{
		Element element;
		switch (fileType) {
		case INPUTS:
			element = getPropertyElementNS(INPUTS_SCM_LOCATION_TAG, XSD_STRING_TYPE, document);
			break;
		case OUTPUTS:
			element = getPropertyElementNS(OUTPUTS_SCM_LOCATION_TAG, XSD_STRING_TYPE, document);
			break;
		default:
			element = getPropertyElementNS(PARSER_OUTPUTS_SCM_LOCATION_TAG, XSD_STRING_TYPE, document);
			break;
		}
		element.setTextContent(file.getSCMLocation());
		return element;
	}

	/**
	 * Build log types also fall to the parser outputs tag in the default branch.
	 */
	private static Element getTypeElement(IBuildFile file, Document document, IBuildMap.FileType fileType)
	{
		Element element;
		switch (fileType) {
		case INPUTS:
			element = getPropertyElementNS(INPUTS_TYPE_TAG, XSD_STRING_TYPE, document);
			break;
		case OUTPUTS:
			element = getPropertyElementNS(OUTPUTS_TYPE_TAG, XSD_STRING_TYPE, document);
			break;
		default:
			element = getPropertyElementNS(PARSER_OUTPUTS_TYPE_TAG, XSD_STRING_TYPE, document);
			break;
		}
		element.setTextContent(file.getType());
		return element;
	}
	
	/**
	 * The member name, module, service program, component, project and path writers share one
	 * pattern: inputs and outputs get their own tag, and every other file type, build logs
	 * included, gets the parser outputs tag.
	 */
	private static Element getMemberNameElement(IBuildFile file, Document document, IBuildMap.FileType fileType) {
		Element element; 
		switch (fileType) {
		case INPUTS:
			element = getPropertyElementNS(INPUTS_MEMBER_NAME_TAG, XSD_STRING_TYPE, document);
			break;
		case OUTPUTS:
			element = getPropertyElementNS(OUTPUTS_MEMBER_NAME_TAG, XSD_STRING_TYPE, document);
			break;
		default:
			element = getPropertyElementNS(PARSER_OUTPUTS_MEMBER_NAME_TAG, XSD_STRING_TYPE, document);
			break;
		}
		element.setTextContent(file.getMemberName());
		return element;
	}

	private static Element getModuleNameElement(IBuildFile file, Document document, IBuildMap.FileType fileType) {
		Element element;
		switch (fileType) {
		case INPUTS:
			element = getPropertyElementNS(INPUTS_MODULE_NAME_TAG, XSD_STRING_TYPE, document);
			break;
		case OUTPUTS:
			element = getPropertyElementNS(OUTPUTS_MODULE_NAME_TAG, XSD_STRING_TYPE, document);
			break;
		default:
			element = getPropertyElementNS(PARSER_OUTPUTS_MODULE_NAME_TAG, XSD_STRING_TYPE, document);
			break;
		}
		element.setTextContent(file.getModule());
		return element;
	}

	private static Element getServiceProgramNameElement(IBuildFile file, Document document, IBuildMap.FileType fileType) {
		Element element;
		switch (fileType) {
		case INPUTS:
			element = getPropertyElementNS(INPUTS_SERVICE_PROGRAM_NAME_TAG, XSD_STRING_TYPE, document);
			break;
		case OUTPUTS:
			element = getPropertyElementNS(OUTPUTS_SERVICE_PROGRAM_NAME_TAG, XSD_STRING_TYPE, document);
			break;
		default:
			element = getPropertyElementNS(PARSER_OUTPUTS_SERVICE_PROGRAM_NAME_TAG, XSD_STRING_TYPE, document);
			break;
		}
		element.setTextContent(file.getServiceProgram());
		return element;
	}

	private static Element getComponentNameElement(IBuildFile file, Document document, IBuildMap.FileType fileType) {
		Element element; 
		switch (fileType) {
		case INPUTS:
			element = getPropertyElementNS(INPUTS_COMPONENT_NAME_TAG, XSD_STRING_TYPE, document);
			break;
		case OUTPUTS:
			element = getPropertyElementNS(OUTPUTS_COMPONENT_NAME_TAG, XSD_STRING_TYPE, document);
			break;
		default:
			element = getPropertyElementNS(PARSER_OUTPUTS_COMPONENT_NAME_TAG, XSD_STRING_TYPE, document);
			break;
		}
		element.setTextContent(file.getComponentName());
		return element;
	}

	private static Element getComponentUUIDElement(IBuildFile file, Document document, IBuildMap.FileType fileType) {
		Element element; 
		switch (fileType) {
		case INPUTS:
			element = getPropertyElementNS(INPUTS_COMPONENT_UUID_TAG, XSD_STRING_TYPE, document);
			break;
		case OUTPUTS:
			element = getPropertyElementNS(OUTPUTS_COMPONENT_UUID_TAG, XSD_STRING_TYPE, document);
			break;
		default:
			element = getPropertyElementNS(PARSER_OUTPUTS_COMPONENT_UUID_TAG, XSD_STRING_TYPE, document);
			break;
		}
		element.setTextContent(file.getComponentUUID());
		return element;
	}

	private static Element getProjectNameElement(IBuildFile file, Document document, IBuildMap.FileType fileType) {
		Element element; 
		switch (fileType) {
		case INPUTS:
			element = getPropertyElementNS(INPUTS_PROJECT_NAME_TAG, XSD_STRING_TYPE, document);
			break;
		case OUTPUTS:
			element = getPropertyElementNS(OUTPUTS_PROJECT_NAME_TAG, XSD_STRING_TYPE, document);
			break;
		default:
			element = getPropertyElementNS(PARSER_OUTPUTS_PROJECT_NAME_TAG, XSD_STRING_TYPE, document);
			break;
		}
		element.setTextContent(file.getProjectName());
		return element;
	}

	private static Element getPathNameElement(IBuildFile file, Document document, IBuildMap.FileType fileType) {
		Element element; 
		switch (fileType) {
		case INPUTS:
			element = getPropertyElementNS(INPUTS_PATH_NAME_TAG, XSD_STRING_TYPE, document);
			break;
		case OUTPUTS:
			element = getPropertyElementNS(OUTPUTS_PATH_NAME_TAG, XSD_STRING_TYPE, document);
			break;
		default:
			element = getPropertyElementNS(PARSER_OUTPUTS_PATH_NAME_TAG, XSD_STRING_TYPE, document);
			break;
		}
		element.setTextContent(file.getPathName());
		return element;
	}

	/**
	 * Each section, build logs included, has its own sequential tag; the value is written as text.
	 */
	private static Element getFileSequentialElement(IBuildFile file, Document document, IBuildMap.FileType fileType) {
		Element element;
		String dataType = XSD_STRING_TYPE;
		switch (fileType) {
		case INPUTS:
			element = getPropertyElementNS(INPUTS_SEQUENTIAL_TAG, dataType, document);
			break;
		case OUTPUTS:
			element = getPropertyElementNS(OUTPUTS_SEQUENTIAL_TAG, dataType, document);
			break;
		case BUILD_LOGS:
			element = getPropertyElementNS(BUILD_LOGS_SEQUENTIAL_TAG, dataType, document);
			break;
		default:
			element = getPropertyElementNS(PARSER_OUTPUTS_SEQUENTIAL_TAG, dataType, document);
			break;
		}
		element.setTextContent(file.getSequential());
		return element;
	}
	
	/**
	 * Only INPUTS gets the inputs hfs tag; outputs, parser outputs and build logs all use the
	 * outputs hfs tag. getFileElement calls this only when HFS is true, so the text written there
	 * is true.
	 */
	private static Element getFileHFSElement(IBuildFile file, Document document, IBuildMap.FileType fileType) {
		Element element = getPropertyElementNS((fileType == IBuildMap.FileType.INPUTS ? INPUTS_HFS_TAG : OUTPUTS_HFS_TAG), XSD_STRING_TYPE, document);	
		element.setTextContent(Boolean.toString(file.isHFS()));
		return element;
	}

	/**
	 * Writes inputs:changed with the text true or false for the given flag.
	 */
	public static Element getFileChangeElement(Document document, boolean changed) {
		Element element = getPropertyElementNS(INPUTS_FILE_CHANGED_TAG, XSD_STRING_TYPE, document);
		if (changed) {
			element.setTextContent(TRUE);
		} else {
			element.setTextContent(FALSE);
		}
		return element;
	}
	
	/**
	 * Build logs fall to the parser outputs deployType tag.
	 */
	private static Element getDeployTypeElement(IBuildFile file, Document document, IBuildMap.FileType fileType) {
		Element element;
		switch (fileType) {
		case INPUTS:
			element = getPropertyElementNS(INPUTS_DEPLOYTYPE_TAG, XSD_STRING_TYPE, document);
			break;
		case OUTPUTS:
			element = getPropertyElementNS(OUTPUTS_DEPLOYTYPE_TAG, XSD_STRING_TYPE, document);
			break;
		default:
			element = getPropertyElementNS(PARSER_OUTPUTS_DEPLOYTYPE_TAG, XSD_STRING_TYPE, document);
			break;
		}
		element.setTextContent(file.getDeployType());
		return element;
	}

	/**
	 * Writes the usedAsInput flag as true or false text. Build logs use the compacted tag, outputs
	 * use the outputs usedAsInput tag, and inputs and parser outputs also get that outputs tag
	 * through the default branch, so their documents carry one element from the outputs namespace.
	 */
	private static Element getUsedAsInputElement(IBuildFile file, Document document, IBuildMap.FileType fileType) {
		Element element;
		String value;
		String dataType = XSD_STRING_TYPE;
		switch (fileType) {
		case OUTPUTS:
			element = getPropertyElementNS(OUTPUTS_USEDASINPUT_TAG, dataType, document);
			value = Boolean.toString(file.isUsedAsInput());
			break;
		case BUILD_LOGS:
			element = getPropertyElementNS(BUILD_LOGS_COMPACTED_TAG, dataType, document);
			value = Boolean.toString(file.isUsedAsInput());
			break;
		default:
			element = getPropertyElementNS(OUTPUTS_USEDASINPUT_TAG, dataType, document);
			value = Boolean.toString(file.isUsedAsInput());
			break;
		}
		element.setTextContent(value);
		return element;
	}

	/**
	 * Writes the log host name, held in the file's resourceName field.
	 */
	private static Element getHOSTElement(IBuildFile file, Document document) {
		Element element = getPropertyElementNS(BUILD_LOGS_HOST_NAME_TAG, XSD_STRING_TYPE, document);
		element.setTextContent(file.getResourceName());
		return element;
	}

	/**
	 * Every branch uses the long datatype and only the tag differs by section. The value is
	 * written in decimal, so a timestamp of 42 becomes the text 42, which Long.valueOf reads back.
	 */
	private static Element getTimestampElement(IBuildFile file, Document document, IBuildMap.FileType fileType) {
		Element element;
		String dataType;
		switch (fileType) {
		case INPUTS:
			dataType = XSD_LONG_TYPE;
			element = getPropertyElementNS(INPUTS_TIMESTAMP_TAG, dataType, document);
			break;
		case OUTPUTS:
			dataType = XSD_LONG_TYPE;
			element = getPropertyElementNS(OUTPUTS_TIMESTAMP_TAG, dataType, document);
			break;
		case BUILD_LOGS:
			dataType = XSD_LONG_TYPE;
			element = getPropertyElementNS(BUILD_LOGS_TIMESTAMP_TAG, dataType, document);
			break;
		default:
			dataType = XSD_LONG_TYPE;
			element = getPropertyElementNS(PARSER_OUTPUTS_TIMESTAMP_TAG, dataType, document);
			break;
		}
		long value = file.getTimestamp();
		element.setTextContent(Long.toString(value));
		return element;
	}

	/**
	 * Writes the file UUID; build logs fall to the parser outputs uuid tag.
	 */
	private static Element getFileUUIDElement(IBuildFile file, Document document, IBuildMap.FileType fileType) {
		Element element;
		switch (fileType) {
		case INPUTS:
			element = getPropertyElementNS(INPUTS_UUID_TAG, XSD_STRING_TYPE, document);
			break;
		case OUTPUTS:
			element = getPropertyElementNS(OUTPUTS_UUID_TAG, XSD_STRING_TYPE, document);
			break;
		default:
			element = getPropertyElementNS(PARSER_OUTPUTS_UUID_TAG, XSD_STRING_TYPE, document);
			break;
		}
		element.setTextContent(file.getFileUUID());
		return element;
	}

	/**
	 * Writes the file state UUID with the same tag choice as the file UUID.
	 */
	private static Element getFileStateUUIDElement(IBuildFile file, Document document, IBuildMap.FileType fileType) {
		Element element; 
		switch (fileType) {
		case INPUTS:
			element = getPropertyElementNS(INPUTS_STATE_UUID_TAG, XSD_STRING_TYPE, document);
			break;
		case OUTPUTS:
			element = getPropertyElementNS(OUTPUTS_STATE_UUID_TAG, XSD_STRING_TYPE, document);
			break;
		default:
			element = getPropertyElementNS(PARSER_OUTPUTS_STATE_UUID_TAG, XSD_STRING_TYPE, document);
			break;
		}
		element.setTextContent(file.getFileStateUUID());
		return element;
	}

	/**
	 * Unlike most property writers, the resource definition id has a build log tag of its own,
	 * which readBuildLogsFile reads.
	 */
	private static Element getResourceDefinitionIDelement(IBuildFile file, Document document, IBuildMap.FileType fileType) {
		Element element;
		switch (fileType) {
		case INPUTS:
			element = getPropertyElementNS(INPUTS_RESOURCE_DEFINITION_ID_TAG, XSD_STRING_TYPE, document);
			break;
		case OUTPUTS:
			element = getPropertyElementNS(OUTPUTS_RESOURCE_DEFINITION_ID_TAG, XSD_STRING_TYPE, document);
			break;
		case BUILD_LOGS:
			element = getPropertyElementNS(BUILD_LOGS_RESOURCE_DEFINITION_ID_TAG, XSD_STRING_TYPE, document);
			break;
		default:
			element = getPropertyElementNS(PARSER_OUTPUTS_RESOURCE_DEFINITION_ID_TAG, XSD_STRING_TYPE, document);
			break;
		}
		element.setTextContent(file.getResourceDefinitionID());
		return element;
	}

	/**
	 * The resource definition state id likewise has its own build log tag, read back by
	 * readBuildLogsFile.
	 */
	private static Element getResourceDefinitionStateIDElement(IBuildFile file, Document document, IBuildMap.FileType fileType) {
		Element element;
		switch (fileType) {
		case INPUTS:
			element = getPropertyElementNS(INPUTS_RESOURCE_DEFINITION_STATE_ID_TAG, XSD_STRING_TYPE, document);
			break;
		case OUTPUTS:
			element = getPropertyElementNS(OUTPUTS_RESOURCE_DEFINITION_STATE_ID_TAG, XSD_STRING_TYPE, document);
			break;
		case BUILD_LOGS:
			element = getPropertyElementNS(BUILD_LOGS_RESOURCE_DEFINITION_STATE_ID_TAG, XSD_STRING_TYPE, document);
			break;
		default:
			element = getPropertyElementNS(PARSER_OUTPUTS_RESOURCE_DEFINITION_STATE_ID_TAG, XSD_STRING_TYPE, document);
			break;
		}
		element.setTextContent(file.getResourceDefinitionStateID());
		return element;
	}
	
	/**
	 * Only input files have a resolvedTo tag; for every other file type no element is built and
	 * null is returned.
	 */
	private static Element getResolvedToElement(IBuildFile file, Document document, IBuildMap.FileType fileType) {
		
		Element element ; 
		switch (fileType) {
		
		case INPUTS:
			 element = getPropertyElementNS(INPUTS_RESOLVED_TO_TAG, XSD_STRING_TYPE, document);
			 element.setTextContent(file.getResolvedTo());
			break; 
		default:
		    element = null; 	
		}
		
		return element;
	}


	/**
	 * Round-trip exercise. It reads a FULL map from a file and writes it as FULL, BUILD, INPUTS,
	 * OUTPUTS and PARSER_OUTPUTS documents. It then parses the split documents back, merges them
	 * into the map read from the BUILD document, and writes that map as FULL again, so the first
	 * and last FULL files can be compared.
	 */
	public static void main(String[] args) throws SAXException, ParserConfigurationException, TransformerConfigurationException, TransformerFactoryConfigurationError, TransformerException, IOException {
		File xml = new File("C:/tmp/buildmap.xml");
		IBuildMap buildMap = BuildMapUtil.createBuildMapFromRDFXML(xml);
			
		String xmlString = BuildMapUtil.getXmlString(buildMap);
		File outXml = new File("C:/tmp/buildmap_out.xml");
		FileOutputStream fos =  new FileOutputStream(outXml);
		fos.write(xmlString.getBytes(UTF_8));
		fos.close();
		
		String xmlStringBuild = BuildMapUtil.getBuildXmlString(buildMap);
		File buildXml = new File("C:/tmp/buildmap_build.xml");
		fos =  new FileOutputStream(buildXml);
		fos.write(xmlStringBuild.getBytes(UTF_8));
		fos.close();

		String xmlStringInputs = BuildMapUtil.getInputsXmlString(buildMap);
		File buildInputsXml = new File("/home/builder/buildmap/buildmap_inputs.xml");
		fos =  new FileOutputStream(buildInputsXml);
		fos.write(xmlStringInputs.getBytes(UTF_8));
		fos.close();

		String xmlStringOutputs = BuildMapUtil.getOutputsXmlString(buildMap);
		File buildOutputsXml = new File("/home/builder/buildmap/buildmap_outputs.xml");
		fos =  new FileOutputStream(buildOutputsXml);
		fos.write(xmlStringOutputs.getBytes(UTF_8));
		fos.close();

		String xmlStringParserOutputs = BuildMapUtil.getParserOutputsXmlString(buildMap);
		File buildParserOutputsXml = new File("/home/builder/buildmap/buildmap_parserOutputs.xml");
		fos =  new FileOutputStream(buildParserOutputsXml);
		fos.write(xmlStringParserOutputs.getBytes(UTF_8));
		fos.close();
		
		// The BUILD document supplies the build properties and marker entries for sections; the
		// split documents supply the files, which are added to the sets, and the parser outputs
		// value replaces the marker.
		IBuildMap bm = BuildMapUtil.createBuildMapBuildFromRDFXML(xmlStringBuild);
		Set<IInput> inputs = BuildMapUtil.createBuildMapInputsFromRDFXML(xmlStringInputs);
		Set<IOutput> outputs = BuildMapUtil.createBuildMapOutputsFromRDFXML(xmlStringOutputs);
		Object parserOutputs = BuildMapUtil.createBuildMapParserOutputsFromRDFXML(xmlStringParserOutputs);
		if (inputs != null) {
			bm.getInputs().addAll(inputs);
		}
		if (outputs != null) {
			bm.getOutputs().addAll(outputs);
		}
		if (parserOutputs != null) {
			bm.setParserOutputs(parserOutputs);
		}

		// Writes the reassembled map. File entries are sorted by BuildFileComparator, so the
		// output order does not depend on how the sets were filled.
		xmlString = BuildMapUtil.getXmlString(bm);
		File out2Xml = new File("/home/builder/buildmap/buildmap_out2.xml");
		fos =  new FileOutputStream(out2Xml);
		fos.write(xmlString.getBytes(UTF_8));
		fos.close();


		System.out.println("done");
	}

} // end class
