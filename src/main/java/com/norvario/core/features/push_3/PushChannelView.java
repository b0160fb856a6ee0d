package com.norvario.core.features.push_3;

import android.app.Dialog;
import android.content.DialogInterface;
import android.media.SoundPool;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.norvario.core.R;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.models.PushChannelItem;
import com.norvario.core.transactions.FailableDelegate;

/**
 * One row of the push 3 registration dialog: the channel's name, a lock on protected channels, a
 * button previewing the channel's alert sound, and a switch that registers or deregisters it.
 * The switch always shows the channel's registered state; a refused or cancelled change puts it
 * back.
 */
public class PushChannelView extends LinearLayout {

    private final CoordinatorActivity mAct;
    private final SoundPool soundPool;
    private final PushChannelItem channel;

    private final TextView name;
    private final ImageView lock;
    private final ImageButton sound;
    private final Switch regSwitch;

    /**
     * Id of the channel's sound in soundPool, 0 when the channel has no sound of its own.
     */
    private int soundID = 0;

    public PushChannelView(CoordinatorActivity mAct, SoundPool soundPool, PushChannelItem channel) {
        super(mAct);
        this.mAct = mAct;
        this.soundPool = soundPool;
        this.channel = channel;

        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // The row is at least 48dp tall, with 12dp of padding at the sides and 4dp at top and
        // bottom.
        setMinimumHeight(mAct.getDP(48));
        setPadding(mAct.getDP(12), mAct.getDP(4), mAct.getDP(12), mAct.getDP(4));
        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // The layout is inflated straight into this row, so the findViewById calls below find its
        // views as children of the row.
        LayoutInflater.from(mAct).inflate(R.layout.push_channel_view, this, true);

        name = findViewById(R.id.push_channel_name);
        lock = findViewById(R.id.push_channel_lock);
        sound = findViewById(R.id.push_channel_sound);
        regSwitch = findViewById(R.id.push_channel_switch);

        // "default" is the system notification sound, which the pool cannot preview.
        String channelSound = channel.getSound();
        if (soundPool != null && !mAct.isNullOrEmpty(channelSound) && !channelSound.equalsIgnoreCase("default")) {
            // A result of 0 means the name has no bundled sound; soundID then stays 0 and
            // refreshLayout hides the preview button.
            int resID = Push3Handler.getAlertSound(channelSound);
            if (resID != 0) {
                // Loaded now so the sound is ready by the time the user taps preview.
                soundID = soundPool.load(mAct, resID, 1);
            }
        }

        sound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plays once at full volume on both sides (no loop, normal rate). The button is
                // only shown when soundID is set, which needs a non-null pool.
                soundPool.play(soundID, 1f, 1f, 1, 0, 1f);
            }
        });

        // Drags are swallowed so the switch changes only on a tap, which the click listener sees.
        regSwitch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return event.getActionMasked() == MotionEvent.ACTION_MOVE;
            }
        });

        regSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // By the time the click arrives the switch has already flipped, so unchecked means
                // the user turned it off. Deregistering never asks for the PIN.
                if (!regSwitch.isChecked()) {
                    register(false);
                } else if (mAct.isNullOrEmpty(channel.getProtection())) {
                    register(true);
                } else {
                    askPin();
                }
            }
        });
    }

    /**
     * Shows the channel as it stands now. Setting the switch here fires no click, so it sends no
     * request.
     */
    public void refreshLayout() {
        // An empty display name falls back to the channel's plain name.
        name.setText(mAct.isNullOrEmpty(channel.getDisplayName()) ? channel.getName() : channel.getDisplayName());
        lock.setVisibility(mAct.isNullOrEmpty(channel.getProtection()) ? View.GONE : View.VISIBLE);
        sound.setVisibility(soundID != 0 ? View.VISIBLE : View.GONE);
        regSwitch.setChecked(channel.isRegistered());
    }

    /**
     * The channel's protection is its PIN, the value its register data sends; only a matching
     * entry goes on to register, and it is kept as the channel's pin.
     */
    private void askPin() {
        final Dialog pinDialog = new Dialog(mAct, R.style.OCVDefaultDialog);
        pinDialog.setContentView(R.layout.pin_dialog);
        final EditText pinField = pinDialog.findViewById(R.id.pinField);

        pinDialog.findViewById(R.id.pin_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Spaces around the entry are trimmed, but the match is exact and case-sensitive.
                String pin = pinField.getText().toString().trim();
                // dismiss, unlike cancel, does not run the cancel listener, so the wrong-PIN
                // branch resets the row itself.
                pinDialog.dismiss();
                if (pin.equals(channel.getProtection())) {
                    channel.setPin(pin);
                    register(true);
                } else {
                    mAct.displayToast("Incorrect PIN");
                    refreshLayout();
                }
            }
        });

        pinDialog.findViewById(R.id.pin_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel runs the cancel listener, which flips the switch back.
                pinDialog.cancel();
            }
        });
        // Cancel, back or a tap outside all leave the channel as it was.
        pinDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                refreshLayout();
            }
        });
        pinDialog.show();
    }

    /**
     * The switch is held until the server answers; Push3Handler stores the new state on success,
     * and either way the row is redrawn from the channel.
     */
    private void register(final boolean register) {
        // Disabled so a second tap cannot send another request before this one is answered.
        regSwitch.setEnabled(false);
        Push3Handler.registerChannel(mAct, channel, register, new FailableDelegate() {
            @Override
            public void onSuccess() {
                // The delegate may be called off the UI thread, and views must only be touched on
                // it.
                mAct.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        regSwitch.setEnabled(true);
                        refreshLayout();
                    }
                });
            }

            @Override
            public void onFailure() {
                mAct.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        regSwitch.setEnabled(true);
                        mAct.displayToast(register ? "Unable to register to " + name.getText() : "Unable to deregister from " + name.getText());
                        refreshLayout();
                    }
                });
            }
        });
    }
}
