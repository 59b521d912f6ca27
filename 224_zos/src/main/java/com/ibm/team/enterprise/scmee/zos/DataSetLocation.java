package com.ibm.team.enterprise.scmee.zos;

import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.DebugStack;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.build.extensions.common.debug.LogField;
import com.ibm.team.enterprise.scmee.common.SCMEEStorageManager;
import com.ibm.team.enterprise.scmee.zos.nls.Messages;
import com.ibm.team.filesystem.client.ILocation;
import com.ibm.team.filesystem.client.IRelativeLocation;
import com.ibm.team.filesystem.client.internal.RelativeLocation;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.teamz.build.ant.zos.utils.JzosUtility;

/**
 * A MVS Data Set is identified by a High Level Qualifier (HLQ), a Data Set Name (DSN), and an
 * optional Member (MBR).
 * The notation for a MVS Data Set is:
 * //'HHLQ.DSN'
 * or
 * //'HHLQ.DSN(MBR)'
 * 
 * This object is a compound locator made up of:
 * <ul>
 * <li>HHLQ - Required
 * <li>DSN - Optional
 * <li>MBR - Optional
 * </ul>
 * 
 * <p>
 * Instances are used in all operations where a data set needs to be defined (upload, download,
 * etc.). The constructors don't look for the notation above; they take the values of HHLQ, DSN,
 * and MBR separately.
 * </p>
 * 
 * <p>
 * A location holds at most a HHLQ, a DSN and a member. The append() methods throw exceptions when
 * more segments are given than fit into these.
 * </p>
 * 
 * <p>
 * The toString() method produces a fully qualified locator of the form "HHLQ.DSN" or
 * "HHLQ.DSN(MBR)".
 * </p>
 */
public class DataSetLocation implements ILocation {

    /**
     * Simple class name passed to the debug facility by both constructors.
     */
    private static final String cls = DataSetLocation.class.getSimpleName();

    // Storage id of MVS data set locations.
    public static final String STORAGE_ID = "com.ibm.teamz.filesystem.mvs"; //$NON-NLS-1$

    private final IDebugger dbg;
    private final boolean debug;
    private final boolean trace;
    private final boolean items;

	private String highLevelQualifier;
    private String dataSetName;
    private boolean hasHighLevelQualifier;
    private boolean hasDataSetName;

    private String memberName;
    private boolean hasMember;
    private boolean zFolder;

    /**
     * Builds the fully qualified data set name from a high level qualifier and a data set name,
     * using the cleanup done by the DataSetLocation constructor.
     * 
     * @param highLevelQual High Level Qualifier
     * 
     * @param dsName Data Set Name
     * 
     * @return String value containing the fully qualified data set name (HLQ.DSN), or the HLQ
     * alone if no data set name is given.
     */
    public static String getDataSetName (String highLevelQual, String dsName) {

        // The constructor strips a trailing '.' from the HLQ and a leading '.' from the DSN.
        final DataSetLocation loc = new DataSetLocation(highLevelQual, dsName, null);

        // Note, loc.getDatasetName() method will return the 'merge' between the HLQ and DSNAME
        return loc.getDatasetName(); 
    }

    /**
     * Create a DataSetLocation instance indicating an empty location scope. The resource name of the
     * location will be empty.
     */
    public DataSetLocation() {
        // All three parts are null, so isEmpty() is true, toString() and getName() return "" and
        // isPrefixOf() treats this location as a prefix of every data set location.
        this(null, null, null);
    }

    /**
     * Create a DataSetLocation instance with a highLevelQualifier.
     * 
     * @param hlq High Level Qualifier (Required)
     */
    public DataSetLocation(String hlq) {
        this(hlq, null, null);
    }

    /**
     * Create a DataSetLocation instance with a highLevelQualifier, data set name and a member.
     * 
     * @param hlq High Level Qualifier (Required)
     * @param dsn Data Set Name (Optional)
     * @param mbr Member Name (Optional)
     */
    public DataSetLocation(String hlq, String dsn, String mbr) {

        // The following cleans up the object members.
        if (hlq != null || dsn != null || mbr != null) {

            // The HHLQ is a requirement for every non-empty DataSetLocation instance. It is an error
            // if this property is null.
            if (hlq == null) {
                // Only the all-null case yields an empty location; a DSN or member without an HLQ
                // is rejected here.
                throw new IllegalArgumentException(Messages.DataSetLocation_0);
            }
            // Trimming comes before the dot check, so " A. " ends up as "A".
            hlq = hlq.trim();

            // Strip trailing dot.
            if (hlq.endsWith(".")) { //$NON-NLS-1$
                // Only one trailing dot is removed: "A.." becomes "A.".
                hlq = hlq.substring(0, hlq.length() - 1);
            }

            // A Data Set Name (DSN) is optional. If it is null, no member may be given. If the
            // data set name is not null - process. If the member name has values, strip any leading or
            // trailing parens. This allows the user for flexibility in what they supply for member
            // name.
            if (dsn != null) {
                // Symbols are substituted before the leading dot is checked, so a dot produced by
                // substitution is removed as well. Only one leading dot is removed.
                dsn = JzosUtility.substituteSystemSymbols(dsn.trim());
                if (dsn.startsWith(".")) { //$NON-NLS-1$
                    dsn = dsn.substring(1);
                }

                if (mbr != null) {
                    mbr = mbr.trim();
                    // Eliminate leading paren.
                    if (mbr.startsWith("(")) { //$NON-NLS-1$
                        // "(MBR)", "(MBR" and "MBR)" all become "MBR". Only one paren is removed
                        // on each side.
                        mbr = mbr.substring(1);
                    }

                    // Eliminate trailing paren.
                    if (mbr.endsWith(")")) { //$NON-NLS-1$
                        mbr = mbr.substring(0, mbr.length() - 1);
                    }
                }
            } else if (mbr != null) {
                // There is a member but no DSN. This is an error.
                throw new IllegalArgumentException(Messages.DataSetLocation_1);
            }
        }

        // HLQ is required. DSN and Member are optional.
        this.highLevelQualifier = hlq == null ? null : hlq.toUpperCase();
        // The HLQ is only upper-cased here. The DSN goes through system symbol substitution a
        // second time, now on the upper-cased text.
        this.dataSetName = dsn == null ? null : JzosUtility.substituteSystemSymbols(dsn.toUpperCase());
        this.memberName = mbr == null ? null : mbr.toUpperCase();

        this.hasMember = mbr != null;

        // End of Cleanup of Members.

        // Initialize Debugger Facility:
        this.dbg = SCMEEStorageManager.getCommonDbg();
        // The debug flags are read once, so a later change to the shared debugger does not affect
        // an existing instance.
        this.debug = dbg.isDebug();
        this.trace = dbg.isTrace();
        this.items = dbg.isItems();

        // Setup Debugger Facility:
        if (debug) {
            Debug.setup(dbg, cls);
        }
        if (trace) {
            Debug.setup(dbg, cls, LogField.valueOf(this.highLevelQualifier));
        }
        if (trace) {
            Debug.setup(dbg, cls, LogField.valueOf(this.dataSetName));
        }
        if (trace) {
            Debug.setup(dbg, cls, LogField.valueOf(this.memberName));
        }
        if (trace) {
            Debug.setup(dbg, cls, LogField.valueOf(this.hasMember));
        }
        if (items) {
            DebugStack.setup(dbg, cls);
        }
        // End of Debugger Setups.

    }

    /**
     * Create a DataSetLocation instance based on a location and an optional relative location.
     * 
     * @param location
     * @param relativeLocation
     */
    public DataSetLocation(ILocation location, IRelativeLocation relativeLocation) {

        // The given location must be a non-empty MVS data set location. The segments of the
        // relative location fill in the data set name and then the member, where these are
        // not already set.

        if (location == null) {
            throw new IllegalArgumentException(Messages.DataSetLocation_2);
        }

        // Only locations of the MVS storage are accepted. The adapter lookup below expects such a
        // location to adapt to DataSetLocation.
        final String storageId = location.getStorageId();
        if (!storageId.equals(STORAGE_ID)) {
            throw new IllegalStateException(Messages.DataSetLocation_3);
        }
        // The base must already hold an HLQ, because the relative segments can only supply the DSN
        // and the member.
        if (location.isEmpty()) {
            throw new IllegalStateException(Messages.DataSetLocation_4);
        }
        final DataSetLocation dataSetLocation = (DataSetLocation) location.getAdapter(DataSetLocation.class);
        if (dataSetLocation == null) {
            throw new IllegalStateException(Messages.DataSetLocation_5);
        }

        // Preserve the HLQ and run it against the system symbol utility to ensure a 'dynamic' HLQ.
        this.highLevelQualifier = JzosUtility.substituteSystemSymbols(dataSetLocation.highLevelQualifier);
        this.hasHighLevelQualifier = this.highLevelQualifier != null;

        String dsName = dataSetLocation.dataSetName;
        if (dsName != null) {
            dsName = JzosUtility.substituteSystemSymbols(dataSetLocation.dataSetName);
        }

        String member = dataSetLocation.memberName;
        // A null or empty relative location keeps the base DSN and member unchanged.
        if (relativeLocation != null && !relativeLocation.isEmpty()) {

            // Number of segments in the relative location.
            final int segmentCount = relativeLocation.segmentCount();

            int pos = 0;
            if (dsName == null) {
                // If the DSN is not specified, the first segment becomes the DSN.

            	String s = JzosUtility.substituteSystemSymbols(relativeLocation.segments()[pos]);
            	// If substitution yields null, the raw segment is kept.
            	dsName = (s == null) ? relativeLocation.segments()[pos] : s;

                pos++;
            }

            // Examples: base "A" with segments ["B","C"] gives A.B(C). Base "A.B" with ["C"] gives
            // A.B(C). Base "A" with ["B"] gives A.B with no member.
            if (member == null && pos < segmentCount) {
                // If the MBR is not specified, the next segment becomes the member.
                member = relativeLocation.segments()[pos];
                pos++;
            }

            // Examples that throw: base "A.B(C)" with ["D"], and base "A" with ["B","C","D"].
            if (pos != segmentCount) {
                // There are more segments than DSN and MBR can take. A relative location with
                // fewer segments is accepted.
                throw new IllegalStateException(
                        NLS.bind(Messages.DataSetLocation_6, location.toString(), relativeLocation
                                .toString()));
            }
        }

        // Both segment values are upper-cased, so the result matches names stored by the other
        // constructor.
        this.dataSetName = dsName == null ? null : JzosUtility.substituteSystemSymbols(dsName.toUpperCase());
        this.hasDataSetName = dataSetName != null;
        this.memberName = member == null ? null : member.toUpperCase();
        this.hasMember = memberName != null;

        // Initialize Debugger Facility:
        this.dbg = SCMEEStorageManager.getCommonDbg();
        this.debug = dbg.isDebug();
        this.trace = dbg.isTrace();
        this.items = dbg.isItems();

        // Setup Debugger Facility:
        if (debug) {
            Debug.setup(dbg, cls);
        }
        if (trace) {
            Debug.setup(dbg, cls, LogField.valueOf(this.highLevelQualifier));
        }
        if (trace) {
            Debug.setup(dbg, cls, LogField.valueOf(this.dataSetName));
        }
        if (trace) {
            Debug.setup(dbg, cls, LogField.valueOf(this.memberName));
        }
        if (trace) {
            Debug.setup(dbg, cls, LogField.valueOf(this.hasMember));
        }
        if (items) {
            DebugStack.setup(dbg, cls);
        }
        // End of Debugger Setups.

    }

    /**
     * Returns true if this location is an empty location (one with out any segments). In other words,
     * this tells whether or not this is the Root.
     * 
     * @return boolean True if this location is the Root
     */
    @Override
    public boolean isEmpty() {
        // An empty string counts as absent. A member alone never makes a location non-empty.
        if ((this.highLevelQualifier != null && !this.highLevelQualifier.isEmpty()) ||
                (this.dataSetName != null && !this.dataSetName.isEmpty())) {
            return false;
        }
        return true;
    }

    /**
     * Returns the string representation of this location.
     * 
     * @return String Representation
     */
    public String toOSString() {
        return toString();
    }

    @Override
    public String toString() {

        // Without an HLQ the result is "", even if a DSN or member was set later through a setter.
        if (this.highLevelQualifier == null) {
            return ""; //$NON-NLS-1$
        }

        if (this.dataSetName == null) {
            return this.highLevelQualifier;
        }

        // Allocate the buffer to be able to store the appropriate data. We add one for the "." after the
        // HLQ. If we include the member, we add 2 more (for both parens) and the length of the member
        // name. Formula: HLQ + 1 + DSN + 2 + MBR
        final StringBuffer buffer =
                new StringBuffer(
                        this.highLevelQualifier.length() +
                                (this.dataSetName.length() + 1) + 
                                (this.memberName == null ? 0 : this.memberName.length() + 2));

        // For HLQ "A", DSN "B" and member "C" the capacity is 1 + 2 + 3 = 6, the length of
        // "A.B(C)". The member is printed only when a DSN is present.
        buffer.append(this.highLevelQualifier).append(".").append(this.dataSetName); //$NON-NLS-1$

        if (this.memberName != null) {
            buffer.append("(").append(this.memberName).append(")"); //$NON-NLS-1$ //$NON-NLS-2$
        }

        return buffer.toString();
    }

    public String getDataSetPrefix() {
        return this.highLevelQualifier;
    }

    /**
     * Indicates if this location is hierarchical or not. In other words, indicates if segments are
     * separated by delimiters.
     * 
     * @return boolean True: if separated by delimiter
     */
    public boolean isHierarchical() {
        // Always false for data set locations.
        return false;
    }

    /**
     * Attempts to adapt this location to the specified type.
     * 
     * @param adaptTo Class to which we are trying to adapt
     * 
     * @return AdaptedType
     */
    @Override
    public Object getAdapter(Class adaptTo) {
        // Returns this for DataSetLocation and for any of its supertypes or interfaces, such as
        // ILocation or Object. Any other type gives null.
        if (adaptTo.isAssignableFrom(DataSetLocation.class)) {
            return this;
        } else {
            return null;
        }
    }

    /**
     * Returns the parent location. The empty location is returned as parent of a HLQ only or
     * empty location.
     * 
     * @return Parent
     */
    public ILocation getParent() {
        // The parent is built through the three-argument constructor, so it is cleaned again and
        // does not carry the zFolder flag.
        if (this.memberName != null) {
            return new DataSetLocation(this.highLevelQualifier, this.dataSetName, null);
        } else if (this.dataSetName != null) {
            return new DataSetLocation(this.highLevelQualifier, null, null);
        } else {
            // Null is not returned. The empty DataSetLocation is the parent.
            return new DataSetLocation(null, null, null);
        }
    }

    /**
     * Returns the base name of a location (without its path or appended qualifiers).
     * 
     * @return BaseName
     */
    public String getName() {
        // The most granular piece is the member. The least granular is the HLQ or Root.
        if (this.memberName != null) {
            return this.memberName;
        } else if (this.dataSetName != null) {
            return this.dataSetName;
        } else if (this.highLevelQualifier != null) {
            return this.highLevelQualifier;
        } else {
            return ""; //$NON-NLS-1$
        }
    }


    /**
     * Returns the fully qualified Data Set Name (but not including the member name). This method
     * should not be used if you are looking for the name of the lowest-level value in the path.
     * 
     * @return Fully Qualified Data Set Name
     */
    public String getDatasetName() {
        if (this.dataSetName != null) {
            // With HLQ "A" and DSN "B" this returns "A.B". The member is never included.
            return this.highLevelQualifier + "." + this.dataSetName; //$NON-NLS-1$
        } else {
            return this.highLevelQualifier;
        }
    }

    /**
     * Returns the Data Set Member Name.
     * 
     * @return Member Name
     */
    public String getMember() {
        return this.memberName;
    }

    /**
     * Returns true if the DataSetMember member has been defined or not.
     * 
     * @return boolean True if defined
     */
    public boolean hasMember() {
        return this.hasMember;
    }

    /**
     * Defines the MemberName for the Data Set (MBR component of notation).
     * A null value marks it as not defined.
     * 
     * @param value The name of the member to define.
     */
    public void setMember(String value) {
        // The value is stored as given, with no trimming, paren stripping or upper-casing as the
        // constructors do. equals() and isPrefixOf(ILocation) compare case-sensitively.
        this.memberName = value;
        this.hasMember = this.memberName != null;
    }

    /**
     * Returns the HighLevelQualifier for the Data Set (HHLQ component of notation).
     * 
     * @return High Level Qualifier
     */
    public String getHighLevelQualifier() {
        return this.highLevelQualifier;
    }

    /**
     * Returns true if the High Level Qualifier member has been defined or not.
     * 
     * @return boolean True if defined
     */
    public boolean hasHighLevelQualifier() {
        return this.hasHighLevelQualifier;
    }

    /**
     * Defines the High Level Qualifier for the Data Set (HHLQ component of notation).
     * A null value marks it as not defined.
     * 
     * @param value The high level qualifier to define.
     */
    public void setHighLevelQualifier(String value) {
        // Stored as given, with no trimming or upper-casing.
        this.highLevelQualifier = value;
        this.hasHighLevelQualifier = this.highLevelQualifier != null;
    }

    /**
     * Returns the Data Set Name (DSN component of notation).
     * 
     * @return Data Set Name
     */
    public String getDataSetName() {
        return this.dataSetName;
    }

    /**
     * Returns true if the DataSetName member has been defined or not.
     * 
     * @return boolean True if defined
     */
    public boolean hasDataSetName() {
        return this.hasDataSetName;
    }

    /**
     * Defines the DataSetName (DSN component of notation).
     * A null value marks it as not defined.
     * 
     * @param value The dataset name.
     */
    public void setDataSetName(String value) {
        // Stored as given, with no trimming, upper-casing or symbol substitution.
        this.dataSetName = value;
        this.hasDataSetName = this.dataSetName != null;
    }

    /**
     * equals() compares members differently when either side has this flag set.
     */
    public boolean iszFolder() {
		return zFolder;
	}

	public void setzFolder(boolean zFolder) {
		this.zFolder = zFolder;
	}
    
    /**
     * Creates a location by appending the given name to this one. If this location already has a
     * member, an IllegalStateException is thrown.
     * 
     * @param name Name to append
     * 
     * @return ILocation instance
     */
    public ILocation append(String name) {

        // The most granular piece is the member. The least granular is the HLQ.
        if (this.highLevelQualifier == null) {
            // The name goes through the constructor's cleanup. On an empty location it becomes the
            // HLQ, for example "a." becomes "A".
            return new DataSetLocation(name, null, null);
        } else if (this.dataSetName == null) {
            return new DataSetLocation(this.highLevelQualifier, name, null);
        } else if (this.memberName == null) {
            return new DataSetLocation(this.highLevelQualifier, this.dataSetName, name);
        } else {
            // A location that has a member has no level left to append to.
            throw new IllegalStateException(NLS.bind(Messages.DataSetLocation_7, toOSString()));
        }

    }

    /**
     * Creates a new location by combining this location with the given relative location.
     * 
     * @param subLocation Sub-Location
     * 
     * @return ILocation instance
     */
    public ILocation append(IRelativeLocation subLocation) {
        // Throws IllegalStateException when this location is empty or when the segments do not fit
        // into DSN and member.
        return new DataSetLocation(this, subLocation);
    }

    /**
     * Returns a canonical form of this location.
     * 
     * @return ILocation instance
     */
    public ILocation getCanonicalForm() {
        // Returns this same instance, since names are already stored in their final form.
        return this;
    }

    /**
     * Returns a canonical form of this location. If the location is not case sensitive and convertCase
     * is true, a new location is built from the lower case elements.
     * 
     * @param isCaseSensitive
     * @param convertCase
     * 
     * @return ILocation instance
     */
    public ILocation getCanonicalForm(boolean isCaseSensitive, boolean convertCase) {
        if (!isCaseSensitive && convertCase) {
            return new DataSetLocation(
                    this.highLevelQualifier == null ?
                            null : this.highLevelQualifier.toLowerCase(),
                    this.dataSetName == null ? 
                            null : JzosUtility.substituteSystemSymbols(this.dataSetName.toLowerCase()),
                    this.memberName == null ? 
                            null : this.memberName.toLowerCase());

        } else {
            // This class stores upper case names.
            return this;
        }
    }

    /**
     * Tells whether or not this location is an ancestor of or equal to the given location.
     * 
     * @param anotherLocation Another Location
     * 
     * @return True if this location is a prefix of the given one
     */
    @Override
    public boolean isPrefixOf(ILocation anotherLocation) {
        // Returns false when the other location does not adapt to DataSetLocation.
        final DataSetLocation otherLocation = (DataSetLocation) anotherLocation.getAdapter(DataSetLocation.class);

        if (otherLocation == null) {
            return false;
        }

        // The empty location is a prefix of every location.
        if (this.highLevelQualifier == null) {
            return true;
        }

        // Comparison is case-sensitive. Example: "A" and "A.B" are prefixes of "A.B(C)", while
        // "A.B(C)" is a prefix only of a location with the same member.
        if (!this.highLevelQualifier.equals(otherLocation.highLevelQualifier)) {
            return false;
        }

        // Got this far. HLQ's match:
        if (this.dataSetName == null) {
            return true;
        }

        if (!this.dataSetName.equals(otherLocation.dataSetName)) {
            return false;
        }

        // Got this far, the Data Set Names match:
        if (this.memberName == null) {
            return true;
        }

        if (!this.memberName.equals(otherLocation.memberName)) {
            return false;
        }

        // Got this far, the Member Names match:

        return true;
    }

    // Always compares ignoring case.
    public boolean isPrefixOf(ILocation anotherLocation, boolean isCaseSensitive) {
        final DataSetLocation otherLocation = (DataSetLocation) anotherLocation.getAdapter(DataSetLocation.class);

        if (otherLocation == null) {
            return false;
        }

        // The empty location is a prefix of every location.
        if (this.highLevelQualifier == null) {
            return true;
        }

        if (!this.highLevelQualifier.equalsIgnoreCase(otherLocation.highLevelQualifier)) {
            return false;
        }

        // Got this far. HLQ's match:
        if (this.dataSetName == null) {
            return true;
        }

        if (!this.dataSetName.equalsIgnoreCase(otherLocation.dataSetName)) {
            return false;
        }

        // Got this far, the Data Set Names match:
        if (this.memberName == null) {
            return true;
        }

        if (!this.memberName.equalsIgnoreCase(otherLocation.memberName)) {
            return false;
        }

        // Got this far, the Member Names match:

        return true;
    }

    /**
     * Indicates whether the location is case sensitive or not.
     * 
     * @return IsCaseSensitive
     */
    public boolean isCaseSensitive() {
        // Always true, matching the case-sensitive equals().
        return true;
    }

    /**
     * Returns a location relative to another location.
     * 
     * @param location Prefix Location.
     * 
     * @return Relative Location
     */
    public IRelativeLocation getLocationRelativeTo(ILocation location) {
        // The prefix check runs through the given location's isPrefixOf, so a DataSetLocation
        // prefix is compared case-sensitively.
        final DataSetLocation prefix = (DataSetLocation) location.getAdapter(DataSetLocation.class);
        if (prefix == null || !location.isPrefixOf(this)) {
            throw new IllegalStateException(NLS.bind(Messages.DataSetLocation_8, location.toString(), toString()));
        } else {

            // Appending the result to the prefix rebuilds this location. Example: prefix "A" and
            // this "A.B(C)" give ["B","C"], and appending ["B","C"] to "A" gives back A.B(C).
            if (prefix.highLevelQualifier == null) {
                // In this case, we need to return the full name.
                if (this.highLevelQualifier == null) {
                    return RelativeLocation.EMPTY_LOCATION;
                } else if (this.dataSetName == null) {
                    return new RelativeLocation(new String[] { this.highLevelQualifier });
                } else if (this.memberName == null) {
                    return new RelativeLocation(
                            new String[] {
                                            this.highLevelQualifier,
                                            this.dataSetName });
                } else {
                    return new RelativeLocation(
                            new String[] {
                                            this.highLevelQualifier,
                                            this.dataSetName,
                                            this.memberName });
                }
            } else if (prefix.dataSetName == null) {
                // In this case, the prefix has a HLQ. The DSN and Member are all that we need.
                if (this.dataSetName == null) {
                    return RelativeLocation.EMPTY_LOCATION;
                } else if (this.memberName == null) {
                    return new RelativeLocation(new String[] { this.dataSetName });
                } else {
                    return new RelativeLocation(new String[] {
                                    this.dataSetName,
                                    this.memberName });
                }
            } else if (prefix.memberName == null) {
                // In this case, the prefix has a HLQ and a DSN. We need the member name only.
                if (this.memberName == null) {
                    return RelativeLocation.EMPTY_LOCATION;
                } else {
                    return new RelativeLocation(new String[] { this.memberName });
                }
            } else {
                // The prefix is fully qualified and matches this, so the relative location is empty.
                return RelativeLocation.EMPTY_LOCATION;
            }
        }
    }

    /**
     * Tells whether the given location is equivalent to this location, case sensitivity notwithstanding.
     * 
     * @param anotherLocation
     * @param isCaseSensitive
     * 
     * @return True if and only if the locations are equivalent
     */
    public boolean sameLocation(ILocation anotherLocation, boolean isCaseSensitive) {

        // The case-sensitive path applies the zFolder rules of equals(). The path below ignores
        // zFolder and requires the exact same class.
        if (isCaseSensitive) {
            return equals(anotherLocation);
        }

        if (this == anotherLocation) {
            return true;
        }
        if (anotherLocation == null) {
            return false;
        }
        if (getClass() != anotherLocation.getClass()) {
            return false;
        }
        final DataSetLocation other = (DataSetLocation) anotherLocation;
        if (this.dataSetName == null) {
            if (other.dataSetName != null) {
                return false;
            }
        } else if (!this.dataSetName.equalsIgnoreCase(other.dataSetName)) {
            return false;
        }
        if (this.highLevelQualifier == null) {
            if (other.highLevelQualifier != null) {
                return false;
            }
        } else if (!this.highLevelQualifier.equalsIgnoreCase(other.highLevelQualifier)) {
            return false;
        }
        if (this.memberName == null) {
            if (other.memberName != null) {
                return false;
            }
        } else if (!this.memberName.equalsIgnoreCase(other.memberName)) {
            return false;
        }
        return true;
    }

    /**
     * Hash code method built based on members.
     */
    @Override
    public int hashCode() {
        // Uses only the three names; zFolder is not part of the hash.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((this.dataSetName == null) ? 0 : this.dataSetName.hashCode());
        result = prime * result + ((this.highLevelQualifier == null) ? 0 : this.highLevelQualifier.hashCode());
        result = prime * result + ((this.memberName == null) ? 0 : this.memberName.hashCode());
        return result;
    }

    /**
     * Equals method built based on members.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        if (obj == this) {
            return true;
        }

        if (!(obj instanceof DataSetLocation)) {
            return false;
        }

        final DataSetLocation other = (DataSetLocation) obj;
        
        if (this.highLevelQualifier != null) {
            if (!this.highLevelQualifier.equals(other.highLevelQualifier)) {
                return false;
            }
        } else if (other.highLevelQualifier != null) {
            return false;
        }
       
        if (this.dataSetName != null) {
            if (!this.dataSetName.equals(other.dataSetName)) {
                return false;
            }
        } else if (other.dataSetName != null) {
            return false;
        }

        // If both sides are zFolder, matching HLQ and DSN make them equal whatever their members.
        // If only one side is, they are equal only when the other side has a member.
        if ( this.iszFolder() ) {
        	if ( other.iszFolder() ) {
        		return true;
        	} else {
        		if ( other.memberName == null ) {
        			return false;
        		} else {
        			return true;
        		}
        	}
        }
        
        if ( other.iszFolder() ) {
        	if ( this.iszFolder() ) {
        		return true;
        	} else {
        		if ( this.memberName == null ) {
        			return false;
        		} else {
        			return true;
        		}
        	}
        }

        
        // Reached only when neither side is a zFolder. Member names are compared case-sensitively.
        if (this.memberName != null) {
            if (!this.memberName.equals(other.memberName)) {
                return false;
            } 
        } else if (other.memberName != null) {
            return false;
        }

        return true;
    }

    @Override
    public String getStorageId() {
        return STORAGE_ID;
    }

}
