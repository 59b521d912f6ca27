/*
 * Renders previews of iterations. The HTML form has an escaped label heading and a line giving the
 * date range, and the plain-text form is just the label. Inputs that are not an IIteration are
 * dropped by convertToDomainObject, ignored by generateContentAsHTML, and give null from
 * generateTitle. generateJobInfo gives a progress message while an item resolves, or null for
 * hover tooltips.
 */
package com.ibm.team.apt.internal.ide.ui.preview;

import com.ibm.team.apt.internal.ide.ui.util.Html;
import com.ibm.team.jface.preview.DomainAdapter;
import com.ibm.team.jface.preview.IDomainAdapter;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.repository.common.util.NLS;

import java.text.MessageFormat;
import java.util.Date;
import java.util.HashMap;

import org.eclipse.core.runtime.IProgressMonitor;

public class IterationDomainAdapter extends DomainAdapter {

	@Override
	protected Object convertToDomainObject(Object input) {
		return input instanceof IIteration ? input : null;
	}
	
	/**
	 * Appends to the given buffer rather than returning a string. Nothing is written for any
	 * object that is not an iteration.
	 */
	public void generateContentAsHTML(HashMap map, StringBuffer html, Object object, IDomainAdapter.Info info, IProgressMonitor monitor) {
		if (!(object instanceof IIteration))
			return;
		IIteration iteration= (IIteration)object;
		// The heading is skipped when there is no label, and the label is escaped before it goes
		// into the HTML.
		if (iteration.getLabel() != null) {
			Html.H5.open(html);
			html.append(NLS.bind(Messages.IterationDomainAdapter_ITERATION_NAME, escapeHtml(iteration.getLabel())));
			Html.H5.close(html);
		}
		Html.DIV.open(html);
		Date start= iteration.getStartDate();
		Date end= iteration.getEndDate();
		// Picks one of four messages. Both dates set gives a range, only a start or only an end
		// gives a one-sided message, and no dates gives the no-dates text.
		boolean bothDatesSet= start != null && end != null;
		Html.SPAN.open(html);
		if (bothDatesSet) {
			html.append(MessageFormat.format(Messages.IterationFolderHTMLGenerator_DURATION_RANGE_DATES, 
					start, 
					end));
		} else if (start != null)
			html.append(MessageFormat.format(Messages.IterationFolderHTMLGenerator_DURATION_RANGE_NO_END_DATE, 
					start));
		else if (end != null)
			html.append(MessageFormat.format(Messages.IterationFolderHTMLGenerator_DURATION_RANGE_NO_START_END, 
					end));
		else
			html.append(Messages.IterationFolderHTMLGenerator_DURATION_RANGE_NO_DATES);
		Html.SPAN.close(html);
		Html.DIV.close(html);
		Html.HR.close(html);
	}

	/**
	 * Replaces the five HTML-special characters and copies every other character unchanged.
	 * Example: "R&D <1>" becomes "R&amp;D &lt;1&gt;". The text must not be null.
	 */
	private static String escapeHtml(String text) {
		StringBuilder result= new StringBuilder(text.length());
		for (int i= 0; i < text.length(); i++) {
			char c= text.charAt(i);
			switch (c) {
				case '&': result.append("&amp;"); break; //$NON-NLS-1$
				case '<': result.append("&lt;"); break; //$NON-NLS-1$
				case '>': result.append("&gt;"); break; //$NON-NLS-1$
				case '"': result.append("&quot;"); break; //$NON-NLS-1$
				case '\'': result.append("&#39;"); break; //$NON-NLS-1$
				default: result.append(c);
			}
		}
		return result.toString();
	}

	public String generateContentAsText(Object object) {
		// The plain-text content is the same as the title, so non-iterations give null.
		return generateTitle(object);
	}

	public String generateTitle(Object object) {
		return object instanceof IIteration ? ((IIteration)object).getLabel() : null;
	}

	public String generateJobInfo(Object object, IDomainAdapter.Info info) {
		// Tooltips get no job message.
		if (info.isHoverTooltip)
			return null;
		if (object instanceof IIteration) {
			// An iteration is named in the message; any other object gets the generic pending
			// text.
			return NLS.bind(Messages.IterationDomainAdapter_RESOLVING_ITERATION, ((IIteration)object).getLabel());
		}
		return Messages.IterationDomainAdapter_PENDING;
	}

}
