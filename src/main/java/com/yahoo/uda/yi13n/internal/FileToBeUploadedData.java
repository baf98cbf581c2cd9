/*
 * Carries one immutable file name as a data capsule.
 */
package com.yahoo.uda.yi13n.internal;

public class FileToBeUploadedData extends DataCapsuleBase {
    public final String mFileName;

    public FileToBeUploadedData(String fileName) {
        mFileName = fileName;
    }
}
