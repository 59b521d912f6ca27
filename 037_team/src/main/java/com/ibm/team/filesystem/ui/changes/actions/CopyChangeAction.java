/*
 * Copies a text summary of change sets to the clipboard, grouped under component names, with one
 * line per change set giving its description, author name and last change date. The work runs as a
 * queued repository operation. For each repository it fetches description records and the authors'
 * contributor items, then it fetches all components at once. A runnable on the UI thread then
 * formats the text from these maps, writes it to the clipboard and disposes the clipboard.
 */
package com.ibm.team.filesystem.ui.changes.actions;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.internal.IRepositoryResolver;
import com.ibm.team.filesystem.client.internal.namespace.ItemFetcher;
import com.ibm.team.filesystem.client.internal.namespace.ItemLocator;
import com.ibm.team.filesystem.client.internal.namespace.impl.DescriptionRecord;
import com.ibm.team.filesystem.client.internal.namespace.impl.EraCache;
import com.ibm.team.filesystem.common.internal.util.ChangeSetUtil;
import com.ibm.team.filesystem.common.internal.util.ItemUtil;
import com.ibm.team.filesystem.ui.item.AdapterUtil;
import com.ibm.team.filesystem.ui.wrapper.ChangeSetWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.common.collection.CollectionUtil;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;
import com.ibm.team.repository.rcp.ui.utils.UIContext;
import com.ibm.team.scm.client.internal.RepoFetcher;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.internal.util.ItemId;

import java.text.DateFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

/**
 * Copy to clipboard action for change sets
 */
public class CopyChangeAction extends AbstractActionDelegate {

	@Override
	public void run(Shell shell, IWorkbenchPage page, IStructuredSelection selection) {
		// Adapts the selected elements to change set wrappers and copies them.
		copyToClipboard(getContext(), AdapterUtil.adaptList(selection.toList(), ChangeSetWrapper.class));
	}
	
	/**
	 * Copies the specified change sets to the clipboard.
	 * 
	 * @param context UI context
	 * @param changeSets change sets 
	 */
	public static void copyToClipboard(UIContext context, final List<ChangeSetWrapper> changeSets) {
		// An empty list queues no operation.
		if (changeSets.isEmpty()) return;
		
		// Collects the repositories the operation works against; a wrapper whose repository is
		// null adds nothing here.
		Collection<ITeamRepository> repos = new HashSet<ITeamRepository>();
		for (ChangeSetWrapper changeSet : changeSets) {
			ITeamRepository repo = changeSet.getRepository();
			if (repo != null)
				repos.add(repo);
		}
		
		context.getUserOperationRunner().enqueue(
				Messages.CopyChangeAction_0, new RepositoryOperation(repos) {
		
			@Override public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems)
				throws TeamRepositoryException, FileSystemException, OperationFailedException {
		
				// Splits progress into 80 units for the per-repository loop and 20 for the
				// component fetch.
				SubMonitor progress = SubMonitor.convert(monitor, 100);
				
				// Keys combine repository and change set, so equal ids from different repositories
				// stay apart.
				Map<ItemLocator<IChangeSet>, DescriptionRecord> recs = new HashMap<ItemLocator<IChangeSet>, DescriptionRecord>();
	
				Map<ITeamRepository, List<ChangeSetWrapper>> grouped = ChangeSetWrapper.groupByRepository(changeSets);
				
				Collection<ItemLocator<IComponent>> components = new HashSet<ItemLocator<IComponent>>();
				Map<ItemId<IContributor>, IContributor> contributors = new HashMap<ItemId<IContributor>, IContributor>();
				// Holds author ids for the current repository only.
				Collection<ItemId<IContributor>> authors = new HashSet<ItemId<IContributor>>();
				
				// Allots two ticks per change set. Each repository in the loop uses one tick for
				// descriptions and one for contributors.
				SubMonitor loopProgress = SubMonitor.convert(progress.newChild(80), changeSets.size() * 2);
				for (Map.Entry<ITeamRepository, List<ChangeSetWrapper>> next : grouped.entrySet()) {
					ITeamRepository repo = next.getKey();
					List<ChangeSetWrapper> wrappers = next.getValue();
		
					Map<ItemId<IChangeSet>, DescriptionRecord> descriptions = 
						EraCache.fetchDescriptions(repo, ChangeSetWrapper.getChangeSets(wrappers), IRepositoryResolver.EXISTING_SHARED, loopProgress.newChild(1));
	
					for (ChangeSetWrapper nextWrapper : wrappers) { 
						components.add(ItemLocator.create(repo, ItemUtil.getComponent(nextWrapper.getChangeSet().getComponent())));			
						ItemId<IContributor> currentAuthor = ChangeSetUtil.getAuthor(nextWrapper.getChangeSet());
						if (!authors.contains(currentAuthor)) {
							authors.add(currentAuthor);
						}
					}
		
					for (Map.Entry<ItemId<IChangeSet>, DescriptionRecord> nextEntry : descriptions.entrySet()) {
						recs.put(ItemLocator.create(repo, nextEntry.getKey()), nextEntry.getValue());
					}
		
					// contributors accumulates across all repositories and is keyed only by item
					// id.
					contributors.putAll(RepoFetcher.fetchCurrents(repo, authors, loopProgress.newChild(1)));
					// Clearing limits the next repository's contributor fetch to its own authors.
					authors.clear();
				}
								
				// Groups all wrappers by component locator; each group becomes one section of the
				// output.
				final Map<ItemLocator<IComponent>, List<ChangeSetWrapper>> groupedByComponent = new HashMap<ItemLocator<IComponent>, List<ChangeSetWrapper>>();
				for (ChangeSetWrapper next : changeSets) {
					IChangeSet nextChangeSet = next.getChangeSet();
					CollectionUtil.addToMapOfLists(groupedByComponent, ItemLocator.create(next.getRepository(), ChangeSetUtil.getComponent(nextChangeSet)), next);
				}
			
				// Fetches the components whose names head the sections.
				final Map<ItemLocator<IComponent>, IComponent> fetchedComponents = ItemFetcher.fetchCurrents(components, false, progress.newChild(20));
				
				// The clipboard is used on the UI thread, so the text is built there from maps
				// that are complete once fetching has finished.
				context.asyncExec(new Runnable() {
					public void run() {
						// The output has a component name line followed by lines made of a tab,
						// the description, a tab, the author name, a tab and the date.
						Clipboard cb = new Clipboard(context.getDisplay());
						StringBuffer sb = new StringBuffer();
						String lineSeparator = System.getProperty("line.separator"); //$NON-NLS-1$
						
						for (ItemLocator<IComponent> nextComponent : groupedByComponent.keySet()) {
							IComponent component = fetchedComponents.get(nextComponent);
							// A component that could not be fetched still gets its line end, so
							// its change sets appear under a blank heading.
							if (component != null) sb.append(component.getName());
							sb.append(lineSeparator);
							for (ChangeSetWrapper next : groupedByComponent.get(nextComponent)) {
								sb.append("\t"); //$NON-NLS-1$
								DescriptionRecord rec = recs.get(ItemLocator.create(next.getRepository(), next.getChangeSet()));
								// A change set without a description record gets only its leading
								// tab and a line end.
								if (rec != null)
								{
									sb.append(rec.getDescription());
									sb.append("\t"); //$NON-NLS-1$
									// Looks up the author of the record's change set by item id;
									// an author that was not fetched is shown with the
									// unknown-creator message.
									IContributor contributor = contributors.get(ItemId.create(rec.getChangeSet().getAuthor()));
									if (contributor != null)
										sb.append(contributor.getName());
									else
										sb.append(Messages.ChangeSetUnknownCreator);
									sb.append("\t"); //$NON-NLS-1$
									// Uses the default locale's date-time format.
									sb.append(DateFormat.getDateTimeInstance().format(rec.getChangeSet().getLastChangeDate()));
								}
								sb.append(lineSeparator);
							}
						}
		
						// Each group adds at least one line end, so the text is empty only when
						// there are no groups.
						if (sb.length() > 0) {
							// Create the object that does text transfers
							TextTransfer textTransfer = TextTransfer.getInstance();
							
							// Place data in the clipboard
							cb.setContents(
								new Object[] { sb.toString()},
								new Transfer[] { textTransfer });
						}
		
						// Disposes the clipboard whether or not contents were set.
						if (cb != null) cb.dispose();
					}
				});
			}
		});
	}
}
