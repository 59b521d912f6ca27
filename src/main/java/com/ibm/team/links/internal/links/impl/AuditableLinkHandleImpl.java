/*
 * A link handle class that adds nothing to AuditableHandleImpl except reporting the
 * AUDITABLE_LINK_HANDLE literal of LinksPackage as its static EMF class.
 */
package com.ibm.team.links.internal.links.impl;

import org.eclipse.emf.ecore.EClass;

import com.ibm.team.links.internal.links.AuditableLinkHandle;
import com.ibm.team.links.internal.links.LinksPackage;
import com.ibm.team.repository.common.model.impl.AuditableHandleImpl;

/**
 * The handle of an auditable link.
 */
public class AuditableLinkHandleImpl extends AuditableHandleImpl implements AuditableLinkHandle {
	protected AuditableLinkHandleImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return LinksPackage.Literals.AUDITABLE_LINK_HANDLE;
	}
}
