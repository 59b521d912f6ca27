/*
 * Wraps a search-style SWT text control with keyboard-triggered content assist and delayed query
 * evaluation. Each text change records a timestamp and schedules a background job. Once the
 * configured delay has passed since the last change, the job parses the text on the UI thread and
 * notifies the registered listeners, but only if the expression differs from the last one
 * delivered. While the proposal popup is open, evaluation is suspended through a -1 timestamp and
 * job cancellation, and closing the popup schedules it again. Accepted QuickQueryProposal entries
 * are spliced into the text by a listener here rather than by the adapter.
 */
package com.ibm.team.apt.internal.ide.ui.common.quickquery;

import com.ibm.team.apt.internal.ide.ui.ImagePool;
import com.ibm.team.apt.internal.ide.ui.quickquery.IQuickQueryExpression;
import com.ibm.team.apt.internal.ide.ui.quickquery.QuickQueryParser;
import com.ibm.team.jface.JazzResources;
import com.ibm.team.repository.common.util.NLS;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.bindings.TriggerSequence;
import org.eclipse.jface.bindings.keys.KeyStroke;
import org.eclipse.jface.fieldassist.ContentProposalAdapter;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.fieldassist.IContentProposal;
import org.eclipse.jface.fieldassist.IContentProposalListener;
import org.eclipse.jface.fieldassist.IContentProposalListener2;
import org.eclipse.jface.fieldassist.IContentProposalProvider;
import org.eclipse.jface.fieldassist.IControlContentAdapter;
import org.eclipse.jface.fieldassist.TextContentAdapter;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.util.SafeRunnable;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.keys.IBindingService;

public class QuickQueryTextField {

    /**
     * A delay of 0 means each change schedules evaluation immediately.
     */
    private static final long DEFAULT_EXECUTION_DELAY= 0;
    
    private Text fQuickQueryInput;
    private ControlDecoration fContentProposalDecoration;
    private ListenerList fQuickQueryListeners= new ListenerList();
    private final QuickQueryEvaluationJob fFilterJob= new QuickQueryEvaluationJob();
    /**
     * Written on the UI thread and read by the evaluation job; -1 marks evaluation as suspended
     * while the popup is open.
     */
    private volatile long fLastModification;
    /**
     * Last expression delivered to listeners; it is compared with equals so an unchanged query is
     * not re-sent.
     */
    private IQuickQueryExpression fLastExpression;
    /**
     * Result of the latest getFilterExpression call; null if the control was disposed.
     */
    private IQuickQueryExpression fCurrentExpression;
    private long fExecutionDelay= DEFAULT_EXECUTION_DELAY;
    private QuickQueryParser fQuickQueryParser;

    private class MyContentProposalAdapter extends ContentProposalAdapter {
        public MyContentProposalAdapter(Control control, IControlContentAdapter controlContentAdapter, IContentProposalProvider proposalProvider, KeyStroke keyStroke, char[] autoActivationCharacters) {
            super(control, controlContentAdapter, proposalProvider, keyStroke, autoActivationCharacters);
        }
        
        /**
         * Redeclared public so ContentAssistAction can open the popup on demand.
         */
        @Override
        public void openProposalPopup() {
            super.openProposalPopup();
        }
    }

    /**
     * Opens the proposal popup when the workbench content-assist command is routed here through
     * getAction.
     */
    private class ContentAssistAction extends Action {
        @Override
        public void run() {
            fContentProposalAdapter.openProposalPopup();  
        }
    }
    
    private ContentAssistAction fContentAssistAction= new ContentAssistAction();
    
    private MyContentProposalAdapter fContentProposalAdapter;
    
    /**
     * Creates a bordered search field with a cancel icon that fills the horizontal space of a grid
     * layout and is centred vertically.
     */
    public QuickQueryTextField(Composite parent) {
    
        Text textControl= new Text(parent, SWT.BORDER | SWT.SEARCH | SWT.ICON_CANCEL);
        GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).applyTo(textControl);

        setupContentAssist(textControl);
    }

    public QuickQueryTextField(Text textControl) {
        setupContentAssist(textControl);
    }

    public Action getAction(String actionId) {
        // Only the standard content-assist command id is served; any other id yields null.
        if ("org.eclipse.ui.edit.text.contentAssist.proposals".equals(actionId)) { //$NON-NLS-1$
            return fContentAssistAction;
        }
        return null;
    }

    public void setQuickQueryParser(QuickQueryParser p) {
        this.fQuickQueryParser = p;
        // A null parser removes the provider; otherwise a new provider is built, so recent queries
        // held by an earlier provider are not carried over.
        fContentProposalAdapter.setContentProposalProvider(p != null ? new QuickQueryProposalProvider(p) : null);
    }

    public void setExecutionDelay(long executionDelay) {
        this.fExecutionDelay = executionDelay;
    }

    public void setText(String text) {
        // Null is shown as empty text; SWT fires a modify event on setText, so this also schedules
        // evaluation.
        fQuickQueryInput.setText(text != null ? text : ""); //$NON-NLS-1$
    }

    public void addListener(IQuickQueryListener quickQueryListener) {
        fQuickQueryListeners.add(quickQueryListener);
    }
    public void removeListener(IQuickQueryListener quickQueryListener) {
        fQuickQueryListeners.remove(quickQueryListener);
    }

    public Text getControl() {
        return fQuickQueryInput;
    }

    public boolean isDisposed() {
        // A field whose control was never set counts as disposed.
        if (fQuickQueryInput == null) {
            return true;
        }
        return fQuickQueryInput.isDisposed();
    }

    /**
     * Called from the evaluation job. syncExec blocks that thread until the UI thread has read and
     * parsed the text, because SWT widgets may only be read there. A parser must have been set
     * through setQuickQueryParser. The inner isDisposed check covers disposal that happens between
     * the two threads.
     */
    public IQuickQueryExpression getFilterExpression() { 
        // Reset first, so a disposed control yields null rather than a stale expression.
        fCurrentExpression= null;
        if (!fQuickQueryInput.isDisposed()) {
            // read filter expression in UI Thread
            fQuickQueryInput.getDisplay().syncExec(new Runnable() {
                public void run() {
                    if (!fQuickQueryInput.isDisposed()) {
                        fCurrentExpression= fQuickQueryParser.getExpression(fQuickQueryInput.getText());
                    }
                }
            });
        }
        return fCurrentExpression;
    }

    public IQuickQueryExpression getCurrentExpression() {
        return fCurrentExpression;
    }
    
    
    private boolean fIsOpen;

    public boolean hasProposalPopupFocus() {
        return fIsOpen;
    }
    
    private void setupContentAssist(Text textControl) {
        fQuickQueryInput= textControl;
        KeyStroke keyStroke;

        // Uses the key bound to the content-assist command when its first trigger is a single
        // keystroke; otherwise falls back to MOD1+Space (Ctrl+Space, or Command+Space on macOS).
        IBindingService bindingService= (IBindingService) PlatformUI.getWorkbench().getAdapter(IBindingService.class);
        TriggerSequence[] activeBindings= bindingService.getActiveBindingsFor("org.eclipse.ui.edit.text.contentAssist.proposals"); //$NON-NLS-1$
        if (activeBindings.length != 0 && activeBindings[0].getTriggers().length > 0 && activeBindings[0].getTriggers()[0] instanceof KeyStroke) {
            keyStroke= (KeyStroke) activeBindings[0].getTriggers()[0];
        } else {
            keyStroke= KeyStroke.getInstance(SWT.MOD1, (int) ' ');
        }

        fQuickQueryInput.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                modifiedText();
            }
        });
        
        // The hint decoration starts hidden and is toggled by the activation listener below.
        fContentProposalDecoration= new ControlDecoration(fQuickQueryInput, SWT.LEFT | SWT.TOP);
        fContentProposalDecoration.hide();
        
        // show the content assist hint only while the field is active
        Listener listener= new Listener() {
            public void handleEvent(Event event) {
                if (event.type == SWT.Activate) {
                    fContentProposalDecoration.show();
                }
                if (event.type == SWT.Deactivate) {
                    fContentProposalDecoration.hide();
                }
            }
        };
        fQuickQueryInput.addListener(SWT.Activate, listener);
        fQuickQueryInput.addListener(SWT.Deactivate, listener);
        
        // generate content proposal adapter
        fContentProposalDecoration.setDescriptionText(NLS.bind(Messages.QuickQueryTextField_CONTENT_ASSIST_AVAILABLE, keyStroke.format()));
        fContentProposalDecoration.setImage(FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_CONTENT_PROPOSAL).getImage());
        
        // No provider is set yet; setQuickQueryParser supplies one. Auto-activation characters are
        // null, so only the keystroke opens the popup.
        fContentProposalAdapter= new MyContentProposalAdapter(fQuickQueryInput, new TextContentAdapter(), null, keyStroke, null);
        // PROPOSAL_IGNORE stops the adapter from inserting text itself, so the listener below does
        // the splice; propagating keys lets typing reach the text while the popup is open.
        fContentProposalAdapter.setProposalAcceptanceStyle(ContentProposalAdapter.PROPOSAL_IGNORE);
        fContentProposalAdapter.setPropagateKeys(true);
        fContentProposalAdapter.addContentProposalListener(new IContentProposalListener() {
            public void proposalAccepted(IContentProposal proposal) {
                String newContent= fQuickQueryInput.getText();
                int cursorPosition= fQuickQueryInput.getCaretPosition();

                // add attribute proposal
                if (proposal instanceof QuickQueryProposal) {
                    QuickQueryProposal attributeProposal= (QuickQueryProposal) proposal;

                    String currentContent= newContent;

                    StringBuilder result= new StringBuilder();
                    // A start past the end of the text appends the proposal after the whole text
                    // and one space, and that space counts toward the caret offset.
                    if (attributeProposal.getStart() > currentContent.length()) {
                        result.append(currentContent).append(' ');
                    } else {
                        result.append(currentContent.substring(0, attributeProposal.getStart()));
                    }

                    // The proposal's cursor position is relative to its content, so it is shifted
                    // by the length of the prefix kept so far.
                    cursorPosition= proposal.getCursorPosition() + result.length();
                    result.append(proposal.getContent());

                    // Keeps any text after the replaced range.
                    if (currentContent.length() > attributeProposal.getEnd()) {
                        result.append(currentContent.substring(attributeProposal.getEnd()));
                    }
                    newContent= result.toString();
                }
                
                fQuickQueryInput.setText(newContent);
                fQuickQueryInput.setSelection(cursorPosition);
            }
        });
        // Popup open and close events suspend and resume evaluation.
        fContentProposalAdapter.addContentProposalListener(new IContentProposalListener2() {
            public void proposalPopupOpened(ContentProposalAdapter adapter) {
                proposalPopupOpened();
            }
            public void proposalPopupClosed(ContentProposalAdapter adapter) {
                proposalPopupClosed();
            }
        });
        
        // Images are allocated through a manager owned by the text control, so they are released
        // when the control is disposed.
        final ResourceManager resourceManager= new LocalResourceManager(JFaceResources.getResources(), fQuickQueryInput);

        fContentProposalAdapter.setLabelProvider(new LabelProvider() {
            @Override
            public String getText(Object element) {
                return ((IContentProposal)element).getLabel();
            }
            @Override
            public Image getImage(Object element) {
                // TODO icons in different sizes?
                if (element instanceof QuickQueryProposal) {
                    return JazzResources.getImageWithDefault(resourceManager, ((QuickQueryProposal) element).getIcon());
                } else if (element instanceof ContentProposalRecentQuery) {
                    // Every recent-query proposal shares one image.
                    return JazzResources.getImageWithDefault(resourceManager, ImagePool.REFRESH);   // TODO better icon!
                }
                return super.getImage(element);
            }
        });
    }

    private void modifiedText() {
        // Each change restamps the time, so a job that runs early sees a recent stamp and
        // reschedules for the remaining delay.
        fLastModification= System.currentTimeMillis();
        fFilterJob.schedule(fExecutionDelay);
    }
    
    /**
     * Suspend  the filter job. 
     * <p>
     * Must be called in the event thread!
     */
    private void proposalPopupOpened() {
        fIsOpen= true;
        // -1 makes a job run that starts now return without evaluating, and cancel drops a waiting
        // run.
        fLastModification= -1;
        fFilterJob.cancel();
    }

    /**
     * Resume the filter job. 
     * <p>
     * Must be called in the event thread!
     */
    private void proposalPopupClosed() {
        fIsOpen= false;
        // Restamped so the delay is measured from the moment the popup closes.
        fLastModification= System.currentTimeMillis();
        fFilterJob.schedule(fExecutionDelay);
    }

    private class QuickQueryEvaluationJob extends Job {
        public QuickQueryEvaluationJob() {
            super(Messages.QuickQueryTextField_JOB_FILTERING);
        }

        @Override
        public IStatus run(final IProgressMonitor monitor) {
            // The volatile field is read once, so the -1 check and the delta use the same value.
            final long lastModification= fLastModification;
            if (lastModification == -1) {
                return Status.OK_STATUS;
            }
            
            long modificationDelta = System.currentTimeMillis() - lastModification;
            // Example: with a delay of 300 and a last change 120 ms ago, delta is 120, so the job
            // reschedules itself after 180 ms; at 300 or more it evaluates.
            if (modificationDelta >= fExecutionDelay) {
                // Protect from multiple access
                synchronized (this) {
                    final IQuickQueryExpression filterExpression= getFilterExpression();
                    if (!monitor.isCanceled()) {
                        // The first evaluation always notifies. A null expression following a
                        // non-null one also notifies, because equals(null) is false.
                        if (fLastExpression == null || !fLastExpression.equals(filterExpression)) {

                            for (final Object listener : fQuickQueryListeners.getListeners()) {
                                // Cancellation stops the remaining listeners, but fLastExpression
                                // is still recorded below.
                                if (monitor.isCanceled()) {
                                    break;
                                }
                                // SafeRunner logs an exception thrown by one listener and lets the
                                // loop continue with the next one.
                                SafeRunner.run(new SafeRunnable() {
                                    @Override
                                    public void run() throws Exception {
                                        ((IQuickQueryListener)listener).evaluateQuery(filterExpression);
                                    }
                                });
                            }
                            fLastExpression= filterExpression;
                        }

                    }
                }
                // Stamped after evaluation, so a later run measures its delay from this point
                // unless a newer change restamps it.
                fLastModification= System.currentTimeMillis();
            } else {
                schedule(fExecutionDelay - modificationDelta);
            }

            return Status.OK_STATUS;
        }
    }
    
}
