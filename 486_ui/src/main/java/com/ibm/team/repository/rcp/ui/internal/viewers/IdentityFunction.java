/*
 * Maps each element to itself: the range is the domain set, each value's only key is the value
 * itself, and listeners are ignored because the mapping never changes.
 */
package com.ibm.team.repository.rcp.ui.internal.viewers;

import com.ibm.team.repository.rcp.common.IChangeListener;

import java.util.Collection;
import java.util.Collections;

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
    // no changes
    }

    public void removeListener(IChangeListener l) {
    // no changes
    }

    public Object computeResult(Object input) {
        return input;
    }

}
