/* Stand-in for the maker's database library: the settings of one database, as ControladorBanco
 * opens a pool with them (JDBC driver class, URL, user, password, validation query, kind). */
package com.daldetix.databaseManagement;

public class DatabaseProperties {

	private String driver;
	private String url;
	private String username;
	private String password;
	private String validationQuery;
	private DatabaseType tipoBase;

	public String getDriver() {
		return driver;
	}

	public void setDriver(String driver) {
		this.driver = driver;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getValidationQuery() {
		return validationQuery;
	}

	public void setValidationQuery(String validationQuery) {
		this.validationQuery = validationQuery;
	}

	public DatabaseType getTipoBase() {
		return tipoBase;
	}

	public void setTipoBase(DatabaseType tipoBase) {
		this.tipoBase = tipoBase;
	}
}
