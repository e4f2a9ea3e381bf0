/*
 * Carries one greeting string, written as the hello element, which GET deployments/hello sends
 * back.
 */
package com.ibm.sp.restservices.deployments;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class HelloDeploymentServiceRest {
  /**
   * Default text; setHello can replace it.
   */
  String hello= "Hello! Privet! Deployment Service RestAPI is up";

  @XmlElement
  public String getHello() {
    return hello;
  }

  public void setHello(String hello) {
    this.hello= hello;
  }
}
