package com.ibm.team.apt.internal.ide.ui.common.structure;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IAdaptable;

/**
 * A description of a grouping. A grouping is uniquely identified by an id, has a UI label, and
 * describes how model transformations, move and sort controllers work for that particular group-by
 * structure.
 * 
 */
public abstract class GroupByDescription {

    public static enum PlanItemField {
        OWNER, PRIORITY, PROGRESS, STATE
    }

    /**
     * This shared list is unmodifiable and is what getSortModes returns unless it is overridden.
     */
    protected static final List<SortMode> DEFAULT_SORT_MODES = Collections.unmodifiableList(Arrays.asList(new SortMode[] {
            SortMode.PRIORITY, SortMode.SEVERITY,
            SortMode.MODIFIED_DATE, SortMode.CREATION_DATE, SortMode.DURATION
    }));

    /**
     * STATE is not among the defaults. This same array is returned to every caller, so any change
     * to it affects all group-bys.
     */
    private static final PlanItemField[] DEFAULT_PLAN_ITEM_FIELDS = new PlanItemField[] {
        PlanItemField.OWNER, PlanItemField.PRIORITY, PlanItemField.PROGRESS
    };
    /**
     * This runs during superclass construction, before subclass fields are set, so a
     * createItemMovePolicy override must not read its own fields.
     */
    private final ItemMovePolicy fMoveController = createItemMovePolicy();
    private String fId;
    private String fLabel;

    /**
     * Create the group-by description
     *
     * @param id the unique ID of this group-by
     * @param label the UI label for this group-by description
     */
    public GroupByDescription(String id, String label) {
        fId = id;
        fLabel = label;
    }

    /**
     * @return the unique id of this group-by
     **/
    public String getId() {
        return fId;
    }

    /**
     * @return the UI label for this group-by description
     */
    public String getLabel() {
        return fLabel;
    }

    /**
     * Create the model transformer for this group-by.
     *
     * @param options any options to be used when constructing the model transformer
     * @return the model transformer for this group-by description
     */
    public abstract PlanModelTransformer createModelTransformer(IAdaptable options);

    /**
     * @return controller implementing item move policies for this group-by
     */
    public ItemMovePolicy getItemMovePolicy() {
        return fMoveController;
    }

    /**
     * @return a partial sorter for this group-by
     */
    public PartialViewerSorter createSorter() {
        // By default a sorter is built with false, where the timeline sorter passes true.
        return new PartialViewerSorter(false);
    }

    /**
     * @return the list of sort modes for this group-by.
     */
    public List<SortMode> getSortModes() {
        return DEFAULT_SORT_MODES;
    }

    /**
     * @return the default sort mode for this group-by
     */
    public SortMode getDefaultSortMode() {
        return SortMode.PRIORITY;
    }

    /**
     * @return a list of the fields that apply to plan items
     */
    public PlanItemField[] getPlanItemFields() {
        return DEFAULT_PLAN_ITEM_FIELDS;
    }

    /** Notification that the tree is about to be saved. */
    public void aboutToSave() {
    }

    protected abstract ItemMovePolicy createItemMovePolicy();

}
