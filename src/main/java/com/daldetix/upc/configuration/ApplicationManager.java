package com.daldetix.upc.configuration;

import com.daldetix.databaseManagement.ControladorBanco;
import com.daldetix.portal.log.Logger;
import com.daldetix.upc.bean.Application;
import com.daldetix.upc.configuration.database.ApplicationDAO;
import com.daldetix.upc.configuration.exception.InvalidConfigurationException;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Classe que mantem em memoria as configurações de acesso a base de todas as aplicações carregadas.
 */
public class ApplicationManager {

	/**
	 * Keyed by application identifier; adding a second application with the same identifier
	 * replaces the first.
	 */
	private Map<String, Application> applications = new HashMap<String, Application>();
	private static ApplicationManager instance = new ApplicationManager();
	
	private ApplicationManager() {}
	
	public static ApplicationManager getInstance() {
		return instance;
	}
	
	/**
	 * All access is synchronized on the singleton, so reload and lookups do not interleave.
	 */
	public synchronized Application getApplication(String identifier) {
		return applications.get(identifier);
	}
	
	/**
	 * A null identifier is ignored and nothing is stored.
	 */
	public synchronized void addApplication(Application application) throws InvalidConfigurationException {
		if(application.getIdentifier() != null) {
			applications.put(application.getIdentifier(), application);
		}
	}

	/**
	 * Returns the live map view, not a copy; iterating it outside this monitor is not
	 * synchronized.
	 */
	public synchronized Collection<Application> getApplications() {
		return applications.values();
	}

	public synchronized void reload() {
		for(Application application : applications.values()) {
			application.refresh();
		}
	}
	
	/**
	 * Recarrega os dados do banco de uma aplicação cadastrada.
	 */
	public synchronized boolean reload(String appIdentifier) {
		boolean success = false;
		Application application = applications.get(appIdentifier);
		if(application != null) {
			application.refresh();
			try {
				ApplicationDAO applicationsDAO = new ApplicationDAO();
				Application newApplication = new Application(application.getDbOrigin());
				// Uses a per-application pool name, DATABASE_NAME plus the identifier, so reloads
				// do not collide with the loader's pool.
				ControladorBanco.inicializaBancoDeDadosJDBC(application.getDbOrigin(), ApplicationLoaderProcess.DATABASE_NAME + application.getIdentifier());
				newApplication.setIdentifier(application.getIdentifier());
				newApplication.setContentMessages(application.getContentMessages());
				newApplication.setSubscriptionMessages(application.getSubscriptionMessages());
				// Populates the new application object, and the result is what gets stored.
				newApplication = applicationsDAO.populateApplication(newApplication, ApplicationLoaderProcess.DATABASE_NAME + application.getIdentifier());
				newApplication.setChannelsLoaded(false);
				newApplication.setPricesLoaded(false);
				this.addApplication(newApplication);
				ControladorBanco.fecharBanco(ApplicationLoaderProcess.DATABASE_NAME + application.getIdentifier());
				success = true;
				Logger.log("ultramobPortalCore.general", "[ApplicationManager] Database data loaded. Application : " + application.getIdentifier());
			} catch (Exception e) {
				Logger.log("ultramobPortalCore.general", "[ApplicationManager] Fail on reload database configurations. Application : " + application.getIdentifier() + " Message : " + e.getMessage());
			}
			// Closes the per-application pool regardless of outcome; after a success it is
			// already closed inside the try, and closing it again does nothing.
			ControladorBanco.fecharBanco(ApplicationLoaderProcess.DATABASE_NAME + application.getIdentifier());
		}
		return success;
	}
}
