package com.ibm.team.workitem.rcp.ui.internal.viewer;

/**
 * An event that describes a change to an {@link IResultModel}.
 * <p>
 * It contains a type field that tells which kind of change that took place. The field can be any of the constants added
 * (0), removed (1), changed (2), sorted (3), filtered (4), invalidated (5) or structure changed (6)
 * </p>
 * <p>
 * The event carries a reference to the changed model and the changed object.
 * </p>
 */
public class ResultModelChangedEvent {

    /**
     * The elements are added to the parent.
     */
    public static final int ADDED = 0;

    /**
     * The elements are removed from the parent.
     */
    public static final int REMOVED = 1;

    /**
     * The model or the parent/element has changed.
     */
    public static final int CHANGED = 2;

    /**
     * The model has been sorted.
     */
    public static final int SORTED = 3;

    /**
     * The model has been filtered.
     */
    public static final int FILTERED = 4;

    /**
     * The model has been invalidated.
     */
    public static final int INVALIDATED = 5;

    /**
     * The children structure has changed as a consequence of filter.
     */
    public static final int STRUCTURE_CHANGED = 6;

    private final IResultModel fModel;
    private final int fType;
    private final Object fParent;
    private final Object[] fElements;

    /**
     * Constructs a new <code>ResultModelChangedEvent</code> object.
     * 
     * @param type
     *            the type; any of {@link #ADDED}, {@link #REMOVED}, {@link #CHANGED}, {@link #SORTED},
     *            {@link #FILTERED}, {@link #INVALIDATED} or {@link #STRUCTURE_CHANGED}
     * @param model
     *            the changed model
     * @param parent
     *            the parent object or element
     * @param elements
     *            the affected elements if any of fType is {@link #ADDED} or {@link #REMOVED}
     */
    public ResultModelChangedEvent(IResultModel model, int type, Object parent, Object[] elements) {
        fModel = model;
        fType = type;
        fParent = parent;
        // The array is held as passed, not copied; ResultModel passes its shared empty array
        // unless it sends ADDED.
        fElements = elements;
    }

    /**
     * 
     * @return the changed model
     */
    public IResultModel getModel() {
        return fModel;
    }

    /**
     * 
     * @return the parent object or element
     */
    public Object getParent() {
        return fParent;
    }

    /**
     * Returns the affected elements, if the event is of type {@link #ADDED} or {@link #REMOVED}.
     * 
     * @return the element affected or empty array.
     */
    public Object[] getElements() {
        return fElements;
    }
    
    /**
     * Checks if the event is of a certain type.
     * 
     * @param type
     *            the type to check
     * @return true if it is, false otherwise.
     * 
     * @see #ADDED
     * @see #REMOVED
     * @see #CHANGED
     * @see #INVALIDATED
     * @see #SORTED
     * @see #FILTERED
     * @see #STRUCTURE_CHANGED
     */
    public boolean isType(int type) {
        // Types are single values, not bit flags, so each event matches exactly one type.
        if (fType == type) {
            return true;
        }
        return false;
    }

}
