/*
 * Shows an editable tree of per-file-type content preferences and lets the user set a MIME type
 * and a line delimiter for each, add file names or extensions, and remove entries. `init` builds
 * and populates a `ContentPropertiesPreferenceManager`, which then serves as the tree's root
 * input. Edits go straight into the preference nodes through a text field and a combo that
 * `TreeEditor`s attach to the selected row. Removed entries are only hidden through the
 * `toBeRemoved` set, which the content provider filters on. `performOk` writes the manager to its
 * backing store and `performDefaults` reloads it.
 */
package com.ibm.team.filesystem.rcp.ui.internal.properties;

import com.ibm.team.filesystem.client.internal.FileSystemStatusUtil;
import com.ibm.team.filesystem.client.internal.operations.ChangePropertiesOperation;
import com.ibm.team.filesystem.common.FileLineDelimiter;
import com.ibm.team.filesystem.rcp.core.internal.resources.ContentPropertiesPreference;
import com.ibm.team.filesystem.rcp.core.internal.resources.ContentPropertiesPreferenceManager;
import com.ibm.team.filesystem.rcp.core.internal.resources.ResourceUtil;
import com.ibm.team.filesystem.rcp.ui.internal.Messages;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.content.IContentType;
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
    /**
     * Public identifier of this preference page.
     */
    public final static String ID = "com.ibm.team.filesystem.ide.ui.changefileproperties.ChangeFilePropertiesPreferencePage"; //$NON-NLS-1$

	/**
	 * Set in `createContents`. `performOk` and `performDefaults` refresh it, so they rely on the
	 * controls having been built.
	 */
	private TreeViewer viewer;

	/**
	 * Created in `init`, which must run before `createContents` because the content provider and
	 * the viewer input both use it.
	 */
	private ContentPropertiesPreferenceManager manager;

	/**
	 * Nodes hidden from the tree after a removal. Entries leave it only when the add dialog names
	 * that node or one of its descendants.
	 */
	private Set<ContentPropertiesPreference> toBeRemoved = new HashSet<ContentPropertiesPreference>();

	/**
	 * Gives the tree its three columns (name, MIME type, line delimiter) and shows no images. The
	 * single-column methods reuse column 0, so anything asking for plain text gets the node name.
	 */
	private static class LabelProvider implements ITableLabelProvider, ILabelProvider
	{
		@Override
		public Image getColumnImage(Object element, int columnIndex)
		{
			return null;
		}

		@Override
		public String getColumnText(Object element, int columnIndex)
		{
			ContentPropertiesPreference node = (ContentPropertiesPreference) element;

			switch (columnIndex)
			{
			case 0:
				return node.getName();
			case 1:
				// A node with no MIME type shows an empty cell rather than null.
				return (node.getTrueMimeType() != null) ? node.getTrueMimeType() : ""; //$NON-NLS-1$
			// When there is no delimiter this case falls out of the switch and reaches the
			// empty-string return below. Column indexes above 2 do the same.
			case 2:
				if (node.getTrueLineDelimiter() != null)
				{
				    FileLineDelimiter lineDelimiter = node.getTrueLineDelimiter();
				    if (lineDelimiter == null) return ""; //$NON-NLS-1$
					return ChangeFilePropertiesUtil.delimiterToString(lineDelimiter);
				}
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

		@Override
		public Image getImage(Object element) {
			// Delegates to column 0 so that the sorter's default label comparison orders rows by
			// name.
			return getColumnImage(element, 0);
		}

		@Override
		public String getText(Object element) {
			return getColumnText(element, 0);
		}
	}

	@Override
	protected Control createContents(Composite parent) {
		// Built as a header (description, link to the Content Types page, second description)
		// above a two-column area holding the tree and the button stack.
		final Composite composite = new Composite(parent, SWT.NONE);

		Composite header = new Composite(composite, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(header);

		Label l = new Label(header, SWT.WRAP);
		l.setText(Messages.ChangeFilePropertiesPreferencePage_0);

		@SuppressWarnings("unused")
		PreferenceLinkArea area = new PreferenceLinkArea(header, SWT.NONE,
			"org.eclipse.ui.preferencePages.ContentTypes", "", (IWorkbenchPreferenceContainer) getContainer(), null); //$NON-NLS-1$ //$NON-NLS-2$

		l = new Label(header, SWT.WRAP);
		l.setText(Messages.ChangeFilePropertiesPreferencePage_2);
		GridLayoutFactory.fillDefaults().generateLayout(header);

		Composite controlComposite = new Composite(composite, SWT.NONE);

		final Tree tree = new Tree(controlComposite, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
		tree.setHeaderVisible(true);
		tree.setLinesVisible(true);

		TreeColumn nameColumn = new TreeColumn(tree, SWT.LEFT);
		nameColumn.setText(Messages.ChangeFilePropertiesPreferencePage_3);
		nameColumn.setWidth(200);

		TreeColumn mimeColumn = new TreeColumn(tree, SWT.LEFT);
		mimeColumn.setText(Messages.ChangeFilePropertiesPreferencePage_4);
		mimeColumn.setWidth(100);
		mimeColumn.setToolTipText(Messages.ChangeFilePropertiesPreferencePage_5);

		final TreeColumn lineDelimiterColumn = new TreeColumn(tree, SWT.LEFT);
		lineDelimiterColumn.setText(Messages.ChangeFilePropertiesPreferencePage_6);
		lineDelimiterColumn.setWidth(100);
		lineDelimiterColumn.setToolTipText(Messages.ChangeFilePropertiesPreferencePage_7);

		// The viewer is created on the existing tree, so the three columns above become its
		// columns.
		viewer = new TreeViewer(tree);

		viewer.setContentProvider(new ITreeContentProvider()
		{
			@Override
			public Object[] getChildren(Object parentElement) {
				// The manager itself is the root input. Its children are the top-level rows, and
				// every other element is a preference node.
				if (parentElement == manager)
				{
					return manager.getChildren();
				}
				ContentPropertiesPreference node = (ContentPropertiesPreference) parentElement;
				// Goes through the page's filtered `getChildren`, so nodes in `toBeRemoved` are
				// never shown.
				Set<ContentPropertiesPreference> children = ChangeFilePropertiesPreferencePage.this.getChildren(node);
				return children.toArray();
			}

			@Override
			public Object getParent(Object element) {
				if (element == manager)
				{
					return null;
				}
				ContentPropertiesPreference node = (ContentPropertiesPreference) element;
				return node.getParent();
			}

			@Override
			public boolean hasChildren(Object element) {
				if (element == manager)
				{
					return true;
				}
				ContentPropertiesPreference node = (ContentPropertiesPreference) element;
				// Counts the node's children before the `toBeRemoved` filter is applied.
				if (node.getChildren().length > 0)
				{
					return true;
				}
				return false;
			}

			@Override
			public Object[] getElements(Object inputElement) {
				return getChildren(inputElement);
			}

			@Override
			public void dispose() {
			}

			@Override
			public void inputChanged(Viewer viewer, Object oldInput,
					Object newInput) {
			}
		});

		final LabelProvider labelProvider = new LabelProvider();
		viewer.setLabelProvider(labelProvider);
		// Rows are grouped first, and the default comparison by name then orders them within each
		// group.
		viewer.setSorter(new ViewerSorter()
		{
			@Override
			public int category(Object element)
			{
				// Groups are: content-type nodes first; then nodes whose id equals what
				// `ResourceUtil.getFileExtension` returns for that id; then the remaining
				// preference nodes; then anything else.
				if (element instanceof ContentPropertiesPreference.IContentTypePreferences)
				{
					return 0;
				}
				else if (element instanceof ContentPropertiesPreference)
				{
					ContentPropertiesPreference pref = (ContentPropertiesPreference) element;
					if (pref.getId().equals(ResourceUtil.getFileExtension(pref.getId())))
					{
						return 1;
					}
					return 2;
				}
				else
				{
					return 3;
				}
			}
		});

		viewer.setInput(manager);

		Composite buttons = new Composite(controlComposite, SWT.NONE);
		final Button addExtension = new Button(buttons, SWT.PUSH);
		addExtension.setText(Messages.ChangeFilePropertiesPreferencePage_8);

		// The MIME editor and the delimiter combo are children of the tree, which lets the
		// `TreeEditor`s below position them over cells of the selected row.
		final Text mimeEdit = new Text(tree, SWT.NONE);
		mimeEdit.addModifyListener(new ModifyListener()
		{
			@Override
			public void modifyText(ModifyEvent e) 
			{
				// The modify event also fires from `setText` calls made by the selection and
				// remove handlers. In each case the node edited is the currently selected row.
				if (tree.getSelectionCount() == 0) return;
				ContentPropertiesPreference node = (ContentPropertiesPreference) tree.getSelection()[0].getData();
				// Input is normalised before validation, so " Text/Plain " is checked and stored
				// as "text/plain".
				String newMime = mimeEdit.getText().trim().toLowerCase();
				setMessage(null);

				// An empty field clears the node's MIME type and is always accepted.
				if (newMime.equals("")) //$NON-NLS-1$
				{
					node.setMimeType(null);
					setValid(true);
				}
				else if (!ChangePropertiesOperation.validMimeType(newMime))
				{
					// An invalid value marks the page as invalid and leaves the node's stored MIME
					// type unchanged.
					setMessage(NLS.bind(Messages.ChangeFilePropertiesPreferencePage_18, newMime), ERROR);
					setValid(false);
				}
				else
				{
					node.setMimeType(newMime);
					setValid(true);
				}

				// Redraws only this row's labels, so the MIME column follows the typing.
				viewer.update(node, null);
			}
		});

		final CCombo lineDelimiterEdit = new CCombo(tree, SWT.DROP_DOWN | SWT.READ_ONLY);
		lineDelimiterEdit.setToolTipText(lineDelimiterColumn.getToolTipText());
		lineDelimiterEdit.setBackground(tree.getBackground());
		// Items are added in `FileLineDelimiter.values()` order. Each display string also keys its
		// enum value through `setData`, which is how a selection is turned back into a delimiter.
		for (FileLineDelimiter lineDelimiter: FileLineDelimiter.values())
		{
			String text = ChangeFilePropertiesUtil.delimiterToString(lineDelimiter);
			lineDelimiterEdit.add(text);
			lineDelimiterEdit.setData(text, lineDelimiter);
		}

		lineDelimiterEdit.addSelectionListener(new SelectionListener()
		{
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				ContentPropertiesPreference node = (ContentPropertiesPreference) tree.getSelection()[0].getData();
				FileLineDelimiter newLineDelimiter = (FileLineDelimiter) lineDelimiterEdit.getData(lineDelimiterEdit.getText());

				node.setLineDelimiter(newLineDelimiter);

				// Apply is turned off when this change leaves neither the node nor the manager
				// dirty. Otherwise the button state is left as it was.
				if (!node.isDirty() && !manager.isDirty())
					getApplyButton().setEnabled(false);
			}
		});

		// Column 1 holds the MIME editor and column 2 the delimiter combo. The row is not attached
		// here; the tree selection listener sets it.
		final TreeEditor mimeEditor = new TreeEditor(tree);
		mimeEditor.setEditor(mimeEdit, null, 1);
		mimeEditor.horizontalAlignment = SWT.LEFT;
		mimeEditor.grabHorizontal = true;
		mimeEditor.grabVertical = true;

		final TreeEditor lineDelimiterEditor = new TreeEditor(tree);
		lineDelimiterEditor.setEditor(lineDelimiterEdit, null, 2);
		lineDelimiterEditor.horizontalAlignment = SWT.LEFT;
		lineDelimiterEditor.grabHorizontal = true;
		lineDelimiterEditor.grabVertical = true;

		final Button remove = new Button(buttons, SWT.PUSH);
		remove.setText(Messages.ChangeFilePropertiesPreferencePage_9);
		remove.addSelectionListener(new SelectionListener()
		{
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			@Override
			public void widgetSelected(SelectionEvent event)
			{
				// Clears both properties first and then works out a reason the row must stay
				// visible. If there is none, the row is hidden.
				if (tree.getSelectionCount() == 0) return;
				TreeItem item = tree.getSelection()[0];
				ContentPropertiesPreference node = (ContentPropertiesPreference) item.getData();
				// Captured before clearing, so that a row that was already empty can tell the user
				// why it did not disappear.
				boolean wasEmpty = (node.getTrueMimeType() == null) && (node.getTrueLineDelimiter() == null);

				node.setLineDelimiter(null);
				node.setMimeType(null);

				String keepReason = null;

				// Content-type nodes always stay in the tree.
				if (node instanceof ContentPropertiesPreference.IContentTypePreferences)
				{
					keepReason = NLS.bind(Messages.ChangeFilePropertiesPreferencePage_10, node.getName());
				}
				else
				{
					IContentType contentType = node.getIContentType();
					if (contentType != null)
					{
						String fileSpec = node.getId();
						// The spec kind defaults to file name. A match among the extension specs
						// wins over a match among the name specs. If neither list matches, an id
						// such as "*.foo" is treated as extension "foo".
						int type = IContentType.FILE_NAME_SPEC;
						if (matchFileSpec(fileSpec, contentType.getFileSpecs(IContentType.FILE_EXTENSION_SPEC)))
						{
							type = IContentType.FILE_EXTENSION_SPEC;
						}
						else if (matchFileSpec(fileSpec, contentType.getFileSpecs(IContentType.FILE_NAME_SPEC)))
						{
							type = IContentType.FILE_NAME_SPEC;
						}
						else if (fileSpec.startsWith("*.")) //$NON-NLS-1$
						{
							// "*.ext" is registered as the bare extension
							type = IContentType.FILE_EXTENSION_SPEC;
							fileSpec = fileSpec.substring(2);
						}

						// If the spec appears among the specs returned with `IGNORE_PRE_DEFINED`
						// set, the row is kept, with a message naming the content type.
						String[] specs = contentType.getFileSpecs(type | IContentType.IGNORE_PRE_DEFINED);
						for (String spec : specs)
						{
							if (spec.equals(fileSpec))
							{
								keepReason = NLS.bind(Messages.ChangeFilePropertiesPreferencePage_11, node.getId(), contentType.getName());
								break;
							}
						}

						try {
							// If removal from the content type fails, an error dialog is shown and
							// the handler continues with the keep-or-hide decision.
							contentType.removeFileSpec(fileSpec, type);
						} catch (CoreException e) {
							IStatus status = FileSystemStatusUtil.getStatusFor(e);
							ErrorDialog.openError(getShell(), Messages.ChangeFilePropertiesPreferencePage_20, NLS.bind(Messages.ChangeFilePropertiesPreferencePage_21, fileSpec, contentType.getName()), status);
						}
					}
				}

				Set<ContentPropertiesPreference> children = getChildren(node);

				// A row that still has visible children stays. The message names the child whose
				// name sorts lowest, for example "a.txt" out of "b.txt" and "a.txt".
				if (keepReason == null && children.size() > 0)
				{
					ContentPropertiesPreference child = Collections.min(getChildren(node), new Comparator<ContentPropertiesPreference>()
					{
						@Override
						public int compare(ContentPropertiesPreference o1,
								ContentPropertiesPreference o2) {
							return o1.getName().compareTo(o2.getName());
						}
					});

					keepReason = NLS.bind(Messages.ChangeFilePropertiesPreferencePage_12, node.getName(), child.getName());
				}

				if (keepReason == null)
				{
					// Hidden rows are dropped from the parent's children by the filtered
					// `getChildren` once the parent is refreshed.
					toBeRemoved.add(node);
					viewer.refresh(node.getParent());
				}
				else
				{
					if (wasEmpty)
					{
						keepReason += Messages.ChangeFilePropertiesPreferencePage_13;

						// The balloon is placed at the row's bounds plus the standard layout
						// margins, converted from tree coordinates to display coordinates.
						ToolTip toolTip = new ToolTip(getShell(), SWT.BALLOON);
						toolTip.setMessage(keepReason);
						Rectangle itemBounds = item.getBounds();

						Point p = tree.toDisplay(0, 0);
						Point spacing = LayoutConstants.getMargins();
						p.x += itemBounds.x + spacing.x;
						p.y += itemBounds.y + spacing.y;
						toolTip.setLocation(p);
						toolTip.setVisible(true);
					}
					viewer.update(node, null);
					// Setting empty text fires the modify listener, which clears the MIME type
					// again and makes the page valid. The combo is cleared with `select(-1)`.
					mimeEdit.setText(""); //$NON-NLS-1$
					lineDelimiterEdit.select(-1);
				}
			}

			private boolean matchFileSpec(String fileSpec, String[] fileSpecs) {
				for (String spec: fileSpecs)
				{
					if (fileSpec.equals(spec)) return true;
				}
				return false;
			}
		});

		// Attaches the editors to the selected row and loads its values, or hides them and
		// disables Remove when nothing editable is selected. The add handler also calls it
		// directly with a null event, which it never reads.
		final SelectionListener selectionListener = new SelectionListener()
		{
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			@Override
			public void widgetSelected(SelectionEvent event)
			{
				if (tree.getSelectionCount() == 0)
				{
					mimeEdit.setVisible(false);
					mimeEditor.setItem(null);
					lineDelimiterEdit.setVisible(false);
					lineDelimiterEditor.setItem(null);
					remove.setEnabled(false);
				}
				else
				{
					TreeItem item = tree.getSelection()[0];
					ContentPropertiesPreference node = (ContentPropertiesPreference) item.getData();
					// These two ids are rows that cannot be edited or removed.
					if (node.getId().equals("org.eclipse.core.runtime.text") || node.getId().equals("File names and Extensions")) //$NON-NLS-1$ //$NON-NLS-2$
					{
						mimeEdit.setVisible(false);
						mimeEditor.setItem(null);
						lineDelimiterEdit.setVisible(false);
						lineDelimiterEditor.setItem(null);
						remove.setEnabled(false);
					}
					else
					{
						mimeEdit.setVisible(true);
						// `setText` fires the MIME modify listener, which writes the shown value
						// back into the newly selected node and resets the page's valid state.
						mimeEdit.setText(labelProvider.getColumnText(node, 1));
						mimeEditor.setItem(item);
						mimeEditor.layout();
						mimeEdit.setSelection(0, mimeEdit.getText().length());
						mimeEdit.setFocus();
						
						lineDelimiterEdit.setVisible(true);
						String text = labelProvider.getColumnText(node, 2); 
						if (text.equals("")) //$NON-NLS-1$
						{
							lineDelimiterEdit.select(-1);
						}
						else
						{
						    FileLineDelimiter lineDelimiter = (FileLineDelimiter) lineDelimiterEdit.getData(text);
							// The combo index is taken from `dbValue`, so this relies on each
							// delimiter's `dbValue` matching its position in `values()`, the order
							// in which items were added.
							lineDelimiterEdit.select(lineDelimiter.dbValue());
						}
						lineDelimiterEditor.setItem(item);
						lineDelimiterEditor.layout();
						
						remove.setEnabled(true);
					}
				}
			}
		};

		addExtension.addSelectionListener(new SelectionListener()
		{
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			@Override
			public void widgetSelected(SelectionEvent event)
			{
			    String message;
			    IContentType parent = null;

				// The selected row's content type becomes the parent for the new spec. With no
				// selection, or a node without a content type, the value is only looked up in the
				// manager.
				if (tree.getSelectionCount() != 0)
				{
					parent = ((ContentPropertiesPreference) tree.getSelection()[0].getData()).getIContentType();
					if (parent != null)
					{
						message = NLS.bind(Messages.ChangeFilePropertiesPreferencePage_14, new Object[] { Messages.ChangeFilePropertiesPreferencePage_15, parent.getName(), "File names and Extensions" }); //$NON-NLS-1$
					}
					else
					{
						message = Messages.ChangeFilePropertiesPreferencePage_16;
					}
				}
				else
				{
					message = Messages.ChangeFilePropertiesPreferencePage_17;
				}
				// Accepts any text. Blank input is handled after the dialog closes.
				IInputValidator validator = new IInputValidator()
				{
					@Override
					public String isValid(String newText) {
						return null;
					}
				};
				InputDialog dialog = new InputDialog(getShell(), Messages.ChangeFilePropertiesPreferencePage_19, message, "", validator); //$NON-NLS-1$
				dialog.open();
				if (dialog.getReturnCode() == InputDialog.OK)
				{
					String value = dialog.getValue().trim();

					if (value.length() == 0)
					{
						return;
					}

					if (parent != null)
					{
						try {
							// In the extension branch only the text after the last dot is
							// registered, so a value such as "*.foo" becomes spec "foo".
							if (value.equals(ResourceUtil.getFileExtension(value)))
							{
								parent.addFileSpec(value.substring(value.lastIndexOf('.') + 1), IContentType.FILE_EXTENSION_SPEC);
							}
							else
							{
								parent.addFileSpec(value, IContentType.FILE_NAME_SPEC);
							}
						} catch (CoreException e) {
							IStatus status = FileSystemStatusUtil.getStatusFor(e);
							ErrorDialog.openError(getShell(), Messages.ChangeFilePropertiesPreferencePage_22, NLS.bind(Messages.ChangeFilePropertiesPreferencePage_23, value, parent.getName()), status);
							// If registration fails, nothing is added to the tree.
							return;
						}
					}

					// `parent` may still be null here, in which case the lookup has no content
					// type to go on.
					ContentPropertiesPreference pref = manager.get(parent, value);
					// Un-hide the entry and all of its ancestors, ending at the root
					ContentPropertiesPreference ancestor = pref;
					while (true)
					{
						toBeRemoved.remove(ancestor);

						if (ancestor.getParent() == null) break;
						ancestor = ancestor.getParent();
					}

					// `ancestor` is now the root of the chain, so its whole subtree is refreshed
					// before the full refresh picks up any new top-level row.
					viewer.refresh(ancestor);
					viewer.refresh();

					// Programmatic selection does not raise the tree's selection event, so the
					// listener is called by hand to attach the editors.
					viewer.setSelection(new StructuredSelection(pref));
					selectionListener.widgetSelected(null);
				}
			}
		});

		applyDialogFont(composite);

		// Layouts are generated after all children exist, because `generateLayout` works from the
		// current children. The control area gets two columns, tree and buttons.
		GridLayoutFactory.fillDefaults().generateLayout(buttons);
		GridLayoutFactory.fillDefaults().numColumns(2).generateLayout(controlComposite);
		GridLayoutFactory.fillDefaults().generateLayout(composite);

		// Added last, after every control the listener refers to has been created.
		tree.addSelectionListener(selectionListener);

		tree.setFocus();

        PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.ibm.team.filesystem.ide.ui.preference_page_changefileproperties"); //$NON-NLS-1$

		return composite;
	}

	@Override
	public void init(IWorkbench workbench) {
		// A failed populate still leaves a usable but possibly incomplete manager, and the page
		// opens with it.
		manager = new ContentPropertiesPreferenceManager();
		try {
			manager.populate();
		} catch (BackingStoreException e) {
			IStatus status = FileSystemStatusUtil.getStatusFor(e);
			ErrorDialog.openError(getShell(), Messages.ChangeFilePropertiesPreferencePage_24, Messages.ChangeFilePropertiesPreferencePage_25, status);
		}
	}

	@Override
	public boolean performOk()
	{
		try
		{
			// Apply is disabled only after a successful flush. `super.performOk()` is returned
			// even when the flush failed.
			manager.flush();
			viewer.refresh();
			getApplyButton().setEnabled(false);
		}
		catch (BackingStoreException e)
		{
			IStatus status = FileSystemStatusUtil.getStatusFor(e);
			ErrorDialog.openError(getShell(), Messages.ChangeFilePropertiesPreferencePage_26, Messages.ChangeFilePropertiesPreferencePage_27, status);
		}
		return super.performOk();
	}

	@Override
	protected void performDefaults() {
		try {
			// Reloads the manager from its store and clears the selection. `toBeRemoved` is left
			// as it is.
			manager.refresh();
			viewer.refresh();
			viewer.setSelection(StructuredSelection.EMPTY);
		} catch (BackingStoreException e) {
			IStatus status = FileSystemStatusUtil.getStatusFor(e);
			ErrorDialog.openError(getShell(), Messages.ChangeFilePropertiesPreferencePage_24, Messages.ChangeFilePropertiesPreferencePage_25, status);
		}
	}

	/**
	 * Returns a fresh, unordered set of the node's children minus the hidden ones. The tree's
	 * sorter supplies the display order.
	 */
	private Set<ContentPropertiesPreference> getChildren(ContentPropertiesPreference node) {
		Set<ContentPropertiesPreference> children = new HashSet<ContentPropertiesPreference>();
		for (ContentPropertiesPreference child: node.getChildren())
		{
			if (!toBeRemoved.contains(child))
			{
				children.add(child);
			}
		}
		return children;
	}
}
