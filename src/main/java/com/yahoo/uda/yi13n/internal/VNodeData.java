/*
 * Carries a file name and an integer event code, both final and set only by the constructor.
 */
package com.yahoo.uda.yi13n.internal;

public class VNodeData extends DataCapsuleBase {

    public final String mFileName;
    public final int mEvent;

    public VNodeData(String FileName, int event) {
        mFileName = FileName;
        mEvent = event;
    }
}
