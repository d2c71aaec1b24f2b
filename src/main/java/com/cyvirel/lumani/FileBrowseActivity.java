/*
 * Hosts a FileBrowser view and returns a picked path to the caller. The intent extra "browsePath"
 * sets the mode: 0 lets a file click fill the select_file label, 1 lets a folder click fill it and
 * limits the browser to folders, and 2 relabels the button "Back" so it closes without a result.
 * Mode and wildcard live in static fields that are copied into FileBrowser's own statics on create
 * and on each new intent.
 */
package com.cyvirel.lumani;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.TextView;

public class FileBrowseActivity extends Activity implements OnFileBrowserListener, OnClickListener, OnItemSelectedListener{

	private Button filebrowse_button_choose;
	
	/**
	 * Static, so the last mode received stays in effect for later instances until an intent
	 * overwrites it.
	 */
	public static int browsePath;
	public static String wildcardStr = "*";
	
	/**
	 * Returns the label's text under the key "gotfile" with RESULT_OK, then closes the screen.
	 */
	private void finishWithResult()
	{
		TextView view = (TextView)findViewById(R.id.select_file);
		Bundle conData = new Bundle();
        conData.putString("gotfile", view.getText().toString());
        Intent intent = new Intent();
        intent.putExtras(conData);
        setResult(RESULT_OK, intent);
        finish();
	}
	
	void GetExtrasFromIntent(Intent intent) 
	{
        Bundle extras = intent.getExtras();
        if (extras != null) 
        {
        	// getInt yields 0 when the key is missing, so such a bundle falls back to file mode;
        	// getString likewise yields null for a missing wildcard.
        	browsePath = extras.getInt("browsePath");
        	wildcardStr = extras.getString("wildcardStr");
        }
    }
	
	@Override
    public void onClick(View v) 
    {
		if(v.getId() == R.id.filebrowse_button_choose)
		{
			// No setResult happens on this path, so the caller receives RESULT_CANCELED.
			if(browsePath == 2)
			{
				finish();
				return;
			}
			TextView view = (TextView)findViewById(R.id.select_file);
			String str = view.getText().toString();
			// An empty label means nothing was picked yet, so the click is ignored and the screen
			// stays open.
			if(str != null && str.compareTo("") != 0)
			{
				finishWithResult();			
			}
		}
	}
	
	@Override
	public void onFileItemClick(String item) 
	{
		if(browsePath == 0)
		{
			TextView view = (TextView)findViewById(R.id.select_file);
			view.setTextColor(Color.RED);
			view.setText(item);
			view.setTextSize(10.0f);
		}
	}

	@Override
	public void onDirItemClick(String item) 
	{
		if(browsePath == 1)
		{
			TextView view = (TextView)findViewById(R.id.select_file);
			view.setTextColor(Color.RED);
			view.setText(item);
			view.setTextSize(10.0f);
		}
	}		
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.e("MARKTEST", "FileBrowseActivity onCreate" );
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_browse);
        
     // READ EXTRAS FROM Intent
        Intent intent = getIntent();
        if(intent != null)
        {
        	GetExtrasFromIntent(intent);
        }
        
        FileBrowser filebrowser = (FileBrowser) findViewById(R.id.filebrowser);
        filebrowser.setOnFileBrowserListener(this);
        
        // Copied after the extras are read so FileBrowser's statics get this intent's values
        // rather than stale ones.
        FileBrowser.browsePath = browsePath;
        FileBrowser.wildcardStr = wildcardStr;
        if(browsePath == 1)	 // to browse folder only
        {
        	filebrowser.onlyFolder = true;
        }
        
        filebrowse_button_choose = (Button)findViewById(R.id.filebrowse_button_choose);
        filebrowse_button_choose.setOnClickListener(this);
        // Mode 2 relabels the button; in that mode a click closes the screen without a selection.
        if(browsePath == 2)
        {
        	filebrowse_button_choose.setText("Back");
        }
        
	}
	
	@Override
	public void onNewIntent(Intent intent)
	{
		GetExtrasFromIntent(intent);
		FileBrowser.browsePath = browsePath;
		FileBrowser.wildcardStr = wildcardStr;
		FileBrowser filebrowser = (FileBrowser) findViewById(R.id.filebrowser);
		// Assigned both ways here, so a switch from folder mode to another mode clears the
		// folder-only restriction.
		filebrowser.onlyFolder = (browsePath == 1);
		if(browsePath == 2)
		{
			filebrowse_button_choose.setText("Back");
		}
		Log.e("MARKTEST", "FileBrowseActivity onNewIntent" );
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.file_browse, menu);
		return true;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {}



}
