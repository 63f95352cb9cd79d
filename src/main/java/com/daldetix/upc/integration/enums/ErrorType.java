package com.daldetix.upc.integration.enums;

import javax.xml.bind.annotation.XmlEnum;

/**
 * ErrorType is the possible errors got in the <b>response</b> of a billing
 * operation.
 */

@XmlEnum
public enum ErrorType
{
	/** General HTTP Error. */
	HTTP_400_BAD_REQUEST,
	/** General HTTP Error. */
	HTTP_401_UNAUTHORIZED,
	/** General HTTP Error. */
	HTTP_403_FORBIDDEN,
	/** General HTTP Error. */
	HTTP_404_NOT_FOUND,
	/** General HTTP Error. */
	HTTP_405_METHOD_NOT_ALLOWED,
	/** General HTTP Error. */
	HTTP_406_NOT_ACCEPTABLE,
	/** General HTTP Error. */
	HTTP_407_PROXY_AUTHENTICATION_REQUIRED,
	/** General HTTP Error. */
	HTTP_408_REQUEST_TIMEOUT,
	/** General HTTP Error. */
	HTTP_500_INTERNAL_SERVER_ERROR,
	/** General HTTP Error. */
	HTTP_501_NOT_IMPLEMENTED,
	/** General HTTP Error. */
	HTTP_502_BAD_GATEWAY,
	/** General HTTP Error. */
	HTTP_503_SERVICE_UNAVAILABLE,
	/** General HTTP Error. */
	HTTP_504_GATEWAY_TIMEOUT,
	/** General HTTP Error. */
	HTTP_505_HTTP_VERSION_NOT_SUPPORTED,
	/** Request error. */
	INVALID_REQUEST,
	/**
	 * These values have no comment of their own and sit in the request-error group above.
	 */
	INVALID_BILLING_CODE,
	INVALID_PARAMETERS,
	INVALID_CREDENTIALS,
	INVALID_URL,

	/** Request error. */
	NO_CREDIT,
	/**
	 * These values sit in the NO_CREDIT group above.
	 */
	NO_ANSWER,
	PORTED_PHONE,
	CANCELLED_PHONE,

	/** The partner reply was timeout due the connection problems. */
	REQUEST_TIMEOUT,
	/** Some kind of problem in the connection with partners. */
	CONNECTION_PROBLEM,
	/** Partner servers are down. */
	PARTNER_INTERNAL_ERROR,
	/** Request error. */
	INSUFFICIENT_PARAMETERS,

	/** Partner problem. */
	UNKNOW_ANSWER,
	/** Partner problem. */
	UNKNOW_ERROR,

	/**
	 * Declaration order decides ordinal values, so add new values at the end and do not reorder if
	 * anything stores ordinals.
	 */
	DUPLICATED_TRANSACTION, INTERNAL_ERROR, LIMIT_EXCEEDED_AUTHENTICATION, AUTHENTICATION_ERROR, LIMIT_EXCEEDED_BILLING,;

}
