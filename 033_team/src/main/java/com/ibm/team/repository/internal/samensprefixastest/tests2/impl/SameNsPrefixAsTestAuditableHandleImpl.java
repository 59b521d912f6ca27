/*
 * Implements the auditable's handle type without adding any state. It only reports its metaclass,
 * so inherited EMF code uses that class's features.
 */
package com.ibm.team.repository.internal.samensprefixastest.tests2.impl;

import com.ibm.team.repository.common.model.impl.AuditableHandleImpl;
import com.ibm.team.repository.internal.samensprefixastest.tests2.SameNsPrefixAsTestAuditableHandle;
import com.ibm.team.repository.internal.samensprefixastest.tests2.Tests2Package;

import org.eclipse.emf.ecore.EClass;

public class SameNsPrefixAsTestAuditableHandleImpl
	extends AuditableHandleImpl
	implements SameNsPrefixAsTestAuditableHandle
{
	protected int ALL_FLAGS = 0;

	protected SameNsPrefixAsTestAuditableHandleImpl()
	{
		super();
	}

	@Override
	protected EClass eStaticClass()
	{
		// Per Tests2Package, this class has four features (ids 0 to 3), all inherited.
		return Tests2Package.Literals.SAME_NS_PREFIX_AS_TEST_AUDITABLE_HANDLE;
	}

}
