/*
 * Turns a collection of update wrappers into change DTOs of one configured EClass, and sorts them
 * into add, delete, move, modify and no-op lists. calcLogicalChanges must run first: it builds the
 * VersionableCache, then classifies each update by which states exist, whether its component
 * changed and which components are excluded, and passes it to one of the make*Change helpers.
 * Every helper builds its DTO through makeChange and resolves states through the shared cache.
 * When the class is a file area update, setOptionalDetails also copies executable flags, content
 * and properties. The lists are created only in the constructor, so a second calcLogicalChanges
 * call appends to them.
 */
package com.ibm.team.filesystem.service.internal.changes;

import com.ibm.team.filesystem.common.IChangeSummary;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.ISymbolicLink;
import com.ibm.team.filesystem.common.internal.FileContent;
import com.ibm.team.filesystem.common.internal.IFileItemProperties;
import com.ibm.team.filesystem.common.internal.ISymbolicLinkProperties;
import com.ibm.team.filesystem.common.internal.dto.BasicChange;
import com.ibm.team.filesystem.common.internal.dto.FileAreaUpdate;
import com.ibm.team.filesystem.common.internal.dto.FilesystemDTOFactory;
import com.ibm.team.filesystem.common.internal.dto.FilesystemDTOPackage;
import com.ibm.team.filesystem.service.internal.Messages;
import com.ibm.team.filesystem.service.internal.ServiceHelper;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.dto.ISynchronizationTimes;
import com.ibm.team.scm.common.internal.Versionable;
import com.ibm.team.scm.common.internal.dto.RemoteRepoDescriptor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;

public class ChangeUtils
{
   /**
    * Counts of required properties. A state holding more properties than these carries extra ones,
    * which setOptionalDetails rejects for clients without versionable property support.
    */
   private final int FILE_REQUIRED_PROPERTIES_SIZE = IFileItemProperties.requiredProperties.size();
   private final int SYMBOLIC_LINK_REQUIRED_PROPERTIES_SIZE = ISymbolicLinkProperties.requiredProperties.size();

   private ServiceHelper services;
   private EClass basicChangeSubclass;
   private Collection<IUpdateWrapper> changes; // the updates that get turned into change dtos
   
   private List<BasicChange> adds;
   private List<BasicChange> deletes;
   private List<BasicChange> noops;
   private List<BasicChange> moves;
   private List<BasicChange> modifies;
   
   private boolean fillInContent;
   private boolean isAnUpdate;
   private boolean excludeRootFolder;
   private boolean clientSupportsVersionableProperties;
   /**
    * Keyed by component item id, and read only through isExcluded.
    */
   private Map<UUID, IComponentHandle> excludedComponents;
   
   /**
    * Built by calcLogicalChanges and null until then, so getCachedVersionables and every
    * make*Change helper depend on that call having run.
    */
   private VersionableCache cachedVersionables;
   private final RemoteRepoDescriptor remoteDescriptor;
   
   public ChangeUtils(
      Collection<IUpdateWrapper> changes,
      EClass basicChangeSubclass,
      boolean includeContent,
      boolean excludeRootFolderChanges,
      boolean clientSupportsVersionableProperties,
      Map<UUID, IComponentHandle> componentsToExclude,
      ServiceHelper serviceHelper,
      ISynchronizationTimes[] syncTimes)
   {
      // Passes a null remote descriptor, which calcLogicalChanges later hands to the cache's init;
      // the cast selects the other constructor overload.
      this(changes, basicChangeSubclass, includeContent, excludeRootFolderChanges, clientSupportsVersionableProperties, componentsToExclude,
         (RemoteRepoDescriptor) null, serviceHelper, syncTimes);
   }
   
   public ChangeUtils(
      Collection<IUpdateWrapper> changes,
      EClass basicChangeSubclass,
      boolean includeContent,
      boolean excludeRootFolderChanges,
      boolean clientSupportsVersionableProperties,
      Map<UUID, IComponentHandle> componentsToExclude,
      RemoteRepoDescriptor remoteDescriptor,
      ServiceHelper serviceHelper,
      ISynchronizationTimes[] syncTimes)
   {
      this.changes = changes;
      this.remoteDescriptor = remoteDescriptor;
      services = serviceHelper;
      this.basicChangeSubclass = basicChangeSubclass;
      excludeRootFolder = excludeRootFolderChanges;
      excludedComponents = componentsToExclude;
      this.clientSupportsVersionableProperties = clientSupportsVersionableProperties;
      
      adds = new ArrayList<BasicChange>();
      deletes = new ArrayList<BasicChange>();
      noops = new ArrayList<BasicChange>();
      moves = new ArrayList<BasicChange>();
      modifies = new ArrayList<BasicChange>();
      
      // isSuperTypeOf holds when the configured class is FileAreaUpdate or one of its supertypes.
      // Only then does includeContent take effect; otherwise fillInContent and isAnUpdate keep
      // their false defaults and setOptionalDetails returns at once.
      if (basicChangeSubclass.isSuperTypeOf(FilesystemDTOPackage.eINSTANCE.getFileAreaUpdate()))
      {
         fillInContent = includeContent;
         isAnUpdate = true;
      }
   }

   /**
    * Returns null until calcLogicalChanges has run.
    */
   public VersionableCache getCachedVersionables()
   {
      return cachedVersionables;
   }
   
   public void calcLogicalChanges() throws TeamRepositoryException
   {
      // The cache receives every update, including those in excluded components, before
      // classification starts, so the helpers below can resolve before and after states through
      // it.
      cachedVersionables = new VersionableCache(services, isAnUpdate, changes);
      cachedVersionables.init(changes, remoteDescriptor);
      
      Iterator<IUpdateWrapper> iChanges = changes.iterator();
      while (iChanges.hasNext())
      {
         IUpdateWrapper update = iChanges.next();
         // no state before, a state after
         if (update.getBeforeState() == null && update.getAfterState() != null)
         // NEW RESOURCE
         {
            if (!isExcluded(update.getComponent()))
            {
               makeAddChange(update);
            }
         }
         // state exists at beginning, doesn't exist anymore
         else if (update.getBeforeState() != null && update.getAfterState() == null)
         // DELETE RESOURCE
         {
            if (!isExcluded(update.getComponent()))
            {
               makeDeleteChange(update, update.getComponent());
            }
         }
         // the item changed component
         else if (!update.getComponent().sameItemId(update.getPriorComponent()))
         {
            // When both states exist, an update whose component changed is handled here, with
            // exclusion checked on each side.
            if (isExcluded(update.getComponent()) && isExcluded(update.getPriorComponent()))
            {
               // both components are excluded so ignore this change
               continue;
            }
            if (isExcluded(update.getComponent()))
            {
               // the item went into an excluded component, so it is a delete from the prior one
               makeDeleteChange(update, update.getPriorComponent());
            }
            else if (isExcluded(update.getPriorComponent()))
            {
               // the item came from an excluded component, so it is an add
               makeAddChange(update);
            }
            // states are the same even though the components differ
            else if (update.getBeforeState().sameStateId(update.getAfterState()))
            {
               // The same state reached through a different component is reported as a no-op, not
               // as a move.
               makeNoopChange(update);
            }
            else 
            {
               // A null result means the cache could not supply that state, which sends the update
               // to the fallback branch below.
               IVersionable before = cachedVersionables.fetchState(update.getBeforeState());
               IVersionable after = cachedVersionables.fetchState(update.getAfterState());

               if (before != null && after != null)
               {
                  // MOVE/RENAME or RENAME/MOVE Detected
                  BasicChange change = makeMoveChange(update, before, after);
                  // DiffUtil.compare returns bit flags, and bit 4 is the same value
                  // makeModifyChange uses for a modify.
                  int changeType = DiffUtil.compare(before, after);
                  
                  // if the content changed too, mark the move as a move with content change
                  if ((changeType & 4) == 4)
                  {
                     // 12 is 8, the move value set by makeMoveChange, plus 4. The DTO stays a move
                     // but also carries change details and, for updates, the after state's content
                     // and properties.
                     change.setChangeType(12);
                     change.setChangeDetails(DiffUtil.getChangeDetails(before, after));
                     setOptionalDetails(change, after);
                  }
               }
               else
               {
                  // at least one state was null so cannot compare
                  BasicChange change = makeMoveChange(update, before, after);
                  // 40 is the value makeMoveChange sets when a state is missing. If the update
                  // reports a modify, bit 4 is added, giving 44.
                  int changeType = 40;

                  // hasMoveModifyDetails is tested first, so a wrapper without those details is
                  // never asked isModify.
                  if (update.hasMoveModifyDetails() && update.isModify())
                  {
                     changeType |= 4;
                  }
                  change.setChangeType(changeType);
               }
            }
         }
         // null --> null, or unchanged state
         else if ((update.getBeforeState() == null && update.getAfterState() == null) ||
            (update.getBeforeState().sameStateId(update.getAfterState())))
         {
            // An update with no before or after state that stays in its component also lands here.
            if (!isExcluded(update.getComponent()))
            {
               makeNoopChange(update);
            }
         }
         // all other cases should be move, rename or content changes (i.e. they still exist at the end)
         else if (!isExcluded(update.getComponent()))
         {
            // Reached only with two differing, non-null states in the same component, since the
            // earlier branches take every case with a missing side or a component change.
            IVersionable before = cachedVersionables.fetchState(update.getBeforeState());
            IVersionable after = cachedVersionables.fetchState(update.getAfterState());
            if (before != null && after != null)
            {
               // check for a move or rename
               String beforeName = before.getName();
               String afterName = after.getName();
               // Null names become empty strings, so the equals test below cannot throw and treats
               // two missing names as equal.
               if (beforeName == null)
               {
                  beforeName = "";
               }
               if (afterName == null)
               {
                  afterName = "";
               }
               // There are three move triggers: a different parent item id, a different name, or a
               // before state without a parent whose after state has one. With no parent on either
               // side and equal names, the update is a modify.
               if (((before.getParent() != null) && !(before.getParent().sameItemId(after.getParent()))) ||
                  !(beforeName.equals(afterName)) ||
                  (before.getParent() == null && after.getParent() != null))
               {
                  // MOVE/RENAME or RENAME/MOVE Detected
                  BasicChange change = makeMoveChange(update, before, after);
                  
                  int changeType = DiffUtil.compare(before, after);
                  // if the content changed too, mark the move as a move with content change
                  if ((changeType & 4) == 4)
                  {
                     change.setChangeType(12);
                     change.setChangeDetails(DiffUtil.getChangeDetails(before, after));
                     setOptionalDetails(change, after);
                  }
               }
               else
               {
                  // MODIFY
                  makeModifyChange(update, before, after);
               }
            }
            else
            {
               // a state could not be fetched, so rely on the move/modify details of the update if it has them
               if (update.hasMoveModifyDetails() && update.isMove())
               {
                  // Here before or after is null, so makeMoveChange sets 40 and an unknown path
                  // for the missing side. The update's own flags decide whether bit 4 is added.
                  BasicChange change = makeMoveChange(update, before, after);
                  int changeType = 40;

                  if (update.isModify())
                  {
                     changeType |= 4;
                  }
                  change.setChangeType(changeType);
               }
               else
               {
                  // With no move details, or when the update is not a move, the fallback is
                  // makeModifyChange, which gives type 36 and an unknown path because a state is
                  // missing.
                  makeModifyChange(update, before, after);
               }
            }
         }
      }
   }
   
   private boolean isExcluded(IComponentHandle component)
   {
      // Matching by item id means different handle objects for the same component are treated
      // alike.
      return excludedComponents.containsKey(component.getItemId());
   }

   private void setOptionalDetails(BasicChange change, IVersionable afterVersionable) throws TeamRepositoryException
   {
      // Only file area updates carry executable flags, content and properties. Other DTO classes,
      // and a missing after state, leave the change untouched.
      if (!isAnUpdate || afterVersionable == null)
         return;

      FileAreaUpdate update = (FileAreaUpdate) change;
      // Stays 0 for folders, so any property on a folder state raises the exception below for
      // clients without property support.
      int requiredPropertiesSize = 0;
      Map<String, String> updateProperties = update.getProperties();
      if (afterVersionable instanceof IFileItem)
      {
         IFileItem afterFile = (IFileItem) afterVersionable;
         update.setExecutable(afterFile.isExecutable());

         if (fillInContent)
         {
            // the update owns its own copy of the content
            FileContent fileContent = (FileContent) EcoreUtil.copy((EObject) afterFile.getContent());
            update.setOptionalContent(fileContent);
         }
         requiredPropertiesSize = FILE_REQUIRED_PROPERTIES_SIZE;
      }
      else if (afterVersionable instanceof ISymbolicLink)
      {
         ISymbolicLink afterLink = (ISymbolicLink) afterVersionable;
         updateProperties.put("scm.SymbolicLinkTarget", afterLink.getTarget()); //$NON-NLS-1$
         requiredPropertiesSize = SYMBOLIC_LINK_REQUIRED_PROPERTIES_SIZE;
         if (afterLink.isDirectoryLink())
         {
            // Only directory links get this entry; other links get no entry at all rather than
            // false.
            updateProperties.put("scm.SymbolicLinkIsDirectory", "true");
         }
      }
      // else it is a folder
      else
      {
         update.setExecutable(false);
      }

      // The cast relies on the after state being the internal Versionable class, which exposes the
      // property map.
      Map<String, String> properties = ((Versionable) afterVersionable).getProperties();
      // For example, a file state with one property beyond the required set fails here unless the
      // client supports versionable properties.
      if (!clientSupportsVersionableProperties && properties.size() > requiredPropertiesSize)
      {
         throw new TeamRepositoryException(
            NLS.bind(Messages.getString("ChangeUtils.0"), afterVersionable.getName())); //$NON-NLS-1$
      }
      
      // Required properties are copied as well, and put replaces any entry with the same key
      // already in the update's map.
      for (Map.Entry<String, String> entry : properties.entrySet())
      {
         // Don't pass this property on in the update
         if ("scm.LinkIsDirectoryType".equals(entry.getKey())) //$NON-NLS-1$
         {
            continue;
         }
         
         updateProperties.put(entry.getKey(), entry.getValue());
      }
   }

   private void makeNoopChange(IUpdateWrapper update)
      throws TeamRepositoryException
   {
      BasicChange change = makeChange(update);
      // 16 is the no-op value. Below it becomes 48 when the after state exists but cannot be
      // fetched.
      change.setChangeType(16);
      IVersionable versionable = null;
      // The state is read back from the DTO that makeChange filled in from the update.
      IVersionableHandle state = change.afterState();
      if (state != null)
      {
         versionable = cachedVersionables.fetchState(state);
      }

      if (versionable != null)
      {
         // the after state serves for both source and destination parent
         // since nothing changes
         change.setSourceParent(versionable.getParent());
         change.setDestinationParent(versionable.getParent());
         change.setName(versionable.getName());

         setOptionalDetails(change, versionable);
      }
      else
      {
         change.setName(IChangeSummary.UNKNOWN_PATH);
         // the state could not be fetched, so flag the change as missing its path
         if (state != null)
         {
            change.setChangeType(48);
         }
         else
         {
            change.setChangeType(16);
         }
      }
      noops.add(change);
   }

   private void makeDeleteChange(IUpdateWrapper update, IComponentHandle component)
      throws TeamRepositoryException
   {
      BasicChange change = makeChange(update);
      change.setComponent(component);
      change.setChangeType(2);
      // Deletes resolve the before state, because the item has no after state. The component
      // argument lets a move into an excluded component be reported against the prior component.
      IVersionable versionable = cachedVersionables.fetchState(change.beforeState());
      if (versionable == null)
      {
         // the state is missing, so the delete is flagged as having no path
         change.setChangeType(34);
         change.setName(IChangeSummary.UNKNOWN_PATH);
         // no item = default to delete
         deletes.add(change);
         return;
      }
      else if (versionable.getParent() == null && excludeRootFolder)
      {
         // A root folder deletion, meaning a state without a parent, is dropped when
         // excludeRootFolder is set and never reaches the deletes list.
         return;
      }
      
      // Only the source side is filled in. Unlike adds, deletes get no optional details.
      change.setSourceParent(versionable.getParent());
      change.setName(versionable.getName());
      deletes.add(change);
   }

   private void makeAddChange(IUpdateWrapper update)
      throws TeamRepositoryException
   {
      BasicChange change = makeChange(update);
      change.setChangeType(1);
      // Adds resolve the after state, the only state the update has.
      IVersionable versionable = cachedVersionables.fetchState(change.afterState());

      if (versionable == null)
      {
         // the state is missing, so the add is flagged as having no path
         change.setChangeType(33);
         change.setName(IChangeSummary.UNKNOWN_PATH);
         // no item = default to add
         adds.add(change);
         return;
      }
      else if (versionable.getParent() == null && excludeRootFolder)
      {
         // Root folder additions are dropped the same way as root deletions, before any content is
         // copied.
         return;
      }
      
      change.setDestinationParent(versionable.getParent());
      change.setName(versionable.getName());

      // Content and properties are attached only after the root-folder check, so a skipped root
      // costs no content copy.
      setOptionalDetails(change, versionable);

      adds.add(change);

   }

   private BasicChange makeMoveChange(IUpdateWrapper update, IVersionable before, IVersionable after)
   {
      BasicChange change = makeChange(update);
      change.setChangeType(8);
      // the prior component was the component that used to contain the change
      change.setPreviousComponent(update.getPriorComponent());

      if (before != null)
      {
         change.setSourceParent(before.getParent());
         change.setOldName(before.getName());
      }
      else
      {
         // missing PATH prior does not cause it to become a DELETE event
         change.setChangeType(40);
         change.setOldName(IChangeSummary.UNKNOWN_PATH);
      }

      if (after != null)
      {
         change.setDestinationParent(after.getParent());
         change.setName(after.getName());
      }
      else
      {
         // missing PATH afterwards does not cause it to become a ADD event
         change.setChangeType(40);
         change.setName(IChangeSummary.UNKNOWN_PATH);
      }
      // The DTO is listed before it is returned, so the callers' later setChangeType and
      // setChangeDetails calls change the listed object itself.
      moves.add(change);
      return change;
   }

   private void makeModifyChange(IUpdateWrapper update, IVersionable before, IVersionable after)
      throws TeamRepositoryException
   {
      BasicChange change = makeChange(update);
      if (before != null && after != null)
      {
         change.setChangeType(4);
         // Change details come only from comparing two fetched states; the fallback branch below
         // sets none.
         change.setChangeDetails(DiffUtil.getChangeDetails(before, after));
         change.setSourceParent(before.getParent());
         change.setDestinationParent(after.getParent());
         change.setName(after.getName());

         setOptionalDetails(change, after);

      }
      else
      {
         // When either state is missing, the modify is still listed, with type 36, an unknown path
         // and no details or optional content.
         change.setChangeType(36);
         change.setName(IChangeSummary.UNKNOWN_PATH);
      }
      modifies.add(change);
   }

   /**
    * Creates a change of the configured subclass holding the component,
    * item and before/after states of the given update.
    */
   private BasicChange makeChange(IUpdateWrapper update)
   {
      // Every list therefore holds DTOs of the configured class, and setOptionalDetails relies on
      // that when it casts to FileAreaUpdate.
      BasicChange change = (BasicChange) FilesystemDTOFactory.eINSTANCE.create(basicChangeSubclass);

      change.setComponent(update.getComponent());
      change.setItem(update.getItem());
      IVersionableHandle state = update.getBeforeState();
      if (state != null)
      {
         // Only the state id is copied into the DTO, not the handle. A missing state is written as
         // an explicit null.
         change.setBefore(state.getStateId());
      }
      else
      {
         change.setBefore(null);
      }

      state = update.getAfterState();
      if (state != null)
      {
         change.setAfter(state.getStateId());
      }
      else
      {
         change.setAfter(null);
      }

      return change;
   }

   public List<BasicChange> getAdds()
   {
      // Returns the live list rather than a copy, so callers see the collected changes and can
      // alter them.
      return adds;
   }

   public List<BasicChange> getDeletes()
   {
      return deletes;
   }

   public List<BasicChange> getMoves()
   {
      return moves;
   }

   public List<BasicChange> getModifies()
   {
      return modifies;
   }

   public List<BasicChange> getNoops()
   {
      return noops;
   }
}
