/*
 * Records project area settings through chained setters, then builds in doBuild. First it finds
 * the process definition by id or creates one, writes the builder's state and specification into
 * its process data, and saves it. Next it finds the project area by its name's URI, or creates,
 * saves and initializes a new one, and then writes back any process data that the definition held
 * before. On a private working copy it sets the summary and description, replaces the members,
 * maps each predefined role to an actual role, and adds the logged-in user as an administrator
 * before saving. Finally it may set the project development line.
 */
package com.ibm.team.process.setup.client.builder.internal;

import com.ibm.team.foundation.setup.client.repository.IPredefinedArtifact;
import com.ibm.team.foundation.setup.client.repository.ISetupContext;
import com.ibm.team.process.client.IClientProcess;
import com.ibm.team.process.client.IProcessItemService;
import com.ibm.team.process.client.workingcopies.IContributorListWorkingCopy;
import com.ibm.team.process.client.workingcopies.IProcessAreaWorkingCopy;
import com.ibm.team.process.client.workingcopies.ITeamWorkingCopy;
import com.ibm.team.process.client.workingcopies.IWorkingCopyManager;
import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessDefinition;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IRole;
import com.ibm.team.process.setup.client.builder.ProjectAreaBuilder;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.IAuditableCommon;
import com.ibm.team.workitem.common.model.ItemProfile;
import com.ibm.team.workitem.common.model.ItemURI;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.text.IDocument;

public class ProjectAreaBuilderImpl extends ProjectAreaBuilder {

    /**
     * Pairs one contributor handle with its predefined roles in call order; duplicate roles or
     * contributors are not merged.
     */
    private static class Member {
        IContributorHandle fContributor;

        List<IPredefinedArtifact<IRole>> fRoles = new ArrayList<IPredefinedArtifact<IRole>>();

        public Member(IContributorHandle contributor) {
            fContributor = contributor;
        }
    }

    /**
     * The same id is used to look up an existing definition and as the process id of a newly
     * created one.
     */
    private String fProcessDefinitionId;
    private String fProcessDefinitionName;
    private String fProcessDefinitionDescription;
    private IContent fSpecification;
    private IContent fState;
    private String fProjectAreaName;
    /**
     * Left null, doBuild does not touch the project development line.
     */
    protected IPredefinedArtifact<IDevelopmentLine> fDevelopmentLine = null;
    /**
     * Each teamMember call appends one entry, so adding the same contributor twice gives two
     * entries.
     */
    protected List<Member> fMembers = new ArrayList<Member>();
    private String fSummary;
    private String fDescription;
    private String fLocale;

    public ProjectAreaBuilderImpl(ISetupContext projectSetupContext) {
        super(projectSetupContext);
    }

    @Override
    public ProjectAreaBuilder predefined(IPredefinedArtifact<IProjectArea> artifact) {
        // The name comes from the artifact and passes through projectAreaName, so it is decorated
        // the same way as an explicit name.
        setPredefined(artifact);
        projectAreaName(artifact.getName());
        return this;
    }

    @Override
    public ProjectAreaBuilderImpl processDefinitionId(String id) {
        fProcessDefinitionId = id;
        return this;
    }

    @Override
    public ProjectAreaBuilderImpl processDefinitionName(String name) {
        fProcessDefinitionName = name;
        return this;
    }

    @Override
    public ProjectAreaBuilderImpl processDefinitionDescription(String description) {
        fProcessDefinitionDescription = description;
        return this;
    }

    @Override
    public ProjectAreaBuilderImpl processSpecification(IContent specification) {
        fSpecification = specification;
        return this;
    }

    @Override
    public ProjectAreaBuilderImpl processState(IContent state) {
        fState = state;
        return this;
    }

    @Override
    public ProjectAreaBuilderImpl projectAreaName(String name) {
        // The decorated name is used both for the URI lookup and for naming a newly created area,
        // so the two stay consistent.
        fProjectAreaName = decorateForTVT(name);
        return this;
    }

    @Override
    public ProjectAreaBuilder projectAreaSummary(String summary) {
        fSummary = decorateForTVT(summary);
        return this;
    }

    @Override
    public ProjectAreaBuilder projectAreaDescription(String description) {
        fDescription = decorateForTVT(description);
        return this;
    }

    @Override
    public ProjectAreaBuilder locale(String locale) {
        // Applied only when doBuild creates a new project area; an existing one keeps its locale.
        fLocale = locale;
        return this;
    }

    @Override
    public ProjectAreaBuilder developmentLine(IPredefinedArtifact<IDevelopmentLine> developmentLine) {
        fDevelopmentLine = developmentLine;
        return this;
    }

    @Override
    public ProjectAreaBuilderImpl teamMember(IPredefinedArtifact<IContributor> contributor, IPredefinedArtifact<IRole>... roles) {
        // The resolved artifact is cast to a contributor handle; the full contributor is fetched
        // only in doBuild.
        Member member = new Member((IContributorHandle) resolve(contributor));

        // Iterating the varargs array means a null array throws a NullPointerException, while an
        // empty one just adds a member with no roles.
        for (IPredefinedArtifact<IRole> role : roles) {
            member.fRoles.add(role);
        }
        fMembers.add(member);
        return this;
    }

    @Override
    public ProjectAreaBuilderImpl teamMember(IContributor contributor, IPredefinedArtifact<IRole>... roles) {
        // The contributor itself is stored as the handle, with no resolve step.
        Member member = new Member(contributor);

        for (IPredefinedArtifact<IRole> role : roles) {
            member.fRoles.add(role);
        }
        fMembers.add(member);
        return this;
    }

    @Override
    protected IProjectArea doBuild(IProgressMonitor monitor) throws TeamRepositoryException {
        IAuditableCommon auditableClient = (IAuditableCommon) getProjectSetupContext().getClientLibrary(IAuditableCommon.class);
        IItemManager itemManager = getProjectSetupContext().getTeamRepository().itemManager();

        // A null result means there is no definition with this id yet, which leads to the create
        // branch below.
        IProcessDefinition processDefinition = auditableClient.findProcessDefinition(fProcessDefinitionId,
                ItemProfile.createFullProfile(IProcessDefinition.ITEM_TYPE), monitor);

        IProcessItemService processItemService = (IProcessItemService) getProjectSetupContext().getClientLibrary(IProcessItemService.class);

        IWorkingCopyManager workingCopyManager = processItemService.getWorkingCopyManager();
        // The current user is fetched up front so it can be added to the administrators at the
        // end.
        IContributor loggedInUser = (IContributor) itemManager.fetchCompleteItem(auditableClient.getUser(), 0, new SubProgressMonitor(
                monitor, 1));

        IContent originalProcessState = null;
        IContent originalProcessSpec = null;
        Map<String, IContent> definitionData = null;
        // A new definition has no earlier data, so the originals stay null and the restore step
        // below is skipped.
        if (processDefinition == null) {
            processDefinition = (IProcessDefinition) auditableClient.createAuditable(IProcessDefinition.ITEM_TYPE);
            processDefinition.setProcessId(fProcessDefinitionId);
            processDefinition.setName(fProcessDefinitionName);
            processDefinition.getDescription().setSummary(fProcessDefinitionDescription);

            definitionData = processDefinition.getProcessData();

        } else {
            // An existing definition is edited through a working copy, and its current state and
            // compiled spec entries are kept for the restore step.
            processDefinition = (IProcessDefinition) processDefinition.getWorkingCopy();

            definitionData = processDefinition.getProcessData();
            originalProcessState = definitionData.get("com.ibm.team.internal.process.state.xml");
            originalProcessSpec = definitionData.get("com.ibm.team.internal.process.40.compiled.xml");

        }
        // The builder's values are written even when null, so an unset state or specification
        // replaces the stored entry.
        definitionData.put("com.ibm.team.internal.process.state.xml", fState);
        definitionData.put("com.ibm.team.internal.process.40.compiled.xml", fSpecification);

        // The definition must be saved with this data before a project area is created from it
        // below.
        processDefinition = (IProcessDefinition) auditableClient.saveProcessItem(processDefinition, monitor);
        IProjectArea projectArea = null;
        try {
            // The name is encoded with ItemURI.encode before building the URI; a
            // URISyntaxException is wrapped as a TeamRepositoryException.
            IProcessArea processArea = auditableClient.findProcessAreaByURI(new URI(ItemURI.encode(fProjectAreaName)), ItemProfile
                    .createFullProfile(IProjectArea.ITEM_TYPE), monitor);
            // A null result, or a process area that is not a project area, falls through to
            // creating a new project area.
            if (processArea instanceof IProjectArea) {
                projectArea = (IProjectArea) processArea;
            } else {
                projectArea = (IProjectArea) auditableClient.createAuditable(IProjectArea.ITEM_TYPE);
                projectArea.setName(fProjectAreaName);
                if (fLocale != null) {
                    ((com.ibm.team.process.internal.common.ProjectArea) projectArea).setLocale(fLocale);
                }

                // The definition is looked up again by id rather than reusing the local
                // processDefinition.
                IProcessDefinition definition = auditableClient.findProcessDefinition(fProcessDefinitionId, ItemProfile
                        .createFullProfile(IProcessDefinition.ITEM_TYPE), monitor);
                projectArea.setProcessDefinition(definition);

                // Set the internal visibility values explicitly
                ((com.ibm.team.process.internal.common.ProjectArea) projectArea).setInternalPublic(true);
                ((com.ibm.team.process.internal.common.ProjectArea) projectArea).setInternalVisibleToAccessList(false);
                ((com.ibm.team.process.internal.common.ProjectArea) projectArea).setInternalVisibleToMembers(false);
                // The area is saved before it is initialized, and the saved copy replaces the
                // local reference.
                projectArea = (IProjectArea) auditableClient.saveProcessItem(projectArea, monitor);
                // Initialize the project area
                auditableClient.initializeProjectArea(projectArea, monitor);

            }
        } catch (URISyntaxException x) {
            throw new TeamRepositoryException(x);
        }

        // Restore the original process data, setting only non-null values
        if (originalProcessState != null || originalProcessSpec != null) {

            processDefinition = (IProcessDefinition) processDefinition.getWorkingCopy();
            definitionData = processDefinition.getProcessData();
            if (originalProcessState != null) {
                definitionData.put("com.ibm.team.internal.process.state.xml", originalProcessState);
            }
            if (originalProcessSpec != null) {
                definitionData.put("com.ibm.team.internal.process.40.compiled.xml", originalProcessSpec);
            }
            processDefinition = (IProcessDefinition) auditableClient.saveProcessItem(processDefinition, monitor);
        }

        // All remaining edits go into one private working copy, which is saved once below.
        IProcessAreaWorkingCopy processAreaWorkingCopy = (IProcessAreaWorkingCopy) workingCopyManager.createPrivateWorkingCopy(projectArea);
        // A null summary or description leaves the existing text unchanged.
        if (fSummary != null) {
            IDocument summary = processAreaWorkingCopy.getSummary();
            summary.set(fSummary);
        }

        if (fDescription != null) {
            IDocument description = processAreaWorkingCopy.getDescription();
            description.set(fDescription);
        }

        ITeamWorkingCopy teamWorkingCopy = processAreaWorkingCopy.getTeam();
        List<IContributorHandle> currentMembers = teamWorkingCopy.getContributors();

        // Remove any current members
        if (!currentMembers.isEmpty()) {
            teamWorkingCopy.removeContributors(currentMembers.toArray(new IContributorHandle[currentMembers.size()]));
        }

        List<IContributor> resolvedMembers = new ArrayList<IContributor>();
        // Each member costs one progress tick while its full contributor is fetched.
        for (Member member : fMembers) {
            resolvedMembers.add((IContributor) itemManager.fetchCompleteItem(member.fContributor, 0,
                    new SubProgressMonitor(monitor, 1)));
        }
        teamWorkingCopy.addContributors(resolvedMembers.toArray(new IContributor[resolvedMembers.size()]));
        // Go over all roles needed in order to find out an actual instance represented by that role
        IProcessItemService service = (IProcessItemService) getProjectSetupContext().getClientLibrary(IProcessItemService.class);
        IClientProcess clientProcess = service.getClientProcess(projectArea, monitor);
        IRole[] availableRoles = clientProcess.getRoles(projectArea, monitor);

        // Each distinct predefined role is looked up once. A null value marks a role with no
        // match, so it is not searched again, and the first matching role wins.
        Map<IPredefinedArtifact<IRole>, IRole> allRoles = new HashMap<IPredefinedArtifact<IRole>, IRole>();
        for (Member member : fMembers) {
            for (IPredefinedArtifact<IRole> predefinedRole : member.fRoles) {
                if (!allRoles.containsKey(predefinedRole)) {
                    // Assign the actual instance of the role
                    allRoles.put(predefinedRole, null);
                    for (IRole role : availableRoles) {
                        if (predefinedRole.isInstance(role)) {
                            allRoles.put(predefinedRole, role);
                            break;// for loop
                        }
                    }
                }
            }
        }
        // Resolve roles for each member and change their roles
        for (Member member : fMembers) {

            // Roles with no match are dropped, and a member with no matched role gets no role cast
            // at all.
            List<IRole> actualRoles = new ArrayList<IRole>(member.fRoles.size());
            for (IPredefinedArtifact<IRole> predefinedRole : member.fRoles) {
                IRole actualRole = allRoles.get(predefinedRole);
                if (actualRole != null) {
                    actualRoles.add(actualRole);
                }
            }
            if (!actualRoles.isEmpty()) {
                teamWorkingCopy.setRoleCast(member.fContributor, actualRoles.toArray(new IRole[actualRoles.size()]));
            }
        }
        // Add the logged in user to the administrator list
        IContributorListWorkingCopy administrators = processAreaWorkingCopy.getAdministrators();
        // The logged-in user is added to the administrators; existing administrators are not
        // removed.
        administrators.addContributors(new IContributor[] { loggedInUser });
        processAreaWorkingCopy.save(new SubProgressMonitor(monitor, 1));
        if (fDevelopmentLine != null) {
            // Only development lines already in the project area are searched; if none matches,
            // the project area is left unchanged.
            List<IDevelopmentLine> lines = auditableClient.resolveAuditables(Arrays.asList(projectArea.getDevelopmentLines()), ItemProfile.DEVELOPMENT_LINE_DEFAULT,
                    new SubProgressMonitor(monitor, 1));
            for (IDevelopmentLine line : lines) {
                if (fDevelopmentLine.isInstance(line)) {
                    projectArea = (IProjectArea) projectArea.getWorkingCopy();
                    projectArea.setProjectDevelopmentLine(line);
                    // This save goes through processItemService, and the returned copy becomes the
                    // result.
                    projectArea = (IProjectArea) processItemService.save(projectArea, new SubProgressMonitor(monitor, 1));
                    break;
                }
            }

        }
        // The result is the project area that was found or created, or its re-saved copy if a
        // development line was set.
        return projectArea;
    }
}
