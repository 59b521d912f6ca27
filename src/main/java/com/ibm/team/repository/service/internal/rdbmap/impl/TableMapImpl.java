package com.ibm.team.repository.service.internal.rdbmap.impl;

import com.ibm.team.repository.service.internal.rdbmap.ChildTableMap;
import com.ibm.team.repository.service.internal.rdbmap.ColumnMap;
import com.ibm.team.repository.service.internal.rdbmap.FeatureMap;
import com.ibm.team.repository.service.internal.rdbmap.MultivaluedFeatureMap;
import com.ibm.team.repository.service.internal.rdbmap.RdbmapPackage;
import com.ibm.team.repository.service.internal.rdbmap.SubclassContributionMap;
import com.ibm.team.repository.service.internal.rdbmap.TableMap;
import com.ibm.team.repository.service.internal.rdbmodel.Column;
import com.ibm.team.repository.service.internal.rdbmodel.Key;
import com.ibm.team.repository.service.internal.rdbmodel.Table;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * <!-- begin-user-doc --> An implementation of the model object '<em><b>Table Map</b></em>'. <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.ibm.team.repository.service.internal.rdbmap.impl.TableMapImpl#getTable <em>Table</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.rdbmap.impl.TableMapImpl#getVersionTable <em>Version Table</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.rdbmap.impl.TableMapImpl#getDepth <em>Depth</em>}</li>
 * </ul>
 * </p>
 * 
 */
public abstract class TableMapImpl extends AbstractORMapImpl implements TableMap {

    /**
     * The cached value of the '{@link #getTable() <em>Table</em>}' reference. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @see #getTable()
     * @generated
     * @ordered
     */
    protected Table table;

    /**
     * The cached value of the '{@link #getVersionTable() <em>Version Table</em>}' reference. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @see #getVersionTable()
     * @generated
     * @ordered
     */
    protected Table versionTable;

    /**
     * The default value of the '{@link #getDepth() <em>Depth</em>}' attribute. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @see #getDepth()
     * @generated
     * @ordered
     */
    protected static final int DEPTH_EDEFAULT = 0;

    /**
     * The cached value of the '{@link #getDepth() <em>Depth</em>}' attribute. <!-- begin-user-doc
     * --> <!-- end-user-doc -->
     * 
     * @see #getDepth()
     * @generated
     * @ordered
     */
    protected int depth = DEPTH_EDEFAULT;

    /**
     * <!-- begin-user-doc --> Creates a new TableMapImpl. <!-- end-user-doc -->
     */
    protected TableMapImpl() {
    }

    /**
     * <!-- begin-user-doc --> Returns the meta class of this model object. <!-- end-user-doc -->
     * 
     * @generated
     */
    protected EClass eStaticClass() {
        return RdbmapPackage.Literals.TABLE_MAP;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public Table getTable() {
        if (table != null && table.eIsProxy()) {
            InternalEObject oldTable = (InternalEObject) table;
            table = (Table) eResolveProxy(oldTable);
            if (table != oldTable) {
                if (eNotificationRequired())
                    eNotify(new ENotificationImpl(this, Notification.RESOLVE, 3,
                            oldTable, table));
            }
        }
        return table;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public Table basicGetTable() {
        return table;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public void setTable(Table newTable) {
        Table oldTable = table;
        table = newTable;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 3,
                    oldTable, table));
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public Table getVersionTable() {
        if (versionTable != null && versionTable.eIsProxy()) {
            InternalEObject oldVersionTable = (InternalEObject) versionTable;
            versionTable = (Table) eResolveProxy(oldVersionTable);
            if (versionTable != oldVersionTable) {
                if (eNotificationRequired())
                    eNotify(new ENotificationImpl(this, Notification.RESOLVE,
                            4, oldVersionTable, versionTable));
            }
        }
        return versionTable;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public Table basicGetVersionTable() {
        return versionTable;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public void setVersionTable(Table newVersionTable) {
        Table oldVersionTable = versionTable;
        versionTable = newVersionTable;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET,
                    4, oldVersionTable, versionTable));
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public int getDepth() {
        return depth;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public void setDepth(int newDepth) {
        int oldDepth = depth;
        depth = newDepth;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 5,
                    oldDepth, depth));
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID) {
            case 3: // table
                if (resolve)
                    return getTable();
                return basicGetTable();
            case 4: // version table
                if (resolve)
                    return getVersionTable();
                return basicGetVersionTable();
            case 5: // depth
                return getDepth();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public void eSet(int featureID, Object newValue) {
        switch (featureID) {
            case 3: // table
                setTable((Table) newValue);
                return;
            case 4: // version table
                setVersionTable((Table) newValue);
                return;
            case 5: // depth
                setDepth(((Integer) newValue).intValue());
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
        switch (featureID) {
            case 3: // table
                setTable((Table) null);
                return;
            case 4: // version table
                setVersionTable((Table) null);
                return;
            case 5: // depth
                setDepth(DEPTH_EDEFAULT);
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
        switch (featureID) {
            case 3: // table
                return table != null;
            case 4: // version table
                return versionTable != null;
            case 5: // depth
                return depth != DEPTH_EDEFAULT;
        }
        return super.eIsSet(featureID);
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public String toString() {
        StringBuffer sb = new StringBuffer(eClass().getName());
        sb.append("Impl("); //$NON-NLS-1$
        sb.append("(depth: "); //$NON-NLS-1$
        sb.append(depth);
        sb.append(')');
        sb.append(getMapToStringLabel());
        sb.append("<-->"); //$NON-NLS-1$
        sb.append(getTable().getDbPath());
        sb.append(')');
        return sb.toString();
    }

    protected abstract String getMapToStringLabel();

    public String getQualifiedName() {
        return table.getQualifiedName();
    }

    public String getDbName() {
        return getTable().getDbName();
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     */
    public List<TableMap> withAllChildTables(EClass clazz, boolean recurse) {
        List<TableMap> tables = new ArrayList<TableMap>();
        tables.add(this);
        List<ChildTableMap> childTables = new ArrayList<ChildTableMap>();
        collectChildTables(childTables, recurse, getFeatureMaps(clazz));
        tables.addAll(childTables);
        return tables;
    }

    private void collectChildTables(List<ChildTableMap> aList, boolean recurse) {
        List<FeatureMap> maps = getFeatureMaps();
        collectChildTables(aList, recurse, maps);
    }

    private void collectChildTables(List<ChildTableMap> aList, boolean recurse, List<FeatureMap> maps) {
        for (Iterator<FeatureMap> iter = maps.iterator(); iter.hasNext();) {
            FeatureMap child = iter.next();
            if (child.isMany()) {
                ChildTableMap childTableMap = ((MultivaluedFeatureMap) child).getChildTableMap();
                aList.add(childTableMap);
                if (recurse) {
                    childTableMap.collectAllChildTables(aList);
                }
            } else {
                if (recurse) {
                    collectChildTables(aList, recurse, child.getFeatureMaps());
                }
            }
        }
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     */
    public void collectAllChildTables(List<ChildTableMap> aList) {
        collectChildTables(aList, true);
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     */
    public void collectChildTables(List<ChildTableMap> aList) {
        collectChildTables(aList, false);
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     */
    public void collectSubclassChildTables(List<ChildTableMap> aList, EClass clazz) {
        SubclassContributionMap subclassMap = getContributionForSubclass(clazz);
        if (subclassMap == null)
            return;
        List<FeatureMap> maps = subclassMap.getFeatureMaps();
        collectChildTables(aList, false, maps);
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     */
    public boolean isInheritanceHierarchy() {
        return !getSubclassContributions().isEmpty();
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     */
    public ColumnMap getInheritanceDiscriminatorColumn() {
        // 1 is the discriminator column kind
        return findColumnByKind(1);
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     */
    public TableMap getTableMap() {
        return this;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     */
    public List getPrimaryKeyColumns() {
        Key primKey = getTable().getPrimaryKey();
        List cols = primKey.getColumns();
        List result = new ArrayList(cols.size());
        for (int i = 0; i < cols.size(); i++) {
            result.add(columnMapFor((Column) cols.get(i)));
        }
        return result;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     */
    public boolean isRequiredInTable() {
        return true;
    }

    /**
     * Gets the top level ancestor of this class. This is the EClass that is mapped to this table in
     * this table map.
     * 
     * @return the top level EClass of this table map
     */
    public abstract EClass getTopLevelEClass();

} //TableMapImpl
