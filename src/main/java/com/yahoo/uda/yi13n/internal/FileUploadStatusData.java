/*
 * Carries the result for one file: its name, an integer status code and a response string, all
 * fixed at construction.
 */
package com.yahoo.uda.yi13n.internal;

public class FileUploadStatusData extends DataCapsuleBase {
    public final String mFileName;
    public final int mStatusCode;
    public final String mResponse;

    public FileUploadStatusData(String fileName, int statusCode, String response) {
        mFileName = fileName;
        mStatusCode = statusCode;
        mResponse = response;
    }
}
