package com.ibm.team.repository.service.compatibility.resolution.internal.compatibilitypack;

import com.ibm.team.repository.service.compatibility.resolution.internal.compatibilitypack.impl.CompatibilitypackPackageImpl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

/**
 * <!-- begin-user-doc -->
 * The <b>Package</b> for the model.
 * It contains accessors for the meta objects to represent
 * <ul>
 *   <li>each class,</li>
 *   <li>each feature of each class,</li>
 *   <li>each operation of each class,</li>
 *   <li>each enum,</li>
 *   <li>and each data type</li>
 * </ul>
 * <!-- end-user-doc -->
 * @see com.ibm.team.repository.service.compatibility.resolution.internal.compatibilitypack.CompatibilitypackFactory
 * @model kind="package"
 * @generated
 */
public interface CompatibilitypackPackage extends EPackage
{
  /**
   * The package name.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   */
  String eNAME = "compatibilitypack";

  /**
   * The package namespace URI.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   */
  String eNS_URI = "com.ibm.team.compatibilitypack";

  /**
   * The package namespace name.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   */
  String eNS_PREFIX = "compatibilitypack";

  /**
   * The singleton instance of the package.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   */
  CompatibilitypackPackage eINSTANCE = CompatibilitypackPackageImpl.init();

  /**
   * The meta object id for the '{@link com.ibm.team.repository.service.compatibility.resolution.internal.compatibilitypack.impl.URIMappingImpl <em>URI Mapping</em>}' class.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @see com.ibm.team.repository.service.compatibility.resolution.internal.compatibilitypack.impl.URIMappingImpl
   * @see com.ibm.team.repository.service.compatibility.resolution.internal.compatibilitypack.impl.CompatibilitypackPackageImpl#getURIMapping()
   * @generated
   */
  int URI_MAPPING = 0;
  int URI_MAPPING__STATE_ID = 0;
  int URI_MAPPING__ITEM_ID = 1;
  int URI_MAPPING__ORIGIN = 2;
  int URI_MAPPING__IMMUTABLE = 3;
  int URI_MAPPING__CONTEXT_ID = 4;
  int URI_MAPPING__MODIFIED = 5;
  int URI_MAPPING__MODIFIED_BY = 6;
  int URI_MAPPING__WORKING_COPY = 7;
  int URI_MAPPING__STRING_EXTENSIONS = 8;
  int URI_MAPPING__INT_EXTENSIONS = 9;
  int URI_MAPPING__BOOLEAN_EXTENSIONS = 10;
  int URI_MAPPING__TIMESTAMP_EXTENSIONS = 11;
  int URI_MAPPING__LONG_EXTENSIONS = 12;
  int URI_MAPPING__LARGE_STRING_EXTENSIONS = 13;
  int URI_MAPPING__MEDIUM_STRING_EXTENSIONS = 14;
  int URI_MAPPING__BIG_DECIMAL_EXTENSIONS = 15;
  int URI_MAPPING__MERGE_PREDECESSOR = 16;
  int URI_MAPPING__WORKING_COPY_PREDECESSOR = 17;
  int URI_MAPPING__WORKING_COPY_MERGE_PREDECESSOR = 18;
  int URI_MAPPING__PREDECESSOR = 19;
  int URI_MAPPING__URI = 20;
  int URI_MAPPING__ETAG = 21;
  int URI_MAPPING__ITEM = 22;
  int URI_MAPPING_FEATURE_COUNT = 23;

  /**
   * The meta object id for the '{@link com.ibm.team.repository.service.compatibility.resolution.internal.compatibilitypack.impl.URIMappingHandleImpl <em>URI Mapping Handle</em>}' class.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @see com.ibm.team.repository.service.compatibility.resolution.internal.compatibilitypack.impl.URIMappingHandleImpl
   * @see com.ibm.team.repository.service.compatibility.resolution.internal.compatibilitypack.impl.CompatibilitypackPackageImpl#getURIMappingHandle()
   * @generated
   */
  int URI_MAPPING_HANDLE = 1;
  int URI_MAPPING_HANDLE__STATE_ID = 0;
  int URI_MAPPING_HANDLE__ITEM_ID = 1;
  int URI_MAPPING_HANDLE__ORIGIN = 2;
  int URI_MAPPING_HANDLE__IMMUTABLE = 3;
  int URI_MAPPING_HANDLE_FEATURE_COUNT = 4;

  /**
   * Returns the meta object for class '{@link com.ibm.team.repository.service.compatibility.resolution.internal.compatibilitypack.URIMapping <em>URI Mapping</em>}'.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return the meta object for class '<em>URI Mapping</em>'.
   * @see com.ibm.team.repository.service.compatibility.resolution.internal.compatibilitypack.URIMapping
   * @generated
   */
  EClass getURIMapping();

  /**
   * Returns the meta object for the attribute '{@link com.ibm.team.repository.service.compatibility.resolution.internal.compatibilitypack.URIMapping#getUri <em>Uri</em>}'.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return the meta object for the attribute '<em>Uri</em>'.
   * @see com.ibm.team.repository.service.compatibility.resolution.internal.compatibilitypack.URIMapping#getUri()
   * @see #getURIMapping()
   * @generated
   */
  EAttribute getURIMapping_Uri();

  /**
   * Returns the meta object for the attribute '{@link com.ibm.team.repository.service.compatibility.resolution.internal.compatibilitypack.URIMapping#getETag <em>ETag</em>}'.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return the meta object for the attribute '<em>ETag</em>'.
   * @see com.ibm.team.repository.service.compatibility.resolution.internal.compatibilitypack.URIMapping#getETag()
   * @see #getURIMapping()
   * @generated
   */
  EAttribute getURIMapping_ETag();

  /**
   * Returns the meta object for the reference '{@link com.ibm.team.repository.service.compatibility.resolution.internal.compatibilitypack.URIMapping#getItem <em>Item</em>}'.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return the meta object for the reference '<em>Item</em>'.
   * @see com.ibm.team.repository.service.compatibility.resolution.internal.compatibilitypack.URIMapping#getItem()
   * @see #getURIMapping()
   * @generated
   */
  EReference getURIMapping_Item();

  /**
   * Returns the meta object for class '{@link com.ibm.team.repository.service.compatibility.resolution.internal.compatibilitypack.URIMappingHandle <em>URI Mapping Handle</em>}'.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return the meta object for class '<em>URI Mapping Handle</em>'.
   * @see com.ibm.team.repository.service.compatibility.resolution.internal.compatibilitypack.URIMappingHandle
   * @generated
   */
  EClass getURIMappingHandle();

  /**
   * Returns the factory that creates the instances of the model.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return the factory that creates the instances of the model.
   * @generated
   */
  CompatibilitypackFactory getCompatibilitypackFactory();

  /**
   * <!-- begin-user-doc -->
   * Defines literals for the meta objects that represent
   * <ul>
   *   <li>each class,</li>
   *   <li>each feature of each class,</li>
   *   <li>each operation of each class,</li>
   *   <li>each enum,</li>
   *   <li>and each data type</li>
   * </ul>
   * <!-- end-user-doc -->
   * @generated
   */
  interface Literals 
  {
    /**
     * The meta object literal for the '{@link com.ibm.team.repository.service.compatibility.resolution.internal.compatibilitypack.impl.URIMappingImpl <em>URI Mapping</em>}' class.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see com.ibm.team.repository.service.compatibility.resolution.internal.compatibilitypack.impl.URIMappingImpl
     * @see com.ibm.team.repository.service.compatibility.resolution.internal.compatibilitypack.impl.CompatibilitypackPackageImpl#getURIMapping()
     * @generated
     */
    EClass URI_MAPPING = eINSTANCE.getURIMapping();

    /**
     * The meta object literal for the '<em><b>Uri</b></em>' attribute feature.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    EAttribute URI_MAPPING__URI = eINSTANCE.getURIMapping_Uri();

    /**
     * The meta object literal for the '<em><b>ETag</b></em>' attribute feature.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    EAttribute URI_MAPPING__ETAG = eINSTANCE.getURIMapping_ETag();

    /**
     * The meta object literal for the '<em><b>Item</b></em>' reference feature.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    EReference URI_MAPPING__ITEM = eINSTANCE.getURIMapping_Item();

    /**
     * The meta object literal for the '{@link com.ibm.team.repository.service.compatibility.resolution.internal.compatibilitypack.impl.URIMappingHandleImpl <em>URI Mapping Handle</em>}' class.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see com.ibm.team.repository.service.compatibility.resolution.internal.compatibilitypack.impl.URIMappingHandleImpl
     * @see com.ibm.team.repository.service.compatibility.resolution.internal.compatibilitypack.impl.CompatibilitypackPackageImpl#getURIMappingHandle()
     * @generated
     */
    EClass URI_MAPPING_HANDLE = eINSTANCE.getURIMappingHandle();

  }

} //CompatibilitypackPackage
