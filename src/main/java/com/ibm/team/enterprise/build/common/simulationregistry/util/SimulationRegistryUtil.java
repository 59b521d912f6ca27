/*
 * Converts simulation registries to and from namespaced XML and compares them. Reading runs a SAX
 * handler that builds a SimulationRegistry from outputs:file elements. Writing has two paths: a
 * hand-built stream in registry iteration order, or a DOM document sorted by path and serialized
 * by a Transformer. Both writers and the reader share the tag and namespace constants. The
 * comparator orders files for the DOM writer and for timestamp-aware comparison.
 */
package com.ibm.team.enterprise.build.common.simulationregistry.util;

import com.ibm.team.enterprise.build.buildmap.common.model.IBuildFile;
import com.ibm.team.enterprise.build.common.simulationregistry.ISimulationRegistry;
import com.ibm.team.enterprise.build.common.simulationregistry.ISimulationRegistryFile;
import com.ibm.team.enterprise.build.common.simulationregistry.impl.SimulationRegistry;
import com.ibm.team.enterprise.build.common.simulationregistry.impl.SimulationRegistryFile;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SimulationRegistryUtil {

  /**
   * Initial capacity in bytes of the in-memory output buffer; it grows as needed.
   */
  private static final int DEFAULT_BUFFER_SIZE = 4096;

  private static final String UTF_8 = "UTF-8"; //$NON-NLS-1$
  private static final String COLON = ":"; //$NON-NLS-1$
  private static final String YES = "yes"; //$NON-NLS-1$
  /**
   * Transformer output property key that sets spaces per indent level; paired with THREE.
   */
  private static final String INDENT_AMOUNT = "{http://xml.apache.org/xalan}indent-amount"; //$NON-NLS-1$
  private static final String THREE = "3"; //$NON-NLS-1$

  private static final String XMLNS_NAMESPACE = "http://www.w3.org/2000/xmlns/"; //$NON-NLS-1$
  private static final String XMLNS_NAMESPACE_PREFIX = "xmlns"; //$NON-NLS-1$

  /**
   * Namespace of the root element; the parser ignores elements in it.
   */
  private static final String BUILD_FILE_NAME_SPACE = "http://www.ibm.com/team/enterprise/build/buildablefiles/1.0/"; //$NON-NLS-1$
  private static final String BUILD_FILE_PREFIX = "bf"; //$NON-NLS-1$
  
  /**
   * Namespace of each file element and its children; the parser reacts only to elements in this
   * namespace.
   */
  private static final String REGISTRY_NAMESPACE = "http://www.ibm.com/team/enterprise/build/buildmap/outputs/1.0/"; //$NON-NLS-1$
  private static final String REGISTRY_NAMESPACE_PREFIX = "outputs"; //$NON-NLS-1$
  private static final String REGISTRY_TAG = "outputs"; //$NON-NLS-1$
  private static final String FILE_TAG = "file"; //$NON-NLS-1$
  private static final String BUILDFILE_TAG = "buildFile"; //$NON-NLS-1$
  private static final String BUILDPATH_TAG = "buildPath"; //$NON-NLS-1$
  private static final String NATIVEPATH_TAG = "nativePath"; //$NON-NLS-1$
  private static final String TIMESTAMP_TAG = "timestamp"; //$NON-NLS-1$
  private static final String BINARYEXISTS_TAG = "binaryExists"; //$NON-NLS-1$
  private static final String HFS_TAG = "hfs"; //$NON-NLS-1$

  /**
   * Orders files by build path, then build file, then native path, using String.compareTo. HFS,
   * timestamp and binaryExists play no part, so files differing only there compare as 0 and keep
   * their input order under the stable Collections.sort. Example: build path "a" sorts before "b"
   * whatever the build files are.
   */
  private static class RegistryFileComparator implements Comparator<ISimulationRegistryFile> {
    
    public RegistryFileComparator() {
    }
    
    @Override
    public int compare(ISimulationRegistryFile reg1, ISimulationRegistryFile reg2) {
      int result = reg1.getBuildPath().compareTo(reg2.getBuildPath());
      if (result == 0) {
        result = reg1.getBuildFile().compareTo(reg2.getBuildFile());
      }
      if (result == 0) {
        result = reg1.getNativePath().compareTo(reg2.getNativePath());
      }
      return result;
    }
  }

  private SimulationRegistryUtil() {
    // Nothing
  }

  /**
   * The factory must be namespace aware, since the handler matches elements by namespace URI and
   * local name. External general and parameter entities are switched off before the parser is
   * created. Malformed XML surfaces as SAXException.
   */
  public static ISimulationRegistry createRegistryFromFile(File file) throws SAXException, IOException, ParserConfigurationException {
    SAXParserFactory factory = SAXParserFactory.newInstance();
    factory.setNamespaceAware(true);
    // Do not resolve external entities
    factory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
    SimulationRegistryParser parser = new SimulationRegistryParser();
    factory.newSAXParser().parse(file, parser);
    return parser.registry;
  }
  
  /**
   * Same steps as createRegistryFromFile, but the string is first encoded to UTF-8 bytes and
   * parsed from memory.
   */
  public static ISimulationRegistry createRegistryFromXml(String inXml) throws UnsupportedEncodingException, SAXException, IOException, ParserConfigurationException {
    SAXParserFactory factory = SAXParserFactory.newInstance();
    factory.setNamespaceAware(true);
    // Do not resolve external entities
    factory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
    SimulationRegistryParser parser = new SimulationRegistryParser();
    factory.newSAXParser().parse(new ByteArrayInputStream(inXml.getBytes(UTF_8)), parser);
    return parser.registry;
  }

  public static ISimulationRegistry createNewRegistry() {
    return new SimulationRegistry();
  }

  public static ISimulationRegistryFile createNewFile() {
    return new SimulationRegistryFile();
  }
  
  /**
   * Copies build file, build path and HFS flag from the build file model, but takes the native
   * path from targetPath; binaryExists stays null.
   */
  public static ISimulationRegistryFile createFile(IBuildFile buildFile, long timestamp, String targetPath) {
    ISimulationRegistryFile regFile = new SimulationRegistryFile();
    regFile.setBuildFile(buildFile.getBuildFile());
    regFile.setBuildPath(buildFile.getBuildPath());
    regFile.setNativePath(targetPath);
    regFile.setTimestamp(timestamp);
    regFile.setHFS(buildFile.isHFS());
    return regFile;
  }

  /**
   * Null strings become empty through the setters; binaryExists stays null.
   */
  public static ISimulationRegistryFile createFile(String buildFile, String buildPath,
      long timestamp, String nativePath, boolean isHFS) {

    ISimulationRegistryFile newFile = new SimulationRegistryFile();
    newFile.setBuildFile(buildFile);
    newFile.setBuildPath(buildPath);
    newFile.setNativePath(nativePath);
    newFile.setTimestamp(timestamp);
    newFile.setHFS(isHFS);
    return newFile;
  }
  
  /**
   * Opens outFile as UTF-8, replacing any existing content, and closes the writer in finally even
   * when serialization fails.
   */
  public static void serializeRegistry(ISimulationRegistry registry, File outFile) throws IOException {
    Writer bw = null;
    try {
      bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(outFile), UTF_8));
      serializeRegistry(registry, bw);
    } finally {
      if (bw != null) {
        bw.close();
      }
    }
  }
  
  /**
   * Writes the registry by hand in iteration order, which for SimulationRegistry is hash order,
   * not sorted. The root is bf:outputs declaring both prefixes. Each file becomes an outputs:file
   * block with children buildFile, buildPath, nativePath, binaryExists when set, hfs only when
   * true, and timestamp always.
   */
  public static void serializeRegistry(ISimulationRegistry registry, Writer writer) throws IOException {
    int tabs = 0;
    writer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"); //$NON-NLS-1$
    writer.append('<').append(BUILD_FILE_PREFIX).append(COLON).append(REGISTRY_TAG);
    writer.append(' ');
    writer.append(XMLNS_NAMESPACE_PREFIX).append(COLON).append(BUILD_FILE_PREFIX).append('=').append('"').append(BUILD_FILE_NAME_SPACE).append('"').append(' ');
    writer.append(XMLNS_NAMESPACE_PREFIX).append(COLON).append(REGISTRY_NAMESPACE_PREFIX).append('=').append('"').append(REGISTRY_NAMESPACE).append('"');
    writer.append('>').append('\n');
    // Indent depth: root at 0 tabs, file elements at 1, their children at 2; tabs is raised and
    // lowered around each file so the closing tag lines up.
    tabs += 1;
    Iterator<ISimulationRegistryFile> it = registry.iterator();
    while (it.hasNext()) {
      ISimulationRegistryFile file = it.next();
      writeTabs(tabs, writer);
      writer.append('<').append(REGISTRY_NAMESPACE_PREFIX).append(COLON).append(FILE_TAG).append('>').append('\n');
      tabs++;
      // Empty strings are skipped by writeElement, so a file with build file A, build path P,
      // empty native path, timestamp 5 and HFS false yields only buildFile, buildPath and
      // timestamp children, each indented two tabs.
      writeElement(REGISTRY_NAMESPACE_PREFIX, BUILDFILE_TAG, file.getBuildFile(), tabs, writer);
      writeElement(REGISTRY_NAMESPACE_PREFIX, BUILDPATH_TAG, file.getBuildPath(), tabs, writer);
      writeElement(REGISTRY_NAMESPACE_PREFIX, NATIVEPATH_TAG, file.getNativePath(), tabs, writer);
      if (file.binaryExists() != null) {
        writeElement(REGISTRY_NAMESPACE_PREFIX, BINARYEXISTS_TAG, Boolean.toString(file.binaryExists()), tabs, writer);
      }
      // HFS is written only when true; the parser's default of false covers the missing element.
      if (file.isHFS()) {
        writeElement(REGISTRY_NAMESPACE_PREFIX, HFS_TAG, Boolean.toString(file.isHFS()), tabs, writer);
      }
      // Timestamp is always written, so 0 is stored explicitly, unlike the DOM writer, which omits
      // it.
      writeElement(REGISTRY_NAMESPACE_PREFIX, TIMESTAMP_TAG, Long.toString(file.getTimestamp()), tabs, writer);
      tabs--;
      writeTabs(tabs, writer);
      writer.append('<').append('/').append(REGISTRY_NAMESPACE_PREFIX).append(COLON).append(FILE_TAG).append('>').append('\n');
    }
    tabs--;
    writer.append('<').append('/').append(BUILD_FILE_PREFIX).append(COLON).append(REGISTRY_TAG).append('>').append('\n');
    // Flushes but does not close; closing is left to whoever opened the writer, as the File
    // overload does.
    writer.flush();
  }
  
  /**
   * Writes nothing for null or empty values, so an empty field produces no element and reads back
   * as the empty default.
   */
  private static void writeElement(String namespacePrefix, String name, String value, int tabs, Writer writer) throws IOException {
    if (value != null && value.length() > 0) {
      writeTabs(tabs, writer);
      writer.append('<').append(namespacePrefix).append(COLON).append(name).append('>');
      writer.append(value);
      writer.append('<').append('/').append(namespacePrefix).append(COLON).append(name).append('>');
      writer.append('\n');
    }
  }
  
  /**
   * Writes that many tab characters; zero or a negative count writes none.
   */
  private static void writeTabs(int tabs, Writer writer) throws IOException {
    for (int i = tabs; i > 0; i--) {
      writer.append('\t');
    }
  }
  
  /**
   * Produce XML string from the simulation registry.
   * 
   * @param registry the simulation registry.
   * 
   * @return the XML string representing the simulation registry.
   */
  public static String getSimulationRegistryXmlString(
      ISimulationRegistry registry) throws ParserConfigurationException,
      TransformerConfigurationException, TransformerFactoryConfigurationError,
      TransformerException, UnsupportedEncodingException {

    // The sorted DOM output gives the same text for registries holding the same files, whatever
    // their hash order.
    Document document = createRegistryDoc(registry);

    ByteArrayOutputStream outputStream = new ByteArrayOutputStream(
        DEFAULT_BUFFER_SIZE);
    Result result = new StreamResult(outputStream);

    transform(result, document);

    // Bytes are decoded as UTF-8, matching the transformer's default output encoding for XML.
    return outputStream.toString(UTF_8);
  }

  private static void transform(Result result, Document document)
      throws TransformerConfigurationException,
      TransformerFactoryConfigurationError, TransformerException {

    Source source = new DOMSource(document);
    // A fresh identity transformer copies the DOM to the result unchanged apart from indentation.
    Transformer transformer = TransformerFactory.newInstance().newTransformer();
    transformer.setOutputProperty(OutputKeys.INDENT, YES);
    transformer.setOutputProperty(INDENT_AMOUNT, THREE);

    transformer.transform(source, result);
  }

  /**
   * Create a Document of the simulation registry.
   * 
   * @param registry The simulation registry.
   * @return The simulation registry Document.
   * @throws ParserConfigurationException
   */
  private static Document createRegistryDoc(ISimulationRegistry registry) throws ParserConfigurationException {

    DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
    documentBuilderFactory.setNamespaceAware(true);
    DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
    Document document = documentBuilder.newDocument();

    // Root element outputs in the build-file namespace with prefix bf; file elements go in the
    // registry namespace.
    Element root = document.createElementNS(BUILD_FILE_NAME_SPACE, REGISTRY_TAG);
    root.setPrefix(BUILD_FILE_PREFIX);
    document.appendChild(root);

    // Declares the outputs prefix on the root, so file elements and their children using that
    // prefix find it bound there.
    Attr attrRegistry = document.createAttributeNS(XMLNS_NAMESPACE,
        XMLNS_NAMESPACE_PREFIX + COLON + REGISTRY_NAMESPACE_PREFIX);
    attrRegistry.setValue(REGISTRY_NAMESPACE);
    root.setAttributeNode(attrRegistry);

    if (registry.size() > 0) {
      Iterator<ISimulationRegistryFile> iterator;
      if (registry.size() > 0) {
        // Copies the entries into a list and sorts it with RegistryFileComparator, so the output
        // order does not depend on hash order.
        List<ISimulationRegistryFile> sortedList = new ArrayList<ISimulationRegistryFile>(registry.size());
        iterator = registry.iterator();
        while (iterator.hasNext()) {
          sortedList.add(iterator.next());
        }
        Comparator<ISimulationRegistryFile> comparator = new RegistryFileComparator();
        Collections.sort(sortedList, comparator);
        for (ISimulationRegistryFile file : sortedList) {
          
          Element fileElement = document.createElementNS(REGISTRY_NAMESPACE, FILE_TAG);
          fileElement.setPrefix(REGISTRY_NAMESPACE_PREFIX);
          Node currentNode = fileElement;
          
          if (currentNode != null) {
            // Each child is added only when it has a value: empty strings, timestamp 0, null
            // binaryExists and false HFS are all omitted, and the parser restores these same
            // defaults on read.
            if (file.getBuildFile() != null && file.getBuildFile().length() > 0) {
              Element buildFileElement = document.createElementNS(REGISTRY_NAMESPACE, BUILDFILE_TAG);
              buildFileElement.setPrefix(REGISTRY_NAMESPACE_PREFIX);
              buildFileElement.setTextContent(file.getBuildFile());
              currentNode = fileElement.appendChild(buildFileElement);
            }
          }
          if (currentNode != null) {
            if (file.getBuildPath() != null && file.getBuildPath().length() > 0) {
              Element buildPathElement = document.createElementNS(REGISTRY_NAMESPACE, BUILDPATH_TAG);
              buildPathElement.setPrefix(REGISTRY_NAMESPACE_PREFIX);
              buildPathElement.setTextContent(file.getBuildPath());
              currentNode = fileElement.appendChild(buildPathElement);
            }
          }
          if (currentNode != null) {
            if (file.getNativePath() != null && file.getNativePath().length() > 0) {
              Element buildPathElement = document.createElementNS(REGISTRY_NAMESPACE, NATIVEPATH_TAG);
              buildPathElement.setPrefix(REGISTRY_NAMESPACE_PREFIX);
              buildPathElement.setTextContent(file.getNativePath());
              currentNode = fileElement.appendChild(buildPathElement);
            }
          }
          if (currentNode != null) {
            // Child order here is buildFile, buildPath, nativePath, timestamp, binaryExists, hfs,
            // which differs from serializeRegistry; the parser accepts either order because it
            // keys on element names.
            if (file.getTimestamp() != 0) {
              Element timestampElement = document.createElementNS(REGISTRY_NAMESPACE, TIMESTAMP_TAG);
              timestampElement.setPrefix(REGISTRY_NAMESPACE_PREFIX);
              timestampElement.setTextContent(Long.toString(file.getTimestamp()));
              currentNode = fileElement.appendChild(timestampElement);
            }
          }
          if (currentNode != null) {
            if (file.binaryExists() != null) {
              Element binaryExistsElement = document.createElementNS(REGISTRY_NAMESPACE, BINARYEXISTS_TAG);
              binaryExistsElement.setPrefix(REGISTRY_NAMESPACE_PREFIX);
              binaryExistsElement.setTextContent(Boolean.toString(file.binaryExists()));
              currentNode = fileElement.appendChild(binaryExistsElement);
            }
          }
          if (currentNode != null) {
            if (file.isHFS()) {
              Element hfsElement = document.createElementNS(REGISTRY_NAMESPACE, HFS_TAG);
              hfsElement.setPrefix(REGISTRY_NAMESPACE_PREFIX);
              hfsElement.setTextContent(Boolean.toString(file.isHFS()));
              currentNode = fileElement.appendChild(hfsElement);
            }
          }
          if (currentNode == null) {
            new Throwable().printStackTrace();
          }
          // Each file element is appended, even when it ends up with no children.
          root.appendChild(fileElement);
        }
      }
    }
    // An empty registry yields a document holding only the root element.
    return document;
  }

  /**
   * Compares two simulation registries to determine if they are the same.
   * 
   * Use the compare timestamps flag to indicate if the timestamps are
   * compared. The timestamp may be excluded so that the calling
   * method can determine if it may want to rewrite one of the registries
   * to persistent store.
   * 
   * Lists of elements of the two lists are compared.
   * 
   * No ordering on either list is assumed.
   * 
   * When timestamps are compared, both lists are sorted by build path,
   * build file and native path and compared index by index.
   * 
   * Either list may be null.
   * 
   * @param registry1
   * @param registry2
   * @param compareTimestamps indicates if the timestamp of each registry file should be included in the comparison.
   * @param compareBinaryExists indicates if the binaryExists property should be included in the comparison.
   * @return true if the two lists are the same.
   */
  public static boolean equals(ISimulationRegistry registry1, ISimulationRegistry registry2, 
      boolean compareTimestamps, boolean compareBinaryExists) {

    if (registry1 == null) {
      if (registry2 == null) {
        // two nulls -> equal
        return true;
      } else {
        // one null, one not null -> assume not equal
        return false;
      }
    } else if (registry2 == null) {
      // second null so must be not equal
      return false;
    }
    if (registry1 == registry2) {
      return true;
    }
    // With compareTimestamps, sizes must match; both registries are then copied into lists sorted
    // by path and compared pairwise with the file's three-argument equals. Example: registry1
    // holds P/A at time 5 and registry2 holds P/A at time 6. Here the sorted pair fails on
    // timestamp and the result is false. With compareTimestamps false, the key sets match and the
    // result is true.
    if (compareTimestamps) {
      int size = registry1.size();
      if (size != registry2.size()) {
        return false;
      }
      if (size > 0) {
        Comparator<ISimulationRegistryFile> comparator = new RegistryFileComparator();
        List<ISimulationRegistryFile> list1 = new ArrayList<ISimulationRegistryFile>(size);
        Iterator<ISimulationRegistryFile> it1 = registry1.iterator();
        while (it1.hasNext()) {
          list1.add(it1.next());
        }
        Collections.sort(list1, comparator);
        List<ISimulationRegistryFile> list2 = new ArrayList<ISimulationRegistryFile>(size);
        Iterator<ISimulationRegistryFile> it2 = registry2.iterator();
        while (it2.hasNext()) {
          list2.add(it2.next());
        }
        Collections.sort(list2, comparator);
        // loop thru each item index by index
        for (int i = 0; i < size; i++) {
          if (!list1.get(i).equals(list2.get(i), compareTimestamps, compareBinaryExists)) {
            return false;
          }
        }
        return true;
      } else {
        // both empty lists are equal
        return true;
      }
    }
    // Without compareTimestamps the registry's own equals decides. For SimulationRegistry that
    // compares key sets by file equals, which ignores timestamp and binaryExists, so
    // compareBinaryExists has no effect on this path.
    return registry1.equals(registry2);
  }

  /**
   * SAX handler that builds a registry while parsing. The start of a file element creates a new
   * entry, the end of each child sets one field from the collected text, and the end of the file
   * element adds the entry to the registry.
   */
  private static class SimulationRegistryParser extends DefaultHandler {
    
    final ISimulationRegistry registry = new SimulationRegistry();
    ISimulationRegistryFile currentFile;
    /**
     * Text of the element currently open; reset at every element start so it holds only text read
     * since the latest start tag.
     */
    private StringBuilder characters;
    
    public SimulationRegistryParser() {
    }
    
    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
      // SAX may deliver one text node in several chunks, so they are appended rather than
      // replacing the buffer.
      if (characters == null) {
        characters = new StringBuilder(length + 100);
      }
      characters.append(ch, start, length);
    }
    
    @Override
    public void startElement(String uri, String localName, String qName,
        Attributes attributes) throws SAXException {
      characters = null;
      // Only elements in the registry namespace are handled; uri is filled in because the factory
      // is namespace aware.
      if (REGISTRY_NAMESPACE.equals(uri)) {
        if (FILE_TAG.equals(localName)) {
          currentFile = new SimulationRegistryFile();
        }
      }
    }

    @Override
    public void endElement(String uri, String localName, String qName)
        throws SAXException {
      // Elements that end before the first file element opens are ignored.
      if (currentFile == null) {
        return;
      }
      if (REGISTRY_NAMESPACE.equals(uri)) {
        if (FILE_TAG.equals(localName)) {
          // Adding an entry equal to one already present replaces its value, so the later
          // duplicate is what iteration and findFile return.
          registry.add(currentFile);
        } else if (BUILDFILE_TAG.equals(localName)) {
          currentFile.setBuildFile(characters.toString());
        } else if (BUILDPATH_TAG.equals(localName)) {
          currentFile.setBuildPath(characters.toString());
        } else if (NATIVEPATH_TAG.equals(localName)) {
          currentFile.setNativePath(characters.toString());
        } else if (TIMESTAMP_TAG.equals(localName)) {
          // The text must be a decimal long; anything else throws NumberFormatException out of the
          // parse.
          currentFile.setTimestamp(Long.valueOf(characters.toString()).longValue());
        } else if (BINARYEXISTS_TAG.equals(localName)) {
          // Boolean.valueOf yields true only for "true" in any letter case; any other text reads
          // as false.
          currentFile.setBinaryExists(Boolean.valueOf(characters.toString()));
        } else if (HFS_TAG.equals(localName)) {
          currentFile.setHFS(Boolean.valueOf(characters.toString()));
        }
      }
    }
  }
  
}
