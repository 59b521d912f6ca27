package com.ibm.team.workitem.web.client.internal.query;

import com.ibm.jdojo.util.JSMap;

/**
 * A query visitor that collects the parameter variables within the query expression.
 */
public class ParameterVariableCollector extends ExpressionVisitor {

    /**
     * Keyed by variable name. A later expression with the same name replaces the earlier one.
     */
    private JSMap<AttributeExpression> _result = new JSMap();

    /**
     * @return a map from parameter variable name to the corresponding attribute expression
     */
    public JSMap<AttributeExpression> getParameterVariables(){
        return _result;
    }

    /**
     * @return true if and only if the visited query expression contains any parameter variables.
     */
    public boolean hasParameterVariables(){
        if(_result.keys().length > 0){
            return true;
        }
        return false;
    }

    @Override
    public boolean visitTerm(Term term) {
        Term[] childTerms = term.getTerms();
        AttributeExpression[] childExpressions = term.getAttributeExpressions();

        // Child terms are visited before this term's own expressions. So for a duplicate name, the
        // direct expression wins.
        if (childTerms != null) {
            for (int idx = 0; idx < childTerms.length; idx++) {
                Term cur = childTerms[idx];
                cur.accept(this);
            }
        }
        if (childExpressions != null) {
            for (int idx = 0; idx < childExpressions.length; idx++) {
                AttributeExpression cur = childExpressions[idx];
                cur.accept(this);
            }
        }
        return super.visitTerm(term);
    }


    @Override
    public boolean visitAttributeExpression(AttributeExpression expression) {
        // Must pass true, since false filters parameter variables out.
        Variable[] variables = expression.getVariables(true);
        if(variables != null){
            for (int idx = 0; idx < variables.length; idx++) {
                Variable cur = variables[idx];
                if("parameterVariable".equals(cur.getId())){
                    _result.put(cur.getName(), expression);
                }
            }
        }
        return super.visitAttributeExpression(expression);
    }
}
