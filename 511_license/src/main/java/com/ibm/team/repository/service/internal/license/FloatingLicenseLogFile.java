package com.ibm.team.repository.service.internal.license;

import com.ibm.team.repository.common.model.FloatingLicenseLease;

import java.text.MessageFormat;
import java.util.Date;

/**
 * Log file for recording floating licenses checkouts.
 * 
 */
public class FloatingLicenseLogFile extends AbstractLicenseLogFile {

    /**
     * Column headings, listed in the same order as the row values in formatMessage. Reordering
     * either list without the other misaligns the log columns.
     */
    private final static String HEADING_DESCRIPTION = "Description"; //$NON-NLS-1$

    private final static String HEADING_OPERATION_ID = "Operation Id"; //$NON-NLS-1$

    private final static String HEADING_USER_ID = "User Id"; //$NON-NLS-1$

    private final static String HEADING_LEASE_ID = "Lease Id"; //$NON-NLS-1$

    private final static String HEADING_POLICY_ID = "Policy Id"; //$NON-NLS-1$

    private final static String HEADING_EXPIRATION_DATE = "Expiration Date"; //$NON-NLS-1$

    private final static String HEADING_START_TIME = "Start Time"; //$NON-NLS-1$

    private final static String HEADING_SERVER = "Server"; //$NON-NLS-1$

    private final static String HEADING_PRODUCT = "Product"; //$NON-NLS-1$

    private final static String HEADING_APPLICATION = "Application"; //$NON-NLS-1$

    private final static String HEADING_ROLE = "Role"; //$NON-NLS-1$

    /** product name string field index in the licenseData array */
    public final static int LICENSE_DATA_PRODUCT_NAME = 0;

    /** CAL type string field index in the licenseData array */
    public final static int LICENSE_DATA_CAL_TYPE = 1;

    private static final String ROW_PATTERN_OLD = "{0}, {1}, {2}, {3}, {4}, {5}, {6}, {7}"; //$NON-NLS-1$
    /**
     * Eleven placeholders, {0} to {10}. Both the heading row and every lease row use this pattern,
     * so a new column needs a placeholder, a heading and a row value.
     */
    private static final String ROW_PATTERN = "{0}, {1}, {2}, {3}, {4}, {5}, {6}, {7}, {8}, {9}, {10}"; //$NON-NLS-1$


    public FloatingLicenseLogFile(String filename) {
        super(filename);
    }

    /**
     * Builds one comma-separated row in the column order given below.
     */
    private String formatMessage(String policyId, FloatingLicenseLease lease, //
            String description, String[] licenseData) {
        // server, start time, expiration time, policy id, lease id, user id, operation id,
        // description, product, application, role
        String server = lease.getServer();
        Date startTime = lease.getStartDate();
        String formattedStartTime = formatDate(startTime);
        Date expiration = lease.getExpirationDate();
        String formattedExpiration = formatDate(expiration);
        // The lease id column holds the lease item's UUID string.
        String leaseId = lease.getItemId().getUuidValue();
        String userId = lease.getUserId();
        String operationId = lease.getOperationId();
        // MessageFormat prints a null argument as the text "null", so a missing lease field still
        // yields a row with the full column count.
        String formattedMessage = MessageFormat.format(ROW_PATTERN,
                server, formattedStartTime, formattedExpiration, policyId, leaseId, userId,
                operationId, description, licenseData[LICENSE_DATA_PRODUCT_NAME], lease.getApplication(), licenseData[LICENSE_DATA_CAL_TYPE]);
        return formattedMessage;
    } 

    /**
     * Log an event for a lease. The description is used to distinguish a checkout from
     * a renewal. <br>
     *
     * @param lease the lease for which the event is happening
     * @param description a user visible description of the event.
     * @param licenseData license data for the lease.
     * @see #LICENSE_DATA_CAL_TYPE 
     */
    public void log(FloatingLicenseLease lease, String description, String[] licenseData) {
        // licenseData must have at least two elements, since indices 0 and 1 are always read.
        if (lease == null)
            throw new IllegalArgumentException("lease must not be null"); //$NON-NLS-1$
        if (licenseData == null)
            throw new IllegalArgumentException("License data must not be null"); //$NON-NLS-1$
        // fill in missing license data
        if (licenseData[LICENSE_DATA_PRODUCT_NAME] == null) {
            // A null product name or role is replaced with "UNKNOWN" in the caller's own array, so
            // the caller sees the replacement after this returns.
            licenseData[LICENSE_DATA_PRODUCT_NAME] = "UNKNOWN"; //$NON-NLS-1$
        } 
        if (licenseData[LICENSE_DATA_CAL_TYPE] == null) {
            licenseData[LICENSE_DATA_CAL_TYPE] = "UNKNOWN"; //$NON-NLS-1$
        } 
        // The policy id comes from the lease's cached policy, which must be present.
        String message = formatMessage(lease.getCachedPolicy().getPolicyId(), lease, description, licenseData);
        log(message);
    } 

    /**
     * Writes the heading row through the same pattern as the data rows so the columns line up.
     */
    @Override
    protected void logHeader() {
        // server, start time, expiration time, policy id, lease id, user id, operation id,
        // description, product, application, role
        Object[] headings = new Object[] {HEADING_SERVER, HEADING_START_TIME,
                HEADING_EXPIRATION_DATE, HEADING_POLICY_ID, HEADING_LEASE_ID, HEADING_USER_ID, 
                HEADING_OPERATION_ID, HEADING_DESCRIPTION, HEADING_PRODUCT, HEADING_APPLICATION, HEADING_ROLE};
        String message = MessageFormat.format(ROW_PATTERN, headings);
        log(message);
    } 
}
