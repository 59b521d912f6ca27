package com.ibm.ram.ccmdb.ws;

/**
 * The XML schema type UpdateRAMSRResponseType as a bean, with the properties that
 * UpdateRAMSRResponseType_Ser and UpdateRAMSRResponseType_Deser read and write.
 */
public class UpdateRAMSRResponseType extends AbstractMessage {

    public UpdateRAMSRResponseType() {
    }
}
