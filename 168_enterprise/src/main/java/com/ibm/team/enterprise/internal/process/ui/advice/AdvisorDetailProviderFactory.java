/*
 * Picks the detail provider that renders an advisor result in the UI by matching the info's
 * identifier against three known problem identifiers. Each match gets a provider built around that
 * same info, and anything else, including elements that are not IAdvisorInfo, falls back to the
 * default factory.
 */
package com.ibm.team.enterprise.internal.process.ui.advice;

import com.ibm.team.process.common.advice.IAdvisorInfo;
import com.ibm.team.process.ide.ui.advice.AdviceElementDetailProvider;
import com.ibm.team.process.ide.ui.advice.DefaultDetailProviderFactory;

public class AdvisorDetailProviderFactory extends DefaultDetailProviderFactory {

	@Override
	public AdviceElementDetailProvider getDetailProvider(Object element) {
		if (element instanceof IAdvisorInfo) {

			IAdvisorInfo info = (IAdvisorInfo) element;

			String infoType = info.getIdentifier();
			if (infoType.equals("com.ibm.team.enterprise.process.requireWorkItemStatesProblem")) { //$NON-NLS-1$
				return new RequireWorkItemStatesDetailProvider(info);
			} else if (infoType.equals(IgnoreChangesPermissionCheckDetailProvider.ID_IGNORE_CHANGES_PERMISSION_PROBLEM)) {
				return new IgnoreChangesPermissionCheckDetailProvider(info);
			} else if (infoType.equals("com.ibm.teamz.build.changes.process.preventUnintendedIgnoresProblem")) { //$NON-NLS-1$
				return new PreventUnintendedIgnoresDetailProvider(info);
			}
		}
		return super.getDetailProvider(element);
	}
}
