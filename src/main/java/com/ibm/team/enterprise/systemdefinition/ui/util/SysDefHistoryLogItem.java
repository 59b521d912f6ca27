package com.ibm.team.enterprise.systemdefinition.ui.util;

import com.ibm.team.foundation.rcp.core.IDateProvider;

import java.util.Date;

/**
 * One entry of the history of a system definition, as the history page shows it: when the change
 * was made, who made it (as HTML title text), the HTML describing the change, and whether the
 * entry is the creation of the definition. The date places the entry on the page's timeline.
 */
public class SysDefHistoryLogItem implements IDateProvider {

	private final Date date;
	private final String modifier;
	private final String content;
	private final boolean creation;

	/**
	 * @param date when the change was made.
	 * @param modifier the title of the entry: who made the change, as HTML text.
	 * @param content the HTML that describes the change.
	 * @param creation whether the entry is the creation of the definition.
	 */
	public SysDefHistoryLogItem(Date date, String modifier, String content, boolean creation) {
		this.date = date;
		this.modifier = modifier;
		this.content = content;
		this.creation = creation;
	}

	public Date getDate() {
		return date;
	}

	public String getModifier() {
		return modifier;
	}

	public String getContent() {
		return content;
	}

	public boolean isCreation() {
		return creation;
	}
}
