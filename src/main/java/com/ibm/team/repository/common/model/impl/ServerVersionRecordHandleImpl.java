package com.ibm.team.repository.common.model.impl;

import org.eclipse.emf.ecore.EClass;

import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.common.model.ServerVersionRecordHandle;

/**
 * The ServerVersionRecordHandle of the repository metamodel, with its features kept in fields.
 */
public class ServerVersionRecordHandleImpl extends SimpleItemHandleImpl implements ServerVersionRecordHandle {
	protected ServerVersionRecordHandleImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return RepositoryPackage.Literals.SERVER_VERSION_RECORD_HANDLE;
	}

}
