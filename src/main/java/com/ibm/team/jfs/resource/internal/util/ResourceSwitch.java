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

import java.util.List;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;

/**
 * <!-- begin-user-doc --> The <b>Switch</b> for the model's inheritance hierarchy. It supports the call
 * {@link #doSwitch(EObject) doSwitch(object)} to invoke the <code>caseXXX</code> method for each class of the model,
 * starting with the actual class of the object and proceeding up the inheritance hierarchy until a non-null result is
 * returned, which is the result of the switch. <!-- end-user-doc -->
 * 
 * @see com.ibm.team.jfs.resource.internal.ResourcePackage
 */
public class ResourceSwitch {
    /**
     * The cached model package. <!-- begin-user-doc --> <!-- end-user-doc -->
     */
    protected static ResourcePackage modelPackage;

    /**
     * Creates an instance of the switch. <!-- begin-user-doc --> <!-- end-user-doc -->
     */
    public ResourceSwitch() {
        // The field is static and is set on the first construction. Every instance assigns the
        // same ResourcePackage.eINSTANCE, so a repeated assignment by concurrent constructors
        // stores the same value again. doSwitch(EClass, EObject) compares each class's container
        // against this field, so it must be set before any switching happens.
        if (modelPackage == null) {
            modelPackage = ResourcePackage.eINSTANCE;
        }
    }

    /**
     * Calls <code>caseXXX</code> for each class of the model until one returns a non null result; it yields that
     * result. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @return the first non-null result returned by a <code>caseXXX</code> call.
     */
    public Object doSwitch(EObject theEObject) {
        // theEObject must not be null, because eClass() is called on it immediately. The result
        // can be null: with the defaults in this class every call returns null, and only
        // overridden case methods or defaultCase can produce anything else.
        return doSwitch(theEObject.eClass(), theEObject);
    }

    /**
     * Calls <code>caseXXX</code> for each class of the model until one returns a non null result; it yields that
     * result. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @return the first non-null result returned by a <code>caseXXX</code> call.
     */
    protected Object doSwitch(EClass theEClass, EObject theEObject) {
        // The test is by identity. Only classes owned by this exact package instance are
        // dispatched by classifier ID. A class from any other package falls to the else branch and
        // is handled through its supertype, and that includes a subclass of one of these model
        // classes defined elsewhere.
        if (theEClass.eContainer() == modelPackage) {
            return doSwitch(theEClass.getClassifierID(), theEObject);
        } else {
            // Only the first listed supertype is followed, so further supertypes of a foreign
            // class are never offered to any case method on this path. Each recursive step moves
            // one level up the hierarchy. The walk therefore ends either at a class of this
            // package or at a class with no supertypes.
            List eSuperTypes = theEClass.getESuperTypes();
            // If no supertypes are left, nothing in this package matched and defaultCase decides
            // the result. The cast is needed because getESuperTypes is used here through the raw
            // List type.
            return eSuperTypes.isEmpty() ? defaultCase(theEObject) : doSwitch((EClass) eSuperTypes.get(0), theEObject);
        }
    }

    /**
     * Calls <code>caseXXX</code> for each class of the model until one returns a non null result; it yields that
     * result. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @return the first non-null result returned by a <code>caseXXX</code> call.
     */
    protected Object doSwitch(int classifierID, EObject theEObject) {
        // The numeric labels must match the classifier IDs that ResourcePackage assigns. If the
        // model's classifier order changes and this switch does not, an object lands in the wrong
        // block and the cast at the top of that block throws ClassCastException. Gaps in the
        // numbering, such as 2, 3, 6, 7, 10 and 11, have no block and go straight to defaultCase.
        switch (classifierID) {
        case 0:
            { 
                Resource resource = (Resource) theEObject;
                // Cases are tried from the class itself toward the most general types and end with
                // the item-handle facade. The first non-null answer wins. An override of
                // caseResource therefore shadows every more general case for Resource objects, and
                // if every case returns null the result is left to defaultCase. Moving a call
                // changes which override answers first whenever several of them return non-null.
                Object result = caseResource(resource);
                if (result == null)
                result = caseAuditable(resource);
                if (result == null)
                result = caseResourceHandle(resource);
                if (result == null)
                result = caseResourceFacade(resource);
                if (result == null)
                result = caseManagedItem(resource);
                if (result == null)
                result = caseAuditableHandle(resource);
                if (result == null)
                result = caseAuditableFacade(resource);
                if (result == null)
                result = caseResourceHandleFacade(resource);
                if (result == null)
                result = caseItem(resource);
                if (result == null)
                result = caseManagedItemHandle(resource);
                if (result == null)
                result = caseManagedItemFacade(resource);
                if (result == null)
                result = caseAuditableHandleFacade(resource);
                if (result == null)
                result = caseItemHandle(resource);
                if (result == null)
                result = caseItemFacade(resource);
                if (result == null)
                result = caseManagedItemHandleFacade(resource);
                if (result == null)
                result = caseItemHandleFacade(resource);
                if (result == null)
                result = defaultCase(theEObject);
                return result;
            }
        case 1:
            { 
                ResourceHandle resourceHandle = (ResourceHandle) theEObject;
                // A handle is offered only handle and handle-facade cases. caseAuditable,
                // caseManagedItem and caseItem are never called for it, so logic placed there does
                // not see ResourceHandle objects.
                Object result = caseResourceHandle(resourceHandle);
                if (result == null)
                result = caseAuditableHandle(resourceHandle);
                if (result == null)
                result = caseResourceHandleFacade(resourceHandle);
                if (result == null)
                result = caseManagedItemHandle(resourceHandle);
                if (result == null)
                result = caseAuditableHandleFacade(resourceHandle);
                if (result == null)
                result = caseItemHandle(resourceHandle);
                if (result == null)
                result = caseManagedItemHandleFacade(resourceHandle);
                if (result == null)
                result = caseItemHandleFacade(resourceHandle);
                if (result == null)
                result = defaultCase(theEObject);
                return result;
            }
        case 4:
            { 
                XMLSchema xmlSchema = (XMLSchema) theEObject;
                // XMLSchema is offered its own four cases: concrete, handle, facade and handle
                // facade. After those come the simple, managed and item cases. caseSimpleItem is
                // tried second, so a non-null answer there hides every later case for this type.
                Object result = caseXMLSchema(xmlSchema);
                if (result == null)
                result = caseSimpleItem(xmlSchema);
                if (result == null)
                result = caseXMLSchemaHandle(xmlSchema);
                if (result == null)
                result = caseXMLSchemaFacade(xmlSchema);
                if (result == null)
                result = caseManagedItem(xmlSchema);
                if (result == null)
                result = caseSimpleItemHandle(xmlSchema);
                if (result == null)
                result = caseSimpleItemFacade(xmlSchema);
                if (result == null)
                result = caseXMLSchemaHandleFacade(xmlSchema);
                if (result == null)
                result = caseItem(xmlSchema);
                if (result == null)
                result = caseManagedItemHandle(xmlSchema);
                if (result == null)
                result = caseManagedItemFacade(xmlSchema);
                if (result == null)
                result = caseSimpleItemHandleFacade(xmlSchema);
                if (result == null)
                result = caseItemHandle(xmlSchema);
                if (result == null)
                result = caseItemFacade(xmlSchema);
                if (result == null)
                result = caseManagedItemHandleFacade(xmlSchema);
                if (result == null)
                result = caseItemHandleFacade(xmlSchema);
                if (result == null)
                result = defaultCase(theEObject);
                return result;
            }
        case 5:
            { 
                XMLSchemaHandle xmlSchemaHandle = (XMLSchemaHandle) theEObject;
                // A handle chain never reaches caseSimpleItem, caseManagedItem or caseItem; it
                // goes only through handle types and their facades.
                Object result = caseXMLSchemaHandle(xmlSchemaHandle);
                if (result == null)
                result = caseSimpleItemHandle(xmlSchemaHandle);
                if (result == null)
                result = caseXMLSchemaHandleFacade(xmlSchemaHandle);
                if (result == null)
                result = caseManagedItemHandle(xmlSchemaHandle);
                if (result == null)
                result = caseSimpleItemHandleFacade(xmlSchemaHandle);
                if (result == null)
                result = caseItemHandle(xmlSchemaHandle);
                if (result == null)
                result = caseManagedItemHandleFacade(xmlSchemaHandle);
                if (result == null)
                result = caseItemHandleFacade(xmlSchemaHandle);
                if (result == null)
                result = defaultCase(theEObject);
                return result;
            }
        case 8:
            { 
                IndexDescription indexDescription = (IndexDescription) theEObject;
                // This chain has the same shape as XMLSchema: concrete, simple item, own handle,
                // own facade, then the managed and item levels. A non-null caseSimpleItem answer
                // stops it before the index-description facades are tried.
                Object result = caseIndexDescription(indexDescription);
                if (result == null)
                result = caseSimpleItem(indexDescription);
                if (result == null)
                result = caseIndexDescriptionHandle(indexDescription);
                if (result == null)
                result = caseIndexDescriptionFacade(indexDescription);
                if (result == null)
                result = caseManagedItem(indexDescription);
                if (result == null)
                result = caseSimpleItemHandle(indexDescription);
                if (result == null)
                result = caseSimpleItemFacade(indexDescription);
                if (result == null)
                result = caseIndexDescriptionHandleFacade(indexDescription);
                if (result == null)
                result = caseItem(indexDescription);
                if (result == null)
                result = caseManagedItemHandle(indexDescription);
                if (result == null)
                result = caseManagedItemFacade(indexDescription);
                if (result == null)
                result = caseSimpleItemHandleFacade(indexDescription);
                if (result == null)
                result = caseItemHandle(indexDescription);
                if (result == null)
                result = caseItemFacade(indexDescription);
                if (result == null)
                result = caseManagedItemHandleFacade(indexDescription);
                if (result == null)
                result = caseItemHandleFacade(indexDescription);
                if (result == null)
                result = defaultCase(theEObject);
                return result;
            }
        case 9:
            { 
                IndexDescriptionHandle indexDescriptionHandle = (IndexDescriptionHandle) theEObject;
                // This handle chain follows the same order as the other simple-item handles: its
                // own handle case, then caseSimpleItemHandle, then its own handle facade.
                Object result = caseIndexDescriptionHandle(indexDescriptionHandle);
                if (result == null)
                result = caseSimpleItemHandle(indexDescriptionHandle);
                if (result == null)
                result = caseIndexDescriptionHandleFacade(indexDescriptionHandle);
                if (result == null)
                result = caseManagedItemHandle(indexDescriptionHandle);
                if (result == null)
                result = caseSimpleItemHandleFacade(indexDescriptionHandle);
                if (result == null)
                result = caseItemHandle(indexDescriptionHandle);
                if (result == null)
                result = caseManagedItemHandleFacade(indexDescriptionHandle);
                if (result == null)
                result = caseItemHandleFacade(indexDescriptionHandle);
                if (result == null)
                result = defaultCase(theEObject);
                return result;
            }
        case 12:
            { 
                StringTriple stringTriple = (StringTriple) theEObject;
                // The helper-based types, meaning the triples, MemberNamingPolicy,
                // FieldDescription, ContentType and Ancestor, have a three-step chain: own case,
                // caseHelper, caseHelperFacade. They never reach any item or handle case, so an
                // override of caseItem or caseItemHandleFacade does not see them.
                Object result = caseStringTriple(stringTriple);
                if (result == null)
                result = caseHelper(stringTriple);
                if (result == null)
                result = caseHelperFacade(stringTriple);
                if (result == null)
                result = defaultCase(theEObject);
                return result;
            }
        case 13:
            { 
                IntegerTriple integerTriple = (IntegerTriple) theEObject;
                // This is the same helper chain as StringTriple. Only caseIntegerTriple is
                // specific to this type.
                Object result = caseIntegerTriple(integerTriple);
                if (result == null)
                result = caseHelper(integerTriple);
                if (result == null)
                result = caseHelperFacade(integerTriple);
                if (result == null)
                result = defaultCase(theEObject);
                return result;
            }
        case 14:
            { 
                TimestampTriple timestampTriple = (TimestampTriple) theEObject;
                // This is the same helper chain. Only caseTimestampTriple is specific to this
                // type.
                Object result = caseTimestampTriple(timestampTriple);
                if (result == null)
                result = caseHelper(timestampTriple);
                if (result == null)
                result = caseHelperFacade(timestampTriple);
                if (result == null)
                result = defaultCase(theEObject);
                return result;
            }
        case 15:
            { 
                BooleanTriple booleanTriple = (BooleanTriple) theEObject;
                // This is the same helper chain. Only caseBooleanTriple is specific to this type.
                Object result = caseBooleanTriple(booleanTriple);
                if (result == null)
                result = caseHelper(booleanTriple);
                if (result == null)
                result = caseHelperFacade(booleanTriple);
                if (result == null)
                result = defaultCase(theEObject);
                return result;
            }
        case 16:
            { 
                UrlTriple urlTriple = (UrlTriple) theEObject;
                // This is the same helper chain. Only caseUrlTriple is specific to this type.
                Object result = caseUrlTriple(urlTriple);
                if (result == null)
                result = caseHelper(urlTriple);
                if (result == null)
                result = caseHelperFacade(urlTriple);
                if (result == null)
                result = defaultCase(theEObject);
                return result;
            }
        case 17:
            { 
                IndexEntry indexEntry = (IndexEntry) theEObject;
                // IndexEntry gets the full simple-item chain, including both its own facade cases.
                Object result = caseIndexEntry(indexEntry);
                if (result == null)
                result = caseSimpleItem(indexEntry);
                if (result == null)
                result = caseIndexEntryHandle(indexEntry);
                if (result == null)
                result = caseIndexEntryFacade(indexEntry);
                if (result == null)
                result = caseManagedItem(indexEntry);
                if (result == null)
                result = caseSimpleItemHandle(indexEntry);
                if (result == null)
                result = caseSimpleItemFacade(indexEntry);
                if (result == null)
                result = caseIndexEntryHandleFacade(indexEntry);
                if (result == null)
                result = caseItem(indexEntry);
                if (result == null)
                result = caseManagedItemHandle(indexEntry);
                if (result == null)
                result = caseManagedItemFacade(indexEntry);
                if (result == null)
                result = caseSimpleItemHandleFacade(indexEntry);
                if (result == null)
                result = caseItemHandle(indexEntry);
                if (result == null)
                result = caseItemFacade(indexEntry);
                if (result == null)
                result = caseManagedItemHandleFacade(indexEntry);
                if (result == null)
                result = caseItemHandleFacade(indexEntry);
                if (result == null)
                result = defaultCase(theEObject);
                return result;
            }
        case 18:
            { 
                IndexEntryHandle indexEntryHandle = (IndexEntryHandle) theEObject;
                // The handle chain tries caseIndexEntryHandle, then caseSimpleItemHandle, then
                // caseIndexEntryHandleFacade, in that order.
                Object result = caseIndexEntryHandle(indexEntryHandle);
                if (result == null)
                result = caseSimpleItemHandle(indexEntryHandle);
                if (result == null)
                result = caseIndexEntryHandleFacade(indexEntryHandle);
                if (result == null)
                result = caseManagedItemHandle(indexEntryHandle);
                if (result == null)
                result = caseSimpleItemHandleFacade(indexEntryHandle);
                if (result == null)
                result = caseItemHandle(indexEntryHandle);
                if (result == null)
                result = caseManagedItemHandleFacade(indexEntryHandle);
                if (result == null)
                result = caseItemHandleFacade(indexEntryHandle);
                if (result == null)
                result = defaultCase(theEObject);
                return result;
            }
        case 21:
            { 
                Indexer indexer = (Indexer) theEObject;
                // Indexer gets the full simple-item chain, including both its own facade cases.
                Object result = caseIndexer(indexer);
                if (result == null)
                result = caseSimpleItem(indexer);
                if (result == null)
                result = caseIndexerHandle(indexer);
                if (result == null)
                result = caseIndexerFacade(indexer);
                if (result == null)
                result = caseManagedItem(indexer);
                if (result == null)
                result = caseSimpleItemHandle(indexer);
                if (result == null)
                result = caseSimpleItemFacade(indexer);
                if (result == null)
                result = caseIndexerHandleFacade(indexer);
                if (result == null)
                result = caseItem(indexer);
                if (result == null)
                result = caseManagedItemHandle(indexer);
                if (result == null)
                result = caseManagedItemFacade(indexer);
                if (result == null)
                result = caseSimpleItemHandleFacade(indexer);
                if (result == null)
                result = caseItemHandle(indexer);
                if (result == null)
                result = caseItemFacade(indexer);
                if (result == null)
                result = caseManagedItemHandleFacade(indexer);
                if (result == null)
                result = caseItemHandleFacade(indexer);
                if (result == null)
                result = defaultCase(theEObject);
                return result;
            }
        case 22:
            { 
                IndexerHandle indexerHandle = (IndexerHandle) theEObject;
                // The handle chain tries caseIndexerHandle, then caseSimpleItemHandle, then
                // caseIndexerHandleFacade, in that order.
                Object result = caseIndexerHandle(indexerHandle);
                if (result == null)
                result = caseSimpleItemHandle(indexerHandle);
                if (result == null)
                result = caseIndexerHandleFacade(indexerHandle);
                if (result == null)
                result = caseManagedItemHandle(indexerHandle);
                if (result == null)
                result = caseSimpleItemHandleFacade(indexerHandle);
                if (result == null)
                result = caseItemHandle(indexerHandle);
                if (result == null)
                result = caseManagedItemHandleFacade(indexerHandle);
                if (result == null)
                result = caseItemHandleFacade(indexerHandle);
                if (result == null)
                result = defaultCase(theEObject);
                return result;
            }
        case 25:
            { 
                MemberNamingPolicy memberNamingPolicy = (MemberNamingPolicy) theEObject;
                // This is the same helper chain as the triples. Only caseMemberNamingPolicy is
                // specific to this type.
                Object result = caseMemberNamingPolicy(memberNamingPolicy);
                if (result == null)
                result = caseHelper(memberNamingPolicy);
                if (result == null)
                result = caseHelperFacade(memberNamingPolicy);
                if (result == null)
                result = defaultCase(theEObject);
                return result;
            }
        case 26:
            { 
                XMLTextSchema xmlTextSchema = (XMLTextSchema) theEObject;
                // Unlike XMLSchema, this chain offers no facade case for its own type. After
                // caseXMLTextSchema and caseXMLTextSchemaHandle, only the shared simple, managed
                // and item cases remain. This chain never calls caseXMLSchema.
                Object result = caseXMLTextSchema(xmlTextSchema);
                if (result == null)
                result = caseSimpleItem(xmlTextSchema);
                if (result == null)
                result = caseXMLTextSchemaHandle(xmlTextSchema);
                if (result == null)
                result = caseManagedItem(xmlTextSchema);
                if (result == null)
                result = caseSimpleItemHandle(xmlTextSchema);
                if (result == null)
                result = caseSimpleItemFacade(xmlTextSchema);
                if (result == null)
                result = caseItem(xmlTextSchema);
                if (result == null)
                result = caseManagedItemHandle(xmlTextSchema);
                if (result == null)
                result = caseManagedItemFacade(xmlTextSchema);
                if (result == null)
                result = caseSimpleItemHandleFacade(xmlTextSchema);
                if (result == null)
                result = caseItemHandle(xmlTextSchema);
                if (result == null)
                result = caseItemFacade(xmlTextSchema);
                if (result == null)
                result = caseManagedItemHandleFacade(xmlTextSchema);
                if (result == null)
                result = caseItemHandleFacade(xmlTextSchema);
                if (result == null)
                result = defaultCase(theEObject);
                return result;
            }
        case 27:
            { 
                XMLTextSchemaHandle xmlTextSchemaHandle = (XMLTextSchemaHandle) theEObject;
                // No handle-facade case of its own is tried here. Once caseXMLTextSchemaHandle
                // returns null, only the shared handle cases remain.
                Object result = caseXMLTextSchemaHandle(xmlTextSchemaHandle);
                if (result == null)
                result = caseSimpleItemHandle(xmlTextSchemaHandle);
                if (result == null)
                result = caseManagedItemHandle(xmlTextSchemaHandle);
                if (result == null)
                result = caseSimpleItemHandleFacade(xmlTextSchemaHandle);
                if (result == null)
                result = caseItemHandle(xmlTextSchemaHandle);
                if (result == null)
                result = caseManagedItemHandleFacade(xmlTextSchemaHandle);
                if (result == null)
                result = caseItemHandleFacade(xmlTextSchemaHandle);
                if (result == null)
                result = defaultCase(theEObject);
                return result;
            }
        case 28:
            { 
                DefaultTextDescription defaultTextDescription = (DefaultTextDescription) theEObject;
                // As with XMLTextSchema, there is no type-specific facade step. Only the concrete
                // and handle cases distinguish this type from the shared simple-item chain.
                Object result = caseDefaultTextDescription(defaultTextDescription);
                if (result == null)
                result = caseSimpleItem(defaultTextDescription);
                if (result == null)
                result = caseDefaultTextDescriptionHandle(defaultTextDescription);
                if (result == null)
                result = caseManagedItem(defaultTextDescription);
                if (result == null)
                result = caseSimpleItemHandle(defaultTextDescription);
                if (result == null)
                result = caseSimpleItemFacade(defaultTextDescription);
                if (result == null)
                result = caseItem(defaultTextDescription);
                if (result == null)
                result = caseManagedItemHandle(defaultTextDescription);
                if (result == null)
                result = caseManagedItemFacade(defaultTextDescription);
                if (result == null)
                result = caseSimpleItemHandleFacade(defaultTextDescription);
                if (result == null)
                result = caseItemHandle(defaultTextDescription);
                if (result == null)
                result = caseItemFacade(defaultTextDescription);
                if (result == null)
                result = caseManagedItemHandleFacade(defaultTextDescription);
                if (result == null)
                result = caseItemHandleFacade(defaultTextDescription);
                if (result == null)
                result = defaultCase(theEObject);
                return result;
            }
        case 29:
            { 
                DefaultTextDescriptionHandle defaultTextDescriptionHandle = (DefaultTextDescriptionHandle) theEObject;
                // There is no type-specific handle-facade step. caseSimpleItemHandle is tried
                // directly after the type's own handle case.
                Object result = caseDefaultTextDescriptionHandle(defaultTextDescriptionHandle);
                if (result == null)
                result = caseSimpleItemHandle(defaultTextDescriptionHandle);
                if (result == null)
                result = caseManagedItemHandle(defaultTextDescriptionHandle);
                if (result == null)
                result = caseSimpleItemHandleFacade(defaultTextDescriptionHandle);
                if (result == null)
                result = caseItemHandle(defaultTextDescriptionHandle);
                if (result == null)
                result = caseManagedItemHandleFacade(defaultTextDescriptionHandle);
                if (result == null)
                result = caseItemHandleFacade(defaultTextDescriptionHandle);
                if (result == null)
                result = defaultCase(theEObject);
                return result;
            }
        case 30:
            { 
                FieldsTextDescription fieldsTextDescription = (FieldsTextDescription) theEObject;
                // As with DefaultTextDescription, only the concrete and handle cases are specific
                // to this type. Everything after them is shared.
                Object result = caseFieldsTextDescription(fieldsTextDescription);
                if (result == null)
                result = caseSimpleItem(fieldsTextDescription);
                if (result == null)
                result = caseFieldsTextDescriptionHandle(fieldsTextDescription);
                if (result == null)
                result = caseManagedItem(fieldsTextDescription);
                if (result == null)
                result = caseSimpleItemHandle(fieldsTextDescription);
                if (result == null)
                result = caseSimpleItemFacade(fieldsTextDescription);
                if (result == null)
                result = caseItem(fieldsTextDescription);
                if (result == null)
                result = caseManagedItemHandle(fieldsTextDescription);
                if (result == null)
                result = caseManagedItemFacade(fieldsTextDescription);
                if (result == null)
                result = caseSimpleItemHandleFacade(fieldsTextDescription);
                if (result == null)
                result = caseItemHandle(fieldsTextDescription);
                if (result == null)
                result = caseItemFacade(fieldsTextDescription);
                if (result == null)
                result = caseManagedItemHandleFacade(fieldsTextDescription);
                if (result == null)
                result = caseItemHandleFacade(fieldsTextDescription);
                if (result == null)
                result = defaultCase(theEObject);
                return result;
            }
        case 31:
            { 
                FieldsTextDescriptionHandle fieldsTextDescriptionHandle = (FieldsTextDescriptionHandle) theEObject;
                // There is no type-specific handle-facade step. The chain moves straight to the
                // shared simple, managed and item handle cases.
                Object result = caseFieldsTextDescriptionHandle(fieldsTextDescriptionHandle);
                if (result == null)
                result = caseSimpleItemHandle(fieldsTextDescriptionHandle);
                if (result == null)
                result = caseManagedItemHandle(fieldsTextDescriptionHandle);
                if (result == null)
                result = caseSimpleItemHandleFacade(fieldsTextDescriptionHandle);
                if (result == null)
                result = caseItemHandle(fieldsTextDescriptionHandle);
                if (result == null)
                result = caseManagedItemHandleFacade(fieldsTextDescriptionHandle);
                if (result == null)
                result = caseItemHandleFacade(fieldsTextDescriptionHandle);
                if (result == null)
                result = defaultCase(theEObject);
                return result;
            }
        case 32:
            { 
                FieldDescription fieldDescription = (FieldDescription) theEObject;
                // This is the same helper chain as the triples. Only caseFieldDescription is
                // specific to this type.
                Object result = caseFieldDescription(fieldDescription);
                if (result == null)
                result = caseHelper(fieldDescription);
                if (result == null)
                result = caseHelperFacade(fieldDescription);
                if (result == null)
                result = defaultCase(theEObject);
                return result;
            }
        case 33:
            { 
                ContentType contentType = (ContentType) theEObject;
                // This is the same helper chain. Only caseContentType is specific to this type.
                Object result = caseContentType(contentType);
                if (result == null)
                result = caseHelper(contentType);
                if (result == null)
                result = caseHelperFacade(contentType);
                if (result == null)
                result = defaultCase(theEObject);
                return result;
            }
        case 34:
            { 
                Ancestor ancestor = (Ancestor) theEObject;
                // This is the same helper chain. Only caseAncestor is specific to this type.
                Object result = caseAncestor(ancestor);
                if (result == null)
                result = caseHelper(ancestor);
                if (result == null)
                result = caseHelperFacade(ancestor);
                if (result == null)
                result = defaultCase(theEObject);
                return result;
            }
        case 35:
            { 
                ApplicationStorageArea applicationStorageArea = (ApplicationStorageArea) theEObject;
                // This is the longest chain: the type's own cases, then the whole Resource chain,
                // then the auditable, managed and item levels.
                Object result = caseApplicationStorageArea(applicationStorageArea);
                if (result == null)
                result = caseResource(applicationStorageArea);
                if (result == null)
                result = caseApplicationStorageAreaHandle(applicationStorageArea);
                if (result == null)
                result = caseApplicationStorageAreaFacade(applicationStorageArea);
                if (result == null)
                result = caseAuditable(applicationStorageArea);
                if (result == null)
                result = caseResourceHandle(applicationStorageArea);
                if (result == null)
                result = caseResourceFacade(applicationStorageArea);
                if (result == null)
                result = caseApplicationStorageAreaHandleFacade(applicationStorageArea);
                if (result == null)
                result = caseManagedItem(applicationStorageArea);
                if (result == null)
                result = caseAuditableHandle(applicationStorageArea);
                if (result == null)
                result = caseAuditableFacade(applicationStorageArea);
                if (result == null)
                result = caseResourceHandleFacade(applicationStorageArea);
                if (result == null)
                result = caseItem(applicationStorageArea);
                if (result == null)
                result = caseManagedItemHandle(applicationStorageArea);
                if (result == null)
                result = caseManagedItemFacade(applicationStorageArea);
                if (result == null)
                result = caseAuditableHandleFacade(applicationStorageArea);
                if (result == null)
                result = caseItemHandle(applicationStorageArea);
                if (result == null)
                result = caseItemFacade(applicationStorageArea);
                if (result == null)
                result = caseManagedItemHandleFacade(applicationStorageArea);
                if (result == null)
                result = caseItemHandleFacade(applicationStorageArea);
                if (result == null)
                result = defaultCase(theEObject);
                return result;
            }
        case 36:
            { 
                ApplicationStorageAreaHandle applicationStorageAreaHandle = (ApplicationStorageAreaHandle) theEObject;
                // Handle chain for ApplicationStorageArea.
                Object result = caseApplicationStorageAreaHandle(applicationStorageAreaHandle);
                // caseResourceHandle is tried second here. A non-null answer from it claims this
                // handle before its own facade case is tried.
                if (result == null)
                result = caseResourceHandle(applicationStorageAreaHandle);
                if (result == null)
                result = caseApplicationStorageAreaHandleFacade(applicationStorageAreaHandle);
                if (result == null)
                result = caseAuditableHandle(applicationStorageAreaHandle);
                if (result == null)
                result = caseResourceHandleFacade(applicationStorageAreaHandle);
                if (result == null)
                result = caseManagedItemHandle(applicationStorageAreaHandle);
                if (result == null)
                result = caseAuditableHandleFacade(applicationStorageAreaHandle);
                if (result == null)
                result = caseItemHandle(applicationStorageAreaHandle);
                if (result == null)
                result = caseManagedItemHandleFacade(applicationStorageAreaHandle);
                if (result == null)
                result = caseItemHandleFacade(applicationStorageAreaHandle);
                if (result == null)
                result = defaultCase(theEObject);
                return result;
            }
        case 39:
            { 
                Configuration configuration = (Configuration) theEObject;
                // There is no type-specific facade step. Only the concrete and handle cases
                // separate Configuration from the shared simple-item chain.
                Object result = caseConfiguration(configuration);
                if (result == null)
                result = caseSimpleItem(configuration);
                if (result == null)
                result = caseConfigurationHandle(configuration);
                if (result == null)
                result = caseManagedItem(configuration);
                if (result == null)
                result = caseSimpleItemHandle(configuration);
                if (result == null)
                result = caseSimpleItemFacade(configuration);
                if (result == null)
                result = caseItem(configuration);
                if (result == null)
                result = caseManagedItemHandle(configuration);
                if (result == null)
                result = caseManagedItemFacade(configuration);
                if (result == null)
                result = caseSimpleItemHandleFacade(configuration);
                if (result == null)
                result = caseItemHandle(configuration);
                if (result == null)
                result = caseItemFacade(configuration);
                if (result == null)
                result = caseManagedItemHandleFacade(configuration);
                if (result == null)
                result = caseItemHandleFacade(configuration);
                if (result == null)
                result = defaultCase(theEObject);
                return result;
            }
        case 40:
            { 
                ConfigurationHandle configurationHandle = (ConfigurationHandle) theEObject;
                // There is no type-specific handle-facade step. The shared handle cases follow
                // directly.
                Object result = caseConfigurationHandle(configurationHandle);
                if (result == null)
                result = caseSimpleItemHandle(configurationHandle);
                if (result == null)
                result = caseManagedItemHandle(configurationHandle);
                if (result == null)
                result = caseSimpleItemHandleFacade(configurationHandle);
                if (result == null)
                result = caseItemHandle(configurationHandle);
                if (result == null)
                result = caseManagedItemHandleFacade(configurationHandle);
                if (result == null)
                result = caseItemHandleFacade(configurationHandle);
                if (result == null)
                result = defaultCase(theEObject);
                return result;
            }
        case 41:
            { 
                Version version = (Version) theEObject;
                // There is no type-specific facade step. Only the concrete and handle cases
                // separate Version from the shared simple-item chain.
                Object result = caseVersion(version);
                if (result == null)
                result = caseSimpleItem(version);
                if (result == null)
                result = caseVersionHandle(version);
                if (result == null)
                result = caseManagedItem(version);
                if (result == null)
                result = caseSimpleItemHandle(version);
                if (result == null)
                result = caseSimpleItemFacade(version);
                if (result == null)
                result = caseItem(version);
                if (result == null)
                result = caseManagedItemHandle(version);
                if (result == null)
                result = caseManagedItemFacade(version);
                if (result == null)
                result = caseSimpleItemHandleFacade(version);
                if (result == null)
                result = caseItemHandle(version);
                if (result == null)
                result = caseItemFacade(version);
                if (result == null)
                result = caseManagedItemHandleFacade(version);
                if (result == null)
                result = caseItemHandleFacade(version);
                if (result == null)
                result = defaultCase(theEObject);
                return result;
            }
        case 42:
            { 
                VersionHandle versionHandle = (VersionHandle) theEObject;
                // There is no type-specific handle-facade step. The shared handle cases follow
                // directly.
                Object result = caseVersionHandle(versionHandle);
                if (result == null)
                result = caseSimpleItemHandle(versionHandle);
                if (result == null)
                result = caseManagedItemHandle(versionHandle);
                if (result == null)
                result = caseSimpleItemHandleFacade(versionHandle);
                if (result == null)
                result = caseItemHandle(versionHandle);
                if (result == null)
                result = caseManagedItemHandleFacade(versionHandle);
                if (result == null)
                result = caseItemHandleFacade(versionHandle);
                if (result == null)
                result = defaultCase(theEObject);
                return result;
            }
        // An ID with no block here returns defaultCase at once, without offering the object to any
        // case method. This includes an ID larger than 42.
        default:
            return defaultCase(theEObject);
        }
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Resource</em>'. <!-- begin-user-doc -->
     * This implementation returns null; returning a non-null result will terminate the switch. <!-- end-user-doc -->
     * 
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Resource</em>'.
     */
    public Object caseResource(Resource object) {
        // This is called for Resource objects. It is also called second in line for
        // ApplicationStorageArea objects, so a non-null result here answers for both.
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Resource Handle</em>'. <!-- begin-user-doc
     * --> This implementation returns null; returning a non-null result will terminate the switch. <!-- end-user-doc -->
     * 
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Resource Handle</em>'.
     */
    public Object caseResourceHandle(ResourceHandle object) {
        // This is called for Resource, ResourceHandle, ApplicationStorageArea and
        // ApplicationStorageAreaHandle objects. For the two handle types it is among the first
        // cases tried.
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>IResource Handle Facade</em>'. <!--
     * begin-user-doc --> This implementation returns null; returning a non-null result will terminate the switch. <!--
     * end-user-doc -->
     * 
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>IResource Handle Facade</em>'.
     */
    public Object caseResourceHandleFacade(IResourceHandle object) {
        // This is reached by the same four types as caseResourceHandle, and in every chain it
        // comes after both caseResourceHandle and caseAuditableHandle.
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>IResource Facade</em>'. <!-- begin-user-doc
     * --> This implementation returns null; returning a non-null result will terminate the switch. <!-- end-user-doc -->
     * 
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>IResource Facade</em>'.
     */
    public Object caseResourceFacade(IResource object) {
        // This is reached only by Resource and ApplicationStorageArea objects. Handles never call
        // it.
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>XML Schema</em>'. <!-- begin-user-doc -->
     * This implementation returns null; returning a non-null result will terminate the switch. <!-- end-user-doc -->
     * 
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>XML Schema</em>'.
     */
    public Object caseXMLSchema(XMLSchema object) {
        // This is reached only by XMLSchema objects. XMLTextSchema has its own chain and never
        // calls it.
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>XML Schema Handle</em>'. <!--
     * begin-user-doc --> This implementation returns null; returning a non-null result will terminate the switch. <!--
     * end-user-doc -->
     * 
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>XML Schema Handle</em>'.
     */
    public Object caseXMLSchemaHandle(XMLSchemaHandle object) {
        // This is reached by XMLSchema and XMLSchemaHandle objects.
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>IXML Schema Handle Facade</em>'. <!--
     * begin-user-doc --> This implementation returns null; returning a non-null result will terminate the switch. <!--
     * end-user-doc -->
     * 
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>IXML Schema Handle Facade</em>'.
     */
    public Object caseXMLSchemaHandleFacade(IXMLSchemaHandle object) {
        // This is reached by XMLSchema and XMLSchemaHandle objects. XMLTextSchemaHandle never
        // calls it.
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>IXML Schema Facade</em>'. <!--
     * begin-user-doc --> This implementation returns null; returning a non-null result will terminate the switch. <!--
     * end-user-doc -->
     * 
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>IXML Schema Facade</em>'.
     */
    public Object caseXMLSchemaFacade(IXMLSchema object) {
        // This is reached only by XMLSchema objects, fourth in their chain.
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Index Description</em>'. <!-- begin-user-doc
     * --> This implementation returns null; returning a non-null result will terminate the switch. <!-- end-user-doc -->
     * 
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Index Description</em>'.
     */
    public Object caseIndexDescription(IndexDescription object) {
        // This is reached only by IndexDescription objects, first in their chain.
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Index Description Handle</em>'. <!--
     * begin-user-doc --> This implementation returns null; returning a non-null result will terminate the switch. <!--
     * end-user-doc -->
     * 
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Index Description Handle</em>'.
     */
    public Object caseIndexDescriptionHandle(IndexDescriptionHandle object) {
        // This is reached by IndexDescription and IndexDescriptionHandle objects.
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>IIndex Description Handle Facade</em>'. <!--
     * begin-user-doc --> This implementation returns null; returning a non-null result will terminate the switch. <!--
     * end-user-doc -->
     * 
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>IIndex Description Handle Facade</em>'.
     */
    public Object caseIndexDescriptionHandleFacade(IIndexDescriptionHandle object) {
        // This is reached by IndexDescription and IndexDescriptionHandle objects, after the
        // simple-item handle case.
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>IIndex Description Facade</em>'. <!--
     * begin-user-doc --> This implementation returns null; returning a non-null result will terminate the switch. <!--
     * end-user-doc -->
     * 
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>IIndex Description Facade</em>'.
     */
    public Object caseIndexDescriptionFacade(IIndexDescription object) {
        // This is reached only by IndexDescription objects.
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>String Triple</em>'. <!-- begin-user-doc -->
     * This implementation returns null; returning a non-null result will terminate the switch. <!-- end-user-doc -->
     * 
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>String Triple</em>'.
     */
    public Object caseStringTriple(StringTriple object) {
        // This is reached only by StringTriple objects, before caseHelper.
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Integer Triple</em>'. <!-- begin-user-doc -->
     * This implementation returns null; returning a non-null result will terminate the switch. <!-- end-user-doc -->
     * 
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Integer Triple</em>'.
     */
    public Object caseIntegerTriple(IntegerTriple object) {
        // This is reached only by IntegerTriple objects, before caseHelper.
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Timestamp Triple</em>'. <!-- begin-user-doc
     * --> This implementation returns null; returning a non-null result will terminate the switch. <!-- end-user-doc -->
     * 
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Timestamp Triple</em>'.
     */
    public Object caseTimestampTriple(TimestampTriple object) {
        // This is reached only by TimestampTriple objects, before caseHelper.
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Boolean Triple</em>'. <!-- begin-user-doc -->
     * This implementation returns null; returning a non-null result will terminate the switch. <!-- end-user-doc -->
     * 
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Boolean Triple</em>'.
     */
    public Object caseBooleanTriple(BooleanTriple object) {
        // This is reached only by BooleanTriple objects, before caseHelper.
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Url Triple</em>'. <!-- begin-user-doc -->
     * This implementation returns null; returning a non-null result will terminate the switch. <!-- end-user-doc -->
     * 
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Url Triple</em>'.
     */
    public Object caseUrlTriple(UrlTriple object) {
        // This is reached only by UrlTriple objects, before caseHelper.
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Index Entry</em>'. <!-- begin-user-doc -->
     * This implementation returns null; returning a non-null result will terminate the switch. <!-- end-user-doc -->
     * 
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Index Entry</em>'.
     */
    public Object caseIndexEntry(IndexEntry object) {
        // This is reached only by IndexEntry objects.
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Index Entry Handle</em>'. <!--
     * begin-user-doc --> This implementation returns null; returning a non-null result will terminate the switch. <!--
     * end-user-doc -->
     * 
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Index Entry Handle</em>'.
     */
    public Object caseIndexEntryHandle(IndexEntryHandle object) {
        // This is reached by IndexEntry and IndexEntryHandle objects.
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>IIndex Entry Handle Facade</em>'. <!--
     * begin-user-doc --> This implementation returns null; returning a non-null result will terminate the switch. <!--
     * end-user-doc -->
     * 
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>IIndex Entry Handle Facade</em>'.
     */
    public Object caseIndexEntryHandleFacade(IIndexEntryHandle object) {
        // This is reached by IndexEntry and IndexEntryHandle objects.
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>IIndex Entry Facade</em>'. <!--
     * begin-user-doc --> This implementation returns null; returning a non-null result will terminate the switch. <!--
     * end-user-doc -->
     * 
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>IIndex Entry Facade</em>'.
     */
    public Object caseIndexEntryFacade(IIndexEntry object) {
        // This is reached only by IndexEntry objects.
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Indexer</em>'. <!-- begin-user-doc -->
     * This implementation returns null; returning a non-null result will terminate the switch. <!-- end-user-doc -->
     * 
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Indexer</em>'.
     */
    public Object caseIndexer(Indexer object) {
        // This is reached only by Indexer objects.
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Indexer Handle</em>'. <!-- begin-user-doc
     * --> This implementation returns null; returning a non-null result will terminate the switch. <!-- end-user-doc -->
     * 
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Indexer Handle</em>'.
     */
    public Object caseIndexerHandle(IndexerHandle object) {
        // This is reached by Indexer and IndexerHandle objects.
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>IIndexer Handle Facade</em>'. <!--
     * begin-user-doc --> This implementation returns null; returning a non-null result will terminate the switch. <!--
     * end-user-doc -->
     * 
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>IIndexer Handle Facade</em>'.
     */
    public Object caseIndexerHandleFacade(IIndexerHandle object) {
        // This is reached by Indexer and IndexerHandle objects.
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>IIndexer Facade</em>'. <!-- begin-user-doc
     * --> This implementation returns null; returning a non-null result will terminate the switch. <!-- end-user-doc -->
     * 
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>IIndexer Facade</em>'.
     */
    public Object caseIndexerFacade(IIndexer object) {
        // This is reached only by Indexer objects.
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Member Naming Policy</em>'. <!--
     * begin-user-doc --> This implementation returns null; returning a non-null result will terminate the switch. <!--
     * end-user-doc -->
     * 
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Member Naming Policy</em>'.
     */
    public Object caseMemberNamingPolicy(MemberNamingPolicy object) {
        // This is reached only by MemberNamingPolicy objects, before caseHelper.
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>XML Text Schema</em>'. <!-- begin-user-doc
     * --> This implementation returns null; returning a non-null result will terminate the switch. <!-- end-user-doc -->
     * 
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>XML Text Schema</em>'.
     */
    public Object caseXMLTextSchema(XMLTextSchema object) {
        // This is reached only by XMLTextSchema objects.
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>XML Text Schema Handle</em>'. <!--
     * begin-user-doc --> This implementation returns null; returning a non-null result will terminate the switch. <!--
     * end-user-doc -->
     * 
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>XML Text Schema Handle</em>'.
     */
    public Object caseXMLTextSchemaHandle(XMLTextSchemaHandle object) {
        // This is reached by XMLTextSchema and XMLTextSchemaHandle objects. It is the only
        // type-specific case either of them has besides caseXMLTextSchema.
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Default Text Description</em>'. <!--
     * begin-user-doc --> This implementation returns null; returning a non-null result will terminate the switch. <!--
     * end-user-doc -->
     * 
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Default Text Description</em>'.
     */
    public Object caseDefaultTextDescription(DefaultTextDescription object) {
        // This is reached only by DefaultTextDescription objects.
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Default Text Description Handle</em>'. <!--
     * begin-user-doc --> This implementation returns null; returning a non-null result will terminate the switch. <!--
     * end-user-doc -->
     * 
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Default Text Description Handle</em>'.
     */
    public Object caseDefaultTextDescriptionHandle(DefaultTextDescriptionHandle object) {
        // This is reached by DefaultTextDescription and DefaultTextDescriptionHandle objects.
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Fields Text Description</em>'. <!--
     * begin-user-doc --> This implementation returns null; returning a non-null result will terminate the switch. <!--
     * end-user-doc -->
     * 
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Fields Text Description</em>'.
     */
    public Object caseFieldsTextDescription(FieldsTextDescription object) {
        // This is reached only by FieldsTextDescription objects.
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Fields Text Description Handle</em>'. <!--
     * begin-user-doc --> This implementation returns null; returning a non-null result will terminate the switch. <!--
     * end-user-doc -->
     * 
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Fields Text Description Handle</em>'.
     */
    public Object caseFieldsTextDescriptionHandle(FieldsTextDescriptionHandle object) {
        // This is reached by FieldsTextDescription and FieldsTextDescriptionHandle objects.
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Field Description</em>'. <!-- begin-user-doc
     * --> This implementation returns null; returning a non-null result will terminate the switch. <!-- end-user-doc -->
     * 
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Field Description</em>'.
     */
    public Object caseFieldDescription(FieldDescription object) {
        // This is reached only by FieldDescription objects, before caseHelper.
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Content Type</em>'. <!-- begin-user-doc -->
     * This implementation returns null; returning a non-null result will terminate the switch. <!-- end-user-doc -->
     * 
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Content Type</em>'.
     */
    public Object caseContentType(ContentType object) {
        // This is reached only by ContentType objects, before caseHelper.
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Ancestor</em>'. <!-- begin-user-doc -->
     * This implementation returns null; returning a non-null result will terminate the switch. <!-- end-user-doc -->
     * 
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Ancestor</em>'.
     */
    public Object caseAncestor(Ancestor object) {
        // This is reached only by Ancestor objects, before caseHelper.
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Application Storage Area</em>'. <!--
     * begin-user-doc --> This implementation returns null; returning a non-null result will terminate the switch. <!--
     * end-user-doc -->
     * 
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Application Storage Area</em>'.
     */
    public Object caseApplicationStorageArea(ApplicationStorageArea object) {
        // This is reached only by ApplicationStorageArea objects, first in their chain, so it can
        // claim them before caseResource does.
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Application Storage Area Handle</em>'. <!--
     * begin-user-doc --> This implementation returns null; returning a non-null result will terminate the switch. <!--
     * end-user-doc -->
     * 
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Application Storage Area Handle</em>'.
     */
    public Object caseApplicationStorageAreaHandle(ApplicationStorageAreaHandle object) {
        // This is reached by ApplicationStorageArea and ApplicationStorageAreaHandle objects.
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>IApplication Storage Area Handle
     * Facade</em>'. <!-- begin-user-doc --> This implementation returns null; returning a non-null result will
     * terminate the switch. <!-- end-user-doc -->
     * 
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>IApplication Storage Area Handle
     *         Facade</em>'.
     */
    public Object caseApplicationStorageAreaHandleFacade(IApplicationStorageAreaHandle object) {
        // This is reached by ApplicationStorageArea and ApplicationStorageAreaHandle objects.
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>IApplication Storage Area Facade</em>'. <!--
     * begin-user-doc --> This implementation returns null; returning a non-null result will terminate the switch. <!--
     * end-user-doc -->
     * 
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>IApplication Storage Area Facade</em>'.
     */
    public Object caseApplicationStorageAreaFacade(IApplicationStorageArea object) {
        // This is reached only by ApplicationStorageArea objects.
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Configuration</em>'. <!-- begin-user-doc -->
     * This implementation returns null; returning a non-null result will terminate the switch. <!-- end-user-doc -->
     * 
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Configuration</em>'.
     */
    public Object caseConfiguration(Configuration object) {
        // This is reached only by Configuration objects.
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Configuration Handle</em>'. <!--
     * begin-user-doc --> This implementation returns null; returning a non-null result will terminate the switch. <!--
     * end-user-doc -->
     * 
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Configuration Handle</em>'.
     */
    public Object caseConfigurationHandle(ConfigurationHandle object) {
        // This is reached by Configuration and ConfigurationHandle objects.
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Version</em>'. <!-- begin-user-doc -->
     * This implementation returns null; returning a non-null result will terminate the switch. <!-- end-user-doc -->
     * 
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Version</em>'.
     */
    public Object caseVersion(Version object) {
        // This is reached only by Version objects.
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Version Handle</em>'. <!-- begin-user-doc
     * --> This implementation returns null; returning a non-null result will terminate the switch. <!-- end-user-doc -->
     * 
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Version Handle</em>'.
     */
    public Object caseVersionHandle(VersionHandle object) {
        // This is reached by Version and VersionHandle objects.
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Item Handle Facade</em>'. <!-- begin-user-doc
     * --> This implementation returns null; returning a non-null result will terminate the switch. <!-- end-user-doc -->
     * 
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Item Handle Facade</em>'.
     */
    public Object caseItemHandleFacade(IItemHandle object) {
        // This is the last case in every item and handle chain before defaultCase. The
        // helper-based types never reach it. A non-null result here answers for any item or handle
        // that no more specific case claimed.
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Item Handle</em>'. <!-- begin-user-doc -->
     * This implementation returns null; returning a non-null result will terminate the switch. <!-- end-user-doc -->
     * 
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Item Handle</em>'.
     */
    public Object caseItemHandle(ItemHandle object) {
        // This is reached by every item type and every handle type, near the end of each chain.
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Item Facade</em>'. <!-- begin-user-doc -->
     * This implementation returns null; returning a non-null result will terminate the switch. <!-- end-user-doc -->
     * 
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Item Facade</em>'.
     */
    public Object caseItemFacade(IItem object) {
        // This is reached only by non-handle item types: Resource, XMLSchema, IndexDescription,
        // IndexEntry, Indexer, XMLTextSchema, DefaultTextDescription, FieldsTextDescription,
        // ApplicationStorageArea, Configuration and Version.
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Item</em>'. <!-- begin-user-doc --> This
     * implementation returns null; returning a non-null result will terminate the switch. <!-- end-user-doc -->
     * 
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Item</em>'.
     */
    public Object caseItem(Item object) {
        // This is reached by the same non-handle item types as caseItemFacade and never by a
        // handle.
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Managed Item Handle Facade</em>'. <!--
     * begin-user-doc --> This implementation returns null; returning a non-null result will terminate the switch. <!--
     * end-user-doc -->
     * 
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Managed Item Handle Facade</em>'.
     */
    public Object caseManagedItemHandleFacade(IManagedItemHandle object) {
        // This is reached by every item and handle type. It is second to last in each of those
        // chains.
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Managed Item Handle</em>'. <!--
     * begin-user-doc --> This implementation returns null; returning a non-null result will terminate the switch. <!--
     * end-user-doc -->
     * 
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Managed Item Handle</em>'.
     */
    public Object caseManagedItemHandle(ManagedItemHandle object) {
        // This is reached by every item and handle type.
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Managed Item Facade</em>'. <!--
     * begin-user-doc --> This implementation returns null; returning a non-null result will terminate the switch. <!--
     * end-user-doc -->
     * 
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Managed Item Facade</em>'.
     */
    public Object caseManagedItemFacade(IManagedItem object) {
        // This is reached only by non-handle item types.
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Managed Item</em>'. <!-- begin-user-doc -->
     * This implementation returns null; returning a non-null result will terminate the switch. <!-- end-user-doc -->
     * 
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Managed Item</em>'.
     */
    public Object caseManagedItem(ManagedItem object) {
        // This is reached only by non-handle item types, early in each chain. A non-null result
        // here hides the handle and item cases for all of them.
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Auditable Handle Facade</em>'. <!--
     * begin-user-doc --> This implementation returns null; returning a non-null result will terminate the switch. <!--
     * end-user-doc -->
     * 
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Auditable Handle Facade</em>'.
     */
    public Object caseAuditableHandleFacade(IAuditableHandle object) {
        // This is reached by Resource, ResourceHandle, ApplicationStorageArea and
        // ApplicationStorageAreaHandle objects.
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Auditable Handle</em>'. <!--
     * begin-user-doc --> This implementation returns null; returning a non-null result will terminate the switch. <!--
     * end-user-doc -->
     * 
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Auditable Handle</em>'.
     */
    public Object caseAuditableHandle(AuditableHandle object) {
        // This is reached by the same four types as caseAuditableHandleFacade.
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Auditable Facade</em>'. <!-- begin-user-doc
     * --> This implementation returns null; returning a non-null result will terminate the switch. <!-- end-user-doc -->
     * 
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Auditable Facade</em>'.
     */
    public Object caseAuditableFacade(IAuditable object) {
        // This is reached only by Resource and ApplicationStorageArea objects.
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Auditable</em>'. <!-- begin-user-doc -->
     * This implementation returns null; returning a non-null result will terminate the switch. <!-- end-user-doc -->
     * 
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Auditable</em>'.
     */
    public Object caseAuditable(Auditable object) {
        // This is reached only by Resource and ApplicationStorageArea objects.
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Helper</em>'. <!-- begin-user-doc --> This
     * implementation returns null; returning a non-null result will terminate the switch. <!-- end-user-doc -->
     * 
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Helper</em>'.
     */
    public Object caseHelper(Helper object) {
        // This is reached by the triples, MemberNamingPolicy, FieldDescription, ContentType and
        // Ancestor, second in each of their chains.
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Simple Item Handle Facade</em>'. <!--
     * begin-user-doc --> This implementation returns null; returning a non-null result will terminate the switch. <!--
     * end-user-doc -->
     * 
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Simple Item Handle Facade</em>'.
     */
    public Object caseSimpleItemHandleFacade(ISimpleItemHandle object) {
        // This is reached by XMLSchema, IndexDescription, IndexEntry, Indexer, XMLTextSchema,
        // DefaultTextDescription, FieldsTextDescription, Configuration and Version objects and
        // their handles. The Resource and ApplicationStorageArea chains never call it.
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Simple Item Handle</em>'. <!--
     * begin-user-doc --> This implementation returns null; returning a non-null result will terminate the switch. <!--
     * end-user-doc -->
     * 
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Simple Item Handle</em>'.
     */
    public Object caseSimpleItemHandle(SimpleItemHandle object) {
        // This is reached by the same simple-item types and handles as caseSimpleItemHandleFacade.
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Simple Item Facade</em>'. <!-- begin-user-doc
     * --> This implementation returns null; returning a non-null result will terminate the switch. <!-- end-user-doc -->
     * 
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Simple Item Facade</em>'.
     */
    public Object caseSimpleItemFacade(ISimpleItem object) {
        // This is reached by the simple-item types but not by their handles.
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Simple Item</em>'. <!-- begin-user-doc --> This
     * implementation returns null; returning a non-null result will terminate the switch. <!-- end-user-doc -->
     * 
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Simple Item</em>'.
     */
    public Object caseSimpleItem(SimpleItem object) {
        // This is reached by the simple-item types but not by their handles. It is second in each
        // chain, so a non-null result here hides nearly every later case for those types.
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Helper Facade</em>'. <!-- begin-user-doc -->
     * This implementation returns null; returning a non-null result will terminate the switch. <!-- end-user-doc -->
     * 
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Helper Facade</em>'.
     */
    public Object caseHelperFacade(IHelper object) {
        // This is the last case for the helper-based types before defaultCase.
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>EObject</em>'. <!-- begin-user-doc --> This
     * implementation returns null; returning a non-null result will terminate the switch, but this is the last case
     * anyway. <!-- end-user-doc -->
     * 
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>EObject</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject)
     */
    public Object defaultCase(EObject object) {
        // This is reached in three ways: every case in a chain returned null, the classifier ID
        // has no block, or a class from another package ran out of supertypes. Its return value
        // becomes the switch result, so a null here makes doSwitch return null.
        return null;
    }

}
