/*
 * A tree selection dialog for picking the target of an iteration move, with two radio buttons that
 * decide whether the chosen element becomes the new parent or a sibling. Any validator passed to
 * setValidator is wrapped. OK then stays disabled until the user has clicked in the tree and
 * exactly one element is chosen, and a root element forces the parent option. The tree listener
 * and the parent radio listener call updateOKStatus, which runs the wrapped validator. Callers
 * read isTargetNewParent and getSelectedTarget once the dialog has closed.
 */
package com.ibm.team.process.internal.ide.ui.editors;

import com.ibm.team.process.internal.ide.ui.HelpContextIds;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;
import org.eclipse.ui.dialogs.ISelectionStatusValidator;

class SelectMoveIterationTargetDialog extends ElementTreeSelectionDialog {

	/**
	 * Applies the dialog's own checks and radio adjustments before delegating to the validator the
	 * caller supplied.
	 */
	private class WrappingValidator implements ISelectionStatusValidator {

		private final ISelectionStatusValidator fWrappedValidator;

		public WrappingValidator(ISelectionStatusValidator wrappedValidator) {
			fWrappedValidator = wrappedValidator;
		}

		@Override
		public IStatus validate(Object[] selection) {
			if (!fUserHasSelected) {
				// Before the first tree click the status is an error without message text, so OK
				// stays disabled without an error being shown.
				return new Status(IStatus.ERROR, "com.ibm.team.process.ide.ui", IStatus.ERROR, null, null); //$NON-NLS-1$
			}
			if (selection == null || selection.length != 1) {
				return new Status(IStatus.ERROR, "com.ibm.team.process.ide.ui", IStatus.ERROR, Messages.SelectMoveIterationTargetDialog_1, null);				 //$NON-NLS-1$
			}
			// A root element, which has no parent in the content provider, can only serve as a
			// parent. The sibling radio is unchecked and disabled and the parent radio is checked.
			// Choosing a non-root element enables the sibling radio again.
			if (isRootElement(selection[0])) {
				fSiblingSwitch.setSelection(false);
				fParentSwitch.setSelection(true);
				fSiblingSwitch.setEnabled(false);
			}
			else {
				fSiblingSwitch.setEnabled(true);
			}
			// Once the dialog's own checks pass, the status comes from the wrapped validator.
			return fWrappedValidator.validate(selection);
		}
		
	}

	/**
	 * Starts true to match the parent radio being checked at creation. Only the parent radio's
	 * listener writes it: choosing the sibling radio deselects the parent one, and that listener
	 * then reads false.
	 */
	private boolean fTargetIsParent = true;
	private Button fSiblingSwitch;
	private Button fParentSwitch;
	/**
	 * Turned on by the first tree click and read by the validator to hold back OK until then.
	 */
	protected boolean fUserHasSelected = false;
	private final String fHelpContextId;

	public SelectMoveIterationTargetDialog(Shell parent, ILabelProvider labelProvider, ITreeContentProvider contentProvider, String iterationName, String helpContextId) {
		super(parent, labelProvider, contentProvider);
		fHelpContextId = helpContextId;
		setAllowMultiple(false);
		setHelpAvailable(helpContextId != null);
		setTitle(Messages.SelectMoveIterationTargetDialog_2);
		setMessage(NLS.bind(Messages.SelectMoveIterationTargetDialog_3, iterationName));
	}

	@Override
	public void setValidator(ISelectionStatusValidator validator) {
		// Every validator is wrapped, so the checks above apply whatever the caller passes.
		super.setValidator(new WrappingValidator(validator));
	}

	@Override
	protected Control createContents(Composite parent) {
		if (fHelpContextId != null) {
			HelpContextIds.hookHelpListener(parent, fHelpContextId);
		}
		return super.createContents(parent);
	}

	@Override
	protected Label createMessageArea(Composite parent) {
		// The message label and the radio group share a margin-free container with 10 pixels
		// between rows, and the label is still returned as the message area's label.
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.verticalSpacing = 10;
		container.setLayout(layout);
		Label label = super.createMessageArea(container);
		label.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		
		Group group = new Group(container, SWT.NONE);
		group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		group.setLayout(new RowLayout());
		group.setText(Messages.SelectMoveIterationTargetDialog_4);
		
		fParentSwitch = new Button(group, SWT.RADIO);
		fParentSwitch.setText(Messages.SelectMoveIterationTargetDialog_5);
		fParentSwitch.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Runs both when the parent radio gains selection and when it loses it to the
				// sibling radio, so the stored choice follows the parent button's state.
				fTargetIsParent = fParentSwitch.getSelection();
				updateOKStatus();
			}
		});
		fParentSwitch.setSelection(true);
		
		fSiblingSwitch = new Button(group, SWT.RADIO);
		fSiblingSwitch.setText(Messages.SelectMoveIterationTargetDialog_6); 
		fSiblingSwitch.setSelection(false);
		
		// The dialog font is applied to the whole parent, which includes the radio group created
		// above.
		applyDialogFont(parent);			
		return label;		
	}
	
	@Override
	protected TreeViewer createTreeViewer(Composite parent) {
		TreeViewer viewer = super.createTreeViewer(parent);
		// Every level is expanded up front, so every possible target is visible without manual
		// expanding.
		viewer.setAutoExpandLevel(AbstractTreeViewer.ALL_LEVELS);		
		viewer.getTree().addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Only the first click changes state and re-runs validation here.
				if (fUserHasSelected == false) {
					fUserHasSelected = true;
					updateOKStatus();
				}
			}
		});
		return viewer;
	}

	public boolean isTargetNewParent() {
		return fTargetIsParent;
	}
	
	public Object getSelectedTarget() {
		// Returns the first result entry, or null when the dialog has no result or an empty one.
		Object[] result = getResult();
		if (result != null && result.length > 0) {
			return result[0];
		}
		return null;
	}
	
	private boolean isRootElement(Object element) {
		// Root means the content provider reports no parent for the element.
		ITreeContentProvider provider = (ITreeContentProvider) getTreeViewer().getContentProvider();
		if (provider.getParent(element) == null) {
			return true;
		}
		return false;
	}

}
