/*
 * Shows the user's new, non-auxiliary plan items as a flat list, with no grouping, since the
 * transformer has no structure attributes. A post-update runnable is registered with each view
 * model the transformer gets. After updates, it adds a message element when the content root has
 * no children, and removes that message once other entries appear alongside it. Items are moved
 * with a default move policy and sorted by a plain partial sorter, with priority as the default
 * sort mode.
 */
package com.ibm.team.apt.internal.ide.ui.mywork;

import com.ibm.team.apt.internal.client.PlanElement;
import com.ibm.team.apt.internal.client.PlanItem;
import com.ibm.team.apt.internal.ide.ui.common.MessageElement;
import com.ibm.team.apt.internal.ide.ui.common.PlanViewModel;
import com.ibm.team.apt.internal.ide.ui.common.structure.AbstractJavaPlanModelTransformer;
import com.ibm.team.apt.internal.ide.ui.common.structure.GroupByDescription;
import com.ibm.team.apt.internal.ide.ui.common.structure.ItemMovePolicy;
import com.ibm.team.apt.internal.ide.ui.common.structure.PartialViewerSorter;
import com.ibm.team.apt.internal.ide.ui.common.structure.PlanModelTransformer;
import com.ibm.team.apt.internal.ide.ui.common.structure.SortMode;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModel;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdateFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdater;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IAdaptable;

public class GroupByMyWorkChangesDescription extends GroupByDescription {
	private static class NewlyAssignedTransformer extends AbstractJavaPlanModelTransformer {
		/**
		 * Runs after each model update to add or remove the message that is shown when there are
		 * no new items.
		 */
		private final class NoNewWorkMessageManager implements IViewModelUpdateFunction<Void, RuntimeException> {
			public Void run(IViewModelUpdater updateAccessor) {
				IViewEntry<?> rootEntry = updateAccessor.getRootEntry(IViewModel.Domain.Content);
				if (rootEntry != null) {
					IViewEntry<MessageElement> messageEntry = getFirstEntry(updateAccessor.getElementEntries(fNoNewWorkMessage));
					List<IViewEntry<?>> entries = updateAccessor.getChildren(rootEntry);
					// The message is itself one child of the root. More than one child therefore
					// means at least one real entry exists besides it, so the message is removed.
					// With exactly one child, nothing changes.
					if (entries.size() > 1 && messageEntry != null) {
						updateAccessor.removeEntry(messageEntry);
					} else
					if (entries.size() == 0) {
						// An empty root gets the message at the top level.
						updateAccessor.addEntry(IViewModel.Domain.Content, EMPTY_PATH, fNoNewWorkMessage);
					}
				}
				return null;
			}

			private <T> IViewEntry<T> getFirstEntry(Collection<IViewEntry<T>> entries) {
				Iterator<IViewEntry<T>> iterator = entries.iterator();
				// Returns null for an empty collection, meaning the message is not in the model.
				return iterator.hasNext() ? iterator.next() : null;
			}
		}

		private final MessageElement fNoNewWorkMessage = new MessageElement(Messages.GroupByMyWorkChangesDescription_MSG_NO_WORK);
		private final NoNewWorkMessageManager fNoNewWorkMessageManager = new NoNewWorkMessageManager();
		/**
		 * Non-null exactly while the message manager is registered with a view model, and needed
		 * to unregister it.
		 */
		private IViewModel.IPostUpdateRunnerHandle fNoNewWorkMessageManagerToken;

		public NewlyAssignedTransformer() {
            // No structure attributes, so items are not grouped.
            super(Collections.emptyList());
		}
		
		/* (non-Javadoc)
         * @see com.ibm.team.apt.internal.ide.ui.common.structure.AbstractJavaPlanModelTransformer#inputChanged(com.ibm.team.rtc.foundation.api.ui.model.IViewModel, java.lang.Object)
         */
        @Override
        public void inputChanged(IViewModel newModel, Object newInput) {
            // getViewModel still returns the previous model here because the superclass is called
            // last. The runnable is unregistered from it before being registered with the new one,
            // and the asserts enforce that pairing.
            PlanViewModel oldModel = getViewModel();
            if (oldModel != null) {
                Assert.isNotNull(fNoNewWorkMessageManagerToken);
                oldModel.removePostUpdateRunnable(fNoNewWorkMessageManagerToken);
                fNoNewWorkMessageManagerToken = null;
            }
            if (newModel != null) {
                Assert.isTrue(fNoNewWorkMessageManagerToken == null);
                fNoNewWorkMessageManagerToken = newModel.addPostUpdateRunnable(fNoNewWorkMessageManager, true);
            }
            super.inputChanged(newModel, newInput);
        }
        
		@Override
		protected boolean isElementIncluded(PlanElement element) {
			// Accepts only new items, and of those only non-auxiliary ones.
			if (super.isElementIncluded(element) && element instanceof PlanItem && ((PlanItem)element).isNewItem()) {
				if (!((PlanItem)element).isAuxiliaryPlanItem()) {
					return true;
				}
			}
			return false;
		}
	}

	private static final List<SortMode> DEFAULT_SORT_MODES = Collections.unmodifiableList(Arrays.asList(SortMode.PRIORITY, SortMode.MODIFIED_DATE));

	public static final String ID = "MYWORK_NEWLYASSIGNED"; //$NON-NLS-1$
	
	public GroupByMyWorkChangesDescription() {
	    super(ID, Messages.GroupByMyWorkChangesDescription_LABEL);
	}
	
    @Override
    public PlanModelTransformer createModelTransformer(IAdaptable options) {
        return new NewlyAssignedTransformer();
    }
    
    /* (non-Javadoc)
     * @see com.ibm.team.apt.internal.ide.ui.common.structure.GroupByDescription#createItemMovePolicy()
     */
    @Override
    protected ItemMovePolicy createItemMovePolicy() {
        // Empty anonymous subclass, so every move behaviour is ItemMovePolicy's default.
        return new ItemMovePolicy() {};
    }

	/* (non-Javadoc)
	 * @see com.ibm.team.apt.internal.ide.ui.common.structure.GroupByDescription#createSorter()
	 */
	public PartialViewerSorter createSorter() {
		return new PartialViewerSorter(true);
	}

	public List<SortMode> getSortModes() {
		return DEFAULT_SORT_MODES;
	}
	
	public SortMode getDefaultSortMode() {
		return SortMode.PRIORITY;
	}
}
