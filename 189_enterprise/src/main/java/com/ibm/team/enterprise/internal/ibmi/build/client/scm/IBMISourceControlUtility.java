package com.ibm.team.enterprise.internal.ibmi.build.client.scm;

import com.ibm.team.build.internal.scm.AcceptReport;
import com.ibm.team.build.internal.scm.BuildWorkspaceDescriptor;
import com.ibm.team.build.internal.scm.RepositoryManager;
import com.ibm.team.build.internal.scm.SourceControlUtility;
import com.ibm.team.filesystem.client.FileSystemStatusException;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.teami.filesystem.client.internal.operations.AcceptIReport;

import java.io.PrintWriter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * 
 * Wrapper class used to contain IBMI SCM related source functionality unneeded by 
 * client tooling but useful when a Jazz Build Engine runs.
 * 
 */
public class IBMISourceControlUtility  {


	static{
		// Start the Jazz platform if it is not running yet
		if(!TeamPlatform.isStarted()){
			// The platform is started once, when this class is first loaded, so later calls find
			// it running.
			TeamPlatform.startup();
			new IBMISourceControlUtility();
		}
	}



	private IBMISourceControlUtility() {
	}

	/**
	 * Loads the workspace into the file copy area on the IBM i system.
	 * 
	 * @param repository
	 * @param workspaceHandle
	 * @param clearLibs
	 * @param report
	 * @param writer
	 * @param objectLibrariesPerProject
	 * @param ccsidMapping
	 * @param properties
	 * @param monitor
	 * @return status of the load operation
	 * @throws TeamRepositoryException
	 * @throws FileSystemStatusException
	 */
	public static IStatus updateFileCopyArea(ITeamRepository repository,
			IWorkspaceHandle workspaceHandle,
			boolean clearLibs,
			AcceptIReport report,
			PrintWriter writer,
			Hashtable<String, String> objectLibrariesPerProject,
			String ccsidMapping,
			HashMap<String, String> properties,
			IProgressMonitor monitor) throws TeamRepositoryException, FileSystemStatusException {

		//launch load operation
		IStatus status = Status.OK_STATUS;

		com.ibm.teami.filesystem.client.internal.operations.LoadIOperation loadOp = 
			new com.ibm.teami.filesystem.client.internal.operations.LoadIOperation(
					repository,
					workspaceHandle,
					com.ibm.etools.iseries.util.AS400Factory.getInstance().getAS400(),
					clearLibs,
					report,
					writer,
					objectLibrariesPerProject,
					ccsidMapping,
					properties);

		try{
			status = loadOp.run(monitor);
			
		}catch(final FileSystemStatusException exception){
			// The rethrown exception carries the same status, and its message adds every status
			// message below it. The caught exception is not attached as its cause.
			throw new FileSystemStatusException(exception.getStatus()) {
				private static final long serialVersionUID = 1L;				
				@Override
				public String getMessage(){
					StringBuffer messages = new StringBuffer(super.getMessage());
					messages.append(System.getProperty("line.separator"));
					getChildStatusMessages(new IStatus[] {exception.getStatus()}, messages); 
					return messages.toString();
				}				
			};
		}
		
		return status;
	}

	/**
	 * This walks the status tree depth-first, one message per line. For example, a status "A" with
	 * a child "B" appends "A", newline, "B", newline.
	 */
	private static void getChildStatusMessages(IStatus[] children, StringBuffer messages){		
		String newLine = System.getProperty("line.separator");
		for(IStatus status: children){
			messages.append(status.getMessage());
			messages.append(newLine); 			
			getChildStatusMessages(status.getChildren(), messages); 
		}
	}
	
	/**
	 * Checks the build workspace for incoming changes.
	 * @param manager 
	 * @param workspace 
	 * @param monitor 
	 * 
	 * @throws TeamRepositoryException
	 */
	public static AcceptIReport checkForIncoming(RepositoryManager manager,
			BuildWorkspaceDescriptor workspace, IProgressMonitor monitor) throws TeamRepositoryException {
		// check with wrapper
		AcceptReport report = SourceControlUtility.checkForIncoming(manager,workspace,monitor);
		// convert to IReport;
		return reportToIReport(report, manager, workspace, monitor); 
	}

	/**
	 * Accepts all incoming changes into the build workspace.
	 * @param manager 
	 * @param workspace 
	 * @param snapshotName 
	 * @param monitor 
	 * 
	 * @throws TeamRepositoryException
	 */
	public static AcceptIReport acceptAllIncoming(RepositoryManager manager,
			BuildWorkspaceDescriptor workspace, String snapshotName, IProgressMonitor monitor) throws TeamRepositoryException {
		// accept with wrapper
		AcceptReport report = SourceControlUtility.acceptAllIncoming(manager,workspace,snapshotName,monitor);
		// convert to IReport;
		return reportToIReport(report, manager, workspace, monitor); 
	}
	
	/**
	 * Converts an SCM AcceptReport into an AcceptIReport.
	 * 
	 * @param report SCM report to convert
	 * @param manager 
	 * @param workspace 
	 * @param monitor
	 * @return the converted report
	 * @throws TeamRepositoryException
	 */
	private static AcceptIReport reportToIReport(AcceptReport report, RepositoryManager manager,
			BuildWorkspaceDescriptor workspace, IProgressMonitor monitor)
			throws TeamRepositoryException {
		AcceptIReport iReport = new AcceptIReport();
		// Arrays.asList gives a fixed-size view of the report's array.
		iReport.addAcceptChangeSets( Arrays.asList( report.getAcceptChangeSets() ) );
		
		IBaselineHandle[] baselineHandles = report.getComponentBaselines();
		// The workspace connection is only used here to reach the repository's item manager.
		IWorkspaceConnection connection = workspace.getConnection(manager, false, monitor);
		for(IBaselineHandle bh : baselineHandles){
			// Each handle is fetched in full, one repository call per baseline, before it is added
			// to the report.
			IBaseline baselineOfComponent = (IBaseline) connection.teamRepository().itemManager().fetchCompleteItem(bh,0,monitor);
			iReport.addComponentBaseline( baselineOfComponent );
		}
		iReport.addDiscardChangeSets( Arrays.asList( report.getDiscardChangeSets() ) );
		iReport.addSnapshot( report.getSnapshot() );
		
		// Add the added components
		for(IComponentHandle ch : report.getComponentAdds()){
			iReport.componentAdd(ch);
		}

		return iReport;
	}
}
