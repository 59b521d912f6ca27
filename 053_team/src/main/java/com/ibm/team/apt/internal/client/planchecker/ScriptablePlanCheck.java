/*
 * Adapts a JavaScript plan check to the PlanCheck contract by running every call inside a script
 * environment against one script object. initialize builds that object from the check
 * description's implementation name and keeps it in fTarget, so it must run before dispose or any
 * of the three check methods. Each check method asks the script which elements to check. The
 * shared runCheck loop then drives the script's runner for each element and records the problems
 * it returns in the report.
 */
package com.ibm.team.apt.internal.client.planchecker;

import com.ibm.team.apt.internal.client.IPlanElementDelta;
import com.ibm.team.apt.internal.client.PlanElement;
import com.ibm.team.apt.internal.client.PlanItem;
import com.ibm.team.apt.internal.client.ResolvedPlan;
import com.ibm.team.apt.internal.common.JSUtils;
import com.ibm.team.apt.internal.common.plantype.IPlanCheckDescription;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.rtc.common.scriptengine.IScriptEnvironment;
import com.ibm.team.rtc.common.scriptengine.IScriptRunnable;
import com.ibm.team.rtc.common.scriptengine.environment.WrappedScriptEnvironment;

import java.util.Collection;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

public class ScriptablePlanCheck extends PlanCheck {
    /**
     * Value the runner's execute method returns while it has more work; any other value, including
     * null, ends the execute loop.
     */
    private static final String CONTINUE_REQUEST= "__continue"; //$NON-NLS-1$

    /**
     * All script calls in this class go through this wrapper around the environment passed to the
     * constructor.
     */
    private final IScriptEnvironment fScriptEnvironment;
    /**
     * Script object created by initialize; it is used by dispose and by every check call, so those
     * need initialize to have succeeded first.
     */
    private Scriptable fTarget;
    private ResolvedPlan fPlan;

    public ScriptablePlanCheck(IPlanCheckDescription planCheckDescription, IScriptEnvironment scriptEnvironment) {
        super(planCheckDescription);
        fScriptEnvironment= new WrappedScriptEnvironment(scriptEnvironment);
    }

    /**
     * Constructs the script object with the description and plan as constructor arguments, then
     * calls its initialize with the plan. If the script throws, fTarget is not assigned, but the
     * monitor is still marked done.
     */
    @Override
    public void initialize(final ResolvedPlan plan, IProgressMonitor monitor) {
        fPlan= plan;
        try {
            fTarget= (Scriptable) fScriptEnvironment.execute(new IScriptRunnable<Scriptable, RuntimeException>() {
                @Override
                public Scriptable run(Context cx, Scriptable scope) throws RuntimeException {
                    IPlanCheckDescription checkDescription= getCheckDescription();
                    Scriptable result= (Scriptable) JSUtils.create(fScriptEnvironment, checkDescription.getImplementationName(), (Object[]) new Object[] { checkDescription, plan });
                    JSUtils.callMethod(fScriptEnvironment, cx, result, "initialize", new Object[] { plan }); //$NON-NLS-1$
                    return result;
                }
            });
        } finally {
            monitor.done();
        }
    }

    /**
     * Calls the script object's dispose with no arguments; it relies on fTarget set by initialize.
     */
    @Override
    public void dispose() {
        fScriptEnvironment.execute(new IScriptRunnable<Void, RuntimeException>() {
            @Override
            public Void run(Context cx, Scriptable scope) throws RuntimeException {
                JSUtils.callMethod(fScriptEnvironment, cx, fTarget, "dispose", new Object[] {}); //$NON-NLS-1$
                return null;
            }
        });
    }

    /**
     * Lets the script choose the elements for a full check through getFullCheckElements, then
     * checks them; the monitor is marked done even if the script or the check throws.
     */
    @Override
    public void runFullCheck(final PlanCheckReport report, final IProgressMonitor monitor) throws TeamRepositoryException {
        fScriptEnvironment.execute(new IScriptRunnable<Void, RuntimeException>() {
            @Override
            public Void run(Context cx, Scriptable scope) throws RuntimeException {
                try {
                    Object[] toCheck= JSUtils.callMethod(fScriptEnvironment, cx, fTarget, Object[].class, "getFullCheckElements", new Object[] {}); //$NON-NLS-1$
                    runCheck(cx, scope, report, toCheck, monitor);
                } finally {
                    monitor.done();
                }
                return null;
            }
        });
    }

    /**
     * Same flow as runFullCheck, but the script picks the elements from the delta through
     * getDeltaCheckElements.
     */
    @Override
    public void runDeltaCheck(final PlanCheckReport report, final IPlanElementDelta delta, final IProgressMonitor monitor) throws TeamRepositoryException {
        fScriptEnvironment.execute(new IScriptRunnable<Void, RuntimeException>() {
            @Override
            public Void run(Context cx, Scriptable scope) throws RuntimeException {
                try {
                    Object[] toCheck= JSUtils.callMethod(fScriptEnvironment, cx, fTarget, Object[].class, "getDeltaCheckElements", new Object[] { delta }); //$NON-NLS-1$
                    runCheck(cx, scope, report, toCheck, monitor);
                } finally {
                    monitor.done();
                }
                return null;
            }
        });
    }

    /**
     * Passes the caller's elements to the script's getCheckElements as a PlanElement array and
     * checks whatever array the script returns.
     */
    @Override
    public void runElementCheck(final PlanCheckReport report, final Collection<? extends PlanElement> elementsToCheck, final IProgressMonitor monitor) throws TeamRepositoryException {
        fScriptEnvironment.execute(new IScriptRunnable<Void, RuntimeException>() {
            @Override
            public Void run(Context cx, Scriptable scope) throws RuntimeException {
                try {
                    Object[] toCheck= JSUtils.callMethod(fScriptEnvironment, cx, fTarget, Object[].class, "getCheckElements", new Object[] { elementsToCheck.toArray(new PlanElement[elementsToCheck.size()]) }); //$NON-NLS-1$
                    runCheck(cx, scope, report, toCheck, monitor);
                } finally {
                    monitor.done();
                }
                return null;
            }
        });
    }

    /**
     * Core loop shared by the three check methods. A disabled check returns before any state
     * change is fired. Otherwise Running is fired first and Done always follows, even on
     * cancellation or a script exception. Progress is split into one unit per element, so with 4
     * elements each checkElement call gets a child monitor worth a quarter of the work.
     */
    private void runCheck(Context cx, Scriptable scope, PlanCheckReport report, Object[] toCheck, IProgressMonitor monitor) {
        if (!isEnabled()) {
            return;
        }
        SubMonitor subMonitor= SubMonitor.convert(monitor, Messages.ScriptablePlanCheck_CHECKING_WORKITEM, toCheck.length);
        fireStateChange(this, State.Running);
        try {
            for (Object checkElement : toCheck) {
                // Cancellation is tested between elements; returning here skips the remaining
                // elements but still fires Done.
                if (monitor.isCanceled()) {
                    return;
                }
                // This check's old problems are cleared before re-checking, so a clean run leaves
                // none behind; items that have no report yet are skipped.
                if (checkElement instanceof PlanItem) {
                    PlanItemPlanCheckReport itemReport= report.getReport((PlanItem) checkElement);
                    if (itemReport != null) {
                        itemReport.clearProblems(getProblemIds());
                    }
                }
                // The script returns a runner object for each element; a result that is not
                // Scriptable means nothing is run or recorded for that element.
                Object runner= JSUtils.callMethod(fScriptEnvironment, cx, fTarget, Scriptable.class, "checkElement", new Object[] { checkElement, subMonitor.newChild(1) }); //$NON-NLS-1$
                if (runner instanceof Scriptable) {
                    // execute is called repeatedly while it answers the continue token, letting
                    // the script split its work into steps. Cancellation stops the stepping, yet
                    // getResult is still read below.
                    while (CONTINUE_REQUEST.equals(JSUtils.callMethod(fScriptEnvironment, cx, (Scriptable) runner, String.class, "execute", new Object[] {}))) { //$NON-NLS-1$
                        if (monitor.isCanceled()) {
                            break;
                        }
                    }
                    Problem[] problems= JSUtils.callMethod(fScriptEnvironment, cx, (Scriptable) runner, Problem[].class, "getResult", new Object[] {}); //$NON-NLS-1$
                    if (problems != null) {
                        for (Problem problem : problems) {
                            // Each problem must refer to the very element being checked (identity,
                            // not equality), otherwise the assertion fails.
                            Assert.isTrue(checkElement == problem.getPlanElement(), "PlanChecker generated problems for different element"); //$NON-NLS-1$
                            // Only plan items get problems recorded; createReport is used because
                            // the item may have had no report when its problems were cleared.
                            if (checkElement instanceof PlanItem) {
                                PlanItemPlanCheckReport itemReport= report.createReport((PlanItem) checkElement);
                                itemReport.addProblem(problem);
                            }
                        }
                    }
                }
            }
        } finally {
            fireStateChange(this, State.Done);
        }
    }
}
