/*
 * Pairs a history combo with a Browse button so the user can enter or pick a file or directory
 * path, either on the local file system or in the workspace. The constructor passes the combo's
 * text through TextProcessor.deprocess into a computed observable, and a ValidatorStatus wraps
 * that observable with a validator that checks the path against the flag bits and the Open/Save
 * type. Pressing Browse calls doBrowse, which uses the same flags to choose a workspace tree
 * dialog, a save-as dialog, a directory dialog or a file dialog, then writes any chosen path back
 * through setText. Disposing the combo control disposes both observables.
 */
package com.ibm.team.internal.filesystem.ui.picker;

import com.ibm.team.filesystem.rcp.core.internal.resources.ResourceUtil;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.labelproviders.ResourceLabelProvider;
import com.ibm.team.internal.filesystem.ui.queries.ResourceQuery;
import com.ibm.team.repository.rcp.core.utils.CategoryComparator;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.internal.databinding.ValidatorStatus;
import com.ibm.team.repository.rcp.ui.internal.viewers.ComparatorSorter;
import com.ibm.team.repository.rcp.ui.internal.viewers.ConcurrentTreeContentProvider;
import com.ibm.team.repository.rcp.ui.internal.viewers.HistoryCombo;
import com.ibm.team.repository.rcp.ui.internal.viewers.ISetWithListeners;
import com.ibm.team.repository.rcp.ui.internal.viewers.ITreeProvider;
import com.ibm.team.repository.rcp.ui.operations.JobRunner;
import com.ibm.team.repository.rcp.ui.parts.WidgetToolkit;
import com.ibm.team.repository.rcp.ui.utils.MnemonicGenerator;
import com.ibm.team.repository.rcp.ui.utils.UIContext;
import com.ibm.team.repository.rcp.ui.utils.WidgetFactoryContext;

import java.io.File;

import org.eclipse.core.databinding.observable.value.ComputedValue;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.core.databinding.validation.IValidator;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.databinding.swt.typed.WidgetProperties;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.osgi.util.TextProcessor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;
import org.eclipse.ui.dialogs.ISelectionStatusValidator;
import org.eclipse.ui.dialogs.SaveAsDialog;
import org.osgi.service.prefs.Preferences;

/**
 * A browsable file field, which is a HistoryCombo and a Browse button.
 */
public final class BrowsableFilenameField {

	/**
	 * Bit set built from the FLAG_ constants; both the validator and doBrowse read it through this
	 * field.
	 */
	private int flags;
	
	/**
	 * Open makes a missing target an error in the validator and uses SWT.OPEN; Save accepts a new
	 * path and uses SWT.SAVE.
	 */
	public static enum Type {Open, Save}
	
	private HistoryCombo text;
	private Button button;
	/**
	 * Used only by the FileDialog in doBrowse; the empty default gives no filters.
	 */
	private String[] filterExtensions = new String[0];
	private String[] filterNames = new String[0];

	/**
	 * Holds the deprocessed form of the combo text, so validation and getTextValue see the plain
	 * path, not the display form written by setText.
	 */
	private IObservableValue textObservable;
	private ValidatorStatus validatorObservable;

	private Type type;
	
	/**
	 * Each flag is a distinct power of two so flags can be ORed together, e.g.
	 * FLAG_ALLOW_DIRECTORIES | FLAG_DISALLOW_FILES = 3 accepts directories only.
	 */
	public static final int FLAG_DISALLOW_FILES       =  1;
	public static final int FLAG_ALLOW_DIRECTORIES    =  2;
	public static final int FLAG_NOTEXIST             =  4;
	public static final int FLAG_WORKSPACE            = 16;
	public static final int FLAG_OPTIONAL             = 32;
	public static final int FLAG_AUTOSELECT           = 64;
	public static final int FLAG_WARN_IF_EXISTS       = 128;
	public static final int FLAG_ABSOLUTE_ONLY        = 256; // Only accepts absolute paths
	
	/**
	 * @param parent The parent composite
	 * @param browseString Label for the browse button
	 * @param oldState May be null
	 * @param flags A combination of the values above
	 */
	public BrowsableFilenameField(Composite parent, String browseString,
			WidgetFactoryContext context, Preferences oldState, Type type, int flags) {
		WidgetToolkit toolkit = context.getToolkit();
		MnemonicGenerator mnemonicGenerator = context.getMnemonics();
		
		this.type = type;
		this.flags = flags;
		// oldState may be null; FLAG_AUTOSELECT is passed to the combo as a boolean.
		text=new HistoryCombo(parent, oldState, (flags & FLAG_AUTOSELECT) != 0);
		button=toolkit.createButton(parent, mnemonicGenerator.generate(browseString),
				SWT.PUSH);
		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				doBrowse();
			}
		});
		
		// The raw widget text is observed here and wrapped below, so the validator never sees the
		// processed display string.
		final IObservableValue unprocessedText = WidgetProperties.text().observe(text.getCombo());
		textObservable = new ComputedValue() {
			protected Object calculate() {
				return TextProcessor.deprocess((String) unprocessedText.getValue());
			}
		};
		validatorObservable = new ValidatorStatus(textObservable, new IValidator() {

			public IStatus validate(Object value) {
				String text = (String) value;
				// An empty path is decided before any path checks: OK when FLAG_OPTIONAL is set,
				// otherwise an error.
				if (text.equals("")) //$NON-NLS-1$
				{
					if ((BrowsableFilenameField.this.flags & FLAG_OPTIONAL) != 0) {
						return Status.OK_STATUS;
					}else{
						return StatusUtil.newStatus(this, IStatus.ERROR, Messages.BrowsableFilenameField_2); 
					}
				}
				// A relative path in absolute-only mode is rejected before any existence or type
				// check runs.
				if ((BrowsableFilenameField.this.flags & FLAG_ABSOLUTE_ONLY) != 0
				 && !text.equals("")) //$NON-NLS-1$
				{
					IPath path = new Path(text);
					if (!path.isAbsolute()) {
						return StatusUtil.newStatus(this, Messages.BrowsableFilenameField_4); 
					}
				}
				// Workspace mode resolves the text as a workspace path; a path that resolves to no
				// resource is reported at once.
				if ((BrowsableFilenameField.this.flags & FLAG_WORKSPACE) != 0) {
					IResource r = ResourceUtil.getResource(new Path(text));
					if (r == null) {
						return StatusUtil.newStatus(this, NLS.bind(Messages.BrowsableFilenameField_5, text)); 
					}
					boolean file = r instanceof IFile;
					// An existing resource fails when FLAG_NOTEXIST is set, or when it is a file
					// and files are disallowed.
					if (r.exists()) {
						if ((BrowsableFilenameField.this.flags & FLAG_NOTEXIST) != 0) {
							return StatusUtil.newStatus(this, IStatus.ERROR, NLS.bind(Messages.BrowsableFilenameField_6, text)); 
						}
						if (file && (BrowsableFilenameField.this.flags & FLAG_DISALLOW_FILES) != 0) {
							return StatusUtil.newStatus(this, NLS.bind(Messages.BrowsableFilenameField_7, text)); 
						}
					}else{
						// A missing resource is fatal only for Open; Save falls through to the
						// directory check below.
						if (BrowsableFilenameField.this.type == Type.Open) {
							return StatusUtil.newStatus(this, IStatus.ERROR, NLS.bind(Messages.BrowsableFilenameField_8, text)); 
						}
					}
					// This check also runs for a missing resource in Save mode, so a path that
					// resolves to a folder without FLAG_ALLOW_DIRECTORIES fails with the
					// non-project message.
					if (!file && (BrowsableFilenameField.this.flags & FLAG_ALLOW_DIRECTORIES) == 0) {
						if (r instanceof IProject) {
							return StatusUtil.newStatus(this, NLS.bind(Messages.BrowsableFilenameField_9, text));
						}else{
							return StatusUtil.newStatus(this, NLS.bind(Messages.BrowsableFilenameField_10, text)); 
						}
					}
				}else{
					// Local mode: existing paths are checked for NOTEXIST first, then for type,
					// and only after those pass can FLAG_WARN_IF_EXISTS give a warning.
					File f = new File(text);
					if (f.exists()) {
						if ((BrowsableFilenameField.this.flags & FLAG_NOTEXIST) != 0) {
							return StatusUtil.newStatus(this,
									IStatus.ERROR, NLS.bind(
											Messages.BrowsableFilenameField_11, text)); 
						}
						if (f.isDirectory()) {
							if ((BrowsableFilenameField.this.flags & FLAG_ALLOW_DIRECTORIES) == 0) {
								return StatusUtil.newStatus(this, NLS.bind(Messages.BrowsableFilenameField_12, text)); 
							}
						}else{
							if ((BrowsableFilenameField.this.flags & FLAG_DISALLOW_FILES) != 0) {
								return StatusUtil.newStatus(this, NLS.bind(Messages.BrowsableFilenameField_13, text)); 
							}
						}
						// This is the only check that yields a warning rather than an error, so an
						// existing file in Save mode can still be accepted.
						if ((BrowsableFilenameField.this.flags & FLAG_WARN_IF_EXISTS) != 0) {
							return StatusUtil.newStatus(this, IStatus.WARNING,
									NLS.bind(Messages.BrowsableFilenameField_14, text));
						}
					}else{
						// For Save the file need not exist, but its parent directory must exist
						// and be writable.
						if (BrowsableFilenameField.this.type == Type.Open) {
							return StatusUtil.newStatus(this, IStatus.ERROR,
									NLS.bind(Messages.BrowsableFilenameField_15, text));
						}
						File parent = f.getParentFile();
						// A bare relative name has no parent: new File("out.txt").getParentFile()
						// is null, so it fails with its absolute path in the message.
						if (parent == null) {
							return StatusUtil.newStatus(this,
									IStatus.ERROR,
									NLS.bind(Messages.BrowsableFilenameField_MISSING_PARENT, f.getAbsoluteFile())); 
						}
						if (!parent.exists()) {
							return StatusUtil.newStatus(this,
									IStatus.ERROR,
									NLS.bind(Messages.BrowsableFilenameField_MISSING_PARENT, f.getAbsoluteFile().getParent())); 
						}
						if (!parent.canWrite()) {
							return StatusUtil.newStatus(this,
									IStatus.ERROR,
									NLS.bind(Messages.BrowsableFilenameField_UNWRITEABLE_PARENT, f.getAbsoluteFile().getParent())); 
						}
					}
				}
				return Status.OK_STATUS;
			}
			
		});
		// Ties the observables' lifetime to the combo control, so no dispose call is needed from
		// callers.
		text.getControl().addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				onDispose();
			}
		});
	}

	/**
	 * Returns an observable value for the deprocessed text, as per {@link TextProcessor}.
	 */
	public IObservableValue getTextValue() {
		return textObservable;
	}

	public IObservableValue getValidationStatus() {
		return validatorObservable;
	}

	protected void onDispose() {
		// The validator status is disposed before the text observable it was built on.
		validatorObservable.dispose();
		textObservable.dispose();
	}

	protected void doBrowse()
	{
		// The style is used only by the FileDialog; the DirectoryDialog ignores it.
		int style = 0;
		if (type == Type.Open) {
			style |= SWT.OPEN;
		}else{
			style |= SWT.SAVE;
		}
		String filename = getText();
		String newFilename;
		// The workspace dialogs take their shell from the Browse button rather than the combo.
		if ((flags & FLAG_WORKSPACE) != 0) {
			newFilename = browseWorkspace(UIContext.createShellContext(getButton().getShell()), filename, type, flags);
		}else{
			// Only Open with directories allowed and files disallowed gets a DirectoryDialog; Save
			// with the same flags still gets a FileDialog.
			if (type == Type.Open && (flags & FLAG_ALLOW_DIRECTORIES) != 0
					&& (flags & FLAG_DISALLOW_FILES) != 0) {
				DirectoryDialog dialog=new DirectoryDialog(text.getControl().getShell());
				dialog.setFilterPath(filename);
				newFilename=dialog.open();
			}else{
				FileDialog dialog=new FileDialog(text.getControl().getShell(), style);
				dialog.setFilterExtensions(filterExtensions);
				dialog.setFilterNames(filterNames);
				dialog.setFileName(filename);
				newFilename=dialog.open();
			}
		}
		// A null result means the dialog was cancelled, and the current text is kept.
		if (newFilename!=null)
		{
			setText(newFilename);
		}		
	}
	
	/**
	 * Open ignores initialName and shows a tree of existing resources; Save seeds a SaveAsDialog
	 * with the file at initialName and returns the chosen path as a string, or null on cancel.
	 */
	public static String browseWorkspace(UIContext context, String initialName,
			Type type, int flags) {
		if (type == Type.Open) {
			return browseWorkspaceMustExist(context, flags, null);
		}else{
			IPath path = new Path(initialName);
			SaveAsDialog dialog = new SaveAsDialog(context.getShell());
			IFile f = ResourceUtil.getFile(path);
			dialog.setOriginalFile(f);
			if (dialog.open() == Window.OK) {
				return dialog.getResult().toString();
			}else{
				return null;
			}
		}
	}

	/**
	 * Shows a single-selection tree of the workspace whose children load through ResourceQuery on
	 * a background JobRunner, and returns the chosen resource's full workspace path, or null if
	 * nothing was chosen.
	 */
	public static String browseWorkspaceMustExist(UIContext context, final int flags,
			ISelectionStatusValidator additionalValidator) {
		final JobRunner backgroundRunner = new JobRunner(false);
		String newFilename = null;
		ConcurrentTreeContentProvider contentProvider = new ConcurrentTreeContentProvider(new ITreeProvider() {

			public ISetWithListeners getChildren(Object element) {
				// Files are leaves, and elements that are not resources also get no children.
				if (element instanceof IFile) {
					return null;
				}else if (element instanceof IResource) {
					return new ResourceQuery(backgroundRunner, (IResource) element);
				}else{
					return null;
				}
			}
			
		});
		ElementTreeSelectionDialog dialog = new ElementTreeSelectionDialog(
				context.getShell(), new ResourceLabelProvider() {
					public void updateLabel(ViewerLabel label, Object element) {
						// String elements are shown as their own text; other elements use the
						// resource label provider.
						if (element instanceof String) {
							label.setText((String) element);
						}else{
							super.updateLabel(label, element);
						}
					}
				}, contentProvider);
		dialog.setAllowMultiple(false);
		String message;
		// The chosen message is also reused below as the validator's error text, so the user sees
		// what kind of selection is required.
		if ((flags & FLAG_ALLOW_DIRECTORIES) != 0) {
			if ((flags & FLAG_DISALLOW_FILES) != 0) {
				message = Messages.BrowsableFilenameField_16; 
			}else{
				message = Messages.BrowsableFilenameField_17; 
			}
		}else{
			message = Messages.BrowsableFilenameField_18; 
		}
		dialog.setMessage(message);
		dialog.setSorter(new ComparatorSorter(new CategoryComparator() {
			// Containers (category 1) sort before files (2); other elements (0) come first; within
			// a category, resources sort by name, ignoring case.
			protected int category(Object toTest) {
				if (toTest instanceof IContainer) {
					return 1;
				}else if (toTest instanceof IFile) {
					return 2;
				}else{
					return 0;
				}
			}
			protected int compareSameCategory(int category, Object e1,
					Object e2) {
				if (e1 instanceof IResource)
					return ((IResource) e1).getName().compareToIgnoreCase(((IResource) e2).getName());
				else return 0;
			}
			
		}));
		dialog.setTitle(Messages.BrowsableFilenameField_19);
		dialog.addFilter(new ViewerFilter() {

			public boolean select(Viewer viewer, Object parentElement,
					Object element) {
				// Only files are hidden; containers always stay visible so the user can still
				// navigate into them.
				if ((flags & FLAG_DISALLOW_FILES) != 0) {
					if (element instanceof IFile) return false;
				}
				return true;
			}
			
		});
		dialog.setValidator(new ISelectionStatusValidator() {

			public IStatus validate(Object[] selection) {
				// The selection is checked against the same flags as the filter, and the
				// additional validator runs only after these built-in checks pass.
				if (selection.length == 0) {
					return StatusUtil.newStatus(this, IStatus.ERROR, message); 
				}else{
					Object sel = selection[0];
					if (sel instanceof IFile) {
						if ((flags & FLAG_DISALLOW_FILES) != 0) {
							return StatusUtil.newStatus(this, IStatus.ERROR, message); 
						}
					}else{
						if ((flags & FLAG_ALLOW_DIRECTORIES) == 0) {
							return StatusUtil.newStatus(this, IStatus.ERROR, message); 
						}
					}
				}
				IStatus result = null;
				if (additionalValidator != null) {
					result = additionalValidator.validate(selection);
					// A null or OK result from the additional validator does not block the
					// selection.
					if (result != null && !result.isOK()) {
						return result;
					}
				}
				return StatusUtil.newStatus(this, IStatus.OK, ""); //$NON-NLS-1$
			}
			
		});
		// The workspace root is the tree's invisible input, so projects appear as top-level nodes.
		dialog.setInput(ResourcesPlugin.getWorkspace().getRoot());
		dialog.open();
		// The first result is null when the dialog is cancelled, leaving newFilename null.
		IResource resource = (IResource) dialog.getFirstResult();
		if (resource != null) {
			newFilename = resource.getFullPath().toString();
		}
		return newFilename;
	}
	
	public void setEnabled(boolean isEnabled) {
		// The combo and the button are enabled together so Browse cannot change a disabled field.
		this.text.getControl().setEnabled(isEnabled);
		this.button.setEnabled(isEnabled);
	}

	public Control getTextControl()
	{
		return text.getControl();
	}

	public Button getButton() {
		return button;
	}

	public void setFilterExtensions(String[] extensions)
	{
		// The array is stored as given and takes effect the next time the FileDialog opens.
		this.filterExtensions=extensions;
	}
	
	public void setFilterNames(String[] names)
	{
		this.filterNames=names;
	}

	public void addModifyListener(ModifyListener modifyListener) {
		text.getCombo().addModifyListener(modifyListener);
	}

	public void removeModifyListener(ModifyListener modifyListener) {
		text.getCombo().removeModifyListener(modifyListener);
	}

	public void setText(String newText) {
		// The text is processed for display here and deprocessed in getText, so a setText then
		// getText round trip returns the original string.
		text.getCombo().setText(TextProcessor.process(newText));
	}

	public String getText() {
		String txt = text.getCombo().getText();
		txt = TextProcessor.deprocess(txt);
		return txt;
	}

	public boolean isDisposed() {
		return text.getCombo().isDisposed();
	}

	public void addToHistory() {
		// Delegates to the combo, which keeps the history it was given as oldState.
		text.addToHistory();
	}
	
}
