/*
 * Builds the preview shown for named process items (project areas, team areas and iterations) as
 * HTML, plus a plain-text form, a title and a job label. generateContentAsHTML writes into a
 * caller-owned StringBuffer in a fixed order: the summary, then a section that depends on the
 * item's type, then the details text downloaded from the repository. Most sections add two <br>
 * separators only when the buffer already holds text. Items referenced by handle are resolved
 * through getItem, which returns null for missing items so that callers skip the matching section.
 * Names and labels are escaped with XMLString before they are inserted.
 */
package com.ibm.team.process.internal.ide.ui;

import com.ibm.icu.text.Collator;
import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.jface.preview.DomainAdapter;
import com.ibm.team.jface.preview.IDomainAdapter;
import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IDevelopmentLineHandle;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IIterationType;
import com.ibm.team.process.common.IIterationTypeHandle;
import com.ibm.team.process.common.INamed;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.process.common.ITeamAreaHierarchy;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.CollatorCache;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.action.IAction;
import org.eclipse.osgi.util.NLS;

/**
 * Domain adapter for process model domain objects.
 */
public class ProcessDomainAdapter extends DomainAdapter {
	
	/**
	 * One formatter per adapter instance, using the default locale's short date style, for
	 * iteration start and end dates.
	 */
	private DateFormat fDateFormat = DateFormat.getDateInstance(DateFormat.SHORT);

	@Override
	protected Object convertToDomainObject(Object object) {
		// Only INamed objects are accepted as domain objects; anything else maps to null.
		if (object instanceof INamed) {
			return object;
		}
		return null;
	}

	@Override
	public void generateContentAsHTML(HashMap parts, StringBuffer html, Object input, IDomainAdapter.Info info) {
		// The casts assume input is both INamed and IAuditable, with a team repository as its
		// origin; any other input throws ClassCastException.
		final INamed named = (INamed)input;
		ITeamRepository teamRepository = (ITeamRepository)((IAuditable)named).getOrigin();
		// Nothing is appended when the repository is logged out or in an error state, because
		// every later step reads items or content from it.
		if (!teamRepository.loggedIn() || teamRepository.getErrorState() != 0) {
			return;
		}
		
		// The summary comes first and gets no leading break; later sections check html.length() to
		// decide whether they need a separator.
		String summary = named.getDescription().getSummary();
		if (summary != null && summary.length() > 0) {
			html.append("<b>"); //$NON-NLS-1$
			html.append(Messages.ProcessDomainAdapter_1);
			html.append("</b><br>"); //$NON-NLS-1$
			html.append(XMLString.createFromPlainText(summary).getXMLText());
		}
		
		// add type specific content to the preview
		if (input instanceof IProjectArea) {
			IProjectArea projectArea = (IProjectArea)input;
			appendProjectAreaContent(projectArea, html);
		} else if (input instanceof ITeamArea) {
			ITeamArea teamArea = (ITeamArea)input;
			appendTeamAreaContent(teamArea, html);
		} else if (input instanceof IIteration) {
			IIteration iteration = (IIteration)input;
			appendIterationContent(iteration, html);
		}
		
		// Details are stored as separate repository content and are downloaded synchronously by
		// createStringFromContent; missing or zero-length details are skipped.
		IContent details = named.getDescription().getDetails();
		if (details != null && details.getRawLength() > 0L) {
			try {
				if (html.length() > 0) {
					html.append("<br><br>"); //$NON-NLS-1$
				}
				html.append("<b>"); //$NON-NLS-1$
				html.append(Messages.ProcessDomainAdapter_5);
				// The <pre> block keeps the line breaks of the escaped plain text.
				html.append("</b><pre>"); //$NON-NLS-1$
				String detailsString = createStringFromContent(details, teamRepository);
				html.append(XMLString.createFromPlainText(detailsString).getXMLText());
				html.append("</pre>"); //$NON-NLS-1$
			} catch (UnsupportedEncodingException e) {
				// Failures are logged rather than rethrown, so the rest of the preview still
				// renders.
				ProcessIdeUIPlugin.getDefault().log(e);
			} catch (TeamRepositoryException e) {
				ProcessIdeUIPlugin.getDefault().log(e);
			}			
		}
	}

	private void appendProjectAreaContent(IProjectArea projectArea, StringBuffer html) {
		// A project area shows its repository first, then an indented tree of team areas.
		ITeamRepository teamRepository = (ITeamRepository)((IAuditable)projectArea).getOrigin();
		appendRepositoryContent(html, teamRepository);
		List teamAreas = projectArea.getTeamAreas();
		// The list from getTeamAreas only decides whether the heading appears; the tree itself is
		// built from the hierarchy roots, starting at an indent of 2.
		if (!teamAreas.isEmpty()) {
			if (html.length() > 0) {
				html.append("<br><br>"); //$NON-NLS-1$
			}
			html.append("<b>"); //$NON-NLS-1$
			html.append(Messages.ProcessDomainAdapter_10);
			html.append("</b>"); //$NON-NLS-1$
			ITeamAreaHierarchy hierarchy = projectArea.getTeamAreaHierarchy();
			appendTeamAreas(hierarchy.getRoots(), hierarchy, teamRepository, html, 2);
		}
	}

	private void appendIterationContent(IIteration iteration, StringBuffer html) {
		IIterationType iterationType = null;
		IIterationTypeHandle iterationTypeHandle = iteration.getIterationType();
		ITeamRepository teamRepository = (ITeamRepository)((IAuditable)iteration).getOrigin();
		if (iterationTypeHandle != null) {
			// The type stays null when the handle cannot be resolved, and the placeholder message
			// is used instead.
			iterationType = (IIterationType)getItem(iterationTypeHandle, teamRepository);
		}
		String iterationTypeLabel;
		if (iterationType != null) {
			iterationTypeLabel = iterationType.getLabel();
			iterationTypeLabel = XMLString.createFromPlainText(iterationTypeLabel).getXMLText();
		} else {
			iterationTypeLabel = Messages.ProcessDomainAdapter_0;
		}
		// Unlike the other sections, no <br><br> separator is added before this heading.
		html.append("<b>"); //$NON-NLS-1$
		html.append(Messages.ProcessDomainAdapter_2);
		html.append("</b><br>"); //$NON-NLS-1$
		html.append(iterationTypeLabel);
		// Dates are shown only if at least one is set; a missing one gets its own placeholder,
		// e.g. a set start and a null end give the formatted start and ProcessDomainAdapter_4.
		if (iteration.getStartDate() != null || iteration.getEndDate() != null) {
			String startDateLabel = Messages.ProcessDomainAdapter_3;
			if (iteration.getStartDate() != null) {
				startDateLabel = fDateFormat.format(iteration.getStartDate());
			}
			String endDateLabel = Messages.ProcessDomainAdapter_4;
			if (iteration.getEndDate() != null) {
				endDateLabel = fDateFormat.format(iteration.getEndDate());
			}
			html.append("<br><br><b>"); //$NON-NLS-1$
			html.append(Messages.ProcessDomainAdapter_6);
			html.append("</b><br>"); //$NON-NLS-1$
			html.append(startDateLabel);
			html.append("<br><br><b>"); //$NON-NLS-1$
			html.append(Messages.ProcessDomainAdapter_7);
			html.append("</b><br>"); //$NON-NLS-1$
			html.append(endDateLabel);
		}
	}
	
	/**
	 * Recursive. Each level indents two more &nbsp; than its parent: roots at 2, children at 4,
	 * grandchildren at 6. Handles that cannot be fetched are dropped together with their subtrees.
	 */
	private void appendTeamAreas(Set areaHandles, ITeamAreaHierarchy hierarchy, ITeamRepository repo, StringBuffer html, int indentSpaces) {
		// Handles that cannot be fetched come back null and are left out here.
		List areas = new ArrayList();
		Iterator iter = areaHandles.iterator();
		while (iter.hasNext()) {
			IItem item = getItem((IItemHandle)iter.next(), repo);
			if (item != null) {
				areas.add(item);
			}
		}
		// Sorts by name with the cached ICU collator for locale-aware order; the collator is
		// fetched on each compare call.
		Collections.sort(areas, new Comparator() {
			public int compare(Object o1, Object o2) {
				Collator collator = CollatorCache.getInstance();
				return collator.compare(((ITeamArea)o1).getName(), ((ITeamArea)o2).getName());
			}			
		});
		iter = areas.iterator();
		while (iter.hasNext()) {
			ITeamArea area = (ITeamArea)iter.next();
			// Each area goes on its own line, preceded by indentSpaces non-breaking spaces.
			html.append("<br>"); //$NON-NLS-1$
			for (int i = 0; i < indentSpaces; i++) {
				html.append("&nbsp;"); //$NON-NLS-1$
			}
			html.append(XMLString.createFromPlainText(area.getName()).getXMLText());
			// Recursion stops at areas whose child set is empty.
			Set children = hierarchy.getChildren(area);
			appendTeamAreas(children, hierarchy, repo, html, indentSpaces + 2);
		}
	}

	/**
	 * Shows the repository's display name, or its URI when the name is null or blank; the URI is
	 * appended without escaping.
	 */
	private void appendRepositoryContent(StringBuffer html, ITeamRepository teamRepository) {
		if (html.length() > 0) {
			html.append("<br><br>"); //$NON-NLS-1$
		}
		html.append("<b>"); //$NON-NLS-1$
		html.append(Messages.ProcessDomainAdapter_16);
		html.append("</b><br>"); //$NON-NLS-1$
		String name = teamRepository.getName();
		if (name != null && name.trim().length() > 0) {
			html.append(XMLString.createFromPlainText(name).getXMLText());
		} else {
			html.append(teamRepository.getRepositoryURI());
		}
	}
	
	private void appendTeamAreaContent(ITeamArea teamArea, StringBuffer html) {
		ITeamRepository teamRepository = (ITeamRepository)((IAuditable)teamArea).getOrigin();
		IProjectAreaHandle projectAreaHandle = teamArea.getProjectArea();
		// The owning project area supplies the hierarchy, so the method adds nothing at all if
		// that area cannot be fetched.
		IProjectArea projectArea = (IProjectArea)getItem(projectAreaHandle, teamRepository);
		if (projectArea == null) {
			return;
		}
		ITeamAreaHierarchy hierarchy = projectArea.getTeamAreaHierarchy();
		// A development line section is added only when the hierarchy names one and it can be
		// fetched.
		IDevelopmentLineHandle devLineHandle = hierarchy.getDevelopmentLine(teamArea);
		if (devLineHandle != null) {
			IDevelopmentLine devLine = (IDevelopmentLine)getItem(devLineHandle, teamRepository);
			if (devLine != null) {
				String developmentLineId = devLine.getLabel();
				if (html.length() != 0) {
					html.append("<br><br>"); //$NON-NLS-1$
				}
				html.append("<b>"); //$NON-NLS-1$
				html.append(Messages.ProcessDomainAdapter_20);
				html.append("</b><br>"); //$NON-NLS-1$
				html.append(XMLString.createFromPlainText(developmentLineId).getXMLText());
			}
		}
		// Only direct children are listed, as flat <li> items, unlike the recursive tree used for
		// project areas.
		Set childTeamAreasHandles = hierarchy.getChildren(teamArea);
		if (childTeamAreasHandles != null && childTeamAreasHandles.size() > 0) {
			if (html.length() > 0) {
				html.append("<br><br>"); //$NON-NLS-1$
			}
			html.append("<b>"); //$NON-NLS-1$
			html.append(Messages.ProcessDomainAdapter_24);
			html.append("</b>"); //$NON-NLS-1$
			Iterator teamAreas = childTeamAreasHandles.iterator();
			List childTeamAreas = new ArrayList(childTeamAreasHandles.size());
			while (teamAreas.hasNext()) {
				ITeamAreaHandle childTeamAreaHandle = (ITeamAreaHandle)teamAreas.next();
				IItem item = getItem(childTeamAreaHandle, teamRepository);
				if (item != null) {
					childTeamAreas.add(item);
				}
			}
			// Same collator-based name order as appendTeamAreas.
			Collections.sort(childTeamAreas, new Comparator() {

				public int compare(Object o1, Object o2) {
					ITeamArea teamArea0 = (ITeamArea)o1;
					ITeamArea teamArea1 = (ITeamArea)o2;
					Collator collator = CollatorCache.getInstance();
					return collator.compare(teamArea0.getName(), teamArea1.getName());
				}
				
			});
			teamAreas = childTeamAreas.iterator();
			while (teamAreas.hasNext()) {
				ITeamArea childTeamArea = (ITeamArea)teamAreas.next();
				html.append("<li>"); //$NON-NLS-1$
				html.append(XMLString.createFromPlainText(childTeamArea.getName()).getXMLText());
				html.append("</li>"); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Reads the whole content into memory and decodes it with the charset stored on the content;
	 * an unknown charset name raises UnsupportedEncodingException.
	 */
	private String createStringFromContent(IContent content, ITeamRepository teamRepository) throws TeamRepositoryException, UnsupportedEncodingException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		teamRepository.contentManager().retrieveContent(content, out, null);
		return new String(out.toByteArray(), content.getCharacterEncoding());
	}

	@Override
	public String generateContentAsText(Object input) {
		// Both the plain-text form and the title are just the item name.
		return ((INamed)input).getName();
	}

	@Override
	public String generateTitle(Object input) {
		return ((INamed)input).getName();
	}

	@Override
	public IAction getGotoInputAction() {
		// No go-to action is offered for these items.
		return null;
	}

	@Override
	public String generateJobInfo(Object input, IDomainAdapter.Info info) {
		final INamed named = (INamed)input;
		// The progress label binds the item name into a localized message.
		return NLS.bind(Messages.ProcessDomainAdapter_28, named.getName());
	}
	
	/**
	 * Resolves a handle in three steps, each tried only when the one before it fails: the handle
	 * itself, then the shared item cache, then a fetch from the repository.
	 */
	private IItem getItem(IItemHandle itemHandle, ITeamRepository teamRepository) {
		// A handle that already carries complete state is returned as is, with no repository call.
		if (itemHandle.hasFullState() && ((IItem)itemHandle).isComplete()) {
			return (IItem)itemHandle;
		} else {
			// check to see if the item is in the cache
			IItem item = null;
			try {
				// The shared cache is checked first to avoid a server round trip; an incomplete
				// cached copy still causes a fetch.
				item = (IItem)teamRepository.itemManager().getSharedItemIfKnown(itemHandle);
				if (item == null || !item.isComplete()) {
					item = (IItem)teamRepository.itemManager().fetchCompleteItem(itemHandle, 1, null);
				}
			} catch (ItemNotFoundException e) {
				// ignore, item is null at this point
			} catch (TeamRepositoryException e) {
				// Other repository errors are logged; in both error cases the method returns null.
				ProcessIdeUIPlugin.getDefault().log(e);
			}
			return item;
		}		
	}

}
