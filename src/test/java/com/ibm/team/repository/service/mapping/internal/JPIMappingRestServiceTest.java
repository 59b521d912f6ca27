package com.ibm.team.repository.service.mapping.internal;

import static org.junit.Assert.assertEquals;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

import com.ibm.team.jfs.app.util.jpimapping.URIPair;
import com.ibm.team.jfs.app.util.jpimapping.internal.InternalJPIMappingTable;
import com.ibm.team.repository.common.model.JPIMapping;
import com.ibm.team.repository.service.mapping.IJPIMappingService;

/**
 * A GET on the service root sends the whole JPI mapping table as one serialized object.
 */
public class JPIMappingRestServiceTest {

	@Test
	public void sendsTheMappingTable() throws Exception {
		IInternalJPIMappingService internal = mock(IInternalJPIMappingService.class);
		List<JPIMapping> mappings = Arrays.asList(mapping("jpi:1", "https://a/1"), mapping("jpi:2", "https://a/2")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		when(internal.getAllMappings()).thenReturn(mappings);
		IJPIMappingService jpi = mock(IJPIMappingService.class);
		when(jpi.getMappingsEtag()).thenReturn("\"7\""); //$NON-NLS-1$
		when(jpi.getMappingsLastModified()).thenReturn("Sat, 19 Dec 2026 14:00:00 GMT"); //$NON-NLS-1$

		Map<String, Object> services = new HashMap<String, Object>();
		services.put(IInternalJPIMappingService.class.getName(), internal);
		services.put(IJPIMappingService.class.getName(), jpi);
		JPIMappingRestService service = new JPIMappingRestService() {
			@Override
			public String getComponentId() {
				return "com.ibm.team.repository"; // no service registry here //$NON-NLS-1$
			}
		};
		service.bindRequiredServices(services);

		final ByteArrayOutputStream body = new ByteArrayOutputStream();
		HttpServletResponse response = mock(HttpServletResponse.class);
		when(response.getOutputStream()).thenReturn(new ServletOutputStream() {
			@Override
			public void write(int b) throws IOException {
				body.write(b);
			}

			@Override
			public boolean isReady() {
				return true;
			}

			@Override
			public void setWriteListener(WriteListener listener) {
			}
		});
		service.perform_GET("", mock(HttpServletRequest.class), response); //$NON-NLS-1$

		verify(response).setStatus(HttpServletResponse.SC_OK);
		verify(response).setContentLength(body.size());
		ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(body.toByteArray()));
		List<URIPair> pairs = ((InternalJPIMappingTable) in.readObject()).getJpiMappings();
		assertEquals(Arrays.asList(new URIPair("jpi:1", "https://a/1"), new URIPair("jpi:2", "https://a/2")), pairs); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}

	private static JPIMapping mapping(String jpi, String url) {
		JPIMapping mapping = mock(JPIMapping.class);
		when(mapping.getJpi()).thenReturn(jpi);
		when(mapping.getUrl()).thenReturn(url);
		return mapping;
	}
}
