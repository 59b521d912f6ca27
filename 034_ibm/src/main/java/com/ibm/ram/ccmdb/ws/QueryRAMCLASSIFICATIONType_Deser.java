/*
 * Rebuilds a QueryRAMCLASSIFICATIONType bean from XML. createValue puts an empty bean into the
 * inherited value field. Attribute text is then matched by name and converted before it goes to
 * the matching setter. The RAMCLASSIFICATIONQuery child arrives already deserialized and is stored
 * as the bean's query. Each try method returns true when it took the name and false otherwise, and
 * element content given as plain text or as a list is never accepted. Names are matched by
 * reference against the QName constants at the bottom of the class.
 */
package com.ibm.ram.ccmdb.ws;

import java.util.List;

import javax.xml.namespace.QName;

public class QueryRAMCLASSIFICATIONType_Deser extends com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializer {
    /**
     * Constructor
     */
    public QueryRAMCLASSIFICATIONType_Deser(
           Class javaType, QName xmlType, 
           com.ibm.ws.webservices.engine.description.TypeDesc typeDesc) {
        super(javaType, xmlType, typeDesc);
    }
    
    /**
     * Must run before any try method, because each setter call casts this.value and would fail if
     * no bean had been created.
     */
    public void createValue() {
        value = new QueryRAMCLASSIFICATIONType();
    }

    /**
     * Always false: this type takes no element as plain text, and the query element comes in
     * through tryElementSetFromObject instead.
     */
    protected boolean tryElementSetFromString(QName qName, String strValue) {
        return false;
    }
    
    /**
     * Each branch converts strValue to the setter's type first, so maxItems="50" goes through
     * parseBigInteger to 50 before setMaxItems stores it. The language, message and version
     * attributes are stored as the raw string. An unknown name falls through to false and leaves
     * the bean untouched.
     */
    protected boolean tryAttributeSetFromString(QName qName, String strValue)
    {
        // The == test compares object references, so a match needs the caller to pass the same
        // QName instance that QNameTable.createQName produced for the constant.
        if ( qName == CREATION_DATE_TIME_QNAME) {
            ((QueryRAMCLASSIFICATIONType) this.value).setCreationDateTime(com.ibm.ws.webservices.engine.encoding.ser.SimpleDeserializer.parseDateTimeToCalendar(strValue));
            return true;
        }
    
        if ( qName == BASE_LANGUAGE_QNAME) {
            ((QueryRAMCLASSIFICATIONType) this.value).setBaseLanguage(strValue);
            return true;
        }
    
        if ( qName == TRANS_LANGUAGE_QNAME) {
            ((QueryRAMCLASSIFICATIONType) this.value).setTransLanguage(strValue);
            return true;
        }
    
        if ( qName == MESSAGE_ID_QNAME) {
            ((QueryRAMCLASSIFICATIONType) this.value).setMessageID(strValue);
            return true;
        }
    
        if ( qName == MAXIMO_VERSION_QNAME) {
            ((QueryRAMCLASSIFICATIONType) this.value).setMaximoVersion(strValue);
            return true;
        }
    
        if ( qName == UNIQUE_RESULT_QNAME) {
            ((QueryRAMCLASSIFICATIONType) this.value).setUniqueResult(com.ibm.ws.webservices.engine.encoding.ser.SimpleDeserializer.parseBoolean(strValue));
            return true;
        }
    
        if ( qName == MAX_ITEMS_QNAME) {
            ((QueryRAMCLASSIFICATIONType) this.value).setMaxItems(com.ibm.ws.webservices.engine.encoding.ser.SimpleDeserializer.parseBigInteger(strValue));
            return true;
        }
    
        if ( qName == RS_START_QNAME) {
            ((QueryRAMCLASSIFICATIONType) this.value).setRsStart(com.ibm.ws.webservices.engine.encoding.ser.SimpleDeserializer.parseBigInteger(strValue));
            return true;
        }
    
        return false;
    }
    /**
     * Only the maximo-namespaced query element is accepted, and objValue must be a
     * RAMCLASSIFICATIONQueryType or the cast throws ClassCastException.
     */
    protected boolean tryElementSetFromObject(QName qName, Object objValue)
    {
            if (qName == RAMCLASSIFICATION_QUERY_QNAME) {
                ((QueryRAMCLASSIFICATIONType) value).setRAMCLASSIFICATIONQuery((RAMCLASSIFICATIONQueryType) objValue);
                return true;
            }
        
        return false;
    }
    /**
     * Always false, so no child of this type is collected as a list.
     */
    protected boolean tryElementSetFromList(QName qName,  List listValue)
    {
        return false;
    }

    /**
     * Attribute names use the empty namespace, while the query element is qualified by the maximo
     * namespace. Changing either one means incoming names no longer match these constants.
     */
    private static final QName MESSAGE_ID_QNAME = 
	    com.ibm.ws.webservices.engine.utils.QNameTable.createQName("","messageID");
    private static final QName RAMCLASSIFICATION_QUERY_QNAME = 
            com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo","RAMCLASSIFICATIONQuery");
    private static final QName POSITIVE_INTEGER_TYPE_QNAME = 
	    com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.w3.org/2001/XMLSchema","positiveInteger");
    private static final QName MAXIMO_VERSION_QNAME = 
        com.ibm.ws.webservices.engine.utils.QNameTable.createQName("","maximoVersion");
    private static final QName BOOLEAN_TYPE_QNAME = 
	    com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo","BooleanType");
    private static final QName MAX_ITEMS_QNAME = 
        com.ibm.ws.webservices.engine.utils.QNameTable.createQName("","maxItems");
    private static final QName CREATION_DATE_TIME_QNAME = 
	    com.ibm.ws.webservices.engine.utils.QNameTable.createQName("","creationDateTime");
    private static final QName BASE_LANGUAGE_QNAME = 
	    com.ibm.ws.webservices.engine.utils.QNameTable.createQName("","baseLanguage");
    private static final QName MAXIMO_VERSION_TYPE_QNAME = 
	    com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo","MaximoVersionType");
    private static final QName STRING_TYPE_QNAME = 
	    com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.w3.org/2001/XMLSchema","string");
    private static final QName INTEGER_TYPE_QNAME = 
	    com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.w3.org/2001/XMLSchema","integer");
    private static final QName UNIQUE_RESULT_QNAME = 
        com.ibm.ws.webservices.engine.utils.QNameTable.createQName("","uniqueResult");
    private static final QName DATE_TIME_TYPE_QNAME = 
	    com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.w3.org/2001/XMLSchema","dateTime");
    private static final QName RS_START_QNAME = 
        com.ibm.ws.webservices.engine.utils.QNameTable.createQName("","rsStart");
    private static final QName TRANS_LANGUAGE_QNAME = 
        com.ibm.ws.webservices.engine.utils.QNameTable.createQName("","transLanguage");
}
