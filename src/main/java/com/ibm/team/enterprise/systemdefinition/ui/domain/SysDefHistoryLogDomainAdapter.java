/*
 * Renders system definition history log entries for a preview pane. Only SysDefHistoryLogItem
 * inputs are accepted as domain objects, and each entry's stored content is written as the HTML
 * body. A shared style sheet is put into the global content map once, before the first entry's
 * body is written. Titles mark creation entries specially, and the navigation and job-info hooks
 * supply nothing.
 */
package com.ibm.team.enterprise.systemdefinition.ui.domain;

import com.ibm.team.enterprise.systemdefinition.ui.nls.Messages;
import com.ibm.team.enterprise.systemdefinition.ui.util.SysDefHistoryLogItem;
import com.ibm.team.jface.itemview.MarkupUtil;
import com.ibm.team.jface.preview.DomainAdapter;
import com.ibm.team.jface.preview.IDomainAdapter;
import com.ibm.team.repository.common.util.NLS;

import java.util.HashMap;

import org.eclipse.jface.action.IAction;

public class SysDefHistoryLogDomainAdapter extends DomainAdapter {

	private static final String GENERAL_CSS = "css_for_history_log"; //$NON-NLS-1$

	protected Object convertToDomainObject(Object object) {
		// Any input other than a SysDefHistoryLogItem maps to null, so only history log items
		// become domain objects here.
		if( object instanceof SysDefHistoryLogItem ) {
			return object;
		}
		return null;
	}

	public void generateContentAsHTML(HashMap globalContentElements, StringBuffer buffer, Object singleInput,
			IDomainAdapter.Info info) {

		// The cast assumes the caller passes only inputs that convertToDomainObject accepted; any
		// other type throws ClassCastException.
		SysDefHistoryLogItem logEntry = (SysDefHistoryLogItem) singleInput;

		// Styles go into the shared map rather than the buffer, so the buffer receives only the
		// entry's own markup.
		generateHead(globalContentElements, info);
		
		buffer.append(logEntry.getContent());
	}

	public String generateTitle(Object input) {
		SysDefHistoryLogItem logEntry = (SysDefHistoryLogItem) input;
		
		// Creation entries get the modifier bound into the localized creation message; every other
		// entry uses the modifier alone as its title.
		if (logEntry.isCreation()) {
			return NLS.bind(Messages.SysDef_HistoryLogDomainAdapter_CREATION,
					logEntry.getModifier(), new Object[0]);
		} else {
			return logEntry.getModifier();
		}
	}

	public IAction getGotoInputAction() {
		return null;
	}
	
	protected void generateHead(HashMap globalContentElements, IDomainAdapter.Info info) {
		// The map is shared across inputs, so the style block is built once: a later entry finds
		// GENERAL_CSS already present and returns at once.
		if (globalContentElements.containsKey(GENERAL_CSS)) {
			return;
		}

		StringBuffer styles = new StringBuffer();
		styles.append("<style type=\"text/css\">"); //$NON-NLS-1$
		styles.append("body { overflow: auto; }\n"); //$NON-NLS-1$
		// Each text-bearing rule splices in MarkupUtil's default font declaration, so paragraphs
		// and tables share one font setting.
		styles.append("p.item { margin: 10px; ").append(MarkupUtil.getDefaultFont()).append(" } "); //$NON-NLS-1$ //$NON-NLS-2$
		styles.append("p.teaser { ").append(MarkupUtil.getDefaultFont()).append(" } "); //$NON-NLS-1$ //$NON-NLS-2$
		styles.append("table { ").append(MarkupUtil.getDefaultFont()).append(" border-collapse: collapse; }"); //$NON-NLS-1$ //$NON-NLS-2$
		styles.append("td { padding-left: 10px; padding-right: 10px; }"); //$NON-NLS-1$
		styles.append("th { padding-left: 10px; padding-right: 10px; text-align: left; }"); //$NON-NLS-1$
		styles.append("table.changes { border: 1px solid rgb(200,200,200); ").append(MarkupUtil.getDefaultFont()).append(" border-collapse: collapse; }"); //$NON-NLS-1$ //$NON-NLS-2$
		styles.append("table.changes td { border: 1px solid rgb(200,200,200); padding-left: 2px; padding-right: 5px; vertical-align: top; }"); //$NON-NLS-1$
		styles.append("table.changes th { border: 1px solid rgb(200,200,200); padding-left: 2px; padding-right: 5px; text-align: left; }"); //$NON-NLS-1$
		styles.append("span.date { color: rgb(127,127,127); } "); //$NON-NLS-1$
		styles.append("</style>"); //$NON-NLS-1$

		globalContentElements.put(GENERAL_CSS, styles.toString());
	}

	public String generateJobInfo(Object singleItem, IDomainAdapter.Info info) {
		return null;
	}

}
