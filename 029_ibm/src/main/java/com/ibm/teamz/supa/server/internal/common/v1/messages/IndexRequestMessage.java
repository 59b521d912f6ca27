/*
 * Carries one index request as a message: a message id passed up to AbstractMessage and one
 * IndexTaskRequestData payload. The nested classes give two kinds of payload, one naming a single
 * component and the hash id approved for removal, the other listing component id and task type
 * pairs. A receiver tells them apart by checking the runtime type of what getIndexTaskRequestData
 * returns.
 */
package com.ibm.teamz.supa.server.internal.common.v1.messages;

import com.ibm.teamz.supa.server.common.v1.messages.IIndexRequestMessage;
import com.ibm.teamz.supa.server.internal.common.AbstractMessage;

import java.io.Serializable;
import java.util.List;

public class IndexRequestMessage extends AbstractMessage implements IIndexRequestMessage {

    private static final long serialVersionUID = 1L;

    private final IndexTaskRequestData indexTaskRequestData;

    /**
     * Pairs one component id with the kind of indexing to run for it; both values are fixed at
     * construction and neither is checked for null.
     */
    public static class IndexTaskInfoElement implements Serializable {

		private static final long serialVersionUID = -5430441865792269296L;
		private final String componentId;
        private final IndexTaskType indexTaskType;

        public enum IndexTaskType {
            SYNCHRONIZATION, CHANGE
        }

        public IndexTaskInfoElement( String componentId,IndexTaskType indexTaskType) {
            this.componentId = componentId;
            this.indexTaskType = indexTaskType;
        }

        public String getComponentId() {
            return componentId;
        }

        public IndexTaskType getIndexTaskType() {
            return indexTaskType;
        }
    }

    /**
     * Marker interface with no methods; extending Serializable lets either payload be serialized
     * along with the message.
     */
    public interface IndexTaskRequestData extends Serializable {
    }

    public static class ApproveForRemovalTaskInfo implements IndexTaskRequestData {

		private static final long serialVersionUID = -110218150557727693L;
		private final String componentId;
        private final String approveToRemoveHashId;

        public ApproveForRemovalTaskInfo( String componentId,String approveToRemoveHashId) {
            this.componentId = componentId;
            this.approveToRemoveHashId = approveToRemoveHashId;
        }

        public String getComponentId() {
            return componentId;
        }

        public String getApproveToRemoveHashId() {
            return approveToRemoveHashId;
        }
    }

    public static class IndexTaskInfo implements IndexTaskRequestData {

		private static final long serialVersionUID = 1291991097102225366L;
		private final List<IndexTaskInfoElement> componentTaskPairs;

        /**
         * Keeps the caller's list itself rather than a copy, so later changes to that list are
         * seen through getComponentTaskPairs.
         */
        public IndexTaskInfo(List<IndexTaskInfoElement> componentTaskPairs) {
            this.componentTaskPairs = componentTaskPairs;
        }

        /**
         * @return the componentTaskPairs
         */
        public List<IndexTaskInfoElement> getComponentTaskPairs() {
            return componentTaskPairs;
        }
    }

    public IndexRequestMessage( Long messageId, IndexTaskRequestData indexTaskRequestData) {
        super(messageId);
        this.indexTaskRequestData = indexTaskRequestData;
    }

    /**
     * @return the indexTaskRequestData
     */
    @Override
    public IndexTaskRequestData getIndexTaskRequestData() {
        return indexTaskRequestData;
    }

    @Override
    public int getVersion() {
        // Fixed at 1 for every instance of this message class.
        return 1;
    }
}
