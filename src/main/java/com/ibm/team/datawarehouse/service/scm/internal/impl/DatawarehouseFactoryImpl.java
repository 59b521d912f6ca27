package com.ibm.team.datawarehouse.service.scm.internal.impl;

import com.ibm.team.datawarehouse.service.scm.internal.DatawarehouseFactory;
import com.ibm.team.datawarehouse.service.scm.internal.DatawarehousePackage;
import com.ibm.team.datawarehouse.service.scm.internal.StreamDTO;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.plugin.EcorePlugin;

/**
 * Makes the stream entries of the source control reports' model.
 */
public class DatawarehouseFactoryImpl extends EFactoryImpl implements DatawarehouseFactory {

	public static DatawarehouseFactory init() {
		try {
			DatawarehouseFactory theFactory = (DatawarehouseFactory) EPackage.Registry.INSTANCE.getEFactory(DatawarehousePackage.eNS_URI);
			if (theFactory != null) {
				return theFactory;
			}
		} catch (Exception exception) {
			EcorePlugin.INSTANCE.log(exception);
		}
		return new DatawarehouseFactoryImpl();
	}

	@Override
	public EObject create(EClass eClass) {
		switch (eClass.getClassifierID()) {
			case DatawarehousePackage.STREAM_DTO: return new StreamDTOImpl();
			default:
				throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	@Override
	public StreamDTO createStreamDTO() {
		return new StreamDTOImpl();
	}

	@Override
	public DatawarehousePackage getDatawarehousePackage() {
		return (DatawarehousePackage) getEPackage();
	}
}
