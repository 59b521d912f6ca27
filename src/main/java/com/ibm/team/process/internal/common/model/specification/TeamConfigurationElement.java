package com.ibm.team.process.internal.common.model.specification;

import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.common.model.BuildContext;
import com.ibm.team.process.internal.common.model.customization.IterationTypeConfiguration;
import com.ibm.team.process.internal.common.model.settings.BehaviorElement;
import com.ibm.team.process.internal.common.model.settings.PermissionsElement;

import org.xml.sax.Attributes;

/**
 * The configuration of the team areas, &lt;team-configuration&gt;: permissions, behavior, the
 * configurations of the development lines and of the iteration types.
 */
public class TeamConfigurationElement extends AbstractElement {

	public TeamConfigurationElement(AbstractElement parent, String namespaceURI, String name, Attributes attributes, BuildContext context) {
		super(parent, namespaceURI, name, attributes, context);
	}

	/**
	 * The &lt;permissions&gt; child, or null.
	 */
	public PermissionsElement getPermissions() {
		return (PermissionsElement) findChild(PermissionsElement.class);
	}

	/**
	 * The &lt;behavior&gt; child, or null.
	 */
	public BehaviorElement getBehavior() {
		return (BehaviorElement) findChild(BehaviorElement.class);
	}

	/**
	 * The &lt;timeline&gt; configurations, in document order.
	 */
	public DevelopmentLineConfiguration[] getDevelopmentLineConfigurations() {
		return findChildren(DevelopmentLineConfiguration.class, new DevelopmentLineConfiguration[0]);
	}

	/**
	 * The &lt;iteration-type&gt; configurations, in document order.
	 */
	public IterationTypeConfiguration[] getIterationTypeConfigurations() {
		return findChildren(IterationTypeConfiguration.class, new IterationTypeConfiguration[0]);
	}
}
