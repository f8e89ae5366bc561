package com.calterix;

import org.junit.Test;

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
}
