/*
 * Loads one application's configuration from the named database by its identifier. It fills the
 * passed Application in place and then adds the ids of the carriers linked to it.
 * populateApplication uses a single connection for both queries. The carrier query runs only when
 * the application row is found, and it uses the id that fillApplication has just set. The
 * connection is closed in finally. Any failure is rethrown as a DataBaseException that carries the
 * original message.
 */
package com.daldetix.upc.configuration.database;

import com.daldetix.databaseManagement.Conexao;
import com.daldetix.databaseManagement.ControladorBanco;
import com.daldetix.databaseManagement.dao.DAOClass;
import com.daldetix.upc.bean.Application;
import com.daldetix.upc.exception.DataBaseException;

import java.sql.ResultSet;
import java.sql.SQLException;

public class ApplicationDAO extends DAOClass {

	public Application populateApplication(Application application,String dataBase) throws DataBaseException {
		Conexao conexao=null;
		String sql = "SELECT " +
						"user_default_carrier_id, application_id, identifier , parent_folder , subscription_charge_unit , type_id " +
					"FROM Application " +
					"WHERE Identifier = ?";
		
		
		try {
			conexao = ControladorBanco.obtemConexao(dataBase);
			ResultSet applicationRS = conexao.executarConsulta(sql, new Object[]{application.getIdentifier()});
			
			// When no row matches the identifier, the application comes back unchanged, with no
			// carriers added and no error raised.
			if(applicationRS.next()) {
				application = fillApplication(application, applicationRS);
				sql = "SELECT c.carrier_id " +
						"FROM Carrier_X_Application cxa " +
						"INNER JOIN Carrier c " +
						"ON c.carrier_id = cxa.carrier_id " +
						"WHERE application_id = ?";
				
				// Needs application.getId() from fillApplication, so this query can only run after
				// the row has been mapped.
				ResultSet carrierRS = conexao.executarConsulta(sql, new Object[]{application.getId()});
				while(carrierRS.next()) {
					application.addCarrier(carrierRS.getLong("carrier_id"));
				}
			}
			
		} catch (Exception e) {
			throw new DataBaseException("[DataBase] Fail on load application config - Message : "+e.getMessage());
		}finally{
			// Close errors are swallowed so they cannot replace the returned application or a
			// DataBaseException already being thrown.
			try{
				if (conexao!=null) conexao.fechar();
			} catch (Exception ee){}
		}
		
		return application;
	}
	
	private Application fillApplication(Application application, ResultSet rs) throws SQLException {
		application.setIdentifier(rs.getString("identifier"));
		application.setParentFolder(rs.getLong("parent_folder"));
		application.setSubscriptionChargeUnit(rs.getString("subscription_charge_unit"));
		application.setTypeId(rs.getInt("type_id"));
		application.setId(rs.getLong("application_id"));
		application.setUserDefaultCarrierId(rs.getLong("user_default_carrier_id"));
		// wasNull refers to the last column read, which is user_default_carrier_id, so this check
		// must stay directly after that getLong. getLong returns 0 for SQL NULL, so without this
		// check a missing default carrier would read as carrier 0.
		if(rs.wasNull())
			application.setUserDefaultCarrierId(null);
		return application;
	}
}
