/*
 * Identifies a file or folder inside a component through the SiloedItemId base, and adds the
 * display data a load wizard needs: the component name, the item's base name and its path within
 * the component. The constructors derive these values from wrappers, ancestor reports, handles or
 * plain strings. A null or empty name marks the component root. requestLoad then chooses how the
 * item is loaded: the root is loaded as a named folder in the sandbox, and anything else is handed
 * to the load input's request list. A nested subclass instead reloads an existing share at its
 * current sandbox location.
 */
package com.ibm.team.filesystem.ide.ui.internal.wizards.load;

import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.ILocation;
import com.ibm.team.filesystem.client.ISandbox;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.ISharingDescriptor;
import com.ibm.team.filesystem.client.internal.RelativeLocation;
import com.ibm.team.filesystem.client.operations.IShareOutOfSync;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.rcp.ui.internal.util.PathUtils;
import com.ibm.team.filesystem.ui.wrapper.AbstractFileSystemItemWrapper;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IFolder;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.dto.IAncestorReport;
import com.ibm.team.scm.common.dto.INameItemPair;
import com.ibm.team.scm.common.internal.util.SiloedItemId;

import java.util.Collections;
import java.util.List;

public class NamedSiloedItem extends SiloedItemId<IFolder> {

    /**
     * Built for an out-of-sync share. The ids come from the share's descriptor and fqName is null,
     * so name stays null and isComponentRoot reports true; requestLoad is overridden, so that flag
     * does not decide how the item loads.
     */
    private static class NamedSiloedItemWithShare extends NamedSiloedItem {
        private final IShare share;

        public NamedSiloedItemWithShare(IShare share) {
            super(share.getSharingDescriptor().getComponentName(), share.getSharingDescriptor().getConnectionHandle().getItemId(), share.getSharingDescriptor().getRootVersionable().getItemId(), null);
            this.share = share;
        }

        @Override
        public void requestLoad(LoadOperationInput loadOperationInput) {
            ISharingDescriptor sharingDescriptor = share.getSharingDescriptor();
            // Loads into the share's parent directory under the share's own folder name, so the
            // content lands where the share already was; the trailing true is passed straight to
            // requestLoadAs.
            loadOperationInput.getLoadOperation().requestLoadAs(share.getSandbox(), share.getPath().removeLastSegments(1), share.getPath().getName(), loadOperationInput.getWorkspaceConnection(), sharingDescriptor.getComponent(), sharingDescriptor.getRootVersionable(), true);
        }
    }

    public static NamedSiloedItem createFor(IComponent component, AbstractFileSystemItemWrapper fileOrFolder) {
        return new NamedSiloedItem(component, fileOrFolder);
    }

    public static NamedSiloedItem createFor(IComponent component, IVersionableHandle handle, String path) {
        return new NamedSiloedItem(component, handle, path);
    }

    public static NamedSiloedItem createFor(IShareOutOfSync outOfSync) {
        return new NamedSiloedItemWithShare(outOfSync.getShare());
    }

    /**
     * Returns the second-to-last pair, index 1 for a three-pair report; a report with fewer than
     * two pairs throws IndexOutOfBoundsException.
     */
    public static INameItemPair getProjectFolder(IAncestorReport report) {
        List<INameItemPair> pairs = report.getNameItemPairs();
        return pairs.get(pairs.size() - 2);
    }

    public NamedSiloedItem(UUID folderUUID, UUID componentID) {
        super(IFolder.ITEM_TYPE, folderUUID, componentID);
    }

    public NamedSiloedItem(IItemType itemType, UUID folderUUID, UUID componentID) {
        super(itemType, folderUUID, componentID);
    }

    public NamedSiloedItem(IComponent component, AbstractFileSystemItemWrapper folder) {
        super(folder.getFileItem().getItemType(), folder.getFileItem().getItemUUID(), component.getItemId());
        componentName = component.getName();
        name = folder.getName();
        fqName = folder.getFQName();
    }

    public NamedSiloedItem(IComponent component, IAncestorReport report) {
        // The item id comes from the second-to-last pair, not the last one.
        this(getProjectFolder(report).getItem().getItemId(), component.getItemId());

        List<INameItemPair> pairs = report.getNameItemPairs();
        // With exactly two pairs there are no intermediate names, and the item is treated as the
        // component root.
        if (pairs.size() != 2) {

            StringBuilder builder = new StringBuilder();
            // Joins the names at indexes 1 to size-2 with '/'. For four pairs named r, a, b, c
            // this gives fqName "a/b" and name "b".
            for (int i = 1, n = pairs.size() - 1; i < n; ++i) {
                INameItemPair pair = pairs.get(i);
                String name = pair.getName();
                if (i > 1) {
                    builder.append('/');
                }
                builder.append(name);
            }
            name = getProjectFolder(report).getName();
            fqName = builder.toString();
        } else {
            // this is the component root
            name = ""; //$NON-NLS-1$
            fqName = ""; //$NON-NLS-1$
        }

        componentName = component.getName();
    }

    public NamedSiloedItem(IComponent component, String folderName, IVersionableHandle folderHandle) {
        this(folderHandle.getItemType(), folderHandle.getItemId(), component.getItemId());

        componentName = component.getName();
        name = folderName;
        fqName = folderName;
    }

    public NamedSiloedItem(String componentName, UUID componentUuid, UUID folderUUID, String fqName) {
        this(folderUUID, componentUuid);

        this.componentName = componentName;
        this.fqName = fqName;
        // With a null path, name stays null, which isComponentRoot treats as the root.
        if (fqName != null) {
            name = PathUtils.getBaseName(fqName);

        }
    }

    public NamedSiloedItem(IItemType itemType, String componentName, UUID componentUuid, UUID folderUUID, String fqName) {
        this(itemType, folderUUID, componentUuid);

        this.componentName = componentName;
        this.fqName = fqName;
        if (fqName != null) {
            name = PathUtils.getBaseName(fqName);
        }
    }

    private NamedSiloedItem(IComponent component, IVersionableHandle handle, String path) {
        super(handle.getItemType(), handle.getItemId(), component.getItemId());

        componentName = component.getName();
        // Unlike the public string constructors, this one does not check the path for null before
        // taking its base name.
        name = PathUtils.getBaseName(path);
        fqName = path;
    }

    public String getComponentName() {
        return componentName;
    }

    public String getName() {
        return name;
    }

    public String getFQName() {
        return fqName;
    }

    /**
     * A null path clears fqName but leaves the previous name in place, so isComponentRoot keeps
     * its earlier answer.
     */
    public void setPath(String path) {
        fqName = path;
        if (path != null) {
            name = PathUtils.getBaseName(path);
        }
    }

    public boolean isParentOf(NamedSiloedItem other) {
        if (other.getComponentUUID().equals(getComponentUUID())) {
            // Only items in the same component can be parents; the path comparison itself is done
            // by PathUtils on the full names.
            if (PathUtils.isParentFolder(fqName, other.getFQName())) {
                return true;
            }
        }
        return false;
    }

    public boolean isContainedInComponent(IComponent component) {
        return getComponentUUID().equals(component.getItemId());
    }

    public String getTargetProjectName() {
        // The component root has no name of its own, so use the component name instead.
        if (isComponentRoot()) {
            return getComponentName();
        } else {
            return getName();
        }
    }

    public boolean isComponentRoot() {
        // Only name is consulted: null or empty means root, whatever fqName holds.
        if (name == null || getName().length() == 0) {
            return true;
        }
        return false;
    }

    public boolean isChildOf(String folderPath) {
        return PathUtils.isParentFolder(folderPath, getFQName());
    }

    public IFolderHandle toFolderHandle() {
        // The cast assumes a folder item; call isFolder first when the item may be a file.
        return (IFolderHandle) toHandle();
    }

    public boolean isFolder() {
        return getItemType().equals(IFolder.ITEM_TYPE);
    }

    public boolean isFile() {
        return getItemType().equals(IFileItem.ITEM_TYPE);
    }

    public void requestLoad(LoadOperationInput loadOperationInput) {
        // The root is loaded as a folder named after the component, either directly in the sandbox
        // or in the chosen subfolder of it.
        if (isComponentRoot()) {
            
            ILocation sandboxPath = loadOperationInput.getSandboxPath();
            // It's possible for the sandbox location to be null. That's expected.
            if (sandboxPath == null) {
                // With no sandbox chosen, no load is requested for the root.
                return;
            }
            
            ISandbox sandbox = FileSystemCore.getSharingManager().getSandbox(sandboxPath, false);
                        
            RelativeLocation relativeLocation = RelativeLocation.EMPTY_LOCATION;
            String currentSubFolderinSandBox = loadOperationInput.getPathWithinSandbox();

            // The subfolder is used only when the parent-folder option is on and the path is
            // non-empty; otherwise the root goes directly under the sandbox.
            if (loadOperationInput.useParentFolder() && currentSubFolderinSandBox != null && !currentSubFolderinSandBox.isEmpty()) {
                relativeLocation = new RelativeLocation(currentSubFolderinSandBox);
            }

            // Load component root into the directory selected by user.
            loadOperationInput.getLoadOperation().requestLoadAs(sandbox, relativeLocation, getComponentName(), loadOperationInput.getWorkspaceConnection(), getComponentHandle(), toHandle());
        } else {
            // Non-root items are passed to the load input as a one-item list rather than being
            // placed at an explicit location.
            loadOperationInput.requestLoad(getComponentHandle(), Collections.singletonList((IVersionableHandle) toHandle()));
        }
    }

    public SiloedItemId<IFolder> asSiloedItem() {
        // Always typed as a folder, even when this item is a file, and carries none of the names.
        return new SiloedItemId<IFolder>(IFolder.ITEM_TYPE, getItemUUID(), getComponentUUID());
    }

    private String componentName;
    private String name;
    private String fqName;
}
