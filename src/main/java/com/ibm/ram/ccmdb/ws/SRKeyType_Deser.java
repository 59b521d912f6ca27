package com.ibm.ram.ccmdb.ws;

import com.ibm.ws.webservices.engine.description.TypeDesc;
import com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializer;
import com.ibm.ws.webservices.engine.utils.QNameTable;

import java.util.List;

import javax.xml.namespace.QName;

/** Bean deserializer for {@link com.ibm.ram.ccmdb.ws.SRKeyType}. */
public class SRKeyType_Deser extends BeanDeserializer {
    /** Construct a Bean deserializer for {@link com.ibm.ram.ccmdb.ws.SRKeyType}. */
    public SRKeyType_Deser(Class _javaType, QName _xmlType, TypeDesc _typeDesc) {
        super(_javaType, _xmlType, _typeDesc);
    }

    /** Create an instance of {@link com.ibm.ram.ccmdb.ws.SRKeyType}. */
    public void createValue() {
        // value is the inherited field that the setters below cast and fill.
        value = new SRKeyType();
    }

    /** Try to set an element field from a {@link String}. */
    @Override
    protected boolean tryElementSetFromString(QName _qName, String _value) {
        // Both children are MXStringType beans, so nothing is set from plain text. Returning false
        // leaves the name unhandled here.
        return false;
    }

    /** Try to set an attribute field from a {@link String}. */
    @Override
    protected boolean tryAttributeSetFromString(QName _qName, String _value) {
        return false;
    }

    /** Try to set an element field from a {@link Object}. */
    @Override
    protected boolean tryElementSetFromObject(QName _qName, Object _value) {
        // Names are matched with ==, which relies on the engine passing the same instance that
        // QNameTable.createQName returns; an equal QName made with new would match nothing. The
        // cast throws ClassCastException if the value is not an MXStringType.
        if (_qName == CLASS_QNAME) {
            ((SRKeyType)value).setCLASS((MXStringType)_value);
            return true;
        }
        if (_qName == TICKETID_QNAME) {
            ((SRKeyType)value).setTICKETID((MXStringType)_value);
            return true;
        }
        return false;
    }

    /** Try to set an element field from a {@link List}. */
    @Override
    protected boolean tryElementSetFromList(QName _qName, List _value) {
                                return false;
    }

    /** QNames of the {@link com.ibm.ram.ccmdb.ws.SRKeyType}'s children elements. */
    private static final QName CLASS_QNAME =
            QNameTable.createQName("http://www.ibm.com/maximo", "CLASS");
    private static final QName TICKETID_QNAME =
            QNameTable.createQName("http://www.ibm.com/maximo", "TICKETID");
}
