/*
 * Prepends the required text to each file's contents through the workspace API instead of an
 * editor. All files are rewritten inside one workspace run on the root with AVOID_UPDATE, so
 * resource change notifications are batched until the run ends. Each file is read in its own
 * charset, and the insert text has its line delimiters converted to match that file. The result is
 * written back with KEEP_HISTORY, so the earlier contents stay in local history.
 */
package com.ibm.team.process.internal.definitions.ide.ui.deliver;

import com.ibm.team.process.internal.definitions.ide.ui.DefinitionsIdeUIPlugin;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

/**
 * The same as InsertRequiredTextResolutionDelegate but inserts the text in a headless manner without
 * opening an editor.
 */
public class InsertRequiredTextHeadlessResolution extends InsertRequiredTextResolutionDelegate {

	/**
	 * Errors are handled per file: an IOException or CoreException on one file is logged and the
	 * loop goes on to the next, and the method returns true either way. Progress allots 1000 units
	 * per file through the sub-monitor handed to setContents, so three files give a total of 3000.
	 */
	protected boolean insertText(final List files, final String insertText, IProgressMonitor monitor) {
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		try {
			workspace.run(new IWorkspaceRunnable() {
				public void run(IProgressMonitor monitor) throws CoreException {
					monitor.beginTask(Messages.InsertRequiredTextHeadlessResolution_0, files.size() * 1000);
					for(Iterator iter = files.iterator(); iter.hasNext();) {
						IFile file = (IFile) iter.next();
						OutputStreamWriter writer = null;
						try {
							String fileContents = readFile(file);
							String charset = file.getCharset();
							ByteArrayOutputStream content = new ByteArrayOutputStream();
							writer = new OutputStreamWriter(content, charset);
							writer.write(convertLineDelimiters(insertText, fileContents).toCharArray());
							writer.write(fileContents);
							writer.flush();
							ByteArrayInputStream outputStream = new ByteArrayInputStream(content.toByteArray());
							file.setContents(outputStream, IResource.KEEP_HISTORY, new SubProgressMonitor(monitor, 1000));
						} catch (IOException e) {
							DefinitionsIdeUIPlugin.getDefault().log(e);
						} catch (CoreException e) {
							DefinitionsIdeUIPlugin.getDefault().log(e.getStatus());
						} finally {
							if(writer != null) {
								try {
									writer.close();
								} catch (IOException e) {
									DefinitionsIdeUIPlugin.getDefault().log(e);
								}
							}
						}
					}
				}
			}, workspace.getRoot(), IWorkspace.AVOID_UPDATE, monitor);
		} catch (CoreException e) {
			DefinitionsIdeUIPlugin.getDefault().log(e.getStatus());
		}
		return true;
	}
	
	
	/**
	 * Reads the whole file contents using the file's charset.
	 */
	private String readFile(IFile file) throws IOException, CoreException {
		StringBuffer buffer = new StringBuffer();
		BufferedReader reader = null;
		try {
			String charset = file.getCharset();
			reader = new BufferedReader(new InputStreamReader(file.getContents(), charset));
			// Reads up to 4000 characters at a time until read returns -1, appending only the
			// count returned, so a short final read does not copy stale characters left from the
			// previous chunk.
			char[] chars = new char[4000];
			for (;;) {
				int read = reader.read(chars);
					if (read == -1) {
						break;
					}
					buffer.append(chars, 0, read);
			}
	        return buffer.toString();
		} finally {
	        // A failure to close is logged, not thrown, so it cannot replace the contents already
	        // returned or an earlier exception.
	        if (reader != null) {
	        	try {
	        		reader.close();
	        	} catch (IOException e) {
	        		DefinitionsIdeUIPlugin.getDefault().log(e);
	        	}
	        }
		}
    }

}
