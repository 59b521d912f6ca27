package com.ibm.team.datawarehouse.service.scm.internal.impl;

import com.ibm.team.datawarehouse.service.scm.internal.DatawarehouseFactory;
import com.ibm.team.datawarehouse.service.scm.internal.DatawarehousePackage;
import com.ibm.team.datawarehouse.service.scm.internal.StreamDTO;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EPackageImpl;

/**
 * Ecore metamodel of the source control reports' stream list, registered under the namespace URI
 * "com.ibm.team.datawarehouse.scm": one class, StreamDTO, with its id, name, enabled flag and error
 * message, in the order of the feature IDs of DatawarehousePackage.
 */
public class DatawarehousePackageImpl extends EPackageImpl implements DatawarehousePackage {

	private EClass streamDTOEClass = null;

	private DatawarehousePackageImpl() {
		super(eNS_URI, DatawarehouseFactory.eINSTANCE);
	}

	private static boolean isInited = false;

	/**
	 * Returns the single registered package for the namespace URI, building, freezing and
	 * registering it on the first call.
	 */
	public static DatawarehousePackage init() {
		if (isInited)
			return (DatawarehousePackage) EPackage.Registry.INSTANCE.getEPackage(eNS_URI);
		DatawarehousePackageImpl thePackage = (DatawarehousePackageImpl) (EPackage.Registry.INSTANCE.get(eNS_URI) instanceof DatawarehousePackageImpl
				? EPackage.Registry.INSTANCE.get(eNS_URI) : new DatawarehousePackageImpl());
		isInited = true;
		thePackage.createPackageContents();
		thePackage.initializePackageContents();
		// Made while the factory interface is still being initialized, the package has no factory
		// yet: it gets the one the factory then takes from it.
		if (thePackage.getEFactoryInstance() == null)
			thePackage.setEFactoryInstance(new DatawarehouseFactoryImpl());
		thePackage.freeze();
		EPackage.Registry.INSTANCE.put(eNS_URI, thePackage);
		return thePackage;
	}

	@Override
	public EClass getStreamDTO() {
		return streamDTOEClass;
	}

	@Override
	public EAttribute getStreamDTO_Id() {
		return (EAttribute) streamDTOEClass.getEStructuralFeatures().get(STREAM_DTO__ID);
	}

	@Override
	public EAttribute getStreamDTO_Name() {
		return (EAttribute) streamDTOEClass.getEStructuralFeatures().get(STREAM_DTO__NAME);
	}

	@Override
	public EAttribute getStreamDTO_Enabled() {
		return (EAttribute) streamDTOEClass.getEStructuralFeatures().get(STREAM_DTO__ENABLED);
	}

	@Override
	public EAttribute getStreamDTO_ErrorMessage() {
		return (EAttribute) streamDTOEClass.getEStructuralFeatures().get(STREAM_DTO__ERROR_MESSAGE);
	}

	@Override
	public DatawarehouseFactory getDatawarehouseFactory() {
		return (DatawarehouseFactory) getEFactoryInstance();
	}

	private boolean isCreated = false;

	public void createPackageContents() {
		if (isCreated)
			return;
		isCreated = true;
		streamDTOEClass = createEClass(STREAM_DTO);
		createEAttribute(streamDTOEClass, STREAM_DTO__ID);
		createEAttribute(streamDTOEClass, STREAM_DTO__NAME);
		createEAttribute(streamDTOEClass, STREAM_DTO__ENABLED);
		createEAttribute(streamDTOEClass, STREAM_DTO__ERROR_MESSAGE);
	}

	private boolean isInitialized = false;

	public void initializePackageContents() {
		if (isInitialized)
			return;
		isInitialized = true;
		setName(eNAME);
		setNsPrefix(eNS_PREFIX);
		setNsURI(eNS_URI);
		initEClass(streamDTOEClass, StreamDTO.class, "StreamDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		initEAttribute(getStreamDTO_Id(), ecorePackage.getEString(), "id", null, 0, 1, StreamDTO.class, !IS_TRANSIENT, //$NON-NLS-1$
				!IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getStreamDTO_Name(), ecorePackage.getEString(), "name", null, 0, 1, StreamDTO.class, !IS_TRANSIENT, //$NON-NLS-1$
				!IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getStreamDTO_Enabled(), ecorePackage.getEBoolean(), "enabled", null, 0, 1, StreamDTO.class, !IS_TRANSIENT, //$NON-NLS-1$
				!IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getStreamDTO_ErrorMessage(), ecorePackage.getEString(), "errorMessage", null, 0, 1, StreamDTO.class, //$NON-NLS-1$
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		createResource(eNS_URI);
	}
}
