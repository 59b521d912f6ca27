package com.ibm.team.process.internal.common.model.specification;

import com.ibm.team.process.common.IDevelopmentLineConfiguration;
import com.ibm.team.process.common.IIterationConfiguration;
import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.common.model.BuildContext;
import com.ibm.team.process.internal.common.model.settings.BehaviorElement;
import com.ibm.team.process.internal.common.model.settings.IterationConfiguration;
import com.ibm.team.process.internal.common.model.settings.PermissionsElement;

import org.xml.sax.Attributes;

/**
 * The configuration of a development line, &lt;timeline id="..."&gt;: its permissions, behavior
 * and iterations.
 */
public class DevelopmentLineConfiguration extends AbstractElement implements IDevelopmentLineConfiguration {

	public DevelopmentLineConfiguration(AbstractElement parent, String namespaceURI, String name, Attributes attributes, BuildContext context) {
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

	/**
	 * The configurations of the top-level iterations, in document order.
	 */
	public IIterationConfiguration[] getIterations() {
		return findChildren(IterationConfiguration.class, new IterationConfiguration[0]);
	}
}
