/*
 * Stores one column definition of a warehouse table as an EMF object: a data kind, a database type
 * string, a size, an int flag word, an aggregation kind, and optionally a contained copy of
 * another table that the column refers to. Each of the six features keeps its value plus one bit
 * in the inherited ALL_FLAGS word, so "unset" stays distinct from "set to the default". Setters
 * and unsetters flip that bit and send EMF notifications under feature IDs 3 to 8. The reflective
 * eGet, eSet, eUnset and eIsSet switches route those same IDs to the typed accessors and pass
 * every other ID to NamedDescriptorImpl. The setReference variants copy the caller's table,
 * optionally filter and prefix its fields, and store the copy through setReferencedTable, while
 * getQualifiedName climbs the containment chain to build a dotted name.
 */
package com.ibm.team.datawarehouse.common.internal.impl;

import com.ibm.team.datawarehouse.common.AggregationKind;
import com.ibm.team.datawarehouse.common.FieldKind;
import com.ibm.team.datawarehouse.common.IFieldDescriptor;
import com.ibm.team.datawarehouse.common.ITableDescriptor;
import com.ibm.team.datawarehouse.common.internal.DatawarehousePackage;
import com.ibm.team.datawarehouse.common.internal.FieldAggregationKind;
import com.ibm.team.datawarehouse.common.internal.FieldDataKind;
import com.ibm.team.datawarehouse.common.internal.FieldDescriptor;
import com.ibm.team.datawarehouse.common.internal.TableDescriptor;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EcoreUtil;

/**
 * An implementation of the model object '<em><b>Field Descriptor</b></em>'.
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link com.ibm.team.datawarehouse.common.internal.impl.FieldDescriptorImpl#getKind <em>Kind</em>}</li>
 *   <li>{@link com.ibm.team.datawarehouse.common.internal.impl.FieldDescriptorImpl#getDbKind <em>Db Kind</em>}</li>
 *   <li>{@link com.ibm.team.datawarehouse.common.internal.impl.FieldDescriptorImpl#getSize <em>Size</em>}</li>
 *   <li>{@link com.ibm.team.datawarehouse.common.internal.impl.FieldDescriptorImpl#getFlags <em>Flags</em>}</li>
 *   <li>{@link com.ibm.team.datawarehouse.common.internal.impl.FieldDescriptorImpl#getAggregation <em>Aggregation</em>}</li>
 *   <li>{@link com.ibm.team.datawarehouse.common.internal.impl.FieldDescriptorImpl#getReferencedTable <em>Referenced Table</em>}</li>
 * </ul>
 */
public class FieldDescriptorImpl extends NamedDescriptorImpl implements FieldDescriptor {
	/**
	 * The default value of the '{@link #getKind() <em>Kind</em>}' attribute.
	 * @see #getKind()
	 */
	protected static final FieldDataKind KIND_EDEFAULT = FieldDataKind.STRING_LITERAL;

	/**
	 * The cached value of the '{@link #getKind() <em>Kind</em>}' attribute.
	 * @see #getKind()
	 */
	protected FieldDataKind kind = KIND_EDEFAULT;

	/**
	 * The flag representing whether the Kind attribute has been set.
	 */
	protected static final int KIND_ESETFLAG = 1 << 3;

	/**
	 * The default value of the '{@link #getDbKind() <em>Db Kind</em>}' attribute.
	 * @see #getDbKind()
	 */
	protected static final String DB_KIND_EDEFAULT = "";

	/**
	 * The cached value of the '{@link #getDbKind() <em>Db Kind</em>}' attribute.
	 * @see #getDbKind()
	 */
	protected String dbKind = DB_KIND_EDEFAULT;

	/**
	 * The flag representing whether the Db Kind attribute has been set.
	 */
	protected static final int DB_KIND_ESETFLAG = 1 << 4;

	/**
	 * The default value of the '{@link #getSize() <em>Size</em>}' attribute.
	 * @see #getSize()
	 */
	protected static final long SIZE_EDEFAULT = -1L;

	/**
	 * The cached value of the '{@link #getSize() <em>Size</em>}' attribute.
	 * @see #getSize()
	 */
	protected long size = SIZE_EDEFAULT;

	/**
	 * The flag representing whether the Size attribute has been set.
	 */
	protected static final int SIZE_ESETFLAG = 1 << 5;

	/**
	 * The default value of the '{@link #getFlags() <em>Flags</em>}' attribute.
	 * @see #getFlags()
	 */
	protected static final int FLAGS_EDEFAULT = 0;

	/**
	 * The cached value of the '{@link #getFlags() <em>Flags</em>}' attribute.
	 * @see #getFlags()
	 */
	protected int flags = FLAGS_EDEFAULT;

	/**
	 * The flag representing whether the Flags attribute has been set.
	 */
	protected static final int FLAGS_ESETFLAG = 1 << 6;

	/**
	 * The default value of the '{@link #getAggregation() <em>Aggregation</em>}' attribute.
	 * @see #getAggregation()
	 */
	protected static final FieldAggregationKind AGGREGATION_EDEFAULT = FieldAggregationKind.NONE_LITERAL;

	/**
	 * The cached value of the '{@link #getAggregation() <em>Aggregation</em>}' attribute.
	 * @see #getAggregation()
	 */
	protected FieldAggregationKind aggregation = AGGREGATION_EDEFAULT;

	/**
	 * The flag representing whether the Aggregation attribute has been set.
	 */
	protected static final int AGGREGATION_ESETFLAG = 1 << 7;

	/**
	 * The cached value of the '{@link #getReferencedTable() <em>Referenced Table</em>}' containment reference.
	 * @see #getReferencedTable()
	 */
	protected ITableDescriptor referencedTable;

	/**
	 * The flag representing whether the Referenced Table containment reference has been set.
	 */
	protected static final int REFERENCED_TABLE_ESETFLAG = 1 << 8;

	protected FieldDescriptorImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return DatawarehousePackage.Literals.FIELD_DESCRIPTOR;
	}

	@Override
	public FieldDataKind getKind() {
		return kind;
	}

	@Override
	public void setKind(FieldDataKind newKind) {
		FieldDataKind oldKind = kind;
		// A null kind is replaced by STRING_LITERAL, so getKind never returns null and
		// getFieldKind can always call getValue on it.
		kind = newKind == null ? KIND_EDEFAULT : newKind;
		// The previous set bit is read before it is raised so the notification's last argument can
		// tell listeners whether this call moved the attribute from unset to set.
		boolean oldKindESet = (ALL_FLAGS & KIND_ESETFLAG) != 0;
		ALL_FLAGS |= KIND_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 3, oldKind, kind, !oldKindESet));
	}

	@Override
	public void unsetKind() {
		FieldDataKind oldKind = kind;
		boolean oldKindESet = (ALL_FLAGS & KIND_ESETFLAG) != 0;
		kind = KIND_EDEFAULT;
		// Clearing the bit, not only restoring the default, makes isSetKind false and makes
		// toString print <unset>, although getKind still returns STRING_LITERAL.
		ALL_FLAGS &= ~KIND_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 3, oldKind, KIND_EDEFAULT, oldKindESet));
	}

	@Override
	public boolean isSetKind() {
		return (ALL_FLAGS & KIND_ESETFLAG) != 0;
	}

	@Override
	public String getDbKind() {
		return dbKind;
	}

	@Override
	public void setDbKind(String newDbKind) {
		String oldDbKind = dbKind;
		// Unlike kind and aggregation, a null db kind is stored as given, so getDbKind and
		// getFieldDbKind can return null after setDbKind(null), while unsetDbKind restores the
		// empty-string default.
		dbKind = newDbKind;
		boolean oldDbKindESet = (ALL_FLAGS & DB_KIND_ESETFLAG) != 0;
		ALL_FLAGS |= DB_KIND_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 4, oldDbKind, dbKind, !oldDbKindESet));
	}

	@Override
	public void unsetDbKind() {
		String oldDbKind = dbKind;
		boolean oldDbKindESet = (ALL_FLAGS & DB_KIND_ESETFLAG) != 0;
		dbKind = DB_KIND_EDEFAULT;
		ALL_FLAGS &= ~DB_KIND_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 4, oldDbKind, DB_KIND_EDEFAULT, oldDbKindESet));
	}

	@Override
	public boolean isSetDbKind() {
		return (ALL_FLAGS & DB_KIND_ESETFLAG) != 0;
	}

	@Override
	public long getSize() {
		return size;
	}

	@Override
	public void setSize(long newSize) {
		long oldSize = size;
		// Any long is accepted; -1 is only the value held before the first set or after unsetSize.
		size = newSize;
		boolean oldSizeESet = (ALL_FLAGS & SIZE_ESETFLAG) != 0;
		ALL_FLAGS |= SIZE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 5, oldSize, size, !oldSizeESet));
	}

	@Override
	public void unsetSize() {
		long oldSize = size;
		boolean oldSizeESet = (ALL_FLAGS & SIZE_ESETFLAG) != 0;
		size = SIZE_EDEFAULT;
		ALL_FLAGS &= ~SIZE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 5, oldSize, SIZE_EDEFAULT, oldSizeESet));
	}

	@Override
	public boolean isSetSize() {
		return (ALL_FLAGS & SIZE_ESETFLAG) != 0;
	}

	@Override
	public int getFlags() {
		return flags;
	}

	@Override
	public void setFlags(int newFlags) {
		int oldFlags = flags;
		// The whole int is replaced; bits from the previous value are not merged in.
		flags = newFlags;
		boolean oldFlagsESet = (ALL_FLAGS & FLAGS_ESETFLAG) != 0;
		ALL_FLAGS |= FLAGS_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 6, oldFlags, flags, !oldFlagsESet));
	}

	@Override
	public void unsetFlags() {
		int oldFlags = flags;
		boolean oldFlagsESet = (ALL_FLAGS & FLAGS_ESETFLAG) != 0;
		flags = FLAGS_EDEFAULT;
		ALL_FLAGS &= ~FLAGS_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 6, oldFlags, FLAGS_EDEFAULT, oldFlagsESet));
	}

	@Override
	public boolean isSetFlags() {
		return (ALL_FLAGS & FLAGS_ESETFLAG) != 0;
	}

	@Override
	public FieldAggregationKind getAggregation() {
		return aggregation;
	}

	@Override
	public void setAggregation(FieldAggregationKind newAggregation) {
		FieldAggregationKind oldAggregation = aggregation;
		// A null aggregation becomes NONE_LITERAL, so getAggregationKind can always call getValue
		// on the stored value.
		aggregation = newAggregation == null ? AGGREGATION_EDEFAULT : newAggregation;
		boolean oldAggregationESet = (ALL_FLAGS & AGGREGATION_ESETFLAG) != 0;
		ALL_FLAGS |= AGGREGATION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 7, oldAggregation, aggregation, !oldAggregationESet));
	}

	@Override
	public void unsetAggregation() {
		FieldAggregationKind oldAggregation = aggregation;
		boolean oldAggregationESet = (ALL_FLAGS & AGGREGATION_ESETFLAG) != 0;
		aggregation = AGGREGATION_EDEFAULT;
		ALL_FLAGS &= ~AGGREGATION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 7, oldAggregation, AGGREGATION_EDEFAULT, oldAggregationESet));
	}

	@Override
	public boolean isSetAggregation() {
		return (ALL_FLAGS & AGGREGATION_ESETFLAG) != 0;
	}

	@Override
	public ITableDescriptor getReferencedTable() {
		return referencedTable;
	}

	/**
	 * Low-level setter for a containment change: it updates the field and its set bit and appends
	 * its SET event to msgs instead of sending it, leaving dispatch to the caller. It does not
	 * touch the table's container link; setReferencedTable handles that through eInverseRemove and
	 * eInverseAdd.
	 */
	public NotificationChain basicSetReferencedTable(ITableDescriptor newReferencedTable, NotificationChain msgs) {
		ITableDescriptor oldReferencedTable = referencedTable;
		referencedTable = newReferencedTable;
		boolean oldReferencedTableESet = (ALL_FLAGS & REFERENCED_TABLE_ESETFLAG) != 0;
		ALL_FLAGS |= REFERENCED_TABLE_ESETFLAG;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 8, oldReferencedTable, newReferencedTable, !oldReferencedTableESet);
			// A new chain is started if none was passed, otherwise the event joins the existing
			// one, so a single dispatch delivers every event in order.
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	@Override
	public void setReferencedTable(ITableDescriptor newReferencedTable) {
		// This is an identity comparison; passing the table already held only re-marks the feature
		// as set and sends a SET whose old and new values are the same object.
		if (newReferencedTable != referencedTable) {
			NotificationChain msgs = null;
			// The old table is detached from this object before the new one is attached, and both
			// calls add their events to the same chain.
			if (referencedTable != null)
				msgs = ((InternalEObject)referencedTable).eInverseRemove(this, -9, null, msgs);
			// Attaching the table makes this object its container, which in EMF also removes it
			// from any container it had; setReference passes a fresh copy so the caller's table is
			// not moved.
			if (newReferencedTable != null)
				msgs = ((InternalEObject)newReferencedTable).eInverseAdd(this, -9, null, msgs);
			// The field is updated last, so its SET event follows the container events in the
			// chain, and one dispatch then delivers all of them.
			msgs = basicSetReferencedTable(newReferencedTable, msgs);
			if (msgs != null) msgs.dispatch();
		}
		else {
			boolean oldReferencedTableESet = (ALL_FLAGS & REFERENCED_TABLE_ESETFLAG) != 0;
			ALL_FLAGS |= REFERENCED_TABLE_ESETFLAG;
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.SET, 8, newReferencedTable, newReferencedTable, !oldReferencedTableESet));
		}
	}

	public NotificationChain basicUnsetReferencedTable(NotificationChain msgs) {
		ITableDescriptor oldReferencedTable = referencedTable;
		// Only the field and its set bit change here; detaching the table itself is left to
		// whoever calls this.
		referencedTable = null;
		boolean oldReferencedTableESet = (ALL_FLAGS & REFERENCED_TABLE_ESETFLAG) != 0;
		ALL_FLAGS &= ~REFERENCED_TABLE_ESETFLAG;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.UNSET, 8, oldReferencedTable, null, oldReferencedTableESet);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	@Override
	public void unsetReferencedTable() {
		if (referencedTable != null) {
			NotificationChain msgs = null;
			// The table is detached first and the field cleared second, so listeners see the
			// container change before the UNSET of feature 8.
			msgs = ((InternalEObject)referencedTable).eInverseRemove(this, -9, null, msgs);
			msgs = basicUnsetReferencedTable(msgs);
			if (msgs != null) msgs.dispatch();
		}
		else {
			// With no table held there is nothing to detach, but the set bit is still cleared, so
			// a feature that was explicitly set to null becomes unset.
			boolean oldReferencedTableESet = (ALL_FLAGS & REFERENCED_TABLE_ESETFLAG) != 0;
			ALL_FLAGS &= ~REFERENCED_TABLE_ESETFLAG;
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.UNSET, 8, null, null, oldReferencedTableESet));
		}
	}

	@Override
	public boolean isSetReferencedTable() {
		return (ALL_FLAGS & REFERENCED_TABLE_ESETFLAG) != 0;
	}

	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
			// Feature 8 is the contained referenced table; when EMF detaches that table from this
			// object, this clears the field and its set bit without calling back into the table.
			case 8:
				return basicUnsetReferencedTable(msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case 3:
				return getKind();
			case 4:
				return getDbKind();
			case 5:
				// Size and flags are primitives, so they are boxed for the Object-returning
				// reflective API; eSet expects a Long and an Integer back.
				return new Long(getSize());
			case 6:
				return new Integer(getFlags());
			case 7:
				return getAggregation();
			case 8:
				return getReferencedTable();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case 3:
				setKind((FieldDataKind)newValue);
				return;
			case 4:
				setDbKind((String)newValue);
				return;
			case 5:
				// A null or non-Long value throws NullPointerException or ClassCastException here,
				// before any state changes; the Integer case for flags behaves the same.
				setSize(((Long)newValue).longValue());
				return;
			case 6:
				setFlags(((Integer)newValue).intValue());
				return;
			case 7:
				setAggregation((FieldAggregationKind)newValue);
				return;
			case 8:
				// The reflective path goes straight to setReferencedTable, so the given table
				// itself is attached rather than a copy as in setReference.
				setReferencedTable((ITableDescriptor)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case 3:
				unsetKind();
				return;
			case 4:
				unsetDbKind();
				return;
			case 5:
				unsetSize();
				return;
			case 6:
				unsetFlags();
				return;
			case 7:
				unsetAggregation();
				return;
			case 8:
				unsetReferencedTable();
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case 3:
				return isSetKind();
			case 4:
				return isSetDbKind();
			case 5:
				return isSetSize();
			case 6:
				return isSetFlags();
			case 7:
				return isSetAggregation();
			case 8:
				return isSetReferencedTable();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		if (eIsProxy()) return super.toString();

		// Attributes whose set bit is clear print <unset> although their fields hold defaults, and
		// the referenced table is not printed at all.
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (kind: ");
		if ((ALL_FLAGS & KIND_ESETFLAG) != 0)
			result.append(kind);
		else
			result.append("<unset>");
		result.append(", dbKind: ");
		if ((ALL_FLAGS & DB_KIND_ESETFLAG) != 0)
			result.append(dbKind);
		else
			result.append("<unset>");
		result.append(", size: ");
		if ((ALL_FLAGS & SIZE_ESETFLAG) != 0)
			result.append(size);
		else
			result.append("<unset>");
		result.append(", flags: ");
		if ((ALL_FLAGS & FLAGS_ESETFLAG) != 0)
			result.append(flags);
		else
			result.append("<unset>");
		result.append(", aggregation: ");
		if ((ALL_FLAGS & AGGREGATION_ESETFLAG) != 0)
			result.append(aggregation);
		else
			result.append("<unset>");
		result.append(')');
		return result.toString();
	}

	@Override
	public AggregationKind getAggregationKind() {
		// Converts by position: the internal literal's numeric value indexes
		// AggregationKind.values(), so an aggregation whose getValue is 2 yields the third
		// AggregationKind constant. Both enums must list the same kinds in the same order, and a
		// value past the end throws ArrayIndexOutOfBoundsException.
		return AggregationKind.values()[getAggregation().getValue()];
	}

	@Override
	public void setAggregationKind(AggregationKind kind) {
		// Reverse of getAggregationKind: the public constant's ordinal is used as the internal
		// value, so a round trip returns the same kind only while both enums keep the same order.
		setAggregation(FieldAggregationKind.get(kind.ordinal()));
	}

	@Override
	public FieldKind getFieldKind() {
		// Same position-based mapping as getAggregationKind, here from FieldDataKind values to
		// FieldKind constants.
		return FieldKind.values()[getKind().getValue()];
	}

	@Override
	public void setFieldKind(FieldKind kind) {
		setKind(FieldDataKind.get(kind.ordinal()));
	}

	@Override
	public ITableDescriptor getTableDescriptor() {
		// The owning table is the EMF container; this returns null for a field not yet placed in a
		// table and throws ClassCastException if the container is not a table descriptor.
		return (ITableDescriptor)eContainer();
	}

	@Override
	public String getFieldDbKind() {
		return getDbKind();
	}

	@Override
	public void setFieldDbKind(String kind) {
		setDbKind(kind);
	}

	@Override
	public ITableDescriptor getReference() {
		return getReferencedTable();
	}

	@Override
	public void setReference(ITableDescriptor reference) {
		// Delegates with a null prefix, so field names in the copied table are kept as they are.
		setReference(reference, (String)null);
	}

	@Override
	public void setReference(ITableDescriptor reference, String prefix) {
		// The caller's table is never stored: it is deep-copied with EcoreUtil.copy and only the
		// copy is contained here. The snapshot name is read from the original and set on the copy
		// explicitly. A null reference throws NullPointerException at this call.
		String snapshot = reference.getSnapshotName();
		reference = (ITableDescriptor)EcoreUtil.copy((EObject)reference);
		((TableDescriptor)reference).setSnapshot(snapshot);
		
		// Renaming touches only the copy, so the caller's table keeps its field names.
		if (prefix != null) {
			setPrefix(reference, prefix);
		}
		
		setReferencedTable(reference);
	}

	@Override
	public void setReference(ITableDescriptor reference, String[] fields) {
		setReference(reference, fields, null);
	}

	@Override
	public void setReference(ITableDescriptor reference, String[] fields, String prefix) {
		String snapshot = reference.getSnapshotName();
		reference = (ITableDescriptor)EcoreUtil.copy((EObject)reference);
		((TableDescriptor)reference).setSnapshot(snapshot);
		reference.setComplex(false);
		
		// Duplicate names collapse in the set, names not found in the table are ignored, an empty
		// array leaves the copy with no fields, and a null array throws NullPointerException.
		Set<String> fieldsToAdd = new HashSet<String>(Arrays.asList(fields));
		// Fields to drop are gathered first and removed in one removeAll after the loop, so the
		// list being iterated is not modified during iteration.
		List<IFieldDescriptor> fieldsToRemove = new LinkedList<IFieldDescriptor>();
		for (IFieldDescriptor field : reference.getFieldDescriptors()) {
			if (fieldsToAdd.contains(field.getName())) {
				continue;
			}
			fieldsToRemove.add(field);
		}
		reference.getFieldDescriptors().removeAll(fieldsToRemove);
		// The prefix is applied after filtering, so the names in fields must be the unprefixed
		// ones; for example fields {"id","name"} on a table with id, name and date keeps id and
		// name, and prefix "ref_" then renames them ref_id and ref_name.
		if (prefix != null) {
			setPrefix(reference, prefix);
		}
		
		setReferencedTable(reference);
	}

	@Override
	public String getQualifiedName() {
		// Requires that this field sits in a table. root starts as that table and is replaced by
		// every enclosing table found while climbing, so it ends as the outermost one.
		ITableDescriptor root = getTableDescriptor();
		
		EObject container = ((EObject)root).eContainer();
		String qualifiedName = getName();
		// Each enclosing field's name is put in front with a dot; a field id inside the referenced
		// table of field owner, itself in table T, builds owner.id.
		while (container != null) {
			if (container instanceof ITableDescriptor) {
				root = (ITableDescriptor)container;
			} else if (container instanceof IFieldDescriptor) {
				qualifiedName = new StringBuilder(String.valueOf(((IFieldDescriptor)container).getName())).append('.').append(qualifiedName).toString();
			}
			container = container.eContainer();
		}
		
		// The dotted path is returned only when the outermost table is complex; with T not complex
		// the result is just id.
		if (root.isComplex()) {
			return qualifiedName;
		}
		return getName();
	}
	
	/**
	 * Prepend the specified prefix to the names of all fields in the given table descriptor and any subtables
	 * 
	 * @param reference the table to modify
	 * @param prefix the prefix to prepend to field names
	 */
	private void setPrefix(ITableDescriptor reference, String prefix) {
		// Fields are renamed in place, and the recursion reaches tables referenced by those
		// fields; prefix "ref_" turns id into ref_id, and a field x in the table referenced by id
		// becomes ref_x. A null prefix would be appended as the text null, and both callers pass
		// one only when it is non-null.
		for (IFieldDescriptor field : reference.getFieldDescriptors()) {
			field.setName(new StringBuilder(String.valueOf(prefix)).append(field.getName()).toString());
			ITableDescriptor r = field.getReference();
			if (r != null) {
				setPrefix(r, prefix);
			}
		}
	}
}
