package com.ibm.team.process.internal.common.model.state;

import com.ibm.team.process.common.IDevelopmentLineState;
import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.common.model.BuildContext;

import org.xml.sax.Attributes;

/**
 * The state of a development line, &lt;timeline id="..."&gt;, and its iterations.
 */
public class DevelopmentLineStateElement extends AbstractElement implements IDevelopmentLineState {

	public DevelopmentLineStateElement(AbstractElement parent, String namespaceURI, String name, Attributes attributes, BuildContext context) {
		super(parent, namespaceURI, name, attributes, context);
	}

	public static final String ID_ATTRIBUTE = "id"; //$NON-NLS-1$
	public static final String NAME_ATTRIBUTE = "name"; //$NON-NLS-1$
	public static final String PROJECT_TIMELINE_ATTRIBUTE = "projectTimeline"; //$NON-NLS-1$

	/**
	 * The value of the "id" attribute.
	 */
	public String getId() {
		return getAttribute(ID_ATTRIBUTE);
	}

	/**
	 * The value of the "name" attribute.
	 */
	public String getDevelopmentLineName() {
		return getAttribute(NAME_ATTRIBUTE);
	}

	/**
	 * Whether the timeline is the project's (projectTimeline="true").
	 */
	public boolean isProjectDevelopmentLine() {
		return Boolean.valueOf(getAttribute(PROJECT_TIMELINE_ATTRIBUTE)).booleanValue();
	}

	/**
	 * The states of the top-level iterations, in document order.
	 */
	public IterationStateElement[] getIterations() {
		return findChildren(IterationStateElement.class, new IterationStateElement[0]);
	}
}
