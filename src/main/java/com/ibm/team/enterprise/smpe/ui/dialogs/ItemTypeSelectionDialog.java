package com.ibm.team.enterprise.smpe.ui.dialogs;

import com.ibm.team.enterprise.smpe.ui.elements.ItemTypeInputAnchor;
import com.ibm.team.repository.common.IItem;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;
import org.eclipse.ui.dialogs.ISelectionStatusValidator;

/**
 * Selection dialog that allows selection of item types in the System Definition.
 */
public class ItemTypeSelectionDialog extends ElementTreeSelectionDialog {

    private final ILabelProvider labelProvider;
    private final ITreeContentProvider contentProvider;
    private TreeViewer treeViewer;

    /**
     * Create a selection dialog for item types.
     * 
     * @param parent
     *            - the parent shell
     * @param labelProvider
     *            - the label provider for the tree viewer
     * @param contentProvider
     *            - the content provider for the tree viewer
     * @param header
     *            - the title of the dialog
     * @param prompt
     *            - the description
     * @param allowMultiple
     *            - allow more than one item to be selected
     */
    public ItemTypeSelectionDialog(Shell parent,
            ILabelProvider labelProvider,
            ITreeContentProvider contentProvider, String header, String prompt,
            boolean allowMultiple) {
        // The providers are also kept in fields because doCreateTreeViewer builds its own
        // TreeViewer and must attach them itself.
        super(parent, labelProvider, contentProvider);
        this.labelProvider = labelProvider;
        this.contentProvider = contentProvider;
        setTitle(header);
        setMessage(prompt);
        setAllowMultiple(allowMultiple);
        // The tree starts from an ItemTypeInputAnchor root, and the content provider resolves the
        // item types beneath it.
        setInput(new ItemTypeInputAnchor());
        // With an ERROR status the dialog keeps OK disabled, so it can be pressed only once at
        // least one element is selected.
        setValidator(getSelectionValidator());

    }

    @Override
    protected Control createDialogArea(Composite parent) {
        // The default help id is null, so no context help is attached unless a subclass overrides
        // getContextHelpId.
        if (getContextHelpId() != null) {
            PlatformUI.getWorkbench().getHelpSystem()
                    .setHelp(parent, getContextHelpId());
        }
        Composite composite = (Composite) super.createDialogArea(parent);

        return composite;
    }

    /**
     * Create the TreeViewer in the dialog.
     * 
     * @param parent
     *            - the parent widget
     * @param style
     *            - the treeviewer style
     * @return the resulting TreeViewer
     */
    protected TreeViewer doCreateTreeViewer(Composite parent, int style) {
        // The reference is kept for getTreeViewer, which returns null until the dialog area has
        // been created.
        treeViewer = new TreeViewer(parent, style);
        treeViewer.setContentProvider(contentProvider);
        treeViewer.setLabelProvider(labelProvider);

        return treeViewer;
    }

    /**
     * Get the context sensitive help id for this dialog.
     * 
     * @return - the context help id
     */
    protected String getContextHelpId() {
        return null;
    }

    /**
     * Get the selected item.
     * 
     * @return the selected item
     */
    public IItem getSelectedItem() {
        // Null when the dialog has no result, for example after Cancel.
        return (IItem) getFirstResult();
    }

    /**
     * Get the selected items.
     * 
     * @return the selected items
     */
    public IItem[] getSelectedSystemDefinitions() {
        return (IItem[]) getResult();
    }

    /**
     * Get the ISelectionStatusValidator for this dialog.
     * 
     * @return the ISelectionStatusValidator
     */
    protected ISelectionStatusValidator getSelectionValidator() {
        return new ISelectionStatusValidator() {

            public IStatus validate(Object[] selection) {
                IStatus status = null;
                if (selection == null || selection.length == 0) {
                    // An empty message is used, so only the OK state changes and no text is shown.
                    status = new Status(IStatus.ERROR,
                            "com.ibm.team.enterprise.smpe.ui", ""); //$NON-NLS-1$ //$NON-NLS-2$
                } else {
                    status = new Status(IStatus.OK, "com.ibm.team.enterprise.smpe.ui", //$NON-NLS-1$
                            ""); //$NON-NLS-1$
                }
                return status;
            }
        };
    }

    public TreeViewer getTreeViewer() {
        return treeViewer;
    }

}
