/*
 * Compare editor input that shows two repository content items side by side as read-only text.
 * prepareInput sets the title and labels from the contents' toString, then fetches each side into
 * a local buffer through getRemoteContent and runs a Differencer over the two results. Each buffer
 * is recorded in fDisposables and released in handleDispose, so the buffers live as long as the
 * editor input. Subclasses reach the repository and both contents through the protected getters.
 */
package com.ibm.team.process.internal.ide.ui.history;

import com.ibm.team.process.internal.common.util.XMLUtil;
import com.ibm.team.process.internal.ide.ui.ProcessIdeUIPlugin;
import com.ibm.team.repository.client.IContentManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.utils.DisposableInputStreamProvider;
import com.ibm.team.repository.common.utils.TemporaryOutputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.transform.TransformerException;

import org.eclipse.compare.CompareConfiguration;
import org.eclipse.compare.CompareEditorInput;
import org.eclipse.compare.IEncodedStreamContentAccessor;
import org.eclipse.compare.ITypedElement;
import org.eclipse.compare.structuremergeviewer.Differencer;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.graphics.Image;

public class RemoteContentCompareEditorInput extends CompareEditorInput
{
  /**
   * Wraps one buffered side for the compare framework. It asks the buffer for an input stream on
   * each getContents call and reports the content's encoding as its charset.
   */
  protected static class RemoteContent implements IEncodedStreamContentAccessor, ITypedElement {
    private final String fEncoding;
    private final DisposableInputStreamProvider fBuffer;
    
    public RemoteContent(DisposableInputStreamProvider buffer, String encoding) {
      fBuffer = buffer;
      fEncoding = encoding;
    }
    
    /*
     * @see org.eclipse.compare.ITypedElement#getName()
     */
    public String getName() {
      // Every side reports the same fixed name and the type txt, so both sides carry the same text
      // type whatever the content holds.
      return "x.txt"; //$NON-NLS-1$
    }

    /*
     * @see org.eclipse.compare.ITypedElement#getType()
     */
    public String getType() {
      return "txt"; //$NON-NLS-1$
    }

    /*
     * @see org.eclipse.compare.IStreamContentAccessor#getContents()
     */
    public InputStream getContents() throws CoreException {
      // A side built without content has a null buffer and reads as an empty stream, so it
      // compares as empty text.
      if (fBuffer == null) {
        return new ByteArrayInputStream(new byte[0]);
      }
      try {
        return fBuffer.getInputStream(null);
      } catch (IOException e) {
        // I/O failures are wrapped in an ERROR status that carries the original exception.
        throw new CoreException(new Status(IStatus.ERROR, "com.ibm.team.process.ide.ui", 0, e.getMessage(), e)); //$NON-NLS-1$
      }
    }

    public Image getImage() {
      return null;
    }

    public String getCharset() throws CoreException {
      return fEncoding;
    }
  }
  
  private ITeamRepository fRepository;
  private IContent fLeftContent;
  private IContent fRightContent;
  private List fDisposables = new ArrayList();
  
  public RemoteContentCompareEditorInput(ITeamRepository repo, IContent leftContent, IContent rightContent)
  {
    // The configuration has to reach the superclass constructor before any field is set, hence the
    // static factory; it makes both sides read-only.
    super(createDefaultConfiguration());
    fRepository = repo;
    fLeftContent = leftContent;
    fRightContent = rightContent;
  }
  
  protected static CompareConfiguration createDefaultConfiguration() {
    CompareConfiguration cc= new CompareConfiguration();
    cc.setLeftEditable(false);
    cc.setRightEditable(false);
    return cc;
  }
  
  protected Object prepareInput(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
    // Progress is split as 500 units for the difference pass and 250 for fetching each side.
    monitor.beginTask(Messages.RemoteContentCompareEditorInput_1, 1000);
    try {
      setTitle(computeTitle());
      CompareConfiguration config= getCompareConfiguration();
      config.setLeftLabel(getLeftContentLabel());
      config.setRightLabel(getRightContentLabel());
      // The title and labels are set before fetching. Java evaluates the arguments left to right,
      // so the left side is fetched before the right, and both before findDifferences runs.
      return new Differencer().findDifferences(false, new SubProgressMonitor(monitor, 500), null, null, getRemoteContent(fLeftContent, new SubProgressMonitor(monitor, 250)),
        getRemoteContent(fRightContent, new SubProgressMonitor(monitor, 250)));
    } finally {
      monitor.done();
    }
  }
  
  protected String computeTitle() {
    return NLS.bind(Messages.RemoteContentCompareEditorInput_2, getLeftContentLabel(), getRightContentLabel());
  }
  
  protected String getLeftContentLabel() {
    return fLeftContent.toString();
  }
  
  protected String getRightContentLabel() {
    return fRightContent.toString();
  }
  
  protected RemoteContent getRemoteContent(IContent content, IProgressMonitor monitor) {
    // Both paths spend 500 of the 1000 units retrieving and 500 buffering.
    SubMonitor progress = SubMonitor.convert(monitor, Messages.RemoteContentCompareEditorInput_3, 1000);
    try {
      RemoteContent rc;
      if (content != null) {
        IContentManager contentManager = fRepository.contentManager();

        // Normalization is on unless the system property is set to something other than true,
        // which Boolean.valueOf reads ignoring case.
        final String enableNormalize = System.getProperty("com.ibm.team.process.enableNormalizeOnCompare", Boolean.TRUE.toString());
        DisposableInputStreamProvider buffer;

        // The normalizing path reads the whole content into memory and decodes it with the
        // content's character encoding. It then normalizes the XML and re-encodes it with the same
        // encoding before buffering. The other path buffers the retrieved stream directly.
        if (Boolean.valueOf(enableNormalize)) {
          // Store the repo content in a ByteArrayOutputStream then convert the stream to a String.
          ByteArrayOutputStream outStream = new ByteArrayOutputStream();
          contentManager.retrieveContent(content, outStream, progress.newChild(500));
          // Instantiate the String of the stream using the contents encoding.
          String processXML = new String(outStream.toByteArray(), content.getCharacterEncoding());
          // Call normalizeXML() with the process xml to sort all the process variables.
          String normalizedProcessXML = XMLUtil.normalizeXML(processXML);
          // Convert the normalizedProcessXML String into an inputStream to be passed to the TemporaryOutputStream.
          InputStream inputStream = new ByteArrayInputStream(normalizedProcessXML.getBytes(content.getCharacterEncoding()));
          buffer = TemporaryOutputStream.createLocalBuffer(inputStream, progress.newChild(500));
        } else {
          buffer = TemporaryOutputStream.createLocalBuffer(contentManager.retrieveContentStream(content, progress.newChild(500)), progress.newChild(500));
        }
        
        // Every buffer created is recorded so handleDispose can release it.
        fDisposables.add(buffer);
        rc = new RemoteContent(buffer, content.getCharacterEncoding());
      } else {
        // A null content becomes an empty side rather than an error.
        rc = new RemoteContent(null, null);
      }
      return rc;
    } catch (IOException e) {
      ProcessIdeUIPlugin.getDefault().log(e);
      return null;
    } catch (TeamRepositoryException e) {
    	ProcessIdeUIPlugin.getDefault().log(e);
      return null;
    } catch (TransformerException e) {
      ProcessIdeUIPlugin.getDefault().log(e);
      return null;
    } finally {
      monitor.done();
    }
  }

  protected IContent getLeftContent() {
    return fLeftContent;
  }
  
  protected IContent getRightContent() {
    return fRightContent;
  }
  
  protected ITeamRepository getRepository() {
    return fRepository;
  }
  
  /**
   * @see org.eclipse.compare.CompareEditorInput#handleDispose()
   */
  @Override
  protected void handleDispose()
  {
    super.handleDispose();
    // Each buffer is disposed on its own; an IOException on one is swallowed so the remaining
    // buffers are still disposed.
    Iterator iterator = fDisposables.iterator();
    while (iterator.hasNext()) {
      DisposableInputStreamProvider buffer = (DisposableInputStreamProvider)iterator.next();
      try {
        buffer.dispose();
      } catch (IOException e) {
        // Ignore
      }
    }      
  }
}
