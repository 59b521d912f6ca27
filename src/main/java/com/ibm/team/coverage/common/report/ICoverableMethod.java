package com.ibm.team.coverage.common.report;

/**
 * A coverable method.
 */
public interface ICoverableMethod extends ICoverableElement {

	/**
	 * The name for a static initializer.
	 */
	public static final String NAME_STATIC_INITIALIZER= "<static initializer>"; //$NON-NLS-1$

	/**
	 * Returns the name of this method.
	 * 
	 * @return The name of this method.
	 */
	public abstract String getName();

	/**
	 * Returns the type of which this method is part of.
	 * 
	 * @return The type of which this method is part of.
	 */
	public abstract ICoverableType getType();

	/**
	 * Specifies whether this method is a constructor.
	 * 
	 * @return <code>true</code> if this method is a constructor, <code>false</code> otherwise.
	 */
	public abstract boolean isConstructor();

	/**
	 * Specifies whether this method is a a default constructor.
	 * 
	 * @return <code>true</code> if this method is a default constructor, <code>false</code> otherwise.
	 */
	public abstract boolean isDefaultConstructor();

	/**
	 * Specifies whether this method is a static initializer.
	 * 
	 * @return <code>true</code> if this method is a static initializer, <code>false</code> otherwise.
	 */
	public abstract boolean isStaticInitializer();
}
