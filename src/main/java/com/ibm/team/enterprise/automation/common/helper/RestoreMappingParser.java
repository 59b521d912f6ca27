/*
 * Parses a restore-mapping string of alternating source and target container names into pairs and
 * writes them out as an XML maps document. The constructor chooses the separator and the default
 * output encoding from the map type, then splits the input into pairs. getAsDocument builds a DOM
 * from the stored pairs. save serializes that DOM to a file in the current encoding, which
 * setEncoding may replace beforehand.
 */
package com.ibm.team.enterprise.automation.common.helper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class RestoreMappingParser {

    private List<Mapping> mappings;
    private MapType type;
    /**
     * Output encoding used by save: IBM-1047 for PDS and UTF-8 otherwise, until setEncoding
     * changes it.
     */
    private String fEncoding;

    public enum MapType {
        PDS, IBMiLibrary, directory
    }

    class Mapping {
        public String fromContainer;
        public String toContainer;

        public Mapping(String fromContainer, String toContainer) {
            this.fromContainer = fromContainer;
            this.toContainer = toContainer;
        }
    }

    public RestoreMappingParser(String restoreMapping, MapType type) throws Exception {
        if (type == MapType.PDS ){
            fEncoding = "IBM-1047"; //$NON-NLS-1$
        } else {
        	fEncoding = "UTF-8"; //$NON-NLS-1$
        }
        // StringTokenizer treats each character of the separator as a delimiter and skips empty
        // tokens. So for IBMiLibrary ";;" splits exactly like ";", and "A;;B" yields two tokens.
        StringTokenizer mappingTokenizer = new StringTokenizer(restoreMapping, getMappingSeparator(type));
        // Tokens are taken below in from/to pairs, so an odd count means a source with no target.
        // For example, "a|b|c" of type directory gives three tokens and is rejected. An empty
        // string gives no tokens and no mappings.
        if (mappingTokenizer.countTokens() % 2 > 0) {
            // throw an exception if an inbalance of token has occured
            throw new Exception(Messages.getCommonString("RestoreMappingParser.MISSING_TO_CONTAINER")); //$NON-NLS-1$
        }
        this.type = type;
        mappings = new ArrayList<Mapping>();
        while (mappingTokenizer.hasMoreTokens()) {
            String fromContainer = mappingTokenizer.nextToken();
            String toContainer = mappingTokenizer.nextToken();
            if (type == MapType.PDS) {
                // data set names are upper case
                mappings.add(new Mapping(fromContainer.toUpperCase(), toContainer.toUpperCase()));
            } else {
                mappings.add(new Mapping(fromContainer, toContainer));
            }
        }
    }

    public static String getMappingSeparator(MapType type) {
        if (type == MapType.PDS) {
            return ";"; //$NON-NLS-1$
        } else if (type == MapType.IBMiLibrary) {
            return ";;"; //$NON-NLS-1$
        } else {
            return "|"; //$NON-NLS-1$
        }
    }

    private String getEncoding() {
        return fEncoding;
    }

    public void setEncoding(String encoding) {
        fEncoding = encoding;
    }

    /**
     * Produces a maps root with one map child per pair, in input order, each tagged with the type
     * name. Each map holds sourceContainer and targetContainer elements whose name attribute
     * carries the container. With no pairs the root is empty.
     */
    public Document getAsDocument() throws ParserConfigurationException, IOException, SAXException {
        DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder = builderFactory.newDocumentBuilder();
        Document doc = builder.newDocument();
        Element mapsElement = doc.createElement("maps"); //$NON-NLS-1$
        doc.appendChild(mapsElement);
        for (Mapping mapping : mappings) {
            Element mapElement = doc.createElement("map"); //$NON-NLS-1$
            mapElement.setAttribute("type", type.name()); //$NON-NLS-1$
            mapsElement.appendChild(mapElement);
            Element sourceContainerElement = doc.createElement("sourceContainer"); //$NON-NLS-1$
            sourceContainerElement.setAttribute("name", mapping.fromContainer); //$NON-NLS-1$
            mapElement.appendChild(sourceContainerElement);
            Element targetContainerElement = doc.createElement("targetContainer"); //$NON-NLS-1$
            targetContainerElement.setAttribute("name", mapping.toContainer); //$NON-NLS-1$
            mapElement.appendChild(targetContainerElement);
        }
        return doc;
    }

    public void save(File file) throws Exception {
        FileOutputStream fos = new FileOutputStream(file);
        Result result = new StreamResult(fos);
        Source source = new DOMSource(getAsDocument());
        Transformer xformer = TransformerFactory.newInstance().newTransformer();
        xformer.setOutputProperty(OutputKeys.INDENT, "yes"); //$NON-NLS-1$
        // Sets the indent width to three spaces through the Xalan output property name.
        xformer.setOutputProperty("{http://xml.apache.org/xalan}indent-amount", "3"); //$NON-NLS-1$ //$NON-NLS-2$
        // Declares and encodes the output in the chosen encoding, so PDS mappings are written in
        // EBCDIC unless setEncoding changed it.
        xformer.setOutputProperty(OutputKeys.ENCODING, getEncoding());
        xformer.transform(source, result);
        fos.close();
    }

}
