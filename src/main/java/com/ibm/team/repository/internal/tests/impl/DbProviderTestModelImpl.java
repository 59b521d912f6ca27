/*
 * Implements an EMF model object with five optional String attributes, each kept as a cached field
 * plus one bit in ALL_FLAGS that records whether it has been explicitly set. Each attribute has
 * typed get, set, unset and isSet methods, and these are the single place where a value changes.
 * The reflective eGet, eSet, eUnset and eIsSet methods subtract EOFFSET_CORRECTION from the
 * incoming feature ID and route local IDs 20 to 24 to those typed methods. Any other ID goes to
 * AuditableImpl. toString reads the same flag bits to tell an unset attribute from one that was
 * set to null or to its default.
 */
package com.ibm.team.repository.internal.tests.impl;

import com.ibm.team.repository.common.model.impl.AuditableImpl;
import com.ibm.team.repository.internal.tests.DbProviderTestModel;
import com.ibm.team.repository.internal.tests.DbProviderTestModelHandle;
import com.ibm.team.repository.internal.tests.TestsPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * An implementation of the model object '<em><b>Db Provider Test Model</b></em>'.
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.ibm.team.repository.internal.tests.impl.DbProviderTestModelImpl#getTestAddColumn <em>Test Add Column</em>}</li>
 *   <li>{@link com.ibm.team.repository.internal.tests.impl.DbProviderTestModelImpl#getQueryable <em>Queryable</em>}</li>
 *   <li>{@link com.ibm.team.repository.internal.tests.impl.DbProviderTestModelImpl#getNotQueryable <em>Not Queryable</em>}</li>
 *   <li>{@link com.ibm.team.repository.internal.tests.impl.DbProviderTestModelImpl#getQueryableUnique <em>Queryable Unique</em>}</li>
 *   <li>{@link com.ibm.team.repository.internal.tests.impl.DbProviderTestModelImpl#getMakeNullable <em>Make Nullable</em>}</li>
 * </ul>
 * </p>
 */
public class DbProviderTestModelImpl extends AuditableImpl implements
		DbProviderTestModel {
	/**
	 * A set of bit flags representing the values of boolean attributes and
	 * whether unsetable features are set.
	 */
	protected int ALL_FLAGS = 0;

	/**
	 * The default value of the '{@link #getTestAddColumn() <em>Test Add Column</em>}' attribute.
	 * @see #getTestAddColumn()
	 */
	protected static final String TEST_ADD_COLUMN_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getTestAddColumn() <em>Test Add Column</em>}' attribute.
	 * @see #getTestAddColumn()
	 */
	protected String testAddColumn = TEST_ADD_COLUMN_EDEFAULT;

	/**
	 * The flag representing whether the Test Add Column attribute has been set.
	 */
	protected static final int TEST_ADD_COLUMN_ESETFLAG = 1 << 14;

	/**
	 * The default value of the '{@link #getQueryable() <em>Queryable</em>}' attribute.
	 * @see #getQueryable()
	 */
	protected static final String QUERYABLE_EDEFAULT = "";

	/**
	 * The cached value of the '{@link #getQueryable() <em>Queryable</em>}' attribute.
	 * @see #getQueryable()
	 */
	protected String queryable = QUERYABLE_EDEFAULT;

	/**
	 * The flag representing whether the Queryable attribute has been set.
	 */
	protected static final int QUERYABLE_ESETFLAG = 1 << 15;

	/**
	 * The default value of the '{@link #getNotQueryable() <em>Not Queryable</em>}' attribute.
	 * @see #getNotQueryable()
	 */
	protected static final String NOT_QUERYABLE_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getNotQueryable() <em>Not Queryable</em>}' attribute.
	 * @see #getNotQueryable()
	 */
	protected String notQueryable = NOT_QUERYABLE_EDEFAULT;

	/**
	 * The flag representing whether the Not Queryable attribute has been set.
	 */
	protected static final int NOT_QUERYABLE_ESETFLAG = 1 << 16;

	/**
	 * The default value of the '{@link #getQueryableUnique() <em>Queryable Unique</em>}' attribute.
	 * @see #getQueryableUnique()
	 */
	protected static final String QUERYABLE_UNIQUE_EDEFAULT = "queryableUniqueDefault";

	/**
	 * The cached value of the '{@link #getQueryableUnique() <em>Queryable Unique</em>}' attribute.
	 * @see #getQueryableUnique()
	 */
	protected String queryableUnique = QUERYABLE_UNIQUE_EDEFAULT;

	/**
	 * The flag representing whether the Queryable Unique attribute has been set.
	 */
	protected static final int QUERYABLE_UNIQUE_ESETFLAG = 1 << 17;

	/**
	 * The default value of the '{@link #getMakeNullable() <em>Make Nullable</em>}' attribute.
	 * @see #getMakeNullable()
	 */
	protected static final String MAKE_NULLABLE_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getMakeNullable() <em>Make Nullable</em>}' attribute.
	 * @see #getMakeNullable()
	 */
	protected String makeNullable = MAKE_NULLABLE_EDEFAULT;

	/**
	 * The flag representing whether the Make Nullable attribute has been set.
	 */
	protected static final int MAKE_NULLABLE_ESETFLAG = 1 << 18;

	/**
	 * Difference between the runtime feature IDs of this class and the
	 * local IDs 20 to 24 used in the switches below.
	 */
	private static final int EOFFSET_CORRECTION = TestsPackage.Literals.DB_PROVIDER_TEST_MODEL.getFeatureID(TestsPackage.Literals.DB_PROVIDER_TEST_MODEL__TEST_ADD_COLUMN) - 20;

	/**
	 * Every attribute starts out holding its EDEFAULT value with its flag bit clear, so each isSet
	 * method returns false until its setter runs.
	 */
	protected DbProviderTestModelImpl() {
        super();
    }

	/**
	 * The reflective layer uses this EClass to find feature IDs, and EOFFSET_CORRECTION is
	 * computed from the same literal.
	 */
	@Override
    protected EClass eStaticClass() {
        return TestsPackage.Literals.DB_PROVIDER_TEST_MODEL;
    }

	/**
	 * Returns the cached field as it stands. A null result cannot tell "never set" apart from "set
	 * to null"; isSetTestAddColumn answers that.
	 */
	@Override
    public String getTestAddColumn() {
        return testAddColumn;
    }

	/**
	 * The old flag is read before the OR sets it. The notification's last argument is true only
	 * when this call moves the attribute from unset to set. Passing null still marks the attribute
	 * as set.
	 */
	@Override
    public void setTestAddColumn(String newTestAddColumn) {
        String oldTestAddColumn = testAddColumn;
        testAddColumn = newTestAddColumn;
        boolean oldTestAddColumnESet = (ALL_FLAGS & TEST_ADD_COLUMN_ESETFLAG) != 0;
        ALL_FLAGS |= TEST_ADD_COLUMN_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, EOFFSET_CORRECTION + 20, oldTestAddColumn, testAddColumn, !oldTestAddColumnESet));
    }

	/**
	 * Restores the null default and clears bit 14. The old flag is captured before it is cleared,
	 * so the UNSET notification reports whether the set state actually changed. Unsetting an
	 * attribute that is already unset still notifies if notification is required.
	 */
	@Override
    public void unsetTestAddColumn() {
        String oldTestAddColumn = testAddColumn;
        boolean oldTestAddColumnESet = (ALL_FLAGS & TEST_ADD_COLUMN_ESETFLAG) != 0;
        testAddColumn = TEST_ADD_COLUMN_EDEFAULT;
        ALL_FLAGS &= ~TEST_ADD_COLUMN_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, EOFFSET_CORRECTION + 20, oldTestAddColumn, TEST_ADD_COLUMN_EDEFAULT, oldTestAddColumnESet));
    }

	/**
	 * Reports only the flag bit and not the value, so an attribute explicitly set to its default
	 * still counts as set.
	 */
	@Override
    public boolean isSetTestAddColumn() {
        return (ALL_FLAGS & TEST_ADD_COLUMN_ESETFLAG) != 0;
    }

	/**
	 * Returns the empty string rather than null until a caller sets the value, because
	 * QUERYABLE_EDEFAULT is "".
	 */
	@Override
    public String getQueryable() {
        return queryable;
    }

	/**
	 * The same pattern as setTestAddColumn, with bit 15 and local feature ID 21. A caller may
	 * store null here, which replaces the non-null default.
	 */
	@Override
    public void setQueryable(String newQueryable) {
        String oldQueryable = queryable;
        queryable = newQueryable;
        boolean oldQueryableESet = (ALL_FLAGS & QUERYABLE_ESETFLAG) != 0;
        ALL_FLAGS |= QUERYABLE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, EOFFSET_CORRECTION + 21, oldQueryable, queryable, !oldQueryableESet));
    }

	/**
	 * Puts back the "" default, not null, and clears bit 15. The old value and old flag are read
	 * first so the notification carries both.
	 */
	@Override
    public void unsetQueryable() {
        String oldQueryable = queryable;
        boolean oldQueryableESet = (ALL_FLAGS & QUERYABLE_ESETFLAG) != 0;
        queryable = QUERYABLE_EDEFAULT;
        ALL_FLAGS &= ~QUERYABLE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, EOFFSET_CORRECTION + 21, oldQueryable, QUERYABLE_EDEFAULT, oldQueryableESet));
    }

	/**
	 * A value of "" can come from either the default or an explicit set; only this bit tells the
	 * two apart.
	 */
	@Override
    public boolean isSetQueryable() {
        return (ALL_FLAGS & QUERYABLE_ESETFLAG) != 0;
    }

	/**
	 * The default is null, so an unset attribute reads as null, as with testAddColumn.
	 */
	@Override
    public String getNotQueryable() {
        return notQueryable;
    }

	/**
	 * Uses bit 16 and local feature ID 22, and follows the same order of steps as the other
	 * setters.
	 */
	@Override
    public void setNotQueryable(String newNotQueryable) {
        String oldNotQueryable = notQueryable;
        notQueryable = newNotQueryable;
        boolean oldNotQueryableESet = (ALL_FLAGS & NOT_QUERYABLE_ESETFLAG) != 0;
        ALL_FLAGS |= NOT_QUERYABLE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, EOFFSET_CORRECTION + 22, oldNotQueryable, notQueryable, !oldNotQueryableESet));
    }

	/**
	 * Resets the value to null and clears bit 16, capturing the previous state first for the
	 * notification.
	 */
	@Override
    public void unsetNotQueryable() {
        String oldNotQueryable = notQueryable;
        boolean oldNotQueryableESet = (ALL_FLAGS & NOT_QUERYABLE_ESETFLAG) != 0;
        notQueryable = NOT_QUERYABLE_EDEFAULT;
        ALL_FLAGS &= ~NOT_QUERYABLE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, EOFFSET_CORRECTION + 22, oldNotQueryable, NOT_QUERYABLE_EDEFAULT, oldNotQueryableESet));
    }

	/**
	 * Tests bit 16 alone.
	 */
	@Override
    public boolean isSetNotQueryable() {
        return (ALL_FLAGS & NOT_QUERYABLE_ESETFLAG) != 0;
    }

	/**
	 * Until it is set, this returns the non-null constant QUERYABLE_UNIQUE_EDEFAULT.
	 */
	@Override
    public String getQueryableUnique() {
        return queryableUnique;
    }

	/**
	 * Uses bit 17 and local feature ID 23. Setting the same string as the default still turns the
	 * flag on.
	 */
	@Override
    public void setQueryableUnique(String newQueryableUnique) {
        String oldQueryableUnique = queryableUnique;
        queryableUnique = newQueryableUnique;
        boolean oldQueryableUniqueESet = (ALL_FLAGS & QUERYABLE_UNIQUE_ESETFLAG) != 0;
        ALL_FLAGS |= QUERYABLE_UNIQUE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, EOFFSET_CORRECTION + 23, oldQueryableUnique, queryableUnique, !oldQueryableUniqueESet));
    }

	/**
	 * Restores QUERYABLE_UNIQUE_EDEFAULT and not null, so getQueryableUnique is non-null again
	 * after an unset.
	 */
	@Override
    public void unsetQueryableUnique() {
        String oldQueryableUnique = queryableUnique;
        boolean oldQueryableUniqueESet = (ALL_FLAGS & QUERYABLE_UNIQUE_ESETFLAG) != 0;
        queryableUnique = QUERYABLE_UNIQUE_EDEFAULT;
        ALL_FLAGS &= ~QUERYABLE_UNIQUE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, EOFFSET_CORRECTION + 23, oldQueryableUnique, QUERYABLE_UNIQUE_EDEFAULT, oldQueryableUniqueESet));
    }

	/**
	 * Tests bit 17 alone, independent of the current value.
	 */
	@Override
    public boolean isSetQueryableUnique() {
        return (ALL_FLAGS & QUERYABLE_UNIQUE_ESETFLAG) != 0;
    }

	/**
	 * The default is null.
	 */
	@Override
    public String getMakeNullable() {
        return makeNullable;
    }

	/**
	 * Uses bit 18 and local feature ID 24, the last of this class's five features.
	 */
	@Override
    public void setMakeNullable(String newMakeNullable) {
        String oldMakeNullable = makeNullable;
        makeNullable = newMakeNullable;
        boolean oldMakeNullableESet = (ALL_FLAGS & MAKE_NULLABLE_ESETFLAG) != 0;
        ALL_FLAGS |= MAKE_NULLABLE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, EOFFSET_CORRECTION + 24, oldMakeNullable, makeNullable, !oldMakeNullableESet));
    }

	/**
	 * Resets the value to null and clears bit 18, reporting the prior set state in the UNSET
	 * notification.
	 */
	@Override
    public void unsetMakeNullable() {
        String oldMakeNullable = makeNullable;
        boolean oldMakeNullableESet = (ALL_FLAGS & MAKE_NULLABLE_ESETFLAG) != 0;
        makeNullable = MAKE_NULLABLE_EDEFAULT;
        ALL_FLAGS &= ~MAKE_NULLABLE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, EOFFSET_CORRECTION + 24, oldMakeNullable, MAKE_NULLABLE_EDEFAULT, oldMakeNullableESet));
    }

	/**
	 * Tests bit 18 alone.
	 */
	@Override
    public boolean isSetMakeNullable() {
        return (ALL_FLAGS & MAKE_NULLABLE_ESETFLAG) != 0;
    }

	/**
	 * Turns a runtime feature ID into a local ID before the switch. For example, if the package
	 * gives testAddColumn the runtime ID 25, EOFFSET_CORRECTION is 5, and eGet(27) becomes case 22
	 * and returns getNotQueryable(). The resolve and coreType arguments do not matter for these
	 * String attributes.
	 */
	@Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 20:
                return getTestAddColumn();
            case 21:
                return getQueryable();
            case 22:
                return getNotQueryable();
            case 23:
                return getQueryableUnique();
            case 24:
                return getMakeNullable();
        }
        // Any ID outside 20 to 24 after correction belongs to an inherited feature and is handled
        // by AuditableImpl.
        return super.eGet(featureID, resolve, coreType);
    }

	/**
	 * Casts the value to String without checking, so a value of another type throws
	 * ClassCastException. Going through the typed setters keeps the flag bits and notifications
	 * consistent with direct calls.
	 */
	@Override
    public void eSet(int featureID, Object newValue) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 20:
                setTestAddColumn((String) newValue);
                return;
            case 21:
                setQueryable((String) newValue);
                return;
            case 22:
                setNotQueryable((String) newValue);
                return;
            case 23:
                setQueryableUnique((String) newValue);
                return;
            case 24:
                setMakeNullable((String) newValue);
                return;
        }
        // Inherited features are set by the superclass.
        super.eSet(featureID, newValue);
    }

	/**
	 * Sends each local ID to its typed unset method, so the attribute returns to its own EDEFAULT.
	 */
	@Override
    public void eUnset(int featureID) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 20:
                unsetTestAddColumn();
                return;
            case 21:
                unsetQueryable();
                return;
            case 22:
                unsetNotQueryable();
                return;
            case 23:
                unsetQueryableUnique();
                return;
            case 24:
                unsetMakeNullable();
                return;
        }
        // Inherited features are unset by the superclass.
        super.eUnset(featureID);
    }

	/**
	 * Returns the flag bit for each of these attributes rather than comparing the value with its
	 * default.
	 */
	@Override
    public boolean eIsSet(int featureID) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 20:
                return isSetTestAddColumn();
            case 21:
                return isSetQueryable();
            case 22:
                return isSetNotQueryable();
            case 23:
                return isSetQueryableUnique();
            case 24:
                return isSetMakeNullable();
        }
        // Inherited features are checked by the superclass.
        return super.eIsSet(featureID);
    }

	/**
	 * Maps a feature ID seen through an interface to this class's feature ID. The handle interface
	 * gets -1 for every ID. DbProviderTestModel IDs in the corrected range 20 to 24 map to
	 * themselves and any other ID gets -1. Every other class is handled by the superclass.
	 */
	@Override
    public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
        if (baseClass == DbProviderTestModelHandle.class) {
            return -1;
        }
        if (baseClass == DbProviderTestModel.class) {
            switch (baseFeatureID - EOFFSET_CORRECTION) {
                case 20: return EOFFSET_CORRECTION + 20;
                case 21: return EOFFSET_CORRECTION + 21;
                case 22: return EOFFSET_CORRECTION + 22;
                case 23: return EOFFSET_CORRECTION + 23;
                case 24: return EOFFSET_CORRECTION + 24;
                default: return -1;
            }
        }
        return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
    }

	/**
	 * For a proxy, returns the superclass text alone without the attribute values.
	 */
	@Override
    public String toString() {
        if (eIsProxy()) return super.toString();

        // Adds each attribute's value, or "<unset>" when its flag is clear. An attribute
        // explicitly set to null prints as "null", because StringBuffer.append writes null that
        // way.
        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (testAddColumn: ");
        if ((ALL_FLAGS & TEST_ADD_COLUMN_ESETFLAG) != 0) result.append(testAddColumn); else result.append("<unset>");
        result.append(", queryable: ");
        if ((ALL_FLAGS & QUERYABLE_ESETFLAG) != 0) result.append(queryable); else result.append("<unset>");
        result.append(", notQueryable: ");
        if ((ALL_FLAGS & NOT_QUERYABLE_ESETFLAG) != 0) result.append(notQueryable); else result.append("<unset>");
        result.append(", queryableUnique: ");
        if ((ALL_FLAGS & QUERYABLE_UNIQUE_ESETFLAG) != 0) result.append(queryableUnique); else result.append("<unset>");
        result.append(", makeNullable: ");
        if ((ALL_FLAGS & MAKE_NULLABLE_ESETFLAG) != 0) result.append(makeNullable); else result.append("<unset>");
        // Closes the parenthesis opened before the first attribute.
        result.append(')');
        return result.toString();
    }
} //DbProviderTestModelImpl
