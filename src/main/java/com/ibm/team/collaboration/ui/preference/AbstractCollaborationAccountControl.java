/*
 * Lets a user pick one of several collaboration identities from a read-only combo. The constructor
 * starts with the first configured identity. createIdentityControl builds the widgets and
 * schedules a background job that formats one label per identity, then fills the combo on the
 * display thread and selects the configured identity. The label-to-identity map is stored as the
 * combo's data, which lets user selections, routed to handleIdentityChanged, and
 * setCurrentIdentity turn item text back into an identity.
 */
package com.ibm.team.collaboration.ui.preference;

import com.ibm.team.collaboration.core.session.CollaborationUser;
import com.ibm.team.collaboration.internal.ui.CollaborationMessages;
import com.ibm.team.foundation.client.util.FoundationJob;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.UUID;

import java.net.URI;
import java.net.URISyntaxException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public abstract class AbstractCollaborationAccountControl implements ICollaborationAccountControl{

    /**
     * Two users match only when their UUIDs are equal and either neither has a contributor, or
     * both contributors come from team repositories whose repository URIs are equal ignoring case.
     * Only one side having a contributor, or an origin that is not a team repository, gives false.
     */
    private static final boolean sameCollaborationUsers(final CollaborationUser first, final CollaborationUser second){

        Assert.isNotNull(first);
        Assert.isNotNull(second);

        final UUID firstUUID= first.getUUID();
        final UUID secondUUID= second.getUUID();
        if(!firstUUID.equals(secondUUID))
            return false;

        final IContributorHandle firstHandle= first.getContributor();
        final IContributorHandle secondHandle= second.getContributor();
        if(firstHandle == null && secondHandle == null)
            return firstUUID.equals(secondUUID);
        else if(firstHandle == null || secondHandle == null)
            return false;
        else{

            ITeamRepository firstRepository= null;
            ITeamRepository secondRepository= null;

            Object object= firstHandle.getOrigin();
            if(object instanceof ITeamRepository)
                firstRepository= (ITeamRepository)object;

            object= secondHandle.getOrigin();
            if(object instanceof ITeamRepository)
                secondRepository= (ITeamRepository)object;

            if(firstRepository != null && secondRepository != null)
                return firstRepository.getRepositoryURI().equalsIgnoreCase(secondRepository.getRepositoryURI());
            else
                return false;
        }
    }

    final CollaborationAccountControlConfiguration fConfiguration;

    /**
     * Starts as the first configured identity; the setters shown assert non-null, so it stays
     * non-null.
     */
    private CollaborationUser fCurrentIdentity;

    /**
     * Null until createIdentityControl runs; it has no mapping data until the loading job's
     * display-thread update has run.
     */
    Combo fIdentityCombo= null;

    /**
     * The identity collection must not be empty, since the iterator's next() throws
     * NoSuchElementException otherwise.
     */
    protected AbstractCollaborationAccountControl(final CollaborationAccountControlConfiguration configuration){

        Assert.isNotNull(configuration);

        fConfiguration= configuration;
        fCurrentIdentity= configuration.getIdentities().iterator().next();
    }

    /**
     * Tabbing forward out of predecessor selects all text in successor, and tabbing back out of
     * successor selects all text in predecessor, when the target is a Text. A null control just
     * gets no listener; focus movement is left to normal SWT traversal.
     */
    @SuppressWarnings("unused")
    protected final void configureTraversal(final Control predecessor, final Control successor){

        if(predecessor != null){

            predecessor.addTraverseListener(new TraverseListener(){

                public void keyTraversed(final TraverseEvent event){

                    Assert.isNotNull(event);

                    switch(event.detail){
                        case SWT.TRAVERSE_TAB_NEXT:{

                            if(successor instanceof Text)
                                ((Text)successor).selectAll();

                            break;
                        }
                    }
                }
            });
        }

        if(successor != null){

            successor.addTraverseListener(new TraverseListener(){

                public void keyTraversed(final TraverseEvent event){

                    Assert.isNotNull(event);

                    switch(event.detail){
                        case SWT.TRAVERSE_TAB_PREVIOUS:{

                            if(predecessor instanceof Text)
                                ((Text)predecessor).selectAll();

                            break;
                        }
                    }
                }
            });
        }
    }

    /**
     * Returns a two-column group holding a label and the identity combo; the combo starts empty,
     * so selections made before loading finishes cannot be resolved to an identity.
     */
    protected final Control createIdentityControl(final Composite parent){

        Assert.isNotNull(parent);

        final Group group= new Group(parent, SWT.NONE);
        group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        group.setText(CollaborationMessages.AbstractCollaborationAccountControl_0);
        group.setLayout(new GridLayout(2, false));

        final Label label= new Label(group, SWT.NONE);
        label.setText(CollaborationMessages.AbstractCollaborationAccountControl_1);

        fIdentityCombo= new Combo(group, SWT.DROP_DOWN | SWT.READ_ONLY);
        fIdentityCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        // getUserName and getUserId are called with progress monitors inside this job, off the UI
        // thread; only the final widget update goes back to the display.
        final Job job= new FoundationJob(CollaborationMessages.AbstractCollaborationAccountControl_2){

            @SuppressWarnings("synthetic-access")
            @Override
            public IStatus runProtected(final IProgressMonitor monitor){

                Assert.isNotNull(monitor);

                try{

                    final Collection<CollaborationUser> identities= fConfiguration.getIdentities();
                    final Collection<String> labels= new ArrayList<String>(identities.size());
                    // If two identities yield the same label, labels keeps both entries but the
                    // map keeps only the later identity for that text.
                    final Map<String, CollaborationUser> mapping= new HashMap<String, CollaborationUser>(identities.size());

                    // 200 units per identity, 100 each for the name and id lookups below; three
                    // identities make a 600-unit task.
                    monitor.beginTask(CollaborationMessages.AbstractCollaborationAccountControl_3, identities.size() * 200);

                    final StringBuilder builder= new StringBuilder(128);
                    for(final CollaborationUser identity : identities){

                        builder.setLength(0);

                        String collaborator= null;

                        final IContributorHandle contributor= identity.getContributor();
                        if(contributor != null){

                            final Object origin= contributor.getOrigin();
                            if(origin instanceof ITeamRepository){

                                final ITeamRepository repository= (ITeamRepository)origin;

                                // Fallback order: repository name, then public URI root, then the
                                // host of the repository URI, keeping the whole URI if it fails to
                                // parse.
                                collaborator= repository.getName();
                                if(collaborator == null || "".equals(collaborator)){

                                    collaborator= repository.publicUriRoot();
                                    if(collaborator == null || "".equals(collaborator)){

                                        collaborator= repository.getRepositoryURI();
                                        try{

                                            collaborator= new URI(collaborator).getHost();
                                        }catch(final URISyntaxException ex){

                                            // Keep the raw repository URI
                                        }
                                    }
                                }
                            }
                        }

                        // Covers identities without a team repository contributor and a null host
                        // from getHost, giving a generic collaborator text.
                        if(collaborator == null || "".equals(collaborator))
                            collaborator= CollaborationMessages.AbstractCollaborationAccountControl_5;

                        // The localized pattern receives user name, user id and collaborator text,
                        // in that order.
                        builder.append(MessageFormat.format(CollaborationMessages.AbstractCollaborationAccountControl_4, identity.getUserName(new SubProgressMonitor(monitor, 100, SubProgressMonitor.SUPPRESS_SUBTASK_LABEL)), identity.getUserId(new SubProgressMonitor(monitor, 100, SubProgressMonitor.SUPPRESS_SUBTASK_LABEL)), collaborator));

                        final String string= builder.toString();
                        labels.add(string);
                        mapping.put(string, identity);
                    }

                    // Widgets may only be touched on the display thread; the disposed check covers
                    // the control closing before the job ends.
                    fIdentityCombo.getDisplay().asyncExec(new Runnable(){

                        public void run(){

                            if(!fIdentityCombo.isDisposed()){

                                fIdentityCombo.setData(mapping);

                                for(final String string : labels)
                                    fIdentityCombo.add(string);

                                // Runs after items exist so the preferred identity can be
                                // selected; it must be one of the configured identities or the
                                // assertion fails.
                                setCurrentIdentity(fConfiguration.getIdentity());
                            }
                        }
                    });

                }finally{

                    // Ends the task even when a lookup throws.
                    monitor.done();
                }

                return Status.OK_STATUS;
            }
        };
        // A system job stays out of the usual progress UI; interactive priority schedules it ahead
        // of longer background work.
        job.setPriority(Job.INTERACTIVE);
        job.setSystem(true);

        job.schedule();

        fIdentityCombo.addSelectionListener(new SelectionAdapter(){

            @SuppressWarnings("synthetic-access")
            @Override
            public void widgetSelected(final SelectionEvent event){

                Assert.isNotNull(event);

                // Index -1 means nothing is selected; the lookup goes through the item text, so it
                // yields null before loading.
                final int index= fIdentityCombo.getSelectionIndex();
                if(index >= 0){

                    final Map<String, CollaborationUser> mapping= (Map)fIdentityCombo.getData();
                    if(mapping != null){

                        final CollaborationUser identity= mapping.get(fIdentityCombo.getItem(index));
                        if(identity != null)
                            handleIdentityChanged(identity);
                    }
                }
            }
        });

        return group;
    }

    protected final CollaborationAccountControlConfiguration getConfiguration(){

        return fConfiguration;
    }

    public final CollaborationUser getCurrentIdentity(){

        return fCurrentIdentity;
    }

    /**
     * Called only for user selections in the combo; an override that skips the super call leaves
     * getCurrentIdentity unchanged.
     */
    protected void handleIdentityChanged(final CollaborationUser identity){

        Assert.isNotNull(identity);

        fCurrentIdentity= identity;
    }

    /**
     * Before the combo exists or is loaded, only the field changes.
     */
    public final void setCurrentIdentity(final CollaborationUser identity){

        Assert.isNotNull(identity);
        Assert.isLegal(fConfiguration.getIdentities().contains(identity), "Current identities must include identity.");

        fCurrentIdentity= identity;

        if(fIdentityCombo != null && !fIdentityCombo.isDisposed()){

            final Map<String, CollaborationUser> mapping= (Map)fIdentityCombo.getData();
            if(mapping != null){

                // Matches with sameCollaborationUsers rather than equals, then selects the first
                // combo item whose text equals that entry's label and stops; with several matches,
                // HashMap iteration order decides. Programmatic select sends no selection event,
                // so handleIdentityChanged is not called.
                for(final Map.Entry<String, CollaborationUser> entry : mapping.entrySet())
                    if(sameCollaborationUsers(identity, entry.getValue())){

                        final String[] items= fIdentityCombo.getItems();

                        for(int index= 0; index < items.length; index++){

                            if(items[index].equals(entry.getKey())){

                                fIdentityCombo.select(index);

                                return;
                            }
                        }
                    }
            }
        }
    }
}
