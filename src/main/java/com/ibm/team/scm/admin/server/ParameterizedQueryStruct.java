package com.ibm.team.scm.admin.server;

import java.util.ArrayList;
import java.util.List;

/**
 * A small wrapper around a parameterized query string and its list of parameters.
 */
public class ParameterizedQueryStruct {
    /**
     * The parameterized query.
     */
    public String query;

    /**
     * The list of parameters.
     */
    public List<Object> params = new ArrayList<Object>();
}
