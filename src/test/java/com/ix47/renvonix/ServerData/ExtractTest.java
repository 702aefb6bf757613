/*
 * Feeds Extract.extractData JSON answers of the user service for each request type. The answer
 * helper builds what a screen receives: a CommParameters whose map carries the request type, with
 * its success flag set from what extractData returns. The first test maps each request's yes and
 * no answers to issSuccess. The second shows that LAST_USER_DATA_CHANGED puts the DateStamp into
 * the map under LastModified, and puts that key with a null value when UserData is empty.
 */
package com.ix47.renvonix.ServerData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The user service's answers as Extract reads them for the screens' afterServerTrip. */
@RunWith(RobolectricTestRunner.class)
public class ExtractTest {

    @Test
    public void yesAndNoAnswersOfEachRequest() throws Exception {
        // For DOES_USER_EXIST a Results value of "2" counts as yes. The other requests are checked
        // only with "1" and "0".
        assertTrue(answer(RequestURL.DOES_USER_EXIST, "{\"Results\":\"2\"}").issSuccess());
        assertFalse(answer(RequestURL.DOES_USER_EXIST, "{\"Results\":\"0\"}").issSuccess());
        assertTrue(answer(RequestURL.CREATE_NEW_USER, "{\"Results\":\"1\"}").issSuccess());
        assertFalse(answer(RequestURL.CREATE_NEW_USER, "{\"Results\":\"0\"}").issSuccess());
        assertTrue(answer(RequestURL.UPDATE_USER_DETAILS, "{\"Results\":\"1\"}").issSuccess());
        // An answer carrying Failure instead of Results counts as no.
        assertFalse(answer(RequestURL.UPDATE_USER_DETAILS, "{\"Failure\":\"wrong password\"}").issSuccess());
        assertTrue(answer(RequestURL.REQUEST_PASSWORD_RESET_CODE, "{\"Results\":\"1\"}").issSuccess());
        assertFalse(answer(RequestURL.REQUEST_PASSWORD_RESET_CODE, "{\"Results\":\"0\"}").issSuccess());
        assertTrue(answer(RequestURL.UPDATE_PASSWORD, "{\"Results\":\"1\"}").issSuccess());
        assertFalse(answer(RequestURL.UPDATE_PASSWORD, "{\"Results\":\"0\"}").issSuccess());
    }

    @Test
    public void lastUserDataChangedHandsOnTheServersDateStamp() throws Exception {
        CommParameters dated = answer(RequestURL.LAST_USER_DATA_CHANGED,
                "{\"Results\":[{\"UserData\":[{\"DateStamp\":\"2024-05-06 07:08:09\"}]}]}");
        assertEquals("2024-05-06 07:08:09", dated.getmMap().get("LastModified"));
        // Even when a date stamp arrives, the success flag stays false, so the screen has to read
        // LastModified from the map.
        assertFalse(dated.issSuccess());

        CommParameters none = answer(RequestURL.LAST_USER_DATA_CHANGED, "{\"Results\":[{\"UserData\":[]}]}");
        assertTrue(none.getmMap().containsKey("LastModified"));
        assertNull(none.getmMap().get("LastModified"));
    }

    /** What Fetch hands the screen: the request's map, with the answer's verdict set. */
    private static CommParameters answer(String requestType, String json) throws Exception {
        CommParameters params = new CommParameters(null);
        Map<String, String> map = new HashMap<String, String>();
        map.put(RequestURL.REQUEST_TYPE, requestType);
        params.setmMap(map);
        // The JSON is handed over as a UTF-8 byte stream, the form extractData reads.
        params.setsSuccess(Extract.extractData(
                new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)), params));
        return params;
    }
}
