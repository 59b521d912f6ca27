/*
 * Reads team-area definitions from a template's XML as SAX events and turns them into queued tasks
 * that create each team and then set its members and administrators. startElement and endElement
 * build TeamArea objects, with their members, roles and administrators, using fields that track
 * the element currently open. endDocument groups the finished team areas by project area and
 * registers one monitored CompositeTask per project, which createTeamArea fills with a fixed
 * sequence of tasks. These tasks pass data through the execution context: a small anonymous task
 * writes a task's input, the real task runs, and the next anonymous task reads its output. Each
 * anonymous task must therefore stay next to the task whose input it fills or whose output it
 * reads.
 */
package com.ibm.team.lpa.app.templates.internal.xml.handler;

import com.ibm.team.lpa.app.internal.nls.Messages;
import com.ibm.team.lpa.app.tasks.CreateTeamTask;
import com.ibm.team.lpa.app.tasks.GetTeamDataTask;
import com.ibm.team.lpa.app.tasks.SearchUserTask;
import com.ibm.team.lpa.app.tasks.SetAdminsTask;
import com.ibm.team.lpa.app.tasks.SetMembersTask;
import com.ibm.team.lpa.app.tasks.io.CreateTeamTaskInput;
import com.ibm.team.lpa.app.tasks.io.CreateTeamTaskOutput;
import com.ibm.team.lpa.app.tasks.io.GetTeamDataTaskInput;
import com.ibm.team.lpa.app.tasks.io.GetTeamDataTaskOutput;
import com.ibm.team.lpa.app.tasks.io.SearchUserTaskInput;
import com.ibm.team.lpa.app.tasks.io.SearchUserTaskOutput;
import com.ibm.team.lpa.app.tasks.io.SetAdminsTaskInput;
import com.ibm.team.lpa.app.tasks.io.SetMembersTaskInput;
import com.ibm.team.lpa.app.templates.internal.model.Member;
import com.ibm.team.lpa.app.templates.internal.model.ProjectArea;
import com.ibm.team.lpa.app.templates.internal.model.TeamArea;
import com.ibm.team.lpa.app.templates.internal.model.User;
import com.ibm.team.lpa.app.templates.internal.xml.TemplateContext;
import com.ibm.team.lpa.automation.CompositeTask;
import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.automation.ITask;
import com.ibm.team.lpa.automation.TaskException;
import com.ibm.team.lpa.common.util.LPAServiceContext;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.osgi.util.NLS;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class TeamAreasHandler extends AbstractTemplateHandler {

    /**
     * Completed team areas in document order; endDocument keeps this order when grouping them by
     * project.
     */
    private final List<TeamArea> fTeamAreas = new ArrayList<TeamArea>();
    /**
     * Team area whose element is open, or null outside a teamArea element, in which case
     * administrator elements and the dc identifier, title and description elements are ignored.
     */
    private TeamArea fCurrentTeamArea;

    /**
     * Member whose element is open; while it is non-null, role elements attach to it and dc terms
     * are not applied to the team area.
     */
    private Member fCurrentMember;

    public TeamAreasHandler(TemplateContext context, Map<String, String> wildcards, CompositeTask compositeTask) {
        super("http://galbenia.net/xmlns/foundation/lpa/1.0/teamAreas", context, wildcards, compositeTask);
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        // The ref is resolved with getResource and cast to ProjectArea, so it must name a project
        // area defined earlier in the template; the new team area is registered under its id so
        // that later references can reach it.
        if ("http://galbenia.net/xmlns/foundation/lpa/1.0/".equals(uri) && "teamArea".equals(localName)) {
            validateAttributes(qName, attributes, "id", "ref");

            // access projectArea from TemplateContext
            fCurrentTeamArea = new TeamArea((ProjectArea) getResource(attributes.getValue("ref")));
            registerElement(attributes.getValue("id"), fCurrentTeamArea);
        } else if ("http://galbenia.net/xmlns/foundation/lpa/1.0/".equals(uri) && "member".equals(localName)) {
            validateAttributes(qName, attributes, "ref");
            fCurrentMember = new Member();
            String ref = attributes.getValue("ref");
            // A ref starting with "#" is resolved through getResource as a template resource; any
            // other value is passed to User.getExisting with the application of the current team
            // area's project.
            if (ref.startsWith("#")) {
                fCurrentMember.setUser((User) getResource(ref));
            } else {
                fCurrentMember.setUser(User.getExisting(fCurrentTeamArea.getProjectArea().getApplication(), ref));
            }
        } else if ("http://galbenia.net/xmlns/foundation/lpa/1.0/".equals(uri) && "role".equals(localName) && fCurrentMember != null) {
            validateAttributes(qName, attributes, "ref");
            fCurrentMember.addRole(attributes.getValue("ref"));
        } else if ("http://galbenia.net/xmlns/foundation/lpa/1.0/".equals(uri) && "administrator".equals(localName) && fCurrentTeamArea != null) {
            validateAttributes(qName, attributes, "ref");
            String ref = attributes.getValue("ref");
            if (ref.startsWith("#")) {
                fCurrentTeamArea.addAdministrator((User) getResource(ref));
            } else {
                fCurrentTeamArea.addAdministrator(User.getExisting(fCurrentTeamArea.getProjectArea().getApplication(), ref));
            }
        }

    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        if ("http://galbenia.net/xmlns/foundation/lpa/1.0/".equals(uri) && "teamArea".equals(localName)) {
            // Only a team area that is still open is kept; the field is then cleared so that later
            // elements are not attached to it.
            if (fCurrentTeamArea != null) {
                fTeamAreas.add(fCurrentTeamArea);
            }
            fCurrentTeamArea = null;
        } else if ("http://galbenia.net/xmlns/foundation/lpa/1.0/".equals(uri) && "member".equals(localName)) {
            // A member is added only while its team area is open; the field is cleared either way
            // so that later roles are not attached to it.
            if (fCurrentMember != null && fCurrentTeamArea != null) {
                fCurrentTeamArea.addMember(fCurrentMember);
            }
            fCurrentMember = null;
        } else if (fCurrentTeamArea != null && fCurrentMember == null) {
            if ("http://purl.org/dc/terms/".equals(uri) && "identifier".equals(localName)) {
                fCurrentTeamArea.setTeamAreaId(getText());
            } else if ("http://purl.org/dc/terms/".equals(uri) && "title".equals(localName)) {
                fCurrentTeamArea.setSummary(getText());
            } else if ("http://purl.org/dc/terms/".equals(uri) && "description".equals(localName)) {
                fCurrentTeamArea.setDescription(getText());
            }
        }
    }

    @Override
    public void endDocument() throws SAXException {

        // map team areas by project - ensuring iteration in the order of the
        // team's definition.
        Map<ProjectArea, List<TeamArea>> mapProjectToTeam = new LinkedHashMap<ProjectArea, List<TeamArea>>();
        for (TeamArea teamArea : fTeamAreas) {
            // Team areas whose project is marked as an update or lives in a fronting application
            // are skipped, so no tasks are queued for them and such a project gets no composite.
            if (teamArea.getProjectArea().isUpdate() || teamArea.getProjectArea().inFrontingApplication()) {
                continue; // no update to do as this component only
                          // supports the creation of team
            }
            // The map keeps projects in order of first appearance; for example, teams A(p1),
            // B(p2), C(p1) give p1:[A, C] and then p2:[B].
            List<TeamArea> teams = mapProjectToTeam.get(teamArea.getProjectArea());
            if (teams == null) {
                teams = new ArrayList<TeamArea>();
                mapProjectToTeam.put(teamArea.getProjectArea(), teams);
            }
            teams.add(teamArea);
        }

        // for each project - create associated team areas
        Set<Map.Entry<ProjectArea, List<TeamArea>>> entries = mapProjectToTeam.entrySet();
        for (Map.Entry<ProjectArea, List<TeamArea>> entry : entries) {
            ProjectArea project = entry.getKey();
            List<TeamArea> teams = entry.getValue();

            // The composite is registered as a monitored task with a message bound to the project
            // summary, and every team of that project then appends its tasks to it in list order.
            final CompositeTask createTeamCompositeTask = new CompositeTask();
            addMonitoredTask(NLS.bind(Messages.getClientString("TeamAreasHandler.CREATING_TEAM", fContext.getLocales()), new String[] { project.getSummary() }), createTeamCompositeTask);

            for (final TeamArea teamArea : teams) {
                createTeamArea(teamArea, createTeamCompositeTask);
            }
        }
    }

    /**
     * Appends to the composite, in order: member role setup, administrator lookups, team creation,
     * then member assignment and administrator assignment when the team has any of them.
     */
    private void createTeamArea(final TeamArea team, CompositeTask createTeamCompositeTask) {

        // create members (adding members as they are not added at team
        // area creation
        // and manage roles setting
        for (final Member member : team.getMembers()) {
            createTeamCompositeTask.addTask(new ITask() {
                @Override
                public void run(IExecutionContext context) throws TaskException {
                    // The added-members set and the roles map are created only when the input has
                    // none yet; otherwise this member is added to the existing ones. A user listed
                    // twice therefore ends up with the union of both role lists.
                    SetMembersTaskInput setMemberRolesInput = new SetMembersTaskInput(context);

                    URI userUri = member.getUser().getResourceUri();
                    Set<URI> addedMembers = setMemberRolesInput.getAddedMembers();
                    if (addedMembers == null) {
                        addedMembers = new HashSet<URI>();
                        setMemberRolesInput.setAddedMembers(addedMembers);
                    }
                    addedMembers.add(userUri);

                    Map<URI, Set<String>> rolesMap = setMemberRolesInput.getRoles();
                    if (rolesMap == null) {
                        rolesMap = new HashMap<URI, Set<String>>();
                        setMemberRolesInput.setRoles(rolesMap);
                    }
                    Set<String> roles = rolesMap.get(userUri);
                    if (roles == null) {
                        roles = new HashSet<String>();
                        rolesMap.put(userUri, roles);
                    }
                    roles.addAll(member.getRoles());
                }
            });
        }

        // create team administrator
        for (final User user : team.getAdministators()) {
            // Each administrator gets three tasks: this one fills the search input with the JTS
            // users service and the user id, SearchUserTask runs, and the third task reads its
            // result.
            createTeamCompositeTask.addTask(new ITask() {
                @Override
                public void run(IExecutionContext context) throws TaskException {
                    SearchUserTaskInput input = new SearchUserTaskInput(context);
                    input.setGetUserUri(user.getApplication().getInternalJTSUsersService());
                    input.setUserId(user.getUserId());
                }
            });

            createTeamCompositeTask.addTask(new SearchUserTask(LPAServiceContext.getCurrent().getInternalHttpClient()));

            // using results of SearchUserTask, populate SetAdminsTaskInput
            // for administrators' creation
            createTeamCompositeTask.addTask(new ITask() {
                @Override
                public void run(IExecutionContext context) throws TaskException {
                    SearchUserTaskOutput output = new SearchUserTaskOutput(context);
                    String userUuid = output.getUserUuid();
                    // An administrator is added only when the search returned a uuid; the resource
                    // URI of the user, not the uuid, goes into the added-admins set, which is
                    // created when absent.
                    if (userUuid != null) {
                        SetAdminsTaskInput setAdminsInput = new SetAdminsTaskInput(context);
                        Set<URI> admins = setAdminsInput.getAddedAdmins();
                        if (admins == null) {
                            admins = new HashSet<URI>();
                            setAdminsInput.setAddedAdmins(admins);
                        }
                        admins.add(user.getResourceUri());
                    }
                }
            });
        }

        // create Team
        createTeamCompositeTask.addTask(new ITask() {
            @Override
            public void run(IExecutionContext context) throws TaskException {
                // The creation input takes the team id as the name, the summary, the project uuid
                // and the team service URI; the description is set only when one was given.
                CreateTeamTaskInput input = new CreateTeamTaskInput(fContext);
                input.setTeamName(team.getTeamAreaId());
                input.setTeamSummary(team.getSummary());
                input.setProjectUuid(team.getProjectArea().getProjectUuid());
                if (team.getDescription() != null) {
                    input.setTeamDescription(team.getDescription());
                }
                input.setTeamCreationUri(team.getProjectArea().getApplication().getInternalTeamService());
            }
        });
        createTeamCompositeTask.addTask(new CreateTeamTask());
        createTeamCompositeTask.addTask(new ITask() {
            @Override
            public void run(IExecutionContext context) throws TaskException {
                // Copies the uuid returned by CreateTeamTask onto the team object, so that it is
                // set before the team-data step below runs.
                CreateTeamTaskOutput output = new CreateTeamTaskOutput(fContext);
                team.setTeamAreaUuid(output.getTeamUuid());
            }
        });

        // using results of CreateTeamTask - populate GetTeamDataTaskInput
        // for the team Data
        if (!team.getMembers().isEmpty()) {
            createTeamCompositeTask.addTask(new ITask() {
                @Override
                public void run(IExecutionContext context) throws TaskException {
                    GetTeamDataTaskInput input = new GetTeamDataTaskInput(context);
                    input.setTeamUri(team.getResourceUri());
                }
            });
            createTeamCompositeTask.addTask(new GetTeamDataTask());

            // using results of GetTeamDataTask - populate SetMembersTaskInput
            // for members' creation
            createTeamCompositeTask.addTask(new ITask() {
                @Override
                public void run(IExecutionContext context) throws TaskException {
                    GetTeamDataTaskOutput teamDataOutput = new GetTeamDataTaskOutput(fContext);
                    SetMembersTaskInput membersTaskInput = new SetMembersTaskInput(context);
                    membersTaskInput.setMembersCollectionUri(URI.create(teamDataOutput.getMembersUrl()));
                    membersTaskInput.setRolesCollectionUri(URI.create(teamDataOutput.getRolesUrl()));
                }
            });
            createTeamCompositeTask.addTask(new SetMembersTask(fContext));
        }

        // using results of GetTeamDataTask - populate SetAdminsTaskInput
        // for admins create
        if (!team.getAdministators().isEmpty() && !team.getProjectArea().inFrontingApplication()) {
            createTeamCompositeTask.addTask(new ITask() {
                @Override
                public void run(IExecutionContext context) throws TaskException {
                    GetTeamDataTaskOutput teamDataOutput = new GetTeamDataTaskOutput(fContext);
                    SetAdminsTaskInput adminsTaskInput = new SetAdminsTaskInput(context);
                    adminsTaskInput.setAdminsCollectionUri(URI.create(teamDataOutput.getAdminsUrl()));
                }
            });
            createTeamCompositeTask.addTask(new SetAdminsTask());
        }
    }
}
