/*
 * Holds a list of index items, each with a name, a collection state and enabled, secure and
 * default flags, and converts it to and from a collections XML document. loadFrom registers path
 * rules on a ParseTree and hands a fresh IndexList to the Parser as the root object, tying each
 * collection element to buildIndexItem and its child text to IndexItem setters. toXML writes the
 * items back out in the order they were built, translating the internal Normal state to the
 * external word Available, which setState translates back on reading.
 */
package com.ibm.es.nuvo.api.common;

import com.ibm.es.nuvo.configuration.CollectionConfiguration;
import com.ibm.es.nuvo.util.XMLTagger;
import com.ibm.es.nuvo.util.parser.ParseException;
import com.ibm.es.nuvo.util.parser.ParseTree;
import com.ibm.es.nuvo.util.parser.Parser;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * List of indexes (collections) and their state.
 */
public class IndexList {

    /**
     * Created lazily by buildIndexItem, so it stays null until the first item is built; toXML
     * needs it set before it can iterate.
     */
    private Vector<IndexItem> indexItems = null;

    /**
     * Get the list of index items.
     * @return The list of index items.
     */
    public Vector<IndexItem> getIndexItems() {
        return this.indexItems;
    }

    /**
     * Load index list XML document
     * @param inputStream The set of indexes
     * @return Parsed IndexList XML block
     * @throws ParseException Thrown when parser fails
     */
    public static IndexList loadFrom(InputStream inputStream) throws ParseException {

        Parser parser = new Parser();
        ParseTree parseTree = new ParseTree();
        Map<String, String> attrMap = new HashMap<String, String>();

        // Each attribute name maps to itself; IndexItem offers the string setters setEnabled and
        // setDefault, and Boolean.parseBoolean turns anything but a case-insensitive "true" into
        // false.
        attrMap.put("enabled", "enabled");
        attrMap.put("default", "default");

        // The name and state rules below name setName and setState, which exist on IndexItem, so
        // they apply to the item built for the enclosing collection element.
        parseTree.addSetSubcomponent("/collections/collection", "buildIndexItem");
        parseTree.addAttributesRule("/collections/collection/", attrMap);
        parseTree.addCallMethod("/collections/collection/name/", "setName");
        parseTree.addCallMethod("/collections/collection/state/", "setState");

        IndexList indexList = new IndexList();
        parser.parse(inputStream, parseTree, indexList);

        return indexList;
    }

    /**
     * Transform the IndexList from internal to XML format.
     * @return The XML representation of the object
     */
    public String toXML() {
        XMLTagger xmlTagger = new XMLTagger();
        xmlTagger.startPI("version = 1.0 encoding=\"UTF-8\"");
        xmlTagger.endPI();
        xmlTagger.writeText("\n");

        xmlTagger.startElement("collections version=\"1.0\"");
        {
            for (Iterator<IndexItem> iterator = indexItems.iterator(); iterator.hasNext();) {
                IndexItem indexItem = iterator.next();
                
                xmlTagger.openStartElement("collection");
                xmlTagger.writeAttr("enabled", Boolean.toString(indexItem.isEnabled()));
                
                // default is written only when true, while enabled is always written; an absent
                // default reads back as false, so both values survive a round trip.
                if (indexItem.isDefault) {
                    xmlTagger.writeAttr("default", Boolean.toString(true));
                }

                xmlTagger.closeTag();

                if (indexItem.getName() != null) {
                    xmlTagger.startElement("name");
                    xmlTagger.writeText(indexItem.getName());
                    xmlTagger.endElement("name");
                }

                if (indexItem.getState() != null) {
                    xmlTagger.startElement("state");
                    String externalStateStr  = indexItem.getState().toString();
                    
                    // Example: an item in state Normal is written as <state>Available</state>, and
                    // setState maps Available back to Normal when read; every other state keeps
                    // its enum name.
                    if (externalStateStr.equals(com.ibm.es.nuvo.configuration.CollectionConfiguration.State.Normal.toString())) {
                        externalStateStr = "Available";
                    }
                    
                    xmlTagger.writeText(externalStateStr);
                    xmlTagger.endElement("state");
                }

                xmlTagger.endElement("collection");
            }
        }
        xmlTagger.endElement("collections");
        return xmlTagger.getXML();
    }


    /**
     * Build index list
     * @return The new index list
     */
    public IndexItem buildIndexItem() {

        // Appends a new empty item and returns it for the caller to fill in; list order is build
        // order.
        if (this.indexItems == null) {
            this.indexItems = new Vector<IndexItem>();
        }
        IndexItem indexItem = new IndexItem();
        indexItems.add(indexItem);

        return indexItem;
    }

    /**
     * Inner, non-static class, so each instance is bound to an enclosing IndexList.
     */
    public class IndexItem {
        private String name = null;
        private CollectionConfiguration.State state = null;
        private boolean isEnabled = false;
        private boolean isSecure = false;
        private boolean isDefault = false;

        public void setName(String name) {
            this.name = name;
        }

        public String getName() {
            return this.name;
        }

        public void setState(String state) {
        	// Any other string must match a State constant name exactly or valueOf throws
        	// IllegalArgumentException; a null argument throws NullPointerException at equals.
        	if (state.equals("Available")) {
        		state = com.ibm.es.nuvo.configuration.CollectionConfiguration.State.Normal.toString();
        	}
        	
            this.state = CollectionConfiguration.State.valueOf(state);
        }

        public CollectionConfiguration.State getState() {
            return this.state;
        }

        public void setEnabled(String enabled) {
            this.isEnabled = Boolean.parseBoolean(enabled);
        }

        public boolean isEnabled() {
            return this.isEnabled;
        }

        public void setSecure(String isSecure) {
            this.isSecure = Boolean.parseBoolean(isSecure);
        }

        public boolean isSecure() {
            return this.isSecure;
        }

        public void setDefault(String isDef) {
            this.isDefault = Boolean.parseBoolean(isDef);
        }

        public boolean isDefault() {
            return this.isDefault;
        }
    }
}
