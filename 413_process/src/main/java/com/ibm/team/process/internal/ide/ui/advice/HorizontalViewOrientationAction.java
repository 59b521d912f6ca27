/*
 * Supplies SWT.HORIZONTAL as the orientation the base action applies to and checks against the
 * advisor view.
 */
package com.ibm.team.process.internal.ide.ui.advice;

import org.eclipse.swt.SWT;

public class HorizontalViewOrientationAction extends AbstractViewOrientationAction {

	public HorizontalViewOrientationAction() {
		super();
	}

	public int getActionOrientation() {
		return SWT.HORIZONTAL;
	}

}
