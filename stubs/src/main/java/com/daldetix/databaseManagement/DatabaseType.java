/* Stand-in for the maker's database library: the kinds of database a pool can be opened on. Each
 * kind carries the query that checks a pooled connection when the configuration names none. */
package com.daldetix.databaseManagement;

public enum DatabaseType {

	SQLSERVER("SELECT 1");

	private final String validationQuery;

	DatabaseType(String validationQuery) {
		this.validationQuery = validationQuery;
	}

	public String getValidationQuery() {
		return validationQuery;
	}
}
