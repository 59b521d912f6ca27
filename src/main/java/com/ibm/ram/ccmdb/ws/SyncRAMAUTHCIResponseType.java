package com.ibm.ram.ccmdb.ws;

/**
 * The XML schema type SyncRAMAUTHCIResponseType as a bean, with the properties that
 * SyncRAMAUTHCIResponseType_Ser and SyncRAMAUTHCIResponseType_Deser read and write.
 */
public class SyncRAMAUTHCIResponseType extends AbstractMessage {

    public SyncRAMAUTHCIResponseType() {
    }
}
