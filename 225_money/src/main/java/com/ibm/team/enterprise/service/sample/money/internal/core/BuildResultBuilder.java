/*
 * Assembles a build result from sample data and stores it on the repository server. Chained
 * setters record artifacts, which are resolved through the sample context as they are set, along
 * with plain values and lists of files to publish. build() then requests and starts a build, fills
 * in and saves the result, marks it complete, and attaches links and contributions in a fixed
 * order. Build maps must be published before the build report, because publishing a map fills
 * fBuildMapURLs and the report's XML is rewritten from that map when its content is stored. The
 * public URI root is fetched once and reused for every link contribution.
 */
package com.ibm.team.enterprise.service.sample.money.internal.core;

import com.ibm.team.build.common.BuildItemFactory;
import com.ibm.team.build.common.TeamBuildException;
import com.ibm.team.build.common.model.BuildStatus;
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
import com.ibm.team.build.sample.money.internal.PublishedFile;
import com.ibm.team.calm.foundation.sample.lpa.money.constants.EnterpriseExtensions;
import com.ibm.team.calm.foundation.sample.lpa.money.constants.Release;
import com.ibm.team.calm.foundation.sample.lpa.money.constants.WorkItem;
import com.ibm.team.enterprise.buildmap.common.IBuild;
import com.ibm.team.enterprise.buildmap.common.IBuildFile;
import com.ibm.team.enterprise.buildmap.common.IBuildMap;
import com.ibm.team.enterprise.buildmap.common.IBuildMapService;
import com.ibm.team.enterprise.buildmap.common.IInput;
import com.ibm.team.enterprise.buildmap.common.util.BuildMapUtil;
import com.ibm.team.enterprise.service.sample.money.internal.CompilePublisher;
import com.ibm.team.enterprise.service.sample.money.internal.EnterpriseBuildSampleContribution;
import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.IURIReference;
import com.ibm.team.links.common.factory.IReferenceFactory;
import com.ibm.team.links.common.service.ILinkService;
import com.ibm.team.links.service.ILinkServiceLibrary;
import com.ibm.team.lpa.sample.sdk.service.IArtifactIdentifier;
import com.ibm.team.lpa.sample.sdk.service.ISampleContext;
import com.ibm.team.process.common.advice.IItemsResponse;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.LineDelimiter;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.common.utils.HashCode;
import com.ibm.team.repository.service.IBaseServerDescriptionService;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.scm.common.IBaselineSet;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.workitem.common.model.IDeliverable;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.service.IWorkItemServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Provides methods for populating and generating a IBuildResult.
 */
public class BuildResultBuilder {

    private static final char EXTENDED_DATA_DELIMITER = '\n'; // delimiter used for extended result content
    /**
     * Artifact files to be attached in build() as artifact contributions, in insertion order, with
     * equal entries skipped by publishFile.
     */
    private final List<PublishedFile> fPublishedFiles = new ArrayList<PublishedFile>();
    /**
     * Log files to be attached as log contributions; publishLog skips equal entries the same way.
     */
    private final List<PublishedFile> fPublishedLogs = new ArrayList<PublishedFile>();
    /**
     * Build map resources, each parsed, saved through the build map service and linked from the
     * result by publishBuildMap.
     */
    private final List<PublishedFile> fBuildMaps = new ArrayList<PublishedFile>();
    /**
     * Activities turned into the result's activity tree by BuildActivityHelper when build() runs.
     */
    private final List<BuildActivity> fBuildActivities = new ArrayList<BuildActivity>();
    /**
     * Work items that get an included-work-items link and are also listed by UUID in one
     * fixedWorkItems contribution.
     */
    private final List<IWorkItem> fIncludedWorkItems = new ArrayList<IWorkItem>();
    /**
     * Work items that get a reported-work-items link to the result.
     */
    private final List<IWorkItem> fReportedWorkItems = new ArrayList<IWorkItem>();
    
    /**
     * For build result to build map links to appear in the Build Results view the buildMapURLs have to be known when the 
     * build report is published.
     * 
     *  This map holds build map URLs keyed by the buildable file name and they are added to the buildable when the build 
     *  report file is being processed.
     */
    private final Map<String, String> fBuildMapURLs = new HashMap<String, String>();
    /**
     * Set only when the report resource exists on the class path; when null, build() removes any
     * earlier build report contribution instead of publishing one.
     */
    private PublishedFile fBuildReport;

    /**
     * Resolves the sample's artifact identifiers to repository items and records the artifact
     * created for fPredefined.
     */
    private final ISampleContext fContext;

    /**
     * Must be set before build(): it is passed to requestAndStartBuild, and its id is used in work
     * item link comments and as a promotion link target.
     */
    private IBuildDefinition fDefinition;
    private IBuildEngine fEngine;
    private IWorkspace fWorkspace;
    private IBaselineSet fSnapshot;
    /**
     * When set, the result is treated as a promotion build: extra promotion links are made to the
     * result, the definition and every published build map.
     */
    private IWorkItem fSummaryWorkItem;

    /**
     * Supplies every server service this class uses, plus the request repository URL.
     */
    private final EnterpriseBuildSampleContribution fContrib;
    /**
     * When left null, build() records BuildStatus.OK.
     */
    private BuildStatus fStatus;
    private long fStartTime;
    private long fDuration;
    private String fLabel;
    private Release fRelease;
    private String fTags;
    /**
     * When set, build() stores a reference to the new result's absolute URI under this artifact's
     * id.
     */
    private EnterpriseExtensions fPredefined;
    /**
     * Compilation results are handed to CompilePublisher after all other contributions are added.
     */
    private URL fCompileXML;

    public BuildResultBuilder(ISampleContext context, EnterpriseBuildSampleContribution contrib) {
        fContext = context;
        fContrib = contrib;
    }

    /**
     * Records the artifact identifier under which the finished result will be registered in the
     * context; nothing is resolved here.
     */
    public BuildResultBuilder predefined(EnterpriseExtensions predefined) {
        fPredefined = predefined;
        return this;
    }

    /**
     * Resolves the identifier to the build engine item, so the artifact must already exist in the
     * context; the cast fails if it is not an engine.
     */
    public BuildResultBuilder engine(EnterpriseExtensions engine) throws TeamRepositoryException {
        fEngine = (IBuildEngine) fContext.resolveArtifact(engine);
        return this;
    }

    public BuildResultBuilder definition(EnterpriseExtensions definition) throws TeamRepositoryException {
        fDefinition = (IBuildDefinition) fContext.resolveArtifact(definition);
        return this;
    }

    public BuildResultBuilder workspace(EnterpriseExtensions workspace) throws TeamRepositoryException {
        fWorkspace = (IWorkspace) fContext.resolveArtifact(workspace);
        return this;
    }

    public BuildResultBuilder snapshot(EnterpriseExtensions snapshot) throws TeamRepositoryException {
        fSnapshot = (IBaselineSet) fContext.resolveArtifact(snapshot);
        return this;
    }

    /**
     * Each call resolves and appends the work item; calling twice with the same item adds it twice
     * and so links it twice.
     */
    public BuildResultBuilder addIncludedWorkItem(WorkItem item) throws TeamRepositoryException {
        fIncludedWorkItems.add((IWorkItem) fContext.resolveArtifact(item));
        return this;
    }
    
    public BuildResultBuilder addReportedWorkItem(WorkItem item) throws TeamRepositoryException {
        fReportedWorkItems.add((IWorkItem) fContext.resolveArtifact(item));
        return this;
    }
    
    /**
     * Replaces any earlier summary work item; only one is kept.
     */
    public BuildResultBuilder addSummaryWorkItem(WorkItem item) throws TeamRepositoryException {
        fSummaryWorkItem = (IWorkItem)fContext.resolveArtifact(item);
        return this;
    }

    public BuildResultBuilder status(BuildStatus status) {
        fStatus = status;
        return this;
    }

    public BuildResultBuilder startTime(long startTime) {
        fStartTime = startTime;
        return this;
    }

    public long getStartTime() {
        return fStartTime;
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
     * A file equal to one already in the list is ignored, so repeated calls publish it once.
     */
    public BuildResultBuilder publishFile(String filePath, String name, String description) {
        PublishedFile file = new PublishedFile(filePath, name, description);
        if (!fPublishedFiles.contains(file)) {
            fPublishedFiles.add(file);
        }
        return this;
    }

    public BuildResultBuilder publishLog(String filePath, String name, String description) {
        PublishedFile file = new PublishedFile(filePath, name, description);
        if (!fPublishedLogs.contains(file)) {
            fPublishedLogs.add(file);
        }
        return this;
    }

    public BuildResultBuilder publishBuildMap(String filePath, String name, String description) {
        PublishedFile file = new PublishedFile(filePath, name, description);
        if (!fBuildMaps.contains(file)) {
            fBuildMaps.add(file);
        }
        return this;
    }

    /**
     * Only one compile file is kept; a later call replaces the earlier URL.
     */
    public BuildResultBuilder includeCompilationResults(URL compileFile) {
        fCompileXML = compileFile;
        return this;
    }

    /**
     * Probes the class path first: if the resource is missing, the report is not recorded and the
     * builder is returned unchanged.
     */
    public BuildResultBuilder publishBuildReport(String filePath, String name, String description) {
        //if file exists, add the file to the file list so the buildable will be created
        try {
            InputStream is = getClass().getClassLoader().getResourceAsStream(filePath);
            if (is == null) {
                return this;
            }
            // An IOException from close is ignored and the report is still recorded, since the
            // resource was found.
            is.close();
        } catch (IOException e) {
            // Do nothing for the exception here
        }
        fBuildReport = new PublishedFile(filePath, name, description);
        return this;
    }

    /**
     * Activities are only collected here; ids and parent ids are interpreted later by
     * BuildActivityHelper when build() runs.
     */
    public BuildResultBuilder addActivity(int id, String label, long duration, long startTime, int parent) {
        BuildActivity activity = new BuildActivity(id, label, duration, startTime, parent);
        fBuildActivities.add(activity);
        return this;
    }

    /**
     * Runs the whole sequence against the server and returns a working copy of the completed
     * result. Each save is followed by refresh so that later changes are made on a copy fetched
     * after that save. Links and contributions are added only after the result is marked complete,
     * and the build report goes last.
     */
    public IBuildResult build() throws TeamBuildException, IllegalArgumentException, TeamRepositoryException, IOException {
        ITeamBuildRequestService requestService = (ITeamBuildRequestService) fContrib.getService(ITeamBuildRequestService.class);
        ITeamBuildService service = (ITeamBuildService) fContrib.getService(ITeamBuildService.class);
        IRepositoryItemService itemService = (IRepositoryItemService) fContrib.getService(IRepositoryItemService.class);

        // Request a build but mark it as complete immediately

        IItemsResponse response = requestService.requestAndStartBuild(fDefinition, fEngine);
        // The request created for the definition and engine carries the handle of the build result
        // the server made for it.
        IBuildRequest request = (IBuildRequest) response.getFirstClientItem();

        IBuildResultHandle resultHandle = request.getBuildResult();
        IBuildResult result = refresh(resultHandle);

        // Set start time and status

        result.setStatus(fStatus != null ? fStatus : BuildStatus.OK);
        result.setBuildStartTime(fStartTime);
        // The generated result is marked so it cannot be deleted.
        result.setDeleteAllowed(false);

        // Set label and tags

        if (fLabel != null) {
            result.setLabel(fLabel);
        }

        if (fTags != null) {
            result.setTags(fTags);
        }

        // Generate any build activities

        IBuildActivities buildActivities =  (IBuildActivities)IBuildActivities.ITEM_TYPE.createItem();
        // The activities item shares the result's context id and points back to the result, and
        // the result is pointed at it before saving, so both sides of the relation are set.
        buildActivities.setContextId(result.getContextId());
        buildActivities.setBuildResult(result);
        ((BuildResult)result).setBuildActivities(buildActivities);
        BuildActivityHelper.generateActivities(fBuildActivities, buildActivities);
        // The activities item is saved on its own through the item service, before the result
        // itself is saved.
        itemService.saveItem(buildActivities);

        // Save results to persist changes

        service.save(result);
        result = refresh(result);

        // Mark build as complete as we saved the results
        requestService.makeBuildComplete(result, false, IBuildResult.PROPERTIES_COMPLETE);
        // makeBuildComplete changes the stored result, so a new working copy is fetched before the
        // duration is set.
        result = refresh(result);

        // We can only save the duration after the build is actually marked as completed
        result.setBuildTimeTaken(fDuration);
        // A second save is needed only for the duration; setting it before completion would not be
        // kept, as the comment above notes.
        service.save(result);
        result = refresh(result);

        // Link the release to the result

        if (fRelease != null) {
            associateRelease(result, fRelease);
        }

        // Add the workspace and snapshot that this build result being
        // associated with for build results that do not have requests

        if (fWorkspace != null) {
            associateWorkspace(result, fWorkspace);
        }

        if (fSnapshot != null) {
            associateSnapshot(result, fSnapshot);
        }

        //Add promotion work item links when looking for promotion build results.
        if (fSummaryWorkItem != null) {
            // A promotion summary gets two promotion links from associatePromotionSummary and is
            // also listed as a reported work item of the result.
            associatePromotionSummary(result, fSummaryWorkItem);
            //promotion build results also need to be added to reported work item links.
            addLinkedWorkItem(result, fSummaryWorkItem, "com.ibm.team.build.linktype.reportedWorkItems");
        }

        // Link the included work items to the result
        for (IWorkItem includedWorkItem : fIncludedWorkItems) {
            addLinkedWorkItem(result, includedWorkItem, "com.ibm.team.build.linktype.includedWorkItems");
        }
        // Add the contribution and link the work items to the result's contribution.
        if (!fIncludedWorkItems.isEmpty()) {
            // The fixedWorkItems contribution is added only when at least one included work item
            // exists, so an empty list creates no empty contribution.
            includeWorkItems(result, fIncludedWorkItems);
        }

        // Link the reported work items to the result
        for (IWorkItem reportedWorkItem : fReportedWorkItems) {
            addLinkedWorkItem(result, reportedWorkItem, "com.ibm.team.build.linktype.reportedWorkItems");
        }

        // Add published artifact files to the result
        for (PublishedFile publishedFile : fPublishedFiles) {
            publishFile(result, publishedFile, IBuildResultContribution.ARTIFACT_EXTENDED_CONTRIBUTION_ID);
        }

        // Add published log files to the result
        for (PublishedFile publishedFile : fPublishedLogs) {
            publishFile(result, publishedFile, IBuildResultContribution.LOG_EXTENDED_CONTRIBUTION_ID);
        }

        // Add the build maps to the result
        for (PublishedFile publishedFile : fBuildMaps) {
            // Must run before the build report step, since each call records the map's URL for its
            // SELF build file in fBuildMapURLs.
            publishBuildMap(result, publishedFile);
        }

        if (fBuildReport != null) {
            //The build report has to be published last as it contains references to the build maps that are produced for the contributed
            //build results.
            publishBuildReport(result, fBuildReport);
        } else {
            //if this build happened before and result of the build has build maps/buildable contributed to it, remove them from the current build result
            cleanBuildResultBuildMapContribs(result);
        }

        if (fCompileXML != null) {
            CompilePublisher.publishCompileResults(fCompileXML, result, service);
        }

        if (fPredefined != null) {
            // The stored reference is the result's absolute item URI on the request repository,
            // paired with the predefined artifact's id.
            fContext.putArtifact(fPredefined, new InternalOSLCReference(Location.itemLocation(result, fContrib.getRequestRepositoryURL()).toAbsoluteUri(),
                    fPredefined.getId()));
        }

        return result;
    }

    /**
     * Fetches the full result item and returns its working copy; the fetched item itself is not
     * changed.
     */
    private IBuildResult refresh(IBuildResultHandle handle) throws TeamRepositoryException {
        IRepositoryItemService itemService = (IRepositoryItemService) fContrib.getService(IRepositoryItemService.class);
        IBuildResult result = (IBuildResult) itemService.fetchItem(handle, IBuildResult.PROPERTIES_COMPLETE);
        return (IBuildResult) result.getWorkingCopy();
    }

    /**
     * Writes the included work item UUIDs, joined by createStringArrayContent, into one
     * fixedWorkItems contribution on the result.
     */
    private void includeWorkItems(IBuildResult result, List<IWorkItem> includedWorkItems) throws TeamRepositoryException, IOException {
        ITeamBuildService service = (ITeamBuildService) fContrib.getService(ITeamBuildService.class);
        String[] handleIds = new String[includedWorkItems.size()];
        for (int i = 0; i < includedWorkItems.size(); i++) {
            handleIds[i] = includedWorkItems.get(i).getItemId().getUuidValue();
        }
        IBuildResultContribution contribution = BuildItemFactory.createBuildResultContribution();
        contribution.setExtendedContributionTypeId("fixedWorkItems");
        // If any UUID is null or empty, createStringArrayContent returns null and the contribution
        // is added with no data.
        contribution.setExtendedContributionData(createStringArrayContent(handleIds));
        service.addBuildResultContributions(result, new IBuildResultContribution[] {contribution}, IBuildResult.PROPERTIES_COMPLETE);
    }
    
    /**
     * Creates and saves one link of the given type from the result to the work item; the result
     * side of the link carries a comment made from the definition id and the label.
     */
    private void addLinkedWorkItem(IBuildResult result, IWorkItem item, String linkType) throws IllegalArgumentException,
            TeamRepositoryException {
        ILinkServiceLibrary linkServiceLibrary = (ILinkServiceLibrary) ((ILinkService)fContrib.getService(ILinkService.class)).getServiceLibrary(ILinkServiceLibrary.class);
        // The definition id and the label are joined with one space; the label is passed as the
        // single element of an argument array.
        String commentText = NLS.bind("{0} {1}", fDefinition.getId(), new Object[] { fLabel }); //$NON-NLS-1$

        IReference sourceReference = linkServiceLibrary.referenceFactory().createReferenceToItem(result, commentText);
        IReference targetReference = linkServiceLibrary.referenceFactory().createReferenceToItem(item);
        ILink link = linkServiceLibrary.createLink(linkType, sourceReference, targetReference);
        linkServiceLibrary.saveLink(link);
    }

    /**
     * Records the workspace as an extended contribution labelled with its name, set not to impact
     * the primary result.
     */
    private void associateWorkspace(IBuildResult result, IWorkspace workspace) throws IllegalArgumentException,
            TeamRepositoryException {
        ITeamBuildService service = (ITeamBuildService) fContrib.getService(ITeamBuildService.class);

        IBuildResultContribution contribution = BuildItemFactory.createBuildResultContribution();
        contribution.setExtendedContributionTypeId("buildWorkspace");
        contribution.setImpactsPrimaryResult(false);
        contribution.setLabel(workspace.getName());
        contribution.setExtendedContribution(workspace);
        service.addBuildResultContributions(result, new IBuildResultContribution[] {contribution}, IBuildResult.PROPERTIES_COMPLETE);
    }

    /**
     * Same as associateWorkspace, but for the snapshot, under the buildSnapshot type id.
     */
    private void associateSnapshot(IBuildResult result, IBaselineSet snapshot) throws IllegalArgumentException,
            TeamRepositoryException {
        ITeamBuildService service = (ITeamBuildService) fContrib.getService(ITeamBuildService.class);

        IBuildResultContribution contribution = BuildItemFactory.createBuildResultContribution();
        contribution.setExtendedContributionTypeId("buildSnapshot");
        contribution.setImpactsPrimaryResult(false);
        contribution.setLabel(snapshot.getName());
        contribution.setExtendedContribution(snapshot);
        service.addBuildResultContributions(result, new IBuildResultContribution[] {contribution}, IBuildResult.PROPERTIES_COMPLETE);
    }

    /**
     * Saves two links, both starting at the summary work item: one to the build result and one to
     * the build definition.
     */
    private void associatePromotionSummary(IBuildResult result, IWorkItem summary) throws IllegalArgumentException, TeamRepositoryException {
        ILinkServiceLibrary linkServiceLibrary = (ILinkServiceLibrary) ((ILinkService)fContrib.getService(ILinkService.class)).getServiceLibrary(ILinkServiceLibrary.class);
        IReferenceFactory refFactory = linkServiceLibrary.referenceFactory();
        // The reference is built from the fSummaryWorkItem field; build() calls this only when
        // that field is non-null.
        IItemReference summaryWorkItemReference = refFactory.createReferenceToItem(fSummaryWorkItem);
        
        IItemReference buildResultReference = refFactory.createReferenceToItem(result);
        ILink link = linkServiceLibrary.createLink("com.ibm.team.enterprise.promotion.linktype.promotionBuildResult", summaryWorkItemReference, buildResultReference);
        linkServiceLibrary.saveLink(link);
        
        IItemReference buildDefinitionReference = refFactory.createReferenceToItem(fDefinition);
        link = linkServiceLibrary.createLink("com.ibm.team.enterprise.promotion.linktype.promotionDefinition", summaryWorkItemReference, buildDefinitionReference);
        linkServiceLibrary.saveLink(link);
    }
    
    /**
     * Stores the file's bytes as repository content and adds one contribution of the given type
     * carrying that content, the file name property and the description as label, always with
     * status OK.
     */
    private void publishFile(IBuildResult result, PublishedFile file, String contributionId) throws TeamRepositoryException {
        ITeamBuildService service = (ITeamBuildService) fContrib.getService(ITeamBuildService.class);

        IBuildResultContribution contribution = BuildItemFactory.createBuildResultContribution();
        // For the build report path this content is the rewritten XML from
        // getFileInputStreamForBuildReport, not the raw resource.
        IContent content = createFileContent(file.getFilePath());

        contribution.setExtendedContributionTypeId(contributionId);
        contribution.setExtendedContributionData(content);
        contribution.setExtendedContributionProperty(IBuildResultContribution.PROPERTY_NAME_FILE_NAME, file.getName());
        contribution.setLabel(file.getDescription());
        contribution.setImpactsPrimaryResult(false);
        contribution.setStatus(BuildStatus.OK);
        service.addBuildResultContributions(result, new IBuildResultContribution[] {contribution}, IBuildResult.PROPERTIES_COMPLETE);
    }

    /**
     * Parses the resource as RDF/XML into a build map, stamps it with this result's definition,
     * label and UUID, saves it and adds a link contribution to the saved map. Read, parse and save
     * failures are all rethrown as TeamRepositoryException.
     */
    private void publishBuildMap(IBuildResult result, PublishedFile file) throws TeamRepositoryException {
        //first read the build map from the file path and create IBuild map based on the file contents
        InputStream is = getClass().getClassLoader().getResourceAsStream(file.getFilePath());
        StringBuffer fileContent = new StringBuffer();
        byte[] buffer = new byte[256];
        try {
            // Reads the resource in 256-byte chunks until read returns -1, appending each chunk as
            // text.
            for (int bytesRead = is.read(buffer); bytesRead != -1; bytesRead = is.read(buffer)) {
                fileContent.append(new String(buffer, 0, bytesRead));
            }
        } catch (IOException e) {
            throw new TeamRepositoryException(e);
        }

        IBuildMap buildMap;
        try {
            buildMap = BuildMapUtil.createBuildMapFromRDFXML(fileContent.toString());
        } catch (Exception e) {
            throw new TeamRepositoryException(e);
        }

        //set the build definition and build result fields for this build map so we can use it as contributions
        IBuild build = buildMap.getBuild();
        build.setBuildDefinitionUUID(result.getBuildDefinition().getItemId().getUuidValue());
        build.setBuildLabel(result.getLabel());
        build.setBuildResultUUID(result.getItemId().getUuidValue());

        // The map URI joins the buildable file and the definition UUID, for example
        // "_buildableFileUUID=" + buildable file + "_buildDefinitionUUID=" + definition UUID.
        buildMap.setUri(new StringBuilder("_buildableFileUUID=").append(buildMap.getBuildableFile()).append("_buildDefinitionUUID=") //$NON-NLS-1$ //$NON-NLS-2$
            .append(build.getBuildDefinitionUUID()).toString());
        //save build map and get its URL so we can add that to the contribution
        IBuildMapService buildMapService = (IBuildMapService) fContrib.getService(IBuildMapService.class);
        String buildMapURL;
        try {
            // The string returned by the save is later appended to the build map URI root to form
            // the link address.
            buildMapURL = buildMapService.saveBuildMap(BuildMapUtil.getXmlString(buildMap));
        } catch (Exception e) {
            throw new TeamRepositoryException(e);
        }

        // If a build report is present we need the buildmap to build the content for the buildable, need to add the url to published map.
        if (fBuildReport != null) {
            String buildFileName = null;
            // Only the first input whose artifact type is "SELF" is used; if none matches, no URL
            // is recorded for this map.
            for (IInput input : buildMap.getInputs()) {
                IBuildFile buildfile = (IBuildFile) input.getArtifact();
                if ("SELF".equals(buildfile.getType())) { //$NON-NLS-1$
                    buildFileName = buildfile.getBuildFile();
                    break;
                }
            }
            if (buildFileName != null) {
                //keys only include file name since the build report buildable file format only has a file name attribute
                //so if an input file has the same name (even if it is in a different path), the build map wins, the same url
                //will be used on both buildable and link contributions.
                fBuildMapURLs.put(buildFileName, buildMapURL);
            }
        }

        // Checked only after the map has been saved, so a missing root leaves the saved map but
        // adds no contribution.
        String publicUriRoot = getPublicUriRoot();
        if (publicUriRoot == null || publicUriRoot.equals("")) { //$NON-NLS-1$
            String msg ="A public URI root could not be determined."; //$NON-NLS-1$
            throw new TeamRepositoryException(msg);
        }

        IBuildResultContribution contribution = BuildItemFactory.createBuildResultContribution();
        contribution.setExtendedContributionTypeId(IBuildResultContribution.LINK_EXTENDED_CONTRIBUTION_ID);
        // The link address is the build map URI root for the public root followed by the URL
        // returned by saveBuildMap.
        contribution.setExtendedContributionProperty(IBuildResultContribution.PROPERTY_NAME_URL, (BuildMapUtil.getBuildMapURIRoot(publicUriRoot) + buildMapURL));
        contribution.setLabel(file.getDescription());
        contribution.setImpactsPrimaryResult(false);
        
        // If this buildmap pertains to a promotion then link to the promoted buildmaps
        if (fSummaryWorkItem != null) {
            try {
                ILinkServiceLibrary linkServiceLibrary = (ILinkServiceLibrary) ((ILinkService)fContrib.getService(ILinkService.class)).getServiceLibrary(ILinkServiceLibrary.class);
                IReferenceFactory refFactory = linkServiceLibrary.referenceFactory();
                IItemReference summaryWorkItemReference = refFactory.createReferenceToItem(fSummaryWorkItem);
                // The same address as the link contribution is used, so an address that is not a
                // valid URI fails here as a TeamRepositoryException.
                IURIReference buildMapReference = refFactory.createReferenceFromURI(new URI((BuildMapUtil.getBuildMapURIRoot(publicUriRoot) + buildMapURL)), file.getDescription());
                ILink link = linkServiceLibrary.createLink("com.ibm.team.enterprise.promotion.linktype.promotedBuildMaps", summaryWorkItemReference, buildMapReference); //$NON-NLS-1$
                linkServiceLibrary.saveLink(link);
            } catch (URISyntaxException e) {
                throw new TeamRepositoryException(e);
            }
        }

        ITeamBuildService service = (ITeamBuildService) fContrib.getService(ITeamBuildService.class);
        service.addBuildResultContributions(result, new IBuildResultContribution[] {contribution}, IBuildResult.PROPERTIES_COMPLETE);
    }

    /**
     * Adds the report as an artifact, a link to its report page, and, when an earlier count
     * contribution existed, a new count contribution in place of it. The artifact step comes first
     * because its content is the report rewritten with the URLs gathered from the build maps.
     */
    private void publishBuildReport(IBuildResult result, PublishedFile file) throws TeamRepositoryException {

        //first we need to publish the build report as an artifact
        publishFile(result, file, IBuildResultContribution.ARTIFACT_EXTENDED_CONTRIBUTION_ID);

        //next we need to add a link to the build report page for this build result
        String publicUriRoot = getPublicUriRoot();
        if (publicUriRoot == null || publicUriRoot.equals("")) { //$NON-NLS-1$
            String msg ="A public URI root could not be determined."; //$NON-NLS-1$
            throw new TeamRepositoryException(msg);
        }
        // For example, with a public root P the address becomes the build map URI root for P, then
        // "buildReport/_buildResultUUID=", then the result UUID.
        String buildReportURL = BuildMapUtil.getBuildMapURIRoot(publicUriRoot) + "buildReport/"; //$NON-NLS-1$
        buildReportURL = buildReportURL + "_buildResultUUID=" + result.getItemId().getUuidValue(); //$NON-NLS-1$

        ITeamBuildService service = (ITeamBuildService) fContrib.getService(ITeamBuildService.class);
        IBuildResultContribution contribution = BuildItemFactory.createBuildResultContribution();
        contribution.setExtendedContributionTypeId(IBuildResultContribution.LINK_EXTENDED_CONTRIBUTION_ID);
        contribution.setExtendedContributionProperty(IBuildResultContribution.PROPERTY_NAME_URL, buildReportURL);
        contribution.setLabel(com.ibm.team.enterprise.service.sample.money.internal.Messages.getString("BUILD_REPORT_INFO"));
        contribution.setImpactsPrimaryResult(false);

        // Clean up output files contributed in previous builds and then add another contribution to let user know how many files are contributed to the build
        // result.
        int contributedFiles = cleanBuildResultBuildMapContribs(result);
        // Zero means no earlier count contribution was found, so only the link is added; otherwise
        // the link and a new count contribution, labelled with that count, are added in one call.
        if (contributedFiles != 0) {
            IBuildResultContribution buildResLinkcontribution = BuildItemFactory.createBuildResultContribution();
            buildResLinkcontribution.setExtendedContributionTypeId("com.ibm.team.enterprise.build.buildReport");
            buildResLinkcontribution.setExtendedContributionProperty(IBuildResultContribution.PROPERTY_NAME_URL, buildReportURL);
            String label = NLS.bind(com.ibm.team.enterprise.service.sample.money.internal.Messages.getString("EnterpriseBuildSampleContribution_BUILD_REPORT_INFO_2"), contributedFiles);
            buildResLinkcontribution.setLabel(label);
            buildResLinkcontribution.setImpactsPrimaryResult(false);
            service.addBuildResultContributions(result, new IBuildResultContribution[] {contribution, buildResLinkcontribution}, IBuildResult.PROPERTIES_COMPLETE);
        } else {
            service.addBuildResultContributions(result, new IBuildResultContribution[] {contribution}, IBuildResult.PROPERTIES_COMPLETE);
        }
    }

    /**
     * Finds the result's build report count contributions, deletes them all, and returns the count
     * held in the file size property of the first one, or 0 when there are none.
     */
    private int cleanBuildResultBuildMapContribs(IBuildResult result) throws IllegalArgumentException, TeamRepositoryException {
        // Look for build map contribution that holds number of the build map link contributions on the build result. 
        ITeamBuildService service = (ITeamBuildService) fContrib.getService(ITeamBuildService.class);
        IBuildResultContribution[] contributions = service.getBuildResultContributions(result, new String[] {"com.ibm.team.enterprise.build.buildReport"});
        if (contributions.length != 0) {
            //number of the files contained in the current build result is stored in the Filesize property of the build report
            String filesSizeName = contributions[0].getExtendedContributionProperty(IBuildResultContribution.PROPERTY_NAME_FILE_SIZE);
            service.deleteBuildResultContributions(result, contributions);
            // The property is stored as text, so it is parsed back into a number here.
            return Integer.valueOf(filesSizeName);
        }
        return 0;
    }

    /**
     * Lazily filled by getPublicUriRoot; stays null until the server service returns a value.
     */
    private String fPublicUriRoot = null;
    /**
     * Names of the build report XML elements and attributes that getFileInputStreamForBuildReport
     * reads and writes.
     */
    private static final String BUILD_FILE_ELEMENT = "bf:file";// for build report //$NON-NLS-1$
    private static final String BUILD_FILE_ATTRIBUTE = "bf:buildFile";// for file node, like bf:buildFile="Deposit.cobol.os390" //$NON-NLS-1$
    private static final String BUILD_MAP_ATTRIBUTE = "bf:buildMap"; //$NON-NLS-1$
    private static final String BUILDABLE_ELEMENT = "bf:buildable"; // for buildable //$NON-NLS-1$
    private static final String BUILD_REPORT_TYPE_ATTRIBUTE = "bf:report";// for buildable //$NON-NLS-1$ 
    private static final String BUILD_REPORT_ATTRIBUTE_VALUE = "buildReport";// for buildable //$NON-NLS-1$
    /**
     * Namespace under which the report attribute is set on the buildable element.
     */
    private static final String BUILD_FILE_NAME_SPACE = "http://www.ibm.com/team/enterprise/build/buildablefiles/1.0/";// for buildablefiles //$NON-NLS-1$

    /**
     * Asks the server description service on first use and caches the answer; a null answer is not
     * cached, so the next call asks again.
     */
    private String getPublicUriRoot() {
        if (fPublicUriRoot == null) {
            IBaseServerDescriptionService baseServerDescriptionService = (IBaseServerDescriptionService) fContrib.getService(IBaseServerDescriptionService.class);
            fPublicUriRoot = baseServerDescriptionService.getPublicUriRoot();
        }
        return fPublicUriRoot;
    }

    /**
     * Stores the file as content of unknown type, declared as UTF-8 with no line delimiter
     * conversion. The size and hash are taken from a first pass over the stream, and the bytes are
     * then stored from a second, freshly opened stream.
     */
    private IContent createFileContent(String fileRelativePath) throws TeamRepositoryException {
        InputStream is = getFileInputStream(fileRelativePath);
        // Store input stream as content
        IContentService contentService = (IContentService) fContrib.getService(IContentService.class);
        IContent content;
        try {
            try {
                LengthCountingInputStream lcis = new LengthCountingInputStream(is);
                // Creating the hash reads lcis to its end, so afterwards bytesRead() gives the
                // content length passed to storeContent3.
                HashCode hash = HashCode.createHashCode(lcis);
                is = getFileInputStream(fileRelativePath);
                content = contentService.storeContent3("application/unknown", "UTF-8", LineDelimiter.LINE_DELIMITER_NONE, is, lcis.bytesRead(), null, hash); //$NON-NLS-1$ //$NON-NLS-2$

            } catch (IOException e) {
                throw new TeamRepositoryException(e);
            }
        } finally {
            try {
                // Closes the stream held in is at this point, which after a successful first pass
                // is the second stream.
                is.close();
            } catch (IOException e) {
                throw new TeamRepositoryException(e);
            }
        }

        return content;
    }

    /**
     * Returns the rewritten report XML when the path is the build report's path, and the raw class
     * path resource for any other file.
     */
    private InputStream getFileInputStream(String fileRelativePath) throws TeamRepositoryException {
        if (fBuildReport != null && fileRelativePath.equals(fBuildReport.getFilePath())) {
            // the build report needs to be processed before it is read
            return getFileInputStreamForBuildReport(fileRelativePath);
        }
        return getClass().getClassLoader().getResourceAsStream(fileRelativePath);
    }

    /**
     * Parses the report with external entities, external DTD loading and entity expansion turned
     * off. Every bf:file element whose bf:buildFile matches a key in fBuildMapURLs gets that map's
     * URL as bf:buildMap, and the first bf:buildable is tagged as a build report. The document is
     * then written back out as bytes.
     */
    private InputStream getFileInputStreamForBuildReport(String fileRelativePath) throws TeamRepositoryException {
        // To set the buildmap URLs on the build report's file node (<bf:file bf:buildFile="Deposit.cobol.os390" bf:buildMap="buildmap-url"/>,
        // read the input stream and return it back with the URL attribute set.
        InputStream is = getClass().getClassLoader().getResourceAsStream(fileRelativePath);
        DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
        Document buildreport = null;
        try {
            // do not resolve external entities or DTDs
            docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
            docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
            docBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
            docBuilderFactory.setExpandEntityReferences(false);
            buildreport = docBuilderFactory.newDocumentBuilder().parse(is);
        } catch (Exception e) {
            throw new TeamRepositoryException(e);
        }

        //Get all file elements from the doc, adding the buildmap attribute to the buildFiles
        NodeList list = buildreport.getElementsByTagName(BUILD_FILE_ELEMENT);
        for (int i = 0; i < list.getLength(); i++) {
            Node node = list.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                Element element = (Element) node;
                String buildFile = element.getAttribute(BUILD_FILE_ATTRIBUTE);
                // Matching is by exact name only, so bf:file elements whose name was never
                // recorded keep no bf:buildMap attribute.
                for (String key : fBuildMapURLs.keySet()) {
                    if (key.equals(buildFile)) {
                        element.setAttribute(BUILD_MAP_ATTRIBUTE, fBuildMapURLs.get(key));
                    }
                }
            }
        }

        //Add the report attribute to the buildable
        NodeList buildables = buildreport.getElementsByTagName(BUILDABLE_ELEMENT);
        // Only the first bf:buildable element receives the report attribute; any others are left
        // as they are.
        Element buildable = (Element) buildables.item(0);
        buildable.setAttributeNS(BUILD_FILE_NAME_SPACE, BUILD_REPORT_TYPE_ATTRIBUTE, BUILD_REPORT_ATTRIBUTE_VALUE);

        //transform the document back to input stream
        try {
            TransformerFactory tFactory = TransformerFactory.newInstance();
            // A default transformer copies the DOM as it is, so only the attributes added above
            // differ from the parsed input.
            Transformer transformer = tFactory.newTransformer();
            DOMSource source = new DOMSource(buildreport);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            StreamResult result = new StreamResult(bos);
            transformer.transform(source, result);
            return new ByteArrayInputStream(bos.toByteArray());
        } catch (TransformerConfigurationException e) {
            throw new TeamRepositoryException(e);
        } catch (TransformerException ex) {
            throw new TeamRepositoryException(ex);
        }
    }

    /**
     * Joins the strings with the newline delimiter and stores them as plain text, for example
     * {"a","b","c"} becomes "a\nb\nc" with no trailing newline.
     */
    private IContent createStringArrayContent(String[] strings) throws TeamRepositoryException, IOException {
        IContentService contentService = (IContentService) fContrib.getService(IContentService.class);
        StringBuffer stringContent = new StringBuffer();

        for (int i = 0; i < strings.length; i++) {
            // A single null or empty entry makes the whole method return null, and nothing is
            // stored.
            if (strings[i] == null || strings[i].equals("")) { //$NON-NLS-1$
                return null;
            }
            stringContent.append(strings[i]);
            if (i < strings.length - 1) {
                stringContent.append(EXTENDED_DATA_DELIMITER);
            }
        }
        return contentService.storeText("text/plain", stringContent.toString(), null); //$NON-NLS-1$
    }

    /**
     * Points the release's deliverable at the build result and saves the deliverable through the
     * work item server.
     */
    private void associateRelease(IBuildResult buildResult, Release release) throws TeamRepositoryException {
        // Find the IDeliverable item - w/ DeliverableHandle, IProcessArea
        IWorkItemServer workItemServer = (IWorkItemServer) fContrib.getService(IWorkItemServer.class);

        IDeliverable deliverable = (IDeliverable) fContext.resolveArtifact((IArtifactIdentifier) release);
        // The resolved deliverable is changed only through its working copy, which is the copy
        // that is saved.
        deliverable = (IDeliverable) deliverable.getWorkingCopy();
        deliverable.setArtifact(buildResult);
        workItemServer.saveDeliverable(deliverable, null);
    }
}
