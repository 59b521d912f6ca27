/*
 * Imports a folder of exported XML resources into storage through the JFS client and reports how
 * many were created. importResources makes two passes over the top-level ".xml" files. The first
 * pass wraps each file in an ImportingResource, validates it and rewrites its shared and owner
 * elements. It also registers every storage URL with a fresh CopyHelper, so new resource ids can
 * be prepared before anything is written. The second pass migrates, prepares and creates each
 * resource, builds text content from "nls" property files and uploads practice attachments.
 * validateXml fills resourceIdToPropFilesMap during the first pass, and the creation loop reads it
 * back, so validation must come first.
 */
package com.ibm.team.process.internal.authoring.service.utils;

import com.ibm.team.process.internal.authoring.common.migration.IMigrator;
import com.ibm.team.process.internal.authoring.common.utils.FileUtil;
import com.ibm.team.process.internal.authoring.common.utils.ProcessAuthoringException;
import com.ibm.team.process.internal.authoring.common.utils.ResourceTypes;
import com.ibm.team.process.internal.authoring.common.utils.ServiceException;
import com.ibm.team.process.internal.authoring.common.utils.StringUtils;
import com.ibm.team.process.internal.authoring.common.utils.XmlUtil;
import com.ibm.team.process.internal.authoring.service.representations.AuthoringRepresentationBase;
import com.ibm.team.process.internal.authoring.service.representations.OwnerRepresentation;
import com.ibm.team.process.internal.authoring.service.representations.storage.AttachmentModelRepresentation;
import com.ibm.team.process.internal.authoring.service.representations.storage.EntryRepresentation;
import com.ibm.team.process.internal.authoring.service.representations.storage.FieldStorageRepresentation;
import com.ibm.team.process.internal.authoring.service.representations.storage.FieldsRepresentation;
import com.ibm.team.process.internal.authoring.service.representations.storage.ModelRepresentation;
import com.ibm.team.process.internal.authoring.service.representations.storage.NlsRepresentation;
import com.ibm.team.process.internal.authoring.service.representations.storage.PracticeElementModelRepresentation;
import com.ibm.team.process.internal.authoring.service.representations.storage.PracticeModelRepresentation;
import com.ibm.team.process.internal.authoring.service.representations.storage.ProcessDescriptionModelRepresentation;
import com.ibm.team.process.internal.authoring.service.representations.storage.TextContentReferenceRepresentation;
import com.ibm.team.process.internal.authoring.service.representations.storage.TextContentRepresentation;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.osgi.util.NLS;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Holds one JFS client and the base URLs derived from it at construction. The copyHelper field is
 * replaced at the start of every importResources call, and resourceIdToPropFilesMap keeps its
 * entries across calls.
 */
@SuppressWarnings("nls")
public class Importer {
    /**
     * One problem with a single file during an import; these are collected in a list rather than
     * thrown, so the import goes on with the remaining files.
     */
    public static class ImportException extends Exception {

        private static final long serialVersionUID = 1L;
        
        /**
         * Stays null when the message-only constructor is used.
         */
        private String fileName;

        public ImportException(String message) {
            super(message);
        }

        public ImportException(String message, Throwable cause, String fileName) {
            super(message, cause);
            this.fileName = fileName;
        }
        
        public ImportException(String message, String fileName) {
            super (message);
            this.fileName = fileName;
        }
        
        public String getFileName() {
            return fileName;
        }
    }
    
    /**
     * Outcome of one importResources call, built only after every file has been processed.
     */
    public static class ImportResult {
        private String resourceUrlPrefix;
        /**
         * Starts as an empty list and is replaced only when non-shared practices were created, so
         * callers never see null here unless they set it themselves.
         */
        private List<String> resourceIdList = new ArrayList<String>();
        private String lastModified;
        private int successCount;
        private String privateProcessDescriptionUrl;
        /**
         * Null until setExceptions is called; importResources always sets a list, which may be
         * empty.
         */
        private List<ImportException> exceptions;
        private int numberOfImportedPractices;
        private int numberOfImportedProcessDescription;
        
        public int getNumberOfImportedPractices() {
            return numberOfImportedPractices;
        }
        public int getNumberOfImportedProcessDescription() {
            return numberOfImportedProcessDescription;
        }
        /**
         * Counts only created practices and process descriptions, so an import that created just
         * text content or attachments still reports failure.
         */
        public boolean isFailed() {
            if(numberOfImportedPractices == 0 &&  numberOfImportedProcessDescription == 0) {
                return true;
            }
            return false;
        }
        public void setNumberOfImportedPractices(int numberOfImportedPractices) {
            this.numberOfImportedPractices = numberOfImportedPractices;
        }
        public void setNumberOfImportedProcessDescription(int numberOfImportedProcessDescription) {
            this.numberOfImportedProcessDescription = numberOfImportedProcessDescription;
        }
        public String getLastModified() {
            return lastModified;
        }
        public void setLastModified(String lastModified) {
            this.lastModified = lastModified;
        }
        public int getSuccessCount() {
            return successCount;
        }
        public void setSuccessCount(int successCount) {
            this.successCount = successCount;
        }
        public List<ImportException> getExceptions() {
            return exceptions;
        }
        public void setExceptions(List<ImportException> exceptions) {
            this.exceptions = exceptions;
        }
        /**
         * Puts each collected error message first, each followed by a blank line. The
         * success-count message is appended only when at least one practice or process description
         * was created.
         */
        public String getSummary() {
            StringBuilder sb = new StringBuilder();
            if (exceptions != null && !exceptions.isEmpty()) {
                for (ImportException e : exceptions) {
                    sb.append(e.getMessage()).append("\n\n");
                }
            }
            if (!isFailed()) {
                sb.append(NLS.bind(Messages.getClientString("Importer.4"), successCount));
            }
            return sb.toString();
        }
        
        public void setResourceIdList(List<String> resourceIdList){
            this.resourceIdList = resourceIdList;
        }
        public List<String> getResourceIdList(){
            return resourceIdList;
        }
        
        public void setResourceUrlPrefix(String resourceUrlPrefix){
            this.resourceUrlPrefix = resourceUrlPrefix; 
        }
        public String getResourceUrlPrefix(){
            return resourceUrlPrefix;
        }
        
        public void setPrivateProcessDescriptionUrl(String importedPrivateProcessDescriptionUrl ){
            this.privateProcessDescriptionUrl = importedPrivateProcessDescriptionUrl;
        }
        
        public String getPrivateProcessDescriptionUrl(){
            return privateProcessDescriptionUrl;
        }
        
    }

    /**
     * Accepts a name only if it ends in ".xml" and has exactly four dots between index 1 and the
     * dot of ".xml". For example, "T.a.m1.en.r1.xml" has dots at 1, 3, 6 and 9 and is accepted,
     * while "Practice.r1.xml" has one and is not.
     */
    public static boolean isTextContentFileName(String fileName) {
        if (!fileName.endsWith(".xml")) {
            return false;
        }
        int count = 0;
        int i;
        // Scans backwards from the character just before ".xml" and stops at index 1 or after a
        // sixth dot. A first character that is a dot is never counted.
        for (i = fileName.length() - 5; i > 0 && count < 6; i--) {
            if (fileName.charAt(i) == '.') {
                count++;
            }
        }
        // Requiring i == 0 means the scan ran to the start of the name rather than stopping early
        // on too many dots.
        if (count == 4 && i == 0) {
            return true;
        }
        return false;
    }
    
    /**
     * One top-level XML file being imported: its text, its id taken from the file name, and the
     * storage area and type code chosen from that name. Inner class, so it reads jfsClient from
     * the enclosing Importer.
     */
    private class ImportingResource {
        private String storageAreaURL;
        private String resourceId;
        private String xml;
        private File file;
        /**
         * Type codes used throughout this class: 1 practice, 2 practice element, 3 process
         * description, 4 text content, 5 attachment. It stays 0 for an unrecognized prefix.
         */
        private int fileType;

        /**
         * The whole file is read as UTF-8 here, so a read failure surfaces as IOException from the
         * constructor and importResources records it for that file.
         */
        public ImportingResource(File file) throws IOException {
            this.file = file;
            xml = FileUtils.readFileToString(file, "UTF-8"); // read in resource
            // content
            String fileName = file.getName();
            // lastIndex is the position of the dot in ".xml", and the id is the segment before it.
            // For "Practice.r1.xml", lastIndex is 11, the search from 10 finds the dot at 8, and
            // the id is "r1".
            int lastIndex = file.getName().length() - 4;
            int dotIndex = fileName.lastIndexOf('.', lastIndex - 1) + 1;
            if (dotIndex != -1) {
                resourceId = file.getName().substring(dotIndex, lastIndex);
            }
            // Text content is recognized by its dot pattern first, so a text content file whose
            // name starts with a model prefix is still routed to the text content storage area.
            if (isTextContentFileName(file.getName())) {
                storageAreaURL = jfsClient.getTextContentStorageURL();
                fileType = 4;
            } else {
                // The prefix before the first dot picks the storage area. An unknown prefix leaves
                // storageAreaURL null, and importResources then skips the file without reporting
                // an error.
                dotIndex = file.getName().indexOf('.');
                String resourceType = file.getName().substring(0, dotIndex);
                if ("ProcessDescription".equals(resourceType)) { // determine the storage area from the resource type prefix
                    storageAreaURL = jfsClient.getProcessDescriptionStorageURL();
                    fileType = 3;
                } else if ("Practice".equals(resourceType)) {
                    storageAreaURL = jfsClient.getPracticeStorageURL();
                    fileType = 1;
                } else if ("PracticeElement".equals(resourceType)) {
                    storageAreaURL = jfsClient.getPracticeElementStorageURL();
                    fileType = 2;
                } else if ("Attachment".equals(resourceType)) {
                    storageAreaURL = jfsClient.getAttachmentStorageURL();
                    fileType = 5;
                }
            }
        }

        public String getStorageAreaURL() {
            return storageAreaURL;
        }

        public String getResourceId() {
            return resourceId;
        }

        public void setXml(String xml) {
            this.xml = xml;
        }

        public String getXml() {
            return xml;
        }

        public File getFile() {
            return file;
        }
        
        public int getFileType() {
            return fileType;
        }
        
        /**
         * Compares against the type code set in the constructor, not the file name again.
         */
        public boolean isPractice() {
            if(fileType == 1) {
                return true;
            }
            return false;
        }
        
        public boolean isProcessDescription() {
            if(fileType == 3) {
                return true;
            }
            return false;
        }
    }
    
    /**
     * Source of every storage URL and the target of every create call.
     */
    private AbstractProcessAuthoringJfsClient jfsClient;
    /**
     * Storage base URL without its final character; it replaces "${storage-service-url}" in
     * resolveVariables.
     */
    private String storageServiceJPI;
    /**
     * Front-side base URL without its final character, then converted to its JPI form; it replaces
     * "${process-authoring-context}".
     */
    private String processAuthoringContext;
    /**
     * Recreated by each importResources call; it maps the original resource ids found in the files
     * to the ids prepared for the new resources.
     */
    private CopyHelper copyHelper = null;
    /**
     * Filled by validateXml with property files for languages that have no text content file of
     * their own, keyed by the original id of the model resource.
     */
    private Map<String /* resourceId */, Map<String /*language */, File>> resourceIdToPropFilesMap = new HashMap<String, Map<String, File>>();

    /**
     * The URL mapping service may throw TeamRepositoryException; it is wrapped so construction
     * fails with ProcessAuthoringException.
     */
    public Importer(AbstractProcessAuthoringJfsClient jfsClient) throws ProcessAuthoringException {
        this.jfsClient = jfsClient;
        storageServiceJPI = jfsClient.getURIConverter().getStorageBaseURL();
        // Drops the last character of the base URL before it is used as a replacement value.
        storageServiceJPI = storageServiceJPI.substring(0, storageServiceJPI.length() - 1);
        processAuthoringContext = jfsClient.getURIConverter().getFrontSideBaseURL();
        processAuthoringContext = processAuthoringContext.substring(0, processAuthoringContext.length() - 1);
        try {
            // The front-side context is stored in its JPI form, not as a plain URL.
            processAuthoringContext = jfsClient.getURIConverter().getMappingService().urlToJpi(processAuthoringContext);
        } catch (TeamRepositoryException e) {
            throw new ProcessAuthoringException(e);
        }
    }
    
    /**
     * Returns the helper from the most recent importResources call, or null if none has run yet.
     */
    CopyHelper getCopyHelper() {
        return copyHelper;
    }

    /**
     * String.replace substitutes every occurrence of each placeholder, not just the first.
     */
    public String resolveVariables(String xml) {
        return xml.replace("${storage-service-url}", storageServiceJPI).replace("${process-authoring-context}", processAuthoringContext);
    }

    /**
     * The flags decide which files are real imports: process descriptions when
     * isProcessDescriptionImporting is set, otherwise practices. isSharedImporting controls the
     * shared element and whether several process descriptions are allowed. Errors in one file are
     * collected, but validation failures, too many process descriptions, or nothing of the
     * requested kind throw ServiceException with status 400 before any resource is created.
     */
    public ImportResult importResources(File dir, String ownerJpi, boolean isProcessDescriptionImporting, 
            boolean isSharedImporting, boolean checkLicense, boolean migrate) throws ProcessAuthoringException {
        
        // The write check runs before any file is read, so a denied owner stops the import at
        // once.
        if (checkLicense) {
            jfsClient.checkWrite(ownerJpi);
        }
        String lastModified = null;
        List<String> importedResourceIdList = new ArrayList<String>();
        String resourceUrlPrefix = null;
        String importedPrivateProcessDescriptionUrl = null;
        
        Map<String /*owner URL*/, List<String /*Practices URLs*/>> practiceMap = new HashMap<String, List<String>>();
        List<ImportingResource> processDescriptionList = new ArrayList<ImportingResource> ();
        // A new helper per call, so URLs registered by an earlier import do not affect this one.
        copyHelper = new CopyHelper(jfsClient);
        // Only regular ".xml" files directly inside dir pass; attachment folders and the "nls"
        // folder are read later by path.
        FileFilter filter = new FileFilter() {
            
            @Override
            public boolean accept(File pathname) { // filter for core xml formatted resources
                if (pathname.isFile()) {
                    if (pathname.getName().endsWith(".xml")) {
                        return true;
                    } 
                }
                return false;
            }
        };
     
        File[] files = dir.listFiles(filter);
        int len = files.length;
        int successCount = 0;
        ArrayList<ImportingResource> importingLst = new ArrayList<ImportingResource> ();
        ArrayList<String> modelFileListToBeIgnored = new ArrayList<String> (); 
        int processDescriptionNum = 0;// More than one process description is rejected unless importing shared.
        int practiceCount = 0;// At least one practice is expected when importing practices.
        
        String resourceOwnerURI = null;
        List<ImportException> exceptions = new ArrayList<ImportException>();
        // First pass: nothing is sent to the server here, so any exception thrown inside it aborts
        // the import with no resources created.
        for (int id = 0; id < len; id++) {
            File file = files[id];
            ImportingResource importResource;
            try {
                // A file that cannot be read is recorded and skipped, and the loop continues with
                // the next file.
                importResource = new ImportingResource(file);
            } catch (IOException e) {
                String msg =  
                        NLS.bind(Messages.getClientString("Importer.0"), file.getName(), //$NON-NLS-1$
                        e.getMessage() != null ? e.getMessage() : e.toString());
                exceptions.add(new ImportException(msg, e, file.getName()));
                continue;
            }
            // Resources without an id cannot be addressed in storage, so they are reported and
            // skipped.
            if (importResource.getResourceId() == null) {
                String msg =  
                        NLS.bind(Messages.getClientString("Importer.3"), file.getName()); //$NON-NLS-1$
                exceptions.add(new ImportException(msg, file.getName()));
                continue;
            }
            boolean isPracticeFile = importResource.isPractice();
            boolean isProcessDescriptionFile = importResource.isProcessDescription();
            
            /**
             * Counts practices and process descriptions. Process description files are skipped
             * unless process descriptions are being imported, and more than one process
             * description is only allowed when importing shared.
             */
            if(isPracticeFile){
                practiceCount++;
            }else if(isProcessDescriptionFile){
                // Both alternatives reduce to not importing process descriptions. In that case a
                // process description file is left out, and its name stem is saved so its text
                // content files can be dropped later.
                if((!isProcessDescriptionImporting && !isSharedImporting) || 
                        (!isProcessDescriptionImporting && isSharedImporting)){
                    String fileName = importResource.getFile().getName();
                    fileName = fileName.substring(0, fileName.lastIndexOf('.'));
                    // Saves the name without ".xml"; for "ProcessDescription.p1.xml" this is
                    // "ProcessDescription.p1".
                    modelFileListToBeIgnored.add(fileName);
                    continue;
                }
                processDescriptionNum++;
                // Throws on the second process description of a non-shared import; the earlier one
                // has not been created yet.
                if(processDescriptionNum >1 && !isSharedImporting){
                    throw new ServiceException(Messages.getClientString("Importer.9"), 400); 
                }
            }
            // Files with an unrecognized prefix have no storage area and fall through without
            // being imported or reported.
            if (importResource.getStorageAreaURL() != null) {
                // Every URL must be registered before initializeResourceUUIDs runs after this
                // loop, or that resource would keep its original id.
                copyHelper.addResourceURL(importResource.getStorageAreaURL() + '/' + importResource.getResourceId());
                if (importResource.isPractice()) {
                    // Attachment files in the practice's folder are registered too, so their ids
                    // are prepared together with the practice.
                    copyHelper.addResourceURLs(getPracticeAttachmentURLs(dir, importResource.getFile()));
                }
                // Validation runs on the raw text, before placeholders are resolved. Its check
                // that text content references start with "${storage-service-url}" depends on that
                // order.
                validateXml(importResource);
                // Placeholders are resolved here and the result replaces the stored XML, so the
                // creation pass only sees concrete URLs.
                String xml = resolveVariables(importResource.getXml());
                // Only practices and process descriptions have their shared and owner elements
                // rewritten; other types keep their resolved XML as is.
                if (isPracticeFile || isProcessDescriptionFile) {
                    Document doc = com.ibm.team.process.internal.authoring.common.utils.XMLHelper.constructDocument(xml);
                    Element element = XmlUtil.getElement(((Element) doc.getDocumentElement()).getChildNodes(), "shared");
                    // In a shared import, a process description imported as such is marked "false"
                    // and a practice imported in practice mode is marked "true". A missing shared
                    // element is created first.
                    if(isSharedImporting){
                        boolean importProcessDescriptionToLibrary = isProcessDescriptionFile && isProcessDescriptionImporting;
                        boolean importPracticeToLibrary = isPracticeFile && !isProcessDescriptionImporting;
                        if(importProcessDescriptionToLibrary || importPracticeToLibrary){
                            if (element == null) {
                                element = doc.createElement("shared");
                                doc.getDocumentElement().appendChild(element);
                            }
                            Boolean shared = importProcessDescriptionToLibrary? false: true;
                            element.setTextContent(shared.toString());
                        }
                    }else{
                        // In a non-shared import, the shared element is removed from every
                        // practice and from the process descriptions being imported.
                        if((isProcessDescriptionFile && isProcessDescriptionImporting) || isPracticeFile){
                            if(element != null){
                                element.getParentNode().removeChild(element);
                            }
                        }
                    }
                    // The owner element is always present after this step, even when the file had
                    // none.
                    element = XmlUtil.getElement(((Element) doc.getDocumentElement()).getChildNodes(), "owner");
                    if(element == null){
                        element = doc.createElement("owner");
                        doc.getDocumentElement().appendChild(element);
                    }
                    resourceOwnerURI = element.getAttribute("rdf:resource");
                    
                    // The owner is replaced by ownerJpi only for the kind of resource being
                    // imported. Practices carried along in a process description import keep their
                    // own owner, which later links them to that process description.
                    if(ownerJpi.equals(resourceOwnerURI) || !(isProcessDescriptionFile && isProcessDescriptionImporting) && !(isPracticeFile && !isProcessDescriptionImporting)){
                        //do not change owner
                    }else{
                        resourceOwnerURI = ownerJpi;
                        element.setAttributeNS("http://www.w3.org/1999/02/22-rdf-syntax-ns#",
                                "rdf:resource", resourceOwnerURI);
                    }
                    try {
                        // The edited document replaces the text; serialization failure aborts the
                        // whole import.
                        xml = XmlUtil.toXML(doc);
                    } catch (IOException e) {
                        throw new ProcessAuthoringException(e);
                    }
                }
                importResource.setXml(xml);
                String resourceId = importResource.getResourceId();
                // Only resources that reached this point are created in the second pass.
                importingLst.add(importResource);
                
                if (isProcessDescriptionImporting  && !isSharedImporting && isProcessDescriptionFile) { // remember the URL of the imported private process description
                    importedPrivateProcessDescriptionUrl =  jfsClient.getProcessDescriptionFrontSideURL() + "/" + resourceId; //$NON-NLS-1$
                }
                    
                if(isPracticeFile) {
                    // Practices are grouped by owner URI. A practice owned by a process
                    // description is found later under that description's storage URL plus "/"
                    // plus its id.
                    List<String> practiceList = practiceMap.get(resourceOwnerURI);
                    if (practiceList == null) {
                        practiceList = new ArrayList<String>();
                        practiceList.add(importResource.getStorageAreaURL() + '/' + resourceId);
                        practiceMap.put(resourceOwnerURI, practiceList);
                    } else {
                        practiceList.add(importResource.getStorageAreaURL() + '/' + resourceId);
                    }
                } else if (isProcessDescriptionFile) {
                    processDescriptionList.add(importResource);
                }
            } 
        }
        // Runs once, after every URL from this directory has been registered, so all new ids are
        // prepared together.
        copyHelper.initializeResourceUUIDs();
        // Throws when nothing of the requested kind was found, for example a practice import whose
        // files hold only process descriptions and text content.
        if(isProcessDescriptionImporting && processDescriptionNum == 0  || (!isProcessDescriptionImporting && practiceCount == 0)){
            throw new ServiceException(Messages.getClientString("Importer.8"), 400);
        }
        
        // Drops text content belonging to skipped process descriptions. For the stem
        // "ProcessDescription.p1", any resource whose file name starts with
        // "ProcessDescription.p1." is removed.
        if(modelFileListToBeIgnored.size() != 0){
            ArrayList<ImportingResource> textContentResourcesToBeIgnored  = new ArrayList<ImportingResource> (); 
            nextResource:
                for(ImportingResource ir:importingLst){
                    for(String fileNameToBeIgnored:modelFileListToBeIgnored){
                        // The labeled continue moves on after the first matching stem, so a
                        // resource is added to the removal list at most once.
                        if(ir.getFile().getName().startsWith(fileNameToBeIgnored+'.')){
                            textContentResourcesToBeIgnored.add(ir);
                            continue nextResource;
                        }
                    }
                }
            importingLst.removeAll(textContentResourcesToBeIgnored);
        }
        int numberOfImportedPractices = 0;
        int numberOfImpmortedProcessDescriptions = 0;
        // Adds to each process description a practice reference for every practice it owns that it
        // does not already list.
        for (ImportingResource pd : processDescriptionList) {
            // The key matches the owner URI stored for practices in the first pass; a process
            // description that owns none of the imported practices is left unchanged.
            List<String> practiceList = practiceMap.get(pd.getStorageAreaURL() + '/' + pd.getResourceId());
            Boolean updated = false;
            if (practiceList != null) {
                Document doc = com.ibm.team.process.internal.authoring.common.utils.XMLHelper.constructDocument(pd.getXml());
                List<? extends Node> nodes = com.ibm.team.process.internal.authoring.common.utils.XmlUtil.getNodes(((Element) doc.getDocumentElement()).getChildNodes(),
                            "practice",
                            "http://galbenia.net/xmlns/prod/jazz/jtp/0.6/");
                List<String> includedPractices = new ArrayList<String>();
                // Collects the URLs already referenced, so a practice is never listed twice. For
                // example, if p1 is listed and p1 and p2 are owned, only p2 is appended.
                for (Node node : nodes) {
                    Node attributeNode = com.ibm.team.process.internal.authoring.common.utils.XmlUtil.getAttributeNode(node,
                            "resource",
                            "http://www.w3.org/1999/02/22-rdf-syntax-ns#");
                    String url = attributeNode.getTextContent();
                    includedPractices.add(url);
                }
                for (String url : practiceList) {
                    if (!includedPractices.contains(url)) {
                        Element element = doc.createElement("practice");
                        element.setAttributeNS("http://www.w3.org/1999/02/22-rdf-syntax-ns#",
                                "rdf:resource", url);
                        doc.getDocumentElement().appendChild(element);
                        updated = true;
                    }
                }
                // The XML is serialized again only when a reference was added; otherwise the
                // earlier text is kept.
                if (updated) {
                    try {
                        pd.setXml(com.ibm.team.process.internal.authoring.common.utils.XmlUtil.toXML(doc));
                    } catch (IOException e) {
                        throw new ProcessAuthoringException(e);
                    }
                }
            }
        }
        
        Set<String> usedPropertiesFileNames = new HashSet<String>();
        // Second pass: each remaining resource is migrated if needed, prepared, created, and for
        // practices followed by its attachments. Failures here are collected, and the loop goes
        // on.
        MigrationHelper helper = new MigrationHelper(jfsClient);
        for (ImportingResource ir : importingLst) {
            HttpResponse createResponse = null;
            String resourceXml = ir.getXml();
            // Migration runs only when requested and only for XML the helper reports as needing
            // it.
            if (migrate && helper.migrationRequired(resourceXml)) {
                resourceXml = helper.migrateResource(resourceXml);
            }
            // The trailing slash is added so the converter sees the storage area in the same form
            // as a full resource URL.
            int resourceType = jfsClient.getURIConverter().getResourceTypeFromStorageURL(ir.getStorageAreaURL() + '/');
            String finalResourceId = ir.getResourceId();
            // Uses the id prepared by the copy helper when one exists, otherwise the id from the
            // file name.
            String preparedResourceId = copyHelper.getPreparedResourceId(finalResourceId);
            if (preparedResourceId != null) {
                finalResourceId = preparedResourceId;
            }
            // Text content: model id, language and type are read back from the file name. Then the
            // matching properties file, if any, is merged in.
            if (resourceType == 4) {
                String fileName = ir.getFile().getName();
                // Working back from ".xml": for "T.a.m1.en.r1.xml" with id "r1", the dot before
                // the id is at 16 - 7 = 9. The earlier dots are at 6 and 3, so the language is
                // "en" and the model id is "m1".
                int secondLastDotIndex = fileName.length() - (ir.getResourceId().length() + 5);
                int thirdLastDotIndex = fileName.lastIndexOf('.', secondLastDotIndex - 1);
                int fourthLastDotIndex = fileName.lastIndexOf('.', thirdLastDotIndex - 1);
                String lang = fileName.substring(thirdLastDotIndex + 1, secondLastDotIndex);
                String modelResourceUUID = fileName.substring(fourthLastDotIndex + 1, thirdLastDotIndex);
                TextContentRepresentation textContent = new TextContentRepresentation();
                try {
                    textContent.fromXml(resourceXml);
                } catch (TeamRepositoryException e) {
                    throw new ProcessAuthoringException(e);
                }
                String resourceTypeStr = fileName.substring(0, fileName.indexOf('.'));
                // Properties files are looked up in the "nls" subfolder of the import directory,
                // under the name that Exporter generates for type, model id and language.
                String propFileName = Exporter.generatePropertiesFileName(resourceTypeStr, modelResourceUUID, lang);
                File propFile = new File(dir, "nls" + File.separator + propFileName);
                // A default text content without a language-specific properties file falls back to
                // the file name generated without a language.
                if (!propFile.exists() && textContent.isDefault) {
                    propFileName = Exporter.generatePropertiesFileName(resourceTypeStr, modelResourceUUID, null);
                    propFile = new File(dir, "nls" + File.separator + propFileName);
                }
                Properties externalizedStrings = null;
                if (propFile.exists()) {
                    usedPropertiesFileNames.add(propFileName);
                    try {
                        externalizedStrings = loadProperties(propFile);
                    } catch (IOException e) {
                        // A properties file that cannot be read is recorded, and the text content
                        // is still prepared and created without externalized strings.
                        exceptions.add(new ImportException(Messages.getClientString("Importer.17"), e, ir.getFile().getName())); //$NON-NLS-1$
                    }
                }
                // Receives null when no properties file exists or it failed to load.
                copyHelper.prepareTextContent(textContent, jfsClient.getURIConverter(), externalizedStrings);
                try {
                    resourceXml = textContent.toXmlString();
                } catch (TeamRepositoryException e) {
                    throw new ProcessAuthoringException(e);
                }
            } else {
                // Non-text resources go through the copy helper's model preparation instead of the
                // text content path.
                resourceXml = copyHelper.prepareModelXml(resourceXml, jfsClient.getURIConverter());
            }
            // The lookup uses the original id from the file name, because that is how validateXml
            // stored it.
            Map<String /*language */, File> languageToPropFileMap = resourceIdToPropFilesMap.get(ir.getResourceId());
            if (languageToPropFileMap != null && !languageToPropFileMap.isEmpty()) { //There are properties to import
                ModelRepresentation modelRepresentation;
                // Only practice, practice element and process description models get new text
                // content from properties; other types skip this step.
                switch (ir.getFileType()) {
                case 1:
                    modelRepresentation = new PracticeModelRepresentation();
                    break;
                case 2:
                    modelRepresentation = new PracticeElementModelRepresentation();
                    break;
                case 3:
                    modelRepresentation = new ProcessDescriptionModelRepresentation();
                    break;
                default:
                   modelRepresentation = null;
                }
                if (modelRepresentation != null) {
                    try {
                        modelRepresentation.fromXml(resourceXml);
                    } catch (TeamRepositoryException e) {
                        throw new ProcessAuthoringException(e);
                    }
                    boolean newContentCreated = false;
                    // Each language in the map becomes a new text content resource, owned by the
                    // model's storage URL with its final id.
                    for (Map.Entry<String, File> entry : languageToPropFileMap.entrySet()) {
                        String lang = entry.getKey();
                        File propFile = entry.getValue();
                        Map<String, String> responseHeaders = new HashMap<String, String>();
                        String textContentUrl = null;
                        try {
                            // A failed creation is recorded for that properties file.
                            // textContentUrl then stays null, and the model keeps its existing
                            // reference for that language.
                            textContentUrl = createTextContentResource(lang, propFile, ir.getStorageAreaURL() + '/' + finalResourceId, responseHeaders);
                        } catch (ServiceException e) {
                            String msg =  
                                    NLS.bind(Messages.getClientString("Importer.2"), propFile.getName(),//$NON-NLS-1$
                                    e.getMessage());
                            exceptions.add(new ImportException(msg, propFile.getName()));
                        }
                        
                        if (textContentUrl != null) {
                            newContentCreated = true;
                            TextContentReferenceRepresentation textContentRef = null;
                            // An existing reference for the same language is reused, and only its
                            // resource URL is replaced.
                            if (modelRepresentation.textContents != null && modelRepresentation.textContents.length > 0) {
                                for (TextContentReferenceRepresentation ref : modelRepresentation.textContents) {
                                    if (lang.equals(ref.lang)) {
                                        textContentRef = ref;
                                        break;
                                    }
                                }
                            }
                            // A language with no reference yet gets a new one appended at the end
                            // of the array.
                            if (textContentRef == null) {
                                textContentRef = new TextContentReferenceRepresentation();
                                textContentRef.lang = lang;
                                if (modelRepresentation.textContents == null) { 
                                    modelRepresentation.textContents = new TextContentReferenceRepresentation[] {textContentRef};
                                } else {
                                    // Arrays.copyOf grows the array by one slot, and the new
                                    // reference fills the last slot.
                                    modelRepresentation.textContents = Arrays.copyOf(modelRepresentation.textContents, modelRepresentation.textContents.length + 1);
                                    modelRepresentation.textContents[modelRepresentation.textContents.length - 1] = textContentRef;
                                }
                            }
                            textContentRef.resource = textContentUrl;
                        }
                    }
                    // The model is serialized again only when at least one text content resource
                    // was created.
                    if (newContentCreated) {
                        try {
                            resourceXml = modelRepresentation.toXmlString();
                        } catch (TeamRepositoryException e) {
                            throw new ProcessAuthoringException(e);
                        }
                    }
                }
            }
            ir.setXml(resourceXml);
            // The stored XML is updated before creation, so the resource holds the prepared,
            // migrated and linked form.
            createResponse = jfsClient.createResource(ir.getStorageAreaURL(), finalResourceId, null, resourceXml);
            String practiceUri = null;
            
            // Only status 201 counts as success; any other status is turned into a message and
            // recorded.
            if (createResponse.getStatusLine().getStatusCode() == HttpStatus.SC_CREATED) {
                successCount++;
                if(ir.isPractice()){
                    numberOfImportedPractices ++ ;
                    // The created practice's location becomes the parent for the attachment meta
                    // resources uploaded below.
                    practiceUri = createResponse.getFirstHeader("Location").getValue();//$NON-NLS-1$ 
                    if(!isSharedImporting){
                        importedResourceIdList.add(preparedResourceId);
                        String practiceFrontSideUrl =jfsClient.getURIConverter().toFrontSideURI(practiceUri);
                        // The prefix is the front-side URL up to the prepared id. For
                        // ".../practices/abc" with id "abc", it is ".../practices/".
                        resourceUrlPrefix = practiceFrontSideUrl.substring(0,practiceFrontSideUrl.lastIndexOf(preparedResourceId));
                    }
                } else if (ir.isProcessDescription()) {
                    numberOfImpmortedProcessDescriptions++;
                }
                // Overwritten on every successful create, so the result carries the Last-Modified
                // of the last resource written.
                lastModified = createResponse.getFirstHeader("Last-Modified").getValue();//$NON-NLS-1$
            } else {
                String msg; 
                // Status 409 gets its own localized message; other failures show the raw status
                // line.
                if (createResponse.getStatusLine().getStatusCode() == HttpStatus.SC_CONFLICT) {
                    msg = Messages.getClientString("Importer.6");
                } else {
                    msg = createResponse.getStatusLine().toString();
                }  
                msg =  
                        NLS.bind(Messages.getClientString("Importer.2"), ir.getFile().getName(),msg);//$NON-NLS-1$
                exceptions.add(new ImportException(msg, ir.getFile().getName()));
            }
            // Each response is finalized before the next request, whether creation succeeded or
            // not.
            jfsClient.finalizeResponse(createResponse);
            String fileName = ir.getFile().getName();
            int lastIndex = ir.getFile().getName().length() - 4;
            // Attachments are looked for only next to practices, in a folder named like the
            // practice file without ".xml".
            if (ir.isPractice()) { // get and import attachments
                File attachmentDir = new File(dir, fileName.substring(0, lastIndex));
                if (attachmentDir.exists() && attachmentDir.isDirectory()) {

                    FileFilter attachmentFilter = new FileFilter() {
                        @Override
                        public boolean accept(File pathname) {
                            // Accepts ".xml" files with exactly three dots in the whole name. The
                            // scan stops at a fourth dot, so i == length holds only when all
                            // characters were read. For example, "A.x.y.xml" passes and
                            // "A.x.y.z.xml" does not.
                            if (pathname.getName().endsWith(".xml") && pathname.isFile()) {
                                String attachmentName = pathname.getName();
                                int count = 0;
                                int attachmentLen = attachmentName.length();
                                int i = 0;
                                for (i = 0; i < attachmentLen && count < 4; i++) {
                                    if (attachmentName.charAt(i) == '.') {
                                        count++;
                                    }
                                }
                                if (count == 3 && i == attachmentLen) {
                                    return true;
                                }
                            }
                            return false;
                        }
                    };
                    File[] attachmentMetaFiles = attachmentDir.listFiles(attachmentFilter);
                    for (File metaFile : attachmentMetaFiles) {
                        // The content file is found by name next to the meta file; a missing one
                        // is reported below.
                        File contentFile = getAttachmentContentFile(metaFile);
                        if (contentFile != null) {
                            InputStream is = null;
                            String contentURI = null;
                            int length = (int) contentFile.length();
                            try {

                                is = new FileInputStream(contentFile);
                                String contentType = getContentType(contentFile.getName());

                                // The content id is the segment between the last two dots of the
                                // content file name, replaced by its prepared id when the copy
                                // helper has one.
                                int end = contentFile.getName().lastIndexOf('.');
                                int begin = contentFile.getName().lastIndexOf('.', end - 1) + 1;
                                String contentId = contentFile.getName().substring(begin, end);
                                preparedResourceId = copyHelper.getPreparedResourceId(contentId);
                                if (preparedResourceId != null) {
                                    contentId = preparedResourceId;
                                }
                                Map<String, String> responseHeaders = new HashMap<String, String>();
                                // Content is uploaded first, because the meta resource below needs
                                // its URI.
                                contentURI = jfsClient.createContent(is, contentType, length, null, contentId, responseHeaders);
                                lastModified = responseHeaders.get("Last-Modified");
                                successCount++;
                            } catch (Exception e1) { //put it into exceptions and continue
                                String msg;
                                if (e1 instanceof ServiceException) {
                                    ServiceException se = (ServiceException) e1;
                                    if (se.getStatusCode() == HttpStatus.SC_CONFLICT) {
                                        msg = Messages.getClientString("Importer.6"); //$NON-NLS-1$
                                    } else {
                                        msg = e1.getMessage() != null ? e1.getMessage() : e1.toString();
                                    }
                                } else {
                                    msg = e1.getMessage() != null ? e1.getMessage() : e1.toString();
                                }
                                msg =  
                                        NLS.bind(Messages.getClientString("Importer.2"), contentFile.getName(),msg);//$NON-NLS-1$
                                exceptions.add(new ImportException(msg, contentFile.getName()));
                            } finally {
                                if (is != null) {
                                    try {
                                        is.close();
                                    } catch (Exception e) {

                                    }
                                }
                            }
                            if (contentURI != null) {
                                String path = contentFile.getName();

                                // The meta resource id is the segment before ".xml"; for
                                // "A.x.y.xml" it is "y".
                                int end = metaFile.getName().length() - 4;
                                int begin = metaFile.getName().lastIndexOf('.', end - 1) + 1;
                                String resourceId = metaFile.getName().substring(begin, end);
                                try {
                                    String xml = FileUtils.readFileToString(metaFile, "UTF-8");
                                    xml = resolveVariables(xml);
                                    Document doc = com.ibm.team.process.internal.authoring.common.utils.XMLHelper.constructDocument(xml);
                                    // The size element always ends up holding the byte length of
                                    // the content file that was uploaded, even when the file
                                    // stated a different size.
                                    Element element = XmlUtil.getElement(((Element) doc.getDocumentElement()).getChildNodes(), "size", "http://galbenia.net/xmlns/prod/jazz/jtp/0.6/");
                                    if (element == null) {
                                        element = doc.createElement("size");
                                        doc.getDocumentElement().appendChild(element);
                                    }
                                    element.setTextContent(String.valueOf(contentFile.length()));

                                    // A service element is created empty if missing; an existing
                                    // one is left unchanged.
                                    element = XmlUtil.getElement(((Element) doc.getDocumentElement()).getChildNodes(), "service", "http://galbenia.net/xmlns/prod/jazz/jtp/0.6/");
                                    if (element == null) {
                                        element = doc.createElement("service");
                                        doc.getDocumentElement().appendChild(element);
                                    }
                                    xml = XmlUtil.toXML(doc);
                                    Map<String, String> responseHeaders = new HashMap<String, String>();
                                    // The meta XML gets model preparation only when the copy
                                    // helper prepared a new id for this attachment.
                                    preparedResourceId = copyHelper.getPreparedResourceId(resourceId);
                                    if (preparedResourceId != null) {
                                        resourceId = preparedResourceId;
                                        xml = copyHelper.prepareModelXml(xml, jfsClient.getURIConverter());
                                    }
                                    try {
                                        // The meta resource is linked to the created practice and
                                        // the uploaded content; a failure is recorded without
                                        // undoing the content upload.
                                        jfsClient.createAttachmentMetaResource(path, practiceUri, contentURI, null, responseHeaders, xml, resourceId);
                                        lastModified = responseHeaders.get("Last-Modified");
                                        successCount++;
                                    } catch (ProcessAuthoringException e1) {
                                        String msg = e1.getMessage() != null ? e1.getMessage() : e1.toString();
                                        msg =  
                                                NLS.bind(Messages.getClientString("Importer.2"), metaFile.getName(),msg);//$NON-NLS-1$
                                        exceptions.add(new ImportException(msg, metaFile.getName()));
                                    }
                                } catch (IOException e1) {
                                    String msg = e1.getMessage() != null ? e1.getMessage() : e1.toString();
                                    msg =  
                                            NLS.bind(Messages.getClientString("Importer.0"), metaFile.getName(),msg);//$NON-NLS-1$
                                    exceptions.add(new ImportException(msg, metaFile.getName()));
                                }
                            }
                        } else {
                            // A meta file without a matching content file is reported, and nothing
                            // is uploaded for it.
                            String msg =  
                                    NLS.bind(Messages.getClientString("Importer.5"), metaFile.getName());//$NON-NLS-1$
                            exceptions.add(new ImportException(msg, metaFile.getName()));
                        }
                    }
                }
            }
        }
        
        // successCount covers created resources, uploaded attachment contents and attachment meta
        // resources alike.
        ImportResult importResult = new ImportResult();
        importResult.setExceptions(exceptions);
        importResult.lastModified = lastModified;
        importResult.successCount = successCount;
        importResult.setNumberOfImportedPractices(numberOfImportedPractices);
        importResult.setNumberOfImportedProcessDescription(numberOfImpmortedProcessDescriptions);
        // The id list and URL prefix are filled only by non-shared practice imports.
        if(importedResourceIdList.size() != 0){
            importResult.setResourceIdList(importedResourceIdList);
            importResult.setResourceUrlPrefix(resourceUrlPrefix);
        }
        // Only a non-shared process description import records the private URL. The prepared URI
        // is reported, and the call blocks until the index reflects the last write.
        if(numberOfImpmortedProcessDescriptions > 0 && importedPrivateProcessDescriptionUrl != null){ // report the imported private process description and wait for indexing
            importResult.setPrivateProcessDescriptionUrl(copyHelper.getPreparedUri(importedPrivateProcessDescriptionUrl));
            String descriptionStorageUrl = jfsClient.getURIConverter().toStorageURI(importResult.getPrivateProcessDescriptionUrl());
            QueryHelper.doWaitForIndexUpdate(descriptionStorageUrl, jfsClient, lastModified);
        }
        return importResult;
    }
    
    
    
    /**
     * Builds a text content resource for one language from a properties file and creates it under
     * a new random id. Returns its storage URL, or throws ServiceException carrying the status
     * when creation does not return 201.
     */
    private String createTextContentResource(String lang, File propFile, String ownerUrl, Map<String, String> responseHeaders) throws ProcessAuthoringException {
        Properties props;
        try {
            props = loadProperties(propFile);
        } catch (IOException e) {
            throw new ProcessAuthoringException(e);
        }
        AbstractTextContentProcessor textContentProcessor = copyHelper.createTextContentProcessor(jfsClient.getURIConverter());
        // A generated UUID is used as the id, so every call creates a new resource rather than
        // updating one.
        String resourceId = EcoreUtil.generateUUID();
        TextContentRepresentation representation = new TextContentRepresentation();
        representation.about = jfsClient.getTextContentStorageURL() + '/' + resourceId;
        representation.language = lang;
        representation.owner = new OwnerRepresentation();
        representation.owner.resource = ownerUrl;
        // Title is copied as is, while the description goes through the text content processor.
        representation.title = props.getProperty("dc:title");
        representation.description = textContentProcessor.prepareText(null, props.getProperty("dc:description"));
        List<FieldStorageRepresentation> fields = new ArrayList<FieldStorageRepresentation>();
        List<EntryRepresentation> nlsEntries = new ArrayList<EntryRepresentation>();
        // Properties iteration order is not defined, so the order of fields and entries in the XML
        // is not fixed. Keys without a "field." or "nlsentry." prefix, other than the title and
        // description, are ignored.
        for (Map.Entry<?, ?> entry : props.entrySet()) {
            String key = (String) entry.getKey();
            // The field identifier is the key without its prefix; for "field.purpose" it is
            // "purpose".
            if (key.startsWith("field.")) {
                FieldStorageRepresentation field = new FieldStorageRepresentation();
                field.identifier = key.substring("field.".length());
                field.description = textContentProcessor.prepareText(null, (String) entry.getValue());
                fields.add(field);
                
            } else if (key.startsWith("nlsentry.")) {
                EntryRepresentation nlsEntry = new EntryRepresentation();
                nlsEntry.identifier = key.substring("nlsentry.".length());
                nlsEntry.description = (String) entry.getValue();
                nlsEntries.add(nlsEntry);
            }
        }
        // Empty groups are left out entirely, not written as empty elements.
        if (!fields.isEmpty()) {
            representation.fields = new FieldsRepresentation();
            representation.fields.fields = fields.toArray(new FieldStorageRepresentation[fields.size()]);
        }
        if (!nlsEntries.isEmpty()) {
            representation.nls = new NlsRepresentation();
            representation.nls.entries = nlsEntries.toArray(new EntryRepresentation[nlsEntries.size()]);
        }
        String content;
        try {
            content = representation.toXmlString();
        } catch (TeamRepositoryException e) {
            throw new ProcessAuthoringException(e);
        }
        HttpResponse response = jfsClient.createResource(jfsClient.getTextContentStorageURL(), resourceId, null, content);
        try {
            int status = response.getStatusLine().getStatusCode(); 
            // On 201 the caller's map receives the Last-Modified and ETag headers; a null map is
            // allowed.
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_CREATED) {
                if (responseHeaders != null) {
                    responseHeaders.put("Last-Modified", response.getFirstHeader("Last-Modified").getValue());//$NON-NLS-1$
                    responseHeaders.put("ETag", response.getFirstHeader("ETag").getValue());//$NON-NLS-1$
                }
                return representation.about;
            }
            // Non-201 responses become ServiceException with the HTTP status, after the finally
            // block releases the response.
            throw new ServiceException(response.getStatusLine().toString(), status);
        } finally {
            if (response != null) {
                jfsClient.finalizeResponse(response);
            }
        }
    }
    
    /**
     * Rejects a file whose format version is newer than the migrator's target or whose XML does
     * not parse as its type, using status 400. For models it also records which "nls" property
     * files should become new text content.
     */
    private void validateXml(final ImportingResource importResource) throws ServiceException {
        // A file without a version skips the version checks.
        String version = IMigrator.INSTANCE.getVersion(importResource.getXml());
        if (version != null) {
            int versionNr;
            try {
                versionNr = Integer.parseInt(version);
            } catch (NumberFormatException e) {
                throw new ServiceException(NLS.bind(Messages.getClientString("Importer.12"), importResource.getFile().getName()), 400);
            }
            // Equal or older versions pass; for example, version 7 against target 6 is rejected,
            // while 5 is accepted.
            int currentVersionNr = Integer.parseInt(IMigrator.INSTANCE.getTargetVersion());
            if (versionNr > currentVersionNr) {
                throw new ServiceException(NLS.bind(Messages.getClientString("Importer.13"), new Object[] {importResource.getFile().getName(), versionNr, currentVersionNr}), 400);
            }
        }
        // Type code 0 matches no case and leaves representation null, so only the version check
        // applies.
        AuthoringRepresentationBase representation = null;
        switch (importResource.getFileType()) {
        case 1:
            representation = new PracticeModelRepresentation();
            try {
                representation.fromXml(importResource.getXml());
            } catch (TeamRepositoryException e) {
                throw new ServiceException(NLS.bind(Messages.getClientString("Importer.15"), importResource.getFile().getName()), e, 400);
            }
            break;
        case 2:
            representation = new PracticeElementModelRepresentation();
            try {
                representation.fromXml(importResource.getXml());
            } catch (TeamRepositoryException e) {
                throw new ServiceException(NLS.bind(Messages.getClientString("Importer.1"), importResource.getFile().getName()), e, 400);
            }
            break;
        case 3:
            representation = new ProcessDescriptionModelRepresentation();
            try {
                representation.fromXml(importResource.getXml());
            } catch (TeamRepositoryException e) {
                throw new ServiceException(NLS.bind(Messages.getClientString("Importer.14"), importResource.getFile().getName()), e, 400);
            }
            break;
        case 4:
            representation = new TextContentRepresentation();
            try {
                representation.fromXml(importResource.getXml());
            } catch (TeamRepositoryException e) {
                throw new ServiceException(NLS.bind(Messages.getClientString("Importer.18"), importResource.getFile().getName()), e, 400);
            }
            break;
        case 5:
            representation = new AttachmentModelRepresentation();
            try {
                representation.fromXml(importResource.getXml());
            } catch (TeamRepositoryException e) {
                throw new ServiceException(NLS.bind(Messages.getClientString("Importer.19"), importResource.getFile().getName()), e, 400);
            }
            break;
        }
        // Only model representations carry text content references, so the language and properties
        // handling below is limited to them.
        if (representation instanceof ModelRepresentation) {
            ModelRepresentation modelRepresentation = (ModelRepresentation) representation;
            Set<String> languages = new HashSet<String>();
            TextContentReferenceRepresentation defaultTextContentRef = null;
            // Every reference must still hold the unresolved storage placeholder, and at most one
            // may be marked default.
            if (modelRepresentation.textContents != null && modelRepresentation.textContents.length > 0) {
                for (TextContentReferenceRepresentation textContentRef : modelRepresentation.textContents) {
                    if (StringUtils.isEmpty(textContentRef.resource) || !textContentRef.resource.startsWith("${storage-service-url}")) {
                        throw new ServiceException(NLS.bind(Messages.getClientString("Importer.16"), importResource.getFile().getName(), textContentRef.resource), 400);
                    }
                    languages.add(textContentRef.lang);
                    if (textContentRef.isDefault) {
                        if (defaultTextContentRef != null) {
                            throw new ServiceException(NLS.bind(Messages.getClientString("Importer.20"), importResource.getFile().getName()), 400);
                        }
                        defaultTextContentRef = textContentRef;
                    }
                }
            }
            // Lists sibling ".xml" files whose name starts with the resource type string plus a
            // dot; these are the candidate text content files.
            final String prefix = ResourceTypes.getResourceTypeString(importResource.getFileType())+ '.';
            String[] fileNames = importResource.getFile().getParentFile().list(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    if (name.startsWith(prefix) && name.endsWith(".xml")) {
                        return true;
                    }
                    return false;
                }
            });
            // Keeps only languages whose text content file is present. For model id "m1", language
            // "en" is kept if a sibling name contains ".m1.en".
            if (!languages.isEmpty()) {
                if (fileNames != null && fileNames.length > 0) {
                    String part = '.' + importResource.getResourceId() + '.';
                    List<String> nameList = new ArrayList<String>(Arrays.asList(fileNames));
                    for (Iterator<String> iterator = languages.iterator(); iterator.hasNext();) {
                        String lang = iterator.next();
                        boolean found = false;
                        if (!nameList.isEmpty()) {
                            for (Iterator<String> iter = nameList.iterator(); iter.hasNext();) {
                                String name = iter.next();
                                // A matched name is removed, so one file can satisfy only one
                                // language.
                                if (name.contains(part + lang)) {
                                    found = true;
                                    iter.remove();
                                    break;
                                }
                            }
                        }
                        // A language without its own file is dropped here, so properties for it
                        // are imported as new text content.
                        if (!found) {
                           iterator.remove();
                        }
                    }
                } else {
                    // No sibling files at all means no language has a file.
                    languages.clear();
                }
            }
            // Properties files live in an "nls" folder next to the resource files.
            File nlsDir = new File(importResource.getFile().getParent(), "nls");
            if (nlsDir.exists()) {
                String resourceTypeString = ResourceTypes.getResourceTypeString(importResource.getFileType());
                // Matching files are named type string, underscore, resource id, "_messages_",
                // language, ".properties".
                final String fileNamePrefix = new StringBuilder(resourceTypeString).append('_').append(importResource.getResourceId()).append("_messages_").toString();
                File[] files = nlsDir.listFiles(new FilenameFilter() {
                    public boolean accept(File dir, String name) {
                        if (name.startsWith(fileNamePrefix) && name.endsWith(".properties")) {
                            return true;
                        }
                        return false;
                    }
                });
                Map<String /*language */, File> langToPropFileMap = new HashMap<String, File>();
                for (File file : files) {
                    String name = file.getName();
                    String lang = null;
                    if (name.startsWith(fileNamePrefix)) {
                        // The language is the part between the prefix and ".properties"; for
                        // "..._messages_fr.properties" it is "fr".
                        lang = name.substring(fileNamePrefix.length(), name.length() - ".properties".length());
                    } else if (defaultTextContentRef != null && name.equals(Exporter.generatePropertiesFileName(resourceTypeString, importResource.getResourceId(), null))) {
                        lang = defaultTextContentRef.lang;
                    }
                    // Only languages without an existing text content file are mapped. For
                    // example, refs en and de with only an en file, plus properties for en and fr,
                    // give {fr}.
                    if (lang != null && !languages.contains(lang)) {
                        langToPropFileMap.put(lang, file);
                    }
                }
                // An empty map is not stored, so the creation pass skips this resource.
                if (!langToPropFileMap.isEmpty()) {
                    resourceIdToPropFilesMap.put(importResource.getResourceId(), langToPropFileMap);
                }
            }
        }
    }

    /**
     * Returns attachment storage URLs for every file in the practice's attachment folder, or an
     * empty list when there is no such folder.
     */
    private List<String> getPracticeAttachmentURLs(File parentDir, File pactice) {
        List<String> urls = new ArrayList<String>();
        File attachmentDir = new File(parentDir, pactice.getName().substring(0, pactice.getName().length() - 4));
        if (attachmentDir.exists() && attachmentDir.isDirectory()) {

            // Accepts files with at least three dots, so both meta files and their content files
            // are counted.
            FileFilter attachmentFilter = new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    if (!pathname.isFile()) {
                        return false;
                    }
                    String attachmentName = pathname.getName();
                    int count = 0;
                    for (int i = 0, attachmentLen = attachmentName.length(); i < attachmentLen && count < 4; i++) {
                        if (attachmentName.charAt(i) == '.') {
                            count++;
                        }
                    }
                    if (count < 3) {
                        return false;
                    }
                    return true;
                }
            };
            File[] attachmentFiles = attachmentDir.listFiles(attachmentFilter);
            for (File file : attachmentFiles) {
                // Each file name is turned into a resource id by CopyHelper, and that id is
                // appended to the attachment storage URL.
                String resourceId = CopyHelper.getResourceIdFromFileName(file.getName());
                urls.add(jfsClient.getAttachmentStorageURL() + '/' + resourceId);
            }
            return urls;
        }
        return urls;
    }

    /**
     * Finds the content file for a meta file: same name with "xml" replaced by "content." as a
     * prefix, for example "A.x.y.xml" and "A.x.y.content.png".
     */
    private File getAttachmentContentFile(File metaFile) {
        // Cuts only the last three characters, so the dot before "xml" is kept in the prefix.
        String namePrefix = metaFile.getName().substring(0, metaFile.getName().length() - 3) + "content.";
        for (File file : metaFile.getParentFile().listFiles()) {
            if (file.isFile() && file.getName().startsWith(namePrefix)) {
                return file;
            }
        }
        return null;
    }

    /**
     * Descends one level only when the extracted folder holds exactly one entry and it is a
     * folder; otherwise returns the folder itself.
     */
    private static File findContentDir(File extractDir) {
        if (extractDir.isDirectory()) {
            String[] children = extractDir.list();
            if (children.length == 1) {
                File child = new File(extractDir, children[0]);
                if (child.isDirectory()) {
                    return child;
                }
            }
        }
        return extractDir;
    }

    /**
     * Always deletes the zip file after extraction.
     */
    public static File extractZipFile(File zipFile, File extractDir) throws IOException {
        return extractZipFile(zipFile, extractDir, true);
    }

    /**
     * Returns the folder that holds the content, which may be a single nested folder rather than
     * extractDir.
     */
    public static File extractZipFile(File zipFile, File extractDir, boolean deleteZipFile) throws IOException {
        // The result of mkdir is not checked, so an existing folder is reused.
        extractDir.mkdir();
        try {
            FileUtil.unzip(zipFile, extractDir, null);
            return findContentDir(extractDir);
        } finally {
            // The zip is deleted in the finally block, so it is removed even when unzipping fails.
            if (deleteZipFile) {
                zipFile.delete();
            }
        }
    }

    /**
     * Matches the extension case-insensitively and knows only jpg, gif, png and txt; anything
     * else, or null, gives "application/unknown".
     */
    private static final String getContentType(String filename) {
        if (filename == null) {
            return "application/unknown";
        }
        filename = filename.toLowerCase();
        if (filename.endsWith(".jpg")) {
            return "image/jpeg";
        } else if (filename.endsWith(".gif")) {
            return "image/gif";
        } else if (filename.endsWith(".png")) {
            return "image/png";
        } else if (filename.endsWith(".txt")) {
            return "text/plain";
        }
        return "application/unknown";
    }

    /**
     * Loads a properties file as UTF-8 through a Reader, so non-Latin characters can be read
     * without escapes; errors on close are ignored.
     */
    private static Properties loadProperties(File file) throws IOException {
        Reader reader = null;
        Properties props = new Properties();
        try {
            reader = new InputStreamReader(new FileInputStream(file), "UTF-8");
            props.load(reader);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    //ignore
                }
            }
        }
        return props;
    }

}
