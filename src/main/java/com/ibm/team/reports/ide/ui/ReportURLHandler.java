/*
 * Base class for the handlers that ReportEditor offers intercepted report URLs to, plus helpers
 * they share. Subclasses answer handlesURL so the registry can select them, then do their work in
 * handleURL, which runs in a background job. Two handleItems variants run a repository query
 * through the report manager's query service and feed the resulting item handles to a callback
 * either one by one or as a single array. getSingleParameters and getMultipleParameters parse
 * name=value pairs out of a URL, and runInUI moves an IRunnableWithProgress onto the UI thread,
 * turning its exceptions into a job status.
 */
package com.ibm.team.reports.ide.ui;

import com.ibm.team.reports.client.IReportManager;
import com.ibm.team.reports.common.util.ResultIterator;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.service.IQueryService;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.progress.UIJob;

/**
 * All report URLs are processed by ReportEditor.  Implementers of this class
 * will be called to potentially handle a URL.  This abstract class provides
 * a few utility methods for subclasses to use.
 */
public abstract class ReportURLHandler {

    /**
     * Both parameter parsers return an empty map unless the URL contains this marker.
     */
    public static final String RCP_KEY = "com.ibm.team.reports.web.reportViewer"; //$NON-NLS-1$

    abstract public boolean handlesURL(String url);

    /**
     * Returning true marks the URL as dealt with; returning false or throwing lets ReportEditor
     * fall back to ViewReportHandler when no other handler succeeded.
     */
    abstract public boolean handleURL(IWorkbenchPage page, ReportEditor editor, String url) throws TeamRepositoryException;

    protected interface IItemsHandler {
        void handleItems(IItemHandle[] itemHandles) throws TeamRepositoryException ;
    }

    protected interface IItemHandler {
        void handleItem(IItemHandle itemHandle) throws TeamRepositoryException ;
    }

    /**
     * @param repository
     * @param query
     * @param parameters
     * @param handler
     * @return true if items were handled, else false
     * @throws TeamRepositoryException
     */
    protected boolean handleItems(ITeamRepository repository, IItemQuery query, Object[] parameters, IItemHandler handler) throws TeamRepositoryException {
        // Items are passed to the callback as the iterator yields them, so an exception from the
        // callback stops the loop after earlier items were already handled; the result is true as
        // soon as one item was seen and false for an empty result.
        IReportManager reportManager = (IReportManager) repository.getClientLibrary(IReportManager.class);
        IQueryService queryService = reportManager.getQueryService();

        boolean handled = false;

        ResultIterator i = new ResultIterator(queryService, query, parameters);
        while (i.hasNext()) {
            handler.handleItem(i.next());
            if (!handled) {
                handled = true;
            }
        }

        return handled;
    }

    /**
     * @param repository
     * @param query
     * @param parameters
     * @param handler
     * @return true if items were handled, else false
     * @throws TeamRepositoryException
     */
    protected boolean handleItems(ITeamRepository repository, IItemQuery query, Object[] parameters, IItemsHandler handler) throws TeamRepositoryException {
        IReportManager reportManager = (IReportManager) repository.getClientLibrary(IReportManager.class);
        IQueryService queryService = reportManager.getQueryService();

        List<IItemHandle> allItemHandles = new LinkedList<IItemHandle>();

        boolean handled = false;

        // The whole result is drained into memory first so the callback gets a single array; for
        // an empty result the callback is not called at all and false is returned.
        ResultIterator i = new ResultIterator(queryService, query, parameters);
        while (i.hasNext()) {
            allItemHandles.add(i.next());
        }
        if (!allItemHandles.isEmpty()) {
            handled = true;
            handler.handleItems(allItemHandles.toArray(new IItemHandle[allItemHandles.size()]));
        }
        return handled;
    }

    /**
     * The runnable gets the UI job's own monitor, and its outcome is reported only through the
     * status doRun returns to the job, not to the caller, who returns immediately after
     * scheduling.
     */
    protected static void runInUI(final String name, final IRunnableWithProgress runnable, IProgressMonitor monitor) {
        Job uiJob = new UIJob(name) {

            @Override
            public IStatus runInUIThread(IProgressMonitor monitor) {
                return doRun(name, runnable, monitor);
            }
        };
        uiJob.setUser(false);
        uiJob.schedule();
    }

    /**
     * Reads the text after the first occurrence of key and splits it on '&'. Example with key
     * "?view": "...reportViewer?view&id=5&b" gives tokens "", "id=5", "b"; the empty token is
     * skipped, id=5 is stored, and "b" has no '=' so parsing stops, giving {id=5}.
     */
    protected static Map<String, String> getSingleParameters(String url, String key) {
        Map<String, String> parameters = new HashMap<String, String>();
        int index = url.indexOf(RCP_KEY);
        if (index != -1) {
            index = url.indexOf(key);
            String params = url.substring(index + key.length(), url.length());
            for (String token : params.split("&")) { //$NON-NLS-1$
                if (token.length() == 0) {
                    continue;
                }
                index = token.indexOf('=');
                // A token such as "a=" passes this check and stores an empty value; a repeated
                // name keeps the last value.
                if (index != -1 && index <= token.length() - 1) {
                    String name = token.substring(0, index);
                    String value = token.substring(index + 1, token.length());
                    if (name != null && value != null) {
                        parameters.put(name, value);
                    }
                } else {
                    // delimeters not found, don't worry about additional tokens
                    break;
                }
            }
        }
        return parameters;
    }

    /*
     * Note that this method assumes the following attribute order:
     *  <key>...&reportUUID=<UUID>&parameterName=<PARAM_NAME>&parameterValue=<PARAM_VALUE>
     */
    protected static Map<String, String> getMultipleParameters(String url, String key) {
        // reportUUID is stored as given. Each parameterName is paired with the next
        // parameterValue. Example: "&reportUUID=U&parameterName=p&parameterValue=v" gives
        // {reportUUID=U, p=v}. A value without a preceding name is dropped, and other names are
        // ignored.
        Map<String, String> parameters = new HashMap<String, String>();
        int index = url.indexOf(RCP_KEY);
        if (index != -1) {
            index = url.indexOf(key);
            String params = url.substring(index + key.length(), url.length());
            String name, value;
            String parameterName = null;
            String parameterValue = null;

            for (String token : params.split("&")) { //$NON-NLS-1$
                if (token.length() != 0) {
                    index = token.indexOf('=');

                    // Unlike getSingleParameters, an empty value also stops parsing, so
                    // "parameterName=p&parameterValue=" leaves p unstored and drops every later
                    // token.
                    if (index == -1 || index >= token.length() - 1) {
                        // delimeters not found, don't worry about additional tokens
                        break;
                    }

                    name = token.substring(0, index);
                    value = token.substring(index + 1, token.length());

                    // A repeated reportUUID overwrites the earlier one.
                    if (name.equals("reportUUID")) { //$NON-NLS-1$
                        parameters.put(name, value);
                    } else if (name.equals("parameterName")) { //$NON-NLS-1$
                        parameterName = value;
                        continue;
                    } else if (name.equals("parameterValue")) { //$NON-NLS-1$
                        parameterValue = value;
                        if (parameterName != null && parameterValue != null) {
                            parameters.put(parameterName, parameterValue);
                        }
                        // null out parameterName/Value
                        parameterName = parameterValue = null;
                    }
                }
            }
        }
        return parameters;
    }

    /**
     * InvocationTargetException becomes an ERROR status and InterruptedException a CANCEL status,
     * each naming the job; other runtime exceptions are not caught here.
     */
    private static IStatus doRun(String name, IRunnableWithProgress runnable, IProgressMonitor monitor) {

        try {
            runnable.run(monitor);
        } catch (InvocationTargetException x) {
            return new Status(IStatus.ERROR, "com.ibm.team.reports.ide.ui", "Exception while executing: " + name, x); //$NON-NLS-1$ //$NON-NLS-2$
        } catch (InterruptedException x) {
            return new Status(IStatus.CANCEL, "com.ibm.team.reports.ide.ui", "Interrupted while executing: " + name, x); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return Status.OK_STATUS;
    }
}
