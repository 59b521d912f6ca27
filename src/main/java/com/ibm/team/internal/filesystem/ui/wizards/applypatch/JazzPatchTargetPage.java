/*
 * Wizard page that picks the folder an apply-patch operation targets: either the workspace root or
 * a container chosen in a workspace resource tree. Two radio buttons share one WritableValue, and
 * a tree viewer sits below them; listeners on each keep the radio choice and the tree selection in
 * step. Each listener ends in updateEnablement, which marks the page complete only while
 * getSelectedContainer yields a container, and callers read the chosen target through that getter.
 */
package com.ibm.team.internal.filesystem.ui.wizards.applypatch;

import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.rcp.common.IChangeListener;
import com.ibm.team.repository.rcp.ui.internal.utils.ToolkitUtil;
import com.ibm.team.repository.rcp.ui.internal.viewers.WritableValue;
import com.ibm.team.repository.rcp.ui.parts.WidgetToolkit;
import com.ibm.team.repository.rcp.ui.wizards.BaseWizardPage;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.model.WorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;
import org.eclipse.ui.views.navigator.ResourceComparator;

/**
 * Page to let user select the target directory used for apply patch.
 * 
 */
public class JazzPatchTargetPage extends BaseWizardPage {
    /**
     * Radio values are compared by identity (==) below, so each is built with new String to be a
     * distinct object rather than an interned literal.
     */
    public static final Object RADIO_ROOT = new String("root"); //$NON-NLS-1$
    public static final Object RADIO_SELECTION = new String("selection"); //$NON-NLS-1$
    
    /**
     * Shared value bound to both radios; starting at RADIO_ROOT makes the workspace root the
     * default target.
     */
    private WritableValue targetType = new WritableValue(RADIO_ROOT);
    private TreeViewer applyPatchTarget;

    protected JazzPatchTargetPage(String pageName, String title, ImageDescriptor titleImage) {
        super(pageName, title, titleImage);
        setMessage(Messages.JazzPatchTargetPage_whereToApplyPageDescription);
    }

    @Override
    protected void createBody(Composite parent) {
        WidgetToolkit toolkit = WidgetToolkit.createSwtToolkit();
        ToolkitUtil.createRadio(toolkit, parent, Messages.JazzPatchTargetPage_workspaceRootRadio, RADIO_ROOT, targetType);
        ToolkitUtil.createRadio(toolkit, parent, Messages.JazzPatchTargetPage_selectedFolderRadio, RADIO_SELECTION, targetType);
        
        applyPatchTarget = new TreeViewer(parent);
        applyPatchTarget.setLabelProvider(new WorkbenchLabelProvider());
        applyPatchTarget.setContentProvider(new WorkbenchContentProvider());
        applyPatchTarget.setComparator(new ResourceComparator(ResourceComparator.NAME));
        applyPatchTarget.setInput(ResourcesPlugin.getWorkspace().getRoot());
        
        // The layout is generated once all three controls exist, stacking them in a single column.
        GridLayoutFactory.fillDefaults().numColumns(1).generateLayout(parent);

        applyPatchTarget.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                // An empty selection leaves the radio as it is, so clearing the tree from the root
                // branch below does not switch back to selection mode and start a loop.
                if (!event.getSelection().isEmpty()) {
                    targetType.setValue(RADIO_SELECTION);
                }
                updateEnablement();
            }
        });

        targetType.addListener(new IChangeListener() {
            public void changed(Object source, Object property) {
                if (targetType.getValue() == RADIO_ROOT) {
                    // Choosing the root clears the tree so no stale folder stays highlighted; that
                    // clearing fires the selection listener, which then only recomputes
                    // enablement.
                    applyPatchTarget.setSelection(new StructuredSelection());
                }
                updateEnablement();
            }
        });
    }

    protected void updateEnablement() {
        setPageComplete(getSelectedContainer() != null);
    }

    /**
     * @return the user selected container, or null if no container selected
     */
    public IContainer getSelectedContainer() {
        if (targetType.getValue() == RADIO_ROOT) {
            return ResourcesPlugin.getWorkspace().getRoot();
        }
        ISelection selection = applyPatchTarget.getSelection();
        if (selection instanceof IStructuredSelection) {
            IStructuredSelection ss = (IStructuredSelection) selection;
            // Only the first selected element counts; if it is a file or another non-container,
            // the result is null and the page stays incomplete, for example in selection mode with
            // a single file selected.
            Object first = ss.getFirstElement();
            if (first instanceof IContainer) {
                IContainer container = (IContainer) first;
                return container;
            }
        }
        return null;
    }
}
