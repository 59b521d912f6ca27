/*
 * Builds the Ecore metamodel for the repository model as one shared EMF package object. init
 * builds it on the first call and hands out the registered instance on every later call. Building
 * runs in two passes that must go in order. createPackageContents allocates every class,
 * attribute, reference, data type and enum and keeps each class in a field.
 * initializePackageContents then adds supertypes, names, types, bounds and flags to those objects,
 * after which init freezes the package and registers it under its namespace URI. The class getters
 * return those fields. The feature getters fetch a feature by its position in its class's own
 * feature list, so those positions follow the order of the create calls.
 */
package com.ibm.team.repository.common.model.impl;

import java.util.Map;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.impl.EPackageImpl;

import com.ibm.team.repository.common.model.AppRenameStatus;
import com.ibm.team.repository.common.model.PLEEnablementState;
import com.ibm.team.repository.common.model.Auditable;
import com.ibm.team.repository.common.model.AuditableHandle;
import com.ibm.team.repository.common.model.ChangeEvent;
import com.ibm.team.repository.common.model.ChangeEventHandle;
import com.ibm.team.repository.common.model.ConfigurationAwareAuditable;
import com.ibm.team.repository.common.model.ConfigurationAwareAuditableHandle;
import com.ibm.team.repository.common.model.ConfigurationAwareSimpleItem;
import com.ibm.team.repository.common.model.ConfigurationAwareSimpleItemHandle;
import com.ibm.team.repository.common.model.Content;
import com.ibm.team.repository.common.model.Contributor;
import com.ibm.team.repository.common.model.ContributorDetails;
import com.ibm.team.repository.common.model.ContributorDetailsHandle;
import com.ibm.team.repository.common.model.ContributorHandle;
import com.ibm.team.repository.common.model.ContributorIdentity;
import com.ibm.team.repository.common.model.ContributorRecord;
import com.ibm.team.repository.common.model.ContributorRecordHandle;
import com.ibm.team.repository.common.model.ContributorUserId;
import com.ibm.team.repository.common.model.DataField;
import com.ibm.team.repository.common.model.DataQueryPage;
import com.ibm.team.repository.common.model.ExternalGroup;
import com.ibm.team.repository.common.model.ExternalUser;
import com.ibm.team.repository.common.model.ExternalUserStatus;
import com.ibm.team.repository.common.model.ExternalUsersDTO;
import com.ibm.team.repository.common.model.FetchResult;
import com.ibm.team.repository.common.model.FetchUserDTO;
import com.ibm.team.repository.common.model.Helper;
import com.ibm.team.repository.common.model.HelperType;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.common.model.ItemQueryPage;
import com.ibm.team.repository.common.model.ItemType;
import com.ibm.team.repository.common.model.JPIMapping;
import com.ibm.team.repository.common.model.JPIMappingHandle;
import com.ibm.team.repository.common.model.ManagedItem;
import com.ibm.team.repository.common.model.ManagedItemHandle;
import com.ibm.team.repository.common.model.MappingEvent;
import com.ibm.team.repository.common.model.MappingEventHandle;
import com.ibm.team.repository.common.model.OAuthConsumerRegistration;
import com.ibm.team.repository.common.model.OAuthConsumerRegistrationHandle;
import com.ibm.team.repository.common.model.OAuthSecretType;
import com.ibm.team.repository.common.model.QueryPage;
import com.ibm.team.repository.common.model.RepositoryFactory;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.common.model.RepositoryRoot;
import com.ibm.team.repository.common.model.RepositoryRootHandle;
import com.ibm.team.repository.common.model.ServerVersionRecord;
import com.ibm.team.repository.common.model.ServerVersionRecordHandle;
import com.ibm.team.repository.common.model.SimpleItem;
import com.ibm.team.repository.common.model.SimpleItemHandle;
import com.ibm.team.repository.common.model.Type;
import com.ibm.team.repository.common.model.URLChangeEvent;
import com.ibm.team.repository.common.model.UnmanagedItem;
import com.ibm.team.repository.common.model.UnmanagedItemHandle;
import com.ibm.team.repository.common.model.Virtual;
import com.ibm.team.repository.common.model.ExternalGroupToRoleMapping;
import com.ibm.team.repository.common.model.ExternalRegistryConfigurationDTO;
import com.ibm.team.repository.common.model.PackageDescription;
import com.ibm.team.repository.common.model.ServerDescription;
import com.ibm.team.repository.common.model.StringDTO;
import com.ibm.team.repository.common.model.ServerStateDTO;
import com.ibm.team.repository.common.model.DBTableSizeDTO;
import com.ibm.team.repository.common.model.MQTTBrokerConfigDTO;
import com.ibm.team.repository.common.model.NodeDiagnosticTestResultDTO;
import com.ibm.team.repository.common.model.DiagnosticTestResultDTO;

/**
 * Builds the repository metamodel: creates the classes and their features, then types them,
 * and registers the package under its namespace URI.
 */
public class RepositoryPackageImpl extends EPackageImpl implements RepositoryPackage {
	/**
	 * Every class field stays null until createPackageContents fills it. Before that, class
	 * getters return null and feature getters throw a NullPointerException. The eight facade
	 * classes declared first are abstract interface classes, each standing for a Java interface
	 * named by string during initialization. They serve as reference types and as extra supertypes
	 * that let handles, contributors and content satisfy those references.
	 */
	private EClass itemHandleFacadeEClass = null;
	private EClass auditableHandleFacadeEClass = null;
	private EClass contributorHandleFacadeEClass = null;
	private EClass contributorFacadeEClass = null;
	private EClass contributorDetailsHandleFacadeEClass = null;
	private EClass helperFacadeEClass = null;
	private EClass contentFacadeEClass = null;
	private EClass unmanagedItemHandleFacadeEClass = null;
	/**
	 * One map-entry class per kind of extension value. Each declares its key attribute at position
	 * 0 and its value attribute at position 1, and Item holds a contained, many-valued reference
	 * to each of them.
	 */
	private EClass stringExtensionEntryEClass = null;
	private EClass intExtensionEntryEClass = null;
	private EClass booleanExtensionEntryEClass = null;
	private EClass timestampExtensionEntryEClass = null;
	private EClass longExtensionEntryEClass = null;
	private EClass largeStringExtensionEntryEClass = null;
	private EClass mediumStringExtensionEntryEClass = null;
	private EClass bigDecimalExtensionEntryEClass = null;
	/**
	 * Handle classes and item classes come in pairs. Each item class also takes its handle class
	 * as a supertype, so an item object can be used wherever its handle is expected and carries
	 * the handle's attributes too.
	 */
	private EClass itemHandleEClass = null;
	private EClass itemEClass = null;
	private EClass managedItemHandleEClass = null;
	private EClass managedItemEClass = null;
	private EClass auditableHandleEClass = null;
	private EClass auditableEClass = null;
	private EClass simpleItemHandleEClass = null;
	private EClass simpleItemEClass = null;
	private EClass unmanagedItemHandleEClass = null;
	private EClass unmanagedItemEClass = null;
	private EClass configurationAwareAuditableHandleEClass = null;
	private EClass configurationAwareAuditableEClass = null;
	private EClass configurationAwareSimpleItemHandleEClass = null;
	private EClass configurationAwareSimpleItemEClass = null;
	/**
	 * Abstract base whose only feature is the UUID attribute internalId. The extension entries,
	 * Content, contributor user IDs and identities, URL change events and both diagnostic result
	 * classes extend it.
	 */
	private EClass helperEClass = null;
	/**
	 * Abstract base with no features of its own. The query pages, fetch and external user classes
	 * and the remaining transfer classes extend it, gaining no attributes from it.
	 */
	private EClass virtualEClass = null;
	private EClass contributorHandleEClass = null;
	private EClass contributorEClass = null;
	private EClass contentEClass = null;
	private EClass contributorUserIdEClass = null;
	private EClass contributorIdentityEClass = null;
	private EClass contributorRecordHandleEClass = null;
	private EClass contributorRecordEClass = null;
	private EClass changeEventHandleEClass = null;
	private EClass changeEventEClass = null;
	private EClass typeEClass = null;
	private EClass helperTypeEClass = null;
	private EClass oAuthConsumerRegistrationHandleEClass = null;
	private EClass oAuthConsumerRegistrationEClass = null;
	private EClass contributorDetailsHandleEClass = null;
	private EClass contributorDetailsEClass = null;
	private EClass repositoryRootHandleEClass = null;
	private EClass repositoryRootEClass = null;
	private EClass serverVersionRecordHandleEClass = null;
	private EClass serverVersionRecordEClass = null;
	/**
	 * QueryPage is abstract; ItemQueryPage and DataQueryPage extend it and add, respectively, a
	 * list of item handle references and a list of contained data fields plus raw strings.
	 */
	private EClass queryPageEClass = null;
	private EClass itemQueryPageEClass = null;
	private EClass dataFieldEClass = null;
	private EClass dataQueryPageEClass = null;
	private EClass fetchResultEClass = null;
	/**
	 * The external user and group classes, together with the two DTO classes after them, all
	 * extend Virtual; ExternalUser contains its status and FetchUserDTO and ExternalUsersDTO
	 * contain ExternalUser objects.
	 */
	private EClass externalUserStatusEClass = null;
	private EClass externalUserEClass = null;
	private EClass externalGroupEClass = null;
	private EClass fetchUserDTOEClass = null;
	private EClass externalUsersDTOEClass = null;
	private EClass uRLChangeEventEClass = null;
	private EClass mappingEventHandleEClass = null;
	private EClass mappingEventEClass = null;
	private EClass jPIMappingHandleEClass = null;
	private EClass jPIMappingEClass = null;
	private EClass externalGroupToRoleMappingEClass = null;
	private EClass externalRegistryConfigurationDTOEClass = null;
	private EClass packageDescriptionEClass = null;
	private EClass serverDescriptionEClass = null;
	private EClass stringDTOEClass = null;
	private EClass serverStateDTOEClass = null;
	private EClass dBTableSizeDTOEClass = null;
	private EClass mQTTBrokerConfigDTOEClass = null;
	private EClass nodeDiagnosticTestResultDTOEClass = null;
	private EClass diagnosticTestResultDTOEClass = null;
	private EClass itemTypeEClass = null;
	/**
	 * These three data types are only allocated by createEDataType; initEDataType later binds them
	 * to UUID, java.sql.Timestamp and LineDelimiter and marks them serializable.
	 */
	private EDataType uUIDEDataType = null;
	private EDataType timestampEDataType = null;
	private EDataType lineDelimiterEDataType = null;
	/**
	 * The three enums get their literals from the Java enum classes of the same names in
	 * initializePackageContents, added in a fixed order that sets each literal's place in the
	 * enum's literal list.
	 */
	private EEnum oAuthSecretTypeEEnum = null;
	private EEnum appRenameStatusEEnum = null;
	private EEnum pleEnablementStateEEnum = null;

	/**
	 * Private, so init is the only route to an instance. The superclass receives the namespace URI
	 * and the model's factory instance, which getRepositoryFactory later reads back through
	 * getEFactoryInstance.
	 */
	private RepositoryPackageImpl() {
		super(eNS_URI, RepositoryFactory.eINSTANCE);
	}

	/**
	 * Static, so it is shared by every caller in the class loader. It is set when the first build
	 * starts and never cleared, which means init builds at most one package.
	 */
	private static boolean isInited = false;

	/**
	 * Creates, initialises and registers the package, once; later calls return the registered one.
	 */
	public static RepositoryPackage init() {
		// After the first build starts, init asks the registry instead of keeping its own
		// reference. It therefore returns whatever is registered under the URI; after a completed
		// first call, that is the package built and registered below.
		if (isInited) return (RepositoryPackage) EPackage.Registry.INSTANCE.getEPackage(RepositoryPackage.eNS_URI);
		// Reuses an object already registered under the URI when it is an instance of this class.
		// Anything else found there, such as a package descriptor or no entry at all, leads to a
		// fresh instance. For example, an empty registry yields a new package object.
		RepositoryPackageImpl thePackage = (RepositoryPackageImpl) (EPackage.Registry.INSTANCE.get(eNS_URI) instanceof RepositoryPackageImpl ? EPackage.Registry.INSTANCE.get(eNS_URI) : new RepositoryPackageImpl());
		// Set before either build pass runs. A call to init reached while the contents are being
		// built therefore returns at the guard instead of starting a second build on a second
		// object.
		isInited = true;
		// Creation has to come first. initializePackageContents reads the class fields and feature
		// lists filled here and would dereference null fields if run on its own.
		thePackage.createPackageContents();
		// The second pass wires supertypes, types and flags onto the objects just allocated. It
		// also calls createResource, so the package sits in a resource before it is frozen.
		thePackage.initializePackageContents();
		// Freezing happens only after both passes have finished, so it applies to the complete
		// metamodel rather than to a partly wired one.
		thePackage.freeze();
		// Registering the package object replaces any descriptor that was stored under the URI.
		// Later lookups, including the guard above, then get this object directly.
		EPackage.Registry.INSTANCE.put(RepositoryPackage.eNS_URI, thePackage);
		return thePackage;
	}

	/**
	 * Like every class getter here, this returns the field filled by createPackageContents without
	 * building anything itself.
	 */
	public EClass getItemHandleFacade() {
		return itemHandleFacadeEClass;
	}

	public EClass getAuditableHandleFacade() {
		return auditableHandleFacadeEClass;
	}

	public EClass getContributorHandleFacade() {
		return contributorHandleFacadeEClass;
	}

	public EClass getContributorFacade() {
		return contributorFacadeEClass;
	}

	public EClass getContributorDetailsHandleFacade() {
		return contributorDetailsHandleFacadeEClass;
	}

	public EClass getHelperFacade() {
		return helperFacadeEClass;
	}

	public EClass getContentFacade() {
		return contentFacadeEClass;
	}

	public EClass getUnmanagedItemHandleFacade() {
		return unmanagedItemHandleFacadeEClass;
	}

	public EClass getStringExtensionEntry() {
		return stringExtensionEntryEClass;
	}

	/**
	 * Position 0 is the key because createPackageContents adds the key attribute before the value
	 * attribute for every entry class. Each _Key getter in this group relies on that order.
	 */
	public EAttribute getStringExtensionEntry_Key() {
		return (EAttribute) stringExtensionEntryEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * Position 1 is the value attribute. Its type differs per entry class and is set in
	 * initializePackageContents: a string, an Integer, a Boolean, a Timestamp, a Long or a
	 * BigDecimal.
	 */
	public EAttribute getStringExtensionEntry_Value() {
		return (EAttribute) stringExtensionEntryEClass.getEStructuralFeatures().get(1);
	}

	public EClass getIntExtensionEntry() {
		return intExtensionEntryEClass;
	}

	public EAttribute getIntExtensionEntry_Key() {
		return (EAttribute) intExtensionEntryEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getIntExtensionEntry_Value() {
		return (EAttribute) intExtensionEntryEClass.getEStructuralFeatures().get(1);
	}

	public EClass getBooleanExtensionEntry() {
		return booleanExtensionEntryEClass;
	}

	public EAttribute getBooleanExtensionEntry_Key() {
		return (EAttribute) booleanExtensionEntryEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getBooleanExtensionEntry_Value() {
		return (EAttribute) booleanExtensionEntryEClass.getEStructuralFeatures().get(1);
	}

	public EClass getTimestampExtensionEntry() {
		return timestampExtensionEntryEClass;
	}

	public EAttribute getTimestampExtensionEntry_Key() {
		return (EAttribute) timestampExtensionEntryEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getTimestampExtensionEntry_Value() {
		return (EAttribute) timestampExtensionEntryEClass.getEStructuralFeatures().get(1);
	}

	public EClass getLongExtensionEntry() {
		return longExtensionEntryEClass;
	}

	public EAttribute getLongExtensionEntry_Key() {
		return (EAttribute) longExtensionEntryEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getLongExtensionEntry_Value() {
		return (EAttribute) longExtensionEntryEClass.getEStructuralFeatures().get(1);
	}

	public EClass getLargeStringExtensionEntry() {
		return largeStringExtensionEntryEClass;
	}

	public EAttribute getLargeStringExtensionEntry_Key() {
		return (EAttribute) largeStringExtensionEntryEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getLargeStringExtensionEntry_Value() {
		return (EAttribute) largeStringExtensionEntryEClass.getEStructuralFeatures().get(1);
	}

	public EClass getMediumStringExtensionEntry() {
		return mediumStringExtensionEntryEClass;
	}

	public EAttribute getMediumStringExtensionEntry_Key() {
		return (EAttribute) mediumStringExtensionEntryEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getMediumStringExtensionEntry_Value() {
		return (EAttribute) mediumStringExtensionEntryEClass.getEStructuralFeatures().get(1);
	}

	public EClass getBigDecimalExtensionEntry() {
		return bigDecimalExtensionEntryEClass;
	}

	public EAttribute getBigDecimalExtensionEntry_Key() {
		return (EAttribute) bigDecimalExtensionEntryEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getBigDecimalExtensionEntry_Value() {
		return (EAttribute) bigDecimalExtensionEntryEClass.getEStructuralFeatures().get(1);
	}

	/**
	 * Abstract handle class whose own features are stateId, itemId, origin and immutable, at
	 * positions 0 to 3 in that order.
	 */
	public EClass getItemHandle() {
		return itemHandleEClass;
	}

	/**
	 * getEStructuralFeatures holds only the features declared on the class itself, not inherited
	 * ones, so positions restart at 0 for every class regardless of its supertypes.
	 */
	public EAttribute getItemHandle_StateId() {
		return (EAttribute) itemHandleEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getItemHandle_ItemId() {
		return (EAttribute) itemHandleEClass.getEStructuralFeatures().get(1);
	}

	public EAttribute getItemHandle_Origin() {
		return (EAttribute) itemHandleEClass.getEStructuralFeatures().get(2);
	}

	public EAttribute getItemHandle_Immutable() {
		return (EAttribute) itemHandleEClass.getEStructuralFeatures().get(3);
	}

	/**
	 * Item has ItemHandle as a supertype, so its instances also carry the four handle attributes.
	 * Its own feature list still starts at position 0 with contextId.
	 */
	public EClass getItem() {
		return itemEClass;
	}

	/**
	 * contextId, modified and workingCopy are attributes at positions 0, 1 and 3. The reference
	 * modifiedBy sits between them at position 2.
	 */
	public EAttribute getItem_ContextId() {
		return (EAttribute) itemEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getItem_Modified() {
		return (EAttribute) itemEClass.getEStructuralFeatures().get(1);
	}

	/**
	 * Position 2 holds a reference because the third feature created for Item is made with
	 * createEReference. If an attribute were created into that slot, this cast would throw a
	 * ClassCastException.
	 */
	public EReference getItem_ModifiedBy() {
		return (EReference) itemEClass.getEStructuralFeatures().get(2);
	}

	public EAttribute getItem_WorkingCopy() {
		return (EAttribute) itemEClass.getEStructuralFeatures().get(3);
	}

	/**
	 * Positions 4 through 11 hold the eight extension map references, in the same order as the
	 * entry classes: string, int, boolean, timestamp, long, large string, medium string, big
	 * decimal.
	 */
	public EReference getItem_StringExtensions() {
		return (EReference) itemEClass.getEStructuralFeatures().get(4);
	}

	public EReference getItem_IntExtensions() {
		return (EReference) itemEClass.getEStructuralFeatures().get(5);
	}

	public EReference getItem_BooleanExtensions() {
		return (EReference) itemEClass.getEStructuralFeatures().get(6);
	}

	public EReference getItem_TimestampExtensions() {
		return (EReference) itemEClass.getEStructuralFeatures().get(7);
	}

	public EReference getItem_LongExtensions() {
		return (EReference) itemEClass.getEStructuralFeatures().get(8);
	}

	public EReference getItem_LargeStringExtensions() {
		return (EReference) itemEClass.getEStructuralFeatures().get(9);
	}

	public EReference getItem_MediumStringExtensions() {
		return (EReference) itemEClass.getEStructuralFeatures().get(10);
	}

	public EReference getItem_BigDecimalExtensions() {
		return (EReference) itemEClass.getEStructuralFeatures().get(11);
	}

	/**
	 * ManagedItemHandle and ManagedItem declare no features. They only place the auditable and
	 * simple kinds one level below ItemHandle and Item.
	 */
	public EClass getManagedItemHandle() {
		return managedItemHandleEClass;
	}

	public EClass getManagedItem() {
		return managedItemEClass;
	}

	public EClass getAuditableHandle() {
		return auditableHandleEClass;
	}

	public EClass getAuditable() {
		return auditableEClass;
	}

	/**
	 * Auditable declares four UUID attributes at positions 0 to 3. mergePredecessor comes first
	 * and predecessor last; the two working-copy ones between them are transient.
	 */
	public EAttribute getAuditable_MergePredecessor() {
		return (EAttribute) auditableEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getAuditable_WorkingCopyPredecessor() {
		return (EAttribute) auditableEClass.getEStructuralFeatures().get(1);
	}

	public EAttribute getAuditable_WorkingCopyMergePredecessor() {
		return (EAttribute) auditableEClass.getEStructuralFeatures().get(2);
	}

	public EAttribute getAuditable_Predecessor() {
		return (EAttribute) auditableEClass.getEStructuralFeatures().get(3);
	}

	public EClass getSimpleItemHandle() {
		return simpleItemHandleEClass;
	}

	public EClass getSimpleItem() {
		return simpleItemEClass;
	}

	/**
	 * SimpleItem declares its own predecessor attribute at its position 0. It is a separate
	 * feature from Auditable's attribute of the same name, since neither class extends the other.
	 */
	public EAttribute getSimpleItem_Predecessor() {
		return (EAttribute) simpleItemEClass.getEStructuralFeatures().get(0);
	}

	public EClass getUnmanagedItemHandle() {
		return unmanagedItemHandleEClass;
	}

	public EClass getUnmanagedItem() {
		return unmanagedItemEClass;
	}

	public EClass getConfigurationAwareAuditableHandle() {
		return configurationAwareAuditableHandleEClass;
	}

	public EClass getConfigurationAwareAuditable() {
		return configurationAwareAuditableEClass;
	}

	public EClass getConfigurationAwareSimpleItemHandle() {
		return configurationAwareSimpleItemHandleEClass;
	}

	public EClass getConfigurationAwareSimpleItem() {
		return configurationAwareSimpleItemEClass;
	}

	public EClass getHelper() {
		return helperEClass;
	}

	/**
	 * Helper's single feature. Every Helper subclass inherits it, while their own feature lists
	 * start again at position 0.
	 */
	public EAttribute getHelper_InternalId() {
		return (EAttribute) helperEClass.getEStructuralFeatures().get(0);
	}

	public EClass getVirtual() {
		return virtualEClass;
	}

	public EClass getContributorHandle() {
		return contributorHandleEClass;
	}

	public EClass getContributor() {
		return contributorEClass;
	}

	/**
	 * Contributor declares name, emailAddress, userId, details and archived at positions 0 to 4,
	 * matching the order of its create calls.
	 */
	public EAttribute getContributor_Name() {
		return (EAttribute) contributorEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getContributor_EmailAddress() {
		return (EAttribute) contributorEClass.getEStructuralFeatures().get(1);
	}

	public EAttribute getContributor_UserId() {
		return (EAttribute) contributorEClass.getEStructuralFeatures().get(2);
	}

	/**
	 * details is Contributor's only reference, at position 3 between userId and archived. The
	 * create order puts it there and the EReference cast depends on that.
	 */
	public EReference getContributor_Details() {
		return (EReference) contributorEClass.getEStructuralFeatures().get(3);
	}

	public EAttribute getContributor_Archived() {
		return (EAttribute) contributorEClass.getEStructuralFeatures().get(4);
	}

	public EClass getContent() {
		return contentEClass;
	}

	/**
	 * Content declares eight attributes and no references, at positions 0 to 7 in create order:
	 * contentId through deltaPredecessor.
	 */
	public EAttribute getContent_ContentId() {
		return (EAttribute) contentEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getContent_ContentType() {
		return (EAttribute) contentEClass.getEStructuralFeatures().get(1);
	}

	public EAttribute getContent_CharacterEncoding() {
		return (EAttribute) contentEClass.getEStructuralFeatures().get(2);
	}

	public EAttribute getContent_ContentLength() {
		return (EAttribute) contentEClass.getEStructuralFeatures().get(3);
	}

	public EAttribute getContent_Checksum() {
		return (EAttribute) contentEClass.getEStructuralFeatures().get(4);
	}

	/**
	 * lineDelimiter is typed by this package's own LineDelimiter data type rather than by one of
	 * Ecore's built-in types.
	 */
	public EAttribute getContent_LineDelimiter() {
		return (EAttribute) contentEClass.getEStructuralFeatures().get(5);
	}

	public EAttribute getContent_LineDelimiterCount() {
		return (EAttribute) contentEClass.getEStructuralFeatures().get(6);
	}

	public EAttribute getContent_DeltaPredecessor() {
		return (EAttribute) contentEClass.getEStructuralFeatures().get(7);
	}

	public EClass getContributorUserId() {
		return contributorUserIdEClass;
	}

	/**
	 * Single attribute of ContributorUserId; ContributorRecord contains a list of these objects
	 * through its userIds reference.
	 */
	public EAttribute getContributorUserId_UserId() {
		return (EAttribute) contributorUserIdEClass.getEStructuralFeatures().get(0);
	}

	public EClass getContributorIdentity() {
		return contributorIdentityEClass;
	}

	/**
	 * ContributorIdentity declares two UUID attributes, id and stateId, at positions 0 and 1.
	 */
	public EAttribute getContributorIdentity_Id() {
		return (EAttribute) contributorIdentityEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getContributorIdentity_StateId() {
		return (EAttribute) contributorIdentityEClass.getEStructuralFeatures().get(1);
	}

	public EClass getContributorRecordHandle() {
		return contributorRecordHandleEClass;
	}

	public EClass getContributorRecord() {
		return contributorRecordEClass;
	}

	/**
	 * ContributorRecord's three attributes occupy positions 0 to 2, so its references start at 3.
	 */
	public EAttribute getContributorRecord_Name() {
		return (EAttribute) contributorRecordEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getContributorRecord_EmailAddress() {
		return (EAttribute) contributorRecordEClass.getEStructuralFeatures().get(1);
	}

	public EAttribute getContributorRecord_Archived() {
		return (EAttribute) contributorRecordEClass.getEStructuralFeatures().get(2);
	}

	/**
	 * userIds and identities are contained lists at positions 3 and 4. details follows at 5 as a
	 * non-contained reference.
	 */
	public EReference getContributorRecord_UserIds() {
		return (EReference) contributorRecordEClass.getEStructuralFeatures().get(3);
	}

	public EReference getContributorRecord_Identities() {
		return (EReference) contributorRecordEClass.getEStructuralFeatures().get(4);
	}

	public EReference getContributorRecord_Details() {
		return (EReference) contributorRecordEClass.getEStructuralFeatures().get(5);
	}

	public EClass getChangeEventHandle() {
		return changeEventHandleEClass;
	}

	public EClass getChangeEvent() {
		return changeEventEClass;
	}

	/**
	 * ChangeEvent's four references are created first and occupy positions 0 to 3. Its seven
	 * attributes follow at 4 to 10.
	 */
	public EReference getChangeEvent_Item() {
		return (EReference) changeEventEClass.getEStructuralFeatures().get(0);
	}

	public EReference getChangeEvent_EventAuthor() {
		return (EReference) changeEventEClass.getEStructuralFeatures().get(1);
	}

	public EReference getChangeEvent_EventContributors() {
		return (EReference) changeEventEClass.getEStructuralFeatures().get(2);
	}

	public EReference getChangeEvent_EventProcessArea() {
		return (EReference) changeEventEClass.getEStructuralFeatures().get(3);
	}

	/**
	 * The attribute half of ChangeEvent begins here. Category, title, description, priority and
	 * owner namespace are strings; time and expiration use the package's Timestamp type.
	 */
	public EAttribute getChangeEvent_EventCategory() {
		return (EAttribute) changeEventEClass.getEStructuralFeatures().get(4);
	}

	public EAttribute getChangeEvent_EventTitle() {
		return (EAttribute) changeEventEClass.getEStructuralFeatures().get(5);
	}

	public EAttribute getChangeEvent_EventDescription() {
		return (EAttribute) changeEventEClass.getEStructuralFeatures().get(6);
	}

	public EAttribute getChangeEvent_EventPriority() {
		return (EAttribute) changeEventEClass.getEStructuralFeatures().get(7);
	}

	public EAttribute getChangeEvent_EventOwnerNS() {
		return (EAttribute) changeEventEClass.getEStructuralFeatures().get(8);
	}

	public EAttribute getChangeEvent_EventTime() {
		return (EAttribute) changeEventEClass.getEStructuralFeatures().get(9);
	}

	public EAttribute getChangeEvent_EventExpiration() {
		return (EAttribute) changeEventEClass.getEStructuralFeatures().get(10);
	}

	public EClass getType() {
		return typeEClass;
	}

	/**
	 * Type is abstract and declares name and namespaceURI. HelperType and ItemType inherit both
	 * and add nothing.
	 */
	public EAttribute getType_Name() {
		return (EAttribute) typeEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getType_NamespaceURI() {
		return (EAttribute) typeEClass.getEStructuralFeatures().get(1);
	}

	public EClass getHelperType() {
		return helperTypeEClass;
	}

	public EClass getOAuthConsumerRegistrationHandle() {
		return oAuthConsumerRegistrationHandleEClass;
	}

	public EClass getOAuthConsumerRegistration() {
		return oAuthConsumerRegistrationEClass;
	}

	/**
	 * The consumer registration declares seven features. The only reference among them is secret
	 * at position 2; the rest are attributes.
	 */
	public EAttribute getOAuthConsumerRegistration_Key() {
		return (EAttribute) oAuthConsumerRegistrationEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getOAuthConsumerRegistration_Name() {
		return (EAttribute) oAuthConsumerRegistrationEClass.getEStructuralFeatures().get(1);
	}

	/**
	 * Position 2 must stay a reference for this cast. secretType, typed by the OAuthSecretType
	 * enum, follows it at position 3.
	 */
	public EReference getOAuthConsumerRegistration_Secret() {
		return (EReference) oAuthConsumerRegistrationEClass.getEStructuralFeatures().get(2);
	}

	public EAttribute getOAuthConsumerRegistration_SecretType() {
		return (EAttribute) oAuthConsumerRegistrationEClass.getEStructuralFeatures().get(3);
	}

	public EAttribute getOAuthConsumerRegistration_Trusted() {
		return (EAttribute) oAuthConsumerRegistrationEClass.getEStructuralFeatures().get(4);
	}

	public EAttribute getOAuthConsumerRegistration_PreAuthorizedUserId() {
		return (EAttribute) oAuthConsumerRegistrationEClass.getEStructuralFeatures().get(5);
	}

	public EAttribute getOAuthConsumerRegistration_ComponentId() {
		return (EAttribute) oAuthConsumerRegistrationEClass.getEStructuralFeatures().get(6);
	}

	public EClass getContributorDetailsHandle() {
		return contributorDetailsHandleEClass;
	}

	public EClass getContributorDetails() {
		return contributorDetailsEClass;
	}

	/**
	 * photo is ContributorDetails' only own feature, a contained reference typed by the content
	 * facade.
	 */
	public EReference getContributorDetails_Photo() {
		return (EReference) contributorDetailsEClass.getEStructuralFeatures().get(0);
	}

	public EClass getRepositoryRootHandle() {
		return repositoryRootHandleEClass;
	}

	public EClass getRepositoryRoot() {
		return repositoryRootEClass;
	}

	/**
	 * RepositoryRoot declares name and resetRequired as attributes at positions 0 and 1, followed
	 * by the reference licenseState at 2.
	 */
	public EAttribute getRepositoryRoot_Name() {
		return (EAttribute) repositoryRootEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getRepositoryRoot_ResetRequired() {
		return (EAttribute) repositoryRootEClass.getEStructuralFeatures().get(1);
	}

	/**
	 * licenseState is the third feature created for RepositoryRoot and its only reference.
	 */
	public EReference getRepositoryRoot_LicenseState() {
		return (EReference) repositoryRootEClass.getEStructuralFeatures().get(2);
	}

	public EClass getServerVersionRecordHandle() {
		return serverVersionRecordHandleEClass;
	}

	public EClass getServerVersionRecord() {
		return serverVersionRecordEClass;
	}

	/**
	 * ServerVersionRecord declares two string attributes, verticalId and verticalVersion, at
	 * positions 0 and 1.
	 */
	public EAttribute getServerVersionRecord_VerticalId() {
		return (EAttribute) serverVersionRecordEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getServerVersionRecord_VerticalVersion() {
		return (EAttribute) serverVersionRecordEClass.getEStructuralFeatures().get(1);
	}

	public EClass getQueryPage() {
		return queryPageEClass;
	}

	/**
	 * QueryPage's four attributes are inherited by ItemQueryPage and DataQueryPage. Those
	 * subclasses count their own features from position 0 again.
	 */
	public EAttribute getQueryPage_Size() {
		return (EAttribute) queryPageEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getQueryPage_ResultSize() {
		return (EAttribute) queryPageEClass.getEStructuralFeatures().get(1);
	}

	public EAttribute getQueryPage_StartPosition() {
		return (EAttribute) queryPageEClass.getEStructuralFeatures().get(2);
	}

	public EAttribute getQueryPage_Token() {
		return (EAttribute) queryPageEClass.getEStructuralFeatures().get(3);
	}

	public EClass getItemQueryPage() {
		return itemQueryPageEClass;
	}

	/**
	 * ItemQueryPage's only own feature, a non-contained list typed by the item handle facade.
	 */
	public EReference getItemQueryPage_ItemHandles() {
		return (EReference) itemQueryPageEClass.getEStructuralFeatures().get(0);
	}

	public EClass getDataField() {
		return dataFieldEClass;
	}

	public EAttribute getDataField_Name() {
		return (EAttribute) dataFieldEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getDataField_FieldType() {
		return (EAttribute) dataFieldEClass.getEStructuralFeatures().get(1);
	}

	public EClass getDataQueryPage() {
		return dataQueryPageEClass;
	}

	/**
	 * DataQueryPage has the dataFields reference at position 0 and the rawData attribute at
	 * position 1, matching its create calls.
	 */
	public EReference getDataQueryPage_DataFields() {
		return (EReference) dataQueryPageEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getDataQueryPage_RawData() {
		return (EAttribute) dataQueryPageEClass.getEStructuralFeatures().get(1);
	}

	public EClass getFetchResult() {
		return fetchResultEClass;
	}

	/**
	 * FetchResult declares three references at positions 0 to 2. All are non-contained lists typed
	 * by the item handle facade.
	 */
	public EReference getFetchResult_RetrievedItems() {
		return (EReference) fetchResultEClass.getEStructuralFeatures().get(0);
	}

	public EReference getFetchResult_NotFoundItems() {
		return (EReference) fetchResultEClass.getEStructuralFeatures().get(1);
	}

	public EReference getFetchResult_PermissionDeniedItems() {
		return (EReference) fetchResultEClass.getEStructuralFeatures().get(2);
	}

	public EClass getExternalUserStatus() {
		return externalUserStatusEClass;
	}

	/**
	 * ExternalUserStatus declares a boolean valid and a string message. ExternalUser contains one
	 * of these through its status reference.
	 */
	public EAttribute getExternalUserStatus_Valid() {
		return (EAttribute) externalUserStatusEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getExternalUserStatus_Message() {
		return (EAttribute) externalUserStatusEClass.getEStructuralFeatures().get(1);
	}

	public EClass getExternalUser() {
		return externalUserEClass;
	}

	/**
	 * ExternalUser's three many-valued string attributes come first. The status reference follows
	 * at position 3.
	 */
	public EAttribute getExternalUser_UserIds() {
		return (EAttribute) externalUserEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getExternalUser_FullNames() {
		return (EAttribute) externalUserEClass.getEStructuralFeatures().get(1);
	}

	public EAttribute getExternalUser_EmailAddresses() {
		return (EAttribute) externalUserEClass.getEStructuralFeatures().get(2);
	}

	public EReference getExternalUser_Status() {
		return (EReference) externalUserEClass.getEStructuralFeatures().get(3);
	}

	public EClass getExternalGroup() {
		return externalGroupEClass;
	}

	public EAttribute getExternalGroup_Name() {
		return (EAttribute) externalGroupEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getExternalGroup_Description() {
		return (EAttribute) externalGroupEClass.getEStructuralFeatures().get(1);
	}

	public EClass getFetchUserDTO() {
		return fetchUserDTOEClass;
	}

	/**
	 * The reference is named externaluser, with a lower-case u, as initialized below. It sits at
	 * position 0, before the readOnlyProperties attribute.
	 */
	public EReference getFetchUserDTO_Externaluser() {
		return (EReference) fetchUserDTOEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getFetchUserDTO_ReadOnlyProperties() {
		return (EAttribute) fetchUserDTOEClass.getEStructuralFeatures().get(1);
	}

	public EClass getExternalUsersDTO() {
		return externalUsersDTOEClass;
	}

	/**
	 * ExternalUsersDTO contains its externalUsers list at position 0. maxLimitOfReturnedUsers, an
	 * int, follows at position 1.
	 */
	public EReference getExternalUsersDTO_ExternalUsers() {
		return (EReference) externalUsersDTOEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getExternalUsersDTO_MaxLimitOfReturnedUsers() {
		return (EAttribute) externalUsersDTOEClass.getEStructuralFeatures().get(1);
	}

	public EClass getURLChangeEvent() {
		return uRLChangeEventEClass;
	}

	/**
	 * URLChangeEvent declares oldURL, newURL and derived at positions 0 to 2. MappingEvent
	 * contains a list of these objects.
	 */
	public EAttribute getURLChangeEvent_OldURL() {
		return (EAttribute) uRLChangeEventEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getURLChangeEvent_NewURL() {
		return (EAttribute) uRLChangeEventEClass.getEStructuralFeatures().get(1);
	}

	public EAttribute getURLChangeEvent_Derived() {
		return (EAttribute) uRLChangeEventEClass.getEStructuralFeatures().get(2);
	}

	public EClass getMappingEventHandle() {
		return mappingEventHandleEClass;
	}

	public EClass getMappingEvent() {
		return mappingEventEClass;
	}

	/**
	 * MappingEvent declares eventId and appRenameStatus as attributes, followed by the URLChanges
	 * reference at position 2.
	 */
	public EAttribute getMappingEvent_EventId() {
		return (EAttribute) mappingEventEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getMappingEvent_AppRenameStatus() {
		return (EAttribute) mappingEventEClass.getEStructuralFeatures().get(1);
	}

	/**
	 * URLChanges is the third feature created for MappingEvent and its only reference.
	 */
	public EReference getMappingEvent_URLChanges() {
		return (EReference) mappingEventEClass.getEStructuralFeatures().get(2);
	}

	public EClass getJPIMappingHandle() {
		return jPIMappingHandleEClass;
	}

	public EClass getJPIMapping() {
		return jPIMappingEClass;
	}

	/**
	 * JPIMapping declares two string attributes, url and jpi, at positions 0 and 1.
	 */
	public EAttribute getJPIMapping_Url() {
		return (EAttribute) jPIMappingEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getJPIMapping_Jpi() {
		return (EAttribute) jPIMappingEClass.getEStructuralFeatures().get(1);
	}

	public EClass getNodeDiagnosticTestResultDTO() {
		return nodeDiagnosticTestResultDTOEClass;
	}

	/**
	 * NodeDiagnosticTestResultDTO declares six attributes and no references, at positions 0 to 5:
	 * error, warning, executionTime, executionDuration, status and nodeID.
	 */
	public EAttribute getNodeDiagnosticTestResultDTO_Error() {
		return (EAttribute) nodeDiagnosticTestResultDTOEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getNodeDiagnosticTestResultDTO_Warning() {
		return (EAttribute) nodeDiagnosticTestResultDTOEClass.getEStructuralFeatures().get(1);
	}

	public EAttribute getNodeDiagnosticTestResultDTO_ExecutionTime() {
		return (EAttribute) nodeDiagnosticTestResultDTOEClass.getEStructuralFeatures().get(2);
	}

	public EAttribute getNodeDiagnosticTestResultDTO_ExecutionDuration() {
		return (EAttribute) nodeDiagnosticTestResultDTOEClass.getEStructuralFeatures().get(3);
	}

	public EAttribute getNodeDiagnosticTestResultDTO_Status() {
		return (EAttribute) nodeDiagnosticTestResultDTOEClass.getEStructuralFeatures().get(4);
	}

	public EAttribute getNodeDiagnosticTestResultDTO_NodeID() {
		return (EAttribute) nodeDiagnosticTestResultDTOEClass.getEStructuralFeatures().get(5);
	}

	public EClass getDiagnosticTestResultDTO() {
		return diagnosticTestResultDTOEClass;
	}

	/**
	 * DiagnosticTestResultDTO declares fourteen features. Positions 0 to 9 are attributes, 10 is
	 * the nodesResults reference, and 11 to 13 are attributes again.
	 */
	public EAttribute getDiagnosticTestResultDTO_Id() {
		return (EAttribute) diagnosticTestResultDTOEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getDiagnosticTestResultDTO_Title() {
		return (EAttribute) diagnosticTestResultDTOEClass.getEStructuralFeatures().get(1);
	}

	public EAttribute getDiagnosticTestResultDTO_Description() {
		return (EAttribute) diagnosticTestResultDTOEClass.getEStructuralFeatures().get(2);
	}

	public EAttribute getDiagnosticTestResultDTO_Error() {
		return (EAttribute) diagnosticTestResultDTOEClass.getEStructuralFeatures().get(3);
	}

	public EAttribute getDiagnosticTestResultDTO_Warning() {
		return (EAttribute) diagnosticTestResultDTOEClass.getEStructuralFeatures().get(4);
	}

	public EAttribute getDiagnosticTestResultDTO_ExecutionTime() {
		return (EAttribute) diagnosticTestResultDTOEClass.getEStructuralFeatures().get(5);
	}

	public EAttribute getDiagnosticTestResultDTO_ExecutionDuration() {
		return (EAttribute) diagnosticTestResultDTOEClass.getEStructuralFeatures().get(6);
	}

	public EAttribute getDiagnosticTestResultDTO_Status() {
		return (EAttribute) diagnosticTestResultDTOEClass.getEStructuralFeatures().get(7);
	}

	public EAttribute getDiagnosticTestResultDTO_CurrentProgress() {
		return (EAttribute) diagnosticTestResultDTOEClass.getEStructuralFeatures().get(8);
	}

	public EAttribute getDiagnosticTestResultDTO_Disabled() {
		return (EAttribute) diagnosticTestResultDTOEClass.getEStructuralFeatures().get(9);
	}

	/**
	 * nodesResults is the eleventh feature created for this class, so it sits at index 10.
	 * Inserting another create call before it would push it to 11, and this cast would then meet
	 * an attribute and throw.
	 */
	public EReference getDiagnosticTestResultDTO_NodesResults() {
		return (EReference) diagnosticTestResultDTOEClass.getEStructuralFeatures().get(10);
	}

	/**
	 * Attribute positions resume at 11 after the reference: nodeScopedTest, then invocationPeriod
	 * at 12 and nextInvocation at 13.
	 */
	public EAttribute getDiagnosticTestResultDTO_NodeScopedTest() {
		return (EAttribute) diagnosticTestResultDTOEClass.getEStructuralFeatures().get(11);
	}

	public EAttribute getDiagnosticTestResultDTO_InvocationPeriod() {
		return (EAttribute) diagnosticTestResultDTOEClass.getEStructuralFeatures().get(12);
	}

	public EAttribute getDiagnosticTestResultDTO_NextInvocation() {
		return (EAttribute) diagnosticTestResultDTOEClass.getEStructuralFeatures().get(13);
	}

	public EClass getServerStateDTO() {
		return serverStateDTOEClass;
	}

	/**
	 * ServerStateDTO declares two string attributes, serverStateId and lastStateChangeMessage.
	 */
	public EAttribute getServerStateDTO_ServerStateId() {
		return (EAttribute) serverStateDTOEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getServerStateDTO_LastStateChangeMessage() {
		return (EAttribute) serverStateDTOEClass.getEStructuralFeatures().get(1);
	}

	public EClass getDBTableSizeDTO() {
		return dBTableSizeDTOEClass;
	}

	/**
	 * DBTableSizeDTO declares two string attributes, component and typeName, followed by three
	 * long counts at positions 2 to 4.
	 */
	public EAttribute getDBTableSizeDTO_Component() {
		return (EAttribute) dBTableSizeDTOEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getDBTableSizeDTO_TypeName() {
		return (EAttribute) dBTableSizeDTOEClass.getEStructuralFeatures().get(1);
	}

	public EAttribute getDBTableSizeDTO_ItemCount() {
		return (EAttribute) dBTableSizeDTOEClass.getEStructuralFeatures().get(2);
	}

	public EAttribute getDBTableSizeDTO_StateCount() {
		return (EAttribute) dBTableSizeDTOEClass.getEStructuralFeatures().get(3);
	}

	public EAttribute getDBTableSizeDTO_ContentSize() {
		return (EAttribute) dBTableSizeDTOEClass.getEStructuralFeatures().get(4);
	}

	public EClass getMQTTBrokerConfigDTO() {
		return mQTTBrokerConfigDTOEClass;
	}

	/**
	 * MQTTBrokerConfigDTO declares two string attributes, brokerURL and brokerURLSecure.
	 */
	public EAttribute getMQTTBrokerConfigDTO_BrokerURL() {
		return (EAttribute) mQTTBrokerConfigDTOEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getMQTTBrokerConfigDTO_BrokerURLSecure() {
		return (EAttribute) mQTTBrokerConfigDTOEClass.getEStructuralFeatures().get(1);
	}

	public EClass getStringDTO() {
		return stringDTOEClass;
	}

	public EAttribute getStringDTO_String() {
		return (EAttribute) stringDTOEClass.getEStructuralFeatures().get(0);
	}

	public EClass getExternalGroupToRoleMapping() {
		return externalGroupToRoleMappingEClass;
	}

	/**
	 * ExternalGroupToRoleMapping declares groupName at position 0. roles, a many-valued string
	 * attribute, follows at position 1.
	 */
	public EAttribute getExternalGroupToRoleMapping_GroupName() {
		return (EAttribute) externalGroupToRoleMappingEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getExternalGroupToRoleMapping_Roles() {
		return (EAttribute) externalGroupToRoleMappingEClass.getEStructuralFeatures().get(1);
	}

	public EClass getExternalRegistryConfigurationDTO() {
		return externalRegistryConfigurationDTOEClass;
	}

	/**
	 * ExternalRegistryConfigurationDTO's four attributes sit at positions 0 to 3. Its two
	 * contained lists follow at 4 and 5.
	 */
	public EAttribute getExternalRegistryConfigurationDTO_Queryable() {
		return (EAttribute) externalRegistryConfigurationDTOEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getExternalRegistryConfigurationDTO_Writable() {
		return (EAttribute) externalRegistryConfigurationDTOEClass.getEStructuralFeatures().get(1);
	}

	public EAttribute getExternalRegistryConfigurationDTO_MaxLimitForUserSearchQuery() {
		return (EAttribute) externalRegistryConfigurationDTOEClass.getEStructuralFeatures().get(2);
	}

	public EAttribute getExternalRegistryConfigurationDTO_ReadOnlyUserAttributes() {
		return (EAttribute) externalRegistryConfigurationDTOEClass.getEStructuralFeatures().get(3);
	}

	public EReference getExternalRegistryConfigurationDTO_Groups() {
		return (EReference) externalRegistryConfigurationDTOEClass.getEStructuralFeatures().get(4);
	}

	public EReference getExternalRegistryConfigurationDTO_GroupToRoleMapping() {
		return (EReference) externalRegistryConfigurationDTOEClass.getEStructuralFeatures().get(5);
	}

	public EClass getPackageDescription() {
		return packageDescriptionEClass;
	}

	/**
	 * PackageDescription declares three string attributes: nsURI, javaURI and version.
	 */
	public EAttribute getPackageDescription_NsURI() {
		return (EAttribute) packageDescriptionEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getPackageDescription_JavaURI() {
		return (EAttribute) packageDescriptionEClass.getEStructuralFeatures().get(1);
	}

	public EAttribute getPackageDescription_Version() {
		return (EAttribute) packageDescriptionEClass.getEStructuralFeatures().get(2);
	}

	public EClass getServerDescription() {
		return serverDescriptionEClass;
	}

	/**
	 * ServerDescription's three references come first, at positions 0 to 2. publicUriRoot is last,
	 * at position 3.
	 */
	public EReference getServerDescription_AuthenticatedContributor() {
		return (EReference) serverDescriptionEClass.getEStructuralFeatures().get(0);
	}

	public EReference getServerDescription_RepositoryRoot() {
		return (EReference) serverDescriptionEClass.getEStructuralFeatures().get(1);
	}

	public EReference getServerDescription_PackageDescriptions() {
		return (EReference) serverDescriptionEClass.getEStructuralFeatures().get(2);
	}

	public EAttribute getServerDescription_PublicUriRoot() {
		return (EAttribute) serverDescriptionEClass.getEStructuralFeatures().get(3);
	}

	public EClass getItemType() {
		return itemTypeEClass;
	}

	/**
	 * Data type getters return the fields set by createEDataType. Their Java classes are bound
	 * later by initEDataType.
	 */
	public EDataType getUUID() {
		return uUIDEDataType;
	}

	public EDataType getTimestamp() {
		return timestampEDataType;
	}

	public EDataType getLineDelimiter() {
		return lineDelimiterEDataType;
	}

	/**
	 * Enum getters return the fields set by createEEnum. Their literals are added later by
	 * initializePackageContents.
	 */
	public EEnum getOAuthSecretType() {
		return oAuthSecretTypeEEnum;
	}

	public EEnum getAppRenameStatus() {
		return appRenameStatusEEnum;
	}

	public EEnum getPLEEnablementState() {
		return pleEnablementStateEEnum;
	}

	/**
	 * Casts the factory that the constructor passed to the superclass back to the model's own
	 * factory type.
	 */
	public RepositoryFactory getRepositoryFactory() {
		return (RepositoryFactory) getEFactoryInstance();
	}

	/**
	 * Per-instance guard for the allocation pass.
	 */
	private boolean isCreated = false;

	/**
	 * Allocates every classifier and feature with its ID constant and stores each class in its
	 * field, leaving names, types and bounds to initializePackageContents. createEAttribute and
	 * createEReference append to the owning class's feature list. The order of calls within a
	 * class therefore fixes the positions every feature getter reads.
	 */
	public void createPackageContents() {
		// A repeated call returns at once. This keeps the objects already allocated instead of
		// appending a second set of classes and features.
		if (isCreated) return;
		// Set before any allocation, so a nested call made while allocating also returns at the
		// guard.
		isCreated = true;
		// The facade classes get no create calls for features, so they declare no attributes or
		// references.
		itemHandleFacadeEClass = createEClass(ITEM_HANDLE_FACADE);
		auditableHandleFacadeEClass = createEClass(AUDITABLE_HANDLE_FACADE);
		contributorHandleFacadeEClass = createEClass(CONTRIBUTOR_HANDLE_FACADE);
		contributorFacadeEClass = createEClass(CONTRIBUTOR_FACADE);
		contributorDetailsHandleFacadeEClass = createEClass(CONTRIBUTOR_DETAILS_HANDLE_FACADE);
		helperFacadeEClass = createEClass(HELPER_FACADE);
		contentFacadeEClass = createEClass(CONTENT_FACADE);
		unmanagedItemHandleFacadeEClass = createEClass(UNMANAGED_ITEM_HANDLE_FACADE);
		// Each entry class gets its key created before its value. The _Key getters read position 0
		// and the _Value getters read position 1.
		stringExtensionEntryEClass = createEClass(STRING_EXTENSION_ENTRY);
		createEAttribute(stringExtensionEntryEClass, STRING_EXTENSION_ENTRY__KEY);
		createEAttribute(stringExtensionEntryEClass, STRING_EXTENSION_ENTRY__VALUE);
		intExtensionEntryEClass = createEClass(INT_EXTENSION_ENTRY);
		createEAttribute(intExtensionEntryEClass, INT_EXTENSION_ENTRY__KEY);
		createEAttribute(intExtensionEntryEClass, INT_EXTENSION_ENTRY__VALUE);
		booleanExtensionEntryEClass = createEClass(BOOLEAN_EXTENSION_ENTRY);
		createEAttribute(booleanExtensionEntryEClass, BOOLEAN_EXTENSION_ENTRY__KEY);
		createEAttribute(booleanExtensionEntryEClass, BOOLEAN_EXTENSION_ENTRY__VALUE);
		timestampExtensionEntryEClass = createEClass(TIMESTAMP_EXTENSION_ENTRY);
		createEAttribute(timestampExtensionEntryEClass, TIMESTAMP_EXTENSION_ENTRY__KEY);
		createEAttribute(timestampExtensionEntryEClass, TIMESTAMP_EXTENSION_ENTRY__VALUE);
		longExtensionEntryEClass = createEClass(LONG_EXTENSION_ENTRY);
		createEAttribute(longExtensionEntryEClass, LONG_EXTENSION_ENTRY__KEY);
		createEAttribute(longExtensionEntryEClass, LONG_EXTENSION_ENTRY__VALUE);
		largeStringExtensionEntryEClass = createEClass(LARGE_STRING_EXTENSION_ENTRY);
		createEAttribute(largeStringExtensionEntryEClass, LARGE_STRING_EXTENSION_ENTRY__KEY);
		createEAttribute(largeStringExtensionEntryEClass, LARGE_STRING_EXTENSION_ENTRY__VALUE);
		mediumStringExtensionEntryEClass = createEClass(MEDIUM_STRING_EXTENSION_ENTRY);
		createEAttribute(mediumStringExtensionEntryEClass, MEDIUM_STRING_EXTENSION_ENTRY__KEY);
		createEAttribute(mediumStringExtensionEntryEClass, MEDIUM_STRING_EXTENSION_ENTRY__VALUE);
		bigDecimalExtensionEntryEClass = createEClass(BIG_DECIMAL_EXTENSION_ENTRY);
		createEAttribute(bigDecimalExtensionEntryEClass, BIG_DECIMAL_EXTENSION_ENTRY__KEY);
		createEAttribute(bigDecimalExtensionEntryEClass, BIG_DECIMAL_EXTENSION_ENTRY__VALUE);
		// ItemHandle's four attributes are created in the order read by the getters from stateId
		// to immutable.
		itemHandleEClass = createEClass(ITEM_HANDLE);
		createEAttribute(itemHandleEClass, ITEM_HANDLE__STATE_ID);
		createEAttribute(itemHandleEClass, ITEM_HANDLE__ITEM_ID);
		createEAttribute(itemHandleEClass, ITEM_HANDLE__ORIGIN);
		createEAttribute(itemHandleEClass, ITEM_HANDLE__IMMUTABLE);
		itemEClass = createEClass(ITEM);
		createEAttribute(itemEClass, ITEM__CONTEXT_ID);
		createEAttribute(itemEClass, ITEM__MODIFIED);
		// Created with createEReference in Item's third slot. getItem_ModifiedBy casts position 2
		// to EReference, so an attribute must never take this place.
		createEReference(itemEClass, ITEM__MODIFIED_BY);
		createEAttribute(itemEClass, ITEM__WORKING_COPY);
		// The eight extension references are created next, taking positions 4 to 11.
		createEReference(itemEClass, ITEM__STRING_EXTENSIONS);
		createEReference(itemEClass, ITEM__INT_EXTENSIONS);
		createEReference(itemEClass, ITEM__BOOLEAN_EXTENSIONS);
		createEReference(itemEClass, ITEM__TIMESTAMP_EXTENSIONS);
		createEReference(itemEClass, ITEM__LONG_EXTENSIONS);
		createEReference(itemEClass, ITEM__LARGE_STRING_EXTENSIONS);
		createEReference(itemEClass, ITEM__MEDIUM_STRING_EXTENSIONS);
		createEReference(itemEClass, ITEM__BIG_DECIMAL_EXTENSIONS);
		// A class with no create calls after it declares no features of its own.
		managedItemHandleEClass = createEClass(MANAGED_ITEM_HANDLE);
		managedItemEClass = createEClass(MANAGED_ITEM);
		auditableHandleEClass = createEClass(AUDITABLE_HANDLE);
		auditableEClass = createEClass(AUDITABLE);
		// The four Auditable attributes are created in the order matching positions 0 to 3 read by
		// their getters.
		createEAttribute(auditableEClass, AUDITABLE__MERGE_PREDECESSOR);
		createEAttribute(auditableEClass, AUDITABLE__WORKING_COPY_PREDECESSOR);
		createEAttribute(auditableEClass, AUDITABLE__WORKING_COPY_MERGE_PREDECESSOR);
		createEAttribute(auditableEClass, AUDITABLE__PREDECESSOR);
		simpleItemHandleEClass = createEClass(SIMPLE_ITEM_HANDLE);
		simpleItemEClass = createEClass(SIMPLE_ITEM);
		createEAttribute(simpleItemEClass, SIMPLE_ITEM__PREDECESSOR);
		unmanagedItemHandleEClass = createEClass(UNMANAGED_ITEM_HANDLE);
		unmanagedItemEClass = createEClass(UNMANAGED_ITEM);
		configurationAwareAuditableHandleEClass = createEClass(CONFIGURATION_AWARE_AUDITABLE_HANDLE);
		configurationAwareAuditableEClass = createEClass(CONFIGURATION_AWARE_AUDITABLE);
		configurationAwareSimpleItemHandleEClass = createEClass(CONFIGURATION_AWARE_SIMPLE_ITEM_HANDLE);
		configurationAwareSimpleItemEClass = createEClass(CONFIGURATION_AWARE_SIMPLE_ITEM);
		helperEClass = createEClass(HELPER);
		createEAttribute(helperEClass, HELPER__INTERNAL_ID);
		virtualEClass = createEClass(VIRTUAL);
		contributorHandleEClass = createEClass(CONTRIBUTOR_HANDLE);
		// Contributor's reference details is created fourth, between the userId and archived
		// attributes, giving it position 3.
		contributorEClass = createEClass(CONTRIBUTOR);
		createEAttribute(contributorEClass, CONTRIBUTOR__NAME);
		createEAttribute(contributorEClass, CONTRIBUTOR__EMAIL_ADDRESS);
		createEAttribute(contributorEClass, CONTRIBUTOR__USER_ID);
		createEReference(contributorEClass, CONTRIBUTOR__DETAILS);
		createEAttribute(contributorEClass, CONTRIBUTOR__ARCHIVED);
		// Content's eight attributes, in the order the Content getters read positions 0 to 7.
		contentEClass = createEClass(CONTENT);
		createEAttribute(contentEClass, CONTENT__CONTENT_ID);
		createEAttribute(contentEClass, CONTENT__CONTENT_TYPE);
		createEAttribute(contentEClass, CONTENT__CHARACTER_ENCODING);
		createEAttribute(contentEClass, CONTENT__CONTENT_LENGTH);
		createEAttribute(contentEClass, CONTENT__CHECKSUM);
		createEAttribute(contentEClass, CONTENT__LINE_DELIMITER);
		createEAttribute(contentEClass, CONTENT__LINE_DELIMITER_COUNT);
		createEAttribute(contentEClass, CONTENT__DELTA_PREDECESSOR);
		contributorUserIdEClass = createEClass(CONTRIBUTOR_USER_ID);
		createEAttribute(contributorUserIdEClass, CONTRIBUTOR_USER_ID__USER_ID);
		contributorIdentityEClass = createEClass(CONTRIBUTOR_IDENTITY);
		createEAttribute(contributorIdentityEClass, CONTRIBUTOR_IDENTITY__ID);
		createEAttribute(contributorIdentityEClass, CONTRIBUTOR_IDENTITY__STATE_ID);
		contributorRecordHandleEClass = createEClass(CONTRIBUTOR_RECORD_HANDLE);
		// ContributorRecord gets three attributes first, then three references.
		contributorRecordEClass = createEClass(CONTRIBUTOR_RECORD);
		createEAttribute(contributorRecordEClass, CONTRIBUTOR_RECORD__NAME);
		createEAttribute(contributorRecordEClass, CONTRIBUTOR_RECORD__EMAIL_ADDRESS);
		createEAttribute(contributorRecordEClass, CONTRIBUTOR_RECORD__ARCHIVED);
		createEReference(contributorRecordEClass, CONTRIBUTOR_RECORD__USER_IDS);
		createEReference(contributorRecordEClass, CONTRIBUTOR_RECORD__IDENTITIES);
		createEReference(contributorRecordEClass, CONTRIBUTOR_RECORD__DETAILS);
		changeEventHandleEClass = createEClass(CHANGE_EVENT_HANDLE);
		// ChangeEvent gets its four references first, then its seven attributes.
		changeEventEClass = createEClass(CHANGE_EVENT);
		createEReference(changeEventEClass, CHANGE_EVENT__ITEM);
		createEReference(changeEventEClass, CHANGE_EVENT__EVENT_AUTHOR);
		createEReference(changeEventEClass, CHANGE_EVENT__EVENT_CONTRIBUTORS);
		createEReference(changeEventEClass, CHANGE_EVENT__EVENT_PROCESS_AREA);
		createEAttribute(changeEventEClass, CHANGE_EVENT__EVENT_CATEGORY);
		createEAttribute(changeEventEClass, CHANGE_EVENT__EVENT_TITLE);
		createEAttribute(changeEventEClass, CHANGE_EVENT__EVENT_DESCRIPTION);
		createEAttribute(changeEventEClass, CHANGE_EVENT__EVENT_PRIORITY);
		createEAttribute(changeEventEClass, CHANGE_EVENT__EVENT_OWNER_NS);
		createEAttribute(changeEventEClass, CHANGE_EVENT__EVENT_TIME);
		createEAttribute(changeEventEClass, CHANGE_EVENT__EVENT_EXPIRATION);
		typeEClass = createEClass(TYPE);
		createEAttribute(typeEClass, TYPE__NAME);
		createEAttribute(typeEClass, TYPE__NAMESPACE_URI);
		helperTypeEClass = createEClass(HELPER_TYPE);
		oAuthConsumerRegistrationHandleEClass = createEClass(OAUTH_CONSUMER_REGISTRATION_HANDLE);
		// The registration's secret reference is created third, between name and secretType.
		oAuthConsumerRegistrationEClass = createEClass(OAUTH_CONSUMER_REGISTRATION);
		createEAttribute(oAuthConsumerRegistrationEClass, OAUTH_CONSUMER_REGISTRATION__KEY);
		createEAttribute(oAuthConsumerRegistrationEClass, OAUTH_CONSUMER_REGISTRATION__NAME);
		createEReference(oAuthConsumerRegistrationEClass, OAUTH_CONSUMER_REGISTRATION__SECRET);
		createEAttribute(oAuthConsumerRegistrationEClass, OAUTH_CONSUMER_REGISTRATION__SECRET_TYPE);
		createEAttribute(oAuthConsumerRegistrationEClass, OAUTH_CONSUMER_REGISTRATION__TRUSTED);
		createEAttribute(oAuthConsumerRegistrationEClass, OAUTH_CONSUMER_REGISTRATION__PRE_AUTHORIZED_USER_ID);
		createEAttribute(oAuthConsumerRegistrationEClass, OAUTH_CONSUMER_REGISTRATION__COMPONENT_ID);
		contributorDetailsHandleEClass = createEClass(CONTRIBUTOR_DETAILS_HANDLE);
		contributorDetailsEClass = createEClass(CONTRIBUTOR_DETAILS);
		createEReference(contributorDetailsEClass, CONTRIBUTOR_DETAILS__PHOTO);
		repositoryRootHandleEClass = createEClass(REPOSITORY_ROOT_HANDLE);
		repositoryRootEClass = createEClass(REPOSITORY_ROOT);
		createEAttribute(repositoryRootEClass, REPOSITORY_ROOT__NAME);
		createEAttribute(repositoryRootEClass, REPOSITORY_ROOT__RESET_REQUIRED);
		createEReference(repositoryRootEClass, REPOSITORY_ROOT__LICENSE_STATE);
		serverVersionRecordHandleEClass = createEClass(SERVER_VERSION_RECORD_HANDLE);
		serverVersionRecordEClass = createEClass(SERVER_VERSION_RECORD);
		createEAttribute(serverVersionRecordEClass, SERVER_VERSION_RECORD__VERTICAL_ID);
		createEAttribute(serverVersionRecordEClass, SERVER_VERSION_RECORD__VERTICAL_VERSION);
		// QueryPage's paging attributes; both query page subclasses inherit them.
		queryPageEClass = createEClass(QUERY_PAGE);
		createEAttribute(queryPageEClass, QUERY_PAGE__SIZE);
		createEAttribute(queryPageEClass, QUERY_PAGE__RESULT_SIZE);
		createEAttribute(queryPageEClass, QUERY_PAGE__START_POSITION);
		createEAttribute(queryPageEClass, QUERY_PAGE__TOKEN);
		itemQueryPageEClass = createEClass(ITEM_QUERY_PAGE);
		createEReference(itemQueryPageEClass, ITEM_QUERY_PAGE__ITEM_HANDLES);
		dataFieldEClass = createEClass(DATA_FIELD);
		createEAttribute(dataFieldEClass, DATA_FIELD__NAME);
		createEAttribute(dataFieldEClass, DATA_FIELD__FIELD_TYPE);
		// DataQueryPage gets its reference before its attribute, the reverse of most classes here.
		dataQueryPageEClass = createEClass(DATA_QUERY_PAGE);
		createEReference(dataQueryPageEClass, DATA_QUERY_PAGE__DATA_FIELDS);
		createEAttribute(dataQueryPageEClass, DATA_QUERY_PAGE__RAW_DATA);
		fetchResultEClass = createEClass(FETCH_RESULT);
		createEReference(fetchResultEClass, FETCH_RESULT__RETRIEVED_ITEMS);
		createEReference(fetchResultEClass, FETCH_RESULT__NOT_FOUND_ITEMS);
		createEReference(fetchResultEClass, FETCH_RESULT__PERMISSION_DENIED_ITEMS);
		externalUserStatusEClass = createEClass(EXTERNAL_USER_STATUS);
		createEAttribute(externalUserStatusEClass, EXTERNAL_USER_STATUS__VALID);
		createEAttribute(externalUserStatusEClass, EXTERNAL_USER_STATUS__MESSAGE);
		// ExternalUser gets three attributes and then the status reference.
		externalUserEClass = createEClass(EXTERNAL_USER);
		createEAttribute(externalUserEClass, EXTERNAL_USER__USER_IDS);
		createEAttribute(externalUserEClass, EXTERNAL_USER__FULL_NAMES);
		createEAttribute(externalUserEClass, EXTERNAL_USER__EMAIL_ADDRESSES);
		createEReference(externalUserEClass, EXTERNAL_USER__STATUS);
		externalGroupEClass = createEClass(EXTERNAL_GROUP);
		createEAttribute(externalGroupEClass, EXTERNAL_GROUP__NAME);
		createEAttribute(externalGroupEClass, EXTERNAL_GROUP__DESCRIPTION);
		fetchUserDTOEClass = createEClass(FETCH_USER_DTO);
		createEReference(fetchUserDTOEClass, FETCH_USER_DTO__EXTERNALUSER);
		createEAttribute(fetchUserDTOEClass, FETCH_USER_DTO__READ_ONLY_PROPERTIES);
		externalUsersDTOEClass = createEClass(EXTERNAL_USERS_DTO);
		createEReference(externalUsersDTOEClass, EXTERNAL_USERS_DTO__EXTERNAL_USERS);
		createEAttribute(externalUsersDTOEClass, EXTERNAL_USERS_DTO__MAX_LIMIT_OF_RETURNED_USERS);
		uRLChangeEventEClass = createEClass(URL_CHANGE_EVENT);
		createEAttribute(uRLChangeEventEClass, URL_CHANGE_EVENT__OLD_URL);
		createEAttribute(uRLChangeEventEClass, URL_CHANGE_EVENT__NEW_URL);
		createEAttribute(uRLChangeEventEClass, URL_CHANGE_EVENT__DERIVED);
		mappingEventHandleEClass = createEClass(MAPPING_EVENT_HANDLE);
		// MappingEvent gets two attributes and then the URLChanges reference.
		mappingEventEClass = createEClass(MAPPING_EVENT);
		createEAttribute(mappingEventEClass, MAPPING_EVENT__EVENT_ID);
		createEAttribute(mappingEventEClass, MAPPING_EVENT__APP_RENAME_STATUS);
		createEReference(mappingEventEClass, MAPPING_EVENT__URL_CHANGES);
		jPIMappingHandleEClass = createEClass(JPI_MAPPING_HANDLE);
		jPIMappingEClass = createEClass(JPI_MAPPING);
		createEAttribute(jPIMappingEClass, JPI_MAPPING__URL);
		createEAttribute(jPIMappingEClass, JPI_MAPPING__JPI);
		// ItemType gets no features of its own; it only inherits Type's name and namespaceURI.
		itemTypeEClass = createEClass(ITEM_TYPE);
		nodeDiagnosticTestResultDTOEClass = createEClass(NODE_DIAGNOSTIC_TEST_RESULT_DTO);
		createEAttribute(nodeDiagnosticTestResultDTOEClass, NODE_DIAGNOSTIC_TEST_RESULT_DTO__ERROR);
		createEAttribute(nodeDiagnosticTestResultDTOEClass, NODE_DIAGNOSTIC_TEST_RESULT_DTO__WARNING);
		createEAttribute(nodeDiagnosticTestResultDTOEClass, NODE_DIAGNOSTIC_TEST_RESULT_DTO__EXECUTION_TIME);
		createEAttribute(nodeDiagnosticTestResultDTOEClass, NODE_DIAGNOSTIC_TEST_RESULT_DTO__EXECUTION_DURATION);
		createEAttribute(nodeDiagnosticTestResultDTOEClass, NODE_DIAGNOSTIC_TEST_RESULT_DTO__STATUS);
		createEAttribute(nodeDiagnosticTestResultDTOEClass, NODE_DIAGNOSTIC_TEST_RESULT_DTO__NODE_ID);
		// DiagnosticTestResultDTO gets ten attributes, one reference, then three more attributes.
		// The feature getters depend on exactly this sequence.
		diagnosticTestResultDTOEClass = createEClass(DIAGNOSTIC_TEST_RESULT_DTO);
		createEAttribute(diagnosticTestResultDTOEClass, DIAGNOSTIC_TEST_RESULT_DTO__ID);
		createEAttribute(diagnosticTestResultDTOEClass, DIAGNOSTIC_TEST_RESULT_DTO__TITLE);
		createEAttribute(diagnosticTestResultDTOEClass, DIAGNOSTIC_TEST_RESULT_DTO__DESCRIPTION);
		createEAttribute(diagnosticTestResultDTOEClass, DIAGNOSTIC_TEST_RESULT_DTO__ERROR);
		createEAttribute(diagnosticTestResultDTOEClass, DIAGNOSTIC_TEST_RESULT_DTO__WARNING);
		createEAttribute(diagnosticTestResultDTOEClass, DIAGNOSTIC_TEST_RESULT_DTO__EXECUTION_TIME);
		createEAttribute(diagnosticTestResultDTOEClass, DIAGNOSTIC_TEST_RESULT_DTO__EXECUTION_DURATION);
		createEAttribute(diagnosticTestResultDTOEClass, DIAGNOSTIC_TEST_RESULT_DTO__STATUS);
		createEAttribute(diagnosticTestResultDTOEClass, DIAGNOSTIC_TEST_RESULT_DTO__CURRENT_PROGRESS);
		createEAttribute(diagnosticTestResultDTOEClass, DIAGNOSTIC_TEST_RESULT_DTO__DISABLED);
		// The only reference among this class's features, created eleventh.
		createEReference(diagnosticTestResultDTOEClass, DIAGNOSTIC_TEST_RESULT_DTO__NODES_RESULTS);
		createEAttribute(diagnosticTestResultDTOEClass, DIAGNOSTIC_TEST_RESULT_DTO__NODE_SCOPED_TEST);
		createEAttribute(diagnosticTestResultDTOEClass, DIAGNOSTIC_TEST_RESULT_DTO__INVOCATION_PERIOD);
		createEAttribute(diagnosticTestResultDTOEClass, DIAGNOSTIC_TEST_RESULT_DTO__NEXT_INVOCATION);
		serverStateDTOEClass = createEClass(SERVER_STATE_DTO);
		createEAttribute(serverStateDTOEClass, SERVER_STATE_DTO__SERVER_STATE_ID);
		createEAttribute(serverStateDTOEClass, SERVER_STATE_DTO__LAST_STATE_CHANGE_MESSAGE);
		dBTableSizeDTOEClass = createEClass(DB_TABLE_SIZE_DTO);
		createEAttribute(dBTableSizeDTOEClass, DB_TABLE_SIZE_DTO__COMPONENT);
		createEAttribute(dBTableSizeDTOEClass, DB_TABLE_SIZE_DTO__TYPE_NAME);
		createEAttribute(dBTableSizeDTOEClass, DB_TABLE_SIZE_DTO__ITEM_COUNT);
		createEAttribute(dBTableSizeDTOEClass, DB_TABLE_SIZE_DTO__STATE_COUNT);
		createEAttribute(dBTableSizeDTOEClass, DB_TABLE_SIZE_DTO__CONTENT_SIZE);
		mQTTBrokerConfigDTOEClass = createEClass(MQTT_BROKER_CONFIG_DTO);
		createEAttribute(mQTTBrokerConfigDTOEClass, MQTT_BROKER_CONFIG_DTO__BROKER_URL);
		createEAttribute(mQTTBrokerConfigDTOEClass, MQTT_BROKER_CONFIG_DTO__BROKER_URL_SECURE);
		stringDTOEClass = createEClass(STRING_DTO);
		createEAttribute(stringDTOEClass, STRING_DTO__STRING);
		externalGroupToRoleMappingEClass = createEClass(EXTERNAL_GROUP_TO_ROLE_MAPPING);
		createEAttribute(externalGroupToRoleMappingEClass, EXTERNAL_GROUP_TO_ROLE_MAPPING__GROUP_NAME);
		createEAttribute(externalGroupToRoleMappingEClass, EXTERNAL_GROUP_TO_ROLE_MAPPING__ROLES);
		// Four attributes, then the two contained lists groups and groupToRoleMapping.
		externalRegistryConfigurationDTOEClass = createEClass(EXTERNAL_REGISTRY_CONFIGURATION_DTO);
		createEAttribute(externalRegistryConfigurationDTOEClass, EXTERNAL_REGISTRY_CONFIGURATION_DTO__QUERYABLE);
		createEAttribute(externalRegistryConfigurationDTOEClass, EXTERNAL_REGISTRY_CONFIGURATION_DTO__WRITABLE);
		createEAttribute(externalRegistryConfigurationDTOEClass, EXTERNAL_REGISTRY_CONFIGURATION_DTO__MAX_LIMIT_FOR_USER_SEARCH_QUERY);
		createEAttribute(externalRegistryConfigurationDTOEClass, EXTERNAL_REGISTRY_CONFIGURATION_DTO__READ_ONLY_USER_ATTRIBUTES);
		createEReference(externalRegistryConfigurationDTOEClass, EXTERNAL_REGISTRY_CONFIGURATION_DTO__GROUPS);
		createEReference(externalRegistryConfigurationDTOEClass, EXTERNAL_REGISTRY_CONFIGURATION_DTO__GROUP_TO_ROLE_MAPPING);
		packageDescriptionEClass = createEClass(PACKAGE_DESCRIPTION);
		createEAttribute(packageDescriptionEClass, PACKAGE_DESCRIPTION__NS_URI);
		createEAttribute(packageDescriptionEClass, PACKAGE_DESCRIPTION__JAVA_URI);
		createEAttribute(packageDescriptionEClass, PACKAGE_DESCRIPTION__VERSION);
		// Three references, then the publicUriRoot attribute.
		serverDescriptionEClass = createEClass(SERVER_DESCRIPTION);
		createEReference(serverDescriptionEClass, SERVER_DESCRIPTION__AUTHENTICATED_CONTRIBUTOR);
		createEReference(serverDescriptionEClass, SERVER_DESCRIPTION__REPOSITORY_ROOT);
		createEReference(serverDescriptionEClass, SERVER_DESCRIPTION__PACKAGE_DESCRIPTIONS);
		createEAttribute(serverDescriptionEClass, SERVER_DESCRIPTION__PUBLIC_URI_ROOT);
		// Data types and enums are only allocated here. Their Java classes and literals are bound
		// in initializePackageContents.
		uUIDEDataType = createEDataType(UUID);
		timestampEDataType = createEDataType(TIMESTAMP);
		lineDelimiterEDataType = createEDataType(LINE_DELIMITER);
		oAuthSecretTypeEEnum = createEEnum(OAUTH_SECRET_TYPE);
		appRenameStatusEEnum = createEEnum(APP_RENAME_STATUS);
		pleEnablementStateEEnum = createEEnum(PLE_ENABLEMENT_STATE);
	}

	/**
	 * Per-instance guard for the wiring pass.
	 */
	private boolean isInitialized = false;

	/**
	 * Fills in the objects made by createPackageContents, so it must run after that method. It
	 * sets the package's identity first, then every supertype link, then each class with its
	 * features, then data types, enums and one annotation, and finally places the package in a
	 * resource. Reference and attribute types are read from the class fields, which is why every
	 * class must already exist.
	 */
	public void initializePackageContents() {
		// A repeated call returns immediately. Without this guard each supertype would be added to
		// its list a second time.
		if (isInitialized) return;
		isInitialized = true;
		// Name, namespace prefix and namespace URI come from constants on the package interface.
		setName(eNAME);
		setNsPrefix(eNS_PREFIX);
		setNsURI(eNS_URI);

		// Every extension entry class takes Helper as its supertype, so each entry also carries
		// internalId.
		stringExtensionEntryEClass.getESuperTypes().add(this.getHelper());
		intExtensionEntryEClass.getESuperTypes().add(this.getHelper());
		booleanExtensionEntryEClass.getESuperTypes().add(this.getHelper());
		timestampExtensionEntryEClass.getESuperTypes().add(this.getHelper());
		longExtensionEntryEClass.getESuperTypes().add(this.getHelper());
		largeStringExtensionEntryEClass.getESuperTypes().add(this.getHelper());
		mediumStringExtensionEntryEClass.getESuperTypes().add(this.getHelper());
		bigDecimalExtensionEntryEClass.getESuperTypes().add(this.getHelper());
		// Root of the handle side. ItemHandle extends the ItemHandleFacade interface class, so
		// every handle and item fits references typed by that facade, such as ChangeEvent.item,
		// ItemQueryPage.itemHandles and the FetchResult lists.
		itemHandleEClass.getESuperTypes().add(this.getItemHandleFacade());
		// Item takes ItemHandle as its supertype, so items carry both the handle attributes and
		// their own.
		itemEClass.getESuperTypes().add(this.getItemHandle());
		managedItemHandleEClass.getESuperTypes().add(this.getItemHandle());
		// ManagedItem gets two supertypes: the item line first, then its handle. EMF builds a
		// class's full feature list by walking supertypes in the order listed, so this order
		// decides where inherited features fall.
		managedItemEClass.getESuperTypes().add(this.getItem());
		managedItemEClass.getESuperTypes().add(this.getManagedItemHandle());
		// AuditableHandle also takes the AuditableHandleFacade interface class as a supertype.
		// That makes auditable handles valid values for ChangeEvent.eventProcessArea.
		auditableHandleEClass.getESuperTypes().add(this.getManagedItemHandle());
		auditableHandleEClass.getESuperTypes().add(this.getAuditableHandleFacade());
		auditableEClass.getESuperTypes().add(this.getManagedItem());
		auditableEClass.getESuperTypes().add(this.getAuditableHandle());
		// SimpleItemHandle likewise takes AuditableHandleFacade as a supertype, so simple item
		// handles are accepted wherever that facade is the declared type too.
		simpleItemHandleEClass.getESuperTypes().add(this.getManagedItemHandle());
		simpleItemHandleEClass.getESuperTypes().add(this.getAuditableHandleFacade());
		simpleItemEClass.getESuperTypes().add(this.getManagedItem());
		simpleItemEClass.getESuperTypes().add(this.getSimpleItemHandle());
		// UnmanagedItemHandle takes ItemHandle and UnmanagedItemHandleFacade as supertypes.
		// UnmanagedItem follows the same item-then-handle pattern.
		unmanagedItemHandleEClass.getESuperTypes().add(this.getItemHandle());
		unmanagedItemHandleEClass.getESuperTypes().add(this.getUnmanagedItemHandleFacade());
		unmanagedItemEClass.getESuperTypes().add(this.getItem());
		unmanagedItemEClass.getESuperTypes().add(this.getUnmanagedItemHandle());
		// The configuration-aware classes add nothing beyond supertype links to the auditable or
		// simple kind and their own handle.
		configurationAwareAuditableHandleEClass.getESuperTypes().add(this.getAuditableHandle());
		configurationAwareAuditableEClass.getESuperTypes().add(this.getAuditable());
		configurationAwareAuditableEClass.getESuperTypes().add(this.getConfigurationAwareAuditableHandle());
		configurationAwareSimpleItemHandleEClass.getESuperTypes().add(this.getSimpleItemHandle());
		configurationAwareSimpleItemEClass.getESuperTypes().add(this.getSimpleItem());
		configurationAwareSimpleItemEClass.getESuperTypes().add(this.getConfigurationAwareSimpleItemHandle());
		// Helper takes HelperFacade as its supertype, so every Helper subclass is also of that
		// interface class.
		helperEClass.getESuperTypes().add(this.getHelperFacade());
		contributorHandleEClass.getESuperTypes().add(this.getAuditableHandle());
		contributorHandleEClass.getESuperTypes().add(this.getContributorHandleFacade());
		// Contributor has three supertypes: Auditable, its own handle and ContributorFacade.
		// Through ContributorHandle it also satisfies ContributorHandleFacade, the type of
		// Item.modifiedBy and ChangeEvent.eventAuthor.
		contributorEClass.getESuperTypes().add(this.getAuditable());
		contributorEClass.getESuperTypes().add(this.getContributorHandle());
		contributorEClass.getESuperTypes().add(this.getContributorFacade());
		// Content extends Helper and ContentFacade. The latter lets Content objects fill
		// references typed by ContentFacade, namely secret, photo and licenseState.
		contentEClass.getESuperTypes().add(this.getHelper());
		contentEClass.getESuperTypes().add(this.getContentFacade());
		contributorUserIdEClass.getESuperTypes().add(this.getHelper());
		contributorIdentityEClass.getESuperTypes().add(this.getHelper());
		contributorRecordHandleEClass.getESuperTypes().add(this.getAuditableHandle());
		contributorRecordEClass.getESuperTypes().add(this.getAuditable());
		contributorRecordEClass.getESuperTypes().add(this.getContributorRecordHandle());
		// ChangeEvent is built on the unmanaged side of the hierarchy, through UnmanagedItemHandle
		// and UnmanagedItem, not the managed one.
		changeEventHandleEClass.getESuperTypes().add(this.getUnmanagedItemHandle());
		changeEventEClass.getESuperTypes().add(this.getUnmanagedItem());
		changeEventEClass.getESuperTypes().add(this.getChangeEventHandle());
		// HelperType and ItemType both extend Type and add nothing of their own.
		helperTypeEClass.getESuperTypes().add(this.getType());
		// The registration, server version record, mapping event and JPIMapping all build on the
		// simple item kind, each with its own handle as a second supertype.
		oAuthConsumerRegistrationHandleEClass.getESuperTypes().add(this.getSimpleItemHandle());
		oAuthConsumerRegistrationEClass.getESuperTypes().add(this.getSimpleItem());
		oAuthConsumerRegistrationEClass.getESuperTypes().add(this.getOAuthConsumerRegistrationHandle());
		contributorDetailsHandleEClass.getESuperTypes().add(this.getAuditableHandle());
		contributorDetailsHandleEClass.getESuperTypes().add(this.getContributorDetailsHandleFacade());
		contributorDetailsEClass.getESuperTypes().add(this.getAuditable());
		contributorDetailsEClass.getESuperTypes().add(this.getContributorDetailsHandle());
		repositoryRootHandleEClass.getESuperTypes().add(this.getAuditableHandle());
		repositoryRootEClass.getESuperTypes().add(this.getAuditable());
		repositoryRootEClass.getESuperTypes().add(this.getRepositoryRootHandle());
		serverVersionRecordHandleEClass.getESuperTypes().add(this.getSimpleItemHandle());
		serverVersionRecordEClass.getESuperTypes().add(this.getSimpleItem());
		serverVersionRecordEClass.getESuperTypes().add(this.getServerVersionRecordHandle());
		// The query pages and every DTO class below take Virtual as a supertype, except the two
		// diagnostic result classes.
		queryPageEClass.getESuperTypes().add(this.getVirtual());
		// ItemQueryPage and DataQueryPage extend QueryPage and so inherit its four paging
		// attributes.
		itemQueryPageEClass.getESuperTypes().add(this.getQueryPage());
		dataFieldEClass.getESuperTypes().add(this.getVirtual());
		dataQueryPageEClass.getESuperTypes().add(this.getQueryPage());
		fetchResultEClass.getESuperTypes().add(this.getVirtual());
		externalUserStatusEClass.getESuperTypes().add(this.getVirtual());
		externalUserEClass.getESuperTypes().add(this.getVirtual());
		externalGroupEClass.getESuperTypes().add(this.getVirtual());
		fetchUserDTOEClass.getESuperTypes().add(this.getVirtual());
		externalUsersDTOEClass.getESuperTypes().add(this.getVirtual());
		// URLChangeEvent extends Helper, which matches its use as a contained element of
		// MappingEvent.
		uRLChangeEventEClass.getESuperTypes().add(this.getHelper());
		mappingEventHandleEClass.getESuperTypes().add(this.getSimpleItemHandle());
		mappingEventEClass.getESuperTypes().add(this.getSimpleItem());
		mappingEventEClass.getESuperTypes().add(this.getMappingEventHandle());
		jPIMappingHandleEClass.getESuperTypes().add(this.getSimpleItemHandle());
		jPIMappingEClass.getESuperTypes().add(this.getSimpleItem());
		jPIMappingEClass.getESuperTypes().add(this.getJPIMappingHandle());
		itemTypeEClass.getESuperTypes().add(this.getType());
		// Both diagnostic result classes extend Helper rather than Virtual, so each carries
		// internalId.
		nodeDiagnosticTestResultDTOEClass.getESuperTypes().add(this.getHelper());
		diagnosticTestResultDTOEClass.getESuperTypes().add(this.getHelper());
		serverStateDTOEClass.getESuperTypes().add(this.getVirtual());
		dBTableSizeDTOEClass.getESuperTypes().add(this.getVirtual());
		mQTTBrokerConfigDTOEClass.getESuperTypes().add(this.getVirtual());
		stringDTOEClass.getESuperTypes().add(this.getVirtual());
		externalGroupToRoleMappingEClass.getESuperTypes().add(this.getVirtual());
		externalRegistryConfigurationDTOEClass.getESuperTypes().add(this.getVirtual());
		packageDescriptionEClass.getESuperTypes().add(this.getVirtual());
		serverDescriptionEClass.getESuperTypes().add(this.getVirtual());

		// The facade classes are abstract interfaces with no Java class passed here.
		initEClass(itemHandleFacadeEClass, null, "ItemHandleFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);
		// The Java interface is named by string instead of by a class literal. The NON-NLS marker
		// tells tooling that the string is not meant for translation.
		itemHandleFacadeEClass.setInstanceClassName("com.ibm.team.repository.common.IItemHandle"); //$NON-NLS-1$
		initEClass(auditableHandleFacadeEClass, null, "AuditableHandleFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);
		auditableHandleFacadeEClass.setInstanceClassName("com.ibm.team.repository.common.IAuditableHandle"); //$NON-NLS-1$
		initEClass(contributorHandleFacadeEClass, null, "ContributorHandleFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);
		contributorHandleFacadeEClass.setInstanceClassName("com.ibm.team.repository.common.IContributorHandle"); //$NON-NLS-1$
		initEClass(contributorFacadeEClass, null, "ContributorFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);
		contributorFacadeEClass.setInstanceClassName("com.ibm.team.repository.common.IContributor"); //$NON-NLS-1$
		initEClass(contributorDetailsHandleFacadeEClass, null, "ContributorDetailsHandleFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);
		contributorDetailsHandleFacadeEClass.setInstanceClassName("com.ibm.team.repository.common.IContributorDetailsHandle"); //$NON-NLS-1$
		initEClass(helperFacadeEClass, null, "HelperFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);
		helperFacadeEClass.setInstanceClassName("com.ibm.team.repository.common.IHelper"); //$NON-NLS-1$
		initEClass(contentFacadeEClass, null, "ContentFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);
		contentFacadeEClass.setInstanceClassName("com.ibm.team.repository.common.IContent"); //$NON-NLS-1$
		initEClass(unmanagedItemHandleFacadeEClass, null, "UnmanagedItemHandleFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);
		unmanagedItemHandleFacadeEClass.setInstanceClassName("com.ibm.team.repository.common.IUnmanagedItemHandle"); //$NON-NLS-1$
		// With Map.Entry as the instance class and key and value features, EMF treats this class
		// as a map entry. Many-valued references to it then behave as maps keyed by key.
		initEClass(stringExtensionEntryEClass, Map.Entry.class, "StringExtensionEntry", !IS_ABSTRACT, !IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);
		// After the type come the name, no default, bounds 0..1, the container class and then the
		// flags. Entry key and value are the only attributes here that are not unsettable.
		initEAttribute(getStringExtensionEntry_Key(), ecorePackage.getEString(), "key", null, 0, 1, Map.Entry.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getStringExtensionEntry_Value(), ecorePackage.getEString(), "value", null, 0, 1, Map.Entry.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEClass(intExtensionEntryEClass, Map.Entry.class, "IntExtensionEntry", !IS_ABSTRACT, !IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getIntExtensionEntry_Key(), ecorePackage.getEString(), "key", null, 0, 1, Map.Entry.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// The Integer wrapper type, rather than the primitive int, lets an entry hold a null
		// value. The Boolean, Long and BigDecimal entries follow the same idea.
		initEAttribute(getIntExtensionEntry_Value(), ecorePackage.getEIntegerObject(), "value", null, 0, 1, Map.Entry.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEClass(booleanExtensionEntryEClass, Map.Entry.class, "BooleanExtensionEntry", !IS_ABSTRACT, !IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getBooleanExtensionEntry_Key(), ecorePackage.getEString(), "key", null, 0, 1, Map.Entry.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getBooleanExtensionEntry_Value(), ecorePackage.getEBooleanObject(), "value", null, 0, 1, Map.Entry.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEClass(timestampExtensionEntryEClass, Map.Entry.class, "TimestampExtensionEntry", !IS_ABSTRACT, !IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getTimestampExtensionEntry_Key(), ecorePackage.getEString(), "key", null, 0, 1, Map.Entry.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// Timestamp entries take their value type from this package's Timestamp data type, not
		// from Ecore.
		initEAttribute(getTimestampExtensionEntry_Value(), this.getTimestamp(), "value", null, 0, 1, Map.Entry.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEClass(longExtensionEntryEClass, Map.Entry.class, "LongExtensionEntry", !IS_ABSTRACT, !IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getLongExtensionEntry_Key(), ecorePackage.getEString(), "key", null, 0, 1, Map.Entry.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getLongExtensionEntry_Value(), ecorePackage.getELongObject(), "value", null, 0, 1, Map.Entry.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEClass(largeStringExtensionEntryEClass, Map.Entry.class, "LargeStringExtensionEntry", !IS_ABSTRACT, !IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getLargeStringExtensionEntry_Key(), ecorePackage.getEString(), "key", null, 0, 1, Map.Entry.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// Large and medium string entries both hold string values; only their class distinguishes
		// them.
		initEAttribute(getLargeStringExtensionEntry_Value(), ecorePackage.getEString(), "value", null, 0, 1, Map.Entry.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEClass(mediumStringExtensionEntryEClass, Map.Entry.class, "MediumStringExtensionEntry", !IS_ABSTRACT, !IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getMediumStringExtensionEntry_Key(), ecorePackage.getEString(), "key", null, 0, 1, Map.Entry.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getMediumStringExtensionEntry_Value(), ecorePackage.getEString(), "value", null, 0, 1, Map.Entry.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEClass(bigDecimalExtensionEntryEClass, Map.Entry.class, "BigDecimalExtensionEntry", !IS_ABSTRACT, !IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getBigDecimalExtensionEntry_Key(), ecorePackage.getEString(), "key", null, 0, 1, Map.Entry.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getBigDecimalExtensionEntry_Value(), ecorePackage.getEBigDecimal(), "value", null, 0, 1, Map.Entry.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// ItemHandle is abstract, so only its concrete subclasses can be instantiated through the
		// factory.
		initEClass(itemHandleEClass, ItemHandle.class, "ItemHandle", IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// Unsettable lets EMF track whether a value was set explicitly. A stateId set to a value
		// equal to the default therefore still counts as set.
		initEAttribute(getItemHandle_StateId(), this.getUUID(), "stateId", null, 0, 1, ItemHandle.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getItemHandle_ItemId(), this.getUUID(), "itemId", null, 0, 1, ItemHandle.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// origin and immutable are transient, so serialization leaves them out. origin is typed as
		// any Java object.
		initEAttribute(getItemHandle_Origin(), ecorePackage.getEJavaObject(), "origin", null, 0, 1, ItemHandle.class, IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getItemHandle_Immutable(), ecorePackage.getEBoolean(), "immutable", null, 0, 1, ItemHandle.class, IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEClass(itemEClass, Item.class, "Item", IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getItem_ContextId(), this.getUUID(), "contextId", null, 0, 1, Item.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getItem_Modified(), this.getTimestamp(), "modified", null, 0, 1, Item.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// Non-contained reference typed by the ContributorHandleFacade interface class. Proxies to
		// the target are resolved on access, and the target is not owned by the item.
		initEReference(getItem_ModifiedBy(), this.getContributorHandleFacade(), null, "modifiedBy", null, 0, 1, Item.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// workingCopy is transient like origin, so it is not serialized with the item.
		initEAttribute(getItem_WorkingCopy(), ecorePackage.getEBoolean(), "workingCopy", null, 0, 1, Item.class, IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// Containment with upper bound -1, meaning unbounded. The entries belong to the item and
		// proxies are not resolved. The reference is not unsettable, so an empty map and an unset
		// one cannot be told apart.
		initEReference(getItem_StringExtensions(), this.getStringExtensionEntry(), null, "stringExtensions", null, 0, -1, Item.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getItem_IntExtensions(), this.getIntExtensionEntry(), null, "intExtensions", null, 0, -1, Item.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getItem_BooleanExtensions(), this.getBooleanExtensionEntry(), null, "booleanExtensions", null, 0, -1, Item.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getItem_TimestampExtensions(), this.getTimestampExtensionEntry(), null, "timestampExtensions", null, 0, -1, Item.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getItem_LongExtensions(), this.getLongExtensionEntry(), null, "longExtensions", null, 0, -1, Item.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getItem_LargeStringExtensions(), this.getLargeStringExtensionEntry(), null, "largeStringExtensions", null, 0, -1, Item.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getItem_MediumStringExtensions(), this.getMediumStringExtensionEntry(), null, "mediumStringExtensions", null, 0, -1, Item.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getItem_BigDecimalExtensions(), this.getBigDecimalExtensionEntry(), null, "bigDecimalExtensions", null, 0, -1, Item.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEClass(managedItemHandleEClass, ManagedItemHandle.class, "ManagedItemHandle", IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEClass(managedItemEClass, ManagedItem.class, "ManagedItem", IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEClass(auditableHandleEClass, AuditableHandle.class, "AuditableHandle", IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEClass(auditableEClass, Auditable.class, "Auditable", IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// mergePredecessor and predecessor are persisted. The two working-copy predecessors below
		// are transient and left out of serialization.
		initEAttribute(getAuditable_MergePredecessor(), this.getUUID(), "mergePredecessor", null, 0, 1, Auditable.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getAuditable_WorkingCopyPredecessor(), this.getUUID(), "workingCopyPredecessor", null, 0, 1, Auditable.class, IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getAuditable_WorkingCopyMergePredecessor(), this.getUUID(), "workingCopyMergePredecessor", null, 0, 1, Auditable.class, IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getAuditable_Predecessor(), this.getUUID(), "predecessor", null, 0, 1, Auditable.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEClass(simpleItemHandleEClass, SimpleItemHandle.class, "SimpleItemHandle", IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEClass(simpleItemEClass, SimpleItem.class, "SimpleItem", IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getSimpleItem_Predecessor(), this.getUUID(), "predecessor", null, 0, 1, SimpleItem.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEClass(unmanagedItemHandleEClass, UnmanagedItemHandle.class, "UnmanagedItemHandle", IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEClass(unmanagedItemEClass, UnmanagedItem.class, "UnmanagedItem", IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEClass(configurationAwareAuditableHandleEClass, ConfigurationAwareAuditableHandle.class, "ConfigurationAwareAuditableHandle", IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEClass(configurationAwareAuditableEClass, ConfigurationAwareAuditable.class, "ConfigurationAwareAuditable", IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEClass(configurationAwareSimpleItemHandleEClass, ConfigurationAwareSimpleItemHandle.class, "ConfigurationAwareSimpleItemHandle", IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEClass(configurationAwareSimpleItemEClass, ConfigurationAwareSimpleItem.class, "ConfigurationAwareSimpleItem", IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// Helper is abstract; only its subclasses can be created.
		initEClass(helperEClass, Helper.class, "Helper", IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getHelper_InternalId(), this.getUUID(), "internalId", null, 0, 1, Helper.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEClass(virtualEClass, Virtual.class, "Virtual", IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// From here on most classes are concrete, so the factory can create them. Type and
		// QueryPage are the abstract exceptions.
		initEClass(contributorHandleEClass, ContributorHandle.class, "ContributorHandle", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEClass(contributorEClass, Contributor.class, "Contributor", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getContributor_Name(), ecorePackage.getEString(), "name", null, 0, 1, Contributor.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getContributor_EmailAddress(), ecorePackage.getEString(), "emailAddress", null, 0, 1, Contributor.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getContributor_UserId(), ecorePackage.getEString(), "userId", null, 0, 1, Contributor.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// details is non-contained and resolves proxies. It is typed by the details handle facade,
		// so it refers to a details object without owning it.
		initEReference(getContributor_Details(), this.getContributorDetailsHandleFacade(), null, "details", null, 0, 1, Contributor.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getContributor_Archived(), ecorePackage.getEBoolean(), "archived", null, 0, 1, Contributor.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEClass(contentEClass, Content.class, "Content", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getContent_ContentId(), this.getUUID(), "contentId", null, 0, 1, Content.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getContent_ContentType(), ecorePackage.getEString(), "contentType", null, 0, 1, Content.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getContent_CharacterEncoding(), ecorePackage.getEString(), "characterEncoding", null, 0, 1, Content.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getContent_ContentLength(), ecorePackage.getELong(), "contentLength", null, 0, 1, Content.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getContent_Checksum(), ecorePackage.getELong(), "checksum", null, 0, 1, Content.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getContent_LineDelimiter(), this.getLineDelimiter(), "lineDelimiter", null, 0, 1, Content.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getContent_LineDelimiterCount(), ecorePackage.getELong(), "lineDelimiterCount", null, 0, 1, Content.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getContent_DeltaPredecessor(), this.getUUID(), "deltaPredecessor", null, 0, 1, Content.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEClass(contributorUserIdEClass, ContributorUserId.class, "ContributorUserId", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getContributorUserId_UserId(), ecorePackage.getEString(), "userId", null, 0, 1, ContributorUserId.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEClass(contributorIdentityEClass, ContributorIdentity.class, "ContributorIdentity", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getContributorIdentity_Id(), this.getUUID(), "id", null, 0, 1, ContributorIdentity.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getContributorIdentity_StateId(), this.getUUID(), "stateId", null, 0, 1, ContributorIdentity.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEClass(contributorRecordHandleEClass, ContributorRecordHandle.class, "ContributorRecordHandle", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEClass(contributorRecordEClass, ContributorRecord.class, "ContributorRecord", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getContributorRecord_Name(), ecorePackage.getEString(), "name", null, 0, 1, ContributorRecord.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getContributorRecord_EmailAddress(), ecorePackage.getEString(), "emailAddress", null, 0, 1, ContributorRecord.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getContributorRecord_Archived(), ecorePackage.getEBoolean(), "archived", null, 0, 1, ContributorRecord.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// userIds and identities are contained lists and, unlike Item's extension lists,
		// unsettable. An explicitly emptied list therefore differs from one never set.
		initEReference(getContributorRecord_UserIds(), this.getContributorUserId(), null, "userIds", null, 0, -1, ContributorRecord.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getContributorRecord_Identities(), this.getContributorIdentity(), null, "identities", null, 0, -1, ContributorRecord.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// details is non-contained, the same pattern as Contributor.details.
		initEReference(getContributorRecord_Details(), this.getContributorDetailsHandleFacade(), null, "details", null, 0, 1, ContributorRecord.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEClass(changeEventHandleEClass, ChangeEventHandle.class, "ChangeEventHandle", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEClass(changeEventEClass, ChangeEvent.class, "ChangeEvent", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// item accepts any object whose class extends ItemHandleFacade, which covers every handle
		// and item class.
		initEReference(getChangeEvent_Item(), this.getItemHandleFacade(), null, "item", null, 0, 1, ChangeEvent.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getChangeEvent_EventAuthor(), this.getContributorHandleFacade(), null, "eventAuthor", null, 0, 1, ChangeEvent.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// eventContributors is many-valued and unique, so the same contributor handle appears at
		// most once in the list.
		initEReference(getChangeEvent_EventContributors(), this.getContributorHandleFacade(), null, "eventContributors", null, 0, -1, ChangeEvent.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getChangeEvent_EventProcessArea(), this.getAuditableHandleFacade(), null, "eventProcessArea", null, 0, 1, ChangeEvent.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getChangeEvent_EventCategory(), ecorePackage.getEString(), "eventCategory", null, 0, 1, ChangeEvent.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getChangeEvent_EventTitle(), ecorePackage.getEString(), "eventTitle", null, 0, 1, ChangeEvent.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getChangeEvent_EventDescription(), ecorePackage.getEString(), "eventDescription", null, 0, 1, ChangeEvent.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getChangeEvent_EventPriority(), ecorePackage.getEString(), "eventPriority", null, 0, 1, ChangeEvent.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getChangeEvent_EventOwnerNS(), ecorePackage.getEString(), "eventOwnerNS", null, 0, 1, ChangeEvent.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getChangeEvent_EventTime(), this.getTimestamp(), "eventTime", null, 0, 1, ChangeEvent.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getChangeEvent_EventExpiration(), this.getTimestamp(), "eventExpiration", null, 0, 1, ChangeEvent.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// Type is abstract, so name and namespaceURI only appear on HelperType and ItemType
		// instances.
		initEClass(typeEClass, Type.class, "Type", IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getType_Name(), ecorePackage.getEString(), "name", null, 0, 1, Type.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getType_NamespaceURI(), ecorePackage.getEString(), "namespaceURI", null, 0, 1, Type.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEClass(helperTypeEClass, HelperType.class, "HelperType", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEClass(oAuthConsumerRegistrationHandleEClass, OAuthConsumerRegistrationHandle.class, "OAuthConsumerRegistrationHandle", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEClass(oAuthConsumerRegistrationEClass, OAuthConsumerRegistration.class, "OAuthConsumerRegistration", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getOAuthConsumerRegistration_Key(), ecorePackage.getEString(), "key", null, 0, 1, OAuthConsumerRegistration.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getOAuthConsumerRegistration_Name(), ecorePackage.getEString(), "name", null, 0, 1, OAuthConsumerRegistration.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// secret is contained even though it is typed by the ContentFacade interface class. The
		// Content object stored there belongs to the registration.
		initEReference(getOAuthConsumerRegistration_Secret(), this.getContentFacade(), null, "secret", null, 0, 1, OAuthConsumerRegistration.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// secretType is typed by the OAuthSecretType enum, whose two literals are added near the
		// end of this method.
		initEAttribute(getOAuthConsumerRegistration_SecretType(), this.getOAuthSecretType(), "secretType", null, 0, 1, OAuthConsumerRegistration.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getOAuthConsumerRegistration_Trusted(), ecorePackage.getEBoolean(), "trusted", null, 0, 1, OAuthConsumerRegistration.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getOAuthConsumerRegistration_PreAuthorizedUserId(), ecorePackage.getEString(), "preAuthorizedUserId", null, 0, 1, OAuthConsumerRegistration.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getOAuthConsumerRegistration_ComponentId(), ecorePackage.getEString(), "componentId", null, 0, 1, OAuthConsumerRegistration.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEClass(contributorDetailsHandleEClass, ContributorDetailsHandle.class, "ContributorDetailsHandle", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEClass(contributorDetailsEClass, ContributorDetails.class, "ContributorDetails", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// photo is contained, so the content object belongs to its ContributorDetails.
		initEReference(getContributorDetails_Photo(), this.getContentFacade(), null, "photo", null, 0, 1, ContributorDetails.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEClass(repositoryRootHandleEClass, RepositoryRootHandle.class, "RepositoryRootHandle", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEClass(repositoryRootEClass, RepositoryRoot.class, "RepositoryRoot", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getRepositoryRoot_Name(), ecorePackage.getEString(), "name", null, 0, 1, RepositoryRoot.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getRepositoryRoot_ResetRequired(), ecorePackage.getEBoolean(), "resetRequired", null, 0, 1, RepositoryRoot.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// licenseState is contained and typed by the content facade, like secret and photo.
		initEReference(getRepositoryRoot_LicenseState(), this.getContentFacade(), null, "licenseState", null, 0, 1, RepositoryRoot.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEClass(serverVersionRecordHandleEClass, ServerVersionRecordHandle.class, "ServerVersionRecordHandle", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEClass(serverVersionRecordEClass, ServerVersionRecord.class, "ServerVersionRecord", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getServerVersionRecord_VerticalId(), ecorePackage.getEString(), "verticalId", null, 0, 1, ServerVersionRecord.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getServerVersionRecord_VerticalVersion(), ecorePackage.getEString(), "verticalVersion", null, 0, 1, ServerVersionRecord.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// QueryPage is abstract; only ItemQueryPage and DataQueryPage can be instantiated.
		initEClass(queryPageEClass, QueryPage.class, "QueryPage", IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getQueryPage_Size(), ecorePackage.getEInt(), "size", null, 0, 1, QueryPage.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getQueryPage_ResultSize(), ecorePackage.getEInt(), "resultSize", null, 0, 1, QueryPage.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getQueryPage_StartPosition(), ecorePackage.getEInt(), "startPosition", null, 0, 1, QueryPage.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// token is typed by the package's UUID data type, not by a string.
		initEAttribute(getQueryPage_Token(), this.getUUID(), "token", null, 0, 1, QueryPage.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEClass(itemQueryPageEClass, ItemQueryPage.class, "ItemQueryPage", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// itemHandles is non-contained, so the handles listed on a page are not owned by it.
		initEReference(getItemQueryPage_ItemHandles(), this.getItemHandleFacade(), null, "itemHandles", null, 0, -1, ItemQueryPage.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEClass(dataFieldEClass, DataField.class, "DataField", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getDataField_Name(), ecorePackage.getEString(), "name", null, 0, 1, DataField.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getDataField_FieldType(), ecorePackage.getEInt(), "fieldType", null, 0, 1, DataField.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEClass(dataQueryPageEClass, DataQueryPage.class, "DataQueryPage", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// dataFields is contained, so each DataField belongs to its page.
		initEReference(getDataQueryPage_DataFields(), this.getDataField(), null, "dataFields", null, 0, -1, DataQueryPage.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// rawData is many-valued and not unique, so repeats are kept. Two equal strings added in a
		// row both stay in the list.
		initEAttribute(getDataQueryPage_RawData(), ecorePackage.getEString(), "rawData", null, 0, -1, DataQueryPage.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, !IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEClass(fetchResultEClass, FetchResult.class, "FetchResult", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEReference(getFetchResult_RetrievedItems(), this.getItemHandleFacade(), null, "retrievedItems", null, 0, -1, FetchResult.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getFetchResult_NotFoundItems(), this.getItemHandleFacade(), null, "notFoundItems", null, 0, -1, FetchResult.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getFetchResult_PermissionDeniedItems(), this.getItemHandleFacade(), null, "permissionDeniedItems", null, 0, -1, FetchResult.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEClass(externalUserStatusEClass, ExternalUserStatus.class, "ExternalUserStatus", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getExternalUserStatus_Valid(), ecorePackage.getEBoolean(), "valid", null, 0, 1, ExternalUserStatus.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getExternalUserStatus_Message(), ecorePackage.getEString(), "message", null, 0, 1, ExternalUserStatus.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEClass(externalUserEClass, ExternalUser.class, "ExternalUser", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// The three string lists allow duplicates, for example two users sharing one full name.
		initEAttribute(getExternalUser_UserIds(), ecorePackage.getEString(), "userIds", null, 0, -1, ExternalUser.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, !IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getExternalUser_FullNames(), ecorePackage.getEString(), "fullNames", null, 0, -1, ExternalUser.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, !IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getExternalUser_EmailAddresses(), ecorePackage.getEString(), "emailAddresses", null, 0, -1, ExternalUser.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, !IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// status is a single contained ExternalUserStatus, owned by the user.
		initEReference(getExternalUser_Status(), this.getExternalUserStatus(), null, "status", null, 0, 1, ExternalUser.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEClass(externalGroupEClass, ExternalGroup.class, "ExternalGroup", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getExternalGroup_Name(), ecorePackage.getEString(), "name", null, 0, 1, ExternalGroup.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getExternalGroup_Description(), ecorePackage.getEString(), "description", null, 0, 1, ExternalGroup.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEClass(fetchUserDTOEClass, FetchUserDTO.class, "FetchUserDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// FetchUserDTO contains at most one ExternalUser. readOnlyProperties is a list of strings
		// that may repeat.
		initEReference(getFetchUserDTO_Externaluser(), this.getExternalUser(), null, "externaluser", null, 0, 1, FetchUserDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getFetchUserDTO_ReadOnlyProperties(), ecorePackage.getEString(), "readOnlyProperties", null, 0, -1, FetchUserDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, !IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEClass(externalUsersDTOEClass, ExternalUsersDTO.class, "ExternalUsersDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// externalUsers is a contained, unbounded list. maxLimitOfReturnedUsers is a separate int
		// that nothing here ties to the list's size.
		initEReference(getExternalUsersDTO_ExternalUsers(), this.getExternalUser(), null, "externalUsers", null, 0, -1, ExternalUsersDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getExternalUsersDTO_MaxLimitOfReturnedUsers(), ecorePackage.getEInt(), "maxLimitOfReturnedUsers", null, 0, 1, ExternalUsersDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEClass(uRLChangeEventEClass, URLChangeEvent.class, "URLChangeEvent", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getURLChangeEvent_OldURL(), ecorePackage.getEString(), "oldURL", null, 0, 1, URLChangeEvent.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getURLChangeEvent_NewURL(), ecorePackage.getEString(), "newURL", null, 0, 1, URLChangeEvent.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getURLChangeEvent_Derived(), ecorePackage.getEBoolean(), "derived", null, 0, 1, URLChangeEvent.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEClass(mappingEventHandleEClass, MappingEventHandle.class, "MappingEventHandle", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEClass(mappingEventEClass, MappingEvent.class, "MappingEvent", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getMappingEvent_EventId(), this.getUUID(), "eventId", null, 0, 1, MappingEvent.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// appRenameStatus is typed by the AppRenameStatus enum, whose four literals are added
		// below.
		initEAttribute(getMappingEvent_AppRenameStatus(), this.getAppRenameStatus(), "appRenameStatus", null, 0, 1, MappingEvent.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// URLChanges contains the URLChangeEvent objects, which belong to their MappingEvent.
		initEReference(getMappingEvent_URLChanges(), this.getURLChangeEvent(), null, "URLChanges", null, 0, -1, MappingEvent.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEClass(jPIMappingHandleEClass, JPIMappingHandle.class, "JPIMappingHandle", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEClass(jPIMappingEClass, JPIMapping.class, "JPIMapping", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getJPIMapping_Url(), ecorePackage.getEString(), "url", null, 0, 1, JPIMapping.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getJPIMapping_Jpi(), ecorePackage.getEString(), "jpi", null, 0, 1, JPIMapping.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// ItemType is concrete and has no features beyond those inherited from Type.
		initEClass(itemTypeEClass, ItemType.class, "ItemType", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEClass(nodeDiagnosticTestResultDTOEClass, NodeDiagnosticTestResultDTO.class, "NodeDiagnosticTestResultDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getNodeDiagnosticTestResultDTO_Error(), ecorePackage.getEBoolean(), "error", null, 0, 1, NodeDiagnosticTestResultDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getNodeDiagnosticTestResultDTO_Warning(), ecorePackage.getEBoolean(), "warning", null, 0, 1, NodeDiagnosticTestResultDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getNodeDiagnosticTestResultDTO_ExecutionTime(), this.getTimestamp(), "executionTime", null, 0, 1, NodeDiagnosticTestResultDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getNodeDiagnosticTestResultDTO_ExecutionDuration(), ecorePackage.getEInt(), "executionDuration", null, 0, 1, NodeDiagnosticTestResultDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getNodeDiagnosticTestResultDTO_Status(), ecorePackage.getEString(), "status", null, 0, 1, NodeDiagnosticTestResultDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getNodeDiagnosticTestResultDTO_NodeID(), ecorePackage.getEString(), "nodeID", null, 0, 1, NodeDiagnosticTestResultDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEClass(diagnosticTestResultDTOEClass, DiagnosticTestResultDTO.class, "DiagnosticTestResultDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getDiagnosticTestResultDTO_Id(), ecorePackage.getEString(), "id", null, 0, 1, DiagnosticTestResultDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getDiagnosticTestResultDTO_Title(), ecorePackage.getEString(), "title", null, 0, 1, DiagnosticTestResultDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getDiagnosticTestResultDTO_Description(), ecorePackage.getEString(), "description", null, 0, 1, DiagnosticTestResultDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getDiagnosticTestResultDTO_Error(), ecorePackage.getEBoolean(), "error", null, 0, 1, DiagnosticTestResultDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getDiagnosticTestResultDTO_Warning(), ecorePackage.getEBoolean(), "warning", null, 0, 1, DiagnosticTestResultDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getDiagnosticTestResultDTO_ExecutionTime(), this.getTimestamp(), "executionTime", null, 0, 1, DiagnosticTestResultDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getDiagnosticTestResultDTO_ExecutionDuration(), ecorePackage.getEInt(), "executionDuration", null, 0, 1, DiagnosticTestResultDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getDiagnosticTestResultDTO_Status(), ecorePackage.getEString(), "status", null, 0, 1, DiagnosticTestResultDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getDiagnosticTestResultDTO_CurrentProgress(), ecorePackage.getEInt(), "currentProgress", null, 0, 1, DiagnosticTestResultDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getDiagnosticTestResultDTO_Disabled(), ecorePackage.getEBoolean(), "disabled", null, 0, 1, DiagnosticTestResultDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// nodesResults is a contained list of per-node results, owned by the overall diagnostic
		// result.
		initEReference(getDiagnosticTestResultDTO_NodesResults(), this.getNodeDiagnosticTestResultDTO(), null, "nodesResults", null, 0, -1, DiagnosticTestResultDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getDiagnosticTestResultDTO_NodeScopedTest(), ecorePackage.getEBoolean(), "nodeScopedTest", null, 0, 1, DiagnosticTestResultDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getDiagnosticTestResultDTO_InvocationPeriod(), ecorePackage.getEInt(), "invocationPeriod", null, 0, 1, DiagnosticTestResultDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getDiagnosticTestResultDTO_NextInvocation(), this.getTimestamp(), "nextInvocation", null, 0, 1, DiagnosticTestResultDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEClass(serverStateDTOEClass, ServerStateDTO.class, "ServerStateDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getServerStateDTO_ServerStateId(), ecorePackage.getEString(), "serverStateId", null, 0, 1, ServerStateDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getServerStateDTO_LastStateChangeMessage(), ecorePackage.getEString(), "lastStateChangeMessage", null, 0, 1, ServerStateDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEClass(dBTableSizeDTOEClass, DBTableSizeDTO.class, "DBTableSizeDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getDBTableSizeDTO_Component(), ecorePackage.getEString(), "component", null, 0, 1, DBTableSizeDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getDBTableSizeDTO_TypeName(), ecorePackage.getEString(), "typeName", null, 0, 1, DBTableSizeDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getDBTableSizeDTO_ItemCount(), ecorePackage.getELong(), "itemCount", null, 0, 1, DBTableSizeDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getDBTableSizeDTO_StateCount(), ecorePackage.getELong(), "stateCount", null, 0, 1, DBTableSizeDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getDBTableSizeDTO_ContentSize(), ecorePackage.getELong(), "contentSize", null, 0, 1, DBTableSizeDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEClass(mQTTBrokerConfigDTOEClass, MQTTBrokerConfigDTO.class, "MQTTBrokerConfigDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getMQTTBrokerConfigDTO_BrokerURL(), ecorePackage.getEString(), "brokerURL", null, 0, 1, MQTTBrokerConfigDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getMQTTBrokerConfigDTO_BrokerURLSecure(), ecorePackage.getEString(), "brokerURLSecure", null, 0, 1, MQTTBrokerConfigDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEClass(stringDTOEClass, StringDTO.class, "StringDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getStringDTO_String(), ecorePackage.getEString(), "string", null, 0, 1, StringDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEClass(externalGroupToRoleMappingEClass, ExternalGroupToRoleMapping.class, "ExternalGroupToRoleMapping", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getExternalGroupToRoleMapping_GroupName(), ecorePackage.getEString(), "groupName", null, 0, 1, ExternalGroupToRoleMapping.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// roles allows repeated strings within one mapping.
		initEAttribute(getExternalGroupToRoleMapping_Roles(), ecorePackage.getEString(), "roles", null, 0, -1, ExternalGroupToRoleMapping.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, !IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEClass(externalRegistryConfigurationDTOEClass, ExternalRegistryConfigurationDTO.class, "ExternalRegistryConfigurationDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getExternalRegistryConfigurationDTO_Queryable(), ecorePackage.getEBoolean(), "queryable", null, 0, 1, ExternalRegistryConfigurationDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getExternalRegistryConfigurationDTO_Writable(), ecorePackage.getEBoolean(), "writable", null, 0, 1, ExternalRegistryConfigurationDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getExternalRegistryConfigurationDTO_MaxLimitForUserSearchQuery(), ecorePackage.getEInt(), "maxLimitForUserSearchQuery", null, 0, 1, ExternalRegistryConfigurationDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getExternalRegistryConfigurationDTO_ReadOnlyUserAttributes(), ecorePackage.getEString(), "readOnlyUserAttributes", null, 0, -1, ExternalRegistryConfigurationDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, !IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// groups and groupToRoleMapping are both contained lists, so their elements belong to the
		// configuration.
		initEReference(getExternalRegistryConfigurationDTO_Groups(), this.getExternalGroup(), null, "groups", null, 0, -1, ExternalRegistryConfigurationDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getExternalRegistryConfigurationDTO_GroupToRoleMapping(), this.getExternalGroupToRoleMapping(), null, "groupToRoleMapping", null, 0, -1, ExternalRegistryConfigurationDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEClass(packageDescriptionEClass, PackageDescription.class, "PackageDescription", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getPackageDescription_NsURI(), ecorePackage.getEString(), "nsURI", null, 0, 1, PackageDescription.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getPackageDescription_JavaURI(), ecorePackage.getEString(), "javaURI", null, 0, 1, PackageDescription.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getPackageDescription_Version(), ecorePackage.getEString(), "version", null, 0, 1, PackageDescription.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEClass(serverDescriptionEClass, ServerDescription.class, "ServerDescription", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// ServerDescription contains a whole Contributor and RepositoryRoot instead of referring
		// to their handles. They belong to the description object.
		initEReference(getServerDescription_AuthenticatedContributor(), this.getContributor(), null, "authenticatedContributor", null, 0, 1, ServerDescription.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getServerDescription_RepositoryRoot(), this.getRepositoryRoot(), null, "repositoryRoot", null, 0, 1, ServerDescription.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// packageDescriptions is a contained, unbounded list of PackageDescription objects.
		initEReference(getServerDescription_PackageDescriptions(), this.getPackageDescription(), null, "packageDescriptions", null, 0, -1, ServerDescription.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getServerDescription_PublicUriRoot(), ecorePackage.getEString(), "publicUriRoot", null, 0, 1, ServerDescription.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// Binds the UUID data type to its Java class. IS_SERIALIZABLE marks its values as
		// convertible to and from strings.
		initEDataType(uUIDEDataType, com.ibm.team.repository.common.UUID.class, "UUID", IS_SERIALIZABLE, !IS_GENERATED_INSTANCE_CLASS);
		// Timestamp values are java.sql.Timestamp objects. Every attribute typed by getTimestamp
		// uses this class.
		initEDataType(timestampEDataType, java.sql.Timestamp.class, "Timestamp", IS_SERIALIZABLE, !IS_GENERATED_INSTANCE_CLASS);
		// LineDelimiter is bound to its Java class and marked serializable. Content.lineDelimiter
		// is its only user among the attributes here.
		initEDataType(lineDelimiterEDataType, com.ibm.team.repository.common.LineDelimiter.class, "LineDelimiter", IS_SERIALIZABLE, !IS_GENERATED_INSTANCE_CLASS);
		// Literals are added in order, so STRING_LITERAL comes first and RSA_PUBLIC_KEY_LITERAL
		// second.
		initEEnum(oAuthSecretTypeEEnum, OAuthSecretType.class, "OAuthSecretType");
		addEEnumLiteral(oAuthSecretTypeEEnum, OAuthSecretType.STRING_LITERAL);
		addEEnumLiteral(oAuthSecretTypeEEnum, OAuthSecretType.RSA_PUBLIC_KEY_LITERAL);
		initEEnum(appRenameStatusEEnum, AppRenameStatus.class, "AppRenameStatus");
		// AppRenameStatus has four literals, from NOT_STARTED to READ_ONLY, in this order.
		addEEnumLiteral(appRenameStatusEEnum, AppRenameStatus.NOT_STARTED_LITERAL);
		addEEnumLiteral(appRenameStatusEEnum, AppRenameStatus.IN_PROGRESS_LITERAL);
		addEEnumLiteral(appRenameStatusEEnum, AppRenameStatus.COMPLETED_LITERAL);
		addEEnumLiteral(appRenameStatusEEnum, AppRenameStatus.READ_ONLY_LITERAL);
		initEEnum(pleEnablementStateEEnum, PLEEnablementState.class, "PLEEnablementState");
		// PLEEnablementState has three literals, in the order given here.
		addEEnumLiteral(pleEnablementStateEEnum, PLEEnablementState.OPT_OUT_LITERAL);
		addEEnumLiteral(pleEnablementStateEEnum, PLEEnablementState.OPT_IN_FULL_LITERAL);
		addEEnumLiteral(pleEnablementStateEEnum, PLEEnablementState.OPT_IN_SINGLE_STREAM_PER_COMPONENT_LITERAL);
		// Adds an annotation with source teamClass to ChangeEvent. The detail array alternates
		// keys and values, so it holds one entry: readAccessPolicy set to PROTECTED.
		addAnnotation(changeEventEClass, "teamClass", new String[] { "readAccessPolicy", "PROTECTED" }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		// Runs last, after every classifier is complete, and places the package in a resource
		// identified by its namespace URI.
		createResource(eNS_URI);
	}
}
