package com.ixvoza.dialer.graphics;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

/**
 * Placeholder theme: solid colours for the login panel, its button and its fields.
 */
public class Graphics {
	private static final int PANEL = 0xFF1A237E;
	// Normal, pressed, focused and disabled, for the button (0) and the fields (2).
	private static final int[] BUTTON = { 0xFF1976D2, 0xFF0D47A1, 0xFF42A5F5, 0xFF757575 };
	private static final int[] FIELD = { 0xFFFFFFFF, 0xFFFFF59D, 0xFFE3F2FD, 0xFFBDBDBD };

	public Drawable getDrawable(int screen, int part) {
		return new ColorDrawable(PANEL);
	}

	public Drawable getSLTRDrawable(int kind) {
		int[] colors = kind == 0 ? BUTTON : FIELD;
		StateListDrawable states = new StateListDrawable();
		states.addState(new int[] { -android.R.attr.state_enabled }, new ColorDrawable(colors[3]));
		states.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(colors[1]));
		states.addState(new int[] { android.R.attr.state_focused }, new ColorDrawable(colors[2]));
		states.addState(new int[] {}, new ColorDrawable(colors[0]));
		return states;
	}
}
