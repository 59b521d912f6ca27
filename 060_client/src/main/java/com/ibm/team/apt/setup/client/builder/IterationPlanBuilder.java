package com.ibm.team.apt.setup.client.builder;

import com.ibm.team.apt.common.IIterationPlanRecord;
import com.ibm.team.apt.setup.client.internal.builder.IterationPlanBuilderImpl;
import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.foundation.setup.client.builder.AbstractItemBuilder;
import com.ibm.team.foundation.setup.client.repository.IPredefinedArtifact;
import com.ibm.team.foundation.setup.client.repository.ISetupContext;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.repository.common.IContributorHandle;

/**
 * Builder to create iteration plans (and attached wiki pages) and stage their creation.
 *
 */
public abstract class IterationPlanBuilder extends AbstractItemBuilder<IIterationPlanRecord> {

	/**
	 * Builder to create wiki pages and stage their creation. Instances of this class should only be created from within {@link IterationPlanBuilder}.
	 * 
	 */
	public interface IAttachedPageBuilder {
		/**
		 * Set the name of the attached page.
		 * 
		 * @param name the name of the page.
		 * @return this builder.
		 */
		IAttachedPageBuilder name(String name);

		/**
		 * Set the creator of the attached page.
		 * 
		 * @param creator the creator of the page.
		 * @return this builder.
		 */
		IAttachedPageBuilder creator(IContributorHandle creator);

		/**
		 * Set content of the attached page. The content will be interpreted as &quot;text/plain&quot;. If not set, the page
		 * is empty.
		 * 
		 * @param content the content of the page.
		 * @return this builder.
		 */
		IAttachedPageBuilder content(String content);

		/**
		 * Finalize the configuration of the attached page and return to the calling iteration plan builder.
		 * 
		 * @return the iteration plan builder.
		 */
		IterationPlanBuilder done();
	}

	/**
	 * Protected so that only subclasses can be instantiated; callers obtain a builder through
	 * create. The setup context goes to the base builder, and the implementation later reads the
	 * repository and client libraries from it when the plan is built.
	 */
	protected IterationPlanBuilder(ISetupContext projectSetupContext) {
		super(projectSetupContext);
	}

	/**
	 * Create new builder from given setup context.
	 * 
	 * @param context the setup context.
	 * @return the new plan builder.
	 */
	public static IterationPlanBuilder create(ISetupContext context) {
		// Every call returns a new, independent builder, so settings never carry over from one
		// plan to the next. The plain setters only record values in memory; the plan and its
		// attached pages are created only when doBuild runs. Nothing is written to the repository
		// before that point, so abandoning a configured builder leaves no partial plan behind.
		return new IterationPlanBuilderImpl(context);
	}

	/**
	 * Set predefined resource.
	 * 
	 * @param artifact the predefined resource.
	 * @return this builder.
	 */
	abstract public IterationPlanBuilder predefined(IPredefinedArtifact<IIterationPlanRecord> artifact);

	/**
	 * Set the name of the iteration plan.
	 * 
	 * @param name the name of the plan.
	 * @return this builder.
	 */
	abstract public IterationPlanBuilder name(String name);

	/**
	 * Set the process area for the iteration plan.
	 * 
	 * @param processArea the owning process area.
	 * @return this builder.
	 */
	abstract public IterationPlanBuilder processArea(IProcessAreaHandle processArea);

	/**
	 * Set the process area for the iteration plan. The predefined process area is retrieved from the setup context.
	 * 
	 * @param processArea the predefined process area.
	 * @return this builder.
	 */
	abstract public IterationPlanBuilder processArea(IPredefinedArtifact<? extends IProcessArea> processArea);

	/**
	 * Set the iteration for the iteration plan.
	 * 
	 * @param iteration the iteration of the plan.
	 * @return this builder.
	 */
	abstract public IterationPlanBuilder iteration(IIterationHandle iteration);

	/**
	 * Set the iteration for the iteration plan. The predefined iteration is retrieved from the setup context.
	 * 
	 * @param iteration the predefined iteration.
	 * @return this builder.
	 */
	abstract public IterationPlanBuilder iteration(IPredefinedArtifact<IIteration> iteration);

	/**
	 * Sets the type of the iteration plan. If not set, the plan type is left unchanged.
	 * @param planType the given plan type.
	 * @return this builder.
	 */
	abstract public IterationPlanBuilder planType(String planType);

	/**
	 * Sets the content of the overview page of the iteration plan.
	 * 
	 * @param content the content as {@link XMLString}.
	 * @return the iteration plan builder.
	 */
	abstract public IterationPlanBuilder overviewPage(XMLString content);

	/**
	 * Returns a builder for an attached wiki page of this iteration plan.
	 * 
	 * @param wikiId the wiki id for this page.
	 * @return a dedicated builder that returns to the iteration plan builder on completion.
	 */
	abstract public IAttachedPageBuilder attachedPage(String wikiId);

}
