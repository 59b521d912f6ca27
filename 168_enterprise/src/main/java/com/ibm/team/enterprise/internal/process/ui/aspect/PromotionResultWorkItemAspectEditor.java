package com.ibm.team.enterprise.internal.process.ui.aspect;

/**
 * Editor for Result Work Item aspect for promotion.
 */
public class PromotionResultWorkItemAspectEditor extends ResultWorkItemAspectEditor {

	/**
	 * Constructor.
	 * 
	 * @param processAspectId Process aspect id
	 */
	public PromotionResultWorkItemAspectEditor(String processAspectId)	{
		// Passes the aspect id through unchanged.
		super(processAspectId);
	}
}
