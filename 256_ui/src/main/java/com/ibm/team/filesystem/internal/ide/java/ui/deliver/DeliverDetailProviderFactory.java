/*
 * Chooses how an advice element's details are shown: an advisor info whose identifier names the
 * unused-import, compilation-error or nonexternalized-string problem gets a matching detail
 * provider built around that info, and every other element goes to the inherited default factory.
 */
package com.ibm.team.filesystem.internal.ide.java.ui.deliver;

import com.ibm.team.process.common.advice.IAdvisorInfo;
import com.ibm.team.process.ide.ui.advice.AdviceElementDetailProvider;
import com.ibm.team.process.ide.ui.advice.DefaultDetailProviderFactory;

/**
 * The detail provider factory for the deliver advisor problems. Other
 * elements are handled by the default factory.
 */
public class DeliverDetailProviderFactory extends DefaultDetailProviderFactory {
	
	public AdviceElementDetailProvider getDetailProvider(Object element) {
		if (element instanceof IAdvisorInfo) {
			IAdvisorInfo info = (IAdvisorInfo) element;
			// The identifier must equal the problem ID the advisor passed when it created the
			// problem, and equals is called on it directly.
			String infoType = info.getIdentifier();
			if (infoType.equals("com.ibm.team.process.definitions.prohibitUnusedImportProblem")) { //$NON-NLS-1$
				return new ProhibitUnusedImportsDetailProvider(info);
			}
			if (infoType.equals(ProhibitCompilationErrorsAdvisor.ID_PROHIBIT_COMPILATION_ERRORS_PROBLEM)) {
				return new ProhibitCompilationErrorsDetailProvider(info);
			}
			if (infoType.equals(ProhibitNonexternalizedStringsAdvisor.ID_PROHIBIT_NONEXTERNALIZED_STRINGS_PROBLEM)) {
				return new ProhibitNonexternalizedStringsDetailProvider(info);
			}
		}
		return super.getDetailProvider(element);
	}
}
