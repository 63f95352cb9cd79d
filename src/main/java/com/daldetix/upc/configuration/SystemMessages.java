/*
 * Each getter returns a system message from the "system_messages" repository. The get() calls pass
 * no key, so the getters differ only in their @Message names.
 */
package com.daldetix.upc.configuration;

import com.daldetix.upc.message.Message;
import com.daldetix.upc.message.MessageRepositoryFactory;

/**
 * Classe que obtem as mensages de sistema direto do repositorio.
 */
public class SystemMessages {

	/**
	 * All getters, including the key-based one, read from this single repository.
	 */
	private static final String REPOSITORY = "system_messages";
	
	@Message(name = "general_error")
	public String getGeneralError() {
		return MessageRepositoryFactory.getRepository(REPOSITORY).get();
	}
	
	@Message(name = "configuration_error")
	public String getConfigurationError() {
		return MessageRepositoryFactory.getRepository(REPOSITORY).get();
	}
	
	@Message(name = "carrier_problems_title")
	public String getCarrierProblemsTitle() {
		return MessageRepositoryFactory.getRepository(REPOSITORY).get();
	}
	
	@Message(name = "carrier_not_found_message")
	public String getCarrierNotFoundMessage() {
		return MessageRepositoryFactory.getRepository(REPOSITORY).get();
	}

	@Message(name = "carrier_bloqued_message")
	public String getCarrierBloquedMessage() {
		return MessageRepositoryFactory.getRepository(REPOSITORY).get();
	}

	@Message(name = "user_not_identified")
	public String getUserNotIdentified() {
		return MessageRepositoryFactory.getRepository(REPOSITORY).get();
	}
	
	@Message(name = "default_error_title")
	public String getDefaultErrorTitle() {
		return MessageRepositoryFactory.getRepository(REPOSITORY).get();
	}
	
	/**
	 * Builds the key by lowercasing the name and adding a suffix, e.g. "Alpha" becomes
	 * "alpha_configuration_error". A null name throws NullPointerException.
	 */
	public String getCarrierConfigurationMessage(String name) {
		return MessageRepositoryFactory.getRepository(REPOSITORY).getWithoutReflectionMessage(name.toLowerCase() + "_configuration_error");
	}
}
