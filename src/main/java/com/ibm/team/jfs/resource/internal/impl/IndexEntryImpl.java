package com.ibm.team.jfs.resource.internal.impl;

import com.ibm.team.jfs.resource.IIndexEntry;
import com.ibm.team.jfs.resource.IIndexEntryHandle;
import com.ibm.team.jfs.resource.IIndexerHandle;
import com.ibm.team.jfs.resource.IResourceHandle;
import com.ibm.team.jfs.resource.internal.BooleanTriple;
import com.ibm.team.jfs.resource.internal.IndexEntry;
import com.ibm.team.jfs.resource.internal.IndexEntryHandle;
import com.ibm.team.jfs.resource.internal.IntegerTriple;
import com.ibm.team.jfs.resource.internal.ResourceFactory;
import com.ibm.team.jfs.resource.internal.ResourcePackage;
import com.ibm.team.jfs.resource.internal.StringTriple;
import com.ibm.team.jfs.resource.internal.TimestampTriple;
import com.ibm.team.jfs.resource.internal.UrlTriple;
import com.ibm.team.repository.common.model.impl.SimpleItemImpl;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * <!-- begin-user-doc --> An implementation of the model object '
 * <em><b>Index Entry</b></em>'. <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link com.ibm.team.jfs.resource.internal.impl.IndexEntryImpl#getInternalStringTriples <em>Internal String Triples</em>}</li>
 *   <li>{@link com.ibm.team.jfs.resource.internal.impl.IndexEntryImpl#getInternalTimestampTriples <em>Internal Timestamp Triples</em>}</li>
 *   <li>{@link com.ibm.team.jfs.resource.internal.impl.IndexEntryImpl#getInternalBooleanTriples <em>Internal Boolean Triples</em>}</li>
 *   <li>{@link com.ibm.team.jfs.resource.internal.impl.IndexEntryImpl#getInternalIntegerTriples <em>Internal Integer Triples</em>}</li>
 *   <li>{@link com.ibm.team.jfs.resource.internal.impl.IndexEntryImpl#getInternalUrlTriples <em>Internal Url Triples</em>}</li>
 *   <li>{@link com.ibm.team.jfs.resource.internal.impl.IndexEntryImpl#getSubjectId <em>Subject Id</em>}</li>
 *   <li>{@link com.ibm.team.jfs.resource.internal.impl.IndexEntryImpl#getResource <em>Resource</em>}</li>
 *   <li>{@link com.ibm.team.jfs.resource.internal.impl.IndexEntryImpl#getIndexer <em>Indexer</em>}</li>
 *   <li>{@link com.ibm.team.jfs.resource.internal.impl.IndexEntryImpl#getPropertyGroup <em>Property Group</em>}</li>
 * </ul>
 * 
 * @generated
 */
public class IndexEntryImpl extends SimpleItemImpl implements IndexEntry {

    // Couple of useful fields for accessing the model object data in a more user-friendly way ...
    private Map<String, Map<String, List<StringTriple>>> fStringTriples = null;
    private Map<String, Map<String, BooleanTriple>> fBooleanTriples = null;
    private Map<String, Map<String, List<IntegerTriple>>> fIntegerTriples = null;
    private Map<String, Map<String, List<TimestampTriple>>> fTimestampTriples = null;
    private Map<String, Map<String, List<UrlTriple>>> fUrlTriples = null;
    private static final List<String> EMPTY_STRING_VALUES = Collections.emptyList();
    private static final List<Integer> EMPTY_INTEGER_VALUES = Collections.emptyList();
    private static final List<Timestamp> EMPTY_TIMESTAMP_VALUES = Collections.emptyList();

    /**
     * The cached value of the '{@link #getInternalStringTriples() <em>Internal String Triples</em>}' containment reference list.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getInternalStringTriples()
     * @generated
     * @ordered
     */
    protected EList internalStringTriples;
    /**
     * The cached value of the '{@link #getInternalTimestampTriples() <em>Internal Timestamp Triples</em>}' containment reference list.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getInternalTimestampTriples()
     * @generated
     * @ordered
     */
    protected EList internalTimestampTriples;
    /**
     * The cached value of the '{@link #getInternalBooleanTriples() <em>Internal Boolean Triples</em>}' containment reference list.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getInternalBooleanTriples()
     * @generated
     * @ordered
     */
    protected EList internalBooleanTriples;
    /**
     * The cached value of the '{@link #getInternalIntegerTriples() <em>Internal Integer Triples</em>}' containment reference list.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getInternalIntegerTriples()
     * @generated
     * @ordered
     */
    protected EList internalIntegerTriples;
    /**
     * The cached value of the '{@link #getInternalUrlTriples() <em>Internal Url Triples</em>}' containment reference list.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getInternalUrlTriples()
     * @generated
     * @ordered
     */
    protected EList internalUrlTriples;

    /**
     * The default value of the '{@link #getSubjectId() <em>Subject Id</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getSubjectId()
     * @generated
     * @ordered
     */
    protected static final String SUBJECT_ID_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getSubjectId() <em>Subject Id</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getSubjectId()
     * @generated
     * @ordered
     */
    protected String subjectId = SUBJECT_ID_EDEFAULT;

    /**
     * This is true if the Subject Id attribute has been set.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    protected static final int SUBJECT_ID_ESETFLAG = 1 << 11;

    /**
     * The cached value of the '{@link #getResource() <em>Resource</em>}' reference.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getResource()
     * @generated
     * @ordered
     */
    protected IResourceHandle resource;

    /**
     * This is true if the Resource reference has been set.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    protected static final int RESOURCE_ESETFLAG = 1 << 12;

    /**
     * The cached value of the '{@link #getIndexer() <em>Indexer</em>}' reference.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getIndexer()
     * @generated
     * @ordered
     */
    protected IIndexerHandle indexer;

    /**
     * This is true if the Indexer reference has been set.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    protected static final int INDEXER_ESETFLAG = 1 << 13;

    /**
     * The default value of the '{@link #getPropertyGroup() <em>Property Group</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getPropertyGroup()
     * @generated
     * @ordered
     */
    protected static final String PROPERTY_GROUP_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getPropertyGroup() <em>Property Group</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getPropertyGroup()
     * @generated
     * @ordered
     */
    protected String propertyGroup = PROPERTY_GROUP_EDEFAULT;

    /**
     * This is true if the Property Group attribute has been set.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    protected static final int PROPERTY_GROUP_ESETFLAG = 1 << 14;

    /**
     * The flags representing the default values of attributes. A Set bit indicate the attribute is currently set.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated This field is @notInstantiated
     */
    protected int ALL_FLAGS = 0;

  // shift between the local feature numbers used below and the runtime feature IDs
  private static final int EOFFSET_CORRECTION = ResourcePackage.Literals.INDEX_ENTRY.getFeatureID(ResourcePackage.Literals.INDEX_ENTRY__INTERNAL_STRING_TRIPLES) - 17;

  /**
     * <!-- begin-user-doc --> Constructor for <code>IndexEntryImpl</code> instances.
     * <!-- end-user-doc -->
     * @generated
     */
    protected IndexEntryImpl() {
        super();
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
    protected EClass eStaticClass() {
        return ResourcePackage.Literals.INDEX_ENTRY;
    }

    /**
     * <!-- begin-user-doc --> Getter for the Internal String Triples feature. For use by the EMF framework.
     * </p>
     * <!-- end-user-doc -->
     */
    public List getInternalStringTriples() {
        if (internalStringTriples == null) {
            internalStringTriples = new EObjectContainmentEList.Unsettable(
                    StringTriple.class, this, 17 + EOFFSET_CORRECTION);
        }
        return internalStringTriples;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @see #getInternalStringTriples
     * @generated
     */
    public void unsetInternalStringTriples() {
        if (internalStringTriples != null)
            ((InternalEList.Unsettable)internalStringTriples).unset();
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @see #getInternalStringTriples
     * @generated
     */
    public boolean isSetInternalStringTriples() {
        if (internalStringTriples != null
                && ((InternalEList.Unsettable)internalStringTriples).isSet()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * <!-- begin-user-doc --> Getter for the Internal Timestamp Triples feature. For use by the EMF framework.
     * </p>
     * <!-- end-user-doc -->
     */
    public List getInternalTimestampTriples() {
        if (internalTimestampTriples == null) {
            internalTimestampTriples = new EObjectContainmentEList.Unsettable(
                    TimestampTriple.class, this, 18 + EOFFSET_CORRECTION);
        }
        return internalTimestampTriples;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @see #getInternalTimestampTriples
     * @generated
     */
    public void unsetInternalTimestampTriples() {
        if (internalTimestampTriples != null)
            ((InternalEList.Unsettable)internalTimestampTriples).unset();
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @see #getInternalTimestampTriples
     * @generated
     */
    public boolean isSetInternalTimestampTriples() {
        if (internalTimestampTriples != null
                && ((InternalEList.Unsettable)internalTimestampTriples).isSet()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * <!-- begin-user-doc --> Getter for the Internal Boolean Triples feature. For use by the EMF framework.
     * </p>
     * <!-- end-user-doc -->
     */
    public List getInternalBooleanTriples() {
        if (internalBooleanTriples == null) {
            internalBooleanTriples = new EObjectContainmentEList.Unsettable(
                    BooleanTriple.class, this, 19 + EOFFSET_CORRECTION);
        }
        return internalBooleanTriples;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @see #getInternalBooleanTriples
     * @generated
     */
    public void unsetInternalBooleanTriples() {
        if (internalBooleanTriples != null)
            ((InternalEList.Unsettable)internalBooleanTriples).unset();
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @see #getInternalBooleanTriples
     * @generated
     */
    public boolean isSetInternalBooleanTriples() {
        if (internalBooleanTriples != null
                && ((InternalEList.Unsettable)internalBooleanTriples).isSet()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * <!-- begin-user-doc --> Getter for the Internal Integer Triples feature. For use by the EMF framework.
     * </p>
     * <!-- end-user-doc -->
     */
    public List getInternalIntegerTriples() {
        if (internalIntegerTriples == null) {
            internalIntegerTriples = new EObjectContainmentEList.Unsettable(
                    IntegerTriple.class, this, 20 + EOFFSET_CORRECTION);
        }
        return internalIntegerTriples;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @see #getInternalIntegerTriples
     * @generated
     */
    public void unsetInternalIntegerTriples() {
        if (internalIntegerTriples != null)
            ((InternalEList.Unsettable)internalIntegerTriples).unset();
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @see #getInternalIntegerTriples
     * @generated
     */
    public boolean isSetInternalIntegerTriples() {
        if (internalIntegerTriples != null
                && ((InternalEList.Unsettable)internalIntegerTriples).isSet()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * <!-- begin-user-doc --> Getter for the Internal Url Triples feature. For use by the EMF framework.
     * </p>
     * <!-- end-user-doc -->
     */
    public List getInternalUrlTriples() {
        if (internalUrlTriples == null) {
            internalUrlTriples = new EObjectContainmentEList.Unsettable(
                    UrlTriple.class, this, 21 + EOFFSET_CORRECTION);
        }
        return internalUrlTriples;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @see #getInternalUrlTriples
     * @generated
     */
    public void unsetInternalUrlTriples() {
        if (internalUrlTriples != null)
            ((InternalEList.Unsettable)internalUrlTriples).unset();
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @see #getInternalUrlTriples
     * @generated
     */
    public boolean isSetInternalUrlTriples() {
        if (internalUrlTriples != null
                && ((InternalEList.Unsettable)internalUrlTriples).isSet()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * <!-- begin-user-doc --> Returns the value of the '<em><b>Subject Id</b></em>' attribute. <!-- end-user-doc -->
     * @return the value of the '<em>Subject Id</em>' attribute.
     * @see #isSetSubjectId()
     * @see #unsetSubjectId()
     * @see #setSubjectId(String)
     * @generated
     */
    public String getSubjectId() {
        return subjectId;
    }

    /**
     * <!-- begin-user-doc --> Sets the value of the '{@link com.ibm.team.jfs.resource.internal.impl.IndexEntryImpl#getSubjectId <em>Subject Id</em>}' attribute. <!--
     * end-user-doc --> <p>
     * </p>
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @param newSubjectId
     * the new value of the '<em>Subject Id</em>' attribute.
     * @see #isSetSubjectId()
     * @see #unsetSubjectId()
     * @see #getSubjectId()
     * @generated
     */
    public void setSubjectId(String newSubjectId) {
        String oldSubjectId = subjectId;
        subjectId = newSubjectId;
        boolean oldSubjectIdESet = (ALL_FLAGS & SUBJECT_ID_ESETFLAG) != 0;
        ALL_FLAGS |= SUBJECT_ID_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 22 + EOFFSET_CORRECTION, oldSubjectId,
                    subjectId, !oldSubjectIdESet));
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @see #isSetSubjectId()
     * @see #getSubjectId()
     * @see #setSubjectId(String)
     * @generated
     */
    public void unsetSubjectId() {
        String oldSubjectId = subjectId;
        boolean oldSubjectIdESet = (ALL_FLAGS & SUBJECT_ID_ESETFLAG) != 0;
        subjectId = SUBJECT_ID_EDEFAULT;
        ALL_FLAGS &= ~SUBJECT_ID_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 22 + EOFFSET_CORRECTION, oldSubjectId,
                    SUBJECT_ID_EDEFAULT, oldSubjectIdESet));
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @see #unsetSubjectId()
     * @see #getSubjectId()
     * @see #setSubjectId(String)
     * @generated
     */
    public boolean isSetSubjectId() {
        if ((ALL_FLAGS & SUBJECT_ID_ESETFLAG) != 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * <!-- begin-user-doc --> Returns the value of the '<em><b>Resource</b></em>' reference. <!-- end-user-doc -->
     * @return the value of the '<em>Resource</em>' reference.
     * @see #isSetResource()
     * @see #unsetResource()
     * @see #setResource(IResourceHandle)
     * @generated
     */
    public IResourceHandle getResource() {
        if (resource != null && ((EObject)resource).eIsProxy()) {
            InternalEObject oldResource = (InternalEObject)resource;
            resource = (IResourceHandle)eResolveProxy((InternalEObject)resource);
            if (resource != oldResource) {
                if (eNotificationRequired())
                    eNotify(new ENotificationImpl(this, Notification.RESOLVE, 23 + EOFFSET_CORRECTION, oldResource, resource));
            }
        }
        return resource;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
    public IResourceHandle basicGetResource() {
        return resource;
    }

    /**
     * <!-- begin-user-doc --> Sets the value of the '{@link com.ibm.team.jfs.resource.internal.impl.IndexEntryImpl#getResource <em>Resource</em>}' reference. <!--
     * end-user-doc --> <p>
     * </p>
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @param newResource
     * the new value of the '<em>Resource</em>' reference.
     * @see #isSetResource()
     * @see #unsetResource()
     * @see #getResource()
     * @generated
     */
    public void setResource(IResourceHandle newResource) {
        IResourceHandle oldResource = resource;
        resource = newResource;
        boolean oldResourceESet = (ALL_FLAGS & RESOURCE_ESETFLAG) != 0;
        ALL_FLAGS |= RESOURCE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 23 + EOFFSET_CORRECTION, oldResource,
                    resource, !oldResourceESet));
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @see #isSetResource()
     * @see #getResource()
     * @see #setResource(IResourceHandle)
     * @generated
     */
    public void unsetResource() {
        IResourceHandle oldResource = resource;
        boolean oldResourceESet = (ALL_FLAGS & RESOURCE_ESETFLAG) != 0;
        resource = null;
        ALL_FLAGS &= ~RESOURCE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 23 + EOFFSET_CORRECTION, oldResource,
                    null, oldResourceESet));
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @see #unsetResource()
     * @see #getResource()
     * @see #setResource(IResourceHandle)
     * @generated
     */
    public boolean isSetResource() {
        if ((ALL_FLAGS & RESOURCE_ESETFLAG) != 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * <!-- begin-user-doc --> Returns the value of the '<em><b>Indexer</b></em>' reference. <!-- end-user-doc -->
     * @return the value of the '<em>Indexer</em>' reference.
     * @see #isSetIndexer()
     * @see #unsetIndexer()
     * @see #setIndexer(IIndexerHandle)
     * @generated
     */
    public IIndexerHandle getIndexer() {
        if (indexer != null && ((EObject)indexer).eIsProxy()) {
            InternalEObject oldIndexer = (InternalEObject)indexer;
            indexer = (IIndexerHandle)eResolveProxy((InternalEObject)indexer);
            if (indexer != oldIndexer) {
                if (eNotificationRequired())
                    eNotify(new ENotificationImpl(this, Notification.RESOLVE, 24 + EOFFSET_CORRECTION, oldIndexer, indexer));
            }
        }
        return indexer;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
    public IIndexerHandle basicGetIndexer() {
        return indexer;
    }

    /**
     * <!-- begin-user-doc --> Sets the value of the '{@link com.ibm.team.jfs.resource.internal.impl.IndexEntryImpl#getIndexer <em>Indexer</em>}' reference. <!--
     * end-user-doc --> <p>
     * </p>
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @param newIndexer
     * the new value of the '<em>Indexer</em>' reference.
     * @see #isSetIndexer()
     * @see #unsetIndexer()
     * @see #getIndexer()
     * @generated
     */
    public void setIndexer(IIndexerHandle newIndexer) {
        IIndexerHandle oldIndexer = indexer;
        indexer = newIndexer;
        boolean oldIndexerESet = (ALL_FLAGS & INDEXER_ESETFLAG) != 0;
        ALL_FLAGS |= INDEXER_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 24 + EOFFSET_CORRECTION, oldIndexer,
                    indexer, !oldIndexerESet));
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @see #isSetIndexer()
     * @see #getIndexer()
     * @see #setIndexer(IIndexerHandle)
     * @generated
     */
    public void unsetIndexer() {
        IIndexerHandle oldIndexer = indexer;
        boolean oldIndexerESet = (ALL_FLAGS & INDEXER_ESETFLAG) != 0;
        indexer = null;
        ALL_FLAGS &= ~INDEXER_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 24 + EOFFSET_CORRECTION, oldIndexer,
                    null, oldIndexerESet));
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @see #unsetIndexer()
     * @see #getIndexer()
     * @see #setIndexer(IIndexerHandle)
     * @generated
     */
    public boolean isSetIndexer() {
        if ((ALL_FLAGS & INDEXER_ESETFLAG) != 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * <!-- begin-user-doc --> Returns the value of the '<em><b>Property Group</b></em>' attribute. <!-- end-user-doc -->
     * @return the value of the '<em>Property Group</em>' attribute.
     * @see #isSetPropertyGroup()
     * @see #unsetPropertyGroup()
     * @see #setPropertyGroup(String)
     * @generated
     */
    public String getPropertyGroup() {
        return propertyGroup;
    }

    /**
     * <!-- begin-user-doc --> Sets the value of the '{@link com.ibm.team.jfs.resource.internal.impl.IndexEntryImpl#getPropertyGroup <em>Property Group</em>}'
     * attribute. <!-- end-user-doc --> <p>
     * </p>
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @param newPropertyGroup
     * the new value of the '<em>Property Group</em>' attribute.
     * @see #isSetPropertyGroup()
     * @see #unsetPropertyGroup()
     * @see #getPropertyGroup()
     * @generated
     */
    public void setPropertyGroup(String newPropertyGroup) {
        String oldPropertyGroup = propertyGroup;
        propertyGroup = newPropertyGroup;
        boolean oldPropertyGroupESet = (ALL_FLAGS & PROPERTY_GROUP_ESETFLAG) != 0;
        ALL_FLAGS |= PROPERTY_GROUP_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 25 + EOFFSET_CORRECTION, oldPropertyGroup,
                    propertyGroup, !oldPropertyGroupESet));
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @see #isSetPropertyGroup()
     * @see #getPropertyGroup()
     * @see #setPropertyGroup(String)
     * @generated
     */
    public void unsetPropertyGroup() {
        String oldPropertyGroup = propertyGroup;
        boolean oldPropertyGroupESet = (ALL_FLAGS & PROPERTY_GROUP_ESETFLAG) != 0;
        propertyGroup = PROPERTY_GROUP_EDEFAULT;
        ALL_FLAGS &= ~PROPERTY_GROUP_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 25 + EOFFSET_CORRECTION,
                    oldPropertyGroup, PROPERTY_GROUP_EDEFAULT, oldPropertyGroupESet));
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @see #unsetPropertyGroup()
     * @see #getPropertyGroup()
     * @see #setPropertyGroup(String)
     * @generated
     */
    public boolean isSetPropertyGroup() {
        if ((ALL_FLAGS & PROPERTY_GROUP_ESETFLAG) != 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated NOT
     */
    public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID,
            NotificationChain msgs) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 17:
                return ((InternalEList)getInternalStringTriples()).basicRemove(otherEnd, msgs);
            case 18:
                return ((InternalEList)getInternalTimestampTriples()).basicRemove(otherEnd, msgs);
            case 19:
                return ((InternalEList)getInternalBooleanTriples()).basicRemove(otherEnd, msgs);
            case 20:
                return ((InternalEList)getInternalIntegerTriples()).basicRemove(otherEnd, msgs);
            case 21:
                return ((InternalEList)getInternalUrlTriples()).basicRemove(otherEnd, msgs);
        }
        return super.eInverseRemove(otherEnd, featureID, msgs);
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated NOT
     */
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 17:
                return getInternalStringTriples();
            case 18:
                return getInternalTimestampTriples();
            case 19:
                return getInternalBooleanTriples();
            case 20:
                return getInternalIntegerTriples();
            case 21:
                return getInternalUrlTriples();
            case 22:
                return getSubjectId();
            case 23:
                if (resolve)
                    return getResource();
                return basicGetResource();
            case 24:
                if (resolve)
                    return getIndexer();
                return basicGetIndexer();
            case 25:
                return getPropertyGroup();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated NOT
     */
    public void eSet(int featureID, Object newValue) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 17:
                getInternalStringTriples().clear();
                getInternalStringTriples().addAll((Collection)newValue);
                return;
            case 18:
                getInternalTimestampTriples().clear();
                getInternalTimestampTriples().addAll((Collection)newValue);
                return;
            case 19:
                getInternalBooleanTriples().clear();
                getInternalBooleanTriples().addAll((Collection)newValue);
                return;
            case 20:
                getInternalIntegerTriples().clear();
                getInternalIntegerTriples().addAll((Collection)newValue);
                return;
            case 21:
                getInternalUrlTriples().clear();
                getInternalUrlTriples().addAll((Collection)newValue);
                return;
            case 22:
                setSubjectId((String)newValue);
                return;
            case 23:
                setResource((IResourceHandle)newValue);
                return;
            case 24:
                setIndexer((IIndexerHandle)newValue);
                return;
            case 25:
                setPropertyGroup((String)newValue);
                return;
        }
        super.eSet(featureID, newValue);
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated NOT
     */
    public void eUnset(int featureID) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 17:
                unsetInternalStringTriples();
                return;
            case 18:
                unsetInternalTimestampTriples();
                return;
            case 19:
                unsetInternalBooleanTriples();
                return;
            case 20:
                unsetInternalIntegerTriples();
                return;
            case 21:
                unsetInternalUrlTriples();
                return;
            case 22:
                unsetSubjectId();
                return;
            case 23:
                unsetResource();
                return;
            case 24:
                unsetIndexer();
                return;
            case 25:
                unsetPropertyGroup();
                return;
        }
        super.eUnset(featureID);
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated NOT
     */
    public boolean eIsSet(int featureID) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 17:
                return isSetInternalStringTriples();
            case 18:
                return isSetInternalTimestampTriples();
            case 19:
                return isSetInternalBooleanTriples();
            case 20:
                return isSetInternalIntegerTriples();
            case 21:
                return isSetInternalUrlTriples();
            case 22:
                return isSetSubjectId();
            case 23:
                return isSetResource();
            case 24:
                return isSetIndexer();
            case 25:
                return isSetPropertyGroup();
        }
        return super.eIsSet(featureID);
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
    public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
        if (baseClass == IIndexEntryHandle.class) {
            switch (baseFeatureID) {
                default:
                    return -1;
            }
        }
        if (baseClass == IndexEntryHandle.class) {
            switch (baseFeatureID) {
                default:
                    return -1;
            }
        }
        if (baseClass == IIndexEntry.class) {
            switch (baseFeatureID) {
                default:
                    return -1;
            }
        }
        if (baseClass == IndexEntry.class) {
            switch (baseFeatureID - EOFFSET_CORRECTION) {
                case 17:
                    return 17 + EOFFSET_CORRECTION;
                case 18:
                    return 18 + EOFFSET_CORRECTION;
                case 19:
                    return 19 + EOFFSET_CORRECTION;
                case 20:
                    return 20 + EOFFSET_CORRECTION;
                case 21:
                    return 21 + EOFFSET_CORRECTION;
                case 22:
                    return 22 + EOFFSET_CORRECTION;
                case 23:
                    return 23 + EOFFSET_CORRECTION;
                case 24:
                    return 24 + EOFFSET_CORRECTION;
                case 25:
                    return 25 + EOFFSET_CORRECTION;
                default:
                    return -1;
            }
        }
        return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated NOT
     */
    public String toString() {
        if (eIsProxy())
            return super.toString();

        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (subjectId: ");
        if ((ALL_FLAGS & SUBJECT_ID_ESETFLAG) != 0)
            result.append(subjectId);
        else
            result.append("<unset>");
        result.append(", propertyGroup: ");
        if ((ALL_FLAGS & PROPERTY_GROUP_ESETFLAG) != 0)
            result.append(propertyGroup);
        else
            result.append("<unset>");
        result.append(')');
        return result.toString();
    }

    // Custom methods to provide a way to access the index data in a more user-friendly way.

    protected Map<String, Map<String, List<IntegerTriple>>> getIntegerTriples() {
        if (fIntegerTriples == null) {
            fIntegerTriples = new HashMap<String, Map<String, List<IntegerTriple>>>();
            // add all the model objects to the structure ...
            Iterator<?> iterator = getInternalIntegerTriples().iterator();
            while (iterator.hasNext()) {
                IntegerTriple entry = (IntegerTriple)iterator.next();
                Map<String, List<IntegerTriple>> map = fIntegerTriples.get(entry.getSubjectId());
                if (map == null) {
                    map = new HashMap<String, List<IntegerTriple>>();
                    fIntegerTriples.put(entry.getSubjectId(), map);
                }
                List<IntegerTriple> list = map.get(entry.getPredicate());
                // what we really want is to add the object to the map ...
                if (list == null) {
                    list = new ArrayList<IntegerTriple>(); // we need this to be extensible!
                    map.put(entry.getPredicate(), list);
                }
                list.add(entry); // ok; so data can be duplicated ...
            }
        }
        return fIntegerTriples;
    }

    protected Map<String, Map<String, List<StringTriple>>> getStringTriples() {
        if (fStringTriples == null) {
            fStringTriples = new HashMap<String, Map<String, List<StringTriple>>>();
            // add all the model objects to the structure ...
            Iterator<?> iterator = getInternalStringTriples().iterator();
            while (iterator.hasNext()) {
                StringTriple entry = (StringTriple)iterator.next();
                Map<String, List<StringTriple>> map = fStringTriples.get(entry.getSubjectId());
                if (map == null) {
                    map = new HashMap<String, List<StringTriple>>();
                    fStringTriples.put(entry.getSubjectId(), map);
                }
                List<StringTriple> list = map.get(entry.getPredicate());
                // what we really want is to add the object to the map ...
                if (list == null) {
                    list = new ArrayList<StringTriple>(); // we need this to be extensible!
                    map.put(entry.getPredicate(), list);
                }
                list.add(entry); // ok; so data can be duplicated ...
            }
        }
        return fStringTriples;
    }

    protected Map<String, Map<String, List<TimestampTriple>>> getTimestampTriples() {
        if (fTimestampTriples == null) {
            fTimestampTriples = new HashMap<String, Map<String, List<TimestampTriple>>>();
            // add all the model objects to the structure ...
            Iterator<?> iterator = getInternalTimestampTriples().iterator();
            while (iterator.hasNext()) {
                TimestampTriple entry = (TimestampTriple)iterator.next();
                Map<String, List<TimestampTriple>> map = fTimestampTriples.get(entry.getSubjectId());
                if (map == null) {
                    map = new HashMap<String, List<TimestampTriple>>();
                    fTimestampTriples.put(entry.getSubjectId(), map);
                }
                List<TimestampTriple> list = map.get(entry.getPredicate());
                // what we really want is to add the object to the map ...
                if (list == null) {
                    list = new ArrayList<TimestampTriple>(); // we need this to be extensible!
                    map.put(entry.getPredicate(), list);
                }
                list.add(entry); // ok; so data can be duplicated ...
            }
        }
        return fTimestampTriples;
    }

    protected Map<String, Map<String, List<UrlTriple>>> getUrlTriples() {
        if (fUrlTriples == null) {
            fUrlTriples = new HashMap<String, Map<String, List<UrlTriple>>>();
            // add all the model objects to the structure ...
            Iterator<?> iterator = getInternalUrlTriples().iterator();
            while (iterator.hasNext()) {
                UrlTriple entry = (UrlTriple)iterator.next();
                Map<String, List<UrlTriple>> map = fUrlTriples.get(entry.getSubjectId());
                if (map == null) {
                    map = new HashMap<String, List<UrlTriple>>();
                    fUrlTriples.put(entry.getSubjectId(), map);
                }
                List<UrlTriple> list = map.get(entry.getPredicate());
                // what we really want is to add the object to the map ...
                if (list == null) {
                    list = new ArrayList<UrlTriple>(); // we need this to be extensible!
                    map.put(entry.getPredicate(), list);
                }
                list.add(entry); // ok; so data can be duplicated ...
            }
        }
        return fUrlTriples;
    }

    protected Map<String, Map<String, BooleanTriple>> getBooleanTriples() {
        if (fBooleanTriples == null) {
            fBooleanTriples = new HashMap<String, Map<String, BooleanTriple>>();
            // add all the model objects to the structure ...
            Iterator<?> iterator = getInternalBooleanTriples().iterator();
            while (iterator.hasNext()) {
                BooleanTriple entry = (BooleanTriple)iterator.next();
                Map<String, BooleanTriple> map = fBooleanTriples.get(entry.getSubjectId());
                if (map == null) {
                    map = new HashMap<String, BooleanTriple>();
                    fBooleanTriples.put(entry.getSubjectId(), map);
                }
                map.put(entry.getPredicate(), entry); // only one, this is a relation!
            }
        }
        return fBooleanTriples;
    }

    /**
     * Adds an integer valued triple to this index entry.
     *
     * @param subjectId
     * the subjectId
     * @param predicate
     * the predicate
     * @param object
     * the object of the triple.
     */
    public void addIntegerTriple(String subjectId, String predicate, Integer object) {
        // create the model entry ...
        IntegerTriple newEntry = ResourceFactory.eINSTANCE.createIntegerTriple();
        newEntry.setSubjectId(subjectId);
        newEntry.setPredicate(predicate);
        newEntry.setObject(object);

        // first update the local structure ...
        Map<String, List<IntegerTriple>> map = getIntegerTriples().get(subjectId);
        if (map == null) {
            map = new HashMap<String, List<IntegerTriple>>();
            getIntegerTriples().put(subjectId, map);
        }
        List<IntegerTriple> current = map.get(predicate);
        if (current == null) {
            current = Collections.singletonList(newEntry);
            map.put(predicate, current);
        } else {
            if (current.size() == 1) { // Conversion from singleton ...
                List<IntegerTriple> extensibleList = new ArrayList<IntegerTriple>();
                extensibleList.add(current.get(0)); // old item
                // Insert ...
                map.put(predicate, extensibleList);
                current = extensibleList;
            }
            current.add(newEntry); // ok; so data can be duplicated ...
        }

        // then update the model object
        getInternalIntegerTriples().add(newEntry);
    }

    /**
     * Adds a string valued triple to this index entry.
     *
     * @param subjectId
     * the subjectId
     * @param predicate
     * the predicate
     * @param object
     * the object of the triple.
     */
    public void addStringTriple(String subjectId, String predicate, String object) {
        // create the entry ...
        StringTriple newEntry = ResourceFactory.eINSTANCE.createStringTriple();
        newEntry.setSubjectId(subjectId);
        newEntry.setPredicate(predicate);
        newEntry.setObject(object);

        // first update the local structure ...
        Map<String, List<StringTriple>> map = getStringTriples().get(subjectId);
        if (map == null) {
            map = new HashMap<String, List<StringTriple>>();
            getStringTriples().put(subjectId, map);
        }
        List<StringTriple> current = map.get(predicate);
        if (current == null) {
            current = Collections.singletonList(newEntry);
            map.put(predicate, current);
        } else {
            if (current.size() == 1) { // Conversion from singleton ...
                List<StringTriple> extensibleList = new ArrayList<StringTriple>();
                extensibleList.add(current.get(0)); // old item
                // Insert ...
                map.put(predicate, extensibleList);
                current = extensibleList;
            }
            current.add(newEntry); // ok; so data can be duplicated ...
        }

        // then update the model object
        getInternalStringTriples().add(newEntry);
    }

    /**
     * Adds a timestamp valued triple to this index entry.
     *
     * @param subjectId
     * the subjectId
     * @param predicate
     * the predicate
     * @param object
     * the object of the triple.
     */
    public void addTimestampTriple(String subjectId, String predicate, Timestamp object) {
        // create the model entry ...
        TimestampTriple newEntry = ResourceFactory.eINSTANCE.createTimestampTriple();
        newEntry.setSubjectId(subjectId);
        newEntry.setPredicate(predicate);
        newEntry.setObject(object);

        // first update the local structure ...
        Map<String, List<TimestampTriple>> map = getTimestampTriples().get(subjectId);
        if (map == null) {
            map = new HashMap<String, List<TimestampTriple>>();
            getTimestampTriples().put(subjectId, map);
        }
        List<TimestampTriple> current = map.get(predicate);
        if (current == null) {
            current = Collections.singletonList(newEntry);
            map.put(predicate, current);
        } else {
            if (current.size() == 1) { // Conversion from singleton ...
                List<TimestampTriple> extensibleList = new ArrayList<TimestampTriple>();
                extensibleList.add(current.get(0)); // old item
                // Insert ...
                map.put(predicate, extensibleList);
                current = extensibleList;
            }
            current.add(newEntry); // ok; so data can be duplicated ...
        }

        // then update the model object
        getInternalTimestampTriples().add(newEntry);
    }

    /**
     * Adds a url valued triple to this index entry.
     *
     * @param subjectId
     * the subjectId
     * @param predicate
     * the predicate
     * @param object
     * the object of the triple.
     */
    public void addUrlTriple(String subjectId, String predicate, String object) {
        // create the entry ...
        UrlTriple newEntry = ResourceFactory.eINSTANCE.createUrlTriple();
        newEntry.setSubjectId(subjectId);
        newEntry.setPredicate(predicate);
        newEntry.setObject(object);

        // first update the local structure ...
        Map<String, List<UrlTriple>> map = getUrlTriples().get(subjectId);
        if (map == null) {
            map = new HashMap<String, List<UrlTriple>>();
            getUrlTriples().put(subjectId, map);
        }
        List<UrlTriple> current = map.get(predicate);
        if (current == null) {
            current = Collections.singletonList(newEntry);
            map.put(predicate, current);
        } else {
            if (current.size() == 1) { // Conversion from singleton ...
                List<UrlTriple> extensibleList = new ArrayList<UrlTriple>();
                extensibleList.add(current.get(0)); // old item
                // Insert ...
                map.put(predicate, extensibleList);
                current = extensibleList;
            }
            current.add(newEntry); // ok; so data can be duplicated ...
        }

        // then update the model object
        getInternalUrlTriples().add(newEntry);
    }

    /**
     * Obtains the boolean object associated with this entry.
     *
     * @param subjectId
     * the subject identifier.
     * @param predicate
     * the predicate.
     * @return the boolean object associated with this index entry.
     */
    public Boolean getBooleanTripleObject(String subjectId, String predicate) {
        Boolean result = Boolean.FALSE;

        // first obtain the property array for the subject ...
        Map<String, BooleanTriple> map = getBooleanTriples().get(subjectId);
        if (map != null) {
            BooleanTriple value = map.get(predicate);
            result = value == null ? null : value.isObject() ? Boolean.TRUE : Boolean.FALSE;
        }
        return result;
    }

    /**
     * Obtains the integer object associated with this entry.
     *
     * @param subjectId
     * the subject identifier.
     * @param predicate
     * the predicate.
     * @return the integer object associated with this index entry.
     */
    public Integer getIntegerTripleObject(String subjectId, String predicate) {
        Integer result = null;

        // first obtain the property array for the subject ...
        Map<String, List<IntegerTriple>> map = getIntegerTriples().get(subjectId);
        if (map != null) {
            List<IntegerTriple> values = map.get(predicate);
            if (values != null && values.size() > 0) {
                assertSingleValuedInteger(subjectId, predicate);
                result = values.get(0).getObject(); // Of course opt for the first item here ...
            }
        }
        return result;
    }

    /**
     * Obtains the integer objects associated with this entry.
     *
     * @param subjectId
     * the subject identifier.
     * @param predicate
     * the predicate.
     * @return the integer objects associated with this index entry.
     */
    public List<Integer> getIntegerTripleObjects(String subjectId, String predicate) {
        List<Integer> result = EMPTY_INTEGER_VALUES;

        // first obtain the property array for the subject ...
        Map<String, List<IntegerTriple>> map = getIntegerTriples().get(subjectId);
        if (map != null) {
            List<IntegerTriple> values = map.get(predicate);
            if (values != null && values.size() > 0) {
                result = new ArrayList<Integer>(values.size());
                for (IntegerTriple integerTriple: values) {
                    result.add(integerTriple.getObject());
                }
            }
        }
        return result;
    }

    /**
     * Obtains the string object associated with this entry.
     *
     * @param subjectId
     * the subject identifier.
     * @param predicate
     * the predicate.
     * @return the string object associated with this index entry.
     */
    public String getStringTripleObject(String subjectId, String predicate) {
        String result = null;

        // first obtain the property array for the subject ...
        Map<String, List<StringTriple>> map = getStringTriples().get(subjectId);
        if (map != null) {
            List<StringTriple> values = map.get(predicate);
            if (values != null && values.size() > 0) {
                assertSingleValuedString(subjectId, predicate);
                result = values.get(0).getObject(); // Of course opt for the first item here ...
            }
        }
        return result;
    }

    /**
     * Obtains the string objects associated with this entry.
     *
     * @param subjectId
     * the subject identifier.
     * @param predicate
     * the predicate.
     * @return the string objects associated with this index entry.
     */
    public List<String> getStringTripleObjects(String subjectId, String predicate) {
        List<String> result = EMPTY_STRING_VALUES;

        // first obtain the property array for the subject ...
        Map<String, List<StringTriple>> map = getStringTriples().get(subjectId);
        if (map != null) {
            List<StringTriple> values = map.get(predicate);
            if (values != null && values.size() > 0) {
                result = new ArrayList<String>(values.size());
                for (StringTriple stringTriple: values) {
                    result.add(stringTriple.getObject());
                }
            }
        }
        return result;
    }

    /**
     * Obtains the timestamp object associated with this entry.
     *
     * @param subjectId
     * the subject identifier.
     * @param predicate
     * the predicate.
     * @return the timestamp object associated with this index entry.
     */
    public Timestamp getTimestampTripleObject(String subjectId, String predicate) {
        Timestamp result = null;

        // first obtain the property array for the subject ...
        Map<String, List<TimestampTriple>> map = getTimestampTriples().get(subjectId);
        if (map != null) {
            List<TimestampTriple> values = map.get(predicate);
            if (values != null && values.size() > 0) {
                assertSingleValuedTimestamp(subjectId, predicate);
                result = values.get(0).getObject(); // Of course opt for the first item here ...
            }
        }
        return result;
    }

    /**
     * Obtains the timestamp objects associated with this entry.
     *
     * @param subjectId
     * the subject identifier.
     * @param predicate
     * the predicate.
     * @return the timestamp objects associated with this index entry.
     */
    public List<Timestamp> getTimestampTripleObjects(String subjectId, String predicate) {
        List<Timestamp> result = EMPTY_TIMESTAMP_VALUES;

        // first obtain the property array for the subject ...
        Map<String, List<TimestampTriple>> map = getTimestampTriples().get(subjectId);
        if (map != null) {
            List<TimestampTriple> values = map.get(predicate);
            if (values != null && values.size() > 0) {
                result = new ArrayList<Timestamp>(values.size());
                for (TimestampTriple timestampTriple: values) {
                    result.add(timestampTriple.getObject());
                }
            }
        }
        return result;
    }

    /**
     * Obtains the url object associated with this entry.
     *
     * @param subjectId
     * the subject identifier.
     * @param predicate
     * the predicate.
     * @return the url object associated with this index entry.
     */
    public String getUrlTripleObject(String subjectId, String predicate) {
        String result = null;

        // first obtain the property array for the subject ...
        Map<String, List<UrlTriple>> map = getUrlTriples().get(subjectId);
        if (map != null) {
            List<UrlTriple> values = map.get(predicate);
            if (values != null && values.size() > 0) {
                assertSingleValuedUrl(subjectId, predicate);
                result = values.get(0).getObject(); // Of course opt for the first item here ...
            }
        }
        return result;
    }

    /**
     * Obtains the url objects associated with this entry.
     *
     * @param subjectId
     * the subject identifier.
     * @param predicate
     * the predicate.
     * @return the url objects associated with this index entry.
     */
    public List<String> getUrlTripleObjects(String subjectId, String predicate) {
        List<String> result = EMPTY_STRING_VALUES;

        // first obtain the property array for the subject ...
        Map<String, List<UrlTriple>> map = getUrlTriples().get(subjectId);
        if (map != null) {
            List<UrlTriple> values = map.get(predicate);
            if (values != null && values.size() > 0) {
                result = new ArrayList<String>(values.size());
                for (UrlTriple stringTriple: values) {
                    result.add(stringTriple.getObject());
                }
            }
        }
        return result;
    }

    /**
     * Determines whether a boolean object is associated with this entry.
     *
     * @param subjectId
     * the subject identifier.
     * @param predicate
     * the predicate.
     * @return <code>true</code> if a boolean object is associated with this index entry.
     */
    public boolean isSetBooleanTripleObject(String subjectId, String predicate) {
        Map<String, BooleanTriple> map = getBooleanTriples().get(subjectId);
        if (map != null) {
            return map.containsKey(predicate);
        }
        return false;
    }

    /**
     * Determines whether an integer triple is associated with this entry.
     *
     * @param subjectId
     * the subject identifier.
     * @param predicate
     * the predicate.
     * @return <code>true</code> if an integer triple is associated with this index entry.
     */
    public boolean isSetIntegerTripleObject(String subjectId, String predicate) {
        Map<String, List<IntegerTriple>> map = getIntegerTriples().get(subjectId);
        if (map != null) {
            return map.containsKey(predicate);
        }
        return false;
    }

    /**
     * Determines whether a string triple is associated with this entry.
     *
     * @param subjectId
     * the subject identifier.
     * @param predicate
     * the predicate.
     * @return <code>true</code> if a string triple is associated with this index entry.
     */
    public boolean isSetStringTripleObject(String subjectId, String predicate) {
        Map<String, List<StringTriple>> map = getStringTriples().get(subjectId);
        if (map != null) {
            return map.containsKey(predicate);
        }
        return false;
    }

    /**
     * Determines whether a timestamp triple is associated with this entry.
     *
     * @param subjectId
     * the subject identifier.
     * @param predicate
     * the predicate.
     * @return <code>true</code> if a timestamp triple is associated with this index entry.
     */
    public boolean isSetTimestampTripleObject(String subjectId, String predicate) {
        Map<String, List<TimestampTriple>> map = getTimestampTriples().get(subjectId);
        if (map != null) {
            return map.containsKey(predicate);
        }
        return false;
    }

    /**
     * Determines whether a url triple is associated with this entry.
     *
     * @param subjectId
     * the subject identifier.
     * @param predicate
     * the predicate.
     * @return <code>true</code> if a url triple is associated with this index entry.
     */
    public boolean isSetUrlTripleObject(String subjectId, String predicate) {
        Map<String, List<UrlTriple>> map = getUrlTriples().get(subjectId);
        if (map != null) {
            return map.containsKey(predicate);
        }
        return false;
    }

    /**
     * Sets the boolean object associated with this index entry. This removes any existing boolean entry.
     *
     * @param subjectId
     * the subject identifier.
     * @param predicate
     * the predicate.
     * @param object
     * The object with which the relation is set.
     */
    public void setBooleanTriple(String subjectId, String predicate, Boolean object) {
        // first remove any pre-existing relation ...
        unsetBooleanTripleObject(subjectId, predicate);

        // then we can add the object to the model and structure...
        BooleanTriple newEntry = ResourceFactory.eINSTANCE.createBooleanTriple();
        newEntry.setSubjectId(subjectId);
        newEntry.setPredicate(predicate);
        newEntry.setObject(object);

        getInternalBooleanTriples().add(newEntry);

        Map<String, BooleanTriple> map = getBooleanTriples().get(subjectId);
        if (map == null) {
            map = new HashMap<String, BooleanTriple>();
            fBooleanTriples.put(subjectId, map);
        }
        map.put(predicate, newEntry);
    }

    /**
     * Sets the integer object associated with this index entry. This removes any existing integer entry.
     *
     * @param subjectId
     * the subject identifier.
     * @param predicate
     * the predicate.
     * @param object
     * The object with which the relation is set.
     */
    public void setIntegerTriple(String subjectId, String predicate, Integer object) {
        assertSingleValuedInteger(subjectId, predicate);

        unsetIntegerTripleObject(subjectId, predicate);

        addIntegerTriple(subjectId, predicate, object);
    }

    /**
     * Sets the integer objects associated with this index entry.
     * This replaces any existing integer entries for the subjectId and predicate.
     *
     * @param subjectId
     * the subject identifier.
     * @param predicate
     * the predicate.
     * @param objects
     * The objects with which the relation is set.
     */
    public void setIntegerTriple(String subjectId, String predicate, List<Integer> objects) {
        // first get rid of any existing relations(s) ...
        unsetIntegerTripleObject(subjectId, predicate);

        // then add the object(s) to the model and structure ...
        List<IntegerTriple> valueEntries = new ArrayList<IntegerTriple>(objects.size());
        for (Integer object: objects) {
            IntegerTriple newEntry = ResourceFactory.eINSTANCE.createIntegerTriple();
            newEntry.setSubjectId(subjectId);
            newEntry.setPredicate(predicate);
            newEntry.setObject(object);
            valueEntries.add(newEntry);

            getInternalIntegerTriples().add(newEntry);
        }
        Map<String, List<IntegerTriple>> map = getIntegerTriples().get(subjectId);
        if (map == null) {
            map = new HashMap<String, List<IntegerTriple>>();
            fIntegerTriples.put(subjectId, map);
        }
        map.put(predicate, valueEntries);
    }

    /**
     * Sets the string object associated with this index entry. This removes any existing string entry.
     *
     * @param subjectId
     * the subject identifier.
     * @param predicate
     * the predicate.
     * @param object
     * The object with which the relation is set.
     */
    public void setStringTriple(String subjectId, String predicate, String object) {
        assertSingleValuedString(subjectId, predicate);

        unsetStringTripleObject(subjectId, predicate);

        addStringTriple(subjectId, predicate, object);
    }

    /**
     * Sets the string objects associated with this index entry.
     * This replaces any existing string entries for the subjectId and predicate.
     *
     * @param subjectId
     * the subject identifier.
     * @param predicate
     * the predicate.
     * @param objects
     * The objects with which the relation is set.
     */
    public void setStringTriple(String subjectId, String predicate, List<String> objects) {
        // first get rid of any existing relations(s) ...
        unsetStringTripleObject(subjectId, predicate);

        // then add the object(s) to the model and structure ...
        List<StringTriple> valueEntries = new ArrayList<StringTriple>(objects.size());
        for (String object: objects) {
            StringTriple newEntry = ResourceFactory.eINSTANCE.createStringTriple();
            newEntry.setSubjectId(subjectId);
            newEntry.setPredicate(predicate);
            newEntry.setObject(object);
            valueEntries.add(newEntry);

            getInternalStringTriples().add(newEntry);
        }
        Map<String, List<StringTriple>> map = getStringTriples().get(subjectId);
        if (map == null) {
            map = new HashMap<String, List<StringTriple>>();
            fStringTriples.put(subjectId, map);
        }
        map.put(predicate, valueEntries);
    }

    /**
     * Sets the timestamp object associated with this index entry. This removes any existing timestamp entry.
     *
     * @param subjectId
     * the subject identifier.
     * @param predicate
     * the predicate.
     * @param object
     * The object with which the relation is set.
     */
    public void setTimestampTriple(String subjectId, String predicate, Timestamp object) {
        assertSingleValuedTimestamp(subjectId, predicate);

        unsetTimestampTripleObject(subjectId, predicate);

        addTimestampTriple(subjectId, predicate, object);
    }

    /**
     * Sets the timestamp objects associated with this index entry.
     * This replaces any existing timestamp entries for the subjectId and predicate.
     *
     * @param subjectId
     * the subject identifier.
     * @param predicate
     * the predicate.
     * @param objects
     * The objects with which the relation is set.
     */
    public void setTimestampTriple(String subjectId, String predicate, List<Timestamp> objects) {
        // first get rid of any existing relations(s) ...
        unsetTimestampTripleObject(subjectId, predicate);

        // then add the object(s) to the model and structure ...
        List<TimestampTriple> valueEntries = new ArrayList<TimestampTriple>(objects.size());
        for (Timestamp object: objects) {
            TimestampTriple newEntry = ResourceFactory.eINSTANCE.createTimestampTriple();
            newEntry.setSubjectId(subjectId);
            newEntry.setPredicate(predicate);
            newEntry.setObject(object);
            valueEntries.add(newEntry);

            getInternalTimestampTriples().add(newEntry);
        }
        Map<String, List<TimestampTriple>> map = getTimestampTriples().get(subjectId);
        if (map == null) {
            map = new HashMap<String, List<TimestampTriple>>();
            fTimestampTriples.put(subjectId, map);
        }
        map.put(predicate, valueEntries);
    }

    /**
     * Sets the url object associated with this index entry. This removes any existing url entry.
     *
     * @param subjectId
     * the subject identifier.
     * @param predicate
     * the predicate.
     * @param object
     * The object with which the relation is set.
     */
    public void setUrlTriple(String subjectId, String predicate, String object) {
        assertSingleValuedUrl(subjectId, predicate);

        unsetUrlTripleObject(subjectId, predicate);

        addUrlTriple(subjectId, predicate, object);
    }

    /**
     * Sets the url objects associated with this index entry.
     * This replaces any existing url entries for the subjectId and predicate.
     *
     * @param subjectId
     * the subject identifier.
     * @param predicate
     * the predicate.
     * @param objects
     * The objects with which the relation is set.
     */
    public void setUrlTriple(String subjectId, String predicate, List<String> objects) {
        // first get rid of any existing relations(s) ...
        unsetUrlTripleObject(subjectId, predicate);

        // then add the object(s) to the model and structure ...
        List<UrlTriple> valueEntries = new ArrayList<UrlTriple>(objects.size());
        for (String object: objects) {
            UrlTriple newEntry = ResourceFactory.eINSTANCE.createUrlTriple();
            newEntry.setSubjectId(subjectId);
            newEntry.setPredicate(predicate);
            newEntry.setObject(object);
            valueEntries.add(newEntry);

            getInternalUrlTriples().add(newEntry);
        }
        Map<String, List<UrlTriple>> map = getUrlTriples().get(subjectId);
        if (map == null) {
            map = new HashMap<String, List<UrlTriple>>();
            fUrlTriples.put(subjectId, map);
        }
        map.put(predicate, valueEntries);
    }

    /**
     * Removes the boolean object associated with this index entry.
     *
     * @param subjectId
     * the subject identifier.
     * @param predicate
     * the predicate.
     */
    public void unsetBooleanTripleObject(String subjectId, String predicate) {
        Map<String, BooleanTriple> map = getBooleanTriples().get(subjectId);
        if (map != null) {
            BooleanTriple value = map.get(predicate);
            getInternalBooleanTriples().remove(value);
            map.remove(predicate);
            if (map.size() == 0)
                getBooleanTriples().remove(subjectId);
        }
    }

    /**
     * Removes all integer triples that match the predicate and subjectId from the index entry.
     *
     * @param subjectId
     * the subject identifier.
     * @param predicate
     * the predicate.
     */
    public void unsetIntegerTripleObject(String subjectId, String predicate) {
        Map<String, List<IntegerTriple>> map = getIntegerTriples().get(subjectId);
        if (map != null) {
            List<IntegerTriple> values = map.get(predicate);
            if (values != null)
                getInternalIntegerTriples().removeAll(values);
            map.remove(predicate);
            if (map.size() == 0)
                getIntegerTriples().remove(subjectId);
        }
    }

    /**
     * Removes all string triples that match the predicate and subjectId from the index entry.
     *
     * @param subjectId
     * the subject identifier.
     * @param predicate
     * the predicate.
     */
    public void unsetStringTripleObject(String subjectId, String predicate) {
        Map<String, List<StringTriple>> map = getStringTriples().get(subjectId);
        if (map != null) {
            List<StringTriple> values = map.get(predicate);
            if (values != null)
                getInternalStringTriples().removeAll(values);
            map.remove(predicate);
            if (map.size() == 0)
                getStringTriples().remove(subjectId);
        }
    }

    /**
     * Removes all timestamp triples that match the predicate and subjectId from the index entry.
     *
     * @param subjectId
     * the subject identifier.
     * @param predicate
     * the predicate.
     */
    public void unsetTimestampTripleObject(String subjectId, String predicate) {
        Map<String, List<TimestampTriple>> map = getTimestampTriples().get(subjectId);
        if (map != null) {
            List<TimestampTriple> values = map.get(predicate);
            if (values != null)
                getInternalTimestampTriples().removeAll(values);
            map.remove(predicate);
            if (map.size() == 0)
                getTimestampTriples().remove(subjectId);
        }
    }

    /**
     * Removes all url triples that match the predicate and subjectId from the index entry.
     *
     * @param subjectId
     * the subject identifier.
     * @param predicate
     * the predicate.
     */
    public void unsetUrlTripleObject(String subjectId, String predicate) {
        Map<String, List<UrlTriple>> map = getUrlTriples().get(subjectId);
        if (map != null) {
            List<UrlTriple> values = map.get(predicate);
            if (values != null)
                getInternalUrlTriples().removeAll(values);
            map.remove(predicate);
            if (map.size() == 0)
                getUrlTriples().remove(subjectId);
        }
    }

    private void assertSingleValuedInteger(String subjectId, String predicate) {
        Map<String, List<IntegerTriple>> map = getIntegerTriples().get(subjectId);
        if (map != null) {
            List<IntegerTriple> values = map.get(predicate);
            if (values != null && values.size() > 1) {
                throw new IllegalStateException("Property setting should be single-valued: " + predicate);
            }
        }
    }

    private void assertSingleValuedString(String subjectId, String predicate) {
        Map<String, List<StringTriple>> map = getStringTriples().get(subjectId);
        if (map != null) {
            List<StringTriple> values = map.get(predicate);
            if (values != null && values.size() > 1) {
                throw new IllegalStateException("Property setting should be single-valued: " + predicate);
            }
        }
    }

    private void assertSingleValuedTimestamp(String subjectId, String predicate) {
        Map<String, List<TimestampTriple>> map = getTimestampTriples().get(subjectId);
        if (map != null) {
            List<TimestampTriple> values = map.get(predicate);
            if (values != null && values.size() > 1) {
                throw new IllegalStateException("Property setting should be single-valued: " + predicate);
            }
        }
    }

    private void assertSingleValuedUrl(String subjectId, String predicate) {
        Map<String, List<UrlTriple>> map = getUrlTriples().get(subjectId);
        if (map != null) {
            List<UrlTriple> values = map.get(predicate);
            if (values != null && values.size() > 1) {
                throw new IllegalStateException("Property setting should be single-valued: " + predicate);
            }
        }
    }

    /**
     * Removes an integer triple from the index entry.
     *
     * @param subjectId
     * the subject identifier.
     * @param predicate
     * the predicate.
     * @return <code>true</code> if the value was removed successfully and <code>false</code> otherwise.
     */
    public boolean removeIntegerTriple(String subjectId, String predicate, Integer object) {
        Map<String, List<IntegerTriple>> map = getIntegerTriples().get(subjectId);
        if (map != null) {
            List<IntegerTriple> values = map.get(predicate);
            if (values != null && values.size() > 0) {
                IntegerTriple found  = null;
                for (IntegerTriple integerTriple: values) {
                    if (integerTriple.getObject() == object) {
                        found = integerTriple;
                        break;
                    }
                }
                if (found != null) {
                    values.remove(found);
                    getInternalIntegerTriples().remove(found);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Removes a string triple from the index entry.
     *
     * @param subjectId
     * the subject identifier.
     * @param predicate
     * the predicate.
     * @return <code>true</code> if the value was removed successfully and <code>false</code> otherwise.
     */
    public boolean removeStringTriple(String subjectId, String predicate, String object) {
        Map<String, List<StringTriple>> map = getStringTriples().get(subjectId);
        if (map != null) {
            List<StringTriple> values = map.get(predicate);
            if (values != null && values.size() > 0) {
                StringTriple found  = null;
                for (StringTriple stringTriple: values) {
                    if (stringTriple.getObject().equals(object)){
                        found = stringTriple;
                        break;
                    }
                }
                if (found != null) {
                    values.remove(found);
                    getInternalStringTriples().remove(found);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Removes a timestamp triple from the index entry.
     *
     * @param subjectId
     * the subject identifier.
     * @param predicate
     * the predicate.
     * @return <code>true</code> if the value was removed successfully and <code>false</code> otherwise.
     */
    public boolean removeTimestampTriple(String subjectId, String predicate, Timestamp object) {
        Map<String, List<TimestampTriple>> map = getTimestampTriples().get(subjectId);
        if (map != null) {
            List<TimestampTriple> values = map.get(predicate);
            if (values != null && values.size() > 0) {
                TimestampTriple found  = null;
                for (TimestampTriple timestampTriple: values) {
                    if (timestampTriple.getObject() == object) {
                        found = timestampTriple;
                        break;
                    }
                }
                if (found != null) {
                    values.remove(found);
                    getInternalTimestampTriples().remove(found);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Removes an url triple from the index entry.
     *
     * @param subjectId
     * the subject identifier.
     * @param predicate
     * the predicate.
     * @return <code>true</code> if the value was removed successfully and <code>false</code> otherwise.
     */
    public boolean removeUrlTriple(String subjectId, String predicate, String object) {
        Map<String, List<UrlTriple>> map = getUrlTriples().get(subjectId);
        if (map != null) {
            List<UrlTriple> values = map.get(predicate);
            if (values != null && values.size() > 0) {
                UrlTriple found  = null;
                for (UrlTriple stringTriple: values) {
                    if (stringTriple.getObject().equals(object)){
                        found = stringTriple;
                        break;
                    }
                }
                if (found != null) {
                    values.remove(found);
                    getInternalUrlTriples().remove(found);
                    return true;
                }
            }
        }
        return false;
    }

} // IndexEntryImpl
