/*
 * Implements the build engine handle type with no state of its own; its behaviour comes from
 * AuditableHandleImpl.
 */
package com.ibm.team.build.internal.common.model.impl;

import org.eclipse.emf.ecore.EClass;

import com.ibm.team.build.internal.common.model.BuildPackage;
import com.ibm.team.build.internal.common.model.BuildEngineHandle;
import com.ibm.team.repository.common.model.impl.AuditableHandleImpl;

/**
 * The handle of a build engine.
 */
public class BuildEngineHandleImpl extends AuditableHandleImpl implements BuildEngineHandle {
	protected BuildEngineHandleImpl() {
		super();
	}

	/**
	 * Reports the engine handle class from BuildPackage.Literals as its metaclass.
	 */
	@Override
	protected EClass eStaticClass() {
		return BuildPackage.Literals.BUILD_ENGINE_HANDLE;
	}
}
