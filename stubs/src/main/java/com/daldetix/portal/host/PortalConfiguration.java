/* Stand-in for the portal framework's configuration reader: reads a portal configuration (XML of
   this stand-in's own design) into Items, nodes and portal-wide settings, and starts its services.

   <portal path="working folder" showLoadedItemWarnings="true">
     <service name="N" class="C" a="v">         ServiceStorage.add(N, new C(), item N)
       <attribute name="a">text</attribute>     a simple attribute (so is each XML attribute but
                                                 name and class)
       <array name="a"><value>x</value></array> an array attribute
       <item name="s">...</item>                a sub-item, read the same way
     </service>
     <process name="N" class="C" .../>           initiated with its item, then started
     <processor name="N" class="C" .../>         initiated with its item; nodes name it
     <device name="N" match="text" mp3="true" width="240" .../>
                                                 the first device whose match is in the
                                                 User-Agent; one without match is the default
     <node path="app/" template="home" processors="N N" after="N N">
       <property name="p" value="v"/>            a SimpleProperty of the node
       <channel name="p" channel="key" template="t"/>   a ChannelProperty (template: the
                                                 element template, optional)
       <template name="p" value="t"/>            a TemplateProperty
     </node>
   </portal>
   A request falls under the node with the longest path its path under the context starts with. */
package com.daldetix.portal.host;

import com.daldetix.portal.parser.bean.ArrayValue;
import com.daldetix.portal.parser.bean.Attribute;
import com.daldetix.portal.parser.bean.Item;
import com.daldetix.portal.parser.bean.SimpleValue;
import com.daldetix.portal.property.ChannelProperty;
import com.daldetix.portal.property.SimpleProperty;
import com.daldetix.portal.property.TemplateProperty;
import com.daldetix.portal.service.Service;
import com.daldetix.portal.service.ServiceException;
import com.daldetix.portal.service.ServiceStorage;
import com.daldetix.portal.tree.Tree;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class PortalConfiguration {

	/** One service, process or processor: its name, class and item. */
	public static class Declaration {
		public final String name;
		public final String className;
		public final Item item;

		Declaration(Element element) {
			name = element.getAttribute("name");
			className = element.getAttribute("class");
			item = toItem(element);
		}

		/** A new instance of the declared class. */
		public <T> T create() throws ReflectiveOperationException {
			@SuppressWarnings("unchecked")
			T instance = (T) Class.forName(className).getDeclaredConstructor().newInstance();
			return instance;
		}
	}

	/** A node of the page tree: its path, template, processor chain and after-processors. */
	public static class PortalNode {
		public final String path;
		public final String template;
		public final List<String> processors;
		public final List<String> after;
		public final Tree tree = new Tree();

		PortalNode(Element element) {
			path = element.getAttribute("path");
			template = element.getAttribute("template");
			processors = names(element.getAttribute("processors"));
			after = names(element.getAttribute("after"));
			for (Element child : children(element)) {
				String name = child.getAttribute("name");
				if ("property".equals(child.getTagName())) {
					tree.addProperty(new SimpleProperty(name, child.getAttribute("value")));
				} else if ("channel".equals(child.getTagName())) {
					String template = child.getAttribute("template");
					tree.addProperty(new ChannelProperty(name, child.getAttribute("channel"),
							template.isEmpty() ? null : new TemplateProperty(name, template)));
				} else if ("template".equals(child.getTagName())) {
					tree.addProperty(new TemplateProperty(name, child.getAttribute("value")));
				}
			}
		}

		private static List<String> names(String list) {
			return list.isBlank() ? new ArrayList<String>() : Arrays.asList(list.trim().split("\\s+"));
		}
	}

	public final String path;
	public final boolean showLoadedItemWarnings;
	public final List<Declaration> services = new ArrayList<Declaration>();
	public final List<Declaration> processes = new ArrayList<Declaration>();
	public final List<Declaration> processors = new ArrayList<Declaration>();
	public final List<Item> devices = new ArrayList<Item>();
	public final List<PortalNode> nodes = new ArrayList<PortalNode>();

	/** Reads the configuration, a classpath resource of that name. */
	public static PortalConfiguration read(String resource) throws Exception {
		try (InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(resource)) {
			if (in == null) {
				throw new IllegalArgumentException("Portal configuration " + resource + " not found");
			}
			return new PortalConfiguration(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement());
		}
	}

	private PortalConfiguration(Element portal) {
		path = portal.getAttribute("path");
		showLoadedItemWarnings = Boolean.parseBoolean(portal.getAttribute("showLoadedItemWarnings"));
		for (Element element : children(portal)) {
			switch (element.getTagName()) {
			case "service": services.add(new Declaration(element)); break;
			case "process": processes.add(new Declaration(element)); break;
			case "processor": processors.add(new Declaration(element)); break;
			case "device": devices.add(toItem(element)); break;
			case "node": nodes.add(new PortalNode(element)); break;
			default: throw new IllegalArgumentException("Unknown element " + element.getTagName());
			}
		}
	}

	/** Creates each service and initiates it into ServiceStorage, in configuration order. */
	public List<Service> startServices() throws ReflectiveOperationException, ServiceException {
		List<Service> started = new ArrayList<Service>();
		for (Declaration declaration : services) {
			Service service = declaration.create();
			ServiceStorage.getInstance().add(declaration.name, service, declaration.item);
			started.add(service);
		}
		return started;
	}

	/** The node with the longest path that the url starts with, or null. */
	public PortalNode findNode(String url) {
		PortalNode found = null;
		for (PortalNode node : nodes) {
			if (url.startsWith(node.path) && (found == null || node.path.length() > found.path.length())) {
				found = node;
			}
		}
		return found;
	}

	private static Item toItem(Element element) {
		Item item = new Item(element.getAttribute("name"));
		NamedNodeMap attributes = element.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			String name = attributes.item(i).getNodeName();
			if (!"name".equals(name) && !"class".equals(name)) {
				item.addAttribute(new Attribute(name, attributes.item(i).getNodeValue()));
			}
		}
		for (Element child : children(element)) {
			String name = child.getAttribute("name");
			if ("attribute".equals(child.getTagName())) {
				item.addAttribute(new Attribute(name, new SimpleValue(child.getTextContent())));
			} else if ("array".equals(child.getTagName())) {
				ArrayValue array = new ArrayValue();
				for (Element value : children(child)) {
					array.getElements().add(new SimpleValue(value.getTextContent()));
				}
				item.addAttribute(new Attribute(name, array));
			} else if ("item".equals(child.getTagName())) {
				item.addSubitem(toItem(child));
			}
		}
		return item;
	}

	private static List<Element> children(Element element) {
		List<Element> children = new ArrayList<Element>();
		for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child instanceof Element) {
				children.add((Element) child);
			}
		}
		return children;
	}
}
