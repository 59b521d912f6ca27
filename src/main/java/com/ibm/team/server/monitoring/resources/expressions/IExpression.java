package com.ibm.team.server.monitoring.resources.expressions;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public interface IExpression {

    /**
     * Returns one of the two Result values. ctx supplies variable values and possibly parent
     * scopes.
     */
    public Result evaluate(IEvaluationContext ctx);

    /**
     * Recursively traverses the expression and determines if a test in the expression contains the
     * attribute that's being searched for.
     * 
     * @param attributeName name of the attribute to search for.
     * @return true the attribute in question is contained in a test, or false if not
     */
    public boolean containsTestForAttribute(String attributeName);
}
