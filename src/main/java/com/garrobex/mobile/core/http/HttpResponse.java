package com.garrobex.mobile.core.http;

/**
 * The status and headers of an HTTP response. A request that got no response has status -1.
 */
public class HttpResponse {

  public int status;
  public HttpHeaders headers;

  public HttpResponse(int status, HttpHeaders headers) {
    this.status = status;
    this.headers = headers;
  }
}
