/*
 * Abstract top of an aspect tree. It holds the handle provider and the working copy of a process
 * container, and writes the XML prolog and opening root tag when the tree is serialized. The
 * constructor checks that both references are non-null, stores them, and then calls the subclass's
 * rebuild. Because rebuild runs from the superclass constructor, it runs before the subclass's own
 * field initializers and constructor body.
 */
package com.ibm.team.process.internal.ide.ui.editors.form;

import com.ibm.team.process.client.workingcopies.IProcessContainerWorkingCopy;
import com.ibm.team.process.common.IRole;
import com.ibm.team.process.common.ModelElement;
import com.ibm.team.process.internal.common.model.AbstractElement;

import org.eclipse.core.runtime.Assert;

public abstract class RootAspect extends AbstractProcessAspect {
	private final IProcessModelHandleProvider fProvider;
	private final IProcessContainerWorkingCopy fWorkingCopy;
	
	private static final String PROLOG = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"; //$NON-NLS-1$
	private static final String NAME_SPACE_ATTRIBUTE = "xmlns"; //$NON-NLS-1$

	public RootAspect(String id, String xmlTag, IProcessModelHandleProvider provider, IProcessContainerWorkingCopy workingCopy) {
		// The id also serves as the display name, and the null parent marks this node as the root.
		super(id, id, xmlTag, null);
		Assert.isNotNull(provider);
		Assert.isNotNull(workingCopy);
		fProvider = provider;
		fWorkingCopy = workingCopy;
		// Both fields are set before this call, so rebuild can use the working copy and the
		// provider.
		rebuild();
	}
	
	public abstract void rebuild();

	public IProcessContainerWorkingCopy getProcessContainerWorkingCopy() {
		return fWorkingCopy;
	}

	public IProcessModelHandleProvider getSpecificationModelHandleProvider() {
		return fProvider;
	}
	
	public ModelElement getConfigurationRoot() {
		return getConfigurationElement();
	}

	public boolean isBehaviorAspect() {
		return false;
	}

	public boolean isPermissionsAspect() {
		return false;
	}
	
	public boolean isTeamAspect() {
		return false;
	}

	public boolean isProjectAspect() {
		return false;
	}
	
	public boolean isConfigurable() {
		return false;
	}

	protected String createElementStart(String parentLineIndent, boolean advanceIndent, String lineDelimiter) {
		StringBuffer buffer= new StringBuffer();
		
		buffer.append(PROLOG);
		buffer.append(lineDelimiter);
		buffer.append("<"); //$NON-NLS-1$
		buffer.append(getXmlTag());
		buffer.append(" "); //$NON-NLS-1$
		buffer.append(NAME_SPACE_ATTRIBUTE);
		buffer.append("=\""); //$NON-NLS-1$
		buffer.append("http://com.ibm.team.process"); //$NON-NLS-1$
		buffer.append("\">"); //$NON-NLS-1$
		buffer.append(lineDelimiter);
		return buffer.toString();
	}
	
	protected boolean isNextSibling(AbstractElement sibling) {
		// Root aspects have no parent
		return false;
	}
	
	/**
	 * Returns the roles of the first RoleDefinitionAspect child, or an empty array if there is
	 * none.
	 */
	public IRole[] getDefinedRoles() {
		AbstractProcessAspect[] children = getChildren();
		for (int i = 0; i < children.length; i++) {
			AbstractProcessAspect aspect = children[i];
			if (aspect instanceof RoleDefinitionAspect) {
				return ((RoleDefinitionAspect)aspect).getDefinedRoles();
			}
		}
		return new IRole[0];
	}

}
