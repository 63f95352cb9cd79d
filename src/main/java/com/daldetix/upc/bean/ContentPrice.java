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
	 * value. A null or non-ContentPrice argument is not equal; hashCode agrees with equals.
	 */
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof ContentPrice))
			return false;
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

	@Override
	public int hashCode() {
		return java.util.Objects.hash(credits, price, subscription);
	}
}
