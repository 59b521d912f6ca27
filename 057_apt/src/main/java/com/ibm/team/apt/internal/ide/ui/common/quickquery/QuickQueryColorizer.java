/*
 * Marks plan items that match the current quick-query expression with a colour tag in the plan
 * view model, and asks for their siblings to be re-sorted. Changing the colour, label or priority
 * calls doUnInstall. Inside a model update, doUnInstall registers or unregisters ColorizeRunnable
 * as a post-update runnable and rebuilds the tag from the colour and priority. The registered
 * runnable then re-tags entries after model updates. allowUpdates brackets batches of changes with
 * a counter, so doUnInstall does nothing until every suppressing call has been matched.
 */
package com.ibm.team.apt.internal.ide.ui.common.quickquery;

import com.ibm.team.apt.internal.client.PlanItem;
import com.ibm.team.apt.internal.ide.ui.common.PlanViewModel;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntryVisitor;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModel;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdateFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdater;

import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.core.runtime.Assert;
import org.eclipse.swt.graphics.RGB;

public class QuickQueryColorizer extends AbstractQuickQueryParticipant {
   
   /**
    * Visits the model's entries after an update. While installed, a plan item's tag is recomputed
    * only if fNeedsRefresh is set or the updater reports the entry as modified, so unchanged items
    * keep their tag. While not installed, the tag is cleared.
    */
   private class ColorizeRunnable implements IViewModelUpdateFunction<Void, RuntimeException> {

      @Override
      public Void run(final IViewModelUpdater updateAccessor) throws RuntimeException {
         
         updateAccessor.accept(new IViewEntryVisitor() {
            @Override
            public boolean visit(IViewEntry<?> entry) {
               Object element = entry.getElement();
               if (element instanceof PlanItem) {
                  boolean needsResort = false;
                  if (fIsInstalled) {
                     if (fNeedsRefresh || updateAccessor.isModified(entry)) {
                        
                        // Clearing first means an item that no longer matches loses its colour; it
                        // is tagged again just below only if it still matches.
                        updateAccessor.clearTag(entry, fTag);
                        
                        if (fExpression != null && fExpression.evaluate((PlanItem) element)) {
                           updateAccessor.setTag(entry, fTag);
                        }
                        
                        needsResort = true;
                     }
                  } else {
                     // Runs while fIsInstalled is already false but this runnable is still
                     // registered, because doUnInstall defers its removal to executeAfterUpdate.
                     updateAccessor.clearTag(entry, fTag);
                     needsResort = true;
                  }
                  
                  // Request the children of the parent entry to be re-sorted, since the tag may affect the sort
                  if (needsResort) {
                     IViewEntry<?> toSort = updateAccessor.getParent(entry);
                     updateAccessor.requestChildrenSort(toSort, false);
                  }
                  
               }
               return true;
            }
         }, null);
         
         // Reset only after the whole walk, so a refresh requested by doUnInstall reaches every
         // entry once; after that, only modified entries are re-evaluated.
         fNeedsRefresh = false;
         
         return null;
      }
      
   }
   
   private final ColorizeRunnable fColorizer = new ColorizeRunnable();
   private IViewModel.IPostUpdateRunnerHandle fColorizerHandle;
   /**
    * Number of allowUpdates(false) calls not yet matched by allowUpdates(true); doUnInstall acts
    * only when this is zero.
    */
   private AtomicInteger fUpdatesSuppressed = new AtomicInteger();
   private int fPriority;
   private RGB fColor;
   private String fLabel;
   private ColorizeTag fTag;
   /**
    * Set by doUnInstall so that the next colorizer pass re-evaluates every plan item, not just the
    * modified ones.
    */
   private boolean fNeedsRefresh;
   
   public QuickQueryColorizer(PlanViewModel viewModel) {
      super(QuickQueryMode.Colorize, viewModel);
   }

   /**
    * Calls must pair. After two allowUpdates(false) calls, the first allowUpdates(true) drops the
    * count to 1 and does nothing; the second drops it to 0 and applies every change stored
    * meanwhile. An unmatched true makes the count negative, and doUnInstall then does nothing.
    */
   public void allowUpdates(boolean allow) {
      if (allow) {
         if (fUpdatesSuppressed.decrementAndGet() == 0) {
            doUnInstall();
         }
      } else {
         fUpdatesSuppressed.incrementAndGet();
      }
   }
   
   public void setPriority(int priority) {
      // Each setter compares before storing, so repeating the same value triggers no model update.
      // While updates are suppressed, the value is stored and takes effect later.
      if (fPriority != priority) {
         fPriority = priority;
         doUnInstall();
      }
   }
   
   public void setLabel(String label) {
      if (fLabel == null ? label != null : !fLabel.equals(label)) {
         fLabel = label;
         doUnInstall();
      }
   }
   
   public void setColor(RGB color) {
      if (fColor == null ? color != null : !fColor.equals(color)) {
         fColor = color;
         doUnInstall();
      }
   }
   
   @Override
   protected void doUnInstall() {
      if (fUpdatesSuppressed.get() == 0) {
         fViewModel.updateModel(new IViewModelUpdateFunction<Void, RuntimeException>() {

            @Override
            public Void run(IViewModelUpdater updateAccessor) throws RuntimeException {
               // Colouring needs an expression, a colour and the enabled flag; losing any one of
               // them uninstalls.
               boolean shouldBeInstalled = fExpression != null && fColor != null && fEnabled;
               
               fNeedsRefresh = true;
               
               // The XOR acts only when the desired state differs from the current one, so the
               // runnable is never added twice; the Assert calls check that the handle matches
               // fIsInstalled.
               if (fIsInstalled ^ shouldBeInstalled) {
                  if (shouldBeInstalled) {
                     Assert.isTrue(fColorizerHandle == null);
                     
                     fColorizerHandle = fViewModel.addPostUpdateRunnable(fColorizer, true);
                     fIsInstalled = true;
                  } else {
                     Assert.isNotNull(fColorizerHandle);
                     
                     updateAccessor.executeAfterUpdate(new IViewModelFunction() {

                        @Override
                        public void run() {
                           fViewModel.removePostUpdateRunnable(fColorizerHandle);
                           fColorizerHandle = null;
                        }
                     });
                     fIsInstalled = false;
                  }
               }
               
               // Rebuilt even when the colour is unchanged, so a new priority takes effect; with a
               // null colour the previous tag is kept.
               if (fColor != null) {
                  fTag = new ColorizeTag(QuickQueryColorizer.this, fColor, fPriority);
               }
               
               return null;
            }

         });
      }
   }
   
}
