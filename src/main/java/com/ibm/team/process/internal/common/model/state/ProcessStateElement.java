package com.ibm.team.process.internal.common.model.state;

import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.common.model.BuildContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xml.sax.Attributes;

/**
 * The root element of a process state, &lt;process-state&gt;.
 */
public class ProcessStateElement extends AbstractElement {

	public ProcessStateElement(AbstractElement parent, String namespaceURI, String name, Attributes attributes, BuildContext context) {
		super(parent, namespaceURI, name, attributes, context);
	}

	/**
	 * The timelines, in document order.
	 */
	public DevelopmentLineStateElement[] getDevelopmentLines() {
		return findChildren(DevelopmentLineStateElement.class, new DevelopmentLineStateElement[0]);
	}

	/**
	 * The iteration types of all &lt;iteration-types&gt; children, in document order.
	 */
	public IterationTypeDefinition[] getIterationTypeDefinitions() {
		List<IterationTypeDefinition> definitions = new ArrayList<IterationTypeDefinition>();
		for (IterationTypeDefinitions group : findChildren(IterationTypeDefinitions.class, new IterationTypeDefinitions[0])) {
			definitions.addAll(Arrays.asList(group.getDefinitions()));
		}
		return definitions.toArray(new IterationTypeDefinition[definitions.size()]);
	}
}
