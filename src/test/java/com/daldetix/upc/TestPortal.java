package com.daldetix.upc;

import javax.servlet.ServletException;

import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;

import com.daldetix.portal.host.PortalServlet;

/**
 * The host stand-in's servlet started on a test portal configuration (a classpath resource), and
 * requests run through it with spring-test's servlet doubles, no server.
 */
public final class TestPortal {

	private TestPortal() {
	}

	public static PortalServlet start(String configuration) throws ServletException {
		MockServletConfig config = new MockServletConfig();
		// The configuration is a classpath resource name, e.g. "portal-pages.xml".
		config.addInitParameter(PortalServlet.CONFIGURATION_PARAMETER, configuration);
		PortalServlet servlet = new PortalServlet();
		servlet.init(config);
		return servlet;
	}

	/** Runs the request through the portal; a forward to a template shows as getForwardedUrl(). */
	public static MockHttpServletResponse run(PortalServlet servlet, MockHttpServletRequest request) throws Exception {
		MockHttpServletResponse response = new MockHttpServletResponse();
		// The response records any forward, redirect, status or error message the portal set.
		servlet.service(request, response);
		return response;
	}
}
