/*
 * A JFace action that holds a metadata query and a repository, and whose save method stores the
 * query through that repository's metadata query client.
 */
package com.ibm.team.enterprise.metadata.ui.query.action;

import com.ibm.team.enterprise.metadata.query.client.IMetadataQueryClient;
import com.ibm.team.enterprise.metadata.query.common.IMetadataQuery;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.jface.action.Action;

public class SaveMetadataQueryAction extends Action {

	private IMetadataQuery metadataQuery;
	private ITeamRepository repository;
	
	public SaveMetadataQueryAction(IMetadataQuery query, ITeamRepository repository) {
		this.metadataQuery = query;
		this.repository = repository;
	}

	public void save() throws TeamRepositoryException {
		// The constructor accepts nulls, so save returns silently without calling or throwing when
		// either field is null.
		if (this.metadataQuery == null || this.repository == null)
			return;
		// The client is looked up from the repository on each save rather than cached.
		IMetadataQueryClient client = (IMetadataQueryClient) this.repository.getClientLibrary(IMetadataQueryClient.class);
		client.saveMetadataQuery(this.metadataQuery, true, null);
	}
}
