/*
 * Shows the favorites tree in a popup whose title area is a filter text field, and opens whatever
 * the user picks. Typing restarts a delayed UI job that applies the pattern to the tree and
 * selects the first matching favorite. Return in the field, or an open event in the tree, closes
 * the popup and hands the selection to FavoritesAdapterFactory. A listener is registered with the
 * shared FavoritesManager in the constructor and removed in close. While the popup is open,
 * favorites changes become refreshes of the affected folders or nodes, followed by a background
 * job that resolves favorites still lacking a model object.
 */
package com.ibm.team.process.internal.rcp.ui.teamnavigator.favorites;

import com.ibm.team.foundation.client.util.FoundationJob;
import com.ibm.team.foundation.rcp.core.internal.favorites.FavoritesFolder;
import com.ibm.team.foundation.rcp.core.internal.favorites.FavoritesManager;
import com.ibm.team.foundation.rcp.core.internal.favorites.FavoritesNode;
import com.ibm.team.foundation.rcp.core.internal.favorites.IFavoritesListener;
import com.ibm.team.foundation.rcp.core.internal.favorites.URIFavorite;
import com.ibm.team.foundation.rcp.ui.internal.favorites.FavoritesContentProvider;
import com.ibm.team.foundation.rcp.ui.internal.favorites.FavoritesLabelProvider;
import com.ibm.team.foundation.rcp.ui.internal.favorites.IViewerSettable;
import com.ibm.team.foundation.rcp.ui.util.FoundationUIJob;
import com.ibm.team.jface.labelProviders.ElementRemovedNotifierImpl;
import com.ibm.team.jface.labelProviders.StandardLabelProvider;
import com.ibm.team.process.internal.rcp.ui.ProcessRCPUIPlugin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.PopupDialog;
import org.eclipse.jface.viewers.DecoratingLabelProvider;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchSite;
import org.eclipse.ui.progress.UIJob;

/**
 * The dialog box for locating favorites.
 */
public class FavoritesSelectionPopupDialog extends PopupDialog {
	
	/**
	 * The key to the dialog settings.
	 */
	private static final String SETTINGS = "FavoritesSelectionPopupDialog"; //$NON-NLS-1$
	
	/**
	 * The delay before running the filter in an asynchronous job (on keystroke).
	 */
	private static final long FILTER_DELAY = 200;
	
	/**
	 * The label provider.
	 */
	private StandardLabelProvider fStandardLabelProvider = new StandardLabelProvider(new FavoritesLabelProvider(), new ElementRemovedNotifierImpl()) {
		// After the standard label is computed, the text is copied onto the favorite only when
		// none is stored or it differs. deferredStore is then called to persist it, so unchanged
		// labels cause no store.
		public void updateLabel(ViewerLabel label, Object element) {
			super.updateLabel(label, element);
			if (element instanceof URIFavorite) {
				URIFavorite favorite = (URIFavorite) element;
				if (favorite.getText() == null || !favorite.getText().equals(label.getText())) {
					favorite.setText(label.getText());
					FavoritesManager.getInstance().deferredStore();
				}
			}
		}
	};
	
	/**
	 * Listens for changes to favorites in the dialog.
	 */
	private IFavoritesListener fFavoritesListener = new IFavoritesListener() {
		// Refreshes the parents of the added nodes so the viewer picks up the new children. The
		// set makes a parent shared by several added nodes refresh once. The work runs in a system
		// UI job.
		public void favoritesAdded(final List nodes) {
			FoundationUIJob job = new FoundationUIJob(Messages.FavoritesSelectionPopupDialog_COMPUTING_LABELS) {
				public IStatus runProtectedInUI(IProgressMonitor monitor) {
					Set<FavoritesFolder> parents = new HashSet<FavoritesFolder>();
					for (Iterator iter = nodes.iterator(); iter.hasNext();) {
						FavoritesNode node = (FavoritesNode) iter.next();
						parents.add(node.getParent());
					}
					internalRefresh(parents);
					return Status.OK_STATUS;
				}
			};
			job.setSystem(true);
			job.schedule();
		}
		// Also refreshes parents rather than the removed nodes; internalRefresh schedules its own
		// UI job, so no extra job is needed here.
		public void favoritesRemoved(List nodes) {
			Set<FavoritesFolder> parents = new HashSet<FavoritesFolder>();
			for (Iterator iter = nodes.iterator(); iter.hasNext();) {
				FavoritesNode node = (FavoritesNode) iter.next();
				parents.add(node.getParent());
			}
			internalRefresh(parents);
		}
		// Changed nodes stay in the tree, so the nodes themselves are refreshed.
		public void favoritesChanged(final List nodes) {
			internalRefresh(nodes);
		}
	};
	
	/**
	 * The viewer showing favorites.
	 */
	private TreeViewer fViewer;
	
	/**
	 * Where the user types in a filter string.
	 */
	private Text fFilterInput;
	
	/**
	 * Filters out unwanted nodes based on user text input.
	 */
	private PatternFilter fFilter;
	
	/** 
	 * Provides the contents of the tree.
	 */
	private FavoritesContentProvider fContentProvider;
	
	/**
	 * The workbench page this dialog is open in.
	 */
	private final IWorkbenchPage fPage;

	/**
	 * Programmatic refresh.
	 * 
	 * Refreshes the given set of nodes including descendant nodes.
	 */
	private void internalRefresh(final Collection nodes) {
		// An empty collection schedules no job at all.
		if (nodes.isEmpty()) {
			return;
		}
		new FoundationUIJob(Messages.FavoritesSelectionPopupDialog_APPLYING_CHANGES) {
			public IStatus runProtectedInUI(IProgressMonitor monitor) {
				// The popup may have closed, or its viewer not yet been created, by the time this
				// job runs; then there is nothing to refresh.
				if (fViewer == null || fViewer.getControl().isDisposed()) {
					return Status.OK_STATUS;
				}
				List<FavoritesNode> toResolve = new ArrayList<FavoritesNode>();
				for (Iterator iter = nodes.iterator(); iter.hasNext();) {
					Object next = iter.next();
					if (next instanceof URIFavorite) {
						URIFavorite favorite = (URIFavorite) next;
						// Only favorites with no model instance yet, and whose URI the manager can
						// resolve, are collected; all others are just refreshed.
						if (favorite.getModelInstance() == null && FavoritesManager.getInstance().canResolve(favorite.uri())) {
							toResolve.add(favorite);
						}
					}
					// The true argument updates labels as well, which runs updateLabel above and
					// may write label text back to the favorite.
					fViewer.refresh(next, true);
				}
				// Resolution is batched into one job after every node has been refreshed.
				resolve(toResolve);
				return Status.OK_STATUS;
			}
		}.schedule();
	}
	
	/**
	 * Resolves model objects for the given favorites.
	 */
	private void resolve(final List<FavoritesNode> favorites) {
		if (favorites.isEmpty()) {
			return;
		}
		// A non-UI job, so resolveModelObjects runs off the UI thread with the job's progress
		// monitor.
		new FoundationJob(Messages.FavoritesSelectionPopupDialog_RESOLVING) {
			protected IStatus runProtected(IProgressMonitor monitor) {
				FavoritesManager.getInstance().resolveModelObjects(favorites, monitor);
				return Status.OK_STATUS;
			}
		}.schedule();
	}

	public FavoritesSelectionPopupDialog(Shell parent, IWorkbenchPage page) {
		super(parent, SWT.NONE, true, true, true, true, true, null, null);
		fPage = page;
		// The listener is live from construction on; close is the only place it is removed.
		registerListeners();
	}
	
	/**
	 * Register listeners.
	 */
	private void registerListeners() {
		FavoritesManager.getInstance().addListener(fFavoritesListener);
	}
	
	/**
	 * Remove listeners.
	 */
	private void unregisterListeners() {
		FavoritesManager.getInstance().removeListener(fFavoritesListener);
	}
	
	/*
	 * @see org.eclipse.jface.dialogs.PopupDialog#getDialogSettings()
	 */
	protected IDialogSettings getDialogSettings() {
		// The section is created and added to the plugin settings on first use, so later calls
		// return that same section.
		IDialogSettings all = ProcessRCPUIPlugin.getDefault().getDialogSettings();
		IDialogSettings result = all.getSection(SETTINGS);
		if (result == null) {
			result = new DialogSettings(SETTINGS);
			all.addSection(result);
		}
		return result;
	}
	
	/*
	 * @see org.eclipse.jface.dialogs.PopupDialog#createTitleControl(org.eclipse.swt.widgets.Composite)
	 */
	protected Control createTitleControl(Composite parent) {
		Composite titleArea = new Composite(parent, SWT.NONE);	
		GridLayout layout = new GridLayout(3, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.verticalSpacing = 0;
		layout.horizontalSpacing = 0;
		titleArea.setLayout(layout);
		titleArea.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		Font font = parent.getFont();
		fFilterInput = new Text(titleArea, SWT.NONE);
		fFilterInput.setFont(font);
		GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
		fFilterInput.setLayoutData(gd);
		// Every text change goes through onSearch, which delays and coalesces the filtering.
		fFilterInput.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				onSearch();
			}
		});
		fFilterInput.addKeyListener(new KeyListener() {
			public void keyReleased(KeyEvent e) {
			}
			public void keyPressed(KeyEvent e) {
				// Down arrow moves focus from the filter field into the tree so the user can move
				// through the results.
				if (e.keyCode == SWT.ARROW_DOWN) {
					fViewer.getControl().setFocus();
				}
			}
		});
		fFilterInput.addTraverseListener(new TraverseListener() {
			public void keyTraversed(TraverseEvent e) {
				switch(e.detail) {
					// Return opens the current tree selection; after a non-empty filter, that is
					// the first match chosen by selectFirstResult.
					case SWT.TRAVERSE_RETURN:
						onOpen();
						break;
				}
			}
		});
		return titleArea;
	}
	
	/*
	 * @see org.eclipse.jface.dialogs.PopupDialog#close()
	 */
	public boolean close() {
		// Listeners go first so no new refresh jobs are scheduled; then the pending filter job is
		// cancelled and providers disposed before the shell closes.
		unregisterListeners();
		dispose();
		return super.close();
	}
	
	/**
	 * Disposes of shared resources.
	 */
	private void dispose() {
		// Stays null if nothing has been typed since the popup opened.
		if (fFilterJob != null) {
			fFilterJob.cancel();
		}
		fStandardLabelProvider.dispose();
		fLabelProvider.dispose();
		fContentProvider.dispose();
	}

	/**
	 * Called when the search text field contents have changed.
	 */
	private void onSearch() {
		// Each keystroke cancels the pending job and restarts the 200 ms delay. Typing "abc"
		// quickly therefore filters once, with "abc".
		if (fFilterJob != null)
			fFilterJob.cancel();
		fFilterJob = new UIJob(getShell().getDisplay(), Messages.FavoritesSelectionPopupDialog_FILTERING) {
			public IStatus runInUIThread(IProgressMonitor monitor) {
				// A job cancelled after being scheduled skips the filtering.
				if (!monitor.isCanceled()) {
					// The popup may have been closed during the delay.
					if (fFilterInput.isDisposed()) {
						return Status.OK_STATUS;
					}
					String pattern = fFilterInput.getText();
					fFilter.setPattern(pattern);
					// Reruns the filter without updating labels.
					fViewer.refresh(false);
					// A non-empty pattern expands everything so matches in nested folders show,
					// then selects the first. An empty pattern goes back to the two-level
					// expansion set in createViewer and clears the selection, so Return opens
					// nothing.
					if (pattern.length() > 0) {
						fViewer.expandAll();
						selectFirstResult();
					}
					else {
						fViewer.expandToLevel(2);
						fViewer.setSelection(StructuredSelection.EMPTY);
					}
				}
				return Status.OK_STATUS;
			}
		};
		fFilterJob.setSystem(true);
		fFilterJob.setUser(false);
		fFilterJob.schedule(FILTER_DELAY);
	}
	
	/**
	 * Selects the first favorite in the viewer
	 */
	private void selectFirstResult() {
		if (fViewer == null || fViewer.getControl().isDisposed()) {
			return;
		}
		Tree tree= fViewer.getTree();
		TreeItem[] items= tree.getItems();
		// Stops at the first top-level item whose first-child chain ends at a favorite.
		for (int i = 0, length = items.length; i < length; i++) {
			TreeItem item= items[i];
			if (selectFirstResult(item)) {
				break;
			}
		}
	}
	
	/**
	 * Follows the first children down from the given item and selects the
	 * leaf if it is a favorite.
	 */
	private boolean selectFirstResult(TreeItem item) {
		// Only the first child is followed at each level. If that chain ends at a leaf that is not
		// a URIFavorite, such as an empty folder, this returns false and that item's later
		// children are not visited.
		TreeItem[] childitems= item.getItems();
		if (childitems.length != 0) {
			TreeItem childitem= childitems[0];
			return selectFirstResult(childitem);
		}
		else {
			Object data= item.getData();
			if (data instanceof URIFavorite) {
				fViewer.setSelection(new StructuredSelection(data));
				return true;
			}
		}
		return false;		
	}
	
	/*
	 * @see org.eclipse.jface.dialogs.PopupDialog#getFocusControl()
	 */
	protected Control getFocusControl() {
		// The filter field gets focus so typing starts filtering at once.
		return fFilterInput;
	}
	
	
	/*
	 * @see org.eclipse.jface.dialogs.PopupDialog#createDialogArea(org.eclipse.swt.widgets.Composite)
	 */
	protected Control createDialogArea(Composite parent) {
		Font font = parent.getFont();
		Composite result = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		result.setLayout(layout);
		result.setFont(font);
		FontMetrics fontMetrics = null;
		GC gc = null;
		try {
			// The GC exists only to read font metrics and is disposed in the finally block even if
			// reading fails.
			gc = new GC(result);
			gc.setFont(font);
			fontMetrics = gc.getFontMetrics();
		} finally {
			if (gc != null) {
				gc.dispose();
			}
		}
		// Size hints for the tree: 60 average character widths by 15 character heights of the
		// dialog font.
		int width = Dialog.convertWidthInCharsToPixels(fontMetrics, 60);
		int height = Dialog.convertHeightInCharsToPixels(fontMetrics, 15);
		createViewer(result, width, height);
		result.setLayoutData(new GridData(GridData.FILL_BOTH));
		return result;
	}	
	
	/**
	 * Create the viewer showing the list of favorites. 
	 */
	private void createViewer(Composite result, int width, int height) {
		fViewer = new TreeViewer(result, SWT.H_SCROLL | SWT.V_SCROLL);
		fViewer.getTree().setBackground(result.getBackground());
		// Two levels are expanded when the input is set; onSearch restores the same level when the
		// pattern is cleared.
		fViewer.setAutoExpandLevel(2);
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.widthHint = width;
		gd.heightHint = height;
		Tree tree = fViewer.getTree();
		tree.setLayoutData(gd);
		fContentProvider = new FavoritesContentProvider(new IViewerSettable() {
			public void setViewer(TreeViewer viewer) {
				// do nothing
			}});
		fViewer.setContentProvider(fContentProvider);
		// With a null decorator the wrapper adds no decoration to the labels from
		// fStandardLabelProvider.
		fLabelProvider = new DecoratingLabelProvider(fStandardLabelProvider, null);
		fViewer.setLabelProvider(fLabelProvider);
		fViewer.setSorter(new FavoritesContentProvider.FavoritesSorter());
		fFilter = new PatternFilter();
		fViewer.addFilter(fFilter);
		fViewer.addOpenListener(new IOpenListener() {
			public void open(OpenEvent event) {
				onOpen();
			}});
		// The input is set last, after providers, sorter and filter are in place, so the first
		// fill is already sorted and filtered.
		fViewer.setInput(FavoritesManager.getInstance().getFavorites());
	}
	
	/**
	 * The label provider used in the dialog.
	 */
	private DecoratingLabelProvider fLabelProvider;

	/**
	 * Closes the dialog and opens the selected entries.
	 */
	private void onOpen() {
		IStructuredSelection selection = (IStructuredSelection) fViewer.getSelection();
		if (!selection.isEmpty()) {
			// Closing first unregisters the listener and disposes the providers; fPage, kept from
			// construction, is still used afterwards.
			close();
			IWorkbenchPart activePart = fPage.getActivePart();
			// Stays null when the page has no active part, and is passed on as null.
			IWorkbenchSite site = null;
			if (activePart != null) {
				site = activePart.getSite();
			}
			FavoritesAdapterFactory.open(site, selection);
		}
	}
	
	/**
	 * The job that applies the filter text to the viewer.
	 */
	private UIJob fFilterJob;
}
