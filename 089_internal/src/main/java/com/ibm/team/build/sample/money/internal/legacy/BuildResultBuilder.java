/*
 * Creates a finished sample build in the repository from settings gathered through chained setter
 * calls, then attaches related records to it. The setters that take sample constants resolve them
 * at once through the context into repository items and keep them in fields. build() requests and
 * starts a build for the stored definition and engine, fills in status, start time, label, tags
 * and activities, and marks the build complete. It then sets the duration and adds links and
 * contributions for the release, workspace, snapshot, work items, files, compile logs and test
 * logs. definition() and engine() must be called before build(), because both are passed to the
 * build request and the definition's id is also used in link comments.
 */
package com.ibm.team.build.sample.money.internal.legacy;

import com.ibm.team.build.common.BuildItemFactory;
import com.ibm.team.build.common.TeamBuildException;
import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.IBuildActivity;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildEngine;
import com.ibm.team.build.common.model.IBuildRequest;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.build.internal.common.ITeamBuildRequestService;
import com.ibm.team.build.internal.common.ITeamBuildService;
import com.ibm.team.build.internal.common.model.BuildResult;
import com.ibm.team.build.internal.common.model.IBuildActivities;
import com.ibm.team.build.sample.money.internal.BuildActivity;
import com.ibm.team.build.sample.money.internal.JUnitTestPublisher;
import com.ibm.team.build.sample.money.internal.JdtCompileLogPublisher;
import com.ibm.team.build.sample.money.internal.LengthCountingInputStream;
import com.ibm.team.build.sample.money.internal.MSBuildCompileLogPublisher;
import com.ibm.team.build.sample.money.internal.MSTestLogPublisher;
import com.ibm.team.build.sample.money.internal.PublishedFile;
import com.ibm.team.calm.foundation.common.linking.OSLCReference;
import com.ibm.team.calm.foundation.sample.money.constants.Build;
import com.ibm.team.calm.foundation.sample.money.constants.Release;
import com.ibm.team.calm.foundation.sample.money.constants.SourceControl;
import com.ibm.team.calm.foundation.sample.money.constants.WorkItem;
import com.ibm.team.calm.foundation.sample.service.ISampleContext;
import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.service.ILinkService;
import com.ibm.team.links.service.ILinkServiceLibrary;
import com.ibm.team.process.common.advice.IItemsResponse;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.LineDelimiter;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.common.utils.HashCode;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.scm.common.IBaselineSet;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.workitem.common.model.IDeliverable;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.service.IWorkItemServer;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Nothing stops build() from being called twice; each call requests a new build and adds every
 * link and contribution again.
 */
public class BuildResultBuilder {

    /**
     * Goes between work item IDs in createStringArrayContent; the last ID has no delimiter after
     * it.
     */
    private static final char EXTENDED_DATA_DELIMITER = '\n';
    
    /**
     * publishFile skips an entry that the list already contains, as judged by PublishedFile
     * equality.
     */
    private final List<PublishedFile> fPublishedFiles = new ArrayList<PublishedFile>();
    /**
     * Kept in insertion order because addActivity computes each activity's start from the previous
     * entry.
     */
    private final List<BuildActivity> fBuildActivities = new ArrayList<BuildActivity>();

    /**
     * Included items get a link and also go into the "fixedWorkItems" ID list; reported items get
     * only a link.
     */
    private final List<IWorkItem> fIncludedWorkItems = new ArrayList<IWorkItem>();
    private final List<IWorkItem> fReportedWorkItems = new ArrayList<IWorkItem>();

    private final ISampleContext fContext;

    private IBuildDefinition fDefinition;
    private IBuildEngine fEngine;
    private IWorkspace fWorkspace;
    private IBaselineSet fSnapshot;
    /**
     * Supplies every service this class uses and the repository URL used for the predefined
     * reference.
     */
    private final BuildSampleContribution fContrib;
    /**
     * Left null unless status() is called, in which case build() falls back to BuildStatus.OK.
     */
    private BuildStatus fStatus;
    private long fStartTime;
    /**
     * Applied only after the build is marked complete, so this value is what is saved on the
     * completed result.
     */
    private long fDuration;
    private String fLabel;
    private Release fRelease;
    private String fTags;
    /**
     * When set, build() stores a reference to the new result in the context under this key.
     */
    private Build fPredefined;
    private boolean fIncludeCompileResults;
    private boolean fIncludeTestResults;
    /**
     * Passed to the test log publisher; only read when fIncludeTestResults is true.
     */
    private BuildStatus fTestResultsStatus;
    /**
     * Set only by definition(); it decides whether the MSBuild/MSTest publishers or the JDT/JUnit
     * publishers are used.
     */
    private boolean fIsVisualStudio;

    public BuildResultBuilder(ISampleContext context, BuildSampleContribution contrib) {
        fContext = context;
        fContrib = contrib;
    }

    public BuildResultBuilder predefined(Build result) {
        fPredefined = result;
        return this;
    }
    
    public BuildResultBuilder engine(Build engine) throws TeamRepositoryException {
        // The cast throws ClassCastException if the resolved artifact is not an engine; the same
        // holds for the other resolving setters.
        fEngine = (IBuildEngine)fContext.resolveArtifact(engine);
        return this;
    }

    public BuildResultBuilder definition(Build definition) throws TeamRepositoryException {
        fDefinition = (IBuildDefinition)fContext.resolveArtifact(definition);
        // Compared with == against five specific definitions; any other definition, including one
        // set later by a second call, yields false.
        fIsVisualStudio = definition == Build.DEFINITION_BRM_CONTINUOUS_VS
                || definition == Build.DEFINITION_DEV_VS
                || definition == Build.DEFINITION_PRODUCTION_VS
                || definition == Build.DEFINITION_QA_VS
                || definition == Build.DEFINITION_QA_MAINTENANCE_VS;
        return this;
    }

    public BuildResultBuilder workspace(SourceControl workspace) throws TeamRepositoryException {
        fWorkspace = (IWorkspace)fContext.resolveArtifact(workspace);
        return this;
    }

    public BuildResultBuilder snapshot(SourceControl snapshot) throws TeamRepositoryException {
        fSnapshot = (IBaselineSet)fContext.resolveArtifact(snapshot);
        return this;
    }

    public BuildResultBuilder addIncludedWorkItem(WorkItem item) throws TeamRepositoryException {
        // Duplicates are not filtered, so adding the same item twice creates two links and lists
        // its ID twice.
        fIncludedWorkItems.add((IWorkItem)fContext.resolveArtifact(item));
        return this;
    }

    public BuildResultBuilder addReportedWorkItem(WorkItem item) throws TeamRepositoryException {
        fReportedWorkItems.add((IWorkItem)fContext.resolveArtifact(item));
        return this;
    }

    public BuildResultBuilder status(BuildStatus status) {
        fStatus = status;
        return this;
    }

    public BuildResultBuilder includeCompileResults() {
        fIncludeCompileResults = true;
        return this;
    }

    public BuildResultBuilder includeTestResults(BuildStatus status) {
        fIncludeTestResults = true;
        // Calling this again replaces the earlier status; the flag stays true.
        fTestResultsStatus = status;
        return this;
    }

    public BuildResultBuilder startTime(long startTime) {
        fStartTime = startTime;
        return this;
    }

    public BuildResultBuilder duration(long duration) {
        fDuration = duration;
        return this;
    }

    public BuildResultBuilder label(String label) {
        fLabel = label;
        return this;
    }

    public BuildResultBuilder release(Release release) {
        fRelease = release;
        return this;
    }

    public BuildResultBuilder tags(String tags) {
        fTags = tags;
        return this;
    }

    public BuildResultBuilder publishFile(String filePath, String name, String description) {
        // A new PublishedFile is built on each call, so dropping duplicates depends on its
        // equality check and not on identity.
        PublishedFile file = new PublishedFile(filePath, name, description);
        if (!fPublishedFiles.contains(file)) {
            fPublishedFiles.add(file);
        }
        return this;
    }

    public BuildResultBuilder addActivity(String label, long duration) {
        // Activity times are relative to the first activity and do not use fStartTime.
        long startTime = 0L;
        if (!fBuildActivities.isEmpty()) {
            final BuildActivity lastActivity = fBuildActivities.get(fBuildActivities.size() - 1);
            // Activities run end to end; for example, durations 100, 50 and 30 give start times 0,
            // 100 and 150.
            startTime = lastActivity.getStartTime() + lastActivity.getDuration();
        }
        final BuildActivity activity = new BuildActivity(label, startTime, duration);
        fBuildActivities.add(activity);
        return this;
    }

    public IBuildResult build() throws TeamBuildException, IllegalArgumentException, TeamRepositoryException, IOException  {
        final ITeamBuildRequestService requestService = (ITeamBuildRequestService)fContrib.getService(ITeamBuildRequestService.class);
        final ITeamBuildService service = (ITeamBuildService)fContrib.getService(ITeamBuildService.class);
        final IRepositoryItemService itemService = (IRepositoryItemService)fContrib.getService(IRepositoryItemService.class);

        // The request's first client item is taken as the build request; its result handle leads
        // to the result that is modified below.
        final IItemsResponse response = requestService.requestAndStartBuild(fDefinition,
                fEngine);

        final IBuildRequest request = (IBuildRequest)response.getFirstClientItem();
        final IBuildResultHandle resultHandle = request.getBuildResult();

        // A fresh working copy is needed before any setter, because fetched items are not
        // editable.
        IBuildResult result = refresh(resultHandle);
        result.setStatus(fStatus != null ? fStatus : BuildStatus.OK);
        result.setBuildStartTime(fStartTime);
        // Stops the sample result from being deleted through the build service.
        result.setDeleteAllowed(false);
        if (fLabel != null) {
            result.setLabel(fLabel);
        }

        if (fTags != null) {
            result.setTags(fTags);
        }
        
        if (!fBuildActivities.isEmpty()) {
            // The activities container must carry the result's context id and a back reference to
            // the result; setting it on the result needs the BuildResult implementation type.
            final IBuildActivities buildActivities = (IBuildActivities) IBuildActivities.ITEM_TYPE.createItem();
            buildActivities.setContextId(result.getContextId());
            buildActivities.setBuildResult(result);
            ((BuildResult) result).setBuildActivities(buildActivities);
            
            for (final BuildActivity activity : fBuildActivities) {
                // Each activity gets a new UUID, so repeated labels still yield distinct
                // activities.
                final String id = UUID.generate().getUuidValue();
                final IBuildActivity activityItem = BuildItemFactory.createBuildActivity();
                activityItem.setUniqueId(id);
                activityItem.setLabel(activity.getLabel());  
                activityItem.setStartTime(activity.getStartTime());
                activityItem.setTimeTaken(activity.getDuration());
                buildActivities.getActivities().add(activityItem);
            }  
            
            // The container is saved before the result that refers to it, and the result is
            // re-fetched afterwards so later edits start from the stored state.
            itemService.saveItem(buildActivities);
            service.save(result);
            result = refresh(result);
        }

        // Completion changes the stored result, so it is re-fetched before the time taken is set
        // and saved again.
        requestService.makeBuildComplete(result, false, IBuildResult.PROPERTIES_COMPLETE);
        result = refresh(result);
        result.setBuildTimeTaken(fDuration);
        service.save(result);
        result = refresh(result);

        // Associations are added only after completion and the final save, so each works against
        // the stored, completed result.
        if (fRelease != null) {
            associateRelease(result, fRelease);
        }

        if (fWorkspace != null) {
            associateWorkspace(result, fWorkspace);
        }

        if (fSnapshot != null) {
            associateSnapshot(result, fSnapshot);
        }

        for (final IWorkItem includedWorkItem : fIncludedWorkItems) {
            addLinkedWorkItem(result, includedWorkItem, "com.ibm.team.build.linktype.includedWorkItems"); //$NON-NLS-1$
        }
        // The ID list contribution is added only when there are included items, which keeps an
        // empty list from being stored.
        if (!fIncludedWorkItems.isEmpty()) {
            includeWorkItems(result, fIncludedWorkItems);
        }
        
        for (final IWorkItem reportedWorkItem : fReportedWorkItems) {
            addLinkedWorkItem(result, reportedWorkItem, "com.ibm.team.build.linktype.reportedWorkItems"); //$NON-NLS-1$
        }

        // Files are published in the order they were first added, duplicates already removed.
        for (final PublishedFile publishedFile : fPublishedFiles) {
            publishFile(result, publishedFile);
        }

        if (fIncludeCompileResults) {
            // The Visual Studio flag chooses the MSBuild log format over the JDT one.
            if (fIsVisualStudio) {
                MSBuildCompileLogPublisher.publish(result, service, (IContentService)fContrib.getService(IContentService.class));
            } else {
                JdtCompileLogPublisher.publishCompileResults(result, service);
            }
        }  
        
        if (fIncludeTestResults) {
            // MSTest output is used for Visual Studio definitions and JUnit output otherwise; both
            // receive the status given to includeTestResults.
            if (fIsVisualStudio) {
                new MSTestLogPublisher().publishTestResults(result, service,
                                                            (IContentService)fContrib.getService(IContentService.class),
                                                            fTestResultsStatus);
            } else {
                JUnitTestPublisher.publishTestResults(result, service,
                                                      (IContentService)fContrib.getService(IContentService.class),
                                                      fTestResultsStatus);
            }
        }

        if (fPredefined != null) {
            // The reference combines the result's absolute URI under the request repository URL
            // with the predefined constant's id.
            fContext.putArtifact(fPredefined, new OSLCReference(Location
                    .itemLocation(result, fContrib.getRequestRepositoryURL())
                    .toAbsoluteUri(), fPredefined.getId()));
        }

        return result;
    }

    private IBuildResult refresh(IBuildResultHandle handle) throws TeamRepositoryException {
        final IRepositoryItemService itemService = (IRepositoryItemService)fContrib.getService(IRepositoryItemService.class);

        // Fetches all properties so that the working copy returned can be changed and saved in
        // full; each call costs a repository round trip.
        final IBuildResult result = (IBuildResult)itemService.fetchItem(handle,
                IBuildResult.PROPERTIES_COMPLETE);
        return (IBuildResult)result.getWorkingCopy();
    }

    private void includeWorkItems(IBuildResult result, List<IWorkItem> includedWorkItems)
    throws TeamRepositoryException, IOException {

        final ITeamBuildService service = (ITeamBuildService) fContrib.getService(ITeamBuildService.class);

        // One slot per work item, filled with the UUID string of its item id in list order.
        final String[] handleIds = new String[includedWorkItems.size()];

        for (int i=0; i<includedWorkItems.size(); i++) {
            handleIds[i] = includedWorkItems.get(i).getItemId().getUuidValue();
        }

        IBuildResultContribution contribution = BuildItemFactory.createBuildResultContribution();
        // Stores the joined IDs as text content under the "fixedWorkItems" type, not as item
        // references.
        contribution.setExtendedContributionTypeId("fixedWorkItems"); //$NON-NLS-1$
        // If any ID is null or empty, createStringArrayContent returns null and the contribution
        // gets null data.
        contribution.setExtendedContributionData(createStringArrayContent(handleIds));

        service.addBuildResultContributions(result, new IBuildResultContribution[] { contribution }, IBuildResult.PROPERTIES_COMPLETE);
    }

    /**
     * Add a linked work item to the build, using the specified relationship type.
     * 
     * @param result The build result
     * @param item The work item to add a link to
     * @param linkType The link type (relationship)
     * 
     * @throws IllegalArgumentException If a required argument is missing
     * @throws TeamRepositoryException If a link cannot be created
     */
    private void addLinkedWorkItem(IBuildResult result, IWorkItem item, String linkType) throws IllegalArgumentException, TeamRepositoryException {
        final ILinkServiceLibrary linkServiceLibrary = (ILinkServiceLibrary) ((ILinkService)fContrib.getService(ILinkService.class))
                .getServiceLibrary(ILinkServiceLibrary.class);
        // Link comment text is the definition id and the label joined by a space, e.g. id "dev"
        // and label "I1" give "dev I1".
        String commentText = NLS.bind("{0} {1}", fDefinition.getId(), new Object[] {fLabel}); //$NON-NLS-1$
        
        // The build result is the link source and carries the comment text; the work item is the
        // target.
        IReference sourceReference = linkServiceLibrary.referenceFactory()
                .createReferenceToItem(result, commentText);
        IReference targetReference = linkServiceLibrary.referenceFactory()
                .createReferenceToItem(item);
        
        // linkType decides the relationship, either included or reported work items as passed in
        // by build().
        ILink link = linkServiceLibrary.createLink(linkType, sourceReference, targetReference);
        linkServiceLibrary.saveLink(link);
    }

    private void associateWorkspace(IBuildResult result, IWorkspace workspace)
    throws IllegalArgumentException, TeamRepositoryException {
        final ITeamBuildService service = (ITeamBuildService) fContrib.getService(ITeamBuildService.class);
        final IBuildResultContribution contribution = BuildItemFactory.createBuildResultContribution();
        contribution.setExtendedContributionTypeId("buildWorkspace"); //$NON-NLS-1$
        // Marked as not affecting the primary result, so it adds no status of its own to the
        // build.
        contribution.setImpactsPrimaryResult(false);
        contribution.setLabel(workspace.getName());
        // The workspace item itself is attached, labelled with its name.
        contribution.setExtendedContribution(workspace);

        service.addBuildResultContributions(result, new IBuildResultContribution[] { contribution },
                IBuildResult.PROPERTIES_COMPLETE);
    }

    private void associateSnapshot(IBuildResult result, IBaselineSet snapshot)
    throws IllegalArgumentException, TeamRepositoryException {
        final ITeamBuildService service = (ITeamBuildService) fContrib.getService(ITeamBuildService.class);
        final IBuildResultContribution contribution = BuildItemFactory.createBuildResultContribution();
        contribution.setExtendedContributionTypeId("buildSnapshot"); //$NON-NLS-1$
        // Same contribution form as associateWorkspace, with the snapshot in place of the
        // workspace under its own type id.
        contribution.setImpactsPrimaryResult(false);
        contribution.setLabel(snapshot.getName());
        contribution.setExtendedContribution(snapshot);

        service.addBuildResultContributions(result, new IBuildResultContribution[] { contribution },
                IBuildResult.PROPERTIES_COMPLETE);
    }

    private void publishFile(IBuildResult result, PublishedFile file) throws TeamRepositoryException {
        final ITeamBuildService service = (ITeamBuildService) fContrib.getService(ITeamBuildService.class);
        final IBuildResultContribution contribution = BuildItemFactory.createBuildResultContribution();
        // Content is stored before the contribution is built, so a missing or unreadable file
        // fails here with nothing added to the result.
        final IContent content = createFileContent(file.getFilePath());
        contribution.setExtendedContributionTypeId(IBuildResultContribution.ARTIFACT_EXTENDED_CONTRIBUTION_ID);
        contribution.setExtendedContributionData(content);
        contribution.setExtendedContributionProperty(
                        IBuildResultContribution.PROPERTY_NAME_FILE_NAME,
                        file.getName());
        contribution.setLabel(file.getDescription());
        contribution.setImpactsPrimaryResult(false);
        // Each published file gets status OK regardless of the build's own status.
        contribution.setStatus(BuildStatus.OK);
        service.addBuildResultContributions(result, new IBuildResultContribution[] { contribution },
                IBuildResult.PROPERTIES_COMPLETE);
    }

	private IContent createFileContent(String fileRelativePath) throws TeamRepositoryException {
	    // Paths are resolved under "/data/" on the class loader, e.g. "logs/out.txt" becomes
	    // "/data/logs/out.txt".
	    final String relativeFile = "/data/" + fileRelativePath; //$NON-NLS-1$
	    InputStream is = getClass().getClassLoader().getResourceAsStream(relativeFile);
	    final IContentService contentService = (IContentService) fContrib.getService(IContentService.class);
	    IContent content;
	    try {
	        // first pass computes length and hash, second pass stores the content
	        LengthCountingInputStream lcis = new LengthCountingInputStream(is);
	        // Reading the whole stream to compute the hash also gives the byte count needed by
	        // storeContent3.
	        HashCode hash = HashCode.createHashCode(lcis);
	        is = getClass().getClassLoader().getResourceAsStream(relativeFile);
	        // The length and hash from the first pass describe the second stream, so both passes
	        // must read the same resource.
	        content = contentService.storeContent3("application/unknown", 
	                                               "UTF-8", //$NON-NLS-1$ //$NON-NLS-2$
	                                               LineDelimiter.LINE_DELIMITER_NONE, 
	                                               is,
	                                               lcis.bytesRead(),
	                                               null,
	                                               hash);
	    } catch (IOException e) {
	        // I/O errors are wrapped so callers see only TeamRepositoryException from this method.
	        throw new TeamRepositoryException(e);
	    } finally {
	        try {
	            // Runs on success and on failure, closing the stream that was opened last.
	            is.close();
	        } catch (IOException e) {
	            throw new TeamRepositoryException(e);
	        }
	    }
	    return content;
	}

	private IContent createStringArrayContent(String[] strings) 
	throws TeamRepositoryException, IOException {

	    final IContentService contentService = (IContentService) fContrib.getService(IContentService.class);

	    final StringBuffer stringContent = new StringBuffer();
	    for (int i = 0; i < strings.length; i++) {
	        // One null or empty entry aborts the whole array and returns null, with nothing
	        // stored.
	        if (strings[i] == null || strings[i].equals("")) { //$NON-NLS-1$
	            return null;
	        }
	        stringContent.append(strings[i]);
	        // Appending the delimiter only between entries turns ["a","b","c"] into "a\nb\nc".
	        if (i < strings.length - 1) {
	            stringContent.append(EXTENDED_DATA_DELIMITER);
	        }
	    }
	    // The joined text is stored as plain text, and the stored content is returned for use as
	    // contribution data.
	    return contentService.storeText("text/plain", stringContent.toString(), null); //$NON-NLS-1$
	}

    private void associateRelease(IBuildResult buildResult, Release release) throws TeamRepositoryException {
        final IWorkItemServer workItemServer = (IWorkItemServer)fContrib.getService(IWorkItemServer.class);

        // The release resolves to a deliverable, and a working copy is needed before it can be
        // changed.
        IDeliverable deliverable = (IDeliverable)fContext.resolveArtifact(release);
        deliverable = (IDeliverable)deliverable.getWorkingCopy();
        // The deliverable is pointed at this build result, and the save that follows persists it.
        deliverable.setArtifact(buildResult);

        workItemServer.saveDeliverable(deliverable, null);
    }

}
