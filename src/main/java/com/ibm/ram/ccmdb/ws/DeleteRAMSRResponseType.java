package com.ibm.ram.ccmdb.ws;

/**
 * The XML schema type DeleteRAMSRResponseType as a bean, with the properties that
 * DeleteRAMSRResponseType_Ser and DeleteRAMSRResponseType_Deser read and write.
 */
public class DeleteRAMSRResponseType extends AbstractMessage {

    public DeleteRAMSRResponseType() {
    }
}
