/*
 * Lazily builds one shared map from language definition UUID to a set of output build files, read
 * from langOutputs.xml in a given directory. The first getInstance call creates the instance and
 * runs parse, which walks the XML as a stream of StAX events. Two flags, inLangDef and
 * inOutputFile, track nesting. Start elements open a language definition, open an output file or
 * fill one of its fields; end elements add the finished output file to the current set and store
 * that set under its UUID. Later getInstance calls return the same data until staticMemoryReset
 * clears it.
 */
package com.ibm.team.enterprise.build.ant.types.resources;

import com.ibm.team.build.common.IStaticReset;
import com.ibm.team.enterprise.build.buildmap.common.model.IOutputBuildFile;
import com.ibm.team.enterprise.build.buildmap.common.util.FailedOutputsContants;
import com.ibm.team.repository.common.UUID;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.QName;
import javax.xml.stream.FactoryConfigurationError;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.EndElement;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

/**
 * This is a collection for language outputs keyed by language definition UUID.
 * @see FailedOutputsContants
 * 
 * The collection stores, per langUUID, a set of IOutputBuildFile items read from langOutputs.xml.
 * For each IOutputBuildFile item, the values found among outputs:buildFile, outputs:buildPath,
 * outputs:sequential, outputs:hfs, outputs:outputType, outputs:deployType,
 * outputs:resourceDefinitionID and outputs:resourceDefinitionStateID are set.
 * Each outputs:file element is read only inside a language definition element.
 */
public class LangOutputsCollection implements IStaticReset{
    /**
     * Public and not final, so parse uses whatever name this holds when it runs; staticMemoryReset
     * puts the default back.
     */
    public static String LANG_OUT_XML = "langOutputs.xml"; 
    private static LangOutputsCollection singleton;
    
    /**
     * The internal data structure: Map< String, Set<IOutputBuildFile> >
     * It is (key, collection) structure, in which key is LangDef UUID, collection is a set of files.
     */
    private Map<String, Set<IOutputBuildFile>> collection;
    
    private LangOutputsCollection(){
        collection = new HashMap<String, Set<IOutputBuildFile>>();
    }
    
    /**
     * Only the call that finds no instance parses, so filePath is ignored on every later call
     * until staticMemoryReset.
     */
    public static LangOutputsCollection getInstance(String filePath) throws Exception{           
        if(singleton == null){        
            singleton = new LangOutputsCollection();
            // The instance must be assigned before parse runs, because parse writes into
            // singleton.collection rather than into a returned value.
            parse(filePath);
        }
        return singleton;
     }

     private static void parse(String filePath) throws FileNotFoundException, XMLStreamException, FactoryConfigurationError{  
         singleton.collection.clear();
         // filePath is treated as a directory, so "/build/out" resolves to
         // "/build/out/langOutputs.xml"; if that file does not exist, parse returns with the map
         // left empty.
         File file = new File(new File(filePath), LANG_OUT_XML);
         if(file.exists()){           
             XMLInputFactory factory = XMLInputFactory.newInstance();
             // Turning off external entity support stops entity references in the file from being
             // resolved against outside sources.
             factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
             XMLEventReader reader = factory.createXMLEventReader(new FileInputStream(file));
             
             // These locals hold the language definition and output file currently being read;
             // they carry over from one event to the next.
             boolean inLangDef = false;            
             boolean inOutputFile = false;        
             Set<IOutputBuildFile> outputFiles = null; 
             IOutputBuildFile outputFile = null;          
             String langUUID = null;
                 
             while(reader.hasNext()){
                 XMLEvent event = reader.nextEvent();         
                 if(event.isStartElement()){
                     StartElement element = event.asStartElement();

                     if(element == null){
                         continue;
                     }

                     String elementName = null;
                     
                     if(element != null){
                         elementName = getQualifiedName(element.getName());
                     }
                     
                     if(elementName != null && !elementName.isEmpty()){
                         // A language definition start begins a fresh set and reads its UUID
                         // attribute; the set is stored only if that UUID was found.
                         if(FailedOutputsContants.LANG_DEF.equals(elementName)){
                             inLangDef = true; 
                             outputFiles = new HashSet<IOutputBuildFile>();
                             langUUID = getUUIDAttributeFromElement(element, reader);
                             continue;
                         }
                         
                         // An outputs:file is recognised only inside a language definition;
                         // outside one, inOutputFile stays false, so its child fields are skipped
                         // too.
                         if(inLangDef && "outputs:file".equals(elementName)){
                             inOutputFile = true;
                             outputFile = (IOutputBuildFile)IOutputBuildFile.ITEM_TYPE.createItem();
                             continue;
                         }          

                         // getElementText reads up to and including each field's own end tag, so
                         // the loop never sees those end events; the end branch only has to handle
                         // outputs:file and the language definition.
                         if(inOutputFile && outputFile != null){
                             if("outputs:buildFile".equals(elementName)){
                                 outputFile.setBuildFile(reader.getElementText().trim());
                                 continue;
                             }
                             if("outputs:buildPath".equals(elementName)){
                                 outputFile.setBuildPath(reader.getElementText().trim());
                                 continue;
                             }
                             if("outputs:sequential".equals(elementName)){
                                 // Boolean.valueOf gives true only for the text "true" in any
                                 // letter case; any other text, including empty, gives false.
                                 outputFile.setSequential(Boolean.valueOf(reader.getElementText().trim()));
                                 continue;
                             }
                             if("outputs:hfs".equals(elementName)){
                                 outputFile.setHFS(Boolean.valueOf(reader.getElementText().trim()));
                                 continue;
                             }
                             if("outputs:outputType".equals(elementName)){
                                 outputFile.setOutputType((reader.getElementText().trim()));
                                 continue;
                             }
                             if("outputs:deployType".equals(elementName)){
                                 outputFile.setDeployType((reader.getElementText().trim()));
                                 continue;
                             }
                             
                             if("outputs:resourceDefinitionID".equals(elementName)){
                                 String resourceUUIDStr = reader.getElementText().trim();
                                 
                                 // trim never returns null, so this check only skips empty text,
                                 // which leaves the resource definition UUID unset on the item.
                                 if(resourceUUIDStr != null && resourceUUIDStr.length() > 0){
                                     outputFile.setResourceDefinitionUUID(UUID.valueOf(resourceUUIDStr));
                                 }
                                 continue;
                             }
                             if("outputs:resourceDefinitionStateID".equals(elementName)){
                                 String resourceStateIDStr = reader.getElementText().trim();
                                 
                                 if(resourceStateIDStr != null && resourceStateIDStr.length() > 0){
                                     outputFile.setResourceDefinitionStateUUID(UUID.valueOf(resourceStateIDStr));
                                 }  
                                 
                                 continue;
                             }
                         }
                     }
                 }else if(event.isEndElement()){            
                     // As in the start branch, the null check comes first, so the later element !=
                     // null test always holds.
                     EndElement element = event.asEndElement();
                
                     if(element == null){
                         continue;
                     }
                     String elementName = null;
                     
                     if(element != null){
                         elementName = getQualifiedName(element.getName());
                     }

                     if(elementName != null && !elementName.isEmpty()){
                         // Closing an outputs:file commits the item to the current set and clears
                         // outputFile, so stray field elements before the next outputs:file are
                         // ignored.
                         if(inLangDef  && inOutputFile && "outputs:file".equals(elementName) && outputFile != null && outputFiles != null){
                             inOutputFile = false;

                             outputFiles.add(outputFile);
                             outputFile = null;
                          
                             continue;
                         }
                         
                         // Closing a language definition stores its set; because put replaces, a
                         // later definition with the same UUID overwrites the earlier set rather
                         // than merging with it.
                         if(inLangDef && FailedOutputsContants.LANG_DEF.equals(elementName) && outputFiles != null && langUUID != null){
                             singleton.collection.put(langUUID, outputFiles);
                             outputFiles = null;
                             langUUID = null;
                             inLangDef = false;
                         }
                    }
                 }
             }
         }
    }

    /**
     * Scans the element's attributes and returns the value of the first one whose prefixed name
     * equals LANG_UUID, or null when none matches.
     */
    private static String getUUIDAttributeFromElement(StartElement element,
            XMLEventReader reader) {
        String result = null;
        Iterator<?> it = element.getAttributes();           

        while (it.hasNext()) {
            Object temp = it.next();

            if(!(temp instanceof Attribute)){
                continue;
            }

            Attribute attr = (Attribute)temp;            

            String attrName = getQualifiedName(attr.getName());

            if(attrName != null && !attrName.isEmpty() && FailedOutputsContants.LANG_UUID.equals(attrName)){
                result = attr.getValue();
                break;
            }
        }
        
        return result;
    }

    /**
     * Builds "prefix:local", or just the local part when there is no prefix; for example prefix
     * "outputs" and local "file" give "outputs:file". Names are therefore matched by the literal
     * prefix written in the file, not by namespace URI.
     */
    private static String getQualifiedName(QName qName) {
        String result = null;
        
        if(qName == null){
            return result;
        }
       
        StringBuilder builder = new StringBuilder();

        String prefix = qName.getPrefix();
        if(prefix != null && prefix.length() > 0){
            builder.append(qName.getPrefix());
            builder.append(":");
        }
        
        builder.append(qName.getLocalPart());

        result = builder.toString();
        builder = null;
        
        return result;
    }
    
    /**
     * Returns null for a UUID that was not in the file, and for every UUID when langOutputs.xml
     * was absent.
     */
    public Set<IOutputBuildFile> getResource(String langUUID){
        return collection.get(langUUID);
    }
    
    /**
     * Dropping the instance makes the next getInstance call parse again, using the restored
     * default file name.
     */
    public static void staticMemoryReset() {
        singleton = null;
        LANG_OUT_XML = "langOutputs.xml";
    }
}
