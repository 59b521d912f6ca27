/*
 * Builds ChangeSetInfo values from query results. The public constructor turns a change set id
 * into its fronting URI, runs the single change set query and requires exactly one row. The static
 * getChangeSetInfos picks one of four queries by whether userUri is "*" and whether the change set
 * dimension is included, then builds one object per row. Both paths fill fields through populate,
 * which also asks ChangesetHelperService to compute state and completion.
 */
package com.ibm.team.vvc.server.core.services.internal;

import com.ibm.team.vvc.server.common.services.RequestContext;
import com.ibm.team.vvc.server.common.services.ServerRuntimeException;
import com.ibm.team.vvc.server.common.services.query.QParams;
import com.ibm.team.vvc.server.common.services.query.QResult;
import com.ibm.team.vvc.server.common.services.query.QResults;
import com.ibm.team.vvc.server.common.services.query.Query;
import com.ibm.team.vvc.server.core.metadata.Conf;
import com.ibm.team.vvc.server.core.metadata.MetadataModelManager;
import com.ibm.team.vvc.shared.common.util.VvcUri;
import com.ibm.team.vvc.shared.core.models.ChangeSetInfo;

import java.util.LinkedList;
import java.util.List;

public class ChangeSetInfoImpl extends ChangeSetInfo {

  /**
   * Lets getChangeSetInfos create empty instances that populate fills from rows already fetched,
   * with no query per row.
   */
  private ChangeSetInfoImpl() {
  }

  public ChangeSetInfoImpl(RequestContext context, String changeSetId) {
    String changeSetUri = (((ChangesetService) context.getService(ChangesetService.class))).getFrontingUri(changeSetId);
    Query query = Query.of(ChangesetService.getChangeSetInfo, "changeset", changeSetUri);
    QResults qResults = context.getQueryService().query(query);
    // Zero rows and more than one row both end in a 404 error.
    if (qResults.size() != 1) {
      throw new ServerRuntimeException(404, String.format("Change set %s not found", changeSetId));
    }
    populate(context, qResults.get(0));
  }

  private ChangeSetInfoImpl populate(RequestContext context, QResult qResult) {
    uri = new VvcUri(qResult.get("changeset"));
    eTag = qResult.get("etag");
    title = qResult.get("title");
    description = qResult.get("description");
    created = qResult.getDate("created");
    creator = qResult.get("creator");
    endPoint = qResult.get("endPoint");
    changesetConcept = qResult.get("changesetConcept");
    // The state is computed from the uri set above and the row's endPoint, so uri must be assigned
    // before this call.
    ChangesetHelperService.StateInfo info = ((ChangesetHelperService) context.getService(ChangesetHelperService.class)).computeState(uri.toString(), qResult.get("endPoint"));
    state = info.state;
    completed = info.completed;
    return this;
  }

  public static List<ChangeSetInfo> getChangeSetInfos(RequestContext context, String configurationUri, String userUri) {
    return getChangeSetInfos(context, configurationUri, userUri, false);
  }

  public static List<ChangeSetInfo> getChangeSetInfos(RequestContext context, String configurationUri, String userUri, boolean includeChangeSetDimension) {
    Conf conf = MetadataModelManager.getConf(configurationUri);
    // The user parameter is passed even when userUri is "*".
    QParams params = QParams.of("purpose", conf.getPurposeValue(), "confSpace", conf.space.getUri(), "user", userUri);
    QResults qResults = null;
    // "*" selects findAllChangeSets or findDirectChangeSets; any other value selects the matching
    // ForUser query.
    if ("*".equals(userUri)) { //$NON-NLS-1$
      if (includeChangeSetDimension) {
        qResults = context.getQueryService().query(new Query(ChangesetService.findAllChangeSets, params));
      } else {
        qResults = context.getQueryService().query(new Query(ChangesetService.findDirectChangeSets, params));
      }
    } else {
      if (includeChangeSetDimension) {
        qResults = context.getQueryService().query(new Query(ChangesetService.findAllChangeSetsForUser, params));
      } else {
        qResults = context.getQueryService().query(new Query(ChangesetService.findDirectChangeSetsForUser, params));
      }
    }
    // An empty result set gives an empty list, never null.
    List<ChangeSetInfo> res = new LinkedList<ChangeSetInfo>();
    for (QResult result : qResults) {
      res.add(new ChangeSetInfoImpl().populate(context, result));
    }
    return res;
  }
}
