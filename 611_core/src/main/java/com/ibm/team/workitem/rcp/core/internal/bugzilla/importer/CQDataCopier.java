/*
 * Fills a work item working copy from one Bugzilla bug's ReportData. copyData maps fields,
 * rewrites bug references in the summary and comments, copies comments and attachments, and
 * rebuilds the work item links. The bug-number resolver and the field mapper are created on the
 * first call and kept, so ids learned from earlier bugs can resolve references in later ones. Bug
 * references that point to bugs not yet imported are added to the caller's unresolvedIds set.
 * Existing references of the listed link types are removed before the link copy steps run, so each
 * call rebuilds those links from the bug data.
 */
package com.ibm.team.workitem.rcp.core.internal.bugzilla.importer;

import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.registry.IEndPointDescriptor;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.common.internal.util.LocalizationContext;
import com.ibm.team.workitem.common.model.IComment;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemReferences;
import com.ibm.team.workitem.common.model.WorkItemEndPoints;
import com.ibm.team.workitem.rcp.core.internal.bugzilla.BugzillaConfiguration;
import com.ibm.team.workitem.rcp.core.internal.bugzilla.BugzillaException;
import com.ibm.team.workitem.rcp.core.internal.bugzilla.IBugRetrievalStrategy;
import com.ibm.team.workitem.rcp.core.internal.bugzilla.mappers.BugzillaMapper;
import com.ibm.team.workitem.rcp.core.internal.bugzilla.mappers.BugzillaMapping;
import com.ibm.team.workitem.rcp.core.internal.bugzilla.xml.ReportData;

import java.sql.Timestamp;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;

public class CQDataCopier extends DataCopier
{	
	public CQDataCopier(BugzillaConfiguration configuration) {
		super(configuration);
		this.fConfiguration = configuration;
	}

	/**
	 * Ids of the seven link types (blocks, depends on, duplicate of, duplicate, parent, children,
	 * related) that the link copy steps in copyData write; removeReferences clears only references
	 * of these types.
	 */
	private static final Set linkTypeIDsToUpdate;

    static
    {
        linkTypeIDsToUpdate = new HashSet();
        linkTypeIDsToUpdate.add(WorkItemEndPoints.BLOCKS_WORK_ITEM.getId());
        linkTypeIDsToUpdate.add(WorkItemEndPoints.DEPENDS_ON_WORK_ITEM.getId());
  	    linkTypeIDsToUpdate.add(WorkItemEndPoints.DUPLICATE_OF_WORK_ITEM.getId());
        linkTypeIDsToUpdate.add(WorkItemEndPoints.DUPLICATE_WORK_ITEM.getId());
        linkTypeIDsToUpdate.add(WorkItemEndPoints.PARENT_WORK_ITEM.getId());
        linkTypeIDsToUpdate.add(WorkItemEndPoints.CHILD_WORK_ITEMS.getId());
        linkTypeIDsToUpdate.add(WorkItemEndPoints.RELATED_WORK_ITEM.getId());
    }    
   

    @Override
    public void copyData(WorkItemWorkingCopy workingCopy, IBugRetrievalStrategy strategy, ReportData data, boolean isUpdate, String serverUrl, boolean checkIfAlreadyImported, boolean isTestRun, Set<String> unresolvedIds, IProgressMonitor monitor) throws TeamRepositoryException, BugzillaException
    {
       
        //initialize fields
        ITeamRepository teamRepository = fConfiguration.getTeamRepository();
        IAuditableClient auditableClient = (IAuditableClient) teamRepository.getClientLibrary(IAuditableClient.class);
        IWorkItemClient wiClient = (IWorkItemClient) teamRepository.getClientLibrary(IWorkItemClient.class);
        
        // The resolver is built only once, with the first serverUrl, and is then reused, so its
        // map from Bugzilla id to work item id covers every bug this copier has already handled.
        if (fBugNumbersResolver == null) {
            fBugNumbersResolver = new BugzillaBugNumbersResolver(teamRepository, serverUrl);
        }
        // Outside test runs, the url given at creation is kept for later calls; on a test run the
        // url passed in each call replaces it.
        if(isTestRun) {
            fBugNumbersResolver.setServerUrl(serverUrl);
        }
        

        // Every later step edits this same work item object, so the order of the steps below
        // decides which value ends up in the item.
        IWorkItem workItem = workingCopy.getWorkItem();

        // map additional properites
        if("enhancement".equals(data.getString("bug_severity")))
            wiClient.updateWorkItemType(workItem, findEnhancementType(monitor), null, monitor);

        // The mapper is built once, from the configured mapping or, if none is configured, from
        // the default mapping, and is reused for later bugs.
        if (fMapper == null) {
            BugzillaMapping mapping = fConfiguration.getMapping();
            
            // look in default location
            if (mapping==null) {
                mapping = BugzillaMapping.readDefaultMapping();
            }
            
            // Do the mapping
            fMapper = BugzillaMapper.createMapper(mapping);
        }

        //copy work item fields
        LocalizationContext context = LocalizationContext.createProjectAreaContext(auditableClient,workItem.getProjectArea(),monitor);
        // The returned text describes fields that could not be mapped exactly, and
        // addImportComment later adds it to the work item.
        XMLString inaccurateMappings = fMapper.copy(workItem, data, isUpdate, context, monitor);
        
        // If the mapper left the summary empty, short_desc is used instead, and a missing
        // short_desc becomes "", so rewriteBugzillaIds never gets null. For example, "see bug 42"
        // becomes "see bug 7" if bug 42 was imported as work item 7; otherwise it becomes "see bug
        // " + serverUrl + "42" and that id is added to unresolvedIds.
        String currentSummary = workItem.getHTMLSummary().getPlainText();
        if(currentSummary.length() == 0) {
            currentSummary = data.getString("short_desc");
        }
        if(currentSummary == null) {
        	currentSummary = "";
        }
        // check for bugzilla ids that have to be replaced with a ref to a work item
        // or have to get added to the unresolvedIds
        
        String summary = fBugNumbersResolver.rewriteBugzillaIds(unresolvedIds, workingCopy.getWorkItem(), currentSummary);
        
        
        workItem.setHTMLSummary(XMLString.createFromPlainText(summary));

        // The creation date is set only when the item has none, so updates keep the existing date,
        // and a missing creation_ts leaves it null.
        if (workItem.getCreationDate()==null) {
            Date creationDate = data.getDate("creation_ts");
            workingCopy.getWorkItem().setCreationDate
            ((creationDate == null) ? null : new Timestamp(creationDate.getTime()));
        }
        
        // The Bugzilla url plus id and the delta timestamp are recorded only on the first import,
        // not on updates.
        if (!isUpdate) {
            copyServerURLandId(workingCopy, serverUrl + data.getString("bug_id"), monitor);
            copyDeltaTimeStamp(workingCopy, data.getString("delta_ts"), monitor);
        }
        // Tags are set only when the item has none, built from the bug keywords and from the
        // summary as it was before bug numbers were rewritten.
        if(workItem.getTags().length() == 0) {
            copyTags(workingCopy, data.keywords, currentSummary);
        }
        
        //copy comments & blocked/dependent & attachment information
        copyComments(workingCopy, data.comments, unresolvedIds, monitor);
        
        // When the mapping does not fill the description, the first comment becomes the
        // description; this only works because copyComments has already run.
        if (!fMapper.isDescriptionMapped()) {
            IComment[] contents = workItem.getComments().getContents();
            if (contents.length>0) {
                workItem.setHTMLDescription(contents[0].getHTMLContent());
            }
        }
        
        addImportComment(workingCopy, data, serverUrl, inaccurateMappings, context);
                
        // The Bugzilla id is recorded as the work item's origin only on the first import.
        if (!isUpdate) {
            setOrigin(workingCopy, NLS.bind(Messages.DataCopier_BUGZILLA_ID, data.getString("bug_id"), new Object[] {}), monitor); //$NON-NLS-1$
        }
        
        if(this.fConfiguration.isAssignRandomDuration()) {
            workingCopy.getWorkItem().setDuration(getRandomDuration().longValue());
        }
 		
        
        // remove existing references of the updated link types before adding new ones
        removeReferences(workingCopy);

        // Blocked references
        copyBlocked(workingCopy, getBlockedData(data), serverUrl, monitor);
        
        // Depends-on references
        copyDependsOn(workingCopy, getDependsOnData(data), serverUrl, monitor);

        // duplicates of this bug
        copyDuplicatesOfBug(workingCopy, data, serverUrl, monitor);
        
        // isDupOf = I am a duplicate
        copyIsDupOf(workingCopy, data, serverUrl, monitor);
        
        // add parent links
        copyParent(workingCopy, data, serverUrl, monitor);
        
        // add children links
        copyChildren(workingCopy, data, serverUrl, monitor);
        
        // copy the attachments to the work item.
        copyAttachments(strategy, data.getString("bug_id"), workingCopy, data.attachments);
        
        // add related links
        copyRelated(workingCopy, data, serverUrl, monitor);
        
    }

    /**
     * Removes every reference whose link type is in linkTypeIDsToUpdate and leaves references of
     * all other types untouched.
     */
    private void removeReferences(WorkItemWorkingCopy workingCopy)
    {
        IWorkItemReferences references = workingCopy.getReferences();
        List<IEndPointDescriptor> types = references.getTypes();
        for (IEndPointDescriptor type:types) {
            if (linkTypeIDsToUpdate.contains(type.getId())) {
                List<IReference> referencesOfType = references.getReferences(type);
                for (IReference reference:referencesOfType)
                {
                    references.remove(reference);
                }
            }
        }
        
    }


}
