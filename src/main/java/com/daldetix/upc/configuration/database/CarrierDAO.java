/*
 * Reads every row of the carrier table in the named database into a list of Carrier beans that
 * hold only an id and a name. The connection is closed in finally whatever happens. Any Throwable
 * is logged at info level and rethrown as a DataBaseException.
 */
package com.daldetix.upc.configuration.database;

import com.daldetix.databaseManagement.Conexao;
import com.daldetix.databaseManagement.ControladorBanco;
import com.daldetix.databaseManagement.dao.DAOClass;
import com.daldetix.upc.bean.Carrier;
import com.daldetix.upc.exception.DataBaseException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;

import org.apache.log4j.Logger;

public class CarrierDAO extends DAOClass {

	private static Logger log = Logger.getLogger("ultramobPortalCore");
	
	public Collection<Carrier> findAllCarriers(String dataBase) throws DataBaseException {
		Conexao conexao=null;
		String sql = "SELECT " +
						"carrier_name, carrier_id " +
					"FROM carrier";

		Collection<Carrier> carriers = new ArrayList<Carrier>();
		
		try {
			conexao = ControladorBanco.obtemConexao(dataBase);
			ResultSet carrierRS = conexao.executarConsulta(sql);
			
			carriers = new ArrayList<Carrier>();
			
			while(carrierRS.next()) {
				carriers.add(this.fillCarrier(carrierRS));
			}
			
			
		} catch (Throwable e) {
			log.info("ERRO NA CONEXAO: "+e.getMessage());
			throw new DataBaseException("[DataBase] Fail on load application config - Message : "+e.getMessage());
		}finally{
			try{
				if (conexao!=null) conexao.fechar();
			} catch (Exception ee){}
		}
		
		// An empty carrier table yields an empty list, never null.
		return carriers;
	}
	
	/**
	 * Each call builds a fresh Carrier from the current row, so the caller must already have
	 * advanced the ResultSet with next().
	 */
	private Carrier fillCarrier(ResultSet carrierRS) throws SQLException {
		Carrier carrier = new Carrier();
		
		carrier.setId(carrierRS.getLong("carrier_id"));
		carrier.setName(carrierRS.getString("carrier_name"));
		
		return carrier;
	}
}
