/*
 * Runs a five-page onboarding ViewPager with a dot indicator. Page index 3, the age-selection
 * fragment, blocks swiping until it reports an age through setSliding. onCreate also starts a
 * background thread that deletes files under APP_ROOT_PATH. A local asset page is loaded into a
 * WebView whose JavaScript bridge stores a trimmed user-agent string in mWebViewInfo.
 */
package com.syviria.oldapp.dreambook.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.constant.MXRConstant;
import com.syviria.oldapp.dreambook.fragment.NavigationFragment1;
import com.syviria.oldapp.dreambook.fragment.NavigationFragment2;
import com.syviria.oldapp.dreambook.fragment.NavigationFragment3;
import com.syviria.oldapp.dreambook.fragment.NavigationFragment4;
import com.syviria.oldapp.dreambook.fragment.SelectAgeFragment;
import com.syviria.oldapp.dreambook.util.FileOperator;
import com.syviria.oldapp.dreambook.view.widget.CanotSlidingViewpager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/****
 * 欢迎页面
 *
 */
public class NavigationActivity extends FragmentActivity implements View.OnClickListener, ViewPager.OnPageChangeListener, SelectAgeFragment.onParentListener, CanotSlidingViewpager.onScrolledListener {

	/**
	 * 总的页数
	 */
	private int PAGE_COUNT = 5;
	/**
	 * 当前索引
	 */
	private int mCurrentPageIndex = 0;

	/**
	 * 指示器
	 */
	private LinearLayout mDotsView;
	/**
	 * 存放引导页的view
	 */
	private List<Fragment> mViewList;
	/**
	 * viewpager
	 */
	private CanotSlidingViewpager mViewPager;
	/**
	 * 第四个圆点
	 */
	private ImageView ivFourthFot;

	/**
	 * Loads a local asset only to run script that reads the browser user agent.
	 */
	private WebView mWebView;

	private boolean isFinished = false;

	/**
	 * Age reported by the selection fragment. 0 means none chosen yet, which keeps page 3 locked.
	 */
	private int mAge = 0;
	
	/**
	 * 是否弹出提示
	 */
	private boolean isShowTost = true;
	
	public String mWebViewInfo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_navigation_layout);
		initView();
		mCurrentPageIndex = 0;

		// The deletion runs off the main thread, so onCreate does not wait for it.
		new Thread(new Runnable() {

			@Override
			public void run() {
				FileOperator.delAllFile(MXRConstant.APP_ROOT_PATH);
			}
		}).start();
	}

	@SuppressLint("InflateParams")
	private void initView() {
		mViewPager = (CanotSlidingViewpager) findViewById(R.id.viewpager);
		mViewPager.addOnPageChangeListener(this);
		mDotsView = (LinearLayout) findViewById(R.id.ll_dot);
		// A limit of 5 with five pages keeps every fragment alive while paging.
		mViewPager.setOffscreenPageLimit(5);
		mViewList = new ArrayList<Fragment>();
		ivFourthFot = (ImageView) findViewById(R.id.iv_fourth_dot);
		mViewList.add(new NavigationFragment1());
		mViewList.add(new NavigationFragment2());
		mViewList.add(new NavigationFragment3());
		// Index 3 here is the page that onPageSelected locks.
		mViewList.add(new SelectAgeFragment());
		mViewList.add(new NavigationFragment4());
		NavigationAdapter adapter = new NavigationAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(adapter);
		mViewPager.setOnScrolledListener(this);

		dealExternalActivate();
	}

	/**
	 * 通过WebView获取浏览器的userAgent信息
	 */
	private void dealExternalActivate() {
		mWebView = (WebView) findViewById(R.id.webView);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// Exposes JsToJava to page script as window.androidShare, which the script injected in
		// onPageFinished calls.
		mWebView.addJavascriptInterface(new JsToJava(), "androidShare");
		mWebView.setWebViewClient(new WebViewClient() {
			// Loads every navigated URL inside this WebView instead of handing it to another app.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
			@Override
			public void onPageFinished(WebView view, String url) {		
				//获取浏览器的userAgent并回传
				String UsertAgentStr = "javascript:" + "var userAgent = navigator.userAgent.replace(/ /g, \"\");var unique = userAgent.substring(0, userAgent.lastIndexOf(\")\") + 1);window.androidShare.jsMethod(unique)";
				// Strips spaces from the user agent and cuts it after the last ")". For example,
				// "Mozilla/5.0 (Linux; Android) Chrome" becomes "Mozilla/5.0(Linux;Android)",
				// which jsMethod then receives.
				mWebView.loadUrl(UsertAgentStr);
				super.onPageFinished(view, url);
			}

		});
		mWebView.loadUrl("file:///android_asset/404.html");
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		setCurrentDot(position);
		// Swiping past page 3 is allowed only once a non-zero age has been set; every other page
		// unlocks swiping.
		if(position == 3){
			if(mAge==0){
				mViewPager.setScrollble(false);
			}else{
				mViewPager.setScrollble(true);
			}
		}else{
			mViewPager.setScrollble(true);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}

	/**
	 * 设置指示器指示位置
	 *
	 * @param position
	 */
	private void setCurrentDot(int position) {
		// Returns early for out-of-range positions or the page already marked. Because
		// mCurrentPageIndex starts at 0, selecting page 0 first changes nothing.
		if (position < 0 || position > PAGE_COUNT - 1 || mCurrentPageIndex == position) {
			return;
		} else {
			// Widens the newly selected dot and shrinks the previous one. Moving 1→2 marks child 2
			// selected and sets child 1 back to the plain drawable.
			if (mDotsView.getChildAt(position) instanceof ImageView) {
				mDotsView.getChildAt(position).setBackgroundResource(R.drawable.pagination_dot_selected);
				int w = (int) getResources().getDimension(R.dimen.login_register_15);
				mDotsView.getChildAt(position).getLayoutParams().width = w;
				mDotsView.getChildAt(mCurrentPageIndex).setBackgroundResource(R.drawable.pagination_dot);
				int w1 = (int) getResources().getDimension(R.dimen.login_register_065);
				mDotsView.getChildAt(mCurrentPageIndex).getLayoutParams().width = w1;
			}
		}
		mCurrentPageIndex = position;
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this); // 统计时长
		super.onResume();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this); // 统计时长
		super.onPause();
	}
	
    @Override  
    protected void onDestroy() {  
       super.onDestroy();
       isFinished = true;
    }

	@Override
	public void setSliding(int mAge) {
		// Unlocks, advances one page and then records the age. The page after 3 is not locked, so
		// setting the age after the move still leaves swiping on.
		mViewPager.setScrollble(true);
		mViewPager.setCurrentItem(mViewPager.getCurrentItem()+1);
		this.mAge = mAge;
	}

	@Override
	public void setCanNotScroll() {
	}

	@Override
	public void showToast() {
		// Only clears the flag on the first call; later calls do nothing.
		if(isShowTost){
			isShowTost = false;
		}
	}

	class NavigationAdapter extends FragmentStatePagerAdapter {
		public NavigationAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Returns the fragment instances built in initView rather than creating new ones.
			return mViewList.get(position);
		}

		@Override
		public int getCount() {
			return mViewList.size();
		}


	}

	public class JsToJava{   
		@JavascriptInterface
        public void jsMethod(String data){
        	mWebViewInfo = data;
        }
	}  
}
