package com.ibm.team.repository.rcp.ui.internal.parts;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * Shows a status in a read-only text: its message, the messages of its children indented beneath
 * it, and the stack trace of each exception.
 */
public class StatusPart {

    public StatusPart(Composite parent, IStatus status) {
        Text text = new Text(parent, SWT.MULTI | SWT.READ_ONLY | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
        text.setText(getDetails(status));
    }

    /**
     * @return the text shown for the given status
     */
    static String getDetails(IStatus status) {
        StringWriter result = new StringWriter();
        PrintWriter out = new PrintWriter(result);
        print(out, status, ""); //$NON-NLS-1$
        out.flush();
        return result.toString();
    }

    private static void print(PrintWriter out, IStatus status, String indent) {
        out.println(indent + status.getMessage());
        Throwable exception = status.getException();
        if (exception != null) {
            exception.printStackTrace(out);
        }
        IStatus[] children = status.getChildren();
        for (int i = 0; i < children.length; i++) {
            print(out, children[i], indent + "  "); //$NON-NLS-1$
        }
    }
}
