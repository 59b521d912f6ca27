package com.ibm.team.jrs.internal.util;

import com.ibm.team.jrs.IAtomCollection;
import com.ibm.team.jrs.IAtomCollectionHandle;
import com.ibm.team.jrs.IAtomEntry;
import com.ibm.team.jrs.IAtomEntryHandle;
import com.ibm.team.jrs.IIndexDescription;
import com.ibm.team.jrs.IIndexDescriptionHandle;
import com.ibm.team.jrs.IIndexEntry;
import com.ibm.team.jrs.IIndexEntryHandle;
import com.ibm.team.jrs.IIndexer;
import com.ibm.team.jrs.IIndexerHandle;
import com.ibm.team.jrs.IResource;
import com.ibm.team.jrs.IResourceHandle;
import com.ibm.team.jrs.IXMLSchema;
import com.ibm.team.jrs.IXMLSchemaHandle;
import com.ibm.team.jrs.internal.Ancestor;
import com.ibm.team.jrs.internal.AtomCollection;
import com.ibm.team.jrs.internal.AtomCollectionHandle;
import com.ibm.team.jrs.internal.AtomEntry;
import com.ibm.team.jrs.internal.AtomEntryHandle;
import com.ibm.team.jrs.internal.BooleanTriple;
import com.ibm.team.jrs.internal.ContentPolicy;
import com.ibm.team.jrs.internal.ContentType;
import com.ibm.team.jrs.internal.DefaultTextDescription;
import com.ibm.team.jrs.internal.DefaultTextDescriptionHandle;
import com.ibm.team.jrs.internal.FieldDescription;
import com.ibm.team.jrs.internal.FieldsTextDescription;
import com.ibm.team.jrs.internal.FieldsTextDescriptionHandle;
import com.ibm.team.jrs.internal.IndexDescription;
import com.ibm.team.jrs.internal.IndexDescriptionHandle;
import com.ibm.team.jrs.internal.IndexEntry;
import com.ibm.team.jrs.internal.IndexEntryHandle;
import com.ibm.team.jrs.internal.Indexer;
import com.ibm.team.jrs.internal.IndexerHandle;
import com.ibm.team.jrs.internal.IntegerTriple;
import com.ibm.team.jrs.internal.JrsLink;
import com.ibm.team.jrs.internal.JrsPackage;
import com.ibm.team.jrs.internal.MemberNamingPolicy;
import com.ibm.team.jrs.internal.Resource;
import com.ibm.team.jrs.internal.ResourceHandle;
import com.ibm.team.jrs.internal.StringTriple;
import com.ibm.team.jrs.internal.TimestampTriple;
import com.ibm.team.jrs.internal.UrlTriple;
import com.ibm.team.jrs.internal.ValidationRule;
import com.ibm.team.jrs.internal.XMLSchema;
import com.ibm.team.jrs.internal.XMLSchemaHandle;
import com.ibm.team.jrs.internal.XMLTextSchema;
import com.ibm.team.jrs.internal.XMLTextSchemaHandle;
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

public class JrsAdapterFactory extends AdapterFactoryImpl {
    /**
     * The cached model package
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    protected static JrsPackage modelPackage;

    /**
     * Creates an instance of the adapter factory.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated NOT
     */
    public JrsAdapterFactory() {
        if (modelPackage == null) {
            modelPackage = JrsPackage.eINSTANCE;
        }
    }

    /**
     * Returns whether this factory is applicable for the type of the object.
     * <!-- begin-user-doc -->
     * This implementation returns <code>true</code> if the object is either the model's package or is an instance object of the model.
     * <!-- end-user-doc -->
     * @return whether this factory is applicable for the type of the object.
     * @generated
     */
    @Override
    public boolean isFactoryForType(Object object) {
        if (object == modelPackage) {
            return true;
        }
        if (object instanceof EObject) {
            if (((EObject)object).eClass().getEPackage() == modelPackage) {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * The switch that delegates to the <code>createXXX</code> methods.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated NOT
     */
    protected JrsSwitch modelSwitch = new JrsSwitch() {
        @Override
        public Object caseResource(Resource object) {
            return createResourceAdapter();
        }

        @Override
        public Object caseResourceHandle(ResourceHandle object) {
            return createResourceHandleAdapter();
        }

        @Override
        public Object caseResourceHandleFacade(IResourceHandle object) {
            return createResourceHandleFacadeAdapter();
        }

        @Override
        public Object caseResourceFacade(IResource object) {
            return createResourceFacadeAdapter();
        }

        @Override
        public Object caseAtomCollection(AtomCollection object) {
            return createAtomCollectionAdapter();
        }

        @Override
        public Object caseAtomCollectionHandle(AtomCollectionHandle object) {
            return createAtomCollectionHandleAdapter();
        }

        @Override
        public Object caseAtomCollectionHandleFacade(IAtomCollectionHandle object) {
            return createAtomCollectionHandleFacadeAdapter();
        }

        @Override
        public Object caseAtomCollectionFacade(IAtomCollection object) {
            return createAtomCollectionFacadeAdapter();
        }

        @Override
        public Object caseAtomEntry(AtomEntry object) {
            return createAtomEntryAdapter();
        }

        @Override
        public Object caseAtomEntryHandle(AtomEntryHandle object) {
            return createAtomEntryHandleAdapter();
        }

        @Override
        public Object caseAtomEntryHandleFacade(IAtomEntryHandle object) {
            return createAtomEntryHandleFacadeAdapter();
        }

        @Override
        public Object caseAtomEntryFacade(IAtomEntry object) {
            return createAtomEntryFacadeAdapter();
        }

        @Override
        public Object caseJrsLink(JrsLink object) {
            return createJrsLinkAdapter();
        }

        @Override
        public Object caseXMLSchema(XMLSchema object) {
            return createXMLSchemaAdapter();
        }

        @Override
        public Object caseXMLSchemaHandle(XMLSchemaHandle object) {
            return createXMLSchemaHandleAdapter();
        }

        @Override
        public Object caseXMLSchemaHandleFacade(IXMLSchemaHandle object) {
            return createXMLSchemaHandleFacadeAdapter();
        }

        @Override
        public Object caseXMLSchemaFacade(IXMLSchema object) {
            return createXMLSchemaFacadeAdapter();
        }

        @Override
        public Object caseIndexDescription(IndexDescription object) {
            return createIndexDescriptionAdapter();
        }

        @Override
        public Object caseIndexDescriptionHandle(IndexDescriptionHandle object) {
            return createIndexDescriptionHandleAdapter();
        }

        @Override
        public Object caseIndexDescriptionHandleFacade(IIndexDescriptionHandle object) {
            return createIndexDescriptionHandleFacadeAdapter();
        }

        @Override
        public Object caseIndexDescriptionFacade(IIndexDescription object) {
            return createIndexDescriptionFacadeAdapter();
        }

        @Override
        public Object caseStringTriple(StringTriple object) {
            return createStringTripleAdapter();
        }

        @Override
        public Object caseIntegerTriple(IntegerTriple object) {
            return createIntegerTripleAdapter();
        }

        @Override
        public Object caseTimestampTriple(TimestampTriple object) {
            return createTimestampTripleAdapter();
        }

        @Override
        public Object caseBooleanTriple(BooleanTriple object) {
            return createBooleanTripleAdapter();
        }

        @Override
        public Object caseUrlTriple(UrlTriple object) {
            return createUrlTripleAdapter();
        }

        @Override
        public Object caseIndexEntry(IndexEntry object) {
            return createIndexEntryAdapter();
        }

        @Override
        public Object caseIndexEntryHandle(IndexEntryHandle object) {
            return createIndexEntryHandleAdapter();
        }

        @Override
        public Object caseIndexEntryHandleFacade(IIndexEntryHandle object) {
            return createIndexEntryHandleFacadeAdapter();
        }

        @Override
        public Object caseIndexEntryFacade(IIndexEntry object) {
            return createIndexEntryFacadeAdapter();
        }

        @Override
        public Object caseIndexer(Indexer object) {
            return createIndexerAdapter();
        }

        @Override
        public Object caseIndexerHandle(IndexerHandle object) {
            return createIndexerHandleAdapter();
        }

        @Override
        public Object caseIndexerHandleFacade(IIndexerHandle object) {
            return createIndexerHandleFacadeAdapter();
        }

        @Override
        public Object caseIndexerFacade(IIndexer object) {
            return createIndexerFacadeAdapter();
        }

        @Override
        public Object caseMemberNamingPolicy(MemberNamingPolicy object) {
            return createMemberNamingPolicyAdapter();
        }

        @Override
        public Object caseXMLTextSchema(XMLTextSchema object) {
            return createXMLTextSchemaAdapter();
        }

        @Override
        public Object caseXMLTextSchemaHandle(XMLTextSchemaHandle object) {
            return createXMLTextSchemaHandleAdapter();
        }

        @Override
        public Object caseDefaultTextDescription(DefaultTextDescription object) {
            return createDefaultTextDescriptionAdapter();
        }

        @Override
        public Object caseDefaultTextDescriptionHandle(DefaultTextDescriptionHandle object) {
            return createDefaultTextDescriptionHandleAdapter();
        }

        @Override
        public Object caseFieldsTextDescription(FieldsTextDescription object) {
            return createFieldsTextDescriptionAdapter();
        }

        @Override
        public Object caseFieldsTextDescriptionHandle(FieldsTextDescriptionHandle object) {
            return createFieldsTextDescriptionHandleAdapter();
        }

        @Override
        public Object caseFieldDescription(FieldDescription object) {
            return createFieldDescriptionAdapter();
        }

        @Override
        public Object caseContentType(ContentType object) {
            return createContentTypeAdapter();
        }

        @Override
        public Object caseAncestor(Ancestor object) {
            return createAncestorAdapter();
        }

        @Override
        public Object caseContentPolicy(ContentPolicy object) {
            return createContentPolicyAdapter();
        }

        @Override
        public Object caseValidationRule(ValidationRule object) {
            return createValidationRuleAdapter();
        }

        @Override
        public Object caseItemHandleFacade(IItemHandle object) {
            return createItemHandleFacadeAdapter();
        }

        @Override
        public Object caseItemHandle(ItemHandle object) {
            return createItemHandleAdapter();
        }

        @Override
        public Object caseItemFacade(IItem object) {
            return createItemFacadeAdapter();
        }

        @Override
        public Object caseItem(Item object) {
            return createItemAdapter();
        }

        @Override
        public Object caseManagedItemHandleFacade(IManagedItemHandle object) {
            return createManagedItemHandleFacadeAdapter();
        }

        @Override
        public Object caseManagedItemHandle(ManagedItemHandle object) {
            return createManagedItemHandleAdapter();
        }

        @Override
        public Object caseManagedItemFacade(IManagedItem object) {
            return createManagedItemFacadeAdapter();
        }

        @Override
        public Object caseManagedItem(ManagedItem object) {
            return createManagedItemAdapter();
        }

        @Override
        public Object caseAuditableHandleFacade(IAuditableHandle object) {
            return createAuditableHandleFacadeAdapter();
        }

        @Override
        public Object caseAuditableHandle(AuditableHandle object) {
            return createAuditableHandleAdapter();
        }

        @Override
        public Object caseAuditableFacade(IAuditable object) {
            return createAuditableFacadeAdapter();
        }

        @Override
        public Object caseAuditable(Auditable object) {
            return createAuditableAdapter();
        }

        @Override
        public Object caseHelper(Helper object) {
            return createHelperAdapter();
        }

        @Override
        public Object caseSimpleItemHandleFacade(ISimpleItemHandle object) {
            return createSimpleItemHandleFacadeAdapter();
        }

        @Override
        public Object caseSimpleItemHandle(SimpleItemHandle object) {
            return createSimpleItemHandleAdapter();
        }

        @Override
        public Object caseSimpleItemFacade(ISimpleItem object) {
            return createSimpleItemFacadeAdapter();
        }

        @Override
        public Object caseSimpleItem(SimpleItem object) {
            return createSimpleItemAdapter();
        }

        @Override
        public Object caseHelperFacade(IHelper object) {
            return createHelperFacadeAdapter();
        }

        @Override
        public Object defaultCase(EObject object) {
            return createEObjectAdapter();
        }
    };

    /**
     * Creates an adapter for the <code>target</code>.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @param target the object to adapt.
     * @return the adapter for the <code>target</code>.
     * @generated
     */
    @Override
    public Adapter createAdapter(Notifier target) {
        return (Adapter)modelSwitch.doSwitch((EObject)target);
    }


    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.jrs.internal.Resource <em>Resource</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.jrs.internal.Resource
     * @generated
     */
    public Adapter createResourceAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.jrs.internal.ResourceHandle <em>Resource Handle</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.jrs.internal.ResourceHandle
     * @generated
     */
    public Adapter createResourceHandleAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.jrs.IResourceHandle <em>Resource Handle Facade</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.jrs.IResourceHandle
     * @generated
     */
    public Adapter createResourceHandleFacadeAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.jrs.IResource <em>Resource Facade</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.jrs.IResource
     * @generated
     */
    public Adapter createResourceFacadeAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.jrs.internal.AtomCollection <em>Atom Collection</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.jrs.internal.AtomCollection
     * @generated
     */
    public Adapter createAtomCollectionAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.jrs.internal.AtomCollectionHandle <em>Atom Collection Handle</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.jrs.internal.AtomCollectionHandle
     * @generated
     */
    public Adapter createAtomCollectionHandleAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.jrs.IAtomCollectionHandle <em>Atom Collection Handle Facade</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.jrs.IAtomCollectionHandle
     * @generated
     */
    public Adapter createAtomCollectionHandleFacadeAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.jrs.IAtomCollection <em>Atom Collection Facade</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.jrs.IAtomCollection
     * @generated
     */
    public Adapter createAtomCollectionFacadeAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.jrs.internal.AtomEntry <em>Atom Entry</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.jrs.internal.AtomEntry
     * @generated
     */
    public Adapter createAtomEntryAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.jrs.internal.AtomEntryHandle <em>Atom Entry Handle</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.jrs.internal.AtomEntryHandle
     * @generated
     */
    public Adapter createAtomEntryHandleAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.jrs.IAtomEntryHandle <em>Atom Entry Handle Facade</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.jrs.IAtomEntryHandle
     * @generated
     */
    public Adapter createAtomEntryHandleFacadeAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.jrs.IAtomEntry <em>Atom Entry Facade</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.jrs.IAtomEntry
     * @generated
     */
    public Adapter createAtomEntryFacadeAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.jrs.internal.JrsLink <em>Link</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.jrs.internal.JrsLink
     * @generated
     */
    public Adapter createJrsLinkAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.jrs.internal.XMLSchema <em>XML Schema</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.jrs.internal.XMLSchema
     * @generated
     */
    public Adapter createXMLSchemaAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.jrs.internal.XMLSchemaHandle <em>XML Schema Handle</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.jrs.internal.XMLSchemaHandle
     * @generated
     */
    public Adapter createXMLSchemaHandleAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.jrs.IXMLSchemaHandle <em>XML Schema Handle Facade</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.jrs.IXMLSchemaHandle
     * @generated
     */
    public Adapter createXMLSchemaHandleFacadeAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.jrs.IXMLSchema <em>XML Schema Facade</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.jrs.IXMLSchema
     * @generated
     */
    public Adapter createXMLSchemaFacadeAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.jrs.internal.IndexDescription <em>Index Description</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.jrs.internal.IndexDescription
     * @generated
     */
    public Adapter createIndexDescriptionAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.jrs.internal.IndexDescriptionHandle <em>Index Description Handle</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.jrs.internal.IndexDescriptionHandle
     * @generated
     */
    public Adapter createIndexDescriptionHandleAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.jrs.IIndexDescriptionHandle <em>Index Description Handle Facade</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.jrs.IIndexDescriptionHandle
     * @generated
     */
    public Adapter createIndexDescriptionHandleFacadeAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.jrs.IIndexDescription <em>Index Description Facade</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.jrs.IIndexDescription
     * @generated
     */
    public Adapter createIndexDescriptionFacadeAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.jrs.internal.StringTriple <em>String Triple</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.jrs.internal.StringTriple
     * @generated
     */
    public Adapter createStringTripleAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.jrs.internal.IntegerTriple <em>Integer Triple</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.jrs.internal.IntegerTriple
     * @generated
     */
    public Adapter createIntegerTripleAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.jrs.internal.TimestampTriple <em>Timestamp Triple</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.jrs.internal.TimestampTriple
     * @generated
     */
    public Adapter createTimestampTripleAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.jrs.internal.BooleanTriple <em>Boolean Triple</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.jrs.internal.BooleanTriple
     * @generated
     */
    public Adapter createBooleanTripleAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.jrs.internal.UrlTriple <em>Url Triple</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.jrs.internal.UrlTriple
     * @generated
     */
    public Adapter createUrlTripleAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.jrs.internal.IndexEntry <em>Index Entry</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.jrs.internal.IndexEntry
     * @generated
     */
    public Adapter createIndexEntryAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.jrs.internal.IndexEntryHandle <em>Index Entry Handle</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.jrs.internal.IndexEntryHandle
     * @generated
     */
    public Adapter createIndexEntryHandleAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.jrs.IIndexEntryHandle <em>Index Entry Handle Facade</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.jrs.IIndexEntryHandle
     * @generated
     */
    public Adapter createIndexEntryHandleFacadeAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.jrs.IIndexEntry <em>Index Entry Facade</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.jrs.IIndexEntry
     * @generated
     */
    public Adapter createIndexEntryFacadeAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.jrs.internal.Indexer <em>Indexer</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.jrs.internal.Indexer
     * @generated
     */
    public Adapter createIndexerAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.jrs.internal.IndexerHandle <em>Indexer Handle</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.jrs.internal.IndexerHandle
     * @generated
     */
    public Adapter createIndexerHandleAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.jrs.IIndexerHandle <em>Indexer Handle Facade</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.jrs.IIndexerHandle
     * @generated
     */
    public Adapter createIndexerHandleFacadeAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.jrs.IIndexer <em>Indexer Facade</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.jrs.IIndexer
     * @generated
     */
    public Adapter createIndexerFacadeAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.jrs.internal.MemberNamingPolicy <em>Member Naming Policy</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.jrs.internal.MemberNamingPolicy
     * @generated
     */
    public Adapter createMemberNamingPolicyAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.jrs.internal.XMLTextSchema <em>XML Text Schema</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.jrs.internal.XMLTextSchema
     * @generated
     */
    public Adapter createXMLTextSchemaAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.jrs.internal.XMLTextSchemaHandle <em>XML Text Schema Handle</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.jrs.internal.XMLTextSchemaHandle
     * @generated
     */
    public Adapter createXMLTextSchemaHandleAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.jrs.internal.DefaultTextDescription <em>Default Text Description</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.jrs.internal.DefaultTextDescription
     * @generated
     */
    public Adapter createDefaultTextDescriptionAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.jrs.internal.DefaultTextDescriptionHandle <em>Default Text Description Handle</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.jrs.internal.DefaultTextDescriptionHandle
     * @generated
     */
    public Adapter createDefaultTextDescriptionHandleAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.jrs.internal.FieldsTextDescription <em>Fields Text Description</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.jrs.internal.FieldsTextDescription
     * @generated
     */
    public Adapter createFieldsTextDescriptionAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.jrs.internal.FieldsTextDescriptionHandle <em>Fields Text Description Handle</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.jrs.internal.FieldsTextDescriptionHandle
     * @generated
     */
    public Adapter createFieldsTextDescriptionHandleAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.jrs.internal.FieldDescription <em>Field Description</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.jrs.internal.FieldDescription
     * @generated
     */
    public Adapter createFieldDescriptionAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.jrs.internal.ContentType <em>Content Type</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.jrs.internal.ContentType
     * @generated
     */
    public Adapter createContentTypeAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.jrs.internal.Ancestor <em>Ancestor</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.jrs.internal.Ancestor
     * @generated
     */
    public Adapter createAncestorAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.jrs.internal.ContentPolicy <em>Content Policy</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.jrs.internal.ContentPolicy
     * @generated
     */
    public Adapter createContentPolicyAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.jrs.internal.ValidationRule <em>Validation Rule</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.jrs.internal.ValidationRule
     * @generated
     */
    public Adapter createValidationRuleAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.IItemHandle <em>Handle Facade</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.common.IItemHandle
     * @generated
     */
    public Adapter createItemHandleFacadeAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.model.ItemHandle <em>Handle</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.common.model.ItemHandle
     * @generated
     */
    public Adapter createItemHandleAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.IItem <em>Item Facade</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.common.IItem
     * @generated
     */
    public Adapter createItemFacadeAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.model.Item <em>Item</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.common.model.Item
     * @generated
     */
    public Adapter createItemAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.IManagedItemHandle <em>Handle Facade</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.common.IManagedItemHandle
     * @generated
     */
    public Adapter createManagedItemHandleFacadeAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.model.ManagedItemHandle <em>Handle</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.common.model.ManagedItemHandle
     * @generated
     */
    public Adapter createManagedItemHandleAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.IManagedItem <em>Item Facade</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.common.IManagedItem
     * @generated
     */
    public Adapter createManagedItemFacadeAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.model.ManagedItem <em>Item</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.common.model.ManagedItem
     * @generated
     */
    public Adapter createManagedItemAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.IAuditableHandle <em>Handle Facade</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.common.IAuditableHandle
     * @generated
     */
    public Adapter createAuditableHandleFacadeAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.model.AuditableHandle <em>Handle</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.common.model.AuditableHandle
     * @generated
     */
    public Adapter createAuditableHandleAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.IAuditable <em>Item Facade</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.common.IAuditable
     * @generated
     */
    public Adapter createAuditableFacadeAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.model.Auditable <em>Item</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.common.model.Auditable
     * @generated
     */
    public Adapter createAuditableAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.IHelper <em>Helper Facade</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.common.IHelper
     * @generated
     */
    public Adapter createHelperFacadeAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.model.Helper <em>Helper</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.common.model.Helper
     * @generated
     */
    public Adapter createHelperAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.ISimpleItemHandle <em>Handle Facade</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.common.ISimpleItemHandle
     * @generated
     */
    public Adapter createSimpleItemHandleFacadeAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.model.SimpleItemHandle <em>Handle</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.common.model.SimpleItemHandle
     * @generated
     */
    public Adapter createSimpleItemHandleAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.ISimpleItem <em>Item Facade</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.common.ISimpleItem
     * @generated
     */
    public Adapter createSimpleItemFacadeAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.model.SimpleItem <em>Item</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.common.model.SimpleItem
     * @generated
     */
    public Adapter createSimpleItemAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for the default case.
     * <!-- begin-user-doc -->
     * This default implementation returns null.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @generated
     */
    public Adapter createEObjectAdapter() {
        return null;
    }

}
