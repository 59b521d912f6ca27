package com.ibm.ram.ccmdb.ws;

/**
 * The XML schema type SyncRAMCITEMPLATEResponseType as a bean, with the properties that
 * SyncRAMCITEMPLATEResponseType_Ser and SyncRAMCITEMPLATEResponseType_Deser read and write.
 */
public class SyncRAMCITEMPLATEResponseType extends AbstractMessage {

    public SyncRAMCITEMPLATEResponseType() {
    }
}
