/*
 * Shows a single-selection tree of the favorites, with the favorites root itself as the only
 * top-level node, and lets the user pick the node to add a favorite to. A listener copies each
 * tree selection into fSelection, and both OK and double click go through okPressed. okPressed
 * closes the dialog only when exactly one node is chosen or the root has no children. getResult
 * then returns the stored choice, or the root when it is empty. A context menu entry and a push
 * button both create a folder under the current selection.
 */
package com.ibm.team.workitem.rcp.ui.internal.viewer;

import com.ibm.team.foundation.rcp.core.internal.favorites.FavoritesFolder;
import com.ibm.team.foundation.rcp.core.internal.favorites.FavoritesManager;
import com.ibm.team.foundation.rcp.core.internal.favorites.FavoritesNode;
import com.ibm.team.foundation.rcp.ui.internal.favorites.FavoritesContentProvider;
import com.ibm.team.foundation.rcp.ui.internal.favorites.FavoritesLabelProvider;
import com.ibm.team.jface.labelProviders.ElementRemovedNotifierImpl;
import com.ibm.team.jface.labelProviders.StandardLabelProvider;
import com.ibm.team.workitem.rcp.ui.internal.HelpContextIds;
import com.ibm.team.workitem.rcp.ui.internal.actions.AddFavoritesFolderAction;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;

public class ChooseFavoriteDialog extends TrayDialog {

    private static final String TITLE = Messages.ChooseFavoriteDialog_ADD_TO_FAVORITES_TITLE;
    private static final String MESSAGE = Messages.ChooseFavoriteDialog_SELECT_TARGET_MESSAGE;
    /**
     * Sentinel viewer input, compared by identity in ChooserContentProvider so the tree shows the
     * favorites root as a visible, selectable node instead of starting at its children.
     */
    private static final Object INPUT = new Object();
    private IStructuredSelection fSelection;
    private Label fMessage;
    private StandardLabelProvider fLabelProvider;
    /**
     * Keeps the last structured selection so okPressed and getResult read the choice from this
     * field rather than from the tree widget.
     */
    private ISelectionChangedListener fSelectionListener = new ISelectionChangedListener() {
        public void selectionChanged(SelectionChangedEvent event) {
            if (event.getSelection() instanceof IStructuredSelection) {
                fSelection = (IStructuredSelection) event.getSelection();
            }
        }
    };
    /**
     * A double click stores the clicked selection and then goes through okPressed, so the same
     * one-node rule decides whether the dialog closes.
     */
    private IDoubleClickListener fDoubleClickListener = new IDoubleClickListener() {
        public void doubleClick(DoubleClickEvent event) {
            if (event.getSelection() instanceof IStructuredSelection) {
                fSelection = (IStructuredSelection) event.getSelection();
                okPressed();
            }
        }
    };
    /**
     * Releases the label provider built in createDialogArea when the dialog's parent composite is
     * disposed.
     */
    private DisposeListener fDisposeListener = new DisposeListener() {
        public void widgetDisposed(DisposeEvent e) {
            fLabelProvider.dispose();
        }
    };
    private TreeViewer fViewer;
    
    public ChooseFavoriteDialog(Shell parentShell) {
        super(parentShell);
    }
    
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(TITLE);
    }

    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        parent.addDisposeListener(fDisposeListener);
        {
            GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
            gridData.heightHint = 250;
            gridData.widthHint = 400;
            area.setLayoutData(gridData);
        }
        fMessage = new Label(area, SWT.NONE);
        fMessage.setText(MESSAGE);
        Tree tree = new Tree(area, SWT.SINGLE | SWT.BORDER);
        {
            tree.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
            fViewer = new TreeViewer(tree);
            fViewer.addSelectionChangedListener(fSelectionListener);
            fViewer.addDoubleClickListener(fDoubleClickListener);
            fViewer.setContentProvider(new ChooserContentProvider());
            fLabelProvider = new StandardLabelProvider(new FavoritesLabelProvider(), new ElementRemovedNotifierImpl());
            fViewer.setLabelProvider(fLabelProvider);
            fViewer.setSorter(new FavoritesContentProvider.FavoritesSorter());
            // The root is fetched only to preselect it as a default target; the viewer input is
            // the sentinel, whose one child is that root.
            FavoritesNode root = FavoritesManager.getInstance().getFavorites();
            fViewer.setInput(INPUT);
            fViewer.setSelection(new StructuredSelection(root));
            fViewer.expandAll();
        }
        MenuManager menuManager = new MenuManager();
        menuManager.add(new Action(Messages.ChooseFavoriteDialog_NEW_FOLDER_ACTION) {
            public void run() {
                onNewFolder();
            }
        });
        Menu menu = menuManager.createContextMenu(fViewer.getTree());
        fViewer.getTree().setMenu(menu);
        
        Button newFolder = new Button(area, SWT.PUSH);
        newFolder.setText(Messages.ChooseFavoriteDialog_NEW_FOLDER_ACTION);
        // setButtonLayoutData gives the button the standard dialog button size; the two lines
        // after it stop it stretching across the area and pin it to the left edge.
        setButtonLayoutData(newFolder);
        ((GridData) newFolder.getLayoutData()).grabExcessHorizontalSpace = false;
        ((GridData) newFolder.getLayoutData()).horizontalAlignment = SWT.BEGINNING;
        
        newFolder.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                onNewFolder();
            }
        });

        HelpContextIds.hookHelpListener(parent, "com.ibm.team.workitem.rcp.ui.add_favorite_dialog"); //$NON-NLS-1$
        return area;
    }

    /**
     * Reads the viewer's current selection directly; with nothing selected no folder is created,
     * and the refresh makes a new folder appear in the tree.
     */
    private void onNewFolder() {
        IStructuredSelection sel = (IStructuredSelection) fViewer.getSelection();
        if (!sel.isEmpty()) {
            new AddFavoritesFolderAction(fViewer, this, sel).run();
            fViewer.refresh();
        }
    }
    
    /**
     * The condition groups as (fSelection set and holding exactly one node) or (root has no
     * children): an empty favorites tree lets OK close with nothing selected, while a populated
     * one needs one selected node.
     */
    protected void okPressed( ) {
        if (fSelection != null && fSelection.size() == 1 || ((FavoritesFolder) FavoritesManager.getInstance().getFavorites()).getChildren().isEmpty()) {
            super.okPressed();
        }
    }
    
    /**
     * When the root has no children the root is returned whatever was selected; otherwise the
     * first element of the stored selection is returned.
     */
    public FavoritesNode getResult( ) {
        if (((FavoritesFolder) FavoritesManager.getInstance().getFavorites()).getChildren().isEmpty()) {
            return FavoritesManager.getInstance().getFavorites();
        }
        return (FavoritesNode) fSelection.getFirstElement();
    }
    
    private class ChooserContentProvider extends FavoritesContentProvider {
        public ChooserContentProvider( ) {
            super(null);
        }

        /**
         * Example: for the path [INPUT] this returns just the favorites root; for [INPUT, root] or
         * deeper paths the inherited provider supplies the real folder contents.
         */
        public Object[] getChildren(TreePath parentPath) {
            Object parent = parentPath.getLastSegment();
            if (parent == INPUT) {
                return new Object[] { FavoritesManager.getInstance().getFavorites() };
            }
            return super.getChildren(parentPath);
        }
    }
}
