/*
 * Writes a CLASSSTRUCTUREKeyType bean as an XML element with a single CLASSSTRUCTUREID child of
 * type MXStringType. serialize opens the element with the result of addAttributes, which registers
 * the child name and returns the incoming attributes unchanged. It then writes the child and
 * closes the element.
 */
package com.ibm.ram.ccmdb.ws;

import com.ibm.ws.webservices.engine.description.TypeDesc;
import com.ibm.ws.webservices.engine.encoding.SerializationContext;
import com.ibm.ws.webservices.engine.encoding.ser.BeanSerializer;
import com.ibm.ws.webservices.engine.utils.QNameTable;

import java.io.IOException;

import javax.xml.namespace.QName;

import org.xml.sax.Attributes;

public class CLASSSTRUCTUREKeyType_Ser extends BeanSerializer {
    public CLASSSTRUCTUREKeyType_Ser(Class _javaType, QName _xmlType, TypeDesc _typeDesc) {
        super(_javaType, _xmlType, _typeDesc);
    }

    public void serialize(QName elemQName, Attributes attributes, Object value, SerializationContext context) throws IOException{
        // addAttributes runs before the element opens, because its return value supplies the
        // attributes of the opening tag.
        context.startElement(elemQName, addAttributes(attributes, value, context));
        addElements(value, context);
        context.endElement();
    }

    protected Attributes addAttributes(Attributes attributes, Object value, SerializationContext context) throws IOException {
        QName propQName = null;

        // register the element name with the context so its prefix is declared
        propQName = QName_1_13;
        context.qName2String(propQName, true);

        return attributes;
    }
    
    protected void addElements(Object value, SerializationContext context) throws IOException{
        CLASSSTRUCTUREKeyType bean = (CLASSSTRUCTUREKeyType) value;
        QName propQName = null;
        Object propValue = null;

        propQName = QName_1_13;
        
            propValue = bean.getCLASSSTRUCTUREID();

        // The getter result is passed even when it is null. The declared type is MXStringType, the
        // same class the deserializer casts to.
        serializeChild(propQName, null, propValue, QName_1_21, true, null, context);
    }

    // Type metadata
    private static final QName QName_1_21 =
        QNameTable.createQName("http://www.ibm.com/maximo", "MXStringType");
    private static final QName QName_1_13 =
        QNameTable.createQName("http://www.ibm.com/maximo", "CLASSSTRUCTUREID");
}
