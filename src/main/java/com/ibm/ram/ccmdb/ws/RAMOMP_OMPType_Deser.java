/*
 * Rebuilds a RAMOMP_OMPType bean from XML for the web services engine's bean deserializer.
 * createValue puts an empty bean in the inherited value field. The try methods then match each
 * incoming name against the QName constants, call the matching setter, and return true when the
 * property was taken or false when it was not. Text arrives through two methods, one for the
 * MAXINTERRORMSG element and one for the transLanguage, relationship and deleteForInsert
 * attributes. Typed child objects arrive through a third method, and the repeated OMPCIRLN and
 * OMPIMLMORLN children arrive as lists that are copied into typed arrays. Every try method casts
 * this.value, so createValue must run before any of them.
 */
package com.ibm.ram.ccmdb.ws;

public class RAMOMP_OMPType_Deser extends com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializer {
    /**
     * Constructor
     */
    public RAMOMP_OMPType_Deser(java.lang.Class _javaType, javax.xml.namespace.QName _xmlType, com.ibm.ws.webservices.engine.description.TypeDesc _typeDesc) {
        // Passes the Java class, XML type and type description to the base deserializer; this
        // class keeps no state of its own.
        super(_javaType, _xmlType, _typeDesc);
    }

    /**
     * Create the underlying Java object.
     */
    public void createValue() {
        // Each call replaces value with a new empty bean, so nothing from an earlier document
        // remains.
        value = new RAMOMP_OMPType();
    }

    /**
     * Try to set a simple property from a string representation
     */
    protected boolean tryElementSetFromString(javax.xml.namespace.QName elemQName, java.lang.String value) {
        // MAXINTERRORMSG is the one element set straight from its text, matched by reference
        // against the constant; the parameter named value hides the inherited field, hence
        // this.value for the bean.
        if (elemQName == QName_2_6) {
            ((RAMOMP_OMPType) this.value).setMAXINTERRORMSG(value);
            return true;
        }
        return false;
    }

    /**
     * Try to set an attribute property from a string representation
     */
    protected boolean tryAttributeSetFromString(javax.xml.namespace.QName elemQName, java.lang.String value) {
        // Three attribute names are accepted, and each is stored as the raw string; an attribute
        // under any other name returns false and is not set here.
        if (elemQName == QName_0_0) {
            ((RAMOMP_OMPType) this.value).setTransLanguage(value);
            return true;
        }
        if (elemQName == QName_0_4) {
            ((RAMOMP_OMPType) this.value).setRelationship(value);
            return true;
        }
        if (elemQName == QName_0_5) {
            ((RAMOMP_OMPType) this.value).setDeleteForInsert(value);
            return true;
        }
        return false;
    }

    /**
     * Try to set a complex (bean) property.
     */
    protected boolean tryElementSetFromObject(javax.xml.namespace.QName elemQName, java.lang.Object value) {
        // Each branch casts the object to its setter's type, so a mismatched runtime type throws
        // ClassCastException, while a null passes and clears the property. OMPID is the only long
        // field and CHANGEDATE the only date field; the other nine take MXStringType.
        if (elemQName == QName_2_7) {
            ((RAMOMP_OMPType) this.value).setCHANGEBY((com.ibm.ram.ccmdb.ws.MXStringType) value);
            return true;
        }
        if (elemQName == QName_2_8) {
            ((RAMOMP_OMPType) this.value).setCHANGEDATE((com.ibm.ram.ccmdb.ws.MXDateTimeType) value);
            return true;
        }
        if (elemQName == QName_2_9) {
            ((RAMOMP_OMPType) this.value).setDESCRIPTION((com.ibm.ram.ccmdb.ws.MXStringType) value);
            return true;
        }
        if (elemQName == QName_2_10) {
            ((RAMOMP_OMPType) this.value).setDISPLAYLABEL((com.ibm.ram.ccmdb.ws.MXStringType) value);
            return true;
        }
        if (elemQName == QName_2_11) {
            ((RAMOMP_OMPType) this.value).setHOSTNAME((com.ibm.ram.ccmdb.ws.MXStringType) value);
            return true;
        }
        if (elemQName == QName_2_12) {
            ((RAMOMP_OMPType) this.value).setMANUFACTURER((com.ibm.ram.ccmdb.ws.MXStringType) value);
            return true;
        }
        if (elemQName == QName_2_13) {
            ((RAMOMP_OMPType) this.value).setNAME((com.ibm.ram.ccmdb.ws.MXStringType) value);
            return true;
        }
        if (elemQName == QName_2_14) {
            ((RAMOMP_OMPType) this.value).setOMPGUID((com.ibm.ram.ccmdb.ws.MXStringType) value);
            return true;
        }
        if (elemQName == QName_2_15) {
            ((RAMOMP_OMPType) this.value).setOMPID((com.ibm.ram.ccmdb.ws.MXLongType) value);
            return true;
        }
        if (elemQName == QName_2_16) {
            ((RAMOMP_OMPType) this.value).setPRODUCTNAME((com.ibm.ram.ccmdb.ws.MXStringType) value);
            return true;
        }
        if (elemQName == QName_2_17) {
            ((RAMOMP_OMPType) this.value).setVERSION((com.ibm.ram.ccmdb.ws.MXStringType) value);
            return true;
        }
        return false;
    }

    /**
     * Try to set an array property from a list.
     */
    protected boolean tryElementSetFromList(javax.xml.namespace.QName elemQName, java.util.List value) {
        // The list is copied into an array of exactly value.size() slots, and toArray fills a
        // given array that is large enough. Example: three OMPCIRLN items give an array of length
        // 3, an empty list gives an array of length 0 rather than null, and a null list throws
        // NullPointerException at size().
        if (elemQName == QName_2_18) {
            com.ibm.ram.ccmdb.ws.RAMOMP_OMPCIRLNType[] array = new com.ibm.ram.ccmdb.ws.RAMOMP_OMPCIRLNType[value.size()];
            // If an element is not a RAMOMP_OMPCIRLNType, toArray throws ArrayStoreException.
            value.toArray(array);
            ((RAMOMP_OMPType) this.value).setOMPCIRLN(array);
            return true;
        }
        // Same copy for the OMPIMLMORLN children, whose element type is the bean that
        // RAMOMP_OMPIMLMORLNType_Deser creates.
        if (elemQName == QName_2_19) {
            com.ibm.ram.ccmdb.ws.RAMOMP_OMPIMLMORLNType[] array = new com.ibm.ram.ccmdb.ws.RAMOMP_OMPIMLMORLNType[value.size()];
            value.toArray(array);
            ((RAMOMP_OMPType) this.value).setOMPIMLMORLN(array);
            return true;
        }
        return false;
    }

    /**
     * The try methods compare against these constants by identity; attribute names sit in the
     * empty namespace and element names in the Maximo namespace.
     */
    private static final javax.xml.namespace.QName QName_0_4 = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("","relationship");
    private static final javax.xml.namespace.QName QName_2_6 = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo","MAXINTERRORMSG");
    private static final javax.xml.namespace.QName QName_2_9 = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo","DESCRIPTION");
    private static final javax.xml.namespace.QName QName_2_12 = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo","MANUFACTURER");
    private static final javax.xml.namespace.QName QName_2_16 = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo","PRODUCTNAME");
    private static final javax.xml.namespace.QName QName_2_3 = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo","ProcessingActionType");
    private static final javax.xml.namespace.QName QName_2_8 = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo","CHANGEDATE");
    private static final javax.xml.namespace.QName QName_2_18 = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo","OMPCIRLN");
    private static final javax.xml.namespace.QName QName_2_7 = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo","CHANGEBY");
    private static final javax.xml.namespace.QName QName_2_15 = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo","OMPID");
    private static final javax.xml.namespace.QName QName_2_11 = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo","HOSTNAME");
    private static final javax.xml.namespace.QName QName_2_17 = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo","VERSION");
    private static final javax.xml.namespace.QName QName_1_1 = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.w3.org/2001/XMLSchema","string");
    private static final javax.xml.namespace.QName QName_2_14 = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo","OMPGUID");
    private static final javax.xml.namespace.QName QName_0_2 = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("","action");
    private static final javax.xml.namespace.QName QName_2_13 = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo","NAME");
    private static final javax.xml.namespace.QName QName_0_5 = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("","deleteForInsert");
    private static final javax.xml.namespace.QName QName_2_10 = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo","DISPLAYLABEL");
    private static final javax.xml.namespace.QName QName_0_0 = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("","transLanguage");
    private static final javax.xml.namespace.QName QName_2_19 = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo","OMPIMLMORLN");
}
