/*
 * Builds a change log of what differs between two snapshots once, at construction time, and writes
 * it out as text on request. The constructor compares the snapshots, resolves paths with a chain
 * of resolvers, configures which parts of the log to include and stores the resulting entry tree.
 * outputToFile walks that tree with the inner visitor: change-set lines are written during the
 * walk under direction headings, while component additions and removals are only collected.
 * printComponentSections must then run after the walk to append those collected components as
 * sections at the end of the output.
 */
package com.ibm.team.build.internal.scm;

import com.ibm.team.filesystem.client.internal.snapshot.BaselineSetId;
import com.ibm.team.filesystem.client.internal.snapshot.SnapshotId;
import com.ibm.team.filesystem.client.internal.snapshot.SnapshotSyncReport;
import com.ibm.team.filesystem.common.changemodel.IPathResolver;
import com.ibm.team.filesystem.common.internal.rest.client.changelog.ChangeLogChangeSetEntryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changelog.ChangeLogComponentEntryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changelog.ChangeLogDirectionEntryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changelog.ChangeLogEntryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changelog.ChangeLogWorkItemEntryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.ContributorDTO;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.filesystem.rcp.core.internal.changelog.BaseChangeLogEntryVisitor;
import com.ibm.team.filesystem.rcp.core.internal.changelog.ChangeLogCustomizer;
import com.ibm.team.filesystem.rcp.core.internal.changelog.ChangeLogEntryVisitor;
import com.ibm.team.filesystem.rcp.core.internal.changelog.ChangeLogStreamOutput;
import com.ibm.team.filesystem.rcp.core.internal.changelog.GenerateChangeLogOperation;
import com.ibm.team.filesystem.rcp.core.internal.changelog.IChangeLogOutput;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.FallbackPathResolver;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.NullPathResolver;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.SnapshotPathResolver;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.IBaselineSetHandle;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.osgi.util.NLS;

/**
 * Report that outputs information about the items that have changed between two
 * snapshots.
 */
public class ChangeLogReport {

    /**
     * Root of the generated change-log tree; it is set once by the constructor and read by each
     * outputToFile call.
     */
    private ChangeLogEntryDTO fChangeLog;

    public ChangeLogReport(ITeamRepository teamRepository, IBaselineSetHandle currentSnapshot, IBaselineSetHandle beforeSnapshot,
            boolean showFileChanges) throws TeamRepositoryException {

        SnapshotId currentId = BaselineSetId.create(teamRepository, currentSnapshot);
        SnapshotId beforeId = BaselineSetId.create(teamRepository, beforeSnapshot);

        // The current snapshot is passed first and the earlier one second, and the direction
        // entries the visitor later inspects come from this comparison; no progress monitors are
        // passed.
        SnapshotSyncReport syncReport = SnapshotSyncReport.compare(currentId.getSnapshot(null), beforeId.getSnapshot(null), null, null);
        IPathResolver pathResolver = getPathResolver(currentId, beforeId);
        ChangeLogCustomizer customizer = getCustomizer(showFileChanges);

        GenerateChangeLogOperation operation = new GenerateChangeLogOperation();
        operation.setChangeLogRequest(teamRepository, syncReport, pathResolver, customizer);
        fChangeLog = operation.run(null);
    }

    /**
     * gets a path resolver
     *
     * @param currentId
     *            currentId
     * @param beforeId
     *            beforeId
     * @return path resolver
     */
    private IPathResolver getPathResolver(SnapshotId currentId, SnapshotId beforeId) {
        List<IPathResolver> pathResolvers = new LinkedList<IPathResolver>();
        // Resolvers are tried in list order: the current snapshot first, then the earlier
        // snapshot, with the NullPathResolver last.
        pathResolvers.add(SnapshotPathResolver.create(currentId));
        pathResolvers.add(SnapshotPathResolver.create(beforeId));
        pathResolvers.add(NullPathResolver.create());

        return new FallbackPathResolver(pathResolvers);
    }

    private ChangeLogCustomizer getCustomizer(boolean showFileChanges) {
        ChangeLogCustomizer customizer = new ChangeLogCustomizer();
        // Unchanged components and empty directions are pruned and work items are always included;
        // file paths appear only when showFileChanges is true.
        customizer.setPruneUnchangedComponents(true);
        customizer.setPruneEmptyDirections(true);
        customizer.setIncludeDirection(true);
        customizer.setIncludeWorkItems(true);
        customizer.setIncludePaths(showFileChanges);

        return customizer;
    }

    public void outputToFile(File changeLogFile) throws IOException {
        // An existing file is deleted; otherwise any missing parent directories are created so
        // that opening the stream does not fail for lack of a folder.
        if (changeLogFile.exists()) {
            changeLogFile.delete();
        } else {
            File parentDir = changeLogFile.getParentFile();
            if ((parentDir != null) && !parentDir.exists()) {
                parentDir.mkdirs();
            }
        }

        // Output is buffered, so the close in the finally block is what flushes the written lines
        // to the file.
        PrintStream printStream = new PrintStream(new BufferedOutputStream(new FileOutputStream(changeLogFile)));
        try {
            ChangeLogStreamOutput output = new ChangeLogStreamOutput(printStream);
            AntTaskChangeLogEntryVisitor visitor = new AntTaskChangeLogEntryVisitor(output);
            ChangeLogEntryVisitor.acceptInto(fChangeLog, visitor);
            // This must follow the walk, because only the walk fills the component lists it
            // prints, and it places the component sections after all change-set lines.
            visitor.printComponentSections();
        } finally {
            printStream.close();
        }
    }

    protected String formatDate(Date date) {
        // A new formatter is created for each call, and its result is then wrapped by a second
        // localized pattern.
        SimpleDateFormat formatter = new SimpleDateFormat(ScmMessages.ChangeLogReport_DATE_FORMAT);
        return NLS.bind(ScmMessages.ChangeLogReport_CHANGE_SET_OUTPUT_DATE_FORMATTING, formatter.format(date));
    }

    private class AntTaskChangeLogEntryVisitor extends BaseChangeLogEntryVisitor {

        /**
         * Set for each direction entry and read by visitComponent and handleChild; fAddedWritten
         * and fRemovedWritten make each change-set heading appear at most once per report.
         */
        private boolean fIsIncoming;
        private boolean fAddedWritten;
        private boolean fRemovedWritten;
        /**
         * Component additions and removals are gathered here instead of being written inline, and
         * printComponentSections emits them at the end.
         */
        private List<String> fAddedComponents = new LinkedList<String>();
        private List<String> fRemovedComponents = new LinkedList<String>();

        public AntTaskChangeLogEntryVisitor(IChangeLogOutput output) {
            setOutput(output);
            setShowChangeSetWorkItems(true);
            fIsIncoming = false;
            fAddedWritten = false;
            fRemovedWritten = false;
        }

        protected void visitDirection(ChangeLogEntryDTO parent, ChangeLogDirectionEntryDTO dto) {
            // The flag is true for any flow direction other than "incoming": "incoming" gives
            // false and "outgoing" gives true.
            fIsIncoming = !("incoming".equals(dto.getFlowDirection())); //$NON-NLS-1$
        }

        protected void visitComponent(ChangeLogEntryDTO parent, ChangeLogComponentEntryDTO dto) {
            // With fIsIncoming true, an "addComponent" entry goes to the removed list and a
            // "removeComponent" entry to the added list; with false, each goes to the list of the
            // same name. Any other change type writes a component line immediately.
            if ("addComponent".equals(dto.getChangeType())) { //$NON-NLS-1$
                if (fIsIncoming) {
                    fRemovedComponents.add(findComponentName(dto));
                } else {
                    fAddedComponents.add(findComponentName(dto));
                }
            } else if ("removeComponent".equals(dto.getChangeType())) { //$NON-NLS-1$
                if (fIsIncoming) {
                    fAddedComponents.add(findComponentName(dto));
                } else {
                    fRemovedComponents.add(findComponentName(dto));
                }
            } else {
                String output = NLS.bind(Messages.EclipseChangeLogEntryVisitor_COMPONENT, findComponentName(dto));
                out.writeLine(output);
            }
        }

        protected void visitChangeSet(ChangeLogEntryDTO parent, ChangeLogChangeSetEntryDTO dto) {
            // The line is built in layers: the comment and any work items come first, then the
            // creation date and then the creator, each appended through the spacing pattern.
            String output = sanitizeText(dto.getEntryName());
            // With work items and a non-empty comment, both are combined; with work items only,
            // the work-item text stands alone; with neither, the missing-comment message is used.
            if (dto.getWorkItems().size() > 0) {
                // Format: {0} workitem numbers and name
                // {1} changeset comment
                String wiText = findMultiWorkItemName(dto.getWorkItems());

                if ((output != null) && !"".equals(output)) { //$NON-NLS-1$
                    output = NLS.bind(Messages.EclipseChangeLogEntryVisitor_WORKITEM_TEXT_AND_CHANGESET_COMMENT, wiText, sanitizeText(output));
                } else {
                    output = wiText;
                }
            } else {
                if ((output == null) || "".equals(output)) { //$NON-NLS-1$
                    output = Messages.EclipseChangeLogEntryVisitor_MISSING_CHANGESET_COMMENT;
                }
            }
            if (dto.getCreationDate() != null) {
                output = NLS.bind(ScmMessages.ChangeLogReport_CHANGE_SET_OUTPUT_SPACING, output, ChangeLogReport.this.formatDate(dto.getCreationDate())); 
            }
            if (dto.getCreator() != null) {
                output = NLS.bind(ScmMessages.ChangeLogReport_CHANGE_SET_OUTPUT_SPACING, output, getName(dto.getCreator())); 
            }
            out.writeLine(output);
        }

        private String getName(ContributorDTO contributor) {
            return NLS.bind(ScmMessages.ChangeLogReport_CHANGE_SET_CONTRIBUTOR_FORMAT, contributor.getFullName(), contributor.getEmailAddress());
        }

        private String findMultiWorkItemName(List<ChangeLogWorkItemEntryDTO> list) {

            // Needs a non-empty list, which visitChangeSet guarantees by checking the size first.
            // The numbers are folded from the left: for 12, 34 and 56, the list pattern joins "12"
            // with "34" and then that result with "56"; only the first work item's name is shown.
            String numberBuf = Long.toString(list.get(0).getWorkItemNumber());

            for (int i = 1; i < list.size(); i++) {
                numberBuf = NLS.bind(Messages.BaseChangeLogEntryVisitor_WORKITEM_LIST_GENERATOR, numberBuf, Long.toString((list.get(i).getWorkItemNumber())));
            }

            return NLS.bind(Messages.BaseChangeLogEntryVisitor_MULTIPLE_WORKITEM_NUMBERS_AND_SINGLE_NAME, numberBuf, list.get(0).getEntryName());
        }

        @Override
        public void visitChild(ChangeLogEntryDTO parent, ChangeLogEntryDTO child) {
            // handleChild runs before the default visit so that a direction heading is written
            // before the child's own line.
            handleChild(parent, child);
            super.visitChild(parent, child);
        }

        private void handleChild(ChangeLogEntryDTO parent, ChangeLogEntryDTO child) {
            // Only children of direction entries can trigger headings, and component add or remove
            // entries are skipped here because they are reported in the closing component
            // sections.
            if ("clentry_direction".equals(parent.getEntryType())) { //$NON-NLS-1$
                if ("clentry_component".equals(child.getEntryType())) { //$NON-NLS-1$
                    ChangeLogComponentEntryDTO dto = (ChangeLogComponentEntryDTO) child;
                    if ("addComponent".equals(dto.getChangeType()) || //$NON-NLS-1$
                            "removeComponent".equals(dto.getChangeType())) { //$NON-NLS-1$
                        return;
                    }
                }
                // Headings start at indent 0. When fIsIncoming is true the added-change-sets
                // heading is written, otherwise the removed one, and a blank line is written first
                // if the other heading has already appeared.
                out.setIndent(0);
                if (fIsIncoming) {
                    if (!fRemovedWritten) {
                        if (fAddedWritten) {
                            printNewLine();
                        }
                        fRemovedWritten = true;
                        out.writeLine(ScmMessages.ChangeLogReport_ADDED_CHANGE_SETS_HEADING);
                    }
                } else {
                    if (!fAddedWritten) {
                        if (fRemovedWritten) {
                            printNewLine();
                        }
                        fAddedWritten = true;
                        out.writeLine(ScmMessages.ChangeLogReport_REMOVED_CHANGE_SETS_HEADING);
                    }
                }
            }
        }

        private void printNewLine() {
            out.writeLine(""); //$NON-NLS-1$
        }

        public void printComponentSections() {
            // A blank line separates each component section from any earlier output: the added
            // section follows a change-set heading, and the removed section follows a change-set
            // heading or the added section.
            boolean addedComponentSectionExists = fAddedComponents.size() > 0;
            if (addedComponentSectionExists) {
                out.setIndent(0);
                if (fAddedWritten || fRemovedWritten) {
                    printNewLine();
                }
                out.writeLine(ScmMessages.ChangeLogReport_ADDED_COMPONENTS_HEADING);
                printComponents(fAddedComponents);
            }
            if (fRemovedComponents.size() > 0) {
                out.setIndent(0);
                if (fAddedWritten || fRemovedWritten ||
                        addedComponentSectionExists) {
                    printNewLine();
                }
                out.writeLine(ScmMessages.ChangeLogReport_REMOVED_COMPONENTS_HEADING);
                printComponents(fRemovedComponents);
            }
        }

        private void printComponents(List<String> componentList) {
            Iterator<String> componentIterator = componentList.iterator();
            while (componentIterator.hasNext()) {
                // Each component name is written one indent level below its section heading.
                out.setIndent(1);
                out.writeLine(componentIterator.next());
            }

        }

    }
}
