package com.ibm.team.repository.internal.service.auth;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.internal.auth.model.AppCreds;
import com.ibm.team.repository.internal.auth.model.AppCredsHandle;
import com.ibm.team.repository.internal.auth.model.query.BaseAppCredsQueryModel;
import com.ibm.team.repository.internal.service.auth.nls.Messages;
import com.ibm.team.repository.migration.AbstractMigrationHandler;
import com.ibm.team.repository.service.IItemQueryResult;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerQueryService;

import java.util.ArrayList;
import java.util.HashSet;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

public class AppCredsMigrationHandlerFrom30 extends AbstractMigrationHandler {

	@Override
	protected void initializeMapping() {}

	/**
	 * Exported data at model version 4 or later is skipped; only older data is checked for
	 * malformed or duplicate credentials.
	 */
	private static final int AppCredsIndexIntroduction = 4;

	@Override
	public IStatus postAddTables() throws TeamRepositoryException {

		final HashSet <CredsWrapper> credsSet = new HashSet<CredsWrapper>(255);
		final ArrayList <AppCredsHandle> credsToDelete = new ArrayList<AppCredsHandle>(255);

		/*
		 * Check to see if appCreds model exists. If not, there is no processing to perform.
		 */
		String currentModelVersionStr = this.getVersionOfExportedData();
		if (currentModelVersionStr == null) {
			logger.debug("Importing from a database where the appCreds model doesn't exist");
			return createOKStatus();
		}

		// A version string that is not a plain integer throws NumberFormatException and aborts the
		// migration.
		int currentModelVersion = Integer.parseInt(currentModelVersionStr);
		logger.debug(String.format("Current model version: %d", currentModelVersion));

		if (currentModelVersion >= AppCredsIndexIntroduction) {
			logger.debug("Current model under conversion does not require index file processing");
			return createOKStatus();
		}

		/*
		 * Before creating the compound index, we need to check for any
		 * duplicates that might exist in the data.  Malformed or duplicate
		 * instances are queued for deletion.
		 * Need to do the following:
		 *    1. Issue query to get all appCreds instances in the repository
		 *    2. Verify that the principal ID and client ID values are not null
		 *    3. Add the client ID + UserID + principalContext strings to a temp set and
		 *       queue any instance already present in the set for deletion.
		 */
		logger.debug("Creating application credentials compound index");

		// Initialize query to retrieve all AppCreds instances in the collection
		BaseAppCredsQueryModel.AppCredsQueryModel root = BaseAppCredsQueryModel.AppCredsQueryModel.ROOT;
	    IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(root);

	    // Invokes the query service to retrieve the AppCreds instances
		IItemQueryResult result = this.getQueryService().queryItems(query, IServerQueryService.EMPTY_PARAMETERS);

		/* Process query result to verify fields values are not null and
		 * instance is not a duplicate
		 */
		int normalCounter = 0;
		int abnormalCounter = 0;
		logger.debug("Verifying normalized application credentials");

		while (result.hasNext()) {
			AppCredsHandle handle = (AppCredsHandle)result.nextHandle();
			AppCreds appCreds = this.fetch(handle);

			// NULL value check
			if (appCreds.getAppId() != null && appCreds.getPrincipalId() != null) {

				// The null check above must stay, because the wrapper constructor throws on a null
				// appId or principalId.
				CredsWrapper credsComparer = new CredsWrapper(appCreds);

				/* check if this object is a duplicate with an object that has
				 * already been processed.
				 */
				if (!credsSet.add(credsComparer)) {
					logger.debug(
						String.format(
							"The appCreds object identified by \"%s/%s/%s\" is already present in the database - adding to delete queue",
							appCreds.getAppId(),
							appCreds.getPrincipalId(),
							appCreds.getPrincipalContext()));
					// The first instance seen for a key is kept and later ones are deleted, so
					// which copy survives depends on the order the query returns items.
					credsToDelete.add(handle);
				} else {
					normalCounter++;
				}
			} else {
				logger.debug("Invalid AppCreds instance contains either a null appId or principalId - adding to delete queue");
				credsToDelete.add(handle);
			}
		}

		/* Remove duplicate and NULL creds from the DB.
		 */
		logger.debug("Deleting malformed or duplicate application credentials");
		// If a delete fails, the exception stops this loop, so later queued items stay in place
		// and no status is returned.
		for (AppCredsHandle handle : credsToDelete) {
			delete(handle);
			// This counts only deletions that succeeded, since a failed delete throws before this
			// line.
			abnormalCounter++;
		}

		String statusMsg1 = NLS.bind(Messages.getServerString("AppCredsMigrationHandler_0"), //$NON-NLS-1$
				Integer.toString(normalCounter));
		String statusMsg2 = NLS.bind(Messages.getServerString("AppCredsMigrationHandler_1"), //$NON-NLS-1$
				Integer.toString(abnormalCounter));

		// Both messages go into one OK status, separated by a newline.
		return new Status(IStatus.OK, this.getNamespaceURI(), String.format("%s\n%s", statusMsg1, statusMsg2));
	}

    /**
     * Request to delete the application credentials.
     * Returns nothing.
     */
    private void delete(AppCredsHandle creds)
			throws TeamRepositoryException {
        try {
            this.getItemService().deleteItem(creds);
            return;
        } catch (TeamRepositoryException e) {
            // The failure is logged and rethrown, so the caller sees the original exception.
            logger.debug(String.format("Request for AppCreds deletion failed with Exception \"%s\" - \"%s\"", e.getClass().getSimpleName(), e.getMessage()));
            throw e;
        }
    }

    /**
     * @return the AppCreds object for the specified handle.
     */
    
    private AppCreds fetch(AppCredsHandle handle)
			throws TeamRepositoryException {
        try {
            return (AppCreds)this.getItemService().fetchItem(handle, null);
        } catch (TeamRepositoryException e) {
            logger.debug(String.format("Request for AppCreds fetch failed with Exception \"%s\" - \"%s\"", e.getClass().getSimpleName(), e.getMessage()));
            throw e;
        }
    }

    /**
     * @return a service that can fetch and delete items in the database.
     */
    private IRepositoryItemService getItemService() {
        IRepositoryItemService service = (IRepositoryItemService)this.getService(IRepositoryItemService.class);
        return service;
    }

    /**
     * @return a service that can query the database for items in the repository.
     */
    private IServerQueryService getQueryService() {
        IServerQueryService service = (IServerQueryService)this.getService(IServerQueryService.class);
        return service;
    }

    /**
     * Internal class used to wrap an appCreds instance in order to override equals() and hashCode() methods
     * which are used by sets for testing for presence of an instance and the requirements of not having any
     * duplicates (which is why we need this).
     */
    static class CredsWrapper {
    	/**
    	 * equals and hashCode read these fields on every call, so the wrapped AppCreds must not
    	 * change while the wrapper is in a set.
    	 */
    	private final AppCreds _creds;

    	/**
    	 * Rejecting null appId and principalId here lets equals call equals on them without null
    	 * checks.
    	 */
    	public CredsWrapper(AppCreds creds) {
    		if (creds.getAppId() == null) {
    			throw new IllegalArgumentException("ApplicationId must not be null");
    		} else if (creds.getPrincipalId() == null) {
    			throw new IllegalArgumentException("PrincipalId must not be null");
    		}
    		_creds = creds;
    	}

    	@Override
    	public boolean equals(Object o) {
    		if (o == null || !(o instanceof CredsWrapper))
    			return false;

    		if (this == o)
    			return true;

    		CredsWrapper that = (CredsWrapper)o;

    		if (!_creds.getAppId().equals(that._creds.getAppId())) {
    			return false;
    		}
    		if (!(_creds.getPrincipalId().equals(that._creds.getPrincipalId()))) {
    			return false;
    		}

    		// A null context equals only another null context, and a null context never equals a
    		// non-null one.
    		String credsContext = _creds.getPrincipalContext();
    		String thatContext = that._creds.getPrincipalContext();
    		// handle the null/not-null for instances AND the null/not-null for .getPrincipalContext();
    		if ((credsContext == null && thatContext == null)
    		    || (credsContext != null && credsContext.equals(thatContext))
    		    || (thatContext != null && thatContext.equals(credsContext))) {
    			return true;
    		} else {
    			return false;
    		}
    	}

    	@Override
    	public int hashCode() {
    		// The hash uses the same three fields as equals, so equal wrappers always get equal
    		// hashes. A null context is formatted as "null", e.g. appId "a", principal "p" and no
    		// context give "a/p/null". It therefore shares a hash with the literal context "null"
    		// but is still unequal to it.
    		String hashString = String.format("%s/%s/%s", _creds.getAppId(), _creds.getPrincipalId(), _creds.getPrincipalContext()); //$NON-NLS-1$
    		return hashString.hashCode();
    	}

    	@Override
    	public String toString() {
    		return String.format("%s/%s/%s", _creds.getAppId(), _creds.getPrincipalId(), _creds.getPrincipalContext());
    	}
    }

}
