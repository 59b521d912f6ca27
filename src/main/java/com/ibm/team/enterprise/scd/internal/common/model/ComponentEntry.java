/*
 * Internal model contract for a helper value that refers to one SCM component, adding methods to
 * clear that reference and ask whether it is set.
 */
package com.ibm.team.enterprise.scd.internal.common.model;

import com.ibm.team.enterprise.scd.common.model.IComponentEntry;
import com.ibm.team.repository.common.model.Helper;
import com.ibm.team.scm.common.IComponentHandle;

public interface ComponentEntry extends Helper, IComponentEntry {

    @Override
    public IComponentHandle getComponent();

    @Override
    public void setComponent(IComponentHandle componentHandle);

    public void unsetComponent();

    public boolean isSetComponent();



}
