/*
 * Shows a single-selection tree of report folders and returns the chosen folder. The nested
 * content provider turns a flat folder list into parent-to-child id maps once, at construction,
 * and serves them to the viewer; the viewer's input is expected to be an IProjectArea, whose
 * children are the system root folders. The dialog sorts entries with a default ViewerComparator
 * and gives the tree viewer an ItemHandleComparer once the viewer exists.
 */
package com.ibm.team.reports.ide.ui.internal.dialogs;

import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.reports.common.IFolderDescriptor;
import com.ibm.team.reports.common.IFolderDescriptorHandle;
import com.ibm.team.reports.ide.ui.internal.nls.Messages;
import com.ibm.team.reports.ide.ui.internal.providers.ReportLabelProvider;
import com.ibm.team.foundation.rcp.ui.util.ItemHandleComparer;
import com.ibm.team.repository.common.UUID;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;

public class FolderSelectionDialog extends ElementTreeSelectionDialog {

    public FolderSelectionDialog(Shell parent, List<IFolderDescriptor> folders) {
        super(parent, new ReportLabelProvider(), new FolderContentProvider(folders));
        setTitle(Messages.getString("FolderSelectionDialog.0")); //$NON-NLS-1$
        setMessage(Messages.getString("FolderSelectionDialog.1")); //$NON-NLS-1$
        // Single selection means getFirstResult is the whole selection read by getSelectedFolder.
        setAllowMultiple(false);
        setComparator(new ViewerComparator());
    }
    
    /**
     * @return The selected folder or <code>null</code>.
     */
    public IFolderDescriptor getSelectedFolder() {
        return (IFolderDescriptor) getFirstResult();
    }
    
    @Override
    protected Control createDialogArea(Composite parent) {
        // The tree viewer is created by the superclass here, so getTreeViewer can only be
        // configured after this call.
        Composite composite = (Composite) super.createDialogArea(parent);
        getTreeViewer().setComparer(new ItemHandleComparer());
        return composite;
    }

    /**
     * The tree is fixed by the list given to the constructor; later input changes don't rebuild
     * it.
     */
    private static class FolderContentProvider implements ITreeContentProvider {

        /**
         * Every folder in the list, keyed by item id, used to turn stored ids back into
         * descriptors.
         */
        private Map<UUID, IFolderDescriptor> map = new HashMap<UUID, IFolderDescriptor>();
        /**
         * Ids of system folders in list order; these are the top level under the project area.
         */
        private List<UUID> roots = new ArrayList<UUID>();
        /**
         * Only created when a first child is added, so any list present here holds at least one
         * id.
         */
        private Map<UUID, List<UUID>> children = new HashMap<UUID, List<UUID>>();
        private Map<UUID, UUID> parents = new HashMap<UUID, UUID>();
        
        public FolderContentProvider(List<IFolderDescriptor> folders) {
            
            // Collect the system root folders, then attach the other folders to their parents
            IFolderDescriptor sharedRoot = null;
            IFolderDescriptor privateRoot = null;
            // First pass: the first shared system folder becomes the shared root and the first
            // non-shared one the private root; later system folders are still top-level roots.
            for (IFolderDescriptor folder : folders) {
                map.put(folder.getItemId(), folder);
                if (folder.isSystem()) {
                    roots.add(folder.getItemId());
                    if ((sharedRoot == null) && folder.isShared()) {
                        sharedRoot = folder;
                    } else if ((privateRoot == null) && !folder.isShared()) {
                        privateRoot = folder;
                    }
                }
            }
            // Second pass links non-system folders, so every root is known before parentless
            // folders are placed.
            for (IFolderDescriptor folder : folders) {
                if (!folder.isSystem()) {
                    IFolderDescriptorHandle parent = folder.getParent();
                    // Folders without a parent go below the matching root folder
                    if (parent == null) {
                        // For example, a parentless shared folder "Sales" goes under the shared
                        // root, while a parentless one named the same as that root keeps no parent
                        // and sits under no root, so the tree doesn't show it.
                        if (folder.isShared() && (sharedRoot != null) &&
                                !folder.getName().equals(sharedRoot.getName())) {
                            parent = sharedRoot;
                        } else if (!folder.isShared() && (privateRoot != null) &&
                                !folder.getName().equals(privateRoot.getName())) {
                            parent = privateRoot;
                        }
                    }
                    // The child is keyed by its parent's id even when that parent isn't in the
                    // list; such a branch is then reached from no root.
                    if (parent != null) {
                        List<UUID> list = children.get(parent.getItemId());
                        if (list == null) {
                            list = new ArrayList<UUID>();
                            children.put(parent.getItemId(), list);
                        }
                        list.add(folder.getItemId());
                        parents.put(folder.getItemId(), parent.getItemId());
                    }
                }
            }
        
        }

        public void dispose() {
        }

        public void inputChanged(Viewer viewer, Object oldInput,
                Object newInput) {
        }

        public Object[] getChildren(Object element) {
            // The project-area input yields the roots in list order; the comparator then sorts
            // them.
            if (element instanceof IProjectArea) {
                Object[] result = new Object[roots.size()];
                int index = 0;
                for (UUID id : roots) {
                    result[index] = map.get(id);
                    index++;
                }
                return result;
            }
            // Any other element is assumed to be a folder descriptor, so other input types fail
            // with a ClassCastException.
            IFolderDescriptor folder = (IFolderDescriptor) element;
            List<UUID> list = children.get(folder.getItemId());
            if (list == null) {
                return new Object[0];
            }
            Object[] result = new Object[list.size()];
            int index = 0;
            for (UUID id : list) {
                result[index] = map.get(id);
                index++;
            }
            return result;
        }

        public Object getParent(Object element) {
            IFolderDescriptor folder = (IFolderDescriptor) element;
            IFolderDescriptorHandle parent = folder.getParent();
            // Uses the folder's own parent handle, so folders placed under a root only because
            // they lacked a parent report no parent here.
            if (parent == null) {
                return null;
            }
            return map.get(parent.getItemId());
        }

        public boolean hasChildren(Object element) {
            if (element instanceof IProjectArea) {
                return !roots.isEmpty();
            }
            IFolderDescriptor folder = (IFolderDescriptor) element;
            // A present entry implies a non-empty list, so this matches getChildren returning at
            // least one folder.
            if (children.get(folder.getItemId()) != null) {
                return true;
            }
            return false;
        }

        public Object[] getElements(Object element) {
            // The top-level elements are the input's children, so the IProjectArea input produces
            // the roots.
            return getChildren(element);
        }
        
    }

}
