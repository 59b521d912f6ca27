package com.ibm.team.jrs.internal.impl;

import com.ibm.team.jrs.IIndexEntry;
import com.ibm.team.jrs.IIndexEntryHandle;
import com.ibm.team.jrs.IIndexerHandle;
import com.ibm.team.jrs.IResourceHandle;
import com.ibm.team.jrs.internal.BooleanTriple;
import com.ibm.team.jrs.internal.IndexEntry;
import com.ibm.team.jrs.internal.IndexEntryHandle;
import com.ibm.team.jrs.internal.IntegerTriple;
import com.ibm.team.jrs.internal.JrsFactory;
import com.ibm.team.jrs.internal.JrsPackage;
import com.ibm.team.jrs.internal.StringTriple;
import com.ibm.team.jrs.internal.TimestampTriple;
import com.ibm.team.jrs.internal.UrlTriple;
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
 * <!-- begin-user-doc --> An implementation of the model object '<em><b>Index Entry</b></em>'. <!--
 * end-user-doc -->
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.ibm.team.jrs.internal.impl.IndexEntryImpl#getInternalStringTriples <em>Internal String Triples</em>}</li>
 *   <li>{@link com.ibm.team.jrs.internal.impl.IndexEntryImpl#getInternalTimestampTriples <em>Internal Timestamp Triples</em>}</li>
 *   <li>{@link com.ibm.team.jrs.internal.impl.IndexEntryImpl#getInternalBooleanTriples <em>Internal Boolean Triples</em>}</li>
 *   <li>{@link com.ibm.team.jrs.internal.impl.IndexEntryImpl#getInternalIntegerTriples <em>Internal Integer Triples</em>}</li>
 *   <li>{@link com.ibm.team.jrs.internal.impl.IndexEntryImpl#getInternalUrlTriples <em>Internal Url Triples</em>}</li>
 *   <li>{@link com.ibm.team.jrs.internal.impl.IndexEntryImpl#getSubjectId <em>Subject Id</em>}</li>
 *   <li>{@link com.ibm.team.jrs.internal.impl.IndexEntryImpl#getResource <em>Resource</em>}</li>
 *   <li>{@link com.ibm.team.jrs.internal.impl.IndexEntryImpl#getIndexer <em>Indexer</em>}</li>
 *   <li>{@link com.ibm.team.jrs.internal.impl.IndexEntryImpl#getPropertyGroup <em>Property Group</em>}</li>
 * </ul>
 * </p>
 *
 * @generated
 */
public class IndexEntryImpl extends SimpleItemImpl implements IndexEntry {
    // caches of computed values
    private Map<String, Map<String, List<StringTriple>>> fStringTriples = null;
    private Map<String, Map<String, BooleanTriple>> fBooleanTriples = null;
    private Map<String, Map<String, List<IntegerTriple>>> fIntegerTriples = null;
    private Map<String, Map<String, List<TimestampTriple>>> fTimestampTriples = null;
    private Map<String, Map<String, List<UrlTriple>>> fUrlTriples = null;

    private final static List<String> EMPTY_STRING_VALUES = Collections.<String> emptyList();
    private final static List<Integer> EMPTY_INTEGER_VALUES = Collections.<Integer> emptyList();
    private final static List<Timestamp> EMPTY_TIMESTAMP_VALUES = Collections.<Timestamp> emptyList();

    /**
     * Bit field holding the "is set" flags of the features.
     */
    protected int ALL_FLAGS = 0;

    /**
     * The flag representing whether the Subject Id attribute has been set.
     */
    protected static final int SUBJECT_ID_ESETFLAG = 1 << 11;

    /**
     * The flag representing whether the Resource association has been set.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     */
    protected static final int RESOURCE_ESETFLAG = 1 << 12;

    /**
     * The flag representing whether the Indexer association has been set.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     */
    protected static final int INDEXER_ESETFLAG = 1 << 13;

    /**
     * The flag representing whether the Property Group attribute has been set.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     */
    protected static final int PROPERTY_GROUP_ESETFLAG = 1 << 14;

    /**
     * The cached value of the '{@link #getInternalStringTriples() <em>Internal String Triples</em>}' containment reference list.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @see #getInternalStringTriples()
     * @generated
     * @ordered
     */
    protected EList internalStringTriples;

    /**
     * The cached value of the '{@link #getInternalTimestampTriples() <em>Internal Timestamp Triples</em>}' containment reference list.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @see #getInternalTimestampTriples()
     * @generated
     * @ordered
     */
    protected EList internalTimestampTriples;

    /**
     * The cached value of the '{@link #getInternalBooleanTriples() <em>Internal Boolean Triples</em>}' containment reference list.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @see #getInternalBooleanTriples()
     * @generated
     * @ordered
     */
    protected EList internalBooleanTriples;

    /**
     * The cached value of the '{@link #getInternalIntegerTriples() <em>Internal Integer Triples</em>}' containment reference list.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @see #getInternalIntegerTriples()
     * @generated
     * @ordered
     */
    protected EList internalIntegerTriples;

    /**
     * The cached value of the '{@link #getInternalUrlTriples() <em>Internal Url Triples</em>}' containment reference list.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @see #getInternalUrlTriples()
     * @generated
     * @ordered
     */
    protected EList internalUrlTriples;

    /**
     * The default value of the '{@link #getSubjectId() <em>Subject Id</em>}' attribute.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @see #getSubjectId()
     * @generated
     * @ordered
     */
    protected static final String SUBJECT_ID_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getSubjectId() <em>Subject Id</em>}' attribute.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @see #getSubjectId()
     * @generated
     * @ordered
     */
    protected String subjectId = SUBJECT_ID_EDEFAULT;

    /**
     * The cached value of the '{@link #getResource() <em>Resource</em>}' reference.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @see #getResource()
     * @generated
     * @ordered
     */
    protected IResourceHandle resource;

    /**
     * The cached value of the '{@link #getIndexer() <em>Indexer</em>}' reference.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @see #getIndexer()
     * @generated
     * @ordered
     */
    protected IIndexerHandle indexer;

    /**
     * The default value of the '{@link #getPropertyGroup() <em>Property Group</em>}' attribute.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @see #getPropertyGroup()
     * @generated
     * @ordered
     */
    protected static final String PROPERTY_GROUP_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getPropertyGroup() <em>Property Group</em>}' attribute.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @see #getPropertyGroup()
     * @generated
     * @ordered
     */
    protected String propertyGroup = PROPERTY_GROUP_EDEFAULT;

    /**
     * Shift between the local feature ids used below and the feature ids of the registered package.
     */
    private static final int EOFFSET_CORRECTION = JrsPackage.Literals.INDEX_ENTRY
            .getFeatureID(JrsPackage.Literals.INDEX_ENTRY__INTERNAL_STRING_TRIPLES) - 17;

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     * @ordered
     */
    protected IndexEntryImpl() {
        super();
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     */
    @Override
    protected EClass eStaticClass() {
        return JrsPackage.Literals.INDEX_ENTRY;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     */
    public List getInternalStringTriples() {
        if (this.internalStringTriples == null) {
            this.internalStringTriples = new EObjectContainmentEList.Unsettable(StringTriple.class, this,
                    17 + EOFFSET_CORRECTION);
        }
        return this.internalStringTriples;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     */
    public void unsetInternalStringTriples() {
        if (this.internalStringTriples != null) {
            ((InternalEList.Unsettable) this.internalStringTriples).unset();
        }
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     */
    public boolean isSetInternalStringTriples() {
        if ((this.internalStringTriples != null) && ((InternalEList.Unsettable) this.internalStringTriples).isSet()) {
            return true;
        }
        return false;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     */
    public List getInternalTimestampTriples() {
        if (this.internalTimestampTriples == null) {
            this.internalTimestampTriples = new EObjectContainmentEList.Unsettable(TimestampTriple.class, this,
                    18 + EOFFSET_CORRECTION);
        }
        return this.internalTimestampTriples;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     */
    public void unsetInternalTimestampTriples() {
        if (this.internalTimestampTriples != null) {
            ((InternalEList.Unsettable) this.internalTimestampTriples).unset();
        }
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     */
    public boolean isSetInternalTimestampTriples() {
        if ((this.internalTimestampTriples != null) && ((InternalEList.Unsettable) this.internalTimestampTriples).isSet()) {
            return true;
        }
        return false;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     */
    public List getInternalBooleanTriples() {
        if (this.internalBooleanTriples == null) {
            this.internalBooleanTriples = new EObjectContainmentEList.Unsettable(BooleanTriple.class, this,
                    19 + EOFFSET_CORRECTION);
        }
        return this.internalBooleanTriples;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     */
    public void unsetInternalBooleanTriples() {
        if (this.internalBooleanTriples != null) {
            ((InternalEList.Unsettable) this.internalBooleanTriples).unset();
        }
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     */
    public boolean isSetInternalBooleanTriples() {
        if ((this.internalBooleanTriples != null) && ((InternalEList.Unsettable) this.internalBooleanTriples).isSet()) {
            return true;
        }
        return false;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     */
    public List getInternalIntegerTriples() {
        if (this.internalIntegerTriples == null) {
            this.internalIntegerTriples = new EObjectContainmentEList.Unsettable(IntegerTriple.class, this,
                    20 + EOFFSET_CORRECTION);
        }
        return this.internalIntegerTriples;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     */
    public void unsetInternalIntegerTriples() {
        if (this.internalIntegerTriples != null) {
            ((InternalEList.Unsettable) this.internalIntegerTriples).unset();
        }
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     */
    public boolean isSetInternalIntegerTriples() {
        if ((this.internalIntegerTriples != null) && ((InternalEList.Unsettable) this.internalIntegerTriples).isSet()) {
            return true;
        }
        return false;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     */
    public List getInternalUrlTriples() {
        if (this.internalUrlTriples == null) {
            this.internalUrlTriples = new EObjectContainmentEList.Unsettable(UrlTriple.class, this, 21 + EOFFSET_CORRECTION);
        }
        return this.internalUrlTriples;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     */
    public void unsetInternalUrlTriples() {
        if (this.internalUrlTriples != null) {
            ((InternalEList.Unsettable) this.internalUrlTriples).unset();
        }
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     */
    public boolean isSetInternalUrlTriples() {
        if ((this.internalUrlTriples != null) && ((InternalEList.Unsettable) this.internalUrlTriples).isSet()) {
            return true;
        }
        return false;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     */
    public String getSubjectId() {
        return this.subjectId;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     */
    public void setSubjectId(String newSubjectId) {
        String oldSubjectId = this.subjectId;
        this.subjectId = newSubjectId;
        boolean oldSubjectIdESet = (this.ALL_FLAGS & SUBJECT_ID_ESETFLAG) != 0;
        this.ALL_FLAGS |= SUBJECT_ID_ESETFLAG;
        if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.SET, 22 + EOFFSET_CORRECTION, oldSubjectId, this.subjectId,
                    !oldSubjectIdESet));
        }
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     */
    public void unsetSubjectId() {
        String oldSubjectId = this.subjectId;
        boolean oldSubjectIdESet = (this.ALL_FLAGS & SUBJECT_ID_ESETFLAG) != 0;
        this.subjectId = SUBJECT_ID_EDEFAULT;
        this.ALL_FLAGS &= ~SUBJECT_ID_ESETFLAG;
        if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.UNSET, 22 + EOFFSET_CORRECTION, oldSubjectId, SUBJECT_ID_EDEFAULT,
                    oldSubjectIdESet));
        }
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     */
    public boolean isSetSubjectId() {
        if ((this.ALL_FLAGS & SUBJECT_ID_ESETFLAG) != 0) {
            return true;
        }
        return false;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     */
    public IResourceHandle getResource() {
        if ((this.resource != null) && ((EObject) this.resource).eIsProxy()) {
            InternalEObject oldResource = (InternalEObject) this.resource;
            this.resource = (IResourceHandle) eResolveProxy(oldResource);
            if (this.resource != oldResource) {
                if (eNotificationRequired()) {
                    eNotify(new ENotificationImpl(this, Notification.RESOLVE, 23 + EOFFSET_CORRECTION, oldResource, this.resource));
                }
            }
        }
        return this.resource;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     */
    public IResourceHandle basicGetResource() {
        return this.resource;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     */
    public void setResource(IResourceHandle newResource) {
        IResourceHandle oldResource = this.resource;
        this.resource = newResource;
        boolean oldResourceESet = (this.ALL_FLAGS & RESOURCE_ESETFLAG) != 0;
        this.ALL_FLAGS |= RESOURCE_ESETFLAG;
        if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.SET, 23 + EOFFSET_CORRECTION, oldResource, this.resource,
                    !oldResourceESet));
        }
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     */
    public void unsetResource() {
        IResourceHandle oldResource = this.resource;
        boolean oldResourceESet = (this.ALL_FLAGS & RESOURCE_ESETFLAG) != 0;
        this.resource = null;
        this.ALL_FLAGS &= ~RESOURCE_ESETFLAG;
        if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.UNSET, 23 + EOFFSET_CORRECTION, oldResource, null, oldResourceESet));
        }
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     */
    public boolean isSetResource() {
        if ((this.ALL_FLAGS & RESOURCE_ESETFLAG) != 0) {
            return true;
        }
        return false;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     */
    public IIndexerHandle getIndexer() {
        if ((this.indexer != null) && ((EObject) this.indexer).eIsProxy()) {
            InternalEObject oldIndexer = (InternalEObject) this.indexer;
            this.indexer = (IIndexerHandle) eResolveProxy(oldIndexer);
            if (this.indexer != oldIndexer) {
                if (eNotificationRequired()) {
                    eNotify(new ENotificationImpl(this, Notification.RESOLVE, 24 + EOFFSET_CORRECTION, oldIndexer, this.indexer));
                }
            }
        }
        return this.indexer;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     */
    public IIndexerHandle basicGetIndexer() {
        return this.indexer;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     */
    public void setIndexer(IIndexerHandle newIndexer) {
        IIndexerHandle oldIndexer = this.indexer;
        this.indexer = newIndexer;
        boolean oldIndexerESet = (this.ALL_FLAGS & INDEXER_ESETFLAG) != 0;
        this.ALL_FLAGS |= INDEXER_ESETFLAG;
        if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.SET, 24 + EOFFSET_CORRECTION, oldIndexer, this.indexer,
                    !oldIndexerESet));
        }
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     */
    public void unsetIndexer() {
        IIndexerHandle oldIndexer = this.indexer;
        boolean oldIndexerESet = (this.ALL_FLAGS & INDEXER_ESETFLAG) != 0;
        this.indexer = null;
        this.ALL_FLAGS &= ~INDEXER_ESETFLAG;
        if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.UNSET, 24 + EOFFSET_CORRECTION, oldIndexer, null, oldIndexerESet));
        }
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     */
    public boolean isSetIndexer() {
        if ((this.ALL_FLAGS & INDEXER_ESETFLAG) != 0) {
            return true;
        }
        return false;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     */
    public String getPropertyGroup() {
        return this.propertyGroup;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     */
    public void setPropertyGroup(String newPropertyGroup) {
        String oldPropertyGroup = this.propertyGroup;
        this.propertyGroup = newPropertyGroup;
        boolean oldPropertyGroupESet = (this.ALL_FLAGS & PROPERTY_GROUP_ESETFLAG) != 0;
        this.ALL_FLAGS |= PROPERTY_GROUP_ESETFLAG;
        if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.SET, 25 + EOFFSET_CORRECTION, oldPropertyGroup, this.propertyGroup,
                    !oldPropertyGroupESet));
        }
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     */
    public void unsetPropertyGroup() {
        String oldPropertyGroup = this.propertyGroup;
        boolean oldPropertyGroupESet = (this.ALL_FLAGS & PROPERTY_GROUP_ESETFLAG) != 0;
        this.propertyGroup = PROPERTY_GROUP_EDEFAULT;
        this.ALL_FLAGS &= ~PROPERTY_GROUP_ESETFLAG;
        if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.UNSET, 25 + EOFFSET_CORRECTION, oldPropertyGroup,
                    PROPERTY_GROUP_EDEFAULT, oldPropertyGroupESet));
        }
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     */
    public boolean isSetPropertyGroup() {
        if ((this.ALL_FLAGS & PROPERTY_GROUP_ESETFLAG) != 0) {
            return true;
        }
        return false;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     */
    public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
        switch (featureID - EOFFSET_CORRECTION) {
        case 17:
            return ((InternalEList) getInternalStringTriples()).basicRemove(otherEnd, msgs);
        case 18:
            return ((InternalEList) getInternalTimestampTriples()).basicRemove(otherEnd, msgs);
        case 19:
            return ((InternalEList) getInternalBooleanTriples()).basicRemove(otherEnd, msgs);
        case 20:
            return ((InternalEList) getInternalIntegerTriples()).basicRemove(otherEnd, msgs);
        case 21:
            return ((InternalEList) getInternalUrlTriples()).basicRemove(otherEnd, msgs);
        }
        return super.eInverseRemove(otherEnd, featureID, msgs);
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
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
     *
     * @generated
     */
    public void eSet(int featureID, Object newValue) {
        switch (featureID - EOFFSET_CORRECTION) {
        case 17:
            getInternalStringTriples().clear();
            getInternalStringTriples().addAll((Collection) newValue);
            return;
        case 18:
            getInternalTimestampTriples().clear();
            getInternalTimestampTriples().addAll((Collection) newValue);
            return;
        case 19:
            getInternalBooleanTriples().clear();
            getInternalBooleanTriples().addAll((Collection) newValue);
            return;
        case 20:
            getInternalIntegerTriples().clear();
            getInternalIntegerTriples().addAll((Collection) newValue);
            return;
        case 21:
            getInternalUrlTriples().clear();
            getInternalUrlTriples().addAll((Collection) newValue);
            return;
        case 22:
            setSubjectId((String) newValue);
            return;
        case 23:
            setResource((IResourceHandle) newValue);
            return;
        case 24:
            setIndexer((IIndexerHandle) newValue);
            return;
        case 25:
            setPropertyGroup((String) newValue);
            return;
        }
        super.eSet(featureID, newValue);
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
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
     *
     * @generated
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
     *
     * @generated
     */
    public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
        if (baseClass == IIndexEntryHandle.class) {
            return -1;
        }
        if (baseClass == IndexEntryHandle.class) {
            return -1;
        }
        if (baseClass == IIndexEntry.class) {
            return -1;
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
     *
     * @generated
     */
    public String toString() {
        if (eIsProxy())
            return super.toString();

        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (subjectId: ");
        if ((this.ALL_FLAGS & SUBJECT_ID_ESETFLAG) != 0)
            result.append(this.subjectId);
        else
            result.append("<unset>");
        result.append(", propertyGroup: ");
        if ((this.ALL_FLAGS & PROPERTY_GROUP_ESETFLAG) != 0)
            result.append(this.propertyGroup);
        else
            result.append("<unset>");
        result.append(')');
        return result.toString();
    }

    /** transform the model triples into an in-memory cache of the integer triples */
    @SuppressWarnings("unchecked")
    protected Map<String, Map<String, List<IntegerTriple>>> getIntegerTriples() {
        if (this.fIntegerTriples == null) {
            this.fIntegerTriples = new HashMap<String, Map<String, List<IntegerTriple>>>();
            Iterator<?> iterator = this.getInternalIntegerTriples().iterator();
            while (iterator.hasNext()) {
                IntegerTriple entry = (IntegerTriple) iterator.next();
                Map<String, List<IntegerTriple>> map = this.fIntegerTriples.get(entry.getSubjectId());
                if (map == null) {
                    map = new HashMap<String, List<IntegerTriple>>();
                    this.fIntegerTriples.put(entry.getSubjectId(), map);
                }
                List<IntegerTriple> list = map.get(entry.getPredicate());
                if (list == null) {
                    list = new ArrayList<IntegerTriple>();
                    map.put(entry.getPredicate(), list);
                }
               
                list.add(entry);
            }
        }
        return this.fIntegerTriples;
    }

    /** transform the model triples into an in-memory cache of the string triples */
    @SuppressWarnings("unchecked")
    protected Map<String, Map<String, List<StringTriple>>> getStringTriples() {
        if (this.fStringTriples == null) {
            this.fStringTriples = new HashMap<String, Map<String, List<StringTriple>>>();
            Iterator<?> iterator = this.getInternalStringTriples().iterator();
            while (iterator.hasNext()) {
                StringTriple entry = (StringTriple) iterator.next();
                Map<String, List<StringTriple>> map = this.fStringTriples.get(entry.getSubjectId());
                if (map == null) {
                    map = new HashMap<String, List<StringTriple>>();
                    this.fStringTriples.put(entry.getSubjectId(), map);
                }
                List<StringTriple> list = map.get(entry.getPredicate());
                if (list == null) {
                    list = new ArrayList<StringTriple>();
                    map.put(entry.getPredicate(), list);
                }

                list.add(entry);
            }
        }
        return this.fStringTriples;
    }

    /** transform the model triples into an in-memory cache of the timestamp triples */
    @SuppressWarnings("unchecked")
    protected Map<String, Map<String, List<TimestampTriple>>> getTimestampTriples() {
        if (this.fTimestampTriples == null) {
            this.fTimestampTriples = new HashMap<String, Map<String, List<TimestampTriple>>>();
            Iterator<?> iterator = this.getInternalTimestampTriples().iterator();
            while (iterator.hasNext()) {
                TimestampTriple entry = (TimestampTriple) iterator.next();
                Map<String, List<TimestampTriple>> map = this.fTimestampTriples.get(entry.getSubjectId());
                if (map == null) {
                    map = new HashMap<String, List<TimestampTriple>>();
                    this.fTimestampTriples.put(entry.getSubjectId(), map);
                }
                List<TimestampTriple> list = map.get(entry.getPredicate());
                if (list == null) {
                    list = new ArrayList<TimestampTriple>();
                    map.put(entry.getPredicate(), list);
                }

                list.add(entry);
            }
        }
        return this.fTimestampTriples;
    }

    /** transform the model triples into an in-memory cache of the URL triples */
    @SuppressWarnings("unchecked")
    protected Map<String, Map<String, List<UrlTriple>>> getUrlTriples() {
        if (this.fUrlTriples == null) {
            this.fUrlTriples = new HashMap<String, Map<String, List<UrlTriple>>>();
            Iterator<?> iterator = this.getInternalUrlTriples().iterator();
            while (iterator.hasNext()) {
                UrlTriple entry = (UrlTriple) iterator.next();
                Map<String, List<UrlTriple>> map = this.fUrlTriples.get(entry.getSubjectId());
                if (map == null) {
                    map = new HashMap<String, List<UrlTriple>>();
                    this.fUrlTriples.put(entry.getSubjectId(), map);
                }
                List<UrlTriple> list = map.get(entry.getPredicate());
                if (list == null) {
                    list = new ArrayList<UrlTriple>();
                    map.put(entry.getPredicate(), list);
                }

                list.add(entry);
            }
        }
        return this.fUrlTriples;
    }
    
    /** transform the model triples into an in-memory cache of the boolean triples */
    @SuppressWarnings("unchecked")
    protected Map<String, Map<String, BooleanTriple>> getBooleanTriples() {
        if (this.fBooleanTriples == null) {
            this.fBooleanTriples = new HashMap<String, Map<String, BooleanTriple>>();
            Iterator<?> iterator = this.getInternalBooleanTriples().iterator();
            while (iterator.hasNext()) {
                BooleanTriple entry = (BooleanTriple) iterator.next();
                Map<String, BooleanTriple> map = this.fBooleanTriples.get(entry.getSubjectId());
                if (map == null) {
                    map = new HashMap<String, BooleanTriple>();
                    this.fBooleanTriples.put(entry.getSubjectId(), map);
                }
               
                // a later triple for the same predicate replaces an earlier one in the cache
                map.put(entry.getPredicate(), entry);
            }
        }
        return this.fBooleanTriples;
    }

    /**
     * add an Index Entry triple for Int
     * 
     * @param String
     *            the subject id
     * @param String
     *            the predicate
     * @param Integer
     *            the object
     */
    public void addIntegerTriple(String subjectId, String predicate, Integer object) {
        IntegerTriple newEntry = JrsFactory.eINSTANCE.createIntegerTriple();
        newEntry.setSubjectId(subjectId);
        newEntry.setPredicate(predicate);
        newEntry.setObject(object);

        // add to computed values
        Map<String, List<IntegerTriple>> map = this.getIntegerTriples().get(subjectId);
        if (map == null) {
            map = new HashMap<String, List<IntegerTriple>>();
            this.getIntegerTriples().put(subjectId, map);
        }

        List<IntegerTriple> current = map.get(predicate);
        if (current == null) {
            current = Collections.<IntegerTriple>singletonList(newEntry);
            map.put(predicate, current);
        } else {
            if (current.size() == 1) {
                // replace singleton list with extensible list
                List<IntegerTriple> extensibleList = new ArrayList<IntegerTriple>();
                extensibleList.add(current.get(0));
                map.put(predicate, extensibleList);
                current = extensibleList;
            }
            current.add(newEntry);
        }

        // add to model
        this.getInternalIntegerTriples().add(newEntry);
    }

    /**
     * add triple for String
     * 
     * @param String
     *            the subject id
     * @param String
     *            the predicate
     * @param String
     *            the object
     */
    public void addStringTriple(String subjectId, String predicate, String object) {
        StringTriple newEntry = JrsFactory.eINSTANCE.createStringTriple();
        newEntry.setSubjectId(subjectId);
        newEntry.setPredicate(predicate);
        newEntry.setObject(object);

        // add to computed values
        Map<String, List<StringTriple>> map = this.getStringTriples().get(subjectId);
        if (map == null) {
            map = new HashMap<String, List<StringTriple>>();
            this.getStringTriples().put(subjectId, map);
        }

        List<StringTriple> current = map.get(predicate);
        if (current == null) {
            current = Collections.<StringTriple>singletonList(newEntry);
            map.put(predicate, current);
        } else {
            if (current.size() == 1) {
                // replace singleton list with extensible list
                List<StringTriple> extensibleList = new ArrayList<StringTriple>();
                extensibleList.add(current.get(0));
                map.put(predicate, extensibleList);
                current = extensibleList;
            }
            current.add(newEntry);
        }

        // add to model
        this.getInternalStringTriples().add(newEntry);
    }

    /**
     * add triple for Timestamp
     * 
     * @param String
     *            the subject id
     * @param String
     *            the predicate
     * @param Timestamp
     *            the object
     */
    public void addTimestampTriple(String subjectId, String predicate, Timestamp object) {
        TimestampTriple newEntry = JrsFactory.eINSTANCE.createTimestampTriple();
        newEntry.setSubjectId(subjectId);
        newEntry.setPredicate(predicate);
        newEntry.setObject(object);

        // add to computed values
        Map<String, List<TimestampTriple>> map = this.getTimestampTriples().get(subjectId);
        if (map == null) {
            map = new HashMap<String, List<TimestampTriple>>();
            this.getTimestampTriples().put(subjectId, map);
        }

        List<TimestampTriple> current = map.get(predicate);
        if (current == null) {
            current = Collections.<TimestampTriple>singletonList(newEntry);
            map.put(predicate, current);
        } else {
            if (current.size() == 1) {
                // replace singleton list with extensible list
                List<TimestampTriple> extensibleList = new ArrayList<TimestampTriple>();
                extensibleList.add(current.get(0));
                map.put(predicate, extensibleList);
                current = extensibleList;
            }
            current.add(newEntry);
        }

        // add to model
        this.getInternalTimestampTriples().add(newEntry);
    }

    /**
     * add triple for URL
     * 
     * @param String
     *            the subject id
     * @param String
     *            the predicate
     * @param String
     *            the object
     */
    public void addUrlTriple(String subjectId, String predicate, String object) {
        UrlTriple newEntry = JrsFactory.eINSTANCE.createUrlTriple();
        newEntry.setSubjectId(subjectId);
        newEntry.setPredicate(predicate);
        newEntry.setObject(object);

        // add to computed values
        Map<String, List<UrlTriple>> map = this.getUrlTriples().get(subjectId);
        if (map == null) {
            map = new HashMap<String, List<UrlTriple>>();
            this.getUrlTriples().put(subjectId, map);
        }

        List<UrlTriple> current = map.get(predicate);
        if (current == null) {
            current = Collections.<UrlTriple>singletonList(newEntry);
            map.put(predicate, current);
        } else {
            if (current.size() == 1) {
                // replace singleton list with extensible list
                List<UrlTriple> extensibleList = new ArrayList<UrlTriple>();
                extensibleList.add(current.get(0));
                map.put(predicate, extensibleList);
                current = extensibleList;
            }
            current.add(newEntry);
        }

        // add to model
        this.getInternalUrlTriples().add(newEntry);
    }

    

    /**
     * get the boolean object of a boolean triple
     * 
     * @generated NOT
     * @param String
     *            the subject id
     * @param String
     *            the predicate
     * @return Boolean - the value, null if the subject is known but the predicate isn't set,
     *         false if the subject is unknown
     */
    public Boolean getBooleanTripleObject(String subjectId, String predicate) {
        // a Boolean is returned so that null can tell an unset predicate
        // apart from one set to false
        Boolean result = false;
        Map<String, BooleanTriple> map = this.getBooleanTriples().get(subjectId);
        if (map != null) {
            BooleanTriple value = map.get(predicate);
            result = (value != null) ? value.isObject() : null;
        }

        return result;
    }

    /**
     * get the Integer object of an int triple
     * 
     * @generated NOT
     * @param String
     *            the subject id
     * @param String
     *            the predicate
     * @return Integer the value or null if the triple doesn't exist
     */
    public Integer getIntegerTripleObject(String subjectId, String predicate) {
        Integer result = null;
        Map<String, List<IntegerTriple>> map = this.getIntegerTriples().get(subjectId);
        if (map != null) {
            List<IntegerTriple> values = map.get(predicate);
            if (values != null && values.size() > 0) {
        	assertSingleValuedInteger(subjectId, predicate);
                result = values.get(0).getObject();
            }
        }

        return result;
    }

    /**
     * get the Integer object(s) of an int triple
     * 
     * @generated NOT
     * @param String
     *            the subject id
     * @param String
     *            the predicate
     * @return java.util.List<Integer> containing the results or an empty list
     */
    public List<Integer> getIntegerTripleObjects(String subjectId, String predicate) {
        List<Integer> result = EMPTY_INTEGER_VALUES;
        Map<String, List<IntegerTriple>> map = this.getIntegerTriples().get(subjectId);
        if (map != null) {
            List<IntegerTriple> values = map.get(predicate);
            if (values != null && values.size() > 0) {
                result = new ArrayList<Integer>(values.size());
                Iterator<IntegerTriple> iterator = values.iterator();
                while (iterator.hasNext()) {
                    IntegerTriple integerTriple = iterator.next();
                    result.add(integerTriple.getObject());
                }
            }
        }

        return result;
    }

    /**
     * get the String object of a String triple
     * 
     * @generated NOT
     * @param String
     *            the subject id
     * @param String
     *            the predicate
     * @return String the value or null if the triple doesn't exist
     */
    public String getStringTripleObject(String subjectId, String predicate) {
        String result = null;
        Map<String, List<StringTriple>> map = this.getStringTriples().get(subjectId);
        if (map != null) {
            List<StringTriple> values = map.get(predicate);
            if (values != null && values.size() > 0) {
        	assertSingleValuedString(subjectId, predicate);
                result = values.get(0).getObject();
            }
        }
        return result;
    }

    /**
     * get the String object(s) of a String triple
     * 
     * @generated NOT
     * @param String
     *            the subject id
     * @param String
     *            the predicate
     * @return java.util.List<String> containing the results or an empty list
     */
    public List<String> getStringTripleObjects(String subjectId, String predicate) {
        List<String> result = EMPTY_STRING_VALUES;
        Map<String, List<StringTriple>> map = this.getStringTriples().get(subjectId);
        if (map != null) {
            List<StringTriple> values = map.get(predicate);
            if (values != null && values.size() > 0) {
                result = new ArrayList<String>(values.size());
                Iterator<StringTriple> iterator = values.iterator();
                while (iterator.hasNext()) {
                    StringTriple stringTriple = iterator.next();
                    result.add(stringTriple.getObject());
                }
            }
        }
        return result;
    }

    
    /**
     * get the Timestamp object of a TimeStamp triple
     * 
     * @generated NOT
     * @param String
     *            the subject id
     * @param String
     *            the predicate
     * @return Timestamp the value or null if the triple doesn't exist
     */
    public Timestamp getTimestampTripleObject(String subjectId, String predicate) {
        Timestamp result = null;
        Map<String, List<TimestampTriple>> map = this.getTimestampTriples().get(subjectId);
        if (map != null) {
            List<TimestampTriple> values = map.get(predicate);
            if (values != null && values.size() > 0) {
        	assertSingleValuedTimestamp(subjectId, predicate);
                result = values.get(0).getObject();
            }
        }
        return result;
    }

    /**
     * get the Timestamp object(s) of a Timestamp triple
     * 
     * @generated NOT
     * @param String
     *            the subject id
     * @param String
     *            the predicate
     * @return java.util.List<Timestamp> containing the results or an empty list
     */
    public List<Timestamp> getTimestampTripleObjects(String subjectId, String predicate) {
        List<Timestamp> result = EMPTY_TIMESTAMP_VALUES;
        Map<String, List<TimestampTriple>> map = this.getTimestampTriples().get(subjectId);
        if (map != null) {
            List<TimestampTriple> values = map.get(predicate);
            if (values != null && values.size() > 0) {
                result = new ArrayList<Timestamp>(values.size());
                Iterator<TimestampTriple> iterator = values.iterator();
                while (iterator.hasNext()) {
                    TimestampTriple timestampTriple = iterator.next();
                    result.add(timestampTriple.getObject());
                }
            }
        }
        return result;
    }

    /**
     * get the Url object of a Url triple
     * 
     * @generated NOT
     * @param String
     *            the subject id
     * @param String
     *            the predicate
     * @return String the singular value of the triple
     */
    public String getUrlTripleObject(String subjectId, String predicate) {
        String result = null;
        Map<String, List<UrlTriple>> map = this.getUrlTriples().get(subjectId);
        if (map != null) {
            List<UrlTriple> values = map.get(predicate);
            if (values != null && values.size() > 0) {
        	assertSingleValuedUrl(subjectId, predicate);
                result = values.get(0).getObject();
            }
        }
        return result;
    }

    /**
     * get the Url object(s) list
     * 
     * @generated NOT
     * @param String
     *            the subject id
     * @param String
     *            the predicate
     * @return java.util.List<String> containing the results or an empty list
     */
    public List<String> getUrlTripleObjects(String subjectId, String predicate) {
        List<String> result = EMPTY_STRING_VALUES;
        Map<String, List<UrlTriple>> map = this.getUrlTriples().get(subjectId);
        if (map != null) {
            List<UrlTriple> values = map.get(predicate);
            if (values != null && values.size() > 0) {
                result = new ArrayList<String>(values.size());
                Iterator<UrlTriple> iterator = values.iterator();
                while (iterator.hasNext()) {
                    UrlTriple urlTriple = iterator.next();
                    result.add(urlTriple.getObject());
                }
            }
        }
        return result;
    }

    /**
     * determines if the object of a boolean triple has been set
     * 
     * @generated NOT
     * @param String
     *            the subject id
     * @param String
     *            the predicate
     * @return boolean
     */
    public boolean isSetBooleanTripleObject(String subjectId, String predicate) {
        Map<String, BooleanTriple> map = this.getBooleanTriples().get(subjectId);
        if (map != null) {
            return map.containsKey(predicate);
        }

        return false;
    }

    /**
     * determines if the object of a triple has been set
     * 
     * @generated NOT
     * @param String
     *            the subject id
     * @param String
     *            the predicate
     * @return boolean 
     */
    public boolean isSetIntegerTripleObject(String subjectId, String predicate) {
        Map<String, List<IntegerTriple>> map = this.getIntegerTriples().get(subjectId);
        if (map != null) {
            return map.containsKey(predicate);
        }

        return false;
    }

    /**
     * determines if the object of a triple has been set
     * 
     * @generated NOT
     * @param String
     *            the subject id
     * @param String
     *            the predicate
     * @return boolean 
     */
    public boolean isSetStringTripleObject(String subjectId, String predicate) {
        Map<String, List<StringTriple>> map = this.getStringTriples().get(subjectId);
        if (map != null) {
            return map.containsKey(predicate);
        }

        return false;
    }
    
    
    /**
     * determines if the object of a timestamp triple has been set
     * 
     * @generated NOT
     * @param String
     *            the subject id
     * @param String
     *            the predicate
     * @return boolean 
     */
    public boolean isSetTimestampTripleObject(String subjectId, String predicate) {
        Map<String, List<TimestampTriple>> map = this.getTimestampTriples().get(subjectId);
        if (map != null) {
            return map.containsKey(predicate);
        }

        return false;
    }

    
    /**
     * determines if the object of a triple has been set
     * 
     * @generated NOT
     * @param String
     *            the subject id
     * @param String
     *            the predicate
     * @return boolean 
     */
    public boolean isSetUrlTripleObject(String subjectId, String predicate) {
        Map<String, List<UrlTriple>> map = this.getUrlTriples().get(subjectId);
        if (map != null) {
            return map.containsKey(predicate);
        }
        
        return false;
    }
    
    

    /**
     * sets the object of a boolean triple, if the triple doesn't exist it is
     * added
     * 
     * @generated NOT
     * @param String
     *            the subject id
     * @param String
     *            the predicate
     * @param Boolean
     *            the value
     */
    public void setBooleanTriple(String subjectId, String predicate, Boolean object) {
        // remove existing entry (if present)
        unsetBooleanTripleObject(subjectId, predicate);

        // add new
        BooleanTriple newEntry = JrsFactory.eINSTANCE.createBooleanTriple();
        newEntry.setSubjectId(subjectId);
        newEntry.setPredicate(predicate);
        newEntry.setObject(object);
        this.getInternalBooleanTriples().add(newEntry);

        // add to computed values
        Map<String, BooleanTriple> map = this.getBooleanTriples().get(subjectId);
        if (map == null) {
            // the predicate object map wasn't computed
            map = new HashMap<String, BooleanTriple>();
            this.fBooleanTriples.put(subjectId, map);
        }
        map.put(predicate, newEntry);
    }

    /**
     * sets the object of an int triple, if the triple doesn't exist it is added
     * 
     * @generated NOT
     * @param String
     *            the subject id
     * @param String
     *            the predicate
     * @param Integer
     *            the value
     */
    public void setIntegerTriple(String subjectId, String predicate, Integer object) {
	// single-valued
	assertSingleValuedInteger(subjectId, predicate);
	unsetIntegerTripleObject(subjectId, predicate);
	addIntegerTriple(subjectId, predicate, object);
    }
    

    /**
     * sets the object of an int triple, if the triple doesn't exist it is added
     * 
     * @generated NOT
     * @param String
     *            the subject id
     * @param String
     *            the predicate
     * @param List<Integer> list the object to set
     */
    public void setIntegerTriple(String subjectId, String predicate, List<Integer> objects) {
        // remove previous value
        unsetIntegerTripleObject(subjectId, predicate);

        List<IntegerTriple> valueEntries = new ArrayList<IntegerTriple>(objects.size());
        Iterator<Integer> iterator = objects.iterator();
        while (iterator.hasNext()) {
            Integer object = iterator.next();

            IntegerTriple newEntry = JrsFactory.eINSTANCE.createIntegerTriple();
            newEntry.setSubjectId(subjectId);
            newEntry.setPredicate(predicate);
            newEntry.setObject(object);
            valueEntries.add(newEntry);
            this.getInternalIntegerTriples().add(newEntry);
        }

        // add to computed values
        Map<String, List<IntegerTriple>> map = this.getIntegerTriples().get(subjectId);
        if (map == null) {
            // the predicate object map wasn't computed
            map = new HashMap<String, List<IntegerTriple>>();
            this.fIntegerTriples.put(subjectId, map);
        }
        map.put(predicate, valueEntries);
    }

    /**
     * sets the object of a string triple, if the triple doesn't exist it is
     * added
     * 
     * @generated NOT
     * @param String
     *            the subject id
     * @param String
     *            the predicate
     * @param String
     *            the value
     */
    public void setStringTriple(String subjectId, String predicate, String object) {
	// single-valued
	assertSingleValuedString(subjectId, predicate);
	unsetStringTripleObject(subjectId, predicate);
	addStringTriple(subjectId, predicate, object);
    }

    /**
     * sets the object of a String triple, if the triple doesn't exist it is
     * added
     * 
     * @generated NOT
     * @param String
     *            the subject id
     * @param String
     *            the predicate
     * @param List<String>
     *            list the object to set
     */
    public void setStringTriple(String subjectId, String predicate, List<String> objects) {
        // remove previous value
        unsetStringTripleObject(subjectId, predicate);

        List<StringTriple> valueEntries = new ArrayList<StringTriple>(objects.size());
        Iterator<String> iterator = objects.iterator();
        while (iterator.hasNext()) {
            String object = iterator.next();

            StringTriple newEntry = JrsFactory.eINSTANCE.createStringTriple();
            newEntry.setSubjectId(subjectId);
            newEntry.setPredicate(predicate);
            newEntry.setObject(object);
            valueEntries.add(newEntry);
            this.getInternalStringTriples().add(newEntry);
        }

        // add to computed values
        Map<String, List<StringTriple>> map = this.getStringTriples().get(subjectId);
        if (map == null) {
            // the predicate object map wasn't computed
            map = new HashMap<String, List<StringTriple>>();
            this.fStringTriples.put(subjectId, map);
        }
        map.put(predicate, valueEntries);
    }

    
    /**
     * sets the object of a timestamp triple, if the triple doesn't exist it is
     * added
     * 
     * @generated NOT
     * @param String
     *            the subject id
     * @param String
     *            the predicate
     * @param Timestamp
     *            the object to set
     */
    public void setTimestampTriple(String subjectId, String predicate, Timestamp object) {
	// single-valued
	assertSingleValuedTimestamp(subjectId, predicate);
	unsetTimestampTripleObject(subjectId, predicate);
	addTimestampTriple(subjectId, predicate, object);
    }
   
    /**
     * sets the object of a Timestamp triple, if the triple doesn't exist it is
     * added
     * 
     * @generated NOT
     * @param String
     *            the subject id
     * @param String
     *            the predicate
     * @param List<Timestamp>
     *            list the object to set
     */
    public void setTimestampTriple(String subjectId, String predicate, List<Timestamp> objects) {
        // remove previous value
        unsetTimestampTripleObject(subjectId, predicate);

        List<TimestampTriple> valueEntries = new ArrayList<TimestampTriple>(objects.size());
        Iterator<Timestamp> iterator = objects.iterator();
        while (iterator.hasNext()) {
            Timestamp object = iterator.next();

            TimestampTriple newEntry = JrsFactory.eINSTANCE.createTimestampTriple();
            newEntry.setSubjectId(subjectId);
            newEntry.setPredicate(predicate);
            newEntry.setObject(object);
            valueEntries.add(newEntry);
            this.getInternalTimestampTriples().add(newEntry);
        }

        // add to computed values
        Map<String, List<TimestampTriple>> map = this.getTimestampTriples().get(subjectId);
        if (map == null) {
            // the predicate object map wasn't computed
            map = new HashMap<String, List<TimestampTriple>>();
            this.fTimestampTriples.put(subjectId, map);
        }
        map.put(predicate, valueEntries);
    }

    /**
     * sets the Url object of a string triple, if the triple doesn't exist it is
     * added
     * 
     * @generated NOT
     * @param String
     *            the subject id
     * @param String
     *            the predicate
     * @param String
     *            the object
     */
    public void setUrlTriple(String subjectId, String predicate, String object) {
	// single-valued
	assertSingleValuedUrl(subjectId, predicate);
	unsetUrlTripleObject(subjectId, predicate);
	addUrlTriple(subjectId, predicate, object);
    }
    

    /**
     * sets the Url object of a String triple, if the triple doesn't exist it is
     * added
     * 
     * @generated NOT
     * @param String
     *            the subject id
     * @param String
     *            the predicate
     * @param List<String>
     *            list the value
     */
    public void setUrlTriple(String subjectId, String predicate, List<String> list) {
        // remove previous value
        unsetUrlTripleObject(subjectId, predicate);

        List<UrlTriple> valueEntries = new ArrayList<UrlTriple>(list.size());
        Iterator<String> iterator = list.iterator();
        while (iterator.hasNext()) {
            String object = iterator.next();

            UrlTriple newEntry = JrsFactory.eINSTANCE.createUrlTriple();
            newEntry.setSubjectId(subjectId);
            newEntry.setPredicate(predicate);
            newEntry.setObject(object);
            valueEntries.add(newEntry);
            this.getInternalUrlTriples().add(newEntry);
        }

        // add to computed values
        Map<String, List<UrlTriple>> map = this.getUrlTriples().get(subjectId);
        if (map == null) {
            // the predicate object map wasn't computed
            map = new HashMap<String, List<UrlTriple>>();
            this.fUrlTriples.put(subjectId, map);
        }
        map.put(predicate, valueEntries);
    }
    
    
    /**
     * removes the object of a boolean triple, if the triple doesn't exist no
     * action is taken
     * 
     * @generated NOT
     * @param String
     *            the subject id
     * @param String
     *            the predicate
     */
    public void unsetBooleanTripleObject(String subjectId, String predicate) {
        Map<String, BooleanTriple> map = this.getBooleanTriples().get(subjectId);

        if (map != null) {
            BooleanTriple value = map.get(predicate);
            // remove from Model
            this.getInternalBooleanTriples().remove(value);

            // remove from computed values
            map.remove(predicate);
            if (map.size() == 0) {
                // predicate-object map is empty, remove it
                this.getBooleanTriples().remove(subjectId);
            }
        }

    }

    /**
     * removes the object of an integer triple, if the triple doesn't exist no
     * action is taken
     * 
     * @generated NOT
     * @param String
     *            the subject id
     * @param String
     *            the predicate
     */
    public void unsetIntegerTripleObject(String subjectId, String predicate) {
        Map<String, List<IntegerTriple>> map = this.getIntegerTriples().get(subjectId);

        if (map != null) {
            List<IntegerTriple> values = map.get(predicate);
            // remove from model
            if (values != null) {
                this.getInternalIntegerTriples().removeAll(values);
            }
            // remove from computed values
            map.remove(predicate);
            if (map.size() == 0) {
                // predicate-object map is empty, remove it
                this.getIntegerTriples().remove(subjectId);
            }
        }
    }

    /**
     * removes the object of a string triple, if the triple doesn't exist no
     * action is taken
     * 
     * @generated NOT
     * @param String
     *            the subject id
     * @param String
     *            the predicate
     */
    public void unsetStringTripleObject(String subjectId, String predicate) {
        Map<String, List<StringTriple>> map = this.getStringTriples().get(subjectId);

        if (map != null) {
            List<StringTriple> values = map.get(predicate);
            // remove from model
            if (values != null) {
                this.getInternalStringTriples().removeAll(values);
            }
            // remove from computed values
            map.remove(predicate);
            if (map.size() == 0) {
                // predicate-object map is empty, remove it
                this.getStringTriples().remove(subjectId);
            }
        }
    }
    
    
    /**
     * removes the object of a timestamp triple, if the triple doesn't exist no
     * action is taken
     * 
     * @generated NOT
     * @param String
     *            the subject id
     * @param String
     *            the predicate
     */
    public void unsetTimestampTripleObject(String subjectId, String predicate) {
        Map<String, List<TimestampTriple>> map = this.getTimestampTriples().get(subjectId);

        if (map != null) {
            List<TimestampTriple> values = map.get(predicate);
            // remove from model
            if (values != null) {
                this.getInternalTimestampTriples().removeAll(values);
            }
            // remove from computed values
            map.remove(predicate);
            if (map.size() == 0) {
                // predicate-object map is empty, remove it
                this.getTimestampTriples().remove(subjectId);
            }
        }
    }

    /**
     * removes the object of a URL triple, if the triple doesn't exist no
     * action is taken
     * 
     * @generated NOT
     * @param String
     *            the subject id
     * @param String
     *            the predicate
     */
    public void unsetUrlTripleObject(String subjectId, String predicate) {
        Map<String, List<UrlTriple>> map = this.getUrlTriples().get(subjectId);

        if (map != null) {
            List<UrlTriple> values = map.get(predicate);
            // remove from model
            if (values != null) {
                this.getInternalUrlTriples().removeAll(values);
            }
            // remove from computed values
            map.remove(predicate);
            if (map.size() == 0) {
                // predicate-object map is empty, remove it
                this.getUrlTriples().remove(subjectId);
            }
        }
    }

    private void assertSingleValuedInteger(String subjectId, String predicate) {
        Map<String, List<IntegerTriple>> map = this.getIntegerTriples().get(subjectId);
        if (map != null) {
            List<IntegerTriple> values = map.get(predicate);
            if (values != null && values.size() > 1)
        	throw new IllegalStateException("Property setting should be single-valued: " + predicate);        	
        }
    }
    private void assertSingleValuedString(String subjectId, String predicate) {
        Map<String, List<StringTriple>> map = this.getStringTriples().get(subjectId);
        if (map != null) {
            List<StringTriple> values = map.get(predicate);
            if (values != null && values.size() > 1)
        	throw new IllegalStateException("Property setting should be single-valued: " + predicate);        	
        }
    }
    private void assertSingleValuedTimestamp(String subjectId, String predicate) {
        Map<String, List<TimestampTriple>> map = this.getTimestampTriples().get(subjectId);
        if (map != null) {
            List<TimestampTriple> values = map.get(predicate);
            if (values != null && values.size() > 1)
        	throw new IllegalStateException("Property setting should be single-valued: " + predicate);        	
        }
    }
    private void assertSingleValuedUrl(String subjectId, String predicate) {
        Map<String, List<UrlTriple>> map = this.getUrlTriples().get(subjectId);
        if (map != null) {
            List<UrlTriple> values = map.get(predicate);
            if (values != null && values.size() > 1)
        	throw new IllegalStateException("Property setting should be single-valued: " + predicate);        	
        }
    }

    /**
     * remove an Index Entry triple for Int
     * 
     * @param String
     *            the subject id
     * @param String
     *            the predicate
     * @param Integer
     *            the object
     * @public return boolean true if the integer triple existed and was removed
     *            and false otherwise (no triple existed)
     */
    public boolean removeIntegerTriple(String subjectId, String predicate, Integer object) {
        Map<String, List<IntegerTriple>> map = this.getIntegerTriples().get(subjectId);

        if (map != null) {
            List<IntegerTriple> values = map.get(predicate);
            if (values != null && values.size() > 0) {
                // remove the matching value
                IntegerTriple found = null;
                Iterator<IntegerTriple> iterator = values.iterator();
                while (iterator.hasNext()) {
                    IntegerTriple integerTriple = iterator.next();
                    if (integerTriple.getObject() == object.intValue()) {
                        found = integerTriple;
                        break;
                    }
                }
                if (found != null) {
                    if (values.size() == 1) {
                        // singleton lists can't be modified, replace with an extensible list
                        values = new ArrayList<IntegerTriple>(values);
                        map.put(predicate, values);
                    }
                    values.remove(found);
                    this.getInternalIntegerTriples().remove(found);
                    return true;
                }
                return false;
            }
        }

        return false;
    }
    
    /**
     * remove an Index Entry triple for string
     * 
     * @param String
     *            the subject id
     * @param String
     *            the predicate
     * @param String
     *            the object
     * @public return boolean true if the string triple existed and was removed
     *            and false otherwise (no triple existed)
     */
    public boolean removeStringTriple(String subjectId, String predicate, String object) {
        Map<String, List<StringTriple>> map = this.getStringTriples().get(subjectId);

        if (map != null) {
            List<StringTriple> values = map.get(predicate);
            if (values != null && values.size() > 0) {
                // remove the matching
                StringTriple found = null;
                Iterator<StringTriple> iterator = values.iterator();
                while (iterator.hasNext()) {
                    StringTriple stringTriple = iterator.next();
                    if (stringTriple.getObject().equals(object)) {
                        found = stringTriple;
                        break;
                    }
                }
                if (found != null) {
                    if (values.size() == 1) {
                        // singleton lists can't be modified, replace with an extensible list
                        values = new ArrayList<StringTriple>(values);
                        map.put(predicate, values);
                    }
                    values.remove(found);
                    this.getInternalStringTriples().remove(found);
                    return true;
                }
                return false;
            }
        }
        return false;
    }
    
    /**
     * remove an Index Entry triple for timestamp
     * 
     * @param String
     *            the subject id
     * @param String
     *            the predicate
     * @param Timestamp
     *            the object
     * @public return boolean true if the timestamp triple existed and was removed
     *            and false otherwise (no triple existed)
     */
    public boolean removeTimestampTriple(String subjectId, String predicate, Timestamp object) {
        Map<String, List<TimestampTriple>> map = this.getTimestampTriples().get(subjectId);

        if (map != null) {
            List<TimestampTriple> values = map.get(predicate);
            if (values != null && values.size() > 0) {
                // remove the matching value
                TimestampTriple found = null;
                Iterator<TimestampTriple> iterator = values.iterator();
                while (iterator.hasNext()) {
                    TimestampTriple timestampTriple = iterator.next();
                    if (timestampTriple.getObject() == object) {
                        found = timestampTriple;
                        break;
                    }
                }
                if (found != null) {
                    if (values.size() == 1) {
                        // singleton lists can't be modified, replace with an extensible list
                        values = new ArrayList<TimestampTriple>(values);
                        map.put(predicate, values);
                    }
                    values.remove(found);
                    this.getInternalTimestampTriples().remove(found);
                    return true;
                }
                return false;
            }
        }

        return false;
    }
    /**
     * remove an Index Entry URL triple 
     * 
     * @param String
     *            the subject id
     * @param String
     *            the predicate
     * @param String
     *            the object
     * @public return boolean true if the URL triple existed and was removed
     *            and false otherwise (no triple existed)
     */
    public boolean removeUrlTriple(String subjectId, String predicate, String object) {
        Map<String, List<UrlTriple>> map = this.getUrlTriples().get(subjectId);

        if (map != null) {
            List<UrlTriple> values = map.get(predicate);
            if (values != null && values.size() > 0) {
                UrlTriple found = null;
                Iterator<UrlTriple> iterator = values.iterator();
                while (iterator.hasNext()) {
                    UrlTriple urlTriple = iterator.next();
                    if (urlTriple.getObject().equals(object)) {
                        found = urlTriple;
                        break;
                    }
                }
                if (found != null) {
                    if (values.size() == 1) {
                        // singleton lists can't be modified, replace with an extensible list
                        values = new ArrayList<UrlTriple>(values);
                        map.put(predicate, values);
                    }
                    values.remove(found);
                    this.getInternalUrlTriples().remove(found);
                    return true;
                }
                return false;
            }
        }

        return false;
    }
} // IndexEntryImpl
