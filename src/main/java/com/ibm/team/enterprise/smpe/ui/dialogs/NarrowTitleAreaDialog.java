package com.ibm.team.enterprise.smpe.ui.dialogs;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Shell;

/**
 * Title area dialog whose title and description area are more narrow than the
 * dialog area comprising its default size.
 */
public class NarrowTitleAreaDialog extends TitleAreaDialog {

	/** The width of this dialog when originally opened. */
	private static final int originalDialogWidth = 350;

	/** The height of this dialog when originally opened. */
	private static final int originalDialogHeight = 0;

	/** The minimum width of this dialog. */
	private int minimumDialogWidth = originalDialogWidth;

	/** The minimum height of this dialog. */
	private int minimumDialogHeight = 150;

	public NarrowTitleAreaDialog(Shell parentShell) {
		super(parentShell);
	}

	/**
	 * Width and height are in dialog units and act as minimums in getInitialSize.
	 */
	public NarrowTitleAreaDialog(Shell parentShell, int width, int height) {
		super(parentShell);
		this.minimumDialogWidth = width;
		this.minimumDialogHeight = height;
	}

	@Override
	protected Point getInitialSize() {

		Point shellSize = super.getInitialSize();
		int useWidth = shellSize.x;
		int useHeight = shellSize.y;

		// A computed width of exactly 350 horizontal dialog units is treated as unset, so the
		// minimum width wins. With a minimum of 320, the dialog opens at 320 units instead of 350.
		if (convertHorizontalDLUsToPixels(originalDialogWidth) == useWidth) {
			useWidth = 0;
		}

		// The converted value is 0 pixels, so this matches only when the computed height is 0.
		if (convertHorizontalDLUsToPixels(originalDialogHeight) == useHeight) {
			useHeight = 0;
		}

		// Each dimension is at least its minimum, converted from dialog units to pixels.
		return new Point(
				Math.max(convertHorizontalDLUsToPixels(this.minimumDialogWidth),
						useWidth),
				Math.max(convertVerticalDLUsToPixels(this.minimumDialogHeight),
						useHeight));

	}

	/**
	 * @return the minimum dialog width
	 */
	public final int getMinimumDialogWidth() {
		return this.minimumDialogWidth;
	}

	/**
	 * @return the minimum dialog height
	 */
	public final int getMinimumDialogHeight() {
		return this.minimumDialogHeight;
	}

	/**
	 * @param minimumDialogWidth
	 *            the minimum dialog width
	 */
	public final void setMinimumDialogWidth(int minimumDialogWidth) {
		this.minimumDialogWidth = minimumDialogWidth;
	}

	/**
	 * @param minimumDialogHeight
	 *            the minimum dialog height
	 */
	public final void setMinimumDialogHeight(int minimumDialogHeight) {
		this.minimumDialogHeight = minimumDialogHeight;
	}

}
