package com.xiaomi.notes;

public class NoteEditActivity_WidgetEnter extends NoteEditActivity {

	public NoteEditActivity_WidgetEnter() {
		// Differs from NoteEditActivity only by nWidgetSize starting at 1.
		nWidgetSize = 1;
	}
}
