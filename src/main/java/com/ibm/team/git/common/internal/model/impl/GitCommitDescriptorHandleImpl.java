/*
 * Adds no state of its own: it inherits all behaviour from SimpleItemHandleImpl and only names
 * GIT_COMMIT_DESCRIPTOR_HANDLE as the static EClass EMF uses for this handle.
 */
package com.ibm.team.git.common.internal.model.impl;

import com.ibm.team.git.common.internal.model.GitCommitDescriptorHandle;
import com.ibm.team.git.common.internal.model.GitPackage;
import com.ibm.team.repository.common.model.impl.SimpleItemHandleImpl;

import org.eclipse.emf.ecore.EClass;

public class GitCommitDescriptorHandleImpl extends SimpleItemHandleImpl implements GitCommitDescriptorHandle {
	
	protected int ALL_FLAGS = 0;

	/**
	 * Constructor
	 */
	protected GitCommitDescriptorHandleImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return GitPackage.Literals.GIT_COMMIT_DESCRIPTOR_HANDLE;
	}
}
