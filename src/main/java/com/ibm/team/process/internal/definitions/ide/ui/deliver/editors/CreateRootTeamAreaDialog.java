/*
 * A resizable dialog that asks for the name of a root team area and, optionally, a development
 * line chosen from the proxies passed in. Each edit of the name runs the supplied validator, and
 * validation also runs once right after create. OK is enabled only while the validator returns
 * null, and its message is shown in a wrapping label below the combo. Results are copied out of
 * the widgets only when OK is pressed. Callers read them afterwards through getName and
 * getDevelopmentLine, and both stay null after Cancel.
 */
package com.ibm.team.process.internal.definitions.ide.ui.deliver.editors;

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
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class CreateRootTeamAreaDialog extends Dialog {
    private Text fName;
    private Combo fCombo;
    
    private final IDevelopmentLineProxy[] fLineProxies;
    private String fNameResult;
    private String fLineResult;
    private Composite fComposite;
    private Label fErrorLabel;
    /**
     * May be null, in which case validateInput does nothing and OK stays enabled whatever the name
     * is.
     */
    private final IInputValidator fValidator;
    
    protected CreateRootTeamAreaDialog(Shell parentShell, IDevelopmentLineProxy[] proxies, IInputValidator validator) {
        super(parentShell);
        setShellStyle(getShellStyle() | SWT.RESIZE);
        fLineProxies = proxies;
        fValidator = validator;
    }
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(Messages.CreateRootTeamAreaDialog_0); 
    }
    /**
     * @return the name of the root team area
     */
    public String getName() {
        return fNameResult;
    }
    /**
     * @return the id of the development line to create the root team area for
     */
    public String getDevelopmentLine() {
        return fLineResult;
    }
    protected Control createDialogArea(Composite parent) {
        fComposite= new Composite(parent, SWT.NONE);
        
        GridLayout layout= new GridLayout();
        layout.marginHeight= 0;
        layout.marginTop= 10;
        fComposite.setLayout(layout);
        fComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
        applyDialogFont(fComposite);

        Composite contentGroup= new Composite(fComposite, SWT.NONE);
        GridData gd= new GridData(GridData.FILL_HORIZONTAL);
        contentGroup.setLayoutData(gd);
        layout= new GridLayout();
        layout.marginWidth= 0;
        layout.marginHeight= 0;
        layout.marginBottom= 10;
        contentGroup.setLayout(layout);

        Label description= new Label(contentGroup, SWT.WRAP);
        description.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        description.setText(Messages.CreateRootTeamAreaDialog_1); 
        
        Label nameLabel= new Label(fComposite, SWT.WRAP);
        nameLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        nameLabel.setText(Messages.CreateRootTeamAreaDialog_2); 
        
        fName= new Text(fComposite, SWT.BORDER | SWT.SINGLE);
        gd= new GridData(GridData.FILL_HORIZONTAL);
        // Keeps the name field, and with it the dialog, at least 500 pixels wide.
        gd.minimumWidth= 500;
        fName.setLayoutData(gd);
        fName.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                validateInput();
            }});
        
        
        Label label= new Label(fComposite, SWT.WRAP);
        label.setText(Messages.CreateRootTeamAreaDialog_3); 
        label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        
        // Read-only, so the text is always one of the list entries. Entry 0 is the placeholder and
        // entry i is fLineProxies[i - 1].
        fCombo= new Combo(fComposite, SWT.DROP_DOWN | SWT.READ_ONLY);
        fCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        String none = Messages.CreateRootTeamAreaDialog_4; 
        fCombo.add(none);
        fCombo.setText(none);
        for (int i = 0; i < fLineProxies.length; i++) {
            fCombo.add(fLineProxies[i].getName());
        }
        
        Composite labels= new Composite(fComposite, SWT.NONE);
        labels.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        layout= new GridLayout();
        layout.marginWidth= 0;
        // Copies GridLayout's default marginHeight of 5 into marginTop before marginHeight is
        // zeroed, so only a top gap remains; swapping these two lines would make the gap 0.
        layout.marginTop= layout.marginHeight;
        layout.marginHeight= 0;
        labels.setLayout(layout);
        
        fErrorLabel= new Label(labels, SWT.WRAP);
        fErrorLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        fErrorLabel.setText(""); //$NON-NLS-1$
        
        return fComposite;
    }
    
    public void create() {
        super.create();
        // validateInput needs the OK button, which exists only once super.create has built the
        // button bar, so the first check runs here and may start the dialog with OK disabled.
        validateInput();
    }
    protected void validateInput() {
        if (fValidator != null) {
            String text = fName.getText();
            String errorText = fValidator.isValid(text);
            Button okButton= getButton(IDialogConstants.OK_ID);
            okButton.setEnabled(errorText == null);
            fErrorLabel.setText(errorText == null ? "" : errorText); //$NON-NLS-1$
            updateShellSize();
        }
    }
    /**
     * Re-lays out the content at its current width and grows the shell by the extra height, for
     * example from 200 to 230 pixels adds 30. It never shrinks, so clearing a long message leaves
     * the shell as tall as before.
     */
    private void updateShellSize() {
        Point beforeSize= fComposite.getSize();
        fComposite.layout();
        Point afterSize= fComposite.computeSize(beforeSize.x, SWT.DEFAULT, true);
        int yDiff= afterSize.y - beforeSize.y;
        if (yDiff > 0) {
            Point shellSize= getShell().getSize();
            getShell().setSize(new Point(shellSize.x, shellSize.y + yDiff));
        }
    }
    protected void buttonPressed(int buttonId) {
        if (buttonId == IDialogConstants.OK_ID) {
            int index = fCombo.getSelectionIndex();
            // Index 0 (the placeholder) or -1 leaves fLineResult null. With proxies A and B,
            // choosing B gives index 2 and takes fLineProxies[1].getId().
            if (index > 0 && index <= fLineProxies.length) {
                fLineResult = fLineProxies[index - 1].getId();
            }
            fNameResult = fName.getText();
        }
        // The values are read before this call, since the superclass handling of OK closes the
        // dialog and its widgets are disposed.
        super.buttonPressed(buttonId);
    }
}
