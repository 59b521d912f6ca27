/*
 * Writes a QueryRAMOMPResponseType bean as one XML element whose attributes describe the response
 * and whose single child is the RAMOMPSet result. serialize builds the attribute list, opens the
 * element, writes the child and closes the element, in that fixed order. Each non-null header
 * property becomes an unqualified CDATA attribute, converted to text by the serialization context
 * using the property's XML type. The result-set counters rsStart, rsCount and rsTotal are all
 * written as XML Schema integers. Null properties are omitted.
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

    public class QueryRAMOMPResponseType_Ser extends BeanSerializer
    {

          /**
           * Passes the Java class, XML type and type description straight to BeanSerializer.
           */
          public QueryRAMOMPResponseType_Ser(Class _javaType, QName _xmlType, TypeDesc _typeDesc)
          {
                 super(_javaType, _xmlType, _typeDesc);
           }

           public void serialize(QName name, Attributes attributes, Object value, SerializationContext context)
                        throws IOException 
           {
              // addAttributes runs as the argument to startElement, so every attribute is known
              // before the start tag is written.
              context.startElement(name, addAttributes(attributes, value, context));
              
              // The RAMOMPSet child goes between the start and end calls so it nests inside this
              // element.
              addElements(value, context);

              context.endElement();
           }

          /**
           * Add the appropriate attributes to the element start tag
           */
           protected Attributes addAttributes(Attributes attributes, Object value, SerializationContext context)
                       throws IOException 
          {
             // value is cast without a check; any other bean type raises ClassCastException.
             QueryRAMOMPResponseType bean = (QueryRAMOMPResponseType) value;
             AttributesImpl attrs;
             // A non-empty caller list is copied and extended, while a null or empty one is
             // replaced by a new list. The caller's object is never modified, and no duplicate
             // names are filtered out.
             if (attributes != null && attributes.getLength() != 0)
                  attrs = new AttributesImpl(attributes);
             else
                 attrs = new AttributesImpl();


// attribute creationDateTime:

            Object propValue = bean.getCreationDateTime();
            // A null property adds no attribute. For example, a response with rsTotal null but
            // rsStart set carries rsStart and omits rsTotal.
            if(propValue != null) {
               QName attrQName = creationDateTimeQName;
               QName attrTypeQName =  dateTimeTypeQName;
               // The arguments are the empty namespace URI, the local name, the prefixed name from
               // the context, the CDATA type, and the value rendered for the XML Schema date-time
               // type.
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
               // maximoVersion uses its custom type QName for conversion rather than string.
               attrs.addAttribute("", "maximoVersion", context.qName2String(attrQName, true), "CDATA", context.getValueAsString(propValue, attrTypeQName));
            }


// attribute rsStart:

            propValue = bean.getRsStart();
            if(propValue != null) {
               QName attrQName = rsStartQName;
               QName attrTypeQName =  integerTypeQName;
               // rsStart, rsCount and rsTotal share the XML Schema integer type.
               attrs.addAttribute("", "rsStart", context.qName2String(attrQName, true), "CDATA", context.getValueAsString(propValue, attrTypeQName));
            }


// attribute rsCount:

            propValue = bean.getRsCount();
            if(propValue != null) {
               QName attrQName = rsCountQName;
               QName attrTypeQName =  integerTypeQName;
               attrs.addAttribute("", "rsCount", context.qName2String(attrQName, true), "CDATA", context.getValueAsString(propValue, attrTypeQName));
            }


// attribute rsTotal:

            propValue = bean.getRsTotal();
            if(propValue != null) {
               QName attrQName = rsTotalQName;
               QName attrTypeQName =  integerTypeQName;
               attrs.addAttribute("", "rsTotal", context.qName2String(attrQName, true), "CDATA", context.getValueAsString(propValue, attrTypeQName));
            }


            QName elemQName = ramoMPSetQName;
            // declares the child element's namespace on the context
            context.qName2String(elemQName, true);
            // The parameter is reassigned to the new list, and that list is returned for
            // startElement.
            attributes = attrs;
             return attributes;
          }

          /**
           * Serialize the child elements of this bean
           */
          protected void addElements(Object value, SerializationContext context)
                       throws IOException 
          {
                  // The same unchecked cast as in addAttributes.
                  QueryRAMOMPResponseType bean = (QueryRAMOMPResponseType) value;

            QName propQName = ramoMPSetQName;
            Object propValue = bean.getRAMOMPSet();
            // The result set is written under its element name with the RAMOMPSet type QName. A
            // null set is passed on unchecked, so its handling rests with serializeChild.
            serializeChild(propQName, null, propValue, ramoMPSetTypeQName, true, null, context);
          }

    private static final  QName ramoMPSetTypeQName;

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

    private static final  QName ramoMPSetQName;

    private static final  QName rsStartQName;

    private static final  QName transLanguageQName;

    static {
        // Unlike the request serializer, this class has no uniqueResult or maxItems attributes,
        // but adds rsCount, rsTotal and the RAMOMPSet child with its type.
        ramoMPSetTypeQName = QNameTable.createQName("http://www.ibm.com/maximo", "RAMOMPSetType");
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
        ramoMPSetQName = QNameTable.createQName("http://www.ibm.com/maximo", "RAMOMPSet");
        rsStartQName = QNameTable.createQName("", "rsStart");
        transLanguageQName = QNameTable.createQName("", "transLanguage");
    }
}
