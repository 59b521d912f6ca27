/*
 * Provides a form editor for an operation-details aspect that lets the user pick a test kind, a
 * Java project and a test class from that project, and persists only the chosen class name into a
 * memento. The host must call init before restoreState, createControl or any UI method, because
 * init builds the model and loads the test kinds that those methods read. The class-name text
 * field is the link between user actions and state: handlers write the model and field, and the
 * field's modify listener marks the editor dirty and revalidates. The fSettingInput flag keeps
 * programmatic refreshes in updateUI from being counted as user edits.
 */
package com.ibm.team.filesystem.internal.ide.java.ui.deliver.editors;

import com.ibm.team.filesystem.ide.ui.internal.util.DisplayHelper;
import com.ibm.team.foundation.common.util.IMemento;
import com.ibm.team.process.ide.ui.IProcessAspectEditorSite;
import com.ibm.team.process.ide.ui.OperationDetailsAspectEditor;
import com.ibm.team.process.ide.ui.ProcessAspect;
import com.ibm.team.process.internal.ide.ui.editors.form.util.MessageBox;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaModel;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.internal.junit.launcher.ITestKind;
import org.eclipse.jdt.internal.junit.launcher.TestKindRegistry;
import org.eclipse.jdt.internal.junit.util.TestSearchEngine;
import org.eclipse.jdt.ui.JavaElementLabelProvider;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;
import org.eclipse.ui.dialogs.SelectionDialog;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class RequireTestRunAspectEditor extends OperationDetailsAspectEditor {

    /**
     * Child element and attribute names of the memento layout, giving roughly a "suite" child
     * carrying class="fully.qualified.Name".
     */
    private static final String TAG_SUITE= "suite"; //$NON-NLS-1$

    private static final String ATTR_CLASS= "class"; //$NON-NLS-1$

    /**
     * Holds the single persisted value; an empty string means no class has been chosen yet.
     */
    private static class Model {

        String className= ""; //$NON-NLS-1$

        /**
         * A memento without the child leaves className untouched, while a child lacking the
         * attribute resets it to "" through normalize.
         */
        public void readFrom(IMemento memento) {
            IMemento val= memento.getChild(TAG_SUITE);

            if (val != null)
                className= normalize(val.getString(ATTR_CLASS));
        }
        
        /**
         * Writes the child only for a non-blank name and reports whether anything was written, so
         * a blank name like "  " yields false and no child.
         */
        public boolean saveTo(IMemento memento) {
            if (isNotNull(className)) {
                final IMemento suiteMem= memento.createChild(TAG_SUITE);
                suiteMem.putString(ATTR_CLASS, className);
                return true;
            } else {
                return false;
            }
        }
    }


    /**
     * Treats null, empty and whitespace-only strings alike, e.g. " " trims to length 0 and returns
     * false; it is the exact negation of isNull.
     */
    private static boolean isNotNull(String string) {
        if (string == null || string.trim().length() <= 0)
            return false;
        return true;

    }

    /**
     * Maps null to "" and trims everything else, so " a.B " becomes "a.B".
     */
    private static String normalize(String string) {
        if (string == null) {
            return ""; //$NON-NLS-1$
        }

        return string.trim();
    }

    private Model fModel;

    /**
     * Test kinds from the JUnit registry, indexed in the same order as the combo items, so a combo
     * index can be used directly with getTestKindByIndex.
     */
    private ArrayList fTestSuiteKinds;
    /**
     * Scope kind passed to the test search; starts as the first registered kind and follows the
     * combo selection.
     */
    private ITestKind fTestKind;

    /**
     * Search scope for test classes; null until a project is picked, and reset to null if the
     * project dialog is cancelled.
     */
    private IJavaProject fJavaProject;
    private Text fJavaProjectField;
    private Text fTestSuiteField;
    private ControlDecoration fTestSuiteDecoration;
    private Button fSearchTestSuiteButton;

    private MessageBox fMessageBox;

    /**
     * True only while updateUI pushes model data into the widgets, so the modify listener skips
     * setDirty for those changes.
     */
    private boolean fSettingInput;

    /**
     * Builds a bold heading, a three-column grid with one row per setting (label, field, button),
     * and a message box below it. Requires init to have run, since the combo items and the later
     * updateUI read fTestSuiteKinds and fModel.
     */
    public void createControl(Composite parent, FormToolkit toolkit) {

        GridLayoutFactory.fillDefaults().spacing(10, 8).numColumns(1)
                .applyTo(parent);

        Label label = toolkit.createLabel(parent, Messages.RequireTestRunAspectEditor_0);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(label);
        label.setFont(getBoldFont());

        Composite composite = toolkit.createComposite(parent);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(composite);
        GridLayoutFactory.fillDefaults().spacing(10, 8).numColumns(3)
                .applyTo(composite);

        // line 1
        label = toolkit.createLabel(composite, Messages.RequireTestRunAspectEditor_1); 
        GridDataFactory.fillDefaults().applyTo(label);
        // Read-only so the selection index is always a valid position in fTestSuiteKinds; it spans
        // two columns because this row has no button.
        final Combo combo = new Combo(composite, SWT.READ_ONLY);
        GridDataFactory.fillDefaults().grab(true, false).span(2,1).applyTo(combo);
        
        combo.setItems(getTestSuiteKindLabels());
        // Selecting index 0 presumes at least one registered test kind; with none,
        // getTestKindByIndex(0) throws IndexOutOfBoundsException.
        combo.select(0);
        fTestKind= getTestKindByIndex(0);
        combo.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                fTestKind= getTestKindByIndex(combo.getSelectionIndex());
            }
        });
        
        
        // line 2
        label = toolkit.createLabel(composite, Messages.RequireTestRunAspectEditor_2);
        GridDataFactory.fillDefaults().applyTo(label);
        fJavaProjectField = toolkit.createText(composite, "", SWT.SINGLE | SWT.BORDER); //$NON-NLS-1$
        GridDataFactory.fillDefaults().grab(true, false).applyTo(fJavaProjectField);
        fJavaProjectField.setEditable(false);
        // The project field is not editable, so it changes only through handleSelectProject or
        // handleSearchTestSuite; a non-blank name enables the search button and "" disables it
        // again.
        fJavaProjectField.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                fSearchTestSuiteButton.setEnabled(isNotNull(fJavaProjectField.getText()));
            }
        });
        Button selectProjectButton = toolkit.createButton(composite,
                Messages.RequireTestRunAspectEditor_3, SWT.FLAT);
        GridDataFactory.fillDefaults().grab(false, false).applyTo(selectProjectButton);
        selectProjectButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                handleSelectProject();
            }

        });

        
        // line 3
        label = toolkit.createLabel(composite, Messages.RequireTestRunAspectEditor_4);
        GridDataFactory.fillDefaults().applyTo(label);
        fTestSuiteField = toolkit.createText(composite, "", SWT.SINGLE | SWT.BORDER); //$NON-NLS-1$
        GridDataFactory.fillDefaults().grab(true, false).applyTo(fTestSuiteField);
        fTestSuiteField.setEditable(false);
        // Shows the required or error icon beside the test class field, as chosen by
        // setValidationMessage.
        fTestSuiteDecoration= new ControlDecoration(fTestSuiteField, SWT.LEFT | SWT.TOP);
        fTestSuiteField.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                // Programmatic updates from updateUI are ignored here; updates from
                // handleSearchTestSuite are not guarded and do mark the editor dirty.
                if (! fSettingInput) {
                    setDirty();
                    validateData();
                }
            }
        });
        fSearchTestSuiteButton = toolkit.createButton(composite, Messages.RequireTestRunAspectEditor_5, SWT.FLAT);
        GridDataFactory.fillDefaults().grab(false, false).applyTo(fSearchTestSuiteButton);
        // Stays disabled until a project name appears, because the search needs a scope.
        fSearchTestSuiteButton.setEnabled(false);
        fSearchTestSuiteButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                handleSearchTestSuite();
            }

        });

        fMessageBox= new MessageBox();
        Composite messageBoxComposite= fMessageBox.createControl(parent, toolkit, this);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(messageBoxComposite);
        
        // Deferred so the model, which restoreState may fill, is shown once the controls exist and
        // the event loop runs.
        DisplayHelper.asyncExec(messageBoxComposite, new Runnable() {
            public void run() {
                updateUI();
            }
        });
    }

    private Font getBoldFont() {
        return JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT);
    }

    private String[] getTestSuiteKindLabels() {
        ArrayList labels= new ArrayList();
        for (Iterator iterator = fTestSuiteKinds.iterator(); iterator.hasNext();) {
            ITestKind kind = (ITestKind) iterator.next();
            labels.add(kind.getDisplayName());
        }
        return (String[]) labels.toArray(new String[labels.size()]);
    }

    
    /**
     * Copies the model into the field and validates it with the guard flag set; the finally block
     * clears the flag even if a widget call throws, so later user edits still reach setDirty.
     */
    public void updateUI() {
        fSettingInput= true;
        try {
            fTestSuiteField.setText(fModel.className);
            validateData();
        } finally {
            fSettingInput= false;
        }
    }

    
    /**
     * A cancelled dialog clears the field, which through the field's listener disables the search
     * button.
     */
    private void handleSelectProject() {
        fJavaProject = selectJavaProject();
        fJavaProjectField.setText(fJavaProject == null ? "" : fJavaProject.getElementName()); //$NON-NLS-1$
    }
    
    /**
     * If the Java model cannot list projects, the dialog opens with an empty list rather than
     * failing. Only the first selected element is returned, or null on cancel.
     */
    private IJavaProject selectJavaProject() {
        IJavaProject[] allProjects;
        try {
            IJavaModel jModel= JavaCore.create(ResourcesPlugin.getWorkspace().getRoot());
            allProjects= jModel.getJavaProjects();
            
        } catch (JavaModelException x) {
            allProjects= new IJavaProject[0];
        }
        
        ElementListSelectionDialog dialog= new ElementListSelectionDialog(fJavaProjectField.getShell(), new JavaElementLabelProvider(JavaElementLabelProvider.SHOW_DEFAULT));
        dialog.setTitle(Messages.RequireTestRunAspectEditor_6);
        dialog.setMessage(Messages.RequireTestRunAspectEditor_7);
        dialog.setElements(allProjects);
        
        if (dialog.open() == Window.OK) {
            return (IJavaProject) dialog.getFirstResult();
        }
        return null;
    }
    


    /**
     * On success, sets the project field to the type's own project and stores the fully qualified
     * name, e.g. com.acme.AllTests; setting the field fires its listener, which marks the editor
     * dirty and validates. A cancelled search only empties the field, which then shows the
     * required-field error.
     */
    private void handleSearchTestSuite() {
        IType testSuiteType= selectTestSuite();
        
        if (testSuiteType != null) {
            fJavaProjectField.setText(testSuiteType.getJavaProject().getElementName());
            fModel.className= testSuiteType.getFullyQualifiedName();
            
            fTestSuiteField.setText(fModel.className);
            
        } else {
            fTestSuiteField.setText(""); //$NON-NLS-1$
        }
    }
    
    
    /**
     * Returns the first element of a non-empty result, or null when the dialog is cancelled or
     * returns nothing.
     */
    private IType selectTestSuite() {
        IType[] allTestSuites= getAllTestSuites();
        
        String title= Messages.RequireTestRunAspectEditor_9;
        String message= Messages.RequireTestRunAspectEditor_10;
        SelectionDialog dialog= new TestSelectionDialog(fTestSuiteField.getShell(), allTestSuites);
        dialog.setTitle(title);
        dialog.setMessage(message);

        if (dialog.open() == Window.OK) {
            Object[] selection= dialog.getResult();
            if (selection != null && selection.length >= 1) {
                return (IType) selection[0];
            }
        } 
        return null;
    }

    /**
     * Collects the tests of the selected kind within fJavaProject, using a workbench window as the
     * runnable context for the search. If the search throws InvocationTargetException or
     * InterruptedException, or finds nothing, the result is an empty array rather than null.
     */
    private IType[] getAllTestSuites()  {
        ArrayList allTestSuites= new ArrayList();
        IWorkbenchWindow workbenchWindow= findWorkbenchWindow();
        
        try {
            IType[] types= findTests(workbenchWindow, fJavaProject, fTestKind);
            if (types != null && types.length > 0) {
                allTestSuites.addAll(Arrays.asList(types));
            }
        } catch (InvocationTargetException x) {

        } catch (InterruptedException x) {
        }
        return (IType[]) allTestSuites.toArray(new IType[allTestSuites.size()]);
        
    }

    private IType[] findTests(IRunnableContext runnableContext, IJavaElement elementToScope, ITestKind testKind) throws InvocationTargetException, InterruptedException {
        return TestSearchEngine.findTests(runnableContext, elementToScope, testKind);
    }

    private ITestKind getTestKindByIndex(int selectionIndex)  {
        return (ITestKind) fTestSuiteKinds.get(selectionIndex);
    }
    
    /**
     * Prefers the active window, falls back to the first open window, and returns null when no
     * window exists.
     */
    private IWorkbenchWindow findWorkbenchWindow() {
        IWorkbenchWindow workbenchWindow= PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        if (workbenchWindow == null) {
            IWorkbenchWindow windows[]= PlatformUI.getWorkbench().getWorkbenchWindows();
            if (windows.length > 0) {
                workbenchWindow= windows[0];
            }
        }
        return workbenchWindow;
    }

    public void dispose() {
    }

    /**
     * Must run before the other methods: it creates the empty model and loads the test kinds that
     * the combo and getTestKindByIndex depend on.
     */
    public void init(IProcessAspectEditorSite site, ProcessAspect inputAspect) {
        super.init(site, inputAspect);
        fModel= new Model();
        fTestSuiteKinds= getAllKinds();
    }
    

    private ArrayList getAllKinds() {
        return TestKindRegistry.getDefault().getAllKinds();
    }

    /**
     * Only fills the model; the widgets pick up the value when updateUI runs.
     */
    public void restoreState(IMemento memento) {
        fModel.readFrom(memento);
    }
    
    /**
     * Returns false when no class name is set, meaning nothing was written to the memento.
     */
    public boolean saveState(IMemento memento) {
        return fModel.saveTo(memento);
    }

    /**
     * Clears the message box only on success; on failure validateTestSuite has already posted the
     * error.
     */
    private void validateData() {
        if (validateTestSuite()) {
            fMessageBox.clearMessage();
        }
    }

    
    /**
     * A blank field, e.g. "", posts the error message and error icon and returns false; any other
     * text swaps the icon back to the required marker and returns true.
     */
    private boolean validateTestSuite() {
        String text= fTestSuiteField.getText();
        if (isNull(text)) {
            setValidationMessage(true, fTestSuiteDecoration, true, Messages.RequireTestRunAspectEditor_11);
            return false;
        }
        
        setValidationMessage(true, fTestSuiteDecoration, true, null);
        return true;
    }

    private static boolean isNull(String string) {
        if (string == null || string.trim().length() == 0)
            return true;
        return false;
    }

    /**
     * A non-null msg shows the error icon and, when setErrorMessage is true, also puts the text in
     * the message box; a null msg falls back to clearDecoration.
     */
    private void setValidationMessage(boolean required,
            ControlDecoration decoration, boolean setErrorMessage, String msg) {
        if (msg != null) {
            if (setErrorMessage)
                fMessageBox.setErrorMessage(msg);
            decoration.setImage(FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_ERROR).getImage());
        } else {
            clearDecoration(decoration, required);
        }
    }

    /**
     * With required set, it replaces the error icon with the required marker. Otherwise it removes
     * the image, hiding and re-showing the decoration around the change.
     */
    private void clearDecoration(ControlDecoration decoration, boolean required) {
        if (required) {
            decoration.setImage(FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_REQUIRED).getImage());
        } else {
            decoration.hide();
            decoration.setImage(null);
            decoration.show();
        }
    }

}
