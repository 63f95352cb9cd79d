/*
 * Reads database connection settings and application attributes from the process configuration,
 * opens a SQL Server pool under DATABASE_NAME, has ApplicationDAO fill in an Application from it,
 * and registers the result with the ApplicationManager singleton. The pool is needed only while
 * loading, so it is closed on both the success and the failure path. All the work happens at
 * initiation, because runProcess and terminateProcess are empty.
 */
package com.daldetix.upc.configuration;

import com.daldetix.databaseManagement.ControladorBanco;
import com.daldetix.databaseManagement.DatabaseProperties;
import com.daldetix.databaseManagement.DatabaseType;
import com.daldetix.portal.log.Logger;
import com.daldetix.portal.parser.bean.Item;
import com.daldetix.portal.process.ProcessException;
import com.daldetix.upc.bean.Application;
import com.daldetix.upc.configuration.database.ApplicationDAO;
import com.daldetix.upc.util.PortalUtil;

/**
 * Esse processo inicializa a base de dados da aplicação e cria os seus objetos necessários para identificar
 * depois que uma requisição é destinada para uma especifica aplicação.
 */
public class ApplicationLoaderProcess extends com.daldetix.portal.process.Process {

	private static final String IDENTIFIER_ATTRIBUTE = "identifier";
	private static final String CONTENT_MESSAGES_ATTRIBUTE = "content_messages";
	private static final String SUBSCRIPTION_MESSAGES_ATTRIBUTE = "subscription_messages";
	/**
	 * ApplicationManager.reload builds its own pool name by appending the application identifier
	 * to this value, so changing it also changes those names.
	 */
	public static final String DATABASE_NAME = "application_loader";
	/**
	 * These five keys are looked up as simple attribute values of the process configuration and
	 * copied into DatabaseProperties.
	 */
	public static final String DATABASE_DRIVER_ATTRIBUTE = "databaseDriver";
	public static final String DATABASE_URL_ATTRIBUTE = "databaseURL";
	public static final String DATABASE_USERNAME_ATTRIBUTE = "databaseUsername";
	public static final String DATABASE_PASSWORD_ATTRIBUTE = "databasePassword";
	public static final String VALIDATION_QUERY_ATTRIBUTE = "validationQuery";

	/**
	 * Builds the connection settings from the process configuration, opens a pool under
	 * DATABASE_NAME, loads the application from it and closes the pool again. Any failure closes
	 * the pool and is rethrown as ProcessException carrying only the original message.
	 */
	@Override
	protected void initiateProcess(Item configurations) throws ProcessException {
		try {
			Logger.log("ultramobPortalCore.general", "[ApplicationLoaderProcess] Loading application.");

			DatabaseProperties aplicationOrigin = new DatabaseProperties();
			aplicationOrigin.setDriver(PortalUtil.getProcessAttributeSimpleValue(
						configurations, DATABASE_DRIVER_ATTRIBUTE));
			aplicationOrigin
						.setUrl(PortalUtil.getProcessAttributeSimpleValue(configurations,
									DATABASE_URL_ATTRIBUTE));
			aplicationOrigin.setUsername(PortalUtil.getProcessAttributeSimpleValue(
			            configurations, DATABASE_USERNAME_ATTRIBUTE));
			aplicationOrigin.setPassword(PortalUtil.getProcessAttributeSimpleValue(
						configurations, DATABASE_PASSWORD_ATTRIBUTE));
			aplicationOrigin.setValidationQuery(PortalUtil.getProcessAttributeSimpleValue(
						configurations, VALIDATION_QUERY_ATTRIBUTE));
			// The database type is fixed here, and no configuration key can change it.
			aplicationOrigin.setTipoBase(DatabaseType.SQLSERVER);
			// populateApplication below receives the same pool name, so the pool must be open
			// before that call.
			ControladorBanco.inicializaBancoDeDadosJDBC(aplicationOrigin,
						DATABASE_NAME);
			Logger.log("ultramobPortalCore.general", "[ApplicationLoaderProcess] Database loaded");
			ApplicationManager applicationManager = ApplicationManager.getInstance();
			ApplicationDAO supermobsDAO = new ApplicationDAO();
			// The Application keeps these DatabaseProperties, which lets ApplicationManager.reload
			// reopen the same database later.
			Application application = new Application(aplicationOrigin);
			application.setIdentifier(PortalUtil.getProcessAttributeSimpleValue(configurations,
						IDENTIFIER_ATTRIBUTE));
			application.setContentMessages(PortalUtil.getProcessAttributeSimpleValue(configurations,
						CONTENT_MESSAGES_ATTRIBUTE));
			application.setSubscriptionMessages(PortalUtil.getProcessAttributeSimpleValue(configurations, SUBSCRIPTION_MESSAGES_ATTRIBUTE));
			// The returned object replaces the local one, so the flags and the registration below
			// apply to what the DAO returned.
			application = supermobsDAO.populateApplication(application, DATABASE_NAME);
			// Both flags are set after population, so any value the DAO set is overridden with
			// false.
			application.setChannelsLoaded(false);
			application.setPricesLoaded(false);

			// addApplication skips an application whose identifier is null, so a missing
			// identifier attribute registers nothing while this method still completes normally.
			// An existing entry with the same identifier is replaced.
			applicationManager.addApplication(application);
			Logger.log("ultramobPortalCore.general", "[ApplicationLoaderProcess] Application created " + application.getIdentifier());

			ControladorBanco.fecharBanco(DATABASE_NAME);
			Logger.log("ultramobPortalCore.general", "Application loaded " + application.getIdentifier());

		} catch (Exception e) {
			// An exception thrown earlier skips the close above, so the pool is closed here as
			// well.
			ControladorBanco.fecharBanco(DATABASE_NAME);
			throw new ProcessException("Error on initiate database configuration in ApplicationLoaderProcess - Message : " + e.getMessage());
		}

	}

	/**
	 * Does nothing; loading is completed in initiateProcess.
	 */
	@Override
	protected void runProcess() {
	}

	@Override
	public void terminateProcess() {

	}

}
