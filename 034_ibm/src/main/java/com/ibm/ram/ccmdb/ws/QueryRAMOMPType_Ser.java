/*
 * Writes a QueryRAMOMPType bean out as a single XML element. serialize opens the element with an
 * attribute list built by addAttributes, writes the RAMOMPQuery child through addElements, then
 * closes the element. addAttributes turns each non-null simple property into an unqualified CDATA
 * attribute, and the serialization context renders its text according to that property's XML type.
 * Null properties are left out entirely. The static QName constants supply both the attribute
 * names and the type names used for conversion.
 */
package com.ibm.ram.ccmdb.ws;

import com.ibm.ws.webservices.engine.description.TypeDesc;
import com.ibm.ws.webservices.engine.encoding.SerializationContext;
import com.ibm.ws.webservices.engine.encoding.ser.BeanSerializer;
import com.ibm.ws.webservices.engine.utils.QNameTable;

import java.io.IOException;

import javax.xml.namespace.QName;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.AttributesImpl;

    public class QueryRAMOMPType_Ser extends BeanSerializer
    {

          /**
           * Passes the Java class, XML type and type description straight to BeanSerializer.
           */
          public QueryRAMOMPType_Ser(Class _javaType, QName _xmlType, TypeDesc _typeDesc)
          {
                 super(_javaType, _xmlType, _typeDesc);
           }

           public void serialize(QName name, Attributes attributes, Object value, SerializationContext context)
                        throws IOException 
           {
              // The attribute list has to be complete before the start tag is emitted, so it is
              // built inline as the tag's argument.
              context.startElement(name, addAttributes(attributes, value, context));
              
              // The child is written after startElement and before endElement so that it nests
              // inside this element.
              addElements(value, context);

              context.endElement();
           }

          /**
           * Add the appropriate attributes to the element start tag
           */
           protected Attributes addAttributes(Attributes attributes, Object value, SerializationContext context)
                       throws IOException 
          {
             // value is cast without a check; passing an object of another type raises
             // ClassCastException.
             QueryRAMOMPType bean = (QueryRAMOMPType) value;
             AttributesImpl attrs;
             // Attributes from the caller are copied first, so the bean's own attributes are
             // appended after them. A null or empty set starts a fresh list. No duplicate check is
             // made, so a caller attribute with the same name as a property would appear twice.
             if (attributes != null && attributes.getLength() != 0)
                  attrs = new AttributesImpl(attributes);
             else
                 attrs = new AttributesImpl();


// attribute creationDateTime:

            Object propValue = bean.getCreationDateTime();
            // A null property adds no attribute at all rather than an empty one. For example, a
            // bean with only messageID set yields a start tag that carries just messageID, plus
            // any attributes the caller passed in.
            if(propValue != null) {
               QName attrQName = creationDateTimeQName;
               QName attrTypeQName =  dateTimeTypeQName;
               // The arguments are the empty namespace URI, the local name, the prefixed name
               // obtained from the context, the CDATA type, and the value rendered as text for the
               // XML Schema date-time type.
               attrs.addAttribute("", "creationDateTime", context.qName2String(attrQName, true), "CDATA", context.getValueAsString(propValue, attrTypeQName));
            }


// attribute baseLanguage:

            propValue = bean.getBaseLanguage();
            if(propValue != null) {
               QName attrQName = baseLanguageQName;
               QName attrTypeQName =  stringTypeQName;
               // baseLanguage, transLanguage and messageID are all rendered as XML Schema strings.
               attrs.addAttribute("", "baseLanguage", context.qName2String(attrQName, true), "CDATA", context.getValueAsString(propValue, attrTypeQName));
            }


// attribute transLanguage:

            propValue = bean.getTransLanguage();
            if(propValue != null) {
               QName attrQName = transLanguageQName;
               QName attrTypeQName =  stringTypeQName;
               attrs.addAttribute("", "transLanguage", context.qName2String(attrQName, true), "CDATA", context.getValueAsString(propValue, attrTypeQName));
            }


// attribute messageID:

            propValue = bean.getMessageID();
            if(propValue != null) {
               QName attrQName = messageIDQName;
               QName attrTypeQName =  stringTypeQName;
               attrs.addAttribute("", "messageID", context.qName2String(attrQName, true), "CDATA", context.getValueAsString(propValue, attrTypeQName));
            }


// attribute maximoVersion:

            propValue = bean.getMaximoVersion();
            if(propValue != null) {
               QName attrQName = maximoVersionQName;
               QName attrTypeQName =  maximoVersionTypeQName;
               // maximoVersion is rendered with its own custom type QName rather than plain
               // string.
               attrs.addAttribute("", "maximoVersion", context.qName2String(attrQName, true), "CDATA", context.getValueAsString(propValue, attrTypeQName));
            }


// attribute uniqueResult:

            propValue = bean.getUniqueResult();
            if(propValue != null) {
               QName attrQName = uniqueResultQName;
               QName attrTypeQName =  booleanTypeQName;
               // uniqueResult is rendered using the custom BooleanType rather than the XML Schema
               // boolean.
               attrs.addAttribute("", "uniqueResult", context.qName2String(attrQName, true), "CDATA", context.getValueAsString(propValue, attrTypeQName));
            }


// attribute maxItems:

            propValue = bean.getMaxItems();
            if(propValue != null) {
               QName attrQName = maxItemsQName;
               QName attrTypeQName =  positiveIntegerTypeQName;
               // maxItems is rendered as positiveInteger, while rsStart below uses plain integer.
               attrs.addAttribute("", "maxItems", context.qName2String(attrQName, true), "CDATA", context.getValueAsString(propValue, attrTypeQName));
            }


// attribute rsStart:

            propValue = bean.getRsStart();
            if(propValue != null) {
               QName attrQName = rsStartQName;
               QName attrTypeQName =  integerTypeQName;
               attrs.addAttribute("", "rsStart", context.qName2String(attrQName, true), "CDATA", context.getValueAsString(propValue, attrTypeQName));
            }


            QName elemQName = ramoMPQueryQName;
            // declares the child element's namespace on the context
            context.qName2String(elemQName, true);
            // The parameter is pointed at the new list, so the caller's Attributes object itself
            // is never modified.
            attributes = attrs;
             return attributes;
          }

          /**
           * Serialize the child elements of this bean
           */
          protected void addElements(Object value, SerializationContext context)
                       throws IOException 
          {
                  // The same unchecked cast as in addAttributes; the bean must be a
                  // QueryRAMOMPType.
                  QueryRAMOMPType bean = (QueryRAMOMPType) value;

            QName propQName = ramoMPQueryQName;
            Object propValue = bean.getRAMOMPQuery();
            // The query is passed to serializeChild under its element name, together with its type
            // QName. propValue is not checked for null here, so how a missing query is written
            // depends on serializeChild.
            serializeChild(propQName, null, propValue, ramoMPQueryTypeQName, true, null, context);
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

    private static final  QName ramoMPQueryTypeQName;

    private static final  QName stringTypeQName;

    private static final  QName integerTypeQName;

    private static final  QName uniqueResultQName;

    private static final  QName dateTimeTypeQName;

    private static final  QName rsStartQName;

    private static final  QName transLanguageQName;

    static {
        // This class also needs the child's type QName, ramoMPQueryTypeQName, to hand to
        // serializeChild; otherwise the names match those used when reading the same type.
        messageIDQName = QNameTable.createQName("", "messageID");
        positiveIntegerTypeQName = QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "positiveInteger");
        maximoVersionQName = QNameTable.createQName("", "maximoVersion");
        booleanTypeQName = QNameTable.createQName("http://www.ibm.com/maximo", "BooleanType");
        maxItemsQName = QNameTable.createQName("", "maxItems");
        ramoMPQueryQName = QNameTable.createQName("http://www.ibm.com/maximo", "RAMOMPQuery");
        creationDateTimeQName = QNameTable.createQName("", "creationDateTime");
        baseLanguageQName = QNameTable.createQName("", "baseLanguage");
        maximoVersionTypeQName = QNameTable.createQName("http://www.ibm.com/maximo", "MaximoVersionType");
        ramoMPQueryTypeQName = QNameTable.createQName("http://www.ibm.com/maximo", "RAMOMPQueryType");
        stringTypeQName = QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "string");
        integerTypeQName = QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "integer");
        uniqueResultQName = QNameTable.createQName("", "uniqueResult");
        dateTimeTypeQName = QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "dateTime");
        rsStartQName = QNameTable.createQName("", "rsStart");
        transLanguageQName = QNameTable.createQName("", "transLanguage");
    }
}
