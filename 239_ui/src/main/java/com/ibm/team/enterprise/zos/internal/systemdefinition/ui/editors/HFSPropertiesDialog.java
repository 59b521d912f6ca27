/*
 * Edits the HFS path settings of an HFSDD model object in a title-area dialog: permission bits,
 * path options, normal and abnormal disposition, and text or binary file data. createDialogArea
 * builds the groups of controls, then initWidgetValues copies the model's current values into
 * them; it must run after every widget exists because it touches all of them. From then on each
 * listener writes its change straight into hfsDD and calls validate, which shows an error and
 * disables OK while the path permission is null. The permission checkboxes and the octal text
 * field share pathModeBI and are kept in step in both directions.
 */
package com.ibm.team.enterprise.zos.internal.systemdefinition.ui.editors;

import com.ibm.team.enterprise.systemdefinition.common.helper.HFSPathModeHelper;
import com.ibm.team.enterprise.systemdefinition.common.internal.model.HFSDD;
import com.ibm.team.enterprise.systemdefinition.common.model.HFSFileType;
import com.ibm.team.enterprise.systemdefinition.common.model.HFSPathDisp;
import com.ibm.team.enterprise.systemdefinition.common.model.HFSPathOpts;
import com.ibm.team.enterprise.systemdefinition.common.model.IHFSDD;
import com.ibm.team.enterprise.systemdefinition.common.model.IStringHelper;
import com.ibm.team.enterprise.systemdefinition.common.model.ModelFactory;
import com.ibm.team.enterprise.zos.internal.systemdefinition.ui.nls.Messages;

import java.math.BigInteger;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

public class HFSPropertiesDialog extends TitleAreaDialog {

    //Controls
    private Text modPermText;
    private Label pathmodText;
    /**
     * One checkbox per permission bit, indexed by bit position; the octal text listener walks
     * indices 0 through 11, and an index above 11 would not fit this array.
     */
    private Button[] permissionsButtons = new Button[12];
    /**
     * One checkbox per HFSPathOpts literal, indexed the same way HFSPathOpts.get is called in
     * createDialogArea.
     */
    private Button[] optionsButtons = new Button[HFSPathOpts.VALUES.size()];

    private Button normalKeepButton;
    private Button normalDeleteButton;
    private Button abnormalKeepButton;
    private Button abnormalDeleteButton;

    private Button textFileButton;
    private Button binaryFileButton;

    /**
     * Last text read from the octal field, kept so validate can quote it in the invalid-permission
     * message.
     */
    private String fmodPerm;
    /**
     * Numeric form of the permission checkboxes; it starts at zero and is replaced whenever the
     * octal field parses, so toggling a box after init keeps the bits loaded from the model.
     */
    private BigInteger pathModeBI = new BigInteger("0");

    /**
     * The model being edited; listeners change it in place as the user clicks, not when OK is
     * pressed.
     */
    private HFSDD hfsDD;

    /**
     * Only keeps the model reference; the widgets are built later, when the dialog creates its
     * contents and calls createDialogArea.
     */
    protected HFSPropertiesDialog(Shell parentShell, HFSDD hfsDD){
        super(parentShell);
        this.hfsDD = hfsDD;
        setShellStyle(getShellStyle());
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite fComposite = (Composite) super.createDialogArea(parent);
        Composite dialogComposite = new Composite(fComposite, SWT.NONE);
        // Two columns: permissions, disposition and file data stack on the left while the options
        // group, spanning three rows, fills the right.
        dialogComposite.setLayout(new GridLayout(2, false));
        GridDataFactory.fillDefaults().grab(true, true).applyTo(dialogComposite);
        setTitle(Messages.HFSPropertiesDialog_TITLE);
        // The info message names the path, or uses an empty string when the model has no path yet.
        setMessage(NLS.bind(Messages.HFSPropertiesDialog_INFO, hfsDD.getPath()==null?"":hfsDD.getPath())); //$NON-NLS-1$       

        // Permissions
        Group permissionspGroup = new Group(dialogComposite, SWT.NONE);
        permissionspGroup.setText(Messages.HFSPropertiesDialog_PERMISSIONS_LABEL);
        // Four columns: a row label followed by read, write and execute checkboxes, so each of the
        // user, group and others rows fills one grid row under the header labels.
        permissionspGroup.setLayout(new GridLayout(4, false));
        permissionspGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
        permissionspGroup.setToolTipText(Messages.HFSPropertiesDialog_PERMISSIONS_TOOLTIP);

        Label empty2 = new Label(permissionspGroup, SWT.NONE);
        empty2.setText(Messages.HFSPropertiesDialog_TYPE_LABEL);
        empty2.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, true, false));

        Label readLabel = new Label(permissionspGroup, SWT.NONE);
        readLabel.setText(Messages.HFSPropertiesDialog_READ_LABEL);
        readLabel.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, true, true));

        Label writeLabel = new Label(permissionspGroup, SWT.NONE);
        writeLabel.setText(Messages.HFSPropertiesDialog_WRITE_LABEL);
        writeLabel.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, true, false));

        Label execLabel = new Label(permissionspGroup, SWT.NONE);
        execLabel.setText(Messages.HFSPropertiesDialog_EXECUTE_LABEL);
        execLabel.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, true, false));

        // User
        Label userLabel = new Label(permissionspGroup, SWT.NONE);
        userLabel.setText(Messages.HFSPropertiesDialog_USER_LABEL);
        userLabel.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, true, false));

        // Each button is stored at the index getBitValue returns, and that same index is given to
        // its listener, so a button and the bit it toggles always match.
        int bitPos = HFSPathModeHelper.getBitValue(0);
        permissionsButtons[bitPos] = createPermissionsButton(permissionspGroup, bitPos);
        bitPos = HFSPathModeHelper.getBitValue(1);
        permissionsButtons[bitPos] = createPermissionsButton(permissionspGroup, bitPos);
        bitPos = HFSPathModeHelper.getBitValue(2);
        permissionsButtons[bitPos] = createPermissionsButton(permissionspGroup, bitPos);

        // Group
        Label groupLabel = new Label(permissionspGroup, SWT.NONE);
        groupLabel.setText(Messages.HFSPropertiesDialog_GROUP_LABEL);
        groupLabel.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, true, false));

        bitPos = HFSPathModeHelper.getBitValue(4);
        permissionsButtons[bitPos] = createPermissionsButton(permissionspGroup, bitPos);
        bitPos = HFSPathModeHelper.getBitValue(5);
        permissionsButtons[bitPos] = createPermissionsButton(permissionspGroup, bitPos);
        bitPos = HFSPathModeHelper.getBitValue(6);
        permissionsButtons[bitPos] = createPermissionsButton(permissionspGroup, bitPos);


        // Others
        Label otherLabel = new Label(permissionspGroup, SWT.NONE);
        otherLabel.setText(Messages.HFSPropertiesDialog_OTHERS_LABEL);
        otherLabel.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, true, false));

        bitPos = HFSPathModeHelper.getBitValue(8);
        permissionsButtons[bitPos] = createPermissionsButton(permissionspGroup, bitPos);
        bitPos = HFSPathModeHelper.getBitValue(9);
        permissionsButtons[bitPos] = createPermissionsButton(permissionspGroup, bitPos);
        bitPos = HFSPathModeHelper.getBitValue(10);
        permissionsButtons[bitPos] = createPermissionsButton(permissionspGroup, bitPos);

        // Other bits
        bitPos = HFSPathModeHelper.getBitValue(12);
        permissionsButtons[bitPos] = createPermissionsButton(permissionspGroup, bitPos);
        permissionsButtons[bitPos].setText(Messages.HFSPropertiesDialog_SETUID_LABEL);

        bitPos = HFSPathModeHelper.getBitValue(13);
        permissionsButtons[bitPos] = createPermissionsButton(permissionspGroup, bitPos);
        permissionsButtons[bitPos].setText(Messages.HFSPropertiesDialog_SETGID_LABEL);

        bitPos = HFSPathModeHelper.getBitValue(14);
        permissionsButtons[bitPos] = createPermissionsButton(permissionspGroup, bitPos);
        permissionsButtons[bitPos].setText(Messages.HFSPropertiesDialog_STIKYBIT_LABEL);

        // Here starts a hand crafted table layout

        Label empty = new Label(permissionspGroup, SWT.NONE);
        empty.setText(""); //$NON-NLS-1$
        empty.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false));

        // Path Permissions
        Label modPermLabel = new Label(permissionspGroup, SWT.NONE);
        modPermLabel.setText(Messages.HFSPropertiesDialog_PATHPERM_LABEL);
        modPermLabel.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false));

        modPermText = new Text(permissionspGroup, SWT.BORDER);
        modPermText.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false));
        // Typing an octal value reparses it and re-syncs every checkbox. Example: "755" parses to
        // 493, binary 111101101, so bits 0, 2, 3, 5, 6, 7 and 8 are checked and the other bits
        // cleared.
        modPermText.addModifyListener(new ModifyListener(){

            @Override
            public void modifyText(ModifyEvent arg0) {
                fmodPerm = modPermText.getText();
                // An empty field leaves pathModeBI, the checkboxes and the model unchanged; only
                // validate runs.
                if(fmodPerm.length()>0){
                    try {
                        // Radix 8 means a digit 8 or 9, or any non-digit, throws
                        // NumberFormatException.
                        pathModeBI = new BigInteger(fmodPerm, 8);
                        for (int i = 0; i < 12; i++) {
                            boolean state = pathModeBI.testBit(i);
                            permissionsButtons[i].setSelection(state);
                        }
                        hfsDD.setPathPerm(fmodPerm);
                    } catch(NumberFormatException e){
                        // Clearing the model's value is what makes validate show the error and
                        // disable OK until the text parses again.
                        hfsDD.setPathPerm(null);
                    }
                }
                validate(false);
            }});

        // Options
        Group optionsGroup = new Group(dialogComposite, SWT.NONE);
        optionsGroup.setText(Messages.HFSPropertiesDialog_OPTIONS_LABEL);
        optionsGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 3));
        optionsGroup.setLayout(new GridLayout(1, false));
        optionsGroup.setToolTipText(Messages.HFSPropertiesDialog_OPTIONS_TOOLTIP);
        for (int i = 0; i < HFSPathOpts.VALUES.size(); i++) {
            optionsButtons[i] = createOptionsButton(optionsGroup, i);
            // Attaches the enum literal to the button as data; the options listener itself finds
            // the literal by index.
            optionsButtons[i].setData(HFSPathOpts.get(i));
        }

        // Disp
        Group dispGroup = new Group(dialogComposite, SWT.NONE);
        dispGroup.setText(Messages.HFSPropertiesDialog_DISP_LABEL);
        // Three columns: a row label, then the normal and abnormal checkboxes, so Keep and Delete
        // each form one row under the Normal and Abnormal headers.
        dispGroup.setLayout(new GridLayout(3, false));
        dispGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
        dispGroup.setToolTipText(Messages.HFSPropertiesDialog_DISP_TOOLTIP);

        // Columns

        Label empty1 = new Label(dispGroup, SWT.NONE);
        empty1.setLayoutData(new GridData(SWT.CENTER, SWT.FILL, true, false));

        Label normalLabel = new Label(dispGroup, SWT.NONE);
        normalLabel.setText(Messages.HFSPropertiesDialog_NORMAL_LABEL);
        normalLabel.setLayoutData(new GridData(SWT.CENTER, SWT.FILL, true, false));

        Label abnormalLabel = new Label(dispGroup, SWT.NONE);
        abnormalLabel.setText(Messages.HFSPropertiesDialog_ABNORMAL_LABEL);
        abnormalLabel.setLayoutData(new GridData(SWT.CENTER, SWT.FILL, true, false));

        // Keep

        Label labelKeep = new Label(dispGroup, SWT.NONE);
        labelKeep.setText(Messages.HFSPropertiesDialog_KEEP_LABEL);
        labelKeep.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, true, false));

        normalKeepButton = new Button(dispGroup, SWT.CHECK);
        normalKeepButton.setLayoutData(new GridData(SWT.CENTER, SWT.FILL, true, false));
        normalKeepButton.addSelectionListener(normalKeepButtonListener());

        abnormalKeepButton = new Button(dispGroup, SWT.CHECK);
        abnormalKeepButton.setLayoutData(new GridData(SWT.CENTER, SWT.FILL, true, false));
        abnormalKeepButton.addSelectionListener(abnormalKeepButtonListener());

        // Delete
        Label labelDelete = new Label(dispGroup, SWT.NONE);
        labelDelete.setText(Messages.HFSPropertiesDialog_DELETE_LABEL);
        labelDelete.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, true, false));

        normalDeleteButton = new Button(dispGroup, SWT.CHECK);
        normalDeleteButton.setLayoutData(new GridData(SWT.CENTER, SWT.FILL, true, false));
        normalDeleteButton.addSelectionListener(normalDeleteButtonListener());

        abnormalDeleteButton = new Button(dispGroup, SWT.CHECK);
        abnormalDeleteButton.setLayoutData(new GridData(SWT.CENTER, SWT.FILL, true, false));
        abnormalDeleteButton.addSelectionListener(abnormalDeleteButtonListener());


        Group typeGroup = new Group(dialogComposite, SWT.NONE);
        typeGroup.setText(Messages.HFSPropertiesDialog_FILEDATA_LABEL);
        typeGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
        typeGroup.setLayout(new GridLayout(2, false));

        // Both radio buttons get the same listener logic, which reads only textFileButton, so
        // whichever button raises the event the model gets type 0 when text is chosen and type 1
        // otherwise.
        textFileButton = createFileDataButton(typeGroup, Messages.HFSPropertiesDialog_TEXT_LABEL, SWT.RADIO);
        binaryFileButton = createFileDataButton(typeGroup, Messages.HFSPropertiesDialog_BINARY_LABEL, SWT.RADIO);
        typeGroup.setToolTipText(Messages.HFSPropertiesDialog_FILEDATA_TOOLTIP);
        empty1.setLayoutData(new GridData(SWT.CENTER, SWT.FILL, true, false));

        // Must follow widget creation; SWT's setSelection fires no selection event, so loading
        // values here does not write back into the model.
        initWidgetValues();
        applyDialogFont(fComposite);
        // Registers a workbench help context id on the parent composite.
        PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.ibm.team.build.ui.dialog_ddallocation"); //$NON-NLS-1$
        return fComposite;
    }

    /**
     * Returns a new listener on each call; createFileDataButton asks for one per radio button.
     */
    protected SelectionListener getFileDataListener(){
        SelectionAdapter l = new SelectionAdapter(){

            @Override
            public void widgetSelected(SelectionEvent e) {
                if(textFileButton.getSelection()){
                    hfsDD.setFileType(HFSFileType.get(0));
                } else {
                    hfsDD.setFileType(HFSFileType.get(1));
                }
                validate(false);
            }};
            return l;
    }

    /**
     * value is the bit position the button stands for. Example: with pathModeBI at 0, checking the
     * button for bit 8 sets it to 256, whose octal text "400" goes to both the field and the
     * model.
     */
    protected SelectionListener getPermissionsListener(final int value) {
        SelectionAdapter l = new SelectionAdapter() {

            public void widgetSelected(SelectionEvent e) {
                if (permissionsButtons[value].getSelection()) {
                    pathModeBI = pathModeBI.setBit(value);
                } else {
                    pathModeBI = pathModeBI.clearBit(value);
                }
                String octalValue = pathModeBI.toString(8);
                // Setting the text fires the field's modify listener, which reparses the same
                // value, so the checkboxes keep their states and fmodPerm is updated.
                modPermText.setText(octalValue);
                hfsDD.setPathPerm(octalValue);
                validate(false);
            }
        };
        return l;
    }

    /**
     * Rebuilds the whole option list on each click rather than adding or removing one entry, so
     * the model holds each selected literal once, in enum index order.
     */
    protected SelectionListener getOptionsListener(){
        SelectionAdapter l = new SelectionAdapter(){

            @Override
            public void widgetSelected(SelectionEvent e) {
                // clean the old values...
                hfsDD.unsetPathOpts();

                // and readd selected values
                for(int i=0; i<HFSPathOpts.VALUES.size(); i++){
                    if(optionsButtons[i].getSelection()){
                        IStringHelper ish = ModelFactory.eINSTANCE.createStringHelper();
                        ish.setValue(HFSPathOpts.get(i).getLiteral());
                        hfsDD.getPathOpts().add(ish);
                    }
                }
                validate(false);
            }
        };
        return l;
    }

    /**
     * The checkbox text is the option's literal, the same string the options listener stores in
     * the model.
     */
    private Button createOptionsButton(Group optionsGroup, int option) {
        HFSPathOpts pathOpts = HFSPathOpts.get(option);
        String label = pathOpts.getLiteral();

        Button res = new Button(optionsGroup, SWT.CHECK);
        res.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        if (label != null) {
            res.setText(label);
        }

        res.addSelectionListener(getOptionsListener());
        return res;
    }

    private Button createPermissionsButton(Group optionsGroup, int pos) {
        Button res = new Button(optionsGroup, SWT.CHECK);
        res.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, true, false));
        res.addSelectionListener(getPermissionsListener(pos));
        return res;
    }

    private Button createFileDataButton(Group optionsGroup, String label, int type) {
        Button res = new Button(optionsGroup, type);
        res.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        if (label != null) {
            res.setText(label);
        }
        res.addSelectionListener(getFileDataListener());
        return res;
    }

    /**
     * Assumes every button starts unchecked, since it only ever sets selections to true.
     */
    public void initWidgetValues(){
        // Init disp values
        switch(hfsDD.getPathDisp().getValue()){
        case 0:
            normalKeepButton.setSelection(true);
            break;
        case 1:
            normalDeleteButton.setSelection(true);
            break;
        case 2:
            normalKeepButton.setSelection(true);
            abnormalDeleteButton.setSelection(true);
            break;
        case 3:
            normalDeleteButton.setSelection(true);
            abnormalKeepButton.setSelection(true);
            break;
        case 4:
            abnormalKeepButton.setSelection(true);
            break;
        case 5:
            abnormalDeleteButton.setSelection(true);
            break;
        case 6:
            normalKeepButton.setSelection(true);
            abnormalKeepButton.setSelection(true);
            break;
        case 7:
            normalDeleteButton.setSelection(true);
            abnormalDeleteButton.setSelection(true);
            break;
        }

        // Init fileData values
        HFSFileType type = hfsDD.getFileType();
        if(type!=null){
            if(type.getValue() == 1){
                binaryFileButton.setSelection(true);
            }
            if(type.getValue() == 0){
                textFileButton.setSelection(true);
            }
        }

        // Init Options value
        for(IStringHelper s : ((IHFSDD)hfsDD).getPathOpts()){
            HFSPathOpts current = HFSPathOpts.getByName(s.getValue());
            optionsButtons[current.getValue()].setSelection(true);
        }

        // Init permission
        String perm = hfsDD.getPathPerm();
        // Checks the box for each bit position that HFSPathModeHelper reports for the stored
        // permission string.
        for(Integer i : HFSPathModeHelper.getBitPosList(perm)){
            permissionsButtons[i].setSelection(true);
        }

        // For a non-empty permission, setting the text fires the modify listener, which loads
        // pathModeBI and fmodPerm from it; without that, pathModeBI would stay zero and the first
        // checkbox click would drop every other stored bit.
        modPermText.setText((perm==null)?"":perm);
    }

    /**
     * The only rule checked is that the model holds a permission string; every listener calls this
     * with false after changing the model.
     */
    protected void validate(boolean suppressErrorMessage) {
        if (suppressErrorMessage) {
            setErrorMessage(null);
        }
        String errorMessage = null;
        if (hfsDD.getPathPerm()==null) {
            errorMessage = NLS.bind(Messages.HFSPropertiesDialog_INVALID_PERMISSION, fmodPerm);
        }

        if (errorMessage == null) {
            setErrorMessage(null);
            setMessage(NLS.bind(Messages.HFSPropertiesDialog_INFO, hfsDD.getPath()==null?"":hfsDD.getPath())); //$NON-NLS-1$
        } else {
            setErrorMessage(errorMessage);
        }

        // During createDialogArea the button bar does not exist yet, so getButton returns null
        // when validate runs from initWidgetValues.
        Button okButton = getButton(IDialogConstants.OK_ID);
        if (okButton != null) {
            okButton.setEnabled(errorMessage == null);
        }
    }

    /**
     * Reads the four disposition checkboxes back into an HFSPathDisp, the inverse of the switch in
     * initWidgetValues; returns null when none is checked.
     */
    private HFSPathDisp getPathDisp(){
        // Managing disp as it is a bit tricky....
        if(normalKeepButton.getSelection()){
            // Normal='keep'
            if(abnormalKeepButton.getSelection()){
                // Normal='keep' Abnormal='keep'
                return HFSPathDisp.get(6);
            } else if(abnormalDeleteButton.getSelection()){
                // Normal='keep' Abnormal='delete'
                return HFSPathDisp.get(2);
            } else {
                // Normal='KEEP' Abnormal='N/A'
                return HFSPathDisp.get(0);
            }
        } else if(normalDeleteButton.getSelection()){
            // Normal='delete'
            if(abnormalKeepButton.getSelection()){
                // Normal='delete' Abnormal='keep'
                return HFSPathDisp.get(3);
            } else if(abnormalDeleteButton.getSelection()){
                // Normal='delete' Abnormal='delete'
                return HFSPathDisp.get(7);
            } else {
                // Normal='DELETE' Abnormal='N/A'
                return HFSPathDisp.get(1);
            }

        } else {
            if(abnormalKeepButton.getSelection()){
                // Normal='N/A' Abnormal='keep'
                return HFSPathDisp.get(4);
            } else if(abnormalDeleteButton.getSelection()){
                // Normal='N/A' Abnormal='delete'
                return HFSPathDisp.get(5);
            }
        }

        return null;
    }

    /**
     * The four listeners below make Keep and Delete exclusive within a column: checking one clears
     * its partner, then the disposition is recomputed from all four boxes and stored. Example:
     * with normal Keep checked and abnormal unchecked, checking normal Delete clears Keep and
     * stores value 1.
     */
    protected SelectionListener normalKeepButtonListener(){
        SelectionAdapter l = new SelectionAdapter(){
            @Override
            public void widgetSelected(SelectionEvent e) {
                //Normal='keep' => Normal='delete' = false
                if(normalKeepButton.getSelection() && normalDeleteButton.getSelection()){
                    normalDeleteButton.setSelection(false);
                }
                // Again computes the value....
                HFSPathDisp hpd = getPathDisp();
                // Unchecking the last checked box makes getPathDisp return null, which is stored
                // as is.
                hfsDD.setPathDisp(hpd);
                validate(false);
            }
        };
        return l;
    }

    /**
     * Same pattern for the abnormal column: checking Keep clears abnormal Delete before
     * recomputing.
     */
    private SelectionListener abnormalKeepButtonListener(){
        SelectionAdapter l = new SelectionAdapter(){
            @Override
            public void widgetSelected(SelectionEvent e) {
                //Abnormal='keep' => Abnormal='delete' = false
                if(abnormalKeepButton.getSelection() && abnormalDeleteButton.getSelection()){
                    abnormalDeleteButton.setSelection(false);
                }
                // Again computes the value....
                HFSPathDisp hpd = getPathDisp();
                hfsDD.setPathDisp(hpd);
                validate(false);
            }
        };
        return l;
    }

    /**
     * Checking normal Delete clears normal Keep before recomputing.
     */
    private SelectionListener normalDeleteButtonListener(){
        SelectionAdapter l = new SelectionAdapter(){
            @Override
            public void widgetSelected(SelectionEvent e) {
                //Normal='delete' => Normal='keep' = false
                if(normalDeleteButton.getSelection() && normalKeepButton.getSelection()){
                    normalKeepButton.setSelection(false);
                }
                // Again computes the value....
                HFSPathDisp hpd = getPathDisp();
                hfsDD.setPathDisp(hpd);
                validate(false);
            }
        };
        return l;
    }

    /**
     * Checking abnormal Delete clears abnormal Keep before recomputing.
     */
    private SelectionListener abnormalDeleteButtonListener(){
        SelectionAdapter l = new SelectionAdapter(){
            @Override
            public void widgetSelected(SelectionEvent e) {
                //Abnormal='delete' => Abnormal='keep' = false
                if(abnormalDeleteButton.getSelection() && abnormalKeepButton.getSelection()){
                    abnormalKeepButton.setSelection(false);
                }
                // Again computes the value....
                HFSPathDisp hpd = getPathDisp();
                hfsDD.setPathDisp(hpd);
                validate(false);
            }
        };
        return l;
    }
}
