package com.ibm.ram.ccmdb.ws;

/**
 * The XML schema type SyncRAMPMCOMSRResponseType as a bean, with the properties that
 * SyncRAMPMCOMSRResponseType_Ser and SyncRAMPMCOMSRResponseType_Deser read and write.
 */
public class SyncRAMPMCOMSRResponseType extends AbstractMessage {

    public SyncRAMPMCOMSRResponseType() {
    }
}
