/*
 * Splices the container elements of a generic resource XML file into a package manifest XML file
 * and writes the result to a new file. Both inputs are read as CP037 through StAX event readers.
 * getGenericResourceEventQueue first buffers every event from the first container start tag up to
 * the closing manifest tag. mergeAndGenNewPackageManifestFile then copies the manifest's events,
 * inserting that buffer just before its closing manifest tag. writeMergedEventStream checks the
 * name of every container start element from either source and writes each event in order; handled
 * failures end the JVM with exit code 1.
 */
package com.ibm.torrotix.zos.deploytoolkit;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLEventWriter;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.EndElement;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

public class PackageManifestPostProcessor {
    private static final String MANIFEST_NODE = "manifest";
    private static final String ENCODING_CP037 = "CP037";
    private static final String CONTAINER_NODE = "container";
    /**
     * Container names ending with this suffix, compared case-sensitively, are rejected by
     * validateContainerName.
     */
    private static final String RESTRICT_CONTAINER_END = "_DELETE";
    private static final String CONTAINER_NAME_PROPERTY = "name";
    private static final String ZOS_USS_CURRENTLY_DIRECTORY_PLACEHOLDER = "CURRENT_DIRECTORY_PLACEHOLDER";
    
    /**
     * main() method
     * 
     * @param args argument list from the command line
     */
    public static void main(String[] args) {
        String pacakgeManifestFilePath = "";
        String genericResourceFilePath = "";
        String newPackageManifestFilePath = "";
        try {
            // gathering arguments passed into a Map, which enables retrieval by name
            Map<String, String> argsMap = new HashMap<String, String>();
            // Each flag pairs with the next argument as in HFSFileProcessor, but keys are not
            // lower-cased here, so "-M" is not recognised.
            for (int i = 0; i < args.length - 1; i++) {
                argsMap.put(args[i], args[i + 1]);
            }
            
            pacakgeManifestFilePath = argsMap.get("-m");
            genericResourceFilePath = argsMap.get("-g");
            newPackageManifestFilePath =  argsMap.get("-nm");
            
            // If any of the three is missing, usage is printed and the run exits with code 1
            // before any file is opened.
            if (null == pacakgeManifestFilePath || null == genericResourceFilePath || null == newPackageManifestFilePath) {
                printUsage();
                System.exit(1);
            }
            
            new PackageManifestPostProcessor().merge4GenericResource(pacakgeManifestFilePath, genericResourceFilePath, newPackageManifestFilePath);
            
        } catch (IOException ioe) {
            System.err.println(ioe.getMessage());
            System.exit(1);
        } catch (XMLStreamException xmlException) {
            System.err.println(xmlException.getMessage());
            System.exit(1);
        }
        catch (Exception e) {
            printUsage();
            System.exit(1);
        }
    }

    /**
     * Merge the generic resource file with package manifest file for generic resource package
     * 
     * @param pacakgeManifestFilePath 
     * @param genericResourceFilePath 
     * @param newPackageManifestFilePath 
     * @throws IOException 
     * @throws XMLStreamException 
     */
    @SuppressWarnings({ "unchecked" })
    public void merge4GenericResource(String pacakgeManifestFilePath, String genericResourceFilePath, String newPackageManifestFilePath) throws XMLStreamException, IOException {
        FileInputStream manifestFileStream = null;
        
        // A missing input file ends the run with code 1 here instead of reaching the IOException
        // handler in main.
        try {
          manifestFileStream = new FileInputStream(pacakgeManifestFilePath);
        } catch (FileNotFoundException e) {
          System.err.println("Manifest post-processing error: file not found " + pacakgeManifestFilePath);
          System.exit(1);
        }
        
        FileInputStream oldGenericResourceFileStream = null;
    
        try {
          oldGenericResourceFileStream = new FileInputStream(genericResourceFilePath);
        } catch (FileNotFoundException e) {
          System.err.println("Manifest post-processing error: file not found " + genericResourceFilePath);
          System.exit(1);          
        }

        XMLInputFactory inputFactory = XMLInputFactory.newInstance();        
        // External entities are turned off, so entity references to outside resources are not
        // loaded while parsing either file.
        inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
        XMLEventReader genericResourceEventReader = inputFactory.createXMLEventReader(oldGenericResourceFileStream, ENCODING_CP037);        
        XMLEventReader manifestEventReader = inputFactory.createXMLEventReader(manifestFileStream, ENCODING_CP037);
        
        // getting the xml event queue of the generic resource file.
        LinkedList<XMLEvent> genericResourceEventQueue = getGenericResourceEventQueue(genericResourceEventReader);
        // The generic resource file has been read to its end before the manifest is touched, so
        // its stream can be closed now while the queued events stay usable.
        oldGenericResourceFileStream.close();

        // merging generic resource file with package manifest file.
        LinkedList<XMLEvent> packageManifestEventQueue = mergeAndGenNewPackageManifestFile(genericResourceEventQueue, manifestEventReader);
        
        manifestFileStream.close();
        // Writing starts only after both inputs are fully read into memory and closed.
        writeMergedEventStream(packageManifestEventQueue, newPackageManifestFilePath);
        
        System.out.println("PackageManifest file post-processing completed. ");
    }
    
    /**
     * method to get generic resource file xml event queue.
     * eg. <container name="service">...</container>
     * 
     * @param genericEventReader
     * @return
     * @throws XMLStreamException
     */
    private LinkedList<XMLEvent> getGenericResourceEventQueue(XMLEventReader genericEventReader) throws XMLStreamException {
        LinkedList<XMLEvent> aGenericResourceEventQueue = new LinkedList<XMLEvent>();
        // The flag turns on at the first container start tag, matched case-insensitively, and off
        // at the closing manifest tag, so everything in between is kept, including nested
        // elements, text, comments and later containers. For <manifest><x/><container
        // name="a">t</container><container name="b"/></manifest> the queue is <container
        // name="a">, "t", </container>, <container name="b">, </container>, and <x/> and the
        // manifest tags are dropped.
        boolean startToCat = false;

        while(genericEventReader.hasNext()){
            XMLEvent genericEvent = (XMLEvent) genericEventReader.nextEvent();

            switch(genericEvent.getEventType()){
                case XMLEvent.START_ELEMENT:
                    StartElement startElement = genericEvent.asStartElement();
                    String nodeName = startElement.getName().getLocalPart().trim();

                    // Once collecting, start tags of any name are kept, so the children of a
                    // container come along.
                    if (startToCat) {
                        aGenericResourceEventQueue.add(genericEvent);
                    }
                    else {
                        if (CONTAINER_NODE.equalsIgnoreCase(nodeName)) {
                            startToCat = true;
                            aGenericResourceEventQueue.add(genericEvent);
                        }
                    }
                    break;
                case XMLEvent.END_ELEMENT:
                    EndElement endElement = genericEvent.asEndElement();
                    String endNodeName = endElement.getName().getLocalPart().trim();
                    // The closing manifest tag itself is never queued and ends collection, so the
                    // end-document event after it is also left out.
                    if (MANIFEST_NODE.equalsIgnoreCase(endNodeName)) {
                        startToCat = false;
                    }
                    else {
                        if (startToCat) {
                            aGenericResourceEventQueue.add(genericEvent);
                        }
                    }
                    break;
                // Text, comments, processing instructions and other non-element events follow the
                // same flag, which drops the start-document event.
                default:
                    if (startToCat) {
                        aGenericResourceEventQueue.add(genericEvent);
                    }
                    break;
            }
        }

        return aGenericResourceEventQueue;
    }

    /**
     * method to generate a new package manifest file after merging generic resource file and old manifest file.
     * 
     * @param genericResourceEventQueue
     * @param packageManifestEventReader
     * @return 
     * @throws XMLStreamException
     */
    private LinkedList<XMLEvent> mergeAndGenNewPackageManifestFile(LinkedList<XMLEvent> genericResourceEventQueue, XMLEventReader packageManifestEventReader) throws XMLStreamException {
        LinkedList<XMLEvent> aPackageManifestEventQueue = new LinkedList<XMLEvent>();

        while(packageManifestEventReader.hasNext()){
            XMLEvent packageManifestEvent = (XMLEvent) packageManifestEventReader.nextEvent();
            // End tags other than the closing manifest tag are copied unchanged.
            if (XMLEvent.END_ELEMENT == packageManifestEvent.getEventType()) {
                EndElement endElement = packageManifestEvent.asEndElement();                
                String endNodeName = endElement.getName().getLocalPart().trim();
                
                if (MANIFEST_NODE.equalsIgnoreCase(endNodeName)) {
                     // Adding the buffer before the closing tag places the generic containers as
                     // the last children of manifest. If the manifest has no closing manifest tag
                     // nothing is merged, and each such tag would receive a full copy.
                     aPackageManifestEventQueue.addAll(genericResourceEventQueue);
                }                
            }
            aPackageManifestEventQueue.add(packageManifestEvent);            
        }

        return aPackageManifestEventQueue;
    }
    
    /**
     * method to write out merged package manifest file.
     * 
     * @param mergedEventStream
     * @param newPackageManifestFilePath
     * @throws IOException
     * @throws XMLStreamException
     */
    private void writeMergedEventStream(LinkedList<XMLEvent> mergedEventStream, String newPackageManifestFilePath) throws IOException, XMLStreamException {
        XMLOutputFactory outputFactory = XMLOutputFactory.newInstance();
        // FileWriter creates or truncates the output file, using the platform's default charset,
        // before any event is validated, so the file exists even when a container name is later
        // rejected.
        Writer outputFileWriter = new FileWriter(newPackageManifestFilePath);
        XMLEventWriter outputFileEventWriter = outputFactory.createXMLEventWriter(outputFileWriter);
        Iterator<XMLEvent> eventItr = mergedEventStream.iterator();

        while(eventItr.hasNext()){
            XMLEvent xmlEvent = eventItr.next();
            // Validation runs per event in output order, so a bad container name anywhere, in the
            // manifest's own part or the merged part, stops the run with code 1.
            validateContainerName(xmlEvent);
            outputFileEventWriter.add(xmlEvent);
        }

        // flush pushes the events cached by the event writer through to the file writer.
        outputFileEventWriter.flush();
    }
    
    /**
     * method to validate container name.
     * container name can not:
     * end with "_DELETE"
     * be "CURRENT_DIRECTORY_PLACEHOLDER"
     * be empty or null
     * 
     * @param xmlevent
     */
    private void validateContainerName(XMLEvent xmlevent) {
        // Only start elements named container, in any case, are checked; all other events pass.
        if (XMLEvent.START_ELEMENT == xmlevent.getEventType()) {
            StartElement startElement = xmlevent.asStartElement();
            String nodeName = startElement.getName().getLocalPart().trim();
            
            if (CONTAINER_NODE.equalsIgnoreCase(nodeName)) {
                String containerName = getAttributeValue(startElement, CONTAINER_NAME_PROPERTY);
                // The value comes back trimmed, so a missing name attribute or one made only of
                // spaces counts as empty.
                if (null == containerName || containerName.length() == 0) {
                    System.err.println("Container name empty.");
                    System.exit(1);
                } 
                else {
                    // The suffix test is case-sensitive: "bin_DELETE" is rejected while
                    // "bin_delete" passes.
                    if (containerName.endsWith(RESTRICT_CONTAINER_END) ) {
                        System.err.println("Directory with surffix " + RESTRICT_CONTAINER_END + " can not be processed.");
                        System.exit(1);
                    }
                    // Only an exact, case-sensitive match of the whole trimmed name is rejected.
                    if (containerName.equals(ZOS_USS_CURRENTLY_DIRECTORY_PLACEHOLDER) ) {
                        System.err.println("Container name " + ZOS_USS_CURRENTLY_DIRECTORY_PLACEHOLDER + " can not be processed.");
                        System.exit(1);                        
                    }
                }
            }
        }
    }
    
    /**
     * Get attribute value from the startElement with the specified attribute name.
     * 
     * @param startElement 
     * @param attributeName 
     * @return 
     */
    private String getAttributeValue(StartElement startElement, String attributeName) {
        // Null arguments give null, which validateContainerName treats as an empty name.
        if(null == startElement || null == attributeName ) {
            return null;
        }

        Iterator<Attribute> it = startElement.getAttributes();
        while(it.hasNext()){
            Attribute attr = it.next();
            // Attribute local names match case-insensitively, ignoring any prefix, and the first
            // match with a non-null value wins; with no match the result is null.
            if(attr.getName().getLocalPart().trim().equalsIgnoreCase(attributeName)){
                String value = attr.getValue();
                if (null != value) {
                    return value.trim();
                }
            }
        }
        return null;
    }

    /**
     * method to print the usage information.
     */
    private static void printUsage() {
        // Usage goes to standard error, like this class's other messages except the completion
        // notice.
        System.err.println(
            "java -cp slpp.jar com.ibm.torrotix.zos.deploytoolkit.PackageManifestPostProcessor " +
            "-m <packageManifestFilePath> " + 
            "-g <genericResouceFilePath> " +
            "-nm <newPackageManifestFilePath>" );
    }
}
