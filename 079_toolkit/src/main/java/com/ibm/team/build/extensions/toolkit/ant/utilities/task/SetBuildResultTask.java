/*
 * Ant task that changes attributes of one or more build results in a team repository. Ant supplies
 * either buildId or buildResultUUID through the setters, and supplies nested rules through add.
 * doProcess validates all of them and then resolves handles: a single handle from the UUID, or
 * every result of a build definition from a query ordered newest first. It fetches the full items
 * with permission checks, applies every rule to a working copy of each result, and saves each one.
 * The repo and buildClient fields are set in doProcess and must be in place before fetchListResult
 * runs.
 */
package com.ibm.team.build.extensions.toolkit.ant.utilities.task;

import com.ibm.team.build.client.ITeamBuildClient;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.build.common.model.query.IBaseBuildResultQueryModel;
import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.Mnm;
import com.ibm.team.build.extensions.common.nls.Common;
import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.build.extensions.toolkit.ant.AbstractExtensionsTeamTask;
import com.ibm.team.build.extensions.toolkit.ant.IDebugAnt;
import com.ibm.team.build.extensions.toolkit.ant.utilities.type.SetBuildResultType;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IFetchResult;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.util.NLS;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;

public class SetBuildResultTask extends AbstractExtensionsTeamTask implements IDebugAnt {
	/**
	 * Nested rules in the order Ant added them. Each rule is applied to every fetched result in
	 * this order, so a later rule on the same attribute overwrites an earlier one.
	 */
	private final List<SetBuildResultType>			setBuildResultRuleList	= new ArrayList<SetBuildResultType>();

	private ITeamBuildClient						buildClient;
	private String									buildId;
	private String									buildResultUUID;
	private NullProgressMonitor						monitor;
	private ITeamRepository							repo;

	/**
	 * The attributes a rule can set. doProcess switches on these constants to choose the setter to
	 * call on the working copy.
	 */
	public enum BuildResultAttribute {
		buildResultBuildId,
		buildResultDeleteAllowed,
		buildResultIgnoreWarnings,
		buildResultLabel,
		buildResultPersonalBuild,
		buildResultStatus,
		buildResultTags
	};

	/**
	 * Short lowercase names made by removing the buildResult prefix, so buildResultDeleteAllowed
	 * becomes deleteallowed and buildResultBuildId becomes buildid. They keep the enum's
	 * declaration order.
	 */
	public static List<String>						BuildResultAttributeSearch		= new ArrayList<String>() {
																						private static final long	serialVersionUID	= 1L;

																						{
																							BuildResultAttribute[] buildResultAttribute = BuildResultAttribute
																								.values();
																							for (int i = 0; i < buildResultAttribute.length; i++) {
																								add(buildResultAttribute[i].name().replace("buildResult", "").toLowerCase());
																							}
																						}

																					};

	/**
	 * Full constant names in declaration order. Both lists iterate values(), so index i here and
	 * in BuildResultAttributeSearch refers to the same constant.
	 */
	public static List<String>						BuildResultAttributeString		= new ArrayList<String>() {
																						private static final long	serialVersionUID	= 1L;

																						{
																							BuildResultAttribute[] buildResultAttribute = BuildResultAttribute
																								.values();
																							for (int i = 0; i < buildResultAttribute.length; i++) {
																								add(buildResultAttribute[i].name());
																							}
																						}

																					};

	@Override
	protected void doProcess() throws TeamRepositoryException {
		String mnm = (dbg.isOn()) ? new Mnm() {
		}.get() : null;
		if (dbg.isFlow()) {
			Debug.enter(dbg, new String[] { cls, mnm });
		}
		//
		// Verify required attributes
		//
		if (buildId == null) {
			if (!Verification.isNonBlank(buildResultUUID)) {
				throw new TeamRepositoryException(Common.COMMON_REQUIRED_BUILDRESULTUUID);
			}
		} else {
			if (buildResultUUID != null) {
				throw new TeamRepositoryException(
						NLS.bind(Common.COMMON_NOTALLOWED_BOTH_ATTRIBUTE, Common.COMMON_ATTRIBUTE_BUILDID,
								new Object[] { Common.COMMON_ATTRIBUTE_PROCESSAREANAME }));
			}

			if (!Verification.isNonBlank(buildId)) {
				throw new TeamRepositoryException(Common.COMMON_REQUIRED_BUILDID);
			}
		}
		// At least one nested rule is required, and every rule is validated before the repository
		// is contacted, so a bad rule fails before anything is saved.
		if (setBuildResultRuleList.size() == 0) {
			throw new TeamRepositoryException(Common.COMMON_REQUIRED_BUILDRESULT_ELEMENT);
		}
		for (SetBuildResultType setBuildResultRule : setBuildResultRuleList) {
			setBuildResultRule.validate();
		}
		// These must be set before the fetch helpers run, because fetchListResult reads
		// buildClient.
		this.repo = getTeamRepository();
		this.buildClient = (ITeamBuildClient) this.repo.getClientLibrary(ITeamBuildClient.class);

		//
		// Fetch the data based on the attributes passed.
		//
		List<IBuildResultHandle> buildResultHandleList = new ArrayList<IBuildResultHandle>();
		// A UUID yields exactly one handle, while a buildId yields every result of that
		// definition, and that list can be empty.
		if (buildId == null) {
			buildResultHandleList.add(this.fetchUuidResult(buildResultUUID));
		} else {
			buildResultHandleList.addAll(this.fetchListResult(buildId));
		}

		//
		// Verify fetch result data
		//
		IFetchResult fetchResult = this.repo.itemManager().fetchCompleteItemsPermissionAware(buildResultHandleList, 1,
				this.monitor);
		// A denied or missing item aborts the whole run here, before any result has been saved.
		if (fetchResult.hasPermissionDeniedItems()) {
			throw new TeamRepositoryException(NLS.bind(Common.COMMON_PERMISSION_BUILDRESULTUUID, this.buildResultUUID));
		}
		if (fetchResult.hasNotFoundItems()) {
			throw new TeamRepositoryException(NLS.bind(Common.COMMON_NOTFOUND_BUILDRESULTUUID, this.buildResultUUID));
		}
		//
		// Update the build results
		//
		Iterator iterator = fetchResult.getRetrievedItems().iterator();
		while (iterator.hasNext()) {
			Object fetchObject = iterator.next();
			// Only IBuildResult items are updated. Each gets its own working copy, receives every
			// rule in list order, and is saved once.
			if (fetchObject instanceof IBuildResult) {
				IBuildResult buildResult = (IBuildResult) fetchObject;
				IBuildResult workingCopy = (IBuildResult) buildResult.getWorkingCopy();
				for (SetBuildResultType setBuildResultRule : this.setBuildResultRuleList) {
					switch (setBuildResultRule.getBuildResultAttribute()) {
						case buildResultBuildId:
							// The rule's value is a build definition id, and the result is moved
							// to that definition's handle. An unknown id stops the task at this
							// point.
							IBuildDefinition buildDefinition = this.buildClient.getBuildDefinition(setBuildResultRule.getValue(), this.monitor);
							if (buildDefinition == null) {
								throw new TeamRepositoryException(NLS.bind(Common.COMMON_NOTFOUND_BUILDID, setBuildResultRule.getValue()));
							}
							workingCopy.setBuildDefinition((IBuildDefinitionHandle) buildDefinition.getItemHandle());
							break;
						case buildResultDeleteAllowed:
							workingCopy.setDeleteAllowed(setBuildResultRule.getDeleteAllowed());
							break;
						case buildResultIgnoreWarnings:
							workingCopy.setIgnoreWarnings(setBuildResultRule.getIgnoreWarnings());
							break;
						case buildResultLabel:
							workingCopy.setLabel(setBuildResultRule.getValue());
							break;
						case buildResultPersonalBuild:
							workingCopy.setPersonalBuild(setBuildResultRule.getPersonalBuild());
							break;
						case buildResultStatus:
							workingCopy.setStatus(setBuildResultRule.getBuildStatus());
							break;
						case buildResultTags:
							workingCopy.setTags(setBuildResultRule.getValue());
							break;
						// Reached only if a rule carries an attribute that none of the cases above
						// handles.
						default:
							throw new TeamRepositoryException(NLS.bind(Common.COMMON_NOTFOUND_BUILDRESULT_ATTRIBUTE, setBuildResultRule.getName()));
					}
				}
				// Each result is saved as soon as its rules are applied, so an exception on a
				// later result leaves the earlier results already updated.
				this.buildClient.save(workingCopy, this.monitor);
				//
				// Notify caller
				//
				log(NLS.bind(Common.COMMON_STATUS_PROCESSED_BUILDRESULT, buildResult.getLabel()));
			}

		}
		if (dbg.isFlow()) {
			Debug.leave(dbg, new String[] { cls, mnm });
		}
	}

	/**
	 * Looks up the build definition by id and throws if there is none. It then queries build
	 * results whose definition equals that definition's handle, passed as the value for
	 * newItemHandleArg, sorted by start time descending. It returns the handles from the page that
	 * queryItems gives back.
	 */
	@SuppressWarnings("unchecked")
	protected List<IBuildResultHandle> fetchListResult(String buildId) throws TeamRepositoryException {
		String mnm = (dbg.isOn()) ? new Mnm() {
		}.get() : null;
		if (dbg.isFlow()) {
			Debug.enter(dbg, new String[] { cls, mnm });
		}
		//
		// Find buildDefinition
		//
		IBuildDefinition buildDefinition = this.buildClient.getBuildDefinition(buildId, this.monitor);
		if (buildDefinition == null) {
			throw new TeamRepositoryException(NLS.bind(Common.COMMON_NOTFOUND_BUILDID, buildId));
		}
		IBaseBuildResultQueryModel.IBuildResultQueryModel buildResultQueryModel = IBaseBuildResultQueryModel.IBuildResultQueryModel.ROOT;
		IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(buildResultQueryModel);
		query.filter(buildResultQueryModel.buildDefinition()._eq(query.newItemHandleArg()));
		query.orderByDsc(buildResultQueryModel.buildStartTime());
		Object[] parameters = new Object[] { buildDefinition.getItemHandle() };
		int options = 512;
		IItemQueryPage queryPage = buildClient.queryItems(query, parameters, options, monitor);
		if (dbg.isFlow()) {
			Debug.leave(dbg, new String[] { cls, mnm, Integer.toString(queryPage.getItemHandles().size()) });
		}
		return queryPage.getItemHandles();
	}

	/**
	 * Builds a handle from the UUID text without reading the item, so whether the result exists or
	 * is readable is learned only at the fetch in doProcess.
	 */
	protected IBuildResultHandle fetchUuidResult(String buildResultUUID) throws TeamRepositoryException {
		String mnm = (dbg.isOn()) ? new Mnm() {
		}.get() : null;
		if (dbg.isFlow()) {
			Debug.enter(dbg, new String[] { cls, mnm });
		}
		UUID uuid = UUID.valueOf(buildResultUUID);
		IBuildResultHandle buildResultHandle = (IBuildResultHandle) IBuildResult.ITEM_TYPE.createItemHandle(uuid, null);
		if (dbg.isFlow()) {
			Debug.leave(dbg, new String[] { cls, mnm, buildResultHandle.toString() });
		}
		return buildResultHandle;
	}

	protected final String getBuildId() {
		return buildId;
	}

	/**
	 * Ant calls this for the buildId attribute. The value is logged when flow tracing is on.
	 */
	public final void setBuildId(String buildId) {
		this.buildId = buildId;
		if (dbg.isFlow()) {
			Debug.inout(dbg, new String[] { cls, new Mnm() {
			}.get(), this.buildId });
		}
	}

	protected final String getBuildResultUUID() {
		return buildResultUUID;
	}

	public final void setBuildResultUUID(String buildResultUUID) {
		this.buildResultUUID = buildResultUUID;
		if (dbg.isFlow()) {
			Debug.inout(dbg, new String[] { cls, new Mnm() {
			}.get(), this.buildResultUUID });
		}
	}

	/**
	 * Ant's hook for nested rule elements. It gives the rule this task's debugger before queuing
	 * it, so the rule traces with the same settings.
	 */
	public void add(SetBuildResultType rule) {
		rule.setDebugger(this.dbg);
		this.setBuildResultRuleList.add(rule);
	}
}
