/*
 * Groups package-private strings naming a validate operation, commit and repository fragments, and
 * the Git resource service identifier.
 */
package com.ibm.team.git.service.internal.resource.proxy;

class HttpConstants {
    public static final String Validate = "validate";
    public static String CommitFragment = "commit";
    public static String RepositoryFragment = "repository";
    public static String RepositoryServiceConstant = "com.ibm.team.git.service.GitResourceService";
}
