package com.ibm.team.scm.web.ui.internal.view.test;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.dom.events.MouseEventType;
import com.ibm.jdojo.lang.Console;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.repository.web.rest.TeamRepositoryExceptionData;
import com.ibm.jdojo.repository.web.transport.ServiceResponseHandler;
import com.ibm.team.scm.web.client.internal.ScmClient;

/**
 * The REST API section of the test view: one row per read-only call of the SCM web client. A row
 * names the call and the test parameter it is made with; its Run button makes the call with the
 * parameter's current value and writes the response as JSON, or the error message, under the row.
 */
public class RestApiTests extends DojoObject {

	/**
	 * Makes one call, answering to the given handler.
	 */
	interface IRestCall {
		void call(ServiceResponseHandler handler);
	}

	private TestView view;
	private TestView.TestViewParams params;

	/**
	 * Places the section heading and the rows of the calls in parentNode. The parameters are read
	 * when a call runs, so values typed into the test view's inputs are used.
	 */
	public void init(TestView testView, HTMLElement parentNode, TestView.TestViewParams testParams) {
		this.view = testView;
		this.params = testParams;

		TestView._dojo.place(
				"<div>" +
					"<h1>SCM REST API Tests</h1><h1/>" +
					"<div>This section calls the SCM REST services with the test parameters above and shows what they answer.</div>" +
				"</div><br>",
				parentNode);

		addTest(parentNode, "Get Workspace (WORKSPACE_UUID)", new IRestCall() {
			@Override
			public void call(ServiceResponseHandler handler) {
				ScmClient.ParmsGetWorkspace args = new ScmClient.ParmsGetWorkspace();
				args.workspaceItemId = RestApiTests.this.params.WORKSPACE_UUID;
				ScmClient.getWorkspace(handler, args);
			}
		});

		addTest(parentNode, "Get Stream (STREAM_UUID)", new IRestCall() {
			@Override
			public void call(ServiceResponseHandler handler) {
				ScmClient.ParmsGetWorkspace args = new ScmClient.ParmsGetWorkspace();
				args.workspaceItemId = RestApiTests.this.params.STREAM_UUID;
				ScmClient.getWorkspace(handler, args);
			}
		});

		addTest(parentNode, "Get Components of Workspace (WORKSPACE_UUID)", new IRestCall() {
			@Override
			public void call(ServiceResponseHandler handler) {
				ScmClient.ParmsGetComponents args = new ScmClient.ParmsGetComponents();
				args.ownerItemId = RestApiTests.this.params.WORKSPACE_UUID;
				ScmClient.getComponents(handler, args);
			}
		});

		addTest(parentNode, "Get Snapshots of Workspace (WORKSPACE_UUID)", new IRestCall() {
			@Override
			public void call(ServiceResponseHandler handler) {
				ScmClient.ParmsGetBaselineSets args = new ScmClient.ParmsGetBaselineSets();
				args.workspaceItemId = RestApiTests.this.params.WORKSPACE_UUID;
				ScmClient.getBaselineSets(handler, args);
			}
		});

		addTest(parentNode, "Get Snapshot (SNAPSHOT_UUID)", new IRestCall() {
			@Override
			public void call(ServiceResponseHandler handler) {
				ScmClient.ParmsGetSnapshot args = new ScmClient.ParmsGetSnapshot();
				args.snapshotItemId = RestApiTests.this.params.SNAPSHOT_UUID;
				ScmClient.getSnapshot(handler, args);
			}
		});
	}

	/**
	 * Adds a row with a Run button and the label, and under it the box the outcome is written to.
	 * Each run replaces the outcome of the one before.
	 */
	private void addTest(HTMLElement parentNode, String label, final IRestCall restCall) {
		HTMLElement div = (HTMLElement) BrowserEnvironment.window.document.createElement("div");
		parentNode.appendChild(div);

		HTMLElement runButton = (HTMLElement) BrowserEnvironment.window.document.createElement("input");
		runButton.setAttribute("type", "button");
		runButton.setAttribute("value", "Run");
		div.appendChild(runButton);
		div.appendChild(BrowserEnvironment.window.document.createTextNode(label));

		final HTMLElement result = (HTMLElement) BrowserEnvironment.window.document.createElement("pre");
		div.appendChild(result);

		this.view.connect(runButton, MouseEventType.CLICK, new IEventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent event) {
				showResult(result, "Running...");
				restCall.call(new ServiceResponseHandler<Object>(
						new ServiceResponseHandler.IServiceResponseCallback<Object>() {
							@Override
							public void invoke(Object response) {
								showResult(result, "OK\n" + dojo.toJson(response, true));
							}
						},
						new ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData>() {
							@Override
							public void invoke(TeamRepositoryExceptionData error) {
								Console.log(error);
								showResult(result, "Failed: " + error.message);
							}
						}));
			}
		});
	}

	private void showResult(HTMLElement result, String text) {
		dojo.empty(result);
		result.appendChild(BrowserEnvironment.window.document.createTextNode(text));
	}
}
