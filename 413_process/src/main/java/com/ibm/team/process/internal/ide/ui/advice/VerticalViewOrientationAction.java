/*
 * A view orientation action that asks for the SWT vertical orientation constant.
 */
package com.ibm.team.process.internal.ide.ui.advice;

import org.eclipse.swt.SWT;

public class VerticalViewOrientationAction extends AbstractViewOrientationAction {

	public int getActionOrientation() {
		return SWT.VERTICAL;
	}

}
