/*
 * Scope for expression evaluation: resolves variable names, carries a value and a parent link, and
 * holds an ordered, changeable list of resolvers.
 */
package com.ibm.team.server.monitoring.resources.expressions;

import java.util.List;

public interface IEvaluationContext {

    public Object resolveVariable(String name);
    
    public Object getValue();
    
    public IEvaluationContext getParent();
    
    public void addResolver(IVariableResolver resolver);
    
    public void addResolver(int index, IVariableResolver resolver);
    
    public List<IVariableResolver> getVariableResolvers();
}
