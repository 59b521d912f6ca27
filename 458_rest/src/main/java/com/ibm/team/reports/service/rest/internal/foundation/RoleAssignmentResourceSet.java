/*
 * Walks an array of contributor handles one at a time and turns each into a row that has no scalar
 * fields. It can keep only the contributor whose item UUID matches a given id. next() moves the
 * shared contributor field forward. getNestedResources then reads that field to build the current
 * row's two nested sets: an item set holding just that contributor, and a role set built from the
 * roles the server process reports for that contributor in the given process area. next() must
 * therefore succeed before nested resources are requested, or both branches return null.
 */
package com.ibm.team.reports.service.rest.internal.foundation;

import static com.ibm.team.reports.service.rest.internal.foundation.util.Constants.ROLE_ASSIGNMENT_CONTRIBUTOR_PROP;
import static com.ibm.team.reports.service.rest.internal.foundation.util.Constants.ROLE_ASSIGNMENT_CONTRIBUTOR_ROLES_PROP;

import com.ibm.rational.dataservices.IResourceSet;
import com.ibm.rational.dataservices.exceptions.ResourceErrorMessageException;
import com.ibm.rational.dataservices.interfaces.IFieldDefinition;
import com.ibm.rational.dataservices.interfaces.IRequestInfo;
import com.ibm.rational.dataservices.interfaces.filter.IFilter;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.service.IServerProcess;
import com.ibm.team.reports.service.rest.AbstractRepositoryResourceSet;
import com.ibm.team.reports.service.rest.ItemResourceSet;
import com.ibm.team.reports.service.rest.exceptions.InternalRepositoryException;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * The role assignment resource set provides access to a subset of contributors and their roles.
 * If the optional parameter contributor is provided, the access will be limited to the contributor with the given id.
 * An example of the returned JSON with nested contributor and roles:
 * 
 * {
 *    "total_rows": 3,
 *    "offset": 0,
 *    "rows": [
 *                {
 *                    "roleAssignments": {
 										"contributor": {
                                                     "id": "_NWqfBHjmEd6ETphY34t6RQ",
                                                     "name": "user1"
                                                  },
                                         "contributorRoles": {
											     "offset": 0,
                                                 "total_rows": 1,
                                                 "rows": [
                                                           {
                                                             "id": "method.role.BME",
                                                             "name": "Business Modeling Engineer",
                                                             "description": ""
                                                           }
                                                         ]
                                               }
                              }
                 ]
}
 *
 */
public class RoleAssignmentResourceSet extends AbstractRepositoryResourceSet<IFoundationResource>
{
	/**
	 * Single pass over the contributor array; once it is exhausted, next() keeps returning false,
	 * so an instance cannot be replayed.
	 */
	private final Iterator<IContributorHandle> iterator;
	/**
	 * When null, every contributor becomes a row; otherwise it is compared, case-sensitively, with
	 * each contributor's item UUID value, and contributors that do not match are skipped.
	 */
	private final String contributorId;
	/**
	 * Current row, assigned only by next() and read by getNestedResources; it stays null until
	 * next() has read a contributor.
	 */
	private IContributorHandle contributor = null;
	/**
	 * The server process and the process area are used together only for the role lookup in
	 * getNestedResources.
	 */
	private IServerProcess serverProcess = null;
	private IProcessArea processArea = null;

	
	/**
	 * Arrays.asList wraps the given array without copying it, so next() walks the caller's array
	 * directly.
	 */
	public RoleAssignmentResourceSet(IFoundationResource foundation, IServerProcess serverProcess, IProcessArea processArea, IContributorHandle[] contributors, String contributorId)
	{
		super(foundation);
		this.iterator = Arrays.asList(contributors).iterator();
		this.serverProcess = serverProcess;
		this.processArea = processArea;
		this.contributorId = contributorId;
	}
	
	
	public RoleAssignmentResourceSet(IFoundationResource foundation, IServerProcess serverProcess, IProcessArea processArea, IContributorHandle[] contributors)
	{
		// Passes a null id, which turns off the UUID filter in next().
		this(foundation, serverProcess, processArea, contributors, null);
	}

	
	/**
	 * @see com.ibm.team.reports.service.rest.AbstractRepositoryResourceSet#getFieldValue(com.ibm.rational.dataservices.interfaces.IFieldDefinition)
	 */
	@Override
	public Object getFieldValue(IFieldDefinition field)
	{
		// Rows carry no direct field values; all data for a role assignment is reached through the
		// two nested properties.
		return null;
	}


	/**
	 * @see com.ibm.team.reports.service.rest.AbstractRepositoryResourceSet#getNestedResources(com.ibm.rational.dataservices.interfaces.IRequestInfo, com.ibm.rational.dataservices.interfaces.IFieldDefinition, com.ibm.rational.dataservices.interfaces.filter.IFilter, java.util.List)
	 */
	public IResourceSet getNestedResources(IRequestInfo info, IFieldDefinition field, IFilter filter, List<IFieldDefinition> nestedProperties)
			throws ResourceErrorMessageException
	{
		// Property names are compared with case-sensitive equals, so only exactly "contributor"
		// selects this branch; the singleton list makes the nested item set one row long, typed by
		// the contributor's own item type.
		if (field.getSimpleName().equals(ROLE_ASSIGNMENT_CONTRIBUTOR_PROP) && contributor != null) {
			return new ItemResourceSet(getResource(), contributor.getItemType(), filter, nestedProperties, false, Collections.singletonList(contributor));
		} 
		else if (field.getSimpleName().equals(ROLE_ASSIGNMENT_CONTRIBUTOR_ROLES_PROP) && contributor != null) {
			try {
				// No role id is passed, so the nested RoleResourceSet lists every role returned
				// for this contributor in the process area.
				return new RoleResourceSet(getResource(), serverProcess.getContributorRoles(contributor, processArea));
			} catch (TeamRepositoryException e) {
				// TeamRepositoryException is not declared by this method, so it is rethrown
				// wrapped in InternalRepositoryException.
				throw new InternalRepositoryException(e);
			}
		}
		
		// Reached for any other property name, or when next() has not yet produced a contributor.
		return null;
	}


	/**
	 * @see com.ibm.team.reports.service.rest.AbstractRepositoryResourceSet#next()
	 */
	public boolean next() throws ResourceErrorMessageException
	{
	    // Loops until a contributor passes the id filter or the iterator runs out. Example: with
	    // contributors A, B, C and contributorId set to B's UUID, the first call reads A, skips
	    // it, reads B and returns true; the second call reads C, skips it, finds nothing more and
	    // returns false.
	    do {
	        if (!iterator.hasNext()) {
	            return false;
	        }
	        contributor = iterator.next();
	    } while (contributorId != null && !contributorId.equals(contributor.getItemId().getUuidValue()));
	    
	    return true;
	}

	
}
