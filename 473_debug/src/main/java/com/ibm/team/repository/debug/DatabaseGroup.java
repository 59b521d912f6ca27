/*
 * Groups five database debug REST resources as children under /database; the class adds no
 * behaviour of its own.
 */
package com.ibm.team.repository.debug;

import com.ibm.juno.server.annotation.RestResource;

@RestResource(
    path = "/database",
    messages = "nls/messages",
    children = {
        IDbAttributesService.class,
        IDbInfoService.class,
        IDbSchemaService.class,
        IDb2Service.class,
        QueryStatsService.class
    })
public class DatabaseGroup extends DebugGroupRestServlet {
}
