package com.ibm.team.process.internal.common.model.state;

import com.ibm.team.process.internal.common.model.AbstractElementBuilder;
import com.ibm.team.process.internal.common.model.AbstractModel;

/**
 * The model of a process state (the development lines and iterations of a process), read from its
 * XML, &lt;process-state&gt;.
 */
public class ProcessStateModel extends AbstractModel {

	public AbstractElementBuilder getRootBuilder() {
		return new ProcessStateBuilder();
	}

	/**
	 * The &lt;process-state&gt; element, or null when none was read.
	 */
	public ProcessStateElement getRoot() {
		return (ProcessStateElement) findChild(ProcessStateElement.class);
	}
}
