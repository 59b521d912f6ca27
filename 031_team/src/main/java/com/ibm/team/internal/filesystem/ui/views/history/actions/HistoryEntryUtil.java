package com.ibm.team.internal.filesystem.ui.views.history.actions;

import com.ibm.team.filesystem.client.internal.era.EraDescriptor;
import com.ibm.team.filesystem.client.internal.era.EraSyncReport;
import com.ibm.team.filesystem.client.internal.namespace.EmptyNamespace;
import com.ibm.team.filesystem.client.internal.namespace.IItemContext;
import com.ibm.team.filesystem.client.internal.namespace.ItemNamespace;
import com.ibm.team.filesystem.client.internal.namespace.RepositoryNamespace;
import com.ibm.team.filesystem.ui.configuration.IHistoryEntry;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.SnapshotCompareInput;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.StructuralChangesViewInput;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.internal.util.ItemId;

import java.util.Iterator;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * Helpers for picking, pairing and comparing entries of the history view.
 */
public class HistoryEntryUtil
{
    /**
     * Turn the given selection into exactly two history entries.  The result is
     * ordered (0 == LHS, 1 == RHS).  If too few are given, they are simply
     * duplicated.  If too many are given, then the extreme values are returned.
     * 
     * @param ss the selection of history entries
     * @return the two ordered entries
     */
    public static IHistoryEntry[] getTwoHistoryEntries( IStructuredSelection ss )
    {
        IHistoryEntry[] entries = new IHistoryEntry[2];
        IHistoryEntry entry1;
        IHistoryEntry entry2;
        // A single selected entry is paired with itself.
        if( ss.size() == 1 )
        {
            entry1 = (IHistoryEntry)ss.getFirstElement();
            entry2 = entry1;
        }
        else if( ss.size() != 2 )
        {
            // For any count other than one or two, the earliest and latest entries by compareTo
            // are kept. Elements that are not history entries are skipped. snapshotProvider only
            // marks that a first entry has been seen.
            IItemContext snapshotProvider = null;
            IHistoryEntry earliest = null;
            IHistoryEntry latest = null;
            Iterator iter = ss.iterator();
            while( iter.hasNext() )
            {
                Object next = iter.next();
                if( next instanceof IHistoryEntry )
                {
                    IHistoryEntry entry = (IHistoryEntry)next;
                    if( snapshotProvider == null )
                    {
                        // This is the first.
                        snapshotProvider = entry.getDynamicContext();
                        earliest = entry;
                        latest = entry;
                    }
                    else
                    {
                        if( entry.compareTo( earliest ) < 0 )
                        {
                            earliest = entry;
                        }
                        if( entry.compareTo( latest ) > 0 )
                        {
                            latest = entry;
                        }
                    }
                }
            }
            entry1 = earliest;
            entry2 = latest;
        }
        else
        {
            // Exactly two entries are taken in selection order and ordered below.
            Object[] sel = ss.toArray();
            entry1 = (IHistoryEntry)sel[0];
            entry2 = (IHistoryEntry)sel[1];
        }
        // Put them in the right order.  0 is LHS, 1 is RHS.
        if( entry1.compareTo( entry2 ) > 0 )
        {
            // The entry that compares greater goes to index 0. On a tie, entry2 goes to index 0,
            // which for a single selection is the same entry.
            entries[0] = entry1;
            entries[1] = entry2;
        }
        else
        {
            entries[0] = entry2;
            entries[1] = entry1;
        }
        return entries;
    }
    
    /**
     * Compares the entry with its previous entry. Finding the previous entry takes 30 of 100
     * progress units, and the compare takes 70.
     */
    public static StructuralChangesViewInput compareWithPrevious( IHistoryEntry entry, IProgressMonitor monitor )
        throws TeamRepositoryException
    {
        // Here, we find the previous, and compare to that.
        SubMonitor progress = SubMonitor.convert( monitor, 100 );
        IHistoryEntry previous = entry.getPrevious( progress.newChild( 30 ) );
        return compareEntries( entry, previous, progress.newChild( 70 ) );
    }
    
    /**
     * Each side's namespace is resolved with the other entry as a fallback source of repository
     * and component. Returns null when either side yields no namespace.
     */
    public static StructuralChangesViewInput compareEntries( IHistoryEntry later, IHistoryEntry earlier,
                                                             IProgressMonitor monitor )
        throws TeamRepositoryException
    {
        SubMonitor progress = SubMonitor.convert( monitor, 100 );
        ItemNamespace namespace1 = getNamespace( later, earlier, progress.newChild( 50 ) );
        ItemNamespace namespace2 = getNamespace( earlier, later, progress.newChild( 50 ) );
        if( namespace1 == null || namespace2 == null )
        {
            // Nothing we can do here to compare.
            return null;
        }
        return SnapshotCompareInput.create( namespace1, namespace2 );
    }
    
    /**
     * Uses the entry's static namespace when its dynamic context is not repository-backed or it
     * has a snapshot. Otherwise builds an empty namespace for the same repository and component.
     * These are taken first from the other entry's non-repository namespace, then from this
     * entry's change set, then from the other entry's change set. Returns null when none of these
     * supplies both. A null entry always takes the fallback path.
     */
    private static ItemNamespace getNamespace( IHistoryEntry entry, IHistoryEntry otherEntry, IProgressMonitor monitor )
        throws TeamRepositoryException
    {
        ItemNamespace namespace = null;

        // We have two ways we can get a namespace to compare.  One way is easy, the other is a chance that we won't
        // have enough information and it won't work.  We will have to test for that.

        if( entry != null && ( !( entry.getDynamicContext().getNamespace() instanceof RepositoryNamespace ) ||
            entry.hasSnapshot() ) )
        {
            // The first easy case is when the entry is a snapshot.  In this case, we already
            // know the namespace so we don't have to do anything here.  Also, we do the case
            // where its attached to an existing snapshot.
            namespace = entry.getStaticNamespace();
        }
        else
        {
            ITeamRepository repo = null;
            ItemId<IComponent> component = null;
            // The other entry's namespace is usable only when it is not a RepositoryNamespace.
            ItemNamespace earlierNamespace =
                ( otherEntry == null ) || otherEntry.getDynamicContext().getNamespace() instanceof RepositoryNamespace ? null
                    : otherEntry.getDynamicContext().getNamespace();
            if( earlierNamespace != null )
            {
                // To do the next case, we need the component ID.
                repo = earlierNamespace.getRepository();
                component = earlierNamespace.fetchComponentId( monitor );
            }
            else if( entry != null && entry.getChangeSet() != null )
            {
                repo = entry.getChangeSet().getRepository();
                IComponentHandle componentHandle = entry.getChangeSet().getChangeSet().getComponent();
                component = ItemId.create( componentHandle );
            }
            else if( otherEntry != null && otherEntry.getChangeSet() != null )
            {
                repo = otherEntry.getChangeSet().getRepository();
                IComponentHandle componentHandle = otherEntry.getChangeSet().getChangeSet().getComponent();
                component = ItemId.create( componentHandle );
            }
            if( repo != null && component != null )
            {
                // If we have this much information, then we can build an empty namespace here.
                namespace = EmptyNamespace.create( repo, component );
            }
        }
        return namespace;
    }

    /**
     * Do an era sync and compare the two given entries.
     */
    public static EraSyncReport syncEntries( IHistoryEntry entry1, IHistoryEntry entry2, IProgressMonitor monitor )
        throws TeamRepositoryException
    {
        // Each present entry takes 10 units for its context and 10 for its change sets.
        // setWorkRemaining resets the remainder to 60 and then 20 whether or not an entry was
        // null, so a skipped entry does not shift the later shares. A null entry passes a null
        // descriptor to the compare.
        SubMonitor progress = SubMonitor.convert( monitor, 100 );
        EraDescriptor descriptor1 = null;
        if( entry1 != null )
        {
            IItemContext item1Context =
                entry1.getStaticNamespace().getContext( progress.newChild( 10 ) );
            descriptor1 = item1Context.getChangeSets( progress.newChild( 10 ) );
        }
        progress.setWorkRemaining( 60 );
        EraDescriptor descriptor2 = null;
        if( entry2 != null )
        {
            IItemContext item2Context =
                entry2.getStaticNamespace().getContext( progress.newChild( 10 ) );
            descriptor2 = item2Context.getChangeSets( progress.newChild( 10 ) );
        }
        progress.setWorkRemaining( 20 );
    
        return EraDescriptor.compare( descriptor1, descriptor2, progress.newChild( 10 ) );
    }

}
