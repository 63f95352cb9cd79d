package com.daldetix.upc.integration.enums;

import javax.xml.bind.annotation.XmlEnum;

/**
 * SubscriptionStatus is the possible statuses of the subscription of the user
 * for an specific application.
 */

@XmlEnum(String.class)
public enum SubscriptionStatus
{
  /** the subscription is active. */
  ACTIVE,

  /**
   * The renew has been executed but not concluded. It was cancelled by the
   * user.
   */
  RENEW_CANCELLED,

  /** the subscription is waiting for renew. */
  WAITING_RENEW,

  /** the subscription was cancelled by the user. */
  CANCELLED_BY_USER,

  /** the subscription was cancelled due to the application's lifecycle. */
  CANCELLED_BY_LIFECYCLE,

  /** the subscription was cancelled by the system due to some error. */
  CANCELLED_BY_SYSTEM,

  /** the subscription was cancelled through the CRM. */
  CANCELLED_BY_CRM,

  /** the subscription was cancelled due to the account's status. */
  CANCELLED_BY_INACTIVE,

  /** the subscription was cancelled due to number portability. */
  CANCELLED_BY_PORTABILITY,

  /** the subscription was cancelled by the carrier. */
  CANCELLED_BY_CARRIER;

}
