/*
 * Serves GET /demo/helloworld as JSON, answering with a HelloWorld built from "World!".
 */
package com.ibm.sp.restservices.demo;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;

@Path("/demo")
public class HelloWorldService {

  @GET
  @Path("helloworld")
  @Produces("application/json")
  public HelloWorld hello() {
    return new HelloWorld("World!");
  }
}
