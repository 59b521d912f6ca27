/*
 * Describes one iteration as a tree node: three flags, start and end dates, an id, its iteration
 * type, and nested child iterations. The children field holds an IterationsRepresentation whose
 * entries are again IterationRepresentation objects, so a full tree nests to any depth. Each node
 * carries its own IterationTypeRepresentation in full, not just a reference to one.
 */
package com.ibm.team.process.internal.service.synchronization.representations;

import com.ibm.team.process.internal.common.rest.representations.Attribute;
import com.ibm.team.process.internal.common.rest.representations.Element;
import com.ibm.team.process.internal.common.rest.representations.Namespace;
import com.ibm.team.process.internal.common.rest.representations.Representation;

@Namespace(prefix="jp", uri="http://galbenia.net/xmlns/prod/jazz/process/1.0/")
@Representation("iteration-element")
public class IterationRepresentation extends ProcessItemRepresentation {

    /**
     * The three flags are primitive booleans written as attributes, so any flag that is missing
     * reads as false.
     */
    @Namespace(prefix="jp", uri="http://galbenia.net/xmlns/prod/jazz/process/1.0/")
    @Attribute
    public boolean archived;
    
    /**
     * The attribute name is spelled "has-delivarable", which differs from the field name, so the
     * other side must use that exact string to match.
     */
    @Namespace(prefix="jp", uri="http://galbenia.net/xmlns/prod/jazz/process/1.0/")
    @Attribute("has-delivarable")
    public boolean hasDeliverable;
    
    @Namespace(prefix="jp", uri="http://galbenia.net/xmlns/prod/jazz/process/1.0/")
    @Attribute("current-iteration")
    public boolean currentIteration;
    
    
    /**
     * The dates are kept as strings; their format is neither parsed nor checked here.
     */
    @Namespace(prefix="jp", uri="http://galbenia.net/xmlns/prod/jazz/process/1.0/")
    @Element("start-date")
    public String startDate;
    
    @Namespace(prefix="jp", uri="http://galbenia.net/xmlns/prod/jazz/process/1.0/")
    @Element("end-date")
    public String endDate;

    @Namespace(prefix="jp", uri="http://galbenia.net/xmlns/prod/jazz/process/1.0/")
    @Element("id")
    public String id;
    
    /**
     * Recursion point: a null value or an empty list ends the branch. For example, a release
     * holding two sprints has a children element with two iteration entries, each of which has
     * null children.
     */
    @Namespace(prefix="jp", uri="http://galbenia.net/xmlns/prod/jazz/process/1.0/")
    @Element("children")
    public IterationsRepresentation children;
    
    /**
     * Full nested type representation; it can repeat the same type on many iterations.
     */
    @Namespace(prefix="jp", uri="http://galbenia.net/xmlns/prod/jazz/process/1.0/")
    @Element("iteration-type")
    public IterationTypeRepresentation iterationType;

}
