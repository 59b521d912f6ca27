/*
 * Lets the user edit an ordered list of build definition helpers: add entries through a selection
 * dialog, remove them, move them up or down, or keep them sorted by id. The list given to the
 * constructor becomes the table's input and every action changes it in place, then refreshes the
 * viewer. As a result, edits land in the caller's list as they happen rather than at OK, and
 * getBuildDefinitions returns that same list. Button enablement is recomputed from the table
 * selection and the sort checkbox. The checkbox state is read from the plugin preference store and
 * written back only when OK is pressed.
 */
package com.ibm.team.build.internal.ui.views.query;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.internal.ui.BuildDefinitionLabelProvider;
import com.ibm.team.build.internal.ui.BuildUIMessages;
import com.ibm.team.build.internal.ui.BuildUIPlugin;
import com.ibm.team.build.internal.ui.dialogs.definitions.BuildDefinitionSelectionDialog;
import com.ibm.team.build.internal.ui.helper.BuildDefinitionHandleHelper;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class MyBuildsMenuConfigurationDialog extends TrayDialog {

    /**
     * Preference key holding the sort checkbox state; the constructor registers false as its
     * default.
     */
    protected static final String SORT_DEFINITIONS_PREFERENCE_KEY = "MyBuildsMenuConfigurationDialog.sort.definitions"; //$NON-NLS-1$
    
    /**
     * Shared with the caller and used directly as the table input, so its order is the displayed
     * order.
     */
    protected List<BuildDefinitionHandleHelper> fBuildDefinitions;
    private boolean fShowRepositories;
    
    private TableViewer fTableViewer;
    protected Label fMessageLabel;
    protected Button fAddButton;
    protected Button fRemoveButton;
    protected Button fUpButton;
    protected Button fDownButton;
    protected Button fSortButton;

    public MyBuildsMenuConfigurationDialog(List<BuildDefinitionHandleHelper> buildDefinitions, boolean showRepositories, Shell parentShell) {
        super(parentShell);
        fBuildDefinitions = buildDefinitions;
        fShowRepositories = showRepositories;
        // RESIZE is added so the dialog can be enlarged; the table is laid out to grab the extra
        // space.
        setShellStyle(getShellStyle() | SWT.RESIZE);
        // Registering the default makes getBoolean in createDialogArea return false until a value
        // has been saved.
        BuildUIPlugin.getDefault().getPreferenceStore().setDefault(SORT_DEFINITIONS_PREFERENCE_KEY, false);
    }
    
    public List<BuildDefinitionHandleHelper> getBuildDefinitions() {
        return fBuildDefinitions;
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(BuildUIQueryMessages.MyBuildsMenuConfiguration_DIALOG_TITLE);
    }
    
    @Override
    protected Control createDialogArea(Composite parent) {
        // The superclass composite uses a GridLayout, which the GridDataFactory calls below depend
        // on.
        final Composite dialogComposite = (Composite)super.createDialogArea(parent);
        fMessageLabel = new Label(dialogComposite, SWT.NONE);
        fMessageLabel.setText(BuildUIQueryMessages.MyBuildsMenuConfiguration_DIALOG_MESSAGE);
        
        final Composite bodyComposite = new Composite(dialogComposite, SWT.NONE);
        // Two columns: the table sits beside the button column, and the sort checkbox wraps into
        // the first cell of the next row.
        GridLayoutFactory.fillDefaults().numColumns(2).applyTo(bodyComposite);
        
        fTableViewer = new TableViewer(bodyComposite);
        fTableViewer.setContentProvider(new ArrayContentProvider());
        fTableViewer.setLabelProvider(new BuildDefinitionLabelProvider(fShowRepositories));
        // The viewer holds the list itself, so refresh() after each change is enough to show the
        // new contents.
        fTableViewer.setInput(fBuildDefinitions);
        fTableViewer.addSelectionChangedListener(getSelectionChangedListener());
        
        Composite buttonComposite = new Composite(bodyComposite, SWT.NONE);
        buttonComposite.setLayout(new GridLayout(1, false));
        
        fAddButton = new Button(buttonComposite, SWT.NONE);
        fAddButton.setText(BuildUIQueryMessages.MyBuildsMenuConfiguration_ADD_DEFINITION_BUTTON_LABEL);
        fAddButton.addSelectionListener(getAddListener());
        
        fRemoveButton = new Button(buttonComposite, SWT.NONE);
        fRemoveButton.setText(BuildUIMessages.REMOVE_BUTTON_LABEL);
        fRemoveButton.addSelectionListener(getRemoveListener());
        
        fUpButton = new Button(buttonComposite, SWT.NONE);
        fUpButton.setText(BuildUIQueryMessages.MyBuildsMenuConfiguration_UP_BUTTON_LABEL);
        fUpButton.addSelectionListener(getUpButtonSelectionListener());
        
        fDownButton = new Button(buttonComposite, SWT.NONE);
        fDownButton.setText(BuildUIQueryMessages.MyBuildsMenuConfiguration_DOWN_BUTTON_LABEL);
        fDownButton.addSelectionListener(getDownButtonSelectionListener());
        
        fSortButton = new Button(bodyComposite, SWT.CHECK);
        fSortButton.setText(BuildUIQueryMessages.MyBuildsMenuConfiguration_SORT_CHECKBOX_LABEL);
        fSortButton.setSelection(BuildUIPlugin.getDefault().getPreferenceStore().getBoolean(SORT_DEFINITIONS_PREFERENCE_KEY));
        fSortButton.addSelectionListener(getSortButtonSelectionListener());
        
        GridDataFactory.swtDefaults().grab(true, false).align(SWT.FILL, SWT.BEGINNING).applyTo(fMessageLabel);
        GridDataFactory.fillDefaults().grab(false, true).indent(0, 5).applyTo(bodyComposite);
        GridDataFactory.fillDefaults().grab(true, true).align(SWT.FILL, SWT.FILL).hint(200, 300).applyTo(fTableViewer.getTable());
        GridDataFactory.fillDefaults().applyTo(buttonComposite);
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).applyTo(fAddButton);
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).applyTo(fRemoveButton);
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).applyTo(fUpButton);
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).applyTo(fDownButton);
        GridDataFactory.swtDefaults().applyTo(fSortButton);
        
        // These calls must follow the creation of every control because both read fSortButton. If
        // the saved preference is on, updateSorting also sorts the caller's list right away.
        updateButtonEnablement();
        updateSorting();
        PlatformUI.getWorkbench().getHelpSystem().setHelp(dialogComposite,
                "com.ibm.team.build.ui.dialog_configuremybuilds"); //$NON-NLS-1$
        
        return dialogComposite;
    }

    /**
     * Moves each selected entry by offset positions, skipping any move that would leave the list
     * bounds. For a downward move the selection is reversed so the lowest item moves first,
     * assuming the selection comes in table order. For example, with [A,B,C,D], B and C selected
     * and offset 1, C moves to index 3 and then B to index 2, giving [A,D,B,C]. Without the
     * reversal, B would swap with C and C would swap back, leaving the list unchanged.
     */
    private void move(int offset) {
        List<BuildDefinitionHandleHelper> toBeMoved = getCurrentSelection();
        
        if(offset > 0) {
            Collections.reverse(toBeMoved);
        }
        
        for(BuildDefinitionHandleHelper query: toBeMoved) {
            int index = fBuildDefinitions.indexOf(query);
            int newIndex = index+offset;
            if(newIndex > -1 && newIndex < fBuildDefinitions.size()) {
                fBuildDefinitions.remove(index);
                fBuildDefinitions.add(newIndex, query);
            }
        }
        
        fTableViewer.refresh();
        updateButtonEnablement();
        setFocusOnOkButton();
    }
    
    protected SelectionListener getUpButtonSelectionListener() {
        return getMoveButtonSelectionListener(-1);
    }

    protected SelectionListener getDownButtonSelectionListener() {
        return getMoveButtonSelectionListener(1);
    }
    
    /**
     * The up and down listeners share this method, with offsets -1 and 1.
     */
    private SelectionListener getMoveButtonSelectionListener(final int offset) {
        return new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                move(offset);
            }
        };
    }

    protected SelectionListener getSortButtonSelectionListener() {
        return new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                updateSorting();
                updateButtonEnablement();
                setFocusOnOkButton();
            }
        };
    }
    
    /**
     * Sorts the shared list in place by build definition id using String compareTo. Unchecking the
     * box does not restore the earlier order.
     */
    protected void updateSorting() { 
        if(fSortButton.getSelection()) {
            Collections.sort(fBuildDefinitions, new Comparator<BuildDefinitionHandleHelper>() {
                public int compare(BuildDefinitionHandleHelper o1, BuildDefinitionHandleHelper o2) {
                    return o1.getBuildDefinitionId().compareTo(o2.getBuildDefinitionId());
                }
            });
            
            fTableViewer.refresh();
        }
    }

    /**
     * getButton returns null for a button that has not been created yet, which is why the focus
     * call is guarded.
     */
    protected void setFocusOnOkButton() {
        Button okButton = getButton(Dialog.OK);
        if (okButton != null) {
            okButton.setFocus();
        }
    }

    protected SelectionListener getAddListener() {
        return new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // A null result means the selection dialog was not closed with OK; each returned
                // element is cast to IBuildDefinition.
                Object[] results = promptUserToAddDefinitions();
                if (results != null) {
                    for (int i = 0; i < results.length; i++) {
                        IBuildDefinition definition = (IBuildDefinition) results[i];
                        BuildDefinitionHandleHelper helper = new BuildDefinitionHandleHelper(definition.getId(), definition);
                        // New helpers are appended with no check for definitions already in the
                        // list.
                        fBuildDefinitions.add(helper);
                    }
                    // Re-sorting after the append keeps the list ordered while the checkbox is on.
                    updateSorting();
                    setFocusOnOkButton();
                    fTableViewer.refresh();
                }
            }
        };
    }

    protected Object[] promptUserToAddDefinitions() {
        String title = BuildUIQueryMessages.BuildQueryView_BUILD_DEFINITION_PREFERENCE_DIALOG_TITLE;
        String message = BuildUIQueryMessages.BuildQueryView_BUILD_DEFINITION_PREFERENCE_DIALOG_MESSAGE;
        // The null parent means this dialog's shell is not passed as the owner of the selection
        // dialog.
        BuildDefinitionSelectionDialog dialog = new BuildDefinitionSelectionDialog(null, title, message, true, fShowRepositories);
        if (dialog.open() == Dialog.OK) {
            return dialog.getResult();
        }
        return null;
    }

    protected List<BuildDefinitionHandleHelper> getCurrentSelection() {
        // The unchecked cast treats every selected element as a helper, since the table's input
        // holds only helpers.
        return ((IStructuredSelection) fTableViewer.getSelection()).toList();
    }
    
    protected void updateButtonEnablement() {
        List<BuildDefinitionHandleHelper> selectionList = getCurrentSelection();
        // The first and last selected elements decide Up and Down. Up needs the first one below
        // index 0, and Down needs the last one above the final index. For example, in a four-item
        // list with indices 1 and 3 selected, Up is enabled and Down is not. Both are disabled
        // while sorting is on, because a manual move would break the order.
        BuildDefinitionHandleHelper[] selection = selectionList.toArray(new BuildDefinitionHandleHelper[selectionList.size()]);
        
        fRemoveButton.setEnabled(selection.length > 0);
        fUpButton.setEnabled(!fSortButton.getSelection() && selection.length > 0 && fBuildDefinitions.indexOf(selection[0]) > 0);
        fDownButton.setEnabled(!fSortButton.getSelection() && selection.length > 0 && fBuildDefinitions.indexOf(selection[selection.length-1]) < fBuildDefinitions.size()-1);
    }

    protected SelectionListener getRemoveListener() {
        return new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // List.remove(Object) drops the first element equal to each selected helper.
                for(BuildDefinitionHandleHelper helper : getCurrentSelection()) {
                    fBuildDefinitions.remove(helper);
                }
                // Button enablement is not recomputed here; it is updated only when the viewer
                // reports a selection change.
                setFocusOnOkButton();
                fTableViewer.refresh();
            }
        };
    }

    protected ISelectionChangedListener getSelectionChangedListener() {
        return new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                updateButtonEnablement();
            }
        };
    }
    
    @Override
    protected void okPressed() {
        // The checkbox state is stored and flushed to disk before super.okPressed closes the
        // dialog.
        BuildUIPlugin.getDefault().getPreferenceStore().setValue(SORT_DEFINITIONS_PREFERENCE_KEY, fSortButton.getSelection());
        BuildUIPlugin.getDefault().savePluginPreferences();
        super.okPressed();
    }
}
