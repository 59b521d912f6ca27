/*
 * Handle type for GitCommitDescriptor, adding nothing to the simple-item handle it extends.
 */
package com.ibm.team.git.common.internal.model;

import com.ibm.team.repository.common.model.SimpleItemHandle;

public interface GitCommitDescriptorHandle extends SimpleItemHandle {
}
