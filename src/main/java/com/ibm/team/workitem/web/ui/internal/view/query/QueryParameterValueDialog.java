/*
 * Wizard dialog that collects values for query parameters, with one condition page per parameter
 * variable and a summary page added after them. _loadSections fills the inherited _pages map from
 * the parameters map, giving each page the same AttributeExpression object it edits in place.
 * Whenever the summary page becomes current, it is refreshed with the values picked on the other
 * pages. On finish, every non-summary page's expression is gathered under its variable name into a
 * ParameterVariableContext and handed to the result callback.
 */
package com.ibm.team.workitem.web.ui.internal.view.query;

import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.jazz.util.Html;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMap;
import com.ibm.team.rtc.foundation.api.common.Status;
import com.ibm.team.workitem.web.client.internal.query.AttributeExpression;
import com.ibm.team.workitem.web.client.internal.query.ParameterVariableContext;
import com.ibm.team.workitem.web.client.internal.query.UIItem;
import com.ibm.team.workitem.web.client.internal.query.Variable;
import com.ibm.team.workitem.web.ui.internal.view.AbstractWizardDialog;
import com.ibm.team.workitem.web.ui.internal.view.queryeditor.ConditionSection;

public class QueryParameterValueDialog extends AbstractWizardDialog implements _Templated {

    private static final UIItem[] ANY_VALUE = new UIItem[] { new UIItem("ANY", "Any") };  //$NON-NLS-1$//$NON-NLS-2$

    public static class QueryParameterValueDialogParams  extends AbstractWizardDialog.AbstractWizardDialogParams {

        /**
         * Invoked from _onFinish with the assembled context.
         */
        public IParameterValueResultCallback<ParameterVariableContext> resultCallback;

        /**
         * Variable name to expression; each entry becomes one condition page keyed by that name.
         */
        public JSMap<AttributeExpression> parameters;
        
        public String name;
        
        
    }

    private final IParameterValueResultCallback<ParameterVariableContext> _resultCallback;
    
    private JSMap<AttributeExpression> _parameters;
    
    public QueryParameterValueDialog(QueryParameterValueDialogParams params) {
        super(params);
        _parameters = params.parameters;

        _resultCallback = params.resultCallback;
        _primaryTitle = "Assign Values to Query Parameters:"; //$NON-NLS-1$
        _secondaryTitle = Html.escape(params.name);
    }

    public void postCreate() {
        super.postCreate();

        // Initialize the shell status
        this.setStatus(Status.OK_STATUS);
        // With -1 as the previous index the current page is shown as if nothing came before; if it
        // is the summary page it is filled here too.
        _updateCurrentPage(-1);
        // Next and Finish start enabled, so values can be accepted without visiting every page.
        _nextButtonNode.removeAttribute("disabled"); //$NON-NLS-1$
        _finishButtonNode.removeAttribute("disabled"); //$NON-NLS-1$
    }

    protected void _loadSections() {
        // load each parameter variable page
        String[] variableNames = _parameters.keys();
        for (int idx = 0; idx < variableNames.length; idx++) {
            String curVariable = variableNames[idx];
            // The expression is changed in place and the same object backs the page, so later
            // edits show up in _parameters as well.
            AttributeExpression curExpression = _removeParameterVariable(_parameters.get(curVariable));
            _pages.put(curVariable, _createParameterConditionPage(curExpression));
        }
        
        // add summary page
        _pages.put(QueryParameterSummaryPage.PAGE_NAME, new QueryParameterSummaryPage(null));
        
    }

    protected QueryParameterConditionPage _createParameterConditionPage(AttributeExpression expression) {
        // setup the condition edit page
        ConditionSection.ConditionSectionParams sectionParms = new ConditionSection.ConditionSectionParams();
        sectionParms.attributeId = expression.getAttributeId();
        sectionParms.parent = this;
        sectionParms.expression = expression;
        ConditionSection section = new ConditionSection(sectionParms);
        
        QueryParameterConditionPage.QueryParameterConditionPageParms containerParms = new QueryParameterConditionPage.QueryParameterConditionPageParms();
        containerParms.section = section;
        QueryParameterConditionPage container = new QueryParameterConditionPage(containerParms);
        // The section is built before its container, so its site can only be set once the
        // container exists.
        section.setSectionSite(container);
        return container;
    }

    protected void _updateCurrentPage(int previousIndex) {
        String[] variableNames = _pages.keys();
        // The current page is found by its position among the map keys.
        String currentPageName = variableNames[_currentPageIndex];
        IQueryParameterValuePage currentPage = (IQueryParameterValuePage) _pages.get(currentPageName);
        // Only the summary page needs fresh data, and it is given before the base class displays
        // it.
        if (QueryParameterSummaryPage.PAGE_NAME.equals(currentPageName)) {
            currentPage.updateContents(_getSelectedConditionValues());
        }
        super._updateCurrentPage(previousIndex);
    }

    /**
     * @return A Map of "attribute label:operator label" to the selected values and variables of each parameter.
     */
    protected JSMap<UIItem[]> _getSelectedConditionValues() {
        String[] variableNames = _pages.keys();
        JSMap<UIItem[]> result = new JSMap<UIItem[]>();
        for (int idx = 0; idx < variableNames.length; idx++) {
            String curVariable = variableNames[idx];
            if (!QueryParameterSummaryPage.PAGE_NAME.equals(curVariable)) {
                IQueryParameterValuePage curPage = (IQueryParameterValuePage) _pages.get(curVariable);
                AttributeExpression curExpr = curPage.getSection().getExpression();
                UIItem[] values = JSArrays.create();
                if (curExpr != null) {
                    // Variables are listed before concrete values.
                    for (Variable cur : curExpr.getVariables(false)) {
                        UIItem variable = new UIItem(cur.getId(), cur.getLabel(), cur.getArguments());
                        JSArrays.push(values, variable, new UIItem[0]);
                    }
                    for (UIItem cur : curExpr.getValues()) {
                        // Items with an empty id are left out; for example an expression with no
                        // variables and only such an item ends up as just "Any".
                        if (!cur.getId().equals("")) {//$NON-NLS-1$
                            JSArrays.push(values, cur, new UIItem[0]);
                        }
                    }
                    if (values.length == 0) {
                        JSArrays.push(values, ANY_VALUE[0], new UIItem[0]);
                    }
                } else {
                    // A page without an expression shows as "Any".
                    values = ANY_VALUE;
                }
                // Key is "attribute label:operator label", so two pages with the same attribute
                // and operator labels share one key and the later page's values replace the
                // earlier ones.
                result.put(curPage.getAttributeLabel() + ':' + curPage.getSection().getOperator().getLabel(), values);
            }
        }
        return result;
    }

    /**
     * Creates a ParameterVariableContext with the variable names and values and calls the
     * resultCallback.
     */
    protected void _onFinish() {
        String[] variableNames = _pages.keys();
        ParameterVariableContext result = new ParameterVariableContext();
        for (int idx = 0; idx < variableNames.length; idx++) {
            String curVariable = variableNames[idx];
            if (!QueryParameterSummaryPage.PAGE_NAME.equals(curVariable)) {
                IQueryParameterValuePage curContainer = (IQueryParameterValuePage) _pages.get(curVariable);
                AttributeExpression curExpr = curContainer.getSection().getExpression();
                result.addVariableValue(curVariable, curExpr);
            }
        }
        // Called once per finish, after every variable page has been added.
        _resultCallback.onResult(result);

    }

    protected AttributeExpression _removeParameterVariable(AttributeExpression expr) {
        // Replaces the variable list with the result of getVariables(false) and returns the same
        // object.
        expr.setVariables(expr.getVariables(false));
        return expr;
    }
    
}
