/*
 * Renders an HTML preview of a deliverable. The public generate method resolves the handle in full
 * from its origin repository and writes the name, description, creation date, visibility and
 * artifact as bold-labelled lines into an XMLBuilder. It then copies that markup into the caller's
 * buffer; if resolving fails, it writes a message instead. The artifact line goes through
 * appendLink, which gets a title from the target's domain adapter and checks that the target still
 * resolves before choosing between a hyperlink and plain text. generateHead then adds one shared
 * stylesheet entry to the head definitions map.
 */
package com.ibm.team.workitem.rcp.ui.internal.preview;

import com.ibm.icu.text.DateFormat;
import com.ibm.team.foundation.common.URIReference;
import com.ibm.team.foundation.common.internal.util.XMLBuilder;
import com.ibm.team.foundation.rcp.core.hyperlinks.Hyperlinks;
import com.ibm.team.jface.itemview.MarkupUtil;
import com.ibm.team.jface.preview.DomainAdapterUtils;
import com.ibm.team.jface.preview.HTMLGenerator;
import com.ibm.team.jface.preview.IDomainAdapter;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.common.model.IDeliverable;
import com.ibm.team.workitem.common.model.IDeliverableHandle;
import com.ibm.team.workitem.common.model.ItemProfile;
import com.ibm.team.workitem.rcp.ui.internal.WorkItemRCPUIPlugin;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class DeliverableHTMLGenerator extends HTMLGenerator {
	/**
	 * Key in the head definitions map. Only the first generator that finds the key absent stores
	 * the style, so previews drawn together share one entry.
	 */
	private static final String CSS_KEY = "GENERAL_CATEGORY_CSS"; //$NON-NLS-1$
	/**
	 * Placeholder shown when the description is empty, the creation date is null or there is no
	 * artifact.
	 */
	private static  final String NONE = Messages.DeliverableHTMLGenerator_NO_VALUE;
	/**
	 * Set once by the constructor; generate reads its origin to find the repository to resolve
	 * against.
	 */
	private IDeliverableHandle fDeliverableHandle;
	
	public DeliverableHTMLGenerator(IDeliverableHandle deliverable) {
		fDeliverableHandle = deliverable;
	}
	
	@Override
	protected void createControl(Composite comp) {
		// unused
	}

	@Override
	public void generate(HashMap headDefinitions, StringBuffer buffer,
			IDomainAdapter.Info info) {
		// Markup is built in a separate XMLBuilder and appended only after every line has been
		// written, so a failure part way through adds none of it to the buffer, only the error
		// message.
		try {
			XMLBuilder html = new XMLBuilder();
			generate(html);
			buffer.append(html);
		} catch (PermissionDeniedException e) {
			buffer.append(Messages.DeliverableHTMLGenerator_PERMISSION_DENIED);
		} catch (TeamRepositoryException e) {
			WorkItemRCPUIPlugin.getDefault().log(Messages.DeliverableHTMLGenerator_EXCEPTION_RESOLVING_RELEASE, e);
			buffer.append(Messages.DeliverableHTMLGenerator_EXCEPTION_RESOLVING_RELEASE);
		}
		// Runs on success and on failure, so the stylesheet is registered even when only an error
		// message was written.
		generateHead(headDefinitions);
	}

	private void generate(XMLBuilder buffer) throws TeamRepositoryException {
		ITeamRepository repo = (ITeamRepository) fDeliverableHandle.getOrigin();
		
		IAuditableClient auditableClient = (IAuditableClient) repo.getClientLibrary(IAuditableClient.class);
		// Full profile so that the name, description, creation date, visibility flag and artifact
		// can all be read from the result.
		IDeliverable deliverable = (IDeliverable) auditableClient.resolveAuditable(fDeliverableHandle, IDeliverable.FULL_PROFILE, null);

		// The name goes through plain, while the description below goes through xml because it is
		// taken as XML text.
		buffer.xml("<b>").plain(Messages.DeliverableHTMLGenerator_NAME).xml("</b> ").plain(deliverable.getName()).xml("<br/>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		
		String description = deliverable.getHTMLDescription().getXMLText();
		// A null or empty description falls back to the placeholder, which is then written through
		// xml like real description text.
		if (description == null || description.length() == 0)
			description = NONE;
		buffer.xml("<b>").plain(Messages.DeliverableHTMLGenerator_DESCRIPTION).xml("</b> ").xml(description).xml("<br/>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		
		String creationDate;
		// DateFormat.getInstance uses the default style and locale, so the shown format depends on
		// the client.
		if (deliverable.getCreationDate() != null)
			creationDate = DateFormat.getInstance().format(deliverable.getCreationDate());
		else
			creationDate = NONE;
		buffer.xml("<b>").plain(Messages.DeliverableHTMLGenerator_CREATION_DATE).xml("</b> ").plain(creationDate).xml("<br/>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		
		String visibility;
		// A filtered deliverable is shown as visible to the project team only; otherwise it is
		// shown as public.
		if (deliverable.isFiltered()) {
			visibility = Messages.DeliverableHTMLGenerator_VISIBILITY_PROJECT_TEAM;
		} else {
			visibility = Messages.DeliverableHTMLGenerator_VISIBILITY_PUBLIC;
		}
		buffer.xml("<b>").plain(Messages.DeliverableHTMLGenerator_VISIBILITY).xml("</b> ").plain(visibility).xml("<br/>");		 //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		
		// The following piece takes care of the fixed attributes: Artifact		
		buffer.xml("<b>").plain(Messages.DeliverableHTMLGenerator_ARTIFACT).xml("</b> "); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// A deliverable with no artifact shows the placeholder after the label instead of a link.
		IItemHandle target = deliverable.getArtifact();
		if (target != null)
			appendLink(buffer, target);
		else
			buffer.plain(NONE);
	}

	/**
	 * Writes the target as a link or as plain text; deleted or unlinkable targets keep only their
	 * title.
	 */
	private void appendLink(XMLBuilder buffer, IItemHandle target) throws TeamRepositoryException {
		String title = null;
		IDomainAdapter da = DomainAdapterUtils.getDomainAdapter(target);
		// With no adapter, or an adapter that gives no title, the text falls back to the
		// unresolved message.
		if (da != null)
			title = da.generateTitle(target);
		if (title == null)
			title = Messages.DeliverableHTMLGenerator_UNRESOLVED;
		
		boolean deleted = false;
		
		// Only auditable handles are checked for deletion; other item handles go straight to
		// hyperlink creation.
		if (target instanceof IAuditableHandle) {
			ITeamRepository repo = (ITeamRepository) target.getOrigin();
			IAuditableClient auditableClient = (IAuditableClient) repo.getClientLibrary(IAuditableClient.class);
			// A permission-aware resolve with an empty property list only tests whether the item
			// can still be fetched. An empty list, or a null first entry, marks it deleted, so a
			// title "Plan" becomes the deleted-artifact message bound with "Plan".
			List<IAuditable> targets = auditableClient.resolveAuditablesPermissionAware(Collections.singletonList((IAuditableHandle)target), ItemProfile.createProfile(target.getItemType(), new String[0]), null);

			IAuditable resolved = null;
			if (!targets.isEmpty())
				resolved = targets.get(0);
			
			if (resolved == null) {
				title = NLS.bind(Messages.DeliverableHTMLGenerator_DELETED_ARTIFACT, title);
				deleted = true;
			}
		}		
		
		// Deleted targets skip hyperlink creation; a null reference from Hyperlinks.create also
		// leads to plain text.
		URIReference ref = deleted ? null : Hyperlinks.create(target, null);
		
		if (ref == null) {
			buffer.plain(title);
		} else {
			buffer.xml("<a href=\"").plain(ref.getURI().toString()).xml("\">").plain(title).xml("</a>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		}
	}

	protected void generateHead(HashMap map) {
		// Adds the style only when the key is absent, so repeated calls leave the first stored
		// value in place.
		if (!map.containsKey(CSS_KEY)) {
			StringBuffer cssBuf = new StringBuffer();
			cssBuf.append("<style type=\"text/css\">"); //$NON-NLS-1$
			// The body rule combines overflow with the font declarations that MarkupUtil supplies.
			cssBuf.append("body { overflow: auto; "); //$NON-NLS-1$
			cssBuf.append(MarkupUtil.getFont());
			cssBuf.append(" }"); //$NON-NLS-1$
			cssBuf.append("</style>"); //$NON-NLS-1$
			map.put(CSS_KEY, cssBuf.toString());
		}
	}
}
