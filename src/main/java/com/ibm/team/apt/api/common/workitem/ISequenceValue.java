package com.ibm.team.apt.api.common.workitem;

/**
 * Internal representation of a sequence value for work items to allow ordering of work items in plan (using letters). <br>
 * The letters should be sorted as follows: <br>
 * * new < "0" < "1" < ... < "9" < "A" < "B" < ... < "Z" < "a" < "b" < ... < "z"
 */
public interface ISequenceValue {

    /**
     * Factory interface which delivers the first, the last, or a value between two values of a ISequenceValue <br>
     * valueOf and successor and predecessor will be used for assigning initial sequence-value of saved work-items <br>
     * In addition between may be used to derive the sequence-value of a moved item from its neighbors
     */
    public interface Factory {

        /**
         * @param project
         * @param eid
         * @return String encoded sequence value for a item in a plan with direct EID.
         */
        ISequenceValue valueOf( String project, String eid );

        /**
         * @param sv
         * @return value of the item after sv in an ordered list of values.
         */
        ISequenceValue successor( ISequenceValue sv );

        /**
         * @param sv
         * @return value of the item before sv in an ordered list of values.
         */
        ISequenceValue predecessor( ISequenceValue sv );

        /**
         * @param sv1
         * @param sv2
         * @return value between sv1 and sv2 in an ordered list of values.
         */
        ISequenceValue between( ISequenceValue sv1, ISequenceValue sv2 );
    }

    static final ISequenceValue INITIAL = null;
    static final ISequenceValue NEW = null;
    static final Factory FACTORY = null;

    /**
     * A new value sorts before every digit and letter, as in the order above.
     */
    boolean isNew();

    /**
     * Serialization takes the eid, so the encoded form can depend on the item.
     */
    String serializeSequenceValue( String eid );

    /**
     * Redeclared so that implementations define equality by value, consistent with compareTo.
     */
    @Override
    boolean equals( Object object );

    /**
     * Must keep the order new < digits < uppercase < lowercase, which matches ASCII order for
     * these characters.
     */
    int compareTo( ISequenceValue that );

}
