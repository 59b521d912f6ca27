/*
 * Shows a tree selection dialog for choosing query attributes, backed by AttributeContentProvider
 * for the grouped content. A validator rejects selections that contain namespace nodes or complex
 * attributes. A side button deletes the selected custom attributes from the repository, and check
 * boxes below the tree switch which attribute sources the provider shows, refreshing the tree each
 * time. Closing the dialog saves the built-in and custom check states to the plugin's UI settings.
 */
package com.ibm.team.enterprise.metadata.ui.query.dialog;

import com.ibm.icu.text.Collator;
import com.ibm.team.enterprise.metadata.client.query.IMetadataQueryClient;
import com.ibm.team.enterprise.metadata.query.common.IAttribute;
import com.ibm.team.enterprise.metadata.ui.MetadataUIPlugin;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;
import org.eclipse.ui.dialogs.ISelectionStatusValidator;

public class SelectAttributeDialog extends ElementTreeSelectionDialog {

	/**
	 * Shared OK status with an empty message, returned whenever the selection passes validation.
	 */
	private static final IStatus STATUS_OK = new Status(IStatus.OK, "com.ibm.team.enterprise.metadata.ui", ""); //$NON-NLS-1$ 

	private Button removeButton;
	private Button showBuiltInButton;
	private Button showCustomButton;
	private Button showScannerButton;
	private AttributeContentProvider contentProvider;
	
	public SelectAttributeDialog(AttributeLabelProvider labelProvider, AttributeContentProvider contentProvider, Shell parent) {
		super(parent, labelProvider, contentProvider);
		this.contentProvider = contentProvider;
		setTitle(Messages.SelectAttributeDialog_TITLE);
		setMessage(Messages.SelectAttributeDialog_DESCRIPTION);
		setValidator(new ISelectionStatusValidator() {
			public IStatus validate(Object[] selections) {
			
				// A null or empty selection passes. A single namespace node or complex attribute
				// anywhere makes the whole selection an error, which keeps the dialog's OK button
				// disabled.
				if (selections != null) {
					for (Object selection : selections) {
						if (selection instanceof IAttribute) {
							IAttribute attribute = (IAttribute) selection;
							if (attribute.getType() == IAttribute.AttributeType.COMPLEX) {
								return new Status(
										IStatus.ERROR,
										"com.ibm.team.enterprise.metadata.ui", Messages.SelectAttributeDialog_INVALID_SELECTION); //$NON-NLS-1$
							}//end if
						} else if (selection instanceof AttributeNamespace) {
							return new Status(
									IStatus.ERROR,
									"com.ibm.team.enterprise.metadata.ui", Messages.SelectAttributeDialog_INVALID_SELECTION); //$NON-NLS-1$
						}
					}
				}
				return STATUS_OK;
			}
		});
		
		// Clears the editor's custom attribute cache before the tree is first built. The provider
		// must hold an editor for this call.
		contentProvider.resetCustomAttributes();
	}

	public List<IAttribute> getSelectedAttributes() {
		List<IAttribute> result = new ArrayList<IAttribute>();
		// The cast relies on the validator having blocked namespace nodes before OK could be
		// pressed.
		for (Object o : getResult()) {
			result.add((IAttribute) o);
		}
		return result;
	}

	@Override
	protected TreeViewer createTreeViewer(Composite parent) {
		// Two columns: the tree on the left and the button column on the right. The option row
		// added later spans both.
		Composite comp = new Composite(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(comp);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(comp);

		TreeViewer treeViewer = super.createTreeViewer(comp);
		
		PlatformUI.getWorkbench().getHelpSystem()
		.setHelp(treeViewer.getControl(), "com.ibm.team.filesystem.ide.ui.dialog_selectAttributes"); //$NON-NLS-1$

		treeViewer.addSelectionChangedListener(new ISelectionChangedListener() {

			public void selectionChanged(SelectionChangedEvent event) {
				IStructuredSelection selection = (IStructuredSelection) event.getSelection();
				// Remove is enabled only while every selected element is an attribute with a
				// repository URL. For example, selecting one such attribute plus a namespace node
				// disables it. The loop stops at the first element that fails.
				boolean deleteEnabled = true;
				for (@SuppressWarnings("rawtypes")
				Iterator it = selection.iterator(); it.hasNext() && deleteEnabled;) {
					Object selectedObject = (Object) it.next();
					if (selectedObject instanceof IAttribute && ((IAttribute) selectedObject).getRepositoryUrl() != null) {
						deleteEnabled = true;
					} else {
						deleteEnabled = false;
					}
				}
				removeButton.setEnabled(deleteEnabled);
			}
		}
		);
		treeViewer.setSorter(new AttributeSorter());
		// removeButton is created here, before any selection event can reach the listener above.
		createButtonComposite(comp);
		createOptionComposite(comp);
		return treeViewer;
	}

	private void createButtonComposite(Composite buttonParent) {
		Composite comp = new Composite(buttonParent, SWT.NONE);
		GridDataFactory.fillDefaults().grab(false, true).applyTo(comp);
		GridLayoutFactory.fillDefaults().applyTo(comp);

		removeButton = new Button(comp, SWT.PUSH);
		removeButton.setText(Messages.SelectAttributeDialog_REMOVE_BUTTON);
		
		GridDataFactory.fillDefaults().grab(true, false).applyTo(removeButton);
		removeButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				try {
					MessageDialog questionDialog = new MessageDialog(
							getShell(),
							Messages.SelectAttributeDialog_REMOVE_ATTRIBUTE_TITLE, null,
							Messages.SelectAttributeDialog_REMOVE_ATTRIBUTE_CONFIRM2, MessageDialog.WARNING, new String[] {
							IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL }, 1);
					questionDialog.setBlockOnOpen(true);
					// Yes sits at index 0, which equals OK_ID (0), so only Yes continues. No, at
					// index 1, is also the default button.
					if (questionDialog.open() != IDialogConstants.OK_ID) {
						return;
					}
					// fork is false, so the deletion runs in the UI thread, as the tree access
					// below requires; cancelable is true.
					new ProgressMonitorDialog(getShell()).run(false, true, new IRunnableWithProgress() {
						public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
							IMetadataQueryClient client = (com.ibm.team.enterprise.metadata.client.query.IMetadataQueryClient) contentProvider.getTeamRepository().getClientLibrary(IMetadataQueryClient.class);
							IStructuredSelection selection = (IStructuredSelection) getTreeViewer().getSelection();
							try {
								// A single selected attribute goes through the single-delete call.
								// Otherwise all selected ids are sent as UUID strings in one batch
								// call.
								if (selection.size() != 1) {
									Object[] selectedObjects = selection.toArray();
									String[] ids = new String[selectedObjects.length];
									int i = 0;
									for (Object o : selectedObjects) {
										IAttribute attr = (IAttribute) o;
										ids[i++] = attr.getAttributeId().getUuidValue();
									}
									client.deleteCustomAttributes(ids, monitor);
								} else {
									IAttribute attr = (IAttribute) selection.getFirstElement();
									client.deleteCustomAttribute(attr.getAttributeId().getUuidValue(), monitor);
								}
								// The cache is cleared before the refresh, which rebuilds the
								// namespaces through getChildren.
								contentProvider.resetCustomAttributes();
								getTreeViewer().refresh(false);
							} catch (Exception e) {
								throw new InvocationTargetException(e);
							}
						}
					});
				} catch (InterruptedException e1) {
				} catch (InvocationTargetException e1) {
					// Any failure inside run arrives wrapped, and the cause's message is preferred
					// over the wrapper's.
					String errorMessage = e1.getLocalizedMessage();
					Throwable cause = e1.getCause();
					if (cause != null) {
						errorMessage = cause.getLocalizedMessage();
					}
					MessageDialog.openError(getShell(), Messages.SelectAttributeDialog_TITLE, errorMessage);
				}
			}
		});

	}

	private void refreshViewer() {
		// Shows a wait cursor because the refresh rebuilds every namespace. When scanners are
		// shown for the first time, it also fetches them from the repository.
		getShell().setCursor(getShell().getDisplay().getSystemCursor(SWT.CURSOR_WAIT));
		getTreeViewer().refresh(false);
		getShell().setCursor(null);
	}

	private void createOptionComposite(Composite buttonParent) {
		Composite comp = new Composite(buttonParent, SWT.NONE);
		// Spans both columns of the parent, so the three check boxes sit in one row under the tree
		// and the buttons.
		GridDataFactory.fillDefaults().span(2, 1).grab(true, false).applyTo(comp);
		GridLayoutFactory.fillDefaults().numColumns(3).applyTo(comp);

		showBuiltInButton = new Button(comp, SWT.CHECK);
		showBuiltInButton.setText(Messages.SelectAttributeDialog_SHOW_BUILT_IN);
		GridDataFactory.fillDefaults().applyTo(showBuiltInButton);
		showBuiltInButton.setSelection(contentProvider.isShowBuiltIn());
		showBuiltInButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				contentProvider.setShowBuiltIn(showBuiltInButton.getSelection());
				refreshViewer();
			}
		});
		
		showScannerButton = new Button(comp, SWT.CHECK);
		showScannerButton.setText(Messages.SelectAttributeDialog_SHOW_SCANNER);
		GridDataFactory.fillDefaults().applyTo(showScannerButton);
		showScannerButton.setSelection(contentProvider.isShowScanner());
		showScannerButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				contentProvider.setShowScanner(showScannerButton.getSelection());
				refreshViewer();
			}
			
		});

		showCustomButton = new Button(comp, SWT.CHECK);
		showCustomButton.setText(Messages.SelectAttributeDialog_SHOW_CUSTOM);
		GridDataFactory.fillDefaults().applyTo(showCustomButton);
		showCustomButton.setSelection(contentProvider.isShowCustom());
		showCustomButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				contentProvider.setShowCustom(showCustomButton.getSelection());
				refreshViewer();
			}
		});
	}
	
	@Override
	public boolean close() {
		// The check boxes are read before super.close disposes them.
		MetadataUIPlugin.getDefault().getUISettings().saveShowBuiltInt(showBuiltInButton.getSelection());
		MetadataUIPlugin.getDefault().getUISettings().saveShowCustom(showCustomButton.getSelection());		
		return super.close();
	}
	
	@SuppressWarnings("deprecation")
	class AttributeSorter extends ViewerSorter {

		@Override
		protected Comparator<Object> getComparator() {
			return new Comparator<Object>() {
				// The collator orders names by the default locale's rules rather than by raw
				// character codes.
				private final Collator collator = Collator.getInstance(Locale.getDefault());

				public int compare(Object obj1, Object obj2) {
					// The kind is decided from obj1 alone, since siblings in this tree are of one
					// kind: namespaces at the root, attributes below them.
					if (obj1 instanceof IAttribute) {
						return collator.compare(((IAttribute) obj1).getDisplayName(), ((IAttribute) obj2).getDisplayName());
					} else if (obj1 instanceof AttributeNamespace) {
						return collator.compare(((AttributeNamespace) obj1).getNamespace(), ((AttributeNamespace) obj2).getNamespace());
					} else {
						return collator.compare(obj1.toString(), obj2.toString());
					}
				}
			};
		}
	}//end AttributeSorter

}//end SelectAttributeDialog
