/*
 * A full-screen demo screen that connects the static PaymentJoy calls to the activity lifecycle
 * and sends button clicks to them. It also receives payment outcomes as a PaymentCb. onCreate
 * hands the activity to PaymentJoy.onCreate before it binds the buttons. onStart, onStop and
 * onDestroy each forward the matching event after the superclass call. Outcomes arrive through
 * PaymentResult, which logs the code and shows a toast.
 */
package com.ixletro.paydemo;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.joym.backkomskiing.R;
import com.telrelix.PaymentSdkV2.PaymentCb;
import com.telrelix.PaymentSdkV2.PaymentJoy;

public class UnityPayDemoActivity extends Activity implements View.OnClickListener, PaymentCb {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android throws if a window feature is requested after content is added, so this call has
		// to come before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_unity_pay_demo);
		PaymentJoy.onCreate(this);
		final Button startView = (Button) findViewById(R.id.btn1);
		startView.setOnClickListener(this);
		final Button spotView = (Button) findViewById(R.id.btn3);
		spotView.setOnClickListener(this);
		final Button stopView = (Button) findViewById(R.id.btn2);
		stopView.setOnClickListener(this);
		final Button pay = (Button) findViewById(R.id.btn4);
		pay.setOnClickListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_unity_pay_demo, menu);
		return true;
	}

	@Override
	protected void onStart() {
		super.onStart();
		PaymentJoy.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		PaymentJoy.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		PaymentJoy.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// The instanceof guard means only Button views reach the id switch; every listener
		// registered in onCreate is a Button.
		if (v instanceof Button) {
			switch (v.getId()) {
			case R.id.btn1:
				PaymentJoy.StartView(this);
				break;
			case R.id.btn2:
				PaymentJoy.StopView(this);
				break;
			case R.id.btn3:
				PaymentJoy.showSpotView(this);
				break;
			case R.id.btn4:
				break;
			}
		}
	}

	@Override
	public void PaymentResult(int result, String[] other) {
		Log.e("MainActivity", "result + "+result);
		// Result 1 is the only success path. It reads other[3], so a success must carry at least
		// four strings or this throws ArrayIndexOutOfBoundsException.
		if(1 ==result){
			Toast.makeText(this, "pay success, charge point "+other[3], Toast.LENGTH_SHORT).show();
		}else {
			Toast.makeText(this, "else："+result, Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		super.onKeyUp(keyCode, event);
		// The back key finishes the activity. Whatever the superclass returned, true is returned
		// for every key, so the key-up is always reported as handled.
		if(keyCode==KeyEvent.KEYCODE_BACK){ 	
		    finish();
		}
		return true;
	}
}
