package com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.impl;

import com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.GlobalConfiguration;
import com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.GlobalConfigurationHandle;
import com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.GlobalConfigurationModelFactory;
import com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.GlobalConfigurationModelPackage;
import com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.UriPair;
import com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.UriPairHandle;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.plugin.EcorePlugin;

public class GlobalConfigurationModelFactoryImpl extends EFactoryImpl implements GlobalConfigurationModelFactory {
	/** @generated */
	public static GlobalConfigurationModelFactory init() {
		try {
			GlobalConfigurationModelFactory theGlobalConfigurationModelFactory = (GlobalConfigurationModelFactory) EPackage.Registry.INSTANCE.getEFactory("com.ibm.team.globalconfiguration"); //$NON-NLS-1$
			if (theGlobalConfigurationModelFactory != null) {
				return theGlobalConfigurationModelFactory;
			}
		} catch (Exception exception) {
			EcorePlugin.INSTANCE.log(exception);
		}
		return new GlobalConfigurationModelFactoryImpl();
	}

	/** @generated */
	public EObject create(EClass eClass) {
		switch (eClass.getClassifierID()) {
			case 0:
				return (EObject) createGlobalConfiguration();
			case 1:
				return (EObject) createGlobalConfigurationHandle();
			case 4:
				return (EObject) createUriPair();
			case 5:
				return (EObject) createUriPairHandle();
		}
		throw new IllegalArgumentException("The class '" + eClass.getName() //$NON-NLS-1$
				+ "' is not a valid classifier"); //$NON-NLS-1$
	}

	/** @generated */
	public GlobalConfiguration createGlobalConfiguration() {
		GlobalConfigurationImpl globalConfiguration = new GlobalConfigurationImpl();
		return globalConfiguration;
	}

	/** @generated */
	public GlobalConfigurationHandle createGlobalConfigurationHandle() {
		GlobalConfigurationHandleImpl globalConfigurationHandle = new GlobalConfigurationHandleImpl();
		return globalConfigurationHandle;
	}

	/** @generated */
	public UriPair createUriPair() {
		UriPairImpl uriPair = new UriPairImpl();
		return uriPair;
	}

	/** @generated */
	public UriPairHandle createUriPairHandle() {
		UriPairHandleImpl uriPairHandle = new UriPairHandleImpl();
		return uriPairHandle;
	}

	/** @generated */
	public GlobalConfigurationModelPackage getGlobalConfigurationModelPackage() {
		return (GlobalConfigurationModelPackage) getEPackage();
	}

	/** @generated */
	public static GlobalConfigurationModelPackage getPackage() {
		return GlobalConfigurationModelPackage.eINSTANCE;
	}

}
