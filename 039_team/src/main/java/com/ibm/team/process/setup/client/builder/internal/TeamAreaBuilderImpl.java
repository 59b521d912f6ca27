/*
 * Builds a team area, and optionally a tree of sub-team areas, inside a project area through a
 * fluent builder. Setter calls record the name, summary, description, development line and members
 * with roles. subTeamArea() returns a child builder linked to this one, and subTeamAreaDone()
 * hands back the parent. On build only the root builder acts: it looks for a team area with the
 * same name among the hierarchy roots, or among the parent's children, and creates and saves one
 * if none matches. It then overwrites summary, description, membership and role casts on a private
 * working copy, adds the current user as administrator, saves, and recurses into each child
 * builder with the built area as parent.
 */
package com.ibm.team.process.setup.client.builder.internal;

import com.ibm.team.foundation.setup.client.repository.IPredefinedArtifact;
import com.ibm.team.foundation.setup.client.repository.ISetupContext;
import com.ibm.team.process.client.IProcessItemService;
import com.ibm.team.process.client.workingcopies.IContributorListWorkingCopy;
import com.ibm.team.process.client.workingcopies.IProcessAreaWorkingCopy;
import com.ibm.team.process.client.workingcopies.ITeamWorkingCopy;
import com.ibm.team.process.client.workingcopies.IWorkingCopyManager;
import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IDevelopmentLineHandle;
import com.ibm.team.process.common.IProcessItem;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.IRole;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.process.common.ITeamAreaHierarchy;
import com.ibm.team.process.setup.client.builder.TeamAreaBuilder;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.common.model.ItemProfile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.text.IDocument;

public class TeamAreaBuilderImpl extends TeamAreaBuilder {

    // builder attributes
    protected IProjectAreaHandle fProjectArea;
    protected String fName = null;
    protected IDevelopmentLineHandle fDevelopmentLine = null;
    /**
     * Pairs a contributor handle with the roles to cast for it; each teamMember call adds one
     * entry, and repeated contributors are not merged.
     */
    private static class Member {
        IContributorHandle fContributor;
        List<IRole> fRoles = new ArrayList<IRole>();

        public Member(IContributorHandle contributor) {
            fContributor = contributor;
        }
    }
    /**
     * Kept in call order; at build time every member is fetched and added, then role casts are set
     * in the same order.
     */
    protected List<Member> fMembers = new ArrayList<Member>();
    protected List<TeamAreaBuilderImpl> fChildTeamAreas = new ArrayList<TeamAreaBuilderImpl>();
    /**
     * Null only for a builder made through the public constructor, which is what marks it as the
     * root that doBuild acts on.
     */
    private TeamAreaBuilderImpl fParentTeamAreaBuilder;
    private String fSummary;
    private String fDescription;
    
    public TeamAreaBuilderImpl(ISetupContext projectSetupContext, IProjectAreaHandle projectArea) {
        this(projectSetupContext, projectArea, null);
    }

    private TeamAreaBuilderImpl(ISetupContext projectSetupContext, IProjectAreaHandle projectArea, TeamAreaBuilderImpl parentTeamAreaBuilder) {
        super(projectSetupContext);
        fProjectArea = projectArea;
        fParentTeamAreaBuilder = parentTeamAreaBuilder;
    }

    /**
     * Because the name is set here, a later name() call overrides the predefined name, while an
     * earlier name() call is replaced.
     */
    public TeamAreaBuilder predefined(IPredefinedArtifact<ITeamArea> artifact) {
        setPredefined(artifact);
        // default name = predefined name
        name(artifact.getName());
        return this;
    }

    public TeamAreaBuilder projectArea(IProjectAreaHandle projectArea) {
        fProjectArea = projectArea;
        return this;
    }
    
    public TeamAreaBuilder name(String name) {
        fName = decorateForTVT(name);
        return this;
    }

    public TeamAreaBuilder summary(String summary) {
        fSummary = decorateForTVT(summary);
        return this;
    }

    public TeamAreaBuilder description(String description) {
        fDescription = decorateForTVT(description);
        return this;
    }

    public TeamAreaBuilder developmentLine(IDevelopmentLineHandle developmentLine) {
        fDevelopmentLine = developmentLine;
        return this;
    }

    public TeamAreaBuilder developmentLine(IPredefinedArtifact<IDevelopmentLine> developmentLine) {
        // The resolved artifact is cast to a handle and passed to the handle overload, so both
        // overloads fill the same field.
        return developmentLine((IDevelopmentLineHandle)resolve(developmentLine));
    }
    
    public TeamAreaBuilder teamMember(IContributorHandle contributor, IRole... roles) {
        Member member = new Member(contributor);
        for (IRole role : roles) {
            member.fRoles.add(role);
        }
        fMembers.add(member);
        return this;
    }

    public TeamAreaBuilder teamMember(IPredefinedArtifact<IContributor> contributor, IPredefinedArtifact<IRole>... roles) {
        Member member = new Member((IContributorHandle) resolve(contributor));
        for (IPredefinedArtifact<IRole> role : roles) {
            member.fRoles.add((IRole)resolve(role));
        }
        fMembers.add(member);
        return this;
    }

    public TeamAreaBuilder teamMember(IContributor contributor, IPredefinedArtifact<IRole>... roles) {
        Member member = new Member(contributor);
        for (IPredefinedArtifact<IRole> role : roles) {
            member.fRoles.add((IRole)resolve(role));
        }
        fMembers.add(member);
        return this;
    }
    
    /**
     * The child gets this builder's setup context and the project area held at this moment; a
     * later projectArea() call on the parent does not reach children already created.
     */
    public TeamAreaBuilder subTeamArea() {
        TeamAreaBuilderImpl subTeamAreaBuilder = new TeamAreaBuilderImpl(getProjectSetupContext(), fProjectArea, this);
        fChildTeamAreas.add(subTeamAreaBuilder);
        return subTeamAreaBuilder;
    }

    public TeamAreaBuilder subTeamAreaDone() {
        // Returns null when called on the root builder.
        return fParentTeamAreaBuilder;
    }

    @Override
    protected ITeamArea doBuild(IProgressMonitor monitor) throws TeamRepositoryException {
        // A sub-team builder returns null here; its area is built only when its parent's
        // internalBuild recurses into it.
        return fParentTeamAreaBuilder == null ? internalBuild(null, monitor) : null;
    }
    
    private ITeamArea internalBuild(ITeamArea parent, IProgressMonitor monitor) throws TeamRepositoryException {
        IAuditableClient auditableClient = (IAuditableClient)getProjectSetupContext().getClientLibrary(IAuditableClient.class);
        IItemManager itemManager = getProjectSetupContext().getTeamRepository().itemManager();
        
        // The project area is fetched fresh on every call, so the hierarchy includes areas saved
        // by earlier steps of the recursion.
        IProjectArea projectArea = (IProjectArea)itemManager.fetchCompleteItem(fProjectArea, 0, new SubProgressMonitor(monitor, 1));
        ITeamArea result = null;
        ITeamAreaHierarchy teamAreaHierarchy = projectArea.getTeamAreaHierarchy();
        // Roots are searched when parent is null, otherwise only the direct children of parent, so
        // a name match is looked for among siblings only.
        Set<ITeamAreaHandle> children = parent != null ? teamAreaHierarchy.getChildren(parent) : teamAreaHierarchy.getRoots();
        for (ITeamAreaHandle teamAreaHandle : children) {
            ITeamArea teamArea = (ITeamArea) auditableClient.resolveAuditable(teamAreaHandle, ItemProfile.TEAM_AREA_DEFAULT, new SubProgressMonitor(monitor, 1));
            // The loop does not break, so if several siblings share the name the last one iterated
            // is used; with fName null, equals always fails and a new area is created.
            if (teamArea.getName().equals(fName)) {
                result = teamArea;
            }
        }

        if (result == null) {
            // create new team area
            result = (ITeamArea) auditableClient.createAuditable(ITeamArea.ITEM_TYPE);
            result.setName(fName);
            result.setProjectArea(projectArea);
            // The working copy is taken after setProjectArea, and the hierarchy edits below go
            // onto this copy, which is saved together with the new area.
            projectArea = (IProjectArea) projectArea.getWorkingCopy();
            if (parent == null) {
                IDevelopmentLineHandle line = null;
                List<IDevelopmentLine> lines = auditableClient.resolveAuditables(Arrays.asList(projectArea.getDevelopmentLines()),
                                                                ItemProfile.DEVELOPMENT_LINE_DEFAULT,
                                                                new SubProgressMonitor(monitor, 1));
                // If no line of the project matches fDevelopmentLine, line stays null and addRoot
                // receives null.
                for (IDevelopmentLine current : lines) {
                    if (current.sameItemId(fDevelopmentLine)) {
                        line = current;
                        break;
                    }
                }
                 
                projectArea.getTeamAreaHierarchy().addRoot(result, line);
            }
            else {
                // Sub-team areas are attached to the parent only and get no development line of
                // their own.
                projectArea.getTeamAreaHierarchy().addChild(parent, result);
            }
            
            doApplyExtensions(result, new SubProgressMonitor(monitor, 1));
            
            ArrayList<IProcessItem> toBeSaved = new ArrayList<IProcessItem>();
            toBeSaved.add(projectArea);
            toBeSaved.add(result);
            List<IProcessItem> saveProcessItems = auditableClient.saveProcessItems(toBeSaved, new SubProgressMonitor(monitor, 1));
            // Index 1 matches the position at which result was added to toBeSaved.
            result = (ITeamArea) saveProcessItems.get(1);
        }
        
        // remaining builder properties... summary... description... members...
        IProcessItemService processItemService = (IProcessItemService) getProjectSetupContext().getClientLibrary(IProcessItemService.class);
        IWorkingCopyManager workingCopyManager = processItemService.getWorkingCopyManager();
        // From here on, both newly created and matched existing areas are updated, so running the
        // builder again reapplies its state.
        IProcessAreaWorkingCopy processAreaWorkingCopy = (IProcessAreaWorkingCopy) workingCopyManager.createPrivateWorkingCopy(result);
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
        // Removing all current contributors first makes the team equal to fMembers instead of a
        // union with earlier members.
        if (!currentMembers.isEmpty()) {
            teamWorkingCopy.removeContributors(currentMembers.toArray(new IContributorHandle[currentMembers.size()]));
        }
        List<IContributor> resolvedMembers = new ArrayList<IContributor>();
        for (Member member: fMembers) {
            // Each member is fetched completely because addContributors takes full IContributor
            // items, not handles.
            resolvedMembers.add((IContributor)itemManager.fetchCompleteItem(member.fContributor, 0, new SubProgressMonitor(monitor, 1)));
        }
        // With no teamMember calls this adds an empty array, leaving the team with no
        // contributors.
        teamWorkingCopy.addContributors(resolvedMembers.toArray(new IContributor[resolvedMembers.size()]));
        for (Member member: fMembers) {
            // Role casts are set only after all contributors are added, keyed by the same handle
            // used when adding them.
            teamWorkingCopy.setRoleCast(member.fContributor, member.fRoles.toArray(new IRole[member.fRoles.size()]));
        }

        // process area administrators
        IContributorListWorkingCopy administrators = processAreaWorkingCopy.getAdministrators();
        // The user running the setup becomes an administrator of every area this builder builds,
        // in addition to any existing administrators.
        administrators.addContributors(new IContributor[] { (IContributor)itemManager.fetchCompleteItem(auditableClient.getUser(), 0, new SubProgressMonitor(monitor, 1)) });
        
        // save process area
        processAreaWorkingCopy.save(new SubProgressMonitor(monitor, 1));
        
        if (parent != null) {
            // Only sub-team areas get doPostBuild from this method.
            doPostBuild(result);
        }
        
        // build child team areas
        for (TeamAreaBuilderImpl builder : fChildTeamAreas) {
            // Children are built after this area is saved, so each child's fresh fetch of the
            // project area already contains result as its parent.
            builder.internalBuild(result, new SubProgressMonitor(monitor, 1));
        }
        
        return result;
    }
}
