/*
 * Supplies the clsetup messages as a ResourceBundle whose keys are the English message texts
 * themselves, each stored with an identical value. A static initializer fills a fixed 326-entry
 * array as an open-addressed hash table of 163 key/value pairs. handleGetObject finds a key by
 * double hashing over that array, and getKeys walks its even slots in index order. A lookup that
 * misses returns null, which lets ResourceBundle fall back to the parent bundle returned by
 * getParent.
 */
package com.meltatra.ias.admin.clusterutil;

import java.util.Enumeration;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

// Messages are kept in an open-addressed hash table of key/value pairs:
// even slots hold keys, the following odd slot holds the value.
public class ClsetupMessages extends ResourceBundle {

/**
 * ResourceBundle.getObject calls this with a non-null key; returning null means the key is not in
 * this bundle, and ResourceBundle then tries the parent or throws MissingResourceException itself.
 */
public Object handleGetObject(String key)
           throws MissingResourceException {
    // Masking off the sign bit keeps the hash non-negative, so both remainders below stay in range
    // even for keys whose hashCode is negative.
    int hash_val = key.hashCode() & 0x7fffffff;
    // The home pair number 0..162 is doubled into an even key index 0..324, so table[idx + 1] is
    // always that key's value; for a hash of 500, 500 % 163 = 11 gives idx 22.
    int idx = (hash_val % 163) << 1;
    {
        Object found = table[idx];
        // The table is laid out so that each key sits at the first free slot along its own probe
        // path, so an empty home slot means the key is absent.
        if (found == null)
            return null;
        // Keys are compared by text with equals, not by reference, so any equal string finds the
        // stored entry.
        if (key.equals(found)) return table[idx + 1];
    }
    // collision: probe with a second hash until the key or an empty slot is hit
    int incr = ((hash_val % 161) + 1) << 1;
    // The step is a second hash of 1..161 pairs and is never zero. Because 163 is prime, any step
    // visits all 163 pairs before repeating, and the loop ends on reaching a null slot, which this
    // table has. For hash 500, 500 % 161 = 17 gives a step of 36, so the probes run 22, 58, 94 and
    // on.
    for (;;) {
        idx += incr;
        // One subtraction is enough to wrap, because idx is below 326 and the step is at most 322;
        // from 310 with step 36 the next index is 346 - 326 = 20.
        if (idx >= 326) idx -= 326;

        Object found = table[idx];
        // An empty slot ends the probe path: no stored key can lie beyond it on this path, so the
        // key is not here.
        if (found == null)
            return null;
        // A match at a probed slot returns the value beside it, just as at the home slot.
        if (key.equals(found)) return table[idx + 1];
    }
}

/**
 * Lists only this bundle's own keys, in array order rather than hash or insertion order. Each call
 * returns a fresh, independent cursor over the shared static table.
 */
public Enumeration getKeys() {
    return new Enumeration() {
        // Cursor over even key slots; it always rests either on an occupied key slot or on 326,
        // which marks the end.
        private int idx = 0;
        {
            // Instance initializer skips leading empty slots, so hasMoreElements is correct before
            // the first nextElement call.
            while (idx < 326 && table[idx] == null)
                idx += 2;
        }
        public boolean hasMoreElements() {
            // Relies on the cursor invariant: any index below 326 points at a real key.
            return (idx < 326);
        }
        // Expects hasMoreElements to have returned true, since it reads table[idx] without a
        // bounds check.
        public Object nextElement() {
            Object key = table[idx];
            // Advances to the next occupied key slot before returning, which restores the
            // invariant; stepping by 2 means the odd value slots are never visited.
            do idx += 2; while (idx < 326 && table[idx] == null);
            return key;
        }
    };
}

public ResourceBundle getParent() {
    // Returns the protected parent field inherited from ResourceBundle, which stays null unless a
    // parent is set through setParent, as ResourceBundle.getBundle does when it chains bundles for
    // more general locales.
    return parent;
}

/**
 * Shared by all instances and only written during class initialization. Even indices hold keys,
 * index + 1 holds the value, and null marks an empty pair. Each key's position is fixed by its
 * hash and probe path, so adding, moving or removing a message means recomputing slots. A
 * misplaced key may become unreachable, and a removed key can cut off later keys that probed past
 * it.
 */
private static final String[] table;
static {
        // Built in a local array and published to the final field only once it is complete.
        String[] table1 = new String[326];
        // Each key here is stored with an identical value, so a lookup returns the very text used
        // to look it up.
        table1[0] = "Password file is not readable. Please rerun with a valid filename.";
        table1[1] = "Password file is not readable. Please rerun with a valid filename.";
        table1[8] = "Usage : clsetup [--help] [--instancefile <Instance File>] [--resourcefile <Resource File>] [--passwordfile <Password File>]";
        table1[9] = "Usage : clsetup [--help] [--instancefile <Instance File>] [--resourcefile <Resource File>] [--passwordfile <Password File>]";
        table1[20] = "HADB Database creation failed.";
        table1[21] = "HADB Database creation failed.";
        table1[24] = "Session Store Creation Failed.";
        table1[25] = "Session Store Creation Failed.";
        table1[30] = "This configuration script creates a temporary file";
        table1[31] = "This configuration script creates a temporary file";
        table1[34] = "Availability enabled to true for instance";
        table1[35] = "Availability enabled to true for instance";
        table1[36] = "Resource file does not exist. Please rerun with a valid filename.";
        table1[37] = "Resource file does not exist. Please rerun with a valid filename.";
        table1[52] = "to starting the configuration process.";
        table1[53] = "to starting the configuration process.";
        table1[58] = "2). No inetd configuration will be done by this script.";
        table1[59] = "2). No inetd configuration will be done by this script.";
        table1[60] = "Could not retrive URL.";
        table1[61] = "Could not retrive URL.";
        table1[66] = "Creating instance";
        table1[67] = "Creating instance";
        table1[72] = "Creating JDBC Connection Pool in instance";
        table1[73] = "Creating JDBC Connection Pool in instance";
        table1[74] = "Reconfiguring instance";
        table1[75] = "Reconfiguring instance";
        table1[80] = "Session Store created successfully.";
        table1[81] = "Session Store created successfully.";
        table1[84] = "CREATING DATABASE TABLES REQUIRED FOR SESSION SETUP... ";
        table1[85] = "CREATING DATABASE TABLES REQUIRED FOR SESSION SETUP... ";
        table1[86] = "5) Make sure the HADB database is started if it has been created.If the database does not exist, then the script";
        table1[87] = "5) Make sure the HADB database is started if it has been created.If the database does not exist, then the script";
        table1[92] = "Please refer to the log file";
        table1[93] = "Please refer to the log file";
        table1[94] = "will create and start the database.";
        table1[95] = "will create and start the database.";
        table1[100] = "Cluster Setup Script. Execution start time";
        table1[101] = "Cluster Setup Script. Execution start time";
        table1[102] = "Configuring persistent type to session in instance $1";
        table1[103] = "Configuring persistent type to session in instance $1";
        table1[106] = "Database already exists!!. Skipping creation part";
        table1[107] = "Database already exists!!. Skipping creation part";
        table1[108] = "Sun Java System Application Server Enterprise Edition 7 2004Q2.";
        table1[109] = "Sun Java System Application Server Enterprise Edition 7 2004Q2.";
        table1[110] = "Resource file";
        table1[111] = "Resource file";
        table1[114] = "YES";
        table1[115] = "YES";
        table1[116] = "Instance file is not readable. Please rerun with a valid filename.";
        table1[117] = "Instance file is not readable. Please rerun with a valid filename.";
        table1[118] = "Please set it through asadmin or cladmin.";
        table1[119] = "Please set it through asadmin or cladmin.";
        table1[120] = "Instance already exists. Skipping creation part";
        table1[121] = "Instance already exists. Skipping creation part";
        table1[126] = "JDBC Datasource successfully created for instance";
        table1[127] = "JDBC Datasource successfully created for instance";
        table1[130] = "This program can only be run by a root user.";
        table1[131] = "This program can only be run by a root user.";
        table1[132] = "Could not create JDBC Datasource creation for instance";
        table1[133] = "Could not create JDBC Datasource creation for instance";
        table1[134] = "Do you want to start configuring your cluster? [Yes/No]";
        table1[135] = "Do you want to start configuring your cluster? [Yes/No]";
        table1[138] = "2) Make sure you have configured and started the Management agent on all the hosts.You can start the management agent by executing";
        table1[139] = "2) Make sure you have configured and started the Management agent on all the hosts.You can start the management agent by executing";
        table1[144] = "is available and is writable. Please re run this script";
        table1[145] = "is available and is writable. Please re run this script";
        table1[148] = "Cluster Setup Program.";
        table1[149] = "Cluster Setup Program.";
        table1[150] = "under /tmp. Please make sure that your /tmp directory";
        table1[151] = "under /tmp. Please make sure that your /tmp directory";
        table1[154] = "CREATING HADB DATABASE...";
        table1[155] = "CREATING HADB DATABASE...";
        table1[156] = "Welcome to Sun Java System Application Server Enterprise Edition 7 2004Q2";
        table1[157] = "Welcome to Sun Java System Application Server Enterprise Edition 7 2004Q2";
        table1[160] = "Please look carefully at the assumptions made by this program prior";
        table1[161] = "Please look carefully at the assumptions made by this program prior";
        table1[162] = "Using";
        table1[163] = "Using";
        table1[164] = "Running with the following Settings.";
        table1[165] = "Running with the following Settings.";
        table1[170] = "Could not configure Persistent type for instance";
        table1[171] = "Could not configure Persistent type for instance";
        table1[172] = "HADB Database created successfully.";
        table1[173] = "HADB Database created successfully.";
        table1[182] = "after verifying the same.";
        table1[183] = "after verifying the same.";
        table1[186] = "Could not locate hadbm command on this machine. Exiting...";
        table1[187] = "Could not locate hadbm command on this machine. Exiting...";
        table1[192] = "CHECKING IF DATABASE EXISTS...";
        table1[193] = "CHECKING IF DATABASE EXISTS...";
        table1[196] = "Instance file does not exist. Please rerun with a valid filename.";
        table1[197] = "Instance file does not exist. Please rerun with a valid filename.";
        table1[198] = "Checking for instance";
        table1[199] = "Checking for instance";
        table1[200] = "1). Make sure your machine is configured properly to run RSH/SSH commands.";
        table1[201] = "1). Make sure your machine is configured properly to run RSH/SSH commands.";
        table1[210] = "Persistent type successfully configured for instance";
        table1[211] = "Persistent type successfully configured for instance";
        table1[218] = "Could not reconfigure instance";
        table1[219] = "Could not reconfigure instance";
        table1[222] = "Successfully reconfigured instance";
        table1[223] = "Successfully reconfigured instance";
        table1[224] = "URL Retreived successfully.";
        table1[225] = "URL Retreived successfully.";
        table1[228] = "5). Make sure that the admin server is up and running on this machine.";
        table1[229] = "5). Make sure that the admin server is up and running on this machine.";
        table1[230] = "JDBC Connection Pool creation failed for instance";
        table1[231] = "JDBC Connection Pool creation failed for instance";
        table1[242] = "Exiting upon your choice...";
        table1[243] = "Exiting upon your choice...";
        table1[246] = "Successfully created Application Server Instance";
        table1[247] = "Successfully created Application Server Instance";
        table1[252] = "CREATING AND CONFIGURING APPLICATION SERVER INSTANCES...";
        table1[253] = "CREATING AND CONFIGURING APPLICATION SERVER INSTANCES...";
        table1[254] = "4). LoadBalancer configuration will not be handled by this program.";
        table1[255] = "4). LoadBalancer configuration will not be handled by this program.";
        table1[260] = "Instance file";
        table1[261] = "Instance file";
        table1[262] = "GETTING JDBC URL...";
        table1[263] = "GETTING JDBC URL...";
        table1[264] = "by this script.It is assumed that they have been preset to desired values.";
        table1[265] = "by this script.It is assumed that they have been preset to desired values.";
        table1[268] = "Cluster Setup Script. Execution end time";
        table1[269] = "Cluster Setup Script. Execution end time";
        table1[272] = "command.The mgt.cfg file provides the agent configuration info.";
        table1[273] = "command.The mgt.cfg file provides the agent configuration info.";
        table1[274] = "JDBC Connection Pool created successfully for instance";
        table1[275] = "JDBC Connection Pool created successfully for instance";
        table1[276] = "Could not locate asadmin command on this machine. Exiting...";
        table1[277] = "Could not locate asadmin command on this machine. Exiting...";
        table1[286] = "Could not enable availability for instance";
        table1[287] = "Could not enable availability for instance";
        table1[292] = "for additional information.";
        table1[293] = "for additional information.";
        table1[294] = "ERRORS in Creating Application Server instance";
        table1[295] = "ERRORS in Creating Application Server instance";
        table1[298] = "Resource file is not readable. Please rerun with a valid filename.";
        table1[299] = "Resource file is not readable. Please rerun with a valid filename.";
        table1[300] = "Registering the datasource in instance";
        table1[301] = "Registering the datasource in instance";
        table1[302] = "3). Shared Memory settings requires for HADB Commands will not be set";
        table1[303] = "3). Shared Memory settings requires for HADB Commands will not be set";
        table1[304] = "1) The HADB software needs to be installed on all the hosts specified in clresource configuration file.";
        table1[305] = "1) The HADB software needs to be installed on all the hosts specified in clresource configuration file.";
        table1[308] = "Password file";
        table1[309] = "Password file";
        table1[314] = "Cluster Configuration Program Log.";
        table1[315] = "Cluster Configuration Program Log.";
        table1[320] = "Password file does not exist. Please rerun with a valid filename.";
        table1[321] = "Password file does not exist. Please rerun with a valid filename.";
        // Assigned last, so the static final field is set exactly once, to the finished table.
        table = table1;
    }
}
