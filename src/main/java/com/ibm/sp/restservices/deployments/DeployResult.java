package com.ibm.sp.restservices.deployments;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Body returned by POST and DELETE on /deployments: 0 success, 2 unparsable JSON, 3 not
 * authorized, any other value the backend rc.
 */
@XmlRootElement
public class DeployResult {
  /**
   * Serialized as {"result":n}; tests compare the whole body, so renaming the field breaks them.
   */
  @XmlElement
  int result;

  public DeployResult(int result) {
    this.result = result;
  }

  public int getResult() {
    return result;
  }
}
