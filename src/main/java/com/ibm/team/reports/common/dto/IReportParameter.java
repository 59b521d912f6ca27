/*
 * Extends a base parameter with a default value, three boolean switches, five int fields and a
 * display hint, each readable and writable.
 */
package com.ibm.team.reports.common.dto;

public interface IReportParameter extends IReportBaseParameter {

	/**
	 * SHOW_FILTER and HAS_DEPENDENCIES are single-bit masks, 1 and 2, that can be combined with
	 * OR. For example, 1 | 2 gives 3, which carries both bits, and 3 & HAS_DEPENDENCIES is
	 * nonzero.
	 */
	public static final int SHOW_FILTER = 1 << 0;

	public static final int HAS_DEPENDENCIES = 1 << 1;

	public String getDefaultValue();

	public void setDefaultValue(String defaultValue);

	public boolean isRequired();

	public void setRequired(boolean required);

	public boolean isConcealed();

	public void setConcealed(boolean concealed);

	public boolean isValueConcealed();

	public void setValueConcealed(boolean valueConcealed);

	public int getKind();

	public void setKind(int kind);

	public int getFlags();

	public void setFlags(int flags);

	public int getDisplay();

	public void setDisplay(int display);

	public int getSort();

	public void setSort(int sort);

	public String getDisplayHint();

	public void setDisplayHint(String displayHint);

	public int getSettings();

	public void setSettings(int settings);

}
