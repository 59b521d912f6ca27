package com.ibm.ram.ccmdb.ws;

/**
 * The attributes that every record of an object structure carries: what is to be done with it,
 * the relationship it stands in to its parent record and the deleteForInsert flag.
 */
public abstract class AbstractRecord implements java.io.Serializable {
    private ProcessingActionType action;
    private String relationship;
    private String deleteForInsert;

    public ProcessingActionType getAction() {
        return action;
    }

    public void setAction(ProcessingActionType action) {
        this.action = action;
    }

    public String getRelationship() {
        return relationship;
    }

    public void setRelationship(String relationship) {
        this.relationship = relationship;
    }

    public String getDeleteForInsert() {
        return deleteForInsert;
    }

    public void setDeleteForInsert(String deleteForInsert) {
        this.deleteForInsert = deleteForInsert;
    }
}
