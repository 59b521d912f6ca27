package com.ibm.team.workitem.rcp.ui.internal.viewer;

/**
 * A listener that is sent notifications about changes to an {@link IResultModel}
 */
public interface IResultModelListener {
	
	/**
	 * Called with the event describing a change to a model this listener was added to.
	 */
	public void modelChanged(ResultModelChangedEvent event);

}
