package com.ibm.team.process.internal.common.model.state;

import com.ibm.team.process.common.IDevelopmentLineState;
import com.ibm.team.process.common.IProcessStateModel;
import com.ibm.team.process.internal.common.model.AbstractElementBuilder;
import com.ibm.team.process.internal.common.model.AbstractModel;

/**
 * The model of a process state (the development lines and iterations of a process), read from its
 * XML, &lt;process-state&gt;.
 */
public class ProcessStateModel extends AbstractModel implements IProcessStateModel {

	public AbstractElementBuilder getRootBuilder() {
		return new ProcessStateBuilder();
	}

	/**
	 * The &lt;process-state&gt; element, or null when none was read.
	 */
	public ProcessStateElement getRoot() {
		return (ProcessStateElement) findChild(ProcessStateElement.class);
	}

	/**
	 * The timelines of the root, in document order; none when no root was read.
	 */
	public IDevelopmentLineState[] getDevelopmentLineStates() {
		ProcessStateElement root = getRoot();
		return root == null ? new DevelopmentLineStateElement[0] : root.getDevelopmentLines();
	}

	/**
	 * The iteration types the root defines, in document order; none when no root was read.
	 */
	public IterationTypeDefinition[] getIterationTypeDefinitions() {
		ProcessStateElement root = getRoot();
		return root == null ? new IterationTypeDefinition[0] : root.getIterationTypeDefinitions();
	}
}
