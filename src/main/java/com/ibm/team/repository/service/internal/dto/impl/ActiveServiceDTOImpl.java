package com.ibm.team.repository.service.internal.dto.impl;

import com.ibm.team.repository.service.internal.dto.ActiveServiceDTO;
import com.ibm.team.repository.service.internal.dto.DtoPackage;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * The DTO of the same name, with its features kept in fields.
 * Each single-valued feature keeps whether it is set in a bit of ALL_FLAGS, apart from its value.
 */
public class ActiveServiceDTOImpl extends EObjectImpl implements ActiveServiceDTO {

    /**
     * One bit a single-valued feature of this class: set while the feature holds a value.
     */
    protected int ALL_FLAGS = 0;

    protected ActiveServiceDTOImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return DtoPackage.Literals.ACTIVE_SERVICE_DTO;
    }

    protected static final String SERVICE_EDEFAULT = null;
    protected String service = SERVICE_EDEFAULT;

    protected static final int SERVICE_ESETFLAG = 1 << 0;

    public String getService() {
        return service;
    }

    public void setService(String newService) {
        String oldService = service;
        service = newService;
        boolean oldServiceESet = (ALL_FLAGS & SERVICE_ESETFLAG) != 0;
        ALL_FLAGS |= SERVICE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 0, oldService, service, !oldServiceESet));
    }

    public void unsetService() {
        String oldService = service;
        boolean oldServiceESet = (ALL_FLAGS & SERVICE_ESETFLAG) != 0;
        service = SERVICE_EDEFAULT;
        ALL_FLAGS &= ~SERVICE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 0, oldService, SERVICE_EDEFAULT,
                oldServiceESet));
    }

    public boolean isSetService() {
        return (ALL_FLAGS & SERVICE_ESETFLAG) != 0;
    }

    protected static final String METHOD_EDEFAULT = null;
    protected String method = METHOD_EDEFAULT;

    protected static final int METHOD_ESETFLAG = 1 << 1;

    public String getMethod() {
        return method;
    }

    public void setMethod(String newMethod) {
        String oldMethod = method;
        method = newMethod;
        boolean oldMethodESet = (ALL_FLAGS & METHOD_ESETFLAG) != 0;
        ALL_FLAGS |= METHOD_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 1, oldMethod, method, !oldMethodESet));
    }

    public void unsetMethod() {
        String oldMethod = method;
        boolean oldMethodESet = (ALL_FLAGS & METHOD_ESETFLAG) != 0;
        method = METHOD_EDEFAULT;
        ALL_FLAGS &= ~METHOD_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 1, oldMethod, METHOD_EDEFAULT,
                oldMethodESet));
    }

    public boolean isSetMethod() {
        return (ALL_FLAGS & METHOD_ESETFLAG) != 0;
    }

    protected static final long START_TIME_EDEFAULT = 0L;
    protected long startTime = START_TIME_EDEFAULT;

    protected static final int START_TIME_ESETFLAG = 1 << 2;

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long newStartTime) {
        long oldStartTime = startTime;
        startTime = newStartTime;
        boolean oldStartTimeESet = (ALL_FLAGS & START_TIME_ESETFLAG) != 0;
        ALL_FLAGS |= START_TIME_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 2, oldStartTime, startTime,
                !oldStartTimeESet));
    }

    public void unsetStartTime() {
        long oldStartTime = startTime;
        boolean oldStartTimeESet = (ALL_FLAGS & START_TIME_ESETFLAG) != 0;
        startTime = START_TIME_EDEFAULT;
        ALL_FLAGS &= ~START_TIME_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 2, oldStartTime, START_TIME_EDEFAULT,
                oldStartTimeESet));
    }

    public boolean isSetStartTime() {
        return (ALL_FLAGS & START_TIME_ESETFLAG) != 0;
    }

    protected static final String STACKTRACE_EDEFAULT = null;
    protected String stacktrace = STACKTRACE_EDEFAULT;

    protected static final int STACKTRACE_ESETFLAG = 1 << 3;

    public String getStacktrace() {
        return stacktrace;
    }

    public void setStacktrace(String newStacktrace) {
        String oldStacktrace = stacktrace;
        stacktrace = newStacktrace;
        boolean oldStacktraceESet = (ALL_FLAGS & STACKTRACE_ESETFLAG) != 0;
        ALL_FLAGS |= STACKTRACE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 3, oldStacktrace, stacktrace,
                !oldStacktraceESet));
    }

    public void unsetStacktrace() {
        String oldStacktrace = stacktrace;
        boolean oldStacktraceESet = (ALL_FLAGS & STACKTRACE_ESETFLAG) != 0;
        stacktrace = STACKTRACE_EDEFAULT;
        ALL_FLAGS &= ~STACKTRACE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 3, oldStacktrace, STACKTRACE_EDEFAULT,
                oldStacktraceESet));
    }

    public boolean isSetStacktrace() {
        return (ALL_FLAGS & STACKTRACE_ESETFLAG) != 0;
    }

    protected static final String USER_ID_EDEFAULT = null;
    protected String userId = USER_ID_EDEFAULT;

    protected static final int USER_ID_ESETFLAG = 1 << 4;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String newUserId) {
        String oldUserId = userId;
        userId = newUserId;
        boolean oldUserIdESet = (ALL_FLAGS & USER_ID_ESETFLAG) != 0;
        ALL_FLAGS |= USER_ID_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 4, oldUserId, userId, !oldUserIdESet));
    }

    public void unsetUserId() {
        String oldUserId = userId;
        boolean oldUserIdESet = (ALL_FLAGS & USER_ID_ESETFLAG) != 0;
        userId = USER_ID_EDEFAULT;
        ALL_FLAGS &= ~USER_ID_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 4, oldUserId, USER_ID_EDEFAULT,
                oldUserIdESet));
    }

    public boolean isSetUserId() {
        return (ALL_FLAGS & USER_ID_ESETFLAG) != 0;
    }

    protected static final long THREAD_ID_EDEFAULT = 0L;
    protected long threadId = THREAD_ID_EDEFAULT;

    protected static final int THREAD_ID_ESETFLAG = 1 << 5;

    public long getThreadId() {
        return threadId;
    }

    public void setThreadId(long newThreadId) {
        long oldThreadId = threadId;
        threadId = newThreadId;
        boolean oldThreadIdESet = (ALL_FLAGS & THREAD_ID_ESETFLAG) != 0;
        ALL_FLAGS |= THREAD_ID_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 5, oldThreadId, threadId,
                !oldThreadIdESet));
    }

    public void unsetThreadId() {
        long oldThreadId = threadId;
        boolean oldThreadIdESet = (ALL_FLAGS & THREAD_ID_ESETFLAG) != 0;
        threadId = THREAD_ID_EDEFAULT;
        ALL_FLAGS &= ~THREAD_ID_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 5, oldThreadId, THREAD_ID_EDEFAULT,
                oldThreadIdESet));
    }

    public boolean isSetThreadId() {
        return (ALL_FLAGS & THREAD_ID_ESETFLAG) != 0;
    }

    protected static final String SERVICE_ID_EDEFAULT = null;
    protected String serviceId = SERVICE_ID_EDEFAULT;

    protected static final int SERVICE_ID_ESETFLAG = 1 << 6;

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String newServiceId) {
        String oldServiceId = serviceId;
        serviceId = newServiceId;
        boolean oldServiceIdESet = (ALL_FLAGS & SERVICE_ID_ESETFLAG) != 0;
        ALL_FLAGS |= SERVICE_ID_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 6, oldServiceId, serviceId,
                !oldServiceIdESet));
    }

    public void unsetServiceId() {
        String oldServiceId = serviceId;
        boolean oldServiceIdESet = (ALL_FLAGS & SERVICE_ID_ESETFLAG) != 0;
        serviceId = SERVICE_ID_EDEFAULT;
        ALL_FLAGS &= ~SERVICE_ID_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 6, oldServiceId, SERVICE_ID_EDEFAULT,
                oldServiceIdESet));
    }

    public boolean isSetServiceId() {
        return (ALL_FLAGS & SERVICE_ID_ESETFLAG) != 0;
    }

    protected static final String USER_NAME_EDEFAULT = null;
    protected String userName = USER_NAME_EDEFAULT;

    protected static final int USER_NAME_ESETFLAG = 1 << 7;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String newUserName) {
        String oldUserName = userName;
        userName = newUserName;
        boolean oldUserNameESet = (ALL_FLAGS & USER_NAME_ESETFLAG) != 0;
        ALL_FLAGS |= USER_NAME_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 7, oldUserName, userName,
                !oldUserNameESet));
    }

    public void unsetUserName() {
        String oldUserName = userName;
        boolean oldUserNameESet = (ALL_FLAGS & USER_NAME_ESETFLAG) != 0;
        userName = USER_NAME_EDEFAULT;
        ALL_FLAGS &= ~USER_NAME_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 7, oldUserName, USER_NAME_EDEFAULT,
                oldUserNameESet));
    }

    public boolean isSetUserName() {
        return (ALL_FLAGS & USER_NAME_ESETFLAG) != 0;
    }

    protected static final String ITEM_ID_EDEFAULT = null;
    protected String itemId = ITEM_ID_EDEFAULT;

    protected static final int ITEM_ID_ESETFLAG = 1 << 8;

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String newItemId) {
        String oldItemId = itemId;
        itemId = newItemId;
        boolean oldItemIdESet = (ALL_FLAGS & ITEM_ID_ESETFLAG) != 0;
        ALL_FLAGS |= ITEM_ID_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 8, oldItemId, itemId, !oldItemIdESet));
    }

    public void unsetItemId() {
        String oldItemId = itemId;
        boolean oldItemIdESet = (ALL_FLAGS & ITEM_ID_ESETFLAG) != 0;
        itemId = ITEM_ID_EDEFAULT;
        ALL_FLAGS &= ~ITEM_ID_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 8, oldItemId, ITEM_ID_EDEFAULT,
                oldItemIdESet));
    }

    public boolean isSetItemId() {
        return (ALL_FLAGS & ITEM_ID_ESETFLAG) != 0;
    }

    protected static final String THREAD_NAME_EDEFAULT = null;
    protected String threadName = THREAD_NAME_EDEFAULT;

    protected static final int THREAD_NAME_ESETFLAG = 1 << 9;

    public String getThreadName() {
        return threadName;
    }

    public void setThreadName(String newThreadName) {
        String oldThreadName = threadName;
        threadName = newThreadName;
        boolean oldThreadNameESet = (ALL_FLAGS & THREAD_NAME_ESETFLAG) != 0;
        ALL_FLAGS |= THREAD_NAME_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 9, oldThreadName, threadName,
                !oldThreadNameESet));
    }

    public void unsetThreadName() {
        String oldThreadName = threadName;
        boolean oldThreadNameESet = (ALL_FLAGS & THREAD_NAME_ESETFLAG) != 0;
        threadName = THREAD_NAME_EDEFAULT;
        ALL_FLAGS &= ~THREAD_NAME_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 9, oldThreadName, THREAD_NAME_EDEFAULT,
                oldThreadNameESet));
    }

    public boolean isSetThreadName() {
        return (ALL_FLAGS & THREAD_NAME_ESETFLAG) != 0;
    }

    protected static final String SCENARIO_NAME_EDEFAULT = null;
    protected String scenarioName = SCENARIO_NAME_EDEFAULT;

    protected static final int SCENARIO_NAME_ESETFLAG = 1 << 10;

    public String getScenarioName() {
        return scenarioName;
    }

    public void setScenarioName(String newScenarioName) {
        String oldScenarioName = scenarioName;
        scenarioName = newScenarioName;
        boolean oldScenarioNameESet = (ALL_FLAGS & SCENARIO_NAME_ESETFLAG) != 0;
        ALL_FLAGS |= SCENARIO_NAME_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 10, oldScenarioName, scenarioName,
                !oldScenarioNameESet));
    }

    public void unsetScenarioName() {
        String oldScenarioName = scenarioName;
        boolean oldScenarioNameESet = (ALL_FLAGS & SCENARIO_NAME_ESETFLAG) != 0;
        scenarioName = SCENARIO_NAME_EDEFAULT;
        ALL_FLAGS &= ~SCENARIO_NAME_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 10, oldScenarioName,
                SCENARIO_NAME_EDEFAULT, oldScenarioNameESet));
    }

    public boolean isSetScenarioName() {
        return (ALL_FLAGS & SCENARIO_NAME_ESETFLAG) != 0;
    }

    protected static final String SCENARIO_ID_EDEFAULT = null;
    protected String scenarioID = SCENARIO_ID_EDEFAULT;

    protected static final int SCENARIO_ID_ESETFLAG = 1 << 11;

    public String getScenarioID() {
        return scenarioID;
    }

    public void setScenarioID(String newScenarioID) {
        String oldScenarioID = scenarioID;
        scenarioID = newScenarioID;
        boolean oldScenarioIDESet = (ALL_FLAGS & SCENARIO_ID_ESETFLAG) != 0;
        ALL_FLAGS |= SCENARIO_ID_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 11, oldScenarioID, scenarioID,
                !oldScenarioIDESet));
    }

    public void unsetScenarioID() {
        String oldScenarioID = scenarioID;
        boolean oldScenarioIDESet = (ALL_FLAGS & SCENARIO_ID_ESETFLAG) != 0;
        scenarioID = SCENARIO_ID_EDEFAULT;
        ALL_FLAGS &= ~SCENARIO_ID_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 11, oldScenarioID, SCENARIO_ID_EDEFAULT,
                oldScenarioIDESet));
    }

    public boolean isSetScenarioID() {
        return (ALL_FLAGS & SCENARIO_ID_ESETFLAG) != 0;
    }

    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID) {
            case 0:
                return getService();
            case 1:
                return getMethod();
            case 2:
                return Long.valueOf(getStartTime());
            case 3:
                return getStacktrace();
            case 4:
                return getUserId();
            case 5:
                return Long.valueOf(getThreadId());
            case 6:
                return getServiceId();
            case 7:
                return getUserName();
            case 8:
                return getItemId();
            case 9:
                return getThreadName();
            case 10:
                return getScenarioName();
            case 11:
                return getScenarioID();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    @Override
    public void eSet(int featureID, Object newValue) {
        switch (featureID) {
            case 0:
                setService((String) newValue);
                return;
            case 1:
                setMethod((String) newValue);
                return;
            case 2:
                setStartTime(((Long) newValue).longValue());
                return;
            case 3:
                setStacktrace((String) newValue);
                return;
            case 4:
                setUserId((String) newValue);
                return;
            case 5:
                setThreadId(((Long) newValue).longValue());
                return;
            case 6:
                setServiceId((String) newValue);
                return;
            case 7:
                setUserName((String) newValue);
                return;
            case 8:
                setItemId((String) newValue);
                return;
            case 9:
                setThreadName((String) newValue);
                return;
            case 10:
                setScenarioName((String) newValue);
                return;
            case 11:
                setScenarioID((String) newValue);
                return;
        }
        super.eSet(featureID, newValue);
    }

    @Override
    public void eUnset(int featureID) {
        switch (featureID) {
            case 0:
                unsetService();
                return;
            case 1:
                unsetMethod();
                return;
            case 2:
                unsetStartTime();
                return;
            case 3:
                unsetStacktrace();
                return;
            case 4:
                unsetUserId();
                return;
            case 5:
                unsetThreadId();
                return;
            case 6:
                unsetServiceId();
                return;
            case 7:
                unsetUserName();
                return;
            case 8:
                unsetItemId();
                return;
            case 9:
                unsetThreadName();
                return;
            case 10:
                unsetScenarioName();
                return;
            case 11:
                unsetScenarioID();
                return;
        }
        super.eUnset(featureID);
    }

    @Override
    public boolean eIsSet(int featureID) {
        switch (featureID) {
            case 0:
                return isSetService();
            case 1:
                return isSetMethod();
            case 2:
                return isSetStartTime();
            case 3:
                return isSetStacktrace();
            case 4:
                return isSetUserId();
            case 5:
                return isSetThreadId();
            case 6:
                return isSetServiceId();
            case 7:
                return isSetUserName();
            case 8:
                return isSetItemId();
            case 9:
                return isSetThreadName();
            case 10:
                return isSetScenarioName();
            case 11:
                return isSetScenarioID();
        }
        return super.eIsSet(featureID);
    }

    @Override
    public String toString() {
        if (eIsProxy())
            return super.toString();

        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (service: ");
        if ((ALL_FLAGS & SERVICE_ESETFLAG) != 0) result.append(service); else result.append("<unset>");
        result.append(", method: ");
        if ((ALL_FLAGS & METHOD_ESETFLAG) != 0) result.append(method); else result.append("<unset>");
        result.append(", startTime: ");
        if ((ALL_FLAGS & START_TIME_ESETFLAG) != 0) result.append(startTime); else result.append("<unset>");
        result.append(", stacktrace: ");
        if ((ALL_FLAGS & STACKTRACE_ESETFLAG) != 0) result.append(stacktrace); else result.append("<unset>");
        result.append(", userId: ");
        if ((ALL_FLAGS & USER_ID_ESETFLAG) != 0) result.append(userId); else result.append("<unset>");
        result.append(", threadId: ");
        if ((ALL_FLAGS & THREAD_ID_ESETFLAG) != 0) result.append(threadId); else result.append("<unset>");
        result.append(", serviceId: ");
        if ((ALL_FLAGS & SERVICE_ID_ESETFLAG) != 0) result.append(serviceId); else result.append("<unset>");
        result.append(", userName: ");
        if ((ALL_FLAGS & USER_NAME_ESETFLAG) != 0) result.append(userName); else result.append("<unset>");
        result.append(", itemId: ");
        if ((ALL_FLAGS & ITEM_ID_ESETFLAG) != 0) result.append(itemId); else result.append("<unset>");
        result.append(", threadName: ");
        if ((ALL_FLAGS & THREAD_NAME_ESETFLAG) != 0) result.append(threadName); else result.append("<unset>");
        result.append(", scenarioName: ");
        if ((ALL_FLAGS & SCENARIO_NAME_ESETFLAG) != 0) result.append(scenarioName); else result.append("<unset>");
        result.append(", scenarioID: ");
        if ((ALL_FLAGS & SCENARIO_ID_ESETFLAG) != 0) result.append(scenarioID); else result.append("<unset>");
        result.append(')');
        return result.toString();
    }

}
