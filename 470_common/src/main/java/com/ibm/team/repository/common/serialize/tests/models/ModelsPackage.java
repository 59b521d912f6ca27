package com.ibm.team.repository.common.serialize.tests.models;

import com.ibm.team.repository.common.serialize.tests.models.impl.ModelsPackageImpl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

/**
 * <!-- begin-user-doc --> The <b>Package</b> for the model. It contains
 * accessors for the meta objects to represent
 * <ul>
 * <li>each class,</li>
 * <li>each feature of each class,</li>
 * <li>each enum,</li>
 * <li>and each data type</li>
 * </ul>
 * <!-- end-user-doc -->
 * @see com.ibm.team.repository.common.serialize.tests.models.ModelsFactory
 * @generated
 */
public interface ModelsPackage extends EPackage {

	/**
	 * The package name. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	String eNAME = "models";

	/**
	 * The package namespace URI. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	String eNS_URI = "http:///com/ibm/team/repository/common/serialize/tests/models.ecore";

	/**
	 * The package namespace name. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	String eNS_PREFIX = "com.ibm.team.repository.common.serialize.tests.models";

	/**
	 * The singleton instance of the package. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * @generated
	 */
	ModelsPackage eINSTANCE = ModelsPackageImpl.init();

	/**
	 * The meta object id for the '{@link com.ibm.team.repository.common.serialize.tests.models.impl.AllTypesImpl
	 * <em>All Types</em>}' class. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * @see com.ibm.team.repository.common.serialize.tests.models.impl.AllTypesImpl
	 * @see com.ibm.team.repository.common.serialize.tests.models.impl.ModelsPackageImpl#getAllTypes()
	 * @generated
	 */
	int ALL_TYPES = 0;

	/**
	 * The feature id for the '<em><b>PByte</b></em>' attribute. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int ALL_TYPES__PBYTE = 0;

	/**
	 * The feature id for the '<em><b>OByte</b></em>' attribute. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int ALL_TYPES__OBYTE = 1;

	/**
	 * The feature id for the '<em><b>PShort</b></em>' attribute. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int ALL_TYPES__PSHORT = 2;

	/**
	 * The feature id for the '<em><b>OShort</b></em>' attribute. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int ALL_TYPES__OSHORT = 3;

	/**
	 * The feature id for the '<em><b>PInt</b></em>' attribute. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int ALL_TYPES__PINT = 4;

	/**
	 * The feature id for the '<em><b>OInteger</b></em>' attribute. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int ALL_TYPES__OINTEGER = 5;

	/**
	 * The feature id for the '<em><b>PLong</b></em>' attribute. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int ALL_TYPES__PLONG = 6;

	/**
	 * The feature id for the '<em><b>OLong</b></em>' attribute. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int ALL_TYPES__OLONG = 7;

	/**
	 * The feature id for the '<em><b>PFloat</b></em>' attribute. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int ALL_TYPES__PFLOAT = 8;

	/**
	 * The feature id for the '<em><b>OFloat</b></em>' attribute. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int ALL_TYPES__OFLOAT = 9;

	/**
	 * The feature id for the '<em><b>PDouble</b></em>' attribute. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int ALL_TYPES__PDOUBLE = 10;

	/**
	 * The feature id for the '<em><b>ODouble</b></em>' attribute. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int ALL_TYPES__ODOUBLE = 11;

	/**
	 * The feature id for the '<em><b>PChar</b></em>' attribute. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int ALL_TYPES__PCHAR = 12;

	/**
	 * The feature id for the '<em><b>OCharacter</b></em>' attribute. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int ALL_TYPES__OCHARACTER = 13;

	/**
	 * The feature id for the '<em><b>PBoolean</b></em>' attribute. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int ALL_TYPES__PBOOLEAN = 14;

	/**
	 * The feature id for the '<em><b>OBoolean</b></em>' attribute. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int ALL_TYPES__OBOOLEAN = 15;

	/**
	 * The feature id for the '<em><b>String</b></em>' attribute. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int ALL_TYPES__STRING = 16;

	/**
	 * The feature id for the '<em><b>UUID</b></em>' attribute. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int ALL_TYPES__UUID = 17;

	/**
	 * The feature id for the '<em><b>Date</b></em>' attribute. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int ALL_TYPES__DATE = 18;

	/**
	 * The feature id for the '<em><b>Timestamp</b></em>' attribute. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int ALL_TYPES__TIMESTAMP = 19;

	/**
	 * The feature id for the '<em><b>List Byte</b></em>' attribute list. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int ALL_TYPES__LIST_BYTE = 20;

	/**
	 * The feature id for the '<em><b>List Short</b></em>' attribute list. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int ALL_TYPES__LIST_SHORT = 21;

	/**
	 * The feature id for the '<em><b>List Integer</b></em>' attribute list. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int ALL_TYPES__LIST_INTEGER = 22;

	/**
	 * The feature id for the '<em><b>List Long</b></em>' attribute list. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int ALL_TYPES__LIST_LONG = 23;

	/**
	 * The feature id for the '<em><b>List Float</b></em>' attribute list. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int ALL_TYPES__LIST_FLOAT = 24;

	/**
	 * The feature id for the '<em><b>List Double</b></em>' attribute list. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int ALL_TYPES__LIST_DOUBLE = 25;

	/**
	 * The feature id for the '<em><b>List Character</b></em>' attribute list. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int ALL_TYPES__LIST_CHARACTER = 26;

	/**
	 * The feature id for the '<em><b>List Boolean</b></em>' attribute list. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int ALL_TYPES__LIST_BOOLEAN = 27;

	/**
	 * The feature id for the '<em><b>List String</b></em>' attribute list. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int ALL_TYPES__LIST_STRING = 28;

	/**
	 * The feature id for the '<em><b>List UUID</b></em>' attribute list. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int ALL_TYPES__LIST_UUID = 29;

	/**
	 * The feature id for the '<em><b>List Date</b></em>' attribute list. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int ALL_TYPES__LIST_DATE = 30;

	/**
	 * The feature id for the '<em><b>List Timestamp</b></em>' attribute list. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int ALL_TYPES__LIST_TIMESTAMP = 31;

	/**
	 * The feature id for the '<em><b>List All Types</b></em>' reference list. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int ALL_TYPES__LIST_ALL_TYPES = 32;

	/**
	 * The feature id for the '<em><b>Sample Enum</b></em>' attribute. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int ALL_TYPES__SAMPLE_ENUM = 33;

	/**
	 * The feature id for the '<em><b>List Sample Enum</b></em>' attribute list. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int ALL_TYPES__LIST_SAMPLE_ENUM = 34;

	/**
	 * The number of structural features of the '<em>All Types</em>' class. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int ALL_TYPES_FEATURE_COUNT = 35;

	/**
	 * The meta object id for the '{@link com.ibm.team.repository.common.serialize.tests.models.SampleEnum <em>Sample
	 * Enum</em>}' enum. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * @see com.ibm.team.repository.common.serialize.tests.models.SampleEnum
	 * @see com.ibm.team.repository.common.serialize.tests.models.impl.ModelsPackageImpl#getSampleEnum()
	 * @generated
	 */
	int SAMPLE_ENUM = 1;

	/**
	 * The meta object id for the '<em>UUID</em>' data type. <!-- begin-user-doc
	 * --> <!-- end-user-doc -->
	 * @see com.ibm.team.repository.common.UUID
	 * @see com.ibm.team.repository.common.serialize.tests.models.impl.ModelsPackageImpl#getUUID()
	 * @generated
	 */
	int UUID = 2;

	/**
	 * The meta object id for the '<em>Timestamp</em>' data type. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * @see java.sql.Timestamp
	 * @see com.ibm.team.repository.common.serialize.tests.models.impl.ModelsPackageImpl#getTimestamp()
	 * @generated
	 */
	int TIMESTAMP = 3;

	/**
	 * The meta object id for the '<em>Extension Kind</em>' data type. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * @see com.ibm.team.repository.common.serialize.tests.models.impl.ModelsPackageImpl#getExtensionKind()
	 * @generated
	 */
	int EXTENSION_KIND = 4;

	/**
	 * Returns the meta object for class '{@link com.ibm.team.repository.common.serialize.tests.models.AllTypes <em>All
	 * Types</em>}'. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * @return the meta object for class '<em>All Types</em>'.
	 * @see com.ibm.team.repository.common.serialize.tests.models.AllTypes
	 * @generated
	 */
	EClass getAllTypes();

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.repository.common.serialize.tests.models.AllTypes#getPByte
	 * <em>PByte</em>}'. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * @return the meta object for the attribute '<em>PByte</em>'.
	 * @see com.ibm.team.repository.common.serialize.tests.models.AllTypes#getPByte()
	 * @see #getAllTypes()
	 * @generated
	 */
	EAttribute getAllTypes_PByte();

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.repository.common.serialize.tests.models.AllTypes#getOByte
	 * <em>OByte</em>}'. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * @return the meta object for the attribute '<em>OByte</em>'.
	 * @see com.ibm.team.repository.common.serialize.tests.models.AllTypes#getOByte()
	 * @see #getAllTypes()
	 * @generated
	 */
	EAttribute getAllTypes_OByte();

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.repository.common.serialize.tests.models.AllTypes#getPShort
	 * <em>PShort</em>}'. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * @return the meta object for the attribute '<em>PShort</em>'.
	 * @see com.ibm.team.repository.common.serialize.tests.models.AllTypes#getPShort()
	 * @see #getAllTypes()
	 * @generated
	 */
	EAttribute getAllTypes_PShort();

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.repository.common.serialize.tests.models.AllTypes#getOShort
	 * <em>OShort</em>}'. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * @return the meta object for the attribute '<em>OShort</em>'.
	 * @see com.ibm.team.repository.common.serialize.tests.models.AllTypes#getOShort()
	 * @see #getAllTypes()
	 * @generated
	 */
	EAttribute getAllTypes_OShort();

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.repository.common.serialize.tests.models.AllTypes#getPInt
	 * <em>PInt</em>}'. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * @return the meta object for the attribute '<em>PInt</em>'.
	 * @see com.ibm.team.repository.common.serialize.tests.models.AllTypes#getPInt()
	 * @see #getAllTypes()
	 * @generated
	 */
	EAttribute getAllTypes_PInt();

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.repository.common.serialize.tests.models.AllTypes#getOInteger
	 * <em>OInteger</em>}'. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * @return the meta object for the attribute '<em>OInteger</em>'.
	 * @see com.ibm.team.repository.common.serialize.tests.models.AllTypes#getOInteger()
	 * @see #getAllTypes()
	 * @generated
	 */
	EAttribute getAllTypes_OInteger();

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.repository.common.serialize.tests.models.AllTypes#getPLong
	 * <em>PLong</em>}'. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * @return the meta object for the attribute '<em>PLong</em>'.
	 * @see com.ibm.team.repository.common.serialize.tests.models.AllTypes#getPLong()
	 * @see #getAllTypes()
	 * @generated
	 */
	EAttribute getAllTypes_PLong();

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.repository.common.serialize.tests.models.AllTypes#getOLong
	 * <em>OLong</em>}'. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * @return the meta object for the attribute '<em>OLong</em>'.
	 * @see com.ibm.team.repository.common.serialize.tests.models.AllTypes#getOLong()
	 * @see #getAllTypes()
	 * @generated
	 */
	EAttribute getAllTypes_OLong();

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.repository.common.serialize.tests.models.AllTypes#getPFloat
	 * <em>PFloat</em>}'. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * @return the meta object for the attribute '<em>PFloat</em>'.
	 * @see com.ibm.team.repository.common.serialize.tests.models.AllTypes#getPFloat()
	 * @see #getAllTypes()
	 * @generated
	 */
	EAttribute getAllTypes_PFloat();

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.repository.common.serialize.tests.models.AllTypes#getOFloat
	 * <em>OFloat</em>}'. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * @return the meta object for the attribute '<em>OFloat</em>'.
	 * @see com.ibm.team.repository.common.serialize.tests.models.AllTypes#getOFloat()
	 * @see #getAllTypes()
	 * @generated
	 */
	EAttribute getAllTypes_OFloat();

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.repository.common.serialize.tests.models.AllTypes#getPDouble
	 * <em>PDouble</em>}'. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * @return the meta object for the attribute '<em>PDouble</em>'.
	 * @see com.ibm.team.repository.common.serialize.tests.models.AllTypes#getPDouble()
	 * @see #getAllTypes()
	 * @generated
	 */
	EAttribute getAllTypes_PDouble();

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.repository.common.serialize.tests.models.AllTypes#getODouble
	 * <em>ODouble</em>}'. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * @return the meta object for the attribute '<em>ODouble</em>'.
	 * @see com.ibm.team.repository.common.serialize.tests.models.AllTypes#getODouble()
	 * @see #getAllTypes()
	 * @generated
	 */
	EAttribute getAllTypes_ODouble();

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.repository.common.serialize.tests.models.AllTypes#getPChar
	 * <em>PChar</em>}'. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * @return the meta object for the attribute '<em>PChar</em>'.
	 * @see com.ibm.team.repository.common.serialize.tests.models.AllTypes#getPChar()
	 * @see #getAllTypes()
	 * @generated
	 */
	EAttribute getAllTypes_PChar();

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.repository.common.serialize.tests.models.AllTypes#getOCharacter
	 * <em>OCharacter</em>}'. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * @return the meta object for the attribute '<em>OCharacter</em>'.
	 * @see com.ibm.team.repository.common.serialize.tests.models.AllTypes#getOCharacter()
	 * @see #getAllTypes()
	 * @generated
	 */
	EAttribute getAllTypes_OCharacter();

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.repository.common.serialize.tests.models.AllTypes#isPBoolean
	 * <em>PBoolean</em>}'. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * @return the meta object for the attribute '<em>PBoolean</em>'.
	 * @see com.ibm.team.repository.common.serialize.tests.models.AllTypes#isPBoolean()
	 * @see #getAllTypes()
	 * @generated
	 */
	EAttribute getAllTypes_PBoolean();

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.repository.common.serialize.tests.models.AllTypes#getOBoolean
	 * <em>OBoolean</em>}'. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * @return the meta object for the attribute '<em>OBoolean</em>'.
	 * @see com.ibm.team.repository.common.serialize.tests.models.AllTypes#getOBoolean()
	 * @see #getAllTypes()
	 * @generated
	 */
	EAttribute getAllTypes_OBoolean();

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.repository.common.serialize.tests.models.AllTypes#getString
	 * <em>String</em>}'. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * @return the meta object for the attribute '<em>String</em>'.
	 * @see com.ibm.team.repository.common.serialize.tests.models.AllTypes#getString()
	 * @see #getAllTypes()
	 * @generated
	 */
	EAttribute getAllTypes_String();

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.repository.common.serialize.tests.models.AllTypes#getUUID
	 * <em>UUID</em>}'. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * @return the meta object for the attribute '<em>UUID</em>'.
	 * @see com.ibm.team.repository.common.serialize.tests.models.AllTypes#getUUID()
	 * @see #getAllTypes()
	 * @generated
	 */
	EAttribute getAllTypes_UUID();

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.repository.common.serialize.tests.models.AllTypes#getDate
	 * <em>Date</em>}'. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * @return the meta object for the attribute '<em>Date</em>'.
	 * @see com.ibm.team.repository.common.serialize.tests.models.AllTypes#getDate()
	 * @see #getAllTypes()
	 * @generated
	 */
	EAttribute getAllTypes_Date();

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.repository.common.serialize.tests.models.AllTypes#getTimestamp
	 * <em>Timestamp</em>}'. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * @return the meta object for the attribute '<em>Timestamp</em>'.
	 * @see com.ibm.team.repository.common.serialize.tests.models.AllTypes#getTimestamp()
	 * @see #getAllTypes()
	 * @generated
	 */
	EAttribute getAllTypes_Timestamp();

	/**
	 * Returns the meta object for the attribute list '{@link com.ibm.team.repository.common.serialize.tests.models.AllTypes#getListByte
	 * <em>List Byte</em>}'. <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the attribute list '<em>List Byte</em>'.
	 * @see com.ibm.team.repository.common.serialize.tests.models.AllTypes#getListByte()
	 * @see #getAllTypes()
	 * @generated
	 */
	EAttribute getAllTypes_ListByte();

	/**
	 * Returns the meta object for the attribute list '{@link com.ibm.team.repository.common.serialize.tests.models.AllTypes#getListShort
	 * <em>List Short</em>}'. <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the attribute list '<em>List Short</em>'.
	 * @see com.ibm.team.repository.common.serialize.tests.models.AllTypes#getListShort()
	 * @see #getAllTypes()
	 * @generated
	 */
	EAttribute getAllTypes_ListShort();

	/**
	 * Returns the meta object for the attribute list '{@link com.ibm.team.repository.common.serialize.tests.models.AllTypes#getListInteger
	 * <em>List Integer</em>}'. <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the attribute list '<em>List Integer</em>'.
	 * @see com.ibm.team.repository.common.serialize.tests.models.AllTypes#getListInteger()
	 * @see #getAllTypes()
	 * @generated
	 */
	EAttribute getAllTypes_ListInteger();

	/**
	 * Returns the meta object for the attribute list '{@link com.ibm.team.repository.common.serialize.tests.models.AllTypes#getListLong
	 * <em>List Long</em>}'. <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the attribute list '<em>List Long</em>'.
	 * @see com.ibm.team.repository.common.serialize.tests.models.AllTypes#getListLong()
	 * @see #getAllTypes()
	 * @generated
	 */
	EAttribute getAllTypes_ListLong();

	/**
	 * Returns the meta object for the attribute list '{@link com.ibm.team.repository.common.serialize.tests.models.AllTypes#getListFloat
	 * <em>List Float</em>}'. <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the attribute list '<em>List Float</em>'.
	 * @see com.ibm.team.repository.common.serialize.tests.models.AllTypes#getListFloat()
	 * @see #getAllTypes()
	 * @generated
	 */
	EAttribute getAllTypes_ListFloat();

	/**
	 * Returns the meta object for the attribute list '{@link com.ibm.team.repository.common.serialize.tests.models.AllTypes#getListDouble
	 * <em>List Double</em>}'. <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the attribute list '<em>List Double</em>'.
	 * @see com.ibm.team.repository.common.serialize.tests.models.AllTypes#getListDouble()
	 * @see #getAllTypes()
	 * @generated
	 */
	EAttribute getAllTypes_ListDouble();

	/**
	 * Returns the meta object for the attribute list '{@link com.ibm.team.repository.common.serialize.tests.models.AllTypes#getListCharacter
	 * <em>List Character</em>}'. <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the attribute list '<em>List Character</em>'.
	 * @see com.ibm.team.repository.common.serialize.tests.models.AllTypes#getListCharacter()
	 * @see #getAllTypes()
	 * @generated
	 */
	EAttribute getAllTypes_ListCharacter();

	/**
	 * Returns the meta object for the attribute list '{@link com.ibm.team.repository.common.serialize.tests.models.AllTypes#getListBoolean
	 * <em>List Boolean</em>}'. <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the attribute list '<em>List Boolean</em>'.
	 * @see com.ibm.team.repository.common.serialize.tests.models.AllTypes#getListBoolean()
	 * @see #getAllTypes()
	 * @generated
	 */
	EAttribute getAllTypes_ListBoolean();

	/**
	 * Returns the meta object for the attribute list '{@link com.ibm.team.repository.common.serialize.tests.models.AllTypes#getListString
	 * <em>List String</em>}'. <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the attribute list '<em>List String</em>'.
	 * @see com.ibm.team.repository.common.serialize.tests.models.AllTypes#getListString()
	 * @see #getAllTypes()
	 * @generated
	 */
	EAttribute getAllTypes_ListString();

	/**
	 * Returns the meta object for the attribute list '{@link com.ibm.team.repository.common.serialize.tests.models.AllTypes#getListUUID
	 * <em>List UUID</em>}'. <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the attribute list '<em>List UUID</em>'.
	 * @see com.ibm.team.repository.common.serialize.tests.models.AllTypes#getListUUID()
	 * @see #getAllTypes()
	 * @generated
	 */
	EAttribute getAllTypes_ListUUID();

	/**
	 * Returns the meta object for the attribute list '{@link com.ibm.team.repository.common.serialize.tests.models.AllTypes#getListDate
	 * <em>List Date</em>}'. <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the attribute list '<em>List Date</em>'.
	 * @see com.ibm.team.repository.common.serialize.tests.models.AllTypes#getListDate()
	 * @see #getAllTypes()
	 * @generated
	 */
	EAttribute getAllTypes_ListDate();

	/**
	 * Returns the meta object for the attribute list '{@link com.ibm.team.repository.common.serialize.tests.models.AllTypes#getListTimestamp
	 * <em>List Timestamp</em>}'. <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the attribute list '<em>List Timestamp</em>'.
	 * @see com.ibm.team.repository.common.serialize.tests.models.AllTypes#getListTimestamp()
	 * @see #getAllTypes()
	 * @generated
	 */
	EAttribute getAllTypes_ListTimestamp();

	/**
	 * Returns the meta object for the reference list '{@link com.ibm.team.repository.common.serialize.tests.models.AllTypes#getListAllTypes
	 * <em>List All Types</em>}'. <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the reference list '<em>List All Types</em>'.
	 * @see com.ibm.team.repository.common.serialize.tests.models.AllTypes#getListAllTypes()
	 * @see #getAllTypes()
	 * @generated
	 */
	EReference getAllTypes_ListAllTypes();

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.repository.common.serialize.tests.models.AllTypes#getSampleEnum
	 * <em>Sample Enum</em>}'. <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the attribute '<em>Sample Enum</em>'.
	 * @see com.ibm.team.repository.common.serialize.tests.models.AllTypes#getSampleEnum()
	 * @see #getAllTypes()
	 * @generated
	 */
	EAttribute getAllTypes_SampleEnum();

	/**
	 * Returns the meta object for the attribute list '{@link com.ibm.team.repository.common.serialize.tests.models.AllTypes#getListSampleEnum
	 * <em>List Sample Enum</em>}'. <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the attribute list '<em>List Sample Enum</em>'.
	 * @see com.ibm.team.repository.common.serialize.tests.models.AllTypes#getListSampleEnum()
	 * @see #getAllTypes()
	 * @generated
	 */
	EAttribute getAllTypes_ListSampleEnum();

	/**
	 * Returns the meta object for enum '{@link com.ibm.team.repository.common.serialize.tests.models.SampleEnum <em>Sample
	 * Enum</em>}'. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * @return the meta object for enum '<em>Sample Enum</em>'.
	 * @see com.ibm.team.repository.common.serialize.tests.models.SampleEnum
	 * @generated
	 */
	EEnum getSampleEnum();

	/**
	 * Returns the meta object for data type '{@link com.ibm.team.repository.common.UUID <em>UUID</em>}'. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * @return the meta object for data type '<em>UUID</em>'.
	 * @see com.ibm.team.repository.common.UUID
	 * @model instanceClass="com.ibm.team.repository.common.UUID"
	 * @generated
	 */
	EDataType getUUID();

	/**
	 * Returns the meta object for data type '{@link java.sql.Timestamp <em>Timestamp</em>}'. <!-- begin-user-doc
	 * --> <!-- end-user-doc -->
	 * @return the meta object for data type '<em>Timestamp</em>'.
	 * @see java.sql.Timestamp
	 * @model instanceClass="java.sql.Timestamp"
	 * @generated
	 */
	EDataType getTimestamp();

	/**
	 * Returns the meta object for data type '<em>Extension Kind</em>'. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * @return the meta object for data type '<em>Extension Kind</em>'.
	 * @generated
	 */
	EDataType getExtensionKind();

	/**
	 * Returns the factory that creates the instances of the model. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * @return the factory that creates the instances of the model.
	 * @generated
	 */
	ModelsFactory getModelsFactory();

	/**
	 * <!-- begin-user-doc --> Defines literals for the meta objects that represent
	 * <ul>
	 * <li>each class,</li>
	 * <li>each feature of each class,</li>
	 * <li>each enum,</li>
	 * <li>and each data type</li>
	 * </ul>
	 * <!-- end-user-doc -->
	 * @generated
	 */
	interface Literals {

		/**
		 * The meta object literal for the '{@link com.ibm.team.repository.common.serialize.tests.models.impl.AllTypesImpl
		 * <em>All Types</em>}' class. <!-- begin-user-doc --> <!--
		 * end-user-doc -->
		 * @see com.ibm.team.repository.common.serialize.tests.models.impl.AllTypesImpl
		 * @see com.ibm.team.repository.common.serialize.tests.models.impl.ModelsPackageImpl#getAllTypes()
		 * @generated
		 */
		EClass ALL_TYPES = ModelsPackage.eINSTANCE.getAllTypes();

		/**
		 * The meta object literal for the '<em><b>PByte</b></em>' attribute. <!--
		 * begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute ALL_TYPES__PBYTE = ModelsPackage.eINSTANCE.getAllTypes_PByte();

		/**
		 * The meta object literal for the '<em><b>OByte</b></em>' attribute. <!--
		 * begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute ALL_TYPES__OBYTE = ModelsPackage.eINSTANCE.getAllTypes_OByte();

		/**
		 * The meta object literal for the '<em><b>PShort</b></em>' attribute. <!--
		 * begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute ALL_TYPES__PSHORT = ModelsPackage.eINSTANCE.getAllTypes_PShort();

		/**
		 * The meta object literal for the '<em><b>OShort</b></em>' attribute. <!--
		 * begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute ALL_TYPES__OSHORT = ModelsPackage.eINSTANCE.getAllTypes_OShort();

		/**
		 * The meta object literal for the '<em><b>PInt</b></em>' attribute. <!--
		 * begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute ALL_TYPES__PINT = ModelsPackage.eINSTANCE.getAllTypes_PInt();

		/**
		 * The meta object literal for the '<em><b>OInteger</b></em>' attribute. <!--
		 * begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute ALL_TYPES__OINTEGER = ModelsPackage.eINSTANCE.getAllTypes_OInteger();

		/**
		 * The meta object literal for the '<em><b>PLong</b></em>' attribute. <!--
		 * begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute ALL_TYPES__PLONG = ModelsPackage.eINSTANCE.getAllTypes_PLong();

		/**
		 * The meta object literal for the '<em><b>OLong</b></em>' attribute. <!--
		 * begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute ALL_TYPES__OLONG = ModelsPackage.eINSTANCE.getAllTypes_OLong();

		/**
		 * The meta object literal for the '<em><b>PFloat</b></em>' attribute. <!--
		 * begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute ALL_TYPES__PFLOAT = ModelsPackage.eINSTANCE.getAllTypes_PFloat();

		/**
		 * The meta object literal for the '<em><b>OFloat</b></em>' attribute. <!--
		 * begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute ALL_TYPES__OFLOAT = ModelsPackage.eINSTANCE.getAllTypes_OFloat();

		/**
		 * The meta object literal for the '<em><b>PDouble</b></em>' attribute. <!--
		 * begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute ALL_TYPES__PDOUBLE = ModelsPackage.eINSTANCE.getAllTypes_PDouble();

		/**
		 * The meta object literal for the '<em><b>ODouble</b></em>' attribute. <!--
		 * begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute ALL_TYPES__ODOUBLE = ModelsPackage.eINSTANCE.getAllTypes_ODouble();

		/**
		 * The meta object literal for the '<em><b>PChar</b></em>' attribute. <!--
		 * begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute ALL_TYPES__PCHAR = ModelsPackage.eINSTANCE.getAllTypes_PChar();

		/**
		 * The meta object literal for the '<em><b>OCharacter</b></em>' attribute. <!--
		 * begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute ALL_TYPES__OCHARACTER = ModelsPackage.eINSTANCE.getAllTypes_OCharacter();

		/**
		 * The meta object literal for the '<em><b>PBoolean</b></em>' attribute. <!--
		 * begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute ALL_TYPES__PBOOLEAN = ModelsPackage.eINSTANCE.getAllTypes_PBoolean();

		/**
		 * The meta object literal for the '<em><b>OBoolean</b></em>' attribute. <!--
		 * begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute ALL_TYPES__OBOOLEAN = ModelsPackage.eINSTANCE.getAllTypes_OBoolean();

		/**
		 * The meta object literal for the '<em><b>String</b></em>' attribute. <!--
		 * begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute ALL_TYPES__STRING = ModelsPackage.eINSTANCE.getAllTypes_String();

		/**
		 * The meta object literal for the '<em><b>UUID</b></em>' attribute. <!--
		 * begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute ALL_TYPES__UUID = ModelsPackage.eINSTANCE.getAllTypes_UUID();

		/**
		 * The meta object literal for the '<em><b>Date</b></em>' attribute. <!--
		 * begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute ALL_TYPES__DATE = ModelsPackage.eINSTANCE.getAllTypes_Date();

		/**
		 * The meta object literal for the '<em><b>Timestamp</b></em>' attribute. <!--
		 * begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute ALL_TYPES__TIMESTAMP = ModelsPackage.eINSTANCE.getAllTypes_Timestamp();

		/**
		 * The meta object literal for the '<em><b>List Byte</b></em>' attribute list. <!--
		 * begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute ALL_TYPES__LIST_BYTE = ModelsPackage.eINSTANCE.getAllTypes_ListByte();

		/**
		 * The meta object literal for the '<em><b>List Short</b></em>' attribute list. <!--
		 * begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute ALL_TYPES__LIST_SHORT = ModelsPackage.eINSTANCE.getAllTypes_ListShort();

		/**
		 * The meta object literal for the '<em><b>List Integer</b></em>' attribute list. <!--
		 * begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute ALL_TYPES__LIST_INTEGER = ModelsPackage.eINSTANCE.getAllTypes_ListInteger();

		/**
		 * The meta object literal for the '<em><b>List Long</b></em>' attribute list. <!--
		 * begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute ALL_TYPES__LIST_LONG = ModelsPackage.eINSTANCE.getAllTypes_ListLong();

		/**
		 * The meta object literal for the '<em><b>List Float</b></em>' attribute list. <!--
		 * begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute ALL_TYPES__LIST_FLOAT = ModelsPackage.eINSTANCE.getAllTypes_ListFloat();

		/**
		 * The meta object literal for the '<em><b>List Double</b></em>' attribute list. <!--
		 * begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute ALL_TYPES__LIST_DOUBLE = ModelsPackage.eINSTANCE.getAllTypes_ListDouble();

		/**
		 * The meta object literal for the '<em><b>List Character</b></em>' attribute list. <!--
		 * begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute ALL_TYPES__LIST_CHARACTER = ModelsPackage.eINSTANCE.getAllTypes_ListCharacter();

		/**
		 * The meta object literal for the '<em><b>List Boolean</b></em>' attribute list. <!--
		 * begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute ALL_TYPES__LIST_BOOLEAN = ModelsPackage.eINSTANCE.getAllTypes_ListBoolean();

		/**
		 * The meta object literal for the '<em><b>List String</b></em>' attribute list. <!--
		 * begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute ALL_TYPES__LIST_STRING = ModelsPackage.eINSTANCE.getAllTypes_ListString();

		/**
		 * The meta object literal for the '<em><b>List UUID</b></em>' attribute list. <!--
		 * begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute ALL_TYPES__LIST_UUID = ModelsPackage.eINSTANCE.getAllTypes_ListUUID();

		/**
		 * The meta object literal for the '<em><b>List Date</b></em>' attribute list. <!--
		 * begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute ALL_TYPES__LIST_DATE = ModelsPackage.eINSTANCE.getAllTypes_ListDate();

		/**
		 * The meta object literal for the '<em><b>List Timestamp</b></em>' attribute list. <!--
		 * begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute ALL_TYPES__LIST_TIMESTAMP = ModelsPackage.eINSTANCE.getAllTypes_ListTimestamp();

		/**
		 * The meta object literal for the '<em><b>List All Types</b></em>' reference list. <!--
		 * begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EReference ALL_TYPES__LIST_ALL_TYPES = ModelsPackage.eINSTANCE.getAllTypes_ListAllTypes();

		/**
		 * The meta object literal for the '<em><b>Sample Enum</b></em>' attribute. <!--
		 * begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute ALL_TYPES__SAMPLE_ENUM = ModelsPackage.eINSTANCE.getAllTypes_SampleEnum();

		/**
		 * The meta object literal for the '<em><b>List Sample Enum</b></em>' attribute list. <!--
		 * begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute ALL_TYPES__LIST_SAMPLE_ENUM = ModelsPackage.eINSTANCE.getAllTypes_ListSampleEnum();

		/**
		 * The meta object literal for the '{@link com.ibm.team.repository.common.serialize.tests.models.SampleEnum
		 * <em>Sample Enum</em>}' enum. <!-- begin-user-doc --> <!--
		 * end-user-doc -->
		 * @see com.ibm.team.repository.common.serialize.tests.models.SampleEnum
		 * @see com.ibm.team.repository.common.serialize.tests.models.impl.ModelsPackageImpl#getSampleEnum()
		 * @generated
		 */
		EEnum SAMPLE_ENUM = ModelsPackage.eINSTANCE.getSampleEnum();

		/**
		 * The meta object literal for the '<em>UUID</em>' data type. <!--
		 * begin-user-doc --> <!-- end-user-doc -->
		 * @see com.ibm.team.repository.common.UUID
		 * @see com.ibm.team.repository.common.serialize.tests.models.impl.ModelsPackageImpl#getUUID()
		 * @generated
		 */
		EDataType UUID = ModelsPackage.eINSTANCE.getUUID();

		/**
		 * The meta object literal for the '<em>Timestamp</em>' data type. <!--
		 * begin-user-doc --> <!-- end-user-doc -->
		 * @see java.sql.Timestamp
		 * @see com.ibm.team.repository.common.serialize.tests.models.impl.ModelsPackageImpl#getTimestamp()
		 * @generated
		 */
		EDataType TIMESTAMP = ModelsPackage.eINSTANCE.getTimestamp();

		/**
		 * The meta object literal for the '<em>Extension Kind</em>' data type. <!--
		 * begin-user-doc --> <!-- end-user-doc -->
		 * @see com.ibm.team.repository.common.serialize.tests.models.impl.ModelsPackageImpl#getExtensionKind()
		 * @generated
		 */
		EDataType EXTENSION_KIND = ModelsPackage.eINSTANCE.getExtensionKind();

	}

} //ModelsPackage
