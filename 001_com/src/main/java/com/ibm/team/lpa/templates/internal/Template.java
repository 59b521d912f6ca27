package com.ibm.team.lpa.templates.internal;

import com.ibm.team.lpa.common.jfs.resources.AbstractResource;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSSerializer;

import unnamed.HTTP;
import unnamed.HttpEntity;
import unnamed.HttpException;
import unnamed.HttpRequest;
import unnamed.StringEntity;

@SuppressWarnings("nls")
public class Template extends AbstractResource {
    private static final String TEMPLATE_PREFIX  = "/templates/";
    private static final String XML_SUFFIX       = ".xml";
    private static final String PROPERTIES_SUFFIX = ".properties";

    public static String[]      TEMPLATE_ORDER;
    
    public static String[]      PREDEFINED_TEMPLATES;
    
    public static String[]      PERMANENT_TEMPLATES;
    
    public static String[]      HIDDEN_TEMPLATES;

    private static final String REQUEST_PARAM    = "${request.param.";
    private static final String SAMPLE_ID        = "com.ibm.team.sample.money.matters";
    private static final String DEFAULT_LANGUAGE = "en_US";

    

    private Document            fTemplateXml;
    private String              fTemplateXmlString;
    private String              fId;
    private String              fTitle;
    private String              fDescription;
    private List<String>        fLocales;
    private List<ArtifactContainer> fArtifactContainers;


    /**
     * Constructor
     * 
     * @param id see {@link #getId}
     * @param title see {@link #getTitle()}
     */
    private Template(String id, String title, String description, Document templateXml) {
        fId = id;
        fTitle = title;
        fDescription = description;
        fTemplateXml = templateXml;
    }
    
    /**
     * Creates a template from a process description document
     * 
     * @param xmlDoc the process description document
     * @return the template described by <code>xmlDoc</code>
     */
    public static Template create(Document xmlDoc) throws TransformerException {
        Template template = null;
        // Only indexes 0, 1, 2 and 5 of the parser result are used.
        String[] result = ProcessDescriptionParser.parseDocument(xmlDoc);
        String id = result[0];
        String title = result[1];
        String description = result[2];
        String path = result[5];
        // The title carries the qualified form of the path as a suffix.
        title += ProcessDescriptionParser.getQualifiedPath(path);
        template = new Template(id, title, description, xmlDoc);

        return template;
    }

    /**
     * @return a pre-parsed DOM tree of the template
     */
    public Document getContent() {
        return fTemplateXml;
    }

    /**
     * @return a stream that needs to be closed once it's been read from
     * @throws UnsupportedEncodingException
     */
    public InputStream getContentInputStream() throws UnsupportedEncodingException {
        String templateXml = this.getContentString();
        // Encoded as UTF-8, the same charset getResponseEntity uses.
        InputStream is = new ByteArrayInputStream(templateXml.getBytes(HTTP.UTF_8));
        return is;
    }

    /**
     * @return the XML String representation of this template
     */
    public String getContentString() {
        // The string is serialized once and cached. Later edits to the Document returned by
        // getContent are not reflected in the string, the stream or the response entity.
        if (fTemplateXmlString == null) {
            DOMImplementationLS domImplLS = (DOMImplementationLS)fTemplateXml.getImplementation();
            LSSerializer serializer = domImplLS.createLSSerializer();
            fTemplateXmlString = serializer.writeToString(fTemplateXml);
        }
        return fTemplateXmlString;
    }

    /**
     * @return a human readable description for the template
     */
    public String getDescription() {
        return fDescription;
    }

    /**
     * @return a unique ID for the project template
     */
    public String getId() {
        return fId;
    }

    /**
     * @return a human-readable name given to the process
     */
    public String getTitle() {
        return fTitle;
    }

    /**
     * @return true iff certain input parameters must be supplied by the user as part of the
     *         creation request
     */
    public Boolean getRequireUserInput() {
        String templateContent = getContentString();
        // Any occurrence of the prefix counts, e.g. "${request.param.name}", wherever it appears
        // in the serialized XML.
        return templateContent.contains(REQUEST_PARAM);
    }

    /**
     * @return true iff the description of this template describes the Money Matters Sample
     */
    public Boolean isSample() {
        return SAMPLE_ID.equals(fId);
    }

    /**
     * @return all {@link ArtifactContainer}s in this template
     */
    public List<ArtifactContainer> getArtifactContainers() {
        // Built on the first call and cached after that.
        if (fArtifactContainers == null) {
            fArtifactContainers = new ArrayList<ArtifactContainer>();
            NodeList stuff = fTemplateXml.getElementsByTagNameNS("http://purl.org/dc/terms/", "stuff");
            // Exactly one dc:stuff element is required. None, or several, leave the list empty.
            if (stuff != null && stuff.getLength() == 1) {
                Node stuffNode = stuff.item(0);
                NodeList projects = ((Element) stuffNode).getElementsByTagNameNS("http://galbenia.net/xmlns/foundation/lpa/1.0/","project");
                // All links under stuff are passed to every project, and each ArtifactContainer
                // keeps only those whose source matches its own id.
                NodeList links = ((Element) stuffNode).getElementsByTagNameNS("http://galbenia.net/xmlns/foundation/lpa/1.0/","link");
                for (int i = 0; i < projects.getLength(); i++) {
                    Element e = (Element) projects.item(i);
                    ArtifactContainer artifactContainer = new ArtifactContainer(e, links);
                    fArtifactContainers.add(artifactContainer);
                }
            }
        }
        return fArtifactContainers;
    }

    /**
     * @return the list of locales this template supports
     */
    public List<String> getLocales() {
        if (fLocales == null) {
            fLocales = new ArrayList<String>();
            NodeList locales = fTemplateXml.getElementsByTagNameNS("http://purl.org/dc/terms/", "language");
            for (int i = 0; i < locales.getLength(); i++) {
                Node locale = locales.item(i);
                fLocales.add(locale.getTextContent());
            }
            // en_US is used when the document names no language.
            if (fLocales.isEmpty()) {
                fLocales.add(DEFAULT_LANGUAGE);
            }
        }
        return fLocales;
    }
    
    @Override
    public HttpEntity getResponseEntity(HttpRequest request) throws HttpException, IOException {
        return new StringEntity(getContentString(), HTTP.UTF_8);
    }
    
    @Override
    public HttpEntity getStorageEntity(String baseUri) throws HttpException, IOException {
        // The storage entity is always empty, and the content is served only through
        // getResponseEntity.
        return new StringEntity("", HTTP.UTF_8);
        
    }

    @Override
    public void validate() throws IOException {
        
    }
    
    /**
     * @param id Template ID
     * @return the filesystem path that matches the ID
     */
    public static String getFilesystemPath(String id) {
        // e.g. id "a/b" gives "/templates/a/b.xml", and getPropertiesPath gives
        // "/templates/a/b.xml.properties".
        return TEMPLATE_PREFIX + id + XML_SUFFIX;
    }
    

    /**
     * @param id Template ID
     * @return the properties file path that matches the ID
     */
    public static String getPropertiesPath(String id) {
        return getFilesystemPath(id) + PROPERTIES_SUFFIX;
    }
    
    
    /**
     * @param id Template ID
     * @return the filesystem directory that matches the ID
     */
    public static String getFilesystemDir(String id) {
        // e.g. "a/b/c" gives "a/b". An id without a slash gives an empty string, and a null id
        // throws NullPointerException.
        int lastSlashIndex = id.lastIndexOf('/');
        if (lastSlashIndex == -1) {
            return "";
        }
        return id.substring(0, lastSlashIndex);
    }
}
