package com.ibm.team.repository.service.internal.permission.read;

import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.common.model.query.BaseContributorRecordQueryModel;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.ast.IUUIDInputArg;
import com.ibm.team.repository.service.IDataQueryResult;
import com.ibm.team.repository.service.IServerQueryService;

import java.text.MessageFormat;

import org.eclipse.emf.ecore.EObject;

/**
 * Utility to verify that a WC has a proper context id.
 */
public class ContextVerifier 
{
	/**
	 * A shared stateless instance. The constructor is private, so callers reach the verifier only
	 * through this field.
	 */
	public static ContextVerifier INSTANCE = new ContextVerifier();
	
	private ContextVerifier() {}
	
	/**
	 * Rules for a working copy whose context id feature is set. A null id is replaced with
	 * IContext.PUBLIC on public types and rejected on all others. Public types must use
	 * IContext.PUBLIC. Protected types accept PUBLIC, a registered context, a contributor id or
	 * the item's own id. A non-null id on a type that is neither public nor protected passes
	 * unchecked.
	 */
	public void checkContext(final IItem wc, 
							final UUID[] authenticatedContributorIds,
							final IServerQueryService queryService,
							final IInternalReadOnlyContextManagerService internalReadOnlyContextManagerService) throws TeamRepositoryException
	{
		IItemType itemType = wc.getItemType();
		EObject eObject = (EObject)wc;
		
		// The EMF eIsSet test is made before the value is read. When it is false the item is left
		// untouched and no rule below applies.
		boolean isContextIdSet = eObject.eIsSet(RepositoryPackage.eINSTANCE.getItem_ContextId());
		
		if(!isContextIdSet)
		{
			//we're here because the context id is not set on the WC.  Nothing to do
			//except return.
			return;
		}
		
		UUID contextId = wc.getContextId();
		boolean isPublicReadAccessPolicy   = itemType.isPublic();
		boolean isProtectedReadAccessPolicy = itemType.isProtected();
		
		if(contextId == null)
		{
			if(isPublicReadAccessPolicy)
			{
				// The working copy is changed here: a null id on a public type is filled in, not
				// rejected.
				wc.setContextId(IContext.PUBLIC);
			}
			else
			{
				throw new TeamRepositoryException("Item's context must be set"); //$NON-NLS-1$
			}
		}
		else
		{
			if(isPublicReadAccessPolicy)
			{
				//validate that it is the public context UUID
				if(!contextId.equals(
								IContext.PUBLIC))
				{
					throw new TeamRepositoryException("Items with public read access policy must use public context id"); //$NON-NLS-1$
				}
			}
			else if(isProtectedReadAccessPolicy)
			{
				//if set to public, return
				if(contextId.equals(IContext.PUBLIC))
				{
					return;
				}
				//validate that the UUID is listed in the context maintenance tables
				boolean isValidContextUUID = isValidContextUUID(contextId, internalReadOnlyContextManagerService);
				
				if(isValidContextUUID)
				{
					//nothing to do
					return;
				}
				else
				{
					//check whether the id is a contributor
					boolean isContributorUUID = 
						isValidContributorUUID(contextId, authenticatedContributorIds, 
											   queryService);
					
					if(isContributorUUID)
					{
						return;
					}
					else
					{
						//one last test -- the context id may equal
						//the item id of the WC itself.
						if(contextId.equals(wc.getItemId()))
						{
							//valid, return
							return;
						}
						// Reached only after the PUBLIC, context table, contributor and own item
						// id checks have all failed.
						throw new TeamRepositoryException(
								MessageFormat.format(
								"Items with a protected read access policy must use a valid context that appears in the context tables.  The provided context, \"{0}\", does not appear in the context tables.",  //$NON-NLS-1$
									contextId.getUuidValue()));
					}
				}
			}
		}
	}
	
	private boolean isValidContextUUID(UUID contextId, final IInternalReadOnlyContextManagerService internalReadOnlyContextManagerService) throws TeamRepositoryException
	{
		return internalReadOnlyContextManagerService.isValidContext(contextId);
	}

	/**
	 * The authenticated ids are compared in memory first, so the database count query runs only
	 * for other ids. A null array goes straight to the query.
	 */
	private boolean isValidContributorUUID(UUID contextId,
			UUID[] authenticatedContributorIds, 
			IServerQueryService queryService) throws TeamRepositoryException 
	{
		//first check if the context id matches one of the authenticated contributor ids.
		if(authenticatedContributorIds != null)
		{
			for(UUID contribId : authenticatedContributorIds)
			{
				if(contextId.equals(contribId))
				{
					return true;
				}
			}
		}
		
		//We need to run the query to see if the provided contributor ID exists in the database.
		IDataQuery query = createValidContribQuery();
		
		IDataQueryResult aResult = null;
		
		try
		{
			aResult = queryService.queryData(query, new Object[] {contextId});
		
			// The count query returns one row. Any count above zero means a contributor record
			// with that id exists.
			return aResult.nextDataRow().getInt(0) > 0;
		}
		finally
		{
			// aResult stays null if queryData throws. Otherwise it is closed even when reading the
			// row fails.
			if(aResult != null)
			{
				aResult.close();
			}
		}
	}

	/**
	 * Constructs the query that counts the contributor records with the given id.
	 * @return the count query, taking the contributor id as its single argument
	 */
	private IDataQuery createValidContribQuery() 
	{
		// the internal equivalent of select ContributorRecord.count
		BaseContributorRecordQueryModel.ContributorRecordQueryModel model = BaseContributorRecordQueryModel.ContributorRecordQueryModel.ROOT;
		IDataQuery query = (IDataQuery) IDataQuery.FACTORY.newInstance(model);
		
		IUUIDInputArg arg = query.newUUIDArg();
		// The single UUID argument is filled from the one-element Object[] passed to queryData.
		query.filter(model.identities().id()._eq(arg));
		query.select(query.count());
		
		return query;
	}
}
