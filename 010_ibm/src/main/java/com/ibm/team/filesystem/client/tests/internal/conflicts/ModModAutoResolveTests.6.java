/*
 * Exercises the client auto-resolve operation on conflicts between two remote workspaces that
 * share one component: the workspace connection and its child workspace connection. Each test
 * changes the same items differently in both workspaces, loads the child into an Eclipse sandbox,
 * and accepts the other workspace's incoming changes into it, which leaves conflicts in the child.
 * It then reads the child's conflict report, feeds every conflict and auto-merge change into one
 * auto-resolve operation, and runs it. Last, it checks that no conflicts remain and that the
 * merged state matches the expected result, both in the repository and on disk.
 */
package com.ibm.team.filesystem.client.tests.internal.conflicts;

import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.IFileSystemView;
import com.ibm.team.filesystem.client.ILocalChange;
import com.ibm.team.filesystem.client.IOperationFactory;
import com.ibm.team.filesystem.client.ISandbox;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.ResourceType;
import com.ibm.team.filesystem.client.internal.IRepositoryResolver;
import com.ibm.team.filesystem.client.internal.PathLocation;
import com.ibm.team.filesystem.client.internal.Shareable;
import com.ibm.team.filesystem.client.internal.SharingManager;
import com.ibm.team.filesystem.client.internal.utils.ConfigurationFacade;
import com.ibm.team.filesystem.client.operations.AutoResolveConflictsDilemmaHandler;
import com.ibm.team.filesystem.client.operations.IAutoResolveConflictsOperation;
import com.ibm.team.filesystem.client.operations.IFailedAutoResolveRequest;
import com.ibm.team.filesystem.client.operations.ILoadOperation;
import com.ibm.team.filesystem.client.operations.IWorkspaceUpdateOperation;
import com.ibm.team.filesystem.client.operations.MarkAsMergedDilemmaHandler;
import com.ibm.team.filesystem.client.operations.WorkspaceUpdateDilemmaHandler;
import com.ibm.team.filesystem.client.tests.internal.core.AbstractAutoRegistryLoginTest;
import com.ibm.team.filesystem.client.tests.internal.utils.FileSystemComparator;
import com.ibm.team.filesystem.client.tests.internal.utils.ResourceTestUtils;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.IFileItemHandle;
import com.ibm.team.filesystem.common.ILogicalChange;
import com.ibm.team.filesystem.common.ILogicalConflict;
import com.ibm.team.filesystem.common.ILogicalConflictReport;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.dto.IChangeHistorySyncReport;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Each test builds its own pair of workspaces through ResourceTestUtils.createRemoteWorkspaces, so
 * the tests share no state beyond the repository connection inherited from the login base class.
 */
public class ModModAutoResolveTests extends AbstractAutoRegistryLoginTest {

    /*
     * Both workspaces change the user properties of the component root differently.
     * The child workspace accepts the other workspace's changes, gets a property conflict
     * and auto resolves it; the result is expected to hold the changes of both sides.
     */
    public void testComponentRootProperties() throws Exception {
        
    	String projectName = this.getProjectName();

        String project = "/componentDir/";
        // The returned map holds the item handle for each listed path, plus the two workspace
        // connections and the component under fixed keys, which the casts below read back.
        Map<String, IItemHandle> pathToFileItems = ResourceTestUtils.createRemoteWorkspaces(repo, null, getProjectName(), new String[] {
                project, 
                project + "src/",
                project + "src/a/",
                project + "src/b.txt",
        });
        
        IWorkspaceConnection mikeWs = (IWorkspaceConnection) pathToFileItems.get("workspaceConnection");
        IWorkspaceConnection zoeWs = (IWorkspaceConnection) pathToFileItems.get("childWorkspaceConnection");
        IComponent component = (IComponent) pathToFileItems.get("component");
        IFolderHandle componentRoot = component.getRootFolder();
        
        // Baseline of four properties with the same value; both workspaces start from it so that
        // only the later edits differ.
        Map<String, String> commonConflictProperties = new HashMap<String, String>();
        commonConflictProperties.put("p1", "initialValue");
        commonConflictProperties.put("p2", "initialValue");
        commonConflictProperties.put("p3", "initialValue");
        commonConflictProperties.put("p4", "initialValue");
        // The expected merge starts from the baseline and receives every edit made on either side.
        // Trace: side one removes p1, sets p3 to changedValue and adds newProperty1; side two
        // removes p2, sets p4 to anotherValue and adds newProperty2. The result is
        // p3=changedValue, p4=anotherValue, newProperty1 and newProperty2, with p1 and p2 gone. No
        // key is edited by both sides, so a full merge keeps all six edits.
        Map<String, String> autoMergeResult = new HashMap<String, String>(commonConflictProperties);
        
        Map<String, String> goodProperties1 = new HashMap<String, String>(commonConflictProperties);
        goodProperties1.put("newProperty1", "initialValue1");
        autoMergeResult.put("newProperty1", "initialValue1");
        
        goodProperties1.put("p3", "changedValue");
        autoMergeResult.put("p3", "changedValue");

        goodProperties1.remove("p1");
        autoMergeResult.remove("p1");

        Map<String, String> goodProperties2 = new HashMap<String, String>(commonConflictProperties);
        goodProperties2.put("newProperty2", "initialValue2");
        autoMergeResult.put("newProperty2", "initialValue2");
        
        goodProperties2.put("p4", "anotherValue");
        autoMergeResult.put("p4", "anotherValue");
        
        goodProperties2.remove("p2");
        autoMergeResult.remove("p2");
        
        // workspace 1 : put to same value
        IChangeSetHandle cs = ResourceTestUtils.modifyRemoteProperties(mikeWs, component, null, pathToFileItems, new String[] {
                "/"
        }, new Map[] {
                commonConflictProperties,
        });
        // Accepting the baseline change set into the child makes it common history. Without it,
        // both sides would set p1 to p4 independently and add conflicts of their own on those
        // keys.
        zoeWs.accept(0, Collections.singletonList(cs), null, null);       
        

        // Different property changes in each workspace.
        ResourceTestUtils.modifyRemoteProperties(mikeWs, component, null, pathToFileItems, new String[] {
                "/"
        }, new Map[] {
                goodProperties1,
        });
        // This edit runs after the child already holds the baseline, so the two workspaces now
        // diverge only in goodProperties1 versus goodProperties2.
        ResourceTestUtils.modifyRemoteProperties(zoeWs, component, null, pathToFileItems, new String[] {
                "/"
        }, new Map[] {
                goodProperties2,
        });       
        
        
        ISandbox sandbox = ResourceTestUtils.getSandbox();
        IProject eclipseProject = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
        // The project must not exist yet, so the load below creates it fresh from the child
        // workspace.
        assertFalse(eclipseProject.exists());
        ILoadOperation loadOp = IOperationFactory.instance.getLoadOperation(null);
        // Loads the component root of the child workspace into the sandbox under the project name,
        // so the root's properties get a local shareable whose metadata is checked at the end.
        loadOp.requestLoadAs(sandbox, null, projectName, zoeWs, component, componentRoot);
        loadOp.setEclipseSpecificLoadOptions(1);
        loadOp.run(null);
        FileSystemComparator comparator = new FileSystemComparator((Shareable) SharingManager.getInstance().findShareable(new PathLocation(eclipseProject.getLocation()), ResourceType.FOLDER));
        // Confirms the loaded tree matches the child workspace before any accept, ignoring the
        // .project file, which the Eclipse load writes locally.
        comparator.assertEquals(zoeWs, component, componentRoot, new HashSet<String>(Collections.singleton("/" + projectName + "/.project")));

        
        // The sync report lists what the other workspace has that the child lacks; the accept
        // below uses it as the set of incoming changes.
        IChangeHistorySyncReport syncReport = zoeWs.compareTo(mikeWs, 0, Collections.EMPTY_LIST, null);

        
        // When the update finds local changes that are not checked in, this handler always answers
        // with the fixed value 3, so the accept runs without asking.
        WorkspaceUpdateDilemmaHandler acceptDilemmaHandler = new WorkspaceUpdateDilemmaHandler() {
            @Override
            public int uncheckedInChanges(Map<ConfigurationFacade, Collection<ILocalChange>> changes) {
                return 3;
            }
        };
        
        IWorkspaceUpdateOperation acceptOp = IOperationFactory.instance.getWorkspaceUpdateOperation(acceptDilemmaHandler);
        acceptOp.accept(zoeWs, mikeWs, syncReport);
        acceptOp.run(null);
        
        /*
         * fetch the conflict report
         */
        
        IFileSystemView zoeFSV = FileSystemCore.getFileSystemManager(repo).getFileSystemView(zoeWs);
        ILogicalConflictReport conflictReport = zoeFSV.conflictReport(null);
                
        // Both sides changed the same item, the component root, so the accept yields exactly one
        // property conflict and nothing that merges automatically.
        assertEquals(1,conflictReport.conflicts().size());
        assertEquals(0,conflictReport.autoMergeChanges().size());
 
        
        // Only the mark-as-merged step is customised; it answers 0 whenever unchecked-in local
        // changes are reported during resolution.
        AutoResolveConflictsDilemmaHandler dilemmaHandler = new AutoResolveConflictsDilemmaHandler() {

			@Override
			public MarkAsMergedDilemmaHandler getMarkAsMergedDilemmaHandler() {
				return new MarkAsMergedDilemmaHandler() {

					@Override
					public int uncheckedInChanges(
							Collection<ILocalChange> changes) {
						return 0;
					}
				};
			}
		};
		IAutoResolveConflictsOperation op = IOperationFactory.instance
				.getAutoResolveConflictsOperation(dilemmaHandler,
						IRepositoryResolver.EXISTING_SHARED);
        
        // Conflicts and auto-merge changes are only queued here; nothing is resolved until run is
        // called. Both collections are walked so that the resolved count below covers every entry
        // in the report.
        for (ILogicalConflict conflict : conflictReport.conflicts()) {
        	op.autoResolveConflict(zoeWs, conflictReport, conflict);
        }
        for (ILogicalChange change : conflictReport.autoMergeChanges()) {
        	op.autoResolveConflict(zoeWs, conflictReport, change);
        }
        op.run(null);
        
        assertEquals(1, op.numberOfConflictsResolved());
        
        // The report is read again so the checks see the state that the run left behind rather
        // than the report taken before it.
        conflictReport = zoeFSV.conflictReport(null);
        
        // Conflicts should be resolved.  
        assertEquals(0, conflictReport.conflicts().size());
        assertEquals(0, conflictReport.autoMergeChanges().size());
        
        
        // The merged properties are checked in three places: the item in the child workspace
        // configuration, then the sandbox's current and original metadata for the loaded root. All
        // three must equal autoMergeResult, which shows the merge was checked in and the local
        // copy was brought up to date.
        IVersionable versionable = zoeWs.configuration(component).fetchCompleteItem(componentRoot, null);        
        ResourceTestUtils.assertSameProperties(autoMergeResult, (Map)versionable.getUserProperties());
        
        IShareable shareable = sandbox.findShareable(zoeWs.getContextHandle(), component, componentRoot, null);
        ResourceTestUtils.assertSameProperties(autoMergeResult, (Map)shareable.getMetadataProperties(null).getCurrentProperties());
        ResourceTestUtils.assertSameProperties(autoMergeResult, (Map)shareable.getMetadataProperties(null).getOriginalProperties());
    	
    }
    
    /**
     * Covers file conflicts that combine executable-flag flips with content edits across eight
     * files. The pattern varies per file: both sides flip, one side flips while the other edits
     * content, or both flip and one side also edits content. The text merger is supplied for files
     * the operation cannot merge on its own.
     */
    public void testExecutable() throws Exception {

        String project = getProjectPrefix();

        
        Map<String, IItemHandle> pathToFileItems = ResourceTestUtils.createRemoteWorkspaces(repo, null, getProjectName(), new String[] {
                project, 
                project + "src/",
                project + "src/a.txt",
                project + "src/b.bat",
                project + "src/c.bat",
                project + "src/e.bat",
                project + "src/f.txt",
                project + "src/g.txt",
                project + "src/h.txt",
                project + "src/i.bat",
        });
        
        IWorkspaceConnection mikeWs = (IWorkspaceConnection) pathToFileItems.get("workspaceConnection");
        IWorkspaceConnection zoeWs = (IWorkspaceConnection) pathToFileItems.get("childWorkspaceConnection");
        IComponentHandle component = (IComponentHandle) pathToFileItems.get("component");
        

        HashSet excludes = new HashSet();
        excludes.add(project + ".project");


        /*
		 * Flip the executable flag and/or modify the content of each file
		 * in one or both workspaces.
		 */
		flipExecutable(mikeWs, component, pathToFileItems, project + "src/a.txt");
		flipExecutable(zoeWs, component, pathToFileItems, project + "src/a.txt");
		
		flipExecutable(mikeWs, component, pathToFileItems, project + "src/b.bat");
		flipExecutable(zoeWs, component, pathToFileItems, project + "src/b.bat");
		
		flipExecutable(mikeWs, component, pathToFileItems, project + "src/c.bat");
		ResourceTestUtils.modifyRemoteFiles(zoeWs, component, null, pathToFileItems, new String[] {
                project + "src/c.bat",
        });

		
		flipExecutable(zoeWs, component, pathToFileItems, project + "src/e.bat");
		ResourceTestUtils.modifyRemoteFiles(mikeWs, component, null, pathToFileItems, new String[] {
                project + "src/e.bat",
        });
		
		
		flipExecutable(zoeWs, component, pathToFileItems, project + "src/f.txt");
		ResourceTestUtils.modifyRemoteFiles(mikeWs, component, null, pathToFileItems, new String[] {
                project + "src/f.txt",
        });
		
		flipExecutable(zoeWs, component, pathToFileItems, project + "src/g.txt");
		ResourceTestUtils.modifyRemoteFiles(mikeWs, component, null, pathToFileItems, new String[] {
                project + "src/g.txt",
        });
		
		flipExecutable(mikeWs, component, pathToFileItems, project + "src/h.txt");
		flipExecutable(zoeWs, component, pathToFileItems, project + "src/h.txt");
		// For h.txt the first workspace gets two separate change sets, a flip followed by a
		// content edit, while the child only flips.
		ResourceTestUtils.modifyRemoteFiles(mikeWs, component, null, pathToFileItems, new String[] {
                project + "src/h.txt",
        });
		
		flipExecutable(mikeWs, component, pathToFileItems, project + "src/i.bat");
		flipExecutable(zoeWs, component, pathToFileItems, project + "src/i.bat");
		ResourceTestUtils.modifyRemoteFiles(mikeWs, component, null, pathToFileItems, new String[] {
                project + "src/i.bat",
        });
		

		
        
        /*
         * Load the child workspace into Eclipse
         */
        
        ResourceTestUtils.checkoutToEclipse(zoeWs, component);
        // project.substring(1) drops the leading character of the prefix used for the remote
        // paths, giving the name under which checkoutToEclipse created the Eclipse project.
        IProject eclipseProject = ResourcesPlugin.getWorkspace().getRoot().getProject(project.substring(1));
        
        
        IChangeHistorySyncReport syncReport = zoeWs.compareTo(mikeWs, 0, Collections.EMPTY_LIST, null);
        
        WorkspaceUpdateDilemmaHandler acceptDilemmaHandler = new WorkspaceUpdateDilemmaHandler() {
            @Override
            public int uncheckedInChanges(Map<ConfigurationFacade, Collection<ILocalChange>> changes) {
                return 3;
            }
        };
        
        IWorkspaceUpdateOperation acceptOp = IOperationFactory.instance.getWorkspaceUpdateOperation(acceptDilemmaHandler);
        acceptOp.accept(zoeWs, mikeWs, syncReport);
        acceptOp.run(null);
        
        
        
        FileSystemComparator comparator = new FileSystemComparator((Shareable) SharingManager.getInstance().findShareable(new PathLocation(eclipseProject.getLocation()), ResourceType.FOLDER));

        /*
         * fetch the conflict report
         */
        
        IFileSystemView zoeFSV = FileSystemCore.getFileSystemManager(repo).getFileSystemView(zoeWs);
        ILogicalConflictReport conflictReport = zoeFSV.conflictReport(null);
                
        // The accept leaves six conflicts and two auto-merge changes, eight entries in all, one
        // for each modified file.
        assertEquals(6,conflictReport.conflicts().size());
        assertEquals(2,conflictReport.autoMergeChanges().size());
 
        
        AutoResolveConflictsDilemmaHandler dilemmaHandler = new AutoResolveConflictsDilemmaHandler() {

			@Override
			public MarkAsMergedDilemmaHandler getMarkAsMergedDilemmaHandler() {
				return new MarkAsMergedDilemmaHandler() {

					@Override
					public int uncheckedInChanges(
							Collection<ILocalChange> changes) {
						return 0;
					}
				};
			}
			
			// Retry failed merges with the plain text content merger.
			@Override
			public int missingStorageMerger(
					Collection<IFailedAutoResolveRequest> unknownTypes,
					Collection<IFailedAutoResolveRequest> itemsWithNoHandlers,
					IProgressMonitor monitor) {
				for (IFailedAutoResolveRequest request : unknownTypes) {
					request.setRetryMerge(true);
					request.defaultContentTypeMerger("org.eclipse.core.runtime.text");
				}
				for (IFailedAutoResolveRequest request : itemsWithNoHandlers) {
					request.setRetryMerge(true);
					request.defaultContentTypeMerger("org.eclipse.core.runtime.text");
				}
				return 0;
			}
		};
		IAutoResolveConflictsOperation op = IOperationFactory.instance
				.getAutoResolveConflictsOperation(dilemmaHandler,
						IRepositoryResolver.EXISTING_SHARED);
        
        for (ILogicalConflict conflict : conflictReport.conflicts()) {
        	op.autoResolveConflict(zoeWs, conflictReport, conflict);
        }
        for (ILogicalChange conflict : conflictReport.autoMergeChanges()) {
        	op.autoResolveConflict(zoeWs, conflictReport, conflict);
        }
        op.run(null);
        
        // All eight queued entries (six conflicts plus two auto-merge changes) must be counted as
        // resolved; any request that failed even after the text-merger retry would lower this
        // number.
        assertEquals(8, op.numberOfConflictsResolved());
        
        conflictReport = zoeFSV.conflictReport(null);
        
        // Conflicts should be resolved.  
        assertEquals(0, conflictReport.conflicts().size());
        assertEquals(0, conflictReport.autoMergeChanges().size());
        
        
        // The comparator is rebuilt after the resolve so that it starts from the sandbox as it now
        // is. The final check compares the on-disk project against the child workspace, again
        // ignoring .project, which shows the merged content and flags reached the local files.
        comparator = new FileSystemComparator((Shareable) SharingManager.getInstance().findShareable(new PathLocation(eclipseProject.getLocation()), ResourceType.FOLDER));
        comparator.assertEquals(zoeWs, component, ResourceTestUtils.getHandle(eclipseProject), new HashSet(Collections.singleton(project + ".project")));


    }
    
    /**
     * Toggles the executable flag of the file at the given path in one workspace and records it as
     * a change set of its own. The path must be a key in pathToFileItems that maps to a file
     * handle, or the cast fails. Calling it twice on the same file in the same workspace restores
     * the original flag, because each call fetches the latest state first.
     */
    private void flipExecutable(IWorkspaceConnection ws, IComponentHandle component, Map<String, IItemHandle> pathToFileItems,
            String path) throws TeamRepositoryException {
    	IFileItemHandle fh = (IFileItemHandle) pathToFileItems.get(path);
    	// A working copy is needed because the fetched item cannot be changed directly; only the
    	// copy's new state is saved.
    	IFileItem file = (IFileItem) ws.configuration(component).fetchCompleteItem(fh, null).getWorkingCopy();
        IChangeSetHandle cs =  ws.createChangeSet(component, null);        
        file.setExecutable(!file.isExecutable());
        
        
        // The saved file is committed into the new change set, which is then closed so that later
        // edits to the same file go into a separate change set.
        ws.commit(cs, Collections.singletonList(ws.configurationOpFactory().save(file)), null);
        ws.closeChangeSets(Collections.singletonList(cs), null);
    }
}
