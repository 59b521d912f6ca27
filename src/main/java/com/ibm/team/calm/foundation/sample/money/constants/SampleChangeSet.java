/*
 * Defines a fixed catalog of sample change sets, each pairing a project with a change-set name and
 * deriving a composite identifier from the two. Callers resolve a name back to its constant
 * through findByCsName.
 */
package com.ibm.team.calm.foundation.sample.money.constants;

import com.ibm.team.calm.foundation.sample.service.IArtifactIdentifier;

public enum SampleChangeSet implements IArtifactIdentifier {
    
    MTM_CS_LOGIC_ITER1_01(Project.RTC_JKE_BANKING, "Banking Logic-iter1.cs01"),

    MTM_CS_BUILD_ITER1_20(Project.RTC_JKE_BANKING, "Build-iter1.cs20"),
    
    MTM_CS_CSHARP_ITER1_60(Project.RTC_JKE_BANKING, "C# UI-iter1.cs60"),
    
    MTM_CS_DB_ITER1_30(Project.RTC_JKE_BANKING, "Database-iter1.cs30"),

    MTM_CS_JUI_ITER1_40(Project.RTC_JKE_BANKING, "Java UI-iter1.cs40"),

    MTM_CS_PREREQ_ITER1_10(Project.RTC_JKE_BANKING, "Prerequisites-iter1.cs10"),
    
    MTM_CS_WUI_ITER1_50(Project.RTC_JKE_BANKING, "Web UI-iter1.cs50"),
    
    MTM_CS_LOGIC_ITER2_10(Project.RTC_JKE_BANKING, "Banking Logic-iter2.cs10"),
    
    MTM_CS_CSHARP_ITER2_70(Project.RTC_JKE_BANKING, "C# UI-iter2.cs70"),
    
    MTM_CS_DB_ITER2_20(Project.RTC_JKE_BANKING, "Database-iter2.cs20"),

    MTM_CS_JUI_ITER2_30(Project.RTC_JKE_BANKING, "Java UI-iter2.cs30"),
    
    MTM_CS_JUI_ITER2_31(Project.RTC_JKE_BANKING, "Java UI-iter2.cs31"),

    MTM_CS_WUI_ITER2_40(Project.RTC_JKE_BANKING, "Web UI-iter2.cs40"),

    MTM_CS_WUI_ITER2_41(Project.RTC_JKE_BANKING, "Web UI-iter2.cs41"),
    
    ;
    
    private String id;
    private String csName;
    
    /**
     * The id joins the project's id, ".cs." and the name, so "Build-iter1.cs20" becomes the
     * project id followed by ".cs.Build-iter1.cs20".
     */
    private SampleChangeSet(Project project, String name) {
        this.id = project.getId()+".cs."+name;
        this.csName = name;
    }

    public String getId() {
        return id;
    }
    
    public String getCsName() {
        return csName;
    }
    
    /**
     * Scans every constant in declaration order and returns the first whose name matches exactly,
     * case-sensitively; a null argument never matches, since equals(null) is false.
     */
    public static SampleChangeSet findByCsName(String csName) {
        for (SampleChangeSet cs : values()) {
            if (cs.getCsName().equals(csName)) {
                return cs;
            }
        }
        // An unknown or null name fails here rather than returning null.
        throw new IllegalArgumentException("Missing name: \"" + csName + "\"");
    }

}
