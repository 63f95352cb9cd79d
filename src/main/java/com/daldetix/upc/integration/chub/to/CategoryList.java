package com.daldetix.upc.integration.chub.to;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Object that recovers a list of categories of a given application. This object
 * is the root of CategoryTO.
 */

@XmlRootElement(name = "categoryList")
@XmlAccessorType(XmlAccessType.FIELD)
public class CategoryList
{
	/**
	 * Maps <categories><category/>...</categories>; the initial empty list means an absent wrapper
	 * gives an empty list, not null.
	 */
	@XmlElementWrapper(name = "categories")
	@XmlElement(name = "category")
	private List<CategoryTO> categories = new ArrayList<CategoryTO>();

	public List<CategoryTO> getCategories()
	{
		return categories;
	}

	public void setCategories(final List<CategoryTO> categories)
	{
		this.categories = categories;
	}

	public void addCategory(final CategoryTO category)
	{
		categories.add(category);
	}
}
