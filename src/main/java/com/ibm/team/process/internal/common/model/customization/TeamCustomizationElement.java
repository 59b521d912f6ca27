package com.ibm.team.process.internal.common.model.customization;

import java.util.ArrayList;
import java.util.List;

import com.ibm.team.process.common.ModelElement;
import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.common.model.BuildContext;
import com.ibm.team.process.internal.common.model.settings.BehaviorElement;
import com.ibm.team.process.internal.common.model.settings.IterationConfiguration;
import com.ibm.team.process.internal.common.model.settings.PermissionsElement;
import com.ibm.team.process.internal.common.model.settings.RoleDefinitions;
import com.ibm.team.process.internal.common.model.specification.DevelopmentLineConfiguration;

import org.xml.sax.Attributes;

/**
 * The root of a team customization, &lt;team-customization&gt;.
 */
public class TeamCustomizationElement extends AbstractElement {

	public TeamCustomizationElement(AbstractElement parent, String namespaceURI, String name, Attributes attributes, BuildContext context) {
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
	 * The &lt;iteration&gt; configurations of the customization at any depth (below the root, below
	 * its timelines and below other iterations), in document order.
	 */
	public IterationConfiguration[] getIterationConfigurations() {
		List<IterationConfiguration> iterations = new ArrayList<IterationConfiguration>();
		collectIterations(this, iterations);
		return iterations.toArray(new IterationConfiguration[iterations.size()]);
	}

	private static void collectIterations(AbstractElement element, List<IterationConfiguration> iterations) {
		for (ModelElement child : element.getChildElements()) {
			if (child instanceof IterationConfiguration) {
				iterations.add((IterationConfiguration) child);
			}
			if (child instanceof IterationConfiguration || child instanceof DevelopmentLineConfiguration) {
				collectIterations((AbstractElement) child, iterations);
			}
		}
	}

	/**
	 * The first &lt;role-definitions&gt; child, or null.
	 */
	public RoleDefinitions getRoleDefinitionsElement() {
		return (RoleDefinitions) findChild(RoleDefinitions.class);
	}

	/**
	 * The &lt;iteration-type&gt; configurations, in document order.
	 */
	public IterationTypeConfiguration[] getIterationTypeConfigurations() {
		return findChildren(IterationTypeConfiguration.class, new IterationTypeConfiguration[0]);
	}
}
