/*
 * Writes a QueryRAMCLASSIFICATIONType bean as one XML element. serialize asks addAttributes for
 * the attribute list, opens the element with it, lets addElements write the single
 * RAMCLASSIFICATIONQuery child, then closes the element. Eight bean properties become unqualified
 * attributes, and each is emitted only when its getter returns non-null. The SerializationContext
 * turns each value into text using its paired XML Schema or maximo type QName. Attribute names and
 * types line up with those read back by QueryRAMCLASSIFICATIONType_Deser.
 */
package com.ibm.ram.ccmdb.ws;

import java.io.IOException;

import javax.xml.namespace.QName;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.AttributesImpl;

public class QueryRAMCLASSIFICATIONType_Ser extends com.ibm.ws.webservices.engine.encoding.ser.BeanSerializer {
    /**
     * Constructor
     */
    public QueryRAMCLASSIFICATIONType_Ser(
           Class _javaType, QName _xmlType, 
           com.ibm.ws.webservices.engine.description.TypeDesc _typeDesc) {
        super(_javaType, _xmlType, _typeDesc);
    }

    /**
     * addAttributes is evaluated as the argument to startElement, so every attribute and prefix
     * mapping exists before the start tag is opened. endElement must follow addElements so that
     * the child lands inside this element.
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
     * Both branches build a new AttributesImpl, which is why the later casts to AttributesImpl
     * always succeed. Copying a non-empty baseAttributes keeps the caller's attributes first and
     * adds this bean's after them, without altering the object that was passed in.
     */
    protected Attributes addAttributes(Attributes baseAttributes, Object value, 
                          com.ibm.ws.webservices.engine.encoding.SerializationContext context)
                          throws IOException {
        QueryRAMCLASSIFICATIONType bean = (QueryRAMCLASSIFICATIONType) value;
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
    
        // Every property follows the same pattern: a null getter result means the attribute is
        // omitted entirely rather than written empty. For example, a bean with only messageID set
        // contributes a single messageID attribute.
        property = bean.getCreationDateTime();
        if ( property != null ) {
            // The attribute is added with an empty namespace URI, matching the empty-namespace
            // constant, and its raw name comes from qName2String. "CDATA" is the SAX type string
            // for ordinary attribute text.
            qname = CREATION_DATE_TIME_QNAME;
            // The type QName decides the lexical form getValueAsString produces, here the
            // xsd:dateTime text form.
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
            // maximoVersion is formatted under the maximo MaximoVersionType instead of xsd:string,
            // unlike the other text properties.
            type = MAXIMO_VERSION_TYPE_QNAME;
            ((AttributesImpl)attributes).addAttribute("",
                    "maximoVersion", 
                    context.qName2String(qname, true),
                    "CDATA",
                    context.getValueAsString(property, type));
        }
    
        property = bean.getUniqueResult();
        if ( property != null ) {
            qname = UNIQUE_RESULT_QNAME;
            // uniqueResult is formatted under the maximo BooleanType, not xsd:boolean.
            type = BOOLEAN_TYPE_QNAME;
            ((AttributesImpl)attributes).addAttribute("",
                    "uniqueResult", 
                    context.qName2String(qname, true),
                    "CDATA",
                    context.getValueAsString(property, type));
        }
    
        property = bean.getMaxItems();
        if ( property != null ) {
            qname = MAX_ITEMS_QNAME;
            // maxItems is typed xsd:positiveInteger while rsStart below uses xsd:integer, so the
            // two numeric attributes are formatted under different schema types.
            type = POSITIVE_INTEGER_TYPE_QNAME;
            ((AttributesImpl)attributes).addAttribute("",
                    "maxItems", 
                    context.qName2String(qname, true),
                    "CDATA",
                    context.getValueAsString(property, type));
        }
    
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
    
        // Map the child element's namespace prefix before the element is written
        context.qName2String(RAMCLASSIFICATION_QUERY_QNAME, true);
        return attributes;
    }

    /**
     * Writes exactly one child, RAMCLASSIFICATIONQuery in the maximo namespace, typed
     * RAMCLASSIFICATIONQueryType. The getter result is passed on even when null, so the inherited
     * serializeChild decides how an absent query appears.
     */
    protected void addElements(Object value, 
                               com.ibm.ws.webservices.engine.encoding.SerializationContext context)
                               throws IOException {
        QueryRAMCLASSIFICATIONType bean = (QueryRAMCLASSIFICATIONType) value;
        QName propQName;
        QName type;
        Object property;
        
                propQName = RAMCLASSIFICATION_QUERY_QNAME;
                type = RAMCLASSIFICATION_QUERY_TYPE_QNAME;
                property = bean.getRAMCLASSIFICATIONQuery();
                
                serializeChild(propQName, null, 
                        property, type, true, 
                        null, context);
    }
    
    /**
     * These names and namespaces repeat those in the deserializer and must stay identical on both
     * sides, so that XML written here reads back into the same setters.
     */
    private static final QName MESSAGE_ID_QNAME = 
	    com.ibm.ws.webservices.engine.utils.QNameTable.createQName("","messageID");
    private static final QName RAMCLASSIFICATION_QUERY_TYPE_QNAME = 
            com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo","RAMCLASSIFICATIONQueryType");
    private static final QName RAMCLASSIFICATION_QUERY_QNAME = 
            com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo","RAMCLASSIFICATIONQuery");
    private static final QName POSITIVE_INTEGER_TYPE_QNAME = 
	    com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.w3.org/2001/XMLSchema","positiveInteger");
    private static final QName MAXIMO_VERSION_QNAME = 
        com.ibm.ws.webservices.engine.utils.QNameTable.createQName("","maximoVersion");
    private static final QName BOOLEAN_TYPE_QNAME = 
	    com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo","BooleanType");
    private static final QName MAX_ITEMS_QNAME = 
        com.ibm.ws.webservices.engine.utils.QNameTable.createQName("","maxItems");
    private static final QName CREATION_DATE_TIME_QNAME = 
        com.ibm.ws.webservices.engine.utils.QNameTable.createQName("","creationDateTime");
    private static final QName BASE_LANGUAGE_QNAME = 
        com.ibm.ws.webservices.engine.utils.QNameTable.createQName("","baseLanguage");
    private static final QName MAXIMO_VERSION_TYPE_QNAME = 
	    com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.ibm.com/maximo","MaximoVersionType");
    private static final QName STRING_TYPE_QNAME = 
	    com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.w3.org/2001/XMLSchema","string");
    private static final QName INTEGER_TYPE_QNAME = 
	    com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.w3.org/2001/XMLSchema","integer");
    private static final QName UNIQUE_RESULT_QNAME = 
        com.ibm.ws.webservices.engine.utils.QNameTable.createQName("","uniqueResult");
    private static final QName DATE_TIME_TYPE_QNAME = 
	    com.ibm.ws.webservices.engine.utils.QNameTable.createQName("http://www.w3.org/2001/XMLSchema","dateTime");
    private static final QName RS_START_QNAME = 
	    com.ibm.ws.webservices.engine.utils.QNameTable.createQName("","rsStart");
    private static final QName TRANS_LANGUAGE_QNAME = 
	    com.ibm.ws.webservices.engine.utils.QNameTable.createQName("","transLanguage");
}
