package com.ibm.team.enterprise.common.common.parser.jcl;

import java.util.ArrayList;
import java.util.List;

/**
 * The Class JclResultExecParm.
 */
public class JclResultExecParm implements IJclResultExecParm {
    /** The parameters. */
    private final List<String> parameters = new ArrayList<>();

    /**
     * This method returns the field <b>parameters</b>.<br>
     *
     * @return the field <b>parameters</b>. 
     */
    @Override
    public final List<String> getParameters() {
        // This returns the live list, which starts empty; values are added through this getter.
        return parameters;
    }
}
