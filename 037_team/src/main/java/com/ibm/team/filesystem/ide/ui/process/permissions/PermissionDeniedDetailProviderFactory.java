/*
 * Supplies detail providers for advice elements: report-info elements are handed to
 * TeamAdvisorViewDetailTransformer, and this override creates no provider for anything else.
 */
package com.ibm.team.filesystem.ide.ui.process.permissions;

import com.ibm.team.filesystem.ide.ui.process.providers.TeamAdvisorViewDetailTransformer;
import com.ibm.team.process.common.advice.IReportInfo;
import com.ibm.team.process.ide.ui.advice.AdviceElementDetailProvider;
import com.ibm.team.process.ide.ui.advice.DefaultDetailProviderFactory;

public class PermissionDeniedDetailProviderFactory extends DefaultDetailProviderFactory {

    @Override
    public AdviceElementDetailProvider getDetailProvider(Object element) {

        // see if we know how to handle this.
        if (element instanceof IReportInfo) {
            return TeamAdvisorViewDetailTransformer.newInstanceFor((IReportInfo) element);
        }

        // Null tells the caller that this factory has no detail provider for the element.
        return null;
    }
}
