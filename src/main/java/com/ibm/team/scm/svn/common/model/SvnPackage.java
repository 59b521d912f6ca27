package com.ibm.team.scm.svn.common.model;

import com.ibm.team.scm.svn.common.model.impl.SvnPackageImpl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;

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
 * @see com.ibm.team.scm.svn.common.model.SvnFactory
 * @generated
 */
public interface SvnPackage extends EPackage
{
  /**
   * The package name.
   * <!-- begin-info -->
   *
   * <!-- end-info -->
   * @generated NOT
   */
	public static final String eNAME = "svn";

  /**
   * The package namespace URI.
	 * <!-- begin-info -->
   *
   * <!-- end-info -->
   * <!-- begin-model-doc -->
   * <!-- end-model-doc -->
   * @generated NOT
   */
	public static final String eNS_URI = "com.ibm.team.scm.svn";

  /**
   * The package namespace name.
   * <!-- begin-info -->
   *
   * <!-- end-info -->
   * <!-- begin-model-doc -->
   * <!-- end-model-doc -->
   * @generated NOT
   */
	public static final String eNS_PREFIX = "svn";

  /**
   * The singleton instance of the package.
   * <!-- begin-info -->
   *
   * <!-- end-info -->
   * <!-- begin-model-doc -->
   * <!-- end-model-doc -->
   * @generated
   */
  SvnPackage eINSTANCE = SvnPackageImpl.init();

  /**
   * The meta object id for the '{@link com.ibm.team.scm.svn.common.model.impl.SvnRepositoryImpl <em>SVN Repository</em>}' class.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @see com.ibm.team.scm.svn.common.model.impl.SvnRepositoryImpl
   * @see com.ibm.team.scm.svn.common.model.impl.SvnPackageImpl#getSvnRepository()
   * @generated
   */
  int SVN_REPOSITORY = 0;

  /**
   * The feature id for the '<em><b>State Id</b></em>' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   * @ordered
   */

  int SVN_REPOSITORY__STATE_ID = 0;

  /**
   * The feature id for the '<em><b>Item Id</b></em>' reference.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   * @ordered
   */

  int SVN_REPOSITORY__ITEM_ID = 1;

  /**
   * The feature id for the '<em><b>Origin</b></em>' reference.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   * @ordered
   */

  int SVN_REPOSITORY__ORIGIN = 2;

  /**
   * The feature id for the '<em><b>Immutable</b></em>' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   * @ordered
   */

  int SVN_REPOSITORY__IMMUTABLE = 3;

  /**
   * The feature id for the '<em><b>Context Id</b></em>' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   * @ordered
   */

  int SVN_REPOSITORY__CONTEXT_ID = 4;

  /**
   * The feature id for the '<em><b>Modified</b></em>' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   * @ordered
   */

  int SVN_REPOSITORY__MODIFIED = 5;

  /**
   * The feature id for the '<em><b>Modified By</b></em>' reference.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   * @ordered
   */

  int SVN_REPOSITORY__MODIFIED_BY = 6;

  /**
   * The feature id for the '<em><b>Working Copy</b></em>' containment reference.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   * @ordered
   */

  int SVN_REPOSITORY__WORKING_COPY = 7;

  /**
   * The feature id for the '<em><b>String Extensions</b></em>' map.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   * @ordered
   */

  int SVN_REPOSITORY__STRING_EXTENSIONS = 8;

  /**
   * The feature id for the '<em><b>Int Extensions</b></em>' map.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   * @ordered
   */

  int SVN_REPOSITORY__INT_EXTENSIONS = 9;

  /**
   * The feature id for the '<em><b>Boolean Extensions</b></em>' map.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   * @ordered
   */

  int SVN_REPOSITORY__BOOLEAN_EXTENSIONS = 10;

  /**
   * The feature id for the '<em><b>Timestamp Extensions</b></em>' map.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   * @ordered
   */

  int SVN_REPOSITORY__TIMESTAMP_EXTENSIONS = 11;

  /**
   * The feature id for the '<em><b>Long Extensions</b></em>' map.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   * @ordered
   */

  int SVN_REPOSITORY__LONG_EXTENSIONS = 12;

  /**
   * The feature id for the '<em><b>Large String Extensions</b></em>' map.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   * @ordered
   */

  int SVN_REPOSITORY__LARGE_STRING_EXTENSIONS = 13;

  /**
   * The feature id for the '<em><b>Medium String Extensions</b></em>' map.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   * @ordered
   */

  int SVN_REPOSITORY__MEDIUM_STRING_EXTENSIONS = 14;

  /**
   * The feature id for the '<em><b>Big Decimal Extensions</b></em>' map.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   * @ordered
   */

  int SVN_REPOSITORY__BIG_DECIMAL_EXTENSIONS = 15;

  /**
   * The feature id for the '<em><b>Predecessor</b></em>' reference.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   * @ordered
   */

  int SVN_REPOSITORY__PREDECESSOR = 17;

  /**
   * The feature id for the '<em><b>Url</b></em>' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated NOT
   * @ordered
   */

  int SVN_REPOSITORY__URL = 18;

  /**
   * The feature id for the '<em><b>Revision</b></em>' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated NOT
   * @ordered
   */

  int SVN_REPOSITORY__REVISION = 19;

  /**
   * The feature id for the '<em><b>Last Scan</b></em>' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated NOT
   * @ordered
   */

  int SVN_REPOSITORY__LAST_SCAN = 20;

  /**
   * The feature id for the '<em><b>Error Message</b></em>' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated NOT
   * @ordered
   */

  int SVN_REPOSITORY__ERROR_MESSAGE = 21;

  /**
   * The feature id for the '<em><b>Authentication Failure</b></em>' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated NOT
   * @ordered
   */

  int SVN_REPOSITORY__AUTHENTICATION_FAILURE = 22;

  /**
   * The number of structural features of the '<em>SVN Repository</em>' class.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated NOT
   * @ordered
   */

  int SVN_REPOSITORY_FEATURE_COUNT = 23;

  /**
   * The meta object id for the '{@link com.ibm.team.scm.svn.common.model.impl.SvnRepositoryHandleImpl <em>SVN Repository Handle</em>}' class.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @see com.ibm.team.scm.svn.common.model.impl.SvnRepositoryHandleImpl
   * @see com.ibm.team.scm.svn.common.model.impl.SvnPackageImpl#getSvnRepositoryHandle()
   * @generated
   */
  int SVN_REPOSITORY_HANDLE = 1;

  /**
   * The feature id for the '<em><b>State Id</b></em>' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   * @ordered
   */

  int SVN_REPOSITORY_HANDLE__STATE_ID = 0;

  /**
   * The feature id for the '<em><b>Item Id</b></em>' reference.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   * @ordered
   */

  int SVN_REPOSITORY_HANDLE__ITEM_ID = 1;

  /**
   * The feature id for the '<em><b>Origin</b></em>' reference.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   * @ordered
   */

  int SVN_REPOSITORY_HANDLE__ORIGIN = 2;

  /**
   * The feature id for the '<em><b>Immutable</b></em>' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   * @ordered
   */

  int SVN_REPOSITORY_HANDLE__IMMUTABLE = 3;

  /**
   * The number of structural features of the '<em>SVN Repository Handle</em>' class.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   * @ordered
   */
  int SVN_REPOSITORY_HANDLE_FEATURE_COUNT = 4;

  /**
   * The meta object id for the '{@link com.ibm.team.scm.svn.common.ISvnRepositoryHandle <em>Facade</em>}' class.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @see com.ibm.team.scm.svn.common.ISvnRepositoryHandle
   * @see #getSvnRepositoryHandleFacade()
   * @generated
   */
  int SVN_REPOSITORY_HANDLE_FACADE = 2;

  /**
   * The number of structural features of the '<em>Facade</em>' class.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   * @ordered
   */
  int SVN_REPOSITORY_HANDLE_FACADE_FEATURE_COUNT = 0;

  /**
   * The meta object id for the '{@link com.ibm.team.scm.svn.common.ISvnRepository <em>Facade</em>}' class.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @see com.ibm.team.scm.svn.common.ISvnRepository
   * @see #getSvnRepositoryFacade()
   * @generated
   */
  int SVN_REPOSITORY_FACADE = 3;

  /**
   * The number of structural features of the '<em>Facade</em>' class.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   * @ordered
   */
  int SVN_REPOSITORY_FACADE_FEATURE_COUNT = 0;


  /**
   * Returns the meta object for class '{@link com.ibm.team.scm.svn.common.model.SvnRepository <em>SVN Repository</em>}'.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return the meta object for class '<em>SVN Repository</em>'.
   * @see com.ibm.team.scm.svn.common.model.SvnRepository
   * @generated
   */
  EClass getSvnRepository();

  /**
   * Returns the meta object for the attribute '{@link com.ibm.team.scm.svn.common.model.SvnRepository#getUrl <em>Url</em>}'.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return the meta object for the attribute '<em>Url</em>'.
   * @see com.ibm.team.scm.svn.common.model.SvnRepository#getUrl()
   * @see #getSvnRepository()
   * @generated
   */
  EAttribute getSvnRepository_Url();

  /**
   * Returns the meta object for the attribute '{@link com.ibm.team.scm.svn.common.model.SvnRepository#getRevision <em>Revision</em>}'.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return the meta object for the attribute '<em>Revision</em>'.
   * @see com.ibm.team.scm.svn.common.model.SvnRepository#getRevision()
   * @see #getSvnRepository()
   * @generated
   */
  EAttribute getSvnRepository_Revision();

  /**
   * Returns the meta object for the attribute '{@link com.ibm.team.scm.svn.common.model.SvnRepository#getLastScan <em>Last Scan</em>}'.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return the meta object for the attribute '<em>Last Scan</em>'.
   * @see com.ibm.team.scm.svn.common.model.SvnRepository#getLastScan()
   * @see #getSvnRepository()
   * @generated
   */
  EAttribute getSvnRepository_LastScan();

  /**
   * Returns the meta object for the attribute '{@link com.ibm.team.scm.svn.common.model.SvnRepository#getErrorMessage <em>Error Message</em>}'.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return the meta object for the attribute '<em>Error Message</em>'.
   * @see com.ibm.team.scm.svn.common.model.SvnRepository#getErrorMessage()
   * @see #getSvnRepository()
   * @generated
   */
  EAttribute getSvnRepository_ErrorMessage();

  /**
   * Returns the meta object for the attribute '{@link com.ibm.team.scm.svn.common.model.SvnRepository#isAuthenticationFailure <em>Authentication Failure</em>}'.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return the meta object for the attribute '<em>Authentication Failure</em>'.
   * @see com.ibm.team.scm.svn.common.model.SvnRepository#isAuthenticationFailure()
   * @see #getSvnRepository()
   * @generated
   */
  EAttribute getSvnRepository_AuthenticationFailure();

  /**
   * Returns the meta object for class '{@link com.ibm.team.scm.svn.common.model.SvnRepositoryHandle <em>SVN Repository Handle</em>}'.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return the meta object for class '<em>SVN Repository Handle</em>'.
   * @see com.ibm.team.scm.svn.common.model.SvnRepositoryHandle
   * @generated
   */
  EClass getSvnRepositoryHandle();

  /**
   * Returns the meta object for class '{@link com.ibm.team.scm.svn.common.ISvnRepositoryHandle <em>Facade</em>}'.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return the meta object for class '<em>Facade</em>'.
   * @see com.ibm.team.scm.svn.common.ISvnRepositoryHandle
   * @generated
   */
  EClass getSvnRepositoryHandleFacade();

  /**
   * Returns the meta object for class '{@link com.ibm.team.scm.svn.common.ISvnRepository <em>Facade</em>}'.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return the meta object for class '<em>Facade</em>'.
   * @see com.ibm.team.scm.svn.common.ISvnRepository
   * @generated
   */
  EClass getSvnRepositoryFacade();

  /**
   * Returns the factory that creates the instances of the model.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return the factory that creates the instances of the model.
   * @generated
   */
  SvnFactory getSvnFactory();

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
     * The meta object literal for the '{@link com.ibm.team.scm.svn.common.model.impl.SvnRepositoryImpl <em>SVN Repository</em>}' class.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see com.ibm.team.scm.svn.common.model.impl.SvnRepositoryImpl
     * @see com.ibm.team.scm.svn.common.model.impl.SvnPackageImpl#getSvnRepository()
     * @generated
     */
    EClass SVN_REPOSITORY = eINSTANCE.getSvnRepository();

    /**
     * The meta object literal for the '<em><b>Url</b></em>' attribute feature.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated NOT
     */
    EAttribute SVN_REPOSITORY__URL = eINSTANCE.getSvnRepository_Url();

    /**
     * The meta object literal for the '<em><b>Revision</b></em>' attribute feature.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated NOT
     */
    EAttribute SVN_REPOSITORY__REVISION = eINSTANCE.getSvnRepository_Revision();

    /**
     * The meta object literal for the '<em><b>Last Scan</b></em>' attribute feature.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated NOT
     */
    EAttribute SVN_REPOSITORY__LAST_SCAN = eINSTANCE.getSvnRepository_LastScan();

    /**
     * The meta object literal for the '<em><b>Error Message</b></em>' attribute feature.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated NOT
     */
    EAttribute SVN_REPOSITORY__ERROR_MESSAGE = eINSTANCE.getSvnRepository_ErrorMessage();

    /**
     * The meta object literal for the '<em><b>Authentication Failure</b></em>' attribute feature.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated NOT
     */
    EAttribute SVN_REPOSITORY__AUTHENTICATION_FAILURE = eINSTANCE.getSvnRepository_AuthenticationFailure();

    /**
     * The meta object literal for the '{@link com.ibm.team.scm.svn.common.model.impl.SvnRepositoryHandleImpl <em>SVN Repository Handle</em>}' class.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see com.ibm.team.scm.svn.common.model.impl.SvnRepositoryHandleImpl
     * @see com.ibm.team.scm.svn.common.model.impl.SvnPackageImpl#getSvnRepositoryHandle()
     * @generated
     */
    EClass SVN_REPOSITORY_HANDLE = eINSTANCE.getSvnRepositoryHandle();

    /**
     * The meta object literal for the '{@link com.ibm.team.scm.svn.common.ISvnRepositoryHandle <em>Facade</em>}' class.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see com.ibm.team.scm.svn.common.ISvnRepositoryHandle
     * @see #getSvnRepositoryHandleFacade()
     * @generated
     */
    EClass SVN_REPOSITORY_HANDLE_FACADE = eINSTANCE.getSvnRepositoryHandleFacade();

    /**
     * The meta object literal for the '{@link com.ibm.team.scm.svn.common.ISvnRepository <em>Facade</em>}' class.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see com.ibm.team.scm.svn.common.ISvnRepository
     * @see #getSvnRepositoryFacade()
     * @generated
     */
    EClass SVN_REPOSITORY_FACADE = eINSTANCE.getSvnRepositoryFacade();

  }

} //SvnPackage
