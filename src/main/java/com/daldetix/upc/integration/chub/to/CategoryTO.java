package com.daldetix.upc.integration.chub.to;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Category business object: a folder of resources of an application on CHUB.
 */

@XmlRootElement(name = "category")
@XmlAccessorType(XmlAccessType.FIELD)
public class CategoryTO
{
	/** Category identifier. */
	private Long id;

	/** Category name. */
	private String name;

	/**
	 * FIELD access means JAXB reads the fields directly; these accessors serve Java callers only.
	 */
	public Long getId()
	{
		return id;
	}

	public void setId(final Long id)
	{
		this.id = id;
	}

	public String getName()
	{
		return name;
	}

	public void setName(final String name)
	{
		this.name = name;
	}

	@Override
	public String toString()
	{
		// Unset fields print as "null", e.g. "[id=null; name=null]".
		return "[id=" + id + "; name=" + name + "]";
	}
}
