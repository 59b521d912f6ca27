/*
 * Shows each history entry in a viewer as a decorated change set or a baseline, looking up the
 * wrapped item in the background. An anonymous SlowFunction turns each IHistoryEntry into a
 * change-set value or a BaselineWrapper, fetching the baseline's component from the repository. A
 * MixedTypeLabelProvider picks the label provider by wrapper class. A ConvertingLabelProvider
 * joins the two: it converts an element through the function, then labels the result. Change
 * events from that converting provider are passed on to this provider's own listeners, so labels
 * redraw once fetched values arrive.
 */
package com.ibm.team.internal.filesystem.ui.views.history;

import com.ibm.team.filesystem.ui.configuration.IHistoryEntry;
import com.ibm.team.filesystem.ui.wrapper.BaselineWrapper;
import com.ibm.team.filesystem.ui.wrapper.ChangeSetWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.labelproviders.BaselineLabelProvider;
import com.ibm.team.internal.filesystem.ui.labelproviders.DecoratedChangeSetLabelProvider;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.internal.utils.BaseLabelProvider;
import com.ibm.team.repository.rcp.ui.internal.viewers.ConvertingLabelProvider;
import com.ibm.team.repository.rcp.ui.internal.viewers.FilteredSetWithListeners;
import com.ibm.team.repository.rcp.ui.internal.viewers.IDynamicFunction;
import com.ibm.team.repository.rcp.ui.internal.viewers.ISetWithListeners;
import com.ibm.team.repository.rcp.ui.internal.viewers.MixedTypeLabelProvider;
import com.ibm.team.repository.rcp.ui.internal.viewers.SlowFunction;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.scm.client.internal.RepoFetcher;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.internal.util.ItemId;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IViewerLabelProvider;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.swt.widgets.Display;

public class HistoryEntryLabelProvider extends BaseLabelProvider {
    private ConvertingLabelProvider clp;
    /**
     * Passes the converting provider's change events on to this provider's listeners, so viewers
     * using this provider refresh the elements whose fetched values have changed.
     */
    private ILabelProviderListener clpListener = new ILabelProviderListener() {
    
        public void labelProviderChanged(LabelProviderChangedEvent event) {
                fireChangeEvent(event.getElements());
        }
    };

    public HistoryEntryLabelProvider(final ISetWithListeners<IHistoryEntry> elements, IOperationRunner operationRunner) {
        
        // Display.getCurrent() is null off the SWT UI thread, so the function gets a display only
        // when this constructor runs on that thread; the entry set and operation runner are handed
        // to SlowFunction, which calls doFetch.
        IDynamicFunction conversion = new SlowFunction<IHistoryEntry, Object>(elements, operationRunner, Display.getCurrent(), true) {
            
            protected String getOperationName() {
                return Messages.HistoryEntryLabelProvider_0;
            }
            
            @Override
            protected Object getDefaultValue() {
                return null;
            }
            
            // Builds a map only for entries that have a change set or a baseline. An entry with
            // neither, or whose baseline lookup fails with no change set, gets no key.
            protected Map<IHistoryEntry, Object> doFetch(Collection<IHistoryEntry> toFetch, IProgressMonitor reporter)
                    throws OperationFailedException {
                Map<IHistoryEntry, Object> result = new HashMap<IHistoryEntry, Object>();
                for (IHistoryEntry next : toFetch) {
                    if(next.getChangeSet() != null)
                        result.put(next, next.getChangeSet());
                    // Runs after the change-set put, so an entry with both a change set and a
                    // baseline maps to the BaselineWrapper.
                    if(next.getBaseline() != null) {
                        ITeamRepository repo = next.getRepository();
                        // The baseline holds only a component handle; fetchCurrent loads the
                        // component's current state from the entry's repository so it can go into
                        // the wrapper.
                        ItemId<IComponent> component = new ItemId(next.getBaseline().getComponent());
                        try {
                            BaselineWrapper bw = new BaselineWrapper(next.getRepository(), next.getBaseline(), 
                                    (IComponent) RepoFetcher.fetchCurrent(repo, component, null));
                            result.put(next, bw);
                        } catch (TeamRepositoryException e) {
                            // A failed lookup is only logged; the loop goes on with the other
                            // entries and this one keeps whatever was put before.
                            StatusUtil.log(this, e);
                        }
                    }
                }
                return result;
            }
        };
        
        // Keeps only the ChangeSetWrapper values from the function's output, so the decorated
        // change-set provider sees the set of change sets now on show.
        ISetWithListeners<ChangeSetWrapper> changeSets = (ISetWithListeners) FilteredSetWithListeners.createTypeFilter(conversion.getRange(), ChangeSetWrapper.class);
        IViewerLabelProvider wrapperLabelProvider = new MixedTypeLabelProvider().put(ChangeSetWrapper.class, new DecoratedChangeSetLabelProvider(
                Messages.DecoratedChangeSetLabelProvider_workItemComment, Messages.DecoratedChangeSetLabelProvider_workItem, Messages.DecoratedChangeSetLabelProvider_comment,
                Messages.DecoratedChangeSetLabelProvider_none, false, changeSets, operationRunner)).put(BaselineWrapper.class, new BaselineLabelProvider(false));
        // Labels an element by converting it through the function, then giving the result to the
        // label provider chosen by its class.
        clp = new ConvertingLabelProvider(wrapperLabelProvider, conversion );

        clp.addListener(clpListener);
    }
    
    @Override
    public void dispose() {
        // Detaches before disposing, so change events from the converting provider no longer reach
        // this provider's listeners during teardown.
        clp.removeListener(clpListener);
        clp.dispose();
        super.dispose();
    }

    public void updateLabel(ViewerLabel label, Object element) {
        // All label work is delegated; this class adds nothing to the text or image.
        clp.updateLabel(label, element);
    }

}
