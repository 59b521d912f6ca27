package com.ibm.ram.ccmdb.ws;

/**
 * The XML schema type DeleteRAMCLASSIFICATIONResponseType as a bean, with the properties that
 * DeleteRAMCLASSIFICATIONResponseType_Ser and DeleteRAMCLASSIFICATIONResponseType_Deser read and
 * write.
 */
public class DeleteRAMCLASSIFICATIONResponseType extends AbstractMessage {

    public DeleteRAMCLASSIFICATIONResponseType() {
    }
}
