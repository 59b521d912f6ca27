package com.ibm.team.repository.common.serialize.tests.models.impl;

import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.serialize.tests.models.AllTypes;
import com.ibm.team.repository.common.serialize.tests.models.ModelsPackage;
import com.ibm.team.repository.common.serialize.tests.models.SampleEnum;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.Date;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EDataTypeUniqueEList;
import org.eclipse.emf.ecore.util.EObjectResolvingEList;

/**
 * An implementation of the model object '<em><b>All Types</b></em>'.
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link com.ibm.team.repository.common.serialize.tests.models.impl.AllTypesImpl#getPByte <em>PByte</em>}</li>
 *   <li>{@link com.ibm.team.repository.common.serialize.tests.models.impl.AllTypesImpl#getOByte <em>OByte</em>}</li>
 *   <li>{@link com.ibm.team.repository.common.serialize.tests.models.impl.AllTypesImpl#getPShort <em>PShort</em>}</li>
 *   <li>{@link com.ibm.team.repository.common.serialize.tests.models.impl.AllTypesImpl#getOShort <em>OShort</em>}</li>
 *   <li>{@link com.ibm.team.repository.common.serialize.tests.models.impl.AllTypesImpl#getPInt <em>PInt</em>}</li>
 *   <li>{@link com.ibm.team.repository.common.serialize.tests.models.impl.AllTypesImpl#getOInteger <em>OInteger</em>}</li>
 *   <li>{@link com.ibm.team.repository.common.serialize.tests.models.impl.AllTypesImpl#getPLong <em>PLong</em>}</li>
 *   <li>{@link com.ibm.team.repository.common.serialize.tests.models.impl.AllTypesImpl#getOLong <em>OLong</em>}</li>
 *   <li>{@link com.ibm.team.repository.common.serialize.tests.models.impl.AllTypesImpl#getPFloat <em>PFloat</em>}</li>
 *   <li>{@link com.ibm.team.repository.common.serialize.tests.models.impl.AllTypesImpl#getOFloat <em>OFloat</em>}</li>
 *   <li>{@link com.ibm.team.repository.common.serialize.tests.models.impl.AllTypesImpl#getPDouble <em>PDouble</em>}</li>
 *   <li>{@link com.ibm.team.repository.common.serialize.tests.models.impl.AllTypesImpl#getODouble <em>ODouble</em>}</li>
 *   <li>{@link com.ibm.team.repository.common.serialize.tests.models.impl.AllTypesImpl#getPChar <em>PChar</em>}</li>
 *   <li>{@link com.ibm.team.repository.common.serialize.tests.models.impl.AllTypesImpl#getOCharacter <em>OCharacter</em>}</li>
 *   <li>{@link com.ibm.team.repository.common.serialize.tests.models.impl.AllTypesImpl#isPBoolean <em>PBoolean</em>}</li>
 *   <li>{@link com.ibm.team.repository.common.serialize.tests.models.impl.AllTypesImpl#getOBoolean <em>OBoolean</em>}</li>
 *   <li>{@link com.ibm.team.repository.common.serialize.tests.models.impl.AllTypesImpl#getString <em>String</em>}</li>
 *   <li>{@link com.ibm.team.repository.common.serialize.tests.models.impl.AllTypesImpl#getUUID <em>UUID</em>}</li>
 *   <li>{@link com.ibm.team.repository.common.serialize.tests.models.impl.AllTypesImpl#getDate <em>Date</em>}</li>
 *   <li>{@link com.ibm.team.repository.common.serialize.tests.models.impl.AllTypesImpl#getTimestamp <em>Timestamp</em>}</li>
 *   <li>{@link com.ibm.team.repository.common.serialize.tests.models.impl.AllTypesImpl#getListByte <em>List Byte</em>}</li>
 *   <li>{@link com.ibm.team.repository.common.serialize.tests.models.impl.AllTypesImpl#getListShort <em>List Short</em>}</li>
 *   <li>{@link com.ibm.team.repository.common.serialize.tests.models.impl.AllTypesImpl#getListInteger <em>List Integer</em>}</li>
 *   <li>{@link com.ibm.team.repository.common.serialize.tests.models.impl.AllTypesImpl#getListLong <em>List Long</em>}</li>
 *   <li>{@link com.ibm.team.repository.common.serialize.tests.models.impl.AllTypesImpl#getListFloat <em>List Float</em>}</li>
 *   <li>{@link com.ibm.team.repository.common.serialize.tests.models.impl.AllTypesImpl#getListDouble <em>List Double</em>}</li>
 *   <li>{@link com.ibm.team.repository.common.serialize.tests.models.impl.AllTypesImpl#getListCharacter <em>List Character</em>}</li>
 *   <li>{@link com.ibm.team.repository.common.serialize.tests.models.impl.AllTypesImpl#getListBoolean <em>List Boolean</em>}</li>
 *   <li>{@link com.ibm.team.repository.common.serialize.tests.models.impl.AllTypesImpl#getListString <em>List String</em>}</li>
 *   <li>{@link com.ibm.team.repository.common.serialize.tests.models.impl.AllTypesImpl#getListUUID <em>List UUID</em>}</li>
 *   <li>{@link com.ibm.team.repository.common.serialize.tests.models.impl.AllTypesImpl#getListDate <em>List Date</em>}</li>
 *   <li>{@link com.ibm.team.repository.common.serialize.tests.models.impl.AllTypesImpl#getListTimestamp <em>List Timestamp</em>}</li>
 *   <li>{@link com.ibm.team.repository.common.serialize.tests.models.impl.AllTypesImpl#getListAllTypes <em>List All Types</em>}</li>
 *   <li>{@link com.ibm.team.repository.common.serialize.tests.models.impl.AllTypesImpl#getSampleEnum <em>Sample Enum</em>}</li>
 *   <li>{@link com.ibm.team.repository.common.serialize.tests.models.impl.AllTypesImpl#getListSampleEnum <em>List Sample Enum</em>}</li>
 * </ul>
 */
public class AllTypesImpl extends EObjectImpl implements AllTypes {
	/**
	 * The default value of the '{@link #getPByte() <em>PByte</em>}' attribute.
	 * @see #getPByte()
	 */
	protected static final byte PBYTE_EDEFAULT = 0;

	/**
	 * The cached value of the '{@link #getPByte() <em>PByte</em>}' attribute.
	 * @see #getPByte()
	 */
	protected byte pByte = PBYTE_EDEFAULT;

	/**
	 * This is true if the PByte attribute has been set.
	 */
	protected boolean pByteESet = false;

	/**
	 * The default value of the '{@link #getOByte() <em>OByte</em>}' attribute.
	 * @see #getOByte()
	 */
	protected static final Byte OBYTE_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getOByte() <em>OByte</em>}' attribute.
	 * @see #getOByte()
	 */
	protected Byte oByte = OBYTE_EDEFAULT;

	/**
	 * This is true if the OByte attribute has been set.
	 */
	protected boolean oByteESet = false;

	/**
	 * The default value of the '{@link #getPShort() <em>PShort</em>}' attribute.
	 * @see #getPShort()
	 */
	protected static final short PSHORT_EDEFAULT = 0;

	/**
	 * The cached value of the '{@link #getPShort() <em>PShort</em>}' attribute.
	 * @see #getPShort()
	 */
	protected short pShort = PSHORT_EDEFAULT;

	/**
	 * This is true if the PShort attribute has been set.
	 */
	protected boolean pShortESet = false;

	/**
	 * The default value of the '{@link #getOShort() <em>OShort</em>}' attribute.
	 * @see #getOShort()
	 */
	protected static final Short OSHORT_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getOShort() <em>OShort</em>}' attribute.
	 * @see #getOShort()
	 */
	protected Short oShort = OSHORT_EDEFAULT;

	/**
	 * This is true if the OShort attribute has been set.
	 */
	protected boolean oShortESet = false;

	/**
	 * The default value of the '{@link #getPInt() <em>PInt</em>}' attribute.
	 * @see #getPInt()
	 */
	protected static final int PINT_EDEFAULT = 0;

	/**
	 * The cached value of the '{@link #getPInt() <em>PInt</em>}' attribute.
	 * @see #getPInt()
	 */
	protected int pInt = PINT_EDEFAULT;

	/**
	 * This is true if the PInt attribute has been set.
	 */
	protected boolean pIntESet = false;

	/**
	 * The default value of the '{@link #getOInteger() <em>OInteger</em>}' attribute.
	 * @see #getOInteger()
	 */
	protected static final Integer OINTEGER_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getOInteger() <em>OInteger</em>}' attribute.
	 * @see #getOInteger()
	 */
	protected Integer oInteger = OINTEGER_EDEFAULT;

	/**
	 * This is true if the OInteger attribute has been set.
	 */
	protected boolean oIntegerESet = false;

	/**
	 * The default value of the '{@link #getPLong() <em>PLong</em>}' attribute.
	 * @see #getPLong()
	 */
	protected static final long PLONG_EDEFAULT = 0L;

	/**
	 * The cached value of the '{@link #getPLong() <em>PLong</em>}' attribute.
	 * @see #getPLong()
	 */
	protected long pLong = PLONG_EDEFAULT;

	/**
	 * This is true if the PLong attribute has been set.
	 */
	protected boolean pLongESet = false;

	/**
	 * The default value of the '{@link #getOLong() <em>OLong</em>}' attribute.
	 * @see #getOLong()
	 */
	protected static final Long OLONG_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getOLong() <em>OLong</em>}' attribute.
	 * @see #getOLong()
	 */
	protected Long oLong = OLONG_EDEFAULT;

	/**
	 * This is true if the OLong attribute has been set.
	 */
	protected boolean oLongESet = false;

	/**
	 * The default value of the '{@link #getPFloat() <em>PFloat</em>}' attribute.
	 * @see #getPFloat()
	 */
	protected static final float PFLOAT_EDEFAULT = 0.0F;

	/**
	 * The cached value of the '{@link #getPFloat() <em>PFloat</em>}' attribute.
	 * @see #getPFloat()
	 */
	protected float pFloat = PFLOAT_EDEFAULT;

	/**
	 * This is true if the PFloat attribute has been set.
	 */
	protected boolean pFloatESet = false;

	/**
	 * The default value of the '{@link #getOFloat() <em>OFloat</em>}' attribute.
	 * @see #getOFloat()
	 */
	protected static final Float OFLOAT_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getOFloat() <em>OFloat</em>}' attribute.
	 * @see #getOFloat()
	 */
	protected Float oFloat = OFLOAT_EDEFAULT;

	/**
	 * This is true if the OFloat attribute has been set.
	 */
	protected boolean oFloatESet = false;

	/**
	 * The default value of the '{@link #getPDouble() <em>PDouble</em>}' attribute.
	 * @see #getPDouble()
	 */
	protected static final double PDOUBLE_EDEFAULT = 0.0;

	/**
	 * The cached value of the '{@link #getPDouble() <em>PDouble</em>}' attribute.
	 * @see #getPDouble()
	 */
	protected double pDouble = PDOUBLE_EDEFAULT;

	/**
	 * This is true if the PDouble attribute has been set.
	 */
	protected boolean pDoubleESet = false;

	/**
	 * The default value of the '{@link #getODouble() <em>ODouble</em>}' attribute.
	 * @see #getODouble()
	 */
	protected static final Double ODOUBLE_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getODouble() <em>ODouble</em>}' attribute.
	 * @see #getODouble()
	 */
	protected Double oDouble = ODOUBLE_EDEFAULT;

	/**
	 * This is true if the ODouble attribute has been set.
	 */
	protected boolean oDoubleESet = false;

	/**
	 * The default value of the '{@link #getPChar() <em>PChar</em>}' attribute.
	 * @see #getPChar()
	 */
	protected static final char PCHAR_EDEFAULT = '\u0000';

	/**
	 * The cached value of the '{@link #getPChar() <em>PChar</em>}' attribute.
	 * @see #getPChar()
	 */
	protected char pChar = PCHAR_EDEFAULT;

	/**
	 * This is true if the PChar attribute has been set.
	 */
	protected boolean pCharESet = false;

	/**
	 * The default value of the '{@link #getOCharacter() <em>OCharacter</em>}' attribute.
	 * @see #getOCharacter()
	 */
	protected static final Character OCHARACTER_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getOCharacter() <em>OCharacter</em>}' attribute.
	 * @see #getOCharacter()
	 */
	protected Character oCharacter = OCHARACTER_EDEFAULT;

	/**
	 * This is true if the OCharacter attribute has been set.
	 */
	protected boolean oCharacterESet = false;

	/**
	 * The default value of the '{@link #isPBoolean() <em>PBoolean</em>}' attribute.
	 * @see #isPBoolean()
	 */
	protected static final boolean PBOOLEAN_EDEFAULT = false;

	/**
	 * The cached value of the '{@link #isPBoolean() <em>PBoolean</em>}' attribute.
	 * @see #isPBoolean()
	 */
	protected boolean pBoolean = PBOOLEAN_EDEFAULT;

	/**
	 * This is true if the PBoolean attribute has been set.
	 */
	protected boolean pBooleanESet = false;

	/**
	 * The default value of the '{@link #getOBoolean() <em>OBoolean</em>}' attribute.
	 * @see #getOBoolean()
	 */
	protected static final Boolean OBOOLEAN_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getOBoolean() <em>OBoolean</em>}' attribute.
	 * @see #getOBoolean()
	 */
	protected Boolean oBoolean = OBOOLEAN_EDEFAULT;

	/**
	 * This is true if the OBoolean attribute has been set.
	 */
	protected boolean oBooleanESet = false;

	/**
	 * The default value of the '{@link #getString() <em>String</em>}' attribute.
	 * @see #getString()
	 */
	protected static final String STRING_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getString() <em>String</em>}' attribute.
	 * @see #getString()
	 */
	protected String string = STRING_EDEFAULT;

	/**
	 * This is true if the String attribute has been set.
	 */
	protected boolean stringESet = false;

	/**
	 * The default value of the '{@link #getUUID() <em>UUID</em>}' attribute.
	 * @see #getUUID()
	 */
	protected static final UUID UUID_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getUUID() <em>UUID</em>}' attribute.
	 * @see #getUUID()
	 */
	protected UUID uUID = UUID_EDEFAULT;

	/**
	 * This is true if the UUID attribute has been set.
	 */
	protected boolean uUIDESet = false;

	/**
	 * The default value of the '{@link #getDate() <em>Date</em>}' attribute.
	 * @see #getDate()
	 */
	protected static final Date DATE_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getDate() <em>Date</em>}' attribute.
	 * @see #getDate()
	 */
	protected Date date = DATE_EDEFAULT;

	/**
	 * This is true if the Date attribute has been set.
	 */
	protected boolean dateESet = false;

	/**
	 * The default value of the '{@link #getTimestamp() <em>Timestamp</em>}' attribute.
	 * @see #getTimestamp()
	 */
	protected static final Timestamp TIMESTAMP_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getTimestamp() <em>Timestamp</em>}' attribute.
	 * @see #getTimestamp()
	 */
	protected Timestamp timestamp = TIMESTAMP_EDEFAULT;

	/**
	 * This is true if the Timestamp attribute has been set.
	 */
	protected boolean timestampESet = false;

	/**
	 * The cached value of the '{@link #getListByte() <em>List Byte</em>}' attribute list.
	 * @see #getListByte()
	 */
	protected EList listByte = null;

	/**
	 * The cached value of the '{@link #getListShort() <em>List Short</em>}' attribute list.
	 * @see #getListShort()
	 */
	protected EList listShort = null;

	/**
	 * The cached value of the '{@link #getListInteger() <em>List Integer</em>}' attribute list.
	 * @see #getListInteger()
	 */
	protected EList listInteger = null;

	/**
	 * The cached value of the '{@link #getListLong() <em>List Long</em>}' attribute list.
	 * @see #getListLong()
	 */
	protected EList listLong = null;

	/**
	 * The cached value of the '{@link #getListFloat() <em>List Float</em>}' attribute list.
	 * @see #getListFloat()
	 */
	protected EList listFloat = null;

	/**
	 * The cached value of the '{@link #getListDouble() <em>List Double</em>}' attribute list.
	 * @see #getListDouble()
	 */
	protected EList listDouble = null;

	/**
	 * The cached value of the '{@link #getListCharacter() <em>List Character</em>}' attribute list.
	 * @see #getListCharacter()
	 */
	protected EList listCharacter = null;

	/**
	 * The cached value of the '{@link #getListBoolean() <em>List Boolean</em>}' attribute list.
	 * @see #getListBoolean()
	 */
	protected EList listBoolean = null;

	/**
	 * The cached value of the '{@link #getListString() <em>List String</em>}' attribute list.
	 * @see #getListString()
	 */
	protected EList listString = null;

	/**
	 * The cached value of the '{@link #getListUUID() <em>List UUID</em>}' attribute list.
	 * @see #getListUUID()
	 */
	protected EList listUUID = null;

	/**
	 * The cached value of the '{@link #getListDate() <em>List Date</em>}' attribute list.
	 * @see #getListDate()
	 */
	protected EList listDate = null;

	/**
	 * The cached value of the '{@link #getListTimestamp() <em>List Timestamp</em>}' attribute list.
	 * @see #getListTimestamp()
	 */
	protected EList listTimestamp = null;

	/**
	 * The cached value of the '{@link #getListAllTypes() <em>List All Types</em>}' reference list.
	 * @see #getListAllTypes()
	 */
	protected EList listAllTypes = null;

	/**
	 * The default value of the '{@link #getSampleEnum() <em>Sample Enum</em>}' attribute.
	 * @see #getSampleEnum()
	 */
	protected static final SampleEnum SAMPLE_ENUM_EDEFAULT = SampleEnum.ONE_VALUE_LITERAL;

	/**
	 * The cached value of the '{@link #getSampleEnum() <em>Sample Enum</em>}' attribute.
	 * @see #getSampleEnum()
	 */
	protected SampleEnum sampleEnum = SAMPLE_ENUM_EDEFAULT;

	/**
	 * This is true if the Sample Enum attribute has been set.
	 */
	protected boolean sampleEnumESet = false;

	/**
	 * The cached value of the '{@link #getListSampleEnum() <em>List Sample Enum</em>}' attribute list.
	 * @see #getListSampleEnum()
	 */
	protected EList listSampleEnum = null;

	protected AllTypesImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return ModelsPackage.Literals.ALL_TYPES;
	}

	@Override
	public byte getPByte() {
		return pByte;
	}

	@Override
	public void setPByte(byte newPByte) {
		byte oldPByte = pByte;
		pByte = newPByte;
		boolean oldPByteESet = pByteESet;
		pByteESet = true;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 0, oldPByte, pByte, !oldPByteESet));
	}

	@Override
	public void unsetPByte() {
		byte oldPByte = pByte;
		boolean oldPByteESet = pByteESet;
		pByte = PBYTE_EDEFAULT;
		pByteESet = false;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 0, oldPByte, PBYTE_EDEFAULT, oldPByteESet));
	}

	@Override
	public boolean isSetPByte() {
		return pByteESet;
	}

	@Override
	public Byte getOByte() {
		return oByte;
	}

	@Override
	public void setOByte(Byte newOByte) {
		Byte oldOByte = oByte;
		oByte = newOByte;
		boolean oldOByteESet = oByteESet;
		oByteESet = true;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 1, oldOByte, oByte, !oldOByteESet));
	}

	@Override
	public void unsetOByte() {
		Byte oldOByte = oByte;
		boolean oldOByteESet = oByteESet;
		oByte = OBYTE_EDEFAULT;
		oByteESet = false;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 1, oldOByte, OBYTE_EDEFAULT, oldOByteESet));
	}

	@Override
	public boolean isSetOByte() {
		return oByteESet;
	}

	@Override
	public short getPShort() {
		return pShort;
	}

	@Override
	public void setPShort(short newPShort) {
		short oldPShort = pShort;
		pShort = newPShort;
		boolean oldPShortESet = pShortESet;
		pShortESet = true;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 2, oldPShort, pShort, !oldPShortESet));
	}

	@Override
	public void unsetPShort() {
		short oldPShort = pShort;
		boolean oldPShortESet = pShortESet;
		pShort = PSHORT_EDEFAULT;
		pShortESet = false;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 2, oldPShort, PSHORT_EDEFAULT, oldPShortESet));
	}

	@Override
	public boolean isSetPShort() {
		return pShortESet;
	}

	@Override
	public Short getOShort() {
		return oShort;
	}

	@Override
	public void setOShort(Short newOShort) {
		Short oldOShort = oShort;
		oShort = newOShort;
		boolean oldOShortESet = oShortESet;
		oShortESet = true;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 3, oldOShort, oShort, !oldOShortESet));
	}

	@Override
	public void unsetOShort() {
		Short oldOShort = oShort;
		boolean oldOShortESet = oShortESet;
		oShort = OSHORT_EDEFAULT;
		oShortESet = false;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 3, oldOShort, OSHORT_EDEFAULT, oldOShortESet));
	}

	@Override
	public boolean isSetOShort() {
		return oShortESet;
	}

	@Override
	public int getPInt() {
		return pInt;
	}

	@Override
	public void setPInt(int newPInt) {
		int oldPInt = pInt;
		pInt = newPInt;
		boolean oldPIntESet = pIntESet;
		pIntESet = true;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 4, oldPInt, pInt, !oldPIntESet));
	}

	@Override
	public void unsetPInt() {
		int oldPInt = pInt;
		boolean oldPIntESet = pIntESet;
		pInt = PINT_EDEFAULT;
		pIntESet = false;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 4, oldPInt, PINT_EDEFAULT, oldPIntESet));
	}

	@Override
	public boolean isSetPInt() {
		return pIntESet;
	}

	@Override
	public Integer getOInteger() {
		return oInteger;
	}

	@Override
	public void setOInteger(Integer newOInteger) {
		Integer oldOInteger = oInteger;
		oInteger = newOInteger;
		boolean oldOIntegerESet = oIntegerESet;
		oIntegerESet = true;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 5, oldOInteger, oInteger, !oldOIntegerESet));
	}

	@Override
	public void unsetOInteger() {
		Integer oldOInteger = oInteger;
		boolean oldOIntegerESet = oIntegerESet;
		oInteger = OINTEGER_EDEFAULT;
		oIntegerESet = false;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 5, oldOInteger, OINTEGER_EDEFAULT, oldOIntegerESet));
	}

	@Override
	public boolean isSetOInteger() {
		return oIntegerESet;
	}

	@Override
	public long getPLong() {
		return pLong;
	}

	@Override
	public void setPLong(long newPLong) {
		long oldPLong = pLong;
		pLong = newPLong;
		boolean oldPLongESet = pLongESet;
		pLongESet = true;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 6, oldPLong, pLong, !oldPLongESet));
	}

	@Override
	public void unsetPLong() {
		long oldPLong = pLong;
		boolean oldPLongESet = pLongESet;
		pLong = PLONG_EDEFAULT;
		pLongESet = false;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 6, oldPLong, PLONG_EDEFAULT, oldPLongESet));
	}

	@Override
	public boolean isSetPLong() {
		return pLongESet;
	}

	@Override
	public Long getOLong() {
		return oLong;
	}

	@Override
	public void setOLong(Long newOLong) {
		Long oldOLong = oLong;
		oLong = newOLong;
		boolean oldOLongESet = oLongESet;
		oLongESet = true;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 7, oldOLong, oLong, !oldOLongESet));
	}

	@Override
	public void unsetOLong() {
		Long oldOLong = oLong;
		boolean oldOLongESet = oLongESet;
		oLong = OLONG_EDEFAULT;
		oLongESet = false;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 7, oldOLong, OLONG_EDEFAULT, oldOLongESet));
	}

	@Override
	public boolean isSetOLong() {
		return oLongESet;
	}

	@Override
	public float getPFloat() {
		return pFloat;
	}

	@Override
	public void setPFloat(float newPFloat) {
		float oldPFloat = pFloat;
		pFloat = newPFloat;
		boolean oldPFloatESet = pFloatESet;
		pFloatESet = true;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 8, oldPFloat, pFloat, !oldPFloatESet));
	}

	@Override
	public void unsetPFloat() {
		float oldPFloat = pFloat;
		boolean oldPFloatESet = pFloatESet;
		pFloat = PFLOAT_EDEFAULT;
		pFloatESet = false;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 8, oldPFloat, PFLOAT_EDEFAULT, oldPFloatESet));
	}

	@Override
	public boolean isSetPFloat() {
		return pFloatESet;
	}

	@Override
	public Float getOFloat() {
		return oFloat;
	}

	@Override
	public void setOFloat(Float newOFloat) {
		Float oldOFloat = oFloat;
		oFloat = newOFloat;
		boolean oldOFloatESet = oFloatESet;
		oFloatESet = true;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 9, oldOFloat, oFloat, !oldOFloatESet));
	}

	@Override
	public void unsetOFloat() {
		Float oldOFloat = oFloat;
		boolean oldOFloatESet = oFloatESet;
		oFloat = OFLOAT_EDEFAULT;
		oFloatESet = false;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 9, oldOFloat, OFLOAT_EDEFAULT, oldOFloatESet));
	}

	@Override
	public boolean isSetOFloat() {
		return oFloatESet;
	}

	@Override
	public double getPDouble() {
		return pDouble;
	}

	@Override
	public void setPDouble(double newPDouble) {
		double oldPDouble = pDouble;
		pDouble = newPDouble;
		boolean oldPDoubleESet = pDoubleESet;
		pDoubleESet = true;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 10, oldPDouble, pDouble, !oldPDoubleESet));
	}

	@Override
	public void unsetPDouble() {
		double oldPDouble = pDouble;
		boolean oldPDoubleESet = pDoubleESet;
		pDouble = PDOUBLE_EDEFAULT;
		pDoubleESet = false;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 10, oldPDouble, PDOUBLE_EDEFAULT, oldPDoubleESet));
	}

	@Override
	public boolean isSetPDouble() {
		return pDoubleESet;
	}

	@Override
	public Double getODouble() {
		return oDouble;
	}

	@Override
	public void setODouble(Double newODouble) {
		Double oldODouble = oDouble;
		oDouble = newODouble;
		boolean oldODoubleESet = oDoubleESet;
		oDoubleESet = true;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 11, oldODouble, oDouble, !oldODoubleESet));
	}

	@Override
	public void unsetODouble() {
		Double oldODouble = oDouble;
		boolean oldODoubleESet = oDoubleESet;
		oDouble = ODOUBLE_EDEFAULT;
		oDoubleESet = false;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 11, oldODouble, ODOUBLE_EDEFAULT, oldODoubleESet));
	}

	@Override
	public boolean isSetODouble() {
		return oDoubleESet;
	}

	@Override
	public char getPChar() {
		return pChar;
	}

	@Override
	public void setPChar(char newPChar) {
		char oldPChar = pChar;
		pChar = newPChar;
		boolean oldPCharESet = pCharESet;
		pCharESet = true;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 12, oldPChar, pChar, !oldPCharESet));
	}

	@Override
	public void unsetPChar() {
		char oldPChar = pChar;
		boolean oldPCharESet = pCharESet;
		pChar = PCHAR_EDEFAULT;
		pCharESet = false;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 12, oldPChar, PCHAR_EDEFAULT, oldPCharESet));
	}

	@Override
	public boolean isSetPChar() {
		return pCharESet;
	}

	@Override
	public Character getOCharacter() {
		return oCharacter;
	}

	@Override
	public void setOCharacter(Character newOCharacter) {
		Character oldOCharacter = oCharacter;
		oCharacter = newOCharacter;
		boolean oldOCharacterESet = oCharacterESet;
		oCharacterESet = true;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 13, oldOCharacter, oCharacter, !oldOCharacterESet));
	}

	@Override
	public void unsetOCharacter() {
		Character oldOCharacter = oCharacter;
		boolean oldOCharacterESet = oCharacterESet;
		oCharacter = OCHARACTER_EDEFAULT;
		oCharacterESet = false;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 13, oldOCharacter, OCHARACTER_EDEFAULT, oldOCharacterESet));
	}

	@Override
	public boolean isSetOCharacter() {
		return oCharacterESet;
	}

	@Override
	public boolean isPBoolean() {
		return pBoolean;
	}

	@Override
	public void setPBoolean(boolean newPBoolean) {
		boolean oldPBoolean = pBoolean;
		pBoolean = newPBoolean;
		boolean oldPBooleanESet = pBooleanESet;
		pBooleanESet = true;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 14, oldPBoolean, pBoolean, !oldPBooleanESet));
	}

	@Override
	public void unsetPBoolean() {
		boolean oldPBoolean = pBoolean;
		boolean oldPBooleanESet = pBooleanESet;
		pBoolean = PBOOLEAN_EDEFAULT;
		pBooleanESet = false;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 14, oldPBoolean, PBOOLEAN_EDEFAULT, oldPBooleanESet));
	}

	@Override
	public boolean isSetPBoolean() {
		return pBooleanESet;
	}

	@Override
	public Boolean getOBoolean() {
		return oBoolean;
	}

	@Override
	public void setOBoolean(Boolean newOBoolean) {
		Boolean oldOBoolean = oBoolean;
		oBoolean = newOBoolean;
		boolean oldOBooleanESet = oBooleanESet;
		oBooleanESet = true;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 15, oldOBoolean, oBoolean, !oldOBooleanESet));
	}

	@Override
	public void unsetOBoolean() {
		Boolean oldOBoolean = oBoolean;
		boolean oldOBooleanESet = oBooleanESet;
		oBoolean = OBOOLEAN_EDEFAULT;
		oBooleanESet = false;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 15, oldOBoolean, OBOOLEAN_EDEFAULT, oldOBooleanESet));
	}

	@Override
	public boolean isSetOBoolean() {
		return oBooleanESet;
	}

	@Override
	public String getString() {
		return string;
	}

	@Override
	public void setString(String newString) {
		String oldString = string;
		string = newString;
		boolean oldStringESet = stringESet;
		stringESet = true;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 16, oldString, string, !oldStringESet));
	}

	@Override
	public void unsetString() {
		String oldString = string;
		boolean oldStringESet = stringESet;
		string = STRING_EDEFAULT;
		stringESet = false;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 16, oldString, STRING_EDEFAULT, oldStringESet));
	}

	@Override
	public boolean isSetString() {
		return stringESet;
	}

	@Override
	public UUID getUUID() {
		return uUID;
	}

	@Override
	public void setUUID(UUID newUUID) {
		UUID oldUUID = uUID;
		uUID = newUUID;
		boolean oldUUIDESet = uUIDESet;
		uUIDESet = true;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 17, oldUUID, uUID, !oldUUIDESet));
	}

	@Override
	public void unsetUUID() {
		UUID oldUUID = uUID;
		boolean oldUUIDESet = uUIDESet;
		uUID = UUID_EDEFAULT;
		uUIDESet = false;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 17, oldUUID, UUID_EDEFAULT, oldUUIDESet));
	}

	@Override
	public boolean isSetUUID() {
		return uUIDESet;
	}

	@Override
	public Date getDate() {
		return date;
	}

	@Override
	public void setDate(Date newDate) {
		Date oldDate = date;
		date = newDate;
		boolean oldDateESet = dateESet;
		dateESet = true;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 18, oldDate, date, !oldDateESet));
	}

	@Override
	public void unsetDate() {
		Date oldDate = date;
		boolean oldDateESet = dateESet;
		date = DATE_EDEFAULT;
		dateESet = false;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 18, oldDate, DATE_EDEFAULT, oldDateESet));
	}

	@Override
	public boolean isSetDate() {
		return dateESet;
	}

	@Override
	public Timestamp getTimestamp() {
		return timestamp;
	}

	@Override
	public void setTimestamp(Timestamp newTimestamp) {
		Timestamp oldTimestamp = timestamp;
		timestamp = newTimestamp;
		boolean oldTimestampESet = timestampESet;
		timestampESet = true;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 19, oldTimestamp, timestamp, !oldTimestampESet));
	}

	@Override
	public void unsetTimestamp() {
		Timestamp oldTimestamp = timestamp;
		boolean oldTimestampESet = timestampESet;
		timestamp = TIMESTAMP_EDEFAULT;
		timestampESet = false;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 19, oldTimestamp, TIMESTAMP_EDEFAULT, oldTimestampESet));
	}

	@Override
	public boolean isSetTimestamp() {
		return timestampESet;
	}

	@Override
	public EList getListByte() {
		if (listByte == null) {
			listByte = new EDataTypeUniqueEList(Byte.class, this, 20);
		}
		return listByte;
	}

	@Override
	public EList getListShort() {
		if (listShort == null) {
			listShort = new EDataTypeUniqueEList(Short.class, this, 21);
		}
		return listShort;
	}

	@Override
	public EList getListInteger() {
		if (listInteger == null) {
			listInteger = new EDataTypeUniqueEList(Integer.class, this, 22);
		}
		return listInteger;
	}

	@Override
	public EList getListLong() {
		if (listLong == null) {
			listLong = new EDataTypeUniqueEList(Long.class, this, 23);
		}
		return listLong;
	}

	@Override
	public EList getListFloat() {
		if (listFloat == null) {
			listFloat = new EDataTypeUniqueEList(Float.class, this, 24);
		}
		return listFloat;
	}

	@Override
	public EList getListDouble() {
		if (listDouble == null) {
			listDouble = new EDataTypeUniqueEList(Double.class, this, 25);
		}
		return listDouble;
	}

	@Override
	public EList getListCharacter() {
		if (listCharacter == null) {
			listCharacter = new EDataTypeUniqueEList(Character.class, this, 26);
		}
		return listCharacter;
	}

	@Override
	public EList getListBoolean() {
		if (listBoolean == null) {
			listBoolean = new EDataTypeUniqueEList(Boolean.class, this, 27);
		}
		return listBoolean;
	}

	@Override
	public EList getListString() {
		if (listString == null) {
			listString = new EDataTypeUniqueEList(String.class, this, 28);
		}
		return listString;
	}

	@Override
	public EList getListUUID() {
		if (listUUID == null) {
			listUUID = new EDataTypeUniqueEList(UUID.class, this, 29);
		}
		return listUUID;
	}

	@Override
	public EList getListDate() {
		if (listDate == null) {
			listDate = new EDataTypeUniqueEList(Date.class, this, 30);
		}
		return listDate;
	}

	@Override
	public EList getListTimestamp() {
		if (listTimestamp == null) {
			listTimestamp = new EDataTypeUniqueEList(Timestamp.class, this, 31);
		}
		return listTimestamp;
	}

	@Override
	public EList getListAllTypes() {
		if (listAllTypes == null) {
			listAllTypes = new EObjectResolvingEList(AllTypes.class, this, 32);
		}
		return listAllTypes;
	}

	@Override
	public SampleEnum getSampleEnum() {
		return sampleEnum;
	}

	@Override
	public void setSampleEnum(SampleEnum newSampleEnum) {
		SampleEnum oldSampleEnum = sampleEnum;
		sampleEnum = newSampleEnum == null ? SAMPLE_ENUM_EDEFAULT : newSampleEnum;
		boolean oldSampleEnumESet = sampleEnumESet;
		sampleEnumESet = true;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 33, oldSampleEnum, sampleEnum, !oldSampleEnumESet));
	}

	@Override
	public void unsetSampleEnum() {
		SampleEnum oldSampleEnum = sampleEnum;
		boolean oldSampleEnumESet = sampleEnumESet;
		sampleEnum = SAMPLE_ENUM_EDEFAULT;
		sampleEnumESet = false;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 33, oldSampleEnum, SAMPLE_ENUM_EDEFAULT, oldSampleEnumESet));
	}

	@Override
	public boolean isSetSampleEnum() {
		return sampleEnumESet;
	}

	@Override
	public EList getListSampleEnum() {
		if (listSampleEnum == null) {
			listSampleEnum = new EDataTypeUniqueEList(SampleEnum.class, this, 34);
		}
		return listSampleEnum;
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case 0:
				return new Byte(getPByte());
			case 1:
				return getOByte();
			case 2:
				return new Short(getPShort());
			case 3:
				return getOShort();
			case 4:
				return new Integer(getPInt());
			case 5:
				return getOInteger();
			case 6:
				return new Long(getPLong());
			case 7:
				return getOLong();
			case 8:
				return new Float(getPFloat());
			case 9:
				return getOFloat();
			case 10:
				return new Double(getPDouble());
			case 11:
				return getODouble();
			case 12:
				return new Character(getPChar());
			case 13:
				return getOCharacter();
			case 14:
				return isPBoolean() ? Boolean.TRUE : Boolean.FALSE;
			case 15:
				return getOBoolean();
			case 16:
				return getString();
			case 17:
				return getUUID();
			case 18:
				return getDate();
			case 19:
				return getTimestamp();
			case 20:
				return getListByte();
			case 21:
				return getListShort();
			case 22:
				return getListInteger();
			case 23:
				return getListLong();
			case 24:
				return getListFloat();
			case 25:
				return getListDouble();
			case 26:
				return getListCharacter();
			case 27:
				return getListBoolean();
			case 28:
				return getListString();
			case 29:
				return getListUUID();
			case 30:
				return getListDate();
			case 31:
				return getListTimestamp();
			case 32:
				return getListAllTypes();
			case 33:
				return getSampleEnum();
			case 34:
				return getListSampleEnum();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case 0:
				setPByte(((Byte)newValue).byteValue());
				return;
			case 1:
				setOByte((Byte)newValue);
				return;
			case 2:
				setPShort(((Short)newValue).shortValue());
				return;
			case 3:
				setOShort((Short)newValue);
				return;
			case 4:
				setPInt(((Integer)newValue).intValue());
				return;
			case 5:
				setOInteger((Integer)newValue);
				return;
			case 6:
				setPLong(((Long)newValue).longValue());
				return;
			case 7:
				setOLong((Long)newValue);
				return;
			case 8:
				setPFloat(((Float)newValue).floatValue());
				return;
			case 9:
				setOFloat((Float)newValue);
				return;
			case 10:
				setPDouble(((Double)newValue).doubleValue());
				return;
			case 11:
				setODouble((Double)newValue);
				return;
			case 12:
				setPChar(((Character)newValue).charValue());
				return;
			case 13:
				setOCharacter((Character)newValue);
				return;
			case 14:
				setPBoolean(((Boolean)newValue).booleanValue());
				return;
			case 15:
				setOBoolean((Boolean)newValue);
				return;
			case 16:
				setString((String)newValue);
				return;
			case 17:
				setUUID((UUID)newValue);
				return;
			case 18:
				setDate((Date)newValue);
				return;
			case 19:
				setTimestamp((Timestamp)newValue);
				return;
			case 20:
				getListByte().clear();
				getListByte().addAll((Collection)newValue);
				return;
			case 21:
				getListShort().clear();
				getListShort().addAll((Collection)newValue);
				return;
			case 22:
				getListInteger().clear();
				getListInteger().addAll((Collection)newValue);
				return;
			case 23:
				getListLong().clear();
				getListLong().addAll((Collection)newValue);
				return;
			case 24:
				getListFloat().clear();
				getListFloat().addAll((Collection)newValue);
				return;
			case 25:
				getListDouble().clear();
				getListDouble().addAll((Collection)newValue);
				return;
			case 26:
				getListCharacter().clear();
				getListCharacter().addAll((Collection)newValue);
				return;
			case 27:
				getListBoolean().clear();
				getListBoolean().addAll((Collection)newValue);
				return;
			case 28:
				getListString().clear();
				getListString().addAll((Collection)newValue);
				return;
			case 29:
				getListUUID().clear();
				getListUUID().addAll((Collection)newValue);
				return;
			case 30:
				getListDate().clear();
				getListDate().addAll((Collection)newValue);
				return;
			case 31:
				getListTimestamp().clear();
				getListTimestamp().addAll((Collection)newValue);
				return;
			case 32:
				getListAllTypes().clear();
				getListAllTypes().addAll((Collection)newValue);
				return;
			case 33:
				setSampleEnum((SampleEnum)newValue);
				return;
			case 34:
				getListSampleEnum().clear();
				getListSampleEnum().addAll((Collection)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case 0:
				unsetPByte();
				return;
			case 1:
				unsetOByte();
				return;
			case 2:
				unsetPShort();
				return;
			case 3:
				unsetOShort();
				return;
			case 4:
				unsetPInt();
				return;
			case 5:
				unsetOInteger();
				return;
			case 6:
				unsetPLong();
				return;
			case 7:
				unsetOLong();
				return;
			case 8:
				unsetPFloat();
				return;
			case 9:
				unsetOFloat();
				return;
			case 10:
				unsetPDouble();
				return;
			case 11:
				unsetODouble();
				return;
			case 12:
				unsetPChar();
				return;
			case 13:
				unsetOCharacter();
				return;
			case 14:
				unsetPBoolean();
				return;
			case 15:
				unsetOBoolean();
				return;
			case 16:
				unsetString();
				return;
			case 17:
				unsetUUID();
				return;
			case 18:
				unsetDate();
				return;
			case 19:
				unsetTimestamp();
				return;
			case 20:
				getListByte().clear();
				return;
			case 21:
				getListShort().clear();
				return;
			case 22:
				getListInteger().clear();
				return;
			case 23:
				getListLong().clear();
				return;
			case 24:
				getListFloat().clear();
				return;
			case 25:
				getListDouble().clear();
				return;
			case 26:
				getListCharacter().clear();
				return;
			case 27:
				getListBoolean().clear();
				return;
			case 28:
				getListString().clear();
				return;
			case 29:
				getListUUID().clear();
				return;
			case 30:
				getListDate().clear();
				return;
			case 31:
				getListTimestamp().clear();
				return;
			case 32:
				getListAllTypes().clear();
				return;
			case 33:
				unsetSampleEnum();
				return;
			case 34:
				getListSampleEnum().clear();
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case 0:
				return isSetPByte();
			case 1:
				return isSetOByte();
			case 2:
				return isSetPShort();
			case 3:
				return isSetOShort();
			case 4:
				return isSetPInt();
			case 5:
				return isSetOInteger();
			case 6:
				return isSetPLong();
			case 7:
				return isSetOLong();
			case 8:
				return isSetPFloat();
			case 9:
				return isSetOFloat();
			case 10:
				return isSetPDouble();
			case 11:
				return isSetODouble();
			case 12:
				return isSetPChar();
			case 13:
				return isSetOCharacter();
			case 14:
				return isSetPBoolean();
			case 15:
				return isSetOBoolean();
			case 16:
				return isSetString();
			case 17:
				return isSetUUID();
			case 18:
				return isSetDate();
			case 19:
				return isSetTimestamp();
			case 20:
				return listByte != null && !listByte.isEmpty();
			case 21:
				return listShort != null && !listShort.isEmpty();
			case 22:
				return listInteger != null && !listInteger.isEmpty();
			case 23:
				return listLong != null && !listLong.isEmpty();
			case 24:
				return listFloat != null && !listFloat.isEmpty();
			case 25:
				return listDouble != null && !listDouble.isEmpty();
			case 26:
				return listCharacter != null && !listCharacter.isEmpty();
			case 27:
				return listBoolean != null && !listBoolean.isEmpty();
			case 28:
				return listString != null && !listString.isEmpty();
			case 29:
				return listUUID != null && !listUUID.isEmpty();
			case 30:
				return listDate != null && !listDate.isEmpty();
			case 31:
				return listTimestamp != null && !listTimestamp.isEmpty();
			case 32:
				return listAllTypes != null && !listAllTypes.isEmpty();
			case 33:
				return isSetSampleEnum();
			case 34:
				return listSampleEnum != null && !listSampleEnum.isEmpty();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (pByte: ");
		if (pByteESet) result.append(pByte); else result.append("<unset>");
		result.append(", oByte: ");
		if (oByteESet) result.append(oByte); else result.append("<unset>");
		result.append(", pShort: ");
		if (pShortESet) result.append(pShort); else result.append("<unset>");
		result.append(", oShort: ");
		if (oShortESet) result.append(oShort); else result.append("<unset>");
		result.append(", pInt: ");
		if (pIntESet) result.append(pInt); else result.append("<unset>");
		result.append(", oInteger: ");
		if (oIntegerESet) result.append(oInteger); else result.append("<unset>");
		result.append(", pLong: ");
		if (pLongESet) result.append(pLong); else result.append("<unset>");
		result.append(", oLong: ");
		if (oLongESet) result.append(oLong); else result.append("<unset>");
		result.append(", pFloat: ");
		if (pFloatESet) result.append(pFloat); else result.append("<unset>");
		result.append(", oFloat: ");
		if (oFloatESet) result.append(oFloat); else result.append("<unset>");
		result.append(", pDouble: ");
		if (pDoubleESet) result.append(pDouble); else result.append("<unset>");
		result.append(", oDouble: ");
		if (oDoubleESet) result.append(oDouble); else result.append("<unset>");
		result.append(", pChar: ");
		if (pCharESet) result.append(pChar); else result.append("<unset>");
		result.append(", oCharacter: ");
		if (oCharacterESet) result.append(oCharacter); else result.append("<unset>");
		result.append(", pBoolean: ");
		if (pBooleanESet) result.append(pBoolean); else result.append("<unset>");
		result.append(", oBoolean: ");
		if (oBooleanESet) result.append(oBoolean); else result.append("<unset>");
		result.append(", string: ");
		if (stringESet) result.append(string); else result.append("<unset>");
		result.append(", uUID: ");
		if (uUIDESet) result.append(uUID); else result.append("<unset>");
		result.append(", date: ");
		if (dateESet) result.append(date); else result.append("<unset>");
		result.append(", timestamp: ");
		if (timestampESet) result.append(timestamp); else result.append("<unset>");
		result.append(", listByte: ");
		result.append(listByte);
		result.append(", listShort: ");
		result.append(listShort);
		result.append(", listInteger: ");
		result.append(listInteger);
		result.append(", listLong: ");
		result.append(listLong);
		result.append(", listFloat: ");
		result.append(listFloat);
		result.append(", listDouble: ");
		result.append(listDouble);
		result.append(", listCharacter: ");
		result.append(listCharacter);
		result.append(", listBoolean: ");
		result.append(listBoolean);
		result.append(", listString: ");
		result.append(listString);
		result.append(", listUUID: ");
		result.append(listUUID);
		result.append(", listDate: ");
		result.append(listDate);
		result.append(", listTimestamp: ");
		result.append(listTimestamp);
		result.append(", sampleEnum: ");
		if (sampleEnumESet) result.append(sampleEnum); else result.append("<unset>");
		result.append(", listSampleEnum: ");
		result.append(listSampleEnum);
		result.append(')');
		return result.toString();
	}

} //AllTypesImpl
