package com.ibm.team.workitem.common.model;

import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.workitem.common.internal.model.Category;
import com.ibm.team.workitem.common.internal.model.ModelPackage;
import com.ibm.team.workitem.common.internal.util.AuditablesHelper;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public interface ICategory extends ICategoryHandle, IAuditable, IProjectScoped {
    /**
     * The IItemType corresponding to this interface.  This may be used to indicate partial profiles in queries.
     */
    public static final IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType(ModelPackage.eINSTANCE.getCategory().getName(), "com.ibm.team.workitem");

    /**
     * Names are read from the model features, so they follow any rename in ModelPackage; the
     * description and id constants map to the internal features.
     */
    public static final String PROJECT_AREA_PROPERTY = ModelPackage.eINSTANCE.getCategory_ProjectArea().getName();
    public static final String NAME_PROPERTY = ModelPackage.eINSTANCE.getCategory_Name().getName();
    public static final String DESCRIPTION_PROPERTY = ModelPackage.eINSTANCE.getCategory_InternalDescription().getName();
    public static final String CATEGORY_ID = ModelPackage.eINSTANCE.getCategory_InternalCategoryId().getName();
    public static final String FILTERED_PROPERTY = ModelPackage.eINSTANCE.getCategory_Filtered().getName();
    public static final String ARCHIVED_PROPERTY = ModelPackage.eINSTANCE.getCategory_Archived().getName();
    public static final String DEFAULT_CATEGORY_PROPERTY = ModelPackage.eINSTANCE.getCategory_DefaultCategory().getName();
    public static final String READ_ACCESS_ENABLED_PROPERTY = ModelPackage.eINSTANCE.getCategory_ReadAccessEnabled().getName();

    /**
     * Keeps the default team area and the team area list together, so a profile built from this
     * always has both; Arrays.asList makes the list fixed-size.
     */
    public static final Collection<String> ASSOCIATED_TEAM_AREAS_PROPERTIES =
        Arrays.asList(new String[] { Category.DEFAULT_TEAM_AREA_PROPERTY, Category.TEAM_AREAS_PROPERTY });

    /**
     * Starts from the auditable small profile and adds the project area, name, id, flags and
     * modified date, but leaves out the team areas and the description.
     */
    public static final ItemProfile<ICategory> SMALL_PROFILE = ItemProfile.createProfile(ITEM_TYPE, AuditablesHelper.AUDITABLE_SMALL_PROFILE)
            .createExtension(Arrays.asList(new String[] { PROJECT_AREA_PROPERTY, NAME_PROPERTY, CATEGORY_ID, FILTERED_PROPERTY, DEFAULT_CATEGORY_PROPERTY, ARCHIVED_PROPERTY, READ_ACCESS_ENABLED_PROPERTY, IItem.MODIFIED_PROPERTY }));

    /**
     * Adds the team-area properties and the description on top of SMALL_PROFILE, so these values
     * come only with this profile or a larger one.
     */
    public static final ItemProfile<ICategory> DEFAULT_PROFILE = SMALL_PROFILE.createExtension(ASSOCIATED_TEAM_AREAS_PROPERTIES).createExtension(new String[] {DESCRIPTION_PROPERTY});

    /**
     * Alias of DEFAULT_PROFILE, not a separate extension, so comparing the two sees one profile;
     * extend DEFAULT_PROFILE here if MEDIUM must differ.
     */
    public static final ItemProfile<ICategory> MEDIUM_PROFILE = DEFAULT_PROFILE;

    /**
     * Adds the auditable large properties to the medium set.
     */
    public static final ItemProfile<ICategory> LARGE_PROFILE = MEDIUM_PROFILE.createExtension(AuditablesHelper.AUDITABLE_LARGE_PROFILE);

    /**
     * Built straight from the item type, not from the chain of extensions above.
     */
    public static final ItemProfile<ICategory> FULL_PROFILE = ItemProfile.createFullProfile(ITEM_TYPE);

    /**
     * Provides the project area.
     */
    public IProjectAreaHandle getProjectArea();

    /**
     * Gets the id corresponding to this category.
     * @return the category id.
     */
    public CategoryId getCategoryId();

    public String getName();

    /**
     * Gets the html description.
     */
    public XMLString getHTMLDescription();

    /**
     * Sets the HTML description.
     * @param newHTMLDescription the HTML description
     */
    public void setHTMLDescription(XMLString newHTMLDescription);

    /**
     * Gets the depth of the category.
     */
    public int getDepth();

    /**
     * Return the parent category id.
     */
    public CategoryId getParentId2();

    /**
     * Gets the team areas associated with this category.
     */
    public List<ITeamAreaHandle> getAssociatedTeamAreas();

    /**
     * Gets the default team area of this category.
     *
     * @return the default Team Area for this category
     */
    public ITeamAreaHandle getDefaultTeamArea();

    /**
     * Return true if the category has a default team area set.
     */
    public boolean isSetDefaultTeamArea();

    /**
     * @return true if category is filtered.
     */
    public boolean isFiltered();

    /**
     * Returns whether this is a default category.
     */
    public boolean isDefaultCategory();

    public boolean isArchived();

    /**
     * Gets whether the category's name is set to the UNASSIGNED value
     */
    public boolean isUnassigned();

    /**
     * Returns whether read access control is enabled for this category.
     */
    public boolean isReadAccessEnabled();

    /**
     * The hierarchical name of the category.
     */
    @Deprecated
    public String getHierarchicalName();

    /**
     * @deprecated in favor of {@link #getAssociatedTeamAreas()}
     */
    @Deprecated
    public List<ITeamAreaHandle> getTeamAreas();

    @Deprecated
    public void setArchived(boolean archived);

    @Deprecated
    public CategoryId getParentId();

    @Deprecated
    public void setName(String name);
}
