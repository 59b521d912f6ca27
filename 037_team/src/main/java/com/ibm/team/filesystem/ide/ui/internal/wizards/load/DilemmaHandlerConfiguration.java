/*
 * Turns a prepared load operation into editable choices for a load wizard: one LoadElement per
 * collision or new share, keyed by local path, and one RemoveElement per share to be removed.
 * Every choice is kept in the shared PreparedLoadHandler, not in the elements, so reading and
 * writing go through it by path. Constructing an element seeds a default choice only when the
 * handler has none yet. The constructor builds all elements at once, so they exist as soon as the
 * object does.
 */
package com.ibm.team.filesystem.ide.ui.internal.wizards.load;

import com.ibm.team.filesystem.client.ILocation;
import com.ibm.team.filesystem.client.IRelativeLocation;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.ISharingDescriptor;
import com.ibm.team.filesystem.client.operations.ICollision;
import com.ibm.team.filesystem.client.operations.ILoadLocation;
import com.ibm.team.filesystem.client.operations.ILoadOperation;
import com.ibm.team.filesystem.client.operations.IRemovedShare;
import com.ibm.team.filesystem.client.operations.IShareOutOfSync;
import com.ibm.team.filesystem.client.operations.IShareableToLoad;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.util.PreparedLoadHandler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.osgi.util.NLS;

public class DilemmaHandlerConfiguration {

    /**
     * Orders locations by the text "component name - load path", compared lexically, so a location
     * of component "A" sorts before one of component "B" whatever their paths.
     */
    private static Comparator<ILoadLocation> LOCATION_SORTER = new Comparator<ILoadLocation>() {
        private String toString(ILoadLocation location) {
            StringBuffer sb = new StringBuffer();
            sb.append(location.getComponent().getName());
            sb.append(" - ").append(location.getLoadPath());
            return sb.toString();
        }
        @Override
        public int compare(ILoadLocation o1, ILoadLocation o2) {
            return toString(o1).compareTo(toString(o2));
        }
    };
    /**
     * Wraps either a new share to load or a collision; exactly one of toLoad and collision is set,
     * and outOfSync may be added later for collisions only.
     */
    public final class LoadElement {
        private IShareableToLoad toLoad;
        private ICollision collision;
        private IShareOutOfSync outOfSync;

        /**
         * Defaults a new share to being loaded, unless the handler already holds a decision for
         * its path.
         */
        public LoadElement(IShareableToLoad toLoad) {
            this.toLoad = toLoad;
            isNewLoad(true);
        }
        
        /**
         * A collision with exactly one candidate location preselects it; with several, the
         * location is cleared so none is chosen by default.
         */
        public LoadElement(ICollision collision) {
            this.collision = collision;
            if (collision.getLocations().size() == 1) {
                getLoadDilemmaHandler().setLocation(getLocalPath(), collision.getLocations().iterator().next());
            } else {
                getLoadDilemmaHandler().setLocation(getLocalPath(), null);
            }
            // Defaults to a new load only when the collision did not hit existing content; an
            // earlier recorded decision wins over this default.
            isNewLoad(!collision.collidedWithExistingContent());
        }
        
        public IShareableToLoad getToLoad() {
            return toLoad;
        }
        
        public ICollision getCollision() {
            return collision;
        }
        
        public boolean isOutOfSync() {
            if (outOfSync != null) {
                return true;
            }
            return false;
        }
        
        public void setOutOfSync(IShareOutOfSync outOfSync) {
            this.outOfSync = outOfSync;
        }
        
        public boolean collidedWithExistingContent() {
            if (collision != null && collision.collidedWithExistingContent()) {
                return true;
            }
            return false;
        }
        
        /**
         * Reads the collision's shareable, so it is only usable for collision elements.
         */
        public IRelativeLocation getLocalPath() {
            return collision.getShareable().getLocalPath();
        }
        /**
         * Path string under which the new-load decision is stored in the handler, taken from
         * whichever of collision or toLoad is set.
         */
        public String getNewLoadPath() {
            if (collision != null) {
                return getLocalPath().toString();
            }
            return toLoad.getShareable().getLocalPath().toString();
        }
        
        /**
         * A new share has its single location; a collision returns a sorted copy of its locations
         * so callers get a stable order.
         */
        public Collection<ILoadLocation> getLoadLocations() {
            if (toLoad != null) {
                return Collections.singletonList(toLoad.getLoadLocation());
            }
            List<ILoadLocation> list = new ArrayList<ILoadLocation>();
            list.addAll(collision.getLocations());
            Collections.sort(list, LOCATION_SORTER);
            return list;
        }
        
        /**
         * False only for a collision that overlapped existing content; every new share and every
         * other collision can be loaded as new.
         */
        public boolean couldBeNewLoad() {
            if (toLoad == null && collision.collidedWithExistingContent()) {
                return false;
            }
            return true;
        }
        
        public boolean isNewLoad() {
            return isNewLoad(false);
        }
        
        /**
         * Returns the recorded decision, or stores and returns defaultValue if none exists, so
         * later reads see the same value.
         */
        private boolean isNewLoad(boolean defaultValue) {
            Boolean newLoad = getLoadDilemmaHandler().isNewLoad(getNewLoadPath());
            if (newLoad == null) {
                newLoad = defaultValue;
                getLoadDilemmaHandler().newLoad(getNewLoadPath(), newLoad);
            }
            return newLoad;
        }
        
        public ILoadLocation getLoadLocation() {
            if (toLoad != null) {
                return toLoad.getLoadLocation();
            }
            // For collisions the chosen location lives in the handler and may be null when several
            // candidates exist and none was picked.
            return getLoadDilemmaHandler().getLocation(getLocalPath());
        }
        
        /**
         * Records the decision, then for collisions also updates what the handler will act on: the
         * out-of-sync entry is set or cleared, or else the first sorted location is selected or
         * cleared.
         */
        public void setNewLoad(boolean newLoad) {
            getLoadDilemmaHandler().newLoad(getNewLoadPath(), newLoad);
            if (collision != null) {
                if (isOutOfSync()) {
                    loadHandler.setOutOfSync(outOfSync.getShare().getPath(), newLoad ? outOfSync : null);
                } else {
                    getLoadDilemmaHandler().setLocation(getLocalPath(), newLoad ? getLoadLocations().iterator().next() : null);
                }
            }
        }
    }
    
    /**
     * Wraps a share that the load would remove; the remove decision is stored in the handler under
     * the share's local path string.
     */
    public class RemoveElement {

        private IRemovedShare removedShare;

        /**
         * Seeds "do not remove" as the default unless a decision is already recorded.
         */
        public RemoveElement(IRemovedShare removeShare) {
            this.removedShare = removeShare;
            String path = removeShare.getLocalPath().toString();
            Boolean remove = getLoadDilemmaHandler().isRemoved(path);
            if (remove == null) {
                getLoadDilemmaHandler().removeShare(path, false);
            }
        }

        public IRemovedShare getRemovedShare() {
            return removedShare;
        }

        public boolean isRemoved() {
            String path = removedShare.getLocalPath().toString();
            Boolean remove = getLoadDilemmaHandler().isRemoved(path);
            if (remove == null) {
                remove = false;
                getLoadDilemmaHandler().removeShare(path, remove);
            }
            return remove;
        }

        public void setRemoved(boolean remove) {
            String path = removedShare.getLocalPath().toString();
            getLoadDilemmaHandler().removeShare(path, remove);
        }
        
        /**
         * Builds the label: the local path, expanded with connection and component names when the
         * share is known, then with the uncommitted change count when it is above zero.
         */
        @Override
        public String toString() {
            String name = removedShare.getLocalPath().toString();
            IShare share = removedShare.getShare();
            if (share != null) {
                ISharingDescriptor descriptor = share.getSharingDescriptor();
                if (share != null) {
                    name = NLS.bind(Messages.LoadHandlerRemoveSharePart_0, new String[] { name, descriptor.getConnectionName(), descriptor.getComponentName() });
                }
            }
            if (removedShare.getUncommittedChangeCount() > 0) {
                name = NLS.bind(Messages.LoadHandlerRemoveSharePart_1, name, removedShare.getUncommittedChangeCount());
            }
            return name;
        }
    }


    /**
     * Replaced wholesale by initialize; keyed by local path, so at most one element per path.
     */
    private Map<IRelativeLocation, LoadElement> loadElementsMap = new HashMap<IRelativeLocation, LoadElement>();
    private List<RemoveElement> removedElements = new ArrayList<RemoveElement>();
    private final ILoadOperation loadOperation;
    private PreparedLoadHandler loadHandler;
    
    public DilemmaHandlerConfiguration(ILoadOperation loadOperation, PreparedLoadHandler loadHandler, boolean loadOutOfSync) {
        this.loadOperation = loadOperation;
        this.loadHandler = loadHandler;
        initialize(loadOutOfSync);
    }

    private PreparedLoadHandler getLoadDilemmaHandler() {
        return loadHandler;
    }

    private ILoadOperation getLoadOperation() {
        return loadOperation;
    }

    public Map<IRelativeLocation, LoadElement> getLoadElementsMap() {
        return loadElementsMap;
    }

    public List<RemoveElement> getRemovedElements() {
        return removedElements;
    }

    /**
     * Collisions are added first so out-of-sync entries can be matched to them by share path; new
     * shares come last and may not reuse any path already in the map.
     */
    private void initialize(boolean loadOutOfSync) {
        Map<IRelativeLocation, LoadElement> map = new HashMap<IRelativeLocation, LoadElement>();
        for (ICollision collision : getLoadOperation().getCollisions()) {
            LoadElement loadElement = new LoadElement(collision);
            LoadElement old = map.put(collision.getShareable().getLocalPath(), loadElement);
            if (old != null) {
                ILocation fullPath = collision.getShareable().getFullPath();
                // Two collisions for the same local path stop construction, since the map can hold
                // only one element per path.
                throw new IllegalStateException(NLS.bind(Messages.DilemmaHandlerConfiguration_MultipleCollisions, fullPath));
            }
        }
        for (IShareOutOfSync outOfSync : getLoadOperation().getSharesOutOfSync()) {
            IRelativeLocation path = outOfSync.getShare().getPath();
            LoadElement loadElement = map.get(path);
            // Out-of-sync state is applied before setNewLoad so setNewLoad takes its out-of-sync
            // branch and registers or clears the entry according to loadOutOfSync.
            loadElement.setOutOfSync(outOfSync);
            loadElement.setNewLoad(loadOutOfSync);
        }
        for (IShareableToLoad shareable : getLoadOperation().getNewSharesToLoad()) {
            LoadElement loadElement = new LoadElement(shareable);
            LoadElement old = map.put(shareable.getShareable().getLocalPath(), loadElement);
            if (old != null) {
                ILocation fullPath = shareable.getShareable().getFullPath();
                throw new IllegalStateException(NLS.bind(Messages.DilemmaHandlerConfiguration_MultipleNewShares, fullPath));
            }
        }
        // The fields are only replaced once the full map has been built without error.
        loadElementsMap = map;
        List<RemoveElement> removeElements = new ArrayList<RemoveElement>();
        for (IRemovedShare removeShare : getLoadOperation().getSharesToBeRemoved()) {
            removeElements.add(new RemoveElement(removeShare));
        }
        removedElements = removeElements;
    }

}
