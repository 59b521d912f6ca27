/*
 * Runs a baseline search against one repository and turns the matching baselines into
 * BaselineWrapper rows. The constructor takes the repository and criteria from a
 * BaselineSearchCriteria and fixes the result cap once. The two setters take effect only if they
 * are called before a fetch. fetchResult converts the criteria to a DTO, asks the workspace
 * manager for at most maxToShow handles, and passes their ids to createWrappers. createWrappers
 * bulk-fetches the baselines and their components, can also load baseline connections and
 * hierarchy data, and builds a wrapper for each baseline whose baseline and component were both
 * fetched.
 */
package com.ibm.team.internal.filesystem.ui.views.search.baseline;

import com.ibm.team.filesystem.ui.wrapper.BaselineWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.internal.viewers.RepositoryQuery;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.scm.client.IBaselineConnection;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.client.internal.RepoFetcher;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IBaselineHierarchyNode;
import com.ibm.team.scm.common.IBaselineHierarchyResult;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.dto.IBaselineSearchCriteria;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.ItemLists;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.osgi.util.NLS;

public class BaselineSearchQuery extends RepositoryQuery<BaselineWrapper> {

	/**
	 * Cap used when the criteria set no maximum and the system property is absent, unparsable or
	 * not positive.
	 */
	private static final int DEFAULT_MAX_TO_SHOW = 1024;
	private int maxToShow = DEFAULT_MAX_TO_SHOW;

	private BaselineSearchCriteria uiCriteria;
	private boolean allowFolderActions = false;
	private boolean calculateBaselineHierarchy = false;

	/**
	 * An explicit maximum in the criteria wins and is taken as is, without a positivity check.
	 * Otherwise the system property is read: "200" gives 200, while "0", "-5" or "abc" keep 1024
	 * and log a message.
	 */
	private void initMaxToShow() {
		final String SCMProperty = "SCM_MAX_BASELINE_QUERY_RESULTS"; //$NON-NLS-1$
		String userDefinedMaxToShow = null;
		if (uiCriteria.isMaxResultsSet()) {
			maxToShow = uiCriteria.getMaxResults();
		} else {
			userDefinedMaxToShow = System.getProperty(SCMProperty);
			if (userDefinedMaxToShow != null) {
				try {
					maxToShow = Integer.parseInt(userDefinedMaxToShow);
					if (maxToShow <= 0) {
						maxToShow = DEFAULT_MAX_TO_SHOW;
						StatusUtil.log(this, NLS.bind(Messages.BaselineSearchQuery_badProperty,
								userDefinedMaxToShow, SCMProperty));
					}
				} catch (NumberFormatException nfe) {
					StatusUtil.log(this, NLS.bind(Messages.BaselineSearchQuery_badProperty, userDefinedMaxToShow,
							SCMProperty));
				}
			}
		}
	}

	BaselineSearchQuery(IOperationRunner operationRunner, BaselineSearchCriteria searchCriteria) {
		super(searchCriteria.getRepo(), operationRunner);
		uiCriteria = searchCriteria;
		// Must run after uiCriteria is assigned, because initMaxToShow reads it; the cap is not
		// recomputed if the criteria change later.
		initMaxToShow();
	}

	public void setAllowFolderActions(boolean allowFolderActions) {
		this.allowFolderActions = allowFolderActions;
	}
	
	public void setCalculateBaselineHierarchy(boolean calculateBaselineHierarchy) {
		this.calculateBaselineHierarchy = calculateBaselineHierarchy;
	}

	@Override
	protected List<BaselineWrapper> fetchResult(boolean needsRefresh, IProgressMonitor monitor) throws TeamRepositoryException {
		// 100 ticks: 75 go to the server search and 20 to building wrappers, and the remaining 5
		// are not claimed here.
		final SubMonitor progress = SubMonitor.convert(monitor, 100);
		IBaselineSearchCriteria criteria = BaselineSearchCriteria.asSearchCriteriaDTO(uiCriteria);
		// The server returns at most maxToShow handles, and their order carries through, because
		// createWrappers walks the ids in this order.
		List<IBaselineHandle> handles = SCMPlatform.getWorkspaceManager(getRepository()).findBaselines(criteria, maxToShow, progress.newChild(75));
		List<ItemId<IBaseline>> baselineIds = ItemLists.handlesToIds(handles);
		List<BaselineWrapper> nextResult = createWrappers(getRepository(), baselineIds, progress.newChild(20));
		return nextResult;
	}
	
	private List<BaselineWrapper> createWrappers(ITeamRepository repo, List<ItemId<IBaseline>> baselineIds, IProgressMonitor monitor) throws TeamRepositoryException {
		// With hierarchy the total is 200 ticks: 70 for baselines, 50 for connections, 30 for
		// components and 50 for the loop. Without it the total is 100, split 70 plus 30, and the
		// loop reports on this monitor directly.
		SubMonitor progress = SubMonitor.convert(monitor, 100 + (calculateBaselineHierarchy ? 100 : 0));
		List<BaselineWrapper> nextResult = new ArrayList<BaselineWrapper>();
		// bulk fetch baselines
		Map<ItemId<IBaseline>, IBaseline> fetchedBaselines = RepoFetcher.fetchCurrents(repo, baselineIds, progress.newChild(70));
		
		// Keyed by baseline item UUID so each wrapper can look up its connection; the map stays
		// empty unless hierarchy is requested.
		Map<UUID, IBaselineConnection> baselineConnections = new HashMap<UUID, IBaselineConnection>(fetchedBaselines.size());
		if (calculateBaselineHierarchy) {
			IWorkspaceManager wm = SCMPlatform.getWorkspaceManager(repo);
			// Connections for all fetched baselines are requested in one call rather than one per
			// wrapper.
			List<IBaselineConnection> bcs = wm.getBaselineConnections(new ArrayList<IBaseline>(fetchedBaselines.values()), progress.newChild(50));
			for(IBaselineConnection connection: bcs) {
				baselineConnections.put(connection.getBaseline().getItemId(), connection);
			}
		}
		// grab components
		Set<ItemId<IComponent>> componentIds = new HashSet<ItemId<IComponent>>();
		// The set means baselines that share a component cause only one fetch of it.
		for (IBaseline next : fetchedBaselines.values()) {
			componentIds.add(new ItemId(next.getComponent()));
		}
		Map<ItemId<IComponent>, IComponent> fetchedComponents = RepoFetcher.fetchCurrents(repo, componentIds, false, progress.newChild(30));
		// now construct wrappers
		final SubMonitor loopProgress = calculateBaselineHierarchy ? progress.newChild(50).setWorkRemaining(baselineIds.size() * 2) : progress;
		for (ItemId<IBaseline> next : baselineIds) {
			IBaseline fetchedBaseline = fetchedBaselines.get(next);
			if (fetchedBaseline == null) {
				continue; // skip baselines that could not be fetched
			}
			ItemId<IComponent> componentId = new ItemId(fetchedBaseline.getComponent());
			IComponent fetchedComponent = fetchedComponents.get(componentId);
			if (fetchedComponent == null) {
				continue; // skip baselines whose component could not be fetched
			}

			BaselineWrapper wrapper;
			// Uses the prefetched connection when one exists; otherwise the wrapper is built from
			// the repository and the baseline.
			IBaselineConnection bc = baselineConnections.get(fetchedBaseline.getItemId());
			if (bc != null) {
				wrapper = new BaselineWrapper(bc, fetchedComponent);
			} else {
				wrapper = new BaselineWrapper(repo, fetchedBaseline, fetchedComponent);
			}
			
			if (calculateBaselineHierarchy) {
				// Hierarchies are loaded one baseline at a time here, and the root node becomes
				// the wrapper's hierarchy data with a null parent.
				IBaselineConnection baselineConnection = wrapper.getBaselineConnection(loopProgress.newChild(1));
				IBaselineHierarchyResult baselineHierarchy = baselineConnection.getBaselineHierarchy(loopProgress.newChild(1));
				IBaselineHierarchyNode baselineHierarchyNode = baselineHierarchy.getRoot();
				wrapper.createHierarchyData(baselineHierarchyNode, null);
			}

			// Every wrapper gets the same flag, so setAllowFolderActions must be called before the
			// fetch.
			wrapper.setAllowFolderActions(allowFolderActions);
			nextResult.add(wrapper);
			progress.done();
		}

		return nextResult;
	}

	@Override
	protected void attachListeners() {
		// No model listeners
	}

	@Override
	protected void detachListeners() {
		// No model listeners
	}

	public String getName() {
		return Messages.BaselineSearchQuery_0;
	}

}
