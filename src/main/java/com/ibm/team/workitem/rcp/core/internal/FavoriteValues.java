/*
 * Keeps a most-recently-used list of item handles for each category string, each list holding at
 * most fifty entries, and persists every list to an XML file in the plugin's state location. The
 * single instance is created lazily and loaded from that file on first access. addItems rewrites
 * the whole file after each change, while removeItems changes only memory, so a removal reaches
 * disk only with a later add. Each handle is stored as an absolute location URI and is resolved
 * back through the team repository service when restored.
 */
package com.ibm.team.workitem.rcp.core.internal;

import com.ibm.team.foundation.common.util.IMemento;
import com.ibm.team.foundation.common.util.XMLMemento;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.ItemHandle;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

/**
 * FavoriteValues maintains a collection of <code>IItemHandle</code>
 * per category. For example, there may be a category "Query" holding
 * several frequently used Queries.
 */
public class FavoriteValues {
	
	private static final String STATE_FILE_NAME= "favorite-values.xml"; //$NON-NLS-1$
	private static final String FAVORITE_VALUES= "values"; //$NON-NLS-1$
	private static final String FAVORITE_CATEGORY= "category"; //$NON-NLS-1$
	private static final String FAVORITE_ITEM= "item"; //$NON-NLS-1$
	private static final String FAVORITE_LOCATION= "loc"; //$NON-NLS-1$
	
	/**
	 * Per-category cap, applied both to added items and to items read back from the file.
	 */
	private static final int MAX_ENTRIES= 50;
	
	private static FavoriteValues fgInstance;
	
    /**
     * Bounded set that drops its oldest entry when the limit is reached.
     */
    private static class MRUItemSet extends LinkedHashSet<ItemEntry> {
        
    	private static final long serialVersionUID = 1L;
    	
        private final int fLimit;
        
        public MRUItemSet(int limit) {
            super();
            fLimit = limit;
        }
        
        @Override
        public boolean add(ItemEntry o) {
            // Re-adding an existing entry moves it to the end, making it the newest, and reports
            // false. With limit 3 and {A,B,C}, adding B gives {A,C,B}.
            if (remove(o)) {
                super.add(o);
                return false;
            }
            
            // Insertion order puts the oldest entry first, so adding D to {A,C,B} evicts A and
            // gives {C,B,D}.
            if (size() >= fLimit) {
                remove(iterator().next());
            }
            super.add(o);
            return true;
        }
    }
    
    /**
     * Wraps a handle so the set compares items by item id alone; two handles for the same item
     * count as one entry. hashCode uses the item id to stay consistent with sameItemId.
     */
    private static class ItemEntry {
    	public IItemHandle handle;
    	
    	public ItemEntry(IItemHandle itemHandle) {
    		this.handle= itemHandle;
    	}
    	
    	@Override
    	public int hashCode() {
    		return handle.getItemId().hashCode();
    	}
    	
    	@Override
    	public boolean equals(Object obj) {
    		if (obj == this)
    			return true;
    		
    		if (! (obj instanceof ItemEntry))
    			return false;
    		
    		return handle.sameItemId(((ItemEntry) obj).handle);
    	}
    }
    
    /**
     * The first call builds the instance and loads saved favorites before returning it.
     */
    public static FavoriteValues getInstance() {
    	if (fgInstance == null) {
    		fgInstance= new FavoriteValues();
    		fgInstance.restore();
    	}
    	return fgInstance;
    }
    
    /**
     * Maps categories to FavoriteValues.MRUItemSet
     */
    private HashMap<String, MRUItemSet> fValues= new HashMap<String, MRUItemSet>();

	private FavoriteValues() {
	}
	
    /**
     * Handles are added in collection order, so the last one becomes the newest entry. A new
     * category gets its own capped set.
     */
    public void addItems(String category, Collection<? extends IItemHandle> handles) {
    	MRUItemSet favorites= fValues.get(category);
        if (favorites == null) {
            favorites= new MRUItemSet(MAX_ENTRIES);
            fValues.put(category, favorites);
        }
        for (IItemHandle handle: handles) {
        	favorites.add(new ItemEntry(handle));
        }
        saveState();
    }
    
    /**
     * Unknown categories are ignored. The file is not rewritten here.
     */
    public void removeItems(String category, Collection<? extends IItemHandle> handles) {
    	MRUItemSet favorites= fValues.get(category);
        if (favorites != null) {
            for (IItemHandle handle: handles) {
            	favorites.remove(new ItemEntry(handle));
            }
        }
    }

    /**
     * Returns a new list ordered oldest to newest. It is empty when the category is unknown.
     */
    public Collection<IItemHandle> getItems(String category) {
    	MRUItemSet favorites= fValues.get(category);
    	LinkedList<IItemHandle> handles= new LinkedList<IItemHandle>();
        if (favorites != null) {
        	for (ItemEntry entry: favorites) {

        		handles.add(entry.handle);
        	}
        	return handles;
        }
        return handles;
    }

    @SuppressWarnings("unchecked")
    public <T extends IItemHandle> List<T> getItems(ITeamRepository repository, String category, Class<T> clazz) {
      MRUItemSet favorites = fValues.get(category);
      List<T> handles = new LinkedList<T>();
      if (favorites != null) {
        for (ItemEntry entry: favorites) {
          // Keeps only handles whose origin equals the given repository and whose runtime class is
          // the requested type or a subtype.
          if (repository.equals(entry.handle.getOrigin()) && clazz.isAssignableFrom(entry.handle.getClass())) {
            handles.add((T)entry.handle);
          }
        }
      }
      return handles;
    }

    /**
     * A missing file just means nothing is saved yet. A parse failure is logged and leaves
     * whatever categories were already loaded.
     */
    private void restore() {
    	FileReader reader= null;
    	try {
    		File stateFile= getStateFile();
    		reader= new FileReader(stateFile);
    		
    		IMemento memento= XMLMemento.createReadRoot(reader);
    		
    		restore(memento);
    	} catch (FileNotFoundException e) {
    		// ignore
    	} catch (CoreException e) {
    		WorkItemRCPCorePlugin.getDefault().log(e);
    	} finally {
    		close(reader);
    	}
    }
    
    private void saveState() {
    	XMLMemento memento= XMLMemento.createWriteRoot(FAVORITE_VALUES);
    	saveState(memento);
    	File stateFile= getStateFile();
    	Writer writer= null;
	    try {
	    	// Overwrites the previous file with the full current state, encoded as UTF-8.
	    	writer= new OutputStreamWriter(new FileOutputStream(stateFile), "UTF-8"); //$NON-NLS-1$
	        memento.save(writer);
		} catch (IOException e) {
			WorkItemRCPCorePlugin.getDefault().log(e);
		} finally {
			close(writer);
		}
    }
    
    
    /**
     * Items are saved oldest first, so re-adding them in file order restores the same MRU order.
     * Handles that cannot be resolved are skipped.
     */
    private void restore(IMemento memento) {
    	IMemento[] categories= memento.getChildren(FAVORITE_CATEGORY);
    	for (IMemento category: categories) {
    		MRUItemSet set= new MRUItemSet(MAX_ENTRIES);
    		IMemento[] items= category.getChildren(FAVORITE_ITEM);
    		for (IMemento item: items) {
    			IItemHandle handle= createItemHandle(item);
    			if (handle!= null)
    				set.add(new ItemEntry(handle));
    		}
    		// A category read from the file replaces any set already held under the same id.
    		fValues.put(category.getID(), set);
    	}
    }
    
    private IItemHandle createItemHandle(IMemento item) {
    	try {
			String loc= item.getString(FAVORITE_LOCATION);
			URI resource= new URI(loc);
			Location location= Location.location(resource);
			String repositoryUri= location.getRepoUri();
			// When no repository is returned, the entry is dropped rather than restored without an
			// origin.
			ITeamRepository repository= TeamPlatform.getTeamRepositoryService().getTeamRepository(repositoryUri, 4);
			if (repository == null)
				return null;
			
			// The cast gives access to setOrigin, which later filtering by repository in getItems
			// relies on.
			ItemHandle handle= (ItemHandle) location.getItemHandle();
			handle.setOrigin(repository);
			return handle;
		} catch (URISyntaxException e) {
			// ignore
		} catch (TeamRepositoryException e) {
			// ignore
		}
		// A malformed URI or a repository lookup error also drops the entry.
		return null;
    }


	private void saveState(IMemento memento) {
    	Iterator<String> iterator= fValues.keySet().iterator();
    	while (iterator.hasNext()) {
    		String key= iterator.next();
    		IMemento category= memento.createChild(FAVORITE_CATEGORY, key);
    		MRUItemSet set= fValues.get(key);
    		for (ItemEntry entry: set) {
    			IMemento item= category.createChild(FAVORITE_ITEM);
    			saveState(item, entry.handle);
    		}
    	}
    }
	
	private void saveState(IMemento item, IItemHandle handle) {
		// Assumes every stored handle has an ITeamRepository origin, as set by createItemHandle.
		ITeamRepository repository= (ITeamRepository) handle.getOrigin();
		// The saved URI combines the repository URI with the item's location, so it can be
		// resolved on its own at restore time.
		Location location= Location.itemLocation(handle, repository.getRepositoryURI());
		item.putString(FAVORITE_LOCATION, location.toAbsoluteUri().toString());
	}

	private File getStateFile() {
		IPath stateLocation= WorkItemRCPCorePlugin.getDefault().getStateLocation();
		File stateFile= stateLocation.append(STATE_FILE_NAME).toFile();
		return stateFile;
	}

	/**
	 * Accepts null, for a stream that was never opened, and logs close failures instead of
	 * throwing.
	 */
	private void close(Closeable closeable) {
		try {
			if (closeable != null)
				closeable.close();
		} catch (IOException e) {
			WorkItemRCPCorePlugin.getDefault().log(e);
		}
	}

}
