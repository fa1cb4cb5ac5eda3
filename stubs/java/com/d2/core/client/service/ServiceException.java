/*
 * Stand-in for the maker's service framework (not to be had): the exception its handlers declare.
 */
package com.d2.core.client.service;

public class ServiceException extends Exception {
	private static final long serialVersionUID = 1L;

	public ServiceException(String message) {
		super(message);
	}
}
