/*
 * Writes a QueryRAMCLASSIFICATIONResponseType bean as an XML element in steps driven by serialize:
 * build the attributes, open the element with them, write the RAMCLASSIFICATIONSet child, then
 * close it. Eight properties become unqualified attributes: creationDateTime, baseLanguage,
 * transLanguage, messageID, maximoVersion, rsStart, rsCount and rsTotal. Each is left out when its
 * getter returns null. The SerializationContext produces the text of every attribute, converted
 * under the paired type QName. Compared with the request serializer, there are no uniqueResult or
 * maxItems attributes, and the child is RAMCLASSIFICATIONSet rather than a query element.
 */
package com.ibm.ram.ccmdb.ws;

import java.io.IOException;

import javax.xml.namespace.QName;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.AttributesImpl;

public class QueryRAMCLASSIFICATIONResponseType_Ser extends com.ibm.ws.webservices.engine.encoding.ser.BeanSerializer {
    /**
     * Constructor
     */
    public QueryRAMCLASSIFICATIONResponseType_Ser(
           Class _javaType, QName _xmlType, 
           com.ibm.ws.webservices.engine.description.TypeDesc _typeDesc) {
        super(_javaType, _xmlType, _typeDesc);
    }

    /**
     * The order here is required. addAttributes runs while startElement's argument is computed, so
     * attributes and the prefix mapping precede the start tag. addElements must run before
     * endElement so the set is nested inside.
     */
    public void serialize(QName name, Attributes attributes,
                          Object value, 
                          com.ibm.ws.webservices.engine.encoding.SerializationContext context)
                          throws IOException
    {
        context.startElement(name, addAttributes(attributes, value, context));
        addElements(value, context);
        context.endElement();
    }
    
    /**
     * Both branches create a new AttributesImpl, so the casts below always succeed. Copying a
     * non-empty baseAttributes keeps those attributes first and leaves the caller's object
     * unchanged.
     */
    protected Attributes addAttributes(Attributes baseAttributes, Object value, 
                          com.ibm.ws.webservices.engine.encoding.SerializationContext context)
                          throws IOException {
        QueryRAMCLASSIFICATIONResponseType bean = (QueryRAMCLASSIFICATIONResponseType) value;
        Attributes attributes;
        if (baseAttributes == null || baseAttributes.getLength() == 0) {
            attributes = new AttributesImpl();
        }
        else {
            attributes = new AttributesImpl(baseAttributes);
        }
        Object property;
        QName qname;
        QName type;
    
        // A null property is skipped, never written as an empty attribute. For example, a bean
        // with only rsTotal set gains just one rsTotal attribute.
        property = bean.getCreationDateTime();
        if ( property != null ) {
            // The empty namespace URI matches the unqualified constant. qName2String supplies the
            // raw name, "CDATA" the SAX attribute type, and getValueAsString the text formatted as
            // xsd:dateTime.
            qname = CREATION_DATE_TIME_QNAME;
            type = DATE_TIME_TYPE_QNAME;
            ((AttributesImpl)attributes).addAttribute("",
                    "creationDateTime", 
                    context.qName2String(qname, true),
                    "CDATA",
                    context.getValueAsString(property, type));
        }
    
        property = bean.getBaseLanguage();
        if ( property != null ) {
            qname = BASE_LANGUAGE_QNAME;
            type = STRING_TYPE_QNAME;
            ((AttributesImpl)attributes).addAttribute("",
                    "baseLanguage", 
                    context.qName2String(qname, true),
                    "CDATA",
                    context.getValueAsString(property, type));
        }
    
        property = bean.getTransLanguage();
        if ( property != null ) {
            qname = TRANS_LANGUAGE_QNAME;
            type = STRING_TYPE_QNAME;
            ((AttributesImpl)attributes).addAttribute("",
                    "transLanguage", 
                    context.qName2String(qname, true),
                    "CDATA",
                    context.getValueAsString(property, type));
        }
    
        property = bean.getMessageID();
        if ( property != null ) {
            qname = MESSAGE_ID_QNAME;
            type = STRING_TYPE_QNAME;
            ((AttributesImpl)attributes).addAttribute("",
                    "messageID", 
                    context.qName2String(qname, true),
                    "CDATA",
                    context.getValueAsString(property, type));
        }
    
        property = bean.getMaximoVersion();
        if ( property != null ) {
            qname = MAXIMO_VERSION_QNAME;
            // maximoVersion is formatted under the maximo MaximoVersionType instead of xsd:string.
            type = MAXIMO_VERSION_TYPE_QNAME;
            ((AttributesImpl)attributes).addAttribute("",
                    "maximoVersion", 
                    context.qName2String(qname, true),
                    "CDATA",
                    context.getValueAsString(property, type));
        }
    
        // rsStart, rsCount and rsTotal all use xsd:integer, so all three go through the same
        // conversion and differ only in name and getter.
        property = bean.getRsStart();
        if ( property != null ) {
            qname = RS_START_QNAME;
            type = INTEGER_TYPE_QNAME;
            ((AttributesImpl)attributes).addAttribute("",
                    "rsStart", 
                    context.qName2String(qname, true),
                    "CDATA",
                    context.getValueAsString(property, type));
        }
    
        property = bean.getRsCount();
        if ( property != null ) {
            qname = RS_COUNT_QNAME;
            type = INTEGER_TYPE_QNAME;
            ((AttributesImpl)attributes).addAttribute("",
                    "rsCount", 
                    context.qName2String(qname, true),
                    "CDATA",
                    context.getValueAsString(property, type));
        }
    
        property = bean.getRsTotal();
        if ( property != null ) {
            qname = RS_TOTAL_QNAME;
            type = INTEGER_TYPE_QNAME;
            ((AttributesImpl)attributes).addAttribute("",
                    "rsTotal", 
                    context.qName2String(qname, true),
                    "CDATA",
                    context.getValueAsString(property, type));
        }
    
        // Map the child element's namespace prefix before the element is written
        context.qName2String(RAMCLASSIFICATION_SET_QNAME, true);
        return attributes;
    }

    /**
     * Writes one child, RAMCLASSIFICATIONSet in the maximo namespace, typed
     * RAMCLASSIFICATIONSetType. The getter result is passed along even when null, so the inherited
     * serializeChild decides how an absent set appears.
     */
    protected void addElements(Object value, 
                               com.ibm.ws.webservices.engine.encoding.SerializationContext context)
                               throws IOException {
        QueryRAMCLASSIFICATIONResponseType bean = (QueryRAMCLASSIFICATIONResponseType) value;
        QName propQName;
        QName type;
        Object property;
        
                propQName = RAMCLASSIFICATION_SET_QNAME;
                type = RAMCLASSIFICATION_SET_TYPE_QNAME;
                property = bean.getRAMCLASSIFICATIONSet();
                
                serializeChild(propQName, null, 
                        property, type, true, 
                        null, context);
    }
    
    /**
     * Attribute constants use the empty namespace, while the set element and the maximo types use
     * the maximo namespace. These must match the names expected by whatever reads the response.
     */
    private static final QName MESSAGE_ID_QNAME = 
    	    com.ibm.ws.webservices.engine.utils.QNameTable.createQName("","messageID");
    private static final QName MAXIMO_VERSION_QNAME = 
            com.ibm.ws.webservices.engine.utils.QNameTable.createQName("","maximoVersion");
    

    private static final QName RAMCLASSIFICATION_SET_TYPE_QNAME = 
    	    com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo","RAMCLASSIFICATIONSetType");
    private static final QName RS_COUNT_QNAME = 
            com.ibm.ws.webservices.engine.utils.QNameTable.createQName("","rsCount");
    private static final QName CREATION_DATE_TIME_QNAME = 
	    com.ibm.ws.webservices.engine.utils.QNameTable.createQName("","creationDateTime");
    private static final QName BASE_LANGUAGE_QNAME = 
	    com.ibm.ws.webservices.engine.utils.QNameTable.createQName("","baseLanguage");
    private static final QName MAXIMO_VERSION_TYPE_QNAME = 
	    com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo","MaximoVersionType");
    private static final QName RS_TOTAL_QNAME = 
	    com.ibm.ws.webservices.engine.utils.QNameTable.createQName("","rsTotal");
    private static final QName STRING_TYPE_QNAME = 
	    com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.w3.org/2001/XMLSchema","string");
    private static final QName INTEGER_TYPE_QNAME = 
	    com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.w3.org/2001/XMLSchema","integer");
    private static final QName DATE_TIME_TYPE_QNAME = 
	    com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.w3.org/2001/XMLSchema","dateTime");
    private static final QName RAMCLASSIFICATION_SET_QNAME = 
            com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo","RAMCLASSIFICATIONSet");
    private static final QName RS_START_QNAME = 
	    com.ibm.ws.webservices.engine.utils.QNameTable.createQName("","rsStart");
    private static final QName TRANS_LANGUAGE_QNAME = 
	    com.ibm.ws.webservices.engine.utils.QNameTable.createQName("","transLanguage");
}
