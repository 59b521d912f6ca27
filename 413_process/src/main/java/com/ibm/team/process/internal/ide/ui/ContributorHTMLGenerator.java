/*
 * Builds the HTML preview for one contributor: a photo when one is available, the display name, an
 * e-mail link, the user ID, the chat presence status and a sorted, linked list of the process
 * areas the contributor belongs to. createControl lays these out on the given parent in that
 * order. It takes the photo from ContributorPhoto and the process areas from the contributor's own
 * repository. generateHead adds the shared style sheet whose "photo" and "name" classes the first
 * two elements use. The only state is the contributor passed to the constructor, which every step
 * reads.
 */
package com.ibm.team.process.internal.ide.ui;

import com.ibm.team.collaboration.core.CollaborationCore;
import com.ibm.team.collaboration.core.account.CollaborationAccountInfo;
import com.ibm.team.collaboration.core.service.ICollaborationService;
import com.ibm.team.collaboration.core.session.CollaborationPresenceStatus;
import com.ibm.team.foundation.common.URIReference;
import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.foundation.rcp.core.hyperlinks.Hyperlinks;
import com.ibm.team.jface.JazzResources;
import com.ibm.team.jface.itemview.MarkupUtil;
import com.ibm.team.jface.preview.HTMLGenerator;
import com.ibm.team.process.client.IProcessClientService;
import com.ibm.team.process.client.IProcessItemService;
import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.CollatorCache;
import com.ibm.team.repository.common.util.NLS;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.FontData;

public final class ContributorHTMLGenerator extends HTMLGenerator {
	
	/**
	 * Key under which the style block is stored in the head map; generateHead adds the block only
	 * when this key is absent, so generators sharing one map emit it once.
	 */
	private final static String GENERAL_CSS = "GENERAL_CONTRIBUTOR_CSS";//$NON-NLS-1$

	private IContributor fContributor;
	
	public ContributorHTMLGenerator(IContributor contributor) {
		super();
		fContributor = contributor;
	}
	
	/**
	 * Returns the presence text escaped for markup. When editorCall is true and the text is longer
	 * than two characters, one leading "(" and one trailing ")" are removed, so "(Away)" becomes
	 * "Away", while "()" is left as it is.
	 */
	private String getStatusText(CollaborationPresenceStatus status, boolean editorCall) {
		// An unknown status for a contributor who is logged in to one of the local repositories is
		// reported as offline instead.
		if (status.isUnkown() && isMyself()) {
			return CollaborationPresenceStatus.STATUS_OFFLINE.getText();
		}
		String statusText = status.getText();
		if (editorCall) {
			StringBuilder sb = new StringBuilder(statusText);
			int len = sb.length();
			if (len > 2) {
				if (sb.charAt(len - 1) == ')') {
					sb.setLength(len - 1);
				}
				if (sb.charAt(0) == '(') {
					sb.replace(0, 1, ""); //$NON-NLS-1$
				}
			}
			return XMLString.createFromPlainText(sb.toString()).getXMLText();
		} else {
			return XMLString.createFromPlainText(statusText).getXMLText();
		}
	}
	
	/**
	 * True when the contributor has the same item ID as the logged-in contributor of any connected
	 * repository; false when no repositories are connected.
	 */
	private boolean isMyself() {
		ITeamRepository[] repositories = TeamPlatform.getTeamRepositoryService().getTeamRepositories();
		for (ITeamRepository repository : repositories) {
			if (fContributor.sameItemId(repository.loggedInContributor())) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void createControl(Composite parent) {
		// Runs the full layout without progress reporting or cancellation.
		createControl(parent, new NullProgressMonitor());
	}
	
	/**
	 * Lays out the elements top to bottom; a section with no data is skipped, except the status
	 * line, which is added in each of the three status cases.
	 */
	protected void createControl(Composite parent, IProgressMonitor monitor) {
		ImageDescriptor photo = null;
		try {
			// The monitored call may go to the server for the photo; if that throws, the
			// cache-only lookup is used, which yields the unknown placeholder instead of failing.
			photo = ContributorPhoto.getPhoto(fContributor, monitor);
 		} catch(TeamRepositoryException x) {
 			photo = ContributorPhoto.getPhoto(fContributor);
 		}
		// The placeholder image is not shown, so contributors without a photo get only the name.
		if (photo != ImagePool.TEAM_UNKNOWN) {
			Label photoAndName = new Label(this, parent, ""); //$NON-NLS-1$
			photoAndName.setImage(JazzResources.createDataURLForImageDescriptor(photo));
			photoAndName.setImageHeight(48);
			photoAndName.setCSSClass("photo"); //$NON-NLS-1$
		}
		String name = fContributor.getName();
		// A null or blank name falls back to the new-contributor text, and the archived wrapper is
		// then applied to that text as well.
		if (name == null || name.trim().length() == 0) {
			name = Messages.ContributorHTMLGenerator_NEW_CONTRIBUTOR;
		}
		if (fContributor.isArchived()) {
			name = NLS.bind(Messages.ContributorHTMLGenerator_ARCHIVED_CONTRIBUTOR, name);
		}
		Label nameLabel = new Label(this, parent, XMLString.createFromPlainText(name));
		nameLabel.setCSSClass("name"); //$NON-NLS-1$
		
		// Both the photo and the name float left, so two breaks are needed to move the following
		// lines below them.
		new LineBreak(this, parent);
		new LineBreak(this, parent);
		
		String emailAddress = fContributor.getEmailAddress();
		if (emailAddress != null && emailAddress.trim().length() > 0) {
			// The address is escaped once for the link target and once for the visible label
			// inside the link.
			Link link = new Link(this, parent, new StringBuilder("mailto:").append(XMLString.createFromPlainText(emailAddress).getXMLText()).toString());//$NON-NLS-1$
			new Label(this, link, XMLString.createFromPlainText(emailAddress).getXMLText());
			new LineBreak(this, parent);
		}
		
		new Label(this, parent, NLS.bind(Messages.ContributorHTMLGenerator_USER_ID_SEPARATOR,
				Messages.ContributorHTMLGenerator_USER_ID,
				XMLString.createFromPlainText(fContributor.getUserId()).getXMLText()));
		new LineBreak(this, parent);

		ICollaborationService collabService = CollaborationCore.getCollaborationService();
		Collection<CollaborationAccountInfo> accounts = collabService.getAccountManager().getAccounts();
		// Three cases: with no collaboration account configured, or with account 0 not logged in,
		// the status reads as unknown with an explanation; only with a live connection is the
		// contributor's actual presence queried.
		if (accounts.isEmpty()) {
			new Label(this, parent, NLS.bind(Messages.ContributorHTMLGenerator_STATUS_MISSING_ACCOUNT, getStatusText(CollaborationPresenceStatus.STATUS_UNKNOWN, true)));
			new LineBreak(this, parent);
		} else if (!CollaborationCore.getCollaborationService().isLoggedIn(0)) {
			new Label(this, parent, NLS.bind(Messages.ContributorHTMLGenerator_STATUS_MISSING_CONNECTION, getStatusText(CollaborationPresenceStatus.STATUS_UNKNOWN, true)));
			new LineBreak(this, parent);
		} else {
			CollaborationPresenceStatus status = collabService.getPresenceStatus(fContributor, monitor);
			new Label(this, parent, NLS.bind(Messages.ContributorHTMLGenerator_STATUS, getStatusText(status, false)));
			new LineBreak(this, parent);
		}
		
		try {
			// The contributor's origin is taken as its repository; repository failures below end
			// in the catch blocks, which either show a permission message or log the error and
			// leave out the team-area line.
			ITeamRepository repository = (ITeamRepository) fContributor.getOrigin();
			IProcessItemService processItemService = (IProcessItemService) repository.getClientLibrary(IProcessItemService.class);
			List<IProcessArea> processAreas = new ArrayList<IProcessArea>();
			processAreas.addAll(
					processItemService.findProcessAreas(fContributor, null, IProcessClientService.ALL_PROPERTIES, monitor));
			
			if(!processAreas.isEmpty()) {
				// Keys are display names, with the development line ID appended when the area has
				// one; two areas with the same display name share a key, so only the last one
				// stored is listed.
				Map<String, IProcessArea> processAreaNames = new HashMap<String, IProcessArea>();
				IProcessItemService processService = (IProcessItemService) repository.getClientLibrary(IProcessItemService.class);
				for (IProcessArea processArea : processAreas) {
					String developmentLineName = null;
					IDevelopmentLine line = processService.getDevelopmentLine(processArea, monitor);
					if (line != null) {
						developmentLineName = line.getId();
					}
					if (developmentLineName != null) {
						processAreaNames.put(NLS.bind(Messages.ContributorHTMLGenerator_TEAM_AREA_WITH_DEVELOPMENT_LINE, processArea.getName(), developmentLineName), processArea);
					} else {
						processAreaNames.put(processArea.getName(), processArea);
					}
				}
				List<String> sorted = new ArrayList<String>(processAreaNames.keySet());
				// The collator orders names by locale rules rather than by raw character code.
				Collections.sort(sorted, new Comparator<String>() {
					public int compare(String o1, String o2) {
						return CollatorCache.getInstance().compare(o1, o2);
					}										
				});
				// Links are joined with the list message: links A and B give the binding of (A,
				// B), and a third link C is bound onto that result; areas for which no hyperlink
				// can be created are left out.
				String list = ""; //$NON-NLS-1$
				for (String name2 : sorted) {
					IProcessArea processArea = processAreaNames.get(name2);
					URIReference ref = Hyperlinks.create(processArea, monitor);
					if (ref != null) {
						String link = NLS.bind("<a href=\"{0}\">{1}</a>", //$NON-NLS-1$
							ref.getURI().toString(),
							XMLString.createFromPlainText(name2).getXMLText());
						if (list.length() > 0) {
							list = NLS.bind(Messages.ContributorHTMLGenerator_TEAM_AREA_LIST, list, link);
						} else {
							list = link;
						}	
					}
				}
				// If no area produced a link, the label is still added with an empty list.
				new Label(this, parent, NLS.bind(Messages.ContributorHTMLGenerator_TEAM_AREAS, list));
				new LineBreak(this, parent);
			}

		}catch (PermissionDeniedException x) {
			// Permission failures are shown in the preview; other repository errors are only
			// logged.
			new Label(this, parent, Messages.ContributorHTMLGenerator_PERMISSION_DENIED);
		} catch (TeamRepositoryException x) {
			ProcessIdeUIPlugin.getDefault().log(Messages.ContributorHTMLGenerator_UNABLE_TO_CREATE_CONTRIBUTOR_CONTENT, x);
		}
	}

	@Override
	protected void generateHead(HashMap map) {
		if (!map.containsKey(GENERAL_CSS)) {
			FontData font = JFaceResources.getDefaultFont().getFontData()[0];
			StringBuffer buffer = new StringBuffer();
			buffer.append("<style type=\"text/css\">\n"); //$NON-NLS-1$
			buffer.append("body { overflow: auto; ").append(MarkupUtil.getFont(font.getName(), font.getHeight())).append(" }\n"); //$NON-NLS-1$ //$NON-NLS-2$
			buffer.append("span.photo { padding: 3 10 0 3; float: left; }\n"); //$NON-NLS-1$
			buffer.append("span.name { padding: 5 0 0 0; float: left; "); //$NON-NLS-1$
			buffer.append(MarkupUtil.getFont(font.getName(), font.getHeight() + 2, SWT.BOLD));
			buffer.append("}\n"); //$NON-NLS-1$
			// In hover tooltips links are black, elsewhere blue; in both cases they are underlined
			// only on hover.
			if (getInfo().isHoverTooltip) {
				buffer.append("a:link { text-decoration: none; color: black; }\n"); //$NON-NLS-1$
				buffer.append("a:visited { color: black; text-decoration: none; }\n"); //$NON-NLS-1$
			} else {
				buffer.append("a:link { color: #0000FF; text-decoration: none; }"); //$NON-NLS-1$
				buffer.append("a:visited { color: #0000FF; text-decoration: none; }\n"); //$NON-NLS-1$
			}
			buffer.append("a:hover { color: #000080; text-decoration: underline; }\n"); //$NON-NLS-1$
			buffer.append("</style>\n"); //$NON-NLS-1$
			map.put(GENERAL_CSS, buffer.toString());
		}
	}

}
