package com.ibm.team.repository.service.internal.dto;

/**
 * One facet of a counter: its count, minimum, maximum, average, total and standard deviation.
 *
 * @see com.ibm.team.repository.service.internal.dto.DtoPackage#getCounterFacetDTO()
 */
public interface CounterFacetDTO {

	public String getName();
	public void setName(String value);
	public void unsetName();
	public boolean isSetName();
	public long getCount();
	public void setCount(long value);
	public double getMin();
	public void setMin(double value);
	public double getMax();
	public void setMax(double value);
	public double getStdv();
	public void setStdv(double value);
	public double getTotal();
	public void setTotal(double value);
	public CounterType getCounterType();
	public void setCounterType(CounterType value);
	public double getAverage();
	public void setAverage(double value);

}
