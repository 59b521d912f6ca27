/*
 * Serialises one output build file as an indented XML element through a StAX writer.
 * generateOutputXML opens the element at a two-tab indent and writes each property as a child via
 * writeBaseElement at three tabs. It then closes the element on its own indented line. Build file,
 * build path and resource definition ID are always written; the other children appear only when
 * set.
 */
package com.ibm.team.enterprise.build.buildmap.common.util;

import static com.ibm.team.enterprise.build.buildmap.common.util.FailedOutputsContants.*;

import com.ibm.team.enterprise.build.buildmap.common.model.IOutputBuildFile;
import com.ibm.team.repository.common.UUID;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

public class OutputXMLUtils {

    private OutputXMLUtils() {
        // private to prevent instantiation
    }

    public static void generateOutputXML(XMLStreamWriter writer, IOutputBuildFile outputFile) throws XMLStreamException{
    	// The newline and tabs are written as text before the start tag, so the writer must be
    	// positioned where character content is allowed, such as inside a parent element.
    	writer.writeCharacters(ENTER + TAB + TAB);
		writer.writeStartElement(OUTPUTS_FILE_ELEMENT);
		writeBaseElement(writer, 3, OUTPUTS_BUILD_FILE_ELEMENT, outputFile.getBuildFile());
		writeBaseElement(writer, 3, OUTPUTS_BUILD_PATH_ELEMENT, outputFile.getBuildPath());
		
		String type = outputFile.getType();
		if (type != null && type.length() > 0) {
			writeBaseElement(writer, 3, OUTPUTS_TYPE_ELEMENT, type);
		}
		
		String outtype = outputFile.getOutputType();
		if (outtype != null && outtype.length() > 0) {
			writeBaseElement(writer, 3, OUTPUTS_OUTPUT_TYPE_ELEMENT, outtype);
		}
		
		// Flags are written only when true, as the text "true"; a false flag produces no element.
		boolean isSeq = outputFile.isSequential();
		if (isSeq) {
			writeBaseElement(writer, 3, OUTPUTS_SEQUENTIAL_ELEMENT, Boolean.toString(isSeq));
		}
		boolean isHFS = outputFile.isHFS();
		if (isHFS) {
			writeBaseElement(writer, 3, OUTPUTS_HFS_ELEMENT, Boolean.toString(isHFS));
		}
		
		String deploytype = outputFile.getDeployType();
		if (deploytype != null && deploytype.length() > 0) {
			writeBaseElement(writer, 3, OUTPUTS_DEPLOYTYPE_ELEMENT, deploytype);
		}

		// Always present; a null resource definition UUID gives an empty element rather than being
		// omitted.
		writeBaseElement(writer, 3, OUTPUTS_RESOURCE_DEFINITION_ID_ELEMENT, outputFile.getResourceDefinitionUUID() == null ? EMPTY : outputFile.getResourceDefinitionUUID().getUuidValue());
		
		UUID resourceStateID = outputFile.getResourceDefinitionStateUUID();
		if (resourceStateID != null) {
			writeBaseElement(writer, 3, OUTPUTS_RESOURCE_DEFINITION_STATE_ID_ELEMENT, resourceStateID.getUuidValue());
		}
		
		// Puts the closing tag on its own line at the same two-tab indent as the opening tag.
		writer.writeCharacters(ENTER + TAB + TAB);
        writer.writeEndElement();
    }
    
    /**
     * Writes a newline, the indent tabs, then start tag, text and end tag on one line; e.g. indent
     * 3 gives a newline and three tabs before the element. A null value writes an empty element.
     */
    private static void writeBaseElement(XMLStreamWriter writer, int indent, String elementName, String value) throws XMLStreamException {
        writer.writeCharacters(ENTER);
        for(int i = 0; i < indent; i++){
            writer.writeCharacters(TAB);
        }
        writer.writeStartElement(elementName);
        writer.writeCharacters(value == null ? EMPTY : value);
        writer.writeEndElement();
    }
}
