/*
 * Lets JFace viewers match configuration model elements by a qualified id instead of object
 * identity. getQualifiedId walks up the parent chain, appending each element's name or id to its
 * parent's qualified id with no separator. The chain stops at a process specification or team
 * customization element, whose name is used alone. equals compares these strings and hashCode
 * hashes them, so the two stay consistent.
 */
package com.ibm.team.process.internal.ide.ui.settings.model;

import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.common.model.customization.IterationTypeConfiguration;
import com.ibm.team.process.internal.common.model.customization.TeamCustomizationElement;
import com.ibm.team.process.internal.common.model.settings.BehaviorElement;
import com.ibm.team.process.internal.common.model.settings.BehaviorRoleElement;
import com.ibm.team.process.internal.common.model.settings.IterationConfiguration;
import com.ibm.team.process.internal.common.model.settings.PermissionsElement;
import com.ibm.team.process.internal.common.model.settings.PermissionsRoleElement;
import com.ibm.team.process.internal.common.model.settings.ProcessConfiguration;
import com.ibm.team.process.internal.common.model.settings.RoleDefinition;
import com.ibm.team.process.internal.common.model.settings.RoleDefinitions;
import com.ibm.team.process.internal.common.model.specification.ConfigurationDataElement;
import com.ibm.team.process.internal.common.model.specification.DataElement;
import com.ibm.team.process.internal.common.model.specification.DevelopmentLineConfiguration;
import com.ibm.team.process.internal.common.model.specification.InitializationElement;
import com.ibm.team.process.internal.common.model.specification.ProcessSpecificationElement;
import com.ibm.team.process.internal.common.model.specification.ProjectConfigurationElement;
import com.ibm.team.process.internal.common.model.specification.TeamConfigurationElement;

import org.eclipse.jface.viewers.IElementComparer;

public class ConfigurationElementComparer implements IElementComparer {

	/**
	 * Replaces null or blank ids, so elements lacking an id still yield a non-empty segment;
	 * siblings of one type without ids then compare equal.
	 */
	static final String MISSING_ID = "<missing_id>"; //$NON-NLS-1$

	/**
	 * An element whose qualified id is null hashes to 0.
	 */
	public int hashCode(Object element) {
		String qualifiedId= getQualifiedId(element);
		if (qualifiedId != null)
			return qualifiedId.hashCode();
		return 0;
	}

	/**
	 * Identical references, including two nulls, are equal; otherwise the qualified ids decide, so
	 * two distinct objects with the same path of names and ids count as the same viewer element.
	 */
	public boolean equals(Object a, Object b) {
		if (a == b)
			return true;
		if (a == null)
			return false;

		String aId= getQualifiedId(a);
		String bId= getQualifiedId(b);
		return aId.equals(bId);
	}

	/**
	 * Example: a project configuration named P under a specification named S gives SP, and a role
	 * definition with a blank id under a parent whose qualified id is SP gives SP<missing_id>.
	 * String.valueOf turns a null parent id into the text null. Types not listed here, and null,
	 * yield the empty string, so any two of them compare equal.
	 */
	private String getQualifiedId(Object object) {
		if (object instanceof ProcessSpecificationElement) {
			return ((ProcessSpecificationElement)object).getName();
		} else if (object instanceof ProjectConfigurationElement) {
			ProjectConfigurationElement element= (ProjectConfigurationElement)object;
			return new StringBuilder(String.valueOf(getQualifiedId(element.getParentElement()))).append(element.getName()).toString();
		} else if (object instanceof TeamConfigurationElement) {
			TeamConfigurationElement element= (TeamConfigurationElement)object;
			return new StringBuilder(String.valueOf(getQualifiedId(element.getParentElement()))).append(element.getName()).toString();
		} else if (object instanceof RoleDefinitions) {
			RoleDefinitions element= (RoleDefinitions)object;
			return new StringBuilder(String.valueOf(getQualifiedId(element.getParentElement()))).append(element.getName()).toString();
		} else if (object instanceof RoleDefinition) {
			RoleDefinition element= (RoleDefinition)object;
			return new StringBuilder(String.valueOf(getQualifiedId(element.getParentElement()))).append(checkId(element.getId())).toString();
		} else if (object instanceof InitializationElement ||
				object instanceof DataElement ||
				object instanceof PermissionsElement ||
				object instanceof BehaviorElement) {
			// These four element types are keyed by name rather than id.
			AbstractElement element= (AbstractElement)object;
			return new StringBuilder(String.valueOf(getQualifiedId(element.getParentElement()))).append(element.getName()).toString();
		} else if (object instanceof ConfigurationDataElement) {
			ConfigurationDataElement element= (ConfigurationDataElement)object;
			return new StringBuilder(String.valueOf(getQualifiedId(element.getParentElement()))).append(checkId(element.getId())).toString();
		} else if (object instanceof PermissionsRoleElement) {
			PermissionsRoleElement element= (PermissionsRoleElement)object;
			return new StringBuilder(String.valueOf(getQualifiedId(element.getParentElement()))).append(checkId(element.getId())).toString();
		} else if (object instanceof ProcessConfiguration) {
			ProcessConfiguration element= (ProcessConfiguration)object;
			return new StringBuilder(String.valueOf(getQualifiedId(element.getParentElement()))).append(checkId(element.getId())).toString();
		} else if (object instanceof BehaviorRoleElement) {
			BehaviorRoleElement element= (BehaviorRoleElement)object;
			return new StringBuilder(String.valueOf(getQualifiedId(element.getParentElement()))).append(checkId(element.getId())).toString();
		} else if (object instanceof DevelopmentLineConfiguration) {
			DevelopmentLineConfiguration element= (DevelopmentLineConfiguration)object;
			return new StringBuilder(String.valueOf(getQualifiedId(element.getParentElement()))).append(checkId(element.getId())).toString();
		} else if (object instanceof TeamCustomizationElement) {
			// A team customization element starts a chain of its own, like the specification
			// element, and ignores its parent.
			return ((AbstractElement)object).getName();
		} else if (object instanceof IterationConfiguration) {
			IterationConfiguration element= (IterationConfiguration)object;
			return new StringBuilder(String.valueOf(getQualifiedId(element.getParentElement()))).append(checkId(element.getId())).toString();
		} else if (object instanceof IterationTypeConfiguration) {
			IterationTypeConfiguration element= (IterationTypeConfiguration)object;
			return new StringBuilder(String.valueOf(getQualifiedId(element.getParentElement()))).append(checkId(element.getId())).toString();
		}
		return ""; //$NON-NLS-1$
	}

	/**
	 * Trimming means an id made only of spaces also becomes MISSING_ID.
	 */
	private String checkId(String id) {
		if (id == null || id.trim().equals(""))  //$NON-NLS-1$
			id= MISSING_ID;
		return id;
	}

}
