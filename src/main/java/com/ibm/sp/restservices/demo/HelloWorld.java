package com.ibm.sp.restservices.demo;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Body returned by demo/helloworld: a greeting for the name given.
 */
@XmlRootElement
public class HelloWorld {
  @XmlElement
  String greeting;

  public HelloWorld(String name) {
    // Given "World!" this yields "Hello World!", the body the demo endpoint returns.
    this.greeting = "Hello " + name;
  }

  public String getGreeting() {
    return greeting;
  }
}
