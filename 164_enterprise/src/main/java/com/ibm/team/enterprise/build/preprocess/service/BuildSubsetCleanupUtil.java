package com.ibm.team.enterprise.build.preprocess.service;

import com.ibm.team.build.common.BuildItemFactory;
import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.IBuildRequest;
import com.ibm.team.build.common.model.IBuildRequestHandle;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.build.internal.common.ITeamBuildService;
import com.ibm.team.enterprise.build.common.SubsetCleanupPolicy;
import com.ibm.team.enterprise.build.common.buildreport.BuildReportCache;
import com.ibm.team.enterprise.build.common.buildreport.IBuildReport;
import com.ibm.team.enterprise.build.common.buildreport.IReportBuildFile;
import com.ibm.team.enterprise.buildablesubset.common.IBuildableSubsetServiceAPI;
import com.ibm.team.enterprise.buildablesubset.common.dto.IBuildableFileDesc2;
import com.ibm.team.enterprise.buildablesubset.common.dto.IBuildableSubset2;
import com.ibm.team.enterprise.common.EnterpriseLog;
import com.ibm.team.enterprise.internal.build.preprocess.service.utils.ServerSideBuildReportParser;
import com.ibm.team.enterprise.internal.buildablesubset.service.nls.Messages;
import com.ibm.team.enterprise.systemdefinition.common.ISystemDefinitionService;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.LineDelimiter;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.utils.HashCode;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.IImpersonationService;
import com.ibm.team.repository.service.IRepositoryItemService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import javax.xml.stream.XMLStreamException;

import org.eclipse.osgi.util.NLS;

/**
 * Utility to handle cleanup of a Build Subset based on results of a build.
 *
 */
public class BuildSubsetCleanupUtil {

	/**
	 * Used by writeToBuildLog to record exceptions that it catches and does not rethrow.
	 */
	public static EnterpriseLog logger = new EnterpriseLog(BuildSubsetCleanupUtil.class);

	/**
	 * Default constructor.
	 */
	private BuildSubsetCleanupUtil() {
	}

	/**
	 * Perform the requested cleanup policy, honouring the properties
	 * for disabling cleanup in "Preview Build" or "Personal Build" modes.
	 *
	 * @param subsetName - name of the subset (required)
	 * @param buildDefinitionHandle - build definition (required for non-transitory)
	 * @param policy - cleanup policy to use (required)
	 * @param isTransitory - is subset transitory
	 * @param buildResult - build result (required)
	 * @param buildProperties - map of build properties (required for indicating the build is a non-update preview build)
	 * @param buildableSubsetServiceAPI - service used for cleanup tasks (required)
	 * @param impersonationService - service used for cleanup tasks (required)
	 * @param teamBuildService - service for getting report files (required)
	 * @param systemDefinitionService - service for parsing report (required)
	 * @param contentService - service for getting report files (required)
	 * @param repositoryItemService - service for fetching initiating contributor
	 *
	 * @throws Exception
	 */
	public static void performCleanup(String subsetName, IBuildDefinitionHandle buildDefinitionHandle, SubsetCleanupPolicy policy,
			boolean isTransitory, IBuildResult buildResult, Map<String, String> buildProperties,
			IBuildableSubsetServiceAPI buildableSubsetServiceAPI, IImpersonationService impersonationService,
			ITeamBuildService teamBuildService, ISystemDefinitionService systemDefinitionService, IContentService contentService,
			IRepositoryItemService repositoryItemService) throws Exception {

		if (subsetName == null) {
			throw new IllegalArgumentException(NLS.bind(Messages.BuildableSubsetServiceAPI_ILLEGAL_ARGUMENT, "subsetName"));
		}
		// A null definition is accepted only for transitory subsets, which are looked up and
		// deleted by name alone.
		if (buildDefinitionHandle == null && !isTransitory) {
			throw new IllegalArgumentException(NLS.bind(Messages.BuildableSubsetServiceAPI_ILLEGAL_ARGUMENT, "buildDefinitionHandle"));
		}
		if (policy == null) {
			throw new IllegalArgumentException(NLS.bind(Messages.BuildableSubsetServiceAPI_ILLEGAL_ARGUMENT, "policy"));
		}
		if (buildResult == null) {
			throw new IllegalArgumentException(NLS.bind(Messages.BuildableSubsetServiceAPI_ILLEGAL_ARGUMENT, "buildResult"));
		}
		if (buildProperties == null) {
			throw new IllegalArgumentException(NLS.bind(Messages.BuildableSubsetServiceAPI_ILLEGAL_ARGUMENT, "buildProperties"));
		}
		if (buildableSubsetServiceAPI == null) {
			throw new IllegalArgumentException(NLS.bind(Messages.BuildableSubsetServiceAPI_ILLEGAL_ARGUMENT, "buildableSubsetServiceAPI"));
		}
		if (impersonationService == null) {
			throw new IllegalArgumentException(NLS.bind(Messages.BuildableSubsetServiceAPI_ILLEGAL_ARGUMENT, "impersonationService"));
		}
		if (teamBuildService == null) {
			throw new IllegalArgumentException(NLS.bind(Messages.BuildableSubsetServiceAPI_ILLEGAL_ARGUMENT, "teamBuildService"));
		}
		if (systemDefinitionService == null) {
			throw new IllegalArgumentException(NLS.bind(Messages.BuildableSubsetServiceAPI_ILLEGAL_ARGUMENT, "systemDefinitionService"));
		}
		if (contentService == null) {
			throw new IllegalArgumentException(NLS.bind(Messages.BuildableSubsetServiceAPI_ILLEGAL_ARGUMENT, "contentService"));
		}

		// skip clean up options for "preview build" mode
		if (Boolean.parseBoolean(buildProperties.get("team.enterprise.build.dependency.previewBuild")) &&
				!Boolean.parseBoolean(buildProperties.get("team.enterprise.build.subset.cleanup.allowedInPreview"))) {
			// Boolean.parseBoolean treats a missing property, or any value other than "true", as
			// false. So a preview build skips cleanup unless allowedInPreview is explicitly
			// "true".
			return;
		}

		// skip clean up options for "personal build" mode
		if (buildResult.isPersonalBuild() &&
				!Boolean.parseBoolean(buildProperties.get("team.enterprise.build.subset.cleanup.allowedInPersonal"))) {
			// Like preview mode, personal builds skip cleanup unless allowedInPersonal is exactly
			// "true".
			return;
		}

		// remove policy "Default", this will default to the following:
		// (1) if transitory DELETE subset
		// (2) if non-transitory then do nothing/return
		if (policy == SubsetCleanupPolicy.DEFAULT) {
			// DEFAULT must be resolved before the NO_OP check, so that a non-transitory DEFAULT
			// returns there.
			if (isTransitory) {
				policy = SubsetCleanupPolicy.DELETE;
			} else {
				policy = SubsetCleanupPolicy.NO_OP;
			}
		}

		// NO_OP == do nothing
		if (policy == SubsetCleanupPolicy.NO_OP) {
			return;
		}

		// determine whether build succeeded
		boolean buildSucceeded = !buildResult.getStatus().equals(BuildStatus.ERROR);
		boolean shouldDelete = false;
		boolean shouldRemoveFiles = false;

		// REMOVE_FILES always removes files. DELETE_OR_REMOVE_FILES deletes on success and
		// otherwise removes files. DELETE_ON_SUCCESS deletes on success and otherwise does
		// nothing. DELETE always deletes. Any other policy leaves both flags false.
		switch (policy) {
		case REMOVE_FILES:
			shouldRemoveFiles = true;
			break;
		case DELETE_OR_REMOVE_FILES:
			shouldDelete = buildSucceeded;
			shouldRemoveFiles = true;
			break;
		case DELETE_ON_SUCCESS:
			shouldDelete = buildSucceeded;
			break;
		case DELETE:
			shouldDelete = true;
			break;
		default:
			break;
		}

		// perform
		if (shouldDelete) {
			// Deleting takes precedence, so the two actions never both run for one call.
			deleteSubset(subsetName, buildDefinitionHandle, isTransitory, buildResult,
					buildableSubsetServiceAPI, impersonationService, teamBuildService, contentService, repositoryItemService);
		} else if (shouldRemoveFiles) {
			removeBuiltFiles(subsetName, buildDefinitionHandle, isTransitory, buildResult, buildProperties,
					buildableSubsetServiceAPI, impersonationService, teamBuildService, systemDefinitionService, contentService,
					repositoryItemService);
		}

	}

	/**
	 * Delete this subset.
	 *
	 * @param subsetName
	 * @param buildDefinitionHandle
	 * @param isTransitory
	 * @param buildResult
	 * @param buildableSubsetServiceAPI
	 * @param impersonationService
	 * @param teamBuildService
	 * @param contentService
	 * @param repositoryItemService
	 * @throws Exception
	 */
	private static void deleteSubset(final String subsetName, final IBuildDefinitionHandle buildDefinitionHandle,
			final boolean isTransitory, final IBuildResult buildResult,
			final IBuildableSubsetServiceAPI buildableSubsetServiceAPI,
			IImpersonationService impersonationService, ITeamBuildService teamBuildService, IContentService contentService,
			IRepositoryItemService repositoryItemService)
					throws Exception {

		// The message is logged before the delete runs, so it appears even if the delete then
		// throws.
		writeToBuildLog(NLS.bind(com.ibm.team.enterprise.internal.build.preprocess.service.nls.Messages.BuildSubsetCleanupUtil_SUBSET_DELETE, subsetName),
				buildResult, teamBuildService, contentService, BuildStatus.OK);

		// Uses the initiating contributor of the first build request. An empty request list makes
		// get(0) throw.
		IBuildRequestHandle requestHandle = (IBuildRequestHandle) buildResult.getBuildRequests().get(0);
		IContributorHandle contributor = ((IBuildRequest) repositoryItemService.fetchItem(requestHandle, IRepositoryItemService.COMPLETE)).getInitiatingContributor();

		// The delete runs with the identity of the user who requested the build.
		impersonationService.runAs(contributor, new IImpersonationService.ImpersonationRunnable() {
			@Override
			public void run() throws Exception {
				if (isTransitory) {
					buildableSubsetServiceAPI.deleteTransitoryFileList(subsetName);
				} else {
					buildableSubsetServiceAPI.deleteBuildableSubset(subsetName, buildDefinitionHandle);
				}
			}

		});

	}

	/**
	 * Remove files that were built from this subset.
	 *
	 * @param subsetName
	 * @param buildDefinitionHandle
	 * @param isTransitory
	 * @param buildResult
	 * @param buildProperties
	 * @param buildableSubsetServiceAPI
	 * @param impersonationService
	 * @param teamBuildService
	 * @param systemDefinitionService
	 * @param contentService
	 * @param repositoryItemService
	 * @throws Exception
	 */
	private static void removeBuiltFiles(final String subsetName, final IBuildDefinitionHandle buildDefinitionHandle,
			final boolean isTransitory, final IBuildResult buildResult, Map<String, String> buildProperties,
			final IBuildableSubsetServiceAPI buildableSubsetServiceAPI,
			IImpersonationService impersonationService, ITeamBuildService teamBuildService,
			ISystemDefinitionService systemDefinitionService, IContentService contentService,
			IRepositoryItemService repositoryItemService)
					throws Exception {

		// Stays 0 when there is no report, the report has no successful files, or the subset is
		// missing or empty. The count is still logged below.
		int numberRemoved = 0;
		IBuildableSubset2 subset = null;
		IBuildReport buildReport = getBuildReport(buildResult, buildProperties, teamBuildService, systemDefinitionService,
				contentService);

		// A null report means either nothingToBuild was set or no buildReport.xml was found. In
		// that case nothing is removed.
		if (buildReport != null && !buildReport.getSuccessBuildFiles().isEmpty()) {

			if (isTransitory) {
				subset = buildableSubsetServiceAPI.getTransitoryFileList(subsetName);
			} else {
				subset = buildableSubsetServiceAPI.getBuildableSubset2(subsetName, buildDefinitionHandle, false);
			}

			if (subset != null) {
				if (!subset.getBuildableFileDescs().isEmpty()) {

					// remove files that match the "built" set
					// build report:  IReportBuildFile
					//		getUUID()           - returns UUID for the IFileItem
					// 		getComponentUUID()  - returns UUID for the IComponent
					// subset:   IBuildableFileDesc2
					//		getFileItem()       - returns IFileItemHandle for the file
					//		getComponent().getItemId().getUuidValue()  - UUID for the IComponent

					// loop over "built" files and remove from subset
					builtFileLoop: for (IReportBuildFile builtFile : buildReport.getSuccessBuildFiles()) {
						// Built files lacking a component or file UUID cannot be matched, so they
						// are skipped.
						if (builtFile.getComponentUUID() == null || builtFile.getUUID() == null) {
							continue builtFileLoop;
						}
						// A fresh iterator is created for each built file, so the cost is built
						// files times subset size. Removal goes through the iterator, which avoids
						// ConcurrentModificationException while traversing.
						Iterator<IBuildableFileDesc2> subsetIterator = subset.getBuildableFileDescs().iterator();
						IBuildableFileDesc2 subsetFile;
						while (subsetIterator.hasNext()) {
							subsetFile = subsetIterator.next();
							// Both UUIDs must match. The same file item in a different component
							// stays in the subset.
							if (builtFile.getComponentUUID().equals(subsetFile.getComponent().getItemId().getUuidValue()) &&
									builtFile.getUUID().equals(subsetFile.getFileItem().getItemId().getUuidValue())) {
								subsetIterator.remove();
								numberRemoved++;
								// Only the first matching entry is removed per built file. A
								// duplicate entry for the same file stays.
								continue builtFileLoop;
							}
						}
					}
				}
			} else {
				// subset not found - log warning
				writeToBuildLog(NLS.bind(com.ibm.team.enterprise.internal.build.preprocess.service.nls.Messages.BuildSubsetCleanupUtil_SUBSET_NOT_FOUND, subsetName),
						buildResult, teamBuildService, contentService, BuildStatus.WARNING);
			}

		}

		// log removed file count
		writeToBuildLog(NLS.bind(com.ibm.team.enterprise.internal.build.preprocess.service.nls.Messages.BuildSubsetCleanupUtil_FILES_REMOVED, numberRemoved, subsetName),
				buildResult, teamBuildService, contentService, BuildStatus.OK);

		// if files removed and subset found, save changes to subset
		if (numberRemoved > 0 && subset != null) {

			IBuildRequestHandle requestHandle = (IBuildRequestHandle) buildResult.getBuildRequests().get(0);
			IContributorHandle contributor = ((IBuildRequest) repositoryItemService.fetchItem(requestHandle, IRepositoryItemService.COMPLETE)).getInitiatingContributor();
			// The anonymous runnable can capture only a final local, and subset is reassigned
			// above.
			final IBuildableSubset2 finalSubset = subset;

			// Saves as the initiating contributor, as deleteSubset does.
			impersonationService.runAs(contributor, new IImpersonationService.ImpersonationRunnable() {
				@Override
				public void run() throws Exception {
					if (isTransitory) {
						buildableSubsetServiceAPI.saveTransitoryFileList(finalSubset, subsetName);
					} else {
						buildableSubsetServiceAPI.modifyBuildableSubset(finalSubset, subsetName, buildDefinitionHandle);
					}
				}
			});

		}

	}

	/**
	 * Get build report object.
	 *
	 * @param buildResult
	 * @param buildProperties
	 * @param teamBuildService
	 * @param systemDefinitionService
	 * @param contentService
	 * @return IBuildReport object
	 * @throws TeamRepositoryException
	 */
	public static IBuildReport getBuildReport(IBuildResult buildResult,
			Map<String, String> buildProperties,
			ITeamBuildService teamBuildService,
			ISystemDefinitionService systemDefinitionService,
			IContentService contentService)
					throws TeamRepositoryException {

		// When nothingToBuild is "true", null is returned without logging a warning.
		if (!Boolean.parseBoolean(buildProperties.get("team.enterprise.build.dependency.nothingToBuild"))) {

			// parse build reports into BuildReportCache
			BuildReportCache cache = parseBuildReport(buildResult, teamBuildService, systemDefinitionService, contentService);

			// A null cache means no buildReport.xml contribution was found. This is logged as a
			// warning and null is returned.
			if (cache != null) {

				return cache.createBuildReport();

			} else {

				// log - build report not found
				writeToBuildLog(com.ibm.team.enterprise.internal.build.preprocess.service.nls.Messages.BuildSubsetCleanupUtil_REPORT_NOT_FOUND, buildResult, teamBuildService,
						contentService, BuildStatus.WARNING);

			}

		}

		return null;

	}

	/**
	 * Parse the build report and the optional failed build report.
	 *
	 * @param buildResult
	 * @param teamBuildService
	 * @param systemDefinitionService
	 * @param contentService
	 * @return the cache of files populated by the data in the build report
	 * @throws TeamRepositoryException
	 */
	private static BuildReportCache parseBuildReport(IBuildResult buildResult,
			ITeamBuildService teamBuildService,
			ISystemDefinitionService systemDefinitionService,
			IContentService contentService)
					throws TeamRepositoryException {

		IBuildResultContribution[] contributions = teamBuildService.getBuildResultContributions(buildResult,
				new String[] { IBuildResultContribution.ARTIFACT_EXTENDED_CONTRIBUTION_ID });

		if (contributions != null && contributions.length > 0) {

			IContent buildReportContent = null;
			IContent failedBuildReportContent = null;
			for (IBuildResultContribution contribution : contributions) {
				String fileName = contribution.getExtendedContributionProperty(IBuildResultContribution.PROPERTY_NAME_FILE_NAME);
				// If several contributions carry the same file name, the later one replaces the
				// earlier one, until both reports have been found.
				if ("buildReport.xml".equals(fileName)) {
					buildReportContent = contribution.getExtendedContributionData();
				} else if ("failedBuildReport.xml".equals(fileName)) {
					failedBuildReportContent = contribution.getExtendedContributionData();
				}
				if (buildReportContent != null && failedBuildReportContent != null) {
					// we found them both
					break;
				}
			}

			// A failedBuildReport.xml on its own is not enough. Without the main report this
			// method returns null.
			if (buildReportContent != null) {

				// retrieve the build report - the main report
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// The whole report is buffered in memory before parsing.
				contentService.retrieveContent(buildReportContent, baos);
				ByteArrayInputStream buildReportInputStream = new ByteArrayInputStream(baos.toByteArray());

				// retrieve the optional failed build report
				ByteArrayInputStream failedBuildReportInputStream = null;
				if (failedBuildReportContent != null) {
					baos = new ByteArrayOutputStream();
					contentService.retrieveContent(failedBuildReportContent, baos);
					failedBuildReportInputStream = new ByteArrayInputStream(baos.toByteArray());
				}

				BuildReportCache cache = new BuildReportCache();
				ServerSideBuildReportParser parser = new ServerSideBuildReportParser(systemDefinitionService, false, null, false, true);
				try {
					// The parser's checked exceptions are wrapped so this method only throws
					// TeamRepositoryException.
					parser.parseXMLFromInputStream(buildReportInputStream, cache, true, failedBuildReportInputStream);
				} catch (CloneNotSupportedException e) {
					throw new TeamRepositoryException(e);
				} catch (XMLStreamException e) {
					throw new TeamRepositoryException(e);
				}

				return cache;

			}

		}

		return null;
	}

	/**
	 * helper to append to build log.
	 *
	 * @param message
	 * @param buildResult
	 * @param teamBuildService
	 * @param contentService
	 * @param status
	 */
	private static void writeToBuildLog(String message, IBuildResultHandle buildResult,
			ITeamBuildService teamBuildService, IContentService contentService, BuildStatus status) {
		// Every failure is caught and logged, so writing to the log never aborts a cleanup step.
		// If no contribution has the matching label, the message is silently dropped.
		try {

			IBuildResultContribution[] contributions = teamBuildService.getBuildResultContributions(buildResult,
					new String[] { IBuildResultContribution.LOG_EXTENDED_CONTRIBUTION_ID });

			if (contributions != null && contributions.length > 0) {

				for (IBuildResultContribution contribution : contributions) {

					String buildLog = "Build Agent Service Log";
					// The label must match exactly. A contribution with a null label throws here,
					// and the catch below absorbs it.
					if (contribution != null && contribution.getLabel().equals(buildLog)) {

						// retrieve { contents, encoding } from old contribution and add message to contents
						IContent content = contribution.getExtendedContributionData();

						// retrieve contribution contents into a byte array output stream
						ByteArrayOutputStream baos = new ByteArrayOutputStream(1024 * 8); // 8k
						contentService.retrieveContent(content, baos);

						// Create a string buffer using the old contents adding the new line of text
						String encoding = content.getCharacterEncoding();
						// Falls back to UTF-8 when the stored content records no encoding.
						if (encoding == null) {
							encoding = "UTF-8";
						}
						String contents = baos.toString(encoding);
						// Capacity is the old text, plus the message, plus one newline. For
						// example, a 100-character log and a 20-character message give 121.
						StringBuilder buf = new StringBuilder((contents.length() + message.length()) + 1);
						buf.append(contents);
						buf.append('\n');
						buf.append(message);

						// create new contribution
						IBuildResultContribution newContribution = BuildItemFactory.createBuildResultContribution();
						// Copies the old contribution's fields so the replacement stands in for it
						// with only the text and status changed.
						newContribution.setExtendedContributionTypeId(contribution.getExtendedContributionTypeId());
						newContribution.setLabel(contribution.getLabel());
						newContribution.setComponentName(contribution.getComponentName());
						newContribution.setTimeTaken(contribution.getTimeTaken());

						// set most severe status
						if (contribution.getStatus().isMoreSevere(status)) {
							status = contribution.getStatus();
						}

						newContribution.setStatus(status);
						newContribution.setExtendedContributionProperty(IBuildResultContribution.PROPERTY_NAME_FILE_NAME,
								contribution.getExtendedContributionProperty(IBuildResultContribution.PROPERTY_NAME_FILE_NAME));
						newContribution.setExtendedContributionProperty(IBuildResultContribution.PROPERTY_NAME_FILE_PATH,
								contribution.getExtendedContributionProperty(IBuildResultContribution.PROPERTY_NAME_FILE_PATH));
						// The text is re-stored as UTF-8 whatever its original encoding was.
						newContribution.setExtendedContributionData(storeTextContent(buf, contentService));
						newContribution.setImpactsPrimaryResult(contribution.isImpactsPrimaryResult());

						// save new contribution and delete old one
						teamBuildService.addBuildResultContributions(buildResult, new IBuildResultContribution[] { newContribution },
								IBuildResult.PROPERTIES_COMPLETE);
						teamBuildService.deleteBuildResultContributions(buildResult, new IBuildResultContribution[] { contribution });
						// Only the first contribution with this label is updated.
						return;

					}

				}

			}

		} catch (Exception ex) {
			// if writing to the build log causes an exception, we log the error and continue
			logger.error(ex);
		}
	}

	/**
	 * Store the contents of a string buffer as an IContent.
	 *
	 * @param text text to be stored
	 * @param contentService service to store report
	 * @return the stored report
	 * @throws IOException
	 * @throws TeamRepositoryException
	 */
	private static IContent storeTextContent(StringBuilder text, IContentService contentService)
			throws IOException, TeamRepositoryException {

		// The text is encoded once, so the hash, the stream and the length all come from the same
		// bytes.
		byte[] data_bytes = text.toString().getBytes("UTF-8");
		ByteArrayInputStream stream = new ByteArrayInputStream(data_bytes);
		HashCode contentHashCode = HashCode.createHashCode(stream);
		// Hashing consumed the stream. Resetting rewinds it to the start, because no mark was set.
		stream.reset();
		// The length is given in bytes, not characters. Multi-byte UTF-8 text makes these differ.
		IContent content = contentService.storeContent3("text/plain", "UTF-8", LineDelimiter.LINE_DELIMITER_NONE, stream, data_bytes.length, null, contentHashCode);
		return content;

	}

}
