package com.yahoo.mobile.client.share.apps;

/**
 * One entry of the build's list of git hashes: the repository and what was built from it. Read
 * from JSON by Gson, field names as the keys.
 */
public class GitEntry {
    public String repoName;
    public String information;
}
