/*
 * Checks where GSWelcomeActivity goes after 1500 ms of simulated time. It opens login when no
 * student is stored, and home once a sign-in has stored one. No screen opens at all when back is
 * pressed and the splash is destroyed before the delay ends.
 */
package com.calterix;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The launcher's splash routes to the login screen, or to the home screen once a student is stored. */
public class StartTest extends AppTestBase {

    @Test
    public void splashOpensLoginWithoutStoredStudent() {
        open(GSWelcomeActivity.class);
        advance(1500);
        nextScreen(GSUserActivity.class);
    }

    @Test
    public void splashOpensHomeWhenStudentStored() {
        signIn("asha", "asha1234").finish();
        GSWelcomeActivity splash = open(GSWelcomeActivity.class).get();
        advance(1500);
        nextScreen(GSHomeActivity.class);
        waitFor("the splash to close", splash::isFinishing);
    }

    @Test
    public void backDuringSplashOpensNoScreen() {
        ActivityController<GSWelcomeActivity> splash = open(GSWelcomeActivity.class);
        splash.get().onBackPressed();
        // The splash is destroyed before the clock advances, which shows that its pending start is
        // dropped, not just delayed.
        splash.pause().stop().destroy();
        advance(1500);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
