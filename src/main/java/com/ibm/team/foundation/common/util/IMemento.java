package com.ibm.team.foundation.common.util;

/**
 * A hierarchical store of named string attributes, child mementos and text data, used
 * to save and restore state (see {@link XMLMemento} for the XML form).
 */
public interface IMemento {

	public IMemento createChild(String type);

	/**
	 * Creates a child memento that carries an id, which {@link #getID()} gives back.
	 */
	public IMemento createChild(String type, String id);

	public IMemento getChild(String type);

	public IMemento[] getChildren(String type);

	public IMemento[] getChildren();

	public String getType();

	/**
	 * @return the id given to {@link #createChild(String, String)}, or <code>null</code> for a
	 *         memento made without one
	 */
	public String getID();

	public String getString(String key);

	public Integer getInteger(String key);

	public Long getLong(String key);

	public Boolean getBoolean(String key);

	public String getTextData();

	public void putString(String key, String value);

	public void putInteger(String key, int value);

	public void putLong(String key, long value);

	public void putBoolean(String key, boolean value);

	public void putTextData(String data);

	public void removeChildren(String type);
}
