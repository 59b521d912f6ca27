/*
 * Moves the plan view's selection to plan items that satisfy the current quick-query expression,
 * searching forward or backward from the selection. find, findNext and findPrevious run inside
 * readModel. Each builds an EntryTreeWalker over the content tree, starting at the selected plan
 * item, and steps until the expression matches, then selects and reveals that entry. With
 * searchAll set, reaching either end restarts once from the other end and sounds a beep.
 * doUnInstall only tracks whether an enabled expression is present.
 */
package com.ibm.team.apt.internal.ide.ui.common.quickquery;

import com.ibm.team.apt.internal.client.PlanItem;
import com.ibm.team.apt.internal.ide.ui.common.PlanViewModel;
import com.ibm.team.apt.internal.ide.ui.common.model.EntryUtils;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModel;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelNavigator;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReadFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.widgets.Display;

public class QuickQueryEntryFinder extends AbstractQuickQueryParticipant implements IQuickQueryEntryFinder {

   public QuickQueryEntryFinder(PlanViewModel viewModel) {
      super(QuickQueryMode.Find, viewModel);
   }

   @Override
   public boolean find(final boolean searchAll) {
      // fIsInstalled is set only while fExpression is non-null (see doUnInstall), and the evaluate
      // calls below depend on that.
      if (isInstalled()) {
         boolean result = fViewModel.readModel(new IViewModelReadFunction<Boolean, RuntimeException>() {
         
            @Override
            public Boolean run(IViewModelReader readAccessor) throws RuntimeException {
               Collection<IViewEntry<?>> selectedEntries = fViewModel.getSelectedEntries();
               IViewEntry<PlanItem> entry = EntryUtils.firstEntryOfType(selectedEntries, PlanItem.class);
               
               // If the first selected plan item already matches, it remains the result instead of
               // the search jumping past it.
               if (entry != null && fExpression.evaluate(entry.getElement())) {
                  selectEntry(entry);
                  
                  return true;
               }
               
               return false;
            }
         });   
         // Otherwise the search falls back to the next match after the selection.
         if (!result) {
            if (!findNext(searchAll)) {
               return false;
            }
         }
         return true;
      }
      
      return false;
   }

   @Override
   public boolean findNext(final boolean searchAll) {
      if (isInstalled()) {
         return fViewModel.readModel(new IViewModelReadFunction<Boolean, RuntimeException>() {
            
            @Override
            public Boolean run(IViewModelReader readAccessor) throws RuntimeException {
               Collection<IViewEntry<?>> selectedEntries = fViewModel.getSelectedEntries();
               EntryTreeWalker<PlanItem> walker = new EntryTreeWalker<PlanItem>(readAccessor, PlanItem.class);
               // With no plan item selected, the walker starts from null, so getNext begins at the
               // content root and the first plan item can itself match.
               walker.setCurrentEntry(EntryUtils.firstEntryOfType(selectedEntries, PlanItem.class));
   
               boolean canReset = searchAll;
               IViewEntry<PlanItem> candidate;
               // Example: the selection is the last match and searchAll is true. getNext runs off
               // the end and returns null, the walker is rebuilt from the root, canReset becomes
               // false, a beep is queued, and the loop continues to the first match. If nothing
               // matches, the second null ends the search with false, so at most one wrap-around
               // happens.
               do {
                  candidate = walker.getNext();
                  if (candidate == null && canReset) {
                     walker = new EntryTreeWalker<PlanItem>(readAccessor, PlanItem.class);
                     candidate = walker.getNext();
                     canReset = false;
                     
                     beep();
                  }
                  if (candidate == null) {
                     return false;
                  }
               } while (!fExpression.evaluate(candidate.getElement()));
   
               selectEntry(candidate);
   
               return true;
            }
         });
      }
      return false;
   }

   @Override
   public boolean findPrevious(final boolean searchAll) {
      if (isInstalled()) {
         return fViewModel.readModel(new IViewModelReadFunction<Boolean, RuntimeException>() {
            
            @Override
            public Boolean run(IViewModelReader readAccessor) throws RuntimeException {
               
               EntryTreeWalker<PlanItem> walker = new EntryTreeWalker<PlanItem>(readAccessor, PlanItem.class);
               Collection<IViewEntry<?>> selectedEntries = fViewModel.getSelectedEntries();
               // Starts from the last selected plan item, mirroring findNext, which starts from
               // the first.
               walker.setCurrentEntry(EntryUtils.lastEntryOfType(selectedEntries, PlanItem.class));
                  
               boolean canReset = searchAll;
               IViewEntry<PlanItem> candidate;
               do {
                  candidate = walker.getPrevious();
                  if (candidate == null && canReset) {
                     walker = new EntryTreeWalker<PlanItem>(readAccessor, PlanItem.class);
                     candidate = walker.getPrevious();
                     canReset = false;
                     
                     beep();
                  }
                  if (candidate == null) {
                     return false;
                  }
               } while (!fExpression.evaluate(candidate.getElement()));
   
               selectEntry(candidate);
               
               return true;
            }
         });
      }
      return false;
   }

   @Override
   protected void doUnInstall() {
      // The finder needs no model hook; the flag only gates the find methods.
      boolean shouldBeInstalled = fExpression != null && fEnabled;
      
      if (fIsInstalled ^ shouldBeInstalled) {
         if (shouldBeInstalled) {
            fIsInstalled = true;
         } else {
            fIsInstalled = false;
         }
      }      
   }

   private void beep() {
      // The beep is posted with asyncExec on the default Display rather than sounded inside the
      // model read.
      final Display display = Display.getDefault();
      display.asyncExec(new Runnable() {
         @Override
         public void run() {
            display.beep();         
         }
      });
   }

   private void selectEntry(final IViewEntry<PlanItem> entry) {
      fViewModel.setSelectedEntry(entry);
      fViewModel.revealEntry(entry);
   }
   
   /**
    * Stateful cursor over entries of one type in the content domain. Each getNext or getPrevious
    * call moves fCurrentEntry to the entry it returns, so repeated calls keep advancing; null
    * means the tree is exhausted in that direction.
    */
   private class EntryTreeWalker<T> {

      private final IViewModelReader fReadAccessor;
      private final Class<T> fType;
      private IViewEntry<T> fCurrentEntry;
      
      public EntryTreeWalker(IViewModelReader readAccessor, Class<T> type) {
         fReadAccessor = readAccessor;
         fType = type;
      }

      public void setCurrentEntry(IViewEntry<T> currentEntry) {
         fCurrentEntry = currentEntry;
      }
      
      public IViewEntry<T> getNext() {
         if (fCurrentEntry == null) {
            // With no current position, the root is searched without skipping, though it is
            // returned only if it is of type T.
            return fCurrentEntry = getNextEntry(fReadAccessor.getRootEntry(IViewModel.Domain.Content), false);
         }
         return fCurrentEntry = getNextEntry(fCurrentEntry, true);
      }
      
      public IViewEntry<T> getPrevious() {
         if (fCurrentEntry == null) {
            return fCurrentEntry = getPreviousEntry(fReadAccessor.getRootEntry(IViewModel.Domain.Content), false);
         }
         return fCurrentEntry = getPreviousEntry(fCurrentEntry, true);
      }

      /**
       * Depth-first pre-order search: the entry itself unless skip is set, then its first child's
       * subtree, then the next sibling, climbing to the ancestors' next siblings when a level runs
       * out; null once the top is reached. Example: the root holds group A with p1 and p2, and
       * group B with p3. From p2 there are no children and no next sibling, so the search climbs
       * to A, whose successor B is searched without skip and yields p3.
       */
      private IViewEntry<T> getNextEntry(IViewEntry<?> currentEntry, boolean skip) {  
         IViewModelNavigator n = fReadAccessor.getEntryNavigator(true);
         
         if (!skip) {
            if (EntryUtils.isType(currentEntry, fType)) {
               // The unchecked cast is backed by the isType check on fType.
               return (IViewEntry<T>) currentEntry;
            }
         }
         
         Iterator<IViewEntry<?>> childIterator = n.childEntries(currentEntry).iterator();
         if (childIterator.hasNext()) {
            IViewEntry<T> candidate = getNextEntry(childIterator.next(), false);
            if (candidate != null) {
               return candidate;
            }
         }
         
         for (;;) {
            IViewEntry<?> candidate = n.successorEntry(currentEntry);
            if (candidate != null) {
               return getNextEntry(candidate, false);
            }
            currentEntry = n.parentEntry(currentEntry);
            if (currentEntry == null) {
               break;
            }
         }
         
         return null;
      }
      
      /**
       * Reverse search: the entry's children from the last one backwards, each subtree searched
       * the same way, then the entry itself unless skip is set, then earlier siblings, then the
       * ancestors' earlier siblings; null at the top. Skip keeps only the entry itself out, not
       * its own children.
       */
      private IViewEntry<T> getPreviousEntry(IViewEntry<?> currentEntry, boolean skip) {  
         IViewModelNavigator n = fReadAccessor.getEntryNavigator(true);
         
         List<IViewEntry<?>> childEntries = n.childEntries(currentEntry);
         if (childEntries.size() > 0) {
            IViewEntry<T> candidate = getPreviousEntry(childEntries.get(childEntries.size()-1), false);
            if (candidate != null) {
               return candidate;
            }
         }
         
         if (!skip) {
            if (EntryUtils.isType(currentEntry, fType)) {
               return (IViewEntry<T>) currentEntry;
            }
         }
      
         for (;;) {
            IViewEntry<?> candidate = n.predecessorEntry(currentEntry);
            if (candidate != null) {
               return getPreviousEntry(candidate, false);
            }
            currentEntry = n.parentEntry(currentEntry);
            if (currentEntry == null) {
               break;
            }
         }
         
         return null;
      }
   }

}
