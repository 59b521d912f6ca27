package com.ibm.team.jfs.resource.internal.util;

import com.ibm.team.jfs.resource.IApplicationStorageArea;
import com.ibm.team.jfs.resource.IApplicationStorageAreaHandle;
import com.ibm.team.jfs.resource.IIndexDescription;
import com.ibm.team.jfs.resource.IIndexDescriptionHandle;
import com.ibm.team.jfs.resource.IIndexEntry;
import com.ibm.team.jfs.resource.IIndexEntryHandle;
import com.ibm.team.jfs.resource.IIndexer;
import com.ibm.team.jfs.resource.IIndexerHandle;
import com.ibm.team.jfs.resource.IResource;
import com.ibm.team.jfs.resource.IResourceHandle;
import com.ibm.team.jfs.resource.IXMLSchema;
import com.ibm.team.jfs.resource.IXMLSchemaHandle;
import com.ibm.team.jfs.resource.internal.Ancestor;
import com.ibm.team.jfs.resource.internal.ApplicationStorageArea;
import com.ibm.team.jfs.resource.internal.ApplicationStorageAreaHandle;
import com.ibm.team.jfs.resource.internal.BooleanTriple;
import com.ibm.team.jfs.resource.internal.Configuration;
import com.ibm.team.jfs.resource.internal.ConfigurationHandle;
import com.ibm.team.jfs.resource.internal.ContentType;
import com.ibm.team.jfs.resource.internal.DefaultTextDescription;
import com.ibm.team.jfs.resource.internal.DefaultTextDescriptionHandle;
import com.ibm.team.jfs.resource.internal.FieldDescription;
import com.ibm.team.jfs.resource.internal.FieldsTextDescription;
import com.ibm.team.jfs.resource.internal.FieldsTextDescriptionHandle;
import com.ibm.team.jfs.resource.internal.IndexDescription;
import com.ibm.team.jfs.resource.internal.IndexDescriptionHandle;
import com.ibm.team.jfs.resource.internal.IndexEntry;
import com.ibm.team.jfs.resource.internal.IndexEntryHandle;
import com.ibm.team.jfs.resource.internal.Indexer;
import com.ibm.team.jfs.resource.internal.IndexerHandle;
import com.ibm.team.jfs.resource.internal.IntegerTriple;
import com.ibm.team.jfs.resource.internal.MemberNamingPolicy;
import com.ibm.team.jfs.resource.internal.Resource;
import com.ibm.team.jfs.resource.internal.ResourceHandle;
import com.ibm.team.jfs.resource.internal.ResourcePackage;
import com.ibm.team.jfs.resource.internal.StringTriple;
import com.ibm.team.jfs.resource.internal.TimestampTriple;
import com.ibm.team.jfs.resource.internal.UrlTriple;
import com.ibm.team.jfs.resource.internal.Version;
import com.ibm.team.jfs.resource.internal.VersionHandle;
import com.ibm.team.jfs.resource.internal.XMLSchema;
import com.ibm.team.jfs.resource.internal.XMLSchemaHandle;
import com.ibm.team.jfs.resource.internal.XMLTextSchema;
import com.ibm.team.jfs.resource.internal.XMLTextSchemaHandle;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IHelper;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IManagedItem;
import com.ibm.team.repository.common.IManagedItemHandle;
import com.ibm.team.repository.common.ISimpleItem;
import com.ibm.team.repository.common.ISimpleItemHandle;
import com.ibm.team.repository.common.model.Auditable;
import com.ibm.team.repository.common.model.AuditableHandle;
import com.ibm.team.repository.common.model.Helper;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.common.model.ManagedItem;
import com.ibm.team.repository.common.model.ManagedItemHandle;
import com.ibm.team.repository.common.model.SimpleItem;
import com.ibm.team.repository.common.model.SimpleItemHandle;

import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.common.notify.impl.AdapterFactoryImpl;
import org.eclipse.emf.ecore.EObject;

/**
 * <!-- begin-user-doc --> The <b>Adapter Factory</b> for the model. It provides
 * an adapter <code>createXXX</code> method for each class of the model. <!--
 * end-user-doc -->
 * 
 * @see com.ibm.team.jfs.resource.internal.ResourcePackage
 * @generated
 */
public class ResourceAdapterFactory extends AdapterFactoryImpl {
	/**
	 * The cached model package. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	protected static ResourcePackage modelPackage;

	/**
	 * Creates an instance of the adapter factory. <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	public ResourceAdapterFactory() {
		if (modelPackage == null) {
			modelPackage = ResourcePackage.eINSTANCE;
		}
	}

	/**
	 * Returns whether this factory is applicable for the type of the object.
	 * <!-- begin-user-doc --> This implementation returns <code>true</code> if
	 * the object is either the model's package or is an instance object of the
	 * model. <!-- end-user-doc -->
	 * 
	 * @return whether this factory is applicable for the type of the object.
	 * @generated
	 */
	public boolean isFactoryForType(Object object) {
		if (object == modelPackage) {
			return true;
		}
		if (object instanceof EObject) {
			if (((EObject) object).eClass().getEPackage() == modelPackage) {
				return true;
			} else
				return false;
		}
		return false;
	}

	/**
	 * The switch that delegates to the <code>createXXX</code> methods. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	protected ResourceSwitch modelSwitch = new ResourceSwitch() {
		public Object caseResource(Resource object) {
			return createResourceAdapter();
		}

		public Object caseResourceHandle(ResourceHandle object) {
			return createResourceHandleAdapter();
		}

		public Object caseResourceHandleFacade(IResourceHandle object) {
			return createResourceHandleFacadeAdapter();
		}

		public Object caseResourceFacade(IResource object) {
			return createResourceFacadeAdapter();
		}

		public Object caseXMLSchema(XMLSchema object) {
			return createXMLSchemaAdapter();
		}

		public Object caseXMLSchemaHandle(XMLSchemaHandle object) {
			return createXMLSchemaHandleAdapter();
		}

		public Object caseXMLSchemaHandleFacade(IXMLSchemaHandle object) {
			return createXMLSchemaHandleFacadeAdapter();
		}

		public Object caseXMLSchemaFacade(IXMLSchema object) {
			return createXMLSchemaFacadeAdapter();
		}

		public Object caseIndexDescription(IndexDescription object) {
			return createIndexDescriptionAdapter();
		}

		public Object caseIndexDescriptionHandle(IndexDescriptionHandle object) {
			return createIndexDescriptionHandleAdapter();
		}

		public Object caseIndexDescriptionHandleFacade(IIndexDescriptionHandle object) {
			return createIndexDescriptionHandleFacadeAdapter();
		}

		public Object caseIndexDescriptionFacade(IIndexDescription object) {
			return createIndexDescriptionFacadeAdapter();
		}

		public Object caseStringTriple(StringTriple object) {
			return createStringTripleAdapter();
		}

		public Object caseIntegerTriple(IntegerTriple object) {
			return createIntegerTripleAdapter();
		}

		public Object caseTimestampTriple(TimestampTriple object) {
			return createTimestampTripleAdapter();
		}

		public Object caseBooleanTriple(BooleanTriple object) {
			return createBooleanTripleAdapter();
		}

		public Object caseUrlTriple(UrlTriple object) {
			return createUrlTripleAdapter();
		}

		public Object caseIndexEntry(IndexEntry object) {
			return createIndexEntryAdapter();
		}

		public Object caseIndexEntryHandle(IndexEntryHandle object) {
			return createIndexEntryHandleAdapter();
		}

		public Object caseIndexEntryHandleFacade(IIndexEntryHandle object) {
			return createIndexEntryHandleFacadeAdapter();
		}

		public Object caseIndexEntryFacade(IIndexEntry object) {
			return createIndexEntryFacadeAdapter();
		}

		public Object caseIndexer(Indexer object) {
			return createIndexerAdapter();
		}

		public Object caseIndexerHandle(IndexerHandle object) {
			return createIndexerHandleAdapter();
		}

		public Object caseIndexerHandleFacade(IIndexerHandle object) {
			return createIndexerHandleFacadeAdapter();
		}

		public Object caseIndexerFacade(IIndexer object) {
			return createIndexerFacadeAdapter();
		}

		public Object caseMemberNamingPolicy(MemberNamingPolicy object) {
			return createMemberNamingPolicyAdapter();
		}

		public Object caseXMLTextSchema(XMLTextSchema object) {
			return createXMLTextSchemaAdapter();
		}

		public Object caseXMLTextSchemaHandle(XMLTextSchemaHandle object) {
			return createXMLTextSchemaHandleAdapter();
		}

		public Object caseDefaultTextDescription(DefaultTextDescription object) {
			return createDefaultTextDescriptionAdapter();
		}

		public Object caseDefaultTextDescriptionHandle(DefaultTextDescriptionHandle object) {
			return createDefaultTextDescriptionHandleAdapter();
		}

		public Object caseFieldsTextDescription(FieldsTextDescription object) {
			return createFieldsTextDescriptionAdapter();
		}

		public Object caseFieldsTextDescriptionHandle(FieldsTextDescriptionHandle object) {
			return createFieldsTextDescriptionHandleAdapter();
		}

		public Object caseFieldDescription(FieldDescription object) {
			return createFieldDescriptionAdapter();
		}

		public Object caseContentType(ContentType object) {
			return createContentTypeAdapter();
		}

		public Object caseAncestor(Ancestor object) {
			return createAncestorAdapter();
		}

		public Object caseApplicationStorageArea(ApplicationStorageArea object) {
			return createApplicationStorageAreaAdapter();
		}

		public Object caseApplicationStorageAreaHandle(ApplicationStorageAreaHandle object) {
			return createApplicationStorageAreaHandleAdapter();
		}

		public Object caseApplicationStorageAreaHandleFacade(IApplicationStorageAreaHandle object) {
			return createApplicationStorageAreaHandleFacadeAdapter();
		}

		public Object caseApplicationStorageAreaFacade(IApplicationStorageArea object) {
			return createApplicationStorageAreaFacadeAdapter();
		}

		public Object caseConfiguration(Configuration object) {
			return createConfigurationAdapter();
		}

		public Object caseConfigurationHandle(ConfigurationHandle object) {
			return createConfigurationHandleAdapter();
		}

		public Object caseVersion(Version object) {
			return createVersionAdapter();
		}

		public Object caseVersionHandle(VersionHandle object) {
			return createVersionHandleAdapter();
		}

		public Object caseItemHandleFacade(IItemHandle object) {
			return createItemHandleFacadeAdapter();
		}

		public Object caseItemHandle(ItemHandle object) {
			return createItemHandleAdapter();
		}

		public Object caseItemFacade(IItem object) {
			return createItemFacadeAdapter();
		}

		public Object caseItem(Item object) {
			return createItemAdapter();
		}

		public Object caseManagedItemHandleFacade(IManagedItemHandle object) {
			return createManagedItemHandleFacadeAdapter();
		}

		public Object caseManagedItemHandle(ManagedItemHandle object) {
			return createManagedItemHandleAdapter();
		}

		public Object caseManagedItemFacade(IManagedItem object) {
			return createManagedItemFacadeAdapter();
		}

		public Object caseManagedItem(ManagedItem object) {
			return createManagedItemAdapter();
		}

		public Object caseAuditableHandleFacade(IAuditableHandle object) {
			return createAuditableHandleFacadeAdapter();
		}

		public Object caseAuditableHandle(AuditableHandle object) {
			return createAuditableHandleAdapter();
		}

		public Object caseAuditableFacade(IAuditable object) {
			return createAuditableFacadeAdapter();
		}

		public Object caseAuditable(Auditable object) {
			return createAuditableAdapter();
		}

		public Object caseSimpleItemHandleFacade(ISimpleItemHandle object) {
			return createSimpleItemHandleFacadeAdapter();
		}

		public Object caseSimpleItemHandle(SimpleItemHandle object) {
			return createSimpleItemHandleAdapter();
		}

		public Object caseSimpleItemFacade(ISimpleItem object) {
			return createSimpleItemFacadeAdapter();
		}

		public Object caseSimpleItem(SimpleItem object) {
			return createSimpleItemAdapter();
		}

		public Object caseHelperFacade(IHelper object) {
			return createHelperFacadeAdapter();
		}

		public Object caseHelper(Helper object) {
			return createHelperAdapter();
		}

		public Object defaultCase(EObject object) {
			return createEObjectAdapter();
		}
	};

	/**
	 * Creates an adapter for the <code>target</code>. <!-- begin-user-doc -->
	 * This implementation dispatches through the model switch to the matching
	 * <code>createXXX</code> method. <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	public Adapter createAdapter(Notifier target) {
		return (Adapter) modelSwitch.doSwitch((EObject) target);
	}

	/**
	 * Creates a new adapter for a '{@link com.ibm.team.jfs.resource.internal.Resource}'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.ibm.team.jfs.resource.internal.Resource
	 * @generated
	 */
	public Adapter createResourceAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for a '{@link com.ibm.team.jfs.resource.internal.ResourceHandle}'.
	 * <!-- begin-user-doc --> This default implementation returns null so that
	 * we can easily ignore cases; it's useful to ignore a case when inheritance
	 * will catch all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.ibm.team.jfs.resource.internal.ResourceHandle
	 * @generated
	 */
	public Adapter createResourceHandleAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for a '{@link com.ibm.team.jfs.resource.IResourceHandle}'.
	 * <!-- begin-user-doc --> This default implementation returns null so that
	 * we can easily ignore cases; it's useful to ignore a case when inheritance
	 * will catch all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.ibm.team.jfs.resource.IResourceHandle
	 * @generated
	 */
	public Adapter createResourceHandleFacadeAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for a '{@link com.ibm.team.jfs.resource.IResource}'.
	 * <!-- begin-user-doc --> This default implementation returns null so that
	 * we can easily ignore cases; it's useful to ignore a case when inheritance
	 * will catch all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.ibm.team.jfs.resource.IResource
	 * @generated
	 */
	public Adapter createResourceFacadeAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for a '{@link com.ibm.team.jfs.resource.internal.XMLSchema}'.
	 * <!-- begin-user-doc --> This default implementation returns null so that
	 * we can easily ignore cases; it's useful to ignore a case when inheritance
	 * will catch all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.ibm.team.jfs.resource.internal.XMLSchema
	 * @generated
	 */
	public Adapter createXMLSchemaAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for a '{@link com.ibm.team.jfs.resource.internal.XMLSchemaHandle}'.
	 * <!-- begin-user-doc --> This default implementation returns null so that
	 * we can easily ignore cases; it's useful to ignore a case when inheritance
	 * will catch all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.ibm.team.jfs.resource.internal.XMLSchemaHandle
	 * @generated
	 */
	public Adapter createXMLSchemaHandleAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for a '{@link com.ibm.team.jfs.resource.IXMLSchemaHandle}'.
	 * <!-- begin-user-doc --> This default implementation returns null so that
	 * we can easily ignore cases; it's useful to ignore a case when inheritance
	 * will catch all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.ibm.team.jfs.resource.IXMLSchemaHandle
	 * @generated
	 */
	public Adapter createXMLSchemaHandleFacadeAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for a '{@link com.ibm.team.jfs.resource.IXMLSchema}'.
	 * <!-- begin-user-doc --> This default implementation returns null so that
	 * we can easily ignore cases; it's useful to ignore a case when inheritance
	 * will catch all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.ibm.team.jfs.resource.IXMLSchema
	 * @generated
	 */
	public Adapter createXMLSchemaFacadeAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for a '{@link com.ibm.team.jfs.resource.internal.IndexDescription}'.
	 * <!-- begin-user-doc --> This default implementation returns null so that
	 * we can easily ignore cases; it's useful to ignore a case when inheritance
	 * will catch all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.ibm.team.jfs.resource.internal.IndexDescription
	 * @generated
	 */
	public Adapter createIndexDescriptionAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for a '{@link com.ibm.team.jfs.resource.internal.IndexDescriptionHandle}'.
	 * <!-- begin-user-doc --> This default implementation returns null so that
	 * we can easily ignore cases; it's useful to ignore a case when inheritance
	 * will catch all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.ibm.team.jfs.resource.internal.IndexDescriptionHandle
	 * @generated
	 */
	public Adapter createIndexDescriptionHandleAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for a '{@link com.ibm.team.jfs.resource.IIndexDescriptionHandle}'.
	 * <!-- begin-user-doc --> This default implementation returns null so that
	 * we can easily ignore cases; it's useful to ignore a case when inheritance
	 * will catch all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.ibm.team.jfs.resource.IIndexDescriptionHandle
	 * @generated
	 */
	public Adapter createIndexDescriptionHandleFacadeAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for a '{@link com.ibm.team.jfs.resource.IIndexDescription}'.
	 * <!-- begin-user-doc --> This default implementation returns null so that
	 * we can easily ignore cases; it's useful to ignore a case when inheritance
	 * will catch all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.ibm.team.jfs.resource.IIndexDescription
	 * @generated
	 */
	public Adapter createIndexDescriptionFacadeAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for a '{@link com.ibm.team.jfs.resource.internal.StringTriple}'.
	 * <!-- begin-user-doc --> This default implementation returns null so that
	 * we can easily ignore cases; it's useful to ignore a case when inheritance
	 * will catch all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.ibm.team.jfs.resource.internal.StringTriple
	 * @generated
	 */
	public Adapter createStringTripleAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for a '{@link com.ibm.team.jfs.resource.internal.IntegerTriple}'.
	 * <!-- begin-user-doc --> This default implementation returns null so that
	 * we can easily ignore cases; it's useful to ignore a case when inheritance
	 * will catch all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.ibm.team.jfs.resource.internal.IntegerTriple
	 * @generated
	 */
	public Adapter createIntegerTripleAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for a '{@link com.ibm.team.jfs.resource.internal.TimestampTriple}'.
	 * <!-- begin-user-doc --> This default implementation returns null so that
	 * we can easily ignore cases; it's useful to ignore a case when inheritance
	 * will catch all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.ibm.team.jfs.resource.internal.TimestampTriple
	 * @generated
	 */
	public Adapter createTimestampTripleAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for a '{@link com.ibm.team.jfs.resource.internal.BooleanTriple}'.
	 * <!-- begin-user-doc --> This default implementation returns null so that
	 * we can easily ignore cases; it's useful to ignore a case when inheritance
	 * will catch all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.ibm.team.jfs.resource.internal.BooleanTriple
	 * @generated
	 */
	public Adapter createBooleanTripleAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for a '{@link com.ibm.team.jfs.resource.internal.UrlTriple}'.
	 * <!-- begin-user-doc --> This default implementation returns null so that
	 * we can easily ignore cases; it's useful to ignore a case when inheritance
	 * will catch all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.ibm.team.jfs.resource.internal.UrlTriple
	 * @generated
	 */
	public Adapter createUrlTripleAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for a '{@link com.ibm.team.jfs.resource.internal.IndexEntry}'.
	 * <!-- begin-user-doc --> This default implementation returns null so that
	 * we can easily ignore cases; it's useful to ignore a case when inheritance
	 * will catch all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.ibm.team.jfs.resource.internal.IndexEntry
	 * @generated
	 */
	public Adapter createIndexEntryAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for a '{@link com.ibm.team.jfs.resource.internal.IndexEntryHandle}'.
	 * <!-- begin-user-doc --> This default implementation returns null so that
	 * we can easily ignore cases; it's useful to ignore a case when inheritance
	 * will catch all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.ibm.team.jfs.resource.internal.IndexEntryHandle
	 * @generated
	 */
	public Adapter createIndexEntryHandleAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for a '{@link com.ibm.team.jfs.resource.IIndexEntryHandle}'.
	 * <!-- begin-user-doc --> This default implementation returns null so that
	 * we can easily ignore cases; it's useful to ignore a case when inheritance
	 * will catch all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.ibm.team.jfs.resource.IIndexEntryHandle
	 * @generated
	 */
	public Adapter createIndexEntryHandleFacadeAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for a '{@link com.ibm.team.jfs.resource.IIndexEntry}'.
	 * <!-- begin-user-doc --> This default implementation returns null so that
	 * we can easily ignore cases; it's useful to ignore a case when inheritance
	 * will catch all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.ibm.team.jfs.resource.IIndexEntry
	 * @generated
	 */
	public Adapter createIndexEntryFacadeAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for a '{@link com.ibm.team.jfs.resource.internal.Indexer}'.
	 * <!-- begin-user-doc --> This default implementation returns null so that
	 * we can easily ignore cases; it's useful to ignore a case when inheritance
	 * will catch all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.ibm.team.jfs.resource.internal.Indexer
	 * @generated
	 */
	public Adapter createIndexerAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for a '{@link com.ibm.team.jfs.resource.internal.IndexerHandle}'.
	 * <!-- begin-user-doc --> This default implementation returns null so that
	 * we can easily ignore cases; it's useful to ignore a case when inheritance
	 * will catch all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.ibm.team.jfs.resource.internal.IndexerHandle
	 * @generated
	 */
	public Adapter createIndexerHandleAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for a '{@link com.ibm.team.jfs.resource.IIndexerHandle}'.
	 * <!-- begin-user-doc --> This default implementation returns null so that
	 * we can easily ignore cases; it's useful to ignore a case when inheritance
	 * will catch all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.ibm.team.jfs.resource.IIndexerHandle
	 * @generated
	 */
	public Adapter createIndexerHandleFacadeAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for a '{@link com.ibm.team.jfs.resource.IIndexer}'.
	 * <!-- begin-user-doc --> This default implementation returns null so that
	 * we can easily ignore cases; it's useful to ignore a case when inheritance
	 * will catch all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.ibm.team.jfs.resource.IIndexer
	 * @generated
	 */
	public Adapter createIndexerFacadeAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for a '{@link com.ibm.team.jfs.resource.internal.MemberNamingPolicy}'.
	 * <!-- begin-user-doc --> This default implementation returns null so that
	 * we can easily ignore cases; it's useful to ignore a case when inheritance
	 * will catch all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.ibm.team.jfs.resource.internal.MemberNamingPolicy
	 * @generated
	 */
	public Adapter createMemberNamingPolicyAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for a '{@link com.ibm.team.jfs.resource.internal.XMLTextSchema}'.
	 * <!-- begin-user-doc --> This default implementation returns null so that
	 * we can easily ignore cases; it's useful to ignore a case when inheritance
	 * will catch all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.ibm.team.jfs.resource.internal.XMLTextSchema
	 * @generated
	 */
	public Adapter createXMLTextSchemaAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for a '{@link com.ibm.team.jfs.resource.internal.XMLTextSchemaHandle}'.
	 * <!-- begin-user-doc --> This default implementation returns null so that
	 * we can easily ignore cases; it's useful to ignore a case when inheritance
	 * will catch all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.ibm.team.jfs.resource.internal.XMLTextSchemaHandle
	 * @generated
	 */
	public Adapter createXMLTextSchemaHandleAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for a '{@link com.ibm.team.jfs.resource.internal.DefaultTextDescription}'.
	 * <!-- begin-user-doc --> This default implementation returns null so that
	 * we can easily ignore cases; it's useful to ignore a case when inheritance
	 * will catch all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.ibm.team.jfs.resource.internal.DefaultTextDescription
	 * @generated
	 */
	public Adapter createDefaultTextDescriptionAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for a '{@link com.ibm.team.jfs.resource.internal.DefaultTextDescriptionHandle}'.
	 * <!-- begin-user-doc --> This default implementation returns null so that
	 * we can easily ignore cases; it's useful to ignore a case when inheritance
	 * will catch all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.ibm.team.jfs.resource.internal.DefaultTextDescriptionHandle
	 * @generated
	 */
	public Adapter createDefaultTextDescriptionHandleAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for a '{@link com.ibm.team.jfs.resource.internal.FieldsTextDescription}'.
	 * <!-- begin-user-doc --> This default implementation returns null so that
	 * we can easily ignore cases; it's useful to ignore a case when inheritance
	 * will catch all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.ibm.team.jfs.resource.internal.FieldsTextDescription
	 * @generated
	 */
	public Adapter createFieldsTextDescriptionAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for a '{@link com.ibm.team.jfs.resource.internal.FieldsTextDescriptionHandle}'.
	 * <!-- begin-user-doc --> This default implementation returns null so that
	 * we can easily ignore cases; it's useful to ignore a case when inheritance
	 * will catch all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.ibm.team.jfs.resource.internal.FieldsTextDescriptionHandle
	 * @generated
	 */
	public Adapter createFieldsTextDescriptionHandleAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for a '{@link com.ibm.team.jfs.resource.internal.FieldDescription}'.
	 * <!-- begin-user-doc --> This default implementation returns null so that
	 * we can easily ignore cases; it's useful to ignore a case when inheritance
	 * will catch all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.ibm.team.jfs.resource.internal.FieldDescription
	 * @generated
	 */
	public Adapter createFieldDescriptionAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for a '{@link com.ibm.team.jfs.resource.internal.ContentType}'.
	 * <!-- begin-user-doc --> This default implementation returns null so that
	 * we can easily ignore cases; it's useful to ignore a case when inheritance
	 * will catch all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.ibm.team.jfs.resource.internal.ContentType
	 * @generated
	 */
	public Adapter createContentTypeAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for a '{@link com.ibm.team.jfs.resource.internal.Ancestor}'.
	 * <!-- begin-user-doc --> This default implementation returns null so that
	 * we can easily ignore cases; it's useful to ignore a case when inheritance
	 * will catch all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.ibm.team.jfs.resource.internal.Ancestor
	 * @generated
	 */
	public Adapter createAncestorAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for a '{@link com.ibm.team.jfs.resource.internal.ApplicationStorageArea}'.
	 * <!-- begin-user-doc --> This default implementation returns null so that
	 * we can easily ignore cases; it's useful to ignore a case when inheritance
	 * will catch all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.ibm.team.jfs.resource.internal.ApplicationStorageArea
	 * @generated
	 */
	public Adapter createApplicationStorageAreaAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for a '{@link com.ibm.team.jfs.resource.internal.ApplicationStorageAreaHandle}'.
	 * <!-- begin-user-doc --> This default implementation returns null so that
	 * we can easily ignore cases; it's useful to ignore a case when inheritance
	 * will catch all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.ibm.team.jfs.resource.internal.ApplicationStorageAreaHandle
	 * @generated
	 */
	public Adapter createApplicationStorageAreaHandleAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for a '{@link com.ibm.team.jfs.resource.IApplicationStorageAreaHandle}'.
	 * <!-- begin-user-doc --> This default implementation returns null so that
	 * we can easily ignore cases; it's useful to ignore a case when inheritance
	 * will catch all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.ibm.team.jfs.resource.IApplicationStorageAreaHandle
	 * @generated
	 */
	public Adapter createApplicationStorageAreaHandleFacadeAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for a '{@link com.ibm.team.jfs.resource.IApplicationStorageArea}'.
	 * <!-- begin-user-doc --> This default implementation returns null so that
	 * we can easily ignore cases; it's useful to ignore a case when inheritance
	 * will catch all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.ibm.team.jfs.resource.IApplicationStorageArea
	 * @generated
	 */
	public Adapter createApplicationStorageAreaFacadeAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for a '{@link com.ibm.team.jfs.resource.internal.Configuration}'.
	 * <!-- begin-user-doc --> This default implementation returns null so that
	 * we can easily ignore cases; it's useful to ignore a case when inheritance
	 * will catch all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.ibm.team.jfs.resource.internal.Configuration
	 * @generated
	 */
	public Adapter createConfigurationAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for a '{@link com.ibm.team.jfs.resource.internal.ConfigurationHandle}'.
	 * <!-- begin-user-doc --> This default implementation returns null so that
	 * we can easily ignore cases; it's useful to ignore a case when inheritance
	 * will catch all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.ibm.team.jfs.resource.internal.ConfigurationHandle
	 * @generated
	 */
	public Adapter createConfigurationHandleAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for a '{@link com.ibm.team.jfs.resource.internal.Version}'.
	 * <!-- begin-user-doc --> This default implementation returns null so that
	 * we can easily ignore cases; it's useful to ignore a case when inheritance
	 * will catch all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.ibm.team.jfs.resource.internal.Version
	 * @generated
	 */
	public Adapter createVersionAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for a '{@link com.ibm.team.jfs.resource.internal.VersionHandle}'.
	 * <!-- begin-user-doc --> This default implementation returns null so that
	 * we can easily ignore cases; it's useful to ignore a case when inheritance
	 * will catch all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.ibm.team.jfs.resource.internal.VersionHandle
	 * @generated
	 */
	public Adapter createVersionHandleAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for a '{@link com.ibm.team.repository.common.IItemHandle}'.
	 * <!-- begin-user-doc --> This default implementation returns null so that
	 * we can easily ignore cases; it's useful to ignore a case when inheritance
	 * will catch all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.ibm.team.repository.common.IItemHandle
	 * @generated
	 */
	public Adapter createItemHandleFacadeAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for a '{@link com.ibm.team.repository.common.model.ItemHandle}'.
	 * <!-- begin-user-doc --> This default implementation returns null so that
	 * we can easily ignore cases; it's useful to ignore a case when inheritance
	 * will catch all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.ibm.team.repository.common.model.ItemHandle
	 * @generated
	 */
	public Adapter createItemHandleAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for a '{@link com.ibm.team.repository.common.IItem}'
	 * . <!-- begin-user-doc --> This default implementation returns null so
	 * that we can easily ignore cases; it's useful to ignore a case when
	 * inheritance will catch all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.ibm.team.repository.common.IItem
	 * @generated
	 */
	public Adapter createItemFacadeAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for a '{@link com.ibm.team.repository.common.model.Item}'
	 * . <!-- begin-user-doc --> This default implementation returns null so
	 * that we can easily ignore cases; it's useful to ignore a case when
	 * inheritance will catch all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.ibm.team.repository.common.model.Item
	 * @generated
	 */
	public Adapter createItemAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for a '{@link com.ibm.team.repository.common.IManagedItemHandle}'.
	 * <!-- begin-user-doc --> This default implementation returns null so that
	 * we can easily ignore cases; it's useful to ignore a case when inheritance
	 * will catch all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.ibm.team.repository.common.IManagedItemHandle
	 * @generated
	 */
	public Adapter createManagedItemHandleFacadeAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for a '{@link com.ibm.team.repository.common.model.ManagedItemHandle}'.
	 * <!-- begin-user-doc --> This default implementation returns null so that
	 * we can easily ignore cases; it's useful to ignore a case when inheritance
	 * will catch all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.ibm.team.repository.common.model.ManagedItemHandle
	 * @generated
	 */
	public Adapter createManagedItemHandleAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for a '{@link com.ibm.team.repository.common.IManagedItem}'.
	 * <!-- begin-user-doc --> This default implementation returns null so that
	 * we can easily ignore cases; it's useful to ignore a case when inheritance
	 * will catch all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.ibm.team.repository.common.IManagedItem
	 * @generated
	 */
	public Adapter createManagedItemFacadeAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for a '{@link com.ibm.team.repository.common.model.ManagedItem}'.
	 * <!-- begin-user-doc --> This default implementation returns null so that
	 * we can easily ignore cases; it's useful to ignore a case when inheritance
	 * will catch all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.ibm.team.repository.common.model.ManagedItem
	 * @generated
	 */
	public Adapter createManagedItemAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for a '{@link com.ibm.team.repository.common.IAuditableHandle}'.
	 * <!-- begin-user-doc --> This default implementation returns null so that
	 * we can easily ignore cases; it's useful to ignore a case when inheritance
	 * will catch all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.ibm.team.repository.common.IAuditableHandle
	 * @generated
	 */
	public Adapter createAuditableHandleFacadeAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for a '{@link com.ibm.team.repository.common.model.AuditableHandle}'.
	 * <!-- begin-user-doc --> This default implementation returns null so that
	 * we can easily ignore cases; it's useful to ignore a case when inheritance
	 * will catch all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.ibm.team.repository.common.model.AuditableHandle
	 * @generated
	 */
	public Adapter createAuditableHandleAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for a '{@link com.ibm.team.repository.common.IAuditable}'.
	 * <!-- begin-user-doc --> This default implementation returns null so that
	 * we can easily ignore cases; it's useful to ignore a case when inheritance
	 * will catch all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.ibm.team.repository.common.IAuditable
	 * @generated
	 */
	public Adapter createAuditableFacadeAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for a '{@link com.ibm.team.repository.common.model.Auditable}'.
	 * <!-- begin-user-doc --> This default implementation returns null so that
	 * we can easily ignore cases; it's useful to ignore a case when inheritance
	 * will catch all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.ibm.team.repository.common.model.Auditable
	 * @generated
	 */
	public Adapter createAuditableAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for a '{@link com.ibm.team.repository.common.ISimpleItemHandle}'.
	 * <!-- begin-user-doc --> This default implementation returns null so that
	 * we can easily ignore cases; it's useful to ignore a case when inheritance
	 * will catch all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.ibm.team.repository.common.ISimpleItemHandle
	 * @generated
	 */
	public Adapter createSimpleItemHandleFacadeAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for a '{@link com.ibm.team.repository.common.model.SimpleItemHandle}'.
	 * <!-- begin-user-doc --> This default implementation returns null so that
	 * we can easily ignore cases; it's useful to ignore a case when inheritance
	 * will catch all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.ibm.team.repository.common.model.SimpleItemHandle
	 * @generated
	 */
	public Adapter createSimpleItemHandleAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for a '{@link com.ibm.team.repository.common.ISimpleItem}'.
	 * <!-- begin-user-doc --> This default implementation returns null so that
	 * we can easily ignore cases; it's useful to ignore a case when inheritance
	 * will catch all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.ibm.team.repository.common.ISimpleItem
	 * @generated
	 */
	public Adapter createSimpleItemFacadeAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for a '{@link com.ibm.team.repository.common.model.SimpleItem}'.
	 * <!-- begin-user-doc --> This default implementation returns null so that
	 * we can easily ignore cases; it's useful to ignore a case when inheritance
	 * will catch all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.ibm.team.repository.common.model.SimpleItem
	 * @generated
	 */
	public Adapter createSimpleItemAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for a '{@link com.ibm.team.repository.common.IHelper}'.
	 * <!-- begin-user-doc --> This default implementation returns null so that
	 * we can easily ignore cases; it's useful to ignore a case when inheritance
	 * will catch all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.ibm.team.repository.common.IHelper
	 * @generated
	 */
	public Adapter createHelperFacadeAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for a '{@link com.ibm.team.repository.common.model.Helper}'.
	 * <!-- begin-user-doc --> This default implementation returns null so that
	 * we can easily ignore cases; it's useful to ignore a case when inheritance
	 * will catch all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.ibm.team.repository.common.model.Helper
	 * @generated
	 */
	public Adapter createHelperAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for the default case. <!-- begin-user-doc --> This
	 * default implementation returns null. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @generated
	 */
	public Adapter createEObjectAdapter() {
		return null;
	}

} // ResourceAdapterFactory
