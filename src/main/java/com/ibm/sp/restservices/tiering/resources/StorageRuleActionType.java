package com.ibm.sp.restservices.tiering.resources;

import com.fasterxml.jackson.annotation.JsonValue;

/**
 * This enum describes the operation for that the storage rule is being used
 */
public enum StorageRuleActionType {
  ANY(0),
  TIERBYAGE(1),
  AUDIT(2),
  GENDEDUPSTATS(3),
  COOL(4),
  RECLAIM(5),
  TIERBYSTATE(6),
  NOTIERING(7),
  RETENTION(8),

  COPY(9),
  NOCOPYING(10),
  OFFSITERECLAIM(11),
  REPLICATE(12),
  NOREPLICATING(13),
  OSSMREPL(14),
  OSSMNOREPL(15);

  /**
   * The id is stored but never read; the enum order alone defines the integer mapping used
   * elsewhere.
   */
  private final int id;

  private StorageRuleActionType(int id) {
    this.id = id;
  }
  
  /**
   * JSON carries the ordinal, not the id; the two agree only while constants stay declared in id
   * order.
   */
  @JsonValue 
  public int getOrdinal() {
	  return this.ordinal();
  }
}
