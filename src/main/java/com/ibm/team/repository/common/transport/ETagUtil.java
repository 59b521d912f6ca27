/*
 * Derives a quoted HTTP entity tag for an item from its state id, folding in the mapping service's
 * own tag when one is available so the result changes whenever either the item state or the
 * mappings change.
 */
package com.ibm.team.repository.common.transport;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.mapping.IJPIMappingService;

import java.io.UnsupportedEncodingException;

public class ETagUtil {

    private static final String QUOTE = String.valueOf('"'); //$NON-NLS-1$

    /**
     * Returns null for a null handle or a missing state id. With a mapping tag, the text
     * "stateId_mappingTag" (mapping tag unquoted) is turned by nameUUIDFromBytes into a name-based
     * UUID and quoted; otherwise the raw state id is quoted.
     */
    public static String eTagFor(final IItemHandle itemHandle, final IJPIMappingService jpiMappingService)
            throws TeamRepositoryException {

        if(itemHandle == null) {
            return null;
        }

        final UUID stateId = itemHandle.getStateId();

        if(stateId != null) {
            final String stateETag = stateId.getUuidValue();

            if(jpiMappingService != null) {
                final String mappingETag = jpiMappingService.getMappingsEtag();

                if(mappingETag != null) {
                    final StringBuilder buffer = new StringBuilder();
                    buffer.append(stateETag);
                    buffer.append("_"); //$NON-NLS-1$
                    buffer.append(stripQuotes(mappingETag));

                    try {
                        return new StringBuilder(QUOTE)
                                .append(java.util.UUID.nameUUIDFromBytes(buffer.toString().getBytes("UTF-8")).toString()) //$NON-NLS-1$
                                .append(QUOTE).toString();
                    } catch(UnsupportedEncodingException e) {
                        throw new TeamRepositoryException(e);
                    }
                }
            }

            return new StringBuilder(QUOTE)
                    .append(stateETag)
                    .append(QUOTE).toString();
        }

        return null;
    }

    /**
     * Removes one surrounding pair of double quotes, so "abc" in quotes becomes abc; an empty
     * quoted pair gives null and unquoted input is returned as is.
     */
    private static String stripQuotes(final String value) {
        if(value == null)
            return null;

        if(value.startsWith("\"") && value.endsWith("\"")) { //$NON-NLS-1$ //$NON-NLS-2$
            if(value.length() == 2) {
                return null;
            }

            return value.substring(1, value.length() - 1);
        }

        return value;
    }
}
