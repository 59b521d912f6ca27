package com.ibm.ram.ccmdb.ws;

/**
 * The XML schema type DeleteRAMCHANGEResponseType as a bean, with the properties that
 * DeleteRAMCHANGEResponseType_Ser and DeleteRAMCHANGEResponseType_Deser read and write.
 */
public class DeleteRAMCHANGEResponseType extends AbstractMessage {

    public DeleteRAMCHANGEResponseType() {
    }
}
