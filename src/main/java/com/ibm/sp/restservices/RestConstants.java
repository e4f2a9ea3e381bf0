/*
 * Seven administrator role names, held as public static strings whose values are the field names
 * in camel case; for example, SYSTEM_ADMIN is "SystemAdmin".
 */
package com.ibm.sp.restservices;

/**
 * Administrator role names.
 */
public class RestConstants {
	public static String SYSTEM_ADMIN             = "SystemAdmin";
	public static String POLICY_ADMIN             = "PolicyAdmin";
	public static String POLICY_RESTRICTED_ADMIN  = "PolicyRestrictedAdmin";
	public static String STORAGE_ADMIN            = "StorageAdmin";
	public static String STORAGE_RESTRICTED_ADMIN = "StorageRestrictedAdmin";
	public static String OPERATOR_ADMIN           = "OperatorAdmin";
	public static String OTHER_ADMIN              = "OtherAdmin";
	
}
