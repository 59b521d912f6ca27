package com.ibm.team.enterprise.service.sample.money.legacy.internal.core;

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
import com.ibm.team.calm.foundation.common.linking.OSLCReference;
import com.ibm.team.calm.foundation.sample.money.constants.EnterpriseExtensions;
import com.ibm.team.calm.foundation.sample.money.constants.Release;
import com.ibm.team.calm.foundation.sample.money.constants.WorkItem;
import com.ibm.team.calm.foundation.sample.service.IArtifactIdentifier;
import com.ibm.team.calm.foundation.sample.service.ISampleContext;
import com.ibm.team.enterprise.buildmap.common.IBuild;
import com.ibm.team.enterprise.buildmap.common.IBuildFile;
import com.ibm.team.enterprise.buildmap.common.IBuildMap;
import com.ibm.team.enterprise.buildmap.common.IBuildMapService;
import com.ibm.team.enterprise.buildmap.common.IInput;
import com.ibm.team.enterprise.buildmap.common.util.BuildMapUtil;
import com.ibm.team.enterprise.service.sample.money.legacy.internal.CompilePublisher;
import com.ibm.team.enterprise.service.sample.money.legacy.internal.EnterpriseBuildSampleContribution;
import com.ibm.team.enterprise.service.sample.money.legacy.internal.Messages;
import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.IURIReference;
import com.ibm.team.links.common.factory.IReferenceFactory;
import com.ibm.team.links.common.service.ILinkService;
import com.ibm.team.links.service.ILinkServiceLibrary;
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
 * Captures the building and publishing of {@link IBuildResult}
 */
@SuppressWarnings("nls")
public class BuildResultBuilder {
	
	/** delimiting character within the extended contribution string data */
	private static final char EXTENDED_DATA_DELIMITER = '\n';
	
	/** the published files */
	private final List<PublishedFile> fPublishedFiles = new ArrayList<PublishedFile>();
	/** the build file logs */
	private final List<PublishedFile> fPublishedLogs = new ArrayList<PublishedFile>();
	/** the build maps */
	private final List<PublishedFile> fBuildMaps = new ArrayList<PublishedFile>();
	
	/** the build activities */
	private final List<BuildActivity> fBuildActivities = new ArrayList<BuildActivity>();
	/** the {@link IWorkItem}s that are included in the build*/
	private final List<IWorkItem> fIncludedWorkItems = new ArrayList<IWorkItem>();
	/** the {@link IWorkItem}s that were completed by the build */
	private final List<IWorkItem> fReportedWorkItems = new ArrayList<IWorkItem>();
	/** mapping to hold URLs for incorporation into build report */
	private final Map<String, String> fBuildMapURLs = new HashMap<String, String>();
	
	/** file and description describing the build report */
	private PublishedFile fBuildReport;
	/**
	 * The context is set once at construction. It resolves every artifact identifier and receives
	 * the predefined result.
	 */
	private final ISampleContext fContext;
	private IBuildDefinition fDefinition;
	private IBuildEngine fEngine;
	private IWorkspace fWorkspace;
	private IBaselineSet fSnapshot;
	private IWorkItem fSummaryWorkItem;
	
	/** the contribution */
	private final EnterpriseBuildSampleContribution fContrib;
	
	/** the build status */
	private BuildStatus fStatus;
	/** build start time in milliseconds */
	private long fStartTime;
	/** build duration in milliseconds */
	private long fDuration;
	/** build label */
	private String fLabel;
	/** the release */
	private Release fRelease;
	/** the comma-delimited tags */
	private String fTags;
	/** the predefined result */
	private EnterpriseExtensions fPredefined;
	
	/** the XML file that describes individual compiles */
	private URL fCompileXML;

	/**
	 * Constructor.
	 * @param context
	 * @param contrib
	 */
	public BuildResultBuilder(ISampleContext context, EnterpriseBuildSampleContribution contrib) {
		fContext = context;
		fContrib = contrib;
	}
	
	/**
	 * Adds a pre-defined result to the builder.
	 * @param result the pre-defined result
 	 * @return this builder
	 */
	public BuildResultBuilder predefined(EnterpriseExtensions result) {
		fPredefined = result;
		return this;
	}
	
	/**
	 * Specify the {@link IBuildEngine} for the build result.
	 * @param engine the engine
	 * @return the build result builder
	 * @throws TeamRepositoryException 
	 */
	public BuildResultBuilder engine(EnterpriseExtensions engine) throws TeamRepositoryException {
		// The resolved artifact is cast to the expected type. Resolving an identifier of another
		// kind throws ClassCastException here rather than in build().
		fEngine = (IBuildEngine) fContext.resolveArtifact(engine);
		return this;
	}
	
	/**
	 * Specify the {@link IBuildDefinition} for the build result.
	 * @param definition the build definition
	 * @return the build result builder
	 * @throws TeamRepositoryException 
	 */
	public BuildResultBuilder definition(EnterpriseExtensions definition) throws TeamRepositoryException {
		fDefinition = (IBuildDefinition) fContext.resolveArtifact(definition);
		return this;
	}
	
	/**
	 * Specify the {@link IWorkspace} for the build result.
	 * @param workspace the workspace
	 * @return the build result builder
	 * @throws TeamRepositoryException 
	 */
	public BuildResultBuilder workspace(EnterpriseExtensions workspace) throws TeamRepositoryException {
		fWorkspace = (IWorkspace) fContext.resolveArtifact(workspace);
		return this;
	}
	
	/**
	 * Specify the {@link IBaselineSet} for the build result.
	 * @param snapshot the snapshot
	 * @return the build result builder
	 * @throws TeamRepositoryException 
	 */
	public BuildResultBuilder snapshot(EnterpriseExtensions snapshot) throws TeamRepositoryException {
		fSnapshot = (IBaselineSet) fContext.resolveArtifact(snapshot);
		return this;
	}
	
	/**
	 * Adds the {@link IWorkItem} to the included list.
	 * @param item the work item
	 * @return the build result builder
	 * @throws TeamRepositoryException 
	 */
	public BuildResultBuilder addIncludedWorkItem(WorkItem item) throws TeamRepositoryException {
		// Work items are resolved as they are added, so resolution errors appear at this call. The
		// same item can be added more than once.
		fIncludedWorkItems.add((IWorkItem) fContext.resolveArtifact(item));
		return this;
	}
	
	/**
	 * Adds the {@link IWorkItem} to the completed list.
	 * @param item the work item
	 * @return the build result builder
	 * @throws TeamRepositoryException 
	 */
	public BuildResultBuilder addReportedWorkItem(WorkItem item) throws TeamRepositoryException {
		fReportedWorkItems.add((IWorkItem) fContext.resolveArtifact(item));
		return this;
	}
	
	/**
	 * Adds the summary work item linked to the result
	 * @param item the summary work item
	 * @return the build result builder
	 * @throws TeamRepositoryException 
	 */
	public BuildResultBuilder addSummaryWorkItem(WorkItem item) throws TeamRepositoryException {
		fSummaryWorkItem = (IWorkItem) fContext.resolveArtifact(item);
		return this;
	}
	
	/**
	 * Specify the {@link BuildStatus} of the {@link IBuildResult}
	 * @param status the build status
	 * @return the build result builder
	 */
	public BuildResultBuilder status(BuildStatus status) {
		fStatus = status;
		return this;
	}
	
	/**
	 * Specify the start time for the {@link IBuildResult}
	 * @param startTime the start time in milliseconds
	 * @return the build result builder
	 */
	public BuildResultBuilder startTime(long startTime) {
		fStartTime = startTime;
		return this;
	}
	
	/**
	 * Returns the start time for the build.
	 * @return the start time in milliseconds
	 */
	public long getStartTime() {
		return fStartTime;
	}

	/**
	 * Sets the build duration for the result.
	 * @param duration the duration in milliseconds
	 * @return the build result builder
	 */
	public BuildResultBuilder duration(long duration) {
		fDuration = duration;
		return this;
	}
	
	/**
	 * Sets the build label for the result.
	 * @param label the label for the result
	 * @return the build result builder
	 */
	public BuildResultBuilder label(String label) {
		fLabel = label;
		return this;
	}
	
	/**
	 * Specify the release for the {@link IBuildResult}
	 * @param release the release
	 * @return the build result builder
	 */
	public BuildResultBuilder release(Release release) {
		fRelease = release;
		return this;
	}
	
	/**
	 * Set the comma-delimited list of tags for the {@link IBuildResult}
	 * @param tags the tags
	 * @return the build result builder
	 */
	public BuildResultBuilder tags(String tags) {
		fTags = tags;
		return this;
	}
	
	/**
	 * Marks the specified output file as one to be published with the build result.
	 * @param filePath the file path relative to plug-in base directory
	 * @param name the file name for this file in the build result
	 * @param description the description
	 * @return the build result builder
	 */
	public BuildResultBuilder publishFile(String filePath, String name, String description) {
		PublishedFile file = new PublishedFile(filePath, name, description);
		// Whether a file counts as a duplicate is decided by PublishedFile.equals. A repeated
		// entry is dropped, and the first one keeps its place in the order.
		if (!fPublishedFiles.contains(file)) {
			fPublishedFiles.add(file);
		}
		return this;
	}
	
	/**
	 * Marks the specified output file as a build file log to be published with the build result.
	 * @param filePath the file path relative to plug-in base directory
	 * @param name the file name for this file in the build result
	 * @param description the description
	 * @return the build result builder
	 */
	public BuildResultBuilder publishLog(String filePath, String name, String description) {
		PublishedFile file = new PublishedFile(filePath, name, description);
		if (!fPublishedLogs.contains(file)) {
			fPublishedLogs.add(file);
		}
		return this;
	}
	
	/**
	 * Marks the specified output file as a build map to be published with the build result.
	 * @param filePath the file path relative to plug-in base directory
	 * @param name the file name for this file in the build result
	 * @param description the description
	 * @return the build result builder
	 */
	public BuildResultBuilder publishBuildMap(String filePath, String name, String description) {
		PublishedFile file = new PublishedFile(filePath, name, description);
		if (!fBuildMaps.contains(file)) {
			fBuildMaps.add(file);
		}
		return this;
	}	

	/**
	 * Indicate that this build result should include information about the compile results
	 * @param compileFile the compile XML file
	 * @return the builder
	 */
	public BuildResultBuilder includeCompilationResults(URL compileFile) {
		fCompileXML = compileFile;
		return this;
	}
	
	/**
	 * specify the build report to be published with the build result
	 * @param filePath the file path relative to plug-in base directory
	 * @param name the file name for this file in the build result
	 * @param description the description
	 * @return the build result builder
	 */
	public BuildResultBuilder publishBuildReport(String filePath,
			String name, String description) {
		
		// The report is registered only if its resource can be opened on the class path. Otherwise
		// any report set earlier stays in place.
		try {
			InputStream is = getClass().getClassLoader().getResourceAsStream(filePath);
			if(is != null) {
				// The stream is opened only to test that the resource exists. A failure on close
				// is ignored, and the report is registered anyway.
				is.close();
			} else {
				return this;
			}
		} catch (IOException e) {
			// ignored
		}
		fBuildReport = new PublishedFile(filePath, name, description);
		return this;
	}
	
	/**
	 * Adds a new build activity.
	 * @param id the ID
	 * @param label the label
	 * @param duration the duration
	 * @param startTime the start time
	 * @param parent the parent activity, or <code>0</code> if this has no parent
	 */
	public BuildResultBuilder addActivity(int id, String label, long duration, long startTime, int parent) {
		// Activities are kept in the order added. A parent of 0 marks a top-level activity.
		BuildActivity activity = new BuildActivity(id, label, duration, startTime, parent);
		fBuildActivities.add(activity);
		return this;
	}	
	
	/**
	 * Builds, completes, and stores all the elements for the build result.
	 * @return the saved, complete build result
	 * @throws TeamBuildException if an Team Build error occurs
	 * @throws IllegalArgumentException if one of the unreachable methods throws
	 * @throws TeamRepositoryException if a repository error occurs
	 * @throws IOException if storing content fails
	 */
	public IBuildResult build() throws TeamBuildException, IllegalArgumentException, TeamRepositoryException, IOException {
		ITeamBuildRequestService requestService = (ITeamBuildRequestService) fContrib.getService(ITeamBuildRequestService.class);
		ITeamBuildService service = (ITeamBuildService) fContrib.getService(ITeamBuildService.class);
		IRepositoryItemService itemService = (IRepositoryItemService) fContrib.getService(IRepositoryItemService.class);

		// create and start the request
		IItemsResponse response = requestService.requestAndStartBuild(fDefinition, fEngine);
		// The build request is taken from the first client item of the response.
		IBuildRequest request = (IBuildRequest) response.getFirstClientItem();
		IBuildResultHandle resultHandle = request.getBuildResult();
		IBuildResult result = refresh(resultHandle);
		
		// initialize the build result
		result.setStatus(fStatus != null ? fStatus : BuildStatus.OK);
		result.setBuildStartTime(fStartTime);
		// The result is marked as not deletable.
		result.setDeleteAllowed(false);
		if (fLabel != null) {
			result.setLabel(fLabel);
		}
		if(fTags != null){
			result.setTags(fTags);
		}
		
		// create the children and save the result
		// create the build activities containment
		IBuildActivities buildActivities = (IBuildActivities) IBuildActivities.ITEM_TYPE.createItem();
		buildActivities.setContextId(result.getContextId());
		buildActivities.setBuildResult(result);
		((BuildResult)result).setBuildActivities(buildActivities);
		BuildActivityHelper.generateActivities(fBuildActivities, buildActivities);
		itemService.saveItem(buildActivities);
		
		// The activities item is saved first, because the result saved here refers to it.
		service.save(result);
		// Each save is followed by a fresh fetch, because later edits need a working copy of the
		// latest stored state.
		result = refresh(result);
		
		// make the build complete
		requestService.makeBuildComplete(result, false, IBuildResult.PROPERTIES_COMPLETE);
		result = refresh(result);
		// The time taken is set only after completion has been saved and refetched. This save is
		// therefore the last write of that value.
		result.setBuildTimeTaken(fDuration);
		service.save(result);
		result = refresh(result);
		
		// associate this build result with a pre-defined release if needed
		if (fRelease != null) {
			associateRelease(result, fRelease);
		}

		// associate the workspace to this result
		if ( fWorkspace != null ) {
			associateWorkspace(result, fWorkspace);
		}

		// associate the snapshot to this result
		if ( fSnapshot != null ) {
			associateSnapshot(result, fSnapshot);
		}

		// The summary work item gets the promotion links and is also linked as a reported work
		// item.
		if ( fSummaryWorkItem != null ) {
			associatePromotionSummary(result, fSummaryWorkItem);
			addLinkedWorkItem(result, fSummaryWorkItem, "com.ibm.team.build.linktype.reportedWorkItems");
		}
		
		// add the included work items
		for (IWorkItem includedWorkItem : fIncludedWorkItems ) {
			addLinkedWorkItem(result, includedWorkItem, "com.ibm.team.build.linktype.includedWorkItems");
		}
		
		// This runs only when there are included work items. It adds one "fixedWorkItems"
		// contribution listing their UUIDs, one per line.
		if (!fIncludedWorkItems.isEmpty()) {
			includeWorkItems(result, fIncludedWorkItems);
		}
		
		// add the reported work items
		for (IWorkItem reportedWorkItem : fReportedWorkItems) {
			addLinkedWorkItem(result, reportedWorkItem, "com.ibm.team.build.linktype.reportedWorkItems");
		}
		
		// add artifacts
		for (PublishedFile publishedFile : fPublishedFiles) {
			publishFile(result, publishedFile, IBuildResultContribution.ARTIFACT_EXTENDED_CONTRIBUTION_ID);
		}
		
		// add logs
		for (PublishedFile publishedFile : fPublishedLogs) {
			publishFile(result, publishedFile, IBuildResultContribution.LOG_EXTENDED_CONTRIBUTION_ID);
		}	
		
		// add build maps
		for(PublishedFile publishedFile : fBuildMaps) {
			publishBuildMap(result, publishedFile);

		}
		
		// The build report is published after every build map, because publishBuildMap fills
		// fBuildMapURLs and the report rewrite reads that map. Moving this step above the build
		// map loop would publish a report with no bf:buildMap attributes.
		if(fBuildReport != null) {
			publishBuildReport(result, fBuildReport);
		}else{
			// Even with no report, any existing buildReport-type contributions are still removed
			// from the result.
			cleanBuildResultBuildMapContribs(result);
		}
		
		// publish individual compilations, if applicable
		if (fCompileXML != null) {
			CompilePublisher.publishCompileResults(fCompileXML, result, service);
		}	
		
		// associate the result as a predefined result, if applicable
		if (fPredefined != null) {
			// Records the result's absolute URI in the request repository under the predefined
			// artifact's ID, so the context can resolve it later.
			fContext.putArtifact(fPredefined, new OSLCReference(Location.itemLocation(result, fContrib.getRequestRepositoryURL()).toAbsoluteUri(),
					fPredefined.getId()));
		}
		
		return result;
	}

	/**
	 * Fetches the complete result and returns its working copy. The fetched item itself is left
	 * unmodified.
	 */
	private IBuildResult refresh(IBuildResultHandle handle) throws TeamRepositoryException {
		IRepositoryItemService itemService = (IRepositoryItemService) fContrib.getService(IRepositoryItemService.class);
		IBuildResult result = (IBuildResult) itemService.fetchItem(handle, IBuildResult.PROPERTIES_COMPLETE);
		return (IBuildResult) result.getWorkingCopy();
	}
	
	/**
	 * Adds the list of included work items to the build result as a build result contribution.
	 *  
	 * @param result The result to add the contribution to
	 * @param includedWorkItems The list of included work items
	 */
	private void includeWorkItems(IBuildResult result, List<IWorkItem> includedWorkItems)
			throws TeamRepositoryException, IOException {
		
		ITeamBuildService service = (ITeamBuildService)fContrib.getService(ITeamBuildService.class);
		
		// The contribution stores item UUIDs, in the order the work items were added.
		String handleIds[] = new String[includedWorkItems.size()];
		for (int i = 0; i < includedWorkItems.size(); i++) {
			handleIds[i] = includedWorkItems.get(i).getItemId().getUuidValue();
		}
		
		IBuildResultContribution contribution = BuildItemFactory.createBuildResultContribution();
		contribution.setExtendedContributionTypeId("fixedWorkItems");
		contribution.setExtendedContributionData(createStringArrayContent(handleIds));
		
		service.addBuildResultContributions(result,
				new IBuildResultContribution[] { contribution }, 
				IBuildResult.PROPERTIES_COMPLETE);
	}
	
	/**
	 * Adds the link between the supplied build result and a
	 * {@link IWorkItem} used or reported by the build result. In order for
	 * the build result to appear on the developer dashboard for the user who
	 * requested the build, the {@link IWorkItem} should be assigned to the
	 * requestor of the build result.
	 * 
	 * @param result
	 *            the build result
	 * @param item
	 *            the build-included or build-reported {@link IWorkItem}
	 * @param linkType
	 *            the link type to connect the {@link IBuildResult} and
	 *            {@link IWorkItem}
	 * @throws IllegalArgumentException if one of the unreachable methods throws
	 * @throws TeamRepositoryException if a repository error occurs
	 */	
	private void addLinkedWorkItem(IBuildResult result,
			IWorkItem item, String linkType) throws IllegalArgumentException,
			TeamRepositoryException {
		ILinkServiceLibrary linkServiceLibrary = (ILinkServiceLibrary) ((ILinkService) fContrib.getService(ILinkService.class))
				.getServiceLibrary(ILinkServiceLibrary.class);
		// The link comment is the definition ID followed by the label. definition() must therefore
		// have been called before build(), as it must for requestAndStartBuild.
		String commentText = NLS.bind("{0} {1}", fDefinition.getId(), fLabel);
		IReference sourceReference = linkServiceLibrary
				.referenceFactory().createReferenceToItem(result, commentText);
		IReference targetReference = linkServiceLibrary
				.referenceFactory().createReferenceToItem(item);
		ILink link = linkServiceLibrary.createLink(
				linkType, sourceReference, targetReference);
		linkServiceLibrary.saveLink(link);
	}	
	
	/**
	 * Adds relationship between the build result and the workspace used to produce
	 * the build as a build result contribution.
	 *
	 * @param result The result to add the contribution to
	 * @param workspace The workspace to add to the relationship
	 */
	private void associateWorkspace(IBuildResult result, IWorkspace workspace)
			throws IllegalArgumentException, TeamRepositoryException {
		ITeamBuildService service = (ITeamBuildService)fContrib.getService(ITeamBuildService.class);
		IBuildResultContribution contribution = 
			BuildItemFactory.createBuildResultContribution();
		contribution.setExtendedContributionTypeId("buildWorkspace");
		// Workspace, snapshot, file, log and link contributions all pass false here, so none of
		// them affects the result's overall status.
		contribution.setImpactsPrimaryResult(false);
		contribution.setLabel(workspace.getName());
		contribution.setExtendedContribution(workspace);
		
		service.addBuildResultContributions(result, 
			new IBuildResultContribution[] { contribution }, 
			IBuildResult.PROPERTIES_COMPLETE);
	}
	
	/**
	 * Adds relationship between the build result and the snapshot used to produce
	 * the build as a build result contribution.
	 *
	 * @param result The result to add the contribution to
	 * @param snapshot The snapshot to add to the relationship
	 */
	private void associateSnapshot(IBuildResult result, IBaselineSet snapshot)
			throws IllegalArgumentException, TeamRepositoryException {
		ITeamBuildService service = (ITeamBuildService)fContrib.getService(ITeamBuildService.class);
		IBuildResultContribution contribution = 
			BuildItemFactory.createBuildResultContribution();
		contribution.setExtendedContributionTypeId("buildSnapshot");
		contribution.setImpactsPrimaryResult(false);
		contribution.setLabel(snapshot.getName());
		contribution.setExtendedContribution(snapshot);
		
		service.addBuildResultContributions(result, 
			new IBuildResultContribution[] { contribution }, 
			IBuildResult.PROPERTIES_COMPLETE);
	}
	
	/**
	 * Merely sets up the relationship between promotion summary work item and the build result,
	 * and the summary work item and the build definition associated with the promotion.
	 * 
	 * @param result The build result created from promotion
	 * @param summary The promotion summary work item
	 */
	private void associatePromotionSummary(IBuildResult result, IWorkItem summary) 
				throws IllegalArgumentException, TeamRepositoryException {
		
		// create the link service library
		ILinkServiceLibrary linkServiceLibrary = (ILinkServiceLibrary) 
				((ILinkService) fContrib.getService(ILinkService.class)).getServiceLibrary(ILinkServiceLibrary.class);	
		IReferenceFactory refFactory = linkServiceLibrary
				.referenceFactory();		
	
		// create the reference to the summary
		IItemReference summaryWorkItemReference = refFactory.createReferenceToItem(fSummaryWorkItem);
		// create the reference to the build result
		IItemReference buildResultReference = refFactory.createReferenceToItem(result);
		
		// set up relationship of summary and build result
		ILink link = linkServiceLibrary.createLink(
				"com.ibm.team.enterprise.promotion.linktype.promotionBuildResult", summaryWorkItemReference, buildResultReference);
		// Links are saved one at a time as they are created.
		linkServiceLibrary.saveLink(link);
		
		// create the reference to the build definition
		IItemReference buildDefinitionReference = refFactory.createReferenceToItem(fDefinition);
		
		// set up relationship of summary and build definition
		link = linkServiceLibrary.createLink(
				"com.ibm.team.enterprise.promotion.linktype.promotionDefinition", summaryWorkItemReference, buildDefinitionReference);
		linkServiceLibrary.saveLink(link);
	}	
	
	/**
	 * Stores the file as an artifact or log contribution.
	 * @param result the result
	 * @param file the file to publish
	 * @param contributionId the contribution ID, either {@link IBuildResultContribution#ARTIFACT_EXTENDED_CONTRIBUTION_ID} or {@link IBuildResultContribution#LOG_EXTENDED_CONTRIBUTION_ID}
	 * @throws TeamRepositoryException if a repository error occurs
	 */
	private void publishFile(IBuildResult result, PublishedFile file, String contributionId) throws TeamRepositoryException {
		ITeamBuildService service = (ITeamBuildService) fContrib.getService(ITeamBuildService.class);
		IBuildResultContribution contribution = BuildItemFactory.createBuildResultContribution();
		
		IContent content = createFileContent(file.getFilePath());
		contribution.setExtendedContributionTypeId(contributionId);
		contribution.setExtendedContributionData(content);
		
		// The name property becomes the file name shown for this contribution, and the description
		// becomes its label.
		contribution.setExtendedContributionProperty(IBuildResultContribution.PROPERTY_NAME_FILE_NAME, file.getName());
		contribution.setLabel(file.getDescription());
		contribution.setImpactsPrimaryResult(false);		
		// Every published file or log is given status OK, whatever the build status is.
		contribution.setStatus(BuildStatus.OK);
		
		service.addBuildResultContributions(result,
				new IBuildResultContribution[] { contribution }, 
				IBuildResult.PROPERTIES_COMPLETE);
	}
	
	/**
	 * Stores the build map.
	 * @param result the result
	 * @param file the build map to publish
	 * @throws TeamRepositoryException if a repository error occurs
	 */
	private void publishBuildMap(IBuildResult result, PublishedFile file) throws TeamRepositoryException {
		//read the content of the buildable 
		InputStream is = getClass().getClassLoader().getResourceAsStream(file.getFilePath());
		StringBuffer fileContent = new StringBuffer();
		byte[] buffer= new byte[256];
		try {
			// The whole resource is read as text in 256-byte chunks before parsing, using the
			// platform default charset.
			int bytesRead = is.read(buffer);
			while(bytesRead != -1) {
				fileContent.append(new String(buffer, 0, bytesRead));
				bytesRead = is.read(buffer);
			}
		} catch (IOException e) {
			throw new TeamRepositoryException(e);
		}
		
		//Create build map from file
		IBuildMap buildMap;
		try {
			buildMap = BuildMapUtil.createBuildMapFromRDFXML(fileContent.toString());
		} catch (Exception e) {
			throw new TeamRepositoryException(e);
		}
		
		//Update build map with uuids and build labels
		IBuild build = buildMap.getBuild();
		// The build map is tied to this result's definition, label and UUID before saving. The
		// result must therefore be saved and labelled by now.
		build.setBuildDefinitionUUID(result.getBuildDefinition().getItemId().getUuidValue());
		build.setBuildLabel(result.getLabel());
		build.setBuildResultUUID(result.getItemId().getUuidValue());
		// The URI joins the buildable file and definition UUID, e.g.
		// "_buildableFileUUID=A_buildDefinitionUUID=B".
		buildMap.setUri("_buildableFileUUID=" + buildMap.getBuildableFile() + "_buildDefinitionUUID=" + build.getBuildDefinitionUUID());
		
		//Now save build map to RDF repository
		IBuildMapService buildMapService = (IBuildMapService) fContrib.getService(IBuildMapService.class);
		String buildMapURL;
		try {
			buildMapURL = buildMapService.saveBuildMap(BuildMapUtil.getXmlString(buildMap));
		} catch (Exception e) {
			throw new TeamRepositoryException(e);
		}
		
		//if the build report exists, then save the URL to the map for later use
		if(fBuildReport != null) {
			String buildFileName = null;
			// Every input's artifact is cast to IBuildFile, so the map's inputs must all carry
			// build file artifacts.
			for(IInput input : buildMap.getInputs()) {
				IBuildFile buildfile = (IBuildFile)input.getArtifact();
				if( "SELF".equals(buildfile.getType()) ) {
					buildFileName = buildfile.getBuildFile();
					break;
				}
			}
			if(buildFileName != null) {
				fBuildMapURLs.put(buildFileName, buildMapURL);
			}
		}
		
		//retrieve the build map URI root
		String publicUriRoot = getPublicUriRoot();
		// Both the link contribution and the summary link are built from this root, so a missing
		// or empty root aborts build() with an exception.
		if(publicUriRoot == null || publicUriRoot.equals("")) {
			throw new TeamRepositoryException("A public URI root could not be determined.");
		}
		
		//create a new contribution item with the type link and the entered build map URL
		IBuildResultContribution contribution = BuildItemFactory.createBuildResultContribution();
		contribution.setExtendedContributionTypeId(IBuildResultContribution.LINK_EXTENDED_CONTRIBUTION_ID);
		// The full URL is the build map URI root plus the path returned by saveBuildMap. The same
		// string is used for the summary link below.
		contribution.setExtendedContributionProperty(IBuildResultContribution.PROPERTY_NAME_URL, BuildMapUtil.getBuildMapURIRoot(publicUriRoot) + buildMapURL);
		contribution.setLabel(file.getDescription());
		contribution.setImpactsPrimaryResult(false);		
		
		//If a summary work item is specified, publish a link to the build map from the summary
		if(fSummaryWorkItem != null) {
			// The summary is linked to each published build map in addition to the promotion links
			// made in associatePromotionSummary.
			try {
			//create the link service library
			ILinkServiceLibrary linkServiceLibrary = (ILinkServiceLibrary) 
							((ILinkService) fContrib.getService(ILinkService.class)).getServiceLibrary(ILinkServiceLibrary.class);	
			IReferenceFactory refFactory = linkServiceLibrary
							.referenceFactory();		

			// create the reference to the summary
			IItemReference summaryWorkItemReference = refFactory.createReferenceToItem(fSummaryWorkItem);
			// create a Link reference to the build map		
								
			URI buildMapURI =  new URI(BuildMapUtil.getBuildMapURIRoot(publicUriRoot) + buildMapURL);
			IURIReference buildMapReference = refFactory.createReferenceFromURI(buildMapURI, file.getDescription());
			
			// set up relationship of summary and build map
			ILink link = linkServiceLibrary.createLink(
				"com.ibm.team.enterprise.promotion.linktype.promotedBuildMaps", summaryWorkItemReference, buildMapReference);
			linkServiceLibrary.saveLink(link);
			} catch (URISyntaxException e) {
				throw new TeamRepositoryException(e);
			}
		}
		
		ITeamBuildService service = (ITeamBuildService) fContrib.getService(ITeamBuildService.class);
		service.addBuildResultContributions(result,
				new IBuildResultContribution[] { contribution }, 
				IBuildResult.PROPERTIES_COMPLETE);
	}
	
	/**
	 * Stores the build report and adds a link to it as a contribution.
	 * @param result the result
	 * @param file the file to publish
	 * @throws TeamRepositoryException if a repository error occurs
	 */
	private void publishBuildReport(IBuildResult result, PublishedFile file) throws TeamRepositoryException {	
		//first add it as an artifact
		publishFile(result, file, IBuildResultContribution.ARTIFACT_EXTENDED_CONTRIBUTION_ID);
		
		//retrieve the build map URI root
		String publicUriRoot = getPublicUriRoot();
		if(publicUriRoot == null || publicUriRoot.equals("")) {
			throw new TeamRepositoryException("A public URI root could not be determined.");
		}
		
		//construct an URL for the build report, given the public URI root and the result UUID
		String buildReportURL = BuildMapUtil.getBuildMapURIRoot(publicUriRoot) + 
									"buildReport" + "/" + "_buildResultUUID=" +
									result.getItemId().getUuidValue();
		
		//retrieve the team build service 					
		ITeamBuildService service = (ITeamBuildService) fContrib.getService(ITeamBuildService.class);
		
		//create a new contribution item with the type link and the build report URL
		IBuildResultContribution contribution = BuildItemFactory.createBuildResultContribution();
		contribution.setExtendedContributionTypeId(IBuildResultContribution.LINK_EXTENDED_CONTRIBUTION_ID);
		// The URL is the build map URI root followed by "buildReport/_buildResultUUID=" and the
		// result UUID.
		contribution.setExtendedContributionProperty(IBuildResultContribution.PROPERTY_NAME_URL, buildReportURL);
		contribution.setLabel(Messages.getString("BUILD_REPORT_INFO"));
		contribution.setImpactsPrimaryResult(false);	

		// Deletes every existing buildReport-type contribution. A fresh one pointing at this
		// report is added only when the first deleted one held a non-zero file count, and that
		// count goes into its label.
		int contributedFiles = cleanBuildResultBuildMapContribs(result);
		if (contributedFiles != 0){
		//create a new contribution item with the type com.ibm.team.enterprise.build.buildReport and the build report URL
			IBuildResultContribution buildResLinkcontribution = BuildItemFactory.createBuildResultContribution();
			buildResLinkcontribution.setExtendedContributionTypeId("com.ibm.team.enterprise.build.buildReport");
			buildResLinkcontribution.setExtendedContributionProperty(IBuildResultContribution.PROPERTY_NAME_URL, buildReportURL);
			String label = NLS.bind(Messages.getString("EnterpriseBuildSampleContribution_BUILD_REPORT_INFO_2"), Integer.valueOf(contributedFiles));
			buildResLinkcontribution.setLabel(label);
			buildResLinkcontribution.setImpactsPrimaryResult(false);
			// Both contributions are added in a single call.
			service.addBuildResultContributions(result,
					new IBuildResultContribution[] { contribution, buildResLinkcontribution }, 
					IBuildResult.PROPERTIES_COMPLETE);
		}else{
			service.addBuildResultContributions(result,
					new IBuildResultContribution[] { contribution}, 
					IBuildResult.PROPERTIES_COMPLETE);		
		}
	}
	
	/**
	 * Cleans the outdated BUILD REPORT last sample build map contribution if any.
	 * 
	 * @param result
	 *            the result
	 * @return the file count stored in the removed contribution, or <code>0</code> if there was none
	 * @throws TeamRepositoryException
	 *             if a repository error occurs
	 */
	private int cleanBuildResultBuildMapContribs(IBuildResult result) throws IllegalArgumentException, TeamRepositoryException{
		ITeamBuildService service = (ITeamBuildService) fContrib
				.getService(ITeamBuildService.class);
		// retrieve any outdated contributions
		IBuildResultContribution[] contributions = service
				.getBuildResultContributions(result,
						new String[] { "com.ibm.team.enterprise.build.buildReport" });
		// delete the outdated contributions if any
		if (contributions.length != 0) {
			String filesSizeName = contributions[0]
					.getExtendedContributionProperty(IBuildResultContribution.PROPERTY_NAME_FILE_SIZE);
			service.deleteBuildResultContributions(result, contributions);
			// Only the first contribution's count is returned. A missing or non-numeric file-size
			// property makes Integer.valueOf throw NumberFormatException, and this happens after
			// the deletion has already been made.
			return Integer.valueOf(filesSizeName);
		}
		return 0;
	}
	
	/** the public root used to reference the build maps */
	private String fPublicUriRoot = null;
	
	/** the build file element */
	private static final String BUILD_FILE_ELEMENT = "bf:file";
	/** the build file attribute*/
	private static final String BUILD_FILE_ATTRIBUTE = "bf:buildFile";
	/** the build map attribute*/
	private static final String BUILD_MAP_ATTRIBUTE = "bf:buildMap";
	/** buildable element */
	private static final String BUILDABLE_ELEMENT = "bf:buildable";
	/** build report attribute */
	private static final String BUILD_REPORT_TYPE_ATTRIBUTE = "bf:report";
	/** build report attribute type */
	private static final String BUILD_REPORT_ATTRIBUTE_VALUE = "buildReport";
	/** build file namespace URI */
	private static final String BUILD_FILE_NAME_SPACE = "http://www.ibm.com/team/enterprise/build/buildablefiles/1.0/";
	
	/**
	 * Returns the public URI root for this contribution's repository
	 * @return the public URI root
	 */
	private String getPublicUriRoot() {
		// The root is fetched once and reused. A null answer is not kept, so the lookup is retried
		// on the next call.
		if (fPublicUriRoot == null) {
			IBaseServerDescriptionService baseServerDescriptionService = (IBaseServerDescriptionService) fContrib
					.getService(IBaseServerDescriptionService.class);
			fPublicUriRoot = baseServerDescriptionService.getPublicUriRoot();
		}
		return fPublicUriRoot;
	}
	
	
	/**
	 * Creates and stores an {@link IContent} container for the file whose
	 * location is specified.
	 * 
	 * @param fileRelativePath
	 *            the location of the content as a relative pathname within the
	 *            current plug-in's directory
	 * @return the stored content
	 * @throws TeamRepositoryException
	 */
	private IContent createFileContent(String fileRelativePath)
			throws TeamRepositoryException {
		// When the path equals the build report's path, this stream carries the rewritten report
		// rather than the resource as it is on the class path. This holds even when the same path
		// was also added through publishFile.
		InputStream is = getFileInputStream(fileRelativePath);
		IContentService contentService = (IContentService) fContrib
				.getService(IContentService.class);
		IContent content = null;
		try {
			try {
				LengthCountingInputStream lcis = new LengthCountingInputStream(
						is);
				HashCode hash = HashCode.createHashCode(lcis);
				
				//since we already used the stream, open it again
				is = getFileInputStream(fileRelativePath);
				// The length comes from the counting stream and the hash from the first pass.
				// Content is stored as "application/unknown" in UTF-8 with no line-delimiter
				// conversion.
				content = contentService.storeContent3(
						"application/unknown",
						"UTF-8",
						LineDelimiter.LINE_DELIMITER_NONE,
						is, lcis.bytesRead(),  null, hash);
			} catch (IOException e) {
				throw new TeamRepositoryException(e);
			}
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				throw new TeamRepositoryException(e);
			}
		}
		return content;
	}
	
	/**
	 * Returns the {@link InputStream} for the file whose relative path is specified.
	 * If it is the build report that is passed in, we need to open it, manipulate the
	 * contents to include the build map links, and put the new build report back into the available stream. 
	 * 
	 * @param fileRelativePath
	 *            the location of the content as a relative pathname within the current plug-in's directory
	 * @return the {@link InputStream} for the file specified
	 * @throws TeamRepositoryException
	 */
	private InputStream getFileInputStream(String fileRelativePath) throws TeamRepositoryException {
		//if it's not the build report, return the normal file stream
		if(fBuildReport == null || !fileRelativePath.equals(fBuildReport.getFilePath())) {
			InputStream is = getClass().getClassLoader().getResourceAsStream(fileRelativePath);
			return is;
		} else {
			//if it's the build report, we need to manipulate the content
			return getFileInputStreamForBuildReport(fileRelativePath);
		}
	}
	
	/**
	 * Manipulates the build report file to insert links to the published build maps and adds
	 * the defining attribute
	 * @param fileRelativePath the location of the file relative to the path of the plugin
	 * @return an input stream
	 * @throws TeamRepositoryException
	 */
	private InputStream getFileInputStreamForBuildReport(String fileRelativePath
			) throws TeamRepositoryException {
		InputStream is = getClass().getClassLoader().getResourceAsStream(fileRelativePath);
		DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
		
		Document buildreport = null; //contains the document after it is parsed
		
		try {
			// do not resolve external entities
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			buildreport = docBuilderFactory.newDocumentBuilder().parse(is);
		} catch (Exception e) {
			throw new TeamRepositoryException(e);
		}
		
		//retrieve the build file elements
		NodeList list = buildreport.getElementsByTagName(BUILD_FILE_ELEMENT);
		

		//loop through the files and add the build map links
		for(int i = 0; i < list.getLength(); i++) {
			Node node = list.item(i);
			if(node.getNodeType() == Node.ELEMENT_NODE) {
				Element element = (Element) node;
				//check the attributes of the element
				String buildFile = element.getAttribute(BUILD_FILE_ATTRIBUTE);
				//check to see if the map URL matches existing send in maps
				//if so add a build map attribute
				for(String key : fBuildMapURLs.keySet()){
				if (key.equals(buildFile)) {
					element.setAttribute(BUILD_MAP_ATTRIBUTE, fBuildMapURLs.get(key));
				}
				}
			}
		}
		// add the unique keyword to the buildable element to identify it as the build report
		NodeList buildables = buildreport.getElementsByTagName(BUILDABLE_ELEMENT);
		// Only the first bf:buildable element is marked, and the report must contain at least one,
		// or this cast yields null and the next line throws.
		Element buildable = (Element) buildables.item(0); //'buildable' is unique
		// The bf:report="buildReport" attribute is what marks this document as the build report.
		buildable.setAttributeNS(BUILD_FILE_NAME_SPACE, BUILD_REPORT_TYPE_ATTRIBUTE, BUILD_REPORT_ATTRIBUTE_VALUE);
		
		//now transform the Document back to an input stream
		try {
			TransformerFactory tFactory = TransformerFactory.newInstance();
			// With no stylesheet the transformer copies the document as it is, and the result is
			// kept in memory. Each call re-parses the resource and so returns a new stream.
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
	 * Creates and stores an {@link IContent} container for the array of strings
	 * specified.
	 * 
	 * @param strings
	 *            an array of strings
	 * @return the stored content
	 * @throws TeamRepositoryException
	 * @throws IOException if a file serialization error occurs
	 */
	private IContent createStringArrayContent(String[] strings)
			throws TeamRepositoryException, IOException {
		IContentService contentService = (IContentService) fContrib
				.getService(IContentService.class);
		StringBuffer stringContent = new StringBuffer();
		for (int i = 0; i < strings.length; i++) {
			// A single null or empty entry stops the method and returns null, so nothing is
			// stored. An empty array stores empty text.
			if (strings[i] == null || strings[i].equals("")) {
				return null;
			}
			stringContent.append(strings[i]);
			// The delimiter goes only between values, so {"a","b","c"} becomes "a\nb\nc" with no
			// trailing newline.
			if (i < strings.length - 1) {
				stringContent.append(EXTENDED_DATA_DELIMITER); // convention is
																// to separate
																// values by
																// newline
			}
		}
		return contentService.storeText("text/plain",
				stringContent.toString(), null);
	}

	private void associateRelease(IBuildResult buildResult, Release release) throws TeamRepositoryException {
		IWorkItemServer workItemServer = (IWorkItemServer) fContrib.getService(IWorkItemServer.class);
		// The release is cast to IArtifactIdentifier, so only releases that implement it can be
		// resolved.
		IDeliverable deliverable = (IDeliverable) fContext.resolveArtifact((IArtifactIdentifier) release);
		// The deliverable is edited through a working copy, and its artifact is then pointed at
		// the build result and saved.
		deliverable = (IDeliverable) deliverable.getWorkingCopy();
		deliverable.setArtifact(buildResult);
		workItemServer.saveDeliverable(deliverable, null);
	}
}
