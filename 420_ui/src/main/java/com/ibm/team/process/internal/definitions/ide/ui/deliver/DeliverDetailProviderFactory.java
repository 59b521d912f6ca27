/*
 * Chooses the detail provider for an advice element: an operation report gets the deliver summary
 * provider, and an advisor info is matched on its identifier string to one of four
 * problem-specific providers. Any other element, or an identifier with no match, falls through to
 * the default factory.
 */
package com.ibm.team.process.internal.definitions.ide.ui.deliver;

import com.ibm.team.process.common.advice.IAdvisorInfo;
import com.ibm.team.process.common.advice.IOperationReport;
import com.ibm.team.process.ide.ui.advice.AdviceElementDetailProvider;
import com.ibm.team.process.ide.ui.advice.DefaultDetailProviderFactory;

public class DeliverDetailProviderFactory extends DefaultDetailProviderFactory {

	private static final String ID_REQUIRED_CONTENT_SERVER_PROBLEM = "com.ibm.team.process.internal.definitions.requiredContentProblem"; //$NON-NLS-1$

	public AdviceElementDetailProvider getDetailProvider(Object element) {
		if (element instanceof IOperationReport) {
			return new DeliverProcessDetailProvider((IOperationReport)element);
		} else if (element instanceof IAdvisorInfo) {
			IAdvisorInfo info = (IAdvisorInfo)element;
			String infoType = info.getIdentifier();
			// Identifiers are compared with exact, case-sensitive equals, so any identifier not
			// listed here, including a renamed one, gets the superclass provider.
			if (infoType.equals("com.ibm.team.process.definitions.prohibitUnusedImportProblem")) { //$NON-NLS-1$
				return new ProhibitUnusedImportsDetailProvider(info);
			} else if (infoType.equals(ID_REQUIRED_CONTENT_SERVER_PROBLEM) ||
					infoType.equals(ID_REQUIRED_CONTENT_SERVER_PROBLEM)) {
				return new RequiredContentDetailProvider(info);
			} else if (infoType.equals("com.ibm.team.process.deliver.prohibitCompilationErrorsProblem")) { //$NON-NLS-1$
				return new ProhibitCompilationErrorsDetailProvider(info);
			} else if (infoType.equals("com.ibm.team.process.definitions.prohibitNonexternalizedStringsProblem")) { //$NON-NLS-1$
				return new ProhibitNonexternalizedStringsDetailProvider(info);
			}
		}
		return super.getDetailProvider(element);
	}

}
