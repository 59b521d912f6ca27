package com.ibm.team.workitem.rcp.ui.internal.dashboard;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.workitem.common.query.IQueryDescriptor;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.eclipse.ui.IMemento;

/**
 * group of locations (e.g. referring to items)
 * 
 */
public class LocationGroup<T extends IItemHandle> {

    private static final String KEY_LOCATIONS = "locations"; //$NON-NLS-1$
    private static final String KEY_LOCATION = "location"; //$NON-NLS-1$
    private static final String KEY_URI = "uri"; //$NON-NLS-1$
    private static final String KEY_REPOSITORY_ID = "repoId"; //$NON-NLS-1$

    private Collection<T> fItems;
    /**
     * Filled by createItemHandle with each stored location whose repository could not be resolved.
     * This class only ever appends to it.
     */
    private List<Location> fMissingLocations  = new ArrayList<Location>();

    public LocationGroup() {
        fItems = Collections.emptyList();
    }
    
    public Collection<T> getItems() {
        return fItems;
    }

    /**
     * @param items a collection of item handles
     */
    public void setItems(Collection<T> items) {
        fItems = items;
    }

    /**
     * @return collection of {@link Location} for this config. this will be empty when you either 
     * didn't set any result item yet or all of them are still accessible from the {@link ITeamRepositoryService} 
     * when you are still loading in progress, the collection of result items may be incomplete.
     */
    public List<Location> getMissingLocations() {
        return Collections.unmodifiableList(fMissingLocations);
    }


    /**
     * Reads set of result items from the given memento. 
     * Call this at creation in conjunction with {@link #saveState(IMemento)}
     */
    public void init(IMemento memento) {
        ArrayList<T> items = new ArrayList<T>();
        
        IMemento locations = memento.getChild(KEY_LOCATIONS);
        if (locations != null) {
            for (IMemento locationMemento : locations.getChildren(KEY_LOCATION)) {
                T handle = createItemHandle(locationMemento);
                if (handle != null) {
                    items.add(handle);
                }
            }
        }
        // init replaces the item collection wholesale. It does not merge with items set earlier.
        fItems = items;

        // Legacy keys are read only when the current format yields no resolvable handle. A memento
        // that has both formats therefore uses the current one.
        if (fItems.isEmpty()) {
            fItems = findCompatibilityItems(memento);
        }
    }

    /**
     * Store result items for this configuration in given memento.
     * Call this at dispose in conjunction with {@link #init(IMemento)}
     */
    public void saveState(IMemento memento) {
        IMemento locations = memento.createChild(KEY_LOCATIONS);
        for(T item : fItems) {
            // Every item must have an ITeamRepository as its origin, otherwise the cast throws.
            // Each call adds another "locations" child to the memento.
            ITeamRepository repository = (ITeamRepository) item.getOrigin();
            Location location = Location.itemLocation(item, repository.getRepositoryURI());
            IMemento locationMemento= locations.createChild(KEY_LOCATION);
            locationMemento.putString(KEY_URI, location.toAbsoluteUri().toString());
            // The repository UUID is stored next to the URI so that createItemHandle can still
            // find the repository by id when the URI lookup fails.
            if (repository.getId() != null) {
                locationMemento.putString(KEY_REPOSITORY_ID, repository.getId().getUuidValue());
            }
        }
        
    }
    
    @SuppressWarnings("unchecked")
    private T createItemHandle(IMemento locationMemento) {
        try {
            URI uri = new URI(locationMemento.getString(KEY_URI));
            String repositoryId = locationMemento.getString(KEY_REPOSITORY_ID);
            UUID repositoryUUID = repositoryId != null ? UUID.valueOf(repositoryId) : null;

            Location location = Location.location(uri);
            ItemHandle handle = (ItemHandle) location.getItemHandle();
            // 4: repository lookup flags
            ITeamRepository repository  = TeamPlatform.getTeamRepositoryService().
                getTeamRepository(location.getRepoUri(), 4);
            // Fall back to matching the stored UUID against the connected repositories when
            // nothing answers to the stored URI.
            if (repository == null) {
                repository  = findRepository(repositoryUUID);
            }

            // An unresolved entry is left out of the items and recorded so that
            // getMissingLocations can report it.
            if (repository == null) {
                fMissingLocations.add(location);
                return null;
            }
            handle.setOrigin(repository);
            return (T) handle;
        } catch (URISyntaxException e) {
            return null;
        } catch(IllegalArgumentException e) {
            return null;
        } catch (TeamRepositoryException e) {
            return null;
        }

    }

    /**
     * Linear scan over the known repositories. A null id, or an id that matches nothing, gives
     * null.
     */
    private ITeamRepository findRepository(UUID repositoryId) {
        if (repositoryId != null) {
            for (ITeamRepository repository : TeamPlatform.getTeamRepositoryService().getTeamRepositories()) {
                if (repositoryId.equals(repository.getId())) {
                    return repository;
                }
            }
        }
        return null;
    }
    
    
    private static final String MEMENTO_PREF_QUERIES = "PREF_QUERIES"; //$NON-NLS-1$
    /**
     * The key value must stay exactly as older mementos wrote it, even though it differs from the
     * constant name. Only findCompatibilityItems reads it.
     */
    private static final String MEMENTO_PREF_REPOSITORIES = "REF_REPOSITORIES"; //$NON-NLS-1$


    //-------- compatibility code
    /**
     * in case the user has upgraded the plugin he may still have stored settings from a previous version. 
     * in the previous version this card stored a few settings of which the query settings are the interesting ones
     * we re-use what we find there now 
     * @return a list of resulting items
     */
    private List<T> findCompatibilityItems(IMemento memento) {
        String[] queries = null;
        String[] repoUrls = null;

        String prefQueries = memento.getString(MEMENTO_PREF_QUERIES);
        if (prefQueries != null && prefQueries.length() > 0) {
            queries = prefQueries.split("\\,"); //$NON-NLS-1$
        }
        String prefRepositories = memento.getString(MEMENTO_PREF_REPOSITORIES);
        if (prefRepositories != null && prefRepositories.length() > 0) {
            repoUrls = prefRepositories.split("\\,"); //$NON-NLS-1$
        }

        // Both legacy values are comma-separated lists paired by index. With 2 queries and 3
        // repositories nothing is restored.
        if (queries == null || repoUrls == null || queries.length != repoUrls.length) {
            return Collections.emptyList();
        }
        
        ArrayList<T> compatibilityList= new ArrayList<T>();
        
        for (int i = 0; i < repoUrls.length; i++) {
            String queryString = queries[i];
            // Only the text before the first '/' is used as the item UUID. An entry with no '/',
            // or one that starts with '/', is skipped.
            int uuidEnd = queryString.indexOf('/');
            if (uuidEnd > 0) {
                String uuid = queryString.substring(0, uuidEnd);
                T handle = createHandle(uuid, repoUrls[i]);
                if (handle != null) {
                    compatibilityList.add(handle);
                }
            }
        }
        return compatibilityList;
    }

    @SuppressWarnings("unchecked")
    private T createHandle(String uuid, String repoUri) {
        try {
            // Trimmed because the legacy lists may have spaces after the commas.
            UUID itemId = UUID.valueOf(uuid.trim());
            ITeamRepository repository = TeamPlatform.getTeamRepositoryService().
                getTeamRepository(repoUri.trim(), 4);
            
            if (repository == null) {
                return null;
            }
            // Always builds a query descriptor handle, whatever T is.
            return (T) IQueryDescriptor.ITEM_TYPE.createItemHandle(repository, itemId, null);
        } catch(IllegalArgumentException e) {
            return null;
        } 
    }
}
