/*
 * Rebuilds a RAMOMP_OMPIMLMORLNType bean from XML for the web services engine's bean deserializer.
 * createValue puts an empty bean in the inherited value field. The try methods then match each
 * incoming name against the static QName constants, call the matching setter, and return true when
 * the property was taken or false when it was not. The relationship and deleteForInsert attributes
 * arrive as strings, while the eight Maximo child elements arrive already built as MX typed
 * objects. Every try method casts this.value, so createValue must have run before any of them.
 */
package com.ibm.ram.ccmdb.ws;

public class RAMOMP_OMPIMLMORLNType_Deser extends com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializer {
    /**
     * Constructor
     */
    public RAMOMP_OMPIMLMORLNType_Deser(java.lang.Class _javaType, javax.xml.namespace.QName _xmlType, com.ibm.ws.webservices.engine.description.TypeDesc _typeDesc) {
        // Passes the Java class, XML schema type and type description straight to the base
        // deserializer; this class keeps no state of its own.
        super(_javaType, _xmlType, _typeDesc);
    }

    /**
     * Create the underlying Java object.
     */
    public void createValue() {
        // Fills the inherited value field that every try method below casts and writes into; each
        // call makes a new bean, so no property from an earlier document carries over.
        value = new RAMOMP_OMPIMLMORLNType();
    }

    /**
     * Try to set a simple property from a string representation
     */
    protected boolean tryElementSetFromString(javax.xml.namespace.QName elemQName, java.lang.String value) {
        // No child element of this type is set from plain text, so every name is refused with
        // false.
        return false;
    }

    /**
     * Try to set an attribute property from a string representation
     */
    protected boolean tryAttributeSetFromString(javax.xml.namespace.QName elemQName, java.lang.String value) {
        // Matching is by reference with ==, not equals, against the constants below; the parameter
        // named value hides the inherited field, hence this.value to reach the bean. Example: an
        // attribute relationship="X" takes the first branch and the string is stored unchanged,
        // while any other attribute name falls through to false.
        if (elemQName == QName_0_4) {
            ((RAMOMP_OMPIMLMORLNType) this.value).setRelationship(value);
            return true;
        }
        if (elemQName == QName_0_5) {
            ((RAMOMP_OMPIMLMORLNType) this.value).setDeleteForInsert(value);
            return true;
        }
        return false;
    }

    /**
     * Try to set a complex (bean) property.
     */
    protected boolean tryElementSetFromObject(javax.xml.namespace.QName elemQName, java.lang.Object value) {
        // Each branch casts the object to the type its setter takes, so a child of another runtime
        // type throws ClassCastException instead of being stored. A null passes the cast and
        // clears the property.
        if (elemQName == QName_2_7) {
            ((RAMOMP_OMPIMLMORLNType) this.value).setCHANGEBY((com.ibm.ram.ccmdb.ws.MXStringType) value);
            return true;
        }
        if (elemQName == QName_2_8) {
            ((RAMOMP_OMPIMLMORLNType) this.value).setCHANGEDATE((com.ibm.ram.ccmdb.ws.MXDateTimeType) value);
            return true;
        }
        if (elemQName == QName_2_28) {
            ((RAMOMP_OMPIMLMORLNType) this.value).setIMNAME((com.ibm.ram.ccmdb.ws.MXStringType) value);
            return true;
        }
        if (elemQName == QName_2_29) {
            ((RAMOMP_OMPIMLMORLNType) this.value).setIMVERSION((com.ibm.ram.ccmdb.ws.MXStringType) value);
            return true;
        }
        if (elemQName == QName_2_30) {
            ((RAMOMP_OMPIMLMORLNType) this.value).setISPRIMARY((com.ibm.ram.ccmdb.ws.MXBooleanType) value);
            return true;
        }
        if (elemQName == QName_2_31) {
            ((RAMOMP_OMPIMLMORLNType) this.value).setLMONAME((com.ibm.ram.ccmdb.ws.MXStringType) value);
            return true;
        }
        if (elemQName == QName_2_32) {
            ((RAMOMP_OMPIMLMORLNType) this.value).setLMONAMESPACE((com.ibm.ram.ccmdb.ws.MXStringType) value);
            return true;
        }
        if (elemQName == QName_2_33) {
            ((RAMOMP_OMPIMLMORLNType) this.value).setOMPIMLMORLNID((com.ibm.ram.ccmdb.ws.MXLongType) value);
            return true;
        }
        return false;
    }

    /**
     * Try to set an array property from a list.
     */
    protected boolean tryElementSetFromList(javax.xml.namespace.QName elemQName, java.util.List value) {
        // This type has no array properties, so every list is refused.
        return false;
    }

    /**
     * Attribute names sit in the empty namespace and element names in the Maximo namespace; the
     * try methods compare against these exact instances.
     */
    private static final javax.xml.namespace.QName QName_0_5 = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("","deleteForInsert");
    private static final javax.xml.namespace.QName QName_2_28 = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo","IMNAME");
    private static final javax.xml.namespace.QName QName_2_3 = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo","ProcessingActionType");
    private static final javax.xml.namespace.QName QName_2_30 = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo","ISPRIMARY");
    private static final javax.xml.namespace.QName QName_0_2 = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("","action");
    private static final javax.xml.namespace.QName QName_2_32 = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo","LMONAMESPACE");
    private static final javax.xml.namespace.QName QName_0_4 = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("","relationship");
    private static final javax.xml.namespace.QName QName_2_29 = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo","IMVERSION");
    private static final javax.xml.namespace.QName QName_2_8 = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo","CHANGEDATE");
    private static final javax.xml.namespace.QName QName_2_33 = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo","OMPIMLMORLNID");
    private static final javax.xml.namespace.QName QName_1_1 = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.w3.org/2001/XMLSchema","string");
    private static final javax.xml.namespace.QName QName_2_31 = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo","LMONAME");
    private static final javax.xml.namespace.QName QName_2_7 = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo","CHANGEBY");
}
