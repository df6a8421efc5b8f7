/*
 * Names the HTTP methods handed to RestClient.execute; both activities here pass GET.
 */
package com.rentenix.android.util;

public enum RequestMethod {
	GET,
	POST
}
