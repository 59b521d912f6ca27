package com.ibm.team.build.internal.java.ui;

import com.ibm.team.build.common.model.ICompileProblem;

import org.eclipse.jface.action.IAction;

public class OpenCompileProblemActionDelegate extends
        OpenCompileSourceActionDelegate {

    public OpenCompileProblemActionDelegate() {
    }

    @Override
    public void run(IAction action) {
        if (getSelection().getFirstElement() instanceof ICompileProblem) {
            ICompileProblem compileProblem = (ICompileProblem)getSelection().getFirstElement();
            // Opens at the problem's own line, whereas the superclass always opens a compile
            // source at line 1.
            openCompileSource(compileProblem.getCompileSource(), compileProblem.getLineNumber(), getActivePart().getSite().getPage());
        }
    }
}
