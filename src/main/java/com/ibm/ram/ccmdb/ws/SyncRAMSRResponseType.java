package com.ibm.ram.ccmdb.ws;

/**
 * The XML schema type SyncRAMSRResponseType as a bean, with the properties that
 * SyncRAMSRResponseType_Ser and SyncRAMSRResponseType_Deser read and write.
 */
public class SyncRAMSRResponseType extends AbstractMessage {

    public SyncRAMSRResponseType() {
    }
}
