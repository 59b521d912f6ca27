/*
 * A resizable dialog that asks for a name, checked on every edit by an optional validator, and an
 * optional development line chosen from the proxies passed in. The combo shows a none entry first
 * and then the proxies in array order. Results are copied out only when OK is pressed, and are
 * read later through getName and getDevelopmentLine.
 */
package com.ibm.team.enterprise.process.internal.definitions.ide.ui.deliver.editors;

import com.ibm.team.process.internal.ide.ui.editors.form.IDevelopmentLineProxy;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class CreateRootTeamAreaDialog extends Dialog {
	private Text fName;
	private Combo fCombo;
	/**
	 * Order matters: combo entry i+1 shows fLineProxies[i].
	 */
	private final IDevelopmentLineProxy[] fLineProxies;
	/**
	 * Both results stay null if the dialog is cancelled, and the line result also stays null when
	 * none is chosen.
	 */
	private String fNameResult;
	private String fLineResult;
	private Composite fComposite;
	private Label fErrorLabel;
	/**
	 * May be null, in which case no validation runs and OK keeps its default state.
	 */
	private final IInputValidator fValidator;

	protected CreateRootTeamAreaDialog(Shell parentShell, IDevelopmentLineProxy[] lineProxies, IInputValidator validator) {
		super(parentShell);
		this.setShellStyle(getShellStyle() | SWT.RESIZE);
		fLineProxies = lineProxies;
		fValidator = validator;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.CreateRootTeamAreaDialog_0);
	}

	public String getName() {
		return fNameResult;
	}

	public String getDevelopmentLine() {
		return fLineResult;
	}

	protected Control createDialogArea(Composite parent) {
		fComposite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginTop = 10;
		fComposite.setLayout(layout);
		fComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// Apply the dialog font
		applyDialogFont(fComposite);

		Composite descriptionComposite = new Composite(fComposite, SWT.NONE);
		descriptionComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.marginBottom = 10;
		descriptionComposite.setLayout(layout);
		Label description = new Label(descriptionComposite, SWT.WRAP);
		description.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		description.setText(Messages.CreateRootTeamAreaDialog_1);

		Label nameLabel = new Label(fComposite, SWT.WRAP);
		nameLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		nameLabel.setText(Messages.CreateRootTeamAreaDialog_2);

		fName = new Text(fComposite, SWT.SINGLE | SWT.BORDER);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		// Gives the single-line field a minimum width of 500 pixels so the dialog does not open
		// too narrow.
		gridData.minimumWidth = 500;
		fName.setLayoutData(gridData);
		fName.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				validateInput();
			}
		});

		Label label = new Label(fComposite, SWT.WRAP);
		label.setText(Messages.CreateRootTeamAreaDialog_3);
		label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		fCombo = new Combo(fComposite, SWT.DROP_DOWN | SWT.READ_ONLY);
		fCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// The none entry sits at index 0 and is the initial selection.
		String none = Messages.CreateRootTeamAreaDialog_4;
		fCombo.add(none);
		fCombo.setText(none);
		for (int i = 0; i < fLineProxies.length; i++) {
			fCombo.add(fLineProxies[i].getName());
		}
		Composite labelComposite = new Composite(fComposite, SWT.NONE);
		labelComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		layout = new GridLayout();
		layout.marginWidth = 0;
		// Copies the default margin height into the top margin before zeroing it, so the error
		// label has a gap above it but none below.
		layout.marginTop = layout.marginHeight;
		layout.marginHeight = 0;
		labelComposite.setLayout(layout);
		fErrorLabel = new Label(labelComposite, SWT.WRAP);
		fErrorLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		fErrorLabel.setText(""); //$NON-NLS-1$

		return fComposite;
	}

	public void create() {
		// The button bar exists only after super.create, and getButton needs it. Validating here
		// lets an unacceptable initial empty name disable OK at once.
		super.create();
		validateInput();
	}

	protected void validateInput() {
		if (fValidator != null) {
			String text = fName.getText();
			// A null result means the text is valid.
			String errorText = fValidator.isValid(text);
			getButton(IDialogConstants.OK_ID).setEnabled(errorText == null);
			fErrorLabel.setText(errorText == null ? "" : errorText); //$NON-NLS-1$
			updateShellSize();
		}
	}

	/**
	 * Grows the shell by the extra height the composite needs, for example when a longer error
	 * message wraps. It never shrinks the shell. If the composite is 200 high and needs 230, the
	 * shell grows by 30.
	 */
	private void updateShellSize() {
		Point beforeSize = fComposite.getSize();
		fComposite.layout();
		Point afterSize = fComposite.computeSize(beforeSize.x, SWT.DEFAULT, true);
		int yDiff = afterSize.y - beforeSize.y;
		if (yDiff > 0) {
			Point shellSize = getShell().getSize();
			getShell().setSize(new Point(shellSize.x, shellSize.y + yDiff));
		}
	}

	protected void buttonPressed(int buttonId) {
		if (buttonId == IDialogConstants.OK_ID) {
			int index = fCombo.getSelectionIndex();
			// Index 0 is the none entry and -1 means no selection, so both leave the line result
			// null. Index 2 maps to fLineProxies[1].
			if (index > 0 && index <= fLineProxies.length) {
				fLineResult = fLineProxies[index - 1].getId();
			}
			// The name is stored exactly as typed, without trimming.
			fNameResult = fName.getText();
		}
		super.buttonPressed(buttonId);
	}
}
