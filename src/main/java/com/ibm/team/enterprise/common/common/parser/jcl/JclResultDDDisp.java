package com.ibm.team.enterprise.common.common.parser.jcl;

import java.util.List;

/**
 * The Class JclResultDDDisp.
 */
public class JclResultDDDisp implements IJclResultDDDisp {
    /** The status. */
    private String status = "";

    /** The normal. */
    private String normal = "";

    /** The abnormal. */
    private String abnormal = "";

    /**
     * Instantiates a new jcl result dd disp.
     *
     * @param ds
     *            the ds
     */
    public JclResultDDDisp(final JclResultDataSet ds) {
        List<IJclResultSubParm> subParameters;

        // Subparameters take priority over the plain parameter map. When DISP holds no
        // subparameters, status falls back to the plain DISP entry: a plain value SHR gives status
        // SHR. Status stays empty when neither map has DISP.
        if (ds.getSubParameters().containsKey("DISP")) {
            subParameters = ds.getSubParameters().get("DISP");

            if (subParameters != null & !subParameters.isEmpty()) {
                // Subparameters NEW, CATLG, DELETE give status NEW, normal CATLG and abnormal
                // DELETE. The cases fall through on purpose, so each size fills its own slot and
                // every lower one. More than three subparameters leave all fields empty.
                switch (subParameters.size()) {
                case 3:
                    this.abnormal = subParameters.get(2).getValue();
                case 2:
                    this.normal = subParameters.get(1).getValue();
                case 1:
                    this.status = subParameters.get(0).getValue();
                    break;

                default:
                    // something went wrong
                    break;
                }
            } else {
                this.status = ds.getParameters().getOrDefault("DISP", "");
            }
        } else {
            this.status = ds.getParameters().getOrDefault("DISP", "");
        }
    }

    /**
     * This method returns the field <b>status</b>.<br>
     *
     * @return the field <b>status</b>. 
     */
    @Override
    public final String getStatus() {
        return status;
    }

    /**
     * This method returns the field <b>normal</b>.<br>
     *
     * @return the field <b>normal</b>. 
     */
    @Override
    public final String getNormal() {
        return normal;
    }

    /**
     * This method returns the field <b>abnormal</b>.<br>
     *
     * @return the field <b>abnormal</b>. 
     */
    @Override
    public final String getAbnormal() {
        return abnormal;
    }
}
