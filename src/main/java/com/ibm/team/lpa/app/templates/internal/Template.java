/*
 * Represents a project template read from an XML document: create pulls the identifier, title and
 * optional descriptive texts out of the description element, and the private constructor
 * serializes the whole document once, collects its declared locales and builds one
 * ArtifactContainer per project area. The serialized string then serves as the single source for
 * the input stream, the HTTP response and storage bodies, and the request-parameter check. Static
 * arrays list known template ids in order, the predefined, permanent and hidden sets, while static
 * helpers map a template id to its directory and file paths under the templates root.
 */
package com.ibm.team.lpa.app.templates.internal;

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

@SuppressWarnings("nls")
public class Template extends AbstractResource {

    /**
     * Root of every path built by getFilesystemDir; sample ids get a subdirectory appended to it.
     */
    private static final String TEMPLATE_PREFIX = "/templates/";
    private static final String XML_SUFFIX = ".xml";
    private static final String PROPERTIES_SUFFIX = ".properties";

    private static final String MTM_SCENARIO_LOCATION = "mtm/";
    private static final String RELMBASIC_SCENARIO_LOCATION = "relmbasic/";

    /**
     * Ordered list of known ids; the indentation only groups variants. It differs from
     * PREDEFINED_TEMPLATES by also holding empty.template and by placing the integrated 2012
     * template right after the integrated one.
     */
    public static final String[] TEMPLATE_ORDER = new String[] {
        "mtm.template",
            "mtm.template.ccm",
            "mtm.template.ccm.qm",
            "mtm.template.ccm.rm",
            "mtm.template.qm.rm",
            "mtm.template.qm",
            "mtm.template.rm",
            "mtm.template.2012",
        "mtm.template.am.ccm",
            "mtm.template.am.ccm.qm",
            "mtm.template.am.ccm.rm",
            "mtm.template.am.qm.rm",
            "mtm.template.am.qm",
            "mtm.template.am.rm",
            "mtm.template.am",
        "relmbasic.template.cm_pd_qm_rm",
            "relmbasic.template.cm_pd_qm",
            "relmbasic.template.cm_pd_rm",
            "relmbasic.template.cm_pd",
            "relmbasic.template.pd_qm_rm",
            "relmbasic.template.pd_qm",
            "relmbasic.template.pd_rm",
            "relmbasic.template.pd",
        "rational.alm.integrated.template",
        "rational.alm.integrated.2012.template",
        "rational.developer.qualityprofessional.template",
        "rational.developer.productengineer.template",
        "rational.analyst.qualityprofessional.template",
        "rational.analyst.developer.template",
        "rational.analyst.template",
        "rational.analyst.noCCM.template",
        "rational.qualityprofessional.template",
        "rational.developer.template",
        "rational.alm.independent.template",
        "rational.architect.analyst.template",
        "rational.architect.developer.template",
        "rational.architect.developer.productengineer.template",
        "rational.architect.productengineer.template",
        "rational.architect.template",
        "rational.productengineer.template",
        "empty.template"
    };

    /**
     * The same ids as TEMPLATE_ORDER except empty.template, which is listed in PERMANENT_TEMPLATES
     * instead.
     */
    public static final String[] PREDEFINED_TEMPLATES = new String[] {
        "mtm.template",
            "mtm.template.ccm",
            "mtm.template.ccm.qm",
            "mtm.template.ccm.rm",
            "mtm.template.qm.rm",
            "mtm.template.qm",
            "mtm.template.rm",
            "mtm.template.2012",
        "mtm.template.am.ccm",
            "mtm.template.am.ccm.qm",
            "mtm.template.am.ccm.rm",
            "mtm.template.am.qm.rm",
            "mtm.template.am.qm",
            "mtm.template.am.rm",
            "mtm.template.am",
        "relmbasic.template.cm_pd_qm_rm",
            "relmbasic.template.cm_pd_qm",
            "relmbasic.template.cm_pd_rm",
            "relmbasic.template.cm_pd",
            "relmbasic.template.pd_qm_rm",
            "relmbasic.template.pd_qm",
            "relmbasic.template.pd_rm",
            "relmbasic.template.pd",
        "rational.alm.integrated.template",
        "rational.developer.qualityprofessional.template",
        "rational.developer.productengineer.template",
        "rational.analyst.qualityprofessional.template",
        "rational.analyst.developer.template",
        "rational.analyst.template",
        "rational.analyst.noCCM.template",
        "rational.qualityprofessional.template",
        "rational.developer.template",
        "rational.alm.independent.template",
        "rational.alm.integrated.2012.template",
        "rational.architect.analyst.template",
        "rational.architect.developer.template",
        "rational.architect.developer.productengineer.template",
        "rational.architect.productengineer.template",
        "rational.architect.template",
        "rational.productengineer.template"
    };

    public static final String[] PERMANENT_TEMPLATES = new String[] {
        "empty.template"
    };

    public static final String[] HIDDEN_TEMPLATES = new String[] {
        "draft_template"
    };

    /**
     * Marker searched for in the serialized XML by getRequireUserInput; any occurrence, such as
     * "${request.param.name}", counts.
     */
    private static final String REQUEST_PARAM = "${request.param."; //$NON-NLS-1$

    // custom ids of the samples
    private static final String MTM_SAMPLE_ID = "com.ibm.team.sample.money.matters";
    /**
     * isSample tests the id with startsWith against these, so longer ids that begin with them also
     * count as samples.
     */
    private static final String RELMBASIC_SAMPLE_ID = "com.ibm.team.sample.relmbasic";
    // prefixes in the template-id
    // MTM:          mtm
    // RELMBASIC:    relmbasic
    private static final String MTM_SAMPLE_PREFIX = "mtm";
    /**
     * Shorter prefixes used only to pick the directory in getFilesystemDir; they match any id
     * beginning with these letters, such as "mtm.template.qm".
     */
    private static final String RELMBASIC_SAMPLE_PREFIX = "relmbasic";

    /**
     * Locale added when the template declares none with non-blank text.
     */
    private static final String DEFAULT_LANGUAGE = "en_US";

    private final Document fTemplateXml;
    /**
     * Serialized once in the constructor; every content getter and entity uses this string, so
     * later changes to the document returned by getContent are not reflected in it.
     */
    private final String fTemplateXmlString;
    private final String fId;
    private final String fTitle;
    private final String fDescription;
    private final String fScenarioDescription;
    private final String fProjectNamePrefix;

    private final List<String> fLocales;
    private final List<ArtifactContainer> fArtifactContainers;

    private Template(String id, String title, String description, String scenarioDescription, String projectNamePrefix, Document templateXml) {
        super(id);
        fLocales= new ArrayList<String>();
        fArtifactContainers = new ArrayList<ArtifactContainer>();

        fTemplateXml = templateXml;
        try {
            fTemplateXmlString = XmlUtil.xmlDocToString(templateXml);
        }
        catch (TransformerException e){
            // Turns the checked failure into an unchecked one, so construction either yields the
            // full string or fails.
            throw new IllegalArgumentException("Unable to convert templateXml to String"); //$NON-NLS-1$
        }

        fId = id;
        fTitle = title;
        fDescription = description;
        fScenarioDescription = scenarioDescription;
        fProjectNamePrefix = projectNamePrefix;

        // Locale elements are searched across the whole document; blank ones are skipped and the
        // rest are stored trimmed, so " de_DE " becomes "de_DE".
        NodeList locales = templateXml.getElementsByTagNameNS("http://galbenia.net/xmlns/foundation/lpa/1.0/", "locale"); //$NON-NLS-1$
        if (null != locales) {
            for (int i = 0; i < locales.getLength(); i++) {
                Element locale = (Element) locales.item(i);
                String textContent = locale.getTextContent();
                if (null != textContent && textContent.trim().length() != 0) {
                    fLocales.add(textContent.trim());
                }
            }
        }
        // add default locale if none is provided
        if (fLocales.isEmpty()) {
            fLocales.add(DEFAULT_LANGUAGE);
        }

        // create containers with the new information
        NodeList projects = templateXml.getElementsByTagNameNS("http://galbenia.net/xmlns/foundation/lpa/1.0/", "projectArea"); //$NON-NLS-1$
        // The full association list goes to every container, and each one keeps only the entries
        // that start at its own id.
        NodeList links = templateXml.getElementsByTagNameNS("http://galbenia.net/xmlns/foundation/lpa/1.0/", "projectAreaAssociation"); //$NON-NLS-1$
        if (null != projects) {
            for (int i = 0; i < projects.getLength(); i++) {
                Element project = (Element) projects.item(i);
                ArtifactContainer artifactContainer = new ArtifactContainer(project, links);
                fArtifactContainers.add(artifactContainer);
            }
        }
    }

    /**
     * Requires a description element with identifier and title children, whose first child holds
     * the text; only the first match of each is used. The description, scenario description and
     * project name prefix are optional and default to an empty string when their element is
     * missing.
     */
    public static Template create(Document xmlDoc) throws TransformerException{
        Element description = (Element)xmlDoc.getElementsByTagNameNS("http://galbenia.net/xmlns/foundation/lpa/1.0/", "description").item(0);

        Element identifier = (Element)description.getElementsByTagNameNS("http://purl.org/dc/terms/", "identifier").item(0);
        String resourceName = identifier.getFirstChild().getNodeValue();

        Element titleElem = (Element)description.getElementsByTagNameNS("http://purl.org/dc/terms/", "title").item(0);
        String title = titleElem.getFirstChild().getNodeValue();

        Element descriptionElem = (Element)description.getElementsByTagNameNS("http://purl.org/dc/terms/", "description").item(0);
        String desc = (descriptionElem != null) ? descriptionElem.getFirstChild().getNodeValue() : "";

        Element scenarioDescriptionElem = (Element)description.getElementsByTagNameNS("http://purl.org/dc/terms/", "scenariodescription").item(0);
        String scenarioDesc = (scenarioDescriptionElem != null) ? scenarioDescriptionElem.getFirstChild().getNodeValue() : "";
        
        Element projectNamePrefixElem = (Element)description.getElementsByTagNameNS("http://purl.org/dc/terms/", "projectnameprefix").item(0);
        String projectNamePrefix = (projectNamePrefixElem != null) ? projectNamePrefixElem.getFirstChild().getNodeValue() : "";

        return new Template(resourceName, title, desc, scenarioDesc, projectNamePrefix, xmlDoc);
    }

    public Document getContent() {
        return fTemplateXml;
    }

    /**
     * Encodes the cached string as UTF-8 on each call and returns a new stream each time.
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

    public String getScenarioDescription() {
        return fScenarioDescription;
    }

    public String getProjectNamePrefix(){
        return fProjectNamePrefix;
    }

    public String getId() {
        return fId;
    }

    public String getTitle() {
        return fTitle;
    }

    /**
     * True when the marker appears anywhere in the serialized text, attribute values included.
     */
    public Boolean getRequireUserInput() {
        return fTemplateXmlString.contains(REQUEST_PARAM);
    }

    /**
     * A null id is not a sample.
     */
    public Boolean isSample() {
        if(fId != null && (fId.startsWith(MTM_SAMPLE_ID) || fId.startsWith(RELMBASIC_SAMPLE_ID))) {
            return true;
        }
        return false;
    }

    public List<ArtifactContainer> getArtifactContainers() {
        return fArtifactContainers;
    }

    public List<String> getLocales() {
        return fLocales;
    }

    /**
     * The request is not used; the body is always the cached XML as UTF-8 text.
     */
    public HttpEntity getResponseEntity(HttpRequest request) throws HttpException, IOException {
        return new StringEntity(fTemplateXmlString, "UTF-8"); //$NON-NLS-1$
    }

    /**
     * baseUri is not used; the stored bytes equal the response body.
     */
    public HttpEntity getStorageEntity(String baseUri) throws IOException {
        return new StringEntity(fTemplateXmlString, "UTF-8"); //$NON-NLS-1$
    }

    public void validate() throws IOException {
    }

    /**
     * For example "mtm.template.qm" gives "/templates/mtm/mtm.template.qm.xml" and
     * "empty.template" gives "/templates/empty.template.xml".
     */
    public static String getFilesystemPath(String id){
        return getFilesystemDir(id) + id + XML_SUFFIX;
    }
    /**
     * Same directory as the XML file, so "relmbasic.template.pd" gives
     * "/templates/relmbasic/relmbasic.template.pd.properties".
     */
    public static String getPropertiesPath(String id){
        return getFilesystemDir(id) + id + PROPERTIES_SUFFIX;
    }

    /**
     * The mtm prefix is tested first, an id with neither prefix stays at the root, and a null id
     * throws NullPointerException at startsWith.
     */
    public static String getFilesystemDir(String id) {
        String fsPath = TEMPLATE_PREFIX;
        if(id.startsWith(MTM_SAMPLE_PREFIX)) {
            fsPath += MTM_SCENARIO_LOCATION;
        } else if (id.startsWith(RELMBASIC_SAMPLE_PREFIX)) {
            fsPath += RELMBASIC_SCENARIO_LOCATION;
        }
        return fsPath;
    }

}
