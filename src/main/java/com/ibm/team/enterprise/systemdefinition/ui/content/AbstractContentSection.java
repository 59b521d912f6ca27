package com.ibm.team.enterprise.systemdefinition.ui.content;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Base for form sections. Subclasses build controls in createContent, and the helpers lay them out
 * in a GridLayout with a label followed by its field.
 */
public abstract class AbstractContentSection {
		
	/**
	 * Creates the section in the provided parent Composite
	 * 
	 * @param parent
	 */
	public abstract void createContent(final Composite parent);
	
	/**
	 * Creates a spacer label for separating controls
	 * 
	 * @param toolkit The toolkit to handle the creating of the spacer label
	 * @param parent The parent of the spacer label
	 * @param height The height of the space
	 * @param horizontalSpan The horizontal space
	 */
	protected void createSpacer(FormToolkit toolkit, Composite parent, int height, int horizontalSpan) {
		// An empty label serves as the spacer. It fills the width, takes its height from
		// heightHint and spans horizontalSpan columns.
		Label spacingLabel = toolkit.createLabel(parent, "");
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.heightHint = height;
		gridData.horizontalSpan = horizontalSpan;
		spacingLabel.setLayoutData(gridData);
	}

	/**
	 * Creates the label/text control pair
	 * 
	 * @param toolkit The toolkit to handle the creating of the Text control 
	 * @param parent The parent of the Text control 
	 * @param labelText The text of the label
	 * @param toolTip The tooltip text
	 * @param value The value of the text
	 * @return the Text control 
	 */
	protected Text createLabeledText(FormToolkit toolkit, Composite parent, String labelText, String toolTip, String value) {
		// Uses a span of 1.
		return createLabeledText(toolkit, parent, labelText, toolTip, value, 1);
	}
	
	/**
	 * Creates the label/text control pair
	 * 
	 * @param toolkit The toolkit to handle the creating of the Text control 
	 * @param parent The parent of the Text control 
	 * @param labelText The text of the label
	 * @param toolTip The tooltip text
	 * @param value The value of the text
	 * @param horizontalSpan The horizontal space
	 * @return the Text control 
	 */
	protected Text createLabeledText(FormToolkit toolkit, Composite parent, String labelText, String toolTip, String value, int horizontalSpan) {
		// The label is created before the text, so in a two-column grid the pair shares one row.
		createLabel(toolkit, parent, labelText, toolTip);
		return createText(toolkit, parent, value, horizontalSpan);
	}

	/**
	 * Creates the label based on the inputs
	 * 
	 * @param toolkit the toolkit associated with our form
	 * @param parent the parent
	 * @param labelText the label text
	 * @param toolTip the tooltip text
	 * @return the label
	 */
	protected Label createLabel(FormToolkit toolkit, Composite parent, String labelText, String toolTip) {
		Label label = toolkit.createLabel(parent, labelText);
		// Default GridData keeps the label at its preferred size without grabbing extra space.
		label.setLayoutData(new GridData());
		label.setToolTipText(toolTip);
		return label;
	}
	
	/**
	 * Creates the text based on the inputs
	 * 
	 * @param toolkit the toolkit associated with our form
	 * @param parent the parent
	 * @param value the value
	 * @param horizontalSpan the amount of horizontal space
	 * @return the text
	 */
	protected Text createText(FormToolkit toolkit, Composite parent, String value, int horizontalSpan) {
		Text text = toolkit.createText(parent, value);
		// The text fills its cell and grabs extra horizontal space but not vertical space.
		text.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		return text;
	}

	/**
	 * Creates the combo based on the inputs
	 * 
	 * @param parent the parent
	 * @param items types of values being populated
	 * @param init initial setting to be selected
	 * @return the combo
	 */
	protected Combo createCombo(Composite parent, String[] items, int init) {
		// Read-only, so the user can only pick one of the items. init is an index into items; SWT
		// ignores an out-of-range index, which leaves nothing selected.
		Combo combo = new Combo(parent, SWT.READ_ONLY); 
		combo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		combo.setItems(items);
		combo.select(init);
		return combo;
	}
}
