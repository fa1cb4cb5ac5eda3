/*
 * Stand-in for the maker's database library (not to be had): where a pool connects to.
 */
package com.d2.db.core;

public interface DbConnConfig {
	String getUrl();

	String getUser();

	String getPassword();
}
