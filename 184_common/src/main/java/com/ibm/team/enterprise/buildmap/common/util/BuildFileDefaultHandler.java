/*
 * A SAX content handler that turns XML elements from three namespaces (inputs, outputs and parser
 * outputs) into IBuildFile objects. When a "file" element starts in any of these namespaces,
 * startElement creates a fresh BuildFile, and every startElement clears the text buffer.
 * characters appends element text to that buffer, which is shared between the callbacks.
 * endElement uses the namespace URI and local name to pick the setter that receives the buffered
 * text. When the "file" element closes, endElement hands the object to finishedInputFile,
 * finishedOutputFile or finishedParserOutputFile; these do nothing here, so a subclass must
 * override them to receive results.
 */
package com.ibm.team.enterprise.buildmap.common.util;

import com.ibm.team.enterprise.buildmap.common.IBuildFile;
import com.ibm.team.enterprise.buildmap.common.impl.BuildFile;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A Default Handler for build files
 *
 */
public class BuildFileDefaultHandler extends DefaultHandler {
    
    // XMLns space items
    protected static final String INPUTS_NAME_SPACE = "http://www.ibm.com/team/enterprise/build/buildmap/inputs/1.0/";
    /**
     * Namespace URIs are compared with the uri argument SAX passes in, not with prefixes. A parser
     * that is not namespace-aware passes an empty uri, and then no branch in startElement or
     * endElement matches.
     */
    protected static final String OUTPUTS_NAMESPACE = "http://www.ibm.com/team/enterprise/build/buildmap/outputs/1.0/";
    /**
     * The third namespace has its own element set. Its branch is the only one that reads
     * resourceName and sequential.
     */
    protected static final String PARSER_OUTPUTS_NAMESPACE = "http://www.ibm.com/team/enterprise/build/buildmap/parserOutputs/1.0/";
    
    // Inputs buildfile content
    protected static final String INPUTS_FILE_ELEMENT       = "file";

    /**
     * Element names are matched against SAX localName, which has no prefix, so "x:type" and "type"
     * both match if x maps to the inputs URI. The same local names recur in the other namespaces;
     * only the uri check tells them apart.
     */
    protected static final String INPUTS_TYPE_ELEMENT          = "type";
    protected static final String INPUTS_MEMBER_NAME_ELEMENT   = "memberName";
    protected static final String INPUTS_MODULE_NAME_ELEMENT  = "module";
    protected static final String INPUTS_SERVICE_PROGRAM_NAME_ELEMENT  = "serviceProgram";
    protected static final String INPUTS_COMPONENT_UUID_ELEMENT = "componentUUID";
    protected static final String INPUTS_COMPONENT_NAME_ELEMENT = "componentName";
    protected static final String INPUTS_PROJECT_NAME_ELEMENT   = "projectName";
    protected static final String INPUTS_PATH_NAME_ELEMENT      = "pathName";
    protected static final String INPUTS_TIMESTAMP_ELEMENT      = "timestamp";
    protected static final String INPUTS_UUID_ELEMENT           = "uuid";
    protected static final String INPUTS_STATE_UUID_ELEMENT     = "stateUuid";
    
    /**
     * The two resource definition names are set with setResourceDefinitionID and
     * setResourceDefinitionStateID in the inputs and outputs branches of endElement.
     */
    protected static final String INPUTS_RESOURCE_DEFINITION_ID_ELEMENT     = "resourceDefinitionID";
    protected static final String INPUTS_RESOURCE_DEFINITION_STATE_ID_ELEMENT     = "resourceDefinitionStateID";
    protected static final String INPUTS_BUILD_FILE_ELEMENT = "buildFile";
    protected static final String INPUTS_BUILD_PATH_ELEMENT = "buildPath";
    protected static final String INPUTS_PROMOTION_BUILD_PATH_ELEMENT = "promotionBuildPath";
    protected static final String INPUTS_INPUT_TYPE_ELEMENT = "inputType";
    protected static final String INPUTS_SCM_LOCATION_ELEMENT = "scmLocation";
    protected static final String INPUTS_OUTPUT_TYPE_ELEMENT =  "outputType";
    
    // Outputs buildfile content
    protected static final String OUTPUTS_FILE_ELEMENT       = "file";

    /**
     * The outputs element names mirror the inputs set, so a maintainer adding a field must add it
     * to each namespace's constants and to each branch of endElement separately.
     */
    protected static final String OUTPUTS_TYPE_ELEMENT          = "type";
    protected static final String OUTPUTS_MEMBER_NAME_ELEMENT   = "memberName";
    protected static final String OUTPUTS_MODULE_NAME_ELEMENT  = "module";
    protected static final String OUTPUTS_SERVICE_PROGRAM_NAME_ELEMENT  = "serviceProgram";
    protected static final String OUTPUTS_COMPONENT_UUID_ELEMENT = "componentUUID";
    protected static final String OUTPUTS_COMPONENT_NAME_ELEMENT = "componentName";
    protected static final String OUTPUTS_PROJECT_NAME_ELEMENT   = "projectName";
    protected static final String OUTPUTS_PATH_NAME_ELEMENT      = "pathName";
    protected static final String OUTPUTS_TIMESTAMP_ELEMENT      = "timestamp";
    protected static final String OUTPUTS_UUID_ELEMENT           = "uuid";
    protected static final String OUTPUTS_STATE_UUID_ELEMENT     = "stateUuid";
    
    protected static final String OUTPUTS_RESOURCE_DEFINITION_ID_ELEMENT     = "resourceDefinitionID";
    protected static final String OUTPUTS_RESOURCE_DEFINITION_STATE_ID_ELEMENT     = "resourceDefinitionStateID";
    
    
    /**
     * In the outputs branch, deployType and outputType are read here instead of inputType and
     * scmLocation, which the inputs branch reads.
     */
    protected static final String OUTPUTS_BUILD_FILE_ELEMENT     = "buildFile";
    protected static final String OUTPUTS_SEQUENTIAL_ELEMENT = "sequential";
    protected static final String OUTPUTS_DEPLOYTYPE_ELEMENT = "deployType";
    protected static final String OUTPUTS_BUILD_PATH_ELEMENT = "buildPath";
    protected static final String OUTPUTS_PROMOTION_BUILD_PATH_ELEMENT = "promotionBuildPath";
    protected static final String OUTPUTS_OUTPUT_TYPE_ELEMENT = "outputType";
    
    protected static final String OUTPUTS_SCM_LOCATION_ELEMENT = "scmLocation";
    
    protected static final String OUTPUTS_INPUT_TYPE_ELEMENT = "inputType";
    
    
    // Parser Outputs buildfile content
    protected static final String PARSER_OUTPUTS_FILE_ELEMENT       = "file";

    /**
     * Parser output "file" and "type" share their local names with the other two namespaces. Only
     * the PARSER_OUTPUTS_NAMESPACE check in startElement and endElement decides which callback
     * fires.
     */
    protected static final String PARSER_OUTPUTS_TYPE_ELEMENT          = "type";
    
    /**
     * resourceName is matched only in the parser outputs branch, where it goes to setResourceName.
     */
    protected static final String PARSER_OUTPUTS_RESOURCE_NAME_ELEMENT = "resourceName";
    
    protected static final String PARSER_OUTPUTS_MEMBER_NAME_ELEMENT   = "memberName";
    protected static final String PARSER_OUTPUTS_MODULE_NAME_ELEMENT  = "module";
    protected static final String PARSER_OUTPUTS_SERVICE_PROGRAM_NAME_ELEMENT  = "serviceProgram";
    protected static final String PARSER_COMPONENT_UUID_ELEMENT = "componentUUID";
    protected static final String PARSER_OUTPUTS_COMPONENT_NAME_ELEMENT = "componentName";
    protected static final String PARSER_OUTPUTS_PROJECT_NAME_ELEMENT   = "projectName";
    protected static final String PARSER_OUTPUTS_PATH_NAME_ELEMENT      = "pathName";
    protected static final String PARSER_OUTPUTS_TIMESTAMP_ELEMENT      = "timestamp";
    protected static final String PARSER_OUTPUTS_UUID_ELEMENT           = "uuid";
    protected static final String PARSER_OUTPUTS_STATE_UUID_ELEMENT     = "stateUuid";
    
    protected static final String PARSER_OUTPUTS_BUILD_FILE_ELEMENT     = "buildFile";
    protected static final String PARSER_OUTPUTS_BUILD_PATH_ELEMENT = "buildPath";
    protected static final String PARSER_OUTPUTS_SEQUENTIAL_ELEMENT = "sequential";
    protected static final String PARSER_OUTPUTS_DEPLOYTYPE_ELEMENT = "deployType";
    protected static final String PARSER_OUTPUTS_PROMOTION_BUILD_PATH_ELEMENT = "promotionBuildPath";
    protected static final String PARSER_OUTPUTS_RESOURCE_DEFINITION_ID_ELEMENT     = "resourceDefinitionID";
    protected static final String PARSER_OUTPUTS_OUTPUT_TYPE_ELEMENT = "outputType";
    protected static final String PARSER_OUTPUTS_SCM_LOCATION_ELEMENT = "scmLocation";
    protected static final String PARSER_OUTPUTS_INPUT_TYPE_ELEMENT = "inputType";
    protected static final String PARSER_OUTPUTS_RESOURCE_DEFINITION_STATE_ID_ELEMENT = "resourceDefinitionStateID";
    
    /**
     * The object currently being filled. It is non-null only between the start and end of a "file"
     * element. Setter calls in endElement dereference it without a check, so a field element
     * outside a "file" element of its namespace throws NullPointerException.
     */
    protected IBuildFile buildFile = null;
    /**
     * Text gathered since the most recent startElement of any element. It is null when no
     * characters arrived, so an empty element such as <memberName/> passes null to its setter.
     */
    protected String currentContent = null;
    
    /** 
     * @see org.xml.sax.helpers.DefaultHandler#characters(char[], int, int)
     */
    public void characters(char[] ch, int start,
            int length) throws SAXException {
        // SAX may split one text node across several characters calls, so the first chunk starts
        // the buffer and later chunks are appended. For example, "MEM" then "BER1" yields
        // "MEMBER1".
        if (currentContent == null) {
            currentContent = new String(ch, start, length);
        } else {
            // Each append builds a new String. Whitespace after a child element's end is also
            // appended here, because endElement does not clear the buffer; only the next
            // startElement does.
            currentContent = currentContent + new String(ch, start, length);
        }
    }


    /** 
     * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
     */
    public void startElement(String uri, String localName,
            String qName,
            Attributes attributes) throws SAXException {
        
        // The namespace is tested first and the local name second. Elements in other namespaces,
        // or with other names, get no object created but still reach the buffer reset below.
        if (INPUTS_NAME_SPACE.equals(uri)) {
            if (INPUTS_FILE_ELEMENT.equals(localName)) {
                // Each "file" start begins an empty BuildFile, so no property from the previous
                // file carries over. The reference is replaced without calling any finished
                // callback.
                buildFile = new BuildFile();
            }
        } else if (OUTPUTS_NAMESPACE.equals(uri)) {
            if (OUTPUTS_FILE_ELEMENT.equals(localName)) {
                buildFile = new BuildFile();
            }
        } else if (PARSER_OUTPUTS_NAMESPACE.equals(uri)) {
            if (PARSER_OUTPUTS_FILE_ELEMENT.equals(localName)) {
                buildFile = new BuildFile();
            }
        }
        
        // Resetting here drops text collected before this element, such as the indentation between
        // siblings. The buffer then holds only this element's own text when its endElement runs.
        // Without this, "\n    " plus "COBOL" would reach setType.
        currentContent = null;
    }


    /** 
     * @see org.xml.sax.helpers.DefaultHandler#endElement(java.lang.String, java.lang.String, java.lang.String)
     */
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        // Dispatch mirrors startElement: namespace first, then an if/else chain on the local name.
        // Names without a branch are ignored, and their text is discarded at the next
        // startElement.
        if (INPUTS_NAME_SPACE.equals(uri)) {
            if (INPUTS_FILE_ELEMENT.equals(localName)) {
                // The callback runs before the reference is cleared, so it sees the completed
                // object. Afterwards the handler keeps no reference, and whatever the callback
                // stores is the only holder.
                finishedInputFile(buildFile);
                buildFile = null;
            } else if (INPUTS_TYPE_ELEMENT.equals(localName)) {
                // The setter receives the raw buffered text, untrimmed. Surrounding whitespace
                // inside the element, such as "<type> X </type>", is passed through as " X ".
                buildFile.setType(currentContent);
            } else if (INPUTS_MEMBER_NAME_ELEMENT.equals(localName)) {
                buildFile.setMemberName(currentContent);
            } else if (INPUTS_MODULE_NAME_ELEMENT.equals(localName)) {
                buildFile.setModule(currentContent);
            } else if (INPUTS_SERVICE_PROGRAM_NAME_ELEMENT.equals(localName)) {
                buildFile.setServiceProgram(currentContent);
            }  else if (INPUTS_COMPONENT_NAME_ELEMENT.equals(localName)) {
                buildFile.setComponentName(currentContent);
            } else if (INPUTS_COMPONENT_UUID_ELEMENT.equals(localName)) {
                buildFile.setComponentUUID(currentContent);
            } else if (INPUTS_PROJECT_NAME_ELEMENT.equals(localName)) {
                buildFile.setProjectName(currentContent);
            } else if (INPUTS_PATH_NAME_ELEMENT.equals(localName)) {
                buildFile.setPathName(currentContent);
            } else if (INPUTS_TIMESTAMP_ELEMENT.equals(localName)) {
                // Long.valueOf parses the buffered text as a decimal long and the result is
                // unboxed; for example, "42" gives 42L. Null or non-numeric text, including
                // surrounding whitespace, throws NumberFormatException. That is unchecked, so it
                // propagates out of endElement rather than as a SAXException.
                long timestamp = Long.valueOf(currentContent);
                buildFile.setTimestamp(timestamp);
            } else if (INPUTS_UUID_ELEMENT.equals(localName)) {
                // The "uuid" element is stored with setFileUUID, and "stateUuid" with
                // setFileStateUUID on the next branch.
                buildFile.setFileUUID(currentContent);
            } else if (INPUTS_STATE_UUID_ELEMENT.equals(localName)) {
                buildFile.setFileStateUUID(currentContent);
            } else if (INPUTS_RESOURCE_DEFINITION_ID_ELEMENT.equals(localName)) {
                buildFile.setResourceDefinitionID(currentContent);
            } else if (INPUTS_RESOURCE_DEFINITION_STATE_ID_ELEMENT.equals(localName)) {
                buildFile.setResourceDefinitionStateID(currentContent);
            } else if (INPUTS_BUILD_FILE_ELEMENT.equals(localName)) {
                buildFile.setBuildFile(currentContent);
            } else if (INPUTS_BUILD_PATH_ELEMENT.equals(localName)) {
                buildFile.setBuildPath(currentContent);
            } else if (INPUTS_PROMOTION_BUILD_PATH_ELEMENT.equals(localName)) {
                buildFile.setPromotionBuildPath(currentContent);
            } else if (INPUTS_INPUT_TYPE_ELEMENT.equals(localName)) {
                buildFile.setInputType(currentContent);
            } else if (INPUTS_SCM_LOCATION_ELEMENT.equals(localName)) {
                buildFile.setSCMLocation(currentContent);
            }
            
        } else if (OUTPUTS_NAMESPACE.equals(uri)) {
            // The outputs "file" end passes the object to finishedOutputFile, then drops the
            // reference as in the inputs branch.
            if (OUTPUTS_FILE_ELEMENT.equals(localName)) {
                finishedOutputFile(buildFile);
                buildFile = null;
            } else if (OUTPUTS_TYPE_ELEMENT.equals(localName)) {
                buildFile.setType(currentContent);
            } else if (OUTPUTS_MEMBER_NAME_ELEMENT.equals(localName)) {
                buildFile.setMemberName(currentContent);
            } else if (OUTPUTS_MODULE_NAME_ELEMENT.equals(localName)) {
                buildFile.setModule(currentContent);
            } else if (OUTPUTS_SERVICE_PROGRAM_NAME_ELEMENT.equals(localName)) {
                buildFile.setServiceProgram(currentContent);
            } else if (OUTPUTS_COMPONENT_NAME_ELEMENT.equals(localName)) {
                buildFile.setComponentName(currentContent);
            } else if (OUTPUTS_COMPONENT_UUID_ELEMENT.equals(localName)) {
                buildFile.setComponentUUID(currentContent);
            } else if (OUTPUTS_PROJECT_NAME_ELEMENT.equals(localName)) {
                buildFile.setProjectName(currentContent);
            } else if (OUTPUTS_PATH_NAME_ELEMENT.equals(localName)) {
                buildFile.setPathName(currentContent);
            } else if (OUTPUTS_TIMESTAMP_ELEMENT.equals(localName)) {
                // Same parse as the inputs branch, so the same NumberFormatException applies to
                // empty or non-numeric timestamp text.
                long timestamp = Long.valueOf(currentContent);
                buildFile.setTimestamp(timestamp);
            } else if (OUTPUTS_UUID_ELEMENT.equals(localName)) {
                buildFile.setFileUUID(currentContent);
            } else if (OUTPUTS_STATE_UUID_ELEMENT.equals(localName)) {
                buildFile.setFileStateUUID(currentContent);
            } else if (OUTPUTS_RESOURCE_DEFINITION_ID_ELEMENT.equals(localName)) {
                buildFile.setResourceDefinitionID(currentContent);
            } else if (OUTPUTS_RESOURCE_DEFINITION_STATE_ID_ELEMENT.equals(localName)) {
                buildFile.setResourceDefinitionStateID(currentContent);
            } else if (OUTPUTS_BUILD_FILE_ELEMENT.equals(localName)) {
                buildFile.setBuildFile(currentContent);
            } else if (OUTPUTS_BUILD_PATH_ELEMENT.equals(localName)) {
                buildFile.setBuildPath(currentContent);
            } else if (OUTPUTS_PROMOTION_BUILD_PATH_ELEMENT.equals(localName)) {
                buildFile.setPromotionBuildPath(currentContent);
            } else if (OUTPUTS_DEPLOYTYPE_ELEMENT.equals(localName)) {
                // deployType is read in the outputs and parser outputs branches but not in the
                // inputs branch.
                buildFile.setDeployType(currentContent);
            } else if (OUTPUTS_OUTPUT_TYPE_ELEMENT.equals(localName)) {
                buildFile.setOutputType(currentContent);
            }
            
        } else if (PARSER_OUTPUTS_NAMESPACE.equals(uri)) {
            // The parser outputs "file" end passes the object to finishedParserOutputFile. This is
            // the third and last callback path.
            if (PARSER_OUTPUTS_FILE_ELEMENT.equals(localName)) {
                finishedParserOutputFile(buildFile);
                buildFile = null;
            } else if (PARSER_OUTPUTS_TYPE_ELEMENT.equals(localName)) {
                buildFile.setType(currentContent);
            } else if (PARSER_OUTPUTS_RESOURCE_NAME_ELEMENT.equals(localName)) {
                // This is the only place setResourceName is called, so resourceName is filled only
                // for parser output files.
                buildFile.setResourceName(currentContent);
            } else if (PARSER_OUTPUTS_MEMBER_NAME_ELEMENT.equals(localName)) {
                buildFile.setMemberName(currentContent);
            } else if (PARSER_OUTPUTS_SERVICE_PROGRAM_NAME_ELEMENT.equals(localName)) {
                buildFile.setServiceProgram(currentContent);
            } else if (PARSER_OUTPUTS_COMPONENT_NAME_ELEMENT.equals(localName)) {
                buildFile.setComponentName(currentContent);
            } else if (PARSER_COMPONENT_UUID_ELEMENT.equals(localName)) {
                buildFile.setComponentUUID(currentContent);
            } else if (PARSER_OUTPUTS_PROJECT_NAME_ELEMENT.equals(localName)) {
                buildFile.setProjectName(currentContent);
            } else if (PARSER_OUTPUTS_PATH_NAME_ELEMENT.equals(localName)) {
                buildFile.setPathName(currentContent);
            } else if (PARSER_OUTPUTS_TIMESTAMP_ELEMENT.equals(localName)) {
                // Same decimal parse and failure behavior as the other two timestamp branches.
                long timestamp = Long.valueOf(currentContent);
                buildFile.setTimestamp(timestamp);
            } else if (PARSER_OUTPUTS_UUID_ELEMENT.equals(localName)) {
                buildFile.setFileUUID(currentContent);
            } else if (PARSER_OUTPUTS_STATE_UUID_ELEMENT.equals(localName)) {
                buildFile.setFileStateUUID(currentContent);
            } else if (PARSER_OUTPUTS_RESOURCE_DEFINITION_ID_ELEMENT.equals(localName)) {
                buildFile.setResourceDefinitionID(currentContent);
            } else if (PARSER_OUTPUTS_BUILD_FILE_ELEMENT.equals(localName)) {
                buildFile.setBuildFile(currentContent);
            } else if (PARSER_OUTPUTS_BUILD_PATH_ELEMENT.equals(localName)) {
                buildFile.setBuildPath(currentContent);
            } else if (PARSER_OUTPUTS_SEQUENTIAL_ELEMENT.equals(localName)) {
                // setSequential receives the text as a String, unparsed. Only this namespace's
                // branch calls it.
                buildFile.setSequential(currentContent);
            } else if (PARSER_OUTPUTS_DEPLOYTYPE_ELEMENT.equals(localName)) {
                buildFile.setDeployType(currentContent);
            } else if (PARSER_OUTPUTS_PROMOTION_BUILD_PATH_ELEMENT.equals(localName)) {
                buildFile.setPromotionBuildPath(currentContent);
            } else if (PARSER_OUTPUTS_OUTPUT_TYPE_ELEMENT.equals(localName)) {
                // This is the last setter in the chain. Any other parser outputs element name
                // falls through with no effect.
                buildFile.setOutputType(currentContent);
            }
        }
        
    }
    
    /**
     * Called when a buildFile read from the Inputs xml file is complete
     * @param buildFile
     */
    public void finishedInputFile(IBuildFile buildFile) {
    }        
    
    /**
     * Called when a buildFile read from the Outputs xml file is complete
     * @param buildFile
     */
    public void finishedOutputFile(IBuildFile buildFile) {
    }
    
    
    /**
     * Called when a buildFile read from the ParserOutputs xml file is complete
     * @param buildFile
     */
    public void finishedParserOutputFile(IBuildFile buildFile) {
    }
 
}
