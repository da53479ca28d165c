/*
 * Collects a feedback description and contact details, then sends them as a single HTTP GET. On
 * submit, non-empty text is percent-encoded into a query string with the device model, a one-off
 * HttpClient is built, and the request runs on a new thread. The dialog closes at once without
 * waiting for the response, and failures are only printed. Blank input shows a toast and leaves
 * the dialog open.
 */
package com.dorronex.story.widget;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.dorronex.story.R;
import com.dorronex.story.http.FirstVisit;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class FeedbackDialog extends Dialog implements View.OnClickListener{
	
	private ImageView submitBtn;
	private ImageView closeBtn;
	private EditText problemOrProposal;
	private EditText contact;
	private Context context;

	/**
	 * Protected, so it is built from this package, such as by the about menu dialog; context is
	 * reused for the request object and toasts.
	 */
	protected FeedbackDialog(Context context, int themeResId) {
		super(context, themeResId);
		this.context = context;
	}



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.user_feedback_dialog);
		
		problemOrProposal = (EditText) findViewById(R.id.problem_or_proposal);
		contact = (EditText) findViewById(R.id.contact);
		submitBtn = (ImageView) findViewById(R.id.feedback_submit);
		closeBtn = (ImageView) findViewById(R.id.dialog_close);
		
		
		submitBtn.setOnClickListener(this);
		closeBtn.setOnClickListener(this);
	}



	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.feedback_submit){
			//提交表单;
			String contents = problemOrProposal.getText().toString();
			String contactWay = contact.getText().toString();
			
			// Only an empty string or exactly one space is rejected; for example two spaces or any
			// text passes and is sent.
			if(contents != null && contents!="" && !contents.equals("") && !contents.equals(" ")){
				//向服务端发请求
				String path = "http://www.feedback-host.example/phoneapi/feedback.php?type=3&desc="+Uri.encode(contents)+"&contact="+Uri.encode(contactWay)+"&sys="+android.os.Build.MODEL.replace(' ', '_');
				// The HttpGet for the URL is built by FirstVisit.newHttpGet inside the worker
				// thread.
				FirstVisit firstVisit = new FirstVisit(context);
				
				//注册http请求
		        SchemeRegistry schemeRegistry = new SchemeRegistry();
		        // Only the plain http scheme on port 80 is registered, so this client can run only
		        // http URLs like the one above.
		        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		       
		        HttpParams params = new BasicHttpParams();

		        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);

		        // Create an HttpClient with the ThreadSafeClientConnManager.
		        // This connection manager must be used if more than one thread will
		        // be using the HttpClient.
		        ClientConnectionManager cm = new ThreadSafeClientConnManager(params, schemeRegistry);
		        // A new client is made per submission; its connection manager is shut down in the
		        // worker's finally, so it is not reused.
		        HttpClient httpClient = new DefaultHttpClient(cm, params);
				
		        try {
					// The thanks toast appears before the request is even started, and the outer
					// finally dismisses the dialog right after the thread starts, whatever the
					// outcome.
					Toast.makeText(context, "感谢您的反馈...", Toast.LENGTH_LONG).show();
					// The request runs on its own thread, as Android allows network calls only off the
					// main thread. Errors are only printed.
					new Thread(new Runnable() {
						public void run() {
							try {
								// The response is neither read nor checked; only an exception
								// reaches the catch below.
								httpClient.execute(firstVisit.newHttpGet(path));
							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								httpClient.getConnectionManager().shutdown();
							}
						}
					}).start();
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					dismiss();
				}
			} else {
				Toast.makeText(context, "请输入反馈建议.", Toast.LENGTH_SHORT).show();
			}
		} else if(v.getId() == R.id.dialog_close){
			// Closing discards the typed text without sending anything.
			dismiss();
		}
	}

}
