package com.ibm.ram.ccmdb.ws;

/**
 * The XML schema type SyncRAMCHANGEResponseType as a bean, with the properties that
 * SyncRAMCHANGEResponseType_Ser and SyncRAMCHANGEResponseType_Deser read and write.
 */
public class SyncRAMCHANGEResponseType extends AbstractMessage {

    public SyncRAMCHANGEResponseType() {
    }
}
