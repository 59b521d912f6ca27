/*
 * Rebuilds a QueryRAMOMPResponseType bean from XML. createValue places an empty bean in the
 * inherited value field. Attribute text is then matched by name and converted before it goes to
 * the matching setter. The RAMOMPSet child, delivered already deserialized, becomes the bean's
 * set. Each try method reports with true or false whether it took the name, and element content
 * given as plain text or as a list is never accepted. Matching uses reference equality against the
 * QName constants at the end of the class.
 */
package com.ibm.ram.ccmdb.ws;

import java.util.List;

import javax.xml.namespace.QName;

public class QueryRAMOMPResponseType_Deser extends com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializer {
    /**
     * Constructor
     */
    public QueryRAMOMPResponseType_Deser(
           Class javaType, QName xmlType, 
           com.ibm.ws.webservices.engine.description.TypeDesc typeDesc) {
        super(javaType, xmlType, typeDesc);
    }
    
    /**
     * Must run before the try methods, each of which casts this.value and calls a setter on it.
     */
    public void createValue() {
        value = new QueryRAMOMPResponseType();
    }

    /**
     * Always false: this type takes no element as plain text, only the RAMOMPSet object handled
     * below.
     */
    protected boolean tryElementSetFromString(QName qName, String strValue) {
        return false;
    }
    
    /**
     * Timestamp text goes through parseDateTimeToCalendar, and rsStart, rsCount and rsTotal go
     * through parseBigInteger, so rsTotal="120" stores 120. The text attributes are kept as given.
     * Any other name returns false and leaves the bean as it was.
     */
    protected boolean tryAttributeSetFromString(QName qName, String strValue)
    {
        // == compares object identity, so the incoming QName must be the same instance that
        // QNameTable.createQName returned for the constant.
        if ( qName == CREATION_DATE_TIME_QNAME) {
            ((QueryRAMOMPResponseType) this.value).setCreationDateTime(com.ibm.ws.webservices.engine.encoding.ser.SimpleDeserializer.parseDateTimeToCalendar(strValue));
            return true;
        }
    
        if ( qName == BASE_LANGUAGE_QNAME) {
            ((QueryRAMOMPResponseType) this.value).setBaseLanguage(strValue);
            return true;
        }
    
        if ( qName == TRANS_LANGUAGE_QNAME) {
            ((QueryRAMOMPResponseType) this.value).setTransLanguage(strValue);
            return true;
        }
    
        if ( qName == MESSAGE_ID_QNAME) {
            ((QueryRAMOMPResponseType) this.value).setMessageID(strValue);
            return true;
        }
    
        if ( qName == MAXIMO_VERSION_QNAME) {
            ((QueryRAMOMPResponseType) this.value).setMaximoVersion(strValue);
            return true;
        }
    
        if ( qName == RS_START_QNAME) {
            ((QueryRAMOMPResponseType) this.value).setRsStart(com.ibm.ws.webservices.engine.encoding.ser.SimpleDeserializer.parseBigInteger(strValue));
            return true;
        }
    
        if ( qName == RS_COUNT_QNAME) {
            ((QueryRAMOMPResponseType) this.value).setRsCount(com.ibm.ws.webservices.engine.encoding.ser.SimpleDeserializer.parseBigInteger(strValue));
            return true;
        }
    
        if ( qName == RS_TOTAL_QNAME) {
            ((QueryRAMOMPResponseType) this.value).setRsTotal(com.ibm.ws.webservices.engine.encoding.ser.SimpleDeserializer.parseBigInteger(strValue));
            return true;
        }
    
        return false;
    }
    /**
     * Only the maximo-namespaced RAMOMPSet is taken, and objValue must be a RAMOMPSetType or the
     * cast throws ClassCastException.
     */
    protected boolean tryElementSetFromObject(QName qName, Object objValue)
    {
            if (qName == RAMOMP_SET_QNAME) {
                ((QueryRAMOMPResponseType) value).setRAMOMPSet((RAMOMPSetType) objValue);
                return true;
            }
        
        return false;
    }
    /**
     * Always false: no child of this type is collected as a list.
     */
    protected boolean tryElementSetFromList(QName qName,  List listValue)
    {
        return false;
    }

    private static final QName MESSAGE_ID_QNAME = 
	    com.ibm.ws.webservices.engine.utils.QNameTable.createQName("","messageID");
    private static final QName MAXIMO_VERSION_QNAME = 
	    com.ibm.ws.webservices.engine.utils.QNameTable.createQName("","maximoVersion");
    private static final QName RS_COUNT_QNAME = 
	    com.ibm.ws.webservices.engine.utils.QNameTable.createQName("","rsCount");
    private static final QName CREATION_DATE_TIME_QNAME = 
	    com.ibm.ws.webservices.engine.utils.QNameTable.createQName("","creationDateTime");
    private static final QName BASE_LANGUAGE_QNAME = 
	    com.ibm.ws.webservices.engine.utils.QNameTable.createQName("","baseLanguage");
    private static final QName MAXIMO_VERSION_TYPE_QNAME = 
	    com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo","MaximoVersionType");
    private static final QName RS_TOTAL_QNAME = 
	    com.ibm.ws.webservices.engine.utils.QNameTable.createQName("","rsTotal");
    private static final QName STRING_TYPE_QNAME = 
	    com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.w3.org/2001/XMLSchema","string");
    private static final QName INTEGER_TYPE_QNAME = 
	    com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.w3.org/2001/XMLSchema","integer");
    private static final QName DATE_TIME_TYPE_QNAME = 
	    com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.w3.org/2001/XMLSchema","dateTime");
    private static final QName RAMOMP_SET_QNAME = 
	    com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo","RAMOMPSet");
    private static final QName RS_START_QNAME = 
	    com.ibm.ws.webservices.engine.utils.QNameTable.createQName("","rsStart");
    private static final QName TRANS_LANGUAGE_QNAME = 
	    com.ibm.ws.webservices.engine.utils.QNameTable.createQName("","transLanguage");
}
