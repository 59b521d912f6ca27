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

/**
 * Editor input for components
 * <p>
 * It can be used to pass information to establish the context of a 
 * component operation (or subtype thereof).
 */
public class ComponentEditorInput implements IEditorInput {

	private ComponentWrapper fComponent;
	private AbstractWrapper fDefaultOwner;
	private IReadScope fDefaultReadScope;
	private boolean fIsCreation;

	public static ComponentEditorInput newForEdit(ComponentWrapper component) {
		return new ComponentEditorInput(false, component);
	}
	
	public static ComponentEditorInput newForEdit(WorkspaceComponentWrapper component) {
		return new ComponentEditorInput(false, component);
	}
	
	/**
	 * Only an edit input needs a component; for creation the component stays null. Only the edit
	 * factories are public.
	 */
	private ComponentEditorInput(boolean isCreation, ComponentWrapper component) {
		if(!isCreation) {
			Assert.isLegal(component != null);
			fComponent = component;
		}
		fIsCreation = isCreation;
	}
	
	private ComponentEditorInput(boolean isCreation, WorkspaceComponentWrapper component) {
		if (! isCreation) {
			Assert.isLegal(component != null);
			// The workspace component is reduced to a plain ComponentWrapper built from its
			// repository and component.
			fComponent = new ComponentWrapper(component.getRepository(), component.getComponent());
		}
		fIsCreation = isCreation;
	}

	/**
	 * Gets the repository.
	 * @return Returns an ITeamRepository
	 */
	public ITeamRepository getRepository() {
		return fComponent != null ? fComponent.getRepository() : null;
	}
	
	/**
	 * Returns the repository item.
	 * @return Returns an IComponent
	 */
	public IComponent getComponent() {
		return fComponent != null ? fComponent.getComponent() : null;
	}
	
	/**
	 * Returns the component.
	 * 
	 * @return Returns a ComponentWrapper
	 */
	public ComponentWrapper getComponentWrapper() {
		return fComponent;
	}
	
	/**
	 * Gets the default owner.
	 * @return Returns the default owner
	 */
	public AbstractWrapper getOwner() {
		return fDefaultOwner;
	}
	
	/**
	 * Sets the default owner.
	 * @param owner the default owner
	 */
	public ComponentEditorInput setOwner(AbstractWrapper owner) {
		this.fDefaultOwner = owner;
		return this;
	}
	
	/**
	 * Gets the default read scope.
	 * @return Returns the read scope
	 */
	public IReadScope getReadScope() {
		return fDefaultReadScope;
	}
	
	/**
	 * Sets the default read scope.
	 * @param readScope the read scope to use
	 */
	public final ComponentEditorInput setReadScope(IReadScope readScope) {
		this.fDefaultReadScope = readScope;
		return this;
	}
	
	/**
	 * Returns the isCreation.
	 * @return Returns a boolean
	 */
	public boolean isCreation() {
		return fIsCreation;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.IEditorInput#getName()
	 */
	public String getName() {
		// With no component, as in creation mode, the generic new-component text is shown.
		if (fComponent != null) {
			return fComponent.getComponent().getName();
		} else {
			return Messages.ComponentEditorInput_NewComponent;
		}
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.IEditorInput#getToolTipText()
	 */
	public String getToolTipText() {
		if (fComponent != null) {
			return fComponent.getComponent().getName();
		} else {
			return Messages.ComponentEditorInput_NewComponent;
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IEditorInput#getImageDescriptor()
	 */
	public ImageDescriptor getImageDescriptor() {
		return ImagePool.COMPONENT;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IEditorInput#exists()
	 */
	public boolean exists() {
		return true;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IEditorInput#getPersistable()
	 */
	public IPersistableElement getPersistable() {
		// With no persistable element, this input is not restored in a later session.
		return null;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.IAdaptable#getAdapter(java.lang.Class)
	 */
	public Object getAdapter(Class adapter) {
		return null;
	}
	
	/**
	 * Only the component counts toward identity; owner, read scope and the creation flag are
	 * ignored. With no component the hash is 31*1+0 = 31.
	 */
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((fComponent == null) ? 0 : fComponent.hashCode());
		return result;
	}

	/**
	 * Two inputs for the same component are equal, so opening one while an editor for the other is
	 * open reuses that editor.
	 */
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		final ComponentEditorInput other = (ComponentEditorInput) obj;
		if (fComponent == null) {
			if (other.fComponent != null) {
				return false;
			}
		} else if (!fComponent.equals(other.fComponent)) {
			return false;
		}
		return true;
	}


}
