/*
 * Collects two strings for a new attribute: a comma-separated list of available values and an
 * initial value. The setters store prefill values that createControl copies into the text fields,
 * so they must be called before the page is built. The getters read the widgets directly and so
 * need the page to exist. getAvailableValues splits the text on commas with StringTokenizer, which
 * drops empty tokens but keeps spaces, so "a,,b " yields "a" and "b ".
 */
package com.ibm.team.enterprise.metadata.ui.query.wizard;

import com.ibm.team.enterprise.internal.metadata.query.common.AttributeProviderFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

public class NewAttributeThirdPage extends WizardPage {

	private Text availableValueField;
	private Text initialValueField;

	/**
	 * Holds a copy of the caller's list, so later changes to that list do not alter the prefill.
	 */
	private List<Object> initialAvailableValue;
	private String initialInitialValue;

	public NewAttributeThirdPage() {
		super("NewAttributeThirdPage"); //$NON-NLS-1$
		setTitle(Messages.NewAttributeThirdPage_Title);
		setDescription(Messages.NewAttributeThirdPage_Description);
	}

	@Override
	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(composite);

		Label label = new Label(composite, SWT.LEFT);
		label.setText(Messages.NewAttributeThirdPage_AvailableValueLabel);
		availableValueField = new Text(composite, SWT.BORDER);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(availableValueField);
		// The list is turned into text by AttributeProviderFactory.objectsToString and is not
		// re-parsed here.
		if (initialAvailableValue != null) {
			availableValueField.setText(AttributeProviderFactory.objectsToString(initialAvailableValue));
		}

		label = new Label(composite, SWT.LEFT);
		label.setText(Messages.NewAttributeThirdPage_InitialValueLabel);
		initialValueField = new Text(composite, SWT.BORDER);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(initialValueField);
		if (initialInitialValue != null)
			initialValueField.setText(initialInitialValue);

		setControl(composite);
		PlatformUI.getWorkbench().getHelpSystem().setHelp(composite, "com.ibm.team.filesystem.ide.ui.wizard_newAttributePage3"); //$NON-NLS-1$

	}

	/**
	 * Returned as typed, without trimming; an empty field gives an empty string.
	 */
	public String getInitialValue() {
		return initialValueField.getText();
	}

	public List<Object> getAvailableValues() {
		List<Object> alist = new ArrayList<Object>();
		StringTokenizer st = new StringTokenizer(availableValueField.getText(), ","); //$NON-NLS-1$
		while (st.hasMoreTokens()) {
			alist.add(st.nextToken());
		}
		return alist;
	}

	public void setInitialAvailableValue(List<Object> initialAvailableValue) {
		// A null argument keeps any earlier prefill.
		if (initialAvailableValue != null) {
			this.initialAvailableValue = new ArrayList<Object>();
			this.initialAvailableValue.addAll(initialAvailableValue);
		}
	}

	public void setInitialInitialValue(String initialValue) {
		// Null is ignored, so a value set earlier is not cleared.
		if (initialValue != null)
			this.initialInitialValue = initialValue;
	}
}
