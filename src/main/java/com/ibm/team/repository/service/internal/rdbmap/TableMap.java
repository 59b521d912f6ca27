package com.ibm.team.repository.service.internal.rdbmap;

import com.ibm.team.repository.service.internal.rdbmodel.Table;

import java.util.List;

import org.eclipse.emf.ecore.EClass;

/**
 * <!-- begin-user-doc -->
 * A representation of the model object '<em><b>Table Map</b></em>'.
 * <!-- end-user-doc -->
 *
 * <p>
 * The following features are supported:
 * </p>
 * <ul>
 *   <li>{@link com.ibm.team.repository.service.internal.rdbmap.TableMap#getTable <em>Table</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.rdbmap.TableMap#getVersionTable <em>Version Table</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.rdbmap.TableMap#getDepth <em>Depth</em>}</li>
 * </ul>
 *
 * @see com.ibm.team.repository.service.internal.rdbmap.RdbmapPackage#getTableMap()
 */
public interface TableMap extends AbstractORMap {
    /**
     * Returns the value of the '<em><b>Table</b></em>' reference.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the value of the '<em>Table</em>' reference.
     * @see #setTable(Table)
     * @see com.ibm.team.repository.service.internal.rdbmap.RdbmapPackage#getTableMap_Table()
     */
    Table getTable();

    /**
     * Sets the value of the '{@link com.ibm.team.repository.service.internal.rdbmap.TableMap#getTable <em>Table</em>}' reference.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @param value the new value of the '<em>Table</em>' reference.
     * @see #getTable()
     */
    void setTable(Table value);

    /**
     * Returns the value of the '<em><b>Version Table</b></em>' reference.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the value of the '<em>Version Table</em>' reference.
     * @see #setVersionTable(Table)
     * @see com.ibm.team.repository.service.internal.rdbmap.RdbmapPackage#getTableMap_VersionTable()
     */
    Table getVersionTable();

    /**
     * Sets the value of the '{@link com.ibm.team.repository.service.internal.rdbmap.TableMap#getVersionTable <em>Version Table</em>}' reference.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @param value the new value of the '<em>Version Table</em>' reference.
     * @see #getVersionTable()
     */
    void setVersionTable(Table value);

    /**
     * Returns the value of the '<em><b>Depth</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the value of the '<em>Depth</em>' attribute.
     * @see #setDepth(int)
     * @see com.ibm.team.repository.service.internal.rdbmap.RdbmapPackage#getTableMap_Depth()
     */
    int getDepth();

    /**
     * Sets the value of the '{@link com.ibm.team.repository.service.internal.rdbmap.TableMap#getDepth <em>Depth</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @param value the new value of the '<em>Depth</em>' attribute.
     * @see #getDepth()
     */
    void setDepth(int value);

    String getQualifiedName();

    String getDbName();

    /**
     * The result is typed as a list of TableMap. The boolean controls whether child classes of
     * clazz are also checked.
     */
    List<TableMap> withAllChildTables(EClass clazz, boolean checkChildClasses);

    /**
     * The collect methods return nothing and report results only through the caller's list. Pass a
     * list that can be added to.
     */
    void collectAllChildTables(List<ChildTableMap> graphs);

    void collectChildTables(List<ChildTableMap> graphs);

    /**
     * This takes the same output list, plus an EClass that selects which subclass's child tables
     * are collected.
     */
    void collectSubclassChildTables(List<ChildTableMap> graphs, EClass clazz);

    boolean isInheritanceHierarchy();

    /**
     * This returns a ColumnMap, not a column, so callers reach the column through the map.
     */
    ColumnMap getInheritanceDiscriminatorColumn();

    /**
     * The list is raw and its element type is not declared, so callers must cast each element.
     */
    List getPrimaryKeyColumns();

    boolean isItem();

    boolean isHelperCollection();

    boolean isReferenceCollection();

    /**
     * The result is an EClass, the same type that withAllChildTables and
     * collectSubclassChildTables accept.
     */
    EClass getTopLevelEClass();

} // TableMap
