/*
 * A resizable dialog that shows the favorites tree beneath a hidden input object and lets the user
 * pick one node, which callers read through getResult. The tree's selection and double-click
 * listeners store the choice in fSelection, and a double-click also acts like pressing OK. A
 * context menu item and a push button both create a new folder under the selected node through
 * AddFavoritesFolderAction, then refresh the tree. okPressed closes the dialog only when exactly
 * one node is selected or the favorites root has no children, and getResult returns the root in
 * the second case. The dialog size is stored in a plugin dialog-settings section, and the label
 * provider is disposed together with the parent composite.
 */
package com.ibm.team.process.internal.rcp.ui.teamnavigator.favorites;

import com.ibm.team.foundation.rcp.core.internal.favorites.FavoritesFolder;
import com.ibm.team.foundation.rcp.core.internal.favorites.FavoritesManager;
import com.ibm.team.foundation.rcp.core.internal.favorites.FavoritesNode;
import com.ibm.team.foundation.rcp.ui.internal.favorites.FavoritesContentProvider;
import com.ibm.team.foundation.rcp.ui.internal.favorites.FavoritesLabelProvider;
import com.ibm.team.jface.labelProviders.ElementRemovedNotifierImpl;
import com.ibm.team.jface.labelProviders.StandardLabelProvider;
import com.ibm.team.process.internal.rcp.ui.HelpContextIds;
import com.ibm.team.process.internal.rcp.ui.ProcessRCPUIPlugin;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.IDialogSettings;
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
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;

public class ChooseFavoriteDialog extends TrayDialog {

	/**
	 * Key of the dialog-settings section that holds the stored size; changing it drops any size
	 * saved under the old key.
	 */
	private static final String SETTINGS_ID = "com.ibm.team.process.internal.rcp.ui.teamnavigator.favorites.ChooseFavoriteDialog"; //$NON-NLS-1$
	private static final String TITLE = Messages.ChooseFavoriteDialog_ADD_TO_FAVORITES_TITLE;
	private static final String MESSAGE = Messages.ChooseFavoriteDialog_SELECT_TARGET_MESSAGE;
	/**
	 * Sentinel viewer input. ChooserContentProvider recognises it by identity and returns the
	 * favorites root as its only child, so the root itself appears as a node that can be selected.
	 */
	private static final Object INPUT = new Object();
	/**
	 * Last structured selection reported by the viewer, read by okPressed and getResult; it stays
	 * null until the first selection event.
	 */
	private IStructuredSelection fSelection;
	private Label fMessage;
	private StandardLabelProvider fLabelProvider;

	/**
	 * Keeps fSelection in step with the tree; a selection that is not structured is ignored and
	 * the previous value is kept.
	 */
	private ISelectionChangedListener fSelectionListener = new ISelectionChangedListener() {
		public void selectionChanged(SelectionChangedEvent event) {
			if (event.getSelection() instanceof IStructuredSelection) {
				fSelection= (IStructuredSelection) event.getSelection();
			}
		}			
	};
	/**
	 * Stores the clicked selection before calling okPressed, so the single-item check there tests
	 * what was double-clicked.
	 */
	private IDoubleClickListener fDoubleClickListener= new IDoubleClickListener() {
		public void doubleClick(DoubleClickEvent event) {
			if (event.getSelection() instanceof IStructuredSelection) {
				fSelection= (IStructuredSelection) event.getSelection();
				okPressed();
			}
		}			
	};
	/**
	 * Attached to the parent composite in createDialogArea so the label provider built there is
	 * released along with the widgets.
	 */
	private DisposeListener fDisposeListener= new DisposeListener() {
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
	
	/**
	 * The added SWT.RESIZE lets the user resize the dialog, and that size is then stored through
	 * getDialogBoundsSettings.
	 */
	protected int getShellStyle() {
		return super.getShellStyle() | SWT.RESIZE;
	}
	
	/**
	 * Returns the existing section for SETTINGS_ID and creates it on first use, so later openings
	 * can restore the saved size.
	 */
	protected IDialogSettings getDialogBoundsSettings() {
		IDialogSettings settings = ProcessRCPUIPlugin.getDefault().getDialogSettings();
		IDialogSettings section = settings.getSection(SETTINGS_ID);
		if (section != null) {
			return section;
		}
		return settings.addNewSection(SETTINGS_ID);
	}

	/**
	 * Only the size is stored, not the position.
	 */
	protected int getDialogBoundsStrategy() {
		return DIALOG_PERSISTSIZE;
	}
	
	/**
	 * After normal creation, sets the shell to the larger of the preferred and current size in
	 * each dimension. Example: preferred 420x300 with bounds 450x280 gives 450x300.
	 */
	public void create() {
		super.create();
		Rectangle bounds = getContents().getBounds();
		Point size = getContents().computeSize(SWT.DEFAULT, SWT.DEFAULT);
		if (size.x < bounds.width)
			size.x = bounds.width;
		if (size.y < bounds.height)
			size.y = bounds.height;
		getShell().setSize(size);
		((Composite) getContents()).layout();
	}

	protected Control createDialogArea(Composite parent) {
		Composite comp= (Composite) super.createDialogArea(parent);
		parent.addDisposeListener(fDisposeListener);
		
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		// Hints give the dialog area a starting size of 400 by 250 pixels.
		gridData.heightHint = 250;
		gridData.widthHint = 400;
		comp.setLayoutData(gridData);
		
		fMessage= new Label(comp, SWT.WRAP);
		fMessage.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		fMessage.setText(MESSAGE);

		// SWT.SINGLE allows only one node to be selected, which matches the one-item check in
		// okPressed.
		Tree tree= new Tree(comp, SWT.SINGLE | SWT.BORDER);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		tree.setLayoutData(gd);
		fViewer= new TreeViewer(tree);
		fViewer.addSelectionChangedListener(fSelectionListener);
		fViewer.addDoubleClickListener(fDoubleClickListener);
		fViewer.setContentProvider(new ChooserContentProvider());
		fLabelProvider= new StandardLabelProvider(new FavoritesLabelProvider(), new ElementRemovedNotifierImpl());
		fViewer.setLabelProvider(fLabelProvider);
		fViewer.setSorter(new FavoritesContentProvider.FavoritesSorter());
		
		FavoritesNode root= FavoritesManager.getInstance().getFavorites();
		// Set after the providers so the first fill uses them; INPUT makes the favorites root the
		// single top-level node.
		fViewer.setInput(INPUT);
		// Preselects the root so OK and New Folder work without a click; the selection listener
		// records it in fSelection.
		fViewer.setSelection(new StructuredSelection(root));
		// Expands every folder so all possible targets are visible at once.
		fViewer.expandAll();
		
		// Context menu offering the same new-folder command as the button below.
		MenuManager mgr = new MenuManager();
		mgr.add(new Action(Messages.ChooseFavoriteDialog_NEW_FOLDER_ACTION) {
			public void run() {
				onNewFolder();
			}
		});
		Menu menu= mgr.createContextMenu(fViewer.getTree());
		fViewer.getTree().setMenu(menu);
		
		Button newFolderButton= new Button(comp, SWT.PUSH);
		newFolderButton.setText(Messages.ChooseFavoriteDialog_NEW_FOLDER_ACTION);
		newFolderButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				onNewFolder();
			}
		});		
		HelpContextIds.hookHelpListener(parent, "com.ibm.team.process.rcp.ui.add_favorite_dialog"); //$NON-NLS-1$
		applyDialogFont(comp);
		// setButtonLayoutData gives the button standard button sizing; the next two lines keep it
		// at that width, aligned left, rather than stretched across the row.
		setButtonLayoutData(newFolderButton);
		((GridData) newFolderButton.getLayoutData()).grabExcessHorizontalSpace= false;
		((GridData) newFolderButton.getLayoutData()).horizontalAlignment= GridData.BEGINNING;
		
		return comp;
	}
	
	/**
	 * Creates a folder relative to the tree's current selection and passes this dialog to the
	 * action; nothing happens when nothing is selected, and the refresh shows the new folder.
	 */
	private void onNewFolder() {
		IStructuredSelection sel= (IStructuredSelection) fViewer.getSelection();
		if (!sel.isEmpty()) {
			new AddFavoritesFolderAction(fViewer, this, sel).run();
			fViewer.refresh();
		}
	}

	/**
	 * Closes only when exactly one node is selected or the root folder has no children; otherwise
	 * the click is ignored and the dialog stays open.
	 */
	protected void okPressed() {
		// selection should be exactly one item, unless there are no favorites yet
		if ((fSelection != null && fSelection.size() == 1) || 
			((FavoritesFolder) FavoritesManager.getInstance().getFavorites()).getChildren().isEmpty()) {
			super.okPressed();
		}
	}
	
	/**
	 * Returns the root when it has no children, otherwise the first element of the last selection;
	 * meant to be read after OK, where okPressed has checked that one item is selected.
	 */
	public FavoritesNode getResult() {
		if (((FavoritesFolder) FavoritesManager.getInstance().getFavorites()).getChildren().isEmpty()) {
			return FavoritesManager.getInstance().getFavorites();
		}
		return (FavoritesNode) fSelection.getFirstElement();
	}
	
	/**
	 * Adds one level above the normal favorites content: the INPUT sentinel's only child is the
	 * root, and every other parent is handled by the superclass.
	 */
	private class ChooserContentProvider extends FavoritesContentProvider {
		public ChooserContentProvider() {
			super(null);
		}
		
		public Object[] getChildren(TreePath parentPath) {
			Object parent= parentPath.getLastSegment();
			if (parent == INPUT) {
				return new Object[] { FavoritesManager.getInstance().getFavorites() };
			}
			return super.getChildren(parentPath);
		}
	}
	
}
