/*
 * Stand-in for the billing library's HTTP method names (the library is not served): the IAP
 * logger's collector call takes its request method from here.
 */
package com.nhnent.mobill.net;

public enum HttpMethod {
    POST
}
