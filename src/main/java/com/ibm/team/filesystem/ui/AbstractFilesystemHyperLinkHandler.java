package com.ibm.team.filesystem.ui;

import com.ibm.team.foundation.rcp.core.hyperlinks.HyperlinkHandler;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.ITeamRepositoryService;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.common.IWorkspace;

import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

/**
 * Abstract base class for the filesystem hyperlink handlers.
 */
public abstract class AbstractFilesystemHyperLinkHandler extends HyperlinkHandler {

    /**
     * Extract a workspace from the given location.
     * @param location
     * @param monitor
     * @return the extracted workspace or null if not present
     * @throws TeamRepositoryException
     */
    protected IWorkspace extractWorkspace(Location location, IProgressMonitor monitor) throws TeamRepositoryException {
        // Returns null when the location has no workspace query parameter or the workspace cannot
        // be fetched.
        return (IWorkspace) extractItem(IWorkspace.ITEM_TYPE, location, monitor);
    }

    /**
     * Extracts an item from the given location by UUID query parameter
     * 
     * @param itemType identifies the query parameter to query
     * @param location
     * @param monitor
     * @return the extracted item or null if not present
     * @throws TeamRepositoryException
     */
    @SuppressWarnings("unchecked")
    protected <T extends IItem> T extractItem(IItemType itemType, Location location, IProgressMonitor monitor) throws TeamRepositoryException {
        // Budget of 100 ticks: 5 to resolve the repository and 95 to fetch the item.
        SubMonitor subMonitor = SubMonitor.convert(monitor, 100);
        ITeamRepository repository = resolveTeamRepository(location, subMonitor.newChild(5));
        IItemManager itemManager = repository.itemManager();
        T item = null;

        // The query parameter key is the item type's name, and its value is the item's UUID
        // string.
        String uuidString = getQueryParam(location, itemType.getName());
        if (uuidString != null) {
            // UUID parsing happens outside the try, so a malformed UUID string is thrown to the
            // caller instead of giving null.
            UUID id = UUID.valueOf(uuidString);
            try {
                IItemHandle itemHandle = itemType.createItemHandle(id, null);
                item = (T) itemManager.fetchCompleteItem(itemHandle, 1, subMonitor.newChild(95));
            } catch (ItemNotFoundException e) {
                // doesn't exist
                item = null;
            } catch (Exception e) {
                // Any failure while fetching gives null, the same as "not present".
                item = null;
            }

        }
        return item;
    }

    /**
     * Resolves a team repository from the connections.
     * 
     * @param loc the location to resolve
     * @param monitor progress monitor
     * @return the TeamRepository corresponding to loc
     * @throws TeamRepositoryException
     */
    public static ITeamRepository resolveTeamRepository(Location loc, IProgressMonitor monitor) throws TeamRepositoryException {
        // A null location is a programming error and throws immediately.
        if (loc == null)
            throw new IllegalArgumentException("location must not be null"); //$NON-NLS-1$
        // Returns null when the location names no repository. Callers that use the result directly
        // need a repository URI in the location.
        if (loc.getRepoUri() == null) {
            // no repository URI in the location
            return null;
        }
        ITeamRepositoryService service = TeamPlatform.getTeamRepositoryService();

        ITeamRepository repo = service.getTeamRepository(loc.getRepoUri(), monitor);
        return repo;
    }

    /** 
     * Returns the value of a query parameter from the location, or null if not present
     */
    public String getQueryParam(Location location, String key) {
        if (location.hasQueryParms()) {
            Map<String, String[]> queryParams = location.getQueryParms();
            String values[] = queryParams.get(key);
            if (values != null) {
                // Only the first value is returned when the key appears more than once.
                return values[0];
            }
        }
        return null;
    }
}
