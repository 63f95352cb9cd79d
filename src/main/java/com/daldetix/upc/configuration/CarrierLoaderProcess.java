/*
 * Opens a SQL Server pool from the configured settings, reads every carrier row through
 * CarrierDAO, and attaches WAP gateway IPs taken from the "carriers" configuration subitem, where
 * each attribute name is a carrier name and its value is a list of IPs. The carriers are then
 * handed to CarrierManager, which is marked loaded. Unlike the application loader, failures are
 * logged and not rethrown, and the pool is closed in the finally block.
 */
package com.daldetix.upc.configuration;

import com.daldetix.databaseManagement.ControladorBanco;
import com.daldetix.databaseManagement.DatabaseProperties;
import com.daldetix.databaseManagement.DatabaseType;
import com.daldetix.portal.log.Logger;
import com.daldetix.portal.parser.bean.ArrayValue;
import com.daldetix.portal.parser.bean.Attribute;
import com.daldetix.portal.parser.bean.Item;
import com.daldetix.portal.parser.bean.Value;
import com.daldetix.portal.process.ProcessException;
import com.daldetix.upc.bean.Carrier;
import com.daldetix.upc.configuration.database.CarrierDAO;
import com.daldetix.upc.util.PortalUtil;

import java.util.Collection;

/**
 * 
 * Processo que inicializa a base de dados e cria os objetos das carriers
 * cadastrados.
 * 
 */
public class CarrierLoaderProcess extends com.daldetix.portal.process.Process {

    private static final String DATABASE_NAME = "carrier_loader";
    public static final String DATABASE_DRIVER_ATTRIBUTE = "databaseDriver";
    public static final String DATABASE_URL_ATTRIBUTE = "databaseURL";
    public static final String DATABASE_USERNAME_ATTRIBUTE = "databaseUsername";
    public static final String DATABASE_PASSWORD_ATTRIBUTE = "databasePassword";
    public static final String VALIDATION_QUERY_ATTRIBUTE = "validationQuery";
    /**
     * Each attribute of this subitem maps a carrier name, matched ignoring case, to an array of
     * gateway IPs.
     */
    private static final String CARRIERS_CONFIGURATION_NODE = "carriers";

    @Override
    protected void initiateProcess(Item configurations) throws ProcessException {
	try {
	    Logger.log("ultramobPortalCore.general", "[CarrierLoaderProcess] Loading Carriers....");

	    DatabaseProperties carriersOrigin = new DatabaseProperties();
	    carriersOrigin.setDriver(PortalUtil.getProcessAttributeSimpleValue(configurations, DATABASE_DRIVER_ATTRIBUTE));
	    carriersOrigin.setUrl(PortalUtil.getProcessAttributeSimpleValue(configurations, DATABASE_URL_ATTRIBUTE));
	    carriersOrigin.setUsername(PortalUtil.getProcessAttributeSimpleValue(configurations, DATABASE_USERNAME_ATTRIBUTE));
	    carriersOrigin.setPassword(PortalUtil.getProcessAttributeSimpleValue(configurations, DATABASE_PASSWORD_ATTRIBUTE));
	    carriersOrigin.setValidationQuery(PortalUtil.getProcessAttributeSimpleValue(configurations, VALIDATION_QUERY_ATTRIBUTE));
	    carriersOrigin.setTipoBase(DatabaseType.SQLSERVER);
	    ControladorBanco.inicializaBancoDeDadosJDBC(carriersOrigin, DATABASE_NAME);
	    Logger.log("ultramobPortalCore.general", "[CarrierLoaderProcess] Database connected");
	    CarrierDAO carrierDAO = new CarrierDAO();

	    // Every configured attribute below is searched for linearly in this collection, and these
	    // same objects are later registered with the manager.
	    Collection<Carrier> carriers = carrierDAO.findAllCarriers(DATABASE_NAME);

	    Item carriersNode = configurations.getSubitem(CARRIERS_CONFIGURATION_NODE);
	    // When the subitem is absent, carriers are still registered, without any gateways, and the
	    // manager is marked loaded.
	    if (carriersNode != null) {
		for (Attribute attribute : carriersNode.getAttributes()) {
		    Carrier attributeCarrier = null;

		    // The loop does not stop at a match, so when two rows differ only in case, such as "a"
		    // and "A", the last one iterated wins.
		    for (Carrier carrier : carriers) {
			if (carrier.getName().equalsIgnoreCase(attribute.getName())) {
			    attributeCarrier = carrier;
			}
		    }
		    if (attributeCarrier == null) {
			Logger.log("ultramobPortalCore.general", "[CarrierLoaderProcess] Carrier not found " + attribute.getName() + ". Please check database entity carrier.");
		    } else {
			// The value must be an array. Any other value type throws ClassCastException, which
			// the catch below swallows, so no carrier is registered at all.
			ArrayValue ips = (ArrayValue) attribute.getValue();
			// An empty IP list only logs a message and moves to the next attribute, leaving that
			// carrier without gateways.
			if (ips.getElements().size() == 0) {
			    Logger.log("ultramobPortalCore.general", "[CarrierLoaderProcess] No Ips found to " + attributeCarrier.getName());
			    continue;
			}
			for (Value ip : ips.getElements()) {
			    // These addresses are what CarrierManager.getCarrier later matches through
			    // containsWapGateway when IP identification fails.
			    attributeCarrier.addWapGateway(ip.getSimpleValue());
			}
		    }
		}
	    } else {
		Logger.log("ultramobPortalCore.general", "[CarrierLoaderProcess] Carriers description not found.");
	    }
	    CarrierManager carrierManager = CarrierManager.getInstance();
	    // Carriers are keyed by id, so a later load replaces entries that have the same id and
	    // keeps the others.
	    carrierManager.addCarriers(carriers);
	    carrierManager.setLoaded(true);

	    Logger.log("ultramobPortalCore.general", "[CarrierLoaderProcess] carriers loaded " + carriers);

	} catch (Exception e) {
	    // Because the exception is swallowed, initiation still returns normally, while
	    // CarrierManager stays unregistered and not loaded.
	    Logger.log("ultramobPortalCore.general", "[CarrierLoaderProcess] FATAL ERROR IN CARRIERS. MESSAGE : " + e.getMessage());
	} finally {
	    // This runs on both paths, so the pool is closed whether loading succeeded or failed.
	    ControladorBanco.fecharBanco(DATABASE_NAME);
	}
    }

    /**
     * Not used
     */
    @Override
    protected void runProcess() {
    }

    /**
     * Does nothing; no carrier state is cleared on termination.
     */
    @Override
    public void terminateProcess() {
    }
}
