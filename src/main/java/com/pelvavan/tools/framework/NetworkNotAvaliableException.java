/*
 * Checked exception, thrown by BaseSimpleHttpRequest's constructor when no network is connected.
 */
package com.pelvavan.tools.framework;

public class NetworkNotAvaliableException extends Exception {
	private static final long serialVersionUID = 6443306649969495251L;
}
