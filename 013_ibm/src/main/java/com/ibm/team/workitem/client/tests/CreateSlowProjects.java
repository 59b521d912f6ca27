/*
 * Builds large test data sets in a work item repository through the $ builders. One method makes a
 * project area with chains of nested team areas, each filled with new contributors, and another a
 * project area with many direct members. The active test makes a project area whose team areas are
 * then referenced by a tree of categories. Contributors come from aContributor, which mixes first
 * and last names from NAMES and relies on getUserId and the instance set fCreated for distinct
 * user ids.
 */
package com.ibm.team.workitem.client.tests;

import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IRole;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.process.common.internal.setup.builders.ProjectAreaBuilder;
import com.ibm.team.process.common.internal.setup.builders.TeamAreaBuilder;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.workitem.common.internal.setup.builders.CategoryBuilder;
import com.ibm.team.workitem.common.model.ICategory;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

public class CreateSlowProjects extends WorkItemIntegrationTestCase {

	
	/**
	 * Each structure is one top-level team area plus a chain of TEAM_AREA_DEPTH nested children,
	 * so 10 structures give 10 × 11 = 110 team areas.
	 */
	private static final int TEAM_AREA_STRUCTURES = 10;
	private static final int TEAM_AREA_DEPTH = 10;
	private static final int TEAM_MEMBERS_IN_PROJECT_AREA = 10000;
	/**
	 * Contributors created for each team area; with 110 team areas this gives 11,000 saved
	 * contributors.
	 */
	private static final int TEAM_MEMBERS_IN_TEAM_AREA = 100;

	
	
	/**
	 * Creates a project area with many team areas and team members.
	 * 
	 * @throws Exception
	 */
	public void _testCreateProjectsWithManyTeamsAndTeamMembers() throws Exception {
		System.out.println(fgTeamRepository.getRepositoryURI());
		
		// The UUID suffix keeps the project area name unique from one run to the next.
		ProjectAreaBuilder builder = $.projectArea().name("Project With Many Team Areas and Members - " + UUID.generate().getUuidValue()).developmentLine($.developmentLine());
		List<TeamAreaBuilder> teams = new ArrayList<TeamAreaBuilder>();
		for (int i = 0; i < TEAM_AREA_STRUCTURES; i++) {
			TeamAreaBuilder parent = $.teamArea();
			builder.teamArea(parent);
			teams.add(parent);
			
			// Each new child is attached to the previous area and then becomes the parent, so the
			// areas form a straight chain rather than siblings.
			for (int j = 0; j < TEAM_AREA_DEPTH; j++) {
				TeamAreaBuilder child = $.teamArea();
				parent.teamArea(child);
				parent = child;
				teams.add(child);
			}
		}
		
		// teams holds every area of every chain, the top-level ones included, so each one gets its
		// own members.
		for (TeamAreaBuilder t : teams) {
			for (int i = 0; i < TEAM_MEMBERS_IN_TEAM_AREA; i++) {
				IContributor contributor = aContributor();
				t.member(contributor, new IRole[0]);
			}
		}
		
		
		// No team area builder is saved on its own; all of them are attached to builder before
		// this single save.
		builder.save();
	}	
	
	public void _testCreateProjectsWithManyUsers() throws Exception {
		ProjectAreaBuilder builder = $.projectArea().name("Project With Many Members - " + UUID.generate().getUuidValue()).developmentLine($.developmentLine());
		
		System.out.println("Creating users... ");
		for (int i = 0; i < TEAM_MEMBERS_IN_PROJECT_AREA; i++) {
			IContributor contributor = aContributor();
			builder.member(contributor, new IRole[0]);
		}
		
		builder.save();
	}
	
	
	
	/**
	 * Creates a project area with a complex Team Structure and a Category Structure
	 * that references it.
	 * 
	 * @throws Exception
	 */
	public void testCreateProjectWithComplexTeamAreaStructureAndCategoryStructure() throws Exception {
		ProjectAreaBuilder projectAreaBuilder = $.projectArea().name("Project Area With Complex Team Structure - " + UUID.generate().getUuidValue()).developmentLine($.developmentLine());
		
		List<String> teamAreas = new ArrayList<String>();
		for (int i = 0; i < 300; i++)
		{
			String num = Integer.toString(i);
			// Each iteration adds a chain A<i> containing B<i> containing C<i>, and the names are
			// kept so that $.get can return the areas later; 300 iterations give 900 names in
			// teamAreas.
			projectAreaBuilder.teamArea($.teamArea("A" + num).teamArea($.teamArea("B" + num).teamArea($.teamArea("C" + num))));
			teamAreas.add("A" + num);
			teamAreas.add("B" + num);
			teamAreas.add("C" + num);
		}
		
		// The project area is saved before any category is built, because each category is bound
		// to the saved area.
		IProjectArea area = (IProjectArea) projectAreaBuilder.save();
		
		List<String> categories = new ArrayList<String>();
		// The fixed seed makes every run pick the same team areas and parents.
		final Random r = new Random(2342);
		for (int i = 0; i < 300; i++)
		{
			String cId = Integer.toString(i);
			CategoryBuilder builder = $.category(cId).projectArea(area);
			
			// Each category gets between 0 and 9 team areas.
			int teamAreaCount = r.nextInt(10);
			HashSet<String> added = new HashSet<String>();
			for (int j = 0; j < teamAreaCount; j++) {
				String id;
				// Redraws until an unused name comes up; with at most 9 picks from 900 names the
				// loop ends quickly.
				do {
					id = teamAreas.get(r.nextInt(teamAreas.size()));
				} while(added.contains(id));
				added.add(id);
				builder.teamAreas(new ITeamAreaHandle[] { (ITeamAreaHandle)$.get(id) });
			}
			
			// cId is added only after the draw, so a category never becomes its own parent and the
			// tree has no cycles.
			if (r.nextBoolean())
				builder.parentCategory((ICategory) $.get(categories.get(r.nextInt(categories.size()))));
			categories.add(cId);
			
			
			
			builder.save();

		}
		
		
	}
	
	
	public static final String NAMES = 
		"Eveline Hofstetter|Nia Winstead|Eliz Baur|Les Beckerman|Sherri Cox|" +
		"Elmira Taft|Wilfred Raskin|Bunny Mickelsen|Rupert Wilcoxen|Deonna Stocking|" +
		"Stacy Nieves|Athena Lindamood|Dwayne Boss|Ismael Greenawalt|Deb Chmura|" +
		"Wendi Fricks|Season Goss|Golden Clifford|Alec Hong|Taunya Antonucci|" +
		"Curt Rowton|Garth Flatley|Madlyn Wyland|Tona Kovar|Paul Dameron|" +
		"Louis Hawker|Janett Yoshioka|Piper Ito|Quinn Schwan|Lasonya Loewen|" +
		"Kayla Vendetti|Mikaela Sauage|Alton Mahar|Misti Cooperman|Jeannette Robinett|" +
		"Arie Corral|Kaye Hilden|Imogene Schwein|Shellie Vannatter|Lynelle Lewin|" +
		"Meagan Ebbert|Philomena Breen|Romeo Churchwell|Glen Hagaman|Mindi Crusoe|" +
		"Brianna Goltz|Klara Weisbrod|Avril Brannum|Vernon Morales|Adena Lasky";
	
	private Set<String> fCreated = new HashSet<String>();
	private IContributor aContributor() throws TeamRepositoryException {
		// The first and last names come from two separate random entries, so they mix, for example
		// the first name of one entry with the surname of another; every entry needs a
		// space-separated second word.
		String[] names = NAMES.split("\\|");
		Random r = new Random();
		String firstName = names[r.nextInt(names.length)].split(" ")[0];
		String lastName = names[r.nextInt(names.length)].split(" ")[1];
		
		String name = firstName + " " + lastName;
		String userId = getUserId(name);
		
		IContributor contributor = (IContributor) $.contributor().userId(userId).name(name).email(userId + "@none.com").save();
		return contributor;
	}
	
	
	/**
	 * Builds an id by dropping spaces and keeping each remaining character with an even chance, so
	 * "AbCd" may become "Ad". An empty result is replaced by a number below 1000, and a result
	 * already in fCreated gets numbers below 50 appended until it is not. A UUID suffix is always
	 * added before the id is recorded.
	 */
	private String getUserId(String name) {
		Random r = new Random();
		name = name.replace(" ", "");
		
		// Randomly scrap characters of the name
		StringBuilder userid = new StringBuilder();
		for (int i = 0; i < name.length(); i++) {
			if (r.nextBoolean())
				userid.append(name.charAt(i));
		}
		
		if (userid.length() == 0)
			userid.append(r.nextInt(1000));
		
		while (fCreated.contains(userid.toString()))
			userid.append(r.nextInt(50));
		
		
		userid.append(UUID.generate().getUuidValue());
		fCreated.add(userid.toString());
		return userid.toString();
	}
	
}
