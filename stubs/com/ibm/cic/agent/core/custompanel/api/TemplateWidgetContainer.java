// Stand-in for the installer host program's agent API com.ibm.cic (no registry serves it).
package com.ibm.cic.agent.core.custompanel.api;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

/**
 * The widgets of a template panel, or of a titled part of it, in the order they are made.
 */
public class TemplateWidgetContainer extends TemplateWidget {

	private final TemplateCustomPanel panel;
	private final String title;
	private final List<TemplateWidget> widgets = new ArrayList<TemplateWidget>();

	TemplateWidgetContainer(TemplateCustomPanel panel, String title) {
		this.panel = panel;
		this.title = title;
	}

	private <W extends TemplateWidget> W add(W widget) {
		widgets.add(widget);
		return widget;
	}

	public TemplateLabel createLabel(String text) {
		return add(new TemplateLabel(text));
	}

	/**
	 * A titled part of this container.
	 */
	public TemplateWidgetContainer createContainer(String title) {
		return add(new TemplateWidgetContainer(panel, title));
	}

	public TemplateCheckBox createCheckBox(TemplateCustomPanel.UserData userData, String label, String selectedValue) {
		return add(new TemplateCheckBox(panel, userData, label, selectedValue));
	}

	public TemplateProperty createProperty(TemplateCustomPanel.UserData userData, String label) {
		return add(new TemplateProperty(panel, userData, label));
	}

	public TemplateRadioGroup createRadioGroup(TemplateCustomPanel.UserData userData) {
		return add(new TemplateRadioGroup(panel, userData));
	}

	@Override
	void render(Composite parent) {
		Composite body;
		if (title == null) {
			body = new Composite(parent, SWT.NONE);
		} else {
			Group group = new Group(parent, SWT.NONE);
			group.setText(title);
			body = group;
		}
		body.setLayout(new GridLayout(1, false));
		body.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		for (TemplateWidget widget : widgets) {
			widget.render(body);
		}
		addControl(body);
	}
}
