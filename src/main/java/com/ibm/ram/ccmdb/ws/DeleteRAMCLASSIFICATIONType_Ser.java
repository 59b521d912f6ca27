/*
 * Writes a DeleteRAMCLASSIFICATIONType bean to XML as one element carrying up to five attributes
 * and one RAMCLASSIFICATIONSet child. serialize builds the attribute list with addAttributes,
 * opens the element with it, lets addElements write the child through the inherited
 * serializeChild, and closes the element. Attributes are emitted only for non-null properties. The
 * context converts each value to text using the schema type in its matching constant.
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

public class DeleteRAMCLASSIFICATIONType_Ser extends BeanSerializer {
    /**
     * Passes the Java class, XML type name and type description unchanged to BeanSerializer.
     */
    public DeleteRAMCLASSIFICATIONType_Ser(Class _javaType, QName _xmlType, TypeDesc _typeDesc) {
        super(_javaType, _xmlType, _typeDesc);
    } 
    
    /**
     * Keep these three steps in this order: the start tag needs the finished attributes, and the
     * child must be written before endElement closes the element.
     */
    public void serialize(QName name, Attributes attributes, Object value, SerializationContext context) throws IOException {
	    context.startElement(name, addAttributes(attributes,value,context));
	    addElements(value, context);
	    context.endElement();
    }
            
    /**
     * Copies any caller attributes, then appends creationDateTime, baseLanguage, transLanguage,
     * messageID and maximoVersion in that order, skipping nulls. For example, a bean with
     * messageID "42" and maximoVersion set but the rest null yields the caller's attributes
     * followed by messageID and then maximoVersion.
     */
    protected Attributes addAttributes(Attributes attributes, Object value, SerializationContext context) throws IOException {
            DeleteRAMCLASSIFICATIONType bean = (DeleteRAMCLASSIFICATIONType) value;
            AttributesImpl attrs;
	    // AttributesImpl's copy constructor takes the caller's entries, so the additions below
	    // land in a new list and not in the one passed in.
	    if (attributes != null && attributes.getLength() != 0)
	        attrs = new AttributesImpl(attributes);
	    else
	    	attrs = new AttributesImpl();
        Object propValue = null;
    
	  // creationDateTime is converted with xsd:dateTime; baseLanguage, transLanguage and messageID
	  // use xsd:string.
	  propValue = bean.getCreationDateTime();
	  if (propValue != null) {
		QName attrQName = CREATION_DATE_TIME_QNAME;
	        QName attrTypeQName = DATE_TIME_TYPE_QNAME;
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
	  // maximoVersion is converted with the MaximoVersionType schema type from the maximo
	  // namespace.
	  propValue = bean.getMaximoVersion();
	  if (propValue != null) {
		QName attrQName = MAXIMO_VERSION_QNAME;
	        QName attrTypeQName = MAXIMO_VERSION_TYPE_QNAME;
                attrs.addAttribute("","maximoVersion",context.qName2String(attrQName ,true),"CDATA", context.getValueAsString(propValue,attrTypeQName));
	  } 
        QName elemQName = RAM_CLASSIFICATION_SET_QNAME;
        context.qName2String(elemQName, true);
            return attrs;
    }
            
    /**
     * Writes the only child, RAMCLASSIFICATIONSet, with its element name and schema type from the
     * maximo namespace. The value is passed exactly as read from the bean, null included, so how
     * an absent set is written is decided inside serializeChild.
     */
    protected void addElements(Object value, SerializationContext context) throws IOException {
    DeleteRAMCLASSIFICATIONType bean = (DeleteRAMCLASSIFICATIONType) value;
     QName propQName = null;
     Object propValue = null;
        propQName = RAM_CLASSIFICATION_SET_QNAME;
        propValue = bean.getRAMCLASSIFICATIONSet();
        this.serializeChild(propQName, null, propValue, RAM_CLASSIFICATION_SET_TYPE_QNAME, true, null, context);
    }

    // Constants
    private static final QName MESSAGE_ID_QNAME =
        QNameTable.createQName("",
                               "messageID");
    /**
     * Attribute names sit in the empty namespace because the attributes are written unqualified.
     */
    private static final QName MAXIMO_VERSION_QNAME =
        QNameTable.createQName("",
                               "maximoVersion");
    /**
     * This is the type name given to serializeChild. It differs from RAMCLASSIFICATIONSet, which
     * names the element itself.
     */
    private static final QName RAM_CLASSIFICATION_SET_TYPE_QNAME =
        QNameTable.createQName("http://www.ibm.com/maximo",
                               "RAMCLASSIFICATIONSetType");
    private static final QName CREATION_DATE_TIME_QNAME =
        QNameTable.createQName("",
                               "creationDateTime");
    private static final QName BASE_LANGUAGE_QNAME =
        QNameTable.createQName("",
                               "baseLanguage");
    private static final QName MAXIMO_VERSION_TYPE_QNAME =
        QNameTable.createQName("http://www.ibm.com/maximo",
                               "MaximoVersionType");
    private static final QName STRING_TYPE_QNAME =
        QNameTable.createQName("http://www.w3.org/2001/XMLSchema",
                               "string");
    private static final QName DATE_TIME_TYPE_QNAME =
        QNameTable.createQName("http://www.w3.org/2001/XMLSchema",
                               "dateTime");
    private static final QName RAM_CLASSIFICATION_SET_QNAME =
        QNameTable.createQName("http://www.ibm.com/maximo",
                               "RAMCLASSIFICATIONSet");
    private static final QName TRANS_LANGUAGE_QNAME =
        QNameTable.createQName("",
                               "transLanguage");
}
