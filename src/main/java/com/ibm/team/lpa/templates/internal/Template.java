/*
 * Wraps a parsed template XML document as a resource: create pulls the identifier, title and
 * optional description out of the description element, and the constructor serializes the document
 * once, collects its locales and builds one ArtifactContainer per project element. Every container
 * receives the document's full list of association elements, and each one filters that list by its
 * own id. All content accessors and HTTP entities are served from the single serialized string,
 * not from the live Document, so edits made to the Document afterwards do not show up in them.
 * Static helpers map a template id to its resource paths.
 */
package com.ibm.team.lpa.templates.internal;

import com.ibm.team.lpa.common.jfs.resources.AbstractResource;
import com.ibm.team.lpa.common.util.XmlUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.transform.TransformerException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.entity.StringEntity;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Template extends AbstractResource {
    
    private static final String TEMPLATE_PREFIX = "/templates/"; //$NON-NLS-1$
    private static final String XML_SUFFIX = ".xml"; //$NON-NLS-1$
    private static final String PROPERTIES_SUFFIX = ".properties"; //$NON-NLS-1$
    
    
    /**
     * A fixed sequence of template ids; it ends with empty.template, which PREDEFINED_TEMPLATES
     * leaves out and PERMANENT_TEMPLATES holds.
     */
    public static final String[] TEMPLATE_ORDER = new String[]{"mtm.template", "mtm.template.ccm", "mtm.template.ccm.qm", "mtm.template.ccm.rm", "mtm.template.qm.rm", //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
            "mtm.template.qm", "mtm.template.rm", "mtm.template.2012", "mtm.template.am.ccm", "mtm.template.am.ccm.qm", "mtm.template.am.ccm.rm", "mtm.template.am.qm.rm", "mtm.template.am.qm", //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$ //$NON-NLS-11$ //$NON-NLS-12$ //$NON-NLS-13$
            "mtm.template.am.rm", "mtm.template.am", "rational.alm.integrated.template", "rational.alm.integrated.2012.template", "rational.developer.qualityprofessional.template", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
            "rational.analyst.qualityprofessional.template", "rational.analyst.developer.template", "rational.analyst.template", "rational.analyst.noCCM.template", "rational.qualityprofessional.template", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
            "rational.developer.template", "rational.alm.independent.template", "rational.architect.analyst.template", "rational.architect.developer.template", "rational.architect.template", "empty.template"}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
    
    /**
     * The predefined templates.
     */
    public static final String[] PREDEFINED_TEMPLATES = new String[]{"mtm.template", "mtm.template.ccm", "mtm.template.ccm.qm", "mtm.template.ccm.rm", "mtm.template.qm.rm", //$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
        "mtm.template.qm", "mtm.template.rm", "mtm.template.2012", "mtm.template.am.ccm", "mtm.template.am.ccm.qm", "mtm.template.am.ccm.rm", "mtm.template.am.qm.rm", "mtm.template.am.qm", //$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$ //$NON-NLS-11$ //$NON-NLS-12$ //$NON-NLS-13$
        "mtm.template.am.rm", "mtm.template.am", "rational.alm.integrated.template", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        "rational.developer.qualityprofessional.template", "rational.analyst.qualityprofessional.template", //$NON-NLS-1$ //$NON-NLS-2$
        "rational.analyst.developer.template", "rational.analyst.template", "rational.analyst.noCCM.template", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        "rational.qualityprofessional.template", "rational.developer.template", "rational.alm.independent.template", "rational.alm.integrated.2012.template", "rational.architect.analyst.template", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ 
        "rational.architect.developer.template", "rational.architect.template"}; //$NON-NLS-1$ //$NON-NLS-2$ 
    
    public static final String[] PERMANENT_TEMPLATES = new String[]{"empty.template"}; //$NON-NLS-1$
    
    public static final String[] HIDDEN_TEMPLATES = new String[]{"draft_template"}; //$NON-NLS-1$
    
    /**
     * Prefix of a placeholder in the template text; its presence marks a template that needs
     * values from the request.
     */
    private static final String REQUEST_PARAM = "${request.param."; //$NON-NLS-1$
    private static final String SAMPLE_ID = "com.ibm.team.sample.money.matters"; //$NON-NLS-1$
    private static final String DEFAULT_LANGUAGE = "en_US"; //$NON-NLS-1$
    
    private final Document fTemplateXml;
    private final String fTemplateXmlString;
    private final String fId;
    private final String fTitle;
    private final String fDescription;
    private final List<String> fLocales = new ArrayList<String>();
    
    private final List<ArtifactContainer> fArtifactContainers = new ArrayList<ArtifactContainer>();
    
    /**
     * Private so that instances come from create, which extracts the id, title and description
     * from the document first.
     */
    private Template(String id,
            String title,
            String description,
            Document templateXml) {
        super(id);
        fTemplateXml = templateXml;
        try {
            // A TransformerException is rethrown as IllegalArgumentException, since a final field
            // cannot be left unset and the constructor declares no checked exceptions.
            fTemplateXmlString = XmlUtil.xmlDocToString(templateXml);
        } catch (TransformerException e) {
            throw new IllegalArgumentException("Unable to convert templateXml to String"); //$NON-NLS-1$
        }
        fId = id;
        fTitle = title;
        fDescription = description;
        
        // Locales are searched across the whole document; each non-blank text is stored trimmed,
        // and duplicates are kept.
        NodeList locales = templateXml.getElementsByTagNameNS("http://galbenia.net/xmlns/foundation/lpa/1.0/", "locale"); //$NON-NLS-1$ //$NON-NLS-2$
        if (locales != null) {
            for (int i = 0; i < locales.getLength(); i++) {
                Element locale = (Element)locales.item(i);
                String textContent = locale.getTextContent();
                if (textContent != null && textContent.trim().length() != 0) {
                    fLocales.add(textContent.trim());
                }
            }
        }
        // Guarantees at least one locale, so getLocales never returns an empty list.
        if (fLocales.isEmpty()) {
            fLocales.add(DEFAULT_LANGUAGE);
        }
        
        NodeList projects = templateXml.getElementsByTagNameNS("http://galbenia.net/xmlns/foundation/lpa/1.0/", "projectArea"); //$NON-NLS-1$ //$NON-NLS-2$
        // The association list is fetched once and shared by every container built below.
        NodeList links = templateXml.getElementsByTagNameNS("http://galbenia.net/xmlns/foundation/lpa/1.0/", "projectAreaAssociation"); //$NON-NLS-1$ //$NON-NLS-2$
        if (projects != null) {
            for (int i = 0; i < projects.getLength(); i++) {
                Element project = (Element)projects.item(i);
                fArtifactContainers.add(new ArtifactContainer(project, links));
            }
        }
    }

    /**
     * Expects a description element with identifier and title children, each holding a first child
     * node whose value is read; the first match of each name is used even when several exist.
     */
    public static Template create(Document xmlDoc) throws TransformerException {
        Element description = (Element)xmlDoc.getElementsByTagNameNS("http://galbenia.net/xmlns/foundation/lpa/1.0/", "description").item(0); //$NON-NLS-1$ //$NON-NLS-2$
        Element identifier = (Element)(description.getElementsByTagNameNS(
        		"http://purl.org/dc/terms/", "identifier").item(0)); //$NON-NLS-1$ //$NON-NLS-2$
		String resourceName = identifier.getFirstChild().getNodeValue();

        Element titleElem = (Element)(description.getElementsByTagNameNS(
        		"http://purl.org/dc/terms/", "title").item(0)); //$NON-NLS-1$ //$NON-NLS-2$
		String title = titleElem.getFirstChild().getNodeValue();
        
		Element descriptionElem = (Element) description.getElementsByTagNameNS(
				"http://purl.org/dc/terms/", "description").item(0); //$NON-NLS-1$ //$NON-NLS-2$
		// The description child is optional; an empty string is used when it is absent.
		String desc = descriptionElem != null ? descriptionElem.getFirstChild().getNodeValue() : ""; //$NON-NLS-1$
        
        return new Template(resourceName, title, desc, xmlDoc);
    }
    
    public Document getContent() {
        return fTemplateXml;
    }
    
    /**
     * Encodes the cached string as UTF-8 on each call, returning a new stream every time.
     */
    public InputStream getContentInputStream() throws UnsupportedEncodingException {
        return new ByteArrayInputStream(fTemplateXmlString.getBytes("UTF-8")); //$NON-NLS-1$
    }
    
    public String getContentString() {
        return fTemplateXmlString;
    }
    
    public String getDescription() {
        return fDescription;
    }
    
    public String getId() {
        return fId;
    }
    
    public String getTitle() {
        return fTitle;
    }
    
    /**
     * A plain substring test on the serialized text, so a placeholder anywhere in the document,
     * including in comments or attribute values, makes this true.
     */
    public Boolean getRequireUserInput() {
        return fTemplateXmlString.contains(REQUEST_PARAM);
    }
    
    /**
     * True for any id that starts with the sample prefix, so ids that only extend the prefix also
     * count; a null id gives false.
     */
    public Boolean isSample() {
        if (fId != null && fId.startsWith(SAMPLE_ID)) {
            return true;
        } else {
            return false;
        }
    }
    
    public List<ArtifactContainer> getArtifactContainers() {
        return fArtifactContainers;
    }
    
    public List<String> getLocales() {
        return fLocales;
    }
    
    /**
     * The request is not used; every call returns the same cached text as a UTF-8 entity.
     */
    public HttpEntity getResponseEntity(HttpRequest request) throws HttpException, IOException {
        return new StringEntity(fTemplateXmlString, "UTF-8"); //$NON-NLS-1$
    }
    
    /**
     * Same body as the response entity; baseUri does not change the stored content.
     */
    public HttpEntity getStorageEntity(String baseUri) throws IOException {
        return new StringEntity(fTemplateXmlString, "UTF-8"); //$NON-NLS-1$
    }

    public void validate() throws IOException {
    }
    
            
    /**
     * Builds prefix plus id plus suffix; for example "empty.template" gives
     * "/templates/empty.template.xml".
     */
    public static String getFilesystemPath(String id) {
        return new StringBuilder(TEMPLATE_PREFIX).append(id).append(XML_SUFFIX).toString();
    }
    
    /**
     * Same layout as getFilesystemPath, with the properties suffix instead, e.g.
     * "/templates/empty.template.properties".
     */
    public static String getPropertiesPath(String id) {
        return new StringBuilder(TEMPLATE_PREFIX).append(id).append(PROPERTIES_SUFFIX).toString();
    }
    
    /**
     * Returns the shared templates directory for any id, since all template files sit directly
     * under it.
     */
    public static String getFilesystemDir(String id) {
        return TEMPLATE_PREFIX;
    }
}
