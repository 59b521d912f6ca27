/*
 * Collects settings for a sample build through chained calls, then build() creates and fills a
 * real build result in the repository. The engine, definition, workspace, snapshot and work item
 * calls resolve their sample constants through the sample context at once, so they can throw and
 * must precede build(); the release is only resolved inside build(). build() requests and starts a
 * build on the chosen definition and engine, applies status, start time, label and tags, and saves
 * any activities. It then completes the build, sets its duration, and attaches release, workspace,
 * snapshot, work item links, published files and compile or test logs. After each save it
 * refetches a working copy, so later steps edit the latest stored state.
 */
package com.ibm.team.build.sample.money.internal;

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
import com.ibm.team.calm.foundation.sample.lpa.money.constants.Build;
import com.ibm.team.calm.foundation.sample.lpa.money.constants.Release;
import com.ibm.team.calm.foundation.sample.lpa.money.constants.SourceControl;
import com.ibm.team.calm.foundation.sample.lpa.money.constants.WorkItem;
import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.service.ILinkService;
import com.ibm.team.links.service.ILinkServiceLibrary;
import com.ibm.team.lpa.sample.sdk.service.ISampleContext;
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

public class BuildResultBuilder {

    /**
     * Files to attach as artifact contributions, in the order added; publishFile(String, ...)
     * skips a file already in the list, judged by PublishedFile's equals.
     */
    private final List<PublishedFile> fPublishedFiles = new ArrayList<PublishedFile>();
    /**
     * Activities in call order; addActivity derives each new start time from the last entry, so
     * the order of calls sets the timeline.
     */
    private final List<BuildActivity> fBuildActivities = new ArrayList<BuildActivity>();
    /**
     * Resolved work items to link as included; the same list also becomes one contribution of
     * their UUIDs. Duplicates are kept.
     */
    private final List<IWorkItem> fIncludedWorkItems = new ArrayList<IWorkItem>();
    /**
     * Resolved work items to link as reported; unlike included items they get no contribution of
     * their own.
     */
    private final List<IWorkItem> fReportedWorkItems = new ArrayList<IWorkItem>();
    private final ISampleContext fContext;
    /**
     * Passed to requestAndStartBuild, and addLinkedWorkItem reads its id for the link comment, so
     * definition() has to be called before build().
     */
    private IBuildDefinition fDefinition;
    private IBuildEngine fEngine;
    private IWorkspace fWorkspace;
    private IBaselineSet fSnapshot;
    private final BuildSampleContribution fContrib;
    /**
     * Null when status() was never called; build() then applies BuildStatus.OK.
     */
    private BuildStatus fStatus;
    /**
     * Stays 0 unless startTime() is called, and is applied before the build is completed.
     */
    private long fStartTime;
    /**
     * Applied only after the build is completed; the field stays 0 unless duration() is called.
     */
    private long fDuration;
    private String fLabel;
    private Release fRelease;
    private String fTags;
    /**
     * When set, build() stores a reference to the created result under this constant in the sample
     * context.
     */
    private Build fPredefined;
    private boolean fIncludeCompileResults;
    private boolean fIncludeTestResults;
    /**
     * Passed unchanged to whichever test publisher build() chooses.
     */
    private BuildStatus fTestResultsStatus;
    /**
     * Set only in definition(); chooses the MSBuild and MSTest publishers over the JDT and JUnit
     * ones.
     */
    private boolean fIsVisualStudio;
    
    /**
     * The contribution supplies every service that build() and its helpers look up; the context
     * turns sample constants into repository items.
     */
    public BuildResultBuilder(ISampleContext context, BuildSampleContribution contrib) {
        fContext = context;
        fContrib = contrib;
    }
    
    public BuildResultBuilder predefined(Build result) {
        fPredefined = result;
        return this;
    }
    
    /**
     * Resolves the engine now; build() passes it to requestAndStartBuild along with the
     * definition.
     */
    public BuildResultBuilder engine(Build engine) throws TeamRepositoryException {
        fEngine = fContext.resolveArtifact(engine);
        return this;
    }
    
    /**
     * Resolves the definition and sets the Visual Studio flag when the constant is one of five
     * listed ones, compared by identity; calling it again replaces both values.
     */
    public BuildResultBuilder definition(Build definition) throws TeamRepositoryException {
        fDefinition = fContext.resolveArtifact(definition);
        fIsVisualStudio = 
                (definition == Build.DEFINITION_BRM_CONTINUOUS_VS) || 
                (definition == Build.DEFINITION_DEV_VS) || 
                (definition == Build.DEFINITION_PRODUCTION_VS) || 
                (definition == Build.DEFINITION_QA_VS) || 
                (definition == Build.DEFINITION_QA_MAINTENANCE_VS);
        return this;
    }
    
    /**
     * The resolved artifact is cast, so the constant must resolve to a workspace or this throws
     * ClassCastException.
     */
    public BuildResultBuilder workspace(SourceControl workspace) throws TeamRepositoryException {
        fWorkspace = (IWorkspace)fContext.resolveArtifact(workspace);
        return this;
    }
    
    /**
     * Same pattern as workspace(): the constant must resolve to a baseline set.
     */
    public BuildResultBuilder snapshot(SourceControl snapshot) throws TeamRepositoryException {
        fSnapshot = (IBaselineSet)fContext.resolveArtifact(snapshot);
        return this;
    }
    
    /**
     * Each call appends, so the same item added twice is linked twice.
     */
    public BuildResultBuilder addIncludedWorkItem(WorkItem item) throws TeamRepositoryException {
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
    
    /**
     * Turns on test log publishing and records the status that the publisher receives.
     */
    public BuildResultBuilder includeTestResults(BuildStatus status) {
        fIncludeTestResults = true;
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
    
    /**
     * A file equal to one already queued is ignored, so repeated calls publish it once.
     */
    public BuildResultBuilder publishFile(String filePath, String name, String description) {
        PublishedFile file = new PublishedFile(filePath, name, description);
        if (!fPublishedFiles.contains(file)) {
            fPublishedFiles.add(file);
        }
        return this;
    }
    
    /**
     * Activities are laid end to end: the first starts at offset 0 and each later one starts where
     * the previous one ended. For example addActivity("a", 100) then addActivity("b", 50) then
     * addActivity("c", 20) gives starts 0, 100 and 150.
     */
    public BuildResultBuilder addActivity(String label, long duration) {
        // set time offset from previous activity
        long startTime = 0;
        if (!fBuildActivities.isEmpty()) {
            BuildActivity lastActivity = fBuildActivities.get(fBuildActivities.size()-1);
            startTime = lastActivity.getStartTime()+lastActivity.getDuration();
        }
        BuildActivity activity = new BuildActivity(label, startTime, duration);
        fBuildActivities.add(activity);
        return this;
    }
    
    /**
     * Performs all repository work in a fixed order: request and start, edit and save, complete,
     * set duration, then contributions and links. A failure partway leaves the items already saved
     * in place.
     */
    public IBuildResult build() throws TeamBuildException, IllegalArgumentException, TeamRepositoryException, IOException {
        ITeamBuildRequestService requestService = (ITeamBuildRequestService) fContrib.getService(ITeamBuildRequestService.class);
        ITeamBuildService service = (ITeamBuildService) fContrib.getService(ITeamBuildService.class);
        IRepositoryItemService itemService = (IRepositoryItemService)fContrib.getService(IRepositoryItemService.class);
        // The request's build result handle is taken from the first client item of the response.
        final IItemsResponse response = requestService.requestAndStartBuild(fDefinition, fEngine);
        final IBuildRequest request = (IBuildRequest)response.getFirstClientItem();
        final IBuildResultHandle resultHandle = request.getBuildResult();
        // Fetches a working copy so the following setters edit the result that was just created.
        IBuildResult result = refresh(resultHandle);
        result.setStatus(fStatus != null ? fStatus : BuildStatus.OK);
        result.setBuildStartTime(fStartTime);
        
        // do not allow build result deletion by default
        result.setDeleteAllowed(false);
        
        // Label and tags are set only when given; otherwise the result keeps its own values.
        if (fLabel != null) {
            result.setLabel(fLabel);
        }
        if (fTags != null) {
            result.setTags(fTags);
        }
        
        // associate build activities with build result
        if (!fBuildActivities.isEmpty()) {
            // One activities item holds every activity; it shares the result's context id and
            // points back to the result.
            IBuildActivities buildActivities = (IBuildActivities)IBuildActivities.ITEM_TYPE.createItem();
            buildActivities.setContextId(result.getContextId());
            buildActivities.setBuildResult(result);
            ((BuildResult)result).setBuildActivities(buildActivities);
            
            // Each activity gets a freshly generated UUID as its unique id, and its start time is
            // the offset computed in addActivity.
            for (BuildActivity activity : fBuildActivities) {
                String id = UUID.generate().getUuidValue();
                IBuildActivity activityItem = BuildItemFactory.createBuildActivity();
                activityItem.setUniqueId(id);
                activityItem.setLabel(activity.getLabel());
                activityItem.setStartTime(activity.getStartTime());
                activityItem.setTimeTaken(activity.getDuration());
                buildActivities.getActivities().add(activityItem);
            }
            
            // save activities first, then the result referencing them
            itemService.saveItem(buildActivities);
            // Saves the result, which now refers to the stored activities item, then refetches it
            // before completion.
            service.save(result);
            result = refresh(result);
        }

        // complete the build, then set its duration and add the contributions
        requestService.makeBuildComplete(result, false, IBuildResult.PROPERTIES_COMPLETE);
        // Refetches after completion so the duration is set on the completed state and not on a
        // stale copy.
        result = refresh(result);
        result.setBuildTimeTaken(fDuration);
        service.save(result);
        // Refetches so the contributions and links below work against the saved result.
        result = refresh(result);
        if (fRelease != null) {
            associateRelease(result, fRelease);
        }
        if (fWorkspace != null) {
            associateWorkspace(result, fWorkspace);
        }
        if (fSnapshot != null) {
            associateSnapshot(result, fSnapshot);
        }
        
        // Each included item gets its own link of the included type; the shared contribution
        // follows.
        for (IWorkItem includedWorkItem : fIncludedWorkItems) {
            addLinkedWorkItem(result, includedWorkItem, "com.ibm.team.build.linktype.includedWorkItems");
        }
        
        // Skipped when nothing was included, so no empty list of ids is stored.
        if (!fIncludedWorkItems.isEmpty()) {
            includeWorkItems(result, fIncludedWorkItems);
        }
        for (IWorkItem reportedWorkItem : fReportedWorkItems) {
            addLinkedWorkItem(result, reportedWorkItem, "com.ibm.team.build.linktype.reportedWorkItems");
        }
     
        for (PublishedFile publishedFile : fPublishedFiles) {
            publishFile(result, publishedFile);
        }
        // The publisher is chosen by the definition's Visual Studio flag; the MSBuild one also
        // receives the content service.
        if (fIncludeCompileResults) {
            if (fIsVisualStudio) {
                MSBuildCompileLogPublisher.publish(result, service, (IContentService)fContrib.getService(IContentService.class));
            } else {
                JdtCompileLogPublisher.publishCompileResults(result, service);
            }
        }
        // Both test publishers receive the content service and the status from includeTestResults.
        if (fIncludeTestResults) {
            if (fIsVisualStudio) {
                new MSTestLogPublisher().publishTestResults(result, service, (IContentService)fContrib.getService(IContentService.class), fTestResultsStatus);
            } else {
                JUnitTestPublisher.publishTestResults(result, service, (IContentService)fContrib.getService(IContentService.class), fTestResultsStatus);
            }
        }
        
        // associate output artifacts with the appropriate internal resource
        if (fPredefined != null) {
            // The reference's URI is the result's item location under the request repository URL,
            // made absolute; its label is the predefined constant's id.
            fContext.putArtifact(fPredefined, new InternalOSLCReference(Location.itemLocation(result, fContrib.getRequestRepositoryURL()).toAbsoluteUri(),fPredefined.getId()));
        }
    
        return result;
    }
    
    /**
     * Refresh the build result to get the latest copy of it.
     * 
     * @param handle The build result to refresh.
     * @return The refreshed build result.
     * @throws TeamRepositoryException
     */
    private IBuildResult refresh(final IBuildResultHandle handle) throws TeamRepositoryException {
        // Fetches every property of the result and returns a working copy, so the caller can edit
        // it and save it again.
        final IRepositoryItemService itemService = (IRepositoryItemService)fContrib.getService(IRepositoryItemService.class);
        final IBuildResult result = (IBuildResult)itemService.fetchItem(handle, IBuildResult.PROPERTIES_COMPLETE);
        return (IBuildResult)result.getWorkingCopy();
    }

    /**
     * Writes the included items' UUIDs as one "fixedWorkItems" contribution; for items with ids A
     * and B the stored text is "A", a newline, then "B".
     */
    private void includeWorkItems(IBuildResult result, List<IWorkItem> includedWorkItems) throws TeamRepositoryException, IOException {
        final ITeamBuildService service = (ITeamBuildService) fContrib.getService(ITeamBuildService.class);
        String[] handleIds = new String[includedWorkItems.size()];
        for (int i = 0; i < includedWorkItems.size(); i++) {
            handleIds[i] = includedWorkItems.get(i).getItemId().getUuidValue();
        }
        // create work item content
        final IBuildResultContribution contribution = BuildItemFactory.createBuildResultContribution();
        contribution.setExtendedContributionTypeId("fixedWorkItems");
        contribution.setExtendedContributionData(createStringArrayContent(handleIds));
        service.addBuildResultContributions(result, new IBuildResultContribution[] { contribution }, IBuildResult.PROPERTIES_COMPLETE);
    }
    
    /**
     * Links the result to a work item with the given link type and saves the link.
     */
    private void addLinkedWorkItem(IBuildResult result, IWorkItem item, String linkType) throws IllegalArgumentException, TeamRepositoryException {
        final ILinkServiceLibrary linkServiceLibrary = ((ILinkService) fContrib.getService(ILinkService.class))
            .getServiceLibrary(ILinkServiceLibrary.class);
        // the source reference is commented with the build definition id and the build label
        String commentText = NLS.bind("{0} {1}",fDefinition.getId(), fLabel);
        // The build result is the source end and the work item is the target end.
        IReference sourceReference = linkServiceLibrary.referenceFactory().createReferenceToItem(result, commentText);
        IReference targetReference = linkServiceLibrary.referenceFactory().createReferenceToItem(item);
        ILink link = linkServiceLibrary.createLink(linkType, sourceReference, targetReference);
        linkServiceLibrary.saveLink(link);
    }
    
    /**
     * Associate the workspace with the build result.
     * 
     * @param result  
     * @param workspace
     * @throws IllegalArgumentException
     * @throws TeamRepositoryException
     */
    private void associateWorkspace(IBuildResult result, IWorkspace workspace) throws IllegalArgumentException,
            TeamRepositoryException {
        final ITeamBuildService service = (ITeamBuildService) fContrib.getService(ITeamBuildService.class);
        // The workspace is attached as a contribution labeled with the workspace's name.
        final IBuildResultContribution contribution = BuildItemFactory.createBuildResultContribution();
        // Use type ID "buildWorkspace" if the contribution is an IWorkspace
        contribution.setExtendedContributionTypeId("buildWorkspace");
        contribution.setImpactsPrimaryResult(false);
        contribution.setLabel(workspace.getName());
        contribution.setExtendedContribution(workspace);
        service.addBuildResultContributions(result, new IBuildResultContribution[] { contribution }, IBuildResult.PROPERTIES_COMPLETE);
    }

    /**
     * Associate the snapshot with the build result.
     * 
     * @param result  
     * @param snapshot
     * @throws IllegalArgumentException
     * @throws TeamRepositoryException
     */
    private void associateSnapshot(IBuildResult result, IBaselineSet snapshot) throws IllegalArgumentException,
            TeamRepositoryException {
        final ITeamBuildService service = (ITeamBuildService) fContrib.getService(ITeamBuildService.class);
        final IBuildResultContribution contribution = BuildItemFactory.createBuildResultContribution();
        // Mirrors associateWorkspace but uses the snapshot type id and the snapshot's name as the
        // label.
        contribution.setExtendedContributionTypeId("buildSnapshot");
        contribution.setImpactsPrimaryResult(false);
        contribution.setLabel(snapshot.getName());
        contribution.setExtendedContribution(snapshot);
        service.addBuildResultContributions(result, new IBuildResultContribution[] { contribution }, IBuildResult.PROPERTIES_COMPLETE);
    }

    /**
     * Publish the file to the given build result.
     * 
     * @param result
     * @param file
     * @throws TeamRepositoryException
     */
    private void publishFile(IBuildResult result, PublishedFile file) throws TeamRepositoryException {
        final ITeamBuildService service = (ITeamBuildService) fContrib.getService(ITeamBuildService.class);
        final IBuildResultContribution contribution = BuildItemFactory.createBuildResultContribution();
        // The file's bytes are stored in the repository first, then attached as artifact data.
        final IContent content = createFileContent(file.getFilePath());
        contribution.setExtendedContributionTypeId(IBuildResultContribution.ARTIFACT_EXTENDED_CONTRIBUTION_ID);
        contribution.setExtendedContributionData(content);
        // The file name goes into a contribution property, and the description becomes the visible
        // label.
        contribution.setExtendedContributionProperty(IBuildResultContribution.PROPERTY_NAME_FILE_NAME, file.getName());
        contribution.setLabel(file.getDescription());
        contribution.setImpactsPrimaryResult(false);
        contribution.setStatus(BuildStatus.OK);
        service.addBuildResultContributions(result, new IBuildResultContribution[] { contribution }, IBuildResult.PROPERTIES_COMPLETE);
    }
    
    /**
     * Create the file content from the given file relative path. The file contents are stored in the repository.
     * 
     * @param fileRelativePath The file relative path under "/data/" in the class loader resources.
     * @return The file content to be added to a build result.
     * @throws TeamRepositoryException
     */
    private IContent createFileContent(String fileRelativePath) throws TeamRepositoryException {
        // Resources are looked up under "/data/"; for example "logs/out.txt" becomes
        // "/data/logs/out.txt".
        String relativeFile = new StringBuilder("/data/").append(fileRelativePath).toString();
        InputStream is = getClass().getClassLoader().getResourceAsStream(relativeFile);
        IContent content;
        IContentService contentService = (IContentService) fContrib.getService(IContentService.class);
        try {
            try {
                // The first read of the stream only counts bytes and computes the hash;
                // storeContent3 needs both up front.
                LengthCountingInputStream lcis = new LengthCountingInputStream(is);
                HashCode hash = HashCode.createHashCode(lcis);
                is.close();
        
                is = getClass().getClassLoader().getResourceAsStream(relativeFile);
                // The content is stored with the length and hash from the first pass, an unknown
                // media type and no line delimiter conversion.
                content = contentService.storeContent3("application/unknown", "UTF-8",
                        LineDelimiter.LINE_DELIMITER_NONE, is, lcis.bytesRead(), null, hash);
            } catch (IOException e) {
                throw new TeamRepositoryException(e);
            }
        } finally {
            // Closes whichever stream is current; an IOException here is rethrown as
            // TeamRepositoryException.
            try {
                is.close();
            } catch (IOException e) {
                throw new TeamRepositoryException(e); 
            }
        }
        return content;
    }
    
    /**
     * Separates entries in the stored text, for example the work item UUIDs.
     */
    private static final char EXTENDED_DATA_DELIMITER = '\n'; 
    
    /*
     * Create the IContent instance from the supplied strings
     * 
     * @param strings     the array of strings used to create the content
     * @return Icontent   the IContent instance, or null if any string is null or empty
     * @throws IOException 
     */
    private IContent createStringArrayContent(String[] strings) throws TeamRepositoryException, IOException {

        IContentService contentService = (IContentService) fContrib.getService(IContentService.class);
        StringBuffer stringContent = new StringBuffer();
        
        // Returns null as soon as an entry is null or empty, so nothing is stored for such input.
        for (int i = 0; i < strings.length; i++) {
            if (strings[i] == null || strings[i].equals("")) {
                return null;
            }
            
            stringContent.append(strings[i]);
            
            // append strings with delimiter except for the last string in the array
            if (i < strings.length - 1) {
                stringContent.append(EXTENDED_DATA_DELIMITER);
            }
        }
        
        // The joined entries are stored as plain text through the content service.
        return contentService.storeText("text/plain", stringContent.toString(), null);
    }

    /**
     * The release is resolved only now, to a deliverable whose working copy gets this result as
     * its artifact before it is saved.
     */
    private void associateRelease(IBuildResult buildResult, Release release) throws TeamRepositoryException {
        IWorkItemServer workItemServer = (IWorkItemServer) fContrib.getService(IWorkItemServer.class);
        IDeliverable deliverable = fContext.resolveArtifact(release);
        deliverable = (IDeliverable)deliverable.getWorkingCopy();
        deliverable.setArtifact(buildResult);
        workItemServer.saveDeliverable(deliverable, null);
    }
}
