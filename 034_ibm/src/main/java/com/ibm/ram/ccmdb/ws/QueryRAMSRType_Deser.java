/*
 * Maps the XML of a query request onto a new QueryRAMSRType. createValue supplies the empty bean,
 * and each incoming attribute or child element is offered to the try methods, which match its
 * qualified name against the constants below and call the matching setter. Eight attributes are
 * parsed from text, and one child element arrives already built as an object. The string and list
 * hooks accept nothing, and each hook returns true only when it consumed the name.
 */
package com.ibm.ram.ccmdb.ws;

import com.ibm.ws.webservices.engine.description.TypeDesc;
import com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializer;
import com.ibm.ws.webservices.engine.encoding.ser.SimpleDeserializer;
import com.ibm.ws.webservices.engine.utils.QNameTable;

import java.util.List;

import javax.xml.namespace.QName;

public class QueryRAMSRType_Deser extends BeanDeserializer {
    public QueryRAMSRType_Deser(
            Class _javaType, QName _xmlType,
            TypeDesc _typeDesc) {
        super(_javaType, _xmlType, _typeDesc);
    }

    /**
     * Creates a new instance of the requested value.
     */
    public void createValue() {
        // Every try method below casts this field, so it must be set here before any of them runs;
        // on a null value the cast still succeeds and the setter call throws NullPointerException.
        value = new QueryRAMSRType();
    }

    @Override
    protected boolean tryElementSetFromString(QName qName, String strValue) {
        // No child of this type is read from plain text, so every name is declined here.
        return false;
    }

    @Override
    protected boolean tryAttributeSetFromString(QName qName, String strValue) {
      // Names are compared by reference with ==, so a match needs the incoming QName to be the
      // same instance as the constant built through QNameTable; an equal but distinct QName falls
      // through to false. Typed attributes are converted before they are stored: creationDateTime
      // becomes a Calendar, uniqueResult a boolean and maxItems and rsStart a BigInteger, while
      // baseLanguage, transLanguage, messageID and maximoVersion are kept as raw text.
      if (qName == QName_0_41) {
           ((QueryRAMSRType) value).setCreationDateTime(SimpleDeserializer.parseDateTimeToCalendar(strValue));
           return true;
       } else if (qName == QName_0_43) {
           ((QueryRAMSRType) value).setBaseLanguage(strValue);
           return true;
       } else if (qName == QName_0_0) {
           ((QueryRAMSRType) value).setTransLanguage(strValue);
           return true;
       } else if (qName == QName_0_44) {
           ((QueryRAMSRType) value).setMessageID(strValue);
           return true;
       } else if (qName == QName_0_45) {
           ((QueryRAMSRType) value).setMaximoVersion(strValue);
           return true;
       } else if (qName == QName_0_49) {
           ((QueryRAMSRType) value).setUniqueResult(SimpleDeserializer.parseBoolean(strValue));
           return true;
       } else if (qName == QName_0_51) {
           ((QueryRAMSRType) value).setMaxItems(SimpleDeserializer.parseBigInteger(strValue));
           return true;
       } else if (qName == QName_0_53) {
           ((QueryRAMSRType) value).setRsStart(SimpleDeserializer.parseBigInteger(strValue));
           return true;
       }
       return false;
    }

    @Override
    protected boolean tryElementSetFromObject(QName qName, Object objValue) {
        // The object arrives already deserialized, so it is only cast; anything other than a
        // RAMSRQueryType bound to this name throws ClassCastException.
        if (qName == QName_2_55) {
            ((QueryRAMSRType) value).setRAMSRQuery((com.ibm.ram.ccmdb.ws.RAMSRQueryType) objValue);
            return true;
        }
        return false;
    }

    @Override
    protected boolean tryElementSetFromList(QName qName, List listValue) {
        return false;
    }

    private static final QName QName_1_52 = QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "positiveInteger");
    private static final QName QName_0_44 = QNameTable.createQName("", "messageID");
    private static final QName QName_0_51 = QNameTable.createQName("", "maxItems");
    private static final QName QName_0_41 = QNameTable.createQName("", "creationDateTime");
    private static final QName QName_2_50 = QNameTable.createQName("http://www.ibm.com/maximo", "BooleanType");
    private static final QName QName_0_45 = QNameTable.createQName("", "maximoVersion");
    private static final QName QName_0_43 = QNameTable.createQName("", "baseLanguage");
    private static final QName QName_2_55 = QNameTable.createQName("http://www.ibm.com/maximo", "RAMSRQuery");
    private static final QName QName_2_46 = QNameTable.createQName("http://www.ibm.com/maximo", "MaximoVersionType");
    private static final QName QName_1_1 = QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "string");
    private static final QName QName_1_42 = QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "dateTime");
    private static final QName QName_0_49 = QNameTable.createQName("", "uniqueResult");
    private static final QName QName_1_54 = QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "integer");
    private static final QName QName_0_53 = QNameTable.createQName("", "rsStart");
    private static final QName QName_0_0 = QNameTable.createQName("", "transLanguage");
}
