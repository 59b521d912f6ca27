/*
 * Supplies the outline page of the process specification editor with everything its base page
 * needs, all derived from the editor's current input. The base page is handed the editor's
 * specification model, a process container working copy obtained from the input's working copy
 * manager, and a state accessor, delegate, content provider and label provider chosen by the kind
 * of working copy. acquire connects the container before fetching its working copy, and free
 * disconnects the same underlying item, so the two calls form a pair around the page's use of that
 * copy. The initial expansion favours the initialization and team configuration parts for project
 * areas.
 */
package com.ibm.team.process.internal.ide.ui.settings.outline;

import com.ibm.team.process.client.workingcopies.IProcessAreaWorkingCopy;
import com.ibm.team.process.client.workingcopies.IProcessContainerWorkingCopy;
import com.ibm.team.process.client.workingcopies.IProcessDefinitionWorkingCopy;
import com.ibm.team.process.client.workingcopies.IProjectAreaWorkingCopy;
import com.ibm.team.process.client.workingcopies.IWorkingCopyManager;
import com.ibm.team.process.common.IProcessContainer;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.internal.client.workingcopies.ProcessModelHandle;
import com.ibm.team.process.internal.common.model.specification.InitializationElement;
import com.ibm.team.process.internal.common.model.specification.ProcessSpecificationElement;
import com.ibm.team.process.internal.common.model.specification.ProjectConfigurationElement;
import com.ibm.team.process.internal.common.model.specification.TeamConfigurationElement;
import com.ibm.team.process.internal.ide.ui.settings.ProcessSpecificationEditor;
import com.ibm.team.process.internal.ide.ui.settings.model.ProcessSpecificationEditorModel;
import com.ibm.team.process.internal.ide.ui.settings.text.ProcessSpecificationEditorInput;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.ui.IEditorInput;

public class ProcessSpecificationContentOutlinePage extends AbstractProcessSpecificationOutlinePage {

    /**
     * Never reassigned after construction, so every method re-reads the editor's input rather than
     * caching it, and sees whatever input the editor holds at the time of the call.
     */
    private ProcessSpecificationEditor fEditor;

    public ProcessSpecificationContentOutlinePage(ProcessSpecificationEditor editor) {
        this.fEditor = editor;
    }

    @Override
    protected ProcessModelHandle getEditorProcessModelHandle() {
        // Answers the base page's generic handle request with the specification editor model, so
        // both methods always return the same object.
        return getProcessSpecificationModelHandle();
    }

    protected ProcessSpecificationEditorModel getProcessSpecificationModelHandle() {
        return fEditor.getSpecificationModelHandle();
    }

    @Override
    protected boolean isValidInput() {
        // Only the specification editor's own input type carries the working copy manager and
        // process container that the acquire and free methods below depend on.
        return fEditor.getEditorInput() instanceof ProcessSpecificationEditorInput;
    }

    @Override
    protected boolean useStateInformation() {
        IEditorInput editorInput = fEditor.getEditorInput();
        if (editorInput instanceof ProcessSpecificationEditorInput) {
            ProcessSpecificationEditorInput input = (ProcessSpecificationEditorInput) editorInput;
            // The input decides whether to connect to a working copy. Any other input type turns
            // state information off entirely.
            return input.connectToWorkingCopy();
        } else {
            return false;
        }
    }

    @Override
    protected AbstractProcessSpecificationOutlinePageDelegate createOutlinePageDelegate(IProcessContainerWorkingCopy processStateContainer) {
        // Process area working copies are tested first, so a container that is both kinds gets the
        // process area delegate.
        if (processStateContainer instanceof IProcessAreaWorkingCopy) {
            return new ProcessAreaOutlinePageDelegate(this);
        } else if (processStateContainer instanceof IProcessDefinitionWorkingCopy) {
            return new ProcessDefinitionOutlinePageDelegate(this);
        } else {
            // Any other working copy type is rejected outright rather than given a default
            // delegate.
            throw new IllegalArgumentException(Messages.ProcessSpecificationContentOutlinePage_0);
        }
    }

    @Override
    protected List getElementsToExpand() {
        List elementsToExpand = new ArrayList();
        AbstractProcessStateAccessor stateAccess = getProcessStateAccessor();
        IProcessContainerWorkingCopy processContainer = getProcessStateContainerWorkingCopy();
        // Both checks must pass. A project area working copy seen before its state accessor exists
        // falls through to the else branch and expands the whole model root.
        if (processContainer instanceof IProjectAreaWorkingCopy && stateAccess != null) {
            // The cast relies on a project area working copy always wrapping a project area.
            IProjectArea projectArea = (IProjectArea) processContainer.getUnderlyingProcessItem();

            ProcessSpecificationElement root = getProcessSpecificationModelHandle().getRoot();
            if (root != null) {
                // The initialization element is expanded only while the project area is not yet
                // initialized. After initialization only the team configuration is opened.
                if (!projectArea.isInitialized()) {
                    ProjectConfigurationElement projectConfiguration = root.getProjectConfiguration();
                    if (projectConfiguration != null) {
                        InitializationElement initialization = projectConfiguration.getInitialization();
                        if (initialization != null) {
                            elementsToExpand.add(initialization);
                        }
                    }
                }

                TeamConfigurationElement teamConfiguration = root.getTeamConfiguration();
                if (teamConfiguration != null) {
                    elementsToExpand.add(teamConfiguration);
                }
            }
        } else {
            // Process definitions and other containers get the entire model root expanded as one
            // element.
            elementsToExpand.add(getProcessSpecificationModelHandle().getModelRoot());
        }
        return elementsToExpand;
    }

    @Override
    protected AbstractProcessStateAccessor createProcessStateAccessor(IProcessContainerWorkingCopy processStateContainer) {
        if (processStateContainer instanceof IProjectAreaWorkingCopy) {
            // Project areas get a provider that reads live iteration state and maps it back onto
            // the specification model held by this page.
            return new ProcessSpecificationProcessStateProvider((IProjectAreaWorkingCopy) processStateContainer, getProcessSpecificationModelHandle());
        } else if (processStateContainer instanceof IProcessDefinitionWorkingCopy) {
            return new TextModelBasedProcessStateProvider((IProcessDefinitionWorkingCopy) processStateContainer);
        } else {
            // Null means no state accessor. getElementsToExpand treats that as the non-project
            // case.
            return null;
        }
    }

    @Override
    protected AbstractProcessModelContentProvider createProcessModelContentProvider() {
        return new ProcessSpecificationModelContentProvider();
    }

    @Override
    protected AbstractProcessModelLabelProvider createProcessModelLabelProvider(AbstractProcessStateAccessor stateAccessor) {
        return new ProcessSpecificationModelLabelProvider(stateAccessor);
    }

    @Override
    protected IProcessContainerWorkingCopy aquireProcessStateContainerWorkingCopy() {
        IEditorInput input = fEditor.getEditorInput();
        if (input instanceof ProcessSpecificationEditorInput) {
            ProcessSpecificationEditorInput editorInput = (ProcessSpecificationEditorInput) input;
            IWorkingCopyManager manager = editorInput.getWorkingCopyManager();
            IProcessContainer processContainer = editorInput.getProcessContainer();
            // The container is connected before the working copy is requested;
            // freeProcessStateContainerWorkingCopy releases this connection.
            manager.connect(processContainer);
            return (IProcessContainerWorkingCopy) manager.getWorkingCopy(processContainer);
        } else {
            return null;
        }
    }

    @Override
    protected void freeProcessStateContainerWorkingCopy(IProcessContainerWorkingCopy processStateContainer) {
        IEditorInput input = fEditor.getEditorInput();
        if (input instanceof ProcessSpecificationEditorInput) {
            ProcessSpecificationEditorInput editorInput = (ProcessSpecificationEditorInput) input;
            IWorkingCopyManager manager = editorInput.getWorkingCopyManager();
            // Disconnects by the working copy's underlying item, which is the process container
            // connected in the acquire method. Nothing happens when the input is no longer a
            // specification editor input.
            manager.disconnect(processStateContainer.getUnderlyingProcessItem());
        }
    }

}
