package com.ibm.team.repotools.commands.upgrade.util;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.compatibility.util.JtsVersionCheck;
import com.ibm.team.repotools.commands.upgrade.nls.Messages;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.osgi.framework.Version;

public class VersionChecker {
    private static final String NLS_CANNOT_FIND_JTS_DIR = "JTSVersionChecker.CannotFindJTSDir"; //$NON-NLS-1$ 
    private static final String NLS_CANNOT_FIND_REPTOOLS_JTS = "JTSVersionChecker.CannotFindRepotoolsJTS"; //$NON-NLS-1$ 
    private static final String NLS_UNEXPECTED_RC_GETTING_JTS_VERSION = "JTSVersionChecker.UnexpectedRCGettingJTSVersion"; //$NON-NLS-1$ 
    private static final String NLS_MACHINE_TYPE_MISMATCH = "JTSVersionChecker.ErrorMachineTypeMismatch"; //$NON-NLS-1$ 
    private static final String NLS_UNSUPPORTED_PLATFORM = "JTSVersionChecker.ErrorCheckingValidJTSVersionUnrecognizedPlatform"; //$NON-NLS-1$ 

    private static final String REPOTOOLS_SCRIPT = "repotools-"; //$NON-NLS-1$
    private static final String VERSION_CMD = "-version"; //$NON-NLS-1$
    private static final String PROVISION_PROFILE_ENV = "com.ibm.team.repository.provision.profile="; //$NON-NLS-1$ 
    private static final String PROVISION_PROFILE_DIR = "provision_profiles"; //$NON-NLS-1$ 
    private static final char SLASH = '/';
    // Return codes
    protected static final int RC_UNRECOGNIZED_ERROR = 1;
    protected static final int RC_WIN_MACHINE_TYPE_MISMATCH = 216;

    public static class SpecialQualifier implements Comparable<SpecialQualifier> {
        private final Integer releaseNum;
        private final ReleaseType releaseType;
        private final Integer iFixReleaseNum;

        private enum ReleaseType {
            MILESTONE("\\bM\\d+\\b", 1, false, " M%s"),
            SPRINT("\\bS\\d+\\b", 1, false, " S%s"),
            MILESTONE_CANDIDATE("\\bM\\d+C\\b", 1, true, " M%sC"),
            SPRINT_CANDIDATE("\\bS\\d+C\\b", 1, true, " S%sC"),
            RELEASE_CANDIDATE("\\bRC\\d+\\b", 2, true, " RC%s"),
            NONE("NONE", 3, false, "");

            private String regex;
            private int rank;
            private boolean isCandidate;
            private String formatString;

            /**
             * The order is from lowest rank to highest. 
             * For example, a Release Candidate is considered
             * newer than a Milestone. Also, NONE, which is the enum value for
             * version qualifiers that do not have an M, S, RC, etc.,
             * is newer than a Release Candidate.
             * @param regex The regular expression used to match a string
             * to a ReleaseType
             * @param rank The rank of this ReleaseType. Used 
             * to compare this ReleaseType to another ReleaseType
             * and determine which ReleaseType is newer.
             */
            ReleaseType(String regex, int rank, boolean isCandidate, String formatString) {
                this.regex = regex;
                this.rank = rank;
                this.isCandidate = isCandidate;
                this.formatString = formatString;
            }

            public String getRegex() {
                return regex;
            }

            public int getRank() {
                return rank;
            }

            public boolean isCandidate() {
                return isCandidate;
            }

            public String getFormatString() {
                return formatString;
            }

            public static ReleaseType parseSpecialQualifier(String specialQualifier) {
                ReleaseType result = NONE;
                boolean foundMatch = false;
                // Every type is tried without breaking out, so a qualifier that matches two
                // patterns, such as " M3 RC1", is rejected. The \b anchors keep M3 and M3C from
                // matching each other's pattern.
                for (ReleaseType releaseType : ReleaseType.values()) {
                    Pattern pattern = Pattern.compile(releaseType.getRegex());
                    Matcher matcher = pattern.matcher(specialQualifier);
                    if (matcher.find()) {
                        // Check for two regex matches on the same string
                        if (foundMatch) {
                            throw new IllegalArgumentException(String.format("Could not parse the version qualifier '%s'.", specialQualifier));//$NON-NLS-1$
                        }
                        result = releaseType;
                        foundMatch = true;
                    }
                }

                // Only a blank qualifier may fall through to NONE. Any other text that matches no
                // pattern, e.g. " 5" or " beta", is rejected. The NONE entry's own pattern matches
                // only the literal word NONE.
                if (result == NONE && !specialQualifier.trim().isEmpty()) {
                    throw new IllegalArgumentException(String.format("The special qualifier %s did not match any known special qualifier.", specialQualifier)); //$NON-NLS-1$
                }
                return result;
            }

            public int compareRankTo(ReleaseType other) {
                return this.getRank() - other.getRank();
            }
        }

        public SpecialQualifier(String specialQualifier) {
            // The iFix part is parsed and stripped first because parseReleaseNum rejects a
            // qualifier holding more than one number. For " RC2 iFix 3" the iFix number is 3, and
            // the remainder "RC2" gives type RELEASE_CANDIDATE with release number 2.
            iFixReleaseNum = parseIFix(specialQualifier);
            String specialQualifierWithoutIFixString = removeIFixString(specialQualifier, iFixReleaseNum);
            releaseType = ReleaseType.parseSpecialQualifier(specialQualifierWithoutIFixString);
            releaseNum = parseReleaseNum(specialQualifierWithoutIFixString);

            // A parsed release type needs a parsed release number
            boolean releaseTypeExists = releaseType != ReleaseType.NONE;
            if (releaseTypeExists && releaseNum == null) {
                throw new IllegalArgumentException(String.format("A problem occurred parsing the version qualifier '%s'.", specialQualifier));
            }
        }

        private String removeIFixString(String specialQualifier, Integer iFixReleaseNumber) {
            if (iFixReleaseNumber != null) {
                String iFixString = String.format("iFix %s", iFixReleaseNumber); //$NON-NLS-1$

                // This will remove 'iFix 9'
                String specialQualifierWithoutIFixString = specialQualifier.replace(iFixString, "").trim(); //$NON-NLS-1$
                return specialQualifierWithoutIFixString;
            } else {
                return specialQualifier;
            }
        }

        public static SpecialQualifier emptySpecialQualifier() {
            return new SpecialQualifier(""); //$NON-NLS-1$
        }

        /**
         * isEqual goes by compareTo, while equals checks the release type itself. So M3 and S3 are
         * isEqual but not equals, and hashCode follows equals.
         */
        public boolean isEqual(SpecialQualifier otherSpecialQualifier) {
            if (compareTo(otherSpecialQualifier) == 0) {
                return true;
            } else {
                return false;
            }
        }

        public ReleaseType getReleaseType() {
            return releaseType;
        }

        private Integer parseIFix(String specialQualifier) {
            String iFixRegex = "\\biFix \\d+\\b"; //$NON-NLS-1$
            Pattern pattern = Pattern.compile(iFixRegex);
            Matcher matcher = pattern.matcher(specialQualifier);
            if (matcher.find()) {
                String iFixString = matcher.group();

                String iFixReleaseNumRegex = "\\d+"; //$NON-NLS-1$
                pattern = Pattern.compile(iFixReleaseNumRegex);
                matcher = pattern.matcher(iFixString);
                if (matcher.find()) {
                    return Integer.parseInt(matcher.group());
                } else {
                    throw new IllegalArgumentException(String.format("Could not parse the version qualifier '%s'", specialQualifier)); //$NON-NLS-1$
                }
            }
            return null;
        }

        public Integer getIFixReleaseNum() {
            return iFixReleaseNum;
        }

        public boolean isIFix() {
            if (this.getIFixReleaseNum() != null) {
                return true;
            } else {
                return false;
            }
        }

        public Integer getReleaseNum() {
            return releaseNum;
        }

        private Integer parseReleaseNum(String specialQualifier) {
            // Assumes that this special qualifier contains a single integer
            Pattern pattern = Pattern.compile("\\d+"); //$NON-NLS-1$
            Matcher matcher = pattern.matcher(specialQualifier);
            // A second number anywhere, e.g. "M3 4", is rejected. A number beyond int range makes
            // Integer.valueOf throw NumberFormatException, which is an IllegalArgumentException
            // like the other parse errors.
            if (matcher.find()) {
                Integer firstInteger = Integer.valueOf(matcher.group());
                // Used to verify that there are not two integers parsed.
                boolean isMoreThanOneNumber = matcher.find();
                // There should only be one number parsed
                if (isMoreThanOneNumber) {
                    throw new IllegalArgumentException(String.format("The version qualifier '%s' is not valid. The version qualifier is expected to contain only one number but this contains more than one.", specialQualifier)); //$NON-NLS-1$
                } else {
                    return firstInteger;
                }
            }
            return null;
        }

        @Override
        public int compareTo(SpecialQualifier otherSpecialQualifier) {
            if (otherSpecialQualifier == null) {
                throw new NullPointerException();
            }

            // iFix status is compared before the release type. Any qualifier with an iFix ranks
            // above every qualifier without one, so " M3 iFix 1" is newer than " RC1". Two iFixes
            // with different numbers are ordered by that number alone.
            int compareIFix = compareIFix(otherSpecialQualifier);
            if (compareIFix != 0) {
                return compareIFix;
            }
            
            ReleaseType otherReleaseType = otherSpecialQualifier.getReleaseType();
            // Milestones and sprints share rank 1, so M3 and S3 are ordered only by number and
            // candidate status, and they compare as 0. When both sides are NONE their release
            // numbers are null, which is why that case returns before the numbers are compared.
            int rankCompare = this.getReleaseType().compareRankTo(otherReleaseType);
            if (rankCompare != 0) {
                return rankCompare;
            } else if (this.getReleaseType() == ReleaseType.NONE) {
                // Both did not have a release type
                // so we can't compare the numbers
                return 0;
            }

            // The release types and ranks matched,
            // compare the numbers
            int releaseNumCompare = this.getReleaseNum().compareTo(otherSpecialQualifier.getReleaseNum());
            if (releaseNumCompare != 0) {
                return releaseNumCompare;
            }

            // The release number and rank matched,
            // compare the candidate status
            if (this.getReleaseType().isCandidate() == otherReleaseType.isCandidate()) {
                return 0;
            } else if (this.getReleaseType().isCandidate) {
                // A candidate is older than the build with the same type rank and number, e.g. M3C
                // sorts before M3. RC is always a candidate, so two RCs with the same number
                // compare as 0.
                return -1;
            } else {
                return 1;
            }
        }

        /**
         * Returns the Integer comparison of the iFix numbers when both sides are iFixes. Otherwise
         * it returns 1 or -1, with the side that has an iFix counting as newer.
         */
        private int compareIFix(SpecialQualifier otherSpecialQualifier) {
            // Both are iFixes
            if (this.isIFix() && otherSpecialQualifier.isIFix()) {
                return this.getIFixReleaseNum().compareTo(otherSpecialQualifier.getIFixReleaseNum());
            } else if (!this.isIFix() && !otherSpecialQualifier.isIFix()) {
                return 0;
            } else if (this.isIFix() && !otherSpecialQualifier.isIFix()) {
                return 1;
            }
            return -1;
        }

        @Override
        public String toString() {
            String toString = ""; //$NON-NLS-1$

            Integer iFixReleaseNumber = this.getIFixReleaseNum();
            if (iFixReleaseNumber != null) {
                // The iFix part comes first and every part starts with a space, e.g. " iFix 3
                // RC2". Parsing finds the parts by pattern rather than by position, so this form
                // parses back to an equal qualifier.
                toString += (" iFix " + this.getIFixReleaseNum()); //$NON-NLS-1$
            }

            // NONE's format string has no %s, so its null release number is ignored and nothing is
            // appended.
            toString += (String.format(this.getReleaseType().getFormatString(), this.getReleaseNum()));

            return toString;
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((iFixReleaseNum == null) ? 0 : iFixReleaseNum.hashCode());
            result = prime * result + ((releaseNum == null) ? 0 : releaseNum.hashCode());
            result = prime * result + ((releaseType == null) ? 0 : releaseType.hashCode());

            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            SpecialQualifier other = (SpecialQualifier) obj;
            if (iFixReleaseNum == null) {
                if (other.iFixReleaseNum != null)
                    return false;
            } else if (!iFixReleaseNum.equals(other.iFixReleaseNum))
                return false;
            if (releaseNum == null) {
                if (other.releaseNum != null)
                    return false;
            } else if (!releaseNum.equals(other.releaseNum))
                return false;
            if (releaseType != other.releaseType)
                return false;
            return true;
        }

    }

    /**
     * The standard Version compareTo method only compares the numbers of the
     * version, 1.2.3.4. This wrapper also compares the special qualifier, 
     * M3 in 1.2.3.4 M3.
     */
    public static class VersionWrapper implements Comparable<VersionWrapper> {
        public final static VersionWrapper MIN_VERSION = new VersionWrapper("0"); //$NON-NLS-1$
        /**
         * Each component is Integer.MAX_VALUE, the largest an OSGi Version component can hold.
         * This version has an empty qualifier, so the same three numbers with a fourth part would
         * sort above it.
         */
        public final static VersionWrapper MAX_VERSION = new VersionWrapper(String.format("%s.%s.%s", Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE)); //$NON-NLS-1$
        private final Version version;
        private final SpecialQualifier specialQualifier;
        private static final String SEPARATOR = " "; //$NON-NLS-1$

        /**
         * This constructor is used to handle the version
         * format that is given by Jazz build scripts.
         * @param versionString The version String in the form:
         * 6.0.5.1 RC1
         */
        public VersionWrapper(String versionString) {
            String trimmedString = versionString.trim();
            
            // Keep in mind that the version string
            // may not have a special qualifier, like
            // M3 or RC1. For example, 6.0.5.1
            // does not have a special qualifier.
            int indexOfSeparator = trimmedString.indexOf(VersionWrapper.SEPARATOR);
            boolean hasSpecialQualifier = indexOfSeparator != -1;

            Version tempVersion;
            if (hasSpecialQualifier) {
                // org.osgi.framework.Version throws IllegalArgumentException for a malformed
                // number part. "0" parses as 0.0.0 with an empty qualifier.
                tempVersion = new Version(trimmedString.substring(0, indexOfSeparator));
                this.specialQualifier = new SpecialQualifier(trimmedString.substring(indexOfSeparator, trimmedString.length()));
            } else {
                tempVersion = new Version(trimmedString);
                this.specialQualifier = SpecialQualifier.emptySpecialQualifier();
            }
            
            // The Version class compares qualifiers as strings.
            // To make shorter numeric qualifiers compare correctly,
            // the qualifier is padded with leading zeros to four characters.
            if (tempVersion.getQualifier() != null && !tempVersion.getQualifier().trim().isEmpty()) {
                int numQualifierDigits = tempVersion.getQualifier().length();

                StringBuffer qualifierString = new StringBuffer(""); //$NON-NLS-1$
                for (int i = 0; i < 4 - numQualifierDigits; i++) {
                    qualifierString.append("0"); //$NON-NLS-1$ 
                }
                qualifierString.append(tempVersion.getQualifier());
                this.version = new Version(tempVersion.getMajor(), tempVersion.getMinor(), tempVersion.getMicro(), qualifierString.toString());
            } else {
                this.version = tempVersion;
            }
        }

        private Version version() {
            return version;
        }

        public SpecialQualifier getSpecialQualifier() {
            return specialQualifier;
        }

        /**
         * Compares the versions, returns a standard compare result (positive,
         * negative, or 0) based on which version is newer. If the versions'
         * major, minor, and patch versions are the same then this compares the
         * versions' special qualifiers. For example, version 6.0.5.1 RC1 is
         * newer than version 6.0.5.1 M3.
         */
        @Override
        public int compareTo(VersionWrapper otherVersion) {
            // The numeric version decides first, and the special qualifier only breaks ties. A
            // version without a fourth part has an empty qualifier, which sorts below any padded
            // one, so 6.0.5 is older than 6.0.5.1.
            if (!version().equals(otherVersion.version())) {
                return version().compareTo(otherVersion.version());
            } else {
                return this.getSpecialQualifier().compareTo(otherVersion.getSpecialQualifier());
            }
        }

        public String getVersionString() {
            String versionString = String.format("%s.%s.%s", version().getMajor(), version().getMinor(), version().getMicro());//$NON-NLS-1$
        	if(version.getQualifier() != null && !version.getQualifier().isEmpty()){
        	    // Parse as an integer to remove the leading zeroes that were added to make comparisons
        	    int qualifierAsInt = Integer.parseInt(version().getQualifier());
        		versionString = String.format("%s.%s", versionString, qualifierAsInt); //$NON-NLS-1$
        	}
            String specialQualifierString = this.getSpecialQualifier().toString();

            if (specialQualifierString.isEmpty()) {
                return versionString;
            } else {
                return String.format("%s%s", versionString, specialQualifierString); //$NON-NLS-1$
            }
        }

        @Override
        public String toString() {
            return getVersionString();
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((specialQualifier == null) ? 0 : specialQualifier.hashCode());
            result = prime * result + ((version == null) ? 0 : version.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            VersionWrapper other = (VersionWrapper) obj;
            if (specialQualifier == null) {
                if (other.specialQualifier != null)
                    return false;
            } else if (!specialQualifier.equals(other.specialQualifier))
                return false;
            if (version == null) {
                if (other.version != null)
                    return false;
            } else if (!version.equals(other.version))
                return false;
            return true;
        }
    }

    private static final Pattern VERSION_PATTERN = Pattern.compile("\\d+(\\.\\d+(\\.\\d+(\\.\\S+)?)?)?"); //$NON-NLS-1$

    private VersionChecker() {
    }

    /**
     * @return the translated unsupported platform exception.
     */
    protected static String getUnsupportedPlatformException() {
        String pattern = Messages.getString(NLS_UNSUPPORTED_PLATFORM);
        String message = NLS.bind(pattern, PlatformUtility.getOsName());
        return message;
    }
    
    /**
     * @return the translated cannot find directory message.
     */
    protected static String getCannotFindDirectoryMessage(final String serverRootDir) {
        String pattern = Messages.getString(NLS_CANNOT_FIND_JTS_DIR);
        String message = NLS.bind(pattern, serverRootDir);
        return message;
    }
    
    /**
     * @return the message which states it cannot find repotools.
     */
    protected static String getCannotFindRepotoolsMessage(final String repotoolsPath) {
        String pattern = Messages.getString(NLS_CANNOT_FIND_REPTOOLS_JTS);
        String message = NLS.bind(pattern, repotoolsPath);
        return message;
    }

    /**
     * @return the translated message which states that this platform is the wrong architecture.
     */
    protected static String getMachineMismatchMessage() {
        String message = Messages.getString(NLS_MACHINE_TYPE_MISMATCH);
        return message;
    }
    
    /**
     * @return the translated message which states that that repotools returned an unexpected 
     * return code.
     */
    protected static String getUnexpectedReturnCodeMessage() {
        String message = Messages.getString(NLS_UNEXPECTED_RC_GETTING_JTS_VERSION);
        return message;
    }

    /**
     * @param targetServerHome The jazz home directory for the server, e.g., /opt/JTS/jazz
     * @param targetContextRoot The server's context root, e.g., jts
     * @return server's version string
     * @throws IOException Thrown if an IO error occurs
     * @throws InterruptedException Thrown if interrupted while running
     *             repotools-jts -version
     * @throws UnsupportedOperationException thrown if we are running on an unsupported
     *             operating system.
     * @throws FileNotFoundException thrown if the server home can't be found
     */
    public static String getVersionString(String targetServerHome, String targetContextRoot) throws IOException, InterruptedException, UnsupportedOperationException, TeamRepositoryException {
        if (!PlatformUtility.isSupportedOS()) {
            String message = getUnsupportedPlatformException();
            throw new UnsupportedOperationException(message);
        }
        String serverRootDir = getServerRootFromJazzHomeDir(targetServerHome);
        File targetRootDir = new File(serverRootDir);
        if (!targetRootDir.exists()) {
            String message = getCannotFindDirectoryMessage(serverRootDir);
            throw new FileNotFoundException(message);
        }
        
        String repotoolsScript = getRepotoolScript(targetContextRoot);
        // The script is looked up in the server root, the parent of jazz home, e.g.
        // /opt/JTS/repotools-jts.sh. Its name without the extension is what gets run in that
        // directory.
        String repotoolsPath = getRepotoolsPath(getServerRootFromJazzHomeDir(targetServerHome), repotoolsScript);
        File targetRepotools = new File(repotoolsPath);
        if (!targetRepotools.exists()) {
            String message = getCannotFindRepotoolsMessage(repotoolsPath);
            throw new FileNotFoundException(message);
        }

        String versionString = null;
        List<String> stdOutStrings = new ArrayList<String>();
        List<String> stdErrStrings = new ArrayList<String>();
        int rc = runRepotoolsVersionCommand(targetRootDir, repotoolsScript, targetServerHome, targetContextRoot, stdOutStrings, stdErrStrings);
        // Return code 1 is checked first on every platform. Code 216 counts as a machine type
        // mismatch only on Windows and is reported as an unexpected return code elsewhere,
        // together with its value.
        if (rc == RC_UNRECOGNIZED_ERROR) {
            // An unrecognized error return code is treated as version 3.0.0
            versionString = "3.0.0";//$NON-NLS-1$
        } else if (PlatformUtility.isWindows() && rc == RC_WIN_MACHINE_TYPE_MISMATCH) {
            String message = getMachineMismatchMessage();
            throw new IOException(message);
        } else if (rc != 0) {
            String message = getUnexpectedReturnCodeMessage();
            throw new IOException(NLS.bind(message, rc));
        } else {
            versionString = getVersionStringFromOutput(stdOutStrings);
        }

        return versionString;
    }

    /**
     * @param targetServerHome The jazz home directory for the server, e.g., /opt/JTS/jazz
     * @param targetContextRoot The server's context root, e.g., jts
     * @return server's version in VersionWrapper form.
     * This method assumes the form that will come back from Jazz:
     * 6.0.5.1 RC1
     */
    public static VersionWrapper getVersion(String targetServerHome, String targetContextRoot)
            throws UnsupportedOperationException, IOException, InterruptedException, TeamRepositoryException {
        String versionString = getVersionString(targetServerHome, targetContextRoot);
        return toVersionWrapper(versionString);
    }
    
    public static VersionWrapper toVersionWrapper(String versionString) {
        if (versionString == null) {
            return null;
        }
        // NumberFormatException from an oversized number is also an IllegalArgumentException and
        // is wrapped here with the version string as the message.
        try {
            return new VersionWrapper(versionString);
        } catch (IllegalArgumentException e) {
            // Reuse this kind of exception so that the bad version is included in the message.
            throw new IllegalArgumentException(versionString, e);
        }
    }

    /**
     * Run repotools so we can retrieve the version
     * @param targetServerRootDirectory where we will execute the repotools command.
     * @param repotoolsScript the name of the script
     * @param targetServerHome The jazz home directory for the server, e.g., /opt/JTS/jazz
     * @param targetServerContextRoot the context root for the server; e.g., jts or ccm
     * @param stdOutStrings the buffer to read the output from stdout into.
     * @param stdErrStrings the buffer to read the output from stderr into.
     * @return the return code from running the command
     * @throws IOException
     * @throws InterruptedException
     */
    protected static int runRepotoolsVersionCommand(File targetServerRootDirectory, String repotoolsScript, String targetServerHome, String targetServerContextRoot, List<String> stdOutStrings, List<String> stdErrStrings) throws IOException, InterruptedException {
        if (stdOutStrings == null) {
            throw new IllegalArgumentException("stdOutStrings cannot be null");
        } else if (stdErrStrings == null) {
            throw new IllegalArgumentException("stdErrStrings cannot be null");
        }
        
        String[] cmd = PlatformUtility.createCommand(repotoolsScript, VERSION_CMD);
        String newProvisionPath = getProvisionProfilePath(targetServerHome, targetServerContextRoot);

        // Set environment to include the server profile
        String[] env = new String[] { String.format("%s%s", PROVISION_PROFILE_ENV, newProvisionPath) }; //$NON-NLS-1$

        // Run repotools commands with that environment
        Runtime runtime = Runtime.getRuntime();
        Process process = runtime.exec(cmd, env, targetServerRootDirectory);
        // stdout is read to its end before stderr is read. The exit code is taken only after both
        // streams have closed.
        getProcessOutput(process.getInputStream(), stdOutStrings);
        getProcessOutput(process.getErrorStream(), stdErrStrings);
        int rc = waitForProcessToTerminate(process);
        return rc;
    }

    private static int waitForProcessToTerminate(Process process) throws InterruptedException {
        try {
            int rc = process.waitFor();
            return rc;
        } finally {
            // Destroying in finally also stops the child when waitFor is interrupted and throws
            // InterruptedException.
            process.destroy();
        }
    }

    /**
     * Read the output from the process
     * 
     * @param stream the stream to read from
     * @param outputStrings the output array to read the strings to.
     * @throws IOException thrown if unable to read from the stream
     */
    private static void getProcessOutput(InputStream stream, List<String> outputStrings) throws IOException {
        // InputStreamReader decodes with the platform default charset. Closing the BufferedReader
        // also closes the process stream.
        Reader reader = new InputStreamReader(stream);
        BufferedReader bufferedReader = new BufferedReader(reader);
        String line = null;
        try {
            while ((line = bufferedReader.readLine()) != null) {
                outputStrings.add(line);
            }
        } finally {
            bufferedReader.close();
        }
    }

    /**
     * Get the version string from the repotools output.
     * @param outputStrings the output from repotools.
     * @return the last line of the output, if it starts with a version number.
     */
    protected static String getVersionStringFromOutput(List<String> outputStrings) {
        // Only the last line of output is examined, and earlier lines are ignored. An empty list
        // makes get(-1) throw IndexOutOfBoundsException.
        String versionString = outputStrings.get(outputStrings.size() - 1);
        Matcher matcher = VERSION_PATTERN.matcher(versionString);
        if (!matcher.lookingAt()) {
            String message = String.format("The version string \"%s\" is not properly formatted.", versionString);
            throw new IllegalStateException(message);
        }
        return versionString;
    }

    /**
     * @param jazzHome The jazz home directory for the server, e.g., /opt/JTS/jazz
     * @return the server root directory given the target JazzHome dir, 
     * e.g., /opt/JTS/jazz returns /opt/JTS
     */
    protected static String getServerRootFromJazzHomeDir(final String jazzHome) {
        File file = new File(jazzHome);
        String absPath = file.getAbsolutePath();
        // getAbsolutePath resolves a relative home against the working directory. java.io.File
        // drops a trailing separator, so "/opt/JTS/jazz/" still gives "/opt/JTS".
        final int index = absPath.lastIndexOf(File.separator);
        if (index == -1) {
            return null;
        }
        String serverRoot = absPath.substring(0, index);
        return serverRoot;
    }

    /**
     * Return the repotools script name for the given context root
     * @param newJTSContextRoot the server's context root, e.g., jts
     * @return the script name, e.g., repotools-jts
     */
    protected static String getRepotoolScript(final String newJTSContextRoot) {
        String repotoolsScript = String.format("%s%s", REPOTOOLS_SCRIPT, newJTSContextRoot); //$NON-NLS-1$
        return repotoolsScript;
    }

    /**
     * Get the server repotools full path name
     * @param serverRoot the root directory for the server, e.g. /opt/IBM/JTS
     * @param repotoolsScript the script name, e.g., repotools-jts
     * @return the full path name, e.g., /opt/IBM/JTS/repotools-jts.sh
     */
    protected static String getRepotoolsPath(final String serverRoot, final String repotoolsScript) {
        String extension = PlatformUtility.getScriptExtension();
        StringBuffer fileLocationPath = new StringBuffer(100);
        fileLocationPath.append(serverRoot);
        // A forward slash is used on every platform, and java.io.File accepts it as a separator on
        // Windows too.
        fileLocationPath.append(SLASH);
        fileLocationPath.append(repotoolsScript);
        fileLocationPath.append('.');
        fileLocationPath.append(extension);
        return fileLocationPath.toString();
    }

    /**
     * @param homeDir The jazz home directory for the server, e.g., /opt/JTS/jazz
     * @param contextRoot The server's context root, e.g., jts
     * @return the server's provision profile directory, 
     * e.g., /opt/JTS/jazz/jts/provision_profiles
     */
    private static String getProvisionProfilePath(String homeDir, String contextRoot) {
        StringBuffer fileLocationPath = new StringBuffer(100);
        fileLocationPath.append(homeDir);
        // The provision profile path is built under jazz home, not the server root, e.g.
        // /opt/JTS/jazz/jts/provision_profiles.
        fileLocationPath.append(SLASH);
        fileLocationPath.append(contextRoot);
        fileLocationPath.append(SLASH);
        fileLocationPath.append(PROVISION_PROFILE_DIR);
        return fileLocationPath.toString();

    }

    /**
     * Checks the JTS Version and ensures it can be
     * upgraded to this JTS Server version.
     * @param jtsHome The JTS Home directory, e.g., /opt/IBM/JTS/jazz
     * @return If there is an error message that a user will need to address
     * then this returns a translated message. If not, the
     * string will be null or empty.
     */
    public static String isValidJTSVersion(String jtsHome, String jtsContextRoot)
            throws IOException, InterruptedException, UnsupportedOperationException, TeamRepositoryException {

        String result;
        try {
            String jtsVersionString = getVersionString(jtsHome, jtsContextRoot);
            result = JtsVersionCheck.checkValidJtsVersion(jtsVersionString);
        } catch (IllegalStateException e) {
            result = JtsVersionCheck.checkValidJtsVersion("3.0.0");//$NON-NLS-1$
        }

        return result;
    }

    /**
     * Version Range that can be used to determine if
     * a Version is in this range.
     */
    public static class VersionRangeWrapper {
        public static final VersionRangeWrapper ALL_VERSIONS = new VersionRangeWrapper(VersionWrapper.MIN_VERSION, true, VersionWrapper.MAX_VERSION, true);
        /**
         * Both ends are exclusive at the same version, and no version can be both above and below
         * it, so isIncluded is always false.
         */
        public static final VersionRangeWrapper NO_VERSION = new VersionRangeWrapper(VersionWrapper.MIN_VERSION, false, VersionWrapper.MIN_VERSION, false);
        private final boolean includeMin;
        private final boolean includeMax;
        VersionWrapper minVersion;
        VersionWrapper maxVersion;

        public VersionRangeWrapper(VersionWrapper minVersion, boolean includeMin, VersionWrapper maxVersion, boolean includeMax) {
            this.minVersion = minVersion;
            this.includeMin = includeMin;
            this.maxVersion = maxVersion;
            this.includeMax = includeMax;
        }
        
        public boolean isIncluded(VersionWrapper version) {
            // This can only be 0 or 1
            int minCompareTo = includeMin ? 0 : 1;
            if (version.compareTo(minVersion) < minCompareTo) {
                return false;
            }
            // This can only be -1 or 0
            int maxCompareTo = includeMax ? 0 : -1;
            if (version.compareTo(maxVersion) > maxCompareTo) {
                return false;
            }
            return true;
        }

        @Override
        public String toString() {
            return String.format("minVersion: %s, includeMin: %s, maxVersion: %s, includeMax: %s", minVersion, includeMin, maxVersion, includeMax);
        }
        
    }
}
