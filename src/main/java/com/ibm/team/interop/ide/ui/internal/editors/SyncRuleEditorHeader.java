/*
 * Builds the heading of the sync rule editor: a name field in the form head, a toolbar with
 * import, export, refresh and save controls, and a message area that reports an IStatus. The outer
 * part passes dirty checks, refresh and commit on to the inner NamePart, which writes the text
 * into the working copy's sync rule only when it is dirty. Both parts share the fInitialized flag,
 * which keeps programmatic text updates from marking the part dirty: NamePart.refresh sets it and
 * prepareForReload clears it. NamePart also reloads itself whenever the working copy reports that
 * it has become valid.
 */
package com.ibm.team.interop.ide.ui.internal.editors;

import com.ibm.team.interop.common.ISyncRule;
import com.ibm.team.interop.ide.ui.InteropIdeUIPlugin;
import com.ibm.team.interop.ide.ui.internal.ExportSyncRulesDialog;
import com.ibm.team.interop.ide.ui.internal.ImportSyncRulesDialog;
import com.ibm.team.interop.rcp.ui.InteropRcpUiPlugin;
import com.ibm.team.interop.rcp.ui.internal.SyncRuleWorkingCopy;
import com.ibm.team.repository.rcp.common.IChangeListener;
import com.ibm.team.repository.rcp.ui.workingcopy.IWorkingCopy;

import java.io.File;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ControlContribution;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.LayoutConstants;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPropertyListener;
import org.eclipse.ui.forms.AbstractFormPart;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class SyncRuleEditorHeader extends AbstractFormPart {

	/**
	 * The steps run in a fixed order: fForm is assigned before createToolBar, which reads it, and
	 * NamePart is registered with the managed form so it takes part in form-wide refresh and
	 * commit. The message hyperlink shows the details of the last stored status, or a plain note
	 * when updateStatus has cleared it.
	 */
	public SyncRuleEditorHeader(SyncRuleEditor editor, IManagedForm headerForm,
			SyncRuleWorkingCopy workingCopy, ResourceManager resourceManager) {
		fHeaderForm = headerForm;
		fForm = headerForm.getForm().getForm();
		fEditor = editor;
		fWorkingCopy = workingCopy;
		fResourceManager = resourceManager;

		FormToolkit toolkit = fHeaderForm.getToolkit();

		toolkit.decorateFormHeading(fForm);
		fNamePart = new NamePart(fHeaderForm);
		fHeaderForm.addPart(fNamePart);
		createToolBar();
		
		fForm.setText(Messages.SyncRuleEditorHeader_EDITOR_TITLE);
		fForm.setImage(fResourceManager.createImage(InteropRcpUiPlugin.SYNC_RULE_IMAGE_DESCRIPTOR));
		fForm.addMessageHyperlinkListener(new HyperlinkAdapter() {
			public void linkActivated(HyperlinkEvent e) {
				if (fStatus != null) {
					ErrorDialog.openError(fEditor.getSite().getShell(), e
							.getLabel(), null, fStatus);
				} else {
					MessageDialog.openInformation(fEditor.getSite()
							.getShell(), e.getLabel(),
							Messages.SyncRuleEditorHeader_NO_ERROR_DETAILS);
				}
			}
		});
	}

	/**
	 * Either the name field or this part itself can be dirty; doImport marks only this outer part.
	 */
	public boolean isDirty() {
		if (fNamePart.isDirty() || super.isDirty()) {
			return true;
		}
		return false;
	}

	/**
	 * Reloads the name first, then recomputes the refresh action from the current license and
	 * new-item state.
	 */
	public void refresh() {
		fNamePart.refresh();
		updateButtons();
		super.refresh();
	}

	/**
	 * Only the name is written here; imported content already lives in the working copy, because
	 * doImport loads it there directly.
	 */
	public void commit(boolean onSave) {
		fNamePart.commit(onSave);
	}

	/**
	 * fInitialized is cleared after the refresh, so text changes made during the reload do not
	 * mark the part dirty until NamePart.refresh runs again.
	 */
	public void prepareForReload() {
		refresh();
		fInitialized = false;
	}
	
	/**
	 * Severity maps to a heading message type, so WARNING shows a warning and both ERROR and
	 * CANCEL show an error. A null or OK status clears both the message and fStatus.
	 */
	public void updateStatus(IStatus status) {
		
		if (status != null  && ! status.isOK()) {
			
			// Stays NONE for any severity the switch does not list.
			int type = IMessageProvider.NONE;
			switch (status.getSeverity()) {
			case IStatus.INFO :
				type = IMessageProvider.INFORMATION;
				break;
			case IStatus.WARNING :
				type = IMessageProvider.WARNING;
				break;
			case IStatus.ERROR :
			case IStatus.CANCEL :
				type = IMessageProvider.ERROR;
				break;
			default:
				break;
			}
			
			fForm.setMessage(status.getMessage(), type);
			fStatus = status;
		} else {
			fForm.setMessage(null, IMessageProvider.NONE);
			fStatus = null;
		}
	}

	private class NamePart extends AbstractFormPart {

		NamePart(IManagedForm headerForm) {
			FormToolkit toolkit = headerForm.getToolkit();
			Form form = headerForm.getForm().getForm();

			// A two-column composite set as the head client, with the label in one column and the
			// text field in the other.
			Composite nameBar = toolkit.createComposite(form.getHead());
			GridLayoutFactory.fillDefaults().numColumns(2)
					.extendedMargins(1, 1, 0, 4).spacing(
							LayoutConstants.getSpacing()).applyTo(nameBar);
			nameBar.setBackground(null);
			toolkit.paintBordersFor(nameBar);
			form.setHeadClient(nameBar);

			Label label = toolkit.createLabel(nameBar, Messages.SyncRuleEditorHeader_NAME_LABEL);
			GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.CENTER)
					.applyTo(label);
			label.setBackground(null);

			fNameText = toolkit.createText(nameBar, ""); //$NON-NLS-1$
			GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(
					true, false).hint(1, -1).applyTo(fNameText);
			fNameText.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					// setText inside refresh also fires this listener, so the flag check keeps
					// programmatic updates from counting as edits.
					if (fInitialized) {
						markDirty();
					}
				}
			});
			// Registered here and removed in dispose.
			fWorkingCopy.addListener(fChangeListener);
		}
		
		public void dispose() {
			fWorkingCopy.removeListener(fChangeListener);
			super.dispose();
		}

		public void refresh() {
			ISyncRule syncRule = fWorkingCopy.getSyncRule();
			// A null name is shown as empty text, since SWT Text rejects a null string.
			if (syncRule.getName() == null) {
				fNameText.setText(""); //$NON-NLS-1$
			} else {
				fNameText.setText(syncRule.getName());
			}
			
			// super.refresh runs after setText so that it clears any dirty state that the modify
			// event just set.
			super.refresh();
			fInitialized = true; // set this after setting the text since that
			// fires a modify event for the text widget
		}
		
		/**
		 * Writes the name only when the user has edited it, so an unchanged rule is left
		 * untouched.
		 */
		public void commit(boolean onSave) {
			if (isDirty()) {
				ISyncRule syncRule = fWorkingCopy.getSyncRule();
				syncRule.setName(fNameText.getText());
			}
		}

		/**
		 * Reacts only to the valid property, and only when it has become true; other properties
		 * and invalid transitions are ignored.
		 */
		private IChangeListener fChangeListener = new IChangeListener() {

			public void changed(Object source, Object property) {

				if (property != IWorkingCopy.PROP_VALID) {
					return;
				}
				
				if (! fWorkingCopy.isValid()) {
					return;
				}
				
				// working copy became valid - refresh fields
				refresh();
			}
		};

		private Text fNameText;
	};
	
	/**
	 * The editor prepares for the reload before the revert, and any old message is cleared. If the
	 * revert fails, its status is shown instead.
	 */
	private void doRevert() {

		fEditor.prepareForReload();
		updateStatus(null);

		try {
			fWorkingCopy.revert(null);
		} catch (CoreException e) {
			updateStatus(e.getStatus());
		}
	}

	/**
	 * Only the first chosen file is used. Cancelling or choosing nothing returns without changes;
	 * otherwise the editor is marked dirty so the imported content can be saved.
	 */
	private void doImport() {
		ImportSyncRulesDialog dialog = new ImportSyncRulesDialog(fEditor
				.getSite().getShell(), false);
		List<File> files = dialog.open();
		if (files == null || files.size() == 0) {
			return;
		}

		IStatus status = fWorkingCopy.importFromFile(files.get(0));
		updateStatus(status);
		markDirty();
	}

	/**
	 * The suggested file name is the working copy name plus ".xml", so a rule named "Defects" is
	 * offered as "Defects.xml".
	 */
	private void doExport() {
		String defaultFileName = fWorkingCopy.getName() + ".xml"; //$NON-NLS-1$
		ExportSyncRulesDialog dialog = new ExportSyncRulesDialog(fEditor
				.getSite().getShell(), defaultFileName);
		File file = dialog.open();
		if (file == null) {
			return;
		}

		IStatus status = fWorkingCopy.exportToFile(file);
		updateStatus(status);
	}

	/**
	 * Every action needs a license. Refresh additionally needs a rule that already exists, so a
	 * new item cannot be reverted. The save button is created only when the toolbar builds its
	 * control, and its enablement then follows the editor's dirty property.
	 */
	private void createToolBar() {
		IToolBarManager toolbarManager = fForm.getToolBarManager();

		Action importAction = new Action(Messages.SyncRuleEditorHeader_IMPORT_ACTION_NAME, IAction.AS_PUSH_BUTTON) {
			public void run() {
				doImport();
			}
		};
		importAction
				.setImageDescriptor(InteropIdeUIPlugin.IMPORT_ACTION_IMAGE_DESCRIPTOR);
		importAction.setToolTipText(Messages.SyncRuleEditorHeader_IMPORT_ACTION_TOOLTIP);
		importAction.setEnabled(fWorkingCopy.isLicensed());
		toolbarManager.add(importAction);
		
		Action exportAction = new Action(Messages.SyncRuleEditorHeader_EXPORT_ACTION_NAME, IAction.AS_PUSH_BUTTON) {
			public void run() {
				doExport();
			}
		};
		exportAction
				.setImageDescriptor(InteropIdeUIPlugin.EXPORT_ACTION_IMAGE_DESCRIPTOR);
		exportAction.setToolTipText(Messages.SyncRuleEditorHeader_EXPORT_ACTION_TOOLTIP);
		exportAction.setEnabled(fWorkingCopy.isLicensed());
		toolbarManager.add(exportAction);

		fRefreshAction = new Action(Messages.SyncRuleEditorHeader_REFRESH_ACTION_NAME, IAction.AS_PUSH_BUTTON) {
			public void run() {
				doRevert();
			}
		};
		fRefreshAction
				.setImageDescriptor(InteropIdeUIPlugin.REFRESH_ACTION_IMAGE_DESCRIPTOR);
		fRefreshAction.setToolTipText(Messages.SyncRuleEditorHeader_REFRESH_ACTION_TOOLTIP);
		fRefreshAction.setEnabled(fWorkingCopy.isLicensed() && ! fWorkingCopy.getSyncRule().isNewItem());
		toolbarManager.add(fRefreshAction);

		ControlContribution save = new ControlContribution("save") { //$NON-NLS-1$
			protected Control createControl(Composite parent) {
				fSaveButton = fHeaderForm.getToolkit().createButton(parent, Messages.SyncRuleEditorHeader_SAVE_BUTTON_LABEL,
						SWT.PUSH);
				fSaveButton.setBackground(null);
				fSaveButton.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						// Passing false saves the editor without asking the user first.
						fEditor.getSite().getPage().saveEditor(fEditor, false);
					}
				});
				fSaveButton.setEnabled(fWorkingCopy.isLicensed() && fEditor.isDirty());
				return fSaveButton;
			}
		};
		fEditor.addPropertyListener(new IPropertyListener() {
			public void propertyChanged(Object source, int propId) {
				if (propId == IEditorPart.PROP_DIRTY)
					fSaveButton.setEnabled(fWorkingCopy.isLicensed() && fEditor.isDirty());
			}
		});
		toolbarManager.add(save);

		// Pushes the added items into the toolbar widget without forcing a full rebuild.
		toolbarManager.update(false);
	}

	private void updateButtons() {
		fRefreshAction.setEnabled(fWorkingCopy.isLicensed() && ! fWorkingCopy.getSyncRule().isNewItem());
	}
	
	private final IManagedForm fHeaderForm;
	private final Form fForm;
	private final SyncRuleEditor fEditor;
	
	private final NamePart fNamePart;
	private final SyncRuleWorkingCopy fWorkingCopy;
	private final ResourceManager fResourceManager;
	/**
	 * Shared with NamePart: while false, text modifications do not mark the name part dirty.
	 */
	private boolean fInitialized;
	/**
	 * The last non-OK status, which the message hyperlink opens in an error dialog.
	 */
	private IStatus fStatus;
	private Button fSaveButton;
	private Action fRefreshAction;

}
