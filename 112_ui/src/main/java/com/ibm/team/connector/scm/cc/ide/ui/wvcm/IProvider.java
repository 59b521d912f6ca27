/*
 * Contract for the provider wrapper: the underlying WVCM provider plus stream listing and stream
 * lookup by name with optional progress monitors.
 */
package com.ibm.team.connector.scm.cc.ide.ui.wvcm;

import com.ibm.team.connector.scm.cc.ide.ui.StreamWrapper;

import java.util.ArrayList;

import javax.wvcm.Stream;
import javax.wvcm.WorkspaceProvider;

import org.eclipse.core.runtime.IProgressMonitor;

public interface IProvider {
    public WorkspaceProvider getWProvider();
    public ArrayList<StreamWrapper> getAllStreams(IProgressMonitor monitor);
    public ArrayList<StreamWrapper> getAllClonedStreams(IProgressMonitor monitor);
	public Stream lookupStreamFromName(String streamName, IProgressMonitor monitor) throws InteropWrappedException;
}
