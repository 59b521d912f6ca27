package com.ibm.team.filesystem.ide.ui.internal.wizards.load;

import com.ibm.team.filesystem.ui.wrapper.WorkspaceComponentWrapper;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.jface.wizard.Wizard;

/**
 * Abstract base class for any extra Load Wizards to be registered with
 * <code>extraLoadWizards</code> ep
 */
public abstract class AbstractExtraLoadWizard extends Wizard implements IExtraLoadWizard {

    // data exchange area for basic information about the current wizard input
    protected LoadWizardInput input;

    /**
     * Every accessor below reads this field, so calling them before this setter fails with a
     * NullPointerException.
     */
    @Override
    public void setLoadWizardInput(LoadWizardInput rinput) {
        input = rinput;
    }

    public ITeamRepository getRepository() {
        return input.getRepository();
    }

    public IWorkspaceConnection getSelectedWorkspace() {
        return input.getWorkspaceConnection();
    }

    /*
     * This method may only be called from a wizard page's or wizard's setVisible() method.
     */
    public List<IComponent> getSelectedComponents() {
        // A null collection means the wrappers are not filled in yet and throws, so an empty
        // returned list only ever means no components are selected.
        Collection<WorkspaceComponentWrapper> components = input.getComponentWrappers();
        if (components == null) {
            throw new IllegalStateException(
                    "Selected components have not yet been initialized. Wait until setVisible() is called on your first wizard page before calling this method."); //$NON-NLS-1$
        }
        List<IComponent> selectedComponents = new ArrayList<IComponent>();
        for (WorkspaceComponentWrapper wrapper : components) {
            selectedComponents.add(wrapper.getComponent());
        }
        return selectedComponents;
    }

    /**
     * Subclasses override this to return false when their flow does not load files.
     */
    @Override
    public boolean canLoadFiles() {
        // default implementation always allows file load
        return true;
    }

}
