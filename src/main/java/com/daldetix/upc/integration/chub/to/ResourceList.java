/*
 * JAXB binding for a resourceList XML document, holding the resource entries that ChubController
 * unmarshals from a category's resources reply.
 */
package com.daldetix.upc.integration.chub.to;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Object that recovers all the resources of a given category. This object is
 * the root of ResourceTO.
 */

@XmlRootElement(name = "resourceList")
@XmlAccessorType(XmlAccessType.FIELD)
public class ResourceList
{

	/**
	 * Each resource element sits inside one resources wrapper; starting with an empty list lets
	 * addResource work on a new instance.
	 */
	@XmlElementWrapper(name = "resources")
	@XmlElement(name = "resource")
	private List<ResourceTO> resources = new ArrayList<ResourceTO>();

	/**
	 * Returns the field itself, so callers' changes alter this object.
	 */
	public List<ResourceTO> getResources()
	{
		return resources;
	}

	public void setResources(final List<ResourceTO> resources)
	{
		this.resources = resources;
	}

	public void addResource(final ResourceTO resource)
	{
		resources.add(resource);
	}
}
