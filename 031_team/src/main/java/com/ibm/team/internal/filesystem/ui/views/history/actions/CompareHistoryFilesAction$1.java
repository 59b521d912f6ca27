/*
 * Runs as a repository operation that compares two versions of a file taken from two history
 * entries. It fetches the descriptions of both entries' change sets in one call. It then either
 * hands both file states to an external compare tool or, on the display thread, opens a built-in
 * content compare. The choice depends only on the first wrapper's name, and if the external tool
 * has no command line yet, the user is sent to set one up on the UI thread and no comparison runs.
 * The constructor sets the captured entries, wrappers, context and display once, and the nested
 * runnables read them.
 */
package com.ibm.team.internal.filesystem.ui.views.history.actions;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.internal.IRepositoryResolver;
import com.ibm.team.filesystem.client.internal.namespace.ItemType;
import com.ibm.team.filesystem.client.internal.namespace.impl.DescriptionRecord;
import com.ibm.team.filesystem.client.internal.namespace.impl.EraCache;
import com.ibm.team.filesystem.client.operations.IFileSystemOperation;
import com.ibm.team.filesystem.common.changemodel.FileState;
import com.ibm.team.filesystem.common.internal.FileItem;
import com.ibm.team.filesystem.ide.ui.internal.util.ExternalCompareToolUtils;
import com.ibm.team.filesystem.rcp.core.internal.compare.OpenFileItemInExternalCompareOperation;
import com.ibm.team.filesystem.rcp.ui.internal.compare.ContentCompareInput;
import com.ibm.team.filesystem.rcp.ui.internal.compare.FileStateRemoteFunction;
import com.ibm.team.filesystem.ui.changes.actions.OpenInExternalCompareAction;
import com.ibm.team.filesystem.ui.configuration.IHistoryEntry;
import com.ibm.team.filesystem.ui.wrapper.AbstractFileSystemItemWrapper;
import com.ibm.team.filesystem.ui.wrapper.ChangeSetWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.util.WarnOpenInExternalCompare;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.common.IRemoteFunction;
import com.ibm.team.repository.rcp.ui.internal.utils.SWTUtil;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.utils.UIContext;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.internal.util.ItemId;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.content.IContentType;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

class CompareHistoryFilesAction$1 extends RepositoryOperation
{
    /**
     * The entries supply the change sets and the repository, while the wrappers supply the file
     * items being compared.
     */
    private final IHistoryEntry entry1;
    private final IHistoryEntry entry2;
    /**
     * wrapper1 gives the left file state for the external tool; the built-in compare input
     * receives wrapper2 before wrapper1.
     */
    private final AbstractFileSystemItemWrapper wrapper1;
    private final UIContext context;
    private final AbstractFileSystemItemWrapper wrapper2;
    /**
     * Display used to post the built-in compare to the UI thread; the external-tool setup uses the
     * display of the context's shell instead.
     */
    private final Display display;
    CompareHistoryFilesAction$1( IHistoryEntry entry1, IHistoryEntry entry2,
                                 AbstractFileSystemItemWrapper wrapper1, UIContext context,
                                 AbstractFileSystemItemWrapper wrapper2, Display display )
    {
        super();
        this.entry1 = entry1;
        this.entry2 = entry2;
        this.wrapper1 = wrapper1;
        this.context = context;
        this.wrapper2 = wrapper2;
        this.display = display;
    }
    /**
     * Does nothing at all unless both history entries carry a change set, since the labels on both
     * sides come from change set descriptions.
     */
    public void repositoryRun( IProgressMonitor monitor, IStatusCollector problems )
        throws TeamRepositoryException, FileSystemException
    {
        ChangeSetWrapper cs1 = this.entry1.getChangeSet();
        ChangeSetWrapper cs2 = this.entry2.getChangeSet();
        if( cs1 != null && cs2 != null )
        {
            // Both change sets go into one collection so their descriptions come back from a
            // single fetch, as a map keyed by change set item id.
            Collection<IChangeSet> changeSets = new ArrayList<IChangeSet>();
            changeSets.add( cs1.getChangeSet() );
            changeSets.add( cs2.getChangeSet() );
            ITeamRepository repo = this.entry1.getRepository();
            Map<ItemId<IChangeSet>, DescriptionRecord> descriptions =
                EraCache.fetchDescriptions( repo, changeSets, IRepositoryResolver.EXISTING_SHARED, monitor );
            // Each description is looked up by the id of its own change set; a change set absent
            // from the map gives null here.
            DescriptionRecord d1 = descriptions.get( ItemId.forItem( cs1.getChangeSet() ) );
            DescriptionRecord d2 = descriptions.get( ItemId.forItem( cs2.getChangeSet() ) );
            // Only the name of wrapper1 decides between the external tool and the built-in
            // compare.
            boolean useExternalCompareTool =
                ExternalCompareToolUtils.shouldUseExternalCompareTool( this.wrapper1.getName() );
            if( useExternalCompareTool )
            {
                final OpenInExternalCompareAction.ExternalCommandLinePreference externalCommandLinePreference =
                    OpenInExternalCompareAction.get2WayRemoteCompareCommandLine();
                String commandLine = externalCommandLinePreference.getCommandLine();
                // A null command line means no external compare command is configured, so setup is
                // run on the UI thread and the operation returns without comparing anything.
                if( commandLine == null )
                {
                    // Do the user prompting on the UI thread.
                    final Shell shell = this.context.getShell();
                    SWTUtil.greedyExec( shell.getDisplay(), new Runnable()
                    {
                        public void run()
                        {
                            directSetup( shell, externalCommandLinePreference );
                        }
                    } );
                    return;
                }
                // The progress is split into 100 ticks, and each file state computation below
                // takes 10 of them. The external compare operation afterwards runs on the original
                // monitor.
                SubMonitor progress = SubMonitor.convert( monitor, 100 );
                IRemoteFunction<FileState> leftStateComputer =
                    new FileStateRemoteFunction( this.wrapper1.getRepository(), this.wrapper1.getFileItem() );
                FileState leftFileState = leftStateComputer.compute( progress.newChild( 10 ) );
                IRemoteFunction<FileState> rightStateComputer =
                    new FileStateRemoteFunction( this.wrapper2.getRepository(), this.wrapper2.getFileItem() );
                FileState rightFileState = rightStateComputer.compute( progress.newChild( 10 ) );
                String leftDescription = d1.getDescription();
                String rightDescription = d2.getDescription();
                // Each external tool label is the change set description with a single leading
                // space.
                String leftLabel = " " + leftDescription; //$NON-NLS-1$
                String rightLabel = " " + rightDescription; //$NON-NLS-1$
                IFileSystemOperation externalCompareOperation =
                    new OpenFileItemInExternalCompareOperation( commandLine, leftFileState, leftLabel, rightFileState, rightLabel,
                                                                new WarnOpenInExternalCompare( this.context ) );
                externalCompareOperation.run( monitor );
            }
            else
            {
                if( d1 != null && d2 != null )
                {
                    // The compare editor is opened with asyncExec on the display thread, because
                    // this method runs inside a repository operation rather than on the UI thread.
                    this.display.asyncExec( new Runnable()
                    {
                        public void run()
                        {
                            // The content type stays null unless wrapper2 is a file whose file
                            // item holds content. In that case the type is taken from wrapper1, so
                            // a folder, for example, is compared with no content type.
                            IContentType contentType = null;
                            if( ItemType.FILE.equals( CompareHistoryFilesAction$1.this.wrapper2.getType() ) )
                            {
                                FileItem fileItem = (FileItem)CompareHistoryFilesAction$1.this.wrapper2.getFileItem();
                                if( fileItem.isContent() )
                                {
                                    contentType = CompareHistoryFilesAction$1.this.wrapper1.getContentType();
                                }
                            }
                            // Each side is labelled as the localized change set label, a colon and
                            // a space, then that side's description.
                            String changeSetLabel1 =
                                Messages.CompareHistoryActionDelegate_ChangeSetLabel + ": " + d1.getDescription(); //$NON-NLS-1$
                            String changeSetLabel2 =
                                Messages.CompareHistoryActionDelegate_ChangeSetLabel + ": " + d2.getDescription(); //$NON-NLS-1$

                            // The repository comes from wrapper1, and the wrappers are passed as
                            // wrapper2 then wrapper1 along with label 1 then label 2.
                            ContentCompareInput input = new ContentCompareInput( CompareHistoryFilesAction$1.this.wrapper1.getRepository(),
                                                                                 CompareHistoryFilesAction$1.this.wrapper2,
                                                                                 CompareHistoryFilesAction$1.this.wrapper1, contentType,
                                                                                 changeSetLabel1, changeSetLabel2 );
                            input.open( CompareHistoryFilesAction$1.this.context, true );
                        }
                    } );
                }
            }
        }
    }
}
