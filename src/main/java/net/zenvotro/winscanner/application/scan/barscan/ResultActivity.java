/*
 * Full-screen page that shows a demo search result: the "name" extra is placed between two string
 * resources, and parts of the text are recoloured with spans.
 */
package net.zenvotro.winscanner.application.scan.barscan;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import net.zenvotro.winbase.stat.WinStatBaseActivity;
import net.zenvotro.winscanner.R;

public class ResultActivity extends WinStatBaseActivity{
	private TextView tv_search_result;
	private String name  = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, which is why it comes ahead of
		// the layout here.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
		WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.component_acvt_cmmn_search_result_layout);
		name = getIntent().getStringExtra("name");
		tv_search_result = (TextView) findViewById(R.id.tv_search_result);
		String test =  getResultStr();
		SpannableStringBuilder style = setStringStyle(test);
		tv_search_result.setText(style);
	}
	
	/**
	 * 设置文字style
	 * @param test
	 * @return
	 */
	private SpannableStringBuilder setStringStyle(String test){
		SpannableStringBuilder style = new SpannableStringBuilder(test);     
		// The offsets are fixed, colouring characters 6 to 15 and the name from index 19, so the
		// name's colour lines up only when the first string resource is 19 characters long; a
		// 5-character name, for example, is coloured from 19 to 23.
		style.setSpan(new ForegroundColorSpan(0xFF1E4E9A), 6, 16, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);  
		style.setSpan(new ForegroundColorSpan(0xFF1E4E9A), 19, 19 + name.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		return style;
	}
	
	private String getResultStr(){
		String first_test  = getString(R.string.search_result_first);
		String second_test = getString(R.string.search_result_second);
		return first_test + name + second_test;
	}

}
