/*
 * Builds the wizard's first page, where the user picks the source of a workspace connection's
 * incoming changes: the default flow target, a target in the same repository, or one in a
 * repository chosen from a combo. Each radio button's selection listener sets the shared
 * useDefault flag, enables or disables the combo, hands a repository to the wizard and refreshes
 * the container buttons. A queued background operation resolves the default flow target and the
 * repository of the current accept flow, stores the target in defaultTarget, then updates the
 * label and combo on the display thread. getDefaultTarget reads that stored value, so it relies on
 * the operation having completed.
 */
package com.ibm.team.internal.filesystem.ui.wizards.switchcollaboration;

import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.picker.RepositoryCombo;
import com.ibm.team.internal.filesystem.ui.util.RepositoryUtils;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.Operation;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.utils.WidgetFactoryContext;
import com.ibm.team.repository.rcp.ui.wizards.BaseWizardPage;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.internal.ConnectionDescriptor;
import com.ibm.team.scm.client.internal.FlowUtils;
import com.ibm.team.scm.common.IFlowEntry;
import com.ibm.team.scm.common.IWorkspace;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class SwitchCollaborationOptionPage extends BaseWizardPage {

    private IWorkspaceConnection wc;
    private RepositoryCombo combo;
    /**
     * Starts true because the default radio button is selected when the body is built;
     * canFlipToNextPage and the wizard read it.
     */
    private boolean useDefault = true;
    private SwitchCollaborationWizard wizard;
    /**
     * A one-element array lets the anonymous background Operation assign the resolved target
     * connection, which getDefaultTarget later casts back to IWorkspaceConnection.
     */
    private final Object[] defaultTarget = new Object[1];

    public SwitchCollaborationOptionPage(SwitchCollaborationWizard wizard, IWorkspaceConnection wc) {
        super("switchCollaborationOptionPage", Messages.SwitchCollaborationOptionPage_0, null); //$NON-NLS-1$

        this.wizard = wizard;
        this.wc = wc;
    }

    @Override
    protected void createBody(final Composite parent) {
        final Composite composite = new Composite(parent, SWT.NULL);

        final Button selectDefault = new Button(composite, SWT.RADIO);
        final Button selectSameRepo = new Button(composite, SWT.RADIO);
        final Button selectDistributed = new Button(composite, SWT.RADIO);

        // Created before any listener is attached, because every radio listener and the selection
        // listener below refer to the combo field.
        combo = new RepositoryCombo(composite, WidgetFactoryContext.forDialogBox());

        // Until the background operation resolves the target, the label shows only the UUID of the
        // target item taken from the descriptor, which needs no progress monitor.
        ConnectionDescriptor target = FlowUtils.getDefaultIncomingFlowTargetDescriptor(wc);
        selectDefault.setText(NLS.bind(Messages.SwitchCollaborationOptionPage_1,
            target.connectionHandle.getItemId().getUuidValue()));
        selectDefault.setSelection(true);
        selectDefault.addSelectionListener(new SelectionListener() {
            public void widgetSelected(SelectionEvent e) {
                combo.setEnabled(false);
                useDefault = true;
                getContainer().updateButtons();
            }

            public void widgetDefaultSelected(SelectionEvent e) {
            }
        });
        // Double-clicking the default option finishes at once: performFinish builds the target
        // from getDefaultTarget, then the wizard's shell is closed.
        selectDefault.addMouseListener(new MouseListener() {
            public void mouseUp(MouseEvent e) {
            }

            public void mouseDown(MouseEvent e) {
            }

            public void mouseDoubleClick(MouseEvent e) {
                wizard.performFinish();
                wizard.getContainer().getShell().close();
            }
        });

        // The label shows the logged-in user and the repository as "userId@label".
        selectSameRepo.setText(NLS.bind(Messages.SwitchCollaborationOptionPage_2,
            wc.teamRepository().loggedInContributor().getUserId() + "@" + RepositoryUtils.getLabel(wc.teamRepository()))); //$NON-NLS-1$
        selectSameRepo.addSelectionListener(new SelectionListener() {
            public void widgetSelected(SelectionEvent e) {
                combo.setEnabled(false);
                useDefault = false;
                // Points the selection page at the connection's own repository, so its streams are
                // listed from there.
                wizard.setRepository(wc.teamRepository());
                getContainer().updateButtons();
            }

            public void widgetDefaultSelected(SelectionEvent e) {
            }
        });

        // Shared by both non-default options: double-clicking one moves straight on to the
        // selection page through the wizard.
        MouseListener advanceListener = new MouseListener() {
            public void mouseUp(MouseEvent e) {
            }

            public void mouseDown(MouseEvent e) {
            }

            public void mouseDoubleClick(MouseEvent e) {
                wizard.advance();
            }
        };
        selectSameRepo.addMouseListener(advanceListener);

        selectDistributed.setText(Messages.SwitchCollaborationOptionPage_3);
        selectDistributed.addSelectionListener(new SelectionListener() {
            public void widgetSelected(SelectionEvent e) {
                combo.setEnabled(true);
                useDefault = false;
                // Uses whatever repository the combo holds at this moment; later changes reach the
                // wizard through the selection-changed listener below.
                wizard.setRepository(combo.getRepository());
                getContainer().updateButtons();
            }

            public void widgetDefaultSelected(SelectionEvent e) {
            }
        });
        selectDistributed.addMouseListener(advanceListener);

        // Forwards every later combo change to the selection page through the wizard.
        combo.getSelectionProvider().addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                wizard.setRepository(combo.getRepository());
            }
        });
        // The combo stays disabled until the distributed option is chosen, and starts on the
        // connection's own repository.
        combo.setEnabled(false);
        combo.setSelectedElement(wc.teamRepository());

        getUserOperationRunner().enqueue(Messages.SwitchCollaborationOptionPage_4, new Operation() {
            public void run(IProgressMonitor monitor, IStatusCollector problems) throws OperationFailedException {
                try {
                    final IWorkspaceConnection target = FlowUtils.getDefaultIncomingFlowTarget(wc, monitor);
                    IFlowEntry current = wc.getFlowTable().getCurrentAcceptFlow();

                    // When the current accept flow has no remote repository URI it belongs to the
                    // connection's own repository; otherwise the repository is looked up by URI
                    // and identifier.
                    final ITeamRepository currentRepo = current.getRemoteRepositoryURI() == null ? wc
                        .teamRepository() : com.ibm.team.filesystem.client.internal.utils.RepositoryUtils.getTeamRepository(
                        current.getRemoteRepositoryURI(),
                        current.getRemoteRepositoryIdentifier());
                    defaultTarget[0] = target;
                    // The widgets are changed through asyncExec because this code runs inside the
                    // background operation; pack resizes the composite for the longer label.
                    Display.getDefault().asyncExec(new Runnable() {
                        public void run() {
                            selectDefault.setText(NLS.bind(
                                Messages.SwitchCollaborationOptionPage_5,
                                target.getName() + " [" + RepositoryUtils.getLabel(target.teamRepository()) + "]")); //$NON-NLS-1$
                            combo.setSelectedElement(currentRepo);
                            composite.pack();
                        }
                    });
                } catch (TeamRepositoryException e) {
                    // If resolving fails, the label falls back to the descriptor's UUID with a
                    // different message, and defaultTarget stays unset.
                    ConnectionDescriptor target = FlowUtils.getDefaultIncomingFlowTargetDescriptor(wc);
                    selectDefault.setText(NLS.bind(Messages.SwitchCollaborationOptionPage_6,
                        target.connectionHandle.getItemId().getUuidValue()));
                }
            };
        });

        GridLayoutFactory.fillDefaults().applyTo(parent);
        GridLayoutFactory.fillDefaults().applyTo(composite);
    }

    public boolean useDefault() {
        return useDefault;
    }

    @Override
    public boolean canFlipToNextPage() {
        // Next is allowed only for the two non-default options, since the default option needs no
        // further page.
        return !useDefault();
    }

    public IWorkspace getDefaultTarget() {
        // Returns the resolved workspace of the connection stored by the background operation.
        return ((IWorkspaceConnection) defaultTarget[0]).getResolvedWorkspace();
    }

}
