/*
 * Collects the documentation gathered for one service: its descriptive text, path, implementing
 * class and interfaces, and lists of service methods, examples, response codes and known clients,
 * plus URL descriptions keyed by path. Identity, hashing and ordering all depend only on the name,
 * so sorted or hashed collections treat services with one name as one. The list and map getters
 * return the live collections, so callers fill them in place rather than through setters. Lookup
 * helpers turn a path into its labelled form and find the service method for a path and HTTP
 * method.
 */
package com.ibm.team.repository.service.internal.doc;

import com.ibm.team.foundation.documentation.annotation.Client;
import com.ibm.team.foundation.documentation.annotation.Example;
import com.ibm.team.foundation.documentation.annotation.ResponseStatusCode;
import com.ibm.team.foundation.documentation.annotation.ServiceMethod;
import com.ibm.team.foundation.documentation.annotation.UrlDescription;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ServiceDocumentation implements Comparable<Object> {
    private String name;
    /**
     * Stays null until set, unlike the collection fields, which start empty.
     */
    private Set<ImplementsInterfaces> implInterfaces;
    private String description;
    private String comment;
    private String motivation;
    private String path;
    private String implementingClass;
    private String visibility;
    private boolean documented = false;
    private boolean annotatedService = false;
    /**
     * Returned as is by its getter, so adding to the returned list adds to this object.
     */
    private List<ServiceMethod>  serviceMethods = new ArrayList<ServiceMethod>();
    /**
     * Keyed by path; namedUrl and getUrlDescription both read from it.
     */
    private Map<String, UrlDescription> urlDescriptions = new HashMap<String, UrlDescription>();
    private List<Example> resourceExamples = new ArrayList<Example>();
    private List<ResponseStatusCode> responseStatusCodes = new ArrayList<ResponseStatusCode>();
    private List<Client> knownClients = new ArrayList<Client>();
    private String architecturalComment;
    /**
     * Returns the path with its label in braces if it has a URL description,
     * otherwise the path itself.
     */
    public String namedUrl(String key) {
        if(urlDescriptions.containsKey(key)) {
            // For a key whose description has the label id, the result is {id}; keys without a
            // description come back unchanged.
            return '{' + urlDescriptions.get(key).label() + '}';
        }
        return key;
    }
    public Set<ImplementsInterfaces> getImplInterfaces() {
        return implInterfaces;
    }
    public void setImplInterfaces(Set<ImplementsInterfaces> implInterface) {
        this.implInterfaces = implInterface;
    }
    public boolean isDocumented() {
        return documented;
    }
    public void setDocumented(boolean documented) {
        this.documented = documented;
    }
    public boolean isAnnotatedService() {
        return annotatedService;
    }
    public void setAnnotatedService(boolean annotatedService) {
        this.annotatedService = annotatedService;
    }
    public UrlDescription getUrlDescription(String key) {
        return urlDescriptions.get(key);
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public String getComment() {
        return comment;
    }
    public void setComment(String comment) {
        this.comment = comment;
    }
    public String getArchitecturalComment() {
        return architecturalComment;
    }
    public void setArchitecturalComment(String comment) {
        this.architecturalComment = comment;
    }
    public String getDescription() {
        return description;
    }
    public void setDescription(String description) {
        this.description = description;
    }
    public String getMotivation() {
        return motivation;
    }
    public void setMotivation(String motivation) {
        this.motivation = motivation;
    }
    public String getPath() {
        return path;
    }
    public void setPath(String path) {
        this.path = path;
    }
    public String getImplementingClass() {
        return implementingClass;
    }
    public void setImplementingClass(String implementingClass) {
        this.implementingClass = implementingClass;
    }
    public List<ServiceMethod> getServiceMethods() {
        return serviceMethods;
    }
    public Map<String, UrlDescription> getUrlDescriptions() {
        return urlDescriptions;
    }
    /* (non-Javadoc)
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    @Override
    public int compareTo(Object compareTo) {
        // An object of any other type compares as equal, returning 0.
        if(compareTo instanceof ServiceDocumentation) {
            // A null name on this side also yields 0.
            if(name == null) {
                return 0;
            }
            return name.compareTo(((ServiceDocumentation)compareTo).name);
        }
        return 0;
    }
    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        if(obj == this) {
            return true;
        }
        if(obj instanceof ServiceDocumentation) {
            if(((ServiceDocumentation)obj).getName().equals(name)) {
                return true;
            }
        }
            return false;
    }
    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // Hashes the same name that equals compares, so equal objects share a hash.
        if(name == null) {
            return 0;
        }
        return name.hashCode();
    }
    /**
     * Returns the first service method with the given path that supports the
     * given HTTP method, or null if there is none.
     */
    public ServiceMethod getServiceMethod(String matchingPath, String matchingMethod) {
        // Scans in list order and returns the first match, so when two methods share a path and
        // both support the method, the one added first wins.
        for(ServiceMethod sm:serviceMethods) {
            // The path is compared from the argument's side, so matchingPath must not be null,
            // while a method with a null path simply does not match.
            if(matchingPath.equals(sm.getPath()) && sm.supportsMethod(matchingMethod)) {
                return sm;
            }
        }
        return null;
    }
    
    public List<Example> getResourceExamples() {
        return resourceExamples;
    }
    public List<ResponseStatusCode> getResponseStatusCodes() {
        return responseStatusCodes;
    }
    public List<Client> getKnownClients() {
        return knownClients;
    }
    public String getVisibility() {
        // Null and empty both come out as an empty string, so callers never receive null here.
        if(visibility==null || visibility.length()==0) {
            return ""; //$NON-NLS-1$
        }
        return visibility;
    }
    public void setVisibility(String visibility) {
        this.visibility = visibility;
    }
    
    
}
