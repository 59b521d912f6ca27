/*
 * A composite whose preferred size is 100 pixels smaller in each dimension than a constraining
 * composite. That composite is either the one given to the constructor or, failing that, the
 * nearest Section ancestor, or else the direct parent. If it has no positive size yet, the hints
 * passed in are used instead.
 */
package com.ibm.team.process.internal.ide.ui.editors;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.Section;

public class ConstrainedComposite extends Composite {

	private final Composite fConstrainingComposite;

	public ConstrainedComposite(Composite parent, int style, Composite constrainingComposite) {
		super(parent, style);
		fConstrainingComposite = constrainingComposite;
	}

	@Override
	public Point computeSize(int wHint, int hHint) {
		Point size= getConstrainingComposite().getSize();
		// Both dimensions must be positive. For example, a 600x400 constraint gives 500x300, and a
		// 60x400 constraint gives 0x300.
		if (size != null && size.x > 0 && size.y > 0)
			return super.computeSize(Math.max(0, size.x - 100), Math.max(0, size.y - 100));
		else
			return super.computeSize(wHint, hHint);
	}

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		Point size= getConstrainingComposite().getSize();
		if (size != null && size.x > 0 && size.y > 0) {
			return super.computeSize(Math.max(0, size.x - 100), Math.max(0, size.y - 100), changed);
		} else {
			return super.computeSize(wHint, hHint, changed);
		}
	}

	private Composite getConstrainingComposite() {
		if (fConstrainingComposite != null)
			return fConstrainingComposite;
		
		// Walks up the parent chain to the first Section. If there is none, the direct parent is
		// used.
		Composite constraining= getParent();
		Composite temp= constraining;
		while (temp != null) {
			if (temp instanceof Section) {
				constraining= temp;
				break;
			}
			temp= temp.getParent();
		}
		return constraining;
	}

}
