package com.ibm.ram.ccmdb.ws;

/**
 * The XML schema type DeleteRAMOMPResponseType as a bean, with the properties that
 * DeleteRAMOMPResponseType_Ser and DeleteRAMOMPResponseType_Deser read and write.
 */
public class DeleteRAMOMPResponseType extends AbstractMessage {

    public DeleteRAMOMPResponseType() {
    }
}
