package com.daldetix.upc.bean;

public class ContentPrice {
	
	private Float price = null;
	private Integer credits = null;
	private Float subscription = null;
	
	public Float getPrice() {
		return price;
	}
	
	public void setPrice(Float price) {
		this.price = price;
	}
	
	public Integer getCredits() {
		return credits;
	}
	
	public void setCredits(Integer credits) {
		this.credits = credits;
	}
	public Float getSubscription() {
		return subscription;
	}
	public void setSubscription(Float subscription) {
		this.subscription = subscription;
	}
	
	/**
	 * Two prices are equal when credits, price and subscription are each both null or equal by
	 * value. A null or non-ContentPrice argument throws instead of returning false. hashCode is
	 * not overridden, so equal prices can land in different hash buckets.
	 */
	@Override
	public boolean equals(Object obj) {
		ContentPrice objPrice = (ContentPrice) obj;
		boolean result = false;
		if(((this.credits == objPrice.credits && this.credits == null)
				|| (this.credits != null && this.credits.equals(objPrice.credits))) 
				&& ((this.price == objPrice.price && this.price == null) || (this.price != null && this.price.equals(objPrice.price)))
				&& ((this.subscription == objPrice.subscription && this.subscription == null) || (this.subscription != null && this.subscription.equals(objPrice.subscription)))){
			result = true;
		}
		return result;
	}
}
