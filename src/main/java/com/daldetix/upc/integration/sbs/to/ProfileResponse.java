/*
 * Carries a list of subscriptions as the root profileResponse XML element, next to the error
 * fields it inherits from GeneralResponse, and prints all of them in toString.
 */
package com.daldetix.upc.integration.sbs.to;

import java.io.Serializable;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "profileResponse")
public class ProfileResponse extends GeneralResponse implements Serializable {

	private static final long serialVersionUID = 2356342292993979291L;

	private List<Subscription> subscriptions;

	/**
	 * JAXB reads these annotations from the getter, so the list is written as one subscriptions
	 * element holding a subscription element per entry.
	 */
	@XmlElementWrapper(name = "subscriptions")
	@XmlElement(name = "subscription")
	public List<Subscription> getSubscriptions() {
		return subscriptions;
	}

	public void setSubscriptions(List<Subscription> subscriptions) {
		this.subscriptions = subscriptions;
	}

	@Override
	public String toString() {

		StringBuilder sb = new StringBuilder();

		sb.append("[");

		sb.append("subscriptions=[");

		if (subscriptions != null) {
			for (Subscription subscription : subscriptions) {
				sb.append(subscription).append(", ");
			}
		}

		// Every entry is followed by ", ", so entries A and B print as "[subscriptions=[A, B,
		// null]; error=..." and a null or empty list as "[subscriptions=[null]; ...".
		sb.append("null]; error=").append(error);
		sb.append("; errorMessage=").append(errorMessage);
		sb.append("; errorType=").append(errorType);
		sb.append("]");

		return sb.toString();

	}
}
