package com.ibm.team.process.internal.common.model.state;

import com.ibm.team.process.common.IIterationState;
import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.common.model.BuildContext;

import org.xml.sax.Attributes;

/**
 * The state of an iteration, &lt;iteration id="..."&gt;, and of its child iterations.
 */
public class IterationStateElement extends AbstractElement implements IIterationState {

	public IterationStateElement(AbstractElement parent, String namespaceURI, String name, Attributes attributes, BuildContext context) {
		super(parent, namespaceURI, name, attributes, context);
	}

	public static final String ID_ATTRIBUTE = "id"; //$NON-NLS-1$
	public static final String NAME_ATTRIBUTE = "name"; //$NON-NLS-1$
	public static final String CURRENT_ATTRIBUTE = "current"; //$NON-NLS-1$
	public static final String ITERATION_TYPE_ATTRIBUTE = "iterationType"; //$NON-NLS-1$
	public static final String START_DATE_ATTRIBUTE = "start"; //$NON-NLS-1$
	public static final String END_DATE_ATTRIBUTE = "end"; //$NON-NLS-1$

	/**
	 * The value of the "id" attribute.
	 */
	public String getId() {
		return getAttribute(ID_ATTRIBUTE);
	}

	/**
	 * The value of the "name" attribute.
	 */
	public String getIterationName() {
		return getAttribute(NAME_ATTRIBUTE);
	}

	/**
	 * The value of the "iterationType" attribute, or null for an iteration without a type.
	 */
	public String getIterationTypeId() {
		return getAttribute(ITERATION_TYPE_ATTRIBUTE);
	}

	/**
	 * The value of the "start" attribute, as written, or null.
	 */
	public String getStartDateData() {
		return getAttribute(START_DATE_ATTRIBUTE);
	}

	/**
	 * The value of the "end" attribute, as written, or null.
	 */
	public String getEndDateData() {
		return getAttribute(END_DATE_ATTRIBUTE);
	}

	/**
	 * Whether the iteration is marked current (current="true").
	 */
	public boolean isCurrent() {
		return Boolean.valueOf(getAttribute(CURRENT_ATTRIBUTE)).booleanValue();
	}

	/**
	 * The states of the child iterations, in document order.
	 */
	public IterationStateElement[] getChildIterations() {
		return findChildren(IterationStateElement.class, new IterationStateElement[0]);
	}

	/**
	 * The iteration this one stands in, or null for a top-level iteration.
	 */
	public IterationStateElement getParentIteration() {
		AbstractElement parent = getParentElement();
		return parent instanceof IterationStateElement ? (IterationStateElement) parent : null;
	}

	/**
	 * The development line the iteration stands in, or null when it stands in none.
	 */
	public DevelopmentLineStateElement getDevelopmentLine() {
		AbstractElement parent = getParentElement();
		while (parent != null && !(parent instanceof DevelopmentLineStateElement)) {
			parent = parent.getParentElement();
		}
		return (DevelopmentLineStateElement) parent;
	}
}
