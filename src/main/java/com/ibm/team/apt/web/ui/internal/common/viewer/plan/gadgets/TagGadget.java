/*
 * Shows a tag list as comma-separated text, and shows the default label when the list is null or
 * empty. For example, ["ui", "plan"] renders as "ui, plan".
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan.gadgets;

public class TagGadget extends AttributeGadget<String[]> {
	public TagGadget(AttributeGadgetParameters args) { 
		super(args);
	}
	
	@Override
	protected String getLabelTextValue(String[] value) {
		if (value == null || value.length == 0) {			
			return getDefaultLabel();
		} else {
			String text = "";
			for (int i=0; i<value.length; i++) {
				text += ((i==0 ? "" : ", ") + value[i]);
			}
			
			return text;
		}
	}
}
