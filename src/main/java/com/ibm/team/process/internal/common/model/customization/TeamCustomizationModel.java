package com.ibm.team.process.internal.common.model.customization;

import com.ibm.team.process.common.IRole2;
import com.ibm.team.process.internal.common.model.AbstractElementBuilder;
import com.ibm.team.process.internal.common.model.AbstractModel;
import com.ibm.team.process.internal.common.model.settings.BehaviorElement;
import com.ibm.team.process.internal.common.model.settings.IterationConfiguration;
import com.ibm.team.process.internal.common.model.settings.PermissionsElement;
import com.ibm.team.process.internal.common.model.settings.RoleDefinitions;

/**
 * The model of a team customization, read from its XML (&lt;team-customization&gt;).
 */
public class TeamCustomizationModel extends AbstractModel {

	public AbstractElementBuilder getRootBuilder() {
		return new TeamCustomizationBuilder();
	}

	/**
	 * The &lt;team-customization&gt; element, or null when none was read.
	 */
	public TeamCustomizationElement getRoot() {
		return (TeamCustomizationElement) findChild(TeamCustomizationElement.class);
	}

	/**
	 * The &lt;permissions&gt; of the customization, or null.
	 */
	public PermissionsElement getPermissions() {
		TeamCustomizationElement root = getRoot();
		return root != null ? root.getPermissions() : null;
	}

	/**
	 * The &lt;behavior&gt; of the customization, or null.
	 */
	public BehaviorElement getBehavior() {
		TeamCustomizationElement root = getRoot();
		return root != null ? root.getBehavior() : null;
	}

	/**
	 * The &lt;iteration&gt; configurations of the customization at any depth, in document order.
	 */
	public IterationConfiguration[] getIterationConfigurations() {
		TeamCustomizationElement root = getRoot();
		return root != null ? root.getIterationConfigurations() : new IterationConfiguration[0];
	}

	/**
	 * The &lt;iteration-type&gt; configurations of the customization, in document order.
	 */
	public IterationTypeConfiguration[] getIterationTypeConfigurations() {
		TeamCustomizationElement root = getRoot();
		return root != null ? root.getIterationTypeConfigurations() : new IterationTypeConfiguration[0];
	}

	/**
	 * The roles of the &lt;role-definitions&gt;, in document order; none when there is no such block.
	 */
	public IRole2[] getRoleDefinitions() {
		TeamCustomizationElement root = getRoot();
		RoleDefinitions roleDefinitions = root != null ? root.getRoleDefinitionsElement() : null;
		return roleDefinitions != null ? roleDefinitions.getRoleDefinitions() : new IRole2[0];
	}
}
