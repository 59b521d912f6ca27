/*
 * Holds SVN-specific import settings next to the generic archive data: the dump file, the
 * component path mapping, an optional starting baseline or start-after revision, and the
 * repository structure. The importer sets the structure after converting a dump, or it is loaded
 * later from the archive's "tree.gz" and "branches.txt.gz" entries. When a structure is set while
 * a starting baseline exists, the tags matching that baseline's name and revision become target
 * tags. Those tags drive getAssociatedBranchOrTag and getUnbaselinedCopies. setStartingBaseline
 * must therefore come before setRepositoryFolders and setComponentMapping for them to use the
 * baseline.
 */
package com.ibm.team.scm.client.importz.svn.internal;

import com.ibm.team.scm.client.importz.spi.ImportData;
import com.ibm.team.scm.client.importz.utils.DebugUtils;
import com.ibm.team.scm.common.IBaseline;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.osgi.util.NLS;

public class SVNImportData extends ImportData {

    private SVNRepositoryStructure repositoryFolders;
    private ISVN2ComponentPathMapping componentMapping;
    private File changeLogFile;
    private IBaseline baseline;
    /**
     * Filled only by setRepositoryFolders and never cleared, so setting a structure twice adds the
     * tags found in both.
     */
    private Collection<SVNBranchOrTag> targetTags = new HashSet<SVNBranchOrTag>();
    private String dumpFileName;
    /**
     * -1 means unset; it is used as the base revision only when no starting baseline is set.
     */
    private long startAfterRevision = -1;
    private boolean trackAllFolders;

    public SVNImportData(ISVN2ComponentPathMapping componentMapping) {
        this(null,componentMapping);
    }

    /**
     * Constructor with dump file name and component path mapping
     *
     * @param dump
     * @param componentMapping
     */

    public SVNImportData(String dump, ISVN2ComponentPathMapping componentMapping) {
        this.dumpFileName = dump;
        this.componentMapping = componentMapping;
    }

    /**
     * Returns the dump file name.
     */
    public String getDumpFileName() {
        return dumpFileName;
    }

    public void setRepositoryFolders(SVNRepositoryStructure repositoryStructure) {
        this.repositoryFolders = repositoryStructure;
        IBaseline bl = getStartingBaseline();
        if(bl != null) {
            // Tag name and base revision are both decoded from the baseline name, and a tag
            // qualifies only when both match. Every project repository is scanned, so one tag name
            // in several projects can add several entries.
            String tagToFind = SVNBranchOrTag.getTagName(baseline.getName());
            Collection<SVNProjectRepository> projects = repositoryStructure.getProjectRepositories();
            for (SVNProjectRepository projectRepository : projects) {
                List<SVNBranchOrTag> botList = projectRepository.getBranchesAndTags();
                for (SVNBranchOrTag bnt : botList) {
                    if(bnt.getTagName().equals(tagToFind)) {
                        if(bnt.getBaselineRevision() == getBaseRevision()) {
                            targetTags.add(bnt);
                        }
                    }
                }
            }
        }
    }

    public SVNRepositoryStructure getRepositoryStructure() {
        return repositoryFolders;
    }

    public ISVN2ComponentPathMapping getComponentMapping() {
        return componentMapping;
    }

    public void setChangeLogFile(File changeLogFile) {
        this.changeLogFile = changeLogFile;
    }

    public File getChangeLogFile() {
        return changeLogFile;
    }

    public void setComponentMapping(ISVN2ComponentPathMapping componentMapping) {
        this.componentMapping = componentMapping;
        IBaseline bl = this.getStartingBaseline();
        if(bl != null && this.componentMapping instanceof SimpleSVN2ComponentPathMapping) {
            SimpleSVN2ComponentPathMapping scpm = (SimpleSVN2ComponentPathMapping) this.componentMapping;
            // With a starting baseline, a simple mapping is redirected from "trunk" to the tag
            // path decoded from the baseline name, so later paths resolve against the tag.
            scpm.moveToBranchOrTag("trunk", SVNBranchOrTag.getTagPathSubsequence(bl.getName())); //$NON-NLS-1$
        }
    }

    public void setStartingBaseline(IBaseline baseline) {
        this.baseline = baseline;
    }

    public IBaseline getStartingBaseline() {
        return this.baseline;
    }

    /**
     * Returns the baseline's original SVN revision or the given start after revision.
     */
    public long getBaseRevision() {
        // With neither a baseline nor a start-after revision the result is -1.
        if(this.baseline != null)
            return SVNBranchOrTag.getBaseRevision(baseline.getName());
        else
            return this.startAfterRevision;
    }

    public SVNBranchOrTag getAssociatedBranchOrTag(SVNFileNode fileNode) {
        // Returns the first target tag holding a matching copy, or null. HashSet order is
        // unspecified, so if several tags match, which one is returned is not fixed.
        for (SVNBranchOrTag bot : targetTags) {
            if(bot.hasCopyMatching(fileNode.getCopyFromPath(), fileNode.getCopyFromRevision(), fileNode.getPath())) {
                return bot;
            }
        }
        return null;
    }

    /**
     * Returns the source paths of copies into the target tags whose
     * source revision is after the revision covered by the baseline.
     */
    public Set<String> getUnbaselinedCopies() {
        Set<String> result = new HashSet<String>();
        long rev = getBaseRevision();
        for (SVNBranchOrTag bot : targetTags) {
            List<SVNBranchOrTag.CopyRecord> copies = bot.getCopies();
            for (SVNBranchOrTag.CopyRecord rec : copies) {
                // Example: base revision 100 and copies from revisions 90 and 120 return only the
                // source path of the copy from 120.
                if(rec.getSourceRevision() > rev)
                    result.add(rec.getSourcePath());
            }
        }
        return result;
    }

    public SVNRepositoryTree getRepositoryTree() {
        return repositoryFolders != null ? repositoryFolders.getTree() : null;
    }

    public void ensureRepositoryStructureAvailable(IProgressMonitor monitor) throws IOException {
        // The structure is loaded at most once; after it is set, by this method or by the
        // importer, calls do nothing.
        if(repositoryFolders == null) {
            boolean openedArchive = false;
            try {
                if(monitor != null)
                    monitor.subTask(SVNImportMessages.SVNImportData_0);

                // The return value tells whether this call opened the archive, so the finally
                // block closes only an archive it opened itself and leaves an archive the caller
                // opened alone.
                openedArchive = internalOpenArchive(null);
                // Null when the archive has no "branches.txt.gz"; a missing tree, by contrast,
                // fails with an IOException that names the archive path.
                List<SVNProjectRepository> branchesAnTags = extractBranchesAnTags();
                SVNRepositoryTree tree = extractRepositoryTree();
                if(tree == null)
                    throw new IOException(NLS.bind(SVNImportMessages.SVNImportData_1, getArchiveFile().getAbsolutePath()));
                setRepositoryFolders(new SVNRepositoryStructure(tree, branchesAnTags, trackAllFolders));
            } finally {
                if(openedArchive)
                    closeArchive();
            }
        }
    }

    private SVNRepositoryTree extractRepositoryTree() throws IOException {
        // Copied to a temporary file because SVNRepositoryTree is built from a File.
        InputStream is = getArchiveInputStream("tree.gz"); //$NON-NLS-1$
        File tree = DebugUtils.createTempFile("tree"); //$NON-NLS-1$
        try {
            writeToFile(is, tree);
            return new SVNRepositoryTree(tree);
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }

    private void writeToFile(InputStream in, File tree) throws IOException {
        // Copies in 1 KB chunks and closes both streams whatever happens, so the caller's stream
        // is closed too; close errors are ignored, but read and write errors propagate.
        OutputStream out = new BufferedOutputStream(new FileOutputStream(tree));
        try {
            final byte[] buf = new byte[1024];
            int r;
            while ((r = in.read(buf)) != -1) {
                if (r > 0)
                    out.write(buf, 0, r);
            }
        } finally {
            try {
                out.close();
            } catch (IOException e) {
                // ignore
            } finally {
                try {
                    in.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }

    private List<SVNProjectRepository> extractBranchesAnTags() throws IOException {
        if(hasArchivedContentFor("branches.txt.gz")) { //$NON-NLS-1$
            InputStream is = this.getArchiveInputStream("branches.txt.gz"); //$NON-NLS-1$
            try {
                // InputStreamReader decodes with the platform default charset.
                BufferedReader br = new BufferedReader(new InputStreamReader(is));
                return SVNRepositoryStructure.loadProjectRepositories(br);
            } finally {
                try {
                    is.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        } else {
            return null;
        }
    }

    /**
     * Sets the revision after which the import should start.
     *
     * @param startAfterRevision
     */
    public void setStartAfterRevision(long startAfterRevision) {
        this.startAfterRevision = startAfterRevision;
    }

    public boolean isTrackAllFolders() {
        return this.trackAllFolders;
    }

    public void setTrackAllFolders(boolean all) {
        this.trackAllFolders = all;
    }

    public Collection<SVNBranchOrTag> getTargetTags() {
        return targetTags;
    }

}
