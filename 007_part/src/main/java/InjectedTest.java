/*
 * Builds a JUnit 3 test suite by putting build settings into a map and passing it to
 * PluginAutomaticTestBuilder, whose result is the suite the runner executes.
 */
import java.util.HashMap;
import java.util.Map;

import junit.framework.Test;
import junit.framework.TestCase;

import org.jvnet.hudson.test.PluginAutomaticTestBuilder;

public class InjectedTest extends TestCase {
    
    /**
     * JUnit 3 runners call this static suite() method to get the tests, rather than looking for
     * test methods on this class.
     */
    public static Test suite() throws Exception {
        System.out.println("Running tests for org.jenkins-ci.plugins:teamconcert-git:2.0.2");
        
        // Raw map: every key and value put below is a String.
        Map parameters = new HashMap();

        parameters.put("basedir","/home/testuser/rtc-workspaces/release_wksp_702/git/teamconcert-git-plugin/com.ibm.team.git.build.hjplugin/target/checkout/com.ibm.team.git.build.hjplugin");

        parameters.put("artifactId","teamconcert-git");

        parameters.put("packaging","hpi");

        parameters.put("outputDirectory","/home/testuser/rtc-workspaces/release_wksp_702/git/teamconcert-git-plugin/com.ibm.team.git.build.hjplugin/target/checkout/com.ibm.team.git.build.hjplugin/target/classes");

        parameters.put("testOutputDirectory","/home/testuser/rtc-workspaces/release_wksp_702/git/teamconcert-git-plugin/com.ibm.team.git.build.hjplugin/target/checkout/com.ibm.team.git.build.hjplugin/target/test-classes");

        // Given as the string "true", not a Boolean.
        parameters.put("requirePI","true");
        
        return PluginAutomaticTestBuilder.build(parameters);
    }
}
