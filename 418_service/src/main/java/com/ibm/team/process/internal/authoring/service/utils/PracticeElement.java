/*
 * Holds one practice element in three forms and converts between them: a public authoring
 * representation exchanged with clients, a storage model, and the text content of one language.
 * The resource-id constructor fetches the model through the JFS client, migrating it and saving it
 * back when its format is older. It then picks a text content by language, with several fallbacks,
 * and loads it; toXML later rebuilds the public form from those two storage parts, resolving
 * labels and field values. The document constructors parse client XML into the public form, and
 * initialize splits it at once into a fresh model and content, which toRDFXMLResources stamps with
 * new storage URIs. ETags and Last-Modified values gathered while loading feed getETag and
 * getLastModified, and static helpers edit RDF/XML documents and merge NLS entries.
 */
package com.ibm.team.process.internal.authoring.service.utils;

import com.ibm.team.jfs.app.http.util.DateUtil;
import com.ibm.team.json.JSONObject;
import com.ibm.team.process.internal.authoring.common.migration.IMigrator;
import com.ibm.team.process.internal.authoring.common.utils.NamespaceContextHelper;
import com.ibm.team.process.internal.authoring.common.utils.ProcessAuthoringException;
import com.ibm.team.process.internal.authoring.common.utils.ServiceException;
import com.ibm.team.process.internal.authoring.common.utils.ServiceLogger;
import com.ibm.team.process.internal.authoring.common.utils.StringUtils;
import com.ibm.team.process.internal.authoring.common.utils.XmlUtil;
import com.ibm.team.process.internal.authoring.service.representations.AbstractReferenceRepresentation;
import com.ibm.team.process.internal.authoring.service.representations.ISharable;
import com.ibm.team.process.internal.authoring.service.representations.LabelRepresentation;
import com.ibm.team.process.internal.authoring.service.representations.OwnerRepresentation;
import com.ibm.team.process.internal.authoring.service.representations.presentation.AbstractAuthoringRepresentation;
import com.ibm.team.process.internal.authoring.service.representations.presentation.AttachmentsReferenceRepresentation;
import com.ibm.team.process.internal.authoring.service.representations.presentation.DescriptionRepresentation;
import com.ibm.team.process.internal.authoring.service.representations.presentation.DescriptionViewRepresentation;
import com.ibm.team.process.internal.authoring.service.representations.presentation.FieldRepresentation;
import com.ibm.team.process.internal.authoring.service.representations.presentation.PracticeDescriptionRepresentation;
import com.ibm.team.process.internal.authoring.service.representations.presentation.PracticeElementDescriptionRepresentation;
import com.ibm.team.process.internal.authoring.service.representations.presentation.PracticeStructureRepresentation;
import com.ibm.team.process.internal.authoring.service.representations.presentation.SectionRepresentation;
import com.ibm.team.process.internal.authoring.service.representations.presentation.ViewRepresentation;
import com.ibm.team.process.internal.authoring.service.representations.storage.DescriptionViewModelRepresentation;
import com.ibm.team.process.internal.authoring.service.representations.storage.EntryRepresentation;
import com.ibm.team.process.internal.authoring.service.representations.storage.FieldModelRepresentation;
import com.ibm.team.process.internal.authoring.service.representations.storage.FieldStorageRepresentation;
import com.ibm.team.process.internal.authoring.service.representations.storage.FieldsRepresentation;
import com.ibm.team.process.internal.authoring.service.representations.storage.ModelRepresentation;
import com.ibm.team.process.internal.authoring.service.representations.storage.NlsRepresentation;
import com.ibm.team.process.internal.authoring.service.representations.storage.PracticeElementModelRepresentation;
import com.ibm.team.process.internal.authoring.service.representations.storage.PracticeModelRepresentation;
import com.ibm.team.process.internal.authoring.service.representations.storage.PresentationsModelRepresentation;
import com.ibm.team.process.internal.authoring.service.representations.storage.ProcessDescriptionModelRepresentation;
import com.ibm.team.process.internal.authoring.service.representations.storage.SectionModelRepresentation;
import com.ibm.team.process.internal.authoring.service.representations.storage.TextContentReferenceRepresentation;
import com.ibm.team.process.internal.authoring.service.representations.storage.TextContentRepresentation;
import com.ibm.team.process.internal.authoring.service.representations.storage.ViewModelRepresentation;
import com.ibm.team.process.internal.common.rest.representations.AbstractRepresentation;
import com.ibm.team.process.internal.service.rest.IServiceContext;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IReadOnlyModeService;

import java.lang.reflect.Field;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.servlet.http.HttpServletResponse;
import javax.xml.namespace.NamespaceContext;

import org.apache.commons.logging.LogFactory;
import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpResponseException;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.osgi.util.NLS;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Instances come from one of two paths that fill different fields. The id path sets resourceId,
 * fETags, lastModified, languages and languageToUrlMap and loads both storage forms. The document
 * path sets publicRepresentation and externalizedStrings and derives both storage forms from them.
 * Methods that read one group of fields assume the matching construction path.
 */
public class PracticeElement {

    /**
     * Shared logger; the constructor uses it to record a failed save of migrated resources without
     * aborting the load.
     */
    protected static final ServiceLogger logger = new ServiceLogger(LogFactory.getLog(QueryHelper.class));

    protected static final String JSON_TITLE_TAG = "title";                       //$NON-NLS-1$
    protected static final String JSON_DESCRIPTION_TAG = "description";           //$NON-NLS-1$
    public static final String JSON_NEW_GROUPINGS = "newGroupings";              //$NON-NLS-1$

    /**
     * Maps a presentation type to the key prefixes of the label entries it owns. updateNLS takes
     * the union of these prefixes to decide which stale NLS entries it may drop; a type missing
     * from the map contributes no prefixes.
     */
    private static final Map<String, Set<String>> presentationTypeToTagsWithLabelMap = new HashMap<String, Set<String>>();

    static {
        presentationTypeToTagsWithLabelMap.put("structure", new HashSet<String>(Arrays.asList("grouping"))); //$NON-NLS-1$ //$NON-NLS-2$
        presentationTypeToTagsWithLabelMap.put("description", new HashSet<String>(Arrays.asList("section", "field"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }

    /**
     * Field name to field type, filled by toStorageRepresentations from the incoming sections and
     * read by isRichTextField; dispose sets it to null.
     */
    protected Map<String, String> fieldNameToFieldTypeMap = new HashMap<String, String>();
    /**
     * Storage field identifier to stored value for non-localized fields kept in the model; null
     * until loadModelFields runs.
     */
    protected Map<String, String> modelFieldIdToValueMap;
    /**
     * Storage field identifier to value for localized fields kept in the text content; null until
     * loadExternalizedFields runs. createFieldRepresentation reads both maps, so both loads must
     * come before it.
     */
    protected Map<String, String> contentFieldIdToValueMap;

    /**
     * NLS key to localized string. The document path creates it empty before the label helper
     * wraps it; the id path leaves it null until loadExternalizedStrings fills it from the text
     * content.
     */
    protected Map<String, String> externalizedStrings;
    /**
     * Language of the text content actually used. On the id path it can differ from the requested
     * language after the fallback search in the constructor.
     */
    protected String language;
    /**
     * On the id path, the language of the first text content flagged default; on the document
     * path, the document's own xml:lang. Labels that carry no first language are resolved in this
     * language.
     */
    protected String defaultLanguage;

    protected AbstractProcessAuthoringJfsClient jfsClient;
    protected String resourceId;

    /**
     * ETags of the loaded model resource and then of its text content, in that order; getETag
     * joins them.
     */
    protected List<String> fETags;
    private RepresentationLabelHelper labelHelper;
    /**
     * The later of the model's and the content's Last-Modified values, kept as the HTTP date
     * string.
     */
    private String lastModified;
    /**
     * Comma-separated content languages with the default language first, for example fr,en,de.
     */
    protected String languages;
    /**
     * Content language to text content resource URL, built from the model's text content
     * references; setDefaultLabels resolves label languages through it.
     */
    private Map<String, String> languageToUrlMap;

    public static final String DEFAULT_LANGUAGE = "en"; //$NON-NLS-1$

    /**
     * Client-facing form, set only on the document path and null on the id path, which getTitle
     * and getOwnerUrl check for.
     */
    AbstractAuthoringRepresentation publicRepresentation;
    /**
     * Storage model; loaded from the repository on the id path and derived by
     * toStorageRepresentations on the document path.
     */
    ModelRepresentation modelRepresentation;
    /**
     * Text content for one language, holding title, description, localized fields and NLS strings;
     * an empty instance when none could be loaded.
     */
    TextContentRepresentation contentRepresentation;

    /**
     * Archive flags for practice elements and groups. They start null, and this class only exposes
     * them through getters.
     */
    protected Map<String, Boolean> practiceElementsToArchiveOrRestore = null;

    public Map<String, Boolean> getPracticeElementsToArchiveOrRestore() {
        return practiceElementsToArchiveOrRestore;
    }

    protected Map<String, Boolean> groupsToArchiveOrRestore = null;

    public Map<String, Boolean> getGroupsToArchiveOrRestore() {
        return groupsToArchiveOrRestore;
    }

    protected Boolean archiveOrRestorePractice = null;

    public Boolean getArchiveOrRestorePractice() {
        return archiveOrRestorePractice;
    }

    protected Boolean archiveOrRestoreGroup = null;

    public Boolean getArchiveOrRestoreGroup() {
        return archiveOrRestoreGroup;
    }

    /**
     * Loads a stored element by id. It asserts the shared-read license when the resource is
     * library owned and checks read access before any fetch, then loads the model, picks a text
     * content for lang and loads that as well.
     */
    public PracticeElement(String resourceId, AbstractProcessAuthoringJfsClient jfsClient, String lang)
    throws ProcessAuthoringException {

        this.jfsClient = jfsClient;
        // Full storage URL of the model, which is the storage area URL, a slash and the id. It is
        // also the key used to find the model among migrated resources.
        String resourceUrl = getStorageAreaURL() + '/' + resourceId;
        if (QueryHelper.isLibraryOwned(resourceUrl, jfsClient)) {
            jfsClient.getLicenseHelper().assertLicense("com.ibm.team.processauthoring.readShared"); //$NON-NLS-1$
        }
        this.resourceId = resourceId;
        jfsClient.checkReadAccess(resourceUrl);

        fETags = new ArrayList<String>();
        Map<String, String> headers = new HashMap<String, String>();
        // Fills headers with the response's ETag and Last-Modified values, which serve as
        // fallbacks when migration supplies none.
        String xml = getResource(resourceUrl, headers);
        String eTag;

        IServiceContext serviceContext = ((ProcessAuthoringJfsClient)jfsClient).getServiceContext();
        MigrationHelper helper = new MigrationHelper(serviceContext);
        List<AuthoringStorageResource> migratedResources = null;
        // XML in an older format is migrated in memory. The content step below then takes its text
        // content from the same migrated set instead of fetching it again.
        if (helper.migrationRequired(xml)) {
            Document doc = com.ibm.team.process.internal.authoring.common.utils.XMLHelper.constructDocument(xml);
            migratedResources = helper.migrate(resourceUrl, doc);
            boolean isReadOnlyMode;
            try {
                // Migrated resources are written back only when the repository is not in read-only
                // mode; a failing mode lookup aborts the whole load.
                isReadOnlyMode = ((IReadOnlyModeService) serviceContext.getPeerService(IReadOnlyModeService.class)).isReadOnlyMode();
            } catch (TeamRepositoryException e) {
                throw new ProcessAuthoringException(e);
            }
            if(!isReadOnlyMode) {
                try {
                    helper.saveResources(migratedResources);

                } catch(ProcessAuthoringException pae){
                    //the client will receive the migrated resources, so if for some reason the saving of the resources fails, log a message, but keep processing
                    logger.error(pae);
                }
            }
            // Continues with the migrated model XML. The migrated resource's ETag and
            // Last-Modified take precedence, and the fetch headers are used only when it has none.
            AuthoringStorageResource migratedResource = MigrationHelper.getAuthoringStorageResource(migratedResources, resourceUrl);
            xml = migratedResource.getXML();
            eTag = migratedResource.getETag();
            if(eTag == null) {
                eTag = headers.get("ETag"); //$NON-NLS-1$
            }
            if(eTag != null) {
                fETags.add(eTag);
            }
            lastModified = migratedResource.getLastModified();
            if(lastModified == null) {
                lastModified = headers.get("Last-Modified"); //$NON-NLS-1$
            }
        } else {
            // No migration: the fetch headers supply the ETag, stored only when present, and the
            // Last-Modified value.
            eTag = headers.get("ETag"); //$NON-NLS-1$
            if (eTag != null) {
                fETags.add(eTag);
            }
            lastModified = headers.get("Last-Modified"); //$NON-NLS-1$
        }

        modelRepresentation = createModelRepresentation(xml);

        if (modelRepresentation == null)
            throw new ProcessAuthoringException(Messages.getClientString("PracticeElement.4")); //$NON-NLS-1$

        // Collects the non-default languages, each with a leading comma, so the default language
        // can be put in front afterwards.
        StringBuilder languageList = new StringBuilder();
        language = lang;
        languageToUrlMap = new HashMap<String, String>();
        TextContentReferenceRepresentation defaultTextContent = null;
        TextContentReferenceRepresentation textContent = null;
        // One pass over the references records each URL, finds an exact language match and the
        // first reference flagged default, and indexes references by base language for fuzzy
        // matching. With several exact matches the last one wins; with several defaults only the
        // first counts, and the others go into the language list.
        if (modelRepresentation.textContents != null) {
            TextContentReferenceRepresentation firstTextContent = (modelRepresentation.textContents.length > 0) ? modelRepresentation.textContents[0] : null;
            Map<String, TextContentReferenceRepresentation> languageVariantBasesToTextContents = new HashMap<String, TextContentReferenceRepresentation>();
            Map<String, TextContentReferenceRepresentation> baseLanguagesToTextContents = new HashMap<String, TextContentReferenceRepresentation>();
            for (TextContentReferenceRepresentation textContentRef : modelRepresentation.textContents) {
                languageToUrlMap.put(textContentRef.lang, textContentRef.resource);
                if (textContentRef.lang.equals(lang)) {
                    textContent = textContentRef;
                }
                if (defaultTextContent == null && textContentRef.isDefault) {
                    defaultTextContent = textContentRef;
                    defaultLanguage = textContentRef.lang;
                } else {
                    languageList.append(',').append(textContentRef.lang);
                }
                // A two-part tag such as en-US is indexed as a variant of en, and a one-part tag
                // such as en is indexed as a base. Each map keeps only the first reference per
                // base, and tags with more parts go into neither map.
                String[] contentLanguageElements = textContentRef.lang.split("-"); //$NON-NLS-1$
                String baseLanguage = contentLanguageElements[0];
                if (2 == contentLanguageElements.length && !languageVariantBasesToTextContents.containsKey(baseLanguage)) {
                    languageVariantBasesToTextContents.put(baseLanguage, textContentRef);
                } else if (1 == contentLanguageElements.length && !baseLanguagesToTextContents.containsKey(baseLanguage)) {
                    baseLanguagesToTextContents.put(baseLanguage, textContentRef);
                }
            }
            // Example: languages fr (default), en and de give ",en,de" and then "fr,en,de". With
            // no default the leading comma is dropped, giving "en,de". An empty reference array
            // leaves languages null.
            if (defaultLanguage != null) {
                languages = languageList.insert(0, defaultLanguage).toString();
            } else if (languageList.length() > 0) {
                languages = languageList.substring(1);
            }
            // With no exact match, the lookup tries in order a variant or base of the requested
            // language, then the owning process description's default language (exact, then
            // fuzzy), then the element's own default content, then the first reference. language
            // is updated to whichever reference was chosen.
            if (textContent == null) {
                TextContentReferenceRepresentation matchingVariantOrBaseTextContent = getMatchingTextContent(lang, languageVariantBasesToTextContents,
                        baseLanguagesToTextContents);
                if (matchingVariantOrBaseTextContent != null) {
                    textContent = matchingVariantOrBaseTextContent;
                    language = matchingVariantOrBaseTextContent.lang;
                } else {
                    TextContentReferenceRepresentation textContentInOwningProcessDescriptionDefaultLanguage = null;
                    // This lookup can cost two extra fetches, and it runs only when the requested
                    // language has neither an exact nor a fuzzy match.
                    String owningProcessDescriptionDefaultLanguage = calculateOwningProcessDescriptionDefaultLanguage();
                    if (owningProcessDescriptionDefaultLanguage != null) {
                        for (TextContentReferenceRepresentation textContentRef : modelRepresentation.textContents) {
                            if (textContentRef.lang.equals(owningProcessDescriptionDefaultLanguage)) {
                                textContentInOwningProcessDescriptionDefaultLanguage = textContentRef;
                                break;
                            }
                        }
                        if (textContentInOwningProcessDescriptionDefaultLanguage == null) {
                            textContentInOwningProcessDescriptionDefaultLanguage = getMatchingTextContent(owningProcessDescriptionDefaultLanguage,
                                    languageVariantBasesToTextContents, baseLanguagesToTextContents);
                        }
                    }
                    if (textContentInOwningProcessDescriptionDefaultLanguage != null) {
                        textContent = textContentInOwningProcessDescriptionDefaultLanguage;
                        language = textContentInOwningProcessDescriptionDefaultLanguage.lang;
                    } else if (defaultTextContent != null) {
                        textContent = defaultTextContent;
                        language = defaultLanguage;
                    } else {
                        // Last resort. An empty reference array makes firstTextContent null, which
                        // leaves textContent null and the content empty.
                        textContent = firstTextContent;
                        if (firstTextContent != null) {
                            language = firstTextContent.lang;
                        }
                    }
                }
            }
        }

        // Loads the chosen text content. It comes from the migrated set when the model was
        // migrated, otherwise over HTTP after the stored URI is mapped to a fetchable URL.
        if (textContent != null) {
            String contentUri = textContent.resource;
            String contentXml = null;
            String contentLastModified = null;

            if (migratedResources != null) {
                AuthoringStorageResource resource = MigrationHelper.getAuthoringStorageResource(migratedResources, contentUri);
                contentXml = resource.getXML();
                // Appends the content ETag after the model's, keeping the model-then-content
                // order.
                fETags.add(resource.getETag());
                contentLastModified = resource.getLastModified();
            } else {
                // Clears the model's header values so the content's ETag and Last-Modified are
                // read fresh rather than mixed with the model's.
                headers.clear();
                contentUri = MappingHelper.toUrl(contentUri, jfsClient.getURIConverter().getMappingService());
                try {
                    contentXml = getResource(contentUri, headers);
                    fETags.add(headers.get("ETag")); //$NON-NLS-1$
                    contentLastModified = headers.get("Last-Modified"); //$NON-NLS-1$
                } catch (ServiceException e) {
                    // a missing text content resource leaves the content empty
                    int status = e.getStatusCode();
                    // Any other failure is rethrown with the content URL in its message, keeping
                    // the original status code.
                    if (status != HttpServletResponse.SC_NOT_FOUND && status != HttpServletResponse.SC_GONE) {
                        String msg = NLS.bind(Messages.getClientString("PracticeElement.8"), contentUri, e.getMessage() != null ? e.getMessage() : e.toString()); //$NON-NLS-1$
                        throw new ServiceException(msg, e.getCause(), status);
                    }
                }
            }
            // A missing content resource yields an empty text content, so title, description and
            // strings read as unset instead of failing.
            if (contentXml == null) {
                contentRepresentation = new TextContentRepresentation();
            } else {
                // Keeps the newer timestamp so a change to either resource shows; a content saved
                // after its model makes the content's value the one returned.
                if (lastModified != null) {
                    //find the latest time to return to the client
                    Timestamp modelTimestamp = DateUtil.parseTimeRFC2616(lastModified);
                    Timestamp contentTimestamp = DateUtil.parseTimeRFC2616(contentLastModified);
                    if (contentTimestamp.after(modelTimestamp)) {
                        lastModified = contentLastModified;
                    }
                }

                contentRepresentation = createContentRepresentation(contentXml);
            }
        } else {
            contentRepresentation = new TextContentRepresentation();
        }
    }

    /**
     * Fuzzy language match. A one-part tag such as en returns the first variant indexed under en,
     * such as en-US. A two-part tag such as en-GB prefers the plain base en and falls back to the
     * first variant with base en. A null tag, or one with more parts, matches nothing.
     */
    private TextContentReferenceRepresentation getMatchingTextContent(String lang,
            Map<String, TextContentReferenceRepresentation> languageVariantBasesToTextContents, Map<String, TextContentReferenceRepresentation> baseLanguagesToTextContents) {
        TextContentReferenceRepresentation matchingVariantOrBaseTextContent = null;
        if (lang != null) {
            String[] langElements = lang.split("-"); //$NON-NLS-1$
            if (langElements.length == 1) {
                matchingVariantOrBaseTextContent = languageVariantBasesToTextContents.get(lang);
            } else if (langElements.length == 2) {
                String baseLanguage = langElements[0];
                matchingVariantOrBaseTextContent = baseLanguagesToTextContents.get(baseLanguage);
                if (matchingVariantOrBaseTextContent == null) {
                    matchingVariantOrBaseTextContent = languageVariantBasesToTextContents.get(baseLanguage);
                }
            }
        }
        return matchingVariantOrBaseTextContent;
    }

    /**
     * Finds the default language of the process description that owns this element through its
     * practice. The model's owner gives the practice URL, the owner of a non-shared practice gives
     * the process description, and that description's first text content flagged default gives the
     * answer. The result is null at any missing link, for a shared practice, or when the model is
     * not a practice element model; parse failures become ProcessAuthoringException.
     */
    protected String calculateOwningProcessDescriptionDefaultLanguage() throws ProcessAuthoringException {
        if (modelRepresentation instanceof PracticeElementModelRepresentation) {
            PracticeElementModelRepresentation practiceElementModelRepresentation = (PracticeElementModelRepresentation) modelRepresentation;
            if (practiceElementModelRepresentation.owner != null) {
                String practiceUrl = practiceElementModelRepresentation.owner.resource;
                if (practiceUrl != null) {
                    String practiceXml = getResource(practiceUrl);
                    PracticeModelRepresentation practiceModelRepresentation = new PracticeModelRepresentation();
                    try {
                        practiceModelRepresentation.fromXml(practiceXml);
                    } catch (TeamRepositoryException e) {
                        throw new ProcessAuthoringException(e);
                    }
                    if (practiceModelRepresentation.owner != null && !practiceModelRepresentation.getShared()) {
                        String processDescriptionUrl = practiceModelRepresentation.owner.resource;
                        if (processDescriptionUrl != null) {
                            String processDescriptionXml = getResource(processDescriptionUrl);
                            ProcessDescriptionModelRepresentation processDescriptionModelRepresentation = new ProcessDescriptionModelRepresentation();
                            try {
                                processDescriptionModelRepresentation.fromXml(processDescriptionXml);
                            } catch (TeamRepositoryException e) {
                                throw new ProcessAuthoringException(e);
                            }
                            if (processDescriptionModelRepresentation.textContents != null && processDescriptionModelRepresentation.textContents.length > 0) {
                                for (TextContentReferenceRepresentation processDescriptoionTextContentRef : processDescriptionModelRepresentation.textContents) {
                                    if (processDescriptoionTextContentRef.isDefault) {
                                        return processDescriptoionTextContentRef.lang;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Parses text content XML into a new representation, wrapping parse errors as
     * ProcessAuthoringException.
     */
    public TextContentRepresentation createContentRepresentation(String contentXml) throws ProcessAuthoringException {
        TextContentRepresentation representation = new TextContentRepresentation();
        try {
            representation.fromXml(contentXml);
        } catch (TeamRepositoryException e) {
            throw new ProcessAuthoringException(e);
        }
        return representation;
    }

    /**
     * Candidate public representation classes, tried in order by createPublicRepresentation; this
     * class offers only the practice element description form.
     */
    protected Class<? extends AbstractRepresentation>[] getPublicReprentationClasses() {
        return new Class[] {
                PracticeElementDescriptionRepresentation.class,
        };
    }

    /**
     * Supplies the empty public representation used by generatePublicRepresentation; only the
     * description type yields one here, and any other type gives null.
     */
    protected AbstractAuthoringRepresentation newPublicRepresentation(String presentationType) {
        if ("description".equals(presentationType)) { //$NON-NLS-1$
            return new PracticeElementDescriptionRepresentation();
        }
        return null;
    }

    /**
     * Picks the public representation class for a client document. A root without a
     * presentation-type child first gets one with the value description appended, which changes
     * the caller's document so class matching sees a type. The first candidate whose
     * isRepresentationClass accepts the root is instantiated reflectively and filled from that
     * root; null means no candidate matched.
     */
    protected AbstractRepresentation createPublicRepresentation(Document doc) throws ProcessAuthoringException {
        Element presentationTypeElem = XmlUtil.getElement(doc.getDocumentElement().getChildNodes(), "presentation-type", "http://galbenia.net/xmlns/prod/jazz/jtp/0.6/"); //$NON-NLS-1$ //$NON-NLS-2$
        if (presentationTypeElem == null) {
            presentationTypeElem = doc.createElementNS("http://galbenia.net/xmlns/prod/jazz/jtp/0.6/", "presentation-type"); //$NON-NLS-1$ //$NON-NLS-2$
            presentationTypeElem.setTextContent("description"); //$NON-NLS-1$
            doc.getDocumentElement().appendChild(presentationTypeElem);
        }

        Class<? extends AbstractRepresentation>[] classes = getPublicReprentationClasses();
        for (Class<?> clazz : classes) {
            if (AbstractRepresentation.isRepresentationClass(clazz, doc.getDocumentElement())) {
                AbstractRepresentation representation;
                try {
                    // Each candidate class needs an accessible no-argument constructor; reflection
                    // failures are wrapped as ProcessAuthoringException.
                    representation = (AbstractRepresentation) clazz.newInstance();
                } catch (IllegalAccessException e) {
                    throw new ProcessAuthoringException(e);
                } catch (InstantiationException e) {
                    throw new ProcessAuthoringException(e);
                }
                try {
                    representation.fromXml(doc.getDocumentElement());
                } catch (TeamRepositoryException e) {
                    throw new ProcessAuthoringException(e);
                }
                return representation;
            }
        }

        return null;
    }

    /**
     * Parses the string and delegates to the document overload, so the same presentation-type
     * default applies.
     */
    protected AbstractRepresentation createPublicRepresentation(String xml) throws ProcessAuthoringException {
        Document doc = com.ibm.team.process.internal.authoring.common.utils.XMLHelper.constructDocument(xml);
        return createPublicRepresentation(doc);
    }

    /**
     * Model class used by createModelRepresentation; it also decides which storage fields
     * willChangeModel compares against.
     */
    protected Class<? extends ModelRepresentation> getModelRepresentationClass(){
        return PracticeElementModelRepresentation.class;
    }

    /**
     * Builds an empty model of that class by reflection. toStorageRepresentations uses it for a
     * fresh model, and the string overload fills it from XML.
     */
    private ModelRepresentation createModelRepresentation() throws ProcessAuthoringException{
        Class<? extends ModelRepresentation> clazz = getModelRepresentationClass();
        try {
            return (ModelRepresentation) clazz.newInstance();
        } catch (IllegalAccessException e) {
            throw new ProcessAuthoringException(e);
        } catch (InstantiationException e) {
            throw new ProcessAuthoringException(e);
        }
    }

    public ModelRepresentation createModelRepresentation(String xml) throws ProcessAuthoringException {
        ModelRepresentation representation = createModelRepresentation();
        try {
            representation.fromXml(xml);
        } catch (TeamRepositoryException e) {
            throw new ProcessAuthoringException(e);
        }
        return representation;
    }

    /**
     * Fetches a resource, passes the response to checkHttpResponse, then copies the ETag and
     * Last-Modified header values into headers before reading the body.
     */
    private String getResource(String resourceUrl, Map<String, String> headers) throws ProcessAuthoringException {
        HttpResponse response = jfsClient.getResponse(resourceUrl);
        jfsClient.checkHttpResponse(response);
        Header header = response.getFirstHeader("ETag"); //$NON-NLS-1$
        headers.put("ETag", header.getValue()); //$NON-NLS-1$
        header = response.getFirstHeader("Last-Modified"); //$NON-NLS-1$
        headers.put("Last-Modified", header.getValue()); //$NON-NLS-1$
        return jfsClient.getResponseString(response);
    }

    /**
     * Same fetch without capturing headers, used for the practice and process description lookups,
     * whose ETags are not recorded.
     */
    protected String getResource(String resourceUrl) throws ProcessAuthoringException {

        HttpResponse response = jfsClient.getResponse(resourceUrl);
        jfsClient.checkHttpResponse(response);
        return jfsClient.getResponseString(response);
    }

    /**
     * Builds from client XML. Parsing happens before delegation, so malformed XML fails before any
     * field is set.
     */
    public PracticeElement(String xml, AbstractProcessAuthoringJfsClient jfsClient) throws ProcessAuthoringException, HttpResponseException {
        this(com.ibm.team.process.internal.authoring.common.utils.XMLHelper.constructDocument(xml), jfsClient);
    }

    public PracticeElement(Document doc, AbstractProcessAuthoringJfsClient jfsClient) throws ProcessAuthoringException {
        initialize(doc, jfsClient);
    }

    /**
     * Fills the public representation from the document, validates it and derives the storage
     * model and content. An unrecognised root is rejected with 400, and an empty xml:lang is
     * rejected as well.
     */
    protected void initialize(Document doc, AbstractProcessAuthoringJfsClient processAuthoringJfsClient) throws ProcessAuthoringException {
        this.jfsClient = processAuthoringJfsClient;
        publicRepresentation = (AbstractAuthoringRepresentation) createPublicRepresentation(doc);
        if (publicRepresentation == null)
            throw new ServiceException(Messages.getClientString("PracticeElement.7"), HttpServletResponse.SC_BAD_REQUEST); //$NON-NLS-1$
        language = publicRepresentation.lang;
        if (StringUtils.isEmpty(language)) {
            throw new ProcessAuthoringException(NLS.bind(Messages.getClientString("PracticeElement.0"), "xml:lang")); //$NON-NLS-1$ //$NON-NLS-2$
        }
        // Because defaultLanguage equals the content language here, toStorageRepresentations marks
        // the derived content as the default one.
        defaultLanguage = language;
        // Must exist before toStorageRepresentations runs, because the label helper wraps this map
        // and the NLS entries are built from it.
        externalizedStrings = new HashMap<String, String>();

        String presentationType = publicRepresentation.presentationType;
        ViewRepresentation presentation = publicRepresentation.getPresentation();

        // A presentation without a type is rejected with 400. With neither a type nor a
        // presentation, the type defaults to description; a given type is trimmed of surrounding
        // whitespace.
        if (presentationType == null) {
            if (presentation != null) {
                throw new ServiceException(Messages.getClientString("PracticeElement.6"), HttpServletResponse.SC_BAD_REQUEST); //$NON-NLS-1$
            } else {
                publicRepresentation.presentationType = "description"; //$NON-NLS-1$
            }
        } else {
            publicRepresentation.presentationType = presentationType.trim();
        }
        toStorageRepresentations();
    }

    /**
     * Reflects over the public representation's public fields, skipping those without a supported
     * annotation and those marked read-only. If a writable annotated title is set and the storage
     * class declares a public title field, the result is true; a null value, or a field the
     * storage class lacks, does not count. On the id path it returns false.
     */
    public boolean willChangeStorage(Class<?> storageRepresentationClass) throws ProcessAuthoringException {
        // true if a set, writable property of the public representation also exists in the storage representation

        if (publicRepresentation == null)
            return false;

        Field[] fields = publicRepresentation.getClass().getFields();

        try {
            for (Field field : fields) {
                if (publicRepresentation.isSupportedAnnotationPresent(field) && !RepresentationUtil.isReadOnly(field)) {
                    Field storageField = null;
                    try {
                        // getField finds only public fields, inherited ones included; a missing
                        // field just leaves storageField null.
                        storageField = storageRepresentationClass.getField(field.getName());
                    } catch (SecurityException e) {
                        // just ignore
                    } catch (NoSuchFieldException e) {
                        // just ignore
                    }
                    Object value = field.get(publicRepresentation);
                    if (storageField != null && value != null){
                        return true;
                    }
                }
            }
        } catch (IllegalAccessException e) {
            throw new ProcessAuthoringException(e);
        }
        return false;
    }

    public boolean willChangeModel() throws ProcessAuthoringException {
        return willChangeStorage(getModelRepresentationClass());
    }

    public boolean willChangeContent() throws ProcessAuthoringException {
        return willChangeStorage(TextContentRepresentation.class);
    }

    public AbstractAuthoringRepresentation getPublicRepresentation() {
        return publicRepresentation;
    }

    public ModelRepresentation getModelRepresentation() {
        return modelRepresentation;
    }

    /**
     * True when the update touches the model or the content resource, or both.
     */
    public boolean willChangeStorage() throws ProcessAuthoringException {
        if (!willChangeModel() && !willChangeContent()) {
            return false;
        }
        return true;
    }

    /**
     * Changes only the stored default language; content already derived in initialize keeps its
     * isDefault flag.
     */
    public void setDefaultLanguage(String language) {
        defaultLanguage = language;
    }

    /**
     * A null isDefault on the public representation counts as not default.
     */
    public boolean isDefaultContent() {
        if (publicRepresentation.isDefault == null)
            return false;
        else if (publicRepresentation.isDefault) {
            return true;
        }
        return false;
    }

    /**
     * The helper is created once, with the externalizedStrings map and language current at that
     * moment; later reassignment of those fields is not seen by the cached helper.
     */
    public RepresentationLabelHelper getLabelHelper() {
        if (labelHelper == null) {
            labelHelper = new RepresentationLabelHelper(externalizedStrings, language);
        }
        return labelHelper;
    }

    /**
     * Overridable base URL under which the id constructor resolves the model's resource id.
     */
    protected String getStorageAreaURL(){
        return jfsClient.getPracticeElementStorageURL();
    }

    /**
     * Releases the lookup maps and the label helper. Afterwards isRichTextField returns false, and
     * code that reads externalizedStrings gets null.
     */
    public void dispose() {
        if (externalizedStrings != null) {
            externalizedStrings.clear();
            externalizedStrings = null;
        }

        if (languageToUrlMap != null) {
            languageToUrlMap.clear();
            languageToUrlMap = null;
        }

        if (fieldNameToFieldTypeMap != null) {
            fieldNameToFieldTypeMap.clear();
            fieldNameToFieldTypeMap = null;
        }

        if (labelHelper != null) {
            labelHelper.dispose();
            labelHelper = null;
        }

    }

    public Map<String,String> getFieldNameToFieldTypeMap() {
        return fieldNameToFieldTypeMap;
    }

    public Map<String, String> getExternalizedStrings() {
        return externalizedStrings;
    }

    /**
     * Renders the description presentation, the only type generatePublicRepresentation accepts.
     */
    public String toXML() throws ProcessAuthoringException {
        return toXML("description"); //$NON-NLS-1$
    }

    public String getDocumentRootTag() {
        return "PracticeElement"; //$NON-NLS-1$
    }

    /**
     * Builds externalizedStrings from the content's NLS entries once. A non-null map, including
     * the empty one made by initialize, is kept as it is, and a duplicate identifier keeps the
     * last entry's text.
     */
    protected void loadExternalizedStrings() {
        if (externalizedStrings != null)
            return;
        externalizedStrings = new HashMap<String, String>();
        if (contentRepresentation != null && contentRepresentation.nls != null && contentRepresentation.nls.entries != null) {
            for (EntryRepresentation entry : contentRepresentation.nls.entries) {
                externalizedStrings.put(entry.identifier, entry.description);
            }
        }
    }

    /**
     * Indexes the content's localized field values by identifier once; later calls do nothing.
     */
    protected void loadExternalizedFields() {
        if (contentFieldIdToValueMap != null)
            return;
        contentFieldIdToValueMap = new HashMap<String, String>();
        if (contentRepresentation != null && contentRepresentation.fields != null && contentRepresentation.fields.fields != null) {
            for (FieldStorageRepresentation field : contentRepresentation.fields.fields) {
                contentFieldIdToValueMap.put(field.identifier, field.description);
            }
        }
    }

    /**
     * Indexes the model's non-localized field values by identifier once; createFieldRepresentation
     * treats any field found here as not localized.
     */
    protected void loadModelFields() {
        if (modelFieldIdToValueMap != null)
            return;
        modelFieldIdToValueMap = new HashMap<String, String>();
        if (modelRepresentation != null && modelRepresentation.fields != null && modelRepresentation.fields.fields != null) {
            for (FieldStorageRepresentation field : modelRepresentation.fields.fields) {
                modelFieldIdToValueMap.put(field.identifier, field.description);
            }
        }
    }

    /**
     * Copies the common data into an outgoing representation. about is the front-side URL, a slash
     * and the id, or empty on the document path where resourceId is null. Both storage
     * representations must be set.
     */
    protected void setBasicInformation(AbstractAuthoringRepresentation representation) {
        representation.about = (resourceId != null) ? getFrontSideURL() + '/' + resourceId : ""; //$NON-NLS-1$
        representation.lang = language;
        representation.languages = languages;
        representation.title = contentRepresentation.title;
        representation.description = contentRepresentation.description;
        representation.lockedBy = modelRepresentation.lockedBy;
        representation.archived = modelRepresentation.archived;
    }

    /**
     * Points the attachments reference at the element's front-side URL plus /attachments, for
     * example base/abc/attachments for id abc, and creates the reference when it is absent. Only
     * the structure and description forms of a practice get one; other types are left alone.
     */
    protected void setAttachmentsUrl(AbstractAuthoringRepresentation representation) {
        String resourceUrl = (resourceId != null) ? getFrontSideURL() + '/' + resourceId : ""; //$NON-NLS-1$
        if (representation instanceof PracticeStructureRepresentation) {
            PracticeStructureRepresentation practiceRepresentation = (PracticeStructureRepresentation) representation;
            if (practiceRepresentation.attachmentsUrl == null) {
                practiceRepresentation.attachmentsUrl = new AttachmentsReferenceRepresentation();
            }
            practiceRepresentation.attachmentsUrl.resource = resourceUrl + "/attachments"; //$NON-NLS-1$
        } else if (representation instanceof PracticeDescriptionRepresentation) {
            PracticeDescriptionRepresentation practiceRepresentation = (PracticeDescriptionRepresentation) representation;
            if (practiceRepresentation.attachments == null) {
                practiceRepresentation.attachments = new AttachmentsReferenceRepresentation();
            }
            practiceRepresentation.attachments.resource = resourceUrl + "/attachments"; //$NON-NLS-1$
        }
    }

    /**
     * Rebuilds the public description from storage. It sets the basic data and, for practice
     * descriptions, the attachments link, then builds one section per stored section with labels
     * resolved through the NLS strings and field values taken from the model or the content.
     * Labels whose key has no string are resolved together by setDefaultLabels, and the owner and
     * sharing flag are added last.
     */
    protected AbstractAuthoringRepresentation generatePublicRepresentation(String presentationType)
            throws ProcessAuthoringException {
        if (presentationType == null)
            presentationType = "description"; //$NON-NLS-1$
        // Only the description presentation is supported here; any other type fails with
        // ProcessAuthoringException.
        if (!"description".equals(presentationType)) //$NON-NLS-1$
            throw new ProcessAuthoringException(NLS.bind(Messages.getClientString("PracticeElement.2"), presentationType)); //$NON-NLS-1$

        DescriptionRepresentation representation = (DescriptionRepresentation) newPublicRepresentation(presentationType);
        setBasicInformation(representation);
        if (representation instanceof PracticeDescriptionRepresentation) {
            setAttachmentsUrl(representation);
        }

        // Without a stored description view, the result carries no presentation at all.
        DescriptionViewModelRepresentation presentation = (DescriptionViewModelRepresentation) RepresentationUtil.findPresentation(modelRepresentation, DescriptionViewModelRepresentation.class);
        if (presentation != null) {
            representation.presentation = new DescriptionViewRepresentation();

            if (presentation.sections != null && presentation.sections.length > 0) {
                Map<LabelRepresentation, String> newLabelRepresentationToFirstLanguageMap = new HashMap<LabelRepresentation, String>();
                int len = presentation.sections.length;
                representation.presentation.sections = new SectionRepresentation[len];
                // These loads must run before createFieldRepresentation, which reads all three
                // maps.
                loadExternalizedStrings();
                loadExternalizedFields();
                loadModelFields();
                for (int i = 0; i < len; ++i) {
                    SectionModelRepresentation sectionModel = presentation.sections[i];
                    SectionRepresentation section = new SectionRepresentation();
                    representation.presentation.sections[i] = section;
                    section.label = sectionModel.label;
                    String sectionLabelKey = sectionModel.label;
                    // A null key gives an empty label and is not queued. A key with no string
                    // keeps the key as a provisional label and is queued with the section's first
                    // language, or with the default language when none is stored.
                    String sectionLabel = (sectionLabelKey != null) ? externalizedStrings.get(sectionLabelKey) : ""; //$NON-NLS-1$
                    if (sectionLabel == null) {
                        section.label = sectionLabelKey;
                        if (!com.ibm.team.process.internal.authoring.common.utils.StringUtils.isEmpty(sectionModel.firstLanguage)) {
                            newLabelRepresentationToFirstLanguageMap.put(section, sectionModel.firstLanguage);
                        } else {
                            newLabelRepresentationToFirstLanguageMap.put(section, this.defaultLanguage);
                        }
                    } else {
                        section.label = sectionLabel;
                    }
                    section.id = sectionModel.id;
                    if (sectionModel.fields != null) {
                        section.fields = new FieldRepresentation[sectionModel.fields.length];
                        for (int j = 0, max = sectionModel.fields.length; j < max; j++) {
                            FieldModelRepresentation fieldModel = sectionModel.fields[j];
                            FieldRepresentation field = createFieldRepresentation(fieldModel, newLabelRepresentationToFirstLanguageMap);
                            section.fields[j] = field;
                        }
                    }
                }
                // Resolution runs only after all sections and fields are built, so one
                // string-resource query covers every queued label.
                if (!newLabelRepresentationToFirstLanguageMap.isEmpty()) {
                    setDefaultLabels(newLabelRepresentationToFirstLanguageMap);
                }
            }
        }

        addToRepresentation(representation);

        return representation;
    }

    /**
     * Serializes the generated public form for the client, wrapping serialization errors as
     * ProcessAuthoringException.
     */
    public String toXML(String presentationType) throws ProcessAuthoringException {
        AbstractAuthoringRepresentation representation = generatePublicRepresentation(presentationType);
        // drop a blank description for requests from older client versions
        if (representation.description != null && representation.description.trim().length() == 0 && jfsClient.getRequest() != null) {
            String version = ((ProcessAuthoringJfsClient) jfsClient).getAppVersion(jfsClient.getRequest());
            String requestVersion = jfsClient.getRequest().getHeader("X-com-ibm-team-configuration-versions"); //$NON-NLS-1$
            // The description is dropped when the app version is one release older, or when the
            // request lacks the configuration-versions header while a non-empty app version is
            // known.
            if (MigrationHelper.isOneVersionOlder(version) || (requestVersion == null && version != null && version.length() > 0)) {
                representation.description = null;
            }
        }
        try {
            return representation.toXmlString();
        } catch (TeamRepositoryException e) {
            throw new ProcessAuthoringException(e.getMessage(), e);
        }
    }

    /**
     * Derives a fresh model and text content from the public representation, replacing any earlier
     * ones. Owner URLs are converted to storage URIs. For the description type, each field's value
     * goes to the content when it is localized and to the model otherwise, and the field name to
     * type map is filled along the way for isRichTextField.
     */
    protected void toStorageRepresentations() throws ProcessAuthoringException {
        modelRepresentation = createModelRepresentation();
        contentRepresentation = new TextContentRepresentation();
        if (publicRepresentation.owner != null) {
            modelRepresentation.owner = new OwnerRepresentation();
            if (publicRepresentation.owner.resource != null) {
                modelRepresentation.owner.resource = jfsClient.getURIConverter().toStorageURI(publicRepresentation.owner.resource);
            }
        }

        modelRepresentation.lockedBy = publicRepresentation.lockedBy;
        // A non-empty archived value is copied into the model only for practice element
        // descriptions, but the archive hook runs for every type. Any text other than true,
        // ignoring case, parses as false.
        if (publicRepresentation.archived != null && !publicRepresentation.archived.isEmpty()) {
            if (publicRepresentation instanceof PracticeElementDescriptionRepresentation) {
                modelRepresentation.archived = publicRepresentation.archived;
            }
            boolean isArchived = Boolean.parseBoolean(publicRepresentation.archived);
            collectResourcesToBeArchivedOrRestored(isArchived);
        }
        contentRepresentation.title = publicRepresentation.title;
        contentRepresentation.description = publicRepresentation.description;
        contentRepresentation.language = publicRepresentation.lang;
        contentRepresentation.isDefault = contentRepresentation.language.equals(defaultLanguage);
        String presentationType = publicRepresentation.presentationType.trim();
        publicRepresentation.presentationType = presentationType;
        if (presentationType.equals("description")) { //$NON-NLS-1$
            DescriptionRepresentation publicDescRepresentation = (DescriptionRepresentation) publicRepresentation;
            if (publicDescRepresentation.presentation != null) {
                // The model holds exactly one presentation, the description view built here.
                modelRepresentation.presentations = new PresentationsModelRepresentation();
                DescriptionViewModelRepresentation modelDescriptoinView = new DescriptionViewModelRepresentation();
                modelRepresentation.presentations.presentations = new Object[] {
                    modelDescriptoinView
                };
                if (publicDescRepresentation.presentation.sections != null) {
                    List<FieldStorageRepresentation> modelFields = new ArrayList<FieldStorageRepresentation>();
                    List<FieldStorageRepresentation> contentFields = new ArrayList<FieldStorageRepresentation>();
                    modelDescriptoinView.sections = new SectionModelRepresentation[publicDescRepresentation.presentation.sections.length];
                    RepresentationLabelHelper labelHelper = getLabelHelper();
                    for (int i = 0, len = publicDescRepresentation.presentation.sections.length; i < len; i++) {
                        SectionRepresentation section = publicDescRepresentation.presentation.sections[i];
                        SectionModelRepresentation sectionModel = new SectionModelRepresentation();
                        // copyLabel moves each section and field label into the storage form
                        // through the cached helper.
                        labelHelper.copyLabel(section, sectionModel);
                        modelDescriptoinView.sections[i] = sectionModel;
                        if (section.fields != null) {
                            sectionModel.fields = new FieldModelRepresentation[section.fields.length];
                            for (int j = 0, size = section.fields.length; j < size; j++) {
                                FieldRepresentation field = section.fields[j];
                                FieldModelRepresentation fieldModel = new FieldModelRepresentation();

                                labelHelper.copyLabel(field, fieldModel);
                                fieldModel.name = field.name;
                                fieldModel.type = field.type;

                                sectionModel.fields[j] = fieldModel;

                                // A repeated field name keeps the type of the last field with that
                                // name.
                                fieldNameToFieldTypeMap.put(fieldModel.name, fieldModel.type);
                                FieldStorageRepresentation fieldStorage = new FieldStorageRepresentation();
                                fieldStorage.identifier = field.name;
                                fieldStorage.description = field.text;
                                // For example, a localized summary field lands in the content's
                                // fields and a non-localized one in the model's; on reload,
                                // createFieldRepresentation reverses the split by checking the
                                // model's map.
                                if (field.localized) {
                                    contentFields.add(fieldStorage);
                                } else {
                                    modelFields.add(fieldStorage);
                                }
                            }
                        }
                    }

                    // Both field containers are created whenever sections exist, but each array
                    // stays null when no field of that kind was seen.
                    modelRepresentation.fields = new FieldsRepresentation();
                    if (!modelFields.isEmpty()) {
                        modelRepresentation.fields.fields = modelFields.toArray(new FieldStorageRepresentation[modelFields.size()]);
                    }

                    contentRepresentation.fields = new FieldsRepresentation();
                    if (!contentFields.isEmpty()) {
                        contentRepresentation.fields.fields = contentFields.toArray(new FieldStorageRepresentation[contentFields.size()]);
                    }

                    // NLS entries are rebuilt from externalizedStrings in the map's iteration
                    // order; an empty map leaves the entries null.
                    contentRepresentation.nls = new NlsRepresentation();
                    if (!externalizedStrings.isEmpty()) {
                        EntryRepresentation[] entries = new EntryRepresentation[externalizedStrings.size()];
                        contentRepresentation.nls.entries = entries;
                        int i = 0;
                        for (Map.Entry<String, String> entry : externalizedStrings.entrySet()) {
                            EntryRepresentation entryRepresentation = new EntryRepresentation();
                            entryRepresentation.identifier = entry.getKey();
                            entryRepresentation.description = entry.getValue();
                            entries[i++] = entryRepresentation;
                        }
                    }
                }
            }
        }
    }

    /**
     * Hook called with the parsed archived flag; it does nothing in this class.
     */
    protected void collectResourcesToBeArchivedOrRestored(Boolean archived) {
    }

    /**
     * Resolves provisional labels, whose label still holds its key, against the string resources
     * of their first language. URLs go into a set so each text content is queried once. Once any
     * URL is found, every queued label becomes the looked-up text, or an empty string when its
     * language has no URL, no properties came back or the key is missing. When no language maps to
     * a URL, all labels keep their keys.
     */
    protected void setDefaultLabels(Map<LabelRepresentation, String> newLabelRepresentationToFirstLanguageMap) throws ProcessAuthoringException {
        Collection<String> textContentResourceURLs = new HashSet<String>();
        for (Map.Entry<LabelRepresentation, String> entry : newLabelRepresentationToFirstLanguageMap.entrySet()) {
            String lang = entry.getValue();
            String url = languageToUrlMap.get(lang);
            if (url != null) {
                textContentResourceURLs.add(url);
            }
        }
        if (!textContentResourceURLs.isEmpty()) {
            Map<String, Properties> stringResources = QueryHelper.getStringResources(textContentResourceURLs, jfsClient);
            for (Map.Entry<LabelRepresentation, String> entry : newLabelRepresentationToFirstLanguageMap.entrySet()) {
                String lang = entry.getValue();
                String url = languageToUrlMap.get(lang);
                Properties props = stringResources.get(url);
                LabelRepresentation labelRepresentation = entry.getKey();
                if (props != null) {
                    String labelKey = labelRepresentation.label;
                    String label = props.getProperty(labelKey);
                    if (label != null) {
                        labelRepresentation.label = label;
                    } else {
                        labelRepresentation.label = ""; //$NON-NLS-1$
                    }
                } else {
                    labelRepresentation.label = ""; //$NON-NLS-1$
                }
            }
        }
    }

    /**
     * DOM form of the same resolution for elements that carry first-lang and label attributes. On
     * a hit the label attribute is replaced and first-lang is removed; unlike the map form, a miss
     * leaves the element unchanged, first-lang included.
     */
    protected void setDefaultLabels(Collection<Element> newElements) throws ProcessAuthoringException {

        Collection<String> textContentResourceURLs = new HashSet<String>();
        for (Element element : newElements) {

            String lang = element.getAttribute("first-lang"); //$NON-NLS-1$
            String url = languageToUrlMap.get(lang);
            if (url != null) {
                textContentResourceURLs.add(url);
            }
        }
        if (!textContentResourceURLs.isEmpty()) {
            Map<String, Properties> stringResources = QueryHelper.getStringResources(textContentResourceURLs, jfsClient);
            for (Element e : newElements) {
                String lang = e.getAttribute("first-lang"); //$NON-NLS-1$
                String url = languageToUrlMap.get(lang);
                Properties props = stringResources.get(url);
                if (props != null) {
                    String labelKey = e.getAttribute("label"); //$NON-NLS-1$
                    String label = props.getProperty(labelKey);
                    if (label != null) {
                        e.setAttribute("label", label); //$NON-NLS-1$
                        e.removeAttribute("first-lang"); //$NON-NLS-1$
                    }
                }
            }
        }
    }

    /**
     * Builds one outgoing field and infers its locality from storage. A name present in the
     * model's field map is not localized and takes the model value; any other name is localized
     * and takes the content value, or empty text when neither map has it. Example: model {note=x}
     * and content {summary=y} give note as x and not localized, summary as y and localized, and an
     * unknown name as empty and localized.
     */
    private FieldRepresentation createFieldRepresentation(FieldModelRepresentation fieldModel, Map<LabelRepresentation,String> newLabelRepresentationToFirstLanguageMap)
    throws ProcessAuthoringException {

        String fieldName = fieldModel.name;

        String labelKey = fieldModel.label;

        String fieldText = ""; //$NON-NLS-1$
        String prop = fieldName;
        boolean localized = !modelFieldIdToValueMap.containsKey(prop);
        Object value = localized ? (String) contentFieldIdToValueMap.get(prop) : (String) modelFieldIdToValueMap.get(prop);
        if (value instanceof String) {
            fieldText = (String) value;
        }

        FieldRepresentation field = new FieldRepresentation();
        field.name =fieldName;
        String fieldType = fieldModel.type;
        field.type = fieldType;
        // Same label rule as for sections: a missing string keeps the key and queues the field for
        // setDefaultLabels.
        String label = this.externalizedStrings.get(labelKey);
        if (label == null) {
            field.label = labelKey;
            String firstLang = fieldModel.firstLanguage;
            if (!StringUtils.isEmpty(firstLang)) {
                newLabelRepresentationToFirstLanguageMap.put(field, firstLang);
            } else {
                newLabelRepresentationToFirstLanguageMap.put(field, this.defaultLanguage);
            }
        } else {
            field.label = label;
        }
        String id = fieldModel.id;
        field.localized = localized;
        field.id = id;

        // Rich-text values are converted with convertJpiToUri for the client; toRDFXMLResources
        // applies convertUriToJpi on save.
        if ("rich-text".equals(fieldType)) { //$NON-NLS-1$
            try {
                fieldText = TextHelper.convertJpiToUri(fieldText, jfsClient.getURIConverter());
            } catch (ProcessAuthoringException e) {
                throw new ProcessAuthoringException(e);
            }
        }

        field.text = fieldText;
        return field;
    }

    /**
     * Adds the owner converted to a front-side URI, and copies the shared flag when both forms
     * implement ISharable.
     */
    protected void addToRepresentation(AbstractAuthoringRepresentation representation) throws ProcessAuthoringException {
        if (modelRepresentation.owner != null) {
            representation.owner = new OwnerRepresentation();
            if (modelRepresentation.owner.resource != null) {
                representation.owner.resource = jfsClient.getURIConverter().toFrontSideURI(modelRepresentation.owner.resource);
            }
        }
        if (representation instanceof ISharable && modelRepresentation instanceof ISharable) {
            ((ISharable) representation).setShared( ((ISharable)modelRepresentation).getShared());
        }
    }

    public JSONObject toJSON() {
        return toJSON("description"); //$NON-NLS-1$
    }

    public JSONObject toJSON(String presentationType) {
        return null;
    }

    public String getContentXML() {
        return null;
    }

    /**
     * Converts a front-side URL to a storage URI only for the practice, element and owner tags;
     * any other tag's URL is returned unchanged.
     */
    public static String toStorageURL(String tagName, String frontSideURL,
            AbstractProcessAuthoringJfsClient jfsClient) {
        if ("practice".equals(tagName) || "element".equals(tagName) || "owner".equals(tagName)) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            return jfsClient.getURIConverter().toStorageURI(frontSideURL);
        }

        return frontSideURL;
    }

    /**
     * Produces the two RDF/XML resources to create, each at a fresh URI made of a storage area and
     * a generated UUID. The model gets the current storage version and a single reference to the
     * new content. The content gets the model as owner unless one is already set, and rich-text
     * field values in both are converted back with convertUriToJpi. Any failure is wrapped as
     * ProcessAuthoringException.
     */
    public List<RDFXMLResource> toRDFXMLResources() throws ProcessAuthoringException {

        try {

            // Without a client, URIs are built on a ${storage-service-url} template prefix instead
            // of the client's storage areas.
            String storageAreaURL = (jfsClient != null) ? getStorageAreaURL() : "${storage-service-url}/com.ibm.team.process.practice.elements"; //$NON-NLS-1$

            String modelURI = storageAreaURL + '/' + EcoreUtil.generateUUID();
            if (contentRepresentation.owner == null) {
                contentRepresentation.owner = new OwnerRepresentation();
                contentRepresentation.owner.resource = modelURI;
            }

            storageAreaURL = (jfsClient != null) ?  jfsClient.getTextContentStorageURL() : "${storage-service-url}/com.ibm.team.process.textcontents"; //$NON-NLS-1$

            String contentURI = storageAreaURL + '/' + EcoreUtil.generateUUID();

            modelRepresentation.about = modelURI;
            // stamp with the current storage format version
            modelRepresentation.version = IMigrator.INSTANCE.getTargetVersion();
            // Only fields typed rich-text in the public description are converted, and every field
            // there needs a non-null type.
            List<String> richTextFieldNames = new ArrayList<String>();
            if (publicRepresentation.presentationType.equals("description")) { //$NON-NLS-1$
                DescriptionRepresentation publicDescRepresentation = (DescriptionRepresentation) publicRepresentation;
                if (publicDescRepresentation.presentation != null && publicDescRepresentation.presentation.sections != null) {
                    for ( SectionRepresentation section : publicDescRepresentation.presentation.sections) {
                        if(section.fields != null){
                            for (FieldRepresentation fr : section.fields) {
                                if (fr.type.equals("rich-text")) { //$NON-NLS-1$
                                    richTextFieldNames.add(fr.name);
                                }
                            }
                        }
                    }
                }
            }
            if ((richTextFieldNames.size() > 0) && (modelRepresentation.fields != null) &&  (modelRepresentation.fields.fields != null)) {
                for( FieldStorageRepresentation fsr : modelRepresentation.fields.fields) {
                    if (richTextFieldNames.contains(fsr.identifier)) {
                        fsr.description = TextHelper.convertUriToJpi(fsr.description, jfsClient.getURIConverter());
                    }
                }
            }

            // Any language references read earlier are replaced by this single one, which carries
            // the content's language and default flag.
            modelRepresentation.textContents = new TextContentReferenceRepresentation[1];
            modelRepresentation.textContents[0] = new TextContentReferenceRepresentation();
            modelRepresentation.textContents[0].isDefault = contentRepresentation.isDefault;
            modelRepresentation.textContents[0].lang = contentRepresentation.language;
            modelRepresentation.textContents[0].resource = contentURI;

            ArrayList<RDFXMLResource> resources = new ArrayList<RDFXMLResource>();
            // The returned list is ordered with the model first and the content second.
            resources.add(new RDFXMLResource(modelURI, modelRepresentation.toXmlString()));

            contentRepresentation.about = contentURI;
            // stamp with the current storage format version
            contentRepresentation.version = IMigrator.INSTANCE.getTargetVersion();
            if ((richTextFieldNames.size() > 0) && (contentRepresentation.fields != null) && (contentRepresentation.fields.fields != null)) {
                for( FieldStorageRepresentation fsr : contentRepresentation.fields.fields) {
                    if (richTextFieldNames.contains(fsr.identifier)) {
                        fsr.description = TextHelper.convertUriToJpi(fsr.description, jfsClient.getURIConverter());
                    }
                }
            }
            resources.add(new RDFXMLResource(contentURI, contentRepresentation.toXmlString()));
            return resources;
        } catch (Exception e) {
            throw new ProcessAuthoringException(e);
        }

    }


    /**
     * True only for a name that toStorageRepresentations recorded with type rich-text; false for
     * unknown names and after dispose.
     */
    public boolean isRichTextField(String fieldName) {
        if (fieldNameToFieldTypeMap != null && !fieldNameToFieldTypeMap.isEmpty()) {
            String fieldType = fieldNameToFieldTypeMap.get(fieldName);
            if (fieldType != null && fieldType.equals("rich-text")) { //$NON-NLS-1$
                return true;
            }
        }

        return false;
    }

    /**
     * Builds a field element marked rdf:parseType Resource, holding dc:identifier and
     * dc:description children; a null id or value gives an empty child.
     */
    public static Element createFieldElement(Document doc, String fieldId, String fieldValue) {
        Element newFieldElement = doc.createElement("field"); //$NON-NLS-1$
        newFieldElement.setAttributeNS("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "rdf:parseType", "Resource"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        createIDAndDescriptionElements(doc, fieldId, fieldValue, newFieldElement);
        return newFieldElement;
    }


    /**
     * Builds an NLS entry element with the same shape as createFieldElement.
     */
    public static Element createEntryElement(Document doc, String entryId, String entryValue) {
        Element ent = doc.createElement("entry"); //$NON-NLS-1$
        ent.setAttributeNS("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "rdf:parseType", "Resource"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        createIDAndDescriptionElements(doc, entryId, entryValue, ent);
        return ent;
    }

    /**
     * Both children are always appended, identifier first and description second, even when empty.
     */
    private static void createIDAndDescriptionElements(Document doc, String entryId, String entryValue, Element ent) {
        Element newEntryIdElement = doc.createElement("dc:identifier"); //$NON-NLS-1$
        if (entryId != null)
            newEntryIdElement.setTextContent(entryId);
        ent.appendChild(newEntryIdElement);

        Element newEntryTextElement = doc.createElement("dc:description"); //$NON-NLS-1$
        if (entryValue != null)
            newEntryTextElement.setTextContent(entryValue);
        ent.appendChild(newEntryTextElement);
    }

    /**
     * Appends an nls element to the document root, with one entry per externalized string in map
     * order; externalizedStrings must be set.
     */
    public void addNLS(Document doc) {
        Element element = doc.createElement("nls"); //$NON-NLS-1$
        element.setAttributeNS("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "rdf:parseType", "Resource"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        doc.getDocumentElement().appendChild(element);
        for(Map.Entry<?, ?> entry : externalizedStrings.entrySet()) {
            Element ent = createEntryElement(doc , (String) entry.getKey(), (String) entry.getValue() );
            element.appendChild(ent);
        }
    }

    /**
     * Shared namespace context, taken from NamespaceContextHelper.
     */
    public static final NamespaceContext namespaceContext = NamespaceContextHelper.namespaceContext;

    /**
     * True when str begins with any of the prefixes; an empty collection gives false.
     */
    private static boolean startsWith(String str, Collection<String> prefixes) {
        for (String prefix : prefixes) {
            if (str.startsWith(prefix))
                return true;
        }
        return false;
    }

    /**
     * Merges externalizedStrings into the content's NLS entries in place. Existing entries with a
     * matching key get the new text, and unknown keys become new entries appended at the end.
     * Existing entries whose key starts with a label tag of the given presentation types and is
     * absent from the map are dropped as stale labels; other existing entries are kept untouched.
     * A null map changes nothing.
     */
    public static void updateNLS(TextContentRepresentation contentRepresentation, Map<String, String> externalizedStrings, Collection<String> presentationTypes) {
        if (externalizedStrings != null) {
            Map<String, EntryRepresentation> keyToEntryMap;
            if (contentRepresentation.nls == null) {
                contentRepresentation.nls = new NlsRepresentation();
                // emptyMap is immutable, but the removal and copy steps below run only for a
                // non-empty map, so it is never modified.
                keyToEntryMap = Collections.emptyMap();
            } else if (contentRepresentation.nls.entries != null) {
                keyToEntryMap = new HashMap<String, EntryRepresentation>();
                for (EntryRepresentation entry : contentRepresentation.nls.entries) {
                    keyToEntryMap.put(entry.identifier, entry);
                }
            } else {
                keyToEntryMap = Collections.emptyMap();
            }
            List<EntryRepresentation> newEntries = new ArrayList<EntryRepresentation>();

            for (Map.Entry<String, String> entry : externalizedStrings.entrySet()) {
                EntryRepresentation ent = keyToEntryMap.get(entry.getKey());
                if (ent == null) {
                    ent = new EntryRepresentation();
                    ent.identifier = entry.getKey();
                    newEntries.add(ent);
                }
                ent.description = entry.getValue();
            }
            // Example: entries section1=A, misc=M and field2=B, with strings {section1=A2,
            // section3=C} and type description, update section1 to A2, keep misc, drop field2 and
            // append section3, giving section1, misc, section3.
            if (!keyToEntryMap.isEmpty()) {
                Set<String> tagsWithLabel = new HashSet<String>();
                for (String presentationType : presentationTypes) {
                    Set<String> tags = presentationTypeToTagsWithLabelMap.get(presentationType);
                    if (tags != null) {
                        tagsWithLabel.addAll(tags);
                    }
                }
                for (Iterator<Map.Entry<String, EntryRepresentation>> iter = keyToEntryMap.entrySet().iterator(); iter.hasNext();) {
                    Map.Entry<String, EntryRepresentation> entry = iter.next();
                    String key = entry.getKey();
                    if (startsWith(key, tagsWithLabel) && !externalizedStrings.containsKey(key)) {
                        iter.remove();
                    }
                }
            }

            // Surviving old entries keep their original order, followed by the new entries in map
            // iteration order.
            EntryRepresentation[] newArray = new EntryRepresentation[keyToEntryMap.size() + newEntries.size()];
            int index = 0;
            if (!keyToEntryMap.isEmpty()) {
                for (EntryRepresentation entry : contentRepresentation.nls.entries) {
                    EntryRepresentation oldEntry = keyToEntryMap.get(entry.identifier);
                    if (oldEntry != null) {
                        newArray[index++] = oldEntry;
                    }
                }
            }
            for (EntryRepresentation entry : newEntries) {
                newArray[index++] = entry;
            }
            contentRepresentation.nls.entries = newArray;
        }
    }

    /**
     * Looks up titles in the current language first and fetches the rest with no language. URIs
     * that already have a title are removed from the caller's collection, so the collection must
     * support iterator removal and is changed on return. Example: three URIs with two titles found
     * in de leave only the third in the collection for the second query.
     */
    protected Map<String, String> getUriToTitleMap(Collection<String> uriCollection, String storageAreaURL) throws ProcessAuthoringException {
        Map<String,String> uriToTitleMap = new HashMap<String,String>();
        fetchTitles(uriCollection, storageAreaURL, language, uriToTitleMap);
        // The counts differ when some URI got no title in the first query.
        if (uriCollection.size() != uriToTitleMap.size()) {
            // remove all the uris that have already been found
            if (!uriToTitleMap.isEmpty()) {
                Set<String> uriSet = uriToTitleMap.keySet();
                for (Iterator<String> iter = uriCollection.iterator(); iter.hasNext();) {
                    String uri = iter.next();
                    if (uriSet.contains(uri)) {
                        iter.remove();
                    }
                }
            }
            // find titles for remaining uris
            fetchTitles(uriCollection, storageAreaURL, null, uriToTitleMap);
        }
        return uriToTitleMap;
    }


    private void fetchTitles(Collection<String> uriCollection, String storageAreaURL, String lang, Map<String, String> uriToTitleMap) throws ProcessAuthoringException {
        QueryHelper.fetchTitles(uriCollection, storageAreaURL, lang, uriToTitleMap, jfsClient);
    }

    /**
     * Public ETag covering the loaded model and content together.
     */
    public String getETag() throws ProcessAuthoringException {
        return toETag(fETags, jfsClient);
    }

    /**
     * Maps each stored ETag to its public form and joins the results with single spaces, so model
     * m and content c give public(m) public(c). The list must hold at least one entry; an empty
     * list throws IndexOutOfBoundsException.
     */
    public static String toETag(List<String> eTags, AbstractProcessAuthoringJfsClient jfsClient) throws ProcessAuthoringException {
        StringBuilder sb = new StringBuilder();
        // The loop covers all but the last entry, which is appended afterwards without a trailing
        // space.
        for ( int i=0, max=eTags.size()-1; i < max; i++) {
            String publicETag = jfsClient.getPublicETag(eTags.get(i));
            sb.append(publicETag).append(' ');
        }
        return sb.append(jfsClient.getPublicETag(eTags.get(eTags.size()-1))).toString();
    }


    /**
     * Base URL the client sees for practice elements, used to build the about and attachments
     * links.
     */
    protected String getFrontSideURL() {
        return jfsClient.getPracticeElementFrontSideURL();
    }

    /**
     * Language actually served, which can differ from the one requested on the id path.
     */
    public String getLanguage() {
        return language;
    }

    /**
     * Sets rdf:resource on the root's owner child. When there is no such child, one is created in
     * the same namespace createPublicRepresentation uses for presentation-type.
     */
    public static void setOwnerURL(Document doc, String ownerURL) {
        NodeList children = doc.getDocumentElement().getChildNodes();
        Element ownerElement = XmlUtil.getElement(children, "owner"); //$NON-NLS-1$
        if (ownerElement == null) {
            ownerElement =  doc.createElementNS("http://galbenia.net/xmlns/prod/jazz/jtp/0.6/", "owner"); //$NON-NLS-1$ //$NON-NLS-2$
            doc.getDocumentElement().appendChild(ownerElement);
        }
        ownerElement.setAttributeNS("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "rdf:resource", ownerURL); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Sets the owner on the public form, creating the reference when needed; the model is not
     * touched.
     */
    public void setOwnerPublicURL(String ownerURL){
        OwnerRepresentation owner = publicRepresentation.owner;
        if ( owner == null){
            owner = new OwnerRepresentation();
            publicRepresentation.owner = owner;
        }
        owner.resource = ownerURL;
    }

    /**
     * Sets the owner on the storage model; the URL is stored as given, without URI conversion.
     */
    public void setOwnerStorageURL(String ownerURL){
        OwnerRepresentation owner = modelRepresentation.owner;
        if ( owner == null){
            owner = new OwnerRepresentation();
            modelRepresentation.owner = owner;
        }
        owner.resource = ownerURL;
    }


    /**
     * Null on the document path.
     */
    public String getResourceId() {
        return resourceId;
    }

    /**
     * The later of the model's and the content's Last-Modified on the id path; null on the
     * document path.
     */
    public String getLastModified() {
        return lastModified;
    }

    public AbstractProcessAuthoringJfsClient getJfsClient() {
        return jfsClient;
    }

    /**
     * Prefers the public title and falls back to the stored content's title.
     */
    public String getTitle() {
        return (publicRepresentation != null ? publicRepresentation.title : (contentRepresentation != null ? contentRepresentation.title : null));
    }

    /**
     * Owner URL from the public form when it exists, otherwise from the model. Through the
     * conversions in toStorageRepresentations and addToRepresentation, the public form holds
     * front-side URIs and the model holds storage URIs.
     */
    public String getOwnerUrl() {
        AbstractReferenceRepresentation ref = (publicRepresentation != null ? publicRepresentation.owner : (modelRepresentation != null ? modelRepresentation.owner : null));
        return (ref != null ? ref.resource : null);
    }

    /**
     * Returns the first stored presentation cast to a view model, or null when the model has none.
     */
    public ViewModelRepresentation getModelPresentation() {
        if (modelRepresentation != null &&
                modelRepresentation.presentations != null
                && modelRepresentation.presentations.presentations != null
                && modelRepresentation.presentations.presentations.length > 0) {
            return (ViewModelRepresentation) modelRepresentation.presentations.presentations[0];
        }
        return null;
    }

}
