/*
 * Labels raw change sets by converting each one into a change set wrapper and delegating to a
 * decorated change set label provider over the converted set. Change events from that nested
 * provider are re-fired as this provider's own, and dispose detaches and disposes it.
 */
package com.ibm.team.internal.filesystem.ui.labelproviders;

import com.ibm.team.filesystem.client.internal.ClientRepositoryUtil;
import com.ibm.team.filesystem.ui.wrapper.ChangeSetWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.rcp.ui.internal.viewers.ConvertingLabelProvider;
import com.ibm.team.repository.rcp.ui.internal.viewers.ConvertingSet;
import com.ibm.team.repository.rcp.ui.internal.viewers.IConversion;
import com.ibm.team.repository.rcp.ui.internal.viewers.ISetWithListeners;
import com.ibm.team.repository.rcp.ui.labelproviders.ListeningLabelProvider;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.operations.JobRunner;
import com.ibm.team.scm.common.IChangeSet;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IViewerLabelProvider;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.jface.viewers.ViewerLabel;

public final class ChangeSetLabelProvider extends ListeningLabelProvider {

    private IViewerLabelProvider nestedLabelProvider;
    
    private IOperationRunner operationRunner;
    
    public ChangeSetLabelProvider() {
        // Uses the base class's default element set; the runner must be set before init, which
        // hands it to the nested provider.
        operationRunner = new JobRunner(false);
        init();
    }

    public ChangeSetLabelProvider(ISetWithListeners knownElements, IOperationRunner operationRunner) {
        super(knownElements);
		this.operationRunner = operationRunner;
        init();
    }

    private void init() {
        // Each change set in the known elements is wrapped with the repository found for it,
        // giving the set the decorated provider works on.
        ConvertingSet<IChangeSet, ChangeSetWrapper> conversion = new ConvertingSet(getKnownElements(),
            new IConversion<IChangeSet, ChangeSetWrapper>() {
                public ChangeSetWrapper createAdapter(IChangeSet source) {
                    ITeamRepository repo = ClientRepositoryUtil.getRepository(source);
                    return new ChangeSetWrapper(repo, source);
                }
            }, true);

        IViewerLabelProvider labelProvider = new DecoratedChangeSetLabelProvider(
                Messages.DecoratedChangeSetLabelProvider_componentComment,
                Messages.DecoratedChangeSetLabelProvider_componentNone,
                Messages.DecoratedChangeSetLabelProvider_componentComment,
                Messages.DecoratedChangeSetLabelProvider_componentNone, false, conversion.getRange(), operationRunner);
        // Pairs the decorated provider with the conversion, so updateLabel can be called with the
        // raw change set elements.
        this.nestedLabelProvider = new ConvertingLabelProvider(labelProvider, conversion);
        // labelProviderListener is already set here since field initializers run before the
        // constructor body that calls init.
        this.nestedLabelProvider.addListener(labelProviderListener);
    }

    private ILabelProviderListener labelProviderListener = new ILabelProviderListener() {
        public void labelProviderChanged(LabelProviderChangedEvent event) {
            // Passes the nested event's element array through unchanged.
            fireChangeEvent(event.getElements());
        }
    };
    

    @Override
    public void doUpdateLabel(ViewerLabel label, Object element) {
        nestedLabelProvider.updateLabel(label, element);
    }
    
    @Override
    public void dispose() {
        // Removes the listener first so disposing the nested provider cannot send events back into
        // this one.
        nestedLabelProvider.removeListener(labelProviderListener);
        nestedLabelProvider.dispose();
    }

}
