/*
 * Shows a resizable title-area dialog with a labelled single-selection table of the given list's
 * elements, and records the element the user picks. The default LabelProvider shows each element
 * by its toString. The constructor stores the texts and loads the banner image through a
 * LocalResourceManager. createDialogArea builds the table and preselects the first element, and
 * create then applies the title, message and shell text. okPressed copies the selection into the
 * result that getResult returns. A double-click confirms the dialog only while the Cancel button
 * is enabled.
 */
package com.ibm.team.process.internal.ide.ui.editors.contributor;

import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * 
 * Provides an Eclipse dialog that allows user to select one attribute to be
 * picked from a list.
 * 
 */
public class AttributeSelectionDialog extends TitleAreaDialog {
	
	private List fInput;

	private TableViewer fTableViewer;

	/**
	 * When false, the button bar holds only OK, and a double-click does not close the dialog.
	 */
	private boolean fAddCancelButton = true;

	/**
	 * Table size hints measured in average character widths and heights of the dialog font; they
	 * are converted to pixels in createDialogArea.
	 */
	private int widthInChars = 55;

	private int heightInChars = 15;

	/**
	 * Stays null until OK is pressed, and then holds the first selected element, or null if
	 * nothing was selected.
	 */
	private Object fResult;

	/**
	 * Creates and holds the banner image made in the constructor.
	 */
	private LocalResourceManager fResourceManager;

	private String fDefaultMessage;

	private final String fTitle;

	private final String fShellTitle;

	private String fTableLabel;

	public AttributeSelectionDialog(Shell parentShell, List input, String shellTitle, String title, String defaultMessage, String tableLabel) {
		super(parentShell);
		fShellTitle = shellTitle;
		fTitle = title;
		fTableLabel = tableLabel;
		// RESIZE is added to the default shell style so the user can enlarge the table.
		setShellStyle(getShellStyle() | SWT.RESIZE);
		fInput = input;
		fDefaultMessage = defaultMessage;
		fResourceManager = new LocalResourceManager(JFaceResources.getResources());
		Image image = fResourceManager.createImage(AbstractUIPlugin.imageDescriptorFromPlugin(
                    "com.ibm.team.process.rcp.ui", "icons/wizban/contributor_wizban.gif")); //$NON-NLS-1$ //$NON-NLS-2$
		setTitleImage(image);
	}

	protected void createButtonsForButtonBar(Composite parent) {
		if (!fAddCancelButton)
			createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		else
			super.createButtonsForButtonBar(parent);
	}

	protected Control createDialogArea(Composite container) {
		Composite dialogArea = (Composite) super.createDialogArea(container);
		Composite parent = new Composite(dialogArea, SWT.NONE);

		GridLayout layout = new GridLayout(1, true);
		layout.marginWidth = 10;
		layout.marginHeight = 5;
		parent.setLayout(layout);

		GridData gd = new GridData(GridData.FILL_BOTH);
		parent.setLayoutData(gd);
		
		Label tableLabel = new Label(parent, SWT.NONE);
		tableLabel.setText(fTableLabel);
		
		fTableViewer = new TableViewer(parent, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		fTableViewer.setContentProvider(new ArrayContentProvider());
		fTableViewer.setLabelProvider(new LabelProvider());
		fTableViewer.setInput(fInput);
		fTableViewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				if (fAddCancelButton)
					okPressed();
			}
		});

		// Preselects the first element so OK gives a result without any click. The input list must
		// not be empty, because get(0) on an empty list fails.
		fTableViewer.setSelection(new StructuredSelection(fInput.get(0)));

		gd = new GridData(GridData.FILL_BOTH);
		// With the defaults this asks for about 15 rows by 55 characters as the table's preferred
		// size.
		gd.heightHint = convertHeightInCharsToPixels(heightInChars);
		gd.widthHint = convertWidthInCharsToPixels(widthInChars);

		Table table = fTableViewer.getTable();
		table.setLayoutData(gd);

		// Applied to the whole container so the label and the table both use the dialog font.
		applyDialogFont(container);
		return parent;
	}

	public void create() {
		super.create();
		// Set only after super.create, because the title area widgets do not exist before it.
		setTitle(fTitle);
		setMessage(fDefaultMessage);
		getShell().setText(fShellTitle);
	}

	protected void okPressed() {
		// SWT.SINGLE allows at most one selected row, so the first element is the whole selection.
		IStructuredSelection selection = (IStructuredSelection) fTableViewer.getSelection();
		setResult(selection.getFirstElement());
		super.okPressed();
	}
	
	private void setResult(Object result) {
		fResult = result;
	}

	public Object getResult() {
		return fResult;
	}
	
}
