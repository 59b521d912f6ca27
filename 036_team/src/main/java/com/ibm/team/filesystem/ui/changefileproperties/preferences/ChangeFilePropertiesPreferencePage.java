/*
 * Shows MIME-type and line-delimiter preferences for content types, file extensions and file names
 * in a three-column tree whose invisible root is a ContentPropertiesPreferenceManager. A text
 * editor and a read-only drop-down are moved onto the selected row by the tree's selection
 * listener, and every edit is written straight into the selected ContentPropertiesPreference node.
 * The Add and Remove buttons also change platform content-type file associations, and Remove hides
 * nodes it has no reason to keep by putting them in toBeRemoved. init must build the manager
 * before createContents, because the viewer input and the content provider both compare elements
 * against it. performOk flushes the manager and performDefaults reloads it.
 */
package com.ibm.team.filesystem.ui.changefileproperties.preferences;

import com.ibm.team.filesystem.client.internal.FileSystemStatus;
import com.ibm.team.filesystem.rcp.core.internal.resources.ContentPropertiesPreference;
import com.ibm.team.filesystem.rcp.core.internal.resources.ContentPropertiesPreferenceManager;
import com.ibm.team.filesystem.rcp.core.internal.resources.ResourceUtil;
import com.ibm.team.filesystem.ui.changefileproperties.ChangeFilePropertiesUtil;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.common.LineDelimiter;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.content.IContentType;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.LayoutConstants;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.TreeEditor;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolTip;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferenceLinkArea;
import org.eclipse.ui.preferences.IWorkbenchPreferenceContainer;
import org.osgi.service.prefs.BackingStoreException;

public class ChangeFilePropertiesPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {

   public static final String ID = "com.ibm.team.filesystem.ide.ui.changefileproperties.ChangeFilePropertiesPreferencePage"; //$NON-NLS-1$

   private TreeViewer viewer;
   private ContentPropertiesPreferenceManager manager;
   /**
    * Nodes that Remove cleared and found no reason to keep; getChildren leaves them out, and
    * adding a file spec takes a node and all its ancestors back out of this set.
    */
   private Set<ContentPropertiesPreference> toBeRemoved = new HashSet<ContentPropertiesPreference>();

   @Override
   protected Control createContents(Composite parent) {
      Composite composite = new Composite(parent, SWT.NONE);
      {
	      Composite header = new Composite(composite, SWT.NONE);
	      GridDataFactory.fillDefaults().grab(true, false).applyTo(header);
	      Label description = new Label(header, SWT.WRAP);
	      description.setText(Messages.ChangeFilePropertiesPreferencePage_GuessContentTypeText);
	      // The cast requires the page to be hosted in a workbench preference container, so the
	      // link can switch to the platform content types page.
	      new PreferenceLinkArea(header, SWT.NONE, "org.eclipse.ui.preferencePages.ContentTypes", //$NON-NLS-1$
	    		  Messages.FileEditorPreference_contentTypesRelatedLink,
	    		  (IWorkbenchPreferenceContainer) getContainer(), null);
	      description = new Label(header, SWT.WRAP);
	      description.setText(Messages.ChangeFilePropertiesPreferencePage_TextTypesText);
	      // No column count is given, so the description, the link and the second description are
	      // stacked in a single column.
	      GridLayoutFactory.fillDefaults().generateLayout(header);
      } {
	      Composite controlComposite = new Composite(composite, SWT.NONE);
	      // Three columns follow: name (0), MIME type (1) and line delimiter (2); the editors and
	      // LabelProvider use these same indexes.
	      final Tree tree = new Tree(controlComposite, SWT.BORDER | SWT.H_SCROLL | SWT.FULL_SELECTION | SWT.V_SCROLL);
	      tree.setHeaderVisible(true);
	      tree.setLinesVisible(true);
	      
	      TreeColumn column1 = new TreeColumn(tree, SWT.LEFT);
	      column1.setText(Messages.ChangeFilePropertiesPreferencePage_ResourceText);
	      column1.setWidth(200);
	      TreeColumn column2 = new TreeColumn(tree, SWT.LEFT);
	      column2.setText(Messages.ChangeFilePropertiesPreferencePage_MimeText);
	      column2.setWidth(100);
	      column2.setToolTipText(Messages.ChangeFilePropertiesUtil_MimeTooltip);
	      TreeColumn column3 = new TreeColumn(tree, SWT.LEFT);
	      column3.setText(Messages.ChangeFilePropertiesPreferencePage_LineDelimiterText);
	      column3.setWidth(100);
	      column3.setToolTipText(Messages.ChangeFilePropertiesUtil_LineDelimiterTooltip);
	
	      viewer = new TreeViewer(tree);
	      viewer.setContentProvider(new ITreeContentProvider() {
				
				@Override
				public void dispose() {
				}
				
				@Override
				public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
				}
				
				@Override
				public boolean hasChildren(Object element) {
					// The manager is the viewer input and acts as the invisible root; every other
					// element is cast to ContentPropertiesPreference.
					if (element == manager) return true;
					ContentPropertiesPreference node = (ContentPropertiesPreference) element;
					// Counts all raw children of the node, including ones held in toBeRemoved,
					// which getChildren below leaves out.
					if (node.getChildren().length > 0) return true;
					return false;
				}
				
				@Override
				public Object getParent(Object element) {
					if (element == manager) return null;
					ContentPropertiesPreference node = (ContentPropertiesPreference) element;
					return node.getParent();
				}
				
				@Override
				public Object[] getElements(Object inputElement) {
					return getChildren(inputElement);
				}
				
				@Override
				public Object[] getChildren(Object parentElement) {
					if (parentElement == manager) {
						// Top-level nodes come straight from the manager and are not filtered
						// through toBeRemoved.
						return manager.getChildren();
					} else {
						ContentPropertiesPreference node = (ContentPropertiesPreference) parentElement;
						// The qualified call reaches the page's getChildren, not this provider's,
						// so children pending removal are skipped.
						Set<ContentPropertiesPreference> children = ChangeFilePropertiesPreferencePage.this.getChildren(node);
						return children.toArray();
					}
				}
			});
	      
	      final LabelProvider labelProvider = new LabelProvider();
	      viewer.setLabelProvider(labelProvider);
	      // Sorts content-type nodes first (0), then nodes whose id equals what
	      // ResourceUtil.getFileExtension returns for it (1), then other nodes (2), then anything
	      // else (3); within a category ViewerSorter compares the label text.
	      viewer.setSorter(new ViewerSorter() {
				@Override
				public int category(Object element) {
					if (element instanceof ContentPropertiesPreference.IContentTypePreferences) return 0;
					if (element instanceof ContentPropertiesPreference) {
						ContentPropertiesPreference pref = (ContentPropertiesPreference) element;
						if (pref.getId().equals(ResourceUtil.getFileExtension(pref.getId()))) return 1;
						return 2;
					}
					return 3;
				}
			});
	      // Must follow setContentProvider and setLabelProvider, and needs manager to be set
	      // already by init.
	      viewer.setInput(manager);
	      
	      Composite buttons = new Composite(controlComposite, SWT.NONE);
	      final Button addExtension = new Button(buttons, SWT.PUSH);
	      addExtension.setText(Messages.ChangeFilePropertiesPreferencePage_AddFileExtensionText);
	      
	      {
	    	  	// Parented to the tree so the TreeEditor below can lay it over a cell; it stays
	    	  	// hidden until a row is selected.
	    	  	final Text mimeEdit = new Text(tree, SWT.NONE);
	    	  	mimeEdit.addModifyListener(new ModifyListener() {
				
					@Override
					public void modifyText(ModifyEvent e) {
						// Each keystroke writes into the selected node right away, so the model
						// changes before OK or Apply; only performOk persists it.
						if (tree.getSelectionCount() == 0) return;
						ContentPropertiesPreference node = (ContentPropertiesPreference) tree.getSelection()[0].getData();
						// Example: " Text/Plain" becomes "text/plain". Empty input clears the MIME
						// type. A valid value is stored and the Apply button is set from the dirty
						// flags. An invalid value marks the page invalid and leaves the node's
						// last accepted value in place.
						String newMime = mimeEdit.getText().trim().toLowerCase();
						if (newMime.equals("")) { //$NON-NLS-1$
							node.setMimeType(null);
							viewer.update(node, null);
							setValid(true);
						} else if (ResourceUtil.validMimeType(newMime)) {
							node.setMimeType(newMime);
							viewer.update(node, null);
							setValid(true);
							if (node.isDirty() || manager.isDirty()) {
								getApplyButton().setEnabled(true);
							} else {
								getApplyButton().setEnabled(false);
							}
						} else {
							setValid(false);
						}
					}
				});
	    	  	final CCombo lineDelimiterEdit = new CCombo(tree, SWT.DROP_DOWN | SWT.READ_ONLY);
	    	  	lineDelimiterEdit.setToolTipText(column3.getToolTipText());
	    	  	lineDelimiterEdit.setBackground(tree.getBackground());
	    	  	// One entry per LineDelimiter, keyed by its display text through setData so the
	    	  	// text can be mapped back to the enum; the selection listener uses columnValue()
	    	  	// as the combo index, so it has to match the enum's position in values().
	    	  	for (LineDelimiter lineDelimiter : LineDelimiter.values()) {
	    	  		String text = ChangeFilePropertiesUtil.delimiterToString(lineDelimiter);
					lineDelimiterEdit.add(text);
	    	  		lineDelimiterEdit.setData(text, lineDelimiter);
				}
	    	  	lineDelimiterEdit.addSelectionListener(new SelectionListener() {
				
					@Override
					public void widgetSelected(SelectionEvent e) {
						// The combo is visible only while a row is selected, so getSelection()[0]
						// is expected to exist here; this handler only turns Apply off when
						// neither the node nor the manager is dirty.
						ContentPropertiesPreference node = (ContentPropertiesPreference) tree.getSelection()[0].getData();
						LineDelimiter newLineDelimiter = (LineDelimiter) lineDelimiterEdit.getData(lineDelimiterEdit.getText());
						node.setLineDelimiter(newLineDelimiter);
						if (!node.isDirty() && !manager.isDirty()) {
							getApplyButton().setEnabled(false); 
						}
					}
				
					@Override
					public void widgetDefaultSelected(SelectionEvent e) {
					}
				});
	    	  	// Column 1 hosts the MIME text and column 2 the delimiter combo; the rows they sit
	    	  	// on are set later by the selection listener.
	    	  	final TreeEditor mimeE = new TreeEditor(tree);
	    	  	mimeE.setEditor(mimeEdit, null, 1);
				mimeE.horizontalAlignment = SWT.LEFT;
				mimeE.grabHorizontal = true;
				mimeE.grabVertical = true;
				final TreeEditor lineE = new TreeEditor(tree);
				lineE.setEditor(lineDelimiterEdit, null, 2);
				lineE.horizontalAlignment = SWT.LEFT;
				lineE.grabHorizontal = true;
				lineE.grabVertical = true;
				
	    	  	final Button remove = new Button(buttons, SWT.PUSH);
	    	  	remove.setText(Messages.ChangeFilePropertiesPreferencePage_RemoveText);
	    	  	remove.addSelectionListener(new SelectionListener() {
				
					@Override
					public void widgetSelected(SelectionEvent event) {
						if (tree.getSelectionCount() == 0) return;
						TreeItem item = tree.getSelection()[0];
						ContentPropertiesPreference node = (ContentPropertiesPreference) item.getData();
						
						// Captured before clearing, so it is true only when the row already had no
						// values; the tooltip below is shown just in that case.
						boolean wasEmpty = node.getTrueMimeType() == null && node.getTrueLineDelimiter() == null;
						node.setLineDelimiter(null);
						node.setMimeType(null);

						String keepReason = null;
						// Content-type rows are always kept, with a message naming the type.
						if (node instanceof ContentPropertiesPreference.IContentTypePreferences) {
							keepReason = NLS.bind(Messages.ChangeFilePropertiesPreferencePage_ContentTypeLabel, node.getName());
						} else {
							IContentType contentType = node.getIContentType();
							if (contentType == null) {
								// Nothing else to do
							} else {
								// A spec such as "*.txt" becomes extension "txt" with
								// FILE_EXTENSION_SPEC; anything else, such as "Makefile", is
								// treated as a whole file name.
								String fileSpec = node.getId();
								int type = IContentType.FILE_NAME_SPEC;
								if (fileSpec.startsWith("*.")) { //$NON-NLS-1$
									type = IContentType.FILE_EXTENSION_SPEC;
									fileSpec = fileSpec.substring(2);
								}
								// IGNORE_USER_DEFINED returns only the specs declared by plug-ins;
								// if this spec is one of them, the row is kept with a message
								// naming the content type.
								String[] specs = contentType.getFileSpecs(type | IContentType.IGNORE_USER_DEFINED);
								for (String spec : specs) {
									if (spec.equals(fileSpec)) {
										keepReason = NLS.bind(Messages.ChangeFilePropertiesPreferencePage_RegisteredAssociationLabel, node.getId(), contentType.getName());
										break;
									}
								}
								// Removal is attempted whether or not the spec was pre-declared; a
								// failure shows an error dialog and the handler carries on.
								try {
									contentType.removeFileSpec(fileSpec, type);
								} catch (CoreException e) {
									ErrorDialog.openError(getShell(), "Error removing file specification", 
											"Error removing "+fileSpec+" from "+contentType.getName(), FileSystemStatus.getStatusFor(e));
								}
							}
						}

						Set<ContentPropertiesPreference> children = getChildren(node);
						// A row that still has visible children is kept as a placeholder;
						// Collections.min by name picks the alphabetically first child to name in
						// the message.
						if (keepReason == null && children.size() > 0) {
							ContentPropertiesPreference child = Collections.min(getChildren(node), new Comparator<ContentPropertiesPreference>() {
								@Override
								public int compare(ContentPropertiesPreference o1, ContentPropertiesPreference o2) {
									return o1.getName().compareTo(o2.getName());
								}
							});
							keepReason = NLS.bind(Messages.ChangeFilePropertiesPreferencePage_PlaceHolderLabel, node.getName(), child.getName());
						}
						if (keepReason == null) {
							// With no reason to keep it, the row is hidden by adding it to
							// toBeRemoved and refreshing its parent so getChildren drops it.
							toBeRemoved.add(node);
							viewer.refresh(node.getParent());
						} else {
							if (wasEmpty) {
								keepReason += Messages.ChangeFilePropertiesPreferencePage_PreferencesRemoved;
								ToolTip toolTip = new ToolTip(getShell(), SWT.BALLOON);
								toolTip.setMessage(keepReason);
								// Places the balloon at the item's corner in display coordinates
								// plus the standard margins, e.g. tree origin (100,200), item at
								// (0,36) and margins (5,5) give (105,241).
								Rectangle itemBounds = item.getBounds();
								Point p = tree.toDisplay(0,0);
								Point spacing = LayoutConstants.getMargins();
								p.x += itemBounds.x + spacing.x;
								p.y += itemBounds.y + spacing.y;
								toolTip.setLocation(p);
								toolTip.setVisible(true);
							}
							viewer.update(node, null);
							// Clearing the text fires the modify listener, which sets the MIME
							// type to null again and marks the page valid.
							mimeEdit.setText(""); //$NON-NLS-1$
							lineDelimiterEdit.select(-1);
						}
					}
				
					@Override
					public void widgetDefaultSelected(SelectionEvent e) {
					}
				});
	      
	      
				final SelectionListener selectionListener = new SelectionListener() {
					public void widgetSelected(SelectionEvent event) {
						// With no selection, both editors are hidden and detached and Remove is
						// disabled.
						if (tree.getSelectionCount() == 0) {
							mimeEdit.setVisible(false);
							mimeE.setItem(null);
							lineDelimiterEdit.setVisible(false);
							lineE.setItem(null);
							remove.setEnabled(false);
							return;
						}
						TreeItem item = tree.getSelection()[0];
						ContentPropertiesPreference node = (ContentPropertiesPreference) item.getData();
						// Rows with these two ids cannot be edited or removed, so they get the
						// same treatment as an empty selection.
						if (node.getId().equals("org.eclipse.core.runtime.text") || node.getId().equals("File names and Extensions")) { //$NON-NLS-1$ //$NON-NLS-2$
							mimeEdit.setVisible(false);
							mimeE.setItem(null);
							lineDelimiterEdit.setVisible(false);
							lineE.setItem(null);
							remove.setEnabled(false);
							return;
						}
						
						mimeEdit.setVisible(true);
						// Primes the editor from the label provider, so an unset type shows as "";
						// setText fires the modify listener, which writes that value back to the
						// node.
						mimeEdit.setText(labelProvider.getColumnText(node, 1));
						mimeE.setItem(item);
						mimeE.layout();
						// Selecting all text and taking focus lets typing replace the current
						// value.
						mimeEdit.setSelection(0, mimeEdit.getText().length());
						mimeEdit.setFocus();
						lineDelimiterEdit.setVisible(true);
						String text = labelProvider.getColumnText(node, 2);
						if (text.equals("")) { //$NON-NLS-1$
							lineDelimiterEdit.select(-1);
						} else {
							// Maps the displayed text back to the enum through the data stored on
							// the combo, then selects the entry at its columnValue() index.
							LineDelimiter lineDelimiter = (LineDelimiter) lineDelimiterEdit.getData(text);
							lineDelimiterEdit.select(lineDelimiter.columnValue());
						}
						lineE.setItem(item);
						lineE.layout();
						remove.setEnabled(true);
					}
				
					public void widgetDefaultSelected(SelectionEvent event) {
					}
				};
				
	      
	    	  	addExtension.addSelectionListener(new SelectionListener() {
				
					@Override
					public void widgetSelected(SelectionEvent event) {
						// Null when nothing is selected or the selected node has no content type;
						// in that case the value is added to the manager without any platform
						// association.
						final IContentType parentType;
						String message;
						if (tree.getSelectionCount() == 0) {
							parentType = null;
							message = Messages.ChangeFilePropertiesPreferencePage_EnterFileNameText;
						} else {
							parentType = ((ContentPropertiesPreference) tree.getSelection()[0].getData()).getIContentType();
							if (parentType != null) {
								message = NLS.bind(Messages.ChangeFilePropertiesPreferencePage_FileSpecificationText, 
										new Object[]{
										Messages.ChangeFilePropertiesPreferencePage_EnterFileNameText,
										parentType.getName(), "File names and Extensions"}); //$NON-NLS-1$
							} else {
								message = Messages.ChangeFilePropertiesPreferencePage_EnterFileNameText;
							}
						}
						InputDialog dialog = new InputDialog(getShell(), Messages.ChangeFilePropertiesPreferencePage_NewFileDialogTitle, 
								message, "", new IInputValidator() { //$NON-NLS-1$
									@Override
									public String isValid(String newText) {
										return null;
									}
								});
						dialog.open();
						if (dialog.getReturnCode() == Dialog.OK) {
							String value = dialog.getValue().trim();
							if (value.length() == 0) return;
							if (parentType != null) {
								try {
									// When this branch is taken, "*.log" has its last '.' at index
									// 1 and registers "log"; a value with no dot is registered
									// whole, since lastIndexOf returns -1.
									if (value.equals(ResourceUtil.getFileExtension(value))) {
										parentType.addFileSpec(value.substring(value.lastIndexOf('.') + 1), IContentType.FILE_EXTENSION_SPEC);
									} else {
										parentType.addFileSpec(value, IContentType.FILE_NAME_SPEC);
									}
								} catch (CoreException e) {
									ErrorDialog.openError(getShell(), "Error associating file specification", 
											"Error associating "+value+" to "+parentType.getName(), FileSystemStatus.getStatusFor(e));
									// If the association fails, the manager is left unchanged.
									return;
								}
							}
							// Walks from the node returned by the manager up to its root, taking
							// each one out of toBeRemoved so a node or parent that was removed
							// earlier shows again.
							ContentPropertiesPreference pref = manager.get(parentType, value);
							ContentPropertiesPreference ancestor = pref;
							while (true) {
								toBeRemoved.remove(ancestor);
								if (ancestor.getParent() == null) {
									break;
								}
								ancestor = ancestor.getParent();
							}
							viewer.refresh(ancestor);
							viewer.refresh();
							viewer.setSelection(new StructuredSelection(pref));
							// Selecting through the viewer does not fire SWT selection events, so
							// the listener is called directly to attach the editors; it never
							// reads its event argument, which makes null acceptable.
							selectionListener.widgetSelected(null);
						}
					}
				
					@Override
					public void widgetDefaultSelected(SelectionEvent e) {
					}
				});
				
		      // Applied before the layouts are generated so sizes use the dialog font;
		      // controlComposite has two columns, with the tree on the left and the buttons on the
		      // right.
		      applyDialogFont(composite);
		      GridLayoutFactory.fillDefaults().generateLayout(buttons);
		      GridLayoutFactory.fillDefaults().numColumns(2).generateLayout(controlComposite);
		      GridLayoutFactory.fillDefaults().generateLayout(composite);
		      
		      // Added only after every control the listener touches has been created.
		      tree.addSelectionListener(selectionListener);
		      tree.setFocus();
	      }
      }
      
      PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.ibm.team.filesystem.ide.ui.preference_page_changefileproperties"); //$NON-NLS-1$
      return composite;
   }

	@Override
	public void init(IWorkbench workbench) {
		// The workbench calls init before createContents, so manager exists when the viewer input
		// is set. A load failure is reported, and the page still opens with whatever the manager
		// holds.
		manager = new ContentPropertiesPreferenceManager();
		try {
			manager.populate();
		} catch (BackingStoreException e) {
			ErrorDialog.openError(getShell(), "Error loading preference", "The preference mappings shown here may be inconsistent with the actual settings.",
	            FileSystemStatus.getStatusFor(e));
		}
	}

	@Override
	public boolean performOk() {
		try {
			// On success, the refresh redraws labels from the saved state and Apply is disabled;
			// on failure Apply keeps its state and super.performOk() is returned either way.
			manager.flush();
			viewer.refresh();
			getApplyButton().setEnabled(false);
		} catch (BackingStoreException e) {
			ErrorDialog.openError(getShell(), "Error saving preference", "The preference could not be saved. Ensure the settings are correct and try saving again.",
					FileSystemStatus.getStatusFor(e));
		}
		return super.performOk();
	}

	@Override
	protected void performDefaults() {
		try {
			// Reloads the manager from its store; clearing the selection leaves no row set up for
			// editing.
			manager.refresh();
			viewer.refresh();
			viewer.setSelection(StructuredSelection.EMPTY);
		} catch (BackingStoreException e) {
			ErrorDialog.openError(getShell(), "Error loading preference", "The preference mappings shown here may be inconsistent with the actual settings.",
		            FileSystemStatus.getStatusFor(e));
		}
	}

	/**
	 * Builds a new set on each call, so its order carries no meaning and the viewer's sorter
	 * orders the rows.
	 */
	private Set<ContentPropertiesPreference> getChildren(ContentPropertiesPreference node) {
		Set<ContentPropertiesPreference> children = new HashSet<ContentPropertiesPreference>();
		for (ContentPropertiesPreference child : node.getChildren()) {
			if (toBeRemoved.contains(child)) continue;
			children.add(child);
		}
		return children;
	}
  
   /**
    * Column 0 shows the node name. Columns 1 and 2 show the node's own MIME type and delimiter
    * text, or "" when unset. The selection listener reads columns 1 and 2 to prime the editors, so
    * "" there means an empty text field or no combo selection.
    */
   private static class LabelProvider implements ITableLabelProvider, ILabelProvider {
		@Override
		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		@Override
		public String getColumnText(Object element, int columnIndex) {
			ContentPropertiesPreference node = (ContentPropertiesPreference) element;
			switch (columnIndex) {
			case 0:
				return node.getName();
			case 1:
				return node.getTrueMimeType() != null ? node.getTrueMimeType() : ""; //$NON-NLS-1$
			case 2:
				if (node.getTrueLineDelimiter() != null) {
					LineDelimiter lineDelimiter = node.getTrueLineDelimiter();
					if (lineDelimiter == null)
						return ""; //$NON-NLS-1$
					return ChangeFilePropertiesUtil.delimiterToString(lineDelimiter);
				}
				return ""; //$NON-NLS-1$
			}
			return ""; //$NON-NLS-1$
		}

		@Override
		public void addListener(ILabelProviderListener listener) {
		}

		@Override
		public void dispose() {
		}

		@Override
		public boolean isLabelProperty(Object element, String property) {
			return false;
		}

		@Override
		public void removeListener(ILabelProviderListener listener) {
		}

		/**
		 * For callers that use a single column, this gives the name and no image.
		 */
		@Override
		public Image getImage(Object element) {
			return getColumnImage(element, 0);
		}

		@Override
		public String getText(Object element) {
			return getColumnText(element, 0);
		}
	}
}
