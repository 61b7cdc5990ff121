/*
 * Checks that GetStatusFromString maps each status name to its WSStatusConstants value and falls
 * back to Ok for any name it does not match.
 */
package com.android.itransport.classes;

import static org.junit.Assert.assertEquals;

import com.android.itransport.constants.WSStatusConstants;

import org.junit.Test;

/**
 * The server's status names, which the mail login, the mail list and the app actions read.
 */
public class WSResultTest {
    @Test
    public void statusNamesMapToTheirCodesAndUnknownOnesReadAsOk() {
        assertEquals(WSStatusConstants.Ok, WSResult.GetStatusFromString("Ok"));
        assertEquals(WSStatusConstants.InvalidUserPass, WSResult.GetStatusFromString("InvalidUserPass"));
        assertEquals(WSStatusConstants.NoRecordFound, WSResult.GetStatusFromString("NoRecordFound"));
        assertEquals(WSStatusConstants.ErrorSaving, WSResult.GetStatusFromString("ErrorSaving"));
        // The match is case-sensitive: a lower-case name is not recognised and so reads as Ok.
        assertEquals(WSStatusConstants.Ok, WSResult.GetStatusFromString("invaliduserpass"));
    }
}
