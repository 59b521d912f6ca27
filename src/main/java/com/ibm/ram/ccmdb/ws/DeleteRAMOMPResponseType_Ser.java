/*
 * Writes a DeleteRAMOMPResponseType bean to XML as one element whose content is only attributes.
 * serialize gets the attribute list from addAttributes, opens the element with it, calls
 * addElements (which writes nothing), and closes the element. Up to five properties become
 * unqualified CDATA attributes, and properties that are null are left out. Each value's text comes
 * from the context, guided by the schema type in its matching constant.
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

public class DeleteRAMOMPResponseType_Ser extends BeanSerializer {
    /**
     * Forwards the Java class, XML type name and type description to BeanSerializer without
     * change.
     */
    public DeleteRAMOMPResponseType_Ser(Class _javaType, QName _xmlType, TypeDesc _typeDesc) {
        super(_javaType, _xmlType, _typeDesc);
    } 
    
    /**
     * The attributes are computed before startElement because they belong in the start tag;
     * endElement comes last so any children would fall inside the element.
     */
    public void serialize(QName name, Attributes attributes, Object value, SerializationContext context) throws IOException {
	    context.startElement(name, addAttributes(attributes,value,context));
	    addElements(value, context);
	    context.endElement();
    }
            
    /**
     * Starts from a copy of the caller's attributes, if there are any, and appends the bean's
     * non-null properties in the order creationDateTime, baseLanguage, transLanguage, messageID,
     * maximoVersion. For example, with only creationDateTime and messageID set, exactly those two
     * attributes follow the caller's, in that order.
     */
    protected Attributes addAttributes(Attributes attributes, Object value, SerializationContext context) throws IOException {
            DeleteRAMOMPResponseType bean = (DeleteRAMOMPResponseType) value;
            AttributesImpl attrs;
	    // A null or empty input list gets a new empty AttributesImpl. Otherwise the copy
	    // constructor takes the caller's entries, so the list passed in is not changed.
	    if (attributes != null && attributes.getLength() != 0)
	        attrs = new AttributesImpl(attributes);
	    else
	    	attrs = new AttributesImpl();
        Object propValue = null;
    
	  // The date-time is converted to text by the context as xsd:dateTime.
	  propValue = bean.getCreationDateTime();
	  if (propValue != null) {
		QName attrQName = CREATION_DATE_TIME_QNAME;
	        QName attrTypeQName = DATE_TIME_TYPE_QNAME;
                // The empty namespace URI marks the attribute as unqualified. The qualified name
                // and the value text both come from the context.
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
	        // maximoVersion alone is converted with MaximoVersionType from the maximo namespace;
	        // the other string properties use xsd:string.
	        QName attrTypeQName = MAXIMO_VERSION_TYPE_QNAME;
                attrs.addAttribute("","maximoVersion",context.qName2String(attrQName ,true),"CDATA", context.getValueAsString(propValue,attrTypeQName));
	  } 
            return attrs;
    }
            
    /**
     * Writes nothing, so the element has attributes but no children.
     */
    protected void addElements(Object value, SerializationContext context) throws IOException {
    }

   

    // Constants
    
    private static final QName MAXIMO_VERSION_TYPE_QNAME =
        QNameTable.createQName("http://www.ibm.com/maximo",
                               "MaximoVersionType");
    /**
     * Attribute names carry the empty namespace, matching the unqualified attributes written
     * above.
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
