/*
 * Builds team-area models from a template's teamAreas XML section during SAX parsing, then turns
 * them into a queued sequence of tasks that create each team and assign its members and
 * administrators. startElement opens a team area, a member, a member role or an administrator, and
 * endElement attaches finished members and team areas and reads team identifier, title and
 * description. fCurrentTeamArea and fCurrentMember hold the element being built between these
 * callbacks. endDocument groups the collected team areas by project area and asks createTeamArea
 * to append each team's task chain, whose tasks pass data to each other through task input and
 * output objects.
 */
package com.ibm.team.lpa.templates.internal.xml.handler;

import com.ibm.team.lpa.automation.CompositeTask;
import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.automation.ITask;
import com.ibm.team.lpa.automation.TaskException;
import com.ibm.team.lpa.tasks.CreateTeamTask;
import com.ibm.team.lpa.tasks.GetTeamDataTask;
import com.ibm.team.lpa.tasks.SearchUserTask;
import com.ibm.team.lpa.tasks.SetAdminsTask;
import com.ibm.team.lpa.tasks.SetMembersTask;
import com.ibm.team.lpa.tasks.io.CreateTeamTaskInput;
import com.ibm.team.lpa.tasks.io.CreateTeamTaskOutput;
import com.ibm.team.lpa.tasks.io.GetTeamDataTaskInput;
import com.ibm.team.lpa.tasks.io.GetTeamDataTaskOutput;
import com.ibm.team.lpa.tasks.io.SearchUserTaskInput;
import com.ibm.team.lpa.tasks.io.SearchUserTaskOutput;
import com.ibm.team.lpa.tasks.io.SetAdminsTaskInput;
import com.ibm.team.lpa.tasks.io.SetMembersTaskInput;
import com.ibm.team.lpa.templates.internal.model.Member;
import com.ibm.team.lpa.templates.internal.model.ProjectArea;
import com.ibm.team.lpa.templates.internal.model.TeamArea;
import com.ibm.team.lpa.templates.internal.model.User;
import com.ibm.team.lpa.templates.internal.xml.TemplateContext;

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

/**
 * SAX handler for the teamAreas namespace; its parse state must be filled by the element callbacks
 * before endDocument turns it into tasks.
 */
public class TeamAreasHandler extends AbstractTemplateHandler {

    /**
     * Completed team areas in document order; filled in endElement and read once in endDocument.
     */
    private final List<TeamArea> fTeamAreas = new ArrayList<TeamArea>();
    /**
     * Team area whose element is open; null outside a teamArea element, which disables
     * administrator handling and the identifier, title and description capture.
     */
    private TeamArea fCurrentTeamArea;
    /**
     * Member whose element is open; null outside a member element, so role elements elsewhere are
     * ignored.
     */
    private Member fCurrentMember;

    public TeamAreasHandler(TemplateContext context, Map<String, String> wildcards, CompositeTask compositeTask) {
        // Registers this handler for the teamAreas namespace and passes the shared context,
        // wildcards and parent composite task to the base handler.
        super("http://galbenia.net/xmlns/foundation/lpa/1.0/teamAreas", context, wildcards, compositeTask);
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        if ("http://galbenia.net/xmlns/foundation/lpa/1.0/".equals(uri) && "teamArea".equals(localName)) {
            validateAttributes(qName, attributes, new String[]{"id", "ref"});
            // The ref attribute must resolve to a ProjectArea already registered in the template;
            // the cast fails otherwise.
            fCurrentTeamArea = new TeamArea((ProjectArea) getResource(attributes.getValue("ref")));
            // Registering under the id lets later elements refer to this team area.
            registerElement(attributes.getValue("id"), fCurrentTeamArea);
            
        } else if ("http://galbenia.net/xmlns/foundation/lpa/1.0/".equals(uri) && "member".equals(localName)) {
            validateAttributes(qName, attributes, new String[]{"ref"});
            fCurrentMember = new Member();
            String ref = attributes.getValue("ref");
            // A ref starting with "#" points to a user defined elsewhere in the template; any
            // other value is taken as the id of an existing user in the project area's
            // application, which requires an enclosing teamArea.
            if (ref.startsWith("#")) {
                fCurrentMember.setUser((User) getResource(ref));
            } else {
                //Member was not defined in the template, add a reference only
                fCurrentMember.setUser(User.getExisting(fCurrentTeamArea.getProjectArea().getApplication(), ref));
            }
        } else if ("http://galbenia.net/xmlns/foundation/lpa/1.0/".equals(uri) && "role".equals(localName) && fCurrentMember != null) {
            validateAttributes(qName, attributes, new String[]{"ref"});
            // Roles are collected as raw ref strings and sent unchanged when members are set.
            fCurrentMember.addRole(attributes.getValue("ref"));
            
        } else if ("http://galbenia.net/xmlns/foundation/lpa/1.0/".equals(uri) && "administrator".equals(localName) && fCurrentTeamArea != null) {
            validateAttributes(qName, attributes, new String[]{"ref"});
            String ref = attributes.getValue("ref");
            // Same "#" rule as for members: template user versus existing user looked up by id.
            if (ref.startsWith("#")) {
                fCurrentTeamArea.addAdministrator((User) getResource(ref));
            } else {
                //Member was not defined in the template, add a reference only
                fCurrentTeamArea.addAdministrator(User.getExisting(fCurrentTeamArea.getProjectArea().getApplication(), ref));
            }
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        if ("http://galbenia.net/xmlns/foundation/lpa/1.0/".equals(uri) && "teamArea".equals(localName)) {
            // Adds the team area only once its element closes, so identifier, title and
            // description read inside it are already set.
            if (fCurrentTeamArea != null) {
                fTeamAreas.add(fCurrentTeamArea);
            }
            fCurrentTeamArea = null;
        } else if ("http://galbenia.net/xmlns/foundation/lpa/1.0/".equals(uri) && "member".equals(localName)) {
            // A member outside any team area is dropped rather than attached.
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

    /**
     * Runs once parsing ends; the team areas must be complete by then because the task chains read
     * their fields when they run.
     */
    @Override
    public void endDocument() throws SAXException {
        //Execute the teams in sequential order
        Map<ProjectArea, List<TeamArea>> mapProjectToTeam = new LinkedHashMap<ProjectArea, List<TeamArea>>();
        for (TeamArea teamArea: fTeamAreas) {
            // Team areas whose project area is updated or lives in a fronting application get no
            // tasks at all.
            if (teamArea.getProjectArea().isUpdate() || teamArea.getProjectArea().inFrontingApplication()) {
                //Skip creating team areas for updated or fronting project areas
                continue;
            }
            // The LinkedHashMap keeps project areas in first-seen order; for team areas A1 in P,
            // B1 in Q, A2 in P the result is P:[A1, A2] then Q:[B1], so P's teams are queued
            // first.
            List<TeamArea> teams = mapProjectToTeam.get(teamArea.getProjectArea());
            if (teams == null) {
                teams = new ArrayList<TeamArea>();
                mapProjectToTeam.put(teamArea.getProjectArea(), teams);
            }
            teams.add(teamArea);
        }
        
        Set<Map.Entry<ProjectArea, List<TeamArea>>> entries = mapProjectToTeam.entrySet();
        for (Map.Entry<ProjectArea, List<TeamArea>> entry : entries) {
            final ProjectArea project = entry.getKey();
            final List<TeamArea> teams = entry.getValue();
            
            // One composite per project area, queued with a localized progress label bound to the
            // project summary.
            CompositeTask createTeamCompositeTask = new CompositeTask();
            addMonitoredTask(NLS.bind(Messages.getClientString("TeamAreasHandler.CREATING_TEAM", fContext.getLocales()), //$NON-NLS-1$
                    new String[] {project.getSummary()}), createTeamCompositeTask);
            // Each team appends its own steps to the project's composite, so teams of one project
            // run one after another in document order.
            for (TeamArea teamArea : teams) {
                createTeamArea(teamArea, createTeamCompositeTask);
            }
        }
    }
    
    /**
     * Appends the steps for one team to the given composite in run order: member data,
     * administrator lookups, team creation, storing the new team UUID, then member and
     * administrator assignment.
     */
    private void createTeamArea(final TeamArea team, CompositeTask createTeamCompositeTask) {
        for (final Member member : team.getMembers()) {
            createTeamCompositeTask.addTask(new ITask() {
                @Override
                public void run(IExecutionContext context) throws TaskException {
                    // Reads any set an earlier task left and creates one only when none exists, so
                    // members from successive tasks accumulate instead of replacing each other.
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
                    // A user listed twice in one team gets the union of both role sets, since
                    // roles are merged per user URI.
                    Set<String> roles = rolesMap.get(userUri);
                    if (roles == null) {
                        roles = new HashSet<String>();
                        rolesMap.put(userUri, roles);
                    }
                    roles.addAll(member.getRoles());
                }
            });
        }
                    
        // Each administrator gets three steps: prepare a user search, run SearchUserTask, then
        // record the result.
        for (final User user : team.getAdministators()) {
            createTeamCompositeTask.addTask(new ITask() {
                @Override
                public void run(IExecutionContext context) throws TaskException {
                    // The search goes to the application's internal users service and looks up the
                    // user by id.
                    SearchUserTaskInput input = new SearchUserTaskInput(context);
                    input.setGetUserUri(user.getApplication().getInternalJTSUsersService());
                    input.setUserId(user.getUserId());
                    input.setHttpContext(fContext.getHttpContext());
                }
            });
            
            createTeamCompositeTask.addTask(new SearchUserTask(fContext.getHttpClient()));
            
            createTeamCompositeTask.addTask(new ITask() {
                @Override
                public void run(IExecutionContext context) throws TaskException {
                    SearchUserTaskOutput output = new SearchUserTaskOutput(context);
                    String userUuid = output.getUserUuid();
                    // An administrator is added only when the search returned a UUID; a user the
                    // server does not know is skipped silently.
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
        
        // The team identifier is sent as the team name and the summary as its summary; the
        // description is set only when the template gave one.
        createTeamCompositeTask.addTask(new ITask() {
            @Override
            public void run(IExecutionContext context) throws TaskException {
                CreateTeamTaskInput input = new CreateTeamTaskInput(fContext);
                input.setTeamName(team.getTeamAreaId());
                input.setTeamSummary(team.getSummary());
                input.setProjectUuid(team.getProjectArea().getProjectUuid());
                if (team.getDescription() != null) {
                    input.setTeamDescription(team.getDescription());
                }
                input.setHttpContext(fContext.getHttpContext());
                input.setTeamCreationUri(team.getProjectArea().getApplication().getInternalTeamService());
            }});
        
        // CreateTeamTask consumes the input prepared just before it, so these two steps must stay
        // in this order.
        createTeamCompositeTask.addTask(new CreateTeamTask(fContext.getHttpClient()));
        
        createTeamCompositeTask.addTask(new ITask() {
            @Override
            public void run(IExecutionContext context) throws TaskException {
                CreateTeamTaskOutput output = new CreateTeamTaskOutput(fContext);
                // The UUID stored on the team model is needed before the team's resource URI is
                // used in the following steps.
                team.setTeamAreaUuid(output.getTeamUuid());
            }
        });

        // Member steps are added only when the team has members, so no team data request is made
        // otherwise.
        if (!team.getMembers().isEmpty()) {
            createTeamCompositeTask.addTask(new ITask() {
                @Override
                public void run(IExecutionContext context) throws TaskException {
                    // Fetches the created team's data to learn the URLs of its members and roles
                    // collections.
                    GetTeamDataTaskInput input = new GetTeamDataTaskInput(context);
                    input.setHttpContext(fContext.getHttpContext());
                    input.setTeamUri(team.getResourceUri());
                }
            });
            
            createTeamCompositeTask.addTask(new GetTeamDataTask(fContext.getHttpClient()));
            
            createTeamCompositeTask.addTask(new ITask() {
                @Override
                public void run(IExecutionContext context) throws TaskException {
                    GetTeamDataTaskOutput teamDataOutput = new GetTeamDataTaskOutput(fContext);
                    SetMembersTaskInput membersTaskInput = new SetMembersTaskInput(context);
                    membersTaskInput.setHttpContext(fContext.getHttpContext());
                    // URI.create throws if the returned URL is malformed, which fails this task.
                    membersTaskInput.setMembersCollectionUri(URI.create(teamDataOutput.getMembersUrl()));
                    membersTaskInput.setRolesCollectionUri(URI.create(teamDataOutput.getRolesUrl()));
                }
            });
            
            // Sends the members and roles gathered by the member tasks to the collection URIs set
            // just before.
            createTeamCompositeTask.addTask(new SetMembersTask(fContext.getHttpClient(), fContext));
        }
        
        // Administrator assignment needs at least one administrator and a project area outside a
        // fronting application.
        if (!team.getAdministators().isEmpty() && !team.getProjectArea().inFrontingApplication()) {
            createTeamCompositeTask.addTask(new ITask() {
                @Override
                public void run(IExecutionContext context) throws TaskException {
                    // The admins collection URL comes from the team data output written by
                    // GetTeamDataTask in the member steps.
                    GetTeamDataTaskOutput teamDataOutput = new GetTeamDataTaskOutput(fContext);
                    SetAdminsTaskInput adminsTaskInput = new SetAdminsTaskInput(context);
                    adminsTaskInput.setHttpContext(fContext.getHttpContext());
                    adminsTaskInput.setAdminsCollectionUri(URI.create(teamDataOutput.getAdminsUrl()));
                }
            });
            
            // Sends the administrators whose search returned a UUID to the admins collection.
            createTeamCompositeTask.addTask(new SetAdminsTask(fContext.getHttpClient()));
        }
    }
}
