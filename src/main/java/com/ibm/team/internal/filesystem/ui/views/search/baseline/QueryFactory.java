/*
 * Collects the predicates, ordering and input-argument values for one item query, then freezes. A
 * caller creates it from a query model and requests typed input args. Each new*Arg call makes the
 * placeholder on the query and records its value in arguments, in call order. The caller then adds
 * predicates and ordering and calls createQuery, which ANDs the predicates into one filter and
 * sets invariant. After that, every mutating call throws IllegalStateException. getParameters
 * returns the recorded values in the order their args were created.
 */
package com.ibm.team.internal.filesystem.ui.views.search.baseline;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.ast.IBooleanInputArg;
import com.ibm.team.repository.common.query.ast.IDateTimeInputArg;
import com.ibm.team.repository.common.query.ast.IEnumInputArg;
import com.ibm.team.repository.common.query.ast.IField;
import com.ibm.team.repository.common.query.ast.IItemHandleInputArg;
import com.ibm.team.repository.common.query.ast.IItemQueryModel;
import com.ibm.team.repository.common.query.ast.INumericInputArg;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.query.ast.IStringField;
import com.ibm.team.repository.common.query.ast.IStringInputArg;
import com.ibm.team.repository.common.query.ast.IUUIDInputArg;
import com.ibm.team.scm.common.internal.util.ItemId;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class QueryFactory {
    private IItemQuery query;
    private List<IPredicate> predicates = new ArrayList<IPredicate>();
    private List<Object> arguments = new ArrayList<Object>();
    /**
     * Stays false until createQuery runs, and checkState refuses changes once it is true.
     */
    private boolean invariant;

    private QueryFactory(IItemQuery query) {
        this.query = query;
    }
    
    public static QueryFactory create(IItemQueryModel qm) {
        return new QueryFactory((IItemQuery) IItemQuery.FACTORY.newInstance(qm));
    }
    
    /**
     * A repeat call returns the same query without attaching the filters again, which would
     * otherwise apply them twice.
     */
    public IItemQuery createQuery() {
        if (invariant) {
            return query;
        }
        invariant = true;
        attachFilters(query, predicates);
        return query;
    }
    
    /**
     * As with every new*Arg method, the value is appended to arguments in call order.
     * getParameters therefore lists it in the same position as this arg's creation.
     */
    public IDateTimeInputArg newDateTimeArg(Date value) {
        checkState();
        IDateTimeInputArg result = query.newDateTimeArg();
        arguments.add(value);
        return result;
    }
    
    public INumericInputArg newBigDecimalArg(BigDecimal value) {
        checkState();
        INumericInputArg result = query.newBigDecimalArg();
        arguments.add(value);
        return result;
    }
    
    public IEnumInputArg newEnumArg(int value) {
        checkState();
        IEnumInputArg result = query.newEnumArg();
        arguments.add(value);
        return result;
    }

    @SuppressWarnings("boxing")
	public INumericInputArg newIntegerArg(int value) {
        checkState();
        INumericInputArg result = query.newIntegerArg();
        arguments.add(value);
        return result;
    }
    
    @SuppressWarnings("boxing")
	public INumericInputArg newLongArg(long value) {
        checkState();
        INumericInputArg result = query.newLongArg();
        arguments.add(value);
        return result;
    }
    
    @SuppressWarnings("boxing")
	public IBooleanInputArg newBooleanArg(boolean value) {
        checkState();
        IBooleanInputArg result = query.newBooleanArg();
        arguments.add(value);
        return result;
    }

    /**
     * Stores the ItemId's handle rather than the id, so both item-argument kinds put handles into
     * the parameter list.
     */
    public IItemHandleInputArg newItemIdArg(ItemId value) {
        checkState();
        IItemHandleInputArg result = query.newItemHandleArg();
        arguments.add(value.toHandle());
        return result;
    }
    
    public IItemHandleInputArg newItemHandleArg(IItemHandle value) {
        checkState();
        IItemHandleInputArg result = query.newItemHandleArg();
        arguments.add(value);
        return result;
    }
    
    public IStringInputArg newStringArg(String value) {
        checkState();
        IStringInputArg result = query.newStringArg();
        arguments.add(value);
        return result;
    }
    
    public IUUIDInputArg newUUIDArg(UUID value) {
        checkState();
        IUUIDInputArg result = query.newUUIDArg();
        arguments.add(value);
        return result;
    }
    
    
    /**
     * Predicates are only collected here. They reach the query when createQuery combines them.
     */
    public void addPredicate(IPredicate toAdd) {
        checkState();
        predicates.add(toAdd);
    }

    private void checkState() {
        if (invariant) {
            throw new IllegalStateException("QueryFactory cannot be modified once it has been used"); //$NON-NLS-1$
        }
    }

    /**
     * Unlike predicates, ordering is applied to the query at once, but it is still blocked after
     * freezing.
     */
    public void orderBy (IField field, boolean ascending) {
        checkState();
        if (ascending) {
            this.query.orderByAsc(field);
        } else {
            this.query.orderByDsc(field);
        }
    }
    
    public void orderByUsingLocale (IStringField field, boolean ascending) {
        checkState();
        if (ascending) {
            this.query.orderByAscUsingLocale(field);
        } else {
            this.query.orderByDscUsingLocale(field);
        }
    }

    /**
     * @return the value of parameters added to this object.
     */
    public Object[] getParameters() {
        // This method is not guarded by checkState, so it works before or after createQuery. It
        // returns a new array each call.
        return arguments.toArray();
    }

    /**
     * Folds the list left to right with AND: [a, b, c] becomes a._and(b)._and(c). A single
     * predicate is used as it is, and an empty list leaves the query with no filter.
     */
    public static void attachFilters(IItemQuery query, List<IPredicate> predicates) {
        if (predicates.size() > 0) {
            IPredicate currentPredicate = predicates.get(0);
            // The first predicate already seeds currentPredicate, so the loop skips it instead of
            // ANDing it with itself.
            boolean isFirst = true;
            for (IPredicate predicate : predicates) {
                if (isFirst) {
                    isFirst = false;
                } else {
                    currentPredicate = currentPredicate._and(predicate);
                }
            }
            query.filter(currentPredicate);
        }
    }

}
