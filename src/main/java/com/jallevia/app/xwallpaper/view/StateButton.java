package com.jallevia.app.xwallpaper.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import java.util.ArrayList;
import java.util.List;

/**
 * An image button with a list of states, each an id and its icon (a drawable id written as text).
 * A click goes to the listener; when it does not handle it, the button moves to its next state.
 */
public class StateButton extends ImageButton implements View.OnClickListener {
    private final List<State> states = new ArrayList<>();
    private int current = -1;
    private OnStateButtonClickListener listener;

    public StateButton(Context context) {
        this(context, null);
    }

    public StateButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnClickListener(this);
    }

    public void addState(int state, String icon) {
        states.add(new State(state, icon));
    }

    /** Shows the state at index; animate fades the new icon in. */
    public void setState(int index, boolean animate) {
        if (index < 0 || index >= states.size())
            return;
        current = index;
        setImageResource(Integer.parseInt(states.get(index).icon));
        if (animate) {
            setAlpha(0f);
            animate().alpha(1f).setDuration(200).start();
        }
    }

    public void setStateById(int state, boolean animate) {
        for (int i = 0; i < states.size(); i++) {
            if (states.get(i).state == state) {
                setState(i, animate);
                return;
            }
        }
    }

    public State getCurrentState() {
        return current < 0 ? null : states.get(current);
    }

    public void setOnStateButtonClickListener(OnStateButtonClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if ((listener == null || !listener.onClick(v)) && !states.isEmpty())
            setState((current + 1) % states.size(), true);
    }

    public static class State {
        public final int state;
        public final String icon;

        public State(int state, String icon) {
            this.state = state;
            this.icon = icon;
        }
    }

    public interface OnStateButtonClickListener {
        /** Returns whether the click was handled. */
        boolean onClick(View view);
    }
}
