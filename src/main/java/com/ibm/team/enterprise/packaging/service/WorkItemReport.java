/*
 * Builds a work item that records what a packaging build included and links it to the packaged
 * work items, the promoted change sets, the package definition and the build result. The
 * constructor creates an unsaved work item of the given type, defaulting to "task", and resolves
 * its category. The report methods then append text to a buffer and save links whose source is
 * that work item. The buffer becomes the item's description only when getResultWorkItem first
 * triggers the save, so description text must be reported before that call. Repository errors from
 * link creation and the save are caught inside, so no report method throws them.
 */
package com.ibm.team.enterprise.packaging.service;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.enterprise.internal.packaging.service.nls.Messages;
import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.factory.IReferenceFactory;
import com.ibm.team.links.common.service.ILinkService;
import com.ibm.team.links.service.ILinkServiceLibrary;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.workitem.common.internal.util.ItemHandleAwareHashMap;
import com.ibm.team.workitem.common.model.ICategory;
import com.ibm.team.workitem.common.model.ICategoryHandle;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.model.IWorkItemType;
import com.ibm.team.workitem.service.IWorkItemServer;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Report details about a packaging build to the workItem associated with the build.
 */
@SuppressWarnings("restriction")
public class WorkItemReport {

	private IWorkItem resultWorkItem;
	private IWorkItemServer workItemServer;
	private IProjectArea projectArea;
	private ILinkServiceLibrary linkServiceLibrary;
	private IRepositoryItemService repositoryItemService;
	private IReferenceFactory refFactory;
	/**
	 * Accumulates plain-text lines for the description; it is converted and saved once, in
	 * saveResultWorkItem.
	 */
	private StringBuffer resultDescription;
	/**
	 * Becomes true after the first save attempt, even if that save threw, so the item is saved at
	 * most once.
	 */
	private boolean isWorkItemSaved;
	
	public WorkItemReport(IProjectArea projectArea, IWorkItemServer workItemServer, ILinkService linkService, 
			IRepositoryItemService respositoryItemService, String type, String filedAgainst) 
					throws TeamRepositoryException {
		
		this.workItemServer = workItemServer;
		this.projectArea = projectArea;
		this.repositoryItemService = respositoryItemService;
		
		linkServiceLibrary = (ILinkServiceLibrary) linkService.getServiceLibrary(ILinkServiceLibrary.class);
		refFactory = linkServiceLibrary.referenceFactory();
		
		if (type == null) {
			type = "task"; //$NON-NLS-1$
		}
		
		// A null type has already been replaced by "task"; the new item from createWorkItem2 stays
		// unsaved until getResultWorkItem is called.
		IWorkItemType workItemType = workItemServer.findWorkItemType(projectArea, type, null);
		resultWorkItem = workItemServer.createWorkItem2(workItemType);

		ICategory category = findCategory(filedAgainst);
		resultWorkItem.setCategory(category);
				
		resultDescription = new StringBuffer();
		isWorkItemSaved = false;
	}

	public void reportInputs(List<IWorkItem> workItems) { 
		
		// Writes a count line, then one "id - summary" line per item, then a blank line. For
		// example, two items give three lines plus the blank one.
		resultDescription.append(Messages.bind(Messages.WorkItemReport_WORK_ITEMS_PACKAGED, workItems.size())+"\n");

		List<IReference> references = new ArrayList<IReference>();
		for (IWorkItem workItem : workItems) {
			references.add(refFactory.createReferenceToItem(workItem));
			resultDescription.append(workItem.getId() + " - " + workItem.getHTMLSummary() + "\n");
		}
		// All item references are linked in one batch, with the result work item as the source.
		saveLinks("com.ibm.team.enterprise.packaging.linktype.resultWorkItem", references); //$NON-NLS-1$
		resultDescription.append("\n");
	}	

	public void reportInputs(IBuildDefinition buildDefinition) {

		// The summary is set directly on the item from the definition id rather than added to the
		// description buffer; it is persisted with the item's save.
		resultWorkItem.setHTMLSummary(XMLString.createFromPlainText(Messages.bind(Messages.WorkItemReport_SUMMARY_TEXT, buildDefinition.getId())));
		
		saveLink("com.ibm.team.enterprise.package.linktype.packageDefinition", refFactory.createReferenceToItem(buildDefinition)); //$NON-NLS-1$
	}	

	public void reportInputs(ItemHandleAwareHashMap<IWorkItemHandle, List<IChangeSetHandle>> workItemChangeSetMap, List<IChangeSet> totalChangeSets, List<IChangeSet> promotingChangeSets) { 
		
		// The count line and the links are built from promotingChangeSets alone.
		resultDescription.append(Messages.bind(Messages.WorkItemReport_CHANGE_SETS_PROMOTED, promotingChangeSets.size())+"\n");
		List<IReference> references = new ArrayList<IReference>();
		for (IChangeSet handle : promotingChangeSets) {
			references.add(refFactory.createReferenceToItem(handle));
		}
		saveLinks("com.ibm.team.enterprise.packaging.linktype.packagedChangeSets", references); //$NON-NLS-1$
	}	

	public void reportPromotingBuildableFiles(List<IVersionableHandle> buildableFiles) { 
		
		// Only adds a count line to the description; no links are created for these files.
		resultDescription.append(Messages.bind(Messages.WorkItemReport_BUILDABLE_FILES_PROMOTED, buildableFiles.size())+"\n");

	}	


	public void reportOutputs(IBuildResultHandle packageBuildResult) { 

		// Links the result work item to the package build result.
		saveLink("com.ibm.team.enterprise.package.linktype.packageBuildResult", refFactory.createReferenceToItem(packageBuildResult)); //$NON-NLS-1$
		
		// create echo link from the build result back to the result work item
		saveLink("com.ibm.team.build.linktype.reportedWorkItems", refFactory.createReferenceToItem(packageBuildResult), refFactory.createReferenceToItem(resultWorkItem)); //$NON-NLS-1$
		
	}	

	/**
	 * The first call saves the item with the description gathered so far; later calls return the
	 * same item without saving again.
	 */
	public IWorkItem getResultWorkItem() {
		if (!isWorkItemSaved) {
			saveResultWorkItem();
		}
		return resultWorkItem;
	}


	private void saveResultWorkItem() {
		if (!isWorkItemSaved) {
			try {
				// The buffer is plain text, so createFromPlainText turns it into the XML form the
				// description field takes.
				resultWorkItem.setHTMLDescription(XMLString.createFromPlainText(resultDescription.toString()));
				workItemServer.saveWorkItem2(resultWorkItem, null, null);
			} catch (TeamRepositoryException e) {
			}
			isWorkItemSaved = true;
		}
	}

	private void saveLink(String linkTypeId, IReference target) {
		try {
			// Uses the result work item as the source of the link.
			linkServiceLibrary.saveLink(linkServiceLibrary.createLink(linkTypeId, refFactory.createReferenceToItem(resultWorkItem), target));
		} catch (TeamRepositoryException e) {
		}
	}
	
	private void saveLink(String linkTypeId, IReference source, IReference target) {
		try {
			linkServiceLibrary.saveLink(linkServiceLibrary.createLink(linkTypeId, source, target));
		} catch (TeamRepositoryException e) {
			e.printStackTrace();
		}
	}

	private void saveLinks(String linkTypeId, List<IReference> references) {
		try {
			// A single source reference is shared by every link in the batch. If creating any link
			// throws, saveLinks is never reached, so none of the batch is saved.
			IItemReference sourceReference = refFactory.createReferenceToItem(resultWorkItem); 
			List<ILink> links = new ArrayList<ILink>();
			for (IReference reference : references) {
				links.add(linkServiceLibrary.createLink(linkTypeId, sourceReference, reference));
			}
			linkServiceLibrary.saveLinks(links);
		} catch (TeamRepositoryException e) {
		}
	}
	
	

	/**
	 * Splits filedAgainst on "/" with StringTokenizer, which drops empty segments, so "A//B/"
	 * becomes [A, B]. It then looks up that name path in the project area and fetches the complete
	 * category.
	 */
	private ICategory findCategory(String filedAgainst) throws TeamRepositoryException {

		ICategory category = null;
				
		if (filedAgainst != null) {
			
			ArrayList<String> namepath = new ArrayList<String>();
			String category_seperator = "/"; //$NON-NLS-1$
			
			StringTokenizer tokens = new StringTokenizer(filedAgainst, category_seperator);
			while (tokens.hasMoreTokens()) {
				namepath.add(tokens.nextToken());
			}

			ICategoryHandle handle = workItemServer.findCategoryByNamePath(projectArea,namepath,null);
			if (handle != null) {			
				category = (ICategory) repositoryItemService.fetchItem(handle,IRepositoryItemService.COMPLETE);
			}

		}
		
		// Also reached when filedAgainst is null or the path matches no category. If every
		// category is unassigned or none exist, this returns null.
		if (category == null) {
			// fall back to the first category that is not "unassigned"
			List<ICategory> categories = workItemServer.findCategories(projectArea, ICategory.DEFAULT_PROFILE, null);
			for (ICategory cat : categories) {
				if (!cat.isUnassigned()) {
					category = cat;
					break;
				}
			}

		}
		return category;
		
	}

}
