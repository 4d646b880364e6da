package com.xiaomi.notes;

public class NoteEditActivity_WidgetEnter extends NoteEditActivity {

	public NoteEditActivity_WidgetEnter() {
		// Differs from NoteEditActivity only by nWidgetSize starting at the 4x4 size.
		nWidgetSize = Tools.N_WIDGET_SIZE_4X4;
	}
}
