package com.ibm.team.process.internal.service.migration.M3.settings;

import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.common.model.BuildContext;

import org.xml.sax.Attributes;

/**
 * Base for iteration elements. Provides navigation up the element tree and a default role list.
 */
public abstract class M3AbstractIterationConfiguration extends AbstractElement {

	/**
	 * Constructor for an M3 model element
	 * 
	 * @param parent
	 *            The parent element
	 * @param namespaceURI
	 *            The namespace to add to the element
	 * @param name
	 *            The name of this element
	 * @param attributes
	 *            The "raw" attributes from the stream parser with namespace
	 *            fields
	 * @param context
	 *            The BuildContext for the stream parser's in process plus
	 *            directives etc.
	 */
	protected M3AbstractIterationConfiguration(AbstractElement parent, String namespaceURI, String name,
			Attributes attributes, BuildContext context) {
		super(parent, namespaceURI, name, attributes, context);
	}

	/**
	 * Only the direct parent is checked. A top-level iteration directly under a development line
	 * gets null.
	 */
	public M3IterationConfiguration getParentIteration() {
		AbstractElement parent = getParentElement();
		if (parent instanceof M3IterationConfiguration) {
			return (M3IterationConfiguration) parent;
		}
		return null;
	}

	/**
	 * Walks any number of ancestors. It throws instead of returning null, so callers may use the
	 * result directly.
	 */
	public M3DevelopmentLineConfiguration getDevelopmentLine() {
		AbstractElement parent = getParentElement();
		while (parent != null) {
			if (parent instanceof M3DevelopmentLineConfiguration) {
				return (M3DevelopmentLineConfiguration) parent;
			}
			parent = parent.getParentElement();
		}
		throw new IllegalStateException("Iteration is not parented by a development line");
	}

	/**
	 * The default has no roles and returns an empty array, not null. Subclasses that hold role
	 * children override this.
	 */
	public M3RoleElement[] getRoleElements() {
		return new M3RoleElement[0];
	}
}
