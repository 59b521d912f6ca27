/*
 * Declares the accessors of a test model object that holds one value of each supported kind: byte,
 * short, int, long, float, double, char and boolean, each as a primitive and as its wrapper, plus
 * String, UUID, Date, Timestamp and SampleEnum. It also holds a list for most of these kinds. Each
 * single-valued property has a get, set, unset and isSet method, so callers can clear a property
 * and ask whether it is set. List properties have only a getter. The feature ids and meta objects
 * for all of these are in ModelsPackage.
 */
package com.ibm.team.repository.common.serialize.tests.models;

import com.ibm.team.repository.common.UUID;

import java.sql.Timestamp;
import java.util.Date;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

public interface AllTypes extends EObject {

	/**
	 * This is the primitive form of the byte property; getOByte holds the same kind of value as a
	 * Byte, which may be null.
	 */
	public byte getPByte();

	public void setPByte(byte value);

	/**
	 * Each unset method clears its property, and the matching isSet method reports whether the
	 * property holds a set value.
	 */
	public void unsetPByte();

	public boolean isSetPByte();

	public Byte getOByte();

	public void setOByte(Byte value);

	public void unsetOByte();

	public boolean isSetOByte();

	public short getPShort();

	public void setPShort(short value);

	public void unsetPShort();

	public boolean isSetPShort();

	public Short getOShort();

	public void setOShort(Short value);

	public void unsetOShort();

	public boolean isSetOShort();

	public int getPInt();

	public void setPInt(int value);

	public void unsetPInt();

	public boolean isSetPInt();

	public Integer getOInteger();

	public void setOInteger(Integer value);

	public void unsetOInteger();

	public boolean isSetOInteger();

	public long getPLong();

	public void setPLong(long value);

	public void unsetPLong();

	public boolean isSetPLong();

	public Long getOLong();

	public void setOLong(Long value);

	public void unsetOLong();

	public boolean isSetOLong();

	public float getPFloat();

	public void setPFloat(float value);

	public void unsetPFloat();

	public boolean isSetPFloat();

	public Float getOFloat();

	public void setOFloat(Float value);

	public void unsetOFloat();

	public boolean isSetOFloat();

	public double getPDouble();

	public void setPDouble(double value);

	public void unsetPDouble();

	public boolean isSetPDouble();

	public Double getODouble();

	public void setODouble(Double value);

	public void unsetODouble();

	public boolean isSetODouble();

	public char getPChar();

	public void setPChar(char value);

	public void unsetPChar();

	public boolean isSetPChar();

	public Character getOCharacter();

	public void setOCharacter(Character value);

	public void unsetOCharacter();

	public boolean isSetOCharacter();

	/**
	 * The primitive boolean getter uses the is prefix, not get.
	 */
	public boolean isPBoolean();

	public void setPBoolean(boolean value);

	public void unsetPBoolean();

	public boolean isSetPBoolean();

	public Boolean getOBoolean();

	public void setOBoolean(Boolean value);

	public void unsetOBoolean();

	public boolean isSetOBoolean();

	public String getString();

	public void setString(String value);

	public void unsetString();

	public boolean isSetString();

	/**
	 * This is com.ibm.team.repository.common.UUID, not java.util.UUID.
	 */
	public UUID getUUID();

	public void setUUID(UUID value);

	public void unsetUUID();

	public boolean isSetUUID();

	public Date getDate();

	public void setDate(Date value);

	public void unsetDate();

	public boolean isSetDate();

	/**
	 * This is java.sql.Timestamp, a separate property from the java.util.Date one above.
	 */
	public Timestamp getTimestamp();

	public void setTimestamp(Timestamp value);

	public void unsetTimestamp();

	public boolean isSetTimestamp();

	public SampleEnum getSampleEnum();

	public void setSampleEnum(SampleEnum value);

	public void unsetSampleEnum();

	public boolean isSetSampleEnum();

	/**
	 * These lists are raw EList and have no setter, unset or isSet method, so callers change their
	 * contents through the returned list.
	 */
	public EList getListByte();

	public EList getListShort();

	public EList getListInteger();

	public EList getListLong();

	public EList getListFloat();

	public EList getListDouble();

	public EList getListCharacter();

	public EList getListBoolean();

	public EList getListString();

	public EList getListUUID();

	public EList getListDate();

	public EList getListTimestamp();

	public EList getListSampleEnum();

	/**
	 * ModelsPackage declares this list as a reference, not an attribute like the other lists.
	 */
	public EList getListAllTypes();

}
