package com.ibm.team.apt.api.common.planning;

/**
 * Facade for re-formatting {@link IProgressInformation} into various progress labels.
 */
public interface IProgressLabelProvider {

	/**
	 * @return the ratio of filled vs. unfilled part of the bar in the range of 0..1;
	 */
	public double getFillLevel(IProgressInformation info);

	/**
	 * @return the ratio of the 'Done'-part of the bar in the range of 0..1;
	 */
	public double[] getDoneRange(IProgressInformation info);

	/**
	 * @return the ratio of the 'Projection'-part of the bar in the range of 0..1;
	 */
	public double[] getProjectionRange(IProgressInformation info);

	/**
	 * @return the ratio of the 'Delta'-part of the bar in the range of 0..1;
	 */
	public double getDeltaDirection(IProgressInformation info);

	/**
	 * @return a warning message or null
	 */
	public String getMessage(IProgressInformation info);
	
	/**
	 * @return the quality of planning progress label.
	 */
	public String getQualityText(IProgressInformation info);
	
	/**
	 * @return the progress label.
	 */
	public String getProgressText(IProgressInformation info);
	
	/**
	 * @return the 'open vs closed' progress label.
	 */
	public String getOpenCloseText(IProgressInformation info);

	/**
	 * @return the tooltip message.
	 */
	public String getTooltipText(IProgressInformation info);
	
	/**
	 * @return the label for progress on the time axis.
	 */
	public String getUnitsLabel(IProgressInformation.Unit unit);

	/**
	 * @return the short label for progress on the time axis.
	 */
	public String getUnitsShortLabel(IProgressInformation.Unit unit);
	
	/**
	 * @return a list of label/value pairs contributing to the progress.
	 */
	public IDescription[] getAllDescriptions(IProgressInformation prgInfo);
	
	/**
	 * @return a label describing the reason, why this progress information was not shown (is was removed by a filter).
	 */
	public String getConfigurationMissingMessage();

	/**
	 * Description structure for representing contributing parts of a progress label.
	 */
	public interface IDescription {
		/**
		 * @return the (translated) label of this part of the progress label.
		 */
		public String getLabel();
		/**
		 * @return the (formatted) value display of this part of the progress label.
		 */
		public String getValue();
	}
}
