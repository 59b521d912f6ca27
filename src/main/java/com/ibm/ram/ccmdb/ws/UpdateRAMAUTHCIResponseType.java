package com.ibm.ram.ccmdb.ws;

/**
 * The XML schema type UpdateRAMAUTHCIResponseType as a bean, with the properties that
 * UpdateRAMAUTHCIResponseType_Ser and UpdateRAMAUTHCIResponseType_Deser read and write.
 */
public class UpdateRAMAUTHCIResponseType extends AbstractMessage {

    public UpdateRAMAUTHCIResponseType() {
    }
}
