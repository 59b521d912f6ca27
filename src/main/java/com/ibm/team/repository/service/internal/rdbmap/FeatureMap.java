package com.ibm.team.repository.service.internal.rdbmap;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * <!-- begin-user-doc -->
 * A representation of the model object '<em><b>Feature Map</b></em>'.
 * <!-- end-user-doc -->
 *
 * <p>
 * The following features are supported:
 * <ul>
 *   <li>{@link com.ibm.team.repository.service.internal.rdbmap.FeatureMap#getKind <em>Kind</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.rdbmap.FeatureMap#getFeature <em>Feature</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.rdbmap.FeatureMap#getParent <em>Parent</em>}</li>
 * </ul>
 * </p>
 *
 * @see com.ibm.team.repository.service.internal.rdbmap.IRDBMappingPackage#getFeatureMap()
 * @model annotation="teamRepository readBindingMethod='com.ibm.team.repository.service.internal.rdbmap.impl.FeatureMapReadUtils'" readBindingMethodAnnotation="classId='com.ibm.team.repository.service.internal.rdbmap.FeatureMap'"
 * @generated
 */
public interface FeatureMap extends AbstractORMap {

	/**
	 * Returns the value of the '<em><b>Kind</b></em>' attribute.
	 * The default value is <code>"ATTRIBUTE"</code>.
	 * The literals are from the enumeration {@link com.ibm.team.repository.service.internal.rdbmap.FeatureKind}.
	 * <!-- begin-user-doc -->
	 * <p>
	 * If the meaning of the '<em>Kind</em>' attribute isn't clear,
	 * there really should be more of a description here...
	 * </p>
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Kind</em>' attribute.
	 * @see com.ibm.team.repository.service.internal.rdbmap.FeatureKind
	 * @see #setKind(FeatureKind)
	 * @see com.ibm.team.repository.service.internal.rdbmap.IRDBMappingPackage#getFeatureMap_Kind()
	 * @model default="ATTRIBUTE"
	 * @generated
	 */
	FeatureKind getKind();

	/**
	 * Sets the value of the '{@link com.ibm.team.repository.service.internal.rdbmap.FeatureMap#getKind <em>Kind</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>Kind</em>' attribute.
	 * @see com.ibm.team.repository.service.internal.rdbmap.FeatureKind
	 * @see #getKind()
	 * @generated
	 */
	void setKind(FeatureKind value);

	/**
	 * Returns the value of the '<em><b>Feature</b></em>' reference.
	 * <!-- begin-user-doc -->
	 * <p>
	 * If the meaning of the '<em>Feature</em>' reference isn't clear,
	 * there really should be more of a description here...
	 * </p>
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Feature</em>' reference.
	 * @see #setFeature(EStructuralFeature)
	 * @see com.ibm.team.repository.service.internal.rdbmap.IRDBMappingPackage#getFeatureMap_Feature()
	 * @model required="true" annotation="teamRepository readBindingMethod='com.ibm.team.repository.service.internal.rdbmap.impl.AbstractTypeMapReadUtils.readEStructuralFeature' readBindingMethodAnnotation='declaringClass=\'com.ibm.team.repository.service.internal.rdbmap.FeatureMap\''"
	 * @generated
	 */
	EStructuralFeature getFeature();

	/**
	 * Sets the value of the '{@link com.ibm.team.repository.service.internal.rdbmap.FeatureMap#getFeature <em>Feature</em>}' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>Feature</em>' reference.
	 * @see #getFeature()
	 * @generated
	 */
	void setFeature(EStructuralFeature value);

	/**
	 * Returns the value of the '<em><b>Parent</b></em>' container reference.
	 * It is bidirectional and its opposite is '{@link com.ibm.team.repository.service.internal.rdbmap.AbstractORMap#getFeatureMaps <em>Feature Maps</em>}'.
	 * <!-- begin-user-doc -->
	 * <p>
	 * If the meaning of the '<em>Parent</em>' container reference isn't clear,
	 * there really should be more of a description here...
	 * </p>
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Parent</em>' container reference.
	 * @see #setParent(AbstractORMap)
	 * @see com.ibm.team.repository.service.internal.rdbmap.IRDBMappingPackage#getFeatureMap_Parent()
	 * @see com.ibm.team.repository.service.internal.rdbmap.AbstractORMap#getFeatureMaps
	 * @model opposite="featureMaps" resolveProxies="false"
	 * @generated
	 */
	AbstractORMap getParent();

	/**
	 * Sets the value of the '{@link com.ibm.team.repository.service.internal.rdbmap.FeatureMap#getParent <em>Parent</em>}' container reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>Parent</em>' container reference.
	 * @see #getParent()
	 * @generated
	 */
	void setParent(AbstractORMap value);

    /**
     * @return the type of the feature (null if not an EReference)
     */
    EClass getEReferenceType();

    /**
     * @return <code>true</code> if this is a multi-valued feature.
     */
    boolean isMany();

    /**
     * @return the column that discriminates among multiple possible target types for a multi-valued URLString feature.
     */
    ColumnMap getReferenceDiscriminatorColumn();

    /**
     * @return the first attribute column map for this map.
     */
    ColumnMap getFirstAttributeColumn();

    /**
     * @return <code>true</code> if the corresponding feature is an
     * attribute with a type that has a concrete base type (they seem flipped).
     */
    boolean isAbstractReferenceType();

    /**
     * @return <code>true</code> if the referenced type is a kind of IItem.
     * Only single-target URL type reference map features can return <code>true</code>
     * and by convention, when they are many there is a discriminator column.
     */
    boolean isItemRef();

    /**
     * @return <code>true</code> if the referenced type is a kind of IHelperInterface.
     */
    boolean isHelperRef();

    /**
     * @return <code>true</code> if the feature is an attribute in the Blueprint model
     * and its attribute type is URLString.
     */
    boolean isURLStringAttribute();

    /**
     * @return <code>true</code> if the feature is an attribute in the Blueprint model
     * and its attribute type is URLString and hash column optimization is enabled for the feature
     */
    boolean isURLStringAttributeToHash();

    /**
     * Returns the name for the child collection id column for the <code>AbstractORMap</code>
     *
     * @return the name for the child collection id column
     */
    String getNameForChildCollectionIdColumn();
} // FeatureMap
