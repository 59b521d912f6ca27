/*
 * Holds one column of a row change with its old and new values. The values are normalised into the
 * form that is bound to SQL: UUIDs become their string value, EMF enum literals become their
 * integer value, and anything else is kept as it is. The FeatureMap constructor takes the
 * feature's first attribute column and the attribute's type and then delegates to the column
 * constructor. Equality and hashing combine column identity with equality of the values.
 */
package com.ibm.team.repository.service.internal.dataaccess.write2;

import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.service.internal.rdbmap.ColumnMap;
import com.ibm.team.repository.service.internal.rdbmap.FeatureMap;

import org.eclipse.emf.common.util.Enumerator;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EEnum;

/**
 * A ColumnChange contains a column, old value for the column and new value for the column.
 * If the ColumnChange is an insert old value is null.
 * If the ColumnChange is a delete new value is null.
 *
 */
public class ColumnChange {

    /**
     * Format string used by toString, filled with the column, the old value and the new value in
     * that order.
     */
    static final String COLUMN_CHANGE_TO_STRING = "ColumnChange[column=%s, oldValue=%s, newValue=%s]"; //$NON-NLS-1$

    private ColumnMap column;
    private Object oldValue;
    private Object newValue;

    public ColumnChange (FeatureMap feature, Object oldValue, Object newValue) {
        // The feature must be an EAttribute, otherwise the cast throws ClassCastException. Only
        // the first attribute column is recorded, even if the feature maps to more.
        this(feature.getFirstAttributeColumn(), ((EAttribute) feature.getFeature()).getEType(), oldValue, newValue);
    }

    /**
     * Either feature or colMap and type must be provided.
     *
     * @param column
     * @param type
     * @param oldValue
     * @param newValue
     */
    public ColumnChange (ColumnMap column, EClassifier type, Object oldValue, Object newValue) {
        this.column = column;

        // extract actual values for enums and UUIDs
        if (type == RepositoryPackage.eINSTANCE.getUUID()) {
            this.oldValue = oldValue == null? null: ((UUID) oldValue).getUuidValue();
            this.newValue = newValue == null? null: ((UUID) newValue).getUuidValue();
        } else if (type instanceof EEnum) {
            // Enum literals are stored as their integer value, so a literal whose getValue is 2 is
            // stored as Integer 2. Null stays null in every branch.
            this.oldValue = oldValue == null? null: Integer.valueOf(((Enumerator) oldValue).getValue());
            this.newValue = newValue == null? null: Integer.valueOf(((Enumerator) newValue).getValue());
        } else {
            this.oldValue = oldValue;
            this.newValue = newValue;
        }
    }

    public ColumnMap getColumn() {
        return column;
    }

    public Object getOldValue() {
        return oldValue;
    }

    public Object getNewValue() {
        return newValue;
    }

    @Override
    public boolean equals(Object obj) {
        // This call to Object.equals only tests identity, so it is a quick path for the same
        // instance.
        if (super.equals(obj)) {
            return true;
        }
        if (!(obj instanceof ColumnChange)) {
            return false;
        }
        ColumnChange comp = (ColumnChange) obj;
        // Columns are compared by reference, not by equals.
        if (comp.column != this.column) {
            return false;
        }
        // A value check returns false only when the other value is non-null, is not the same
        // reference, and is not equal to this one.
        if (comp.oldValue != this.oldValue && comp.oldValue != null && !comp.oldValue.equals(this.oldValue)) {
            return false;
        }
        if (comp.newValue != this.newValue && comp.newValue != null && !comp.newValue.equals(this.newValue)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode () {
        // Each part is folded in with multiplier 37, and a null part adds 0. Two changes that are
        // equal by value and share a column object therefore hash the same.
        int result = 1;
        result = 37 * result + (this.column == null ? 0 : this.column.hashCode());
        result = 37 * result + (this.oldValue == null ? 0 : this.oldValue.hashCode());
        result = 37 * result + (this.newValue == null ? 0 : this.newValue.hashCode());
        return result;
    }

    @Override
    public String toString () {
        return String.format(COLUMN_CHANGE_TO_STRING, this.column, this.oldValue, this.newValue);
    }
}
