package com.ibm.ram.ccmdb.ws;

/**
 * The XML schema type CreateRAMAUTHCIResponseType as a bean, with the properties that
 * CreateRAMAUTHCIResponseType_Helper, CreateRAMAUTHCIResponseType_Ser and
 * CreateRAMAUTHCIResponseType_Deser read and write.
 */
public class CreateRAMAUTHCIResponseType extends AbstractMessage {
    private CIMboKeySetType CIMboKeySet;

    public CreateRAMAUTHCIResponseType() {
    }

    public CIMboKeySetType getCIMboKeySet() {
        return CIMboKeySet;
    }

    public void setCIMboKeySet(CIMboKeySetType CIMboKeySet) {
        this.CIMboKeySet = CIMboKeySet;
    }
}
