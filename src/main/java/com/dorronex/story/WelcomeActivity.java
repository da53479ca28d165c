/*
 * Runs the splash screen. While a fade animation plays, one thread sends a statistics request and,
 * after an app update, another unpacks the bundled story archives to external storage. Navigation
 * waits on two volatile flags, isZip (archives ready) and isAnimationEnd. onAnimationEnd opens
 * BookshelfActivity when unpacking is not running, and otherwise the unzip thread does so once it
 * finishes. On first launch an intro gallery is shown instead, and tapping its last image opens
 * the bookshelf or shows a progress dialog until unpacking ends.
 */
package com.dorronex.story;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.dorronex.story.http.FirstVisit;
import com.dorronex.story.utils.ExtractZip;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * 欢迎页面主模块，当启动程序时就会进入此界面
 * 该类中实现了页面元素的转换，程序启动判断和页面之间的跳转等
 * 在这个页面中实现了软件的版本判断，和故事数据的后台解压
 */
public class WelcomeActivity extends Activity implements Animation.AnimationListener {

	private ImageView imageView = null;		 //启动界面的闪屏动画显示Image
	private Animation alphaAnimation = null; //闪屏的透明动画Alpha类
	private Gallery welcomeGallery = null;	 //页面介绍图片画廊
	
	/**
	 * Read once in onCreate and cleared in onAnimationEnd, so only the first launch shows the
	 * intro gallery.
	 */
	private boolean isFirstEnter = true;	 //默认为第一次进入程序状态，根据SharePerference中的状态值的改变来进行相应的页面跳转
	private volatile boolean isZip = true;			 //判断zip文档是否加载完成
	/**
	 * Both flags are shared by the unzip thread and the UI thread, so they are volatile. isZip
	 * starts true and is false only while an update unpacks the bundled stories.
	 */
	private volatile boolean isAnimationEnd = false;  //判断是否先加载齐动画（注意：不要在加载完zip包时就马上关闭进度条）
	
	/**
	 * Holds "is_first_enter" and "is_update_version", the version code whose archives were last
	 * unpacked.
	 */
	private SharedPreferences sharedPreferences;  //程序启动值记录
	private ProgressDialog progressDialog;        //初始化程序加载进度条对话框
	
	/**
	 * 引导介绍页面的图片
	 */
	private Integer[] course = {R.drawable.use_declare_1};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);
		
		imageView = (ImageView) findViewById(R.id.welcome_image_view);
		sharedPreferences = getSharedPreferences("DorronexStory", MODE_PRIVATE);
        // Read before the animation starts, since onAnimationEnd branches on it.
        isFirstEnter = sharedPreferences.getBoolean("is_first_enter", true);  //在启动画面最先得到是否是第一次进入此界面
        
        /*
         * 系统文件夹不存在时进行创建
         */
        File rootPath = new File(Environment.getExternalStorageDirectory()
				.getPath() + "/Dorronex/story");
		// mkdirs also creates the missing parent folders.
		if (!rootPath.exists()) {
	        rootPath.mkdirs();
		}
		
		/*
		 * 启动时在后台发送访问请求
		 */
			new Thread(new Runnable() {
				// Runs off the UI thread; any failure is only printed and does not affect startup.
				public void run() {
					String uri = "http://www.story-stats.example/phoneapi/tj.php?appid=3";

					FirstVisit firstVisit = new FirstVisit(WelcomeActivity.this);

					SchemeRegistry schemeRegistry = new SchemeRegistry();
					// Only plain HTTP on port 80 is registered with this client.
					schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
					
					HttpParams params = new BasicHttpParams();
					HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
					HttpClient httpClient = new DefaultHttpClient(new ThreadSafeClientConnManager(params, schemeRegistry), params);
					
					try {
						httpClient.execute(firstVisit.newHttpGet(uri));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();

		alphaAnimation = AnimationUtils.loadAnimation(this, R.anim.welcome_alpha);  //初始化动画对象
		// Keeps the animation's last frame on screen after it ends.
		alphaAnimation.setFillEnabled(true);  
		alphaAnimation.setFillAfter(true);
		imageView.setAnimation(alphaAnimation);  //设置动画
		// This listener's onAnimationStart does the version check and its onAnimationEnd does the
		// navigation.
		alphaAnimation.setAnimationListener(this);
	}
	
	/**
	 * 得到当前版本信息
	 * @return 当前版本号
	 */
	public int getVersion() {
		// Returns 0 if the package lookup fails. With the default stored value of 0, 0 > 0 is
		// false, so nothing is unpacked.
		int versionCode = 0;
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			versionCode = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	@Override
	public void onAnimationEnd(Animation arg0) {
		// Set first, so that an unzip thread ending from now on opens the bookshelf itself.
		isAnimationEnd = true;
		// First launch shows the gallery; later launches go straight to the bookshelf when no
		// unpack is running.
		if (isFirstEnter) {  //第一次进入此程序就先打开介绍页面，如果加载完zip包就跳转到书架，如果还在加载zip则显示一个对话框来加载
			welcomeGallery = (Gallery) findViewById(R.id.welcome_gallery);
			ImageAdapter imageAdapter = new ImageAdapter(this);
			welcomeGallery.setAdapter(imageAdapter);
			welcomeGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// True only for the last image; with one image, a tap on position 0 qualifies.
					if ((position + 1) == course.length) {
						/*
						 * 如果解压文档完毕则自动进入书架
						 */
						if (isZip) {
							Intent intent = new Intent(WelcomeActivity.this, BookshelfActivity.class);
							intent.putExtra("is_baby_story", true);
							startActivity(intent);
							finish();
						/*
						 * 如果还没有执行完，则进度条显示
						 */
						} else {
							welcomeGallery.setVisibility(View.GONE);
							// This dialog is dismissed by the unzip thread, which then opens the
							// bookshelf.
							progressDialog = new ProgressDialog(WelcomeActivity.this);
							progressDialog.setProgress(0);
							progressDialog.setMessage(getString(R.string.load_story));
							progressDialog.show();
						}
					}
				}
			});
			
			// Cleared as soon as the gallery is shown, so the intro is not repeated even if it is
			// left early.
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putBoolean("is_first_enter", false);  //设置值改变
			editor.commit();
			
			welcomeGallery.setVisibility(View.VISIBLE);
			imageView.setVisibility(View.GONE);
		} else if (isZip) {  // while an update still unpacks, the unzip thread opens the bookshelf
			Intent intent = new Intent(WelcomeActivity.this, BookshelfActivity.class);
			intent.putExtra("is_baby_story", true);
			startActivity(intent);
			finish();
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	/**
	 * 动画开始时判断版本号，有新版本则在后台解压故事zip包
	 */
	@Override
	public void onAnimationStart(Animation animation) {
		Log.d("Dorronex_WelcomeActivity", "dorronex_story "
				+ "current_version : " + getVersion() + " "
				+ "next_version : "
				+ sharedPreferences.getInt("is_update_version", 0));
		// For example, installed version 5 with stored 4 unpacks. After success 5 is stored, so
		// the next launch skips this.
		if (getVersion() > sharedPreferences.getInt("is_update_version", 0)) {
			// Set before the thread starts so onAnimationEnd and the gallery tap do not navigate
			// while unpacking.
			isZip = false;
			new Thread(new Runnable() {
				public void run() {
					AssetManager assetManager = getAssets();
					InputStream inputStream = null;
					try {
						// The four archives are unpacked in order into the same folder. An
						// exception skips the rest and the saving of the version code.
						inputStream = assetManager.open("story_10.zip");
						ExtractZip.UnZipFolder(inputStream,
								"/sdcard/Dorronex/story");
						inputStream = assetManager.open("story_11.zip");
						ExtractZip.UnZipFolder(inputStream,
								"/sdcard/Dorronex/story");
						inputStream = assetManager.open("story_12.zip");
						ExtractZip.UnZipFolder(inputStream,
								"/sdcard/Dorronex/story");
						inputStream = assetManager.open("story_13.zip");
						ExtractZip.UnZipFolder(inputStream,
								"/sdcard/Dorronex/story");
						/*
						 * 更新版本号
						 */
						// Stored only once every archive is unpacked, so a failed or cut-off unzip runs
						// again on the next launch.
						SharedPreferences.Editor editor = sharedPreferences.edit();
						editor.putInt("is_update_version", getVersion());
						editor.commit();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						try {
							inputStream.close();
							// Marks the data as ready only after the stream is closed.
							isZip = true; //当解压zip结束则表明后台数据加载完毕
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					
					/*
					 * 如果动画已结束，就先把加载条去除
					 */
					if (isAnimationEnd) {	
						// The thread starts the bookshelf and finishes the activity only when the
						// animation has already ended; otherwise onAnimationEnd or the gallery tap does it
						// once isZip is true.
						if (progressDialog != null && progressDialog.isShowing()) {
							// The dialog exists only if the first-launch gallery tap happened
							// while unpacking.
							progressDialog.dismiss();
						}
						
						/*
						 * 加载完zip包后跳转到主界面
						 */
						Intent intent = new Intent(WelcomeActivity.this, BookshelfActivity.class);
						intent.putExtra("is_baby_story", true);
						startActivity(intent);
						finish();
					}
				}
			}).start();
		}
	}

	/**
	 * 引导介绍的画廊
	 *
	 */
	public class ImageAdapter extends BaseAdapter {
		public ImageAdapter(Context context) {
			mContext = context;
		}

		public int getCount() {
			// One entry per intro image in course.
			return course.length;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A new ImageView is built for each position and filled with that position's drawable.
			ImageView i = new ImageView(mContext);

			i.setImageResource(course[position]);
			i.setAdjustViewBounds(true);
			i.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT));
			return i;
		}

		private Context mContext;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Activity.onKeyDown is not called, so Back does not close the splash screen.
		return false;
	}
}
