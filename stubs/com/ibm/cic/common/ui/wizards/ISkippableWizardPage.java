// Stand-in for the installer host program's agent API com.ibm.cic (no registry serves it).
package com.ibm.cic.common.ui.wizards;

/**
 * A wizard page that the agent asks, before it shows it, whether to stop on it or go past it.
 */
public interface ISkippableWizardPage {

	/**
	 * EVAL_STOP: show the page; EVAL_CONTINUE: go on past it.
	 */
	enum EvalStatus {
		EVAL_CONTINUE, EVAL_STOP
	}

	EvalStatus evalPageEntry();
}
