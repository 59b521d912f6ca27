package com.ibm.ram.ccmdb.ws;

/**
 * The XML schema type UpdateRAMCLASSIFICATIONResponseType as a bean, with the properties that
 * UpdateRAMCLASSIFICATIONResponseType_Ser and UpdateRAMCLASSIFICATIONResponseType_Deser read and
 * write.
 */
public class UpdateRAMCLASSIFICATIONResponseType extends AbstractMessage {

    public UpdateRAMCLASSIFICATIONResponseType() {
    }
}
