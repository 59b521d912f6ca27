package com.ibm.team.enterprise.systemdefinition.ui.dialogs;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Shell;

/**
 * A {@link TitleAreaDialog} whose dialog area is narrow since its dimensions
 * can be configured.
 * 
 */
public class NarrowTitleAreaDialog extends TitleAreaDialog {

	/**
	 * If the superclass computes a size exactly equal to these values in pixels, that size is
	 * dropped in favour of the minimum.
	 */
	private final static int originalDialogWidth = 350;
	private final static int originalDialogHeight = 0;

	private int minimumDialogWidth = originalDialogWidth;
	/**
	 * Default minimum height in dialog units, used by the single-argument constructor.
	 */
	private int minimumDialogHeight = 150;

	/**
	 * Default constructor that calls
	 * {@link TitleAreaDialog#TitleAreaDialog(Shell)}.
	 * 
	 * @param parentShell
	 *            is the parent shell hosting this dialog
	 */
	public NarrowTitleAreaDialog(final Shell parentShell) {
		super(parentShell);
	}

	/**
	 * Constructor that sets the minimum dialog height and width as well as
	 * calling {@link TitleAreaDialog#TitleAreaDialog(Shell)}.
	 * 
	 * @param parentShell
	 *            is the parent shell hosting this dialog
	 * @param minimumDialogWidth
	 *            is the minimum width in dialog units.
	 * @param minimumDialogHeight
	 *            is the minimum height in dialog units.
	 */
	public NarrowTitleAreaDialog(final Shell parentShell, final int minimumDialogWidth, final int minimumDialogHeight) {
		super(parentShell);
		this.minimumDialogWidth = minimumDialogWidth;
		this.minimumDialogHeight = minimumDialogHeight;
	}

	/*
	 * see org.eclipse.jface.dialogs.Dialog#getInitialSize()
	 */
	@Override
	protected Point getInitialSize() {
		final Point shellSize = super.getInitialSize();

		int width = shellSize.x;
		int height = shellSize.y;

		// Example: with a minimum of 320 DLUs and a computed width equal to 350 DLUs, width
		// becomes 0 and the dialog opens 320 DLUs wide. Any other computed width is kept if it is
		// larger than the minimum.
		if (convertHorizontalDLUsToPixels(originalDialogWidth) == width) {
			width = 0;
		}

		if (convertHorizontalDLUsToPixels(originalDialogHeight) == height) {
			height = 0;
		}

		// The result is never smaller than the minimum size converted to pixels.
		return new Point(Math.max(convertHorizontalDLUsToPixels(minimumDialogWidth), width),
				Math.max(convertVerticalDLUsToPixels(minimumDialogHeight), height));
	}

	/**
	 * Returns the minimum dialog width in dialog units.
	 * 
	 * @return The minimum dialog width in dialog units.
	 */
	public final int getMinimumDialogWidth() {
		return minimumDialogWidth;
	}

	/**
	 * Returns the minimum dialog height in dialog units.
	 * 
	 * @return The minimum dialog height in dialog units.
	 */
	public final int getMinimumDialogHeight() {
		return minimumDialogHeight;
	}

	/**
	 * Sets the minimum dialog width in dialog units.
	 * 
	 * @param minimumDialogWidth
	 *            is the minimum width in dialog units.
	 */
	public final void setMinimumDialogWidth(final int minimumDialogWidth) {
		// Only affects sizing computed afterwards. JFace reads the initial size when the shell is
		// created.
		this.minimumDialogWidth = minimumDialogWidth;
	}

	/**
	 * Sets the minimum dialog height in dialog units.
	 * 
	 * @param minimumDialogHeight
	 *            is the minimum height in dialog units.
	 */
	public final void setMinimumDialogHeight(final int minimumDialogHeight) {
		this.minimumDialogHeight = minimumDialogHeight;
	}
}
