package com.ibm.ram.ccmdb.ws;

/**
 * The XML schema type DeleteRAMAUTHCIResponseType as a bean, with the properties that
 * DeleteRAMAUTHCIResponseType_Ser and DeleteRAMAUTHCIResponseType_Deser read and write.
 */
public class DeleteRAMAUTHCIResponseType extends AbstractMessage {

    public DeleteRAMAUTHCIResponseType() {
    }
}
