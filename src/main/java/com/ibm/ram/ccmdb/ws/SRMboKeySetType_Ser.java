/*
 * Writes an SRMboKeySetType bean as one XML element whose children are the entries of its SR
 * array, each serialized as an SR element of type SRKeyType. serialize opens the element with the
 * attributes from addAttributes, writes the children through addElements, then closes it.
 * addAttributes adds nothing and only registers the SR name's namespace before the start tag.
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

/** Bean serializer for {@link com.ibm.ram.ccmdb.ws.SRMboKeySetType}. */
public class SRMboKeySetType_Ser extends BeanSerializer {
    /** Construct a Bean serializer for {@link com.ibm.ram.ccmdb.ws.SRMboKeySetType}. */
    public SRMboKeySetType_Ser(Class _javaType, QName _xmlType,
                            TypeDesc _typeDesc) {
        super(_javaType, _xmlType, _typeDesc);
    }

    /** Serialize an {@link com.ibm.ram.ccmdb.ws.SRMboKeySetType} bean */
    public void serialize(QName _qName, Attributes _attrs, Object _value, SerializationContext _context)
                      throws IOException {
        _context.startElement(_qName, addAttributes(_attrs, _value, _context));
        addElements(_value, _context);
         _context.endElement();
    }

    /** Add in the attributes of the {@link com.ibm.ram.ccmdb.ws.SRMboKeySetType}. */
    protected Attributes addAttributes(Attributes _attrs, Object _value, SerializationContext _context)
                                throws IOException {
        QName qName;
        qName = SR_QNAME;
        _context.qName2String(qName, true);
        // Returns the caller's attributes as the same object, unchanged.
        return _attrs;
    }


    /** Serialize the content of the {@link com.ibm.ram.ccmdb.ws.SRMboKeySetType}. */
    protected void addElements(Object _value, SerializationContext _context)
                                throws IOException {
                        SRMboKeySetType value = (SRMboKeySetType)_value;
        Object propValue = null;
               QName propQName = null;

                    propQName = SR_QNAME;
                    propValue = value.getSR();
            // A null array writes no children at all, and so does an empty one. Otherwise entries
            // go out in index order, so an array of two keys yields two sibling SR elements, index
            // 0 first.
            if (propValue != null) {
                      // java.lang.reflect.Array reads the length and the entries from the untyped
                      // propValue, so no cast to SRKeyType[] is needed. Each entry, a null one
                      // included, is handed to serializeChild with the SRKeyType type.
                      for (int i = 0; i < Array.getLength(propValue); i++) {
                                        serializeChild(
                                            propQName, null,
                                            Array.get(propValue, i),
                                            SR_KEY_TYPE_QNAME,
                                            true, null, _context);
                      }
            }
    }

    /** Type metadata */
    private static final QName SR_KEY_TYPE_QNAME =
        QNameTable.createQName("http://www.ibm.com/maximo", "SRKeyType");
    private static final QName SR_QNAME =
            QNameTable.createQName("http://www.ibm.com/maximo", "SR");
}
