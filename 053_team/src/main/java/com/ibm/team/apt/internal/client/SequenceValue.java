package com.ibm.team.apt.internal.client;

import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.workitem.common.internal.model.WorkItem;
import com.ibm.team.workitem.common.model.IWorkItem;

/*
 * The sequence value serialization format is "planItemOwner sequenceValue" where planItemOwner
 * is the UUID of the plan item owner and sequenceValue is the 64bit long bits of
 * the double precision floating point sequence value.
 */
public class SequenceValue implements Comparable<SequenceValue> {

	private static final String SEQUENCE_VALUE_SEPARATOR= " "; //$NON-NLS-1$

	/**
	 * NEW is represented by null and ACCEPTED by NaN. Any other double is a scheduled position.
	 */
	private static final Double SEQUENCE_VALUE_NEWITEM= null;
	private static final Double SEQUENCE_VALUE_ACCEPTED= Double.NaN;

	public static final SequenceValue NEW= new SequenceValue(SEQUENCE_VALUE_NEWITEM);
	public static final SequenceValue ACCEPTED= new SequenceValue(SEQUENCE_VALUE_ACCEPTED);

	private final Double fSequenceValue;

	SequenceValue(Double sequenceValue) {
		fSequenceValue= sequenceValue;
	}

	public static final SequenceValue parse(IWorkItem workItem) {
		return parse(((WorkItem) workItem).getInternalSequenceValue(), workItem.getOwner());
	}

	static final SequenceValue parse(String sequenceValue, IContributorHandle planItemOwner) {
		try {
			if (sequenceValue != null && sequenceValue.length() > 0) {
				String[] parts= sequenceValue.split(SEQUENCE_VALUE_SEPARATOR);
				if (parts.length == 2) {
					// A value stored under a different owner's UUID is ignored and parses as NEW.
					if (UUID.valueOf(parts[0]).equals(planItemOwner.getItemId())) {
						// The second part holds the raw long bits of the double: "<uuid>
						// 4607182418800017408" yields 1.0.
						Double parsedValue= Double.valueOf(Double.longBitsToDouble(Long.parseLong(parts[1])));
						// Double.equals treats NaN as equal to NaN, unlike ==, so ACCEPTED is
						// recognised here.
						return SEQUENCE_VALUE_ACCEPTED.equals(parsedValue) ? ACCEPTED :new SequenceValue(parsedValue);
					}
				}
			}
		} catch (IllegalArgumentException iae) {
			PlanningClientPlugin.log("Unable to parse sequence value", iae); //$NON-NLS-1$
		}
		return NEW;
	}

	boolean isNew() {
		if (fSequenceValue == SEQUENCE_VALUE_NEWITEM)
			return true;
		return false;
	}

	boolean isScheduled() {
		// The null test comes first so equals is never called on a null value.
		if ((fSequenceValue != SEQUENCE_VALUE_NEWITEM) && !fSequenceValue.equals(SEQUENCE_VALUE_ACCEPTED))
			return true;
		return false;
	}

	Double getValue() {
		return fSequenceValue == null || fSequenceValue.isNaN() ? null : fSequenceValue;
	}

	String serializeSequenceValue(IContributorHandle planItemOwner) {
		// NEW serializes to null. ACCEPTED serializes the bits of NaN, which parse back to
		// ACCEPTED.
		return isNew() ? null :
			new StringBuilder(String.valueOf(planItemOwner.getItemId().getUuidValue()))
				.append(SEQUENCE_VALUE_SEPARATOR)
				.append(Long.toString(Double.doubleToLongBits(fSequenceValue.doubleValue())))
				.toString();
	}

	/**
	 * Return negative, zero or positive integer if this sequence value is less, equals or greater than the argument respectively.
	 * New item is always greater.
	 */
	@Override
	public int compareTo(SequenceValue o) {
		if (fSequenceValue != null && o.fSequenceValue != null) {
			// Double.compareTo places NaN above every number, so scheduled values sort before
			// ACCEPTED.
			return fSequenceValue.compareTo(o.fSequenceValue);
		} else {
			// Only one side or both can be null here. The order is scheduled < ACCEPTED < NEW, and
			// two NEW values compare as 0.
			return (fSequenceValue == null ? 1 : 0) - (o.fSequenceValue == null ? 1 : 0);
		}
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof SequenceValue)) {
			return false;
		}
		// Equality follows compareTo, so two ACCEPTED (NaN) values are equal.
		if (compareTo((SequenceValue) obj) == 0) {
			return true;
		}
		return false;
	}

}
