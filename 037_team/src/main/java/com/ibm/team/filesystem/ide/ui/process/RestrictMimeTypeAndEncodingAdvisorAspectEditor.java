/*
 * Builds the editor page for an advisor configuration that can limit MIME types and encodings, as
 * two similar blocks of controls: an include checkbox, a pair of allow/restrict radio buttons, a
 * sorted table of strings and add, edit and remove buttons. Checkbox and radio changes are written
 * into the config at once and mark the editor dirty. Table changes touch only an ArrayList that
 * each viewer holds as its input; the populate methods fill it from the config and the add, edit
 * and remove helpers change it in place. saveState copies both lists back into the config before
 * delegating to the base class, and validateState switches off any include flag whose list is
 * empty. createControl must run before saveState or validateState, because both read the viewer
 * and checkbox fields it sets.
 */
package com.ibm.team.filesystem.ide.ui.process;

import com.ibm.team.filesystem.client.internal.operations.ChangePropertiesOperation;
import com.ibm.team.filesystem.common.internal.process.config.ComponentScopedAdvisorConfig;
import com.ibm.team.filesystem.common.internal.process.config.RestrictMimeTypeEncodingAdvisorConfig;
import com.ibm.team.filesystem.ide.ui.internal.util.DisplayHelper;
import com.ibm.team.foundation.common.util.IMemento;
import com.ibm.team.process.ide.ui.ProcessAspectEditor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Relies on the base class for getConfig, for saving, and for the controls created in
 * super.createControl; the two list blocks are added beneath those controls.
 */
public class RestrictMimeTypeAndEncodingAdvisorAspectEditor extends ComponentScopedAdvisorAspectEditor {

    /**
     * Its input is the ArrayList<String> set in createMimeTypeControl, the editable working copy
     * that saveState, validateState and the mime type helpers cast back to List<String>.
     */
    private TableViewer fMimeTypeTableViewer;
    /**
     * Besides user clicks, validateState also clears this checkbox and fires its listener by hand.
     */
    private Button fIncludeMimeTypeCheckBox;
    /**
     * Encoding counterparts of the two fields above, used the same way by createEncodingControl
     * and the encoding helpers.
     */
    private TableViewer fEncodingTableViewer;
    private Button fIncludeEncodingCheckBox;



    /**
     * Tells the base editor which config type to create, which is what lets the cast in
     * getMimeTypeEncodingConfig succeed.
     */
    @Override
    protected Class<? extends ComponentScopedAdvisorConfig> getConfigClass() {
        return RestrictMimeTypeEncodingAdvisorConfig.class;
    }


    /**
     * Every read and write of the include, allow and list settings goes through this cast, which
     * throws ClassCastException if getConfig returns any other type.
     */
    private RestrictMimeTypeEncodingAdvisorConfig getMimeTypeEncodingConfig() {
        return (RestrictMimeTypeEncodingAdvisorConfig) getConfig();
    }


    /**
     * List edits change only the viewer inputs, so they are pushed into the config here, before
     * the base class saves it; checkbox and radio changes already reached the config when they
     * happened.
     */
    @Override
    public boolean saveState(IMemento memento) {
        // update the config's mime types list
        List<String> mimeTypes = (List<String>) fMimeTypeTableViewer.getInput();
        getMimeTypeEncodingConfig().setMimeTypes(mimeTypes);

        // update the config's encodings list
        List<String> encodings = (List<String>) fEncodingTableViewer.getInput();
        getMimeTypeEncodingConfig().setEncodings(encodings);

        return super.saveState(memento);
    }


    /**
     * Never blocks a save, since it always returns true; it repairs instead. If mime types are
     * included but the table was emptied with Remove, a warning is shown and the include flag is
     * turned off, and the same is done for encodings.
     */
    @Override
    protected boolean validateState() {
        List<String> mimeTypeList = (List<String>) fMimeTypeTableViewer.getInput();
        List<String> encodingList = (List<String>) fEncodingTableViewer.getInput();

        // Reads the config flag rather than the checkbox; the two agree because the checkbox
        // listener writes the flag on every toggle.
        if (getMimeTypeEncodingConfig().isIncludeMimeTypes() && mimeTypeList.isEmpty()) {
            MessageDialog.openWarning(Display.getDefault().getActiveShell(), Messages.RestrictMimeTypeAndEncodingAdvisorAspectEditor_29, 
                    Messages.RestrictMimeTypeAndEncodingAdvisorAspectEditor_30);

            getMimeTypeEncodingConfig().setIncludeMimeTypes(false);
            fIncludeMimeTypeCheckBox.setSelection(false);
            // setSelection raises no SWT selection event, so one is sent by hand to run the
            // checkbox listener, which disables the block's controls, marks the editor dirty and
            // clears the table selection.
            fIncludeMimeTypeCheckBox.notifyListeners(SWT.Selection, new Event());
        }

        if (getMimeTypeEncodingConfig().isIncludeEncodings() && encodingList.isEmpty()) {
            MessageDialog.openWarning(Display.getDefault().getActiveShell(), Messages.RestrictMimeTypeAndEncodingAdvisorAspectEditor_29, 
                    Messages.RestrictMimeTypeAndEncodingAdvisorAspectEditor_31);

            getMimeTypeEncodingConfig().setIncludeEncodings(false);
            fIncludeEncodingCheckBox.setSelection(false);
            fIncludeEncodingCheckBox.notifyListeners(SWT.Selection, new Event());
        }

        return true;
    }

    /**
     * Base controls come first, then the mime type block and the encoding block are appended to
     * the same parent in that order, each getting this editor as the target of setDirty.
     */
    @Override
    public void createControl(Composite parent, FormToolkit toolkit) {
        super.createControl(parent, toolkit);

        // create the table view for mime type selection
        createMimeTypeControl(parent, toolkit, this);
        // create the table view for encoding selection
        createEncodingControl(parent, toolkit, this);
    }



    /**
     * Builds the block from the top: checkbox, indented radio pair, then a two-column row holding
     * the table and a column of buttons. The checkbox and radios take their values from the config
     * only after their listeners exist, but programmatic setSelection fires no selection event, so
     * this initialisation never marks the editor dirty. The list is loaded last.
     */
    public void createMimeTypeControl(Composite parent, FormToolkit toolkit, final ProcessAspectEditor editor) {
        Composite mimeTypeBlockComposite = toolkit.createComposite(parent);
        GridDataFactory.fillDefaults().grab(true, true).span(2, 1).applyTo(mimeTypeBlockComposite);
        GridLayoutFactory.fillDefaults().spacing(5, 3).numColumns(1).applyTo(mimeTypeBlockComposite);

        fIncludeMimeTypeCheckBox = toolkit.createButton(mimeTypeBlockComposite, 
                Messages.RestrictMimeTypeAndEncodingAdvisorAspectEditor_7, SWT.CHECK);
        GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.TOP).grab(true, false).applyTo(fIncludeMimeTypeCheckBox);

        Composite mimeComposite = toolkit.createComposite(mimeTypeBlockComposite);
        GridDataFactory.fillDefaults().grab(true, true).span(2, 1).indent(20, 0).applyTo(mimeComposite);
        GridLayoutFactory.fillDefaults().spacing(5, 3).numColumns(1).applyTo(mimeComposite);

        final Button allowMimeTypeRadioButton = toolkit.createButton(mimeComposite, 
                Messages.RestrictMimeTypeAndEncodingAdvisorAspectEditor_8, SWT.RADIO);
        GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.TOP).grab(true, false).applyTo(allowMimeTypeRadioButton);
        // SWT fires a selection event on the radio that becomes selected and on the one that loses
        // selection; each listener derives the flag from its own state, so either event leaves
        // allowMimeTypes true exactly when Allow is the selected radio.
        allowMimeTypeRadioButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                editor.setDirty();
                getMimeTypeEncodingConfig().setAllowMimeTypes(allowMimeTypeRadioButton.getSelection());
            }
        });

        final Button restrictMimeTypeRadioButton = toolkit.createButton(mimeComposite, 
                Messages.RestrictMimeTypeAndEncodingAdvisorAspectEditor_9, SWT.RADIO);
        GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.TOP).grab(true, false).applyTo(restrictMimeTypeRadioButton);
        restrictMimeTypeRadioButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                editor.setDirty();
                getMimeTypeEncodingConfig().setAllowMimeTypes(!restrictMimeTypeRadioButton.getSelection());
            }
        });

        // ensure at least one of the radios starts selected
        if (!allowMimeTypeRadioButton.getSelection() && !restrictMimeTypeRadioButton.getSelection()) {
            allowMimeTypeRadioButton.setSelection(true);
        }

        Composite mimeTypeComposite = toolkit.createComposite(mimeComposite);
        GridLayoutFactory.fillDefaults().spacing(5, 3).numColumns(2).applyTo(mimeTypeComposite);
        GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.TOP).indent(15, 0).grab(true, true).applyTo(mimeTypeComposite);

        fMimeTypeTableViewer = new TableViewer(mimeTypeComposite, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
        toolkit.adapt(fMimeTypeTableViewer.getTable(), true, true);
        fMimeTypeTableViewer.setContentProvider(new ArrayContentProvider());
        // This list object stays the input for the viewer's whole life; the populate method and
        // helpers change its contents instead of replacing it.
        fMimeTypeTableViewer.setInput(new ArrayList<String>()); // set empty first
        // A plain ViewerComparator sorts rows by label text, so the display order differs from the
        // list order, where edits are appended at the end.
        fMimeTypeTableViewer.setComparator(new ViewerComparator());

        // Height hint for two rows: with an item height of 18 pixels the client height is 36, and
        // computeTrim adds border and scrollbar trim to give the outer height. The width of 500
        // feeds only that trim calculation; the width hint applied is 300.
        int height = fMimeTypeTableViewer.getTable().getItemHeight() * 2;
        height = fMimeTypeTableViewer.getTable().computeTrim(0, 0, 500, height).height;
        GridDataFactory.fillDefaults().grab(true, true).hint(300, height).applyTo(fMimeTypeTableViewer.getTable());

        Composite mimeTypeButtonComposite = toolkit.createComposite(mimeTypeComposite);
        GridDataFactory.fillDefaults().align(SWT.RIGHT, SWT.TOP).grab(false, true).applyTo(mimeTypeButtonComposite);
        GridLayoutFactory.fillDefaults().spacing(5, 3).numColumns(1).applyTo(mimeTypeButtonComposite);

        final Button addMimeTypeButton = toolkit.createButton(mimeTypeButtonComposite,  
                Messages.RestrictMimeTypeAndEncodingAdvisorAspectEditor_10, SWT.FLAT);
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.TOP).grab(false, false).applyTo(addMimeTypeButton);
        // The add, edit and remove helpers return true only when they changed the working list, so
        // a cancelled dialog or a rejected duplicate neither marks the editor dirty nor refreshes
        // the table.
        addMimeTypeButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                if (addMimeType()) {
                    editor.setDirty();
                    fMimeTypeTableViewer.refresh();
                }
            }
        });

        final Button editMimeTypeButton = toolkit.createButton(mimeTypeButtonComposite, 
                Messages.RestrictMimeTypeAndEncodingAdvisorAspectEditor_11, SWT.FLAT);
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.TOP).grab(false, false).applyTo(editMimeTypeButton);
        editMimeTypeButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                if (editMimeType()) {
                    editor.setDirty();
                    fMimeTypeTableViewer.refresh();
                }
            }
        });

        final Button removeMimeTypeButton = toolkit.createButton(mimeTypeButtonComposite, 
                Messages.RestrictMimeTypeAndEncodingAdvisorAspectEditor_12, SWT.FLAT);
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.TOP).grab(false, false).applyTo(removeMimeTypeButton);
        removeMimeTypeButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                if (removeMimeType()) {
                    editor.setDirty();
                    fMimeTypeTableViewer.refresh();
                }
            }
        });

        // Nothing is selected at first, so both start disabled. The listener then enables Remove
        // for one or more selected rows and Edit only for exactly one; with two rows selected,
        // Remove is on and Edit is off.
        removeMimeTypeButton.setEnabled(false);
        editMimeTypeButton.setEnabled(false);
        fMimeTypeTableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
            @Override
            public void selectionChanged(SelectionChangedEvent event) {
                IStructuredSelection selection = (IStructuredSelection) fMimeTypeTableViewer.getSelection();
                removeMimeTypeButton.setEnabled(selection != null && !selection.isEmpty());
                editMimeTypeButton.setEnabled(selection != null && selection.size() == 1);
            }
        });

        // Every control the include checkbox gates; the checkbox itself is left out so it can
        // always be toggled.
        final Control[] controls = new Control[] { fMimeTypeTableViewer.getTable(), allowMimeTypeRadioButton, restrictMimeTypeRadioButton, addMimeTypeButton, editMimeTypeButton, removeMimeTypeButton };
        // The runnable reads the checkbox when it runs rather than capturing its state now, and
        // does nothing if the checkbox was disposed first. Enabling the whole array also turns
        // Edit and Remove on, so they are switched off again to match the empty initial selection.
        DisplayHelper.asyncExec(fIncludeMimeTypeCheckBox, new Runnable() {
            @Override
            public void run() {
                if (!fIncludeMimeTypeCheckBox.isDisposed()) {
                    setEnablementFor(controls, fIncludeMimeTypeCheckBox.getSelection());
                    if (getMimeTypeEncodingConfig().isIncludeMimeTypes()) {
                        // nothing is selected initially, so disable edit and
                        // remove buttons
                        editMimeTypeButton.setEnabled(false);
                        removeMimeTypeButton.setEnabled(false);
                    }
                }
            }
        });

        // initialize the selection of the checkbox
        fIncludeMimeTypeCheckBox.setSelection(getMimeTypeEncodingConfig().isIncludeMimeTypes());

        // initialize the value of the radio buttons
        if (getMimeTypeEncodingConfig().isIncludeMimeTypes()) {
            allowMimeTypeRadioButton.setSelection(getMimeTypeEncodingConfig().isAllowMimeTypes());
            restrictMimeTypeRadioButton.setSelection(!getMimeTypeEncodingConfig().isAllowMimeTypes());
        }

        // add listener to the checkbox for when its status changes
        fIncludeMimeTypeCheckBox.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                setEnablementFor(controls, fIncludeMimeTypeCheckBox.getSelection());
                editor.setDirty();

                // setEnablementFor just turned Edit and Remove on regardless of selection, so they
                // are turned back off when no row is selected.
                if (fIncludeMimeTypeCheckBox.getSelection()) {
                    getMimeTypeEncodingConfig().setIncludeMimeTypes(true);
                    // disable edit and remove buttons if there are no
                    // selections
                    if (fMimeTypeTableViewer.getSelection().isEmpty()) {
                        editMimeTypeButton.setEnabled(false);
                        removeMimeTypeButton.setEnabled(false);
                    }
                } else {
                    // Clearing the selection through the Table widget raises no viewer
                    // selection-changed event; Edit and Remove are already disabled by
                    // setEnablementFor above.
                    getMimeTypeEncodingConfig().setIncludeMimeTypes(false);
                    // clear the selection
                    fMimeTypeTableViewer.getTable().setSelection(-1);
                }
            }
        });



        // Fills the working list from the config and refreshes now; populateMimeTypes also queues
        // a second refresh.
        populateMimeTypes(editor);
        fMimeTypeTableViewer.refresh();
    }


    /**
     * Clears and then refills the viewer's own input list, so calling it again replaces the rows
     * instead of appending duplicates.
     */
    private void populateMimeTypes(final ProcessAspectEditor editor) {
        List<String> mimeTypes = (List<String>) fMimeTypeTableViewer.getInput();

        mimeTypes.clear();
        mimeTypes.addAll(getMimeTypeEncodingConfig().getMimeTypes());

        // refresh the table asynchronously once the UI is ready
        DisplayHelper.asyncExec(fMimeTypeTableViewer.getTable(), new Runnable() {
            @Override
            public void run() {
                // The queued refresh may run after the editor is closed, so a disposed table is
                // skipped.
                if (!fMimeTypeTableViewer.getTable().isDisposed()) {
                    fMimeTypeTableViewer.refresh();
                }
            }
        });
    }


    /**
     * The validator keeps OK disabled for blank text, bad syntax or a case-insensitive duplicate.
     * After OK the value is trimmed and checked against the list again; on a match the method
     * returns false and adds nothing.
     */
    private boolean addMimeType() {
        InputDialog addMimeTypeDialog = 
                new InputDialog(fMimeTypeTableViewer.getControl().getShell(), 
                        Messages.RestrictMimeTypeAndEncodingAdvisorAspectEditor_19, 
                        Messages.RestrictMimeTypeAndEncodingAdvisorAspectEditor_20, "", new MimeTypeSyntaxValidator() ); //$NON-NLS-1$

        if (addMimeTypeDialog.open() != Window.OK) {
            return false;
        }

        // Stored values are trimmed, so spaces typed around a MIME type never reach the list.
        String newMimeType = addMimeTypeDialog.getValue().trim();

        List<String> mimeTypes = (List<String>) fMimeTypeTableViewer.getInput();

        for (String mimeType : mimeTypes) {
            if (newMimeType.equalsIgnoreCase(mimeType)) {
                return false;
            }
        }
        mimeTypes.add(newMimeType);
        return true;

    }


    /**
     * Edits the first selected row, though the button allows only a single selection. The
     * validator is given the original value, so entering it again, in any case, is not reported as
     * a duplicate.
     */
    private boolean editMimeType() {
        IStructuredSelection selection = (IStructuredSelection) fMimeTypeTableViewer.getSelection();
        if (selection == null || selection.isEmpty()) {
            return false;
        }

        String mimeTypeToEdit = (String) selection.getFirstElement();

        InputDialog editMimeTypeDialog = 
                new InputDialog(fMimeTypeTableViewer.getControl().getShell(), 
                        Messages.RestrictMimeTypeAndEncodingAdvisorAspectEditor_21, 
                        Messages.RestrictMimeTypeAndEncodingAdvisorAspectEditor_22, 
                        mimeTypeToEdit, new MimeTypeSyntaxValidator(mimeTypeToEdit) ); 

        if (editMimeTypeDialog.open() != Window.OK) {
            return false;
        }

        String editedMimeType = editMimeTypeDialog.getValue().trim();
        List<String> mimeTypes = (List<String>) fMimeTypeTableViewer.getInput();

        // make the edit removing any other mime types which match either the
        // original or edited mime type
        for (Iterator<String> mimeTypesIterator = mimeTypes.iterator(); mimeTypesIterator.hasNext();) {
            String existingMimeType = mimeTypesIterator.next();
            if (existingMimeType.equalsIgnoreCase(mimeTypeToEdit)) {
                mimeTypesIterator.remove();
            } else {
                if (existingMimeType.equalsIgnoreCase(editedMimeType)) {
                    mimeTypesIterator.remove();
                }
            }
        }
        mimeTypes.add(editedMimeType);
        return true;
    }


    /**
     * Removes every selected value from the working list. List.removeAll returns true only if at
     * least one element was removed, so an empty selection reports no change and the caller skips
     * setDirty.
     */
    private boolean removeMimeType() {
        List<String> mimeTypes = (List<String>) fMimeTypeTableViewer.getInput();
        IStructuredSelection selection = (IStructuredSelection) fMimeTypeTableViewer.getSelection();
        if (selection instanceof IStructuredSelection) {
            IStructuredSelection ss = (IStructuredSelection) selection;
            return mimeTypes.removeAll(ss.toList());
        }
        return false;
    }


    /**
     * Non-static inner class: each call reads fMimeTypeTableViewer from the enclosing editor, so
     * duplicates are checked against the list as it is while the user types.
     */
    public class MimeTypeSyntaxValidator implements IInputValidator {

        /**
         * A value allowed to match an existing row. It stays null for the add dialog, where
         * equalsIgnoreCase(null) is false, so every match is rejected.
         */
        private String fMimeTypeBeingEdited;


        public MimeTypeSyntaxValidator() {

        }


        public MimeTypeSyntaxValidator(String typeAllowedToExist) {
            fMimeTypeBeingEdited = typeAllowedToExist;
        }


        /**
         * Follows the InputDialog contract: null accepts the text, any other string is shown as
         * the error and keeps OK disabled. The empty string returned for blank input blocks OK
         * with no message text.
         */
        @Override
        public String isValid(String newMimeType) {
            // check for empty value
            if (newMimeType == null || newMimeType.trim().isEmpty()) {
                return ""; //$NON-NLS-1$
            }

            // check mime type syntax
            if (!ChangePropertiesOperation.validMimeType(newMimeType)) {
                return Messages.RestrictMimeTypeAndEncodingAdvisorAspectEditor_27; 
            }


            // check for duplicate mime type
            Object mimeTypeInput = fMimeTypeTableViewer.getInput();

            // When the input is not a List, no duplicate check is possible and the text is
            // accepted.
            if (!(mimeTypeInput instanceof List<?>)) {
                return null;
            }

            List<?> mimeTypes = (List<?>) mimeTypeInput;

            for (Object o : mimeTypes) {
                if (!(o instanceof String)) {
                    continue;
                }

                String existingMimeType = (String) o;

                // While 'text/html' is being edited, typing 'TEXT/HTML' matches that row but
                // equals the edited value, so it is skipped; typing 'text/plain' when that row
                // exists returns the duplicate message.
                if (existingMimeType.equalsIgnoreCase(newMimeType.trim())) {
                    // allow the mime type being edited to equal itself here
                    if (newMimeType.trim().equalsIgnoreCase(fMimeTypeBeingEdited)) {
                        continue;
                    }

                    return Messages.RestrictMimeTypeAndEncodingAdvisorAspectEditor_MimeTypeAlreadyExistsMessage; 
                }
            }

            return null;
        }
    }



    /**
     * Same layout and wiring as the mime type block, with two differences: a vertical margin of 30
     * separates it from the block above, and the dialogs check only for blank input and
     * duplicates, with no syntax check.
     */
    public void createEncodingControl(Composite parent, FormToolkit toolkit, final ProcessAspectEditor editor) {
        final Composite encodingBlockComposite = toolkit.createComposite(parent);
        GridDataFactory.fillDefaults().grab(true, true).span(2, 1).applyTo(encodingBlockComposite);
        GridLayoutFactory.fillDefaults().spacing(5, 3).margins(0, 30).numColumns(1).applyTo(encodingBlockComposite);

        fIncludeEncodingCheckBox = toolkit.createButton(encodingBlockComposite, 
                Messages.RestrictMimeTypeAndEncodingAdvisorAspectEditor_13, SWT.CHECK);
        GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.TOP).grab(true, false).applyTo(fIncludeEncodingCheckBox);

        Composite encodingComposite = toolkit.createComposite(encodingBlockComposite);
        GridDataFactory.fillDefaults().grab(true, true).span(2, 1).indent(20, 0).applyTo(encodingComposite);
        GridLayoutFactory.fillDefaults().spacing(5, 3).numColumns(1).applyTo(encodingComposite);

        final Button allowEncodingRadioButton = toolkit.createButton(encodingComposite, Messages.RestrictMimeTypeAndEncodingAdvisorAspectEditor_14, SWT.RADIO);
        GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.TOP).grab(true, false).applyTo(allowEncodingRadioButton);
        // As with the mime type radios, both the newly selected and the deselected radio fire, and
        // each writes allowEncodings from its own state, so the result is the same either way.
        allowEncodingRadioButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                getMimeTypeEncodingConfig().setAllowEncodings(allowEncodingRadioButton.getSelection());
                editor.setDirty();
            }
        });

        final Button restrictEncodingRadioButton = toolkit.createButton(encodingComposite, Messages.RestrictMimeTypeAndEncodingAdvisorAspectEditor_15, SWT.RADIO);
        GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.TOP).grab(true, false).applyTo(restrictEncodingRadioButton);
        restrictEncodingRadioButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                getMimeTypeEncodingConfig().setAllowEncodings(!restrictEncodingRadioButton.getSelection());
                editor.setDirty();
            }
        });

        // ensure at least one of the radios starts selected
        if (!allowEncodingRadioButton.getSelection() && !restrictEncodingRadioButton.getSelection()) {
            allowEncodingRadioButton.setSelection(true);
        }

        Composite encodeComposite = toolkit.createComposite(encodingComposite);
        GridLayoutFactory.fillDefaults().spacing(5, 3).numColumns(2).applyTo(encodeComposite);
        GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.TOP).indent(15, 0).grab(true, true).applyTo(encodeComposite);

        fEncodingTableViewer = new TableViewer(encodeComposite, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
        toolkit.adapt(fEncodingTableViewer.getTable(), true, true);
        fEncodingTableViewer.setContentProvider(new ArrayContentProvider());
        fEncodingTableViewer.setInput(new ArrayList<String>()); // set empty first
        fEncodingTableViewer.setComparator(new ViewerComparator());

        // Same two-row height hint as the mime type table.
        int height = fEncodingTableViewer.getTable().getItemHeight() * 2;
        height = fEncodingTableViewer.getTable().computeTrim(0, 0, 500, height).height;
        GridDataFactory.fillDefaults().grab(true, true).hint(300, height).applyTo(fEncodingTableViewer.getTable());

        Composite encodingButtonComposite = toolkit.createComposite(encodeComposite);
        GridDataFactory.fillDefaults().align(SWT.RIGHT, SWT.TOP).grab(false, true).applyTo(encodingButtonComposite);
        GridLayoutFactory.fillDefaults().spacing(5, 3).numColumns(1).applyTo(encodingButtonComposite);

        final Button addEncodingButton = toolkit.createButton(encodingButtonComposite,  
                Messages.RestrictMimeTypeAndEncodingAdvisorAspectEditor_16, SWT.FLAT);
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.TOP).grab(false, false).applyTo(addEncodingButton);
        addEncodingButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                if (addEncoding()) {
                    editor.setDirty();
                    fEncodingTableViewer.refresh();
                }
            }
        });

        final Button editEncodingButton = toolkit.createButton(encodingButtonComposite, 
                Messages.RestrictMimeTypeAndEncodingAdvisorAspectEditor_17, SWT.FLAT);
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.TOP).grab(false, false).applyTo(editEncodingButton);
        editEncodingButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                if (editEncoding()) {
                    editor.setDirty();
                    fEncodingTableViewer.refresh();
                }
            }
        });

        final Button removeEncodingButton = toolkit.createButton(encodingButtonComposite,
                Messages.RestrictMimeTypeAndEncodingAdvisorAspectEditor_18, SWT.FLAT);
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.TOP).grab(false, false).applyTo(removeEncodingButton);
        removeEncodingButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                if (removeEncoding()) {
                    editor.setDirty();
                    fEncodingTableViewer.refresh();
                }
            }
        });

        // Start disabled because nothing is selected; the listener below enables Edit for exactly
        // one row and Remove for one or more.
        editEncodingButton.setEnabled(false);
        removeEncodingButton.setEnabled(false);

        fEncodingTableViewer.addSelectionChangedListener(new ISelectionChangedListener() {

            @Override
            public void selectionChanged(SelectionChangedEvent event) {
                IStructuredSelection selection = (IStructuredSelection) fEncodingTableViewer.getSelection();
                editEncodingButton.setEnabled(selection != null && selection.size() == 1);
                removeEncodingButton.setEnabled(selection != null && !selection.isEmpty());
            }
        });

        final Control[] controls = new Control[] { fEncodingTableViewer.getTable(), allowEncodingRadioButton, restrictEncodingRadioButton, addEncodingButton, editEncodingButton, removeEncodingButton };
        // Unlike the mime type block, this runnable only applies the checkbox state to the gated
        // controls and does not switch Edit and Remove off again.
        DisplayHelper.asyncExec(fIncludeEncodingCheckBox, new Runnable() {
            @Override
            public void run() {
                if (!fIncludeEncodingCheckBox.isDisposed()) {
                    setEnablementFor(controls, fIncludeEncodingCheckBox.getSelection());
                }
            }
        });

        // initialize the selection of the checkbox
        fIncludeEncodingCheckBox.setSelection(getMimeTypeEncodingConfig().isIncludeEncodings());

        // initialize the value of the radio buttons
        if (getMimeTypeEncodingConfig().isIncludeEncodings()) {
            allowEncodingRadioButton.setSelection(getMimeTypeEncodingConfig().isAllowEncodings());
            restrictEncodingRadioButton.setSelection(!getMimeTypeEncodingConfig().isAllowEncodings());
        }

        // add listener to the checkbox for when its status changes
        fIncludeEncodingCheckBox.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                setEnablementFor(controls, fIncludeEncodingCheckBox.getSelection());
                editor.setDirty();

                if (fIncludeEncodingCheckBox.getSelection()) {
                    getMimeTypeEncodingConfig().setIncludeEncodings(true);
                    // disable edit and remove buttons if there are no
                    // selections
                    if (fEncodingTableViewer.getSelection().isEmpty()) {
                        editEncodingButton.setEnabled(false);
                        removeEncodingButton.setEnabled(false);
                    }
                } else {
                    getMimeTypeEncodingConfig().setIncludeEncodings(false);
                    // clear the selection
                    fEncodingTableViewer.getTable().setSelection(-1);
                }
            }
        });

        // Fills the working list from the config and refreshes now; populateEncodings also queues
        // a second refresh.
        populateEncodings(editor);
        fEncodingTableViewer.refresh();
    }


    /**
     * Clears and then refills the viewer's input list in place, so repeated calls do not duplicate
     * rows.
     */
    private void populateEncodings(final ProcessAspectEditor editor) {
        List<String> encodings = (List<String>) fEncodingTableViewer.getInput();
        encodings.clear();
        encodings.addAll(getMimeTypeEncodingConfig().getEncodings());

        // refresh the table asynchronously once the UI is ready
        DisplayHelper.asyncExec(fEncodingTableViewer.getTable(), new Runnable() {
            @Override
            public void run() {
                // Skips the queued refresh if the table was disposed before it ran.
                if (!fEncodingTableViewer.getTable().isDisposed()) {
                    fEncodingTableViewer.refresh();
                }
            }
        });
    }


    /**
     * The add validator compares the text as typed, while the list holds trimmed values, so '
     * UTF-8' passes it even when 'utf-8' exists. The trimmed loop after OK catches that case and
     * returns false, so nothing is added and the editor is not marked dirty.
     */
    private boolean addEncoding() {
        InputDialog addEncodingDialog = new InputDialog(fMimeTypeTableViewer.getControl().getShell(), 
                Messages.RestrictMimeTypeAndEncodingAdvisorAspectEditor_23,
                Messages.RestrictMimeTypeAndEncodingAdvisorAspectEditor_24, "", new IInputValidator() { //$NON-NLS-1$

            @Override
            public String isValid(String newEncoding) {
                // check for empty value
                if (newEncoding == null || newEncoding.trim().isEmpty()) {
                    return ""; //$NON-NLS-1$
                }

                // check for duplicate encoding
                Object encodingInput = fEncodingTableViewer.getInput();

                if (!(encodingInput instanceof List<?>)) {
                    return null;
                }

                List<?> encodings = (List<?>) encodingInput;

                for (Object o : encodings) {
                    if (!(o instanceof String)) {
                        continue;
                    }

                    String existingEncoding = (String) o;

                    if (existingEncoding.equalsIgnoreCase(newEncoding)) {
                        return Messages.RestrictMimeTypeAndEncodingAdvisorAspectEditor_EncodingAlreadyExistsMessage;
                    }
                }

                return null;
            }
        });

        if (addEncodingDialog.open() != Window.OK) {
            return false;
        }

        String newEncoding = addEncodingDialog.getValue().trim();

        List<String> encodings = (List<String>) fEncodingTableViewer.getInput();

        for (String encoding : encodings) {
            if (newEncoding.equalsIgnoreCase(encoding)) {
                return false;
            }
        }
        encodings.add(newEncoding);
        return true;

    }


    /**
     * The edit validator trims before comparing and skips matches equal to the original value, so
     * keeping the encoding or changing only its case is allowed.
     */
    private boolean editEncoding() {

        IStructuredSelection selection = (IStructuredSelection) fEncodingTableViewer.getSelection();
        if (selection == null || selection.isEmpty()) {
            return false;
        }

        // Declared final so the anonymous validator below can read it.
        final String encodingToEdit = (String) selection.getFirstElement();

        InputDialog editEncodingDialog = 
                new InputDialog(fEncodingTableViewer.getControl().getShell(), 
                        Messages.RestrictMimeTypeAndEncodingAdvisorAspectEditor_25, 
                        Messages.RestrictMimeTypeAndEncodingAdvisorAspectEditor_26, 
                        encodingToEdit, new IInputValidator() {

            @Override
            public String isValid(String newEncoding) {
                // check for empty value
                if (newEncoding == null || newEncoding.trim().isEmpty()) {
                    return ""; //$NON-NLS-1$
                }

                // check for duplicate encoding
                Object encodingInput = fEncodingTableViewer.getInput();

                if (!(encodingInput instanceof List<?>)) {
                    return null;
                }

                List<?> encodings = (List<?>) encodingInput;

                for (Object o : encodings) {
                    if (!(o instanceof String)) {
                        continue;
                    }

                    String existingEncoding = (String) o;

                    if (existingEncoding.equalsIgnoreCase(newEncoding.trim())) {
                        // allow the encoding being edited to equal itself here
                        if (newEncoding.trim().equalsIgnoreCase(encodingToEdit)) {
                            continue;
                        }

                        return Messages.RestrictMimeTypeAndEncodingAdvisorAspectEditor_EncodingAlreadyExistsMessage;
                    }
                }

                return null;
            }
        });

        if (editEncodingDialog.open() != Window.OK) {
            return false;
        }

        String editedEncoding = editEncodingDialog.getValue().trim();

        List<String> encodings = (List<String>) fEncodingTableViewer.getInput();

        // make the edit removing any other encodings which match either the
        // original or edited encoding
        for (Iterator<String> encodingsIterator = encodings.iterator(); encodingsIterator.hasNext();) {
            String existingEncoding = encodingsIterator.next();
            if (existingEncoding.equalsIgnoreCase(encodingToEdit)) {
                encodingsIterator.remove();
            } else {
                if (existingEncoding.equalsIgnoreCase(editedEncoding)) {
                    encodingsIterator.remove();
                }
            }
        }

        encodings.add(editedEncoding);
        return true;

    }


    /**
     * Removes every selected encoding; removeAll returns true only if something was removed, so an
     * empty selection leaves the editor clean.
     */
    private boolean removeEncoding() {

        List<String> encodings = (List<String>) fEncodingTableViewer.getInput();
        IStructuredSelection selection = (IStructuredSelection) fEncodingTableViewer.getSelection();
        if (selection instanceof IStructuredSelection) {
            IStructuredSelection ss = (IStructuredSelection) selection;
            return encodings.removeAll(ss.toList());
        }
        return false;
    }


    /**
     * Gives each control in the array the same enabled state; an empty array does nothing.
     */
    private void setEnablementFor(Control[] widgets, boolean enabled) {
        for (Control w : widgets) {
            w.setEnabled(enabled);
        }
    }

}
