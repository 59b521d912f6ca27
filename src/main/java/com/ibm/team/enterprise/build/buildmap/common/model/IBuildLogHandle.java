/*
 * Marker handle type for build log items; it declares no members.
 */
package com.ibm.team.enterprise.build.buildmap.common.model;

import com.ibm.team.repository.common.ISimpleItemHandle;

public interface IBuildLogHandle extends ISimpleItemHandle {
}
