/*
 * Turns a plan mode DTO into the planning API's view of it: bar setting, view, sort and group
 * modes, filters, columns, color rules and plan checks. Getters read the source DTO afresh on each
 * call. Those returning descriptions build new wrapper objects every time, so nothing is cached,
 * and column and color descriptions get new random identifiers per call. Missing filter, column,
 * color or check arrays give empty results rather than null. getColumns fills in missing widths
 * from ColumnDescription's default weights.
 */
package com.ibm.team.apt.web.client.internal.items.planning;

import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSNumbers;
import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.UIItemHandle;
import com.ibm.team.apt.api.common.planning.Bars;
import com.ibm.team.apt.api.common.planning.IColorizeDescription;
import com.ibm.team.apt.api.common.planning.IColumnDescription;
import com.ibm.team.apt.api.common.planning.IConfigurationElement;
import com.ibm.team.apt.api.common.planning.IPlanMode;
import com.ibm.team.apt.api.common.planning.IPlanningAttributeDescription;
import com.ibm.team.apt.web.client.internal.dto.ColorizeDTO;
import com.ibm.team.apt.web.client.internal.dto.ColumnDescriptorDTO;
import com.ibm.team.apt.web.client.internal.dto.ConfigurationDTO;
import com.ibm.team.apt.web.client.internal.dto.ParameterDTO;
import com.ibm.team.apt.web.client.internal.dto.PlanMode2DTO;
import com.ibm.team.apt.web.client.internal.items.UIItem;
import com.ibm.team.apt.web.client.internal.util.ArrayUtil;

@SuppressWarnings("restriction")
public class PlanMode<T extends PlanMode2DTO> extends UIItem<T> implements IPlanMode {

  public PlanMode(T source) {
    super(source);
  }

  @Override
  public String getId() {
    return fSource.id;
  }

  public Bars getBarsConfiguration() {
    return Bars.fromValue(fSource.barMode);
  }

  public IConfigurationElement getViewMode() {
    return new ViewModeDescription(fSource.viewMode);
  }

  /**
   * Returns only a handle built from the stored group mode value, not a description object as the
   * view and sort modes do.
   */
  public IUIItemHandle<IConfigurationElement> getGroupMode() {
    return UIItemHandle.<IConfigurationElement> fromHandle(fSource.groupMode);
  }

  public IConfigurationElement getSortMode() {
    return new SortModeDescription(fSource.sortMode);
  }

  /**
   * Creates one FilterDescription per filter DTO, in DTO order; a null filters array gives an
   * empty result.
   */
  public IConfigurationElement[] getFilters() {
    JSArray<IConfigurationElement> result = new JSArray<IConfigurationElement>();
    if (fSource.filters != null) {
      for (ConfigurationDTO filter : fSource.filters) {
        result.push(new FilterDescription(filter));
      }
    }
    return result.toArray();
  }

  public IColumnDescription[] getColumns() {
    ColumnDescriptorDTO[] columnDTOs = fSource.columns;
    IColumnDescription[] result = JSArrays.create();
    if (columnDTOs != null) {
      // The first pass fills widths. A stored width string is parsed as an integer, and a missing
      // one takes the default weight for the column's attribute id; for example, the summary
      // column gets 100 and an unlisted attribute gets 10.
      int[] widths = new int[columnDTOs.length];
      int nullWidthCount = 0;
      for (int i = 0; i < columnDTOs.length; i++) {
        if (columnDTOs[i].width == null) {
          nullWidthCount++;
          Integer width = ColumnDescription.getDefaultColumnWidth(ColumnDescription
            .getColumnIdFromHandleValue(columnDTOs[i].attribute));
          widths[i] = width != null ? width.intValue() : 10;
        } else {
          widths[i] = JSNumbers.parseInt(columnDTOs[i].width);
        }
      }
      // adjust the column widths if no widths were set initially
      if (nullWidthCount == widths.length) {
        // Applies only when every width was missing. For example, summary and id columns without
        // widths start as 100 and 7 before ArrayUtil.normalize scales them against 100. When
        // widths are mixed, defaults sit beside parsed widths unscaled.
        ArrayUtil.normalize(widths, 100);
      }

      // The second pass builds descriptions in DTO order, using the same index into widths and
      // columnDTOs. It turns each width back into a string and copies that column's parameters.
      for (int i = 0; i < widths.length; i++) {
        ColumnDescription columnDesc = new ColumnDescription(JSNumbers.toString(widths[i]), columnDTOs[i].attribute);
        ParameterDTO[] parameters = columnDTOs[i].parameters;
        if (parameters != null) {
          for (int j = 0; j < parameters.length; j++) {
            columnDesc.setParameter(parameters[j].key, parameters[j].value);
          }
        }
        JSArrays.push(result, columnDesc);
      }
      return result;
    } else {
      return result;
    }
  }

  /**
   * Each color DTO becomes a new ColorizeDescription with its label, expression, color, enabled
   * flag and priority. Because the identifier comes from a fresh UUID, repeated calls return
   * descriptions with different identifiers.
   */
  public IColorizeDescription[] getColors() {
    IColorizeDescription[] result = JSArrays.create();
    ColorizeDTO[] colorDTOs = fSource.colors;
    if (colorDTOs != null) {
      for (int i = 0; i < colorDTOs.length; i++) {
        ColorizeDescription desc = new ColorizeDescription(colorDTOs[i].label, colorDTOs[i].expression,
          colorDTOs[i].color, colorDTOs[i].enabled, colorDTOs[i].priority);
        JSArrays.push(result, desc);
      }
      return result;
    } else {
      return result;
    }
  }

  /**
   * Wraps each stored check handle value into an item handle, keeping their order. The array is
   * built untyped and returned as attribute description handles.
   */
  public IUIItemHandle<IPlanningAttributeDescription>[] getPlanChecks() {
    IUIItemHandle[] result = JSArrays.create();
    String[] handleValues = fSource.checks;
    if (handleValues != null) {
      for (int i = 0; i < handleValues.length; i++) {
        IUIItemHandle<IUIItem> handle = UIItemHandle.<IUIItem> fromHandle(handleValues[i]);
        JSArrays.push(result, handle);
      }
      return result;
    } else {
      return result;
    }
  }
}
