package com.ibm.team.filesystem.rcp.core.internal.changelog;

import com.ibm.team.filesystem.common.internal.rest.client.changelog.ChangeLogBaselineEntryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changelog.ChangeLogChangeSetEntryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changelog.ChangeLogComponentEntryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changelog.ChangeLogDirectionEntryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changelog.ChangeLogEntryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changelog.ChangeLogVersionableEntryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changelog.ChangeLogWorkItemEntryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.ContributorDTO;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.scm.common.links.ChangeSetLocationFactory;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.osgi.util.NLS;

/**
 * Writes one line per shown entry through out. Root entries are never printed, and direction
 * entries print only when showDirectionNodes is set. Creators and dates are added to change set
 * and baseline lines only when the entry has them. Call setOutput before any traversal, because
 * every visit method writes to out.
 */
public class BaseChangeLogEntryVisitor extends TypedChangeLogEntryVisitor {
    private boolean  showBaselineCreator = true;      // display baseline creator
    private boolean  showChangeSetCreator = true;     // display changeset creator
    private String   contribFormat = "{name} <{email}>"; //$NON-NLS-1$
    private String   dateFormat = "yyyy/MM/dd";       //$NON-NLS-1$
    private boolean  showBaselineCreationDate = true; // display baseline date
    private boolean  showChangeSetCreationDate = true;// display changeset date
    private boolean  showChangeSetWorkItem = false;   // display workitem under changeset
    private boolean  showDirectionNodes = true;       // display the "Incoming" & "Outgoing" direction nodes

    public boolean getShowBaselineCreator() {
        return showBaselineCreator;
    }

    public boolean getShowChangeSetCreator() {
        return showChangeSetCreator;
    }

    public String getContribFormat() {
        return contribFormat;
    }
    
    public String getDateFormat() {
        return dateFormat;
    }
    
    public boolean getShowBaselineCreationDate() {
        return showBaselineCreationDate;
    }
    
    public boolean getShowChangeSetCreationDate() {
        return showChangeSetCreationDate;
    }
    
    public BaseChangeLogEntryVisitor() {
        super(null);
    }
    
    /**
     * Must be called before the visitor is passed to acceptInto, since the visit methods write
     * straight to out.
     */
    public void setOutput(IChangeLogOutput out) {
        this.out = out;
    }
    
    /**
     * Replace line breaks with . character.
     * 
     * @return string
     */
    public static String sanitizeText(String str) {
        return ChangeSetLocationFactory.replaceLineEnding(str, "."); //$NON-NLS-1$
    }

    /**
     * Generate the name of a component entry.
     */
    protected String findComponentName(ChangeLogComponentEntryDTO dto) {
        return dto.getEntryName();
    }

    @Override
    public boolean enter(ChangeLogEntryDTO item) {
        // A hidden node returns true rather than false, so acceptInto still descends into its
        // children. This is how the root's contents get printed without a line for the root
        // itself.
        if (shouldShow(item)) {
            return super.enter(item);
        }
        return true; // if not displaying node, display its children
    }

    @Override
    public void exit(ChangeLogEntryDTO item) {
        // Mirrors the test in enter, so super only sees exit for the nodes it was given in enter.
        if (shouldShow(item)) {
            super.exit(item);
        }
    }
    
    private boolean shouldShow(ChangeLogEntryDTO item) {
        if ("clentry_root".equals(item.getEntryType())) { //$NON-NLS-1$
            return false;
        } else if ("clentry_direction".equals(item.getEntryType())) { //$NON-NLS-1$
            return getShowDirectionNodes();
        }
        return true;
    }
    
    @Override
    protected void visitDirection(ChangeLogEntryDTO parent, ChangeLogDirectionEntryDTO dto) {
        if (getShowDirectionNodes()) {
            String direction = Messages.BaseChangeLogEntryVisitor_INCOMING;
            // Any other value, including null, is labelled outgoing.
            if (!"incoming".equals(dto.getFlowDirection())) {
                direction = Messages.BaseChangeLogEntryVisitor_OUTGOING;
            }
            out.writeLine(direction);
        }
    }
    
    @Override
    protected void visitComponent(ChangeLogEntryDTO parent, ChangeLogComponentEntryDTO dto) {
        String output;
        // A null or unrecognised change type falls through to the plain component message.
        if ("addComponent".equals(dto.getChangeType())) { //$NON-NLS-1$
            output = NLS.bind(Messages.EclipseChangeLogEntryVisitor_COMPONENT_ADDED, findComponentName(dto));
        } else if ("removeComponent".equals(dto.getChangeType())) { //$NON-NLS-1$
            output = NLS.bind(Messages.EclipseChangeLogEntryVisitor_COMPONENT_REMOVED, findComponentName(dto));
        } else {
            output = NLS.bind(Messages.EclipseChangeLogEntryVisitor_COMPONENT, findComponentName(dto));
        }
        out.writeLine(output);
    }

    /**
     * Generate the name of a changeset shown in the output.  This can include some or all of the
     * following: workitem number, workitem title, changeset comment, changeset creator and changeset
     * creation date.
     * 
     * @param dto changeset we are formatting
     * 
     * @return string
     */
    protected String findChangeSetName(ChangeLogChangeSetEntryDTO dto) {
        String comment = sanitizeText(dto.getEntryName());
        
        if (dto.getWorkItems().size() > 0) {
            String wiText = findMultiWorkItemName(dto.getWorkItems());
            // When there are work items and the comment is empty, the work item text replaces the
            // comment entirely.
            if (comment == null || "".equals(comment)) { //$NON-NLS-1$
                comment = wiText;
            } else {
                comment = NLS.bind(Messages.EclipseChangeLogEntryVisitor_WORKITEM_TEXT_AND_CHANGESET_COMMENT, wiText, sanitizeText(comment));
            }
        } else if (comment == null || "".equals(comment)) { //$NON-NLS-1$
            comment = Messages.EclipseChangeLogEntryVisitor_MISSING_CHANGESET_COMMENT;
        }

        if (showChangeSetCreator) {
            if (dto.getCreator() != null) {
                comment = NLS.bind(Messages.EclipseChangeLogEntryVisitor_CHANGESET_AND_CREATOR, substituteName(dto.getCreator()), comment);
            }
        }

        if (showChangeSetCreationDate) {
            if (dto.getCreationDate() != null) {
                comment = NLS.bind(Messages.EclipseChangeLogEntryVisitor_CHANGESET_AND_DATE, comment, substituteDate(dto.getCreationDate()));
            }
        }

        return comment;
    }
    
    /**
     * The list must not be empty, because element 0 is read unconditionally. All numbers are
     * listed, but only the first item's name is used. For numbers 12, 34 and 56 the generator
     * message is applied twice: first to ("12", "34"), then to (that result, "56").
     */
    private String findMultiWorkItemName(List<ChangeLogWorkItemEntryDTO> list) {
        String numberBuf = Long.toString(list.get(0).getWorkItemNumber());
        for (int i = 1; i < list.size(); ++i) {
            numberBuf = NLS.bind(Messages.BaseChangeLogEntryVisitor_WORKITEM_LIST_GENERATOR, numberBuf, 
                    Long.toString(list.get(i).getWorkItemNumber()));
        }
        return NLS.bind(Messages.BaseChangeLogEntryVisitor_MULTIPLE_WORKITEM_NUMBERS_AND_SINGLE_NAME, numberBuf, list.get(0).getEntryName());
    }
    
    /**
     * Performs placeholder replacement on the given String.  Placeholders are enclosed in '{}'
     * characters.
     * <p>An opening '{' without a closing '}' is output as normal.
     * 
     * @param format text with associated placeholders
     * @param bindings mapping key values to the replacement values
     * 
     * @return text with the placeholders replaced
     */
    private String substitute(String format, Map<String, String> bindings) {
        StringBuffer output = new StringBuffer(80);
        int length = format.length();
        int start = -1;
        int end = length;
        while (true) {
            if ((end = format.indexOf('{', start)) > -1) {
                output.append(format.substring(start+1, end));
            } else {
                output.append(format.substring(start+1, length));
                break;
            }
            
            if ((start = format.indexOf('}', end)) > -1) {
                String key = format.substring(end+1, start);
                // missing bindings are replaced with nothing
                String value = bindings.get(key);
                // A key with no entry, or one bound to null, is dropped. So a contributor field
                // that is null simply disappears from the output.
                if (value != null) {
                    output.append(value);
                }
            } else {
                // An unclosed '{' and everything after it are copied through unchanged.
                output.append(format.substring(end, length));
                break;
            }
        }
        return output.toString();
    }
    
    /**
     * Perform placeholder replacement on the given contributor based on the contributor format string.
     * Placeholders are enclosed in '{}' characters, for example '{userid}'.
     * 
     * @param contrib contributor whose fields make the source for replacement
     * 
     * @return generated contributor name string
     */
    private String substituteName(ContributorDTO contrib) {
        Map<String, String> bindings = new HashMap<String, String>();
        bindings.put("userid", contrib.getUserId()); //$NON-NLS-1$
        bindings.put("name", contrib.getFullName()); //$NON-NLS-1$
        bindings.put("email", contrib.getEmailAddress()); //$NON-NLS-1$
        bindings.put("itemid", contrib.getContributorItemId()); //$NON-NLS-1$
        return substitute(getContribFormat(), bindings);
    }
    
    /**
     * Generate a string from the given timestamp.  This uses the format held by {@link #getDateFormat()}.
     */
    private String substituteDate(Timestamp time) {
        // A new formatter is made on each call because SimpleDateFormat instances are not
        // thread-safe. The pattern must be a valid SimpleDateFormat pattern, or
        // IllegalArgumentException is thrown here at the first dated entry.
        SimpleDateFormat formatter = new SimpleDateFormat(getDateFormat());
        return formatter.format(time);
    }

    @Override
    protected void visitChangeSet(ChangeLogEntryDTO parent, ChangeLogChangeSetEntryDTO dto) {
        out.writeLine(findChangeSetName(dto));
    }

    /**
     * Generate a name for the baseline.  If {@link #getShowBaselineCreator()} is <code>true</code>
     * then the name of the person who created the baseline is included.  If 
     * {@link #getShowBaselineCreationDate()} is <code>true</code> then the date that the baseline
     * was created is included.
     */
    protected String findBaselineName(ChangeLogBaselineEntryDTO dto) {
        String name = dto.getEntryName();
        if (name == null || "".equals(name)) { //$NON-NLS-1$
            name = Messages.EclipseChangeLogEntryVisitor_BASELINE_NAME_MISSING;
        }
        name = NLS.bind(Messages.EclipseChangeLogEntryVisitor_BASELINE_NUMBER_NAME, dto.getBaselineId(), name);
        
        if (getShowBaselineCreator()) {
            if (dto.getCreator() != null) {
                name = NLS.bind(Messages.EclipseChangeLogEntryVisitor_BASELINE_NAME_CREATOR, name, substituteName(dto.getCreator()));
            }
        }
        
        if (getShowBaselineCreationDate()) {
            if (dto.getCreationDate() != null) {
                name = NLS.bind(Messages.EclipseChangeLogEntryVisitor_BASELINE_NAME_DATE, name, substituteDate(dto.getCreationDate()));
            }
        }
        
        return name;
    }

    @Override
    protected void visitBaseline(ChangeLogEntryDTO parent, ChangeLogBaselineEntryDTO dto) {
        out.writeLine(NLS.bind(Messages.EclipseChangeLogEntryVisitor_BASELINE_TITLE, findBaselineName(dto)));
    }

    @Override
    protected void visitVersionable(ChangeLogEntryDTO parent, ChangeLogVersionableEntryDTO dto) {
        out.writeLine(dto.getEntryName());
    }
    
    protected String findWorkItemName(ChangeLogWorkItemEntryDTO dto) {
        return NLS.bind(Messages.BaseChangeLogEntryVisitor_WORKITEM_NUMBER_AND_SUMMARY, dto.getWorkItemNumber(), dto.getEntryName()); 
    }

    @Override
    protected void visitWorkItem(ChangeLogEntryDTO parent, ChangeLogWorkItemEntryDTO dto, boolean inChangeSet) {
        // workitems under a changeset are only displayed if showChangeSetWorkItem is set
        if (!inChangeSet || showChangeSetWorkItem) {
            out.writeLine(findWorkItemName(dto));
        }
    }
    
    public void setShowBaselineCreator(boolean show) {
        this.showBaselineCreator = show;
    }
    
    public void setShowChangeSetCreator(boolean show) {
        this.showChangeSetCreator = show;
    }
    
    /**
     * Uses the placeholder syntax of substitute. Unknown placeholders produce no text, and an
     * unclosed '{' is printed literally.
     */
    public void setContributorFormat(String text) {
        this.contribFormat = text;
    }
    
    public void setDateFormat(String text) {
        this.dateFormat = text;
    }
    
    public void setShowBaselineCreationDate(boolean show) {
        this.showBaselineCreationDate = show;
    }
    
    public void setShowChangeSetCreationDate(boolean show) {
        this.showChangeSetCreationDate = show;
    }
    
    public void setShowChangeSetWorkItems(boolean selection) {
        this.showChangeSetWorkItem = selection;
    }

    public boolean getShowDirectionNodes() {
        return showDirectionNodes;
    }

    public void setShowDirectionNodes(boolean showDirectionNodes) {
        this.showDirectionNodes = showDirectionNodes;
    }
}
