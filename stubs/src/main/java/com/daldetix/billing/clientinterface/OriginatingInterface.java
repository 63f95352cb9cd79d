/* Stand-in for the maker's billing client: the channel a charge comes from. */
package com.daldetix.billing.clientinterface;

public enum OriginatingInterface {

	WAP
}
