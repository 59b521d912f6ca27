package com.ibm.es.nuvo.api.common;

import com.ibm.es.nuvo.util.XMLTagger;
import com.ibm.es.nuvo.util.parser.ParseTree;

/**
 * Status record of the nuvo report XML document
 */
public class Status {

    public static final String ELEM_STATUS = "status";
    private static final String ELEM_NAME = "name";
    private static final String ELEM_VALUE = "value";

    private String name = null;
    private String value = null;

    /**
     * Construct the parse tree method
     * @param path parse path
     * @param parseTree Parse tree to populated
     */
     public static void prepareParseTree(String path, ParseTree parseTree) {
        // Accepts paths with or without a trailing slash. For example, "/report" gives
        // "/report/status/name" and "/report/status/value".
        if (!path.endsWith("/")) {
            path += "/";
        }
        path += ELEM_STATUS + "/";
        // The parser calls these setters by name, so renaming them breaks loading.
        parseTree.addCallMethod(path + ELEM_NAME, "setName");
        parseTree.addCallMethod(path + ELEM_VALUE, "setValue");
    }

    /**
     * Write XML element for a status record.
     * @param xmlTagger XMLTagger object
     * @param status Status to be written.
     */
     public static void toXML(XMLTagger xmlTagger, Status status) {

        // Uses the element names prepareParseTree registers, so Report.toXML output loads back
        // through Report.loadFrom.
        xmlTagger.startElement(ELEM_STATUS);
        {
            xmlTagger.startElement(ELEM_NAME);
            xmlTagger.writeText(status.getName());
            xmlTagger.endElement(ELEM_NAME);

            xmlTagger.startElement(ELEM_VALUE);
            xmlTagger.writeText(status.getValue());
            xmlTagger.endElement(ELEM_VALUE);
        }
        xmlTagger.endElement(ELEM_STATUS);
     }

    /**
     * Set the status record name.
     * @param name record name
     */
    public void setName(String name){
        this.name = name;
    }

    /**
     * Get the status record name.
     * @return name record name
     */
    public String getName(){
        return this.name;
    }

    /**
     * Set the status record value.
     * @param value record value
     */
    public void setValue(String value){
        this.value = value;
    }

    /**
     * Get the status record value.
     * @return record value
     */
    public String getValue(){
        return this.value;
    }
}
