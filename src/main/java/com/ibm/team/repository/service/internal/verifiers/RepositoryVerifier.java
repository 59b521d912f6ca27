/*
 * Checks core repository data: exactly one repository root item must exist and load, and every
 * contributor with a details handle must point at details that exist. activate resolves the item,
 * query and import services through initializeServices, and verify needs those fields to be set.
 * verify runs both checks and wraps both results in a MultiStatus. Root problems are reported as
 * ERROR statuses. Contributor problems are gathered under a WARNING status, and any individual
 * contributor lookup failure becomes an ERROR entry within it.
 */
package com.ibm.team.repository.service.internal.verifiers;

import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorDetailsHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IRepositoryRoot;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.ItemType;
import com.ibm.team.repository.common.model.query.BaseContributorQueryModel;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.internal.IRepositoryImportService;
import com.ibm.team.repository.service.internal.verifiers.nls.Messages;
import com.ibm.team.repository.service.verifiers.AbstractRepositoryVerifier;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;

public class RepositoryVerifier extends AbstractRepositoryVerifier {

	private static final String NLS_DETAILS_ASSOCIATED_WITH_CONTRIBUTOR_NOT_PRESENT = "RepositoryVerifier.DetailsAssociatedWithContributorNotPresent"; //$NON-NLS-1$

	private static final String NLS_ERROR_VERIFYING_CONTRIBUTORS = "RepositoryVerifier.ErrorVerifyingContributors"; //$NON-NLS-1$

	private static final String NLS_ERROR_VERIFYING_DETAILS_ASSOCIATED_WITH_CONTRIBUTOR = "RepositoryVerifier.ErrorVerifyingDetailsAssociatedWithContributor"; //$NON-NLS-1$

	private static final String NLS_ERROR_VERIFYING_REPOSITORY_ROOT = "RepositoryVerifier.ErrorVerifyingRepositoryRoot"; //$NON-NLS-1$

	private static final String NLS_INCONCISTENT_CONTRIBUTOR_DATA = "RepositoryVerifier.InconcistentContributorData"; //$NON-NLS-1$

	private static final String NLS_INCONSISTENT_REPOSITORY_DATA = "RepositoryVerifier.InconsistentRepositoryData"; //$NON-NLS-1$

	private static final String NLS_MULTIPLE_REPOSITORY_ROOTS_DETECTED = "RepositoryVerifier.MultipleRepositoryRootsDetected"; //$NON-NLS-1$

	private static final String NLS_NULL_REPOSITORY_ROOT = "RepositoryVerifier.NullRepositoryRoot"; //$NON-NLS-1$

	private static final String NLS_VERIFICATION_SUCCESSFUL = "RepositoryVerifier.VerificationSuccessful"; //$NON-NLS-1$

	private static final String EMPTY_STRING = ""; //$NON-NLS-1$

	private static final String PLUGIN_ID = "com.ibm.team.repository"; //$NON-NLS-1$

	private IRepositoryItemService repositoryItemService;

	private IRepositoryImportService repositoryImportService;
	
	private IQueryService queryService;

	protected void activate() {
		initializeServices();
	}

	public void initializeServices() {
		this.repositoryItemService = getService(IRepositoryItemService.class);
		this.queryService = getService(IQueryService.class);
		this.repositoryImportService = getService(IRepositoryImportService.class);
	}

	public IStatus verify(int level) {
		// Both checks always run, even when the root check fails, so both results appear as
		// children.
		IStatus repositoryRootStatus = verifyRepositoryRoot();
		IStatus contributorDetailsStatus = verifyContributorDetailsAssociatedWithContributor();
		IStatus[] multiStatus = {repositoryRootStatus, contributorDetailsStatus};
		// A root ERROR chooses the inconsistent-data message first, then a WARNING from either
		// check does; every other combination takes the success message.
		if (repositoryRootStatus.getSeverity() == IStatus.ERROR) {
			return new MultiStatus(PLUGIN_ID, IStatus.ERROR, multiStatus, Messages.getString(NLS_INCONSISTENT_REPOSITORY_DATA), null);
		}
		if ((repositoryRootStatus.getSeverity() == IStatus.WARNING) || (contributorDetailsStatus.getSeverity() == IStatus.WARNING)) {
			return new MultiStatus(PLUGIN_ID, IStatus.WARNING, multiStatus, Messages.getString(NLS_INCONSISTENT_REPOSITORY_DATA), null);
		}
		return new MultiStatus(PLUGIN_ID, IStatus.OK, multiStatus, Messages.getString(NLS_VERIFICATION_SUCCESSFUL), null);
	}

	private IStatus verifyRepositoryRoot() {
		try {
			// Root items are counted by type rather than only loaded through getRepositoryRoot, so
			// duplicates are detected. No ids or a null array give the null-root error, two or
			// more give the multiple-roots error, and exactly one is then loaded, where a null
			// result again gives the null-root error.
			UUID[] repoRootItemIds = repositoryImportService.findItemIdsForType((ItemType) IRepositoryRoot.ITEM_TYPE);
			if (repoRootItemIds == null || repoRootItemIds.length == 0) {
				return createNullRepositoryRootStatus();
			}
			else if (repoRootItemIds.length != 1) {
				return createMultipleRepositoryRootStatus();
			}
			else {
				IRepositoryRoot repoRoot = repositoryItemService.getRepositoryRoot();
				if (repoRoot == null) {
					return createNullRepositoryRootStatus();
				}
				else {
					return new Status(IStatus.OK, PLUGIN_ID, EMPTY_STRING);
				}
			}
		}
		catch (TeamRepositoryException e) {
			return new Status(IStatus.ERROR, PLUGIN_ID, Messages.getString(NLS_ERROR_VERIFYING_REPOSITORY_ROOT));
		}	
	}
	
	private IStatus createNullRepositoryRootStatus() {
		return new Status(IStatus.ERROR, PLUGIN_ID, Messages.getString(NLS_NULL_REPOSITORY_ROOT));
	}
	
	private IStatus createMultipleRepositoryRootStatus() {
		return new Status(IStatus.ERROR, PLUGIN_ID, Messages.getString(NLS_MULTIPLE_REPOSITORY_ROOTS_DETECTED));
	}

	/**
	 * Contributors are read in pages of 100 handles. Each one is fetched in full so its details
	 * handle can be read, and only non-OK results are collected.
	 */
	public IStatus verifyContributorDetailsAssociatedWithContributor() {
		List<IStatus> statusList = new ArrayList<IStatus>();
		try {
			IItemQuery allContributorsQuery = createAllContributorsQuery();
			IItemQueryPage pageHandle = queryService.queryItems(allContributorsQuery, IQueryService.EMPTY_PARAMETERS, 100);
			boolean more = true;
			// Each pass handles the current page and then, while hasNext is true, fetches the next
			// page using the token and the next start position.
			while (more) {
				List<IItemHandle> itemHandles = pageHandle.getItemHandles();
				// A null or empty page is skipped, but paging still continues.
				if ((itemHandles != null) && (itemHandles.size() > 0)) {
					for (IItemHandle itemHandle : itemHandles) {
						IItem item = repositoryItemService.fetchItem(itemHandle, null);
						IStatus status = verifyContributor(item);
						if (status.getSeverity() != IStatus.OK) {
							statusList.add(status);
						}
					}
				}
				more = pageHandle.hasNext();
				if (more) {
					pageHandle = (IItemQueryPage) queryService.fetchPage(pageHandle.getToken(), pageHandle.getNextStartPosition(), 100);				
				}
			}
		}
		catch(Exception e) {
			return new Status(IStatus.ERROR, PLUGIN_ID, Messages.getString(NLS_ERROR_VERIFYING_CONTRIBUTORS));
		}
		if (statusList.size() == 0 ) {
			return createOKStatus();
		}
		IStatus[] statusArray = new IStatus[statusList.size()];
		statusArray = statusList.toArray(statusArray);
		// The problems are wrapped under one WARNING MultiStatus, even when some entries are ERROR
		// statuses from failed detail lookups.
		return new MultiStatus(PLUGIN_ID, IStatus.WARNING, statusArray, Messages.getString(NLS_INCONCISTENT_CONTRIBUTOR_DATA), null);
	}

	private IItemQuery createAllContributorsQuery() {
		// The query uses the contributor model root with no filter, so it matches all
		// contributors.
		BaseContributorQueryModel.ContributorQueryModel contributorQueryModel = BaseContributorQueryModel.ContributorQueryModel.ROOT;
		IItemQuery itemQuery = (IItemQuery) IItemQuery.FACTORY.newInstance(contributorQueryModel);
		return itemQuery;
	}

	private IStatus verifyContributor(IItem item) {
		// The cast relies on the contributor query returning only contributors.
		IContributor contributor = (IContributor) item;
		IContributorDetailsHandle details = contributor.getDetails();
		// A contributor with no details handle counts as consistent.
		if (details == null) {
			return createOKStatus();
		}
		boolean detailsExists = false;
		try {			
			detailsExists = repositoryItemService.itemExists(details);
		}
		catch (Exception e) {			
			String userId = contributor.getUserId();
			String pattern = Messages.getString(NLS_ERROR_VERIFYING_DETAILS_ASSOCIATED_WITH_CONTRIBUTOR);
			String message = NLS.bind(pattern, new Object[] { userId });
			return new Status(IStatus.ERROR, PLUGIN_ID, message);
		}
		if (!detailsExists) {
			return createDetailsDoesNotExistsStatus(contributor);
		}
		return createOKStatus();
	}

	/**
	 * A missing details item is reported as a WARNING naming the contributor's user id.
	 */
	private IStatus createDetailsDoesNotExistsStatus(IContributor contributor) {
		String userId = contributor.getUserId();
		String pattern = Messages.getString(NLS_DETAILS_ASSOCIATED_WITH_CONTRIBUTOR_NOT_PRESENT);
		String message = NLS.bind(pattern, new Object[] { userId });
		return new Status(IStatus.WARNING, PLUGIN_ID, message);
	}
}
