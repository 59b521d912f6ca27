/*
 * Empty handle type extended by MigrationInfo, on SimpleItemHandle.
 */
package com.ibm.team.enterprise.build.buildmap.common.model;

import com.ibm.team.repository.common.model.SimpleItemHandle;

public interface MigrationInfoHandle extends SimpleItemHandle {

}
