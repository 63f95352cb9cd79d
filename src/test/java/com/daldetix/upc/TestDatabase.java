/*
 * Helpers that give tests direct access to the test database on a local port: execute runs raw
 * SQL, databaseItem builds the configuration item the loader processes read their connection from,
 * and loadApplication feeds such an item to ApplicationLoaderProcess.
 */
package com.daldetix.upc;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

import com.daldetix.portal.parser.bean.Attribute;
import com.daldetix.portal.parser.bean.Item;
import com.daldetix.portal.process.ProcessException;
import com.daldetix.upc.configuration.ApplicationLoaderProcess;

/**
 * The MariaDB that scripts/db.sh starts (port from the upc.db.port property, 3307 by default).
 */
public final class TestDatabase {

	/**
	 * The port comes from the upc.db.port system property, read once when the class loads.
	 */
	public static final String URL = "jdbc:mariadb://127.0.0.1:" + System.getProperty("upc.db.port", "3307") + "/upc";

	private TestDatabase() {
	}

	public static void execute(String... statements) throws SQLException {
		// A new connection per call, closed in finally even when a statement fails; statements run
		// in order, and the first failing one stops the rest with its SQLException while, under
		// JDBC's default auto-commit, the earlier ones stay applied.
		Connection connection = DriverManager.getConnection(URL, "upc", "upc");
		try {
			Statement statement = connection.createStatement();
			for (String sql : statements) {
				statement.execute(sql);
			}
		} finally {
			connection.close();
		}
	}

	/** A process item holding the database attributes the loaders read. */
	public static Item databaseItem(String name) {
		Item item = new Item(name);
		item.addAttribute(new Attribute("databaseDriver", "org.mariadb.jdbc.Driver"));
		item.addAttribute(new Attribute("databaseURL", URL));
		item.addAttribute(new Attribute("databaseUsername", "upc"));
		item.addAttribute(new Attribute("databasePassword", "upc"));
		item.addAttribute(new Attribute("validationQuery", "SELECT 1"));
		return item;
	}

	/** Loads the application as ApplicationLoaderProcess does, its messages from the repository named. */
	public static void loadApplication(String identifier, String messages) throws ProcessException {
		// Content and subscription messages both come from the one repository named.
		Item item = databaseItem("application");
		item.addAttribute(new Attribute("identifier", identifier));
		item.addAttribute(new Attribute("content_messages", messages));
		item.addAttribute(new Attribute("subscription_messages", messages));
		new ApplicationLoaderProcess().initiate(item);
	}
}
