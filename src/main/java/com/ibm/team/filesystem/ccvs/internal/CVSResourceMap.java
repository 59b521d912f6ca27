/*
 * Maps CVS remote folders to import locations and back. A folder is keyed by its host, repository
 * root and repository path, and a location is a slash-wrapped string. Two maps hold the exact
 * pairs, and two sorted key lists let binary search find the nearest mapped ancestor, so anything
 * nested under a mapped folder or location also resolves. The constructor and addMapping reject a
 * key that equals another key or is a prefix of one, so each lookup has at most one ancestor.
 */
package com.ibm.team.filesystem.ccvs.internal;

import com.ibm.team.filesystem.ccvs.internal.util.CVSUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.osgi.util.NLS;
import org.eclipse.team.internal.ccvs.core.ICVSRemoteResource;
import org.eclipse.team.internal.ccvs.core.ICVSRepositoryLocation;
import org.eclipse.team.internal.ccvs.core.resources.RemoteFolder;

public class CVSResourceMap {
    /**
     * Map from cvs resource paths to import paths
     */
    protected Map resourceMap;
    /**
     * Keys are normalised locations; values are the original remote resources, whose repository
     * and tag are reused to build child folders.
     */
    protected Map pathMap; //map each import location to the cvs resource
    /**
     * Must stay sorted and hold exactly the resourceMap keys, because lookups and insertions
     * binary-search it.
     */
    protected List sortedResourceList;
    /**
     * Must stay sorted and hold exactly the pathMap keys, for the same reason.
     */
    protected List sortedPathList;
    
    /**
     * With mapFolderToComponentRoot, exactly one resource is allowed and it maps to "", which
     * normalises to "/". Otherwise each resource maps to a location named after it.
     */
    public static CVSResourceMap createFor(ICVSRemoteResource[] resources, boolean mapFolderToComponentRoot) {
        if (mapFolderToComponentRoot && resources.length != 1)
            throw new IllegalArgumentException();
        String[] paths = new String[resources.length];
        if (! mapFolderToComponentRoot) {
            for (int i = 0; i < resources.length; i++) {
                paths[i] = resources[i].getName();
            }
        } else {
            paths[0] = ""; //$NON-NLS-1$
        }
        return new CVSResourceMap(resources, paths);
    }

    public CVSResourceMap() {
        resourceMap = new HashMap();
        pathMap = new HashMap();
        sortedResourceList = new ArrayList();
        sortedPathList = new ArrayList();
    }
    
    /**
     * Create a CVSResourceMap of the provided resources and intended import locations
     * The this[resources[i]] = paths[i]
     * 
     * @param resources
     * @param paths
     */
    public CVSResourceMap(ICVSRemoteResource[] resources, String[] paths) {
        if(resources.length != paths.length)
            throw new IllegalArgumentException();
        // Capacity n/.75 lets n entries fit under HashMap's default load factor without rehashing.
        resourceMap = new HashMap((int)(resources.length / .75));
        pathMap = new HashMap((int)(resources.length / .75));
        sortedResourceList = new ArrayList(resources.length);
        sortedPathList = new ArrayList(resources.length);
        // An empty input returns here, because the check below reads element 0.
        if (resources.length == 0) {
            return;
        }
        for(int i = 0; i < resources.length; i++){
            String path = getPath(paths[i]);
            String resourcePath = getPath(resources[i]);
            resourceMap.put(resourcePath, path);
            pathMap.put(path, resources[i]);
            
            sortedResourceList.add(resourcePath);
            sortedPathList.add(path);
        }
        
        // The two lists are sorted independently, so their indexes no longer pair up; each is
        // checked only against its own neighbours.
        Collections.sort(sortedPathList);
        Collections.sort(sortedResourceList);
        
        String prevPath = (String)sortedPathList.get(0);
        String prevRes = (String)sortedResourceList.get(0);
        for (int i = 1; i < resources.length; i++) {
            String path = (String)sortedPathList.get(i);
            String res = (String)sortedResourceList.get(i);
            // In sorted order a key that prefixes another comes before it, and every key in
            // between shares that prefix, so checking neighbours is enough. For example, "/a/"
            // followed by "/a/b/" is rejected, and so are equal duplicates.
            if (path.startsWith(prevPath) || prevPath.startsWith(path))
                throw new IllegalArgumentException(NLS.bind(CVSImportMessages.CVSResourceMap_0, prevPath, path));
            else if (res.startsWith(prevRes) || prevRes.startsWith(res))
                throw new IllegalArgumentException(NLS.bind(CVSImportMessages.CVSResourceMap_1, prevRes, res));
            prevPath = path;
            prevRes = res;
        }
    }

    /**
     * Add the mapping, resource -> path
     * @param resource
     * @param path
     * @return null iff the mapping has been added. Otherwise, returns "L" + [the bad path] or "R" + [the bad resource]
     */
    public String addMapping(ICVSRemoteResource resource, String path) {
        // Both keys are normalised first, so "a" and "/a/" count as the same location.
        path = getPath(path);
        String resourcePath = getPath(resource);
        
        // A negative index means the location equals or nests with an existing one, and -(idx+1)
        // recovers that entry. Example: with ["/a/","/c/"], adding "/a/b/" returns -1, so "L/a/"
        // is reported.
        int pathIdx = getInsertionIdx(path, sortedPathList);
        if (pathIdx < 0) {
            return "L" + sortedPathList.get(-(pathIdx + 1)).toString(); //$NON-NLS-1$
        }
        
        // Both checks run before anything changes, so a rejected mapping leaves the map untouched;
        // if both keys conflict, only the location is reported.
        int resourceIdx = getInsertionIdx(resourcePath, sortedResourceList);
        if (resourceIdx < 0) {
            return "R" + sortedResourceList.get(-(resourceIdx + 1)).toString(); //$NON-NLS-1$
        }
        
        //Add stuff
        resourceMap.put(resourcePath, path);
        pathMap.put(path, resource);
        // Inserting at the insertion indexes keeps both lists sorted without re-sorting.
        sortedPathList.add(pathIdx, path);
        sortedResourceList.add(resourceIdx, resourcePath);
        return null;
    }
    
    public String getPathFor(ICVSRemoteResource resource) {
        // Returns null when no mapped folder equals or contains this resource.
        String resPath = getMappingKey(getPath(resource), sortedResourceList);
        if (resPath == null) {
            return null;
        }
        String path = (String) resourceMap.get(resPath);
        // Example: "proj" mapped to "/P/" and child "proj/src" give parentPath "/proj/", childPath
        // "/proj/src/" and relPath "src", so the result is "/P/src". The folder itself gives
        // "/P/".
        ICVSRemoteResource parent = (ICVSRemoteResource) pathMap.get(path);
        String parentPath = getPath(parent.getRepositoryRelativePath());
        String childPath = getPath(resource.getRepositoryRelativePath());
        if (! childPath.startsWith(parentPath))
            throw new IllegalStateException(NLS.bind(CVSImportMessages.CVSResourceMap_2, parentPath, childPath));
        String relPath = childPath.substring(parentPath.length());
        if (relPath.endsWith("/")) //$NON-NLS-1$
            relPath = relPath.substring(0, relPath.length() - 1);
        return resourceMap.get(resPath) + relPath;
    }
    
    public ICVSRemoteResource getResourceFor(String path) {
        path = getPath(path);
        // With no mapped ancestor the key is null, HashMap.get(null) finds nothing, and null is
        // returned.
        String key = getMappingKey(path, sortedPathList);
        ICVSRemoteResource resource = (ICVSRemoteResource) pathMap.get(key);
        if (resource == null)
            return null;
        String repoPath;
        // Example: key "/P/", path "/P/src/x/" and repository path "proj" give "proj/src/x". The
        // result is always a RemoteFolder that uses the ancestor's repository and tag.
        if (resource.getRepositoryRelativePath().endsWith("/"))
            repoPath = resource.getRepositoryRelativePath() + path.substring(key.length());
        else
            repoPath = resource.getRepositoryRelativePath() + "/" + path.substring(key.length());
        if (repoPath.endsWith("/"))
            repoPath = repoPath.substring(0, repoPath.length() - 1);
        return new RemoteFolder(null, resource.getRepository(), repoPath, CVSUtil.getTag(resource));
    }
    
    public ICVSRemoteResource[] getResources() {
        // The order follows HashMap iteration and is unspecified.
        return (ICVSRemoteResource[]) pathMap.values().toArray(new ICVSRemoteResource[pathMap.size()]);
    }

    /**
     * Because stored keys never prefix one another, a stored key that prefixes the path sorts
     * immediately before it, which the predecessor check relies on.
     */
    private String getMappingKey(String path, List sortedList) {
        int idx = Collections.binarySearch(sortedList, path);
        if (idx < 0) {
            //Exact string not found
            idx = -(idx + 1); //Normalize to normal binary search result
            if(idx != 0){
                //Check predecessor
                String predecessor = (String) sortedList.get(idx - 1);
                if(path.startsWith(predecessor)){
                    return predecessor;
                }
            }
            if(idx != sortedList.size()){
                //Check successor
                String successor = (String) sortedList.get(idx);
                if(path.startsWith(successor)){
                    return successor;
                }
            }
            //There is no match
            return null;
        }else{
            //Exact string found
            return (String)sortedList.get(idx);
        }
    }
    
    /**
     * Get insertion idx, for an element such that sortedList stays sorted
     * @param path
     * @param sortedList
     * @return the index that path would be well placed at, or if multiple are valid, the lowest one.
     * Otherwise, returns [ - (interfering index + 1) ]
     */
    private int getInsertionIdx(String path, List sortedList) {
        // An exact match counts as a conflict and encodes the duplicate's own index.
        int pathIdx = Collections.binarySearch(sortedList, path);
        if(pathIdx >= 0){
            return - (pathIdx + 1);
        }
        pathIdx = - (pathIdx + 1); //normalize binary search result
        
        // Returns -pathIdx, which decodes to pathIdx-1, the predecessor.
        if(pathIdx != 0){
            String predecessor = (String) sortedList.get(pathIdx - 1);
            if(path.startsWith(predecessor) || predecessor.startsWith(path))
                return - pathIdx;
        }
        
        // Returns -(pathIdx+1), which decodes to pathIdx, the successor.
        if(pathIdx != sortedList.size()){
            String successor = (String) sortedList.get(pathIdx);
            if(path.startsWith(successor) || successor.startsWith(path))
                return - (pathIdx + 1);
        }

        return pathIdx;
    }

    /**
     * Example: host "h", root "/cvs" and path "proj" give "h/cvs/proj/". The forced trailing slash
     * keeps prefix tests segment-aware, so "h/cvs/proj/" does not prefix "h/cvs/project/".
     */
    private static String getPath(ICVSRemoteResource resource) {
        ICVSRepositoryLocation repo = resource.getRepository();
        String host = repo.getHost();
        String repoRootPath = repo.getRootDirectory();
        String repoPath = resource.getRepositoryRelativePath();
        // optimized string concatenation
        StringBuffer resourcePath = new StringBuffer(host.length() + repoRootPath.length() + repoPath.length() + 3);
        resourcePath.append(host);
        if (!repoRootPath.startsWith("/")) //$NON-NLS-1$
            resourcePath.append('/');
        resourcePath.append(repoRootPath);
        if (resourcePath.charAt(resourcePath.length()-1) != '/' && !repoPath.startsWith("/")) //$NON-NLS-1$
            resourcePath.append('/');
        resourcePath.append(repoPath);
        if (resourcePath.charAt(resourcePath.length()-1) != '/')
            resourcePath.append('/');
        return resourcePath.toString();
    }
    
    /**
     * Examples: "a/b" becomes "/a/b/" and "" becomes "/".
     */
    private static String getPath(String path) {
        if (path.length() == 0)
            return "/"; //$NON-NLS-1$
        StringBuffer pathBuffer = new StringBuffer(path.length() + 2);
        if (!path.startsWith("/")) //$NON-NLS-1$
            pathBuffer.append('/');
        pathBuffer.append(path);
        if (pathBuffer.charAt(pathBuffer.length()-1) != '/')
            pathBuffer.append('/');
        return pathBuffer.toString();
    }
    
    /**
     * Returns the live map, so callers see and affect later changes.
     */
    Map getPathMap() {
        return pathMap;
    }
}
