package com.velterel.dekamoji;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;

public class DekaMojiMainActivity extends Activity implements Runnable {
	private float textView1DefaultTextSize;
	private Button doneButton1;
	private TextView textView1;
	private EditText editText1;

	// Consts
	private static final int MENU_ID_FONT_LICENSE = 2;
	private static final int MENU_ID_EXIT = 3;

	// For ProgressDialog
	private ProgressDialog mProgressDialog;
	/**
	 * Runs on the main thread after the extraction thread posts, so the dialog and TextView are
	 * touched from the UI thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Null when the font already existed at startup, in which case no reload is needed.
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
				// Re-load the font
				String filepath = getFilesDir().getAbsolutePath() + "/" + "ipaexm.ttf";
				File font = new File(filepath);
				// Extraction can fail and return false, so the file is checked again rather than
				// assumed present.
				if (font.exists()) {
					System.out.println("ipaexm.ttf Found");
					Typeface ipaTypeface = Typeface.createFromFile(filepath);
					textView1.setTypeface(ipaTypeface);
				}
			}
		}
	};

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        doneButton1 = findViewById(R.id.doneButton1);

        textView1 = findViewById(R.id.textView1);
        editText1 = findViewById(R.id.editText1);

        // Captured once before any resizing, in pixels; each resize divides it and applies it as pixels.
        textView1DefaultTextSize = textView1.getTextSize();

        // Add listner to doneButton1
        View.OnClickListener doneButtonClickListner = new View.OnClickListener() {
	    	public void onClick(View v) {
	    		setTextToTextView(v);
	    	}
	    };
	    doneButton1.setOnClickListener(doneButtonClickListner);

	    // Returns true for every action, so actions other than Done are also swallowed without
	    // effect.
	    TextView.OnEditorActionListener doneInEditorListner = new TextView.OnEditorActionListener() {
	    	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	            if (actionId == EditorInfo.IME_ACTION_DONE) {
	            	setTextToTextView(v);
	            }

	            // consume this event
				return true;
	    	}
	    };
	    editText1.setOnEditorActionListener(doneInEditorListner);

	    // Add listner to textView1
	    textView1.setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View v) {
	    		setTextToTextView(v);
	    	}
	    });

        // Change font
        // If font asset is not copied or does not exist, extract the asset
        String filepath = getFilesDir().getAbsolutePath() + "/" + "ipaexm.ttf";
        File font = new File(filepath);
        if (font.exists()) {
        	System.out.println("ipaexm.ttf Found");
			Typeface ipaTypeface = Typeface.createFromFile(filepath);
        	textView1.setTypeface(ipaTypeface);
        } else {
        	// Extraction runs off the main thread so the spinner can show; run() posts back
        	// through mHandler when done.
        	System.out.println("ipaexm.ttf Not Found");
    		// show loading screen and ask for watting
    		mProgressDialog = new ProgressDialog(this);
    		mProgressDialog.setTitle("漢字が読みやすいフォントを準備中です");
    		mProgressDialog.setMessage("この処理は初回起動時のみ行われます。次回以降はアプリケーション起動後すぐにお使い頂けます。まもなく終了致しますので暫くお待ち下さい。");
    		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    		mProgressDialog.show();
    		
    		// start the extracting process
        	Thread thread = new Thread(this);
            thread.start();
        }
    }

    @Override
    protected void onResume() {
    	super.onResume();

    	// The short delay lets the window take focus before the keyboard is requested; asking
    	// immediately may be ignored.
    	Handler handler = new Handler();  
    	handler.postDelayed(new Runnable() {  
			public void run() {
				// open soft key board after some delay
				InputMethodManager mgr = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
				mgr.showSoftInput(editText1, 0);
    		}  
		}, 100);
    	
    	// clear edittext
    	editText1.setText("");
    }
    
    private void setTextToTextView(View v) {
    	// close soft key board
    	InputMethodManager mgr = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        mgr.hideSoftInputFromWindow(v.getWindowToken(), 0);

        // set text size
        int charCount = editText1.getText().length();
        // Text size shrinks with length, e.g. a default of 200 with 4 characters gives 50. An
        // empty input keeps the default size.
        float textSize = textView1DefaultTextSize / Math.max(charCount, 1);
        textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        textView1.setText(editText1.getText());
    }

	@Override
	public void run() {
		// Extract the font file
		System.out.println("Run in background");
		
		// A failed extraction may leave a truncated font behind; it is removed so that the handler's
		// exists check skips it and the next start extracts it again.
		if (!AssetsUtil.extractZipFiles(getFilesDir().getAbsolutePath(), "ipaexm.zip", this)) {
			new File(getFilesDir(), "ipaexm.ttf").delete();
		}
		
		// Dismiss progressDialog
		mHandler.sendEmptyMessage(0);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
    	menu.add(Menu.NONE, MENU_ID_FONT_LICENSE, Menu.NONE, "使用フォントについて");
    	menu.add(Menu.NONE, MENU_ID_EXIT, Menu.NONE, "このアプリを終了");
    	
    	return super.onCreateOptionsMenu(menu);
	}
    
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
    	return super.onPrepareOptionsMenu(menu);
    }
    
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean ret;
    	Intent i;
    	
        switch (item.getItemId()) {
        case MENU_ID_FONT_LICENSE:
        	ret = true;
        	i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://ipafont.ipa.go.jp/ipa_font_license_v1.html"));
        	startActivity(i);
        	break;
        case MENU_ID_EXIT:
        	// exit this application
        	ret = true;
        	finish();
        	break;
        default:
        	ret = super.onOptionsItemSelected(item);
        }
        
        return ret;
    }
    
}
