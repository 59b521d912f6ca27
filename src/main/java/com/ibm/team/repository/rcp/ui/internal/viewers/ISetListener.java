/*
 * Receives each change to an observed set as one diff.
 */
package com.ibm.team.repository.rcp.ui.internal.viewers;

import com.ibm.team.repository.rcp.common.collection.SetDiff;

public interface ISetListener<T> {
    public void changed(SetDiff<T> diff);
}
