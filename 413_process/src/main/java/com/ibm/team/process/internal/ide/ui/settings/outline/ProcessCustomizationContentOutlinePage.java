/*
 * Outline page for the process customization editor, which shows a team customization model and
 * can decorate it with iteration state taken from the project area. Every query reads the editor's
 * current input afresh and answers null or false when that input is not a
 * ProcessCustomizationEditorInput. The state container comes from the input's private project area
 * working copy. createOutlinePageDelegate and createProcessStateAccessor both expect that
 * container to be a project area working copy. The state accessor pairs that container with the
 * team area working copy and the editor's customization model.
 */
package com.ibm.team.process.internal.ide.ui.settings.outline;

import com.ibm.team.process.client.workingcopies.IProcessContainerWorkingCopy;
import com.ibm.team.process.client.workingcopies.IProjectAreaWorkingCopy;
import com.ibm.team.process.client.workingcopies.ITeamAreaWorkingCopy;
import com.ibm.team.process.client.workingcopies.IWorkingCopyManager;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.internal.client.workingcopies.ProcessModelHandle;
import com.ibm.team.process.internal.common.model.customization.TeamCustomizationElement;
import com.ibm.team.process.internal.ide.ui.settings.ProcessCustomizationEditor;
import com.ibm.team.process.internal.ide.ui.settings.model.TeamCustomizationEditorModel;
import com.ibm.team.process.internal.ide.ui.settings.text.ProcessCustomizationEditorInput;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.ui.IEditorInput;

public class ProcessCustomizationContentOutlinePage extends
        AbstractProcessSpecificationOutlinePage {
    /**
     * Editor whose input and customization model every method here reads; it is set once in the
     * constructor.
     */
    private ProcessCustomizationEditor fEditor;

    public ProcessCustomizationContentOutlinePage(
            ProcessCustomizationEditor editor) {
        fEditor = editor;
    }

    /**
     * Casts the input's process area to a team area, so a ProcessCustomizationEditorInput is
     * expected to hold a team area; any other kind of input yields null.
     */
    private ITeamArea getTeamArea() {
        IEditorInput editorInput = fEditor.getEditorInput();
        if (editorInput instanceof ProcessCustomizationEditorInput) {
            ProcessCustomizationEditorInput input = (ProcessCustomizationEditorInput)editorInput;
            return (ITeamArea)(input.getProcessArea());
        }
        return null;
    }

    /**
     * The editor's customization model handle also serves as the generic process model handle the
     * base page asks for.
     */
    protected ProcessModelHandle getEditorProcessModelHandle() {
        return getProcessCustomizationModelHandle();
    }
    
    protected TeamCustomizationEditorModel getProcessCustomizationModelHandle() {
        return fEditor.getCustomizationModelHandle();
    }
    
    protected boolean isValidInput() {
        return fEditor.getEditorInput() instanceof ProcessCustomizationEditorInput;
    }
    
    /**
     * State from working copies is used only when the input is a ProcessCustomizationEditorInput
     * and that input reports connectToWorkingCopy as true; every other input yields false.
     */
    protected boolean useStateInformation() {
        IEditorInput input = fEditor.getEditorInput();
        return (input instanceof ProcessCustomizationEditorInput) 
            ? ((ProcessCustomizationEditorInput)input).connectToWorkingCopy() : false;
    }

    /**
     * Only a project area working copy produces a delegate. Any other container, including null
     * because instanceof is false for null, throws IllegalArgumentException with a localized
     * message.
     */
    protected AbstractProcessSpecificationOutlinePageDelegate createOutlinePageDelegate(
            IProcessContainerWorkingCopy processStateContainer) {
        if (processStateContainer instanceof IProjectAreaWorkingCopy) {
            return new ProcessAreaOutlinePageDelegate(
                    this);
        }
        throw new IllegalArgumentException(
                Messages.ProcessCustomizationContentOutlinePage_0); 
    }


    /**
     * Only the customization root is expanded initially; when the model has no root yet, the list
     * is empty and nothing is expanded.
     */
    protected List getElementsToExpand() {
        List elementsToExpand = new ArrayList();
        TeamCustomizationElement root = getProcessCustomizationModelHandle().getRoot();
        if (root != null) {
            elementsToExpand.add(root);
        }
        return elementsToExpand;
    }

    protected AbstractProcessStateAccessor createProcessStateAccessor(
            IProcessContainerWorkingCopy processStateContainer) {
        // The team area working copy is looked up through the input's working copy manager for the
        // editor's team area. The state container is cast to a project area working copy, so any
        // other container type throws ClassCastException here.
        ITeamAreaWorkingCopy teamAreaWorkingCopy = (ITeamAreaWorkingCopy)getWorkingCopyManager().getWorkingCopy(getTeamArea());
        return new ProcessCustomizationProcessStateProvider(
                (IProjectAreaWorkingCopy)processStateContainer, teamAreaWorkingCopy,
                getProcessCustomizationModelHandle());
    }

    private IWorkingCopyManager getWorkingCopyManager() {
        IEditorInput input = fEditor.getEditorInput();
        if (input instanceof ProcessCustomizationEditorInput) {
            ProcessCustomizationEditorInput editorInput = (ProcessCustomizationEditorInput) input;
            return (editorInput).getWorkingCopyManager();
        }
        return null;
    }

    protected AbstractProcessModelContentProvider createProcessModelContentProvider() {
        return new ProcessCustomizationModelContentProvider();
    }

    protected AbstractProcessModelLabelProvider createProcessModelLabelProvider(
            AbstractProcessStateAccessor stateAccessor) {
        return new ProcessCustomizationModelLabelProvider(
                stateAccessor);
    }

    /**
     * Returns the input's private project area working copy, or null for any other kind of input.
     */
    protected IProcessContainerWorkingCopy aquireProcessStateContainerWorkingCopy() throws TeamRepositoryException {
        IEditorInput editorInput = fEditor.getEditorInput();
        if (editorInput instanceof ProcessCustomizationEditorInput) {
            return ((ProcessCustomizationEditorInput)editorInput).
                getPrivateProjectAreaWorkingCopy();
        } else {
            return null;
        }
    }

    protected void freeProcessStateContainerWorkingCopy(
            IProcessContainerWorkingCopy processStateContainer) {

    }

}
