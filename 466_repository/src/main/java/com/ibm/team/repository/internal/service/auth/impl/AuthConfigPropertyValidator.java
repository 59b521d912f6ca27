/*
 * Checks the two comma-separated URI whitelist properties in two phases and reports one status per
 * property. validateProperties runs a syntax pass first: each property starts with an OK status,
 * which is replaced by an error when an entry fails to parse, has no http or https scheme, or has
 * no authority. If any error was recorded, or the caller asked for fast validation, the result is
 * returned at that point. Otherwise each trimmed entry is passed to networkValidateUri, which
 * writes into the same status map.
 */
package com.ibm.team.repository.internal.service.auth.impl;

import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.internal.service.auth.nls.Messages;
import com.ibm.team.repository.service.internal.AbstractRepositoryConfigurationPropertyValidator;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import org.eclipse.core.runtime.IStatus;

public class AuthConfigPropertyValidator extends AbstractRepositoryConfigurationPropertyValidator {
    

    /** {@inheritDoc} */
    public Map<String, IStatus> validateProperties(final Map<String, Object> properties, final boolean fast) {
        // The same map is later handed to doServerValidation, so both passes report into one
        // result keyed by property name.
        final Map<String, IStatus> propStatus = doSimpleValidation(properties);

        // early exit on errors, or when only fast validation is requested
        if (hasErrors(propStatus) || fast) {
            return propStatus;
        }

        // Reached only when every entry passed the syntax checks, so the network pass never sees a
        // URI that failed to parse.
        doServerValidation(propStatus, properties);

        return propStatus;
    }

    // runs simple server-side validation.
    private Map<String, IStatus> doSimpleValidation(final Map<String, Object> properties) {
        // Each property is given an OK status before its entries are checked, so an absent or
        // blank property still appears in the result as OK.
        final Map<String, IStatus> allStatus = new HashMap<String, IStatus>(3);

        // first, ensure that the syntax for the whitelist property is correct.
        allStatus.put(AuthConfigurationProperties.WHITELIST_PROPERTY, okStatus());
        String whitelistProp = (String) properties.get(AuthConfigurationProperties.WHITELIST_PROPERTY);
        if (whitelistProp != null && whitelistProp.trim().length() != 0) {
            // StringTokenizer skips empty tokens, so "a,,b" yields two entries. A token of only
            // spaces trims to "", which parses as a relative URI with no scheme and is reported as
            // a missing-scheme error.
            final StringTokenizer tokenizer = new StringTokenizer(whitelistProp, ","); //$NON-NLS-1$
            while (tokenizer.hasMoreTokens()) {
                String token = tokenizer.nextToken().trim();
                // Only a failure writes the status. A later failing entry replaces an earlier
                // error, and a later valid entry does not reset it.
                syntaxValidateUri(AuthConfigurationProperties.WHITELIST_PROPERTY, allStatus, token);
            }
        }

        // Same rules as the whitelist above, kept under the SSO key.
        allStatus.put(AuthConfigurationProperties.SSO_WHITELIST_PROPERTY, okStatus());
        whitelistProp = (String) properties.get(AuthConfigurationProperties.SSO_WHITELIST_PROPERTY);
        if (whitelistProp != null && whitelistProp.trim().length() != 0) {
            final StringTokenizer tokenizer = new StringTokenizer(whitelistProp, ","); //$NON-NLS-1$
            while (tokenizer.hasMoreTokens()) {
                String token = tokenizer.nextToken().trim();
                syntaxValidateUri(AuthConfigurationProperties.SSO_WHITELIST_PROPERTY, allStatus, token);
            }
        }

        return allStatus;
    }

    // performs potentially time-consuming, server-side validations.
    private void doServerValidation(final Map<String, IStatus> propStatus, final Map<String, Object> properties) {
        // network-validate each whitelist entry.
        String whitelistProp = (String) properties.get(AuthConfigurationProperties.WHITELIST_PROPERTY);
        if (whitelistProp != null && whitelistProp.trim().length() != 0) {
            // The raw property is tokenized again here instead of reusing anything from the syntax
            // pass, so the entries are trimmed the same way.
            final StringTokenizer tokenizer = new StringTokenizer(whitelistProp, ","); //$NON-NLS-1$
            while (tokenizer.hasMoreTokens()) {
                final String token = tokenizer.nextToken().trim();
                networkValidateUri(AuthConfigurationProperties.WHITELIST_PROPERTY, propStatus, token);
            }
        }

        whitelistProp = (String) properties.get(AuthConfigurationProperties.SSO_WHITELIST_PROPERTY);
        if (whitelistProp != null && whitelistProp.trim().length() != 0) {
            final StringTokenizer tokenizer = new StringTokenizer(whitelistProp, ","); //$NON-NLS-1$
            while (tokenizer.hasMoreTokens()) {
                final String token = tokenizer.nextToken().trim();
                networkValidateUri(AuthConfigurationProperties.SSO_WHITELIST_PROPERTY, propStatus, token);
            }
        }
    }

    // URI syntax validator
    protected Map<String, IStatus> syntaxValidateUri(final String propName, final Map<String, IStatus> allStatus, final String uri) {
        URI rootUri = null;
        try {
            rootUri = new URI(uri);
        }
        catch (URISyntaxException e) {
            final String msg = NLS.bind(Messages.getServerString("AuthConfigPropertyValidator.UriSyntaxError"), uri, new Object[] {}); //$NON-NLS-1$
            // The parse exception is passed along with the localized message.
            allStatus.put(propName, createError(msg, e));
            return allStatus;
        }

        final String scheme = rootUri.getScheme();
        if ((scheme == null) || (!scheme.equalsIgnoreCase("http") && !scheme.equalsIgnoreCase("https"))) { //$NON-NLS-1$ //$NON-NLS-2$

            final String msg = NLS.bind(Messages.getServerString("AuthConfigPropertyValidator.UriMissingScheme"), uri, new Object[] {}); //$NON-NLS-1$
            allStatus.put(propName, createError(msg));

            return allStatus;
        }

        final String authority = rootUri.getAuthority();
        if (authority == null) {
            final String msg = NLS.bind(Messages.getServerString("AuthConfigPropertyValidator.UriMissingAuthority"), uri, new Object[] {}); //$NON-NLS-1$ 
            allStatus.put(propName, createError(msg));
        }

        return allStatus;
    }
}
