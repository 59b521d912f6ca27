/*
 * Fills a RAMSR_SRType bean from parsed XML. createValue stores a new bean in the inherited value
 * field, and each try method casts that field back to RAMSR_SRType and calls the setter that
 * matches the given name. Text elements, attributes, typed child objects and lists each have their
 * own method, and each returns true when it consumed the name and false otherwise. Names are
 * compared by reference against the constants at the end of the class, so a match needs the same
 * instance that QNameTable.createQName returned.
 */
package com.ibm.ram.ccmdb.ws;

import com.ibm.ws.webservices.engine.description.TypeDesc;
import com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializer;
import com.ibm.ws.webservices.engine.utils.QNameTable;

import java.util.List;

import javax.xml.namespace.QName;

public class RAMSR_SRType_Deser extends BeanDeserializer
{

	public RAMSR_SRType_Deser(Class _javaType, QName _xmlType, TypeDesc _typeDesc)
	{
		super(_javaType, _xmlType, _typeDesc);
	}

	public void createValue()
	{
		// This must run before any try method, since they all cast value and call a setter on it,
		// which would throw if value were still null.
		value = new RAMSR_SRType();
	}

	protected boolean tryElementSetFromString(QName qName, String strValue)
	{
		// MAXINTERRORMSG is the only element taken as a raw string; every other element name
		// returns false here.
		if (qName == MAXINTERRORMSG_QNAME)
		{
			((RAMSR_SRType) value).setMAXINTERRORMSG(strValue);
			// Returning true reports the name as consumed. The string is stored as given, with no
			// trimming or conversion.
			return true;
		} else
		{
			return false;
		}
	}

	protected boolean tryAttributeSetFromString(QName qName, String strValue)
	{
		// transLanguage, relationship and deleteForInsert are unqualified attributes stored as
		// plain strings; any other attribute is refused.
		if (qName == TRANSLANGUAGE_QNAME)
		{
			((RAMSR_SRType) value).setTransLanguage(strValue);
			return true;
		}
		if (qName == RELATIONSHIP_QNAME)
		{
			((RAMSR_SRType) value).setRelationship(strValue);
			return true;
		}
		if (qName == DELETEFORINSERT_QNAME)
		{
			((RAMSR_SRType) value).setDeleteForInsert(strValue);
			return true;
		} else
		{
			// The else binds only to the last test, but each earlier branch returns, so the chain
			// works as one if-else ladder.
			return false;
		}
	}

	protected boolean tryElementSetFromObject(QName qName, Object objValue)
	{
		// Each branch casts the parsed object to the type its setter takes, so an object of
		// another type raises ClassCastException instead of being skipped. Branch order has no
		// effect, since each name matches at most one constant.
		if (qName == AFFECTEDPERSON_QNAME)
		{
			((RAMSR_SRType) value).setAFFECTEDPERSON((MXStringType) objValue);
			return true;
		}
		if (qName == CHANGEBY_QNAME)
		{
			((RAMSR_SRType) value).setCHANGEBY((MXStringType) objValue);
			return true;
		}
		// The date fields CHANGEDATE, CREATIONDATE, REPORTDATE and STATUSDATE expect
		// MXDateTimeType rather than MXStringType.
		if (qName == CHANGEDATE_QNAME)
		{
			((RAMSR_SRType) value).setCHANGEDATE((MXDateTimeType) objValue);
			return true;
		}
		if (qName == CINUM_QNAME)
		{
			((RAMSR_SRType) value).setCINUM((MXStringType) objValue);
			return true;
		}
		// CLASS, CLASSIFICATIONID and CLASSSTRUCTUREID are three distinct names, and each is set
		// through its own setter as MXStringType.
		if (qName == CLASS_QNAME)
		{
			((RAMSR_SRType) value).setCLASS((MXStringType) objValue);
			return true;
		}
		if (qName == CLASSIFICATIONID_QNAME)
		{
			((RAMSR_SRType) value).setCLASSIFICATIONID((MXStringType) objValue);
			return true;
		}
		if (qName == CLASSSTRUCTUREID_QNAME)
		{
			((RAMSR_SRType) value).setCLASSSTRUCTUREID((MXStringType) objValue);
			return true;
		}
		if (qName == CREATEDBY_QNAME)
		{
			((RAMSR_SRType) value).setCREATEDBY((MXStringType) objValue);
			return true;
		}
		if (qName == CREATIONDATE_QNAME)
		{
			((RAMSR_SRType) value).setCREATIONDATE((MXDateTimeType) objValue);
			return true;
		}
		if (qName == DESCRIPTION_QNAME)
		{
			((RAMSR_SRType) value).setDESCRIPTION((MXStringType) objValue);
			return true;
		}
		if (qName == DESCRIPTION_LONGDESCRIPTION_QNAME)
		{
			((RAMSR_SRType) value).setDESCRIPTION_LONGDESCRIPTION((MXStringType) objValue);
			return true;
		}
		if (qName == EXTERNALRECID_QNAME)
		{
			((RAMSR_SRType) value).setEXTERNALRECID((MXStringType) objValue);
			return true;
		}
		if (qName == EXTERNALSYSTEM_QNAME)
		{
			((RAMSR_SRType) value).setEXTERNALSYSTEM((MXStringType) objValue);
			return true;
		}
		// EXTERNALSYSTEM_TICKETID has its own constant, so the EXTERNALSYSTEM branch above never
		// matches it.
		if (qName == EXTERNALSYSTEM_TICKETID_QNAME)
		{
			((RAMSR_SRType) value).setEXTERNALSYSTEM_TICKETID((MXStringType) objValue);
			return true;
		}
		if (qName == PMCOMTYPE_QNAME)
		{
			((RAMSR_SRType) value).setPMCOMTYPE((MXStringType) objValue);
			return true;
		}
		if (qName == REPORTDATE_QNAME)
		{
			((RAMSR_SRType) value).setREPORTDATE((MXDateTimeType) objValue);
			return true;
		}
		if (qName == REPORTEDBY_QNAME)
		{
			((RAMSR_SRType) value).setREPORTEDBY((MXStringType) objValue);
			return true;
		}
		if (qName == STATUS_QNAME)
		{
			((RAMSR_SRType) value).setSTATUS((MXStringType) objValue);
			return true;
		}
		if (qName == STATUSDATE_QNAME)
		{
			((RAMSR_SRType) value).setSTATUSDATE((MXDateTimeType) objValue);
			return true;
		}
		if (qName == TICKETID_QNAME)
		{
			((RAMSR_SRType) value).setTICKETID((MXStringType) objValue);
			return true;
		}
		// TICKETUID is the only field cast to MXLongType.
		if (qName == TICKETUID_QNAME)
		{
			((RAMSR_SRType) value).setTICKETUID((MXLongType) objValue);
			return true;
		} else
		{
			// Unknown element names fall through to false and leave the bean unchanged.
			return false;
		}
	}

	/**
	 * No name is taken from a list here, so list input is always refused.
	 */
	protected boolean tryElementSetFromList(QName qName, List listValue)
	{
		return false;
	}

	/**
	 * Attribute names use the empty namespace, while element names use the maximo namespace.
	 */
	private static final QName RELATIONSHIP_QNAME = QNameTable.createQName("", "relationship");
	private static final QName MAXINTERRORMSG_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "MAXINTERRORMSG");
	private static final QName TICKETID_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "TICKETID");
	private static final QName DESCRIPTION_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "DESCRIPTION");
	private static final QName CLASSSTRUCTUREID_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "CLASSSTRUCTUREID");
	private static final QName EXTERNALSYSTEM_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "EXTERNALSYSTEM");
	private static final QName PROCESSINGACTIONTYPE_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "ProcessingActionType");
	private static final QName CREATIONDATE_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "CREATIONDATE");
	private static final QName CHANGEDATE_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "CHANGEDATE");
	private static final QName EXTERNALRECID_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "EXTERNALRECID");
	private static final QName CHANGEBY_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "CHANGEBY");
	private static final QName REPORTEDBY_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "REPORTEDBY");
	private static final QName AFFECTEDPERSON_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "AFFECTEDPERSON");
	private static final QName TICKETUID_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "TICKETUID");
	private static final QName STATUSDATE_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "STATUSDATE");
	private static final QName STRING_QNAME = QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "string");
	private static final QName CREATEDBY_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "CREATEDBY");
	private static final QName CINUM_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "CINUM");
	private static final QName PMCOMTYPE_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "PMCOMTYPE");
	private static final QName CLASSIFICATIONID_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "CLASSIFICATIONID");
	private static final QName EXTERNALSYSTEM_TICKETID_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "EXTERNALSYSTEM_TICKETID");
	private static final QName ACTION_QNAME = QNameTable.createQName("", "action");
	private static final QName DESCRIPTION_LONGDESCRIPTION_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "DESCRIPTION_LONGDESCRIPTION");
	private static final QName STATUS_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "STATUS");
	private static final QName DELETEFORINSERT_QNAME = QNameTable.createQName("", "deleteForInsert");
	private static final QName TRANSLANGUAGE_QNAME = QNameTable.createQName("", "transLanguage");
	private static final QName CLASS_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "CLASS");
	private static final QName REPORTDATE_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "REPORTDATE");
}
