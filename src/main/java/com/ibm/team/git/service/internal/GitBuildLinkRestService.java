/*
 * Exposes build and work item linking as REST calls. Each public post method checks its parameter
 * object, logs at debug level, then fetches IGitBuildLinkService through
 * GitServiceUtils.GetService and passes the fields to it. Missing top-level input is logged as an
 * error and thrown as IllegalArgumentException. The update, complete, create and link calls go
 * through private helpers that check one more field and, if it is missing, log a warning and
 * return without calling the service. The class keeps no state between calls apart from the static
 * logger.
 */
package com.ibm.team.git.service.internal;

import com.ibm.team.git.common.GitCommonPlugin;
import com.ibm.team.git.common.internal.IGitBuildLinkRestService;
import com.ibm.team.git.common.internal.IGitBuildLinkService;
import com.ibm.team.git.common.internal.util.StringUtils;
import com.ibm.team.git.service.internal.util.GitServiceUtils;
import com.ibm.team.git.service.internal.util.GitUtils;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.service.AbstractService;

import java.util.Arrays;

import org.apache.commons.logging.Log;

/**
 * Rest Service to allow retrieval of work item summary
 *
 */
@SuppressWarnings("restriction")
public class GitBuildLinkRestService extends AbstractService implements
		IGitBuildLinkRestService {

	/**
	 * Shared by every method; debug output is wrapped in isDebugEnabled checks so String.format
	 * and Arrays.toString only run when debug logging is on.
	 */
	private static final Log _trace = GitCommonPlugin.getComponentLogger();

	/**
	 * Retrieve a description of a Work Item
	 * 
	 * @param wis
	 *            ParmsPostWorkItemDetails holding one or more work items
	 * @throws TeamRepositoryException
	 */
	public String[] postWorkItemDetails(ParmsPostWorkItemDetails wis)
			throws TeamRepositoryException {
		// Stays null only on the failing branch, which throws, so a normal return always carries
		// the service result.
		String [] ret = null;
		// Null parms, a null array and an empty array are all rejected; for example wi = {} has
		// length 0 and ends in IllegalArgumentException.
		if ((wis != null) && (wis.wi != null) && (wis.wi.length > 0)) {
			if (_trace.isDebugEnabled()) {
				// Arrays.toString logs the array contents rather than the array's identity string.
				_trace.debug(String.format(
						"GitBuildLinkRestService.postWorkItemDetails(): workitems: %s",
						Arrays.toString(wis.wi)));
			}

			// The service is looked up again on every call rather than kept in a field.
			IGitBuildLinkService gitBuildLinkService = GitServiceUtils
					.GetService(this, IGitBuildLinkService.class);

			// The whole array goes to the service in one call, and its array result is returned as
			// it comes back.
			ret = gitBuildLinkService.getWorkItemDetails(wis.wi);
			
			if (_trace.isDebugEnabled()) {
				_trace.debug(String.format(
						"GitBuildLinkRestService.postWorkItemDetails(): returning : %s",
						Arrays.toString(ret)));
			}
			
		} else {
			_trace.error("GitBuildLinkRestService.postWorkItemDetails(): invalid input");
			throw new IllegalArgumentException(
					"Invalid input to postWorkItemDetails");
		}
		return ret;
	}
		
	

	/**
	 * Update work items with build details
	 * 
	 * @param parms
	 *            ParmsPostUpdateWorkIteam
	 * @throws TeamRepositoryException
	 */
	public void postUpdateWorkItem(ParmsPostUpdateWorkItem parms)
			throws TeamRepositoryException {

		// Only wi is validated; comment may be null and is still forwarded.
		if((parms != null) && (!StringUtils.IsNullOrEmpty(parms.wi))) {
			if (_trace.isDebugEnabled()) {
				_trace.debug(String
						.format("GitBuildLinkRestService.postUpdateWorkItem(): workitem: %s, comment: %s",
								parms.wi,parms.comment));
			}

			IGitBuildLinkService gitBuildLinkService = GitServiceUtils
					.GetService(this, IGitBuildLinkService.class);

			// Nothing is returned, so the caller learns of failure only through an exception from
			// the service.
			gitBuildLinkService.updateWorkItemWithBuildStatus(parms.wi,parms.comment);

		} else {
			_trace.error("GitBuildLinkRestService.postUpdateWorkItem(): invalid input");
			throw new IllegalArgumentException(
					"Invalid input to postUpdateWorkItem");
		}
	}

	
	
	/**
	 * Validate work item URI exists in repository and is accessible
	 * 
	 * @param parms
	 *            ParmsPostValidateWorkItem
	 * @throws TeamRepositoryException
	 */
	public String postValidateWorkItem(ParmsPostValidateWorkItem parms)
			throws TeamRepositoryException {
		String ret = null;
		// Same check as postUpdateWorkItem: a wi rejected by StringUtils.IsNullOrEmpty leads to
		// IllegalArgumentException.
		if((parms != null) && (!StringUtils.IsNullOrEmpty(parms.wi))) {
			if (_trace.isDebugEnabled()) {
				_trace.debug(String.format(
						"GitBuildLinkRestService.postValidateWorkItem(): workitem: %s",
						parms.wi));
			}

			IGitBuildLinkService gitBuildLinkService = GitServiceUtils
					.GetService(this, IGitBuildLinkService.class);

			// The summary string from the service is returned to the caller unchanged.
			ret = gitBuildLinkService.fetchWorkItemSummary(parms.wi);

		} else {
			_trace.error("GitBuildLinkRestService.postValidateWorkItem(): invalid input");
			throw new IllegalArgumentException(
					"Invalid input to postValidateWorkItem");
		}
		return ret;
	}

	/**
	 * Validate Build Definition exists in repository
	 * 
	 * @param parms
	 *            ParmsPostValidateBuildDefinition
	 * @throws TeamRepositoryException
	 */
	public Boolean postValidateBuildDefinition(
			ParmsPostValidateBuildDefinition parms)
			throws TeamRepositoryException {

		// A primitive boolean, so the Boolean returned by this method is never null.
		boolean ret = false;
		// builddefid is only checked against null, so an empty id passes; jenkinsurl is not
		// checked at all.
		if (parms != null && parms.builddefid != null) {
			if (_trace.isDebugEnabled()) {
				_trace.debug(String.format(
						"GitBuildLinkRestService.postValidateBuildDefinition(): Build Defintion Id: %s, Jenkins URL: %s",
						parms.builddefid, parms.jenkinsurl));
			}

			IGitBuildLinkService gitBuildLinkService = GitServiceUtils
					.GetService(this, IGitBuildLinkService.class);

			// The service decides validity using both the definition id and the Jenkins URL.
			ret = gitBuildLinkService.validateBuildDefinition(
					parms.builddefid, parms.jenkinsurl);
			if (_trace.isDebugEnabled()) {
				_trace.debug(String.format(
						"GitBuildLinkRestService.postValidateBuildDefinition(): returning %s",
						ret));
			}

		} else {
			_trace.error("GitBuildLinkRestService.postValidateBuildDefinition(): invalid input");
			throw new IllegalArgumentException(
					"Invalid input to ParmsPostValidateBuildDefinition");
		}
		return ret;
	}

	/**
	 * Adds the Jenkins URL and build name to a build result
	 * 
	 * @param parms
	 *            ParmsPostUpdateBuild
	 * @throws TeamRepositoryException
	 */
	public void postUpdateBuild(ParmsPostUpdateBuild parms)
			throws TeamRepositoryException, TeamServiceRegistryException {

		// Only a null parms object fails here; a missing build result UUID is handled later in
		// updateBuild with a warning instead of an exception.
		if (parms == null) {
			_trace.error("GitBuildLinkRestService.postUpdateBuild(): invalid input");
			throw new IllegalArgumentException(
					"Invalid input to ParmsPostUpdateBuild");
		} else {
			if (_trace.isDebugEnabled()) {
				_trace.debug(String
						.format("GitBuildLinkRestService.postUpdateBuild(): Build result: %s, Jenkins URL: %s, Jenkins Build Name: %s",
								parms.buildresultuuid, parms.jenkinsbuildurl,
								parms.jenkinsbuildname));
			}

			// All field checks and the service call live in the private helper.
			updateBuild(parms);

		}
	}

	/**
	 * Complete build with the given Jenkins build status
	 * 
	 * @param parms
	 *            ParmsPostCompleteBuild
	 * @throws TeamRepositoryException
	 */
	public void postCompleteBuild(ParmsPostCompleteBuild parms)
			throws TeamRepositoryException, TeamServiceRegistryException {

		// As with postUpdateBuild, only null parms is an error here; a missing UUID is handled in
		// completeBuild.
		if (parms == null) {
			_trace.error("GitBuildLinkRestService.postCompleteBuild(): invalid input");
			throw new IllegalArgumentException(
					"Invalid input to ParmsPostCompleteBuild");
		} else {
			if (_trace.isDebugEnabled()) {
				_trace.debug(String
						.format("GitBuildLinkRestService.postCompleteBuild(): Build result: %s, Jenkins Build Status: %s",
								parms.buildresultuuid, parms.status));
			}

			completeBuild(parms);
		}
	}

	/**
	 * Creates a Build Result
	 * 
	 * @param parms
	 *            ParmsPostCreateBuild
	 * @throws TeamRepositoryException
	 */
	public String postCreateBuild(ParmsPostCreateBuild parms)
			throws TeamRepositoryException {

		// A null parms object throws, but a missing builddefid only makes createBuild return null.
		if (parms == null) {
			_trace.error("GitBuildLinkRestService.postCreateBuild(): invalid input");
			throw new IllegalArgumentException(
					"Invalid input to ParmsPostCreateBuild");
		} else {
			if (_trace.isDebugEnabled()) {
				_trace.debug(String
						.format("GitBuildLinkRestService.postCreateBuild(): Build Definition Id: %s, Jenkins URL: %s, Jenkins Build Name %s",
								parms.builddefid, parms.jenkinsbuildurl,
								parms.jenkinsbuildname));
			}
			// Null when builddefid was missing, so callers must be ready for a null result without
			// any exception.
			String ret = createBuild(parms);
			if (_trace.isDebugEnabled()) {
				_trace.debug(String
						.format("GitBuildLinkRestService.postCreateBuild(): returning %s",
								ret));
			}

			return ret;
		}
	}

	/**
	 * Links work items to the Jenkins build and, with build integration,
	 * adds work item trace links to the build result
	 * 
	 * @param parms
	 *            ParmsPostLinkBuild
	 * @throws TeamRepositoryException
	 */
	public void postLinkBuild(ParmsPostLinkBuild parms)
			throws TeamRepositoryException {

		// Only null parms throws; missing work items are skipped quietly in createLinks.
		if (parms == null) {
			_trace.error("GitBuildLinkRestService.postLinkBuild(): invalid input");
			throw new IllegalArgumentException(
					"Invalid input to ParmsPostLinkBuild");
		} else {
			if (_trace.isDebugEnabled()) {
				_trace.debug(String
						.format("GitBuildLinkRestService.postLinkBuild(): Build Definition Id: %s, Jenkins URL: %s, Jenkins Build Name %s, Build result: %s, Build Integration: %s, Work Item Integration: %s, WorkItems: %s",
								parms.builddefname, parms.jenkinsbuildurl,
								parms.jenkinsbuildname, parms.buildresultuuid,
								parms.buildintegration,
								parms.workitemintegration,
								Arrays.toString(parms.wi)));
			}

			createLinks(parms);

		}
	}

	/**
	 * Adds the Jenkins URL and build name to a build result
	 * 
	 * @param parms
	 *            ParmsPostUpdateBuild
	 * @throws TeamRepositoryException
	 */
	private void updateBuild(ParmsPostUpdateBuild parms)
			throws TeamRepositoryException, TeamServiceRegistryException {

		// The service is fetched before the UUID check, so the lookup happens even when the call
		// is then ignored.
		IGitBuildLinkService gitBuildLinkService = GitServiceUtils.GetService(
				this, IGitBuildLinkService.class);

		// A missing build result UUID makes the call a no-op: the client sees a normal return, and
		// only the warning log records it.
		if (parms.buildresultuuid == null) {
			_trace.warn("GitBuildLinkRestService.updateBuild(): No build result specified, ignoring the call to update build");
			return;
		}

		if (_trace.isDebugEnabled()) {
			_trace.debug(String
					.format("GitBuildLinkRestService.updateBuild(): Build Result: %s, Jenkins URL: %s, Jenkins Build Name %s",
							parms.buildresultuuid, parms.jenkinsbuildurl,
							parms.jenkinsbuildname));
		}

		// The URL and build name are passed without checks, so either may be null.
		gitBuildLinkService.addJenkinsUrl2Build(parms.buildresultuuid,
				parms.jenkinsbuildurl, parms.jenkinsbuildname);
	}

	/**
	 * Complete build with the given Jenkins build status
	 * 
	 * @param parms
	 *            ParmsPostCompleteBuild
	 * @throws TeamRepositoryException
	 */
	private void completeBuild(ParmsPostCompleteBuild parms)
			throws TeamRepositoryException, TeamServiceRegistryException {

		IGitBuildLinkService gitBuildLinkService = GitServiceUtils.GetService(
				this, IGitBuildLinkService.class);

		// Same silent no-op rule as updateBuild: with no UUID the status is never sent.
		if (parms.buildresultuuid == null) {
			_trace.warn("GitBuildLinkRestService.completeBuild(): No build result specified, ignoring the call to complete build");
			return;
		}

		if (_trace.isDebugEnabled()) {
			_trace.debug(String
					.format("GitBuildLinkRestService.completeBuild(): Build Result: %s, Jenkins Build Status %s",
							parms.buildresultuuid, parms.status));
		}

		// status is passed on unchecked; how it is read is up to the service.
		gitBuildLinkService.completeBuild(parms.buildresultuuid, parms.status);
	}

	/**
	 * Creates a Build Result
	 * 
	 * @param parms
	 *            ParmsPostCreateBuild
	 * @throws TeamRepositoryException
	 */
	private String createBuild(ParmsPostCreateBuild parms)
			throws TeamRepositoryException {
		String ret = null;
		IGitBuildLinkService gitBuildLinkService = GitServiceUtils.GetService(
				this, IGitBuildLinkService.class);

		// Returns the still-null ret, which postCreateBuild then hands to the client.
		if (parms.builddefid == null) {
			_trace.warn("GitBuildLinkRestService.createBuild(): No build definition, ignoring the call to create build");
			return ret;
		}

		if (_trace.isDebugEnabled()) {
			_trace.debug(String
					.format("GitBuildLinkRestService.createBuild(): Build Definition Id: %s, Jenkins URL: %s, Jenkins Build Name %s",
							parms.builddefid, parms.jenkinsbuildurl,
							parms.jenkinsbuildname));
		}

		// builddefid is known to be non-null here; the URL and build name may still be null.
		ret = gitBuildLinkService.createBuild(parms.builddefid,
				parms.jenkinsbuildurl, parms.jenkinsbuildname);

		if (_trace.isDebugEnabled()) {
			_trace.debug(String
					.format("GitBuildLinkRestService.createBuild(): returning %s",
							ret));
		}

		return ret;
	}

	/**
	 * Links work items to the Jenkins build and, with build integration,
	 * adds work item trace links to the build result
	 * 
	 * @param parms
	 *            ParmsPostLinkBuild
	 * @throws TeamRepositoryException
	 */
	private void createLinks(ParmsPostLinkBuild parms)
			throws TeamRepositoryException {

		IGitBuildLinkService gitBuildLinkService = GitServiceUtils.GetService(
				this, IGitBuildLinkService.class);

		// Null or empty work item lists skip both the work item links and the build result trace
		// links.
		if ((parms.wi == null) || (parms.wi.length == 0)) {
			_trace.warn("GitBuildLinkRestService.createLinks(): No work item specified, ignoring the call to work item with build");
			return;
		}

		// Both boolean flags come from the single workitemintegration value through GitUtils, so
		// that one field controls whether the link and the comment are added.
		gitBuildLinkService.createBuildLink(parms.wi, parms.jenkinsbuildurl,
				parms.jenkinsbuildname,
				GitUtils.shouldAddBuildLink(parms.workitemintegration),
				GitUtils.shouldAddBuildLinkComment(parms.workitemintegration));

		// Trace links are added only when build integration is on and a build result UUID is
		// present; they run after createBuildLink, so an exception there means no trace links are
		// added.
		if (parms.buildintegration && (parms.buildresultuuid != null)) {
			gitBuildLinkService.addWorkItemTraceLinks(parms.buildresultuuid,
					parms.wi);
		}
	}

}
