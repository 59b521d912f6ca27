/*
 * Creates instances of the model's item and handle classes and converts four enum data types to
 * and from strings. init first asks the global EMF package registry for a factory registered under
 * "com.ibm.team.vvc", and builds a new one only when that lookup returns null or throws. The
 * generic create, createFromString and convertToString methods switch on the classifier ID of the
 * given EClass or EDataType. Each case hands off to a typed method that instantiates the matching
 * Impl class or resolves an enum literal. The typed methods can also be called directly.
 */
package com.ibm.team.repository.service.internal.vvc.vvcmodel.impl;

import com.ibm.team.repository.service.internal.vvc.vvcmodel.ChangeSet;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.ChangeSetHandle;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.ChangeSetState;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.Component;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.ComponentHandle;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.Configuration;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.ConfigurationHandle;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.ConfigurationType;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.DeliverOperationType;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.DeliverSession;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.DeliverSessionHandle;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.DeliverSessionState;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.DeliverSessionVersionInfo;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.DeliverSessionVersionInfoHandle;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.DeliveredChange;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.DeliveredChangeHandle;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.ImplicitArchive;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.ImplicitArchiveHandle;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.PLEEnabledProjectAreaId;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.PLEEnabledProjectAreaIdHandle;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.Version;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.VersionHandle;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.VvcmodelFactory;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.VvcmodelPackage;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.plugin.EcorePlugin;

/**
 * An implementation of the model <b>Factory</b>.
 */
public class VvcmodelFactoryImpl extends EFactoryImpl implements
		VvcmodelFactory {
	
	/**
	 * Creates the default factory implementation.
	 */
	public static VvcmodelFactory init() {
		// The cast sits inside the try, so a registered factory that is not a VvcmodelFactory
		// raises a ClassCastException here and is handled like any other lookup failure.
		try {
			VvcmodelFactory theVvcmodelFactory = (VvcmodelFactory) EPackage.Registry.INSTANCE
					.getEFactory("com.ibm.team.vvc");
			// A null result means no factory is registered for that namespace URI, so control
			// falls through to building a new instance.
			if (theVvcmodelFactory != null) {
				return theVvcmodelFactory;
			}
		} catch (Exception exception) {
			// The exception is logged rather than rethrown, so a failed lookup still ends with a
			// usable factory from the line below.
			EcorePlugin.INSTANCE.log(exception);
		}
		// This instance is not put into the registry here, so each call that reaches this line
		// returns a separate factory.
		return new VvcmodelFactoryImpl();
	}
	
	/**
	 * Creates an instance of the factory.
	 */
	public VvcmodelFactoryImpl() {
		super();
	}
	
	/**
	 * The case numbers must match the classifier IDs that VvcmodelPackage assigns. For example, an
	 * EClass with ID 10 yields a new ChangeSetImpl. An ID with no case, such as 2, 3, 8, 9, 12 or
	 * 13, reaches the default branch and throws. Each Impl class must be an EObject for the cast
	 * to succeed at run time.
	 */
	public EObject create(EClass eClass) {
		// classifier IDs of the concrete item and handle classes
		switch (eClass.getClassifierID()) {
		case 0:
			return (EObject) createConfiguration();
		case 1:
			return (EObject) createConfigurationHandle();
		case 4:
			return (EObject) createVersion();
		case 5:
			return (EObject) createVersionHandle();
		case 6:
			return (EObject) createComponent();
		case 7:
			return (EObject) createComponentHandle();
		case 10:
			return (EObject) createChangeSet();
		case 11:
			return (EObject) createChangeSetHandle();
		case 14:
			return (EObject) createDeliveredChange();
		case 15:
			return (EObject) createDeliveredChangeHandle();
		case 16:
			return (EObject) createDeliverSessionVersionInfo();
		case 17:
			return (EObject) createDeliverSessionVersionInfoHandle();
		case 18:
			return (EObject) createDeliverSession();
		case 19:
			return (EObject) createDeliverSessionHandle();
		case 20:
			return (EObject) createPLEEnabledProjectAreaId();
		case 21:
			return (EObject) createPLEEnabledProjectAreaIdHandle();
		case 22:
			return (EObject) createImplicitArchive();
		case 23:
			return (EObject) createImplicitArchiveHandle();
		// The message names the rejected class through getName(), so a wrong or outdated ID shows
		// up by class name rather than by number.
		default:
			throw new IllegalArgumentException("The class '" + eClass.getName()
					+ "' is not a valid classifier");
		}
	}
	
	/**
	 * IDs 24 to 27 are the enum data types. For example, ID 25 with a text value is sent to
	 * createChangeSetStateFromString, which throws IllegalArgumentException when the text matches
	 * no literal.
	 */
	public Object createFromString(EDataType eDataType, String initialValue) {
		// classifier IDs of the enum data types
		switch (eDataType.getClassifierID()) {
		case 24:
			return createConfigurationTypeFromString(eDataType, initialValue);
		case 25:
			return createChangeSetStateFromString(eDataType, initialValue);
		case 26:
			return createDeliverOperationTypeFromString(eDataType, initialValue);
		case 27:
			return createDeliverSessionStateFromString(eDataType, initialValue);
		default:
			throw new IllegalArgumentException("The datatype '"
					+ eDataType.getName() + "' is not a valid classifier");
		}
	}
	
	/**
	 * This switch must keep the same ID-to-type pairs as createFromString; otherwise a value
	 * written by one method would be read back as a different enum by the other.
	 */
	public String convertToString(EDataType eDataType, Object instanceValue) {
		switch (eDataType.getClassifierID()) {
		case 24:
			return convertConfigurationTypeToString(eDataType, instanceValue);
		case 25:
			return convertChangeSetStateToString(eDataType, instanceValue);
		case 26:
			return convertDeliverOperationTypeToString(eDataType, instanceValue);
		case 27:
			return convertDeliverSessionStateToString(eDataType, instanceValue);
		default:
			throw new IllegalArgumentException("The datatype '"
					+ eDataType.getName() + "' is not a valid classifier");
		}
	}
	
	/**
	 * Each typed creator builds a new object with the no-argument constructor on every call, so
	 * two calls never return the same instance.
	 */
	public Configuration createConfiguration() {
		ConfigurationImpl configuration = new ConfigurationImpl();
		return configuration;
	}
	
	public ConfigurationHandle createConfigurationHandle() {
		ConfigurationHandleImpl configurationHandle = new ConfigurationHandleImpl();
		return configurationHandle;
	}
	
	public Version createVersion() {
		VersionImpl version = new VersionImpl();
		return version;
	}
	
	public VersionHandle createVersionHandle() {
		VersionHandleImpl versionHandle = new VersionHandleImpl();
		return versionHandle;
	}
	
	public Component createComponent() {
		ComponentImpl component = new ComponentImpl();
		return component;
	}
	
	public ComponentHandle createComponentHandle() {
		ComponentHandleImpl componentHandle = new ComponentHandleImpl();
		return componentHandle;
	}
	
	public ChangeSet createChangeSet() {
		ChangeSetImpl changeSet = new ChangeSetImpl();
		return changeSet;
	}
	
	public ChangeSetHandle createChangeSetHandle() {
		ChangeSetHandleImpl changeSetHandle = new ChangeSetHandleImpl();
		return changeSetHandle;
	}
	
	public DeliveredChange createDeliveredChange() {
		DeliveredChangeImpl deliveredChange = new DeliveredChangeImpl();
		return deliveredChange;
	}
	
	public DeliveredChangeHandle createDeliveredChangeHandle() {
		DeliveredChangeHandleImpl deliveredChangeHandle = new DeliveredChangeHandleImpl();
		return deliveredChangeHandle;
	}
	
	public DeliverSessionVersionInfo createDeliverSessionVersionInfo() {
		DeliverSessionVersionInfoImpl deliverSessionVersionInfo = new DeliverSessionVersionInfoImpl();
		return deliverSessionVersionInfo;
	}
	
	public DeliverSessionVersionInfoHandle createDeliverSessionVersionInfoHandle() {
		DeliverSessionVersionInfoHandleImpl deliverSessionVersionInfoHandle = new DeliverSessionVersionInfoHandleImpl();
		return deliverSessionVersionInfoHandle;
	}
	
	public DeliverSession createDeliverSession() {
		DeliverSessionImpl deliverSession = new DeliverSessionImpl();
		return deliverSession;
	}
	
	public DeliverSessionHandle createDeliverSessionHandle() {
		DeliverSessionHandleImpl deliverSessionHandle = new DeliverSessionHandleImpl();
		return deliverSessionHandle;
	}
	
	public PLEEnabledProjectAreaId createPLEEnabledProjectAreaId() {
		PLEEnabledProjectAreaIdImpl pleEnabledProjectAreaId = new PLEEnabledProjectAreaIdImpl();
		return pleEnabledProjectAreaId;
	}
	
	public PLEEnabledProjectAreaIdHandle createPLEEnabledProjectAreaIdHandle() {
		PLEEnabledProjectAreaIdHandleImpl pleEnabledProjectAreaIdHandle = new PLEEnabledProjectAreaIdHandleImpl();
		return pleEnabledProjectAreaIdHandle;
	}
	
	public ImplicitArchive createImplicitArchive() {
		ImplicitArchiveImpl implicitArchive = new ImplicitArchiveImpl();
		return implicitArchive;
	}
	
	public ImplicitArchiveHandle createImplicitArchiveHandle() {
		ImplicitArchiveHandleImpl implicitArchiveHandle = new ImplicitArchiveHandleImpl();
		return implicitArchiveHandle;
	}
	
	public ConfigurationType createConfigurationTypeFromString(
			EDataType eDataType, String initialValue) {
		// ConfigurationType.get looks up a literal by its text. A null result means the text
		// matched none, and it is turned into an IllegalArgumentException naming both the value
		// and the data type.
		ConfigurationType result = ConfigurationType.get(initialValue);
		if (result == null)
			throw new IllegalArgumentException("The value '" + initialValue
					+ "' is not a valid enumerator of '" + eDataType.getName()
					+ "'");
		return result;
	}
	
	public String convertConfigurationTypeToString(EDataType eDataType,
			Object instanceValue) {
		// A null value passes through as null. Any other value is written by its own toString, so
		// createConfigurationTypeFromString must accept that same text for a value to round-trip.
		return instanceValue == null ? null : instanceValue.toString();
	}
	
	public ChangeSetState createChangeSetStateFromString(EDataType eDataType,
			String initialValue) {
		// Same lookup-or-throw rule as for ConfigurationType: unknown text never yields null, it
		// always throws.
		ChangeSetState result = ChangeSetState.get(initialValue);
		if (result == null)
			throw new IllegalArgumentException("The value '" + initialValue
					+ "' is not a valid enumerator of '" + eDataType.getName()
					+ "'");
		return result;
	}
	
	public String convertChangeSetStateToString(EDataType eDataType,
			Object instanceValue) {
		// A null value maps to null; any other value is rendered by its toString.
		return instanceValue == null ? null : instanceValue.toString();
	}
	
	public DeliverOperationType createDeliverOperationTypeFromString(
			EDataType eDataType, String initialValue) {
		// The value is resolved through DeliverOperationType.get, and no match becomes an
		// IllegalArgumentException instead of a null return.
		DeliverOperationType result = DeliverOperationType.get(initialValue);
		if (result == null)
			throw new IllegalArgumentException("The value '" + initialValue
					+ "' is not a valid enumerator of '" + eDataType.getName()
					+ "'");
		return result;
	}
	
	public String convertDeliverOperationTypeToString(EDataType eDataType,
			Object instanceValue) {
		return instanceValue == null ? null : instanceValue.toString();
	}
	
	public DeliverSessionState createDeliverSessionStateFromString(
			EDataType eDataType, String initialValue) {
		// Unknown delivery session state text is rejected with IllegalArgumentException, the same
		// way as in the other three FromString methods.
		DeliverSessionState result = DeliverSessionState.get(initialValue);
		if (result == null)
			throw new IllegalArgumentException("The value '" + initialValue
					+ "' is not a valid enumerator of '" + eDataType.getName()
					+ "'");
		return result;
	}
	
	public String convertDeliverSessionStateToString(EDataType eDataType,
			Object instanceValue) {
		// Serialization mirrors the other converters: null stays null, and any other value is
		// rendered with toString.
		return instanceValue == null ? null : instanceValue.toString();
	}
	
	public VvcmodelPackage getVvcmodelPackage() {
		// Returns the package this factory instance is attached to, through the inherited
		// getEPackage, cast to the model's package type.
		return (VvcmodelPackage) getEPackage();
	}
	
	public static VvcmodelPackage getPackage() {
		// Static access to the package singleton, usable without any factory instance, unlike
		// getVvcmodelPackage.
		return VvcmodelPackage.eINSTANCE;
	}
	
} // VvcmodelFactoryImpl
