/*
 * Provides the typed view of one packaged resource, the RESOURCE class in ModelPackage, combining
 * Helper with the public IResource API. Each of its sixteen features, name through package result
 * (IDs 1 to 16), gets get, unset and isSet. Every feature except properties also gets set.
 */
package com.ibm.team.enterprise.packaging.common.internal.model;

import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.enterprise.packaging.common.model.IResource;
import com.ibm.team.repository.common.model.Helper;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

import java.util.Map;

public interface Resource extends Helper, IResource {

    @Override
    public String getName();

    @Override
    public void setName(String name);

    /**
     * unsetName returns the name to the never-set state, and isSetName reports whether it was
     * assigned. Every feature below has the same pair.
     */
    public void unsetName();

    public boolean isSetName();

    @Override
    public String getType();

    @Override
    public void setType(String type);

    public void unsetType();

    public boolean isSetType();

    /**
     * Both resource timestamps are Strings, unlike Package's long timestamp, so their format is
     * whatever callers store.
     */
    public String getCreationTimestamp();

    public void setCreationTimestamp(String creationTimestamp);

    public void unsetCreationTimestamp();

    public boolean isSetCreationTimestamp();

    @Override
    public String getLastModifiedTimestamp();

    @Override
    public void setLastModifiedTimestamp(String lastModifiedTimestamp);

    public void unsetLastModifiedTimestamp();

    public boolean isSetLastModifiedTimestamp();

    @Override
    public String getIbmiType();

    @Override
    public void setIbmiType(String ibmiType);

    public void unsetIbmiType();

    public boolean isSetIbmiType();

    @Override
    public String getIbmiAttribute();

    @Override
    public void setIbmiAttribute(String ibmiAttribute);

    public void unsetIbmiAttribute();

    public boolean isSetIbmiAttribute();

    /**
     * Size is an int, so only isSetSize can tell a recorded size of 0 from no size at all.
     */
    public int getSize();

    public void setSize(int size);

    public void unsetSize();

    public boolean isSetSize();

    public String getTag();

    public void setTag(String tag);

    public void unsetTag();

    public boolean isSetTag();

    public String getPackageName();

    public void setPackageName(String packageName);

    public void unsetPackageName();

    public boolean isSetPackageName();

    /**
     * Missing is held as a String rather than a boolean, so any text may be stored in it.
     */
    public String getMissing();

    public void setMissing(String missing);

    public void unsetMissing();

    public boolean isSetMissing();

    public String getDeployType();

    public void setDeployType(String deployType);

    public void unsetDeployType();

    public boolean isSetDeployType();

    public String getVersionId();

    public void setVersionId(String versionId);

    public void unsetVersionId();

    public boolean isSetVersionId();

    /**
     * Properties come back as a raw Map with no setter, so entries are added and removed through
     * the returned map; unsetProperties clears it.
     */
    public Map getProperties();

    public void unsetProperties();

    public boolean isSetProperties();

    @Override
    public IWorkItemHandle getWorkitem();

    @Override
    public void setWorkitem(IWorkItemHandle workitem);

    public void unsetWorkitem();

    public boolean isSetWorkitem();

    /**
     * The package definition is a build definition handle and the package result a build result
     * handle, the same handle types Package uses for its build definition and build result.
     */
    public IBuildDefinitionHandle getPackageDefinition();

    @Override
    public void setPackageDefinition(IBuildDefinitionHandle packageDefinition);

    public void unsetPackageDefinition();

    public boolean isSetPackageDefinition();

    @Override
    public IBuildResultHandle getPackageResult();

    @Override
    public void setPackageResult(IBuildResultHandle packageResult);

    public void unsetPackageResult();

    public boolean isSetPackageResult();

} // Resource
