/*
 * Runs a step-by-step CPR and choking guide inside one layout by rewriting the labels and texts of
 * a single card instead of moving between screens. The field currentPage records which step is
 * shown. The click handlers of the two lower buttons switch on it to pick the next or previous
 * step loader. Each loader sets the texts, stores its own label and calls checkAutoPlay, so
 * text-to-speech reads the body whenever autoplay is on. A bottom navigation bar picks the CPR
 * flow, the choking flow or an FAQ of nine collapsible question and answer pairs. A looping
 * metronome MediaPlayer and a TextToSpeech engine are created in build, halted in onPause, and the
 * speech engine is shut down in onDestroy.
 */
package com.norvario.core.features.cpr;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.norvario.core.R;
import com.norvario.core.base.BaseFragment;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.base.OCVFragment;
import com.norvario.core.base.coordinators.TransactionCoordinator;
import com.norvario.core.dialog.OCVDialog;
import com.norvario.core.utility.OCVArgs;

import java.util.Locale;

public class CPRFragment extends OCVFragment {
    /**
     * Metronome player created once in build and reused for every toggle; playPause starts it
     * looping, while stop and onPause only pause it, so the next start resumes from the paused
     * position.
     */
    private MediaPlayer mPlayer;

    /**
     * Created in build before the first resetCPR, because resetCPR reaches stopReading, which
     * calls stop on this engine.
     */
    private TextToSpeech textToSpeech;

    /**
     * Button one only dials; it is made visible on the first step of each flow. Button two moves
     * forward or toggles the metronome, and button three moves back or, on a main screen, picks
     * the adult path.
     */
    private Button buttonOne;
    private Button buttonTwo;
    private Button buttonThree;

    private TextView subtitle;
    private TextView stepNumber;
    private TextView body;

    /**
     * These three labels, the switch and the play button are hidden together by switchToFAQ and
     * shown again by switchFromFAQ.
     */
    private TextView play;
    private TextView auto;
    private TextView step;

    private Switch autoplaySwitch;

    private ImageButton playButton;

    /**
     * Read only by checkAutoPlay, so turning it on takes effect at the next page change, not on
     * the current text.
     */
    private boolean autoplay;

    /**
     * Dispatch key for both lower buttons and for the navigation bar; FAQ means the step widgets
     * are hidden and must be restored by turnOnCPRChoking before a step screen is shown.
     */
    private PageLabel currentPage;

    /**
     * Each question view qN toggles the answer view aN with the same number; the pairs are wired
     * in setupFAQ.
     */
    private TextView q1, q2, q3, q4, q5, q6, q7, q8, q9;
    private TextView a1, a2, a3, a4, a5, a6, a7, a8, a9;

    /**
     * Stores the coordinator on the fragment and puts the OCVArgs into the argument bundle as a
     * Serializable under the key "args".
     */
    public static BaseFragment newInstance(CoordinatorActivity coordinatorAct, OCVArgs ocvArgs) {
        CPRFragment fragment = new CPRFragment();
        fragment.setCoordinatorAct(coordinatorAct);
        Bundle args = new Bundle();
        args.putSerializable("args", ocvArgs);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Shows the disclaimer dialog and then builds all views and listeners.
     */
    @Override
    public void onViewInflated() {
        Context context = mAct;
        String message = "DISCLAIMER: CPR is to be used as a reference guide and does not replace technical training in any way. We are not responsible for the actions of the individual using this feature.";
        OCVDialog.createAlertDialog(mAct, message);
        build();
    }

    @Override
    public void setLayoutID() {
        layoutID = R.layout.cpr_main_navbar;
    }

    /**
     * Left empty because each view gets its own listener in build and setupFAQ.
     */
    @Override
    public void onClick(View v) {

    }

    /** Construct the CPR view **/
    private void build() {
        // The FAQ scroll area starts invisible; only the FAQ item of the navigation bar shows it.
        ScrollView scroll = findViewById(R.id.cpr_faq_main);
        scroll.setVisibility(View.INVISIBLE);

        buttonOne = findViewById(R.id.button_one_cpr);
        buttonTwo = findViewById(R.id.button_two_cpr);
        buttonThree = findViewById(R.id.button_three_cpr);
        playButton = findViewById(R.id.cpr_play_button);
        mPlayer = MediaPlayer.create(getContext(), R.raw.cpr_beat);
        subtitle = findViewById(R.id.text_subheader_cpr);
        stepNumber = findViewById(R.id.text_header_step_number);
        body = findViewById(R.id.tv_body_cpr);
        // Lets a body text longer than the card scroll inside the TextView itself.
        body.setMovementMethod(new ScrollingMovementMethod());
        currentPage = PageLabel.CPRMAIN;
        autoplaySwitch = findViewById(R.id.auto_play_switch);
        step = findViewById(R.id.text_header_step);
        auto = findViewById(R.id.auto_play);
        play = findViewById(R.id.cpr_play);
        // Starts false, so the first resetCPR below stops speech instead of reading the main
        // screen aloud.
        autoplay = false;

        // Must run before resetCPR, because resetCPR calls switchFromFAQ, which sets the
        // visibility of every q and a field.
        setupFAQ();

        textToSpeech = new TextToSpeech(getContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    // The result of the language check is only logged; later speak calls are made
                    // the same way whether English is supported or not.
                    int result = textToSpeech.setLanguage(Locale.ENGLISH);

                    if (result == TextToSpeech.LANG_MISSING_DATA ||
                            result == TextToSpeech.LANG_NOT_SUPPORTED) {
                        Log.e("TTS", "The language is not supported!");
                    } else {
                        Log.i("TTS", "Language supported");
                    }

                    Log.i("TTS", "Initialization success");

                } else {
                    // On failure the user only sees a toast; the engine object stays assigned and
                    // later calls still go to it.
                    Toast.makeText(getContext(), "Test to speech initialization failed!",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Puts the card on the CPR main screen and hides all FAQ questions and answers as the
        // starting state.
        resetCPR();

        CardView cardView = findViewById(R.id.cpr_topbar_view);

        // Toggles speech: if it is speaking the tap stops it, otherwise it reads the current body,
        // and the icon switches between stop and play.
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (textToSpeech.isSpeaking()) stopReading();
                else readScreen();
            }
        });

        autoplaySwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips a local flag; resetFAQ clears it and the switch together, so they agree.
                autoplay = !autoplay;
            }
        });

        // Dials on every page; it can only be tapped where a loader has made it visible.
        buttonOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                call911();
            }
        });

        // Forward routes: for example CPRMAIN goes to INFANTCPR1, then INFANTCPR2, where the same
        // button then plays or pauses the metronome. Both fourth choking steps go forward to the
        // CPR main screen.
        buttonTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch(currentPage) {
                    case CPRMAIN:
                        cprInfant1();
                        break;
                    case INFANTCPR1:
                        cprInfant2();
                        break;
                    case INFANTCPR2:
                        playPause();
                        break;
                    case ADULTCPR1:
                        cprAdult2();
                        break;
                    case ADULTCPR2:
                        playPause();
                        break;
                    case CHOKINGMAIN:
                        chokingInfant1();
                        break;
                    case INFANTCHOKING1:
                        chokingInfant2();
                        break;
                    case INFANTCHOKING2:
                        chokingInfant3();
                        break;
                    case INFANTCHOKING3:
                        chokingInfant4();
                        break;
                    case INFANTCHOKING4:
                        resetCPR();
                        break;
                    case ADULTCHOKING1:
                        chokingAdult2();
                        break;
                    case ADULTCHOKING2:
                        chokingAdult3();
                        break;
                    case ADULTCHOKING3:
                        chokingAdult4();
                        break;
                    case ADULTCHOKING4:
                        resetCPR();
                        break;
                    // FAQ falls here; the buttons are hidden on that page, so no transition is
                    // defined.
                    default:
                        break;
                }
            }
        });

        // On the two main screens this button picks the adult path; on every other step it goes
        // back one screen, or to the main screen of the same flow from its first step.
        buttonThree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch(currentPage) {
                    case CPRMAIN:
                        cprAdult1();
                        break;
                    case INFANTCPR1:
                        resetCPR();
                        break;
                    case INFANTCPR2:
                        cprInfant1();
                        // Runs after the loader so the metronome is paused when leaving the
                        // compression step; the step-one pages from resetCPR never need it.
                        stop();
                        break;
                    case ADULTCPR1:
                        resetCPR();
                        break;
                    case ADULTCPR2:
                        cprAdult1();
                        stop();
                        break;
                    case CHOKINGMAIN:
                        chokingAdult1();
                        break;
                    case INFANTCHOKING1:
                        resetChoking();
                        break;
                    case INFANTCHOKING2:
                        // From the infant choking pages, back leads to the previous infant screen.
                        chokingInfant1();
                        break;
                    case INFANTCHOKING3:
                        chokingInfant2();
                        break;
                    case INFANTCHOKING4:
                        chokingInfant3();
                        break;
                    case ADULTCHOKING1:
                        resetChoking();
                        break;
                    case ADULTCHOKING2:
                        chokingAdult1();
                        break;
                    case ADULTCHOKING3:
                        chokingAdult2();
                        break;
                    case ADULTCHOKING4:
                        chokingAdult3();
                        break;
                    default:
                        break;
                }
            }
        });

        // Final locals so the anonymous navigation listener can capture them.
        final CardView cprBody = findViewById(R.id.cpr_cardview);

        final ScrollView faqScroll = scroll;

        final BottomNavigationView navigationView = findViewById(R.id.bottom_navigation_cpr);

        // Each selection first shows the card and top bar and hides the FAQ scroll, then the FAQ
        // branch reverses that after loading its page.
        navigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                int id = item.getItemId();

                if (cprBody != null) cprBody.setVisibility(View.VISIBLE);
                if (cardView != null) cardView.setVisibility(View.VISIBLE);
                if (faqScroll != null) faqScroll.setVisibility(View.INVISIBLE);
                if (id == R.id.cpr_main) {
                    // Return to the cpr or choking page
                    if (currentPage == PageLabel.FAQ) turnOnCPRChoking();
                    // resetCPR stops any speech before checkAutoPlay, and because autoplay was
                    // cleared on entering the FAQ, coming back from it is silent.
                    resetCPR();
                    return true;
                } else if (id == R.id.cpr_choking) {
                    if (cprBody != null) cprBody.setVisibility(View.VISIBLE);
                    if (cardView != null) cardView.setVisibility(View.VISIBLE);
                    if (faqScroll != null) faqScroll.setVisibility(View.INVISIBLE);
                    // Return to the cpr or choking page
                    if (currentPage == PageLabel.FAQ) turnOnCPRChoking();
                    // Unlike resetCPR this does not call stopReading itself; checkAutoPlay either
                    // stops speech or restarts it with the new text.
                    resetChoking();
                    return true;
                } else if (id == R.id.cpr_faq) {
                    // Activate the faq page and load the questions
                    resetFAQ();
                    if (cprBody != null) cprBody.setVisibility(View.INVISIBLE);
                    if (cardView != null) cardView.setVisibility(View.INVISIBLE);
                    if (faqScroll != null) faqScroll.setVisibility(View.VISIBLE);
                    return true;
                } else {
                    // Returning false leaves unknown items unselected in the bar and changes
                    // nothing on screen.
                    return false;
                }
            }
        });
    }

    /**
     * Binds nine question and answer pairs; tapping a question toggles its answer, and tapping an
     * answer collapses it.
     */
    private void setupFAQ() {
        q1 = findViewById(R.id.cpr_q1);
        q2 = findViewById(R.id.cpr_q2);
        q3 = findViewById(R.id.cpr_q3);
        q4 = findViewById(R.id.cpr_q4);
        q5 = findViewById(R.id.cpr_q5);
        q6 = findViewById(R.id.cpr_q6);
        q7 = findViewById(R.id.cpr_q7);
        q8 = findViewById(R.id.cpr_q8);
        q9 = findViewById(R.id.cpr_q9);

        a1 = findViewById(R.id.cpr_a1);
        a2 = findViewById(R.id.cpr_a2);
        a3 = findViewById(R.id.cpr_a3);
        a4 = findViewById(R.id.cpr_a4);
        a5 = findViewById(R.id.cpr_a5);
        a6 = findViewById(R.id.cpr_a6);
        a7 = findViewById(R.id.cpr_a7);
        a8 = findViewById(R.id.cpr_a8);
        a9 = findViewById(R.id.cpr_a9);

        q1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any state other than GONE, including INVISIBLE, counts as shown, so the tap sets
                // it to GONE.
                if (a1.getVisibility() == View.GONE) a1.setVisibility(View.VISIBLE);
                else a1.setVisibility(View.GONE);
            }
        });

        q2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (a2.getVisibility() == View.GONE) a2.setVisibility(View.VISIBLE);
                else a2.setVisibility(View.GONE);
            }
        });

        q3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (a3.getVisibility() == View.GONE) a3.setVisibility(View.VISIBLE);
                else a3.setVisibility(View.GONE);
            }
        });

        q4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (a4.getVisibility() == View.GONE) a4.setVisibility(View.VISIBLE);
                else a4.setVisibility(View.GONE);
            }
        });

        q5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (a5.getVisibility() == View.GONE) a5.setVisibility(View.VISIBLE);
                else a5.setVisibility(View.GONE);
            }
        });

        q6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (a6.getVisibility() == View.GONE) a6.setVisibility(View.VISIBLE);
                else a6.setVisibility(View.GONE);
            }
        });

        q7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (a7.getVisibility() == View.GONE) a7.setVisibility(View.VISIBLE);
                else a7.setVisibility(View.GONE);
            }
        });

        q8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (a8.getVisibility() == View.GONE) a8.setVisibility(View.VISIBLE);
                else a8.setVisibility(View.GONE);
            }
        });

        q9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (a9.getVisibility() == View.GONE) a9.setVisibility(View.VISIBLE);
                else a9.setVisibility(View.GONE);
            }
        });

        // Only collapses; the answer reopens from its question.
        a1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                a1.setVisibility(View.GONE);
            }
        });

        a2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                a2.setVisibility(View.GONE);
            }
        });

        a3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                a3.setVisibility(View.GONE);
            }
        });

        a4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                a4.setVisibility(View.GONE);
            }
        });

        a5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                a5.setVisibility(View.GONE);
            }
        });

        a6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                a6.setVisibility(View.GONE);
            }
        });

        a7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                a7.setVisibility(View.GONE);
            }
        });

        a8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                a8.setVisibility(View.GONE);
            }
        });

        a9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                a9.setVisibility(View.GONE);
            }
        });
    }

    /** Reset the CPR Main Screen **/
    private void resetCPR() {
        // Restores the play controls and collapses every FAQ question and answer, but leaves
        // buttons two and three and the text views as they are; when coming from the FAQ,
        // turnOnCPRChoking shows them first.
        switchFromFAQ();
        buttonOne.setVisibility(View.GONE);
        buttonTwo.setText(R.string.infant);
        buttonThree.setText(R.string.adult);
        stepNumber.setText(R.string.step_number_one);
        subtitle.setText(R.string.assess);
        body.setText(R.string.directions_main_cpr_body);
        currentPage = PageLabel.CPRMAIN;
        // Speech is stopped before checkAutoPlay so that with autoplay off nothing from the
        // previous page keeps playing, and with it on the main text is read fresh.
        stopReading();
        checkAutoPlay();
    }

    /** Load the infant CPR view 1 **/
    private void cprInfant1() {
        // The first step after choosing a patient shows the dial button.
        buttonOne.setVisibility(View.VISIBLE);
        buttonOne.setText(R.string.nine_one_one_button_text);
        buttonTwo.setText(R.string.next_cpr);
        buttonThree.setText(R.string.back_cpr);
        stepNumber.setText(R.string.step_number_two);
        body.setText(R.string.nine_one_one_call_body_cpr);
        subtitle.setText(R.string.infant_alert_em_serv);
        currentPage = PageLabel.INFANTCPR1;
        checkAutoPlay();
    }

    /** Load the infant CPR view 2 **/
    private void cprInfant2() {
        // Hides the dial button again; on this page button two becomes the metronome toggle that
        // the forward handler sends to playPause.
        buttonOne.setVisibility(View.GONE);
        buttonOne.setText(R.string.nine_one_one_button_text);
        buttonTwo.setText(R.string.play_pause_metronome);
        buttonThree.setText(R.string.back_cpr);
        stepNumber.setText(R.string.step_number_three);
        subtitle.setText(R.string.infant_subtitle_step_three_cpr);
        body.setText(R.string.infant_body_step_three);
        currentPage = PageLabel.INFANTCPR2;
        checkAutoPlay();
    }

    /** Load the Adult CPR view 1 **/
    private void cprAdult1() {
        buttonOne.setVisibility(View.VISIBLE);
        buttonOne.setText(R.string.nine_one_one_button_text);
        buttonTwo.setText(R.string.next_cpr);
        buttonThree.setText(R.string.back_cpr);
        stepNumber.setText(R.string.step_number_two);
        body.setText(R.string.nine_one_one_call_body_cpr);
        subtitle.setText(R.string.adult_alert_em_serv);
        currentPage = PageLabel.ADULTCPR1;
        checkAutoPlay();
    }

    /** Load the Adult CPR view 2 **/
    private void cprAdult2() {
        buttonOne.setVisibility(View.GONE);
        buttonOne.setText(R.string.nine_one_one_button_text);
        buttonTwo.setText(R.string.play_pause_metronome);
        buttonThree.setText(R.string.back_cpr);
        stepNumber.setText(R.string.step_number_three);
        subtitle.setText(R.string.adult_subtitle_step_three);
        body.setText(R.string.adult_body_step_three);
        currentPage = PageLabel.ADULTCPR2;
        checkAutoPlay();
    }

    /** Reset the Choking Main Screen **/
    private void resetChoking() {
        // Same layout as resetCPR with the choking body text; the step labels and button texts
        // match the CPR main screen.
        switchFromFAQ();
        buttonOne.setVisibility(View.GONE);
        buttonTwo.setText(R.string.infant);
        buttonThree.setText(R.string.adult);
        stepNumber.setText(R.string.step_number_one);
        subtitle.setText(R.string.assess);
        body.setText(R.string.directions_main_choking_body);
        currentPage = PageLabel.CHOKINGMAIN;
        checkAutoPlay();
    }

    /** Load the Infant Choking Screen 1 **/
    private void chokingInfant1() {
        // Button three from here calls resetChoking, not resetCPR.
        buttonOne.setVisibility(View.VISIBLE);
        stepNumber.setText(R.string.step_number_two);
        subtitle.setText(R.string.infant_alert_em_serv);
        body.setText(R.string.call_nine_one_one_choking);
        buttonTwo.setText(R.string.next_cpr);
        buttonThree.setText(R.string.back_cpr);
        currentPage = PageLabel.INFANTCHOKING1;
        checkAutoPlay();
    }

    /** Load the Infant Choking Screen 2 **/
    private void chokingInfant2() {
        // INVISIBLE keeps the button's space in the layout while hiding it, whereas GONE on the
        // later steps removes that space.
        buttonOne.setVisibility(View.INVISIBLE);
        buttonTwo.setText(R.string.next_cpr);
        buttonThree.setText(R.string.back_cpr);
        stepNumber.setText(R.string.step_number_three);
        subtitle.setText(R.string.step_three_choking_subtitle);
        body.setText(R.string.step_three_choking_body_infant);
        buttonTwo.setText(R.string.next_cpr);
        buttonThree.setText(R.string.back_cpr);
        currentPage = PageLabel.INFANTCHOKING2;
        checkAutoPlay();
    }

    /** Load the Infant Choking Screen 3 **/
    private void chokingInfant3() {
        buttonOne.setVisibility(View.GONE);
        buttonTwo.setText(R.string.next_cpr);
        buttonThree.setText(R.string.back_cpr);
        stepNumber.setText(R.string.step_number_four);
        subtitle.setText(R.string.step_four_choking_subtitle);
        body.setText(R.string.step_four_choking_body_infant);
        currentPage = PageLabel.INFANTCHOKING3;
        checkAutoPlay();
    }

    /** Load the Infant Choking Screen 4 **/
    private void chokingInfant4() {
        buttonOne.setVisibility(View.GONE);
        // The forward button gets its own final-step label; its handler sends the user to the CPR
        // main screen.
        buttonTwo.setText(R.string.step_five_next_button_cpr);
        buttonThree.setText(R.string.back_cpr);
        buttonTwo.setText(R.string.step_five_next_button_cpr);
        stepNumber.setText(R.string.step_number_five);
        subtitle.setText(R.string.step_five_choking_subtitle_infant);
        body.setText(R.string.step_five_choking_body_infant);
        currentPage = PageLabel.INFANTCHOKING4;
        checkAutoPlay();
    }

    /** Load the Adult Choking Screen 1 **/
    private void chokingAdult1() {
        // Mirrors chokingInfant1 with the adult subtitle, sharing the same 911 body text.
        stepNumber.setText(R.string.step_number_two);
        subtitle.setText(R.string.adult_alert_em_serv);
        body.setText(R.string.call_nine_one_one_choking);
        buttonOne.setVisibility(View.VISIBLE);
        buttonTwo.setText(R.string.next_cpr);
        buttonThree.setText(R.string.back_cpr);
        currentPage = PageLabel.ADULTCHOKING1;
        checkAutoPlay();
    }

    /** Load the Adult Choking Screen 2 **/
    private void chokingAdult2() {
        // Keeps the dial button's space like the infant step three, so both step-three layouts
        // match.
        buttonOne.setVisibility(View.INVISIBLE);
        buttonTwo.setText(R.string.next_cpr);
        buttonThree.setText(R.string.back_cpr);
        stepNumber.setText(R.string.step_number_three);
        subtitle.setText(R.string.step_three_choking_subtitle);
        body.setText(R.string.adult_choking_step_three);
        buttonTwo.setText(R.string.next_cpr);
        buttonThree.setText(R.string.back_cpr);
        currentPage = PageLabel.ADULTCHOKING2;
        checkAutoPlay();
    }

    /** Load the Adult Choking Screen 3 **/
    private void chokingAdult3() {
        buttonOne.setVisibility(View.GONE);
        buttonTwo.setText(R.string.next_cpr);
        buttonThree.setText(R.string.back_cpr);
        stepNumber.setText(R.string.step_number_four);
        subtitle.setText(R.string.step_four_choking_subtitle);
        body.setText(R.string.step_four_adult_choking_body);
        currentPage = PageLabel.ADULTCHOKING3;
        checkAutoPlay();
    }

    /** Load the Adult Choking Screen 4 **/
    private void chokingAdult4() {
        buttonOne.setVisibility(View.GONE);
        buttonTwo.setText(R.string.step_five_next_button_cpr);
        buttonThree.setText(R.string.back_cpr);
        stepNumber.setText(R.string.step_number_five);
        subtitle.setText(R.string.step_five_choking_subtitle_infant);
        body.setText(R.string.step_five_adult_choking_body);
        currentPage = PageLabel.ADULTCHOKING4;
        checkAutoPlay();
    }

    /** Reset the FAQ Screen **/
    private void resetFAQ() {
        // Set first so the navigation handlers later see FAQ and call turnOnCPRChoking to show
        // again the six views hidden below.
        currentPage = PageLabel.FAQ;
        // Turns autoplay off so returning from the FAQ does not start reading automatically.
        autoplay = false;
        // setChecked does not fire the switch's OnClickListener, so this does not toggle the flag
        // back.
        autoplaySwitch.setChecked(false);
        buttonOne.setVisibility(View.GONE);
        buttonTwo.setVisibility(View.GONE);
        buttonThree.setVisibility(View.GONE);
        stepNumber.setVisibility(View.GONE);
        subtitle.setVisibility(View.GONE);
        body.setVisibility(View.GONE);

        // Shows the questions only; answers stay collapsed because every exit from the FAQ goes
        // through switchFromFAQ, which sets all nine to GONE.
        switchToFAQ();
        stopReading();
        // Pauses the metronome so it does not keep beating over the FAQ.
        stop();
    }

    /** Send the user to the 911 call screen **/
    private void call911() {
        // Speech is stopped before handing the number to TransactionCoordinator, so the guide is
        // not read over the call.
        stopReading();
        TransactionCoordinator transactionCoordinator = new TransactionCoordinator(mAct);
        transactionCoordinator.call("911");
    }

    /** Play or pause the CPR metronome music **/
    private void playPause() {
        // A paused player resumes from its position on start; looping is set on every start so the
        // beat repeats until paused.
        if (mPlayer.isPlaying()) {
            mPlayer.pause();
        } else {
            mPlayer.start();
            mPlayer.setLooping(true);
        }
    }

    /** Stop the CPR metronome music **/
    private void stop() {
        // Uses pause instead of MediaPlayer.stop because a stopped player must be prepared again
        // before start, which playPause never does.
        if (mPlayer.isPlaying()) mPlayer.pause();
    }

    /**
     * Hides the playback controls and shows all nine questions; the card views are hidden
     * separately by resetFAQ.
     */
    private void switchToFAQ() {
        autoplaySwitch.setVisibility(View.INVISIBLE);
        playButton.setVisibility(View.INVISIBLE);
        step.setVisibility(View.INVISIBLE);
        play.setVisibility(View.INVISIBLE);
        auto.setVisibility(View.INVISIBLE);

        q1.setVisibility(View.VISIBLE);
        q2.setVisibility(View.VISIBLE);
        q3.setVisibility(View.VISIBLE);
        q4.setVisibility(View.VISIBLE);
        q5.setVisibility(View.VISIBLE);
        q6.setVisibility(View.VISIBLE);
        q7.setVisibility(View.VISIBLE);
        q8.setVisibility(View.VISIBLE);
        q9.setVisibility(View.VISIBLE);
    }

    /**
     * Inverse of switchToFAQ, and it also collapses all answers, so the next FAQ visit opens with
     * none expanded.
     */
    private void switchFromFAQ() {
        autoplaySwitch.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.VISIBLE);
        step.setVisibility(View.VISIBLE);
        play.setVisibility(View.VISIBLE);
        auto.setVisibility(View.VISIBLE);

        q1.setVisibility(View.GONE);
        q2.setVisibility(View.GONE);
        q3.setVisibility(View.GONE);
        q4.setVisibility(View.GONE);
        q5.setVisibility(View.GONE);
        q6.setVisibility(View.GONE);
        q7.setVisibility(View.GONE);
        q8.setVisibility(View.GONE);
        q9.setVisibility(View.GONE);

        a1.setVisibility(View.GONE);
        a2.setVisibility(View.GONE);
        a3.setVisibility(View.GONE);
        a4.setVisibility(View.GONE);
        a5.setVisibility(View.GONE);
        a6.setVisibility(View.GONE);
        a7.setVisibility(View.GONE);
        a8.setVisibility(View.GONE);
        a9.setVisibility(View.GONE);
    }

    /**
     * Undoes the hiding done in resetFAQ; the navigation handler calls it only when currentPage is
     * FAQ.
     */
    private void turnOnCPRChoking() {
        buttonOne.setVisibility(View.VISIBLE);
        buttonTwo.setVisibility(View.VISIBLE);
        buttonThree.setVisibility(View.VISIBLE);
        stepNumber.setVisibility(View.VISIBLE);
        subtitle.setVisibility(View.VISIBLE);
        body.setVisibility(View.VISIBLE);
        switchFromFAQ();
    }

    /** Read out the text on the screen **/
    private void readScreen() {
        // Only the body is read; the step number and subtitle are not spoken.
        CharSequence text = body.getText();
        // QUEUE_FLUSH already drops pending speech, and this stop also resets the icon before it
        // is set to stop below.
        if (textToSpeech.isSpeaking()) stopReading();
        // The utterance id "Read Screen" is passed with every call; no progress listener is set on
        // the engine here.
        int status = textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null, "Read Screen");
        if (status == TextToSpeech.ERROR) Log.e("TTS", "Error converting text to speech!");
        // Set whatever speak returned, so the icon shows stop even when status is ERROR.
        playButton.setImageResource(R.drawable.ic_baseline_stop_24px);
    }

    /** Stop reading the text on the screen **/
    private void stopReading() {
        // Stopping an idle engine is harmless, which is why page loaders can call this without
        // checking isSpeaking.
        textToSpeech.stop();
        playButton.setImageResource(R.drawable.ic_baseline_play_arrow_24px);
    }

    /** Check if the screen should automatically be read out loud **/
    private void checkAutoPlay() {
        // Called at the end of every page loader, so with autoplay on each new page's body
        // replaces the previous speech, and with it off any speech stops.
        if (autoplay) readScreen();
        else stopReading();
    }

    @Override
    public void onPause() {
        // Speech is stopped at pause time; the engine stays usable and is shut down with the fragment.
        if (textToSpeech.isSpeaking()) {
            textToSpeech.stop();
        }

        // The metronome is only paused; nothing here restarts it on resume, so the user taps play
        // again.
        if (mPlayer.isPlaying()) mPlayer.pause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Releases the speech engine; the null check covers destruction before build has assigned
        // it.
        if (textToSpeech != null) textToSpeech.shutdown();
        super.onDestroy();
    }
}
