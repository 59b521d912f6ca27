package com.ibm.team.repository.common.model;

/**
 * How much the database holds of one item type: its items, their states and the size of their
 * content.
 */
public interface DBTableSizeDTO extends Virtual {
	String getComponent();

	void setComponent(String value);

	void unsetComponent();

	boolean isSetComponent();

	String getTypeName();

	void setTypeName(String value);

	void unsetTypeName();

	boolean isSetTypeName();

	long getItemCount();

	void setItemCount(long value);

	void unsetItemCount();

	boolean isSetItemCount();

	long getStateCount();

	void setStateCount(long value);

	void unsetStateCount();

	boolean isSetStateCount();

	long getContentSize();

	void setContentSize(long value);

	void unsetContentSize();

	boolean isSetContentSize();

}
