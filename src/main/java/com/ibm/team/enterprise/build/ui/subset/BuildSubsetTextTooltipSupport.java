/*
 * Shows tooltips for a subset text field, using as the tooltip element whatever object is stored
 * on the field under the SUBSET_HANDLE key.
 */
package com.ibm.team.enterprise.build.ui.subset;

import com.ibm.team.jface.tooltip.TooltipSupport;

import org.eclipse.swt.widgets.Text;

/**
 * Tool tip for the buildable subset text field editor
 */
public class BuildSubsetTextTooltipSupport extends TooltipSupport {

	/**
	 * Data key under which callers store the subset on the text field.
	 */
	public static final String SUBSET_HANDLE = "subset_handle"; //$NON-NLS-1$

	private Text textField;

	public BuildSubsetTextTooltipSupport(Text textField) {
		super(textField, true, true);
		this.textField = textField;
	}

	@Override
	protected Object mapElement(int x, int y) {
		if (textField != null)
			return textField.getData(SUBSET_HANDLE);
		return null;
	}
}
