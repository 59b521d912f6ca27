/*
 * Supplies collaboration context from a workbench selection provider. getContext always returns
 * null. getTopics reads the current selection on the UI thread and turns each selected element
 * into a hyperlink reference, skipping contributor handles that belong to the given users.
 */
package com.ibm.team.collaboration.ui.context;

import com.ibm.team.collaboration.core.meeting.CollaborationData;
import com.ibm.team.collaboration.core.session.CollaborationUser;
import com.ibm.team.foundation.common.URIReference;
import com.ibm.team.foundation.rcp.core.hyperlinks.Hyperlinks;
import com.ibm.team.repository.common.IContributorHandle;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

public class DefaultCollaborationContextProvider implements ICollaborationContextProvider{

    final ISelectionProvider fSelectionProvider;

    public DefaultCollaborationContextProvider(final ISelectionProvider provider){

        Assert.isNotNull(provider);

        fSelectionProvider= provider;
    }

    /**
     * The users collection must be non-null, but no data is ever built; the result is null for any
     * input.
     */
    public CollaborationData getContext(final Collection<CollaborationUser> users, final IProgressMonitor monitor){

        Assert.isNotNull(users);

        return null;
    }

    public final ISelectionProvider getSelectionProvider(){

        return fSelectionProvider;
    }

    /**
     * Blocks the calling thread through syncExec until the selection has been read. With no usable
     * display, or with a selection that is not structured, the list comes back empty.
     */
    public Collection<URIReference> getTopics(final Collection<CollaborationUser> users, final IProgressMonitor monitor){

        final Collection<URIReference> topics= new ArrayList<URIReference>(4);

        final Display display= PlatformUI.getWorkbench().getDisplay();
        if(display != null && !display.isDisposed()){

            display.syncExec(new Runnable(){

                public final void run(){

                    final ISelection selection= fSelectionProvider.getSelection();
                    if(selection instanceof IStructuredSelection){

                        final IStructuredSelection extended= (IStructuredSelection)selection;

                        for(final Object object : extended.toArray()){

                            boolean user= false;

                            if(object instanceof IContributorHandle){

                                final IContributorHandle handle= (IContributorHandle)object;

                                for(final CollaborationUser use : users){

                                    // A selected contributor whose item id equals a user's UUID is
                                    // one of the given users, so it is not offered as a topic.
                                    if(handle.getItemId().equals(use.getUUID())){

                                        user= true;

                                        break;
                                    }
                                }
                            }

                            if(!user){

                                // Elements for which Hyperlinks.create returns null are dropped
                                // from the topics.
                                final URIReference reference= Hyperlinks.create(object, monitor);
                                if(reference != null)
                                    topics.add(reference);
                            }
                        }
                    }
                }
            });
        }

        return topics;
    }
}
