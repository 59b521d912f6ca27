// Stand-in for the installer host program's agent API com.ibm.cic (no registry serves it).
package com.ibm.cic.agent.core.custompanel.api;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

/**
 * A text of a template panel.
 */
public class TemplateLabel extends TemplateWidget {

	private String text;
	private TemplateConstants.LabelStyle style = TemplateConstants.LabelStyle.NONE;
	private Control control;

	TemplateLabel(String text) {
		this.text = text;
	}

	public TemplateLabel style(TemplateConstants.LabelStyle style) {
		this.style = style;
		return this;
	}

	/**
	 * Shows another text.
	 */
	public void displayLabel(String text) {
		this.text = text;
		refresh();
	}

	@Override
	void render(Composite parent) {
		GridData layoutData = new GridData(SWT.FILL, SWT.TOP, true, false);
		layoutData.widthHint = 400;
		if (style == TemplateConstants.LabelStyle.LINK) {
			Link link = new Link(parent, SWT.WRAP);
			link.addListener(SWT.Selection, event -> Program.launch(event.text));
			control = link;
		} else {
			Label label = new Label(parent, SWT.WRAP);
			if (style == TemplateConstants.LabelStyle.BOLD) {
				label.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DIALOG_FONT));
			}
			control = label;
		}
		control.setLayoutData(layoutData);
		refresh();
		addControl(control);
	}

	@Override
	void refresh() {
		if (control == null || control.isDisposed()) {
			return;
		}
		String shown = text == null ? "" : text; //$NON-NLS-1$
		if (control instanceof Link) {
			((Link) control).setText(shown);
		} else {
			((Label) control).setText(shown.replace("&", "&&")); //$NON-NLS-1$ //$NON-NLS-2$
		}
		control.getParent().layout(true, true);
	}
}
