package com.ibm.ram.ccmdb.ws;

/**
 * The XML schema type DeleteRAMPMCOMSRResponseType as a bean, with the properties that
 * DeleteRAMPMCOMSRResponseType_Ser and DeleteRAMPMCOMSRResponseType_Deser read and write.
 */
public class DeleteRAMPMCOMSRResponseType extends AbstractMessage {

    public DeleteRAMPMCOMSRResponseType() {
    }
}
