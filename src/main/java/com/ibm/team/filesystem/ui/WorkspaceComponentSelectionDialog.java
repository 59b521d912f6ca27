/*
 * Non-instantiable helper with one static method that loads a workspace's components, shows them
 * sorted by name in a checkbox list dialog, and returns the checked ones. Progress is split 25 and
 * 75 between connecting to the workspace and fetching the full component items, and only items
 * that the permission-aware fetch retrieves appear in the list. Pre-selected handles are matched
 * to the fetched components by item id to set the initial checks, and on cancel the pre-selected
 * collection itself is returned.
 */
package com.ibm.team.filesystem.ui;

import com.ibm.team.filesystem.rcp.ui.internal.util.DialogUtil;
import com.ibm.team.internal.filesystem.ui.ImagePool;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IFetchResult;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.ui.internal.utils.BaseLabelProvider;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IWorkspace;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ListSelectionDialog;

/**
 * This is a helper class to provide access to a Component Selection dialog
 * 
 */
public class WorkspaceComponentSelectionDialog {

    private WorkspaceComponentSelectionDialog() {
    }

    /**
     * Allows the user to select components of a workspace through a dialog
     * displayed to the user
     * 
     * @param shell
     *            parent shell for the dialog
     * @param repo
     *            repository connection
     * @param workspace
     *            the associated workspace item
     * @param title
     *            the dialog title
     * @param message
     *            the selection message to display
     * @param preSelectedComponents
     *            the components initially selected; returned if the dialog is cancelled
     * @param progress
     *            the progress monitor
     * @return the selected IComponent handles
     */
    public static Collection<IComponentHandle> pickWorkspaceComponents(Shell shell, ITeamRepository repo, IWorkspace workspace, String title, String message,
            Collection<IComponentHandle> preSelectedComponents, IProgressMonitor progress) throws TeamRepositoryException {
        // 100 units in total: 25 for the workspace connection and 75 for the item fetch.
        SubMonitor monitor = SubMonitor.convert(progress, 100);
        IWorkspaceConnection wc = SCMPlatform.getWorkspaceManager(repo).getWorkspaceConnection(workspace, monitor.newChild(25));
        List<IComponentHandle> componentHandles = wc.getComponents();
        // A permission-aware fetch; only retrieved items that are IComponent are kept below, so a
        // component that is not retrieved is left out of the list.
        IFetchResult complete = repo.itemManager().fetchCompleteItemsPermissionAware(componentHandles, 0, monitor.newChild(75));
        List<IComponent> components = new ArrayList<IComponent>();
        for (Object o : complete.getRetrievedItems()) {
            if (o instanceof IComponent) {
                components.add((IComponent) o);
            }
        }
        IComponent[] sortedComponents = components.toArray(new IComponent[components.size()]);
        // Case-insensitive order by name, so for example alpha, Beta and core sort in that order
        // regardless of case.
        Arrays.sort(sortedComponents, new Comparator() {
            public int compare(Object o1, Object o2) {
                String name1 = ((IComponent) o1).getName();
                String name2 = ((IComponent) o2).getName();
                return name1.compareToIgnoreCase(name2);
            }
        });
        
        // Item ids let the caller's handles match the fetched components even when they are
        // different objects; duplicate handles collapse to one entry.
        Set<UUID> set = new HashSet<UUID>();
        for (IComponentHandle componentHandle : preSelectedComponents) {
            set.add(componentHandle.getItemId());
        }
        List<IComponent> selected = new ArrayList<IComponent>(components.size());
        // Walking the sorted array keeps the initial selection in display order; a pre-selected
        // handle that the workspace no longer contains is dropped here.
        for (IComponent component : sortedComponents) {
            if (set.contains(component.getItemId())) {
                selected.add(component);
            }
        }
        IComponent[] selection = selected.toArray(new IComponent[selected.size()]);

        
        final ListSelectionDialog sd = new ListSelectionDialog(DialogUtil.checkShell(shell), sortedComponents, new ArrayContentProvider(), new ComponentLabelProvider(), message);
        sd.setTitle(title);
        sd.setInitialSelections(selection);
        // Defaults to the caller's own collection, which is returned on cancel or when the dialog
        // reports no result.
        Collection<IComponentHandle> rv = preSelectedComponents;
        if (sd.open() == Window.OK) {
            Object[] selectedObjects = (Object[]) sd.getResult();
            if (selectedObjects != null) {
                rv = new ArrayList<IComponentHandle>(selectedObjects.length);
                for (int i = 0; i < selectedObjects.length; i++) {
                    // The full IComponent items are returned, and they serve as the handles in the
                    // result collection.
                    rv.add((IComponent) selectedObjects[i]);
                }
            }
        }
        return rv;
    }
    
    /**
     * Labels each component with its name and a single shared component image.
     */
    private static class ComponentLabelProvider extends BaseLabelProvider {
        private Image componentImage;

        public ComponentLabelProvider() {
        }

        @Override
        public void updateLabel(ViewerLabel label, Object element) {
            if (element instanceof IComponent) {
                label.setText(((IComponent) element).getName());
            }
            // The image is looked up once and cached in the field; it is set on every element,
            // even non-components.
            if (componentImage == null) {
                componentImage = getImage(ImagePool.COMPONENT);
            }
            label.setImage(componentImage);
        }

    }
}
