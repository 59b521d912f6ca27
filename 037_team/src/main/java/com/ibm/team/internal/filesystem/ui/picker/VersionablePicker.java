/*
 * A read-only text field with Browse and Clear buttons that holds one selected versionable id and
 * shows its resolved path. Each change of workspace or item goes through updatePath. updatePath
 * resolves the path on the background runner and writes the result into the text field on the UI
 * thread. With no workspace set, Browse picks a local resource and maps it to its shared item.
 * With a workspace set, Browse opens the repository files picker for that snapshot. The null item
 * is the "nothing selected" value: it blanks the text and disables Clear.
 */
package com.ibm.team.internal.filesystem.ui.picker;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.internal.TempHelper;
import com.ibm.team.filesystem.client.internal.snapshot.SnapshotId;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.changemodel.IPathResolver;
import com.ibm.team.filesystem.common.changemodel.VersionablePath;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.CopyFileAreaPathResolver;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.SnapshotPathResolver;
import com.ibm.team.filesystem.rcp.core.internal.resources.ResourceUtil;
import com.ibm.team.internal.filesystem.ui.util.ShareablesUtil;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.internal.utils.SWTUtil;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.parts.WidgetToolkit;
import com.ibm.team.repository.rcp.ui.parts.impl.IPartResult;
import com.ibm.team.repository.rcp.ui.utils.MnemonicGenerator;
import com.ibm.team.repository.rcp.ui.utils.UIContext;
import com.ibm.team.repository.rcp.ui.utils.WidgetFactoryContext;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.SiloedItemId;

import java.util.Collections;
import java.util.Map;

import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.core.databinding.observable.value.WritableValue;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.ISelectionStatusValidator;

/**
 * A control for picking a versionable and showing its path.
 * 
 */
public class VersionablePicker {
	/**
	 * No-selection value, built from the null item ids of the file and component types; it is the
	 * initial selection and the value doClear restores.
	 */
	private static final SiloedItemId<IVersionable> nullItem = SiloedItemId.create(ItemId.getNullItem(IFileItem.ITEM_TYPE),
			ItemId.getNullItem(IComponent.ITEM_TYPE));
	private IOperationRunner background;
	private Button browseButton;

	private SiloedItemId<IVersionable> selectedVersionable = VersionablePicker.nullItem;
	/**
	 * Null means paths resolve against the local copy file area and Browse uses the local
	 * workspace; otherwise both go through this snapshot.
	 */
	private SnapshotId currentWorkspace;

	private Text textContent;

	/**
	 * Set to OK in the constructor and handed out as an observable to callers that bind to it.
	 */
	private WritableValue validationStatus = new WritableValue();

	private Composite buttonBar;

	private Button clearButton;
	
	public static int FLAG_NONE = 0;
	
	/**
	 * Adds the text field and the button bar to parent as two separate children, so the caller
	 * lays them out itself through getTextControl and getButtonControl. Both buttons must exist
	 * before updatePath runs at the end, because it enables or disables clearButton.
	 */
	public VersionablePicker(Composite parent, WidgetFactoryContext context, int flags) {
		super();
		validationStatus.setValue(Status.OK_STATUS);
		WidgetToolkit toolkit = context.getToolkit();
		background = context.getBackgroundOperationRunner();
		MnemonicGenerator mg = context.getMnemonics();
		textContent = toolkit.createText(parent, "", SWT.READ_ONLY); //$NON-NLS-1$
		buttonBar = toolkit.createComposite(parent);
		browseButton = toolkit.createButton(buttonBar, mg.generate(com.ibm.team.internal.filesystem.ui.Messages.VersionablePicker_1), SWT.PUSH);
		browseButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				doBrowse();
			}
		});

		clearButton = toolkit.createButton(buttonBar, mg.generate(com.ibm.team.internal.filesystem.ui.Messages.VersionablePicker_2), SWT.PUSH);
		clearButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				doClear();
			}
		});
		
		Dialog.applyDialogFont(buttonBar);
		// One column per child of the bar (two buttons), so Browse and Clear sit in a single row.
		GridLayoutFactory.fillDefaults().numColumns(buttonBar.getChildren().length).generateLayout(buttonBar);
		
		// Disposal is detected on the text field and routed to onDispose, which does nothing here
		// but can be overridden.
		textContent.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				onDispose();
			}
		});
		updatePath();
	}

	protected void doClear() {
		setItem(nullItem);
	}

	public void setWorkspace(SnapshotId namespace) {
		this.currentWorkspace = namespace;
		updatePath();
	}

	public void setItem(SiloedItemId<IVersionable> versionable) {
		this.selectedVersionable = versionable;
		updatePath();
	}

	public SiloedItemId<IVersionable> getSelection() {
		return this.selectedVersionable;
	}

	/**
	 * Rebuilds the display for the current selection: Clear is enabled only for a real item. A
	 * null item blanks the text without any background work. Otherwise the path is resolved
	 * asynchronously, so the text keeps its old value until the job finishes.
	 */
	private void updatePath() {
		clearButton.setEnabled(!selectedVersionable.isNull());
		if (selectedVersionable.isNull()) {
			textContent.setText(""); //$NON-NLS-1$
			return;
		}
		IPathResolver resolver = null;
		Object finalResolver;
		if (currentWorkspace == null) {
			finalResolver = CopyFileAreaPathResolver.create();
		} else {
			finalResolver = SnapshotPathResolver.create(currentWorkspace);
		}

		// Captured on the calling thread so the background job can post its result back to this
		// display; it must be called on the UI thread, where getCurrent is non-null.
		final Display d = Display.getCurrent();

		background.enqueue(com.ibm.team.internal.filesystem.ui.Messages.VersionablePicker_4, new RepositoryOperation() {

			public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, FileSystemException,
					OperationFailedException {
				// Reads the field when the job runs, not when it was queued, so a setItem between
				// the two resolves the newer item.
				SiloedItemId<IVersionable> item = selectedVersionable;
				Map<SiloedItemId<IVersionable>, VersionablePath> result = ((IPathResolver) finalResolver).resolve(Collections.singleton(item), monitor);
				final VersionablePath path = result.get(item);
				// The job runs off the UI thread, so the text is set through the display. The
				// dispose check covers a picker closed while the path was still resolving.
				SWTUtil.greedyExec(d, new Runnable() {
					public void run() {
						if (textContent.isDisposed())
							return;
						textContent.setText(path.toString());
					}
				});
			}
		});

	}

	protected void onDispose() {
	}

	/**
	 * Opens a picker that matches where paths are resolved, and changes the selection only when
	 * the user confirms a usable item.
	 */
	protected void doBrowse() {
		UIContext context = UIContext.createShellContext(browseButton.getShell());
		if (currentWorkspace == null) {
			// The validator rejects the selection as soon as any selected resource has no shared
			// item (its id is null). Other selected objects are ignored, and a failed lookup is
			// rethrown through TempHelper.
			String finalPath = BrowsableFilenameField.browseWorkspaceMustExist(context, SWT.NONE, new ISelectionStatusValidator() {

				public IStatus validate(Object[] selection) {
					for (int i = 0; i < selection.length; i++) {
						Object next = selection[i];
						if (next instanceof IResource) {
							IResource resource = (IResource) next;
							try {
								SiloedItemId<IVersionable> item = ShareablesUtil.getSiloedItem(resource, TempHelper.MONITOR);
								if (!item.isNull()) {
									continue;
								}
								return StatusUtil.newStatus(this, IStatus.ERROR, com.ibm.team.internal.filesystem.ui.Messages.VersionablePicker_5); 
							} catch (FileSystemException e) {
								TempHelper.throwEx(e);
							}
						}
					}
					return Status.OK_STATUS;
				}

			});
			// A null path means the dialog was cancelled. The chosen path is mapped back to a
			// resource and its item, and the selection changes only if that item is not null.
			if (finalPath != null) {
				IResource f = ResourceUtil.getResource(new Path(finalPath));
				try {
					SiloedItemId<IVersionable> item = ShareablesUtil.getSiloedItem(f, TempHelper.MONITOR);
					if (!item.isNull()) {
						setItem(item);
					}
				} catch (FileSystemException e) {
					TempHelper.throwEx(e);
				}
			}
		} else {
			// The repository picker is scoped to the current snapshot and starts with the current
			// selection.
			RepositoryFilesPickerInput input = new RepositoryFilesPickerInput(currentWorkspace, false, false, com.ibm.team.internal.filesystem.ui.Messages.VersionablePicker_6,
					false, Collections.singleton(selectedVersionable), null);
			RepositoryFilesPicker.pickFolder(context.getShell(), input, new IPartResult<RepositoryFilesPickerOutput>() {

				public void setResult(RepositoryFilesPickerOutput result) {
					// Takes the first returned id; an empty result leaves the selection unchanged.
					if (!result.getItemIds().isEmpty()) {
						setItem(result.getItemIds().iterator().next());
					}
				}
			});
		}
	}

	public IObservableValue getValidationStatus() {
		return validationStatus;
	}

	public Control getTextControl() {
		return textContent;
	}
	
	/**
	 * Only Browse is toggled; Clear stays governed by updatePath and the current selection.
	 */
	public void setEnabled(boolean enableChanges) {
		browseButton.setEnabled(enableChanges);
	}

	public Control getButtonControl() {
		return buttonBar;
	}
	
}
