package com.ibm.team.filesystem.service.internal.changes;

import com.ibm.team.scm.common.IChange;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IVersionableHandle;

/**
 * Presents a change within a component as an {@link IUpdateWrapper}.
 */
public class ChangeWrapper implements IUpdateWrapper
{
   private IComponentHandle component;
   private IChange change;

   public ChangeWrapper(IComponentHandle component, IChange change)
   {
      this.component = component;
      this.change = change;
   }

   @Override
   public IVersionableHandle getAfterState()
   {
      return change.afterState();
   }

   @Override
   public IVersionableHandle getBeforeState()
   {
      return change.beforeState();
   }

   @Override
   public IComponentHandle getComponent()
   {
      return component;
   }

   @Override
   public IVersionableHandle getItem()
   {
      return change.item();
   }

   @Override
   public IComponentHandle getPriorComponent()
   {
      // The change cannot span components so it has to be the same.
      return component;
   }

   @Override
   public boolean hasMoveModifyDetails()
   {
      // The change kind tells whether it is a move or modify, so return true.
      return true;
   }

   @Override
   public boolean isModify()
   {
      // True only when bit 2 of the change kind is set.
      if ((change.kind() & 2) == 2)
      {
         return true;
      }
      return false;
   }

   @Override
   public boolean isMove()
   {
      // True when either bit 4 or bit 8 of the change kind is set.
      if ((change.kind() & 4) != 4 &&
         (change.kind() & 8) != 8)
      {
         return false;
      }
      return true;
   }
}
