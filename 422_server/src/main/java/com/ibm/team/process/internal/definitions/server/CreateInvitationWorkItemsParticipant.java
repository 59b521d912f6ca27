/*
 * Creates work items for each contributor who receives a team invitation, as set out in the
 * participant's process configuration. When the operation is a GenerateTeamInvitationOperation,
 * run stores the process area, the participant configuration and the fully fetched project area in
 * fields. It then fetches the recipients and calls createWorkItems once for each contributor.
 * createWorkItems reads every workitem child of the workitems element, resolves its category and
 * type, and saves a new work item owned by that recipient. Invalid entries are reported to the
 * collector and skipped. The helpers read the fields, so run must set them before any work item is
 * built.
 */
package com.ibm.team.process.internal.definitions.server;

import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessConfigurationElement;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.advice.AdvisableOperation;
import com.ibm.team.process.common.advice.IReportInfo;
import com.ibm.team.process.common.advice.runtime.IOperationParticipant;
import com.ibm.team.process.common.advice.runtime.IParticipantInfoCollector;
import com.ibm.team.process.internal.service.GenerateTeamInvitationOperation;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.workitem.common.model.ICategory;
import com.ibm.team.workitem.common.model.ICategoryHandle;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemType;
import com.ibm.team.workitem.service.IWorkItemServer;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.osgi.util.NLS;

public class CreateInvitationWorkItemsParticipant extends AbstractService implements
        IOperationParticipant {

    private static final String TAG_WORKITEMS = "workitems"; //$NON-NLS-1$
    private static final String TAG_WORKITEM = "workitem";   //$NON-NLS-1$
    private static final String ATTR_TYPE = "type";          //$NON-NLS-1$
    private static final String ATTR_CATEGORY_PATH = "categoryPath"; //$NON-NLS-1$
    private static final String ATTR_SUMMARY = "summary"; //$NON-NLS-1$
    private static final String ATTR_DESCRIPTION = "description"; //$NON-NLS-1$
    private static final String ATTR_HTML_DESCRIPTION = "htmlDescription"; //$NON-NLS-1$
    /**
     * Set by run before createWorkItems is called. getElement reads the configuration,
     * getAttribute uses both area names for placeholders, and the category lookups search these
     * areas.
     */
    private IProcessConfigurationElement fConfigurationElement;
    private IProjectArea fProjectArea;
    private IProcessArea fProcessArea;
    
    public void run(AdvisableOperation operation,
            IProcessConfigurationElement participantConfig,
            IParticipantInfoCollector collector, IProgressMonitor monitor)
            throws TeamRepositoryException {
        
        // Any other operation type is ignored, and nothing is created.
        if (operation instanceof GenerateTeamInvitationOperation) {
            GenerateTeamInvitationOperation gtio = (GenerateTeamInvitationOperation) operation;

            IContributorHandle[] recipients = gtio.getRecipients();
            fProcessArea = operation.getProcessArea();
            fConfigurationElement = participantConfig;

            IRepositoryItemService itemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
            
            // The process area may be a team area, so its project area is fetched in full. Work
            // item types and categories are looked up in the project area, not the team area.
            fProjectArea = (IProjectArea) itemService.fetchItem(fProcessArea.getProjectArea(), IRepositoryItemService.COMPLETE);

            IItem[] items = itemService.fetchItems(recipients, IRepositoryItemService.COMPLETE);

            for (int i = 0; i < items.length; i++) {
                IItem item = items[i];
                // Only fetched items that are contributors get work items; anything else,
                // including null entries, fails instanceof and is skipped.
                if (item instanceof IContributor) {
                    IContributor contributor = (IContributor) item;
                    createWorkItems(contributor, collector, monitor);
                }
            }
        }
    }

    /**
     * Finds the category with the given name path, creating missing levels of the path.
     */
    private ICategoryHandle getCategory(IProjectArea projectArea, String namePath, IProgressMonitor monitor) throws TeamRepositoryException {
        IWorkItemServer workItemService = (IWorkItemServer) getService(IWorkItemServer.class);
        
        // The name path is split into segments, e.g. "Dev/UI" gives the list [Dev, UI].
        Path path = new Path(namePath);
        List<String> namePathAsList = Arrays.asList(path.segments());
        
        // If the whole path already exists, it is returned at once and nothing is created.
        ICategoryHandle category = workItemService.findCategoryByNamePath(projectArea, namePathAsList, null);
        
        if (category != null) {
            return category;
        }
        
        ICategoryHandle parentHandle = null;
        ICategory parent = null;
        
        parentHandle = workItemService.findCategoryByNamePath(projectArea, namePathAsList.subList(0, 0), null);
        
        if (parentHandle != null) {
            parent = (ICategory) ((IRepositoryItemService) getService(IRepositoryItemService.class)).fetchItem(parentHandle, IRepositoryItemService.COMPLETE);
        } else {
            // The first segment is created as a top-level category of the project area and saved.
            // The saved copy becomes the parent for the next level.
            ICategory newCategory = workItemService.createCategory(projectArea, namePathAsList.get(0), null);
            parent = workItemService.saveCategory(newCategory, null);
        }
        
        // For deeper paths, each further level is looked up by its prefix and is either fetched or
        // created under the current parent. E.g. for A/B/C the loop checks [A, B] with
        // currentIndex 2, then [A, B, C] with currentIndex 3, and returns the category for C.
        if (namePathAsList.size() > 1) {
            Iterator<String> it = namePathAsList.iterator();
            // skip the first level of the hierarchy
            String nameInPath = it.next();
            // Prefix length covering the segment just read by the iterator. It is incremented
            // after each lookup so it stays one ahead of the skipped first level.
            int currentIndex = 2;
            while (it.hasNext()) {
                nameInPath = (String) it.next();
                parentHandle = workItemService.findCategoryByNamePath(projectArea, namePathAsList.subList(0, currentIndex++), null);
                if (parentHandle != null) {
                    parent = (ICategory) ((IRepositoryItemService) getService(IRepositoryItemService.class)).fetchItem(parentHandle, IRepositoryItemService.COMPLETE);
                } else {
                    ICategory newCategory = workItemService.createSubcategory(parent, nameInPath, null);
                    parent = workItemService.saveCategory(newCategory, null);
                }
            }
            
            
            return parent;
        }
        
        // A single-segment path returns the top-level category found or created above.
        return parent;
    }

    /**
     * Returns the first category of the process area that is not the unassigned one. Failing that,
     * it returns the first such category of the project area. Only when neither exists does it
     * create and save a category named after the project area.
     */
    private ICategoryHandle getCategoryForProcessArea() throws TeamRepositoryException {
        IWorkItemServer workItemService = (IWorkItemServer) getService(IWorkItemServer.class);
        List<ICategory> categories = workItemService.findCategoriesOfProcessArea(fProcessArea, ICategory.FULL_PROFILE, null);
        
        for (Iterator it = categories.iterator(); it.hasNext();) {
            ICategory rootCategory = (ICategory) it.next();
            if (!rootCategory.isUnassigned()) {
                return rootCategory;
            }
        }
        
        // Not found. Try the root categories of the project area
        categories = workItemService.findCategories(fProjectArea, ICategory.FULL_PROFILE, null);
        for (Iterator it = categories.iterator(); it.hasNext();) {
            ICategory rootCategory = (ICategory) it.next();
            if (!rootCategory.isUnassigned()) {
                return rootCategory;
            }
        }
        
        // Still not found. So try to create a category
        ICategory category = workItemService.createCategory(fProjectArea, fProjectArea.getName(), null);
        category = workItemService.saveCategory(category, null);
        return category;
    }

    /**
     * Creates the configured work items, owned by the given recipient.
     */
    private void createWorkItems(IContributor recipient, IParticipantInfoCollector collector, IProgressMonitor monitor) throws TeamRepositoryException {
        // Without a workitems element in the participant configuration, no work item is created
        // for this recipient.
        IProcessConfigurationElement workItems = getElement(TAG_WORKITEMS);
        if (workItems != null) {
            IWorkItemServer workItemService = (IWorkItemServer) getService(IWorkItemServer.class);
            IProcessConfigurationElement[] workItemsChildren = workItems.getChildren();
            for (int i = 0; i < workItemsChildren.length; i++) {
                IProcessConfigurationElement child = workItemsChildren[i];
                // Children with any other tag are ignored.
                if (child.getName().equals(TAG_WORKITEM)) {
                    // Every attribute goes through getAttribute, so team and project area
                    // placeholders are already replaced here.
                    String type = getAttribute(child, ATTR_TYPE);
                    String categoryPath = getAttribute(child, ATTR_CATEGORY_PATH);
                    String summary = getAttribute(child, ATTR_SUMMARY);
                    
                    // A summary is required. A missing one is reported and only this entry is
                    // skipped; later entries still run.
                    if (summary == null) {
                        addErrorInfo(Messages.getClientString("CreateInvitationWorkItemsParticipant.5"), //$NON-NLS-1$
                                NLS.bind(Messages.getClientString("CreateInvitationWorkItemsParticipant.6"), ATTR_SUMMARY), collector); //$NON-NLS-1$
                        continue;
                    }
                    
                    String description = getAttribute(child, ATTR_DESCRIPTION);
                    String htmlDescription = getAttribute(child, ATTR_HTML_DESCRIPTION);
                    
                    // Exactly one of description and htmlDescription must be given; both or
                    // neither is reported and the entry is skipped.
                    if (description == null && htmlDescription == null) {
                        // Not acceptable - log an error info and continue
                        addErrorInfo(Messages.getClientString("CreateInvitationWorkItemsParticipant.7"), //$NON-NLS-1$
                                NLS.bind(Messages.getClientString("CreateInvitationWorkItemsParticipant.8"), ATTR_DESCRIPTION, ATTR_HTML_DESCRIPTION), collector); //$NON-NLS-1$
                        continue;
                    } else if (description != null && htmlDescription != null) {
                        // Not acceptable - log an error info and continue
                        addErrorInfo(Messages.getClientString("CreateInvitationWorkItemsParticipant.9"), //$NON-NLS-1$
                                NLS.bind(Messages.getClientString("CreateInvitationWorkItemsParticipant.10"), ATTR_DESCRIPTION, ATTR_HTML_DESCRIPTION), collector); //$NON-NLS-1$
                        continue;
                    }
                    
                    // Without a categoryPath, a category of the process area is used. A given path
                    // is looked up in the project area, and missing levels are created.
                    ICategoryHandle parent = null;
                    if (categoryPath == null) {
                        // No category specified, so use a category of the process area
                        parent = getCategoryForProcessArea();
                    } else {
                        parent = getCategory(fProjectArea, categoryPath, monitor);
                    }
                    
                    IWorkItemType workItemType = null;
                    // Without a type attribute, the task type is tried first, then the first type
                    // the project area defines. If the area has no types at all, the entry is
                    // reported and skipped.
                    if (type == null) {
                        // use the task type if present otherwise use the first one found
                        workItemType = workItemService.findWorkItemType(fProjectArea, getTaskWorkItemType(), monitor);
                        if (workItemType == null) {
                            List<IWorkItemType> workItemTypes = workItemService.findWorkItemTypes(fProjectArea, monitor);
                            if (!workItemTypes.isEmpty()) {
                                workItemType = (IWorkItemType) workItemTypes.get(0);
                            }
                        }
                        
                        if (workItemType == null) {
                            // There was none of the named type and no other types found it is a configuration error
                            addErrorInfo(Messages.getClientString("CreateInvitationWorkItemsParticipant.9"), //$NON-NLS-1$
                                    Messages.getClientString("SetupProjectParticipant.16"), collector); //$NON-NLS-1$
                            continue;
                        }
                    } else {
                        // Use the specified one
                        workItemType = workItemService.findWorkItemType(fProjectArea, type, monitor);
                        // A named type that the project area does not define is reported, not
                        // replaced by a default.
                        if (workItemType == null) {
                            // it is a configuration error
                            addErrorInfo(Messages.getClientString("CreateInvitationWorkItemsParticipant.9"), //$NON-NLS-1$
                                    NLS.bind(Messages.getClientString("SetupProjectParticipant.17"), type), collector); //$NON-NLS-1$
                            continue;
                        }
                    }

                    // Ready to create a work item!
                    IWorkItem workItem = (IWorkItem) workItemService.createWorkItem2(workItemType);
                    // The summary is always wrapped as plain text. The description is taken as XML
                    // text only when it came from htmlDescription.
                    workItem.setHTMLSummary(XMLString.createFromPlainText(summary));
                    if (htmlDescription != null) {
                        workItem.setHTMLDescription(XMLString.createFromXMLText(htmlDescription));
                    } else {
                        workItem.setHTMLDescription(XMLString.createFromPlainText(description));
                    }
                    workItem.setOwner(recipient);
                    workItem.setCategory(parent);
                    // One work item is saved per valid entry and recipient, e.g. 3 recipients and
                    // 2 valid entries give 6 work items.
                    workItemService.saveWorkItem2(workItem, null, null);
                }
            }
        }
    }

    /**
     * Returns the first direct child with the tag, or null. Later children with the same tag are
     * ignored.
     */
    private IProcessConfigurationElement getElement(String tagName) {
        IProcessConfigurationElement[] children = fConfigurationElement.getChildren();
        for (int i = 0; i < children.length; i++) {
            IProcessConfigurationElement child = children[i];
            if (child.getName().equals(tagName)) {
                return child;
            }
        }
        
        return null;
    }

    /**
     * Replaces ${team-name} with the process area's name, but only when that area is a team area.
     * Replaces ${project-area-name} whenever the project area is set. E.g. "Join ${team-name}" in
     * team area Core gives "Join Core". A missing attribute stays null.
     */
    private String getAttribute(IProcessConfigurationElement element, String attrName) {
        String attrValue = element.getAttribute(attrName);
        if (attrValue != null) {
            if (fProcessArea instanceof ITeamArea) {
                attrValue = attrValue.replaceAll("\\$\\{team-name\\}", fProcessArea.getName()); //$NON-NLS-1$
            }
            
            if (fProjectArea != null) {
                attrValue = attrValue.replaceAll("\\$\\{project-area-name\\}", fProjectArea.getName()); //$NON-NLS-1$
            }
        }
        return attrValue;
        
    }

    /**
     * Every validation problem goes to the collector through here with the same severity, so one
     * bad entry does not stop the remaining entries or recipients.
     */
    private void addErrorInfo(String summary, String description, IParticipantInfoCollector collector) {
        IReportInfo info = collector.createInfo(summary, description);
        info.setSeverity(4);
        collector.addInfo(info);
    }

    /**
     * Returns the name of the task work item type.
     * @return the name of the task work item type.
     */
    private String getTaskWorkItemType() {
        // Type id tried first when an entry gives no type attribute.
        return "task"; //$NON-NLS-1$
    }
}
