/*
 * Migrates the stored process content path of process definitions and process areas, and renames
 * the content zip attachments that the path points at. Each public method takes working copies of
 * the given items and splits each content path at "?" into a zip file name and an in-zip path. It
 * stores only the path part on the working copy and renames the matching attachment to
 * processContent.zip, or to processContent_<locale>.zip for translated definition paths.
 * Attachments are found by repository queries on owning item id and path. Renamed attachments are
 * saved right away through the item service, while the returned working copies of definitions and
 * areas are not saved here.
 */
package com.ibm.team.process.internal.service.migration;

import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAttachment;
import com.ibm.team.process.common.IProcessAttachmentHandle;
import com.ibm.team.process.common.IProcessDefinition;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.internal.common.query.BaseProcessAttachmentQueryModel;
import com.ibm.team.process.internal.service.AbstractProcessDataInitializer;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.IItemServiceIterator;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.ItemServiceIteratorFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

/*
 * This class contains migration logic for the process content path of process definitions and process areas.
 * - A leading "file:///" prefix is stripped from the path during the migration.
 * - When the path contains a translated string, for example "%xyz", the content attachment names are taken
 *   from the template properties files, for example "template_en.properties"; the zip file corresponding
 *   to "en" (in this example) is renamed to "processContent_en.zip", the default zip file to "processContent.zip".
 * - Otherwise the content zip attachment is renamed to "processContent.zip" and only the part after "?" is
 *   kept as the stored path.
 */
public class ProcessDescriptionContentMigrationUtil {

    private static final String ZIP_FILE_EXTENSION = ".zip"; //$NON-NLS-1$
    private static final String PROCESS_CONTENT_LOCALIZED_FILE_NAME_INTRO = "processContent_"; //$NON-NLS-1$
    /**
     * Target name for default-locale and untranslated content zips; localized zips are built as
     * PROCESS_CONTENT_LOCALIZED_FILE_NAME_INTRO + locale + ZIP_FILE_EXTENSION, e.g.
     * "processContent_en.zip".
     */
    private static final String PROCESS_CONTENT_ZIP_FILE_NAME = "processContent" + ZIP_FILE_EXTENSION; //$NON-NLS-1$
    private static final String FILE_PROTOCOL = "file:///"; //$NON-NLS-1$

    /**
     * Set once by the constructor: the item service fetches and saves attachments, the content
     * service reads properties content, and the query service finds attachments by owner and path.
     */
    private IRepositoryItemService fRepositoryItemService;
    private IContentService fContentService;
    private IQueryService fQueryService;
    
    /**
     * Chooses which localized log message is built for a rename; areas are told apart by
     * instanceof ITeamArea.
     */
    public enum ProcessContainerType {DEFINITION, PROJECT_AREA, TEAM_AREA };

    public ProcessDescriptionContentMigrationUtil(IRepositoryItemService repositoryItemService, IContentService contentService, IQueryService queryService) {
        this.fRepositoryItemService = repositoryItemService;
        this.fContentService = contentService;
        this.fQueryService = queryService;
    }

    /**
     * Returns one working copy per input definition, in input order, including those left
     * unchanged; only attachments are saved by this method.
     */
    public List<IProcessDefinition> migrateDescriptionContent(List<IProcessDefinition> definitions) throws TeamRepositoryException {
        List<IProcessDefinition> workingCopies = new ArrayList<IProcessDefinition>();
        for (IProcessDefinition processDefinition : definitions) {
            // The working copy is added to the result before any continue, so every input
            // definition shows up in the returned list even when it needs no migration.
            processDefinition = (IProcessDefinition) processDefinition.getWorkingCopy();
            workingCopies.add(processDefinition);
            String processContentPath = processDefinition.getProcessContentPath();
            // no process description, no need to handle it
            if (processContentPath == null) {
                continue;
            }
            
            // strip off file:/// if present
            if (processContentPath.startsWith(FILE_PROTOCOL)) {
                processContentPath = processContentPath.substring(FILE_PROTOCOL.length());
            }
            
            // file containing translated resource string, e.g. %xyz ?/m/n,
            // eg the template.properties file will look like this xyz=\\file:\\\\\\myzip.zip?/m/n/foo.html
            
            if (processContentPath.startsWith("%")) { //$NON-NLS-1$
                // Translated paths are fully handled there, so the generic split and rename below
                // is skipped.
                migrateTranslatedContent(processDefinition, processContentPath);
                continue;
            }
            
            //          strip off the zip, need to get the path and store it in the definition,
            //          find the attchments and then rename that as well.
            String[] fileNameAndPath = splitIntoFileAndPath(processContentPath);
            // For "myzip.zip?/m/n/foo.html" the split gives fileName "myzip.zip" and path
            // "/m/n/foo.html", and "myzip.zip" is later renamed to "processContent.zip"; with no
            // "?/" both parts are null and the definition keeps its path.
            String fileName = fileNameAndPath[0];
            String path = fileNameAndPath[1];
            if (path != null) {
                processDefinition.setProcessContentPath(path);
            }
            // An empty file name comes from a path such as "?/m/n": the path part is still stored,
            // but there is no attachment to rename.
            if (fileName == null || fileName.equals("")) { //$NON-NLS-1$
                continue;
            }
            updateAttachments(fileName, PROCESS_CONTENT_ZIP_FILE_NAME, processDefinition.getItemId(), ProcessContainerType.DEFINITION, processDefinition.getName());
        }
        return workingCopies;
    }

    /**
     * Same per-item flow as for definitions, but "%" translated keys get no special handling, and
     * the owning item of the attachments is the area itself.
     */
    public List<IProcessArea> migrateDescriptionContentOnProcessContainers(List<IProcessArea> processAreas) throws TeamRepositoryException {
        ArrayList<IProcessArea> workingCopies = new ArrayList<IProcessArea>();
        for (IProcessArea processArea : processAreas) {
            processArea = (IProcessArea) processArea.getWorkingCopy();
            workingCopies.add(processArea);
            String processContentPath = processArea.getProcessContentPath();
            
            // if no content path, no work need to be done
            if (processContentPath == null) {
                continue;
            }
            String[] fileNameAndPath = splitIntoFileAndPath(processContentPath);
            String fileName = fileNameAndPath[0];
            String path = fileNameAndPath[1];
            if (path != null) {
                processArea.setProcessContentPath(path);
            }
            if (fileName == null || fileName.equals("")) { //$NON-NLS-1$
                continue;
            }
            
            // strip off file:/// if present
            if (fileName.startsWith(FILE_PROTOCOL)) {
                fileName = fileName.substring(FILE_PROTOCOL.length());
            }
            // Any area that is not an ITeamArea is logged as a project area.
            ProcessContainerType type = processArea instanceof ITeamArea ? ProcessContainerType.TEAM_AREA : ProcessContainerType.PROJECT_AREA;
            updateAttachments(fileName,PROCESS_CONTENT_ZIP_FILE_NAME, processArea.getItemId(), type, processArea.getName());
        }
        return workingCopies;
    }

    /**
     * Renames the per-locale zips first, then stores the path resolved through
     * template.properties, or through the first template properties attachment found when that
     * file is missing; with no properties attachments at all the "%" path stays as it was.
     */
    private void migrateTranslatedContent(IProcessDefinition processDefinition, String processContentPath) throws TeamRepositoryException {
        updateAttachmentsWithTranslation(processDefinition, processContentPath);
        
        // if there is no default template.properties, fall back to the first template properties file found
        IProcessAttachment defaultTemplatePropertiesAttachment = getAttachmentWithPath("template.properties", processDefinition.getItemId()); //$NON-NLS-1$
       
        if (defaultTemplatePropertiesAttachment == null) {
            List<IProcessAttachment> propertiesAttachments = findPropertiesAttachments(processDefinition);
            if (propertiesAttachments.size() == 0) {
                return;
            }
            defaultTemplatePropertiesAttachment = propertiesAttachments.get(0);
        }
        Properties properties = AbstractProcessDataInitializer.loadProperties(defaultTemplatePropertiesAttachment.getContent(), fContentService);
        // Only the part after "?" of the resolved value is kept on the definition.
        String realPath = AbstractProcessDataInitializer.internalizeStrings(processContentPath, properties);
        String pathOnly = splitIntoFileAndPath(realPath)[1];
        processDefinition.setProcessContentPath(pathOnly);
    }

    /**
     * Resolves the "%" key once per template properties attachment and renames the zip it names;
     * all renames are collected in itemsToSave and saved together at the end.
     */
    private void updateAttachmentsWithTranslation(IProcessDefinition processDefinition, String contentKey) throws TeamRepositoryException {
        List<IProcessAttachment> itemsToSave = new ArrayList<IProcessAttachment>();
        List<IProcessAttachment> templatePropertiesFiles = findPropertiesAttachments(processDefinition);
        for (IProcessAttachment propertiesFile : templatePropertiesFiles) {
            Properties properties = AbstractProcessDataInitializer.loadProperties(propertiesFile.getContent(), fContentService);
            String translatedContentURL = AbstractProcessDataInitializer.internalizeStrings(contentKey, properties);
            String[] translatedFileAndPath = splitIntoFileAndPath(translatedContentURL);
            String translatedFileName = translatedFileAndPath[0];
            if (translatedFileName == null || translatedFileName.equals("")) { //$NON-NLS-1$
                continue;
            }
            // Null for attachments that match the query pattern but are neither
            // template.properties nor template_*.properties, such as "templateX.properties".
            String localeString = getPropertiesLocale(propertiesFile);
            
            if (localeString == null) {
                // one of our other properties files
                continue;
            } else if (localeString.equals("defaultLocale")) { //$NON-NLS-1$
                String newProcessContentName = PROCESS_CONTENT_ZIP_FILE_NAME;
                changePathOfContentAttachment(processDefinition, itemsToSave, translatedFileName, newProcessContentName);
            } else {
                // check if we have the same name
                if (translatedFileName.equals(PROCESS_CONTENT_ZIP_FILE_NAME)) {
                    continue;
                }
                String newProcessContentName = PROCESS_CONTENT_LOCALIZED_FILE_NAME_INTRO + localeString + ZIP_FILE_EXTENSION;
                changePathOfContentAttachment(processDefinition, itemsToSave, translatedFileName, newProcessContentName);
            }
        }
        save(itemsToSave);
    }

    // return the locale if this is a localized properties file, null otherwise
    private static String getPropertiesLocale(IProcessAttachment attachment) {
        // For "template_en.properties" the text between "template_" (9 characters) and
        // ".properties" (11 characters) is taken and trimmed, giving "en"; "template.properties"
        // maps to "defaultLocale".
        String path = attachment.getPath();
        if ("template.properties".equals(path)) {  //$NON-NLS-1$
            return "defaultLocale"; //$NON-NLS-1$
        } else if (path.startsWith("template_") && path.endsWith(".properties")) {  //$NON-NLS-1$//$NON-NLS-2$
            return path.substring("template_".length(), path.length() - ".properties".length()).trim();  //$NON-NLS-1$//$NON-NLS-2$
        } else {
            return null;
        }
    }

    /**
     * Each attachment is saved on its own, so a TeamRepositoryException from one save ends the
     * loop and leaves the later items unsaved.
     */
    private void save(List<IProcessAttachment> itemsToSave) throws TeamRepositoryException {
        for (IProcessAttachment processAttachment : itemsToSave) {
            fRepositoryItemService.saveItem(processAttachment);
        }
    }

    /**
     * Returns a two-element array of nulls unless the URL is longer than 2 characters and contains
     * "?/"; only then is it split, e.g. "a.zip?/b" gives ["a.zip", "/b"].
     */
    private String[] splitIntoFileAndPath(String processContentURL) {
        String[] fileNameAndPath = new String[2];
        if (processContentURL != null && !processContentURL.equals("") //$NON-NLS-1$
            &&  processContentURL.length() > 2) {
            int urlIndicator = processContentURL.indexOf("?/"); //$NON-NLS-1$
            if (urlIndicator != -1) {
                // Splits at every "?", so "a.zip?/b?c" yields three parts, of which callers read
                // only the first two.
                fileNameAndPath =  processContentURL.split("\\?"); //$NON-NLS-1$
            }
        }
        return fileNameAndPath;
    }

    /**
     * Renames a single attachment of the given owner from oldFileName to newFileName, saving it at
     * once; equal names lead to no query and no save.
     */
    private void updateAttachments(String oldFileName, String newFileName, UUID owningItemId, ProcessContainerType type, String containerName) throws TeamRepositoryException {
        List<IProcessAttachment> itemsToSave = new ArrayList<IProcessAttachment>();
        if (!oldFileName.equals(newFileName)) {
            changePathOfContentAttachment(owningItemId, itemsToSave, oldFileName, newFileName, type, containerName);
        }
        save(itemsToSave);
    }

    /**
     * Queues a renamed working copy in itemsToSave but does not save it; the caller saves the
     * list.
     */
    private void changePathOfContentAttachment(UUID owningItemId, List<IProcessAttachment> itemsToSave, String oldPath, String newPath, ProcessContainerType type, String containerName) throws TeamRepositoryException {
        if (!oldPath.equals(newPath)) {
            // The target name is checked first so that no second attachment of the same owner ends
            // up with that path; if it is taken, a warning is logged and both attachments stay as
            // they are.
            IProcessAttachment existingAttachment = getAttachmentWithPath(newPath, owningItemId);
            if (existingAttachment != null) {
                // new name already exists, cannot rename
                ProcessMigrationPlugin.getDefault().log(IStatus.WARNING, getFailedMessage(type, containerName, oldPath, newPath));
                
            } else {
                IProcessAttachment contentAttachment = getAttachmentWithPath(oldPath, owningItemId);
                // When no attachment has the old path, nothing is renamed and nothing is logged.
                if (contentAttachment != null) {
                    contentAttachment = (IProcessAttachment) contentAttachment.getWorkingCopy();
                    contentAttachment.setPath(newPath);
                    itemsToSave.add(contentAttachment);
                    log(IStatus.INFO, getMovedMessage(type, containerName, oldPath, newPath));
                }
            }
        }
    }

    /**
     * Definition form of the rename, filling in the definition's item id, the DEFINITION type and
     * its name for the log message.
     */
    private void changePathOfContentAttachment(IProcessDefinition processDefinition, List<IProcessAttachment> itemsToSave, String oldPath, String newProcessContentPath) throws TeamRepositoryException {
        changePathOfContentAttachment(processDefinition.getItemId(), itemsToSave, oldPath, newProcessContentPath, ProcessContainerType.DEFINITION, processDefinition.getName());
    }
    
    /**
     * Matches owner id and exact path, reads the first page of at most 100 results and fetches
     * only the first handle in full; returns null when nothing matches.
     */
    private IProcessAttachment getAttachmentWithPath(String path, UUID owningItemId) throws TeamRepositoryException {
        IProcessAttachment attachment = null;
        BaseProcessAttachmentQueryModel.ProcessAttachmentQueryModel model = BaseProcessAttachmentQueryModel.ProcessAttachmentQueryModel.ROOT;
        IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(model);
        query.filter(model.internalOwningItem().itemId()._eq(owningItemId)._and(model.path()._eq(path)));

        IItemQueryPage page = fQueryService.queryItems(query, new Object[0], 100);
        if (page.getSize() > 0) {
            IProcessAttachmentHandle handle = (IProcessAttachmentHandle) page.handlesAsArray()[0];
            attachment = (IProcessAttachment) fRepositoryItemService.fetchItem(handle,IRepositoryItemService.COMPLETE);
        }
        return attachment;
    }
    
    /**
     * The like pattern's "%" wildcard matches names such as template.properties and
     * template_en.properties, with backslash as the escape character; results are paged 100 at a
     * time and each page's items are fetched complete, giving an empty list when nothing matches.
     */
    private List<IProcessAttachment> findPropertiesAttachments(IProcessDefinition definition) throws TeamRepositoryException {
        BaseProcessAttachmentQueryModel.ProcessAttachmentQueryModel model = BaseProcessAttachmentQueryModel.ProcessAttachmentQueryModel.ROOT;
        IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(model);
        query.filter(model.internalOwningItem().itemId()._eq(definition.getItemId())
                        ._and(model.path()._like("template%.properties", '\\'))); //$NON-NLS-1$
        List<IProcessAttachment> allPropertiesFiles = new ArrayList<IProcessAttachment>();
        
        // query for template properties files
        int pageSize = 100;
        IItemQueryPage page = fQueryService.queryItems(query, new Object[0], pageSize);

        if (page.getResultSize() > 0) {            
            List handles = page.getItemHandles();
            IItemServiceIterator itemIterator = ItemServiceIteratorFactory.INSTANCE.createFetchItemsIterator(fRepositoryItemService,
                    (IItemHandle[]) handles.toArray(new IItemHandle[handles.size()]), IRepositoryItemService.COMPLETE); 
            while (itemIterator.hasNext()) {
                IProcessAttachment attachment= (IProcessAttachment) itemIterator.next();
                allPropertiesFiles.add(attachment);
            }

            while(page.hasNext())
            {
                // Each further page is fetched with the previous page's token and next start
                // position until hasNext reports no more.
                page = (IItemQueryPage) fQueryService.fetchPage(page.getToken(), page.getNextStartPosition(), pageSize);
                handles = page.getItemHandles();
                itemIterator = ItemServiceIteratorFactory.INSTANCE.createFetchItemsIterator(fRepositoryItemService,
                        (IItemHandle[]) handles.toArray(new IItemHandle[handles.size()]), IRepositoryItemService.COMPLETE); 
                while (itemIterator.hasNext()) {
                    IProcessAttachment attachment= (IProcessAttachment) itemIterator.next();
                    allPropertiesFiles.add(attachment);
                }
            }
            
            return allPropertiesFiles;
        }
        return allPropertiesFiles;
    }
    
    /**
     * Binds the container name, old path and new path into the message chosen by container type;
     * the default branch returns an empty string.
     */
    private String getMovedMessage(ProcessContainerType type, String name, String from, String to) {
        switch (type) {
        case DEFINITION:
          return NLS.bind( Messages.getString("ProcessDescriptionContentMigrationHelper11.2"), new String[] {name, from, to}); //$NON-NLS-1$
        case PROJECT_AREA: 
          return NLS.bind( Messages.getString("ProcessDescriptionContentMigrationHelper11.3"), new String[] {name, from, to}); //$NON-NLS-1$
        case TEAM_AREA:
          return NLS.bind( Messages.getString("ProcessDescriptionContentMigrationHelper11.4"), new String[] {name, from, to}); //$NON-NLS-1$
        default:
            return ""; //$NON-NLS-1$
        }
    }
    
    /**
     * Builds the warning for a rename blocked by an existing attachment, passing container name,
     * old path and the new path twice to the message chosen by type.
     */
    private String getFailedMessage(ProcessContainerType type, String containerName, String oldPath, String newPath) {
        switch (type) {
        case DEFINITION:
          return NLS.bind( Messages.getString("ProcessDescriptionContentMigrationUtil.0"), //$NON-NLS-1$
                  new Object[] { containerName, oldPath, newPath, newPath });
        case PROJECT_AREA: 
          return NLS.bind( Messages.getString("ProcessDescriptionContentMigrationUtil.1"), //$NON-NLS-1$
                  new Object[] { containerName, oldPath, newPath, newPath });
        case TEAM_AREA:
          return NLS.bind( Messages.getString("ProcessDescriptionContentMigrationUtil.2"), //$NON-NLS-1$
                  new Object[] { containerName, oldPath, newPath, newPath });
        default:
            return ""; //$NON-NLS-1$
        }
    }

    /**
     * Wraps the message in a Status carrying the migration plug-in id string and writes it to the
     * migration plug-in's log; used for the info messages of successful renames.
     */
    private void log(int severity, String message) {
        IStatus status = new Status(severity, "com.ibm.team.process.service.migration", message); //$NON-NLS-1$
        ProcessMigrationPlugin.getDefault().getLog().log(status);
    }
   
}
