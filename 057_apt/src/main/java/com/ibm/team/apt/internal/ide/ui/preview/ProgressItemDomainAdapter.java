/*
 * Renders progress data as HTML for the preview framework and supplies the stylesheet that content
 * relies on. The static appendProgressReport picks a layout from the item's kind;
 * PlanHTMLGenerator also calls it directly. convertToDomainObject accepts only ProgressItem
 * objects. generateContentAsHTML, in contrast, acts only on a ProgressInformation, which it wraps
 * with ProgressItem.create before reporting. generateHead stores its stylesheet in the shared head
 * map under one key.
 */
package com.ibm.team.apt.internal.ide.ui.preview;

import com.ibm.team.apt.internal.common.ProgressInformation;
import com.ibm.team.apt.internal.common.ProgressItem;
import com.ibm.team.apt.internal.common.duration.TimeUnit;
import com.ibm.team.apt.internal.ide.ui.util.Html;
import com.ibm.team.jface.itemview.MarkupUtil;
import com.ibm.team.jface.preview.DomainAdapter;
import com.ibm.team.jface.preview.IDomainAdapter;
import com.ibm.team.repository.common.util.NLS;

import java.util.HashMap;

/**
 * Domain adapter rendering progress reports for ProgressItems.
 */
public class ProgressItemDomainAdapter extends DomainAdapter {
	private static final String GENERAL_CSS= "GENERAL_CSS"; //$NON-NLS-1$

	@Override
	protected Object convertToDomainObject(Object object) {
		if (object instanceof ProgressItem) {
			return object;
		} else {
			return null;
		}
	}
	
	@Override
	public String generateJobInfo(Object obj, IDomainAdapter.Info info) {
		return Messages.ProgressItemDomainAdapter_JOB_INFO;
	}
	
	@Override
	protected void generateHead(HashMap head) {
		// The key check makes repeat calls with the same head map add the stylesheet only once.
		if (head.containsKey(GENERAL_CSS))
			return;

		// The font string from MarkupUtil is placed inside the table rule, so tables match the
		// platform font.
		String font= MarkupUtil.getFont();

		StringBuilder styleSheet = new StringBuilder();
		styleSheet.append("<style type=\"text/css\">"); //$NON-NLS-1$

		styleSheet.append("body { overflow: auto; }\n"); //$NON-NLS-1$
		styleSheet.append("table{ ").append(font).append(" }"); //$NON-NLS-1$ //$NON-NLS-2$
		styleSheet.append("a:link { text-decoration: none; }"); //$NON-NLS-1$
		styleSheet.append("a:visited { color:#0000FF; text-decoration: none; }"); //$NON-NLS-1$
		styleSheet.append("a:hover { text-decoration: underline; }"); //$NON-NLS-1$
		styleSheet.append("</style>"); //$NON-NLS-1$
		
		head.put(GENERAL_CSS, styleSheet.toString());
	}
	

	@Override
	public void generateContentAsHTML(HashMap head, StringBuffer content, Object obj, IDomainAdapter.Info info) {
		// Any other type yields no output at all, not even the header.
		if (!(obj instanceof ProgressInformation)) {
			return;
		}
		Html.H5.open(content, new Html.Attribute("style", "margin-bottom: 0px;")); //$NON-NLS-1$ //$NON-NLS-2$
		content.append(Messages.ProgressItemDomainAdapter_CONTENT_HEADER);
		Html.H5.close(content);
		ProgressItem item= ProgressItem.create((ProgressInformation) obj);
		appendProgressReport(content, item);
	}
	
	public static void appendProgressReport(StringBuffer content, ProgressItem item){
		long hoursDone, hoursTotal;
		// Each kind writes its own block. A kind not listed appends nothing.
		switch (item.getKind()) {
		case DONE: 
			hoursDone= item.getWorkHoursDone(TimeUnit.HOURS);
			hoursTotal= item.getWorkHoursTotal(TimeUnit.HOURS);
			content.append(NLS.bind(Messages.ProgressItemDomainAdapter_CONTENT_ACTUAL_WORK, hoursDone, hoursTotal));
			Html.BR.open(content);

			
			content.append(Messages.ProgressItemDomainAdapter_ITEMS_COMPLETED_ALL);
			Html.BR.open(content);
			break;
			
		case BAR:
			hoursDone= item.getWorkHoursDone(TimeUnit.HOURS);
			hoursTotal= item.getWorkHoursTotal(TimeUnit.HOURS);
			content.append(NLS.bind(Messages.ProgressItemDomainAdapter_CONTENT_ACTUAL_WORK, hoursDone, hoursTotal));
			Html.BR.open(content);

			// The cast truncates toward zero, so the quality figure is shown as a whole number.
			int plan= (int) item.getQualityOfPlanning();
			content.append(NLS.bind(Messages.ProgressItemDomainAdapter_CONTENT_QUALITY, plan));
			Html.BR.open(content);

			int open= item.getOpenCount();
			int closed= item.getCloseCount();
			int total= open + closed;
			// Example: 3 closed and 1 open gives total 4, and 3/4 * 100 = 75. With no items, 0/0
			// is NaN, and casting NaN to int gives 0.
			plan= (int) (((float) closed / total) * 100f);
			content.append(NLS.bind(Messages.ProgressItemDomainAdapter_CONTENT_OPEN_CLOSE, closed, total,
					plan));
			Html.BR.open(content);
			break;
			
		case BAR_WITH_PROJECTION:
			hoursDone= item.getWorkHoursDone(TimeUnit.HOURS);
			hoursTotal= item.getWorkHoursTotal(TimeUnit.HOURS);
			content.append(NLS.bind(Messages.ProgressItemDomainAdapter_CONTENT_ACTUAL_WORK, hoursDone, hoursTotal));
			Html.BR.open(content);

			long correctProgress= item.getExpectedWorkHours(TimeUnit.HOURS);
			String dir= item.isAhead() ? Messages.ProgressItemDomainAdapter_CONTENT_AHEAD
					: Messages.ProgressItemDomainAdapter_CONTENT_BEHIND;
			// Only the absolute ahead time is printed, so the direction is carried by the
			// ahead/behind word chosen above.
			content.append(NLS.bind(Messages.ProgressItemDomainAdapter_CONTENT_EXPECTED_WORK, correctProgress, dir,
					Math.abs(item.getAheadTime(TimeUnit.HOURS))));
			Html.BR.open(content);
			// The second break leaves a blank line between the projection and the quality figures.
			Html.BR.open(content);

			content.append(NLS.bind(Messages.ProgressItemDomainAdapter_CONTENT_QUALITY,
					(int) item.getQualityOfPlanning()));
			Html.BR.open(content);

			open= item.getOpenCount();
			closed= item.getCloseCount();
			total= open + closed;
			plan= (int) (((float) closed / total) * 100f);
			content.append(NLS.bind(Messages.ProgressItemDomainAdapter_CONTENT_OPEN_CLOSE, closed, total,
					plan));
			Html.BR.open(content);
			break;
			
		// MESSAGE and LOADING share one branch. The message text is appended as is, with no line
		// break after it.
		case MESSAGE:
		case LOADING:
			content.append(item.getMessage().getMessage());
		}
	}
}
