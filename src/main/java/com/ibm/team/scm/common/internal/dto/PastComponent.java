package com.ibm.team.scm.common.internal.dto;

import com.ibm.team.scm.common.IComponentHandle;

/**
 * A component that was once in a workspace and is no longer, with the number of bases it had in
 * the workspace's history.
 */
public interface PastComponent {

	IComponentHandle getComponent();

	long getNumBasesInHistory();
}
