package com.solririo.erp.employee.session;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * Shows the resend countdown of a verification code on a view
 */
public class SmsCountdown {

    private CountDownTimer timer;
    private View view;
    private String key;

    public SmsCountdown() {
    }

    /**
     * The tag records which key the view shows; timers whose key no longer matches the tag leave
     * the view alone. The cooldown is fixed at 60 seconds.
     */
    public void bindView(View view, String key) {
        this.view = view;
        this.key = key;

        this.view.setTag(key);

        // If cooldown has not expired yet, continue the countdown when the view was recreated
        if (!CooldownManager.getInstance().isReady(key, 60)) {
            startCountdown();
        }
    }

    public boolean canSend() {
        return CooldownManager.getInstance().isReady(key, 60);
    }

    public boolean canSendFor(String key) {
        return CooldownManager.getInstance().isReady(key, 60);
    }

    private void updateView(String text, boolean enabled) {
        // Only write to the view while its tag still equals this key.
        if (view == null || view.getTag() == null || !view.getTag().toString().equals(key)) {
            return;
        }

        view.setEnabled(enabled);
        view.setClickable(enabled);

        // Button extends TextView, so the first branch already covers buttons.
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
        } else if (view instanceof Button) {
            ((Button) view).setText(text);
        }
    }

    /**
     * Clears the cooldown so sending is allowed at once; the view's text is not reset here.
     */
    public void reset() {
        cancelTimer();
        CooldownManager.getInstance().clearCooldown(key);
    }

    /**
     * Start or continue countdown based on elapsed time since lastSent
     */
    public void startCountdown() {
        // Cancel first so two timers never drive the same view.
        cancelTimer();

        // If no cooldown is running, mark now so the countdown starts
        if (CooldownManager.getInstance().remainingSeconds(key, 60) <= 0) {
            CooldownManager.getInstance().markSent(key);
        }

        // The timer runs only for the time left, so a view rebound 20 seconds into a cooldown
        // counts down the remaining 40 instead of restarting at 60.
        timer = new CountDownTimer(CooldownManager.getInstance().remainingSeconds(key, 60) * 1000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Ticks show truncated whole seconds.
                long sec = millisUntilFinished / 1000;
                updateView("重新发送(" + sec + "s)", false);
            }

            @Override
            public void onFinish() {
                updateView("发送验证码", true);
            }
        };
        timer.start();
    }

    public void stop() {
        cancelTimer();
    }

    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
