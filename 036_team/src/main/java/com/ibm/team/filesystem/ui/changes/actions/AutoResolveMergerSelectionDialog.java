/*
 * Lets the user pick a merger for each file whose automatic conflict resolution failed, then
 * retries those merges and can remember the choice as a preference. The constructor groups the
 * requests by file extension. createDialogArea builds a checkbox tree with extensions above their
 * requests, plus one combo editor whose listener writes choices into the two selection maps that
 * the labels, tree listener and OK handling all read. A choice is stored as a combo index: 0 is
 * the first, default entry, and any other index i means element i-1 of the sorted merger list. On
 * OK, checked rows become content-type preferences and every request with a non-zero choice is
 * told to retry with that merger.
 */
package com.ibm.team.filesystem.ui.changes.actions;

import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.internal.FileSystemStatus;
import com.ibm.team.filesystem.rcp.core.internal.resources.ContentPropertiesPreference;
import com.ibm.team.filesystem.rcp.core.internal.resources.ContentPropertiesPreferenceManager;
import com.ibm.team.filesystem.rcp.core.internal.resources.ResourceUtil;
import com.ibm.team.filesystem.rcp.core.operations.IFailedAutoResolveRequest;
import com.ibm.team.filesystem.ui.changefileproperties.ChangeFilePropertiesUtil;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.common.LineDelimiter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.compare.CompareUI;
import org.eclipse.compare.IStreamMerger;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.content.IContentType;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.LayoutConstants;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.TreeEditor;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.team.core.Team;
import org.eclipse.team.core.mapping.IStorageMerger;
import org.eclipse.ui.PlatformUI;
import org.osgi.service.prefs.BackingStoreException;

public class AutoResolveMergerSelectionDialog extends TitleAreaDialog {
	/**
	 * Used as the text of the label beside the select and deselect buttons, not as a tooltip.
	 */
	private static final String CHECKED_TOOLTIP= Messages.AutoResolveMergerSelectionDialog_0;
	/**
	 * Shown on both the merger column header and the shared combo.
	 */
	private static final String MERGER_TOOLTIP= Messages.AutoResolveMergerSelectionDialog_1;
	private static final String EMPTY = "";
	
	/**
	 * Each extension becomes a parent row, and its set gives that row's children; a key is only
	 * created together with its first request, so no set is empty.
	 */
	private Map<String, Set<IFailedAutoResolveRequest>> extensionMap;
	/**
	 * Requests whose extension is null; they appear as top-level rows with no parent and can only
	 * be set one at a time.
	 */
	private Set<IFailedAutoResolveRequest> noExtension;
	/**
	 * Combo index per extension; a null value means its requests currently hold different choices,
	 * which shows a blank cell and saves no extension preference.
	 */
	private Map<String, Integer> extensionSelection;
	/**
	 * Combo index per request; the constructor gives every request an entry, and the combo
	 * listener only replaces it with a selection index.
	 */
	private Map<IFailedAutoResolveRequest, Integer> requestSelection;
	/**
	 * Filled and sorted by name in createDialogArea; its order must match the combo entries, since
	 * getMerger maps combo index i to element i-1.
	 */
	private List<IContentType> mergers;

	private CheckboxTreeViewer viewer;

	public AutoResolveMergerSelectionDialog(Shell parentShell, Collection<IFailedAutoResolveRequest> requests) {
		super(parentShell);
		extensionMap = new HashMap<String, Set<IFailedAutoResolveRequest>>();
		noExtension = new HashSet<IFailedAutoResolveRequest>();
		extensionSelection = new HashMap<String, Integer>();
		requestSelection = new HashMap<IFailedAutoResolveRequest, Integer>();
		// Resizable and maximizable so the tree can grow; application modal blocks the other
		// windows until the dialog closes.
		setShellStyle(SWT.DIALOG_TRIM | SWT.MAX | SWT.RESIZE | SWT.APPLICATION_MODAL | getDefaultOrientation());
		for (IFailedAutoResolveRequest request : requests) {
			String extension = getFileExtension(request);
			if (extension == null) {
				noExtension.add(request);
			} else {
				// Every extension starts on index 0, the default entry; a repeated extension just
				// puts 0 again.
				extensionSelection.put(extension, 0);
				Set<IFailedAutoResolveRequest> set = extensionMap.get(extension);
				if (set == null) {
					set = new HashSet<IFailedAutoResolveRequest>();
					extensionMap.put(extension, set);
				}
				set.add(request);
			}
			// Requests without an extension get a starting index too, so later lookups for any
			// request find a value.
			requestSelection.put(request, 0);
		}
	}

	@Override
	protected void configureShell(Shell newShell) {
		newShell.setText(Messages.AutoResolveMergerSelectionDialog_3);
		super.configureShell(newShell);
	}

	/**
	 * Reads the extension from the last segment of the conflicted file's local path; a null result
	 * sends the request to noExtension.
	 */
	private static String getFileExtension(IFailedAutoResolveRequest request) {
		return ResourceUtil.getFileExtension(request.getConflictedShareable().getLocalFullPath().lastSegment());
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		setTitle(Messages.AutoResolveMergerSelectionDialog_4);
		setMessage(Messages.AutoResolveMergerSelectionDialog_5);

		Composite createDialogArea = (Composite) super.createDialogArea(parent);
		Composite composite = new Composite(createDialogArea, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, true).hint(150, 300).applyTo(composite);

		ChangeFilePropertiesUtil.createLinkToFilePropertiesPreferencePage(composite, getShell());
		Label help = new Label(composite, SWT.WRAP);
		help.setText(Messages.AutoResolveMergerSelectionDialog_6);
		
		viewer = new CheckboxTreeViewer(composite, SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		final Tree tree = viewer.getTree();
		GridDataFactory.fillDefaults().grab(true, true).hint(150, 150).applyTo(tree);
		tree.setHeaderVisible(true);
		TreeColumn column1 = new TreeColumn(tree, SWT.NONE);
		column1.setText(Messages.AutoResolveMergerSelectionDialog_7);
		column1.setWidth(200);
		TreeColumn column2 = new TreeColumn(tree, SWT.NONE);
		column2.setText(Messages.AutoResolveMergerSelectionDialog_8);
		column2.setWidth(200);
		column2.setToolTipText(MERGER_TOOLTIP);
		
		// Keeps only the registered content types for which Compare or Team can create a stream or
		// storage merger; only these are offered in the combo.
		IContentType[] contentTypes = Platform.getContentTypeManager().getAllContentTypes();
		mergers = new ArrayList<IContentType>();
		Team team = new Team();
		for (IContentType contentType: contentTypes) {
			IStreamMerger streamMerger = CompareUI.createStreamMerger(contentType);
			IStorageMerger storageMerger = team.createStorageMerger(contentType);
			if (streamMerger != null || storageMerger != null)
				mergers.add(contentType);
		}
		
		final CCombo combo = new CCombo(tree, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.BORDER);
		combo.setToolTipText(MERGER_TOOLTIP);
		combo.setBackground(tree.getBackground());
		// Index 0 of the combo is the default entry, so merger names start at index 1.
		combo.add(Messages.AutoResolveMergerSelectionDialog_9);
		
		// Sorting must finish before the names are added, so combo index i and mergers.get(i - 1)
		// name the same content type.
		Collections.sort(mergers, new Comparator<IContentType>() {
			public int compare(IContentType o1, IContentType o2) {
				return o1.getName().compareTo(o2.getName());
			}
		});
		
		for (IContentType merger : mergers) {
			combo.add(merger.getName());
		}
		// One combo serves all rows; the editor places it in column 1 of whichever row the tree
		// listener attaches it to.
		final TreeEditor editor = new TreeEditor(tree);
		editor.grabHorizontal = true;
		editor.grabVertical = true;
		editor.horizontalAlignment = SWT.LEFT;
		editor.setEditor(combo, null, 1);
		
		combo.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				//do nothing
			}
			public void widgetSelected(SelectionEvent e) {
				TreeItem item = editor.getItem();
				Object data = item.getData();
				int selection = combo.getSelectionIndex();
				// A choice on an extension row is copied to every request under it, then both the
				// children's and the parent's labels are refreshed.
				if (data instanceof String) {
					String extension = (String) data;
					extensionSelection.put(extension, selection);
					Set<IFailedAutoResolveRequest> set = extensionMap.get(extension);
					for (IFailedAutoResolveRequest request : set) {
						requestSelection.put(request, selection);
					}
					viewer.update(set.toArray(), null);
					viewer.update(extension, null);
				} else if (data instanceof IFailedAutoResolveRequest) {
					IFailedAutoResolveRequest request = (IFailedAutoResolveRequest) data;
					String extension = getFileExtension(request);
					requestSelection.put(request, selection);
					
					//goes through the auto resolve requests with the same extension
					//and checks if they all have the same selection
					if (extension != null) {
						boolean allSame = true;
						Set<IFailedAutoResolveRequest> set = extensionMap.get(extension);
						for (IFailedAutoResolveRequest r : set) {
							if (!requestSelection.get(r).equals(selection)) {
								allSame = false; 
								break;
							}
						}
						// Example: two .java requests at 0; setting one to 2 makes them differ, so
						// the extension becomes null and shows blank; setting the other to 2 as
						// well puts 2 back on the parent.
						if (allSame)
							extensionSelection.put(extension, selection);
						else
							extensionSelection.put(extension, null);
						// Requests without an extension have no parent row, so only their own
						// label is refreshed.
						viewer.update(extension, null);
					}
					viewer.update(request, null);
				}
			}
		});
		
		tree.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				//do nothing
			}
			public void widgetSelected(SelectionEvent e) {
				TreeItem item = null;
				// With nothing selected the combo is hidden and detached so it stays off every
				// row.
				if (tree.getSelectionCount() == 0) {
					combo.setVisible(false);
					editor.setItem(null);
					return;
				} else {
					// Only the first selected row receives the combo.
					item = tree.getSelection()[0];
					combo.setVisible(true);
					editor.setItem(item);
				}
				Object data = item.getData();
				Integer selection = null;
				if (data instanceof IFailedAutoResolveRequest) {
					IFailedAutoResolveRequest request = (IFailedAutoResolveRequest) data;
					selection = requestSelection.get(request);
				} else if (data instanceof String) {
					String extension = (String) data;
					selection = extensionSelection.get(extension);
				}
				// A null extension index, meaning mixed choices, clears the combo rather than
				// showing any entry.
				if (selection != null) {
					combo.select(selection);
				} else {
					combo.select(-1);
					combo.setText(EMPTY);
				}
			}
		});
		
		
		viewer.setContentProvider(new ITreeContentProvider() {
			public Object[] getChildren(Object parentElement) {
				// The tree widget is itself the viewer input and stands for the root: extension
				// strings first, then requests without an extension.
				if (parentElement == tree) {
					List<Object> children = new ArrayList<Object>();
					for (String extension: extensionMap.keySet()) {
						children.add(extension);
					}
					children.addAll(noExtension);
					return children.toArray();
				} else if (parentElement instanceof String) {
					String extension = (String) parentElement;
					return extensionMap.get(extension).toArray();
				}
				return new Object[0];
			}

			public Object getParent(Object element) {
				return null;
			}

			public boolean hasChildren(Object element) {
				if (element == tree)
					return true;
				// Every extension row has at least one request, so it can always be expanded.
				if (element instanceof String)
					return true;
				return false;
			}

			public Object[] getElements(Object inputElement) {
				return getChildren(inputElement);
			}

			public void dispose() {
				//do nothing
			}

			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
				//do nothing
			}
		});
		
		viewer.setLabelProvider(new ITableLabelProvider() {

			public Image getColumnImage(Object element, int columnIndex) {
				return null;
			}
			
			public String getColumnText(Object element, int columnIndex) {
				if (element instanceof String) {
					String extension = (String) element;
					switch (columnIndex) {
					case 0:
						return extension;
					case 1:
						// Mirrors extensionSelection: blank for mixed choices, the default text
						// for 0, otherwise the merger name.
						Integer selection = extensionSelection.get(element);
						if (selection == null) {
							return EMPTY;
						} else if (selection == 0) {
							return Messages.AutoResolveMergerSelectionDialog_10;
						} else {
							return getMerger(selection).getName();
						}
					}
				} else if (element instanceof IFailedAutoResolveRequest) {
					IFailedAutoResolveRequest request = (IFailedAutoResolveRequest) element;
					switch (columnIndex) {
					case 0:
						return request.getConflictedShareable().getLocalFullPath().toPortableString();
					case 1: 
						// Request rows always have an index, so they never show blank; their
						// default text differs from the one on extension rows.
						Integer selection = requestSelection.get(element);
						if (selection == 0) {
							return Messages.AutoResolveMergerSelectionDialog_11;
						} else {
							return getMerger(selection).getName();
						}
					}
				}
				return EMPTY;
			}

			public void addListener(ILabelProviderListener listener) {
				//do nothing
			}

			public void dispose() {
				//do nothing
			}

			public boolean isLabelProperty(Object element, String property) {
				return true;
			}

			public void removeListener(ILabelProviderListener listener) {
				//do nothing
			}
		});

		viewer.setSorter(new ViewerSorter() {
			@Override
			public int category(Object element) {
				// Puts extension rows ahead of the extension-less request rows at the root.
				if (element instanceof String)
					return 0;
				return 1;
			}
		});

		viewer.setInput(tree);
		// Expanding then collapsing creates the child items, so setAllChecked and
		// getCheckedElements, which work on created items, also reach requests under collapsed
		// extensions.
		viewer.expandAll();
		viewer.collapseAll();
			
		Composite selectComposite = new Composite(composite, SWT.NONE);
		Label spacer = new Label(selectComposite, SWT.WRAP);
		spacer.setText(CHECKED_TOOLTIP);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(spacer);
		Button selectAll = new Button(selectComposite, SWT.PUSH);
		selectAll.setText(Messages.AutoResolveMergerSelectionDialog_12);
		selectAll.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				//do nothing
			}
			public void widgetSelected(SelectionEvent e) {
				viewer.setAllChecked(true);
			}
		});
		Button deselectAll = new Button(selectComposite, SWT.PUSH);
		deselectAll.setText(Messages.AutoResolveMergerSelectionDialog_13);
		deselectAll.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				//do nothing
			}
			public void widgetSelected(SelectionEvent e) {
				viewer.setAllChecked(false);
			}
		});
		// Three columns place the help label and both buttons on one row.
		GridLayoutFactory.fillDefaults().numColumns(3).generateLayout(selectComposite);

		Dialog.applyDialogFont(parent);
		GridLayoutFactory.fillDefaults().margins(LayoutConstants.getMargins()).generateLayout(composite);
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.ibm.team.filesystem.ide.ui.dialog_automergertext");
		return createDialogArea;
	}

	@Override
	protected void okPressed() {
		try {
			// Saving runs first; if it fails the error is shown, yet the merges below are still
			// configured and the dialog still closes.
			savePref();
		} catch (CoreException e) {
			ErrorDialog.openError(getShell(),
					Messages.AutoResolveMergerSelectionDialog_14,
					Messages.AutoResolveMergerSelectionDialog_15,
					FileSystemStatus.getStatusFor(e));
		} catch (BackingStoreException e) {
			ErrorDialog.openError(getShell(),
					Messages.AutoResolveMergerSelectionDialog_16,
					Messages.AutoResolveMergerSelectionDialog_17,
					FileSystemStatus.getStatusFor(e));
		}
		
		// Every request is visited, grouped or not; setMerger skips those left on index 0.
		for (Set<IFailedAutoResolveRequest> set : extensionMap.values()) {
			for (IFailedAutoResolveRequest request : set) {
				setMerger(request);
			}			
		}
		for (IFailedAutoResolveRequest request : noExtension) {
			setMerger(request);
		}
		super.okPressed();
	}
	
	private void savePref() throws CoreException, BackingStoreException {
		// Checked rows can be extension strings or requests; each kind is saved differently below.
		Object[] items = viewer.getCheckedElements();
		ContentPropertiesPreferenceManager manager = new ContentPropertiesPreferenceManager();
		Set<String> extensionsToSave = new HashSet<String>();
		Set<IFailedAutoResolveRequest> requestsToSave = new HashSet<IFailedAutoResolveRequest>();
		for (Object item : items) {
			if (item instanceof String) {
				extensionsToSave.add((String) item);
			} else if (item instanceof IFailedAutoResolveRequest) {
				requestsToSave.add((IFailedAutoResolveRequest) item);
			}
		}
		//if we have a checked extension, check if there is a checked individual that we can remove
		for (String extension : extensionsToSave) {
			Integer extSelection = extensionSelection.get(extension);
			for (IFailedAutoResolveRequest request : extensionMap.get(extension)) {
				// Example: .xml checked at index 2 with a.xml also checked at 2 drops a.xml, since
				// the extension preference covers it; at index 3, a.xml would also be saved by
				// name.
				if (requestsToSave.contains(request) && requestSelection.get(request).equals(extSelection))
					requestsToSave.remove(request);
			}
		}
			
			
		//for each checked extension, use the line delimiter and mime type shared by all its files,
		//falling back to the defaults when they differ
		for (String extension : extensionsToSave) {
			Integer selection = extensionSelection.get(extension);
			String prefKey = extension;
			// The full extension key names the preference, while the file spec added to the
			// content type drops the key's first two characters.
			String contentTypeSpec = extension.substring(2);
			
			Set<IFailedAutoResolveRequest> set = extensionMap.get(extension);
			// Every extension set holds at least one request, so next() always has an element.
			IFailedAutoResolveRequest first = set.iterator().next();
			IShareable shareable = first.getConflictedShareable();
			LineDelimiter lineDelimiter = shareable.getLineDelimiter();
			String mimeType = shareable.getContentType();
			if (lineDelimiter == null)
				lineDelimiter = LineDelimiter.LINE_DELIMITER_NONE;
			if (mimeType == null)
				mimeType = "application/unknown";
			// Example: delimiters LF, LF, CRLF end as LINE_DELIMITER_NONE, while matching mime
			// types keep their shared value; any request whose value is null also forces the
			// default.
			for (IFailedAutoResolveRequest request : set) {
				shareable = request.getConflictedShareable();
				if (!lineDelimiter.equals(shareable.getLineDelimiter()))
					lineDelimiter = LineDelimiter.LINE_DELIMITER_NONE;
				if (!mimeType.equals(shareable.getContentType()))
					mimeType = "application/unknown";
			}
			// A null extensionSelection for mixed choices reaches savePref, which then stores
			// nothing for this extension.
			savePref(manager, selection, prefKey, lineDelimiter, mimeType, IContentType.FILE_EXTENSION_SPEC, contentTypeSpec);
		}
		for (IFailedAutoResolveRequest request : requestsToSave) {
			Integer selection = requestSelection.get(request);
			IShareable shareable = request.getConflictedShareable();
			// Individual requests are keyed by file name and registered with FILE_NAME_SPEC, not
			// by extension.
			String key = shareable.getLocalFullPath().lastSegment();
			LineDelimiter lineDelimiter = shareable.getLineDelimiter();
			String mimeType = shareable.getContentType();
			if (lineDelimiter == null)
				lineDelimiter = LineDelimiter.LINE_DELIMITER_NONE;
			if (mimeType == null)
				mimeType = "application/unknown";
			savePref(manager, selection, key, lineDelimiter, mimeType, IContentType.FILE_NAME_SPEC, key);
		}
			
		// Persists everything the manager collected; it runs only when none of the saves above
		// threw.
		manager.flush();
	}
	
	private void setMerger(IFailedAutoResolveRequest request) {
		Integer selection = requestSelection.get(request);
		// Index 0, the default entry, leaves the request unchanged and not retried.
		if (selection != 0) {
			request.setRetryMerge(true);
			// The request gets the id of the chosen content type, looked up through the same index
			// shift as the combo.
			request.defaultContentTypeMerger(getMerger(selection).getId());
		}
	}
	
	private void savePref(ContentPropertiesPreferenceManager manager, Integer selection, String prefKey, LineDelimiter lineDelimiter, String mimeType, int type, String contentTypeSpec) throws CoreException {
		// Null means the requests under an extension disagree, so no preference is written.
		if (selection != null) {
			IContentType contentType = null;
			if (selection > 1) {
				contentType = getMerger(selection);
				if (contentType != null) {
					// IContentType.addFileSpec can throw CoreException, which okPressed reports in
					// an error dialog.
					contentType.addFileSpec(contentTypeSpec, type);
				}
			}
			// The preference is looked up by content type, null when none was chosen, and key; it
			// then records the shared delimiter and mime type.
			ContentPropertiesPreference pref = manager.get(contentType, prefKey);
			pref.setLineDelimiter(lineDelimiter);
			pref.setMimeType(mimeType);
		}
	}
	
	private IContentType getMerger(int selection) {
		// Shifts past the default combo entry: selection 3 returns mergers.get(2); index 0 would
		// fail here, so each caller checks for it first.
		return mergers.get(selection - 1);
	}
}
