/*
 * Keeps the known SVN project repositories, keyed by root path, and feeds each revision's changes
 * into the folder tree. update walks a revision's file nodes. Unless trackAllFolders is set,
 * updateForNode first lets the project layer claim branch and tag activity, create projects for
 * new trunk folders or for copies of a project root, and record last access revisions on copy
 * sources. Only unclaimed nodes reach the tree, and pending tree writes are flushed after each
 * revision. getAuthors maps branch and tag paths to their trunk paths before asking the tree.
 */
package com.ibm.team.scm.client.importz.svn.internal;

import com.ibm.team.filesystem.rcp.ui.internal.util.PathUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SVNRepositoryStructure {
    /**
     * Keyed by each project's root path, so adding a second project with the same root replaces
     * the first.
     */
    private Map<String, SVNProjectRepository> subprojects = new HashMap<>();
    private SVNRepositoryTree tree;
    /**
     * When true, every node goes straight to the tree and the project layer is bypassed.
     */
    private boolean trackAllFolders;

    public SVNRepositoryStructure(SVNRepositoryTree tree, List<SVNProjectRepository> projectRepositories, boolean trackAllFolders) {
        this.tree = tree;
        this.trackAllFolders = trackAllFolders;
        if (projectRepositories != null) {
            for (int i = 0; i < projectRepositories.size(); i++) {
                SVNProjectRepository projectRepository = (SVNProjectRepository) projectRepositories
                        .get(i);
                addProjectRepository(projectRepository);
            }
        }
    }

    public static List<SVNProjectRepository> loadProjectRepositories(BufferedReader reader) throws IOException {
        List<SVNProjectRepository> result = new ArrayList<>();
        // The first line must hold the number of repositories. A non-numeric or absent line makes
        // Integer.parseInt throw NumberFormatException.
        String counString = reader.readLine();
        int count = Integer.parseInt(counString);
        for (int i = 0; i < count; i++) {
            SVNProjectRepository pr = SVNProjectRepository.load(reader);
            result.add(pr);
        }
        return result;
    }

    public Collection<SVNProjectRepository> getProjectRepositories() {
        return subprojects.values();
    }

    /**
     * Add a project in the hierarchy
     * 
     * @param projectRepository
     */
    private void addProjectRepository(SVNProjectRepository projectRepository) {
        subprojects.put(projectRepository.getRootPath(), projectRepository);
    }

    public SVNProjectRepository getProjectRepository(String path) {
        // The path is reduced to its project root, so any path inside a project finds the same
        // repository. When no root can be derived, null is returned.
        String rootPath = SVNProjectRepository.getNormalizedRootPath(path);
        if (rootPath == null) {
            return null;
        }
        return (SVNProjectRepository) subprojects.get(rootPath);
    }

    public void writeProjectRepositories(PrintStream out) {
        // The count is written first so that loadProjectRepositories knows how many entries
        // follow.
        out.println(subprojects.size());
        for (Iterator iterator = subprojects.values().iterator(); iterator.hasNext();) {
            SVNProjectRepository pr = (SVNProjectRepository) iterator.next();
            pr.write(out);
        }
    }

    public void update(SVNRevisionNode revision) throws IOException {
        List<SVNFileNode> allNodes = revision.getNodes();
        if (allNodes == null) {
            return;
        }
        for (int i = 0; i < allNodes.size(); i++) {
            SVNFileNode fileNode = (SVNFileNode) allNodes.get(i);
            // Because of short-circuit evaluation, with trackAllFolders set updateForNode is never
            // called, so no project repositories are created or updated.
            if (trackAllFolders || !updateForNode(revision, fileNode)) {
                // Update the lookup tree for non-branch/tag changes only.  Changes to the branches
                // folder do not change the authors, for example
                tree.updateForNode(revision.getIntId(), revision.getAuthor(), fileNode);
            }
        }
        // Flushing once per revision makes the disk map reflect this revision before the next one
        // is applied.
        tree.updateCache();
    }

    /**
     * Returns true only when the node was claimed as branch or tag activity, in which case update
     * leaves the tree unchanged for that node.
     */
    private boolean updateForNode(SVNRevisionNode revision, SVNFileNode fileNode) {
        String path = fileNode.getPath();
        SVNProjectRepository projectRepository = getProjectRepository(path);
        if (fileNode.getAction().equals("add")) {//$NON-NLS-1$
            String copyFromPath = fileNode.getCopyFromPath();
            if (copyFromPath != null) {
                // The copy source's last access revision is recorded before any project lookup, so
                // even copies later handled as plain adds still note it.
                updateLastAccessRevision(revision.getIntId(), copyFromPath);
            }
            // If the path refers to a known project, ensure that it is tracked
            if (projectRepository == null && SVNProjectRepository.isTrunkFolder(path)) {
                projectRepository = SVNProjectRepository.createForTrunkPath(path);
                addProjectRepository(projectRepository);
            }
            SVNProjectRepository copyFromProject = null;
            // A directory copied from a path that is exactly a known project root becomes a new
            // project. This does not apply when its parent is a branches or tags folder, since
            // such a copy belongs under an existing project.
            if (projectRepository == null && copyFromPath != null && !fileNode.isFile()
                    && !SVNProjectRepository.isBranchesOrTagsFolder(PathUtils.getParentFolderPath(path))) {
                copyFromProject = (SVNProjectRepository) subprojects.get(copyFromPath);
                if (copyFromProject != null) {
                    projectRepository = new SVNProjectRepository(path);
                    addProjectRepository(projectRepository);
                }
            }
            if (projectRepository != null) {
                if (projectRepository.isInTagsOrBranches(path)) {
                    boolean handled = projectRepository.handleBranchOrTagChange(revision,
                            fileNode, tree);
                    // If the target project does not handle the change, the project owning the
                    // copy source also gets a chance. The value returned is still the target's
                    // result.
                    if (!handled && copyFromPath != null) {
                        SVNProjectRepository sourceRepo = getProjectRepository(copyFromPath);
                        if (sourceRepo != null && sourceRepo != projectRepository) {
                            sourceRepo.handleBranchOrTagChange(revision, fileNode, tree);
                        }
                    }
                    return handled;
                } else {
                    if (copyFromPath != null) {
                        // A copy from one of this project's branches or tags only updates that
                        // branch or tag's last access revision, and is kept out of the tree by
                        // returning true.
                        if (projectRepository.isCopyFromBranchOrTag(path, copyFromPath)) {
                            SVNBranchOrTag bot = projectRepository.getBranchOrTag(copyFromPath);
                            if (bot != null) {
                                bot.setLastAccessRevision(revision.getIntId());
                            }
                            return true;
                        }
                    }
                    // The copy is not from an interesting location so handle as a regular add
                }
            }
        } else if (projectRepository != null
                && !fileNode.getAction().equals("delete")//$NON-NLS-1$
        ) {
            //
            // Update the last revision of the branch that could possibly have been
            // copied
            projectRepository.updateLastAccessRevision(revision.getIntId(), path);
        }
        return false;
    }

    private void updateLastAccessRevision(long revision, String path) {
        SVNProjectRepository projectRepository = getProjectRepository(path);
        if (projectRepository == null) {
            // It might be that a higher-level path was copied that needs to be noted
            for (Iterator iterator = subprojects.keySet().iterator(); iterator.hasNext();) {
                String repoPath = (String) iterator.next();
                if (PathUtils.isParentFolder(path, repoPath)) {
                    SVNProjectRepository pr = (SVNProjectRepository) subprojects.get(repoPath);
                    pr.updateLastAccessRevision(revision, path);
                }
            }
        } else {
            projectRepository.updateLastAccessRevision(revision, path);
        }
    }

    public SVNRepositoryTree getTree() {
        return tree;
    }

    /**
     * Return the branch or tag at the given path
     * @param path absolute path to a bot
     * @return the bot or <code>null</code>
     */
    public SVNBranchOrTag getBranchOrTag(String path) {
        SVNProjectRepository projectRepository = getProjectRepository(path);
        if (projectRepository != null) {
            return projectRepository.getBranchOrTag(path);
        }
        return null;
    }

    public boolean isCorrespondingFolders(String path1, String path2) {
        // Equal paths always correspond. Otherwise both paths must share a project root and have
        // equal project-relative paths, and a null from either lookup means they do not
        // correspond.
        if (PathUtils.isPathsEquals(path1, path2)) {
            return true;
        }
        String rootPath1 = SVNProjectRepository.getRootPath(path1);
        String rootPath2 = SVNProjectRepository.getRootPath(path2);
        if (rootPath1 != null && rootPath2 != null && PathUtils.isPathsEquals(rootPath1, rootPath2)) {
            String r1 = SVNProjectRepository.getProjectRelativePath(path1);
            String r2 = SVNProjectRepository.getProjectRelativePath(path2);
            if (r1 != null && r2 != null) {
                return PathUtils.isPathsEquals(r1, r2);
            }
        }
        return false;
    }

    public Collection<String> getAuthors(Collection<String> paths) {
        Set<String> trunkPaths = new HashSet<>();
        for (Iterator iterator = paths.iterator(); iterator.hasNext();) {
            String path = (String) iterator.next();
            // Branch and tag paths are replaced by their trunk paths, since branch and tag nodes
            // claimed in updateForNode never reach the tree. Other paths pass through unchanged.
            SVNProjectRepository projectRepository = getProjectRepository(path);
            if (projectRepository != null) {
                SVNBranchOrTag bot = projectRepository.getBranchOrTag(path);
                if (bot != null) {
                    path = bot.getTrunkPath(path);
                }
            }
            trunkPaths.add(path);
        }
        return getTree().getAuthors(trunkPaths);
    }

    public boolean hasFolder(String folderPath) {
        if (getTree().getFolder(folderPath) != null) {
            return true;
        }
        return false;
    }
}
