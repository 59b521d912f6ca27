/*
 * Contract for turning objects into a table of text: columns supply headings and per-object cell
 * text, and a replaceable row formatter writes the header, heading, data and footer rows into a
 * shared buffer.
 */
package com.ibm.team.repository.service.diagnostic.util;

import java.util.List;

public interface ITabulator<P, T> {

  public interface IColumn<P, T> {

    public String getData(P printer, T object);

    public String getHeading();

  }

  public interface IRowFormatter<P, T> {
    public void formatDataRowOn(StringBuffer buffer, List<IColumn<P, T>> columns, T object);

    public void formatFooterRowOn(StringBuffer buffer, List<IColumn<P, T>> columns, T... objects);
    
    public void formatHeaderRowOn(StringBuffer buffer, List<IColumn<P, T>> columns, T... objects);

    public void formatHeadingRowOn(StringBuffer buffer, List<IColumn<P, T>> columns);
  }

  public void setRowFormatter(IRowFormatter<P, T> rowFormatter);

  public String tabulate(List<IColumn<P, T>> columns, T... objects);

}
