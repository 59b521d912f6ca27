/*
 * Writes a SyncRAMAUTHCIType bean as an XML element carrying up to five attributes and one
 * RAMAUTHCISet child in the maximo namespace. serialize first builds the attribute list in
 * addAttributes and opens the element with it. addElements then writes the child, and serialize
 * finally closes the element. addAttributes also resolves the child element's name before the
 * opening tag is written. Null properties are left out of the attribute list. Attribute, element
 * and type names all come from the QName constants at the end of the class.
 */
package com.ibm.ram.ccmdb.ws;

import com.ibm.ws.webservices.engine.description.TypeDesc;
import com.ibm.ws.webservices.engine.encoding.SerializationContext;
import com.ibm.ws.webservices.engine.encoding.ser.BeanSerializer;

import java.io.IOException;

import javax.xml.namespace.QName;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.AttributesImpl;

public class SyncRAMAUTHCIType_Ser extends BeanSerializer {
    /**
     * Constructor
     */
    public SyncRAMAUTHCIType_Ser(
           Class _javaType, QName _xmlType, TypeDesc _typeDesc) {
        super(_javaType, _xmlType, _typeDesc);
    }


    /**
     * The order is fixed. The attribute list must exist before startElement writes the opening
     * tag, and the child must be written before endElement closes the element.
     */
    public void serialize(QName name, Attributes attributes, Object value, SerializationContext context)
        throws IOException {
        context.startElement(name, addAttributes(attributes, value, context));
        addElements(value, context);
        context.endElement();
    }

    /**
     * Starts from a copy of the caller's attributes, or from a new empty list when they are null
     * or empty. It then appends one attribute per non-null property in the order creationDateTime,
     * baseLanguage, transLanguage, messageID, maximoVersion. A value that is not a
     * SyncRAMAUTHCIType fails at the cast.
     */
    protected Attributes addAttributes(Attributes attributes, Object value, SerializationContext context)
        throws IOException {
        SyncRAMAUTHCIType bean = (SyncRAMAUTHCIType) value;
        AttributesImpl attrs;
        if (attributes == null || attributes.getLength() == 0)
            attrs =  new AttributesImpl();
        else
            attrs = new AttributesImpl(attributes);
        Object propValue;

        propValue = bean.getCreationDateTime();
        if (propValue != null) {
        	QName attrQName = CREATION_DATE_TIME;
        	QName attrTypeQName = XSD_DATE_TIME;
            // The arguments are: an empty namespace URI, the local name, the qualified name from
            // the context, the SAX type CDATA, and the value formatted as xsd:dateTime text.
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
        	// Unlike the other text attributes, maximoVersion is formatted against the maximo
        	// MaximoVersionType.
        	QName attrTypeQName = MAXIMO_VERSION_TYPE;
            attrs.addAttribute("", "maximoVersion", context.qName2String(attrQName, true), "CDATA", context.getValueAsString(propValue, attrTypeQName));
        }

        // Resolve the child element name so its namespace prefix is declared
        QName elemQName = RAMAUTHCI_SET;
        // addAttributes runs before startElement in serialize, so this name is resolved while the
        // opening tag is still being prepared. The returned string itself is discarded.
        context.qName2String(elemQName, true);
        return attrs;

    }

    /**
     * Writes exactly one child, RAMAUTHCISet, typed as RAMAUTHCISetType and with no extra
     * attributes. The getter's result is handed straight to serializeChild.
     */
    protected void addElements(Object value, SerializationContext context)
        throws IOException {
        SyncRAMAUTHCIType bean = (SyncRAMAUTHCIType) value;
        QName propQName;
        Object propValue;
        propQName = RAMAUTHCI_SET;
        propValue = bean.getRAMAUTHCISet();
        serializeChild(propQName, null,
                propValue,
                RAMAUTHCI_SET_TYPE,
                true, null, context);
        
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
    
    // Elements
    private static final javax.xml.namespace.QName RAMAUTHCI_SET 
    	= com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo", "RAMAUTHCISet");

    // Types
    private static final javax.xml.namespace.QName XSD_STRING
        = com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "string");

    /**
     * The schema type under which serializeChild writes the RAMAUTHCISet child. It is distinct
     * from RAMAUTHCI_SET, which is the element name.
     */
    private static final javax.xml.namespace.QName RAMAUTHCI_SET_TYPE
    	= com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo", "RAMAUTHCISetType");
    
    private static final javax.xml.namespace.QName XSD_DATE_TIME
	= com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "dateTime");

	private static final javax.xml.namespace.QName CREATION_DATE_TIME
		= com.ibm.ws.webservices.engine.utils.QNameTable.createQName("", "creationDateTime");
}
