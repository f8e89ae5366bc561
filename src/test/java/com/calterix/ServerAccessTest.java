/*
 * Calls ServerAccess directly against the server named by ConstantCodes.WEB_SERVICE_URL and checks
 * the parsed ResponseDO in three cases: a notes query, a refused password reminder, and the null
 * that comes back when nothing answers.
 */
package com.calterix;

import com.calterix.commons.ConstantCodes;
import com.calterix.commons.ServerAccess;
import com.calterix.dataobject.NotesEntityDataobject;
import com.calterix.dataobject.ResponseDO;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** ServerAccess posts its JSON requests to the school server and reads the replies. */
public class ServerAccessTest extends AppTestBase {

    @Test
    public void listsTheClassNotes() {
        // Asks for the notes of course "5" with "A" as the second argument; each returned note
        // must carry course "5" or "all".
        ResponseDO reply = new ServerAccess().getNotesDetails("5", "A");
        assertEquals("yes", reply.getResponse());
        assertTrue(reply.getLstNotes().length > 0);
        for (NotesEntityDataobject note : reply.getLstNotes()) {
            assertTrue(note.getCourse().equals("5") || note.getCourse().equals("all"));
        }
    }

    @Test
    public void unknownMobileNumberIsRefused() {
        ResponseDO reply = new ServerAccess().forgetPassword("9999999999", "student");
        assertEquals("no", reply.getResponse());
        assertTrue(reply.getErrmsg().length() > 0);
    }

    @Test
    public void serverDownGivesNull() {
        String url = ConstantCodes.WEB_SERVICE_URL;
        // WEB_SERVICE_URL is a shared static, so the finally block restores it. Left pointing at
        // this address, every later test in the same run would reach a port where nothing answers.
        ConstantCodes.WEB_SERVICE_URL = "http://127.0.0.1:1/index.php/app/api/";
        try {
            assertNull(new ServerAccess().getNotesDetails("5", "A"));
        } finally {
            ConstantCodes.WEB_SERVICE_URL = url;
        }
    }
}
