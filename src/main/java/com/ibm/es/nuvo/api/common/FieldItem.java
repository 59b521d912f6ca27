package com.ibm.es.nuvo.api.common;

import com.ibm.es.nuvo.util.XMLTagger;
import com.ibm.es.nuvo.util.parser.ParseTree;

/**
 * Field Item
 */
public class FieldItem {

    /**
     * Not used by anything in this class.
     */
    public static final String TYPE_DEFAULT = "text";

    public static final String ELEM_FIELD = "field";
    private static final String ELEM_NAME = "name";
    private static final String ELEM_TYPE = "type";

    private String name = null;
    private String type = null;

    /**
     * Set field name method
     * @param name field name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Get field name method
     * @return field name
     */
    public String getName() {
        return this.name;
    }

    /**
     * Set field data type method
     * @param type field data type
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * Get field data type method
     * @return field data type
     */
    public String getType() {
        return this.type;
    }

    /**
     * Prepare parse tree method
     * @param path parse path
     * @param parseTree Parse tree to populated
     */
     public static void prepareParseTree(String path, ParseTree parseTree) {
        // Accepts paths with or without a trailing slash. For example, "/fields" and "/fields/"
        // both give the rules "/fields/field/name" and "/fields/field/type".
        if (!path.endsWith("/")) {
            path += "/";
        }
        path += ELEM_FIELD + "/";
        // The parser calls these setters by name, so renaming setName or setType breaks loading.
        parseTree.addCallMethod(path + ELEM_NAME, "setName");
        parseTree.addCallMethod(path + ELEM_TYPE, "setType");
    }

    /**
     * Write XML element for field item.
     * @param xmlTagger The XMLTagger object.
     * @param fieldItem Field item
     */
     public static void toXML(XMLTagger xmlTagger, FieldItem fieldItem) {

        // Writes the same field, name and type element names that prepareParseTree reads, so the
        // output parses back into a FieldItem.
        xmlTagger.startElement(ELEM_FIELD);
        {
            xmlTagger.startElement(ELEM_NAME);
            xmlTagger.writeText(fieldItem.getName());
            xmlTagger.endElement(ELEM_NAME);

            xmlTagger.startElement(ELEM_TYPE);
            xmlTagger.writeText(fieldItem.getType());
            xmlTagger.endElement(ELEM_TYPE);
        }
        xmlTagger.endElement(ELEM_FIELD);
     }
}
