/*
 * Holds a new pattern and a list of existing patterns, as read from a JSON request. The static
 * factory builds an instance through Jackson, which uses the no-argument constructor and the
 * setters; the two-argument constructor fills both fields directly.
 */
package com.ibm.sp.restservices.tiering.resources;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.tivoli.dsm.cloud.log.Log;

import java.io.IOException;
import java.util.List;

public class TwoWayMatchInput
{
  private String newPattern;

  private List<String> existingPatterns;

  public String getNewPattern()
  {
    return newPattern;
  }

  public void setNewPattern(String newPattern)
  {
    this.newPattern = newPattern;
  }

  public List<String> getExistingPatterns()
  {
    return existingPatterns;
  }

  public void setExistingPatterns(List<String> existingPatterns)
  {
    this.existingPatterns = existingPatterns;
  }

  /**
   * Traces entry and then returns the mapper's result directly, so no exit trace is written. Parse
   * and mapping errors propagate as IOException.
   */
  public static TwoWayMatchInput getTwoWayMatchInput(String fromJson, ObjectMapper mapper) throws IOException
  {
    final String METHOD = "getTwoWayMatchInput";
    Log.entry(TwoWayMatchInput.class, METHOD);
    return mapper.readValue(fromJson, TwoWayMatchInput.class);
  }

  public TwoWayMatchInput ()
  {
    super();
  }

  public TwoWayMatchInput(String newPattern, List<String> existingPatterns)
  {
    super();
    this.newPattern = newPattern;
    this.existingPatterns = existingPatterns;
  }
 
}
