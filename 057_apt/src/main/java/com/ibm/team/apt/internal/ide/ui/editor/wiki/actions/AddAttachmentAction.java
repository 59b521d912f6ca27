/*
 * Lets the user pick local files and uploads each one as an attachment of the wiki page shown in
 * the form page. run reads the last used location from the plugin preferences, opens a
 * multi-select file dialog and stores the new choice. It then passes absolute paths to
 * createAttachments. That method runs a cancellable operation under the progress service: it
 * fetches the server's size limit, then either reports the oversized files or stores each file's
 * content, saves the attachment and adds it to the page on the UI thread. The static helpers turn
 * a file or a stream into an unsaved attachment item.
 */
package com.ibm.team.apt.internal.ide.ui.editor.wiki.actions;

import com.ibm.team.apt.internal.client.IterationPlanData;
import com.ibm.team.apt.internal.client.PlanningClientPlugin;
import com.ibm.team.apt.internal.client.wiki.ResolvedWikiPage;
import com.ibm.team.apt.internal.client.wiki.ResolvedWikiPageAttachment;
import com.ibm.team.apt.internal.client.wiki.WikiClient;
import com.ibm.team.apt.internal.client.wiki.WikiManager;
import com.ibm.team.apt.internal.common.wiki.IWikiPageAttachment;
import com.ibm.team.apt.internal.ide.ui.ImagePool;
import com.ibm.team.apt.internal.ide.ui.editor.IterationPlanEditor;
import com.ibm.team.apt.internal.ide.ui.editor.WikiFormPage2;
import com.ibm.team.apt.internal.ide.ui.editor.WikiPageAttachmentStore;
import com.ibm.team.apt.internal.ide.ui.util.ExceptionHandler;
import com.ibm.team.apt.internal.ide.ui.util.UI;
import com.ibm.team.repository.client.IContentManager;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.rcp.core.internal.ContentTypeUtils;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.core.runtime.content.IContentDescription;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ListDialog;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.progress.IProgressService;

public class AddAttachmentAction extends Action {

  /**
   * Preference key that DownloadAttachmentAction also reads; it holds the path returned by the
   * last add-attachment file dialog.
   */
  public static final String LAST_ATTACHMENT_LOC= "LAST_ATTACHMENT_LOC"; //$NON-NLS-1$

  private final WikiFormPage2 fPage;
  /**
   * The manager is tied to the page's part control, so images created through it, such as the list
   * dialog's icon, are released when that control is disposed.
   */
  private LocalResourceManager fResources;
  private final Section fSection;

  public AddAttachmentAction(WikiFormPage2 page, Section section) {
    super(Messages.AddAttachmentAction_LABEL, ImagePool.ADD_ATTACHMENT);
    Assert.isNotNull(page);
    Assert.isNotNull(section);
    fPage = page;
    fResources = new LocalResourceManager(JFaceResources.getResources(), fPage.getPartControl());
    fSection = section;
  }

  @Override
  public boolean isEnabled() {
    // Casts the editor to IterationPlanEditor, so the page must belong to one. The action is
    // enabled only when plan data is loaded and allows saving pages.
    IterationPlanData data= ((IterationPlanEditor) fPage.getEditor()).getIterationPlanData();
    if (data != null && data.canSavePages()) {
      return true;
    }
    return false;
  }

  @SuppressWarnings("synthetic-access")
  @Override
  public void run() {
    // get the current wiki page
    final ResolvedWikiPage page= fPage.getInput();
    // With no input page there is nothing to attach to.
    if (page == null) {
      return;
    }
    // make sure section is expanded
    if (!fSection.isExpanded()) {
      fSection.setExpanded(true);
    }
    // find the default dir to start the file chooser in
    String path= null;
    Preferences preferences= PlanningClientPlugin.getDefault().getPluginPreferences();
    if (preferences != null) {
      path= preferences.getString(LAST_ATTACHMENT_LOC);
    }
    // now choose files
    FileDialog dialog= new FileDialog(fPage.getEditorSite().getShell(), SWT.OPEN | SWT.MULTI);
    // A missing or empty preference leaves the dialog at its default location.
    if (path != null && path.length() > 0) {
      dialog.setFileName(path);
    }
    // open returns the first selected path, or null when the dialog is cancelled.
    String result= dialog.open();
    if (result != null) {
      // Update the preference if possible
      if (preferences != null) {
        // Stores the full path of the first selected file, not its directory; the download action
        // later takes its parent as the starting folder.
        preferences.setValue(LAST_ATTACHMENT_LOC, result);
        PlanningClientPlugin.getDefault().savePluginPreferences();
      }
      // getFileNames returns names relative to the filter path, so each is joined back, e.g.
      // "/home/u/docs" and "a.txt" give "/home/u/docs/a.txt".
      String dir= dialog.getFilterPath();
      String[] names= dialog.getFileNames();
      final List<String> fileNames= new ArrayList<String>(names.length);
      for (String name : names) {
        fileNames.add(dir + File.separator + name);
      }
      createAttachments(page, fileNames);
    }
  }

  protected void createAttachments(final ResolvedWikiPage page, final List<String> fileNames) {
    Assert.isNotNull(page);
    Assert.isNotNull(fileNames);

    // The creator comes from the repository of the page owner and the content manager from the
    // repository of the wiki page; both are read on the calling thread before the operation
    // starts.
    final IContributor creator= PlanningClientPlugin.getTeamRepository(page.getOwner()).loggedInContributor();
    final IContentManager contentManager= PlanningClientPlugin.getTeamRepository(page.getWikiPage()).contentManager();

    IProgressService progressService = fPage.getSite().getWorkbenchWindow().getWorkbench().getProgressService();

    try {
      // The first true forks the runnable off the UI thread and the second allows cancelling.
      // Checked failures come back here wrapped in InvocationTargetException.
      progressService.run(true, true, new IRunnableWithProgress() {
        public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
          try {
            // Get the current max size for the wiki attachments
            IWorkItemClient wiClient = PlanningClientPlugin.getWorkItemClient(fPage.getInput().getWikiPage());
            // The limit is fetched on every run and compared in bytes against File.length.
            final long maxAttachmentSize = wiClient.fetchMaxAttachmentSize(monitor);
            // Build list of "valid" attachments
            final List<File> files = new ArrayList<File>(fileNames.size());
            final List<String> filesTooBig = new ArrayList<String>();
            for (String fileName : fileNames) {
              File file = new File(fileName);
              // Paths that no longer exist are dropped without any message.
              if (file.exists()) {
                long fileSize = file.length();
                if (fileSize <= maxAttachmentSize) {
                  files.add(file);
                } else {
                  filesTooBig.add(fileName);
                }
              }
            }
            // See if we need to report an error and quit, or try to save those that are of valid size
            if (!filesTooBig.isEmpty()) {
              // Dialogs must open on the UI thread; syncExec blocks the worker until the report is
              // closed.
              UI.syncExec(fPage.getSite().getShell(), new Runnable() {
                public void run() {
                  handleAttchmentsToBig(filesTooBig, maxAttachmentSize);
                }
              });
            } else {
              for (File file : files) {
                IWikiPageAttachment attachment = null;
                // Files are uploaded one after another with the same monitor: the content is
                // stored first, then the attachment item is saved through the page's wiki manager.
                attachment = createAttachmentFromFile(file, contentManager, monitor);
                attachment.setDescription(null);
                attachment.setCreator(creator);
                attachment.setOwner(page.getWikiPage());

                final WikiManager wm= WikiClient.getWikiManager(page.getWikiPage());
                attachment = wm.saveAttachment(attachment, monitor);
                // After saving, the attachment is registered in the shared store, wrapped as a
                // resolved attachment and added to the page model on the UI thread.
                WikiPageAttachmentStore.getInstance().registerWikiPageAttachment(attachment);
                final ResolvedWikiPageAttachment attachment2= new ResolvedWikiPageAttachment(attachment, creator, false);
                UI.syncExec(fPage.getSite().getShell(), new Runnable() {
                  public void run() {
                    page.addAttachment(attachment2);
                  }
                });
              }
            }
          } catch (CoreException e) {
            // Both failure types are wrapped so the progress service rethrows them to the handler
            // below.
            throw new InvocationTargetException(e);
          } catch (TeamRepositoryException e) {
            throw new InvocationTargetException(e);
          }
        }
      });
    } catch (InvocationTargetException e) {
      // Attachments saved before the failure stay on the page; only the error dialog is shown.
      ExceptionHandler.handle(e, fPage.getEditorSite().getShell(), Messages.AddAttachmentAction_FAILED_TITLE, Messages.AddAttachmentAction_FAILED_MESSAGE);
    } catch (InterruptedException e) {
      /* cancelled */
    }
  }

  /**
   * Derives the MIME type and charset from the file name and its content description, then streams
   * the file into the content store. Only the name is set on the result; description, creator and
   * owner are left to the caller.
   */
  public static IWikiPageAttachment createAttachmentFromFile(final File file, final IContentManager contentManager, final IProgressMonitor monitor) throws InvocationTargetException, CoreException, TeamRepositoryException {
    IFileStore fileStore = EFS.getStore(file.toURI());

    IContentDescription contentDescription = ContentTypeUtils.getContentDescription(fileStore);

    String mime = ContentTypeUtils.getMIMEType(fileStore.getName(), contentDescription);
    String charset = ContentTypeUtils.getCharSet(contentDescription, mime);

    IWikiPageAttachment attachment = null;
    // The stream is closed in the finally block even when storing the content throws.
    InputStream inStream = fileStore.openInputStream(0/* EFS.NONE */, monitor);
    try {
      attachment = createAttachmentFromStream(contentManager, inStream, mime, charset, monitor);
    } finally {
      close(inStream);
    }

    if (attachment != null) {
      attachment.setName(file.getName());
    }
    return attachment;
  }

  /**
   * Stores the content before creating the item, so the returned attachment is new, unsaved and
   * holds only the content. The stream is not closed here; the caller owns it.
   */
  public static IWikiPageAttachment createAttachmentFromStream(final IContentManager contentManager, InputStream inStream, String mimeType, String charset, IProgressMonitor monitor) throws TeamRepositoryException {
    IContent content = contentManager.storeContent(mimeType, charset, inStream, monitor);
    IWikiPageAttachment attachment = (IWikiPageAttachment) IWikiPageAttachment.ITEM_TYPE.createItem();
    attachment.setContent(content);
    return attachment;
  }

  /**
   * Close failures are swallowed so they never replace the result or the exception of the read.
   */
  private static void close(Closeable closeable) {
    try {
      closeable.close();
    } catch (IOException e) {
      // Ignore
    }
  }

  @SuppressWarnings("synthetic-access")
  private void handleAttchmentsToBig(final List<String> attachments, final long maxAttachmentSize) {
    Shell shell = fPage.getSite().getShell();
    String title = Messages.AddAttachmentAction_ATTACHMENTS_TOO_BIG_TITLE;
    long maxValueInMB = maxAttachmentSize / (1024 * 1024);
    if (attachments.size() == 1) {
      String message = NLS.bind(Messages.AddAttachmentAction_ATTACHMENTS_TOO_BIG_MESSAGE_SINGULAR, attachments.get(0), maxValueInMB);
      MessageDialog.openError(shell, title, message);
    } else {
      String message = NLS.bind(Messages.AddAttachmentAction_ATTACHMENTS_TOO_BIG_MESSAGE_PLURAL, attachments.size(), maxValueInMB);
      ListDialog dialog = new ListDialog(shell);
      dialog.setTitle(title);
      dialog.setMessage(message);
      dialog.setContentProvider(new IStructuredContentProvider() {

        // Ignores the viewer input and always returns the captured list of paths.
        public Object[] getElements(Object inputElement) {
          return attachments.toArray();
        }

        public void dispose() {
          /* do nothing */
        }

        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
          /* do nothing */
        }

      });
      dialog.setLabelProvider(new ILabelProvider() {
        // The icon comes from the page's resource manager, which releases it, so this provider's
        // empty dispose frees nothing.
        private final Image fImgAttachment = fResources.createImage(ImagePool.ADD_ATTACHMENT);

        public void addListener(ILabelProviderListener listener) {
          /* do nothing */
        }

        public void dispose() {
          /* do nothing */
        }

        public boolean isLabelProperty(Object element, String property) {
          return false;
        }

        public void removeListener(ILabelProviderListener listener) {
          /* do nothing */
        }

        public Image getImage(Object element) {
          if (element instanceof String) {
            return fImgAttachment;
          }
          return null;
        }

        public String getText(Object element) {
          if (element instanceof String) {
            return (String) element;
          }
          return null;
        }

      });
      dialog.setInput(attachments);
      dialog.open();
    }
  }

}
