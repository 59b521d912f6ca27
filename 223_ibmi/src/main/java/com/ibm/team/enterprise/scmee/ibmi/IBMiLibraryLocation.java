/*
 * Models a location in IBM i library storage as up to four nested levels (prefix, library, file,
 * member), where a null level and every level below it are absent. A location is immutable:
 * append, getParent and the canonical forms each build a new instance through the four-argument
 * constructor. File and member names are unescaped on the way in, and a yen sign may be swapped
 * for '$' depending on how the CCSID of the shared AS400 connection encodes it. A static
 * initializer chooses that connection once, from test, simulation or factory settings.
 */
package com.ibm.team.enterprise.scmee.ibmi;

import com.ibm.as400.access.AS400;
import com.ibm.etools.iseries.util.AS400Factory;
import com.ibm.team.enterprise.scmee.ibmi.internal.IBMiProjectResourceNameUtil;
import com.ibm.team.enterprise.scmee.ibmi.internal.messages.Messages;
import com.ibm.team.filesystem.client.ILocation;
import com.ibm.team.filesystem.client.IRelativeLocation;
import com.ibm.team.filesystem.client.internal.RelativeLocation;
import com.ibm.team.repository.common.util.NLS;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;

/**
 * The IBM i implementation of ILocation. The IBMi library is represented as a library, file & member
 * with an optional prefix.
 * 
 */
public class IBMiLibraryLocation implements ILocation {
    private static final boolean DEBUG = false;

    public static final String STORAGE_ID = "com.ibm.team.enterprise.scmee.ibmi"; //$NON-NLS-1$
    public static final String EMPTY_STRING = "";
    private static AS400 as400;

    static {
        // Runs once at class load: remote test mode connects with system-property credentials,
        // simulation leaves no connection, otherwise the factory supplies it; the connection is
        // read only by getPlatformCCSID.
        if( IBMiStorageManager.REMOTE_IBMI_TESTING_ENABLED ) {
            // Remote IBMi testing enabled.  Connect to the IBMi Server using
            //  the connection properties given as system properties
            as400 =new AS400(
                        System.getProperty("rtci.remote.test.mode.system"), //$NON-NLS-1$
                        System.getProperty("rtci.remote.test.mode.user"),  //$NON-NLS-1$
                        System.getProperty("rtci.remote.test.mode.password")); //$NON-NLS-1$
        }
        else if( IBMiStorageManager.SIMULATION_ENABLED) {
            as400 = null;
        }
        else {
            as400 = AS400Factory.getInstance().getAS400();
        }
    }

    /**
     * Levels fill from prefix down to member; the code never sets a deeper level while a shallower
     * one is null, and methods such as getName and toString rely on that.
     */
    private final String prefix;
    private final String libname;
    private final String filename;
    private final String memberName;

    /**
     * Only filename and memberName go through unescaping and yen substitution; prefix and libname
     * are stored as given.
     */
    public IBMiLibraryLocation(String prefix, String libname, String filename, String memberName) {
        this.libname = libname;
        this.filename = unescapeAndSubstituteYenSignIfNeeded(filename);
        this.memberName = unescapeAndSubstituteYenSignIfNeeded(memberName);
        this.prefix = prefix;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getLibname() {
        return libname;
    }

    public String getFilename() {
        return filename;
    }

    public String getMember() {
        return memberName;
    }
    
    /**
     * Checks run in this order (non-null, storage id, not empty, adaptable), so an empty or
     * foreign location fails before the cast result is used.
     */
    public IBMiLibraryLocation(ILocation location, IRelativeLocation relativeLocation) {
        if (location == null) {
            throw new IllegalArgumentException(Messages.IBMiLibraryLocation_0);
        }

        if (!location.getStorageId().equals(STORAGE_ID))
            throw new IllegalStateException(NLS.bind(Messages.IBMiLibraryLocation_1, location.getStorageId()));

        if (location.isEmpty())
            throw new IllegalStateException(Messages.IBMiLibraryLocation_2);

        IBMiLibraryLocation libLocation = (IBMiLibraryLocation) location.getAdapter(IBMiLibraryLocation.class);
        if (libLocation == null)
            throw new IllegalStateException(NLS.bind(Messages.IBMiLibraryLocation_3, location
                    .getClass().toString()));

        prefix = libLocation.prefix;
        String libname = libLocation.libname;
        String file = libLocation.filename;
        String member = libLocation.memberName;

        // With no relative part, the new location is a copy of the base location.
        if (relativeLocation == null || relativeLocation.isEmpty()) {
            this.libname = libname;
            this.filename = file;
            this.memberName = member;
            return;
        }

        // Relative segments fill the base's null levels in library, file, member order; the prefix
        // is never filled. Example: base (P, L, null, null) with segments [QRPGSRC, PGM] sets file
        // QRPGSRC and member PGM, and i ends at 2, which equals the segment count.
        int i = 0;
        if (libname == null) {
            libname = relativeLocation.segments()[i];
            i++;
        }

        if (file == null && i < relativeLocation.segmentCount()) {
            file = unescapeAndSubstituteYenSignIfNeeded(relativeLocation.segments()[i]);
            i++;
        }

        if (member == null && i < relativeLocation.segmentCount()) {
            member = unescapeAndSubstituteYenSignIfNeeded(relativeLocation.segments()[i]);
            i++;
        }

        // Segments left over once member is filled make i fall short of the count; with three
        // segments on the base above, i stops at 2 and this throws.
        if (i != relativeLocation.segmentCount()) {
            throw new IllegalStateException(NLS.bind(Messages.IBMiLibraryLocation_4, relativeLocation
                    .toString(), location.toString()));
        }

        this.libname = libname;
        this.filename = file;
        this.memberName = member;
    }

    /**
     * Returns this for IBMiLibraryLocation or any of its supertypes, such as ILocation or Object,
     * and null for anything else.
     */
    public Object getAdapter(Class adapter) {
        if (adapter.isAssignableFrom(IBMiLibraryLocation.class))
            return this;
        return null;
    }

    /**
     * Places name in the first null level; a location with all four levels set throws. A name
     * placed as file or member is unescaped by the constructor.
     */
    public ILocation append(String name) {
        if (prefix == null) {
            return new IBMiLibraryLocation(name, null, null, null);
        }

        if (libname == null) {
            return new IBMiLibraryLocation(prefix, name, null, null);
        }

        if (filename == null) {
            return new IBMiLibraryLocation(prefix, libname, name, null);
        }

        if (memberName == null) {
            return new IBMiLibraryLocation(prefix, libname, filename, name);

        }

        throw new IllegalStateException(NLS.bind(Messages.IBMiLibraryLocation_5, name,
                toString()));
    }

    public ILocation append(IRelativeLocation relLoc) {
        return new IBMiLibraryLocation(this, relLoc);
    }

    /**
     * Upper-cases every non-null level; the result is a new instance even when nothing changes.
     */
    public ILocation getCanonicalForm() {
        return new IBMiLibraryLocation((prefix == null) ? null : prefix.toUpperCase(),
                (libname == null) ? null : libname.toUpperCase(), (filename == null) ? null
                        : filename.toUpperCase(), (memberName == null) ? null : memberName
                        .toUpperCase());
    }

    public ILocation getCanonicalForm(boolean isCaseSensitive, boolean convertCase) {
        // Lower-cases only when the caller treats names as case-insensitive and asks for
        // conversion; otherwise this same instance is returned.
        if (!isCaseSensitive && convertCase) {
            return new IBMiLibraryLocation((prefix == null) ? null : prefix.toLowerCase(),
                    (libname == null) ? null : libname.toLowerCase(), (filename == null) ? null
                            : filename.toLowerCase(), (memberName == null) ? null : memberName
                            .toLowerCase());
        }
        return this;
    }

    public IRelativeLocation getLocationRelativeTo(ILocation location) {
        IBMiLibraryLocation relTo = (IBMiLibraryLocation) location
                .getAdapter(IBMiLibraryLocation.class);
        if (relTo == null)
            throw new IllegalArgumentException(NLS.bind(
                    Messages.IBMiLibraryLocation_6, location));
        // The check is case-sensitive because isPrefixOf(ILocation) defaults to true.
        if (!relTo.isPrefixOf(this))
            throw new IllegalStateException(NLS.bind(
                    Messages.IBMiLibraryLocation_7, relTo.toString(),
                    this.toString()));

        // Returns the levels of this that lie below relTo's deepest set level. Example: relTo (P,
        // L, null, null) and this (P, L, F, M) give [F, M]; when this stops at relTo's depth, the
        // result is EMPTY_LOCATION.
        if (relTo.prefix == null) {
            if (prefix == null)
                return RelativeLocation.EMPTY_LOCATION;
            if (libname == null)
                return new RelativeLocation(new String[] { prefix });
            if (filename == null)
                return new RelativeLocation(new String[] { prefix, libname });
            if (memberName == null)
                return new RelativeLocation(new String[] { prefix, libname, filename });
            return new RelativeLocation(new String[] { prefix, libname, filename,
                    memberName });
        }

        if (relTo.libname == null) {
            if (libname == null)
                return RelativeLocation.EMPTY_LOCATION;
            if (filename == null)
                return new RelativeLocation(new String[] { libname });
            if (memberName == null)
                return new RelativeLocation(new String[] { libname, filename });
            return new RelativeLocation(new String[] { libname, filename,
                    memberName });
        }

        if (relTo.filename == null) {
            if (filename == null)
                return RelativeLocation.EMPTY_LOCATION;
            if (memberName == null)
                return new RelativeLocation(new String[] { filename });
            return new RelativeLocation(new String[] { filename, memberName });
        }

        if (relTo.memberName == null) {
            if (memberName == null)
                return RelativeLocation.EMPTY_LOCATION;
            return new RelativeLocation(new String[] { memberName });
        }

        // both locations refer to members
        return RelativeLocation.EMPTY_LOCATION;
    }

    /**
     * Returns the deepest non-null level, or "" when all four are null.
     */
    public String getName() {
        if (memberName != null)
            return memberName;

        if (filename != null)
            return filename;

        if (libname != null)
            return libname;

        if (prefix != null)
            return prefix;

        return ""; //$NON-NLS-1$
    }

    /**
     * Clears the deepest set level; a prefix-only or empty location yields an all-null location.
     */
    public ILocation getParent() {
        if (memberName != null)
            return new IBMiLibraryLocation(prefix, libname, filename, null);

        if (filename != null)
            return new IBMiLibraryLocation(prefix, libname, null, null);

        if (libname != null)
            return new IBMiLibraryLocation(prefix, null, null, null);

        return new IBMiLibraryLocation(null, null, null, null);
    }

    public String getStorageId() {
        return STORAGE_ID;
    }

    public boolean isCaseSensitive() {
        return false;
    }

    /**
     * Null and "" count the same, so a location whose levels are all empty strings is empty.
     */
    public boolean isEmpty() {
        if (prefix != null && !EMPTY_STRING.equals(prefix)
                || libname != null && !EMPTY_STRING.equals(libname)
                || filename != null && !EMPTY_STRING.equals(filename)
                || memberName != null && !EMPTY_STRING.equals(memberName))
            return false;
        return true;
    }

    public boolean isPrefixOf(ILocation otherLoc) {
        return isPrefixOf(otherLoc, true);
    }

    /**
     * A null level in this matches anything in other from that level down, so an all-null location
     * is a prefix of every IBM i location. When this has a level that other lacks, equals and
     * equalsIgnoreCase get null and return false.
     */
    public boolean isPrefixOf(ILocation otherLoc, boolean isCaseSensitive) {
        IBMiLibraryLocation other = (IBMiLibraryLocation) otherLoc
                .getAdapter(IBMiLibraryLocation.class);
        if (other == null)
            return false;

        if (prefix == null)
            return true;

        if (isCaseSensitive ? !prefix.equals(other.prefix) : !prefix
                .equalsIgnoreCase(other.prefix))
            return false;

        if (libname == null)
            return true;

        if (isCaseSensitive ? !libname.equals(other.libname) : !libname
                .equalsIgnoreCase(other.libname))
            return false;

        if (filename == null)
            return true;

        if (isCaseSensitive ? !filename.equals(other.filename) : !filename
                .equalsIgnoreCase(other.filename))
            return false;

        if (memberName == null)
            return true;

        return isCaseSensitive ? memberName.equals(other.memberName) : memberName
                .equalsIgnoreCase(other.memberName);
    }

    /**
     * Uses instanceof instead of getAdapter, so a wrapper that only adapts to this class never
     * matches. All four levels must agree, and null matches only null; the order of the checks
     * does not change the result.
     */
    public boolean sameLocation(ILocation anotherLocation, boolean isCaseSensitive) {
        if (this == anotherLocation)
            return true;

        if (!(anotherLocation instanceof IBMiLibraryLocation))
            return false;

        IBMiLibraryLocation other = (IBMiLibraryLocation) anotherLocation;
        if (filename == null) {
            if (other.filename != null)
                return false;
        } else {
            if (isCaseSensitive ? !filename.equals(other.filename) : !filename
                    .equalsIgnoreCase(other.filename))
                return false;
        }

        if (libname == null) {
            if (other.libname != null)
                return false;
        } else {
            if (isCaseSensitive ? !libname.equals(other.libname) : !libname
                    .equalsIgnoreCase(other.libname))
                return false;
        }

        if (memberName == null) {
            if (other.memberName != null)
                return false;
        } else {
            if (isCaseSensitive ? !memberName.equals(other.memberName) : !memberName
                    .equalsIgnoreCase(other.memberName))
                return false;
        }

        if (prefix == null) {
            if (other.prefix != null)
                return false;
        } else {
            if (isCaseSensitive ? !prefix.equals(other.prefix) : !prefix
                    .equalsIgnoreCase(other.prefix))
                return false;
        }

        return true;
    }

    public String toOSString() {
        return toString();
    }

    @Override
    public String toString() {
        // Prefix and library are joined with no separator; '/' precedes the file and the member is
        // put in parentheses. Example: (P, LIB, QRPGSRC, PGM) renders "PLIB/QRPGSRC(PGM)". A null
        // prefix gives "" whatever the other levels hold.
        if (prefix == null)
            return EMPTY_STRING;

        if (libname == null)
            return prefix;

        if (filename == null)
            return new StringBuilder().append(prefix).append(libname).toString();

        if (memberName == null)
            return new StringBuilder().append(prefix).append(libname).append('/')
                    .append(filename).toString();

        return new StringBuilder().append(prefix).append(libname).append('/').append(filename).append('(').append(memberName).append(')')
                .toString();

    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof IBMiLibraryLocation) {
            // Equality is always case-sensitive, which matches hashCode's use of case-sensitive
            // String.hashCode on the same four fields.
            return sameLocation((IBMiLibraryLocation) obj, true);
        }
        return false;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((filename == null) ? 0 : filename.hashCode());
        result = prime * result + ((prefix == null) ? 0 : prefix.hashCode());
        result = prime * result + ((libname == null) ? 0 : libname.hashCode());
        result = prime * result + ((memberName == null) ? 0 : memberName.hashCode());
        return result;
    }

    /**
     * Values starting with a double quote keep their yen sign. Otherwise, when keepYenSign is
     * false, each yen sign becomes '$': "A¥B" becomes "A$B".
     */
    private static String unescapeAndSubstituteYenSignIfNeeded(String value) {
        String ret = value != null ? IBMiProjectResourceNameUtil.unEscapeFileName(value) : null;
        if (ret != null && !ret.startsWith("\"") && ret.contains("\u00A5") //$NON-NLS-1$ //$NON-NLS-2$
            && !keepYenSign()) {
            ret = ret.replace('\u00A5', '$');
        }
        return ret;
    }

    /**
     * Checks how the yen sign is encoded in the character set of the platform CCSID.
     * 
     * @return true if the yen sign is encoded as 0x5B and should therefore be kept, false if it should
     *         be replaced with '$'.
     */
    private static boolean keepYenSign() {
        // Runs on every call and caches nothing, so each constructed file or member name with a
        // yen sign repeats the charset lookup.
        String codePage = null;
        try {
            codePage = String.valueOf(getPlatformCCSID());
            Charset cs = null;
            try {
                // The charset is looked up by the CCSID number as a string; an unknown name means
                // substitution.
                cs = Charset.forName(codePage);
            } catch (UnsupportedCharsetException e) {
                // no sufficient information available to choose proper character set, the yen sign
                // gets substituted
                return false;
            }

            ByteBuffer bb = cs.encode("\u00A5"); //$NON-NLS-1$
            byte b = bb.get();
            if (b == 0x5B) {
                return true;
            }
            return false;
        } catch (Throwable t) {
            // Any other failure, such as an error reading the CCSID from the connection, also
            // leads to substitution.
            return false;
        }
    }

    
    private static int getPlatformCCSID() {
        // Falls back to 37 when there is no connection, which happens in simulation mode.
        return as400 != null ? as400.getCcsid() : 37;
    }
}
