/*
 * Empty handle type that BuildArtifact extends, built on SimpleItemHandle.
 */
package com.ibm.team.enterprise.build.buildmap.common.model;

import com.ibm.team.repository.common.model.SimpleItemHandle;

public interface BuildArtifactHandle extends SimpleItemHandle {

}
