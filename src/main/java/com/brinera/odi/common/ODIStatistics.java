package com.brinera.odi.common;

import com.brinera.odi.common.i18n.CommonMessages;

import java.text.MessageFormat;

/**
 *
 * Helper class which contains statistics like e.g. the number of inserted rows.
 *
 */
public class ODIStatistics
{

    public long successRows;
    public long errorRows;

    public String toString ()
    {
        // Both counts are turned into strings before formatting, so MessageFormat applies no
        // locale grouping; for example, 12345 appears as "12345" and not "12,345".
        return MessageFormat.format (CommonMessages.getMessage("STATISTICS_SUMMARY"), new String[] {successRows+"", errorRows+""});
    }
}
