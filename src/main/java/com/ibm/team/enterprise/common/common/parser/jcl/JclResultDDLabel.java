package com.ibm.team.enterprise.common.common.parser.jcl;

import java.util.List;

/**
 * The Class JclResultDDLabel.
 */
public class JclResultDDLabel implements IJclResultDDLabel {
    /** The sequence. */
    private String sequence = "";

    /** The label. */
    private String label = "";

    /** The password. */
    private String password = "";

    /** The inout. */
    private String inout = "";

    /** The retpd. */
    private String retpd = "";

    /** The expdt. */
    private String expdt = "";

    /**
     * Instantiates a new jcl result dd label.
     *
     * @param ds
     *            the ds
     */
    public JclResultDDLabel(final JclResultDataSet ds) {
        List<IJclResultSubParm> subParameters;

        if (ds.getSubParameters().containsKey("LABEL")) {
            subParameters = ds.getSubParameters().get("LABEL");

            if (subParameters != null & !subParameters.isEmpty()) {
                // Cases fall through from the highest index down. Plain values fill sequence,
                // label, password and inout by position, and a subparameter carrying keywords goes
                // to setDates instead of its positional field. More than five subparameters leave
                // everything empty. LABEL has no plain-parameter fallback.
                switch (subParameters.size()) {
                case 5:
                    // Index 4 is only ever read for dates, never as a positional value.
                    setDates(subParameters.get(4));
                case 4:
                    if (subParameters.get(3).hasKeywords()) {
                        setDates(subParameters.get(3));
                    } else {
                        this.inout = subParameters.get(3).getValue();
                    }
                case 3:
                    if (subParameters.get(2).hasKeywords()) {
                        setDates(subParameters.get(2));
                    } else {
                        this.password = subParameters.get(2).getValue();
                    }
                case 2:
                    if (subParameters.get(1).hasKeywords()) {
                        setDates(subParameters.get(1));
                    } else {
                        this.label = subParameters.get(1).getValue();
                    }
                case 1:
                    if (subParameters.get(0).hasKeywords()) {
                        setDates(subParameters.get(0));
                    } else {
                        this.sequence = subParameters.get(0).getValue();
                    }
                    break;

                default:
                    // something went wrong
                    break;
                }

            }

        }
    }

    /**
     * Sets the dates.
     *
     * @param sp
     *            the new dates
     */
    private void setDates(final IJclResultSubParm sp) {
        // RETPD is checked first, so a subparameter holding both keys sets only retpd. Lower
        // indexes run later and overwrite: with RETPD keywords at index 3 and index 1, retpd ends
        // with the index 1 value.
        if (sp.getKeywords().containsKey("RETPD")) {
            this.retpd = sp.getKeywords().getOrDefault("RETPD", "");
        } else {
            this.expdt = sp.getKeywords().getOrDefault("EXPDT", "");
        }
    }

    /**
     * This method returns the field <b>sequence</b>.<br>
     *
     * @return the field <b>sequence</b>. 
     */
    @Override
    public final String getSequence() {
        return this.sequence;
    }

    /**
     * This method returns the field <b>label</b>.<br>
     *
     * @return the field <b>label</b>. 
     */
    @Override
    public final String getLabel() {
        return this.label;
    }

    /**
     * This method returns the field <b>password</b>.<br>
     *
     * @return the field <b>password</b>. 
     */
    @Override
    public final String getPassword() {
        return this.password;
    }

    /**
     * This method returns the field <b>inout</b>.<br>
     *
     * @return the field <b>inout</b>. 
     */
    @Override
    public final String getInout() {
        return this.inout;
    }

    /**
     * This method returns the field <b>retpd</b>.<br>
     *
     * @return the field <b>retpd</b>. 
     */
    @Override
    public final String getRetpd() {
        return this.retpd;
    }

    /**
     * This method returns the field <b>expdt</b>.<br>
     *
     * @return the field <b>expdt</b>. 
     */
    @Override
    public final String getExpdt() {
        return this.expdt;
    }
}
