package com.ibm.team.projectmove.handler;

import com.ibm.team.links.internal.links.AuditableLink;
import com.ibm.team.projectmove.internal.handler.IProjectMoveLinkHandler;
import com.ibm.team.projectmove.internal.projectmovedto.LinkCopyStatus;
import com.ibm.team.projectmove.internal.projectmovedto.LinkCopyStatusCode;
import com.ibm.team.projectmove.internal.projectmovedto.ProjectmovedtoFactory;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.AbstractService;

import java.util.List;

/**
 * Base class for link handler services applied to a given namespace. It implements the
 * lifecycle methods that need no further processing.
 */
public abstract class AbstractProjectMoveLinkHandler extends AbstractService implements IProjectMoveLinkHandler {

	private String name;

	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * By default the link is ignored. Override this method to return a status object that copies the link
	 * or that carries an error message in order to cancel the copy.
	 * There is no need to call <code>super()</code>.
	 */
	@Override
	public LinkCopyStatus preCopyLinkToTarget(AuditableLink link, List<IItemHandle> projectAreasMoved,
			String targetRepositoryURL) throws TeamRepositoryException {
		// Links are ignored unless a sub-class overrides this, so nothing is copied by default.
		return createIgnoreLinkCopyStatus();
	}

	/**
	 * Creates the <code>LinkCopyStatus</code> object when the link should be ignored.
	 * 
	 * @return The <code>LinkCopyStatus</code> object indicating that the link should be ignored.
	 */
	protected LinkCopyStatus createIgnoreLinkCopyStatus() {
		// The ignore status carries no link, unlike createLinkStatus, which attaches the link it
		// is given.
		LinkCopyStatus status = ProjectmovedtoFactory.eINSTANCE.createLinkCopyStatus();
		status.setStatusCode(LinkCopyStatusCode.IGNORE_LINK_LITERAL);
		return status;
	}

	/**
	 * Creates a <code>LinkCopyStatus</code> object.
	 * @param link the link to be processed.
	 * @param statusCode a LinkCopyStatusCode value
	 * @return a LinkCopyStatus
	 */
	protected LinkCopyStatus createLinkStatus(AuditableLink link, LinkCopyStatusCode statusCode) {
		// The status code is taken as given; the link is set even for ignore or error codes.
		LinkCopyStatus status = ProjectmovedtoFactory.eINSTANCE.createLinkCopyStatus();
		status.setStatusCode(statusCode);
		status.setLinkToCopy(link);
		return status;
	}
}
