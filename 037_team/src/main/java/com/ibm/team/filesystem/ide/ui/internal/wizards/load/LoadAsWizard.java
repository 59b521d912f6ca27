/*
 * Single-page wizard that loads one repository item under a chosen name. Finishing first evaluates
 * the load requests in a cancellable background run with progress, then shows the pre-load prompt,
 * and only if both succeed tells the input it is finished.
 */
package com.ibm.team.filesystem.ide.ui.internal.wizards.load;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.internal.FileSystemStatusUtil;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.Wizard;

public class LoadAsWizard extends Wizard {

    private final LoadAsWizardInput input;
    
    public LoadAsWizard(LoadAsWizardInput input) {
        this.input = input;
        setWindowTitle(getTitle());
    }

    /**
     * Picks the title by item kind: folder, then file, and anything else gets the link title.
     */
    private String getTitle() {
        if (input.getItem().isFolder()) {
            return Messages.LoadAsWizard_Title;
        }
        if (input.getItem().isFile()) {
            return Messages.LoadAsWizard_LoadFileTitle;
        }
        return Messages.LoadAsWizard_LoadLinkTitle;
    }
    
    @Override
    public void addPages() {
        LoadAsWizardPage page = new LoadAsWizardPage(input, getTitle());
        addPage(page);
    }
    
    @Override
    public boolean performFinish() {
        // input.finished() runs only after evaluation and the prompt both succeed; returning false
        // keeps the wizard open.
        boolean result = evaluateState();
        if (result) {
            input.finished();
        }
        return result;
    }
    
    private boolean evaluateState() {
        try {
            // Runs forked and cancellable; checked exceptions from evaluation are wrapped so they
            // leave the runnable as InvocationTargetException.
            getContainer().run(true, true, new IRunnableWithProgress() {
                @Override
                public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                    SubMonitor sub = SubMonitor.convert(monitor, Messages.CheckoutSelectedWizard_17, 100);
                    try {
                        input.evaluateLoadRequests(sub.newChild(100));
                    } catch (FileSystemException e) {
                        throw new InvocationTargetException(e);
                    } catch (TeamRepositoryException e) {
                        throw new InvocationTargetException(e);
                    }
                }
            });
            return input.performPreLoadPrompt(getShell());
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            // Reports the underlying cause when there is one, otherwise the wrapper itself.
            IStatus status = cause != null ? FileSystemStatusUtil.getStatusFor(cause) : FileSystemStatusUtil.getStatusFor(e);
            ErrorDialog.openError(getShell(), Messages.SelectFromRepoPart_0, null, status);
            return false;
        } catch (InterruptedException e) {
            return false;
        }
    }

    @Override
    public boolean needsProgressMonitor() {
        return true;
    }
}
