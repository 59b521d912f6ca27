package com.ibm.teamz.supa.admin.internal.common.model;

import com.ibm.team.repository.common.model.Helper;
import com.ibm.teamz.supa.admin.common.model.ICounter;

/**
 * Model interface for {@link ICounter}.
 */
public interface Counter extends Helper, ICounter {
    /**
     * @see #getValue_2()
     */
    long getValue_2();
    
    /**
     * @see #getValue_2()
     */
    void setValue(long value);
    /**
     * isSetValue tells an explicitly stored value, even 0, apart from one never set. unsetValue
     * returns the value to the unset state.
     */
    void unsetValue();
    boolean isSetValue();
}
