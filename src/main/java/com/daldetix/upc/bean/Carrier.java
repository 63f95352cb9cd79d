/*
 * Holds one carrier's id and name plus a map whose keys are its WAP gateway addresses.
 * addWapGateway stores each address with the value true, and containsWapGateway and toString use
 * only the keys.
 */
package com.daldetix.upc.bean;

import java.util.HashMap;
import java.util.Map;

public class Carrier {

	private Long id;
	private Map<String, Boolean> wapGateways = new HashMap<String, Boolean>();
	private String name;
	
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Map<String, Boolean> getWapGateways() {
		return wapGateways;
	}

	public void setWapGateways(Map<String, Boolean> wapGateways) {
		this.wapGateways = wapGateways;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Checks only that the key exists, so an entry mapped to false or null still counts.
	 */
	public boolean containsWapGateway(String ip) {
		return this.wapGateways.containsKey(ip);
	}
	
	/**
	 * Adding the same ip twice leaves a single entry.
	 */
	public void addWapGateway(String ip) {
		this.wapGateways.put(ip, true);
	}
	
	@Override
	public String toString() {
		return this.id + " - " + this.name + " " +  this.wapGateways.keySet();
	}
	
}
