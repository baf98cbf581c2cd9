package com.yahoo.mobile.client.android.snoopy;

import android.location.Criteria;

/**
 * Flurry settings that $NPY passes through to the Flurry agent.
 */
public interface YSNSnoopyFlurryCompatibilityAdditions {
    void setVersionName(String versionName);

    void setContinueSessionMillis(long millis);

    void setUserId(String appUserId);

    void setLocationCriteria(Criteria criteria);

    void setLocation(float latitude, float longitude);
}
