package com.ibm.team.workitem.web.client.internal.query;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.team.workitem.web.client.dtos.query.OperatorDTO;

/**
 * An operator as used for query terms or expressions on an attribute. For
 * those operators that have subterms and should be used for querying this is an
 * operator with arity greater than 1.
 *
 */
public class Operator extends DojoObject {

    /**
     * Logical or-operator for expression terms.
     */
    public static final Operator OR   = new Operator("OR", "OR"); //$NON-NLS-1$ //$NON-NLS-2$

    /**
     * Logical and-operator for expression terms.
     */
    public static final Operator AND  = new Operator("AND", "AND"); //$NON-NLS-1$ //$NON-NLS-2$

    /**
     * Factory for Operator from DTOs.
     *
     * @param dto
     *            the Operator DTO to create the Operator object from
     * @return the Operator object from the given DTO
     */
    public static Operator createFromDTO(OperatorDTO dto) {
        // The DTO must not be null. Arity is copied here but not in createFromId.
        Operator result = new Operator(dto.id, dto.label);
        result._arity = dto.arity;
        return result;
    }

    public static Operator createFromId(/* string */String operatorId) {
        // Ids AND and OR return the shared constants. setArity on them therefore affects every
        // user of OR and AND.
        if (OR.getId().equals(operatorId)) {
            return OR;
        }
        if (AND.getId().equals(operatorId)) {
            return AND;
        }
        // Unknown ids get a new instance with the id also used as label and arity left unset.
        return new Operator(operatorId, operatorId);
    }

    public static OperatorDTO[] createDTOs(Operator[] operators) {
        // A null array maps to null, but a null element throws.
        if(operators == null){
            return null;
        }
        OperatorDTO[] result = new OperatorDTO[operators.length];
        for (int i = 0; i < result.length; i++) {
            result[i] = operators[i].createDTO();
        }
        return result;
    }

    private final/* string */String  _id;

    private final/* string */String  _label;

    private int _arity;

    public Operator(/* string */String id, /* string */String label) {
        _id = id;
        _label = label;
    }

    public /* string */String getId() {
        return _id;
    }

    public /* string */String getLabel() {
        return _label;
    }

    public void setArity(int arity) {
        _arity = arity;
    }

    public int getArity() {
        return _arity;
    }

    /**
     * Create JavaBean for this operator.
     *
     * @return the operator JavaBean
     */
    public OperatorDTO createDTO() {
        OperatorDTO result = new OperatorDTO();

        // A null id or label is left off the DTO, while arity is always written.
        if (_id != null) {
            result.id = _id;
        }
        if (_label != null) {
            result.label = _label;
        }
        result.arity = _arity;

        return result;
    }
}
