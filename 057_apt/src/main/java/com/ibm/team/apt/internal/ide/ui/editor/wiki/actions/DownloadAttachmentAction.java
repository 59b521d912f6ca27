/*
 * Saves selected wiki page attachments from the repository to local files. run, or runFromUUID for
 * a single attachment found by item id, asks for one target and schedules a DownloadAttachmentJob
 * per attachment. The dialog is a file dialog for one attachment and a directory dialog otherwise.
 * Each job resolves the final path, asks on the UI thread before replacing an existing file, and
 * streams the content into it. The action is enabled whenever the page's attachments table has a
 * selection.
 */
package com.ibm.team.apt.internal.ide.ui.editor.wiki.actions;

import com.ibm.team.apt.internal.client.PlanningClientPlugin;
import com.ibm.team.apt.internal.client.wiki.Attachments;
import com.ibm.team.apt.internal.client.wiki.ResolvedWikiPage;
import com.ibm.team.apt.internal.client.wiki.ResolvedWikiPageAttachment;
import com.ibm.team.apt.internal.common.wiki.IWikiPageAttachment;
import com.ibm.team.apt.internal.ide.ui.editor.WikiFormPage2;
import com.ibm.team.apt.internal.ide.ui.util.UI;
import com.ibm.team.foundation.client.util.FoundationJob;
import com.ibm.team.repository.client.IContentManager;
import com.ibm.team.repository.common.UUID;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.FileDialog;

public class DownloadAttachmentAction extends Action {

  private final WikiFormPage2 fPage;
  private TableViewer fViewer;

  /**
   * Each job gets its own instance, but isConflicting treats any two instances as conflicting, so
   * downloads queue and never run at the same time.
   */
  private final class ExclusiveSchedulingRule implements ISchedulingRule {
    public boolean contains(ISchedulingRule rule) {
      if (rule == this) {
        return true;
      }
      return false;
    }

    public boolean isConflicting(ISchedulingRule rule) {
      return rule instanceof ExclusiveSchedulingRule;
    }
  }

  private class DownloadAttachmentJob extends FoundationJob {
    private final String fTarget;
    private final IWikiPageAttachment fAttachment;

    public DownloadAttachmentJob(IWikiPageAttachment attachment, String target) {
      super(NLS.bind(Messages.DownloadAttachmentAction_JOB_DOWNLOAD_ATTACHMENT, attachment.getName()));
      fAttachment= attachment;
      fTarget= target;
      // A user job with short priority is shown in the progress UI rather than hidden as a system
      // job.
      setPriority(Job.SHORT);
      setSystem(false);
      setUser(true);
      setRule(new ExclusiveSchedulingRule());
    }

    @Override
    protected IStatus runProtected(IProgressMonitor monitor) throws Exception {
      IContentManager contentManager= PlanningClientPlugin.getTeamRepository(fAttachment).contentManager();
      File file= new File(fTarget);
      // A target that is an existing directory, such as the choice from the directory dialog, gets
      // the attachment name appended.
      if (file.isDirectory()) {
        // Create path, in case the user typed one in that does not exist
        file.mkdirs();
        // Ok, so it's a directory, so just append the attachment name
        File dir= file.getAbsoluteFile();
        file= new File(dir + File.separator + fAttachment.getName());
        // Rejects names that resolve outside the chosen directory, e.g. directory /tmp/out with
        // the name ../x resolves to /tmp/x.
        if (!isInside(dir, file)) {
          throw new IOException("Invalid attachment name: " + fAttachment.getName()); //$NON-NLS-1$
        }
      }
      if (file.exists()) {
        final File finalFile= file;
        // The array lets the runnable pass the answer back. It defaults to true, so the download
        // goes ahead unless the user declines.
        final boolean[] confirm= { true };
        UI.syncExec(fViewer.getControl(), new Runnable() {
          public void run() {
            confirm[0]= MessageDialog.openConfirm(fViewer.getControl().getShell(),
                Messages.DownloadAttachmentAction_REPLACE_CONFIRM_TITLE,
                NLS.bind(Messages.DownloadAttachmentAction_REPLACE_CONFIRM_DETAIL, finalFile.getPath())
              );
          }
        });
        if (!confirm[0]) {
          // Declining writes nothing and ends the job with a cancel status.
          return Status.CANCEL_STATUS;
        }
      }
      // Opening the stream truncates an existing file. The stream is closed in the finally block
      // even when retrieval fails.
      FileOutputStream outStream= new FileOutputStream(file);
      try {
        contentManager.retrieveContent(fAttachment.getContent(), outStream, monitor);
      } finally {
        close(outStream);
      }
      return Status.OK_STATUS;
    }

    private void close(Closeable closable) {
      try {
        closable.close();
      } catch (IOException e) {
        // Ignore
      }
    }

    private boolean isInside(File dir, File file) throws IOException {
      // Canonical paths resolve ".." and links. The trailing separator stops a sibling such as
      // /tmp/outside from passing for /tmp/out.
      String base= dir.getCanonicalPath();
      if (!base.endsWith(File.separator)) {
        base= base + File.separator;
      }
      return file.getCanonicalPath().startsWith(base);
    }
  }

  public DownloadAttachmentAction(WikiFormPage2 page) {
    super(Messages.DownloadAttachmentAction_LABEL);
    fPage= page;
    fViewer= page.getAttachmentsViewer();
    fViewer.addSelectionChangedListener(new ISelectionChangedListener() {
      public void selectionChanged(SelectionChangedEvent event) {
        update();
      }
    });
    update();
  }

  protected void update() {
    IStructuredSelection selection= (IStructuredSelection) fViewer.getSelection();
    if (selection.isEmpty()) {
      setEnabled(false);
    } else {
      setEnabled(true);
    }
  }

  /**
   * Returns the chosen path, or null when cancelled. For exactly one attachment it uses a save
   * dialog prefilled with its name and starting in the parent of the last add-attachment path. Any
   * other count gets a directory dialog.
   */
  private String openFileDialog(List<IWikiPageAttachment> attachments) {
    int size= attachments.size();
    if (size == 1) {
      FileDialog dialog= new FileDialog(fPage.getSite().getShell(), SWT.SAVE);
      Preferences preferences= PlanningClientPlugin.getDefault().getPluginPreferences();
      if (preferences != null) {
        String path= preferences.getString(AddAttachmentAction.LAST_ATTACHMENT_LOC);
        if (path != null) {
          dialog.setFilterPath(new File(path).getParent());
        }
      }
      dialog.setFileName(attachments.get(0).getName());
      return dialog.open();
    }
    DirectoryDialog dialog= new DirectoryDialog(fPage.getSite().getShell());
    dialog.setText(Messages.DownloadAttachmentAction_CHOOSE_DIR_TITLE);
    dialog.setMessage(Messages.DownloadAttachmentAction_CHOOSE_DIR_DETAIL);
    return dialog.open();
  }

  @Override
  public void run() {
    IStructuredSelection selection= (IStructuredSelection) fViewer.getSelection();
    List list= selection.toList();
    // The target is chosen once for the whole selection, and the same path goes to every job.
    String path= openFileDialog(Attachments.getAttachments(list));
    if (path == null) {
      return; // dialog was cancelled
    }
    for (Iterator<?> iter= selection.iterator(); iter.hasNext();) {
      Object next= iter.next();
      // Selected elements that are not resolved attachments are skipped.
      if (next instanceof ResolvedWikiPageAttachment) {
        ResolvedWikiPageAttachment resolvedAttachment= (ResolvedWikiPageAttachment) next;
        IWikiPageAttachment attachment= resolvedAttachment.getAttachment();
        Job job= new DownloadAttachmentJob(attachment, path);
        job.schedule();
      }
    }
  }

  /**
   * Returns false for a malformed id, an id not among the page's attachments or a cancelled
   * dialog. It returns true as soon as the job is scheduled, without waiting for the download.
   */
  public boolean runFromUUID(String uuidValue) {
    UUID uuid;
    try {
      uuid= UUID.valueOf(uuidValue);
    } catch (IllegalArgumentException e) {
      return false;
    }
    ResolvedWikiPage page= fPage.getInput();
    List<IWikiPageAttachment> attachments= Attachments.getAttachments(page.getAttachments());
    Iterator<IWikiPageAttachment> iter= attachments.iterator();
    IWikiPageAttachment attachment= null;
    // Linear search that stops at the first attachment whose item id matches.
    while (iter.hasNext() && attachment == null) {
      IWikiPageAttachment next= iter.next();
      if (next.getItemId().equals(uuid)) {
        attachment= next;
      }
    }
    if (attachment == null) {
      return false;
    }
    String open= openFileDialog(Arrays.asList(new IWikiPageAttachment[] { attachment }));
    if (open == null) {
      return false;
    }
    Job job= new DownloadAttachmentJob(attachment, open);
    job.schedule();
    return true;
  }

}
