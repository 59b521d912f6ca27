/*
 * Turns a plan record's restricted-scope JSON into a quick-query filter that decides which plan
 * elements are in scope. getFilter converts the JSON to a query expression with ScopeTransformer.
 * It wraps that expression as the only parameter of a FilterDescription and passes it, with the
 * scope flag and a ScopeQuickQueryDefinition, to ScopeQuickQueryFilter. That filter selects
 * elements through isPlanElementInScope and hands the final selection of a view entry to
 * EntrySelectionHandler.
 */
package com.ibm.team.apt.web.ui.internal.filter;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.common.planning.IConfigurationElement;
import com.ibm.team.apt.api.common.planning.IPlanRecord;
import com.ibm.team.apt.api.ui.essentials.IPlanModelContext;
import com.ibm.team.apt.shared.ui.internal.filters.QuickQueryFilter;
import com.ibm.team.apt.shared.ui.internal.quickqueries.QuickQueryDefinition;
import com.ibm.team.apt.shared.ui.internal.quickqueries.ScopeQuickQueryDefinition;
import com.ibm.team.apt.web.client.internal.dto.ConfigurationDTO;
import com.ibm.team.apt.web.client.internal.dto.ParameterDTO;
import com.ibm.team.apt.web.client.internal.items.planning.FilterDescription;
import com.ibm.team.apt.web.ui.internal.editor.scope.ScopeTransformer;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;

public class ScopeFilterAdapter extends DojoObject {

    private final IPlanModelContext fPlanModelContext;
    /**
     * Copied into every filter that getFilter builds; when false, those filters report every
     * element as in scope.
     */
    private final boolean fIsScopeEnabled;

    public ScopeFilterAdapter(IPlanModelContext planModelContext, boolean isScopeEnabled) {
        fPlanModelContext = planModelContext;
        fIsScopeEnabled = isScopeEnabled;
    }

    public ScopeQuickQueryFilter getFilter(IPlanRecord planRecord) {
        String scopeJson = planRecord.getRestrictedScope();
        String restrictedQueryExpression = new ScopeTransformer(fPlanModelContext).toExpression(scopeJson);
        FilterDescription filterDescription = adaptExpressionToFilterDescription(restrictedQueryExpression);
        return new ScopeQuickQueryFilter(filterDescription, fIsScopeEnabled, new ScopeQuickQueryDefinition(
                fPlanModelContext));
    }

    private FilterDescription adaptExpressionToFilterDescription(String restrictedQueryExpression) {

        ParameterDTO paramDTO = new ParameterDTO();
        // The query expression travels as the single configuration parameter, under the key
        // "expression".
        paramDTO.key = "expression";
        paramDTO.value = restrictedQueryExpression;
        ConfigurationDTO configDTO = new ConfigurationDTO();
        configDTO.parameters = new ParameterDTO[] { paramDTO };

        return new FilterDescription(configDTO);

    }

    /**
     * Adapts the QuickQueryFilter so that it can be used for Scope.
     */
    public static class ScopeQuickQueryFilter extends QuickQueryFilter {

        private final boolean fIsScopeEnabled;

        public ScopeQuickQueryFilter(IConfigurationElement filter, boolean isScopeEnabled,
                QuickQueryDefinition definition) {
            super(filter, definition);
            fIsScopeEnabled = isScopeEnabled;
        }

        /**
         * Returns false only when scope is enabled and the inherited fCondition rejects the
         * element. A null condition or a disabled scope yields true. For example, with
         * fIsScopeEnabled false, an element the condition rejects still counts as in scope.
         */
        public boolean isPlanElementInScope(IPlanElement planElement) {
            if (fCondition != null) {
                if (fIsScopeEnabled && !fCondition.evaluate(planElement)) {
                    return false;
                }
            }

            return true;
        }

        @Override
        protected boolean doSelect(IViewEntry<IPlanElement> entry, IViewModelReader readAccessor) {
            return isPlanElementInScope(entry.getElement());
        }

        /**
         * Selection depends on where the entry sits in the view, not only on the initial result;
         * EntrySelectionHandler applies that rule.
         */
        @Override
        protected boolean applyContextToSelection(IViewEntry<?> entry, IViewModelReader readAccessor,
                boolean initallySelected) {
            EntrySelectionHandler ssc = new EntrySelectionHandler(entry, readAccessor, initallySelected);
            return ssc.isSelectedInContext();
        }

    }

}
