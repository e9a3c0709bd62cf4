/*
 * String messages and labels shared by the admin server model; ServerInstanceManagerFactory and
 * VirtualServer pass NULL_VALUE_RETURNED to Assert.assertit when a lookup returns null.
 */
package com.meltatra.ias.admin.servermodel;

/**
 * Fields of an interface are implicitly public, static and final, so callers read them as
 * SOMConstants.NAME without implementing the interface.
 */
public interface SOMConstants {

/**
 * String constants used by the admin server model 
 */
   static final String TBD = "To be implemented";
   static final String NULL_ARGUMENT = "null argument not allowed";
   static final String NULL_VALUE_RETURNED = "null value returned";
   static final String INVALID_MODULE_TYPE = "Invalid module type";
   static final String WEB_CONTAINER = "Web container";
   static final String EJB_CONTAINER = "Ejb container";
   static final String MDB_CONTAINER = "Mdb container";
   static final String LOG_SERVICE = "Log Service";
   static final String SESSION_MANAGER = "Session Manager";
   static final String MANAGER_PROPERTIES = "Session Manager Properties";
   static final String STORE_PROPERTIES = "Store Properties";
   static final String SESSION_PROPERTIES = "Session Properties";
   static final String ADMIN_SERVER = "admin-server";
   static final String AVAILABILITY = "Availability Service";
   static final String PERSISTENCE_STORE = "Persistence Store";

}
