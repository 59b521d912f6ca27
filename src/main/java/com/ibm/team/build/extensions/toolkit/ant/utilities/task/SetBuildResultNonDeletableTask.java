package com.ibm.team.build.extensions.toolkit.ant.utilities.task;

import com.ibm.team.build.client.ITeamBuildClient;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.build.common.model.query.IBaseBuildResultQueryModel;
import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.MethodName;
import com.ibm.team.build.extensions.common.nls.Common;
import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.build.extensions.toolkit.ant.AbstractExtensionsTeamTask;
import com.ibm.team.build.extensions.toolkit.ant.DebuggerAnt;
import com.ibm.team.build.extensions.toolkit.ant.IDebugAnt;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IFetchResult;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.util.NLS;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Utility Task: Set non-deletable on build results provided by build definition id, or by build result uuid.
 * <h3>Note</h3>
 * <hr />
 * <ul>
 * <li>Attribute "buildId", or "buildResultUUID" must be provided (not both)</li>
 * <li>Attribute "buildId", if provided, is a build definition id; all of its build results are updated</li>
 * <li>Attribute "buildResultUUID", if provided, is a build result universally unique identifier (UUID)</li>
 * </ul>
 */
public class SetBuildResultNonDeletableTask extends AbstractExtensionsTeamTask implements IDebugAnt {

	/**
	 * {@linkplain ITeamBuildClient} library
	 */
	private ITeamBuildClient buildClient;
	/**
	 * Repository to be used by this Ant Task
	 */
	private ITeamRepository repo;
	/**
	 * Progress Monitor for any client operations used in this Ant Task
	 */
	private NullProgressMonitor monitor;

	/** Debugging for ant task */
	private DebuggerAnt dbg;
	/** Simple name of task */
	private String simpleName;

	// Parameters list
	/**
	 * Build definition identifier of build results to update.
	 */
	private String buildId;
	/**
	 * The build result to update.
	 */
	private String buildResultUUID;

	/**
	 * Process the attributes as specified by the caller of the Ant Task
	 */
	@Override
	protected void doProcess() throws TeamRepositoryException {
		if (dbg.isFlow()) {
			Debug.enter(dbg, simpleName);
		}

		/* Validate parameter initialization */
		if (buildId == null) {
			// With no buildId the task works on a single result, so the UUID must be present and
			// not blank.
			if (!Verification.isNonBlank(buildResultUUID)) {
				throw new TeamRepositoryException(Common.COMMON_REQUIRED_BUILDRESULTUUID);
			}
		} else {
			// Any non-null UUID is rejected here, even a blank one. This runs before the blank
			// check on buildId, so supplying both attributes reports the conflict first.
			if (buildResultUUID != null) {
				throw new TeamRepositoryException(NLS.bind(Common.COMMON_NOTALLOWED_BOTH_ATTRIBUTE,
						Common.COMMON_ATTRIBUTE_BUILDID, Common.COMMON_ATTRIBUTE_PROCESSAREANAME));
			}
			if (!Verification.isNonBlank(buildId)) {
				throw new TeamRepositoryException(Common.COMMON_REQUIRED_BUILDID);
			}
		}

		/* Create team repository */
		repo = getTeamRepository();
		// This must be set before fetchListResult, which reads this field for the definition
		// lookup and the query, and before the saves below.
		buildClient = (ITeamBuildClient) repo.getClientLibrary(ITeamBuildClient.class);

		/* Fetch build result from uuid, or buildId */
		List<IBuildResultHandle> buildResultHandleList = new ArrayList<IBuildResultHandle>();
		// This is the same null test as the validation above, so handles come from exactly one
		// source.
		if (buildId == null) {
			buildResultHandleList.add(fetchUuidResult(buildResultUUID));
		} else {
			buildResultHandleList.addAll(fetchListResult(buildId));
		}

		/* Fetch and ensure actual results are found */
		IFetchResult fetchResult = repo.itemManager().fetchCompleteItemsPermissionAware(buildResultHandleList,
				1, monitor);

		/* Ensure we have access */
		if (fetchResult.hasPermissionDeniedItems()) {
			// This check and the next both run before the loop, so a denied or missing item aborts
			// the whole task with nothing saved.
			throw new TeamRepositoryException(NLS.bind(Common.COMMON_PERMISSION_BUILDRESULTUUID, buildResultUUID));
		}

		/* Ensure we found an item */
		if (fetchResult.hasNotFoundItems()) {
			// In the UUID path, a well-formed UUID that names no item ends here, because
			// fetchUuidResult builds the handle without asking the server.
			throw new TeamRepositoryException(NLS.bind(Common.COMMON_NOTFOUND_BUILDRESULTUUID, buildResultUUID));
		}

		/*
		 * Mark the Build Result as Non-Deletable
		 */
		for (Object fetchObject : fetchResult.getRetrievedItems()) {
			// Only build results are updated; any other retrieved item is skipped without a log
			// line.
			if (fetchObject instanceof IBuildResult) {
				IBuildResult result = (IBuildResult) fetchObject;
				// Changes go through a working copy and each result is saved on its own, so if a
				// later save throws, the earlier results already stay protected from deletion.
				IBuildResult workingCopy = (IBuildResult) result.getWorkingCopy();
				workingCopy.setDeleteAllowed(false);
				buildClient.save(workingCopy, monitor);
				// Report
				log(NLS.bind(Common.COMMON_STATUS_PROCESSED_BUILDRESULT, result.getLabel()));
			}
		}

		if (dbg.isFlow()) {
			Debug.leave(dbg, simpleName);
		}
	}

	/**
	 * Fetch the build result handles of the specified build definition identifier.
	 *
	 * @param buildId
	 *            of build definition whose build results to fetch.
	 * @return List<IBuildResultHandle> of build result item handles.
	 * @throws TeamRepositoryException
	 */
	protected List<IBuildResultHandle> fetchListResult(String buildId) throws TeamRepositoryException {
		final String methodName = new MethodName() {
		}.getName();
		if (dbg.isFlow()) {
			Debug.enter(dbg, simpleName, methodName);
		}
		
		/* Fetch build definition for this build id */
		IBuildDefinition buildDefinition = buildClient.getBuildDefinition(buildId, monitor);
		
		/* Ensure build definition exists */
		if (buildDefinition == null) {
			// Fail before building the query when the id matches no definition.
			throw new TeamRepositoryException(NLS.bind(Common.COMMON_NOTFOUND_BUILDID, buildId));
		}
		
		/* Define query */
		IBaseBuildResultQueryModel.IBuildResultQueryModel model = IBaseBuildResultQueryModel.IBuildResultQueryModel.ROOT;
		IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(model);
		// The handle placeholder is bound to the definition handle passed in the parameters array.
		query.filter(model.buildDefinition()._eq(query.newItemHandleArg()));
		// Newest first, so when the page below is full it holds the most recent runs.
		query.orderByDsc(model.buildStartTime());

		/* Query build results of this build definition, newest first */
		Object[] parameters = {buildDefinition.getItemHandle()};
		// Only this first page is used, so at most 512 handles are returned. For example, a
		// definition with 600 results has only its 512 newest marked non-deletable.
		IItemQueryPage result = buildClient.queryItems(query, parameters, 512, monitor);
		
		if (dbg.isFlow()) {
			Debug.leave(dbg, simpleName, methodName, Integer.toString(result.getItemHandles().size()));
		}

		/* Return the item build result handle list */
		return result.getItemHandles();
	}

	/**
	 * Fetch build result handle from specified uuid build result identifier.
	 *
	 * @param buildResultUUID of build result to fetch.
	 * @return IBuildResultHandle of uuid build result item handle.
	 * @throws TeamRepositoryException
	 */
	protected IBuildResultHandle fetchUuidResult(String buildResultUUID) throws TeamRepositoryException {
		// Perform simple debugging (if applicable)
		final String methodName = new MethodName() {
		}.getName();
		if (dbg.isFlow()) {
			Debug.enter(dbg, simpleName, methodName);
		}

		/* Create uuid and handle for build result */
		final UUID uuid = UUID.valueOf(buildResultUUID);
		// The handle is made locally with a null state id, and the server is not consulted until
		// doProcess fetches it.
		final IBuildResultHandle buildResultHandle = (IBuildResultHandle) IBuildResult.ITEM_TYPE.createItemHandle(uuid,
				null);

		if (dbg.isFlow()) {
			Debug.leave(dbg, simpleName, methodName, buildResultHandle.toString());
		}

		/* Return the build result handle */
		return buildResultHandle;
	}

	/**
	 * @return the buildId
	 */
	protected final String getBuildId() {
		return buildId;
	}

	/**
	 * @param buildId
	 *            the buildId to set
	 */
	public final void setBuildId(String buildId) {
		/* Set task parameter from caller build */
		this.buildId = buildId;

		// An attribute left out of the build file never reaches its setter, so the field stays
		// null. doProcess uses that null to choose between the two modes.
		if (dbg.isFlow()) {
			Debug.inout(dbg, simpleName, new MethodName() {
			}.getName(), this.buildId);
		}
	}

	/**
	 * @return the buildResultUUID
	 */
	protected final String getBuildResultUUID() {
		return buildResultUUID;
	}

	/**
	 * @param buildResultUUID
	 *            the buildResultUUID to set
	 */
	public final void setBuildResultUUID(String buildResultUUID) {
		/* Set task parameter from caller build */
		this.buildResultUUID = buildResultUUID;

		// If this attribute is absent the field stays null, and doProcess then requires buildId
		// instead.
		if (dbg.isFlow()) {
			Debug.inout(dbg, simpleName, new MethodName() {
			}.getName(), this.buildResultUUID);
		}
	}
}
