/*
 * Rebuilds a DeleteRAMCLASSIFICATIONType bean while XML is parsed. createValue puts an empty bean
 * into the inherited value field, and the other methods write into that bean. Each of those
 * methods returns true when it handled the given name and false when it did not. Five attributes
 * fill the header-like properties, and one child object fills the RAMCLASSIFICATIONSet property.
 */
package com.ibm.ram.ccmdb.ws;

import com.ibm.ws.webservices.engine.description.TypeDesc;
import com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializer;
import com.ibm.ws.webservices.engine.encoding.ser.SimpleDeserializer;
import com.ibm.ws.webservices.engine.utils.QNameTable;

import java.util.List;

import javax.xml.namespace.QName;

public class DeleteRAMCLASSIFICATIONType_Deser extends BeanDeserializer{
    public DeleteRAMCLASSIFICATIONType_Deser(Class _javaType, QName _xmlType, TypeDesc _typeDesc) {
        super(_javaType, _xmlType, _typeDesc);
    }

    /**
     * Must run before the try methods, because they cast and write into value, which would be null
     * otherwise.
     */
    public void createValue() {
        value = new DeleteRAMCLASSIFICATIONType();
    } // createValue

           
    /**
     * No child element of this type is set from plain text, so every name is declined.
     */
    protected boolean tryElementSetFromString(QName qname, String textValue) {
	return false;
    } 
    
    /**
     * Names are compared with ==, so a match needs the very QName instance held in a constant.
     * Only creationDateTime is parsed, into a Calendar; the other four values are stored as given.
     * For example, transLanguage="FR" sets transLanguage to "FR" and returns true, while an
     * unknown attribute returns false and leaves the bean untouched.
     */
    protected boolean tryAttributeSetFromString(QName qname, String textValue) {
      if (qname == CREATION_DATE_TIME_QNAME) {
	((DeleteRAMCLASSIFICATIONType)value).setCreationDateTime(SimpleDeserializer.parseDateTimeToCalendar(textValue));
	return true; 
      } 
      if (qname == BASE_LANGUAGE_QNAME) {
	((DeleteRAMCLASSIFICATIONType)value).setBaseLanguage(textValue);
	return true; 
      } 
      if (qname == TRANS_LANGUAGE_QNAME) {
	((DeleteRAMCLASSIFICATIONType)value).setTransLanguage(textValue);
	return true; 
      } 
      if (qname == MESSAGE_ID_QNAME) {
	((DeleteRAMCLASSIFICATIONType)value).setMessageID(textValue);
	return true; 
      } 
      if (qname == MAXIMO_VERSION_QNAME) {
	((DeleteRAMCLASSIFICATIONType)value).setMaximoVersion(textValue);
	return true; 
      } 
	return false;
   }
    
    /**
     * The parameter named value shadows the field, so the bean is reached through this.value. The
     * decoded child is cast to RAMCLASSIFICATIONSetType, and an object of another class would
     * throw ClassCastException.
     */
    protected boolean tryElementSetFromObject(QName qname, Object value) {
      if (qname == RAM_CLASSIFICATION_SET_QNAME) {
	((DeleteRAMCLASSIFICATIONType)this.value).setRAMCLASSIFICATIONSet((RAMCLASSIFICATIONSetType)value);
	return true;
      }
      return false;
    }
    
    /**
     * No list-valued child exists, so every list is declined.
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
     * The child element lives in the maximo namespace while the attributes use the empty
     * namespace; a name in any other namespace does not match.
     */
    private static final QName RAM_CLASSIFICATION_SET_QNAME =
        QNameTable.createQName("http://www.ibm.com/maximo",
                               "RAMCLASSIFICATIONSet");
    private static final QName TRANS_LANGUAGE_QNAME =
        QNameTable.createQName("",
                               "transLanguage");

}
