package com.ibm.ram.ccmdb.ws;

/**
 * The XML schema type UpdateRAMOMPResponseType as a bean, with the properties that
 * UpdateRAMOMPResponseType_Ser and UpdateRAMOMPResponseType_Deser read and write.
 */
public class UpdateRAMOMPResponseType extends AbstractMessage {

    public UpdateRAMOMPResponseType() {
    }
}
