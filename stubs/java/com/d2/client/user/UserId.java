/*
 * Stand-in for the maker's client library (not to be had): only the type of an unused field.
 */
package com.d2.client.user;

public class UserId {
}
