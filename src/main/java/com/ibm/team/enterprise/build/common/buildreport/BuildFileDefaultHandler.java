/*
 * Parses build-map XML with SAX and turns each file element in the inputs, outputs or
 * parserOutputs namespace into a BuildFileXMLModel. startElement opens a new model when a file
 * element begins and clears the text buffer. characters gathers element text, and endElement
 * copies that text into the matching setter of the current model. When a file element closes, the
 * filled model goes to finishedInputFile, finishedOutputFile or finishedParserOutputFile, which do
 * nothing here, and the handler then drops its reference. The buildFile and currentContent fields
 * carry this state between callbacks, so one instance can serve only one parse at a time.
 */
package com.ibm.team.enterprise.build.common.buildreport;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A subclass overrides the finished hooks to collect models. Field elements are valid only inside
 * a file element: each endElement branch other than file calls a setter on buildFile, which is
 * null before the first file starts and after each one ends, so a stray field element throws
 * NullPointerException.
 */
public class BuildFileDefaultHandler extends DefaultHandler {

	// inputs namespace
	protected static final String INPUTS_NAME_SPACE = "http://www.ibm.com/team/enterprise/build/buildmap/inputs/1.0/"; //$NON-NLS-1$
	/**
	 * The namespace URIs are compared with equals against the uri SAX passes, so a document must
	 * use these exact strings, trailing slash included. A parser that is not namespace-aware
	 * passes an empty uri, so no branch matches and no model is built.
	 */
	protected static final String OUTPUTS_NAMESPACE = "http://www.ibm.com/team/enterprise/build/buildmap/outputs/1.0/"; //$NON-NLS-1$
	protected static final String PARSER_OUTPUTS_NAMESPACE = "http://www.ibm.com/team/enterprise/build/buildmap/parserOutputs/1.0/"; //$NON-NLS-1$
	// File tag
	protected final static String INPUTS_FILE_ELEMENT = "file"; //$NON-NLS-1$
	// Type tag
	protected final static String INPUTS_TYPE_ELEMENT = "type"; //$NON-NLS-1$
	// memberName tag
	protected final static String INPUTS_MEMBER_NAME_ELEMENT = "memberName"; //$NON-NLS-1$
	// Module tag
	protected final static String INPUTS_MODULE_NAME_ELEMENT = "module"; //$NON-NLS-1$
	// ServiceProgram tag
	protected final static String INPUTS_SERVICE_PROGRAM_NAME_ELEMENT = "serviceProgram"; //$NON-NLS-1$
	// ComponentUUID tag
	protected final static String INPUTS_COMPONENT_UUID_ELEMENT = "componentUUID"; //$NON-NLS-1$
	// ComponentName tag
	protected final static String INPUTS_COMPONENT_NAME_ELEMENT = "componentName"; //$NON-NLS-1$
	// ProjectName tag
	protected final static String INPUTS_PROJECT_NAME_ELEMENT = "projectName"; //$NON-NLS-1$
	// Path tag
	protected final static String INPUTS_PATH_NAME_ELEMENT = "pathName"; //$NON-NLS-1$
	// Timestamp tag
	protected final static String INPUTS_TIMESTAMP_ELEMENT = "timestamp"; //$NON-NLS-1$
	// FileUUID tag
	protected final static String INPUTS_UUID_ELEMENT = "uuid"; //$NON-NLS-1$
	// FileStateUUID tag
	protected final static String INPUTS_STATE_UUID_ELEMENT = "stateUuid"; //$NON-NLS-1$
	// ResourceDefinitionUUID tag
	protected final static String INPUTS_RESOURCE_DEFINITION_ID_ELEMENT = "resourceDefinitionID"; //$NON-NLS-1$
	// ResourceDefinitionStateUUID tag
	protected final static String INPUTS_RESOURCE_DEFINITION_STATE_ID_ELEMENT = "resourceDefinitionStateID"; //$NON-NLS-1$
	// BuildFile tag
	protected final static String INPUTS_BUILD_FILE_ELEMENT = "buildFile"; //$NON-NLS-1$
	// BuildPath tag
	protected final static String INPUTS_BUILD_PATH_ELEMENT = "buildPath"; //$NON-NLS-1$
	// Build path DD tags
	protected final static String INPUTS_BUILD_PATH_DD_ELEMENT = "buildPathDD"; //$NON-NLS-1$
	/**
	 * Unlike the other names, translator is a child element of buildPathDD, while name is read as
	 * an attribute of buildPathDD in startElement.
	 */
	protected final static String INPUTS_BUILD_PATH_DD_TRANSLATOR_ELEMENT = "translator"; //$NON-NLS-1$
	protected final static String INPUTS_BUILD_PATH_DD_NAME = "name"; //$NON-NLS-1$
	// ParserOutputBuildPath tag
	protected final static String INPUTS_PARSER_OUTPUT_BUILD_PATH_ELEMENT = "parserOutputBuildPath"; //$NON-NLS-1$
	// Promotion Build Path tag
	protected final static String INPUTS_PROMOTION_BUILD_PATH_ELEMENT = "promotionBuildPath"; //$NON-NLS-1$
	// InputType tag
	protected final static String INPUTS_INPUT_TYPE_ELEMENT = "inputType"; //$NON-NLS-1$
	// SCMLocation tag
	protected final static String INPUTS_SCM_LOCATION_ELEMENT = "scmLocation"; //$NON-NLS-1$
	// OutputType tag
	protected final static String INPUTS_OUTPUT_TYPE_ELEMENT = "outputType"; //$NON-NLS-1$
	// HFS tag
	protected final static String INPUTS_HFS_ELEMENT = "hfs"; //$NON-NLS-1$
	// Resolved To tag
	protected final static String INPUTS_RESOLVED_TO_ELEMENT = "resolvedTo"; //$NON-NLS-1$
	// Load Flag
	protected final static String INPUTS_LOAD_FLAG = "load"; //$NON-NLS-1$
	
	// outputs namespace
	// File tag
	protected final static String OUTPUTS_FILE_ELEMENT = "file"; //$NON-NLS-1$
	// Type tag
	protected final static String OUTPUTS_TYPE_ELEMENT = "type"; //$NON-NLS-1$
	// memberName tag
	protected final static String OUTPUTS_MEMBER_NAME_ELEMENT = "memberName"; //$NON-NLS-1$
	// Module tag
	protected final static String OUTPUTS_MODULE_NAME_ELEMENT = "module"; //$NON-NLS-1$
	// ServiceProgram tag
	protected final static String OUTPUTS_SERVICE_PROGRAM_NAME_ELEMENT = "serviceProgram"; //$NON-NLS-1$
	// ComponentUUID tag
	protected final static String OUTPUTS_COMPONENT_UUID_ELEMENT = "componentUUID"; //$NON-NLS-1$
	// ComponentName tag
	protected final static String OUTPUTS_COMPONENT_NAME_ELEMENT = "componentName"; //$NON-NLS-1$
	// ProjectName tag
	protected final static String OUTPUTS_PROJECT_NAME_ELEMENT = "projectName"; //$NON-NLS-1$
	// Path tag
	protected final static String OUTPUTS_PATH_NAME_ELEMENT = "pathName"; //$NON-NLS-1$
	// Timestamp tag
	protected final static String OUTPUTS_TIMESTAMP_ELEMENT = "timestamp"; //$NON-NLS-1$
	// FileUUID tag
	protected final static String OUTPUTS_UUID_ELEMENT = "uuid"; //$NON-NLS-1$
	// FileStateUUID tag
	protected final static String OUTPUTS_STATE_UUID_ELEMENT = "stateUuid"; //$NON-NLS-1$
	// ResourceDefinitionUUID tag
	protected final static String OUTPUTS_RESOURCE_DEFINITION_ID_ELEMENT = "resourceDefinitionID"; //$NON-NLS-1$
	// ResourceDefinitionStateUUID tag
	protected final static String OUTPUTS_RESOURCE_DEFINITION_STATE_ID_ELEMENT = "resourceDefinitionStateID"; //$NON-NLS-1$
	// BuildFile tag
	protected final static String OUTPUTS_BUILD_FILE_ELEMENT = "buildFile"; //$NON-NLS-1$
	// Sequential tag
	protected final static String OUTPUTS_SEQUENTIAL_ELEMENT = "sequential"; //$NON-NLS-1$
	// HFS tag
	protected final static String OUTPUTS_HFS_ELEMENT = "hfs"; //$NON-NLS-1$
	// DeployType tag
	protected final static String OUTPUTS_DEPLOYTYPE_ELEMENT = "deployType"; //$NON-NLS-1$
	// BuildPath tag
	protected final static String OUTPUTS_BUILD_PATH_ELEMENT = "buildPath"; //$NON-NLS-1$
	// Promotion Build Path tag
	protected final static String OUTPUTS_PROMOTION_BUILD_PATH_ELEMENT = "promotionBuildPath"; //$NON-NLS-1$
	// OutputType tag
	protected final static String OUTPUTS_OUTPUT_TYPE_ELEMENT = "outputType"; //$NON-NLS-1$
	// SCM Location tag
	protected final static String OUTPUTS_SCM_LOCATION_ELEMENT = "scmLocation"; //$NON-NLS-1$
	// InputType tag
	protected final static String OUTPUTS_INPUT_TYPE_ELEMENT = "inputType"; //$NON-NLS-1$

	// parserOutputs namespace
	// File tag
	protected final static String PARSER_OUTPUTS_FILE_ELEMENT = "file"; //$NON-NLS-1$
	// Type tag
	protected final static String PARSER_OUTPUTS_TYPE_ELEMENT = "type"; //$NON-NLS-1$
	// resourceName tag
	protected final static String PARSER_OUTPUTS_RESOURCE_NAME_ELEMENT = "resourceName"; //$NON-NLS-1$
	// memberName tag
	protected final static String PARSER_OUTPUTS_MEMBER_NAME_ELEMENT = "memberName"; //$NON-NLS-1$
	// Module tag
	protected final static String PARSER_OUTPUTS_MODULE_NAME_ELEMENT = "module"; //$NON-NLS-1$
	// ServiceProgram tag
	protected final static String PARSER_OUTPUTS_SERVICE_PROGRAM_NAME_ELEMENT = "serviceProgram"; //$NON-NLS-1$
	// ComponentUUID tag
	protected final static String PARSER_COMPONENT_UUID_ELEMENT = "componentUUID"; //$NON-NLS-1$
	// ComponentName tag
	protected final static String PARSER_OUTPUTS_COMPONENT_NAME_ELEMENT = "componentName"; //$NON-NLS-1$
	// ProjectName tag
	protected final static String PARSER_OUTPUTS_PROJECT_NAME_ELEMENT = "projectName"; //$NON-NLS-1$
	// Pathname tag
	protected final static String PARSER_OUTPUTS_PATH_NAME_ELEMENT = "pathName"; //$NON-NLS-1$
	// Timestamp tag
	protected final static String PARSER_OUTPUTS_TIMESTAMP_ELEMENT = "timestamp"; //$NON-NLS-1$
	// FileUUID tag
	protected final static String PARSER_OUTPUTS_UUID_ELEMENT = "uuid"; //$NON-NLS-1$
	// FileStateUUID tag
	protected final static String PARSER_OUTPUTS_STATE_UUID_ELEMENT = "stateUuid"; //$NON-NLS-1$
	// BuildFile tag
	protected final static String PARSER_OUTPUTS_BUILD_FILE_ELEMENT = "buildFile"; //$NON-NLS-1$
	// BuildPath tag
	protected final static String PARSER_OUTPUTS_BUILD_PATH_ELEMENT = "buildPath"; //$NON-NLS-1$
	// Sequential tag
	protected final static String PARSER_OUTPUTS_SEQUENTIAL_ELEMENT = "sequential"; //$NON-NLS-1$
	// Promotion Build Path tag
	protected final static String PARSER_OUTPUTS_PROMOTION_BUILD_PATH_ELEMENT = "promotionBuildPath"; //$NON-NLS-1$
	// ResourceDefinitionUUID tag
	protected final static String PARSER_OUTPUTS_RESOURCE_DEFINITION_ID_ELEMENT = "resourceDefinitionID"; //$NON-NLS-1$
	// OutputType tag
	protected final static String PARSER_OUTPUTS_OUTPUT_TYPE_ELEMENT = "outputType"; //$NON-NLS-1$
	// SCM Location tag
	protected final static String PARSER_OUTPUTS_SCM_LOCATION_ELEMENT = "scmLocation"; //$NON-NLS-1$
	// InputType tag
	protected final static String PARSER_OUTPUTS_INPUT_TYPE_ELEMENT = "inputType"; //$NON-NLS-1$
	// ResourceDefinitionStateUUID tag
	protected final static String PARSER_OUTPUTS_RESOURCE_DEFINITION_STATE_ID_ELEMENT = "resourceDefinitionStateID"; //$NON-NLS-1$
	
	// Current BuildFile being parsed
	protected BuildFileXMLModel buildFile = null;
	// Current value of any element contents
	protected String currentContent = null;

	/**
	 * SAX may deliver one element's text in several chunks, so each chunk is appended rather than
	 * replacing the buffer. For example, "AB" split into "A" and "B" gives "A" and then "AB".
	 */
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		// A null buffer means no text has arrived since the last startElement; endElement then
		// passes null on to the setters.
		if (currentContent == null) {
			currentContent = new String(ch, start, length);
		} else {
			currentContent = currentContent + new String(ch, start, length);
		}
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		// Elements from any other namespace only reset the buffer below and create nothing.
		if (INPUTS_NAME_SPACE.equals(uri)) {
			// inputs/xxxx elements
			if (INPUTS_FILE_ELEMENT.equals(localName)) {
				// A new file start replaces any model still held, so a nested or unclosed file
				// element loses the earlier model without any finished call.
				buildFile = new BuildFileXMLModel();

		} else if (INPUTS_BUILD_PATH_DD_ELEMENT.equals(localName)) {
				// An existing BuildPathDD is reused so translators already added are kept, because
				// createBuildPathDD would replace it with an empty one.
				BuildFileXMLModel.BuildPathDD buildPathDD = buildFile.getBuildPathDD();
				if (buildPathDD == null) {
					buildPathDD = buildFile.createBuildPathDD();
				}
				// Attributes.getValue looks the attribute up by qualified name and returns null
				// when it is absent, so a buildPathDD without a name attribute leaves the DD name
				// null.
				buildPathDD.setName(attributes.getValue(INPUTS_BUILD_PATH_DD_NAME));
			}
		} else if (OUTPUTS_NAMESPACE.equals(uri)) {
			// outputs/xxxx elements
			if (OUTPUTS_FILE_ELEMENT.equals(localName)) {
				buildFile = new BuildFileXMLModel();
			}
		} else if (PARSER_OUTPUTS_NAMESPACE.equals(uri)) {
			// parser outputs/xxxx elements
			if (PARSER_OUTPUTS_FILE_ELEMENT.equals(localName)) {
				buildFile = new BuildFileXMLModel();
			}
		}
		// This clear runs for every element in every namespace, so endElement sees only the text
		// since the latest start tag. For a leaf such as <type>X</type> that is X. For a parent it
		// is the last child's text plus whatever follows it, and no branch reads that.
		currentContent = null;
	}

	/**
	 * Dispatches first on namespace, then on local name. Names with no branch in a namespace, such
	 * as memberName or projectName, are parsed but not stored.
	 */
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if (INPUTS_NAME_SPACE.equals(uri)) {
			// inputs/xxxx elements
			if (INPUTS_FILE_ELEMENT.equals(localName)) {
				// The hook receives the model before the field is cleared, so afterwards the
				// receiver holds the only reference the handler had.
				finishedInputFile(buildFile);
				// Clearing the field marks that no file is open until the next file start tag.
				buildFile = null;
			} else if (INPUTS_TYPE_ELEMENT.equals(localName)) {
				buildFile.setType(currentContent);
			} else if (INPUTS_MODULE_NAME_ELEMENT.equals(localName)) {
				buildFile.setModule(currentContent);
			} else if (INPUTS_SERVICE_PROGRAM_NAME_ELEMENT.equals(localName)) {
				buildFile.setServiceProgram(currentContent);
			} else if (INPUTS_COMPONENT_NAME_ELEMENT.equals(localName)) {
				buildFile.setComponentName(currentContent);
			} else if (INPUTS_COMPONENT_UUID_ELEMENT.equals(localName)) {
				buildFile.setComponentUUID(currentContent);
			} else if (INPUTS_PATH_NAME_ELEMENT.equals(localName)) {
				buildFile.setPathName(currentContent);
			} else if (INPUTS_TIMESTAMP_ELEMENT.equals(localName)) {
				// The text must be a plain decimal long; for example "42" gives 42L. An empty
				// element leaves currentContent null, and that, surrounding whitespace or
				// non-digits make Long.valueOf throw NumberFormatException, which ends the parse.
				long timestamp = Long.valueOf(currentContent).longValue();
				buildFile.setTimestamp(timestamp);
			} else if (INPUTS_UUID_ELEMENT.equals(localName)) {
				buildFile.setFileUUID(currentContent);
			} else if (INPUTS_STATE_UUID_ELEMENT.equals(localName)) {
				buildFile.setFileStateUUID(currentContent);
			} else if (INPUTS_RESOURCE_DEFINITION_ID_ELEMENT.equals(localName)) {
				buildFile.setResourceDefinitionUUID(currentContent);
			} else if (INPUTS_RESOURCE_DEFINITION_STATE_ID_ELEMENT.equals(localName)) {
				buildFile.setResourceDefinitionStateUUID(currentContent);
			} else if (INPUTS_BUILD_FILE_ELEMENT.equals(localName)) {
				buildFile.setBuildFile(currentContent);
			} else if (INPUTS_BUILD_PATH_ELEMENT.equals(localName)) {
				buildFile.setBuildPath(currentContent);
			} else if (INPUTS_BUILD_PATH_DD_TRANSLATOR_ELEMENT.equals(localName)) {
				// A translator element may come with or without a preceding buildPathDD start tag.
				// Either way the DD is created once, and each translator is appended in document
				// order.
				BuildFileXMLModel.BuildPathDD buildPathDD = buildFile.getBuildPathDD();
				if (buildPathDD == null) {
					buildPathDD = buildFile.createBuildPathDD();
				}
				// The translator is built here and added with addTranslator rather than
				// createBuildPathTranslator; both append to the same list.
				BuildFileXMLModel.BuildPathTranslator t = new BuildFileXMLModel.BuildPathTranslator();
				t.setTranslator(currentContent);
				buildPathDD.addTranslator(t);
			} else if (INPUTS_PARSER_OUTPUT_BUILD_PATH_ELEMENT.equals(localName)) {
				buildFile.setParserOutputBuildPath(currentContent);
			} else if (INPUTS_PROMOTION_BUILD_PATH_ELEMENT.equals(localName)) {
				buildFile.setPromotionBuildPath(currentContent);
			} else if (INPUTS_INPUT_TYPE_ELEMENT.equals(localName)) {
				buildFile.setInputType(currentContent);
			} else if (INPUTS_SCM_LOCATION_ELEMENT.equals(localName)) {
				buildFile.setScmLocation(currentContent);
			} else if (INPUTS_HFS_ELEMENT.equals(localName)) {
				// Boolean.parseBoolean gives true only for "true" in any letter case. Null, empty
				// or any other text, including padded " true", gives false.
				buildFile.setHFS(Boolean.parseBoolean(currentContent));
			} else if (INPUTS_RESOLVED_TO_ELEMENT.equals(localName)) {
				buildFile.setResolvedTo(currentContent);
			} else if (INPUTS_LOAD_FLAG.equals(localName)) {
				// Parsed the same way as hfs. The model's doLoad starts as true, so it turns false
				// only when a load element is present and its text is not "true".
				buildFile.setDoLoad(Boolean.parseBoolean(currentContent));
			}
		} else if (OUTPUTS_NAMESPACE.equals(uri)) {
			// outputs/xxxx elements
			if (OUTPUTS_FILE_ELEMENT.equals(localName)) {
				// The outputs branch follows the same pattern: the file end hands the model to its
				// own hook, and the other names fill fields.
				finishedOutputFile(buildFile);
				buildFile = null;
			} else if (OUTPUTS_TYPE_ELEMENT.equals(localName)) {
				buildFile.setType(currentContent);
			} else if (OUTPUTS_MODULE_NAME_ELEMENT.equals(localName)) {
				buildFile.setModule(currentContent);
			} else if (OUTPUTS_SERVICE_PROGRAM_NAME_ELEMENT.equals(localName)) {
				buildFile.setServiceProgram(currentContent);
			} else if (OUTPUTS_COMPONENT_NAME_ELEMENT.equals(localName)) {
				buildFile.setComponentName(currentContent);
			} else if (OUTPUTS_COMPONENT_UUID_ELEMENT.equals(localName)) {
				buildFile.setComponentUUID(currentContent);
			} else if (OUTPUTS_PATH_NAME_ELEMENT.equals(localName)) {
				buildFile.setPathName(currentContent);
			} else if (OUTPUTS_TIMESTAMP_ELEMENT.equals(localName)) {
				long timestamp = Long.valueOf(currentContent).longValue();
				buildFile.setTimestamp(timestamp);
			} else if (OUTPUTS_UUID_ELEMENT.equals(localName)) {
				buildFile.setFileUUID(currentContent);
			} else if (OUTPUTS_STATE_UUID_ELEMENT.equals(localName)) {
				buildFile.setFileStateUUID(currentContent);
			} else if (OUTPUTS_RESOURCE_DEFINITION_ID_ELEMENT.equals(localName)) {
				buildFile.setResourceDefinitionUUID(currentContent);
			} else if (OUTPUTS_RESOURCE_DEFINITION_STATE_ID_ELEMENT.equals(localName)) {
				buildFile.setResourceDefinitionStateUUID(currentContent);
			} else if (OUTPUTS_BUILD_FILE_ELEMENT.equals(localName)) {
				buildFile.setBuildFile(currentContent);
			} else if (OUTPUTS_BUILD_PATH_ELEMENT.equals(localName)) {
				buildFile.setBuildPath(currentContent);
			} else if (OUTPUTS_PROMOTION_BUILD_PATH_ELEMENT.equals(localName)) {
				buildFile.setPromotionBuildPath(currentContent);
			} else if (OUTPUTS_OUTPUT_TYPE_ELEMENT.equals(localName)) {
				buildFile.setOutputType(currentContent);
			} else if (OUTPUTS_HFS_ELEMENT.equals(localName)) {
				buildFile.setHFS(Boolean.parseBoolean(currentContent));
			}
		} else if (PARSER_OUTPUTS_NAMESPACE.equals(uri)) {
			// parser outputs/xxxx elements
			if (PARSER_OUTPUTS_FILE_ELEMENT.equals(localName)) {
				// The parserOutputs file end goes to the third hook, so a subclass can tell the
				// three kinds of entry apart by which hook fires.
				finishedParserOutputFile(buildFile);
				buildFile = null;
			} else if (OUTPUTS_TYPE_ELEMENT.equals(localName)) {
				// The matching here uses the OUTPUTS_ names. They hold the same strings as the
				// PARSER_OUTPUTS_ ones, so the same local names match.
				buildFile.setType(currentContent);
			} else if (OUTPUTS_SERVICE_PROGRAM_NAME_ELEMENT.equals(localName)) {
				buildFile.setServiceProgram(currentContent);
			} else if (OUTPUTS_COMPONENT_NAME_ELEMENT.equals(localName)) {
				buildFile.setComponentName(currentContent);
			} else if (OUTPUTS_COMPONENT_UUID_ELEMENT.equals(localName)) {
				buildFile.setComponentUUID(currentContent);
			} else if (OUTPUTS_PATH_NAME_ELEMENT.equals(localName)) {
				buildFile.setPathName(currentContent);
			} else if (OUTPUTS_TIMESTAMP_ELEMENT.equals(localName)) {
				long timestamp = Long.valueOf(currentContent).longValue();
				buildFile.setTimestamp(timestamp);
			} else if (OUTPUTS_UUID_ELEMENT.equals(localName)) {
				buildFile.setFileUUID(currentContent);
			} else if (OUTPUTS_STATE_UUID_ELEMENT.equals(localName)) {
				buildFile.setFileStateUUID(currentContent);
			} else if (OUTPUTS_RESOURCE_DEFINITION_ID_ELEMENT.equals(localName)) {
				buildFile.setResourceDefinitionUUID(currentContent);
			} else if (OUTPUTS_RESOURCE_DEFINITION_STATE_ID_ELEMENT.equals(localName)) {
				buildFile.setResourceDefinitionStateUUID(currentContent);
			} else if (OUTPUTS_BUILD_FILE_ELEMENT.equals(localName)) {
				buildFile.setBuildFile(currentContent);
			} else if (OUTPUTS_BUILD_PATH_ELEMENT.equals(localName)) {
				buildFile.setBuildPath(currentContent);
			} else if (OUTPUTS_SEQUENTIAL_ELEMENT.equals(localName)) {
				// Stored as raw text with no boolean parsing. Without this element the model keeps
				// its default, the string false.
				buildFile.setSequential(currentContent);
			} else if (OUTPUTS_PROMOTION_BUILD_PATH_ELEMENT.equals(localName)) {
				buildFile.setPromotionBuildPath(currentContent);
			} else if (OUTPUTS_OUTPUT_TYPE_ELEMENT.equals(localName)) {
				buildFile.setOutputType(currentContent);
			}
		}
	}
	
	/**
	 * Called once for each closed inputs file element, with the filled model. The body is empty,
	 * so a subclass must override it to keep the data.
	 */
	public void finishedInputFile(BuildFileXMLModel buildFile) {
		
	}
	
	/**
	 * Called once for each closed outputs file element; it keeps nothing unless overridden.
	 */
	public void finishedOutputFile(BuildFileXMLModel buildFile) {
		
	}
	
	/**
	 * Called once for each closed parserOutputs file element; it keeps nothing unless overridden.
	 */
	public void finishedParserOutputFile(BuildFileXMLModel buildFile) {
		
	}
	
}
