package com.ibm.team.enterprise.common.common.parser.jcl;

import java.util.List;

/**
 * The Class JclResultDDSysout.
 */
public class JclResultDDSysout implements IJclResultDDSysout {
    /** The class. */
    private String clazz = "";

    /** The writer. */
    private String writer = "";

    /** The form. */
    private String form = "";

    /**
     * Instantiates a new jcl result dd sysout.
     *
     * @param ds
     *            the ds
     */
    public JclResultDDSysout(final JclResultDataSet ds) {
        List<IJclResultSubParm> subParameters;

        // Subparameters take priority over the plain parameter map. Without them, the class comes
        // from the plain SYSOUT entry, so a plain value * gives class *. It stays empty when
        // SYSOUT is absent from both maps.
        if (ds.getSubParameters().containsKey("SYSOUT")) {
            subParameters = ds.getSubParameters().get("SYSOUT");

            if (subParameters != null & !subParameters.isEmpty()) {
                // Subparameters A, INTRDR, STD1 give class A, writer INTRDR and form STD1. Falling
                // through keeps the lower slots filled. More than three subparameters leave all
                // fields empty.
                switch (subParameters.size()) {
                case 3:
                    this.form = subParameters.get(2).getValue();
                case 2:
                    this.writer = subParameters.get(1).getValue();
                case 1:
                    this.clazz = subParameters.get(0).getValue();
                    break;

                default:
                    // something went wrong
                    break;
                }
            } else {
                this.clazz = ds.getParameters().getOrDefault("SYSOUT", "");
            }
        } else {
            this.clazz = ds.getParameters().getOrDefault("SYSOUT", "");
        }
    }

    /**
     * This method returns the field <b>class</b>.<br>
     *
     * @return the field <b>class</b>. 
     */
    @Override
    public final String getClazz() {
        return this.clazz;
    }

    /**
     * This method returns the field <b>writer</b>.<br>
     *
     * @return the field <b>writer</b>. 
     */
    @Override
    public final String getWriter() {
        return this.writer;
    }

    /**
     * This method returns the field <b>form</b>.<br>
     *
     * @return the field <b>form</b>. 
     */
    @Override
    public final String getForm() {
        return this.form;
    }
}
