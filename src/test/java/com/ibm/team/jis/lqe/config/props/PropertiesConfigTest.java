package com.ibm.team.jis.lqe.config.props;

import com.ibm.team.integration.lqe.lib.utils.props.ConfigPropertyId;
import com.ibm.team.jis.lqe.config.props.IConfigPropertyInfo.Type;
import com.ibm.team.jis.lqe.config.props.IConfigPropertyInfo.Visibility;

import java.util.ArrayList;
import java.util.List;

import org.junit.Assert;
import org.junit.Test;

public class PropertiesConfigTest {

	private static final ConfigPropertyId<Integer> PAGE_SIZE = new ConfigPropertyId<Integer>("pageSize", 100);
	private static final ConfigPropertyId<Boolean> CACHING = new ConfigPropertyId<Boolean>("caching", Boolean.TRUE);

	private static List<IConfigPropertyInfo<?>> infos() {
		List<IConfigPropertyInfo<?>> infos = new ArrayList<IConfigPropertyInfo<?>>();
		infos.add(new ConfigPropertyInfo<Integer>("query.pageSize", PAGE_SIZE, "category", "name", Type.INTEGER, Visibility.INTERNAL, 1, PropertiesConfigType.QUERY));
		infos.add(new ConfigPropertyInfo<Boolean>("query.caching", CACHING, "category", "name", Type.BOOLEAN, Visibility.INTERNAL, 2, PropertiesConfigType.QUERY));
		return infos;
	}

	private static class TestConfig extends PropertiesConfig {
		TestConfig() {
			super("test", infos());
		}

		TestConfig(byte[] serialized) throws Exception {
			super("test", infos(), serialized);
		}
	}

	@Test
	public void valuesSetAsTextAreStoredAndReadBackTyped() throws Exception {
		TestConfig config = new TestConfig();
		Assert.assertEquals(Integer.valueOf(100), config.get(PAGE_SIZE));

		config.set(PAGE_SIZE, "250");
		config.set(CACHING, "FALSE");

		TestConfig reread = new TestConfig(config.toStorageBytes());
		Assert.assertEquals(Integer.valueOf(250), reread.get(PAGE_SIZE));
		Assert.assertEquals(Boolean.FALSE, reread.get(CACHING));
	}

	@Test(expected = IllegalArgumentException.class)
	public void textThatIsNoBooleanIsRefused() {
		new TestConfig().set(CACHING, "maybe");
	}
}
