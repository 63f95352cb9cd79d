/* Stand-in for the portal framework's host: the servlet that runs the plug-in library as a web
   application. At start it reads the portal configuration (PortalConfiguration; the classpath
   resource named by the init parameter "configuration"), sets SystemProperties, initiates each
   service into ServiceStorage, initiates and starts each process, initiates each processor.
   Per request it sets the attributes url (the path under the context, without the leading "/"
   and any ";jsessionid=..."),
   node, providersBundle, device, userAgent and, from an msisdn header, user; runs the node's
   processors in order, each seeing the last result as processorResult, until one returns other
   than a success (null keeps the last result); runs the node's after-processors; then carries
   out the result: a redirect, nothing more for a commit or a file, sendError for an error, else
   a forward to /WEB-INF/templates/<template>.jsp, the template being the request's "template"
   attribute or the node's. URLFunctions' current request is the request while it is served. */
package com.daldetix.portal.host;

import com.daldetix.portal.channel.ChannelProvider;
import com.daldetix.portal.device.Device;
import com.daldetix.portal.host.PortalConfiguration.Declaration;
import com.daldetix.portal.host.PortalConfiguration.PortalNode;
import com.daldetix.portal.parser.bean.Item;
import com.daldetix.portal.process.Process;
import com.daldetix.portal.processor.Processor;
import com.daldetix.portal.processor.ProvidersBundle;
import com.daldetix.portal.processor.result.CommitResult;
import com.daldetix.portal.processor.result.ErrorResult;
import com.daldetix.portal.processor.result.FileResult;
import com.daldetix.portal.processor.result.ProcessorResult;
import com.daldetix.portal.processor.result.RedirectResult;
import com.daldetix.portal.processor.result.SuccessResult;
import com.daldetix.portal.service.Service;
import com.daldetix.portal.system.SystemProperties;
import com.daldetix.portal.taglib.URLFunctions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class PortalServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;
	private static final Logger log = Logger.getLogger(PortalServlet.class);

	public static final String CONFIGURATION_PARAMETER = "configuration";
	public static final String TEMPLATES = "/WEB-INF/templates/";

	private PortalConfiguration configuration;
	private List<Service> services = new ArrayList<Service>();
	private final List<Process> processes = new ArrayList<Process>();
	private final Map<String, Processor> processors = new LinkedHashMap<String, Processor>();
	private final Map<String, Device> devices = new LinkedHashMap<String, Device>();
	private Device defaultDevice = new Device(new Item("default"));

	@Override
	public void init() throws ServletException {
		try {
			configuration = PortalConfiguration.read(getInitParameter(CONFIGURATION_PARAMETER));
			SystemProperties.getInstance().setPath(configuration.path);
			SystemProperties.getInstance().setShowLoadedItemWarnings(configuration.showLoadedItemWarnings);
			services = configuration.startServices();
			for (Declaration declaration : configuration.processes) {
				Process process = declaration.create();
				try {
					process.initiate(declaration.item);
					process.start();
					processes.add(process);
				} catch (Exception e) {
					log.error("Process " + declaration.name + " not started", e);
				}
			}
			for (Declaration declaration : configuration.processors) {
				Processor processor = declaration.create();
				processor.initiate(declaration.item);
				processors.put(declaration.name, processor);
			}
			for (Item device : configuration.devices) {
				String match = device.getAttributeSimpleValue("match");
				if (match == null) {
					defaultDevice = new Device(device);
				} else {
					devices.put(match, new Device(device));
				}
			}
			for (PortalNode node : configuration.nodes) {
				for (String name : node.processors) {
					processor(name);
				}
				for (String name : node.after) {
					processor(name);
				}
			}
		} catch (ServletException e) {
			throw e;
		} catch (Exception e) {
			throw new ServletException("Portal not started", e);
		}
	}

	private Processor processor(String name) throws ServletException {
		Processor processor = processors.get(name);
		if (processor == null) {
			throw new ServletException("Processor " + name + " not declared");
		}
		return processor;
	}

	@Override
	protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String url = request.getRequestURI().substring(request.getContextPath().length());
		if (url.startsWith("/")) {
			url = url.substring(1);
		}
		if (url.indexOf(';') >= 0) {
			url = url.substring(0, url.indexOf(';'));
		}
		PortalNode node = configuration.findNode(url);
		if (node == null) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		String userAgent = request.getHeader("User-Agent");
		request.setAttribute("url", url);
		request.setAttribute("node", node.tree);
		request.setAttribute("providersBundle", new ProvidersBundle(ChannelProvider.getInstance()));
		request.setAttribute("device", device(userAgent));
		request.setAttribute("userAgent", userAgent);
		if (request.getHeader("msisdn") != null) {
			request.setAttribute("user", request.getHeader("msisdn"));
		}
		URLFunctions.setCurrentRequest(request);
		try {
			ProcessorResult result = new SuccessResult();
			for (String name : node.processors) {
				request.setAttribute("processorResult", result);
				ProcessorResult next = processors.get(name).process(request, response);
				if (next != null) {
					result = next;
				}
				if (!(result instanceof SuccessResult)) {
					break;
				}
			}
			request.setAttribute("processorResult", result);
			for (String name : node.after) {
				processors.get(name).process(request, response);
			}
			if (result instanceof RedirectResult) {
				response.sendRedirect(((RedirectResult) result).getUrl());
			} else if (result.isError()) {
				response.sendError(((ErrorResult) result).getErrorCode(), ((ErrorResult) result).getMessage());
			} else if (!(result instanceof CommitResult) && !(result instanceof FileResult)) {
				String template = (String) request.getAttribute("template");
				request.getRequestDispatcher(TEMPLATES + (template == null ? node.template : template) + ".jsp").forward(request, response);
			}
		} finally {
			URLFunctions.setCurrentRequest(null);
		}
	}

	/** The first device whose match is in the User-Agent, else the default device. */
	private Device device(String userAgent) {
		for (Map.Entry<String, Device> device : devices.entrySet()) {
			if (userAgent != null && userAgent.contains(device.getKey())) {
				return device.getValue();
			}
		}
		return defaultDevice;
	}

	@Override
	public void destroy() {
		for (Processor processor : processors.values()) {
			processor.terminate();
		}
		for (Process process : processes) {
			process.terminate();
		}
		for (Service service : services) {
			service.terminate();
		}
	}
}
