/*
 * Shows a process definition's ID, summary and description in a form section. They are read-only
 * while only a partial definition is known and become editable once a working copy is available.
 * setInput picks one of three states by setting or clearing two fields, then update rebinds the
 * three text viewers to documents that fit that state. createContents must run before setInput,
 * because update uses the ID viewer built there and the summary and description viewers held by
 * the superclass.
 */
package com.ibm.team.process.internal.ide.ui.editors;

import com.ibm.team.process.client.workingcopies.IProcessDefinitionWorkingCopy;
import com.ibm.team.process.common.IProcessDefinition;
import com.ibm.team.process.internal.common.ProcessPackage;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * A form part for showing details for a process definition.
 */
public class ProcessDefinitionDetailsPart extends DetailsPart {

    private IProcessDefinition fPartialProcessDefinition;
    private IProcessDefinitionWorkingCopy fProcessDefinitionWorkingCopy;
    private TextViewer fProcessId;

    /**
     * @param minLinesSummary  the number of lines to show for the summary
     * @param minLinesDescription   the minimum number of lines to show for the description
     */
    public ProcessDefinitionDetailsPart(int minLinesSummary, int minLinesDescription) {
        // The summary limit comes from a static helper because instance methods cannot be called
        // in the arguments to super.
        super(minLinesSummary, minLinesDescription, getMaxSummaryLength());
    }

    /*
     * @see TeamFormPart#createContents(Composite, FormToolkit)
     */
    protected void createContents(Composite parent, FormToolkit toolkit) {
        // Create label
        final Label label = toolkit.createLabel(parent, Messages.ProcessDefinitionDetailsPart_0);
        // The label keeps its natural size, while the text below grabs the extra width, so the ID
        // field stretches beside it.
        label.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false, 1, 1));

        // Create text control
        fProcessId = new TextViewer(parent, SWT.SINGLE);
        // Typed input is capped at the item type's size limit for the process ID attribute.
        fProcessId.getTextWidget().setTextLimit(getMaxIdLength());
        Control textControl = fProcessId.getControl();
        toolkit.adapt(textControl, false, false);
        // Marks the control so the toolkit's border painting draws a text-style border around it.
        textControl.setData(FormToolkit.KEY_DRAW_BORDER, FormToolkit.TEXT_BORDER);
        textControl.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
        // The viewer has no built-in link to the label, so screen readers get the label text as
        // the field's accessible name.
        textControl.getAccessible().addAccessibleListener(new AccessibleAdapter() {
            public void getName(AccessibleEvent event) {
                event.result = label.getText();
            }
        });

        // The inherited summary and description controls are added after the ID row.
        super.createContents(parent, toolkit);
    }

    /**
     * Sets the input of this part and updates the UI accordingly.
     */
    public void setInput(Object input) {
        // A future holds only a partial definition, so the details stay read-only until the full
        // input replaces it.
        if (input instanceof ProcessDefinitionEditorInputFuture) {
            ProcessDefinitionEditorInputFuture future = (ProcessDefinitionEditorInputFuture) input;
            fPartialProcessDefinition = future.getPartialProcessDefinition();
            fProcessDefinitionWorkingCopy = null;
        } else if (input instanceof ProcessDefinitionEditorInput) {
            ProcessDefinitionEditorInput definitionInput = (ProcessDefinitionEditorInput) input;
            fPartialProcessDefinition = null;
            fProcessDefinitionWorkingCopy = definitionInput.getProcessDefinitionWorkingCopy();
        } else {
            fPartialProcessDefinition = null;
            fProcessDefinitionWorkingCopy = null;
        }
        // Each branch clears the other field, so at most one of the two is non-null when update
        // runs.
        update();
    }

    /**
     * Update the UI to reflect the contents of the associated IProcessDefinitionWorkingCopy.
     */
    protected void update() {
        if (fPartialProcessDefinition != null) {
            IDocument doc = new Document();
            // A partial definition may lack properties, so each value is copied only when it is
            // set. Otherwise the fresh document stays empty.
            if (fPartialProcessDefinition.isPropertySet(fPartialProcessDefinition.getPropertyName("processId"))) { //$NON-NLS-1$
                doc.set(fPartialProcessDefinition.getProcessId());
            }
            fProcessId.setEditable(false);
            fProcessId.setDocument(doc);

            doc = new Document();
            if (fPartialProcessDefinition.isPropertySet(fPartialProcessDefinition.getPropertyName("descriptionSummary"))) { //$NON-NLS-1$
                doc.set(fPartialProcessDefinition.getDescription().getSummary());
            }
            fSummary.setEditable(false);
            fSummary.setDocument(doc);

            // The description gets no new document here and is only made read-only.
            fDescription.setEditable(false);
        } else if (fProcessDefinitionWorkingCopy != null) {
            // The viewers are bound to the working copy's own documents, so typing changes those
            // documents directly.
            fProcessId.setDocument(fProcessDefinitionWorkingCopy.getProcessId());
            fProcessId.setEditable(true);

            fSummary.setDocument(fProcessDefinitionWorkingCopy.getSummary());
            fSummary.setEditable(true);

            fDescription.setDocument(fProcessDefinitionWorkingCopy.getDescription());
            fDescription.setEditable(true);
        } else {
            // Without usable input, all three viewers are emptied and locked.
            fProcessId.setDocument(null);
            fProcessId.setEditable(false);

            fSummary.setDocument(null);
            fSummary.setEditable(false);

            fDescription.setDocument(null);
            fDescription.setEditable(false);
        }

    }

    private static int getMaxSummaryLength() {
        // The limit is looked up by the model attribute's name, so it follows the model's naming
        // of the summary field.
        return (int) IProcessDefinition.ITEM_TYPE.getMaxSize(ProcessPackage.eINSTANCE.getProcessDefinition_DescSummary().getName());
    }

    private int getMaxIdLength() {
        return (int) IProcessDefinition.ITEM_TYPE.getMaxSize(ProcessPackage.eINSTANCE.getProcessDefinition_ProcessId().getName());
    }

}
