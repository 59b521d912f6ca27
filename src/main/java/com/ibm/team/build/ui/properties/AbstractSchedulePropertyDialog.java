package com.ibm.team.build.ui.properties;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * The dialog a schedule property editor opens to let the user choose the value of a property of a
 * build schedule entry. The dialog gives the frame: its title, its help and a three-column area; a
 * subclass fills the area with its controls and gives the chosen value.
 */
public abstract class AbstractSchedulePropertyDialog extends Dialog {

	/**
	 * The number of columns of the area a subclass fills.
	 */
	private static final int COLUMNS = 3;

	/**
	 * @param parentShell
	 *            the shell to parent the dialog
	 */
	protected AbstractSchedulePropertyDialog(Shell parentShell) {
		super(parentShell);
	}

	/**
	 * Fills the dialog area, a composite with a grid of three columns.
	 */
	protected abstract void createScheduleDialogArea(Composite parent);

	/**
	 * @return the id of the help context of the dialog, or <code>null</code> or an empty string if
	 *         the dialog has none
	 */
	protected abstract String getScheduleDialogHelpId();

	/**
	 * @return the title of the dialog
	 */
	protected abstract String getSchedulePropertyEditorTitle();

	/**
	 * @return the value chosen in the dialog
	 */
	public abstract String getSchedulePropertyValue();

	/**
	 * @return the width the dialog area asks for, or {@link SWT#DEFAULT} to take the width its
	 *         controls need
	 */
	protected int getDialogWidthHint() {
		return SWT.DEFAULT;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(getSchedulePropertyEditorTitle());
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		Composite composite = new Composite(area, SWT.NONE);
		GridLayoutFactory.swtDefaults().numColumns(COLUMNS).applyTo(composite);
		GridDataFactory.fillDefaults().grab(true, true).hint(getDialogWidthHint(), SWT.DEFAULT).applyTo(composite);

		createScheduleDialogArea(composite);

		String helpId = getScheduleDialogHelpId();
		if (helpId != null && helpId.length() > 0) {
			PlatformUI.getWorkbench().getHelpSystem().setHelp(composite, helpId);
		}
		return area;
	}
}
