package com.ibm.ram.ccmdb.ws;

/**
 * The XML schema type DeleteRAMCITEMPLATEResponseType as a bean, with the properties that
 * DeleteRAMCITEMPLATEResponseType_Ser and DeleteRAMCITEMPLATEResponseType_Deser read and write.
 */
public class DeleteRAMCITEMPLATEResponseType extends AbstractMessage {

    public DeleteRAMCITEMPLATEResponseType() {
    }
}
