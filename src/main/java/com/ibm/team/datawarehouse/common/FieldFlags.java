package com.ibm.team.datawarehouse.common;

/**
 * Constant definitions for field flags. Used to define the behaviour of the field for the
 * WarehouseService.
 */
public final class FieldFlags {

    /* ------------------------------------------------------------------- */
    /* Prevent class instantiation */
    /* ------------------------------------------------------------------- */
    /* To make this class non-instantiable we make the constructor private. */
    /* ------------------------------------------------------------------- */
    private FieldFlags() {
    }

    /* ------------------------------------------------------------------- */
    /* Flags bit definition */
    /* ------------------------------------------------------------------- */
    /* The field flags are defined as bitmask of values (see below). Each */
    /* flags value defines precisely one bit. With this any combinations of */
    /* flags is assigned by combining the values with the &quot;|&quot; operator. Individual */
    /* bit settings are tested using the &quot;&amp;&quot; operator as follows to test for */
    /* the &quot;QUERYABLE&quot; flag: flags &amp; FieldFlags.QUERYABLE. */
    /* ------------------------------------------------------------------- */

    /**
     * Flag value defining the absence of any flags
     * <p>
     * Defines that no flag is set.
     * 
     */
    public static final int DEFAULT = 0x0000;

    /**
     * Flag value defining a field that is queryable.
     * <p>
     * Defines that a field can be directly queried within a warehouse query.
     * 
     */
    public static final int QUERYABLE = 0x0001;

    /**
     * Flag value defining a field that is used to define query parameters only.
     * <p>
     * A field that does not have the <code>QUERYABLE</code> flag set, will be used to define query
     * parameters. In this case, the value is not used to restrict the result of a query but it is
     * used to refer to external tables inside subselects.
     * 
     */
    public static final int PARAMETER = 0x0002;

    /**
     * Flag value defining a field that is selected by queries.
     * <p>
     * If the <code>SELECT</code> flag is defined it defines a field that is selected by default in
     * a warehouse query. This is the default selection mechanism for a warehouse query unless the
     * model contains nested fields.
     * <p>
     * Nested fields can expand other items that are defined by reference fields. This relationship
     * is called expanding. A field that uses the <code>SELECT</code> flag can have only one level
     * of nesting, i.e. if a project area is expanded by team area and the team area expands owner
     * the project will not be opened at all although all transitive references are tagged
     * <code>SELECT</code>.
     * <p>
     * This field is mutual exclusive with <code>EXPAND</code> which in turn explicitly defines the
     * nesting.
     * 
     * 
     * @see #EXPAND
     */
    public static final int SELECT = 0x0004;

    /**
     * Flag value defining a field that expands other table(s).
     * <p>
     * If <code>EXPAND</code> is used, the field is a reference onto other tables. This flag is
     * sensible only for reference fields, i.e. fields that are of kind
     * <code>FieldKind.UUID</code> only.
     * 
     */
    public static final int EXPAND = 0x0008;

    /**
     * Flag values used to define time values.
     * <p>
     * <code>TIME</code> is used to define a fields that contains a time value.
     * 
     */
    public static final int TIME = 0x0010;

    /**
     * Flag value used to dynamically add fields that are bound to tags.
     * <p>
     * Defines that the named table has a dynamic tag field.
     */
    public static final int TAGS = 0x0020;

    /**
     * Flag value used to express that a table has hierarchic containment properties.
     * <p>
     * Enforces a pre-ordered tree of the containment hierarchy in the table by adding query
     * optimization fields. This e.g. is used for items supporting work item nesting.
     * 
     */
    public static final int HIERARCHICAL = 0x0040;

    /**
     * Set if a field is a project area name and assures that this is retrieved from JTS.
     * 
     */
    public static final int PROJECT_AREA_NAME = 0x0080;

    /**
     * Set if a field is a team area name and assures that this is retrieved from JTS.
     * 
     */
    public static final int TEAM_AREA_NAME = 0x0100;

    /**
     * Set if a field is a contributor name and assures that this is retrieved from JTS.
     * 
     */
    public static final int CONTRIBUTOR_NAME = 0x0200;

    /**
     * Set if a field is a file owner name and assures that this is retrieved from JTS.
     * 
     */
    public static final int CONTRIBUTOR_USERID = 0x0400;

    /**
     * Set if a field is a iteration name and assures that this is retrieved from JTS.
     * 
     */
    public static final int ITERATION_NAME = 0x0800;

    /**
     * Set if a field is a iteration id and assures that this is retrieved from JTS.
     * 
     */
    public static final int ITERATION_ID = 0x1000;

    /**
     * Set if a field is a archived and assures that this is retrieved from JTS.
     * 
     */
    public static final int ARCHIVED = 0x2000;

    /**
     * Set if a field is a JTS project area item id
     * 
     */
    public static final int PROJECT_AREA_ITEMID = 0x4000;

    /**
     * Set if a field is a JTS team area item id
     * 
     */
    public static final int TEAM_AREA_ITEMID = 0x8000;

    /**
     * Set if a field is a JTS contributor item id
     * 
     */
    public static final int CONTRIBUTOR_ITEMID = 0x10000;

    /**
     * Set if a field is a JTS iteration item id
     * 
     */
    public static final int ITERATION_ITEMID = 0x20000;

    /**
     * Set for database fields, containing time and allowing comparison with ?days value (i.e. NOW()
     * - t...)
     * 
     */
    public static final int CONVERT_TO_SECONDS = 0x40000;

    /**
     * Set for fields, which are hidden from query result output.
     * 
     */
    public static final int HIDE = 0x80000;

    /**
     * Set for fields allowing usage of wildcard "-__"
     * 
     */
    public static final int WILDCARD = 0x100000;

    /**
     * Set for fields that require a resolve mechanism to be applied by the data warehouse. This is
     * the case e.g. for Java map based objects where the data warehouse must perform a "database"
     * select from the corresponding entry table
     * 
     */
    public static final int RESOLVE = 0x200000;

    /**
     * Set for fields that contain a finer detail of project area classification (internal/external)
     * 
     */
    public static final int PROJECT_AREA_CLASSIFICATION = 0x400000;

    /**
     * Set for string fields that need to be padded before compared with each other (used for
     * processArea)
     * 
     */
    public static final int PAD = 0x800000;

    /**
     * Value indicating that the given field is a reference to a JTS data source
     * 
     */
    public static final int DATA_SOURCE = 0x1000000;

}
