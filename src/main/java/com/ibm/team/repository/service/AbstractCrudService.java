/*
 * Turns resource locations into item and virtual reads, and sends creates, updates and deletes of
 * items to the repository item service. read looks at a Location and hands it to readItem,
 * readItemCol, readVirtual or readVirtualCol. By default only single item reads do work here; the
 * collection and virtual operations throw UnsupportedOperationException unless a subclass
 * overrides them. createItem and updateItem share the private save, which needs the repository
 * item service that activate stores, so saves work only between activate and deactivate.
 */
package com.ibm.team.repository.service;

import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.IManagedItem;
import com.ibm.team.repository.common.IType;
import com.ibm.team.repository.common.IUnmanagedItem;
import com.ibm.team.repository.common.IVirtual;
import com.ibm.team.repository.common.IVirtualType;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.HttpUtil;

import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;
import java.util.Map;

public abstract class AbstractCrudService extends AbstractService implements ICrudService {
   
   // for create/update/delete
   private volatile IRepositoryItemService repoService;
   
   // override if your service resides on a different service interface
   // however, repoService (as implemented below of activate/deactivate) IS required
   protected abstract IRepositoryItemService getItemService();
   
   // IService lifecycle method
   protected void activate() {
      super.activate();
      
      // we *need* to get repoService early
      this.repoService = getService(IRepositoryItemService.class);
   }
   
   // IService lifecycle method
   protected void deactivate() {
      // Cleared before the base class drops its required services, so a save that starts after
      // this point fails on the null field.
      this.repoService = null;
      super.deactivate();
   }
   
   public IType getType(Location loc) {
      if (loc == null) {
         throw new IllegalArgumentException("location must not be null");
      }
      
      return loc.getType();
   }

   public IItemHandle getItemHandle(Location loc) throws TeamRepositoryException {
      return loc.getItemHandle();
   }

   public Location getLocation(Object item) throws TeamRepositoryException, URISyntaxException {
      if (item == null) {
         throw new IllegalArgumentException("item must not be null");
      }
      // Only item handles and virtuals can be turned into a location; any other object is rejected
      // before a cast is tried.
      if (item instanceof IItemHandle == false && item instanceof IVirtual == false) {
         throw new IllegalArgumentException("item must be of type IType or IVirtual");
      }
      
      // item handles map directly to item locations
      if (item instanceof IItemHandle) {
         return Location.itemLocation((IItemHandle) item, null);
      }
      // A virtual carries its own location as a URI string. A malformed string makes new URI throw
      // URISyntaxException to the caller.
      String uri = ((IVirtual)item).getLocation();
      if (uri == null){
         throw new IllegalArgumentException("referenced virtual contains no location information");
      }
      return Location.location(new URI(uri));
   }

   /**
    * The args map is not read. The working copy goes through save, so creating and updating an
    * item take the same path and return the same kind of handle.
    */
   public IItemHandle createItem(IItem workingCopy, Map<String, String[]> args) throws TeamRepositoryException {
      // TODO process arguments
      
      IItemHandle resultHandle = save(workingCopy);
      return resultHandle;
   }

   /**
    * Deletes through the service the subclass supplies, not through the field that save uses. The
    * args map is not read.
    */
   public void deleteItem(IItemHandle handle, Map<String, String[]> args) throws TeamRepositoryException {
      // TODO process arguments
      
      getItemService().deleteItem(handle);
   }

   /**
    * Chooses one of three fetches by handle kind, and each asks for the COMPLETE item. Unmanaged
    * handles use the batch fetchStates2 with a one-element array. Auditable handles with a state
    * id fetch that exact state, and all other handles fetch the current item. Only the unmanaged
    * branch checks for a missing result here: a null array, an empty array or a null first element
    * becomes ItemNotFoundException.
    */
   public IItem readItem(IItemHandle handle, Map<String, String[]> args) throws TeamRepositoryException {
      IItem result = null;
      
      // TODO: args!!
      
      // TODO: get item -vs- state
      
      if (handle.isUnmanaged()) {
         IItem[] results = getItemService().fetchStates2(new IItemHandle[] { handle }, IRepositoryItemService.COMPLETE);
         if (results == null || results.length == 0 || results[0] == null){
            throw new ItemNotFoundException(handle);
         }
         result = results[0]; 
      } else
      if (handle.isAuditable() && handle.getStateId() != null) {
         // auditable handle & state specified
         IAuditableHandle ah = (IAuditableHandle) handle;
         result = getItemService().fetchState(ah, IRepositoryItemService.COMPLETE);
      } else {
         // auditable w/o state, managed
         result = getItemService().fetchItem(handle, IRepositoryItemService.COMPLETE);
      }
            
      return result;
   }   

   
   public Object read(Location loc) throws UnsupportedOperationException, TeamRepositoryException {
      if (loc == null) {
         throw new IllegalArgumentException("location must not be null");
      }
      if (loc.isItem()) {
         if (loc.isItemCollection()) {
            IItemType type = (IItemType) getType(loc);
            return readItemCol(type, loc.getQueryParms());
         } else {
            IItemHandle handle = loc.getItemHandle();
            // Only the single item branch needs a handle. A null handle is rejected here before
            // readItem would dereference it.
            if (handle == null) {
               throw new IllegalArgumentException("location must reference an item handle");
            }
            return readItem(handle, loc.getQueryParms());
         }
      }
      // A location that is neither an item nor a virtual reaches the final throw.
      if (loc.isVirtual()) {
         if (loc.isVirtualCollection()) {
            IVirtualType type = (IVirtualType) getType(loc);
            return readVirtualCol(type, loc.getQueryParms());
         }
         return readVirtual(loc);
      }
      throw new IllegalArgumentException("unrecognized location type");
   }
   
   public List<IItem> readItemCol(IItemType itemType, Map<String, String[]> parms) throws UnsupportedOperationException, TeamRepositoryException {
      throw new UnsupportedOperationException("read with query args");
   }

   public IItemHandle updateItem(IItem workingCopy, Map<String, String[]> args) throws TeamRepositoryException {
      // TODO process arguments
      
      IItemHandle resultHandle = save(workingCopy);
      return resultHandle;
   }

   public void deleteVirtual(Location loc, HttpUtil.MediaType type, InputStreamReader reader) throws TeamRepositoryException {
      throw new UnsupportedOperationException("deleteVirtual");
   }

   public IVirtual readVirtual(Location loc) throws TeamRepositoryException {
      throw new UnsupportedOperationException("read for virtuals");
   }   
   
   public List<IVirtual> readVirtualCol(IVirtualType type, Map<String, String[]> parms) throws UnsupportedOperationException, TeamRepositoryException {
      throw new UnsupportedOperationException("read for virtual collections");
   }

   public IVirtual createVirtual(IVirtual item, Map<String, String[]> parms) throws UnsupportedOperationException, TeamRepositoryException {
      throw new UnsupportedOperationException("create for virtuals");
   }

   /**
    * Checks the location and passes its query parameters to createVirtual, which throws by
    * default, so subclasses override createVirtual to support virtual creation.
    */
   public IVirtual create(IVirtual item, Location loc) throws UnsupportedOperationException, TeamRepositoryException {
      if (loc == null) {
         throw new IllegalArgumentException("location must not be null");
      }
      
      return createVirtual(item, loc.getQueryParms());
   }

   public IVirtual updateVirtual(Location loc, IVirtual item, Map<String, String[]> parms) throws UnsupportedOperationException, TeamRepositoryException {
      throw new UnsupportedOperationException("update for virtuals");
   }
   
   /**
    * Builds a new serializer on each call with the request's repository URL, which throws
    * IllegalStateException when neither the request URL nor the repository URL is known.
    */
   public ICrudSerializer getSerializer() {
      return new BaseCrudSerializer(this, getRequestRepositoryURL());
   }

   public ICrudDeserializer getDeserializer() {
      return new BaseCrudDeserializer(this);
   }
   
   // utility method
   private final IItemHandle save(final IItem workingCopy) throws TeamRepositoryException {
      IItemHandle resultHandle;
      if (workingCopy instanceof IUnmanagedItem) {
         IUnmanagedItem miWorkingCopy = (IUnmanagedItem)workingCopy;
         resultHandle = repoService.saveItemInTxn(miWorkingCopy);
      } else {
         IManagedItem miWorkingCopy = (IManagedItem)workingCopy;
         IItem result = repoService.saveItem(miWorkingCopy);
         resultHandle = result.getStateHandle();
      }
      return resultHandle;
   }
   
   // url arguments support
   protected void requireEmptyArgs(Map<String, ? extends Object> args) throws TeamRepositoryException {
      if (args != null && args.size() > 0) {
         // arguments have been provided... create an exception
         TeamRepositoryException ex = new TeamRepositoryException("Unsupported arguments provided");
         ex.setData(args);
         throw ex;
      }
   }   
}
