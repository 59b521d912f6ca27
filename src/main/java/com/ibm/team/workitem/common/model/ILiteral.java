package com.ibm.team.workitem.common.model;

import java.net.URL;

/**
 * A literal of an enumeration attribute. Literals compare by their order in the enumeration.
 */
public interface ILiteral extends Comparable<ILiteral> {

	/**
	 * @return the identifier of the literal
	 */
	Identifier<? extends ILiteral> getIdentifier2();

	/**
	 * @return the name of the literal as shown to users
	 */
	String getName();

	/**
	 * @return the icon of the literal, or null
	 */
	URL getIconURL();
}
