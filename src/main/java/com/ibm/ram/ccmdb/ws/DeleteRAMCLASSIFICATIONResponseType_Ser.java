/*
 * Writes a DeleteRAMCLASSIFICATIONResponseType bean to XML as one element whose only content is up
 * to five attributes. serialize opens the element with the list built by addAttributes, lets
 * addElements write children (there are none), then closes it. Each non-null bean property becomes
 * one unqualified CDATA attribute. The context turns each value into text using the schema type
 * held in the matching constant.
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

public class DeleteRAMCLASSIFICATIONResponseType_Ser extends BeanSerializer {
    /**
     * Hands the Java class, XML type name and type description straight to BeanSerializer; this
     * class keeps no instance state of its own.
     */
    public DeleteRAMCLASSIFICATIONResponseType_Ser(Class _javaType, QName _xmlType, TypeDesc _typeDesc) {
        super(_javaType, _xmlType, _typeDesc);
    } 
    
    /**
     * The order is required: the attributes must be complete before startElement because they go
     * into the start tag, and any children must be written before endElement closes the element.
     */
    public void serialize(QName name, Attributes attributes, Object value, SerializationContext context) throws IOException {
	    context.startElement(name, addAttributes(attributes,value,context));
	    addElements(value, context);
	    context.endElement();
    }
            
    /**
     * Builds a new attribute list. It copies the caller's attributes first, then appends the bean
     * properties in a fixed order: creationDateTime, baseLanguage, transLanguage, messageID,
     * maximoVersion. A null property adds nothing. For example, a bean whose only set property is
     * baseLanguage "EN" yields the caller's attributes followed by baseLanguage="EN".
     */
    protected Attributes addAttributes(Attributes attributes, Object value, SerializationContext context) throws IOException {
            DeleteRAMCLASSIFICATIONResponseType bean = (DeleteRAMCLASSIFICATIONResponseType) value;
            AttributesImpl attrs;
	    // A null or empty incoming list gets a fresh AttributesImpl. Otherwise the copy
	    // constructor takes its entries, so the additions below go into a new list and not into
	    // the one passed in.
	    if (attributes != null && attributes.getLength() != 0)
	        attrs = new AttributesImpl(attributes);
	    else
	    	attrs = new AttributesImpl();
        Object propValue = null;
    
	  // The date-time value is converted to text according to xsd:dateTime, not xsd:string.
	  propValue = bean.getCreationDateTime();
	  if (propValue != null) {
		QName attrQName = CREATION_DATE_TIME_QNAME;
	        QName attrTypeQName = DATE_TIME_TYPE_QNAME;
                // The namespace URI is empty because the attribute is unqualified. The qualified
                // name comes from qName2String and the value text from getValueAsString.
                attrs.addAttribute("","creationDateTime",context.qName2String(attrQName ,true),"CDATA", context.getValueAsString(propValue,attrTypeQName));
	  } 
	  propValue = bean.getBaseLanguage();
	  if (propValue != null) {
		QName attrQName = BASE_LANGUAGE_QNAME;
	        QName attrTypeQName = STRING_TYPE_QNAME;
                attrs.addAttribute("","baseLanguage",context.qName2String(attrQName ,true),"CDATA", context.getValueAsString(propValue,attrTypeQName));
	  } 
	  propValue = bean.getTransLanguage();
	  if (propValue != null) {
		QName attrQName = TRANS_LANGUAGE_QNAME;
	        QName attrTypeQName = STRING_TYPE_QNAME;
                attrs.addAttribute("","transLanguage",context.qName2String(attrQName ,true),"CDATA", context.getValueAsString(propValue,attrTypeQName));
	  } 
	  propValue = bean.getMessageID();
	  if (propValue != null) {
		QName attrQName = MESSAGE_ID_QNAME;
	        QName attrTypeQName = STRING_TYPE_QNAME;
                attrs.addAttribute("","messageID",context.qName2String(attrQName ,true),"CDATA", context.getValueAsString(propValue,attrTypeQName));
	  } 
	  propValue = bean.getMaximoVersion();
	  if (propValue != null) {
		QName attrQName = MAXIMO_VERSION_QNAME;
	        // maximoVersion is the only property converted with the MaximoVersionType schema type
	        // from the maximo namespace instead of an XML Schema built-in type.
	        QName attrTypeQName = MAXIMO_VERSION_TYPE_QNAME;
                attrs.addAttribute("","maximoVersion",context.qName2String(attrQName ,true),"CDATA", context.getValueAsString(propValue,attrTypeQName));
	  } 
            return attrs;
    }
            
    /**
     * There are no child elements, so serialize writes an element with attributes and nothing
     * between its start and end tags.
     */
    protected void addElements(Object value, SerializationContext context) throws IOException {
    }

   

    // Constants
    
    private static final QName MAXIMO_VERSION_TYPE_QNAME =
        QNameTable.createQName("http://www.ibm.com/maximo",
                               "MaximoVersionType");
    /**
     * Attribute names use the empty namespace to match the unqualified attributes written above;
     * only the type names carry the maximo or XML Schema namespace.
     */
    private static final QName TRANS_LANGUAGE_QNAME =
        QNameTable.createQName("",
                               "transLanguage");
    private static final QName MESSAGE_ID_QNAME =
        QNameTable.createQName("",
                               "messageID");
    private static final QName BASE_LANGUAGE_QNAME =
        QNameTable.createQName("",
                               "baseLanguage");
    private static final QName MAXIMO_VERSION_QNAME =
        QNameTable.createQName("",
                               "maximoVersion");
    private static final QName STRING_TYPE_QNAME =
        QNameTable.createQName("http://www.w3.org/2001/XMLSchema",
                               "string");
    private static final QName DATE_TIME_TYPE_QNAME =
        QNameTable.createQName("http://www.w3.org/2001/XMLSchema",
                               "dateTime");
    private static final QName CREATION_DATE_TIME_QNAME =
        QNameTable.createQName("",
                               "creationDateTime");
}
