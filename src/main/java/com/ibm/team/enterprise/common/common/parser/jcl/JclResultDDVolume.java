package com.ibm.team.enterprise.common.common.parser.jcl;

import java.util.ArrayList;
import java.util.List;

/**
 * The Class JclResultDDVolume.
 */
public class JclResultDDVolume implements IJclResultDDVolume {
    /** The private. */
    private String privat = "";

    /** The retain. */
    private String retain = "";

    /** The sequence. */
    private String sequence = "";

    /** The count. */
    private String count = "";

    /** The reference. */
    private String reference = "";

    /** The volume. */
    private String volume = "";

    /** The volumes. */
    private final List<String> volumes = new ArrayList<>();

    /**
     * Instantiates a new jcl result dd volume.
     *
     * @param ds
     *            the ds
     */
    public JclResultDDVolume(final JclResultDataSet ds) {
        List<IJclResultSubParm> subParameters;

        // VOL is looked up before VOLUME, so when both keys exist the VOLUME subparameters are
        // ignored.
        if (ds.getSubParameters().containsKey("VOL") || ds.getSubParameters().containsKey("VOLUME")) {
            if (ds.getSubParameters().containsKey("VOL")) {
                subParameters = ds.getSubParameters().get("VOL");
            } else {
                subParameters = ds.getSubParameters().get("VOLUME");
            }

            if (subParameters != null & !subParameters.isEmpty()) {
                // Plain values fill private, retain, sequence and count by position, and any
                // subparameter with keywords goes to setVolumes instead. Cases fall through from
                // the highest index down, so keyword subparameters at lower indexes run last and
                // overwrite volume or reference. More than five subparameters leave all fields
                // empty.
                switch (subParameters.size()) {
                case 5:
                    setVolumes(subParameters.get(4));
                case 4:
                    if (subParameters.get(3).hasKeywords()) {
                        setVolumes(subParameters.get(3));
                    } else {
                        this.count = subParameters.get(3).getValue();
                    }
                case 3:
                    if (subParameters.get(2).hasKeywords()) {
                        setVolumes(subParameters.get(2));
                    } else {
                        this.sequence = subParameters.get(2).getValue();
                    }
                case 2:
                    if (subParameters.get(1).hasKeywords()) {
                        setVolumes(subParameters.get(1));
                    } else {
                        this.retain = subParameters.get(1).getValue();
                    }
                case 1:
                    if (subParameters.get(0).hasKeywords()) {
                        setVolumes(subParameters.get(0));
                    } else {
                        this.privat = subParameters.get(0).getValue();
                    }
                    break;

                default:
                    // something went wrong
                    break;
                }
            } else {
                // The fallback reads only the plain parameter stored under VOLUME.
                this.volume = ds.getParameters().getOrDefault("VOLUME", "");
            }
        } else {
            this.volume = ds.getParameters().getOrDefault("VOLUME", "");
        }
    }

    /**
     * Sets the volumes.
     *
     * @param sp
     *            the new volumes
     */
    private void setVolumes(final IJclResultSubParm sp) {
        // REF takes precedence: a subparameter holding REF never touches volume or the volumes
        // list.
        if (sp.getKeywords().containsKey("REF")) {
            this.reference = sp.getKeywords().getOrDefault("REF", "");
        } else {
            // Volume keeps the single SER keyword value, while volumes collects every SER value.
            // The list is only appended to, so several keyword subparameters add their values in
            // order from the highest index to the lowest.
            this.volume = sp.getKeywords().getOrDefault("SER", "");
            this.volumes.addAll(sp.getKeywordValues().get("SER"));
        }
    }

    /**
     * This method returns the field <b>private</b>.<br>
     *
     * @return the field <b>private</b>. 
     */
    @Override
    public final String getPrivate() {
        return this.privat;
    }

    /**
     * This method returns the field <b>retain</b>.<br>
     *
     * @return the field <b>retain</b>. 
     */
    @Override
    public final String getRetain() {
        return this.retain;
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
     * This method returns the field <b>count</b>.<br>
     *
     * @return the field <b>count</b>. 
     */
    @Override
    public final String getCount() {
        return this.count;
    }

    /**
     * This method returns the field <b>reference</b>.<br>
     *
     * @return the field <b>reference</b>. 
     */
    @Override
    public final String getReference() {
        return this.reference;
    }

    /**
     * This method returns the field <b>volume</b>.<br>
     *
     * @return the field <b>volume</b>. 
     */
    @Override
    public final String getVolume() {
        return this.volume;
    }

    /**
     * This method returns the field <b>volumes</b>.<br>
     *
     * @return the field <b>volumes</b>. 
     */
    @Override
    public final List<String> getVolumes() {
        return this.volumes;
    }
}
