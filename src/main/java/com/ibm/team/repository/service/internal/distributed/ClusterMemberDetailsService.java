package com.ibm.team.repository.service.internal.distributed;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.internal.IServerStatusRestService;
import com.ibm.team.repository.service.internal.TeamServiceContext;
import com.ibm.team.repository.service.internal.dto.ClusterMemberInfoDTO;
import com.ibm.team.repository.service.internal.dto.DtoFactory;
import com.ibm.team.repository.service.internal.dto.ServerInfoDTO;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URI;
import java.util.Enumeration;

import org.apache.http.conn.util.InetAddressUtils;

/**
 * Gathers this node's details. Each section has its own try, so a failure leaves only that
 * section's fields unset and the method never throws.
 */
public class ClusterMemberDetailsService extends AbstractService implements IClusterMemberDetailsService {

    @Override
    public ClusterMemberInfoDTO getClusterMemberInfo() {

        ClusterMemberInfoDTO info =  DtoFactory.eINSTANCE.createClusterMemberInfoDTO();
        info.setOnlineState(true);

        /*
         Node ID
         */
        try {
            info.setHumanReadableNodeId(getNodeId());
        } catch (Throwable e) {
            getLog().error(e);
        }

        /*
         Information from IServerStatusRestService
          */
        try {

            IServerStatusRestService serverStatusSvc = getService(IServerStatusRestService.class);
            ServerInfoDTO srvInfo = serverStatusSvc.getServerInfo();
            // This is the free share, in whole percent: free 256 and total 1024 give 25. The
            // multiply is done in long before the divide so the result isn't truncated to 0. A
            // total of 0 throws ArithmeticException, which the outer catch logs, and none of the
            // memory or uptime fields are set.
            info.setMemoryUsage((int)(srvInfo.getFreeMemory() * 100L / srvInfo.getTotalMemory()));
            info.setFreeMemory(srvInfo.getFreeMemory());
            info.setTotalMemory(srvInfo.getTotalMemory());
            info.setMaxMemory(srvInfo.getMaxMemory());
            info.setNodeUptime(srvInfo.getUptime());
            // The nested try keeps the memory and uptime values already set if counting the active
            // services fails.
            try {
                info.setActiveServicesCount(serverStatusSvc.getActiveServiceInfo().getServices().size());
            } catch (TeamRepositoryException tre) {
                getLog().error(tre);
            }

        } catch (Throwable t) {
            getLog().error(t);
        }

        /*
         Node Server Info
         */
        try {
            URI uri = new URI(TeamServiceContext.getCurrent().getLocalServerURL());
            String host = uri.getHost();
            // A literal IP is returned as is. A host name is resolved through DNS, and an unknown
            // name throws before the IP or host name is set.
            String ip = InetAddress.getByName(host).getHostAddress();
            info.setIp(ip);

            // If the host is in an acceptable format it's likely to be an IP address and not a host name.
            // That's a problem for our processing if this node is also on the same host as a different
            // node which is referenced by host name in the cluster even if the IP being accessed by this
            // node is the same IP that host name resolves to.
            // As a result we attempt a reverse lookup of the IP just in case it resolves to something else.
            Class ipClz = getAddressClass(host);
            // Null means the host is already a name, so the interface scan and reverse lookup are
            // skipped.
            if ( ipClz != null ) {
                try {
                    // getNetworkInterfaces can return null when no interfaces are found. The null
                    // test also ends the outer loop once en is cleared below.
                    for ( Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en != null && en.hasMoreElements(); ) {
                        for ( Enumeration<InetAddress> naen = en.nextElement().getInetAddresses(); naen.hasMoreElements(); ) {
                            InetAddress na = naen.nextElement();
                            String newIp = na.getHostAddress();
                            // Must be the same TCP/IP format..
                            if ( ipClz.equals(getAddressClass(newIp)) ) {
                                // getHostName does a reverse lookup. When the lookup fails it
                                // returns the address text, which the next test rejects.
                                String newHost = na.getHostName();
                                // and not just an format equality match...
                                if ( !newHost.equals(host) && !newHost.equals(newIp) ) {
                                    host = newHost;
                                    // Clearing en ends the outer loop after the break ends the
                                    // inner one, so the first usable name is kept.
                                    en = null;
                                    break;
                                }
                            }
                        }
                    }
                } catch (Throwable t) {
                    // A scan failure is only a warning. The host keeps its value from the URL.
                    getLog().warn(t);
                }
            }

            // This is either the URL host or the first reverse-resolved name of a same-family
            // local address.
            info.setHostName(host);

        } catch (Throwable e) {
            getLog().error(e);
        }

        return( info );

    }

    /*
       Use a library to quickly test if a string is an IP address. Most of the
       built-in methods are too permissive.
    */
    private Class getAddressClass(String host) {
        // Returns the address class matching the literal's format, or null for anything else, such
        // as a host name. For example, "fe80::1%eth0" fails the plain IPv6 test but passes once
        // the part from '%' on is dropped.
        if ( InetAddressUtils.isIPv4Address(host) ) {
            return(Inet4Address.class);
        } else if ( InetAddressUtils.isIPv6Address(host) ) {
            return(Inet6Address.class);
        } else {
            // Must test if this is an IPv6 address where the scope ID is supplied.
            int scope_id = host.indexOf('%');
            if ( scope_id != -1 ) {
                if ( InetAddressUtils.isIPv6Address(host.substring(0, scope_id)) ) {
                    return(Inet6Address.class);
                }
            }
        }
        return( null );
    }

    /**
     * Throws if IClusterMemberService isn't available. getClusterMemberInfo catches that and
     * leaves the node ID unset.
     */
    private String getNodeId() {
        IClusterMemberService svc = getService(IClusterMemberService.class);
        return ( svc.getNodeId());
    }


}
