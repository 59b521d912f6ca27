/*
 * Walks every stored historical state of one parent item as a cursor. The first next() call
 * fetches all state handles for the parent from the item service. Each later call moves forward to
 * the next state that can be read and, when modifiedSince is set, was modified after it. The
 * current state is left in the inherited eObject field. When the states run out, the iterator is
 * cleared, so a further call fetches the states again from the first.
 */
package com.ibm.team.reports.service.rest;

import com.ibm.rational.dataservices.exceptions.ResourceErrorMessageException;
import com.ibm.rational.dataservices.interfaces.IFieldDefinition;
import com.ibm.rational.dataservices.interfaces.filter.IFilter;
import com.ibm.team.reports.service.rest.exceptions.InternalRepositoryException;
import com.ibm.team.reports.service.rest.internal.EObjectResourceSet;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.eclipse.emf.ecore.EObject;

/**
 * A resource set which represents all historical states of an item, as vnd resources
 */

public final class ItemHistoryResourceSet extends EObjectResourceSet
{
  private final IAuditableHandle parent;
  /**
   * Built lazily on the first next() call and reset to null once exhausted.
   */
  private Iterator<IAuditableHandle> iterator = null;

  public ItemHistoryResourceSet(IRepositoryResource resource, IItemType type, IFilter filter, List<IFieldDefinition> fields, Date modifiedSince,
      IAuditableHandle parent) throws ResourceErrorMessageException
  {
    super(resource, type, filter, fields, modifiedSince, true);
    this.parent = parent;
  }

  @SuppressWarnings("deprecation")
  public boolean next() throws ResourceErrorMessageException
  {
    try
    {
      // Cleared first so that a skipped or missing state never leaves the previous state in place.
      eObject = null;

      if (iterator == null)
      {
        List<IAuditableHandle> states = Arrays.asList(getResource().getItemService().fetchAllStates(this.parent));
        iterator = states.iterator();
      }

      do
      {
        if (iterator.hasNext())
        {
          IItem item = fetchState(iterator.next(), fields);
          // The comparison is strict: a state modified exactly at modifiedSince is skipped along
          // with older ones.
          if (item != null && (modifiedSince == null || item.modified().getTime() > modifiedSince.getTime()))
          {
            eObject = (EObject) item;
          }

        }
        else
        {
          iterator = null;
          return false;
        }
      } while (eObject == null);

      return true;
    }
    catch (TeamRepositoryException e)
    {
      // Repository failures are wrapped together with the parent handle they were fetched for.
      throw new InternalRepositoryException(e, this.parent);
    }
  }

  /**
   * Returns null for a null handle, a state that no longer exists, or one the caller may not read,
   * so next() skips it instead of failing.
   */
  private IItem fetchState(IAuditableHandle stateHandle, String[] properties) throws TeamRepositoryException
  {
    try
    {
      if (stateHandle == null)
      {
        return null;
      }
      return getResource().getItemService().fetchState(stateHandle, properties);
    }
    catch (ItemNotFoundException e)
    {
      return null;
    }
    catch (PermissionDeniedException e)
    {
      return null;
    }
  }
}
