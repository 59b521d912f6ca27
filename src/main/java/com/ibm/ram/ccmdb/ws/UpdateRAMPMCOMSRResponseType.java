package com.ibm.ram.ccmdb.ws;

/**
 * The XML schema type UpdateRAMPMCOMSRResponseType as a bean, with the properties that
 * UpdateRAMPMCOMSRResponseType_Ser and UpdateRAMPMCOMSRResponseType_Deser read and write.
 */
public class UpdateRAMPMCOMSRResponseType extends AbstractMessage {

    public UpdateRAMPMCOMSRResponseType() {
    }
}
