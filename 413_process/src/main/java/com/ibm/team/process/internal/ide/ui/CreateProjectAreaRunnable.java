/*
 * Runnable that calls run on a new CreateProjectAreaAction.
 */
package com.ibm.team.process.internal.ide.ui;

public class CreateProjectAreaRunnable implements Runnable {

    @Override
    public void run() {
        new CreateProjectAreaAction().run();
    }

}
