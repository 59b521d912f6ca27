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

import java.util.List;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;

/**
 * <!-- begin-user-doc -->
 * The <b>Switch</b> for the model's inheritance hierarchy.
 * It supports the call {@link #doSwitch(EObject) doSwitch(object)}
 * to invoke the <code>caseXXX</code> method for each class of the model,
 * starting with the actual class of the object
 * and proceeding up the inheritance hierarchy
 * until a non-null result is returned,
 * which is the result of the switch.
 * <!-- end-user-doc -->
 * @see com.ibm.team.jrs.internal.JrsPackage
 */
public class JrsSwitch {
    /**
     * The cached model package
     */
    protected static JrsPackage modelPackage;

    /**
     * Creates an instance of the switch.
     */
    public JrsSwitch()
    {
        // The model package is kept in a static field, so the first switch constructed fills it
        // for every later instance and subclass. Each constructor stores the same
        // JrsPackage.eINSTANCE, so two constructors running at once can only write the same
        // reference.
        if (modelPackage == null)
        {
            // doSwitch(EClass, EObject) compares class containers against this field by identity.
            // It must therefore hold the package instance the model classes belong to. Any other
            // package object would make every object fail that test, walk its supertypes to the
            // end and land in defaultCase.
            modelPackage = JrsPackage.eINSTANCE;
        }
    }

    /**
     * Calls <code>caseXXX</code> for each class of the model until one returns a non null result; it yields that result.
     */
    public Object doSwitch(
        EObject theEObject)
    {
        // This is the entry point for callers. The walk starts from the object's own EClass. A
        // null argument throws NullPointerException here, before any case method runs.
        return doSwitch(theEObject.eClass(), theEObject);
    }

    /**
     * Calls <code>caseXXX</code> for each class of the model until one returns a non null result; it yields that result.
     */
    protected Object doSwitch(
        EClass theEClass,
        EObject theEObject)
    {
        // This is an identity test, so only classes declared directly in this package are
        // dispatched by classifier ID. A class from another package, such as a subclass defined in
        // an extending model, has no ID in the switch below. It is retried with its supertype
        // instead.
        if (theEClass.eContainer() == modelPackage)
        {
            // getClassifierID is the class's index within this package, and the integer switch
            // below is keyed on that index.
            return doSwitch(theEClass.getClassifierID(), theEObject);
        }
        else
        {
            // Only the first supertype is followed. A foreign class that reaches this package only
            // through its second or later supertype never matches and ends in defaultCase.
            List eSuperTypes = theEClass.getESuperTypes();
            // An empty supertype list means the walk ran out of classes without meeting this
            // package, so defaultCase decides the result. Each recursive step moves one level up,
            // so the walk always stops at a root class or at a class of this package.
            return
                eSuperTypes.isEmpty() ?
                    defaultCase(theEObject) :
                    doSwitch((EClass)eSuperTypes.get(0), theEObject);
        }
    }

    /**
     * Calls <code>caseXXX</code> for each class of the model until one returns a non null result; it yields that result.
     */
    protected Object doSwitch(
        int classifierID,
        EObject theEObject)
    {
        // The IDs are those of JrsPackage. Each case casts the object to the class that owns that
        // ID, so this protected overload must only be called with an ID whose class the object is
        // an instance of; otherwise the cast throws ClassCastException. IDs with no case here,
        // such as 2, 3, 6 and 7, go straight to defaultCase without trying any case method.
        switch (classifierID)
        {
            // In every chain, the first non-null result wins and all later, more general cases are
            // skipped. The order runs from the object's own class upward, alternating level by
            // level between implementation classes, handle classes and facade interfaces.
            // Reordering these calls changes which override answers for an object that several
            // overrides match.
            case 0 :
            {
                Resource resource = (Resource)theEObject;
                // For a Resource, caseAuditable is tried before caseResourceHandle. A switch that
                // overrides both returns the caseAuditable result for Resources and reaches
                // caseResourceHandle only for objects of class ResourceHandle itself.
                Object result = caseResource(resource);
                if (result == null) result = caseAuditable(resource);
                if (result == null) result = caseResourceHandle(resource);
                if (result == null) result = caseResourceFacade(resource);
                if (result == null) result = caseManagedItem(resource);
                if (result == null) result = caseAuditableHandle(resource);
                if (result == null) result = caseAuditableFacade(resource);
                if (result == null) result = caseResourceHandleFacade(resource);
                if (result == null) result = caseItem(resource);
                if (result == null) result = caseManagedItemHandle(resource);
                if (result == null) result = caseManagedItemFacade(resource);
                if (result == null) result = caseAuditableHandleFacade(resource);
                if (result == null) result = caseItemHandle(resource);
                if (result == null) result = caseItemFacade(resource);
                if (result == null) result = caseManagedItemHandleFacade(resource);
                if (result == null) result = caseItemHandleFacade(resource);
                // defaultCase is reached only when every case above returned null. Its result,
                // null included, is what doSwitch returns.
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 1 :
            {
                // A handle chain visits only handle classes and handle facades. Overrides of
                // caseResource, caseAuditable or caseManagedItem never see an object of this
                // class.
                ResourceHandle resourceHandle = (ResourceHandle)theEObject;
                Object result = caseResourceHandle(resourceHandle);
                if (result == null) result = caseAuditableHandle(resourceHandle);
                if (result == null) result = caseResourceHandleFacade(resourceHandle);
                if (result == null) result = caseManagedItemHandle(resourceHandle);
                if (result == null) result = caseAuditableHandleFacade(resourceHandle);
                if (result == null) result = caseItemHandle(resourceHandle);
                if (result == null) result = caseManagedItemHandleFacade(resourceHandle);
                if (result == null) result = caseItemHandleFacade(resourceHandle);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 4 :
            {
                AtomCollection atomCollection = (AtomCollection)theEObject;
                Object result = caseAtomCollection(atomCollection);
                // caseResource is tried second, ahead of caseAtomCollectionHandle and
                // caseAtomCollectionFacade. A non-null caseResource override therefore answers for
                // atom collections unless caseAtomCollection answers first.
                if (result == null) result = caseResource(atomCollection);
                if (result == null) result = caseAtomCollectionHandle(atomCollection);
                if (result == null) result = caseAtomCollectionFacade(atomCollection);
                if (result == null) result = caseAuditable(atomCollection);
                if (result == null) result = caseResourceHandle(atomCollection);
                if (result == null) result = caseResourceFacade(atomCollection);
                if (result == null) result = caseAtomCollectionHandleFacade(atomCollection);
                if (result == null) result = caseManagedItem(atomCollection);
                if (result == null) result = caseAuditableHandle(atomCollection);
                if (result == null) result = caseAuditableFacade(atomCollection);
                if (result == null) result = caseResourceHandleFacade(atomCollection);
                if (result == null) result = caseItem(atomCollection);
                if (result == null) result = caseManagedItemHandle(atomCollection);
                if (result == null) result = caseManagedItemFacade(atomCollection);
                if (result == null) result = caseAuditableHandleFacade(atomCollection);
                if (result == null) result = caseItemHandle(atomCollection);
                if (result == null) result = caseItemFacade(atomCollection);
                if (result == null) result = caseManagedItemHandleFacade(atomCollection);
                if (result == null) result = caseItemHandleFacade(atomCollection);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 5 :
            {
                AtomCollectionHandle atomCollectionHandle = (AtomCollectionHandle)theEObject;
                Object result = caseAtomCollectionHandle(atomCollectionHandle);
                // An atom collection handle falls back to caseResourceHandle before its own facade
                // case. A caseResourceHandle override hides caseAtomCollectionHandleFacade for
                // these objects.
                if (result == null) result = caseResourceHandle(atomCollectionHandle);
                if (result == null) result = caseAtomCollectionHandleFacade(atomCollectionHandle);
                if (result == null) result = caseAuditableHandle(atomCollectionHandle);
                if (result == null) result = caseResourceHandleFacade(atomCollectionHandle);
                if (result == null) result = caseManagedItemHandle(atomCollectionHandle);
                if (result == null) result = caseAuditableHandleFacade(atomCollectionHandle);
                if (result == null) result = caseItemHandle(atomCollectionHandle);
                if (result == null) result = caseManagedItemHandleFacade(atomCollectionHandle);
                if (result == null) result = caseItemHandleFacade(atomCollectionHandle);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 8 :
            {
                AtomEntry atomEntry = (AtomEntry)theEObject;
                Object result = caseAtomEntry(atomEntry);
                // As with atom collections, caseResource comes before caseAtomEntryHandle and
                // caseAtomEntryFacade. A caseResource override takes atom entries away from those
                // two.
                if (result == null) result = caseResource(atomEntry);
                if (result == null) result = caseAtomEntryHandle(atomEntry);
                if (result == null) result = caseAtomEntryFacade(atomEntry);
                if (result == null) result = caseAuditable(atomEntry);
                if (result == null) result = caseResourceHandle(atomEntry);
                if (result == null) result = caseResourceFacade(atomEntry);
                if (result == null) result = caseAtomEntryHandleFacade(atomEntry);
                if (result == null) result = caseManagedItem(atomEntry);
                if (result == null) result = caseAuditableHandle(atomEntry);
                if (result == null) result = caseAuditableFacade(atomEntry);
                if (result == null) result = caseResourceHandleFacade(atomEntry);
                if (result == null) result = caseItem(atomEntry);
                if (result == null) result = caseManagedItemHandle(atomEntry);
                if (result == null) result = caseManagedItemFacade(atomEntry);
                if (result == null) result = caseAuditableHandleFacade(atomEntry);
                if (result == null) result = caseItemHandle(atomEntry);
                if (result == null) result = caseItemFacade(atomEntry);
                if (result == null) result = caseManagedItemHandleFacade(atomEntry);
                if (result == null) result = caseItemHandleFacade(atomEntry);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 9 :
            {
                AtomEntryHandle atomEntryHandle = (AtomEntryHandle)theEObject;
                Object result = caseAtomEntryHandle(atomEntryHandle);
                // caseResourceHandle is tried before caseAtomEntryHandleFacade, so the more
                // general handle case wins when both return non-null.
                if (result == null) result = caseResourceHandle(atomEntryHandle);
                if (result == null) result = caseAtomEntryHandleFacade(atomEntryHandle);
                if (result == null) result = caseAuditableHandle(atomEntryHandle);
                if (result == null) result = caseResourceHandleFacade(atomEntryHandle);
                if (result == null) result = caseManagedItemHandle(atomEntryHandle);
                if (result == null) result = caseAuditableHandleFacade(atomEntryHandle);
                if (result == null) result = caseItemHandle(atomEntryHandle);
                if (result == null) result = caseManagedItemHandleFacade(atomEntryHandle);
                if (result == null) result = caseItemHandleFacade(atomEntryHandle);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 12 :
            {
                JrsLink jrsLink = (JrsLink)theEObject;
                // Helper-based classes have a three-step chain: their own case, then caseHelper,
                // then caseHelperFacade. No item, handle or auditable case is ever tried for them.
                // The same shape repeats for the triples, the member naming policy, field and
                // content descriptions, ancestors, content policies and validation rules.
                Object result = caseJrsLink(jrsLink);
                if (result == null) result = caseHelper(jrsLink);
                if (result == null) result = caseHelperFacade(jrsLink);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 13 :
            {
                XMLSchema xmlSchema = (XMLSchema)theEObject;
                Object result = caseXMLSchema(xmlSchema);
                // Simple-item classes pass through caseSimpleItem and caseManagedItem, never
                // caseAuditable. An override of caseAuditable is therefore not reached for XML
                // schemas, index descriptions, index entries, indexers or text descriptions.
                if (result == null) result = caseSimpleItem(xmlSchema);
                if (result == null) result = caseXMLSchemaHandle(xmlSchema);
                if (result == null) result = caseXMLSchemaFacade(xmlSchema);
                // caseManagedItem is shared with the Resource-based chains. There it comes after
                // caseAuditable; here it comes after caseSimpleItem and the schema's own handle
                // and facade cases.
                if (result == null) result = caseManagedItem(xmlSchema);
                if (result == null) result = caseSimpleItemHandle(xmlSchema);
                if (result == null) result = caseSimpleItemFacade(xmlSchema);
                if (result == null) result = caseXMLSchemaHandleFacade(xmlSchema);
                if (result == null) result = caseItem(xmlSchema);
                if (result == null) result = caseManagedItemHandle(xmlSchema);
                if (result == null) result = caseManagedItemFacade(xmlSchema);
                if (result == null) result = caseSimpleItemHandleFacade(xmlSchema);
                if (result == null) result = caseItemHandle(xmlSchema);
                if (result == null) result = caseItemFacade(xmlSchema);
                if (result == null) result = caseManagedItemHandleFacade(xmlSchema);
                if (result == null) result = caseItemHandleFacade(xmlSchema);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 14 :
            {
                XMLSchemaHandle xmlSchemaHandle = (XMLSchemaHandle)theEObject;
                Object result = caseXMLSchemaHandle(xmlSchemaHandle);
                // caseSimpleItemHandle is tried before caseXMLSchemaHandleFacade, so a general
                // simple-item handle override answers first for schema handles.
                if (result == null) result = caseSimpleItemHandle(xmlSchemaHandle);
                if (result == null) result = caseXMLSchemaHandleFacade(xmlSchemaHandle);
                if (result == null) result = caseManagedItemHandle(xmlSchemaHandle);
                if (result == null) result = caseSimpleItemHandleFacade(xmlSchemaHandle);
                if (result == null) result = caseItemHandle(xmlSchemaHandle);
                if (result == null) result = caseManagedItemHandleFacade(xmlSchemaHandle);
                if (result == null) result = caseItemHandleFacade(xmlSchemaHandle);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 17 :
            {
                IndexDescription indexDescription = (IndexDescription)theEObject;
                Object result = caseIndexDescription(indexDescription);
                // This has the same simple-item order as XML Schema: caseSimpleItem comes second,
                // ahead of the description's own handle and facade cases.
                if (result == null) result = caseSimpleItem(indexDescription);
                if (result == null) result = caseIndexDescriptionHandle(indexDescription);
                if (result == null) result = caseIndexDescriptionFacade(indexDescription);
                if (result == null) result = caseManagedItem(indexDescription);
                if (result == null) result = caseSimpleItemHandle(indexDescription);
                if (result == null) result = caseSimpleItemFacade(indexDescription);
                if (result == null) result = caseIndexDescriptionHandleFacade(indexDescription);
                if (result == null) result = caseItem(indexDescription);
                if (result == null) result = caseManagedItemHandle(indexDescription);
                if (result == null) result = caseManagedItemFacade(indexDescription);
                if (result == null) result = caseSimpleItemHandleFacade(indexDescription);
                if (result == null) result = caseItemHandle(indexDescription);
                if (result == null) result = caseItemFacade(indexDescription);
                if (result == null) result = caseManagedItemHandleFacade(indexDescription);
                if (result == null) result = caseItemHandleFacade(indexDescription);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 18 :
            {
                IndexDescriptionHandle indexDescriptionHandle = (IndexDescriptionHandle)theEObject;
                Object result = caseIndexDescriptionHandle(indexDescriptionHandle);
                if (result == null) result = caseSimpleItemHandle(indexDescriptionHandle);
                if (result == null) result = caseIndexDescriptionHandleFacade(indexDescriptionHandle);
                if (result == null) result = caseManagedItemHandle(indexDescriptionHandle);
                if (result == null) result = caseSimpleItemHandleFacade(indexDescriptionHandle);
                if (result == null) result = caseItemHandle(indexDescriptionHandle);
                if (result == null) result = caseManagedItemHandleFacade(indexDescriptionHandle);
                if (result == null) result = caseItemHandleFacade(indexDescriptionHandle);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 21 :
            {
                StringTriple stringTriple = (StringTriple)theEObject;
                // A non-null caseHelper override answers for every helper-based class that lacks
                // its own non-null case. Per-class behaviour belongs in the class's own case.
                Object result = caseStringTriple(stringTriple);
                if (result == null) result = caseHelper(stringTriple);
                if (result == null) result = caseHelperFacade(stringTriple);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 22 :
            {
                IntegerTriple integerTriple = (IntegerTriple)theEObject;
                Object result = caseIntegerTriple(integerTriple);
                if (result == null) result = caseHelper(integerTriple);
                if (result == null) result = caseHelperFacade(integerTriple);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 23 :
            {
                TimestampTriple timestampTriple = (TimestampTriple)theEObject;
                Object result = caseTimestampTriple(timestampTriple);
                if (result == null) result = caseHelper(timestampTriple);
                if (result == null) result = caseHelperFacade(timestampTriple);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 24 :
            {
                BooleanTriple booleanTriple = (BooleanTriple)theEObject;
                Object result = caseBooleanTriple(booleanTriple);
                if (result == null) result = caseHelper(booleanTriple);
                if (result == null) result = caseHelperFacade(booleanTriple);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 25 :
            {
                UrlTriple urlTriple = (UrlTriple)theEObject;
                Object result = caseUrlTriple(urlTriple);
                if (result == null) result = caseHelper(urlTriple);
                if (result == null) result = caseHelperFacade(urlTriple);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 26 :
            {
                IndexEntry indexEntry = (IndexEntry)theEObject;
                Object result = caseIndexEntry(indexEntry);
                // Index entries follow the simple-item order. An override of caseSimpleItem
                // answers before caseIndexEntryHandle and caseIndexEntryFacade.
                if (result == null) result = caseSimpleItem(indexEntry);
                if (result == null) result = caseIndexEntryHandle(indexEntry);
                if (result == null) result = caseIndexEntryFacade(indexEntry);
                if (result == null) result = caseManagedItem(indexEntry);
                if (result == null) result = caseSimpleItemHandle(indexEntry);
                if (result == null) result = caseSimpleItemFacade(indexEntry);
                if (result == null) result = caseIndexEntryHandleFacade(indexEntry);
                if (result == null) result = caseItem(indexEntry);
                if (result == null) result = caseManagedItemHandle(indexEntry);
                if (result == null) result = caseManagedItemFacade(indexEntry);
                if (result == null) result = caseSimpleItemHandleFacade(indexEntry);
                if (result == null) result = caseItemHandle(indexEntry);
                if (result == null) result = caseItemFacade(indexEntry);
                if (result == null) result = caseManagedItemHandleFacade(indexEntry);
                if (result == null) result = caseItemHandleFacade(indexEntry);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 27 :
            {
                IndexEntryHandle indexEntryHandle = (IndexEntryHandle)theEObject;
                Object result = caseIndexEntryHandle(indexEntryHandle);
                if (result == null) result = caseSimpleItemHandle(indexEntryHandle);
                if (result == null) result = caseIndexEntryHandleFacade(indexEntryHandle);
                if (result == null) result = caseManagedItemHandle(indexEntryHandle);
                if (result == null) result = caseSimpleItemHandleFacade(indexEntryHandle);
                if (result == null) result = caseItemHandle(indexEntryHandle);
                if (result == null) result = caseManagedItemHandleFacade(indexEntryHandle);
                if (result == null) result = caseItemHandleFacade(indexEntryHandle);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 30 :
            {
                Indexer indexer = (Indexer)theEObject;
                Object result = caseIndexer(indexer);
                // Indexers follow the simple-item order. An override of caseSimpleItem answers
                // before caseIndexerHandle and caseIndexerFacade.
                if (result == null) result = caseSimpleItem(indexer);
                if (result == null) result = caseIndexerHandle(indexer);
                if (result == null) result = caseIndexerFacade(indexer);
                if (result == null) result = caseManagedItem(indexer);
                if (result == null) result = caseSimpleItemHandle(indexer);
                if (result == null) result = caseSimpleItemFacade(indexer);
                if (result == null) result = caseIndexerHandleFacade(indexer);
                if (result == null) result = caseItem(indexer);
                if (result == null) result = caseManagedItemHandle(indexer);
                if (result == null) result = caseManagedItemFacade(indexer);
                if (result == null) result = caseSimpleItemHandleFacade(indexer);
                if (result == null) result = caseItemHandle(indexer);
                if (result == null) result = caseItemFacade(indexer);
                if (result == null) result = caseManagedItemHandleFacade(indexer);
                if (result == null) result = caseItemHandleFacade(indexer);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 31 :
            {
                IndexerHandle indexerHandle = (IndexerHandle)theEObject;
                Object result = caseIndexerHandle(indexerHandle);
                if (result == null) result = caseSimpleItemHandle(indexerHandle);
                if (result == null) result = caseIndexerHandleFacade(indexerHandle);
                if (result == null) result = caseManagedItemHandle(indexerHandle);
                if (result == null) result = caseSimpleItemHandleFacade(indexerHandle);
                if (result == null) result = caseItemHandle(indexerHandle);
                if (result == null) result = caseManagedItemHandleFacade(indexerHandle);
                if (result == null) result = caseItemHandleFacade(indexerHandle);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 34 :
            {
                MemberNamingPolicy memberNamingPolicy = (MemberNamingPolicy)theEObject;
                Object result = caseMemberNamingPolicy(memberNamingPolicy);
                if (result == null) result = caseHelper(memberNamingPolicy);
                if (result == null) result = caseHelperFacade(memberNamingPolicy);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 35 :
            {
                XMLTextSchema xmlTextSchema = (XMLTextSchema)theEObject;
                Object result = caseXMLTextSchema(xmlTextSchema);
                // Unlike XML Schema, this chain has no facade step of its own type. After the
                // class and handle cases, caseSimpleItemFacade is the first facade tried. Default
                // and fields text descriptions have the same shape.
                if (result == null) result = caseSimpleItem(xmlTextSchema);
                if (result == null) result = caseXMLTextSchemaHandle(xmlTextSchema);
                if (result == null) result = caseManagedItem(xmlTextSchema);
                if (result == null) result = caseSimpleItemHandle(xmlTextSchema);
                if (result == null) result = caseSimpleItemFacade(xmlTextSchema);
                if (result == null) result = caseItem(xmlTextSchema);
                if (result == null) result = caseManagedItemHandle(xmlTextSchema);
                if (result == null) result = caseManagedItemFacade(xmlTextSchema);
                if (result == null) result = caseSimpleItemHandleFacade(xmlTextSchema);
                if (result == null) result = caseItemHandle(xmlTextSchema);
                if (result == null) result = caseItemFacade(xmlTextSchema);
                if (result == null) result = caseManagedItemHandleFacade(xmlTextSchema);
                if (result == null) result = caseItemHandleFacade(xmlTextSchema);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 36 :
            {
                XMLTextSchemaHandle xmlTextSchemaHandle = (XMLTextSchemaHandle)theEObject;
                Object result = caseXMLTextSchemaHandle(xmlTextSchemaHandle);
                // No handle-facade case of its own type appears here. The chain goes straight from
                // caseSimpleItemHandle to caseManagedItemHandle. Default and fields text
                // description handles have the same shape.
                if (result == null) result = caseSimpleItemHandle(xmlTextSchemaHandle);
                if (result == null) result = caseManagedItemHandle(xmlTextSchemaHandle);
                if (result == null) result = caseSimpleItemHandleFacade(xmlTextSchemaHandle);
                if (result == null) result = caseItemHandle(xmlTextSchemaHandle);
                if (result == null) result = caseManagedItemHandleFacade(xmlTextSchemaHandle);
                if (result == null) result = caseItemHandleFacade(xmlTextSchemaHandle);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 37 :
            {
                DefaultTextDescription defaultTextDescription = (DefaultTextDescription)theEObject;
                Object result = caseDefaultTextDescription(defaultTextDescription);
                // Default text descriptions use the same facade-less simple-item order as XML text
                // schemas.
                if (result == null) result = caseSimpleItem(defaultTextDescription);
                if (result == null) result = caseDefaultTextDescriptionHandle(defaultTextDescription);
                if (result == null) result = caseManagedItem(defaultTextDescription);
                if (result == null) result = caseSimpleItemHandle(defaultTextDescription);
                if (result == null) result = caseSimpleItemFacade(defaultTextDescription);
                if (result == null) result = caseItem(defaultTextDescription);
                if (result == null) result = caseManagedItemHandle(defaultTextDescription);
                if (result == null) result = caseManagedItemFacade(defaultTextDescription);
                if (result == null) result = caseSimpleItemHandleFacade(defaultTextDescription);
                if (result == null) result = caseItemHandle(defaultTextDescription);
                if (result == null) result = caseItemFacade(defaultTextDescription);
                if (result == null) result = caseManagedItemHandleFacade(defaultTextDescription);
                if (result == null) result = caseItemHandleFacade(defaultTextDescription);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 38 :
            {
                DefaultTextDescriptionHandle defaultTextDescriptionHandle = (DefaultTextDescriptionHandle)theEObject;
                Object result = caseDefaultTextDescriptionHandle(defaultTextDescriptionHandle);
                if (result == null) result = caseSimpleItemHandle(defaultTextDescriptionHandle);
                if (result == null) result = caseManagedItemHandle(defaultTextDescriptionHandle);
                if (result == null) result = caseSimpleItemHandleFacade(defaultTextDescriptionHandle);
                if (result == null) result = caseItemHandle(defaultTextDescriptionHandle);
                if (result == null) result = caseManagedItemHandleFacade(defaultTextDescriptionHandle);
                if (result == null) result = caseItemHandleFacade(defaultTextDescriptionHandle);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 39 :
            {
                FieldsTextDescription fieldsTextDescription = (FieldsTextDescription)theEObject;
                Object result = caseFieldsTextDescription(fieldsTextDescription);
                // Fields text descriptions use the same facade-less simple-item order as XML text
                // schemas.
                if (result == null) result = caseSimpleItem(fieldsTextDescription);
                if (result == null) result = caseFieldsTextDescriptionHandle(fieldsTextDescription);
                if (result == null) result = caseManagedItem(fieldsTextDescription);
                if (result == null) result = caseSimpleItemHandle(fieldsTextDescription);
                if (result == null) result = caseSimpleItemFacade(fieldsTextDescription);
                if (result == null) result = caseItem(fieldsTextDescription);
                if (result == null) result = caseManagedItemHandle(fieldsTextDescription);
                if (result == null) result = caseManagedItemFacade(fieldsTextDescription);
                if (result == null) result = caseSimpleItemHandleFacade(fieldsTextDescription);
                if (result == null) result = caseItemHandle(fieldsTextDescription);
                if (result == null) result = caseItemFacade(fieldsTextDescription);
                if (result == null) result = caseManagedItemHandleFacade(fieldsTextDescription);
                if (result == null) result = caseItemHandleFacade(fieldsTextDescription);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 40 :
            {
                FieldsTextDescriptionHandle fieldsTextDescriptionHandle = (FieldsTextDescriptionHandle)theEObject;
                Object result = caseFieldsTextDescriptionHandle(fieldsTextDescriptionHandle);
                if (result == null) result = caseSimpleItemHandle(fieldsTextDescriptionHandle);
                if (result == null) result = caseManagedItemHandle(fieldsTextDescriptionHandle);
                if (result == null) result = caseSimpleItemHandleFacade(fieldsTextDescriptionHandle);
                if (result == null) result = caseItemHandle(fieldsTextDescriptionHandle);
                if (result == null) result = caseManagedItemHandleFacade(fieldsTextDescriptionHandle);
                if (result == null) result = caseItemHandleFacade(fieldsTextDescriptionHandle);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 41 :
            {
                FieldDescription fieldDescription = (FieldDescription)theEObject;
                Object result = caseFieldDescription(fieldDescription);
                if (result == null) result = caseHelper(fieldDescription);
                if (result == null) result = caseHelperFacade(fieldDescription);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 42 :
            {
                ContentType contentType = (ContentType)theEObject;
                Object result = caseContentType(contentType);
                if (result == null) result = caseHelper(contentType);
                if (result == null) result = caseHelperFacade(contentType);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 43 :
            {
                Ancestor ancestor = (Ancestor)theEObject;
                Object result = caseAncestor(ancestor);
                if (result == null) result = caseHelper(ancestor);
                if (result == null) result = caseHelperFacade(ancestor);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 44 :
            {
                ContentPolicy contentPolicy = (ContentPolicy)theEObject;
                Object result = caseContentPolicy(contentPolicy);
                if (result == null) result = caseHelper(contentPolicy);
                if (result == null) result = caseHelperFacade(contentPolicy);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 45 :
            {
                ValidationRule validationRule = (ValidationRule)theEObject;
                Object result = caseValidationRule(validationRule);
                if (result == null) result = caseHelper(validationRule);
                if (result == null) result = caseHelperFacade(validationRule);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            // This branch covers IDs outside the listed cases, including gaps in the numbering.
            // Such objects skip every case method, and the result is whatever defaultCase returns.
            default: return defaultCase(theEObject);
        }
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Resource</em>'.
     */
    public Object caseResource(
        Resource object)
    {
        // Every case method returns null so a subclass overrides only the ones it needs. This one
        // is also reached for AtomCollection and AtomEntry, second in their chains after their own
        // case.
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Resource Handle</em>'.
     */
    public Object caseResourceHandle(
        ResourceHandle object)
    {
        // This is reached for Resource, AtomCollection and AtomEntry objects and for their
        // handles. In the AtomCollection and AtomEntry handle chains it comes before their own
        // facade case.
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Resource Handle Facade</em>'.
     */
    public Object caseResourceHandleFacade(
        IResourceHandle object)
    {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Resource Facade</em>'.
     */
    public Object caseResourceFacade(
        IResource object)
    {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Atom Collection</em>'.
     */
    public Object caseAtomCollection(
        AtomCollection object)
    {
        // This is reached only for objects whose class is AtomCollection, as the first step of
        // their chain.
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Atom Collection Handle</em>'.
     */
    public Object caseAtomCollectionHandle(
        AtomCollectionHandle object)
    {
        // This is reached first for AtomCollectionHandle objects and third for AtomCollection
        // objects, after caseResource.
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Atom Collection Handle Facade</em>'.
     */
    public Object caseAtomCollectionHandleFacade(
        IAtomCollectionHandle object)
    {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Atom Collection Facade</em>'.
     */
    public Object caseAtomCollectionFacade(
        IAtomCollection object)
    {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Atom Entry</em>'.
     */
    public Object caseAtomEntry(
        AtomEntry object)
    {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Atom Entry Handle</em>'.
     */
    public Object caseAtomEntryHandle(
        AtomEntryHandle object)
    {
        // This is reached first for AtomEntryHandle objects and third for AtomEntry objects, after
        // caseResource.
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Atom Entry Handle Facade</em>'.
     */
    public Object caseAtomEntryHandleFacade(
        IAtomEntryHandle object)
    {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Atom Entry Facade</em>'.
     */
    public Object caseAtomEntryFacade(
        IAtomEntry object)
    {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Link</em>'.
     */
    public Object caseJrsLink(
        JrsLink object)
    {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>XML Schema</em>'.
     */
    public Object caseXMLSchema(
        XMLSchema object)
    {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>XML Schema Handle</em>'.
     */
    public Object caseXMLSchemaHandle(
        XMLSchemaHandle object)
    {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>XML Schema Handle Facade</em>'.
     */
    public Object caseXMLSchemaHandleFacade(
        IXMLSchemaHandle object)
    {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>XML Schema Facade</em>'.
     */
    public Object caseXMLSchemaFacade(
        IXMLSchema object)
    {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Index Description</em>'.
     */
    public Object caseIndexDescription(
        IndexDescription object)
    {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Index Description Handle</em>'.
     */
    public Object caseIndexDescriptionHandle(
        IndexDescriptionHandle object)
    {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Index Description Handle Facade</em>'.
     */
    public Object caseIndexDescriptionHandleFacade(
        IIndexDescriptionHandle object)
    {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Index Description Facade</em>'.
     */
    public Object caseIndexDescriptionFacade(
        IIndexDescription object)
    {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>String Triple</em>'.
     */
    public Object caseStringTriple(
        StringTriple object)
    {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Integer Triple</em>'.
     */
    public Object caseIntegerTriple(
        IntegerTriple object)
    {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Timestamp Triple</em>'.
     */
    public Object caseTimestampTriple(
        TimestampTriple object)
    {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Boolean Triple</em>'.
     */
    public Object caseBooleanTriple(
        BooleanTriple object)
    {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Url Triple</em>'.
     */
    public Object caseUrlTriple(
        UrlTriple object)
    {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Index Entry</em>'.
     */
    public Object caseIndexEntry(
        IndexEntry object)
    {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Index Entry Handle</em>'.
     */
    public Object caseIndexEntryHandle(
        IndexEntryHandle object)
    {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Index Entry Handle Facade</em>'.
     */
    public Object caseIndexEntryHandleFacade(
        IIndexEntryHandle object)
    {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Index Entry Facade</em>'.
     */
    public Object caseIndexEntryFacade(
        IIndexEntry object)
    {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Indexer</em>'.
     */
    public Object caseIndexer(
        Indexer object)
    {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Indexer Handle</em>'.
     */
    public Object caseIndexerHandle(
        IndexerHandle object)
    {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Indexer Handle Facade</em>'.
     */
    public Object caseIndexerHandleFacade(
        IIndexerHandle object)
    {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Indexer Facade</em>'.
     */
    public Object caseIndexerFacade(
        IIndexer object)
    {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Member Naming Policy</em>'.
     */
    public Object caseMemberNamingPolicy(
        MemberNamingPolicy object)
    {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>XML Text Schema</em>'.
     */
    public Object caseXMLTextSchema(
        XMLTextSchema object)
    {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>XML Text Schema Handle</em>'.
     */
    public Object caseXMLTextSchemaHandle(
        XMLTextSchemaHandle object)
    {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Default Text Description</em>'.
     */
    public Object caseDefaultTextDescription(
        DefaultTextDescription object)
    {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Default Text Description Handle</em>'.
     */
    public Object caseDefaultTextDescriptionHandle(
        DefaultTextDescriptionHandle object)
    {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Fields Text Description</em>'.
     */
    public Object caseFieldsTextDescription(
        FieldsTextDescription object)
    {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Fields Text Description Handle</em>'.
     */
    public Object caseFieldsTextDescriptionHandle(
        FieldsTextDescriptionHandle object)
    {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Field Description</em>'.
     */
    public Object caseFieldDescription(
        FieldDescription object)
    {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Content Type</em>'.
     */
    public Object caseContentType(
        ContentType object)
    {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Ancestor</em>'.
     */
    public Object caseAncestor(
        Ancestor object)
    {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Content Policy</em>'.
     */
    public Object caseContentPolicy(
        ContentPolicy object)
    {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Validation Rule</em>'.
     */
    public Object caseValidationRule(
        ValidationRule object)
    {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Item Handle Facade</em>'.
     */
    public Object caseItemHandleFacade(
        IItemHandle object)
    {
        // This is the last case tried, just before defaultCase, for every item and handle chain in
        // the switch. A non-null result here keeps defaultCase from being called for any of those
        // objects.
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Item Handle</em>'.
     */
    public Object caseItemHandle(
        ItemHandle object)
    {
        // This is reached for every item and handle class, near the end of each chain, so a
        // non-null result here hides the two facade cases that follow it.
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Item Facade</em>'.
     */
    public Object caseItemFacade(
        IItem object)
    {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Item</em>'.
     */
    public Object caseItem(
        Item object)
    {
        // Only full item classes reach this case, never handle classes. Resource-based and
        // simple-item classes both pass through it after caseManagedItem's siblings.
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Managed Item Handle Facade</em>'.
     */
    public Object caseManagedItemHandleFacade(
        IManagedItemHandle object)
    {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Managed Item Handle</em>'.
     */
    public Object caseManagedItemHandle(
        ManagedItemHandle object)
    {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Managed Item Facade</em>'.
     */
    public Object caseManagedItemFacade(
        IManagedItem object)
    {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Managed Item</em>'.
     */
    public Object caseManagedItem(
        ManagedItem object)
    {
        // Both the Resource-based chains and the simple-item chains reach this case, after
        // caseAuditable or caseSimpleItem respectively.
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Auditable Handle Facade</em>'.
     */
    public Object caseAuditableHandleFacade(
        IAuditableHandle object)
    {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Auditable Handle</em>'.
     */
    public Object caseAuditableHandle(
        AuditableHandle object)
    {
        // Resource-based objects and their handles reach this case. Simple-item chains never do.
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Auditable Facade</em>'.
     */
    public Object caseAuditableFacade(
        IAuditable object)
    {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Auditable</em>'.
     */
    public Object caseAuditable(
        Auditable object)
    {
        // Only Resource, AtomCollection and AtomEntry objects reach this case. It comes right
        // after their own class case or after caseResource.
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Helper Facade</em>'.
     */
    public Object caseHelperFacade(
        IHelper object)
    {
        // This is the last case tried before defaultCase for every helper-based class.
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Helper</em>'.
     */
    public Object caseHelper(
        Helper object)
    {
        // Every helper-based class reaches this case second, directly after its own case.
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Simple Item Handle Facade</em>'.
     */
    public Object caseSimpleItemHandleFacade(
        ISimpleItemHandle object)
    {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Simple Item Handle</em>'.
     */
    public Object caseSimpleItemHandle(
        SimpleItemHandle object)
    {
        // Every simple-item class and handle reaches this case. In handle chains it comes second,
        // ahead of most of the object's own facade cases.
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Simple Item Facade</em>'.
     */
    public Object caseSimpleItemFacade(
        ISimpleItem object)
    {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Simple Item</em>'.
     */
    public Object caseSimpleItem(
        SimpleItem object)
    {
        // XML schemas, index descriptions, index entries, indexers, XML text schemas and both text
        // descriptions reach this case second, after their own class case.
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>EObject</em>'.
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     */
    public Object defaultCase(
        EObject object)
    {
        // The switch reaches this in three ways: an ID with no case, a foreign class whose
        // first-supertype walk never meets this package, and a chain in which every case returned
        // null. Returning non-null here makes doSwitch return non-null for every object.
        return null;
    }

} //JrsSwitch
