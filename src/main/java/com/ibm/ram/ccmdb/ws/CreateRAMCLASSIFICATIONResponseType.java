package com.ibm.ram.ccmdb.ws;

/**
 * The XML schema type CreateRAMCLASSIFICATIONResponseType as a bean, with the properties that
 * CreateRAMCLASSIFICATIONResponseType_Ser and CreateRAMCLASSIFICATIONResponseType_Deser read and
 * write.
 */
public class CreateRAMCLASSIFICATIONResponseType extends AbstractMessage {
    private CLASSSTRUCTUREMboKeySetType CLASSSTRUCTUREMboKeySet;

    public CreateRAMCLASSIFICATIONResponseType() {
    }

    public CLASSSTRUCTUREMboKeySetType getCLASSSTRUCTUREMboKeySet() {
        return CLASSSTRUCTUREMboKeySet;
    }

    public void setCLASSSTRUCTUREMboKeySet(CLASSSTRUCTUREMboKeySetType CLASSSTRUCTUREMboKeySet) {
        this.CLASSSTRUCTUREMboKeySet = CLASSSTRUCTUREMboKeySet;
    }
}
