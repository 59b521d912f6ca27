/*
 * Shows every available attribute operator as a checkable table row and reports which rows are
 * checked. setInitialOperator must run before createControl to preselect operators; without it the
 * first two rows are checked. Each table selection revalidates the page, and the page is marked
 * incomplete with an error message while no operator is checked. getCheckedOperators reads the
 * table, so it works only after createControl.
 */
package com.ibm.team.enterprise.metadata.ui.query.wizard;

import com.ibm.team.enterprise.metadata.query.common.AttributeOperator;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.PlatformUI;

public class NewAttributeSecondPage extends WizardPage {

	private Table operatorField;
	/**
	 * Kept from setInitialOperator until createControl reads it; null means the two-row default is
	 * used.
	 */
	private AttributeOperator[] initialOperators;

	public NewAttributeSecondPage() {
		super("NewAttributeSecondPage"); //$NON-NLS-1$
		setTitle(Messages.NewAttributeSecondPage_Title);
		setDescription(Messages.NewAttributeSecondPage_Description);
	}

	@Override
	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().applyTo(composite);

		operatorField = new Table(composite, SWT.CHECK | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(operatorField);

		// Adds one row per available operator, in array order, each carrying its operator as data
		// for getCheckedOperators to cast back.
		AttributeOperator[] operators = AttributeOperator.availableOperators;
		for (int i = 0; i < operators.length; i++) {
			TableItem ti = new TableItem(operatorField, SWT.CHECK);
			ti.setText(operators[i].getDisplayName());
			ti.setData(operators[i]);
		}
		if (initialOperators != null) {
			for (AttributeOperator op : initialOperators) {
				for (int i = 0; i < operatorField.getItemCount(); i++) {
					TableItem item = operatorField.getItem(i);
					// Preselection matches by display name and checks only the first matching row;
					// operators with no matching name are ignored.
					if (item.getText().equals(op.getDisplayName())) {
						item.setChecked(true);
						break;
					}
				}
			}
		} else {
			// Assumes at least two available operators.
			operatorField.getItem(0).setChecked(true);
			operatorField.getItem(1).setChecked(true);
		}

		operatorField.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Validation runs only on selection events, not when the page is first built.
				checkPageComplete();
			}
		});

		setControl(composite);

		PlatformUI.getWorkbench().getHelpSystem().setHelp(composite, "com.ibm.team.filesystem.ide.ui.wizard_newAttributePage2"); //$NON-NLS-1$
	}

	private IStatus validate() {
		List<AttributeOperator> alist = getCheckedOperators();
		if (alist.size() == 0)
			return new Status(IStatus.ERROR, "com.ibm.team.enterprise.metadata.ui", Messages.NewAttributeSecondPage_NoOperator); //$NON-NLS-1$
		return Status.OK_STATUS;
	}

	private void checkPageComplete() {
		IStatus s = validate();
		if (s.isOK()) {
			setErrorMessage(null);
			setPageComplete(true);
		} else if (s.getSeverity() == IStatus.ERROR) {
			setErrorMessage(s.getMessage());
			setPageComplete(false);
		}
	}

	public List<AttributeOperator> getCheckedOperators() {
		List<AttributeOperator> checked = new ArrayList<AttributeOperator>();
		// Returns operators in table order; an empty list when nothing is checked.
		for (TableItem item : operatorField.getItems()) {
			if (item.getChecked()) {
				checked.add((AttributeOperator) item.getData());
			}
		}
		return checked;
	}

	public void setInitialOperator(List<AttributeOperator> operators) {
		// A null or empty list leaves the field unchanged, so an earlier preselection or the
		// default stays in effect.
		if (operators != null && operators.size() > 0) {
			initialOperators = new AttributeOperator[operators.size()];
			initialOperators = operators.toArray(initialOperators);
		}
	}
}
