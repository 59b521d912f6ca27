/*
 * Supplies ready-made IRole values for two process templates, formal and Scrum, grouped in nested
 * holder classes that cannot be instantiated. Every role comes from toRole, which wraps a string
 * and a number in an anonymous IRole whose id and description are the same string. Roles built
 * without a cardinality get 0; architect, project manager, Product Owner and ScrumMaster get 1.
 */
package com.ibm.team.process.common.internal.setup.builders;

import com.ibm.team.process.common.IRole;

public class ProcessRoles {

    private ProcessRoles() {
    }
    
    public static class FormalProcessRoles {

        private FormalProcessRoles() {
        }
        
        public static IRole Analyst = toRole("analyst");
        public static IRole Architect = toRole("architect", 1);
        public static IRole Developer = toRole("developer");
        public static IRole ProjectManager = toRole("project_manager", 1);
        public static IRole TeamLead = toRole("team_lead");
        public static IRole StakeHolder = toRole("stakeholder");
        public static IRole Tester = toRole("tester");
        public static IRole ReleaseEnginer = toRole("release_engineer");
        public static IRole Default = toRole("default");
    }

    public static class ScrumProcessRoles {

        private ScrumProcessRoles() {
        }
        
        /**
         * Scrum ids keep spaces and capitals, unlike the lowercase underscore ids of the formal
         * set.
         */
        public static IRole ProductOwner = toRole("Product Owner", 1);
        public static IRole ScrumMaster = toRole("ScrumMaster", 1);
        public static IRole TeamMember = toRole("Team Member");
        public static IRole StakeHolder = toRole("Stakeholder");
        public static IRole Default = toRole("default");
    }
    
    /**
     * For example, toRole("tester") gives id and description "tester" with cardinality 0.
     */
    public static IRole toRole(final String roleId) {
        return toRole(roleId, 0);
    }

    public static IRole toRole(final String roleId, final int cardinality) {
        // Each call returns a new object capturing both arguments, and the anonymous class defines
        // no equals, so two roles with the same id are distinct instances.
        return new IRole() {
            @Override
            public String getId() {
                return roleId;
            }

            @Override
            public String getDescription() {
                return roleId;
            }

            @Override
            public int getCardinality() {
                return cardinality;
            }
        };
    }
}
