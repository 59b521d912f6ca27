/*
 * Reads key signing rules from a signed jar. The shared reader opens the jar in verify mode, and
 * this subclass then takes the rules.xml entry, checks that its signer matches the policy public
 * key and parses the bytes into rules.
 */
package com.ibm.team.repository.service.internal.license;

import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class SigningRulesJarReader extends SignedJarReader<IKeySigningRules> {

    public SigningRulesJarReader() {
        super(new PolicyParser<IKeySigningRules>() {
            public IKeySigningRules parse(InputStream in)
                    throws TeamRepositoryException, IOException {
                SigningRulesParser parser = new SigningRulesParser();
                return parser.parse(in);
            }
        });
    }

    @Override
    protected IKeySigningRules readPolicyImpl(JarFile jar)
            throws TeamRepositoryException, GeneralSecurityException, IOException {
        // A jar without rules.xml raises an unchecked exception that readPolicy does not wrap, so
        // it reaches callers as is.
        JarEntry entry = jar.getJarEntry("rules.xml"); //$NON-NLS-1$
        if (entry == null) {
            throw new IllegalArgumentException("The key signing rules file did not contain a rules.xml file."); //$NON-NLS-1$
        }
        // The entry must be read to the end before its code signers can be checked, so extraction
        // comes before verification.
        byte[] fileBytes = extractEntryBytes(entry, jar);
        verifySignedEntry(entry, PolicyJarReader.getPublicKey());
        IKeySigningRules rules = getParser().parse(new ByteArrayInputStream(fileBytes));
        return rules;
    }
    
    public IKeySigningRules readRules(InputStream in) throws TeamRepositoryException {
        return readPolicy(in);
    }

}
