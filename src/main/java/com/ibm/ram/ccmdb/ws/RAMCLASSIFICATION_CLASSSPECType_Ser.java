/*
 * Writes a RAMCLASSIFICATION_CLASSSPECType bean as one XML element and mirrors the matching
 * deserializer. serialize opens the element with the attribute list from addAttributes, writes
 * children through addElements, then closes it. Up to three optional properties, action,
 * relationship and deleteForInsert, become attributes. Eight single values follow as child
 * elements in a fixed order, and the CLASSSPECUSEWITH array ends the element as repeated children.
 * The QName constants below give the names and schema types for both steps.
 */
package com.ibm.ram.ccmdb.ws;

import com.ibm.ws.webservices.engine.description.TypeDesc;
import com.ibm.ws.webservices.engine.encoding.SerializationContext;
import com.ibm.ws.webservices.engine.encoding.ser.BeanSerializer;
import com.ibm.ws.webservices.engine.utils.QNameTable;

import java.io.IOException;
import java.lang.reflect.Array;

import javax.xml.namespace.QName;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.AttributesImpl;

public class RAMCLASSIFICATION_CLASSSPECType_Ser extends
		BeanSerializer {
	/** Constructor Serializer */
	public RAMCLASSIFICATION_CLASSSPECType_Ser(Class _javaType,
			QName _xmlType, TypeDesc _typeDesc) {
		super(_javaType, _xmlType, _typeDesc);
	}

	/**
	 * Serialize object.
	 */
	public void serialize(QName name, Attributes attributes, Object value,
			SerializationContext context) throws IOException {
		// The attribute list has to be complete before startElement writes the tag. addElements
		// must run before endElement so the children land inside this element.
		context.startElement(name, addAttributes(attributes, value, context));
		addElements(value, context);
		context.endElement();
	}

	/**
	 * Determine attributes
	 */
	protected Attributes addAttributes(Attributes attributes, Object value,
			SerializationContext context) throws IOException {
		com.ibm.ram.ccmdb.ws.RAMCLASSIFICATION_CLASSSPECType bean = (com.ibm.ram.ccmdb.ws.RAMCLASSIFICATION_CLASSSPECType) value;
		AttributesImpl attrs;
		// Incoming attributes are copied, so addAttribute does not change the caller's list. Null
		// or empty input starts an empty list.
		if (attributes != null && attributes.getLength() != 0) {
			attrs = new AttributesImpl(attributes);
		} else {
			attrs = new AttributesImpl();
		}

		Object propValue = null;
		propValue = bean.getAction();
		// Each attribute is added only when its property is non-null. With action and
		// deleteForInsert set, relationship null and no incoming attributes, the result holds two
		// attributes: action, then deleteForInsert.
		if (propValue != null) {
			QName attrQName = ACTION_QNAME;
			QName attrTypeQName = PROCESSINGACTIONTYPE_QNAME;
			// action is converted with the ProcessingActionType schema type, while the other two
			// use xs:string.
			attrs.addAttribute("", "action", context.qName2String(attrQName,
					true), "CDATA", context.getValueAsString(propValue,
					attrTypeQName));
		}

		propValue = bean.getRelationship();
		if (propValue != null) {
			QName attrQName = RELATIONSHIP_QNAME;
			QName attrTypeQName = STRING_QNAME;
			attrs.addAttribute("", "relationship", context.qName2String(
					attrQName, true), "CDATA", context.getValueAsString(
					propValue, attrTypeQName));
		}

		propValue = bean.getDeleteForInsert();
		if (propValue != null) {
			QName attrQName = DELETEFORINSERT_QNAME;
			QName attrTypeQName = STRING_QNAME;
			attrs.addAttribute("", "deleteForInsert", context.qName2String(
					attrQName, true), "CDATA", context.getValueAsString(
					propValue, attrTypeQName));
		}

		attributes = attrs;

		// These nine qName2String calls discard their results and act only on the context, before
		// startElement writes the tag. They name each child element that addElements writes.
		QName elemQName = ASSETATTRIBUTEID_QNAME;
		context.qName2String(elemQName, true);

		elemQName = ASSETATTRID_QNAME;
		context.qName2String(elemQName, true);

		elemQName = CLASSSPECID_QNAME;
		context.qName2String(elemQName, true);

		elemQName = DATATYPE_QNAME;
		context.qName2String(elemQName, true);

		elemQName = MEASUREUNITID_QNAME;
		context.qName2String(elemQName, true);

		elemQName = ORGID_QNAME;
		context.qName2String(elemQName, true);

		elemQName = SECTION_QNAME;
		context.qName2String(elemQName, true);

		elemQName = SITEID_QNAME;
		context.qName2String(elemQName, true);

		elemQName = CLASSSPECUSEWITH_QNAME;
		context.qName2String(elemQName, true);

		return attributes;
	}

	/**
	 * Write the child elements
	 */
	protected void addElements(Object value, SerializationContext context)
			throws IOException {
		com.ibm.ram.ccmdb.ws.RAMCLASSIFICATION_CLASSSPECType bean = (com.ibm.ram.ccmdb.ws.RAMCLASSIFICATION_CLASSSPECType) value;
		QName propQName = null;
		Object propValue = null;
		// The calls below run in a fixed sequence that sets the order of the child elements in the
		// output. Each scalar is handed to serializeChild even when null, so that call decides how
		// an absent value is written.
		propQName = ASSETATTRIBUTEID_QNAME;
		propValue = bean.getASSETATTRIBUTEID();
		// ASSETATTRIBUTEID and CLASSSPECID are written with the MXLongType schema type and the six
		// other scalars with MXStringType, matching the casts in the deserializer.
		serializeChild(propQName, null, propValue, MXLONGTYPE_QNAME, false,
				null, context);

		propQName = ASSETATTRID_QNAME;
		propValue = bean.getASSETATTRID();
		serializeChild(propQName, null, propValue, MXSTRINGTYPE_QNAME, false,
				null, context);

		propQName = CLASSSPECID_QNAME;
		propValue = bean.getCLASSSPECID();
		serializeChild(propQName, null, propValue, MXLONGTYPE_QNAME, false,
				null, context);

		propQName = DATATYPE_QNAME;
		propValue = bean.getDATATYPE();
		serializeChild(propQName, null, propValue, MXSTRINGTYPE_QNAME, false,
				null, context);

		propQName = MEASUREUNITID_QNAME;
		propValue = bean.getMEASUREUNITID();
		serializeChild(propQName, null, propValue, MXSTRINGTYPE_QNAME, false,
				null, context);

		propQName = ORGID_QNAME;
		propValue = bean.getORGID();
		serializeChild(propQName, null, propValue, MXSTRINGTYPE_QNAME, false,
				null, context);

		propQName = SECTION_QNAME;
		propValue = bean.getSECTION();
		serializeChild(propQName, null, propValue, MXSTRINGTYPE_QNAME, false,
				null, context);

		propQName = SITEID_QNAME;
		propValue = bean.getSITEID();
		serializeChild(propQName, null, propValue, MXSTRINGTYPE_QNAME, false,
				null, context);

		propQName = CLASSSPECUSEWITH_QNAME;
		propValue = bean.getCLASSSPECUSEWITH();
		// A null or empty array writes no CLASSSPECUSEWITH element. Otherwise each item, read by
		// index through java.lang.reflect.Array, becomes its own CLASSSPECUSEWITH element typed as
		// RAMCLASSIFICATION_CLASSSPECUSEWITHType, so two items give two sibling elements after
		// SITEID.
		if (propValue != null) {
			for (int j = 0; j < java.lang.reflect.Array.getLength(propValue); j++) {
				final QName qname = propQName;
				serializeChild(qname, null, java.lang.reflect.Array.get(
						propValue, j),
						RAMCLASSIFICATIONCLASSSPECUSEWITHTYPE_QNAME, true,
						null, context);
			}
		}

	}

	/**
	 * Attribute names use an empty namespace URI and element names share one namespace URI.
	 * MXLONGTYPE_QNAME, MXSTRINGTYPE_QNAME and RAMCLASSIFICATIONCLASSSPECUSEWITHTYPE_QNAME name
	 * the schema types given to serializeChild.
	 */
	private static final javax.xml.namespace.QName CLASSSPECID_QNAME = QNameTable
			.createQName("http://www.ibm.com/maximo", "CLASSSPECID");
	private static final javax.xml.namespace.QName DELETEFORINSERT_QNAME = QNameTable
			.createQName("", "deleteForInsert");
	private static final javax.xml.namespace.QName ORGID_QNAME = QNameTable
			.createQName("http://www.ibm.com/maximo", "ORGID");
	private static final javax.xml.namespace.QName MXLONGTYPE_QNAME = QNameTable
			.createQName("http://www.ibm.com/maximo", "MXLongType");
	private static final javax.xml.namespace.QName PROCESSINGACTIONTYPE_QNAME = QNameTable
			.createQName("http://www.ibm.com/maximo", "ProcessingActionType");
	private static final javax.xml.namespace.QName ASSETATTRIBUTEID_QNAME = QNameTable
			.createQName("http://www.ibm.com/maximo", "ASSETATTRIBUTEID");
	private static final javax.xml.namespace.QName SECTION_QNAME = QNameTable
			.createQName("http://www.ibm.com/maximo", "SECTION");
	private static final javax.xml.namespace.QName ACTION_QNAME = QNameTable
			.createQName("", "action");
	private static final javax.xml.namespace.QName DATATYPE_QNAME = QNameTable
			.createQName("http://www.ibm.com/maximo", "DATATYPE");
	private static final javax.xml.namespace.QName ASSETATTRID_QNAME = QNameTable
			.createQName("http://www.ibm.com/maximo", "ASSETATTRID");
	private static final javax.xml.namespace.QName CLASSSPECUSEWITH_QNAME = QNameTable
			.createQName("http://www.ibm.com/maximo", "CLASSSPECUSEWITH");
	private static final javax.xml.namespace.QName MEASUREUNITID_QNAME = QNameTable
			.createQName("http://www.ibm.com/maximo", "MEASUREUNITID");
	private static final javax.xml.namespace.QName RELATIONSHIP_QNAME = QNameTable
			.createQName("", "relationship");
	private static final javax.xml.namespace.QName RAMCLASSIFICATIONCLASSSPECUSEWITHTYPE_QNAME = QNameTable
			.createQName("http://www.ibm.com/maximo",
					"RAMCLASSIFICATION_CLASSSPECUSEWITHType");
	private static final javax.xml.namespace.QName SITEID_QNAME = QNameTable
			.createQName("http://www.ibm.com/maximo", "SITEID");
	private static final javax.xml.namespace.QName STRING_QNAME = QNameTable
			.createQName("http://www.w3.org/2001/XMLSchema", "string");
	private static final javax.xml.namespace.QName MXSTRINGTYPE_QNAME = QNameTable
			.createQName("http://www.ibm.com/maximo", "MXStringType");
}
