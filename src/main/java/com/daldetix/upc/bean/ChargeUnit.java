/*
 * Names a charge unit and maps Long keys to ContentPrice entries; getPrice returns null for an
 * absent key, and putPrice replaces any earlier price under the same key.
 */
package com.daldetix.upc.bean;

import java.util.HashMap;
import java.util.Map;

public class ChargeUnit {
	
	private String name;
	private Map<Long,ContentPrice> prices = new HashMap<Long, ContentPrice>();
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public Map<Long, ContentPrice> getPrices() {
		return prices;
	}
	public void setPrices(Map<Long, ContentPrice> prices) {
		this.prices = prices;
	}
	
	public ContentPrice getPrice(Long key){
		return this.prices.get(key);
	}
	
	public void putPrice(Long key, ContentPrice price){
		this.prices.put(key, price);
	}
}
