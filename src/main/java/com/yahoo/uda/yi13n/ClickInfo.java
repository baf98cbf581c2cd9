package com.yahoo.uda.yi13n;

import com.yahoo.uda.yi13n.internal.KeyValueContainer;

/**
 * The details of a click (for example the section and link that were tapped), sent under "ci".
 */
public class ClickInfo extends KeyValueContainer {
    public ClickInfo() {
    }
}
