package com.ibm.team.repository.service.internal.vvc.vvcmodel.util;

import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IManagedItem;
import com.ibm.team.repository.common.IManagedItemHandle;
import com.ibm.team.repository.common.ISimpleItem;
import com.ibm.team.repository.common.ISimpleItemHandle;
import com.ibm.team.repository.common.model.Auditable;
import com.ibm.team.repository.common.model.AuditableHandle;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.common.model.ManagedItem;
import com.ibm.team.repository.common.model.ManagedItemHandle;
import com.ibm.team.repository.common.model.SimpleItem;
import com.ibm.team.repository.common.model.SimpleItemHandle;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.ChangeSet;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.ChangeSetHandle;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.Component;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.ComponentHandle;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.Configuration;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.ConfigurationHandle;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.DeliverSession;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.DeliverSessionHandle;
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
import com.ibm.team.repository.service.internal.vvc.vvcmodel.VvcmodelPackage;
import com.ibm.team.repository.service.vvc.model.IChangeSet;
import com.ibm.team.repository.service.vvc.model.IChangeSetHandle;
import com.ibm.team.repository.service.vvc.model.IComponent;
import com.ibm.team.repository.service.vvc.model.IComponentHandle;
import com.ibm.team.repository.service.vvc.model.IConfiguration;
import com.ibm.team.repository.service.vvc.model.IConfigurationHandle;

import java.util.List;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;

/**
 * The switch for the VVC model's inheritance hierarchy. {@link #doSwitch(EObject)} calls the
 * <code>caseXXX</code> method for the object's own class first, then for its supertypes, until one
 * returns a non-null result, which is the result of the switch.
 */
public class VvcmodelSwitch {
	/**
	 * The cached model package.
	 */
	protected static VvcmodelPackage modelPackage;

	/**
	 * Creates an instance of the switch.
	 */
	public VvcmodelSwitch() {
		if (modelPackage == null) {
			modelPackage = VvcmodelPackage.eINSTANCE;
		}
	}

	/**
	 * Calls <code>caseXXX</code> for each class of the model until one returns a non null result; it yields that result.
	 */
	public Object doSwitch(EObject theEObject) {
		return doSwitch(theEObject.eClass(), theEObject);
	}

	/**
	 * A class of another package is switched as its first supertype, so an object of a subclass
	 * defined elsewhere still reaches the cases of the VVC class it extends.
	 */
	protected Object doSwitch(EClass theEClass, EObject theEObject) {
		if (theEClass.eContainer() == modelPackage) {
			return doSwitch(theEClass.getClassifierID(), theEObject);
		}
		else {
			List eSuperTypes = theEClass.getESuperTypes();
			return
				eSuperTypes.isEmpty() ?
					defaultCase(theEObject) :
					doSwitch((EClass)eSuperTypes.get(0), theEObject);
		}
	}

	/**
	 * Calls <code>caseXXX</code> for each class of the model until one returns a non null result; it yields that result.
	 */
	protected Object doSwitch(int classifierID, EObject theEObject) {
		switch (classifierID) {
			case VvcmodelPackage.CONFIGURATION: {
				Configuration configuration = (Configuration)theEObject;
				Object result = caseConfiguration(configuration);
				if (result == null) result = caseSimpleItem(configuration);
				if (result == null) result = caseConfigurationHandle(configuration);
				if (result == null) result = caseConfigurationFacade(configuration);
				if (result == null) result = caseManagedItem(configuration);
				if (result == null) result = caseSimpleItemHandle(configuration);
				if (result == null) result = caseSimpleItemFacade(configuration);
				if (result == null) result = caseConfigurationHandleFacade(configuration);
				if (result == null) result = caseItem(configuration);
				if (result == null) result = caseManagedItemHandle(configuration);
				if (result == null) result = caseManagedItemFacade(configuration);
				if (result == null) result = caseSimpleItemHandleFacade(configuration);
				if (result == null) result = caseItemHandle(configuration);
				if (result == null) result = caseItemFacade(configuration);
				if (result == null) result = caseManagedItemHandleFacade(configuration);
				if (result == null) result = caseItemHandleFacade(configuration);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case VvcmodelPackage.CONFIGURATION_HANDLE: {
				ConfigurationHandle configurationHandle = (ConfigurationHandle)theEObject;
				Object result = caseConfigurationHandle(configurationHandle);
				if (result == null) result = caseSimpleItemHandle(configurationHandle);
				if (result == null) result = caseConfigurationHandleFacade(configurationHandle);
				if (result == null) result = caseManagedItemHandle(configurationHandle);
				if (result == null) result = caseSimpleItemHandleFacade(configurationHandle);
				if (result == null) result = caseItemHandle(configurationHandle);
				if (result == null) result = caseManagedItemHandleFacade(configurationHandle);
				if (result == null) result = caseItemHandleFacade(configurationHandle);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case VvcmodelPackage.VERSION: {
				Version version = (Version)theEObject;
				Object result = caseVersion(version);
				if (result == null) result = caseSimpleItem(version);
				if (result == null) result = caseVersionHandle(version);
				if (result == null) result = caseManagedItem(version);
				if (result == null) result = caseSimpleItemHandle(version);
				if (result == null) result = caseSimpleItemFacade(version);
				if (result == null) result = caseItem(version);
				if (result == null) result = caseManagedItemHandle(version);
				if (result == null) result = caseManagedItemFacade(version);
				if (result == null) result = caseSimpleItemHandleFacade(version);
				if (result == null) result = caseItemHandle(version);
				if (result == null) result = caseItemFacade(version);
				if (result == null) result = caseManagedItemHandleFacade(version);
				if (result == null) result = caseItemHandleFacade(version);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case VvcmodelPackage.VERSION_HANDLE: {
				VersionHandle versionHandle = (VersionHandle)theEObject;
				Object result = caseVersionHandle(versionHandle);
				if (result == null) result = caseSimpleItemHandle(versionHandle);
				if (result == null) result = caseManagedItemHandle(versionHandle);
				if (result == null) result = caseSimpleItemHandleFacade(versionHandle);
				if (result == null) result = caseItemHandle(versionHandle);
				if (result == null) result = caseManagedItemHandleFacade(versionHandle);
				if (result == null) result = caseItemHandleFacade(versionHandle);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case VvcmodelPackage.COMPONENT: {
				Component component = (Component)theEObject;
				Object result = caseComponent(component);
				if (result == null) result = caseAuditable(component);
				if (result == null) result = caseComponentHandle(component);
				if (result == null) result = caseComponentFacade(component);
				if (result == null) result = caseManagedItem(component);
				if (result == null) result = caseAuditableHandle(component);
				if (result == null) result = caseAuditableFacade(component);
				if (result == null) result = caseComponentHandleFacade(component);
				if (result == null) result = caseItem(component);
				if (result == null) result = caseManagedItemHandle(component);
				if (result == null) result = caseManagedItemFacade(component);
				if (result == null) result = caseAuditableHandleFacade(component);
				if (result == null) result = caseItemHandle(component);
				if (result == null) result = caseItemFacade(component);
				if (result == null) result = caseManagedItemHandleFacade(component);
				if (result == null) result = caseItemHandleFacade(component);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case VvcmodelPackage.COMPONENT_HANDLE: {
				ComponentHandle componentHandle = (ComponentHandle)theEObject;
				Object result = caseComponentHandle(componentHandle);
				if (result == null) result = caseAuditableHandle(componentHandle);
				if (result == null) result = caseComponentHandleFacade(componentHandle);
				if (result == null) result = caseManagedItemHandle(componentHandle);
				if (result == null) result = caseAuditableHandleFacade(componentHandle);
				if (result == null) result = caseItemHandle(componentHandle);
				if (result == null) result = caseManagedItemHandleFacade(componentHandle);
				if (result == null) result = caseItemHandleFacade(componentHandle);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case VvcmodelPackage.CHANGE_SET: {
				ChangeSet changeSet = (ChangeSet)theEObject;
				Object result = caseChangeSet(changeSet);
				if (result == null) result = caseSimpleItem(changeSet);
				if (result == null) result = caseChangeSetHandle(changeSet);
				if (result == null) result = caseChangeSetFacade(changeSet);
				if (result == null) result = caseManagedItem(changeSet);
				if (result == null) result = caseSimpleItemHandle(changeSet);
				if (result == null) result = caseSimpleItemFacade(changeSet);
				if (result == null) result = caseChangeSetHandleFacade(changeSet);
				if (result == null) result = caseItem(changeSet);
				if (result == null) result = caseManagedItemHandle(changeSet);
				if (result == null) result = caseManagedItemFacade(changeSet);
				if (result == null) result = caseSimpleItemHandleFacade(changeSet);
				if (result == null) result = caseItemHandle(changeSet);
				if (result == null) result = caseItemFacade(changeSet);
				if (result == null) result = caseManagedItemHandleFacade(changeSet);
				if (result == null) result = caseItemHandleFacade(changeSet);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case VvcmodelPackage.CHANGE_SET_HANDLE: {
				ChangeSetHandle changeSetHandle = (ChangeSetHandle)theEObject;
				Object result = caseChangeSetHandle(changeSetHandle);
				if (result == null) result = caseSimpleItemHandle(changeSetHandle);
				if (result == null) result = caseChangeSetHandleFacade(changeSetHandle);
				if (result == null) result = caseManagedItemHandle(changeSetHandle);
				if (result == null) result = caseSimpleItemHandleFacade(changeSetHandle);
				if (result == null) result = caseItemHandle(changeSetHandle);
				if (result == null) result = caseManagedItemHandleFacade(changeSetHandle);
				if (result == null) result = caseItemHandleFacade(changeSetHandle);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case VvcmodelPackage.DELIVERED_CHANGE: {
				DeliveredChange deliveredChange = (DeliveredChange)theEObject;
				Object result = caseDeliveredChange(deliveredChange);
				if (result == null) result = caseSimpleItem(deliveredChange);
				if (result == null) result = caseDeliveredChangeHandle(deliveredChange);
				if (result == null) result = caseManagedItem(deliveredChange);
				if (result == null) result = caseSimpleItemHandle(deliveredChange);
				if (result == null) result = caseSimpleItemFacade(deliveredChange);
				if (result == null) result = caseItem(deliveredChange);
				if (result == null) result = caseManagedItemHandle(deliveredChange);
				if (result == null) result = caseManagedItemFacade(deliveredChange);
				if (result == null) result = caseSimpleItemHandleFacade(deliveredChange);
				if (result == null) result = caseItemHandle(deliveredChange);
				if (result == null) result = caseItemFacade(deliveredChange);
				if (result == null) result = caseManagedItemHandleFacade(deliveredChange);
				if (result == null) result = caseItemHandleFacade(deliveredChange);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case VvcmodelPackage.DELIVERED_CHANGE_HANDLE: {
				DeliveredChangeHandle deliveredChangeHandle = (DeliveredChangeHandle)theEObject;
				Object result = caseDeliveredChangeHandle(deliveredChangeHandle);
				if (result == null) result = caseSimpleItemHandle(deliveredChangeHandle);
				if (result == null) result = caseManagedItemHandle(deliveredChangeHandle);
				if (result == null) result = caseSimpleItemHandleFacade(deliveredChangeHandle);
				if (result == null) result = caseItemHandle(deliveredChangeHandle);
				if (result == null) result = caseManagedItemHandleFacade(deliveredChangeHandle);
				if (result == null) result = caseItemHandleFacade(deliveredChangeHandle);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case VvcmodelPackage.DELIVER_SESSION_VERSION_INFO: {
				DeliverSessionVersionInfo deliverSessionVersionInfo = (DeliverSessionVersionInfo)theEObject;
				Object result = caseDeliverSessionVersionInfo(deliverSessionVersionInfo);
				if (result == null) result = caseSimpleItem(deliverSessionVersionInfo);
				if (result == null) result = caseDeliverSessionVersionInfoHandle(deliverSessionVersionInfo);
				if (result == null) result = caseManagedItem(deliverSessionVersionInfo);
				if (result == null) result = caseSimpleItemHandle(deliverSessionVersionInfo);
				if (result == null) result = caseSimpleItemFacade(deliverSessionVersionInfo);
				if (result == null) result = caseItem(deliverSessionVersionInfo);
				if (result == null) result = caseManagedItemHandle(deliverSessionVersionInfo);
				if (result == null) result = caseManagedItemFacade(deliverSessionVersionInfo);
				if (result == null) result = caseSimpleItemHandleFacade(deliverSessionVersionInfo);
				if (result == null) result = caseItemHandle(deliverSessionVersionInfo);
				if (result == null) result = caseItemFacade(deliverSessionVersionInfo);
				if (result == null) result = caseManagedItemHandleFacade(deliverSessionVersionInfo);
				if (result == null) result = caseItemHandleFacade(deliverSessionVersionInfo);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case VvcmodelPackage.DELIVER_SESSION_VERSION_INFO_HANDLE: {
				DeliverSessionVersionInfoHandle deliverSessionVersionInfoHandle = (DeliverSessionVersionInfoHandle)theEObject;
				Object result = caseDeliverSessionVersionInfoHandle(deliverSessionVersionInfoHandle);
				if (result == null) result = caseSimpleItemHandle(deliverSessionVersionInfoHandle);
				if (result == null) result = caseManagedItemHandle(deliverSessionVersionInfoHandle);
				if (result == null) result = caseSimpleItemHandleFacade(deliverSessionVersionInfoHandle);
				if (result == null) result = caseItemHandle(deliverSessionVersionInfoHandle);
				if (result == null) result = caseManagedItemHandleFacade(deliverSessionVersionInfoHandle);
				if (result == null) result = caseItemHandleFacade(deliverSessionVersionInfoHandle);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case VvcmodelPackage.DELIVER_SESSION: {
				DeliverSession deliverSession = (DeliverSession)theEObject;
				Object result = caseDeliverSession(deliverSession);
				if (result == null) result = caseSimpleItem(deliverSession);
				if (result == null) result = caseDeliverSessionHandle(deliverSession);
				if (result == null) result = caseManagedItem(deliverSession);
				if (result == null) result = caseSimpleItemHandle(deliverSession);
				if (result == null) result = caseSimpleItemFacade(deliverSession);
				if (result == null) result = caseItem(deliverSession);
				if (result == null) result = caseManagedItemHandle(deliverSession);
				if (result == null) result = caseManagedItemFacade(deliverSession);
				if (result == null) result = caseSimpleItemHandleFacade(deliverSession);
				if (result == null) result = caseItemHandle(deliverSession);
				if (result == null) result = caseItemFacade(deliverSession);
				if (result == null) result = caseManagedItemHandleFacade(deliverSession);
				if (result == null) result = caseItemHandleFacade(deliverSession);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case VvcmodelPackage.DELIVER_SESSION_HANDLE: {
				DeliverSessionHandle deliverSessionHandle = (DeliverSessionHandle)theEObject;
				Object result = caseDeliverSessionHandle(deliverSessionHandle);
				if (result == null) result = caseSimpleItemHandle(deliverSessionHandle);
				if (result == null) result = caseManagedItemHandle(deliverSessionHandle);
				if (result == null) result = caseSimpleItemHandleFacade(deliverSessionHandle);
				if (result == null) result = caseItemHandle(deliverSessionHandle);
				if (result == null) result = caseManagedItemHandleFacade(deliverSessionHandle);
				if (result == null) result = caseItemHandleFacade(deliverSessionHandle);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case VvcmodelPackage.PLE_ENABLED_PROJECT_AREA_ID: {
				PLEEnabledProjectAreaId pleEnabledProjectAreaId = (PLEEnabledProjectAreaId)theEObject;
				Object result = casePLEEnabledProjectAreaId(pleEnabledProjectAreaId);
				if (result == null) result = caseSimpleItem(pleEnabledProjectAreaId);
				if (result == null) result = casePLEEnabledProjectAreaIdHandle(pleEnabledProjectAreaId);
				if (result == null) result = caseManagedItem(pleEnabledProjectAreaId);
				if (result == null) result = caseSimpleItemHandle(pleEnabledProjectAreaId);
				if (result == null) result = caseSimpleItemFacade(pleEnabledProjectAreaId);
				if (result == null) result = caseItem(pleEnabledProjectAreaId);
				if (result == null) result = caseManagedItemHandle(pleEnabledProjectAreaId);
				if (result == null) result = caseManagedItemFacade(pleEnabledProjectAreaId);
				if (result == null) result = caseSimpleItemHandleFacade(pleEnabledProjectAreaId);
				if (result == null) result = caseItemHandle(pleEnabledProjectAreaId);
				if (result == null) result = caseItemFacade(pleEnabledProjectAreaId);
				if (result == null) result = caseManagedItemHandleFacade(pleEnabledProjectAreaId);
				if (result == null) result = caseItemHandleFacade(pleEnabledProjectAreaId);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case VvcmodelPackage.PLE_ENABLED_PROJECT_AREA_ID_HANDLE: {
				PLEEnabledProjectAreaIdHandle pleEnabledProjectAreaIdHandle = (PLEEnabledProjectAreaIdHandle)theEObject;
				Object result = casePLEEnabledProjectAreaIdHandle(pleEnabledProjectAreaIdHandle);
				if (result == null) result = caseSimpleItemHandle(pleEnabledProjectAreaIdHandle);
				if (result == null) result = caseManagedItemHandle(pleEnabledProjectAreaIdHandle);
				if (result == null) result = caseSimpleItemHandleFacade(pleEnabledProjectAreaIdHandle);
				if (result == null) result = caseItemHandle(pleEnabledProjectAreaIdHandle);
				if (result == null) result = caseManagedItemHandleFacade(pleEnabledProjectAreaIdHandle);
				if (result == null) result = caseItemHandleFacade(pleEnabledProjectAreaIdHandle);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case VvcmodelPackage.IMPLICIT_ARCHIVE: {
				ImplicitArchive implicitArchive = (ImplicitArchive)theEObject;
				Object result = caseSimpleItem(implicitArchive);
				if (result == null) result = caseManagedItem(implicitArchive);
				if (result == null) result = caseSimpleItemHandle(implicitArchive);
				if (result == null) result = caseSimpleItemFacade(implicitArchive);
				if (result == null) result = caseItem(implicitArchive);
				if (result == null) result = caseManagedItemHandle(implicitArchive);
				if (result == null) result = caseManagedItemFacade(implicitArchive);
				if (result == null) result = caseSimpleItemHandleFacade(implicitArchive);
				if (result == null) result = caseItemHandle(implicitArchive);
				if (result == null) result = caseItemFacade(implicitArchive);
				if (result == null) result = caseManagedItemHandleFacade(implicitArchive);
				if (result == null) result = caseItemHandleFacade(implicitArchive);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case VvcmodelPackage.IMPLICIT_ARCHIVE_HANDLE: {
				ImplicitArchiveHandle implicitArchiveHandle = (ImplicitArchiveHandle)theEObject;
				Object result = caseSimpleItemHandle(implicitArchiveHandle);
				if (result == null) result = caseManagedItemHandle(implicitArchiveHandle);
				if (result == null) result = caseSimpleItemHandleFacade(implicitArchiveHandle);
				if (result == null) result = caseItemHandle(implicitArchiveHandle);
				if (result == null) result = caseManagedItemHandleFacade(implicitArchiveHandle);
				if (result == null) result = caseItemHandleFacade(implicitArchiveHandle);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			default: return defaultCase(theEObject);
		}
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Configuration</em>'. This
	 * implementation returns null; a non-null result from a subclass ends the switch.
	 */
	public Object caseConfiguration(Configuration object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>ConfigurationHandle</em>'. This
	 * implementation returns null; a non-null result from a subclass ends the switch.
	 */
	public Object caseConfigurationHandle(ConfigurationHandle object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>ConfigurationHandleFacade</em>'. This
	 * implementation returns null; a non-null result from a subclass ends the switch.
	 */
	public Object caseConfigurationHandleFacade(IConfigurationHandle object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>ConfigurationFacade</em>'. This
	 * implementation returns null; a non-null result from a subclass ends the switch.
	 */
	public Object caseConfigurationFacade(IConfiguration object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Version</em>'. This
	 * implementation returns null; a non-null result from a subclass ends the switch.
	 */
	public Object caseVersion(Version object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>VersionHandle</em>'. This
	 * implementation returns null; a non-null result from a subclass ends the switch.
	 */
	public Object caseVersionHandle(VersionHandle object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Component</em>'. This
	 * implementation returns null; a non-null result from a subclass ends the switch.
	 */
	public Object caseComponent(Component object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>ComponentHandle</em>'. This
	 * implementation returns null; a non-null result from a subclass ends the switch.
	 */
	public Object caseComponentHandle(ComponentHandle object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>ComponentHandleFacade</em>'. This
	 * implementation returns null; a non-null result from a subclass ends the switch.
	 */
	public Object caseComponentHandleFacade(IComponentHandle object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>ComponentFacade</em>'. This
	 * implementation returns null; a non-null result from a subclass ends the switch.
	 */
	public Object caseComponentFacade(IComponent object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>ChangeSet</em>'. This
	 * implementation returns null; a non-null result from a subclass ends the switch.
	 */
	public Object caseChangeSet(ChangeSet object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>ChangeSetHandle</em>'. This
	 * implementation returns null; a non-null result from a subclass ends the switch.
	 */
	public Object caseChangeSetHandle(ChangeSetHandle object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>ChangeSetHandleFacade</em>'. This
	 * implementation returns null; a non-null result from a subclass ends the switch.
	 */
	public Object caseChangeSetHandleFacade(IChangeSetHandle object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>ChangeSetFacade</em>'. This
	 * implementation returns null; a non-null result from a subclass ends the switch.
	 */
	public Object caseChangeSetFacade(IChangeSet object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>DeliveredChange</em>'. This
	 * implementation returns null; a non-null result from a subclass ends the switch.
	 */
	public Object caseDeliveredChange(DeliveredChange object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>DeliveredChangeHandle</em>'. This
	 * implementation returns null; a non-null result from a subclass ends the switch.
	 */
	public Object caseDeliveredChangeHandle(DeliveredChangeHandle object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>DeliverSessionVersionInfo</em>'. This
	 * implementation returns null; a non-null result from a subclass ends the switch.
	 */
	public Object caseDeliverSessionVersionInfo(DeliverSessionVersionInfo object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>DeliverSessionVersionInfoHandle</em>'. This
	 * implementation returns null; a non-null result from a subclass ends the switch.
	 */
	public Object caseDeliverSessionVersionInfoHandle(DeliverSessionVersionInfoHandle object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>DeliverSession</em>'. This
	 * implementation returns null; a non-null result from a subclass ends the switch.
	 */
	public Object caseDeliverSession(DeliverSession object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>DeliverSessionHandle</em>'. This
	 * implementation returns null; a non-null result from a subclass ends the switch.
	 */
	public Object caseDeliverSessionHandle(DeliverSessionHandle object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>PLEEnabledProjectAreaId</em>'. This
	 * implementation returns null; a non-null result from a subclass ends the switch.
	 */
	public Object casePLEEnabledProjectAreaId(PLEEnabledProjectAreaId object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>PLEEnabledProjectAreaIdHandle</em>'. This
	 * implementation returns null; a non-null result from a subclass ends the switch.
	 */
	public Object casePLEEnabledProjectAreaIdHandle(PLEEnabledProjectAreaIdHandle object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>ItemHandleFacade</em>'. This
	 * implementation returns null; a non-null result from a subclass ends the switch.
	 */
	public Object caseItemHandleFacade(IItemHandle object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>ItemHandle</em>'. This
	 * implementation returns null; a non-null result from a subclass ends the switch.
	 */
	public Object caseItemHandle(ItemHandle object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>ItemFacade</em>'. This
	 * implementation returns null; a non-null result from a subclass ends the switch.
	 */
	public Object caseItemFacade(IItem object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Item</em>'. This
	 * implementation returns null; a non-null result from a subclass ends the switch.
	 */
	public Object caseItem(Item object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>ManagedItemHandleFacade</em>'. This
	 * implementation returns null; a non-null result from a subclass ends the switch.
	 */
	public Object caseManagedItemHandleFacade(IManagedItemHandle object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>ManagedItemHandle</em>'. This
	 * implementation returns null; a non-null result from a subclass ends the switch.
	 */
	public Object caseManagedItemHandle(ManagedItemHandle object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>ManagedItemFacade</em>'. This
	 * implementation returns null; a non-null result from a subclass ends the switch.
	 */
	public Object caseManagedItemFacade(IManagedItem object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>ManagedItem</em>'. This
	 * implementation returns null; a non-null result from a subclass ends the switch.
	 */
	public Object caseManagedItem(ManagedItem object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>SimpleItemHandleFacade</em>'. This
	 * implementation returns null; a non-null result from a subclass ends the switch.
	 */
	public Object caseSimpleItemHandleFacade(ISimpleItemHandle object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>SimpleItemHandle</em>'. This
	 * implementation returns null; a non-null result from a subclass ends the switch.
	 */
	public Object caseSimpleItemHandle(SimpleItemHandle object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>SimpleItemFacade</em>'. This
	 * implementation returns null; a non-null result from a subclass ends the switch.
	 */
	public Object caseSimpleItemFacade(ISimpleItem object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>SimpleItem</em>'. This
	 * implementation returns null; a non-null result from a subclass ends the switch.
	 */
	public Object caseSimpleItem(SimpleItem object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>AuditableHandleFacade</em>'. This
	 * implementation returns null; a non-null result from a subclass ends the switch.
	 */
	public Object caseAuditableHandleFacade(IAuditableHandle object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>AuditableHandle</em>'. This
	 * implementation returns null; a non-null result from a subclass ends the switch.
	 */
	public Object caseAuditableHandle(AuditableHandle object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>AuditableFacade</em>'. This
	 * implementation returns null; a non-null result from a subclass ends the switch.
	 */
	public Object caseAuditableFacade(IAuditable object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Auditable</em>'. This
	 * implementation returns null; a non-null result from a subclass ends the switch.
	 */
	public Object caseAuditable(Auditable object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>EObject</em>'. Called
	 * last, when every case returned null; this implementation returns null.
	 */
	public Object defaultCase(EObject object) {
		return null;
	}

}
