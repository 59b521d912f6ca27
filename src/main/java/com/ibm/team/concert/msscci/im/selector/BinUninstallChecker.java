/*
 * Selection expression that never blocks: evaluate returns the OK status both for contexts that
 * are not IAdaptable and for every other context.
 */
package com.ibm.team.concert.msscci.im.selector;

import com.ibm.cic.common.core.model.ISelectionExpression;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class BinUninstallChecker implements ISelectionExpression{

	public BinUninstallChecker(){
	}
	
	@Override
	public IStatus evaluate(EvaluationContext context) {
		if (!(context instanceof IAdaptable)) {
			 return Status.OK_STATUS;
		}
		
		return Status.OK_STATUS;
		
	}

}
