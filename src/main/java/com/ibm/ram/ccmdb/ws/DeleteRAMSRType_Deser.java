package com.ibm.ram.ccmdb.ws;

import com.ibm.ws.webservices.engine.description.TypeDesc;
import com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializer;
import com.ibm.ws.webservices.engine.encoding.ser.SimpleDeserializer;
import com.ibm.ws.webservices.engine.utils.QNameTable;

import java.util.List;

import javax.xml.namespace.QName;

/**
 * Builds a DeleteRAMSRType from XML. The header fields come from attributes, and the RAMSRSet
 * child arrives as an object that was already deserialized.
 */
public class DeleteRAMSRType_Deser
    extends BeanDeserializer
{
  // ~ Static fields/initializers ---------------------------------------------

  private static final javax.xml.namespace.QName         MESSAGE_ID          = QNameTable.createQName("", "messageID");
  private static final javax.xml.namespace.QName         RAMSR_SET           = QNameTable.createQName("http://www.ibm.com/maximo", "RAMSRSet");
  private static final javax.xml.namespace.QName         MAXIMO_VERSION      = QNameTable.createQName("", "maximoVersion");
  private static final javax.xml.namespace.QName         CREATION_DATE_TIME  = QNameTable.createQName("", "creationDateTime");
  private static final javax.xml.namespace.QName         BASE_LANGUAGE       = QNameTable.createQName("", "baseLanguage");
  private static final javax.xml.namespace.QName         MAXIMO_VERSION_TYPE = QNameTable.createQName("http://www.ibm.com/maximo", "MaximoVersionType");
  private static final javax.xml.namespace.QName         STRING_TYPE         = QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "string");
  private static final javax.xml.namespace.QName         DATE_TIME_TYPE      = QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "dateTime");
  private static final javax.xml.namespace.QName         TRANS_LANGUAGE      = QNameTable.createQName("", "transLanguage");
  // ~ Constructors ----------------------------------------------------------

  public DeleteRAMSRType_Deser(Class autoType, QName type, TypeDesc typeDesc)
  {
    super(autoType, type, typeDesc);
  }

  // ~ Public methods
  // --------------------------------------------------------------

  /**
   * Creates a instance of the object
   * 
   */
  public void createValue()
  {
    // Every try method casts this value to DeleteRAMSRType, so it must be created before any of
    // them runs.
    value = new DeleteRAMSRType();
  }

  protected boolean tryElementSetFromString(javax.xml.namespace.QName qName,
      String strValue)
  {

    // No child is set from plain text. RAMSRSet is taken only through tryElementSetFromObject.
    return false;
  }

  protected boolean tryAttributeSetFromString(javax.xml.namespace.QName qName,
      String strValue)
  {

    // Names are compared by identity. A match depends on the caller passing the same QName
    // instance that QNameTable.createQName returned, and an equal but separate QName falls through
    // to false. creationDateTime is parsed as an xsd dateTime into a Calendar; the other
    // attributes are stored as the raw string.
    if (qName == CREATION_DATE_TIME) {
      
      ((DeleteRAMSRType) value).setCreationDateTime(SimpleDeserializer.parseDateTimeToCalendar(strValue));
    
    
      return true;
    }
 
    
    if (qName == BASE_LANGUAGE) {
      
      ((DeleteRAMSRType) value).setBaseLanguage(strValue);
      return true;
    }
    
    if (qName == TRANS_LANGUAGE) {

      ((DeleteRAMSRType) value).setTransLanguage(strValue);
      return true;
    }

    if (qName == MESSAGE_ID) {

      ((DeleteRAMSRType) value).setMessageID(strValue);
      return true;
    }
    if (qName == MAXIMO_VERSION) {

      ((DeleteRAMSRType) value).setMaximoVersion(strValue);
      return true;
    }
    // False reports that this attribute name was not handled here.
    return false;
  }

  /**
   * This method called during deserialization. In the case of the bean
   * deserialize, it first tries to set any local parameters of the do that can
   * be specified by an XML tag such as &lt;myParam&gt;value&lt;&#47;myParam&gt;.
   * 
   * Upon successful identification and setting of the sub tag of the value, be
   * sure to return the value object deserialization should continue with a
   * return of true. The method will return FALSE and thus trigger the
   * deserializer to look up the value object in the type mapping and attempt to
   * get a deserializer to deserialize the child object. If this is the case the
   * processing will be delegated to a class that has been registered as being
   * the deserializer.
   * 
   * 
   * @param qName -
   *          the element tag of the value
   * @param objValue -
   *          the value that we are setting
   */
  protected boolean tryElementSetFromObject(javax.xml.namespace.QName qName,
      Object objValue)
  {

    // The cast throws ClassCastException if the object built for RAMSRSet is not a RAMSRSetType.
    if (qName == RAMSR_SET) {

      ((DeleteRAMSRType) value).setRAMSRSet((RAMSRSetType) objValue);
      return true;

    }
    return false;
  }

  protected boolean tryElementSetFromList(javax.xml.namespace.QName qName,
      List values)
  {
    return false;
  }

}
