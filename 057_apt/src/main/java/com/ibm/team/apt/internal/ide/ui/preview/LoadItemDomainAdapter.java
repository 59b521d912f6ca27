/*
 * Builds the preview HTML and the title for a LoadItem, which holds one contributor's workload.
 * The adapter accepts only LoadItem inputs; any other input gives null or appends nothing.
 * generateContentAsHTML first puts a shared stylesheet into the head map through generateHead. It
 * then appends the bold title from generateTitle(input, true), an optional warning table about
 * default settings, the hour and estimate figures computed by LoadItems, and an ordered list of
 * absences. The private helpers userEditorLink and warning build markup fragments that the content
 * method appends in place.
 */
package com.ibm.team.apt.internal.ide.ui.preview;

import com.ibm.team.apt.common.resource.IContributorAbsence;
import com.ibm.team.apt.internal.client.PlanningClientPlugin;
import com.ibm.team.apt.internal.client.teamload.LoadItem;
import com.ibm.team.apt.internal.client.teamload.LoadItems;
import com.ibm.team.apt.internal.common.util.Html;
import com.ibm.team.apt.internal.common.util.XMLStrings;
import com.ibm.team.apt.internal.ide.ui.ImagePool;
import com.ibm.team.jface.JazzResources;
import com.ibm.team.jface.itemview.MarkupUtil;
import com.ibm.team.jface.preview.DomainAdapter;
import com.ibm.team.jface.preview.IDomainAdapter;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.util.NLS;

import java.text.MessageFormat;
import java.util.HashMap;

public class LoadItemDomainAdapter extends DomainAdapter {

	/**
	 * Key for the style block in the head map. generateHead checks it, so the block is stored once
	 * per map even when several load items render into the same head.
	 */
	private static final String GENERAL_CSS= "GENERAL_CSS";  //$NON-NLS-1$

	public String generateJobInfo(Object input, IDomainAdapter.Info info) {
		if (!(input instanceof LoadItem)) {
			return null;
		}
		return Messages.LoadItemDomainAdapter_JOB_INFO;
	}

	protected Object convertToDomainObject(Object object) {
		if (object instanceof LoadItem) {
			return object;
		}
		return null;
	}

	/**
	 * Returns early when the key is already present, so a second call neither rebuilds nor
	 * replaces the stored style. The font from MarkupUtil applies to tables, which is where the
	 * warning rows and the title layout render.
	 */
	protected void generateHead(HashMap map) {
		if (map.containsKey(GENERAL_CSS)) {
			return;
		}
		String font= MarkupUtil.getFont();
		StringBuilder css= new StringBuilder();
		css.append("<style type=\"text/css\">"); //$NON-NLS-1$
		css.append("body { overflow: auto; }\n"); //$NON-NLS-1$
		css.append("table{ ").append(font).append(" }"); //$NON-NLS-1$ //$NON-NLS-2$
		css.append("a:link { color: #0000FF; text-decoration: none; }"); //$NON-NLS-1$
		css.append("a:hover { color: #000080; text-decoration: underline; }"); //$NON-NLS-1$
		css.append("a:visited { color: #0000FF; text-decoration: none; }\n"); //$NON-NLS-1$
		css.append("</style>");
		map.put(GENERAL_CSS, css.toString());
	}

	@Override
	public void generateContentAsHTML(HashMap head, StringBuffer content, Object input, IDomainAdapter.Info info) {
		if (!(input instanceof LoadItem)) {
			return;
		}
		generateHead(head);
		LoadItem loadItem= (LoadItem) input;
		// start of content
		content.append(generateTitle(loadItem, true));

		// Picks one warning. If both defaults apply, the combined message gets a contributor link.
		// If only the default assignment applies, the assignment message gets the link. If only
		// the default location applies, the work-days message is bound with the contributor object
		// itself rather than a link. If neither applies, no warning table is written.
		if (loadItem.usesDefaultWorkAssignment() && loadItem.usesDefaultWorkLocation()) {
			CharSequence linkToContributor= userEditorLink(loadItem.getContributor());
			String warning= NLS.bind(Messages.LoadItemDomainAdapter_MSG_DEFAULT_INFO, linkToContributor);
			content.append(warning(warning));
		} else if (loadItem.usesDefaultWorkAssignment()) {
			CharSequence linkToContributor= userEditorLink(loadItem.getContributor());
			String warning= NLS.bind(Messages.LoadItemDomainAdapter_MSG_DEFAULT_ASSIGNMENT, linkToContributor);
			content.append(warning(warning));
		} else if (loadItem.usesDefaultWorkLocation()) {
			String warning= NLS.bind(Messages.LoadItemDomainAdapter_MSG_DEFAULT_WORK_DAYS, loadItem.getContributor());
			content.append(warning(warning));
		}
		Html.BR.open(content);
		content.append(NLS.bind(
				Messages.LoadItemDomainAdapter_CONTENT_HOURS_AVAILABLE,
				LoadItems.getTextWorkTimeLeft(loadItem)));
		Html.BR.open(content);
		content.append(NLS.bind(
				Messages.LoadItemDomainAdapter_CONTENT_HOURS_ESTIMATED,
				LoadItems.getTextSumOfEstimates(loadItem)));
		Html.BR.open(content);
		// The overbooked line and its break appear only when LoadItems reports overbooking, so an
		// item within capacity skips straight to the blank line that follows.
		if (LoadItems.isOverbooked(loadItem)) {
			content.append(NLS.bind(
					Messages.LoadItemDomainAdapter_CONTENT_HOURS_OVERBOOKED,
					LoadItems.getHoursOverbooked(loadItem)));
			Html.BR.open(content);
		}
		Html.BR.open(content);
		// The ratio message binds three values: the count of estimated items, the count of open
		// items and the planning-quality value. For example, 3 estimated items out of 4 open ones
		// give 3, 4 and the value from getQualityOfPlanning.
		content.append(NLS.bind(
				Messages.LoadItemDomainAdapter_CONTENT_RATIO_ESTIMATED,
				loadItem.getEstimatedItems().size(), loadItem.getOpenItems().size(), LoadItems.getQualityOfPlanning(loadItem)));
		Html.BR.open(content);
		// The quality text is wrapped in italic tags before binding, so the message pattern
		// receives ready markup as its single argument.
		content.append(NLS.bind(Messages.LoadItemDomainAdapter_CONTENT_QUALITY_OF_PLANNING, new StringBuilder().append(
				Html.ITALIC.open).append(LoadItems.getTextQualityOfPlanning(loadItem)).append(Html.ITALIC.close).toString()));
		Html.BR.open(content);

		// The absence header and list are written only when absences exist. Each summary is
		// escaped, and the start and end dates go to MessageFormat, which formats them according
		// to the detail pattern.
		if (!loadItem.getAbsences().isEmpty()) {
			Html.BR.open(content);
			content.append(Messages.LoadItemDomainAdapter_CONTENT_ABSENCES_HEADER);
			Html.OL.open(content, new Html.Attribute("style", "margin-top: 0px;")); //$NON-NLS-1$ //$NON-NLS-2$
			for (IContributorAbsence absence : loadItem.getAbsences()) {
				Html.LI.open(content);
				content.append(MessageFormat.format(Messages.LoadItemDomainAdapter_CONTENT_ABSENCE_DETAIL,
						XMLStrings.escape(absence.getSummary()), absence.getStartDate(), absence.getEndDate()));
				Html.LI.close(content);
			}
			Html.OL.close(content);
		}
	}

	/**
	 * Builds an anchor whose href is the absolute ASCII URI of the contributor's item location in
	 * the repository that getTeamRepository finds for it. The visible name is escaped so markup
	 * characters show as text.
	 */
	private CharSequence userEditorLink(IContributor contributor) {
		ITeamRepository teamRepository= PlanningClientPlugin.getTeamRepository(contributor);
		Location location= Location.itemLocation(contributor, teamRepository.getRepositoryURI());
		StringBuilder content= new StringBuilder();
		Html.ANCHOR.open(content, new Html.Attribute("href", location.toAbsoluteUri().toASCIIString())); //$NON-NLS-1$
		content.append(XMLStrings.escape(contributor.getName()));
		Html.ANCHOR.close(content);
		return content;
	}

	/**
	 * Wraps an already bound message in a one-row table with two cells, the warning icon and then
	 * the text. The text is appended unchanged because callers pass markup such as contributor
	 * links.
	 */
	private CharSequence warning(String warning) {
		StringBuffer content= new StringBuffer();
		Html.TABLE.open(content);
		Html.TR.open(content);
		Html.TD.open(content);
		Html.IMG.open(content, new Html.Attribute("src", JazzResources.createURL(ImagePool.WARNING_OBJ).toString())); //$NON-NLS-1$
		Html.TD.close(content);
		Html.TD.open(content);
		content.append(warning);
		Html.TD.close(content);
		Html.TR.close(content);
		Html.TABLE.close(content);
		return content;
	}
	
	@Override
	public String generateTitle(Object input) {
		return generateTitle(input, false);
	}

	/**
	 * With markup the contributor part is bold and a line break ends the result. Without markup it
	 * is plain text in the form "title assignment", joined by one space. The contributor name is
	 * escaped in both modes.
	 */
	public String generateTitle(Object input, boolean markup) {
		if (!(input instanceof LoadItem)) {
			return null;
		}
		LoadItem loadItem= (LoadItem) input;
		StringBuilder content= new StringBuilder();
		if (markup) {
			Html.BOLD.open(content, new Html.Attribute("style", "margin-bottom: 0px;")); //$NON-NLS-1$ //$NON-NLS-2$
		}
		content.append(NLS.bind(Messages.LoadItemDomainAdapter_CONTENT_TITLE, XMLStrings.escape(loadItem.getContributor().getName())));
		if (markup) {
			Html.BOLD.close(content);
		}
		content.append(' ');
		content.append(NLS.bind(Messages.LoadItemDomainAdapter_CONTENT_ASSIGNMENT, loadItem.getAssignmentRange()));
		if (markup) {
			Html.BR.open(content);
		}
		return content.toString();
	}

}
