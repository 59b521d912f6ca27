package com.ibm.team.tpt.internal.common.Impex.model.impl;

import com.ibm.team.tpt.internal.common.Impex.model.ImpexFactory;
import com.ibm.team.tpt.internal.common.Impex.model.ImpexPackage;
import com.ibm.team.tpt.internal.common.Impex.model.ImportRequest;
import com.ibm.team.tpt.internal.common.Impex.model.ImportRequestHandle;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.plugin.EcorePlugin;

public class ImpexFactoryImpl extends EFactoryImpl implements ImpexFactory {

	/**
	 * Returns the factory registered for the model's namespace, or a new one while none is.
	 */
	public static ImpexFactory init() {
		try {
			ImpexFactory theImpexFactory = (ImpexFactory)EPackage.Registry.INSTANCE.getEFactory(ImpexPackage.eNS_URI);
			if (theImpexFactory != null) {
				return theImpexFactory;
			}
		}
		catch (Exception exception) {
			EcorePlugin.INSTANCE.log(exception);
		}
		return new ImpexFactoryImpl();
	}

	public ImpexFactoryImpl() {
		super();
	}

	/**
	 * Only the import request and its handle can be created: the two facade classes are abstract.
	 */
	public EObject create(EClass eClass) {
		switch (eClass.getClassifierID()) {
			case ImpexPackage.IMPORT_REQUEST: return (EObject)createImportRequest();
			case ImpexPackage.IMPORT_REQUEST_HANDLE: return (EObject)createImportRequestHandle();
			default:
				throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	public ImportRequest createImportRequest() {
		ImportRequestImpl importRequest = new ImportRequestImpl();
		return importRequest;
	}

	public ImportRequestHandle createImportRequestHandle() {
		ImportRequestHandleImpl importRequestHandle = new ImportRequestHandleImpl();
		return importRequestHandle;
	}

	public ImpexPackage getImpexPackage() {
		return (ImpexPackage)getEPackage();
	}

} //ImpexFactoryImpl
