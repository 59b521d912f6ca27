package com.ibm.team.enterprise.build.ant.tasks;

import com.ibm.team.build.client.ITeamBuildClient;
import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.build.extensions.client.BuildCache;
import com.ibm.team.build.extensions.client.IBuildCacheItem;
import com.ibm.team.build.extensions.client.util.BuildResult;
import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.LogString;
import com.ibm.team.build.extensions.common.debug.Mnm;
import com.ibm.team.build.extensions.common.nls.Common;
import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.build.extensions.toolkit.ant.AbstractExtensionsTeamTask;
import com.ibm.team.enterprise.build.ant.internal.utils.BuildReportExtendedContributionCallable;
import com.ibm.team.enterprise.build.ant.internal.utils.BuildReportUtils;
import com.ibm.team.enterprise.build.buildmap.common.model.IBuildMap;
import com.ibm.team.enterprise.build.buildmap.common.model.IBuildMapHandle;
import com.ibm.team.enterprise.build.client.buildmap.IBuildMapClient;
import com.ibm.team.enterprise.build.extensions.client.BuildCacheFactoryEE;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.tools.ant.Project;

/**
 * This task publishes build maps and build map report links to the build result
 *
 */
public class PublishBuildMapTask extends AbstractExtensionsTeamTask {

	/** Build result UUID **/
	private String buildResultUUID;
	/** semicolon separated list of files that couldn't be fully analyzed */
	private String errors;
	/** true if we're publishing buildmaps and their reports */
	private boolean publish;
	/** ExecutorService to handle HTML generation for all build maps **/
	private static ThreadPoolExecutor executor = new ThreadPoolExecutor(5, 5, 90L, TimeUnit.SECONDS,
	        new LinkedBlockingQueue<Runnable>());

	/**
	 * @return the executor
	 */
	public static ThreadPoolExecutor getExecutor() {
		// One pool of five threads is shared by every instance of this task in the JVM. The queue
		// is unbounded, so work is never rejected for lack of room. Because the core size equals
		// the maximum, the 90-second keep-alive does not retire threads.
		return executor;
	}

	public PublishBuildMapTask() {
		super();
	}

	@Override
	protected void doProcess() throws TeamRepositoryException {
		// Prolog
		String mnm = dbg.isOn() ? new Mnm() {
		}.get() : null; //$NON-NLS-1$
		if (dbg.isFlow()) {
			Debug.enter(dbg, simpleName, mnm);
		}

		// Process arguments
		if (!Verification.isNonBlank(buildResultUUID)) {
			// A blank UUID fails here, before any handle is created.
			throw new TeamRepositoryException(Common.COMMON_REQUIRED_BUILDRESULTUUID);
		}

		ITeamRepository repository = getTeamRepository();
		IBuildResultHandle buildResultHandle = (IBuildResultHandle) IBuildResult.ITEM_TYPE.createItemHandle(
		        UUID.valueOf(buildResultUUID), null);

		// load & publish all build maps
		/* IBuildCacheItem<IBuildMap> */final IBuildCacheItem<IBuildMap> cacheItem = BuildCacheFactoryEE
		        .getBuildMap(repository, buildResultHandle);
		// Build maps are saved only when publish is true and the cache holds at least one map.
		if ((cacheItem != null) && (cacheItem.getItemList().size() > 0) && publish) {
			processBuildMaps(repository, buildResultHandle, cacheItem.getItemList(), errors);
		}

		// The build result is set to ERROR when publish is false or errors is non-blank. This
		// happens even after maps not named in errors were published.
		if ((!publish) || Verification.isNonBlank(errors)) {
			// something went wrong - set build result error
			/* IBuildResult */final IBuildResult buildResult = BuildResult.getBuildResult(repository, buildResultHandle,
			        monitor, dbg);
			final IBuildResult workingCopy = (IBuildResult) buildResult.getWorkingCopy();
			workingCopy.setStatus(BuildStatus.ERROR);
			/* ITeamBuildClient */final ITeamBuildClient buildClient = (ITeamBuildClient) repository
			        .getClientLibrary(ITeamBuildClient.class);
			buildClient.save(workingCopy, monitor);
		}

		// Clear build map from cache
		BuildCacheFactoryEE.clearBuildMap(repository,buildResultHandle);

		// Epilog
		if (dbg.isFlow()) {
			Debug.leave(dbg, simpleName, mnm);
		}
	}

	private final void processBuildMaps(ITeamRepository repository, IBuildResultHandle buildResultHandle,
	        List<IBuildMap> buildMaps, final String errors) throws TeamRepositoryException {
		// Prolog
		String mnm = dbg.isOn() ? new Mnm() {
		}.get() : null; //$NON-NLS-1$
		if (dbg.isFlow()) {
			Debug.enter(dbg, simpleName, mnm);
		}

		/* IBuildMapClient */final IBuildMapClient buildMapClient = (IBuildMapClient) repository
		        .getClientLibrary(IBuildMapClient.class);

		/* List<String> */final List<String> errorFiles = (errors == null) ? new ArrayList<String>()
		        : new ArrayList<String>(Arrays.asList(errors.split(";")));

		// Save build map(s) to repository; This returns a [list of] buildmap
		// handle(s) that, in turn, are used to
		// publish build result links
		for (/* IBuildMap */final IBuildMap buildMap : buildMaps) {
			
			// errors is split on ";" and entries are compared exactly, without trimming, to the
			// buildable file's UUID string. For example, "a;b" skips maps whose file UUID is "a"
			// or "b", but "a; b" does not match "b".
			if (errorFiles.contains(buildMap.getBuildableFile().getItemId().getUuidValue())) {
				// ignore - not fully analyzed
				continue;
			}
			
			/* IBuildMapHandle */final IBuildMapHandle bmh = buildMapClient.saveBuildMap(buildMap, monitor);
			/* String */final String publicUriRoot = BuildReportUtils.getPublicUriRoot(getProject());
			/* String */final String buildMapURL = BuildReportUtils.getBuildMapUrl(getProject(), bmh);
			/* String */final String buildMapURI = BuildReportUtils.getBuildMapUri(getProject(), bmh, publicUriRoot);
			/* String */final String langDef = (String) BuildCache.getInstance().get(
			        buildMap.getLanguageDefinitionUUID().getUuidValue() /* plain id */);
			/* String */final String buildFile = (String) BuildCache.getInstance().get(
			        buildMap.getBuildableFile().getItemId().getUuidValue() /* plain id */);
			/* String */final String label = BuildReportUtils.getBuildMapLabel(langDef, buildFile);

			log("buildMapURL = " + buildMapURL, Project.MSG_DEBUG); //$NON-NLS-1$

			// Publish RTC links

			BuildReportUtils.publishBuildMapLinks(getProject(), buildMapURI, label);

			// Analyze build map and extend the build result
			BuildReportUtils.gatherInformationForBuildReport(getProject(), buildMap, buildMapURL);
			// report "created" build map & buildable:
			BuildReportExtendedContributionCallable.incrementProcessedCount(null);

			// Each published map raises the processed count, and then the contribution jobs are
			// checked for scheduling on the shared executor. A failure here aborts the remaining
			// maps.
			try {
				// run processing to see if the report contribution jobs need to be scheduled
				BuildReportExtendedContributionCallable.run(getExecutor(),false);
			} catch (ExecutionException e) {
				throw new TeamRepositoryException(e);
			} catch (InterruptedException e) {
				throw new TeamRepositoryException(e);
			}

		}

		// Epilog
		if (dbg.isFlow()) {
			// The logged list includes maps that were skipped because of errors.
			Debug.leave(dbg, simpleName, mnm, LogString.valueOf(buildMaps));
		}
	}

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
		if (dbg.isFlow()) {
			// When flow debugging is on, each setter logs the value it received.
			Debug.inout(dbg, simpleName, new Mnm() {
			}.get(), LogString.valueOf(buildResultUUID));
		}
	}

	/**
	 * @return the errors
	 */
	public final String getErrors() {
		return errors;
	}

	/**
	 * @param errors
	 *            the errors to set
	 */
	public final void setErrors(String errors) {
		this.errors = errors;
		if (dbg.isFlow()) {
			Debug.inout(dbg, simpleName, new Mnm() {
			}.get(), LogString.valueOf(errors));
		}
	}

	/**
	 * @return the publish
	 */
	public final boolean isPublish() {
		return publish;
	}

	/**
	 * @param publish
	 *            the publish to set
	 */
	public final void setPublish(boolean publish) {
		this.publish = publish;
		if (dbg.isFlow()) {
			Debug.inout(dbg, simpleName, new Mnm() {
			}.get(), LogString.valueOf(publish));
		}
	}

}
