package com.ibm.team.git.service.internal.operations.advisors;

import static org.junit.Assert.assertEquals;

import com.ibm.team.git.common.PushCommitInfo;
import com.ibm.team.git.service.internal.operations.ValidatePushCommitsOperation;
import com.ibm.team.process.common.IProcessConfigurationElement;
import com.ibm.team.process.common.advice.IAdvisorInfo;
import com.ibm.team.process.common.advice.IAdvisorInfoCollector;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * A push may carry only commits of the Git user who pushed it: each commit of another committer is
 * one problem; a branch deletion is not checked.
 */
public class PushOwnCommitsValidatorTest {

	/** The problems the advisor reported: summary, description and type of each. */
	private final List<String[]> fProblems = new ArrayList<String[]>();

	private IAdvisorInfoCollector collector() {
		return (IAdvisorInfoCollector) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IAdvisorInfoCollector.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						if (method.getName().equals("createProblemInfo")) {
							fProblems.add(new String[] { (String) args[0], (String) args[1], (String) args[2] });
							return Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { IAdvisorInfo.class },
									new InvocationHandler() {
										public Object invoke(Object p, Method m, Object[] a) {
											return m.getReturnType() == boolean.class ? Boolean.FALSE : null;
										}
									});
						}
						return null;
					}
				});
	}

	private static PushCommitInfo.CommitInfo commit(String sha1, String committer) {
		PushCommitInfo.CommitInfo commit = new PushCommitInfo.CommitInfo();
		commit.commitSha1 = sha1;
		commit.committerName = committer;
		commit.commitComment = "work item 12";
		return commit;
	}

	private void run(PushCommitInfo push) throws Exception {
		IProcessConfigurationElement configuration = (IProcessConfigurationElement) Proxy.newProxyInstance(
				getClass().getClassLoader(), new Class<?>[] { IProcessConfigurationElement.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						return null;
					}
				});
		new PushOwnCommitsValidator().run(new ValidatePushCommitsOperation(null, "com.ibm.team.git.operation.push", push, null),
				configuration, collector(), null);
	}

	@Test
	public void eachCommitOfAnotherCommitterIsOneProblem() throws Exception {
		run(new PushCommitInfo("1111111111111111111111111111111111111111", "2222222222222222222222222222222222222222", "ann",
				"refs/heads/main", PushCommitInfo.COMMIT_ADD,
				new PushCommitInfo.CommitInfo[] { commit("a1", "\"ann\""), commit("b2", "bob"), commit("c3", "Ann") }, null));

		assertEquals(2, fProblems.size());
		assertEquals("com.ibm.team.git.service.operationadvisor.pushOwnCommits", fProblems.get(0)[2]);
	}

	@Test
	public void branchDeletionIsNotChecked() throws Exception {
		run(new PushCommitInfo("1111111111111111111111111111111111111111", "0000000000000000000000000000000000000000", "ann",
				"refs/heads/topic", PushCommitInfo.BRANCH_DELETE,
				new PushCommitInfo.CommitInfo[] { commit("b2", "bob") }, null));

		assertEquals(0, fProblems.size());
	}
}
