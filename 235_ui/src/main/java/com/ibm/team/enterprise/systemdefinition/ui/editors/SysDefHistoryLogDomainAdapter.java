/*
 * Renders SysDefHistoryLogItem objects in a preview. convertToDomainObject accepts only such
 * items, generateContentAsHTML puts one shared stylesheet into the head map and appends the item's
 * content as the body, and generateTitle builds the heading from the modifier. No goto action and
 * no job info are offered; both return null.
 */
package com.ibm.team.enterprise.systemdefinition.ui.editors;

import com.ibm.team.enterprise.systemdefinition.ui.nls.Messages;
import com.ibm.team.jface.itemview.MarkupUtil;
import com.ibm.team.jface.preview.DomainAdapter;
import com.ibm.team.jface.preview.IDomainAdapter;
import com.ibm.team.repository.common.util.NLS;

import java.util.HashMap;

import org.eclipse.jface.action.IAction;

public class SysDefHistoryLogDomainAdapter extends DomainAdapter{

	/**
	 * Key for the stylesheet in the head map; generateHead skips its work when this key is already
	 * present.
	 */
	private static final String GENERAL_CSS 	= "css_for_history_log"; //$NON-NLS-1$
	
	protected Object convertToDomainObject(Object other) 
	{
		if (other instanceof SysDefHistoryLogItem) {
			return other;
		}
		// Any other object, including null, yields null.
		return null;
	}

	public void generateContentAsHTML(HashMap head, StringBuffer body,
			Object input, IDomainAdapter.Info info) {
		// Precondition: input must be a SysDefHistoryLogItem, or this cast throws
		// ClassCastException.
		final SysDefHistoryLogItem logItem = (SysDefHistoryLogItem)input;
		
		generateHead(head, info);
		body.append(logItem.getContent());

	}

	public String generateTitle(Object input) {
		SysDefHistoryLogItem logItem = (SysDefHistoryLogItem)input;
		
		// Creation entries put the modifier into a localized creation message; all other entries
		// show the modifier alone.
		if (logItem.isCreation())
			return NLS.bind(Messages.SysDef_HistoryLogDomainAdapter_CREATION,logItem.getModifier());
		else
			return logItem.getModifier();
	}

	public IAction getGotoInputAction() {
		return null;
	}

	
	protected void generateHead(HashMap map, IDomainAdapter.Info info)
	{
		// Because of this early return, several items rendered into the same head map share one
		// style entry instead of rebuilding it.
		if (map.containsKey(GENERAL_CSS))
			return;

		StringBuffer css = new StringBuffer();
		css.append("<style type=\"text/css\">"); //$NON-NLS-1$

		css.append("body { overflow: auto; }\n"); //$NON-NLS-1$
		css.append("p.item { margin: 10px; "); //$NON-NLS-1$
		// The same default font is added to the p.item, p.teaser, table and table.changes rules,
		// so all text in the log uses it.
		css.append( MarkupUtil.getDefaultFont());
		css.append(" } "); //$NON-NLS-1$
		css.append("p.teaser { "); //$NON-NLS-1$
		css.append( MarkupUtil.getDefaultFont());
		css.append(" } "); //$NON-NLS-1$
		css.append("table { "); //$NON-NLS-1$
		css.append( MarkupUtil.getDefaultFont());
		css.append(" "); //$NON-NLS-1$
		css.append("border-collapse: collapse; }"); //$NON-NLS-1$
		css.append("td { padding-left: 10px; padding-right: 10px; }"); //$NON-NLS-1$
		css.append("th { padding-left: 10px; padding-right: 10px; text-align: left; }"); //$NON-NLS-1$
		// Cells of the changes table get 1px grey borders and tighter padding (2px left, 5px
		// right) than plain td and th, which use 10px on each side.
		css.append("table.changes { border: 1px solid rgb(200,200,200); "); //$NON-NLS-1$
		css.append( MarkupUtil.getDefaultFont());
		css.append(" "); //$NON-NLS-1$
		css.append("border-collapse: collapse; }"); //$NON-NLS-1$
		css.append("table.changes td { border: 1px solid rgb(200,200,200); padding-left: 2px; padding-right: 5px; vertical-align: top; }"); //$NON-NLS-1$
		css.append("table.changes th { border: 1px solid rgb(200,200,200); padding-left: 2px; padding-right: 5px; text-align: left; }"); //$NON-NLS-1$
		css.append("span.date { color: rgb(127,127,127); } "); //$NON-NLS-1$
		css.append("</style>"); //$NON-NLS-1$

		map.put(GENERAL_CSS, css.toString());
	}

	public String generateJobInfo(Object input, IDomainAdapter.Info info) {
		return null;
	}
	
	
	
	
}
