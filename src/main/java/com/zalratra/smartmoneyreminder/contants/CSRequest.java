/*
 * Builds the backend endpoint URLs and the request and response field names each endpoint uses.
 * The URLs run through serverUrl once, while the class is initialised. A system property can swap
 * their scheme and host for every URL, leaving each path unchanged.
 */
package com.zalratra.smartmoneyreminder.contants;

public class CSRequest {
    public static final String REQUEST_CHARACTER_SET = "UTF-8";

    public static final String REQUEST_SUPPORT_EMAIL = "support@backend.example";

    /**
     * The system property "smartmoneyreminder.server" (for example "http://127.0.0.1:8080"),
     * read once, replaces the scheme and host of every url; without it urls stay as given.
     */
    private static final String SERVER = System.getProperty("smartmoneyreminder.server");

    public static String serverUrl(String url) {
        // A missing or empty property means no override, so the URL is returned exactly as given.
        if (SERVER == null || SERVER.isEmpty())
            return url;
        // Searching from three characters past the "://" skips the separator's own slashes and
        // lands on the first slash of the path.
        return SERVER + url.substring(url.indexOf('/', url.indexOf("://") + 3));
    }



    /**
     * These URL constants are computed by serverUrl during class initialisation. This works only
     * because SERVER is declared above them; moved below, it would still be null during these
     * calls, and every URL would stay unchanged.
     */
    public static final String REQUEST_REGISTRATION = serverUrl("https://www.backend.example/smartmoneyreminder/registration.php");
    public static final String REQUEST_REGISTRATION_KEY_ID = "keyId";
    public static final String REQUEST_REGISTRATION_PASSWORD = "password";
    public static final String REQUEST_REGISTRATION_EMAIL = "email";



    public static final String REQUEST_SIGN_IN = serverUrl("https://www.backend.example/smartmoneyreminder/signIn.php");
    /**
     * Several endpoints reuse the same field names, such as "keyId", "id", "created" and
     * "directory", so each constant only names a field within its own endpoint's request or reply.
     */
    public static final String REQUEST_SIGN_IN_KEY_ID = "keyId";
    public static final String REQUEST_SIGN_IN_PASSWORD = "password";
    public static final String REQUEST_SIGN_IN_ID = "id";
    public static final String REQUEST_SIGN_IN_EMAIL = "email";
    public static final String REQUEST_SIGN_IN_CREATED = "created";
    public static final String REQUEST_SIGN_IN_ACTIVE = "active";
    public static final String REQUEST_SIGN_IN_DIRECTORY = "directory";



    public static final String REQUEST_GET_TICKET_NUMBER = serverUrl("https://www.backend.example/smartmoneyreminder/ticketNumber.php");
    public static final String REQUEST_GET_TICKET_NUMBER_KEY_ID = "keyId";
    public static final String REQUEST_GET_TICKET_NUMBER_USER_ID = "userId";



    public static final String REQUEST_CREATE_BACKUP = serverUrl("https://www.backend.example/smartmoneyreminder/createBackup.php");
    public static final String REQUEST_CREATE_BACKUP_KEY_ID = "keyId";
    public static final String REQUEST_CREATE_BACKUP_ACCOUNTS_ID = "accountsId";



    public static final String REQUEST_QUERY_BACKUP = serverUrl("https://www.backend.example/smartmoneyreminder/queryBackup.php");
    public static final String REQUEST_QUERY_BACKUP_KEY_ID = "keyId";
    public static final String REQUEST_QUERY_BACKUP_ACCOUNTS_ID = "accountsId";
    public static final String REQUEST_QUERY_BACKUP_ID = "id";
    public static final String REQUEST_QUERY_BACKUP_LABEL = "label";
    public static final String REQUEST_QUERY_BACKUP_CREATED = "created";
    public static final String REQUEST_QUERY_BACKUP_SIZE = "size";
    public static final String REQUEST_QUERY_BACKUP_DIRECTORY = "directory";



    public static final String REQUEST_UPLOAD_FILE = serverUrl("https://www.backend.example/smartmoneyreminder/backupFile.php");
    public static final String REQUEST_UPLOAD_FILE_KEY_ID = "keyId";
    /**
     * Unlike the other field names, this one is in snake case, and it must be sent exactly as
     * written.
     */
    public static final String REQUEST_UPLOAD_FILE_TEMP_NAME = "uploaded_file";
    public static final String REQUEST_UPLOAD_BACKUP_ID = "backupId";
    public static final String REQUEST_UPLOAD_BACKUP_SIZE = "size";



    public static final String REQUEST_REMOVE_BACKUP = serverUrl("https://www.backend.example/smartmoneyreminder/removeBackup.php");
    public static final String REQUEST_REMOVE_BACKUP_KEY_ID = "keyId";
    public static final String REQUEST_REMOVE_BACKUP_ID = "backupId";
    public static final String REQUEST_REMOVE_BACKUP_DIRECTORY = "directory";



    public static final String REQUEST_QUERY_FILES = serverUrl("https://www.backend.example/smartmoneyreminder/queryFiles.php");
    public static final String REQUEST_QUERY_FILES_KEY_ID = "keyId";
    public static final String REQUEST_QUERY_FILES_BACKUP_ID = "backupId";
    public static final String REQUEST_QUERY_FILES_ACCOUNTS_ID = "accountsId";
    public static final String REQUEST_QUERY_FILES_ID = "id";
    public static final String REQUEST_QUERY_FILES_FILE_CREATED = "created";
    public static final String REQUEST_QUERY_FILES_FILE_URL = "fileUrl";
    public static final String REQUEST_QUERY_FILES_FILE_SIZE = "size";
}
