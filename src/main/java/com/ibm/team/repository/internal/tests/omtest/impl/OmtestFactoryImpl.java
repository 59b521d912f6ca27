/*
 * Creates instances of the ten omtest model classes, each an item type or its paired handle type.
 * The static init() uses a factory already registered under the package's namespace URI if there
 * is one, and otherwise constructs a new one. Generic callers go through create(EClass), which
 * dispatches on the classifier ID to the typed create methods. The IDs it matches must therefore
 * stay in step with the IDs the package assigns when it builds its classes.
 */
package com.ibm.team.repository.internal.tests.omtest.impl;

import com.ibm.team.repository.internal.tests.omtest.AuditableNewType0;
import com.ibm.team.repository.internal.tests.omtest.AuditableNewType0Handle;
import com.ibm.team.repository.internal.tests.omtest.AuditableOldType0;
import com.ibm.team.repository.internal.tests.omtest.AuditableOldType0Handle;
import com.ibm.team.repository.internal.tests.omtest.ExtractedContent;
import com.ibm.team.repository.internal.tests.omtest.ExtractedContentHandle;
import com.ibm.team.repository.internal.tests.omtest.OmtestFactory;
import com.ibm.team.repository.internal.tests.omtest.OmtestPackage;
import com.ibm.team.repository.internal.tests.omtest.SimpleNewType0;
import com.ibm.team.repository.internal.tests.omtest.SimpleNewType0Handle;
import com.ibm.team.repository.internal.tests.omtest.SimpleOldType0;
import com.ibm.team.repository.internal.tests.omtest.SimpleOldType0Handle;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.plugin.EcorePlugin;

public class OmtestFactoryImpl extends EFactoryImpl implements OmtestFactory {
	/**
	 * Creates the default factory implementation
	 */
	public static OmtestFactory init() {
		try {
			// The registry lookup by namespace URI can return null when nothing is registered yet,
			// which falls through to a new instance below.
			OmtestFactory theOmtestFactory = (OmtestFactory)EPackage.Registry.INSTANCE.getEFactory("com.ibm.team.repository.tests.omtest");
			if (theOmtestFactory != null) {
				return theOmtestFactory;
			}
		}
		catch (Exception exception) {
			// A failed lookup, including a ClassCastException from a registered factory of another
			// type, is logged rather than thrown, and control continues to the fallback below.
			EcorePlugin.INSTANCE.log(exception);
		}
		return new OmtestFactoryImpl();
	}

	/**
	 * Creates an instance of the factory
	 */
	public OmtestFactoryImpl() {
		super();
	}

	/**
	 * @see org.eclipse.emf.ecore.EFactory#create(EClass)
	 */
	@Override
    public EObject create(EClass theEClass) {
		// Classifier IDs 0 to 9 are the ones passed to createEClass in
		// OmtestPackageImpl.createPackageContents, in the same order; for example ID 4 is the
		// class stored in simpleOldType0EClass and yields a new SimpleOldType0Impl.
		switch (theEClass.getClassifierID()) {
			case 0:
				return createAuditableOldType0();
			case 1:
				return createAuditableOldType0Handle();
			case 2:
				return createAuditableNewType0();
			case 3:
				return createAuditableNewType0Handle();
			case 4:
				return createSimpleOldType0();
			case 5:
				return createSimpleOldType0Handle();
			case 6:
				return createSimpleNewType0();
			case 7:
				return createSimpleNewType0Handle();
			case 8:
				return createExtractedContent();
			case 9:
				return createExtractedContentHandle();
			default:
				// Any other ID, such as one from a class of another package, is rejected with the
				// class name in the message.
				throw new IllegalArgumentException("The class '" + theEClass.getName() + "' is not a valid classifier");
		}
	}

	@Override
	public AuditableOldType0 createAuditableOldType0() {
		// Each typed create method returns a fresh instance on every call; nothing is cached or
		// shared between calls.
		AuditableOldType0Impl theAuditableOldType0 = new AuditableOldType0Impl();
		return theAuditableOldType0;
	}

	@Override
	public AuditableOldType0Handle createAuditableOldType0Handle() {
		AuditableOldType0HandleImpl theAuditableOldType0Handle = new AuditableOldType0HandleImpl();
		return theAuditableOldType0Handle;
	}

	@Override
	public AuditableNewType0 createAuditableNewType0() {
		AuditableNewType0Impl theAuditableNewType0 = new AuditableNewType0Impl();
		return theAuditableNewType0;
	}

	@Override
	public AuditableNewType0Handle createAuditableNewType0Handle() {
		AuditableNewType0HandleImpl theAuditableNewType0Handle = new AuditableNewType0HandleImpl();
		return theAuditableNewType0Handle;
	}

	@Override
	public SimpleOldType0 createSimpleOldType0() {
		SimpleOldType0Impl theSimpleOldType0 = new SimpleOldType0Impl();
		return theSimpleOldType0;
	}

	@Override
	public SimpleOldType0Handle createSimpleOldType0Handle() {
		SimpleOldType0HandleImpl theSimpleOldType0Handle = new SimpleOldType0HandleImpl();
		return theSimpleOldType0Handle;
	}

	@Override
	public SimpleNewType0 createSimpleNewType0() {
		SimpleNewType0Impl theSimpleNewType0 = new SimpleNewType0Impl();
		return theSimpleNewType0;
	}

	@Override
	public SimpleNewType0Handle createSimpleNewType0Handle() {
		SimpleNewType0HandleImpl theSimpleNewType0Handle = new SimpleNewType0HandleImpl();
		return theSimpleNewType0Handle;
	}

	@Override
	public ExtractedContent createExtractedContent() {
		ExtractedContentImpl theExtractedContent = new ExtractedContentImpl();
		return theExtractedContent;
	}

	@Override
	public ExtractedContentHandle createExtractedContentHandle() {
		ExtractedContentHandleImpl theExtractedContentHandle = new ExtractedContentHandleImpl();
		return theExtractedContentHandle;
	}

	@Override
	public OmtestPackage getOmtestPackage() {
		// Unlike the static getPackage below, which reads OmtestPackage.eINSTANCE, this returns
		// the package this factory instance is bound to.
		return (OmtestPackage)getEPackage();
	}

	public static OmtestPackage getPackage() {
		return OmtestPackage.eINSTANCE;
	}

} //OmtestFactoryImpl
