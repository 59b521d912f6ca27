/*
 * Contract for supplying collaboration data and topic references for a set of users, each taking a
 * progress monitor; the default provider returns null context and derives topics from the
 * selection.
 */
package com.ibm.team.collaboration.ui.context;

import com.ibm.team.collaboration.core.meeting.CollaborationData;
import com.ibm.team.collaboration.core.session.CollaborationUser;
import com.ibm.team.foundation.common.URIReference;

import java.util.Collection;

import org.eclipse.core.runtime.IProgressMonitor;

public interface ICollaborationContextProvider{

    public CollaborationData getContext(final Collection<CollaborationUser> users, final IProgressMonitor monitor);

    public Collection<URIReference> getTopics(final Collection<CollaborationUser> users, final IProgressMonitor monitor);
}
