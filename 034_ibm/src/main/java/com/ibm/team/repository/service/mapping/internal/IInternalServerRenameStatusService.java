/*
 * Combines a REST service with the rename callback contract and allows anonymous access. The
 * constants give its URL alias, an XML namespace, the RDF/XML language name and the matching MIME
 * type.
 */
package com.ibm.team.repository.service.mapping.internal;

import com.ibm.team.repository.common.AllowAnonymousAccess;
import com.ibm.team.repository.common.transport.ITeamRestService;

@AllowAnonymousAccess
public interface IInternalServerRenameStatusService extends ITeamRestService, IServerRenameCallbackHandler
{
    public static final String URL_ALIAS = "appServerRenameStatus"; //$NON-NLS-1$

    public static final String NAMESPACE = "http://galbenia.net/xmlns/prod/jazz/jfs/1.0/"; //$NON-NLS-1$

    public static final String RDF_LANGUAGE = "RDF/XML"; //$NON-NLS-1$
    public static final String CONTENT_TYPE_RDF_XML = "application/rdf+xml"; //$NON-NLS-1$
}
