package com.ibm.ram.ccmdb.ws;

/**
 * The XML schema type UpdateRAMCHANGEResponseType as a bean, with the properties that
 * UpdateRAMCHANGEResponseType_Ser and UpdateRAMCHANGEResponseType_Deser read and write.
 */
public class UpdateRAMCHANGEResponseType extends AbstractMessage {

    public UpdateRAMCHANGEResponseType() {
    }
}
