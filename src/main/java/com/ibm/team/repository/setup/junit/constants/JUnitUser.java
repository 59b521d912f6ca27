/*
 * Defines the predefined users that setup creates and later recognizes. Each attribute comes from
 * the full name or from the constant's own name. The login and the variable name are the constant
 * name lowercased, and the role defaults to JazzUsers through the one-argument constructor. A
 * repository contributor matches when its user id equals that login.
 */
package com.ibm.team.repository.setup.junit.constants;

import com.ibm.team.foundation.setup.client.repository.IPredefinedArtifact;
import com.ibm.team.repository.common.IContributor;

public enum JUnitUser implements IPredefinedArtifact<IContributor> {
    Bill("Bill Cassavelli"),
    Markus("Markus Kent"),
    Jason("Jason Mitchell"),
    Marlene("Marlene Stamp"),
    Jennifer("Jennifer Ginness"),
    Rick("Rick Yuen"),
    Freddy("Freddy Freund");
    
    private final String fFullName;
    private final String fEmail;
    private final String fLogin;
    private final String fRole;
    private final String fVariableName;
     
    private JUnitUser(String fullName) {
        this(fullName, "JazzUsers");
    }
    
    private JUnitUser(String fullName, String role) {
        fFullName = fullName;
        fVariableName = name().toLowerCase();
        // The email is the full name lowercased, with each space turned into an underscore and a
        // fixed domain appended; a full name "First Last" gives "first_last" before the domain.
        fEmail = fullName.toLowerCase().replace(" ", "_") + "@example.galbenia.net";
        fLogin = name().toLowerCase();
        fRole = role;
    }
    
    public String getName() {
        return fFullName;
    }
    
    public String getEmail() {
       return fEmail;
    }
    
    public String getLogin() {
       return fLogin;
    }
    
    public String getRole() {
        return fRole;
    }
    
    public Class<IContributor> getResolvedType() {
        return IContributor.class;
    }
    
    public String getVariableName() {
        return fVariableName;
    }
    
    public boolean isInstance(IContributor item) {
        return item.getUserId().equals(fLogin);
    }
}
