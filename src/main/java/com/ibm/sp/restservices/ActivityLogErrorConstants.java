/*
 * Message identifiers for activity log entries about catalog processing and package downloads. The
 * two enum constants bound the reserved id range, 3762 to 3823, readable through getInt. The int
 * constants name single ids inside it, such as 3772 for a repository directory open error.
 */
package com.ibm.sp.restservices;

public enum ActivityLogErrorConstants {

    MSG_RANGE_START(3762),
    MSG_RANGE_END(3823);

    /**
     * Insert counts tell how many substitution values a message takes: one or none.
     */
    public static final int SINGLE_MSG_INSERT = 1;
    public static final int NO_MESSAGE_INSERT = 0;

    public static final int DEPLOY_CATALOGPROCESSING_DOWNLOAD_URL_CONNECT_ERR = 3762;
   public static final int DEPLOY_CATALOGPROCESSING_CATALOG_DOWNLOAD_ERR = 3763;
    public static final int DEPLOY_CATALOGPROCESSING_CATALOG_PARSE_ERR = 3764;
    public static final int DEPLOY_CATALOGPROCESSING_DOWNLOAD_PKG_ERR = 3765;
     public static final int DEPLOY_CATALOGPROCESSING_DOWNLOAD_PACKAGES_ERR = 3766;
    public static final int DEPLOY_CATALOGPROCESSING_DOWNLOAD_PACKAGES_SUCCESS = 3767;
    public static final int DEPLOY_CATALOGPROCESSING_CATALOG_OPEN_ERR = 3768;
 public static final int DEPLOY_CATALOGPROCESSING_REPOSITORYDIR_OPEN_ERR = 3772;
    public static final int DEPLOY_CATALOGPROCESSING_CATALOG_DOWNLOAD_SUCCESS = 3787;
 public static final int DEPLOY_CATALOGPROCESSING_DOWNLOAD_PKGS_START = 3788;
 public static final int DEPLOY_CATALOGPROCESSING_DOWNLOAD_PKG_SUCCESS = 3789;


    private final int id;

    ActivityLogErrorConstants(int id) {
        this.id = id;
    }

    public int getInt() {
        return this.id;
    }
}
