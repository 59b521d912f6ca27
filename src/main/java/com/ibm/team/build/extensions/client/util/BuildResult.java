package com.ibm.team.build.extensions.client.util;

import com.ibm.team.build.client.ITeamBuildClient;
import com.ibm.team.build.common.model.BuildState;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.build.extensions.client.nls.Messages;
import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.Debugger;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.build.extensions.common.debug.LogString;
import com.ibm.team.build.extensions.common.debug.MethodName;
import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.build.internal.common.model.query.BaseBuildResultQueryModel;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IFetchResult;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.scm.common.IBaselineSetHandle;
import com.ibm.team.scm.common.IWorkspace;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Miscellaneous utility methods for getting build result objects.
 * 
 */
public class BuildResult {

	/**
	 * Simple name of this class, passed as the first element of every trace entry written by the
	 * methods below.
	 */
	private static final String className = BuildResult.class.getSimpleName();

	/**
	 * Get the specified build result.
	 * 
	 * @param repository
	 *            the repository used as the context for fetching the build
	 *            result
	 * @param resultString
	 *            the uuid or name (label attribute) of the build result
	 * @return the build result
	 * @throws TeamRepositoryException
	 */
	public static IBuildResult getBuildResult(ITeamRepository repository,
			String resultString) throws TeamRepositoryException {
		// Overloads that take no debugger build a new Debugger for this class on every call, and a
		// missing monitor is passed on as null.
		return getBuildResult(repository, resultString, null, new Debugger(
				BuildResult.class));
	}

	/**
	 * Get the specified build result.
	 * 
	 * @param repository
	 *            the repository used as the context for fetching the build
	 *            result
	 * @param resultString
	 *            the uuid or name (label attribute) of the build result
	 * @param monitor
	 *            controls cancellation, progress reporting and error decoration
	 * @return the build result
	 * @throws TeamRepositoryException
	 */
	public static IBuildResult getBuildResult(ITeamRepository repository,
			String resultString, IProgressMonitor monitor)
			throws TeamRepositoryException {
		return getBuildResult(repository, resultString, monitor, new Debugger(
				BuildResult.class));
	}

	/**
	 * Get the specified build result.
	 * 
	 * @param repository
	 *            the repository used as the context for fetching the build
	 *            result
	 * @param resultString
	 *            the uuid or name (label attribute) of the build result
	 * @param dbg
	 *            optional debugger
	 * @return the build result
	 * @throws TeamRepositoryException
	 */
	public static IBuildResult getBuildResult(ITeamRepository repository,
			String resultString, IDebugger dbg) throws TeamRepositoryException {
		return getBuildResult(repository, resultString, null, dbg);
	}

	/**
	 * Get the specified build result.
	 * 
	 * @param repository
	 *            the repository used as the context for fetching the build
	 *            result
	 * @param resultString
	 *            the uuid or name (label attribute) of the build result
	 * @param monitor
	 *            controls cancellation, progress reporting and error decoration
	 * @param dbg
	 *            optional debugger
	 * @return the build result
	 * @throws TeamRepositoryException
	 */
	public static IBuildResult getBuildResult(ITeamRepository repository,
			String resultString, IProgressMonitor monitor, IDebugger dbg)
			throws TeamRepositoryException {
		// Stays null when a label matches no build result or more than one, so callers must check
		// for null.
		IBuildResult buildResult = null;

		// A string that passes the UUID check is always looked up by id and never by label, even
		// if some result also carries that text as its label.
		if (Verification.isUUID(resultString)) {
			// Flag value 0 matches the other plain fetches in this class; getCurrentBuildResult
			// differs from this path only by passing 1.
			buildResult = (IBuildResult) repository.itemManager()
					.fetchCompleteItem(
							IBuildResult.ITEM_TYPE.createItemHandle(UUID
									.valueOf(resultString), null),
							0, monitor);
		} else {
			// Labels are not unique, so the label path queries for every match and collects all
			// the handles before deciding.
			ITeamBuildClient client = (ITeamBuildClient) repository
					.getClientLibrary(ITeamBuildClient.class);
			List<IBuildResultHandle> handles = new ArrayList<IBuildResultHandle>();

			BaseBuildResultQueryModel.BuildResultQueryModel buildResultQueryModel = BaseBuildResultQueryModel.BuildResultQueryModel.ROOT;
			IItemQuery query = IItemQuery.FACTORY
					.newInstance(buildResultQueryModel);
			// Exact equality on the label attribute, so partial or differently cased labels find
			// nothing.
			IPredicate filter = buildResultQueryModel.label()._eq(resultString);
			query.filter(filter);
			// Every query in this class passes the same options value unchanged.
			int options = 512;
			IItemQueryPage resultPage = client.queryItems(query,
					IQueryService.EMPTY_PARAMETERS, options, monitor);
			// If we hit one or more results
			if (resultPage.getSize() > 0) { // There is at least one page of
				// results.
				handles.addAll(resultPage.getItemHandles());
				// Each following page is requested with the previous page's token, its next start
				// position and its size. Handles are appended in page order.
				while (resultPage.hasNext()) {
					// Fetch rest of the pages
					resultPage = (IItemQueryPage) client.fetchPage(resultPage
							.getToken(),
							resultPage.getNextStartPosition(), resultPage
									.getSize(), monitor);
					handles.addAll(resultPage.getItemHandles());
				}
			}

			// Only an unambiguous label is fetched. Zero or several matches leave buildResult null
			// without raising an error.
			if (handles.size() == 1) {
				buildResult = (IBuildResult) repository.itemManager()
						.fetchCompleteItem(handles.get(0), 0,
								monitor);
			}
		}

		// dbg is dereferenced here on every call, so although the debugger is called optional it
		// must not be null.
		if (dbg.isDebug()) { // optional method trace
			// The cast to IItem chooses the IItem overload of LogString.valueOf at compile time.
			// buildResult may be null at this point.
			Debug.inout(dbg, new String[] { className,
					new MethodName() {
					}.getName(),
					LogString.valueOf((IItem) buildResult) });
		}

		return buildResult;
	}

	/**
	 * Get the specified build result.
	 * 
	 * @param repository
	 *            the repository used as the context for fetching the build
	 *            result
	 * @param buildResultHandle
	 *            handle to build result
	 * @return the build result
	 * @throws TeamRepositoryException
	 */
	public static IBuildResult getBuildResult(ITeamRepository repository,
			IBuildResultHandle buildResultHandle)
			throws TeamRepositoryException {
		// Overloads for handles follow the same defaults as the string overloads: a new Debugger
		// and a null monitor.
		return getBuildResult(repository, buildResultHandle, null, new Debugger(
				BuildResult.class));
	}

	/**
	 * Get the specified build result.
	 * 
	 * @param repository
	 *            the repository used as the context for fetching the build
	 *            result
	 * @param buildResultHandle
	 *            handle to build result
	 * @param monitor
	 *            controls cancellation, progress reporting and error decoration
	 * @return the build result
	 * @throws TeamRepositoryException
	 */
	public static IBuildResult getBuildResult(ITeamRepository repository,
			IBuildResultHandle buildResultHandle, IProgressMonitor monitor)
			throws TeamRepositoryException {
		return getBuildResult(repository, buildResultHandle, monitor,
				new Debugger(BuildResult.class));
	}

	/**
	 * Get the specified build result.
	 * 
	 * @param repository
	 *            the repository used as the context for fetching the build
	 *            result
	 * @param buildResultHandle
	 *            handle to build result
	 * @param dbg
	 *            optional debugger
	 * @return the build result
	 * @throws TeamRepositoryException
	 */
	public static IBuildResult getBuildResult(ITeamRepository repository,
			IBuildResultHandle buildResultHandle, IDebugger dbg)
			throws TeamRepositoryException {
		return getBuildResult(repository, buildResultHandle, null, dbg);
	}

	/**
	 * Get the specified build result.
	 * 
	 * @param repository
	 *            the repository used as the context for fetching the build
	 *            result
	 * @param buildResultHandle
	 *            handle to build result
	 * @param monitor
	 *            controls cancellation, progress reporting and error decoration
	 * @param dbg
	 *            optional debugger
	 * @return the build result
	 * @throws TeamRepositoryException
	 */
	public static IBuildResult getBuildResult(ITeamRepository repository,
			IBuildResultHandle buildResultHandle, IProgressMonitor monitor,
			IDebugger dbg) throws TeamRepositoryException {
		// The handle is fetched as given. Unlike the string overload, this path does no UUID or
		// label check and never returns null for an ambiguous label.
		IBuildResult buildResult = (IBuildResult) repository.itemManager()
				.fetchCompleteItem(buildResultHandle, 0,
						monitor);

		if (dbg.isDebug()) { // optional method trace
			Debug.inout(dbg, new String[] { className,
					new MethodName() {
					}.getName(),
					LogString.valueOf((IItem) buildResult) });
		}

		return buildResult;
	}

	/**
	 * Get the specified build results as List<IBuildResult>.
	 * 
	 * @param repository
	 *            the repository used as the context for fetching the build
	 *            results
	 * @param resultList
	 *            the list of results to get, either List<String> of uuids or
	 *            names (label attribute), or List<IBuildResultHandle>
	 * @return list of build results
	 * @throws TeamRepositoryException
	 */
	public static List<IBuildResult> getBuildResults(ITeamRepository repository,
			List<?> resultList) throws TeamRepositoryException {
		return getBuildResults(repository, resultList, null, new Debugger(
				BuildResult.class));
	}

	/**
	 * Get the specified build results as List<IBuildResult>.
	 * 
	 * @param repository
	 *            the repository used as the context for fetching the build
	 *            results
	 * @param resultList
	 *            the list of results to get, either List<String> of uuids or
	 *            names (label attribute), or List<IBuildResultHandle>
	 * @param monitor
	 *            controls cancellation, progress reporting and error decoration
	 * @return list of build results
	 * @throws TeamRepositoryException
	 */
	public static List<IBuildResult> getBuildResults(ITeamRepository repository,
			List<?> resultList, IProgressMonitor monitor)
			throws TeamRepositoryException {
		return getBuildResults(repository, resultList, monitor, new Debugger(
				BuildResult.class));
	}

	/**
	 * Get the specified build results as List<IBuildResult>.
	 * 
	 * @param repository
	 *            the repository used as the context for fetching the build
	 *            results
	 * @param resultList
	 *            the list of results to get, either List<String> of uuids or
	 *            names (label attribute), or List<IBuildResultHandle>
	 * @param dbg
	 *            optional debugger
	 * @return list of build results
	 * @throws TeamRepositoryException
	 */
	public static List<IBuildResult> getBuildResults(ITeamRepository repository,
			List<?> resultList, IDebugger dbg) throws TeamRepositoryException {
		return getBuildResults(repository, resultList, null, dbg);
	}

	/**
	 * Get the specified build results as List<IBuildResult>.
	 * 
	 * @param repository
	 *            the repository used as the context for fetching the build
	 *            results
	 * @param resultList
	 *            the list of results to get, either List<String> of uuids or
	 *            names (label attribute), or List<IBuildResultHandle>
	 * @param monitor
	 *            controls cancellation, progress reporting and error decoration
	 * @param dbg
	 *            optional debugger
	 * @return list of build results
	 * @throws TeamRepositoryException
	 */
	public static List<IBuildResult> getBuildResults(ITeamRepository repository,
			List<?> resultList, IProgressMonitor monitor, IDebugger dbg)
			throws TeamRepositoryException {
		// A null list, an empty list, or a first element that is neither a String nor a handle all
		// produce this empty list.
		List<IBuildResult> result = new ArrayList<IBuildResult>();

		if (resultList != null && resultList.size() > 0) {
			// Only the first element is inspected, and the unchecked casts below apply its kind to
			// every entry. A list that mixes uuids, labels and handles is handled as if it had
			// only the first kind.
			if (resultList.get(0) instanceof String) {
				// The first entry decides whether the whole list is treated
				// as uuids or as labels

				if (Verification.isUUID((String) resultList.get(0)))
					result = getBuildResultsFromUuids(repository,
							(List<String>) resultList, monitor, dbg);
				else
					result = getBuildResultsFromLabels(repository,
							(List<String>) resultList, monitor, dbg);
			} else if (resultList.get(0) instanceof IBuildResultHandle) {
				// The handle list goes to the item manager unchanged.
				result = getBuildResultsFromHandles(repository,
						(List<IBuildResultHandle>) resultList, monitor, dbg);
			}
		}

		// dbg must not be null, because it is dereferenced even when the list is empty.
		if (dbg.isDebug()) { // optional method trace
			Debug.inout(dbg, new String[] { className,
					new MethodName() {
					}.getName(), LogString.valueOf(result) });
		}

		return result;
	}

	// Get build results specified by handle
	private static List<IBuildResult> getBuildResultsFromHandles(
			ITeamRepository repository, List<IBuildResultHandle> resultList,
			IProgressMonitor monitor, IDebugger dbg)
			throws TeamRepositoryException {
		// Just fetch the build results
		return repository.itemManager().fetchCompleteItems(resultList,
				0, monitor);
	}

	// Get build results specified by label; labels matching more than one
	// result are skipped
	private static List<IBuildResult> getBuildResultsFromLabels(
			ITeamRepository repository, List<String> resultList,
			IProgressMonitor monitor, IDebugger dbg)
			throws TeamRepositoryException {
		// Collects at most one handle per label. Labels with no match or with several matches add
		// nothing.
		List<IBuildResultHandle> handles = new ArrayList<IBuildResultHandle>();
		for (String label : resultList) {
			// The client library and the query are rebuilt for each label, so a list of n labels
			// costs at least n queries.
			ITeamBuildClient client = (ITeamBuildClient) repository
					.getClientLibrary(ITeamBuildClient.class);
			List<IBuildResultHandle> queryHandles = new ArrayList<IBuildResultHandle>();

			BaseBuildResultQueryModel.BuildResultQueryModel buildResultQueryModel = BaseBuildResultQueryModel.BuildResultQueryModel.ROOT;
			IItemQuery query = IItemQuery.FACTORY
					.newInstance(buildResultQueryModel);
			IPredicate filter = buildResultQueryModel.label()._eq(label);
			query.filter(filter);
			int options = 512;
			IItemQueryPage resultPage = client.queryItems(query,
					IQueryService.EMPTY_PARAMETERS, options, monitor);
			// If we hit one or more results
			if (resultPage.getSize() > 0) { // There is at least one page of
				// results.
				queryHandles.addAll(resultPage.getItemHandles());
				// The next pages are fetched with the same token, start position and size scheme
				// as in getBuildResult.
				while (resultPage.hasNext()) {
					// Fetch rest of the pages
					resultPage = (IItemQueryPage) client.fetchPage(resultPage
							.getToken(),
							resultPage.getNextStartPosition(), resultPage
									.getSize(), monitor);
					queryHandles.addAll(resultPage.getItemHandles());
				}
			}

			// Ambiguous labels are dropped silently, so the result can be shorter than the input.
			// Positions in the result do not correspond to positions in resultList.
			if (queryHandles.size() == 1) {
				handles.add(queryHandles.get(0));
			}
		}

		// One batched fetch covers all the resolved labels, rather than one fetch per label.
		return repository.itemManager().fetchCompleteItems(handles,
				0, monitor);
	}

	// Get build results specified by uuid
	private static List<IBuildResult> getBuildResultsFromUuids(
			ITeamRepository repository, List<String> resultList,
			IProgressMonitor monitor, IDebugger dbg)
			throws TeamRepositoryException {
		List<IBuildResultHandle> handles = new ArrayList<IBuildResultHandle>();
		// Every entry is parsed as a UUID, because the caller tested only the first one. The
		// handles are built locally without a server call.
		for (String uuid : resultList) {
			handles.add((IBuildResultHandle) IBuildResult.ITEM_TYPE
					.createItemHandle(UUID.valueOf(uuid), null));
		}

		// One batched fetch covers all uuids, with the same flag value as the other fetches that
		// pass 0.
		return repository.itemManager().fetchCompleteItems(handles,
				0, monitor);
	}

	/**
	 * Get the results for this build definition.
	 * 
	 * @param repository
	 *            the repository used as the context for fetching the build
	 *            result
	 * @param buildDefinition
	 *            the build definition
	 * @return all build results
	 * @throws TeamRepositoryException
	 */
	public static IFetchResult getBuildResults(ITeamRepository repository,
			IBuildDefinition buildDefinition) throws TeamRepositoryException {
		// The cast is required because a bare null would match both the IProgressMonitor and the
		// IPredicate[] overloads and would not compile.
		return getBuildResults(repository, buildDefinition, (IProgressMonitor) null,
				new Debugger(BuildResult.class));
	}

	/**
	 * Get the results for this build definition.
	 * 
	 * @param repository
	 *            the repository used as the context for fetching the build
	 *            result
	 * @param buildDefinition
	 *            the build definition
	 * @param monitor
	 *            controls cancellation, progress reporting and error decoration
	 * @return all build results
	 * @throws TeamRepositoryException
	 */
	public static IFetchResult getBuildResults(ITeamRepository repository,
			IBuildDefinition buildDefinition, IProgressMonitor monitor)
			throws TeamRepositoryException {
		return getBuildResults(repository, buildDefinition, monitor,
				new Debugger(BuildResult.class));
	}

	/**
	 * Get the results for this build definition.
	 * 
	 * @param repository
	 *            the repository used as the context for fetching the build
	 *            result
	 * @param buildDefinition
	 *            the build definition
	 * @param dbg
	 *            optional debugger
	 * @return all build results
	 * @throws TeamRepositoryException
	 * 
	 */
	public static IFetchResult getBuildResults(ITeamRepository repository,
			IBuildDefinition buildDefinition, IDebugger dbg)
			throws TeamRepositoryException {
		// The cast keeps a bare null from being ambiguous between the monitor and filter
		// overloads.
		return getBuildResults(repository, buildDefinition, (IProgressMonitor) null, dbg);
	}

	/**
	 * Get the results for this build definition.
	 * 
	 * @param repository
	 *            the repository used as the context for fetching the build
	 *            result
	 * @param buildDefinition
	 *            the build definition
	 * @param monitor
	 *            controls cancellation, progress reporting and error decoration
	 * @param dbg
	 *            optional debugger
	 * @return all build results
	 * @throws TeamRepositoryException
	 */
	public static IFetchResult getBuildResults(ITeamRepository repository,
			IBuildDefinition buildDefinition, IProgressMonitor monitor,
			IDebugger dbg) throws TeamRepositoryException {
		// Debug.enter here is paired with Debug.leave below. An exception thrown in between leaves
		// the trace without its leave entry.
		if (dbg.isDebug()) {
			Debug.enter(dbg, new String[] { className,
					new MethodName() {
					}.getName() });
		}

		ITeamBuildClient buildClient = (ITeamBuildClient) repository
				.getClientLibrary(ITeamBuildClient.class);

		List<IBuildResultHandle> buildResultHandleList = new ArrayList<IBuildResultHandle>();
		BaseBuildResultQueryModel.BuildResultQueryModel buildResultQueryModel = BaseBuildResultQueryModel.BuildResultQueryModel.ROOT;
		IItemQuery query = IItemQuery.FACTORY
				.newInstance(buildResultQueryModel);
		// The definition is bound through a query argument rather than a literal. parameters[0]
		// below supplies the value for this placeholder.
		IPredicate itemHandle = buildResultQueryModel.buildDefinition()._eq(
				query.newItemHandleArg());
		// Filter personal build results.
		IPredicate noPersonal = buildResultQueryModel.personalBuild()
				._isFalse();
		// Only completed, non-personal results are returned. Results still running or queued are
		// excluded.
		IPredicate completed = buildResultQueryModel.buildState()._eq(
				BuildState.COMPLETED.name());
		// All three conditions must hold. The filter overload below does not add the personal or
		// completed conditions.
		query.filter(itemHandle._and(noPersonal)._and(completed));
		// sort by build start time with newest first
		query.orderByDsc(buildResultQueryModel.buildStartTime());

		// The order of this array must match the order in which newItemHandleArg placeholders were
		// created in the query. Here there is exactly one.
		Object[] parameters = new Object[] { buildDefinition.getItemHandle() };
		int options = 512;
		// Descending start-time order is set on the query, so the first page holds the newest
		// results.
		IItemQueryPage resultPage = buildClient.queryItems(query, parameters,
				options, monitor);

		// If we hit one or more results
		if (resultPage.getSize() > 0) {
			// There is at least one page of results.
			buildResultHandleList.addAll(resultPage.getItemHandles());

			while (resultPage.hasNext()) {
				// Fetch rest of the pages
				resultPage = (IItemQueryPage) buildClient.fetchPage(resultPage
						.getToken(), resultPage.getNextStartPosition(),
						resultPage.getSize(), monitor);

				buildResultHandleList.addAll(resultPage.getItemHandles());
			}
		}

		// The permission-aware fetch reports inaccessible or missing items instead of failing on
		// them. The two checks below turn either case into an exception.
		IFetchResult fetchResult = repository.itemManager()
				.fetchCompleteItemsPermissionAware(buildResultHandleList,
						1, monitor);
		// A single denied item fails the whole call, so callers never receive a partial set. The
		// message names the definition id, not the item.
		if (fetchResult.hasPermissionDeniedItems()) {
			throw new TeamRepositoryException(NLS.bind(
					Messages.UTIL_BUILD_PERMISSION_BUILDRESULT, buildDefinition
							.getId(), new Object[] {}));
		}
		// A handle from the query whose item can no longer be found also fails the whole call.
		if (fetchResult.hasNotFoundItems()) {
			throw new TeamRepositoryException(NLS.bind(
					Messages.UTIL_BUILD_NOTFOUND_BUILDRESULT, buildDefinition
							.getId(), new Object[] {}));
		}

		// The count logged is the number of retrieved items, taken after both checks have passed.
		if (dbg.isDebug()) {
			Debug.leave(dbg, new String[] {
					className,
					new MethodName() {
					}.getName(),
					Integer.toString(fetchResult.getRetrievedItems().size()) });
		}

		// Retrieved items keep the handle order from the query, newest start time first.
		return fetchResult;
	}

	/**
	 * Get the results for this build definition.
	 * 
	 * @param repository
	 *            the repository used as the context for fetching the build
	 *            result
	 * @param buildDefinition
	 *            the build definition
	 * @param filters
	 *            the filters for the query
	 * @return all build results
	 * @throws TeamRepositoryException
	 */
	public static IFetchResult getBuildResults(ITeamRepository repository,
			IBuildDefinition buildDefinition, IPredicate[] filters)
			throws TeamRepositoryException {
		// With five arguments this call resolves to the single filter overload without any cast.
		return getBuildResults(repository, buildDefinition, filters,
				null, new Debugger(BuildResult.class));
	}

	/**
	 * Get the results for this build definition.
	 * 
	 * @param repository
	 *            the repository used as the context for fetching the build
	 *            result
	 * @param buildDefinition
	 *            the build definition
	 * @param filters
	 *            the filters for the query
	 * @param monitor
	 *            controls cancellation, progress reporting and error decoration
	 * @return all build results
	 * @throws TeamRepositoryException
	 */
	public static IFetchResult getBuildResults(ITeamRepository repository,
			IBuildDefinition buildDefinition, IPredicate[] filters,
			IProgressMonitor monitor) throws TeamRepositoryException {
		return getBuildResults(repository, buildDefinition, filters, monitor,
				new Debugger(BuildResult.class));
	}

	/**
	 * Get the results for this build definition.
	 * 
	 * @param repository
	 *            the repository used as the context for fetching the build
	 *            result
	 * @param buildDefinition
	 *            the build definition
	 * @param filters
	 *            the filters for the query
	 * @param dbg
	 *            optional debugger
	 * @return all build results
	 * @throws TeamRepositoryException
	 * 
	 */
	public static IFetchResult getBuildResults(ITeamRepository repository,
			IBuildDefinition buildDefinition, IPredicate[] filters, IDebugger dbg)
			throws TeamRepositoryException {
		return getBuildResults(repository, buildDefinition, filters,
				null, dbg);
	}

	/**
	 * Get the results for this build definition.
	 * 
	 * @param repository
	 *            the repository used as the context for fetching the build
	 *            result
	 * @param buildDefinition
	 *            the build definition
	 * @param filters
	 *            the filters for the query
	 * @param monitor
	 *            controls cancellation, progress reporting and error decoration
	 * @param dbg
	 *            optional debugger
	 * @return all build results
	 * @throws TeamRepositoryException
	 */
	public static IFetchResult getBuildResults(ITeamRepository repository,
			IBuildDefinition buildDefinition, IPredicate[] filters,
			IProgressMonitor monitor, IDebugger dbg)
			throws TeamRepositoryException {
		if (dbg.isDebug()) {
			Debug.enter(dbg, new String[] { className,
					new MethodName() {
					}.getName() });
		}

		ITeamBuildClient buildClient = (ITeamBuildClient) repository
				.getClientLibrary(ITeamBuildClient.class);

		List<IBuildResultHandle> buildResultHandleList = new ArrayList<IBuildResultHandle>();
		BaseBuildResultQueryModel.BuildResultQueryModel buildResultQueryModel = BaseBuildResultQueryModel.BuildResultQueryModel.ROOT;
		IItemQuery query = IItemQuery.FACTORY
				.newInstance(buildResultQueryModel);
		IPredicate itemHandle = buildResultQueryModel.buildDefinition()._eq(
				query.newItemHandleArg());

		// A null or empty filters array leaves only the definition condition. In that case every
		// result of the definition is returned, including personal results and results that are
		// not completed.
		if (filters != null && filters.length > 0) {
			for (int i = 0; i < filters.length; i++) {
				// Each filter is combined with AND, so every filter must hold for a result to be
				// returned.
				itemHandle = itemHandle._and(filters[i]);
			}
		}

		query.filter(itemHandle);
		// sort by build start time with newest first
		query.orderByDsc(buildResultQueryModel.buildStartTime());

		// The single placeholder created for the definition condition is bound here. Filters that
		// add their own arguments would need more entries in this array.
		Object[] parameters = new Object[] { buildDefinition.getItemHandle() };
		int options = 512;
		IItemQueryPage resultPage = buildClient.queryItems(query, parameters,
				options, monitor);

		// If we hit one or more results
		if (resultPage.getSize() > 0) {
			// There is at least one page of results.
			buildResultHandleList.addAll(resultPage.getItemHandles());

			while (resultPage.hasNext()) {
				// Fetch rest of the pages
				resultPage = (IItemQueryPage) buildClient.fetchPage(resultPage
						.getToken(), resultPage.getNextStartPosition(),
						resultPage.getSize(), monitor);

				buildResultHandleList.addAll(resultPage.getItemHandles());
			}
		}

		IFetchResult fetchResult = repository.itemManager()
				.fetchCompleteItemsPermissionAware(buildResultHandleList,
						1, monitor);
		// As in the unfiltered overload, any denied or missing item fails the whole call.
		if (fetchResult.hasPermissionDeniedItems()) {
			throw new TeamRepositoryException(NLS.bind(
					Messages.UTIL_BUILD_PERMISSION_BUILDRESULT, buildDefinition
							.getId(), new Object[] {}));
		}
		if (fetchResult.hasNotFoundItems()) {
			throw new TeamRepositoryException(NLS.bind(
					Messages.UTIL_BUILD_NOTFOUND_BUILDRESULT, buildDefinition
							.getId(), new Object[] {}));
		}

		if (dbg.isDebug()) {
			Debug.leave(dbg, new String[] {
					className,
					new MethodName() {
					}.getName(),
					Integer.toString(fetchResult.getRetrievedItems().size()) });
		}

		return fetchResult;
	}

	/**
	 * Get the results handles for this build definition.
	 * 
	 * @param repository
	 *            the repository used as the context for fetching the build
	 *            result
	 * @param buildDefinition
	 *            the build definition
	 * @return all build result handles
	 * @throws TeamRepositoryException
	 */
	public static List<IBuildResultHandle> getBuildResultHandles(
			ITeamRepository repository, IBuildDefinition buildDefinition)
			throws TeamRepositoryException {
		// A bare null is unambiguous here because only one four-argument overload exists.
		return getBuildResultHandles(repository, buildDefinition, null,
				new Debugger(BuildResult.class));
	}

	/**
	 * Get the results handles for this build definition.
	 * 
	 * @param repository
	 *            the repository used as the context for fetching the build
	 *            result
	 * @param buildDefinition
	 *            the build definition
	 * @param monitor
	 *            controls cancellation, progress reporting and error decoration
	 * @return all build result handles
	 * @throws TeamRepositoryException
	 */
	public static List<IBuildResultHandle> getBuildResultHandles(
			ITeamRepository repository, IBuildDefinition buildDefinition,
			IProgressMonitor monitor) throws TeamRepositoryException {
		return getBuildResultHandles(repository, buildDefinition, monitor,
				new Debugger(BuildResult.class));
	}

	/**
	 * Get the results handles for this build definition.
	 * 
	 * @param repository
	 *            the repository used as the context for fetching the build
	 *            result
	 * @param buildDefinition
	 *            the build definition
	 * @param dbg
	 *            optional debugger
	 * @return all build result handles
	 * @throws TeamRepositoryException
	 *             if anything went wrong
	 */
	public static List<IBuildResultHandle> getBuildResultHandles(
			ITeamRepository repository, IBuildDefinition buildDefinition,
			IDebugger dbg) throws TeamRepositoryException {

		return getBuildResultHandles(repository, buildDefinition, null, dbg);
	}

	/**
	 * Get the results handles for this build definition.
	 * 
	 * @param repository
	 *            the repository used as the context for fetching the build
	 *            result
	 * @param buildDefinition
	 *            the build definition
	 * @param monitor
	 *            controls cancellation, progress reporting and error decoration
	 * @param dbg
	 *            optional debugger
	 * @return all build result handles
	 * @throws TeamRepositoryException
	 *             if anything went wrong
	 */
	public static List<IBuildResultHandle> getBuildResultHandles(
			ITeamRepository repository, IBuildDefinition buildDefinition,
			IProgressMonitor monitor, IDebugger dbg)
			throws TeamRepositoryException {

		// Returns handles only and does no item fetch, so permission and not-found conditions are
		// never checked here.
		if (dbg.isDebug()) { // optional method trace
			Debug.enter(dbg, new String[] { className,
					new MethodName() {
					}.getName() });
		}

		ITeamBuildClient buildClient = (ITeamBuildClient) repository
				.getClientLibrary(ITeamBuildClient.class);

		List<IBuildResultHandle> buildResultHandleList = new ArrayList<IBuildResultHandle>();
		BaseBuildResultQueryModel.BuildResultQueryModel buildResultQueryModel = BaseBuildResultQueryModel.BuildResultQueryModel.ROOT;
		IItemQuery query = IItemQuery.FACTORY
				.newInstance(buildResultQueryModel);

		// Filter Build Results for this Build Definition
		IPredicate itemHandle = buildResultQueryModel.buildDefinition()._eq(
				query.newItemHandleArg());
		// Filter personal build results.
		IPredicate noPersonal = buildResultQueryModel.personalBuild()
				._isFalse();
		IPredicate completed = buildResultQueryModel.buildState()._eq(
				BuildState.COMPLETED.name());
		// Uses the same conditions as the unfiltered getBuildResults, so both list the same
		// results for a definition.
		query.filter(itemHandle._and(noPersonal)._and(completed));
		// sort by build start time with newest first
		query.orderByDsc(buildResultQueryModel.buildStartTime());
		// Binds the definition handle to the single placeholder in the query.
		Object[] parameters = new Object[] { buildDefinition.getItemHandle() };
		int options = 512;
		IItemQueryPage resultPage = buildClient.queryItems(query, parameters,
				options, monitor);

		// If we hit one or more results
		if (resultPage.getSize() > 0) {
			// There is at least one page of results.
			buildResultHandleList.addAll(resultPage.getItemHandles());

			// Pages are appended in order, so the newest-first sorting holds across page
			// boundaries.
			while (resultPage.hasNext()) {
				// Fetch rest of the pages
				resultPage = (IItemQueryPage) buildClient.fetchPage(resultPage
						.getToken(), resultPage.getNextStartPosition(),
						resultPage.getSize(), monitor);

				buildResultHandleList.addAll(resultPage.getItemHandles());
			}
		}

		if (dbg.isDebug()) { // optional method trace
			Debug.leave(dbg, new String[] { className,
					new MethodName() {
					}.getName(),
					Integer.toString(buildResultHandleList.size()) });
		}

		// An empty list, not null, is returned when the definition has no completed, non-personal
		// results.
		return buildResultHandleList;
	}

	/**
	 * Returns most recent state of the specified build result.
	 * 
	 * @param repository
	 *            the repository used as the context for fetching the build
	 *            result
	 * @param buildResultUUID
	 *            uuid of the build result to return
	 * @return the latest state of the build result
	 * @throws TeamRepositoryException
	 */
	public static IBuildResult getCurrentBuildResult(
			ITeamRepository repository, String buildResultUUID)
			throws TeamRepositoryException {
		// The uuid overloads for getCurrentBuildResult share the defaults used elsewhere: a null
		// monitor and a new Debugger.
		return getCurrentBuildResult(repository, buildResultUUID, null,
				new Debugger(BuildResult.class));
	}

	/**
	 * Returns most recent state of the specified build result.
	 * 
	 * @param repository
	 *            the repository used as the context for fetching the build
	 *            result
	 * @param buildResultUUID
	 *            uuid of the build result to return
	 * @param monitor
	 *            controls cancellation, progress reporting and error decoration
	 * @return the latest state of the build result
	 * @throws TeamRepositoryException
	 */
	public static IBuildResult getCurrentBuildResult(
			ITeamRepository repository, String buildResultUUID,
			IProgressMonitor monitor) throws TeamRepositoryException {
		return getCurrentBuildResult(repository, buildResultUUID, monitor,
				new Debugger(BuildResult.class));
	}

	/**
	 * Returns most recent state of the specified build result.
	 * 
	 * @param repository
	 *            the repository used as the context for fetching the build
	 *            result
	 * @param buildResultUUID
	 *            uuid of the build result to return
	 * @param dbg
	 *            optional debugger
	 * @return the latest state of the build result
	 * @throws TeamRepositoryException
	 */
	public static IBuildResult getCurrentBuildResult(
			ITeamRepository repository, String buildResultUUID, IDebugger dbg)
			throws TeamRepositoryException {
		return getCurrentBuildResult(repository, buildResultUUID, null, dbg);
	}

	/**
	 * Returns most recent state of the specified build result.
	 * 
	 * @param repository
	 *            the repository used as the context for fetching the build
	 *            result
	 * @param buildResultUUID
	 *            uuid of the build result to return
	 * @param monitor
	 *            controls cancellation, progress reporting and error decoration
	 * @param dbg
	 *            optional debugger
	 * @return the latest state of the build result
	 * @throws TeamRepositoryException
	 */
	public static IBuildResult getCurrentBuildResult(
			ITeamRepository repository, String buildResultUUID,
			IProgressMonitor monitor, IDebugger dbg)
			throws TeamRepositoryException {
		// The string is always parsed as a UUID, with no label fallback. The call differs from
		// getBuildResult's UUID path only in passing flag 1 instead of 0.
		IBuildResult buildResult = (IBuildResult) repository.itemManager()
				.fetchCompleteItem(
						IBuildResult.ITEM_TYPE.createItemHandle(UUID
								.valueOf(buildResultUUID), null),
						1, monitor);

		if (dbg.isDebug()) { // optional method trace
			Debug.inout(dbg, new String[] { className,
					new MethodName() {
					}.getName(),
					LogString.valueOf((IItem) buildResult) });
		}

		return buildResult;
	}

	/**
	 * Returns most recent state of the specified build result.
	 * 
	 * @param repository
	 *            the repository used as the context for fetching the build
	 *            result
	 * @param buildResultUUID
	 *            uuid of the build result to return
	 * @return the latest state of the build result
	 * @throws TeamRepositoryException
	 */
	public static IBuildResult getPartialBuildResult(ITeamRepository repository,
			String buildResultUUID) throws TeamRepositoryException {
		// A non-null monitor is passed here because a bare null would be ambiguous with the
		// List<String> properties overload.
		return getPartialBuildResult(repository, buildResultUUID,
				new NullProgressMonitor(), new Debugger(BuildResult.class));
	}

	/**
	 * Returns most recent state of the specified build result.
	 * 
	 * @param repository
	 *            the repository used as the context for fetching the build
	 *            result
	 * @param buildResultUUID
	 *            uuid of the build result to return
	 * @param monitor
	 *            controls cancellation, progress reporting and error decoration
	 * @return the latest state of the build result
	 * @throws TeamRepositoryException
	 */
	public static IBuildResult getPartialBuildResult(ITeamRepository repository,
			String buildResultUUID, IProgressMonitor monitor)
			throws TeamRepositoryException {
		return getPartialBuildResult(repository, buildResultUUID, monitor,
				new Debugger(BuildResult.class));
	}

	/**
	 * Returns most recent state of the specified build result.
	 * 
	 * @param repository
	 *            the repository used as the context for fetching the build
	 *            result
	 * @param buildResultUUID
	 *            uuid of the build result to return
	 * @param dbg
	 *            optional debugger
	 * @return the latest state of the build result
	 * @throws TeamRepositoryException
	 */
	public static IBuildResult getPartialBuildResult(ITeamRepository repository,
			String buildResultUUID, IDebugger dbg)
			throws TeamRepositoryException {
		// NullProgressMonitor again avoids the ambiguity between the monitor overload and the
		// List<String> overload.
		return getPartialBuildResult(repository, buildResultUUID, new NullProgressMonitor(), dbg);
	}

	/**
	 * Returns most recent state of the specified build result.
	 * 
	 * @param repository
	 *            the repository used as the context for fetching the build
	 *            result
	 * @param buildResultUUID
	 *            uuid of the build result to return
	 * @param monitor
	 *            controls cancellation, progress reporting and error decoration
	 * @param dbg
	 *            optional debugger
	 * @return the latest state of the build result
	 * @throws TeamRepositoryException
	 */
	public static IBuildResult getPartialBuildResult(ITeamRepository repository,
			String buildResultUUID, IProgressMonitor monitor, IDebugger dbg)
			throws TeamRepositoryException {
		// Only the properties listed in PROPERTIES_VIEW_ITEM are requested, so the returned item
		// is partial, not complete.
		IBuildResult buildResult = (IBuildResult) repository.itemManager()
				.fetchPartialItem(
						IBuildResult.ITEM_TYPE.createItemHandle(UUID
								.valueOf(buildResultUUID), null),
						1,
						Arrays.asList(IBuildResult.PROPERTIES_VIEW_ITEM),
						monitor);

		if (dbg.isDebug()) { // optional method trace
			Debug.inout(dbg, new String[] { className,
					new MethodName() {
					}.getName(),
					LogString.valueOf((IItem) buildResult) });
		}

		return buildResult;
	}

	/**
	 * Returns most recent state of the specified build result.
	 * 
	 * @param repository
	 *            the repository used as the context for fetching the build
	 *            result
	 * @param buildResultUUID
	 *            uuid of the build result to return
	 * @param properties
	 *            properties that need to be fetched
	 * @return the latest state of the build result
	 * @throws TeamRepositoryException
	 */
	public static IBuildResult getPartialBuildResult(ITeamRepository repository,
			String buildResultUUID, List<String> properties)
			throws TeamRepositoryException {
		// With five arguments, a null monitor resolves unambiguously to the overload that takes
		// the properties list.
		return getPartialBuildResult(repository, buildResultUUID, properties,
				null, new Debugger(BuildResult.class));
	}

	/**
	 * Returns most recent state of the specified build result.
	 * 
	 * @param repository
	 *            the repository used as the context for fetching the build
	 *            result
	 * @param buildResultUUID
	 *            uuid of the build result to return
	 * @param properties
	 *            properties that need to be fetched
	 * @param monitor
	 *            controls cancellation, progress reporting and error decoration
	 * @return the latest state of the build result
	 * @throws TeamRepositoryException
	 */
	public static IBuildResult getPartialBuildResult(ITeamRepository repository,
			String buildResultUUID, List<String> properties,
			IProgressMonitor monitor) throws TeamRepositoryException {
		return getPartialBuildResult(repository, buildResultUUID, properties,
				monitor, new Debugger(BuildResult.class));
	}

	/**
	 * Returns most recent state of the specified build result.
	 * 
	 * @param repository
	 *            the repository used as the context for fetching the build
	 *            result
	 * @param buildResultUUID
	 *            uuid of the build result to return
	 * @param properties
	 *            properties that need to be fetched
	 * @param dbg
	 *            optional debugger
	 * @return the latest state of the build result
	 * @throws TeamRepositoryException
	 */
	public static IBuildResult getPartialBuildResult(ITeamRepository repository,
			String buildResultUUID, List<String> properties, IDebugger dbg)
			throws TeamRepositoryException {
		return getPartialBuildResult(repository, buildResultUUID, properties, null, dbg);
	}

	/**
	 * Returns most recent state of the specified build result.
	 * 
	 * @param repository
	 *            the repository used as the context for fetching the build
	 *            result
	 * @param buildResultUUID
	 *            uuid of the build result to return
	 * @param properties
	 *            properties that need to be fetched
	 * @param monitor
	 *            controls cancellation, progress reporting and error decoration
	 * @param dbg
	 *            optional debugger
	 * @return the latest state of the build result
	 * @throws TeamRepositoryException
	 */
	public static IBuildResult getPartialBuildResult(ITeamRepository repository,
			String buildResultUUID, List<String> properties,
			IProgressMonitor monitor, IDebugger dbg)
			throws TeamRepositoryException {
		// The caller chooses the properties. The list is passed through unchanged, and the fetch
		// uses flag 1 as getCurrentBuildResult does.
		IBuildResult buildResult = (IBuildResult) repository.itemManager()
				.fetchPartialItem(
						IBuildResult.ITEM_TYPE.createItemHandle(UUID
								.valueOf(buildResultUUID), null),
						1, properties, monitor);

		if (dbg.isDebug()) { // optional method trace
			Debug.inout(dbg, new String[] { className,
					new MethodName() {
					}.getName(),
					LogString.valueOf((IItem) buildResult) });
		}

		return buildResult;
	}

	/**
	 * Get the build result's autoDeliverTarget contribution if one exists.
	 * 
	 * @param buildResult
	 *            build result to get contribution from
	 * @param teamBuildClient
	 *            the team build client used as the context for the operation
	 * @return the build workspace contribution if it exists
	 * @throws TeamRepositoryException
	 */
	public static IWorkspace getBuildResultAutoDeliverTargetContribution(
			IBuildResult buildResult, ITeamBuildClient teamBuildClient)
			throws TeamRepositoryException {
		return getBuildResultAutoDeliverTargetContribution(buildResult,
				teamBuildClient, null, new Debugger(BuildResult.class));
	}

	/**
	 * Get the build result's autoDeliverTarget contribution if one exists.
	 * 
	 * @param buildResult
	 *            build result to get contribution from
	 * @param teamBuildClient
	 *            the team build client used as the context for the operation
	 * @param monitor
	 *            controls cancellation, progress reporting and error decoration
	 * @return the build workspace contribution if it exists
	 * @throws TeamRepositoryException
	 */
	public static IWorkspace getBuildResultAutoDeliverTargetContribution(
			IBuildResult buildResult, ITeamBuildClient teamBuildClient,
			IProgressMonitor monitor) throws TeamRepositoryException {
		return getBuildResultAutoDeliverTargetContribution(buildResult,
				teamBuildClient, monitor, new Debugger(BuildResult.class));
	}

	/**
	 * Get the build result's autoDeliverTarget contribution if one exists.
	 * 
	 * @param buildResult
	 *            build result to get contribution from
	 * @param teamBuildClient
	 *            the team build client used as the context for the operation
	 * @param dbg
	 *            optional debugger
	 * @return the build workspace contribution if it exists
	 * @throws TeamRepositoryException
	 */
	public static IWorkspace getBuildResultAutoDeliverTargetContribution(
			IBuildResult buildResult, ITeamBuildClient teamBuildClient,
			IDebugger dbg) throws TeamRepositoryException {
		return getBuildResultAutoDeliverTargetContribution(buildResult,
				teamBuildClient, null, dbg);
	}

	/**
	 * Get the build result's autoDeliverTarget contribution if one exists.
	 * 
	 * @param buildResult
	 *            build result to get contribution from
	 * @param teamBuildClient
	 *            the team build client used as the context for the operation
	 * @param monitor
	 *            controls cancellation, progress reporting and error decoration
	 * @param dbg
	 *            optional debugger
	 * @return the build workspace contribution if it exists
	 * @throws TeamRepositoryException
	 */
	public static IWorkspace getBuildResultAutoDeliverTargetContribution(
			IBuildResult buildResult, ITeamBuildClient teamBuildClient,
			IProgressMonitor monitor, IDebugger dbg)
			throws TeamRepositoryException {
		// The string selects the contribution type. Only contributions of that type come back.
		IBuildResultContribution[] workspaceContribution = teamBuildClient
				.getBuildResultContributions(buildResult,
						new String[] { "autoDeliverTarget" },
						monitor);

		// The logged count is the number of matching contributions, which can be more than one.
		if (dbg.isDebug())
			Debug.inout(dbg, new String[] { className,
					new MethodName() {
					}.getName(),
					Integer.toString(workspaceContribution.length) });

		// Only the first contribution is used, and any others are ignored. null is returned when
		// there is none.
		return workspaceContribution.length > 0 ? (IWorkspace) workspaceContribution[0]
				.getExtendedContribution()
				: null;
	}

	/**
	 * Get the build result's snapshot contribution if one exists.
	 * 
	 * @param buildResult
	 *            build result to get contribution from
	 * @param teamBuildClient
	 *            the team build client used as the context for the operation
	 * @return the build snapshot contribution if it exists
	 * @throws TeamRepositoryException
	 */
	public static IBaselineSetHandle getBuildResultSnapshotContribution(
			IBuildResult buildResult, ITeamBuildClient teamBuildClient)
			throws TeamRepositoryException {
		return getBuildResultSnapshotContribution(buildResult, teamBuildClient,
				null, new Debugger(BuildResult.class));
	}

	/**
	 * Get the build result's snapshot contribution if one exists.
	 * 
	 * @param buildResult
	 *            build result to get contribution from
	 * @param teamBuildClient
	 *            the team build client used as the context for the operation
	 * @param monitor
	 *            controls cancellation, progress reporting and error decoration
	 * @return the build snapshot contribution if it exists
	 * @throws TeamRepositoryException
	 */
	public static IBaselineSetHandle getBuildResultSnapshotContribution(
			IBuildResult buildResult, ITeamBuildClient teamBuildClient,
			IProgressMonitor monitor) throws TeamRepositoryException {
		return getBuildResultSnapshotContribution(buildResult, teamBuildClient,
				monitor, new Debugger(BuildResult.class));
	}

	/**
	 * Get the build result's snapshot contribution if one exists.
	 * 
	 * @param buildResult
	 *            build result to get contribution from
	 * @param teamBuildClient
	 *            the team build client used as the context for the operation
	 * @param dbg
	 *            optional debugger
	 * @return the build snapshot contribution if it exists
	 * @throws TeamRepositoryException
	 */
	public static IBaselineSetHandle getBuildResultSnapshotContribution(
			IBuildResult buildResult, ITeamBuildClient teamBuildClient,
			IDebugger dbg) throws TeamRepositoryException {
		return getBuildResultSnapshotContribution(buildResult, teamBuildClient,
				null, dbg);
	}

	/**
	 * Get the build result's snapshot contribution if one exists.
	 * 
	 * @param buildResult
	 *            build result to get contribution from
	 * @param teamBuildClient
	 *            the team build client used as the context for the operation
	 * @param monitor
	 *            controls cancellation, progress reporting and error decoration
	 * @param dbg
	 *            optional debugger
	 * @return the build snapshot contribution if it exists
	 * @throws TeamRepositoryException
	 */
	public static IBaselineSetHandle getBuildResultSnapshotContribution(
			IBuildResult buildResult, ITeamBuildClient teamBuildClient,
			IProgressMonitor monitor, IDebugger dbg)
			throws TeamRepositoryException {
		// Requests only snapshot contributions. The extended contribution is then cast to a
		// baseline set handle.
		IBuildResultContribution[] snapshotContribution = teamBuildClient
				.getBuildResultContributions(buildResult,
						new String[] { "buildSnapshot" },
						monitor);

		if (dbg.isDebug())
			Debug.inout(dbg, new String[] { className,
					new MethodName() {
					}.getName(),
					Integer.toString(snapshotContribution.length) });

		// Only the first snapshot is used. null is returned when the build recorded none.
		return snapshotContribution.length > 0 ? (IBaselineSetHandle) snapshotContribution[0]
				.getExtendedContribution()
				: null;
	}

	/**
	 * Get the build result's buildWorkspace contribution if one exists.
	 * 
	 * @param buildResult
	 *            build result to get contribution from
	 * @param teamBuildClient
	 *            the team build client used as the context for the operation
	 * @return the build workspace contribution if it exists
	 * @throws TeamRepositoryException
	 */
	public static IWorkspace getBuildResultWorkspaceContribution(
			IBuildResult buildResult, ITeamBuildClient teamBuildClient)
			throws TeamRepositoryException {
		return getBuildResultWorkspaceContribution(buildResult, teamBuildClient,
				null, new Debugger(BuildResult.class));
	}

	/**
	 * Get the build result's buildWorkspace contribution if one exists.
	 * 
	 * @param buildResult
	 *            build result to get contribution from
	 * @param teamBuildClient
	 *            the team build client used as the context for the operation
	 * @param monitor
	 *            controls cancellation, progress reporting and error decoration
	 * @return the build workspace contribution if it exists
	 * @throws TeamRepositoryException
	 */
	public static IWorkspace getBuildResultWorkspaceContribution(
			IBuildResult buildResult, ITeamBuildClient teamBuildClient,
			IProgressMonitor monitor) throws TeamRepositoryException {
		return getBuildResultWorkspaceContribution(buildResult, teamBuildClient,
				monitor, new Debugger(BuildResult.class));
	}

	/**
	 * Get the build result's buildWorkspace contribution if one exists.
	 * 
	 * @param buildResult
	 *            build result to get contribution from
	 * @param teamBuildClient
	 *            the team build client used as the context for the operation
	 * @param dbg
	 *            optional debugger
	 * @return the build workspace contribution if it exists
	 * @throws TeamRepositoryException
	 */
	public static IWorkspace getBuildResultWorkspaceContribution(
			IBuildResult buildResult, ITeamBuildClient teamBuildClient,
			IDebugger dbg) throws TeamRepositoryException {
		return getBuildResultWorkspaceContribution(buildResult, teamBuildClient,
				null, dbg);
	}

	/**
	 * Get the build result's buildWorkspace contribution if one exists.
	 * 
	 * @param buildResult
	 *            build result to get contribution from
	 * @param teamBuildClient
	 *            the team build client used as the context for the operation
	 * @param monitor
	 *            controls cancellation, progress reporting and error decoration
	 * @param dbg
	 *            optional debugger
	 * @return the build workspace contribution if it exists
	 * @throws TeamRepositoryException
	 */
	public static IWorkspace getBuildResultWorkspaceContribution(
			IBuildResult buildResult, ITeamBuildClient teamBuildClient,
			IProgressMonitor monitor, IDebugger dbg)
			throws TeamRepositoryException {
		// The buildWorkspace type is read the same way as autoDeliverTarget above. Only the key
		// string differs.
		IBuildResultContribution[] workspaceContribution = teamBuildClient
				.getBuildResultContributions(buildResult,
						new String[] { "buildWorkspace" },
						monitor);

		if (dbg.isDebug())
			Debug.inout(dbg, new String[] { className,
					new MethodName() {
					}.getName(),
					Integer.toString(workspaceContribution.length) });

		// Only the first workspace contribution is used. null is returned when none exists.
		return workspaceContribution.length > 0 ? (IWorkspace) workspaceContribution[0]
				.getExtendedContribution()
				: null;
	}

}
