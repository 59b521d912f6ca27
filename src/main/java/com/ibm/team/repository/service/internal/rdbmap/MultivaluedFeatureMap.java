package com.ibm.team.repository.service.internal.rdbmap;

import java.util.List;

/**
 * <!-- begin-user-doc -->
 * A representation of the model object '<em><b>Multivalued Feature Map</b></em>'.
 * <!-- end-user-doc -->
 *
 * <p>
 * The following features are supported:
 * <ul>
 *   <li>{@link com.ibm.team.repository.service.internal.rdbmap.MultivaluedFeatureMap#getOwningRelationship <em>Owning Relationship</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.rdbmap.MultivaluedFeatureMap#getChildTableMap <em>Child Table Map</em>}</li>
 * </ul>
 * </p>
 *
 * @see com.ibm.team.repository.service.internal.rdbmap.IRDBMappingPackage#getMultivaluedFeatureMap()
 * @model
 * @generated
 */
public interface MultivaluedFeatureMap extends FeatureMap {
    /**
     * Returns the value of the '<em><b>Owning Relationship</b></em>' reference.
     * It is bidirectional and its opposite is '{@link com.ibm.team.repository.service.internal.rdbmap.Relationship#getFeatureMap <em>Feature Map</em>}'.
     * <!-- begin-user-doc -->
     * <p>
     * If the meaning of the '<em>Owning Relationship</em>' reference isn't clear,
     * there really should be more of a description here...
     * </p>
     * <!-- end-user-doc -->
     * @return the value of the '<em>Owning Relationship</em>' reference.
     * @see #setOwningRelationship(Relationship)
     * @see com.ibm.team.repository.service.internal.rdbmap.IRDBMappingPackage#getMultivaluedFeatureMap_OwningRelationship()
     * @see com.ibm.team.repository.service.internal.rdbmap.Relationship#getFeatureMap
     * @model opposite="featureMap" resolveProxies="false"
     * @generated
     */
    Relationship getOwningRelationship();

    /**
     * Sets the value of the '{@link com.ibm.team.repository.service.internal.rdbmap.MultivaluedFeatureMap#getOwningRelationship <em>Owning Relationship</em>}' reference.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @param value the new value of the '<em>Owning Relationship</em>' reference.
     * @see #getOwningRelationship()
     * @generated
     */
    void setOwningRelationship(Relationship value);

    /**
     * Returns the value of the '<em><b>Child Table Map</b></em>' containment reference.
     * It is bidirectional and its opposite is '{@link com.ibm.team.repository.service.internal.rdbmap.ChildTableMap#getParent <em>Parent</em>}'.
     * <!-- begin-user-doc -->
     * <p>
     * If the meaning of the '<em>Child Table Map</em>' containment reference isn't clear,
     * there really should be more of a description here...
     * </p>
     * <!-- end-user-doc -->
     * @return the value of the '<em>Child Table Map</em>' containment reference.
     * @see #setChildTableMap(ChildTableMap)
     * @see com.ibm.team.repository.service.internal.rdbmap.IRDBMappingPackage#getMultivaluedFeatureMap_ChildTableMap()
     * @see com.ibm.team.repository.service.internal.rdbmap.ChildTableMap#getParent
     * @model opposite="parent" containment="true"
     * @generated
     */
    ChildTableMap getChildTableMap();

    /**
     * Sets the value of the '{@link com.ibm.team.repository.service.internal.rdbmap.MultivaluedFeatureMap#getChildTableMap <em>Child Table Map</em>}' containment reference.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @param value the new value of the '<em>Child Table Map</em>' containment reference.
     * @see #getChildTableMap()
     * @generated
     */
    void setChildTableMap(ChildTableMap value);

    /**
     * @return the child table map as the parent table map
     */
    TableMap getParentTableMap();

    /**
     * @return the first parent-to-child join column map for this map.
     */
    ColumnMap getRootJoinColumn();

    /**
     * @return the parent-to-child join column maps for this map starting with the child-to-parent-root join.
     */
    List<? extends ColumnMap> getParentJoinColumns();

    /**
     * @return the position column map for this map.
     */
    ColumnMap getPositionColumn();

    /**
     * Answers if this multi-valued feature is ordered (as opposed to unordered).
     * Unordered multi-valued features will not have a position column map.
     *
     * @return <code>true<code> if this multi-valued feature is ordered (as opposed to unordered).
     */
    boolean isOrdered();

    /**
     * Answers the column map for the collection UUID column.
     *
     * @return the column map for the collection UUID column.
     */
    ColumnMap getCollectionIdColumn();

} // MultivaluedFeatureMap
