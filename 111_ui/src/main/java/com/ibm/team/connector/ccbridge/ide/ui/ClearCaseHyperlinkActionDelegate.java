/*
 * Handles ClearCase hyperlinks and the context-menu actions on them. selectionChanged turns each
 * selected link into a CCRC selector string kept in m_selection, and run dispatches on the action
 * id. Compare, version-tree and history requests go to the CCRC change-set view by reflection on
 * CCRC 7.1.2; when no CCRC is detected, a graphical command is built and run on the UI thread.
 * Remove requests go to RemoveWorkItemsAction. Opening a hyperlink schedules an
 * OpenLinkFromRTCJob. One lazily created OpContext is shared by these paths; it is reset after
 * each view operation and discarded after each open batch.
 */
package com.ibm.team.connector.ccbridge.ide.ui;

import com.ibm.rational.wvcm.ct.CCaseLib;
import com.ibm.rational.wvcm.ct.CommandProvider;
import com.ibm.team.connector.ccbridge.ide.ui.jobs.OpenLinkFromRTCJob;
import com.ibm.team.foundation.rcp.core.hyperlinks.ContextProvider;
import com.ibm.team.foundation.rcp.core.hyperlinks.HyperlinkHandler;
import com.ibm.team.links.common.IURIReference;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.internal.utils.JFaceUtils;

import java.lang.reflect.Method;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public class ClearCaseHyperlinkActionDelegate extends HyperlinkHandler implements IObjectActionDelegate {

  /**
   * Prefix tested against the URI scheme in handles; because the test is startsWith, a scheme such
   * as "oidx" matches as well as "oid".
   */
  private static final String OID = "oid"; //$NON-NLS-1$
  /**
   * These three action ids select the view operations in run; they are compared with
   * IAction.getId().
   */
  private static final String DIFF_PRED = "com.ibm.rational.clearcase.ui.view.changeset.CompareWithPredecessorAction"; //$NON-NLS-1$
  private static final String SHOW_VTREE = "com.ibm.rational.clearcase.ui.view.changeset.VersionVtreeAction"; //$NON-NLS-1$
  private static final String SHOW_HISTORY = "com.ibm.rational.clearcase.ui.view.changeset.VersionHistoryAction"; //$NON-NLS-1$
  /**
   * This action id routes to link removal rather than to a view operation.
   */
  private static final String REMOVE = "com.ibm.team.connector.ccbridge.ide.ui.RemoveWorkItemsAction"; //$NON-NLS-1$
  /**
   * One selector per selected link, in selection order, built by selectionChanged. View operations
   * use only the first entry; removal gets all of them. The list stays null until a non-empty
   * selection arrives.
   */
  private List<String> m_selection;
  /**
   * Created on demand by getContext, reset after each view operation, and set to null when an open
   * batch ends.
   */
  private WorkItemActionUtils.OpContext m_context;

  /**
   * Runs the selected action on the selected ClearCase resource.
   * Makes separate calls depending on the CCRC version.
   *  
   * @param action
   *          IAction that was selected
   * 
   */

  @SuppressWarnings("deprecation")
  @Override
  public void run(IAction action) {
    
    final String actionId = action.getId();
    // The version is read once per run and decides which of the three view paths is taken.
    final WorkItemActionUtils.CCRCVersion ccrcVersion = WorkItemActionUtils.determineCCRCVersion();
    if (actionId.equals(DIFF_PRED) || actionId.equals(SHOW_VTREE) || actionId.equals(SHOW_HISTORY)) {
      // CCRC 7.1.2 handles the operation itself through doCcrcOp.
      if (ccrcVersion.equals(WorkItemActionUtils.CCRCVersion.CCRC_7_1_2)) {
        doCcrcOp(actionId);
      } else if (ccrcVersion.equals(WorkItemActionUtils.CCRCVersion.NONE)) {
        // Capacity 4 fits the longest command: "diff", "-pred", "-graphical" and the version path
        // appended at 192.
        final List<String> cmd = new ArrayList<String>(4);
        if (actionId.equals(DIFF_PRED)) {
          cmd.add("diff"); //$NON-NLS-1$
          cmd.add("-pred"); //$NON-NLS-1$
        } else if (actionId.equals(SHOW_VTREE)) {
          cmd.add("lsvtree"); //$NON-NLS-1$
        } else if (actionId.equals(SHOW_HISTORY)) {
          cmd.add("lshistory"); //$NON-NLS-1$
        }
        // "-graphical" always follows the subcommand, so the path added later is the final
        // argument, e.g. lshistory -graphical <path>.
        cmd.add("-graphical"); //$NON-NLS-1$
        
        // run on the user interface thread
        Display.getDefault().asyncExec(new Runnable() {

          // Runs later on the UI thread; cmd is final so this runnable can append the path to it.
          public void run() {
            // Without a local ClearCase install the command cannot run, so the user gets an error
            // dialog and the message is also logged.
            if (!WorkItemActionUtils.isClearCaseInstalled()) {
              // cc is not installed on this machine
              JFaceUtils.showError(
                  Messages.ClearCaseHyperlinkHandler_ERROR_OPENING_LINK,
                  null,
                  StatusUtil.newStatus(this, Messages.ClearCaseHyperlinkHandler_ERROR_CCRC_NOT_INSTALLED));
              StatusUtil.log(this, Messages.ClearCaseHyperlinkHandler_ERROR_CCRC_NOT_INSTALLED);
            } else {
              // bring clearcase gui to front based on user selection
              try {
                // Provider built with the no-feedback delay constant; the same instance later runs
                // the graphical command.
                CommandProvider p = new CommandProvider(CommandProvider.FEEDBACK_DELAY_NO_CMD_FEEDBACK, null);
                // Only the first selector is resolved: it becomes a URI, and a version path is
                // looked up in a view using the shared context.
                String gp = WorkItemActionUtils.findVersionInView(new URI(WorkItemActionUtils.matchUriSelector(m_selection.get(0))),
                    new CCaseLib(p, null, false), getContext());
                // A null path means no matching version was found, and then nothing is executed
                // and no error is shown.
                if (gp != null) {
                  cmd.add(gp);
                  p.executeCTGraphical(null, cmd.toArray(new String[0]));
                }
              } catch (Exception e) {
                // Any failure in URI parsing, lookup or execution is both shown to the user and
                // logged.
                JFaceUtils.showError(Messages.ClearCaseHyperlinkHandler_ERROR_OPENING_LINK,
                    Messages.ClearCaseHyperlinkHandler_ERROR_OPENING_LINK,
                    e);
                StatusUtil.log(this, e);
              } finally {
                // Reset in finally, so state from this attempt never reaches the next operation,
                // even after a failure.
                getContext().reset();
              }
            }
          }
        });
      } else {
        // Any other detected CCRC version cannot serve the view actions, so run fails rather than
        // silently doing nothing.
        throw new IllegalStateException("Action not supported"); //$NON-NLS-1$
      }
    } else if (actionId.equals(REMOVE)) {
      // The selectors are copied into a fresh list and handed to a new RemoveWorkItemsAction with
      // false as the second argument. It is then run with a null action.
      List<Object> uriStrings = new ArrayList<Object>(m_selection);
      RemoveWorkItemsAction remove = new RemoveWorkItemsAction();
      remove.setSelection(uriStrings, false);
      remove.run(null);
    }
  }

  /**
   * Looks up the team repository from the context URI's Location, but only when that location
   * carries an item handle. Any exception leaves repo null, and the job is still scheduled with
   * it. The method returns OK as soon as the job is scheduled, whatever the job's outcome.
   */
  public IStatus open2(URI uri, ContextProvider provider, IProgressMonitor monitor) {
    Object repo = null;
    try {
      Location loc = Location.location(provider.getContext().getURI());
      if (loc.getItemHandle() != null) {
        repo = TeamPlatform.getTeamRepositoryService().getTeamRepository(loc.getRepoUri());
      }
    } catch (Exception e) {
    }
    
    OpenLinkFromRTCJob job = new OpenLinkFromRTCJob(Messages.ClearCaseHyperlinkHandler_ACTION_OPENING_LINKS, uri, repo, getContext());
    job.schedule();
    
    return Status.OK_STATUS;
  }

  /**
   * Determine whether the hyperlink is for a ClearCase resource.
   * 
   * @param uri
   *          hyperlink
   * @return Returns true if the hyperlink is an opaque URI with an oid scheme.
   * 
   */
  @SuppressWarnings("nls")
  public boolean handles(URI uri) {
    if (uri.isOpaque() && uri.getScheme().startsWith(OID)) {
      return true;
    }
    
    return false;
  }
  
  private WorkItemActionUtils.OpContext getContext() {
    // The lazy creation lets open clear the field and have the next use start with a new context.
    if (m_context == null) {
      m_context = new WorkItemActionUtils.OpContext();
    }
    
    return m_context;
  }
  
  @Override
  public IStatus open(List<URI> uris, ContextProvider provider, IProgressMonitor monitor) {
    // The finally block clears the context even when super.open throws, so each hyperlink batch
    // starts with a new OpContext.
    try {
      IStatus status = super.open(uris, provider, monitor);
      return status;
    } finally {
      // Reset the operation context state.
      m_context = null;
    }
  }
  
  /**
   * Requirement of IObjectActionDelegate, not being used.
   * 
   * @param action
   *          The IAction.
   * @param targetPart
   *          The IWorkbenchPart.
   */
  public void setActivePart(IAction action, IWorkbenchPart targetPart) {
    // do nothing
  }

  /*
   * (non-Javadoc)
   * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
   */
  public void selectionChanged(IAction action, ISelection selection) {
    // This assumes a structured selection whose elements are ClearCaseHyperlinkActionFilter
    // instances, as produced by ClearCaseHyperlinkAdapterFactory.
    List selectionList = ((IStructuredSelection) selection).toList();
    
    // An empty selection leaves the previous m_selection in place.
    if (!selectionList.isEmpty()) {
      m_selection = new ArrayList<String>(selectionList.size());
      for (Object obj : selectionList) {
        IURIReference ref = ((ClearCaseHyperlinkActionFilter) obj).getReference();
        m_selection.add(WorkItemActionUtils.getCcrcSelector(ref));
      }
    }
  }
  
  /**
   * Resolves the first selector to a URI and then a version resource in a valid view, which fills
   * the shared context. It then calls the change-set view's static runActionFromRTC with the URI
   * string and action id. Failures are shown and logged, and the context is reset afterwards.
   */
  private void doCcrcOp(String actionId) {
    try {
      String selectedResourceSelector = m_selection.get(0);
      URI uri = new URI(WorkItemActionUtils.matchUriSelector(selectedResourceSelector));
            
      // resolve the CTE version resource in a valid view context
      WorkItemActionUtils.getCTEVersionResourceInValidViewContext(uri, getContext());
      
      // run the appropriate action
      Class<?> CCChangeSetViewClass = WorkItemActionUtils.getCCChangeSetViewClass();
      // The method is looked up by its name and the (Object, String) signature. invoke gets a null
      // receiver because the method is static.
      Method method = CCChangeSetViewClass.getMethod("runActionFromRTC", new Class[]{Object.class, String.class});
      method.invoke(null, new Object[] {WorkItemActionUtils.uriToString(uri), actionId});
    } catch (Exception e) {
      JFaceUtils.showError(Messages.ClearCaseHyperlinkHandler_ERROR_OPENING_LINK,
          Messages.ClearCaseHyperlinkHandler_ERROR_OPENING_LINK,
          e);
      StatusUtil.log(this, e);
    } finally {
      getContext().reset();
    }
  }
  
}
