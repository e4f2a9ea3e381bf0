/*
 * Carries a single overlap pattern string as a JSON-bound bean, set through the constructor or the
 * setter.
 */
package com.ibm.sp.restservices.tiering.resources;

public class TwoWayMatchResult
{
  private String overlapPattern;

  public String getOverlapPattern()
  {
    return overlapPattern;
  }

  public void setOverlapPattern(String overlapPattern)
  {
    this.overlapPattern = overlapPattern;
  }

  public TwoWayMatchResult()
  {
    super();
  }

  public TwoWayMatchResult(String overlapPattern)
  {
    super();
    this.overlapPattern = overlapPattern;
  }
}
