package com.ibm.team.process.internal.common.model.settings;

import com.ibm.team.process.common.IDevelopmentLineConfiguration;
import com.ibm.team.process.common.IIterationConfiguration;
import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.common.model.BuildContext;

import org.xml.sax.Attributes;

/**
 * The configuration of an iteration, &lt;iteration id="..."&gt;, inside a timeline or another
 * iteration: its permissions, behavior and child iterations.
 */
public class IterationConfiguration extends AbstractElement implements IIterationConfiguration {

	public IterationConfiguration(AbstractElement parent, String namespaceURI, String name, Attributes attributes, BuildContext context) {
		super(parent, namespaceURI, name, attributes, context);
	}

	public static final String ID_ATTRIBUTE = "id"; //$NON-NLS-1$

	/**
	 * The value of the "id" attribute.
	 */
	public String getId() {
		return getAttribute(ID_ATTRIBUTE);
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

	public IIterationConfiguration[] getChildIterations() {
		return findChildren(IterationConfiguration.class, new IterationConfiguration[0]);
	}

	/**
	 * The iteration this one stands in, or null for a top-level iteration.
	 */
	public IIterationConfiguration getParentIteration() {
		AbstractElement parent = getParentElement();
		return parent instanceof IterationConfiguration ? (IterationConfiguration) parent : null;
	}

	/**
	 * The development line the iteration stands in, or null when it stands in none.
	 */
	public IDevelopmentLineConfiguration getDevelopmentLine() {
		AbstractElement parent = getParentElement();
		while (parent != null && !(parent instanceof IDevelopmentLineConfiguration)) {
			parent = parent.getParentElement();
		}
		return (IDevelopmentLineConfiguration) parent;
	}
}
