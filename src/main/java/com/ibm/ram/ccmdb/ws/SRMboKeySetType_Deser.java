package com.ibm.ram.ccmdb.ws;

import com.ibm.ws.webservices.engine.description.TypeDesc;
import com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializer;
import com.ibm.ws.webservices.engine.utils.QNameTable;

import java.util.List;

import javax.xml.namespace.QName;

/** Bean deserializer for {@link com.ibm.ram.ccmdb.ws.SRMboKeySetType}. */
public class SRMboKeySetType_Deser extends BeanDeserializer {
    /** Construct a Bean deserializer for {@link com.ibm.ram.ccmdb.ws.SRMboKeySetType}. */
    public SRMboKeySetType_Deser(Class _javaType, QName _xmlType, TypeDesc _typeDesc) {
        super(_javaType, _xmlType, _typeDesc);
    }

    /** Create an instance of {@link com.ibm.ram.ccmdb.ws.SRMboKeySetType}. */
    public void createValue() {
        value = new SRMboKeySetType();
    }

    /** Try to set an element field from a {@link String}. */
    @Override
    protected boolean tryElementSetFromString(QName _qName, String _value) {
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
        // SR, the only child, is a repeated element and is set only through the List path, so no
        // single-object name is accepted.
        return false;
    }

    /** Try to set an element field from a {@link List}. */
    @Override
    protected boolean tryElementSetFromList(QName _qName, List _value) {
        if (_qName == SR_QNAME) {
            // The array is sized to the list, so toArray fills it in place. An empty list gives a
            // zero-length array, and an entry that is not an SRKeyType makes toArray throw
            // ArrayStoreException.
            SRKeyType[] array = new SRKeyType[_value.size()];
            _value.toArray(array);
            ((SRMboKeySetType)value).setSR(array);
            return true;
        }
        return false;
    }

    /** QNames of the {@link com.ibm.ram.ccmdb.ws.SRMboKeySetType}'s children elements. */
    private static final QName SR_QNAME =
            QNameTable.createQName("http://www.ibm.com/maximo", "SR");
}
