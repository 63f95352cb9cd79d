/* Stand-in for the maker's database library: one connection taken from a ControladorBanco pool.
 * Each executarConsulta runs a statement of its own, so an earlier ResultSet stays readable;
 * fechar closes them all and gives the connection back to the pool. */
package com.daldetix.databaseManagement;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class Conexao {

	private final Connection connection;
	private final List<PreparedStatement> statements = new ArrayList<PreparedStatement>();

	Conexao(Connection connection) {
		this.connection = connection;
	}

	public ResultSet executarConsulta(String sql) throws SQLException {
		return executarConsulta(sql, null);
	}

	/**
	 * Runs the SQL with the values bound to its '?' in order. Returns the rows of a query, or
	 * null for a statement that gives no rows (an insert, update or delete).
	 */
	public ResultSet executarConsulta(String sql, Object[] valores) throws SQLException {
		PreparedStatement statement = connection.prepareStatement(sql);
		statements.add(statement);
		if (valores != null) {
			for (int i = 0; i < valores.length; i++) {
				statement.setObject(i + 1, valores[i]);
			}
		}
		if (statement.execute()) {
			return statement.getResultSet();
		}
		return null;
	}

	public void fechar() throws SQLException {
		try {
			for (PreparedStatement statement : statements) {
				statement.close();
			}
		} finally {
			statements.clear();
			connection.close();
		}
	}
}
