/*
 * Checks how the auto-resolve operation merges user properties when two repository workspaces edit
 * the same folders and files differently. testProperties gives both workspaces a common property
 * base and then makes diverging property or content edits on each side. It loads the child
 * workspace into Eclipse, accepts the parent's changes into it, and queues every resulting
 * conflict and auto-merge change on one auto-resolve operation. It then compares each path's
 * repository properties with the local shareable's current and original metadata. The base must be
 * accepted before the diverging edits so both sides share an ancestor, and the conflict report
 * must be read only after the accept has run.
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
import com.ibm.team.filesystem.client.internal.RelativeLocation;
import com.ibm.team.filesystem.client.internal.Shareable;
import com.ibm.team.filesystem.client.internal.SharingManager;
import com.ibm.team.filesystem.client.internal.utils.ConfigurationFacade;
import com.ibm.team.filesystem.client.operations.AutoResolveConflictsDilemmaHandler;
import com.ibm.team.filesystem.client.operations.IAutoResolveConflictsOperation;
import com.ibm.team.filesystem.client.operations.IWorkspaceUpdateOperation;
import com.ibm.team.filesystem.client.operations.MarkAsMergedDilemmaHandler;
import com.ibm.team.filesystem.client.operations.WorkspaceUpdateDilemmaHandler;
import com.ibm.team.filesystem.client.tests.internal.core.AbstractAutoRegistryLoginTest;
import com.ibm.team.filesystem.client.tests.internal.utils.FileSystemComparator;
import com.ibm.team.filesystem.client.tests.internal.utils.ResourceTestUtils;
import com.ibm.team.filesystem.common.ILogicalChange;
import com.ibm.team.filesystem.common.ILogicalConflict;
import com.ibm.team.filesystem.common.ILogicalConflictReport;
import com.ibm.team.filesystem.common.internal.FileItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.dto.IChangeHistorySyncReport;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;

@SuppressWarnings("restriction")
public class ModModAutoResolveTests extends AbstractAutoRegistryLoginTest {
	public void testProperties() throws Exception {
		final String project = getProjectPrefix();

		// createRemoteWorkspaces returns one map that holds the path-keyed item handles along with
		// the workspace connections and the component under fixed string keys. Folder paths end in
		// "/" and files do not, and the same keys are used later to fetch each item.
		Map<String, IItemHandle> pathToFileItems = ResourceTestUtils
				.createRemoteWorkspaces(
						repo,
						null,
						getProjectName(),
						new String[] {
								project,
								project + "src/",
								project + "src/a/",
								project + "src/b.txt",
								project + "src/c.txt",
								project + "src/e.txt",
								project + "src/f.txt",
								project + "src/g/",
								project + "src/h/",
								project + "src/i/", });
		// Edits made in mikeWs are later accepted into zoeWs, so zoe's side is the one that gets
		// the conflicts and is inspected afterwards.
		IWorkspaceConnection mikeWs = (IWorkspaceConnection) pathToFileItems.get("workspaceConnection");
		IWorkspaceConnection zoeWs = (IWorkspaceConnection) pathToFileItems.get("childWorkspaceConnection");
		IComponentHandle component = (IComponentHandle) pathToFileItems.get("component");

		// Base property set for folders g, h and i, where all four keys start at "initialValue".
		Map<String, String> commonConflictProperties = new HashMap<String, String>();
		commonConflictProperties.put("InitialProperty", "initialValue");
		commonConflictProperties.put("goodProperty1", "initialValue");
		commonConflictProperties.put("goodProperty2", "initialValue");
		commonConflictProperties.put("removedProperty", "initialValue");

		// Starting from the base, this set changes goodProperty1, adds newProperty1 and gives
		// removedProperty a new value. It goes to mike on g and to zoe on h.
		Map<String, String> changedConflictProperties = new HashMap<String, String>(commonConflictProperties);
		changedConflictProperties.put("newProperty1", "initialValue1");
		changedConflictProperties.put("goodProperty1", "changedValue");
		changedConflictProperties.put("removedProperty", "mod-del conflict");

		// Starting from the base, this set changes goodProperty2, adds newProperty2 and drops
		// removedProperty entirely. It goes to zoe on g and to mike on h and i, so each of those
		// folders pairs a change of removedProperty, or none, against its removal.
		Map<String, String> removedConflictProperties = new HashMap<String, String>(commonConflictProperties);
		removedConflictProperties.put("newProperty2", "initialValue2");
		removedConflictProperties.put("goodProperty2", "anotherValue");
		removedConflictProperties.remove("removedProperty");

		// Only goodProperty2 differs from the base. Given to zoe on i, it clashes with mike's
		// "anotherValue" for the same key, while mike also removes removedProperty.
		Map<String, String> modModChangedConflictProperties = new HashMap<String, String>(commonConflictProperties);
		modModChangedConflictProperties.put("goodProperty2", "a different changedValue");

		// Paths and maps are paired by array index. This change set writes the base onto g, h and
		// i.
		IChangeSetHandle cs = ResourceTestUtils.modifyRemoteProperties(mikeWs, component, null, pathToFileItems, new String[] {
				project + "src/g/", project + "src/h/", project + "src/i/" }, new Map[] { commonConflictProperties, commonConflictProperties, commonConflictProperties });
		// Zoe accepts the base change set, so g, h and i start from the same properties in both
		// workspaces. Without it, the later edits would have no shared ancestor to merge against.
		zoeWs.accept(0, Collections.singletonList(cs), null, null);

		HashSet<String> excludes = new HashSet<String>();
		excludes.add(project + ".project");
		// goodProperties and otherProperties have disjoint keys, while changedProperties reuses
		// goodProperties' keys with different values. Together they drive the add/add cases on a,
		// b and c.
		Map<String, String> goodProperties = new HashMap<String, String>();
		goodProperties.put("Prop1", "someValue");
		goodProperties.put("Prop2", "someValue");
		goodProperties.put("Prop3", "someValue");
		Map<String, String> otherProperties = new HashMap<String, String>();
		otherProperties.put("Prop4", "someValue");
		otherProperties.put("Prop5", "someValue");
		otherProperties.put("Prop6", "someValue");
		Map<String, String> changedProperties = new HashMap<String, String>();
		changedProperties.put("Prop1", "differentValue");
		changedProperties.put("Prop2", "differentValue");
		changedProperties.put("Prop3", "differentValue");
		// make the changes for conflict

		ResourceTestUtils.modifyRemoteProperties(mikeWs, component, null, pathToFileItems, new String[] {
				project + "src/a/", project + "src/b.txt", project + "src/c.txt", project + "src/g/", project + "src/h/", project + "src/i/" }, new Map[] {
				goodProperties, otherProperties, changedProperties, changedConflictProperties, removedConflictProperties, removedConflictProperties });
		// Zoe's edits on the same six paths as mike's: a gets identical sets on both sides, b gets
		// disjoint keys, c gets the same keys with different values, and g, h and i get the mirror
		// images of mike's maps.
		ResourceTestUtils.modifyRemoteProperties(zoeWs, component, null, pathToFileItems, new String[] { project + "src/a/", project + "src/b.txt", project + "src/c.txt", project + "src/g/",
				project + "src/h/", project + "src/i/" }, new Map[] { goodProperties, goodProperties, goodProperties, removedConflictProperties, changedConflictProperties,
				modModChangedConflictProperties });
		// make changes to both properties and contents for auto-merge
		ResourceTestUtils.modifyRemoteProperties(mikeWs, component, null, pathToFileItems, new String[] { project + "src/e.txt" }, new Map[] { goodProperties });
		// On e, mike changes only properties and zoe changes only content.
		ResourceTestUtils.modifyRemoteFiles(zoeWs, component, null, pathToFileItems, new String[] { project + "src/e.txt" });
		// make change to conflicting file for conflicting file properties
		ResourceTestUtils.modifyRemoteProperties(zoeWs, component, null, pathToFileItems, new String[] { project + "src/f.txt" }, new Map[] { goodProperties });
		// On f, the roles are reversed: zoe changes properties and mike changes content.
		ResourceTestUtils.modifyRemoteFiles(mikeWs, component, null, pathToFileItems, new String[] { project + "src/f.txt" });

		// load zoe's workspace into Eclipse
		ResourceTestUtils.checkoutToEclipse(zoeWs, component);
		// The sandbox is used below to find the local shareable for each path.
		ISandbox sandbox = ResourceTestUtils.getSandbox();
		// Drops the first character of the prefix to get the Eclipse project name.
		IProject eclipseProject = ResourcesPlugin.getWorkspace().getRoot().getProject(project.substring(1));
		// Confirms that the Eclipse copy matches zoe's workspace before any accept, ignoring the
		// generated .project file.
		FileSystemComparator comparator = new FileSystemComparator((Shareable) SharingManager.getInstance().findShareable(new PathLocation(eclipseProject.getLocation()), ResourceType.FOLDER));
		comparator.assertEquals(zoeWs, component, ResourceTestUtils.getHandle(eclipseProject), new HashSet<String>(Collections.singleton(project + ".project")));

		// Describes what mike's workspace has that zoe's does not. The accept below uses it as the
		// set of changes to bring in.
		IChangeHistorySyncReport syncReport = zoeWs.compareTo(mikeWs, 0, Collections.EMPTY_LIST, null);
		// Answers the unchecked-in-changes question with the fixed value 3, whose meaning is set
		// by WorkspaceUpdateDilemmaHandler.
		WorkspaceUpdateDilemmaHandler acceptDilemmaHandler = new WorkspaceUpdateDilemmaHandler() {
			@Override
			public int uncheckedInChanges(Map<ConfigurationFacade, Collection<ILocalChange>> changes) {
				return 3;
			}
		};
		IWorkspaceUpdateOperation acceptOp = IOperationFactory.instance.getWorkspaceUpdateOperation(acceptDilemmaHandler);
		// accept only queues the incoming changes; run applies them to zoe's workspace and local
		// files.
		acceptOp.accept(zoeWs, mikeWs, syncReport);
		acceptOp.run(null);

		comparator = new FileSystemComparator((Shareable) SharingManager.getInstance().findShareable(new PathLocation(eclipseProject.getLocation()), ResourceType.FOLDER));
		// The conflict report comes from zoe's file system view, so it reflects the state after
		// the accept.
		IFileSystemView zoeFSV = FileSystemCore.getFileSystemManager(repo).getFileSystemView(zoeWs);
		ILogicalConflictReport conflictReport = zoeFSV.conflictReport(null);
		// The accept leaves seven conflicts and one change that can be auto-merged.
		assertEquals(7, conflictReport.conflicts().size());
		assertEquals(1, conflictReport.autoMergeChanges().size());

		// During auto-resolve, the nested mark-as-merged handler answers its unchecked-in-changes
		// question with 0.
		AutoResolveConflictsDilemmaHandler dilemmaHandler = new AutoResolveConflictsDilemmaHandler() {
			@Override
			public MarkAsMergedDilemmaHandler getMarkAsMergedDilemmaHandler() {
				return new MarkAsMergedDilemmaHandler() {
					@Override
					public int uncheckedInChanges(Collection<ILocalChange> changes) {
						return 0;
					}
				};
			}
		};
		// All conflicts and auto-merge changes are queued on this single operation and applied
		// together by one run.
		IAutoResolveConflictsOperation op = IOperationFactory.instance.getAutoResolveConflictsOperation(dilemmaHandler, IRepositoryResolver.EXISTING_SHARED);
		for (ILogicalConflict conflict : conflictReport.conflicts()) {
			op.autoResolveConflict(zoeWs, conflictReport, conflict);
		}
		for (ILogicalChange change : conflictReport.autoMergeChanges()) {
			op.autoResolveConflict(zoeWs, conflictReport, change);
		}

		// Eight items were queued (seven conflicts plus one auto-merge change).
		op.run(null);

		// Four of the eight queued items count as resolved.
		assertEquals(4, op.numberOfConflictsResolved());

		conflictReport = zoeFSV.conflictReport(null);
		// Four conflicts remain afterwards and no auto-merge change is left.
		assertEquals(4, conflictReport.conflicts().size());
		assertEquals(0, conflictReport.autoMergeChanges().size());

		// folder with the same properties set on both sides
		IVersionable versionable = zoeWs.configuration(component).fetchCompleteItem((IVersionableHandle) pathToFileItems.get(project + "src/a/"), null);
		// Folder a received identical sets on both sides, so repository, current and original
		// properties all equal goodProperties.
		ResourceTestUtils.assertSameProperties(goodProperties, versionable.getUserProperties());
		IShareable shareable = sandbox.findShareable(new RelativeLocation(new Path(project + "src/a/").segments()), ResourceType.FOLDER);
		ResourceTestUtils.assertSameProperties(goodProperties, shareable.getMetadataProperties(null).getCurrentProperties());
		ResourceTestUtils.assertSameProperties(goodProperties, shareable.getMetadataProperties(null).getOriginalProperties());

		// file with different properties added on each side
		HashMap<String, String> expected = new HashMap<String, String>(goodProperties);
		// Expected value for b is the union of the two disjoint sets: Prop1 through Prop6, each
		// "someValue".
		expected.putAll(otherProperties);

		// The union must appear in the repository and in both local views, so the merge on b was
		// fully recorded in the workspace.
		versionable = zoeWs.configuration(component).fetchCompleteItem((IVersionableHandle) pathToFileItems.get(project + "src/b.txt"), null);
		ResourceTestUtils.assertSameProperties(expected, versionable.getUserProperties());
		shareable = sandbox.findShareable(new RelativeLocation(new Path(project + "src/b.txt").segments()), ResourceType.FILE);
		ResourceTestUtils.assertSameProperties(expected, shareable.getMetadataProperties(null).getCurrentProperties());
		ResourceTestUtils.assertSameProperties(expected, shareable.getMetadataProperties(null).getOriginalProperties());

		// file with the same properties given different values on each side
		versionable = zoeWs.configuration(component).fetchCompleteItem((IVersionableHandle) pathToFileItems.get(project + "src/c.txt"), null);
		// For c, zoe's values win: Prop1 to Prop3 stay "someValue", and mike's "differentValue" is
		// not taken.
		ResourceTestUtils.assertSameProperties(goodProperties, versionable.getUserProperties());
		shareable = sandbox.findShareable(new RelativeLocation(new Path(project + "src/c.txt").segments()), ResourceType.FILE);
		ResourceTestUtils.assertSameProperties(goodProperties, shareable.getMetadataProperties(null).getCurrentProperties());
		ResourceTestUtils.assertSameProperties(goodProperties, shareable.getMetadataProperties(null).getOriginalProperties());

		// folder where zoe removed a property that mike changed
		expected = new HashMap<String, String>(removedConflictProperties);
		// Expected local value for g is zoe's set (goodProperty2 "anotherValue", newProperty2, no
		// removedProperty) plus mike's newProperty1 and goodProperty1 "changedValue".
		// removedProperty stays absent because zoe deleted it, even though mike changed it.
		expected.put("newProperty1", "initialValue1");
		expected.put("goodProperty1", "changedValue");
		versionable = zoeWs.configuration(component).fetchCompleteItem((IVersionableHandle) pathToFileItems.get(project + "src/g/"), null);
		// The repository and the original local properties still hold zoe's set, so the merged
		// result exists only in the current local properties.
		ResourceTestUtils.assertSameProperties(removedConflictProperties, versionable.getUserProperties());
		shareable = sandbox.findShareable(new RelativeLocation(new Path(project + "src/g/").segments()), ResourceType.FOLDER);
		ResourceTestUtils.assertSameProperties(expected, shareable.getMetadataProperties(null).getCurrentProperties());
		ResourceTestUtils.assertSameProperties(removedConflictProperties, shareable.getMetadataProperties(null).getOriginalProperties());

		// folder where zoe changed a property that mike removed
		expected = new HashMap<String, String>(changedConflictProperties);
		// Expected local value for h is zoe's changed set plus mike's newProperty2 and
		// goodProperty2 "anotherValue". removedProperty keeps zoe's "mod-del conflict" value
		// despite mike's removal.
		expected.put("newProperty2", "initialValue2");
		expected.put("goodProperty2", "anotherValue");
		versionable = zoeWs.configuration(component).fetchCompleteItem((IVersionableHandle) pathToFileItems.get(project + "src/h/"), null);
		// As with g, only the current local properties carry the merge, while the repository and
		// the original properties keep zoe's set.
		ResourceTestUtils.assertSameProperties(changedConflictProperties, versionable.getUserProperties());
		shareable = sandbox.findShareable(new RelativeLocation(new Path(project + "src/h/").segments()), ResourceType.FOLDER);
		ResourceTestUtils.assertSameProperties(expected, shareable.getMetadataProperties(null).getCurrentProperties());
		ResourceTestUtils.assertSameProperties(changedConflictProperties, shareable.getMetadataProperties(null).getOriginalProperties());

		// folder where both sides changed the same property and mike removed another
		expected = new HashMap<String, String>(modModChangedConflictProperties);
		// Expected local value for i is zoe's set, which keeps goodProperty2 as "a different
		// changedValue" over mike's "anotherValue". It also gains mike's newProperty2 and loses
		// removedProperty, which mike removed and zoe left untouched.
		expected.put("newProperty2", "initialValue2");
		expected.remove("removedProperty");
		versionable = zoeWs.configuration(component).fetchCompleteItem((IVersionableHandle) pathToFileItems.get(project + "src/i/"), null);
		// The repository and the original properties on i still equal zoe's unmerged set.
		ResourceTestUtils.assertSameProperties(modModChangedConflictProperties, versionable.getUserProperties());
		shareable = sandbox.findShareable(new RelativeLocation(new Path(project + "src/i/").segments()), ResourceType.FOLDER);
		ResourceTestUtils.assertSameProperties(expected, shareable.getMetadataProperties(null).getCurrentProperties());
		ResourceTestUtils.assertSameProperties(modModChangedConflictProperties, shareable.getMetadataProperties(null).getOriginalProperties());

		// file with properties changed by mike and content changed by zoe
		versionable = zoeWs.configuration(component).fetchCompleteItem((IVersionableHandle) pathToFileItems.get(project + "src/e.txt"), null);
		// For e, mike's property change lands in the repository and in both local views alongside
		// zoe's content.
		ResourceTestUtils.assertSameProperties(goodProperties, versionable.getUserProperties());
		shareable = sandbox.findShareable(new RelativeLocation(new Path(project + "src/e.txt").segments()), ResourceType.FILE);
		ResourceTestUtils.assertSameProperties(goodProperties, shareable.getMetadataProperties(null).getCurrentProperties());
		ResourceTestUtils.assertSameProperties(goodProperties, shareable.getMetadataProperties(null).getOriginalProperties());

		// make sure update is stored
		assertEquals(((FileItem) versionable).getContent().getHash(), ((Shareable) shareable).getFileItemInfo(null).getStoredHash());

		// file with properties changed by zoe and content changed by mike
		versionable = zoeWs.configuration(component).fetchCompleteItem((IVersionableHandle) pathToFileItems.get(project + "src/f.txt"), null);
		// For f, zoe's properties survive in the repository and locally alongside mike's content
		// change.
		ResourceTestUtils.assertSameProperties(goodProperties, versionable.getUserProperties());
		shareable = sandbox.findShareable(new RelativeLocation(new Path(project + "src/f.txt").segments()), ResourceType.FILE);
		ResourceTestUtils.assertSameProperties(goodProperties, shareable.getMetadataProperties(null).getCurrentProperties());
		ResourceTestUtils.assertSameProperties(goodProperties, shareable.getMetadataProperties(null).getOriginalProperties());

		// the stored hash matches the repository content
		assertEquals(((FileItem) versionable).getContent().getHash(), ((Shareable) shareable).getFileItemInfo(null).getStoredHash());
	}

}
