/* Stand-in for the maker's database library: keeps JDBC connection pools (commons-dbcp2) by name.
 * inicializaBancoDeDadosJDBC opens a pool and tries one connection, so wrong settings fail there;
 * a pool opened again under a name in use replaces the old one. */
package com.daldetix.databaseManagement;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.dbcp2.BasicDataSource;
import org.apache.log4j.Logger;

public class ControladorBanco {

	private static final Logger log = Logger.getLogger(ControladorBanco.class);
	private static final Map<String, BasicDataSource> pools = new ConcurrentHashMap<String, BasicDataSource>();

	public static void inicializaBancoDeDadosJDBC(DatabaseProperties properties, String name) throws SQLException {
		BasicDataSource pool = new BasicDataSource();
		pool.setDriverClassName(properties.getDriver());
		pool.setUrl(properties.getUrl());
		pool.setUsername(properties.getUsername());
		pool.setPassword(properties.getPassword());
		String validationQuery = properties.getValidationQuery();
		if ((validationQuery == null || validationQuery.trim().isEmpty()) && properties.getTipoBase() != null) {
			validationQuery = properties.getTipoBase().getValidationQuery();
		}
		if (validationQuery != null && !validationQuery.trim().isEmpty()) {
			pool.setValidationQuery(validationQuery);
		}
		try {
			Connection connection = pool.getConnection();
			connection.close();
		} catch (SQLException e) {
			close(pool, name);
			throw e;
		}
		BasicDataSource old = pools.put(name, pool);
		if (old != null) {
			close(old, name);
		}
		log.info("Database " + name + " opened on " + properties.getUrl());
	}

	public static Conexao obtemConexao(String name) throws SQLException {
		BasicDataSource pool = pools.get(name);
		if (pool == null) {
			throw new SQLException("No database opened under the name " + name);
		}
		return new Conexao(pool.getConnection());
	}

	/** Closes the pool of that name; an unknown name is ignored. */
	public static void fecharBanco(String name) {
		BasicDataSource pool = pools.remove(name);
		if (pool != null) {
			close(pool, name);
			log.info("Database " + name + " closed");
		}
	}

	private static void close(BasicDataSource pool, String name) {
		try {
			pool.close();
		} catch (SQLException e) {
			log.warn("Failed to close database " + name + ": " + e.getMessage());
		}
	}
}
