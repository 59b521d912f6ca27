/*
 * Publishes build reports and their links to a build result, and collects build-map data for the
 * report. publishBuildReport uploads the report file, then publishLink publishes a summary
 * contribution with the final processed and failed totals, followed by a plain link. For real
 * builds the summary first waits on BuildReportExtendedContributionCallable, so the totals it
 * reads back from the server include every local count. generateFailedBuildReport writes the
 * failed inputs and their outputs as XML and uploads the file. gatherInformationForBuildReport
 * registers link resources in BuildMapLinkCollection, and publishBuildMapLinks queues build-map
 * links for the background publisher instead of sending them at once.
 */
package com.ibm.team.enterprise.build.ant.internal.utils;

import com.ibm.team.build.client.ClientFactory;
import com.ibm.team.build.client.ITeamBuildClient;
import com.ibm.team.build.common.BuildItemFactory;
import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.build.internal.publishing.ContentPublisher;
import com.ibm.team.build.internal.publishing.LinkPublisher;
import com.ibm.team.enterprise.build.ant.internal.messages.Messages;
import com.ibm.team.enterprise.build.ant.tasks.AbstractEETask;
import com.ibm.team.enterprise.build.ant.tasks.InitTask;
import com.ibm.team.enterprise.build.ant.types.resources.BuildMapLinkCollection;
import com.ibm.team.enterprise.build.ant.types.resources.BuildableResource;
import com.ibm.team.enterprise.build.ant.types.resources.FailedBuildableResourceCollection;
import com.ibm.team.enterprise.build.buildmap.common.model.IBuildMap;
import com.ibm.team.enterprise.build.buildmap.common.model.IBuildMapHandle;
import com.ibm.team.enterprise.build.buildmap.common.model.IInputBuildFile;
import com.ibm.team.enterprise.build.buildmap.common.model.IInputBuildFileHandle;
import com.ibm.team.enterprise.build.buildmap.common.model.IOutputBuildFile;
import com.ibm.team.enterprise.build.buildmap.common.model.IOutputBuildFileHandle;
import com.ibm.team.enterprise.build.buildmap.common.util.FailedOutputsContants;
import com.ibm.team.enterprise.build.buildmap.common.util.OutputXMLUtils;
import com.ibm.team.enterprise.build.common.IBuildConstants;
import com.ibm.team.enterprise.build.common.buildreport.BuildFileXMLModel;
import com.ibm.team.enterprise.build.common.buildreport.BuildMapLinkResource;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.concurrent.ExecutionException;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.eclipse.osgi.util.NLS;

public class BuildReportUtils {

	/**
	 * Label of the plain link that publishLink publishes after the summary.
	 */
	public static final String BUILD_REPORT_XML = "buildReport.xml";

	private static final String UTF_8 = "UTF-8";

	private static final String TEXT_XML = "text/xml";

	// don't allow instantiation
	private BuildReportUtils() {
		// nothing to do
	}

	/**
	 * Publishes the specified build report file as a link to the build result.
	 * 
	 * @param filePath
	 *            the path to the file to publish
	 * @param project
	 *            the Ant project; used to retrieve Ant properties
	 * @param buildResultUUID
	 *            the UUID of the buildResult being published
	 * @param isPreview
	 *            true if this is a preview build (as opposed to an actual
	 *            build)
	 * 
	 * @throws TeamRepositoryException 
	 */
	public static void publishBuildReport(File filePath, Project project,
			String buildResultUUID, boolean isPreview) throws TeamRepositoryException {

		// publish the generated build report
		publishFile(filePath, Messages.BUILD_REPORT, buildResultUUID);

		// server.webapp.url takes precedence and repositoryAddress is the fallback. A root R with
		// no trailing slash gives R/enterprise_buildmap/buildReport/_buildResultUUID= followed by
		// the UUID.
		String publicUriRoot = project.getProperty("server.webapp.url");
		if (publicUriRoot == null || publicUriRoot.length() == 0) {
			publicUriRoot = project.getProperty("repositoryAddress");
		}
		String buildReportURL = getBuildMapURIRoot(publicUriRoot).append(
				"buildReport").append("/_buildResultUUID=").append(
				buildResultUUID).toString();
		publishLink(buildReportURL, BUILD_REPORT_XML, project, buildResultUUID,
				isPreview);
	}

	/**
	 * Uploads the file as an artifact contribution typed text/xml in UTF-8 with status OK;
	 * buildResultUUID must parse as a UUID, and a null result from the publisher becomes a
	 * BuildException.
	 */
	public static void publishFile(File file, String label,
			String buildResultUUID) throws TeamRepositoryException {

		// Get repo connection if you don't have already
		ITeamRepository teamRepository = InitTask.getInstance()
				.getTeamRepository();

		// Get BuildResult
		IBuildResultHandle buildResultHandle = (IBuildResultHandle) IBuildResult.ITEM_TYPE
				.createItemHandle(UUID.valueOf(buildResultUUID), null);

		String contributionStatus = null;
		contributionStatus = BuildStatus.OK.name();

		ContentPublisher filePublisher = new ContentPublisher(
				IBuildResultContribution.ARTIFACT_EXTENDED_CONTRIBUTION_ID,
				file.getAbsolutePath(), label, TEXT_XML, UTF_8);
		IBuildResultContribution contribution = filePublisher.publish(
				buildResultHandle, BuildStatus.valueOf(contributionStatus),
				teamRepository);
		if (contribution == null) {
			throw new BuildException(NLS.bind(Messages.PUBLISH_FAILED,
					filePublisher.getClass().getSimpleName()));
		}
	}

	/**
	 * Order matters: the summary with final totals is published first, then the plain link. Both
	 * use status OK on the same build result.
	 */
	public static void publishLink(String urlString, String label,
			Project project, String buildResultUUID, boolean isPreview) throws TeamRepositoryException {

		// Get repo connection if you don't have already
		ITeamRepository teamRepository = InitTask.getInstance()
				.getTeamRepository();

		// Get BuildResult
		IBuildResultHandle buildResultHandle = (IBuildResultHandle) IBuildResult.ITEM_TYPE
				.createItemHandle(UUID.valueOf(buildResultUUID), null);

		String contributionStatus = null;
		contributionStatus = BuildStatus.OK.name();

		publishBuildReportExtendedContribution(project, urlString,
				teamRepository, buildResultHandle, contributionStatus, isPreview);

		LinkPublisher linkPublisher = new LinkPublisher(urlString,
				BUILD_REPORT_XML);
		// Puts the link under the reports component, separate from the summary contribution.
		linkPublisher.setComponentName(com.ibm.team.enterprise.build.common.Messages.REPORTS_LABEL);		
		IBuildResultContribution contribution = linkPublisher.publish(
				buildResultHandle, BuildStatus.valueOf(contributionStatus),
				teamRepository);
		if (contribution == null) {
			throw new BuildException(
					"LinkPublisher failed (contribution == null)");
		}
	}

	/**
	 * Computes the final processed and failed totals and publishes them as a link contribution
	 * whose label states them. Preview builds count locally, while real builds read back totals
	 * the background publisher wrote.
	 */
	public static void publishBuildReportExtendedContribution(
			Project project, String urlString, ITeamRepository teamRepository,
			IBuildResultHandle buildResultHandle, String contributionStatus,
			boolean isPreviewBuild) throws TeamRepositoryException {
		String numberOfFilesBuilt;
		int index=0;
		int failed=0;
		if (isPreviewBuild) {
			// Preview builds count sources locally; the server is not queried and failed stays 0.
			index = BuildableResource.getNumberOfSourcesProcessed(project);
			numberOfFilesBuilt = NLS
					.bind(
							index == 1 ? Messages.PREVIEW_BUILD_REPORT_LABEL_1
									: Messages.PREVIEW_BUILD_REPORT_LABEL,
							index);
		} else {
			try {
				// wait for contributions to be published (if necessary)
				BuildReportExtendedContributionCallable.init(buildResultHandle.getItemId(), false);
				BuildReportExtendedContributionCallable.run(AbstractEETask.getExecutor(), true).get();
			} catch (InterruptedException e) {
				// An interruption is only logged, and the method goes on to read whatever totals
				// are already stored.
				project.log(
						"Interrupted waiting for BuildReportExtendedContributionThread",
						e, Project.MSG_VERBOSE);
			} catch (ExecutionException e) {
				// Runtime causes such as the callable's BuildException are rethrown unwrapped, so
				// callers see the original exception.
				if (e.getCause() instanceof RuntimeException) { 
					throw (RuntimeException)e.getCause();
				}
				throw new BuildException(e);
			}
			// get the final number of activities processed
			ITeamBuildClient client = ClientFactory
					.getTeamBuildClient(teamRepository);
			// The summaries the callable wrote are read and deleted here, then replaced by one
			// final summary below.
			IBuildResultContribution[] contributions = client
					.getBuildResultContributions(
							buildResultHandle,
							"com.ibm.team.enterprise.build.buildReport",
							null);
			failed=0;
			if (contributions != null && contributions.length > 0) {
				String totalStr = contributions[0]
						.getExtendedContributionProperty(IBuildResultContribution.PROPERTY_NAME_FILE_SIZE);
				if (totalStr != null) {
					index = Integer.parseInt(totalStr);
				}
				totalStr = contributions[0]
						.getExtendedContributionProperty(IBuildConstants.PROPERTY_NAME_FILE_FAILED);
				if (totalStr != null) {
					failed = Integer.parseInt(totalStr);
				}
			
				client.deleteBuildResultContributions(buildResultHandle,
						contributions, null);
			}
			// The label gets the succeeded count, processed minus failed; for example 15 processed
			// and 3 failed bind 12 and 3.
			numberOfFilesBuilt = NLS.bind(
					Messages.BUILD_REPORT_LABEL_RESAULT, index-failed, failed);
		}
		// Copied into final locals because the anonymous subclass below can only capture final
		// variables.
		final int fIndex = index;
		final int fFailed = failed;
		LinkPublisher linkPublisher = new LinkPublisher(
				"com.ibm.team.enterprise.build.buildReport",
				urlString, numberOfFilesBuilt) {
			// Stores the totals under the same property keys the callable reads from the first
			// stored summary, so any later callable run adds to these totals.
			protected void initializeContribution(
					IBuildResultContribution contribution,
					ITeamRepository teamRepository)
					throws TeamRepositoryException {
				super.initializeContribution(contribution, teamRepository);
				// set the final number of activities processed
				contribution
						.setExtendedContributionProperty(
								IBuildResultContribution.PROPERTY_NAME_FILE_SIZE,
								Integer.toString(fIndex));
				contribution
					.setExtendedContributionProperty(
							IBuildConstants.PROPERTY_NAME_FILE_FAILED,
							Integer.toString(fFailed));
			}
		};

		IBuildResultContribution contribution = linkPublisher.publish(
				buildResultHandle, BuildStatus.valueOf(contributionStatus),
				teamRepository);
		if (contribution == null) {
			throw new BuildException(
					"LinkPublisher (build report contribution) failed (contribution == null)");
		}
	}

	/**
	 * Gets the URI root of the build map web application.
	 * 
	 * @param repositoryLocation
	 *            the RTC server
	 * @return the build map URI root
	 */
	private static StringBuffer getBuildMapURIRoot(String repositoryLocation) {
		StringBuffer buildMapURI = new StringBuffer();
		if (repositoryLocation != null) {
			buildMapURI.append(repositoryLocation);
			if (buildMapURI.charAt(buildMapURI.length() - 1) != '/') {
				buildMapURI.append('/');
			}
			buildMapURI.append("enterprise_buildmap");
			buildMapURI.append('/');
		}
		return buildMapURI;
	}

	/**
	 * Writes a report of the buildFiles that failed to build, together with
	 * their outputs, and publishes it to the build result.
	 * 
	 * @param project
	 * @param buildResultUUID
	 * @throws XMLStreamException
	 * @throws FileNotFoundException
	 * @throws TeamRepositoryException
	 */
	public static void generateFailedBuildReport(Project project,
			String buildResultUUID) throws FileNotFoundException,
			XMLStreamException, TeamRepositoryException {

		// Written into the fetch destination directory, and any earlier file of that name is
		// deleted first.
		File failedOutfile = new File(new File(project
				.getProperty("team.enterprise.scm.fetchDestination")),
				"failedBuildReport.xml");

		if (failedOutfile.exists()) {
			failedOutfile.delete();
		}

		XMLOutputFactory outputFactory = XMLOutputFactory.newInstance();
		XMLStreamWriter writer = outputFactory.createXMLStreamWriter(
				new FileOutputStream(failedOutfile), UTF_8);
		writer.writeStartDocument(UTF_8, "1.0");
		writer.writeCharacters("\n");
		// The root element declares the buildfile prefix namespace and an outputs namespace for
		// the output entries.
		writer.writeStartElement(FailedOutputsContants.BUILDFILE_BUILDABLE_ELEMENT);
		writer.writeAttribute(FailedOutputsContants.BUILDFILE_XML_PREFIX,
				FailedOutputsContants.BUILDFILE_NAMESPACE);
		writer.writeAttribute("xmlns:outputs",
				"http://www.ibm.com/team/enterprise/build/buildmap/outputs/1.0/");

		// With no failed inputs the document holds only the empty root element.
		Set<String> fileUUIDs = FailedBuildableResourceCollection.getInstance()
				.getFailedUUIDSet();

		// For each fileUUID get the outputs and write the model.
		for (String fileUUID : fileUUIDs) {
			// The newline and tab characters only indent the XML; each failed input gets one
			// element carrying its UUID and its outputs.
			writer.writeCharacters("\n\t");
			writer.writeStartElement(FailedOutputsContants.BUILDFILE_FILE_ELEMENT);
			writer.writeAttribute(
					FailedOutputsContants.BUILDFILE_FILE_UUID_ATTRIBUTE,
					fileUUID);
			Set<IOutputBuildFile> outputs = FailedBuildableResourceCollection
					.getInstance().getFailedOutput(fileUUID);
			// Loop through all the outputs for the BuildFile
			for (IOutputBuildFile output : outputs) {
				// Write the BuildFile XML
				OutputXMLUtils.generateOutputXML(writer, output);
			}
			writer.writeCharacters("\n\t");
			writer.writeEndElement();
		}

		// finish out the doc
		writer.writeCharacters("\n");
		writer.writeEndElement();
		writer.writeEndDocument();

		// The writer is flushed and closed before the upload, so the published file contains the
		// whole document.
		writer.flush();
		writer.close();

		// publish the generated build report
		publishFile(failedOutfile, Messages.FAILED_BUILD_REPORT, buildResultUUID);
	}

	/**
	 * Same fallback as publishBuildReport: server.webapp.url when set and non-empty, otherwise
	 * repositoryAddress, which may be null.
	 */
	public static String getPublicUriRoot(Project project) {
		String publicUriRoot = project
				.getProperty("server.webapp.url");
		if (publicUriRoot == null || publicUriRoot.length() == 0) {
			publicUriRoot = project
					.getProperty("repositoryAddress");
		}
		return publicUriRoot;
	}

	public static String getBuildMapUrl(Project project, IBuildMapHandle bmh) {
		// Relative form of the build map's state location; getBuildMapUri gives the absolute form
		// based on the public root.
		return Location.stateLocation(bmh, null).toRelativeUri().toString();
	}

	public static String getBuildMapUri(Project project, IBuildMapHandle bmh,
			String publicUriRoot) {
		return Location.stateLocation(bmh, publicUriRoot).toAbsoluteUri()
				.toString();
	}

	public static String getBuildMapLabel(String langDef, String buildableFile) {
		return NLS.bind(Messages.BUILD_MAP_INFO, langDef, buildableFile);
	}

	/**
	 * Output and input handles are cast straight to full items, so buildMap must already hold
	 * fetched items. A single outputs set is built once and shared by every link resource created
	 * here.
	 */
	public static void gatherInformationForBuildReport(Project project,
			IBuildMap buildMap, String buildMapURL)
			throws TeamRepositoryException {

		IItemManager itemManager = InitTask.getInstance().getTeamRepository()
				.itemManager();

		HashSet<BuildFileXMLModel> outputs = new HashSet<BuildFileXMLModel>();
		for (IOutputBuildFileHandle outputHandle : buildMap.getOutputs()) {
			outputs.add(BuildFileUtil
					.getXMLModelFromOutputBuildFile((IOutputBuildFile) outputHandle));
		}

		List<IInputBuildFileHandle> inputs = buildMap.getInputs();
		for (Iterator<IInputBuildFileHandle> it = inputs.iterator(); it
				.hasNext();) {
			IInputBuildFileHandle inputHandle = it.next();
			IInputBuildFile file = (IInputBuildFile) inputHandle;
			// Only SELF inputs produce link resources, and each one fetches its complete component
			// from the server.
			if (file.getType().equals("SELF")) {
				// handle the stream info
				IComponentHandle componentHandle = file.getComponent();

				IComponent component = (IComponent) itemManager
						.fetchCompleteItem(componentHandle,
								IItemManager.DEFAULT, null);
				String componentName = component.getName();
				String scmLocation = file.getSCMLocation();
				String projectName = getProjectName(scmLocation);
				String buildPath = file.getBuildPath();
				String buildFile = file.getBuildFile();

				BuildMapLinkResource linkResource = new BuildMapLinkResource(
						componentName, projectName, scmLocation, buildPath,
						buildFile, buildMapURL, outputs);

				// Resources are registered by component name and project name in the shared
				// collection.
				BuildMapLinkCollection.getInstance().addResource(componentName,
						projectName, linkResource);
			}
		}
	}

	/**
	 * Returns the project name portion of the SCM location
	 * 
	 * @param scmLocation
	 * @return the project name, or the empty string if the scmLocation is
	 *         <code>null</code> or is not of the expected form
	 */
	private static String getProjectName(String scmLocation) {
		// Takes the first path segment; StringTokenizer skips leading slashes, so /Proj/src/a.cbl
		// gives Proj, while null, an empty string or only slashes give an empty string.
		String projectName = "";
		if (scmLocation != null) {
			StringTokenizer tokenizer = new StringTokenizer(scmLocation, "/");
			if (tokenizer.hasMoreTokens()) {
				projectName = tokenizer.nextToken();
			}
		}
		return projectName;
	}

	/**
	 * Queues the specified build map URL to be published as a link to the
	 * build result, unless build map links are suppressed.
	 * 
	 * @param project
	 *            the Ant project; used to retrieve Ant properties
	 * @param buildMapURL
	 *            the build map URL
	 * @param label
	 *            the label of the link
	 */
	public static void publishBuildMapLinks(Project project, String buildMapURL,
			String label) {
		// Links are suppressed when the property is absent or parses as true, ignoring case; false
		// or any other text enables publishing.
		boolean suppressBuildMapLinks = true;
		String suppressBuildMapLinksProperty = project
				.getProperty("team.enterprise.build.suppressBuildMapLinks");
		if(suppressBuildMapLinksProperty==null || Boolean.parseBoolean(suppressBuildMapLinksProperty)==true){ //true or not set
			suppressBuildMapLinks = true;
		}
		else{
			suppressBuildMapLinks = false;
		}
		if (suppressBuildMapLinks) {
			project.log(
					"Publishing build map links to build results is suppressed.",
					Project.MSG_DEBUG);
		} else {
			IBuildResultContribution contribution = BuildItemFactory
					.createBuildResultContribution();
			contribution.setLabel(label);
			contribution.setImpactsPrimaryResult(true);
			contribution.setStatus(BuildStatus.OK);
			contribution.setComponentName(Messages.BUILD_MAPS);
			contribution
					.setExtendedContributionTypeId(IBuildResultContribution.LINK_EXTENDED_CONTRIBUTION_ID);
			contribution
					.setExtendedContributionProperty(
							IBuildResultContribution.PROPERTY_NAME_URL,
							buildMapURL);
			// The link is queued, not sent now; the next BuildReportExtendedContributionCallable
			// call that gets the lock publishes it.
			BuildReportExtendedContributionCallable.queueContribution(contribution);
		}
	}
}
