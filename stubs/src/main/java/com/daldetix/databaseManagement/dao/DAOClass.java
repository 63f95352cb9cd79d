/* Stand-in for the maker's database library: the base class its DAOs extend. The DAOs of this
 * library take nothing from it; they reach the database through ControladorBanco and Conexao. */
package com.daldetix.databaseManagement.dao;

public abstract class DAOClass {
}
