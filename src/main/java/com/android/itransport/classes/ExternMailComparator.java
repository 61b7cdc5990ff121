/*
 * Orders ExternMail entries by ascending log date, using the log dates' own compareTo.
 */
package com.android.itransport.classes;

import java.util.Comparator;

public class ExternMailComparator  implements Comparator<ExternMail> {
    public int compare(ExternMail left, ExternMail right) {
        return left.getLogDate().compareTo(right.getLogDate());
    }
}
