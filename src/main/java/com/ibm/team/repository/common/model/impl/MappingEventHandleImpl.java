package com.ibm.team.repository.common.model.impl;

import org.eclipse.emf.ecore.EClass;

import com.ibm.team.repository.common.model.MappingEventHandle;
import com.ibm.team.repository.common.model.RepositoryPackage;

/**
 * The MappingEventHandle of the repository metamodel, with its features kept in fields.
 */
public class MappingEventHandleImpl extends SimpleItemHandleImpl implements MappingEventHandle {
	protected MappingEventHandleImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return RepositoryPackage.Literals.MAPPING_EVENT_HANDLE;
	}

}
