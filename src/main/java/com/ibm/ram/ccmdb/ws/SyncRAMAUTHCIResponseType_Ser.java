/*
 * Writes a SyncRAMAUTHCIResponseType bean as one XML element whose data is carried only in
 * attributes. serialize opens the element with the attribute list that addAttributes builds from
 * the bean. It then calls addElements, which writes nothing, and closes the element, so the output
 * is an element with attributes and no children. Each of the five bean properties becomes an
 * unqualified attribute when it is not null. Its text is produced by the serialization context
 * from one of the schema type constants held at the end of the class.
 */
package com.ibm.ram.ccmdb.ws;

import com.ibm.ws.webservices.engine.description.TypeDesc;
import com.ibm.ws.webservices.engine.encoding.SerializationContext;
import com.ibm.ws.webservices.engine.encoding.ser.BeanSerializer;

import java.io.IOException;

import javax.xml.namespace.QName;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.AttributesImpl;

public class SyncRAMAUTHCIResponseType_Ser extends BeanSerializer {
    /**
     * Constructor
     */
    public SyncRAMAUTHCIResponseType_Ser(
           Class _javaType, QName _xmlType, TypeDesc _typeDesc) {
        super(_javaType, _xmlType, _typeDesc);
    }


    /**
     * The attributes must be computed before startElement, because the opening tag is written with
     * them. Anything addElements writes would land between the start and end calls, and here that
     * is nothing.
     */
    public void serialize(QName name, Attributes attributes, Object value, SerializationContext context)
        throws IOException {
        context.startElement(name, addAttributes(attributes, value, context));
        addElements(value, context);
        context.endElement();
    }

    /**
     * Returns a new AttributesImpl. It is a copy of the caller's attributes when some were given,
     * or an empty list when attributes is null or has length zero, so the caller's object is not
     * modified. The cast of value throws ClassCastException for any object that is not a
     * SyncRAMAUTHCIResponseType.
     */
    protected Attributes addAttributes(Attributes attributes, Object value, SerializationContext context)
        throws IOException {
        SyncRAMAUTHCIResponseType bean = (SyncRAMAUTHCIResponseType) value;
        AttributesImpl attrs;
        if (attributes == null || attributes.getLength() == 0)
            attrs =  new AttributesImpl();
        else
            attrs = new AttributesImpl(attributes);
        Object propValue;

        propValue = bean.getCreationDateTime();
        // A null property is skipped, so the attribute is absent from the output rather than
        // written empty. A non-null creation time is rendered as text according to xsd:dateTime.
        if (propValue != null) {
        	QName attrQName = CREATION_DATE_TIME;
        	QName attrTypeQName = XSD_DATE_TIME;
            // The arguments are, in order: the namespace URI (empty, matching the unqualified
            // CREATION_DATE_TIME constant), the local name, the qualified name resolved by the
            // context, the SAX type CDATA, and the formatted value.
            attrs.addAttribute("", "creationDateTime", context.qName2String(attrQName, true), "CDATA", context.getValueAsString(propValue, attrTypeQName));
        }

        propValue = bean.getBaseLanguage();
        if (propValue != null) {
        	QName attrQName = BASE_LANGUAGE;
        	QName attrTypeQName = XSD_STRING;
            attrs.addAttribute("", "baseLanguage", context.qName2String(attrQName, true), "CDATA", context.getValueAsString(propValue, attrTypeQName));
        }

        propValue = bean.getTransLanguage();
        if (propValue != null) {
        	QName attrQName = TRANS_LANGUAGE;
        	QName attrTypeQName = XSD_STRING;
            attrs.addAttribute("", "transLanguage", context.qName2String(attrQName, true), "CDATA", context.getValueAsString(propValue, attrTypeQName));
        }

        propValue = bean.getMessageID();
        if (propValue != null) {
        	QName attrQName = MESSAGE_ID;
        	QName attrTypeQName = XSD_STRING;
            attrs.addAttribute("", "messageID", context.qName2String(attrQName, true), "CDATA", context.getValueAsString(propValue, attrTypeQName));
        }

        propValue = bean.getMaximoVersion();
        if (propValue != null) {
        	QName attrQName = MAXIMO_VERSION;
        	// maximoVersion is formatted against MaximoVersionType in the maximo namespace, not
        	// against xsd:string like the other three text attributes.
        	QName attrTypeQName = MAXIMO_VERSION_TYPE;
            attrs.addAttribute("", "maximoVersion", context.qName2String(attrQName, true), "CDATA", context.getValueAsString(propValue, attrTypeQName));
        }

        return attrs;

    }

    /**
     * Deliberately empty: the response type has no child elements, so serialize emits the end tag
     * directly after the start tag.
     */
    protected void addElements(Object value, SerializationContext context)
        throws IOException {
    }
    
 
    // Simple Types
    private static final javax.xml.namespace.QName MAXIMO_VERSION_TYPE
        = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo","MaximoVersionType");

    // Attributes
    private static final javax.xml.namespace.QName TRANS_LANGUAGE
        = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("", "transLanguage");

    private static final javax.xml.namespace.QName MESSAGE_ID
        = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("", "messageID");

    private static final javax.xml.namespace.QName BASE_LANGUAGE
        = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("", "baseLanguage");

    private static final javax.xml.namespace.QName MAXIMO_VERSION
        = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("", "maximoVersion");

    // Types
    private static final javax.xml.namespace.QName XSD_STRING
        = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "string");
    
    private static final javax.xml.namespace.QName XSD_DATE_TIME
    	= com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "dateTime");

    private static final javax.xml.namespace.QName CREATION_DATE_TIME
    	= com.ibm.ws.webservices.engine.utils.QNameTable.createQName("", "creationDateTime");
}
