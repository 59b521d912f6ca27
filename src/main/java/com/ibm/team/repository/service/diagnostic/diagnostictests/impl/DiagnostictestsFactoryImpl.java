package com.ibm.team.repository.service.diagnostic.diagnostictests.impl;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.plugin.EcorePlugin;

import com.ibm.team.repository.service.diagnostic.diagnostictests.DiagnosticTestResultItem;
import com.ibm.team.repository.service.diagnostic.diagnostictests.DiagnosticTestResultItemHandle;
import com.ibm.team.repository.service.diagnostic.diagnostictests.DiagnostictestsFactory;
import com.ibm.team.repository.service.diagnostic.diagnostictests.DiagnostictestsPackage;

/**
 * Creates the objects of the diagnostic tests metamodel: the results of the tests and their
 * handles.
 */
public class DiagnostictestsFactoryImpl extends EFactoryImpl implements DiagnostictestsFactory {
	/**
	 * @return the factory registered for the package, or a new one
	 */
	public static DiagnostictestsFactory init() {
		try {
			DiagnostictestsFactory theDiagnostictestsFactory = (DiagnostictestsFactory) EPackage.Registry.INSTANCE.getEFactory(DiagnostictestsPackage.eNS_URI);
			if (theDiagnostictestsFactory != null) {
				return theDiagnostictestsFactory;
			}
		} catch (Exception exception) {
			EcorePlugin.INSTANCE.log(exception);
		}
		return new DiagnostictestsFactoryImpl();
	}

	public DiagnostictestsFactoryImpl() {
		super();
	}

	@Override
	public EObject create(EClass eClass) {
		switch (eClass.getClassifierID()) {
		case DiagnostictestsPackage.DIAGNOSTIC_TEST_RESULT_ITEM:
			return createDiagnosticTestResultItem();
		case DiagnostictestsPackage.DIAGNOSTIC_TEST_RESULT_ITEM_HANDLE:
			return createDiagnosticTestResultItemHandle();
		default:
			throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	public DiagnosticTestResultItem createDiagnosticTestResultItem() {
		return new DiagnosticTestResultItemImpl();
	}

	public DiagnosticTestResultItemHandle createDiagnosticTestResultItemHandle() {
		return new DiagnosticTestResultItemHandleImpl();
	}

	public DiagnostictestsPackage getDiagnostictestsPackage() {
		return (DiagnostictestsPackage) getEPackage();
	}
}
