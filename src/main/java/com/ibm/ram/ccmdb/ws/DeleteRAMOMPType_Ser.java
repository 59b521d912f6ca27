/*
 * Writes a DeleteRAMOMPType bean as one XML element. The bean's header properties become
 * attributes, and its RAMOMPSet property becomes the single child element. serialize drives the
 * sequence: addAttributes builds the attribute list, the element is opened with that list,
 * addElements writes the child, and the element is closed. addAttributes also asks the shared
 * SerializationContext for the child's namespace prefix before the element starts. The static
 * QNames name each attribute, the child, and the schema types used to turn property values into
 * text.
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

public class DeleteRAMOMPType_Ser extends BeanSerializer {
    /**
     * Constructor
     */
    public DeleteRAMOMPType_Ser(Class _javaType, QName _xmlType,
        TypeDesc _typeDesc) {
        super(_javaType, _xmlType, _typeDesc);
    }

    /**
     * Main Serializer method; called by base class to start serialization
     */
    public void serialize(QName name, Attributes attributes,
                          Object value, SerializationContext context)
        throws IOException {
        // addAttributes is evaluated before startElement opens the tag. So the attribute list, and
        // the call that asks the context for the child's prefix, are both done by the time the
        // element starts.
        context.startElement(name, addAttributes(attributes, value, context));
        // The child has to be written between startElement and endElement so that it nests inside
        // this element.
        addElements(value, context);
        context.endElement();
    }

    /**
     * Builds the element's attribute list from the bean's non-null properties.
     */
    protected Attributes addAttributes(Attributes attributes,
        Object value, SerializationContext context)
        throws IOException {
        DeleteRAMOMPType bean = (DeleteRAMOMPType) value;
        // Caller-supplied attributes are copied only when there is at least one; a null or empty
        // list starts a fresh AttributesImpl. Either way, the bean's attributes are appended after
        // any the caller passed in.
        AttributesImpl myAttributes= attributes != null && attributes.getLength() != 0 ? new AttributesImpl(attributes) : new AttributesImpl();

        Object propValue;
        //Include each attribute if the getter 
        // returns any value. Let QName2String return the Namespace and localPart.
        propValue = bean.getCreationDateTime();
        // A null property adds no attribute, so only the properties that are set appear. For
        // example, a bean with only messageID "M1" set and no caller attributes yields the single
        // attribute messageID="M1".
        if (propValue != null ) {
            QName elemQName = creationDateTimeQName;
            // The value is turned into text through the XML Schema dateTime type rather than the
            // string type used for the language and message attributes.
            QName attrTypeQName = dateTimeTypeQName ;
            // The attribute has an empty namespace URI, and its qualified name is whatever
            // qName2String returns for a QName with an empty namespace.
            myAttributes.addAttribute("","creationDateTime",
                context.qName2String(elemQName, true),"CDATA",context.getValueAsString(propValue,attrTypeQName));
        }
        
        propValue = bean.getBaseLanguage();
        if (propValue != null ) {
            QName elemQName = baseLanguageQName;
            QName attrTypeQName = stringTypeQName ;
            myAttributes.addAttribute("","baseLanguage",
                context.qName2String(elemQName, true),"CDATA",context.getValueAsString(propValue,attrTypeQName));
        }
        
        propValue = bean.getTransLanguage();
        if (propValue != null ) {
            QName elemQName = transLanguageQName;
            QName attrTypeQName = stringTypeQName ;
            myAttributes.addAttribute("","transLanguage",
                context.qName2String(elemQName, true),"CDATA",context.getValueAsString(propValue,attrTypeQName));
        }
        
        propValue = bean.getMessageID();
        if (propValue != null ) {
            QName elemQName = messageIDQName;
            QName attrTypeQName = stringTypeQName ;
            myAttributes.addAttribute("","messageID",
                context.qName2String(elemQName, true),"CDATA",context.getValueAsString(propValue,attrTypeQName));
        }
        
        propValue = bean.getMaximoVersion();
        if (propValue != null ) {
            QName elemQName = maximoVersionQName;
            // maximoVersion is the only attribute formatted through MaximoVersionType from the
            // maximo namespace instead of an XML Schema type.
            QName attrTypeQName = maximoVersionTypeQName ;
            myAttributes.addAttribute("","maximoVersion",
                context.qName2String(elemQName, true),"CDATA",context.getValueAsString(propValue,attrTypeQName));
        }
        
        attributes = myAttributes;
        // Register the child element's namespace prefix
        QName elemQName = ramompSetQName;
        // The returned string is not used. Making the call here, before startElement, gets the
        // RAMOMPSet namespace known to the context ahead of the child that addElements writes.
        context.qName2String(elemQName, true);
        
        return myAttributes;
    }

    /**
     * Serialize all the child elements (if any)
     */
    protected void addElements(
        Object value, SerializationContext context)
        throws IOException {
        DeleteRAMOMPType bean = (DeleteRAMOMPType) value;
        QName name;
        Object propValue;
        name = ramompSetQName;
        // The set is handed to serializeChild even when it is null, so how a missing set appears
        // in the XML is decided there.
        propValue = bean.getRAMOMPSet();
        // The child gets no extra attributes and is typed as RAMOMPSetType, the maximo schema type
        // for the set.
        serializeChild(name,null,propValue,ramompSetTypeQName,true,null,context);
    }

    /**
     * Attribute QNames carry an empty namespace, the child and MaximoVersionType sit in the maximo
     * namespace, and string and dateTime are the XML Schema types used to format values.
     */
    private static final QName ramompSetTypeQName = QNameTable.createQName("http://www.ibm.com/maximo", "RAMOMPSetType");
    private static final QName messageIDQName = QNameTable.createQName("", "messageID");
    private static final QName maximoVersionQName = QNameTable.createQName("", "maximoVersion");
    private static final QName creationDateTimeQName = QNameTable.createQName("", "creationDateTime");
    private static final QName baseLanguageQName = QNameTable.createQName("", "baseLanguage");
    private static final QName maximoVersionTypeQName = QNameTable.createQName("http://www.ibm.com/maximo", "MaximoVersionType");
    private static final QName stringTypeQName = QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "string");
    private static final QName dateTimeTypeQName = QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "dateTime");
    private static final QName ramompSetQName = QNameTable.createQName("http://www.ibm.com/maximo", "RAMOMPSet");
    private static final QName transLanguageQName = QNameTable.createQName("", "transLanguage");

}
