/*
 * Holds one saved query view: a name, repository, uuid and id, each with a separate "was set" bit,
 * plus an owned list of column objects. Each setter or unsetter changes the value, updates its bit
 * in ALL_FLAGS and then, if anyone listens, sends an EMF notification with feature IDs 0 to 4. The
 * columns (feature 1) live in a lazily built unsettable containment list that tracks its own set
 * state instead of using a bit. The reflective eGet/eSet/eUnset/eIsSet methods send each feature
 * ID to these accessors and pass any other ID to the superclass.
 */
package com.ibm.team.workitem.rcp.core.impl;

import com.ibm.team.repository.common.UUID;
import com.ibm.team.workitem.rcp.core.CorePackage;
import com.ibm.team.workitem.rcp.core.QueryView;
import com.ibm.team.workitem.rcp.core.QueryViewColumn;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Query View</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.ibm.team.workitem.rcp.core.impl.QueryViewImpl#getName <em>Name</em>}</li>
 *   <li>{@link com.ibm.team.workitem.rcp.core.impl.QueryViewImpl#getColumns <em>Columns</em>}</li>
 *   <li>{@link com.ibm.team.workitem.rcp.core.impl.QueryViewImpl#getRepository <em>Repository</em>}</li>
 *   <li>{@link com.ibm.team.workitem.rcp.core.impl.QueryViewImpl#getUuid <em>Uuid</em>}</li>
 *   <li>{@link com.ibm.team.workitem.rcp.core.impl.QueryViewImpl#getId <em>Id</em>}</li>
 * </ul>
 * </p>
 */
public class QueryViewImpl extends AdaptableImpl implements QueryView {
    /**
     * The default value of the '{@link #getName() <em>Name</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getName()
     */
    protected static final String NAME_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getName() <em>Name</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getName()
     */
    protected String name = NAME_EDEFAULT;

    /**
     * This is true if the Name attribute has been set.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     */
    protected static final int NAME_ESETFLAG = 1 << 0;

    /**
     * The cached value of the '{@link #getColumns() <em>Columns</em>}' containment reference list.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getColumns()
     */
    protected EList columns;

    /**
     * The default value of the '{@link #getRepository() <em>Repository</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getRepository()
     */
    protected static final String REPOSITORY_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getRepository() <em>Repository</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getRepository()
     */
    protected String repository = REPOSITORY_EDEFAULT;

    /**
     * This is true if the Repository attribute has been set.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     */
    protected static final int REPOSITORY_ESETFLAG = 1 << 1;

    /**
     * The default value of the '{@link #getUuid() <em>Uuid</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getUuid()
     */
    protected static final UUID UUID_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getUuid() <em>Uuid</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getUuid()
     */
    protected UUID uuid = UUID_EDEFAULT;

    /**
     * This is true if the Uuid attribute has been set.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     */
    protected static final int UUID_ESETFLAG = 1 << 2;

    /**
     * The default value of the '{@link #getId() <em>Id</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getId()
     */
    protected static final String ID_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getId() <em>Id</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getId()
     */
    protected String id = ID_EDEFAULT;

    /**
     * This is true if the Id attribute has been set.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     */
    protected static final int ID_ESETFLAG = 1 << 3;

    protected QueryViewImpl() {
        super();
    }

    /**
     * The EClass returned here is the model class that EMF's reflective lookups use for this
     * object.
     */
    @Override
    protected EClass eStaticClass() {
        return CorePackage.Literals.QUERY_VIEW;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * Any value is accepted, including null; storing null still marks the name as set, so
     * isSetName becomes true.
     */
    @Override
    public void setName(String newName) {
        String oldName = name;
        name = newName;
        // The old set bit must be read before the next line turns it on, or it would always read
        // true. For a new object, setName("A") sees the bit clear, so the notification's last
        // argument is true, meaning the name went from unset to set; a second setName call passes
        // false.
        boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
        ALL_FLAGS |= NAME_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 0, oldName, name, !oldNameESet));
    }

    /**
     * Resets the name to its default of null and clears bit 0, so isSetName becomes false even
     * when the name was already null.
     */
    @Override
    public void unsetName() {
        String oldName = name;
        // The set bit is read before it is cleared, so the UNSET notification reports true only
        // when the name really was set beforehand.
        boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
        name = NAME_EDEFAULT;
        ALL_FLAGS &= ~NAME_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 0, oldName, NAME_EDEFAULT, oldNameESet));
    }

    @Override
    public boolean isSetName() {
        return (ALL_FLAGS & NAME_ESETFLAG) != 0;
    }

    /**
     * The list is built on first use and then kept, so every call returns the same live list
     * object. It is tied to this view under feature ID 1, which matches the ID used in
     * eInverseRemove and the reflective switches. As a containment list, it makes this view the
     * container of each column added to it.
     */
    @Override
    public List getColumns() {
        if (columns == null) {
            columns = new EObjectContainmentEList.Unsettable(QueryViewColumn.class, this, 1);
        }
        return columns;
    }

    /**
     * If the list was never built, nothing happens, because there is nothing to reset. Otherwise
     * the Unsettable list's unset empties it and marks it as not set.
     */
    @Override
    public void unsetColumns() {
        if (columns != null) ((InternalEList.Unsettable) columns).unset();
    }

    /**
     * A list that was never built counts as unset, and this check avoids creating one just to ask.
     */
    @Override
    public boolean isSetColumns() {
        return columns != null && ((InternalEList.Unsettable) columns).isSet();
    }

    @Override
    public String getRepository() {
        return repository;
    }

    /**
     * Same pattern as setName, but under feature ID 2 and set bit 1.
     */
    @Override
    public void setRepository(String newRepository) {
        String oldRepository = repository;
        repository = newRepository;
        boolean oldRepositoryESet = (ALL_FLAGS & REPOSITORY_ESETFLAG) != 0;
        ALL_FLAGS |= REPOSITORY_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 2, oldRepository, repository, !oldRepositoryESet));
    }

    @Override
    public void unsetRepository() {
        String oldRepository = repository;
        boolean oldRepositoryESet = (ALL_FLAGS & REPOSITORY_ESETFLAG) != 0;
        repository = REPOSITORY_EDEFAULT;
        ALL_FLAGS &= ~REPOSITORY_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 2, oldRepository, REPOSITORY_EDEFAULT, oldRepositoryESet));
    }

    @Override
    public boolean isSetRepository() {
        return (ALL_FLAGS & REPOSITORY_ESETFLAG) != 0;
    }

    @Override
    public UUID getUuid() {
        return uuid;
    }

    /**
     * Same pattern as setName, but for the UUID under feature ID 3 and set bit 2. The UUID object
     * is stored as given.
     */
    @Override
    public void setUuid(UUID newUuid) {
        UUID oldUuid = uuid;
        uuid = newUuid;
        boolean oldUuidESet = (ALL_FLAGS & UUID_ESETFLAG) != 0;
        ALL_FLAGS |= UUID_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 3, oldUuid, uuid, !oldUuidESet));
    }

    @Override
    public void unsetUuid() {
        UUID oldUuid = uuid;
        boolean oldUuidESet = (ALL_FLAGS & UUID_ESETFLAG) != 0;
        uuid = UUID_EDEFAULT;
        ALL_FLAGS &= ~UUID_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 3, oldUuid, UUID_EDEFAULT, oldUuidESet));
    }

    @Override
    public boolean isSetUuid() {
        return (ALL_FLAGS & UUID_ESETFLAG) != 0;
    }

    @Override
    public String getId() {
        return id;
    }

    /**
     * Same pattern as setName, under feature ID 4 and set bit 3; no other bits are used here.
     */
    @Override
    public void setId(String newId) {
        String oldId = id;
        id = newId;
        boolean oldIdESet = (ALL_FLAGS & ID_ESETFLAG) != 0;
        ALL_FLAGS |= ID_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 4, oldId, id, !oldIdESet));
    }

    @Override
    public void unsetId() {
        String oldId = id;
        boolean oldIdESet = (ALL_FLAGS & ID_ESETFLAG) != 0;
        id = ID_EDEFAULT;
        ALL_FLAGS &= ~ID_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 4, oldId, ID_EDEFAULT, oldIdESet));
    }

    @Override
    public boolean isSetId() {
        return (ALL_FLAGS & ID_ESETFLAG) != 0;
    }

    /**
     * EMF calls this when a column leaves this view, for example when another container takes it.
     * basicRemove drops the column from the list without starting a further inverse removal. All
     * other feature IDs go to the superclass.
     */
    @Override
    public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
        switch (featureID) {
            case 1:
                return ((InternalEList) getColumns()).basicRemove(otherEnd, msgs);
        }
        return super.eInverseRemove(otherEnd, featureID, msgs);
    }

    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID) {
            case 0:
                return getName();
            case 1:
                return getColumns();
            case 2:
                return getRepository();
            case 3:
                return getUuid();
            case 4:
                return getId();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    /**
     * newValue is cast to the type each feature expects, so a value of the wrong type throws
     * ClassCastException.
     */
    @Override
    public void eSet(int featureID, Object newValue) {
        switch (featureID) {
            case 0:
                setName((String) newValue);
                return;
            case 1:
                // Clearing before addAll makes the list hold exactly the given collection rather
                // than adding to the old columns.
                getColumns().clear();
                getColumns().addAll((Collection) newValue);
                return;
            case 2:
                setRepository((String) newValue);
                return;
            case 3:
                setUuid((UUID) newValue);
                return;
            case 4:
                setId((String) newValue);
                return;
        }
        super.eSet(featureID, newValue);
    }

    @Override
    public void eUnset(int featureID) {
        switch (featureID) {
            case 0:
                unsetName();
                return;
            case 1:
                unsetColumns();
                return;
            case 2:
                unsetRepository();
                return;
            case 3:
                unsetUuid();
                return;
            case 4:
                unsetId();
                return;
        }
        super.eUnset(featureID);
    }

    @Override
    public boolean eIsSet(int featureID) {
        switch (featureID) {
            case 0:
                return isSetName();
            case 1:
                return isSetColumns();
            case 2:
                return isSetRepository();
            case 3:
                return isSetUuid();
            case 4:
                return isSetId();
        }
        return super.eIsSet(featureID);
    }

    /**
     * Only features with their set bit on show their value. For example, before setName the output
     * shows "name: <unset>", but after setName(null) it shows "name: null". Columns are not
     * printed. A proxy object returns only the superclass text.
     */
    @Override
    public String toString() {
        if (eIsProxy()) return super.toString();
        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (name: ");
        if ((ALL_FLAGS & NAME_ESETFLAG) != 0) result.append(name); else result.append("<unset>");
        result.append(", repository: ");
        if ((ALL_FLAGS & REPOSITORY_ESETFLAG) != 0) result.append(repository); else result.append("<unset>");
        result.append(", uuid: ");
        if ((ALL_FLAGS & UUID_ESETFLAG) != 0) result.append(uuid); else result.append("<unset>");
        result.append(", id: ");
        if ((ALL_FLAGS & ID_ESETFLAG) != 0) result.append(id); else result.append("<unset>");
        result.append(')');
        return result.toString();
    }

}
