/*
 * Process-wide singleton that remembers recent billing registrations so the same charge is not
 * registered twice within a timeout. Entries are keyed by phone, content URL and user agent.
 * addBilling first purges expired entries and then stores the registry, stamped with the current
 * time, only if its key is absent. hasRegistry checks presence and age without purging. Entries
 * last billingTimeOut milliseconds, which init or the setter can change.
 */
package com.daldetix.upc.content;

import com.daldetix.upc.bean.BillingRegistry;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class BillingCache {
	
	protected static BillingCache instance = new BillingCache();
	
	protected Map<String, BillingRegistry> cache = new HashMap<String, BillingRegistry>();
	
	/**
	 * 1000*60*50 = 3,000,000 ms, which is 50 minutes.
	 */
	protected int billingTimeOut = 1000*60*50;
	
	
	public static BillingCache getInstance() {		
		return instance;
	}
	
	private BillingCache() {}


	
	
	/**
	 * Builds a new map holding the entries whose age is at or below the timeout, swaps it in, and
	 * returns how many were dropped. For example, with the default timeout an entry stored
	 * 3,000,001 ms ago is counted and left out.
	 */
	public int garbageColletor(){
		Map<String, BillingRegistry> cache = getInstance().getCache();
		Map<String, BillingRegistry> newCache = new HashMap<String, BillingRegistry>();
		
		int count=0;
		
		
		for (String key : cache.keySet()){
			BillingRegistry value = cache.get(key);
			
			if ((new Date().getTime()-value.getTime())<=getInstance().getBillingTimeOut()){
				newCache.put(getKey(value), value);
			}else{
				count++;
			}
		}
		
		getInstance().setCache(newCache);		
		return count;
	}
	
	/**
	 * Returns true when the registry is newly stored. Returns false when an unexpired entry with
	 * the same key already exists, and in that case the passed registry's time is not touched.
	 */
	public synchronized boolean addBilling(BillingRegistry registry){
		garbageColletor();
		
		Map<String, BillingRegistry> cache = getInstance().getCache();
		
		if (cache.get(getKey(registry))==null){
			registry.setTime(new Date().getTime());
			cache.put(getKey(registry), registry);
			return true;
		}
		
		return false;
	}
	
	
	/**
	 * Parts are joined with "|", so phone 5511, URL /a and agent X give "5511|/a|X". A null part
	 * is concatenated as the text "null".
	 */
	public static String getKey(BillingRegistry registry){
		return registry.getPhone()+"|"+registry.getContentUrl()+"|"+registry.getUserAgent();
	}

	public boolean hasRegistry(BillingRegistry registry){
		Map<String, BillingRegistry> cache = getInstance().getCache();
		// An entry exactly billingTimeOut old counts as absent here, while the purge in
		// garbageColletor still keeps it.
		if (cache.get(getKey(registry))!=null && (new Date().getTime()-cache.get(getKey(registry)).getTime())<billingTimeOut){
			return true;
		}
		
		return false;
	}
	
	public Map<String, BillingRegistry> getCache() {
		return cache;
	}

	public void setCache(Map<String, BillingRegistry> cache) {
		this.cache = cache;
	}

	public int getBillingTimeOut() {
		return billingTimeOut;
	}

	public void setBillingTimeOut(int billingTimeOut) {
		this.billingTimeOut = billingTimeOut;
	}
	
	public static void init(int billingTimeOut) {
		getInstance().billingTimeOut = billingTimeOut;
	}
	
}
