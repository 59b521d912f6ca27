/*
 * Writes a CLASSSTRUCTUREMboKeySetType bean as an XML element containing one CLASSSTRUCTURE child
 * per entry of its CLASSSTRUCTURE array, each typed CLASSSTRUCTUREKeyType. serialize opens the
 * element with the attributes from addAttributes, which only registers the child name. It then
 * writes the children and closes the element.
 */
package com.ibm.ram.ccmdb.ws;

import com.ibm.ws.webservices.engine.description.TypeDesc;
import com.ibm.ws.webservices.engine.encoding.SerializationContext;
import com.ibm.ws.webservices.engine.encoding.ser.BeanSerializer;
import com.ibm.ws.webservices.engine.utils.QNameTable;

import java.io.IOException;
import java.lang.reflect.Array;

import javax.xml.namespace.QName;

import org.xml.sax.Attributes;

public class CLASSSTRUCTUREMboKeySetType_Ser extends BeanSerializer {
    public CLASSSTRUCTUREMboKeySetType_Ser(Class _javaType, QName _xmlType, TypeDesc _typeDesc) {
        super(_javaType, _xmlType, _typeDesc);
    }

    public void serialize(QName elemQName, Attributes attributes, Object value, SerializationContext context) throws IOException{
        // The order is fixed: attributes are settled before the opening tag, and children go
        // between it and endElement.
        context.startElement(elemQName, addAttributes(attributes, value, context));
        addElements(value, context);
        context.endElement();
    }

    protected Attributes addAttributes(Attributes attributes, Object value, SerializationContext context) throws IOException {
        QName propQName = null;

        // register the element name with the context so its prefix is declared
        propQName = QName_1_41;
        context.qName2String(propQName, true);

        return attributes;
    }
    
    protected void addElements(Object value, SerializationContext context) throws IOException{
        CLASSSTRUCTUREMboKeySetType bean = (CLASSSTRUCTUREMboKeySetType) value;
        QName propQName = null;
        Object propValue = null;

        propQName = QName_1_41;
        
            propValue = bean.getCLASSSTRUCTURE();

        // A null array leaves the element empty. Otherwise entries are written in index order, so
        // an array of three gives three CLASSSTRUCTURE elements, and a null entry is still passed
        // to serializeChild.
        if (propValue != null) {
            for (int i = 0; i <Array.getLength(propValue); i++) {
                serializeChild(propQName, null, Array.get(propValue, i), QName_1_53, true, null, context);
            }
        }
    }

    /**
     * Type given for every child, matching the CLASSSTRUCTUREKeyType array that the deserializer
     * builds.
     */
    private static final QName QName_1_53 =
        QNameTable.createQName("http://www.ibm.com/maximo", "CLASSSTRUCTUREKeyType");
    private static final QName QName_1_41 =
        QNameTable.createQName("http://www.ibm.com/maximo", "CLASSSTRUCTURE");
}
