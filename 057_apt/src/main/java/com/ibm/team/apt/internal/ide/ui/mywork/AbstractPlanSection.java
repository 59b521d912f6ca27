/*
 * Base class for a dashboard section in the My Work view that shows one personal plan and keeps
 * its header in step with it. init registers the section as its own section listener, looks up the
 * owning MyWorkView and subscribes to that view's input changes. Each new input goes through
 * setInput, which moves the plan listener from the old plan to the new one, refreshes the
 * project-area label and calls onInputChanged. createTeaser builds the two header labels that
 * later UI updates write to, and runInUI queues those updates on the display thread only while the
 * section and its display are alive.
 */
package com.ibm.team.apt.internal.ide.ui.mywork;

import com.ibm.team.apt.internal.client.IPlanElementChangeEvent;
import com.ibm.team.apt.internal.client.IPlanElementDelta;
import com.ibm.team.apt.internal.client.IPlanElementDeltaVisitor;
import com.ibm.team.apt.internal.client.IPlanElementListener;
import com.ibm.team.apt.internal.client.ResolvedPersonalPlan;
import com.ibm.team.apt.internal.ide.ui.actions.IActionProvider;
import com.ibm.team.jface.JazzResources;
import com.ibm.team.jface.dashboard.ISectionListener;
import com.ibm.team.jface.dashboard.ISectionSite;
import com.ibm.team.jface.dashboard.Section;
import com.ibm.team.jface.dashboard.SectionLabel;
import com.ibm.team.jface.internal.dashboard.views.SectionPart;

import java.text.MessageFormat;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.PlatformUI;

public abstract class AbstractPlanSection extends Section implements ISectionListener, IActionProvider {

    /**
     * Height in pixels returned by getDefaultContentSize; the width paired with it there is -1,
     * the value of SWT.DEFAULT.
     */
    private static final int DEFAULT_SECTION_HEIGHT = 192;

    /**
     * Volatile because runInUI reads it on the calling thread and again inside the queued runnable
     * on the display thread, after dispose may have set it.
     */
    private volatile boolean fIsDisposed;
    /**
     * Starts false and changes only through the sectionExpanded and sectionCollapsed callbacks.
     */
    private boolean fIsExpanded;
    /**
     * Right-aligned header label handed to onUpdateSectionHeader; runInUI also takes its display
     * from it, so nothing is queued before createTeaser has created it.
     */
    private SectionLabel fTeaserLabel;
    private SectionLabel fProjectAreaLabel;
    private final String fContextId;
    /**
     * Taken from the section site's part in init and cast, so init throws ClassCastException if
     * that part is not a MyWorkView.
     */
    private MyWorkView fMyWorkView;
    private ViewListener fViewListener;
    private ResolvedPersonalPlan fPlan;
    /**
     * Created once and reused for every plan, so removeListener on the old plan gets the same
     * instance that addListener registered.
     */
    private IPlanElementListener fPlanListener;

    public AbstractPlanSection(String contextId) {
        fIsDisposed = false;
        fContextId = contextId;
        fPlanListener = new PlanListener();
    }

    public String getContextId() {
        return fContextId;
    }

    public boolean isExpanded() {
        return fIsExpanded;
    }

    public ResolvedPersonalPlan getPlan() {
        return fPlan;
    }

    protected MyWorkView getPersonalPlanService() {
        return fMyWorkView;
    }

    /**
     * Null until createTeaser has run; after that it is the composite holding both header labels.
     */
    protected Composite getHeaderComposite() {
        if (fTeaserLabel == null) {
            return null;
        } else {
            return fTeaserLabel.getParent();
        }
    }

    protected boolean isDisposed() {
        return fIsDisposed;
    }

    public Point getDefaultContentSize() {
        return new Point(-1, DEFAULT_SECTION_HEIGHT); /* fixed height */
    }

    protected abstract void onInit(IMemento memento);

    protected abstract void onInputChanged(ResolvedPersonalPlan previous, ResolvedPersonalPlan input);

    protected abstract void onUpdateSectionHeader(SectionLabel teaserLabel);

    /**
     * Hook called for each delta the plan listener's visitor reaches; its result is returned to
     * the visitor, and the default true keeps processing going.
     */
    protected boolean onPlanElementChanged(IPlanElementDelta delta) {
        /* continue to process */
        return true;
    }

    protected abstract void onDispose();

    /**
     * Invoked from the SWT.Activate listener that registerFocusHandler adds; an override that
     * skips super leaves the view unaware of the activation.
     */
    protected void onSectionActivate() {
        fMyWorkView.notifyPlanSectionActivated(this);
    }

    protected void onSectionDeactivate() {
        fMyWorkView.notifyPlanSectionDeactivated(this);
    }

    @Override
    public void init(ISectionSite section, IMemento memento) {
        super.init(section, memento);

        /* register listeners */
        section.addSectionListener(this);
        fMyWorkView = (MyWorkView) section.getViewSite().getPart();
        fViewListener = new ViewListener();
        fMyWorkView.addViewListener(fViewListener);

        /* continue to init */
        onInit(memento);
    }

    @Override
    public void dispose() {
        // Set before anything else so that runInUI refuses new work, including the name update
        // queued by setInput(null) below, and already queued runnables skip their code.
        fIsDisposed = true;

        /* unregister listeners */
        setInput(null);
        // By now setInput(null) has detached the plan listener and reported the null input through
        // onInputChanged.
        onDispose();
        getSectionSite().removeSectionListener(this);
        // Only init creates the view listener, so it is null if init never ran.
        if (fViewListener != null) {
            fMyWorkView.removeViewListener(fViewListener);
            fViewListener = null;
        }

        super.dispose();
    }

    public void createTeaser(final Composite parent) {
        /* fix the layout of the first child of the section */
        GridLayoutFactory.fillDefaults().numColumns(3).margins(1, 0).spacing(4, 5).applyTo(parent);
        parent.getParent().getChildren()[0].setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true));

        /* common resources */
        ResourceManager resourceManager = new LocalResourceManager(JFaceResources.getResources(), parent);
        // The teaser color comes from the current workbench theme's color registry, and both
        // header labels use it.
        Color textColor = JazzResources.getColor(resourceManager,
                PlatformUI.getWorkbench().getThemeManager().getCurrentTheme().getColorRegistry().getColorDescriptor(
                        "com.ibm.team.apt.ide.ui.TEASER")); //$NON-NLS-1$

        /* create the project area name label */
        fProjectAreaLabel = new SectionLabel(parent, SWT.NONE);
        // In the three-column grid this label keeps its natural width, while the teaser below
        // grabs the spare horizontal space and aligns to the end, which pushes it to the right.
        GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).grab(false, true).indent(4, 0).applyTo(
                fProjectAreaLabel);
        fProjectAreaLabel.setBackground(parent.getBackground());
        fProjectAreaLabel.setForeground(textColor);

        /* create the teaser */
        fTeaserLabel = new SectionLabel(parent, SWT.RIGHT);
        fTeaserLabel.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, true));
        fTeaserLabel.setBackground(parent.getBackground());
        fTeaserLabel.setForeground(textColor);

        /* use a smaller font for the teaser */
        FontData[] fontData = null;
        Font defaultFont = JFaceResources.getDefaultFont();

        /* get the default font data and make it smaller */
        fontData = defaultFont.getFontData();
        // Each font data entry is shrunk by one point; for example, a 9-point default becomes 8
        // points.
        for (int i = 0; i < fontData.length; i++) {
            fontData[i].setHeight(fontData[i].getHeight() - 1);
        }

        fTeaserLabel.setFont(JazzResources.getFont(resourceManager, FontDescriptor.createFrom(fontData), defaultFont));

        /* update UI */
        updateSectionName();
        // Both this call and the name update before it go through runInUI, so they run on the
        // display thread after createTeaser has returned.
        updateSectionHeader();

        /* activate the section's context */
        getSectionSite().setContext(getContextId());

        /* register focus handlers on the section */
        registerFocusHandler(parent);
    }

    /**
     * Re-running the header update on each state change lets a subclass show different teaser text
     * for collapsed and expanded states.
     */
    public void sectionCollapsed() {
        fIsExpanded = false;
        updateSectionHeader();
    }

    public void sectionExpanded() {
        fIsExpanded = true;
        updateSectionHeader();
    }

    public void sectionMaximized(boolean isContentClipped) {
        /* not used */}

    public void sectionOpened() {
        /* not used */}

    public void sectionResized() {
        /* not used */}

    /**
     * Walks up from the given composite to the first ancestor, or itself, that is a SectionPart
     * and hooks activation and deactivation there; if none is found, nothing is registered.
     */
    private void registerFocusHandler(Composite section) {
        Composite candidate = section;
        while (candidate != null) {
            if ((Object) candidate instanceof SectionPart) {
                candidate.addListener(SWT.Activate, new Listener() {
                    public void handleEvent(Event event) {
                        onSectionActivate();
                    }
                });
                candidate.addListener(SWT.Deactivate, new Listener() {
                    public void handleEvent(Event event) {
                        onSectionDeactivate();
                    }
                });
                // Stops at the nearest SectionPart so each listener is added once.
                break;
            }
            candidate = candidate.getParent();
        }
    }

    /**
     * Runs code asynchronously on the teaser label's display. Nothing is queued if the section is
     * disposed, the teaser label is missing or disposed, or the display is disposed. The queued
     * runnable checks again because disposal can happen between queuing and running.
     */
    protected void runInUI(final Runnable code) {
        /* pre-check */
        final Display dispaly = fTeaserLabel != null && !fTeaserLabel.isDisposed() ? fTeaserLabel.getDisplay() : null;
        if (fIsDisposed || dispaly == null || dispaly.isDisposed()) {
            return;
        }

        dispaly.asyncExec(new Runnable() {
            public void run() {
                /* post-check */
                if (!fIsDisposed && !dispaly.isDisposed()) {
                    code.run();
                }
            }
        });
    }

    /**
     * Lets the subclass rewrite the teaser label, then asks the section site to lay out the teaser
     * so a changed text length is accounted for.
     */
    protected void updateSectionHeader() {
        runInUI(new Runnable() {
            public void run() {
                onUpdateSectionHeader(fTeaserLabel);
                getSectionSite().layoutTeaser();
            }
        });
    }

    /**
     * Called with the view's new input and with null from dispose. It detaches from the previous
     * plan before attaching to the new one, so at most one plan notifies this section; passing the
     * current plan again removes and re-adds the same listener.
     */
    private void setInput(ResolvedPersonalPlan newInput) {
        /* update input */
        ResolvedPersonalPlan previous = fPlan;
        if (fPlan != null) {
            fPlan.removeListener(fPlanListener);
        }
        fPlan = newInput;
        if (fPlan != null) {
            fPlan.addListener(fPlanListener);
        }

        /* update UI */
        updateSectionName();

        /* continue to process */
        onInputChanged(previous, fPlan);
    }

    /**
     * fPlan is read when the queued runnable runs, not when it is queued. For a project area named
     * Alpha the label reads (Alpha); with no plan it is empty.
     */
    private void updateSectionName() {
        runInUI(new Runnable() {
            public void run() {
                String projectAreaLabel = ""; //$NON-NLS-1$
                if (fPlan != null) {
                    projectAreaLabel = MessageFormat.format("({0})", fPlan.getProjectArea().getName()); //$NON-NLS-1$
                }
                fProjectAreaLabel.setText(projectAreaLabel);
            }
        });
    }

    /**
     * The view's old input is ignored because setInput remembers the previous plan itself.
     */
    private class ViewListener implements MyWorkViewListener {

        public void inputChanged(ResolvedPersonalPlan oldInput, ResolvedPersonalPlan newInput) {
            setInput(newInput);
        }
    }

    /**
     * Walks each change event's delta tree with a visitor that passes every visited delta to
     * onPlanElementChanged.
     */
    private class PlanListener implements IPlanElementListener {

        public void planElementChanged(IPlanElementChangeEvent event) {
            IPlanElementDelta delta = event.getDelta();
            delta.accept(new IPlanElementDeltaVisitor() {
                public boolean visit(IPlanElementDelta delta) {
                    return onPlanElementChanged(delta);
                }
            });
        }
    }
}
