/*
 * Stand-in for the maker's database library (not to be had): a database failure.
 */
package com.d2.db.core;

public class DbException extends Exception {
	private static final long serialVersionUID = 1L;

	public DbException(String message, Throwable cause) {
		super(message, cause);
	}
}
