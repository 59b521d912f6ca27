/*
 * An iteration view giving its type, child iterations, and archived, completed and
 * current-iteration state flags.
 */
package com.ibm.team.process.internal.ide.ui.editors.form;

public interface IIterationProxy extends IIterationStructureProxyElement {
	
	IIterationTypeProxy getIterationType();
	
	IIterationProxy[] getChildIterations();

	boolean isArchived();
	
	boolean isCompleted();
	
	boolean isOnPathToCurrentIteration();
	
	boolean isCurrentIteration();

}
