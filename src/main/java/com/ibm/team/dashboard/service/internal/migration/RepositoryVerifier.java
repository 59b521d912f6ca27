/*
 * Checks the repository's stored dashboard data against fixed structural rules. verify walks every
 * dashboard item first, then every dashboard contributor info item, reading each query in pages of
 * up to 512 handles and fetching each complete item. The integer level controls how deep the
 * checks go: 3 and above checks viewlet pages, 4 and above checks the viewlets in each column, and
 * 5 and above fetches every referenced item to prove it still exists. Each failed check throws
 * AssertionFailedException from the private helpers, so the walk stops at the first problem, and
 * verify turns that failure into an error status.
 */
package com.ibm.team.dashboard.service.internal.migration;

import com.ibm.team.dashboard.common.internal.Column;
import com.ibm.team.dashboard.common.internal.Dashboard;
import com.ibm.team.dashboard.common.internal.DashboardContributorInfo;
import com.ibm.team.dashboard.common.internal.DashboardHandle;
import com.ibm.team.dashboard.common.internal.Scope;
import com.ibm.team.dashboard.common.internal.Viewlet;
import com.ibm.team.dashboard.common.internal.ViewletContributorInfo;
import com.ibm.team.dashboard.common.internal.ViewletPage;
import com.ibm.team.dashboard.common.internal.query.BaseDashboardContributorInfoQueryModel;
import com.ibm.team.dashboard.common.internal.query.BaseDashboardQueryModel;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.verifiers.AbstractRepositoryVerifier;

import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.AssertionFailedException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class RepositoryVerifier extends AbstractRepositoryVerifier {

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.team.repository.service.verifiers.AbstractRepositoryVerifier#verify(int)
	 */
	public IStatus verify(int level) {
		// Dashboards are checked before contributor infos, so the first failing dashboard means no
		// contributor info item is examined in that run.
		try {
			verifyDashboardItems(level);
			verifyDashboardContributorInfoItems(level);
			return Status.OK_STATUS; // no exceptions so the db is good!
		} catch (ThreadDeath t) {
			throw t;
		} catch (Throwable t) {
			// The status message is the message of the first failure, for example "Dashboard title
			// was null", and the throwable is kept as the cause.
			return new Status(IStatus.ERROR, "com.ibm.team.dashboard.service", t.getMessage(), t); //$NON-NLS-1$
		}
	}

	/**
	 * Queries the dashboard model root with no parameters, so every dashboard item is returned.
	 * Pages hold at most 512 handles, and each handle is fetched complete before it is checked.
	 */
	private void verifyDashboardItems(int level) throws TeamRepositoryException {
		BaseDashboardQueryModel.DashboardQueryModel model = BaseDashboardQueryModel.DashboardQueryModel.ROOT;
		IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(model);
		IQueryService queryService = (IQueryService) getService(IQueryService.class);
		IRepositoryItemService itemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
		IItemQueryPage page = queryService.queryItems(query, IQueryService.EMPTY_PARAMETERS, 512);
		while (true) {
			Iterator<IItemHandle> iter = page.getItemHandles().iterator();
			while (iter.hasNext()) {
				IItemHandle handle = iter.next();
				// The cast relies on the dashboard query returning only Dashboard items.
				Dashboard dashboard = (Dashboard) itemService.fetchItem(handle, IRepositoryItemService.COMPLETE);
				verifyDashboardItem(dashboard, level);
			}
			if (!page.hasNext())
				break;
			// Continues the same query by passing the current page's token and its next start
			// position; the loop ends once a page reports no successor.
			page = (IItemQueryPage) queryService.fetchPage(page.getToken(), page.getNextStartPosition(), 512);
		}
	}

	/**
	 * The scope value must be 0, 1 or 2, and the scope item handle must have the matching type.
	 * For example, scope 1 with an IContributorHandle fails the team area check.
	 */
	private void verifyDashboardItem(Dashboard dashboard, int level) throws TeamRepositoryException {
		Scope scope = dashboard.getScope();
		assertNotNull(scope, "Dashboard item's scope was null");
		IItemHandle scopeItemHandle = dashboard.getScopeItem();
		assertNotNull(scopeItemHandle, "Dashboard item's scope item handle was null");
		IRepositoryItemService itemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
		switch (scope.getValue()) {
		case 0: // contributor scope
			assertTrue(scopeItemHandle instanceof IContributorHandle,
					"Contributor scoped dashboard item's scope item must be an IContributorHandle (was " + scopeItemHandle + ")"); //$NON-NLS-1$ //$NON-NLS-2$
			// Existence is checked only at level 5 and above. Any failure from the fetch, not only
			// a missing item, becomes an assertion failure naming the contributor's item id.
			if (level >= 5) {
				IContributorHandle contributorHandle = (IContributorHandle) scopeItemHandle;
				try {
					itemService.fetchItem(contributorHandle, IRepositoryItemService.COMPLETE);
				} catch (ThreadDeath t) {
					throw t;
				} catch (Throwable t) {
					fail("Contributor associated with dashboard could not be fetched: " + contributorHandle.getItemId() + " : " + t); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
			break;
		case 1: // team area scope
			assertTrue(scopeItemHandle instanceof ITeamAreaHandle,
					"Team area scoped dashboard item's scope item must be an ITeamAreaHandle (was " + scopeItemHandle + ")"); //$NON-NLS-1$ //$NON-NLS-2$
			// This follows the same level 5 rule as the contributor case, applied to the team area
			// handle.
			if (level >= 5) {
				ITeamAreaHandle teamAreaHandle = (ITeamAreaHandle) scopeItemHandle;
				try {
					itemService.fetchItem(teamAreaHandle, IRepositoryItemService.COMPLETE);
				} catch (ThreadDeath t) {
					throw t;
				} catch (Throwable t) {
					fail("Team area associated with dashboard could not be fetched: " + teamAreaHandle.getItemId() + " : " + t); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
			break;
		case 2: // project area scope
			assertTrue(scopeItemHandle instanceof IProjectAreaHandle,
					"Project area scoped dashboard item's scope item must be an IProjectAreaHandle (was " + scopeItemHandle + ")"); //$NON-NLS-1$ //$NON-NLS-2$
			// This follows the same level 5 rule, applied to the project area handle.
			if (level >= 5) {
				IProjectAreaHandle projectAreaHandle = (IProjectAreaHandle) scopeItemHandle;
				try {
					itemService.fetchItem(projectAreaHandle, IRepositoryItemService.COMPLETE);
				} catch (ThreadDeath t) {
					throw t;
				} catch (Throwable t) {
					fail("Project area associated with dashboard could not be fetched: " + projectAreaHandle.getItemId() + " : " + t); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
			break;
		default:
			// Any other scope value ends verification here, so the process area, title and pages
			// of this dashboard are not checked.
			fail("Dashboard item's scope has an unknown value (" + scope.getValue() + ")"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		// A process area is optional, and a null handle skips both its type check and its fetch.
		// When it is set, its type does not have to match the scope.
		IItemHandle processAreaHandle = dashboard.getProcessArea();
		if (processAreaHandle != null) {
			assertTrue(processAreaHandle instanceof ITeamAreaHandle || processAreaHandle instanceof IProjectAreaHandle, "Process area handle, if set, must be either a ITeamAreaHandle or IProjectAreaHandle, but was: " + processAreaHandle); //$NON-NLS-1$
			if (level >= 5) {
				try {
					itemService.fetchItem(processAreaHandle, IRepositoryItemService.COMPLETE);
				} catch (ThreadDeath t) {
					throw t;
				} catch (Throwable t) {
					fail("Process area associated with dashboard could not be fetched: " + processAreaHandle.getItemId() + " : " + t); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
		}
		String title = dashboard.getTitle();
		assertNotNull(title, "Dashboard title was null"); //$NON-NLS-1$
		// An empty title fails just as a null title does, so every dashboard needs at least one
		// character of title.
		assertTrue(title.length() > 0, "Dashboard title has zero length; should not have been permitted"); //$NON-NLS-1$
		List<ViewletPage> pages = dashboard.getViewletPages();
		assertNotNull(pages, "Dashboard's viewlet pages was null"); //$NON-NLS-1$
		// Every dashboard must have at least one viewlet page, even at the lowest level.
		assertTrue(pages.size() > 0, "Dashboard had zero viewlet pages; should not be allowed"); //$NON-NLS-1$
		
		// Below level 3 only the dashboard's own fields are checked, and its pages are only
		// counted.
		if (level >= 3) {
			Iterator<ViewletPage> iter = pages.iterator();
			while (iter.hasNext()) {
				verifyViewletPage(iter.next(), level);
			}
		}
	}

	private void verifyViewletPage(ViewletPage page, int level) throws TeamRepositoryException {
		String id = page.getId();
		assertNotNull(id, "Viewlet page id was null"); //$NON-NLS-1$
		assertTrue(id.length() > 0, "Viewlet page id has zero length"); //$NON-NLS-1$
		String title = page.getTitle();
		assertNotNull(title, "Viewlet page title was null"); //$NON-NLS-1$
		assertTrue(title.length() > 0, "Viewlet page title has zero length; should not have been permitted"); //$NON-NLS-1$
		List<Column> columns = page.getColumns();
		assertNotNull(columns, "Viewlet page's columns was null"); //$NON-NLS-1$
		assertTrue(columns.size() > 0, "Viewlet page had zero columns; should not be allowed"); //$NON-NLS-1$
		// A page must have from 1 to 3 columns. For example, a page with 4 columns fails with
		// "Viewlet page had 4 columns".
		assertTrue(columns.size() <= 3, "Viewlet page had " + columns.size() + " columns. Should not be allowed."); //$NON-NLS-1$ //$NON-NLS-2$
		
		// Column contents are examined only at level 4 and above. Reaching this point also
		// requires level 3, which the caller enforces.
		if (level >= 4) {
			Iterator<Column> iter = columns.iterator();
			while (iter.hasNext()) {
				verifyColumn(iter.next(), level);
			}
		}
	}
	
	/**
	 * A column with no viewlets passes, because the loop simply does not run.
	 */
	private void verifyColumn(Column column, int level) throws TeamRepositoryException {
		List<Viewlet> viewlets = column.getViewlets();
		Iterator<Viewlet> iter = viewlets.iterator();
		while (iter.hasNext()) {
			verifyViewlet(iter.next(), level);
		}
	}

	/**
	 * The level is not consulted here. Each viewlet needs a non-empty id and a non-empty
	 * definition id.
	 */
	private void verifyViewlet(Viewlet viewlet, int level) throws TeamRepositoryException {
		String id = viewlet.getId();
		assertNotNull(id, "Viewlet id was null"); //$NON-NLS-1$
		assertTrue(id.length() > 0, "Viewlet id has zero length"); //$NON-NLS-1$
		String definitionId = viewlet.getDefinitionId();
		assertNotNull(definitionId, "Viewlet definition id was null"); //$NON-NLS-1$
		assertTrue(definitionId.length() > 0, "Viewlet definition id has zero length"); //$NON-NLS-1$
	}

	/**
	 * Uses the same paging walk as verifyDashboardItems, applied to the contributor info query
	 * model: pages of up to 512 handles, each fetched complete.
	 */
	private void verifyDashboardContributorInfoItems(int level) throws TeamRepositoryException {
		BaseDashboardContributorInfoQueryModel.DashboardContributorInfoQueryModel model = BaseDashboardContributorInfoQueryModel.DashboardContributorInfoQueryModel.ROOT;
		IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(model);
		IQueryService queryService = (IQueryService) getService(IQueryService.class);
		IRepositoryItemService itemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
		IItemQueryPage page = queryService.queryItems(query, IQueryService.EMPTY_PARAMETERS, 512);
		while (true) {
			Iterator<IItemHandle> iter = page.getItemHandles().iterator();
			while (iter.hasNext()) {
				IItemHandle handle = iter.next();
				DashboardContributorInfo info = (DashboardContributorInfo) itemService.fetchItem(handle, IRepositoryItemService.COMPLETE);
				verifyDashboardContributorInfoItem(info, level);
			}
			if (!page.hasNext())
				break;
			page = (IItemQueryPage) queryService.fetchPage(page.getToken(), page.getNextStartPosition(), 512);
		}
	}

	/**
	 * The contributor and dashboard handles must be present at every level, but the items they
	 * point to are fetched only at level 5 and above.
	 */
	private void verifyDashboardContributorInfoItem(DashboardContributorInfo info, int level) throws TeamRepositoryException {
		IContributorHandle contributorHandle = info.getContributor();
		assertNotNull(contributorHandle, "Dashboard contributor info's contributor handle was null"); //$NON-NLS-1$
		IRepositoryItemService itemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
		if (level >= 5) {
			try {
				itemService.fetchItem(contributorHandle, IRepositoryItemService.COMPLETE);
			} catch (ThreadDeath t) {
				throw t;
			} catch (Throwable t) {
				fail("Contributor associated with dashboard contributor info could not be fetched: " + contributorHandle.getItemId() + " : " + t); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		DashboardHandle dashboardHandle = info.getDashboard();
		// A null dashboard handle fails at every level, whether or not the dashboard itself is
		// fetched.
		assertNotNull(dashboardHandle, "Dashboard contributor info's dashboard handle was null; this item should have been deleted when dashboard was deleted"); //$NON-NLS-1$
		if (level >= 5) {
			try {
				itemService.fetchItem(dashboardHandle, IRepositoryItemService.COMPLETE);
			} catch (ThreadDeath t) {
				throw t;
			} catch (Throwable t) {
				fail("Dashboard associated with dashboard contributor info could not be fetched: " + dashboardHandle.getItemId() + " : " + t); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		List<ViewletContributorInfo> viewletInfos = info.getViewletInfo();
		assertNotNull(viewletInfos, "Dashboard contributor info's viewlet info was null"); //$NON-NLS-1$
		// Every contributor info must carry at least one viewlet info entry.
		assertTrue(viewletInfos.size() > 0, "Dashboard contributor info's viewlet info had no entries"); //$NON-NLS-1$
	}

	/**
	 * Throws AssertionFailedException, which unwinds all the way to verify's Throwable handler and
	 * becomes the error status.
	 */
	private void assertNotNull(Object obj, String msg) {
		if (obj == null) {
			throw new AssertionFailedException(msg);
		}
	}

	/**
	 * Throws AssertionFailedException when the condition is false, with the given message becoming
	 * the status message.
	 */
	private void assertTrue(boolean value, String msg) {
		if (!value) {
			throw new AssertionFailedException(msg);
		}
	}

	/**
	 * Fails unconditionally. It is used for unknown scope values and for fetches that threw.
	 */
	private void fail(String msg) {
		throw new AssertionFailedException(msg);
	}
}
