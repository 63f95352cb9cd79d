/*
 * Opens a fresh JDBC connection on each call from the driver URL, class name, user and password
 * held in LogConsumerProcessor's static fields, and closes connections handed back.
 */
package com.daldetix.upc.log.consumer;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

public class LogConsumerDataBaseConnection {

	private Connection con = null;
	
	private static LogConsumerDataBaseConnection instance = new LogConsumerDataBaseConnection();
	
	private LogConsumerDataBaseConnection(){
	}
	
	public static LogConsumerDataBaseConnection getInstance() {
		return instance;
	}

	/**
	 * Any failure while loading the driver class or connecting is printed and returns null, which
	 * callers must check.
	 */
	public Connection getConexao() {
		try {
			String driver = LogConsumerProcessor.driver;
			Properties props = new Properties();
			props.put("user",LogConsumerProcessor.usuario);
			props.put("password",LogConsumerProcessor.senha);
			props.put("charSet","ISO-8859-1");
			Class.forName(LogConsumerProcessor.driverClassName); 
			con = DriverManager.getConnection(driver,props);
		} catch (Exception e) {
			con = null;
			e.printStackTrace();
		}
		return con;
	}

	public void fechaConexao(Connection con) throws SQLException {
		if (con != null) { 
			con.close();
			con = null;
		}
	}
}
