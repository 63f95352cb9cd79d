package com.daldetix.upc.integration.chub.to;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Resource business object. Resources are user settings, such as ring tones,
 * wallpapers and other user option that can be personalized on the mobiles. The
 * word <code>content</code> is used for identifying anything that the mobile
 * manufacturers can download from CHUB server.
 */

@XmlRootElement(name = "resource")
@XmlAccessorType(XmlAccessType.FIELD)
public class ResourceTO
{
	/** Resource identifier. */
	private Long id;

	/** Resource name. */
	private String name;

	/** Resource description. */
	private String description;

	/** Resource type, it tells the CHUB how to handle. */
	private String resourceType;

	/** Resource meta type, it groups different resource types. */
	private String resourceMetaType;

	/** If the resource is adult or not. */
	private String adult;

	/** If the resource is starred or not. */
	private String starred;

	private String chargeUnit;

	private String credit;

	/** To chub this is the same field as category. */
	private String brand;

	/** URL to access the image associated with the resource in the maximum resolution. */
	@XmlElementWrapper(name = "imagePreviews")
	@XmlElement(name = "imagePreviewURL")
	private List<String> imagePreviewURLs = new ArrayList<String>();

	/** URL to access any preview, such as audio or video. */
	@XmlElementWrapper(name = "resourcePreviews")
	@XmlElement(name = "resourcePreviewURL")
	private List<String> resourcePreviewURLs = new ArrayList<String>();

	/** Devices details: what mimetype each device accepts. */
	@XmlElementWrapper(name = "devices")
	@XmlElement(name = "device")
	private List<DeviceTO> devices = new ArrayList<DeviceTO>();

	/** Main URL to download the resource. No need to worry about MIME-types. */
	@Deprecated
	private String downloadURL;

	/** URL to download the resource local to user. No need to worry about MIME-types. */
	private String downloadAPI;

	/** URL to download the resource remotely (on-WAP). No need to worry about MIME-types. */
	private String remoteDownloadAPI;

	private String resourceImagePreviewAPI;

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

	public String getDescription()
	{
		return description;
	}

	public void setDescription(final String description)
	{
		this.description = description;
	}

	public String getResourceType()
	{
		return resourceType;
	}

	public void setResourceType(final String resourceType)
	{
		this.resourceType = resourceType;
	}

	public String getResourceMetaType()
	{
		return resourceMetaType;
	}

	public void setResourceMetaType(final String resourceMetaType)
	{
		this.resourceMetaType = resourceMetaType;
	}

	public String getAdult()
	{
		return adult;
	}

	/**
	 * Stored as text: true gives "true", and null gives "null", not null or empty.
	 */
	public void setAdult(final Boolean adult)
	{
		this.adult = String.valueOf(adult);
	}

	public String getStarred()
	{
		return starred;
	}

	public void setStarred(final Boolean starred)
	{
		this.starred = String.valueOf(starred);
	}

	public String getChargeUnit()
	{
		return chargeUnit;
	}

	public void setChargeUnit(final String chargeUnit)
	{
		// Null is stored as an empty string, so getChargeUnit never returns null after this
		// setter.
		this.chargeUnit = chargeUnit == null ? "" : chargeUnit;
	}

	public String getCredit()
	{
		return credit;
	}

	public void setCredit(final Integer credit)
	{
		// Null credit becomes "" and 5 becomes "5"; the field stays a String for XML output.
		this.credit = credit == null ? "" : String.valueOf(credit);
	}

	public String getBrand()
	{
		return brand;
	}

	public void setBrand(final String brand)
	{
		this.brand = brand;
	}

	/**
	 * Returns the live list itself, so changes made by callers alter this object.
	 */
	public List<String> getImagePreviewURL()
	{
		return imagePreviewURLs;
	}

	public void addImagePreviewURL(final String imagePreviewURL)
	{
		this.imagePreviewURLs.add(imagePreviewURL);
	}

	public List<String> getResourcePreviewURLs()
	{
		return resourcePreviewURLs;
	}

	public void addResourcePreviewURL(final String resourcePreviewURL)
	{
		this.resourcePreviewURLs.add(resourcePreviewURL);
	}

	public List<DeviceTO> getDevices()
	{
		return devices;
	}

	/**
	 * Replaces the list; passing null makes later getDevices return null.
	 */
	public void setDevices(final List<DeviceTO> devices)
	{
		this.devices = devices;
	}

	public String getDownloadURL()
	{
		return downloadURL;
	}

	public void setDownloadURL(final String downloadURL)
	{
		this.downloadURL = downloadURL;
	}

	public String getDownloadAPI()
	{
		return downloadAPI;
	}

	public void setDownloadAPI(final String downloadAPI)
	{
		this.downloadAPI = downloadAPI;
		// Also fills the deprecated downloadURL, so readers still using it see the same value;
		// setting downloadURL afterwards breaks that match.
		this.setDownloadURL(downloadAPI);
	}

	public String getRemoteDownloadAPI()
	{
		return remoteDownloadAPI;
	}

	public void setRemoteDownloadAPI(final String remoteDownloadAPI)
	{
		this.remoteDownloadAPI = remoteDownloadAPI;
	}

	public String getResourceImagePreviewAPI()
	{
		return resourceImagePreviewAPI;
	}

	public void setResourceImagePreviewAPI(final String resourceImagePreviewAPI)
	{
		this.resourceImagePreviewAPI = resourceImagePreviewAPI;
	}
}
