/*
 * Holds a value and an ordered list of variable resolvers, linked to an optional parent context. A
 * lookup asks each local resolver in list order and, if none yields a non-null value, passes the
 * name to the parent. Nearer contexts therefore shadow outer ones.
 */
package com.ibm.team.server.monitoring.resources.expressions;

import java.util.ArrayList;
import java.util.List;

public class EvaluationContext implements IEvaluationContext {

    private Object value = null;
    private IEvaluationContext parent = null;

    private List<IVariableResolver> resolvers = new ArrayList<IVariableResolver>();

    public EvaluationContext(IEvaluationContext parent, Object value) {
        this.value = value;
        this.parent = parent;
    }

    /**
     * Resolvers are appended in the order given, so earlier arguments are asked first.
     */
    public EvaluationContext(IEvaluationContext parent, Object value, IVariableResolver ... resolvers) {
        this(parent, value);

        for (IVariableResolver resolver : resolvers) {
            this.resolvers.add(resolver);
        }
    }

    public void addResolver(IVariableResolver resolver) {
        this.resolvers.add(resolver);
    }

    /**
     * Index 0 gives the resolver priority over all existing ones; an index outside 0..size throws
     * IndexOutOfBoundsException.
     */
    public void addResolver(int idx, IVariableResolver resolver) {
        this.resolvers.add(idx, resolver);
    }

    @Override
    public Object resolveVariable(String name) {

        Object value = null;
        for (IVariableResolver resolver : this.resolvers) {
            value = resolver.resolveVariable(name);
            // Null counts as "not found", so a resolver cannot stop the search by returning null.
            if (value != null) {
                break;
            }
        }
        if (value == null && parent != null) {
            return parent.resolveVariable(name);
        }
        else {
            return value;
        }

    }

    @Override
    public Object getValue() {
        return this.value;
    }

    @Override
    public IEvaluationContext getParent() {
        return this.parent;
    }

    /**
     * The live list is returned, so callers' changes affect later lookups.
     */
    public List<IVariableResolver> getVariableResolvers() {
        return resolvers;
    }
}
