/*
 * Turns the per-item-type statistics map from IDBTableSizeService into an array of DBTableSizeDTO
 * rows, one row per map key. Rows come out in the map's iteration order. With the
 * DBTableSizeService shown, that map is a LinkedHashMap, so rows follow dependency-sorted package
 * order. Permission or query failures inside the service propagate unchanged as
 * TeamRepositoryException.
 */
package com.ibm.team.repository.migration.internal.stats;

import com.ibm.team.foundation.documentation.annotation.ArchitecturalComment;
import com.ibm.team.foundation.documentation.annotation.Comment;
import com.ibm.team.foundation.documentation.annotation.ServiceDescription;
import com.ibm.team.foundation.documentation.annotation.ServiceMotivation;
import com.ibm.team.foundation.documentation.annotation.ServiceName;
import com.ibm.team.foundation.documentation.annotation.Visibility;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.internal.IDBTableSizeRestService;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.model.DBTableSizeDTO;
import com.ibm.team.repository.common.model.ItemType;
import com.ibm.team.repository.common.model.RepositoryFactory;
import com.ibm.team.repository.service.AbstractService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@ServiceName("Database Table Size, REST-based Service") 
@Comment("Modeled REST Service. This service is used by the migration services to manage database table size, by providing a REST interface that DB Table Size Statistics.")  
@ServiceDescription("Migration service for supporting REST queries for database table size during migration </br>"
        + "This class implements IDBTableSizeRestService which extends ITeamRestService. The javadoc for that Interface contains the relevant method information. </br>"
        + "This class extends AbstractService. </br>")
@ServiceMotivation(" To provide database Table size via REST duing migrations.") 
@ArchitecturalComment("Migration Architecture. provide database statistics for table size. Uses IDBTableSizeService implementation to get data.") 
@Visibility("public") 
public class DBTableSizeRestService extends AbstractService implements IDBTableSizeRestService {

    @Override
    @Comment("returns DBTableSizeDTO array to provide DB table size Stats")
    public DBTableSizeDTO[] getDBTableSizeStats() throws TeamRepositoryException {
        // All permission auditing and querying happen inside this service call; this method only
        // reshapes its result.
        IDBTableSizeService tableSizeService = getService(IDBTableSizeService.class);
        Map<ItemType, QueryStatsResult> map = tableSizeService.getItemTypeSizeMap();
        Iterator<ItemType> iterator = map.keySet().iterator();
        // 30 is only an initial capacity; the list grows if there are more item types.
        List<DBTableSizeDTO> rows = new ArrayList<DBTableSizeDTO>(30);
        while (iterator.hasNext()) {
            ItemType itemType = iterator.next();
            DBTableSizeDTO row = createDTOForItemType(itemType, map);
            rows.add(row);
        }
        // An empty map yields an empty array, not null.
        return rows.toArray(new DBTableSizeDTO[rows.size()]);
    }

    /**
     * Builds one report row from the statistics collected for the given item type.
     */
    private DBTableSizeDTO createDTOForItemType(ItemType itemType, Map<ItemType, QueryStatsResult> map) {
        DBTableSizeDTO row = RepositoryFactory.eINSTANCE.createDBTableSizeDTO();
        // The key comes from the same map's key set, so a result is found for it. The DTO copies
        // its three counts unchanged, with content size in the service's summed FILE_SIZE/1024
        // units.
        QueryStatsResult result = map.get(itemType);
        // The component column is the name of the EPackage found for the type's namespace URI, so
        // that URI must resolve to a registered package.
        String component = ItemUtil.getEPackage(itemType.getNamespaceURI()).getName();
        row.setComponent(component);
        String typeName = itemType.getName();
        row.setTypeName(typeName);
        long itemCount = result.getItemCount();
        row.setItemCount(itemCount);
        long stateCount = result.getStateCount();
        row.setStateCount(stateCount);
        long contentSize = result.getContentSize();
        row.setContentSize(contentSize);
        return row;
    }
}
