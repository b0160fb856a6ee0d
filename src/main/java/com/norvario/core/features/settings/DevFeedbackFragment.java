/*
 * Collects a feedback email, free text and a contact preference, and sends them through
 * apiCoordinator. Submission is gated by a captcha generated on the device. resetCaptcha picks six
 * random letters, stores them in captcha_key and draws them onto one of three background images.
 * On submit, checkCaptcha compares the typed text with that key. A wrong answer shows a dialog and
 * draws a new captcha. The read button speaks the key through a TextToSpeech engine that is
 * created in onViewInflated and shut down in onDestroy.
 */
package com.norvario.core.features.settings;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.norvario.core.R;
import com.norvario.core.base.BaseFragment;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.base.OCVFragment;
import com.norvario.core.utility.OCVArgs;

import java.util.Locale;
import java.util.Random;

public class DevFeedbackFragment extends OCVFragment {
    private EditText email;
    private EditText information;
    private Button submit;
    private Switch contact;
    private EditText captcha_in;
    private ImageView imageView;
    private Button refresh;
    private ImageButton read;
    /**
     * The expected answer for the captcha currently shown; each resetCaptcha call replaces it.
     */
    private String captcha_key;
    /**
     * The letters the key is drawn from. It must be non-empty before resetCaptcha runs, because
     * Random.nextInt(0) throws.
     */
    private String alpha = "";
    private TextToSpeech textToSpeech;

    @Override
    public void onViewInflated() {
        email = findViewById(R.id.feedback_email);
        information = findViewById(R.id.feedback_information);
        submit = findViewById(R.id.feedback_submit);
        contact = findViewById(R.id.feedback_switch);
        captcha_in = findViewById(R.id.feedback_captcha_input);
        imageView = findViewById(R.id.feedback_captcha_image);
        refresh = findViewById(R.id.feedback_refresh_captcha);
        read = findViewById(R.id.feedback_read_captcha);
        // Assigned before the first resetCaptcha call, which draws its letters from this string.
        alpha = "abcdefghijklmnopqrstuvwxyz";

        resetCaptcha();



        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String sEmail = email.getText().toString();

                // getText().toString() does not return null here, so the trim check does the real
                // work: "   " counts as empty and shows the red outline.
                if (sEmail == null || sEmail.trim().length() == 0) {
                    final Drawable backgroundRed = mAct.getResources().getDrawable(R.drawable.rounded_white_red_stroke);
                    email.setBackground(backgroundRed);
                    mAct.displayToast("Email is required to submit feedback");
                } else {
                    // The captcha is checked only once an email is present. A wrong answer resets
                    // the email background, shows a dialog and draws a new key, so the same key
                    // cannot be retried.
                    if (checkCaptcha()) {
                        email.setBackgroundColor(Color.TRANSPARENT);
                        mAct.apiCoordinator.submitFeedback(
                                DevFeedbackFragment.this,
                                email.getText().toString(),
                                information.getText().toString(),
                                contact.isChecked()
                        );
                    } else {
                        email.setBackgroundColor(Color.TRANSPARENT);
                        captchaFail();
                        resetCaptcha();
                    }
                }
            }
        });


        // The engine initialises asynchronously, so the language is set in onInit. A failure there
        // is only logged or toasted, and submission still works.
        textToSpeech = new TextToSpeech(getContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    int langResult = textToSpeech.setLanguage(Locale.ENGLISH);
                    if (langResult == TextToSpeech.LANG_MISSING_DATA || langResult == TextToSpeech.LANG_NOT_SUPPORTED) {
                        Log.e("TTS", "The language is not supported!");
                    } else {
                        Log.i("TTS", "Language supported");
                    }
                    Log.i("TTS", "Initialization success");
                } else {
                    Toast.makeText(getContext(), "Test to speech initialization failed!", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // A speech rate of 1.0 is normal speed, so 0.1 speaks at a tenth of it; each letter is
        // drawn out.
        textToSpeech.setSpeechRate(0.1f);

        read.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button toggles: a press while speech is playing stops it instead of starting
                // it again.
                if (textToSpeech.isSpeaking()) {
                    stopReading();
                } else {
                    readCaptcha();
                }
            }
        });


        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetCaptcha();
            }
        });



    }



    @Override
    public void onClick(View v) {

    }

    @Override
    public void setLayoutID() {
        layoutID = R.layout.dev_feedback_frag;
    }

    @Override
    public void onDestroy() {
        // Shutting the engine down releases it. The null check covers destruction before
        // onViewInflated created it.
        if (textToSpeech != null) {
            textToSpeech.shutdown();
        }
        super.onDestroy();
    }

    /**
     * Builds a new captcha image and key; any earlier answer stops matching.
     */
    private void resetCaptcha() {

        Bitmap newBackground;
        Random random = new Random();

        // nextInt(3) yields only 0, 1 or 2, so one of the three numbered backgrounds is always
        // chosen and the default branch never runs.
        int randomNum = random.nextInt(3);


        switch (randomNum) {
            case 0:
                newBackground = BitmapFactory.decodeResource(getResources(), R.drawable.captchabg01);
                break;
            case 1:
                newBackground = BitmapFactory.decodeResource(getResources(), R.drawable.captchabg02);
                break;
            case 2:
                newBackground = BitmapFactory.decodeResource(getResources(), R.drawable.captchabg03);
                break;
            default:
                newBackground = BitmapFactory.decodeResource(getResources(), R.drawable.captchabg);
        }

        // The output bitmap matches the chosen background's size. The background is painted first,
        // then the text on top of it.
        Bitmap bitmap = Bitmap.createBitmap(newBackground.getWidth(), newBackground.getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        captcha_key = "";

        // Six draws from 26 lowercase letters, each independent, so repeats such as "qqbxrq" are
        // possible.
        for (int i = 0; i < 6; i++) {
            int randomIndex = random.nextInt(alpha.length());
            char randomChar = alpha.charAt(randomIndex);
            captcha_key += randomChar;
        }

        paint.setTextSize(150);
        paint.setColor(Color.GRAY);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawBitmap(newBackground, 0, 0, null);
        float width = paint.measureText(captcha_key);
        // Centres the text horizontally, e.g. a 600 px background and 450 px of measured text give
        // x = 75.
        float x = (newBackground.getWidth() - width) / 2;

        // The baseline at y = 150 equals the text size, so the glyphs sit along the top of the
        // image.
        canvas.drawText(captcha_key, x, 150, paint);
        imageView.setImageDrawable(new BitmapDrawable(getResources(), bitmap));
    }


    private void captchaFail() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(mAct, R.style.OCVAlertDialog);
        builder.setTitle("Incorrect Captcha");
        builder.setMessage("Please correctly complete the captcha to continue.");

        builder.setPositiveButton("Dismiss", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }


    /**
     * Each letter is followed by a space, so "abcdef" becomes "a b c d e f " and is spoken letter
     * by letter rather than as one word.
     */
    private void readCaptcha() {
        String text = "";
        for (int i = 0; i < captcha_key.length(); i++) {
            char c = captcha_key.charAt(i);
            text += c + " ";
        }

        if (textToSpeech.isSpeaking()) {
            stopReading();
        }
        // QUEUE_FLUSH drops anything still queued, so only the current key is spoken.
        int speechStatus =  textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null, "Read Screen");
        if(speechStatus == TextToSpeech.ERROR) {
            Log.e("TTS", "Error converting text to speech!");
        }
    }

    private void stopReading() {
        textToSpeech.stop();
    }

    private boolean checkCaptcha() {
        // The match is exact: no trimming and case-sensitive, so typing "ABCDEF" for the lowercase
        // key "abcdef" fails.
        if (captcha_in.getText().toString().equals(captcha_key)) {
            return true;
        }
        return false;
    }

    /**
     * Stores the OCVArgs as one serializable under the bundle key "args", the same way the other
     * fragments do.
     */
    public static BaseFragment newInstance(CoordinatorActivity mAct, OCVArgs args) {
        BaseFragment fragment = new DevFeedbackFragment();
        fragment.setCoordinatorAct(mAct);
        final Bundle bundle = new Bundle();
        bundle.putSerializable("args", args);
        fragment.setArguments(bundle);
        return fragment;
    }

    public DevFeedbackFragment() {
        // The header text is assigned in the constructor, before setHash is called.
        header = "Developer Feedback";
        setHash();
    }
}
