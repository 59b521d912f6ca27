/*
 * Collects the SCM state of one resource through setters and turns it into label text, icon
 * overlays, color and font on a JFace IDecoration. Callers set flags such as dirty, incoming,
 * conflicting or the lock info, then call apply. apply runs compute, which rebuilds the text from
 * formatter templates and picks the three overlay images, and then copies every non-null result to
 * the decoration. The text step fills a map of substitution variables from the flags and the
 * string preferences. It hands that map, with a template chosen by resource type, to
 * DecoratorConfiguration.decorate. A private Preferences instance built in the constructor
 * supplies both the flag strings and the show switches that gate each overlay.
 */
package com.ibm.team.internal.filesystem.ui.decorators;

import com.ibm.team.internal.filesystem.ui.ImagePool;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.scm.common.IWorkspace;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.osgi.util.NLS;
import org.eclipse.osgi.util.TextProcessor;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.ui.PlatformUI;

public class DecorationDescriptor {

    // delimiters used by TextProcessor.process to process formatter labels
    private static final String TEXT_PROCESSOR_DELIMITERS= "()[]"; //$NON-NLS-1$

    /**
     * Selects the formatter template in getResourceTextFormatter; holds an IResource type constant
     * or MODEL, and starts as FILE.
     */
    private int resourceType;

    /**
     * content prefix and suffix fields used for the current decoration
     */
    private String prefix;
    private String suffix;

    private ImageDescriptor overlay;
    private ImageDescriptor overlayTopLeft;
    private ImageDescriptor underlay;
    private Color bkgColor;
    private Color fgColor;
    private Font font;

    /**
     * Resource type value for model elements; 1000 lies outside the IResource type bits (1, 2, 4,
     * 8), so the switch in getResourceTextFormatter cannot confuse it with a real resource type.
     */
    public static final int MODEL= 1000;

    private boolean isDirty= false;

    private boolean isOutgoing= false;
    private boolean isIncoming= false;
    private boolean isConflicting= false;
    private boolean isTeamConflicting= false;
    private boolean isIgnored= false;
    private boolean isAdded= false;
    private boolean isNewResource= false;
    private boolean hasRemote= false;
    private String revision;
    private String repository;
    private String workspaceName;
    private String componentName;

    /**
     * Number of shared descendants; only a value above zero adds the count to the label, and the
     * count is skipped when the resource is itself a share root.
     */
    private int descendentShareCount;

    /**
     * Lock owner and the workspace holding the lock; both must be non-null for the lock text and
     * the top-left overlay to appear.
     */
    private IContributor lockOwner;
    private IWorkspace lockTarget;
    /**
     * Formatter templates per resource type, with placeholders in braces that are filled from the
     * bindings map built in computeText.
     */
    private String fileFormatter;
    private String folderFormatter;
    private String projectFormatter;
    private String modelFormatter;
    /**
     * Supplies the flag strings and the boolean show switches; a key that was never set reads as
     * false from getBoolean, so that switch stays off.
     */
    private Preferences preferences;
    private boolean isShareRoot= false;

    public DecorationDescriptor() {
        this.resourceType= IResource.FILE;

        // A new Preferences instance local to this descriptor; only the keys set below have
        // values, so the added overlay, conflict color and dirty font switches read false with
        // these preferences.
        Preferences prefs= new Preferences();

        prefs.setValue("pref_show_ignored", true); //$NON-NLS-1$
        prefs.setValue("pref_show_hasremote", true); //$NON-NLS-1$
        prefs.setValue("pref_show_overlayincoming", true); //$NON-NLS-1$
        prefs.setValue("pref_show_overlayoutgoing", true); //$NON-NLS-1$
        prefs.setValue("pref_show_overlayconflict", true); //$NON-NLS-1$
        prefs.setValue("pref_show_overlayteam_conflict", true); //$NON-NLS-1$
        prefs.setValue("pref_show_overlaydirty", true); //$NON-NLS-1$

        prefs.setValue("pref_dirty_flag", Messages.DecorationDescriptor_dirtyFlag); //$NON-NLS-1$
        prefs.setValue("pref_outgoing_flag", Messages.DecorationDescriptor_outgoingFlag); //$NON-NLS-1$
        prefs.setValue("pref_added_flag", Messages.DecorationDescriptor_addedFlag); //$NON-NLS-1$
        prefs.setValue("pref_incoming_flag", Messages.DecorationDescriptor_incomingFlag); //$NON-NLS-1$
        prefs.setValue("pref_incoming_outgoing_flag", Messages.DecorationDescriptor_incomingAndOutgoingFlag); //$NON-NLS-1$

        prefs.setValue("pref_team_conflict_flag", Messages.DecorationDescriptor_teamConflictFlag); //$NON-NLS-1$
        prefs.setValue("pref_conflict_flag", Messages.DecorationDescriptor_conflictFlag); //$NON-NLS-1$
        prefs.setValue("pref_ignore_flag", Messages.DecorationDescriptor_ignoredFlag); //$NON-NLS-1$

        // The file and folder templates also place the ignore and lock flags; the project and
        // model templates show only the dirty flag and the name.
        initialize(prefs, "{dirty_flag}{name}{ignore_flag}{lock_flag}", //$NON-NLS-1$
            "{dirty_flag}{name}{ignore_flag}{lock_flag}", //$NON-NLS-1$
            "{dirty_flag}{name}", //$NON-NLS-1$
            "{dirty_flag}{name}");//$NON-NLS-1$
    }

    /**
     * Stores the preferences and the four templates; called only from the constructor here.
     */
    private void initialize(Preferences preferences, String fileFormater, String folderFormatter, String projectFormatter, String modelFormatter) {
        this.preferences= preferences;

        this.fileFormatter= fileFormater;
        this.folderFormatter= folderFormatter;
        this.projectFormatter= projectFormatter;
        this.modelFormatter= modelFormatter;
    }

    /**
     * Prepends, so later prefixes end up first: addPrefix("a") then addPrefix("b") yields "ba".
     */
    public void addPrefix(String prefix) {
        if (this.prefix == null) {
            this.prefix= prefix;
        } else {
            this.prefix= prefix + this.prefix;
        }
    }

    /**
     * Appends, so suffixes keep call order: addSuffix("x") then addSuffix("y") yields "xy".
     */
    public void addSuffix(String suffix) {
        if (this.suffix == null) {
            this.suffix= suffix;
        } else {
            this.suffix= this.suffix + suffix;
        }
    }

    public void setForegroundColor(Color fgColor) {
        this.fgColor= fgColor;
    }

    public void setBackgroundColor(Color bkgColor) {
        this.bkgColor= bkgColor;
    }

    public void setFont(Font font) {
        this.font= font;
    }

    public Color getBackgroundColor() {
        return bkgColor;
    }

    public Color getForegroundColor() {
        return fgColor;
    }

    public Font getFont() {
        return font;
    }

    public ImageDescriptor getOverlay() {
        return overlay;
    }

    public ImageDescriptor getUnderlay() {
        return underlay;
    }

    public ImageDescriptor getOverlayTopLeft() {
        return overlayTopLeft;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getSuffix() {
        return suffix;
    }

    /**
     * Accepts IResource.FILE, FOLDER, PROJECT or MODEL; any other value falls to the default
     * template in getResourceTextFormatter.
     */
    public void setResourceType(int type) {
        resourceType= type;
    }

    /**
     * Recomputes all derived state first, so flags set after the last apply take effect. Only
     * non-null parts are passed on, leaving the decoration untouched for anything not computed.
     */
    public void apply(IDecoration decoration) {
        compute();

        String suffix= getSuffix();
        if (suffix != null) {
            // TextProcessor keeps the listed bracket characters in their logical order when the
            // label is shown in a right-to-left locale.
            decoration.addSuffix(TextProcessor.process(suffix, TEXT_PROCESSOR_DELIMITERS));
        }

        String prefix= getPrefix();
        if (prefix != null) {
            decoration.addPrefix(TextProcessor.process(prefix, TEXT_PROCESSOR_DELIMITERS));
        }

        ImageDescriptor overlay= getOverlay();
        if (overlay != null) {
            decoration.addOverlay(overlay);
        }

        ImageDescriptor underlay= getUnderlay();
        if (underlay != null) {
            // The dirty image goes to the UNDERLAY slot and the lock image to TOP_LEFT, so both
            // can appear alongside the status overlay in the default slot.
            decoration.addOverlay(underlay, IDecoration.UNDERLAY);
        }

        if (overlayTopLeft != null) {
            decoration.addOverlay(overlayTopLeft, IDecoration.TOP_LEFT);
        }

        Color bc= getBackgroundColor();
        if (bc != null) {
            decoration.setBackgroundColor(bc);
        }

        Color fc= getForegroundColor();
        if (fc != null) {
            decoration.setForegroundColor(fc);
        }

        Font f= getFont();
        if (f != null) {
            decoration.setFont(f);
        }
    }

    /**
     * The three image fields are replaced on every call rather than merged, so clearing a flag and
     * recomputing drops its image.
     */
    public void compute() {
        computeText();
        overlay= computeImage();
        overlayTopLeft= computeOverlayTopLeft();
        underlay= computeUnderlay();
    }

    private void computeText() {

        // now fill in the substitution variables for the formatters
        Map bindings= new HashMap();

        // Each key is added only when its state applies, so a placeholder gets a value only for
        // flags that are set.
        if (this.isConflicting()) {
            bindings.put("conflict_flag", this.preferences.getString("pref_conflict_flag")); //$NON-NLS-1$ //$NON-NLS-2$
        }
        if (this.isTeamConflicting()) {
            bindings.put("team_conflict_flag", this.preferences.getString("pref_team_conflict_flag")); //$NON-NLS-1$ //$NON-NLS-2$
        }

        if (this.isOutgoing()) {
            bindings.put("outgoing_flag", this.preferences.getString("pref_outgoing_flag")); //$NON-NLS-1$ //$NON-NLS-2$
        }
        if (this.isIncoming()) {
            bindings.put("incoming_flag", this.preferences.getString("pref_incoming_flag")); //$NON-NLS-1$ //$NON-NLS-2$
        }
        // Fills one combined placeholder: both directions give the in-out flag, a single direction
        // falls back to that direction's own flag, and neither leaves the key unset.
        if (this.isIncoming() && this.isOutgoing()) {
            bindings.put("incoming_outgoing_flag", this.preferences.getString("pref_incoming_outgoing_flag")); //$NON-NLS-1$ //$NON-NLS-2$
        } else if (this.isIncoming()) {
            bindings.put("incoming_outgoing_flag", this.preferences.getString("pref_incoming_flag")); //$NON-NLS-1$ //$NON-NLS-2$
        } else if (this.isOutgoing()) {
            bindings.put("incoming_outgoing_flag", this.preferences.getString("pref_outgoing_flag")); //$NON-NLS-1$ //$NON-NLS-2$
        }

        // added flag
        //
        if (this.isAdded()) {
            // Added and revision are exclusive: an added resource shows the added flag even when
            // hasRemote is set, and the revision is bound only otherwise.
            bindings.put("added_flag", this.preferences.getString("pref_added_flag")); //$NON-NLS-1$ //$NON-NLS-2$
        } else if (this.isHasRemote()) {
            bindings.put("revision", getRevision()); //$NON-NLS-1$
        }

        // Set conflict color
        //
        if ((this.isTeamConflicting() || this.isConflicting()) && this.preferences.getBoolean("pref_show_conflict_color")) { //$NON-NLS-1$
            // The conflict color comes from the current workbench theme's color registry, under
            // the key "pref_conflict_color".
            setForegroundColor(PlatformUI.getWorkbench().getThemeManager().getCurrentTheme().getColorRegistry().get(
                    "pref_conflict_color")); //$NON-NLS-1$
        }

        // Set dirty font
        if (this.isDirty() && this.preferences.getBoolean("pref_show_dirty_font")) { //$NON-NLS-1$
            // Dirty resources get a bold font from the current theme's font registry.
            setFont(PlatformUI.getWorkbench().getThemeManager().getCurrentTheme().getFontRegistry().getBold("")); //$NON-NLS-1$
        }

        // Check for ignored resources.
        if (this.isIgnored() && (this.isIncoming() || this.isOutgoing() || this.isAdded() || this.isTeamConflicting() || this.isConflicting())) {
            // The ignore flag shows only for ignored resources that also carry a change or
            // conflict state; a resource that is only ignored gets no text here, just the ignored
            // overlay from computeImage.
            bindings.put("ignore_flag", this.preferences.getString("pref_ignore_flag")); //$NON-NLS-1$ //$NON-NLS-2$
        }
        // check for locks
        if (lockOwner != null && lockTarget != null) {
            // compute lock_flag
            String value;
            // The owner's origin is cast to ITeamRepository to learn who is logged in. A lock held
            // by the current user uses the message with only the workspace name, while other
            // owners' locks also show the owner's name.
            ITeamRepository repo= (ITeamRepository) lockOwner.getOrigin();
            if (lockOwner.sameItemId(repo.loggedInContributor())) {
                value= NLS.bind(Messages.DecorationDescriptor_1, lockTarget.getName());
            } else {
                value= NLS.bind(Messages.DecorationDescriptor_0, lockOwner.getName(), lockTarget.getName());
            }
            bindings.put("lock_flag", value); //$NON-NLS-1$
        }

        // decorate the resource decorations for files and folders
        DecoratorConfiguration.decorate(this, getResourceTextFormatter(), bindings);

        // share root
        if (isShareRoot()) {
            // A share root gets a second decorate pass with a fixed template, reusing the same
            // bindings map. Only the workspace and component names appear in that template; host
            // and user are bound but not referenced by it.
            bindings.put("host", repository); //$NON-NLS-1$
            bindings.put("user", ""); //$NON-NLS-1$ //$NON-NLS-2$
            bindings.put("workspace_name", workspaceName); //$NON-NLS-1$
            bindings.put("component_name", componentName); //$NON-NLS-1$
            DecoratorConfiguration.decorate(this, "{name} ({workspace_name} - {component_name})", bindings); //$NON-NLS-1$
        } else if (descendentShareCount > 0) {
            // Otherwise a resource with shared descendants shows the count inside a message; for
            // example, a descendentShareCount of 3 is bound as the text "3".
            bindings.put("shared_descendent_count", NLS.bind(Messages.DecorationDescriptor_REMOTE_COMPONENT_LOADED_LOCALLY_COUNT, Integer.toString(descendentShareCount))); //$NON-NLS-1$
            DecoratorConfiguration.decorate(this, "{name} ({shared_descendent_count})", bindings); //$NON-NLS-1$
        }
    }

    /**
     * Picks at most one status overlay, in this priority order: conflict, team conflict, incoming
     * and outgoing, outgoing, incoming, added, ignored, then checked in. For example, with
     * incoming and outgoing both set but pref_show_overlayincoming false, the in-out case is
     * skipped and the outgoing overlay is returned.
     */
    private ImageDescriptor computeImage() {
        if (preferences.getBoolean("pref_show_overlayconflict") && isConflicting()) { //$NON-NLS-1$
            return ImagePool.UNRESOLVED_SMALL_OVRL;
        } else if (preferences.getBoolean("pref_show_overlayteam_conflict") && isTeamConflicting()) { //$NON-NLS-1$
            return ImagePool.TEAM_CONFLICT_SMALL_OVRL;
        } else if (isIncoming() && isOutgoing() && preferences.getBoolean("pref_show_overlayoutgoing") //$NON-NLS-1$
            && preferences.getBoolean("pref_show_overlayincoming")) { //$NON-NLS-1$
            return ImagePool.DECORATION_INOUT_OVRL;
        } else if (preferences.getBoolean("pref_show_overlayoutgoing") && isOutgoing()) { //$NON-NLS-1$
            return ImagePool.DECORATION_OUTGOING_OVRL;
        } else if (preferences.getBoolean("pref_show_overlayincoming") && isIncoming()) { //$NON-NLS-1$
            return ImagePool.DECORATION_INCOMING_OVRL;
        } else if (preferences.getBoolean("pref_show_added") && isAdded()) { //$NON-NLS-1$
            return ImagePool.DECORATION_ADDED_OVRL;
        } else if (preferences.getBoolean("pref_show_ignored") && isIgnored()) { //$NON-NLS-1$
            return ImagePool.DECORATION_IGNORED_OVRL;
        } else if (preferences.getBoolean("pref_show_hasremote") && isHasRemote()) { //$NON-NLS-1$
            return ImagePool.DECORATION_CHECKEDIN_OVRL;
        }
        return null;
    }

    private ImageDescriptor computeOverlayTopLeft() {
        // check for locks
        if (lockOwner != null && lockTarget != null) {
            // Uses the same logged-in comparison as the lock text, so the icon and the label agree
            // on whose lock it is.
            ITeamRepository repo= (ITeamRepository) lockOwner.getOrigin();
            return lockOwner.sameItemId(repo.loggedInContributor()) ? ImagePool.LOCKED_BY_ME_OVRL : ImagePool.LOCKED_BY_OTHER_OVRL;
        }
        return null;
    }

    private ImageDescriptor computeUnderlay() {
        // Dirty state goes to the underlay, independent of which status overlay computeImage
        // chose.
        if (preferences.getBoolean("pref_show_overlaydirty") && isDirty()) { //$NON-NLS-1$
            return ImagePool.PENDING_LOCAL_OVRL;
        }
        return null;
    }

    private String getResourceTextFormatter() {
        // Any other type, such as IResource.ROOT, gets the literal text in the default branch as
        // its template.
        switch (resourceType) {
        case IResource.FILE:
            return this.fileFormatter;
        case IResource.FOLDER:
            return this.folderFormatter;
        case IResource.PROJECT:
            return this.projectFormatter;
        case MODEL:
            return this.modelFormatter;
        default:
            return "no format specified"; //$NON-NLS-1$
        }
    }

    public boolean isAdded() {
        return isAdded;
    }

    public void setAdded(boolean isAdded) {
        this.isAdded= isAdded;
    }

    public boolean isDirty() {
        return isDirty;
    }

    public void setDirty(boolean isDirty) {
        this.isDirty= isDirty;
    }

    public boolean isIncoming() {
        return isIncoming;
    }

    public void setIncoming(boolean isIncoming) {
        this.isIncoming= isIncoming;
    }

    public boolean isOutgoing() {
        return isOutgoing;
    }

    public void setOutgoing(boolean isOutgoing) {
        this.isOutgoing= isOutgoing;
    }

    public boolean isConflicting() {
        return isConflicting;
    }

    public void setConflicting(boolean isConflicting) {
        this.isConflicting= isConflicting;
    }

    public boolean isTeamConflicting() {
        return isTeamConflicting;
    }

    public void setTeamConflicting(boolean isTeamConflicting) {
        this.isTeamConflicting= isTeamConflicting;
    }

    public boolean isIgnored() {
        return isIgnored;
    }

    public void setIgnored(boolean isIgnored) {
        this.isIgnored= isIgnored;
    }

    public boolean isNewResource() {
        return isNewResource;
    }

    public void setNewResource(boolean isNewResource) {
        this.isNewResource= isNewResource;
    }

    public String getRevision() {
        return revision;
    }

    public void setRevision(String revision) {
        this.revision= revision;
    }

    public boolean isHasRemote() {
        return hasRemote;
    }

    public void setHasRemote(boolean hasRemote) {
        this.hasRemote= hasRemote;
    }

    public void setRepository(String repository) {
        this.repository= repository;
    }

    public void setWorkspaceName(String workspaceName) {
        this.workspaceName= workspaceName;
    }

    public void setComponentName(String componentName) {
        this.componentName= componentName;
    }

    /**
     * Both values are stored as given; passing null for either one turns the lock decoration off.
     */
    public void setLockInfo(IContributor owner, IWorkspace target) {
        this.lockOwner= owner;
        this.lockTarget= target;
    }

    public void setShareRoot(boolean isShareRoot) {
        this.isShareRoot= isShareRoot;
    }

    public boolean isShareRoot() {
        return isShareRoot;
    }

    /**
     * Stored as given; a value of zero or below adds no count to the label.
     */
    public void setSharedDescendents(int descendentShareCount) {
        this.descendentShareCount= descendentShareCount;
    }
}
