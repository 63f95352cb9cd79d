/*
 * Command-line entry point that builds a carrier with id 2 and prints the result of
 * BillingSystemAPI.hasSubscription for fixed arguments, printing any exception's stack trace.
 */
package com.daldetix.upc.integration;

import com.daldetix.upc.bean.Carrier;
import com.daldetix.upc.integration.sbs.BillingSystemAPI;

public class MainTest {

	public static void main (String args[])
	{
		Carrier carrier = new Carrier();
		carrier.setName("CLARO");
		carrier.setId(2l);
		try {
			System.out.println(BillingSystemAPI.hasSubscription("551900000000","24",String.valueOf(carrier.getId()),null));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
