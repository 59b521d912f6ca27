/*
 * Writes an SRKeyType bean as one XML element. serialize opens it with the attributes from
 * addAttributes, writes the CLASS and TICKETID children through addElements, then closes it. It
 * adds no attributes of its own: addAttributes only registers the namespaces of the two child
 * names before the start tag is written.
 */
package com.ibm.ram.ccmdb.ws;

import com.ibm.ws.webservices.engine.description.TypeDesc;
import com.ibm.ws.webservices.engine.encoding.SerializationContext;
import com.ibm.ws.webservices.engine.encoding.ser.BeanSerializer;
import com.ibm.ws.webservices.engine.utils.QNameTable;

import java.io.IOException;

import javax.xml.namespace.QName;

import org.xml.sax.Attributes;

/** Bean serializer for {@link com.ibm.ram.ccmdb.ws.SRKeyType}. */
public class SRKeyType_Ser extends BeanSerializer {
    /** Construct a Bean serializer for {@link com.ibm.ram.ccmdb.ws.SRKeyType}. */
    public SRKeyType_Ser(Class _javaType, QName _xmlType,
                            TypeDesc _typeDesc) {
        super(_javaType, _xmlType, _typeDesc);
    }

    /** Serialize an {@link com.ibm.ram.ccmdb.ws.SRKeyType} bean */
    public void serialize(QName _qName, Attributes _attrs, Object _value, SerializationContext _context)
                      throws IOException {
        _context.startElement(_qName, addAttributes(_attrs, _value, _context));
        addElements(_value, _context);
         _context.endElement();
    }

    /** Add in the attributes of the {@link com.ibm.ram.ccmdb.ws.SRKeyType}. */
    protected Attributes addAttributes(Attributes _attrs, Object _value, SerializationContext _context)
                                throws IOException {
        QName qName;
        qName = CLASS_QNAME;
        _context.qName2String(qName, true);
        qName = TICKETID_QNAME;
        _context.qName2String(qName, true);
        // The caller's attributes are returned as the same object, which may be null, because this
        // type has no attributes to add.
        return _attrs;
    }


    /** Serialize the content of the {@link com.ibm.ram.ccmdb.ws.SRKeyType}. */
    protected void addElements(Object _value, SerializationContext _context)
                                throws IOException {
                        // _value must be an SRKeyType, or the cast throws after the start tag is
                        // out. Both children are always passed to serializeChild, CLASS before
                        // TICKETID, with the string type. The true flag here differs from the
                        // false used for RAMSR_SRType children, and what a null produces is left
                        // to BeanSerializer.
                        SRKeyType value = (SRKeyType)_value;
        Object propValue = null;
               QName propQName = null;

                    propQName = CLASS_QNAME;
                    propValue = value.getCLASS();
              serializeChild( propQName, null, propValue, MX_STRING_TYPE_QNAME, true, null, _context);
                    propQName = TICKETID_QNAME;
                    propValue = value.getTICKETID();
              serializeChild( propQName, null, propValue, MX_STRING_TYPE_QNAME, true, null, _context);
    }

    /** Type metadata */
    private static final QName MX_STRING_TYPE_QNAME =
        QNameTable.createQName("http://www.ibm.com/maximo", "MXStringType");
    private static final QName CLASS_QNAME =
            QNameTable.createQName("http://www.ibm.com/maximo", "CLASS");
    private static final QName TICKETID_QNAME =
            QNameTable.createQName("http://www.ibm.com/maximo", "TICKETID");
}
