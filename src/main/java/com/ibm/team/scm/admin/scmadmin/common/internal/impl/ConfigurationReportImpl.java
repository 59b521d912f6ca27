/*
 * Holds nine long counters for a report about selections and configurations as an EMF model
 * object. Each counter has a default of 0 and its own "has been set" bit in the shared ALL_FLAGS
 * int. The typed setters and unsetters change a counter and its bit together. When notification is
 * required, they send a SET or UNSET notification that carries the old value, the new value and
 * the set-state information. The reflective eGet, eSet, eUnset and eIsSet methods map a
 * ScmadminPackage feature ID onto those typed methods, so generic EMF code and direct callers read
 * and write the same fields. toString reads the same bits to print each value or "<unset>".
 */
package com.ibm.team.scm.admin.scmadmin.common.internal.impl;

import com.ibm.team.scm.admin.scmadmin.common.internal.ConfigurationReport;
import com.ibm.team.scm.admin.scmadmin.common.internal.ScmadminPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * <!-- begin-user-doc --> An implementation of the model object '
 * <em><b>Configuration Report</b></em>'. <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.ibm.team.scm.admin.scmadmin.common.internal.impl.ConfigurationReportImpl#getNumSelections <em>Num Selections</em>}</li>
 *   <li>{@link com.ibm.team.scm.admin.scmadmin.common.internal.impl.ConfigurationReportImpl#getNumConfigurations <em>Num Configurations</em>}</li>
 *   <li>{@link com.ibm.team.scm.admin.scmadmin.common.internal.impl.ConfigurationReportImpl#getNumConfigurationsWithOverrides <em>Num Configurations With Overrides</em>}</li>
 *   <li>{@link com.ibm.team.scm.admin.scmadmin.common.internal.impl.ConfigurationReportImpl#getNumSelectionsOverridden <em>Num Selections Overridden</em>}</li>
 *   <li>{@link com.ibm.team.scm.admin.scmadmin.common.internal.impl.ConfigurationReportImpl#getNumSelectionsOverriddenWithNull <em>Num Selections Overridden With Null</em>}</li>
 *   <li>{@link com.ibm.team.scm.admin.scmadmin.common.internal.impl.ConfigurationReportImpl#getNumNewSelectionsInOverrides <em>Num New Selections In Overrides</em>}</li>
 *   <li>{@link com.ibm.team.scm.admin.scmadmin.common.internal.impl.ConfigurationReportImpl#getNumSelectionsNotOverridden <em>Num Selections Not Overridden</em>}</li>
 *   <li>{@link com.ibm.team.scm.admin.scmadmin.common.internal.impl.ConfigurationReportImpl#getNumConfigurationsCompletelyOverridden <em>Num Configurations Completely Overridden</em>}</li>
 *   <li>{@link com.ibm.team.scm.admin.scmadmin.common.internal.impl.ConfigurationReportImpl#getNumSelectionsSavedByCompleteOverride <em>Num Selections Saved By Complete Override</em>}</li>
 * </ul>
 * </p>
 */
public class ConfigurationReportImpl extends EObjectImpl implements
		ConfigurationReport {
	/**
	 * Bit set holding the "has been set" flag of each attribute.
	 */
	protected int ALL_FLAGS = 0;

	/**
	 * The default value of the '{@link #getNumSelections()
	 * <em>Num Selections</em>}' attribute.
	 * 
	 * @see #getNumSelections()
	 */
	protected static final long NUM_SELECTIONS_EDEFAULT = 0L;

	/**
	 * The cached value of the '{@link #getNumSelections() <em>Num Selections</em>}' attribute.
	 * @see #getNumSelections()
	 */
	protected long numSelections = NUM_SELECTIONS_EDEFAULT;


	/**
	 * This is true if the Num Selections attribute has been set.
	 */
	protected static final int NUM_SELECTIONS_ESETFLAG = 1 << 0;

	/**
	 * The default value of the '{@link #getNumConfigurations() <em>Num Configurations</em>}' attribute.
	 * @see #getNumConfigurations()
	 */
	protected static final long NUM_CONFIGURATIONS_EDEFAULT = 0L;

	/**
	 * The cached value of the '{@link #getNumConfigurations() <em>Num Configurations</em>}' attribute.
	 * @see #getNumConfigurations()
	 */
	protected long numConfigurations = NUM_CONFIGURATIONS_EDEFAULT;


	/**
	 * This is true if the Num Configurations attribute has been set.
	 */
	protected static final int NUM_CONFIGURATIONS_ESETFLAG = 1 << 1;

	/**
	 * The default value of the '{@link #getNumConfigurationsWithOverrides() <em>Num Configurations With Overrides</em>}' attribute.
	 * @see #getNumConfigurationsWithOverrides()
	 */
	protected static final long NUM_CONFIGURATIONS_WITH_OVERRIDES_EDEFAULT = 0L;

	/**
	 * The cached value of the '{@link #getNumConfigurationsWithOverrides() <em>Num Configurations With Overrides</em>}' attribute.
	 * @see #getNumConfigurationsWithOverrides()
	 */
	protected long numConfigurationsWithOverrides = NUM_CONFIGURATIONS_WITH_OVERRIDES_EDEFAULT;


	/**
	 * This is true if the Num Configurations With Overrides attribute has been set.
	 */
	protected static final int NUM_CONFIGURATIONS_WITH_OVERRIDES_ESETFLAG = 1 << 2;

	/**
	 * The default value of the '{@link #getNumSelectionsOverridden() <em>Num Selections Overridden</em>}' attribute.
	 * @see #getNumSelectionsOverridden()
	 */
	protected static final long NUM_SELECTIONS_OVERRIDDEN_EDEFAULT = 0L;

	/**
	 * The cached value of the '{@link #getNumSelectionsOverridden() <em>Num Selections Overridden</em>}' attribute.
	 * @see #getNumSelectionsOverridden()
	 */
	protected long numSelectionsOverridden = NUM_SELECTIONS_OVERRIDDEN_EDEFAULT;


	/**
	 * This is true if the Num Selections Overridden attribute has been set.
	 */
	protected static final int NUM_SELECTIONS_OVERRIDDEN_ESETFLAG = 1 << 3;

	/**
	 * The default value of the '{@link #getNumSelectionsOverriddenWithNull() <em>Num Selections Overridden With Null</em>}' attribute.
	 * @see #getNumSelectionsOverriddenWithNull()
	 */
	protected static final long NUM_SELECTIONS_OVERRIDDEN_WITH_NULL_EDEFAULT = 0L;

	/**
	 * The cached value of the '{@link #getNumSelectionsOverriddenWithNull() <em>Num Selections Overridden With Null</em>}' attribute.
	 * @see #getNumSelectionsOverriddenWithNull()
	 */
	protected long numSelectionsOverriddenWithNull = NUM_SELECTIONS_OVERRIDDEN_WITH_NULL_EDEFAULT;


	/**
	 * This is true if the Num Selections Overridden With Null attribute has been set.
	 */
	protected static final int NUM_SELECTIONS_OVERRIDDEN_WITH_NULL_ESETFLAG = 1 << 4;

	/**
	 * The default value of the '{@link #getNumNewSelectionsInOverrides() <em>Num New Selections In Overrides</em>}' attribute.
	 * @see #getNumNewSelectionsInOverrides()
	 */
	protected static final long NUM_NEW_SELECTIONS_IN_OVERRIDES_EDEFAULT = 0L;

	/**
	 * The cached value of the '{@link #getNumNewSelectionsInOverrides() <em>Num New Selections In Overrides</em>}' attribute.
	 * @see #getNumNewSelectionsInOverrides()
	 */
	protected long numNewSelectionsInOverrides = NUM_NEW_SELECTIONS_IN_OVERRIDES_EDEFAULT;


	/**
	 * This is true if the Num New Selections In Overrides attribute has been set.
	 */
	protected static final int NUM_NEW_SELECTIONS_IN_OVERRIDES_ESETFLAG = 1 << 5;

	/**
	 * The default value of the '{@link #getNumSelectionsNotOverridden() <em>Num Selections Not Overridden</em>}' attribute.
	 * @see #getNumSelectionsNotOverridden()
	 */
	protected static final long NUM_SELECTIONS_NOT_OVERRIDDEN_EDEFAULT = 0L;

	/**
	 * The cached value of the '{@link #getNumSelectionsNotOverridden() <em>Num Selections Not Overridden</em>}' attribute.
	 * @see #getNumSelectionsNotOverridden()
	 */
	protected long numSelectionsNotOverridden = NUM_SELECTIONS_NOT_OVERRIDDEN_EDEFAULT;


	/**
	 * This is true if the Num Selections Not Overridden attribute has been set.
	 */
	protected static final int NUM_SELECTIONS_NOT_OVERRIDDEN_ESETFLAG = 1 << 6;

	/**
	 * The default value of the '{@link #getNumConfigurationsCompletelyOverridden() <em>Num Configurations Completely Overridden</em>}' attribute.
	 * @see #getNumConfigurationsCompletelyOverridden()
	 */
	protected static final long NUM_CONFIGURATIONS_COMPLETELY_OVERRIDDEN_EDEFAULT = 0L;

	/**
	 * The cached value of the '{@link #getNumConfigurationsCompletelyOverridden() <em>Num Configurations Completely Overridden</em>}' attribute.
	 * @see #getNumConfigurationsCompletelyOverridden()
	 */
	protected long numConfigurationsCompletelyOverridden = NUM_CONFIGURATIONS_COMPLETELY_OVERRIDDEN_EDEFAULT;


	/**
	 * This is true if the Num Configurations Completely Overridden attribute has been set.
	 */
	protected static final int NUM_CONFIGURATIONS_COMPLETELY_OVERRIDDEN_ESETFLAG = 1 << 7;

	/**
	 * The default value of the '{@link #getNumSelectionsSavedByCompleteOverride() <em>Num Selections Saved By Complete Override</em>}' attribute.
	 * @see #getNumSelectionsSavedByCompleteOverride()
	 */
	protected static final long NUM_SELECTIONS_SAVED_BY_COMPLETE_OVERRIDE_EDEFAULT = 0L;

	/**
	 * The cached value of the '{@link #getNumSelectionsSavedByCompleteOverride() <em>Num Selections Saved By Complete Override</em>}' attribute.
	 * @see #getNumSelectionsSavedByCompleteOverride()
	 */
	protected long numSelectionsSavedByCompleteOverride = NUM_SELECTIONS_SAVED_BY_COMPLETE_OVERRIDE_EDEFAULT;


	/**
	 * This is true if the Num Selections Saved By Complete Override attribute has been set.
	 */
	protected static final int NUM_SELECTIONS_SAVED_BY_COMPLETE_OVERRIDE_ESETFLAG = 1 << 8;

	/**
	 * Protected, so only subclasses and code in this package can create instances directly. Every
	 * counter starts at 0 and ALL_FLAGS starts at 0, so a new report reports all nine attributes
	 * as unset.
	 */
	protected ConfigurationReportImpl() {
		super();
	}

	/**
	 * Gives EMF the metadata class for this object. The reflective methods below rely on it,
	 * because the feature IDs they switch on are the ones ScmadminPackage defines for
	 * CONFIGURATION_REPORT.
	 */
	protected EClass eStaticClass() {
		return ScmadminPackage.Literals.CONFIGURATION_REPORT;
	}

	/**
	 * Returns the cached field without looking at ALL_FLAGS. A result of 0 can mean the default or
	 * an explicit setNumSelections(0); only isSetNumSelections tells the two apart.
	 */
	public long getNumSelections() {
		return numSelections;
	}

	/**
	 * Stores the value, marks bit 0 of ALL_FLAGS and notifies listeners. Example on a fresh
	 * object: setNumSelections(5) sends old 0, new 5 and a set-state change of true, because the
	 * bit was clear. A following setNumSelections(7) sends old 5, new 7 and false.
	 */
	public void setNumSelections(long newNumSelections) {
		// The old value has to be captured before the field is overwritten, or the notification
		// would carry the new value twice.
		long oldNumSelections = numSelections;
		numSelections = newNumSelections;
		boolean oldNumSelectionsESet = (ALL_FLAGS & NUM_SELECTIONS_ESETFLAG) != 0;
		// ORs in 1 << 0 = 1 and leaves the other eight bits untouched. Example: ALL_FLAGS 8
		// becomes 9. Setting 0, the default value, still marks the attribute as set.
		ALL_FLAGS |= NUM_SELECTIONS_ESETFLAG;
		// A notification object is only allocated when eNotificationRequired says listeners need
		// one. The old and new values are not compared, so setting an equal value still sends a
		// SET notification.
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ScmadminPackage.CONFIGURATION_REPORT__NUM_SELECTIONS, oldNumSelections, numSelections, !oldNumSelectionsESet));
	}

	/**
	 * Restores the default 0, clears bit 0 and sends an UNSET notification whose new value is the
	 * default. Calling it on an attribute that was never set still sends a notification, with a
	 * was-set value of false.
	 */
	public void unsetNumSelections() {
		long oldNumSelections = numSelections;
		boolean oldNumSelectionsESet = (ALL_FLAGS & NUM_SELECTIONS_ESETFLAG) != 0;
		numSelections = NUM_SELECTIONS_EDEFAULT;
		// ANDs with the complement of the flag to clear only bit 0. Example: 9 & ~1 = 8, so the
		// bit for numSelectionsOverridden (value 8) stays set.
		ALL_FLAGS &= ~NUM_SELECTIONS_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, ScmadminPackage.CONFIGURATION_REPORT__NUM_SELECTIONS, oldNumSelections, NUM_SELECTIONS_EDEFAULT, oldNumSelectionsESet));
	}

	/**
	 * True only after a set call that has not been followed by an unset. This is independent of
	 * the current value, which may be 0 in either state.
	 */
	public boolean isSetNumSelections() {
		return (ALL_FLAGS & NUM_SELECTIONS_ESETFLAG) != 0;
	}

	/**
	 * Like the other getters, this returns the raw field; bit 1 of ALL_FLAGS holds its set state.
	 */
	public long getNumConfigurations() {
		return numConfigurations;
	}

	/**
	 * Same steps as setNumSelections, but on bit 1 (value 2). Example: on a fresh object,
	 * setNumConfigurations(3) moves ALL_FLAGS from 0 to 2 and sends a notification with old 0, new
	 * 3 and a set-state change of true.
	 */
	public void setNumConfigurations(long newNumConfigurations) {
		long oldNumConfigurations = numConfigurations;
		numConfigurations = newNumConfigurations;
		boolean oldNumConfigurationsESet = (ALL_FLAGS & NUM_CONFIGURATIONS_ESETFLAG) != 0;
		ALL_FLAGS |= NUM_CONFIGURATIONS_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ScmadminPackage.CONFIGURATION_REPORT__NUM_CONFIGURATIONS, oldNumConfigurations, numConfigurations, !oldNumConfigurationsESet));
	}

	/**
	 * Clears bit 1 after reading it and resets the field to 0. Example: ALL_FLAGS 3 becomes 3 & ~2
	 * = 1, so numSelections stays marked as set.
	 */
	public void unsetNumConfigurations() {
		long oldNumConfigurations = numConfigurations;
		boolean oldNumConfigurationsESet = (ALL_FLAGS & NUM_CONFIGURATIONS_ESETFLAG) != 0;
		numConfigurations = NUM_CONFIGURATIONS_EDEFAULT;
		ALL_FLAGS &= ~NUM_CONFIGURATIONS_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, ScmadminPackage.CONFIGURATION_REPORT__NUM_CONFIGURATIONS, oldNumConfigurations, NUM_CONFIGURATIONS_EDEFAULT, oldNumConfigurationsESet));
	}

	/**
	 * Tests bit 1 alone. Other attributes' bits do not affect the result.
	 */
	public boolean isSetNumConfigurations() {
		return (ALL_FLAGS & NUM_CONFIGURATIONS_ESETFLAG) != 0;
	}

	/**
	 * Returns the cached count; 0 until a setter runs, and 0 again after an unset.
	 */
	public long getNumConfigurationsWithOverrides() {
		return numConfigurationsWithOverrides;
	}

	/**
	 * Uses bit 2 (value 4). The old set state is read before the OR, so the first call reports a
	 * set-state change of true and later calls report false.
	 */
	public void setNumConfigurationsWithOverrides(long newNumConfigurationsWithOverrides) {
		long oldNumConfigurationsWithOverrides = numConfigurationsWithOverrides;
		numConfigurationsWithOverrides = newNumConfigurationsWithOverrides;
		boolean oldNumConfigurationsWithOverridesESet = (ALL_FLAGS & NUM_CONFIGURATIONS_WITH_OVERRIDES_ESETFLAG) != 0;
		ALL_FLAGS |= NUM_CONFIGURATIONS_WITH_OVERRIDES_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ScmadminPackage.CONFIGURATION_REPORT__NUM_CONFIGURATIONS_WITH_OVERRIDES, oldNumConfigurationsWithOverrides, numConfigurationsWithOverrides, !oldNumConfigurationsWithOverridesESet));
	}

	/**
	 * Resets the value to the default 0 and clears bit 2. Example: ALL_FLAGS 7 becomes 3. The
	 * UNSET notification reports the value held before this call as the old value.
	 */
	public void unsetNumConfigurationsWithOverrides() {
		long oldNumConfigurationsWithOverrides = numConfigurationsWithOverrides;
		boolean oldNumConfigurationsWithOverridesESet = (ALL_FLAGS & NUM_CONFIGURATIONS_WITH_OVERRIDES_ESETFLAG) != 0;
		numConfigurationsWithOverrides = NUM_CONFIGURATIONS_WITH_OVERRIDES_EDEFAULT;
		ALL_FLAGS &= ~NUM_CONFIGURATIONS_WITH_OVERRIDES_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, ScmadminPackage.CONFIGURATION_REPORT__NUM_CONFIGURATIONS_WITH_OVERRIDES, oldNumConfigurationsWithOverrides, NUM_CONFIGURATIONS_WITH_OVERRIDES_EDEFAULT, oldNumConfigurationsWithOverridesESet));
	}

	/**
	 * Tests bit 2 alone.
	 */
	public boolean isSetNumConfigurationsWithOverrides() {
		return (ALL_FLAGS & NUM_CONFIGURATIONS_WITH_OVERRIDES_ESETFLAG) != 0;
	}

	/**
	 * Returns the raw field; its set state lives in bit 3 of ALL_FLAGS.
	 */
	public long getNumSelectionsOverridden() {
		return numSelectionsOverridden;
	}

	/**
	 * Marks bit 3 (value 8). Example: after setNumSelections and this setter, ALL_FLAGS is 1 | 8 =
	 * 9.
	 */
	public void setNumSelectionsOverridden(long newNumSelectionsOverridden) {
		long oldNumSelectionsOverridden = numSelectionsOverridden;
		numSelectionsOverridden = newNumSelectionsOverridden;
		boolean oldNumSelectionsOverriddenESet = (ALL_FLAGS & NUM_SELECTIONS_OVERRIDDEN_ESETFLAG) != 0;
		ALL_FLAGS |= NUM_SELECTIONS_OVERRIDDEN_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ScmadminPackage.CONFIGURATION_REPORT__NUM_SELECTIONS_OVERRIDDEN, oldNumSelectionsOverridden, numSelectionsOverridden, !oldNumSelectionsOverriddenESet));
	}

	/**
	 * Clears bit 3. Notification is skipped when eNotificationRequired is false, but the field and
	 * the bit still change.
	 */
	public void unsetNumSelectionsOverridden() {
		long oldNumSelectionsOverridden = numSelectionsOverridden;
		boolean oldNumSelectionsOverriddenESet = (ALL_FLAGS & NUM_SELECTIONS_OVERRIDDEN_ESETFLAG) != 0;
		numSelectionsOverridden = NUM_SELECTIONS_OVERRIDDEN_EDEFAULT;
		ALL_FLAGS &= ~NUM_SELECTIONS_OVERRIDDEN_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, ScmadminPackage.CONFIGURATION_REPORT__NUM_SELECTIONS_OVERRIDDEN, oldNumSelectionsOverridden, NUM_SELECTIONS_OVERRIDDEN_EDEFAULT, oldNumSelectionsOverriddenESet));
	}

	/**
	 * Tests bit 3 alone.
	 */
	public boolean isSetNumSelectionsOverridden() {
		return (ALL_FLAGS & NUM_SELECTIONS_OVERRIDDEN_ESETFLAG) != 0;
	}

	/**
	 * Returns the raw field; its set state lives in bit 4 of ALL_FLAGS.
	 */
	public long getNumSelectionsOverriddenWithNull() {
		return numSelectionsOverriddenWithNull;
	}

	/**
	 * Marks bit 4 (value 16). Negative values and values above Integer.MAX_VALUE are stored as
	 * given, because the field is a long and nothing checks the range.
	 */
	public void setNumSelectionsOverriddenWithNull(long newNumSelectionsOverriddenWithNull) {
		long oldNumSelectionsOverriddenWithNull = numSelectionsOverriddenWithNull;
		numSelectionsOverriddenWithNull = newNumSelectionsOverriddenWithNull;
		boolean oldNumSelectionsOverriddenWithNullESet = (ALL_FLAGS & NUM_SELECTIONS_OVERRIDDEN_WITH_NULL_ESETFLAG) != 0;
		ALL_FLAGS |= NUM_SELECTIONS_OVERRIDDEN_WITH_NULL_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ScmadminPackage.CONFIGURATION_REPORT__NUM_SELECTIONS_OVERRIDDEN_WITH_NULL, oldNumSelectionsOverriddenWithNull, numSelectionsOverriddenWithNull, !oldNumSelectionsOverriddenWithNullESet));
	}

	/**
	 * Clears bit 4 and restores 0. The old set state is read before the bit is cleared, so the
	 * notification shows whether this unset actually changed the set state.
	 */
	public void unsetNumSelectionsOverriddenWithNull() {
		long oldNumSelectionsOverriddenWithNull = numSelectionsOverriddenWithNull;
		boolean oldNumSelectionsOverriddenWithNullESet = (ALL_FLAGS & NUM_SELECTIONS_OVERRIDDEN_WITH_NULL_ESETFLAG) != 0;
		numSelectionsOverriddenWithNull = NUM_SELECTIONS_OVERRIDDEN_WITH_NULL_EDEFAULT;
		ALL_FLAGS &= ~NUM_SELECTIONS_OVERRIDDEN_WITH_NULL_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, ScmadminPackage.CONFIGURATION_REPORT__NUM_SELECTIONS_OVERRIDDEN_WITH_NULL, oldNumSelectionsOverriddenWithNull, NUM_SELECTIONS_OVERRIDDEN_WITH_NULL_EDEFAULT, oldNumSelectionsOverriddenWithNullESet));
	}

	/**
	 * Tests bit 4 alone.
	 */
	public boolean isSetNumSelectionsOverriddenWithNull() {
		return (ALL_FLAGS & NUM_SELECTIONS_OVERRIDDEN_WITH_NULL_ESETFLAG) != 0;
	}

	/**
	 * Returns the raw field; its set state lives in bit 5 of ALL_FLAGS.
	 */
	public long getNumNewSelectionsInOverrides() {
		return numNewSelectionsInOverrides;
	}

	/**
	 * Marks bit 5 (value 32). As with the other setters, the flag is updated before listeners are
	 * notified, so a listener that calls isSetNumNewSelectionsInOverrides sees true.
	 */
	public void setNumNewSelectionsInOverrides(long newNumNewSelectionsInOverrides) {
		long oldNumNewSelectionsInOverrides = numNewSelectionsInOverrides;
		numNewSelectionsInOverrides = newNumNewSelectionsInOverrides;
		boolean oldNumNewSelectionsInOverridesESet = (ALL_FLAGS & NUM_NEW_SELECTIONS_IN_OVERRIDES_ESETFLAG) != 0;
		ALL_FLAGS |= NUM_NEW_SELECTIONS_IN_OVERRIDES_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ScmadminPackage.CONFIGURATION_REPORT__NUM_NEW_SELECTIONS_IN_OVERRIDES, oldNumNewSelectionsInOverrides, numNewSelectionsInOverrides, !oldNumNewSelectionsInOverridesESet));
	}

	/**
	 * Clears bit 5. Because the field is reset before the notification is sent, a listener reading
	 * getNumNewSelectionsInOverrides during the callback sees 0.
	 */
	public void unsetNumNewSelectionsInOverrides() {
		long oldNumNewSelectionsInOverrides = numNewSelectionsInOverrides;
		boolean oldNumNewSelectionsInOverridesESet = (ALL_FLAGS & NUM_NEW_SELECTIONS_IN_OVERRIDES_ESETFLAG) != 0;
		numNewSelectionsInOverrides = NUM_NEW_SELECTIONS_IN_OVERRIDES_EDEFAULT;
		ALL_FLAGS &= ~NUM_NEW_SELECTIONS_IN_OVERRIDES_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, ScmadminPackage.CONFIGURATION_REPORT__NUM_NEW_SELECTIONS_IN_OVERRIDES, oldNumNewSelectionsInOverrides, NUM_NEW_SELECTIONS_IN_OVERRIDES_EDEFAULT, oldNumNewSelectionsInOverridesESet));
	}

	/**
	 * Tests bit 5 alone.
	 */
	public boolean isSetNumNewSelectionsInOverrides() {
		return (ALL_FLAGS & NUM_NEW_SELECTIONS_IN_OVERRIDES_ESETFLAG) != 0;
	}

	/**
	 * Returns the raw field; its set state lives in bit 6 of ALL_FLAGS.
	 */
	public long getNumSelectionsNotOverridden() {
		return numSelectionsNotOverridden;
	}

	/**
	 * Marks bit 6 (value 64). No check ties this count to numSelectionsOverridden or
	 * numSelections; each counter is stored independently.
	 */
	public void setNumSelectionsNotOverridden(long newNumSelectionsNotOverridden) {
		long oldNumSelectionsNotOverridden = numSelectionsNotOverridden;
		numSelectionsNotOverridden = newNumSelectionsNotOverridden;
		boolean oldNumSelectionsNotOverriddenESet = (ALL_FLAGS & NUM_SELECTIONS_NOT_OVERRIDDEN_ESETFLAG) != 0;
		ALL_FLAGS |= NUM_SELECTIONS_NOT_OVERRIDDEN_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ScmadminPackage.CONFIGURATION_REPORT__NUM_SELECTIONS_NOT_OVERRIDDEN, oldNumSelectionsNotOverridden, numSelectionsNotOverridden, !oldNumSelectionsNotOverriddenESet));
	}

	/**
	 * Clears bit 6 and resets the field to 0; the other eight counters and their bits are
	 * untouched.
	 */
	public void unsetNumSelectionsNotOverridden() {
		long oldNumSelectionsNotOverridden = numSelectionsNotOverridden;
		boolean oldNumSelectionsNotOverriddenESet = (ALL_FLAGS & NUM_SELECTIONS_NOT_OVERRIDDEN_ESETFLAG) != 0;
		numSelectionsNotOverridden = NUM_SELECTIONS_NOT_OVERRIDDEN_EDEFAULT;
		ALL_FLAGS &= ~NUM_SELECTIONS_NOT_OVERRIDDEN_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, ScmadminPackage.CONFIGURATION_REPORT__NUM_SELECTIONS_NOT_OVERRIDDEN, oldNumSelectionsNotOverridden, NUM_SELECTIONS_NOT_OVERRIDDEN_EDEFAULT, oldNumSelectionsNotOverriddenESet));
	}

	/**
	 * Tests bit 6 alone.
	 */
	public boolean isSetNumSelectionsNotOverridden() {
		return (ALL_FLAGS & NUM_SELECTIONS_NOT_OVERRIDDEN_ESETFLAG) != 0;
	}

	/**
	 * Returns the raw field; its set state lives in bit 7 of ALL_FLAGS.
	 */
	public long getNumConfigurationsCompletelyOverridden() {
		return numConfigurationsCompletelyOverridden;
	}

	/**
	 * Marks bit 7 (value 128). Example: after setNumConfigurations and this setter on a fresh
	 * object, ALL_FLAGS is 2 | 128 = 130.
	 */
	public void setNumConfigurationsCompletelyOverridden(long newNumConfigurationsCompletelyOverridden) {
		long oldNumConfigurationsCompletelyOverridden = numConfigurationsCompletelyOverridden;
		numConfigurationsCompletelyOverridden = newNumConfigurationsCompletelyOverridden;
		boolean oldNumConfigurationsCompletelyOverriddenESet = (ALL_FLAGS & NUM_CONFIGURATIONS_COMPLETELY_OVERRIDDEN_ESETFLAG) != 0;
		ALL_FLAGS |= NUM_CONFIGURATIONS_COMPLETELY_OVERRIDDEN_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ScmadminPackage.CONFIGURATION_REPORT__NUM_CONFIGURATIONS_COMPLETELY_OVERRIDDEN, oldNumConfigurationsCompletelyOverridden, numConfigurationsCompletelyOverridden, !oldNumConfigurationsCompletelyOverriddenESet));
	}

	/**
	 * Clears bit 7. Example: 130 & ~128 = 2.
	 */
	public void unsetNumConfigurationsCompletelyOverridden() {
		long oldNumConfigurationsCompletelyOverridden = numConfigurationsCompletelyOverridden;
		boolean oldNumConfigurationsCompletelyOverriddenESet = (ALL_FLAGS & NUM_CONFIGURATIONS_COMPLETELY_OVERRIDDEN_ESETFLAG) != 0;
		numConfigurationsCompletelyOverridden = NUM_CONFIGURATIONS_COMPLETELY_OVERRIDDEN_EDEFAULT;
		ALL_FLAGS &= ~NUM_CONFIGURATIONS_COMPLETELY_OVERRIDDEN_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, ScmadminPackage.CONFIGURATION_REPORT__NUM_CONFIGURATIONS_COMPLETELY_OVERRIDDEN, oldNumConfigurationsCompletelyOverridden, NUM_CONFIGURATIONS_COMPLETELY_OVERRIDDEN_EDEFAULT, oldNumConfigurationsCompletelyOverriddenESet));
	}

	/**
	 * Tests bit 7 alone.
	 */
	public boolean isSetNumConfigurationsCompletelyOverridden() {
		return (ALL_FLAGS & NUM_CONFIGURATIONS_COMPLETELY_OVERRIDDEN_ESETFLAG) != 0;
	}

	/**
	 * Returns the raw field; its set state lives in bit 8, the highest flag used here.
	 */
	public long getNumSelectionsSavedByCompleteOverride() {
		return numSelectionsSavedByCompleteOverride;
	}

	/**
	 * Marks bit 8 (value 256). With all nine attributes set, ALL_FLAGS is 511, which fits easily
	 * in the int.
	 */
	public void setNumSelectionsSavedByCompleteOverride(long newNumSelectionsSavedByCompleteOverride) {
		long oldNumSelectionsSavedByCompleteOverride = numSelectionsSavedByCompleteOverride;
		numSelectionsSavedByCompleteOverride = newNumSelectionsSavedByCompleteOverride;
		boolean oldNumSelectionsSavedByCompleteOverrideESet = (ALL_FLAGS & NUM_SELECTIONS_SAVED_BY_COMPLETE_OVERRIDE_ESETFLAG) != 0;
		ALL_FLAGS |= NUM_SELECTIONS_SAVED_BY_COMPLETE_OVERRIDE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ScmadminPackage.CONFIGURATION_REPORT__NUM_SELECTIONS_SAVED_BY_COMPLETE_OVERRIDE, oldNumSelectionsSavedByCompleteOverride, numSelectionsSavedByCompleteOverride, !oldNumSelectionsSavedByCompleteOverrideESet));
	}

	/**
	 * Clears bit 8 and restores the default 0. Example: 511 & ~256 = 255.
	 */
	public void unsetNumSelectionsSavedByCompleteOverride() {
		long oldNumSelectionsSavedByCompleteOverride = numSelectionsSavedByCompleteOverride;
		boolean oldNumSelectionsSavedByCompleteOverrideESet = (ALL_FLAGS & NUM_SELECTIONS_SAVED_BY_COMPLETE_OVERRIDE_ESETFLAG) != 0;
		numSelectionsSavedByCompleteOverride = NUM_SELECTIONS_SAVED_BY_COMPLETE_OVERRIDE_EDEFAULT;
		ALL_FLAGS &= ~NUM_SELECTIONS_SAVED_BY_COMPLETE_OVERRIDE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, ScmadminPackage.CONFIGURATION_REPORT__NUM_SELECTIONS_SAVED_BY_COMPLETE_OVERRIDE, oldNumSelectionsSavedByCompleteOverride, NUM_SELECTIONS_SAVED_BY_COMPLETE_OVERRIDE_EDEFAULT, oldNumSelectionsSavedByCompleteOverrideESet));
	}

	/**
	 * Tests bit 8 alone.
	 */
	public boolean isSetNumSelectionsSavedByCompleteOverride() {
		return (ALL_FLAGS & NUM_SELECTIONS_SAVED_BY_COMPLETE_OVERRIDE_ESETFLAG) != 0;
	}

	/**
	 * Reflective read: each known feature ID goes to its typed getter, and the result is boxed as
	 * a Long. The resolve and coreType arguments make no difference for these nine plain
	 * attributes.
	 */
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case ScmadminPackage.CONFIGURATION_REPORT__NUM_SELECTIONS:
				// Boxing is needed because eGet returns Object. Each call creates a new Long, so
				// callers should compare values with equals, not ==.
				return new Long(getNumSelections());
			case ScmadminPackage.CONFIGURATION_REPORT__NUM_CONFIGURATIONS:
				return new Long(getNumConfigurations());
			case ScmadminPackage.CONFIGURATION_REPORT__NUM_CONFIGURATIONS_WITH_OVERRIDES:
				return new Long(getNumConfigurationsWithOverrides());
			case ScmadminPackage.CONFIGURATION_REPORT__NUM_SELECTIONS_OVERRIDDEN:
				return new Long(getNumSelectionsOverridden());
			case ScmadminPackage.CONFIGURATION_REPORT__NUM_SELECTIONS_OVERRIDDEN_WITH_NULL:
				return new Long(getNumSelectionsOverriddenWithNull());
			case ScmadminPackage.CONFIGURATION_REPORT__NUM_NEW_SELECTIONS_IN_OVERRIDES:
				return new Long(getNumNewSelectionsInOverrides());
			case ScmadminPackage.CONFIGURATION_REPORT__NUM_SELECTIONS_NOT_OVERRIDDEN:
				return new Long(getNumSelectionsNotOverridden());
			case ScmadminPackage.CONFIGURATION_REPORT__NUM_CONFIGURATIONS_COMPLETELY_OVERRIDDEN:
				return new Long(getNumConfigurationsCompletelyOverridden());
			case ScmadminPackage.CONFIGURATION_REPORT__NUM_SELECTIONS_SAVED_BY_COMPLETE_OVERRIDE:
				return new Long(getNumSelectionsSavedByCompleteOverride());
		}
		// IDs outside the nine handled above are passed to EObjectImpl, which handles features
		// this class does not declare.
		return super.eGet(featureID, resolve, coreType);
	}

	/**
	 * Reflective write: newValue is cast to Long and unboxed, then passed to the typed setter. The
	 * setter sets the flag and sends the notification exactly as a direct call would.
	 */
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case ScmadminPackage.CONFIGURATION_REPORT__NUM_SELECTIONS:
				// A value that is not a Long throws ClassCastException, and null throws
				// NullPointerException during unboxing, before the field or flag changes.
				setNumSelections(((Long)newValue).longValue());
				return;
			case ScmadminPackage.CONFIGURATION_REPORT__NUM_CONFIGURATIONS:
				setNumConfigurations(((Long)newValue).longValue());
				return;
			case ScmadminPackage.CONFIGURATION_REPORT__NUM_CONFIGURATIONS_WITH_OVERRIDES:
				setNumConfigurationsWithOverrides(((Long)newValue).longValue());
				return;
			case ScmadminPackage.CONFIGURATION_REPORT__NUM_SELECTIONS_OVERRIDDEN:
				setNumSelectionsOverridden(((Long)newValue).longValue());
				return;
			case ScmadminPackage.CONFIGURATION_REPORT__NUM_SELECTIONS_OVERRIDDEN_WITH_NULL:
				setNumSelectionsOverriddenWithNull(((Long)newValue).longValue());
				return;
			case ScmadminPackage.CONFIGURATION_REPORT__NUM_NEW_SELECTIONS_IN_OVERRIDES:
				setNumNewSelectionsInOverrides(((Long)newValue).longValue());
				return;
			case ScmadminPackage.CONFIGURATION_REPORT__NUM_SELECTIONS_NOT_OVERRIDDEN:
				setNumSelectionsNotOverridden(((Long)newValue).longValue());
				return;
			case ScmadminPackage.CONFIGURATION_REPORT__NUM_CONFIGURATIONS_COMPLETELY_OVERRIDDEN:
				setNumConfigurationsCompletelyOverridden(((Long)newValue).longValue());
				return;
			case ScmadminPackage.CONFIGURATION_REPORT__NUM_SELECTIONS_SAVED_BY_COMPLETE_OVERRIDE:
				setNumSelectionsSavedByCompleteOverride(((Long)newValue).longValue());
				return;
		}
		// Unknown feature IDs are passed to the superclass, which decides how to handle them.
		super.eSet(featureID, newValue);
	}

	/**
	 * Reflective unset: routes each known ID to the typed unsetter, which restores 0, clears the
	 * bit and notifies.
	 */
	public void eUnset(int featureID) {
		switch (featureID) {
			case ScmadminPackage.CONFIGURATION_REPORT__NUM_SELECTIONS:
				unsetNumSelections();
				return;
			case ScmadminPackage.CONFIGURATION_REPORT__NUM_CONFIGURATIONS:
				unsetNumConfigurations();
				return;
			case ScmadminPackage.CONFIGURATION_REPORT__NUM_CONFIGURATIONS_WITH_OVERRIDES:
				unsetNumConfigurationsWithOverrides();
				return;
			case ScmadminPackage.CONFIGURATION_REPORT__NUM_SELECTIONS_OVERRIDDEN:
				unsetNumSelectionsOverridden();
				return;
			case ScmadminPackage.CONFIGURATION_REPORT__NUM_SELECTIONS_OVERRIDDEN_WITH_NULL:
				unsetNumSelectionsOverriddenWithNull();
				return;
			case ScmadminPackage.CONFIGURATION_REPORT__NUM_NEW_SELECTIONS_IN_OVERRIDES:
				unsetNumNewSelectionsInOverrides();
				return;
			case ScmadminPackage.CONFIGURATION_REPORT__NUM_SELECTIONS_NOT_OVERRIDDEN:
				unsetNumSelectionsNotOverridden();
				return;
			case ScmadminPackage.CONFIGURATION_REPORT__NUM_CONFIGURATIONS_COMPLETELY_OVERRIDDEN:
				unsetNumConfigurationsCompletelyOverridden();
				return;
			case ScmadminPackage.CONFIGURATION_REPORT__NUM_SELECTIONS_SAVED_BY_COMPLETE_OVERRIDE:
				unsetNumSelectionsSavedByCompleteOverride();
				return;
		}
		// IDs not handled here go to the superclass.
		super.eUnset(featureID);
	}

	/**
	 * Reports the flag bit, not whether the value differs from 0. An attribute explicitly set to 0
	 * returns true here, and one that has been unset returns false.
	 */
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case ScmadminPackage.CONFIGURATION_REPORT__NUM_SELECTIONS:
				return isSetNumSelections();
			case ScmadminPackage.CONFIGURATION_REPORT__NUM_CONFIGURATIONS:
				return isSetNumConfigurations();
			case ScmadminPackage.CONFIGURATION_REPORT__NUM_CONFIGURATIONS_WITH_OVERRIDES:
				return isSetNumConfigurationsWithOverrides();
			case ScmadminPackage.CONFIGURATION_REPORT__NUM_SELECTIONS_OVERRIDDEN:
				return isSetNumSelectionsOverridden();
			case ScmadminPackage.CONFIGURATION_REPORT__NUM_SELECTIONS_OVERRIDDEN_WITH_NULL:
				return isSetNumSelectionsOverriddenWithNull();
			case ScmadminPackage.CONFIGURATION_REPORT__NUM_NEW_SELECTIONS_IN_OVERRIDES:
				return isSetNumNewSelectionsInOverrides();
			case ScmadminPackage.CONFIGURATION_REPORT__NUM_SELECTIONS_NOT_OVERRIDDEN:
				return isSetNumSelectionsNotOverridden();
			case ScmadminPackage.CONFIGURATION_REPORT__NUM_CONFIGURATIONS_COMPLETELY_OVERRIDDEN:
				return isSetNumConfigurationsCompletelyOverridden();
			case ScmadminPackage.CONFIGURATION_REPORT__NUM_SELECTIONS_SAVED_BY_COMPLETE_OVERRIDE:
				return isSetNumSelectionsSavedByCompleteOverride();
		}
		// IDs not handled here go to the superclass.
		return super.eIsSet(featureID);
	}

	/**
	 * Builds a readable dump of all nine counters in declaration order, using the same flag bits
	 * as the isSet methods to choose between the value and "<unset>".
	 */
	public String toString() {
		// For a proxy, only the base representation is returned; the attribute list is not
		// appended.
		if (eIsProxy()) return super.toString();

		// Starts from the base representation and appends a parenthesised list. Example: with only
		// numSelections set to 5, the list begins " (numSelections: 5, numConfigurations:
		// <unset>".
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (numSelections: ");
		// Each attribute is printed only if its bit is set, so a value explicitly set to 0 prints
		// as 0 and one that was never set prints as "<unset>".
		if ((ALL_FLAGS & NUM_SELECTIONS_ESETFLAG) != 0) result.append(numSelections); else result.append("<unset>");
		result.append(", numConfigurations: ");
		if ((ALL_FLAGS & NUM_CONFIGURATIONS_ESETFLAG) != 0) result.append(numConfigurations); else result.append("<unset>");
		result.append(", numConfigurationsWithOverrides: ");
		if ((ALL_FLAGS & NUM_CONFIGURATIONS_WITH_OVERRIDES_ESETFLAG) != 0) result.append(numConfigurationsWithOverrides); else result.append("<unset>");
		result.append(", numSelectionsOverridden: ");
		if ((ALL_FLAGS & NUM_SELECTIONS_OVERRIDDEN_ESETFLAG) != 0) result.append(numSelectionsOverridden); else result.append("<unset>");
		result.append(", numSelectionsOverriddenWithNull: ");
		if ((ALL_FLAGS & NUM_SELECTIONS_OVERRIDDEN_WITH_NULL_ESETFLAG) != 0) result.append(numSelectionsOverriddenWithNull); else result.append("<unset>");
		result.append(", numNewSelectionsInOverrides: ");
		if ((ALL_FLAGS & NUM_NEW_SELECTIONS_IN_OVERRIDES_ESETFLAG) != 0) result.append(numNewSelectionsInOverrides); else result.append("<unset>");
		result.append(", numSelectionsNotOverridden: ");
		if ((ALL_FLAGS & NUM_SELECTIONS_NOT_OVERRIDDEN_ESETFLAG) != 0) result.append(numSelectionsNotOverridden); else result.append("<unset>");
		result.append(", numConfigurationsCompletelyOverridden: ");
		if ((ALL_FLAGS & NUM_CONFIGURATIONS_COMPLETELY_OVERRIDDEN_ESETFLAG) != 0) result.append(numConfigurationsCompletelyOverridden); else result.append("<unset>");
		result.append(", numSelectionsSavedByCompleteOverride: ");
		if ((ALL_FLAGS & NUM_SELECTIONS_SAVED_BY_COMPLETE_OVERRIDE_ESETFLAG) != 0) result.append(numSelectionsSavedByCompleteOverride); else result.append("<unset>");
		// Closes the list after the ninth attribute, numSelectionsSavedByCompleteOverride.
		result.append(')');
		// The caller gets a new String each time; the buffer is not kept between calls.
		return result.toString();
	}

} //ConfigurationReportImpl
