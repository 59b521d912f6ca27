package com.ibm.ram.ccmdb.ws;

/**
 * The XML schema type SyncRAMOMPResponseType as a bean, with the properties that
 * SyncRAMOMPResponseType_Ser and SyncRAMOMPResponseType_Deser read and write.
 */
public class SyncRAMOMPResponseType extends AbstractMessage {

    public SyncRAMOMPResponseType() {
    }
}
