/*
 * An identity mapping over a given set: each value is its own result and its own only key, and the
 * range is the set passed in. The mapping never changes, so registering or removing listeners does
 * nothing.
 */
package com.ibm.team.repository.rcp.ui.internal.viewers;

import com.ibm.team.repository.rcp.common.IChangeListener;

import java.util.Collection;
import java.util.Collections;

/**
 * A function that returns the value used to lookup the data as the result
 */
public class IdentityFunction implements IDynamicFunction {

    private ISetWithListeners domain;

    public IdentityFunction(ISetWithListeners domain) {
        this.domain = domain;
    }

    public ISetWithListeners getRange() {
        return domain;
    }

    public Collection getKeysFor(Object value) {
        return Collections.singleton(value);
    }

    public void addListener(IChangeListener l) {
    }

    public void removeListener(IChangeListener l) {
    }

    public Object computeResult(Object input) {
        return input;
    }
}
