/*
 * Declares the EMF factory that creates this model's auditable, its handle and log record objects.
 */
package com.ibm.team.repository.internal.samensprefixastest.tests2;

import com.ibm.team.repository.internal.samensprefixastest.tests2.impl.Tests2FactoryImpl;

import org.eclipse.emf.ecore.EFactory;

public interface Tests2Factory extends EFactory
{
	/**
	 * Built once, when the interface is first loaded, by Tests2FactoryImpl.init().
	 */
	Tests2Factory eINSTANCE = Tests2FactoryImpl.init();

	SameNsPrefixAsTestAuditable createSameNsPrefixAsTestAuditable();
	SameNsPrefixAsTestAuditableHandle createSameNsPrefixAsTestAuditableHandle();

    LogRecord2 createLogRecord2();

	Tests2Package getTests2Package();
}
