/* Stand-in for the CIM push client (com.farsunset.cim.client), not served by any registry: written from this app's callers. */
package com.farsunset.cim.client.model;

import java.io.Serializable;

/** The server's answer to a request, e.g. {"kind":"reply","key":"client_bind","code":"200"}. */
public class ReplyBody implements Serializable {
	private static final long serialVersionUID = 1L;
	private String key, code, message;

	public String getKey() { return key; }
	public void setKey(String key) { this.key = key; }
	public String getCode() { return code; }
	public void setCode(String code) { this.code = code; }
	public String getMessage() { return message; }
	public void setMessage(String message) { this.message = message; }
}
