package com.ibm.team.feed.ui.internal.itemview;

/**
 * Maps relation and severity strings, compared ignoring case, to integers used for sorting.
 */
public class Mappings {
	/**
	 * Returns the subject relationship numeric value for use in sort comparator methods
	 * @param relation the subject relationship value
	 * @return integer value reflecting the relationship value passed in
	 */
	public static int getSubjectRelationshipValue(String relation) {
		// Owner is 0 through modifier at 5. Null or unrecognized values give -1, so they sort
		// before every known relation.
		if (relation != null) {
			if ("owner".equalsIgnoreCase(relation)) //$NON-NLS-1$
				return 0;
			else if ("creator".equalsIgnoreCase(relation)) //$NON-NLS-1$
				return 1;
			else if ("subscriber".equalsIgnoreCase(relation)) //$NON-NLS-1$
				return 2;
			else if ("contributor".equalsIgnoreCase(relation)) //$NON-NLS-1$
				return 3;
			else if ("consumer".equalsIgnoreCase(relation)) //$NON-NLS-1$
				return 4;
			else if ("modifier".equalsIgnoreCase(relation)) //$NON-NLS-1$
				return 5;
		}
		return -1;
	}
	
	/**
	 * Convenience method to determine whether the subject relationship value is for an owner role
	 * @param relation the subject relationship value
	 * @return boolean true if the subject relationship value is an owner; otherwise false
	 */
	public static boolean isOwner(String relation) {
		if (relation != null && "owner".equalsIgnoreCase(relation)) //$NON-NLS-1$
			return true;
		return false;
	}
	
	/**
	 * Convenience method to determine whether the subject relationship value is for an unknown/unassigned role
	 * @param relation the subject relationship value
	 * @return boolean true if the subject relationship value is an unknown/unassigned role; otherwise false
	 */
	public static boolean isUnknown(String relation) {
		// Owner maps to 0, so this returns true for "owner" as well as for null or unrecognized
		// values (-1).
		if (getSubjectRelationshipValue(relation) <= 0)
			return true;
		return false;
	}
	
	/**
	 * Returns the severity numeric value for use in sort comparator methods
	 * @param severity the severity of a news item
	 * @return integer value reflecting the severity value passed in
	 */
	public static int getSeverity(String severity) {
		// Minor is 1 through blocker at 5. Null or unrecognized values give 0, so they sort below
		// minor.
		if (severity != null) {
			if ("minor".equalsIgnoreCase(severity)) //$NON-NLS-1$
				return 1;
			else if ("normal".equalsIgnoreCase(severity)) //$NON-NLS-1$
				return 2;
			else if ("major".equalsIgnoreCase(severity)) //$NON-NLS-1$
				return 3;
			else if ("critical".equalsIgnoreCase(severity)) //$NON-NLS-1$
				return 4;
			else if ("blocker".equalsIgnoreCase(severity)) //$NON-NLS-1$
				return 5;
		}
		return 0;
	}
	
	/**
	 * Convenience method which returns true of the severity is in the critical or above category
	 * @param severity the severity value to compare
	 * @return boolean true if the severity is critical or above, false otherwise
	 */
	public static boolean isHighSeverity(String severity) {
		// A value of 4 or more matches only critical and blocker.
		if (getSeverity(severity) >= 4) 
			return true;
		return false;
	}
}
