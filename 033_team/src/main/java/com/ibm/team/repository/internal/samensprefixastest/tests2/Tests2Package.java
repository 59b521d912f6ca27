package com.ibm.team.repository.internal.samensprefixastest.tests2;

import com.ibm.team.repository.internal.samensprefixastest.tests2.impl.Tests2PackageImpl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

/**
 * <!-- begin-user-doc --> The <b>Package</b> for the model. It contains
 * accessors for the meta objects to represent
 * <ul>
 * <li>each class,</li>
 * <li>each feature of each class,</li>
 * <li>each operation of each class,</li>
 * <li>each enum,</li>
 * <li>and each data type</li>
 * </ul>
 * 
 * @see com.ibm.team.repository.internal.samensprefixastest.tests2.Tests2Factory
 * @model kind="package"
 * @generated
 */
public interface Tests2Package extends EPackage {
	final String eNAME = "tests2"; //$NON-NLS-1$

	final String eNS_URI = "com.ibm.team.repository.tests2"; //$NON-NLS-1$

	final String eNS_PREFIX = "tests"; //$NON-NLS-1$

	Tests2Package eINSTANCE = Tests2PackageImpl.init();

	int SAME_NS_PREFIX_AS_TEST_AUDITABLE = 0;

	int SAME_NS_PREFIX_AS_TEST_AUDITABLE__STATE_ID = 0;

	int SAME_NS_PREFIX_AS_TEST_AUDITABLE__ITEM_ID = 1;

	int SAME_NS_PREFIX_AS_TEST_AUDITABLE__ORIGIN = 2;

	int SAME_NS_PREFIX_AS_TEST_AUDITABLE__IMMUTABLE = 3;

	int SAME_NS_PREFIX_AS_TEST_AUDITABLE__CONTEXT_ID = 4;

	int SAME_NS_PREFIX_AS_TEST_AUDITABLE__MODIFIED = 5;

	int SAME_NS_PREFIX_AS_TEST_AUDITABLE__MODIFIED_BY = 6;

	int SAME_NS_PREFIX_AS_TEST_AUDITABLE__WORKING_COPY = 7;

	int SAME_NS_PREFIX_AS_TEST_AUDITABLE__STRING_EXTENSIONS = 8;

	int SAME_NS_PREFIX_AS_TEST_AUDITABLE__INT_EXTENSIONS = 9;

	int SAME_NS_PREFIX_AS_TEST_AUDITABLE__BOOLEAN_EXTENSIONS = 10;

	int SAME_NS_PREFIX_AS_TEST_AUDITABLE__TIMESTAMP_EXTENSIONS = 11;

	int SAME_NS_PREFIX_AS_TEST_AUDITABLE__LONG_EXTENSIONS = 12;

	int SAME_NS_PREFIX_AS_TEST_AUDITABLE__LARGE_STRING_EXTENSIONS = 13;

	int SAME_NS_PREFIX_AS_TEST_AUDITABLE__MEDIUM_STRING_EXTENSIONS = 14;

	int SAME_NS_PREFIX_AS_TEST_AUDITABLE__BIG_DECIMAL_EXTENSIONS = 15;

	int SAME_NS_PREFIX_AS_TEST_AUDITABLE__MERGE_PREDECESSOR = 16;

	int SAME_NS_PREFIX_AS_TEST_AUDITABLE__WORKING_COPY_PREDECESSOR = 17;

	int SAME_NS_PREFIX_AS_TEST_AUDITABLE__WORKING_COPY_MERGE_PREDECESSOR = 18;

	int SAME_NS_PREFIX_AS_TEST_AUDITABLE__PREDECESSOR = 19;

	int SAME_NS_PREFIX_AS_TEST_AUDITABLE__NAME = 20;

	int SAME_NS_PREFIX_AS_TEST_AUDITABLE__LOG_PROBLEM = 21;

	int SAME_NS_PREFIX_AS_TEST_AUDITABLE_FEATURE_COUNT = 22;

	int SAME_NS_PREFIX_AS_TEST_AUDITABLE_HANDLE = 1;

	int SAME_NS_PREFIX_AS_TEST_AUDITABLE_HANDLE__STATE_ID = 0;

	int SAME_NS_PREFIX_AS_TEST_AUDITABLE_HANDLE__ITEM_ID = 1;

	int SAME_NS_PREFIX_AS_TEST_AUDITABLE_HANDLE__ORIGIN = 2;

	int SAME_NS_PREFIX_AS_TEST_AUDITABLE_HANDLE__IMMUTABLE = 3;

	int SAME_NS_PREFIX_AS_TEST_AUDITABLE_HANDLE_FEATURE_COUNT = 4;

	int LOG_RECORD2 = 2;

	/**
	 * The feature id for the '<em><b>Id</b></em>' attribute.
	 * 
	 * @generated
	 * @ordered
	 */
	int LOG_RECORD2__ID = 0;
	int LOG_RECORD2__TIME = 1;
	int LOG_RECORD2__SUMMARY = 2;
	int LOG_RECORD2__OWNER = 3;
	int LOG_RECORD2__CONTENT = 4;

	int LOG_RECORD2_FEATURE_COUNT = 5;

	int LOG_RECORD2_FACADE = 3;


	int LOG_RECORD2_FACADE_FEATURE_COUNT = 0;

	EClass getSameNsPrefixAsTestAuditable();

	EAttribute getSameNsPrefixAsTestAuditable_Name();

	EReference getSameNsPrefixAsTestAuditable_LogProblem();

	EClass getSameNsPrefixAsTestAuditableHandle();

	EClass getLogRecord2();

	EAttribute getLogRecord2_Id();

	EAttribute getLogRecord2_Time();

	EAttribute getLogRecord2_Summary();

	EReference getLogRecord2_Owner();

	EReference getLogRecord2_Content();

	EClass getLogRecord2Facade();

	Tests2Factory getTests2Factory();

	interface Literals {
		EClass SAME_NS_PREFIX_AS_TEST_AUDITABLE = eINSTANCE.getSameNsPrefixAsTestAuditable();

		EAttribute SAME_NS_PREFIX_AS_TEST_AUDITABLE__NAME = eINSTANCE.getSameNsPrefixAsTestAuditable_Name();

		EReference SAME_NS_PREFIX_AS_TEST_AUDITABLE__LOG_PROBLEM = eINSTANCE
			.getSameNsPrefixAsTestAuditable_LogProblem();

		EClass SAME_NS_PREFIX_AS_TEST_AUDITABLE_HANDLE = eINSTANCE.getSameNsPrefixAsTestAuditableHandle();

		EClass LOG_RECORD2 = eINSTANCE.getLogRecord2();

		EAttribute LOG_RECORD2__ID = eINSTANCE.getLogRecord2_Id();

		EAttribute LOG_RECORD2__TIME = eINSTANCE.getLogRecord2_Time();

		EAttribute LOG_RECORD2__SUMMARY = eINSTANCE.getLogRecord2_Summary();

		EReference LOG_RECORD2__OWNER = eINSTANCE.getLogRecord2_Owner();

		EReference LOG_RECORD2__CONTENT = eINSTANCE.getLogRecord2_Content();

		EClass LOG_RECORD2_FACADE = eINSTANCE.getLogRecord2Facade();

	}

}
