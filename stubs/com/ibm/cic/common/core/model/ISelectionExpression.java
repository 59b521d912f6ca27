// Stand-in for the installer host program's agent API com.ibm.cic (no registry serves it).
package com.ibm.cic.common.core.model;

import org.eclipse.core.runtime.IStatus;

/**
 * A check that the agent evaluates before it lets a selection (an offering, a feature, a job) go
 * ahead: an error status blocks it, OK lets it through.
 */
public interface ISelectionExpression {

	/**
	 * Evaluates the check in the given context.
	 */
	IStatus evaluate(EvaluationContext context);

	/**
	 * What the agent evaluates a check in: a job, or an adaptable that gives the job, the agent
	 * and the profile.
	 */
	interface EvaluationContext {
	}
}
