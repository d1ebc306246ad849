/*
 * Shows a landscape form for the mail-sending settings kept in static MDActivity fields. onCreate
 * fills the check box and three text fields from those fields, putting in MDActivity.getUsername()
 * when the stored user is empty. When the back key is pressed, onKeyDown copies the views back and
 * calls SaveDBSettings.
 */
package selmeno.apps.md;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.EditText;

public class MailSettings extends Activity {
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(R.layout.mail_settings); 

		CheckBox checkSM = (CheckBox) findViewById(R.id.checkSM);

		checkSM.setChecked(MDActivity.sendMail);
		
		EditText editUser = (EditText) findViewById(R.id.editUser);
		
		if (MDActivity.sendMailuser.equalsIgnoreCase("")) MDActivity.sendMailuser = MDActivity.getUsername();
		
		editUser.setText(MDActivity.sendMailuser);
		
		EditText editPass = (EditText) findViewById(R.id.editPass);

		editPass.setText(MDActivity.sendMailpass);
		
		EditText editTo = (EditText) findViewById(R.id.editTo);
		
		editTo.setText(MDActivity.sendMailsendTo);
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The values are written back only on the back key, so leaving the screen any other way
		// keeps the old static values.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			CheckBox checkSM = (CheckBox) findViewById(R.id.checkSM);
			EditText editUser = (EditText) findViewById(R.id.editUser);
			EditText editPass = (EditText) findViewById(R.id.editPass);
			EditText editTo = (EditText) findViewById(R.id.editTo);
	        
			MDActivity.sendMail = checkSM.isChecked();
			MDActivity.sendMailuser = editUser.getText().toString();
			MDActivity.sendMailpass = editPass.getText().toString();
			MDActivity.sendMailsendTo = editTo.getText().toString();
			
			MDActivity.main.SaveDBSettings();
		}

		// Returning the superclass result keeps the usual back behaviour, so the save happens
		// before the activity closes.
		return super.onKeyDown(keyCode, event);
	}	
	
}
