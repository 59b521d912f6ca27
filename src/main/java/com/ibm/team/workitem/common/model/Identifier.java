package com.ibm.team.workitem.common.model;

/**
 * A typed string identifier, such as the id of a state, a workflow action, a literal or an attribute.
 * Two identifiers are equal when they are of the same type and have the same string.
 *
 * @param <T> the kind of element that the identifier names
 */
public final class Identifier<T> {

	private final Class<T> fType;
	private final String fStringIdentifier;

	private Identifier(Class<T> type, String stringIdentifier) {
		fType= type;
		fStringIdentifier= stringIdentifier;
	}

	/**
	 * Creates an identifier.
	 *
	 * @param type the kind of element that the identifier names
	 * @param stringIdentifier the string form of the identifier
	 * @return the identifier
	 */
	public static <T> Identifier<T> create(Class<T> type, String stringIdentifier) {
		if (type == null)
			throw new IllegalArgumentException("type must not be null"); //$NON-NLS-1$
		if (stringIdentifier == null)
			throw new IllegalArgumentException("stringIdentifier must not be null"); //$NON-NLS-1$
		return new Identifier<T>(type, stringIdentifier);
	}

	/**
	 * @return the string form of the identifier
	 */
	public String getStringIdentifier() {
		return fStringIdentifier;
	}

	/**
	 * @return the kind of element that the identifier names
	 */
	public Class<T> getType() {
		return fType;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof Identifier))
			return false;
		Identifier<?> other= (Identifier<?>) obj;
		return fType.equals(other.fType) && fStringIdentifier.equals(other.fStringIdentifier);
	}

	@Override
	public int hashCode() {
		return 31 * fType.hashCode() + fStringIdentifier.hashCode();
	}

	@Override
	public String toString() {
		return fStringIdentifier;
	}
}
