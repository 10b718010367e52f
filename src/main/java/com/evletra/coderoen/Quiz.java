/*
 * Runs a timed 40-question multiple-choice quiz split into steps of ten questions, with banner and
 * interstitial ads that depend on an ad-consent check. onCreate wires the views, the first set of
 * answer-button listeners and the ad listeners, starts consent collection, and opens the step 1
 * intro dialog; its OK button calls whenStart, which loads question 1 and starts the per-question
 * countdown and car animation. Validating shows answer_true or answer_false, while a timeout skips
 * that dialog; both paths reach next, passing through Show_Step_Result and Show_Step at questions
 * 10, 20, 30 and 40. next advances cq, rebinds the buttons to that question's answer mapping and
 * reloads its texts and photo, and after question 40 it shows the final mark with a retry that
 * calls restart. Every method shares cq, mark, prev_marks, step_num, the selection flags and the
 * single alert field, and onPause ends the whole process unless an interstitial is on screen.
 */
package com.evletra.coderoen;

import android.app.Dialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Activity that keeps all quiz progress in fields. Question content is found by building resource
 * names from the question number: q<n>, q<n>r1 to q<n>r4, fv<n>, ff<n> and the asset photo<n>. The
 * question count and step boundaries are fixed in code as 40 and multiples of ten.
 */
public class Quiz extends AppCompatActivity {
    /**
     * Views for the question counter, the running mark, the question text and the four answer
     * texts, all looked up once in onCreate and rewritten for each question.
     */
    private TextView  current_question, time_elapsed, current_grade, question, answer1, answer2, answer3, answer4;
    /**
     * The car is slid across by move_car over the same duration as the countdown, so its position
     * shows how much time is left for the current question.
     */
    private ImageView car;
    private Button btn1, btn2, btn3, btn4;
    /**
     * Target for the per-question image that Glide loads from the app assets.
     */
    private ImageView photo;
    /**
     * Set just before an interstitial is shown and cleared in onAdClosed. onPause reads it so that
     * showing the ad, which itself pauses this activity, does not end the process.
     */
    private boolean isInterstitialAdShowing = false;
    /**
     * btnN_boolean is the pressed state of button N and chooses its background; answerN_selected
     * is the logical flag that button is currently wired to set. The validate handler treats
     * answer1_selected as the only correct flag, so whichever button sets answer1_selected for the
     * current question is the right answer. All eight start false and are reset together by
     * clear().
     */
    private Boolean btn1_boolean = false, btn2_boolean = false, btn3_boolean = false, btn4_boolean = false, answer1_selected = false, answer2_selected = false, answer3_selected = false, answer4_selected = false;

    /**
     * Banner view; it is made visible only after an ad loads, through the listener in onCreate.
     */
    private AdView mAdView;
    /**
     * Shared ad request used for both the banner and the interstitial. It is built by the consent
     * callbacks or by requestNewInterstitial, and stays null until a consent status has been
     * resolved.
     */
    AdRequest adRequest;
    /**
     * timer is the per-question countdown, created once in onCreate and restarted for every
     * question. after is a short one-shot delay, recreated for each question, whose finish decides
     * whether to start timer.
     */
    private CountDownTimer timer,after;
    /**
     * cq is the 1-based current question, and 41 means the run has ended. mark counts correct
     * answers, step_num is the 1-based step of ten questions, and prev_marks is the mark at the
     * end of the previous step, used to compute each step's score.
     */
    private int cq = 1, mark = 0 , step_num = 1 , prev_marks = 0 ;
    /**
     * alert holds whichever intro, answer or step-result dialog was created last, and the after
     * timers check only this field. result_dialog holds the final score dialog.
     */
    private Dialog alert,result_dialog;
    /**
     * Interstitial shown after a step result when one has loaded.
     */
    private InterstitialAd mInterstitialAd;

    // For Interstitial Ad
    private boolean isJustStarted = true; // true: the game is started, app just loaded

    // For Consent
    private static final String TAG = "ConsentInfo";
    /**
     * Consent form built by BuildAndShowConsentForm and shown by ShowForm once it has loaded.
     */
    ConsentForm form;
    Boolean IsPERSONALIZED = null; // null when not initiallized


    /**
     * Sets up the layout, ads, views and listeners, then opens the step 1 intro. The countdown is
     * created here but not started, so no time runs until that dialog's OK button calls whenStart.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quiz);

        // Banner Ads
        mAdView = findViewById(R.id.adView);
        // Interstitial Ad
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_id));

        // Collect Consent personalized vs non-personalized Ads
        CollectConsent();

        // Set Full Screen Mode
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Assgning UI Elements
        car = findViewById(R.id.car);
        photo = findViewById(R.id.photo);

        current_question = findViewById(R.id.current_question);
        current_grade = findViewById(R.id.current_grade);
        time_elapsed = findViewById(R.id.time_elapsed);

        question = findViewById(R.id.question);

        answer1 = findViewById(R.id.answer1);
        answer2 = findViewById(R.id.answer2);
        answer3 = findViewById(R.id.answer3);
        answer4 = findViewById(R.id.answer4);

        btn1 = findViewById(R.id.btn1);
        btn2 = findViewById(R.id.btn2);
        btn3 = findViewById(R.id.btn3);
        btn4 = findViewById(R.id.btn4);

        Button validate = findViewById(R.id.validate);
        // Shows 1 before any question is loaded; whenStart and next rewrite it for every question.
        current_question.setText(String.valueOf(cq));

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_id));
        // When an interstitial closes, a new one is requested so it may be ready by the next step
        // result, and the flag is cleared so onPause can again end the process.
        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                Quiz.this.requestNewInterstitial();
                isInterstitialAdShowing = false;
            }
        });

        // The banner becomes visible only after an ad has actually loaded into it.
        mAdView.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
                mAdView.setVisibility(View.VISIBLE);
            }
        });

        // Listeners for question 1. btn4 sets answer1_selected and btn1 sets answer4_selected,
        // while btn2 and btn3 set their own flags, so btn4 alone is the correct choice. next()
        // replaces all four listeners from question 2 onward; question 40's mapping there is the
        // same as this one, and those listeners are what question 1 uses after a restart.
        btn1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pressed state flips first, and exactly one of the two lines below then runs,
                // setting or clearing the mapped flag and the matching background. Tapping the
                // same button twice deselects it; several buttons can be pressed at once.
                btn1_boolean = ! btn1_boolean ;
                if ( !btn1_boolean ) {answer4_selected = false;btn1.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn1));}
                if (btn1_boolean ) {answer4_selected = true; btn1.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn1_pressed));}
            }
        });
        btn2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                btn2_boolean = ! btn2_boolean ;
                if ( !btn2_boolean ) {answer2_selected = false;btn2.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn2));}
                if (btn2_boolean ) {answer2_selected = true; btn2.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn2_pressed));}
            }
        });
        btn3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                btn3_boolean = ! btn3_boolean ;
                if ( !btn3_boolean ) {answer3_selected = false;btn3.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn3));}
                if (btn3_boolean ) {answer3_selected = true; btn3.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn3_pressed));}
            }
        });

        btn4.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                btn4_boolean = ! btn4_boolean ;
                if ( !btn4_boolean ) {answer1_selected = false;btn4.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn4));}
                if (btn4_boolean ) {answer1_selected = true; btn4.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn4_pressed));}
            }
        });

        // Checks the current choice. The car animation and the countdown are stopped first so the
        // timeout cannot call next() while the answer dialog is open.
        validate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing a fill-after animation returns the car to its layout position at the
                // start of the track.
                car.clearAnimation();
                timer.cancel();

                // Correct only when answer1_selected is the single flag set. Example on question
                // 1: tapping btn4 alone gives answer1 true and the others false, so answer_true
                // runs; tapping btn4 and btn2 also sets answer2 and counts as wrong, and
                // validating with nothing selected counts as wrong too.
                if (answer1_selected == true && answer4_selected == false && answer2_selected == false && answer3_selected == false){
                    answer_true();
                }else{
                    answer_false();
                }
            }
        });

        // Per-question countdown of question_duration seconds; a value of 30 gives 30000 ms. The
        // one-second ticks do nothing, so only the finish has an effect.
        timer = new CountDownTimer(getResources().getInteger(R.integer.question_duration) * 1000, 1000) {
            public void onTick(long millisUntilFinished) {
            }

            // Timeout path: no answer dialog is shown and the mark is unchanged. After the last
            // question of a step (10, 20, 30 or 40) the step score appears; any other question
            // moves straight to the next one.
            public void onFinish() {
                switch (cq){
                    case 10 :
                        Show_Step_Result();
                        break;
                    case 20:
                        Show_Step_Result();
                        break;
                    case 30 :
                        Show_Step_Result();
                        break;
                    case 40 :
                        Show_Step_Result();
                        break;
                    default:
                        next();
                }
            }
        };

        // Opens the step 1 intro; its OK button sees cq equal to 1 and calls whenStart.
        Show_Step();
    }

    /**
     * Loads question 1 and starts its clock. It runs only from the intro dialog at the start of a
     * run, after onCreate or restart; every later question is loaded by next().
     */
    private void whenStart(){
        // Stops any countdown still running before a new start is queued below.
        timer.cancel();

        // Loads photo<cq> from the assets folder, e.g. images/photo1.png when images_extension is
        // png. Both Glide caches are skipped, so each question's image is read again from the
        // asset instead of reused.
        Glide.with(this).load("file:///android_asset/images/photo"+cq+"."+getResources().getString(R.string.images_extension))
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(photo);

        current_question.setText(String.valueOf(cq));
        // Texts come from string resources named after cq, here q1 and then q1r1 to q1r4 for the
        // four answers. Every question number in use needs all five strings, because the name is
        // turned into an id at runtime.
        question.setText(getResources().getString(getResources().getIdentifier("q" + cq,  "string", getPackageName())));
        answer1.setText(getResources().getString(getResources().getIdentifier("q" + cq +"r1",  "string", getPackageName())));
        answer2.setText(getResources().getString(getResources().getIdentifier("q" + cq +"r2",  "string", getPackageName())));
        answer3.setText(getResources().getString(getResources().getIdentifier("q" + cq +"r3",  "string", getPackageName())));
        answer4.setText(getResources().getString(getResources().getIdentifier("q" + cq +"r4",  "string", getPackageName())));
        // Starts the car at the same moment the question appears; its duration matches the
        // countdown, so it reaches the end as time runs out.
        move_car();

        // One-shot delay of about 50 ms before deciding whether to start the countdown. When it
        // ends, the countdown starts unless the dialog held in alert is still showing.
        after = new CountDownTimer(50, 1000) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                // A null alert means no dialog has been created yet, so the countdown starts;
                // otherwise a visible dialog keeps it stopped.
                if (alert != null){
                    if (!alert.isShowing()){
                        timer.start();
                    }
                }else{
                    timer.start();
                }
            }
        };
        after.start();
    }

    /**
     * Shows the intro dialog for step_num using the strings step<n> and step_msg<n>. The dialog is
     * modal and cannot be cancelled, so its OK button is the only way forward; an exception while
     * building it is printed and no dialog appears.
     */
    private void Show_Step(){
        if (!isFinishing()){
            try {
                alert = new Dialog(this);
                alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
                alert.setContentView(R.layout.alert);
                alert.setCancelable(false);

                TextView title = alert.findViewById(R.id.title);
                TextView msg= alert.findViewById(R.id.msg);
                Button btn = alert.findViewById(R.id.btn);

                // Example: with step_num 2 the title reads from step2 and the message from
                // step_msg2.
                title.setText(getResources().getString(getResources().getIdentifier("step" + step_num, "string", getPackageName())));
                msg.setText(getResources().getString(getResources().getIdentifier("step_msg" + step_num, "string", getPackageName())));
                btn.setText(getResources().getString(R.string.ok));

                // OK routes by cq. At 1 the first question is loaded by whenStart; at 10, 20 or
                // 30, reached from a step result, next() moves to question 11, 21 or 31 with its
                // new button mapping.
                btn.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        alert.cancel();
                        if (cq == 1){whenStart();}
                        if (cq == 10){next();}
                        if (cq == 20){next();}
                        if (cq == 30){next();}
                    }
                });
                alert.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the score for the step that just ended, counted as the marks gained since the previous
     * step. Example: with mark 17 after question 20 and prev_marks 9 from step 1, the message ends
     * with 8/10.
     */
    private void Show_Step_Result(){
        if (!isFinishing()){
            try {
                alert = new Dialog(this);
                alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
                alert.setContentView(R.layout.alert);
                alert.setCancelable(false);

                TextView title = alert.findViewById(R.id.title);
                TextView msg= alert.findViewById(R.id.msg);
                Button btn = alert.findViewById(R.id.btn);

                title.setText(getResources().getString(getResources().getIdentifier("step_result" + step_num, "string", getPackageName())));
                msg.setText(getResources().getString(getResources().getIdentifier("step_result_msg" + step_num, "string", getPackageName())) + (mark - prev_marks) + "/10");
                btn.setText(getResources().getString(R.string.ok));

                btn.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        // prev_marks is saved before the next step begins, so the next step result
                        // counts only that step's answers.
                        prev_marks = mark;
                        alert.cancel();
                        // At 10, 20 and 30 the step number advances before Show_Step reads it, so
                        // the intro for the following step opens. At 40, next() moves cq to 41 and
                        // shows the final result instead.
                        if (cq == 10){step_num ++;Show_Step();}
                        if (cq == 20){step_num ++;Show_Step();}
                        if (cq == 30){step_num ++;Show_Step();}
                        if (cq == 40){next();}

                        // An interstitial that has loaded appears over the dialog just opened. The
                        // flag is set before show() because the ad pauses this activity and
                        // onPause would otherwise end the process.
                        if (mInterstitialAd.isLoaded()) {
                            isInterstitialAdShowing = true;
                            mInterstitialAd.show();
                        }
                    }
                });
                alert.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Correct answer. The mark rises before the dialog opens, so the grade view and any step score
     * computed next already include this answer.
     */
    private void answer_true(){
        mark ++;
        current_grade.setText(String.valueOf(mark));

        if (!isFinishing()){
            try {
                alert = new Dialog(this);
                alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
                alert.setContentView(R.layout.alert);
                alert.setCancelable(false);

                TextView title = alert.findViewById(R.id.title);
                TextView msg= alert.findViewById(R.id.msg);
                Button btn = alert.findViewById(R.id.btn);

                // Title is the q string followed by the question number, e.g. the q text then 7
                // for question 7.
                title.setText(getResources().getString(R.string.q) + " " + String.valueOf(cq));
                // Feedback for a correct answer comes from fv<cq>, e.g. fv7 on question 7.
                msg.setText(getResources().getString(getResources().getIdentifier("fv" + cq, "string", getPackageName())));
                btn.setText(getResources().getString(R.string.next));
                btn.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        alert.cancel();
                        // After the last question of a step the step score comes next; after any
                        // other question the quiz moves straight to the next one.
                        if (cq == 10){Show_Step_Result();}
                        else if (cq == 20){Show_Step_Result();}
                        else if (cq == 30){Show_Step_Result();}
                        else if (cq == 40){Show_Step_Result();}
                        else {next();}
                    }
                });
                alert.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Wrong answer. The mark is unchanged, the feedback comes from ff<cq>, and routing afterwards
     * matches answer_true.
     */
    private void answer_false(){
        if (!isFinishing()){
            try {
                alert = new Dialog(this);
                alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
                alert.setContentView(R.layout.alert);
                alert.setCancelable(false);

                TextView title = alert.findViewById(R.id.title);
                TextView msg= alert.findViewById(R.id.msg);
                Button btn = alert.findViewById(R.id.btn);

                title.setText(getResources().getString(R.string.q) + " " + String.valueOf(cq));
                msg.setText(getResources().getString(getResources().getIdentifier("ff" + cq, "string", getPackageName())));
                btn.setText(getResources().getString(R.string.next));
                btn.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        alert.cancel();
                        // Same routing as in answer_true: step score at 10, 20, 30 and 40,
                        // otherwise the next question.
                        if (cq == 10){Show_Step_Result();}
                        else if (cq == 20){Show_Step_Result();}
                        else if (cq == 30){Show_Step_Result();}
                        else if (cq == 40){Show_Step_Result();}
                        else {next();}
                    }
                });
                alert.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Advances to the next question or, once past 40, to the final score. It resets the
     * selections, restarts the car, rebinds the four buttons to the mapping for the new cq, loads
     * that question's texts and photo, and queues the start of the countdown.
     */
    private void next(){
        // Incremented first: every lookup below uses the new number, and 41 selects the final
        // branch.
        cq ++;
        // Removes the previous question's choices and pressed backgrounds so nothing carries over
        // into the new question.
        clear();
        move_car();

        // Questions 1 to 40 are playable; cq of 41 falls through to the final dialog.
        if (cq <= 40) {
            timer.cancel();
            clear();

            // Map each button to the answer it selects for the current question
            switch (cq){

                // In this group (2, 5, 10, 12, 15, 20, 22, 25, 30, 31, 33 and 36) each button sets
                // the flag with its own number, so btn1, which sets answer1_selected, is the
                // correct choice.
                case 2 :
                    btn1.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            btn1_boolean = ! btn1_boolean ;
                            if ( !btn1_boolean ) {answer1_selected = false;btn1.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn1));}
                            if (btn1_boolean ) {answer1_selected = true; btn1.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn1_pressed));}
                        }
                    });
                    btn2.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            btn2_boolean = ! btn2_boolean ;
                            if ( !btn2_boolean ) {answer2_selected = false;btn2.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn2));}
                            if (btn2_boolean ) {answer2_selected = true; btn2.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn2_pressed));}
                        }
                    });
                    btn3.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            btn3_boolean = ! btn3_boolean ;
                            if ( !btn3_boolean ) {answer3_selected = false;btn3.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn3));}
                            if (btn3_boolean ) {answer3_selected = true; btn3.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn3_pressed));}
                        }
                    });

                    btn4.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            btn4_boolean = ! btn4_boolean ;
                            if ( !btn4_boolean ) {answer4_selected = false;btn4.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn4));}
                            if (btn4_boolean ) {answer4_selected = true; btn4.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn4_pressed));}
                        }
                    });
                    break;

                case 5 :
                    btn1.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            btn1_boolean = ! btn1_boolean ;
                            if ( !btn1_boolean ) {answer1_selected = false;btn1.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn1));}
                            if (btn1_boolean ) {answer1_selected = true; btn1.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn1_pressed));}
                        }
                    });
                    btn2.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            btn2_boolean = ! btn2_boolean ;
                            if ( !btn2_boolean ) {answer2_selected = false;btn2.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn2));}
                            if (btn2_boolean ) {answer2_selected = true; btn2.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn2_pressed));}
                        }
                    });
                    btn3.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            btn3_boolean = ! btn3_boolean ;
                            if ( !btn3_boolean ) {answer3_selected = false;btn3.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn3));}
                            if (btn3_boolean ) {answer3_selected = true; btn3.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn3_pressed));}
                        }
                    });

                    btn4.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            btn4_boolean = ! btn4_boolean ;
                            if ( !btn4_boolean ) {answer4_selected = false;btn4.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn4));}
                            if (btn4_boolean ) {answer4_selected = true; btn4.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn4_pressed));}
                        }
                    });
                    break;


                case 10 :
                    btn1.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            btn1_boolean = ! btn1_boolean ;
                            if ( !btn1_boolean ) {answer1_selected = false;btn1.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn1));}
                            if (btn1_boolean ) {answer1_selected = true; btn1.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn1_pressed));}
                        }
                    });
                    btn2.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            btn2_boolean = ! btn2_boolean ;
                            if ( !btn2_boolean ) {answer2_selected = false;btn2.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn2));}
                            if (btn2_boolean ) {answer2_selected = true; btn2.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn2_pressed));}
                        }
                    });
                    btn3.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            btn3_boolean = ! btn3_boolean ;
                            if ( !btn3_boolean ) {answer3_selected = false;btn3.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn3));}
                            if (btn3_boolean ) {answer3_selected = true; btn3.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn3_pressed));}
                        }
                    });

                    btn4.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            btn4_boolean = ! btn4_boolean ;
                            if ( !btn4_boolean ) {answer4_selected = false;btn4.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn4));}
                            if (btn4_boolean ) {answer4_selected = true; btn4.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn4_pressed));}
                        }
                    });
                    break;

                case 12 :
                    btn1.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            btn1_boolean = ! btn1_boolean ;
                            if ( !btn1_boolean ) {answer1_selected = false;btn1.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn1));}
                            if (btn1_boolean ) {answer1_selected = true; btn1.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn1_pressed));}
                        }
                    });
                    btn2.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            btn2_boolean = ! btn2_boolean ;
                            if ( !btn2_boolean ) {answer2_selected = false;btn2.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn2));}
                            if (btn2_boolean ) {answer2_selected = true; btn2.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn2_pressed));}
                        }
                    });
                    btn3.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            btn3_boolean = ! btn3_boolean ;
                            if ( !btn3_boolean ) {answer3_selected = false;btn3.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn3));}
                            if (btn3_boolean ) {answer3_selected = true; btn3.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn3_pressed));}
                        }
                    });

                    btn4.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            btn4_boolean = ! btn4_boolean ;
                            if ( !btn4_boolean ) {answer4_selected = false;btn4.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn4));}
                            if (btn4_boolean ) {answer4_selected = true; btn4.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn4_pressed));}
                        }
                    });
                    break;

                case 15 :
                    btn1.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            btn1_boolean = ! btn1_boolean ;
                            if ( !btn1_boolean ) {answer1_selected = false;btn1.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn1));}
                            if (btn1_boolean ) {answer1_selected = true; btn1.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn1_pressed));}
                        }
                    });
                    btn2.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            btn2_boolean = ! btn2_boolean ;
                            if ( !btn2_boolean ) {answer2_selected = false;btn2.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn2));}
                            if (btn2_boolean ) {answer2_selected = true; btn2.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn2_pressed));}
                        }
                    });
                    btn3.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            btn3_boolean = ! btn3_boolean ;
                            if ( !btn3_boolean ) {answer3_selected = false;btn3.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn3));}
                            if (btn3_boolean ) {answer3_selected = true; btn3.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn3_pressed));}
                        }
                    });

                    btn4.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            btn4_boolean = ! btn4_boolean ;
                            if ( !btn4_boolean ) {answer4_selected = false;btn4.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn4));}
                            if (btn4_boolean ) {answer4_selected = true; btn4.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn4_pressed));}
                        }
                    });
                    break;

                case 20 :
                    btn1.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            btn1_boolean = ! btn1_boolean ;
                            if ( !btn1_boolean ) {answer1_selected = false;btn1.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn1));}
                            if (btn1_boolean ) {answer1_selected = true; btn1.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn1_pressed));}
                        }
                    });
                    btn2.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            btn2_boolean = ! btn2_boolean ;
                            if ( !btn2_boolean ) {answer2_selected = false;btn2.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn2));}
                            if (btn2_boolean ) {answer2_selected = true; btn2.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn2_pressed));}
                        }
                    });
                    btn3.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            btn3_boolean = ! btn3_boolean ;
                            if ( !btn3_boolean ) {answer3_selected = false;btn3.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn3));}
                            if (btn3_boolean ) {answer3_selected = true; btn3.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn3_pressed));}
                        }
                    });

                    btn4.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            btn4_boolean = ! btn4_boolean ;
                            if ( !btn4_boolean ) {answer4_selected = false;btn4.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn4));}
                            if (btn4_boolean ) {answer4_selected = true; btn4.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn4_pressed));}
                        }
                    });
                    break;

                case 22 :
                    btn1.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            btn1_boolean = ! btn1_boolean ;
                            if ( !btn1_boolean ) {answer1_selected = false;btn1.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn1));}
                            if (btn1_boolean ) {answer1_selected = true; btn1.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn1_pressed));}
                        }
                    });
                    btn2.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            btn2_boolean = ! btn2_boolean ;
                            if ( !btn2_boolean ) {answer2_selected = false;btn2.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn2));}
                            if (btn2_boolean ) {answer2_selected = true; btn2.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn2_pressed));}
                        }
                    });
                    btn3.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            btn3_boolean = ! btn3_boolean ;
                            if ( !btn3_boolean ) {answer3_selected = false;btn3.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn3));}
                            if (btn3_boolean ) {answer3_selected = true; btn3.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn3_pressed));}
                        }
                    });

                    btn4.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            btn4_boolean = ! btn4_boolean ;
                            if ( !btn4_boolean ) {answer4_selected = false;btn4.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn4));}
                            if (btn4_boolean ) {answer4_selected = true; btn4.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn4_pressed));}
                        }
                    });
                    break;

                case 25 :
                    btn1.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            btn1_boolean = ! btn1_boolean ;
                            if ( !btn1_boolean ) {answer1_selected = false;btn1.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn1));}
                            if (btn1_boolean ) {answer1_selected = true; btn1.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn1_pressed));}
                        }
                    });
                    btn2.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            btn2_boolean = ! btn2_boolean ;
                            if ( !btn2_boolean ) {answer2_selected = false;btn2.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn2));}
                            if (btn2_boolean ) {answer2_selected = true; btn2.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn2_pressed));}
                        }
                    });
                    btn3.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            btn3_boolean = ! btn3_boolean ;
                            if ( !btn3_boolean ) {answer3_selected = false;btn3.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn3));}
                            if (btn3_boolean ) {answer3_selected = true; btn3.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn3_pressed));}
                        }
                    });

                    btn4.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            btn4_boolean = ! btn4_boolean ;
                            if ( !btn4_boolean ) {answer4_selected = false;btn4.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn4));}
                            if (btn4_boolean ) {answer4_selected = true; btn4.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn4_pressed));}
                        }
                    });
                    break;

                case 30 :
                    btn1.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            btn1_boolean = ! btn1_boolean ;
                            if ( !btn1_boolean ) {answer1_selected = false;btn1.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn1));}
                            if (btn1_boolean ) {answer1_selected = true; btn1.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn1_pressed));}
                        }
                    });
                    btn2.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            btn2_boolean = ! btn2_boolean ;
                            if ( !btn2_boolean ) {answer2_selected = false;btn2.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn2));}
                            if (btn2_boolean ) {answer2_selected = true; btn2.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn2_pressed));}
                        }
                    });
                    btn3.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            btn3_boolean = ! btn3_boolean ;
                            if ( !btn3_boolean ) {answer3_selected = false;btn3.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn3));}
                            if (btn3_boolean ) {answer3_selected = true; btn3.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn3_pressed));}
                        }
                    });

                    btn4.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            btn4_boolean = ! btn4_boolean ;
                            if ( !btn4_boolean ) {answer4_selected = false;btn4.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn4));}
                            if (btn4_boolean ) {answer4_selected = true; btn4.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn4_pressed));}
                        }
                    });
                    break;

                case 31 :
                    btn1.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            btn1_boolean = ! btn1_boolean ;
                            if ( !btn1_boolean ) {answer1_selected = false;btn1.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn1));}
                            if (btn1_boolean ) {answer1_selected = true; btn1.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn1_pressed));}
                        }
                    });
                    btn2.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            btn2_boolean = ! btn2_boolean ;
                            if ( !btn2_boolean ) {answer2_selected = false;btn2.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn2));}
                            if (btn2_boolean ) {answer2_selected = true; btn2.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn2_pressed));}
                        }
                    });
                    btn3.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            btn3_boolean = ! btn3_boolean ;
                            if ( !btn3_boolean ) {answer3_selected = false;btn3.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn3));}
                            if (btn3_boolean ) {answer3_selected = true; btn3.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn3_pressed));}
                        }
                    });

                    btn4.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            btn4_boolean = ! btn4_boolean ;
                            if ( !btn4_boolean ) {answer4_selected = false;btn4.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn4));}
                            if (btn4_boolean ) {answer4_selected = true; btn4.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn4_pressed));}
                        }
                    });
                    break;

                case 33 :
                    btn1.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            btn1_boolean = ! btn1_boolean ;
                            if ( !btn1_boolean ) {answer1_selected = false;btn1.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn1));}
                            if (btn1_boolean ) {answer1_selected = true; btn1.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn1_pressed));}
                        }
                    });
                    btn2.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            btn2_boolean = ! btn2_boolean ;
                            if ( !btn2_boolean ) {answer2_selected = false;btn2.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn2));}
                            if (btn2_boolean ) {answer2_selected = true; btn2.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn2_pressed));}
                        }
                    });
                    btn3.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            btn3_boolean = ! btn3_boolean ;
                            if ( !btn3_boolean ) {answer3_selected = false;btn3.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn3));}
                            if (btn3_boolean ) {answer3_selected = true; btn3.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn3_pressed));}
                        }
                    });

                    btn4.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            btn4_boolean = ! btn4_boolean ;
                            if ( !btn4_boolean ) {answer4_selected = false;btn4.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn4));}
                            if (btn4_boolean ) {answer4_selected = true; btn4.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn4_pressed));}
                        }
                    });
                    break;

                case 36 :
                    btn1.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            btn1_boolean = ! btn1_boolean ;
                            if ( !btn1_boolean ) {answer1_selected = false;btn1.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn1));}
                            if (btn1_boolean ) {answer1_selected = true; btn1.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn1_pressed));}
                        }
                    });
                    btn2.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            btn2_boolean = ! btn2_boolean ;
                            if ( !btn2_boolean ) {answer2_selected = false;btn2.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn2));}
                            if (btn2_boolean ) {answer2_selected = true; btn2.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn2_pressed));}
                        }
                    });
                    btn3.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            btn3_boolean = ! btn3_boolean ;
                            if ( !btn3_boolean ) {answer3_selected = false;btn3.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn3));}
                            if (btn3_boolean ) {answer3_selected = true; btn3.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn3_pressed));}
                        }
                    });

                    btn4.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            btn4_boolean = ! btn4_boolean ;
                            if ( !btn4_boolean ) {answer4_selected = false;btn4.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn4));}
                            if (btn4_boolean ) {answer4_selected = true; btn4.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn4_pressed));}
                        }
                    });
                    break;

                // In this group btn1 and btn4 swap flags: btn4 sets answer1_selected and is the
                // correct choice, while btn1 sets answer4_selected; btn2 and btn3 keep their own
                // flags.
                case 4 :
                case 6 :
                case 8 :
                case 9 :
                case 11 :
                case 14 :
                case 16 :
                case 18 :
                case 19 :
                case 21 :
                case 24 :
                case 26 :
                case 28 :
                case 29 :
                case 32 :
                case 35 :
                case 37 :
                case 39 :
                    btn1.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            btn1_boolean = ! btn1_boolean ;
                            if ( !btn1_boolean ) {answer4_selected = false;btn1.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn1));}
                            if (btn1_boolean ) {answer4_selected = true; btn1.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn1_pressed));}
                        }
                    });
                    btn2.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            btn2_boolean = ! btn2_boolean ;
                            if ( !btn2_boolean ) {answer2_selected = false;btn2.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn2));}
                            if (btn2_boolean ) {answer2_selected = true; btn2.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn2_pressed));}
                        }
                    });
                    btn3.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            btn3_boolean = ! btn3_boolean ;
                            if ( !btn3_boolean ) {answer3_selected = false;btn3.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn3));}
                            if (btn3_boolean ) {answer3_selected = true; btn3.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn3_pressed));}
                        }
                    });

                    btn4.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            btn4_boolean = ! btn4_boolean ;
                            if ( !btn4_boolean ) {answer1_selected = false;btn4.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn4));}
                            if (btn4_boolean ) {answer1_selected = true; btn4.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn4_pressed));}
                        }
                    });
                    break;

                // Question 40 uses the same swapped mapping as the group above, with btn4 correct.
                // These listeners stay attached after a restart, and they match the question 1
                // mapping set in onCreate.
                case 40 :
                    btn1.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            btn1_boolean = ! btn1_boolean ;
                            if ( !btn1_boolean ) {answer4_selected = false;btn1.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn1));}
                            if (btn1_boolean ) {answer4_selected = true; btn1.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn1_pressed));}
                        }
                    });
                    btn2.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            btn2_boolean = ! btn2_boolean ;
                            if ( !btn2_boolean ) {answer2_selected = false;btn2.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn2));}
                            if (btn2_boolean ) {answer2_selected = true; btn2.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn2_pressed));}
                        }
                    });
                    btn3.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            btn3_boolean = ! btn3_boolean ;
                            if ( !btn3_boolean ) {answer3_selected = false;btn3.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn3));}
                            if (btn3_boolean ) {answer3_selected = true; btn3.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn3_pressed));}
                        }
                    });

                    btn4.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            btn4_boolean = ! btn4_boolean ;
                            if ( !btn4_boolean ) {answer1_selected = false;btn4.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn4));}
                            if (btn4_boolean ) {answer1_selected = true; btn4.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn4_pressed));}
                        }
                    });
                    break;

                // All remaining questions (3, 7, 13, 17, 23, 27, 34 and 38) swap btn1 and btn2:
                // btn2 sets answer1_selected and is the correct choice, btn1 sets
                // answer2_selected, and btn3 and btn4 keep their own flags.
                default:
                    btn1.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            btn1_boolean = ! btn1_boolean ;
                            if ( !btn1_boolean ) {answer2_selected = false;btn1.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn1));}
                            if (btn1_boolean ) {answer2_selected = true; btn1.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn1_pressed));}
                        }
                    });
                    btn2.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            btn2_boolean = ! btn2_boolean ;
                            if ( !btn2_boolean ) {answer1_selected = false;btn2.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn2));}
                            if (btn2_boolean ) {answer1_selected = true; btn2.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn2_pressed));}
                        }
                    });
                    btn3.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            btn3_boolean = ! btn3_boolean ;
                            if ( !btn3_boolean ) {answer3_selected = false;btn3.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn3));}
                            if (btn3_boolean ) {answer3_selected = true; btn3.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn3_pressed));}
                        }
                    });

                    btn4.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            btn4_boolean = ! btn4_boolean ;
                            if ( !btn4_boolean ) {answer4_selected = false;btn4.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn4));}
                            if (btn4_boolean ) {answer4_selected = true; btn4.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn4_pressed));}
                        }
                    });
                    break;

            }

            current_question.setText(String.valueOf(cq));
            timer.cancel();
            // Cancels the previous question's pending delay so only the one created below can
            // start the countdown.
            after.cancel();

            // Loads the image for the new question from the assets folder without caching, as
            // whenStart does for question 1.
            Glide.with(this).load("file:///android_asset/images/photo"+cq+"."+getResources().getString(R.string.images_extension))
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(photo);

            current_question.setText(String.valueOf(cq));
            // Example: on question 12 the texts come from q12 and q12r1 to q12r4.
            question.setText(getResources().getString(getResources().getIdentifier("q" + cq,  "string", getPackageName())));
            answer1.setText(getResources().getString(getResources().getIdentifier("q" + cq +"r1",  "string", getPackageName())));
            answer2.setText(getResources().getString(getResources().getIdentifier("q" + cq +"r2",  "string", getPackageName())));
            answer3.setText(getResources().getString(getResources().getIdentifier("q" + cq +"r3",  "string", getPackageName())));
            answer4.setText(getResources().getString(getResources().getIdentifier("q" + cq +"r4",  "string", getPackageName())));

            // Same deferred start as in whenStart: about 50 ms later the countdown starts unless
            // the dialog in alert is still showing. When next() is called from a dialog's button,
            // that dialog has already been cancelled, so the countdown starts.
            after = new CountDownTimer(50, 1000) {
                public void onTick(long millisUntilFinished) {
                }
                public void onFinish() {
                    if (alert != null){
                        if (!alert.isShowing()){
                            timer.start();
                        }
                    }else{
                        timer.start();
                    }

                }
            };
            after.start();

        }else{

            //end dialog
            timer.cancel();

            // Final branch, reached with cq at 41: shows the total mark in its own result dialog,
            // whose Retry button resets everything through restart.
            if (!isFinishing()){
                try {
                    result_dialog = new Dialog(this);
                    result_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    result_dialog.setContentView(R.layout.result);
                    result_dialog.setCancelable(false);

                    TextView title = result_dialog.findViewById(R.id.title);
                    TextView msg= result_dialog.findViewById(R.id.msg);
                    Button btn = result_dialog.findViewById(R.id.btn);

                    title.setText(getResources().getString(R.string.mark));
                    // The message is the g string followed by the total mark over the whole run.
                    msg.setText(getResources().getString(R.string.g)+" "+String.valueOf(mark));
                    btn.setText(getResources().getString(R.string.retry));
                    btn.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            result_dialog.cancel();
                            timer.cancel();
                            restart();
                        }
                    });
                    result_dialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Resets all eight selection flags and restores every unpressed background; the button
     * listeners themselves are left as they are.
     */
    private void clear(){
        answer1_selected = false;answer2_selected = false;answer3_selected = false;answer4_selected = false;
        btn1_boolean = false;btn2_boolean = false;btn3_boolean = false;btn4_boolean = false;
        btn1.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn1));
        btn2.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn2));
        btn3.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn3));
        btn4.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn4));
    }

    /**
     * Returns to the state onCreate leaves: question 1, zero marks, step 1, and the step 1 intro
     * whose OK button calls whenStart.
     */
    private void restart(){
        cq = 1;mark = 0;
        current_grade.setText(String.valueOf(0));
        prev_marks = 0;step_num = 1;
        // Stops any deferred countdown start still pending from the last question.
        after.cancel();
        current_question.setText(String.valueOf(cq));
        Show_Step();
    }

    /**
     * Loads the next interstitial with a request that matches the stored consent choice. If
     * IsPERSONALIZED is still null, adRequest is kept as it is; the consent callbacks build
     * adRequest before calling here and set IsPERSONALIZED only afterwards, so the first call uses
     * their request. Later calls from onAdClosed rebuild it from the stored choice.
     */
    private void requestNewInterstitial() {
        if(IsPERSONALIZED != null){
            if (IsPERSONALIZED){
                adRequest = new AdRequest.Builder().build();
            }else{
                Bundle extras = new Bundle();
                // The npa value of 1 asks AdMob for non-personalized ads, passed through the AdMob
                // adapter's extras bundle.
                extras.putString("npa", "1");
                adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
            }
        }

        // The Mobile Ads SDK is initialized here on the first call only; isJustStarted then stays
        // false for the life of the activity.
        if (isJustStarted){
            isJustStarted = false;
            // Initialize the Mobile Ads SDK.
            MobileAds.initialize(this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                }
            });
        }
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Slides the car horizontally by answers_layout_width plus car_additional_distance, each
     * converted to whole pixels. Example: 300 px plus 40 px moves it 340 px over the question
     * duration.
     */
    private void move_car(){

        TranslateAnimation transAnimation = new TranslateAnimation(0, (int) getResources().getDimension(R.dimen.answers_layout_width) + (int) getResources().getDimension(R.dimen.car_additional_distance), 0, 0);
        // Keeps the car at its end position after the animation, until validate clears it or the
        // next question starts a new animation.
        transAnimation.setFillAfter(true);
        transAnimation.setDuration(getResources().getInteger(R.integer.question_duration) * 1000);
        car.startAnimation(transAnimation);
    }

    /**
     * Whenever the activity pauses, the process is killed 100 ms later unless an interstitial is
     * showing. Leaving the app therefore ends the quiz, and the next launch starts again from
     * question 1.
     */
    @Override
    protected void onPause() {
        super.onPause();

        new CountDownTimer(100, 100) {
            public void onTick(long millisUntilFinished) {
            }
            public void onFinish() {
                // The flag is read when the delay ends, not at pause time, so it must be set
                // before the ad takes the screen.
                if (!isInterstitialAdShowing){
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            }
        }.start();
    }

    /**
     * Asks the consent SDK for the user's status for the configured publisher id. A known status
     * builds adRequest, initializes the SDK, loads the banner and the first interstitial, then
     * records the choice. An UNKNOWN status opens the consent form inside the EEA or when location
     * is unknown, and otherwise proceeds as personalized.
     */
    private void CollectConsent()
    {
        ConsentInformation consentInformation = ConsentInformation.getInstance(this);
        String[] publisherIds = {getResources().getString(R.string.publisher_id)};
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                Log.d(TAG, "onConsentInfoUpdated");
                // User's consent status successfully updated.
                switch (consentStatus) {
                    case NON_PERSONALIZED:
                        Log.d(TAG, "NON_PERSONALIZED");
                        Bundle extras = new Bundle();
                        extras.putString("npa", "1");
                        // Non-personalized requests carry the npa extra through the AdMob adapter
                        // bundle.
                        adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
                        MobileAds.initialize(Quiz.this, new OnInitializationCompleteListener() {
                            @Override
                            public void onInitializationComplete(InitializationStatus initializationStatus) {
                            }
                        });
                        mAdView.loadAd(adRequest);
                        // Called before IsPERSONALIZED is set, so requestNewInterstitial keeps the
                        // adRequest built just above.
                        requestNewInterstitial();
                        Log.d(TAG, "Showing NON PERSONALIZED Ads");
                        IsPERSONALIZED = false;
                        break;
                    case PERSONALIZED:
                        Log.d(TAG, "PERSONALIZED");
                        // Personalized requests carry no extras.
                        adRequest = new AdRequest.Builder().build();

                        MobileAds.initialize(Quiz.this, new OnInitializationCompleteListener() {
                            @Override
                            public void onInitializationComplete(InitializationStatus initializationStatus) {
                            }
                        });
                        mAdView.loadAd(adRequest);
                        requestNewInterstitial();
                        Log.d(TAG, "Showing PERSONALIZED Ads");
                        IsPERSONALIZED = true;
                        break;

                    case UNKNOWN:
                        Log.d(TAG, "UNKNOWN");
                        ConsentInformation consentInformation = ConsentInformation.getInstance(Quiz.this);
                        // Consent is asked for only when the request comes from the EEA or its
                        // location cannot be determined.
                        if (consentInformation.isRequestLocationInEeaOrUnknown()) {
                            // Request location is in EEA or unknown, so show the consent form.
                            Log.d(TAG, "Request Location Is In Eea");
                            // Ads are loaded later, by the form's close callback, once the user
                            // has chosen.
                            BuildAndShowConsentForm();
                        } else {
                            // No need to request consent, show personalized ads.
                            Log.d(TAG, "Request Location Is Not In Eea");
                            // Outside the EEA the flow matches the PERSONALIZED case.
                            adRequest = new AdRequest.Builder().build();

                            MobileAds.initialize(Quiz.this, new OnInitializationCompleteListener() {
                                @Override
                                public void onInitializationComplete(InitializationStatus initializationStatus) {
                                }
                            });
                            mAdView.loadAd(adRequest);

                            requestNewInterstitial();
                            Log.d(TAG, "Showing PERSONALIZED Ads");
                            IsPERSONALIZED = true;

                        }
                        break;
                }
            }

            // A failed update only writes logs: adRequest and IsPERSONALIZED stay null, and no
            // banner or interstitial is loaded here.
            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                Log.d(TAG, "onFailedToUpdateConsentInfo");
                Log.d(TAG, errorDescription);
                // User's consent status failed to update.

            }
        });
    }

    /**
     * Builds the consent form with both the personalized and non-personalized options, linked to
     * the privacy_policy_URL string, and starts loading it; the form is shown only from the loaded
     * callback. If the string is not a valid URL, the stack trace is printed and the builder
     * receives null.
     */
    private void BuildAndShowConsentForm()
    {
        URL privacyPolicyURL = null;
        try {
            privacyPolicyURL = new URL(getResources().getString(R.string.privacy_policy_URL));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        form = new ConsentForm.Builder(this, privacyPolicyURL)
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {
                        // Consent form loaded successfully.
                        Log.d(TAG, "onConsentFormLoaded");
                        // form is assigned before load() is called, so it is already set when this
                        // callback runs.
                        ShowForm();
                    }

                    @Override
                    public void onConsentFormOpened() {
                        // Consent form was displayed.
                        Log.d(TAG, "onConsentFormOpened");

                    }

                    // Applies the choice made in the form exactly as CollectConsent does for a
                    // known status. A status other than the two handled cases loads no ads.
                    @Override
                    public void onConsentFormClosed(
                            ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                        // Consent form was closed.
                        Log.d(TAG, "onConsentFormClosed");
                        Log.d(TAG, consentStatus.toString());

                        // check consent status after the form closed also
                        switch (consentStatus) {
                            case NON_PERSONALIZED:
                                Bundle extras = new Bundle();
                                extras.putString("npa", "1");
                                adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();

                                MobileAds.initialize(Quiz.this, new OnInitializationCompleteListener() {
                                    @Override
                                    public void onInitializationComplete(InitializationStatus initializationStatus) {
                                    }
                                });
                                mAdView.loadAd(adRequest);
                                // As in CollectConsent, this runs before IsPERSONALIZED is
                                // updated, so the interstitial uses the adRequest built just
                                // above.
                                requestNewInterstitial();
                                Log.d(TAG, "Showing NON PERSONALIZED Ads");
                                IsPERSONALIZED = false;
                                break;
                            case PERSONALIZED:
                                adRequest = new AdRequest.Builder().build();

                                MobileAds.initialize(Quiz.this, new OnInitializationCompleteListener() {
                                    @Override
                                    public void onInitializationComplete(InitializationStatus initializationStatus) {
                                    }
                                });
                                mAdView.loadAd(adRequest);
                                requestNewInterstitial();
                                Log.d(TAG, "Showing PERSONALIZED Ads");
                                IsPERSONALIZED = true;
                                break;

                        }


                    }

                    @Override
                    public void onConsentFormError(String errorDescription) {
                        // Consent form error.
                        Log.d(TAG, "onConsentFormError");
                        Log.d(TAG, errorDescription);

                    }
                })
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .build();
        // Loading is asynchronous; the listener's callbacks take over from here.
        form.load();
    }

    /**
     * Shows the consent form only once one has been built.
     */
    private void ShowForm(){
        if (form != null)
        {
            form.show();
        }
    }

    // Options Menu method
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu: this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }



    /**
     * The settings item reopens the consent form so the user can change the ad choice, but only
     * inside the EEA or when location is unknown; the item counts as handled either way.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            ConsentInformation consentInformation = ConsentInformation.getInstance(this);
            if (consentInformation.isRequestLocationInEeaOrUnknown()) {
                // A new choice reloads the banner and an interstitial through the form's close
                // callback.
                BuildAndShowConsentForm();
            }
            return true;
        }

        // Any other item is left to the default handling.
        return super.onOptionsItemSelected(item);
    }
}
