package com.ibm.team.enterprise.common.common.parser.jcl;

import java.util.List;

/**
 * The Class JclResultDDSpace.
 */
public class JclResultDDSpace implements IJclResultDDSpace {
    /** The Constant ABSTR. */
    private static final String ABSTR = "ABSTR";

    /** The address. */
    private String address = "";

    /** The contig. */
    private String contig = "";

    /** The directory. */
    private String directory = "";

    /** The primary. */
    private String primary = "";

    /** The release. */
    private String release = "";

    /** The round. */
    private String round = "";

    /** The secondary. */
    private String secondary = "";

    /** The units. */
    private String units = "";

    /**
     * Instantiates a new jcl result dd space.
     *
     * @param ds
     *            the ds
     */
    public JclResultDDSpace(final JclResultDataSet ds) {
        List<IJclResultSubParm> subParameters;

        // There is no plain-parameter fallback here, so without SPACE subparameters every field
        // stays empty.
        if (ds.getSubParameters().containsKey("SPACE")) {
            subParameters = ds.getSubParameters().get("SPACE");

            if (subParameters != null & !subParameters.isEmpty()) {
                // ABSTR as the first value switches index 1 to the (primary, address, directory)
                // layout. Otherwise index 1 is (primary, secondary, directory). Units always takes
                // the first value, so it reads ABSTR in this branch.
                if (subParameters.get(0).getValue().equals(ABSTR)) {
                    switch (subParameters.size()) {
                    // Subparameters ABSTR and (100,20,5) give primary 100, address 20, directory 5
                    // and units ABSTR. More than two subparameters leave every field empty.
                    case 2:
                        if (subParameters.get(1).getValues() != null && !subParameters.get(1).getValues().isEmpty()) {
                            switch (subParameters.get(1).getValues().size()) {
                            case 3:
                                this.directory = subParameters.get(1).getValues().get(2);
                            case 2:
                                this.address = subParameters.get(1).getValues().get(1);
                            case 1:
                                this.primary = subParameters.get(1).getValues().get(0);
                                break;

                            default:
                                // something went wrong
                                break;
                            }
                        } else {
                            // When index 1 has no value list, its single value is taken as
                            // primary.
                            this.primary = subParameters.get(1).getValue();
                        }
                    // Reached by fall-through from case 2, so units is set for both sizes.
                    case 1:
                        this.units = subParameters.get(0).getValue();
                        break;

                    default:
                        // something went wrong
                        break;
                    }
                } else {
                    // Subparameters CYL, (10,5,2) and RLSE give units CYL, primary 10, secondary
                    // 5, directory 2 and release RLSE. The cases fall through, so each size fills
                    // its own slot and every lower one. More than five subparameters leave all
                    // fields empty.
                    switch (subParameters.size()) {
                    case 5:
                        this.round = subParameters.get(4).getValue();
                    case 4:
                        this.contig = subParameters.get(3).getValue();
                    case 3:
                        this.release = subParameters.get(2).getValue();
                    case 2:
                        if (subParameters.get(1).getValues() != null && !subParameters.get(1).getValues().isEmpty()) {
                            switch (subParameters.get(1).getValues().size()) {
                            case 3:
                                this.directory = subParameters.get(1).getValues().get(2);
                            case 2:
                                this.secondary = subParameters.get(1).getValues().get(1);
                            case 1:
                                this.primary = subParameters.get(1).getValues().get(0);
                                break;

                            default:
                                // something went wrong
                                break;
                            }
                        } else {
                            this.primary = subParameters.get(1).getValue();
                        }
                    case 1:
                        this.units = subParameters.get(0).getValue();
                        break;

                    default:
                        // something went wrong
                        break;
                    }
                }
            }
        }
    }

    /**
     * This method returns the field <b>address</b>.<br>
     *
     * @return the field <b>address</b>. 
     */
    @Override
    public final String getAddress() {
        return this.address;
    }

    /**
     * This method returns the field <b>contig</b>.<br>
     *
     * @return the field <b>contig</b>. 
     */
    @Override
    public final String getContig() {
        return this.contig;
    }

    /**
     * This method returns the field <b>directory</b>.<br>
     *
     * @return the field <b>directory</b>. 
     */
    @Override
    public final String getDirectory() {
        return this.directory;
    }

    /**
     * This method returns the field <b>primary</b>.<br>
     *
     * @return the field <b>primary</b>. 
     */
    @Override
    public final String getPrimary() {
        return this.primary;
    }

    /**
     * This method returns the field <b>release</b>.<br>
     *
     * @return the field <b>release</b>. 
     */
    @Override
    public final String getRelease() {
        return this.release;
    }

    /**
     * This method returns the field <b>round</b>.<br>
     *
     * @return the field <b>round</b>. 
     */
    @Override
    public final String getRound() {
        return this.round;
    }

    /**
     * This method returns the field <b>secondary</b>.<br>
     *
     * @return the field <b>secondary</b>. 
     */
    @Override
    public final String getSecondary() {
        return this.secondary;
    }

    /**
     * This method returns the field <b>units</b>.<br>
     *
     * @return the field <b>units</b>. 
     */
    @Override
    public final String getUnits() {
        return this.units;
    }
}
