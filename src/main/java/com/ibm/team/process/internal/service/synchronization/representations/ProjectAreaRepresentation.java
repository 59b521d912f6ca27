/*
 * Describes a project area as the top of a nested tree of representations built on
 * ProcessAreaRepresentation. Access and setup flags are boolean attributes. The process
 * definition, timelines, iteration types, read access list, project links and team areas each hang
 * below it as element-tagged child objects. Team areas in turn hold their own children and a
 * projectArea field of this type, so a project area and its team areas can refer to each other.
 */
package com.ibm.team.process.internal.service.synchronization.representations;

import com.ibm.team.process.internal.common.rest.representations.Attribute;
import com.ibm.team.process.internal.common.rest.representations.Element;
import com.ibm.team.process.internal.common.rest.representations.Namespace;
import com.ibm.team.process.internal.common.rest.representations.Representation;

@Representation("project-area")
@Namespace(prefix="jp",uri="http://galbenia.net/xmlns/prod/jazz/process/1.0/")
public class ProjectAreaRepresentation extends ProcessAreaRepresentation  
{
    /**
     * No explicit attribute name is given here or for isProcessProvider. Like every boolean field
     * in this class, it reads false until set.
     */
    @Attribute
    @Namespace(prefix="jp",uri="http://galbenia.net/xmlns/prod/jazz/process/1.0/")
	public boolean initialized;
    
    @Attribute
    @Namespace(prefix="jp",uri="http://galbenia.net/xmlns/prod/jazz/process/1.0/")
	public boolean isProcessProvider;

    /**
     * The three access flags are independent booleans, so nothing in this class stops more than
     * one of them being true at once.
     */
    @Attribute("access-public")
    @Namespace(prefix="jp",uri="http://galbenia.net/xmlns/prod/jazz/process/1.0/")
	public boolean accessPublic;

    @Attribute("access-visible-to-members")
    @Namespace(prefix="jp",uri="http://galbenia.net/xmlns/prod/jazz/process/1.0/")
	public boolean accessVisibleToMembers;


    @Attribute("access-visible-to-access-list")
    @Namespace(prefix="jp",uri="http://galbenia.net/xmlns/prod/jazz/process/1.0/")
	public boolean accessVisibleToAccessList;
    
    @Element("context-url")
    @Namespace(prefix="jp",uri="http://galbenia.net/xmlns/prod/jazz/process/1.0/")
	public String contextURL;
    
    @Element("process-definition")    
    @Namespace(prefix="jp",uri="http://galbenia.net/xmlns/prod/jazz/process/1.0/")
	public ProcessDefinitionRepresentation processDefinition;

    /**
     * Has the same type as the enclosing class, so a project area can nest another whole project
     * area as its provider. Any code that walks this field recursively has to allow for a provider
     * that itself has a provider.
     */
    @Element("process-provider")
    @Namespace(prefix="jp",uri="http://galbenia.net/xmlns/prod/jazz/process/1.0/")
    public ProjectAreaRepresentation processProvider;
    
    @Element("time-lines")
    @Namespace(prefix="jp",uri="http://galbenia.net/xmlns/prod/jazz/process/1.0/")
    public TimelinesRepresentation timelines;

    @Element("iteration-types")
    @Namespace(prefix="jp",uri="http://galbenia.net/xmlns/prod/jazz/process/1.0/")
    public IterationTypesRepresentation iterationTypes;	
    
    @Element("read-access-list")
    @Namespace(prefix="jp",uri="http://galbenia.net/xmlns/prod/jazz/process/1.0/")
    public ReadAccessListRepresentation readAccessList;
    
    @Element("project-links")
    @Namespace(prefix="jp",uri="http://galbenia.net/xmlns/prod/jazz/process/1.0/")
    public ProjectLinksRepresentation projectLinks;
    
    /**
     * TeamAreaRepresentation holds a projectArea field of this class, so a tree built from both
     * types can point back to this object.
     */
    @Element("team-areas")
    @Namespace(prefix="jp",uri="http://galbenia.net/xmlns/prod/jazz/process/1.0/")
    public TeamAreasRepresentation teamAreas;
    
    public ProjectAreaRepresentation() {
	}



}
