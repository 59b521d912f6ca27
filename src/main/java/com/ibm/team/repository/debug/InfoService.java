/*
 * Builds a snapshot of JVM, database and server product details on each GET. getInfo constructs a
 * BasicInfo. Its constructor fills the JVM part from system properties and the database part by
 * borrowing a pooled connection from the connection pool service. It takes the server part from
 * the product registry entry for the foundation server.
 */
package com.ibm.team.repository.debug;

import com.ibm.juno.server.annotation.Property;
import com.ibm.juno.server.annotation.RestMethod;
import com.ibm.juno.server.annotation.RestResource;
import com.ibm.juno.server.converters.Traversable;
import com.ibm.team.repository.service.annotation.Service;
import com.ibm.team.repository.service.db.provider.IDbProvider;
import com.ibm.team.repository.service.internal.rdb.IConnectionPool;
import com.ibm.team.repository.service.internal.rdb.IConnectionPoolService;
import com.ibm.team.repository.service.productregistry.IProductElementDescriptor;
import com.ibm.team.repository.service.productregistry.ProductRegistry;

import java.sql.Connection;

/**
 * Provides basic information about the Server.
 * 
 * 		- JVM version and vendor.
 * 		- Database vendor and version.
 * 		- Server version and build. 
 */
@RestResource(
	path="/info",
	messages="nls/messages",
	properties={
		@Property(name="HtmlSerializer.uriAnchorText",value="propertyName")
	},
	converters=Traversable.class
)
@Service( requiredServices= {
	IConnectionPoolService.class
})
public class InfoService extends DebugRestServlet implements IInfoService {
	
	@RestMethod(
		name="GET", path="/*"
	)
	public BasicInfo getInfo() throws Throwable {
		return new BasicInfo();
	}

	// Inner rather than static so that DatabaseBasicInfo, also inner, can reach the enclosing
	// servlet's getService.
	public class BasicInfo {
		public JvmBasicInfo jvm = new JvmBasicInfo();
		public DatabaseBasicInfo db;
		public ProductInfo server;
		
		public BasicInfo() {
			db = new DatabaseBasicInfo();
			IProductElementDescriptor d;
			// When the registry has no descriptor for this id, server stays null.
			if ((d = ProductRegistry.INSTANCE.getDescriptor("com.ibm.team.jazz.foundation.server")) != null)
				server = new ProductInfo(d);
		}
	}
	
	public static class JvmBasicInfo {
		public String vendor = System.getProperty("java.vm.vendor");
		public String name = System.getProperty("java.vm.name");
		public String version = System.getProperty("java.version");
		public String info = System.getProperty("java.vm.info");
		private JvmBasicInfo() {}
	}

	public class DatabaseBasicInfo {
		public String vendor, version;
		private DatabaseBasicInfo() {
			// Any failure, including getting the service, pool or connection, is printed and
			// swallowed, leaving vendor and version null so the rest of the info is still
			// returned.
			try {
				IConnectionPoolService cps = getService(IConnectionPoolService.class);
				IConnectionPool pool = cps.getConnectionPool();
				Connection c = pool.getConnection();
				try {
					IDbProvider dbp = cps.getProvider();
					vendor = dbp.getName();
					version = dbp.getDbVersion(c);
				} finally {
					pool.releaseConnection(c);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static class ProductInfo {
		public String name, version, build, productType, requiredJtsVersions;
		public Boolean configurationAware;
		private ProductInfo(IProductElementDescriptor d) {
			this.build = d.getBuildId();
			this.name = d.getNameAttribute();
			this.version = d.getVersionAttribute();
			this.productType = d.getProductTypeAttribute().toString();
			this.configurationAware = d.isConfigurationAware();
			// Required JTS versions are reported only for products whose type is not JTS; for JTS
			// itself the field stays null.
			if (! productType.equals("JTS"))
				this.requiredJtsVersions = d.getRequiredJtsVersionsAttribute();
		}
	}
}
