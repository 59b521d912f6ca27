/*
 * Defines the Ecore model of the lifecycle DTOs: a service report with a boolean and a string
 * attribute, a map entry class keyed by service id, and the compatibility DTO whose services
 * reference holds those entries. init hands out one shared package, adopting one already
 * registered under the namespace URI and otherwise making and building a new one. The getters read
 * features by the names createPackageContents gives them.
 */
package com.ibm.team.filesystem.common.internal.rest.lifecycle.core.impl;

import com.ibm.team.filesystem.common.internal.rest.DTOPackageSupport;
import com.ibm.team.filesystem.common.internal.rest.lifecycle.core.CompatabilityDTO;
import com.ibm.team.filesystem.common.internal.rest.lifecycle.core.LifecycleRestClientDTOFactory;
import com.ibm.team.filesystem.common.internal.rest.lifecycle.core.LifecycleRestClientDTOPackage;
import com.ibm.team.filesystem.common.internal.rest.lifecycle.core.ServiceReport;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.EcorePackage;

/**
 * Builds the EClasses of the lifecycle DTOs once, registers the package under its namespace URI
 * and freezes it.
 */
public class LifecycleRestClientDTOPackageImpl extends DTOPackageSupport implements LifecycleRestClientDTOPackage {

	private EClass compatabilityDTOEClass;

	private EClass serviceReportEClass;

	/**
	 * Made by hand in createPackageContents rather than through newClass; the factory's create
	 * compares against it to send entries to EFactoryImpl.
	 */
	private EClass serviceReportEntryEClass;

	private LifecycleRestClientDTOPackageImpl() {
		super(eNS_URI, LifecycleRestClientDTOFactory.eINSTANCE);
	}

	private static LifecycleRestClientDTOPackage instance;

	/**
	 * Synchronized and cached in instance, so every caller gets the same package and only one
	 * build runs.
	 */
	public static synchronized LifecycleRestClientDTOPackage init() {
		if (instance != null) {
			return instance;
		}
		Object registered = EPackage.Registry.INSTANCE.get(eNS_URI);
		if (registered instanceof LifecycleRestClientDTOPackage) {
			instance = (LifecycleRestClientDTOPackage) registered;
			return instance;
		}
		LifecycleRestClientDTOPackageImpl thePackage = new LifecycleRestClientDTOPackageImpl();
		// Set before build so that a nested init call on this thread during the build returns this
		// package rather than starting another.
		instance = thePackage;
		thePackage.build();
		return thePackage;
	}

	@Override
	protected void createPackageContents() {
		setName(eNAME);
		setNsPrefix(eNS_PREFIX);
		setNsURI(eNS_URI);
		// ServiceReport comes first because the entry's value reference needs it as a target, and
		// the entry must exist before services can point to it.
		serviceReportEClass = newClass("ServiceReport", ServiceReport.class, false); //$NON-NLS-1$
		newAttribute(serviceReportEClass, "compatible", EcorePackage.Literals.EBOOLEAN, false); //$NON-NLS-1$
		newAttribute(serviceReportEClass, "installedVersion", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$

		// A class whose instance class is Map.Entry with a key and a value: EMF treats a many
		// containment of it as a map.
		serviceReportEntryEClass = EcoreFactory.eINSTANCE.createEClass();
		serviceReportEntryEClass.setName("ServiceReportEntry"); //$NON-NLS-1$
		// Binary name with '$', the form Class.forName uses for the nested Map.Entry interface.
		serviceReportEntryEClass.setInstanceClassName("java.util.Map$Entry"); //$NON-NLS-1$
		// Added to the package directly; otherwise the entry EClass would not be among the
		// package's classifiers.
		getEClassifiers().add(serviceReportEntryEClass);
		// Renaming key or value would break the EMap cast in CompatabilityDTOImpl.getServices.
		newAttribute(serviceReportEntryEClass, "key", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		newReference(serviceReportEntryEClass, "value", serviceReportEClass, false); //$NON-NLS-1$

		compatabilityDTOEClass = newClass("CompatabilityDTO", CompatabilityDTO.class, false); //$NON-NLS-1$
		newReference(compatabilityDTOEClass, "services", serviceReportEntryEClass, true); //$NON-NLS-1$
	}

	public EClass getCompatabilityDTO() {
		return compatabilityDTOEClass;
	}

	public EReference getCompatabilityDTO_Services() {
		return (EReference) compatabilityDTOEClass.getEStructuralFeature("services"); //$NON-NLS-1$
	}

	public EClass getServiceReport() {
		return serviceReportEClass;
	}

	public EAttribute getServiceReport_Compatible() {
		return (EAttribute) serviceReportEClass.getEStructuralFeature("compatible"); //$NON-NLS-1$
	}

	public EAttribute getServiceReport_InstalledVersion() {
		return (EAttribute) serviceReportEClass.getEStructuralFeature("installedVersion"); //$NON-NLS-1$
	}

	public EClass getServiceReportEntry() {
		return serviceReportEntryEClass;
	}
}
