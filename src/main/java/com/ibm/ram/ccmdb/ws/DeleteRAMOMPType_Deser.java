/*
 * Rebuilds a DeleteRAMOMPType bean from parsed XML. createValue places an empty bean in the
 * inherited value field, and the other methods store recognised data into it. Each of those
 * methods returns true only for a name it handled. Five attributes fill the header-like
 * properties, and one child object, the RAMOMPSet element, fills the RAMOMPSet property.
 */
package com.ibm.ram.ccmdb.ws;

import com.ibm.ws.webservices.engine.description.TypeDesc;
import com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializer;
import com.ibm.ws.webservices.engine.encoding.ser.SimpleDeserializer;
import com.ibm.ws.webservices.engine.utils.QNameTable;

import java.util.List;

import javax.xml.namespace.QName;

public class DeleteRAMOMPType_Deser extends BeanDeserializer{
    public DeleteRAMOMPType_Deser(Class _javaType, QName _xmlType, TypeDesc _typeDesc) {
        super(_javaType, _xmlType, _typeDesc);
    }

    /**
     * Must precede the try methods, which cast value and write into it.
     */
    public void createValue() {
        value = new DeleteRAMOMPType();
    } // createValue

           
    /**
     * No child element of this type is set from plain text, so every name is declined.
     */
    protected boolean tryElementSetFromString(QName qname, String textValue) {
	return false;
    } 
    
    /**
     * Each name is matched with == against a QNameTable constant, so only those exact instances
     * match. creationDateTime is parsed to a Calendar; the rest are stored as given. For example,
     * baseLanguage="DE" sets baseLanguage to "DE" and returns true, while any other attribute
     * returns false.
     */
    protected boolean tryAttributeSetFromString(QName qname, String textValue) {
      if (qname == CREATION_DATE_TIME_QNAME) {
	((DeleteRAMOMPType)value).setCreationDateTime(SimpleDeserializer.parseDateTimeToCalendar(textValue));
	return true; 
      } 
      if (qname == BASE_LANGUAGE_QNAME) {
	((DeleteRAMOMPType)value).setBaseLanguage(textValue);
	return true; 
      } 
      if (qname == TRANS_LANGUAGE_QNAME) {
	((DeleteRAMOMPType)value).setTransLanguage(textValue);
	return true; 
      } 
      if (qname == MESSAGE_ID_QNAME) {
	((DeleteRAMOMPType)value).setMessageID(textValue);
	return true; 
      } 
      if (qname == MAXIMO_VERSION_QNAME) {
	((DeleteRAMOMPType)value).setMaximoVersion(textValue);
	return true; 
      } 
	return false;
   }
    
    /**
     * The parameter value shadows the field, hence this.value for the bean. The child object is
     * cast to RAMOMPSetType, so an object of any other class would throw ClassCastException.
     */
    protected boolean tryElementSetFromObject(QName qname, Object value) {
      if (qname == RAM_OMP_SET_QNAME) {
	((DeleteRAMOMPType)this.value).setRAMOMPSet((RAMOMPSetType)value);
	return true;
      }
      return false;
    }
    
    /**
     * There is no list-valued child, so every list is declined.
     */
    protected boolean tryElementSetFromList(QName qname, List values) {
   	return false;
    }

    // Constants
    private static final QName MESSAGE_ID_QNAME =
        QNameTable.createQName("",
                               "messageID");
    private static final QName MAXIMO_VERSION_QNAME =
        QNameTable.createQName("",
                               "maximoVersion");
    private static final QName CREATION_DATE_TIME_QNAME =
        QNameTable.createQName("",
                               "creationDateTime");
    private static final QName BASE_LANGUAGE_QNAME =
        QNameTable.createQName("",
                               "baseLanguage");
    private static final QName MAXIMO_VERSION_TYPE_QNAME =
        QNameTable.createQName("http://www.ibm.com/maximo",
                               "MaximoVersionType");
    private static final QName STRING_TYPE_QNAME =
        QNameTable.createQName("http://www.w3.org/2001/XMLSchema",
                               "string");
    private static final QName DATE_TIME_TYPE_QNAME =
        QNameTable.createQName("http://www.w3.org/2001/XMLSchema",
                               "dateTime");
    /**
     * The child element name is in the maximo namespace, unlike the attribute names, which are in
     * the empty namespace.
     */
    private static final QName RAM_OMP_SET_QNAME =
        QNameTable.createQName("http://www.ibm.com/maximo",
                               "RAMOMPSet");
    private static final QName TRANS_LANGUAGE_QNAME =
        QNameTable.createQName("",
                               "transLanguage");
}
