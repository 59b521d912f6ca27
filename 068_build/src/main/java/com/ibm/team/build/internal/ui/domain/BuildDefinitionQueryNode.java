package com.ibm.team.build.internal.ui.domain;

import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.internal.common.model.dto.IBuildDefinitionStatusRecord;
import com.ibm.team.build.internal.ui.BuildCompositeImageRegistry;
import com.ibm.team.build.internal.ui.BuildUIPlugin;
import com.ibm.team.build.internal.ui.IBuildFavoriteItem;
import com.ibm.team.build.internal.ui.query.BuildQuery;
import com.ibm.team.build.internal.ui.query.BuildQueryByDefinition;
import com.ibm.team.build.internal.ui.views.query.AdaptableBuildQueryRow;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItem;

import org.eclipse.swt.graphics.Image;

/**
 * A representation of a build definition in the Build Results domain, includes a link to the build definition and a status.
 * 
 */
public class BuildDefinitionQueryNode  extends BuildDomainQueryNode implements IBuildFavoriteItem {

	private BuildStatus fStatus;

	private IBuildDefinition fBuildDefinition;

	private BuildQuery fBuildQuery;

	/**
	 * @param teamRepository The repository we're a part of
	 * @param record The status record
	 */
	public BuildDefinitionQueryNode(ITeamRepository teamRepository, IBuildDefinitionStatusRecord record) {
		// The record must carry a definition. Its id names the node, and the same definition is
		// stored below.
		super(teamRepository, record.getBuildDefinition().getId(), 0);
		setStatus(record.getStatus());
		setBuildDefinition(record.getBuildDefinition());
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.build.internal.ui.domain.BuildDomainQueryNode#getQuery()
	 */
	public synchronized BuildQuery getQuery() {
		// The query is built on first use and then cached. Synchronization lets concurrent callers
		// share one instance. A later setBuildDefinition does not rebuild it, so it keeps the
		// definition it was created with.
		if (fBuildQuery == null) {
			fBuildQuery = new BuildQueryByDefinition(fBuildDefinition.getId(), 
					null, 
					AdaptableBuildQueryRow.Factory,
					fBuildDefinition,
					getTeamRepository());
		}
		
		return fBuildQuery;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.build.internal.ui.domain.BuildDomainQueryNode#getImage()
	 */
	public Image getImage() {
		Image undecoratedImage = BuildUIPlugin.getImage("icons/obj16/build_type_obj.gif"); //$NON-NLS-1$
		// With no status the plain definition icon is returned. Otherwise the icon gets the status
		// overlay.
		if (getStatus() == null) {
			return undecoratedImage;
		}
		return BuildCompositeImageRegistry.getImage(undecoratedImage, fStatus);
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.build.internal.ui.domain.BuildDomainQueryNode#getLabel()
	 */
	public synchronized String getLabel() {
		// The label is the definition id, the same as getItemName.
		return fBuildDefinition.getId();
	}

	/**
	 * @return the buildStatus
	 */
	public synchronized BuildStatus getStatus() {
		return fStatus;
	}

	/**
	 * @param status the build status to set
	 */
	public synchronized void setStatus(BuildStatus status) {
		fStatus = status;
	}

	/**
	 * @return Returns the id of the build definition for this node
	 */
	public String getBuildDefinitionId() {
		return getBuildDefinition().getId();
	}

	/**
	 * @return the buildDefinition
	 */
	public synchronized IBuildDefinition getBuildDefinition() {
		return fBuildDefinition;
	}

	/**
	 * @param buildDefinition the buildDefinition to set
	 */
	public synchronized void setBuildDefinition(IBuildDefinition buildDefinition) {
		this.fBuildDefinition = buildDefinition;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object obj) {
		// Equality is by the definition's item id, so two nodes for one definition are equal even
		// if their status or held definition object differ.
		if (obj instanceof BuildDefinitionQueryNode) {
			return ((BuildDefinitionQueryNode)obj).getBuildDefinition().getItemId().equals(getBuildDefinition().getItemId());
		}
		return false;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		// This must stay consistent with equals, so it also uses the definition's item id.
		return getBuildDefinition().getItemId().hashCode();
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.build.internal.ui.domain.AbstractBuildDomainNode#isCategorizable()
	 */
	public boolean isCategorizable() {
		// Definition nodes can be moved into folders, which is why validateDrop accepts them.
		return true;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.build.internal.ui.IBuildFavoriteItem#getItem()
	 */
	public IItem getItem() {
		return fBuildDefinition;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.build.internal.ui.IBuildFavoriteItem#getItemDescription()
	 */
	public String getItemDescription() {
		return fBuildDefinition.getDescription();
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.build.internal.ui.IBuildFavoriteItem#getItemName()
	 */
	public String getItemName() {
		return fBuildDefinition.getId();
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.build.internal.ui.IBuildFavoriteItem#getItemReferenceType()
	 */
	public String getItemReferenceType() {
		// The reference type is the definition interface name, not this node class.
		return IBuildDefinition.class.getName();
	}

}
