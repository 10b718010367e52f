/*
 * Robolectric tests that drive the Quiz activity through its dialogs, answer buttons, question
 * timer, ad consent form and ads, checking the text, colours and scores it shows. Each test starts
 * from a freshly set-up activity. The helpers below stand for user actions, and each of those
 * actions is followed by advancing the main looper, because dialogs, timers and the ad and consent
 * callbacks all run as tasks posted there. The first shown dialog is the step-one dialog; the
 * consent AlertDialog opens after it and is the latest dialog until the quiz starts.
 */
package com.evletra.coderoen;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class QuizTest {
    // the right button of each question, as in ../shared/jobs.md
    private static final int[] KEY = {0, 4, 1, 2, 4, 1, 4, 2, 4, 4, 1, 4, 1, 2, 4, 1, 4, 2, 4, 4, 1,
            4, 1, 2, 4, 1, 4, 2, 4, 4, 1, 1, 4, 1, 2, 4, 1, 4, 2, 4, 4};
    /**
     * Index 0 holds 0, so button numbers 1 to 4 index this array directly, matching the answer
     * numbers in KEY.
     */
    private static final int[] BUTTONS = {0, R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4};

    private ActivityController<Quiz> controller;
    private Quiz quiz;

    @Before
    public void launch() {
        // setup() runs the activity through create, start and resume; idle(0) then runs the posted
        // consent and ads callbacks, so the consent form is already open when a test begins.
        controller = Robolectric.buildActivity(Quiz.class).setup();
        quiz = controller.get();
        idle(0);
    }

    /**
     * Advances the main looper's clock by millis and runs every task due by then; idle(0) runs
     * only tasks that are already due.
     */
    private void idle(long millis) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Looks up a string resource by its name, so expected texts follow the app's resources rather
     * than being copied into the test.
     */
    private String string(String name) {
        return quiz.getString(quiz.getResources().getIdentifier(name, "string", quiz.getPackageName()));
    }

    private String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Clicks the dialog's own button and then lets 100 ms pass, so that whatever the click posts,
     * such as the next dialog or question, has appeared before the next check.
     */
    private void ok(Dialog dialog) {
        dialog.findViewById(R.id.btn).performClick();
        idle(100);
    }

    /**
     * Uses the first dialog ever shown, the step-one dialog, rather than the latest one, which
     * would be the consent form.
     */
    private void start() {
        ok(ShadowDialog.getShownDialogs().get(0));
    }

    private void tap(int button) {
        quiz.findViewById(BUTTONS[button]).performClick();
    }

    /**
     * Taps every listed button and then validates. A button tapped twice would be unselected
     * again, so each answer should be listed once.
     */
    private void validate(int... buttons) {
        for (int button : buttons) {
            tap(button);
        }
        quiz.findViewById(R.id.validate).performClick();
    }

    private int background(int button) {
        return ((GradientDrawable) quiz.findViewById(BUTTONS[button]).getBackground()).getColor().getDefaultColor();
    }

    /**
     * Reads the fill colour that the app's drawable resource defines, so background(n) can be
     * compared with a selected or unselected state.
     */
    private int color(int drawable) {
        return ((GradientDrawable) quiz.getDrawable(drawable)).getColor().getDefaultColor();
    }

    /**
     * The duration resource is in seconds. For a value of 20, the clock advances 20 × 1000 + 100 =
     * 20100 ms; the extra 100 ms makes sure the timer task has come due.
     */
    private void timeOut() {
        idle(quiz.getResources().getInteger(R.integer.question_duration) * 1000L + 100);
    }

    /**
     * Reads the activity's private mInterstitialAd field by reflection, so renaming that field
     * breaks these tests.
     */
    private InterstitialAd interstitial() throws Exception {
        Field field = Quiz.class.getDeclaredField("mInterstitialAd");
        field.setAccessible(true);
        return (InterstitialAd) field.get(quiz);
    }

    /**
     * Valid only while the consent form is the latest dialog, that is, before start() or any other
     * dialog opens.
     */
    private AlertDialog consentForm() {
        return (AlertDialog) dialog();
    }

    @Test
    public void launchShowsFullScreenQuizAndStepOneDialog() {
        Dialog step = ShadowDialog.getShownDialogs().get(0);
        assertTrue(step.isShowing());
        assertEquals(string("step1"), text(step.getWindow().getDecorView(), R.id.title));
        assertEquals(string("step_msg1"), text(step.getWindow().getDecorView(), R.id.msg));
        assertEquals(string("ok"), text(step.getWindow().getDecorView(), R.id.btn));
        int flags = quiz.getWindow().getAttributes().flags;
        assertEquals(WindowManager.LayoutParams.FLAG_FULLSCREEN, flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Test
    public void okShowsQuestionOneWithPhotoAndCar() throws Exception {
        start();
        View screen = quiz.getWindow().getDecorView();
        assertEquals("1", text(screen, R.id.current_question));
        assertEquals(string("q1"), text(screen, R.id.question));
        assertEquals(string("q1r1"), text(screen, R.id.answer1));
        assertEquals(string("q1r4"), text(screen, R.id.answer4));
        assertNotNull(quiz.findViewById(R.id.car).getAnimation());
        ImageView photo = quiz.findViewById(R.id.photo);
        // The photo does not appear on the looper's clock alone, so this waits up to 200 × 20 ms =
        // 4 s of real time and runs the looper after each wait.
        for (int i = 0; i < 200 && photo.getDrawable() == null; i++) {
            Thread.sleep(20);
            idle(0);
        }
        assertNotNull(photo.getDrawable());
    }

    @Test
    public void tapSelectsAndSecondTapUnselects() {
        start();
        tap(1);
        assertEquals(color(R.drawable.btn1_pressed), background(1));
        // Selecting btn3 leaves btn1 selected, since answers can be combined; the next tap on btn1
        // restores its unselected colour.
        tap(3);
        assertEquals(color(R.drawable.btn3_pressed), background(3));
        tap(1);
        assertEquals(color(R.drawable.btn1), background(1));
    }

    @Test
    public void onlyTheRightAnswerAloneGivesTheMark() {
        start();
        // Question 1's right answer is btn4 (KEY[1]). The feedback dialog shows "q 1" with the fv1
        // text, and the grade becomes 1 before the dialog is dismissed.
        validate(4);
        assertEquals(string("q") + " 1", text(dialog().getWindow().getDecorView(), R.id.title));
        assertEquals(string("fv1"), text(dialog().getWindow().getDecorView(), R.id.msg));
        assertEquals("1", text(quiz.getWindow().getDecorView(), R.id.current_grade));
        ok(dialog());

        validate(2); // question 2: btn1 is right
        assertEquals(string("ff2"), text(dialog().getWindow().getDecorView(), R.id.msg));
        ok(dialog());

        // A right answer together with a wrong one earns nothing: the grade stays at 1.
        validate(2, 3); // question 3: btn2 is right, btn3 is wrong
        assertEquals(string("ff3"), text(dialog().getWindow().getDecorView(), R.id.msg));
        assertEquals("1", text(quiz.getWindow().getDecorView(), R.id.current_grade));
        ok(dialog());
        assertEquals(string("q4"), text(quiz.getWindow().getDecorView(), R.id.question));
    }

    @Test
    public void timeOutMovesToTheNextQuestion() {
        start();
        // A time-out opens no feedback dialog and goes straight to question 2.
        timeOut();
        assertEquals("2", text(quiz.getWindow().getDecorView(), R.id.current_question));
        assertEquals(string("q2r1"), text(quiz.getWindow().getDecorView(), R.id.answer1));
    }

    @Test
    public void stepResultShowsTheStepScoreThenTheNextStep() {
        start();
        for (int n = 1; n <= 10; n++) {
            // Question 5 is answered with btn3 instead of its key, btn4, so the step scores 9 of
            // 10.
            validate(n == 5 ? 3 : KEY[n]);
            ok(dialog());
        }
        assertEquals(string("step_result1"), text(dialog().getWindow().getDecorView(), R.id.title));
        assertEquals(string("step_result_msg1") + "9/10", text(dialog().getWindow().getDecorView(), R.id.msg));
        ok(dialog());
        assertEquals(string("step2"), text(dialog().getWindow().getDecorView(), R.id.title));
        ok(dialog());
        assertEquals("11", text(quiz.getWindow().getDecorView(), R.id.current_question));

        // Questions 11 to 20 all time out unanswered, which gives 0/10 for step two.
        for (int n = 11; n <= 20; n++) {
            timeOut();
        }
        assertEquals(string("step_result_msg2") + "0/10", text(dialog().getWindow().getDecorView(), R.id.msg));
    }

    @Test
    public void everyRightAnswerGivesFullMarkAndRetryStartsAgain() {
        start();
        for (int n = 1; n <= 40; n++) {
            validate(KEY[n]);
            ok(dialog());
            // After every tenth question, the feedback dialog is followed by a step-result dialog
            // and then by the next step's dialog. After question 40, the final mark dialog comes
            // instead of a next step.
            if (n % 10 == 0) {
                ok(dialog()); // step result
                if (n < 40) {
                    ok(dialog()); // next step
                }
            }
        }
        assertEquals(string("mark"), text(dialog().getWindow().getDecorView(), R.id.title));
        assertEquals(string("g") + " 40", text(dialog().getWindow().getDecorView(), R.id.msg));
        assertEquals(string("retry"), text(dialog().getWindow().getDecorView(), R.id.btn));
        // Retry resets the question to 1 and the grade to 0 and reopens the step-one dialog.
        // Question 1 then scores again from 0.
        ok(dialog());
        assertEquals("1", text(quiz.getWindow().getDecorView(), R.id.current_question));
        assertEquals("0", text(quiz.getWindow().getDecorView(), R.id.current_grade));
        assertEquals(string("step1"), text(dialog().getWindow().getDecorView(), R.id.title));
        ok(dialog());
        validate(4);
        assertEquals("1", text(quiz.getWindow().getDecorView(), R.id.current_grade));
    }

    @Test
    public void adsLoadAndInterstitialShowsAfterAStepResult() throws Exception {
        // Accepting personalized ads posts the banner's onAdLoaded, and idle(0) delivers it.
        consentForm().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals(View.VISIBLE, quiz.findViewById(R.id.adView).getVisibility());
        assertTrue(interstitial().isLoaded());
        start();
        for (int n = 1; n <= 10; n++) {
            timeOut();
        }
        // No idle after the click: showing the interstitial clears its loaded flag at once. The
        // onAdClosed that it posts runs at idle(0), after which the interstitial is loaded again,
        // as the last check asserts.
        dialog().findViewById(R.id.btn).performClick();
        assertFalse(interstitial().isLoaded());
        idle(0);
        assertTrue(interstitial().isLoaded());
    }

    @Test
    public void consentChoiceSetsTheAdsAndIsKept() {
        AlertDialog form = consentForm();
        assertTrue(form.isShowing());
        assertEquals(View.GONE, quiz.findViewById(R.id.adView).getVisibility());
        form.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(0);
        // Declining personalized ads puts "npa" = "1" into the AdMob extras of the activity's
        // adRequest.
        assertEquals("1", quiz.adRequest.getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
        assertEquals(View.VISIBLE, quiz.findViewById(R.id.adView).getVisibility());

        // A second activity reads the stored choice, so no consent AlertDialog is opened, and the
        // same extras and banner visibility apply. The controller field still holds the first
        // activity.
        quiz = Robolectric.buildActivity(Quiz.class).setup().get();
        idle(0);
        assertFalse(dialog() instanceof AlertDialog);
        assertEquals("1", quiz.adRequest.getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
        assertEquals(View.VISIBLE, quiz.findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void settingsMenuOpensTheConsentFormAgain() {
        AlertDialog first = consentForm();
        first.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Selects the settings item through the options panel; it returns true only if the
        // activity handled that item.
        assertTrue(quiz.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, R.id.action_settings, 0));
        idle(0);
        assertNotSame(first, consentForm());
        assertTrue(consentForm().isShowing());
    }

    @Test
    public void leavingEndsTheProcess() {
        // Pausing the activity kills the process; ShadowProcess records the kill instead of ending
        // the test run. The 100 ms idle lets posted work run before the check.
        controller.pause();
        idle(100);
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}
