/*
 * Writes a RAMCLASSIFICATION_CLASSUSEWITHType bean as one XML element. serialize opens the element
 * with the attributes that addAttributes collects, has addElements write five child elements, then
 * closes the element. The attributes action, relationship and deleteForInsert are emitted only
 * when non-null, in an empty namespace. Each child is handed to the inherited serializeChild
 * together with the schema type declared for it.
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

public class RAMCLASSIFICATION_CLASSUSEWITHType_Ser extends BeanSerializer {
    // Type metadata 
    private static final QName CLASSUSEWITHID_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "CLASSUSEWITHID");
    private static final QName DESCRIPTION_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "DESCRIPTION");
    private static final QName OBJECTNAME_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "OBJECTNAME");
    private static final QName OBJECTVALUE_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "OBJECTVALUE");
    private static final QName TOPLEVEL_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "TOPLEVEL");
    private static final QName PROCESSING_ACTION_TYPE_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "ProcessingActionType");
    private static final QName DELETE_FOR_INSERT_QNAME = QNameTable.createQName("", "deleteForInsert");
    private static final QName ACTION_QNAME = QNameTable.createQName("", "action");
    private static final QName MX_BOOLEAN_TYPE_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "MXBooleanType");
    private static final QName MX_LONG_TYPE_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "MXLongType");
    private static final QName MX_STRING_TYPE_QNAME = QNameTable.createQName("http://www.ibm.com/maximo", "MXStringType");
    private static final QName STRING_QNAME = QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "string");
    private static final QName RELATIONSHIP_QNAME = QNameTable.createQName("", "relationship");
    
    public RAMCLASSIFICATION_CLASSUSEWITHType_Ser(Class _javaType, QName _xmlType, TypeDesc _typeDesc) {
        super(_javaType, _xmlType, _typeDesc);
    }
    
    /**
     * Attributes are computed before startElement because the opened element carries them;
     * children must come between startElement and endElement.
     */
    public void serialize(QName name, Attributes attributes, Object value, SerializationContext context) throws IOException {        
        context.startElement(name, addAttributes(attributes, value, context));
        addElements(value, context);
        context.endElement();    
    }
    
    protected Attributes addAttributes(Attributes attributes, Object value, SerializationContext context) throws IOException {
        RAMCLASSIFICATION_CLASSUSEWITHType bean = (RAMCLASSIFICATION_CLASSUSEWITHType) value;
        AttributesImpl attrs;
        // Copying non-empty input into a new AttributesImpl leaves the caller's Attributes
        // unchanged; empty or null input just starts a new list.
        if (attributes == null || attributes.getLength() == 0) {
            attrs = new AttributesImpl();
        } else {
            attrs = new AttributesImpl(attributes);
        }
        Object propValue;
        QName attrQName;
        QName attrTypeQName;
        // action is converted with getValueAsString against the ProcessingActionType schema type,
        // whereas relationship and deleteForInsert are converted as xsd:string.
        propValue = bean.getAction();
        if (propValue != null) {                          
                  attrQName = ACTION_QNAME;
                  attrTypeQName = PROCESSING_ACTION_TYPE_QNAME;
                  // The empty first argument is the namespace URI and the local name is given
                  // literally, while qName2String supplies the qualified name stored for the
                  // attribute.
                  attrs.addAttribute("", "action", context.qName2String(attrQName, true), "CDATA", context.getValueAsString(propValue, attrTypeQName));
        }
        propValue = bean.getRelationship();
        if (propValue != null) {                          
                  attrQName = RELATIONSHIP_QNAME;
                  attrTypeQName = STRING_QNAME;
                  attrs.addAttribute("", "relationship", context.qName2String(attrQName, true), "CDATA", context.getValueAsString(propValue, attrTypeQName));
        }
        // Each attribute is added only if its getter returns non-null; with action set and the
        // other two null, the element gets exactly one attribute.
        propValue = bean.getDeleteForInsert();
        if (propValue != null) {                          
                  attrQName = DELETE_FOR_INSERT_QNAME;
                  attrTypeQName = STRING_QNAME;
                  attrs.addAttribute("", "deleteForInsert", context.qName2String(attrQName, true), "CDATA", context.getValueAsString(propValue, attrTypeQName));
        }
        // From here the element names are passed to qName2String only for their effect on context;
        // the returned strings are unused, and this happens before serialize opens the element.
        attributes = attrs;
        QName elemQName = CLASSUSEWITHID_QNAME;
        context.qName2String(elemQName, true);
        elemQName = DESCRIPTION_QNAME;
        context.qName2String(elemQName, true);
        elemQName = OBJECTNAME_QNAME;
        context.qName2String(elemQName, true);
        elemQName = OBJECTVALUE_QNAME;
        context.qName2String(elemQName, true);
        elemQName = TOPLEVEL_QNAME;
        context.qName2String(elemQName, true);
        return attributes;
    }
    
    protected void addElements(Object value, SerializationContext context) throws IOException {
        RAMCLASSIFICATION_CLASSUSEWITHType bean = (RAMCLASSIFICATION_CLASSUSEWITHType) value;
         // The call order fixes the element order in the output; null getter results are passed to
         // serializeChild as well, which decides how absent values are written.
         QName propQName = CLASSUSEWITHID_QNAME;
        Object propValue = bean.getCLASSUSEWITHID();
        serializeChild(propQName, null, propValue, MX_LONG_TYPE_QNAME, false, null, context);
         propQName = DESCRIPTION_QNAME;
        propValue = bean.getDESCRIPTION();
        serializeChild(propQName, null, propValue, MX_STRING_TYPE_QNAME, false, null, context);
         propQName = OBJECTNAME_QNAME;
        propValue = bean.getOBJECTNAME();
        serializeChild(propQName, null, propValue, MX_STRING_TYPE_QNAME, false, null, context);
         propQName = OBJECTVALUE_QNAME;
        propValue = bean.getOBJECTVALUE();
        serializeChild(propQName, null, propValue, MX_STRING_TYPE_QNAME, false, null, context);
         propQName = TOPLEVEL_QNAME;
        propValue = bean.getTOPLEVEL();
        serializeChild(propQName, null, propValue, MX_BOOLEAN_TYPE_QNAME, false, null, context);    
    }

}
