/*
 * Labels saved SCM query items in a viewer. The text is the query name, with the owning process
 * area's name added through a message when the owner resolves to one. The icon is chosen from the
 * wrapper's subtype. getSharedItemFor hands the wrapped query item to the base class.
 */
package com.ibm.team.internal.filesystem.ui.labelproviders;

import com.ibm.team.filesystem.ui.wrapper.BaselineQueryWrapper;
import com.ibm.team.filesystem.ui.wrapper.ChangeSetQueryWrapper;
import com.ibm.team.filesystem.ui.wrapper.ComponentQueryWrapper;
import com.ibm.team.filesystem.ui.wrapper.LockQueryWrapper;
import com.ibm.team.filesystem.ui.wrapper.QueryItemWrapper;
import com.ibm.team.filesystem.ui.wrapper.SnapshotQueryWrapper;
import com.ibm.team.filesystem.ui.wrapper.WorkspaceQueryWrapper;
import com.ibm.team.internal.filesystem.ui.ImagePool;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.scm.common.IQueryItem;
import com.ibm.team.scm.common.dto.IItemSearchCriteria;
import com.ibm.team.scm.common.internal.dto.WorkspaceSearchCriteria;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.osgi.util.NLS;
import org.eclipse.osgi.util.TextProcessor;

public class QueryItemLabelProvider extends SharedItemLabelProvider {

	protected IItem getSharedItemFor(Object wrapper) {
		QueryItemWrapper queryWrapper = (QueryItemWrapper)wrapper;
		return queryWrapper.getQueryItem();
	}


	protected void doUpdateLabel(ViewerLabel label, Object element) {
		if (element instanceof QueryItemWrapper) {
			QueryItemWrapper wrapper= (QueryItemWrapper) element;
			IQueryItem query= wrapper.getQueryItem();
			String ownerName= getOwnerName(wrapper);
			if (ownerName != null) {
				// The name and owner are bound into the message, and TextProcessor treats ")(" as
				// delimiters so the parentheses keep their order in bidirectional text.
				String text= TextProcessor.process(NLS.bind( Messages.TeamPlaceLabelProvider_0, query.getName(), ownerName),")("); //$NON-NLS-1$
				label.setText(text);
			} else {
				label.setText(query.getName());
			}
			// Unknown wrapper subtypes give a null descriptor, and the label then keeps whatever
			// image it had.
			ImageDescriptor imageDescriptor= getImageDescriptor(wrapper);
			if (imageDescriptor != null) {
				label.setImage(getImage(imageDescriptor));
			}
		}
	}

	/**
	 * The owner is fetched through the base class's getItemFuture under the key "owner". Any
	 * result that is not an IProcessArea, null included, gives null, so only the query name is
	 * shown.
	 */
	private String getOwnerName(QueryItemWrapper wrapper) {
		IItem item= getItemFuture(wrapper.getQueryItem().getOwner(), "owner", wrapper); //$NON-NLS-1$
		if (item instanceof IProcessArea) {
			IProcessArea teamArea= (IProcessArea) item;
			return teamArea.getName();
		}
		else return null;
	}

	/**
	 * Public and static so other code can reuse the icon choice; null is returned for subtypes not
	 * listed.
	 */
	public static ImageDescriptor getImageDescriptor(QueryItemWrapper element) {
		if (element instanceof ChangeSetQueryWrapper) {
			return ImagePool.QUERY_CHANGE_SET;
		} else if (element instanceof BaselineQueryWrapper) {
			return ImagePool.QUERY_BASELINE;
		} else if (element instanceof ComponentQueryWrapper) {
			return ImagePool.QUERY_COMPONENT;
		} else if (element instanceof LockQueryWrapper) {
			return ImagePool.QUERY_LOCK;
		} else if (element instanceof SnapshotQueryWrapper) {
			return ImagePool.QUERY_SNAPSHOT;
		} else if (element instanceof WorkspaceQueryWrapper) {
			WorkspaceQueryWrapper workspaceQuery= (WorkspaceQueryWrapper) element;
			IItemSearchCriteria searchCriteria= workspaceQuery.getQueryItem().getSearchCriteria();
			if (searchCriteria instanceof WorkspaceSearchCriteria) {
				WorkspaceSearchCriteria workspaceSearchCriteria= (WorkspaceSearchCriteria) searchCriteria;
				// kind 2 selects workspaces rather than streams
				if (2 == workspaceSearchCriteria.getWorkspaceKind()) {
					return ImagePool.QUERY_WORKSPACE;
				}
			}
			// Workspace queries whose criteria are not WorkspaceSearchCriteria, or whose kind is
			// not 2, fall through to the stream icon.
			return ImagePool.QUERY_STREAM;
		}
		return null;
	}
}
