package com.ibm.ram.ccmdb.ws;

import com.ibm.ws.webservices.engine.description.TypeDesc;
import com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializer;
import com.ibm.ws.webservices.engine.encoding.ser.SimpleDeserializer;
import com.ibm.ws.webservices.engine.utils.QNameTable;

import java.util.List;

import javax.xml.namespace.QName;

/**
 * Rebuilds an UpdateRAMCITEMPLATEResponseType from XML. All of its data arrives as attributes, and
 * no child element is accepted.
 */
public class UpdateRAMCITEMPLATEResponseType_Deser extends BeanDeserializer {

  // Constructor
  public UpdateRAMCITEMPLATEResponseType_Deser(Class _javaType, QName _xmlType, TypeDesc _typeDesc) {
    super(_javaType, _xmlType, _typeDesc);
  } // ctor

  /**
   * Each deserialization starts from a new bean, so properties missing from the XML keep the
   * bean's defaults.
   */
  public void createValue(){
    this.value = new UpdateRAMCITEMPLATEResponseType();
  }

  /**
   * Set the simple attribute value and return true if we could, otherwise return false
   */
  protected boolean tryAttributeSetFromString(QName qName, String value)  {
    // Any attribute not matched below returns false and leaves the bean unchanged.
    boolean result = true;
    // QNames are compared by reference, so only the instance that QNameTable.createQName returned
    // matches, not just an equal name. Only creationDateTime is parsed, into a Calendar; the other
    // values are stored as the raw string.
    if(qName == CREATION_DATE_TIME_QNAME){
      ((UpdateRAMCITEMPLATEResponseType)this.value).setCreationDateTime(SimpleDeserializer.parseDateTimeToCalendar(value));
    }
    else if(qName == BASE_LANGUAGE_QNAME){
      ((UpdateRAMCITEMPLATEResponseType)this.value).setBaseLanguage(value);
    }
    else if(qName == TRANS_LANGUAGE_QNAME){
      ((UpdateRAMCITEMPLATEResponseType)this.value).setTransLanguage(value);
    }
    else if(qName == MESSAGE_ID_QNAME){
      ((UpdateRAMCITEMPLATEResponseType)this.value).setMessageID(value);
    }
    else if(qName == MAXIMO_VERSION_QNAME){
      ((UpdateRAMCITEMPLATEResponseType)this.value).setMaximoVersion(value);
    }
    else result = false;
    return result;
  }

  /**
   * Set the element value from a string and return true if we could, otherwise return false
   */
  protected boolean tryElementSetFromString(QName qName, String value)  {
    // No element is accepted as a string, an object or a list, because this type has no child
    // elements.
    return false;
  }

  /**
   * Set the property on the object and return true if we could, otherwise return false
   */
  protected boolean tryElementSetFromObject(QName qName, Object value)  {
    return false;
  }

  /**
   * Set the property on the object and return true if we could, otherwise return false
   */
  protected boolean tryElementSetFromList(QName qName, List value)  {
    return false;
  }

  private static final QName MAXIMO_VERSION_TYPE_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "MaximoVersionType");
  private static final QName TRANS_LANGUAGE_QNAME = QNameTable.createQName("", "transLanguage");
  private static final QName MESSAGE_ID_QNAME = QNameTable.createQName("", "messageID");
  private static final QName BASE_LANGUAGE_QNAME = QNameTable.createQName("", "baseLanguage");
  private static final QName MAXIMO_VERSION_QNAME = QNameTable.createQName("", "maximoVersion");
  private static final QName STRING_TYPE_QNAME = QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "string");
  private static final QName DATE_TIME_TYPE_QNAME = QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "dateTime");
  private static final QName CREATION_DATE_TIME_QNAME = QNameTable.createQName("", "creationDateTime");
} // class UpdateRAMCITEMPLATEResponseType_Deser
