/*
 * Shows a disabled pending entry in a menu while a background job runs. When that job finishes, it
 * schedules a UI job and refreshes the parent contribution manager once the UI job ends. If the
 * background job declines scheduling, the constructor goes straight to update. The pending flag
 * decides whether menu filling adds the placeholder, which is disposed on the display thread
 * afterwards. Only menus are supported.
 */
package com.ibm.team.apt.internal.ide.ui.actions;

import com.ibm.team.apt.internal.ide.ui.util.UI;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.action.ContributionItem;
import org.eclipse.jface.action.IContributionManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.CoolBar;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.ui.progress.UIJob;

/**
 * ContributionItem that delays visibly filling in the item until the provided job is complete.
 */
public class DeferredContributionItem extends ContributionItem {
    private UIJob fRunAfter;
    private Job fRunBefore;
    private MenuItem fMenuItem;
    /**
     * True while the background job is running. It is read by fill(Menu, int) and cleared by the
     * job's done listener.
     */
    private boolean fNeedsPending;

    public DeferredContributionItem(Job runBefore, UIJob runAfter) {
        Assert.isNotNull(runAfter);
        Assert.isNotNull(runBefore);
        // The background job must not already be scheduled or running, because this item schedules
        // it itself.
        Assert.isTrue(runBefore.getState() == Job.NONE);
        fRunAfter = runAfter;
        fRunBefore = runBefore;

        if (fRunBefore.shouldSchedule()) {
            fNeedsPending = true;
            fRunBefore.addJobChangeListener(new JobChangeAdapter() {
                @Override
                public void done(IJobChangeEvent event) {
                    fNeedsPending = false;
                    update();
                }
            });
            fRunBefore.schedule();
        } else {
            fNeedsPending = false;
            update();
        }
    }

    @Override
    public void fill(Menu menu, int index) {
        // Once the background job is done, no placeholder is added.
        if (!fNeedsPending)
            return;
        fMenuItem = new MenuItem(menu, SWT.NONE);
        fMenuItem.setEnabled(false);
        fMenuItem.setText(Messages.DeferredContributionItem_MESSAGE_PENDING);
    }

    @Override
    public void fill(Composite parent) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void fill(CoolBar parent, int index) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void fill(ToolBar parent, int index) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void update() {
        fRunAfter.schedule();
        fRunAfter.addJobChangeListener(new JobChangeAdapter() {
            @Override
            public void done(IJobChangeEvent event) {
                // Disposing the menu item and updating the parent touch SWT widgets, so both run
                // synchronously on the UI job's display.
                UI.syncExec(fRunAfter.getDisplay(), new Runnable() {
                    public void run() {
                        if (fMenuItem != null) {
                            fMenuItem.dispose();
                            fMenuItem = null;
                        }
                        // The refresh is skipped when the item belongs to no contribution manager.
                        IContributionManager parent = getParent();
                        if (parent != null)
                            getParent().update(true);
                    }
                });
            }
        });
    }

    @Override
    public boolean isDynamic() {
        // Marked dynamic, so the manager calls fill again when it rebuilds and the placeholder
        // follows the current flag.
        return true;
    }

    @Override
    public boolean isDirty() {
        if (fRunBefore == null)
            return true;
        return false;
    }
}
