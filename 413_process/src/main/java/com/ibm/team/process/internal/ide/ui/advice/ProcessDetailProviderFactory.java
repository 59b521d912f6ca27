/*
 * Chooses the detail provider for an advice element by its operation id. The client and server
 * project-area initialization ids go to InitializationOperationDetailProvider. The three save ids
 * go to ProcessAreaServerSaveOperationDetailProvider. Every other element, including anything that
 * is not an operation report, falls back to the default factory.
 */
package com.ibm.team.process.internal.ide.ui.advice;

import com.ibm.team.process.common.advice.IOperationReport;
import com.ibm.team.process.ide.ui.advice.AdviceElementDetailProvider;
import com.ibm.team.process.ide.ui.advice.DefaultDetailProviderFactory;

/**
 * Creates the detail providers for operation reports, participant reports
 * and report infos.
 */
public class ProcessDetailProviderFactory extends DefaultDetailProviderFactory {
		
	public AdviceElementDetailProvider getDetailProvider(Object element) {
		if (element instanceof IOperationReport) {
			IOperationReport report= (IOperationReport)element;
			// equals is called on the id itself, so each operation report must have a non-null
			// operation id.
			String operationId= report.getOperationId();
			
			if (operationId.equals("com.ibm.team.process.client.initializeProjectArea") || operationId.equals("com.ibm.team.process.server.initializeProjectArea")) { //$NON-NLS-1$ //$NON-NLS-2$
				return new InitializationOperationDetailProvider(element);
			} else if (operationId.equals("com.ibm.team.process.server.saveTeamArea") || operationId.equals("com.ibm.team.process.server.saveProjectArea")  || operationId.equals("com.ibm.team.process.client.saveProjectArea")) { //$NON-NLS-3$ //$NON-NLS-1$ //$NON-NLS-2$
				return new ProcessAreaServerSaveOperationDetailProvider(report);
			}
		}
		return super.getDetailProvider(element);
	}
}
