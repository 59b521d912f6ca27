/*
 * Renders one contributor as HTML preview content. createControl adds, in order, an optional
 * photo, the name, an optional mail link, the collaboration presence status and a sorted list of
 * linked project and team areas the contributor belongs to. generateHead adds one style block to
 * the shared head map under GENERAL_CSS and skips it if an earlier generator already added it. The
 * presence text treats an unknown status as offline when the contributor is the logged-in user of
 * any known repository. Repository errors while listing areas are logged, and content already
 * added stays in place.
 */
package com.ibm.team.workitem.rcp.ui.internal.preview;

import com.ibm.icu.text.Collator;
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
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.common.model.ItemProfile;
import com.ibm.team.workitem.rcp.ui.internal.ContributorPhoto;
import com.ibm.team.workitem.rcp.ui.internal.ImagePool;
import com.ibm.team.workitem.rcp.ui.internal.WorkItemRCPUIPlugin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.FontData;

/**
 * Generates HTML for an <code>IContributor</code> model object.
 * 
 */
public final class ContributorHTMLGenerator extends HTMLGenerator {
	
	/*
	 * CSS style identifiers.
	 */
	private static final String GENERAL_CSS= "GENERAL_CONTRIBUTOR_CSS"; //$NON-NLS-1$

	/*
	 * The contributor from which to generate HTML.
	 */
	private IContributor fContributor;
	
	/**
	 * Creates a new contributor HTML generator.
	 * 
	 * @param contributor The contributor from which to generate the HTML.
	 */
	public ContributorHTMLGenerator(IContributor contributor) {
		fContributor = contributor;
	}
	
	/**
	 * Gets the display text of a presence status. An unknown status of the
	 * logged in contributor is shown as offline.
	 * 
	 * @param status The presence status.
	 * @param removeParentheses Whether enclosing parentheses are stripped.
	 * @return The status text.
	 */
	private String getStatusText(CollaborationPresenceStatus status, boolean removeParentheses) {
		if (status.isUnkown() && isMyself()) {
			return CollaborationPresenceStatus.STATUS_OFFLINE.getText();
		}
		String text= status.getText();
		if (removeParentheses) {
			StringBuilder builder= new StringBuilder(text);
			int length= builder.length();
			// Text of two characters or fewer is left as it is. Otherwise one trailing ')' and one
			// leading '(' are removed independently, so "(Away)" becomes "Away" and "Busy)"
			// becomes "Busy".
			if (length > 2) {
				if (builder.charAt(length-1) == ')')
					builder.setLength(length-1);
				if (builder.charAt(0) == '(')
					builder.replace(0, 1, ""); //$NON-NLS-1$
			}
			return builder.toString();
		}
		return text;
	}
	
	/**
	 * This compares against the logged-in contributor of every repository the platform knows. It
	 * returns false when there are no repositories or none match.
	 */
	private boolean isMyself() {
		ITeamRepository[] repositories= TeamPlatform.getTeamRepositoryService().getTeamRepositories();
		for (ITeamRepository repository : repositories) {
			if (fContributor.sameItemId(repository.loggedInContributor()))
				return true;				
		}
		return false;
	}
	
	/*
	 * @see com.ibm.team.jface.preview.HTMLGenerator#createControl(com.ibm.team.jface.preview.HTMLGenerator.Composite)
	 */
	protected void createControl(Composite composite) {
		// Contributor photo.
		ImageDescriptor id;
		// The photo is first looked up with a null monitor. If that throws
		// TeamRepositoryException, it falls back to the overload without a monitor.
		try {
			id= ContributorPhoto.getPhoto(fContributor, null);
		} catch (TeamRepositoryException e) {
			id= ContributorPhoto.getPhoto(fContributor);
		}
		// The image label is left out entirely when the descriptor is the ImagePool.TEAM_UNKNOWN
		// placeholder, compared by identity. Otherwise the photo is shown 48 pixels high.
		if (id != ImagePool.TEAM_UNKNOWN) {
			Label photo= new Label(this, composite, ""); //$NON-NLS-1$
			photo.setImage(JazzResources.getConformingURL(JazzResources.createURL(id)));
			photo.setImageHeight(48);
			photo.setCSSClass("photo"); //$NON-NLS-1$
		}
		
		// Contributor name.
		String s= fContributor.getName();
		// A null or blank name shows the new-contributor text. An archived contributor then has
		// that name wrapped by the archived pattern.
		if ((s == null) || (s.trim().length()==0) ) {
			s= Messages.ContributorHTMLGenerator_NEW_CONTRIBUTOR;
		}
		if (fContributor.isArchived()) {
			s= NLS.bind(Messages.ContributorHTMLGenerator_ARCHIVED_CONTRIBUTOR, new Object[]{s});
		}
		Label name= new Label(this, composite, XMLString.createFromPlainText(s));
		name.setCSSClass("name"); //$NON-NLS-1$
		new LineBreak(this, composite);
		new LineBreak(this, composite);

		// Contributor e-mail.
		String address= fContributor.getEmailAddress();
		// The mail link is added only for a non-blank address. It targets "mailto:" plus the
		// address and uses the address as its label.
		if (address != null && address.trim().length() > 0) {
			new Label(this, new Link(this, composite, new StringBuilder(
					"mailto:").append(address).toString()), address); //$NON-NLS-1$
			new LineBreak(this, composite);
		}
		
		ICollaborationService service= CollaborationCore.getCollaborationService();
		Collection<CollaborationAccountInfo> accounts= service.getAccountManager().getAccounts();
		// There are three cases: no collaboration accounts, accounts but no connection for id 0,
		// or a live query. The first two show the unknown status with parentheses stripped. The
		// live status is shown unstripped.
		if (accounts.isEmpty()) {
			new Label(this, composite, NLS.bind(Messages.ContributorHTMLGenerator_STATUS_MISSING_ACCOUNT,
					new Object[] { getStatusText(CollaborationPresenceStatus.STATUS_UNKNOWN, true) }));
			new LineBreak(this, composite);
		} else if (!CollaborationCore.getCollaborationService().isLoggedIn(0)) {
			new Label(this, composite, NLS.bind(Messages.ContributorHTMLGenerator_STATUS_MISSING_CONNECTION,
					new Object[] { getStatusText(CollaborationPresenceStatus.STATUS_UNKNOWN, true) }));
			new LineBreak(this, composite);
		} else {
			CollaborationPresenceStatus status= service.getPresenceStatus(fContributor,
					new NullProgressMonitor());
			new Label(this, composite, NLS.bind(Messages.ContributorHTMLGenerator_STATUS,
					new Object[] { getStatusText(status, false) }));
			new LineBreak(this, composite);
		}
		
		// get team areas the contributor is a member of
		try {
			// The contributor's origin is treated as its repository, and the auditable and process
			// client libraries are taken from it.
			ITeamRepository teamRepository= (ITeamRepository) fContributor.getOrigin();
			IAuditableClient auditableClient= (IAuditableClient) 
					teamRepository.getClientLibrary(IAuditableClient.class);
			IProcessItemService processItemService= (IProcessItemService) teamRepository
				.getClientLibrary(IProcessItemService.class);
				
			List<IProcessArea> processAreas= new ArrayList<IProcessArea>();
			// Project areas come from all default-profile project areas, keeping those with the
			// contributor as a member. Team areas are appended directly from findTeamAreas.
			List<IProjectArea> projectAreas= auditableClient.findAuditables(ItemProfile.PROJECT_AREA_DEFAULT, null);
			for (IProjectArea projectArea : projectAreas) {
				if (projectArea.hasMember(fContributor))
					processAreas.add(projectArea);
			}
			processAreas.addAll(processItemService.findTeamAreas(fContributor, null,
					IProcessClientService.ALL_PROPERTIES, null));
			if (!processAreas.isEmpty()) {
				// Keys are display names. A team area with a development line is shown as name
				// plus line id through the message pattern. Two areas with the same key keep only
				// the one put last.
				Map<String, IProcessArea> pANames= new HashMap<String, IProcessArea>();
				IProcessItemService processService= (IProcessItemService) teamRepository.getClientLibrary(
						IProcessItemService.class);
				for (IProcessArea area : processAreas) {
					String devLine= null;
					if (area instanceof ITeamArea) {
						IDevelopmentLine line= processService.getDevelopmentLine((ITeamArea) area, null);
						if (line != null)
							devLine= line.getId();
					}
					if (devLine != null) {
						pANames.put(NLS.bind(Messages.ContributorHTMLGenerator_TEAM_AREA_WITH_DEVELOPMENT_LINE,
								new Object[] { area.getName(), devLine }), area);
					} else {
						pANames.put(area.getName(), area);
					}
				}
				List<String> names= new ArrayList<String>(pANames.keySet());
				// sort
				Collections.sort(names, new Comparator<String>() {
					public int compare(String o1, String o2) {
						return Collator.getInstance().compare(o1, o2);
					}
				});
				// Areas with no hyperlink are skipped. The first link stands alone, and each later
				// one is joined to the text so far by the TEAM_AREA_LIST pattern. Names are
				// XML-escaped inside the anchor.
				String teams= ""; //$NON-NLS-1$
				for (String name : names) {
					URIReference uriRef= Hyperlinks.createHyperlink(pANames.get(name));
					if (uriRef != null) {
						String area= NLS.bind("<a href=\"{0}\" />{1}</a>", //$NON-NLS-1$
								new Object[]{uriRef.getURI().toString(),
								(XMLString.createFromPlainText(name).getXMLText())});
						if (teams.length() > 0) {
							teams= NLS.bind(Messages.ContributorHTMLGenerator_TEAM_AREA_LIST,
									new Object[] { teams, area });
						} else
							teams= area;
					}
				}
				// This label is added whenever any area was found, even if none produced a link
				// and teams is still empty.
				new Label(this, composite, NLS.bind(Messages.ContributorHTMLGenerator_TEAM_AREAS,
						new Object[] { teams }));
				new LineBreak(this, composite);
			}
		} catch (TeamRepositoryException x) {
			// A repository failure stops only the area section. The photo, name, mail and status
			// labels added earlier remain.
			WorkItemRCPUIPlugin.getDefault().log(Messages.ContributorHTMLGenerator_UNABLE_TO_CREATE_CONTRIBUTOR_CONTENT, x);
		}
	}

	/*
	 * @see com.ibm.team.jface.preview.HTMLGenerator#generateHead(java.util.HashMap)
	 */
	protected void generateHead(HashMap map) {
		// The head map is shared between generators, so the block is written once and later calls
		// return right away.
		if(map.containsKey(GENERAL_CSS)) {
			return;
		}
		// The body uses the first FontData of the JFace default font. The name uses that font two
		// points larger and bold.
		FontData data= JFaceResources.getDefaultFont().getFontData()[0];
		StringBuffer buffer= new StringBuffer();
		
		// General CSS
		buffer.append("<style type=\"text/css\">\n"); //$NON-NLS-1$
			buffer.append("body").append(" { overflow: auto; ").append(MarkupUtil.getFont(data.getName(), data.getHeight())).append(" }\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			buffer.append("span.photo { padding: 3 10 0 3; float: left; }\n"); //$NON-NLS-1$
			buffer.append("span.name { padding: 5 0 0 0; float: left; ").append(MarkupUtil.getFont(data.getName(), data.getHeight() + 2, SWT.BOLD)).append("}\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			// Hover tooltips show links in black. Other views keep links undecorated and show
			// visited links in blue.
			if (getInfo().isHoverTooltip) {
				buffer.append("a:link { text-decoration: none; color: black; }\n"); //$NON-NLS-1$
				buffer.append("a:visited { color: black; text-decoration: none; }\n"); //$NON-NLS-1$
			} else {
				buffer.append("a:link { text-decoration: none; }\n"); //$NON-NLS-1$
				buffer.append("a:visited { color:#0000FF; text-decoration: none; }\n"); //$NON-NLS-1$
			}
			buffer.append("a:hover { text-decoration: underline; }\n"); //$NON-NLS-1$
		buffer.append("</style>\n"); //$NON-NLS-1$
		map.put(GENERAL_CSS, buffer.toString());		
	}
}
