/*
 * Builds the about screen: onCreate stores the activity in the static context, sets the layout,
 * then initListener shows the installed version name and makes the recommend button send a share
 * text by SMS.
 */
package com.xiaomi.notes;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class NoteAboutActivity extends Activity {

	public static NoteAboutActivity context = null;
	private Button btnCommend = null;
	private TextView txtVersion = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Assigned before initListener, which uses it for the package lookup and the SMS call.
		context = this;
		setContentView(R.layout.noteabout);
		initListener();
	}

	/**
	 * Shows the version name and wires the recommend button to an SMS share.
	 */
	private void initListener() {
		PackageInfo pinfo;
		try {
			pinfo = context.getPackageManager().getPackageInfo(getPackageName(),
					0);
			txtVersion = (TextView) findViewById(R.id.noteabout_version);
			txtVersion.setText(" v" + pinfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		btnCommend = (Button) findViewById(R.id.noteabout_commend);
		btnCommend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShareToApp.callSms(context, getResources().getString(
						R.string.notelist_commend_content));
			}
		});
	}
}
