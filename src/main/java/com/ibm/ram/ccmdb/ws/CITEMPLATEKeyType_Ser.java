/*
 * Writes a CITEMPLATEKeyType bean as an XML element with four MXStringType children. serialize
 * opens the element with the attributes returned by addAttributes, writes the children through
 * addElements, then closes the element. addAttributes only registers the child names with the
 * context and passes the incoming attributes through.
 */
package com.ibm.ram.ccmdb.ws;

import com.ibm.ws.webservices.engine.description.TypeDesc;
import com.ibm.ws.webservices.engine.encoding.SerializationContext;
import com.ibm.ws.webservices.engine.encoding.ser.BeanSerializer;
import com.ibm.ws.webservices.engine.utils.QNameTable;

import java.io.IOException;

import javax.xml.namespace.QName;

import org.xml.sax.Attributes;

public class CITEMPLATEKeyType_Ser extends BeanSerializer {
    public CITEMPLATEKeyType_Ser(Class _javaType, QName _xmlType, TypeDesc _typeDesc) {
        super(_javaType, _xmlType, _typeDesc);
    }

    public void serialize(QName elemQName, Attributes attributes, Object value, SerializationContext context) throws IOException{
        // addAttributes has to run before startElement, because its result becomes the attribute
        // set of the opening tag. The child names are registered at the same point.
        context.startElement(elemQName, addAttributes(attributes, value, context));
        addElements(value, context);
        context.endElement();
    }

    protected Attributes addAttributes(Attributes attributes, Object value, SerializationContext context) throws IOException {
        QName propQName = null;

        // register the element names with the context so their prefixes are declared
        propQName = QName_2_11;
        context.qName2String(propQName, true);
        propQName = QName_2_7;
        context.qName2String(propQName, true);
        propQName = QName_2_8;
        context.qName2String(propQName, true);
        propQName = QName_2_10;
        context.qName2String(propQName, true);

        // The attributes come back unchanged: no attribute is added for any bean property.
        return attributes;
    }
    
    protected void addElements(Object value, SerializationContext context) throws IOException{
        CITEMPLATEKeyType bean = (CITEMPLATEKeyType) value;
        QName propQName = null;
        Object propValue = null;

        // Children are written in this fixed sequence: TOPCICLASSID, ACTCICLASSID, CICLASSID,
        // TOPACTCICLASSID, each typed MXStringType. A null getter result is still handed to
        // serializeChild.
        propQName = QName_2_11;
        
            propValue = bean.getTOPCICLASSID();

        // The fifth argument is false for TOPCICLASSID and TOPACTCICLASSID and true for the other
        // two. When editing, keep each flag with its own element.
        serializeChild(propQName, null, propValue, QName_2_12, false, null, context);
        propQName = QName_2_7;
        
            propValue = bean.getACTCICLASSID();

        serializeChild(propQName, null, propValue, QName_2_12, true, null, context);
        propQName = QName_2_8;
        
            propValue = bean.getCICLASSID();

        serializeChild(propQName, null, propValue, QName_2_12, true, null, context);
        propQName = QName_2_10;
        
            propValue = bean.getTOPACTCICLASSID();

        serializeChild(propQName, null, propValue, QName_2_12, false, null, context);
    }

    // Type metadata
    private static final QName QName_2_12 =
        QNameTable.createQName("http://www.ibm.com/maximo", "MXStringType");
    private static final QName QName_2_11 =
        QNameTable.createQName("http://www.ibm.com/maximo", "TOPCICLASSID");
    private static final QName QName_2_8 =
        QNameTable.createQName("http://www.ibm.com/maximo", "CICLASSID");
    private static final QName QName_2_10 =
        QNameTable.createQName("http://www.ibm.com/maximo", "TOPACTCICLASSID");
    private static final QName QName_2_7 =
        QNameTable.createQName("http://www.ibm.com/maximo", "ACTCICLASSID");
}
