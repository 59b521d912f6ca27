package com.ibm.team.jis.lqe.espresso.trsparser;

/**
 * An enumeration of the kinds of TRS changes.
 */
public enum ChangeKind {

    /**
     * A change that represents the creation of a resource.
     */
    CREATION,

    /**
     * A change that represents a modification of a resource.
     */
    MODIFICATION,

    /**
     * A change that represents the deletion of a resource.
     */
    DELETION;

}
