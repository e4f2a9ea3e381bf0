package com.ibm.sp.restservices.ossm;

import com.tivoli.dsm.cloud.log.Log;

/**
 * Simple object used to contain the result of a call.
 */
public class APIResult
{
	/**
	 * Zero is read as success by every endpoint in this package.
	 */
	private int rc;

	public APIResult(int rc)
	{
		// Every result is traced when it is built, including its rc.
		Log.trace(this, "APIResult constructor", "Setting rc " + rc);
		this.rc = rc;
	}

	public int getRC()
	{
		return rc;
	}
}
