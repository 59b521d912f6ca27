package com.ibm.team.workitem.common.model;

import java.util.List;

/**
 * The literals of an enumeration attribute type, such as priority or severity.
 *
 * @param <T> the kind of literal
 */
public interface IEnumeration<T extends ILiteral> {

	/**
	 * @return the literals of this enumeration, archived ones included
	 */
	List<T> getEnumerationLiterals();

	/**
	 * @param includeArchived whether archived literals are listed as well
	 * @return the literals of this enumeration
	 */
	List<T> getEnumerationLiterals(boolean includeArchived);

	/**
	 * @param identifier the identifier of a literal
	 * @return the literal with that identifier, or <code>null</code> if there is none
	 */
	T findEnumerationLiteral(Identifier<? extends ILiteral> identifier);

	/**
	 * @param identifier the identifier of a literal
	 * @param includeArchived whether archived literals are searched as well
	 * @return the literal with that identifier, or <code>null</code> if there is none
	 */
	T findEnumerationLiteral(Identifier<? extends ILiteral> identifier, boolean includeArchived);

	/**
	 * @return the default literal, or <code>null</code> if there is none
	 */
	T findDefaultEnumerationLiteral();

	/**
	 * @return the literal that stands for "unassigned", or <code>null</code> if there is none
	 */
	T findNullEnumerationLiteral();

	/**
	 * @return the string identifier of the default literal, or <code>null</code>
	 */
	String getDefaultLiteralId();

	/**
	 * @return the string identifier of the literal that stands for "unassigned", or <code>null</code>
	 */
	String getUnassignedLiteralId();
}
