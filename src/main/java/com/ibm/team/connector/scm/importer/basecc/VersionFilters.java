package com.ibm.team.connector.scm.importer.basecc;

import com.ibm.team.repository.common.utils.DateUtils;

import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.Set;

import javax.wvcm.WvcmException;

import org.eclipse.core.runtime.Assert;

/**
 * Export must filter file versions with this object,
 * historical versions too
 */
public class VersionFilters
{
	public enum FilterType {
		/** Don't export history for this file */
		NO_HISTORY,

		/** Do not follow 1:n branches (merge predecessors) for this file */
		NO_MERGE_PREDS,

		/** Do not follow 1:1 branches (merge successors), but export the merge predecessor version */
		ONLY_PREDS,

		/** Do not export obsolete branches, do not follow them */
		NO_OBSOLETE_BRANCHES,

		/** Export only since the date. Pass a date to "!when!" argument. */
		SINCE
	}
	
	/**
	 * Holds an empty type set and no date.
	 */
	public static final VersionFilters None = new VersionFilters((FilterType)null);
	
	public Date when;
	EnumSet<FilterType> types;

	/** Single filter option constructor. Do not use with SINCE, use other
	 * constructor instead with the date */
	public VersionFilters(FilterType type) {
		this(type, null);
		// A SINCE type already fails in the delegated constructor, because the date passed there
		// is null.
		Assert.isLegal(!FilterType.SINCE.equals(type), "Do not construct a SINCE version filter without a date"); //$NON-NLS-1$
	}

	/** General filter options constructor */
	public VersionFilters(FilterType type, Date when) {
		types = (type == null)? EnumSet.<FilterType>noneOf(FilterType.class) : EnumSet.<FilterType>of(type);
		this.when = when;
		Assert.isLegal(!FilterType.SINCE.equals(type) || this.when != null, "Do not construct a SINCE version filter with a null date"); //$NON-NLS-1$
	}

	/** Copy constructor */
	public VersionFilters(VersionFilters src) {
		// The type set is shared with src, not copied. Adding to a non-empty copy also changes
		// src.
		types = src.types;
		when = src.when;
	}
	
	public Date since() {
		return when;
	}

	/** Add an additional filter option */
	public VersionFilters add(FilterType type) throws WvcmException {
		validateCombination(type);
		// An empty set is replaced rather than added to, so None and copies of None stay
		// unchanged.
		if(types.isEmpty()) {
			types = EnumSet.<FilterType>of(type);
		} else {
			types.add(type);
		}
		// The check runs after the type is added, so a failed SINCE stays in the set.
		Assert.isLegal(!FilterType.SINCE.equals(type), "Do not add a SINCE version filter without a date"); //$NON-NLS-1$
		return this; // chain
	}

	/** Add an additional filter option, use when SINCE is wished */
	public VersionFilters add(FilterType type, Date when) throws WvcmException {
		validateCombination(type);
		if(types.isEmpty()) {
			types = EnumSet.<FilterType>of(type);
		} else {
			types.add(type);
		}
		// The date is overwritten for any type, not only SINCE.
		this.when = when;
		Assert.isLegal(!FilterType.SINCE.equals(type) || when != null, "Do not add a SINCE version filter with a null date"); //$NON-NLS-1$
		return this; // chain
	}
	
	public boolean contains(FilterType type) {
		return types.contains(type);
	}
	
	public boolean containsAny(FilterType... types) {
		for(FilterType filterType: types) {
			if (this.types.contains(filterType))
				return true;
		}
		return false;
	}
	
	public int size() {
		return types.size();
	}
	
	public Set<FilterType> getTypes() {
		return Collections.unmodifiableSet(types);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		VersionFilters filters = (VersionFilters) obj;
		boolean isEqual = false;
		// Only the types are compared, plus the date when SINCE is present. A date without SINCE
		// does not affect equality.
		if (!types.isEmpty() && !filters.types.isEmpty()) {
			if (types.containsAll(filters.types) && filters.types.containsAll(types))
				if (types.contains(FilterType.SINCE)) {
					if (when.equals(filters.when))
						isEqual = true;
				}
				else {
					isEqual = true;
				}
		} else if (types.isEmpty() && filters.types.isEmpty()) { // both are empty
			isEqual = true;
		}
		return isEqual;
	}

	@Override
	public int hashCode() {
		int hashcode = 0;
		if(!types.isEmpty())
		{
			// The date is left out of the hash, which keeps it consistent with equals. Enum hash
			// codes are identity based, so the value varies between runs.
			for(FilterType ftype: FilterType.values())
				if(types.contains(ftype))
					hashcode = hashcode * 31 + ftype.hashCode();
		} else {
			hashcode = VersionFilters.class.hashCode(); // same value for every empty filter set
		}
		return hashcode;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		for(FilterType ftype: FilterType.values()) {
			if ( types.contains(ftype) ) {
				sb.append( "FilterType:" ); //$NON-NLS-1$
				sb.append( ftype.toString() );
				if (ftype.equals(FilterType.SINCE)) {
					sb.append( " option:" ); //$NON-NLS-1$
					sb.append( DateUtils.formatTimeISO8601(when));
				}
				sb.append( "," ); //$NON-NLS-1$
			}
		}
		if (sb.length() > 0)
			sb.deleteCharAt( sb.length() - 1 ); // drop ','
		return sb.toString();
	}

	/**
	 * Rules: no duplicate type, NO_HISTORY never combined with anything, and NO_MERGE_PREDS
	 * excludes ONLY_PREDS. The new type is checked only against types already present.
	 */
	private void validateCombination(FilterType newType) throws WvcmException {
		if (!types.isEmpty()) {
			if (types.contains(newType))
				throw new WvcmException(Messages.VersionFilters_ERROR_THE_SAME_FILTER_OPTION, WvcmException.ReasonCode.FORBIDDEN);

			if (types.contains(FilterType.NO_HISTORY) ||
				newType.equals( FilterType.NO_HISTORY))
				throw new WvcmException(Messages.VersionFilters_ERROR_NO_HISTORY_WITH_ANOTHER_OPTION,
						WvcmException.ReasonCode.FORBIDDEN);

			if (types.contains(FilterType.NO_MERGE_PREDS) && newType.equals(FilterType.ONLY_PREDS) ||
				types.contains(FilterType.ONLY_PREDS) && newType.equals(FilterType.NO_MERGE_PREDS))
				throw new WvcmException(Messages.VersionFilters_ERROR_BOTH_NO_MERGE_PREDS_AND_ONLY_PREDS,
						WvcmException.ReasonCode.FORBIDDEN);
		}
	}
}
