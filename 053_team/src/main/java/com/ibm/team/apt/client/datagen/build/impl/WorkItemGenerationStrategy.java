/*
 * Builds a tree of work item builders as test data and then saves it. The configured hierarchy
 * drives creation through the node generator from getNodeGenerator: each new node is a
 * WorkItemBuilder named from fNameFormat and a running counter, with every configured attribute
 * generator applied to it. A child is attached to its parent both as a child builder and by a work
 * item link of fLinkType, while top-level nodes are collected in rootChildren. doGenerate saves
 * each collected root and resets the counter. The hierarchy must be set through heirarchy before
 * doGenerate runs, because doGenerate calls it directly.
 */
package com.ibm.team.apt.client.datagen.build.impl;

import com.ibm.team.apt.client.datagen.ITestSetup;
import com.ibm.team.apt.client.datagen.build.IAttributeGenerator;
import com.ibm.team.apt.client.datagen.build.IWorkItemGenerationStrategy;
import com.ibm.team.apt.client.datagen.build.StaticAttributeGenerator;
import com.ibm.team.apt.client.datagen.build.hierarchy.AbstractNodeGenerator;
import com.ibm.team.apt.client.datagen.build.hierarchy.IHierarchy;
import com.ibm.team.apt.client.datagen.build.hierarchy.INodeGenerator;
import com.ibm.team.links.common.registry.IEndPointDescriptor;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.rtc.common.internal.setup.builders.IArtifactBuilder;
import com.ibm.team.workitem.common.internal.setup.builders.WorkItemBuilder;
import com.ibm.team.workitem.common.model.IPriority;
import com.ibm.team.workitem.common.model.Identifier;

import java.util.ArrayList;

public class WorkItemGenerationStrategy extends AbstractDataGenerationStrategy
		implements IWorkItemGenerationStrategy {

	private IProjectArea fProjectArea;
	private int fGenerationCount;
	private IHierarchy fHierarchyStrategy;
	private IEndPointDescriptor fLinkType;
	/**
	 * Top-level builders gathered by addChildToRoot; doGenerate calls save only on these, and
	 * descendants are reachable only through addChildBuilder on their parents.
	 */
	private ArrayList<WorkItemBuilder> rootChildren = new ArrayList<WorkItemBuilder>();
	/**
	 * Applied in insertion order to each new item; type and priority append static generators to
	 * this list.
	 */
	private ArrayList<IAttributeGenerator> fAttributeGenerators = new ArrayList<IAttributeGenerator>();

	public WorkItemGenerationStrategy(StrategyParams params) {
		super(params);
	}

	public IWorkItemGenerationStrategy addAttributeGenerator(
			IAttributeGenerator generator) {
		fAttributeGenerators.add(generator);
		return this;
	}

	@Override
	protected void doGenerate() {
		// The node generator has to be installed before generate, since the hierarchy creates and
		// attaches nodes through it.
		fHierarchyStrategy.nodeGenerator(getNodeGenerator());
		fHierarchyStrategy.generate();
		for (WorkItemBuilder rootChild : rootChildren) {
			try {
				// A failed save is printed and the loop continues with the next root.
				rootChild.save();
			} catch (TeamRepositoryException e) {
				e.printStackTrace();
			}
		}
		// Resetting makes the next run number its items from 0 again.
		fGenerationCount = 0;
	}

	private WorkItemBuilder doGenerateWorkItem() {
		// The counter post-increments from 0, so with the format "Item %d" the third item created
		// is named "Item 2".
		String name = String.format(fNameFormat, fGenerationCount++);
		WorkItemBuilder generatedItem = $.workItem(name).summary(name)
				.projectArea(fProjectArea);
		for (IAttributeGenerator attributeGenerator : fAttributeGenerators) {
			attributeGenerator.setAttribute(generatedItem);
		}
		return generatedItem;
	}

	public IWorkItemGenerationStrategy projectArea(IProjectArea projectArea) {
		fProjectArea = projectArea;
		return this;
	}

	@Override
	protected String getDefaultNameFormat() {
		return "Item %d";
	}

	public IWorkItemGenerationStrategy heirarchy(IHierarchy hierarchy) {
		fHierarchyStrategy = hierarchy;
		return this;
	}

	/**
	 * Each call returns a new anonymous generator that writes into this strategy's shared counter,
	 * rootChildren and link type.
	 */
	public INodeGenerator<WorkItemBuilder, ITestSetup> getNodeGenerator() {
		return new AbstractNodeGenerator<WorkItemBuilder, ITestSetup>($) {

			@Override
			public WorkItemBuilder doCreateNode() {
				return doGenerateWorkItem();
			}

			@Override
			public void addChildToRoot(WorkItemBuilder child) {
				rootChildren.add(child);
			}

			@Override
			public void addChildToNode(WorkItemBuilder child,
					WorkItemBuilder parent) {
				// The child is registered as a builder of the parent and also linked with
				// fLinkType.
				parent.addChildBuilder(new IArtifactBuilder[] { child });
				parent.addWorkItemLink(child, fLinkType);
			}

		};
	}

	public IWorkItemGenerationStrategy linkType(IEndPointDescriptor linkType) {
		fLinkType = linkType;
		return this;
	}

	/**
	 * Each call adds another static generator, so calling it twice applies both values in order
	 * and the later one is set last.
	 */
	public IWorkItemGenerationStrategy type(String typeString) {
		addAttributeGenerator(new StaticAttributeGenerator<String>(
				WorkItemBuilder.TYPE, typeString));
		return this;
	}

	public IWorkItemGenerationStrategy priority(Identifier<IPriority> priority) {
		addAttributeGenerator(new StaticAttributeGenerator<Identifier<IPriority>>(
				WorkItemBuilder.PRIORITY, priority));
		return this;
	}

}
