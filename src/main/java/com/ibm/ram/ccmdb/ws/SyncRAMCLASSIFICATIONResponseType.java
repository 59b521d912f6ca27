package com.ibm.ram.ccmdb.ws;

/**
 * The XML schema type SyncRAMCLASSIFICATIONResponseType as a bean, with the properties that
 * SyncRAMCLASSIFICATIONResponseType_Ser and SyncRAMCLASSIFICATIONResponseType_Deser read and
 * write.
 */
public class SyncRAMCLASSIFICATIONResponseType extends AbstractMessage {

    public SyncRAMCLASSIFICATIONResponseType() {
    }
}
