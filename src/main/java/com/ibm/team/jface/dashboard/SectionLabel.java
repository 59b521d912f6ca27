package com.ibm.team.jface.dashboard;

import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Composite;

/**
 * A one-line label of a dashboard section, such as its title or a teaser next to it. Text that
 * does not fit is shortened with an ellipsis; the text is aligned to the left unless the style
 * holds {@link org.eclipse.swt.SWT#RIGHT} or {@link org.eclipse.swt.SWT#CENTER}.
 */
public class SectionLabel extends CLabel {

	public SectionLabel(Composite parent, int style) {
		super(parent, style);
	}
}
