/*
 * Turns paged query results into a set of buildable file descriptors for impacted files, acting as
 * the hook that AbstractQueryImpactedFiles calls. Each row is read as the buildable-file UUID in
 * column 0, the SCM path in column 1 and the component UUID in column 2. Pages are followed
 * through the query service until none remain. Any failure is wrapped in a
 * TeamRepositoryException.
 */
package com.ibm.team.enterprise.internal.buildablesubset.service;

import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.enterprise.buildablesubset.common.IBuildableFileDesc;
import com.ibm.team.enterprise.buildablesubset.common.impl.BuildableFileDesc;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IDataQueryPage;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.scm.common.IComponent;

import java.util.Set;

public class QueryImpactedFiles extends AbstractQueryImpactedFiles<IBuildableFileDesc> {
	
	public QueryImpactedFiles(IBuildDefinitionHandle buildDefinition, IQueryService queryService, IComponent[] components) {
		super(buildDefinition, queryService, components);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void parseResultsForImpactedFile(IDataQueryPage      results,
			Set<IBuildableFileDesc>             impactedFileDescs,
			IComponent[]                        components,
			IQueryService                       queryService) 
	throws TeamRepositoryException {
		try {
			// The current page is consumed first and the next one fetched afterwards; the loop
			// ends only when hasNext is false.
			while (true) {

				for (int i=0; i<results.getSize(); i++) {
					String buildableFileUUID = null;
					String scmLocation = null;
					UUID componentUUID = null;

					buildableFileUUID = results.getRow(i).getUUID(0).getUuidValue();
					scmLocation = results.getRow(i).getString(1);
					componentUUID = results.getRow(i).getUUID(2);

					// A row is added only when both identifiers are present; a null SCM path is
					// still stored on the descriptor.
					if (buildableFileUUID != null && componentUUID != null) {
						IBuildableFileDesc buildableFileDesc = new BuildableFileDesc(componentUUID.getUuidValue(), buildableFileUUID);
						buildableFileDesc.setScmPath(scmLocation);
						impactedFileDescs.add(buildableFileDesc);
					}
				}

				if (results.hasNext()) {
					// The next page is requested with the previous page's token and start
					// position, 512 rows at a time, and results is reassigned so the for loop
					// reads the new page.
					results = (IDataQueryPage) queryService
							.fetchPage(results.getToken(), results.getNextStartPosition(), 512);
				} else {
					break;
				}

			}

		} catch (Exception e) {
			throw new TeamRepositoryException(e);
		}
	}	
}
