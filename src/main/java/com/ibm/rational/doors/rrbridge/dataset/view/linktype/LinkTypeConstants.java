package com.ibm.rational.doors.rrbridge.dataset.view.linktype;

/**
 * Constants to be used in the creation of OSLC relation link types.
 */
public class LinkTypeConstants {
    /*
     * OSLC relation link type names. The condensed names are used as the link
     * type titles and the descriptive labels as the actual labels.
     */
    public static final String ELABORATED_BY = "Elaborated By";
    /**
     * Each pair names the two directions of one relation. LinkTypeFactory uses one name as a title
     * and forward label and its partner as the reverse label, so renaming one side changes both
     * link types of the pair.
     */
    public static final String ELABORATES = "Elaborates";
    public static final String TRACKED_BY = "Tracked By";
    public static final String TRACKS = "Tracks";
    public static final String SPECIFIED_BY = "Specified By";
    public static final String SPECIFIES = "Specifies";
    public static final String VALIDATED_BY = "Validated By";
    public static final String VALIDATES = "Validates";
    public static final String AFFECTED_BY = "Affected By";
    public static final String AFFECTS = "Affects";
    public static final String IMPLEMENTED_BY = "Implemented By";
    public static final String IMPLEMENTS = "Implements";
    // Generic Dublin Core and OSLC relation link types.
    public static final String IS_REFERENCED_BY = "Is Referenced By";
    public static final String REFERENCES = "References";
    public static final String USED_BY = "Used By";
    public static final String USES = "Uses";

    // DOORS external links
    public static final String LINKS_TO = "Links To";
    public static final String LINKS_FROM = "Links From";
    /**
     * The "(in)" labels belong only to the incoming external link type. The outgoing one uses the
     * plain "Links To"/"Links From" pair.
     */
    public static final String LINKS_TO_IN = "Links To (in)";
    public static final String LINKS_FROM_IN = "Links From (in)";
}
