package com.ibm.team.enterprise.automation.parsers;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.apache.tools.ant.BuildException;
import org.eclipse.osgi.util.NLS;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ContainerMappingDocument {

  public static String copyright = "(c) Copyright IBM Corp 2011."; //$NON-NLS-1$

  public static String TAGNAME_MAPS = "maps"; //$NON-NLS-1$
  public static String TAGNAME_MAP = "map"; //$NON-NLS-1$
  public static String TAGNAME_SOURCECONTAINER = "sourcecontainer"; //$NON-NLS-1$
  public static String TAGNAME_TARGETCONTAINER = "targetcontainer"; //$NON-NLS-1$

  public static String ATTRIBUTE_MAP_TYPE = "type"; //$NON-NLS-1$
  public static String ATTRIBUTE_CONTAINER_NAME = "name"; //$NON-NLS-1$

  public static String MAP_TYPE_VALUE_PDS = "library"; //$NON-NLS-1$
  public static String MAP_TYPE_VALUE_IBMLIBRARY = "ibmilibrary"; //$NON-NLS-1$
  public static String MAP_TYPE_VALUE_DIRECTORY = "directory"; //$NON-NLS-1$

  private Document doc;
  /*
   * container mapping properties
   *   key = source container name
   *   value = target container name
   * Populated during parsing
   */
  Properties containerMappingProperties = new Properties();

  /*
   * all parsed container maps, including their type
   * Populated during parsing
   */
  private ArrayList<ContainerMap> containerMaps = new ArrayList<ContainerMap>();

  public class ContainerMap {
    String type;
    String source;
    String target;

    public String getType() {
      return type;
    }

    public void setType(String type) {
      this.type = type;
    }

    public String getSource() {
      return source;
    }

    public void setSource(String source) {
      this.source = source;
    }

    public String getTarget() {
      return target;
    }

    public void setTarget(String target) {
      this.target = target;
    }

  }

  public void parse(InputStream input) {
    // A document is parsed only once per instance; later calls reuse it and ignore the new stream.
    if (doc == null) {
      // Create a new DOM object and parse the container mapping
      try {
        SchemaFactory schemaFactory = SchemaFactory.newInstance(javax.xml.XMLConstants.W3C_XML_SCHEMA_NS_URI);
        DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
        // getSchemaURL must resolve; the schema is compiled before any input is read, so a null
        // stream still needs it.
        Schema schema = schemaFactory.newSchema(getSchemaURL());
        docFactory.setSchema(schema);
        docFactory.setNamespaceAware(true);
        // Reject DOCTYPE declarations so no external entities are resolved
        docFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true); //$NON-NLS-1$
        DocumentBuilder parser = docFactory.newDocumentBuilder();
        // When InputStream is null there is nothing to parse
        if (input != null) {
          doc = parser.parse(input);
        }
      } catch (Exception ex) {
        doc = null;
        // Only report a failure when there was input to parse
        if (input != null) {
          // A null stream returns quietly with no maps; a failure on real input stops the Ant
          // build.
          throw new BuildException(NLS.bind(Messages.ContainerMappingDocument_EXCEPTION_PARSING_CONTAINER_MAPPING_ERROR_MSG, ex));
        } else {
          return;
        }
      }
      if (doc != null) {
        doc.normalize();
      }
    }
    if (doc != null) {
      Element maps = null;
      // The maps are read only once, so calling parse again cannot duplicate entries.
      if (containerMaps.isEmpty()) {
        maps = doc.getDocumentElement();
        NodeList list = maps.getChildNodes();
        for (int i=0; i<list.getLength(); i++) {
          if (list.item(i) instanceof Element) {
            Element elem = (Element) list.item(i);
            // Tag names match case-insensitively, so "MAP" and "Map" are both accepted.
            if (elem.getNodeName().equalsIgnoreCase(TAGNAME_MAP)) {
              ContainerMap map = new ContainerMap();
              // get map type
              map.setType(elem.getAttribute(ATTRIBUTE_MAP_TYPE));
              // Expect 2 elements for map, sourcecontainer & targetcontainer
              NodeList containers = elem.getChildNodes();
              for (int j=0; j<containers.getLength(); j++) {
                if (containers.item(j) instanceof Element) {
                  Element container = (Element) containers.item(j);
                  if (container.getNodeName().equalsIgnoreCase(TAGNAME_SOURCECONTAINER)) {
                    map.setSource(container.getAttribute(ATTRIBUTE_CONTAINER_NAME));
                  }
                  if (container.getNodeName().equalsIgnoreCase(TAGNAME_TARGETCONTAINER)) {
                    map.setTarget(container.getAttribute(ATTRIBUTE_CONTAINER_NAME));
                  }
                }
              }
              // Every map is kept in the list, even when it has no source or target; only complete
              // maps reach the properties.
              containerMaps.add(map);
              if (map.getSource() != null && !map.getSource().equals("") && //$NON-NLS-1$
            		  map.getTarget() != null && !map.getTarget().equals("") ) { //$NON-NLS-1$
                String lib = map.getSource();
                // An unquoted source name becomes upper case, for example my.lib becomes MY.LIB. A
                // quoted name keeps its case. If two maps share a key, the later target wins.
                if (!lib.startsWith("\"")) { //$NON-NLS-1$
                  lib = lib.toUpperCase();
                }
                containerMappingProperties.put(lib, map.getTarget());
              }
            }
          }
        }
      }
    }
  }


  public void validate(InputStream input) throws Exception{
    //1. Lookup a factory for the W3C XML Schema language
    SchemaFactory factory =
        SchemaFactory.newInstance(javax.xml.XMLConstants.W3C_XML_SCHEMA_NS_URI);

    //2. Compile the schema.
    Schema schema = factory.newSchema(getSchemaURL());

    //3. Get a validator from the schema, without access to external DTDs or schemas.
    Validator validator = schema.newValidator();
    // An empty value allows no protocol, so the validator cannot fetch external DTDs or schemas.
    validator.setProperty(javax.xml.XMLConstants.ACCESS_EXTERNAL_DTD, ""); //$NON-NLS-1$
    validator.setProperty(javax.xml.XMLConstants.ACCESS_EXTERNAL_SCHEMA, ""); //$NON-NLS-1$

    //4. Parse the document you want to check.
    Source source = new StreamSource(input);

    //5. Check the document
    validator.validate(source);
  }

  public URL getSchemaURL() {
    // Resolved relative to this class's package on the classpath. Returns null if the file is not
    // there.
    return this.getClass().getResource("containerMapper.xsd"); //$NON-NLS-1$
  }

  /**
   * @return the containerMappingProperties
   */
  public Properties getContainerMappingProperties() {
    // The live instance is returned, so changes by callers show up in this document.
    return containerMappingProperties;
  }

  /**
   * @return the containerMaps
   */
  public ArrayList<ContainerMap> getContainerMaps() {
    return containerMaps;
  }

}
