package com.ibm.ram.ccmdb.ws;

/**
 * The XML schema type UpdateRAMCITEMPLATEResponseType as a bean, with the properties that
 * UpdateRAMCITEMPLATEResponseType_Ser and UpdateRAMCITEMPLATEResponseType_Deser read and write.
 */
public class UpdateRAMCITEMPLATEResponseType extends AbstractMessage {

    public UpdateRAMCITEMPLATEResponseType() {
    }
}
