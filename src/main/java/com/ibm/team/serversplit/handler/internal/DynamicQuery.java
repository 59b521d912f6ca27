package com.ibm.team.serversplit.handler.internal;

import java.util.ArrayList;
import java.util.List;

/**
 * A query together with the values of its parameters. The handlers that build the query add
 * one value for each input argument they create, in the order of the arguments, so the i-th
 * value binds the i-th argument when the query is run.
 *
 * @param <T> the kind of query
 */
public class DynamicQuery<T> {

    private final T query;

    private final List<Object> parameters= new ArrayList<Object>();

    public DynamicQuery(T query) {
        this.query= query;
    }

    /**
     * @return the query, as given
     */
    public T getQuery() {
        return query;
    }

    /**
     * @return the list of parameter values; values added to it are bound in the order added
     */
    public List<Object> getParameters() {
        return parameters;
    }

    /**
     * @return the parameter values as an array, in the order they were added
     */
    public Object[] getParameterArray() {
        return parameters.toArray();
    }
}
