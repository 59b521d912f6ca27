/*
 * Ant task that finalizes promoted build maps from the promotion info file, then writes and
 * publishes an XML promotion report. It either makes one blocking finalize call under an optional
 * connection timeout override, restored in finally, or starts an asynchronous request and polls
 * its status every five seconds. A non-empty result is parsed for build map labels and slugs. Each
 * one becomes a bf:file entry in the report and, unless suppressed, a link on the build result,
 * sent in batches. getBuildLogWriter opens the report lazily and writes its header, doExecute
 * closes the XML elements, and publish attaches the finished file.
 */
package com.ibm.teamz.build.ant.tasks.zos;

import com.ibm.team.build.common.BuildItemFactory;
import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.build.internal.publishing.ContentPublisher;
import com.ibm.team.build.internal.publishing.LinkPublisher;
import com.ibm.team.enterprise.promotion.client.IPromotionClient;
import com.ibm.team.enterprise.promotion.common.util.PromotionBuildUtil;
import com.ibm.team.enterprise.promotion.common.util.PromotionInfo;
import com.ibm.team.enterprise.promotion.common.util.PromotionInfoUtil;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.teamz.build.ant.internal.messages.Messages;
import com.ibm.teamz.build.ant.internal.utils.ZOS;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.eclipse.osgi.util.NLS;

public class FinalizePromotedBuildMaps extends AbstractRTCzTeamBuildTask {

	/**
	 * The report file, chosen by getBuildLogWriter and handed to publish once the XML is closed.
	 */
	private File fCompletePromotionLog = null;
	/**
	 * Shared by doExecute, writeToPromotionLog and getBuildLogWriter. Null means no report has
	 * been started yet, or the finished report was already closed.
	 */
	private PrintWriter fCompletePromotionLogWriter = null;
	String PROPERTY_PROMOTION_INFO = "team.enterprise.promotionInfo"; //$NON-NLS-N$
	private static final String UTF_8 = "UTF-8"; //$NON-NLS-N$
	/**
	 * When this property is true, the buildLabel property is passed to the report path builder, so
	 * concurrent builds can get separate report files.
	 */
	private static final String BUILD_PROPERTY_ALLOW_CONCURRENT_BUILDS = "team.enterprise.promotion.allowConcurrentBuilds";
	/**
	 * Links are sent in batches of this size, so 100 build maps produce calls of 48, 48 and 4.
	 */
	private static final int LINK_PUBLISHER_BATCH_SIZE = 48;
	/**
	 * Ant attribute. Without it, no build map links are published and the asynchronous request
	 * carries no build result handle.
	 */
	private String buildResultUUID;

	/**
	 * @return the buildResultUUID
	 */
	public final String getBuildResultUUID() {
		return buildResultUUID;
	}

	/**
	 * @param buildResultUUID
	 *            the buildResultUUID to set
	 */
	public final void setBuildResultUUID(String buildResultUUID) {
		this.buildResultUUID = buildResultUUID;
	}

	@Override
	protected void collectAntAttributes(List attributes) {
		// We have no Ant attributes

	}

	@Override
	protected void doExecute() throws Exception {

		String promotionFile = getProject().getProperty(PROPERTY_PROMOTION_INFO);
		File f = new File(promotionFile);
		boolean suppressBuildMapLinks = Boolean.parseBoolean(getProject().getProperty("team.enterprise.promotion.suppressBuildMapLinks"));
		// Links are published only when they are not suppressed and a build result is known.
		boolean shouldPublishBuildMapLinks = !suppressBuildMapLinks && buildResultUUID != null;
		boolean doNotCreateNewThread = Boolean.parseBoolean(getProject().getProperty("team.enterprise.promotion.finalizePromotedBuildMaps.doNotCreateNewThread"));
		// Stays -1 unless an override was applied, so the finally block restores the timeout only
		// in that case.
		int previousConnectionTimeout = -1;

		if (doNotCreateNewThread) {
			int connectionTimeoutOverride = retrieveConnectionTimeoutOverride();
			if (connectionTimeoutOverride > -1) {
				previousConnectionTimeout = getTeamRepository().getConnectionTimeout();
				getTeamRepository().setConnectionTimeout(connectionTimeoutOverride);
			}
		}
		log("Options:", Project.MSG_VERBOSE);
		log("  Suppress publishing build maps=" + suppressBuildMapLinks, Project.MSG_VERBOSE);
		log("  Donot create new thread=" + doNotCreateNewThread, Project.MSG_VERBOSE);
		log("  Repository connection timeout=" + getTeamRepository().getConnectionTimeout(), Project.MSG_VERBOSE);

		try {
			String content = ZOS.fileToString(f, UTF_8);
			IPromotionClient promotionClient = (IPromotionClient) getTeamRepository().getClientLibrary(IPromotionClient.class);
			String result = null;
			if (doNotCreateNewThread) {
				// The blocking path returns the finalize result directly, with no polling.
				result = promotionClient.finalizeTargetBuildMaps2(content, null);
			} else {
				log("Begin finalizeTargetBuildMaps3()", Project.MSG_VERBOSE);

				// Poll every 5 seconds, up to maxDelay seconds
				int maxLoop = parseInt(getProject().getProperty("team.enterprise.promotion.finalizePromotedBuildMaps.maxDelay")) / 5;
				// A maxDelay of 120 gives 24 polls. A missing, non-numeric or under-5 value gives
				// 0 or less and removes the limit.
				if (maxLoop <= 0) {
					maxLoop = Integer.MAX_VALUE; // Loop forever
				}
				int count = 0;
				IBuildResultHandle handle = null;
				// A null or empty UUID sends a null handle with the request.
				if (getBuildResultUUID() != null && !getBuildResultUUID().isEmpty()) {
					handle = (IBuildResultHandle) IBuildResult.ITEM_TYPE.createItemHandle(UUID.valueOf(getBuildResultUUID()), null);
				}

				String requestId = promotionClient.finalizeTargetBuildMaps4(content, handle, null);
				// count is tested before it is incremented, so there are at most maxLoop status
				// calls, and the loop ends when the status call first returns a non-null result.
				while (result == null && count++ < maxLoop) {
					try {
						Thread.sleep(5000);
					} catch (InterruptedException inter) {
						// Do nothing
					}
					result = promotionClient.getFinalizeBuildMapStatus(requestId, false, null);
				}
				log("Finish finalizeTargetBuildMaps3()", Project.MSG_VERBOSE);
			}
			// Called before any entries are written, so the header and opening elements exist even
			// when the result is empty or holds no build maps.
			fCompletePromotionLogWriter = getBuildLogWriter();
			// A null or empty result, such as after the poll limit runs out, skips the entries but
			// still yields a closed report.
			if ((result != null) && !(result.equals(""))) {

				PromotionInfo pi = PromotionInfoUtil.parsePromotionInfo(result);
				// Keys are labels of the form path(name) and values are slugs that are appended to
				// the build map URI root.
				Map<String, String> slugs = pi.getFinalBuildMapLabelsAndSlugs();
				if (slugs != null) {
					// Get the repository address
					String publicUriRoot = getProject().getProperty("server.webapp.url");
					// Falls back to repositoryAddress when server.webapp.url is unset or empty.
					if (publicUriRoot == null || publicUriRoot.length() == 0) {
						publicUriRoot = getProject().getProperty("repositoryAddress");
					}
					// A root ending in /ccm becomes .../ccm/resource/, to which each slug is
					// appended.
					String publishUriRoot = getv60BuildMapURIRoot(publicUriRoot);
					List<IBuildResultContribution> linksToPublish = new ArrayList<IBuildResultContribution>(LINK_PUBLISHER_BATCH_SIZE);
					IBuildResultHandle buildResultHandle = (IBuildResultHandle) IBuildResult.ITEM_TYPE.createItemHandle(UUID.valueOf(buildResultUUID), null);
					for (String label : slugs.keySet()) {
						if (shouldPublishBuildMapLinks) {
							linksToPublish.add(createLinkResultContribution(publishUriRoot + slugs.get(label), label));
						}
						// Each label goes into the report whether or not links are published.
						writeToPromotionLog(label, slugs.get(label));
						// Flushes a full batch, so no single contribution call carries more than
						// LINK_PUBLISHER_BATCH_SIZE links.
						if (linksToPublish.size() >= LINK_PUBLISHER_BATCH_SIZE) {
							getTeamBuildClient().addBuildResultContributions(buildResultHandle, linksToPublish.toArray(new IBuildResultContribution[0]), null);
							linksToPublish.clear();
						}
					}
					// Sends the remaining partial batch, if any.
					if (!linksToPublish.isEmpty()) {
						getTeamBuildClient().addBuildResultContributions(buildResultHandle, linksToPublish.toArray(new IBuildResultContribution[0]), null);
					}
				}
			}
			// Closes the project, component and buildable elements opened in getBuildLogWriter, so
			// the report is complete XML.
			fCompletePromotionLogWriter.println(getParentElementsClose());
			// publish to build server
			if ((fCompletePromotionLogWriter != null) && (fCompletePromotionLog != null) && !fCompletePromotionLogWriter.checkError()) {
				// close file
				fCompletePromotionLogWriter.close();
				// Cleared after closing, so a later getBuildLogWriter call would start a fresh
				// report instead of returning the closed writer.
				fCompletePromotionLogWriter = null;
				// Runs only after the writer is closed and reported no error, so the full content
				// is on disk when it is read.
				publish(fCompletePromotionLog);
			}
		} catch (Exception t) {
			log("An error occurred during FinalizePromotedBuildMaps", t, Project.MSG_ERR);
			// Logs the failure with its stack trace, then rethrows so Ant still sees it.
			throw t;
		} finally {
			if (doNotCreateNewThread && previousConnectionTimeout > -1) {
				// Restore originals
				getTeamRepository().setConnectionTimeout(previousConnectionTimeout);
			}
		}

	}

	/**
	 * Attaches the report to the build result twice: first its content stored in a contribution,
	 * then a link to a URL built from the web root and the build result UUID. If either publisher
	 * returns null, the method throws a BuildException.
	 */
	private void publish(File filePath) throws TeamRepositoryException {

		IBuildResultHandle buildResultHandle = (IBuildResultHandle) IBuildResult.ITEM_TYPE.createItemHandle(UUID.valueOf(buildResultUUID), null);
		ContentPublisher cp = new PromotionContentPublisher(IBuildResultContribution.ARTIFACT_EXTENDED_CONTRIBUTION_ID, filePath.getAbsolutePath(), Messages.PROMOTION_REPORT, "text/xml", UTF_8, "promotionReport.xml"); //$NON-NLS-N$
		IBuildResultContribution contribution = cp.publish(buildResultHandle, BuildStatus.OK, getTeamRepository());
		if (contribution == null) {
			throw new BuildException("ContentPublisher failed (contribution == null)"); // $NON-NLS-N$
		}
		// LINK
		// Get the repository address
		String publicUriRoot = getProject().getProperty("server.webapp.url");
		if (publicUriRoot == null || publicUriRoot.length() == 0) {
			publicUriRoot = getProject().getProperty("repositoryAddress");
		}
		// Build link
		String reportURL = PromotionInfoUtil.getPromotionInfoURIRoot(publicUriRoot) + "promotionReport/_buildResultUUID=" + buildResultUUID; //$NON-NLS-N$
		LinkPublisher lp = new LinkPublisher(reportURL, "promotionReport.xml"); //$NON-NLS-N$
		lp.setComponentName(com.ibm.team.enterprise.build.common.Messages.REPORTS_LABEL);
		contribution = lp.publish(buildResultHandle, BuildStatus.OK, getTeamRepository());
		if (contribution == null) {
			throw new BuildException("LinkPublisher failed (contribution == null)"); // $NON-NLS-N$
		}

	}

	/**
	 * Appends one bf:file element for a build map. A label such as src/cobol(PROG1) gives
	 * buildFile PROG1 and buildPath src/cobol. A label without '(' and ')' makes substring throw,
	 * and the catch turns that into a log message, so the entry is skipped.
	 */
	private void writeToPromotionLog(String label, String buildMapURL) {
		try {
			// write to promotion log

			PrintWriter writer = getBuildLogWriter();
			if (writer == null) {
				log("Could not output to promotion log");
				return;
			}
			// patch in buildfile name
			String buildFileName = label.substring(label.indexOf('(') + 1, label.indexOf(')'));

			// patch in buildfile path
			String buildFilePath = label.substring(0, label.indexOf('('));

			String buildFileSlug = buildMapURL;
			// & must be replaced first, or the & in the later &lt;, &gt;, &quot; and &apos; would
			// be escaped again.
			buildFileSlug = buildFileSlug.replaceAll("&", "&amp;");
			buildFileSlug = buildFileSlug.replaceAll("<", "&lt;");
			buildFileSlug = buildFileSlug.replaceAll(">", "&gt;");
			buildFileSlug = buildFileSlug.replaceAll("\"", "&quot;");
			buildFileSlug = buildFileSlug.replaceAll("'", "&apos;");

			writer.println("<bf:file");
			writer.println("\tbf:buildFile=" + "\"" + buildFileName + "\"");
			writer.println("\tbf:buildPath=" + "\"" + buildFilePath + "\"");
			// Attributes the report has no value for are written empty, so each entry carries the
			// same attribute set.
			writer.println("\tbf:inputType=\"\"\n" + "\tbf:langDefName=\"\"\n" + "\tbf:languageCode=\"\"\n" + "\tbf:objLib=\"\"\n" + "\tbf:reason=\"\"\n"
					+ "\tbf:rebuild=\"\"\n" + "\tbf:srcLib=\"\"\n" + "\tbf:uuid=\"\"");

			writer.println("\tbf:buildMap=\"" + buildFileSlug + "\"");
			writer.println("\tbf:maxRc=\"\"/>");
		} catch (Exception ex) {
			log("An exception occurred while trying to write to promotion log"); // $NON-NLS-N$
		}
	}

	/**
	 * Lazily creates the promotion report writer and writes the report header.
	 */
	private PrintWriter getBuildLogWriter() throws TeamRepositoryException, IOException {
		// Creates the report only once per run, and later calls return the same writer.
		if (fCompletePromotionLogWriter == null) {

			File fPromotionInfoFile = new File(getProject().getProperty(PROPERTY_PROMOTION_INFO));

			// trying to get value to see if this is a concurrent build
			String allowConStr = getProject().getProperty(BUILD_PROPERTY_ALLOW_CONCURRENT_BUILDS);
			// An unset property counts as false, so buildLabel stays null.
			boolean allowCon = (allowConStr == null) ? false : Boolean.valueOf(allowConStr).booleanValue();
			String buildLabel = null;

			if (allowCon) {
				buildLabel = getProject().getProperty("buildLabel");
			}
			// Passes the promotion info file's directory, the build label, the base name
			// promotionReport and the extension .xml to the path builder.
			String promReportFilePath = PromotionBuildUtil.getConcurrentFilePath(fPromotionInfoFile.getParent(), buildLabel, "promotionReport", ".xml", "/");

			fCompletePromotionLog = new File(promReportFilePath);
			// if pre-existing build file, get rid of it
			if (fCompletePromotionLog.exists()) {
				// Removes any report left by an earlier run before the new one is written.
				fCompletePromotionLog.delete();
			}
			// Auto-flush is on, so each println reaches the file as it is written.
			fCompletePromotionLogWriter = new PrintWriter(new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fCompletePromotionLog), UTF_8)), true);
			// add xml and xsl info
			fCompletePromotionLogWriter.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"); // $NON-NLS-N$
			fCompletePromotionLogWriter.println("<?xml-stylesheet type=\"text/xsl\" href=\"promotionReport.xsl\"?>"); // $NON-NLS-N$

			// these get closed at the end of the build
			fCompletePromotionLogWriter.println(getBuildableHeader());
			// Opens the component and project elements that getParentElementsClose ends, so
			// entries from writeToPromotionLog are nested inside them.
			fCompletePromotionLogWriter.println(getParentElementsOpen());
		}
		return fCompletePromotionLogWriter;

	}

	/**
	 * Root element declaring the namespace prefixes used by the report, closed last by
	 * getParentElementsClose.
	 */
	private String getBuildableHeader() {
		return "<bf:buildable\n" + "\txmlns:bf=\"http://www.ibm.com/team/enterprise/build/buildablefiles/1.0/\"\n"
				+ "\txmlns:buildmap=\"http://www.ibm.com/team/enterprise/build/buildmap/1.0/\"\n"
				+ "\txmlns:ds=\"http://www.ibm.com/team/enterprise/build/dependencyset/1.0/\"\n"
				+ "\txmlns:inputs=\"http://www.ibm.com/team/enterprise/build/buildmap/inputs/1.0/\"\n"
				+ "\txmlns:outputs=\"http://www.ibm.com/team/enterprise/build/buildmap/outputs/1.0/\"\n"
				+ "\txmlns:parserOutputs=\"http://www.ibm.com/team/enterprise/build/buildmap/parserOutputs/1.0/\"\n"
				+ "\txmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\"\n" + "\tbf:report=\"buildReport\">"; // $NON-NLS-N$
	}

	private String getParentElementsOpen() {
		return "<bf:component bf:name=\"\">\n" + "<bf:project\n" + "\tbf:name=\"\">"; // $NON-NLS-N$
	}

	private String getParentElementsClose() {
		return "</bf:project>\n" + "</bf:component>\n" + "</bf:buildable>"; // $NON-NLS-N$
	}

	/**
	 * Creates the IBuildResultContribution for a link result.
	 */
	protected IBuildResultContribution createLinkResultContribution(String url, String label) {
		// Builds a link contribution that affects the primary result, has status OK and is grouped
		// under the build maps component, with the label placed into a message template.
		IBuildResultContribution contrib = BuildItemFactory.createBuildResultContribution();
		contrib.setExtendedContributionProperty(IBuildResultContribution.PROPERTY_NAME_URL, url);
		contrib.setLabel(NLS.bind(Messages.BUILD_MAP_INFO_PROMOTION, label));
		contrib.setImpactsPrimaryResult(true);
		contrib.setStatus(BuildStatus.OK);
		contrib.setExtendedContributionTypeId(IBuildResultContribution.LINK_EXTENDED_CONTRIBUTION_ID);
		contrib.setComponentName(Messages.BUILD_MAPS);
		return contrib;
	}

	private int parseInt(String aString) {
		try {
			if (aString == null) {
				return -1;
			} else {
				return Integer.parseInt(aString);
			}
		} catch (NumberFormatException ex) {
			return -1;
		}
	}

	/**
	 * Returns an empty string for null. A non-null location must be non-empty, because its last
	 * character is read.
	 */
	public static String getv60BuildMapURIRoot(String repositoryLocation) {
		StringBuffer buildMapURI = new StringBuffer();
		// if the remote location is not equal to null then append the
		// repository location to the buffer
		if (repositoryLocation != null) {
			buildMapURI.append(repositoryLocation);

			// make sure the buildMapURI as the proper format
			if (buildMapURI.charAt(buildMapURI.length() - 1) != '/') {
				buildMapURI.append('/');
			}

			// append buildMap specific portion of the URI
			buildMapURI.append("resource");
			buildMapURI.append('/');
		}
		return buildMapURI.toString();
	}

	/**
	 * Content publisher that stores the file content directly in the
	 * contribution
	 */

	private class PromotionContentPublisher extends ContentPublisher {
		/**
		 * Stored on the contribution as its file name property.
		 */
		private String fileName = null;

		public PromotionContentPublisher(String typeId, String fileLocation, String label, String contentType, String characterEncoding, String fileName) {
			super(typeId, fileLocation, label, contentType, characterEncoding);
			this.fileName = fileName;
		}

		/**
		 * Fills the contribution before it is saved, using content from getFileContent and the
		 * file name given at construction.
		 */
		@Override
		protected void initializeContribution(IBuildResultContribution contrib, ITeamRepository repo) throws TeamRepositoryException {
			contrib.setExtendedContributionData(getFileContent(repo));
			contrib.setExtendedContributionProperty(IBuildResultContribution.PROPERTY_NAME_FILE_NAME, fileName);
		}
	}
}
