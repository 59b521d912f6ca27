/*
 * Iterates an array of roles and exposes the current role's id, name and description as scalar
 * fields, with no nested resources. It can keep only the role whose id equals a given role id.
 * next() advances the shared role field and getFieldValue reads it, so next() must succeed before
 * any field is read.
 */
package com.ibm.team.reports.service.rest.internal.foundation;

import static com.ibm.team.reports.service.rest.internal.foundation.util.Constants.ROLE_DESCRIPTION_PROP;
import static com.ibm.team.reports.service.rest.internal.foundation.util.Constants.ROLE_ID_PROP;
import static com.ibm.team.reports.service.rest.internal.foundation.util.Constants.ROLE_NAME_PROP;

import com.ibm.rational.dataservices.IResourceSet;
import com.ibm.rational.dataservices.exceptions.ResourceErrorMessageException;
import com.ibm.rational.dataservices.interfaces.IFieldDefinition;
import com.ibm.rational.dataservices.interfaces.IRequestInfo;
import com.ibm.rational.dataservices.interfaces.filter.IFilter;
import com.ibm.team.process.common.IRole;
import com.ibm.team.process.common.IRole2;
import com.ibm.team.reports.service.rest.AbstractRepositoryResourceSet;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * The role resource set provides access to roles.
 * An example of the returned JSON, containing three roles:
 * 
 * {
 *    "total_rows": 3,
 *    "offset": 0,
 *    "rows": [
 *                {
 *                  "id": "method.role.aReviewer",
 *                  "name": "Editor",
 *                  "description": "Quality assurance"
 *                },
 *                {
 *                  "id": "method.role.aTester",
 *                  "name": "Editor",
 *                  "description": ""
 *                },
 *                {
 *                  "id": "method.role.BME",
 *                  "name": "Business Modeling Engineer",
 *                  "description": ""
 *                }
 *           ]
 * }
 *
 */
public class RoleResourceSet extends AbstractRepositoryResourceSet<IFoundationResource>
{
	private final Iterator<IRole> iterator;
	/**
	 * Null lists every role; otherwise only roles whose getId() equals it exactly become rows.
	 */
	private final String roleId;
	private IRole role = null;

	
	public RoleResourceSet(IFoundationResource foundation, IRole[] roles, String roleId)
	{
		super(foundation);
		// Iterates the caller's array directly; Arrays.asList makes no copy.
		this.iterator = Arrays.asList(roles).iterator();
		this.roleId = roleId;
	}
	
	
	public RoleResourceSet(IFoundationResource foundation, IRole[] roles)
	{
		// A null role id disables the filter, giving every role in the array.
		this(foundation, roles, null);
	}

	
	/**
	 * @see com.ibm.team.reports.service.rest.AbstractRepositoryResourceSet#getFieldValue(com.ibm.rational.dataservices.interfaces.IFieldDefinition)
	 */
	@Override
	public Object getFieldValue(IFieldDefinition field)
	{
		// Field names are matched with case-sensitive equals against the id, name and description
		// constants; any other name yields null.
		if (field.getSimpleName().equals(ROLE_ID_PROP)) {
			return role.getId();
		} else if (field.getSimpleName().equals(ROLE_NAME_PROP)) {
			// Only IRole2 offers a separate display name; a plain IRole reports its id as its
			// name.
			if (role instanceof IRole2) {
				String name = ((IRole2)role).getRoleName();
				// Example: an IRole2 with id "method.role.BME" and an empty name returns
				// "method.role.BME"; if its name is "Business Modeling Engineer", that name is
				// returned instead.
				if (name == null || name.equals("")) {	// fall back to the role id if there is no name
					return role.getId();
				}
				return name;
			}
			else {
				return role.getId();
			}
		} else if (field.getSimpleName().equals(ROLE_DESCRIPTION_PROP)) {
			return role.getDescription();
		}
		
		return null;
	}


	/**
	 * @see com.ibm.team.reports.service.rest.AbstractRepositoryResourceSet#getNestedResources(com.ibm.rational.dataservices.interfaces.IRequestInfo, com.ibm.rational.dataservices.interfaces.IFieldDefinition, com.ibm.rational.dataservices.interfaces.filter.IFilter, java.util.List)
	 */
	public IResourceSet getNestedResources(IRequestInfo info, IFieldDefinition field, IFilter filter, List<IFieldDefinition> nestedProperties)
			throws ResourceErrorMessageException
	{
		// Roles are leaves: no property of this set has nested resources.
		return null;
	}


	/**
	 * @see com.ibm.team.reports.service.rest.AbstractRepositoryResourceSet#next()
	 */
	public boolean next() throws ResourceErrorMessageException
	{
	    // Same skip-until-match loop as the role assignment set, but it compares role ids; once
	    // the iterator is exhausted, every later call returns false.
	    do {
	        if (!iterator.hasNext()) {
	            return false;
	        }
	        role = iterator.next();
	    } while (roleId != null && !roleId.equals(role.getId()));
	    
	    return true;
	}

	
}
