/*
 * Node in the process editor's aspect tree for role definitions. Its configuration element is
 * taken from a process specification or a team customization, and it reports the roles defined
 * there. It is configurable but is not a behavior, permissions, team or project aspect.
 */
package com.ibm.team.process.internal.ide.ui.editors.form;

import com.ibm.team.process.common.IRole;
import com.ibm.team.process.common.ModelElement;
import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.common.model.customization.TeamCustomizationElement;
import com.ibm.team.process.internal.common.model.settings.RoleDefinitions;
import com.ibm.team.process.internal.common.model.specification.ProcessSpecificationElement;

public class RoleDefinitionAspect extends AbstractProcessAspect {
	
	public RoleDefinitionAspect(RootAspect parent) {
		super("roles", Messages.RoleDefinitionAspect_0, "role-definitions", parent); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public String getHtmlDescription() {
		return Messages.RoleDefinitionAspect_3; 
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
		return true;
	}
	
	/**
	 * Any parent other than these two kinds gives null, which means there is no role definitions
	 * element.
	 */
	protected ModelElement getConfigurationElement(ModelElement parentElement) {
		if (parentElement instanceof ProcessSpecificationElement)
			return ((ProcessSpecificationElement)parentElement).getRoleDefinitionsElement();
		if (parentElement instanceof TeamCustomizationElement)
			return ((TeamCustomizationElement)parentElement).getRoleDefinitionsElement();
		return null;
	}

	/**
	 * Returns true for any sibling, so placement does not depend on which element comes next.
	 */
	protected boolean isNextSibling(AbstractElement sibling) {
		// Role definitions can be anywhere, regardless of their parent
		return true;
	}
	
	public IRole[] getDefinedRoles() {
		// The configuration element must be a RoleDefinitions or null.
		RoleDefinitions roleDefinitions = (RoleDefinitions)getConfigurationElement();
		if (roleDefinitions != null) {
			return (IRole[]) roleDefinitions.getRoleDefinitions();
		}
		// An empty array instead of null lets callers loop over the result without a null check.
		return new IRole[0]; // no role definitions
	}
}
