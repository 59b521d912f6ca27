package com.ibm.team.dashboard.common.internal;

import com.ibm.team.repository.common.model.Helper;

import java.util.List;

/**
 * Represents a column on a viewlet page.
 */
public interface Column extends Helper {

    /**
     * @return the list of viewlets configured for this column.
     */
    List getViewlets();

    void unsetViewlets();

    /**
     * Tells a list that was never set apart from one set to empty.
     */
    boolean isSetViewlets();

}
