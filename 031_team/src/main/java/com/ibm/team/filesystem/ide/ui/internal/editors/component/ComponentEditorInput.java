/*
 * Describes what a component editor opens: either an existing component, held as a
 * ComponentWrapper, or a new component that has no wrapper yet. A new component can also carry a
 * default owner and read scope. Both static factories build edit inputs, and a
 * WorkspaceComponentWrapper is turned into a plain ComponentWrapper, so the rest of the class
 * handles only one wrapper type. The name and tooltip fall back to a localized new-component text
 * when no component is held. Equality and hash codes depend only on the wrapped component, so the
 * owner and read scope never affect them.
 */
package com.ibm.team.filesystem.ide.ui.internal.editors.component;

import com.ibm.team.filesystem.ui.wrapper.AbstractWrapper;
import com.ibm.team.filesystem.ui.wrapper.ComponentWrapper;
import com.ibm.team.filesystem.ui.wrapper.WorkspaceComponentWrapper;
import com.ibm.team.internal.filesystem.ui.ImagePool;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.dto.IReadScope;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

public class ComponentEditorInput implements IEditorInput {

    /**
     * Passes false, so the constructor requires a component; a null argument makes Assert.isLegal
     * throw IllegalArgumentException.
     */
    public static ComponentEditorInput newForEdit(ComponentWrapper component) {
        return new ComponentEditorInput(false, component);
    }

    /**
     * Same contract as the other factory, but the workspace wrapper is reduced to its repository
     * and component before it is stored.
     */
    public static ComponentEditorInput newForEdit(WorkspaceComponentWrapper component) {
        return new ComponentEditorInput(false, component);
    }

    /** The component being edited, or <code>null</code> for a new component. */
    private ComponentWrapper fComponent;

    /** The default owner of a new component, or <code>null</code>. */
    private AbstractWrapper fDefaultOwner;

    /** The default read scope of a new component, or <code>null</code>. */
    private IReadScope fDefaultReadScope;

    /** <code>true</code> for editing a new component, <code>false</code> for editing an existing component. */
    private boolean fIsCreation;

    /**
     * Constructor.
     * @param isCreation <code>true</code> for editing a new component, <code>false</code> for editing an existing component
     * @param component the component to be edited, not <code>null</code> if editing an existing component
     */
    private ComponentEditorInput(boolean isCreation, ComponentWrapper component) {
        // For creation the component argument is ignored and fComponent stays null, which the
        // getters, getName and equals treat as the new-component case.
        if (!isCreation) {
            Assert.isLegal(component != null);
            fComponent = component;
        }
        fIsCreation = isCreation;
    }

    private ComponentEditorInput(boolean isCreation, WorkspaceComponentWrapper component) {
        if (!isCreation) {
            Assert.isLegal(component != null);
            // Builds a fresh ComponentWrapper, so fComponent has the same type whichever factory
            // was used.
            fComponent = new ComponentWrapper(component.getRepository(), component.getComponent());
        }
        fIsCreation = isCreation;
    }

    public ITeamRepository getRepository() {
        return fComponent != null ? fComponent.getRepository() : null;
    }

    public IComponent getComponent() {
        return fComponent != null ? fComponent.getComponent() : null;
    }

    public ComponentWrapper getComponentWrapper() {
        return fComponent;
    }

    public AbstractWrapper getOwner() {
        return fDefaultOwner;
    }

    /**
     * Returns this so a caller can chain setOwner and setReadScope on a new input. The owner is
     * not part of equals or hashCode.
     */
    public ComponentEditorInput setOwner(AbstractWrapper owner)
    {
        fDefaultOwner = owner;

        return this;
    }

    public IReadScope getReadScope() {
        return fDefaultReadScope;
    }

    public final ComponentEditorInput setReadScope(IReadScope readScope) {
        fDefaultReadScope = readScope;

        return this;
    }

    public boolean isCreation() {
        return fIsCreation;
    }

    /**
     * The tab title is the component's name when editing and the new-component message otherwise;
     * getToolTipText returns the same string.
     */
    public String getName() {
        if (fComponent != null) {
            return fComponent.getComponent().getName();
        } else {
            return Messages.ComponentEditorInput_NewComponent; 
        }
    }

    public String getToolTipText() {
        if (fComponent != null) {
            return fComponent.getComponent().getName();
        } else {
            return Messages.ComponentEditorInput_NewComponent;
        }
    }

    public ImageDescriptor getImageDescriptor() {
        return ImagePool.COMPONENT;
    }

    /**
     * Existence is reported unconditionally, and getPersistable returns null, so the workbench has
     * nothing to save for restoring this input.
     */
    public boolean exists() {
        return true;
    }

    public IPersistableElement getPersistable() {
        return null;
    }

    public Object getAdapter(Class adapter) {
        return null;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Only fComponent contributes to the hash. For example, an input with no component hashes
        // to 31 * 1 + 0 = 31.
        result = prime * result + ((fComponent == null) ? 0 : fComponent.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // An exact class match is required, so an instance of a subclass never equals an instance
        // of this class.
        if (getClass() != obj.getClass())
            return false;
        final ComponentEditorInput other = (ComponentEditorInput) obj;
        // Two null components compare equal, so any two inputs without a component are equal,
        // whatever their owner or read scope.
        if (fComponent == null) {
            if (other.fComponent != null)
                return false;
        } else if (!fComponent.equals(other.fComponent))
            return false;
        return true;
    }

}
