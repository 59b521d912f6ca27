/*
 * Writes a CITEMPLATEMboKeySetType bean as an XML element holding one CITEMPLATE child per entry
 * of its CITEMPLATE array. serialize opens the element with the attributes from addAttributes,
 * which only registers the child name. It then writes the children and closes the element.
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

public class CITEMPLATEMboKeySetType_Ser extends BeanSerializer {
    public CITEMPLATEMboKeySetType_Ser(Class _javaType, QName _xmlType, TypeDesc _typeDesc) {
        super(_javaType, _xmlType, _typeDesc);
    }

    public void serialize(QName elemQName, Attributes attributes, Object value, SerializationContext context) throws IOException{
        context.startElement(elemQName, addAttributes(attributes, value, context));
        addElements(value, context);
        context.endElement();
    }

    protected Attributes addAttributes(Attributes attributes, Object value, SerializationContext context) throws IOException {
        QName propQName = null;

        // register the element name with the context so its prefix is declared
        propQName = QName_2_14;
        context.qName2String(propQName, true);

        return attributes;
    }
    
    protected void addElements(Object value, SerializationContext context) throws IOException{
        CITEMPLATEMboKeySetType bean = (CITEMPLATEMboKeySetType) value;
        QName propQName = null;
        Object propValue = null;

        propQName = QName_2_14;
        
            propValue = bean.getCITEMPLATE();

        // A null array writes an empty element with no children. An array of two entries writes
        // two CITEMPLATE elements in index order, each typed CITEMPLATEKeyType.
        if (propValue != null) {
            // java.lang.reflect.Array reads the length and the entries without a cast to a
            // concrete array type.
            for (int i = 0; i <Array.getLength(propValue); i++) {
                serializeChild(propQName, null, Array.get(propValue, i), QName_2_23, true, null, context);
            }
        }
    }

    /**
     * Declared type of each repeated child, matching the CITEMPLATEKeyType entries that the
     * deserializer builds.
     */
    private static final QName QName_2_23 =
        QNameTable.createQName("http://www.ibm.com/maximo", "CITEMPLATEKeyType");
    private static final QName QName_2_14 =
        QNameTable.createQName("http://www.ibm.com/maximo", "CITEMPLATE");
}
