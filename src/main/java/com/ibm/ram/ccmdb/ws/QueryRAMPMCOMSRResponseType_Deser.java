/*
 * Fills a QueryRAMPMCOMSRResponseType bean from an XML element. createValue sets the inherited
 * value field to an empty bean, and the try hooks cast and fill that field, so it must be created
 * before any hook runs. Header attributes are set from their text: creationDateTime as a calendar,
 * the language, message and version attributes as plain strings, and the three result-set counters
 * as big integers. The RAMPMCOMSRSet child arrives already built and is stored directly. Nothing
 * is taken from element text or from lists, and each hook returns true only for a name it
 * recognises.
 */
package com.ibm.ram.ccmdb.ws;

import com.ibm.ws.webservices.engine.description.TypeDesc;
import com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializer;
import com.ibm.ws.webservices.engine.encoding.ser.SimpleDeserializer;
import com.ibm.ws.webservices.engine.utils.QNameTable;

import java.util.List;

import javax.xml.namespace.QName;

    public class QueryRAMPMCOMSRResponseType_Deser extends BeanDeserializer
    {

          /**
           * Passes the Java class, XML type and type description to BeanDeserializer unchanged.
           */
          public QueryRAMPMCOMSRResponseType_Deser(Class _javaType, QName _xmlType, TypeDesc _typeDesc)
          {
                 super(_javaType, _xmlType, _typeDesc);
           }

          /**
           * Create an instance of our return value class
           */
          public void createValue() 
          {
              // Each call starts a fresh, empty bean in value; the hooks below write into this
              // instance.
              value = new QueryRAMPMCOMSRResponseType();
           }

          /**
           * No child elements are set from a string
           */
          protected boolean tryElementSetFromString(QName qName, String strValue)
                    
          {
                  // Returning false for every name means no property is read from a child
                  // element's text.
                  return false;
          }

            /**
             * Tests the name against each attribute constant in order and returns true at the
             * first match. == compares object identity, so only the exact QName instances created
             * below match. Example: rsCount with text 25 goes through parseBigInteger into
             * setRsCount and returns true.
             */
            protected boolean tryAttributeSetFromString(QName qName, String strValue)

           {

            // ATTRIBUTE ==> creationDateTime

              if (qName == creationDateTimeQName) 

              {
                 ((QueryRAMPMCOMSRResponseType)value).setCreationDateTime(
                      SimpleDeserializer.parseDateTimeToCalendar(strValue));
                   // An exception from parseDateTimeToCalendar is not caught and leaves this
                   // method.
                   return true;
              }



            // ATTRIBUTE ==> baseLanguage

              if (qName == baseLanguageQName) 

              {
              ((QueryRAMPMCOMSRResponseType)value).setBaseLanguage(
                  strValue);
                 // The text is stored as given; transLanguage, messageID and maximoVersion are
                 // likewise kept as strings.
                 return true;
              }



            // ATTRIBUTE ==> transLanguage

              if (qName == transLanguageQName) 

              {
              ((QueryRAMPMCOMSRResponseType)value).setTransLanguage(
                  strValue);
                 return true;
              }



            // ATTRIBUTE ==> messageID

              if (qName == messageIDQName) 

              {
              ((QueryRAMPMCOMSRResponseType)value).setMessageID(
                  strValue);
                 return true;
              }



            // ATTRIBUTE ==> maximoVersion

              if (qName == maximoVersionQName) 

              {
              ((QueryRAMPMCOMSRResponseType)value).setMaximoVersion(
                  strValue);
                 return true;
              }



            // ATTRIBUTE ==> rsStart

              if (qName == rsStartQName) 

              {
                 ((QueryRAMPMCOMSRResponseType)value).setRsStart(
                      SimpleDeserializer.parseBigInteger(strValue));
                   // rsStart, rsCount and rsTotal are each converted with parseBigInteger; a parse
                   // exception propagates to the caller.
                   return true;
              }



            // ATTRIBUTE ==> rsCount

              if (qName == rsCountQName) 

              {
                 ((QueryRAMPMCOMSRResponseType)value).setRsCount(
                      SimpleDeserializer.parseBigInteger(strValue));
                   return true;
              }



            // ATTRIBUTE ==> rsTotal

              if (qName == rsTotalQName) 

              {
                 ((QueryRAMPMCOMSRResponseType)value).setRsTotal(
                      SimpleDeserializer.parseBigInteger(strValue));
                   return true;
              }



           // An attribute name matching none of the constants is declined with false.
           return false;
           }

          /**
           * Try to deal with the complex element child
           */
          protected boolean tryElementSetFromObject(QName qName, Object objValue)
                    
          {
                    // Only the RAMPMCOMSRSet element is accepted. objValue must already be a
                    // RAMPMCOMSRSetType, or the cast throws ClassCastException.
                    if (qName == ramPMCOMSRSetQName) 
                    {
                        ((QueryRAMPMCOMSRResponseType)value).setRAMPMCOMSRSet(((RAMPMCOMSRSetType)objValue));
                        return true;
                    }
                    

                  // Any other child element name is declined.
                  return false;
          }

          /**
           * No child elements are set from a list
           */
          protected boolean tryElementSetFromList(QName qName, List listValue)
                    
          {
                  // Returning false for every name means no property is ever built from a list of
                  // repeated children here.
                  return false;
          }

    private static final  QName messageIDQName;

    private static final  QName maximoVersionQName;

    private static final  QName rsCountQName;

    private static final  QName creationDateTimeQName;

    private static final  QName baseLanguageQName;

    private static final  QName maximoVersionTypeQName;

    private static final  QName rsTotalQName;

    private static final  QName stringTypeQName;

    private static final  QName integerTypeQName;

    private static final  QName dateTimeTypeQName;

    private static final  QName ramPMCOMSRSetQName;

    private static final  QName rsStartQName;

    private static final  QName transLanguageQName;

    static {
        // The constants are created once when the class loads. Attribute names carry an empty
        // namespace URI, while the child element and the custom version type share a separate
        // namespace.
        messageIDQName = QNameTable.createQName("", "messageID");
        maximoVersionQName = QNameTable.createQName("", "maximoVersion");
        rsCountQName = QNameTable.createQName("", "rsCount");
        creationDateTimeQName = QNameTable.createQName("", "creationDateTime");
        baseLanguageQName = QNameTable.createQName("", "baseLanguage");
        maximoVersionTypeQName = QNameTable.createQName("http://www.ibm.com/maximo", "MaximoVersionType");
        rsTotalQName = QNameTable.createQName("", "rsTotal");
        stringTypeQName = QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "string");
        integerTypeQName = QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "integer");
        dateTimeTypeQName = QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "dateTime");
        ramPMCOMSRSetQName = QNameTable.createQName("http://www.ibm.com/maximo", "RAMPMCOMSRSet");
        rsStartQName = QNameTable.createQName("", "rsStart");
        transLanguageQName = QNameTable.createQName("", "transLanguage");
    }
}
