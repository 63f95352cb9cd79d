/*
 * Holds one application's settings as a mutable bean: ids, folder ids, message texts, a charge
 * unit name, a type code and the carrier ids it accepts. Two flags record whether prices and
 * channels have been loaded, and refresh() clears both together. The DatabaseProperties passed to
 * the constructor is only stored and returned.
 */
package com.daldetix.upc.bean;

import com.daldetix.databaseManagement.DatabaseProperties;

import java.util.ArrayList;
import java.util.List;

public class Application {
	
	public static final Integer LOJA_ASSINATURA_AUTOMATICA = 1;
	public static final Integer LOJA_AVULSO = 2;
	public static final Integer LOJA_ASSINATURA_RENOVACAO = 3;
	
	/**
	 * Both flags start false and change only through their setters or refresh().
	 */
	private boolean channelsLoaded;
	private boolean pricesLoaded;
	/**
	 * Set at construction and replaceable through setDbOrigin; nothing in this class reads it.
	 */
	private DatabaseProperties dbOrigin = null;
	
	private String contentMessages;
	private String subscriptionMessages;
	private String identifier;
	private String subscriptionChargeUnit;
	private Long id;
	private Long parentFolder;
	private Long userDefaultCarrierId;
	private Long idFolder;
	
	private Integer typeId;
	
	/**
	 * Starts empty and only grows: addCarrier appends without checking for duplicates, and nothing
	 * here removes entries, so containsCarrierId scans every id added.
	 */
	private List<Long> carriers = new ArrayList<Long>();
	
	public Application(DatabaseProperties dbOrigin) {
		this.dbOrigin = dbOrigin;
	}
	
	public DatabaseProperties getDbOrigin() {
		return dbOrigin;
	}
	
	public void setDbOrigin(DatabaseProperties dbOrigin) {
		this.dbOrigin = dbOrigin;
	}
	
	public boolean isChannelsLoaded() {
		return channelsLoaded;
	}
	
	public void setChannelsLoaded(boolean channelsLoaded) {
		this.channelsLoaded = channelsLoaded;
	}
	
	public boolean isPricesLoaded() {
		return pricesLoaded;
	}
	
	public void setPricesLoaded(boolean pricesLoaded) {
		this.pricesLoaded = pricesLoaded;
	}
	
	public String getContentMessages() {
		return contentMessages;
	}
	
	public void setContentMessages(String contentMessages) {
		this.contentMessages = contentMessages;
	}
	
	public String getSubscriptionMessages() {
		return subscriptionMessages;
	}
	
	public void setSubscriptionMessages(String subscriptionMessages) {
		this.subscriptionMessages = subscriptionMessages;
	}
	
	public String getIdentifier() {
		return identifier;
	}
	
	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}
	
	public String getSubscriptionChargeUnit() {
		return subscriptionChargeUnit;
	}
	
	public void setSubscriptionChargeUnit(String subscriptionChargeUnit) {
		this.subscriptionChargeUnit = subscriptionChargeUnit;
	}
	
	public Long getId() {
		return id;
	}
	
	public void setId(Long id) {
		this.id = id;
	}
	
	public Long getParentFolder() {
		return parentFolder;
	}
	
	public void setParentFolder(Long parentFolder) {
		this.parentFolder = parentFolder;
	}
	
	public Integer getTypeId() {
		return typeId;
	}
	
	public void setTypeId(Integer typeId) {
		this.typeId = typeId;
	}
	
	public Long getUserDefaultCarrierId() {
		return userDefaultCarrierId;
	}
	
	public void setUserDefaultCarrierId(Long userDefaultCarrierId) {
		this.userDefaultCarrierId = userDefaultCarrierId;
	}
	
	/**
	 * List.contains compares with Long.equals, so a null argument matches only if a null was
	 * added.
	 */
	public boolean containsCarrierId(Long id) {
		return carriers.contains(id);
	}
	
	/**
	 * Resets only the two flags; carriers, ids and messages keep their values.
	 */
	public void refresh() {
		pricesLoaded = false;
		channelsLoaded = false;
	}
	
	public void addCarrier(Long carrier) {
		this.carriers.add(carrier);
	}

	public Long getIdFolder() {
		return idFolder;
	}

	public void setIdFolder(Long idFolder) {
		this.idFolder = idFolder;
	}
	
}
