/*
 * Keeps current-iteration annotations in sync with a team customization editor model. install
 * records the model handle and lets the superclass set up the annotation model and the project
 * area working copy. It then builds a process state provider over the inherited working copy, the
 * team area working copy and the model. modelChanged reacts only to events for the installed
 * handle and re-runs the annotation update. The two overrides below supply the document and the
 * elements for that update. install must run before any event or getDocument call, since those
 * paths dereference fields set there.
 */
package com.ibm.team.process.internal.ide.ui.settings.text;

import com.ibm.team.process.client.workingcopies.IProjectAreaWorkingCopy;
import com.ibm.team.process.client.workingcopies.ITeamAreaWorkingCopy;
import com.ibm.team.process.internal.client.workingcopies.ProcessModelChangeEvent;
import com.ibm.team.process.internal.client.workingcopies.ProcessModelHandle;
import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.ide.ui.settings.model.TeamCustomizationEditorModel;
import com.ibm.team.process.internal.ide.ui.settings.outline.ProcessCustomizationProcessStateProvider;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.source.AnnotationModel;

public class ProcessCustomizationAnnotater extends IterationStructureBasedCurrentIterationAnnotater {

    /**
     * The editor model that events are matched against and whose document is annotated; install
     * sets it and uninstall clears it to null.
     */
    private TeamCustomizationEditorModel fProcessCustomizationModelHandle;
    /**
     * Created in install; it is the only source of the current iteration used by
     * getCurrentIterationElements.
     */
    private ProcessCustomizationProcessStateProvider fProcessStateAccessor;

    public void modelChanged(ProcessModelChangeEvent event) {
        if (event != null) {
            ProcessModelHandle model = event.getModel();
            // Events with no model, or for any other editor model, are ignored, so edits in other
            // editors do not trigger a refresh.
            if (model != null && model.equals(fProcessCustomizationModelHandle)) {
                updateCurrentIterationAnnotations();
            }
        }
    }

    public void install(TeamCustomizationEditorModel customizationModelHandle, AnnotationModel annotationModel,
            IProjectAreaWorkingCopy projectAreaWorkingCopy, ITeamAreaWorkingCopy teamAreaWorkingCopy) {
        // Locking on this keeps install and uninstall from interleaving their field assignments
        // with the superclass setup and teardown.
        synchronized (this) {
            fProcessCustomizationModelHandle = customizationModelHandle;
            super.install(annotationModel, projectAreaWorkingCopy);
            // The provider takes the inherited fProjectAreaWorkingCopy rather than the parameter,
            // so it has to be built after super.install has run.
            fProcessStateAccessor = new ProcessCustomizationProcessStateProvider(fProjectAreaWorkingCopy,
                    teamAreaWorkingCopy, fProcessCustomizationModelHandle);
        }
    }

    public void uninstall() {
        synchronized (this) {
            super.uninstall();
            fProcessCustomizationModelHandle = null;
        }
    }

    protected IDocument getDocument() {
        // Requires install to have run; after uninstall the handle is null.
        return fProcessCustomizationModelHandle.getDocument();
    }

    protected AbstractElement[] getCurrentIterationElements() {
        // The single current iteration goes into a one-element array, or an empty array is
        // returned when there is none, so callers never receive null.
        AbstractElement iteration = (AbstractElement) fProcessStateAccessor.getCurrentIteration(null);
        if (iteration != null) {
            return new AbstractElement[] { iteration };
        } else {
            return new AbstractElement[0];
        }
    }

}
