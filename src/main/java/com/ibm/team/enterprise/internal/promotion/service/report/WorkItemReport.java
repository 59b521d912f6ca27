/*
 * Collects promotion results through the report callbacks and writes them into a single new work
 * item, which is created in the constructor but saved only when getReportData is first called.
 * Callers first pass in inputs, change sets, the snapshot, gap change sets and skipped impacts,
 * and these are held in fields. On save, createResultDescription turns those fields into an HTML
 * description and queues links from the result work item to the reported items. Links marked for
 * later are saved after the work item, and under the authenticated contributor unless
 * impersonation is skipped.
 */
package com.ibm.team.enterprise.internal.promotion.service.report;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.enterprise.build.buildmap.common.model.IBuildMap;
import com.ibm.team.enterprise.internal.promotion.service.nls.Messages;
import com.ibm.team.enterprise.promotion.common.PromotionException;
import com.ibm.team.enterprise.promotion.common.report.IPromotionReport;
import com.ibm.team.enterprise.promotion.common.report.info.IErrorInfo;
import com.ibm.team.enterprise.promotion.common.report.info.ReportInfo;
import com.ibm.team.enterprise.promotion.common.util.PromotionInfo;
import com.ibm.team.enterprise.systemdefinition.common.ILanguageDefinition;
import com.ibm.team.foundation.common.text.HTMLOutputHandler;
import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.factory.IReferenceFactory;
import com.ibm.team.links.common.service.ILinkService;
import com.ibm.team.links.service.ILinkServiceLibrary;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IImpersonationService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.scm.common.IBaselineSet;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.workitem.common.internal.util.ItemHandleAwareHashMap;
import com.ibm.team.workitem.common.internal.util.ItemHandleAwareHashSet;
import com.ibm.team.workitem.common.model.ICategory;
import com.ibm.team.workitem.common.model.ICategoryHandle;
import com.ibm.team.workitem.common.model.IComment;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.model.IWorkItemType;
import com.ibm.team.workitem.service.IWorkItemServer;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.concurrent.ExecutionException;

import org.eclipse.osgi.util.NLS;

/**
 * Implementation of IPromotionReport that creates a work item to capture
 * the report data.
 */
public class WorkItemReport implements IPromotionReport {
	/**
	 * The report work item, created in the constructor and filled in over the callbacks. It stays
	 * unsaved until getReportData runs.
	 */
	private IWorkItem resultWorkItem;
	private IWorkItemServer workItemServer;
	private IProjectArea projectArea;
	private ILinkServiceLibrary linkServiceLibrary;
    private IRepositoryItemService repositoryItemService;
    private IImpersonationService impersonationService;
    private IContributorHandle authenticatedContributor;
    private IReferenceFactory refFactory;
    /**
     * Guards the one-time save. It is set to true even when the save throws, so a failed save is
     * not retried.
     */
    private boolean isWorkItemSaved;
    /**
     * When true, or when no contributor is given, the work item is created and saved under the
     * caller's own identity instead of through runAs.
     */
    private boolean isSkipImpersonation;
    /**
     * Links that are held back until saveWorkItem2 has run. The list is created lazily by
     * saveLinks and written out in saveResultWorkItem.
     */
    private List<ILink> postSaveLinks;

	/**
	 * Only the boolean overload of reportInputOptions writes options into this object.
	 */
	protected ReportInfo reportInfo;
    /**
     * Set by reportGeneralError and reportGapChangeSets. It adds a styled failure banner at the
     * top of the description.
     */
    private boolean promotionFailed;
    private List<IWorkItem> workItems;
    private List<IChangeSet> totalChangeSets;
	private List<IChangeSet> promotingChangeSets;
	private List<IVersionableHandle> buildableFiles;
    private List<String> componentUUIDs;
    private IBaselineSet snapshot;
	/**
	 * Maps each gap change set to the work items linked to it. A null or empty map leaves the gap
	 * section out.
	 */
	private Map<IChangeSet, List<IWorkItem>> gapChangeSetToWorkItemsMap;
	/**
	 * Set by reportChangeSetsDelivered. It chooses between the promoted and failed wording, and
	 * between the promotedChangeSets and failedChangeSets link types.
	 */
	private boolean changeSetsDelivered;
	private IWorkspace targetStream;
	/**
	 * Keyed by language definition UUID so the description can print the definition's name for
	 * each group of skipped files.
	 */
	private final Map<String, ILanguageDefinition> languageDefMap = new HashMap<String, ILanguageDefinition>();
	/**
	 * Language definition UUID mapped to the file names whose impact calculation was skipped.
	 * Because each value is a HashSet, repeated reports of the same file appear only once.
	 */
	private final Map<String, Set<String>> skippedFileImpacts = new HashMap<String, Set<String>>();

	/**
	 * Resolves the work item type, creates the unsaved result work item and sets its category. Any
	 * ExecutionException from the impersonated creation is rethrown as a PromotionException.
	 */
	public WorkItemReport(IProjectArea projectArea, IWorkItemServer workItemServer, 
			ILinkService linkService, IRepositoryItemService respositoryItemService, 
			IImpersonationService impersonationService, IContributorHandle contributor,
            String type, String filedAgainst, boolean skipImpersonation) throws TeamRepositoryException {
		this.reportInfo = new ReportInfo();
		this.workItemServer = workItemServer;
		this.projectArea = projectArea;
	    this.repositoryItemService = respositoryItemService;
	    this.impersonationService = impersonationService;
	    this.authenticatedContributor = contributor;
	    this.isSkipImpersonation = skipImpersonation;
		this.linkServiceLibrary = (ILinkServiceLibrary) linkService.getServiceLibrary(ILinkServiceLibrary.class);
		this.refFactory = linkServiceLibrary.referenceFactory();
		// A null type falls back to the "task" work item type id.
		if (type == null)
			type = "task";
		final IWorkItemType workItemType = workItemServer.findWorkItemType(projectArea, type, null);
        // The same condition appears in saveResultWorkItem, so creation and saving run under the
        // same identity.
        if (authenticatedContributor != null && !isSkipImpersonation) {
            try {
                impersonationService.runAs(authenticatedContributor, new IImpersonationService.ImpersonationRunnable() {
                    public void run() throws Exception {
			            resultWorkItem = workItemServer.createWorkItem2(workItemType);
                    }});
            } catch (ExecutionException e) {
                throw new PromotionException(e);
            }
        }
		else
            resultWorkItem = workItemServer.createWorkItem2(workItemType);
		
		// The category comes from the slash-separated filedAgainst path, or from the fallback in
		// findCategory. It may still be null if no usable category exists.
		ICategory category = findCategory(filedAgainst);
		resultWorkItem.setCategory(category);

		// The result work item is not saved here; saving happens when the report data is requested.
		isWorkItemSaved = false;
	}
				
	public ReportInfo getReportInfo() {
	    return reportInfo;
	}

	@Override
	public void reportInputs(List<IWorkItem> workItems) {
		// The list is kept only by reference. It is read when the description is built, so the
		// work items and their resulting links are taken from it at save time.
		this.workItems = workItems;
	}

	@Override
	public void reportInputs(IBuildDefinition buildDefinition) {
		String msg = NLS.bind(Messages.WorkItemReport_7, buildDefinition.getId());
		resultWorkItem.setHTMLSummary(XMLString.createFromPlainText(msg));
		
		// This link is saved at once, not deferred, with the result work item as its source.
		saveLink("com.ibm.team.enterprise.promotion.linktype.promotionDefinition", refFactory.createReferenceToItem(buildDefinition));		
	}

	@Override
	public void reportInputs(
			ItemHandleAwareHashMap<IWorkItemHandle, List<IChangeSetHandle>> workItemChangeSetMap,
			List<IChangeSet> totalChangeSets, List<IChangeSet> promotingChangeSets, IWorkspace targetStream) {
		// The workItemChangeSetMap argument is not stored. Only the two change set lists and the
		// target stream feed the description.
		this.totalChangeSets = totalChangeSets;
		this.promotingChangeSets = promotingChangeSets;
		this.targetStream = targetStream;
	}
	
	/**
	 * Builds the text line for a change set from its comment and last change date. An empty or
	 * null comment is replaced by a placeholder message.
	 */
	private String getChangeSetLabel(IChangeSet cs) {
	    String comment = cs.getComment();
	    if(comment == null || comment.length() == 0)
	    	comment = Messages.WorkItemReport_GAP_CHANGESETS_NO_COMMENT;
	    // The date is formatted with the default locale's date-time format.
	    return NLS.bind(Messages.WorkItemReport_CHANGESET_LABEL, comment, DateFormat.getDateTimeInstance().format(cs.getLastChangeDate()));		
	}

	/**
	 * The string and int option overloads record nothing. Only the boolean overload reaches
	 * reportInfo.
	 */
	public void reportInputOptions(String label, String value) {
	}

	@Override
	public void reportInputOptions(String label, boolean value) {
		// The boolean is stored as its string form, for example "true".
		reportInfo.getInputsInfo().setOption(label, String.valueOf(value));		
	}

	public void reportInputOptions(String label, int value) {
	}

	@Override
	public void reportAdvisorFailed(String reason, List<IWorkItem> badWorkItems) {
	}

	public void reportAdvisorFailed(String reason, IBuildDefinition buildDefinition) {
	}

	@Override
	public void reportBuildMapValidation(IBuildMap buildMap, IVersionable buildableFile, IErrorInfo errorInfo) {
	}

	@Override
	public void reportChangeSetValidation(IChangeSet changeSet, IErrorInfo errorInfo) {
	}

	@Override
	public void reportPromotingBuildableFiles(List<IVersionableHandle> buildableFiles) {
		this.buildableFiles = buildableFiles;
	}

	public void reportPromotingComponents(List<String> componentUUIDs) {
		this.componentUUIDs = componentUUIDs;
	}

	@Override
	public void reportPromotingOutputs(PromotionInfo promotionInfo) {
	}

	/**
	 * Both links are saved at once. The first runs from the result work item to the build result,
	 * and the second runs the other way, from the build result to the result work item.
	 */
	public void reportOutputs(IBuildResultHandle promotionBuildResult) {
		saveLink("com.ibm.team.enterprise.promotion.linktype.promotionBuildResult", refFactory.createReferenceToItem(promotionBuildResult));		
		saveLink("com.ibm.team.build.linktype.reportedWorkItems", refFactory.createReferenceToItem(promotionBuildResult), refFactory.createReferenceToItem(resultWorkItem));
	}

	@Override
	public boolean isPreflight() {
		// This report always records a real promotion, never a preflight run.
		return false;
	}

	/**
	 * The first call builds the description and saves the work item and its deferred links. Later
	 * calls return the same object without saving again, so data reported after the first call is
	 * not persisted.
	 */
	@Override
	public Object getReportData() {
		if (!isWorkItemSaved) {
			saveResultWorkItem();
		}
		return resultWorkItem;
	}

	private void saveResultWorkItem() {
		if (!isWorkItemSaved)
		{
	    	try {
	            // The description must be built before the save, because building it is also what
	            // fills postSaveLinks.
	            XMLString resultDescription = createResultDescription();
	            resultWorkItem.setHTMLDescription(resultDescription);
	            // The work item and its deferred links are saved together in one impersonated run,
	            // so both are written under the contributor's identity.
	            if (authenticatedContributor != null && !isSkipImpersonation) {
	                try {
	                    impersonationService.runAs(authenticatedContributor, new IImpersonationService.ImpersonationRunnable() {
	                        public void run() throws Exception {
	    	            	workItemServer.saveWorkItem2(resultWorkItem, null, null);
	                        
	                        // Deferred links are saved once the work item itself has been saved.
	                        if (postSaveLinks != null && postSaveLinks.size() > 0) {
	                    	    linkServiceLibrary.saveLinks(postSaveLinks);
	                        }
	                        }});
	                } catch (ExecutionException e) {
	                    throw new PromotionException(e);
	                }
	            }
	            else {
    	            workItemServer.saveWorkItem2(resultWorkItem, null, null);
                
                // Deferred links are saved once the work item itself has been saved.
                if (postSaveLinks != null && postSaveLinks.size() > 0) {
            	    linkServiceLibrary.saveLinks(postSaveLinks);
                }
            }
	    	} catch (TeamRepositoryException e) {
	    	    // Repository errors are only printed. The flag below is still set, and the caller
	    	    // receives the work item as it is in memory.
	    	    e.printStackTrace();
	    	}
	    	isWorkItemSaved = true;
		}
	}
	
	/**
	 * Writes, in a fixed order, the failure banner, input work items, change sets, snapshot, gap
	 * change sets, counts and skipped impacts. Each section is written only when its data was
	 * reported. Creating links here is a side effect of building the text.
	 */
	private XMLString createResultDescription() {
		HTMLOutputHandler resultDescription = new HTMLOutputHandler();
		resultDescription.beginDocument();
		// The banner wording depends on whether delivery had already happened when the failure was
		// reported.
		if (promotionFailed) {
			resultDescription.beginStyle(null, null, 1);
			if(changeSetsDelivered)
				resultDescription.text(Messages.WorkItemReport_PROMOTION_FAILED_AFTER_DELIVER);
			else
				resultDescription.text(Messages.WorkItemReport_PROMOTION_FAILED_BEFORE_DELIVER);
			resultDescription.endStyle();
			resultDescription.text("\n\n"); //$NON-NLS-1$
		}
		if (workItems != null) {
			resultDescription.text(NLS.bind(Messages.WorkItemReport_1, workItems.size()) + "\n"); //$NON-NLS-1$
			resultDescription.text("-------------------------------\n"); //$NON-NLS-1$
			List<IReference> references = new ArrayList<IReference>();
			// Each input work item is listed as "id - summary", and a reference to it is collected
			// for the resultWorkItem link type.
			for (IWorkItem workItem : workItems) {
				references.add(refFactory.createReferenceToItem(workItem));
				resultDescription.text(workItem.getId() + " - " + workItem.getHTMLSummary() + "\n"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			// The false flag saves these links at once, while this method runs inside
			// saveResultWorkItem before saveWorkItem2.
			saveLinks("com.ibm.team.enterprise.promotion.linktype.resultWorkItem", references, false);
			resultDescription.text("\n"); //$NON-NLS-1$
		}
		// Both lists are needed. If either is missing, the whole change set section is left out
		// and no change set links are made.
		if (totalChangeSets != null && promotingChangeSets != null) {
	        List<IReference> promotedReferences = new ArrayList<IReference>();
	        List<IReference> notPromotedReferences = new ArrayList<IReference>();
	        resultDescription.text(NLS.bind(Messages.WorkItemReport_8, totalChangeSets.size()));
	        resultDescription.text("\n\n");
	        if(changeSetsDelivered)
	        	resultDescription.text(NLS.bind(Messages.WorkItemReport_PROMOTED_CHANGESETS, targetStream.getName()));
	        else
	        	resultDescription.text(NLS.bind(Messages.WorkItemReport_FAILED_CHANGESETS, targetStream.getName()));
	        resultDescription.text("\n-------------------------------\n"); //$NON-NLS-1$
	        for (IChangeSet cs : promotingChangeSets) {
				promotedReferences.add(refFactory.createReferenceToItem(cs));
   				resultDescription.text(getChangeSetLabel(cs));
   				resultDescription.text("\n"); //$NON-NLS-1$
			}
	        resultDescription.text("\n"); //$NON-NLS-1$
	        // The skipped section appears only when the counts differ. For example, with 5 total
	        // and 3 promoting, the remaining 2 are listed as already promoted.
	        if(totalChangeSets.size() != promotingChangeSets.size()) {
		        // The skipped set is the total list minus the promoting change sets, built with
		        // the work item library's handle-aware set.
		        ItemHandleAwareHashSet<IChangeSet> skippedChangeSets = new ItemHandleAwareHashSet<IChangeSet>(totalChangeSets);
		        skippedChangeSets.removeAll(promotingChangeSets);
		        resultDescription.text(NLS.bind(Messages.WorkItemReport_ALREADY_PROMOTED_CHANGESETS, targetStream.getName()));
		        resultDescription.text("\n"); //$NON-NLS-1$
		        resultDescription.text("-------------------------------\n"); //$NON-NLS-1$
		        for (IChangeSet cs : skippedChangeSets) {
		        	notPromotedReferences.add(refFactory.createReferenceToItem(cs));
		            resultDescription.text(getChangeSetLabel(cs));
		            resultDescription.text("\n"); //$NON-NLS-1$
		        }
		        resultDescription.text("\n");		 
		    }
		    // Both lists go to postSaveLinks. An empty notPromotedReferences list adds no links.
		    saveLinks(changeSetsDelivered ? "com.ibm.team.enterprise.promotion.linktype.promotedChangeSets" : "com.ibm.team.enterprise.promotion.linktype.failedChangeSets", promotedReferences, true);
		    saveLinks("com.ibm.team.enterprise.promotion.linktype.notPromotedChangeSets", notPromotedReferences, true);			
		}
        // Only the snapshot's name is written. No link to the snapshot is created.
        if(snapshot != null) {
        	resultDescription.text(NLS.bind(Messages.WorkItemReport_SNAPSHOT, snapshot.getName()));
        	resultDescription.text("\n");
        }
		if(gapChangeSetToWorkItemsMap != null && gapChangeSetToWorkItemsMap.size() > 0) {
			resultDescription.text("\n"); //$NON-NLS-1$									
			resultDescription.text(Messages.WorkItemReport_GAP_CHANGESETS_MSG);
			resultDescription.text("\n"); //$NON-NLS-1$									
		    List<IReference> references = new ArrayList<IReference>();
			for(Map.Entry<IChangeSet, List<IWorkItem>> entry: gapChangeSetToWorkItemsMap.entrySet()) {
				IChangeSet cs = entry.getKey();
   				resultDescription.text(getChangeSetLabel(cs));
   				resultDescription.text("\n\t");
   				resultDescription.text(Messages.WorkItemReport_GAP_WORKITEMS_MSG);
   				resultDescription.text("\n"); //$NON-NLS-1$									
   				// A change set with no linked work items gets a "no work items" line instead of a
   				// list.
   				if(!entry.getValue().isEmpty()) {
   					for(IWorkItem wi : entry.getValue()) {
   						resultDescription.text("\t");
   						resultDescription.text(NLS.bind(Messages.WorkItemReport_WORKITEM_LABEL, wi.getId(), wi.getHTMLSummary()));
   						resultDescription.text("\n"); //$NON-NLS-1$									
   					}
   				}
   				else {
   					resultDescription.text("\t");
   					resultDescription.text(Messages.WorkItemReport_GAP_NO_WORKITEMS);
   				}
				// Each gap change set is linked through the gapChangeSets type, and those links
				// are deferred until after the save.
				references.add(refFactory.createReferenceToItem(cs));
			}
			saveLinks("com.ibm.team.enterprise.promotion.linktype.gapChangeSets", references, true);
		}
		if (buildableFiles != null) {
		    resultDescription.text(NLS.bind(Messages.WorkItemReport_9, buildableFiles.size()) + "\n"); //$NON-NLS-1$
		}
		if (componentUUIDs != null) {
		    resultDescription.text(NLS.bind(Messages.WorkItemReport_10, componentUUIDs.size()) + "\n"); //$NON-NLS-1$
		}
		// Groups whose file set is empty are skipped. Each other group prints one line with the
		// language definition name and its files joined by ", ".
		if(!skippedFileImpacts.isEmpty()) {
			resultDescription.text("\n"); //$NON-NLS-1$
			resultDescription.text(Messages.WorkItemReport_SKIPPED_IMPACTS_LABEL);
			resultDescription.text("\n-------------------------------\n"); //$NON-NLS-1$
			for(Map.Entry<String,Set<String>> entry : skippedFileImpacts.entrySet()) {
				if(!entry.getValue().isEmpty()) {
					ILanguageDefinition langDef = languageDefMap.get(entry.getKey());
					StringBuilder fileBuf = new StringBuilder(100);
					for(String fileName : entry.getValue()) {
						// The separator goes before every file except the first. For the files A
						// and B this gives "A, B", in the HashSet's iteration order.
						if(fileBuf.length() != 0)
							fileBuf.append(", ");
						fileBuf.append(fileName);
					}
					resultDescription.text(NLS.bind(Messages.WorkItemReport_LANGDEF_FILES, langDef.getName(), fileBuf.toString()));
					resultDescription.text("\n");					
				}	
			}
		}
        return resultDescription.getHTML();
    }

	/**
	 * Links the result work item, as the source, to the target and saves the link at once. Errors
	 * are printed and not rethrown.
	 */
	private void saveLink(String linkTypeId, IReference target) {
        try {
            linkServiceLibrary.saveLink(linkServiceLibrary.createLink(linkTypeId, refFactory.createReferenceToItem(resultWorkItem), target));
        } catch (TeamRepositoryException e) {
            e.printStackTrace();
        }		
	}

    /**
     * Takes an explicit source, which reportOutputs uses to point the build result back at the
     * result work item.
     */
    private void saveLink(String linkTypeId, IReference source, IReference target) {
        try {
            linkServiceLibrary.saveLink(linkServiceLibrary.createLink(linkTypeId, source, target));
        } catch (TeamRepositoryException e) {
            e.printStackTrace();
        }		
	}

    /**
     * Creates one link per reference, all from the result work item, and either saves them now or
     * appends them to postSaveLinks. If createLink fails part way, none of the links in this call
     * are saved or queued.
     */
    private void saveLinks(String linkTypeId, List<IReference> references, boolean saveLinksAfterWorkItem) {
        try {
        	IItemReference sourceReference = refFactory.createReferenceToItem(resultWorkItem);
            List<ILink> links = new ArrayList<ILink>();
		    for (IReference reference : references) {
			    links.add(linkServiceLibrary.createLink(linkTypeId, sourceReference, reference));
		    }

		    // Links flagged for later are kept until the work item is saved.
		    if (saveLinksAfterWorkItem) {
		    	if (postSaveLinks == null) {
		    	    // The first deferred batch sizes the list at twice its own link count.
		    	    postSaveLinks = new ArrayList<ILink>(links.size()*2);
		    	}
		    	postSaveLinks.addAll(links);
		    }
		    else
		    	linkServiceLibrary.saveLinks(links);
        } catch (TeamRepositoryException e) {
            e.printStackTrace();
        }		
	}
    
	/**
	 * Resolves the category named by filedAgainst, or falls back to the first assigned category in
	 * the default profile when the path is null or not found.
	 */
	private ICategory findCategory(String filedAgainst) throws TeamRepositoryException {
		ICategory category = null;
		if(filedAgainst != null) {
			ArrayList<String> namepath = new ArrayList<String>();
			// A path such as "Team/Sub" becomes the name path ["Team", "Sub"]. Empty segments
			// between slashes are dropped by StringTokenizer.
			StringTokenizer tokens = new StringTokenizer(filedAgainst, "/");
			while (tokens.hasMoreTokens())
				namepath.add(tokens.nextToken());
	        ICategoryHandle handle = workItemServer.findCategoryByNamePath(projectArea, namepath, null);
	        if(handle != null)
	            category = (ICategory) repositoryItemService.fetchItem(handle, IRepositoryItemService.COMPLETE);
		}		
		// The fallback takes the first category in the order findCategories returns that is not
		// the unassigned one. If every category is unassigned, null is returned.
		if(category == null) {
			List<ICategory> categories = workItemServer.findCategories(projectArea, ICategory.DEFAULT_PROFILE, null);
			for (ICategory cat : categories)
			if(!cat.isUnassigned()) {
				category = cat;
				break;
			}
		}
		return category;
	}

	@Override
	public void reportGeneralError(String errorMessage) {
		// Marks the promotion as failed even when no comment can be added.
		promotionFailed = true;
        // The message is parsed as XML text and appended as a comment authored by the contributor.
        // It is persisted only by the later save.
        if (authenticatedContributor != null) {
            IComment comment = resultWorkItem.getComments().createComment(authenticatedContributor, XMLString.createFromXMLText(errorMessage));
            resultWorkItem.getComments().append(comment);
        }
	}

	@Override
	public void reportBuildableFileChangeSetInfo(IVersionableHandle buildableFile, IChangeSet changeSet) {
	}

	@Override
	public void reportBuildableFileWorkItemInfo(IVersionableHandle buildableFile, IWorkItemHandle workItemHandle) {
	}

	@Override
	public void reportSnapshot(IBaselineSet snapshot) {
		this.snapshot = snapshot;
	}

	@Override
	public void reportGapChangeSets(Map<IChangeSet, List<IWorkItem>> changeSetToWorkItemsMap) {
		// Reporting gap change sets by itself marks the promotion as failed, and the map passed in
		// is kept by reference.
		promotionFailed = true;
		gapChangeSetToWorkItemsMap = changeSetToWorkItemsMap;
	}

	@Override
	public void reportChangeSetsDelivered(IChangeSet[] changeSets) {
		// The delivered change sets themselves are ignored. Only the fact of delivery is kept.
		this.changeSetsDelivered = true;
	}
	
	public void setWorkItemStateMessage(String key, String value) {
	}

	/**
	 * State messages are not stored, so this always returns null.
	 */
	public String getWorkItemStateMessage(String key) {
		return null;
	}

    @Override
    public void reportSkippedImpactCalculation(String fileName, ILanguageDefinition languageDefinition) {
    	// The definition is stored by UUID on every call. A later call with the same UUID replaces
    	// the stored object and adds to the existing file set.
    	languageDefMap.put(languageDefinition.getUuid(), languageDefinition);
    	Set<String> files = skippedFileImpacts.get(languageDefinition.getUuid());
    	if(files == null) {
    		files = new HashSet<String>();
    		skippedFileImpacts.put(languageDefinition.getUuid(), files);    		
    	}
    	files.add(fileName);
    }
}
