/*
 * Exports one practice or process description from storage into a temporary directory of XML,
 * properties and attachment files, then zips that directory into the given archive. The public
 * export call works out the resource type and hands off to the practice or process-description
 * path. Each path gathers the storage URLs of every resource it includes and records their
 * front-side URIs in exportedResources, then fetches each model, text content and attachment
 * through the JFS client and writes it to disk. Before writing, storage URLs become a
 * ${storage-service-url} placeholder, and links to exported resources become
 * ${process-authoring-context}. Text content strings are also saved as UTF-8 properties files in
 * an nls folder. URLs must be registered before any text content is processed, because link
 * rewriting checks exportedResources.
 */
package com.ibm.team.process.internal.authoring.service.utils;

import com.ibm.team.process.internal.authoring.common.utils.FileUtil;
import com.ibm.team.process.internal.authoring.common.utils.LicenseException;
import com.ibm.team.process.internal.authoring.common.utils.ProcessAuthoringException;
import com.ibm.team.process.internal.authoring.common.utils.ResourceHelper;
import com.ibm.team.process.internal.authoring.common.utils.ResourceTypes;
import com.ibm.team.process.internal.authoring.common.utils.ServiceException;
import com.ibm.team.process.internal.authoring.common.utils.StringUtils;
import com.ibm.team.process.internal.authoring.common.utils.XMLHelper;
import com.ibm.team.process.internal.authoring.common.utils.XmlUtil;
import com.ibm.team.process.internal.authoring.common.views.AttachmentView;
import com.ibm.team.process.internal.authoring.common.views.PracticeView;
import com.ibm.team.process.internal.authoring.service.representations.storage.PracticeModelReferenceRepresentation;
import com.ibm.team.process.internal.authoring.service.representations.storage.ProcessDescriptionModelRepresentation;
import com.ibm.team.process.internal.authoring.service.representations.storage.TextContentRepresentation;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Instances keep state between calls: exportedResources is added to but never cleared, so an
 * instance reused for a second export still counts the first export's URLs as part of the export.
 */
public class Exporter {

	/**
	 * Fallback used in file names when a resource title or attachment name is missing or blank.
	 */
	private static final String NO_NAME = "NoName"; //$NON-NLS-1$
	/**
	 * getAttachmentOwnerUrl cuts an attachment URL at this segment, so a link to an attachment
	 * counts as exported when its owner is.
	 */
	private static final String ATTACHMENT_SEGMENT = "/attachments/";

    /**
     * All HTTP reads, existence checks, license checks and URI conversions in this class go
     * through this client.
     */
    private AbstractProcessAuthoringJfsClient jfsClient;
    /**
     * When non-null, this id is placed in the temporary directory name and the directory is kept
     * after export; when null, export deletes it.
     */
    private String exportId;
    /**
     * Front-side URIs of the resources in the current export; filled by addExportedResources and
     * read by isPartOfExport while links are rewritten.
     */
    private HashSet<String> exportedResources = new HashSet<String>();

    /**
     * Prefix of every temporary export directory name built in getTempExportDir.
     */
    public static final String EXPORT_PREFIX = "com.ibm.team.process.authoring.export."; //$NON-NLS-1$
    public static final String NLS_FOLDER_NAME = "nls"; //$NON-NLS-1$
    public static final String PROP_FILE_EXT = ".properties"; //$NON-NLS-1$
    /**
     * Properties file suffix for default-language text content; other languages use _MESSAGES_
     * followed by the language code.
     */
    public static final String _MESSAGES = "_messages"; //$NON-NLS-1$
    public static final String _MESSAGES_ = "_messages_"; //$NON-NLS-1$
    public static final String XML_FILE_EXT = ".xml"; //$NON-NLS-1$

    /**
     * Header passed to Properties.store; the embedded newline makes two comment lines, and store
     * puts a '#' in front of each.
     */
    private static final String PROP_FILE_COMMENTS = " NLS_ENCODING=UTF-8\n NLS_MESSAGEFORMAT_NONE";  //$NON-NLS-1$

    public Exporter(AbstractProcessAuthoringJfsClient jfsClient) {
        // A null exportId means export() deletes its temporary directory when it finishes.
        this(null, jfsClient);
    }

    public Exporter(String exportId, AbstractProcessAuthoringJfsClient jfsClient) {
        this.jfsClient = jfsClient;
        this.exportId = exportId;
    }

    public AbstractProcessAuthoringJfsClient getJfsClient() {
        return jfsClient;
    }

    /**
     * Returns the path to directory that is used for temporarily storing export data.
     */
    protected String getTemporaryDirectoryPath() {
        // Protected so subclasses can point exports at another base directory; the default is the
        // JVM temp directory.
        return System.getProperty("java.io.tmpdir"); //$NON-NLS-1$
    }

    private File getTempExportDir() {
        // With exportId "42" the name is EXPORT_PREFIX + "42." + a fresh UUID, and without it
        // EXPORT_PREFIX + UUID, so concurrent exports never share a directory. Only the File
        // object is built here; export() creates the directory with mkdirs.
        String prefix;
        if (exportId != null) {
            prefix = EXPORT_PREFIX + exportId + '.';
        } else {
            prefix = EXPORT_PREFIX;
        }

        return new File(getTemporaryDirectoryPath(), prefix + EcoreUtil.generateUUID());
    }

    private static String getResourceId(String uri) {
    	// Thin delegate so the methods below can call it without the HttpHelper qualifier.
    	return HttpHelper.getResourceId(uri);
    }

    /**
     * Returns process/practice/contribution model with replaced storage url.
     */
    public String prepareModelForExport(String xml) {
        // Each match of the RDF link pattern is checked, and group 2 holds the URI. Only URIs
        // under the storage base URL are rewritten. For other matches appendReplacement is
        // skipped, so the next appendReplacement or appendTail copies them through unchanged.
        IURIConverter converter = jfsClient.getURIConverter();
        
        Matcher matcher = ResourceHelper.PATTERN_RDF_LINK.matcher(xml);
        // Subtracting 1 keeps the base URL's last character. With a base ending in '/', the URI
        // BASE + "a/b" becomes "${storage-service-url}/a/b".
        int pathIndex = converter.getStorageBaseURL().length() - 1;
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
        	String uri = matcher.group(2);       	
            if (uri.startsWith(converter.getStorageBaseURL())) {
                // The backslash escapes '$' for appendReplacement, which would otherwise read
                // "${...}" as a group reference. prepareURI and prepareAttachmentForExport do not
                // use regex replacement and write the placeholder without it.
                uri = "\\${storage-service-url}" + uri.substring(pathIndex); //$NON-NLS-1$
                // The whole match is rebuilt as the text before group 2, then the new URI, then
                // the text after group 2, so the surrounding attribute syntax stays intact.
                StringBuilder replacement = new StringBuilder(xml.substring(matcher.start(), matcher.start(2))).
                                                append(uri).
                                                append(xml.substring(matcher.end(2), matcher.end()));
                matcher.appendReplacement(sb, replacement.toString());
            }
        }
        // Copies everything after the last replaced match, including any later matches that were
        // left alone.
        matcher.appendTail(sb);
        return sb.toString(); 
    }

    /**
     * Tells whether the given front side url belongs to the resources being exported.
     */
    public boolean isPartOfExport(String url) {
        // Exact string comparison against front-side URIs, so a URL differing only in form, such
        // as a relative path, is not found. It returns false until addExportedResources has run.
        return exportedResources.contains(url);
    }

    /**
     * Non-static inner class so prepareText can call the enclosing exporter's isPartOfExport and
     * getAttachmentOwnerUrl. It rewrites links in text content and, when given a Properties map,
     * records the rewritten text per element id.
     */
    private class ExportTextContentProcessor extends AbstractTextContentProcessor {

        public ExportTextContentProcessor(IURIConverter converter, Properties externalizedStrings) {
            super(converter, externalizedStrings);
        }

        @Override
        protected String prepareText(String elementId, String text) throws ProcessAuthoringException {
            // Null or empty text is returned unchanged and nothing is recorded in the properties.
            if (text == null || text.isEmpty()) {
                return text;
            }

            // Both indexes keep the last character of their prefix, so the rewritten link keeps
            // its leading separator.
            final String frontSideBaseUrl = converter.getFrontSideBaseURL();
            final int index1 = frontSideBaseUrl.length() - 1;
            final int index2 = converter.getFrontSideBasePath().length() - 1;

            text = TextHelper.replaceLinks(text, new TextHelper.ILinkConverter() {

                @Override
                public String convert(String href) throws ProcessAuthoringException {
                    String url;
                    try {
                        // The link href is first mapped to a URL by the mapping service; a
                        // repository failure aborts processing as a ProcessAuthoringException.
                        url = converter.getMappingService().jpiToUrl(href);
                    } catch (TeamRepositoryException e) {
                        throw new ProcessAuthoringException(e);
                    }

                    String fullQualifiedUrl = url;
                    int index = -1;
                    // Two link forms are accepted: an absolute URL under the front-side base URL,
                    // or a path under the base path. A path is expanded to a full URL for the
                    // lookup, for example "/ctx/a/b" with base path "/ctx/" gives frontSideBaseUrl
                    // + "a/b".
                    if (url.startsWith(frontSideBaseUrl)) {
                        index = index1;
                    } else if (url.startsWith(converter.getFrontSideBasePath())) {
                        index = index2;

                        fullQualifiedUrl = frontSideBaseUrl + url.substring(index + 1);
                    }

                    // An attachment link counts as exported when the URL before "/attachments/" is
                    // in the export.
                    String ownerUrl = getAttachmentOwnerUrl(fullQualifiedUrl);
                    // Links to resources outside this export keep their original href, so they
                    // still point at the source server.
                    if (!isPartOfExport(fullQualifiedUrl) && !(ownerUrl != null && isPartOfExport(ownerUrl))) {
                        return href;
                    }

                    // A URL in the export set that starts with neither prefix also keeps its
                    // original href.
                    if (index == -1) {
                        return href;
                    }

                    // For example, full URL frontSideBaseUrl + "a/b" becomes
                    // "${process-authoring-context}/a/b".
                    return "${process-authoring-context}" + url.substring(index);
                }
            });

            // The text stored is the rewritten one, so the properties file carries the same
            // placeholders as the XML. Nothing is stored when there is no map, as with
            // createTextContentProcessor, or when the element id is empty.
            if (externalizedStrings != null && !StringUtils.isEmpty(text) && !StringUtils.isEmpty(elementId)) {
                externalizedStrings.setProperty(elementId, text);
            }

            return text;
        }

        @Override
        protected String prepareURI(String uri) throws ProcessAuthoringException {
            // Same storage-URL substitution as prepareModelForExport, written without the regex
            // escape.
            if (uri != null && uri.startsWith(converter.getStorageBaseURL())) {
                return "${storage-service-url}" + uri.substring(converter.getStorageBaseURL().length() - 1); //$NON-NLS-1$
            }

            return uri;
        }

    }

    private String getAttachmentOwnerUrl(String attachmentUrl) {
        // Uses the first occurrence of the segment: "X/attachments/Y" gives "X". Without the
        // segment it returns null, and callers check for null.
        int index = attachmentUrl.indexOf(ATTACHMENT_SEGMENT);
        if (index != -1) {
            return attachmentUrl.substring(0, index);
        }

        return null;
    }

    public AbstractTextContentProcessor createTextContentProcessor(IURIConverter converter) {
        // No Properties map, so this processor rewrites links but records no strings.
        return new ExportTextContentProcessor(converter, null);
    }

    /**
     * Returns text content with replaced storage url.
     */
    public Document prepareTextContentForExport(Document doc, IURIConverter converter, Properties externalizedStrings) throws ProcessAuthoringException {
        // A new processor per call, so each call writes only into its own externalizedStrings map.
        ExportTextContentProcessor textContentProcessor = new ExportTextContentProcessor(converter, externalizedStrings);
        return textContentProcessor.prepareTextContent(doc);     
    }

    public void prepareTextContentForExport(TextContentRepresentation textContent, IURIConverter converter, Properties externalizedStrings) throws ProcessAuthoringException {
        ExportTextContentProcessor textContentProcessor = new ExportTextContentProcessor(converter, externalizedStrings);
        textContentProcessor.prepareTextContent(textContent);
    }

    /**
     * Returns attachment xml with replaced storage url.
     */
    private static AttachmentView prepareAttachmentForExport(Document doc, IURIConverter converter) {
        // The document is changed in place. The returned view holds the owner and content URIs as
        // they were before rewriting, so doExportPractice can still fetch the content from its
        // real storage URL.
        int index = converter.getStorageBaseURL().length() - 1;
        // DOM getAttribute returns an empty string when the attribute is missing, so the prefix
        // check below then simply fails.
        String uri = doc.getDocumentElement().getAttribute("rdf:about"); //$NON-NLS-1$
        if (uri.startsWith(converter.getStorageBaseURL())) {
            uri = "${storage-service-url}" + uri.substring(index); //$NON-NLS-1$
            doc.getDocumentElement().setAttribute("rdf:about", uri); //$NON-NLS-1$
        }
       
        NodeList nodeList = doc.getDocumentElement().getChildNodes();
        int len = nodeList.getLength();

        AttachmentView view = new AttachmentView();
        for (int i = 0; i < len; i++) {
            Node node = nodeList.item(i);
            if (node instanceof Element) {
                Element element = (Element) node;

                boolean isContentUrl = false;
                boolean isOwnerUrl = false;
                
                // Because || short-circuits, isContentUrl is only evaluated when the tag is not
                // "owner", so at most one flag is set per element.
                if ((isOwnerUrl = element.getTagName().equals("owner")) || (isContentUrl = element.getTagName().equals("content"))) { //$NON-NLS-1$ //$NON-NLS-2$
                    // The view receives the URI before it is rewritten below.
                    uri = element.getAttribute("rdf:resource"); //$NON-NLS-1$
                    if (isContentUrl) {
                        view.setContentURI(uri);
                    } else if (isOwnerUrl) {
                        view.setOwnerURI(uri);
                    }

                    if (uri.startsWith(converter.getStorageBaseURL())) {
                        uri = "${storage-service-url}" + uri.substring(index); //$NON-NLS-1$
                        // Set with the RDF namespace so the serialized attribute keeps its rdf:
                        // binding.
                        element.setAttributeNS("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "rdf:resource", uri); //$NON-NLS-1$ //$NON-NLS-2$
                    }
                } else if (element.getTagName().equals("path")) { //$NON-NLS-1$
                	// The path is later used only to pick the file extension for the attachment
                	// content.
                	view.setPath(element.getTextContent().trim());
                }
            }
        }

        return view;
    }

    private boolean exists(String url) throws ProcessAuthoringException {
        try {
            // Any failure from the client, checked or not, is wrapped in
            // ProcessAuthoringException.
            return jfsClient.exists(url);
        } catch (Exception e) {
            throw new ProcessAuthoringException(e);
        }
    }

    /**
     * @return The title of the exported resource
     */
    public String export(String storageResourceUrl, File exportArchive) throws ProcessAuthoringException {
        // The resource type decides which export path runs; see the private export(String, int,
        // File).
        int resourceType = jfsClient.getURIConverter().getResourceTypeFromStorageURL(storageResourceUrl);
        String resourceId = HttpHelper.getResourceId(storageResourceUrl);

        File exportDir = getTempExportDir();

        String title = null;
        try {
            // The directory is created before anything is written into it.
            exportDir.mkdirs();

            // Resource types other than practice and process description write nothing and give a
            // null title, and an archive is still made from the empty directory.
            title = export(resourceId, resourceType, exportDir);

            try {
                // The zip is made only after every file is written, so a failure while writing
                // means no archive is produced.
                FileUtil.createZip(exportDir, exportArchive);
            } catch (IOException e) {
                throw new ProcessAuthoringException(e);
            }
        } finally {
            // Runs on success and failure alike. Errors while deleting are ignored so they do not
            // hide the export result or its exception.
            if (exportId == null) { // if the exportId is not specified, the exporter should clean up the temporary files it uses
                if (exportDir.exists()) {
                    try {
                        FileUtils.deleteDirectory(exportDir);
                    } catch (IOException e) {
                        // simply ignore
                    }
                }
            }
        }

        return title;
    }

    private String export(String resourceId, int resourceType, File exportDir) throws ProcessAuthoringException {
        String title = null;

        // Type codes handled here: 1 is a practice and 3 is a process description.
        switch (resourceType) {
        case 1: // practice
            title = exportPractice(resourceId, exportDir);
            break;
        case 3: // process description
            title = exportProcessDescription(resourceId, exportDir);
            break;
        default:
            break;        
        }

        return title;
    }

    /**
     * Returns the title of the exported process description
     */
    private String exportProcessDescription(String resourceId, File exportDir) throws ProcessAuthoringException {
        // The storage URL is the process description base URL, '/', and the id, matching how
        // exportPractice builds practice URLs.
        final String processDescriptionStorageUrl = jfsClient.getProcessDescriptionStorageURL() + '/' + resourceId;
    	// A library-owned process description needs the readShared license, which is checked
    	// before any content is fetched.
    	final boolean isSharedProcessDescription = QueryHelper.isLibraryOwned(processDescriptionStorageUrl, jfsClient);
    	if (isSharedProcessDescription) {
    		jfsClient.getLicenseHelper().assertLicense("com.ibm.team.processauthoring.readShared"); //$NON-NLS-1$
    	}
    	
        HttpResponse getResponse = jfsClient.getResponse(processDescriptionStorageUrl);
        // Unlike checkResponse, any error status here, including 404, stops the export.
        jfsClient.checkHttpResponse(getResponse);
        String processDescriptionModelXml = jfsClient.getResponseString(getResponse);

        HashSet<String> exportedPracticeIds = new HashSet<String>();
        // all such practices will NOT be exported
        HashSet<String> archivedPracticeIds = new HashSet<String>();
        Map<String, List<String>> exportedPracticeMap = new HashMap<String, List<String>>();
        // The description itself is registered first so that text links pointing to it are
        // rewritten.
        addExportedResources(Collections.singletonList(processDescriptionStorageUrl));

        List<? extends PracticeView> practiceViewList;
        try {
            // Sorts the description's private practices into archived and exported sets by each
            // view's archived flag; a null flag counts as not archived.
            practiceViewList = QueryHelper.getPrivatePractices(processDescriptionStorageUrl, "en", jfsClient, null, -1);
        } catch (ProcessAuthoringException e) {
            throw new ProcessAuthoringException(e);
        }
        for (PracticeView view  : practiceViewList) {
            String practiceId = getResourceId(view.getUri());
            if (view.isArchived() != null && view.isArchived()) {
                archivedPracticeIds.add(practiceId);
            } else {
            	exportedPracticeIds.add(practiceId);
            }
        }

        ProcessDescriptionModelRepresentation processDescriptionModelRepresentation  = new ProcessDescriptionModelRepresentation();
        try {
            processDescriptionModelRepresentation.fromXml(processDescriptionModelXml);
            processDescriptionModelRepresentation.modified = isModified(processDescriptionStorageUrl);

            if (processDescriptionModelRepresentation.practices != null) {
                List<PracticeModelReferenceRepresentation> newPracticeModelReferenceRepresentationList = new ArrayList<PracticeModelReferenceRepresentation>();
                // Filters the model's practice references. Empty or non-existing references are
                // dropped. A practice that is neither a private practice nor archived is kept only
                // if the description is shared or the readShared license check passes. Archived
                // private practices end up in neither list and are dropped.
                for (PracticeModelReferenceRepresentation practiceModelReferenceRepresentation : processDescriptionModelRepresentation.practices) {
                    String practiceUrl = practiceModelReferenceRepresentation.resource;
                    boolean isChecked = false;
                    boolean isGranted = false;
                    // exists makes one client call per reference, so large descriptions cost one
                    // request each here.
                    if (practiceUrl.length() == 0 || !exists(practiceUrl)) {
                        continue;
                    }
                    
                    String practiceId = getResourceId(practiceUrl);
                    if (!exportedPracticeIds.contains(practiceId) && !archivedPracticeIds.contains(practiceId)) {
                    	if (!isSharedProcessDescription) {
                    		if (!isChecked) {
                    			isChecked = true;
                    			// A failed check, whether a LicenseException or another
                    			// ProcessAuthoringException, is caught, and the practice is left
                    			// out instead of failing the whole export.
                    			try {
                    				jfsClient.getLicenseHelper().assertLicense("com.ibm.team.processauthoring.readShared"); //$NON-NLS-1$
                    				exportedPracticeIds.add(practiceId);
                    				isGranted = true;
                    			} catch (ProcessAuthoringException e) {
                    				if (e instanceof LicenseException) {
                    					isGranted = false;
                    				}
                    			}
                    		} else {
                    			if (isGranted) {
                    				exportedPracticeIds.add(practiceId);
                    			}
                    		}
                    	} else {
                    		exportedPracticeIds.add(practiceId);
                    	}
                    }

                    if (exportedPracticeIds.contains(practiceId)) {
                        newPracticeModelReferenceRepresentationList.add(practiceModelReferenceRepresentation);
                    }
                }

                // When no references remain, practices is set to null rather than to an empty
                // array.
                if (newPracticeModelReferenceRepresentationList.size() > 0) {
                    processDescriptionModelRepresentation.practices = newPracticeModelReferenceRepresentationList.toArray(new PracticeModelReferenceRepresentation[newPracticeModelReferenceRepresentationList.size()]);
                } else {
                    processDescriptionModelRepresentation.practices = null;
                }
            }

            processDescriptionModelXml = processDescriptionModelRepresentation.toXmlString();
        } catch (TeamRepositoryException e) {
            throw new ProcessAuthoringException(e);
        }

        // Every practice's URLs are collected and registered before any practice is written. Text
        // content rewriting checks isPartOfExport, so links between practices resolve no matter
        // which practice is written first.
        for (String practiceId : exportedPracticeIds) {
            List<String> uriList = QueryHelper.getAllStorageResourceURLsOfPractice(practiceId, jfsClient, false);
            exportedPracticeMap.put(practiceId, uriList);
            addExportedResources(uriList);
        }

        // HashMap key order is unspecified, but the practices write into separate files, so the
        // order does not change the output.
        for (String practiceId : exportedPracticeMap.keySet()) {
            doExportPractice(practiceId, exportDir, exportedPracticeMap.get(practiceId));
        }

        Map<String, String> uriToTitleMap = new HashMap<String, String>();
        try {
            // Fills uriToTitleMap with the description's title, keyed by its storage URL.
            QueryHelper.fetchTitles(Collections.singletonList(processDescriptionStorageUrl), jfsClient.getProcessDescriptionStorageURL(), null, uriToTitleMap, jfsClient);
        } catch (ProcessAuthoringException e) {
            throw new ProcessAuthoringException(e);
        }

        String title = getTitlePartInFileName(processDescriptionStorageUrl, uriToTitleMap);

        // ProcessDescription.<ProcessTitle>.<UUID>.xml
        String modelFileName = "ProcessDescription." + title + '.' + resourceId;
        File file = new File(exportDir, modelFileName + XML_FILE_EXT);

        // Storage URLs are replaced after the practice filtering, on the final serialized model.
        processDescriptionModelXml = prepareModelForExport(processDescriptionModelXml);
        writeToFile(processDescriptionModelXml, file);

        List<String> textContentURIs = QueryHelper.getAllTextContentResourceURLs(processDescriptionStorageUrl, jfsClient);
        if (!textContentURIs.isEmpty()) {
            File nlsDir = new File(exportDir, NLS_FOLDER_NAME);
            nlsDir.mkdir();

            for (String uri : textContentURIs) {
                getResponse = jfsClient.getResponse(uri);
                int ret = checkResponse(getResponse);
                // A text content that returns 404 or 410 is skipped; other error statuses are
                // thrown by checkResponse.
                if (ret != 0) {
                    // not found
                    // gone
                    continue;
                }

                String contentXml = jfsClient.getResponseString(getResponse);
                TextContentRepresentation textContent  = new TextContentRepresentation();
                try {
                    textContent.fromXml(contentXml);
                } catch (TeamRepositoryException e) {
                    throw new ProcessAuthoringException(e);
                }

                String lang = textContent.language;
                String contentUuid = getResourceId(uri);

                //the process description's nls properties file
                Properties externalizedStrings= new Properties();
                prepareTextContentForExport(textContent, jfsClient.getURIConverter(), externalizedStrings);
                // The modified flag is read for the text content's own URL, not the description's.
                textContent.modified = isModified(uri);
                
                // ProcessDescription.<ProcessTitle>.<UUID>.<locale>.<message bundle UUID>.xml
                file = new File(exportDir, modelFileName + '.' + lang + '.' + contentUuid + XML_FILE_EXT);
                try {
                    contentXml = textContent.toXmlString();
                } catch (TeamRepositoryException e) {
                    throw new ProcessAuthoringException(e);
                }
                writeToFile(contentXml, file);

                // Named from type 3, the description id, and the language unless this is the
                // default content. Default content gives <type>_<id>_messages.properties; German
                // gives <type>_<id>_messages_de.properties.
                file = new File(nlsDir, generatePropertiesFileName(3, resourceId, textContent.isDefault ? null : lang));
                saveProperties(file, externalizedStrings);
            }
        }

        return title;
    }

    private void addExportedResources(List<String> uriList) {
        // Only types 1, 2, 3 and 6 are registered, as front-side URIs so they can be matched
        // against link URLs. Attachment links are handled by the owner check in prepareText
        // instead.
        for (String uri : uriList) {
            int resourceType = jfsClient.getURIConverter().getResourceTypeFromStorageURL(uri);
            switch (resourceType) {
            case 1:
            case 2:
            case 3:
            case 6:
                exportedResources.add(jfsClient.getURIConverter().toFrontSideURI(uri));
                break;
            }
        }
    }

    /**
     * This method will return "NoName" if the given resource title does not exist, or is empty (white spaces excluded)
     */
    private static String getTitlePartInFileName(String uri, Map<String, String> uriToTitleMap) {
        // A missing, null or whitespace-only title becomes "NoName"; otherwise the trimmed title
        // is passed through FileUtil.toFileName. A null uri also gives "NoName", since
        // HashMap.get(null) returns null here.
        String title = uriToTitleMap.get(uri);
        if (title == null || (title = title.trim()).length() == 0) {
            title = NO_NAME;
        } else {
            title = FileUtil.toFileName(title);
        }

        return title;
    }

    private boolean isModified(String uri) throws ProcessAuthoringException {
        return jfsClient.isModified(uri);
    }
    
    private String addModified(String xml, String uri) throws ProcessAuthoringException {
        // Parses the XML, sets or removes the modified element, and serializes it again, so
        // formatting may change from the fetched XML.
        Document doc = XMLHelper.constructDocument(xml);
        xml = XMLHelper.toXML(setModified(doc, isModified(uri)));
        
        return xml;
    }

    private Document setModified(Document doc, boolean modified) { 
        // Looks only among the root's direct children for "modified" in the given namespace. When
        // true, the element is created if absent and set to "true"; when false, an existing
        // element is removed, so false is shown by its absence.
        Element element = XmlUtil.getElement(doc.getDocumentElement().getChildNodes(), "modified", "http://galbenia.net/xmlns/prod/jazz/jtp/0.6/"); //$NON-NLS-1$ //$NON-NLS-2$
        if (modified) {
            if (element == null) {
                element = doc.createElement("modified"); //$NON-NLS-1$
                doc.getDocumentElement().appendChild(element);
            }
            
            element.setTextContent(Boolean.TRUE.toString());
        } else if (element != null) {
            element.getParentNode().removeChild(element);
        }
        
        return doc;
    }

    private String exportPractice(String practiceId, File exportDir) throws ProcessAuthoringException {
        // Builds the practice URL the same way exportProcessDescription builds practice ids, as
        // the practice base URL, '/', and the id.
        String storageUrl = jfsClient.getPracticeStorageURL() + '/' + practiceId;

        // A library-owned practice needs the readShared license before its resources are listed.
        if (QueryHelper.isLibraryOwned(storageUrl, jfsClient)) {
        	jfsClient.getLicenseHelper().assertLicense("com.ibm.team.processauthoring.readShared"); //$NON-NLS-1$
        }
        
    	List<String> uriList = QueryHelper.getAllStorageResourceURLsOfPractice(practiceId, jfsClient, false);
        // The URLs must be registered before doExportPractice so links between this practice's
        // resources are rewritten.
        addExportedResources(uriList);

        return doExportPractice(practiceId, exportDir, uriList);
    }

    private int checkResponse(HttpResponse response) throws ServiceException {
        // Returns 0 on success, or 404 or 410 for a resource that is missing or gone; callers skip
        // a resource on any non-zero result. Every other ServiceException is rethrown.
        try {
            jfsClient.checkHttpResponse(response);
        } catch (ServiceException e) {
            if (e.getStatusCode() == 404 || e.getStatusCode() == 410) {
                return e.getStatusCode();
            }

        	throw e;
        }

        return 0;
    }

    private String doExportPractice(String practiceId, File exportDir, List<String> uriList) throws ProcessAuthoringException {
		// Sorts the practice's URLs by resource type: 0 to 3 are models, 4 is text content, 5 is
		// an attachment and 6 is content; other types are ignored. Then it writes models, text
		// contents with their properties, and attachments into a per-practice folder, and returns
		// the practice title.
		List<String> modelURIs = new ArrayList<String>();
		List<String> textContentURIs = new ArrayList<String>();
		List<String> attachmentURIs = new ArrayList<String>();
        List<String> contentURIs = new ArrayList<String>();
        for (String uri : uriList) {
            int resourceType = jfsClient.getURIConverter().getResourceTypeFromStorageURL(uri);
            switch (resourceType) {
            case 0:
            case 1:
            case 2:
            case 3:
                modelURIs.add(uri);
                break;
            case 4:
                textContentURIs.add(uri);
                break;
            case 5:
                attachmentURIs.add(uri);
                break;
            case 6:
                contentURIs.add(uri);
                break;
            default:
                break;
            }
        }

        Map<String, String> uriToTitleMap = new HashMap<String, String>();
        try {
			// One call fetches titles for every model URL. The map names the model files, the text
			// content files through their owner, and the attachment folder.
			QueryHelper.fetchTitles(modelURIs, null, null, uriToTitleMap, jfsClient);
		} catch (ProcessAuthoringException e1) {
			throw new ProcessAuthoringException(e1);
		}

        for (String uri  : modelURIs) {
            HttpResponse getResponse = jfsClient.getResponse(uri);
            int ret = checkResponse(getResponse);
            if (ret != 0) {
                // not found
                // gone
                continue;
            }

            String modelXml = jfsClient.getResponseString(getResponse);
            // Storage URLs are rewritten first and the modified flag added next. Practice models
            // (type 1) also have archived groups and elements removed, using the full model URL
            // list.
            modelXml = prepareModelForExport(modelXml);
            modelXml = addModified(modelXml, uri);
            
            int resourceType = jfsClient.getURIConverter().getResourceTypeFromStorageURL(uri);
            if (resourceType == 1) {
            	modelXml = ResourceUtil.filterArchivedGroupsAndPracticeElementsFromPractice(modelURIs, modelXml, jfsClient);
            }

            String title = getTitlePartInFileName(uri, uriToTitleMap);
            String resourceTypeStr = ResourceTypes.getResourceTypeString(resourceType);
            String uuid = getResourceId(uri);
            // For example, <type string>.Agile.abc.xml, with the title cleaned by
            // getTitlePartInFileName.
            File file = new File(exportDir, resourceTypeStr + '.' + title + '.' + uuid + XML_FILE_EXT);
            writeToFile(modelXml, file);
        }

        if (!textContentURIs.isEmpty()) {
            File nlsDir = new File(exportDir, NLS_FOLDER_NAME);
            nlsDir.mkdir();

            for (String uri : textContentURIs) {
                HttpResponse getResponse = jfsClient.getResponse(uri);
                int ret = checkResponse(getResponse);
                if (ret != 0) {
                    // not found
                    // gone
                    continue;
                }

                String contentXml = jfsClient.getResponseString(getResponse);
                TextContentRepresentation textContent  = new TextContentRepresentation();
                try {
                    textContent.fromXml(contentXml);
                } catch (TeamRepositoryException e) {
                    throw new ProcessAuthoringException(e);
                }
                String lang = textContent.language;
                // The owner can be null, in which case the title falls back to "NoName".
                String ownerUri = textContent.owner != null ? textContent.owner.resource : null;
                String title = getTitlePartInFileName(ownerUri, uriToTitleMap);
                int resourceType = jfsClient.getURIConverter().getResourceTypeFromStorageURL(ownerUri);
                String resourceTypeStr = ResourceTypes.getResourceTypeString(resourceType);
                String uuid = getResourceId(ownerUri);
                String contentUuid = getResourceId(uri);

                // <ResourceType>.<Title>.<UUID>.<locale>.<nlsContentUUID>.xml
                File file = new File(exportDir, resourceTypeStr + '.' + title + '.' + uuid + '.' + lang + '.' + contentUuid + XML_FILE_EXT );
                Properties externalizedStrings= new Properties();
                // Strings are recorded after link rewriting, so the properties match the written
                // XML.
                prepareTextContentForExport(textContent, jfsClient.getURIConverter(), externalizedStrings);
                textContent.modified = isModified(uri);

                try {
                    contentXml = textContent.toXmlString();
                } catch (TeamRepositoryException e) {
                    throw new ProcessAuthoringException(e);
                }
                writeToFile(contentXml, file);

                // The properties file is named after the owner's type and id, not the text
                // content's own id, so all of an owner's contents share one base name and differ
                // only by language.
                file = new File(nlsDir, generatePropertiesFileName(resourceType, uuid, textContent.isDefault ? null : lang));
                saveProperties(file, externalizedStrings);
            }
        }

        String url = jfsClient.getPracticeStorageURL() + '/' + practiceId;
        // The practice's own URL is built again to look up its title; it becomes "NoName" if that
        // URL was not among the fetched models.
        String title = getTitlePartInFileName(url, uriToTitleMap);
        
        if (!attachmentURIs.isEmpty() || !contentURIs.isEmpty()) {
        	// Practice.<Title>.<ID>
        	File folder = new File(exportDir, "Practice." + title + '.' + practiceId); //$NON-NLS-1$
        	folder.mkdir();

            for (String uri : attachmentURIs) {
            	HttpResponse getResponse = jfsClient.getResponse(uri);
            	int ret = checkResponse(getResponse);
            	if (ret != 0) {
            		continue;
            	}

            	String xml = jfsClient.getResponseString(getResponse);
                Document doc = XMLHelper.constructDocument(xml);
                // The name comes from dc:title, then the namespaced path element, and finally
                // "NoName".
                Element element = XmlUtil.getElement(doc.getDocumentElement().getChildNodes(), "dc:title"); //$NON-NLS-1$
                String name = null;
                
                if (element != null) {
                    name = element.getTextContent().trim();                	
                }

                if (name == null || name.length() == 0) {
                    element = XmlUtil.getElement(doc.getDocumentElement().getChildNodes(), "path", "http://galbenia.net/xmlns/prod/jazz/jtp/0.6/"); //$NON-NLS-1$ //$NON-NLS-2$
                    if (element != null) {
                        name = element.getTextContent().trim();
                    }
                }
                
                if (name == null || name.length() == 0) {
                	name = NO_NAME;
                } else {
                	name = FileUtil.toFileName(name);
                }

                String attachmentId = getResourceId(uri);

                // Attachment.<Title>.<UUID>.xml
                File file = new File(folder, "Attachment." + name + '.' + attachmentId + XML_FILE_EXT); //$NON-NLS-1$

                // Rewrites the storage URLs in doc before it is serialized; the returned view
                // keeps the original content URI for the fetch below.
                AttachmentView view = prepareAttachmentForExport(doc, jfsClient.getURIConverter());
                writeToFile(XMLHelper.toXML(doc), file);

                // "xxx" is the fallback extension. Path "a.pdf" gives "pdf", while "a" or "a."
                // gives "xxx" because a trailing dot yields no extension.
                String ext = "xxx";
                if (view.getPath() != null) {
                	int id = view.getPath().lastIndexOf('.');
                	
                	if (id != -1  && id < view.getPath().length() - 1) {
                		ext = view.getPath().substring(id + 1);
                		ext = FileUtil.toFileName(ext);
                	}
                }
                
                // Fetches the raw content and accepts any media type. If it is missing or gone,
                // the attachment XML is already written and only the content file is skipped.
                getResponse = jfsClient.getResponse(view.getContentURI(), "*/*"); //$NON-NLS-1$
                ret = checkResponse(getResponse);
                if (ret != 0) {
                	continue;
                }

                String contentId = getResourceId(view.getContentURI());
                // For example, "Attachment.Spec.A1.content.C1.pdf".
                file = new File(folder, "Attachment." + name + '.' + attachmentId + ".content." + contentId + '.' + ext); //$NON-NLS-1$ //$NON-NLS-2$

                HttpEntity entity = getResponse.getEntity();
                Header contentTypeHeader = entity.getContentType();
                boolean isText = false;
                
                if (contentTypeHeader != null) {
                    String contentType = contentTypeHeader.getName();
                    if (contentType != null) {
	                    contentType = contentType.trim().toLowerCase();
	                    if (contentType.startsWith("text/") || //$NON-NLS-1$
	                    	contentType.endsWith("/xml")) { //$NON-NLS-1$
	                    	isText = true;
	                    }
	                }                    
                }

                // Content with a text flag and a declared charset goes through the character
                // writer; anything else is copied as raw bytes.
                String charSet = EntityUtils.getContentCharSet(entity);
                if (isText && charSet != null) {
                    writeToFile(entity, file);
                } else {
                	// Byte-for-byte copy. Both streams are closed in finally and close errors are
                	// ignored, while copy errors are wrapped.
                	FileOutputStream fileOut = null;
                	InputStream in = null;
                    try {
		                in = entity.getContent();
		                fileOut = new FileOutputStream(file);
		                IOUtils.copy(in, fileOut);
					} catch (Exception e) {
						throw new ProcessAuthoringException(e);
					} finally {
						if (in != null) {
							try{ in.close(); } catch (Exception e) {}
						}
						
						if (fileOut != null) {
							try{ fileOut.close(); } catch (Exception e) {}
						}
					}
                }
            }
        }

        return title;
    }

    static void writeToFile(HttpEntity entity, File file) throws ProcessAuthoringException {
        // A null entity fails immediately. A null content stream returns without creating the
        // file.
        if (entity == null) {
            throw new IllegalArgumentException("HTTP entity may not be null"); //$NON-NLS-1$
        }

        try {
            InputStream instream = entity.getContent();
            if (instream == null) {
                return;
            }

            // Decodes and encodes with the same charset, UTF-8 when none is declared, so the
            // characters are kept and the bytes match the declared encoding.
            String charset = EntityUtils.getContentCharSet(entity);
            if (charset == null) {
                charset = "UTF-8"; //$NON-NLS-1$
            }

            OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(file), charset);
            Reader reader = new InputStreamReader(instream, charset);

            try {
                // Copies in 1024-character chunks until read returns -1.
                char[] tmp = new char[1024];
                int l;
                while((l = reader.read(tmp)) != -1) {
                    writer.write(tmp, 0, l);
                }
            } finally {
            	// The nested finally closes the writer even if closing the reader throws.
            	try {
            		reader.close();
            	} finally {
            		writer.close();
            	}
            }
        } catch (Exception e) {
            throw new ProcessAuthoringException(e);
        }
    }

    static void writeToFile(String str, File file) throws ProcessAuthoringException {
        try {
            // Wraps the IOException so callers deal with only one exception type.
            FileUtil.writeToFile(str, file);
        } catch (IOException e) {
            throw new ProcessAuthoringException(e);
        }
    }

    public static String generatePropertiesFileName(int resourceType, String resourceId, String lang) {
        // Maps the numeric type to its string form, then builds the name with the overload below.
        return generatePropertiesFileName(ResourceTypes.getResourceTypeString(resourceType), resourceId, lang);
    }

    public static String generatePropertiesFileName(String resourceTypeString, String resourceId, String lang) {
        // ("T", "abc", "de") gives "T_abc_messages_de.properties", and a null lang gives
        // "T_abc_messages.properties".
        StringBuilder sb = new StringBuilder(resourceTypeString).append('_').append(resourceId);
        if (lang != null) {
            sb.append(_MESSAGES_).append(lang);
        } else {
            sb.append(_MESSAGES);
        }

        return sb.append(PROP_FILE_EXT).toString();
    }

    private static void saveProperties(File file, Properties properties) throws ProcessAuthoringException {
        Writer writer = null;
        try {
            writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8"); //$NON-NLS-1$
            properties.store(writer, PROP_FILE_COMMENTS);
        } catch (IOException e) {
            throw new ProcessAuthoringException(e);
        } finally {
            if (writer != null) {
                try {
                	// A failure while closing is ignored so it does not hide a store error or mark
                	// a finished write as failed.
                	writer.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }

}
