/*
 * Labels workspace and stream wrappers with the workspace name, the owner's name, a lock note, and
 * a stream image that varies with the lock state. The workspace is the shared item the base class
 * watches, while the owner is fetched asynchronously via getItemFuture under the id "owner": the
 * first label has no owner, and the fetch's completion fires a change event that redraws the
 * element with the owner's name. Team area renames are also watched, through one listener
 * registered once per repository when the first element from that repository is added, so streams
 * owned by a renamed team get relabelled. dispose unregisters that listener from every hooked
 * repository.
 */
package com.ibm.team.internal.filesystem.ui.labelproviders;

import com.ibm.team.filesystem.client.internal.ClientRepositoryUtil;
import com.ibm.team.filesystem.ui.changes.views.DecorationImageDescriptor;
import com.ibm.team.filesystem.ui.wrapper.TeamPlaceWrapper;
import com.ibm.team.internal.filesystem.ui.ImagePool;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.repository.client.ISharedItemChangeEvent;
import com.ibm.team.repository.client.ISharedItemChangeListener;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.rcp.ui.internal.utils.SWTUtil;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.osgi.util.NLS;
import org.eclipse.osgi.util.TextProcessor;
import org.eclipse.swt.graphics.Image;

/**
 * A label provider for workspaces
 * 
 *
 */
public class TeamPlaceLabelProvider extends SharedItemLabelProvider {

	/**
	 * Images used to decorate the streams, depending on their lock state.
	 */

	private Image streamNotLockedImage;
	/**
	 * Both lock images are the stream image with a decoration overlay, built once in the
	 * constructor.
	 */
	private Image streamLockedByMeImage;
	private Image streamLockedByOtherImage;
	
	public TeamPlaceLabelProvider() {
		super();
		streamNotLockedImage = getImage(ImagePool.STREAM);
		streamLockedByMeImage = getImage(new DecorationImageDescriptor(ImagePool.STREAM, 20, 0));
		streamLockedByOtherImage = getImage(new DecorationImageDescriptor(ImagePool.STREAM, 19, 0));
	}

	/**
	 * Repositories that teamAreasChangeListener is already registered on; checking it keeps the
	 * listener from being added twice to one repository.
	 */
	private Set<ITeamRepository> hookedRepos = new HashSet<ITeamRepository>();

	/**
	 * Only events with both a before and an after state whose names differ cause a refresh; events
	 * lacking either state are skipped.
	 */
	private ISharedItemChangeListener teamAreasChangeListener = new ISharedItemChangeListener() {

		public void itemsChanged(List events) {
			for (Iterator i=events.iterator(); i.hasNext();) {
				ISharedItemChangeEvent event = (ISharedItemChangeEvent) i.next();
				final ITeamArea oldTeam = (ITeamArea) event.getBeforeState();
				final ITeamArea newTeam = (ITeamArea) event.getAfterState();
				if (oldTeam != null && newTeam!= null
						&& !oldTeam.getName().equals(newTeam.getName())) {
					// The change event is fired through SWTUtil.greedyExec on this provider's
					// display.
					SWTUtil.greedyExec(getDisplay(), new Runnable() {
						public void run() {
							// getStreamsWithOwner matches by item id, so passing the new state
							// finds the same streams the old state would.
							fireChangeEvent(getStreamsWithOwner(newTeam));
						}
					});
				}

			}
		}
	};
	
	/**
	 * Scans every known element and casts each to TeamPlaceWrapper, so the cost grows with the
	 * number of elements in the viewer.
	 */
	private Set/*<TeamPlaceWrapper>*/ getStreamsWithOwner(ITeamArea teamArea) {
		Set/*<TeamPlaceWrapper>*/ result = new HashSet();
		for (Iterator i = getKnownElements().iterator(); i.hasNext(); ) {
			TeamPlaceWrapper wrapper = (TeamPlaceWrapper) i.next();
        	if (teamArea.sameItemId(wrapper.getWorkspace().getOwner())) {
        		result.add(wrapper);
        	}
		}
		return result;
	}

	public void doUpdateLabel(ViewerLabel label, Object element) {

		Image image = streamNotLockedImage;
		TeamPlaceWrapper wrapper = (TeamPlaceWrapper) element;
		String text = getElementText(wrapper);
		
		// Null until the owner fetch completes, and also when the fetched owner is neither a
		// contributor nor a process area; then the text stays the bare workspace name.
		String owner = getOwnerName(wrapper);
		if (owner != null) {
			// TextProcessor.process with ")(" as delimiters keeps the parenthesised parts in order
			// under bidirectional text.
			text = TextProcessor.process(NLS.bind(Messages.TeamPlaceLabelProvider_0,text,owner),")("); //$NON-NLS-1$
		}
		
		// The lock note wraps the text already carrying the owner, and only a locked stream swaps
		// away from the default image.
		if (wrapper.isLocked()) {
			text = TextProcessor.process(NLS.bind(Messages.TeamPlaceLabelProvider_lockedByMessage,text,wrapper.getStreamLockOwnerLabel()),")("); //$NON-NLS-1$
            if (wrapper.isStreamLockedByMe()) {
                image = streamLockedByMeImage;
            } else {
                image = streamLockedByOtherImage;
            }
        }
		
		label.setText(text);
		label.setImage(image);
	}

	private String getOwnerName(TeamPlaceWrapper wrapper) {
		// The wrapper is the context, so it must still be a known element or this returns null; if
		// the owner handle's item id changes, a new fetch replaces the one stored under "owner".
		IItem future = getItemFuture(wrapper.getWorkspace().getOwner(), "owner", wrapper); //$NON-NLS-1$
		if (future instanceof IContributor) {
			IContributor contributor = (IContributor) future;
			return contributor.getName();
		} else if (future instanceof IProcessArea) {
			IProcessArea teamArea = (IProcessArea) future;
			return teamArea.getName();
		}

		return null;
	}	

	public static String getElementText(TeamPlaceWrapper obj) {
		return obj.getWorkspace().getName();
	}

	public static ImageDescriptor getElementImage(TeamPlaceWrapper element) {
		return ImagePool.STREAM;
	}
		
    /**
     * Declares team areas as an extra item type, matching the team area changes the provider
     * listens for.
     */
    public IItemType[] getAdditionalItemTypes() {
        return new IItemType[] { ITeamArea.ITEM_TYPE };
    }
	/**
	 * this method extracts the workspace from the wrapper
	 */
	protected IItem getSharedItemFor(Object obj) {
	    TeamPlaceWrapper wrapper = (TeamPlaceWrapper) obj;
	    return wrapper.getWorkspace();
	}
	
	/**
	 * The base class registers the workspace listener first; the repository is then taken from the
	 * same workspace.
	 */
	protected void elementAdded(Object obj) {
		super.elementAdded(obj);
		ITeamRepository repo = ClientRepositoryUtil.getRepository(getSharedItemFor(obj));
		
		if (!hookedRepos.contains(repo)) {
			repo.itemManager().addItemChangeListener(ITeamArea.ITEM_TYPE, teamAreasChangeListener);
			hookedRepos.add(repo);
		}
	}

	
	/**
	 * Each repository is unhooked and removed through the iterator before the base class is
	 * disposed.
	 */
	public void dispose() {
		for (Iterator i = hookedRepos.iterator(); i.hasNext();) {
			ITeamRepository repo = (ITeamRepository) i.next();
			repo.itemManager().removeItemChangeListener(ITeamArea.ITEM_TYPE, teamAreasChangeListener);
			i.remove();
		}
		super.dispose();
	}

}
