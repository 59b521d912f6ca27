/*
 * Builds a QueryRAMOMPType bean from an XML element during deserialization. createValue puts an
 * empty bean into the inherited value field, and every try method casts that same field, so
 * createValue must run before any of them. tryAttributeSetFromString converts each recognised
 * attribute's text, either to a calendar, a boolean, a big integer or left as a string, and passes
 * it to the matching setter. tryElementSetFromObject stores the one complex child, RAMOMPQuery,
 * which arrives already built. No property is filled from element text or from a list, and each
 * hook returns true only when it recognised the name.
 */
package com.ibm.ram.ccmdb.ws;

import com.ibm.ws.webservices.engine.description.TypeDesc;
import com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializer;
import com.ibm.ws.webservices.engine.encoding.ser.SimpleDeserializer;
import com.ibm.ws.webservices.engine.utils.QNameTable;

import java.util.List;

import javax.xml.namespace.QName;

    public class QueryRAMOMPType_Deser extends BeanDeserializer
    {

          /**
           * Hands the Java class, XML type and type description to BeanDeserializer unchanged;
           * this class adds no state of its own.
           */
          public QueryRAMOMPType_Deser(Class _javaType, QName _xmlType, TypeDesc _typeDesc)
          {
                 super(_javaType, _xmlType, _typeDesc);
           }

          /**
           * Create an instance of our return value class
           */
          public void createValue() 
          {
              // Each call replaces value with a fresh, empty bean, discarding anything set on a
              // previous one. The hooks below cast and fill this instance, so without it they
              // would fail on a null value.
              value = new QueryRAMOMPType();
           }

          /**
           * No child elements are set from a string
           */
          protected boolean tryElementSetFromString(QName qName, String strValue)
                    
          {
                  // Returning false for every name means no child element's text becomes a
                  // property here; this type's simple data is read only from attributes.
                  return false;
          }

            /**
             * Compares the attribute name with each known attribute QName in turn and stops at the
             * first hit. The comparison uses ==, so a match needs the very same QName object as
             * the static constant, not merely an equal one. Example: an attribute uniqueResult
             * with text true goes through parseBoolean into setUniqueResult and the method returns
             * true.
             */
            protected boolean tryAttributeSetFromString(QName qName, String strValue)

           {

            // ATTRIBUTE ==> creationDateTime

              if (qName == creationDateTimeQName) 

              {
                 ((QueryRAMOMPType)value).setCreationDateTime(
                      SimpleDeserializer.parseDateTimeToCalendar(strValue));
                   // A parse failure from parseDateTimeToCalendar is not caught here and
                   // propagates to whoever called this hook.
                   return true;
              }



            // ATTRIBUTE ==> baseLanguage

              if (qName == baseLanguageQName) 

              {
              ((QueryRAMOMPType)value).setBaseLanguage(
                  strValue);
                 // The text is stored exactly as received; transLanguage, messageID and
                 // maximoVersion below are handled the same way, with no conversion.
                 return true;
              }



            // ATTRIBUTE ==> transLanguage

              if (qName == transLanguageQName) 

              {
              ((QueryRAMOMPType)value).setTransLanguage(
                  strValue);
                 return true;
              }



            // ATTRIBUTE ==> messageID

              if (qName == messageIDQName) 

              {
              ((QueryRAMOMPType)value).setMessageID(
                  strValue);
                 return true;
              }



            // ATTRIBUTE ==> maximoVersion

              if (qName == maximoVersionQName) 

              {
              ((QueryRAMOMPType)value).setMaximoVersion(
                  strValue);
                 return true;
              }



            // ATTRIBUTE ==> uniqueResult

              if (qName == uniqueResultQName) 

              {
                 ((QueryRAMOMPType)value).setUniqueResult(
                      SimpleDeserializer.parseBoolean(strValue));
                   // uniqueResult is the only attribute converted through parseBoolean.
                   return true;
              }



            // ATTRIBUTE ==> maxItems

              if (qName == maxItemsQName) 

              {
                 ((QueryRAMOMPType)value).setMaxItems(
                      SimpleDeserializer.parseBigInteger(strValue));
                   // maxItems and rsStart are both converted with parseBigInteger before being
                   // set.
                   return true;
              }



            // ATTRIBUTE ==> rsStart

              if (qName == rsStartQName) 

              {
                 ((QueryRAMOMPType)value).setRsStart(
                      SimpleDeserializer.parseBigInteger(strValue));
                   return true;
              }



           // A name that matches none of the tests above falls through to false, leaving the
           // attribute unhandled by this class.
           return false;
           }

          /**
           * Try to deal with the complex element child
           */
          protected boolean tryElementSetFromObject(QName qName, Object objValue)
                    
          {
                              // Only the RAMOMPQuery element name is accepted. objValue must
                              // already be a RAMOMPQueryType; any other object under this name
                              // throws ClassCastException at the cast.
                              if (qName == ramoMPQueryQName) 

                              {
                          ((QueryRAMOMPType)value).setRAMOMPQuery(
                      (com.ibm.ram.ccmdb.ws.RAMOMPQueryType)objValue);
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
                  // Returning false for every name means repeated children are never collected
                  // into a list property here.
                  return false;
          }

    private static final  QName messageIDQName;

    private static final  QName positiveIntegerTypeQName;

    private static final  QName maximoVersionQName;

    private static final  QName booleanTypeQName;

    private static final  QName maxItemsQName;

    private static final  QName ramoMPQueryQName;

    private static final  QName creationDateTimeQName;

    private static final  QName baseLanguageQName;

    private static final  QName maximoVersionTypeQName;

    private static final  QName stringTypeQName;

    private static final  QName integerTypeQName;

    private static final  QName uniqueResultQName;

    private static final  QName dateTimeTypeQName;

    private static final  QName rsStartQName;

    private static final  QName transLanguageQName;

    static {
        // All constants are created once, when the class loads. Attribute names use an empty
        // namespace URI, so they match only unqualified attributes. The child element and the
        // custom types share one separate namespace, and the built-in types use the XML Schema
        // namespace.
        messageIDQName = QNameTable.createQName("", "messageID");
        positiveIntegerTypeQName = QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "positiveInteger");
        maximoVersionQName = QNameTable.createQName("", "maximoVersion");
        booleanTypeQName = QNameTable.createQName("http://www.ibm.com/maximo", "BooleanType");
        maxItemsQName = QNameTable.createQName("", "maxItems");
        ramoMPQueryQName = QNameTable.createQName("http://www.ibm.com/maximo", "RAMOMPQuery");
        creationDateTimeQName = QNameTable.createQName("", "creationDateTime");
        baseLanguageQName = QNameTable.createQName("", "baseLanguage");
        maximoVersionTypeQName = QNameTable.createQName("http://www.ibm.com/maximo", "MaximoVersionType");
        stringTypeQName = QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "string");
        integerTypeQName = QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "integer");
        uniqueResultQName = QNameTable.createQName("", "uniqueResult");
        dateTimeTypeQName = QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "dateTime");
        rsStartQName = QNameTable.createQName("", "rsStart");
        transLanguageQName = QNameTable.createQName("", "transLanguage");
    }
}
