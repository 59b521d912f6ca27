/*
 * Builds, or reuses from an earlier run, a fixed test hierarchy in a repository: one project area
 * marked visible to its members, a team area named like the project area, two private team areas,
 * and five contributors with different memberships. Both constructors create the contributors
 * first, then look up the project area by name. If it exists, they check that it is not public and
 * that all three team areas exist, and fail otherwise. If it does not exist, they create the whole
 * hierarchy, grant the committer role and save the four items in one call. Tests read the results
 * from the public fields.
 */
package com.ibm.team.scm.service.tests.process;

import com.ibm.team.process.common.IProcessItem;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IRole;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.internal.common.ProjectArea;
import com.ibm.team.process.internal.common.RolePersistence;
import com.ibm.team.process.internal.common.query.BaseProjectAreaQueryModel;
import com.ibm.team.process.internal.common.query.BaseTeamAreaQueryModel;
import com.ibm.team.process.service.IProcessServerService;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.scm.service.tests.setup.IServerServicesProvider;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.runtime.Assert;

public class BasicPrivateProjectHierarchy {
    
    /**
     * Template path used both for the new project area and for the process definition created
     * alongside it.
     */
    private static final String PROCESS_TEMPLATES_READACCESS = "processTemplates/readaccess";

    /**
     * Either the fetched existing project area or the saved copy returned by saveProcessItems,
     * never the working copy.
     */
    public IProjectArea pArea;

    public ITeamArea tArea;
    
    /**
     * Has teamOnlyMember as its only member; the insider is not added here.
     */
    public ITeamArea privateTeamArea1;

    public ITeamArea privateTeamArea2;

    /**
     * Member of the project area and of tArea, with the committer role in both.
     */
    public IContributor insider;

    /**
     * Created but never added to any area here, so it stays outside the whole hierarchy.
     */
    public IContributor outsider;

    /**
     * Created with the true flag of createContributor and given no membership in this class.
     */
    public IContributor admin;

    /**
     * Member of both private team areas only, with the committer role in each.
     */
    public IContributor teamOnlyMember;
    
    /**
     * Member of the project area only; it gets no persisted role data.
     */
    public IContributor projectOnlyMember;

    /**
     * Fetches or creates the process structures used for our standard process tests.
     * 
     * @param testService
     * @param name
     * @throws TeamRepositoryException
     */
    public BasicPrivateProjectHierarchy(IServerServicesProvider testService, String name) throws TeamRepositoryException {
        // Every failure in the body, including the IllegalStateException checks for a partly built
        // hierarchy, leaves as a TeamRepositoryException.
        try {
            // Set up insiders/outsiders
            ProcessServerTestUtils processTestUtils = new ProcessServerTestUtils(testService);
            IProcessServerService processService =
                    (IProcessServerService) testService.getPeerService(IProcessServerService.class);
            // Contributors are created before the lookup, so createContributor runs on the reuse
            // path as well as the creation path.
            insider = processTestUtils.createContributor("TestJazzUser1", false);
            outsider = processTestUtils.createContributor("TestJazzUser2", false);
            admin = processTestUtils.createContributor("TestJazzAdmin1", true);
            teamOnlyMember = processTestUtils.createContributor("TestJazzGuest1", false); // created specifically so as to participate in a private team area
            projectOnlyMember = processTestUtils.createContributor("TestJazzGuest2", false); // created specifically so as to participate in the project area only

            
            // Are we already set up?
            IQueryService qSvc = (IQueryService) testService.getPeerService(IQueryService.class);
            // The lookup uses the display name, not the generated id, so a later run with the same
            // name finds the area made by an earlier run.
            pArea = findProjectArea(qSvc, testService.getItemService(), name);
            // Private team area names are derived from name; for name "scm" they are
            // "scm_private_1" and "scm_private_2".
            final String PRIVATE_TA_NAME1 = name+"_private_1";
            final String PRIVATE_TA_NAME2 = name+"_private_2";
            if (pArea != null) {
                // Don't use an old one which is no longer in the required state
                if (((ProjectArea) pArea).isInternalPublic()) {
                    throw new IllegalStateException("Recreate your database. Your process hierarchy is 1/2 setup");
                }
                // The non-private team area shares the project area's name, so findTeamArea looks
                // it up by the same string.
                tArea = findTeamArea(qSvc, testService.getItemService(), pArea, name);
                if (tArea == null) {
                    throw new IllegalStateException("Recreate your database. Your process hierarchy is 1/2 setup");
                }
                privateTeamArea1 = findTeamArea(qSvc, testService.getItemService(), pArea, PRIVATE_TA_NAME1);
                if (privateTeamArea1 == null) {
                    throw new IllegalStateException("Recreate your database. Your process hierarchy is 1/2 setup");
                }
                privateTeamArea2 = findTeamArea(qSvc, testService.getItemService(), pArea, PRIVATE_TA_NAME2);
                if (privateTeamArea2 == null) {
                    throw new IllegalStateException("Recreate your database. Your process hierarchy is 1/2 setup");
                }
            } else {
                // The id gets a millisecond suffix so that each creation is unique: name "scm" and
                // time 12345 give "scm12345". The name and summary stay plain name.
                String id = name + System.currentTimeMillis();
                pArea = processTestUtils.newProjectArea(id, name, name, "com.ibm.team.scm.service.tests", PROCESS_TEMPLATES_READACCESS);
                // All later changes go to the working copy, and that copy is what saveProcessItems
                // persists below.
                pArea = (IProjectArea) pArea.getWorkingCopy();
                
                // turn the project area into a partially-private one
                ((ProjectArea) pArea).setInternalVisibleToMembers(true);
                pArea.addMember(insider);
                pArea.addMember(projectOnlyMember);

                // A null parent argument is passed for each team area, which is created directly
                // under pArea.
                privateTeamArea1 =
                        processTestUtils.newTeamArea(pArea, null, PRIVATE_TA_NAME1, PRIVATE_TA_NAME1, "development", "com.ibm.team.scm.service.tests", null);
                privateTeamArea1.addMember(teamOnlyMember);

                privateTeamArea2 =
                    processTestUtils.newTeamArea(pArea, null, PRIVATE_TA_NAME2, PRIVATE_TA_NAME2, "development", "com.ibm.team.scm.service.tests", null);
                privateTeamArea2.addMember(teamOnlyMember);

                tArea =
                        processTestUtils.newTeamArea(pArea, null, name, name, "development", "com.ibm.team.scm.service.tests", null);
                tArea.addMember(insider);

                // The process definition id reuses the same timestamped id, so it differs on every
                // creation run.
                processTestUtils.createProcessDefinition("com.ibm.team.scm.server.testprocess." + id,
                                "com.ibm.team.scm.service.tests", PROCESS_TEMPLATES_READACCESS, null);

                // Give the committer role to the insider and the
                // team-only member
                IRole role = processTestUtils.getRoleByName(pArea, "committer");
                // Fails if the template defines no role named committer; the constructor's catch
                // block wraps the failure.
                Assert.isNotNull(role);
                Set<IRole> rolesSet = new HashSet<IRole>();
                rolesSet.add(role);
                // A single role is serialized once, and the same string is stored for every
                // assignment below.
                String roleData = RolePersistence.serialize(rolesSet.toArray(new IRole[rolesSet.size()]));
                RolePersistence.setPersistedRoleData(tArea.getTeamData(), insider, roleData);
                // The insider holds committer at both project and team level. teamOnlyMember holds
                // it only in the two private team areas.
                RolePersistence.setPersistedRoleData(pArea.getTeamData(), insider, roleData);
                RolePersistence.setPersistedRoleData(privateTeamArea1.getTeamData(), teamOnlyMember, roleData);
                RolePersistence.setPersistedRoleData(privateTeamArea2.getTeamData(), teamOnlyMember, roleData);

                // Items are saved together, and the returned client items follow the input order:
                // project area, tArea, then the two private team areas.
                IItem[] saved =
                        processService.saveProcessItems(new IProcessItem[] { pArea, tArea, privateTeamArea1, privateTeamArea2 }).getClientItems();
                // Fields are replaced with the saved copies so that callers get the persisted
                // state rather than the unsaved working copies.
                pArea = (IProjectArea) saved[0];
                tArea = (ITeamArea) saved[1];
                privateTeamArea1 = (ITeamArea) saved[2];
                privateTeamArea2 = (ITeamArea) saved[3];
            }

        } catch (Exception e) {
            // Checked and unchecked exceptions alike are wrapped, so callers only need to handle
            // TeamRepositoryException.
            throw new TeamRepositoryException(e);
        }
    }

    /**
     * Fetches the process structures to be used for our standard process tests.
     * If the repository doesn't contain those, it creates them first. If the repository
     * contains structure items that didn't come from this class, behaviour is
     * undefined.
     * 
     * @param testService
     * @param name
     * @throws TeamRepositoryException
     */
    public BasicPrivateProjectHierarchy(IServerServicesProvider testService, String name, String adminName, String insiderName, String outsiderName, String teamOnlyName, String projectOnlyName) throws TeamRepositoryException {
        try {
            // Set up insiders/outsiders
            ProcessServerTestUtils processTestUtils = new ProcessServerTestUtils(testService);
            IProcessServerService processService =
                    (IProcessServerService) testService.getPeerService(IProcessServerService.class);
            // Same flow as the other constructor, but the five contributor names come from the
            // caller instead of fixed names.
            insider = processTestUtils.createContributor(insiderName, false);
            outsider = processTestUtils.createContributor(outsiderName, false);
            admin = processTestUtils.createContributor(adminName, true);
            teamOnlyMember = processTestUtils.createContributor(teamOnlyName, false);
            projectOnlyMember = processTestUtils.createContributor(projectOnlyName, false);

            
            // Are we already set up?
            IQueryService qSvc = (IQueryService) testService.getPeerService(IQueryService.class);
            pArea = findProjectArea(qSvc, testService.getItemService(), name);
            final String PRIVATE_TA_NAME1 = name+"_private_1";
            final String PRIVATE_TA_NAME2 = name+"_private_2";
            if (pArea != null) {
                // Don't use an old one which is no longer in the required state
                if (((ProjectArea) pArea).isInternalPublic()) {
                    throw new IllegalStateException("Recreate your database. Your process hierarchy is 1/2 setup");
                }
                // The same four checks as the first constructor: any missing piece of an existing
                // hierarchy is treated as a broken setup.
                tArea = findTeamArea(qSvc, testService.getItemService(), pArea, name);
                if (tArea == null) {
                    throw new IllegalStateException("Recreate your database. Your process hierarchy is 1/2 setup");
                }
                privateTeamArea1 = findTeamArea(qSvc, testService.getItemService(), pArea, PRIVATE_TA_NAME1);
                if (privateTeamArea1 == null) {
                    throw new IllegalStateException("Recreate your database. Your process hierarchy is 1/2 setup");
                }
                privateTeamArea2 = findTeamArea(qSvc, testService.getItemService(), pArea, PRIVATE_TA_NAME2);
                if (privateTeamArea2 == null) {
                    throw new IllegalStateException("Recreate your database. Your process hierarchy is 1/2 setup");
                }
            } else {
                // Creation path identical to the first constructor. Only the contributors created
                // above differ.
                String id = name + System.currentTimeMillis();
                pArea = processTestUtils.newProjectArea(id, name, name, "com.ibm.team.scm.service.tests", PROCESS_TEMPLATES_READACCESS);
                pArea = (IProjectArea) pArea.getWorkingCopy();
                
                // turn the project area into a partially-private one
                ((ProjectArea) pArea).setInternalVisibleToMembers(true);
                pArea.addMember(insider);
                pArea.addMember(projectOnlyMember);

                privateTeamArea1 =
                        processTestUtils.newTeamArea(pArea, null, PRIVATE_TA_NAME1, PRIVATE_TA_NAME1, "development", "com.ibm.team.scm.service.tests", null);
                privateTeamArea1.addMember(teamOnlyMember);

                privateTeamArea2 =
                    processTestUtils.newTeamArea(pArea, null, PRIVATE_TA_NAME2, PRIVATE_TA_NAME2, "development", "com.ibm.team.scm.service.tests", null);
                privateTeamArea2.addMember(teamOnlyMember);

                tArea =
                        processTestUtils.newTeamArea(pArea, null, name, name, "development", "com.ibm.team.scm.service.tests", null);
                tArea.addMember(insider);

                processTestUtils.createProcessDefinition("com.ibm.team.scm.server.testprocess." + id,
                                "com.ibm.team.scm.service.tests", PROCESS_TEMPLATES_READACCESS, null);

                // Give the committer role to the insider and the
                // team-only member
                IRole role = processTestUtils.getRoleByName(pArea, "committer");
                Assert.isNotNull(role);
                Set<IRole> rolesSet = new HashSet<IRole>();
                rolesSet.add(role);
                String roleData = RolePersistence.serialize(rolesSet.toArray(new IRole[rolesSet.size()]));
                RolePersistence.setPersistedRoleData(tArea.getTeamData(), insider, roleData);
                RolePersistence.setPersistedRoleData(pArea.getTeamData(), insider, roleData);
                RolePersistence.setPersistedRoleData(privateTeamArea1.getTeamData(), teamOnlyMember, roleData);
                RolePersistence.setPersistedRoleData(privateTeamArea2.getTeamData(), teamOnlyMember, roleData);

                // Array indexes 0 to 3 match the order of the items passed in.
                IItem[] saved =
                        processService.saveProcessItems(new IProcessItem[] { pArea, tArea, privateTeamArea1, privateTeamArea2 }).getClientItems();
                pArea = (IProjectArea) saved[0];
                tArea = (ITeamArea) saved[1];
                privateTeamArea1 = (ITeamArea) saved[2];
                privateTeamArea2 = (ITeamArea) saved[3];
            }

        } catch (Exception e) {
            throw new TeamRepositoryException(e);
        }
    }

    /**
     * Finds the team area with the given name inside one project area, returns null when there is
     * none, and rejects duplicates as a broken setup.
     */
    private ITeamArea findTeamArea(IQueryService svc, IRepositoryItemService itemService, IProjectArea area,
            String name) throws TeamRepositoryException {
        BaseTeamAreaQueryModel.TeamAreaQueryModel model = BaseTeamAreaQueryModel.TeamAreaQueryModel.ROOT;
        IItemQuery query = IItemQuery.FACTORY.newInstance(model);
        // The filter has two placeholders, a handle argument then a string argument. The argument
        // array at the query call must supply the area and then the name, in that order.
        query.filter(model.projectArea()._eq(query.newItemHandleArg())._and(model.name()._eq(
                query.newStringArg())));
        // The query ignores the caller's read permissions, so private team areas are found even
        // when the current user could not see them. At most 512 results come back in the page.
        IItemQueryPage page = svc.queryItemsPermissionsUnAware(query, new Object[] { area, name }, 512);
        // Names are expected to be unique within the project area; two or more matches mean an
        // earlier, different setup and abort the caller.
        if (page.getResultSize() > 1) {
            throw new IllegalStateException("Recreate your database. Your process hierarchy is 1/2 setup");
        }
        if (page.getResultSize() == 0) {
            return null;
        }
        // Only a handle comes from the query, so the full item is fetched. The null second
        // argument is passed straight to fetchItem.
        return (ITeamArea) itemService.fetchItem((IItemHandle) page.getItemHandles().get(0),null);
    }

    /**
     * Finds a project area by name across the whole repository, without permission checks. It
     * returns null when there is no match, which sends the constructors down the creation path.
     */
    private IProjectArea findProjectArea(IQueryService svc, IRepositoryItemService itemSvc, String name)
            throws TeamRepositoryException {
        BaseProjectAreaQueryModel.ProjectAreaQueryModel model = BaseProjectAreaQueryModel.ProjectAreaQueryModel.ROOT;
        IItemQuery query = IItemQuery.FACTORY.newInstance(model);
        query.filter(model.name()._eq(query.newStringArg()));
        IItemQueryPage page = svc.queryItemsPermissionsUnAware(query, new Object[] { name }, 512);
        // More than one project area with this name makes the hierarchy ambiguous, so the lookup
        // fails instead of picking one.
        if (page.getResultSize() > 1) {
            throw new IllegalStateException("Recreate your database. Your process hierarchy is 1/2 setup");
        }
        if (page.getResultSize() == 0) {
            return null;
        }
        // Fetches the single matching item so that the caller can read its visibility state and
        // team data.
        return (IProjectArea) itemSvc.fetchItem((IItemHandle) page.getItemHandles().get(0), null);
    }

}
