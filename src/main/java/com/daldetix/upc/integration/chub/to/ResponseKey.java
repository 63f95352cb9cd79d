package com.daldetix.upc.integration.chub.to;

/**
 * Keys for messages from CHUB.
 * 
 */
public enum ResponseKey
{
  /**
   * Constant that represents a response message from CHUB to a success request.
   */
  SUCCESS,
  /**
   * Constant that represents a response message from CHUB to a failure request.
   */
  ALERT,
  /**
   * Constant that represents a response message from CHUB to a invalid request.
   */
  ERROR;
}
