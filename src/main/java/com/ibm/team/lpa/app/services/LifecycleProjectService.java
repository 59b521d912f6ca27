/*
 * Routes a REST request to a resource handler chosen by the first path segment of the relative
 * URI, creating a new handler on every call. The segments after the first are not inspected here.
 * A first segment that matches no known name gives null.
 */
package com.ibm.team.lpa.app.services;

import com.ibm.team.lpa.common.services.AbstractLpaResource;
import com.ibm.team.lpa.common.services.AbstractLpaRestService;
import com.ibm.team.lpa.common.services.CheckAuthService;
import com.ibm.team.lpa.common.services.TaskStatusStorageService;

public class LifecycleProjectService extends AbstractLpaRestService {

	@Override
	protected AbstractLpaResource mapUriToResource(String uri) {
		// For example, "projects/42/members" splits into ["projects", "42", "members"], and
		// segment 0 selects ProjectService. A leading slash, as in "/projects", makes segment 0
		// the empty string, which matches nothing and yields null.
		String segments[] = uri.split("/");
		if ("jobs".equals(segments[0])) {
			return new TaskStatusStorageService();
		} else if ("check-auth".equals(segments[0])) {
			return new CheckAuthService();
		} else if ("applications".equals(segments[0])) {
			return new ApplicationService();
		} else if ("projects".equals(segments[0])) {
			return new ProjectService();
		} else if ("members".equals(segments[0])) {
			return new MemberService();
		} else if ("roles-callback".equals(segments[0])) {
			return new RolesCallbackService();
		} else if ("domains".equals(segments[0])) {
			return new DomainService();
		} else if ("contexts".equals(segments[0])) {
			return new ContextService();
		} else if ("configs".equals(segments[0])) {
			return new ConfigsService();
		} else if ("templates".equals(segments[0])) {
			return new TemplateService();
		} else if ("user-projects".equals(segments[0])) {
			return new UserProjectsService();
		} else if ("finalize-setup".equals(segments[0])) {
			return new FinalizeSetupService();
		} else if ("links".equals(segments[0])) {
			return new LinkService();
		} else if ("deploy-sample".equals(segments[0])) {
			return new SampleDeployService();
		} else {
			return null;
		}
	}
}
