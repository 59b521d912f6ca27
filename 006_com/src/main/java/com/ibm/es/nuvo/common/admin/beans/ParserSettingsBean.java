/*
 * Loads a collection's preparse-config.xml into a DOM and copies the readField and writeField
 * property values and every entry's key/value pair into the bean, with the entries held as a JSON
 * object. A form can then edit those values, and update writes them back into the same DOM and
 * saves it to the same file. Only the String constructor sets doc and parserFile. An instance made
 * with the no-arg constructor therefore has no document, and every XML read or write on it fails.
 */
package com.ibm.es.nuvo.common.admin.beans;

import com.ibm.es.nuvo.util.XMLDOMUtils;
import com.ibm.json.java.JSONObject;
import com.ibm.supa.config.ConfigurationLoader;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.apache.struts.action.ActionForm;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ParserSettingsBean extends ActionForm implements Cloneable {
    /**
     * One DOM shared by all read and write methods; edits stay in memory until saveDataToXML
     * writes the whole tree to parserFile.
     */
    Document doc;
    private File parserFile;

    private static final long serialVersionUID = 1L;

    private String collectionId = null;
    private String readField = null;
    private String writeField = null;
    private JSONObject beanJSONObject = null;

    public ParserSettingsBean() {
    }

    /**
     * @param collectionId
     * @throws SAXException
     * @throws ParserConfigurationException
     */
    public ParserSettingsBean(String collectionId) throws ParserConfigurationException, SAXException, IOException {
        this.collectionId = collectionId;
        // The directory comes from ConfigurationLoader for this collection, so each collection
        // reads and saves its own copy of preparse-config.xml.
        this.parserFile = new File(ConfigurationLoader.getSupaDirectoryPath(collectionId), "preparse-config.xml");
        this.doc = XMLDOMUtils.readAsNonValidatingDOM(parserFile);
        getDataFromXML();
    }

    /* Gets a fresh set of data from XML file and updates all the properties of the Bean*/
    public void getDataFromXML() {
        getReadFieldFromXML(); // update the properties of the Getters and setters of the bean
        getWriteFieldFromXML();
        getRulesFromXML();
    }

    /* This function gets the readField value from the XML doc */
    public void getReadFieldFromXML() {
        NodeList listOfProperties = this.doc.getElementsByTagName("property");
        int numberOfProperties = listOfProperties.getLength();
        for (int i = 0; i < numberOfProperties; i++) {
            // Every property element must carry a name attribute, since getNamedItem returns null
            // when it is absent and the chained getNodeValue call would then throw.
            String name = listOfProperties.item(i).getAttributes().getNamedItem("name").getNodeValue();
            // The loop does not stop at the first match, so if two properties are named readField
            // the later one in document order wins.
            if (name.compareTo("readField") == 0) {
                String value = listOfProperties.item(i).getAttributes().getNamedItem("value").getNodeValue();
                this.readField = value;
            }
        }
    }

    /* This function gets the writeField value from the XML doc */
    public void getWriteFieldFromXML() {
        NodeList listOfProperties = this.doc.getElementsByTagName("property");
        int numberOfProperties = listOfProperties.getLength();
        for (int i = 0; i < numberOfProperties; i++) {
            String name = listOfProperties.item(i).getAttributes().getNamedItem("name").getNodeValue();
            if (name.compareTo("writeField") == 0) {
                String value = listOfProperties.item(i).getAttributes().getNamedItem("value").getNodeValue();
                this.writeField = value;
            }
        }
    }

    /*get all the rules and fill the bean with them when the bean is initalized*/
    public void getRulesFromXML() {
        try {
            // A new object is built on every call, so rules loaded earlier but no longer in the
            // XML are dropped.
            this.beanJSONObject = new JSONObject();
        }
        catch (Exception e) {}
        // getElementsByTagName searches the whole document, so entry elements anywhere are loaded,
        // not only those under /beans/bean/property/map.
        NodeList listOfEntries = this.doc.getElementsByTagName("entry");
        int numberOfEntries = listOfEntries.getLength();
        for (int i = 0; i < numberOfEntries; i++) {
            String key = listOfEntries.item(i).getAttributes().getNamedItem("key").getNodeValue();
            String value = listOfEntries.item(i).getAttributes().getNamedItem("value").getNodeValue();
            // Duplicate keys collapse: an entry with key "a" seen twice keeps the value of the
            // second.
            beanJSONObject.put(key, value);
        }
    }

    /* getters and setters */
    public String getBeanJSONObject() {
        // beanJSONObject stays null until getRulesFromXML or setBeanJSONObject has run, so this
        // call needs one of them first.
        return this.beanJSONObject.toString();
    }

    public void setBeanJSONObject(String beanJSONObject) {
        try {
            // Replaces the whole rule set with the parsed text; a parse failure is printed and
            // rethrown unchecked, leaving the previous rules in place.
            this.beanJSONObject = JSONObject.parse(beanJSONObject);
        }
        catch (IOException ns) {
            ns.printStackTrace();
            throw new RuntimeException(ns);
        }
    }

    public String getReadField() {
        return this.readField;
    }

    public void setReadField(String rf) {
        this.readField = rf;
    }

    public String getWriteField() {
        return this.writeField;
    }

    public void setWriteField(String wf) {
        this.writeField = wf;
    }

    public String getCollectionId() {
        return this.collectionId;
    }

    public void setCollectionId(String collectionId) {
        this.collectionId = collectionId;
    }

    public void setReadFieldToXML() throws TransformerException, IOException {
        HashMap<String, String> attributes = new HashMap<String, String>();
        attributes.put("value", this.readField);
        // Only the first element returned is updated, with its value attribute taken from
        // readField.
        Element[] elements = XMLDOMUtils.getElements("/beans/bean/property@name=readField", this.doc, 1);
        XMLDOMUtils.setNodeValueTo(elements[0], null, attributes);
    }

    public void setWriteFieldToXML() throws TransformerException, IOException {
        HashMap<String, String> attributes = new HashMap<String, String>();
        attributes.put("value", this.writeField);
        Element[] elements = XMLDOMUtils.getElements("/beans/bean/property@name=writeField", this.doc, 1);
        XMLDOMUtils.setNodeValueTo(elements[0], null, attributes);
    }

    /* This function removes all the existing entry elements and appends one entry per rule of the bean*/
    public void setRulesToXML() throws TransformerException, IOException {
        // Removing each collected entry from the first map only works when every entry is that
        // map's child; DOM removeChild throws for a node that belongs elsewhere.
        Vector<Element> entry = XMLDOMUtils.getAllNodes(this.doc, "/beans/bean/property/map/entry");
        Element map = (Element)XMLDOMUtils.getAllNodes(this.doc, "/beans/bean/property/map").get(0);
        int numberOfEntries = entry.size();

        // remove all the entry elements in the DOM tree
        for (int i = 0; i < numberOfEntries; i++)
            map.removeChild(entry.get(i));

        // add the new set of entry elements into the DOM tree
        int numberOfRules = beanJSONObject.size();
        // The written entries follow the keySet iteration order, which need not match their order
        // in the original file.
        Object[] keysArray = (beanJSONObject.keySet()).toArray();
        for (int i = 0; i < numberOfRules; i++) {
            Element elementEntry = this.doc.createElement("entry");
            elementEntry.setAttribute("key", keysArray[i].toString());
            // The cast requires every rule value to be a String; a number parsed through
            // setBeanJSONObject would throw ClassCastException here.
            elementEntry.setAttribute("value", (String)beanJSONObject.get(keysArray[i]));
            map.appendChild(elementEntry);
        }
    }

    public void saveDataToXML() throws TransformerException, IOException {
        XMLDOMUtils.writeDOM(this.doc, this.parserFile);
    }

    /**
     * All three setters change only the in-memory DOM before the single write, so an exception
     * partway leaves the file untouched but the DOM partly changed.
     */
    public void update() throws TransformerException, IOException {
        setReadFieldToXML();
        setWriteFieldToXML();
        setRulesToXML();
        saveDataToXML();
    }
}
