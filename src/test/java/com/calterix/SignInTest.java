/*
 * Drives the sign-in screens through Robolectric against the school server: login, forgotten
 * password, Change Password opened from the home side menu, and logout. Each test types into
 * EditText fields and clicks buttons. It then checks field errors, alert and toast texts, and
 * which screen opens next. It also checks the state left in SharedPreferences, SessionC and the
 * local database. The private helpers set a field's text, read a field's error, read the stored
 * student and the preferences, and run a whole password change through the UI.
 */
package com.calterix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;

import com.android.volley.toolbox.NetworkImageView;
import com.calterix.commons.ConstantCodes;
import com.calterix.commons.SessionC;
import com.calterix.commons.SqlData;
import com.calterix.commons.Utilities;
import com.calterix.dataobject.StudentDataobject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign-in jobs: login, forgotten password, change password from the side menu, logout. */
public class SignInTest extends AppTestBase {

    /**
     * This error text is expected on every empty required field across the login, forgot and
     * change-password screens.
     */
    private static final String REQUIRED = "This field is required";

    @Test
    public void loginShowsLogoStoresStudentAndOpensHome() {
        GSUserActivity login = open(GSUserActivity.class).get();
        NetworkImageView logo = login.findViewById(R.id.schoolImage);
        // The logo arrives asynchronously, so each poll calls advance(100) until the
        // NetworkImageView has a drawable.
        waitFor("the school logo", () -> {
            advance(100);
            return logo.getDrawable() != null;
        });
        type(login, R.id.username, "asha");
        type(login, R.id.password, "asha1234");
        login.findViewById(R.id.login).performClick();
        nextScreen(GSHomeActivity.class);
        assertTrue(login.isFinishing());
        assertEquals("asha", prefs().getString("umsgid", null));
        // The session is cleared before reading the database, so the session check below can only
        // pass if reading the stored student put it back. That way both the database row and the
        // reload are tested.
        SessionC.setCuStudentDataobject(null);
        assertEquals("1001", storedStudent().getIstudentid());
        assertEquals("asha", SessionC.getCuStudentDataobject().getVusername());
    }

    @Test
    public void loginWithEmptyFieldsShowsRequiredErrors() {
        GSUserActivity login = open(GSUserActivity.class).get();
        login.findViewById(R.id.login).performClick();
        assertEquals(REQUIRED, error(login, R.id.username));
        assertEquals(REQUIRED, error(login, R.id.password));
    }

    @Test
    public void loginWithWrongPasswordShowsServerMessage() {
        GSUserActivity login = open(GSUserActivity.class).get();
        type(login, R.id.username, "asha");
        type(login, R.id.password, "wrong123");
        login.findViewById(R.id.login).performClick();
        // A wrong password must show the server's message as an alert and leave the login screen
        // open.
        assertEquals("Invalid user name or password", alertMessage());
        assertFalse(login.isFinishing());
    }

    @Test
    public void forgotPasswordSendsItToKnownNumber() {
        open(GSUserActivity.class).get().findViewById(R.id.txtForgotPwd).performClick();
        GSForgotActivity forgot = nextScreen(GSForgotActivity.class);
        type(forgot, R.id.email, "9000000001");
        forgot.findViewById(R.id.send).performClick();
        waitFor("the forgot screen to close", forgot::isFinishing);
        assertEquals("Your password has been sent to 9000000001", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void forgotPasswordRejectsEmptyMalformedAndUnknownNumbers() {
        GSForgotActivity forgot = open(GSForgotActivity.class).get();
        forgot.findViewById(R.id.send).performClick();
        assertEquals(REQUIRED, error(forgot, R.id.email));
        // Five digits fail the local format check before any request is sent. The unknown
        // ten-digit number below passes that check and is refused by the server, so its error
        // appears only after the reply, hence the waitFor.
        type(forgot, R.id.email, "12345");
        forgot.findViewById(R.id.send).performClick();
        assertEquals("Invalid mobile number", error(forgot, R.id.email));
        type(forgot, R.id.email, "9999999999");
        forgot.findViewById(R.id.send).performClick();
        waitFor("the server's answer", () -> "This mobile number is not registered".equals(error(forgot, R.id.email)));
        assertFalse(forgot.isFinishing());
    }

    @Test
    public void changedPasswordWorksAtNextLogin() throws Exception {
        // Omar's password is changed and then changed back, so the server's account ends as it
        // began.
        try {
            assertEquals("Password changed successfully", changePassword(signIn("omar", "omar1234"), "omar1234", "omar5678"));
            assertEquals("Password changed successfully", changePassword(signIn("omar", "omar5678"), "omar5678", "omar1234"));
        } finally { // puts the password back on the stand-in if the test stopped half way
            // Posts the reverse change straight to the change_password endpoint for student 1002.
            // getResponseCode makes the request actually go out. If both changes above succeeded,
            // the old password no longer matches and the server's answer is ignored.
            HttpURLConnection restore = (HttpURLConnection) new URL(ConstantCodes.WEB_SERVICE_URL + "change_password").openConnection();
            restore.setDoOutput(true);
            restore.getOutputStream().write("{\"msg\":{\"istudentid\":\"1002\",\"oldpassword\":\"omar5678\",\"newpassword\":\"omar1234\"}}".getBytes());
            restore.getResponseCode();
        }
    }

    @Test
    public void changePasswordChecksItsFields() {
        GSChangePasswordActivity screen = open(GSChangePasswordActivity.class).get();
        screen.findViewById(R.id.btn_save).performClick();
        assertEquals(REQUIRED, error(screen, R.id.et_oldpassword));
        assertEquals(REQUIRED, error(screen, R.id.et_newpassword));
        assertEquals(REQUIRED, error(screen, R.id.et_confirmpassword));
        // Each field breaks a different rule. The old password has 21 characters and the new one
        // has 3, both outside 6 to 18, and the confirmation differs from the new password.
        type(screen, R.id.et_oldpassword, "asha12345678901234567");
        type(screen, R.id.et_newpassword, "abc");
        type(screen, R.id.et_confirmpassword, "abd");
        screen.findViewById(R.id.btn_save).performClick();
        assertEquals("Password must be 6 to 18 characters", error(screen, R.id.et_oldpassword));
        assertEquals("Password must be 6 to 18 characters", error(screen, R.id.et_newpassword));
        assertEquals("Passwords do not match", error(screen, R.id.et_confirmpassword));
        // Both lengths are now within range, but the spaces make both passwords invalid. The
        // confirmation matches, so it gets no error.
        type(screen, R.id.et_oldpassword, "asha 1234");
        type(screen, R.id.et_newpassword, "new pass1");
        type(screen, R.id.et_confirmpassword, "new pass1");
        screen.findViewById(R.id.btn_save).performClick();
        assertEquals("Invalid password", error(screen, R.id.et_oldpassword));
        assertEquals("Invalid password", error(screen, R.id.et_newpassword));
        assertNull(error(screen, R.id.et_confirmpassword));
    }

    @Test
    public void changePasswordWithWrongOldPasswordShowsServerMessage() {
        assertEquals("Old password is incorrect", changePassword(signIn("asha", "asha1234"), "wrong123", "newpass1"));
    }

    @Test
    public void changePasswordWritesNoPasswordToTheLog() {
        GSHomeActivity home = signIn("asha", "asha1234");
        // System.out is captured only while the change runs and is restored in finally, so the
        // check sees just what the request printed.
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true));
        try {
            changePassword(home, "wrong123", "newpass1");
        } finally {
            System.setOut(out);
        }
        assertFalse(log.toString().contains("newpass1"));
    }

    @Test
    public void logoutClearsTheStudentAndOpensLogin() {
        GSHomeActivity home = signIn("asha", "asha1234");
        // Logout must clear the session, the stored student and the umsgid preference, and open
        // login. The splash run afterwards checks that a fresh start also goes to login.
        shadowOf(home).clickMenuItem(R.id.action_logout);
        assertNull(SessionC.getCuStudentDataobject());
        assertNull(storedStudent());
        nextScreen(GSUserActivity.class);
        assertTrue(home.isFinishing());
        assertFalse(prefs().contains("umsgid"));
        open(GSWelcomeActivity.class);
        advance(1500);
        nextScreen(GSUserActivity.class);
    }

    /** Opens Change Password from the home side menu, saves the new password and returns the alert's text; a success alert closes the screen. */
    private static String changePassword(GSHomeActivity home, String oldPassword, String newPassword) {
        GSChangePasswordActivity screen = fromMenu(home, "Change Password", GSChangePasswordActivity.class);
        type(screen, R.id.et_oldpassword, oldPassword);
        type(screen, R.id.et_newpassword, newPassword);
        type(screen, R.id.et_confirmpassword, newPassword);
        screen.findViewById(R.id.btn_save).performClick();
        String message = alertMessage();
        // Taps the alert's positive button, then idles the main looper so the screen's reaction,
        // finishing on success, has run before the check.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The screen must close exactly when the message reports success. For example, "Password
        // changed successfully" expects isFinishing true and "Old password is incorrect" expects
        // false.
        assertEquals(message.startsWith("Password changed"), screen.isFinishing());
        home.finish();
        return message;
    }

    private static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    private static String error(Activity screen, int field) {
        // getError gives null when the field shows no error; that null is passed on so tests can
        // assert no error.
        CharSequence error = ((EditText) screen.findViewById(field)).getError();
        return error == null ? null : error.toString();
    }

    /** The student stored in the shared database; also made the session's student. */
    private static StudentDataobject storedStudent() {
        return new Utilities().getStudentData(new SqlData().create_database("appmahdi_gschool", RuntimeEnvironment.getApplication()));
    }

    /**
     * Mode 0 is Context.MODE_PRIVATE. Login writes umsgid here and logout removes it.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("ah_firebase", 0);
    }
}
