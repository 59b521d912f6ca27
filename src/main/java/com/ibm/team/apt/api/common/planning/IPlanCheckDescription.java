/*
 * A configuration element for plan checks that supplies its problem definitions as a JSMap of
 * ProblemDescription, a plain holder with public id, shortName and severity fields.
 */
package com.ibm.team.apt.api.common.planning;

import com.ibm.jdojo.util.JSMap;
import com.ibm.team.apt.api.common.Severity;

public interface IPlanCheckDescription extends IConfigurationElement {
    
    public JSMap<ProblemDescription> getProblemDefinitions();
	
    public class ProblemDescription {

        public String id;
    
        public String shortName;
    
        public Severity severity;

    }

}
