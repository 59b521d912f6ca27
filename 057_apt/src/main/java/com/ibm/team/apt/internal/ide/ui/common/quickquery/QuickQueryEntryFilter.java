/*
 * Hides plan-view entries that do not satisfy the current quick-query expression by adding an
 * EntryFilter to the view model. doUnInstall adds or removes the filter when the desired installed
 * state changes, or refreshes the filters when the filter stays installed. In each of these cases
 * it then calls the updateFilterCounts hook.
 */
package com.ibm.team.apt.internal.ide.ui.common.quickquery;

import com.ibm.team.apt.internal.client.OutOfOfficeItem;
import com.ibm.team.apt.internal.client.PlanItem;
import com.ibm.team.apt.internal.ide.ui.common.PlanViewModel;
import com.ibm.team.apt.internal.ide.ui.common.model.EntryFilter;
import com.ibm.team.apt.internal.ide.ui.common.structure.GroupElement;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;

public class QuickQueryEntryFilter extends AbstractQuickQueryParticipant {

   private final EntryFilterImpl fFilter;
   
   public QuickQueryEntryFilter(PlanViewModel viewModel) {
      super(QuickQueryMode.Filter, viewModel);
      
      fFilter = new EntryFilterImpl();
   }
   
   protected void updateFilterCounts() {
      // Hook for subclasses to update the filter state of the view after the filter changed.
   }

   @Override
   protected void doUnInstall() {
      boolean shouldBeInstalled = fExpression != null && fEnabled;
      
      // If the filter is already installed and still wanted, the expression may have changed, so
      // the filters are re-evaluated rather than added again.
      if (fIsInstalled ^ shouldBeInstalled) {
         if (shouldBeInstalled) {
            fViewModel.addFilter(fFilter);
            fIsInstalled = true;
         } else {
            fViewModel.removeFilter(fFilter);
            fIsInstalled = false;
         }
         updateFilterCounts();
      } else if (fIsInstalled) {
         fViewModel.refreshFilters();
         updateFilterCounts();
      }   
   }

   private class EntryFilterImpl extends EntryFilter {
      
      @Override
      public boolean select(IViewEntry<?> entry, IViewModelReader readAccessor) {
         if (fExpression == null) {
            return true;
         }
         
         Object element = entry.getElement();
         // A group is kept only if at least one of its children is currently visible. A group with
         // no children, or one whose items all failed, is hidden.
         if (element instanceof GroupElement) {
            for (IViewEntry<?> child : readAccessor.getEntryNavigator(false).childEntries(entry)) {
               if (child.isVisible()) {
                  return true;
               }
            }
            return false;
         } else if (element instanceof PlanItem) {
            return fExpression.evaluate((PlanItem) element);            
         } else if (element instanceof OutOfOfficeItem) {
            return false;
         }
                  
         return true;
      }

   }
}
