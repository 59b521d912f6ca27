/*
 * Builds the header gadget for one state group column and keeps the properties it used and the
 * last gadget it made. Taskboard stores one factory per state group id, adds later excluded counts
 * into getProperties(), and pushes the sum into getLastCreatedGadget().
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan.board.taskboard;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.board.AbstractBoard;
import com.ibm.team.rtc.foundation.web.ui.gadgets.factories.IHTMLGadgetFactory;

/**
 * @internal
 *
 */
public class TaskboardStateGroupHeaderGadgetFactory extends DojoObject implements IHTMLGadgetFactory<TaskboardStateGroupHeaderGadget> {

	private TaskboardStateGroupHeaderGadget fLastCreatedGadget;
	private AbstractBoard.StateGroupProperties fStateGroupProperties;

	public TaskboardStateGroupHeaderGadgetFactory(AbstractBoard.StateGroupProperties stateGroupProperties) {
		fStateGroupProperties = stateGroupProperties;
	}

	@Override
	public TaskboardStateGroupHeaderGadget createGadget() {
		// Each call replaces the remembered gadget, so only the newest header receives later count
		// updates.
		fLastCreatedGadget = new TaskboardStateGroupHeaderGadget(fStateGroupProperties.stateGroup, fStateGroupProperties.excludedCount);
		return fLastCreatedGadget;
	}

	public TaskboardStateGroupHeaderGadget getLastCreatedGadget() {
		return fLastCreatedGadget;
	}

	public AbstractBoard.StateGroupProperties getProperties() {
		return fStateGroupProperties;
	}

	public void setProperties(AbstractBoard.StateGroupProperties stateGroupProperties) {
		fStateGroupProperties = stateGroupProperties;
	}
}
