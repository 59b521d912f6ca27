package com.ibm.team.filesystem.rcp.core.internal.changes.ports.model;

import com.ibm.team.filesystem.common.IContentTypeChangeDetail;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponent;

import org.eclipse.osgi.util.NLS;

/**
 * A node that wraps a {@link IContentTypeChangeDetail}
 * 
 * 
 */
public class ContentTypeChangeDetailNode extends AbstractChangeDetailNode  {

	/**
	 * Constructor.
	 * 
	 * @param workspace The workspace connection
	 * @param component The component in the repository.
	 * @param changeDetail The change detail this node is wrapping
	 */
	public ContentTypeChangeDetailNode(IWorkspaceConnection workspace, IComponent component, IContentTypeChangeDetail changeDetail) {
		// The parameter type guarantees that the casts in the getters below succeed.
		super(workspace, component, changeDetail);
	}
	
	/**
	 * Return the Change Detail.
	 * 
	 * @return The change detail this node is wrapping
	 */
	public IContentTypeChangeDetail getContentTypeChangeDetail() {
		return (IContentTypeChangeDetail) getChangeDetail();
	}
	
	/**
	 * Return the before content type stored in this {@link ContentTypeChangeDetailNode}
	 *
	 * @return The before content type
	 */
	public String getBeforeContentType() {
		IContentTypeChangeDetail contentTypeChange = (IContentTypeChangeDetail) getChangeDetail();
		return contentTypeChange.getBeforeType();
	}
	
	/**
	 * Return the after  content type stored in this {@link ContentTypeChangeDetailNode}
	 *
	 * @return The after content type
	 */
	public String getAfterContentType() {
		IContentTypeChangeDetail contentTypeChange = (IContentTypeChangeDetail) getChangeDetail();
		return contentTypeChange.getAfterType();
	}
	
	/**
	 * (non-Javadoc)
	 * @see com.ibm.team.filesystem.rcp.core.internal.changes.ports.model.AbstractChangeDetailNode#getChangeType(boolean)
	 */
	public String getChangeType(boolean titleCase) {
		if (titleCase) {
			return Messages.ContentTypeChangeDetailNode_CHANGE_TYPE_CAPS;
		}
		return Messages.ContentTypeChangeDetailNode_CHANGE_TYPE;
	}
	
	/**
	 * (non-Javadoc)
	 * @see com.ibm.team.filesystem.rcp.core.internal.changes.ports.model.AbstractChangeDetailNode#getChangeDetailSummary()
	 */
	public String getChangeDetailSummary() {
		
		String beforeContentType = getBeforeContentType();
		String afterContentType = getAfterContentType();
		// The argument order matters: the before type binds to {0} and the after type binds to
		// {1}.
		return  NLS.bind(Messages.ContentTypeChangeDetailNode_CHANGE_DETAIL_SUMMARY, new String[] {beforeContentType, afterContentType});
	}
	
}
